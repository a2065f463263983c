/*
 * Authenticates a request from its hmsaccess cookie and client IP, all inside the constructor, so
 * a caller builds one instance and then reads the getters. authenticate runs a fixed chain: decode
 * and verify the cookie, check its age and IP, insert the user row, fill in name and email, look
 * up the HUID from the ecid, then ask LDAP for access. A failing step sets responseCode and
 * returns, leaving the fields of later steps null. A failed name or email lookup is only logged.
 */
package edu.harvard.med.countway.auth.ecommons;

import edu.harvard.med.countway.auth.AuthResponseCode;
import edu.harvard.med.countway.auth.ldap.HarvardLdapAuthorizer;
import edu.harvard.med.countway.config.LoginType;
import edu.harvard.med.countway.dl.dao.EcommonsUserDAO;
import edu.harvard.med.countway.dl.dao.UserDAO;
import edu.harvard.med.countway.dl.model.EcommonsUser;
import edu.harvard.med.countway.dl.model.User;

import java.sql.SQLException;

import javax.naming.NamingException;
import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;

public class HmsaccessAuthenticator {

	private static final Logger log = Logger.getLogger(HmsaccessAuthenticator.class);
	private static final boolean DEBUG = log.isDebugEnabled();

	private static final long ecoffset = 0l;
    /**
     * Maximum cookie age in milliseconds passed to isExpired: 1800000 ms is 30 minutes.
     */
    private static final long expiry = 1800000l;
	
	private final EcommonsUserDAO ecommonsUserDao = new EcommonsUserDAO();
	private final UserDAO userDao = new UserDAO();

	private Cookie cookie;
	private String ip;

	private String uid;
	/**
	 * No code in this class changes this, so every instance reports ecid.
	 */
	private LoginType loginType = LoginType.ecid;
	private String firstName;
	private String lastName;
	private String name;
	private String email;
	private Integer dluid;
	/**
	 * Starts false so that getDlaccess reports no access when authentication stops before the LDAP
	 * step.
	 */
	private Boolean dlaccess = false;
	private AuthResponseCode responseCode = AuthResponseCode.UNKNOWN;

	/**
	 * Constructor.
	 * 
	 * @param cookie the cookie to authenticate.
	 * @param ip the ip address of the client.
	 */
	public HmsaccessAuthenticator(Cookie cookie, String ip) {
		super();

		// authenticate reads both values, so they are checked before it runs.
		if (cookie == null || ip == null) {
			throw new IllegalArgumentException("cookie and ip arguments are required");
		} else {
			this.cookie = cookie;
			this.ip = ip;
			// Logs the decoded text before its signature has been checked.
			log.info("hmsaccess_value: " + HmsaccessCookieValue.decodeValue(cookie.getValue()));
			authenticate();
		}
	}

	private void authenticate() {
		HmsaccessCookieValue cookieValue;
		
		try {
			cookieValue = HmsaccessCookieValue.getFromEncodedValue(cookie.getValue());
		} catch (HmsaccessCookieValue.HmsaccessCookieValueException e) {
			responseCode = AuthResponseCode.INVALID_HMSACCESS_COOKIE;
			log.info(responseCode, e);
			return;
		}

		// Age is checked before the IP, so an old cookie from another address reports
		// EXPIRED_HMSACCESS_COOKIE.
		if (cookieValue.isExpired(expiry)) {
			responseCode = AuthResponseCode.EXPIRED_HMSACCESS_COOKIE;
			log.info(responseCode);
			return;
		}

		if (!cookieValue.isValidIp(ip)) {
			responseCode = AuthResponseCode.INVALID_IP_ADDRESS;
			log.info(responseCode + ": " + ip);
			return;
		}
		
		// The ecid comes from the verified cookie and is already lowercase.
		uid = cookieValue.getEcid();
		
		try {
			User user = new User();
			user.setEcid(uid);
			// The row is inserted before the HUID and LDAP checks, so users who are later denied
			// still get a dluid.
			dluid = userDao.insertUser(user);
		} catch (SQLException e) {
			responseCode = AuthResponseCode.USER_DB_UPDATE_ERROR;
			log.info(responseCode + ": " + uid, e);
			return;
		}

		// A failure here is logged but does not stop authentication; name and email then stay
		// null.
		try {
			EcommonsUser ecommonsUser = ecommonsUserDao.selectEcommonsUserByEcid(uid);
			if (ecommonsUser != null) {
				String fname = ecommonsUser.getFirstName();
				String lname = ecommonsUser.getLastName();
				String emailstr = ecommonsUser.getEmail();
				// name is built only when both parts are present, so a user with just one part
				// gets no name fields at all.
				if (fname != null && lname != null) {
					firstName = fname;
					lastName = lname;
					name = fname + " " + lname;
				}
				if (emailstr != null) {
					email = emailstr;
				}
			}
		} catch (SQLException e) {
			log.error("error looking up name/email", e);
		}
	
		String huid = null;
		
		try {
			huid = ecommonsUserDao.getHuidFromEcid(uid);
		} catch (SQLException e) {
			responseCode = AuthResponseCode.ECOMMONS_HUID_LOOKUP_FAILED;
			log.info(responseCode + ": " + uid, e);
			return;
		}
		
		// Without a HUID there is nothing to pass to LDAP, so authentication ends here.
		if (huid == null) {
			responseCode = AuthResponseCode.ECOMMONS_HUID_NOT_AVAILABLE;
			log.info(responseCode + ": " + uid);
			return;
		}

		try {
			HarvardLdapAuthorizer authz = new HarvardLdapAuthorizer(huid);
			dlaccess = authz.isAuthorized();
			log.info("userClass: " + uid + ": " + authz.getUserClass());
		} catch (NamingException e) {
			responseCode = AuthResponseCode.HUID_LDAP_AUTH_FAILED;
			log.info(responseCode + ": " + uid, e);
			return;
		}
		
		// The final code depends only on what the LDAP authorizer returned.
		if (dlaccess)
		{
			responseCode = AuthResponseCode.SUCCESS;
			log.info(responseCode + ": " + uid);
		} else {
			responseCode = AuthResponseCode.DL_ACCESS_DENIED;
			log.info(responseCode + ": " + uid);
		}
		
		if (DEBUG)
		{
			log.debug("uid: " + uid);
			log.debug("loginType: " + loginType);
			log.debug("name: " + name);
			log.debug("email: " + email);
			log.debug("dluid: " + dluid);
			log.debug("dlaccess: " + dlaccess);
			log.debug("responseCode: " + responseCode);
		}
	}

	public String getUid() {
		return uid;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public Integer getDluid() {
		return dluid;
	}

	public Boolean getDlaccess() {
		return dlaccess;
	}

	public AuthResponseCode getResponseCode() {
		return responseCode;
	}

}
