/*
 * Checks that AhdServlet fills a session with dummy login attributes when the shared deploy.tier
 * property is local, and adds no name once a uid is present. The request is a dynamic proxy whose
 * every call returns a session proxy backed by the attributes map, so the test reads what the
 * servlet stored straight from that map.
 */
package edu.harvard.med.countway.dl.servlet;

import edu.harvard.med.countway.config.CountwayConfig;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class AbstractServletTest {

	/**
	 * Holds every attribute the servlet sets; clearing or editing it changes what the next servlet
	 * call sees.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/** a request whose session keeps its attributes in the map above */
	private final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {HttpSession.class}, (session, call, params) -> {
				// getAttribute reads the map; every other session call is taken as
				// setAttribute(name, value) and stored.
				if (call.getName().equals("getAttribute")) {
					return attributes.get(params[0]);
				}
				attributes.put((String) params[0], params[1]);
				return null;
			}));

	@Test
	public void testDummySessionOnlyOnTheLocalTier() {
		new AhdServlet().setDummySessionAttributes(request);
		Assert.assertTrue(attributes.isEmpty());

		CountwayConfig.getProperties().setProperty("deploy.tier", "local");
		new AhdServlet().setDummySessionAttributes(request);
		Assert.assertEquals("Local User", attributes.get("name"));
		Assert.assertEquals("true", attributes.get("dlaccess"));

		// With a uid already in the session and name removed, the third call leaves name unset, so
		// a session that holds a uid gets no dummy name.
		attributes.put("uid", "12345678");
		attributes.remove("name");
		new AhdServlet().setDummySessionAttributes(request);
		Assert.assertNull(attributes.get("name"));
	}

	@After
	public void tearDown() {
		// The properties are shared static state, so the tier is set back to dev for the tests
		// that follow.
		CountwayConfig.getProperties().setProperty("deploy.tier", "dev");
	}
}
