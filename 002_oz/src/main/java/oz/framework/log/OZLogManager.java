/*
 * Loads the log configuration file into properties, replaces the OZ_HOME placeholder in them and
 * applies the result. The log configurer sets up loggers, picks the logging engine and any
 * per-instance naming. Helper steps then copy the rolling-file, HTTP store, XML store, request URI
 * and viewer debug settings into static fields, which other code reads through static getters. One
 * instance is current at a time: the constructor runs initialize and only then registers itself,
 * and a later constructor first strips appenders from the earlier setup's loggers. configure and
 * saveProperty rewrite the file from admin input and apply it again, while the log collector
 * methods list, sort, slice and gzip the files in the active log file's directory.
 */
package oz.framework.log;

import com.ralreto.log4oz.AlternateBuiltinLogger;
import com.ralreto.log4oz.BuiltinLogger;
import com.ralreto.log4oz.ICategory;
import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import oz.framework.cp.StreamUtils;
import oz.framework.mail.MailSender;
import oz.server.LicenseHandler;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.util.OZServerSystem;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;
import oz.framework.errorcode.OZErrorCode;

/**
 * OZ 로그 매니저 클래스.
 */
public final class OZLogManager {
	
	/**
	 * Storage mode for HTTP store logs, one of AUTO, MANUAL or NONE, set by
	 * applyHttpStoreSettings; any configured value other than AUTO or NONE is stored as MANUAL.
	 */
	private static int httpStoreLogType = 2;
	/**
	 * Holds the placeholder form only until the first apply; afterwards it is the resolved
	 * directory path.
	 */
	private static String httpStoreLogLocation = "%OZ_HOME%/logs"; //$NON-NLS-1$
	
	private static int xmlStoreLogType = 2;
	private static String xmlStoreLogLocation = "%OZ_HOME%/logs"; //$NON-NLS-1$
	/**
	 * Parsed from XMLSTORE_LOG_FILE.MAXCOUNT; a value that is not an int becomes 0.
	 */
	private static int xmlStoreLogMaxCount = 0;
	
	/**
	 * Reset to false at the start of every applyRequestUriSettings run and set true only when
	 * REQUEST_URI.LOCATION is non-empty.
	 */
	private static boolean requestUriActive = false;
	/**
	 * Holds a directory, not a file: applyRequestUriSettings appends request_uri.log to it.
	 */
	private static String requestUriFile = "%OZ_HOME%/logs"; //$NON-NLS-1$
	/**
	 * Used as a set of URIs: keys come from the second tab-separated field of each line in
	 * request_uri.log, and values are empty strings. Applying settings again adds entries here but
	 * does not clear the map.
	 */
	private static ConcurrentHashMap requestUriMap = new ConcurrentHashMap(); 
	
	/**
	 * Mode codes stored in httpStoreLogType and xmlStoreLogType.
	 */
	public static final int AUTO	= 1;
	public static final int MANUAL	= 2;
	public static final int NONE	= 3;
	
	/**
	 * Set by applyViewerDebugSettings. It is true only when a location is configured and the
	 * process is neither a daemon nor bare standalone.
	 */
	private static boolean viewerDebugActive = false;
	
	private static String viewerDebugLocation = "%OZ_HOME%/viewerlog";
	/**
	 * Upper bound of 4000 is enforced on apply; an unparsable value falls back to 1000.
	 */
	private static int viewerDebugMaxCount = 1000;
	/**
	 * Upper bound of 30 is enforced on apply; an unparsable value falls back to 1.
	 */
	private static int viewerDebugValidDays = 1;
	
	/** 내장 로그 엔진을 사용할 것인가? 생성자에서 초기화 됨. */
	private static boolean builtinLoggingEnabled = false;
	
	/**
	 * 내장 로그 엔진을 사용할 것인가?
	 * @return 내장 로그 엔진을 사용할 것인가?(OLM:USE_BUILTIN_LOGGING)
	 */
	public static boolean isBuiltinLogging() {
		// Rewritten on every applyProperties run from the log configurer's result. getLogger reads
		// the same flag on each call to decide which logger type to return.
		return builtinLoggingEnabled;
	}
	
	/** 
	 * 내장 로그 엔진 사용여부 설정함.
	 * @param builtinLoggingEnabled 사용여부
	 */
	public static void setBuiltinLoggin(boolean builtinLoggingEnabled) {
		// Changes only the flag and reconfigures nothing, but later getLogger calls switch logger
		// type at once. The next applyProperties overwrites this value.
		OZLogManager.builtinLoggingEnabled = builtinLoggingEnabled;
	}
	
	/** 멀티인스턴스 여부 */
	private static boolean multiInstance = false;

	/**
	 * 멀티 인스턴스(Multi-Instance) 실행 여부를 나타내는 정보를 리턴함.
	 * @return 멀티 인스턴스 실행 여부
	 */
	public static boolean isMultiInstance() {
		// Reflects the MultiInstance property of the last applied configuration, as set in
		// configureMultiInstance.
		return multiInstance;
	}
	
	/** 웹 애플리케이션 서버 제품명 */
	private static String wasName = "";
	
	/**
	 * 구축된 웹 애플리케이션 서버 제품명을 설정함.
	 * @param name 웹 애플리케이션 서버 제품명
	 */
	public static void setWASName(String name) {
		// configureMultiInstance overwrites this from WASName on every apply, so a value set here
		// lasts only until the next one.
		wasName = name;
	}
	
	/**
	 * 구축된 웹 애플리케이션 서버 제품명을 리턴함.
	 * @return 웹 애플리케이션 서버 제품명
	 */
	public static String getWASName() {
		return wasName;
	}
	
	/** 웹 애플리케이션 서버 제품 버전 */
	private static String wasVersion = "";
	
	/**
	 * 구축된 웹 애플리케이션 서버 제품의 버전을 설정함.
	 * @param version 웹 애플리케이션 서버 제품 버전
	 */
	public static void setWASVersion(String version) {
		wasVersion = version;
	}
	
	/**
	 * 구축된 웹 애플리케이션 서버 제품의 버전을 리턴함.
	 * @return 웹 애플리케이션 서버 제품 버전
	 */
	public static String getWASVersion() {
		return wasVersion;
	}
	
	/** 시스템 변수에 정의된 인스턴스 명의 키값 */
	private static String instanceNameKey = "";
	
	/**
	 * 시스템 변수에 정의된 인스턴스명의 키값을 설정함.
	 * @param key 인스턴스명의 키값
	 */
	public static void setInstanceNameKey(String key) {
		// configureMultiInstance overwrites this from InstanceName_SystemPropertyKey on every
		// apply.
		instanceNameKey = key;
	}
	
	/**
	 * 시스템 변수에 정의된 인스턴스명의 키값을 리턴함.
	 * @return 인스턴스명의 키값
	 */
	public static String getInstanceNameKey() {
		return instanceNameKey;
	}
	
	private static String rollingType = "RollingFile";
	
	private static String datePattern = "'.'yyyy-MM-dd";
	public static void setRollingType (String type) {
		rollingType = type;
	}
	
	public static String getRollingType () {
		return rollingType;
	}
	
	private static int maxHistory = 0;  
	public static int getMaxHistory() {
		return maxHistory;
	}
	
	public static void setMaxHistory(int max) {
		maxHistory = max;
	}
	
	/** 
	 * DatePattern 설정 
	 */
	public static void setDatePattern(String datePattern) {
		OZLogManager.datePattern = datePattern;
	}
	
	/** 
	 * DatePattern 리턴 
	 * @return DatePattern
	 */
	public static String getDatePattern() {
		return OZLogManager.datePattern;
	}
	
	/**
	 * Normalizes a rolling date pattern to one of four accepted forms, after trimming: monthly,
	 * weekly, hourly, or the daily default. For example, " '.'yyyy-MM " returns "'.'yyyy-MM",
	 * while "'.'yyyy-MM-dd-HH-mm" or any other unlisted pattern returns "'.'yyyy-MM-dd". A null
	 * argument throws NullPointerException at trim.
	 */
	public static String getDatePatternFlag(String datePattern) {
		String p = datePattern.trim();
		if(p.equals("'.'yyyy-MM")) {
			return p;
		} else if(p.equals("'.'yyyy-ww")) {
			return p;
		} else if(p.equals("'.'yyyy-MM-dd-HH")) {
			return p;
		} else {
			return "'.'yyyy-MM-dd";
		}
	}
	
