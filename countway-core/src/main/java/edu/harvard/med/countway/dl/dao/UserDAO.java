/*
 * Finds or creates cdl2_user rows keyed by huid or ecid, and lists users with optional filters and
 * a chosen sort. insertUser looks for an existing row first and only then inserts, on a separate
 * connection. selectUser and selectUserList share the column list and the mapper, which reads by
 * column name.
 */
package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.SelectUserListParams;
import edu.harvard.med.countway.dl.model.User;
import edu.harvard.med.countway.dl.model.UserList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class UserDAO extends AbstractDAO {

	private static final String columns = "id, huid, ecid, first_name, last_name, created";

	private static final RowMapper<User> mapper = rs -> {
		User user = new User();
		user.setId(rs.getInt("id"));
		user.setHuid(rs.getString("huid"));
		user.setEcid(rs.getString("ecid"));
		user.setFirstName(rs.getString("first_name"));
		user.setLastName(rs.getString("last_name"));
		user.setCreated(rs.getTimestamp("created"));
		return user;
	};

	/**
	 * @return the id of the row that has the user's huid or ecid, inserting that row first when
	 * there is none
	 */
	public Integer insertUser(User user) throws SQLException {
		// A non-null huid wins; the ecid is used only when there is no huid, and it then serves as
		// both the lookup key and the inserted key.
		String column = user.getHuid() != null ? "huid" : "ecid";
		String value = user.getHuid() != null ? user.getHuid() : user.getEcid();
		// Looks up by the chosen column only, so a user given with a huid is not matched against
		// an existing row that holds only their ecid.
		Integer id = selectOne("select id from cdl2_user where " + column + " = ?", rs -> rs.getInt(1), value);
		if (id != null) {
			return id;
		}
		Connection conn = getConnection();
		try {
			PreparedStatement stmt = conn.prepareStatement(
				"insert into cdl2_user (" + column + ", first_name, last_name) values (?, ?, ?)",
				Statement.RETURN_GENERATED_KEYS);
			stmt.setString(1, value);
			stmt.setString(2, user.getFirstName());
			stmt.setString(3, user.getLastName());
			stmt.executeUpdate();
			// The new id comes from the first column of the driver's generated keys.
			ResultSet keys = stmt.getGeneratedKeys();
			keys.next();
			return keys.getInt(1);
		} finally {
			conn.close();
		}
	}

	public User selectUser(Integer id) throws SQLException {
		return selectOne("select " + columns + " from cdl2_user where id = ?", mapper, id);
	}

	public UserList selectUserList(SelectUserListParams select) throws SQLException {
		// The always-true condition lets each optional filter be appended with " and"; with no
		// filters, every user matches.
		StringBuilder fromWhere = new StringBuilder("from cdl2_user where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (select.getEcid() != null) {
			fromWhere.append(" and ecid = ?");
			params.add(select.getEcid());
		}
		if (select.getHuid() != null) {
			fromWhere.append(" and huid = ?");
			params.add(select.getHuid());
		}
		String orderBy;
		// name sorts ascending, while last and first sort descending, and any other value falls
		// back to ecid descending. id breaks ties so pages stay stable.
		switch (select.getSort()) {
			case name: orderBy = "last_name, first_name, id"; break;
			case last: orderBy = "last_name desc, id"; break;
			case first: orderBy = "first_name desc, id"; break;
			case created: orderBy = "created desc, id"; break;
			default: orderBy = "ecid desc, id";
		}
		return selectPage(columns, fromWhere.toString(), orderBy, params, select, new UserList(), UserList::setUserList, mapper);
	}
}
