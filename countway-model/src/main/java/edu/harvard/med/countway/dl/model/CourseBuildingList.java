/*
 * Holds one page of CourseBuilding results; the limit, offset and count attributes come from
 * AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CourseBuildingList extends AbstractPagerResult {

    private List<CourseBuilding> courseBuildingList;

    //required
    public CourseBuildingList() {}

    /**
     * Each building is marshalled as a repeated courseBuilding element directly under the root.
     */
    @XmlElement(name = "courseBuilding")
    public List<CourseBuilding> getCourseBuildingList() {
        return courseBuildingList;
    }

    public void setCourseBuildingList(List<CourseBuilding> courseBuildingList) {
        this.courseBuildingList = courseBuildingList;
    }
}
