package oz.framework.mail;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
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
import javax.mail.util.ByteArrayDataSource;

import oz.framework.log.OZLogManager;
import oz.scheduler.run.InputStreamDataSource;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * MailSender is utility class for sending mail.
 * 
 */

public class MailSender implements Runnable {

	protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
			.getLogVer()
			+ ".mail");
	private String name;
	private String host;
	private String port;
	private String userName;
	private String password;
	private String subject;
	private String from;
	private String to;
	private Properties properties;
	private MimeMessage message;
	private Vector parts;
	private int retryCount;
	private int retryInterval = 30; // second
	private String subjectPrefix;
	private boolean active = false;
	public final int recipientTypeTo = 1;
	public final int recipientTypeCc = 2;
	public final int recipientTypeBcc = 3;
	private boolean ssl = false;

    /**
     * Mail sender constructor with name parameter
     * @param active		    mail activation	(String value, true or false)
     * @param name              mail name
     */
	public MailSender(String active, String name) {
		this.name = name;
		this.active = "true".equalsIgnoreCase(active);
	}

    /**
     * Mail sender constructor
     * @param active		    mail activation	(String value, true or false)
     * @param name              mail name
     * @param host              host or IP address
     * @param port              port number
     * @param userName          user name
     * @param password          password
     */
	public MailSender(String active, String name, String host, String port,
			String userName, String password) {
		this.name = name;
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.active = "true".equalsIgnoreCase(active);
	}

    /**
     * clone object
     * @return cloned mail sender object
     */
	@Override
	public Object clone() {
		// The active flag passes through String.valueOf so the String constructor can parse it
		// back; the clone has no session until one of its setters creates it.
		MailSender mail = new MailSender(String.valueOf(isActive()), getName(),
				getHost(), getPort(), userName, password);
		mail.setSsl(this.ssl);
		mail.setRetryCount(getRetryCount());
		mail.setRetryInterval(getRetryInterval());
		mail.setSubjectPrefix(getSubjectPrefix());
		// Only subject, sender and the TO list are copied; CC, BCC and parts are not, and any
		// failure here is logged while the partly filled clone is still returned.
		try {
			if (!StringUtil.isEmpty(this.subject)) {
				mail.setSubject(this.subject);
			}
			if (!StringUtil.isEmpty(this.from)) {
				mail.setFrom(this.from);
			}
			if (!StringUtil.isEmpty(this.to)) {
				mail.setRecipients(recipientTypeTo, this.to);
			}
		} catch (Exception e) {
		    cat.error("Failed to clone mail information object. ", e);
		}
		return mail;
	}

    /**
     * getting active or not
     * @return		true if active
     */
	public boolean isActive() {
		return this.active;
	}

    /**
     * getting mail name
     * @return    mail name
     */
	public String getName() {
		return this.name;
	}

    /**
     * setting host
     * @param    host              host or IP address
     */
	public void setHost(String host) {
		this.host = host;
	}

    /**
     * getting host
     * @return    host or IP address
     */
	public String getHost() {
		return this.host;
	}

    /**
     * setting port
     * @param    port              port number
     */
	public void setPort(String port) {
		this.port = port;
	}

    /**
     * getting port
     * @return    port number as string
     */
	public String getPort() {
		return this.port;
	}

    /**
     * setting user name
     * @param    userName              user name
     */
	public void setUserName(String userName) {
		this.userName = userName;
	}

    /**
     * setting password
     * @param    password              user password
     */
	public void setPassword(String password) {
		this.password = password;
	}

    /**
     * setting SSL
     * @param ssl            true if ssl
     */
	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}
    
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * setting retry interval
     * @param retryInterval     retry interval, second unit
     */
	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}

    /**
     * getting retry interval
     * @return    retry interval, second unit
     */
	public int getRetryInterval() {
		return this.retryInterval;
	}

    /**
     * setting subject prefix
     * @param    subjectPrefix       subject prefix
     */
	public void setSubjectPrefix(String subjectPrefix) {
		this.subjectPrefix = subjectPrefix;
	}

    /**
     * getting subject prefix
     * @return        subject prefix
     */
	public String getSubjectPrefix() {
		return this.subjectPrefix;
	}

    /**
     * setting active or not
     * @param    active              true or false
     */
	public void setActive(boolean active) {
		this.active = active;
		if (active)
			createSession();
	}

    /**
     * create session
     */
	public void createSession() {
		// Replaces the message and the parts list, so any recipients, subject or parts added
		// before this call are lost; setActive(true) triggers it as well.
		Session session = null;
		this.properties = new Properties();

		this.properties.put("mail.transport.protocol", "smtp");
		if (getHost() != null)
			this.properties.put("mail.host", getHost());
		if (getPort() != null)
			this.properties.put("mail.smtp.port", getPort());

		// set authentication properties
		if (userName == null || "".equals(userName)) {
			session = Session.getInstance(this.properties, null);
		} else {
			this.properties.put("mail.smtp.auth", "true");
			PasswordAuthenticator pa = new PasswordAuthenticator(userName,
					password);
			if (this.ssl) {
				// The SSL socket factory is bound to the same port as SMTP, and disabling fallback
				// means the connection fails instead of dropping to plain text.
				if (getPort() != null)
					this.properties.put("mail.smtp.socketFactory.port", getPort());
				this.properties.put("mail.smtp.socketFactory.class",
						"javax.net.ssl.SSLSocketFactory");
				this.properties.put("mail.smtp.socketFactory.fallback", "false");
				this.properties.put("mail.smtp.quitwait", "false");
			}
			session = Session.getInstance(this.properties, pa);
		}
		this.message = new MimeMessage(session);
		this.parts = new Vector();
	}

    /**
     * set sending address
     * @param    from                sending mail address
     * @throws UnsupportedEncodingException
     * @throws MessagingException
     */
	public void setFrom(String from) throws UnsupportedEncodingException,
			MessagingException {
		this.from = from;
		if (this.message == null)
			createSession();
		// The address is parsed and rebuilt so the personal name goes through the InternetAddress
		// constructor, which encodes it for the header.
		if (from != null && !"".equals(from)) {
			InternetAddress addr = new InternetAddress(from);
			this.message.setFrom(new InternetAddress(addr.getAddress(), addr
					.getPersonal()));
		}
	}

    /**
     * set sending address with personal name
     * @param    address             sending mail address
     * @param    personal            personal name
     * @throws UnsupportedEncodingException
     * @throws MessagingException
     */
	public void setFromWithName(String address, String personal)
			throws UnsupportedEncodingException, MessagingException {
		if (this.message == null)
			createSession();
		if (address != null && !"".equals(address)) {
			this.message.setFrom(new InternetAddress(address, personal));
		}
	}

    /**
     * add recipient address to list
     * @param recipientType     1:TO, 2:CC, 3:BCC
     * @param addresses         address
     * @throws AddressException
     * @throws MessagingException
     */
	public void setRecipients(int recipientType, String addresses)
			throws AddressException, MessagingException {
		// Only the TO list is remembered for clone; it is stored even when empty or null, and
		// before parsing, so it may hold an unparseable value.
		if (recipientType == recipientTypeTo)
			this.to = addresses;
		if (this.message == null)
			createSession();
		if (addresses != null && !"".equals(addresses)) {
            // Semicolons are accepted as separators by turning them into commas, e.g. "a@x;b@y"
            // becomes "a@x,b@y" before parsing.
            addresses = addresses.replace(';', ',');
			InternetAddress[] rcps = InternetAddress.parse(addresses);
			for (int i = 0, n = rcps.length; i < n; ++i) {
				try {
					// Setting the personal name back onto itself makes it encoded; an encoding
					// failure leaves that address as parsed.
					rcps[i].setPersonal(rcps[i].getPersonal());
				} catch (UnsupportedEncodingException uee) {
				}
			}
			// Each call replaces, not adds to, the list of that type; any other type value is
			// ignored.
			if (recipientType == recipientTypeTo) {
				this.message.setRecipients(Message.RecipientType.TO, rcps);
			}
			if (recipientType == recipientTypeCc) {
				this.message.setRecipients(Message.RecipientType.CC, rcps);
			}
			if (recipientType == recipientTypeBcc) {
				this.message.setRecipients(Message.RecipientType.BCC, rcps);
			}
		}
	}

    /**
     * setting mail subject
     * @param    subject             subject phrase
     * @throws MessagingException
     */
	public void setSubject(String subject) throws MessagingException {
		this.subject = subject;
		if (this.message == null)
			createSession();
		// The prefix is read at call time, so setting it after setSubject has no effect until
		// setSubject runs again.
		if (this.subjectPrefix != null && !"".equals(this.subjectPrefix)) {
			this.message.setSubject(this.subjectPrefix + subject, "utf-8");
		} else {
			this.message.setSubject(subject, "utf-8");
		}
	}

    /**
     * add text part
     * @param    content             content distributed
     * @param    containHTMLOrXml    content containing HTML or XML or not
     * @throws MessagingException
     */
	public void addTextPart(String content, boolean containHTMLOrXml)
			throws MessagingException {
		if (this.message == null)
			createSession();
		try {
			MimeBodyPart part = new MimeBodyPart();
			part.setDisposition(Part.INLINE);

			if (containHTMLOrXml) {
				// Text is always encoded as UTF-8 and the charset is declared in the content type
				// to match.
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(
						content.getBytes("utf-8"), "text/html; charset=utf-8")));
			} else {
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(
						content.getBytes("utf-8"), "text/plain; charset=utf-8")));
			}
			this.parts.addElement(part);
		} catch (MessagingException me) {
			throw me;
		} catch (Exception e) {
			// Non-messaging failures such as an encoding error are rewrapped, keeping only their
			// message.
			throw new MessagingException(e.getMessage());
		}
	}

    /**
     * attach file
     * @param    file                attached file
     * @throws UnsupportedEncodingException
     * @throws MessagingException
     */
	public void attachFile(File file) throws UnsupportedEncodingException,
			MessagingException {
		if (this.message == null)
			createSession();
		attachFileNamed(file, null);
	}

    /**
     * attach file with file name
     * @param    file                attached file
     * @param    fileName            name of attached file
     * @throws UnsupportedEncodingException
     * @throws MessagingException
     */
	public void attachFileNamed(File file, String fileName)
			throws UnsupportedEncodingException, MessagingException {
		if (this.message == null)
			createSession();
		MimeBodyPart part = new MimeBodyPart();
		part.setDisposition(Part.ATTACHMENT);

		FileDataSource fds = new FileDataSource(file);
		part.setDataHandler(new DataHandler(fds));

		// With no explicit name the file's own name is used; the name is MIME-encoded so non-ASCII
		// names survive in headers.
		if (fileName == null)
			fileName = fds.getName();
		part.setFileName(MimeUtility.encodeText(fileName));

		this.parts.addElement(part);
	}

    /**
     * attach stream
     * @param    stream              input stream
     * @param    fileName            name of attached stream
     * @throws UnsupportedEncodingException
     * @throws MessagingException
     */
	public void attachStream(InputStream stream, String fileName)
			throws UnsupportedEncodingException, MessagingException {
		if (this.message == null) {
			createSession();
		}
		MimeBodyPart part = new MimeBodyPart();
		part.setDisposition(Part.ATTACHMENT);

		InputStreamDataSource ds = new InputStreamDataSource(stream, fileName);
		part.setDataHandler(new DataHandler(ds));
		part.setFileName(MimeUtility.encodeText(fileName));

		this.parts.addElement(part);
	}

	/**
	 * Rebuilds the multipart from every collected part on each call, so a retry resends the same
	 * content; the parts list is never cleared, so a second send carries all earlier parts too.
	 */
	private void deliver() throws MessagingException {
		// An inactive sender fails before any parts are assembled; sendWithRetry checks the same
		// flag first so that case is logged, not retried.
		if (this.active) {
			MimeMultipart mp = new MimeMultipart();
			for (int i = 0; i < this.parts.size(); i++)
				mp.addBodyPart((BodyPart) this.parts.elementAt(i));
			this.message.setContent(mp);
			// Transport.send opens and closes its own connection, using the host, port and
			// authenticator fixed in the session at createSession time.
			Transport.send(this.message);
		} else {
			throw new MessagingException("[" + this.name
					+ "] mail active is false.");
		}
	}

	public void run() {
		sendWithRetry();
	}

    /**
     * sending mail
     * @return	true if send successfully
     */
	public boolean send() {
		return sendWithRetry();
	}

	private boolean sendWithRetry() {
		try {
			if (this.active) {
				deliver();
				return true;
			} else {
			    // An inactive sender is reported as a failure without any retry.
			    cat.error("[" + this.name
                        + "] mail active is false.");
			    return false;
			}
		} catch (Exception me) {
			// if retry count is 0, return false.
			int retryCount = getRetryCount();
			if (retryCount == 0) {
				cat.warn(me.getMessage(), me);
				return false;
			}
			
			cat.warn("Mail send retried : " + me.getMessage(), me);
			// The interval is kept in seconds and converted here; the default of 30 gives a 30000
			// ms wait before each retry.
			int retryInterval = getRetryInterval() * 1000;
			String retryStr;    
			// The first failure is not counted, so a retry count of 3 means up to four deliveries
			// in total, each retry preceded by a full wait.
			for (int i = 0; i < retryCount; ++i) {
				// Interrupts during the wait are swallowed, so the next attempt always runs; the
				// thread's interrupt flag is not restored.
				try {
					Thread.sleep(retryInterval);
				} catch (Exception e) {
				}
				try {
					deliver();
					return true;
				} catch (Exception e) {
					retryStr = "";
					// Ordinal suffixes cover only 1st and 2nd; every later attempt gets "th",
					// including 21st and 22nd.
					if (i == 0) {
						retryStr = (i + 1) + "st";
					} else if (i == 1) {
						retryStr = (i + 1) + "nd";
					} else {
						retryStr = (i + 1) + "th";
					}
					cat.warn("Mail send [" + retryStr + "] retried : " + e.getMessage());
					// Only the last retry logs the full stack trace and returns false; earlier
					// failures log just the message.
					if (i == (retryCount - 1)) {
						cat.warn(e.getMessage(), e);
						return false;
					}
				}
			}
			// Reached only when the retry count is negative and the loop never runs, so a failed
			// first delivery is then reported as success.
			return true;
		}
	}

	/*
	 * The names the log configuration (LogConfigurer) sets the sender up with.
	 */

	public void setSslEnabled(boolean ssl) {
		setSsl(ssl);
	}

	public void setSmtpServer(String host) {
		setHost(host);
	}

	public void setSmtpPort(String port) {
		setPort(port);
	}

	public void setUserId(String userName) {
		setUserName(userName);
	}

	public void setRetryPeriod(int retryInterval) {
		setRetryInterval(retryInterval);
	}

	public void setEnabled(boolean active) {
		setActive(active);
	}

	public void addRecipient(int recipientType, String addresses) throws AddressException, MessagingException {
		setRecipients(recipientType, addresses);
	}
}
