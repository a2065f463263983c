/*
 * Round-trips a User through Utils.marshal and Utils.unmarshal with one JAXBContext. It then
 * checks that an unknown element makes unmarshal fail with an UnmarshalException whose message
 * gives the row and column.
 */
package edu.harvard.med.countway.dl.rest;

import edu.harvard.med.countway.dl.model.User;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.UnmarshalException;

import org.junit.Assert;
import org.junit.Test;

public class UtilsTest {

	@Test
	public void testMarshalAndUnmarshal() throws Exception {
		JAXBContext jaxbc = JAXBContext.newInstance(User.class);
		User user = new User();
		user.setId(7);
		user.setHuid("12345678");
		String xml = Utils.marshal(jaxbc, user);
		// The result is assigned to User without a cast, so unmarshal returns the type that the
		// call site expects.
		User back = Utils.unmarshal(jaxbc, xml);
		Assert.assertEquals(Integer.valueOf(7), back.getId());
		Assert.assertEquals("12345678", back.getHuid());

		// an unexpected element is collected and reported with its place
		try {
			// An empty bogus element is inserted before huid. User has no such property, so this
			// is the error the test expects to be reported.
			Utils.unmarshal(jaxbc, xml.replace("<huid>", "<bogus/><huid>"));
			Assert.fail();
		} catch (UnmarshalException e) {
			// The message is passed as the assertion text, so a failure shows the actual error
			// message.
			Assert.assertTrue(e.getMessage(), e.getMessage().startsWith("XML validation error at row 1 column"));
		}
	}
}
