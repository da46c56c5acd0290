/*
 * Holds the server address (IP and port, or URL) and credentials, and runs request/reply exchanges
 * with the server through a MessageBroker that a setConnectionInfo overload builds. The ping, USL,
 * login, logout and admin exchanges all follow one pattern: connect, stamp user and password
 * through setUserInMessage, set a numeric type and the access ID, send, read one reply, then
 * release in a finally block. Login results and USL details go into shared global caches keyed by
 * user and endpoint, so later calls with the same key skip the server. A setConnectionInfo
 * overload must run before any exchange, because only it creates the broker.
 */
package oz.cframework.cp.client;

import java.io.IOException;

import javax.swing.JApplet;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.SessionState;
import oz.api.OZReportAPI;
import oz.cframework.cp.LoginInfo;
import oz.cframework.cp.MessageBroker;
import oz.cframework.cp.OZCPException;
import oz.cframework.cp.USLInfo;
import oz.cframework.cp.message.FrameworkRequestServerInfo;
import oz.cframework.cp.message.FrameworkRequestUSL;
import oz.cframework.cp.message.FrameworkResponseServerInfo;
import oz.cframework.cp.message.FrameworkResponseUSL;
import oz.cframework.cp.message.OZCPRequestAbstract;
import oz.cframework.cp.message.repository.OZRepositoryRequestUserID;
import oz.cframework.cp.message.repository.OZRepositoryRequestUserLogin;
import oz.cframework.cp.message.repository.OZRepositoryResponseUserID;
import oz.cframework.cp.message.repository.OZRepositoryResponseUserLogin;
import game.client.util.CJOZAttributeList;
import oz.usl.OZCUSLClient;

public class OZAPIChannel {
	/**
	 * loginAminToServer reports true only when the server returns exactly this user id.
	 */
	public static final int ADMIN_ID = 1048576;

	String m_ip = "";
	int m_port = 0;
	String m_id = "";
	String m_pwd = "";
	boolean m_bAutoLogin;
	String m_url = "";
	/**
	 * Chooses whether a loaded USL client gets the server IP or the server URL.
	 */
	boolean isTCP = false;
	boolean m_bCompress = false;

	/**
	 * Stays null after the no-argument constructor until a setConnectionInfo overload builds it.
	 */
	public MessageBroker broker = null;

	boolean try_usl_check = false;

	private Object m_hWndViewer;

	/**
	 * Leaves the broker unset, so a setConnectionInfo overload must be called before connect or
	 * any exchange.
	 */
	public OZAPIChannel() {
		try_usl_check = false;
		m_bCompress = false;
		m_port = 0;
		m_ip = "";
		m_url = "";
		m_strAccessID = "OZ_DEFAULT_ACCESS_ID";
	}

	public OZAPIChannel(String ip, int port, String id, String pwd) {
		this(ip, port, id, pwd, true);
	}

	/**
	 * With bAutoLogin true the login request goes out inside this call, so it carries whatever
	 * access ID is in effect at that point.
	 */
	public OZAPIChannel(String ip, int port, String id, String pwd, boolean bAutoLogin) {
		setConnectionInfo(ip, port, id, pwd, bAutoLogin);
		isTCP = true;
	}

	public OZAPIChannel(String url, String id, String pwd) {
		this(url, id, pwd, true);
	}

	public OZAPIChannel(String url, String id, String pwd, boolean bAutoLogin) {
		setConnectionInfo(url, id, pwd, bAutoLogin);
		isTCP = false;
	}

	public void setConnectionInfo(String ip, int port, String id, String pwd) {
		setConnectionInfo(ip, port, id, pwd, true);
	}

	public void setConnectionInfo(String ip, int port, String id, String pwd, boolean bAutoLogin) {
		m_ip = ip;
		m_port = port;
		m_id = id;
		m_pwd = pwd;

		m_bAutoLogin = bAutoLogin;
		if ("".equals(m_id)) {
			m_id = "guest";
			m_pwd = "guest";
		} else if ("".equals(m_pwd)) {
			LoginInfo loginInfo = (LoginInfo) LoginInfo.global_OZCPCache().get("LOGIN: " + m_id + ":" + ("".equals(m_url) ? (m_ip + ":" + m_port + ":") : ":0:") + m_url);
			if (loginInfo != null) {
				m_pwd = loginInfo.m_strPass;
			}
		}

		// Each call replaces the broker and hands it the viewer handle and OLE control held so
		// far.
		broker = new MessageBroker(ip, port);
		broker.SetViewerHandle(m_hWndViewer);
		broker.SetOleControl(m_pOleControl);

		// With automatic access IDs the value depends only on IsBareServer and overrides any
		// SetAccessID value. It is set before the login below so that the login request carries
		// it.
		if (SessionState.current().autoAccessID) {
			if (IsBareServer()) {
				m_strAccessID = "OZ_DEFAULT_ACCESS_ID";
			} else {
				m_strAccessID = "";
			}
		}

		if (bAutoLogin)
			loginToServer();
		isTCP = true;
	}

