/*
 * Sends request messages to a server and reads back typed responses, over either a raw TCP socket
 * or a URLConnection, with the mode fixed by the constructor used. The expected order is
 * connect(), then sendMessage(), then receiveMessage(); receiveMessage() closes the input and
 * releases the connection, so each connect() carries one request and its reply. sendCommon()
 * writes a header integer, an optional access ID, an optional USL secure stream, the class name
 * and the body, and fetchMessage() reads the same layout back. When the code runs as the server or
 * scheduler API with the URL "ozserver", no network is used: send2HTTP() passes the request bytes
 * by reflection to runForViewer, and keeps the reply in memory for receiveMessage(). Session IDs
 * and protocol versions are shared with other brokers through LoginInfo cache entries, keyed by
 * user, IP, port and URL.
 */
package oz.cframework.cp;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.net.InputStreamWrapper;
import common.io.net.SslSupport;
import common.io.StreamException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JApplet;

import app.core.OZ;
import oz.api.OZReportAPI;
import app.core.BarcodeException;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.cframework.cp.message.OZCPExceptionMessage;
import oz.cframework.cp.message.OZCPRequestAbstract;
import oz.cframework.cp.message.OZCPResponseAbstract;
import game.client.util.CJOZAttributeList;
import oz.viewer.util.NumberUtil;
import oz.viewer.error.ErrorReporter;

public class MessageBroker {
	/**
	 * Size of every buffered stream that wraps socket or connection streams here.
	 */
	public final static int BUFFER_SIZE = 4096;		
	/**
	 * m_URL serves HTTP mode and m_ip/m_port serve TCP mode, but all three go into the USL and
	 * LOGIN cache keys, so the setters also change which cached entries are found; isTCP never
	 * changes after construction.
	 */
	private String m_URL = "";		
	private String m_ip = "";			
	private int m_port = 0;			
	private boolean isTCP = false;
	private String m_user;
	private String m_pwd;
	private boolean m_autoLogin = false;

	public Socket sock = null;
	/**
	 * Both are set by connect() and then shared by the send and receive methods, which dereference
	 * them without checking.
	 */
	public URLConnection urlConnection = null;
	
	/**
	 * Created lazily. It is filled from the Hashtable the in-process server returns and handed to
	 * createSecureInputStream when a 10003 reply arrives.
	 */
	private CJOZAttributeList m_pUSLServerParams = null;
	private Object m_hWndViewer;
	/**
	 * Replaced in sendCommon() by the cached USLInfo when one exists. fetchMessage() later decodes
	 * with it, so the last send decides how the next reply is read.
	 */
	public USLInfo uslinfo_rc = new USLInfo();

	public MessageBroker(String url) {
		m_URL = url;
		isTCP = false;
	}
	
	public MessageBroker(String ip, int port) {
		m_ip = ip;
		m_port = port;
		isTCP = true;
	}
	
	public String getURL() {
		return m_URL;
	}

	public void setURL(String URL) {
		m_URL = URL;
	}

	public String getIP() {
		return m_ip;
	}
	
	public void setIP(String ip) {
		m_ip = ip;
	}

	public int getPort() {
		return m_port;
	}
	
	public void setPort(int port) {
		m_port = port;
	}
	
	public void SetViewerHandle(Object lparam){
		m_hWndViewer = lparam;
	}

	public Object GetViewerHandle(){
		return m_hWndViewer;
	}
	
	public void sendMessage(OZCPRequestAbstract message) {
		if (isTCP)
			send2TCP(message);	
		else
			send2HTTP(message);
	}
	
	/**
	 * Any failure to get the socket stream, including a null sock before connect(), becomes
	 * BarcodeException 10902000. The stream is not closed, because closing a socket's output
	 * stream closes the socket that receiveMessage() still reads.
	 */
	public void send2TCP(OZCPRequestAbstract message) {
		CJDataOutputStream djos = null;
		try {
			djos = new CJDataOutputStream(new BufferedOutputStream(sock.getOutputStream(), BUFFER_SIZE));
		} catch (Throwable ex) {
			String msg = "I/O error occurred. Fail to send a message to the server.\n" + ErrorReporter.describeChain(ex);
			throw new BarcodeException(msg, 10902000);
		}
		sendCommon(message, djos);
	}

