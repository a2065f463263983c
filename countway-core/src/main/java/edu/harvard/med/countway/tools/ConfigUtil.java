/*
 * Decides whether a user id is one of the class registration proxies listed in configuration.
 */
package edu.harvard.med.countway.tools;

import edu.harvard.med.countway.config.CountwayConfig;

public class ConfigUtil {

	private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(ConfigUtil.class);

	/**
	 * @param ecid
	 * @return true if user is a class reg proxy
	 */
	public static boolean userIsClassRegProxy(String ecid) {
		// The property is read again on each call and split on commas only, so an entry written as
		// " abc" does not match "abc"; comparison ignores case.
		String[] proxyIds = CountwayConfig.getProperty(CountwayConfig.PropertyKey.CLASS_REG_PROXY).split(",");
		boolean result = false;
		for (String proxyId : proxyIds) {
			if (proxyId.equalsIgnoreCase(ecid)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
