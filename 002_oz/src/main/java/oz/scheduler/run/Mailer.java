/*
 * Builds one MIME email and sends it over SMTP with JavaMail. A constructor puts the SMTP settings
 * into a Properties object and opens a Session and an empty MimeMessage on it. setFrom,
 * addRecipients and setSubject then write headers straight into that message, while addBody,
 * addFileContent, attachFile and attachStream each append a part to a list. send must come last:
 * it wraps the listed parts, in the order they were added, into one multipart/mixed body, merges
 * extra JavaMail settings and transmits. Each instance holds a single message, so repeated add
 * calls accumulate parts.
 */
package oz.scheduler.run;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.Vector;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import oz.scheduler.main.PropertiesManager;

public class Mailer{
    private Properties m_properties;
    private MimeMessage m_msg;
    /**
     * Body parts in the order they were added; send copies them into the multipart in that same
     * order.
     */
    private Vector m_body;
    /**
     * Recipient kinds accepted by addRecipients: 'T' for To, 'C' for Cc, 'B' for Bcc.
     */
    static public char toType = 'T';
    static public char ccType = 'C';
    static public char bccType = 'B';

    static {
        // Registers the JavaMail content handlers explicitly.
        MailcapCommandMap mc = new MailcapCommandMap();
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed; x-java-fallback-entry=true");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        // The default command map is shared by the whole JVM, so this runs once when the class
        // loads; the authenticating constructor installs an identical map again.
        CommandMap.setDefaultCommandMap(mc);
    }

    public Mailer(String smtpServer,String smtpPort) {
        m_properties = new java.util.Properties();
        m_properties.put("mail.smtp.host", smtpServer);
        // A null or blank port, such as "  ", falls back to the standard SMTP port 25.
        if (smtpPort == null)
            smtpPort = "25";
        else if (smtpPort.trim().equals(""))
            smtpPort = "25";
        m_properties.put("mail.smtp.port", smtpPort);

        // This is the name announced to the server in HELO/EHLO; if the local host name cannot be
        // resolved, the literal "localhost" is kept.
        String localhost = "localhost";
        try {
            localhost = InetAddress.getLocalHost().getHostName();
        } catch(java.net.UnknownHostException e) {}
        m_properties.put("mail.smtp.localhost", localhost);

        // No authenticator is passed and mail.smtp.auth is not set, so no login is attempted.
        Session session = Session.getInstance(m_properties, null);
        m_msg = new MimeMessage(session);
        m_body = new Vector();
    }

    public Mailer(String smtpserver,String port,Authenticator auth,boolean bSSL){
        MailcapCommandMap mc = new MailcapCommandMap();
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed; x-java-fallback-entry=true");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
        
        m_properties = new java.util.Properties();
        m_properties.put("mail.smtp.host", smtpserver);
        
        if (null == port || "".equals(port.trim())) port = "25";
        m_properties.put("mail.smtp.port", port);
        
        // A non-null authenticator also switches on SMTP AUTH; the same authenticator is handed to
        // the Session below to supply the credentials.
        if (null != auth)
        	m_properties.put("mail.smtp.auth", "true");
                
        // With SSL the socket speaks TLS from the first byte on the same port, and fallback false
        // stops a retry over plain text if that fails; quitwait false lets the send finish without
        // waiting for the reply to QUIT.
        if (bSSL){
        	m_properties.put("mail.smtp.socketFactory.port", port);
        	m_properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        	m_properties.put("mail.smtp.socketFactory.fallback", "false");
        	m_properties.put("mail.smtp.quitwait", "false");
		}
        // sendpartial lets the message go to the valid recipients even when some addresses are
        // rejected, instead of sending nothing.
        m_properties.put("mail.smtp.sendpartial", "true");       
        
        // The configured timeouts are in seconds and JavaMail wants milliseconds, so 30 becomes
        // "30000"; zero or below leaves the property unset.
        int smtpConnectionTimeout = PropertiesManager.getSmtpConnectionTimeout();
        int smtpSendTimeout	= PropertiesManager.getSmtpSendTimeout();
        if(smtpConnectionTimeout > 0){
        	m_properties.put("mail.smtp.connectiontimeout", String.valueOf(smtpConnectionTimeout * 1000));
        }
        if(smtpSendTimeout > 0){
        	m_properties.put("mail.smtp.timeout", String.valueOf(smtpSendTimeout * 1000));
        }
        
        String localhost = "localhost";
        try {
            localhost = InetAddress.getLocalHost().getHostName();
        } catch(java.net.UnknownHostException e) {}
        m_properties.put("mail.smtp.localhost", localhost);

        Session session = Session.getInstance(m_properties, auth);
        m_msg = new MimeMessage(session);
        m_body = new Vector();
    }
    
    /**
     * Copies extra "key=value" entries from configuration into the session properties. The key is
     * the text before the first '=' and the value is everything after it, so "mail.debug=a=b"
     * gives key "mail.debug" and value "a=b". An entry with no '=' throws
     * ArrayIndexOutOfBoundsException.
     */
    private void applyJavaMailProperties(){
    	String[] props = PropertiesManager.getJavaMailProperties();
    	for (int i = 0; i < props.length; i++){
    		String key = props[i].split("=")[0];
    		String val = props[i].split("=", 2)[1];
    		m_properties.put(key, val);
    	}
    }

    public void setFrom(String from) throws java.io.UnsupportedEncodingException,MessagingException {
        InternetAddress ia = new InternetAddress(from);
        // Re-creating the address with an explicit "utf-8" charset makes a non-ASCII display name
        // be encoded in UTF-8 in the From header.
        m_msg.setFrom(new InternetAddress(ia.getAddress(),ia.getPersonal(),"utf-8"));
    }

