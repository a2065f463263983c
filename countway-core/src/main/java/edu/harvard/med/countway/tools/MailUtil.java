package edu.harvard.med.countway.tools;

import edu.harvard.med.countway.config.CountwayConfig;

import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailUtil {

	private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(MailUtil.class);

	/**
	 * Sends a plain text mail through mail.smtp.host and mail.smtp.port. cc and bcc may be null;
	 * each address field may hold several comma-separated addresses.
	 * @throws IOException when the mail cannot be sent
	 */
	public static void sendMail(String from, String to, String cc, String subj, String body, String bcc) throws IOException {
		Properties props = new Properties();
		props.put("mail.smtp.host", CountwayConfig.getProperty(CountwayConfig.PropertyKey.MAIL_SMTP_HOST));
		props.put("mail.smtp.port", CountwayConfig.getProperty(CountwayConfig.PropertyKey.MAIL_SMTP_PORT));
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			if (cc != null) {
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
			}
			if (bcc != null) {
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
			}
			message.setSubject(subj);
			message.setText(body);
			Transport.send(message);
		} catch (MessagingException e) {
			log.error("unable to send mail to " + to, e);
			throw new IOException(e);
		}
	}
}
