/*
 * Checks that HarvardPinTokenVerifier accepts a stored parameter string and its signature. Both
 * are kept URL-encoded and are decoded as UTF-8 before they are passed to verifyHarvardPinToken.
 */
package edu.harvard.med.countway.auth.pin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * UnitTest(s) for {@link HarvardPinTokenVerifier}.
 * 
 */
public class HarvardPinTokenVerifierTest
{
    private static final Logger log = Logger.getLogger(HarvardPinTokenVerifierTest.class);

    // url-encoded test data
    private static final String rawparams = "EXAMPLE_APP_ID%7C12345678%7C%7C203.0.113.59%7CSun+Feb+28+11%3A42%3A11+EST+2010%7C%7CPIN";
    /**
     * The signature's line breaks stay percent-encoded here and come back only when the string is
     * decoded.
     */
    private static final String rawpgpsig = "iF0EABECAB0WIQRSWZUTo8frpAntzrpwuZng8VDsIAUCayQmDAAKCRBwuZng8VDs%0D%0AIMjVAJ9cjhyiBcjl8ODPT9Qfr6yBkFshmACbBqGOZPYBP7Bb1FN7aclsMW6pZGM%3D%0D%0A%3D8BZQ%0D%0A";


    // -- Setup --
    @Before
    public void setUp()
    {
    }

    
    // -- Test(s) -- 
    /**
     * Test method for {@link edu.harvard.med.countway.auth.pin.HarvardPinTokenVerifier#verifyHarvardPinToken(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testVerifyHarvardPinToken() throws UnsupportedEncodingException
    {
        // Decoding turns each %7C into the | field separator and each + into a space, so the date
        // field reads Sun Feb 28 11:42:11 EST 2010.
        String params = URLDecoder.decode(rawparams, "UTF-8");
        String pgpsig = URLDecoder.decode(rawpgpsig, "UTF-8");

        // The decoded strings must match exactly what was signed, or verification returns false.
        Assert.assertTrue(HarvardPinTokenVerifier.verifyHarvardPinToken(params, pgpsig));
    }


    // -- TearDown --
    @After
    public void tearDown()
    {
    }

}
