/*
 * Holds the SMTP session, the message and the ordered list of body parts for one mail. configure
 * must run first because it builds the session, the message and the empty part list. The builders
 * then fill the message and call addPart, and send joins the parts into a mixed multipart and
 * transmits it. Failures are not thrown: configure and send return false and keep the exception
 * message for getError.
 */
package oz.viewer.mail;

import java.util.Properties;
import java.util.Vector;

import javax.mail.BodyPart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender 
{	
	private Properties properties;
	private MimeMessage message;
	private Vector parts;
	private boolean secure = false;
	private int mode;
	private String error;
	
	public MailSender(int mode) {
		this.mode = mode;
	}
	
	public MimeMessage getMessage() {
		return message;
	}
	
	public String getError() {
		return error;
	}
	
	public boolean configure(String host, int port, boolean authenticate, String csv, String pswd) 
	{
		try
		{
			// Modes 2 and 3 request an SSL socket, and those settings are applied only in the
			// authenticated branch below.
			if (mode == 3 || mode == 2)
				secure = true;
			
			final String portValue = String.valueOf(port);
			Session session = null;
			properties = new Properties();
			
			properties.put("mail.transport.protocol", "smtp");
			properties.put("mail.smtp.sendpartial", "true");
			properties.put("mail.smtp.starttls.enable", "true");
			if (csv != null)
				properties.put("mail.smtp.user",csv);
			properties.put("mail.smtp.host",host);
			properties.put("mail.smtp.port", portValue);
			
			// The connection and read timeouts are 60000 milliseconds each.
			properties.put("mail.smtp.connectiontimeout", "60000"); 
			properties.put("mail.smtp.timeout", "60000"); 
			
			// Authentication is used only when it is requested and a non-empty user is given;
			// otherwise the session gets no authenticator.
			if (authenticate == true && csv != null && !"".equals(csv))
			{
				properties.put("mail.smtp.auth", "true");
				final SmtpAuthenticator authenticator  = new SmtpAuthenticator(this, csv, pswd);
				if (secure)
				{
					properties.put("mail.smtp.socketFactory.port", portValue);
					properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					properties.put("mail.smtp.socketFactory.fallback", "false");
					properties.put("mail.smtp.quitwait", "false");
				}	
				session = Session.getInstance(properties, authenticator);
			}
			else {
				session = Session.getInstance(properties, null);
			}
			message = new MimeMessage(session);
			parts = new Vector();
			return true;
		}
		catch(Throwable t) 
		{
			error = t.getMessage();
			return false;
		}
	}
	
	public boolean send(MessageBuilder builder) {
		try
		{
			MimeMultipart multipart = new MimeMultipart("mixed");
	        // Parts go into the multipart in the order addPart received them.
	        for (int i = 0; i < parts.size() ; i++)
	        	multipart.addBodyPart((BodyPart)parts.elementAt(i));
	        message.setContent(multipart);
	        Transport.send(message);
	        return true;
		}
		catch(Exception e) {
			error = e.getMessage();
			return false;
		}
	}
	
	public void addPart(MimeBodyPart part) {
		parts.addElement(part);
	}
}
