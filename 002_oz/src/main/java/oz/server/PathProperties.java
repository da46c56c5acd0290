/*
 * Works out the OZ home directory and the paths of the server's configuration files from a main
 * server properties file. The constructor loads that file from a -D system property path, from OZ
 * home, or from the classpath. It reads the home path from it, fills in %OZ_RUNNING_PATH%,
 * canonicalizes it and stores it. The constructor also registers itself as the shared instance
 * returned by getInstance. Each getter then looks up a key in the loaded properties, or uses a
 * %OZ_HOME%-based default, and replaces the placeholder with the stored home. In bare stand-alone
 * mode no server file is read, so every getter returns its default.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.framework.log.OZLogManager;
import oz.system2.LicenseChecker;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;

public final class PathProperties
{
    /**
     * Name of the system property (set with -D) that gives the server properties file path
     * directly. When it is set, the constructor loads only that file, with no classpath or OZ home
     * fallback.
     */
    static public final String KEY_CONFIG_FILE = "path.main.configuration.file";

    /*
     * OZServer 설정 파일의 위치를 나타내는 변수들
     */
    private static final String configDir =  OZServer.isBareStandAlone ? "%OZ_HOME%/config" :"%OZ_HOME%/conf";

    /**
     * Every default path here begins with the %OZ_HOME% placeholder, which getResolvedPath
     * replaces with homeDir on each lookup. configDir is fixed from the bare stand-alone flag when
     * the class is initialized, so "config" or "conf" cannot change later.
     */
    private static final String logConfigFile = configDir + "/" + "log.properties";
    private static final String dbConfigFile = configDir + "/" + "db.properties";
    private static final String reportConfigFile = configDir + "/" + "rptmngr.properties";
    private static final String uslConfigFile = configDir + "/" + "uslmngr.properties";
    private static final String scheduleConfigFile = configDir + "/" + "srmngr.properties";
    private static final String cacheConfigFile = configDir + "/" + "cachemngr.properties";
    private static final String monitorConfigFile = configDir + "/" + "monitor.properties";
    private static final String xmlConfigFile = configDir + "/" + "xml.properties";
    private static final String repositoryConfigFile = configDir + "/" + "repository.properties";
    private static final String securityPolicyConfigFile = configDir + "/" + "spmgr.properties";
    private static final String dbInfoTemplateConfigFile = configDir + "/" + "dbtmpl.properties";
    private static final String sapClientConfigFile = configDir + "/" + "sap.properties";
    private static final String dataBindConfigFile = configDir + "/" + "databind.properties";
    private static final String clientInfoConfigFile =  configDir +	"/" + "clientlist.xml";
    private static final String ozServiceConfigFile =  configDir + "/" + "ozservice.properties";
    private static final String ozDbConfigFile =  configDir + "/" + "dbconfig.xml";
    private static final String ozUdlConfigFile =  configDir + "/" + "ozudl.properties";
    private static final String ozUdrConfigFile =  configDir + "/" + "ozudr.properties";
    private static final String dataSourceConfigFile =  configDir + "/" + "datasource.properties";
    private static final String externalModuleConfigFile =  configDir + "/" + "external.properties";
    private static final String mailConfigFile =  configDir + "/" + "mail.properties";
    private static final String svgViewerConfigFile =  configDir + "/" + "schedulerforhtml5svgviewer.properties";
    private static final String healthCheckerConfigFile = 	configDir+ "/" + "schedulerhealthcheck.properties";
    private static final String viewerParameterFile =  configDir + "/" + "viewer_parameter_en_us.xml";
    private static final String schedulerManagerConfigFile = configDir + "/" + "schedulermanager.properties";
    private static final String html5ManagerConfigFile = configDir + "/" + "html5manager.properties";
    private static final String html5HealthCheckConfigFile = configDir+ "/" + "html5managerhealthcheck.properties";
    private static final String webConsoleConfigFile =  configDir + "/" + "ozwebconsole.properties";
    private static final String nosqlConfigFile =  configDir + "/" + "nosql.properties";
    private static final String qrCodeConfigFile =  configDir + "/" + "ozqrcode.properties";
    private static final String restApiConfigFile =  configDir + "/" + "restapi.properties";

    private static final String monitorHtml5ManagerConfigFile = configDir + "/" + "monitor_html5manager.properties";

    /* 현재 접근 가능한 PathProperties 클래스 인스턴스 */
    private static PathProperties instance;
    /**
     * Home directory with surrounding whitespace and one trailing '/' removed by setHome;
     * replaceOZHOME puts this exact string in place of the placeholder.
     */
    private String homeDir;
    /**
     * Stays null in bare stand-alone mode; getPropertyOrDefault checks the mode before reading it,
     * so it is never dereferenced then.
     */
    private SortProperties serverProperties;

    /**
     * Returns the most recently constructed instance. If no constructor has run yet, it logs an
     * error and returns null, so a PathProperties must be created before any caller uses this.
     */
    public static synchronized PathProperties getInstance()
    {
        if (instance != null) {
            return instance;
        }
        OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Main-Configuration").error("[OZ Internal Error] Not instantiated yet");
        return null;
    }

    /**
     * Order matters: check the logger, register the instance, load server properties, resolve the
     * home path, then setHome. The getters rely on both serverProperties and homeDir being set
     * here.
     */
    public PathProperties(String ozHome, String ozRunningPath) throws ManagerException
    {
        OZLog lgr = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Main-Configuration");

        // A missing logger is reported as the log4j class not being found, and construction stops
        // before anything else happens.
        if (lgr == null)
            throw new ManagerException("java.lang.NoClassDefFoundError: org/apache/log4j/Category");

        File f = new File(".");
        String currentPath = f.getAbsolutePath();

        String ozHomePath = null;
        System.out.println("oz server home: " + ozHome);
        System.out.println(
            "[Comment] If OZServer can not find ozserver.properties"
                + "         then put the file to following 'oz_current_path'.");

        System.out.println("oz_current_path: " + currentPath);

        if (instance != null) {
            // 이미 생성된 인스턴스가 있으면 경고만 출력하고 새 인스턴스로 교체한다.
            System.out.println("Warring!!. Already Instantiated");
        }
        // The instance is registered before any file is loaded, so getInstance already returns
        // this object even if a later step throws.
        instance = this;
        if (!OZServer.isBareStandAlone) {
            //from File Property -D
            String sysClassPath = System.getProperty(PathProperties.KEY_CONFIG_FILE);

            // With no -D path and no ozHome, the classpath is tried first and then
            // "ozserver.properties" relative to the working directory. With ozHome,
            // "<ozHome>/conf/ozserver.properties" is tried first and then the classpath. If both
            // fail, the second ManagerException propagates.
            if (sysClassPath == null) {
                if (ozHome == null) {
                    try {
                        serverProperties = loadFromClasspath("ozserver.properties");
                    } catch (ManagerException ex) {
                        serverProperties = loadFromFile("ozserver.properties");
                    }
                } else {
                    try {
                        serverProperties = loadFromFile(ozHome + "/conf/" + "ozserver.properties");
                    } catch (ManagerException ex) {
                        serverProperties = loadFromClasspath("ozserver.properties");
                    }
                }
            } else {
                serverProperties = loadFromFile(sysClassPath);
            }

            // May be null when the key is absent; that case falls back to "." below.
            ozHomePath = serverProperties.getProperty("path.oz.server.home");
        } else {
            // In bare stand-alone mode no server file is read: the home is the one given (OZServer
            // -bare PORT -home OZ_HOME), else the current directory.
            ozHomePath = ozHome;
        }

        if (ozHomePath == null) {
            // "." is turned into the absolute working directory by the canonicalization step
            // further down.
            ozHomePath = ".";

            lgr.warn(
                "Can't find 'path.oz.server.home' in configuratoin file. Default path(current working directory) '."
                    + "' ("
                    + currentPath
                    + ") will be used.");
        } else {
            /* path에 %OZ_RUNNING_PATH%가 있으면 실행 경로로 치환한다. */
            int numchars = ozHomePath.indexOf("%OZ_RUNNING_PATH%");

            // Only the first %OZ_RUNNING_PATH% is replaced. For example, "%OZ_RUNNING_PATH%/oz"
            // with ozRunningPath "/srv/app" gives "/srv/app/oz", and with an empty running path it
            // gives "./oz".
            if (-1 < numchars) {
                if (StringUtil.isEmpty(ozRunningPath)) {
                    lgr.warn("Runtime path value is not available; relative path from runtime root will be ignored.");
                    ozHomePath =
                        ozHomePath.substring(0, numchars)
                            + "."
                            + ozHomePath.substring(numchars + "%OZ_RUNNING_PATH%".length());
                } else {
                    ozHomePath =
                        ozHomePath.substring(0, numchars)
                            + ozRunningPath
                            + ozHomePath.substring(numchars + "%OZ_RUNNING_PATH%".length());
                }
            }
        }

        //canonical path를 얻을 수 없으면 원래 경로를 사용한다.
        try {
            // Canonicalization makes the path absolute and removes "." and ".." segments. If it
            // throws IOException, the path is kept unchanged.
            String canonical = (new File(ozHomePath)).getCanonicalPath();

            if (canonical != null) {
                ozHomePath = canonical;
            }
        } catch (IOException ioe) {
            ;
        }

        // Can throw RuntimeException if the resolved path is blank; the null case cannot reach
        // here because of the "." fallback.
        setHome(ozHomePath);
        initialize();
    }

    /**
     * Empty body; it is the last step of the constructor.
     */
    private void initialize()
    {
    }

    /**
     * A relative filename is resolved against the working directory. Any failure, such as a
     * missing file, no permission or a malformed load, is printed and wrapped in ManagerException.
     * The finally block closes the stream whether or not the load succeeded.
     */
    private SortProperties loadFromFile(String filename) throws ManagerException
    {
        System.out.println("Try to get '" + filename + "'...");

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(filename);

            SortProperties sortProps = new SortProperties();

            System.out.println(filename + " is found. loading...");
            sortProps.load(fis);
            return sortProps;
        } catch (Exception e) {
            File f = new File("./");
            String currentPath = f.getAbsolutePath();

            System.out.println("oz currnet path: " + currentPath);
            System.out.println(" Fail to read properties file '" + filename + "'." + e);

            throw new ManagerException(
                "oz currnet path: " + currentPath + "\n Fail to read properties file '" + filename + "'.",
                e);
        } finally {
            StreamCloser.close(fis);
        }
    }

    private SortProperties loadFromClasspath(String configFile) throws ManagerException
    {
        OZLog lgr = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Main-Configuration");
        System.out.println("Try to get '" + configFile + "' from CLASSPATH...");

        // A leading "/" makes the lookup start at the classpath root, not at this class's package;
        // "/conf/<name>" is the second place tried.
        InputStream is = getClass().getResourceAsStream("/" + configFile);

        if (is == null) {
            System.out.println("Try to get '/conf/" + configFile + "' from CLASSPATH...");
            is = getClass().getResourceAsStream("/conf/" + configFile);
        }

        if (is == null) {
            lgr.error("Can't find '/conf/" + configFile + "'. Check CLASSPATH.");
            // Reached only when neither classpath location exists; the constructor may catch this
            // and fall back to a file load.
            throw new ManagerException(
                "Can't find '" + configFile + "' or '/conf/" + configFile + "'. Check CLASSPATH.");
        }

        SortProperties sortProps = new SortProperties();

        try {
            System.out.println(configFile + " is found. loading...");
            sortProps.load(is);
            return sortProps;
        } catch (IOException ex) {
            lgr.error("Can't find '" + configFile + "' in CLASSPATH", ex);
            throw new ManagerException("Can't find '" + configFile + "' in CLASSPATH", ex);
        } finally {
            StreamCloser.close(is);
        }
    }

    public String getLicenseFileName()
    {
        // The license default does not use configDir; it is always under %OZ_HOME%/license.
        return getResolvedPath("path.license.file", "%OZ_HOME%/license/ozlicense.xml");
    }

    public String getConnectionPoolConfigureFileName()
    {
        // Same pattern as every getter below. With no "path.connpool.properties.file" key and
        // homeDir "/opt/oz" (non-bare), the result is "/opt/oz/conf/db.properties". A configured
        // value gets only its first %OZ_HOME% or $OZ_HOME$ replaced.
        return getResolvedPath("path.connpool.properties.file", dbConfigFile);
    }

    public String getUSLConfigureFileName()
    {
        return getResolvedPath("path.usl.properties.file", uslConfigFile);
    }

    public String getReportConfigureFileName()
    {
        return getResolvedPath("path.report.properties.file", reportConfigFile);
    }
    public String getMonitorConfigureFileName()
    {
        return getResolvedPath("path.monitor.properties.file", monitorConfigFile);
    }

    public String getScheduleConfigureFileName()
    {
        return getResolvedPath("path.schedule.properties.file", scheduleConfigFile);
    }

    public String getCacheConfigureFileName()
    {
        return getResolvedPath("path.cache.properties.file", cacheConfigFile);
    }

    public String getLogConfigureFileName()
    {
        return getResolvedPath("path.log.properties.file", logConfigFile);
    }

    public String getXMLConfigureFileName()
    {
        return getResolvedPath("path.xml.properties.file", xmlConfigFile);
    }

    public String getRepositoryConfiguerFileName()
    {
        return getResolvedPath("path.repository.properties.file", repositoryConfigFile);
    }

    public String getSecurityPolicyConfigureFileName()
    {
        return getResolvedPath("path.securitypolicy.properties.file", securityPolicyConfigFile);
    }

    public String getDBInfoTemplateConfigureFileName()
    {
        return getResolvedPath("path.dbinfotemplate.properties.file", dbInfoTemplateConfigFile);
    }

    public String getSAPClientConfigureFileName()
    {
        return getResolvedPath("path.sapclient.properties.file", sapClientConfigFile);
    }

    public String getDataBindConfigureFileName()
    {
        return getResolvedPath("path.databind.properties.file", dataBindConfigFile);
    }

    public String getClientInfoConfigureFileName()
    {
        return getResolvedPath("path.clientinfo.properties.file", clientInfoConfigFile);
    }

    public String getOZServiceConfigFileName()
    {
        return getResolvedPath("path.ozservice.properties.file", ozServiceConfigFile);
    }

    public String getOZDBConfigFileName()
    {
        return getResolvedPath("path.ozdbconfig.properties.file", ozDbConfigFile);
    }

    public String getOZUDLConfigFileName()
    {
        return getResolvedPath("path.ozudl.properties.file", ozUdlConfigFile);
    }

    public String getDataSourceConfigFileName()
    {
        return getResolvedPath("path.datasource.properties.file", dataSourceConfigFile);
    }

    public String getExternalModuleConfigFileName()
    {
        return getResolvedPath("path.externalmodule.properties.file", externalModuleConfigFile);
    }

    public String getOZMailManagerConfigFileName()
    {
        return getResolvedPath("path.mail.properties.file", mailConfigFile);
    }

    public String getOZUDRConfigFileName()
    {
        return getResolvedPath("path.ozudr.properties.file", ozUdrConfigFile);
    }

    public String getSVGViewerConfigFileName()
    {
        // The key "path.scheduler.properties.file" overrides the HTML5 SVG viewer scheduler file.
        return getResolvedPath("path.scheduler.properties.file", svgViewerConfigFile);
    }

    public String getHTML5ManagerConfigFileName()
    {
        return getResolvedPath("path.html5manager.properties.file", html5ManagerConfigFile);
    }

    public String getHTML5HealthCheckerConfigfileName()
    {
        return getResolvedPath("path.html5managerhealthcheck.properties.file", html5HealthCheckConfigFile);
    }

    public String getHealthCheckerConfigfileName()
    {
        // Unlike the other keys, this key has no ".file" suffix, so the server file must use
        // exactly "path.schedulerhealthcheck.properties".
        return getResolvedPath("path.schedulerhealthcheck.properties", healthCheckerConfigFile);
    }

    public String getViewerParameterFileName()
    {
        // The default is the en_us viewer parameter XML; no locale is chosen here.
        return getResolvedPath("path.viewerparameter.properties.file", viewerParameterFile);
    }

    public String getSchedulerManagerConfigFileName()
    {
        return getResolvedPath("path.schedulerlist.properties.file", schedulerManagerConfigFile);
    }

    public String getWebConsoleManagerConfigFileName()
    {
        return getResolvedPath("path.webconsole.properties.file", webConsoleConfigFile);
    }

    public String getNosqlConfigFileName()
    {
        return getResolvedPath("path.nosql.properties.file", nosqlConfigFile);
    }

    public String getQRCodeConfigFileName()
    {
        return getResolvedPath("path.ozqrcode.properties.file", qrCodeConfigFile);
    }

    public String getRestAPIConfigFileName()
    {
        return getResolvedPath("path.restapi.properties.file", restApiConfigFile);
    }

    //모니터링용 html5Manager 설정.
    public String getMonitorHTML5ManagerConfigureFileName()
    {
        return getResolvedPath("path.monitor_html5manager.properties.file", monitorHtml5ManagerConfigFile);
    }

    public int getPortNo()
    {
        // Bare stand-alone mode uses the port held by OZServer and never reads server properties.
        if (OZServer.isBareStandAlone)
            return OZServer.BareStandAlone_port;

        String portNo = getPropertyOrDefault("server.portnumber", new Integer(8002).toString());
        // The default is 8002; a non-numeric configured value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(portNo);
    }

    private String getPropertyOrDefault(String key, String defaultVal)
    {
        OZLog lgr = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Main-Configuration");
        // In bare stand-alone mode ret is always null, so every call logs a warning and returns
        // the default. A key present with an empty value is not null and is returned unchanged.
        String ret = OZServer.isBareStandAlone ? null : serverProperties.getProperty(key);

        if (ret == null) {
            lgr.warn("Can't find '" + key + "'. So use default value '" + defaultVal + "'");
            ret = defaultVal;
        }
        return ret;
    }

    /*
     * 지정된 configuration file이 OZ HOME 디렉토리를 절대 경로로 가질 수 있도록 변경한다.
     */
    private String getResolvedPath(String key, String defaultVal)
    {
        // The placeholder is replaced only after the key lookup, so configured values may contain
        // %OZ_HOME% as well.
        String pathfile = getPropertyOrDefault(key, defaultVal);

        pathfile = replaceOZHOME(pathfile);
        return pathfile;
    }

    public String getHomeDir()
    {
        return homeDir;
    }

    /**
     * Public, so homeDir can be changed after construction, and later getters then resolve against
     * the new value. Only one trailing '/' is removed; for example, " /opt/oz/ " becomes
     * "/opt/oz".
     */
    public void setHome(String path)
    {
        if (path == null) {
            throw new RuntimeException("OZ Home is null");
        }
        path = path.trim();
        if (path.equals("")) {
            throw new RuntimeException("OZ Home is not set");
        }
        //맨끝이 '/' 이면 없애버린다.
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        homeDir = path;
    }

    public String getFullPathOfHome()
    {
        // A relative homeDir, such as one set later with setHome, is resolved against the working
        // directory. No canonicalization is done here, so ".." segments remain.
        File f = new File(homeDir);
        return f.getAbsolutePath();
    }

    /*
     * server를 수행하고 있는 시스템의 호스트 이름.
     */
    public String getHostName()
    {
        // Delegates to LicenseChecker; used by replaceHostName.
        return LicenseChecker.getHostname();
    }

    /**
     * Only the first match is replaced, and if %OZ_HOME% is found, $OZ_HOME$ is not checked at
     * all. Both tokens are 9 characters long, which is the offset used below. A null str throws
     * NullPointerException at indexOf.
     */
    public String replaceOZHOME(String str)
    {
        //%OZ_HOME% Replace
        int ozhomeIndex = str.indexOf("%OZ_HOME%");

        if (ozhomeIndex != -1) {
            // For example, "%OZ_HOME%/conf/log.properties" with homeDir "/opt/oz" becomes
            // "/opt/oz/conf/log.properties".
            return str.substring(0, ozhomeIndex) + getHomeDir() + str.substring(ozhomeIndex + 9);
        }

        //$OZ_HOME$ Replace
        ozhomeIndex = str.indexOf("$OZ_HOME$");

        if (ozhomeIndex != -1) {
            return str.substring(0, ozhomeIndex) + getHomeDir() + str.substring(ozhomeIndex + 9);
        }

        return str;
    }

    public String replaceHostName(String str)
    {
        //Host Name Replace
        int ozhomeIndex = str.indexOf("%HOST_NAME%");
        if (ozhomeIndex != -1) {
            // 11 is the length of "%HOST_NAME%". Only the first occurrence is replaced, and the
            // host name is looked up on every call that finds the token.
            return str.substring(0, ozhomeIndex) + getHostName() + str.substring(ozhomeIndex + 11);
        }
        return str;
    }
}
