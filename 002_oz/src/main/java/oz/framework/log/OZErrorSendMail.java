package oz.framework.log;

import java.io.ByteArrayInputStream;

import com.ralreto.log4oz.OZLog;

import oz.framework.mail.MailSender;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Sends one notice mail (server start/stop, monitor failure, web service error) through the mail
 * sender of log.properties (Mail.Active, Mail.alias), with the recent log lines: inline in the
 * text when <code>logInline</code> is set (the short start log), else as an attached file.
 * Nothing is sent while log mail is inactive.
 */
public class OZErrorSendMail implements Runnable {

	private static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".log.mail");

	private final byte[] logData;
	private final String subject;
	private final String message;
	private final boolean logInline;

	public OZErrorSendMail(byte[] logData, String subject, String message, boolean logInline) {
		this.logData = logData;
		this.subject = subject;
		this.message = message;
		this.logInline = logInline;
	}

	public void run() {
		MailSender mail = OZLogManager.getMailSender();
		if (mail == null || !mail.isActive()) return;
		try {
			mail.setSubject(subject == null ? "" : subject);
			String text = message == null ? "" : message;
			if (logData != null && logData.length > 0 && logInline) {
				text = text + (text.length() > 0 ? "\r\n\r\n" : "") + new String(logData, "UTF-8");
			}
			mail.addTextPart(text, false);
			if (logData != null && logData.length > 0 && !logInline) {
				mail.attachStream(new ByteArrayInputStream(logData), "ozserver_log.txt");
			}
			mail.send();
		} catch (Exception e) {
			cat.error("Failed to send log mail : " + subject, e);
		}
	}
}
