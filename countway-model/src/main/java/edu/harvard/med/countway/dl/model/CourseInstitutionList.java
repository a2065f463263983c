/*
 * Holds one page of CourseInstitution results alongside the limit, offset and count attributes
 * inherited from AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CourseInstitutionList extends AbstractPagerResult {

    private List<CourseInstitution> courseInstitutionList;

    //required
    public CourseInstitutionList() {}

    /**
     * Each institution becomes a courseInstitution element; the list is returned as stored, so
     * null stays null rather than becoming empty.
     */
    @XmlElement(name = "courseInstitution")
    public List<CourseInstitution> getCourseInstitutionList() {
        return courseInstitutionList;
    }

    public void setCourseInstitutionList(List<CourseInstitution> courseInstitutionList) {
        this.courseInstitutionList = courseInstitutionList;
    }
}
