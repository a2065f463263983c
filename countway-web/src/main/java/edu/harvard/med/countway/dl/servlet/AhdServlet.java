/*
 * Gates the ahd page on sign-in. A GET whose session holds a non-blank uid is forwarded to the
 * ahd.jspx view with a display flag of true. Any other request gets the flag false and a redirect
 * to the login page, whose url parameter names dl/ahd.html as the return target.
 */
package edu.harvard.med.countway.dl.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class AhdServlet extends AbstractServlet {

  private static final long serialVersionUID = -8450900014996732525L;

  private static final Logger log = Logger.getLogger(AhdServlet.class);

  private static final String loginUrl = "../login.html?url=dl/ahd.html";

  private static final String jspUrl = "ahd.jspx";

  @Override
  public void doGet (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    setDummySessionAttributes(request);

    HttpSession session = request.getSession();
    String uid = (String) session.getAttribute("uid");

    // A uid of only spaces counts as signed out, the same as no uid.
    if (uid == null || uid.trim().equals("")) {
      request.setAttribute("display", false);
      response.sendRedirect(loginUrl);
    } else {
      request.setAttribute("display", true);
      request.getRequestDispatcher(jspUrl).forward(request, response);
    }
  }

}
