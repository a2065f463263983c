package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.CourseBuilding;
import edu.harvard.med.countway.dl.model.CourseBuildingList;

import java.sql.SQLException;
import java.util.List;

public class CourseBuildingDAO extends AbstractDAO {

	public CourseBuildingList selectCourseBuildingList() throws SQLException {
		List<CourseBuilding> list = nullIfEmpty(selectList("select id, name from cdl2_course_building order by name", rs -> {
			CourseBuilding building = new CourseBuilding();
			building.setId(rs.getInt(1));
			building.setName(rs.getString(2));
			return building;
		}));
		if (list == null) {
			return null;
		}
		CourseBuildingList result = new CourseBuildingList();
		result.setCourseBuildingList(list);
		result.setCount(list.size());
		return result;
	}
}
