/*
 * Holds the session and client settings exchanged with a peer: user name and password, session and
 * user IDs, protocol version, client IP, OS, time zone, hardware identifiers, viewer types and
 * feature flags. read() fills the fields from an OZAttributeList keyed by short codes and decodes
 * "[encryptedforserver]." values through ParamCipher. write() builds the same kind of list, but
 * takes several flags from LicenseHandler instead of the fields. Credentials that arrive in the
 * prefixed form are kept as received in encUser and encPassword, and write() sends those originals
 * when encrypted is set.
 */
package oz.framework.cp.io;

import java.io.IOException;

import oz.framework.cp.ParamCipher;
import oz.server.LicenseHandler;
import oz.util.OZAttributeList;
import oz.util.StringUtil;

public class Environment
{
    public static final int VIEWER_TYPE_NONE         = 0x000000;
	public static final int VIEWER_TYPE_ANY          = -1;
    /**
     * Equals -0x10000; as a bit mask it covers bit 16 and up, where the RD, AD, QD, EM and RM bits
     * lie.
     */
    public static final int VIEWER_TYPE_DEVTIME      = 0x010000 * -1;   // 디자인 타임
    /**
     * As a mask it covers the low byte, which holds RV (0x1) and AV (0x10).
     */
    public static final int VIEWER_TYPE_RUNTIME      = 0x0000FF;        // 런 타임

	// 그룹 서비스
    public static final int VIEWER_TYPE_RD           = 0x010000;        // 리포트 디자이너
    public static final int VIEWER_TYPE_AD           = 0x100000;        // 어그리게이션 디자이너
    public static final int VIEWER_TYPE_QD           = 0x01000000;        // 쿼리 빌더
	public static final int VIEWER_TYPE_EM           = 0x02000000;      // 엑셀 템플릿 디자이너 인터페이스 VIEWER 타입
	public static final int VIEWER_TYPE_RM           = 0x04000000;      // 리포트 생성기

	// 개별 서비스
	public static final int VIEWER_TYPE_RV           = 0x000001;        // 리포트 뷰어
	public static final int VIEWER_TYPE_AV           = 0x000010;        // 어그리게이션 뷰어

    //기타 서비스
    public static final int VIEWER_TYPE_ETC          = 0x00FF00;
    /**
     * SH and PS both fall inside the 0x00FF00 mask of VIEWER_TYPE_ETC.
     */
    public static final int VIEWER_TYPE_SH           = 0x000100;        // 세션 홀더
    public static final int VIEWER_TYPE_PS           = 0x000200;        // 전자 결제

    public static final int RVIEWER_TYPE_NONE        = 0x00000000;
    public static final int RVIEWER_TYPE_ACTIVEX     = 0x00000001;
    public static final int RVIEWER_TYPE_APPLET      = 0x00000100;
    public static final int RVIEWER_TYPE_WPF         = 0x00001000;
    public static final int RVIEWER_TYPE_SILVERLIGHT = 0x00002000;
    public static final int RVIEWER_TYPE_FLASH       = 0x00010000;
    public static final int RVIEWER_TYPE_IPHONE      = 0x00100000;
    public static final int RVIEWER_TYPE_ANDROID     = 0x01000000;

    public static final int RVIEWER_TYPE_HTML        = 0x10000000;
    public static final int RVIEWER_TYPE_WINRT       = 0x00200000;

    /**
     * 0x10000001 is the HTML bit combined with the ACTIVEX bit.
     */
    public static final int RVIEWER_TYPE_MultScreen  = 0x10000001;

    public static final int RVIEWER_TYPE_DESIGNER    = 0x00400000;
    
    private String user;
    private String passwd;
    private int userID;
    private int sessionID;
    private int cpYourVersion;
    private int cpMyVersion;
    private String bornTime;
    private String clientIP = "";
    private String clientOS = "";
    private String timeZone = "";
    private String jvmVersion = "";

	private boolean encrypted = false;
	private String encUser;
	private String encPassword;

