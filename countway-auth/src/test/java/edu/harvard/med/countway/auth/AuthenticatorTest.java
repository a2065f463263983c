/*
 * Exercises both login paths end to end and checks the AuthResponseCode each returns. PIN cases go
 * through pinLogin, which runs the external sign-token script through signToken, parses its query
 * output into the two token fields, and builds a HarvardPinAuthenticator from them and a caller
 * address. Hmsaccess cases build HmsaccessAuthenticator from cookies made in-process, or put
 * together by hand with HmacUtil and the configured secret. The constant ip is the only shared
 * state, and each refusal case alters one input (uid, address, age or signature) to pin one code.
 */
package edu.harvard.med.countway.auth;

import edu.harvard.med.countway.auth.ecommons.HmsaccessAuthenticator;
import edu.harvard.med.countway.auth.ecommons.HmsaccessCookie;
import edu.harvard.med.countway.auth.ecommons.HmsaccessCookieValue;
import edu.harvard.med.countway.auth.pin.HarvardPinAuthenticator;
import edu.harvard.med.countway.config.CountwayConfig;
import edu.harvard.med.countway.tools.Base64Util;
import edu.harvard.med.countway.tools.HmacUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Assert;
import org.junit.Test;

/**
 * PIN logins with tokens that the stand-in (stubs/pin/sign-token) signs at test time, and
 * hmsaccess logins with cookies that HmsaccessCookie makes; against stubs/services.
 */
public class AuthenticatorTest {

	/**
	 * The address every token and cookie here is issued for; some cases present a different
	 * address to the authenticator to get a mismatch.
	 */
	private static final String ip = "127.0.0.1";

	@Test
	public void testPinLogin() throws Exception {
		// The token is signed and checked at the same address, so only the uid varies; this one is
		// expected to succeed with dluid 1 and library access.
		HarvardPinAuthenticator authn = pinLogin(null, "12345678", ip, "PIN");
		Assert.assertEquals(AuthResponseCode.SUCCESS, authn.getResponseCode());
		Assert.assertEquals("John Harvard", authn.getName());
		Assert.assertEquals("john_harvard@mail.example", authn.getEmail());
		Assert.assertEquals(Integer.valueOf(1), authn.getDluid());
		Assert.assertTrue(authn.getDlaccess());

		// A properly signed token for another uid is still refused with DL_ACCESS_DENIED, so a
		// valid signature alone does not grant access.
		Assert.assertEquals(AuthResponseCode.DL_ACCESS_DENIED, pinLogin(null, "87654321", ip, "PIN").getResponseCode());
	}

	@Test
	public void testEcommonsPinLogin() throws Exception {
		// The HMS ECOMMONS type passes an eCommons login as the uid; one with a linked huid logs
		// in as dluid 2.
		HarvardPinAuthenticator linked = pinLogin(null, "jdoe1", ip, "HMS ECOMMONS");
		Assert.assertEquals(AuthResponseCode.SUCCESS, linked.getResponseCode());
		Assert.assertEquals("Jane Doe", linked.getName());
		Assert.assertEquals(Integer.valueOf(2), linked.getDluid());

		// An eCommons login with no linked huid is refused and gets no library access.
		HarvardPinAuthenticator unlinked = pinLogin(null, "asmith2", ip, "HMS ECOMMONS");
		Assert.assertEquals(AuthResponseCode.ECOMMONS_HUID_NOT_AVAILABLE, unlinked.getResponseCode());
		Assert.assertFalse(unlinked.getDlaccess());
	}

