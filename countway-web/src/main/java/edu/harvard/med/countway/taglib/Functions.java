/*
 * Static helpers for JSP pages. Each data helper builds a fresh DAO, makes one lookup and returns
 * the result, so no state is shared between calls and a SQLException reaches the page unchanged.
 * Other helpers round numbers, turn strings into enum constants, read configuration, send mail,
 * and look up a user class through LDAP. Two helpers take a PageContext: one turns the request's
 * servlet path into a document id, and one logs a page exception with its URL and parameters and
 * emails the same details.
 */
package edu.harvard.med.countway.taglib;

import edu.harvard.med.countway.auth.AuthResponseCode;
import edu.harvard.med.countway.auth.ldap.HarvardLdapAuthorizer;
import edu.harvard.med.countway.config.CountwayConfig;
import edu.harvard.med.countway.dl.dao.ClassDAO;
import edu.harvard.med.countway.dl.dao.ClassUserDAO;
import edu.harvard.med.countway.dl.dao.CourseBuildingDAO;
import edu.harvard.med.countway.dl.dao.CourseTypeDAO;
import edu.harvard.med.countway.dl.dao.ResourceTypeDAO;
import edu.harvard.med.countway.dl.dao.UserResourceDAO;
import edu.harvard.med.countway.dl.model.ClassList;
import edu.harvard.med.countway.dl.model.ClassUser;
import edu.harvard.med.countway.dl.model.ClassUserList;
import edu.harvard.med.countway.dl.model.CourseBuildingList;
import edu.harvard.med.countway.dl.model.CourseTypeList;
import edu.harvard.med.countway.dl.model.ResourceTypeList;
import edu.harvard.med.countway.dl.model.SelectResourceListParams;
import edu.harvard.med.countway.tools.ExceptionUtil;
import edu.harvard.med.countway.tools.MailUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;

public class Functions
{
	/**
	 * Shared by every static method; logJspException is the only method here that writes to it.
	 */
	private final static Logger log = Logger.getLogger(Functions.class);
	private final static boolean DEBUG = log.isDebugEnabled();

	public static SelectResourceListParams.Field getResourceSelectFieldByValue(String value)
	{
		return SelectResourceListParams.Field.getByValue(value);
	}

	public static SelectResourceListParams.Sort getResourceSelectSortByValue(String value)
	{
		return SelectResourceListParams.Sort.getByValue(value);
	}

	/**
	 * The fully qualified return type is needed because a bare Class would resolve to
	 * java.lang.Class.
	 */
	public static edu.harvard.med.countway.dl.model.Class selectClass(Integer classId) throws SQLException
	{
		ClassDAO dao = new ClassDAO();
		return dao.selectClass(classId);
	}

	public static Integer selectEnrolledCount(Integer classId) throws SQLException
	{
		ClassDAO dao = new ClassDAO();
		return dao.selectEnrolledCount(classId);
	}

	public static Integer selectWaitlistedCount(Integer classId) throws SQLException
	{
		ClassDAO dao = new ClassDAO();
		return dao.selectWaitlistedCount(classId);
	}

	public static Integer selectAvailableEnrolledCount(Integer classId) throws SQLException
	{
		ClassDAO dao = new ClassDAO();
		return dao.selectAvailableEnrolledCount(classId);
	}
	
	public static Integer selectAvailableWaitlistedCount(Integer classId) throws SQLException
	{
		ClassDAO dao = new ClassDAO();
		return dao.selectAvailableWaitlistedCount(classId);
	}
	
	public static boolean classIsOpen(Integer classId) throws SQLException
	{
		ClassDAO dao = new ClassDAO();
		return dao.classIsOpen(classId);
	}
	
	public static boolean classIsWaitlisted(Integer classId) throws SQLException
	{
		ClassDAO dao = new ClassDAO();
		return dao.classIsWaitlisted(classId);
	}
	
	public static boolean classIsClosed(Integer classId) throws SQLException
	{
		ClassDAO dao = new ClassDAO();
		return dao.classIsClosed(classId);		
	}
	
	public static ClassList selectClassListByUserId(Integer userId) throws SQLException
	{
		ClassDAO dao = new ClassDAO();
		return dao.selectClassListByUserId(userId);
	}

	public static ClassUserList selectClassUserListByUserId(Integer userId) throws SQLException
	{
		ClassUserDAO dao = new ClassUserDAO();
		return dao.selectClassUserListByUserId(userId);
	}

	public static ClassUser selectClassUser(Integer classId, Integer userId) throws SQLException
	{
		ClassUserDAO dao = new ClassUserDAO();
		return dao.selectClassUser(classId, userId);
	}

	public static boolean classUserExists(Integer classId, Integer userId) 
		throws SQLException
	{
		ClassUserDAO dao = new ClassUserDAO();
		
		return dao.classUserExists(classId, userId);
	}

	public static boolean classUserIsEnrolled(Integer classId, Integer userId) 
		throws SQLException
	{
		ClassUserDAO dao = new ClassUserDAO();
		
		return dao.classUserIsEnrolled(classId, userId);
	}

	public static boolean classUserIsWaitlisted(Integer classId, Integer userId) 
		throws SQLException
	{
		ClassUserDAO dao = new ClassUserDAO();
		
		return dao.classUserIsWaitlisted(classId, userId);
	}

	/**
	 * The position comes from the DAO as an Integer, so the caller receives whatever that DAO
	 * returns when the user has no waitlist row.
	 */
	public static Integer selectClassUserWaitlistPosition(Integer classId, Integer userId) 
		throws SQLException
	{
		ClassUserDAO dao = new ClassUserDAO();
		return dao.selectClassUserWaitlistPosition(classId, userId);
	}

