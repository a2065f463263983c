/*
 * Holds one page of EcommonsUser records, with limit, offset and count attributes inherited from
 * AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EcommonsUserList extends AbstractPagerResult {

    private List<EcommonsUser> ecommonsUserList;

    public EcommonsUserList() {}

    /**
     * Users are written as repeated ecommonsUser elements directly under the root.
     */
    @XmlElement(name = "ecommonsUser")
    public List<EcommonsUser> getEcommonsUserList() {
        return ecommonsUserList;
    }

    public void setEcommonsUserList(List<EcommonsUser> ecommonsUserList) {
        this.ecommonsUserList = ecommonsUserList;
    }

}