	public void setConnectionInfo(String url, String id, String pwd) {
		setConnectionInfo(url, id, pwd, true);
	}

	public void setConnectionInfo(String url, String id, String pwd, boolean bAutoLogin) {
		m_url = url;
		m_id = id;
		m_pwd = pwd;

		m_bAutoLogin = bAutoLogin;

		if ("".equals(m_id)) {
			m_id = "guest";
			m_pwd = "guest";
		} else if ("".equals(m_pwd)) {
			LoginInfo loginInfo = (LoginInfo) LoginInfo.global_OZCPCache().get("LOGIN: " + m_id + ":" + ("".equals(m_url) ? (m_ip + ":" + m_port + ":") : ":0:") + m_url);
			if (loginInfo != null) {
				m_pwd = loginInfo.m_strPass;
			}
		}

		// Unlike the IP variant, this broker is not given the OLE control.
		broker = new MessageBroker(url);
		broker.SetViewerHandle(m_hWndViewer);

		if (SessionState.current().autoAccessID) {
			if (IsBareServer()) {
				m_strAccessID = "OZ_DEFAULT_ACCESS_ID";
			} else {
				m_strAccessID = "";
			}
		}

		if (bAutoLogin)
			loginToServer();
		isTCP = false;
	}

	public String getServerIP() {
		return m_ip;
	}

	public int getServerPort() {
		return m_port;
	}

	public String getServerURL() {
		return m_url;
	}

	public String getUser() {
		return m_id;
	}

	public String getPasswd() {
		return m_pwd;
	}

	public void connect() {
		broker.connect();
	}

	public void release() throws java.io.IOException {
		broker.release();
	}

	public void SetCompress(boolean bCompress) {
		m_bCompress = bCompress;
	}

	public boolean getCompress() {
		return m_bCompress;
	}

	/**
	 * Only swaps the credentials used by later setUserInMessage calls; it neither logs in nor
	 * touches the login cache.
	 */
	public void setAdmin(String id, String pwd) {
		m_id = id;
		m_pwd = pwd;
	}

	public void setAdminName(String id) {
		m_id = id;
	}

	/**
	 * Kept in the field too, so that a broker built later by setConnectionInfo also receives it.
	 */
	public void SetViewerHandle( Object hWnd ) {
		m_hWndViewer = hWnd;
		if( broker != null ) {
			broker.SetViewerHandle( m_hWndViewer ); 
		}
	}
	
	public Object GetViewerHandle() {
		return m_hWndViewer;
	}
	
	/**
	 * Only the user and password carry values; client IP, OS, JVM version and time zone are sent
	 * as empty strings.
	 */
	public void setUserInMessage(OZCPRequestAbstract msg) {
		msg.env.setUser(m_id);
		msg.env.setPassword(m_pwd);
		msg.env.setClientIP("");
		msg.env.setClientOS("");
		msg.env.setJVMVersion("");
		msg.env.setTimeZone("");
	}
	
	/**
	 * Returns true only if a server-info reply (type 411) arrives, casts to
	 * FrameworkResponseServerInfo and answers getVersion; any Throwable along the way yields
	 * false.
	 */
	public boolean ping() {
		try {
			FrameworkRequestServerInfo ping = new FrameworkRequestServerInfo();
			FrameworkResponseServerInfo pong = null;

			connect();

			setUserInMessage(ping);
			ping.setType(411);
			ping.setAccessID(GetAccessID());
			broker.sendMessage(ping);

			pong = (FrameworkResponseServerInfo) broker.receiveMessage();
			pong.getVersion();
			return true;
		} catch (Throwable t) {
			return false;
		} finally {
			try {
				release();
			} catch (IOException e) {
			}
		}
	}

