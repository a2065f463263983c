/*
 * Wraps one page of ClassInstructor results; limit, offset and count come from AbstractPagerResult
 * and appear as attributes on the root element.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ClassInstructorList extends AbstractPagerResult {

    private List<ClassInstructor> classInstructorList;

    //required
    public ClassInstructorList() {}

    public void setClassInstructorList(List<ClassInstructor> classInstructorList) {
        this.classInstructorList = classInstructorList;
    }

    /**
     * Each item becomes its own classInstructor element, with no wrapping element around the list.
     */
    @XmlElement(name = "classInstructor")
    public List<ClassInstructor> getClassInstructorList() {
        return classInstructorList;
    }
}
