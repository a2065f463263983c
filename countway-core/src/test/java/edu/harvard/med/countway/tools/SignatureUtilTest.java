/*
 * Signs generated dummy text and checks that the signature verifies for the same text under a key
 * alias.
 */
package edu.harvard.med.countway.tools;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SignatureUtilTest {
	private static final Logger log = Logger.getLogger(SignatureUtilTest.class);
	private SignatureUtil sigutil;
	private String alias;
	private String data;

	@Before
	public void setUp() {
		sigutil = SignatureUtil.getInstance();
		// Verification looks up the key by this alias, so it must match the key sign() uses.
		alias = "countway";
		data = TextUtil.makeDummyText();
	}
	
	@Test
	public void testSignAndVerify() {
		String sig = sigutil.sign(data);
		Assert.assertNotNull(sig);
		Assert.assertTrue(sigutil.verifySignature(alias, data, sig));
	}
	
	@After
	public void tearDown() {
	
	}
}
