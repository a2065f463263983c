package edu.harvard.med.countway.auth.pin;

import edu.harvard.med.countway.auth.AuthenticatorTest;
import edu.harvard.med.countway.tools.AbstractTest;

import java.util.Date;

import org.junit.After;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * UnitTest(s) for {@link HarvardPinParams}.
 * 
 */
public class HarvardPinParamsTest extends AbstractTest
{
    // -- Constant(s) --
    private static final String ip = "203.0.113.42";
    /**
     * Seven '|'-separated fields: app id, uid, an empty field, client IP, timestamp, an empty
     * field, login type. Each invalid constant below changes one part of this line, so each test
     * targets a single field check.
     */
    private static final String validPinParams = "EXAMPLE_APP_ID|jdoe1||203.0.113.42|Tue May 11 14:35:36 EDT 2010||HMS ECOMMONS";
    /**
     * Signature over validPinParams with CRLF line endings. validPinParams must stay byte-for-byte
     * as it is or this signature stops verifying.
     */
    private static final String validPinPgpSig = 
            "iF0EABECAB0WIQRSWZUTo8frpAntzrpwuZng8VDsIAUCayQmDAAKCRBwuZng8VDs\r\n" +
            "IPDSAKCcdZr8BTZxEL82gIb6A3DZhPjR0ACfQTSVjKQCyKRthcPKrdufrG8yMS8=\r\n" +
            "=JCzp\r\n";
    /**
     * A well-formed signature that does not match validPinParams. It is used only to check that a
     * signature mismatch is rejected.
     */
    private static final String invalidPinPgpSig = 
            "iF0EABECAB0WIQRSWZUTo8frpAntzrpwuZng8VDsIAUCayQmDAAKCRBwuZng8VDs\r\n" +
            "IOLfAJ9UdC9dnhAlWyBBKuQQEqSN4dy01ACeIlcCr/QLYH1ZaJk4VZ1AWBKc5A4=\r\n" +
            "=FlF5\r\n";
    /**
     * Only five fields remain because both empty fields were dropped, so the field count check
     * should reject it.
     */
    private static final String wrongNumberOfFieldsPinParams = "EXAMPLE_APP_ID|jdoe1|203.0.113.42|Tue May 11 14:35:36 EDT 2010|HMS ECOMMONS"; // forgot ||
                                                                                                                                          // and third
                                                                                                                                          // c-t field is
                                                                                                                                          // supposed to be
                                                                                                                                          // empty
    private static final String missingAppPinParams = "|jdoe1||203.0.113.42|Tue May 11 14:35:36 EDT 2010||HMS ECOMMONS"; // missing app field
    private static final String missingUidPinParams = "EXAMPLE_APP_ID|||203.0.113.42|Tue May 11 14:35:36 EDT 2010||HMS ECOMMONS"; // missing uid field
    private static final String missingIpPinParams = "EXAMPLE_APP_ID|jdoe1|||Tue May 11 14:35:36 EDT 2010||HMS ECOMMONS"; // missing ip field
    private static final String missingDatePinParams = "EXAMPLE_APP_ID|jdoe1||203.0.113.42|||HMS ECOMMONS"; // missing date field
    /**
     * Only the zone token is altered, so the date field is present but cannot be parsed.
     */
    private static final String invalidDatePinParams = "EXAMPLE_APP_ID|jdoe1||203.0.113.42|Tue May 11 14:35:36 OOPS 2010||HMS ECOMMONS"; // invalid date field
    private static final String missingLoginTypePinParams = "EXAMPLE_APP_ID|jdoe1||203.0.113.42|Tue May 11 14:35:36 EDT 2010||"; // missing type field
    /**
     * The same position in validPinParams holds HMS ECOMMONS, which the constructor accepts.
     */
    private static final String invalidLoginTypePinParams = "EXAMPLE_APP_ID|jdoe1||203.0.113.42|Tue May 11 14:35:36 EDT 2010||OOPS"; // invalid type field


    // -- Setup --
    /**
     * @throws java.lang.Exception
     */
    @Before
    public void setUp() throws Exception
    {
    }


