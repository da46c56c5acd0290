/*
 * Sends the exported files by SMTP in a background task and reports the outcome to the
 * ExportController. construct() connects with the MailSettings, fills in the addresses, subject
 * and body, attaches every file and then sends, advancing the ProgressDialog between stages. A
 * stage that fails removes the dialog, reports error text with status "0", calls
 * sendPlainMail(false) and stops. Success reports status "1" and hands the settings and files to
 * sendMail. In every case the finally block ends the export on both the controller and the viewer.
 */
package oz.viewer.export;

import app.core.OZ;
import app.core.ObjectList;
import oz.viewer.mail.AddressList;
import oz.viewer.mail.AttachmentBuilder;
import oz.viewer.mail.MailSender;
import oz.viewer.mail.MessageBuilder;
import oz.viewer.settings2.MailSettings;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.ui.task.BackgroundTask;

class MailSendTask extends BackgroundTask {
  /**
   * Receives the error and result reports, and supplies the fileTable that attachments are read
   * through when it is set.
   */
  final ExportController owner;
  private MailSettings settings;
  private ProgressDialog progressDialog = null;
  /**
   * File paths to attach; the first one also yields the title used when renaming attachments.
   */
  private ObjectList attachments;
  
  public MailSendTask(ExportController owner_, MailSettings settings_, ProgressDialog progressDialog_, ObjectList files_) {
    owner = owner_;
    settings = settings_;
    progressDialog = progressDialog_;
    attachments = files_;
  }
  
