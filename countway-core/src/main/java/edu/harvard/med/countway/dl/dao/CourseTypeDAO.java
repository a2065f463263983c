/*
 * Lists every course type by name as a CourseTypeList, or returns null when there are none.
 */
package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.CourseType;
import edu.harvard.med.countway.dl.model.CourseTypeList;

import java.sql.SQLException;

public class CourseTypeDAO extends AbstractDAO {

	/**
	 * Reads the whole table in one query; the count is the list size, with no paging.
	 */
	public CourseTypeList selectCourseTypeList() throws SQLException {
		return toResult(selectList("select id, name from cdl2_course_type order by name", rs -> {
			CourseType type = new CourseType();
			type.setId(rs.getInt(1));
			type.setName(rs.getString(2));
			return type;
		}), new CourseTypeList(), CourseTypeList::setCourseTypeList);
	}
}
