/*
 * Holds one client's session identity and the protocol version it shares with the server, and
 * carries it to and from a stream as a keyed attribute list. The constructor works out the viewer
 * type values from the current API and session state. read fills the instance fields and also sets
 * process-wide static flags such as form, chat, braille and handwriting use, license bits and the
 * server time. write sends the instance fields together with static hardware details, which
 * GetClientInfo fills in under a lock on first use. GetClientInfo has to run before write for
 * those hardware keys to carry values.
 */
package oz.cframework.cp.io;

import app.system.DesktopUtil;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import game.client.util.CJOZAttributeList;

import java.io.IOException;

import app.core.OZ;
import app.core.SessionState;
import oz.api.OZReportAPI;
import oz.viewer.error.ReportableException;

public class Environment {
	/**
	 * Lowered by setCPYourVersion to the smaller of the two versions, so message writers compare
	 * against it to pick a wire layout both sides understand.
	 */
	private int cpYourVersion;	// cp version of client
	private int cpMyVersion;	// cp version of myself

	private String	bornTime = "";
	private String	user = "";
	private String	password = "";
	private int		user_id;
	private int 	sessionID;
	
	private String clientIP = "";
	private String clientOS = "";
	private String timeZone = "";
	private String jvm = "";
	
	private int		nViewerType;	// FW뷰어 종류
	private int		nRViewerType;	// AD 뷰어 종류
	
	/**
	 * Lock object that GetClientInfo synchronizes on, so the three static client fields are probed
	 * and assigned by one thread at a time.
	 */
	public static final String s_strClientLock = new String("");
	public static String s_strClientIP = "";				// 클라이언트 IP
	public static String s_strClientMacAddress = "";		// MAC 주소
	public static String s_strClientDiskSeNum = "";			// HDD 일련번호
	
	public static String s_strClientDeviceInfoHash = "";	// 디바이스 식별 해시값
	
	public static boolean s_beForm = false;					// 양식입력기 사용 여부
	public static int s_nMultiScreenLic = 0;				// 채팅/문서연결/원격설치 라이센스
	public static boolean s_bDialogueFlow = false;			// 대화 흐름분석 기능 여부
	public static boolean s_bBraille = false;				// 점자 디자인 사용 여부
	public static boolean s_bHandWrite = false;				// 필기체 입력기 사용 여부
	public static long  s_serverTime = 0;					// 서버 시간
	public static long  s_clientTime = 0;					// 서버 시간을 받은 시점의 클라이언트OS 시간
	public static boolean s_bServerUserSecurity = false;			// 회원보안 기능이 서버에 있는 경우
	
	public static String s_strClientMsgSecureLevel = "";			// 메세지 보안 레벨
	public static boolean s_bMultiScreenChat = false;			// 전자문서창 분리기능
	
	/**
	 * Bit masks: DEVTIME spans the upper 16 bits (RD, AD, QD, EM, RM), RUNTIME spans the low byte
	 * (RV, AV) and ETC spans the second byte (SH); ANY sets all 32 bits, which as an int is -1.
	 */
	public static final int VIEWER_TYPE_NONE 		= 0x0000;
	public static final int VIEWER_TYPE_ANY 		= 0xFFFFFFFF;
	public static final int VIEWER_TYPE_DEVTIME		= 0xFFFF0000;
	public static final int VIEWER_TYPE_RD 			= 0x00010000;
	public static final int VIEWER_TYPE_AD 			= 0x00100000;
	public static final int VIEWER_TYPE_QD 			= 0x01000000;
	public static final int VIEWER_TYPE_EM 			= 0x02000000;
	public static final int VIEWER_TYPE_RM 			= 0x04000000;
	
	public static final int VIEWER_TYPE_RUNTIME 	= 0x000000FF;
	public static final int VIEWER_TYPE_RV 			= 0x00000001;
	public static final int VIEWER_TYPE_AV 			= 0x00000010;
	public static final int VIEWER_TYPE_ETC 		= 0x0000FF00;

	public static final int VIEWER_TYPE_SH			= 0x00000100;
	
	public static final int	RVIEWER_TYPE_NONE			= 0x00000000;
	public static final int	RVIEWER_TYPE_ACTIVEX		= 0x00000001;
	public static final int	RVIEWER_TYPE_APPLET			= 0x00000100;
	public static final int	RVIEWER_TYPE_WPF			= 0x00001000;
	public static final int	RVIEWER_TYPE_SILVERLIGHT	= 0x00002000;
	public static final int	RVIEWER_TYPE_FLASH			= 0x00010000;
	public static final int	RVIEWER_TYPE_IPHONE			= 0x00100000;
	public static final int	RVIEWER_TYPE_ANDROID		= 0x01000000;
	public static final int	RVIEWER_TYPE_HTML			= 0x10000000;
	