	/** 
	 * 메일 필터 유형
	 */
	private static String mailFilterType = "";
	
	/** 
	 * 메일 필터 유형을 설정함.
	 * @param filterType (null | "" or contain filter... )
	 */
	public static void setMailFilterType(String filterType) {
		// The value is stored unchanged; null and the empty string are both accepted.
		mailFilterType = filterType;
	}
	
	/** 
	 * 메일 필터 유형을 리턴함.
	 * @return 메일 필터 유형
	 */
	public static String getMailFilterType() {
		return mailFilterType;
	}
	
	/** 
	 * 메일 필터 서비스 코드
	 */
	private static int[] mailFilterServiceCode;
	
	/** 
	 * 메일 필터 서비스 코드를 설정함.
	 * @param codes 서비스 코드 목록
	 */
	public static void setMailFilterServiceCode(int[] codes) {
		mailFilterServiceCode = codes;
	}
	
	/** 
	 * 메일 필터 서비스 코드를 리턴함.
	 * @return 서비스 코드 목록
	 */
	public static int[] getMailFilterServiceCode() {
		return mailFilterServiceCode;
	}
	
	private static MailSender mailSender;
	public static void setMailSender(MailSender mailSender) {
		OZLogManager.mailSender = mailSender;
	}
	
	public static MailSender getMailSender() {
		// Hands out the result of clone() on the shared sender rather than the sender itself, or
		// null when no sender has been set.
		return null != mailSender ? (MailSender)mailSender.clone() : null;
	}
	
	public static void deactivateMailSender() {
		// Turns the shared sender off in place, so getMailActive reports false afterwards. Does
		// nothing when no sender has been set.
		if (null != mailSender)
			mailSender.setActive(false);
	}
	
	/**
	 * 메일 전송 적용 여부를 리턴함.
	 * 
	 * @return 메일 전송 적용 여부
	 */
	public boolean getMailActive() {
		// An instance method that reads only the static sender; it is false both when no sender
		// exists and when the sender is inactive.
		return (null == mailSender) ? false : mailSender.isActive();
	}
	
	/** 로그 설정 적용기 */
	private LogConfigurer logConfigurer = null;
	
	/** log.properties 파일 경로 */
	private String configPath;
	
	private ResourceManager resourceManager;
	
	private static OZLogManager currentInstance = null;
	/**
	 * Replaces any earlier instance by first removing appenders from the manager's logger and from
	 * the root category, so the old and new setups do not both write. If initialize throws
	 * ManagerException, currentInstance is not updated and the previous instance stays registered.
	 */
	public OZLogManager(String configPath) throws ManagerException {
		if (null != currentInstance) {
			OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
			logger.warn("Alread instantiated. Changed with thie new instance."); //$NON-NLS-1$
			logger.removeAllAppenders();
			
			final OZLog root = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer());
			if (null != root)
				root.removeAllAppenders();
		} // endif
		
		// Must exist before initialize runs, because applyProperties calls it to set up the
		// loggers.
		this.logConfigurer = new LogConfigurer();
		
