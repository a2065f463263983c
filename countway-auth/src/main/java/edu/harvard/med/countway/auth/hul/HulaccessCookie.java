/*
 * Builds the servlet cookie named hulaccess. Its value is the '|'-joined, URL-encoded field string
 * from HulaccessCookieValue, and every instance gets the same domain, path and max age, so it is
 * sent on all paths of hosts under that domain.
 */
package edu.harvard.med.countway.auth.hul;

import edu.harvard.med.countway.config.LoginType;

import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;

public class HulaccessCookie extends Cookie {

	private static final Logger log = Logger.getLogger(HulaccessCookie.class);
	
	private static final String name = "hulaccess";
	private static final String domain = ".harvard.edu";
	private static final String path = "/";
	/**
	 * Per the Servlet Cookie API, a negative max age keeps the cookie only until the browser
	 * exits, so it is not stored persistently.
	 */
	private static final int maxage = -1;
	
	public HulaccessCookie(HulaccessCookieValue cookieVal) {
		this(cookieVal.getValue());
	}
	
	public HulaccessCookie(String ip, LoginType loginType, String uid, String sessionId) {
		this(new HulaccessCookieValue(ip, loginType, uid, sessionId).getValue());
	}
	
	private HulaccessCookie(String value) {
		super(HulaccessCookie.name, value);
		this.setDomain(HulaccessCookie.domain);
		this.setMaxAge(HulaccessCookie.maxage);
		this.setPath(HulaccessCookie.path);
	}
	
}