	private static final SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd hh:mm:ss:SSS");
	/**
	 * One shared Date is reset on each call rather than a new one being allocated.
	 */
	private static final Date _date = new Date();
	//realTime debug용 time 출력 함수. 
	private static String GetSystemTime() {		
		_date.setTime(System.currentTimeMillis());
		return sdf.format(_date);
	}	

	/**
	 * In TCP mode it tries up to three times: failures on attempts 1 and 2 log and retry, and a
	 * third failure throws with the full cause chain. URL.openConnection only prepares the
	 * connection; the request goes out when a send method writes or asks for the response.
	 */
	public void connect() {
		int nRetry = 3;
		if (isTCP) {
			for (int i = 0; i < nRetry; ++ i) {
				try {					
					OZ.SEND_DEBUG("Create socket timestamp : "+GetSystemTime());
					sock = new Socket(m_ip, m_port);
				} catch (IOException ex) {
					String msg = "Fail to connect the TCP-Server(OZ Deamon at " + getIP() + ":" + getPort() + ").\n";
					msg += ex.getMessage();
					if (i == (nRetry - 1)){						
						OZ.SEND_DEBUG("Failed create socket, retry : "+NumberUtil.intToString(i+1)+" (time : "+GetSystemTime()+").\n");
						msg += ErrorReporter.describeChain(ex);
						throw new BarcodeException(msg, 10902000);
					}
					else{						
						OZ.SEND_DEBUG("Failed to create socket, retry count : "+NumberUtil.intToString(i+1)+" (time : "+GetSystemTime()+").\n");
						continue;
					}
				}				
				
				// Only reached after a successful new Socket, because the catch either throws or
				// continues, so this ends the retries on the first success.
				if (sock != null)
					break;
			}
		}
		else {
			// In-process mode needs no connection, because send2HTTP() calls the server object
			// directly.
			if ((OZReportAPI.isServerAPI() || OZReportAPI.isSchedulerAPI()) && m_URL.equals("ozserver"))
				return;
			
			try {
				if (m_URL.toLowerCase().startsWith("https"))
					SslSupport.init();
				urlConnection = new URL(m_URL).openConnection();
			} catch (Throwable ex) {
				String msg = ErrorReporter.describeChain(ex);
				throw new BarcodeException(msg, 10902000);
			}
		}
	}
	
	/**
	 * In HTTP mode only the reference is dropped, so connect() must run again before the next
	 * send. In TCP mode sock stays non-null after close.
	 */
	public void release() throws IOException {
		if (isTCP) {
			if (sock != null) 
				sock.close();
		}
		else {
			if (urlConnection != null) 
				urlConnection = null;
		}
	}
	