	public static boolean classUserIsCancelled(Integer classId, Integer userId) 
		throws SQLException
	{
		ClassUserDAO dao = new ClassUserDAO();
		return dao.classUserIsCancelled(classId, userId);
	}
	
	public static boolean sendMail(String from, String to, String cc, String subj, String body, String bcc)
	{
		try
		{
			// Only an IOException becomes a false result; any unchecked exception from MailUtil
			// still reaches the caller.
			MailUtil.sendMail(from, to, cc, subj, body, bcc);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static int ru(double a)
	{
		// Rounds up, for example 2.1 gives 3 and -2.9 gives -2; a value outside the int range is
		// clamped to Integer.MAX_VALUE or MIN_VALUE by the cast.
		return (int)Math.ceil(a);
	}
	
	public static int rd(double a)
	{
		// Rounds down, for example 2.9 gives 2 and -2.1 gives -3, with the same clamping as ru.
		return (int)Math.floor(a);
	}
	
	public static String getStackTrace(Throwable thr)
	{
		return ExceptionUtil.getStackTrace(thr);
	}

	public static ResourceTypeList getResourceTypesByResourceId(Integer resourceId) throws SQLException
	{
		ResourceTypeDAO dao = new ResourceTypeDAO();
		return dao.selectResourceTypeListByResourceId(resourceId);
	}

	public static CourseTypeList selectCourseTypeList(boolean doit) throws SQLException
	{
		// the boolean parameter is unused
		CourseTypeDAO dao = new CourseTypeDAO();
		return dao.selectCourseTypeList();
	}
	
	public static CourseBuildingList selectCourseBuildingList(boolean doit) throws SQLException
	{
		// the boolean parameter is unused
		CourseBuildingDAO dao = new CourseBuildingDAO();
		return dao.selectCourseBuildingList();
	}

	
	public static boolean userResourceExists(Integer userId, Integer resourceId) throws SQLException
	{
		UserResourceDAO dao = new UserResourceDAO();
		return dao.userResourceExists(userId, resourceId);
	}
	
	public static String getConfigProperty(String key)
	{
		return CountwayConfig.getProperty(key);
	}
	
	public static AuthResponseCode getAuthResponseCode(String value)
	{
		return AuthResponseCode.getByValue(value);
	}

	public static HarvardLdapAuthorizer.UserClass getHarvardLdapAuthzUserClass(String huid) 
		throws NamingException
	{
		// A new authorizer is built for each call, so each lookup goes through the directory again
		// and a NamingException goes to the caller.
		HarvardLdapAuthorizer authz = new HarvardLdapAuthorizer(huid);
		return authz.getUserClass();
	}

	public static String getCountwayDocumentId(PageContext context)
	{
		HttpServletRequest request = (HttpServletRequest)context.getRequest();
		String path = request.getServletPath();
		// Each anchored pattern removes at most one prefix or suffix, so "/about/hours.html"
		// becomes "about/hours".
		path = path.replaceFirst("^/", "");
		// The .html check runs before the .jspx check, so "/x.html.jspx" keeps its inner suffix
		// and gives "x.html".
		path = path.replaceFirst("\\.html$", "");
		path = path.replaceFirst("\\.jspx$", "");
		return path;
	}
	
	public static void logJspException(PageContext context)
	{
		HttpServletRequest request = (HttpServletRequest)context.getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getResponse();

		// ErrorData holds the failing request's exception and URI; reading it on a page that is
		// not an error page is not handled here.
		Throwable throwable = context.getErrorData().getThrowable();

		String scheme = request.getScheme();
		String server = request.getServerName();
		int port = request.getServerPort();
		String uri = context.getErrorData().getRequestURI();

		Map<String, String[]> params = request.getParameterMap();

		// The error page's response is sent with status 200 in place of the error status the
		// container would otherwise report.
		response.setStatus(HttpServletResponse.SC_OK);

		String url = scheme+"://"+server;
		if ((scheme.equals("http") && port != 80) || (scheme.equals("https") && port != 443))
			url += ":"+port;
		url += uri;

		log.error("jsp exception url: "+url);
		log.error("jsp exception params:");
		// Each value of a multi-valued parameter gets its own line, with the key repeated.
		for (String key : params.keySet())
		{
			String[] values = params.get(key);
			for (String value : values)
			{
				log.error("  <"+key+"> = <"+value+">");
			}
		}
		log.error("jsp exception throwable: ", throwable);
		StringBuffer body = new StringBuffer();
		body.append("url: "+url+"\n");
		body.append("params:\n");
		// The same parameter walk is repeated to build the mail body, so the mail and the log show
		// the same lines.
		for (String key : params.keySet())
		{
			String[] values = params.get(key);
			for (String value : values)
			{
				body.append("  <"+key+"> = <"+value+">\n");
			}
		}
		body.append("throwable: "+ExceptionUtil.getStackTrace(throwable));
		try
		{
			// The recipient comes from configuration on every call, so changing that property
			// redirects the notices without changing code.
			MailUtil.sendMail("noreply@library.example", 
					CountwayConfig.getProperty(CountwayConfig.PropertyKey.ERROR_NOTIFICATION_TO_EMAIL), 
					null, "jsp exception", body.toString(), null);
		}
		catch (IOException e)
		{
			// A failed send is only logged and is not rethrown, so the error page still renders.
			log.error("error sending jsp exception notification", e);
		}
	}
}
