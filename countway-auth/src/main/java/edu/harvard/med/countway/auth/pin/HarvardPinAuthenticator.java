package edu.harvard.med.countway.auth.pin;

import edu.harvard.med.countway.auth.AuthResponseCode;
import edu.harvard.med.countway.auth.ldap.HarvardLdapAuthorizer;
import edu.harvard.med.countway.config.LoginType;
import edu.harvard.med.countway.dl.dao.EcommonsUserDAO;
import edu.harvard.med.countway.dl.dao.HarvardLdapAttributeDAO;
import edu.harvard.med.countway.dl.dao.UserDAO;
import edu.harvard.med.countway.dl.model.EcommonsUser;
import edu.harvard.med.countway.dl.model.HarvardLdapAttribute;
import edu.harvard.med.countway.dl.model.User;

import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Performs Harvard PIN-based authentication.
 *
 */

public class HarvardPinAuthenticator {
  private static final Logger log = Logger.getLogger(HarvardPinAuthenticator.class);
  /**
   * Read once when the class loads, so raising the log level later does not turn on the debug dump
   * at the end of authenticate().
   */
  private static final boolean DEBUG = log.isDebugEnabled();

  /**
   * Token lifetime in milliseconds: 1000 * 60 * 30 = 1,800,000, which is 30 minutes.
   */
  private final static long expiry = 1000*60*30;

  private final EcommonsUserDAO ecommonsUserDao = new EcommonsUserDAO();
  private final UserDAO userDao = new UserDAO();

  /* raw parameters, from the pin login */
  private String pinParams;
  private String pinPgpSig;
  private String ip;

  /* parsed parameters and result */
  /** authenticated user ID, from PIN, either HUID (LoginType=huid) or eCommons (LoginType=ecid) */
  private String uid;
  private LoginType loginType;

  /** user first name */
  private String firstName;
  /** user last name */
  private String lastName;
  /** user name */
  private String name;
  /** user email address */
  private String email;
  /** dl user id, null if the user database update failed */
  private Integer dluid;
  /** whether user has dl access */
  private Boolean dlaccess = false;
  /** depending on results of authentication, possible values are: UNKNOWN, SUCCESS,
   * EXPIRED_PIN_TOKEN, INVALID_PIN_TOKEN,
   * ECOMMONS_HUID_LOOKUP_FAILED, ECOMMONS_HUID_NOT_AVAILABLE,
   * USER_DB_UPDATE_ERROR, HUID_LDAP_AUTH_FAILED,
   * DL_ACCESS_DENIED
   */
  private AuthResponseCode responseCode = AuthResponseCode.UNKNOWN;

  /**
   * All work happens here, and callers read the outcome through the getters, chiefly
   * getResponseCode(). The IllegalArgumentException for blank arguments and the
   * PinTokenVerificationException from the verifier are unchecked and not caught, so they leave
   * this constructor instead of becoming a response code.
   */
  public HarvardPinAuthenticator(String pinParams, String pinPgpSig, String ip) {
    if (pinParams == null || pinPgpSig == null || ip == null) {
      throw new IllegalArgumentException("pinParams, pinPgpSig and ip arguments are required");
    }

    this.pinParams = pinParams;
    this.pinPgpSig = pinPgpSig;
    this.ip = ip;

    log.info("pin_params: " + pinParams);

    authenticate();
  }

