/*
 * Checks whether a user has saved a given resource.
 */
package edu.harvard.med.countway.dl.dao;

import java.sql.SQLException;

/**
 * A user's saved resources (the cdl2_user_resource table).
 */
public class UserResourceDAO extends AbstractDAO {

	/**
	 * Returns true for one or more matching rows, so duplicate rows still read as saved.
	 */
	public boolean userResourceExists(Integer userId, Integer resourceId) throws SQLException {
		return selectCount("select count(*) from cdl2_user_resource where user_id = ? and resource_id = ?", userId, resourceId) > 0;
	}
}