	/**
	 * Public and static; each new Environment copies its current value into viewerType, so a
	 * change affects only instances created afterwards.
	 */
	public static int s_viewer_type = VIEWER_TYPE_NONE;       //Viewer Type

    private int viewerType = s_viewer_type;       //Viewer Type
    private String macAddress = null;
    private String ipAddress = null;
    private String hddSerialNo = null;

    private int rViewerType = RVIEWER_TYPE_NONE;  //Reqular Viewer Type
    private String deviceNo;
    public boolean m_isEform = false;
    /**
     * read() ORs "ml" into this, so bits accumulate across reads.
     */
    public int m_nMultiScreenLic = 0;
    private String processorID = null;

    private String forceDebug = null;
    
    public boolean m_isDialogueFlow = false;
    public boolean m_isHandWrrting = false;
    public boolean m_isBraille = false;

    /**
     * Set to the local clock at construction; read() replaces it only with a valid "ot" value.
     */
    private long serverCurrentTime = 0;
    
    public Environment()
    {
        this.user           = "";
        this.userID         = -1;
        this.passwd         = "";
        this.sessionID      = -1905;
        // Both versions start at the same value, so setCPYourVersion can never raise the peer
        // version above it.
        this.cpMyVersion    = 20201209;
        this.cpYourVersion  = 20201209;
        this.bornTime       = "";

        this.clientIP       = "";
        this.clientOS       = "";
        this.timeZone       = "";
        this.jvmVersion     = "";
        this.macAddress     = "";
        this.ipAddress		= "";
        this.hddSerialNo	= "";
        this.deviceNo       = "";
        this.processorID    = "";
        this.forceDebug     = "";
        this.serverCurrentTime = System.currentTimeMillis();
    }
    
    public String getUser()
    {
        return this.user;
    }

    public String getPasswd()
    {
        return this.passwd;
    }

    public int getUserID()
    {
        return this.userID;
    }

    public int getSessionID()
    {
        return this.sessionID;
    }
	public int getCPYourVersion() { return cpYourVersion; }
	public int getCPMyVersion() { return cpMyVersion; }

    public String getBornTime()
    {
        return this.bornTime;
    }

    public int getViewerType()
    {
        return this.viewerType;
    }

	public boolean isEncrypted() { return this.encrypted; }
	
	public String getEncUser()
	{
		return this.encUser;
	}

	public String getEncPassword()
	{
		return this.encPassword;
	}

	public void setEncrypted(boolean b) { this.encrypted = b; }
	public void setEncUser(String s)
	{
		this.encUser = s;
	}

	public void setEncPassword(String s)
	{
		this.encPassword = s;
	}

	public void setUser(String s)
    {
       this.user = s;
    }

    public void setPasswd(String s)
    {
       this.passwd = s;
    }

    public void setUserID(int i)
    {
       this.userID = i;
    }

    public void setSessionID(int i)
    {
       this.sessionID = i;
    }

	/**
	 * Keeps the lower of our version and the peer's: a peer sending 20230101 is stored as
	 * 20201209, and one sending 20190101 is stored as is.
	 */
	public void setCPYourVersion(int i) { this.cpYourVersion = Math.min(cpMyVersion, i); }
     
	public void setViewerType(int i)
    {
        this.viewerType = i;
    }
        
    public void setBornTime(String s)
    {
        this.bornTime = s;
    }
    
    public String getClientIP()
    {
        return this.clientIP;
    }

    public void setClientIP(String ip)
    {
        this.clientIP = ip;
    }

    public String getClientOS()
    {
        return this.clientOS;
    }

    public void setClientOS(String os)
    {
        this.clientOS = os;
    }

    public String getTimeZone()
    {
        return this.timeZone;
    }

    public void setTimeZone(String zone)
    {
        this.timeZone = zone;
    }

    public void setJVMVersion(String version)
    {
        this.jvmVersion = version;
    }

    public String getJVMVersion()
    {
        return this.jvmVersion;
    }

    public void setRViewerType(int viewerTypeEx)
    {
        this.rViewerType = viewerTypeEx;
    }

