/*
 * Lists every course building by name as a CourseBuildingList through toResult, or returns null
 * when the table is empty.
 */
package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.CourseBuilding;
import edu.harvard.med.countway.dl.model.CourseBuildingList;

import java.sql.SQLException;

public class CourseBuildingDAO extends AbstractDAO {

	/**
	 * The count is set to the number of rows; no paging applies.
	 */
	public CourseBuildingList selectCourseBuildingList() throws SQLException {
		return toResult(selectList("select id, name from cdl2_course_building order by name", rs -> {
			CourseBuilding building = new CourseBuilding();
			building.setId(rs.getInt(1));
			building.setName(rs.getString(2));
			return building;
		}), new CourseBuildingList(), CourseBuildingList::setCourseBuildingList);
	}
}
