/*
 * Reads a SortProperties map and sets up server logging in one of two ways: the builtin logging
 * engine (console, rolling or daily-rolling file, optional user appender), or a category logger
 * fed by appenders declared in the properties, with an optional handoff to log4j property or XML
 * files through reflection. configure is the entry point; it stores the properties in a field that
 * every helper reads, so it has to run before any helper. Mail alert settings are always pushed to
 * OZLogManager first. Appender classes are loaded by name through OZServerSystem, and a
 * security-policy file can restrict each appender's routes.
 */
package oz.framework.log;

import com.ralreto.log4oz.BuiltinLogging;
import com.ralreto.log4oz.IAsyncAppender;
import com.ralreto.log4oz.ICategory;
import com.ralreto.log4oz.IConsoleAppender;
import com.ralreto.log4oz.IDailyRollingFileAppender;
import com.ralreto.log4oz.IFileAppender;
import com.ralreto.log4oz.IRollingFileAppender;
import com.ralreto.log4oz.ISyslogAppender;
import com.ralreto.log4oz.OZAppenderSuper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Vector;

import oz.framework.db.Auth;
import oz.framework.mail.MailSender;
import oz.framework.mail.OZMailManager;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.util.OZServerSystem;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

public class LogConfigurer {
	
	/**
	 * Keys for the builtin engine; the derived keys below append a suffix to these, so the file
	 * location key is BUILTIN_LOGGING_FILE.LOCATION.
	 */
	private final String useBuiltinEngineKey = "USE_BUILTIN_LOGGING_ENGINE";
	private final String builtinConsoleKey = "BUILTIN_LOGGING_CONSOLE";
	private final String builtinFileKey = "BUILTIN_LOGGING_FILE";
	private final String consoleCharSetKey = builtinConsoleKey+".CharSet";
	private final String fileCharSetKey = builtinFileKey+".CharSet";
	private final String fileLocationKey = builtinFileKey+".LOCATION";
	private final String fileAppendKey = builtinFileKey+".APPEND";
	private final String fileMaxBackupIndexKey = builtinFileKey+".MaxBackupIndex";
	private final String fileMaxFileSizeKey = builtinFileKey+".MaxFileSize";
	private final String fileImmediateFlushKey = builtinFileKey+".ImmediateFlush";
	private final String fileTypeKey = builtinFileKey+".TYPE";
	private final String fileDatePatternKey = builtinFileKey+".DatePattern";
	final private String userAppenderKey = "BUILTIN_LOGGING_USER";
	final private String userClassNameKey = userAppenderKey+".CLASSNAME";
	final private String fileMaxHistoryKey = builtinFileKey+".MaxHistory";
	
	/**
	 * Assigned by configure and read by every property helper.
	 */
	private SortProperties properties;
	
	/**
	 * Kept across configure calls, so a second call reuses the same logger instead of fetching a
	 * new one.
	 */
	private ICategory logger = null;

