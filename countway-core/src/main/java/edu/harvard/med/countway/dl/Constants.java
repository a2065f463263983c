/*
 * Holds the connection settings for the resource database and the Solr server that the indexer
 * uses. Each value is read from CountwayConfig once, when the class is first initialized, so later
 * changes to the configuration are not seen by these fields.
 */
package edu.harvard.med.countway.dl;

import edu.harvard.med.countway.config.CountwayConfig;

public class Constants {
	
	public static final String DB_DRIVER = CountwayConfig.getProperty(CountwayConfig.PropertyKey.DL_DB_DRIVER);
	public static final String DB_NAME = CountwayConfig.getProperty(CountwayConfig.PropertyKey.DL_DB_NAME);
	public static final String DB_HOST = CountwayConfig.getProperty(CountwayConfig.PropertyKey.DL_DB_HOST);
	public static final String DB_URL = CountwayConfig.getProperty(CountwayConfig.PropertyKey.DL_DB_URL);
	public static final String DB_USER = CountwayConfig.getProperty(CountwayConfig.PropertyKey.DL_DB_USERNAME);
	public static final String DB_PASS = CountwayConfig.getProperty(CountwayConfig.PropertyKey.DL_DB_PASSWORD);
	public static final String SOLR_URL = CountwayConfig.getProperty(CountwayConfig.PropertyKey.SOLR_URL);
	
}