    public int getRViewerType()
    {
        return this.rViewerType;
    }

    public void setServerCurrentTime(long serverCurrentTime)
    {
        this.serverCurrentTime = serverCurrentTime;
    }

    /**
     * One '*' per character, so only the length shows; an empty password gives "" and null gives
     * null.
     */
    public String getPasswordWithAsterisk()
	{
		if(passwd == null)
		{
			return null;
		}
		else
		{
			StringBuffer stb = new StringBuffer();
			for(int n=0;n<passwd.length(); ++n)
			{
				stb.append("*");
			}
			return stb.toString();
		}
	}
	public String getMACAddress()
	{
		return macAddress;
	}
	public String getIPAddress()
	{
		return ipAddress;
	}
	public String getHDDSerialNo()
	{
		return hddSerialNo;
	}
	
	private int serverSessionTimeOut = 0;
	public void setServerSessionTimeOut(int serverSessionTimeOut)
	{
		this.serverSessionTimeOut = serverSessionTimeOut;
	}
	public int getServerSessionTimeOut(){
		return serverSessionTimeOut;
	}
    public String getDeviceNo(){
        return deviceNo;
    }
    
    public String getProcessorID(){
        return processorID;
    }
    
    public String getForceDebug(){
        return forceDebug;
    }
    
    /**
     * read() never sets this or clientSecureLevel; they only leave through write() as "us" and
     * "ce".
     */
    private String userSecurity = "N";
    public void setUserSecurity(String userSecurity) { this.userSecurity = userSecurity; }
    
    private String clientSecureLevel = "H";
    public void setClientSecureLevel(String clientSecureLevel) { this.clientSecureLevel = clientSecureLevel; }
    
