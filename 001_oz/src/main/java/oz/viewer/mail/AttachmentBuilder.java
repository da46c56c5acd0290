/*
 * Wraps a file as an attachment part and adds it to the sender's part list. With no entrySet the
 * data streams from the file at path; otherwise the bytes stored under path are attached as
 * application/octet-stream. The file name is B-encoded as UTF-8 so that non-ASCII names survive in
 * the header.
 */
package oz.viewer.mail;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeUtility;

import common.io.vfs.VirtualFile;

public class AttachmentBuilder
{
	private MailSender sender;
	
	public AttachmentBuilder(MailSender sender) {
		this.sender = sender;
	}
	
	public void addAttachment(String path, String filename, Hashtable entrySet) throws MessagingException, UnsupportedEncodingException 
	{
		VirtualFile file = new VirtualFile(path);
		MimeBodyPart attachpart = new MimeBodyPart();
		attachpart.setDisposition("attachment");
		if (entrySet == null)
		{
			FileDataSource dsource1 = new FileDataSource(file);
			attachpart.setDataHandler(new DataHandler(dsource1));
		}
		else 
		{
			if (entrySet.containsKey(path)) {
			    byte[] buffer = (byte[])entrySet.get(path);
			    attachpart.setDataHandler(new DataHandler(buffer, "application/octet-stream"));
			}
		}
		attachpart.setFileName(MimeUtility.encodeText(filename,"utf-8", "B"));
		sender.addPart(attachpart);
	}
}