	public void getUSL(String reportName, String categoryName, CJOZAttributeList itemList) {
		// In server or scheduler API mode, a URL of exactly "ozserver" returns at once, leaving
		// itemList and the cache untouched.
		if (OZReportAPI.isServerAPI() || OZReportAPI.isSchedulerAPI()) {
			// server api
			String chkSVR = "ozserver";
			if (m_url.equals(chkSVR))
				return;
		}

		// The caller's list gets the category and name before the cache check, so a cache hit
		// merges them into the stored params too.
		if (itemList != null) {
			itemList.put("OZUSL_ITEM_CATEGORY", categoryName);
			itemList.put("OZUSL_ITEM_NAME", reportName);
		}

		// Locks the login cache rather than the USL cache, so USL fetches, logins and logouts on
		// every channel wait for one another.
		synchronized (LoginInfo.global_OZCPCache()) {
			USLInfo uslInfo = (USLInfo) USLInfo.global_OZCPCache().get("USL: " + m_ip + m_port + m_url);
			if (uslInfo != null) {
				if (itemList != null)
					uslInfo.params.putAll(itemList);
				return;
			}
			try {
				connect();

				FrameworkRequestUSL request = new FrameworkRequestUSL();
				FrameworkResponseUSL reponse = null;
				
				setUserInMessage(request);
				request.setType(900);
				request.setReportName(reportName);
				request.setCategoryName(categoryName);
				request.setAccessID(GetAccessID());
				
				broker.sendMessage(request);
				reponse = (FrameworkResponseUSL) broker.receiveMessage();
				String servUslName = reponse.getServerUSLName();
				String clientUslClassName = reponse.getClientUSLName();

				uslInfo = new USLInfo();
				// The entry is cached before the reply is checked, so a server without USL is
				// remembered with useUSL 0 and is not asked again.
				USLInfo.global_OZCPCache().put("USL: " + m_ip + m_port + m_url, uslInfo);
				uslInfo.serverUSLName = servUslName;

				if (servUslName == null || servUslName.equals("")) {
					uslInfo.useUSL = 0;// no USL
					return;
				}
				
				uslInfo.useUSL = reponse.getUSLVersion();
				try {
					// only USL version 30 loads a client class
					if (uslInfo.useUSL == 30) {
						if (clientUslClassName != null && !clientUslClassName.equals("")) {
							// Loads the class by name and builds it with its no-argument
							// constructor; a class that is not an OZCUSLClient fails the cast and
							// goes to the general catch below.
							uslInfo.usl = (OZCUSLClient) Class.forName(clientUslClassName).newInstance();
							if (isTCP)
								uslInfo.usl.setServerIP(m_ip);
							else
								uslInfo.usl.setServerURL(m_url);
							uslInfo.usl.SetOleControl(m_pOleControl);
							uslInfo.params = new CJOZAttributeList();
							if (itemList != null)
								uslInfo.params.putAll(itemList);
						} else {
							throw new OZCPException("USL Class name is null.");
						}
					}
				} catch (java.lang.ClassNotFoundException ee) {
					throw new Exception("Fail to Load USL client: " + ee.getMessage(), ee);
				} catch (java.lang.UnsupportedClassVersionError ee) {
					throw new Exception("Fail to Load USL client: " + ee.getMessage(), ee);
				}
			} catch (IOException e) {
				throw new OZCPException(e);
			} catch (Exception e) {
				USLInfo.global_OZCPCache().remove("USL: " + m_ip + m_port + m_url);
				throw new OZCPException(e);
			} finally {
				try {
					release();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Asks the server (type 901) on every call, with no caching; only IOException is wrapped, and
	 * other failures pass through.
	 */
	public boolean isServerUseUSL() {
		boolean isUSL = false;
		try {
			connect();

			FrameworkRequestUSL request = new FrameworkRequestUSL();
			FrameworkResponseUSL reponse = null;

			setUserInMessage(request);

			request.setType(901);
			request.setAccessID(GetAccessID());
			
			broker.sendMessage(request);
			reponse = (FrameworkResponseUSL) broker.receiveMessage();
			isUSL = reponse.useUSL();
		} catch (IOException e) {
			throw new OZCPException(e);
		} finally {
			try {
				release();
			} catch (IOException e) {
			}
		}
		return isUSL;
	}
	
	/**
	 * Sends strPass as the user name of a type 110 request and compares the returned uid with
	 * ADMIN_ID. Unlike the other exchanges, an IOException reaches the caller unwrapped.
	 */
	public boolean loginAminToServer(String strPass) throws IOException {

		OZRepositoryRequestUserID request = new OZRepositoryRequestUserID();
		OZRepositoryResponseUserID reponse = null;
        
		int uid = 0;
		try {
			connect();

			setUserInMessage(request);

			request.setType(110);
            request.setUserName(strPass);
			request.setAccessID(GetAccessID());

			broker.sendMessage(request);
			reponse = (OZRepositoryResponseUserID) broker.receiveMessage();
			uid = reponse.getUid();
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				release();
			} catch (IOException e) {
			}
		}

		if (uid == ADMIN_ID)
			return true;
		else
			return false;
	}

	public void setUSLServerParams(CJOZAttributeList attrList) {
		broker.setUSLServerParams(attrList);
	}

	public CJOZAttributeList getUSLServerParams() {
		return broker.getUSLServerParams();
	}

	/**
	 * A cached entry answers with its stored isCheckLogin and no server contact; otherwise a type
	 * 176 request decides.
	 */
	public boolean loginToServer() {
		boolean ret = false;

		OZRepositoryRequestUserLogin request = new OZRepositoryRequestUserLogin();
		OZRepositoryResponseUserLogin reponse = null;

		synchronized (LoginInfo.global_OZCPCache()) {
			LoginInfo loginInfo = (LoginInfo) LoginInfo.global_OZCPCache().get("LOGIN: " + m_id + ":" + m_ip + ":" + m_port + ":" + m_url);
			if (loginInfo != null) {
				return loginInfo.isCheckLogin;
			}

			try {
				connect();

				setUserInMessage(request);

				request.setType(176);
				request.setAccessID(GetAccessID());

				broker.sendMessage(request);
				reponse = (OZRepositoryResponseUserLogin) broker.receiveMessage();
				ret = reponse.getCheckEnableLogin();
				// Only accepted logins are cached, so a refused login is retried against the
				// server on the next call.
				if (ret) {
					LoginInfo.global_OZCPCache().put("LOGIN: " + m_id + ":" + m_ip + ":" + m_port + ":" + m_url, new LoginInfo(ret, reponse.getEnvironment().getSessionID(), reponse.getEnvironment().getUserID(), reponse.getEnvironment().getCPYourVersion()));
				}
			} catch (IOException e) {
				// The failure is reported through OZ.SEND_ERROR and then rethrown wrapped in
				// OZCPException.
				OZ.SEND_ERROR("Error occured during user login state" + e.getMessage());
				throw new OZCPException(e);
			} finally {
				try {
					release();
				} catch (IOException e) {
				}
			}
			return ret;
		}
	}

	/**
	 * Sends a type 189 request with uid -1 and ignores the reply's content.
	 */
	public void logoutToServer() {
		OZRepositoryRequestUserLogin request = new OZRepositoryRequestUserLogin();
		OZRepositoryResponseUserLogin reponse = null;

		synchronized (LoginInfo.global_OZCPCache()) {
			try {
				connect();

				setUserInMessage(request);

				request.setType(189);
				request.setUid(-1);
				request.setAccessID(GetAccessID());

				broker.sendMessage(request);
				reponse = (OZRepositoryResponseUserLogin) broker.receiveMessage();

				// The cached login is dropped only after a reply arrives; if the exchange fails,
				// loginToServer keeps answering from the cache.
				LoginInfo.global_OZCPCache().remove("LOGIN: " + m_id + ":" + m_ip + ":" + m_port + ":" + m_url);
			} catch (IOException e) {
				BarcodeException.printStackTrace_Debug(e);
				throw new OZCPException(e);
			} finally {
				try {
					release();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Passed to brokers built by the IP variant of setConnectionInfo and to USL clients created in
	 * getUSL, so it has to be set before those calls to reach them.
	 */
	private JApplet m_pOleControl = null;

	public void SetOleControl(JApplet p) {
		m_pOleControl = p;
	}

	// the constructors that log in at once send it before SetAccessID can be called
	private String m_strAccessID = "OZ_DEFAULT_ACCESS_ID";
	/**
	 * While automatic access IDs are on, the argument is ignored and IsBareServer alone decides
	 * the value.
	 */
	public void SetAccessID(String strAccessID) {
		if (SessionState.current().autoAccessID) {
			if (IsBareServer()) {
				m_strAccessID = "OZ_DEFAULT_ACCESS_ID";
			} else {
				m_strAccessID = "";
			}
		} else
			m_strAccessID = strAccessID;
	}

	public String GetAccessID() {
		return m_strAccessID;
	}

	public boolean IsBareServer() {
		boolean isBareServer = false;
		if (m_url.length() > 0) {
			String strLower = m_url.toLowerCase();
			if (strLower.indexOf("http://127.0.0.1:") != -1 || strLower.indexOf("/bareserver") != -1) {
				isBareServer = true;
			}
		} else {
			if (OZ.compareIgnoreCase(m_ip, "127.0.0.1") != -1) {
				isBareServer = true;
			}
		}
		return isBareServer;
	}
}