    public OZDataInputStream read(OZDataInputStream stream) throws IOException {
        OZAttributeList attrSet = new OZAttributeList();
        attrSet.read(stream);
        
        this.user 		= attrSet.get("un");
        this.passwd 	= attrSet.get("p");
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric "s", "cv" or
        // "d", so read() fails unless all three are valid integers.
        this.sessionID 	= Integer.parseInt( attrSet.get("s") );
        this.setCPYourVersion( Integer.parseInt( attrSet.get("cv") ) );
        this.bornTime 	= attrSet.get("t");
        
        this.clientIP = attrSet.get("i");
        // A prefixed IP is stored after the text behind the prefix passes through encryptParam;
        // write() applies decryptParam and puts the prefix back.
        if( this.clientIP.toLowerCase().startsWith("[encryptedforserver]." ) )
        	this.clientIP = oz.framework.cp.ParamCipher.encryptParam( this.clientIP.substring( "[encryptedforserver].".length() ) );
        
        this.clientOS = attrSet.get("o");
        this.timeZone = attrSet.get("z");
        this.jvmVersion = attrSet.get("j");
        this.userID = Integer.parseInt( attrSet.get("d") );
        
        try{
        	// An unparsable "r" leaves viewerType at the value copied from s_viewer_type.
        	this.viewerType = Integer.parseInt( attrSet.get("r") );
        } catch (Exception e){}

		// Both user and password must carry the prefix, compared case-insensitively; if only one
		// does, both stay exactly as received and encrypted stays false.
		if(user.toLowerCase().startsWith("[encryptedforserver]." ) &&
				passwd.toLowerCase().startsWith("[encryptedforserver]."))
		{
			encrypted = true;
			this.encUser = this.user;
			// Keeping the received forms lets write() send them back unchanged instead of the
			// decoded values.
			this.encPassword = this.passwd;
			
			// [encryptedforserver].[type].xxxxxx 형식 확인
			// [type] : encryptedforserver 다음 암호화 버전
			//          (utf-8, oz1)
        	if( user.toLowerCase().startsWith("[encryptedforserver].[utf-8]."  ) )
        		user = ParamCipher.encryptParamWithFlag( encUser.substring( "[encryptedforserver].[utf-8].".length() ), true );
        	else if( user.toLowerCase().startsWith("[encryptedforserver].[oz1]."  ) )
        		user = ParamCipher.digestString( encUser.substring( "[encryptedforserver].[oz1].".length() ) );
        	else
        		user = ParamCipher.encryptParam( encUser.substring( "[encryptedforserver].".length() ) );
        	
			// Same choice as for the user. "[utf-8]." uses encryptParamWithFlag with true,
			// "[oz1]." uses digestString, and any other text after the prefix goes to
			// encryptParam. For "[EncryptedForServer].[oz1].abc", digestString gets "abc", because
			// the substring is cut from the original-case text at the prefix length.
			if( passwd.toLowerCase().startsWith("[encryptedforserver].[utf-8]." ))
				passwd = ParamCipher.encryptParamWithFlag( encPassword.substring( "[encryptedforserver].[utf-8].".length() ), true );
			else if( passwd.toLowerCase().startsWith("[encryptedforserver].[oz1]." ))
				passwd = ParamCipher.digestString( encPassword.substring( "[encryptedforserver].[oz1].".length() ) );
			else
				passwd = ParamCipher.encryptParam( encPassword.substring( "[encryptedforserver].".length() ) );
		}

		macAddress = attrSet.get("xm");
		ipAddress = attrSet.get("xi");
		hddSerialNo = attrSet.get("xh");

		String stValue = attrSet.get("st");
		try{
			// An absent or empty "st" leaves the current value, and a non-numeric one resets it to
			// 0; "rv" below follows the same rule.
			if(stValue != null && stValue.length() != 0)serverSessionTimeOut = Integer.parseInt(stValue);
		}catch(Exception e){serverSessionTimeOut = 0;}
    	
		String rvValue = attrSet.get("rv");
		try{
			if(rvValue != null && rvValue.length() != 0)rViewerType = Integer.parseInt(rvValue);
		}catch(Exception e){rViewerType = 0;}
    	
		String efValue = attrSet.get("ef");
		try{
			// Set only when "ef" is non-empty: "Y" gives true, any other text false; "df", "hw"
			// and "bl" below work the same way.
			if(efValue != null && efValue.length() != 0)m_isEform = "Y".equals(efValue);
		}catch(Exception e){}

        String diValue = attrSet.get("di");
        // An empty or absent "di" keeps the earlier device number, "" after construction; "pi"
        // below works the same way.
        if(diValue != null && diValue.length() != 0){
            deviceNo = diValue;
        }
        
        String piValue = attrSet.get("pi");
        if(piValue != null && piValue.length() != 0 ){
            processorID = piValue;
        }
        
        String mlValue = attrSet.get("ml");
        try{
            // Bits are ORed in and never cleared: with 1 already set, an "ml" of "2" leaves 3.
            if( mlValue != null && mlValue.length() != 0 )m_nMultiScreenLic |= Integer.parseInt(mlValue);
        }catch(Exception e){}

        String fdValue = attrSet.get("fd");
        // Only the exact text "forcedebug" is kept; anything else leaves the earlier value.
        if( fdValue != null && fdValue.length() != 0 && fdValue.equals("forcedebug") ){
            forceDebug = fdValue;
        }
        
    	String dfValue = attrSet.get("df");
    	try{
    		if(dfValue != null && dfValue.length() != 0 ){
    		    this.m_isDialogueFlow = "Y".equals(dfValue);
    		}
    	}catch(Exception e){}
    	
    	String hwValue = attrSet.get("hw");
    	try{
    		if(hwValue != null && hwValue.length() != 0 ){
    		    this.m_isHandWrrting = "Y".equals(hwValue);
    		}
    	}catch(Exception e){}

        String blValue = attrSet.get("bl");
        try{
            if(blValue != null && blValue.length() != 0 ){
                this.m_isBraille = "Y".equals(blValue);
            }
        }catch(Exception e){}

    	String otValue = attrSet.get("ot");
		try{
			// An invalid "ot" keeps the reading taken in the constructor.
			if(otValue != null && otValue.length() != 0)this.serverCurrentTime = Long.parseLong(otValue);
		}catch(Exception e){}
		
		return stream;
    }
    
