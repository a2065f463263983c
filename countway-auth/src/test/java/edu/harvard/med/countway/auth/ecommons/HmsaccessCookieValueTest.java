/*
 * Checks that HmsaccessCookieValue builds a '|'-separated string, parses it back to identical text
 * through getFromValue or getFromEncodedValue, judges its age against a millisecond window,
 * matches only its own IP, and rejects malformed strings with HmsaccessCookieValueException. The
 * fixed strings are copies of validValue with one field emptied, dropped or altered, so each
 * failure test isolates one check. Every test but the parallel one is skipped, not failed, when
 * isNotLocalTier() returns false.
 */
package edu.harvard.med.countway.auth.ecommons;

import edu.harvard.med.countway.auth.AuthenticatorTest;
import edu.harvard.med.countway.tools.AbstractTest;

import org.junit.After;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class HmsaccessCookieValueTest extends AbstractTest {

	private static final String ecid = "jdoe1";
	private static final String ip = "203.0.113.10";

	/**
	 * Split on '|' this has eight fields, the third and fifth empty, ecid fourth, ip sixth, then a
	 * timestamp and a hex field; it parses without error in later tests.
	 */
	private static final String validValue = 
		"1234|1234||" + ecid + "||" + ip + "|20100511085238EDT|A519DBEE346DF45F895D827999083F7F";

	/**
	 * Drops the leading '1234|', leaving seven fields instead of eight.
	 */
	private static final String wrongNumberOfFieldsValue = 
		"1234||" + ecid + "||" + ip + "|20100511085238EDT|A519DBEE346DF45F895D827999083F7F";

	private static final String missingEcidValue = 
		"1234|1234||||" + ip + "|20100511085238EDT|A519DBEE346DF45F895D827999083F7F";

	private static final String missingIpValue = 
		"1234|1234||" + ecid + "|||20100511085238EDT|A519DBEE346DF45F895D827999083F7F";

	private static final String missingDateValue = 
		"1234|1234||" + ecid + "||" + ip + "||A519DBEE346DF45F895D827999083F7F";

	private static final String invalidDateValue = 
		"1234|1234||" + ecid + "||" + ip + "|20100511085238OOPS|A519DBEE346DF45F895D827999083F7F";

	/**
	 * Identical to validValue except the last character, which is still hex, so rejection must
	 * come from the field's content, not its format.
	 */
	private static final String invalidHmacValue = 
		"1234|1234||" + ecid + "||" + ip + "|20100511085238EDT|A519DBEE346DF45F895D827999083F7E";

	/**
	 * isExpired takes milliseconds here: 300 * 1000 = 300000.
	 */
	private static final Integer expiry = 300*1000; // five minutes

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testValueRoundTrip() throws HmsaccessCookieValue.HmsaccessCookieValueException {
		Assume.assumeTrue(isNotLocalTier());
		HmsaccessCookieValue value = new HmsaccessCookieValue(ecid, ip);
		log.info(value.getValue());
		HmsaccessCookieValue newValue = HmsaccessCookieValue.getFromValue(value.getValue());
		log.info(newValue.getValue());
		// Compares serialized strings, so every field getValue writes must survive parsing
		// unchanged.
		Assert.assertTrue(value.getValue().equals(newValue.getValue()));
	}

	@Test
	public void testEncodedValueRoundTrip() throws HmsaccessCookieValue.HmsaccessCookieValueException {
		Assume.assumeTrue(isNotLocalTier());
		HmsaccessCookieValue value = new HmsaccessCookieValue(ecid, ip);
		log.info(value.getEncodedValue());
		HmsaccessCookieValue newValue = HmsaccessCookieValue.getFromEncodedValue(value.getEncodedValue());
		log.info(newValue.getEncodedValue());
		Assert.assertTrue(value.getEncodedValue().equals(newValue.getEncodedValue()));
	}

	@Test
	public void testExpiration() throws HmsaccessCookieValue.HmsaccessCookieValueException, InterruptedException {
		Assume.assumeTrue(isNotLocalTier());
		HmsaccessCookieValue nowValue = new HmsaccessCookieValue(ecid, ip);
		// a value dated this very millisecond counts as expired, so let one pass
		Thread.sleep(2);
		log.info(nowValue.getValue());
		Assert.assertFalse(nowValue.isExpired(expiry));
		// validValue has a fixed past timestamp, so it falls outside the 300000 ms window and must
		// report expired.
		HmsaccessCookieValue thenValue = HmsaccessCookieValue.getFromValue(validValue);
		log.info(thenValue.getValue());
		Assert.assertTrue(thenValue.isExpired(expiry));
	}

	@Test
	public void testParseInParallel() throws Exception {
		// expected is computed once on the test thread; each parallel call returns false unless it
		// reproduces that exact string.
		final String expected = HmsaccessCookieValue.getFromValue(validValue).getValue();
		AuthenticatorTest.inParallel(() -> HmsaccessCookieValue.getFromValue(validValue).getValue().equals(expected));
	}

	@Test
	public void testValidIp() throws HmsaccessCookieValue.HmsaccessCookieValueException {
		Assume.assumeTrue(isNotLocalTier());
		HmsaccessCookieValue value = HmsaccessCookieValue.getFromValue(validValue);
		// isValidIp compares with the ip stored in the parsed value, so any other address is
		// refused.
		Assert.assertTrue(value.isValidIp("203.0.113.10"));
		Assert.assertFalse(value.isValidIp("1.2.3.4"));
	}

	@Test
	public void testWrongNumberOfFieldsValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HmsaccessCookieValue.getFromValue(wrongNumberOfFieldsValue);
			// Assert.fail throws AssertionError, which this catch does not intercept, so the test
			// fails if parsing succeeds; assertTrue(true) below only marks that the expected
			// exception arrived.
			Assert.fail();
		} catch (HmsaccessCookieValue.HmsaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testMissingEcidValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HmsaccessCookieValue.getFromValue(missingEcidValue);
			Assert.fail();
		} catch (HmsaccessCookieValue.HmsaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testMissingIpValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HmsaccessCookieValue.getFromValue(missingIpValue);
			Assert.fail();
		} catch (HmsaccessCookieValue.HmsaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testMissingDateValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HmsaccessCookieValue.getFromValue(missingDateValue);
			Assert.fail();
		} catch (HmsaccessCookieValue.HmsaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testInvalidDateValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HmsaccessCookieValue.getFromValue(invalidDateValue);
			Assert.fail();
		} catch (HmsaccessCookieValue.HmsaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testInvalidHmac() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HmsaccessCookieValue.getFromValue(invalidHmacValue);
			Assert.fail();
		} catch (HmsaccessCookieValue.HmsaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@After
	public void tearDown() throws Exception {
	}

}
