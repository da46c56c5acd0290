/*
 * Builds and holds the monitor log for the HTML5 manager from a properties file, and lists the log
 * files that log writes. The constructor runs configure, which loads the file (a missing file
 * counts as disabled) and keeps an unexpanded copy of it. It then expands OZ home in every value
 * and either stops (inactive or LibraryFile type) or resolves an optional instance directory and
 * builds a built-in log or an external-library category and appender. Rolling, size, flush and
 * point settings are stored in static fields shared by every instance. The most recently
 * constructed object is the singleton that getInstance returns until release clears it.
 */
package oz.framework.html5manager.monitor;

import com.ralreto.log4oz.ICategory;
import com.ralreto.log4oz.IDailyRollingFileAppender;
import com.ralreto.log4oz.IRollingFileAppender;
import com.ralreto.log4oz.OZAppenderSuper;
import com.ralreto.log4oz.OZBuiltinLog;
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
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import oz.framework.log.InstanceInfo;
import oz.framework.log.InstanceResolver;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.util.OZServerSystem;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 * Monitor logging manager for the HTML5 manager.
 * Configures the monitor log from the given properties file.
 */
public class MonitorHTML5Manager
{
    /**
     * OZ Log
     */
    protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.monitorhtml5");

    /**
     * Path of the properties file; loadProperties reads it and saveProperties overwrites it.
     */
    String configFilePath;

    /**
     * Assigned only after configure returns normally, and cleared by release.
     */
    private static MonitorHTML5Manager instance;

    private final Object lock = new Object();

    /**
     * The monitor log itself; null until configure builds it, and reused on a later configure so
     * its old appenders can be removed or released first.
     */
    protected OZLog cat_monitorhtml5;

    /**
     * True once configure has built a log or chosen the LibraryFile type; false when the
     * configuration disables monitoring.
     */
    boolean active = false;

    /**
     * Resolved path of the monitor log file. The listing and lookup methods take their directory
     * and name prefix from it, and an empty value makes listing return nothing.
     */
    protected String mntrFileName = "";

    /**
     * Its pattern is replaced by MONITOR.TimePattern when that key is set and not empty.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private java.util.Date currentDate = new java.util.Date();
    
    /**
     * Multi-instance settings; readInstanceSettings rewrites them on every configure, and being
     * static they are shared by all instances.
     */
    private static boolean multiInstance;
    private static String wasName = "";
    private static String wasVersion = "";
    private static String instanceNameKey = "";
    
    /**
     * Static setter; the value persists across instances until the next configure rewrites it.
     */
    public static void setWasName(String wasName) {
        MonitorHTML5Manager.wasName = wasName;
    }
    
    public static void setWasVersion(String wasVersion) {
        MonitorHTML5Manager.wasVersion = wasVersion;
    }
    
    public static void setInstanceNameKey(String instanceNameKey) {
        MonitorHTML5Manager.instanceNameKey = instanceNameKey;
    }

    /**
     * Returns the object from the last constructor call that completed, or logs an error and
     * returns null when there is none or release has cleared it.
     */
    public static MonitorHTML5Manager getInstance() {
        if (instance != null) {
            return instance;
        }
        cat.error("[OZ Internal Error] Not instantiate yet");
        return null;
    }

    /* 
     * Properties as loaded from the configuration file, before path expansion
     */
    public SortProperties getOriginalProperties() {
        // Null until configure has cloned the loaded properties.
        return originalProperties;
    }

