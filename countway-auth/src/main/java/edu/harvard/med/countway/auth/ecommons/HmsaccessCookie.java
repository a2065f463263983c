/*
 * Builds the hmsaccess cookie with a fixed domain and root path, either from an encoded
 * HmsaccessCookieValue or from an ecid and IP turned into a freshly signed value.
 */
package edu.harvard.med.countway.auth.ecommons;

import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;

public class HmsaccessCookie extends Cookie {

	private static final Logger log = Logger.getLogger(HmsaccessCookie.class);
	
	private static final String name = "hmsaccess";
	private static final String domain = ".library.example";
	private static final String path = "/";
	/**
	 * A negative max age makes this a session cookie that the browser drops when it closes.
	 */
	private static final int maxage = -1;

	public HmsaccessCookie(HmsaccessCookieValue value) {
		this(value.getEncodedValue());
	}
	
	public HmsaccessCookie(String ecid, String ip) {
		this(new HmsaccessCookieValue(ecid,ip).getEncodedValue());
	}
	
	public HmsaccessCookie(String value) {
		super(name, value);
		super.setDomain(domain);
		super.setMaxAge(maxage);
		super.setPath(path);
	}

}
