package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.CourseType;
import edu.harvard.med.countway.dl.model.CourseTypeList;

import java.sql.SQLException;
import java.util.List;

public class CourseTypeDAO extends AbstractDAO {

	public CourseTypeList selectCourseTypeList() throws SQLException {
		List<CourseType> list = nullIfEmpty(selectList("select id, name from cdl2_course_type order by name", rs -> {
			CourseType type = new CourseType();
			type.setId(rs.getInt(1));
			type.setName(rs.getString(2));
			return type;
		}));
		if (list == null) {
			return null;
		}
		CourseTypeList result = new CourseTypeList();
		result.setCourseTypeList(list);
		result.setCount(list.size());
		return result;
	}
}
