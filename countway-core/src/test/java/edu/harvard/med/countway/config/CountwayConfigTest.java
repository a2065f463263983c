/*
 * Loads the shared configuration properties before the test and logs each key with its value at
 * info level.
 */
package edu.harvard.med.countway.config;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CountwayConfigTest {
	private static final Logger log = Logger.getLogger(CountwayConfigTest.class);
	private Properties props;

	@Before
	public void setUp() {
		props = CountwayConfig.getProperties();
	}
	
	@Test
	public void testPrintProperties() {
		for (Object key : props.keySet()) {
			// Each key is cast to String; a non-String key would throw ClassCastException.
			String keystr = (String)key;
			log.info(keystr + ": " + props.getProperty(keystr));
		}
		if (!props.isEmpty()) Assert.assertTrue(true);
	}
	
	@After
	public void tearDown() {
	
	}
}
