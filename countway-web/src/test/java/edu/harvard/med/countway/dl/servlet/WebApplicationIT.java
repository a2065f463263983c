/*
 * Drives the running application over HTTP through PIN and eCommons logins, logout, refused
 * logins, the api/user resource and the error page. Each test builds requests with get, which
 * sends nothing until a status, header or body is read, and inspects redirects rather than
 * following them. Sessions are carried by hand as Cookie headers taken from earlier Set-Cookie
 * values, so the order of requests within a test matters.
 */
package edu.harvard.med.countway.dl.servlet;

import edu.harvard.med.countway.auth.AuthenticatorTest;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.Assert;
import org.junit.Test;

/**
 * Requests to the application as jetty:run starts it (port 8080, joined by web.xml), against the
 * services of stubs/services and tokens that the PIN stand-in signs.
 */
public class WebApplicationIT {

	/**
	 * Every expected Location header is built from this base, so the server must redirect to
	 * absolute URLs on this host and port.
	 */
	private static final String base = "http://127.0.0.1:8080/";
	private static final String pinUrl = "https://login.campus.example/pin/authenticate?__authen_application=COUNTWAY_DL&url=";

	@Test
	public void testPinLoginAhdAndLogout() throws Exception {
		// A plain login.html with no token redirects to PIN but still opens a session; its id is
		// kept to show below that logging in replaces it.
		String before = "JSESSIONID=" + cookie(get("login.html", null), "JSESSIONID");
		HttpURLConnection login = get("login.html?url=dl/ahd.html&" + token("12345678", "127.0.0.1", "PIN"), before);
		Assert.assertEquals(302, login.getResponseCode());
		Assert.assertEquals(base + "dl/ahd.html", login.getHeaderField("Location"));
		Assert.assertEquals("login", cookie(login, "login"));
		Assert.assertTrue(cookie(login, "hulaccess").startsWith("1.3|127.0.0.1|"));
		Assert.assertNull(cookie(login, "hmsaccess"));
		String session = "JSESSIONID=" + cookie(login, "JSESSIONID");
		// The pre-login session id no longer reaches ahd.html, so a successful login issues a new
		// JSESSIONID rather than reusing the old one.
		Assert.assertEquals(302, get("dl/ahd.html", before).getResponseCode());

		Assert.assertTrue(body(get("dl/ahd.html", session)).contains("John Harvard"));
		HttpURLConnection logout = get("logout.html", session);
		Assert.assertEquals(base + "index.html", logout.getHeaderField("Location"));
		Assert.assertEquals("seeya", cookie(logout, "login"));
		// After logout the same session id is sent back to login with the requested page kept in
		// the url parameter.
		HttpURLConnection ahd = get("dl/ahd.html", session);
		Assert.assertEquals(302, ahd.getResponseCode());
		Assert.assertEquals(base + "login.html?url=dl/ahd.html", ahd.getHeaderField("Location"));
	}

	@Test
	public void testRefusedLogins() throws Exception {
		Assert.assertEquals(pinUrl + "dl%2Fahd.html",
			get("login.html?url=dl/ahd.html&" + token("12345678", "192.0.2.1", "PIN"), null).getHeaderField("Location"));
		Assert.assertEquals(pinUrl + "index.html", get("login.html", null).getHeaderField("Location"));

		// A correctly signed token for a uid without library access yields a 200 page naming
		// DL_ACCESS_DENIED instead of a redirect.
		HttpURLConnection denied = get("login.html?" + token("87654321", "127.0.0.1", "PIN"), null);
		Assert.assertEquals(200, denied.getResponseCode());
		Assert.assertTrue(body(denied).contains("DL_ACCESS_DENIED"));

		// An absolute target URL is not followed; the login falls back to index.html on this host.
		String absolute = URLEncoder.encode("http://elsewhere.example/", "UTF-8");
		Assert.assertEquals(base + "index.html",
			get("login.html?url=" + absolute + "&" + token("12345678", "127.0.0.1", "PIN"), null).getHeaderField("Location"));
	}

	@Test
	public void testEcommonsLoginAndHmsaccessCookie() throws Exception {
		HttpURLConnection login = get("login.html?" + token("jdoe1", "127.0.0.1", "HMS ECOMMONS"), null);
		Assert.assertEquals(base + "index.html", login.getHeaderField("Location"));
		String hmsaccess = cookie(login, "hmsaccess");
		Assert.assertNotNull(hmsaccess);

		// Only the hmsaccess cookie is sent, with no token, and it alone logs the user in,
		// redirects to the target and is set again.
		HttpURLConnection again = get("login.html?url=dl/ahd.html", "hmsaccess=" + hmsaccess);
		Assert.assertEquals(base + "dl/ahd.html", again.getHeaderField("Location"));
		Assert.assertNotNull(cookie(again, "hmsaccess"));
		Assert.assertTrue(body(get("dl/ahd.html", "JSESSIONID=" + cookie(again, "JSESSIONID"))).contains("Jane Doe"));
	}