	public static final int	RVIEWER_TYPE_WINRT			= 0x00200000;
	public static final int	RVIEWER_TYPE_DESIGNER		= 0x00400000;	// 디자이너용(RVIEWER_TYPE_HTML과 구분)
	
	/**
	 * Default for nViewerType in every new instance; being final, setViewerType is the only way to
	 * change a single instance.
	 */
	public static final int s_nViewerType = VIEWER_TYPE_RV;
	
	/**
	 * Starting value for nRViewerType; the constructor may replace it per instance with NONE or
	 * HTML.
	 */
	public static int s_nRViewerType = RVIEWER_TYPE_APPLET;
	
	/**
	 * Both versions start equal, and user_id and sessionID start at -1 until a read or a setter
	 * supplies real values.
	 */
	public Environment() {

		cpYourVersion = 20210709;
		cpMyVersion	  = 20210709;
		
		user_id		  = -1;
		sessionID	  = -1;

		nViewerType = s_nViewerType;
		nRViewerType = s_nRViewerType;

		// In API mode with no other-API call, no client viewer type is reported.
		if (true==OZReportAPI.isAPI() && false==OZReportAPI.isOtherAPICall())
		{
			nRViewerType = RVIEWER_TYPE_NONE;
		}
		
		
		// This check runs after the API check, so HTML mode wins: when both hold, nRViewerType
		// ends up as HTML and not NONE.
		if (SessionState.current().htmlViewerMode != 0 || SessionState.current().htmlViewer)
		{
			nRViewerType = 	RVIEWER_TYPE_HTML;
		}
		
	}

	/**
	 * << Getter methods >>
	 */
	public String getBornTime() {
		return bornTime;
	}

	public int getCPMyVersion() {
		return cpMyVersion;
	}

	public int getCPYourVersion() {
		return cpYourVersion;
	}

	public String getPassword() {
		return password;
	}

	public int getSessionID() {
		return sessionID;
	}

	public String getUser() {
		return user;
	}

	public int getUserID() {
		return user_id;
	}

	/**
	 * << Setter methods >>
	 */
	public void setBornTime(String bornTime) {
		this.bornTime = bornTime;
	}

