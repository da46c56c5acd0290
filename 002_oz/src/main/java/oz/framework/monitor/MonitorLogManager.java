/*
 * Writes a record at the start and at the end of each monitored service call to a monitor log, and
 * can forward the same events to a user-defined log manager and trigger an error mail when a call
 * ends. The constructor runs loadConfig and then registers the object as the static instance that
 * getInstance returns. loadConfig builds the monitor logger in one of two ways: as a built-in
 * rolling-file logger, or as an appender attached to the "sfw_monitor" category. logStart and
 * logEnd share a lock-guarded pending counter and a shared date formatter, and logStart stores on
 * the MonitoredService the start time that logEnd subtracts to get the execution time. The other
 * public methods read, rewrite and reload the configuration file, and list, find, download or
 * incrementally stream the log files in the monitor log file's directory.
 */
package oz.framework.monitor;

import com.ralreto.log4oz.BuiltinLogger;
import com.ralreto.log4oz.ICategory;
import com.ralreto.log4oz.IDailyRollingFileAppender;
import com.ralreto.log4oz.IRollingFileAppender;
import com.ralreto.log4oz.NamedLogger;
import com.ralreto.log4oz.OZAppenderSuper;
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
import java.io.LineNumberInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import oz.Helper;
import oz.OZLogThreadLocal;
import oz.framework.cp.StreamUtils;
import oz.framework.log.OZErrorSendMail;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.framework.log.InstanceInfo;
import oz.framework.log.InstanceResolver;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.udl.OZMonitorLogTargetImpl;
import oz.util.OZServerSystem;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 * Only one instance is reachable at a time: each constructor call overwrites the static instance,
 * and release clears it.
 */
public class MonitorLogManager {
   /**
    * Logger for this manager's own diagnostics, kept apart from cat_monitor, which receives the
    * start and end records.
    */
   protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.monitor");
   /**
    * Path of the properties file that loadProperties and readConfigFile read and that
    * saveProperties and writeConfig overwrite.
    */
   String configFileName;
   /**
    * Assigned only after loadConfig returns, so a ManagerException thrown during construction
    * leaves any earlier instance in place.
    */
   private static MonitorLogManager instance;
   /**
    * Guards only pendingCount; the formatter has its own lock in formatTime.
    */
   private final Object lock = new Object();
   /**
    * Destination of the start and end records when the thread-local monitor is not used;
    * loadConfig rebuilds it or strips its appenders on each reload.
    */
   protected OZLog cat_monitor;
   /**
    * Incremented by logStart and decremented by logEnd, so it counts calls in flight only while
    * every logStart is paired with exactly one logEnd.
    */
   int pendingCount = 0;
   /**
    * When false, logStart and logEnd write no monitor records; they still count calls, feed the
    * user-defined manager and handle mail.
    */
   boolean monitorActive = false;
   /**
    * Starts empty and is set by loadConfig; its parent directory and file name are the base that
    * listLogFilesIn uses for every listing, lookup and download.
    */
   protected String mntrFileName = "";
   /**
    * The pattern can be replaced by MONITOR.TimePattern in loadConfig; the instance is mutable and
    * shared, which is why formatTime locks it.
    */
   private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
   /**
    * Reused by every formatTime call instead of allocating a Date, and only touched while
    * dateFormat's monitor is held.
    */
   private Date currentDate = new Date();
   private UserDefinedLogManager udlManager;
   /**
    * Static, like the three names below, and rewritten by initMultiInstance on every configuration
    * load.
    */
   private static boolean multiInstance;
   private static String wasName = "";
   private static String wasVersion = "";
   private static String instanceNameKey = "";

   public static void setWasName(String wasName) {
      MonitorLogManager.wasName = wasName;
   }

   public static void setWasVersion(String wasVersion) {
      MonitorLogManager.wasVersion = wasVersion;
   }

   public static void setInstanceNameKey(String instanceNameKey) {
      MonitorLogManager.instanceNameKey = instanceNameKey;
   }

   /**
    * Returns null and logs an error both before any constructor has finished and after release, so
    * callers have to check the result.
    */
   public static MonitorLogManager getInstance() {
      if (instance != null) {
         return instance;
      } else {
         cat.error("[OZ Internal Error] Not instantiate yet");
         return null;
      }
   }

   /**
    * Releases the monitor logger and drops the static reference; the object keeps its
    * configuration and file name.
    */
   public void release() {
      if (this.cat_monitor != null) {
         this.cat_monitor.release();
      }

      instance = null;
   }

   /**
    * loadConfig may throw before instance is assigned, leaving getInstance unchanged.
    */
   public MonitorLogManager(String configFileName) throws ManagerException {
      this.configFileName = configFileName;
      this.loadConfig();
      instance = this;
   }

