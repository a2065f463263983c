/*
 * Reads a user's rows in cdl2_class_user and answers status questions about one class-user pair.
 * Every status check loads the pair's row through selectClassUser and compares its status string.
 * The waitlist position counts the waitlisted rows of the same class that were created earlier.
 */
package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.ClassUser;
import edu.harvard.med.countway.dl.model.ClassUserList;

import java.sql.SQLException;

public class ClassUserDAO extends AbstractDAO {

	/**
	 * Ends in a space so each query can append its where clause directly.
	 */
	private static final String select = "select class_id, user_id, status, created from cdl2_class_user ";

	private static final RowMapper<ClassUser> mapper = rs -> {
		ClassUser classUser = new ClassUser();
		classUser.setClassId(rs.getInt(1));
		classUser.setUserId(rs.getInt(2));
		classUser.setStatus(rs.getString(3));
		classUser.setCreated(rs.getTimestamp(4));
		return classUser;
	};

	public ClassUserList selectClassUserListByUserId(Integer userId) throws SQLException {
		// Orders newest first, with class id breaking ties; returns null, not an empty list, when
		// the user has no rows.
		return toResult(selectList(select + "where user_id = ? order by created desc, class_id", mapper, userId),
			new ClassUserList(), ClassUserList::setClassUserList);
	}

	/**
	 * If the pair has more than one row, the first one returned is used.
	 */
	public ClassUser selectClassUser(Integer classId, Integer userId) throws SQLException {
		return selectOne(select + "where class_id = ? and user_id = ?", mapper, classId, userId);
	}

	public boolean classUserExists(Integer classId, Integer userId) throws SQLException {
		return selectClassUser(classId, userId) != null;
	}

	public boolean classUserIsEnrolled(Integer classId, Integer userId) throws SQLException {
		return hasStatus(classId, userId, "enrolled");
	}

	public boolean classUserIsWaitlisted(Integer classId, Integer userId) throws SQLException {
		return hasStatus(classId, userId, "waitlisted");
	}

	public boolean classUserIsCancelled(Integer classId, Integer userId) throws SQLException {
		return hasStatus(classId, userId, "cancelled");
	}

	/**
	 * @return 1 + the class's waitlisted rows created before the user's, or null when the user is
	 * not waitlisted in that class
	 */
	public Integer selectClassUserWaitlistPosition(Integer classId, Integer userId) throws SQLException {
		ClassUser classUser = selectClassUser(classId, userId);
		if (classUser == null || !classUser.getStatus().equals("waitlisted")) {
			return null;
		}
		// Example: three waitlisted rows created before the user's gives position 4. Rows with
		// exactly the user's created time are not counted, so such users share a position.
		return 1 + selectCount("select count(*) from cdl2_class_user where class_id = ? and status = 'waitlisted' and created < ?",
			classId, classUser.getCreated());
	}

	private boolean hasStatus(Integer classId, Integer userId, String status) throws SQLException {
		ClassUser classUser = selectClassUser(classId, userId);
		// The match is exact and case-sensitive; a missing row gives false.
		return classUser != null && classUser.getStatus().equals(status);
	}
}
