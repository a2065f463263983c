/*
 * JAXB root for a list of course types. Each entry is written as a courseType element, and the
 * count and other paging fields come from AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CourseTypeList extends AbstractPagerResult {

    private List<CourseType> courseTypeList;

    //required
    public CourseTypeList() {}

    @XmlElement(name = "courseType")
    public List<CourseType> getCourseTypeList() {
        return courseTypeList;
    }

    public void setCourseTypeList(List<CourseType> courseTypeList) {
        this.courseTypeList = courseTypeList;
    }
}