   /**
    * Called when a service begins; memory and time are sampled only when a record will be written
    * here or sent to the user-defined manager, and otherwise remain 0.
    */
   public void logStart(MonitoredService result) {
      synchronized(this.lock) {
         ++this.pendingCount;
      }

      // Resolved from ResourceManager on first use and cached for later calls; logEnd uses the
      // same field.
      if (this.udlManager == null) {
         this.udlManager = ResourceManager.getInstance().getUDLManager();
      }

      long total = 0L;
      long free = 0L;
      long currentTime = 0L;
      if (this.monitorActive || this.udlManager.isMonitorEnabled()) {
         Runtime runtime = Runtime.getRuntime();
         total = runtime.totalMemory();
         free = runtime.freeMemory();
         currentTime = Calendar.getInstance().getTime().getTime();
      }

      StringBuffer sBuffer;
      if (this.monitorActive) {
         // logEnd subtracts this value from its own timestamp to compute the execution time.
         result.setStartTime(currentTime);
         // Tab-separated record whose columns match the end record in logEnd; the six "null"
         // fields stand for service code, status, parameters, client IP, DB session list and
         // execute time, which exist only at the end. Memory uses integer division, so 5,500,000
         // free bytes becomes 5500000/1024 = 5371, then 5371/1024 = 5 MB.
         sBuffer = (new StringBuffer()).append("start\t").append('[').append(result.getThreadName()).append(']').append('\t').append(this.formatTime(currentTime)).append('\t').append(free / 1024L / 1024L).append("MB").append('\t').append(total / 1024L / 1024L).append("MB").append('\t').append("null").append('\t').append("null").append('\t').append("null").append('\t').append("null").append('\t').append("null").append('\t').append("null").append('\t').append(result.getDBConns()).append('\t').append('\n');
         // The security policy decides whether the record goes to a per-thread "sfw_monitor"
         // logger or to the shared cat_monitor.
         if (ResourceManager.getInstance().getSecurityPolicyManagerEx().useThreadLocalMonitor()) {
            OZLogThreadLocal.getMonitor("sfw_monitor").info(sBuffer.toString());
         } else {
            this.cat_monitor.info(sBuffer.toString());
         }
      }

      if (this.udlManager.isMonitorEnabled()) {
         this.udlManager.traceMonitor(new OZMonitorLogTargetImpl(result, "start", currentTime, free, total));
      }

      // The recent-log data stored here is what sendErrorMail later reads (last sent time and
      // offset) to request only the log text written after this point; if the request fails, the
      // result keeps no data and no mail can be sent for the call.
      if (OZLogManager.getInstance().getMailActive()) {
         try {
            result.setRecentLogData(OZLogManager.getInstance().getRecentLogs(-1L, -1, false));
         } catch (ManagerException ex) {
            cat.warn(ex.getMessage(), ex);
         }
      }

   }

   /**
    * Called when a service ends; it mirrors logStart, then applies the mail filters to decide
    * whether to send an error mail.
    */
   public void logEnd(MonitoredService result) {
      synchronized(this.lock) {
         --this.pendingCount;
      }

      if (this.udlManager == null) {
         this.udlManager = ResourceManager.getInstance().getUDLManager();
      }

      long total = 0L;
      long free = 0L;
      long currentTime = 0L;
      if (this.monitorActive || this.udlManager.isMonitorEnabled()) {
         Runtime runtime = Runtime.getRuntime();
         total = runtime.totalMemory();
         free = runtime.freeMemory();
         currentTime = Calendar.getInstance().getTime().getTime();
      }

      String s = "";
      if (this.monitorActive) {
         // Milliseconds since logStart stored its timestamp; a start at 1,000 and an end at 1,250
         // gives "250".
         String intervalTime = currentTime - result.getStartTime() + "";
         StringBuffer sBuf = new StringBuffer();
         // Labelled multi-line text used only as the body of the error mail; it is built only when
         // monitorActive is true, so otherwise the mail carries just the error message.
         sBuf.append("Target ID      : ").append(result.getThreadName()).append("\r\n").append("End Time       : ").append(this.formatTime(currentTime)).append("\r\n").append("Free Memory    : ").append(free / 1024L / 1024L).append(" MB\r\n").append("Total Memory   : ").append(total / 1024L / 1024L).append(" MB\r\n").append("Service Code   : ").append(result.getServiceCode()).append("\r\n").append("Service Status : ").append(result.getServiceStatus()).append("\r\n").append("Service Params : ").append(result.getServiceParameterString()).append("\r\n").append("Client IP      : ").append(result.getClientIP()).append("\r\n").append("DBSessionList  : ").append(result.getDBSessionIDList()).append("\r\n").append("Execute Time   : ").append(intervalTime).append(" msec\r\n").append("DBCONNS        : ").append(result.getDBConns()).append("\\tr\n");
         s = sBuf.toString();
         // Same twelve-column tab layout as the start record, with the service details filled in.
         StringBuffer sBuffer = (new StringBuffer()).append("end  \t").append('[').append(result.getThreadName()).append(']').append('\t').append(this.formatTime(currentTime)).append('\t').append(free / 1024L / 1024L).append("MB").append('\t').append(total / 1024L / 1024L).append("MB").append('\t').append(result.getServiceCode()).append('\t').append(result.getServiceStatus()).append('\t').append(result.getServiceParameterString()).append('\t').append(result.getClientIP()).append('\t').append(result.getDBSessionIDList()).append('\t').append(intervalTime).append('\t').append(result.getDBConns()).append('\t').append('\n');
         if (ResourceManager.getInstance().getSecurityPolicyManagerEx().useThreadLocalMonitor()) {
            OZLogThreadLocal.getMonitor("sfw_monitor").info(sBuffer.toString());
         } else {
            this.cat_monitor.info(sBuffer.toString());
         }
      }

      if (this.udlManager.isMonitorEnabled()) {
         this.udlManager.traceMonitor(new OZMonitorLogTargetImpl(result, "end", currentTime, free, total));
      }

      if (OZLogManager.getInstance().getMailActive()) {
         try {
            // A service status of 9001 never produces a mail, whatever filter is configured.
            if (9001 == result.getServiceStatus()) {
               return;
            }

            String filterType = OZLogManager.getMailFilterType();
            int[] filterServiceCode = OZLogManager.getMailFilterServiceCode();
            int i;
            // "positive" mails only the listed service codes, so an empty list sends nothing; any
            // other type mails every code except the listed ones, so an empty list mails every
            // call. With codes {100, 200} and service code 200, positive mode sends a mail and the
            // other mode does not.
            if ("positive".equalsIgnoreCase(filterType)) {
               if (filterServiceCode.length == 0) {
                  return;
               }

               for(i = 0; i < filterServiceCode.length; ++i) {
                  if (filterServiceCode[i] == result.getServiceCode()) {
                     this.sendErrorMail(result, s);
                     return;
                  }
               }
            } else if (filterServiceCode.length != 0) {
               boolean match = false;

               for(i = 0; i < filterServiceCode.length; ++i) {
                  if (filterServiceCode[i] == result.getServiceCode()) {
                     match = true;
                     break;
                  }
               }

               if (!match) {
                  this.sendErrorMail(result, s);
               }
            } else {
               this.sendErrorMail(result, s);
            }
         } catch (Exception ex) {
            cat.warn(ex.getMessage(), ex);
         }
      }

   }

