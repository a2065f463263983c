/*
 * Holds the ten fields of a hulaccess cookie and their serialized form. The public constructor
 * fills them for a new login, resolving the login id to a huid through the DAO when the login type
 * is ecid. getFromValue splits, decodes and checks a received string, then rebuilds the object
 * through the private constructor. Both paths end in setValue, which URL-encodes each field and
 * joins them with '|', so getValue reflects the fields, which have no setters. isExpired and
 * isValidIp then let a caller check the cookie's age and origin address.
 */
package edu.harvard.med.countway.auth.hul;

import edu.harvard.med.countway.config.LoginType;
import edu.harvard.med.countway.dl.dao.EcommonsUserDAO;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class HulaccessCookieValue {
	
	private static final Logger log = Logger.getLogger(HulaccessCookieValue.class);
	private static final boolean DEBUG = log.isDebugEnabled();
	
	/**
	 * URL encoding turns any '|' inside a field into %7C, so in an encoded value this character
	 * appears only between fields.
	 */
	private static final char separator = '|';
	// one formatter per thread, since a SimpleDateFormat shared by request threads corrupts dates
	private static final ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMddHHmmsszzz"));
	
	private static final String defaultVersion = "1.3";
	private static final String defaultUid = "ip";
	private static final String defaultAffiliation = "harvard";
	private static final String defaultFaculty = "HMS";
	private static final String defaultCategory = "CTWY";
	private static final String defaultServer = "countway";
	
	public static enum Scheme {pin, ip};
	
	private final EcommonsUserDAO dao = new EcommonsUserDAO();
	
	private String version;
	private String ip;
	private Date date;
	private Scheme scheme;
	private String uid;
	private String affiliation;
	private String faculty;
	private String category;
	private String sessionId;
	private String server;
	
	/**
	 * The encoded string handed to the cookie; written only by setValue.
	 */
	private String value;
	
	// construct a cookie value
	public HulaccessCookieValue(String ip, LoginType loginType, String uid, String sessionId) {
		// Blank means empty after trim, so "  " for any of these is rejected just like null.
		if (ip == null || ip.trim().equals("") || loginType == null || uid == null || uid.trim().equals("") || sessionId == null || sessionId.trim().equals("")) {throw new IllegalArgumentException("ip, loginType, uid and sessionId are required arguments");}
		this.version = defaultVersion;
		this.ip = ip;
		// isExpired measures age from this timestamp; the serialized form keeps only whole
		// seconds.
		this.date = new Date();
		String huid = null;
		// Only ecid logins are looked up. Any other login type, a null result, or an SQLException
		// (logged, not thrown) leaves huid null, which falls to the ip scheme with uid "ip".
		if (loginType.equals(LoginType.ecid)) {
			try {
				huid = dao.getHuidFromEcid(uid);
			} catch (SQLException e) {
				log.error("unable to retrieve huid from ecid "+uid, e);
			}
		}
		if (huid != null) {
			this.scheme = Scheme.pin;
			this.uid = huid;
		} else {
			this.scheme = Scheme.ip;
			this.uid = defaultUid;
		}
		this.affiliation = defaultAffiliation;
		this.faculty = defaultFaculty;
		this.category = defaultCategory;
		this.sessionId = sessionId;
		this.server = defaultServer;
		this.setValue();
	}
	
	// insert a cookie value
	private HulaccessCookieValue(String version, String ip, Date date, Scheme scheme, String uid, String affiliation, String faculty, String category, String sessionId, String server) {
		this.version = version;
		this.ip = ip;
		this.date = date;
		this.scheme = scheme;
		this.uid = uid;
		this.affiliation = affiliation;
		this.faculty = faculty;
		this.category = category;
		this.sessionId = sessionId;
		this.server = server;
		this.setValue();
	}
	
	// get already-parsed HulaccessCookieValue from cookie value
	public static HulaccessCookieValue getFromValue(String value) throws HulaccessCookieValueException {
		// A null or blank input is a caller error (IllegalArgumentException), whereas malformed
		// content raises the checked HulaccessCookieValueException.
		if (value == null || value.trim().equals("")) {throw new IllegalArgumentException("value is a required argument");}
		String version;
		String ip;
		Date date;
		Scheme scheme = null;
		String uid;
		String affiliation;
		String faculty;
		String category;
		String sessionId;
		String server;
		
		// split takes a regex, where a bare '|' is an empty alternation matching between every
		// character, so it is escaped. split also drops trailing empty strings, so ten fields with
		// an empty last one yield 9 parts and fail the count check.
		String[] attrs = value.split("\\" + separator);
		if (attrs == null || attrs.length != 10) {throw new HulaccessCookieValueException("incorrect number of fields");}
		// setValue URL-encodes each field, so each is decoded here
		try {
			for (int i = 0; i < attrs.length; i++) {attrs[i] = URLDecoder.decode(attrs[i], "UTF-8");}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("wrong value encoding", e);
		}
		
		version = attrs[0];
		ip = attrs[1];
		String datestr = attrs[2];
		String schemestr = attrs[3];
		// uid is lowercased, so a parsed value's uid, and the string setValue rebuilds from it,
		// can differ from what was received.
		uid = attrs[4].toLowerCase();
		affiliation = attrs[5];
		faculty = attrs[6];
		category = attrs[7];
		sessionId = attrs[8];
		server = attrs[9];
		
		// Apart from ip, date, scheme, uid and sessionId, every field must equal the constant this
		// class writes, so only values in this exact format pass.
		if (!version.equals(defaultVersion)) {throw new HulaccessCookieValueException("version field does not equal "+defaultVersion);}
		if (ip.trim().equals("")) {throw new HulaccessCookieValueException("ip field is empty");}
		if (datestr.trim().equals("")) {throw new HulaccessCookieValueException("date field is empty");}
		try {
			date = HulaccessCookieValue.dateFormat.get().parse(datestr);
		} catch (ParseException e) {
			throw new HulaccessCookieValueException("invalid date", e);
		}
		if (!schemestr.equals(Scheme.pin.toString()) && !schemestr.equals(Scheme.ip.toString())) {throw new HulaccessCookieValueException("scheme field is invalid");}
		if (uid.trim().equals("")) {throw new HulaccessCookieValueException("uid field is empty");}
		if (!affiliation.equals(defaultAffiliation)) {throw new HulaccessCookieValueException("affiliation field does not equal "+defaultAffiliation);}
		if (!faculty.equals(defaultFaculty)) {throw new HulaccessCookieValueException("faculty field does not equal "+defaultFaculty);}
		if (!category.equals(defaultCategory)) {throw new HulaccessCookieValueException("category field does not equal "+defaultCategory);}
		if (sessionId.trim().equals("")) {throw new HulaccessCookieValueException("sessionId field is empty");}
		if (!server.equals(defaultServer)) {throw new HulaccessCookieValueException("server field does not equal "+defaultServer);}
		
		// scheme was validated above, so exactly one branch applies and scheme is never left null.
		if (schemestr.equals(Scheme.pin.toString())) {
			scheme = Scheme.pin;
		} else if (schemestr.equals(Scheme.ip.toString())) {
			scheme = Scheme.ip;
		}
		
		return new HulaccessCookieValue(version, ip, date, scheme, uid, affiliation, faculty, category, sessionId, server);
	}
	
	/**
	 * Expired when date is in the future, equal to now, or at least expiry milliseconds old. For
	 * example, expiry 3600000 with a cookie made 1800000 ms ago gives 1800000 < 3600000, so it is
	 * not expired; at 3600000 ms it is.
	 */
	public Boolean isExpired(long expiry) {
		Date now = new Date();
		if (date.after(now)) {return true;}
		if (date.equals(now)) {return true;}
		if (now.getTime() - date.getTime() >= expiry) {return true;}
		return false;
	}
	
	/**
	 * Exact string comparison, so the same address written in another form does not match, and a
	 * null requestIp gives false.
	 */
	public Boolean isValidIp(String requestIp) {
		return ip.equals(requestIp);
	}
	
	public String getVersion() {return version;}
	public String getIp() {return ip;}
	public Date getDate() {return date;}
	public Scheme getScheme() {return scheme;}
	public String getUid() {return uid;}
	public String getAffiliation() {return affiliation;}
	public String getFaculty() {return faculty;}
	public String getCategory() {return category;}
	public String getSessionId() {return sessionId;}
	public String getServer() {return server;}
	public String getValue() {return value;}
	
	/**
	 * Fields are written in the order getFromValue reads them: version, ip, date, scheme, uid,
	 * affiliation, faculty, category, sessionId, server. Changing either order breaks parsing.
	 * URLEncoder turns spaces into '+', which URLDecoder turns back into spaces.
	 */
	private void setValue() {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append(URLEncoder.encode(version, "UTF-8"));
			buffer.append(separator);
			buffer.append(URLEncoder.encode(ip, "UTF-8"));
			buffer.append(separator);
			buffer.append(URLEncoder.encode(dateFormat.get().format(date), "UTF-8"));
			buffer.append(separator);
			buffer.append(URLEncoder.encode(scheme.toString(), "UTF-8"));
			buffer.append(separator);
			buffer.append(URLEncoder.encode(uid, "UTF-8"));
			buffer.append(separator);
			buffer.append(URLEncoder.encode(affiliation, "UTF-8"));
			buffer.append(separator);
			buffer.append(URLEncoder.encode(faculty, "UTF-8"));
			buffer.append(separator);
			buffer.append(URLEncoder.encode(category, "UTF-8"));
			buffer.append(separator);
			buffer.append(URLEncoder.encode(sessionId, "UTF-8"));
			buffer.append(separator);
			buffer.append(URLEncoder.encode(server, "UTF-8"));
			value = buffer.toString();
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("wrong value encoding", e);
		}
		
	}
	
	/**
	 * Checked, so callers must handle a cookie string that fails parsing or validation.
	 */
	public static class HulaccessCookieValueException extends Exception {
		public HulaccessCookieValueException(String msg) {super(msg);}
		public HulaccessCookieValueException(Throwable thr) {super(thr);}
		public HulaccessCookieValueException(String msg, Throwable thr) {super(msg, thr);}
	}

}
