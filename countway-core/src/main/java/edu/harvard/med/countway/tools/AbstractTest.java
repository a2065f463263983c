/*
 * Base class for tests that shares a log4j logger, a DEBUG flag read once from that logger, and
 * the deploy tier parsed from configuration. isNotLocalTier reports whether that tier is anything
 * other than local.
 */
package edu.harvard.med.countway.tools;

import edu.harvard.med.countway.config.CountwayConfig;
import edu.harvard.med.countway.config.DeployTier;

public abstract class AbstractTest {

	protected final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(AbstractTest.class);

	protected final static boolean DEBUG = log.isDebugEnabled();
	protected final static DeployTier tier = DeployTier.fromString(CountwayConfig.getProperty(CountwayConfig.PropertyKey.DEPLOY_TIER));

	protected boolean isNotLocalTier() {
		return !tier.equals(DeployTier.local);
	}
}
