package edu.harvard.med.countway.auth.tools;

import org.apache.log4j.Logger;

public class LogUtil {

	private static final Logger log = Logger.getLogger(LogUtil.class);

	/**
	 * Builds one pipe-delimited record in the fixed order uid, huid, ecid, isInLdap, isLdapAuthz,
	 * userClass, isInEcdb, isEcdbAuthz. Null string arguments appear as the text "null".
	 */
	static public String getAuthzResultLogMessage(String uid, String huid, String ecid, String userClass, boolean isInLdap, boolean isInEcdb, boolean isLdapAuthz, boolean isEcdbAuthz) {
		String message = null;

		// The nine branches together cover all sixteen flag combinations. When a user is not in a
		// source, that source's authz flag is logged as false whatever was passed. For example,
		// isInEcdb=false with isEcdbAuthz=true logs isEcdbAuthz:false.
		if (isInLdap && isLdapAuthz && isInEcdb && isEcdbAuthz) {
			// One of the backend db's Authz a user
			message = "uid:" + uid + "|huid:" + huid + "|ecid:" + ecid
					+ "|isInLdap:true|isLdapAuthz:true" + "|userClass:" + userClass + "|isInEcdb:true|isEcdbAuthz:true";
		} else if (isInLdap && isLdapAuthz && isInEcdb && !isEcdbAuthz) {
			// One of the backend db's Authz a user
			message = "uid:" + uid + "|huid:" + huid + "|ecid:" + ecid
					+ "|isInLdap:true|isLdapAuthz:true" + "|userClass:" + userClass + "|isInEcdb:true|isEcdbAuthz:false";
		} else if (isInLdap && isLdapAuthz && !isInEcdb) {
			// One of the backend db's Authz a user
			message = "uid:" + uid + "|huid:" + huid + "|ecid:" + ecid
					+ "|isInLdap:true|isLdapAuthz:true" + "|userClass:" + userClass + "|isInEcdb:false|isEcdbAuthz:false";
		} else if (isInLdap && !isLdapAuthz && isInEcdb && isEcdbAuthz) {
			// One of the backend db's Authz a user
			message = "uid:" + uid + "|huid:" + huid + "|ecid:" + ecid
					+ "|isInLdap:true|isLdapAuthz:false" + "|userClass:" + userClass + "|isInEcdb:true|isEcdbAuthz:true";
		} else if (!isInLdap  && isInEcdb && isEcdbAuthz) {
			// One of the backend db's Authz a user
			message = "uid:" + uid + "|huid:" + huid + "|ecid:" + ecid
					+ "|isInLdap:false|isLdapAuthz:false" + "|userClass:" + userClass + "|isInEcdb:true|isEcdbAuthz:true";
		} else if (isInLdap && !isLdapAuthz && isInEcdb && !isEcdbAuthz) {
			// Present in both sources but authorized by neither.
			message = "uid:" + uid + "|huid:" + huid + "|ecid:" + ecid
					+ "|isInLdap:true|isLdapAuthz:false" + "|userClass:" + userClass + "|isInEcdb:true|isEcdbAuthz:false";
		} else if (isInLdap && !isLdapAuthz && !isInEcdb) {
			// Neither Ecdb nor Ldap authz a user
			message = "uid:" + uid + "|huid:" + huid + "|ecid:" + ecid
					+ "|isInLdap:true|isLdapAuthz:false" + "|userClass:" + userClass + "|isInEcdb:false|isEcdbAuthz:false";
		} else if (!isInLdap && isInEcdb && !isEcdbAuthz) {
			// Neither Ecdb nor Ldap authz a user
			message = "uid:" + uid + "|huid:" + huid + "|ecid:" + ecid
					+ "|isInLdap:false|isLdapAuthz:false" + "|userClass:" + userClass + "|isInEcdb:true|isEcdbAuthz:false";
		} else if (!isInLdap && !isInEcdb) {
			// Neither Ecdb nor Ldap authz a user
			message = "uid:" + uid + "|huid:" + huid + "|ecid:" + ecid
					+ "|isInLdap:false|isLdapAuthz:false" + "|userClass:" + userClass + "|isInEcdb:false|isEcdbAuthz:false";
		}

		// Never null, since every flag combination matches a branch above.
		return message;
	}
}
