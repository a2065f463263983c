/*
 * Signs a user in for the dl pages and then sends them to a return url. Each GET first settles the
 * return target, which is a non-blank relative url parameter or else index.html, and appends it to
 * the PIN service address. It then tries an existing session uid, then a complete PIN token pair
 * in the request parameters, then an hmsaccess cookie. With none of these it redirects to the PIN
 * service. The response code from either authenticator picks the outcome: retry at the PIN
 * service, store the user in the session and set cookies, or show login.jspx with the code.
 */
package edu.harvard.med.countway.dl.servlet;

import edu.harvard.med.countway.auth.AuthResponseCode;
import edu.harvard.med.countway.auth.ecommons.HmsaccessAuthenticator;
import edu.harvard.med.countway.auth.ecommons.HmsaccessCookie;
import edu.harvard.med.countway.auth.hul.HulaccessCookie;
import edu.harvard.med.countway.auth.pin.HarvardPinAuthenticator;
import edu.harvard.med.countway.config.CountwayConfig;
import edu.harvard.med.countway.config.LoginType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class LoginServlet extends AbstractServlet {

  private static final long serialVersionUID = 7379082040779683863L;

  private static final Logger log = Logger.getLogger(LoginServlet.class);

  /**
   * DEBUG is read once when the class loads, so a later change of log level does not switch the
   * debug message in getHmsaccessCookie on or off.
   */
  private static final boolean DEBUG = log.isDebugEnabled();

  private static final String jspUrl = "login.jspx";

  @Override
  public void doGet (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    setDummySessionAttributes(request);

    HttpSession session = request.getSession();
    
    String pinUrl = "https://login.campus.example/pin/authenticate?__authen_application=" +
      CountwayConfig.getProperty(CountwayConfig.PropertyKey.PIN_APP_NAME);
    String uid = (String) session.getAttribute("uid");
    String url = request.getParameter("url");
    String pinParams = request.getParameter("__authen_parameters");
    String pinPgpSig = request.getParameter("__authen_pgp_signature");
    Cookie hmsaccess = getHmsaccessCookie(request);

    try {
      if (url != null && !url.trim().equals("") && isRelativeUrl(url)) {
        pinUrl += "&url=" + URLEncoder.encode(url, "UTF-8");
      } else {
        pinUrl += "&url=" + URLEncoder.encode("index.html", "UTF-8");
        // url is reset as well, so the later redirects use the same fallback that the PIN service
        // was given.
        url = "index.html";
      }
    } catch (UnsupportedEncodingException e) {
      // Every Java runtime must support UTF-8, so this is not expected to happen.
      throw new RuntimeException(e);
    }

    // An already signed-in user skips authentication and goes straight to the return url.
    if (uid != null && !uid.trim().equals("")) {
      response.sendRedirect(url);

    } else if (pinParams != null && !pinParams.trim().equals("") &&
        pinPgpSig != null && !pinPgpSig.trim().equals("")) {
  
      // This branch is reached only when both the PIN parameters and the signature are non-blank.
      // With only one of them, the request falls through to the cookie check.
      HarvardPinAuthenticator authn =
        new HarvardPinAuthenticator(pinParams,pinPgpSig,request.getRemoteAddr());
      AuthResponseCode responseCode = authn.getResponseCode();
      Boolean dlaccess = authn.getDlaccess();
      LoginType loginType = authn.getLoginType();
  
      // A bad or expired token, or a wrong client address, sends the user back to the PIN service
      // for a fresh token.
      if (responseCode.equals(AuthResponseCode.INVALID_PIN_TOKEN) ||
          responseCode.equals(AuthResponseCode.EXPIRED_PIN_TOKEN) ||
          responseCode.equals(AuthResponseCode.INVALID_IP_ADDRESS)) {
  
        response.sendRedirect(pinUrl);
  
      } else if (responseCode.equals(AuthResponseCode.ECOMMONS_HUID_LOOKUP_FAILED) ||
          responseCode.equals(AuthResponseCode.ECOMMONS_HUID_NOT_AVAILABLE) ||
          responseCode.equals(AuthResponseCode.HUID_LDAP_AUTH_FAILED) ||
          responseCode.equals(AuthResponseCode.DL_ACCESS_DENIED) ||
          responseCode.equals(AuthResponseCode.SUCCESS)) {
  
        // a new session id at login, so an id known before it never becomes a signed-in one
        request.changeSessionId();
        // All five codes above store the user in the session, including the four failure codes.
        // The cookies are also set before choosing between the redirect and the login page.
        session.setAttribute("uid", authn.getUid());
        session.setAttribute("loginType", authn.getLoginType());
        session.setAttribute("firstName", authn.getFirstName());
        session.setAttribute("lastName", authn.getLastName());
        session.setAttribute("name", authn.getName());
        session.setAttribute("email", authn.getEmail());
        session.setAttribute("dluid", authn.getDluid());
        // dlaccess is stored as the string "true" or "false", not as a Boolean.
        session.setAttribute("dlaccess", dlaccess ? "true" : "false");
  
        response.addCookie(new Cookie("login", "login"));

        // The session id was already replaced by changeSessionId, so the hulaccess cookie carries
        // the new id. It is added only when dlaccess holds.
        if (dlaccess) {
          response.addCookie(new HulaccessCookie(request.getRemoteAddr(), 
              authn.getLoginType(), authn.getUid(), session.getId()));
        }

        // Here the hmsaccess cookie is set only for ecid logins, unlike the cookie branch below.
        if (loginType != null && loginType.equals(LoginType.ecid)) {
          response.addCookie(new HmsaccessCookie(authn.getUid(), request.getRemoteAddr()));
        }
  
        // The four non-success codes render login.jspx with the code as a request attribute.
        // SUCCESS alone redirects to the return url.
        if (responseCode.equals(AuthResponseCode.ECOMMONS_HUID_LOOKUP_FAILED) ||
            responseCode.equals(AuthResponseCode.ECOMMONS_HUID_NOT_AVAILABLE) ||
            responseCode.equals(AuthResponseCode.HUID_LDAP_AUTH_FAILED) ||
            responseCode.equals(AuthResponseCode.DL_ACCESS_DENIED)) {
  
          request.setAttribute("responseCode", responseCode);
  
          request.getRequestDispatcher(jspUrl).forward(request, response);
  
        } else if (responseCode.equals(AuthResponseCode.SUCCESS)) {
  
          response.sendRedirect(url);
  
        }
  
      } else {
  
        // Any code not listed above also shows the login page with that code.
        request.setAttribute("responseCode", responseCode);
  
        request.getRequestDispatcher(jspUrl).forward(request, response);
  
      }

    } else if (hmsaccess != null) {

      // The hmsaccess cookie is tried only when there is no session uid and no complete PIN token
      // pair.
      HmsaccessAuthenticator authn = new HmsaccessAuthenticator(hmsaccess,request.getRemoteAddr());
      AuthResponseCode responseCode = authn.getResponseCode();
      Boolean dlaccess = authn.getDlaccess();

      // This mirrors the PIN branch, except that a bad or expired cookie, rather than a bad token,
      // leads to the PIN service.
      if (responseCode.equals(AuthResponseCode.INVALID_HMSACCESS_COOKIE) ||
          responseCode.equals(AuthResponseCode.EXPIRED_HMSACCESS_COOKIE) ||
          responseCode.equals(AuthResponseCode.INVALID_IP_ADDRESS)) {
  
        response.sendRedirect(pinUrl);
  
      } else if (responseCode.equals(AuthResponseCode.ECOMMONS_HUID_LOOKUP_FAILED) ||
          responseCode.equals(AuthResponseCode.ECOMMONS_HUID_NOT_AVAILABLE) ||
          responseCode.equals(AuthResponseCode.HUID_LDAP_AUTH_FAILED) ||
          responseCode.equals(AuthResponseCode.DL_ACCESS_DENIED) ||
          responseCode.equals(AuthResponseCode.SUCCESS)) {
  
        // a new session id at login, so an id known before it never becomes a signed-in one
        request.changeSessionId();
        session.setAttribute("uid", authn.getUid());
        session.setAttribute("loginType", authn.getLoginType());
        session.setAttribute("firstName", authn.getFirstName());
        session.setAttribute("lastName", authn.getLastName());
        session.setAttribute("name", authn.getName());
        session.setAttribute("email", authn.getEmail());
        session.setAttribute("dluid", authn.getDluid());
        session.setAttribute("dlaccess", dlaccess ? "true" : "false");
  
        response.addCookie(new Cookie("login", "login"));

        if (dlaccess) {
          response.addCookie(new HulaccessCookie(request.getRemoteAddr(), 
              authn.getLoginType(), authn.getUid(), session.getId()));
        }

        // Unlike the PIN branch, a fresh hmsaccess cookie is set for every login type.
        response.addCookie(new HmsaccessCookie(authn.getUid(), request.getRemoteAddr()));
  
        if (responseCode.equals(AuthResponseCode.ECOMMONS_HUID_LOOKUP_FAILED) ||
            responseCode.equals(AuthResponseCode.ECOMMONS_HUID_NOT_AVAILABLE) ||
            responseCode.equals(AuthResponseCode.HUID_LDAP_AUTH_FAILED) ||
            responseCode.equals(AuthResponseCode.DL_ACCESS_DENIED)) {
  
          request.setAttribute("responseCode", responseCode);
  
          request.getRequestDispatcher(jspUrl).forward(request, response);
  
        } else if (responseCode.equals(AuthResponseCode.SUCCESS)) {
  
          response.sendRedirect(url);
  
        }
  
      } else {
  
        request.setAttribute("responseCode", responseCode);
  
        request.getRequestDispatcher(jspUrl).forward(request, response);
  
      }

    } else {

      // With no session uid, no token pair and no cookie, login starts at the PIN service.
      response.sendRedirect(pinUrl);

    }
  }

  private static boolean isRelativeUrl (String url) {
    String u = url.trim();
    if (u.startsWith("//") || u.startsWith("\\") || u.startsWith("/\\")) return false;
    try {
      URI uri = new URI(u);
      return uri.getScheme() == null && uri.getRawAuthority() == null;
    } catch (URISyntaxException e) {
      return false;
    }
  }

  /**
   * Returns the first cookie named hmsaccess with a non-null value, or null when none matches. Any
   * later duplicates are ignored.
   */
  private static Cookie getHmsaccessCookie (HttpServletRequest request) {

    Cookie hmsaccess = null;
    Cookie[] cookies = request.getCookies();

    // getCookies returns null rather than an empty array when the request carries no cookies.
    if (cookies == null) return null;

    for (Cookie c : cookies) {
      String name = c.getName();
      String value = c.getValue();
      if (name == null || !name.equals("hmsaccess") || value == null) continue;
      if (DEBUG) {
        log.debug("hmsaccess cookie found");
      }
      hmsaccess = c;
      break;
    }

    return hmsaccess;
  }

}