    public void write(OZDataOutputStream stream) throws IOException {
        OZAttributeList attrSet = new OZAttributeList();
		// When read() decoded the credentials, the forms that arrived, prefix included, are sent
		// instead.
		if(encrypted)
		{
			attrSet.put("un", this.encUser );
			attrSet.put("p", this.encPassword );
		}
		else
		{
			attrSet.put("un", this.user );
			attrSet.put("p", this.passwd );
		}
        attrSet.put("s", ""+this.sessionID );
        // Sends our own version, not the negotiated cpYourVersion.
        attrSet.put("cv", ""+this.cpMyVersion );
        attrSet.put("t", this.bornTime );
        // An IP that StringUtil.isEmpty reports as empty is sent as ""; otherwise the stored value
        // goes through decryptParam and gets the prefix that read() strips.
        attrSet.put("i", StringUtil.isEmpty(this.clientIP)?"": "[encryptedforserver]." + oz.framework.cp.ParamCipher.decryptParam( this.clientIP ) ) ;
        attrSet.put("o", this.clientOS );
        attrSet.put("z", this.timeZone );
        attrSet.put("j", this.jvmVersion );
        attrSet.put("d", ""+this.userID );
        attrSet.put("r", ""+this.viewerType );

		attrSet.put("xm", macAddress);
		attrSet.put("xi", ipAddress);
		attrSet.put("xh", hddSerialNo);

		attrSet.put("st", serverSessionTimeOut+"");
		attrSet.put("rv", rViewerType+"" );
    
		// Taken from LicenseHandler's static state, not from the m_isEform that read() set; "ml",
		// "bl", "sa", "mc" and "mv" are built the same way.
		attrSet.put("ef", LicenseHandler.isEform? "Y" : "N" );
    	
        attrSet.put("di", deviceNo );
        attrSet.put("ti", processorID );
    
        attrSet.put("ml", ""+LicenseHandler.nMultiScreenLic );
        attrSet.put("fd", forceDebug );
        
        // "Y" when the license enables it for all viewers or when allowDialogeFlowHash has
        // rViewerType, autoboxed, as a key; "hw" below uses the same two checks.
        if( LicenseHandler.isDialogueFlow ){
        	attrSet.put("df", "Y");
        }else if(LicenseHandler.allowDialogeFlowHash.containsKey(rViewerType) ){
        	attrSet.put("df", "Y");
        }else{
        	attrSet.put("df", "N");
        }

        if( LicenseHandler.isHandWriting ){
            attrSet.put("hw", "Y");
        }else if(LicenseHandler.allowHandWritingHash.containsKey(rViewerType) ){
            attrSet.put("hw", "Y");
        }else{
            attrSet.put("hw", "N");
        }

        attrSet.put("bl", LicenseHandler.isBraille ? "Y" : "N");

        attrSet.put("ot", ""+this.serverCurrentTime);

        attrSet.put("us", this.userSecurity);

        attrSet.put("sa", LicenseHandler.isSeal ? "Y" : "N" );

        attrSet.put("ce", this.clientSecureLevel );

        attrSet.put("mc", LicenseHandler.isMultiScreenChat ? "Y" : "N");
        attrSet.put("mv", LicenseHandler.isMultiScreenVideo ? "Y" : "N");

        attrSet.write(stream);
    }

    /**
     * Prints to standard output, with the password masked.
     */
    public void _printOut()
    {
        System.out.println("++++++++++++  Enviroment  +++++++++++++++");
        System.out.println(this.user);
        System.out.println(this.getPasswordWithAsterisk());
        System.out.println(this.sessionID);
        System.out.println(this.cpMyVersion);
        System.out.println(this.cpYourVersion);
        System.out.println(this.bornTime);

        System.out.println(this.clientIP);
        System.out.println(this.clientOS);
        System.out.println(this.timeZone);
        System.out.println(this.jvmVersion);
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
    }
}
