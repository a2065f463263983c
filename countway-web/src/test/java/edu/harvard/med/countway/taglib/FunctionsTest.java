/*
 * Calls the JSP functions directly against the sample rows of stubs/services, so every expected
 * value depends on those rows.
 */
package edu.harvard.med.countway.taglib;

import edu.harvard.med.countway.auth.ldap.HarvardLdapAuthorizer;

import org.junit.Assert;
import org.junit.Test;

/**
 * The JSP functions that read the database and the directory, on the sample rows of stubs/services.
 */
public class FunctionsTest {

	@Test
	public void testDataFunctions() throws Exception {
		Assert.assertEquals("Searching PubMed", Functions.selectClass(1).getCourse().getName());
		Assert.assertTrue(Functions.classIsOpen(1));
		Assert.assertTrue(Functions.classIsWaitlisted(2));
		Assert.assertTrue(Functions.classIsClosed(3));
		// Class 2 is the waitlisted one, and user 3 holds position 2 on its waitlist.
		Assert.assertEquals(Integer.valueOf(2), Functions.selectClassUserWaitlistPosition(2, 3));
		// The four classes of user 1 match the count the api/user/1/class resource reports.
		Assert.assertEquals(4, Functions.selectClassListByUserId(1).getClassList().size());
		Assert.assertTrue(Functions.classUserIsCancelled(4, 1));
		Assert.assertEquals(2, Functions.getResourceTypesByResourceId(3).getResourceTypeList().size());
		Assert.assertEquals(Integer.valueOf(2), Functions.selectCourseBuildingList(true).getCount());
		Assert.assertFalse(Functions.userResourceExists(2, 3));
		// The user class comes from the directory lookup of this huid, not from the database.
		Assert.assertEquals(HarvardLdapAuthorizer.UserClass.student, Functions.getHarvardLdapAuthzUserClass("23456789"));
	}
}