	@Test
	public void testUserResource() throws Exception {
		// The XML lists carry a count attribute; a huid filter narrows the list to one user.
		Assert.assertTrue(body(get("api/user?huid=12345678", null)).contains("count=\"1\""));
		Assert.assertTrue(body(get("api/user?sort=first", null)).matches("(?s).*?<user id=\"3\">.*"));
		Assert.assertTrue(body(get("api/user/1", null)).contains("<lastName>Harvard</lastName>"));
		// count stays 4 with offset=1, so count reports the total matches rather than the number
		// of rows returned.
		String classes = body(get("api/user/1/class?offset=1", null));
		Assert.assertTrue(classes.contains("count=\"4\"") && classes.matches("(?s).*?<class id=\"2\">.*"));
		Assert.assertTrue(body(get("api/user/1/class?active=false", null)).contains("<class id=\"4\">"));
		Assert.assertTrue(body(get("api/user/1/class?future=false", null)).contains("count=\"1\""));
		Assert.assertTrue(body(get("api/user/1/resource?sort=author", null)).matches("(?s).*?<resource id=\"2\">.*"));
		Assert.assertTrue(body(get("api/user/1/toc_feed", null)).contains("limit=\"20\""));
		Assert.assertTrue(body(get("api/user/1/huldap", null)).contains("<value>john_harvard@mail.example</value>"));
		Assert.assertTrue(body(get("api/user/1/huldap/sn", null)).contains("<value>Harvard</value>"));

		Assert.assertEquals(404, get("api/user/9999", null).getResponseCode());
		// A user without a huid gets this plain-text body instead of directory values.
		Assert.assertEquals("huid for user 2 not found", body(get("api/user/2/huldap", null)));
		Assert.assertEquals(404, get("api/user/3/toc_feed", null).getResponseCode());
		// A negative offset reaches the database and comes back as a 500 whose body begins with
		// the SQL exception class name.
		HttpURLConnection broken = get("api/user?offset=-1", null);
		Assert.assertEquals(500, broken.getResponseCode());
		Assert.assertTrue(body(broken).startsWith("java.sql.SQL"));
	}

	@Test
	public void testErrorPageSendsNotice() throws Exception {
		// The application must be configured to send mail to this local SMTP server on port 2525
		// for the notice to arrive.
		GreenMail mail = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"));
		mail.start();
		try {
			// Only the signature value, up to the next ampersand, is replaced, so verification
			// fails while every other token parameter stays valid.
			String params = token("12345678", "127.0.0.1", "PIN").replaceAll("__authen_pgp_signature=[^&]*", "__authen_pgp_signature=garbage");
			HttpURLConnection error = get("login.html?" + params, null);
			Assert.assertEquals(200, error.getResponseCode());
			Assert.assertTrue(body(error).contains("something went wrong"));
			// Waits up to 10 seconds for exactly one message, since the notice may be sent after
			// the error page has returned.
			Assert.assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage notice = mail.getReceivedMessages()[0];
			Assert.assertEquals("jsp exception", notice.getSubject());
			Assert.assertEquals("webmaster@library.example", notice.getAllRecipients()[0].toString());
			Assert.assertTrue(((String) notice.getContent()).contains("url: " + base + "login.html"));
		} finally {
			// Stopping in finally frees port 2525 even when an assertion fails.
			mail.stop();
		}
	}

	/**
	 * Signs a token with the same helper the authenticator tests use and joins its parameters as
	 * an encoded query, with no leading ampersand.
	 */
	private static String token(String uid, String ip, String type) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : AuthenticatorTest.signToken(null, uid, ip, type).entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return query.toString();
	}

	private static HttpURLConnection get(String path, String cookies) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so each test can assert on the 302 and its Location header
		// itself.
		conn.setInstanceFollowRedirects(false);
		if (cookies != null) {
			conn.setRequestProperty("Cookie", cookies);
		}
		return conn;
	}

	private static String body(HttpURLConnection conn) throws IOException {
		// Status 400 and above have no input stream, so their body is read from the error stream.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toString("UTF-8");
	}

	/** the value of the named Set-Cookie header, or null */
	private static String cookie(HttpURLConnection conn, String name) {
		List<String> headers = conn.getHeaderFields().get("Set-Cookie");
		for (String header : headers == null ? java.util.Collections.<String>emptyList() : headers) {
			if (header.startsWith(name + "=")) {
				// Keeps only the value up to the first semicolon, dropping attributes such as
				// Path.
				return header.substring(name.length() + 1).split(";")[0];
			}
		}
		return null;
	}
}
