/*
 * Reads classes joined with their course, location and instructor, and derives each class's
 * registration state from counts of cdl2_class_user rows by status. selectClass and the per-user
 * listing share one column list and one positional mapper. The state checks chain: classIsClosed
 * calls classIsOpen and classIsWaitlisted, which calls classIsOpen again. Each count runs as its
 * own query on its own connection, so a state answer is not one snapshot.
 */
package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.ClassInstructor;
import edu.harvard.med.countway.dl.model.ClassList;
import edu.harvard.med.countway.dl.model.ClassLocation;
import edu.harvard.med.countway.dl.model.Course;
import edu.harvard.med.countway.dl.model.SelectClassListByUserIdParams;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A class is open while it has enrolled spaces left, waitlisted when it has none but waitlist
 * spaces left, and closed when it has neither.
 */
public class ClassDAO extends AbstractDAO {

	/**
	 * The mapper reads these columns by position 1 to 13, so adding or moving a column means
	 * renumbering it there too.
	 */
	private static final String columns =
		"c.id, c.online_reg, c.time, c.duration, c.max_spaces, c.max_waitlist, co.id, co.number, co.name, " +
		"l.id, l.name, i.id, i.name";

	/**
	 * The inner join drops classes with no matching course; the left joins keep classes that lack
	 * a location or instructor, leaving those columns null.
	 */
	private static final String from =
		"from cdl2_class c inner join cdl2_course co on co.id = c.course_id " +
		"left join cdl2_class_location l on l.id = c.location_id " +
		"left join cdl2_class_instructor i on i.id = c.instructor_id";

	private static final RowMapper<edu.harvard.med.countway.dl.model.Class> mapper = rs -> {
		edu.harvard.med.countway.dl.model.Class cls = new edu.harvard.med.countway.dl.model.Class();
		cls.setId(rs.getInt(1));
		cls.setOnlineReg(rs.getBoolean(2));
		cls.setTime(rs.getTimestamp(3));
		// getObject keeps a null duration as null, where getInt would turn it into 0.
		cls.setDuration((Integer) rs.getObject(4));
		cls.setMaxSpaces(rs.getInt(5));
		cls.setMaxWaitlist(rs.getInt(6));
		Course course = new Course();
		course.setId(rs.getInt(7));
		course.setNumber(rs.getString(8));
		course.setName(rs.getString(9));
		cls.setCourse(course);
		// Tests the id with getObject because getInt returns 0 for null; a location is built only
		// when the left join found one.
		if (rs.getObject(10) != null) {
			ClassLocation location = new ClassLocation();
			location.setId(rs.getInt(10));
			location.setName(rs.getString(11));
			cls.setLocation(location);
		}
		if (rs.getObject(12) != null) {
			ClassInstructor instructor = new ClassInstructor();
			instructor.setId(rs.getInt(12));
			instructor.setName(rs.getString(13));
			cls.setInstructor(instructor);
		}
		return cls;
	};

	public edu.harvard.med.countway.dl.model.Class selectClass(Integer classId) throws SQLException {
		return selectOne("select " + columns + " " + from + " where c.id = ?", mapper, classId);
	}

	public Integer selectEnrolledCount(Integer classId) throws SQLException {
		return selectStatusCount(classId, "enrolled");
	}

	public Integer selectWaitlistedCount(Integer classId) throws SQLException {
		return selectStatusCount(classId, "waitlisted");
	}

	public Integer selectAvailableEnrolledCount(Integer classId) throws SQLException {
		// Reads max_spaces through selectCount, which returns the first column of the first row.
		// Example: max_spaces 20 with 18 enrolled gives 2; over-enrolment gives a negative number.
		return selectCount("select max_spaces from cdl2_class where id = ?", classId) - selectEnrolledCount(classId);
	}

	public Integer selectAvailableWaitlistedCount(Integer classId) throws SQLException {
		return selectCount("select max_waitlist from cdl2_class where id = ?", classId) - selectWaitlistedCount(classId);
	}

	public boolean classIsOpen(Integer classId) throws SQLException {
		return selectAvailableEnrolledCount(classId) > 0;
	}

	public boolean classIsWaitlisted(Integer classId) throws SQLException {
		// Example: max_spaces 20 with 20 enrolled means not open; max_waitlist 5 with 3 waitlisted
		// leaves 2, so the class is waitlisted.
		return !classIsOpen(classId) && selectAvailableWaitlistedCount(classId) > 0;
	}

	public boolean classIsClosed(Integer classId) throws SQLException {
		// Runs classIsOpen twice, once directly and once inside classIsWaitlisted, and each run is
		// a fresh set of queries.
		return !classIsOpen(classId) && !classIsWaitlisted(classId);
	}

	/**
	 * All of the user's classes, latest first.
	 */
	public ClassList selectClassListByUserId(Integer userId) throws SQLException {
		// Leaves every other field of the params at its default, so the filters, sort and page
		// come from that type.
		SelectClassListByUserIdParams select = new SelectClassListByUserIdParams();
		select.setUserId(userId);
		return selectClassListByUserId(select);
	}

	public ClassList selectClassListByUserId(SelectClassListByUserIdParams select) throws SQLException {
		StringBuilder fromWhere = new StringBuilder(from + " inner join cdl2_class_user cu on cu.class_id = c.id where cu.user_id = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(select.getUserId());
		// A null active adds no status filter; true keeps the rows that are not cancelled, and
		// false keeps only the cancelled ones.
		if (select.getActive() != null) {
			fromWhere.append(select.getActive() ? " and cu.status <> 'cancelled'" : " and cu.status = 'cancelled'");
		}
		if (select.getFuture() != null) {
			// The time parameter is added right after the user id, matching the order of the
			// placeholders.
			fromWhere.append(select.getFuture() ? " and c.time > ?" : " and c.time <= ?");
			params.add(new Timestamp(select.getNow().getTime()));
		}
		String orderBy;
		// Each order ends with c.id so rows with equal keys keep a fixed order across pages; any
		// other sort value falls back to newest class time first.
		switch (select.getSort()) {
			case id: orderBy = "c.id"; break;
			case number: orderBy = "co.number, c.id"; break;
			case name: orderBy = "co.name, c.id"; break;
			case created: orderBy = "cu.created desc, c.id"; break;
			default: orderBy = "c.time desc, c.id";
		}
		// selectPage returns null, not an empty list, when the user has no matching rows.
		return selectPage(columns, fromWhere.toString(), orderBy, params, select, new ClassList(), ClassList::setClassList, mapper);
	}

	private Integer selectStatusCount(Integer classId, String status) throws SQLException {
		return selectCount("select count(*) from cdl2_class_user where class_id = ? and status = ?", classId, status);
	}
}
