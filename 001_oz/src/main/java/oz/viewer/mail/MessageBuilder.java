/*
 * Fills the sender's message with the sender, subject, reply-to and recipients, and adds text as
 * an inline body part. The MailSender must be configured first, because every setter writes into
 * its message and addBody into its part list. Call setFormat before addBody: "html" in any case
 * gives an HTML body, and anything else gives plain text. The body bytes are UTF-8 and match the
 * declared charset.
 */
package oz.viewer.mail;

import java.nio.charset.StandardCharsets;

import javax.activation.DataHandler;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

public class MessageBuilder
{
	private MailSender sender;
	private String format = "";
	
	public MessageBuilder(MailSender sender) {
		this.sender = sender;
	}
	
	public void setFrom(AddressList from) throws MessagingException {
		// Only the first parsed address becomes the sender.
		sender.getMessage().setFrom(from.getAddresses()[0]);
	}
	
	public void setSubject(String subject) throws MessagingException {
		sender.getMessage().setSubject(subject, "utf-8");
	}
	
	public void setReplyTo(AddressList replyto) throws MessagingException {
		sender.getMessage().setReplyTo(replyto.getAddresses());
	}
	
	/**
	 * Type 0 sets To, 2 sets Cc and 3 sets Bcc; any other value, 1 included, sets nothing.
	 */
	public void setRecipients(AddressList recipients, int type) throws MessagingException 
	{
		if (type == 0)
			sender.getMessage().setRecipients(RecipientType.TO, recipients.getAddresses());
		if (type == 2)
			sender.getMessage().setRecipients(RecipientType.CC, recipients.getAddresses());
		if (type == 3)
			sender.getMessage().setRecipients(RecipientType.BCC, recipients.getAddresses());
	}
	
	public void addBody(String mesg) throws MessagingException {
			
		MimeBodyPart body = new MimeBodyPart();
		body.setDisposition("inline");
		if ("html".equalsIgnoreCase(format))
		    body.setDataHandler(new DataHandler(new ByteDataSource(this, mesg.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8")));
		else body.setDataHandler(new DataHandler(new ByteDataSource(this, mesg.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8")));
		sender.addPart(body);
	} 

	public void setFormat(String format) {
		this.format = format;
	}
}
