/*
 * Builds, signs, parses and checks the text carried in the hmsaccess cookie. The text has eight
 * pipe-separated fields: id, id again, huid, ecid, an empty field, client IP, timestamp, and an
 * uppercase hex HMAC-MD5 of the first seven fields keyed by a configured password. The cookie
 * carries this text Base64-encoded, then URL-encoded. The public constructor looks up the ids and
 * signs a new value. getFromEncodedValue undoes the encoding, checks the fields and the HMAC, and
 * uses the private constructor. The private setters must run as valueMinusHmac, hmac, value,
 * encodedValue, since each reads the one before.
 */
package edu.harvard.med.countway.auth.ecommons;

import edu.harvard.med.countway.config.CountwayConfig;
import edu.harvard.med.countway.dl.dao.EcommonsUserDAO;
import edu.harvard.med.countway.tools.Base64Util;
import edu.harvard.med.countway.tools.HmacUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class HmsaccessCookieValue {
    
    private static final Logger log = Logger.getLogger(HmsaccessCookieValue.class);
    private static final boolean DEBUG = log.isDebugEnabled();
    private static final char separator = '|';
    // one formatter per thread, since a SimpleDateFormat shared by request threads corrupts dates
    private static final ThreadLocal<SimpleDateFormat> dateFormat =
				    ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMddHHmmsszzz"));
    /**
     * Read once at class load and used both to sign new values and to verify parsed ones.
     */
    private static final String hmacPasswd = CountwayConfig.getProperty(CountwayConfig.PropertyKey.HMSACCESS_HMAC_PASSWD);
    /**
     * Written into both id fields when no id was found for the ecid.
     */
    private static final String defaultId = "1234";
    /**
     * Written as the huid field when no huid was found, which leaves that field empty.
     */
    private static final String defaultHuid = "";
    
    private final EcommonsUserDAO dao;
    
    private String id;
    private String huid;
    private String ecid;
    private String ip;
    private Date date;
    private String hmac; 
    private String valueMinusHmac;
    private String value;
    private String encodedValue;

    public HmsaccessCookieValue(String ecid, String ip) {
	super();

	this.dao = new EcommonsUserDAO();

	if (ecid == null || ecid.trim().equals("") || ip == null || ip.trim().equals(""))
	    throw new IllegalArgumentException("ecid and ip are required arguments");
	else {
	    // A lookup failure is only logged: id or huid stays null and the defaults are written
	    // instead.
	    try {
		this.id = dao.getUidFromEcid(ecid);
	    } catch (SQLException e) {
		log.error("unable to retrieve id from ecid " + ecid, e);
	    }
	    try {
		this.huid = dao.getHuidFromEcid(ecid);
	    } catch (SQLException e) {
		log.error("unable to retrieve huid from ecid " + ecid, e);
	    }
	    this.ecid = ecid.toLowerCase();
	    this.ip = ip;
	    this.date = new Date();
	    if (DEBUG) {
		log.debug(this.date.toString());
	    }
	    setValueMinusHmac();
	    setHmac();
	    setValue();
	    setEncodedValue();
	}
    }

    /**
     * Rebuilds the text from the parsed fields but keeps the parsed signature. The first id is
     * written twice, the fifth field is emptied and ecid is lowercased, so value can differ from
     * the text that was verified.
     */
    private HmsaccessCookieValue(String id, String huid,
				 String ecid, String ip,
				 Date date, String hmac) {
	super();

	this.dao = new EcommonsUserDAO();

	this.id = id;
	this.huid = huid;
	this.ecid = ecid.toLowerCase();
	this.ip = ip;
	this.date = date;
	setValueMinusHmac();
	this.hmac = hmac;
	setValue();
	setEncodedValue();
    }

    public static HmsaccessCookieValue getFromValue(String value)
	throws HmsaccessCookieValueException {
	if (value == null || value.trim().equals("")) {
	    throw new IllegalArgumentException("value is a required argument");
	}

	// The separator is escaped because a bare '|' means alternation in a regex. split drops
	// trailing empty strings, so text ending in an empty hmac yields seven fields and fails the
	// count check.
	String[] attrs = value.split("\\" + separator);
	if (attrs == null || attrs.length != 8) {
	    throw new HmsaccessCookieValueException("incorrect number of fields");
	}

	String id = attrs[0];
	String huid = attrs[2];
	String ecid = attrs[3];
	// Not validated, but it is part of the signed text.
	String unknown = attrs[4];
	String ip = attrs[5];
	String datestr = attrs[6];
	String hmac = attrs[7];

	// Must be non-empty, yet it is not kept: the rebuilt value repeats the first id in its place.
	String idn = attrs[1];

	if (id.trim().equals("")) {
	    throw new HmsaccessCookieValueException("first id field is empty");
	}
	if (idn.trim().equals("")) {
	    throw new HmsaccessCookieValueException("second id field is empty");
	}
	if (ecid.trim().equals("")) {
	    throw new HmsaccessCookieValueException("ecid field is empty");
	}
	if (ip.trim().equals("")) {
	    throw new HmsaccessCookieValueException("ip field is empty");
	}
	if (datestr.trim().equals("")) {
	    throw new HmsaccessCookieValueException("date field is empty");
	} 

	Date date = null;
	try {
	    // The pattern ends with a time-zone name and has only second precision, so parsing must
	    // match what setValueMinusHmac writes.
	    date = dateFormat.get().parse(datestr);
	} catch (ParseException e) {
	    throw new HmsaccessCookieValueException("invalid date", e);
	}

	if (hmac.trim().equals("")) {
	    throw new HmsaccessCookieValueException("hmac field is empty");
	}

	// Recomputes the signature over the fields exactly as received, including a huid or fifth
	// field that is empty.
	String calcHmac = HmacUtil.getHmacMd5Hex(hmacPasswd,
						 id + separator + idn + separator +
						 huid + separator + ecid + separator + unknown + separator + ip + separator + datestr);
	// Uppercasing both sides makes hex case irrelevant. MessageDigest.isEqual compares the bytes
	// without stopping at the first difference.
	if (calcHmac == null
	    || !MessageDigest.isEqual(hmac.toUpperCase(Locale.ENGLISH).getBytes(),
				      calcHmac.toUpperCase(Locale.ENGLISH).getBytes())) {
	    throw new HmsaccessCookieValueException("invalid hmac");
	}

	return new HmsaccessCookieValue(id, huid, ecid, ip, date, hmac);
    }

    public static HmsaccessCookieValue getFromEncodedValue(String encodedValue)
	throws HmsaccessCookieValueException {
	return getFromValue(decodeValue(encodedValue));
    }

    /**
     * Reverses setEncodedValue: it URL-decodes first, then Base64-decodes.
     */
    public static String decodeValue(String encodedValue) {
	String result = null;
	try {
	    result = Base64Util.decodeBase64(URLDecoder.decode(encodedValue, "UTF-8"));
	} catch (UnsupportedEncodingException e) {
	    // this should never happen but just in case
	    throw new RuntimeException("wrong value encoding", e);
	}
	return result;
    }

    /**
     * A timestamp at or after now is treated as expired. Otherwise age counts up to expiry: with
     * expiry 1800000, a cookie 1800000 ms old is expired and one 1799999 ms old is not.
     */
    public Boolean isExpired(long expiry) {
	boolean result = false;
	Date now = new Date();
	if (DEBUG) {
	    log.debug(now.toString());
	}

	// reject timestamps that are not in the past
	if (date.after(now) || date.equals(now)) {
	    result = true;
	} else if (now.getTime() - date.getTime() >= expiry) {
	    // check if the cookie is older than expiry
	    result = true;
	}

	return result;
    }

    /**
     * Exact string comparison, so two different textual forms of the same address do not match.
     */
    public Boolean isValidIp(String requestIp) {
	return ip.equals(requestIp);
    }

    public String getId() {
	return id;
    }

    public String getHuid() {
	return huid;
    }

    public String getEcid() {
	return ecid;
    }

    public String getIp() {
	return ip;
    }

    public Date getDate() {
	return date;
    }

    public String getValueMinusHmac() {
	return valueMinusHmac;
    }

    /**
     * The id is written into both id fields, and the fifth field is left empty by the doubled
     * separator.
     */
    private void setValueMinusHmac() {
	StringBuffer buffer = new StringBuffer();
	if (id != null) {
	    buffer.append(id);
	    buffer.append(separator);
	    buffer.append(id);
	} else {
	    buffer.append(defaultId);
	    buffer.append(separator);
	    buffer.append(defaultId);
	}
	buffer.append(separator);
	if (huid != null) {
	    buffer.append(huid);
	} else {
	    buffer.append(defaultHuid);
	}
	buffer.append(separator);
	buffer.append(ecid);
	buffer.append(separator);
	buffer.append(separator);
	buffer.append(ip);
	buffer.append(separator);
	// Formatting drops milliseconds, so the signed time has second precision.
	buffer.append(dateFormat.get().format(date));
	valueMinusHmac = buffer.toString();
    }

    public String getHmac() {
	return hmac;
    }

    private void setHmac() {
	// Stored in uppercase, matching the case-insensitive check in getFromValue.
	hmac = HmacUtil.getHmacMd5Hex(hmacPasswd, valueMinusHmac).toUpperCase();
    }

    public String getValue() {
	return value;
    }

    private void setValue() {
	value = valueMinusHmac + separator + hmac;
    }

    public String getEncodedValue() {
	return encodedValue;
    }

    /**
     * URL-encoding after Base64 turns '+', '/' and '=' into percent escapes so the cookie value
     * stays intact.
     */
    private void setEncodedValue() {
	try {
	    encodedValue = URLEncoder.encode(Base64Util.encodeBase64(value), "UTF-8");
	} catch (UnsupportedEncodingException e) {
	    // this should never happen but just in case
	    throw new RuntimeException("wrong value encoding", e);
	}
    }
    
    
    /**
     * Thrown for text that has the wrong field count, an empty required field, a bad date or a
     * signature mismatch. Blank input instead raises IllegalArgumentException.
     */
    public static class HmsaccessCookieValueException extends Exception {

	public HmsaccessCookieValueException(String msg) {
	    super(msg);
	}

	public HmsaccessCookieValueException(Throwable thr) {
	    super(thr);
	}

	public HmsaccessCookieValueException(String msg, Throwable thr) {
	    super(msg, thr);
	}
    }
}
