/*
 * Loads the HTML5 manager settings from a properties file and, depending on html5ManagerType,
 * either prepares a shared-directory mode (value OZServer) or builds a SchedulerRoundRobin of
 * manager endpoints plus health-check settings read from a second file. The constructor runs init
 * and then publishes the object as the static instance that getInstance returns. The add, modify
 * and remove methods change the round robin and the managerConfig attribute list together. They
 * then call saveManagerConfig, which rewrites the config file and calls init again, so the round
 * robin is rebuilt from what was just written. Health values live in static fields, and
 * saveHealthConfig also starts or stops the server health check to match them.
 */
package oz.framework.svgviewer;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import oz.Helper;
import oz.framework.html5manager.cleanup.SharedDirectoryCleaner;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 * The round robin, the health values and the cleaner are static, so each construction or re-init
 * replaces what an earlier one set up.
 */
public class SVGViewerManager {

	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SVGViewerManager");
	
	// HTML5 Manager Properties
	public final static String KEY_SCHEDULER_IP   = "scheduler_ip"; // for compatability
	/**
	 * In the round-robin branch of init, keys ending with these two names are renamed to the
	 * html5manager_ip and html5manager_port keys under the same prefix, so files that use the old
	 * names still load.
	 */
	public final static String KEY_SCHEDULER_PORT = "scheduler_port"; // for compatability
	
	/**
	 * Per-entry keys, written in files as alias.key, for example node1.html5manager_ip; the alias
	 * is the namespace that init and saveManagerConfig group by.
	 */
	public final static String KEY_MANAGER_IP	= "html5manager_ip";
	public final static String KEY_MANAGER_PORT	= "html5manager_port";
	public final static String KEY_SERVERURL = "serverURL";
	public final static String KEY_ACTIVE = "active";
	public final static String KEY_SSL = "ssl";
	public final static String KEY_ISACCESSID = "isAccessid";
	public final static String KEY_MANAGER_URL = "html5manager_url";
	public final static String KEY_HTTP = "http";

	
	/**
	 * Top-level keys; html5ManagerType chooses the branch in init, and the OZServer.* keys are
	 * read only when it equals OZServer, with case ignored.
	 */
	public final static String KEY_HTML5MANAGER_TYPE = "html5ManagerType";
	public final static String KEY_VIEWERTYPE 		 = "OZServer.ViewerType";
	public final static String KEY_SHARED_DIRECTORY  = "OZServer.SharedDirectory";
	public final static String KEY_DELETETIME 		 = "OZServer.DeleteFileTime";
	public final static String KEY_OZSERVER_SERVERURL= "OZServer.ServerURL";
	public final static String KEY_VIEWER_TIMEOUT	 = "OZServer.ViewerTimeout";
	
	
	// Health Checker
	public final static String KEY_HEALTHCHECKER = "healthcheck.active";
	/**
	 * Read from the separate health file by applyHealthConfig, which clamps interval, retry and
	 * timeout.
	 */
	public final static String KEY_INTERVAL = "healthcheck.interval";
	public final static String KEY_RETRY = "healthcheck.retry";
	public final static String KEY_TIMEOUT = "healthcheck.timeout";
	public final static String KEY_WEIGHTED = "healthcheck.weighted";
	
	/**
	 * Assigned at the end of the constructor, after init returns, so a constructor that throws
	 * leaves the previous instance in place.
	 */
	private static SVGViewerManager instance = null;
	private String configFileName = null;
	private String healthFileName = null;
	
	// Health Check
	private static boolean healthCheckActive = false;
	/**
	 * Read only by buildSchedulerRoundRobin, so a change made through saveHealthConfig reaches the
	 * round robin at the next init.
	 */
	private static boolean healthWeighted = false;
	private static int healthInterval = 2;
	private static int healthRetry = 3;
	private static int healthTimeout = 1; 
	
	/**
	 * True only when html5ManagerType equals OZServer with case ignored; it selects the
	 * shared-directory branch of init instead of the round robin.
	 */
	private boolean useServer	 = false;
	private String html5ManagerType = "HTML5ManagerServer";
	private String sharedDirectory  = "";
	private String viewerType = "Applet";
	private int fallbackViewerTimeout = 20;
	private int viewerTimeout = 0;
	private int deleteFileTime = 20;
	private String serverURL = "";
	/**
	 * Replaced whole by buildSchedulerRoundRobin on each round-robin init; init in OZServer mode
	 * does not touch it, and addSchedulerInfo creates an empty one when it is null.
	 */
	private static SchedulerRoundRobin schedulerRoundRobin = null; 
	
	/**
	 * Flat alias.key map of every configured entry, inactive ones included; emptied at the start
	 * of every init and kept in step by the add, modify and remove methods.
	 */
	private OZAttributeList managerConfig;
	/**
	 * Stays null until a round-robin init loads health settings; getHealthConfig hides that by
	 * returning an empty list.
	 */
	private OZAttributeList healthConfig;
	
	/**
	 * Both file names are stored before init because init reads them; a ManagerException from init
	 * propagates, and instance is then not assigned.
	 */
	public SVGViewerManager(String configfileName, String healthFileName) throws ManagerException {
		this.configFileName = configfileName;
		this.healthFileName = healthFileName;
		init();
		instance = this;
	}
	