  /**
   * Each failing step sets responseCode and returns, leaving later fields at their defaults (null,
   * or false for dlaccess). Only the name and email lookup may fail without stopping the flow.
   */
  private void authenticate() {
    /* parse and validate pin parameters and signature */
    HarvardPinParams params;
    // Expiry and address are checked after this step, so the token's date and ip are used only
    // once its format and signature have passed.
    try {
      params = new HarvardPinParams(pinParams, pinPgpSig);
    } catch (HarvardPinParams.HarvardPinParamsException e) {
      responseCode = AuthResponseCode.INVALID_PIN_TOKEN;
      log.info(responseCode, e);
      return;
    }

    /* make sure pin token validity is not expired */
    if (params.isExpired(expiry)) {
      responseCode = AuthResponseCode.EXPIRED_PIN_TOKEN;
      log.info(responseCode);
      return;
    }

    /* make sure the pin token was issued to the requesting address */
    if (!params.isValidIp(ip)) {
      responseCode = AuthResponseCode.INVALID_PIN_TOKEN;
      log.info(responseCode + ": ip mismatch: " + params.getIp() + " != " + ip);
      return;
    }

    uid = params.getUid();
    loginType = params.getLoginType();

    /* make sure the user is in the dl user database */
    try {
      User user = new User();
      // loginType is always huid or ecid here, because HarvardPinParams rejects any other login
      // type string.
      if (loginType.equals(LoginType.huid)) {
        user.setHuid(uid);
      } else if (loginType.equals(LoginType.ecid)) {
        user.setEcid(uid);
      }
      // The returned id becomes dluid. This runs before the HUID and access checks, so it happens
      // even when access is later denied.
      dluid = userDao.insertUser(user);
    } catch (SQLException e) {
      responseCode = AuthResponseCode.USER_DB_UPDATE_ERROR;
      log.info(responseCode + ": " + uid, e);
      return;
    }

    /* get first, last and email */
    try {
      if (loginType.equals(LoginType.huid)) {
        HarvardLdapAttributeDAO ldapDao = new HarvardLdapAttributeDAO();
        HarvardLdapAttribute fname = ldapDao.selectAttribute(uid, "givenName");
        HarvardLdapAttribute lname = ldapDao.selectAttribute(uid, "sn");
        HarvardLdapAttribute emailattr = ldapDao.selectAttribute(uid, "mail");
        // The three name fields are set only when both first and last name exist, and only the
        // first value of each attribute is used. Email is set on its own.
        if (fname != null && lname != null) {
          firstName = fname.getValueList().get(0);
          lastName = lname.getValueList().get(0);
          name = fname.getValueList().get(0) + " " + lname.getValueList().get(0);
        }
        if (emailattr != null) {
          email = emailattr.getValueList().get(0);
        }
      } else if (loginType.equals(LoginType.ecid)) {
        EcommonsUser ecommonsUser = ecommonsUserDao.selectEcommonsUserByEcid(uid);
        if (ecommonsUser != null) {
          String fname = ecommonsUser.getFirstName();
          String lname = ecommonsUser.getLastName();
          String emailstr = ecommonsUser.getEmail();
          if (fname != null && lname != null) {
            firstName = fname;
            lastName = lname;
            name = fname + " " + lname;
          }
          if (emailstr != null) {
            email = emailstr;
          }
        }
      }
    } catch (NamingException e) {
      // Name and email are optional: lookup errors are logged and authentication continues with
      // them left null.
      log.error("error looking up name/email", e);
    } catch (SQLException e) {
      log.error("error looking up name/email", e);
    }

    /* for eCommons logins, look up the HUID in the eCommons database */
    String huid = null;
    try {
      // For HUID logins the uid already is the HUID, so only eCommons ids need the database
      // lookup.
      huid = loginType.equals(LoginType.ecid) ? ecommonsUserDao.getHuidFromEcid(uid) : uid;
    } catch (SQLException e) {
      responseCode = AuthResponseCode.ECOMMONS_HUID_LOOKUP_FAILED;
      log.info(responseCode + ": " + uid, e);
      return;
    }
    // Access is decided by HUID in LDAP, so an eCommons user with no linked HUID cannot go
    // further.
    if (huid == null) {
      responseCode = AuthResponseCode.ECOMMONS_HUID_NOT_AVAILABLE;
      log.info(responseCode + ": " + uid);
      return;
    }

    /* check HUID's DL access; stop if the LDAP lookup fails */
    try {
      HarvardLdapAuthorizer authz = new HarvardLdapAuthorizer(huid);
      dlaccess = authz.isAuthorized();
      log.info("userClass: " + uid + ": " + authz.getUserClass());
    } catch (NamingException e) {
      responseCode = AuthResponseCode.HUID_LDAP_AUTH_FAILED;
      log.info(responseCode + ": " + uid, e);
      return;
    }

    // Reached only after every earlier check passed, so dlaccess alone decides between SUCCESS and
    // DL_ACCESS_DENIED.
    if (dlaccess) {
      responseCode = AuthResponseCode.SUCCESS;
      log.info(responseCode + ": " + uid);
    } else {
      responseCode = AuthResponseCode.DL_ACCESS_DENIED;
      log.info(responseCode + ": " + uid);
    }

    if (DEBUG) {
      log.debug("uid: " + uid);
      log.debug("loginType: " + loginType);
      log.debug("name: " + name);
      log.debug("email: " + email);
      log.debug("dluid: " + dluid);
      log.debug("dlaccess: " + dlaccess);
      log.debug("responseCode: " + responseCode);
    }
  }

  /** The authenticated user ID, either HUID or eCommons ID. */
  public String getUid() { return uid; }
  /** The <code>LoginType</code> of {@link #getUid()}. */
  public LoginType getLoginType() { return loginType; }

  public String getFirstName() { return firstName; }
  public String getLastName() { return lastName; }
  public String getName() { return name; }
  public String getEmail() { return email; }
  public Integer getDluid() { return dluid; }
  public Boolean getDlaccess() { return dlaccess; }
  public AuthResponseCode getResponseCode() { return responseCode; }

}
