package edu.harvard.med.countway.dl.servlet;

import edu.harvard.med.countway.config.CountwayConfig;
import edu.harvard.med.countway.config.DeployTier;
import edu.harvard.med.countway.config.LoginType;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class AbstractServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  /**
   * On the local tier only, where the session has no uid, sets the attributes that LoginServlet
   * sets, with dummy values, so that pages behind the login can be tried without the PIN server.
   */
  protected void setDummySessionAttributes(HttpServletRequest request) {
    DeployTier tier = DeployTier.fromString(CountwayConfig.getProperty(CountwayConfig.PropertyKey.DEPLOY_TIER));
    HttpSession session = request.getSession();
    if (!tier.equals(DeployTier.local) || session.getAttribute("uid") != null) {
      return;
    }
    session.setAttribute("uid", "00000000");
    session.setAttribute("loginType", LoginType.huid);
    session.setAttribute("firstName", "Local");
    session.setAttribute("lastName", "User");
    session.setAttribute("name", "Local User");
    session.setAttribute("email", "local.user@library.example");
    session.setAttribute("dluid", 0);
    session.setAttribute("dlaccess", "true");
  }
}
