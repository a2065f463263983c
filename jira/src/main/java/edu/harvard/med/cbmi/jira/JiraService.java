package edu.harvard.med.cbmi.jira;

import com.dolby.jira.net.soap.jira.JiraSoapService;
import com.dolby.jira.net.soap.jira.JiraSoapServiceServiceLocator;
import com.dolby.jira.net.soap.jira.RemoteAuthenticationException;
import com.dolby.jira.net.soap.jira.RemoteComment;
import com.dolby.jira.net.soap.jira.RemoteCustomFieldValue;
import com.dolby.jira.net.soap.jira.RemoteException;
import com.dolby.jira.net.soap.jira.RemoteField;
import com.dolby.jira.net.soap.jira.RemoteFieldValue;
import com.dolby.jira.net.soap.jira.RemoteIssue;
import com.dolby.jira.net.soap.jira.RemotePermissionException;
import com.dolby.jira.net.soap.jira.RemoteValidationException;
import com.dolby.jira.net.soap.jira.RemoteWorklog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.mail.internet.MimeMessage;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * Wraps the JIRA SOAP service with two credential pairs. The admin pair is used only to read
 * custom field definitions in getCustomFields. The general pair is used for all issue, comment,
 * worklog and attachment calls.
 */
public class JiraService {
	protected final Logger logUtil = Logger.getLogger(JiraService.class.getName());

	private JiraSoapServiceServiceLocator fJiraSoapServiceGetter = new JiraSoapServiceServiceLocator();
	private JiraSoapService fJiraSoapService = null;
	private final String adminUsername;
	private final String adminPw;
	private final String generalUsername;
	private final String generalPw;

	/**
	 * JiraService constructor
	 * 
	 * @param uri
	 * @param adminUsername
	 * @param adminPw
	 * @throws Exception
	 */
	public JiraService(String uri, String adminUsername, String adminPw, String generalUsername, String generalPw) throws Exception {
		try {
			this.fJiraSoapServiceGetter.setJirasoapserviceV2EndpointAddress(uri);
			// Keeps the HTTP session across calls made through this one binding.
			this.fJiraSoapServiceGetter.setMaintainSession(true);
			// The binding is built once here and shared by every method. Each public call opens
			// its own login token and passes it to logout.
			this.fJiraSoapService = this.fJiraSoapServiceGetter.getJirasoapserviceV2();
			this.adminUsername = adminUsername;
			this.adminPw = adminPw;
			this.generalUsername = generalUsername;
			this.generalPw = generalPw;
		} catch (Exception e) {
			logUtil.info("ERROR: instantiating JiraService: " + e.getMessage());
			e.printStackTrace();
			// Logged, then rethrown, so a failed construction never yields an instance.
			throw e;
		}
	}