	/**
	 * Reads the config file, or loadDefaultProperties when it is absent, and branches on
	 * html5ManagerType. OZServer mode checks the viewer type and shared directory and resets the
	 * cleaner. Any other value builds managerConfig from alias-prefixed keys, loads health
	 * settings and then builds the round robin. saveManagerConfig and save call it again after
	 * rewriting the file.
	 */
	@SuppressWarnings("resource")
	public void init() throws ManagerException {
		SortProperties option = null;
		
		if (new File(configFileName).exists()) {
			option = loadProperties(configFileName);
		} else {
			logger.debug("can't find " + configFileName);
			option = loadDefaultProperties();
		}
		
		// A fresh list each time, so anything put into managerConfig in memory but not written to
		// the file is dropped by a re-init.
		managerConfig = new OZAttributeList();
		
		html5ManagerType = option.getProperty(KEY_HTML5MANAGER_TYPE, "HTML5ManagerServer");
		useServer = "OZServer".equalsIgnoreCase(html5ManagerType);
		
		if (useServer) {
			// Shared Directory Param
			sharedDirectory = option.getProperty(KEY_SHARED_DIRECTORY, "");
			viewerType		= option.getProperty(KEY_VIEWERTYPE, "Applet");
			// Mapping Activex to EXE first lets the Windows check below cover both names, so
			// Activex on a non-Windows OS also throws.
			if (viewerType.equalsIgnoreCase("Activex")) {
				viewerType = "EXE";
			}
			
			String osName = System.getProperty("os.name");
			if (!osName.startsWith("Windows")) { // the EXE viewer is only available on Windows
				if (viewerType.equalsIgnoreCase("EXE")) {
					throw new ManagerException("EXE Viewer is available in Windows. your OS name is " + osName);
				}
			}
			
			if (osName.startsWith("Windows")) { // non-UNC shared directory on Windows is tolerated
				if (!sharedDirectory.startsWith("\\\\")) {
				} 
			}
			
			// The directory must exist when init runs; a missing path aborts init with
			// ManagerException.
			File shareDirectoryPath = new File(sharedDirectory);			
			if (!shareDirectoryPath.exists()) {
				throw new ManagerException("The operation cannot be performed because the configured SharedDirectory path is invalid.");
			}
			
			// When the keys are absent, the viewer timeout defaults to 0 and the delete time to
			// 20.
			viewerTimeout = StringUtil.parseInt(option.getProperty(KEY_VIEWER_TIMEOUT, "0"), 0);
			deleteFileTime = StringUtil.parseInt(option.getProperty(KEY_DELETETIME, "20"), 20);
			
			serverURL = option.getProperty(KEY_OZSERVER_SERVERURL, "");

			try {
			    // An existing cleaner gets logRelease first. A new cleaner is made and clearAll
			    // run only when ResourceManager already holds an SVG viewer manager, and any
			    // exception here is swallowed so init still completes.
			    if (sharedDirectoryClean != null) {
			        sharedDirectoryClean.logRelease(logger);        
	            }    

	            // clean the repository when the html5manager is in use
	            if (ResourceManager.getInstance().getSVGViewerManager() != null) {
	                sharedDirectoryClean = new SharedDirectoryCleaner(); 
	                
	                logger.debug("HTML5Manager repository clean service init.");                   

	                sharedDirectoryClean.clearAll(logger);
	            }			    
			} catch (Exception e) {
			    // skip to init shared clean if there is no resourcemanager 
			}
			
			
		} else {  // select RR
			// Every property is copied into optionEtrs in sorted key order, with legacy suffixes
			// renamed, so that split can group the keys by alias.
			OZAttributeList optionEtrs = new OZAttributeList();
			
			List<String> keys = new ArrayList<String>();
			Enumeration e = option.propertyNames().elements();
			while (e.hasMoreElements()) {
				keys.add((String) e.nextElement());
			}

			Collections.sort(keys);
			Object[] strKeys = keys.toArray();

			for (int i = 0; i < keys.size(); i++) {
				String key = (String) strKeys[i];
				String value = option.getProperty(key);

				// The prefix is kept up to and including the first dot: node1.scheduler_ip becomes
				// node1.html5manager_ip; a key with no dot gets indexOf -1, an empty prefix, and
				// becomes plain html5manager_ip.
				if (key.endsWith(KEY_SCHEDULER_IP)) {
					key = key.substring(0, key.indexOf(".") + 1) + KEY_MANAGER_IP;
				}
				if (key.endsWith(KEY_SCHEDULER_PORT)) {
					key = key.substring(0, key.indexOf(".") + 1) + KEY_MANAGER_PORT;
				}

				// Here the rewrite only shortens the prefix to the first dot, so
				// a.b.html5manager_url becomes a.html5manager_url and a later key with that name
				// overwrites an earlier one.
				if (key.endsWith(KEY_MANAGER_URL)) {
					key = key.substring(0, key.indexOf(".") + 1) + KEY_MANAGER_URL;
				}
				
				optionEtrs.put(key, value);
			}

			// split yields one attribute list per namespace; each is normalised below and copied
			// into managerConfig.
			OZAttributeList[] entrs = optionEtrs.split();
			if (null != entrs || 0 != entrs.length) {
				List<SchedulerEntry> entry = new ArrayList<SchedulerEntry>();

				String ip = "";
				String port = "";
				String namespace = "";
				boolean ssl = false;
				boolean accessId = false;
				String serverURL_s = "";
				String url = "";
				
				// Every namespace is copied, inactive ones too, so managerConfig keeps entries
				// that buildSchedulerRoundRobin will leave out.
				for (int i = 0, n = entrs.length; i < n; i++) {
					namespace = entrs[i].getNamespace();
					
					// Load Active Check
					String activeS = optionEtrs.getValue(namespace + "." + KEY_ACTIVE);
					// Only an explicit false, with case ignored, disables an entry; a missing,
					// empty or any other value counts as true.
					if (!StringUtil.isEmpty(activeS) && activeS.equalsIgnoreCase("false")) {
						activeS = "false";
					} else {
						activeS = "true";
					}
					
					ip = entrs[i].getValue(KEY_MANAGER_IP);
					port = entrs[i].getValue(KEY_MANAGER_PORT);
					serverURL_s = entrs[i].getValue(KEY_SERVERURL);
					if (StringUtil.isEmpty(serverURL_s)) {
						serverURL_s = ""; // Init as empty string
					}

					// ssl and isAccessid are looked up by full key in optionEtrs; a missing or
					// empty value means false, and only true, with case ignored, turns them on.
					String sslString = optionEtrs.getValue(namespace + "." + KEY_SSL);
					if (StringUtil.isEmpty(sslString)) {
						sslString = "false";
					}

					ssl = sslString.equalsIgnoreCase("true");
					
					String acccessIdString = optionEtrs.getValue(namespace + "." + KEY_ISACCESSID);
					if (StringUtil.isEmpty(acccessIdString)) {
						acccessIdString = "false";
					}

					accessId = acccessIdString.equalsIgnoreCase("true");
					
					url = entrs[i].getValue(KEY_MANAGER_URL);
					
						// Stored as strings, with booleans written as true or false, so
						// buildSchedulerRoundRobin and saveManagerConfig can parse them the same
						// way.
						managerConfig.put(namespace + "." + KEY_ACTIVE, activeS);
						managerConfig.put(namespace + "." + KEY_MANAGER_IP, ip);
						managerConfig.put(namespace + "." + KEY_MANAGER_PORT, port);
						managerConfig.put(namespace + "." + KEY_SERVERURL, serverURL_s);
						managerConfig.put(namespace + "." + KEY_SSL, ssl + "");
						managerConfig.put(namespace + "." + KEY_ISACCESSID, accessId + "");
						managerConfig.put(namespace + "." + KEY_MANAGER_URL, url);
					}
			}
			
			// Load Health Check Config
			if (new File(this.healthFileName).exists()) {
				// The health file is read before the round robin is built, so the weighted flag
				// given to the round robin comes from this health load.
				option = loadProperties(healthFileName);
			} else {
				logger.debug("can't find "+healthFileName);
				option = loadDefaultHealthProperties();
			}
			
			
			// Must be created before applyHealthConfig, which puts the clamped values into it.
			healthConfig = new OZAttributeList();
			applyHealthConfig(option);
			
			// Create Round Robin
			buildSchedulerRoundRobin(managerConfig);
		}
	}
	