	/**
	 * Chooses a sender either by looking up Mail.alias in OZMailManager or by building one from
	 * the individual Mail.* keys, then registers it with OZLogManager together with the filter
	 * type and service-code filter.
	 */
	private void configureMail() {
		String alias = getProperty("Mail.alias");
		boolean isAlias = !StringUtil.isEmpty(alias);
		
		MailSender sender =  null;
		
		if (isAlias) {
			sender =  OZMailManager.getInstance().getMail(alias);
			// An unknown alias returns before OZLogManager is touched, so the sender and filters
			// from any earlier call stay in effect.
			if (null == sender) {
				System.out.println("Failed to resolve mail configuration via alias; "+alias);
				return;
			}
		} else {
			sender = new MailSender(getProperty("Mail.active"), "untitled");
			try {
				sender.setSslEnabled("true".equalsIgnoreCase(getProperty("Mail.EnableSSL")));
				sender.setSmtpServer(getProperty("Mail.SMTPServer"));
				sender.setSmtpPort(getProperty("Mail.SMTPServerPort"));
				sender.setUserId(getProperty("Mail.SMTPUserID"));
				sender.setPassword(getProperty("Mail.SMTPUserPassword"));
				sender.setFrom(getProperty("Mail.fromSend"));
				sender.addRecipient(1, getProperty("Mail.toSend"));
				
				// These run after the plain setters, so when an encrypted value is present it
				// replaces the plain user id or password; the second element of the Auth.denc
				// result is the value used.
				String encUser = getProperty("Mail.SMTPUserID_encrypted");
				if (!StringUtil.isEmpty(encUser)) {
					sender.setUserId(Auth.denc(encUser)[1]);
				} 
				
				String encPassword = getProperty("Mail.SMTPUserPassword_encrypted");
				if (!StringUtil.isEmpty(encPassword)) {
					sender.setPassword(Auth.denc(encPassword)[1]);
				} 
				
				// Missing or non-numeric values fall back to 5 retries and a period of 30.
				sender.setRetryCount(getIntProperty("Mail.SendRetryCount", 5));
				sender.setRetryPeriod(getIntProperty("Mail.SendRetryPeriodTime", 30));
				
				sender.setSubjectPrefix(getProperty("Mail.PrefixSubjectMessage"));
			} catch (Throwable ex) {
				// A failure at any step disables the sender instead of aborting; the disabled
				// sender is still registered below.
				System.out.println("Failed to set up mail configuration; "+ex.getLocalizedMessage());
				sender.setEnabled(false);
			}
		}
		
		OZLogManager.setMailSender(sender);
		OZLogManager.setMailFilterType(getPropertyOrDefault("Mail.FilterType", ""));
		
		// The comma-separated codes are converted to an int array; if the conversion throws, an
		// empty array is registered instead.
		String filterServiceCode = getPropertyOrDefault("Mail.FilterServiceCode", "");
		try {
			OZLogManager.setMailFilterServiceCode(StringUtil.toIntArray(filterServiceCode, ","));
		} catch(Throwable ignore) {
			OZLogManager.setMailFilterServiceCode(new int[0]);
		}
	}
	
	/**
	 * Returns true only when the builtin engine is selected; every other path returns false,
	 * including the early returns for advanced files and LibraryFile.
	 */
	public boolean configure(SortProperties aProperties, String aPath) throws UnsupportedEncodingException{
		properties = aProperties;
		
		boolean blnBuiltinLogging = false;
		// A missing key gives null, which never equals "TRUE", so the category path is used by
		// default.
		if("TRUE".equalsIgnoreCase(properties.get(useBuiltinEngineKey))){
			blnBuiltinLogging = true;
		}
		
		// mail configuration
		configureMail();

		if(blnBuiltinLogging){
			configureBuiltin(aPath);
			return blnBuiltinLogging;
		}
		else{
			// Only this branch informs OZLogManager; the builtin branch does not call
			// setBuiltinLoggin here.
			OZLogManager.setBuiltinLoggin(blnBuiltinLogging);
		}
		
		/*
		 * Reuse the existing logger or create a new one.
		 */
		String propertyType = getPropertyOrDefault("LogPropertyType", "OZ");
		
		String propertyFile = null;

		// With the default OZ type, existing appenders are removed so a repeated configure does
		// not attach duplicates; any other type releases the logger instead.
		if(logger != null){
			if (propertyType.equals("OZ")) {
				logger.removeAllAppenders();
			}
			else {
    			logger.release();
			}
		} else {
			// On the first call the logger is obtained by the framework's log version string.
			logger = (ICategory) OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer());
		
			if (propertyType.equals("OZ")){
				logger.removeAllAppenders();
			}
		}

		/*
		 * For other log configs (extension point)
		 */
		propertyFile = getProperty("UseAdvancedPropertyFile");
		// An advanced properties file wins over an advanced XML file, and either one returns
		// before the priority and appenders below are set; with the OZ type the appenders were
		// already removed above.
		if (propertyFile != null && !propertyFile.equals("")){
			
			configurePropertyFile(propertyFile);
			return blnBuiltinLogging;
		}

