/*
 * Tests HarvardLdapAuthorizer against a directory. One test prints every attribute of a fixed id,
 * sorted, and is skipped on the local tier. Another checks the user class chosen for a set of ids
 * and that three ids are refused with no class. It then writes a record whose termination date is
 * ten days back and checks that this record gets the grace-period class, including from several
 * threads at once. The authorizedClass helper asserts authorization before it reads the class.
 */
package edu.harvard.med.countway.auth.ldap;

import edu.harvard.med.countway.auth.AuthenticatorTest;
import edu.harvard.med.countway.tools.AbstractTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.naming.NamingException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * UnitTest(s) for {@link HarvardLdapAuthorizer}.
 * 
 */
public class HarvardLdapAuthorizerTest extends AbstractTest
{
    // -- Constant(s) --
    private static final String huid = "12345678"; // should be one that's really in ldap


    // -- Setup --
    /**
     * @throws NamingException
     */
    @Before
    public void setUp() throws NamingException
    {
    }


    // -- Test(s) --
    /**
     * Test method for {@link edu.harvard.med.countway.auth.ldap.HarvardLdapAuthorizer#HarvardLdapAuthorizer(java.lang.String)}.
     */
    @Test
    public void testHarvardLdapAuthorizer()
    {
        log.info("Not yet implemented");
        Assert.assertTrue(true);
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.ldap.HarvardLdapAuthorizer#isAuthorized(java.lang.String)}.
     */
    @Test
    public void testIsAuthorized()
    {
        log.info("Not yet implemented");
        Assert.assertTrue(true);
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.ldap.HarvardLdapAuthorizer#isProfessorEmeritus(java.lang.String)}.
     */
    @Test
    public void testIsProfessorEmeritus()
    {
        log.info("Not yet implemented");
        Assert.assertTrue(true);
    }


    /**
     * Test getting the attribute map.
     * 
     * @throws NamingException
     */
    @Test
    public void testGetAttributeMap() throws NamingException
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        HarvardLdapAuthorizer ldapauthz = new HarvardLdapAuthorizer(huid);
        HashMap<String, ArrayList<String>> attrs = ldapauthz.getAttributes();
        // A null map and an empty map both fail the test, and the message names the id that was
        // looked up.
        if (attrs == null || attrs.isEmpty())
            Assert.fail("attrs map is empty for huid: " + huid);
        else
        {
            // sort so we get deterministic behavior
            String[] attrsary = attrs.keySet().toArray(new String[]{});
            // HashMap iteration order is unspecified, so the keys are sorted to make the printed
            // output repeatable between runs.
            Arrays.sort(attrsary);
            for (String attr : attrsary)
            {
                System.out.println(attr + ":");

                // The key comes from keySet, so get returns that key's list, and its values are
                // sorted for the same reason as the keys.
                String[] valuesary = attrs.get(attr).toArray(new String[]{});
                Arrays.sort(valuesary);
                for (String value : valuesary)
                    System.out.println("  " + value);
            }
            // Reaching this point means the map had at least one attribute; the printout is for
            // inspection only.
            Assert.assertTrue(true);
        }
    }


    /**
     * The user classes of the people in stubs/ldap/people.ldif, and one terminated ten days ago,
     * added to the directory here since that date is relative to today.
     */
    @Test
    public void testUserClasses() throws Exception
    {
        // Each call both asserts that the id is authorized and compares the class that the
        // authorizer picked for it.
        Assert.assertEquals(HarvardLdapAuthorizer.UserClass.employee_faculty, authorizedClass("12345678"));
        Assert.assertEquals(HarvardLdapAuthorizer.UserClass.student, authorizedClass("23456789"));
        Assert.assertEquals(HarvardLdapAuthorizer.UserClass.countway_special_borrower, authorizedClass("34567890"));
        Assert.assertEquals(HarvardLdapAuthorizer.UserClass.professor_emeritus, authorizedClass("45678901"));
        Assert.assertEquals(HarvardLdapAuthorizer.UserClass.student_extension_school, authorizedClass("78901234"));
        Assert.assertEquals(HarvardLdapAuthorizer.UserClass.faculty_extension_school, authorizedClass("89012345"));
        Assert.assertEquals(HarvardLdapAuthorizer.UserClass.student_mit_hstmemp, authorizedClass("90123456"));
        Assert.assertEquals(HarvardLdapAuthorizer.UserClass.research_assistant_gsd, authorizedClass("13579246"));
        Assert.assertEquals(HarvardLdapAuthorizer.UserClass.faculty_summer_school, authorizedClass("24681357"));
        // These ids must be refused, and a refused authorizer must report no user class.
        for (String refused : new String[] {"87654321", "56789012", "11111111"})
        {
            HarvardLdapAuthorizer authz = new HarvardLdapAuthorizer(refused);
            Assert.assertFalse(refused, authz.isAuthorized());
            Assert.assertNull(authz.getUserClass());
        }
        // Beyond being refused, this id must have no attributes at all.
        Assert.assertFalse(new HarvardLdapAuthorizer("11111111").hasAttributes());

        java.util.Hashtable<String, String> env = new java.util.Hashtable<String, String>();
        // A plain JNDI LDAP context to the URL from HU_LDAP_URL, used to write one entry directly.
        env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(javax.naming.Context.PROVIDER_URL, edu.harvard.med.countway.config.CountwayConfig.getProperty(
            edu.harvard.med.countway.config.CountwayConfig.PropertyKey.HU_LDAP_URL));
        javax.naming.directory.DirContext ctx = new javax.naming.directory.InitialDirContext(env);
        // The true argument makes attribute ids case-insensitive.
        javax.naming.directory.Attributes attrs = new javax.naming.directory.BasicAttributes(true);
        attrs.put("objectClass", "person");
        attrs.put("harvardEduIDNumber", "67890123");
        // 10 * 86400000 ms is ten days, so the yyyyMMdd string names the day ten days before the
        // run; it is computed at run time so the entry stays inside the grace period whenever the
        // test runs.
        attrs.put("harvardEduLastJobTerminatedOn",
            new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() - 10 * 86400000L)));
        // rebind replaces any existing entry with this name, so a rerun overwrites the entry
        // written by the previous run instead of failing.
        ctx.rebind("harvardEduIDNumber=67890123,ou=people,dc=huid,dc=harvard,dc=edu", null, attrs);
        // The context is closed once the entry is written, before the authorizer looks the id up.
        ctx.close();
        Assert.assertEquals(HarvardLdapAuthorizer.UserClass.employee_terminated_within_grace_period, authorizedClass("67890123"));
        // several logins at once each read that date right
        AuthenticatorTest.inParallel(() -> new HarvardLdapAuthorizer("67890123").isAuthorized());
    }

    /**
     * Fails with the id as the message when the id is refused, so a caller only ever gets the
     * class of an authorized id.
     */
    private static HarvardLdapAuthorizer.UserClass authorizedClass(String huid) throws NamingException
    {
        HarvardLdapAuthorizer authz = new HarvardLdapAuthorizer(huid);
        Assert.assertTrue(huid, authz.isAuthorized());
        return authz.getUserClass();
    }


    // -- TearDown --
    @After
    public void tearDown()
    {
    }

}