	/**
	 * Clears only the static instance; the static round robin, health fields and cleaner keep
	 * their values.
	 */
	public void release() {
		instance = null;
	}
	
	
	/**
	 * Returns null, after logging an error, until a constructor has finished, so callers must
	 * check for null.
	 */
	public synchronized static SVGViewerManager getInstance() throws ManagerException {
		if (instance != null) {
			return instance;
		} else {
			logger.error("[OZ Internal Error] Not instantiate yet");
			return null;
		}
	}
	
	/**
	 * Any IOException, a missing file included, is logged with the absolute working directory and
	 * rethrown as ManagerException; the stream is closed in finally on both paths.
	 */
	private SortProperties loadProperties(String configFile) throws ManagerException {
		SortProperties options = null;
		FileInputStream fis = null;
		
		try {
			options = new SortProperties();
			fis = new FileInputStream(configFile);
			options.load(fis);
			return options;
		} catch (IOException e) {
			
			// include the current path in the error message
			File cpath = new File(".");
			String msg = "oz currnet path: " + cpath.getAbsolutePath() + " [File Name : " + configFile + "] I/O Error. Fail to read this configuration file.";
			logger.error(Helper.msg(OZErrorCode.SVGVIEWER_GENERAL_READ_CONFILE, msg), e);
			throw new ManagerException(OZErrorCode.SVGVIEWER_GENERAL_READ_CONFILE, "SVGViewerManager", msg, e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ignored) {
			}
		}
	}	
	
	/**
	 * Builds the property set from an in-memory string through a BufferedReader, so no file is
	 * touched; an IOException from load becomes ManagerException.
	 */
	private SortProperties loadDefaultProperties() throws ManagerException {
		try {
			logger.debug("loading default properties");
			SortProperties option 		= new SortProperties();
			String 		 defaultConfig  = "";
			BufferedReader inputStream	= new BufferedReader(new StringReader(defaultConfig));
			option.load(inputStream);
			return option;
		} catch (IOException e) {
			throw new ManagerException(OZErrorCode.SVGVIEWER_GENERAL_READ_CONFILE, "SVGViewerManager", "fail to read properties");
		}
	}
	
