/*
 * Signs the user out by removing the eight user attributes that login stores in the session,
 * expiring the login cookies, and redirecting to index.html. Each cookie is re-sent with a max age
 * of zero, which tells the browser to delete it. A browser deletes only a cookie whose name,
 * domain and path match, so the shared cookies repeat their domain and path "/".
 */
package edu.harvard.med.countway.dl.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class LogoutServlet extends AbstractServlet {

  private static final long serialVersionUID = 8229599618675958270L;

  private static final Logger log = Logger.getLogger(LogoutServlet.class);

  @Override
  public void doGet (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    // getSession creates a session if none exists, so logout also works without one.
    HttpSession session = request.getSession();
    session.removeAttribute("uid");
    session.removeAttribute("loginType");
    session.removeAttribute("firstName");
    session.removeAttribute("lastName");
    session.removeAttribute("name");
    session.removeAttribute("email");
    session.removeAttribute("dluid");
    session.removeAttribute("dlaccess");

    Cookie hulaccessHmsCookie = new Cookie("hulaccess-hms", "seeya");
    hulaccessHmsCookie.setDomain(".campus.example");
    hulaccessHmsCookie.setPath("/");
    hulaccessHmsCookie.setMaxAge(0);
    response.addCookie(hulaccessHmsCookie);

    Cookie hulaccessCookie = new Cookie("hulaccess", "seeya");
    hulaccessCookie.setDomain(".campus.example");
    hulaccessCookie.setPath("/");
    hulaccessCookie.setMaxAge(0);
    response.addCookie(hulaccessCookie);

    // No domain or path is set here, matching the plain login cookie that login adds.
    Cookie loginCookie = new Cookie("login", "seeya");
    loginCookie.setMaxAge(0);
    response.addCookie(loginCookie);

    Cookie hmsaccessCookie = new Cookie("hmsaccess", "seeya");
    hmsaccessCookie.setDomain(".campus.example");
    hmsaccessCookie.setPath("/");
    hmsaccessCookie.setMaxAge(0);
    response.addCookie(hmsaccessCookie);

    response.sendRedirect("index.html");
  }

}
