/*
 * JAXB root for a list of classes. It adds the class entries, each written as a class element, to
 * the paging fields of AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ClassList extends AbstractPagerResult {

    private List<Class> classList;

    //required
    public ClassList() {}

    /**
     * The element name is singular, so each list entry is written as its own class element with no
     * wrapper.
     */
    @XmlElement(name = "class")
    public List<Class> getClassList() {
        return classList;
    }

    public void setClassList(List<Class> classList) {
        this.classList = classList;
    }
}