   /**
    * Both the shared Date and the formatter change during a call, so the lock keeps concurrent
    * logStart and logEnd calls from interleaving their timestamps.
    */
   private String formatTime(long time) {
      synchronized(this.dateFormat) {
         this.currentDate.setTime(time);
         return this.dateFormat.format(this.currentDate);
      }
   }

   /**
    * Sends nothing unless logStart saved recent-log data on the result; the mail is built and sent
    * on a new thread, so logEnd does not wait for it.
    */
   private void sendErrorMail(MonitoredService result, String monitorMessage) throws ManagerException {
      RecentLogData recent = result.getRecentLogData();
      if (recent != null) {
         long lastLogTime = recent.getLastSentTime();
         int length = recent.getOffset();
         // Requests the log written since the position saved at start, identified by last sent
         // time and byte offset.
         RecentLogData data = OZLogManager.getInstance().getRecentLogs(lastLogTime, length, false);
         (new Thread(new OZErrorSendMail(data.getByteArray(), result.getErrorMsg(), result.getErrorMsg() + "\r\n\r\n\r\n" + monitorMessage, false))).start();
      }

   }

   /**
    * Static settings shared by all instances; loadConfig overwrites them only for keys that are
    * present, so values survive reloads that omit a key.
    */
   private static boolean immediateFlush = true;
   private static boolean append = false;
   private static int maxBackupIndex = 5;
   /**
    * Stays 0 until a configuration sets it; the built-in branch always assigns it, with "10MB"
    * passed as the fallback.
    */
   private static int maxFileSize = 0;
   /**
    * Set only in the appender branch when MONITOR.DatePattern is given.
    */
   private static String datePatternFlag;

   /**
    * The four getters report the values from the most recent configuration load, not necessarily
    * the values the active appender uses.
    */
   public static boolean isImmediateFlush() {
      return immediateFlush;
   }

   public static boolean isAppend() {
      return append;
   }

   public static int getMaxBackupIndex() {
      return maxBackupIndex;
   }

   public static int getMaxFileSize() {
      return maxFileSize;
   }

   /**
    * Unexpanded copy of the file contents, taken before OZ home placeholders are replaced;
    * getProperties returns it.
    */
   private SortProperties properties = null;

