/*
 * Exercises HulaccessCookieValue: a value built from ip, login type, uid and session id must
 * serialize with getValue and parse back through getFromValue to identical text, age against a
 * millisecond window, match only its own IP, and give the same result under concurrent parsing.
 * The other constants are validValue with one field emptied, dropped or swapped for an unaccepted
 * word, and each matching test expects getFromValue to throw HulaccessCookieValueException. Tests
 * other than the parallel one are skipped when isNotLocalTier() returns false.
 */
package edu.harvard.med.countway.auth.hul;

import edu.harvard.med.countway.auth.AuthenticatorTest;
import edu.harvard.med.countway.config.LoginType;
import edu.harvard.med.countway.tools.AbstractTest;

import org.junit.After;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class HulaccessCookieValueTest extends AbstractTest {

	private static final String ip = "203.0.113.10";
	private static final LoginType loginType = LoginType.ecid;
	private static final String uid = "jdoe1";
	private static final String sessionId = "3AD3180B171C4C854184BD174DE46299";
	
	/**
	 * Ten '|'-separated fields: version 1.3, IP, timestamp, scheme, uid, affiliation, faculty,
	 * category, session id and server; each failure constant below changes exactly one position.
	 */
	private static final String validValue = 
		"1.3|203.0.113.10|20100511105324EDT|pin|12345678|harvard|HMS|CTWY|3AD3180B171C4C854184BD174DE46299|countway";

	/**
	 * Omits the version field, leaving nine fields.
	 */
	private static final String wrongNumberOfFieldsValue = 
		"203.0.113.10|20100511105324EDT|pin|12345678|harvard|HMS|CTWY|3AD3180B171C4C854184BD174DE46299|countway";

	/**
	 * Only the version differs, 1.2 instead of 1.3, so a well-formed value with another version
	 * must still be refused.
	 */
	private static final String invalidVersionValue = 
		"1.2|203.0.113.10|20100511105324EDT|pin|12345678|harvard|HMS|CTWY|3AD3180B171C4C854184BD174DE46299|countway";

	private static final String missingIpValue = 
		"1.3||20100511105324EDT|pin|12345678|harvard|HMS|CTWY|3AD3180B171C4C854184BD174DE46299|countway";

	private static final String missingDateValue = 
		"1.3|203.0.113.10||pin|12345678|harvard|HMS|CTWY|3AD3180B171C4C854184BD174DE46299|countway";

	private static final String invalidDateValue = 
		"1.3|203.0.113.10|20100511105324OOPS|pin|12345678|harvard|HMS|CTWY|3AD3180B171C4C854184BD174DE46299|countway";

	/**
	 * Scheme, affiliation, faculty, category and server are each checked against accepted words;
	 * these constants replace one of them with a word outside that set.
	 */
	private static final String invalidSchemeValue = 
		"1.3|203.0.113.10|20100511105324EDT|oops|12345678|harvard|HMS|CTWY|3AD3180B171C4C854184BD174DE46299|countway";

	private static final String missingUidValue = 
		"1.3|203.0.113.10|20100511105324EDT|pin||harvard|HMS|CTWY|3AD3180B171C4C854184BD174DE46299|countway";

	private static final String invalidAffiliationValue = 
		"1.3|203.0.113.10|20100511105324EDT|pin|12345678|nowhere|HMS|CTWY|3AD3180B171C4C854184BD174DE46299|countway";

	private static final String invalidFacultyValue = 
		"1.3|203.0.113.10|20100511105324EDT|pin|12345678|harvard|oops|CTWY|3AD3180B171C4C854184BD174DE46299|countway";

	private static final String invalidCategoryValue = 
		"1.3|203.0.113.10|20100511105324EDT|pin|12345678|harvard|HMS|oops|3AD3180B171C4C854184BD174DE46299|countway";

	/**
	 * The ninth field is emptied while the count stays ten, so the failure must come from the
	 * empty session id, not the field count.
	 */
	private static final String missingSessionIdValue = 
		"1.3|203.0.113.10|20100511105324EDT|pin|12345678|harvard|HMS|CTWY||countway";

	private static final String invalidServerValue = 
		"1.3|203.0.113.10|20100511105324EDT|pin|12345678|harvard|HMS|CTWY|3AD3180B171C4C854184BD174DE46299|oops";

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testValueRoundTrip() throws HulaccessCookieValue.HulaccessCookieValueException {
		Assume.assumeTrue(isNotLocalTier());
		// The constructor fills the fields it is not given, so its output must pass every check
		// getFromValue applies, including version, scheme and server.
		HulaccessCookieValue value = new HulaccessCookieValue(ip, loginType, uid, sessionId);
		log.info(value.getValue());
		HulaccessCookieValue newValue = HulaccessCookieValue.getFromValue(value.getValue());
		log.info(newValue.getValue());
		// Comparing whole strings means any field lost or altered in parsing fails the test.
		Assert.assertTrue(value.getValue().equals(newValue.getValue()));
	}

	@Test
	public void testExpiration() throws HulaccessCookieValue.HulaccessCookieValueException, InterruptedException {
		Assume.assumeTrue(isNotLocalTier());
		HulaccessCookieValue nowValue = new HulaccessCookieValue(ip, loginType, uid, sessionId);
		// 60 * 1000L = 60000 ms, so a value just created must fall inside that window.
		// a value dated this very millisecond counts as expired, so let one pass
		Thread.sleep(2);
		Assert.assertFalse(nowValue.isExpired(60*1000L)); // not old
		// validValue's timestamp is fixed in the past, so it stays outside a 60000 ms window
		// measured back from now.
		HulaccessCookieValue thenValue = HulaccessCookieValue.getFromValue(validValue);
		Assert.assertTrue(thenValue.isExpired(60*1000L)); // more than a minute old
	}

	@Test
	public void testValidIp() throws HulaccessCookieValue.HulaccessCookieValueException {
		Assume.assumeTrue(isNotLocalTier());
		HulaccessCookieValue value = HulaccessCookieValue.getFromValue(validValue);
		// Parsing keeps the second field as the IP; isValidIp accepts it and refuses any other
		// address.
		Assert.assertTrue(value.isValidIp("203.0.113.10"));
		Assert.assertFalse(value.isValidIp("1.2.3.4"));
		// each field is escaped in the value, as the ':' of an IPv6 address is
		Assert.assertTrue(HulaccessCookieValue.getFromValue(new HulaccessCookieValue("::1", loginType, uid, sessionId).getValue()).isValidIp("::1"));
	}

	@Test
	public void testParseInParallel() throws Exception {
		// Computed once on the test thread; each parallel parse returns false unless it reproduces
		// this exact string, so shared state between parses shows up as a mismatch.
		final String expected = HulaccessCookieValue.getFromValue(validValue).getValue();
		AuthenticatorTest.inParallel(() -> HulaccessCookieValue.getFromValue(validValue).getValue().equals(expected));
	}

	@Test
	public void testWrongNumberOfFieldsValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HulaccessCookieValue.getFromValue(wrongNumberOfFieldsValue);
			// Assert.fail throws AssertionError, which this catch does not intercept, so a
			// successful parse fails the test; the same holds for every failure test below.
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testInvalidVersionValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HulaccessCookieValue.getFromValue(invalidVersionValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testMissingIpValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HulaccessCookieValue.getFromValue(missingIpValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testMissingDateValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HulaccessCookieValue.getFromValue(missingDateValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testInvalidDateValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HulaccessCookieValue.getFromValue(invalidDateValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testInvalidSchemeValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HulaccessCookieValue.getFromValue(invalidSchemeValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testMissingUidValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HulaccessCookieValue.getFromValue(missingUidValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testInvalidAffiliationValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			// The affiliation is sixth; only the word changes, so rejection comes from the word
			// check, not from the layout.
			HulaccessCookieValue.getFromValue(invalidAffiliationValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testInvalidFacultyValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HulaccessCookieValue.getFromValue(invalidFacultyValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testInvalidCategoryValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HulaccessCookieValue.getFromValue(invalidCategoryValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testMissingSessionIdValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			HulaccessCookieValue.getFromValue(missingSessionIdValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@Test
	public void testInvalidServerValue() {
		Assume.assumeTrue(isNotLocalTier());
		try {
			// Server is the last field; any trailing word other than the accepted one must be
			// refused.
			HulaccessCookieValue.getFromValue(invalidServerValue);
			Assert.fail();
		} catch (HulaccessCookieValue.HulaccessCookieValueException e) {
			Assert.assertTrue(true);
		}
	}

	@After
	public void tearDown() throws Exception {
	}

}