		this.configPath = configPath;
		initialize();
		// Registered only after initialize succeeds, so a failed setup never becomes the current
		// instance.
		currentInstance = this;
		
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
		if(multiInstance) {
			// Logs an error when the custom key is empty or names a system property that is
			// missing or empty. This also happens when multi-instance was turned on but no key was
			// given, for example with only WASName and WASVersion set.
			if(StringUtil.isEmpty(instanceNameKey) || "".equals(System.getProperty(instanceNameKey, ""))) {
				logger.error("Multi instance logging service failed : System Property value is null or empty.");
			} // endif
		}
		logger.info("- Loging START ----------------------------------"); //$NON-NLS-1$
	}
	
	/**
	 * After this call getInstance logs an internal error and returns null until a new manager is
	 * constructed.
	 */
	public void release() {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
		logger.release();
		
		currentInstance = null;
	}
	
	/**
	 * Returns null, not an exception, when no instance is registered; callers must check for it.
	 */
	public static synchronized OZLogManager getInstance() {
		if (currentInstance != null) {
			return currentInstance;
		}
		OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager").error("[OZ Internal Error] Not instantiate yet"); //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}
	
	public void setResourceManager(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}
	
	/**
	 * 현재 log 파일 이름 반환
	 * 
	 * @return String 로그 파일 이름을 담고 있는 스트링
	 */
	public String getFileAppenderFileName(){
		
		// The builtin engine's root logger is cast to BuiltinLogger and asked for its file name.
		// Otherwise the result is the last element of the root category's appender enumeration, or
		// null when that enumeration is empty.
		String logFileName = null;
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer());
		if (logger instanceof ICategory) {
			Enumeration enu = ((ICategory)logger).getAllAppenders();
			while (enu.hasMoreElements()) {
				logFileName = (String) enu.nextElement();
			}
		
		} else {
			logFileName = ((BuiltinLogger)logger).getFileName();
		}
		return logFileName;
	}
	
	
	/**
	 * 현재 log 파일을 byte[]으로 반환 
	 * @throws ManagerException 
	 * 
	 * @return byte[] 로그 파일 내용을 담고 있는 byte[]
	 */
	
	public byte[] getFileAppenderFile() throws ManagerException{
		// Reads the entire active log file into a buffer sized from File.length at call time. When
		// no log file name is known, it returns a short message as bytes instead of throwing.
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
		logger.info("Receive request to download log"); //$NON-NLS-1$
		
		byte[] logFileData = null;
		String fileName = getFileAppenderFileName();
		
		if(fileName == null) {
			return "There isn't log file".getBytes();
		}
		
		// get file
		File file = new File (fileName);
		// The buffer is sized once here, and readFully is asked for exactly this many bytes.
		int length = (int) file.length();
		logFileData = new byte[length];
		
		// make Stream
		
		InputStream in = null;
		
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			StreamUtils.readFully(in, logFileData, 0, length);
			
		} catch (FileNotFoundException e) {
			String errMsg = "Fail to find log file [" + fileName + "]"; //$NON-NLS-1$//$NON-NLS-2$
			logger.error(oz.Helper.msg(OZErrorCode.MNGR_LOG_GENERAL_NO_LOGFILE, errMsg), e);
			throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_NO_LOGFILE, "Log Manager", errMsg, e); //$NON-NLS-1$
		} catch (IOException e) {
			String errMsg = "Fail to read log file  [" + fileName + "]"; //$NON-NLS-1$//$NON-NLS-2$
			logger.error(oz.Helper.msg(OZErrorCode.MNGR_LOG_GENERAL_READ_LOGFILE, errMsg), e);
			throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_LOGFILE, "Log Manager", errMsg, e); //$NON-NLS-1$
		} finally {
			// Close errors are ignored so that a read error already being thrown is not replaced.
			if (in != null) try { in.close(); } catch(IOException e) {}
		}

		return logFileData;
		
	}
	
	/**
	 * 현재 log 파일을 InputStream으로 반환 
	 * @throws ManagerException 
	 * 
	 * @return InputStream 로그 파일 스트림
	 */
	
	public InputStream getLogFileStream() throws ManagerException{
		// Unlike getFileAppenderFile, nothing is read here: the caller receives an open stream and
		// must close it.
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
		logger.info("Receive request to download log"); //$NON-NLS-1$
		
		String fileName = getFileAppenderFileName();
		
		if(fileName == null) {
			return new ByteArrayInputStream("There isn't log file".getBytes());
		}
		
		// get file
		File file = new File (fileName);
		
		// make Stream
		
		InputStream in = null;
		
		try {
			in = new FileInputStream(file);
		} catch (IOException e) {
			
			if (in != null) try { in.close(); } catch(IOException ie) {}
			String errMsg = "Fail to read log file  [" + fileName + "]"; //$NON-NLS-1$//$NON-NLS-2$
			logger.error(oz.Helper.msg(OZErrorCode.MNGR_LOG_GENERAL_READ_LOGFILE, errMsg), e);
			throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_LOGFILE, "Log Manager", errMsg, e); //$NON-NLS-1$
		   
		}

		return in;
		
	}
	
	/**
	 * 
	 * getting configure contents(log.properties)
	 * 
	 * @return configureFile
	 */
	
	public String getConfigure() throws ManagerException {

		// Returns the raw file text, comments included, read from configPath in 64-character
		// chunks. Unlike loadConfigFile, there is no bare-standalone fallback, so a missing file
		// throws ManagerException.
		StringBuffer configureFile = new StringBuffer();
		char[] cbuf = new char[64];
		int read = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(configPath));
			// read returns -1 at end of stream, and with a non-empty buffer it never returns 0, so
			// the > 0 test ends the loop only at the end.
			while( (read = reader.read(cbuf)) > 0)
				configureFile.append(cbuf, 0, read);
		} catch (IOException e) {
			File cPath = new File("."); //$NON-NLS-1$
			String errMsg = "oz currnet path: " + cPath.getAbsolutePath() + " [File Name : " + configPath + "] I/O Error. Fail to read this configuration file."; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
			logger.error(oz.Helper.msg(OZErrorCode.MNGR_LOG_GENERAL_READ_CONF_FILE, errMsg), e);
			throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_CONF_FILE, "Log Manager", errMsg, e); //$NON-NLS-1$
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {}
		}
		return configureFile.toString();
	}

	/**
	 * 
	 * configure log.properties
	 * 
	 * @param value
	 */
	
	public void configure(String value) throws ManagerException {
		// Applies admin-supplied properties text and then saves that text itself rather than
		// re-serialized properties, so the sender's comments and key order are kept. Settings are
		// applied before writing: an invalid setting throws and leaves the file untouched. A write
		// failure leaves the new settings live but not saved.
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
		logger.info("Receive request to configure"); //$NON-NLS-1$
		
		SortProperties props = parseProperties(value);
		
		// Remembers the MaxHistory lines exactly as written, so they can be swapped for the
		// clamped values in the saved text.
		String builtinFileMaxHistory = "";
		if(props.getProperty("BUILTIN_LOGGING_FILE.MaxHistory") != null) {
			builtinFileMaxHistory = "BUILTIN_LOGGING_FILE.MaxHistory=" + props.getProperty("BUILTIN_LOGGING_FILE.MaxHistory");
		}
		
		String rollingFileMaxHistory = "";
		if(props.getProperty("ROLLING_FILE.MaxHistory") != null) {
			rollingFileMaxHistory = "ROLLING_FILE.MaxHistory=" + props.getProperty("ROLLING_FILE.MaxHistory");
		}
		
		// A LogPropertyType other than OZ or LibraryFile is forced to OZ, both in the parsed
		// properties and in the text to be saved.
		if(props.getProperty("LogPropertyType") != null) {
			String propLogPropertyType = props.getProperty("LogPropertyType");
			if(!propLogPropertyType.equals("OZ") && !propLogPropertyType.equals("LibraryFile")) {
				props.put("LogPropertyType", "OZ");
				value = value.replaceAll("LogPropertyType=" + propLogPropertyType, "LogPropertyType=OZ");
			}
		}
		
		// parse
		SortProperties newProps = replaceOzHomeInProperties(props);
		
		// check error. If it is, Exception throws
		applyProperties(newProps);
		
		// checking rollingFile / builtinloggin - maxHistory 
		int maxHistory = 0;
		// Clamps to the range 0..1000, as applyProperties already did for the live settings. For
		// example, MaxHistory=1500 is saved as 1000, -3 as 0, and a non-numeric value as 0.
		if(newProps.getProperty("BUILTIN_LOGGING_FILE.MaxHistory") != null) {
			maxHistory = getIntProperty(newProps, "BUILTIN_LOGGING_FILE.MaxHistory", 0);
			if(maxHistory > 1000) { maxHistory = 1000;}
			if(maxHistory < 0) { maxHistory =0; }
			// 재 설정
			value = value.replaceAll(builtinFileMaxHistory, "BUILTIN_LOGGING_FILE.MaxHistory=" + maxHistory);
		}
		if(newProps.getProperty("ROLLING_FILE.MaxHistory") != null) {
			maxHistory = getIntProperty(newProps, "ROLLING_FILE.MaxHistory", 0);
			if(maxHistory > 1000) { maxHistory = 1000;}
			if(maxHistory < 0) { maxHistory =0; }
			// 재 설정 
			value = value.replaceAll(rollingFileMaxHistory, "ROLLING_FILE.MaxHistory=" + maxHistory);
		}
		
		writeConfigFile(value);
		
		
		
		logger.info("End configure"); //$NON-NLS-1$
	}
	
	/**
	 * Changes the root logger level at run time only. The file keeps its Priority value, so the
	 * next apply restores that level.
	 */
	public void setPriority(String priority) {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
		logger.info("Receive request to set priority as '" + priority + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		OZLog rootLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer());
		rootLogger.setPriority(priority);
	}
	
	/** log.properties 파일 정보 */
	private SortProperties config = null;
	/**
	 * Raw values as loaded from the file, before OZ_HOME replacement and clamping.
	 * applyViewerDebugSettings may replace the viewer debug location here with the default path.
	 */
	public SortProperties getConfig() {
		return config;
	}
	
	/**
	 * Rebuilds the whole file from a fixed template, taking each value from logOptions or a
	 * built-in default. Keys outside the template and any hand-written comments are therefore
	 * dropped. Afterwards it reloads the written file and applies it, so the running settings and
	 * config match what was saved.
	 */
	public void saveProperty(SortProperties logOptions) throws ManagerException {
		
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
		logger.info("Start save properties..."); //$NON-NLS-1$

		FileOutputStream fos = null;
		PrintWriter out = null;

		try {

			// 파일 출력
			fos = new FileOutputStream(configPath, false);
			out = new PrintWriter(new OutputStreamWriter(fos));

			out.println("LogPropertyType=" + logOptions.getProperty("LogPropertyType", "OZ"));
			out.println("");
			out.println("");
			out.println("# ------------------------");
			out.println("# Set Prioritylog level");
			out.println("# ------------------------");
			out.println("Priority=" + logOptions.getProperty("Priority", "DEBUG"));
			out.println("");
			out.println("# ------------------------");
			out.println("# appender CONSOLE");
			out.println("# ------------------------");
			// An inactive console section is written commented out with its values kept, so
			// turning it on again restores them.
			if (logOptions.getProperty("CONSOLE.Active", "true").equalsIgnoreCase("true")) {
				out.println("CONSOLE.Type=" + logOptions.getProperty("CONSOLE.Type", "Stdout"));
				String type = logOptions.getProperty("CONSOLE.Type", "Stdout");
				out.println("CONSOLE.Layout=" + logOptions.getProperty("CONSOLE.Layout", "%r [%t] %p %c{1} %x - %m%n"));
				out.println("CONSOLE.Async=" + logOptions.getProperty("CONSOLE.Async", "false"));
				// File is written live only for a RollingFile console; for other console types it
				// is kept as a comment.
				if (type.equalsIgnoreCase("RollingFile")) {
					out.println("CONSOLE.File=" + logOptions.getProperty("CONSOLE.File", "%OZ_HOME%/logs/console.log"));
				} else {
					out.println("#CONSOLE.File=" + logOptions.getProperty("CONSOLE.File", "%OZ_HOME%/logs/console.log"));
				}
			} else {
				out.println("#CONSOLE.Type=" + logOptions.getProperty("CONSOLE.Type", "Stdout"));
				out.println("#CONSOLE.Layout=" + logOptions.getProperty("CONSOLE.Layout", "%r [%t] %p %c{1} %x - %m%n"));
				out.println("#CONSOLE.Async=" + logOptions.getProperty("CONSOLE.Async", "false"));
				out.println("#CONSOLE.File=" + logOptions.getProperty("CONSOLE.File", "%OZ_HOME%/logs/console.log"));
			}

			out.println("");
			out.println("# ------------------------");
			out.println("# appender ROLLING_FILE");
			out.println("# ------------------------");
			String fileType = logOptions.getProperty("ROLLING_FILE.Type", "RollingFile");
			out.println("ROLLING_FILE.Type=" + fileType);
			// DatePattern is written only for DailyRollingFile, and the size limits below only for
			// RollingFile. Switching type therefore drops the other type's keys from the file.
			if( fileType.equalsIgnoreCase("DailyRollingFile")) {
				out.println("ROLLING_FILE.DatePattern=" + logOptions.getProperty("ROLLING_FILE.DatePattern", "yyyy-MM-dd"));
			}
			
			out.println("ROLLING_FILE.Layout=" + logOptions.getProperty("ROLLING_FILE.Layout", "%d{ISO8601} [%t] %-5p %c{1} %x - %m%n"));
			out.println("ROLLING_FILE.Append=" + logOptions.getProperty("ROLLING_FILE.Append", "true"));
			
			if( fileType.equalsIgnoreCase("RollingFile") ) {
				out.println("ROLLING_FILE.MaxBackupIndex=" + logOptions.getProperty("ROLLING_FILE.MaxBackupIndex", "5"));
				out.println("ROLLING_FILE.MaxFileSize=" + logOptions.getProperty("ROLLING_FILE.MaxFileSize", "1MB"));
			}
			
			out.println("ROLLING_FILE.ImmediateFlush=" + logOptions.getProperty("ROLLING_FILE.ImmediateFlush", "true"));
			out.println("ROLLING_FILE.File=" + logOptions.getProperty("ROLLING_FILE.File", "%OZ_HOME%/logs/server.log"));

			out.println("");
			out.println("");
			out.println("# -------------------------------------------");
			out.println("# configuraion of HTTPStore Logging");
			out.println("# -------------------------------------------");
			out.println("HTTPSTORE_LOG_FILE=" + logOptions.getProperty("HTTPSTORE_LOG_FILE", "MANUAL"));
			out.println("HTTPSTORE_LOG_FILE.LOCATION=" + logOptions.getProperty("HTTPSTORE_LOG_FILE.LOCATION", "%OZ_HOME%/logs"));
			
			out.println("");
			out.println("");
			out.println("# --------------------------------------------------------------------------------");
			out.println("# configuraion of XMLStore Logging - XML URL : http:// or https://");
			out.println("# --------------------------------------------------------------------------------");
			out.println("XMLSTORE_LOG_FILE=" + logOptions.getProperty("XMLSTORE_LOG_FILE", "MANUAL"));
			out.println("XMLSTORE_LOG_FILE.MAXCOUNT=" + logOptions.getProperty("XMLSTORE_LOG_FILE.MAXCOUNT", "0"));
			out.println("XMLSTORE_LOG_FILE.LOCATION=" + logOptions.getProperty("XMLSTORE_LOG_FILE.LOCATION", "%OZ_HOME%/logs"));
			
			out.println("");
			out.println("");
			out.println("# --------------------------------------------------------------------------------");
			out.println("# configuraion of Viewer Debug Logging");
			out.println("# --------------------------------------------------------------------------------");
			// No Active key is written. On the next apply, the presence of an uncommented LOCATION
			// line alone makes the viewer debug log active.
			if (logOptions.getProperty("VIEWER_DEBUG_FILE.Active", "false").equalsIgnoreCase("true")) {
				out.println("VIEWER_DEBUG_FILE.LOCATION=" + logOptions.getProperty("VIEWER_DEBUG_FILE.LOCATION", "%OZ_HOME%/viewerlog"));
				out.println("VIEWER_DEBUG_FILE.MAXCOUNT=" + logOptions.getProperty("VIEWER_DEBUG_FILE.MAXCOUNT", "1000"));
				out.println("VIEWER_DEBUG_FILE.VALIDDAYS=" + logOptions.getProperty("VIEWER_DEBUG_FILE.VALIDDAYS", "1"));
				out.println("");
			} else {
				out.println("#VIEWER_DEBUG_FILE.MAXCOUNT=" + logOptions.getProperty("VIEWER_DEBUG_FILE.MAXCOUNT", "1000"));
				out.println("#VIEWER_DEBUG_FILE.LOCATION=" + logOptions.getProperty("VIEWER_DEBUG_FILE.LOCATION", "%OZ_HOME%/viewerlog"));
				out.println("#VIEWER_DEBUG_FILE.VAILDDAYS=" + logOptions.getProperty("VIEWER_DEBUG_FILE.VAILDDAYS", "1"));
				out.println("");
			}

			out.println("");
			out.println("# -------------------------------------------");
			out.println("# configuraion of OZ logging system");
			out.println("# -------------------------------------------");
			out.println("USE_BUILTIN_LOGGING_ENGINE=" + logOptions.getProperty("USE_BUILTIN_LOGGING_ENGINE", "false"));
			out.println("BUILTIN_LOGGING_CONSOLE=" + logOptions.getProperty("BUILTIN_LOGGING_CONSOLE", "true"));
			out.println("BUILTIN_LOGGING_CONSOLE.CharSet=" + logOptions.getProperty("BUILTIN_LOGGING_CONSOLE.CharSet", ""));
			out.println("BUILTIN_LOGGING_FILE=" + logOptions.getProperty("BUILTIN_LOGGING_FILE", "true"));
			
			String builtinLoggingFileType = logOptions.getProperty("BUILTIN_LOGGING_FILE.TYPE", "RollingFile");
			out.println("BUILTIN_LOGGING_FILE.TYPE=" + builtinLoggingFileType);
			if (builtinLoggingFileType.equalsIgnoreCase("DailyRollingFile")) {
				out.println("BUILTIN_LOGGING_FILE.DatePattern=" + logOptions.getProperty("BUILTIN_LOGGING_FILE.DatePattern", "yyyy-MM-dd"));
			}
			out.println("BUILTIN_LOGGING_FILE.CharSet=" + logOptions.getProperty("BUILTIN_LOGGING_FILE.CharSet", ""));
			out.println("BUILTIN_LOGGING_FILE.APPEND=" + logOptions.getProperty("BUILTIN_LOGGING_FILE.APPEND", "true"));
			if ( builtinLoggingFileType.equalsIgnoreCase("RollingFile")) {
				out.println("BUILTIN_LOGGING_FILE.MaxBackupIndex=" + logOptions.getProperty("BUILTIN_LOGGING_FILE.MaxBackupIndex", "5"));
				out.println("BUILTIN_LOGGING_FILE.MaxFileSize=" + logOptions.getProperty("BUILTIN_LOGGING_FILE.MaxFileSize", "1MB"));
			}
			out.println("BUILTIN_LOGGING_FILE.ImmediateFlush=" + logOptions.getProperty("BUILTIN_LOGGING_FILE.ImmediateFlush", "true"));
			if (builtinLoggingFileType.equalsIgnoreCase("DailyRollingFile")) {
				out.println("BUILTIN_LOGGING_FILE.MaxHistory=" + logOptions.getProperty("BUILTIN_LOGGING_FILE.MaxHistory", "0"));
			}
			out.println("BUILTIN_LOGGING_FILE.LOCATION=" + logOptions.getProperty("BUILTIN_LOGGING_FILE.LOCATION", "%OZ_HOME%/logs/server_oz.log"));

			out.println("");
			out.println("# -----------------------------");
			out.println("# configuraion of OZ Mail");
			out.println("# -----------------------------");

			// When mail is off, the three mail keys are written commented out and empty, so their
			// previous values are not kept.
			if (logOptions.getProperty("Mail.Active", "false").equalsIgnoreCase("true")) {
				out.println("Mail.alias=" + logOptions.getProperty("Mail.alias"));
				out.println("Mail.FilterType=" + logOptions.getProperty("Mail.FilterType"));
				out.println("Mail.FilterServiceCode=" + logOptions.getProperty("Mail.FilterServiceCode"));
			} else {
				out.println("#Mail.alias=");
				out.println("#Mail.FilterType=");
				out.println("#Mail.FilterServiceCode=");
			}
			out.println("");
			out.flush();
			logger.info("End save properties."); //$NON-NLS-1$

		} catch (FileNotFoundException e) {

			// Only a failure to open the file is mapped here. Print errors surface only through
			// PrintWriter's error flag, which is not checked.
			ManagerException me = new ManagerException(OZErrorCode.MNGR_MONITOR_GENERAL_NO_LOGFILE, "LOG", "Fail to find log configuration file. " + e.getMessage()); //$NON-NLS-1$
			throw me;
		} finally {
			if (out != null)
				out.close();
		}
		// Reloads from disk so that config and the applied settings reflect the file exactly as
		// written.
		SortProperties orgProperties = loadConfigFile();
		try {
			this.config = (SortProperties)orgProperties.clone();
		} catch (CloneNotSupportedException cnse) {}
		SortProperties properties = replaceOzHomeInProperties(orgProperties);
		applyProperties(properties);
	}
	
	/**
	 * Load-and-apply sequence shared by the constructor: config keeps a copy of the raw file
	 * values, and the applied set has OZ_HOME replaced.
	 */
	private void initialize() throws ManagerException {
		SortProperties orgProperties = loadConfigFile();
		try {
			this.config = (SortProperties)orgProperties.clone();
		} catch (CloneNotSupportedException cnse) {}
		SortProperties properties = replaceOzHomeInProperties(orgProperties);
		applyProperties(properties);
		System.out.println("");
		// Reports which engine the configurer selected, so the builtin flag must already be set by
		// applyProperties.
		System.out.println("The OZ Log System is ready up [ " + (builtinLoggingEnabled ? "Log4OZ" : "Log4J") + " ]");
		System.out.println("following messages will be logged via the OZ Log System");
	}

	/**
	 * Returns def when the property is missing, because parseInt(null) throws, or when it is not a
	 * plain integer. Since parseInt does not trim, "abc" and "12 " both give def.
	 */
	private int getIntProperty(SortProperties properties, String propName, int def) {
		int value = def;
		String strValue = properties.getProperty(propName);
		try {
			value = Integer.parseInt(strValue);
		} catch (Exception e) {
		}
		
		return value;
	}

	/**
	 * Applies one resolved property set in a fixed order: clamp MaxHistory, let the configurer
	 * build the loggers and choose the engine, then copy the other sections into static fields.
	 * The engine is chosen first because getLogger reads builtinLoggingEnabled. If a directory
	 * cannot be created, ManagerException is thrown and the sections after it keep their previous
	 * values.
	 */
	private void applyProperties(SortProperties properties) throws ManagerException {
		try {
			
			// 빌트인 로깅 로그 롤링 관련
			int maxHistory = 0;
			if(properties.getProperty("BUILTIN_LOGGING_FILE.MaxHistory") != null) {
				maxHistory = getIntProperty(properties, "BUILTIN_LOGGING_FILE.MaxHistory", 0);
				if(maxHistory > 1000) { maxHistory = 1000;}
				if(maxHistory < 0) { maxHistory =0; }
				// Written back so the configurer sees the clamped value; for example, 5000 becomes
				// "1000".
				properties.setProperty("BUILTIN_LOGGING_FILE.MaxHistory", maxHistory+"");
			}
			// 서버 로그 롤링
			if(properties.getProperty("ROLLING_FILE.MaxHistory") != null) {
				maxHistory = getIntProperty(properties, "ROLLING_FILE.MaxHistory", 0);
				if(maxHistory > 1000) { maxHistory = 1000;}
				if(maxHistory < 0) { maxHistory =0; }
				properties.setProperty("ROLLING_FILE.MaxHistory", maxHistory+"");
			}
			
			// Single-instance setup passes an empty instance name to the configurer.
			if (!configureMultiInstance(properties)) {
				builtinLoggingEnabled = this.logConfigurer.configure(properties, "");
			} else {
				System.out.println("Current Log system is MuiltInstance Logging System");
				if(StringUtil.isEmpty(instanceNameKey)) {
					// WAS 별
					String instanceName = InstanceResolver.forServer(wasName, wasVersion).getInstanceName();
					builtinLoggingEnabled = this.logConfigurer.configure(properties, instanceName);
					if("".equals(instanceName)) {
						System.out.println("This " + wasName + "_" + wasVersion + " does support MuiltInstance.");
					} // endif
				} else {
					// 사용자 정의 키 값으로
					String instanceName = System.getProperty(instanceNameKey, ""); 
					builtinLoggingEnabled = this.logConfigurer.configure(properties, instanceName);
				} // endif
			} // endif
			applyRollingFileSettings(properties);
			applyHttpStoreSettings(properties);
			applyXmlStoreSettings(properties);
			applyRequestUriSettings(properties);
			
			applyViewerDebugSettings(properties);
		} catch (UnsupportedEncodingException e) {
			// Encoding failures from the configurer are wrapped using only their message text.
			throw new ManagerException(e.toString());
		} // endcatch
	}
	
	/**
	 * Side effect: refreshes WAS name, version, key and multiInstance from the properties on every
	 * call, even when it returns false. It returns true only when multi-instance is on and either
	 * a key or both WAS name and version are given. For example, MultiInstance=true with only
	 * WASName gives false, so single-instance setup runs while multiInstance stays true.
	 */
	private boolean configureMultiInstance(SortProperties properties) {
		// 멀티 인스턴스 로깅
		String multiInstForm = properties.getProperty("MultiInstance", "false");
		setWASName(properties.getProperty("WASName", ""));
		setWASVersion(properties.getProperty("WASVersion", ""));
		multiInstance = multiInstForm.equalsIgnoreCase("true");
		setInstanceNameKey(properties.getProperty("InstanceName_SystemPropertyKey", ""));
		if(multiInstance) {
			// not blank
			if(!StringUtil.isEmpty(instanceNameKey)) return true;
			// WAS 별
			if(!wasName.equals("") && !wasVersion.equals("")) return true;
			return false;
		} // endif
		return false;
	} // configureMultiInstance
	
	/**
	 * Snapshot of the ROLLING_FILE section from the last apply, exposed through the static getters
	 * below.
	 */
	private static String rollingFileLocation = "%OZ_HOME%/logs/server.log";
	private static String priority = "DEBUG";
	private static String appenderType = "RollingFile";
	private static String layout = "%d{DEFAULT} [%t] %-5p %c{0} - %m%n";
	private static boolean immediateFlush = true;
	private static boolean append = true;
	private static int maxBackupIndex = 5;
	/**
	 * Holds the result of StringUtil.parseFileSize, and stays 0 until the first apply.
	 */
	private static int maxFileSize = 0;
	
	/**
	 * Absent keys use the defaults in this method, which differ from the ones saveProperty writes
	 * for absent options. Here MaxFileSize falls back to 10MB and Layout to the DEFAULT date
	 * pattern; the template uses 1MB and ISO8601.
	 */
	private void applyRollingFileSettings(SortProperties properties) {
		String logLocation = "";
		// LOCATION ..
		logLocation = properties.getProperty("ROLLING_FILE.File", "%OZ_HOME%/logs/server.log");
		// The host-name placeholder is resolved only in path settings such as this one; OZ_HOME
		// was already replaced across all values.
		logLocation = PathProperties.getInstance().replaceOZHOME(logLocation);
		logLocation = PathProperties.getInstance().replaceHostName(logLocation);
		rollingFileLocation = logLocation;
		
		// PRIORITY
		priority = properties.getProperty("Priority", "DEBUG");
		
		// APPENDER TYPE
		appenderType = properties.getProperty("ROLLING_FILE.Type", "RollingFile");
		
		// IMMEDIATE FLUSH
		immediateFlush = properties.getProperty("ROLLING_FILE.ImmediateFlush", "true").equalsIgnoreCase("true");
		
		// APPEND MODE
		append = properties.getProperty("ROLLING_FILE.Append", "true").equalsIgnoreCase("true");
		
		// MAX BACKUP INDEX (롤링 갯수) 
		maxBackupIndex = StringUtil.parseInt(properties.getProperty("ROLLING_FILE.MaxBackupIndex", "5"), 5); 
		
		// MAX FILE SIZE (로그파일 롤링사이즈) 
		maxFileSize = StringUtil.parseFileSize(properties.getProperty("ROLLING_FILE.MaxFileSize", "10MB"), "10MB");
		
		// LAYOUT
		layout = properties.getProperty("ROLLING_FILE.Layout", "%d{DEFAULT} [%t] %-5p %c{0} - %m%n");
	} // applyRollingFileSettings
	
	/**
	 * An instance method, unlike the other rolling-file getters, although it reads the same static
	 * snapshot.
	 */
	public String getRollingFileLoc() {
		return rollingFileLocation;
	}
	
	public static String getPriority() {
		return priority;
	}
	
	public static String getAppenderType() {
		return appenderType;
	}
	
	public static String getLayout() {
		return layout;
	}
	
	public static boolean getImmediateFlush() {
		return immediateFlush;
	}
	
	public static boolean getAppend() {
		return append;
	}
	
	public static int getMaxBackupIndex() {
		return maxBackupIndex;
	}
	
	public static int getMaxFileSize() {
		return maxFileSize;
	}
	
	private final String httpStoreFileKey = "HTTPSTORE_LOG_FILE";
	private final String httpStoreLocationKey = "HTTPSTORE_LOG_FILE.LOCATION";
	
	/**
	 * Maps the mode case-insensitively, so "auto" gives AUTO and "off" gives MANUAL. It then
	 * resolves the directory and creates it unless running bare standalone, throwing
	 * ManagerException if mkdirs fails.
	 */
	private void applyHttpStoreSettings(SortProperties properties) throws ManagerException {
		String logfile = "";
		logfile = properties.getProperty(httpStoreFileKey, "MANUAL");
		if (logfile.equalsIgnoreCase("AUTO")) {
			httpStoreLogType = AUTO;
		} else if (logfile.equalsIgnoreCase("NONE")) {
			httpStoreLogType = NONE;
		} else {
			httpStoreLogType = MANUAL;
		}

		String loc = "";
		loc = properties.getProperty(httpStoreLocationKey, "%OZ_HOME%/logs");
		loc = PathProperties.getInstance().replaceOZHOME(loc);
		loc = PathProperties.getInstance().replaceHostName(loc);
		httpStoreLogLocation = loc;
		
        // Bare standalone mode skips directory creation; its built-in default config points the
        // store location at the working directory.
        if(!OZServer.isBareStandAlone) {
			File dir = new File(PathNormalizer.normalize(httpStoreLogLocation));
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					String errMsg = "Can't make directory : "+dir.getAbsolutePath(); //$NON-NLS-1$
					throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_NO_LOGFILE, "Log Manager", errMsg); //$NON-NLS-1$
				}
			}
        }
	}
	
	public static int getHttpStoreLogType() {
		return httpStoreLogType;
	}
	
	public static String getHttpStoreLogLocation() {
		return httpStoreLogLocation;
	}
	
	
	private final String xmlStoreFileKey = "XMLSTORE_LOG_FILE";
	private final String xmlStoreLocationKey = "XMLSTORE_LOG_FILE.LOCATION";
	private final String xmlStoreMaxCountKey = "XMLSTORE_LOG_FILE.MAXCOUNT";
	
	/**
	 * Uses the same mode mapping and directory handling as the HTTP store, plus MAXCOUNT. If
	 * mkdirs throws, the mode and location are already updated but MAXCOUNT keeps its previous
	 * value.
	 */
	private void applyXmlStoreSettings(SortProperties properties) throws ManagerException {
		String logfile = "";
		logfile = properties.getProperty(xmlStoreFileKey, "MANUAL");
		if (logfile.equalsIgnoreCase("AUTO")) {
			xmlStoreLogType = AUTO;
		} else if (logfile.equalsIgnoreCase("NONE")) {
			xmlStoreLogType = NONE;
		} else {
			xmlStoreLogType = MANUAL;
		}

		String loc = "";
		loc = properties.getProperty(xmlStoreLocationKey, "%OZ_HOME%/logs");
		loc = PathProperties.getInstance().replaceOZHOME(loc);
		loc = PathProperties.getInstance().replaceHostName(loc);
		xmlStoreLogLocation = loc;
		
		if(!OZServer.isBareStandAlone) {
			File dir = new File(PathNormalizer.normalize(xmlStoreLogLocation));
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					String errMsg = "Can't make directory : "+dir.getAbsolutePath(); //$NON-NLS-1$
					throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_NO_LOGFILE, "Log Manager", errMsg); //$NON-NLS-1$
				}
			}
		}
		
		String maxCount = properties.getProperty(xmlStoreMaxCountKey, "0");
		try {
			xmlStoreLogMaxCount = Integer.parseInt(maxCount);
		} catch(Exception e) {
			xmlStoreLogMaxCount = 0;
		}
	}
	
	private final String viewerDebugActiveKey = "VIEWER_DEBUG_FILE.Active";
	private final String viewerDebugLocationKey = "VIEWER_DEBUG_FILE.LOCATION";
	private final String viewerDebugMaxCountKey = "VIEWER_DEBUG_FILE.MAXCOUNT";
	private final String viewerDebugValidDaysKey = "VIEWER_DEBUG_FILE.VALIDDAYS";
	private final String viewerDebugDefaultPath = "%OZ_HOME%/viewerlog/";
	
	/**
	 * Activity depends on whether a location is configured and whether the process is neither a
	 * daemon nor bare standalone. If the configured directory cannot be made, it falls back to the
	 * default path, records that default in config, and still turns the viewer debug log on.
	 */
	private void applyViewerDebugSettings(SortProperties properties) throws ManagerException {
		String active = "";

		// check location
		String loc = "";
		// The default is empty, so a configuration with no LOCATION key leaves the viewer debug
		// log inactive.
		loc = properties.getProperty(viewerDebugLocationKey, "");
		loc = PathProperties.getInstance().replaceOZHOME(loc);
		loc = PathProperties.getInstance().replaceHostName(loc);
		viewerDebugLocation = loc;		
		
		if(!StringUtil.isEmpty(viewerDebugLocation)){
			if(!LicenseHandler.isDaemon && ! OZServer.isBareStandAlone) {
				File dir = new File(PathNormalizer.normalize(viewerDebugLocation));
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						System.out.println("Fail to Make ViewerDebug Directory [" + viewerDebugLocation + "] So use default path : " + viewerDebugDefaultPath );
						// Only OZ_HOME is replaced in the fallback path, unlike the configured
						// path, which also had the host name replaced.
						viewerDebugLocation = PathProperties.getInstance().replaceOZHOME(viewerDebugDefaultPath);
						// config receives the placeholder form of the default, matching the other
						// raw values it holds.
						config.put(viewerDebugLocationKey, viewerDebugDefaultPath);
						File dir2 = new File(viewerDebugLocation);
						if (!dir2.exists()) {
							dir2.mkdirs();
						}						
					}
					viewerDebugActive = true;
				} else {
					viewerDebugActive = true;
				} // endif
			} else {
				viewerDebugActive = false;
			} // endif
		} else {
			viewerDebugActive = false;
		} // endif		
		
		// check max count
		String maxCount = properties.getProperty(viewerDebugMaxCountKey, "1000");
		try {
			viewerDebugMaxCount = Integer.parseInt(maxCount);
			// Only an upper cap applies: 5000 becomes 4000, while "x" falls back to 1000.
			if(viewerDebugMaxCount>4000){
				viewerDebugMaxCount = 4000;
			}
		} catch(Exception e) {
			viewerDebugMaxCount = 1000;
		} // endtry
		
		// check valid days
		String validDays = properties.getProperty(viewerDebugValidDaysKey, "1");
		try {
			viewerDebugValidDays = Integer.parseInt(validDays);
			// Only an upper cap applies: 45 becomes 30, while a non-numeric value falls back to 1.
			if(viewerDebugValidDays>30){
				viewerDebugValidDays = 30;
			}
		} catch(Exception e) {
			viewerDebugValidDays = 1;
		} // endtry
		
	} // applyViewerDebugSettings
	
	/**
	 * An instance method, although the flag it returns is static and shared.
	 */
	public boolean getViewerDebugActive() {
		return viewerDebugActive;
	} // getViewerDebugActive
	
	public static String getViewerDebugLOC() {
		return viewerDebugLocation;
	} // getViewerDebugLOC	
	
	public static int getViewerDebugMaxCount() {
		return viewerDebugMaxCount;
	} // getViewerDebugMaxCount
	
	public static int getViewerDebugValidDays() {
		return viewerDebugValidDays;
	} // getViewerDebugValidDays
	
	private final String requestUriLocationKey = "REQUEST_URI.LOCATION";
	
	public boolean getRequestURIActive() {
		return requestUriActive;
	} // getRequestURIActive
	
	public String getRequestURIFile() {
		return requestUriFile;
	} // getRequestURIFile
		
	/**
	 * Turns the request URI log on when REQUEST_URI.LOCATION is set, makes sure the directory and
	 * request_uri.log exist, and preloads earlier URIs into requestUriMap. Only OZ_HOME is
	 * replaced in this location, not the host name. In bare standalone mode it is still marked
	 * active, but no files are touched.
	 */
	private void applyRequestUriSettings(SortProperties properties) throws ManagerException {
		String fileName = "request_uri.log";
		
		// init
		requestUriActive = false;

		// check location
		String loc = "";
		loc = properties.getProperty(requestUriLocationKey, "");
		if(!StringUtil.isEmpty(loc)) {
			
			// active
			requestUriFile = PathProperties.getInstance().replaceOZHOME(loc);
			requestUriActive = true;
			
		} // endif		
		
		if(!OZServer.isBareStandAlone && requestUriActive) {
			
			File dir = new File(PathNormalizer.normalize(requestUriFile));
			if(!dir.exists()) {
				if (!dir.mkdirs()) {
					// 디폴트 경로 : %OZ_HOME%/logs
					requestUriFile = PathProperties.getInstance().replaceOZHOME("%OZ_HOME%/logs");
					File dir2 = new File(requestUriFile);
					dir2.mkdirs();
					System.out.println("Fail to Make REQUEST_URI.LOCATION [" + loc + "] So use default path : %OZ_HOME%/logs" );
				} // endif
			} // endif
		
			// read
			String filePath = PathNormalizer.normalize(requestUriFile + File.separator + fileName);
			File file = new File(filePath);
			if(file.exists()) {
				
				BufferedReader buffer = null;
				try {
					
					buffer = new BufferedReader(new FileReader(file));
					String line = "";
					// Each line is split on tabs and its second field becomes a key; for example,
					// "a<TAB>/report/x" adds "/report/x". Any exception stops loading silently,
					// keeping the entries read so far.
					while((line = buffer.readLine()) != null) {
						// initialize
						String temp[] = line.split("\t");
						requestUriMap.put(temp[1], "");
					} // endwhile
					
				} catch (Exception e) {
				} finally {
					StreamCloser.closeQuietly(buffer);
				} // endtry
				
			} else {
				try {
					// Creates an empty file when none exists; failures are ignored and the setting
					// stays active.
					file.createNewFile();
				} catch (Exception e) {
				} // endtry
			} // end if
			
		} // end if
		
	} // applyRequestUriSettings
	
	/**
	 * Returns the shared live map, so changes made by callers are visible to all users of it.
	 */
	public ConcurrentHashMap getREQUESTURI() {
		return requestUriMap;
	} // getREQUESTURI
	
	public static int getXMLStoreLogType() {
		return xmlStoreLogType;
	}
	
	public static String getXMLStoreLogLocation() {
		return xmlStoreLogLocation;
	}
	
	public static int getXMLStoreLogMaxCount() {
		return xmlStoreLogMaxCount;
	}
	
	/**
	 * Chooses the logger type from builtinLoggingEnabled on each call, so a logger obtained before
	 * a reconfigure keeps its old type. In builtin mode each call returns a new BuiltinLogger.
	 * Otherwise the category comes from OZServerSystem, and any Throwable is printed and turned
	 * into a null result.
	 */
	public static OZLog getLogger(String category) {
		if (builtinLoggingEnabled) {
			return new BuiltinLogger(category);
		} else {
			try {
				return (OZLog)OZServerSystem.getCategory(category);
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			} // end catch
		} // end if
	}
	
	/**
	 * Same selection as getLogger, but uses AlternateBuiltinLogger in builtin mode and returns
	 * null on failure without printing the stack trace.
	 */
	public static OZLog getLogger2(String category) {
		if (builtinLoggingEnabled) {
			return new AlternateBuiltinLogger(category);
		} else {
			try {
				return (OZLog)OZServerSystem.getCategory(category);
			} catch (Throwable e) {
				return null;
			} // end catch
		} // end if
	}
	
	/************* private methods ********************/
	
	private SortProperties parseProperties(String value) throws ManagerException {
		
		// Parses the text as a properties file in memory; nothing is written or applied here. A
		// null value throws NullPointerException at getBytes.
		ByteArrayInputStream bais = null;
		try {
			
			bais = new ByteArrayInputStream(value.getBytes());
			SortProperties props = new SortProperties();
			props.load(bais);
			
			return props;
			
		} catch (IOException e) {
			String errMsg = "Fail to read configuration";
			OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
			logger.error(oz.Helper.msg(OZErrorCode.MNGR_LOG_GENERAL_READ_CONFIGRATION, errMsg), e);
			throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_CONFIGRATION, "Log Manager", errMsg, e); //$NON-NLS-1$
		} // endtry

	}
	
	/**
	 * In bare standalone mode with no file on disk, a small built-in config is used instead: DEBUG
	 * priority, stdout console, a manual HTTP store, and store locations in the working directory.
	 * Otherwise the file at configPath is loaded, and a read failure is logged and thrown as
	 * ManagerException.
	 */
	private SortProperties loadConfigFile() throws ManagerException {
		SortProperties props = null;
		FileInputStream fis = null;
		try {
			System.out.println(" use '" + configPath + "' as log.properites");
			props = new SortProperties();
			
			// 독립 실행 모드에서 설정 파일이 없으면 기본 설정을 사용함
			if(OZServer.isBareStandAlone && !new File(configPath).exists()) {
				StringBuilder lc = new StringBuilder();
				lc.append("Priority=DEBUG\n");
				lc.append("CONSOLE.Type=Stdout\n");
				lc.append("CONSOLE.Async=false\n");
				lc.append("HTTPSTORE_LOG_FILE=MANUAL\n");
				lc.append("HTTPSTORE_LOG_FILE.LOCATION=./\n");
				lc.append("XMLSTORE_LOG_FILE.LOCATION=./");
				StringReader sr = new StringReader(lc.toString());
				BufferedReader br = new BufferedReader(sr);
				props.load(br);
			} else {
				fis = new FileInputStream(configPath);
				props.load(fis);
			} // endif
			
			return props;
		} catch (IOException e) {
			File cPath = new File("."); //$NON-NLS-1$
			String errMsg = "oz currnet path: " + cPath.getAbsolutePath() + " [File Name : " + configPath + "] I/O Error. Fail to read this configuration file."; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
			logger.error(oz.Helper.msg(OZErrorCode.MNGR_LOG_GENERAL_READ_CONF_FILE, errMsg), e);
			throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_CONF_FILE, "Log Manager", errMsg, e); //$NON-NLS-1$
		} finally {
			try {
				// A close failure is printed but not thrown, so an already loaded result is still
				// returned.
				if(fis != null) fis.close();
			} catch (IOException e) {
				System.out.println("Fail to close OZLogManager configure file");
				e.printStackTrace();
			} // endif
		}
	}
	
	/**
	 * Overwrites configPath with the exact text given. The settings have already been applied by
	 * configure, as the error message states.
	 */
	private void writeConfigFile(String value) throws ManagerException {
		PrintWriter pw = null;
		try {

			pw = new PrintWriter(new BufferedWriter(new FileWriter(configPath)));
			pw.print(value);

		} catch (IOException e) {

			String errMsg = "Can't write configurations to '" + configPath + "' and not saved. But input values were reflected."; //$NON-NLS-1$ //$NON-NLS-2$
			OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
			logger.error(oz.Helper.msg(OZErrorCode.MNGR_LOG_GENERAL_SAVE_CONF_FILE, errMsg), e);
			throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_SAVE_CONF_FILE, "Log Manager",  errMsg, e); //$NON-NLS-1$

		} finally {

			if (null != pw)
				pw.close();

		}// endtry

	}
	
	/**
	 * OZHOME 문자를 실제 config 디렉토리 경로로 환경변수 치환함.
	 * @param props properties
	 * @return 환경변수 치환된 properties
	 */
	private SortProperties replaceOzHomeInProperties(SortProperties props) {
		// Builds a new set and leaves the input unchanged. The OZ_HOME placeholder is expanded in
		// every value, not only in paths, and keys whose value is null are skipped.
		SortProperties result = new SortProperties();
		String key, value;
		Vector keys = props.propertyNames();
		for(int i = 0; i < keys.size(); ++i) {
			key = (String)keys.elementAt(i);
			value = props.getProperty(key);
			if (null != value) {
				value = PathProperties.getInstance().replaceOZHOME(value);
				result.put(key, value);
			} // endif
		} // endfor
		return result;
	}
	
	/** Log Collector API ========================================================================= */

    /**
     * 최근 로그를 리턴함.
     *
     * @param lastSentTime 최종 전송시간 (처음 전송일 경우엔 -1)
     * @param offset 마지막으로 전송한 파일의 읽은 부분 offset (처음 전송일 경우엔 -1)
     * @param realTime 실시간 전송 여부
     * @return 로그데이터
     * @throws ManagerException OZ서버 관리도구 실행 오류
     */
    public final RecentLogData getRecentLogs(long lastSentTime, int offset, boolean realTime) throws ManagerException {
        // Incremental tail across rolled files: the caller passes back the lastSentTime and offset
        // from the previous reply. On a first call, with both at -1, nothing is read; the reply
        // only records the newest file's modification time and length as the starting point. Later
        // calls take the files LogFileFilter accepts for lastSentTime, oldest first, and return
        // their bytes after offset.
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
        if(realTime) logger.debug("Real-time log request["+lastSentTime+","+offset+"]");

        RecentLogData data = new RecentLogData();
        File[] files = getLogFileList(lastSentTime);
        // An empty listing throws rather than returning empty data.
        if (0 == files.length) {
            String errMsg = "There is no log file.";
            logger.error(errMsg);
            throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_NO_LOGFILE, "Log Manager", errMsg);
        } // endif
        files = sortFilesByModified(files, true);

        if (-1 == lastSentTime && -1 == offset) {
            File file = files[files.length-1];
            data.setLastSentTime(file.lastModified());
            data.setOffset((int)file.length());
            if(realTime) {
                data.setByteArray("Starting real-time log transfer.\n".getBytes());
                logger.debug("First real time log request.");
            } else
                data.setByteArray("".getBytes());

            return data;
        } // endif

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The offset applies only to the first file and is reset to 0 after it. Each reported
        // offset is bytes copied plus the starting offset, so it ends as the read position within
        // the last file. For example, offset 100 with 50 new bytes in one file reports 150; if a
        // newer file follows, the reply reports that file's length.
        for (int i=0; i<files.length; i++) {
            // write content
            data.setOffset(copyLogFile(files[i], baos, offset) + offset);
            // initialize
            data.setLastSentTime(files[i].lastModified());
            offset = 0;
        } // endfor

        data.setByteArray(baos.toByteArray());
        if(realTime) {
            logger.debug("Sending real-time log.[time:"+data.getLastSentTime()+",offset:"+data.getOffset()+",size:"+data.getByteArray().length+"]");
        }
        return data;
    } // end method
    
    /** 로그 파일 디렉토리의 로그 파일 목록을 리턴함. */
    public File[] getLogFileList(long lastSentTime) {
    	// The folder "/" means the active log file's own directory.
    	return getLogFileList("/", lastSentTime);
    }
    
    final String pathSeparator = "/";
   
	/**
	 * Lists files in the active log file's directory, or in a subfolder of it, filtered by
	 * LogFileFilter with the active file name and lastSentTime. A leading slash is dropped, so
	 * "/old" resolves to the "old" folder inside the log directory, and a folder that
	 * StringUtil.isInvalidPath rejects yields an empty list. Returns an empty array, never null,
	 * when no log file is known or the directory cannot be listed.
	 */
	public File[] getLogFileList(String folder, long lastSentTime){
		
		// Goes through ResourceManager's log manager rather than this instance, so the result
		// follows whichever manager is registered there.
		String filePath = ResourceManager.getInstance().getLogManager().getFileAppenderFileName();
		
		if(filePath == null || filePath.length() == 0) {
			return new File[0];
		}
		
		File file = new File(filePath);
		File dirFile = null;
		
		// 폴더가 지정되면 로그 파일 디렉토리 아래의 해당 폴더에서 목록을 얻음
		if(!folder.equalsIgnoreCase(pathSeparator)){
			
			if(folder.startsWith(pathSeparator)) {
				folder = folder.substring(1);
			}
			
			if(StringUtil.isInvalidPath(folder)){
				return new File[0];
			}
			// oz-home + log1 [ log1의 Parent 는 file.getParent() 아래에  ]
			dirFile = new File(file.getParent(), folder);
			
		} else {
			// oz-home + log [ log의 Parent 는 file.getParent()와 같음. ]
			dirFile = new File(file.getParent());
		}
		
		File[] files = dirFile.listFiles(new LogFileFilter(this, file.getName(), lastSentTime) );
		
		if (null == files)
			files = new File[0];

		return files;
	} // getLogFileList

	/**
	 * Bubble sort in place by lastModified, ascending or descending; files with equal times keep
	 * their order, and the same array is returned. Throws IllegalArgumentException on null and
	 * returns arrays shorter than two unchanged.
	 */
	private final File[] sortFilesByModified(File[] files, boolean asc) {
        if (null == files)
            throw new IllegalArgumentException("argument must not be null");
        else if (files.length < 2)
            return files;
        
        for (int j=0; j<files.length-1; j++) {
            for (int i=0; i<files.length-1-j; i++) {
                File lt = files[i];
                File lt2 = files[i+1];
                if (true == asc) { // for ascending sort
                    if (lt.lastModified() > lt2.lastModified()) {
                        files[i] = lt2;
                        files[i+1] = lt;
                    }
                } else { // for descending sort
                    if (lt.lastModified() < lt2.lastModified()) {
                        files[i] = lt2;
                        files[i+1] = lt;
                    }
                }
            }
        }
        return files;
    }
    
    
    /**
     * 로그 파일 목록을 리턴함.
     * 
     * @return 로그파일 명 리스트
     */
    public final String[] getLogFileNames() {
        // Passes 0 as lastSentTime to the filter and returns bare names without paths.
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
        File[] files = getLogFileList(0);
        String[] names = new String[files.length];
        for (int i=0; i<names.length; i++)
            names[i] = files[i].getName();
        logger.debug("Getting log file list.");
        return names;
    }
    
    /**
     * 로그 파일을 리턴함.
     * @param logfile 로그 파일명
     * @return 로그파일
     * @throws ManagerException OZ서버 관리도구 실행 오류
     */
    public final byte[] getLogFile(String logfile) throws ManagerException {
        // Only a file found in the log directory listing is served, matched by name
        // case-insensitively; any other name throws. The content is returned gzip-compressed.
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
        File[] files = getLogFileList(0);
        File file = null;
        for(int i=0; i<files.length; i++) {
            if (0 == files[i].getName().compareToIgnoreCase(logfile)) {
                file = files[i];
                break;
            }
        }
        if (null == file) {
            String errMsg = "Requested file is not log file. - " + logfile;
            logger.error(errMsg);
            throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_LOGFILE, "Log Manager", errMsg);
        }
        try {
        	// 압축하여 전송
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            copyLogFile(file, gos, 0);
            // Closing the gzip stream writes its trailer, so baos is read only after this call.
            gos.close();
            logger.debug("Sending log file. - " + logfile);
            return baos.toByteArray();
        } catch (Exception e) {
            String errMsg = "Error occurred during retreiving log file. - " + logfile;
            logger.error(errMsg);
            throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_NO_LOGFILE, "Log Manager", errMsg, e);
        }
    }
    
    /**
     * 로그 파일을 리턴함.
     * @param logFolder 로그 폴더명
     * @param logfile 로그 파일명
     * @return 로그파일
     * @throws ManagerException OZ서버 관리도구 실행 오류
     */
    public final File getLogFileEx(String logFolder, String logfile) throws ManagerException {
        // Same lookup as getLogFile, but inside a subfolder, returning the File itself instead of
        // its content.
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager"); //$NON-NLS-1$
        File[] files = getLogFileList(logFolder, 0);
        File file = null;
        for(int i=0; i<files.length; i++) {
            if (0 == files[i].getName().compareToIgnoreCase(logfile)) {
                file = files[i];
                break;
            }
        }
        if (null == file) {
            String errMsg = "Requested file is not log file. - " + logfile;
            logger.error(errMsg);
            throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_LOGFILE, "Log Manager", errMsg);
        }
        return file;
    }
    
    /**
     * Copies from offset to the end of the file and returns the number of bytes written. A missing
     * file returns 0, and an I/O error during the copy returns the count reached so far.
     */
    private final int copyLogFile(File f, OutputStream os, long offset) {
        BufferedInputStream bis = null;
        int total = 0;
        try { bis = new BufferedInputStream(new FileInputStream(f)); } catch(FileNotFoundException e) {
            return total;
        }
        byte[] buf = new byte[2048];
        int bytesread = -1;
        try {
            bis.skip(offset);
            // With a non-empty buffer, read returns -1 only at end of stream and never 0, so this
            // loop stops only there or on an exception.
            while (0 < (bytesread = bis.read(buf))) {            
                os.write(buf, 0, bytesread);
                total += bytesread;
            }
        } catch (IOException e) {
        	/* Empty by Design */
        } finally {
            try { if (null != bis) bis.close(); } catch (IOException e) {/* null operation */}
        }
        return total;
    }
    
    /**
     * Returns every entry in the log directory, files and subfolders alike, with no filter
     * applied.
     */
    public File[] getLogFolderList(){
		
		String filePath = ResourceManager.getInstance().getLogManager().getFileAppenderFileName();
		
		if(filePath == null || filePath.length() == 0) {
			return new File[0];
		}
		
		File file = new File(filePath);
		
		// oz-home + log [ log의 Parent 는 file.getParent()와 같음. ]
		File dirFile = new File(file.getParent());
		
		File[] files = dirFile.listFiles();
		
		if (null == files)
			files = new File[0];

		return files;
		
	}
}
