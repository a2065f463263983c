package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.EcommonsUser;

import java.sql.SQLException;

/**
 * Reads the eCommons user database (the ecommons_user table).
 */
public class EcommonsUserDAO extends AbstractDAO {

	public EcommonsUser selectEcommonsUserByEcid(String ecid) throws SQLException {
		return selectOne("select uid, ecid, huid, first_name, last_name, email from ecommons_user where ecid = ?", rs -> {
			EcommonsUser user = new EcommonsUser();
			user.setUid(rs.getString("uid"));
			user.setEcid(rs.getString("ecid"));
			user.setHuid(rs.getString("huid"));
			user.setFirstName(rs.getString("first_name"));
			user.setLastName(rs.getString("last_name"));
			user.setEmail(rs.getString("email"));
			return user;
		}, ecid);
	}

	/**
	 * @return the huid linked to the ecid, or null when there is none
	 */
	public String getHuidFromEcid(String ecid) throws SQLException {
		return selectOne("select huid from ecommons_user where ecid = ?", rs -> rs.getString(1), ecid);
	}

	/**
	 * @return the eCommons uid of the ecid, or null when there is none
	 */
	public String getUidFromEcid(String ecid) throws SQLException {
		return selectOne("select uid from ecommons_user where ecid = ?", rs -> rs.getString(1), ecid);
	}
}
