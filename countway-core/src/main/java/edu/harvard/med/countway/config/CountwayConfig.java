package edu.harvard.med.countway.config;

import edu.harvard.med.countway.tools.FileUtil;

import java.io.IOException;
import java.util.Properties;

/**
 * Loads countway.properties from the classpath once, when this class is first used.
 */
public class CountwayConfig {

	private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(CountwayConfig.class);

	private final static String fileName = "countway.properties";

	private final static Properties props = load();

	/**
	 * The keys of countway.properties; each constant's property name is the constant in lower
	 * case with '_' turned into '.', so DL_DB_URL is dl.db.url.
	 */
	public static enum PropertyKey {
		DEPLOY_TIER, DL_DB_DRIVER, DL_DB_NAME, DL_DB_HOST, DL_DB_URL, DL_DB_USERNAME, DL_DB_PASSWORD,
		SOLR_URL, CLASS_REG_PROXY, PIN_APP_NAME, PIN_PUB_KEY_FILE_NAME, HMSACCESS_HMAC_PASSWD,
		ERROR_NOTIFICATION_TO_EMAIL, HU_LDAP_URL, HU_LDAP_BASE_DN, MAIL_SMTP_HOST, MAIL_SMTP_PORT,
		COUNTWAY_KEYSTORE_PASSWORD;

		private final String name = name().toLowerCase().replace('_', '.');

		public String getName() {
			return name;
		}
	}

	private static Properties load() {
		try {
			return FileUtil.getProperties(fileName);
		} catch (IOException e) {
			throw new RuntimeException("unable to load " + fileName, e);
		}
	}

	public static Properties getProperties() {
		return props;
	}

	public static String getProperty(PropertyKey key) {
		return getProperty(key.getName());
	}

	public static String getProperty(String name) {
		return props.getProperty(name);
	}
}
