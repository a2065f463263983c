/*
 * Parses a pipe-delimited Harvard PIN token and checks it before exposing any field. The
 * constructor splits the string into seven fields, requires app, uid, ip and date, parses the date
 * and maps the login type. It then asks HarvardPinTokenVerifier to check the PGP signature over
 * the raw string, and stores fields only if every check passes. Callers then use isExpired and
 * isValidIp to judge the token's age and origin.
 */
package edu.harvard.med.countway.auth.pin;

import edu.harvard.med.countway.config.LoginType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Stores parameters included in a Harvard PIN authentication token.
 *
 */

public class HarvardPinParams {
  private static final Logger log = Logger.getLogger(HarvardPinParams.class);
  private static final boolean DEBUG = log.isDebugEnabled();

  private static final char separator = '|';
  /**
   * Parses with the JVM's default locale, so day and month names must match that locale. One
   * formatter per thread, since a SimpleDateFormat shared by request threads corrupts dates.
   */
  private static final ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy"));

  /* constructed from actual parsed pin params */
  private String pinParams;
  private String pinPgpSig;

  /* parsed individual params */
  private String app;
  private String uid;
  private String ip;
  private Date date;
  private LoginType loginType;

  public HarvardPinParams(String pinParams, String pinPgpSig) throws HarvardPinParamsException {
    // Missing or blank arguments raise the unchecked IllegalArgumentException, not
    // HarvardPinParamsException.
    if (pinParams == null || pinParams.trim().equals("") || pinPgpSig == null || pinPgpSig.trim().equals("")) {
      throw new IllegalArgumentException("pinParams and pinPgpSig are required arguments");
    }

    this.pinParams = pinParams;
    this.pinPgpSig = pinPgpSig;

    // String.split drops trailing empty strings, so a token ending in an empty login-type field
    // yields six fields and fails the count check.
    String[] attrs = pinParams.split("\\" + separator);
    if (attrs == null || attrs.length != 7) {
      throw new HarvardPinParamsException("incorrect number of fields");
    }

    String app = attrs[0];
    // Only the stored uid is lowercased; the signature is still checked against the original
    // pinParams string.
    String uid = attrs[1].toLowerCase();
    String unknownone = attrs[2];
    String ip = attrs[3];
    String datestr = attrs[4];
    String unknowntwo = attrs[5];
    String loginTypeStr = attrs[6];

    if (app.trim().equals("")) { throw new HarvardPinParamsException("app field is empty"); }
    if (uid.trim().equals("")) { throw new HarvardPinParamsException("uid field is empty"); }
    if (ip.trim().equals("")) { throw new HarvardPinParamsException("ip field is empty"); }
    if (datestr.trim().equals("")) { throw new HarvardPinParamsException("date field is empty"); }

    Date date;
    try {
      date = dateFormat.get().parse(datestr);
    } catch (ParseException e) {
      throw new HarvardPinParamsException("invalid date", e);
    }

    if (loginTypeStr.trim().equals("")) { throw new HarvardPinParamsException("loginType field is empty"); }
    // The match is exact and case-sensitive, with no trimming; any other value is rejected.
    if (!loginTypeStr.equals("PIN") && !loginTypeStr.equals("HMS ECOMMONS")) {
      throw new HarvardPinParamsException("invalid loginType");
    }

    /* verify pgp signature */
    if (!HarvardPinTokenVerifier.verifyHarvardPinToken(pinParams, pinPgpSig)) {
      throw new HarvardPinParamsException("pgp sig is invalid");
    }

    this.app = app;
    this.uid = uid;
    this.ip = ip;
    this.date = date;
    // The invalid-loginType check above leaves only these two values, so loginType is always set
    // after construction.
    if (loginTypeStr.equals("PIN")) { loginType = LoginType.huid; }
    else if (loginTypeStr.equals("HMS ECOMMONS")) { loginType = LoginType.ecid; }
  }

  public Boolean isExpired(long expiry) {
    Date now = new Date();
    if (DEBUG) log.debug(now.toString());
    // A date at or after the current time counts as expired. With expiry 1800000, a token 1799999
    // ms old is valid and one exactly 1800000 ms old is expired.
    return (date.after(now) || date.equals(now) || (now.getTime() - date.getTime()) >= expiry);
  }

  public Boolean isValidIp(String requestIp) {
    // Exact string comparison, with no address normalisation.
    return ip.equals(requestIp);
  }

  public String getPinParams() { return pinParams; }
  public String getPinPgpSig() { return pinPgpSig; }
  public String getApp() { return app; }
  public String getUid() { return uid; }
  public String getIp() { return ip; }
  public Date getDate() { return date; }
  public LoginType getLoginType() { return loginType; }

  public static class HarvardPinParamsException extends Exception {
    public HarvardPinParamsException(String msg) {
      super(msg);
    }

    public HarvardPinParamsException(Throwable thr) {
      super(thr);
    }

    public HarvardPinParamsException(String msg, Throwable thr) {
      super(msg, thr);
    }
  }
}