	@SuppressWarnings("deprecation")
	public void send2HTTP(OZCPRequestAbstract message) {
		CJDataOutputStream djos = null;
		
		// The message is written to memory, and runForViewer(byte[], Object, Object, Hashtable) is
		// invoked on the server object found by reflection. The reply bytes are kept for
		// receiveMessage(), and entries the server puts in ht are merged into the USL server
		// params. A key or value that is not a String fails the cast and surfaces as
		// BarcodeException 10902000.
		if ((OZReportAPI.isServerAPI() || OZReportAPI.isSchedulerAPI()) && m_URL.equals("ozserver")) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				CJDataOutputStream dos = new CJDataOutputStream(bos);
				sendCommon(message, dos);
				// The flush pushes any bytes the stream still holds into bos before toByteArray()
				// copies them.
				dos.flush();
				Object svr = OZReportAPI.API_SERVER.get();
				Hashtable ht = new Hashtable();
				byte[] rbuf = (byte[])svr.getClass().getMethod("runForViewer", 
						new Class[] { byte[].class, Object.class, Object.class, Hashtable.class }).invoke(
						svr, new Object[] { bos.toByteArray(), OZReportAPI.API_SERVER_ARG1.get(), OZReportAPI.API_SERVER_ARG2.get(), ht });
				// receiveMessage() reads this once and then clears it.
				_forServerOutput = new ByteArrayInputStream(rbuf);
				CJOZAttributeList attr = getUSLServerParams();
				Enumeration<?> e = ht.keys();
				for (;e.hasMoreElements();) {
					Object key = e.nextElement();
					attr.put((String)key, (String) ht.get(key));
				}
			}
			catch (Throwable t) {
				String msg = ErrorReporter.describeChain(t);
				throw new BarcodeException(msg, 10902000);
			}
			return;
		}
		
		try {
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-type", "application/octet-stream");
			urlConnection.setRequestProperty("User-Agent", "OZ/2.5");
			// On an HttpURLConnection, setDoOutput(true) makes the request a POST.
			// setUseCaches(false) stops a cached reply being served for a protocol message.
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			djos = new CJDataOutputStream(new BufferedOutputStream(urlConnection.getOutputStream(), BUFFER_SIZE));
			sendCommon(message, djos);
		}
		catch (Throwable t) {
			throw new BarcodeException(ErrorReporter.describeChain(t), 10902000);
		} finally {
			if (djos != null) {
				try {
					djos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends param as a form-encoded POST and then reads the status code, which makes the request
	 * actually go out. A null param still sets POST but sends no body. Status codes listed in
	 * isDiscardResponse() become BarcodeException 10902000.
	 */
	public void send2HTTP(String param) {
		try {
			if(urlConnection instanceof HttpURLConnection || urlConnection instanceof HttpsURLConnection) {
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				((HttpURLConnection)urlConnection).setRequestMethod("POST");
				if(param != null) {
					urlConnection.setRequestProperty("User-Agent", "OZ/2.5");
					urlConnection.setRequestProperty("Connection", "Keep-Alive");
					urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					urlConnection.setRequestProperty("Content-Length", Integer.toString(param.length()));
					OutputStream os = urlConnection.getOutputStream();
					OutputStreamWriter wr = new OutputStreamWriter(os);					
					wr.write(param);
					wr.flush();
				}
			}
			else {
				OZ.SEND_INFO("[Warn] The protocol of this connection "
						+ "is not HTTP. So do post option is ignored");
			}
			
			// Starting at 200 lets a connection that is not HTTP pass the status check without
			// error.
			int responseCode = 200;
			if(urlConnection instanceof HttpURLConnection || urlConnection instanceof HttpsURLConnection)
				responseCode = ((HttpURLConnection)urlConnection).getResponseCode();
			if(isDiscardResponse(responseCode)) {
				String strEx = "[URL : " + urlConnection.getURL() + "] returned HTTP status code " + responseCode; 
				throw new IOException(strEx);
			}
		} catch (Throwable e) {
			throw new BarcodeException(ErrorReporter.describeChain(e), 10902000);
		}
	}
	
	/**
	 * setDefaultUseCaches(false) changes the default for URLConnections created afterwards, not
	 * only for this one. connect() is called explicitly because there is no body to write.
	 */
	public void send2HTTPGET() {
		try {
			if(urlConnection instanceof HttpURLConnection || urlConnection instanceof HttpsURLConnection) {
				urlConnection.setDoInput(true);

				((HttpURLConnection)urlConnection).setRequestMethod("GET");
				urlConnection.setRequestProperty("Connection", "Keep-Alive");
				urlConnection.setUseCaches(false);
				urlConnection.setDefaultUseCaches(false);
				urlConnection.connect();
			}
			else {
				OZ.SEND_INFO("[Warn] The protocol of this connection "
						+ "is not HTTP. So do post option is ignored");
			}
			
			int responseCode = 200;
			if(urlConnection instanceof HttpURLConnection || urlConnection instanceof HttpsURLConnection)
				responseCode = ((HttpURLConnection)urlConnection).getResponseCode();
			if(isDiscardResponse(responseCode)) {
				String strEx = "[URL : " + urlConnection.getURL() + "] returned HTTP status code " + responseCode; 
				throw new IOException(strEx);
			}
		} catch (Throwable e) {
			throw new BarcodeException(ErrorReporter.describeChain(e), 10902000);
		}
	}
	
	/**
	 * Returns true only for the listed codes, 400 to 415 and 500 to 505. For example, 404 gives
	 * true while 302 or 416 gives false, so a redirect or an unlisted code passes on to the
	 * reader.
	 */
	private boolean isDiscardResponse(int responseCode) {
		switch (responseCode) {
		case HttpURLConnection.HTTP_BAD_REQUEST: //400
		case HttpURLConnection.HTTP_UNAUTHORIZED: //401
		case HttpURLConnection.HTTP_PAYMENT_REQUIRED: //402
		case HttpURLConnection.HTTP_FORBIDDEN:	//403
		case HttpURLConnection.HTTP_NOT_FOUND:	//404
		case HttpURLConnection.HTTP_BAD_METHOD: //405
		case HttpURLConnection.HTTP_NOT_ACCEPTABLE: //406
		case HttpURLConnection.HTTP_PROXY_AUTH: //407
		case HttpURLConnection.HTTP_CLIENT_TIMEOUT: //408
		case HttpURLConnection.HTTP_CONFLICT: //409
		case HttpURLConnection.HTTP_GONE: //410
		case HttpURLConnection.HTTP_LENGTH_REQUIRED:	//411
		case HttpURLConnection.HTTP_PRECON_FAILED:	//412
		case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:	//413
		case HttpURLConnection.HTTP_REQ_TOO_LONG: //414
		case HttpURLConnection.HTTP_UNSUPPORTED_TYPE: //415
		case HttpURLConnection.HTTP_INTERNAL_ERROR: //500
		case HttpURLConnection.HTTP_NOT_IMPLEMENTED: //501
		case HttpURLConnection.HTTP_BAD_GATEWAY: //502
		case HttpURLConnection.HTTP_UNAVAILABLE: //503
		case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: //504
		case HttpURLConnection.HTTP_VERSION: //505	
			return true;
		default:
			return false;
		}
	}
	
	public void sendCommon(OZCPRequestAbstract message, CJDataOutputStream djos) {
		try {
			USLInfo uslinfo = null;
			if (!((OZReportAPI.isServerAPI() || OZReportAPI.isSchedulerAPI()) && m_URL.equals("ozserver")))
				uslinfo = (USLInfo) USLInfo.global_OZCPCache().get("USL: " + m_ip + m_port + m_URL);
			int type = 0;
			if (uslinfo != null){
				uslinfo_rc = uslinfo;
				type = uslinfo_rc.useUSL;
			}
			CJDataOutputStream djos_real = null;
			switch (type) {
			case 0:
					djos.writeInt(10001);
					if (!message.getAccessID().equals("OZ_DEFAULT_ACCESS_ID")){
						djos.writeString(message.getAccessID());
					}
					break;
			case 30:
				//USL!
				
				djos.writeInt(10003);
				if(!message.getAccessID().equals("OZ_DEFAULT_ACCESS_ID")){
					djos.writeString(message.getAccessID());
				}
				djos.writeString(uslinfo_rc.serverUSLName);
				// This takes the same lock as createSecureInputStream in fetchMessage(), so the
				// shared params and USL client are not used by two threads at once.
				synchronized(oz.cframework.cp.LoginInfo.global_OZCPCache()) { 
					uslinfo_rc.params.put("OZUSL_SERVER_URL", m_URL);
					uslinfo_rc.params.put("OZUSL_SERVER_IP", m_ip);
					
					uslinfo_rc.params.put("OZUSL_CLIENT_TYPE", String.valueOf(1));
					uslinfo_rc.params.put("OZUSL_RVIEWER_TYPE", String.valueOf(Environment.s_nRViewerType));
	
					try {
						// closing the secure stream only flushes the underlying one
						djos_real = uslinfo_rc.usl.createSecureOutputStream(new CJDataOutputStream(new FilterOutputStream(djos) {

							public void close() throws IOException {
								flush();
							}
						
						}),uslinfo_rc.params);
					} catch (Throwable e) {
						OZ.debugLine("Error: send request: " + e.getMessage());
						throw new BarcodeException(e);
					}
				}
				// From here on, the class name and body pass through the secure stream.
				if (djos_real != null) {
					djos = djos_real;
				}
				break;
			case 25:
				//NO USL
				break;
			default:
				throw new java.io.IOException("internal error: undefined USL type");
			}
			
			// With no login entry, the request carries user ID -1, session -1905 and version
			// 20210709. A login entry supplies the values that fetchMessage() stored from the last
			// reply.
			LoginInfo loginInfo = (LoginInfo)LoginInfo.global_OZCPCache().get("LOGIN: " 
					+ message.getEnvironment().getUser() 
					+ ":" + m_ip 
					+ ":" + m_port 
					+ ":" + m_URL);
			if(loginInfo != null) {
				message.getEnvironment().setUserID(loginInfo.m_uid);
				message.getEnvironment().setSessionID(loginInfo.m_session);
				message.getEnvironment().setCPYourVersion(loginInfo.m_cpVersion);
			} else {
				message.getEnvironment().setUserID(-1);
				message.getEnvironment().setSessionID(-1905);
				message.getEnvironment().setCPYourVersion(20210709);
			}
			djos.writeString(message.getClassName());
			message.write(djos);
			djos.flush();
			// Closing the secure stream pushes out its last bytes; the wrapper turns that close
			// into a flush of djos.
			if(djos_real != null)
				djos_real.close();
		} catch (IOException ex) {
			String msg = "I/O error occurred. Fail to send a message to the server.\n" + ErrorReporter.describeChain(ex);
			int errorCode = 10902000;
			if(message.getType() == 1801) {
				try {
					errorCode = ((HttpURLConnection)urlConnection).getResponseCode();					
				} catch (IOException e) {					
				}
			}			
			throw new BarcodeException(msg, errorCode);
		} catch (Throwable ex) {
			String msg = "I/O error occurred. Fail to send a message to the server.\n"
					+ ErrorReporter.describeChain(ex);
			int errorCode = 10902000;
			if(message.getType() == 1801) {
				try {
					errorCode = ((HttpURLConnection)urlConnection).getResponseCode();					
				} catch (IOException e) {		
				}
			}		
			throw new BarcodeException(msg, errorCode);
		}	
	}

	/**
	 * The stream is put in a StringRef so that fetchMessage() can swap in the decrypting stream.
	 * The finally block then closes whichever stream the holder ends with and releases the
	 * connection, even when reading fails.
	 */
	public OZCPResponseAbstract receiveMessage() throws IOException {
		StringRef holder = null;
		CJDataInputStream djis = null;
		if (isTCP)
			djis = new CJDataInputStream(new BufferedInputStream(sock.getInputStream(), BUFFER_SIZE));
		else {
			if ((OZReportAPI.isServerAPI() || OZReportAPI.isSchedulerAPI()) && m_URL.equals("ozserver")) {
				djis = new CJDataInputStream(_forServerOutput);
				_forServerOutput = null;
			}
			else {
				djis = new CJDataInputStream(new BufferedInputStream(
						new InputStreamWrapper(urlConnection.getInputStream()), 
						BUFFER_SIZE));
			}
		}
		holder = new StringRef(djis);
		
		try {
			return fetchMessage(holder);
		}
		finally {
			if (holder.value != null) {
				try {
					((CJDataInputStream)holder.value).close();
					// If close() throws, release() is skipped and the error is only logged.
					release();					
				} catch (IOException ex) {					
					OZ.SEND_ERROR("Fail to close a inpu-stream." + ex.getMessage(), ex);
					BarcodeException.printStackTrace_Debug(ex);
				}
			}
		}
	}
	
	/**
	 * Opens the response stream without reading a message; the caller reads it later. A holder
	 * whose value is "Content-Type" gets back the response content type, or "" when there is none.
	 * This only happens in HTTP mode; a null holder is allowed.
	 */
	public CJDataInputStream receiveMessageCore2(StringRef holder) throws IOException {
		CJDataInputStream djis = null;
		if (isTCP) 
			djis = new CJDataInputStream(new BufferedInputStream(sock.getInputStream(), BUFFER_SIZE));
		else {
			djis = new CJDataInputStream(new BufferedInputStream(
					new InputStreamWrapper(urlConnection.getInputStream()), 
					BUFFER_SIZE));
			
			if (holder != null && ((String)holder.value).equals("Content-Type")) {
				holder.value = urlConnection.getContentType();
				if (holder.value == null)
					holder.value = "";
			}
		}
		
		OZ.SEND_DEBUG("Opened a input-stream.");
		return djis;
	}
	
	/**
	 * Only header 10003 changes the read path, by decoding the rest with the USL client from the
	 * last send. Any other header value is followed directly by the class name. No access ID is
	 * read back.
	 */
	public OZCPResponseAbstract fetchMessage(StringRef holder) throws IOException {
		CJDataInputStream djis = (CJDataInputStream)holder.value;
		int msgCode = djis.readInt();
		switch (msgCode) {
		case 10003:
			if (uslinfo_rc != null && uslinfo_rc.usl != null) {
				synchronized(oz.cframework.cp.LoginInfo.global_OZCPCache()) { 
					try {
						djis = uslinfo_rc.usl.createSecureInputStream(djis, getUSLServerParams());
					} catch (Throwable e) {
						throw new StreamException(e);
					}
				}
			}
		}
		
		String clzName = djis.readString();
		OZCPResponseAbstract m = null;
		try {
			// replaceAll treats its pattern as a regex, so "oz.framework.cp.X" becomes
			// "oz.cframework.cp.X". The class must have a public no-argument constructor.
			m = (OZCPResponseAbstract)Class.forName(clzName.replaceAll("oz.framework.", "oz.cframework.")).newInstance();
			m.read(djis);
			
			LoginInfo loginInfo = (LoginInfo)LoginInfo.global_OZCPCache().get("LOGIN: " 
					+ m.getEnvironment().getUser() 
					+ ":" + m_ip 
					+ ":" + m_port 
					+ ":" + m_URL);
			if(loginInfo != null){
				// The returned session is stored before the -1905 check. An expired session
				// therefore stays in the cache, and the next sendCommon() sends -1905 again.
				loginInfo.m_session = m.getEnvironment().getSessionID();
				loginInfo.m_cpVersion = m.getEnvironment().getCPYourVersion();
				if(m.getEnvironment().getSessionID() == -1905){
					throw new OZCPException(82000, 
							"Session is invalid. Session time is over. Server forcibly logout user : " + m.getEnvironment().getUser());

				}
			}
			
			// A server error reply is turned into an exception only after the session bookkeeping
			// above.
			if (m instanceof OZCPExceptionMessage) {
				throw new OZCPException(((OZCPExceptionMessage)m).getMessage());
			}
		} 
		catch (ClassNotFoundException ex) {
			throw new OZCPException(ex);
		}
		catch (OZCPException ex) {
			// Rethrown as it is, so the Throwable branch below does not wrap it as a
			// BarcodeException.
			throw ex;
		}
		catch (Throwable ex) {
			throw new BarcodeException(ex);
		}
		// The caller gets back the stream actually used, so receiveMessage() closes the outermost
		// one.
		holder.value = djis;
			
		return m;
	}
	
	/**
	 * Holds the in-process reply between send2HTTP() and receiveMessage().
	 */
	private ByteArrayInputStream _forServerOutput;
	
	public void setUSLServerParams(CJOZAttributeList list) {
		if (m_pUSLServerParams == null)
			m_pUSLServerParams = new CJOZAttributeList();
		// Entries are merged, so keys from earlier calls remain unless overwritten.
		m_pUSLServerParams.putAll(list);
	}

	public CJOZAttributeList getUSLServerParams() {
		if (m_pUSLServerParams == null)
			m_pUSLServerParams = new CJOZAttributeList();
		return m_pUSLServerParams;
	}
	private JApplet m_pOleControl = null;

	public void SetOleControl(JApplet pOleControl) {
		m_pOleControl = pOleControl;
	}
	
}