    /**
     * Rewrites the configuration file with a fixed list of keys, filling each missing one with the
     * default shown beside it; keys outside the list, such as TimePattern or USER_APPENDER, are
     * not written. It does not call configure, so the running log keeps its current settings. Only
     * a FileNotFoundException raised while opening the file becomes a ManagerException.
     */
    public void saveProperties(Properties logProperties) throws ManagerException {
        String filePath = this.configFilePath;
        cat.info("Start save properties...");

        PrintWriter out = null;
        try {
            // false opens the file for truncation, so the old content is replaced rather than
            // appended to.
            FileOutputStream fos = new FileOutputStream(filePath, false);
			out = new PrintWriter(new OutputStreamWriter(fos));
			out.println("###");
			out.println("###    configuraion of OZ Trasaction MonotiorHTML5Manager log");
			out.println("###    Last Modified : "+ new java.util.Date());
			out.println("###");
			out.println();
			
			out.println("LogPropertyType="+logProperties.getProperty("LogPropertyType","OZ"));
			out.println();
			out.println("MONITOR.Active="+logProperties.getProperty("MONITOR.Active","true"));
			out.println("MONITOR.File="+logProperties.getProperty("MONITOR.File","1MB"));
			out.println("MONITOR.Append="+logProperties.getProperty("MONITOR.Append","RollingFile"));
			out.println("MONITOR.MaxBackupIndex="+logProperties.getProperty("MONITOR.MaxBackupIndex","5"));
			out.println("MONITOR.MaxFileSize="+logProperties.getProperty("MONITOR.MaxFileSize","1MB"));
			out.println("MONITOR.ImmediateFlush="+logProperties.getProperty("MONITOR.ImmediateFlush","true"));
			out.println("MONITOR.point="+logProperties.getProperty("MONITOR.point","REQ,EXE,END"));
			out.println();

			out.println("###    End.");

			// Pushes buffered text to the file; the finally block closes the writer even when
			// opening fails partway.
			out.flush();
            cat.info("End save properties.");

        } catch (FileNotFoundException e) {
            throw new ManagerException(OZErrorCode.MNGR_MONITOR_GENERAL_NO_CONFILE, "MONITOR_HTML5", "Fail to find monitory configuration file. " + e.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }

    }
    
    /**
     * Releases the monitor log and clears the singleton instance.
     */
    public void release() {
        // Releases the log before dropping the singleton, so getInstance returns null afterwards.
        if (cat_monitorhtml5 != null) {
            cat_monitorhtml5.release();
        }
        instance = null;
    }

    /**
     * Creates the manager and configures it from the given properties file.
     * 
     * @param file path of the configuration file
     * @throws ManagerException
     */
    public MonitorHTML5Manager(String file) throws ManagerException {
        // The path must be set before configure, which reads it; if configure throws, the
        // singleton is left unchanged.
        this.configFilePath = file;
        configure();

        instance = this;
    }

    /**
     * These rolling settings mirror the values last applied to an appender; because they are
     * static, a configure in any instance overwrites them.
     */
    private static boolean immediateFlush = true;

    private static boolean append = false;

    private static int maxBackupIndex = 5;

    private static int maxFileSize = 0;

    /**
     * Bit set of monitoring points: REQ is 1, EXE is 2, END is 4, so "REQ,END" gives 5. Only the
     * external-library path sets it, and it keeps its previous value when no point key is present.
     */
    public static int pointFlags = 0;

    private static String datePatternFlag;

    /**
     * Copy taken before OZ home expansion; it keeps its previous value if cloning fails.
     */
    private SortProperties originalProperties = null;

    /**
     * Loads the configuration file and sets up the monitor log category and appender.
     * 
     * @throws  ManagerException
     */
    public void configure() throws ManagerException {
        // Every key read below uses this prefix, for example MONITOR.File.
        final String key = "MONITOR";

        SortProperties logProperties = loadProperties();

        try {
            // Cloned before expandPaths so that getOriginalProperties reports values as written,
            // with placeholders intact; a clone failure is ignored.
            originalProperties = (SortProperties) logProperties.clone();
        } catch (CloneNotSupportedException e) {
        }

        logProperties = expandPaths(logProperties);
        // Only the value false, in any case, disables monitoring here; a missing Active key passes
        // this check.
        if (logProperties.getProperty(key + ".Active") != null && logProperties.getProperty(key + ".Active").compareToIgnoreCase("false") == 0) {
            cat.info("Disable logging service transaction monitorhtml5manager");
            active = false;
            return;
        }

        String logVer = logProperties.getProperty("LogPropertyType", "OZ");
        // On a later configure, the OZ type reuses the existing log after removing its appenders,
        // and any other type releases it.
        if (cat_monitorhtml5 != null) {
            if (logVer.equals("OZ")) {
                cat_monitorhtml5.removeAllAppenders();
            } else {
                cat_monitorhtml5.release();
            }
        }
        // LibraryFile marks the manager active without building any log in this class.
        if (logVer.equals("LibraryFile")) {
            active = true;
            return;
        }

        // Must run before resolveInstanceName, which reads the static fields this call sets.
        boolean instanceSpecified = readInstanceSettings(logProperties);
        
        String instance = resolveInstanceName(instanceSpecified);

        // The rolling type, date pattern and history length come from the global log manager, not
        // from this file.
        String rollingType = OZLogManager.getRollingType();
        String datePattern = OZLogManager.getDatePattern();
        int maxHistory = OZLogManager.getMaxHistory();

        // built-in logging
        if (OZLogManager.isBuiltinLogging()) {
            String tmpFile = null;
            String tmpMntrFileName;
            // With no File key, the log defaults to monitor_html5manager.log in the working
            // directory with the instance directory inserted, for example
            // /work/node1/monitor_html5manager.log for instance node1.
            if ((tmpFile = logProperties.getProperty(key + ".File")) == null) {
                cat.debug("Error! " + key + ".File item is null!" + " please check the monitor.properties file");
                tmpFile = applyInstanceToPath(instance, new File("").getAbsolutePath() + "/monitor_html5manager.log");
                cat.debug("redirection monitor message to " + tmpFile);
                File logFile = new File(tmpFile);
                File parent = logFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                tmpMntrFileName = tmpFile;
            } else {
                tmpFile = applyInstanceToPath(instance, tmpFile);
                String realFilePath = tmpFile;
                // OZ home and host-name placeholders are replaced after the instance directory has
                // been inserted.
                realFilePath = PathProperties.getInstance().replaceOZHOME(tmpFile);
                tmpMntrFileName = realFilePath = PathProperties.getInstance().replaceHostName(realFilePath);
                File logFile = new File(realFilePath);
                File parent = logFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    // If the directory cannot be created, the log falls back to the working
                    // directory, without the instance directory.
                    if (false == parent.mkdirs()) {
                        tmpMntrFileName = new File("").getAbsolutePath() + "/monitor_html5manager.log";
                        cat.debug("File path is illegal. Applying default value");
                    }
                }
            }
            // Set on every built-in configure, so listing and lookup can rely on it from here on.
            mntrFileName = tmpMntrFileName;
            // MaxBackupIndex
            if (logProperties.getProperty(key + ".MaxBackupIndex") != null) {
                // A non-numeric value throws NumberFormatException out of configure.
                maxBackupIndex = Integer.parseInt(logProperties.getProperty(key + ".MaxBackupIndex"));
            }

            // MaxFileSize
            maxFileSize = StringUtil.parseSize(logProperties.getProperty(key + ".MaxFileSize"), "10MB");

            // ImmediateFlush
            if (logProperties.getProperty(key + ".ImmediateFlush") != null) {
                immediateFlush = logProperties.getProperty(key + ".ImmediateFlush").equalsIgnoreCase("true");
            }

            // Append
            if (logProperties.getProperty(key + ".Append") != null) {
                append = logProperties.getProperty(key + ".Append").equalsIgnoreCase("true");
            }

            // Active
            if (logProperties.getProperty(key + ".Active").equalsIgnoreCase("true")) {
                // Active is true only when the key reads true.
                active = true;
            } else {
                active = false;
            }

            // A new built-in log replaces any earlier one on each configure.
            cat_monitorhtml5 = OZBuiltinLog.create();

            // DailyRollingFile rolls by date pattern and history length; any other type rolls by
            // file size and backup count.
            if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
                try {
                    ((OZBuiltinLog) cat_monitorhtml5).setDailyRollingFile(mntrFileName, append, datePattern, immediateFlush, maxHistory);
                } catch (UnsupportedEncodingException e) {
                    throw new ManagerException("UnsupportedEncodingException..." + e.getMessage());
                }
            } else {
                ((OZBuiltinLog) cat_monitorhtml5).setRollingFile(mntrFileName, append, maxBackupIndex, maxFileSize, immediateFlush);
            }

            // An extra appender is added only when USER_APPENDER is true and USER_CLASSNAME is not
            // empty; if adding it fails, a warning is logged and configuration carries on.
            boolean user_appender = false;
            if (logProperties.getProperty(key + ".USER_APPENDER") != null) {
                user_appender = logProperties.getProperty(key + ".USER_APPENDER").equalsIgnoreCase("true");
            }

            if (user_appender == true) {

                String userLogerClassName = logProperties.getProperty(key + ".USER_CLASSNAME");
                if (userLogerClassName != null && !"".equals(userLogerClassName)) {

                    try {
                        ((OZBuiltinLog) cat_monitorhtml5).addUserAppender(userLogerClassName, logProperties);
                        cat.debug("User Defined MonitorHTML5Manager Logging Appender success.");
                    } catch (Exception e) {
                        cat.warn("User Defined MonitorHTML5Manager Logging Appender error : " + e.getLocalizedMessage(), e);
                    }
                }

            }

        } else {
            // logging through the external log library
            try {
                // The category is fetched and cleared only when none exists yet; after that the
                // existing category is reused.
                if (cat_monitorhtml5 == null) {
                    cat_monitorhtml5 = (OZLog) OZServerSystem.getCategory("swfhtml5_monitor");
                    cat_monitorhtml5.removeAllAppenders();
                }
                cat_monitorhtml5.setPriority("INFO");
            } catch (Throwable e) {
                // Any failure here, including a logging library that cannot be loaded, is rethrown
                // as a ManagerException.
                throw new ManagerException(e.getMessage());
            }

            OZAppenderSuper appender = null;
            // Three candidate appender class names are passed to getAppender, one for each logging
            // backend package.
            if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
                try {
                    appender = (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZDailyRollingFileAppender",
                                                                  "com.ralreto.log4oz.OZDailyRollingFileAppender", "com.ralreto.logback.OZDailyRollingFileAppender");
                } catch (Throwable e) {
                    throw new ManagerException(e.getMessage());
                }
            } else {
                try {
                    appender = (OZAppenderSuper) OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZRollingFileAppender",
                                                                   "com.ralreto.log4oz.OZRollingFileAppender", "com.ralreto.logback.OZRollingFileAppender");
                } catch (Throwable e) {
                    throw new ManagerException(e.getMessage());
                }
            }
            // The layout is chosen by package name: a package ending in logback gets a layout
            // without the %x context token.
            if (appender.getClass().getPackage().toString().endsWith("logback")) {
                appender.setLayout("%d{ISO8601} - %m%n");
            } else {
                appender.setLayout("%d{ISO8601} %x - %m%n");
            }
            // File
            if (logProperties.getProperty(key + ".File") == null) {
                // Unlike the built-in branch, this default path does not update mntrFileName,
                // which keeps its previous value.
                cat.debug("Error! " + key + ".File item is null!" + " please check the monitor_html5manager.properties file");
                String tmpFile = applyInstanceToPath(instance, new File("").getAbsolutePath() + "/monitor_html5manager.log");
                cat.debug("redirection monitor_html5manager message to " + tmpFile);

                File logFile = new File(tmpFile);
                File parent = logFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
                    ((IDailyRollingFileAppender) appender).setFile(tmpFile);
                } else {
                    ((IRollingFileAppender) appender).setFile(tmpFile);
                }
            } else {
                // Inserts the instance directory first, then replaces OZ home and host name, in
                // the same order as the built-in branch.
                String configfilePath = applyInstanceToPath(instance, logProperties.getProperty(key + ".File"));
                String realFilePath = PathProperties.getInstance().replaceOZHOME(configfilePath);
                realFilePath = PathProperties.getInstance().replaceHostName(realFilePath);
                mntrFileName = realFilePath;
                File logFile = new File(realFilePath);
                File parent = logFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                if (parent == null) {
                    applyInstanceToPath(instance, new File("").getAbsolutePath() + "/monitor_html5manager.log");
                    cat.debug("File path is illegal. Applying default value");
                }
                // The appender is named instance_MONITOR, for example node1_MONITOR, or just
                // MONITOR when there is no instance.
                if (!StringUtil.isEmpty(instance)) {
                    instance = instance + "_";
                }

                if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
                    ((IDailyRollingFileAppender) appender).setFile(mntrFileName);
                    appender.setName(instance + key);
                } else {
                    ((IRollingFileAppender) appender).setFile(mntrFileName);
                    appender.setName(instance + key);
                }
            }

            // ---------------------------------------------------------------------------
            // Appender properties
            // ---------------------------------------------------------------------------
            if (appender instanceof IDailyRollingFileAppender) {
                ((IDailyRollingFileAppender) appender).setMaxHistory(maxHistory);
                ((IDailyRollingFileAppender) appender).setDatePattern(datePattern);

                // A configured DatePattern overrides the global one. It gets a quoted '.' prefix
                // if it lacks one, so yyyy-MM-dd becomes '.'yyyy-MM-dd before getDatePatternFlag
                // converts it.
                if (logProperties.getProperty(key + ".DatePattern") != null) {
                    String pattern = logProperties.getProperty(key + ".DatePattern", "yyyy-MM-dd");
                    if (!pattern.startsWith("'.'")) {
                        pattern = "'.'" + pattern;
                    }
                    pattern = OZLogManager.getDatePatternFlag(pattern);

                    ((IDailyRollingFileAppender) appender).setDatePattern(pattern);
                    datePatternFlag = pattern;
                }

                // Each option below is applied to the appender and also copied into its static
                // field.
                if (logProperties.getProperty(key + ".ImmediateFlush") != null) {
                    ((IDailyRollingFileAppender) appender).setImmediateFlush(logProperties.getProperty(key + ".ImmediateFlush").equalsIgnoreCase("true"));
                    immediateFlush = logProperties.getProperty(key + ".ImmediateFlush").equalsIgnoreCase("true");
                }

                // Append sets the appender's append mode.
                if (logProperties.getProperty(key + ".Append") != null) {
                    ((IDailyRollingFileAppender) appender).setAppend(logProperties.getProperty(key + ".Append")
                                                                                                         .equalsIgnoreCase("true"));
                    append = logProperties.getProperty(key + ".Append").equalsIgnoreCase("true");
                }
            } else { // IRollingFileAppender
                // A non-numeric backup index throws NumberFormatException out of configure.
                if (logProperties.getProperty(key + ".MaxBackupIndex") != null) {
                    ((IRollingFileAppender) appender).setMaxBackupIndex(Integer.parseInt(logProperties.getProperty(key + ".MaxBackupIndex")));
                    maxBackupIndex = Integer.parseInt(logProperties.getProperty(key + ".MaxBackupIndex"));
                }

                if (logProperties.getProperty(key + ".MaxFileSize") != null) {
                    // The parsed size is handed to the appender as its decimal string form.
                    int size = StringUtil.parseSize(logProperties.getProperty(key + ".MaxFileSize"), "10MB");

                    ((IRollingFileAppender) appender).setMaxFileSize(String.valueOf(size));
                    maxFileSize = size;
                }

                if (logProperties.getProperty(key + ".ImmediateFlush") != null) {
                    immediateFlush = logProperties.getProperty(key + ".ImmediateFlush").equalsIgnoreCase("true");

                    ((IRollingFileAppender) appender).setImmediateFlush(logProperties.getProperty(key + ".ImmediateFlush")
                                                                                                    .equalsIgnoreCase("true"));
                }

                if (logProperties.getProperty(key + ".Append") != null) {
                    append = logProperties.getProperty(key + ".Append").equalsIgnoreCase("true");
                    ((IRollingFileAppender) appender).setAppend(logProperties.getProperty(key + ".Append").equalsIgnoreCase("true"));
                }

            }

            // REQ = 1, EXE = 2, END = 4; defaults to REQ when nothing matches
            if (logProperties.getProperty(key + ".point") != null
                || logProperties.getProperty(key + ".Point") != null) {
                // The lower-case point key wins when both spellings exist. Each token is found by
                // substring search in the upper-cased value, so "req, end" gives 1 + 4 = 5, and a
                // value with no known token gives 1.
                try {
                    String temp = logProperties.getProperty(key + ".point");
                    if (temp == null) {
                        temp = logProperties.getProperty(key + ".Point");
                    }

                    pointFlags = (temp.toUpperCase().trim().indexOf("REQ") >= 0 ? 1 : 0) + (temp.toUpperCase().trim().indexOf("EXE") >= 0 ? 2 : 0)
                                 + (temp.toUpperCase().trim().indexOf("END") >= 0 ? 4 : 0);

                    if (pointFlags == 0) {
                        pointFlags = 1;
                    }

                } catch (Exception e) {
                    // Any unexpected error while parsing falls back to REQ alone.
                    pointFlags = 1;
                }
            }

            // Options are activated before the appender is attached, so the category never writes
            // through an appender that is not yet set up.
            appender.activateOptions();
            ((ICategory) cat_monitorhtml5).addAppender(appender);

            try {
                // setAdditivity is called by reflection, and switching it off keeps monitor
                // entries out of parent loggers; if the category class lacks the method, getMethod
                // throws and only a warning is logged.
                Method setAdditivityMethod = cat_monitorhtml5.getClass().getMethod("setAdditivity", new Class[] { boolean.class });
                if (setAdditivityMethod != null) {
                    setAdditivityMethod.invoke(cat_monitorhtml5, new Object[] { false });
                }
            } catch (Throwable e) {
                cat.warn(e.getMessage());
            }

            active = true;
        }

        // Applied on both log paths; a malformed pattern makes applyPattern throw
        // IllegalArgumentException.
        String tc = logProperties.getProperty(key + ".TimePattern");
        if (tc != null && !"".equals(tc)) {
            timeFormat.applyPattern(tc);
            cat.debug("monitor log time pattern : " + tc);
        }
    }
    
    
    /**
     * Loads the configuration file; when it does not exist, monitoring is disabled.
     * @return
     * @throws ManagerException
     */
    private SortProperties loadProperties() throws ManagerException {
        // A missing file yields a single MONITOR.Active=false entry, so configure disables
        // monitoring instead of failing. An existing file is read through Properties.load, which
        // decodes a byte stream as ISO-8859-1. Read errors become a ManagerException whose message
        // includes the working directory, and the stream is closed in finally.
        FileInputStream fileInputStream = null;
        try {
            SortProperties properties = new SortProperties();
            // Bare stand-alone mode follows the same missing-file rule as the normal path.
            if (OZServer.isBareStandAlone) {
                if (new File(configFilePath).exists() == false) {
                    StringBuilder defaultValues = new StringBuilder();
                    defaultValues.append("MONITOR.Active=false").append("\n");
                    properties.load(new BufferedReader(new StringReader(defaultValues.toString())));
                } else {
                    System.out.println(" use '" + configFilePath + "' as log.properites");
                    fileInputStream = new FileInputStream(configFilePath);
                    properties.load(fileInputStream);
                }
                return properties;
            }
            if (new File(configFilePath).exists() == false) {
                StringBuilder defaultValues = new StringBuilder();
                defaultValues.append("MONITOR.Active=false").append("\n");
                properties.load(new BufferedReader(new StringReader(defaultValues.toString())));
                return properties;
            }
            System.out.println(" use '" + configFilePath + "' as log.properites");
            fileInputStream = new FileInputStream(configFilePath);
            properties.load(fileInputStream);
            return properties;
        } catch (IOException e) {
            File currentDir = new File(".");
            StringBuilder buff = new StringBuilder();
            buff.append("oz currnet path: ").append(currentDir.getAbsolutePath()).append(" [File Name : ").append(configFilePath).append("] I/O Error. Fail to read this configuration file.");
            cat.error(buff.toString(), e);
            throw new ManagerException(OZErrorCode.MNGR_MONITOR_GENERAL_READ_CONFILE, "Monitor HTML5 Log Manager", buff.toString(), e);
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                cat.error("Can't close OZLogManager configure file");
            }
        }
    }
    
    /** Replaces the OZ home placeholder in every property value.
     * 
     * @param source
     * @return expandedProperties
     */
    private SortProperties expandPaths(SortProperties source) {
        // Builds a new set rather than editing the source, so the clone taken in configure keeps
        // its placeholders; entries whose getProperty returns null are dropped.
        SortProperties expandedProperties = new SortProperties();
        Vector<?> pList = source.propertyNames();
        for (int i = 0; i < pList.size(); i++) {
            String tmpKey = (String) pList.get(i);
            String tmpValue = source.getProperty(tmpKey);
            if (tmpValue != null) {
                tmpValue = PathProperties.getInstance().replaceOZHOME(tmpValue);
                expandedProperties.put(tmpKey, tmpValue);
            }
        }
        return expandedProperties;
    }
    
    
    /**
     * Reads the multi instance settings.
     * @param source
     * @return whether an instance name should be resolved
     */
    private boolean readInstanceSettings(SortProperties source) {
        // Sets the static multi-instance fields, then returns true only when MultiInstance is true
        // and either a system-property key or both a WAS name and a WAS version are given;
        // MultiInstance=true with only WASName returns false.
        String multiInstance = source.getProperty("MultiInstance", "false");
        setWasName(source.getProperty("WASName", ""));
        setWasVersion(source.getProperty("WASVersion", ""));
        MonitorHTML5Manager.multiInstance = multiInstance.equalsIgnoreCase("true");        
        setInstanceNameKey(source.getProperty("InstanceName_SystemPropertyKey", ""));
        if (MonitorHTML5Manager.multiInstance)
            if (!StringUtil.isEmpty(instanceNameKey)) {
                // an instance name system property key is configured
                return true;
            } else if (!(wasName.equals("") || wasVersion.equals(""))) {
                // no key, but WAS name and version are known
                return true;
            }
        return false;
    }
    
    /**
     * Returns the instance name used as a log sub-directory, or an empty string.
     */
    private String resolveInstanceName(boolean instanceSpecified) {
        // Logs an error when multi-instance is on but the key or its system property is empty;
        // this check does not stop resolution.
        if (multiInstance) {
            if (StringUtil.isEmpty(instanceNameKey)
                || "".equals(System.getProperty(instanceNameKey, ""))) {
                cat.error("Multi instance monitor logging service failed : System Property value is null or empty.");
            }
        }
        
        String instanceName = "";
        // Without a qualifying multi-instance setup, no instance directory is used.
        if(!instanceSpecified)return instanceName;
        
        // Without a key, the name comes from InstanceResolver for the WAS name and version, and a
        // null or empty result leaves it empty; with a key, the system property is used, or an
        // empty string if it is unset.
        if (StringUtil.isEmpty(instanceNameKey)) {
                InstanceInfo instanceInfo = InstanceResolver.resolve(wasName, wasVersion);
                cat.debug("Current system is MuiltInstance Monitoring System");
                if (instanceInfo.getWasInfo() == null) {
                    cat.debug("NOT SUPPORT MultiInstance Monitor : " + wasName + "_" + wasVersion);
                    cat.debug("This WAS Agent System does not support MuiltInstance Monitor.");
                } else {
                    String instance = instanceInfo.getInstanceName();
                    if (instance == null) {
                        cat.debug("This " + wasName + "_" + wasVersion + " does not support MuiltInstance Monitor.");
                        cat.debug("WARNING : " + wasName + "_" + wasVersion + " INSTANCE PROPERTY SETTING.");
                    } else if (instance.equals(""))
                        cat.debug("This " + wasName + "_" + wasVersion + " does not support MuiltInstance Monitor.");
                    else {
                        cat.debug("This " + wasName + "_" + wasVersion + " does support MuiltInstance Monitor.");
                        instanceName = instance;
                    }
                } 
        } else
            instanceName = System.getProperty(instanceNameKey, "");
        return instanceName;
    }     
    
    /**
     * After normalization, the instance becomes the last directory: /logs/monitor.log with node1
     * gives /logs/node1/monitor.log. An empty instance returns the normalized path unchanged.
     * instance must not be null; resolveInstanceName never returns null.
     */
    private String applyInstanceToPath(String instance, String path) {
        // inserts the instance name as a directory just before the file name
        String resultPath = PathNormalizer.normalize(path);
        if (!instance.equals("")) {
            String filename = resultPath.substring(resultPath.lastIndexOf("/") + 1);
            resultPath = resultPath.substring(0, resultPath.lastIndexOf("/")) + "/"
                         + instance + "/" + filename;
        }
        return resultPath;
    }

    public String getMntrFileName() {
        return mntrFileName;
    }
    
    /**
     * A dirPath equal to this, ignoring case, means the log file's own directory.
     */
    final String pathSeparator = "/";
    /**
     * Lists files in a directory relative to the monitor log's directory whose names start with
     * the log file name (such as monitor.log.1) and that were modified at or after afterTime. A
     * leading slash is stripped. An empty log name, a path rejected by StringUtil.isInvalidPath,
     * or an unreadable directory gives an empty array, never null.
     */
    public File[] listLogFiles(String dirPath, long afterTime)
    {
        // dirPath is relative to the directory of the monitor log file
        String filePath = getMntrFileName();
        if(null==filePath || 0 == filePath.length())
        {
            return new File[0];
        }

        File file = new File(filePath);
        File dirFile = null;
        if(false == dirPath.equalsIgnoreCase(pathSeparator))
        {
            if(dirPath.startsWith(pathSeparator)) dirPath = dirPath.substring(1);
            
            if(StringUtil.isInvalidPath(dirPath)) return new File[0];
            dirFile = new File(file.getParent(), dirPath);
        }else
        {
            // the log file's own directory
            dirFile = new File(file.getParent());
        }

        File[] files = dirFile.listFiles(new LogFileFilter(this, file.getName(), afterTime)); 
        // listFiles returns null when the path is not a directory or cannot be read.
        if(null == files) files = new File[0];
        return files;
    }
    
    /**
     * Searches, ignoring case, only the files that listLogFiles returns for dirPath with no time
     * cutoff, so only names carrying the log file's prefix can match. The first match wins, and no
     * match throws a ManagerException.
     */
    public final File findLogFile(String dirPath, String filename) throws ManagerException
    {
        File[] files = listLogFiles(dirPath, 0);

        File targetFile = null;
        String tempFilename = null;
        for (int i = 0; i < files.length; i++) 
        {
            tempFilename =  files[i].getName();
            if (0 == tempFilename.compareToIgnoreCase(filename))
            {
                targetFile = files[i];
                break;
            }
        }
        
        if(null == targetFile)
        {
            String errorMessage = "Requested file is not log file. - " + filename;
            cat.error(errorMessage);
            throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_LOGFILE, "Monitor HTML5 Log Manager", errorMessage);
        }

        return targetFile;
    }

}