  @Override
  public Object construct() {
    try {
      // Advance progress indicator (if activated)
      if (progressDialog != null)
        progressDialog.advance();
      
      // Now sending...
      MailSender sendFile = new MailSender(settings.getSecurityMode());
      
      // First connect to the SMTP server
      if (sendFile.configure(settings.getServer(), settings.getPort(), settings.isAuthEnabled(), String.format("%s", settings.getCc()), String.format("%s", settings.getBcc())) == false) {
        // Remove the progress dialog
        if (progressDialog != null) {
         // The dialog is hidden, detached from its parent and disposed before the error is
         // reported. The field is then cleared so that no later check finds a dialog.
         progressDialog.setVisible(false);
         if (progressDialog.getParent() != null)
           progressDialog.getParent().remove(progressDialog);
         progressDialog.dispose();
         progressDialog = null;
        }
       
        String baseErrorText = sendFile.getError();
        // An empty MailSender error falls back to a fixed message, so the report never carries
        // empty text.
        if (baseErrorText.length() == 0)
          baseErrorText = "Failed to connect to SMTP server"; 
        
        // Status "0" marks failure; the success path at the end passes "1" with an error code of 0
        // and empty text.
        owner.reportError("0", 1020280000, 1020280001, baseErrorText);
        owner.sendPlainMail(false);
        return null;
      }
      
      MessageBuilder mail = new MessageBuilder(sendFile);
      
      // Add the mail addresses
      try {
        // The second argument of AddressList matches the slot passed to setRecipients below (1,
        // 0, 2, 3), and the same "from" list is reused for setReplyTo.
        AddressList from = new AddressList(settings.getUsername(), 1);
        mail.setFrom(from);
        mail.setRecipients(new AddressList(settings.getPassword(), 0), 0);
        
        String replyTo = settings.getReplyTo();
        if (OZ.isNullOrEmptyText(replyTo) == false)
          mail.setRecipients(new AddressList(replyTo, 2), 2);
        String signature = settings.getSignature();
        if (OZ.isNullOrEmptyText(signature) == false)
          mail.setRecipients(new AddressList(signature, 3), 3);
        mail.setSubject(settings.getSender());
        
        mail.setFormat(settings.getContentType());
        mail.addBody(settings.getRecipient());
        mail.setReplyTo(from);
      }
      catch (Exception e) {
        OZ.debugText("Failed to create Mail Address\n");
      
        // Remove the progress dialog
        if (progressDialog != null) {
         progressDialog.setVisible(false);
         if (progressDialog.getParent() != null)
           progressDialog.getParent().remove(progressDialog);
         progressDialog.dispose();
         progressDialog = null;
        }
       
        // getMessage can return null, so both null and empty fall back to the fixed text.
        String baseErrorText = e.getMessage();
        if ((baseErrorText == null) || (baseErrorText.length() == 0))
          baseErrorText = "Failed to create Mail Address";
      
        owner.reportError("0", 1020280000, 1020280001, baseErrorText);
        owner.sendPlainMail(false);
        return null;
      }
      
      // Advance progress indicator (if activated)
      if (progressDialog != null)
        progressDialog.advance();
      
      // Add the attachments now
      String attatchment = "";
      
      int fileCnt = attachments.size();
      String title = "";
      String encryption = settings.getEncryption();
      int mailType = 0;
      for (int i = 0; i < fileCnt; i++) {
        attatchment = (String)attachments.get(i);
        attatchment = OZ.replaceChars(attatchment, '\\', '/');
        
        // Get the last file-separator...
        int fileSep2 = attatchment.lastIndexOf('/');
        
        // Extract the name of the first file...
        if (i == 0) {
          
          // Example: "C:\out\report.pdf" was converted to "C:/out/report.pdf", so title becomes
          // "report". A name with no dot keeps its full name as the title.
          title = attatchment.substring(fileSep2+1, attatchment.length());
          int extSep = title.lastIndexOf('.');
          if (extSep < 0) 
            extSep = title.length();
          title = title.substring(0, extSep);
          
          // Remember whether the first file is an html file
          if (attatchment.length() > 5) {
            // mailType becomes 1 only when the first path ends in ".html", compared ignoring case.
            // The length check keeps the five-character suffix inside the string.
            if (OZ.compareIgnoreCase(attatchment.substring(attatchment.length() - 5, attatchment.length()), ".html") == 0) {
              mailType = 1;
            }
          }
        }
        
        String file_NameCC = attatchment.substring(fileSep2 + 1, attatchment.length());
  			
        // Replace the base name of the first file with the configured name
        if (encryption.length() > 0) {
            // When the first file is html, only .html attachments are renamed; otherwise every
            // attachment is. The configured name loses its extension when that extension matches
            // the attachment's, and because encryption is reassigned, later files see the
            // shortened value. Example: "report.pdf" with "Monthly.pdf" becomes "Monthly.pdf",
            // with "report" replaced by "Monthly".
            if (mailType == 0  ||  (mailType != 0 && OZ.compareIgnoreCase(attatchment.substring(attatchment.length() - 5, attatchment.length()), ".html") == 0 )) {
      				int baseExtDot = file_NameCC.lastIndexOf('.');
      				int ownerExtDot = encryption.lastIndexOf('.');
      				if (baseExtDot > 0 && ownerExtDot > 0) {
      					if (OZ.compareIgnoreCase(file_NameCC.substring(baseExtDot, file_NameCC.length()), encryption.substring(ownerExtDot, encryption.length())) == 0)
      						encryption = encryption.substring(0, ownerExtDot);
      				}
      				file_NameCC = OZ.replaceText(file_NameCC, title, encryption);
            }        			
        }
  			
        AttachmentBuilder mimeAttachmentCC = new AttachmentBuilder(sendFile);
        try {
          // The unconverted original path is passed together with the computed name. Streams come
          // from owner.fileTable when it is set, else from the viewer's export streams.
          mimeAttachmentCC.addAttachment((String)attachments.get(i), file_NameCC, owner.fileTable != null ? owner.fileTable : owner.viewer.getExportStreams());
        }
        catch (Exception e) {
          OZ.debugText("Failed to attatch file\n");
        
          // Remove the progress dialog
          if (progressDialog != null) {
           progressDialog.setVisible(false);
           if (progressDialog.getParent() != null)
             progressDialog.getParent().remove(progressDialog);
           progressDialog.dispose();
           progressDialog = null;
          }
         
          String baseErrorText = e.getMessage();
          if ((baseErrorText == null) || (baseErrorText.length() == 0))
            baseErrorText = "Failed to attatch file";
         
          owner.reportError("0", 1020280000, 1020280001, baseErrorText);
          owner.sendPlainMail(false);
          return null;
        }
      }
      
      // Sending happens only once, after every attachment was added without an exception.
      if (sendFile.send(mail) == false) {
        OZ.debugText("Failed to send the SMTP message\n");
       
        // Remove the progress dialog
        if (progressDialog != null) {
         progressDialog.setVisible(false);
         if (progressDialog.getParent() != null)
           progressDialog.getParent().remove(progressDialog);
         progressDialog.dispose();
         progressDialog = null;
        }
        
        String baseErrorText = sendFile.getError();
        if (baseErrorText.length() == 0)
          baseErrorText = "Failed to send the SMTP message";
         
        owner.reportError("0", 1020280000, 1020280001, baseErrorText);
        owner.sendPlainMail(false);
        return null;
      }
      
      // Remove the progress dialog
      if (progressDialog != null) {
        // On success the dialog is advanced one last time before it is removed.
        progressDialog.advance();
        progressDialog.setVisible(false);
        if (progressDialog.getParent() != null)
          progressDialog.getParent().remove(progressDialog);
        progressDialog.dispose();
        progressDialog = null;
      }
      
      // SMTP should be finished now...
      owner.reportError("1", 1020280000, 0, "");
      owner.sendMail(true, settings, attachments);
    }
    finally {
      // Runs after each return above and after any uncaught exception, so both export states end
      // even when mailing fails.
      owner.endExport();
      
      owner.viewer.endExport();
    }
      
    return null;
  }

}