	/**
	 * Same as loadDefaultProperties; used when the health file is absent, and applyHealthConfig
	 * then supplies its own default for each missing key.
	 */
	private SortProperties loadDefaultHealthProperties() throws ManagerException {
		try {
			logger.debug("loading default properties");
			SortProperties option 		= new SortProperties();
			String 		 defaultConfig  = "";
			BufferedReader inputStream	= new BufferedReader(new StringReader(defaultConfig));
			option.load(inputStream);
			return option;
		} catch (IOException e) {
			throw new ManagerException(OZErrorCode.SVGVIEWER_GENERAL_READ_CONFILE, "SVGViewerManager", "fail to read properties");
		}
	}
	
	/**
	 * Before any health load, as in OZServer mode, it returns a new empty list that is not stored.
	 */
	public OZAttributeList getHealthConfig() {
		if (healthConfig == null) {
			return new OZAttributeList();
		} else {
			return healthConfig;
		} 
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by a caller are what the next
	 * saveManagerConfig writes.
	 */
	public OZAttributeList getManagerConfig() {
		return managerConfig;
	}

	/**
	 * Overwrites the health file with the given properties, applies them to the static fields and
	 * healthConfig, then starts or stops the server health check to match. A FileNotFoundException
	 * on opening the file happens before anything is applied, so the current settings stay as they
	 * were.
	 */
	public void saveHealthConfig(SortProperties newProperties) throws ManagerException {
		logger.info("Start save properties...");
		PrintWriter pw = null;
		try {
			FileOutputStream fos = new FileOutputStream(healthFileName, false);
			pw = new PrintWriter(new OutputStreamWriter(fos));

			pw.println("###");
			pw.println("###    Configuraion of HTML5 Manager Health Check");
			pw.println("###    Last Modified : " + new Date());
			pw.println("###");
			pw.println();

			// Keys are written in propertyNames order and values are written raw; only the
			// in-memory copy made by applyHealthConfig is clamped.
			for (String key : (Vector<String>) newProperties.propertyNames()) {
				pw.println(key + "=" + newProperties.getProperty(key));
			}
			
			pw.println();
			pw.println("###    End.");
			pw.flush();
			logger.info("End save properties.");
			
			// Applied after the file is written, so the running check follows what the file now
			// holds.
			applyHealthConfig(newProperties);
			
			if (healthCheckActive) {
				OZHttpServer.healthCheckStart();
			} else {
				OZHttpServer.healthCheckStop();
			}
			
		} catch (FileNotFoundException e) {
			throw new ManagerException(OZErrorCode.SVGVIEWER_GENERAL_NO_CONFILE, "SVGViewerManager", "Fail to find HTML5MANAGER_healthcheck configuration file. " + e.getMessage());
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	/**
	 * Reads the five health keys, using defaults false, 2, 3, 1 and false when a key is missing.
	 * It clamps the numbers, stores them in the static fields and mirrors them as strings into
	 * healthConfig.
	 */
	private void applyHealthConfig(SortProperties newProperties) {
		String s = null;
		// Health Check
		s = newProperties.getProperty(SVGViewerManager.KEY_HEALTHCHECKER, "false");
		healthCheckActive = StringUtil.parseBoolean(s);
		
		s = newProperties.getProperty(SVGViewerManager.KEY_INTERVAL, "2");
		healthInterval = StringUtil.parseInt(s, 2); 
		// Values below 1 become 1, and values above 60 also become 1, not 60: 0 gives 1, 45 stays
		// 45, 90 gives 1.
		healthInterval = healthInterval > 1 ? healthInterval : 1; 
		healthInterval = healthInterval > 60 ? 1 : healthInterval; 
		
		s = newProperties.getProperty(SVGViewerManager.KEY_RETRY, "3");
		healthRetry = StringUtil.parseInt(s, 3); // if false healthCheckerRetry = 3;
		healthRetry = healthRetry > 1 ? healthRetry : 1; // 1이하는 1로 처리
		healthRetry = healthRetry > 10 ? 1 : healthRetry; // 10초과는 1로 처리
		
		s = newProperties.getProperty(SVGViewerManager.KEY_TIMEOUT, "1");
		healthTimeout = StringUtil.parseInt(s, 1); // if false healthCheckerTimeout = 1;
		// Same bounds as the interval: -3 gives 1, 30 stays 30, 61 gives 1.
		healthTimeout = healthTimeout > 1 ? healthTimeout : 1; 
		healthTimeout = healthTimeout > 60 ? 1 : healthTimeout; 
		
		s = newProperties.getProperty(SVGViewerManager.KEY_WEIGHTED, "false");
		healthWeighted = StringUtil.parseBoolean(s);
			
		// healthConfig receives the clamped values, so getHealthConfig can differ from the file,
		// for example interval 90 in the file shows as 1.
		healthConfig.put(SVGViewerManager.KEY_HEALTHCHECKER, healthCheckActive + "");
		healthConfig.put(SVGViewerManager.KEY_INTERVAL, healthInterval + "");
		healthConfig.put(SVGViewerManager.KEY_RETRY, healthRetry + "");
		healthConfig.put(SVGViewerManager.KEY_TIMEOUT, healthTimeout + "");
		healthConfig.put(SVGViewerManager.KEY_WEIGHTED, healthWeighted + "");
	}
	
	public String getConfigurationFileName() {
		return this.configFileName;
	}
	
	/**
	 * Null in OZServer mode unless addSchedulerInfo has created one.
	 */
	public SchedulerRoundRobin getSchedulerRoundRobin() {
		return schedulerRoundRobin;
	}
	
	/**
	 * Builds one attribute list per round-robin entry, named by its alias, inside a block
	 * synchronized on the round robin, as saveManagerConfig also does. Entries kept only in
	 * managerConfig, such as inactive ones, are not listed.
	 */
	public OZAttributeList[] getAliasList() {
		if (schedulerRoundRobin == null) {
			return new OZAttributeList[0];
		} else {
			OZAttributeList[] result = null;
			synchronized (schedulerRoundRobin) {
				result = new OZAttributeList[schedulerRoundRobin.getLength()];
				for (int i = 0; i < schedulerRoundRobin.getLength(); i++) {
					SchedulerInfo e = schedulerRoundRobin.getSchedulerInfo(i);
					OZAttributeList le = new OZAttributeList(e.getAlias());
					le.put(KEY_ACTIVE, e.isActive()+"");
					le.put(KEY_MANAGER_IP, e.getHost());
					le.put(KEY_MANAGER_PORT, e.getPort()+"");
					le.put(KEY_SERVERURL, e.getServerUrl());
					le.put(KEY_SSL, e.isSsl()+"");
					le.put(KEY_ISACCESSID, e.isAccessIdEnabled()+"");
					le.put(KEY_MANAGER_URL, e.getUrl());
					result[i] = le;
				}
			}
			return result;
		}
	}
	
	/**
	 * Creates an empty round robin if none exists, adds the entry to it, copies the seven values
	 * into managerConfig under aliasName and persists through saveManagerConfig.
	 */
	public void addSchedulerInfo(String aliasName, OZAttributeList ozAttrList) throws SVGViewerException {
		if (schedulerRoundRobin == null) {
			schedulerRoundRobin = new SchedulerRoundRobin(new ArrayList<SchedulerEntry>());
		}
		
		schedulerRoundRobin.addSchedulerInfo(aliasName, ozAttrList);
		
		for (int i = 0; i < ozAttrList.length(); i++) {
			managerConfig.put(aliasName + "." + KEY_ACTIVE, ozAttrList.getValue(KEY_ACTIVE));
			managerConfig.put(aliasName + "." + KEY_MANAGER_IP, ozAttrList.getValue(KEY_MANAGER_IP));
			managerConfig.put(aliasName + "." + KEY_MANAGER_PORT, ozAttrList.getValue(KEY_MANAGER_PORT));
			managerConfig.put(aliasName + "." + KEY_SERVERURL, ozAttrList.getValue(KEY_SERVERURL));
			managerConfig.put(aliasName + "." + KEY_SSL, ozAttrList.getValue(KEY_SSL));
			managerConfig.put(aliasName + "." + KEY_ISACCESSID, ozAttrList.getValue(KEY_ISACCESSID));
			managerConfig.put(aliasName + "." + KEY_MANAGER_URL, ozAttrList.getValue(KEY_MANAGER_URL));
			
		}
		
		// saveManagerConfig rewrites the file and re-runs init, so the round robin is afterwards
		// rebuilt from the file rather than kept as changed above.
		saveManagerConfig();
	}
	
	/**
	 * existSameAlias is computed before the round robin changes. The old alias keys are then
	 * removed from managerConfig, with the namespace matched ignoring case but the keys removed
	 * with the spelling given, and the new keys are written and saved.
	 */
	public void modifySchedulerInfo(String old_aliasName, String aliasName, OZAttributeList ozAttrList) throws SVGViewerException {
		boolean existSameAlias = isExitProperties(old_aliasName);
		schedulerRoundRobin.modifySchedulerInfo(old_aliasName, aliasName, ozAttrList, existSameAlias);
		OZAttributeList[] entrs = managerConfig.split();
		if (null != entrs && 0 != entrs.length) {
			for (OZAttributeList ozAttributeList : entrs) {
				if (ozAttributeList.getNamespace().equalsIgnoreCase(old_aliasName)) {
					managerConfig.remove(old_aliasName + "." + KEY_ACTIVE);
					managerConfig.remove(old_aliasName + "." + KEY_MANAGER_IP);
					managerConfig.remove(old_aliasName + "." + KEY_MANAGER_PORT);
					managerConfig.remove(old_aliasName + "." + KEY_SERVERURL);
					managerConfig.remove(old_aliasName + "." + KEY_SSL);
					managerConfig.remove(old_aliasName + "." + KEY_ISACCESSID);
					managerConfig.remove(old_aliasName + "." + KEY_MANAGER_URL);
					break;
				}
			}
		}
				
		for (int i = 0; i < ozAttrList.length(); i++) {
			managerConfig.put(aliasName + "." + KEY_ACTIVE, ozAttrList.getValue(KEY_ACTIVE));
			managerConfig.put(aliasName + "." + KEY_MANAGER_IP, ozAttrList.getValue(KEY_MANAGER_IP));
			managerConfig.put(aliasName + "." + KEY_MANAGER_PORT, ozAttrList.getValue(KEY_MANAGER_PORT));
			managerConfig.put(aliasName + "." + KEY_SERVERURL, ozAttrList.getValue(KEY_SERVERURL));
			managerConfig.put(aliasName + "." + KEY_SSL, ozAttrList.getValue(KEY_SSL));
			managerConfig.put(aliasName + "." + KEY_ISACCESSID, ozAttrList.getValue(KEY_ISACCESSID));
			managerConfig.put(aliasName + "." + KEY_MANAGER_URL, ozAttrList.getValue(KEY_MANAGER_URL));
		}
		saveManagerConfig();
		
	}
	
	/**
	 * Mirrors modifySchedulerInfo without the re-add: the entry leaves the round robin and its
	 * seven keys leave managerConfig before the file is rewritten.
	 */
	public void removeSchedulerInfo(String aliasName) throws SVGViewerException {
		boolean existSameAlias = isExitProperties(aliasName);
		schedulerRoundRobin.removeSchedulerInfo(aliasName, existSameAlias);
		OZAttributeList[] entrs = managerConfig.split();
		if (null != entrs && 0 != entrs.length) {
			for (OZAttributeList ozAttributeList : entrs) {
				if (ozAttributeList.getNamespace().equalsIgnoreCase(aliasName)) {
					managerConfig.remove(aliasName + "." + KEY_ACTIVE);
					managerConfig.remove(aliasName + "." + KEY_MANAGER_IP);
					managerConfig.remove(aliasName + "." + KEY_MANAGER_PORT);
					managerConfig.remove(aliasName + "." + KEY_SERVERURL);
					managerConfig.remove(aliasName + "." + KEY_SSL);
					managerConfig.remove(aliasName + "." + KEY_ISACCESSID);
					managerConfig.remove(aliasName + "." + KEY_MANAGER_URL);
					break;
				}
			}
		}
		saveManagerConfig();
	}
	
	/**
	 * True only when the alias is not found in the round robin but does name a namespace in
	 * managerConfig, which is the case for entries buildSchedulerRoundRobin leaves out, such as
	 * inactive ones; an alias found in the round robin gives false.
	 */
	public boolean isExitProperties(String aliasName) throws SVGViewerException {

		SchedulerInfo sameAlias = schedulerRoundRobin.getSchedulerInfo(aliasName, false);

		boolean existSameAlias = false;
		if (sameAlias == null) {
			OZAttributeList[] entrs = managerConfig.split();
			if (null != entrs && entrs.length > 0) {
				for (OZAttributeList ozAttributeList : entrs) {
					if (ozAttributeList.getNamespace().equalsIgnoreCase(aliasName)) {
						existSameAlias = true;
						break;
					}
				}
			}
		}
		return existSameAlias;
	}
	
	/**
	 * These return the static health values last applied, by init or saveHealthConfig, through any
	 * instance.
	 */
	public boolean getCheckerActive() {
		return healthCheckActive;
	}
	
	public int getInteval() {
		return healthInterval;
	}

	public int getTimeout() {
		return healthTimeout;
	}

	public int getRetry() {
		return healthRetry;
	}

	public boolean getUseServer() {
		return useServer;
	}

	/**
	 * Set only by an OZServer-mode init; otherwise it keeps its earlier value.
	 */
	public String getSharedDirectory() {
		return sharedDirectory;
	}

	public int getViewerTimeout() {
		return viewerTimeout;
	}

	public String getViewerType() {
		return viewerType;
	}

	public int getDeleteFileTime() {
		return deleteFileTime;
	}

	/**
	 * Carries the keys that save reads, plus the viewer timeout; viewerType already reflects the
	 * Activex to EXE mapping.
	 */
	public SortProperties getUseServerProps() {
		SortProperties sp = new SortProperties();
		sp.put(KEY_HTML5MANAGER_TYPE, html5ManagerType);
		sp.put(KEY_SHARED_DIRECTORY, sharedDirectory);
		sp.put(KEY_VIEWERTYPE, viewerType);
		sp.put(KEY_VIEWER_TIMEOUT, viewerTimeout + "");
		sp.put(KEY_DELETETIME, deleteFileTime + "");
		sp.put(KEY_OZSERVER_SERVERURL, serverURL);
		return sp;
	}
	
	// shared directory clean work
	private static SharedDirectoryCleaner sharedDirectoryClean = null; 
 
	public SharedDirectoryCleaner getSharedDirectoryClean() {
	    return sharedDirectoryClean;
	}

	/**
	 * Replaces the cleaner and runs clearAll, logging a failure as a warning instead of throwing;
	 * unlike init it calls no logRelease and does not check ResourceManager.
	 */
	public void intShardDirectory() {
	    sharedDirectoryClean = new SharedDirectoryCleaner();
	    logger.debug("HTML5Manager repository clean service init.");  
        try {
            sharedDirectoryClean.clearAll(logger);
        } catch (Exception e) {
            logger.warn(e);
        }
	}
	
	public String getOZServerServerURL() {
		return serverURL;
	}
	
	
	
	/**
	 * Writes a fixed type line, then each round-robin entry, then every managerConfig namespace
	 * the round robin does not hold, so inactive entries survive a save. It then calls init to
	 * reload, and any exception, including one from init, is wrapped as SVGViewerException.
	 */
	private void saveManagerConfig() throws SVGViewerException {
		PrintWriter pw = null;
		try {
			logger.info("Start save properties...");
			
			FileOutputStream fos = new FileOutputStream(this.configFileName, false);
			pw = new PrintWriter(new OutputStreamWriter(fos));

			pw.println("###");
			pw.println("###    Configuraion of HTML5 Manager");
			pw.println("###    Last Modified : " + new Date());
			pw.println("###");
			pw.println();
			
			// The type is always written as HTML5ManagerServer, so the init that follows takes the
			// round-robin branch.
			pw.println(KEY_HTML5MANAGER_TYPE + "=" + "HTML5ManagerServer");
			pw.println();
			
			// A URL-mode entry writes only its url key; host mode writes ip, port and ssl; both
			// write accessId, serverURL and active.
			synchronized (schedulerRoundRobin) {
				for (int i = 0; i < schedulerRoundRobin.getLength(); i++) {
					SchedulerInfo e = schedulerRoundRobin.getSchedulerInfo(i);
					if (e.isUrlMode()) {
						pw.println(e.getAlias() + "." + KEY_MANAGER_URL + "=" + e.getUrl());
					} else {
						pw.println(e.getAlias() + "." + KEY_MANAGER_IP + "=" + e.getHost());
						pw.println(e.getAlias() + "." + KEY_MANAGER_PORT + "=" + e.getPort());
						pw.println(e.getAlias() + "." + KEY_SSL + "=" + e.isSsl());
					}
					pw.println(e.getAlias() + "." + KEY_ISACCESSID + "=" + e.isAccessIdEnabled());
					pw.println(e.getAlias() + "." + KEY_SERVERURL + "=" + e.getServerUrl());
					pw.println(e.getAlias() + "." + KEY_ACTIVE + "=" + e.isActive());
					pw.println();
				}
			}
			
			OZAttributeList[] entrs = managerConfig.split();
			
			String ip = "";
			String port = "";
			
			boolean active = false; 
			boolean ssl_e = false;
			boolean accessId = false;
			String serverURL_s = "";
			String url = "";
			
			if (null != entrs && entrs.length > 0) {
				
				int size = entrs.length;
				for (int i = 0; i < size; i++) {
					String namespace = entrs[i].getNamespace();
					// write entries that are not registered in the round robin
					if (!StringUtil.isEmpty(namespace) && schedulerRoundRobin.getSchedulerInfo(namespace, false) == null) {
						ip = entrs[i].getValue(KEY_MANAGER_IP);
						port = entrs[i].getValue(KEY_MANAGER_PORT);
						serverURL_s = entrs[i].getValue(KEY_SERVERURL);
						if (StringUtil.isEmpty(serverURL_s)) {
							serverURL_s = ""; // Init as empty string
						}
						
						String tempString = entrs[i].getValue(KEY_ACTIVE);
						// A missing active value means true, matching buildSchedulerRoundRobin; an
						// entry with active false is written back with active=false.
						active = (tempString == null) ? true : tempString.equalsIgnoreCase("true");
						
						tempString = entrs[i].getValue(KEY_SSL);
						ssl_e = tempString == null ? false : tempString.equalsIgnoreCase("true");
						
						tempString = entrs[i].getValue(KEY_ISACCESSID);
						accessId = tempString == null ? false : tempString.equalsIgnoreCase("true");
						
						url = entrs[i].getValue(KEY_MANAGER_URL);
						
						// For these leftover entries a non-empty url takes precedence, so ip, port
						// and ssl are not written when one is present.
						if (!StringUtil.isEmpty(url)) {
							pw.println(namespace + "." + KEY_MANAGER_URL + "=" + url);
						} else {
							pw.println(namespace + "." + KEY_MANAGER_IP + "=" + ip);
							pw.println(namespace + "." + KEY_MANAGER_PORT + "=" + port);
							pw.println(namespace + "." + KEY_SSL + "=" + ssl_e);
						}
						pw.println(namespace + "." +KEY_ISACCESSID + "=" + accessId);
						pw.println(namespace + "." + KEY_SERVERURL + "=" + serverURL_s);
						pw.println(namespace + "." + KEY_ACTIVE + "=" + active);
						pw.println();
						
					}
				}
			}
			
			pw.println("###    End.");
			pw.flush();
			logger.info("End save properties.");
			
			// The file just written is read back, rebuilding managerConfig and the round robin;
			// init errors are wrapped by the catch below.
			init();
		} catch (Exception e) {
			throw new SVGViewerException(OZErrorCode.SVGVIEWER_GENERAL_NO_CONFILE, "Fail to find html5manager configuration file. " + e.getMessage());
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	/**
	 * Overwrites the config file with the five top-level keys from newProperties, calls
	 * removeSchedulerInfo for the entries from getSchedulerInfos, stops an active health check and
	 * re-runs init. No alias keys are written, and a key missing from newProperties is written as
	 * the literal text null.
	 */
	public void save(SortProperties newProperties) throws SVGViewerException {
		PrintWriter pw = null;
		try {
			logger.info("Start save properties...");
			
			FileOutputStream fos = new FileOutputStream(this.configFileName, false);
			pw = new PrintWriter(new OutputStreamWriter(fos));

			pw.println("###");
			pw.println("###    Configuraion of HTML5 Manager");
			pw.println("###    Last Modified : " + new Date());
			pw.println("###");
			pw.println();

			pw.println(KEY_HTML5MANAGER_TYPE + "=" + newProperties.getProperty(KEY_HTML5MANAGER_TYPE));
			pw.println(KEY_SHARED_DIRECTORY + "=" + newProperties.getProperty(KEY_SHARED_DIRECTORY));
			pw.println(KEY_VIEWERTYPE + "=" + newProperties.getProperty(KEY_VIEWERTYPE));
			pw.println(KEY_DELETETIME + "=" + newProperties.getProperty(KEY_DELETETIME));
			pw.println(KEY_OZSERVER_SERVERURL + "=" + newProperties.getProperty(KEY_OZSERVER_SERVERURL));
			pw.println();

			pw.println("###    End.");
			pw.flush();
			logger.info("End save properties.");
			
			if (schedulerRoundRobin != null) {
				for (Object o : schedulerRoundRobin.getSchedulerInfos()) {
					SchedulerEntry schedulerEntry = (SchedulerEntry) o;
					schedulerRoundRobin.removeSchedulerInfo(schedulerEntry.getInfo().getAlias(), true);
				}
			}
			
			// Stopped before init, because in OZServer mode init does not load health settings
			// again.
			if (healthCheckActive) {
				OZHttpServer.healthCheckStop();
			}
			
			pw.println("###    End.");
			pw.flush();
			logger.info("End save properties.");
			
			init();
			
		} catch (Exception e) {
			throw new SVGViewerException(OZErrorCode.SVGVIEWER_GENERAL_NO_CONFILE, "Fail to find html5manager configuration file. " + e.getMessage());
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	/**
	 * Turns the alias lists into SchedulerEntry objects and replaces the static round robin. With
	 * no namespaces it installs an empty round robin and returns before setWeightedRoundrobin is
	 * called.
	 */
	private void buildSchedulerRoundRobin(OZAttributeList entrs1) {
		OZAttributeList[] entrs = entrs1.split();
		if (null == entrs || 0 == entrs.length) {
			schedulerRoundRobin = new SchedulerRoundRobin(new ArrayList<SchedulerEntry>());
			return;
		}

		List<SchedulerEntry> entry = new ArrayList<SchedulerEntry>();
		
		String ip = "";
		String port = "";
		String namespace = "";
		boolean active = false; 
		boolean ssl = false;
		boolean accessId = false;
		String serverURL_s = "";
		String url = "";
		int size = entrs.length;
		for (int i = 0; i < size; i++) {
			namespace = entrs[i].getNamespace();
			
			ip = entrs[i].getValue(KEY_MANAGER_IP);
			port = entrs[i].getValue(KEY_MANAGER_PORT);
			serverURL_s = entrs[i].getValue(KEY_SERVERURL);
			if (StringUtil.isEmpty(serverURL_s)) {
				serverURL_s = ""; // Init as empty string
			}
			
			String tempString = entrs[i].getValue(KEY_ACTIVE);
			// A missing active means true; an entry with active false adds no node at all.
			active = (tempString == null) ? true : tempString.equalsIgnoreCase("true");
			tempString = entrs[i].getValue(KEY_SSL);
			ssl = tempString == null ? false : tempString.equalsIgnoreCase("true");
			
			tempString = entrs[i].getValue(KEY_ISACCESSID);
			accessId = tempString == null ? false : tempString.equalsIgnoreCase("true");
			
			// host/port entry
			if (active && !StringUtil.isEmpty(ip) && !StringUtil.isEmpty(port)) {
				// An active entry with both ip and port becomes a host node; 9521 is the parseInt
				// fallback for the port, and ssl applies only to this kind.
				SchedulerEntry node = new SchedulerEntry(ip, StringUtil.parseInt(port, 9521), namespace, serverURL_s, ssl);
				// setAccessId is called only for true, so otherwise the node keeps its constructor
				// default.
				if (accessId) {
					node.setAccessId(accessId);
				}
				entry.add(node);
			}
			
			// url entry
			url = entrs[i].getValue(KEY_MANAGER_URL);
			// Checked separately from the host case, so an active entry with ip, port and url set
			// adds two nodes under the same namespace.
			if (active && !StringUtil.isEmpty(url)) {
				SchedulerEntry node = new SchedulerEntry(url, active, namespace, serverURL_s);
				if (accessId) {
					node.setAccessId(accessId);
				}
				entry.add(node);
			}
		}
		
		// Create Round Robin
		schedulerRoundRobin = new SchedulerRoundRobin(entry);
		
		// apply health check property
		schedulerRoundRobin.setWeightedRoundrobin(healthWeighted);
	}

}