	/**
	 * Get the custom fields
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteField[] getCustomFields() throws Exception {
		// log in as admin
		String token = loginAdmin();

		// get the custom fields
		RemoteField[] customFields;
		try {
			customFields = this.getFJiraSoapService().getCustomFields(token);
		} finally {
			// logout admin, also when the call fails
			logout(token);
		}

		return customFields;
	}

	/**
	 * Convert a map of custom field name and value pairs to an array of
	 * RemoteCustomFieldValue objects
	 * 
	 * @param customFieldMap
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private RemoteCustomFieldValue[] generateRemoteCustomFields(Map<String, Object> customFieldMap) throws Exception {
		// getCustomFields logs in and out as admin on its own, so every conversion costs a
		// separate admin session, even when the map is empty.
		RemoteField[] customFields = this.getCustomFields();
		String[] val;

		List<RemoteCustomFieldValue> list = new ArrayList<RemoteCustomFieldValue>();

		for (Iterator<String> it = customFieldMap.keySet().iterator(); it.hasNext();) {
			String key = it.next();

			Object obj = customFieldMap.get(key);
			// Lookup is case-insensitive and the first match wins. getCustomFieldId throws on an
			// unknown name, so one bad key stops the whole conversion and nothing is returned.
			String customFieldId = getCustomFieldId(customFields, key);

			// val is reset on each pass. If the value is not a String, List or String[] (null
			// included), an entry is still added with a null values array.
			val = null;
			try {
				if (obj instanceof String) {
					val = new String[1];
					val[0] = (String) obj;
				} else if (obj instanceof List) {
					// A non-String element fails at the element cast below and ends up in the
					// catch, which wraps and rethrows.
					List<String> tmpList = (List<String>) obj;
					val = new String[tmpList.size()];
					for (int i = 0; i < tmpList.size(); i++) {
						val[i] = (String) tmpList.get(i);
					}
				} else if (obj instanceof String[]) {
					// The caller's array is passed on as is.
					val = (String[]) obj;
				}

				list.add(new RemoteCustomFieldValue(customFieldId, null, val));
			} catch (ClassCastException e) {
				// obj is never null here, since only the List branch can throw ClassCastException.
				logUtil.info("ERROR: casting object: key=" + key + " , customFieldId=" + customFieldId + ", object=" + obj.toString());
				logUtil.info("ERROR: casting object: " + e.getMessage());
				e.printStackTrace();
				throw new Exception(e);
			}
		}

		// The order of values follows the key order of the given map.
		RemoteCustomFieldValue[] customFieldValues = new RemoteCustomFieldValue[list.size()];

		for (int i = 0; i < list.size(); i++) {
			customFieldValues[i] = list.get(i);
		}

		return customFieldValues;
	}

	/**
	 * Get the ID for an issue field by providing its name
	 * 
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	public String getFieldId(String fieldName) throws Exception {
		// Searches custom fields only. Unlike getCustomFieldId, this returns null when no name
		// matches instead of throwing.
		String fieldId = null;

		RemoteField[] customFields = getCustomFields();

		for (RemoteField field : customFields) {
			if (field.getName().equalsIgnoreCase(fieldName)) {
				fieldId = field.getId();
				break;
			}
		}

		return fieldId;
	}

	/**
	 * Add an attachment to an existing JIRA issue
	 * 
	 * @param issueKey
	 * @param filename
	 * @param contents
	 * @throws Exception
	 */
	public void addAttachment(String issueKey, String filename, byte[] contents) throws Exception {
		String token = null;

		try {
			token = loginUser();

			// Sends one file per call; the name and content arrays are paired by index.
			this.getFJiraSoapService().addAttachmentsToIssue(token, issueKey, new String[] { filename }, new byte[][] { contents });
		} catch (RemoteAuthenticationException e) {
			logUtil.info("ERROR: remote authentication exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemotePermissionException e) {
			logUtil.info("ERROR: remote permission exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteValidationException e) {
			logUtil.info("ERROR: remote validation exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			logUtil.info("ERROR: createIssue: " + e.getMessage().toString());
			e.printStackTrace();
			throw e;
		} finally {
			if (token != null) {
				logout(token);
			}
		}
	}

	/**
	 * Add an attachment via email to an existing issue
	 * 
	 * @param issueKey
	 * @param filename
	 * @param contents
	 * @param to
	 * @param from
	 * @throws Exception
	 */
	public void addAttachmentViaEmail(String issueKey, String filename, byte[] contents, String to, String from) throws Exception {
		// Falls back to an SMTP host of "localhost".
		addAttachmentViaEmail(issueKey, filename, contents, to, from, "localhost");
	}

	/**
	 * Add an attachment via email to an existing issue
	 * 
	 * @param issueKey
	 * @param filename
	 * @param contents
	 * @param to
	 * @param from
	 * @param host
	 * @throws Exception
	 */
	public void addAttachmentViaEmail(String issueKey, String filename, byte[] contents, String to, String from, String host) throws Exception {
		try {
			// Argument order matters: sendMimeMessage takes text before subject, so the issue key
			// becomes the subject and the body names the file. For issueKey "ABC-1" and filename
			// "a.pdf", the subject is "ABC-1" and the body is "file upload: a.pdf".
			sendMimeMessage(to, from, "file upload: " + filename, issueKey, filename, contents, host);
		} catch (Exception e) {
			logUtil.info("ERROR: sending attachment via email: " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Prepare an email message to send via SMTP mail client from Spring
	 * framework
	 * 
	 * @param to
	 * @param from
	 * @param text
	 * @param subject
	 * @param attachmentName
	 * @param attachmentContents
	 * @param host
	 * @throws Exception
	 */
	private void sendMimeMessage(String to, String from, String text, String subject, String attachmentName, byte[] attachmentContents, String host) throws Exception {
		// use JavaMailSenderImpl to send JavaMail MIME messages
		JavaMailSenderImpl sender = new JavaMailSenderImpl();
		sender.setHost(host);
		// JavaMail debug output is switched on for every message sent.
		sender.getSession().setDebug(true);

		// create the message
		MimeMessage message = sender.createMimeMessage();

		// use MimeMessageHelper to help construct MimeMessages
		MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(message, MimeMessageHelper.MULTIPART_MODE_RELATED);

		// setup email recipients and properties
		mimeMessageHelper.setFrom(from);
		// Several recipients may be given separated by ";", so "a;b" yields two recipients.
		mimeMessageHelper.setTo(to.split(";"));
		mimeMessageHelper.setSubject(subject);

		// setup the message text
		mimeMessageHelper.setText(text);

		// setup the attachments
		if (attachmentName != null && !attachmentName.equals("undefined") && attachmentContents != null && attachmentContents.length > 0) {
			// get the attachment
			ByteArrayResource attachment = new ByteArrayResource(attachmentContents);
			// An attachment is added only when the name is non-null and not the literal
			// "undefined" and the content is non-empty. Otherwise the mail carries the text alone.
			mimeMessageHelper.addAttachment(attachmentName, attachment);
		}

		// attempt to send the email
		try {
			// A send failure is logged here with the addresses and subject, then rethrown, so
			// addAttachmentViaEmail logs it a second time.
			sender.send(message);
		} catch (Exception e) {
			logUtil.info("ERROR: sending mail to: " + to + ", from: " + from + ", with subject: " + subject);
			throw e;
		}
	}

	/**
	 * Add a comment to an existing JIRA issue
	 * 
	 * @param issueKey
	 * @param comment
	 * @throws Exception
	 */
	public void addComment(String issueKey, String comment) throws Exception {
		String token = null;

		try {
			RemoteComment remoteComment = new RemoteComment();

			// Author and update author are set to the same general account that logs in below.
			remoteComment.setAuthor(this.getGeneralUsername());
			remoteComment.setBody(comment);
			remoteComment.setUpdateAuthor(this.getGeneralUsername());

			token = loginUser();

			this.getFJiraSoapService().addComment(token, issueKey, remoteComment);
		} catch (RemoteAuthenticationException e) {
			logUtil.info("ERROR: remote authentication exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemotePermissionException e) {
			logUtil.info("ERROR: remote permission exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteValidationException e) {
			logUtil.info("ERROR: remote validation exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			logUtil.info("ERROR: addComment: " + e.getMessage().toString());
			e.printStackTrace();
			throw e;
		} finally {
			if (token != null) {
				logout(token);
			}
		}
	}

	/**
	 * Add a worklog to an existing issue
	 * 
	 * @param issueKey
	 * @param time
	 * @param username
	 * @param startDate
	 * @param comment
	 * @throws Exception
	 */
	public void addWorklog(String issueKey, String time, String username, Calendar startDate, String comment) throws Exception {
		String token = null;

		try {
			RemoteWorklog remoteWorklog = new RemoteWorklog();

			// The worklog author comes from the username argument, while the session still belongs
			// to the general user.
			remoteWorklog.setAuthor(username);
			remoteWorklog.setTimeSpent(time);
			remoteWorklog.setStartDate(startDate);
			remoteWorklog.setUpdateAuthor(username);
			remoteWorklog.setComment(comment);

			token = loginUser();

			// The server adjusts the issue's remaining estimate when the worklog is added.
			this.getFJiraSoapService().addWorklogAndAutoAdjustRemainingEstimate(token, issueKey, remoteWorklog);
		} catch (RemoteAuthenticationException e) {
			logUtil.info("ERROR: remote authentication exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemotePermissionException e) {
			logUtil.info("ERROR: remote permission exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteValidationException e) {
			logUtil.info("ERROR: remote validation exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			logUtil.info("ERROR: addWorklog: " + e.getMessage().toString());
			e.printStackTrace();
			throw e;
		} finally {
			if (token != null) {
				logout(token);
			}
		}
	}

	/**
	 * Create a JIRA issue with the following fields:
	 * 
	 * @param assignee
	 * @param summary
	 * @param description
	 * @param project
	 * @param customFieldMap
	 * @return
	 * @throws Exception
	 */
	public String createIssue(String assignee, String summary, String description, String project, Map<String, Object> customFieldMap) throws Exception {
		// Type and priority default to "3" and are sent unchanged as the issue's type and priority
		// values. The Calendar overload below uses the same pair.
		return createIssue(assignee, summary, description, project, customFieldMap, "3", "3");
	}

	/**
	 * Create a JIRA issue with the following fields:
	 * 
	 * @param assignee
	 * @param summary
	 * @param description
	 * @param project
	 * @param customFieldMap
	 * @param type
	 * @param priority
	 * @return
	 * @throws Exception
	 */
	public String createIssue(String assignee, String summary, String description, String project, Map<String, Object> customFieldMap, String type, String priority) throws Exception {
		String token = null;

		RemoteIssue newIssue = null;

		try {
			RemoteIssue remoteIssue = new RemoteIssue();

			remoteIssue.setProject(project);
			remoteIssue.setAssignee(assignee);
			remoteIssue.setSummary(summary);
			remoteIssue.setDescription(description);
			remoteIssue.setType(type);
			remoteIssue.setPriority(priority);

			// Custom fields are resolved before the user login, so an unknown field name throws
			// before any user session is opened.
			remoteIssue.setCustomFieldValues(generateRemoteCustomFields(customFieldMap));

			token = loginUser();

			newIssue = getFJiraSoapService().createIssue(token, remoteIssue);
		} catch (RemoteAuthenticationException e) {
			logUtil.info("ERROR: remote authentication exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemotePermissionException e) {
			logUtil.info("ERROR: remote permission exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteValidationException e) {
			logUtil.info("ERROR: remote validation exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteException e) {
			logUtil.info("ERROR: remote exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			logUtil.info("ERROR: createIssue: " + e.getMessage().toString());
			e.printStackTrace();
			throw e;
		} finally {
			if (token != null) {
				logout(token);
			}
		}

		return newIssue.getKey();
	}

	/**
	 * Perform an issue update on an existing JIRA issue
	 * 
	 * @param issueKey
	 * @param fieldValueList
	 * @throws Exception
	 */
	public void updateIssue(String issueKey, RemoteFieldValue[] fieldValueList) throws Exception {
		String token = null;

		try {
			token = loginUser();

			this.getFJiraSoapService().updateIssue(token, issueKey, fieldValueList);
		} catch (RemoteAuthenticationException e) {
			logUtil.info("ERROR: remote authentication exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemotePermissionException e) {
			logUtil.info("ERROR: remote permission exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteValidationException e) {
			logUtil.info("ERROR: remote validation exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteException e) {
			logUtil.info("ERROR: remote exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			logUtil.info("ERROR: updateIssue: " + e.getMessage().toString());
			e.printStackTrace();
			throw e;
		} finally {
			if (token != null) {
				logout(token);
			}
		}
	}

	/**
	 * Retrieve a JIRA issue on its unique key
	 * 
	 * @param issueKey
	 * @return
	 * @throws Exception
	 */
	public RemoteIssue getIssue(String issueKey) throws Exception {
		String token = null;

		RemoteIssue issue = null;

		try {
			token = loginUser();

			issue = getFJiraSoapService().getIssue(token, issueKey);
		} catch (RemoteAuthenticationException e) {
			logUtil.info("ERROR: remote authentication exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemotePermissionException e) {
			logUtil.info("ERROR: remote permission exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteValidationException e) {
			logUtil.info("ERROR: remote validation exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteException e) {
			logUtil.info("ERROR: remote exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			logUtil.info("ERROR: createIssue: " + e.getMessage().toString());
			e.printStackTrace();
			throw e;
		} finally {
			if (token != null) {
				logout(token);
			}
		}

		return issue;
	}

	/**
	 * Create a JIRA issue with the following fields:
	 * 
	 * @param createDate
	 * @param assignee
	 * @param summary
	 * @param description
	 * @param project
	 * @param customFieldMap
	 * @return
	 * @throws Exception
	 */
	public String createIssue(Calendar createDate, String assignee, String summary, String description, String project, Map<String, Object> customFieldMap) throws Exception {
		// Same as the seven-argument createIssue, except that it also sets the creation date and
		// fixes type and priority at "3".
		String token = null;

		RemoteIssue newIssue = null;

		try {
			RemoteIssue remoteIssue = new RemoteIssue();

			remoteIssue.setProject(project);
			remoteIssue.setAssignee(assignee);
			remoteIssue.setSummary(summary);
			remoteIssue.setDescription(description);
			remoteIssue.setType("3");
			remoteIssue.setPriority("3");
			remoteIssue.setCreated(createDate);

			remoteIssue.setCustomFieldValues(generateRemoteCustomFields(customFieldMap));

			token = loginUser();

			newIssue = getFJiraSoapService().createIssue(token, remoteIssue);
		} catch (RemoteAuthenticationException e) {
			logUtil.info("ERROR: remote authentication exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemotePermissionException e) {
			logUtil.info("ERROR: remote permission exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteValidationException e) {
			logUtil.info("ERROR: remote validation exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (RemoteException e) {
			logUtil.info("ERROR: remote exception: " + e.getFaultString());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			logUtil.info("ERROR: createIssue: " + e.getMessage().toString());
			e.printStackTrace();
			throw e;
		} finally {
			if (token != null) {
				logout(token);
			}
		}

		return newIssue.getKey();
	}
	
	/**
	 * Get the ID for a custom field by providing its name
	 * 
	 * @param customFields
	 * @param customFieldName
	 * @return
	 * @throws Exception
	 */
	public String getCustomFieldId(RemoteField[] customFields, String customFieldName) throws Exception {
		String customFieldId = null;

		for (RemoteField item : customFields) {
			if (item.getName().equalsIgnoreCase(customFieldName)) {
				customFieldId = item.getId();
				break;
			}
		}

		// Throws instead of returning null, so callers such as generateRemoteCustomFields never
		// see a null ID.
		if (customFieldId == null) {
			throw new Exception("ERROR: could not find custom field ID for field name " + customFieldName);
		}

		return customFieldId;
	}

	/*
	 * Start JIRA service support methods ------------------
	 */

	/**
	 * Login as administrator
	 * 
	 * @return
	 * @throws Exception
	 */
	private String loginAdmin() throws Exception {
		String token = null;

		try {
			// Each call opens a new session token; callers pass it to logout when done.
			token = getFJiraSoapService().login(this.getAdminUsername(), this.getAdminPw());
			logUtil.info("INFO: login admin successful");
		} catch (Exception e) {
			logUtil.info("ERROR: loginAdmin: " + e.getMessage().toString());
			e.printStackTrace();
			throw e;
		}

		return token;
	}

	/**
	 * Login a general user
	 * 
	 * @return
	 * @throws Exception
	 */
	private String loginUser() throws Exception {
		String token = null;

		try {
			// A new token per call; the general credentials cover every operation except reading
			// custom field definitions.
			token = getFJiraSoapService().login(this.getGeneralUsername(), this.getGeneralPw());
			logUtil.info("INFO: login user successful");
		} catch (Exception e) {
			logUtil.info("ERROR: loginUser: " + e.getMessage());
			e.printStackTrace();
			throw e;
		}

		return token;
	}

	/**
	 * Perform a logout for a unique user token (to always be called after a
	 * login)
	 * 
	 * @param token
	 * @throws Exception
	 */
	public void logout(String token) throws Exception {
		boolean logoutSuccessful = false;

		try {
			// A false result from the server is only logged, not thrown.
			logoutSuccessful = getFJiraSoapService().logout(token);
			logUtil.info("INFO: logout successful = " + logoutSuccessful);
		} catch (Exception e) {
			logUtil.info("ERROR: logout: " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/*
	 * Start JIRA service getters and setters ---------------------
	 */
	public JiraSoapServiceServiceLocator getFJiraSoapServiceGetter() {
		return fJiraSoapServiceGetter;
	}

	/**
	 * Stores the locator only. The service already obtained in the constructor stays in use until
	 * setFJiraSoapService replaces it.
	 */
	public void setFJiraSoapServiceGetter(JiraSoapServiceServiceLocator jiraSoapServiceGetter) {
		fJiraSoapServiceGetter = jiraSoapServiceGetter;
	}

	public JiraSoapService getFJiraSoapService() {
		return fJiraSoapService;
	}

	/**
	 * Replaces the binding used by every later call, including login and logout.
	 */
	public void setFJiraSoapService(JiraSoapService jiraSoapService) {
		fJiraSoapService = jiraSoapService;
	}

	public String getAdminUsername() {
		return adminUsername;
	}

	public String getAdminPw() {
		return adminPw;
	}

	public String getGeneralUsername() {
		return generalUsername;
	}

	public String getGeneralPw() {
		return generalPw;
	}
}
