package edu.harvard.med.countway.tools;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class HmacUtil {

	private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(HmacUtil.class);

	/**
	 * @param key the secret
	 * @param data the text to sign
	 * @return the HmacMD5 of data as lower-case hex, or null on failure
	 */
	public static String getHmacMd5Hex(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
			return Hex.encodeHexString(mac.doFinal(data.getBytes("UTF-8")));
		} catch (GeneralSecurityException e) {
			log.error("unable to compute hmac", e);
		} catch (java.io.UnsupportedEncodingException e) {
			log.error("unable to compute hmac", e);
		}
		return null;
	}
}