	@Test
	public void testRefusedPinTokens() throws Exception {
		Map<String, String> token = signToken(null, "12345678", ip, "PIN");
		// Swaps the uid inside the signed parameters but keeps the original signature, which must
		// then fail verification.
		String forged = token.get("__authen_parameters").replace("12345678", "23456789");
		Assert.assertEquals(AuthResponseCode.INVALID_PIN_TOKEN,
			new HarvardPinAuthenticator(forged, token.get("__authen_pgp_signature"), ip).getResponseCode());
		// The token is issued for ip but presented from another address, because pinLogin signs
		// for the field ip and checks with its argument.
		Assert.assertEquals(AuthResponseCode.INVALID_PIN_TOKEN, pinLogin(null, "12345678", "192.0.2.1", "PIN").getResponseCode());

		// Uses the Date.toString layout in the US locale so day and month names are English;
		// 3600000 ms moves the signing time one hour back, which is expected to count as expired.
		String hourAgo = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 3600000));
		Assert.assertEquals(AuthResponseCode.EXPIRED_PIN_TOKEN, pinLogin(hourAgo, "12345678", ip, "PIN").getResponseCode());
	}

	@Test
	public void testHmsaccessLogin() throws Exception {
		// A freshly made cookie, presented from the address it names, succeeds.
		HmsaccessAuthenticator authn = new HmsaccessAuthenticator(new HmsaccessCookie("jdoe1", ip), ip);
		Assert.assertEquals(AuthResponseCode.SUCCESS, authn.getResponseCode());
		Assert.assertEquals("Jane Doe", authn.getName());

		// The same kind of cookie presented from another address is refused.
		Assert.assertEquals(AuthResponseCode.INVALID_IP_ADDRESS,
			new HmsaccessAuthenticator(new HmsaccessCookie("jdoe1", ip), "192.0.2.1").getResponseCode());
		Assert.assertEquals(AuthResponseCode.ECOMMONS_HUID_NOT_AVAILABLE,
			new HmsaccessAuthenticator(new HmsaccessCookie("asmith2", ip), ip).getResponseCode());

		// Builds a cookie by hand from pipe-separated fields ending in the address and a fixed old
		// timestamp. The HmacMD5 of those fields under the configured secret is appended as the
		// last field, so only the age should fail.
		String fields = "1001|1001|12345678|jdoe1||" + ip + "|20100511085238EDT";
		String hmac = HmacUtil.getHmacMd5Hex(CountwayConfig.getProperty(CountwayConfig.PropertyKey.HMSACCESS_HMAC_PASSWD), fields);
		HmsaccessCookie expired = new HmsaccessCookie(HmsaccessCookieValue.getFromValue(fields + "|" + hmac));
		Assert.assertEquals(AuthResponseCode.EXPIRED_HMSACCESS_COOKIE, new HmsaccessAuthenticator(expired, ip).getResponseCode());

		// Replaces a trailing run of 32 upper-case hex digits with zeros, then Base64-encodes and
		// URL-encodes the result by hand to form the cookie string.
		String badHmac = new HmsaccessCookieValue("jdoe1", ip).getValue().replaceAll("[0-9A-F]{32}$", "00000000000000000000000000000000");
		HmsaccessCookie forged = new HmsaccessCookie(URLEncoder.encode(Base64Util.encodeBase64(badHmac), "UTF-8"));
		Assert.assertEquals(AuthResponseCode.INVALID_HMSACCESS_COOKIE, new HmsaccessAuthenticator(forged, ip).getResponseCode());
	}

	/**
	 * A non-null date overrides the signing time. The parameter ip is only the address presented:
	 * the token is always signed for the field, written as AuthenticatorTest.ip because the
	 * parameter shadows it.
	 */
	private static HarvardPinAuthenticator pinLogin(String date, String uid, String ip, String type) throws Exception {
		Map<String, String> token = signToken(date, uid, AuthenticatorTest.ip, type);
		return new HarvardPinAuthenticator(token.get("__authen_parameters"), token.get("__authen_pgp_signature"), ip);
	}

	/** runs check in eight threads at once, 800 times in all, and fails where it gives false */
	public static void inParallel(Callable<Boolean> check) throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(8);
		try {
			// nCopies gives 800 references to the one Callable, so check must tolerate concurrent
			// calls. invokeAll blocks until every task ends, and get rethrows a task's exception
			// wrapped in ExecutionException.
			for (Future<Boolean> result : pool.invokeAll(Collections.nCopies(800, check))) {
				Assert.assertTrue(result.get());
			}
		} finally {
			// Shuts down in finally so a failed assertion does not leave the eight pool threads
			// running.
			pool.shutdown();
		}
	}

	/** runs the stand-in's sign-token and decodes the query it prints */
	public static Map<String, String> signToken(String date, String uid, String ip, String type) throws Exception {
		// The path is relative to the working directory, so the tests must run from a module
		// directory one level below stubs.
		ProcessBuilder pb = new ProcessBuilder("../stubs/pin/sign-token", uid, ip, type);
		if (date != null) {
			// Without a date, SIGN_TOKEN_DATE keeps whatever value the process environment
			// inherited from the test JVM.
			pb.environment().put("SIGN_TOKEN_DATE", date);
		}
		// Merging stderr into stdout lets one loop drain everything, so the script cannot stall on
		// a full error pipe, and any error text reaches the assertion message.
		Process process = pb.redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads to end of stream before waitFor; waiting first could deadlock if the output filled
		// the pipe buffer.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		// A nonzero exit fails the test with the script's whole output as the message.
		Assert.assertEquals(out.toString(), 0, process.waitFor());
		Map<String, String> query = new HashMap<String, String>();
		// trim drops the trailing newline, the limit of 2 keeps any '=' inside a value, and each
		// value is URL-decoded. A pair with no '=' throws ArrayIndexOutOfBoundsException, and a
		// repeated key keeps its last value.
		for (String pair : out.toString().trim().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return query;
	}
}
