/*
 * Loads a properties-based security policy and answers access questions from it for the rest of
 * the server. The constructor, via loadProperties, reads the file at configPath (or, on a bare
 * standalone server with no file, a built-in default set), and reload turns the raw properties
 * into cached flags, session-key lists, IP ranges, font registrations, pluggable security classes
 * and an AES key. saveProperties writes a normalized file and runs reload(true) again. One shared
 * instance is made by createInstance and fetched by getInstance. At request time checkSession,
 * registerSession and removeSession keep a per-user session table that refuses a second live login
 * of the same user, checkClientPermission decides by viewer type and package which clients may
 * proceed, and the IP and access-setting checks read the cached values.
 */
package oz.framework.policy;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import oz.OZLogThreadLocal;
import oz.server.LicenseHandler;
import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.cp.message.repository.OZRepositoryConst;
import oz.framework.db.ConnectionPool;
import oz.framework.db.OZConnection;
import oz.framework.html5manager.ViewerChecker;
import oz.framework.html5manager.ViewerRegistry;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.info.IOZLoginInfo;
import oz.server.ManagerException;
import oz.server.OZHttpServer;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.CryptoUtils;
import oz.util.ReflectionInvoker;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.webconsole.util.StreamCloser;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

public class SecurityPolicy implements OZFrameworkConst, OZRepositoryConst {
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".securitypolicy");
	/**
	 * Single shared policy, set by createInstance and cleared by release; getInstance throws while
	 * it is null.
	 */
	static SecurityPolicy instance = null;
	/**
	 * Bit flags; MODE_SECURE is their union, 1|2|4 = 7.
	 */
	final  byte  MODE_NONE   = 0;
	final  byte  MODE_LOCAL  = 1;
	final  byte  MODE_REMOTE = 2;
	final  byte  MODE_SHARED = 4;
	final  byte  MODE_SECURE = MODE_LOCAL|MODE_REMOTE|MODE_SHARED;
	/**
	 * Live login table for the multi-login check, keyed by UserSession.getUserKey():
	 * registerSession adds, checkSession refreshes or expires, removeSession deletes. release sets
	 * it to null, so the session methods must not run on a released instance.
	 */
	Hashtable sessions;
	/**
	 * Property names of the policy file; reload, saveProperties and getProperties all read these
	 * same fields, so changing one changes the file format on both load and save.
	 */
	private String multiLoginKey 			= "user.multilogin";
	private String enableLoginKey 			= "user.enablelogin";
	private String sessionTimeoutKey 		= "user.sessionTimeout";
	private String clientSecureLevelKey 	= "client_message_secure_level";
	private String browserSecureLevelKey 	= "show_browser_secure_level";
	/**
	 * Secure-level words; loadSecureLevels maps them to 1, 2 and 3, and any other word counts as
	 * high.
	 */
	private String levelHigh = "high";
	private String levelMiddle = "middle";
	private String levelLow = "low";
	private String allowRdKey 				= "allow_service_rd";
	private String allowAdKey 				= "allow_service_ad";
	private String allowQdKey 				= "allow_service_qd";
	private String enableRepositoryKey 		= "enable_service_repository";
	private String allowEmKey 				= "allow_service_em";
	private String allowRmKey 				= "allow_service_rm";
	private String allowRvKey 				= "allow_service_rv";
	private String allowAvKey 				= "allow_service_av";
	private String allowApiKey 				= "allow_service_api";
	private String allowShKey 				= "allow_service_sh";
	private String allowPsKey 				= "allow_service_ps";
	/**
	 * Cached permission and inheritance settings, overwritten on every reload and partly pushed
	 * into the repository adapter.
	 */
	private boolean allowUserLink = true;
	private boolean allowItemLink = true;
	private boolean userInheritsGroupPerm = true;
	private boolean groupInheritsParentPerm = true;
	private boolean itemInheritsCategoryPerm = true;
	private boolean categoryInheritsParentPerm = true;
	private boolean enableLoginWhenCreate = true;
	private int minimumPasswordLength = 4;
	private String	configPath;
	private SortProperties properties;
	public 	boolean	multiLogin = false;
	/**
	 * Seconds; multiplied by 1000 before it is compared with millisecond timestamps in
	 * checkSession and registerSession.
	 */
	private int  	sessionTimeout = 10;
	private boolean	enableLogin = false;
	/**
	 * Static, so both levels are shared by the whole JVM rather than kept per instance; 1 = low, 2
	 * = middle, 3 = high.
	 */
	private static  int 	clientLevel		= 3;
	private static  int 	browserLevel	= 3;
	/**
	 * Repository adapter that reload pushes inheritance, login-on-create and password-length
	 * settings into, and that the admin, password and logout calls go through.
	 */
	protected OZRepositoryAdapterManager repository = null;
	/**
	 * Service switches recomputed by applySecurityFlags; an absent key there means allowed.
	 */
	private boolean allowRd = true;
	private boolean allowAppDesigner = true;
	private boolean allowQueryDesigner = true;
	private boolean allowRepository = true;
	private boolean allowEm = true;
	private boolean allowRm = true;
	private boolean allowRv = true;
	private boolean allowApi = true;
	private boolean allowSh = true;
	private String allowExportBindKey 		= "allow_exportbind_service";
	private String exportBindSessionKeyKey 	= "exportbind_sessionkey";
	private boolean allowExportBind = false;
	/**
	 * Session-key lists parsed from comma-separated properties; null until the first reload fills
	 * them.
	 */
	private String[] exportBindSessionKeys = null;
	private String alternativeFontsKey = "alternative_fonts_path";
	private String alternativeFontsPath = null;
	private String svgViewerSessionKeyKey	= "svgviewerbind_sessionkey";
	private String[] svgViewerSessionKeys 	= null;
	private String guestSessionKeyKey		= "guest_account_sessionkey";
	private String[] guestSessionKeys 		= null;
	private String guestAllowIpKey			= "guest_account_session_allow_ip";
	private String[] guestAllowIps 			= null;
	private boolean userSecurityActive 		= false;
	private IOZUserSecurityParameter       userParamSecurity	 	= null;
	private IOZUserSecurityParameter31     userParamSecurity31 	= null;
	private String	webserviceSessionKeyKey	= "webservice_sessionKey";
	private String[] webserviceSessionKeys	= null;
	private boolean datafieldSecurityActive = false;
	private IOZUserSecurityDataField        datafieldSecurity 	= null;
	private String	repositoryAccessIpKey	= "repository_access_allow_ip";
	/**
	 * Each row is {start, end} with 32-bit addresses held in longs, built by reload from
	 * repository_access_allow_ip.
	 */
	private long[][] repositoryAllowRanges  = null;
	private String	svgEncryptTokenKey 		= "svgviewerbind_encryptToken";
	private boolean encryptToken 			= true;
	private String secretKeyFileKey = "secretkey_fileName";
	/**
	 * Key file name as configured and the derived AES key string; both are reset to empty when the
	 * file is absent, unreadable or not 32 bytes long.
	 */
	private String secretKeyFileName = "";
	private String aesKey = "";
	private String accessSettingTypeKey 	= "access_setting.Type";
	private String accessSettingIdsKey 	= "access_setting.IDs";


	/**
	 * Derived from access_setting.Type in reload; accessUserIds holds the accepted IDs from
	 * access_setting.IDs.
	 */
	private boolean accessSettingEnabled = false;
	private boolean accessEnabled = false;
	private boolean logEnabled = false;
	private Set accessUserIds=new HashSet();
	private String refererWhitelistKey = "referer_whitelist";
	private String refererWhitelist = "";
	private String viewerConcurrentCountKey = "viewerConcurrentCount";
	/**
	 * Limit on concurrent HTML5 viewers handed to ViewerChecker; Integer.MAX_VALUE stands for no
	 * configured limit.
	 */
	private int viewerConcurrentCount = Integer.MAX_VALUE;
	/**
	 * Replaced by a newly built and started checker on every reload.
	 */
	private ViewerChecker html5Manager;
	private ViewerRegistry html5Queue;
	
	/**
	 * The repository adapter is fetched first because loadProperties ends in reload, which calls
	 * setters on it; the session table is created after loading.
	 */
	public SecurityPolicy(String configPath) throws ManagerException {
		repository =  OZRepositoryAdapterFactory.getInstance();
		this.configPath = configPath;
		loadProperties();
		sessions = new Hashtable();
	}
	/**
	 * Builds the shared policy on the first call and returns the existing one afterwards, so the
	 * configPath of later calls is ignored. A bare standalone server gets the StandAlonePolicy
	 * subclass.
	 */
	public static SecurityPolicy createInstance(String configPath) throws ManagerException {
		if (instance == null) {
			if (OZServer.isBareStandAlone)
				instance = new StandAlonePolicy(configPath);
			else
				instance = new SecurityPolicy(configPath);
			return instance;
		} else {
			return instance;
		}
	}
	public static SecurityPolicy getInstance() throws OZCPException {
		if (instance == null)
			throw new OZCPException("instance is not made yet");
		return instance;
	}
	/**
	 * Clears the singleton so the next createInstance builds a fresh policy, drops the session
	 * table and releases whichever user-parameter plugin was loaded; failures in a plugin's
	 * release are logged, not thrown.
	 */
	public void release() {
		instance = null;
		repository = null;
		sessions.clear();
		sessions = null;
		if (userParamSecurity != null) {
			try {
				userParamSecurity.release();
			} catch (Exception e) {
				cat.error("oz user parameter security calss releasing ", e);
			}
		}
		if (userParamSecurity31 != null) {
			try {
				userParamSecurity31.release();
			} catch (Exception e) {
				cat.error("oz user parameter security calss releasing ", e);
			}
		}
	}
	/**
	 * Reads the policy into a new SortProperties, then calls reload(false) so the AES key file is
	 * read too. A missing file is an error, except on a bare standalone server, which falls back
	 * to the built-in defaults below.
	 */
	public void loadProperties() throws ManagerException {
		properties = new SortProperties();
		try {
			if (OZServer.isBareStandAlone) {
				File _file = new File(configPath);
				if (_file.exists()) {
					FileInputStream fis = new FileInputStream(_file);
					properties.load(fis);
					if (fis != null) fis.close();
				} else {
					// Built-in defaults for a standalone server without a policy file: every
					// listed service on, multilogin on and a 10000-second timeout.
					String defaultPolicy = 		"user.multilogin=true\n" +
					"user.sessionTimeout = 10000\n" +
					"user.enablelogin=true\n" +
					"allow_service_rd=true\n" +
					"allow_service_qd=true\n" +
					"enable_service_repository=true\n" +
					"allow_service_em=true\n" +
					"allow_service_rm=true\n" +
					"allow_service_rv=true\n" +
					"allow_service_api=true\n" +
					"allow_service_sh=true\n" +
					"";
					StringReader sr = new StringReader(defaultPolicy);
					BufferedReader br = new BufferedReader(sr);
					properties.load(br);
					if (br != null) br.close();
				}
			} else {
				File file = new File(configPath);
				FileInputStream fis = new FileInputStream(file);
				if (file.exists()) properties.load(fis);
				if (fis != null) fis.close();
			}
		} catch (FileNotFoundException e) {
			String message = "Fail to find S.R. policy configuration file. ";
			cat.error(message, e);
			throw new ManagerException(OZErrorCode.MNGR_SECURITY_GENERAL_NO_CONFILE, "SECURITY", message, e);
		} catch (IOException e) {
			String message = "Fail to read S.R. policy configuration file.";
			cat.error(message, e);
			throw new ManagerException(OZErrorCode.MNGR_SECURITY_GENERAL_READ_CONFILE, "SECURITY", message, e);
		}
		reload(false);
	}
	/**
	 * Recomputes every cached value from properties in a fixed order. With reloadSecretKey true
	 * the key-file block is skipped, so secretKeyFileName and aesKey keep their earlier values.
	 * Each call also builds and starts a new ViewerChecker.
	 */
	public void reload(boolean reloadSecretKey) {
		multiLogin	= isMultiLogin();
		enableLogin	= isLoginEnabled();
		sessionTimeout = getSessionTimeout();
		// Login and service flags come first; applySecurityFlags reads the same properties object.
		applySecurityFlags();
		allowUserLink = properties.getProperty("allow_user_link", "true").equalsIgnoreCase("true");
		allowItemLink = properties.getProperty("allow_item_link", "true").equalsIgnoreCase("true");
		userInheritsGroupPerm = properties.getProperty("enable_user_inherits_group_perm", "true").equalsIgnoreCase("true");
		groupInheritsParentPerm = properties.getProperty("enable_group_inherits_parent_group_perm", "true").equalsIgnoreCase("true");
		// Turning on user-inherits-group forces group-inherits-parent on:
		// enable_user_inherits_group_perm=true with enable_group_inherits_parent_group_perm=false
		// still yields true for both.
		if (userInheritsGroupPerm) {
			groupInheritsParentPerm = true;
		}
		itemInheritsCategoryPerm = properties.getProperty("enable_item_inherits_category_perm", "true").equalsIgnoreCase("true");
		categoryInheritsParentPerm = properties.getProperty("enable_category_inherits_parent_perm", "true").equalsIgnoreCase("true");
		// Likewise category-inherits-parent forces item-inherits-category on; the reverse
		// direction is not forced.
		if (categoryInheritsParentPerm) {
			itemInheritsCategoryPerm = true;
		}
		enableLoginWhenCreate = properties.getProperty("enable_login_when_user_create", "true").equalsIgnoreCase("true");
		// The adapter receives the inheritance rule only after both corrections above have been
		// applied.
		repository.setPermInheritRule(userInheritsGroupPerm, groupInheritsParentPerm, itemInheritsCategoryPerm, categoryInheritsParentPerm);
		repository.setLoginEnableWhenCreateUser(enableLoginWhenCreate);
		// A non-numeric minimum_password_length makes Integer.parseInt throw
		// NumberFormatException, which is not caught in reload.
		minimumPasswordLength = Integer.parseInt(properties.getProperty("minimum_password_length", "4"));
		repository.setMinimumPasswordLength(minimumPasswordLength);
		allowExportBind = properties.getProperty(allowExportBindKey, "false").equalsIgnoreCase("true");
		// Absent key gives {"user_id"}, an empty value gives no keys, and a comma list gives its
		// parts; for example "user_id,dept" yields two keys.
		String exportBindValue = properties.getProperty(exportBindSessionKeyKey);
		if (exportBindValue == null) {
			exportBindSessionKeys = new String[]{"user_id"};
		} else {
			exportBindValue = exportBindValue.trim();
			if (exportBindValue.equals("")) {
				exportBindSessionKeys = new String[0];
			} else if (exportBindValue.indexOf(",") >= 0) {
				exportBindSessionKeys = StringUtil.split(exportBindValue, ",");
			} else {
				exportBindSessionKeys = new String[] {exportBindValue};
			}
		}
		// Without alternative_fonts_path the stored path is empty and no fonts are loaded.
		String fontPath = properties.getProperty(alternativeFontsKey);
		if (fontPath == null ) {
			alternativeFontsPath = "";
		} else {
			alternativeFontsPath = fontPath;
			String replacedPath = PathProperties.getInstance().replaceOZHOME(alternativeFontsPath);
			// The font list is alternativefonts.json in that directory, after replaceOZHOME has
			// expanded the home placeholder.
			File jsonFile = new File(replacedPath, "alternativefonts.json");
			if(jsonFile.exists() && jsonFile.canRead()) {
					FileInputStream in = null;
					try {
						String data = null;
						in = new FileInputStream(jsonFile);
						try {
							data = new String(StreamUtils.readAllBytes(in), "UTF-8");
						} catch (UnsupportedEncodingException e) {
						} finally {
							StreamCloser.closeQuietly(in);
						}
						// Expected shape: an object whose font_infos array holds entries with
						// font_filename and a font_names string array.
						JSONArray fontInfos = new JSONObject(data).getJSONArray("font_infos");
						// Looked up once by reflection and reused for the remaining fonts in the
						// loop.
						Method loadFontExMethod = null;

						for(int i=0;i<fontInfos.length();i++) {
							JSONObject fontInfo = fontInfos.getJSONObject(i);
							String ttfFileName = fontInfo.getString("font_filename");
							File fontFile;
							// A name counts as absolute when it contains a drive colon on Windows
							// or starts with '/' elsewhere; otherwise it is resolved against the
							// font directory.
							boolean isAbsoluteFilePath = false;
							if (System.getProperty("os.name").startsWith("Windows") && ttfFileName.indexOf(":") >= 0) {
								isAbsoluteFilePath = true;
							} else if (!System.getProperty("os.name").startsWith("Windows") && ttfFileName.startsWith("/")) {
								isAbsoluteFilePath = true;
							}
							if (isAbsoluteFilePath) {
								fontFile = new File(ttfFileName);
							} else {
								fontFile = new File(replacedPath, fontInfo.getString("font_filename"));
							}
							JSONArray fontNames = fontInfo.getJSONArray("font_names");
							String[] fontList = new String[fontNames.length()];
							for(int j=0; j < fontNames.length(); j++) {
								fontList[j] = fontNames.getString(j);
							}
							// Missing or unreadable font files are skipped without a log entry.
							if(!fontFile.exists() || !fontFile.canRead()) {
								continue;
							}

							byte[] fontBinary = null;
							FileInputStream fis = null;
							try{
								fis = new FileInputStream(fontFile);
								fontBinary = StreamUtils.readAllBytes(fis);

								try {
									// The font bytes and names go to LoadFontEx of the report API
									// class, which is loaded by name; any failure there is logged
									// for that font and the loop moves on.
									Object apiInstance = Class.forName("oz.api.OZReportAPI").newInstance();
									if(loadFontExMethod == null) {
										loadFontExMethod = apiInstance.getClass().getMethod("LoadFontEx", new Class[]{
												File.class, byte[].class, String[].class, boolean.class
										});
									}
									boolean result = ((Boolean)loadFontExMethod.invoke(apiInstance,
											new Object[]{
													fontFile, fontBinary, fontList, false
											}
									)).booleanValue();
									if(!result) {
										cat.debug("Font Embedding ERROR   :::::    " + Arrays.toString(fontList));
									} else {
										cat.debug("Font Embedding    :::::    " + Arrays.toString(fontList));
									}
								} catch (Exception e) {
									cat.error("Fail to load font.", e);
								}
							}catch (IOException e) {
								fontBinary = new byte[0];
								cat.error("Fail to load font.", e);
							} finally {
								StreamCloser.closeQuietly(fis);
							}
						}
					} catch (FileNotFoundException e) {
						cat.error(e);
					}
			} else {
				cat.warn("failed to load fonts. {" + jsonFile.getAbsolutePath() + "}");
			}
		}
		// Absent or "n" means unlimited (Integer.MAX_VALUE), "abc" also falls back to unlimited,
		// "5" gives 5, and "0" or "-3" are raised to 1.
		String concurrentCount = properties.getProperty(viewerConcurrentCountKey, "n");
		if (concurrentCount.equalsIgnoreCase("n")) {
			viewerConcurrentCount = Integer.MAX_VALUE;
		} else {
			try {
				viewerConcurrentCount = Integer.parseInt(concurrentCount);
			} catch (Exception e) {
				viewerConcurrentCount = Integer.MAX_VALUE;
			}
			if (viewerConcurrentCount < 1) {
				viewerConcurrentCount = 1;
			}
		}
		
		// A fresh registry and checker thread are started on each reload with the limit just
		// computed.
		html5Queue = new ViewerRegistry();
		html5Manager = new ViewerChecker(html5Queue, viewerConcurrentCount);
		html5Manager.start();
		
		// Parsed like the export-bind keys, with {"user_id"} as the default.
		String viewerKey = properties.getProperty(svgViewerSessionKeyKey);
		if (viewerKey == null) {
			svgViewerSessionKeys = new String[]{"user_id"};
		} else {
			viewerKey = viewerKey.trim();
			if (viewerKey.equals("")) {
				svgViewerSessionKeys = new String[0];
			} else if (viewerKey.indexOf(",") >= 0) {
				svgViewerSessionKeys = StringUtil.split(viewerKey, ",");
			} else {
				svgViewerSessionKeys = new String[] {viewerKey};
			}
		}
		// Unlike the other key lists, guests default to no keys, which leaves the guest HTTP
		// session check off.
		String guestKey = properties.getProperty(guestSessionKeyKey);
		if (guestKey == null) {
			guestSessionKeys = new String[0];
			cat.debug("guest session key is null. guest users http session does not checked.");
		} else {
			guestKey = guestKey.trim();
			if (guestKey.equals("")) {
				guestSessionKeys = new String[0];
				cat.debug("guest session key is empty. guest users http session does not checked.");
			} else if (guestKey.indexOf(",") >= 0) {
				guestSessionKeys = StringUtil.split(guestKey, ",");
			} else {
				guestSessionKeys = new String[] {guestKey};
			}
		}
		// Guest IPs are separated by ';', not ','; entries may use '*' parts as isAllowedIpv4
		// shows.
		String allowIp = properties.getProperty(guestAllowIpKey);
		if (allowIp == null) {
			guestAllowIps = new String[0];
		} else {
			allowIp = allowIp.trim();
			if (allowIp.equals("")) {
				guestAllowIps = new String[0];
			} else {
				if (allowIp.indexOf(";") >= 0) {
					guestAllowIps = StringUtil.split(allowIp, ";");
				} else {
					guestAllowIps = new String[] {allowIp};
				}
				cat.debug("guest account session allowed ip list : " + allowIp);
			}
		}
		// Sets the static levels and copies them into ExceptionFactory.
		loadSecureLevels();
		// The plugin is active only when the Active flag is true (the default) and a class name is
		// given; the class is then instantiated by name.
		userSecurityActive = properties.getProperty("odiparam_usersecurity.Active", "true").equalsIgnoreCase("true");
		String implClass = properties.getProperty("odiparam_usersecurity.Class", "");
		String initParam = properties.getProperty("odiparam_usersecurity.InitParam", "");
		if (userSecurityActive) {
			if (implClass == null || "".equals(implClass)) {
				userSecurityActive = false;
			} else {
				ConnectionPool cp = null;
				OZConnection con = null;
				try {
					Object userSecurityObject = Class.forName(implClass).newInstance();
					// A class implementing IOZUserSecurityParameter gets a pooled connection for
					// init; any other class is cast to IOZUserSecurityParameter31, and a
					// ClassCastException there lands in the Throwable catch and leaves the feature
					// off.
					if (userSecurityObject instanceof IOZUserSecurityParameter) {
						userParamSecurity = (IOZUserSecurityParameter) userSecurityObject;
						try	{
							// A missing pool or a connection failure is only logged, so init may
							// receive a null connection.
							cp = ResourceManager.getInstance().getPoolManager().getConnectionPoolByAlias(userParamSecurity.getOZDBAlias());
							if(cp != null)	con = cp.getConnection();
						} catch(Exception e) { try {
							cat.error(e.getMessage());
						} catch (Exception ex) {} }
						userParamSecurity.init(cat, con, initParam);
					} else {
						userParamSecurity31 = (IOZUserSecurityParameter31) userSecurityObject;
						userParamSecurity31.init(cat, initParam);
					}
					userSecurityActive = true;
					cat.debug("oz user parameter security class loading : " + implClass);
				} catch (Throwable e) {
					e.printStackTrace();
					userSecurityActive = false;
					cat.error("oz user parameter security class loading error : " + e.getMessage(), e);
				} finally {
					// The borrowed connection goes back to its pool once init has run or failed.
					if ((userParamSecurity != null) && (con != null)){
						cp.freeConnection(con);
					}
				}
			}
		}
		// Tries webservice_sessionKey first, then the all-lower-case spelling
		// webservice_sessionkey.
		String webServiceKey = properties.getProperty(webserviceSessionKeyKey);
		if(webServiceKey == null)
			webServiceKey = properties.getProperty(webserviceSessionKeyKey.toLowerCase());
		if(webServiceKey == null) {
			webserviceSessionKeys = new String[]{"user_id"};
		} else {
			webServiceKey = webServiceKey.trim();
			if (webServiceKey.equals("")) {
				webserviceSessionKeys = new String[0];
			} else if	(webServiceKey.indexOf(",") >= 0) {
				webserviceSessionKeys = StringUtil.split(webServiceKey, ",");
			} else {
				webserviceSessionKeys = new String[] {webServiceKey};
			}
		}

		// Datafield security follows the same steps as the parameter plugin, with a single
		// interface.
		datafieldSecurityActive = properties.getProperty("datafield_usersecurity.Active", "true").equalsIgnoreCase("true");
		implClass = properties.getProperty("datafield_usersecurity.Class", "");
		initParam = properties.getProperty("datafield_usersecurity.InitParam", "");
		if(datafieldSecurityActive) {
			if(implClass == null || "".equals(implClass)) {
				datafieldSecurityActive = false;
			} else {
				ConnectionPool cp = null;
				OZConnection con = null;
				try {
					datafieldSecurity = (IOZUserSecurityDataField) Class.forName(implClass).newInstance();
					try	{
						cp = ResourceManager.getInstance().getPoolManager().getConnectionPoolByAlias(datafieldSecurity.getOZDBAlias());
						if(cp != null)	con = cp.getConnection();
					} catch(Exception e) { try {
						cat.error(e.getMessage());
					} catch (Exception ex) {} }
					datafieldSecurity.init(cat, con, initParam);
					datafieldSecurityActive = true;
					cat.debug("oz user datafield security class loading : " + implClass);
				} catch (Throwable e) {
					datafieldSecurityActive = false;
					cat.error("oz user datafield security class loading error : " + e.getMessage(), e);
				}
			}
		}

		String allowIps = properties.getProperty(repositoryAccessIpKey, "");
		ArrayList iplist = new ArrayList();
		if (allowIps.indexOf(";") >= 0) {
			String[] ipArray = StringUtil.split(allowIps, ";");
			for (int i = 0; i < ipArray.length; i++) {
				try {
					int index = ipArray[i].indexOf("-");
					// index > 0, so a leading '-' is not taken as a range separator.
					if (index > 0) {
						iplist.add(new long[] {toIpLong(ipArray[i].substring(0, index)), parseIpRangeEnd(ipArray[i].substring(index + 1))});
					} else {
						long[] range = parseIpRange(ipArray[i]);
						iplist.add(new long[] {range[0], range[1]});
					}
				}
				catch (Exception ex)  {
					cat.debug("Invalid IP Address : " + ipArray[i]);
				}
			}
			// The array is sized to the good entries, and toArray copies them in.
			repositoryAllowRanges = new long[iplist.size()][2];
			iplist.toArray(repositoryAllowRanges);
		} else {
			// Without ';' the whole value is one entry; an empty value gives no ranges, and a
			// parse failure also leaves no ranges.
			if (StringUtil.isEmpty(allowIps)) {
				repositoryAllowRanges = new long[0][0];
			} else {
				try {
					repositoryAllowRanges = new long[1][2];
					int index = allowIps.indexOf("-");
					if (index > 0) {
						repositoryAllowRanges[0][0] = toIpLong(allowIps.substring(0, index));
						String _ip = allowIps.substring(index + 1);
						repositoryAllowRanges[0][1] = parseIpRangeEnd(_ip);
					} else {
						long[] range = parseIpRange(allowIps);
						repositoryAllowRanges[0][0] = range[0];
						repositoryAllowRanges[0][1] = range[1];
					}
				}
				catch (Exception ex) {
					repositoryAllowRanges = new long[0][0];
					cat.debug("Invalid IP Address : " + allowIps);
				}
			}
		}
		encryptToken = properties.getProperty(svgEncryptTokenKey, "true").equalsIgnoreCase("true");
		if(!reloadSecretKey) {
			secretKeyFileName = properties.getProperty(secretKeyFileKey, "");
			if(!StringUtil.isEmpty(secretKeyFileName)) {
				byte [] key = null;
				String path = PathProperties.getInstance().replaceOZHOME(secretKeyFileName);
				File f = new File(path);
				// A relative name not found as given is looked up under the home directory's conf
				// folder; "aes.key" becomes <home>/conf/aes.key.
				if(!f.exists() && isRelativePath(path)) {
					path = PathProperties.getInstance().getHomeDir() + "/conf/" + path;
					f = new File(path);
				}
				if(!f.exists()) {
					cat.warn("Can't find the file : " + path);
					secretKeyFileName = "";
					aesKey = "";
				} else {
					try {
						key = StreamUtils.readAllBytesAndClose(new FileInputStream(f));
						// Only a 32-byte key file is accepted; any other length is thrown to the
						// catch below, which clears both fields.
						if(key.length != 32) {
							throw new Exception("Invalid AES key length ["+key.length+"]");
						}
						// The raw bytes are passed through CryptoUtils.encryptAes, and only the
						// resulting string is kept.
						aesKey = CryptoUtils.encryptAes(key, "SECRET_KEY_PLACEHOLDER");
					} catch(Exception e) {
						secretKeyFileName = "";
						aesKey = "";
						cat.warn("An error occurred while reading the file : " + path + ";" + e.getMessage());
					}
				}
			} else {
				secretKeyFileName = "";
				aesKey = "";
			}
		}
		String settingType = properties.getProperty(accessSettingTypeKey, "");
		String settingIds = properties.getProperty(accessSettingIdsKey, "");
		String[] ids = null;
		
		// Split on ',' with no trimming, so "a, b" yields " b", which is then tested with the
		// space included.
		if(!StringUtil.isEmpty(settingIds)) {
			ids = settingIds.split(",");
		}
		
		// ALL enables access control and logging, ACCESS sets the access flag, and LOG sets the
		// log flag; any other value, empty included, turns all three off.
		if(settingType.equalsIgnoreCase("ALL")) {
			accessSettingEnabled = true;
			accessEnabled = true;
			logEnabled = true;
		} else if(settingType.equalsIgnoreCase("ACCESS")) {
			accessSettingEnabled = true;
			accessEnabled = true;
		} else if(settingType.equalsIgnoreCase("LOG")) {
			accessSettingEnabled = true;
			logEnabled = true;
		} else {
			accessSettingEnabled = false;
			accessEnabled = false;
			logEnabled = false;
		}
		
		if(accessSettingEnabled) {
			// The ID set is rebuilt on each reload; IDs that fail StringUtil.alphanumericPattern
			// are printed to standard output and left out.
			accessUserIds.clear();
			if(ids!=null) {
				for(String id : ids) {
					if(id!=null && StringUtil.alphanumericPattern.matcher(id).matches()) {
						accessUserIds.add(id);
					} else {
						System.out.println("AccessSetting.IDs:Only alphanumeric characters are allowed.[" + id + "]");
					}
				}
			}
		} else {
			accessUserIds.clear();
		}
		
		String refererWhitelistConfStr = properties.getProperty(refererWhitelistKey, "");
		// Only a non-empty setting replaces the stored whitelist.
		if(!StringUtil.isEmpty(refererWhitelistConfStr)) {
			refererWhitelist = refererWhitelistConfStr;
		}
	}

	/**
	 * On Windows any ':' marks a path as absolute; elsewhere a leading '/' does.
	 */
	private boolean isRelativePath(String path) {
		if (System.getProperty("os.name").startsWith("Windows")) {
			if (path.indexOf(":") >= 0) {
				return false;
			}
		} else {
			if (path.startsWith("/")) {
				return false;
			}
		}
		return true;
	}


	private long[] parseIpRange(String value) {
		long[] range = new long[2];
		if (value.endsWith("*")) {
			range[0] = toIpLong(value.substring(0, value.lastIndexOf("*")) + "0");
			range[1] = toIpLong(value.substring(0, value.lastIndexOf(".")) + ".255");
		} else {
			range[0] = toIpLong(value);
			range[1] = 0;
		}
		return range;
	}


	/**
	 * End of an a-b range; a trailing '*' is replaced by a last part of 255, so "10.0.0.*" ends at
	 * 10.0.0.255.
	 */
	private long parseIpRangeEnd(String value) {
		String temp = "";
		if (value.endsWith("*")) {
			temp = value.substring(0, value.lastIndexOf(".")) + ".255";
			return toIpLong(temp);
		} else {
			return toIpLong(value);
		}
	}


	private long toIpLong(String ip) {
		String[] ipInArray = StringUtil.split(ip, ".");
		long result = 0;
		for (int i = 0; i < ipInArray.length; i++) {
			int power = 3 - i;
			int tempIp = Integer.parseInt(ipInArray[i]) % 256;
			result += tempIp * Math.pow(256, power);
		}
		return result;
	}
	
	public String[] getSvgViewerSessionKeys() {
		return svgViewerSessionKeys;
	}

	public boolean isExportBindAllowed() {
		return allowExportBind;
	}

	public String[] getExportBindSessionKeys() {
		return exportBindSessionKeys;
	}

	public String[] getGuestSessionKeys() {
		return guestSessionKeys;
	}

	public String[] getGuestAllowIps() {
		return guestAllowIps;
	}

	public String[] getWebserviceSessionKeys() {
		return webserviceSessionKeys;
	}

	/**
	 * Returns the internal array itself, so callers see the rows reload built.
	 */
	public long[][] getRepositoryAllowRanges() {
		return repositoryAllowRanges;
	}

	public boolean isEncryptToken() {
		return encryptToken;
	}

	/**
	 * Overwrites configPath from scratch with a header and the known keys only. The given
	 * properties then become the live set, and reload(true) applies them without re-reading the
	 * key file. Keys not written here stay in memory until the next loadProperties but are lost
	 * from the file.
	 */
	public void saveProperties(SortProperties properties) throws ManagerException {
		FileOutputStream fos = null;
		try {
			// Failing to open the file for writing raises the same no-config error as loading
			// does.
			fos = new FileOutputStream(configPath, false);
		} catch (FileNotFoundException e) {
			String message = "Fail to find Security Policy configuration file. ";
			cat.error(message, e);
			throw new ManagerException(OZErrorCode.MNGR_SECURITY_GENERAL_NO_CONFILE, "SECURITY", message, e);
		}
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(fos)));
		pw.println("###");
		pw.println("###    Security Policy Properties");
		pw.println("###    Last Modified : " + new Date());
		pw.println("###");
		pw.println("# Secure Level Client Message[ high / middle / low ]");
		pw.println("# default : low");
		// Levels are normalized: anything but low or middle is written as high.
		String clientlevel = properties.getProperty(clientSecureLevelKey, levelHigh);
		if (levelLow.equalsIgnoreCase(clientlevel))
			pw.println(clientSecureLevelKey + "=" + levelLow);
		else if (levelMiddle.equalsIgnoreCase(clientlevel))
			pw.println(clientSecureLevelKey + "=" + levelMiddle);
		else
			pw.println(clientSecureLevelKey + "=" + levelHigh);

		pw.println();
		pw.println("# Secure Level Web Browser[ high / middle / low ]");
		pw.println("# default : middle");
		pw.println("# if show_browser_secure_level is not defined, applied to value of client_message_secure_level.");
		String browserlevel = properties.getProperty(browserSecureLevelKey, levelHigh);
		if (browserlevel == null) {
			browserlevel = clientlevel;
		}
		if (levelLow.equalsIgnoreCase(browserlevel))
			pw.println(browserSecureLevelKey + "=" + levelLow);
		else if (levelMiddle.equalsIgnoreCase( browserlevel))
			pw.println(browserSecureLevelKey + "=" + levelMiddle);
		else
			pw.println(browserSecureLevelKey + "=" + levelHigh);
		pw.println();
		// Absent keys are written with the defaults shown here, for example a session timeout of
		// 10.
		pw.println(multiLoginKey + "=" + properties.getProperty(multiLoginKey, "false"));
		pw.println(sessionTimeoutKey + "=" + properties.getProperty(sessionTimeoutKey, "10"));
		pw.println();
		pw.println("#Allow service function. (default is true, default is accepted))");
		pw.println(enableRepositoryKey + "=" + properties.getProperty(enableRepositoryKey, "true"));
		pw.println(allowRdKey + "=" + properties.getProperty(allowRdKey, "true"));
		pw.println(allowQdKey + "=" + properties.getProperty(allowQdKey, "true"));
		pw.println(allowEmKey + "=" + properties.getProperty(allowEmKey, "true"));
		pw.println(allowRmKey + "=" + properties.getProperty(allowRmKey, "true"));
		pw.println(allowRvKey + "=" + properties.getProperty(allowRvKey, "true"));
		pw.println(allowApiKey + "=" + properties.getProperty(allowApiKey, "true"));
		pw.println(allowShKey + "=" + properties.getProperty(allowShKey, "true"));
		pw.println("");
		pw.println(allowExportBindKey + "=" + properties.getProperty(allowExportBindKey, "false"));
		// Optional keys are written only when present, so absent ones keep their load-time
		// defaults after the next reload.
		if (properties.getProperty(exportBindSessionKeyKey) != null) {
			pw.println(exportBindSessionKeyKey + "=" + properties.getProperty(exportBindSessionKeyKey));
		}
		pw.println(alternativeFontsKey + "=" + properties.getProperty(alternativeFontsKey, ""));
		pw.println(viewerConcurrentCountKey + "=" + properties.getProperty(viewerConcurrentCountKey, "n"));
		pw.println("");
		if (properties.getProperty(guestSessionKeyKey) != null) {
			pw.println(guestSessionKeyKey + "=" + properties.getProperty(guestSessionKeyKey));
		}
		if (properties.getProperty(guestAllowIpKey) != null) {
			pw.println(guestAllowIpKey + "=" + properties.getProperty(guestAllowIpKey));
		}
		pw.println("");
		// Either spelling of the web-service key is written back under the mixed-case name.
		if(properties.getProperty(webserviceSessionKeyKey) != null) {
			pw.println(webserviceSessionKeyKey + "=" + properties.getProperty(webserviceSessionKeyKey, ""));
		} else if(properties.getProperty(webserviceSessionKeyKey.toLowerCase()) != null) {
			pw.println(webserviceSessionKeyKey + "=" + properties.getProperty(webserviceSessionKeyKey.toLowerCase(), ""));
		}
		pw.println("");
		if (properties.getProperty(svgViewerSessionKeyKey) != null) {
			pw.println(svgViewerSessionKeyKey + "=" + properties.getProperty(svgViewerSessionKeyKey));
		}
		// Normalized to true or false; anything other than "true" in any case becomes false.
		boolean svgToken = properties.getProperty(svgEncryptTokenKey, "true").equalsIgnoreCase("true");
		pw.println(svgEncryptTokenKey + "=" + svgToken);
		pw.println("");
		if (properties.getProperty("odiparam_usersecurity.Active") != null) {
			pw.println("odiparam_usersecurity.Active=" + properties.getProperty("odiparam_usersecurity.Active", "false"));
		}
		if (properties.getProperty("odiparam_usersecurity.Class") != null) {
			pw.println("odiparam_usersecurity.Class=" + properties.getProperty("odiparam_usersecurity.Class"));
		}
		if (properties.getProperty("odiparam_usersecurity.InitParam") != null) {
			pw.println("odiparam_usersecurity.InitParam=" + properties.getProperty("odiparam_usersecurity.InitParam"));
		}
		pw.println("");
		if ( properties.getProperty("datafield_usersecurity.Active") != null) {
			pw.println("datafield_usersecurity.Active=" + properties.getProperty("datafield_usersecurity.Active", "false"));
		}
		if ( properties.getProperty("datafield_usersecurity.Class") != null) {
			pw.println("datafield_usersecurity.Class=" + properties.getProperty("datafield_usersecurity.Class"));
		}
		if ( properties.getProperty("datafield_usersecurity.InitParam") != null) {
			pw.println("datafield_usersecurity.InitParam=" + properties.getProperty("datafield_usersecurity.InitParam"));
		}
		pw.println("");
		if ( properties.getProperty("repository_access_allow_ip") != null) {
			pw.println(repositoryAccessIpKey + "=" + properties.getProperty(repositoryAccessIpKey, ""));
		}
		// The key file name comes from the field, not from properties, because getProperties
		// strips that key before handing the properties out.
		if(!StringUtil.isEmpty(secretKeyFileName)) {
			pw.println("");
			pw.println(secretKeyFileKey + "=" + secretKeyFileName);
		}
		pw.println("");
		if ( properties.getProperty(accessSettingTypeKey) != null) {
			pw.println(accessSettingTypeKey + "=" + properties.getProperty(accessSettingTypeKey, ""));
		}
		if ( properties.getProperty(accessSettingIdsKey) != null) {
			pw.println(accessSettingIdsKey + "=" + properties.getProperty(accessSettingIdsKey, ""));
		}
		pw.println("");
		if ( properties.getProperty(refererWhitelistKey) != null) {
			pw.println(refererWhitelistKey + "=" + properties.getProperty(refererWhitelistKey, ""));
		}

		pw.println("");
		pw.println("");
		pw.println("###    End.");
		pw.flush();
		cat.info("Security Policy save properties.");
		pw.close();
		// The given object replaces the live properties only after the file has been written and
		// closed.
		this.properties = properties;
		reload(true);
	}
	/**
	 * Fills defaults into the live properties object and normalizes it in place, then returns that
	 * same object, so callers edit what reload reads. It adds access_setting.Active from the
	 * cached flag and removes the ad, av and ps keys and the secret key file name.
	 */
	public SortProperties getProperties() {
		String browserlevel = properties.getProperty(browserSecureLevelKey, levelHigh);
		if (browserlevel == null) {
			properties.put(browserSecureLevelKey, properties.getProperty(clientSecureLevelKey, levelHigh));
		} else if (levelLow.equalsIgnoreCase(browserlevel)) {
			properties.put(browserSecureLevelKey, levelLow);
		} else if (levelMiddle.equalsIgnoreCase(browserlevel)) {
			properties.put(browserSecureLevelKey, levelMiddle);
		} else {
			properties.put(browserSecureLevelKey, levelHigh);
		}
		if (properties.getProperty(allowRdKey) == null) {
			properties.put(allowRdKey, "true");
		}
		//去掉ad属性配置项目
		if (properties.getProperty(allowAdKey) != null) {
			properties.remove(allowAdKey);
		}
		if (properties.getProperty(allowQdKey) == null) {
			properties.put(allowQdKey, "true");
		}
		if (properties.getProperty(enableRepositoryKey) == null) {
			properties.put(enableRepositoryKey, "true");
		}
		if (properties.getProperty(allowEmKey) == null) {
			properties.put(allowEmKey, "true");
		}
		if (properties.getProperty(allowRmKey) == null) {
			properties.put(allowRmKey, "true");
		}
		if (properties.getProperty(allowRvKey) == null) {
			properties.put(allowRvKey, "true");
		}
		//去掉av属性配置项目
		if (properties.getProperty(allowAvKey) != null) {
			properties.remove(allowAvKey);
		}
		if (properties.getProperty(allowApiKey) == null) {
			properties.put(allowApiKey, "true");
		}
		if (properties.getProperty(allowShKey) == null) {
			properties.put(allowShKey, "true");
		}
		//去掉ps属性配置项目
		if (properties.getProperty(allowPsKey) != null) {
			properties.remove(allowPsKey);
		}
		if (properties.getProperty(allowExportBindKey) == null) {
			properties.put(allowExportBindKey, "false");
		}
		if (properties.getProperty(exportBindSessionKeyKey) == null) {
			// This getProperty cannot return null because the key was filled in just above; when
			// it is true, a missing session-key entry defaults to user_id.
			if (properties.getProperty("allow_exportbind_service").equalsIgnoreCase("true")) {
				if (properties.getProperty(exportBindSessionKeyKey) == null) {
					properties.put(exportBindSessionKeyKey, "user_id");
				}
			}
		}
		if (properties.getProperty(alternativeFontsKey) == null) {
			properties.put(alternativeFontsKey, "");
		}
		if(properties.getProperty(svgEncryptTokenKey) == null) {
			properties.put(svgEncryptTokenKey, "true");
		} else {
			boolean svgToken = properties.getProperty(svgEncryptTokenKey, "true").equalsIgnoreCase("true");
			properties.put(svgEncryptTokenKey, svgToken+"");
		}
		if(properties.getProperty("odiparam_usersecurity.Active") == null) {
			properties.put("odiparam_usersecurity.Active", "false");
		}
		if(properties.getProperty("datafield_usersecurity.Active") == null) {
			properties.put("datafield_usersecurity.Active", "false");
		}
		if(accessSettingEnabled) {
			properties.put("access_setting.Active", "true");
		} else {
			properties.put("access_setting.Active", "false");
		}
		if(properties.getProperty(refererWhitelistKey) == null) {
			properties.put(refererWhitelistKey, "");
		}
		
		// The key file name is never handed out; saveProperties writes it from secretKeyFileName
		// instead.
		properties.remove(secretKeyFileKey);
		return properties;
	}

	/**
	 * The client level defaults to low on a bare standalone server and to high otherwise; the
	 * browser level defaults to high. Both map low=1, middle=2 and anything else=3 before being
	 * copied into ExceptionFactory.modePlain and modeBlank.
	 */
	private void loadSecureLevels() {
		String level = "";
		if (OZServer.isBareStandAlone)
			level = properties.getProperty(clientSecureLevelKey, levelLow);
		else 
			level = properties.getProperty(clientSecureLevelKey, levelHigh);

		if (level.equalsIgnoreCase(levelLow)) {
			clientLevel = 1;
		} else if (level.equalsIgnoreCase(levelMiddle)) {
			clientLevel = 2;
		} else {
			clientLevel = 3;
		}
		ExceptionFactory.modePlain = clientLevel;
		String level2 = properties.getProperty(browserSecureLevelKey, levelHigh);
		if (level2 == null) {
			cat.debug("show browser secure level attribute not exist. show browser secure level is high");
			browserLevel = clientLevel;
		} else if (level2.equalsIgnoreCase(levelLow)) {
			browserLevel = 1;
		} else if (level2.equalsIgnoreCase(levelMiddle)) {
			browserLevel = 2;
		} else {
			browserLevel = 3;
		}
		ExceptionFactory.modeBlank = browserLevel;
	}

	public static int getBrowserLevel() {
		return browserLevel;
	}

	public boolean isMultiLogin() {
		if (properties.getProperty(multiLoginKey, "").equalsIgnoreCase("false")) {
			return true;
		} else {
			return false;
		}
	}
	public boolean isLoginEnabled() {
		if (properties.getProperty(enableLoginKey, "").equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns seconds from user.sessionTimeout, or 300 when the key is absent or not an integer;
	 * "abc" is logged and gives 300.
	 */
	public int getSessionTimeout() {
		int result = 5 * 60;
		String sessionTimeOut = properties.getProperty(sessionTimeoutKey, "300");
		try {
			result = Integer.parseInt(sessionTimeOut);
		} catch (Exception e) {
			cat.debug("Session Timeout value " + sessionTimeOut + " is not integer");
		}
		return result;
	}
	/**
	 * Each service check treats an absent key or "true" in any case as allowed and any other value
	 * as denied; allow_service_rd=no denies.
	 */
	private boolean isRdServiceAllowed() {
		String service = properties.getProperty(allowRdKey);
		if (service == null || service.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}
	private boolean isQdServiceAllowed() {
        String service = properties.getProperty(allowQdKey);
        if (service == null || service.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }
	private boolean isRepositoryServiceEnabled() {
		String service = properties.getProperty(enableRepositoryKey);
		if (service == null || service.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}
	private boolean isEmServiceAllowed() {
		String service = properties.getProperty(allowEmKey);
		if (service == null || service.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isRmServiceAllowed() {
		String service = properties.getProperty(allowRmKey);
		if (service == null || service.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isRvServiceAllowed() {
		String service = properties.getProperty(allowRvKey);
		if (service == null || service.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isApiServiceAllowed() {
		String service = properties.getProperty(allowApiKey);
		if (service == null || service.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isShServiceAllowed() {
		String service = properties.getProperty(allowShKey);
		if (service == null || service.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Asks the repository whether env's user is an admin; a negative answer is logged and
	 * returned, and repository errors become OZCPException with the same error code.
	 */
	public boolean checkAdmin(Object conn, Environment env) throws OZCPException {
		try	{
			if(repository.getOZRepositoryUser().isCheckAdmin(conn, env.getUser())) return true;
			cat.error("Admin is invalid.");
		} catch(OZRepositoryException e)	{
			cat.error("Error occured during apply policy",e);
			throw new OZCPException(e.getErrorCode(),e.getMessage());
		}
		return false;
	}

	/**
	 * Repository errors are rethrown as OZCPException carrying the repository's error code and
	 * message.
	 */
	public boolean checkUserPassword(Object conn, Environment env) throws OZCPException {
		try	{
			if ((repository.getOZRepositoryExternalLoginEx() == null) || (!repository.getOZRepositoryExternalLogin().isExternalLoginEnabled())) {
				if(repository.getOZRepositoryUser().checkUserPwd(conn, env.getUser(), env.getPasswd())) return true;
			} else {
				if (!StringUtil.isEmpty(repository.getOZRepositoryExternalLogin().loginUser(conn, env.getUser(), env.getPasswd()))) return false;
				return true;	
			}
		} catch(OZRepositoryException e)	{
			cat.error("Error occured during apply policy",e);
			throw new OZCPException(e.getErrorCode(),e.getMessage());
		}
		return false;
	}

	
	/**
	 * Runs per request: refuses stale sessions from old clients, turns an empty user into the
	 * guest account, resets the server timeout in env, runs the guest HTTP session check, and with
	 * multiLogin refreshes or expires the caller's entry in the session table.
	 */
	public void checkSession(Object conn, IOZLoginInfo li, Environment env, int command, OZHttpServletRequest req, OZHttpServer hs, boolean androidmode) throws OZCPException {
		// Clients older than 20070901 with a positive session ID issued before this server started
		// are refused, except for commands 176, 177 and 189.
		if(env.getCPYourVersion() < 20070901) {
			if(env.getSessionID() > 0)	 {
				if(env.getSessionID() < repository.SERVER_START_TIME) {
					if (command != 176 && command != 177 && command != 189) {
						throw new OZCPException(OZErrorCode.MNGR_SECURITY_GENERAL_INVALID_SESSION,"Invalid Server Session. You can retry login or if you continue having this problem, please client close and try again.");
					}
				}
			}
		}
		// An empty user becomes guest with user ID 1048577, the same mapping checkClientPermission
		// applies.
		if (env.getUser() == null || env.getUser().equals("")) {
			env.setUser("guest");
			env.setUserID(1048577);
			env.setPasswd("guest");
		}

		// The server timeout reported in env is reset to 0 on every check.
		env.setServerSessionTimeOut(0);

		if (!androidmode && req != null) {
			// Skipped in android mode and when there is no request; otherwise the configured guest
			// session keys are checked.
			OZHttpServer.guestSessionCheck(req, env, this.getGuestSessionKeys(), cat);
		}

		if (multiLogin && !env.getUser().equals("guest")) {
			// -1905 is the ID set below after a forced logout; such a request passes without
			// further checks.
			if(env.getSessionID() == -1905) {
				return ;
			}
			UserSession session = new UserSession();
			session.setUser(env.getUser());
			session.setSessionId(env.getSessionID() + "");
			if (sessions.containsKey(session.getUserKey())) {
				UserSession s = (UserSession) sessions.get(session.getUserKey());
				long current = System.currentTimeMillis();
				// sessionTimeout 10 gives 10000 ms, so a session last touched 12 s ago is removed,
				// logged out and refused, while one touched 5 s ago gets its timestamp refreshed.
				long limited = sessionTimeout * 1000;
				if (current - s.getTimestamp()  >= limited) {
					sessions.remove(session.getUserKey());
					try {
						// After a successful logout env gets -1905 before the timeout error is
						// thrown; a failed logout throws a force-logout error instead.
						repository.getOZRepository().repositoryLogout(conn, env.getUser(), li, req, hs);
						env.setSessionID(-1905);
					} catch (Exception e){
						throw new OZCPException(OZErrorCode.MNGR_SECURITY_GENERAL_FORCE_LOGOUT, "Fail to log out user forcibly." + e.getMessage());						
					}
					throw new OZCPException(OZErrorCode.MNGR_SECURITY_GENERAL_SESSION_TIMEOUT, "Session was expired because of session TimeOut. Login again.");
				} else {
					s.setTimestamp(current);
				}
			} else {
				// With no entry for this user and session, only commands 176 and 177 pass.
				if (command != 176 && command != 177) {
					throw new OZCPException(OZErrorCode.MNGR_SECURITY_GENERAL_SESSION_TIMEOUT, "Session was expired because of session TimeOut. Login again.");
				}
			}
		}
	}
	/**
	 * With multiLogin on and a non-guest user, refuses a second login while any entry for the same
	 * user is younger than sessionTimeout, removes that user's stale entries, then stores the new
	 * session with the current time. Guests, or multiLogin off, store nothing.
	 */
	public void registerSession(int sessionId, Environment env) throws OZRepositoryException {
		if (multiLogin && !env.getUser().equals("guest")) {
			Enumeration enu = sessions.keys();

			for (;enu.hasMoreElements();){
				String key = (String)enu.nextElement();

				// Every session of the user is found by the prefix of the user name plus ":::".
				if (key.startsWith(env.getUser()+":::")) {
					UserSession s = (UserSession) sessions.get(key);
					long current = System.currentTimeMillis();
					long limited = sessionTimeout * 1000;
					if ( (current - s.getTimestamp() ) < limited ) {
						throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_GENERAL_INVALID_SESSION,"Can not log in as same user ID. Please check the permission configuration");
					} else {
						sessions.remove(key);
					}
				}
			}
			UserSession session = new UserSession();
			session.setUser(env.getUser());
			session.setSessionId(sessionId + "");
			session.setTimestamp(System.currentTimeMillis());
			sessions.put(session.getUserKey(), session);
		}
	}
	/**
	 * Removal only hits when UserSession.buildKey yields the key that getUserKey gave at
	 * registration.
	 */
	public void removeSession(Environment env) {
		sessions.remove(UserSession.buildKey(env.getUser(), env.getSessionID()));
	}
	/**
	 * Decides by viewer type whether the request may proceed; each allowed case returns early, and
	 * every other path ends in the final DENY_CLIENT throw.
	 */
	public void checkClientPermission(Object conn, String packageName, int cmd, Environment env) throws OZCPException {
		// Commands that skip the permission check.
		if(isExemptCommand(cmd)) return;
		
		if (env.getUser() == null || env.getUser().equals("")) {
			env.setUser("guest");
			env.setUserID(1048577);
			env.setPasswd("guest");
		}

		// Outside bare standalone mode, a guest is refused outright for the five designer and
		// manager viewer types, before the switch below.
		if (!OZServer.isBareStandAlone) {
			if ("guest".equals(env.getUser())) {
				String displayName = null;
				switch(env.getViewerType()) {
				case 65536:
					displayName = "Report Designer";
					break;
				case 1048576:
					displayName = "Application Designer";
					break;
				case 16777216:
					displayName = "Query Designer";
					break;
				case 33554432:
					displayName = "Enterprise Manager";
					break;
				case 67108864:
					displayName = "Repository Manager";
					break;
				default:
					break;
				}
				if(displayName!=null) {
					cat.info("The request was guest account from the "+displayName);
					throw new OZCPException(OZErrorCode.MNGR_SECURITY_GENERAL_DENY_CLIENT,"The guest account can not access to the OZ Repository server.");
				}
			}
		}

		switch (env.getViewerType()) {
			// These viewer types pass with no further check.
			case -65536:
			case -1:
			case 255:
				return;
			case 1:
				if (allowRv) {
					return;
				} else {
					break;
				}
			case 256:
				if (allowSh) {
					return;
				} else {
					break;
				}			
			// With a repository package this type needs allowApi and a valid password; with any
			// other package it needs allowEm and an admin user.
			case 65280:
				if (isRepositoryClass(packageName)) {
					if (allowApi && checkUserPassword(conn, env)) {
						return;
					}
				} else {
					if (allowEm && checkAdmin(conn, env)) {
						return;
					}
				}
				break;
			// Designer types need allowRepository; repository packages then pass, and other
			// packages need that designer's own switch.
			case 65536: // Report Designer
				if (allowRepository) {
					if (isRepositoryClass(packageName)) {
						return;
					} else if (allowRd){
						return;
					}
				}
				break;
			case 1048576: // Application Designer
				if (allowRepository) {
					if (isRepositoryClass(packageName)) {
						return;
					} else if (allowAppDesigner) {
						return;
					}
				}
				break;
			case 16777216: // Query Designer
				if (allowRepository) {
					if (isRepositoryClass(packageName)) {
						return;
					} else if (allowQueryDesigner) {
						return;
					}
				}
				break;
			case 33554432: // Enterprise Manager
				if (allowEm && checkAdmin(conn, env)) {
					return;
				} else {
					break;
				}
			case 67108864: // Repository Manager
				if (allowRm){
					return;
				} else {
					break;
				}
			default:
				break;
		}

		throw new OZCPException(OZErrorCode.MNGR_SECURITY_GENERAL_DENY_CLIENT, "Not allowed client");
	}
	
	/**
	 * Commands 900 and 901 bypass every client check, the guest mapping included.
	 */
	private boolean isExemptCommand(int cmd) {
		switch (cmd) {
		case 900:
			return true;
		case 901:
			return true;
		default:
			return false;
		}
	}
	/**
	 * Substring match, so any package name containing the repository message package counts.
	 */
	private boolean isRepositoryClass(String packageName) {
		if (packageName.indexOf("oz.framework.cp.message.repository") >= 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns "value : NAME" for the first int field equal to value, otherwise the number alone;
	 * reflection errors are swallowed. With a field X = 7, value 7 gives "7 : X".
	 */
	public String findConstantName(Class classes, int value){
		Field[] fields = classes.getDeclaredFields();
		try	{
			for (int index = 0; index < fields.length; index++) {
				if(fields[index].getType().getName().equalsIgnoreCase("int") && fields[index].getInt(classes.getClass()) == value) {
					return (value + " : "+fields[index].getName());
				}
			}
		} catch(Exception e)	{
		}
		return value+"";
	}
	/**
	 * Same search over several classes in array order; the first match wins, and an error in one
	 * class moves on to the next.
	 */
	public String findConstantName(Class[] classes, int value) {
		for(int jndex =0; jndex<classes.length; jndex++) {
			Field[] fields = classes[jndex].getDeclaredFields();
			try	{
				for (int index = 0; index < fields.length; index++) {
					if(fields[index].getType().getName().equalsIgnoreCase("int") && fields[index].getInt(classes.getClass()) == value) {
						return (value + " : "+fields[index].getName());
					}
				}
			} catch(Exception e)	{
			}
		}
		return value+"";
	}
	private void applySecurityFlags() {
		allowRd = isRdServiceAllowed();
		allowQueryDesigner = isQdServiceAllowed();
		allowRepository = isRepositoryServiceEnabled();
		allowEm = isEmServiceAllowed();
		allowRm = isRmServiceAllowed();
		allowRv = isRvServiceAllowed();
		allowApi = isApiServiceAllowed();
		allowSh = isShServiceAllowed();
	}
	public boolean isAnonymousAllowed() {
		return false;
	}
	/**
	 * True when at least one guest session key is configured.
	 */
	public boolean hasGuestSessionKeys() {
		if ((this.getGuestSessionKeys() != null) && (this.getGuestSessionKeys().length > 0)) {
			return true;
		} else {
			return false;
		}
	}
	public boolean isUslEnabled() {
		return ResourceManager.getInstance().getUSLManager().isUseUSL();
	}
	/**
	 * Addresses containing '.' are treated as IPv4 and all others as IPv6; both are compared
	 * against guest_account_session_allow_ip.
	 */
	public boolean isAllowedIp(String ip) {
		if (ip.indexOf(".") >= 0) {
			return isAllowedIpv4(ip);
		} else {
			return isAllowedIpv6(ip);
		}
	}

	public boolean isDatafieldSecurityActive() {
		return datafieldSecurityActive;
	}

	public IOZUserSecurityDataField getDatafieldSecurity() {
		return datafieldSecurity;
	}

	public String getAesKey() {
		return aesKey;
	}

	public boolean isAccessSettingEnabled() {
		return accessSettingEnabled;
	}
	public boolean isAccessEnabled() {
		return accessEnabled;
	}
	public boolean isLogEnabled() {
		return logEnabled;
	}

	/**
	 * Everything passes while access control is off, and job type 4194304 always passes.
	 */
	public boolean checkAccess(int remote, int jobType) {
		if(!accessEnabled) return true;
		if(jobType==4194304) {
			return true;
		}
		// OZLogThreadLocal.get() supplies the current request's ID; remote calls (remote == 1)
		// need that ID in accessUserIds.
		if(remote == 1 && !accessUserIds.contains(OZLogThreadLocal.get())) {
			return false;
		}
		return true;
	}
	/**
	 * Logs only for listed users, and only while logging is on.
	 */
	public boolean isLogAccessUser() {
		if(!logEnabled) return false;
		return accessUserIds.contains(OZLogThreadLocal.get());
	}
	/**
	 * Everyone passes while access control is off; otherwise only listed IDs do.
	 */
	public boolean isAccessUser() {
		if(!accessEnabled) return true;
		if(!accessUserIds.contains(OZLogThreadLocal.get())) {
			return false;
		}
		return true;
	}
	/** Monitor folders of other groups: as isAccessUser, a listed user while access control is on. */
	public boolean isGroupAccessAllowed() {
		return isAccessUser();
	}
	/** Log folders of other groups: everyone while log control is off, else only listed users. */
	public boolean isLogGroupEnabled() {
		if(!logEnabled) return true;
		return accessUserIds.contains(OZLogThreadLocal.get());
	}
	/** Whether access_setting.Type turns access control on (shown by the web console). */
	public boolean getAccessControl() {
		return accessSettingEnabled;
	}
	public boolean isUserSecurityActive() {
		return userSecurityActive;
	}
	private boolean isAllowedIpv4(String ip) {
		if("127.0.0.1".equals(ip)) return true;
		boolean flag = false;
		String[] allowIps = this.getGuestAllowIps();
		if (allowIps != null && allowIps.length != 0) {
			String[] ips = StringUtil.split(ip, ".");
			for (int i = 0; i < allowIps.length; i++) {
				// flag still holds the previous pattern's result, so a match returns on the next
				// pass or, for the last pattern, at the end.
				if (flag == true)	return true;
				String[] allowIp = StringUtil.split(allowIps[i], ".");
				if (allowIp.length == 4) {
					for (int j = 0 ; j < allowIp.length ; j++) {
						flag = matchIpPart(allowIp[j], ips[j]);
						if (flag == false) {
							break;
						}
					}
				}
			}
		}
		return flag;
	}
	private boolean matchIpPart(String target, String input) {
		if (target.equals("*")) {
			return true;
		}
		if (input.equals(target)) {
			return true;
		}
		return false;
	}
	/**
	 * Same scheme for IPv6 with eight ':'-separated groups; both loopback spellings pass.
	 */
	private boolean isAllowedIpv6(String ip) {
		if("0:0:0:0:0:0:0:1".equals(ip) || "::1".equals(ip)) return true;
		boolean flag = false;
		String[] allowIps = this.getGuestAllowIps();
		if (allowIps != null && allowIps.length != 0) {
			String[] ips = StringUtil.split(ip, ":");
			for (int i = 0; i < allowIps.length; i++) {
				if (flag == true)	return true;
				String[] allowIp = StringUtil.split(allowIps[i], ":");
				if (allowIp.length == 8) {
					for (int j = 0 ; j < allowIp.length ; j++) {
						flag = matchIpPart(allowIp[j], ips[j]);
						if (flag == false) {
							break;
						}
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Lets the configured parameter plugin rewrite report parameters, and returns the array
	 * unchanged while the plugin is inactive. convertParam is called by reflection, with a pooled
	 * connection for the connection-based interface, and any failure becomes a bind exception
	 * carrying the cause's message.
	 */
	public Parameter[] convertParameters(OZLog cat, OZHttpServletRequest req, Parameter[] params) throws OZCPException {

		if(!userSecurityActive) return params;

		Parameter[] result = null;
		OZConnection con = null;
		ConnectionPool cp = null;
		try {
			if(userParamSecurity != null) {
					cp = null;
					con = null;
					try {
						cp = ResourceManager.getInstance().getPoolManager().getConnectionPoolByAlias(userParamSecurity.getOZDBAlias());
						if(cp != null) {
							con = cp.getConnection();
						}
					} catch(Exception e) {
						cat.error(e.getMessage());
					}
					result = (Parameter[]) ReflectionInvoker.invokeMethodThrowing(userParamSecurity, new Object[] {cat, (req==null)?null:req.getHttpServletRequest(), con, params}, "convertParam");
			} else {
				result = (Parameter[]) ReflectionInvoker.invokeMethodThrowing(userParamSecurity31, new Object[] {cat, (req==null)?null:req.getHttpServletRequest(), params}, "convertParam");
			}
		} catch (Throwable e) {
			throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_CREATE_MODULE, "", e.getCause().getMessage());
		} finally {
			// Only the connection-based plugin borrows a connection, so only then is one returned.
			if ((userParamSecurity != null) && (con != null)){
				cp.freeConnection(con);
			}
		}
		return result;
	}
	public String getRefererWhitelist() {
		return refererWhitelist;
	}

	/**
	 * The access id ("accessid" parameter, or the string after the protocol header) names the
	 * request in the logs when use_accessid is true.
	 */
	public boolean isUseAccessId() {
		return "true".equalsIgnoreCase(properties.getProperty("use_accessid", "false").trim());
	}

	/**
	 * With use_routekey true the logs of a request are routed by its access id.
	 */
	public boolean isUseRouteKey() {
		return "true".equalsIgnoreCase(properties.getProperty("use_routekey", "false").trim());
	}

	/**
	 * With reset_routekey true the route key is cleared when a request ends.
	 */
	public boolean isResetRouteKey() {
		return "true".equalsIgnoreCase(properties.getProperty("reset_routekey", "false").trim());
	}

	/**
	 * With the access id in use, a request is allowed when it came with an access id, or when
	 * allow_request_without_accessid is true.
	 */
	public boolean isRequestAllowed() {
		// A non-empty ID from OZLogThreadLocal passes regardless of the setting.
		if (!StringUtil.isEmpty(OZLogThreadLocal.get()))
			return true;
		return "true".equalsIgnoreCase(properties.getProperty("allow_request_without_accessid", "false").trim());
	}

	/**
	 * With session_hash true the HTML5 viewer's requests carry the hash of their HTTP session.
	 */
	public boolean isSessionHashEnabled() {
		return "true".equalsIgnoreCase(properties.getProperty("session_hash", "false").trim());
	}

	/**
	 * With use_threadlocal_monitor true the monitor lines go to the per-thread monitor logger.
	 */
	public boolean useThreadLocalMonitor() {
		return "true".equalsIgnoreCase(properties.getProperty("use_threadlocal_monitor", "false").trim());
	}

	/**
	 * A guest without an HTTP session is let in from the IPs of guest_account_session_allow_ip
	 * only; with no such list, from nowhere.
	 */
	public boolean isAllowedGuestIP(String ip) {
		// Exact string match after trimming each entry; unlike isAllowedIpv4, '*' has no wildcard
		// meaning here.
		if (guestAllowIps == null || ip == null)
			return false;
		for (int i = 0; i < guestAllowIps.length; i++) {
			if (ip.equals(guestAllowIps[i].trim()))
				return true;
		}
		return false;
	}

	/**
	 * Guests must bring one of the guest session keys when any is set.
	 */
	public boolean isGuestSessionCheck() {
		return hasGuestSessionKeys();
	}

	/**
	 * True while the repository's admin still has its installation password.
	 */
	public boolean isDefaultAdminPassword() {
		try {
			// Any exception, repository errors included, counts as not the default password.
			return repository.getOZRepositoryUser().checkUserPwd("admin", "admin", "admin");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The OZ viewer is served to the viewer platforms the licence's ALLOW-VIEWER grants (all when
	 * it names none) while allow_service_rv is on; other clients are checked per request.
	 */
	public boolean isAllowedViewer(int viewerType, int rViewerType) {
		// Only viewer type 1 is restricted here; every other type passes.
		if (viewerType != 1)
			return true;
		if (!allowRv)
			return false;
		// An empty licence list or an rViewerType of 0 allows any platform.
		if (LicenseHandler.getAllowViewer().size() == 0 || rViewerType == 0)
			return true;
		return LicenseHandler.getAllowViewer().containsKey(new Integer(rViewerType));
	}
}
