/*
 * Wraps the server's mail-alias settings and mail sending in client calls over the inherited
 * OZAPIChannel connection. Each alias operation opens a connection, stamps the user into a
 * FrameworkRequestProperties message, sets one request type, sends it, reads one reply and
 * releases the channel in finally. Sending mail first fetches the alias settings from the server,
 * turns them into an OZAttributeList and builds a MailSender from them. Then it applies the
 * caller's sender, recipients, subject, body and attachment. IOExceptions from the channel reach
 * callers only as OZCPException carrying the original message.
 */
package oz.framework.cp.client;

import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestProperties;
import oz.framework.cp.message.FrameworkResponseProperties;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.db.Auth;
import oz.framework.mail.MailSender;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StringUtil;

public class OZFrameworkMailAPI extends OZAPIChannel implements OZFrameworkConst
{
	/**
	 * Port-as-int constructors take a user password, while port-as-String ones do not; the
	 * wantReadyOpen variants pass that flag on to OZAPIChannel.
	 */
	public OZFrameworkMailAPI(String servicehost, int serviceport, String servicecode, String userpassword, boolean useNIOChannel, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, userpassword, useNIOChannel, encoding ) ;
	}

	public OZFrameworkMailAPI(String servicehost, int serviceport, String servicecode, String userpassword, boolean useNIOChannel,boolean wantReadyOpen, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, userpassword, useNIOChannel, wantReadyOpen, encoding );
	}
	public OZFrameworkMailAPI(String servicehost, String serviceport, String servicecode, boolean useNIOChannel, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, useNIOChannel , encoding ) ;
	}
	
	public OZFrameworkMailAPI(String servicehost, String serviceport, String servicecode, boolean useNIOChannel,boolean wantReadyOpen, String encoding)
	throws OZCPException {
		super(servicehost , serviceport , servicecode, useNIOChannel , wantReadyOpen,encoding ) ;
	}