	/**
	 * Set CP version of your client
	 * 
	 * @param version local cp version from your client
	 */
	public void setCPYourVersion(int version) {
		// Keeps the negotiated version at or below our own, e.g. own 20210709 and client 20110224
		// gives 20110224, while a client value of 20300101 stays at 20210709.
		cpYourVersion = OZ.minInt(cpMyVersion, version);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setUserID(int user_id) {
		this.user_id = user_id;
	}

	/**
	 * Getter
	 */
	public String getClientIP() {
		return clientIP;
	}

	/**
	 * Setter
	 */
	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	/**
	 * Getter
	 */
	public String getClientOS() {
		return clientOS;
	}

	/**
	 * Setter
	 */
	public void setClientOS(String clientOS) {
		this.clientOS = clientOS;
	}

	/**
	 * Getter
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * Setter
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Setter
	 */
	public void setJVMVersion(String jvm) {
		this.jvm = jvm;
	}

	/**
	 * Getter
	 */
	public String getJVMVersion() {
		return jvm;
	}

	/**
	 * Setter
	 */
	public void setViewerType(int nViewerType) {
		this.nViewerType = nViewerType;
	}

	/**
	 * Getter
	 */
	public int getViewerType()
	{
		return this.nViewerType;
	}

	/**
	 * Environment text from reader
	 * 
	 * @param reader
	 * @throws IOException
	 */
	public void read(CJDataInputStream reader) throws IOException {
		// Decodes one attribute list and maps each short key to a field; sessionID, user_id and
		// the version go through OZ.parseIntLenient, and the version then passes through
		// setCPYourVersion.
		CJOZAttributeList properties = new CJOZAttributeList();
		properties.read(reader);

		user = properties.get("un");
		password = properties.get("p");
		sessionID = OZ.parseIntLenient(properties.get("s"));

		setCPYourVersion(OZ.parseIntLenient(properties.get("cv")));

		bornTime = properties.get("t");
		clientIP = properties.get("i");
		clientOS = properties.get("o");
		timeZone = properties.get("z");
		jvm      = properties.get("j");
		
		user_id  = OZ.parseIntLenient(properties.get("d"));
		
		// The boolean feature flags are sticky: once one read has set a flag to true, later reads
		// skip it and cannot clear it.
		if (s_beForm == false)
			s_beForm = properties.get("ef").equals("Y") ? true : false;
		
		String sLicMulti = properties.get("ml");
		
		// 값이 없으면 기존 라이센스 상태를 그대로 유지한다.
		if (OZ.isNullOrEmptyText(sLicMulti) == false) {
			int nLicMulti = OZ.parseIntLenient(sLicMulti);
			// License bits build up by OR across reads, e.g. existing 1 and incoming 2 give 3; a
			// missing or empty "ml" leaves the value as it was.
			s_nMultiScreenLic |= nLicMulti;
		}
		
		// 대화 흐름분석 기능 여부
		if (s_bDialogueFlow == false)
			s_bDialogueFlow = properties.get("df").equals("Y") ? true : false;
		
		if (s_bHandWrite == false)
			s_bHandWrite = properties.get("hw").equals("Y") ? true : false;
		
		if (s_bBraille == false)
			s_bBraille = properties.get("bl").equals("Y") ? true : false;
		
		// 서버 시간을 받으면 그 시점의 클라이언트OS 시간도 함께 기록
		String sTime = properties.get("ot");
		if (OZ.isNullOrEmptyText(sTime) == false) {
			// Long.parseLong throws NumberFormatException on text that isn't a number, and that
			// exception is not caught here; a value of zero or below leaves both times as they
			// were.
			long lNowTime = Long.parseLong(sTime);
			if (lNowTime > 0) {
				s_serverTime = lNowTime;
				// The client clock reading is taken at the same moment as the server time, so the
				// gap between the two clocks can be worked out later.
				s_clientTime = System.currentTimeMillis();
			}
		}
		
		if (s_bServerUserSecurity == false)
			s_bServerUserSecurity = properties.get("us").equals("Y") ? true : false;
		
		// 메세지 보안 레벨
		s_strClientMsgSecureLevel = properties.get("ce");

		// 전자문서창 분리 설정
		if (s_bMultiScreenChat == false)
			s_bMultiScreenChat = properties.get("mc").equals("Y") ? true : false;  
	}

	/**
	 * Text stream to write environment
	 * 
	 * @param writer
	 * @throws IOException
	 */
	public void write(CJDataOutputStream writer) throws IOException {
		// Sends cpMyVersion and not the negotiated cpYourVersion, so the server learns this side's
		// own version.
		CJOZAttributeList properties = new CJOZAttributeList();

		properties.put("un", user);
		properties.put("p", password);
		properties.put("s", OZ.toStringOf(sessionID));
		properties.put("cv", OZ.toStringOf(cpMyVersion));
		properties.put("t", bornTime);
		properties.put("i", clientIP);
		properties.put("o", clientOS);
		properties.put("z", timeZone);
		properties.put("j", jvm);
		properties.put("d", OZ.toStringOf(user_id));
		properties.put("r", OZ.toStringOf(nViewerType));
		
		// In API mode the viewer type is sent as NONE unless the session asks for it to be sent.
		if (true==OZReportAPI.isAPI() && false==SessionState.current().sendViewerTypeInAPI )
		{
			properties.put("rv", OZ.toStringOf(RVIEWER_TYPE_NONE));
		}
		else 
		{
			properties.put("rv", OZ.toStringOf(nRViewerType));
		}

		// 클라이언트 아이피
		properties.put("xi", s_strClientIP);
		
		// 클라이언트 MAC 주소
		properties.put("xm", s_strClientMacAddress);
		
		// 클라이언트 HDD 일련번호
		properties.put("xh", s_strClientDiskSeNum);
		
		properties.put("pi", SessionState.current().deviceInfo);
		properties.put("fd", SessionState.current().deviceFingerprint);
		
		properties.write(writer);
	}
	
	// s_strClientIP 등이 설정되지 않은 경우 강제로 설정함
	public void GetClientInfo() {
		// Fills only fields that are still null or empty, so repeated calls do not probe the
		// hardware again; any Throwable is caught and only printed for debugging, and fields not
		// yet filled keep their old values.
		synchronized(s_strClientLock) {
			try {
				if (OZ.isNullOrEmptyText(s_strClientIP)) {					
					s_strClientIP = DesktopUtil.getIpAddresses();
				}
				if (OZ.isNullOrEmptyText(s_strClientMacAddress)) {
					s_strClientMacAddress = DesktopUtil.getHardwareAddresses();
				}
				// 클라이언트 HDD 일련번호
				if (OZ.isNullOrEmptyText(s_strClientDiskSeNum)) {					
					s_strClientDiskSeNum = DesktopUtil.getHardDiskSerialNumberV2();
				}
			} catch (Throwable te) {
				ReportableException.printStackTrace_Debug(te);
			}
		}
	}
}
