/*
 * Holds one page of ClassUser results, with paging attributes inherited from AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ClassUserList extends AbstractPagerResult {

    private List<ClassUser> classUserList;

    //required
    public ClassUserList() {}

    /**
     * Each user is written as a sibling classUser element; no wrapper element is added.
     */
    @XmlElement(name = "classUser")
    public List<ClassUser> getClassUserList() {
        return classUserList;
    }

    public void setClassUserList(List<ClassUser> classUserList) {
        this.classUserList = classUserList;
    }
}