   /**
    * Rebuilds the monitor logger from the configuration file; it runs at construction and again
    * after configure, so every step must tolerate an existing cat_monitor.
    */
   public void loadConfig() throws ManagerException {
      String MONITOR = "MONITOR";
      SortProperties rawProperties = this.loadProperties();
      try {
         // If cloning fails, the exception is swallowed and properties keeps the copy from the
         // previous load (null on the first load).
         this.properties = (SortProperties)rawProperties.clone();
      } catch (CloneNotSupportedException ex) {
      }

      // Every value below comes from this copy, with OZ home placeholders replaced.
      SortProperties configuration = this.replaceHomePaths(rawProperties);
      // Only an explicit "false" (any case) disables monitoring here, leaving cat_monitor and the
      // time pattern untouched; a missing key continues into setup.
      if (configuration.getProperty(MONITOR + ".Active") != null && configuration.getProperty(MONITOR + ".Active").compareToIgnoreCase("false") == 0) {
         cat.info("Disable logging service transaction monitor");
         this.monitorActive = false;
      } else {
         String logPropertyType = configuration.getProperty("LogPropertyType", "OZ");
         // On reload, type "OZ" strips the old logger's appenders so they are not attached twice;
         // any other type releases the logger.
         if (this.cat_monitor != null) {
            if (logPropertyType.equals("OZ")) {
               this.cat_monitor.removeAllAppenders();
            } else {
               this.cat_monitor.release();
            }
         }

         // "LibraryFile" leaves the logger configuration to the external logging library: no file,
         // appender or time pattern is set here, and mntrFileName keeps its previous value.
         if (logPropertyType.equals("LibraryFile")) {
            this.monitorActive = true;
            return;
         }

         // The instance name is empty unless multi-instance mode can resolve one; buildLogPath
         // turns a non-empty name into an extra directory level.
         boolean _initMultiInstance = this.initMultiInstance(configuration);
         String _info = this.getInstanceName(_initMultiInstance);
         String rollingType = OZLogManager.getRollingType();
         String datePattern = OZLogManager.getDatePattern();
         int maxHistory = OZLogManager.getMaxHistory();
         String fileName;
         String timePattern;
         // Built-in branch; in it the variable timePattern holds the log file path, and at the end
         // it is reused for the TimePattern value.
         if (OZLogManager.isBuiltinLogging()) {
            fileName = configuration.getProperty(MONITOR + ".File");
            // Without MONITOR.File, the log goes to monitor.log in the working directory, under
            // the instance subdirectory when there is one, and the parent directory is created.
            if (fileName == null) {
               cat.debug("Error! " + MONITOR + ".File item is null!" + " please check the " + "monitor" + ".properties file");
               timePattern = this.buildLogPath(_info, (new File("")).getAbsolutePath() + "/" + "monitor" + ".log");
               cat.debug("redirection " + "monitor" + " message to " + timePattern);
               File file = new File(timePattern);
               File parent = file.getParentFile();
               if (!parent.exists()) {
                  parent.mkdirs();
               }
            } else {
               timePattern = this.buildLogPath(_info, fileName);
               timePattern = PathProperties.getInstance().replaceOZHOME(timePattern);
               timePattern = PathProperties.getInstance().replaceHostName(timePattern);
               File file = new File(timePattern);
               File parent = file.getParentFile();
               // If the directories cannot be created, the path falls back to monitor.log in the
               // working directory, without the instance subdirectory.
               if (parent != null && !parent.exists() && false == parent.mkdirs()) {
                  timePattern = (new File("")).getAbsolutePath() + "/" + "monitor" + ".log";
                  cat.debug("File path is illegal. Applying default value");
               }
            }

            this.mntrFileName = timePattern;
            // Integer.parseInt throws NumberFormatException on a non-numeric value, and that
            // exception escapes loadConfig and the constructor.
            String sTemp = configuration.getProperty(MONITOR + ".MaxBackupIndex");
            if (sTemp != null) {
               maxBackupIndex = Integer.parseInt(sTemp);
            }

            maxFileSize = StringUtil.parseFileSize(configuration.getProperty(MONITOR + ".MaxFileSize"), "10MB");
            sTemp = configuration.getProperty(MONITOR + ".ImmediateFlush");
            if (sTemp != null) {
               immediateFlush = sTemp.equalsIgnoreCase("true");
            }

            sTemp = configuration.getProperty(MONITOR + ".Append");
            if (sTemp != null) {
               append = sTemp.equalsIgnoreCase("true");
            }

            // Unlike the check above, only "true" turns records on here, so a missing Active key
            // builds the logger but leaves logStart and logEnd silent.
            if ("true".equalsIgnoreCase(configuration.getProperty(MONITOR + ".Active"))) {
               this.monitorActive = true;
            } else {
               this.monitorActive = false;
            }

            // A new built-in logger on every load: DailyRollingFile rolls by date, using the date
            // pattern and history count from OZLogManager; any other type rolls by size, using the
            // backup index and file size read above.
            this.cat_monitor = BuiltinLogger.create();
            if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
               try {
                  ((BuiltinLogger)this.cat_monitor).setDailyRollingFile(this.mntrFileName, append, datePattern, immediateFlush, maxHistory);
               } catch (UnsupportedEncodingException ex) {
                  throw new ManagerException("UnsupportedEncodingException..." + ex.getMessage());
               }
            } else {
               ((BuiltinLogger)this.cat_monitor).setRollingFile(this.mntrFileName, append, maxBackupIndex, maxFileSize, immediateFlush);
            }

            boolean userDefinedActive = false;
            // An optional user appender class can be added; a failure to load it is only logged,
            // so file logging still works.
            if (configuration.getProperty(MONITOR + ".USER_APPENDER") != null) {
               userDefinedActive = configuration.getProperty(MONITOR + ".USER_APPENDER").equalsIgnoreCase("true");
            }

            if (userDefinedActive) {
               String className = configuration.getProperty(MONITOR + ".USER_CLASSNAME");
               if (className != null && !"".equals(className)) {
                  try {
                     ((BuiltinLogger)this.cat_monitor).addUserAppender(className, configuration);
                     cat.debug("User Defined Monitor Logging Appender success.");
                  } catch (Exception ex) {
                     cat.warn("User Defined Monitor Logging Appender error : " + ex.getLocalizedMessage(), ex);
                  }
               }
            }
         } else {
            // Appender branch: the "sfw_monitor" category is fetched once and reused, and on later
            // loads the appender removal above clears it.
            OZAppenderSuper appender;
            try {
               if (this.cat_monitor == null) {
                  this.cat_monitor = (OZLog)OZServerSystem.getCategory("sfw_monitor");
                  this.cat_monitor.removeAllAppenders();
               }

               // Any Throwable raised while getting or configuring the category is rethrown as a
               // ManagerException, aborting the load.
               this.cat_monitor.setPriority("INFO");
            } catch (Throwable ex) {
               throw new ManagerException(ex.getMessage());
            }

            if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
               try {
                  // Three candidate class names are passed to OZServerSystem.getAppender; a
                  // failure to obtain an appender aborts the load.
                  appender = (OZAppenderSuper)OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZDailyRollingFileAppender", "com.ralreto.log4oz.OZDailyRollingFileAppender", "com.ralreto.logback.OZDailyRollingFileAppender");
               } catch (Throwable ex) {
                  throw new ManagerException(ex.getMessage());
               }
            } else {
               try {
                  appender = (OZAppenderSuper)OZServerSystem.getAppender("com.ralreto.log4oz.ver2.OZRollingFileAppender", "com.ralreto.log4oz.OZRollingFileAppender", "com.ralreto.logback.OZRollingFileAppender");
               } catch (Throwable ex) {
                  throw new ManagerException(ex.getMessage());
               }
            }

            // The layout "%m" writes only the message, so records keep their own tab layout and
            // trailing newline.
            appender.setLayout("%m");
            // Same default path as the built-in branch; in this case mntrFileName is not updated,
            // so file listing and downloads keep using the previous value.
            if (configuration.getProperty(MONITOR + ".File") == null) {
               cat.debug("Error! " + MONITOR + ".File item is null!" + " please check the " + "monitor" + ".properties file");
               fileName = this.buildLogPath(_info, (new File("")).getAbsolutePath() + "/" + "monitor" + ".log");
               cat.debug("redirection " + "monitor" + " message to " + fileName);
               File fPath = new File(fileName);
               File parent = fPath.getParentFile();
               if (!parent.exists()) {
                  parent.mkdirs();
               }

               if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
                  ((IDailyRollingFileAppender)appender).setFile(fileName);
               } else {
                  ((IRollingFileAppender)appender).setFile(fileName);
               }
            } else {
               fileName = this.buildLogPath(_info, configuration.getProperty(MONITOR + ".File"));
               fileName = PathProperties.getInstance().replaceOZHOME(fileName);
               fileName = PathProperties.getInstance().replaceHostName(fileName);
               this.mntrFileName = fileName;
               File file = new File(fileName);
               File parent = file.getParentFile();
               if (parent != null && !parent.exists()) {
                  parent.mkdirs();
               }

               // A path with no parent directory is replaced by the default monitor.log; setFile
               // below uses mntrFileName, not fileName.
               if (parent == null) {
                  this.mntrFileName = this.buildLogPath(_info, (new File("")).getAbsolutePath() + "/" + "monitor" + ".log");
                  cat.debug("File path is illegal. Applying default value");
               }

               // The appender is named "<instance>_MONITOR", or just "MONITOR" when there is no
               // instance name.
               if (!StringUtil.isEmpty(_info)) {
                  _info = _info + "_";
               }

               if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
                  ((IDailyRollingFileAppender)appender).setFile(this.mntrFileName);
                  appender.setName(_info + MONITOR);
               } else {
                  ((IRollingFileAppender)appender).setFile(this.mntrFileName);
                  appender.setName(_info + MONITOR);
               }
            }

            // The date pattern and history count come from OZLogManager first;
            // MONITOR.DatePattern, when present, replaces the pattern. "yyyy-MM-dd" becomes
            // "'.'yyyy-MM-dd" before OZLogManager.getDatePatternFlag converts it.
            if (appender instanceof IDailyRollingFileAppender) {
               ((IDailyRollingFileAppender)appender).setMaxHistory(maxHistory);
               ((IDailyRollingFileAppender)appender).setDatePattern(datePattern);
               if (configuration.getProperty(MONITOR + ".DatePattern") != null) {
                  timePattern = configuration.getProperty(MONITOR + ".DatePattern", "yyyy-MM-dd");
                  if (!timePattern.startsWith("'.'")) {
                     timePattern = "'.'" + timePattern;
                  }

                  String datePatternFlag = OZLogManager.getDatePatternFlag(timePattern);
                  ((IDailyRollingFileAppender)appender).setDatePattern(datePatternFlag);
                  MonitorLogManager.datePatternFlag = datePatternFlag;
               }

               if (configuration.getProperty(MONITOR + ".ImmediateFlush") != null) {
                  ((IDailyRollingFileAppender)appender).setImmediateFlush(configuration.getProperty(MONITOR + ".ImmediateFlush").equalsIgnoreCase("true"));
                  immediateFlush = configuration.getProperty(MONITOR + ".ImmediateFlush").equalsIgnoreCase("true");
               }

               if (configuration.getProperty(MONITOR + ".Append") != null) {
                  ((IDailyRollingFileAppender)appender).setAppend(configuration.getProperty(MONITOR + ".Append").equalsIgnoreCase("true"));
                  append = configuration.getProperty(MONITOR + ".Append").equalsIgnoreCase("true");
               }
            } else {
               // Size-based settings are applied only for keys that are present, and each static
               // mirror is updated together with the appender.
               if (configuration.getProperty(MONITOR + ".MaxBackupIndex") != null) {
                  ((IRollingFileAppender)appender).setMaxBackupIndex(Integer.parseInt(configuration.getProperty(MONITOR + ".MaxBackupIndex")));
                  maxBackupIndex = Integer.parseInt(configuration.getProperty(MONITOR + ".MaxBackupIndex"));
               }

               if (configuration.getProperty(MONITOR + ".MaxFileSize") != null) {
                  int maxFileSize2 = StringUtil.parseFileSize(configuration.getProperty(MONITOR + ".MaxFileSize"), "10MB");
                  ((IRollingFileAppender)appender).setMaxFileSize(String.valueOf(maxFileSize2));
                  maxFileSize = maxFileSize2;
               }

               if (configuration.getProperty(MONITOR + ".ImmediateFlush") != null) {
                  immediateFlush = configuration.getProperty(MONITOR + ".ImmediateFlush").equalsIgnoreCase("true");
                  ((IRollingFileAppender)appender).setImmediateFlush(configuration.getProperty(MONITOR + ".ImmediateFlush").equalsIgnoreCase("true"));
               }

               if (configuration.getProperty(MONITOR + ".Append") != null) {
                  append = configuration.getProperty(MONITOR + ".Append").equalsIgnoreCase("true");
                  ((IRollingFileAppender)appender).setAppend(configuration.getProperty(MONITOR + ".Append").equalsIgnoreCase("true"));
               }
            }

            // Options are activated only after every setter has run, and the appender is attached
            // after that.
            appender.activateOptions();
            ((ICategory)this.cat_monitor).addAppender(appender);

            // setAdditivity is not part of every logger implementation, so it is looked up reflectively
            try {
               Method additivity = this.cat_monitor.getClass().getMethod("setAdditivity", Boolean.TYPE);
               // getMethod throws NoSuchMethodException rather than returning null, so a logger
               // without setAdditivity ends in the warning below.
               if (additivity != null) {
                  additivity.invoke(this.cat_monitor, Boolean.FALSE);
               }
            } catch (Throwable ex) {
               cat.warn(ex.getMessage());
            }

            // In the appender branch monitoring is always on, whatever the Active key says, as
            // long as it is not "false".
            this.monitorActive = true;
         }

         // Applies to both the built-in and the appender branch; an empty or missing value leaves
         // the formatter's current pattern in place, including one set by an earlier load.
         timePattern = configuration.getProperty(MONITOR + ".TimePattern");
         if (timePattern != null && !"".equals(timePattern)) {
            this.dateFormat.applyPattern(timePattern);
            cat.debug("monitor log time pattern : " + timePattern);
         }

      }
   }

   /**
    * Reads the multi-instance keys into the static fields and reports whether an instance name can
    * be obtained: false when the mode is off, true when a system property key is set, and
    * otherwise true only if both WASName and WASVersion are non-empty.
    */
   private boolean initMultiInstance(SortProperties cfg) {
      String s = cfg.getProperty("MultiInstance", "false");
      setWasName(cfg.getProperty("WASName", ""));
      setWasVersion(cfg.getProperty("WASVersion", ""));
      multiInstance = s.equalsIgnoreCase("true");
      setInstanceNameKey(cfg.getProperty("InstanceName_SystemPropertyKey", ""));
      if (!multiInstance) {
         return false;
      } else if (!StringUtil.isEmpty(instanceNameKey)) {
         return true;
      } else {
         return !wasName.equals("") && !wasVersion.equals("");
      }
   }

   private String getInstanceName(boolean isPossible) {
      // This error is only logged: it also fires on the WASName/WASVersion path, where the key is
      // empty by design, and resolution continues anyway.
      if (multiInstance && (StringUtil.isEmpty(instanceNameKey) || "".equals(System.getProperty(instanceNameKey, "")))) {
         cat.error("Multi instance monitor logging service failed : System Property value is null or empty.");
      }

      // Resolution order: no name when resolution is not possible; InstanceResolver when no
      // property key is set; otherwise the system property's value, which may be empty.
      if (!isPossible) {
         return "";
      } else if (StringUtil.isEmpty(instanceNameKey)) {
         InstanceInfo instanceInfo = InstanceResolver.resolve(wasName, wasVersion);
         cat.debug("Current system is MuiltInstance Monitoring System");
         if (instanceInfo.getAgent() == null) {
            cat.debug("NOT SUPPORT MultiInstance Monitor : " + wasName + "_" + wasVersion);
            cat.debug("This WAS Agent System does not support MuiltInstance Monitor.");
            return "";
         } else {
            String info = instanceInfo.getInstanceName();
            if (info == null) {
               cat.debug("This " + wasName + "_" + wasVersion + " does not support MuiltInstance Monitor.");
               cat.debug("WARNING : " + wasName + "_" + wasVersion + " INSTANCE PROPERTY SETTING.");
               return "";
            } else if (info.equals("")) {
               cat.debug("This " + wasName + "_" + wasVersion + " does not support MuiltInstance Monitor.");
               return "";
            } else {
               cat.debug("This " + wasName + "_" + wasVersion + " does support MuiltInstance Monitor.");
               return info;
            }
         }
      } else {
         return System.getProperty(instanceNameKey, "");
      }
   }

   // Inserts the instance name as a directory just above the file name
   private String buildLogPath(String _info, String from) {
      // With instance "inst1", a normalized path "/logs/monitor.log" becomes
      // "/logs/inst1/monitor.log"; a path without any '/' makes substring(0, -1) throw.
      from = PathNormalizer.normalize(from);
      String to;
      if (!_info.equals("")) {
         String file = from.substring(from.lastIndexOf("/") + 1);
         to = from.substring(0, from.lastIndexOf("/"));
         to = to + "/" + _info + "/" + file;
      } else {
         to = from;
      }

      return to;
   }

   /**
    * In bare stand-alone mode a missing file is replaced by the single line MONITOR.Active=false,
    * so loadConfig disables monitoring instead of failing.
    */
   private SortProperties loadProperties() throws ManagerException {
      FileInputStream iStream = null;

      try {
         SortProperties props = new SortProperties();
         if (OZServer.isBareStandAlone && !(new File(this.configFileName)).exists()) {
            props.load(new BufferedReader(new StringReader("MONITOR.Active=false\n")));
         } else {
            System.out.println(" use '" + this.configFileName + "' as log.properites");
            iStream = new FileInputStream(this.configFileName);
            props.load(iStream);
         }

         return props;
      } catch (IOException ex) {
         File file = new File(".");
         String msg = "oz currnet path: " + file.getAbsolutePath() + " " + "[File Name : " + this.configFileName + "] I/O Error. Fail to read this configuration file.";
         cat.error(msg, ex);
         throw new ManagerException(OZErrorCode.MNGR_MONITOR_GENERAL_READ_CONFILE, "Monitor Log Manager", msg, ex);
      } finally {
         try {
            if (iStream != null) {
               iStream.close();
            }
         } catch (IOException ex) {
            cat.error("Can't close OZLogManager configure file");
         }

      }
   }

   /**
    * Overwrites the configuration file with a header and one key=value line per entry, in
    * enumeration order and without escaping; it does not call loadConfig, so nothing changes until
    * the next load.
    */
   public void saveProperties(Properties props) throws ManagerException {
      String config = this.configFileName;
      cat.info("Start save properties...");
      FileOutputStream oStream = null;
      PrintWriter out = null;

      try {
         oStream = new FileOutputStream(config, false);
         out = new PrintWriter(new OutputStreamWriter(oStream));
         out.println("###");
         out.println("###    configuraion of OZ Trasaction Monotior log");
         out.println("###    Last Modified : " + new Date());
         out.println("###");
         out.println();
         Enumeration keys = props.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            out.println(key + "=" + props.getProperty(key));
         }

         out.println();
         out.println("###    End.");
         out.flush();
         cat.info("End save properties.");
      } catch (FileNotFoundException ex) {
         // Only a failure to open the file is reported; PrintWriter records later write errors
         // internally instead of throwing them.
         throw new ManagerException(OZErrorCode.MNGR_MONITOR_GENERAL_NO_CONFILE, "MONITOR", "Fail to find monitory configuration file. " + ex.getMessage());
      } finally {
         if (out != null) {
            out.close();
         }
      }

   }

   public String getFileName() {
      return this.mntrFileName;
   }

   /**
    * Lists the names of all log files in the monitor log directory, using a last sent time of 0.
    */
   public String[] getLogFileNames() {
      File[] files = this.listLogFiles(0L);
      String[] names = new String[files.length];

      for(int i = 0; i < names.length; ++i) {
         names[i] = files[i].getName();
      }

      cat.debug("Getting log file list.");
      return names;
   }

   final String pathSeparator = "/";

   /**
    * "/" stands for the directory that holds the monitor log file itself.
    */
   public File[] listLogFiles(long lastSentTime) {
      return this.listLogFilesIn("/", lastSentTime);
   }

   /**
    * Resolves userPath relative to the monitor log's directory: a leading '/' is stripped, and
    * paths rejected by StringUtil.isInvalidPath give an empty result. Matching files are chosen by
    * LogFileFilter, given the log file name and lastSentTime. Every failure, including an unset
    * file name or a listFiles null, yields an empty array rather than null.
    */
   public File[] listLogFilesIn(String userPath, long lastSentTime) {
      String filename = this.getFileName();
      if (filename != null && filename.length() != 0) {
         File logFile = new File(filename);
         File dir;
         if (!userPath.equalsIgnoreCase("/")) {
            if (userPath.startsWith("/")) {
               userPath = userPath.substring(1);
            }

            if (StringUtil.isInvalidPath(userPath)) {
               return new File[0];
            }

            dir = new File(logFile.getParent(), userPath);
         } else {
            dir = new File(logFile.getParent());
         }

         LogFileFilter filter = new LogFileFilter(this, logFile.getName(), lastSentTime);
         File[] files = dir.listFiles(filter);
         if (null == files) {
            files = new File[0];
         }

         return files;
      } else {
         return new File[0];
      }
   }

   /**
    * Bubble sort in place by last-modified time, returning the same array; ascending order turns
    * times 30, 10, 20 into 10, 20, 30, and descending order gives 30, 20, 10. A null array throws
    * IllegalArgumentException.
    */
   private final File[] sortFilesByTime(File[] files, boolean ascending) {
      if (null == files) {
         throw new IllegalArgumentException("argument must not be null");
      } else if (files.length < 2) {
         return files;
      } else {
         for(int j = 0; j < files.length - 1; ++j) {
            for(int i = 0; i < files.length - 1 - j; ++i) {
               File previous = files[i];
               File next = files[i + 1];
               if (true == ascending) {
                  if (previous.lastModified() > next.lastModified()) {
                     files[i] = next;
                     files[i + 1] = previous;
                  }
               } else if (previous.lastModified() < next.lastModified()) {
                  files[i] = next;
                  files[i + 1] = previous;
               }
            }
         }

         return files;
      }
   }

   /**
    * Only names that appear in the directory listing can be fetched, matched without regard to
    * case; the whole file is gzip-compressed in memory and returned as one byte array.
    */
   public final byte[] downloadLogFile(String file) throws ManagerException {
      File[] files = this.listLogFiles(0L);
      File target = null;

      for(int i = 0; i < files.length; ++i) {
         if (0 == files[i].getName().compareToIgnoreCase(file)) {
            target = files[i];
            break;
         }
      }

      if (null == target) {
         String msg = "Requested file is not log file. - " + file;
         cat.error(msg);
         throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_LOGFILE, "Monitor Log Manager", msg);
      } else {
         try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            GZIPOutputStream oStream = new GZIPOutputStream(bout);
            // copyLogFile swallows read errors, so the archive can hold fewer bytes than the file
            // without any exception.
            this.copyLogFile(target, oStream, 0L);
            oStream.close();
            cat.debug("Sending log file. - " + file);
            return bout.toByteArray();
         } catch (Exception ex) {
            String msg = "Error occurred during retreiving log file. - " + file;
            cat.error(msg);
            throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_NO_LOGFILE, "Monitor Log Manager", msg, ex);
         }
      }
   }

   /**
    * Same case-insensitive lookup as downloadLogFile, but in a subdirectory, and it returns the
    * File instead of its contents.
    */
   public final File findLogFile(String path, String file) throws ManagerException {
      File[] files = this.listLogFilesIn(path, 0L);
      File target = null;

      for(int i = 0; i < files.length; ++i) {
         if (0 == files[i].getName().compareToIgnoreCase(file)) {
            target = files[i];
            break;
         }
      }

      if (null == target) {
         String msg = "Requested file is not log file. - " + file;
         cat.error(msg);
         throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_LOGFILE, "Monitor Log Manager", msg);
      } else {
         return target;
      }
   }

   /**
    * Streams the monitor log incrementally: the caller passes back the time and offset from the
    * previous reply. Files are sorted oldest first. The first file is copied from byte offset
    * length and the later ones from 0, so after the loop the time and offset describe the newest
    * file. With length 500, a first file of 800 bytes sends 300 and sets offset 800; a second file
    * of 120 bytes then sets offset 120 and its own time.
    */
   public final RecentLogData getRecentLogs2(long lastSentTime, int length, boolean debug) throws ManagerException {
      OZLog log = new NamedLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
      if (debug) {
         log.debug("Real-time Monitor log request[" + lastSentTime + "," + length + "]");
      }

      RecentLogData recent = new RecentLogData();
      File[] files = this.listLogFiles(lastSentTime);
      // An empty listing throws instead of returning empty data.
      if (0 == files.length) {
         String msg = "There is no log file.";
         log.error(msg);
         throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_NO_LOGFILE, "Monitor Log Manager", msg);
      } else {
         this.sortFilesByTime(files, true);
         ByteArrayOutputStream bout;
         int i;
         // A request of (-1, -1) only starts the transfer: it reports the current end of the newest file
         if (-1L == lastSentTime && -1 == length) {
            File latest = files[files.length - 1];
            recent.setLastSentTime(latest.lastModified());
            recent.setOffset(this.countLogBytes(latest));
            byte[] start = "Starting real-time monitor log transfer.\n".getBytes();
            recent.setByteArray(start);
            return recent;
         } else {
            bout = new ByteArrayOutputStream();

            for(i = 0; i < files.length; ++i) {
               int copiedBytes = this.copyLogFile(files[i], bout, (long)length);
               recent.setOffset(copiedBytes + length);
               recent.setLastSentTime(files[i].lastModified());
               // Only the first file resumes mid-way; later files are sent whole.
               length = 0;
            }

            recent.setByteArray(bout.toByteArray());
            if (debug) {
               log.debug("Sending real-time monitor log.[time:" + recent.getLastSentTime() + ", offset:" + recent.getOffset() + ", size:" + recent.getByteArray().length + "]");
            }

            return recent;
         }
      }
   }

   /**
    * Returns the whole current monitor log, uncompressed, in one array sized by the file length
    * cast to int; an empty file name reaches FileInputStream and ends in the not-found
    * ManagerException.
    */
   public byte[] downloadMonitorLog() throws ManagerException {
      cat.info("Receive request to download monitor log");
      if (this.mntrFileName == null) {
         return "There isn't log file".getBytes();
      } else {
         File file = new File(this.mntrFileName);
         int size = (int)file.length();
         byte[] buf = new byte[size];
         InputStream iStream = null;

         byte[] content;
         try {
            iStream = new BufferedInputStream(new FileInputStream(file));
            StreamUtils.readFully(iStream, buf, 0, size);
            content = buf;
         } catch (FileNotFoundException ex) {
            throw new ManagerException(OZErrorCode.MNGR_MONITOR_GENERAL_NO_LOGFILE, "MONITOR", "Fail to find monitor log file. " + ex.getMessage());
         } catch (IOException ex) {
            throw new ManagerException(OZErrorCode.MNGR_MONITOR_GENERAL_READ_LOGFILE, "MONITOR", "Fail to read monitor log file. " + ex.getMessage());
         } finally {
            if (iStream != null) {
               try {
                  iStream.close();
               } catch (IOException ex) {
               }
            }

         }

         return content;
      }
   }

   /**
    * Builds a copy with OZ home placeholders replaced in every value; keys whose value is null are
    * left out.
    */
   private SortProperties replaceHomePaths(SortProperties cfg) {
      SortProperties newProps = new SortProperties();
      Vector vec = cfg.propertyNames();

      for(int i = 0; i < vec.size(); ++i) {
         String key = (String)vec.get(i);
         String value = cfg.getProperty(key);
         if (value != null) {
            value = PathProperties.getInstance().replaceOZHOME(value);
            newProps.put(key, value);
         }
      }

      return newProps;
   }

   /**
    * Read under the same lock that logStart and logEnd use to update the counter.
    */
   public int getActiveHandlerCount() {
      synchronized(this.lock) {
         return this.pendingCount;
      }
   }

   /**
    * Returns the configuration file text unchanged, read in 64-character chunks through
    * FileReader, which uses the platform default charset.
    */
   public String readConfigFile() throws ManagerException {
      StringBuffer config = new StringBuffer();
      char[] buffer = new char[64];
      BufferedReader in = null;

      try {
         in = new BufferedReader(new FileReader(this.configFileName));

         int read;
         while((read = in.read(buffer)) > 0) {
            config.append(buffer, 0, read);
         }
      } catch (IOException ex) {
         File file = new File(".");
         String msg = "oz current path: " + file.getAbsolutePath() + "[File Name: " + this.configFileName + "] I/O Error. Fail to read this configuration file.";
         new NamedLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager").error(Helper.msg(OZErrorCode.MNGR_LOG_GENERAL_READ_CONF_FILE, msg), ex);
         throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_CONF_FILE, "Monotir Log manager", msg, ex);
      } finally {
         try {
            if (in != null) {
               in.close();
            }
         } catch (IOException ex) {
         }

      }

      return config.toString();
   }

   /**
    * Returns the unexpanded copy saved by the last loadConfig, or null if no clone has succeeded.
    */
   public SortProperties getProperties() {
      return this.properties;
   }

   /**
    * Any LogPropertyType other than "OZ" or "LibraryFile" is rewritten to "OZ" in the raw text,
    * but only where it is written exactly as "LogPropertyType=<type>". The text is saved, then
    * reloaded from disk; if saving throws, loadConfig does not run.
    */
   public void configure(String config) throws ManagerException {
      cat.info("Receive request to configure");
      SortProperties props = this.parseProperties(config);
      if (props.getProperty("LogPropertyType") != null) {
         String type = props.getProperty("LogPropertyType");
         if (!type.equals("OZ") && !type.equals("LibraryFile")) {
            props.put("LogPropertyType", "OZ");
            config = config.replace("LogPropertyType=" + type, "LogPropertyType=OZ");
         }
      }

      this.writeConfig(config);
      this.loadConfig();
      cat.info("End configure");
   }

   private SortProperties parseProperties(String config) throws ManagerException {
      try {
         // String.getBytes uses the platform default charset to turn the text into the bytes that
         // the properties loader parses.
         ByteArrayInputStream in = new ByteArrayInputStream(config.getBytes());
         SortProperties props = new SortProperties();
         props.load(in);
         return props;
      } catch (IOException ex) {
         String msg = "Fail to read configuration";
         cat.error(Helper.msg(OZErrorCode.MNGR_LOG_GENERAL_READ_CONFIGRATION, msg), ex);
         throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_READ_CONFIGRATION, "Monitor Log Manager", msg, ex);
      }
   }

   /**
    * Replaces the file with exactly the given text; FileWriter uses the default charset, and
    * errors while printing are not thrown by PrintWriter.
    */
   private void writeConfig(String config) throws ManagerException {
      PrintWriter out = null;

      try {
         out = new PrintWriter(new BufferedWriter(new FileWriter(this.configFileName)));
         out.print(config);
      } catch (IOException ex) {
         String msg = "Can't write configurations to '" + this.configFileName + "' and not saved. But input values were reflected.";
         cat.error(Helper.msg(OZErrorCode.MNGR_LOG_GENERAL_SAVE_CONF_FILE, msg), ex);
         throw new ManagerException(OZErrorCode.MNGR_LOG_GENERAL_SAVE_CONF_FILE, "Monitor Log Manager", msg, ex);
      } finally {
         if (out != null) {
            out.close();
         }

      }

   }

   // Copies the file from the given offset on and returns the number of bytes copied
   private final int copyLogFile(File target, OutputStream oStream, long offset) {
      // The caller owns oStream and closes it; downloadLogFile closes the gzip stream itself after
      // this returns. A missing file returns 0, and a read error stops the copy and returns the
      // count so far.
      BufferedInputStream iStream = null;
      int total = 0;

      try {
         iStream = new BufferedInputStream(new LineNumberInputStream(new FileInputStream(target)));
      } catch (FileNotFoundException ex) {
         return total;
      }

      byte[] buffer = new byte[2048];

      try {
         iStream.skip(offset);

         int len;
         while((len = iStream.read(buffer)) > 0) {
            oStream.write(buffer, 0, len);
            total += len;
         }
      } catch (IOException ex) {
      } finally {
         try {
            if (iStream != null) {
               iStream.close();
            }
         } catch (IOException ex) {
         }

      }

      return total;
   }

   /**
    * Counts a file's bytes by reading it to the end; getRecentLogs2 uses the count as the starting
    * offset for a new transfer. A missing file gives 0.
    */
   private int countLogBytes(File target) {
      BufferedInputStream iStream = null;
      int total = 0;

      try {
         iStream = new BufferedInputStream(new LineNumberInputStream(new FileInputStream(target)));
      } catch (FileNotFoundException ex) {
         return total;
      }

      byte[] buffer = new byte[2048];

      try {
         int len;
         while((len = iStream.read(buffer)) > 0) {
            total += len;
         }
      } catch (IOException ex) {
      } finally {
         try {
            if (iStream != null) {
               iStream.close();
            }
         } catch (IOException ex) {
         }

      }

      return total;
   }
}
