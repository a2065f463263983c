/*
 * Lists the possible outcomes of an hmsaccess authentication attempt and maps a constant's name
 * back to its constant.
 */
package edu.harvard.med.countway.auth;

import java.util.EnumSet;

public enum AuthResponseCode {
	SUCCESS,
	ECOMMONS_HUID_LOOKUP_FAILED,
	ECOMMONS_HUID_NOT_AVAILABLE,
	HUID_LDAP_AUTH_FAILED,
	DL_ACCESS_DENIED,
	USER_DB_UPDATE_ERROR,
	INVALID_PIN_TOKEN,
	EXPIRED_PIN_TOKEN,
	INVALID_HMSACCESS_COOKIE,
	EXPIRED_HMSACCESS_COOKIE,
	INVALID_IP_ADDRESS,
	UNKNOWN;

	public static AuthResponseCode fromString(String value) {
		return AuthResponseCode.getByValue(value);
	}

	/**
	 * Compares the text with each constant's name exactly, so case matters. It returns null, not
	 * UNKNOWN, when nothing matches, null input included.
	 */
	public static AuthResponseCode getByValue(String value) {
		AuthResponseCode rv = null;
		for (AuthResponseCode code : EnumSet.allOf(AuthResponseCode.class)) {
			if (code.toString().equals(value)) {
				rv = code;
			}
		}
		return rv;
	}
}
