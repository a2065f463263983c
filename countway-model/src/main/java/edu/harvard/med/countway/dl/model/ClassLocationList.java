/*
 * Holds one page of ClassLocation results, inheriting the limit, offset and count attributes from
 * AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ClassLocationList extends AbstractPagerResult {

    private List<ClassLocation> classLocationList;

    //required
    public ClassLocationList() {}

    /**
     * Items are written as repeated classLocation elements directly under the root; a null list
     * writes none.
     */
    @XmlElement(name = "classLocation")
    public List<ClassLocation> getClassLocationList() {
        return classLocationList;
    }

    public void setClassLocationList(List<ClassLocation> classLocationList) {
        this.classLocationList = classLocationList;
    }
}