		propertyFile = getProperty("UseAdvancedXMLFile");
		if (propertyFile != null && !propertyFile.equals("")){
			
			configureXmlFile(propertyFile);
			return blnBuiltinLogging;
		}
		
		/*
		 * if we want not to configure the properties,
		 * we could use library file.
		 */
		if (propertyType.equals("LibraryFile")) {
			// LibraryFile leaves the logger exactly as the steps above left it.
			return blnBuiltinLogging;
		}
		
		/*
		 * Set top level priority
		 */
		
		setRootPriority();
		
		/*
		 * Create Appenders.
		 */
		
		String appenderNames[] = getAppenderNames();

		// Each name comes from a "<name>.Type" key; the key Mail.FilterType also produces the name
		// "Mail", which the check below skips.
		int length = appenderNames.length;
		for(int i=0; i<length; i++) {
			// 메일 발송 센더는 무시한다.
			if (appenderNames[i].equalsIgnoreCase("MAIL")) continue; 
			
			// An unknown Type value throws IllegalArgumentException from here, so later appenders
			// in the list are not configured.
			configureAppender(appenderNames[i], aPath);
		} 
		
		return blnBuiltinLogging;
	}
	
	@SuppressWarnings("unused")
	private void configureBuiltin(String aPath) throws UnsupportedEncodingException {
		String priority = getRequiredProperty("", "Priority");

		boolean emitToConsole = getBooleanProperty(builtinConsoleKey);
		boolean emitToFile = getBooleanProperty(builtinFileKey);
	
		// The default location keeps the %OZ_HOME% placeholder until it is resolved.
		String strLogURL 	= getPathProperty(fileLocationKey, "%OZ_HOME%/logs/server_oz.log");
		boolean isAppend 	= getBooleanProperty(fileAppendKey);
		int maxBackupIndex 	= getIntProperty(fileMaxBackupIndexKey, 5);
		long maxFileSize 	= StringUtil.parseSize(properties.getProperty(fileMaxFileSizeKey), "10MB");
		boolean immediateFlush = getBooleanProperty(fileImmediateFlushKey);
		
		String consoleCharSet	= getPropertyOrDefault(consoleCharSetKey, "");
		String fileCharSet		= getPropertyOrDefault(fileCharSetKey, "");
		
		String rollingFileType	= getPropertyOrDefault(fileTypeKey, "RollingFile").trim();
		
		// Patterns are forced to begin with the quoted dot, so "yyyy-MM" becomes "'.'yyyy-MM"; the
		// value then converted by getDatePatternFlag is the one handed to the daily appender
		// below.
		String datePattern		= getPropertyOrDefault(fileDatePatternKey, "'.'yyyy-MM-dd").trim();
		if (!datePattern.startsWith("'.'")) {
			datePattern = "'.'"+datePattern;
		}
		
		datePattern = OZLogManager.getDatePatternFlag(datePattern);
		
		int maxHistory	=	getIntProperty(fileMaxHistoryKey, 0);
		// History defaults to 0 and is capped at 1000; negative values are left as they are.
		if (maxHistory > 1000) {
			maxHistory = 1000;
		}
		
		OZLogManager.setRollingType(rollingFileType);
		OZLogManager.setDatePattern(datePattern);
		
		BuiltinLogging buiLogging = BuiltinLogging.getInstance();
		// Resetting and re-initialising before any appender is added means a repeated call
		// replaces the previous builtin setup instead of adding to it.
		buiLogging.reset();
		buiLogging.initialize();
		buiLogging.setPriority(priority);

		if(emitToConsole){
			buiLogging.addConsoleAppender(consoleCharSet);
		}

		if(emitToFile){
			// A negative backup index is clamped to 0 before being passed to the rolling appender.
			if(maxBackupIndex < 0){
				maxBackupIndex = 0;
			}
			
			// The path gets OZ_HOME and host name substitution and normalisation, then a non-empty
			// aPath is inserted as a directory before the file name: "/opt/logs/server_oz.log"
			// with aPath "app1" becomes "/opt/logs/app1/server_oz.log".
			String fileName = PathProperties.getInstance().replaceOZHOME(strLogURL);
			fileName = PathProperties.getInstance().replaceHostName(fileName);
			fileName = PathNormalizer.normalize(fileName);
			if (!aPath.equals("")) {
				String logFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
				fileName = fileName.substring(0, fileName.lastIndexOf("/"));
				fileName = fileName + "/" + aPath + "/" + logFileName;
			}
			// Parent directories are created before the appender opens the file.
			File f = new File(fileName).getParentFile();
			if (f != null && !f.exists()) {
				f.mkdirs();
			}
			
			// The type is compared case-insensitively and any other value yields a size-based
			// rolling file; the rolling type set earlier is overwritten with the canonical name
			// actually used.
			if (rollingFileType.equalsIgnoreCase("DailyRollingFile")) {
				buiLogging.addDailyRollingFileAppender(fileName, isAppend, datePattern, immediateFlush, fileCharSet, maxHistory);
				OZLogManager.setRollingType("DailyRollingFile");
			} else {
				buiLogging.addRollingFileAppender(fileName, isAppend, maxBackupIndex, maxFileSize, immediateFlush, fileCharSet);
				OZLogManager.setRollingType("RollingFile");
			}
		}

		/*
		 *  USE_USER_LOGGING
		 */
		if(getBooleanProperty(userAppenderKey)){
			// A user appender is added only when BUILTIN_LOGGING_USER is true and a class name is
			// given; a failure is printed and does not stop configuration.
			String className = getPropertyOrDefault(userClassNameKey, "");
			if(className != null && !"".equals(className)){
				try {
					buiLogging.addUserAppender(className, properties);			
					System.out.println("User Defined Logging Appender success.");
				} catch (Exception e) {
					System.out.println("User Defined Logging Appender error : "+e.getLocalizedMessage());
				}
			}
		}
	}
	
	/**
	 * Loads log4j's PropertyConfigurator by name, so log4j is needed only at run time, and invokes
	 * its static configure method; every throwable, including a missing class, is discarded.
	 */
	private void configurePropertyFile(String aPropertyFile){
		
		try{
			Class c =  Class.forName("org.apache.log4j.PropertyConfigurator");
			Method method = c.getDeclaredMethod(
					"configure"
					, String.class
					);
			if (method != null) {
				method.invoke(c, aPropertyFile);
			}
		}
		catch(Throwable e){}
	}
	
	private void configureXmlFile(String aXmlFile){

		// Unlike the properties variant, the XML file must exist before DOMConfigurator is looked
		// up; otherwise nothing is done.
		if (!(new File(aXmlFile).exists())) {
			return;
		}
		
		try{
			Class c =  Class.forName("org.apache.log4j.xml.DOMConfigurator");
			Method method = c.getDeclaredMethod(
					"configure"
					, String.class
					);
			if (method != null) {
				method.invoke(c, aXmlFile);
			}
		}
		catch(Throwable e){}
	}
	
	private void setRootPriority(){
		String priority = getRequiredProperty("configuration file", "Priority");
		logger.setPriority(priority);
	}
	
	/**
	 * Collects the prefix before the last dot of every key ending in "Type" except
	 * LogPropertyType, in propertyNames order: "CONSOLE.Type" gives "CONSOLE". The match is
	 * case-sensitive, so BUILTIN_LOGGING_FILE.TYPE is not picked up.
	 */
	private String[] getAppenderNames(){
		Vector names = properties.propertyNames();
		Vector result = new Vector();
		
		for(int i=0; i<names.size(); i++) {
			String name = (String)names.elementAt(i);
			
			if(name.equalsIgnoreCase("LogPropertyType")) {
				continue;
			} else if(name.endsWith("Type")) {
				String appenderName =
					name.substring(0, name.lastIndexOf("."));
				result.addElement(appenderName);
			}
		}
		
		String[] results = new String[result.size()];
		result.copyInto(results);
		return results;
	}
	
	/**
	 * Builds one appender from the "<name>.*" keys: creates it by type, names it, applies file,
	 * layout and syslog settings, attaches security-policy routes, activates it and finally adds
	 * it to the logger, wrapping Stdout in an async appender when requested.
	 */
	private void configureAppender(String aAppenderName, String aPath) {
		// Appender Type
		String typeName = 
			getRequiredProperty(
				aAppenderName,
				aAppenderName+"."+"Type");

		OZAppenderSuper appender = createAppender(typeName);
		
		// aPath is reassigned here, so with aPath "app1" and appender "FILE" the name becomes
		// "app1_FILE", and the file-path step below inserts the directory "app1_" rather than
		// "app1".
		if (!StringUtil.isEmpty(aPath)) {
			aPath = aPath+"_";
		}
		// name
		appender.setName(aPath+aAppenderName);

		// additional informations
		if (appender instanceof IFileAppender || appender instanceof IRollingFileAppender || appender instanceof IDailyRollingFileAppender) {
			// Without a File key the appender writes to the relative "server.log", resolved
			// against the working directory printed here.
			if (properties.getProperty(aAppenderName+".File") == null) {
				System.out.println("Error! "+aAppenderName+".File item is null! please check the log.properties file");
				System.out.println("redirection log message to "+new File(".").getAbsolutePath()+"server.log");
				if (appender instanceof IDailyRollingFileAppender) {
					((IDailyRollingFileAppender)appender).setFile("server.log");
					OZLogManager.setRollingType("DailyRollingFile");
				} else if (appender instanceof IRollingFileAppender) {
					((IRollingFileAppender)appender).setFile("server.log");
					OZLogManager.setRollingType("RollingFile");
				} else {
					((IFileAppender)appender).setFile("server.log");
				}
			}else {
				String strLogURL = properties.getProperty(aAppenderName+".File");
				String fileName = PathProperties.getInstance().replaceOZHOME(strLogURL);
				fileName = PathProperties.getInstance().replaceHostName(fileName);
				fileName = PathNormalizer.normalize(fileName);
				if (!aPath.equals("")) {
					String logFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					fileName = fileName.substring(0, fileName.lastIndexOf("/"));
					fileName = fileName + "/" + aPath + "/" + logFileName;	
				}
				File f = new File(fileName).getParentFile();
				if (f != null && !f.exists()) {
					f.mkdirs();
				}
				// The rolling type recorded in OZLogManager follows the last file appender
				// configured; plain file appenders leave it unchanged.
				if (appender instanceof IDailyRollingFileAppender) {
					((IDailyRollingFileAppender)appender).setFile(fileName);
					OZLogManager.setRollingType("DailyRollingFile");
				} else if (appender instanceof IRollingFileAppender) {
					((IRollingFileAppender)appender).setFile(fileName);
					OZLogManager.setRollingType("RollingFile");
				} else {
					((IFileAppender)appender).setFile(fileName);
				}
			}
			if (appender instanceof IDailyRollingFileAppender) {
				// MaxHistory is read from the fixed key ROLLING_FILE.MaxHistory whatever the
				// appender is called; a non-numeric value makes Integer.parseInt throw out of this
				// method.
				if (properties.getProperty("ROLLING_FILE.MaxHistory") != null) {
					OZLogManager.setMaxHistory(Integer.parseInt(properties.getProperty("ROLLING_FILE.MaxHistory")));
					((IDailyRollingFileAppender)appender).setMaxHistory(Integer.parseInt(properties.getProperty("ROLLING_FILE.MaxHistory")));
				}
				// The appender receives the quoted pattern as written, while OZLogManager receives
				// its converted flag form.
				if (properties.getProperty(aAppenderName+".DatePattern") != null) { 
					String datePattern = properties.getProperty(aAppenderName+".DatePattern", "yyyy-MM-dd");
					if (!datePattern.startsWith("'.'")) {
						datePattern = "'.'"+datePattern;
					}
					((IDailyRollingFileAppender)appender).setDatePattern(datePattern);
					OZLogManager.setDatePattern(OZLogManager.getDatePatternFlag(datePattern));
				}
				if (properties.getProperty(aAppenderName+".ImmediateFlush") != null) {
					((IDailyRollingFileAppender)appender).setImmediateFlush(properties.getProperty(aAppenderName+".ImmediateFlush").equalsIgnoreCase("true"));
				}
				if (properties.getProperty(aAppenderName+".Append") != null) {
				((IDailyRollingFileAppender)appender).setAppend(properties.getProperty(aAppenderName+".Append").equalsIgnoreCase("true"));
				}
			} else if (appender instanceof IRollingFileAppender) {
				if (properties.getProperty(aAppenderName+".MaxBackupIndex") != null) { 
					((IRollingFileAppender)appender).setMaxBackupIndex(Integer.parseInt(properties.getProperty(aAppenderName+".MaxBackupIndex")));
				}
				if (properties.getProperty(aAppenderName+".MaxFileSize") != null) {
					// The parsed size is passed back to the appender as a decimal string.
					int maxFileSize = StringUtil.parseSize(properties.getProperty(aAppenderName+".MaxFileSize"), "10MB");
					((IRollingFileAppender)appender).setMaxFileSize(String.valueOf(maxFileSize));
				}
				if (properties.getProperty(aAppenderName+".ImmediateFlush") != null) {
					((IRollingFileAppender)appender).setImmediateFlush(properties.getProperty(aAppenderName+".ImmediateFlush").equalsIgnoreCase("true"));
				}
				if (properties.getProperty(aAppenderName+".Append") != null) {
					((IRollingFileAppender)appender).setAppend(properties.getProperty(aAppenderName+".Append").equalsIgnoreCase("true"));
				}
			}
		}
		
		String layoutName = properties.getProperty(aAppenderName+"."+"Layout");
		// A blank layout name is ignored so the appender keeps whatever layout it already has.
		if (layoutName != null && !layoutName.trim().equals("")) {
			appender.setLayout(layoutName);
		}
		
			
		// Syslog appenders also take their host and facility from "<name>.SyslogHost" and
		// "<name>.Facility".
		if ("Syslog".equals(typeName)) {
			appender.setThreshold(layoutName);
			appender.setLayout(properties.getProperty(aAppenderName+".Layout"));
			appender.setThreshold(properties.getProperty(aAppenderName+".Threshold"));
			{
				String syslogHost = properties.getProperty(aAppenderName + ".SyslogHost");
				
				((ISyslogAppender) appender).setHost(syslogHost);
			}
			{
				String facility = properties.getProperty(aAppenderName + ".Facility");
				((ISyslogAppender) appender).setFacility(facility);
			}
		}

		// When the security-policy file sets access_setting.Type to ALL or LOG, the
		// comma-separated IDs are filtered to alphanumeric entries ("a1,b-2" keeps only "a1" and
		// prints "b-2") and passed to a reflective setRoutes call; any throwable here is discarded
		// and the appender continues without routes.
		try {
			String outputFileName = PathProperties.getInstance().getSecurityPolicyConfigureFileName();

			SortProperties outputProperties = loadProperties(outputFileName);

			String AccessSettingType = outputProperties.getProperty(accessSettingTypeKey, "");
			String AccessSettingIDs = outputProperties.getProperty(accessSettingIdsKey, "");
			String[] routes = null;
			if (!StringUtil.isEmpty(AccessSettingIDs)) {
				routes = AccessSettingIDs.split(",");
			}
			if (AccessSettingType.equalsIgnoreCase("ALL") || AccessSettingType.equalsIgnoreCase("LOG")) {
				HashSet set = new HashSet();
				for (String s : routes) {
					if (s !=null && StringUtil.ALPHANUMERIC_PATTERN.matcher(s).matches()) {
						set.add(s);
					} else {
						System.out.println("AccessSetting.IDs:Only alphanumeric characters are allowed.["+s+"]");
					}
				}
				Method m = appender.getClass().getMethod("setRoutes", new Class[] { HashSet.class });
				if (m != null) {
					m.invoke(appender, new Object[] { set });
				}
			}
		} catch (Throwable localThrowable) {
		}

		// Called after every setter so the appender starts with its final settings, and before it
		// is wrapped or attached.
		appender.activateOptions();

		// Stdout is asynchronous unless "<name>.Async" is set to something other than true; if the
		// async class cannot be loaded the method returns without attaching either appender.
		if ("Stdout".equals(typeName)) {
			String async = properties.getProperty(aAppenderName + "." + "Async");
			if (async == null) {
				async = "true";
			}
			if ("true".equalsIgnoreCase(async.trim())) {
				OZAppenderSuper console = appender;
				try {
					appender = (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZAsyncAppender",
							"com.ralreto.log4oz.OZAsyncAppender", 
							"com.ralreto.logback.OZAsyncAppender");
				} catch (Throwable localThrowable) {
					return;
				}
				// For logger versions 2.0 and above the method returns here; below 2.0 the console
				// appender is put inside the async appender, and the async appender is what gets
				// attached at the end.
				if (!(logger.getVersion() < 2.0)) {
					return;
				}
				((IAsyncAppender) appender).addAppender(console, logger);
			}
		}
		if ("NTEvent".equals(typeName)) {
			appender.setThreshold(
				properties.getProperty(aAppenderName+"."+"Threshold")
				);
			// For logger versions above 1.5 an NTEvent appender is configured but this method
			// returns before attaching it.
			if (logger.getVersion() > 1.5) return;
		}
		// Only the appender held at this point is attached; for an async Stdout that is the
		// wrapper, not the console appender.
		logger.addAppender(appender);
	}
	
	/*
	 * Keys of the security policy file that restrict the log routes.
	 */
	private String accessSettingTypeKey = "access_setting.Type";
	/**
	 * Read from the file named by PathProperties.getSecurityPolicyConfigureFileName, not from the
	 * main log properties.
	 */
	private String accessSettingIdsKey = "access_setting.IDs";
	
	/**
	 * Returns a fresh SortProperties; the local variable shadows the field, so the configuration
	 * in use is not replaced. In bare standalone mode a missing file yields built-in defaults
	 * instead of an error.
	 */
	private SortProperties loadProperties(String path) throws ManagerException {
		
    	FileInputStream fin = null;
    	
    	try {
    		
    		System.out.println(" use '" + path + "' as log.properites");
    		SortProperties		properties	= new SortProperties();
    		
    		if (OZServer.isBareStandAlone && !(new File(path).exists())) {
    			String defaultContent = "Priority=DEBUG\n" + 
    					"CONSOLE.Type=Stdout\n" + 
    					"CONSOLE.Async=false\n" + 
    					"HTTPSTORE_LOG_FILE=MANUAL\n" + 
    					"HTTPSTORE_LOG_FILE.LOCATION=./\n" + 
    					"XMLSTORE_LOG_FILE.LOCATION=./";
    			properties.load(new BufferedReader(new StringReader(defaultContent)));
    		} else {
	    		fin = new FileInputStream(path);
	    		// Reading errors become a ManagerException carrying the working directory and file
	    		// name; the stream is closed in finally whether or not loading succeeded.
	    		properties.load(fin);
    		}
    		
    		return properties;
    		
    	} catch (IOException ex) {
    		File file = new File(".");
    		final String message = "oz currnet path: "+file.getAbsolutePath()+" [File Name : " + path + "] I/O Error. Fail to read this configuration file.";
    		throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_CONF_FILE, "", message, ex);
    	} finally {
    		try {
    			if(fin != null) {
    				fin.close();
    			}
    		} catch (IOException e) {
				System.out.println("Fail to close OZLogManager configure file");
				e.printStackTrace();
			}
    	}
	}

	/**
	 * Matches the Type value exactly and case-sensitively, so "stdout" is rejected with
	 * IllegalArgumentException.
	 */
	private OZAppenderSuper createAppender(String appenderType){
		
		if ("Stdout".equals(appenderType)) {
			return createConsoleAppender();
		} else if ("RollingFile".equals(appenderType)) {
			return createRollingFileAppender();
		} else if ("File".equals(appenderType)) {
			return createFileAppender();
		} else if ("DailyRollingFile".equals(appenderType)) {
			return createDailyRollingFileAppender();
		} else if ("NTEvent".equals(appenderType)) {
			return createNTEventAppender();
		} else if ("Syslog".equals(appenderType)) {
			return createSyslogAppender();
		} else {
			throw new IllegalArgumentException(
				"Illeagal Appender Type : "+appenderType
				);
		}
	}
	
	/**
	 * Each factory hands three class names to OZServerSystem.getAppender and converts any failure
	 * into IllegalArgumentException carrying the original message.
	 */
	private OZAppenderSuper createConsoleAppender()
	throws IllegalArgumentException 
	{
		try
		{
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZConsoleAppender", "com.ralreto.log4oz.OZConsoleAppender", "com.ralreto.logback.OZConsoleAppender");
		}
		catch (Throwable e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	private OZAppenderSuper createRollingFileAppender()
	throws IllegalArgumentException 
	{
		try {
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZRollingFileAppender", "com.ralreto.log4oz.OZRollingFileAppender", "com.ralreto.logback.OZRollingFileAppender");
		} catch(Throwable e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	private OZAppenderSuper createFileAppender()
	throws IllegalArgumentException 
	{
		try {
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZFileAppender", "com.ralreto.log4oz.OZFileAppender", "com.ralreto.logback.OZFileAppender");
		} catch(Throwable e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	private OZAppenderSuper createDailyRollingFileAppender()
	throws IllegalArgumentException 
	{
		try {
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZDailyRollingFileAppender", "com.ralreto.log4oz.OZDailyRollingFileAppender", "com.ralreto.logback.OZDailyRollingFileAppender");
		}catch(Throwable e){
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	private OZAppenderSuper createNTEventAppender()
	throws IllegalArgumentException 
	{
		try {
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZNTEventLogAppender", "com.ralreto.log4oz.OZNTEventLogAppender", "com.ralreto.logback.OZNTEventLogAppender");
		} catch(Throwable e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	private OZAppenderSuper createSyslogAppender() 
	throws IllegalArgumentException 
	{
		try{
			return (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZSyslogAppender", "com.ralreto.log4oz.OZSyslogAppender", "com.ralreto.logback.OZSyslogAppender");
		} catch(Throwable e){
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	private String getProperty(String aKey){
		return properties.getProperty(aKey);	
	}

	private String getPropertyOrDefault(String aKey, String aDefault){
		return properties.getProperty(aKey, aDefault);	
	}

	/**
	 * aKey1 only labels the error message; the lookup uses aKey2 alone.
	 */
	private String getRequiredProperty(
			String aKey1, 
			String aKey2){
		String result 
			= properties.getProperty(aKey2);
		if(result == null){
			throw new IllegalArgumentException(
					"Can't property '"+aKey2+"' in '"+aKey1+"'");
		}
		return result;
	}
	
	/**
	 * Missing keys are false; values are trimmed and compared case-insensitively, so " true " is
	 * true and "yes" is false.
	 */
	private boolean getBooleanProperty(String aKey){
		String result 
			= properties.getProperty(aKey);
		if(result == null){
			return false;
		}
		return "TRUE".equalsIgnoreCase(result.trim());
	}

	/**
	 * A missing or non-numeric value keeps the default, including values with surrounding spaces,
	 * since they are not trimmed before parsing.
	 */
	private int getIntProperty(String aKey, int aDefault){
		int result = aDefault;
		String strResult = properties.getProperty(aKey);
		try{
			result = Integer.parseInt(strResult);
		}
		catch(Exception e){}
		return result;		
	}

	/**
	 * Only OZ_HOME is replaced here; host name substitution and normalisation happen later in
	 * configureBuiltin.
	 */
	private String getPathProperty(String aKey, String aDefault) {
		String result = properties.getProperty(aKey, aDefault).trim();
		result = PathProperties.getInstance().replaceOZHOME(result);
		return result;
	}
}