    public void addRecipients(char type,String addresses) throws AddressException,MessagingException {
        InternetAddress[] ia = InternetAddress.parse(addresses.replace(';', ','));
        for (int i=0,len=ia.length; i < len; i++) {
            try {
                // Setting the display name to itself re-encodes it; if the charset is unsupported,
                // the address is kept exactly as parsed.
                ia[i].setPersonal(ia[i].getPersonal());
            }
            catch(java.io.UnsupportedEncodingException e) {
            }
        }
        
        // setRecipients replaces any earlier list of the same kind, so calling twice with 'T'
        // keeps only the second list; a type other than 'T', 'C' or 'B' changes nothing.
        if(type == toType) {
        	m_msg.setRecipients(Message.RecipientType.TO, ia);
        }
        
        if(type == ccType) {
        	m_msg.setRecipients(Message.RecipientType.CC, ia);
        }

        if(type == bccType) {
        	m_msg.setRecipients(Message.RecipientType.BCC, ia);
        }
    }

    public void setSubject(String subject) throws MessagingException{
        m_msg.setSubject(subject, "utf-8");
    }

    /**
     * Adds an inline text part; bPlain selects text/plain, otherwise text/html, and the string is
     * always stored as UTF-8 bytes with a matching charset parameter.
     */
    public void addBody(String szContent, boolean bPlain) throws MessagingException {
        try {
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.setDisposition(Part.INLINE);
            if(bPlain)
            	mbp.setDataHandler(new DataHandler(new ByteArrayDataSource(szContent.getBytes("utf-8"),"text/plain; charset=utf-8")));	
            else
            	mbp.setDataHandler(new DataHandler(new ByteArrayDataSource(szContent.getBytes("utf-8"),"text/html; charset=utf-8")));
            m_body.addElement(mbp);
        } catch(MessagingException e) {
            throw e;
        } catch(Exception e) {
            throw new MessagingException(e.getMessage());
        }
    }

    public void addFileContent(String szFileName) throws MessagingException {
    	try {
        	MimeBodyPart mbp = null;
        	File sFile = null;
        	sFile = new File(szFileName);
        	// An existing file is read and parsed as a complete MIME part, headers and content,
        	// rather than attached as raw data; the stream is closed once the part has been built.
        	if (sFile.exists()) {
        		FileInputStream fInfo = null;
        		try {
        			fInfo = new FileInputStream(sFile);
        			mbp = new MimeBodyPart(fInfo); 
        		}
        		finally {
        			if (fInfo != null) fInfo.close();
        		}
        	}
        	else {
        		// A missing file still yields a part, an empty inline text/plain one, so the body
        		// keeps its position and no exception is raised.
        		mbp = new MimeBodyPart();
        		mbp.setDisposition(Part.INLINE);
        		mbp.setDataHandler(new DataHandler(new ByteArrayDataSource("","text/plain; charset=utf-8")));
        	}
        	m_body.addElement(mbp);
        } catch(MessagingException e) {
            throw e;
        } catch(Exception e) {
            throw new MessagingException(e.getMessage());
        }	
	}

    public void attachFile(File f,String name) throws java.io.UnsupportedEncodingException,MessagingException {
        MimeBodyPart mbp = new MimeBodyPart();
        mbp.setDisposition(Part.ATTACHMENT);
        FileDataSource fds = new FileDataSource(f);
        mbp.setDataHandler(new DataHandler(fds));
        // Without an explicit name, the attachment is named after the file itself.
        if (name == null){
            name = fds.getName();
        }
        // idx > 0 skips names with no dot or only a leading dot; "report.CSV" gives ext "CSV",
        // which matches ignoring case and forces base64 transfer encoding for these text-like
        // types.
        int idx = name.lastIndexOf(".");
		if(idx > 0){			
			String ext = name.substring(idx+1);
			if(ext.equalsIgnoreCase("txt") || ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("html"))
				mbp.addHeader("Content-Transfer-Encoding", "base64");
		}
        // A name with non-ASCII characters is written as a UTF-8 "B" encoded-word so it survives
        // in the header.
        mbp.setFileName(MimeUtility.encodeText(name, "utf-8","B"));
        m_body.addElement(mbp);
    }
    

    /**
     * Works like attachFile, but the content comes from an open stream. Here only "txt" forces
     * base64, and there is no name fallback, so a null name ends in an exception.
     */
    public void attachStream(InputStream is, String name)  throws java.io.UnsupportedEncodingException,MessagingException {
    	 MimeBodyPart mbp = new MimeBodyPart();
    	 mbp.setDisposition(Part.ATTACHMENT);
    	 InputStreamDataSource isds = new InputStreamDataSource(is, name);
    	 mbp.setDataHandler(new DataHandler(isds));

    	 int idx = name.lastIndexOf(".");
    	 if(idx > 0){			
    		String ext = name.substring(idx+1);
    		if(ext.equalsIgnoreCase("txt"))
    			mbp.addHeader("Content-Transfer-Encoding", "base64");
    	 }
    	 mbp.setFileName(MimeUtility.encodeText(name, "utf-8", "B"));
         m_body.addElement(mbp);
    }

    public void send() throws MessagingException {
        // Parts are added in list order; with nothing added, the multipart is empty.
        MimeMultipart mp = new MimeMultipart("mixed");
        for (int i=0; i < m_body.size(); i++) {
            mp.addBodyPart((BodyPart) m_body.elementAt(i));
        }
        
        // add java mail option.
        applyJavaMailProperties();
        m_msg.setContent(mp);
        // JavaMail and the activation framework find providers and handlers through the context
        // class loader, so it is pointed at this class's loader; the change stays in effect on the
        // calling thread after send returns.
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        // Transport.send opens a connection from the session properties, sends to the recipients
        // and closes it.
        Transport.send(m_msg);
    }
}