//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Mail alias 목록 반환
	 * @return
	 * @throws OZCPException
	 */
	public String[] getMailAliasNames() throws OZCPException
	{
		FrameworkRequestProperties msg = new FrameworkRequestProperties() ;
		String[] ret = null ;
		try
		{
			// connect() must come first, because the user is set into the message and the message
			// is sent over the channel it opens.
			connect() ;
			setUserInMessage(msg);
			msg.setType(GET_MAIL_ALIAS_LIST) ;
			sendMessage(msg) ;
			FrameworkResponseProperties resp = (FrameworkResponseProperties) receiveMessage() ;
			// The reply's dictionary is keyed by alias name, so its key set is the alias list; an
			// empty dictionary gives a zero-length array.
			Dictionary d = resp.getDictionary() ;
			String[] aliasNames = new String[d.size()] ;
			Enumeration en = d.keys() ;
			int i = 0 ;
			// Array order follows the Dictionary's key enumeration, not any sort.
			while( en.hasMoreElements() )
			{
				aliasNames[i++] = (String)en.nextElement() ;
			}
			ret = aliasNames ;
		}
		catch(IOException ie)
		{
			throw new OZCPException(ie.getMessage()) ;
		}
		finally
		{
			// A failure while releasing is dropped so it cannot replace the returned array or an
			// OZCPException already being thrown.
			try { release() ; } catch( IOException ie) { }
		}
		return ret ;
	}
	
	
	/**
	 * Mail alias 설정 반환 
	 * @param aliasName
	 * @return
	 * @throws OZCPException
	 */
	public SortProperties getAliasConfig(String aliasName) throws OZCPException
	{
		FrameworkRequestProperties msg = new FrameworkRequestProperties() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			// No single-alias request is used: the whole alias list is fetched and the wanted
			// entry is looked up in it, so each call costs one full-list round trip.
			msg.setType(GET_MAIL_ALIAS_LIST) ;
			sendMessage(msg) ;
			FrameworkResponseProperties resp = (FrameworkResponseProperties) receiveMessage() ;
			Dictionary d = resp.getDictionary() ;
			// Each dictionary value is taken to be the alias's OZAttributeList of settings.
			OZAttributeList lst = (OZAttributeList) d.get(aliasName);
			return toSortProperties(lst);
		}
		catch(IOException ie)
		{
			throw new OZCPException(ie.getMessage()) ;
		}
		finally
		{
			try { release() ; } catch( IOException ie) { }
		}
	}

	/**
	 * Copies properties in the order of propertyNames(), indexing that Vector up to props.size().
	 */
	private OZAttributeList toAttributeList(SortProperties props)
	{
		OZAttributeList lst = new OZAttributeList();
		Vector keylist = props.propertyNames();
		for( int k = 0 ; k < props.size() ; ++k)
			{
				String name = (String)keylist.get(k);
				lst.put(name, props.getProperty(name));
			}
		return lst;
	} 
	
	/**
	 * Copies index by index, so the SortProperties gets the list's keys in list order.
	 */
	private SortProperties toSortProperties(OZAttributeList lst)
	{
		SortProperties props = new SortProperties();
		for( int k = 0 ; k < lst.getLength() ; ++k)
			{
				props.setProperty(lst.getKey(k),lst.getValue(k));
			}
		return props;
	}
	

	/**
	 * 메일 설정을 등록합니다. 
	 * @param aliasName
	 * @param config
	 * @throws OZCPException
	 */
	public void addAlias(String aliasName, SortProperties config ) throws OZCPException
	{
		FrameworkRequestProperties msg = new FrameworkRequestProperties() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(ADD_MAIL) ;
			msg.setMailAlias(aliasName) ;
			// The settings travel as an OZAttributeList, so the caller's SortProperties is
			// converted first.
			msg.setMailConfig(toAttributeList(config));
			sendMessage(msg) ;
			// The reply is read only to wait for the server to finish; its content is not checked.
			receiveMessage() ;
		}
		catch(IOException ie)
		{
			throw new OZCPException(ie.getMessage()) ;
		}
		finally
		{
			try { release() ; } catch( IOException ie) { }
		}
	}
	
	/**
	 * Mail설정을 삭제합니다.
	 * @param aliasName
	 * @throws OZCPException
	 */
	public void removeAlias(String aliasName ) throws OZCPException
	{
		FrameworkRequestProperties msg = new FrameworkRequestProperties() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(REMOVE_MAIL) ;
			msg.setMailAlias(aliasName) ;
			sendMessage(msg) ;
			receiveMessage() ;
		}
		catch(IOException ie)
		{
			throw new OZCPException(ie.getMessage()) ;
		}
		finally
		{
			try { release() ; } catch( IOException ie) { }
		}
	}
	
	/**
	 * 기존 alias명에 대해 변경된 mailConfig을 반영합니다. 
	 * @param aliasName
	 * @param modifiedAliasName
	 * @param properties
	 * @throws OZCPException
	 */
	public void modifyAlias(String aliasName, String modifiedAliasName, SortProperties properties ) throws OZCPException
	{
		FrameworkRequestProperties msg = new FrameworkRequestProperties() ;
		try
		{
			connect() ;
			setUserInMessage(msg);
			msg.setType(MODIFY_MAIL) ;
			// The old name picks the alias to change; the new name and settings are sent alongside
			// it, so a rename and a config change happen in one request.
			msg.setMailAlias(aliasName) ;
			msg.setModifiedMailAlias(modifiedAliasName) ;
			msg.setMailConfig(toAttributeList(properties));
			sendMessage(msg) ;
			receiveMessage() ;
		}
		catch(IOException ie)
		{
			throw new OZCPException(ie.getMessage()) ;
		}
		finally
		{
			try { release() ; } catch( IOException ie) { }
		}
	}
	
	
	/**
	 * To, cc, bcc에 동시에 설정한다.
	 * @param alias
	 * @param fromFor
	 * @param fromName
	 * @param toRecipients
	 * @param ccRecipients
	 * @param bccRecipients
	 * @param subject
	 * @param message
	 * @param isHTML
	 * @param attachFilePath
	 * @param attachFileName
	 * @return
	 * @throws OZCPException
	 */
	public boolean sendSync(
			String alias
			,String fromFor
			,String fromName
			,String toRecipients
			,String ccRecipients
			,String bccRecipients
			,String subject
			,String message
			,boolean isHTML
			,String attachFilePath
			,String attachFileName) throws OZCPException
	{
		// getAliasConfig opens and releases its own connection, so by the time the mailer is built
		// no channel is held.
		SortProperties props = getAliasConfig(alias);
		MailSender obj = buildMailer(toAttributeList(props),alias);

		try {
			// Caller values are applied after buildMailer, so the from address given here is set
			// after any fromSend default from the alias.
			obj.setFromWithName(fromFor,fromName);
			// recipient type: 1 = to, 2 = cc, 3 = bcc
			obj.setRecipients( 1, toRecipients);
			obj.setRecipients( 2, ccRecipients);
			obj.setRecipients( 3, bccRecipients);

			obj.setSubject(subject);
			// isHTML decides whether the one text part is sent as HTML or plain text.
			obj.addTextPart(message, isHTML);

			// No attachment is added when the path is empty; attachFileName is only used when a
			// path is given.
			if( !StringUtil.isEmpty(attachFilePath)) obj.attachFileNamed(new File(attachFilePath),attachFileName);
		} catch( Exception e ) { throw new OZCPException("Failed to set up mail transportation environment; "+e.getLocalizedMessage()); }

		// Runs on the caller's thread and returns MailSender's own success flag.
		return obj.send();
	}
	
	/**
	 * To, cc, bcc에 동시에 설정한다. 별도 스레드에서 비동기로 전송한다.
	 * @param alias
	 * @param fromFor
	 * @param fromName
	 * @param toRecipients
	 * @param ccRecipients
	 * @param bccRecipients
	 * @param subject
	 * @param message
	 * @param isHTML
	 * @param attachFilePath
	 * @param attachFileName
	 * @throws OZCPException
	 */
	public void send(
			String alias
			,String fromFor
			,String fromName
			,String toRecipients
			,String ccRecipients
			,String bccRecipients
			,String subject
			,String message
			,boolean isHTML
			,String attachFilePath
			,String attachFileName) throws OZCPException
	{
		SortProperties props = getAliasConfig(alias);
		MailSender obj = buildMailer(toAttributeList(props),alias);

		try {
			obj.setFromWithName(fromFor,fromName);
			// recipient type: 1 = to, 2 = cc, 3 = bcc
			obj.setRecipients( 1, toRecipients);
			obj.setRecipients( 2, ccRecipients);
			obj.setRecipients( 3, bccRecipients);

			obj.setSubject(subject);
			obj.addTextPart(message, isHTML);

			if( !StringUtil.isEmpty(attachFilePath)) obj.attachFileNamed(new File(attachFilePath),attachFileName);
		} catch( Exception e ) { throw new OZCPException("Failed to set up mail transportation environment; "+e.getLocalizedMessage()); }

		// MailSender is run as a Runnable on a new thread, so this returns at once and the caller
		// never sees whether delivery worked.
		new Thread(obj).start();			
	}
	
	//mailer 설정을 기본값으로 채운다.
	private String getConfigValue(OZAttributeList config, String key, String def)
	{
		String tmp = null;
		// A missing or empty value yields def; for example no SMTPServerPort entry gives "25".
		return StringUtil.isEmpty(tmp=config.get(key))?def:tmp;
	}
	
	//mailer를 설정에 따라 생성한다.
	private MailSender buildMailer(OZAttributeList props, String alias ) throws OZCPException
	{
		String smtpHost			= getConfigValue(props,"SMTPServer", "");
		String smtpHostPort		= getConfigValue(props,"SMTPServerPort", "25");

		String smtpAuthUser		= getConfigValue(props,"SMTPUserID", "");
		String smtpAuthPassword	= getConfigValue(props,"SMTPUserPassword", "");
		
		// A null default means an encrypted key counts as present only when it holds a non-empty
		// value.
		String smtpEncryptedAuthUser		= getConfigValue(props,"SMTPUserID_encrypted", null);
		String smtpEncryptedAuthPassword	= getConfigValue(props,"SMTPUserPassword_encrypted", null);
		
		// When encrypted credentials are present they override the plain SMTPUserID and
		// SMTPUserPassword values.
		if( false == StringUtil.isEmpty(smtpEncryptedAuthUser)) smtpAuthUser=Auth.denc(smtpEncryptedAuthUser)[1];
		if( false == StringUtil.isEmpty(smtpEncryptedAuthPassword)) smtpAuthPassword=Auth.denc(smtpEncryptedAuthPassword)[1];

		// Only "true" in any letter case turns SSL on; any other text, or a missing key, leaves it
		// off.
		boolean smtpSSL = "true".equalsIgnoreCase(getConfigValue(props,"EnableSSL", "false"));
	
		String active = getConfigValue(props,"active", "false"); //default:'false'

		MailSender sender = new MailSender(active,alias,smtpHost,smtpHostPort,smtpAuthUser,smtpAuthPassword);
		sender.setSsl(smtpSSL);
		try
		{
			String atmp=null;
			// fromSend and toSend act as alias-level defaults and are skipped when empty.
			atmp = getConfigValue(props,"fromSend", null);
			if( !StringUtil.isEmpty(atmp)) sender.setFrom(atmp);
			
			atmp = getConfigValue(props,"toSend", null);
			if( !StringUtil.isEmpty(atmp)) sender.setRecipients(1, atmp);
		}
		catch( Exception e ) { throw new OZCPException("Failed to set up mail transportation environment; "+e.getLocalizedMessage()); }
		
		//propertyInfo 상의 "SendRetryCount"
		String aTmp = getConfigValue(props,"SendRetryCount", "0");
		// A non-numeric count such as "abc" makes parseInt throw, and the catch sets 0 retries.
		try{ sender.setRetryCount(Integer.parseInt(aTmp));}
		catch( Exception e) { sender.setRetryCount(0);}

		//propertyInfo 상의 "SendRetryPeriodTime"
		aTmp = getConfigValue(props,"SendRetryPeriodTime", "30");
		// A bad interval falls back to 30, the same value used when the key is missing.
		try{ sender.setRetryInterval(Integer.parseInt(aTmp));}
		catch( Exception e) { sender.setRetryInterval(Integer.parseInt("30"));}
		
		//propertyInfo 상의 "PrefixSubjectMessage"
		aTmp = getConfigValue(props,"PrefixSubjectMessage", "");
		sender.setSubjectPrefix(aTmp);

		return sender;
	}
}
