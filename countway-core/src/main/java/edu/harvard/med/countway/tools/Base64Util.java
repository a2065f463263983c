package edu.harvard.med.countway.tools;

import org.apache.commons.codec.binary.Base64;

public class Base64Util {

	private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(Base64Util.class);

	/**
	 * {@link Base64#encodeBase64(byte[])}
	 * @param data
	 * @return Base64-encoded bytes
	 */
	public static byte[] encodeBase64(byte[] data) {
		return Base64.encodeBase64(data);
	}

	/**
	 * {@link Base64#encodeBase64(byte[])}
	 * {@link String#String(byte[])} 
	 * @param data
	 * @return Base64-encoded String 
	 */
	public static String encodeBase64(String data) {
		// getBytes and new String use the platform default charset, so non-ASCII text round-trips
		// only between JVMs with the same default.
		return new String( Base64.encodeBase64(data.getBytes()) );
	}

	/**
	 * {@link Base64#decodeBase64(byte[])}
	 * @param data
	 * @return decoded bytes
	 */
	public static byte[] decodeBase64(byte[] data) {
		return Base64.decodeBase64(data);
	}

	/**
	 * {@link Base64#decodeBase64(byte[])}
	 * {@link String#String(byte[])}
	 * @param data
	 * @return decoded String
	 */
	public static String decodeBase64(String data) {
		// The same default-charset rule applies as for encodeBase64(String).
		return new String( Base64.decodeBase64(data.getBytes()) );
	}
}