    // -- Test(s) --
    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#HarvardPinParams(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testValidPinParams() throws HarvardPinParams.HarvardPinParamsException
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        // Construction itself is the check, since the constructor throws HarvardPinParamsException
        // when the params or the signature are rejected.
        new HarvardPinParams(validPinParams, validPinPgpSig);
        Assert.assertTrue(true);
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#isExpired(long)}.
     */
    @Test
    public void testExpiration() throws HarvardPinParams.HarvardPinParamsException
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        HarvardPinParams params = new HarvardPinParams(validPinParams, validPinPgpSig);
        Assert.assertTrue(params.isExpired(60000L)); // validPinParams date is long past, so a one minute max age has expired
    }


    /**
     * Tokens parsed by several request threads at once keep their dates.
     */
    @Test
    public void testParseInParallel() throws Exception
    {
        final Date expected = new HarvardPinParams(validPinParams, validPinPgpSig).getDate();
        AuthenticatorTest.inParallel(() -> new HarvardPinParams(validPinParams, validPinPgpSig).getDate().equals(expected));
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#isValidIp(java.lang.String)}.
     */
    @Test
    public void testValidIp() throws HarvardPinParams.HarvardPinParamsException
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        HarvardPinParams params = new HarvardPinParams(validPinParams, validPinPgpSig);
        // ip is the same address as the fourth field of validPinParams, so it must match, and any
        // other address must not.
        Assert.assertTrue(params.isValidIp(ip));
        Assert.assertFalse(params.isValidIp("1.2.3.4"));
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#HarvardPinParams(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testWrongNumberOfFieldsValue()
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        try
        {
            new HarvardPinParams(wrongNumberOfFieldsPinParams, validPinPgpSig);
            Assert.fail();
        }
        catch (HarvardPinParams.HarvardPinParamsException e)
        {
            Assert.assertTrue(true);
        }
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#HarvardPinParams(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testMissingAppPinParams()
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        try
        {
            new HarvardPinParams(missingAppPinParams, validPinPgpSig);
            Assert.fail();
        }
        catch (HarvardPinParams.HarvardPinParamsException e)
        {
            Assert.assertTrue(true);
        }
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#HarvardPinParams(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testMissingUidPinParams()
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        try
        {
            new HarvardPinParams(missingUidPinParams, validPinPgpSig);
            Assert.fail();
        }
        catch (HarvardPinParams.HarvardPinParamsException e)
        {
            Assert.assertTrue(true);
        }
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#HarvardPinParams(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testMissingIpPinParams()
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        try
        {
            new HarvardPinParams(missingIpPinParams, validPinPgpSig);
            Assert.fail();
        }
        catch (HarvardPinParams.HarvardPinParamsException e)
        {
            Assert.assertTrue(true);
        }
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#HarvardPinParams(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testMissingDatePinParams()
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        try
        {
            new HarvardPinParams(missingDatePinParams, validPinPgpSig);
            Assert.fail();
        }
        catch (HarvardPinParams.HarvardPinParamsException e)
        {
            Assert.assertTrue(true);
        }
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#HarvardPinParams(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testInvalidDatePinParams()
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        try
        {
            new HarvardPinParams(invalidDatePinParams, validPinPgpSig);
            Assert.fail();
        }
        catch (HarvardPinParams.HarvardPinParamsException e)
        {
            Assert.assertTrue(true);
        }
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#HarvardPinParams(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testMissingLoginTypePinParams()
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        try
        {
            new HarvardPinParams(missingLoginTypePinParams, validPinPgpSig);
            Assert.fail();
        }
        catch (HarvardPinParams.HarvardPinParamsException e)
        {
            Assert.assertTrue(true);
        }
    }


    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#HarvardPinParams(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testInvalidLoginTypePinParams()
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        try
        {
            new HarvardPinParams(invalidLoginTypePinParams, validPinPgpSig);
            Assert.fail();
        }
        catch (HarvardPinParams.HarvardPinParamsException e)
        {
            Assert.assertTrue(true);
        }
    }


    /**
     * test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinParams#HarvardPinParams(java.lang.String, java.lang.String)}.
     * <p>
     * this test should produce an exception - the signature passed in does not validate with this set of params!
     */
    @Test
    public void testInvalidPinParams()
    {
        // will fail if run in some non-remote env, so just check and return if local
        Assume.assumeTrue(isNotLocalTier());

        try
        {
            // These params are accepted with the matching signature in testValidPinParams, so any
            // rejection here comes from the signature check alone.
            new HarvardPinParams(validPinParams, invalidPinPgpSig);
            Assert.fail();
        }
        catch (HarvardPinParams.HarvardPinParamsException e)
        {
            Assert.assertTrue(true);
        }
    }


    // -- TearDown --
    /**
     * @throws java.lang.Exception
     */
    @After
    public void tearDown() throws Exception
    {
    }

}
