/*
 * Client side of a request/reply protocol that reaches the server through either a new TCP socket
 * or a new HTTP(S) URL connection per exchange. Operations such as ping, getUSL and loginToServer
 * run connect, setUserInMessage, sendMessage and receiveMessage, and receiveMessage releases the
 * connection once the reply is read. Requests start with a header int chosen from the cached
 * security-layer (USL) type, which may also wrap the stream, and replies are decoded by
 * instantiating the class named in the stream. The static global_OZCPCache, shared by every
 * channel in the JVM, holds per-server USL state filled by getUSL and per-user login sessions
 * filled by loginToServer.
 */
package oz.framework.cp.client;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.SSLSetup;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestServerInfoCM;
import oz.framework.cp.message.FrameworkRequestUSLCM;
import oz.framework.cp.message.FrameworkResponseServerInfo;
import oz.framework.cp.message.FrameworkResponseUSL;
import oz.framework.cp.message.OZCPExceptionMessage;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.cp.message.repository.OZRepositoryRequestUserLoginCM;
import oz.framework.cp.message.repository.OZRepositoryResponseUserLogin;
import oz.framework.log.OZLogManager;
import oz.usl.OZUSLClient;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZAPIChannel
{
	/**
	 * True for the host/port constructors and false for the URL ones; connect, sendMessage,
	 * receiveMessage and release all branch on it.
	 */
	protected boolean       isTCP = true;
	protected String        serverAddress;
	protected int           serverPort;
	protected String        user_name;
	private   int           lastState = -1;
	protected String        passwd;
	protected String        serverURL;//url (http(s) address)
	protected boolean       isUSL = false;
	protected boolean 		bAutoLogin = false;
	/**
	 * When non-null it is written as a string right after the header int of every request, in all
	 * three USL modes.
	 */
	protected String		accessid = null;

	protected Socket 		   sock = null;
	protected URL            url = null;
	/**
	 * Replaced on every connect in URL mode, because one URLConnection carries only one request
	 * and reply here; release just drops the reference.
	 */
	protected URLConnection   urlConnection = null;
	protected OZClientInfo 		      clientInfo = null;
	/**
	 * Keys are "USL: " + address + port + URL for USLInfo and "LOGIN: " + user + ":" + address +
	 * ":" + port + ":" + URL for LoginInfo; unused parts appear as null or 0, e.g. a TCP channel
	 * to host on 8080 uses "USL: host8080null", and a URL channel uses "USL: null0" followed by
	 * its URL.
	 */
	public static final Hashtable global_OZCPCache      = new Hashtable();
	private final static OZLog		   log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+ ".API-Client");
	
	/**
	 * Delegates with isUSL false and no access id.
	 */
	public OZAPIChannel( String svrAddress
			           , int    svrPort
					   , String user_name
					   , String passwd 
					   , boolean bAutoLogin ) throws OZCPException 
	{
		this(svrAddress,svrPort,user_name,passwd,bAutoLogin,false);
	}

	public OZAPIChannel( String svrAddress
			           , int    svrPort
					   , String user_name
					   , String passwd 
					   , boolean bAutoLogin, String  accessid ) throws OZCPException 
	{
		this(svrAddress,svrPort,user_name,passwd,bAutoLogin,false, accessid);
	}

	public OZAPIChannel( String   svrAddress
			           , int      svrPort
					   , String   user_name
					   , String   passwd 
					   , boolean  bAutoLogin
					   , boolean  isUSL ) throws OZCPException 
	{
		this(svrAddress,svrPort,user_name,passwd,bAutoLogin,isUSL, null);
	}

	
	/**
	 * Address and credentials are stored first because getUSL and loginToServer build their cache
	 * keys and requests from them; getUSL runs before the login so the login request already goes
	 * through any secure stream, and either may throw OZCPException out of the constructor.
	 */
	public OZAPIChannel( String   svrAddress
			           , int      svrPort
			           , String   user_name
			           , String   passwd 
			           , boolean  bAutoLogin
			           , boolean  isUSL
			           , String   accessid) throws OZCPException 
	{
		isTCP = true;
		this.serverAddress = svrAddress;
		this.serverPort    = svrPort;
		this.user_name     = user_name;
		this.passwd        = passwd;
		if( accessid != null) {
			this.accessid = accessid;
		} 
		if ( isUSL ) 
			getUSL( "" , "/" , null );
		
		if ( bAutoLogin ) 
			loginToServer();
		
		this.bAutoLogin = bAutoLogin;
		this.isUSL = isUSL;
	}
	
	/**
	 * URL-mode counterpart; serverAddress stays null and serverPort 0, and both then appear in the
	 * cache keys.
	 */
	public OZAPIChannel( String   svrURL
			           , String   user_name
					   , String   passwd 
					   , boolean  bAutoLogin ) throws OZCPException 
	{
		this(svrURL,user_name,passwd,bAutoLogin,false);
	}

	public OZAPIChannel( String   svrURL
			           , String   user_name
					   , String   passwd 
					   , boolean bAutoLogin
					   , String accessid ) throws OZCPException 
	{
		this(svrURL,user_name,passwd,bAutoLogin, false, accessid);
	}

	public OZAPIChannel( String   svrURL
	           , String   user_name
			   , String   passwd 
			   , boolean  bAutoLogin
			   , boolean  isUSL ) throws OZCPException 
	{
		this(svrURL, user_name, passwd, bAutoLogin, isUSL, null);
	}
	/**
	 * SSL is set up for URLs starting with "https" in any letter case before the URL object is
	 * built; a malformed URL becomes an unchecked IllegalArgumentException rather than
	 * OZCPException, and USL lookup and login then follow in the same order as in the TCP
	 * constructor.
	 */
	public OZAPIChannel( String   svrURL
	           			, String   user_name
	           			, String   passwd 
	           			, boolean  bAutoLogin
	           			, boolean  isUSL
	           			, String   accessid ) throws OZCPException 
	{
		isTCP             = false;
		serverURL         = svrURL;
		this.user_name    = user_name;
		this.passwd       = passwd;

		try
		{
			// HTTPS(SSL, TLS) 사용 시 초기화
			if(serverURL.toLowerCase().startsWith("https"))
			{				
				SSLSetup.initSSL();
			} // end of if
			
			url            = new URL(serverURL);
		}
		catch( MalformedURLException ex )
		{
			throw new IllegalArgumentException("URL is invalid. "+ ex.getMessage());
		}

		if( accessid != null) {
			this.accessid = accessid;
		}

		if ( isUSL )	getUSL( "" , "/" , null );
			 
		if ( bAutoLogin ) 	loginToServer();
		 
		this.bAutoLogin = bAutoLogin;
		this.isUSL = isUSL;
	}

	public OZClientInfo getClientInfo() 		 { return clientInfo;  }
	public void setClientInfo(OZClientInfo info) { clientInfo = info;  }
	
	public boolean getIsTCP() { return isTCP;            }
	public String getServerAddress() { return serverAddress; }
	public int    getServerPort()    { return serverPort;    }
	
	public String getUserName() { return user_name; }
	public String getPasswd()   { return passwd;    }
	public String getServerURL(){ return serverURL;     }
	
	public void setUserInMessage( OZCPRequestAbstract ozcpra ) {
		setUserInMessage( ozcpra, false );
	}

	/**
	 * Viewer type is 65280 for normal calls and 512 when isScript is true; client IP, OS, time
	 * zone and JVM version come from clientInfo, which is created on first use and then reused,
	 * and sendCommon later finds the login entry by the user set here.
	 */
	public void setUserInMessage( OZCPRequestAbstract ozcpra, boolean isScript) {
		ozcpra.getEnvironment().setUser( user_name );
		ozcpra.getEnvironment().setPasswd(passwd);
		
		if (isScript  == false )
			ozcpra.getEnvironment().setViewerType(65280); 
		else
			ozcpra.getEnvironment().setViewerType(512); 
		
		if( clientInfo == null) {
			clientInfo = new OZClientInfo();				
		} // end of if
		
		ozcpra.getEnvironment().setClientIP(clientInfo.getClientIP());
		ozcpra.getEnvironment().setClientOS(clientInfo.getClientOS());
		ozcpra.getEnvironment().setTimeZone(clientInfo.getTimeZone());
		ozcpra.getEnvironment().setJVMVersion(clientInfo.getJVMVersion());
		
	}
	
	/**
	 * Opens a fresh socket in TCP mode; in URL mode openConnection only creates the connection
	 * object, and the network link is made when send2HTTP asks for its output stream.
	 */
	public void connect() throws IOException
	{
		if( isTCP )
			sock = new Socket( serverAddress, serverPort );
		else
			urlConnection = url.openConnection();
	}
	
	/**
	 * In URL mode nothing is closed here; the streams are closed by send2HTTP and receiveMessage.
	 */
	public void release() throws IOException {
		if( isTCP ) {
			if( sock != null ) sock.close();
		}
		else {
			if( urlConnection != null ) {
				urlConnection = null;
			}
		}
	}
	
	/**
	 * Sends request type 411 and reports true only when a FrameworkResponseServerInfo comes back;
	 * any Throwable, including a different reply class failing the cast, yields false.
	 */
	public boolean ping() {
		boolean ret = false;
		
		try {
			FrameworkRequestServerInfoCM req = null;
			FrameworkResponseServerInfo	res = null;
			
			req = new FrameworkRequestServerInfoCM();
			connect();
			setUserInMessage(req);
			req.setType(411);
			sendMessage(req);
			res = (FrameworkResponseServerInfo)receiveMessage(); 		

			Object version = res.getVersion();
			ret = true;
		} catch (Throwable th) {
			return false;
		} finally {
			try {
				release();
			} catch (IOException ioe) {
			}
		}
		return ret;
	}

	/**
	 * Same exchange as ping with type 432; returns the server's property list, or null on any
	 * failure.
	 */
	public OZAttributeList getSystemProperty() { 
		OZAttributeList ret = null;
		
		try {
			FrameworkRequestServerInfoCM req = null;
			FrameworkResponseServerInfo	res = null;
			
			req = new FrameworkRequestServerInfoCM();
			connect();
			setUserInMessage(req);
			req.setType(432);
			sendMessage(req);
			res = (FrameworkResponseServerInfo)receiveMessage(); 		

			ret = res.getSystemProperty();
		} catch (Throwable th) {
			return null;
		} finally {
			try {
				release();
			} catch (IOException ioe) {
			}
		}
		return ret;
	}
		
	public void sendMessage( OZCPRequestAbstract ozcpra ) throws IOException
	{
		if( isTCP ) send2TCP( ozcpra );
		else        send2HTTP( ozcpra );
	}
	
	/**
	 * Example: with no USLInfo cached for this server the type is 0, so 10001 and the optional
	 * access id are written and the request body goes out unwrapped.
	 */
	public void sendCommon( OZCPRequestAbstract ozcpra, OZDataOutputStream os ) throws IOException 
	{
		try
		{
			USLInfo info = (USLInfo)global_OZCPCache.get("USL: " + serverAddress + serverPort + serverURL );
			int type = 0;
			
			if( info != null) 
				type  = info.useUSL;
			//// USL 적용부분...
			OZDataOutputStream uslot = null;
			
			switch( type )
			{
				case 0 :
					os.writeInt( 10001 );
					if( this.accessid != null) os.writeString(this.accessid);
					break;
				// Header and server USL name go out in the clear, then the rest is written through
				// the wrapper stream if the USL client returns one.
				case 25 :
					os.writeInt( 10002 );
					if( this.accessid != null) os.writeString(this.accessid);
					os.writeString( info.serverUSLName );
					OutputStream uslo = info.usl.getSecureOutputStream( os );
					if( uslo != null ) os = new OZDataOutputStream( uslo );
					break;
				// The new USL client gets the server URL, server IP and viewer type, and a failure
				// creating its stream is logged and rethrown as IOException.
				case 30:					
					os.writeInt( 10003 );
					if( this.accessid != null) os.writeString(this.accessid);
					os.writeString( info.serverUSLName );
					OZAttributeList param = new OZAttributeList();
					param.put("OZUSL_SERVER_URL", serverURL);
					param.put("OZUSL_SERVER_IP", serverAddress);
					param.put("OZUSL_CLIENT_TYPE", String.valueOf(Environment.s_viewer_type));
					try {
						uslot = info.usl2.createSecureOutputStream(os, param);
					} catch(Exception e) {
						log.error("Error: send request: ", e);
						throw new IOException(e.getMessage());
					}
					if(uslot != null) os = uslot;
					break;
				// Any other cached type, such as a version other than 25 or 30 stored by getUSL,
				// stops the send here.
				default:
					throw new IOException("internal error: undefined USL type");
			} 
		
			// ozcpra의 사용자 정보 설정. LOGIN의 정보로 설정
			LoginInfo li = (LoginInfo)global_OZCPCache.get("LOGIN: " + ozcpra.getEnvironment().getUser() + ":"
				          + serverAddress + ":" + serverPort + ":"+ serverURL );	
			// The key uses the user set by setUserInMessage, built the same way loginToServer
			// stores it, so a logged-in channel sends its cached user id, session and protocol
			// version.
			if( li != null ) {
				// 이미 로그인이 되었음.
				ozcpra.getEnvironment().setUserID( li.m_uid );
				ozcpra.getEnvironment().setSessionID( li.m_session );
				ozcpra.getEnvironment().setCPYourVersion( li.m_cpVersion);
			}
			else {
				// 로그인 아니면 기본값 설정. 
				ozcpra.getEnvironment().setUserID  ( -1 );
				ozcpra.getEnvironment().setSessionID ( -1905 );
				ozcpra.getEnvironment().setCPYourVersion(20201209);
			}	
			
			// info - 이 없으면 기본 설정이 된다. userid: -1, sessionid: -1905, cpversion 20201209 
			ozcpra.write( os );
			os.flush();
			
			if( !isTCP && type == 30 ) {
				if(uslot != null)	os.close();
			}
		}
		catch( IOException ex )
		{
			throw ex;
		}
		catch( OZCPException cpex )
		{
			// An OZCPException from this block is only logged, so sendMessage returns normally.
			log.error("Fail to communicate with server: ", cpex);
		}
	}

	public void send2TCP( OZCPRequestAbstract ozcpra ) throws IOException
	{
		OZDataOutputStream os = null;
		// The socket's stream is left open here, since closing it would close the socket before
		// receiveMessage reads the reply.
		os = new OZDataOutputStream( new BufferedOutputStream( sock.getOutputStream() ) );
		sendCommon(ozcpra, os);
	}

	public void send2HTTP( OZCPRequestAbstract ozcpra ) throws IOException
	{
		OZDataOutputStream os = null;
		try
		{
			// Request properties have to be set before getOutputStream, which connects;
			// URLConnection rejects them once connected.
			urlConnection.setRequestProperty("Content-type", "application/octet-stream");
			urlConnection.setRequestProperty("User-Agent", "OZ/2.5");
			urlConnection.setRequestProperty("connection","close");
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);

			os = new OZDataOutputStream( new BufferedOutputStream( urlConnection.getOutputStream() ) );
			sendCommon(ozcpra, os);
		}
		finally
		{
			// Closing the output stream finishes the request body before receiveMessage calls
			// getInputStream.
			if( os != null ) try
			{
				os.close();
			}
			catch( IOException ex )
			{
				log.error("Fail to close a inpu-stream.", ex);
			}
		}
	}
	
	/**
	 * Sends one request and returns the server's answer, releasing the connection after.
	 */
	protected OZCPResponseAbstract request(OZCPRequestAbstract req) throws OZCPException
	{
		try
		{
			connect();
			setUserInMessage(req);
			sendMessage(req);
			return receiveMessage();
		}
		catch (IOException e)
		{
			// I/O failures become OZCPException carrying only the message; OZCPExceptions from
			// receiveMessage pass through unchanged.
			throw new OZCPException(e.getMessage());
		}
		finally
		{
			try
			{
				release();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * The finally block closes the input stream and releases the connection, so one connection
	 * serves one exchange and callers' own release calls only repeat it.
	 */
	public OZCPResponseAbstract receiveMessage() throws IOException,OZCPException 
	{
		OZDataInputStream in = null;
		
		if( isTCP )
			in = new OZDataInputStream( new BufferedInputStream( sock.getInputStream() ) );
		else
			in = new OZDataInputStream( new BufferedInputStream( urlConnection.getInputStream()) );
	
		try
		{
			return receiveMessageWithoutCloseSocket( in );
		}
		finally
		{
			if( in != null ) try
			{
				in.close();
				release();
			}
			catch( IOException ex )
			{
				log.error("Fail to close a inpu-stream.", ex);
			}
		}
	} 
	
	/**
	 * Reads the header int, unwraps the stream to match, then reads a class name, instantiates it
	 * by reflection and lets it read its own fields; the class has to be on the classpath with a
	 * public no-argument constructor.
	 */
	public OZCPResponseAbstract receiveMessageWithoutCloseSocket(OZDataInputStream in) throws IOException,OZCPException
	{
		OZDataInputStream oin = in;

		switch( oin.readInt() )
		{
			case 10001 :
				break;
			// A 10002 reply needs a cached version-25 client; without one it cannot be decoded and
			// OZCPException is thrown.
			case 10002:
				USLInfo info = (USLInfo)global_OZCPCache.get("USL: " + serverAddress + serverPort +serverURL);
				if( info == null || info.usl == null )
					throw new OZCPException("Server send message in security but client has no security logic");
				InputStream uslin = info.usl.getSecureInputStream(oin);
				if( uslin != null ) {
					oin = new OZDataInputStream( uslin );
				}
				break;
			// A 10003 reply is unwrapped only when a version-30 client is cached; otherwise, as
			// with unknown header values, reading goes on from the plain stream.
			case 10003:
				USLInfo info2 = (USLInfo)global_OZCPCache.get("USL: " + serverAddress + serverPort +serverURL);
				if( info2 != null && info2.usl2 != null ) {
					OZDataInputStream uslin2 = null;
					
					try {
						uslin2 = info2.usl2.createSecureInputStream(oin, new OZAttributeList());					
					} catch (Exception e) {
						log.error("Error: receive request: ", e);
						throw new IOException(e.getMessage());
					}
					if (uslin2 != null) {
						oin = uslin2;
					}
				}
				break;
			default:
				break;
		}
		
		String               ozcprpn = oin.readString();
		OZCPResponseAbstract ozcpra = null;
		
		try
		{
			ozcpra = (OZCPResponseAbstract) Class.forName( ozcprpn ).newInstance();
			ozcpra.read( oin );
			// Environment에 sessionid등을 저장해준다.
			LoginInfo li = (LoginInfo)global_OZCPCache.get("LOGIN: " + ozcpra.getEnvironment().getUser() + ":"
			          + serverAddress + ":" + serverPort +":"+ serverURL );
			// Session id and protocol version from the reply are written into the cached login of
			// the reply's user, so the next request sends them; a session id of -1905 is stored
			// too before the check below throws error 82000.
			if( li != null ) {
				li.m_session = ozcpra.getEnvironment().getSessionID();		
				li.m_cpVersion = ozcpra.getEnvironment().getCPYourVersion();
				if( ozcpra.getEnvironment().getSessionID() == -1905 ) {
				      // 세션이 만료되었다.
				      throw new OZCPException(82000, "Session is invalid. Session time is over. Server forcibly logout user : " + ozcpra.getEnvironment().getUser());					
				}
			}
			// A reply carrying an exception message becomes a thrown OZCPException with that
			// message.
			if( ozcpra instanceof OZCPExceptionMessage ) {
				OZCPExceptionMessage em = (OZCPExceptionMessage)ozcpra;
				
				throw new OZCPException(em.getMessage());
			}
		}
		catch( ClassNotFoundException ex )
		{
			log.error("Can't find Response message which is send from server in classpath ", ex);

			throw new OZCPException( ex.getMessage() );
		} catch(OZCPException oze) {
			throw oze;
		}
		catch( Exception ex )
		{
			log.error("Fail to read Response message which is send from server ", ex);

			throw new OZCPException( ex.getMessage() );
		}
		
		return ozcpra;
	}

	/**
	 * USL 구현된 클래스를 로딩하는 부분. 
	 * 
	 */
	public void getUSL( String fname , String cname , Parameter[] param ) throws OZCPException
	{
		
		// 최초 한번만 체크
		USLInfo info = (USLInfo)global_OZCPCache.get("USL: " + serverAddress + serverPort + serverURL);

		// Any cached entry, even one with useUSL 0, ends the call without contacting the server,
		// so the lookup happens once per server key per JVM.
		if( info != null ) {
			// 보안 설정이 적용되어있다.
			// 이전에 로딩한 적이 있으면... 리턴한다.
			return;
		}
		
		try
		{
			// No entry is cached yet, so this request itself goes out with header 10001 in the
			// clear.
			connect();
			FrameworkRequestUSLCM req = new FrameworkRequestUSLCM();
			FrameworkResponseUSL  res = null;
			
			setUserInMessage( req );
			req.setType       ( 900 );
			req.setReportName ( fname );
			req.setCategoryName( cname );
			
			sendMessage( req );
			res = (FrameworkResponseUSL)receiveMessage(); 		
			
			//// USL 클래스 이름을 받아낸다.
			String uslns  = res.getServerUSLName(); // 서버 USL 이름
			String uslcs  = res.getClientUSLName(); // 클라이언트 USL 이름
			
			info = new USLInfo();
			
			// Cached before the client class is loaded, so if loading below fails the next getUSL
			// call still returns early on this entry.
			global_OZCPCache.put("USL: " + serverAddress + serverPort +serverURL, info );
			info.serverUSLName = uslns;
			
			//// 보안을 사용하고 USL 클래스 이름이 있다.
			if( uslns != null && !uslns.equals("") ) {
				// Version 30 loads the client name with "API" appended, e.g. "X" becomes "XAPI",
				// and version 25 loads the name as given; any other version is stored but loads
				// nothing.
				int version = res.getUSLSverion();
				info.useUSL = version;
				try
				{
					// usl version에 따라 처리를 따로 한다.
					if(version == 30){
						// 새 USL 처리.
						if( uslcs != null && !uslcs.equals("")) {
							info.usl2 = (OZUSLClient)Class.forName(uslcs + "API").newInstance();
						} else {
							// An empty client name throws with an empty message, which the outer
							// catch rewraps as OZCPException.
							throw new OZCPException("");
						}
						if ( isTCP )  info.usl2.setServerIP( serverAddress );
						else          info.usl2.setServerURL( serverURL );				
					} else if( version == 25) {
						// 기존 USL 사용
						if( uslcs != null && !uslcs.equals("")) {
							info.usl = (oz.cp.OZUSLClient)Class.forName(uslcs).newInstance();
						} else {
							throw new OZCPException("");
						}
						// Only the version-25 client receives the param array; the constructors
						// pass null.
						info.usl.setParameters( param );
						if ( isTCP )  info.usl.setServerIP( serverAddress );
						else          info.usl.setServerURL( serverURL );
					}
				}
				catch( ClassNotFoundException cex )
				{
					throw new Exception( "Fail to Load USL client: " + cex.getMessage() );
				}
			}
			else  info.useUSL = 0;	// USL을 사용하지 않는다.
		}
		catch( IOException ex )
		{
			throw new OZCPException(ex.getMessage() );
		} catch( Exception ez) {
			throw new OZCPException(ez.getMessage() );			
		}
		finally
		{
			try
			{
				release();
			}
			catch( IOException ex )
			{
				log.error("Fail to close a inpu-stream.", ex);
			}
		}
	}

	/**
	 * Asks the server with type 901 whether it uses USL, without reading or changing the cache.
	 */
	public boolean isUseUSL() throws OZCPException
	{
		try
		{
			connect();
			FrameworkRequestUSLCM req = new FrameworkRequestUSLCM();
			FrameworkResponseUSL  res = null;
			
			setUserInMessage( req );
			req.setType( 901 );
			
			sendMessage( req );
			res = (FrameworkResponseUSL)receiveMessage(); 		
			
			return res.useUSL();
		}
		catch( IOException ex )
		{
			throw new OZCPException(ex.getMessage());
		}
		finally
		{
			try
			{
				release();
			}
			catch( IOException ex )
			{
				log.error("Fail to close a inpu-stream.", ex);
			}
		}
	}

	public boolean loginToServer() throws OZCPException
	{
		OZRepositoryRequestUserLoginCM req = new OZRepositoryRequestUserLoginCM();
		OZRepositoryResponseUserLogin  res = null;
	
		boolean ret = false;
		
		// A cached entry answers without contacting the server; only successful logins are cached,
		// so after a false result the next call asks the server again.
		LoginInfo li = (LoginInfo)global_OZCPCache.get("LOGIN: " + user_name + ":"
			          + serverAddress + ":" + serverPort +":"+ serverURL );

		if( li != null ) {
			return li.isCheckLogin;
		}		
		
		try {
			connect();			
			setUserInMessage( req );
			req.setType(      176 );
			sendMessage( req );
			res = (OZRepositoryResponseUserLogin)receiveMessage(); 		
			ret = res.getCheckLogin();
			release();
			
			if(ret == true) {
				global_OZCPCache.put("LOGIN: " + user_name + ":"
					          + serverAddress + ":" + serverPort +":"+ serverURL, new LoginInfo(ret,res.getEnvironment().getSessionID(),res.getEnvironment().getUserID(),res.getEnvironment().getCPYourVersion()));
			}
		} catch (IOException e) {
			log.error("Error occured during user login state", e);
			throw new OZCPException(e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Logs out with type 189 and user id -1, removing the cached login only after the reply, so
	 * the logout request still carries the cached session and a later loginToServer contacts the
	 * server again.
	 */
	public void logoutToServer() throws OZCPException
	{
		OZRepositoryRequestUserLoginCM req = new OZRepositoryRequestUserLoginCM();
		OZRepositoryResponseUserLogin  res = null;
		
		try {
			connect();			
			setUserInMessage( req );
			req.setType(      189 );
			req.setUserId(-1);
			
			sendMessage( req );
			res = (OZRepositoryResponseUserLogin)receiveMessage(); 		
			global_OZCPCache.remove("LOGIN: " + user_name + ":"
			          + serverAddress + ":" + serverPort +":"+ serverURL);
			release();
			
		} catch (IOException e) {
			log.error("Error occured during user login state", e);
			throw new OZCPException(e.getMessage());
		}
		
		return;
	}
}
