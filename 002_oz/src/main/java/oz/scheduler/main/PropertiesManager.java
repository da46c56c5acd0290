/*
 * Loads the scheduler server's settings from several properties files into static fields, exposes
 * them through static getters, and writes edited settings back to those files. startLoader
 * resolves the home directory. loadConfiguration then reads the main scheduler file and the log
 * configuration, and applyProperties turns their values into fields while starting or replacing
 * cleanup handlers, storage managers and idle-time objects. Separate loaders handle the HTML5, QR
 * code and html2eForm files, and the get…Properties methods return fresh snapshots while the
 * set…Properties methods take edited ones, apply them and rewrite the file. The shared
 * logProperties table carries the scheduler file's raw values, including SMTP credentials, between
 * loading, getProperties and saveProperties, and path expansion through replaceSCHHOME needs
 * schedulerHomePath to be resolved first.
 */
package oz.scheduler.main;

import com.ralreto.log4oz.OZCategory;
import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.mail.Authenticator;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import oz.OZLogThreadLocal;
import oz.framework.db.Auth;
import oz.framework.log.OZLogManager;
import oz.framework.qrcode.QRCodeConstants;
import oz.scheduler.SchedulerException;
import oz.scheduler.ThreadContext;
import oz.scheduler.cleanup.RepositoryFileCleanHandler;
import oz.scheduler.cleanup.TempRepositoryFileCleanHandler;
import oz.scheduler.cleanup2.SvgRepositoryCleaner;
import oz.scheduler.cp.SchedulerTCPDaemon;
import oz.scheduler.cp.TCPMessageHandler;
import oz.scheduler.cron.OZQuartzCron;
import oz.scheduler.file.OZS3Manager;
import oz.scheduler.file.StorageManager;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.html2eForm.ColumnDefinition;
import oz.scheduler.html2eForm.ExtensionFilter;
import oz.scheduler.html2eForm.Html2OZRepositoryCleaner;
import oz.scheduler.html2eForm.PrinterBridge;
import oz.scheduler.idletime.OZSchedulerIdleTime;
import oz.scheduler.idletime.OZSchedulerIdleTimeException;
import oz.scheduler.idletime.OZSchedulerIdleTimeOZLog;
import oz.scheduler.run.CredentialAuthenticator;
import oz.scheduler.udl.OZSchedulerUDLException;
import oz.scheduler.udl.OZSchedulerUDLTarget;
import oz.scheduler.udl.OZSchedulerUserDefinedLogger;
import oz.scheduler.udl.OZSchedulerUserDefinedLoggerOZLog;
import oz.server.LicenseHandler;
import oz.system2.LicenseChecker;
import oz.util.CryptoUtils;
import oz.util.OZServerSystem;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.util.json.JSONArray;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

/**
 *    OZ Scheduler Server 환경설정 클래스<br>
 * <br>
 *    Server의 환경설정 값들을 로딩하고 제공하는 클래스이다.
 */


public class PropertiesManager {
    /**
     * Logger for this class. It stays null until loadLogConfigurationFile assigns it, so anything
     * that logs through it depends on the log configuration having been read first;
     * loadConfiguration checks for that null case explicitly.
     */
    protected static OZLog cat = null;
    
    /**
     * Codes stored in removeParamFile, chosen from the REMOVE_PARAM_FILE key of the log
     * configuration: "false" gives 0, "none" gives 2, and any other value, including a missing or
     * blank one, gives 1.
     */
    public final static int REMOVE_PARAM_FILE_FALSE = 0;
    public final static int REMOVE_PARAM_FILE_TRUE = 1;
    public final static int REMOVE_PARAM_FILE_NONE = 2;
    
    /**
     * Initial values for the mail retry fields; applyProperties passes the same 0 and 30 as
     * defaults when it reads MailSendRetryCount and MailSendRetryPeriodTime.
     */
    public static final int    DEFAULT_MAILSENDRETRYCOUNT      = 0;
    public static final int    DEFAULT_MAILSENDRETRYPERIODTIME = 30;
    
    
    // mail send retry
    private static int mailSendRetryCount = DEFAULT_MAILSENDRETRYCOUNT;
    
    private static int mailSendRetryPeriodTime = DEFAULT_MAILSENDRETRYPERIODTIME;
    
    /**
     * These setters change only the in-memory value. The next saveProperties writes the current
     * value to the file, and the next applyProperties replaces it with whatever the file or the
     * supplied properties hold.
     */
    public static void   setMailSendRetryCount(int mailSendRetryCount)      { PropertiesManager.mailSendRetryCount = mailSendRetryCount; }
    
    public static int    getMailSendRetryCount()                            { return mailSendRetryCount; }
    
    public static void   setMailSendRetryPeriodTime(int mailSendRetryPeriodTime)    { PropertiesManager.mailSendRetryPeriodTime = mailSendRetryPeriodTime; }
    
    public static int    getMailSendRetryPeriodTime()                               { return mailSendRetryPeriodTime; }
    
    /**
     * Filled by applyProperties from TaskHoliday with default "false"; whenever it comes out true
     * there, a TaskHolidayManager is built from taskHolidayPath and initialised.
     */
    private static boolean    taskHoliday     = false;            // 작업 제외일 기능 사용 유무
        
    /**
     * 작업 제외일 기능 사용을 리턴합니다.
     */
    public static boolean    isTaskHoliday() { return taskHoliday; }
    
    
    /**
     * 작업 제외일 기능을 설정합니다
     * @param value "true" 사용, 그외 미사용
     */
    public static void setTaskHoliday(String value) {
        // equalsIgnoreCase returns false for null, so a null argument, "yes" or "1" all turn the
        // feature off; "TRUE" or "True" turn it on.
        taskHoliday = "true".equalsIgnoreCase(value);
    }
    
    /**
     * Integer.MAX_VALUE stands for "no limit". It is shown and saved as "n", and getConfigInt
     * turns "n" or any other unparsable ViewerConcurrentCount back into Integer.MAX_VALUE.
     */
    private static int viewerConcurrentCount = Integer.MAX_VALUE;
    
    public static void setViewerConcurrentCount(int viewerConcurrentCount){
        PropertiesManager.viewerConcurrentCount = viewerConcurrentCount;
    }
    
    public static int getViewerConcurrentcount(){
        return viewerConcurrentCount;
    }
    
    /**
     * Filled from ViewerTimeout; a missing key under the non-defaulting read or an unparsable
     * value ends up as 0 through the Integer.MIN_VALUE check in applyProperties.
     */
    private static int viewerTimeout = 0;
    
    public static void setViewerTimeout(int viewerTimeout){
        PropertiesManager.viewerTimeout = viewerTimeout;
    }
    
    public static int getViewerTimeout(){ return viewerTimeout; }
    
    /**
     * udlActive gates every user-defined-logger call. udlInstance holds the object loaded by
     * setUDLClassInstance until releaseUDL or a load failure clears it, and udlLogger is the
     * logger created for it in initUDL.
     */
    private static boolean udlActive = false;
    private static String udlClassName = "";
    private static Object udlInstance = null;
    private static OZLog udlLogger = null;
    
    /**
     * Defaults to true; applyProperties reads TaskRetry with default "true", so a missing key
     * keeps the feature on.
     */
    private static boolean taskRetry = true;
    
    
    /**
     * 작업 스케줄 재수신 설정을 설정합니다
     * @param taskRetry true 설정, 그외 미설정
     */
    public static void setTaskRetry(boolean taskRetry) {
        PropertiesManager.taskRetry = taskRetry;
    }
    
    
    /**
     * 작업 스케줄 재수신 설정값을 리턴합니다.
     */
    public static boolean getTaskRetry() {
        return taskRetry;
    }
    
    /**
     * The derived key names are "OZ_UDL.Active" and "OZ_UDL.Class".
     */
    protected static final String TYPE_UDL = "OZ_UDL";
    
    protected static final String KEY_UDL_ACTIVE = TYPE_UDL + ".Active";
    
    protected static final String KEY_UDL_Class = TYPE_UDL + ".Class";
    
    /**
     * udlActive must already be true when setUDLClassInstance runs for the logger to be
     * initialised, because initUDL returns without doing anything while it is false.
     */
    public static void setUDLActive(boolean udlActive){
        PropertiesManager.udlActive = udlActive;
    }
    
    /**
     * Filled from RepositoryUniqueFileName with the "false" default held in defaultUniqueFileName.
     */
    private static boolean uniqueFileName = false;
    
    /**
     * 리포지토리 서브 디렉터리의 폴더명 중복에 대한 고유 번호 구성 설정
     * @param uniqueFileName
     */
    public static void setUniqueFileName(boolean uniqueFileName) {
        PropertiesManager.uniqueFileName = uniqueFileName;
    }
    
    
    /**
     * 리포지토리 서브 디렉터리의 폴더명 중복에 대한 고유 번호 구성이 설정되어 있는지 여부 반환 
     * @return 고유 번호 구성 설정 여부
     */
    public static boolean getUniqueFileName() {
        return uniqueFileName;
    }
    
    /**
     * Loads the class by name and creates it through its no-argument constructor, but only while
     * no instance exists; later calls are ignored until releaseUDL clears udlInstance. Any
     * exception from loading, construction or initUDL other than the OZSchedulerUDLException that
     * initUDL handles itself is logged, turns UDL off and drops the instance. udlClassName keeps
     * the name even when loading fails.
     */
    public static void setUDLClassInstance(String className){
        try {
            if(udlInstance == null){
                udlClassName = className;
                udlInstance = Class.forName(className).newInstance();
                initUDL();
            }
        } catch (Exception e) {
            cat.error("oz scheduler user defined logger service class loading error : " + e.getMessage(), e);
            
            udlActive = false;
            udlInstance = null;
        } 
    }
    
    /**
     * Logger Class명
     */
    public static String getUDLClassName(){
        return udlClassName;
    }
    
    /**
     * Task 최초 대기 시간(초). 설정값은 분(Minute) 단위
     */
    public static int getTaskWaitTimeout() {
        // The configured value is in minutes and is converted to seconds here: TaskWaitTimeout=5
        // gives 300. A missing or invalid value is stored as 0 and gives 0.
        return (taskWaitTimeout * 60);
    }
    
    /**
     * Task 대기 시간 제한
     */
    public static int getTaskWaitLimit() {
        // Returned as configured, with no unit conversion; a missing or invalid TaskWaitLimit is
        // stored as 0.
        return taskWaitLimit;
    }
    
    /**
     * Does nothing unless UDL is active and an instance exists. An instance implementing
     * OZSchedulerUserDefinedLogger receives the category unwrapped from the OZCategory logger; any
     * other instance is cast to OZSchedulerUserDefinedLoggerOZLog and receives the logger itself,
     * so the loaded class must implement one of these two interfaces. An OZSchedulerUDLException
     * from init is logged and the instance is kept.
     */
    public static void initUDL(){
        if(udlActive && udlInstance != null){
            udlLogger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".scheduler.UDL");
            
            try{
                if(udlInstance instanceof OZSchedulerUserDefinedLogger) {
                    ((OZSchedulerUserDefinedLogger) udlInstance).init(((OZCategory) udlLogger).getCategory());
                } else {
                    ((OZSchedulerUserDefinedLoggerOZLog) udlInstance).init(udlLogger);
                }
                
                udlLogger.debug("oz scheduler user defined logger service init.");
            }catch (OZSchedulerUDLException e) {
                cat.error(e.getMessage(),e);
            }
        }
    }
    
    /**
     * Passes one trace target to the user-defined logger with the same two-interface dispatch as
     * initUDL. Nothing happens while UDL is inactive or no instance is loaded, and an
     * OZSchedulerUDLException is logged instead of reaching the caller.
     */
    public static void setTraceUDL(OZSchedulerUDLTarget target){
        try {
            if(udlActive && udlInstance != null){
                if(udlInstance instanceof OZSchedulerUserDefinedLogger) {
                    ((OZSchedulerUserDefinedLogger) udlInstance).traceLog(target, ((OZCategory) udlLogger).getCategory());
                } else {
                    ((OZSchedulerUserDefinedLoggerOZLog) udlInstance).traceLog(target, udlLogger);
                }
            }
        }catch (OZSchedulerUDLException e) {
            cat.error(e.getMessage(),e);
        }
    }
    
    /**
     * The release call receives this class's own logger cat rather than udlLogger. After a
     * successful release udlInstance is cleared, which lets setUDLClassInstance load a class
     * again, while udlActive keeps its value. If release throws OZSchedulerUDLException the
     * instance is kept.
     */
    public static void releaseUDL(){
        try {
            if(udlActive && udlInstance != null){
                if(udlInstance instanceof OZSchedulerUserDefinedLogger) {
                    ((OZSchedulerUserDefinedLogger) udlInstance).release(((OZCategory) cat).getCategory());
                } else {
                    ((OZSchedulerUserDefinedLoggerOZLog) udlInstance).release(cat);
                }
                
                udlLogger.debug("oz scheduler user defined logger service release.");
                udlInstance = null;
            }
        }catch (OZSchedulerUDLException e) {
            cat.error(e.getMessage(),e);
        }
    }
    
    /**
     * Uses the same interface-based dispatch as the UDL methods. The idle-time object itself is
     * not cleared, so getOZSchedulerIdleTime still returns it after release.
     */
    public static void releaseIdleTime(){
        try {
            if (getOZSchedulerIdleTime() != null) {
                cat.debug("oz scheduler idletime service release.");
                if(getOZSchedulerIdleTime() instanceof OZSchedulerIdleTime) {
                    ((OZSchedulerIdleTime) getOZSchedulerIdleTime()).release(((OZCategory) cat).getCategory());
                } else {
                    ((OZSchedulerIdleTimeOZLog) getOZSchedulerIdleTime()).release(cat);
                }
            }
        } catch (OZSchedulerIdleTimeException e) {
            cat.error(e.getMessage(),e);
        }
    }
    
    /**
     * Stops the repository cleanup handler if one exists; the field keeps the stopped handler
     * until applyProperties stops and replaces or clears it.
     */
    public static void releaseDeletionTime(){
        if (getRepositoryFileCleanHandler() != null) {
            getRepositoryFileCleanHandler().stop();
        }
    }
    
    /**
     * Only the handler-based temp cleanup is stopped; a cron-based cleanup held in
     * tempRepositoryCron is left running.
     */
    public static void releaseTempRepDeletionTime(){
        if (getTempRepositoryFileCleanHandler() != null) {
            getTempRepositoryFileCleanHandler().stop();
        }
    }
    
    /**
     * Null while the storage type is LOCAL. applyProperties closes the current manager and builds
     * a Google Cloud Storage or Amazon S3 manager when those storage types are applied.
     */
    private static StorageManager storageManager = null;
        
    public static StorageManager getStorageManager() {
        return storageManager;
    }
    
    /**
     * Porperty 설정만 수행함.
     * @param memoryPercentage
     */
    public static void setMemoryPercentage(int memoryPercentage) {
        PropertiesManager.memoryPercentage = memoryPercentage;
    }
    
    public static int getMemoryPercentage() {
        return memoryPercentage;
    }
    
    /**
     * Nonzero only when viewers are unlimited (Integer.MAX_VALUE) and the viewer type is Applet;
     * in every other case applyProperties forces it to 0.
     */
    private static int memoryPercentage = 0;

    /**
     * 0 leaves repository cleanup off; a positive value is handed to a new
     * RepositoryFileCleanHandler, which applyProperties starts.
     */
    private static int repositoryFileDeleteTime = 0;
    
    /**
     * RepositoryUniqueFileName 기본값
     */
    private static String defaultUniqueFileName = "false";
    
    
    /******** 임시 리포지토리 설정 **********/
    private static int    tempRepositoryFileDeleteDay = 0;
    
    /**
     * Holds an expression only after it passed validation in applyProperties. It is emptied when
     * the expression is blank or invalid, when the validator class cannot be loaded, or when
     * TempRepositoryFileDeleteDay is not positive.
     */
    private static String tempRepositoryFileDeleteCronExpression = "";
    
    /**
     * Compared ignoring case against LOCAL, GOOGLE_CLOUD_STORAGE and AWS_S3; the value decides
     * which storage keys applyProperties reads and saveProperties writes.
     */
    private static String repositoryStorageType = "LOCAL";
    
    /**
     * Bucket and credentials setting for Google Cloud Storage, read and saved only for the
     * GOOGLE_CLOUD_STORAGE type and passed to StorageManager.getInstance.
     */
    private static String googleCloudStorageBucket = "";
        
    private static String googleApplicationCredentials = "";
         
        
    // 최초 대기 시간
    private static int taskWaitTimeout = 0;
    // 제한 대기 시간
    private static int taskWaitLimit = 0;
    
    /**
     * 임시 파일 소멸
     */
    private static OZQuartzCron tempRepositoryCron = null;
    
    /**
     * Read only for the AWS_S3 type and passed in this order to OZS3Manager.getInstance. The
     * startup log masks AwsS3SecretKey because its name contains "secret".
     */
    private static String awsS3Region = "";
    private static String awsS3AccessKey = "";
    private static String awsS3SecretKey = "";
    private static String awsS3Bucket = "";

    /**
     * Raw AccessSetting.Type and AccessSetting.IDs strings, kept so they can be shown by
     * getProperties and written back by saveProperties.
     */
    private static String accessSettingType = "";
    private static String accessSettingIds = "";
    
    /**
     * True for the types ALL, ACCESS and LOG; saveProperties writes the AccessSetting keys only
     * while it is true.
     */
    private static boolean accessSettingEnabled = false;
    
    /**
     * Set together by loadAccessSettings: ALL turns both on, ACCESS only accessControl, LOG only
     * logRouter, and any other type turns both off.
     */
    private static boolean accessControl = false;
    private static boolean logRouter = false;
    /**
     * IDs from AccessSetting.IDs that passed the alphanumeric check. loadAccessSettings clears and
     * rebuilds the set on every call, and the log-routing checks read it.
     */
    private static HashSet accessAllowList = new HashSet();
    
    /**
     * Builds a new snapshot of the current settings under the property file's key names; editing
     * the returned object changes nothing here until it is passed to setProperties. UseSMTP and
     * IdleTime.Active are included only when useWebConsole is set. Synchronized with setProperties
     * and saveProperties, so a snapshot is not taken halfway through an apply.
     */
    public static synchronized SortProperties getProperties(){
        SortProperties props = new SortProperties();
        
        if(useWebConsole){
            props.setProperty("UseSMTP", useSMTP + "");
        }
        props.setProperty("ErrorNotifyToSender", errorNotifyToSender + "");
        props.setProperty("ExternalProgramFilePath", externalProgramFilePath);
        props.setProperty("MailFrom", mailFrom);
        props.setProperty("RepositoryFileRootPath", repositoryFileRootPath);
        props.setProperty("RepositoryFileDeleteTime", repositoryFileDeleteTime + "");
        props.setProperty("SMTPServer", smtpServer);
        props.setProperty("SMTPServerPort", smtpServerPort + "");
        props.setProperty("SchedulingInfoFilePath", schedulingInfoFilePath);
        props.setProperty("SchedulingItemInfoFilePath", schedulingItemInfoFilePath);
        props.setProperty("TempRepositoryFilePath", tempRepositoryFilePath);
        props.setProperty("TempRepositoryFileDeleteDay", tempRepositoryFileDeleteDay + "");
        props.setProperty("TempRepositoryFileDeleteCronExpression", tempRepositoryFileDeleteCronExpression + "");
        // Stored under the older key ViewType; applyProperties still accepts that key when
        // ViewerType is empty or missing.
        props.setProperty("ViewType", viewerType);
        props.setProperty("AlternativeFontsPath", alternativeFontsPath);
        if(viewerConcurrentCount == Integer.MAX_VALUE) {
            props.setProperty("ViewerConcurrentCount", "n");
        } else {
            props.setProperty("ViewerConcurrentCount", viewerConcurrentCount + "");
        }
        props.setProperty("ViewerTimeout", viewerTimeout + "");
        props.setProperty("TaskRetry", taskRetry + "");
        props.setProperty("TaskWaitTimeout", taskWaitTimeout + "");
        props.setProperty("TaskWaitLimit", taskWaitLimit + "");
        
        props.setProperty("MailSendRetryCount", mailSendRetryCount + "");
        props.setProperty("MailSendRetryPeriodTime", mailSendRetryPeriodTime + "");
        props.setProperty("TaskHoliday", taskHoliday + "");
        
        // The credentials come from logProperties with the non-defaulting read, so each is null
        // when its key is absent there. A non-empty encrypted ID replaces the plain one; in the
        // plain branch the smtpUserId field is reported rather than the raw property.
        String getUsermailVal = getConfigValue(logProperties, "SMTPUserID", null, false);
        String getPasswd = getConfigValue(logProperties, "SMTPUserPassword", null, false);
        String getUsermailValEnc = getConfigValue(logProperties, "SMTPUserID_encrypted", null, false);
        String getPasswdEnc = getConfigValue(logProperties, "SMTPUserPassword_encrypted", null, false);
        
        if(null != getUsermailValEnc && !"".equals(getUsermailValEnc)) {
            props.setProperty("SMTPUserID_encrypted", getUsermailValEnc);
        } else  {
            if(null != getUsermailVal) {
                props.setProperty("SMTPUserID", smtpUserId);
            }
        }
        
        // Unlike the ID, the encrypted password wins whenever its key is present, even with an
        // empty value; the plain password is reported only when no encrypted key exists.
        if(null != getPasswdEnc) {
            if(getPasswdEnc.equals("")) {
            	 props.setProperty("SMTPUserPassword_encrypted", "");
            } else {
            	 props.setProperty("SMTPUserPassword_encrypted", getPasswdEnc);	
            }
        } else {
            if(null != getPasswd)  {
                props.setProperty("SMTPUserPassword", getPasswd);
            }
        }
        
        
        props.setProperty("EnableSSL", enableSSL + "");
        props.setProperty("PrefixSubjectMessage",subjectPrefix);
        
        // UDE 설정 값
        for ( String ude: (Set<String>) udeClassMap.keySet()) {
            String udeClassname = (String) udeClassMap.get(ude);
            props.setProperty("OZ_UDE."+ude+".classname", udeClassname+"");
        }
        
        // Java Mail 관련 Property 설정 값
        if (javaMailProperties != null) {
            for (int i = 0; i < javaMailProperties.length; i++) {
                String key = javaMailProperties[i].split("=")[0];
                String value = javaMailProperties[i].split("=", 2)[1];
                props.setProperty("JavaMail."+key, value);
            }
        }
        
        // SMTP Connection 설정 값
        props.setProperty("SMTPConnectionTimeout", smtpConnectionTimeout + "");
        props.setProperty("SMTPSendTimeout", smtpSendTimeout + "");
        
        // OZSchedulerIdleTime 설정 값
        props.setProperty("IdleTime.Classname", idleTimeClassName +"");
        // The class name and overtime are reported even when idle time is inactive;
        // saveProperties, by contrast, writes them only while it is active.
        props.setProperty("IdleTime.Overtime", idleTimeOvertime +"");
        
        if(useWebConsole){
            props.setProperty("IdleTime.Active", idleTimeActive +"");
        }
        
        // ViewerConcurrentCount용 Applet 설정 시만 사용 되는 property
        props.setProperty("LimitedViewerCount_MemoryPercentage", memoryPercentage +"");
        
        // 리포지토리 서브 디렉터리의 폴더명 중복에 대한 고유 번호 구성 설정
        props.setProperty("RepositoryUniqueFileName", uniqueFileName +"");
        
        props.setProperty("RepositoryStorageType", repositoryStorageType);
        
        props.setProperty("GoogleCloudStorageBucket", googleCloudStorageBucket);
               
        props.setProperty("GoogleApplicationCredentials", googleApplicationCredentials);
        
        props.setProperty("AwsS3Region", awsS3Region);
        props.setProperty("AwsS3AccessKey", awsS3AccessKey);
        props.setProperty("AwsS3SecretKey", awsS3SecretKey);
        props.setProperty("AwsS3Bucket", awsS3Bucket);
               
        props.setProperty("AccessSetting.Type", accessSettingType);
        props.setProperty("AccessSetting.IDs", accessSettingIds);        
        return props;
    }
    
    
    ///////////////// HTML 5 Viewer Operation
    private static SortProperties html5Properties;
    
    /**
     * Path of the html2eform properties file. loadConfigurationFiles sets it only when that file
     * exists, and setHtml2eFormProperties overwrites this file.
     */
    private static String html2eFormPath = "";
    
    /**
     * html2OZRepositoryPath holds the %SCH_HOME%-expanded directory; html2OZRawRepositoryPath
     * keeps the unexpanded text so it can be saved back unchanged.
     */
    private static String html2OZRepositoryPath = "";
    
    private static String html2OZExecutePath = "";
    
    /**
     * Raised to at least 2 by both loadHtml2OZSettings and setHtml2eFormProperties; a missing
     * value defaults to 20.
     */
    private static int html2OZRepositoryCleanTime;
    
    
    /**
     * Holds either the file's contents or the very object passed to setHtml2eFormProperties, so
     * defaults written in by getConfigValue and getConfigInt land in it.
     * getHtml2OZPropertiesWebconsole reads the unexpanded paths from it.
     */
    private static SortProperties html2OZProperties;
    
    private static String html2OZRawRepositoryPath = "";
    
    /**
     * "converter" (ignoring case) selects the process-pool branch with OZR scripts; any other
     * value selects the argument-JSON branch.
     */
    private static String html2OZLibraryType = "";
    
    private static String html2OZOZRJsFilePath = "";
    
    private static String html2OZConverterJsFilePath = "";
    
    /**
     * Pool settings used only for the converter library. After loading, MinIdle is at least 1,
     * MaxIdle at least ConcurrentCount, and MinEvictableIdleDuration at least 5; the duration is
     * multiplied by 60000 before it is passed to PrinterBridge, so it is read as minutes.
     */
    private static int html2OZMinIdle = 10;
    
    private static int html2OZMaxIdle = 19;
    
    private static int html2OZMinEvictableIdleDuration = 10;
    
    /**
     * For non-converter libraries, set to the parent directory of the execute path.
     */
    private static String htmlOZCommandFont = "";
    
    /**
     * Expanded root of the argument JSON directory; loadArgumentJsonFiles measures subdirectory
     * names against it, so it must be set before that method runs.
     */
    private static String html2OZArgumentJsonPath = "";
    
    // 라이브러리 종류 코드 (1 : converter, 0 : 그 외)
    private static int libraryTypeCode = 1;
    
    /**
     * Text that replaces the "~OZ#WRITERATIO;" placeholder in converter JS files and is saved back
     * as WriteRatio.
     */
    private static String writeRatio = "100";
    
    /**
     * Form parameters parsed from OZFormParam keys, each with a distinct non-empty name, in the
     * order their groups were first seen.
     */
    private static ColumnDefinition[] ozFormParams;
    
    public static ColumnDefinition[] getOZFormParams() {
        return ozFormParams;
    }
    
    /**
     * Unexpanded HTML5 repository path, kept so the %SCH_HOME% marker survives a round trip
     * through the web console and the file.
     */
    private static String html5WebconsoleRepositoryFilePath = "";
    
    /**
     * True when UseSMTP is "true", or when UseSMTP is absent but SMTPServer is present. It decides
     * whether saveProperties writes real mail keys or commented samples.
     */
    private static boolean useSMTP = false;
    
    private static String schedulingItemInfoFilePath = "";
    
    /**
     * At least 1 after loading; also the lower bound for html2OZMaxIdle.
     */
    private static int html2OZConcurrentCount = 20;
    
    // 작업 제외일 설정 파일 경로
    private static String taskHolidayPath = "";
    
    /**
     * Unexpanded TaskHoliday.xml path as written in the bootstrap properties; taskHolidayPath
     * holds the expanded form.
     */
    private static String rawTaskHolidayPath = "";
    
    /**
     * "." until loadConfigurationFiles copies the resolved home directory into it.
     */
    private static String defaultSchedulerHome = ".";
    
    /**
     * 스케줄러 홈 경로를 리턴합니다.
     */
    public static String getOZSchedulerHomePath(){
        return defaultSchedulerHome;
    }
    
    // SMTP with id password
    private static String smtpUserId = null;
    
    /**
     * smtpUserId and smtpUserPassword hold the usable, decoded credentials. applyProperties resets
     * both to null and refills them, with the encrypted keys taking priority over the plain ones.
     */
    private static String smtpUserPassword = null;
    
    /**
     * JavaMail mail.smtp.user 설정값 (SMTP 인증 사용자)
     */
    private static String smtpUserForAuth = "";
    
    /**
     * Java Mail 관련 Property 설정 값
     */
    private static String[] javaMailProperties;
    
    /**
     * Entries have the form "key=value" with the "JavaMail." prefix removed. After applyProperties
     * has run the array is empty rather than null when no JavaMail keys exist.
     */
    public static String[] getJavaMailProperties() {
        return javaMailProperties;
    }
    
    // 스케줄러 실행 시 디버깅 관련 사항
    private static boolean executeDebug = false;
    
    /**
     * 스케줄러 실행 시 디버깅 여부를 리턴합니다.
     */
    public static boolean isExecuteDebug() {
        return executeDebug;
    }
    
    /** OZ Scheduler Log File Rolling. */
    private static String resultAppenderType;
    
    /**
     * Filled from ResultLog.DatePattern, default "yyyy-MM-dd"; resultAppenderType defaults to
     * defaultRollingType.
     */
    private static String resultDatePattern;
    
    private static String defaultRollingType = "RollingFile";
    
    /** OZ Scheduler SMTP Connection. */
    private static int smtpConnectionTimeout;
    
    private static int smtpSendTimeout;
    
    /** SMTP connection timeout in seconds (SMTPConnectionTimeout), 0 for the JavaMail default. */
    public static int getSmtpConnectionTimeout() {
        return smtpConnectionTimeout;
    }
    
    /** SMTP send timeout in seconds (SMTPSendTimeout), 0 for the JavaMail default. */
    public static int getSmtpSendTimeout() {
        return smtpSendTimeout;
    }
    
    /**
     * 스케줄러 작업 결과 파일 자동 삭제
     */
    private static RepositoryFileCleanHandler repositoryFileCleanHandler = null;
    
    public static RepositoryFileCleanHandler getRepositoryFileCleanHandler()
    {
        return repositoryFileCleanHandler;
    }
    
    /**
     *  임시 결과 파일 자동 삭제
     */
    private static TempRepositoryFileCleanHandler tempRepositoryFileCleanHandler = null;
    
    public static TempRepositoryFileCleanHandler getTempRepositoryFileCleanHandler(){
        return tempRepositoryFileCleanHandler;
    }

    /**
     * OZSchedulerIdleTime 설정 값
     */
    private static Object idleTimeObject = null;
    /**
     * Name of the idle-time class. It is cleared together with idleTimeObject and idleTimeActive
     * when loading or initialising that class fails.
     */
    private static String idleTimeClassName = "";
    /**
     * Threshold handed out through getIdleTimeOvertime; only a positive value, together with a
     * loaded idle-time object, makes applyProperties stamp idleTime at load.
     */
    private static int idleTimeOvertime = 0;
    
    /**
     * 마지막 TCP 통신이 일어난 시간을 기록함.
     */
    private static long idleTime = 0L;
    /**
     * Read from IdleTime.Active with the non-defaulting read, so a missing key gives false;
     * saveProperties writes the class and overtime keys only while it is true.
     */
    private static boolean idleTimeActive = false;
    
    public static Object getOZSchedulerIdleTime() {
        return idleTimeObject;
    }
    
    public static int getIdleTimeOvertime() {
        return idleTimeOvertime;
    }
    
    public static long getIdleTime() {
        return idleTime;
    }

    /**
     * applyProperties stamps this value with System.currentTimeMillis when an idle-time object is
     * loaded and the overtime is positive.
     */
    public static void setIdleTime(long idleTime){
        PropertiesManager.idleTime = idleTime;
    }
    
    public static boolean getIdleTimeActive() {
        return idleTimeActive;
    }
    
    public static void setIdleTimeActive(boolean idleTimeActive) {
        PropertiesManager.idleTimeActive = idleTimeActive;
    }
    
    public static String getResultAppenderType() {
        return resultAppenderType;
    }
    
    public static String getResultDatePattern() {
        return resultDatePattern;
    }
    
    public static String getDefaultRollingType() {
        return defaultRollingType;
    }
    
    /**
     * Html 5 Svg Viewer 설정
     */
    private static String svgViewerRepositoryPath = "";
    
    /**
     * Retention value from DeleteFileTime, default 20, handed to the repository cleaner through
     * getSVGViewerRepositoryCleanTime.
     */
    private static int svgViewerRepositoryCleanTime = 0;
    
    /**
     * ServerURL from the HTML5 settings; empty when those settings could not be read.
     */
    private static String connectionServlet = "";
    
    /**
     * Recreated on every HTML5 settings load, which also runs one cleanRepository pass.
     */
    private static SvgRepositoryCleaner svgViewerRepositoryClean = null;
    
    
    public static SvgRepositoryCleaner getSVGViewerRepositoryClean()
    {
        return svgViewerRepositoryClean;
    }
    
    public static int getSVGViewerRepositoryCleanTime() {
        return svgViewerRepositoryCleanTime;
    }
    
    public static String getSVGViewerRepositoryPath() {
        return svgViewerRepositoryPath;
    }
    
    public static String getConnectionServlet() {
        return connectionServlet;
    }
    
    /**
     * Html2eFormManager Maximum History Count
     */
    private static int maxHistory = 0;
    
    public static int getMaxHistory() {
        return maxHistory;
    }
    
    /**
     * Html5 SVG 파일을 변환 후 바로 삭제
     */
    private static boolean fileImmediately = false;
    
    public static boolean isFileImmediately() {
        return fileImmediately;
    }
    
    ///////////////// HTML5 Viewer  - end
    
    private static String qrCodeFilePath = "";
    
    /**
     * Can end up false even when USE_QRCODE is true: loadQRCodeSettings turns it off when the
     * original-file directory is missing or unusable, or when type 1 has no server URL.
     */
    private static boolean useQRCode = false;
    
    private static String originalFilePath = "";
    
    private static String companyId = "";
    
    private static PrivateKey privateKey = null;
    
    private static PrivateKey signPrivateKey = null;
    
    private static PublicKey publicKey = null;
    
    private static String companyName = "";
    
    private static String serverURL = "";
    
    /**
     * 0 when QR codes are enabled and the company ID and all three keys decoded; 1 otherwise. It
     * is derived on load and never saved.
     */
    private static int qrCodeType = 1;
    
    /**
     * Keys decoded from the CryptoUtils built-ins; they are loaded only for QR type 1 with a
     * server URL, and a decode failure sets them to null.
     */
    private static PublicKey vendorPublicKey = null;
    
    private static PrivateKey vendorSignPrivateKey = null;
    
    /**
     * Option that, when generating the output file, deletes the OZ Parameter File
     */
    private static int removeParamFile = REMOVE_PARAM_FILE_TRUE;
    
    /**
     * mail.smtp.ssl.enable Properties set option
     */
    private static boolean enableSSL;
    /**
     * Filled from PrefixSubjectMessage, default empty.
     */
    private static String subjectPrefix;
    
    public static boolean getUseQRCode() {
        return useQRCode;
    }
    
    public static int getQrCodeType() {
        return qrCodeType;
    }
    
    public static String getOriginalFilePath() {
        return originalFilePath;
    }
    
    public static String getCompanyId() {
        return companyId;
    }
    
    public static String getCompanyName() {
        return companyName;
    }
    
    public static String getServerURL() {
        return serverURL;
    }
    
    /**
     * Returns one of the three REMOVE_PARAM_FILE codes rather than a boolean.
     */
    public static int isRemoveParamFile() {
        return removeParamFile;
    }
    
    public static boolean enableSSL(){
        return enableSSL;
    }
    
    public static String getSubjectPrefix() {
        return subjectPrefix;
    }
    
    public static PrivateKey getPrivateKey(){
        return privateKey;
    }
    
    public static PrivateKey getSignPrivateKey(){
        return signPrivateKey;
    }
    
    public static PublicKey getPublicKey(){
        return publicKey;
    }
    
    public static PublicKey getForcsPubKey(){
        return vendorPublicKey;
    }
    
    public static PrivateKey getSignForcsPriKey(){
        return vendorSignPrivateKey;
    }
    
    
    ///////////////// HTML2OZ Manager
    public static int getHtml2OZRepositoryCleanTime() {
        return html2OZRepositoryCleanTime;
    }
    
    public static String getHtml2OZRepositoryPath() {
        return html2OZRepositoryPath;
    }
    
    private static Html2OZRepositoryCleaner html2OZRepositoryClean = null;
    
    public static Html2OZRepositoryCleaner getHtml2OZRepositoryClean()
    {
        return html2OZRepositoryClean;
    }
    
    public static void setHtml2OZConcurrentCount(int html2OZConcurrentCount){
        PropertiesManager.html2OZConcurrentCount = html2OZConcurrentCount;
    }
    
    public static int getHtml2OZConcurrentcount(){
        return html2OZConcurrentCount;
    }
    
    public static String getHtml2OZExecutePath() {
        return html2OZExecutePath;
    }
    
    public static String getHtml2OZLibraryType(){
        return html2OZLibraryType;
    }
    
    public static String getHtml2OZOZRJsFilePath(){
        return html2OZOZRJsFilePath;
    }
    
    public static String getHtml2OZConverterJsFilePath(){
        return html2OZConverterJsFilePath;
    }
    
    public static int getHtml2OZMinIdle(){
        return html2OZMinIdle;
    }
    
    public static int getHtml2OZMaxIdle(){
        return html2OZMaxIdle;
    }
    
    public static int getHtml2OZMinEvictableIdleDuration(){
        return html2OZMinEvictableIdleDuration;
    }
    
    /**
     * Each table maps a name to loaded script text or a parsed JSON object. Each stays null until
     * the matching html2eform branch builds it: OZR scripts for the converter library, argument
     * JSON for the others.
     */
    public static Hashtable getHtml2OZOZRJs(){
        return html2OZOZRJs;
    }
    
    public static Hashtable getHtml2OZConverterJs(){
        return html2OZConverterJs;
    }
    
    public static Hashtable getHtml2OZArgumentJson(){
        return html2OZArgumentJson;
    }
    
    public static String getHtmlOZCommandFont(){
        return htmlOZCommandFont;
    }
    
    //////////////////////////////////////////////////////////////////////////
    
    /**
     * SMTP 인증 정보. JavaMail의 mail.smtp.user 설정이 있으면 그 사용자로 인증한다.
     */
    public static Authenticator getSMTPAuthenticator(){
        // No authenticator is returned without an SMTP user ID. When JavaMail.mail.smtp.user is
        // set and differs from SMTPUserID, that user is authenticated with the same password:
        // SMTPUserID=a with mail.smtp.user=b authenticates as b.
        if(null != smtpUserId && !"".equals(smtpUserId)) {
            if ((!smtpUserForAuth.equals("")) && (!smtpUserId.equals(smtpUserForAuth))) {
                return new CredentialAuthenticator(smtpUserForAuth, smtpUserPassword);
            } else {
                return new CredentialAuthenticator(smtpUserId, smtpUserPassword);
            }
        }else {
            return null;    
        }
    }
    
    // UDE 클래스 설정
    private static HashMap udeClassMap = new HashMap();
    
    /**
     * Returns the live map, so changes made by callers show up in getProperties and saveProperties
     * output until applyProperties clears and rebuilds it.
     */
    public static HashMap getUDEClass(){
        return udeClassMap;
    }    
    
    /**
     * Controls whether getProperties includes UseSMTP and IdleTime.Active.
     */
    private static boolean useWebConsole = false;
    
    public static void setUseWebConsole(boolean useWebConsole){
        PropertiesManager.useWebConsole = useWebConsole;
    }
    
    /**
     * Access settings are applied first, then the remaining values with isThrow false, so keys
     * missing from props keep their current values where applyProperties allows that. If saving
     * fails, loadConfiguration(false) rereads the file on disk so memory matches it again, and the
     * original exception is rethrown.
     */
    public static synchronized void setProperties(SortProperties props) throws SchedulerException{
        loadAccessSettings(props);
        
        applyProperties(props, false, false);
        
        try {
            saveProperties();
        } catch (SchedulerException e) {
            loadConfiguration(false);
            
            throw e;
        }
    }
    
    /**
     * 환경설정 파일을 저장.
     */
    private static synchronized void saveProperties() throws SchedulerException{
        // Rewrites the whole scheduler properties file from the current fields, so keys not
        // handled here are lost from the file. The SMTP credentials are taken from logProperties,
        // which getConfigValue keeps filled with values read from other property sets.
        cat.info("Start save properties...");
        
        FileOutputStream out = null;
        PrintWriter pw = null;
        
        Date savingDate = new Date();
        try{
            
            try {
                // The viewer type is checked before the file is opened; opening with append false
                // truncates the file, so a failed check leaves the old file intact.
                OZScheduler.checkViewerType();
            } catch (SchedulerException lse) {
                throw new IOException(lse.getMessage());
            }

            out = new FileOutputStream(schedulerFilePath,false);
            pw = new PrintWriter(new OutputStreamWriter(out));
            
            pw.println("###");
            pw.println("###    ozschedluer_server.Properties Infomation");
            pw.println("###    Last Modified : " + new Date());
            pw.println("###");
            pw.println();
            
            if(useSMTP){
                pw.println("ErrorNotifyToSender=" + errorNotifyToSender);
                pw.println("MailFrom=" + mailFrom);
                pw.println("SMTPServer=" + smtpServer);
                pw.println("SMTPServerPort=" + smtpServerPort);
                // The non-defaulting read returns null for absent keys, and StringUtil.isEmpty
                // treats those like empty values, which leads to an empty SMTPUserID= or
                // SMTPUserPassword= line.
                String getUsermailVal = getConfigValue(logProperties, "SMTPUserID", null, false);
                String getPasswd = getConfigValue(logProperties, "SMTPUserPassword", null, false);
                String getUsermailValEnc = getConfigValue(logProperties, "SMTPUserID_encrypted", null, false);
                String getPasswdEnc = getConfigValue(logProperties, "SMTPUserPassword_encrypted", null, false);
                if(!StringUtil.isEmpty(getUsermailValEnc)) {
                    pw.println("SMTPUserID_encrypted=" + getUsermailValEnc);
                } else {
                    if(!StringUtil.isEmpty(getUsermailVal))   pw.println("SMTPUserID=" + getUsermailVal);
                    else pw.println("SMTPUserID=");
                }
                if(!StringUtil.isEmpty(getPasswdEnc)) {
                    pw.println("SMTPUserPassword_encrypted=" + getPasswdEnc);
                } else {
                    if(!StringUtil.isEmpty(getPasswd))    pw.println("SMTPUserPassword=" + getPasswd);
                    else pw.println("SMTPUserPassword=");
                }
                
                // SMTP Connection 설정 값
                pw.println("SMTPConnectionTimeout="+smtpConnectionTimeout);
                pw.println("SMTPSendTimeout="+smtpSendTimeout);
                pw.println("MailSendRetryCount="+mailSendRetryCount);
                pw.println("MailSendRetryPeriodTime="+mailSendRetryPeriodTime);
                pw.println("PrefixSubjectMessage="+subjectPrefix);
                pw.println("EnableSSL="+enableSSL);                
                
                // Recomputed from the JavaMail entries while they are written, so
                // getSMTPAuthenticator follows the settings just saved.
                smtpUserForAuth = "";
                
                // JavaMail 설정
                for (int i = 0; i < javaMailProperties.length; i++) {
                    pw.println("JavaMail." + javaMailProperties[i]);
                    
                    // Entries here are stored as "key=value", so the key part is
                    // compared and the value part is kept.
                    String[] mailEntry = javaMailProperties[i].split("=", 2);
                    if (mailEntry[0].equalsIgnoreCase("mail.smtp.user"))
                    {
                        smtpUserForAuth = mailEntry.length > 1 ? mailEntry[1] : "";
                    }
                }
            }else{
                // With SMTP off, only commented sample keys are written; the SMTP field values
                // stay in memory but are not kept in the file.
                pw.println("#ErrorNotifyToSender=false");
                pw.println("#MailFrom=");
                pw.println("#SMTPServer=mail.sample.example");
                pw.println("#SMTPServerPort=25");
                pw.println("#SMTPUserID=");
                pw.println("#SMTPUserPassword=");
                pw.println("#SMTPConnectionTimeout=30");
                pw.println("#SMTPSendTimeout=60");
                pw.println("#EnableSSL=");
                pw.println("#MailSendRetryCount=1");
                pw.println("#MailSendRetryPeriodTime=30");
                pw.println("#PrefixSubjectMessage=");
            }
            
            pw.println();
            pw.println("RepositoryStorageType="+repositoryStorageType);
            
            // RepositoryFileRootPath is written for LOCAL and AWS_S3; Google Cloud Storage writes
            // its bucket and credentials instead.
            if (repositoryStorageType.equalsIgnoreCase("LOCAL"))
            {
                pw.println("RepositoryFileRootPath=" + repositoryFileRootPath);
            }
            
            if (repositoryStorageType.equalsIgnoreCase("GOOGLE_CLOUD_STORAGE"))
            {
            
                pw.println("GoogleCloudStorageBucket=" + googleCloudStorageBucket);
                pw.println("GoogleApplicationCredentials=" + googleApplicationCredentials);
            }
            
            if (repositoryStorageType.equalsIgnoreCase("AWS_S3"))
            {
                pw.println("RepositoryFileRootPath=" + repositoryFileRootPath);
                pw.println("AwsS3Region=" + awsS3Region);
                pw.println("AwsS3AccessKey=" + awsS3AccessKey);
                pw.println("AwsS3SecretKey=" + awsS3SecretKey);
                pw.println("AwsS3Bucket=" + awsS3Bucket);
            }
            
            pw.println("RepositoryFileDeleteTime=" + repositoryFileDeleteTime);
            pw.println("RepositoryUniqueFileName=" + uniqueFileName);
            pw.println();
            
            pw.println("SchedulingInfoFilePath=" + schedulingInfoFilePath);
            pw.println("SchedulingItemInfoFilePath=" + schedulingItemInfoFilePath);
            pw.println("TempRepositoryFilePath=" + tempRepositoryFilePath);
            
            pw.println("TempRepositoryFileDeleteDay=" + tempRepositoryFileDeleteDay);
            pw.println("TempRepositoryFileDeleteCronExpression=" + tempRepositoryFileDeleteCronExpression);
            
            pw.println("ExternalProgramFilePath=" + externalProgramFilePath);
            pw.println();
            
            pw.println("ViewerType=" + viewerType);
            pw.println("AlternativeFontsPath=" + alternativeFontsPath);
            // Unlimited (Integer.MAX_VALUE) is saved as "n", which getConfigInt maps back to
            // Integer.MAX_VALUE on the next load.
            if(viewerConcurrentCount == Integer.MAX_VALUE){
                pw.println("ViewerConcurrentCount=n");
            }else{
                pw.println("ViewerConcurrentCount=" + viewerConcurrentCount);
            }
            
            pw.println("LimitedViewerCount_MemoryPercentage=" + memoryPercentage);
            pw.println("ViewerTimeout=" + viewerTimeout);
            pw.println("TaskRetry=" + taskRetry);
            
            // 최초 대기 시간
            pw.println("TaskWaitTimeout=" + taskWaitTimeout);
            // 제한 대기 시간
            pw.println("TaskWaitLimit=" + taskWaitLimit);
            
            pw.println();
            
            pw.println("TaskHoliday=" + taskHoliday);
            
            pw.println();
            
            // ViewerDebug is written only when true; since applyProperties reads it with default
            // "false", a missing key gives the same result.
            if (viewerDebug) {
                pw.println("ViewerDebug=" + viewerDebug);
                pw.println();
            }
            
            for ( String ude: (Set<String>) udeClassMap.keySet()) {
                String classpath = (String) udeClassMap.get(ude);
                pw.println("OZ_UDE."+ude+".classname=" + classpath);
            }
            
            pw.println();
            
            // The class name and overtime are saved only while idle time is active; otherwise
            // commented blanks are written.
            if (idleTimeActive) {
                pw.println("IdleTime.Classname=" + idleTimeClassName);
                pw.println("IdleTime.Overtime=" + idleTimeOvertime);
            } else {
                pw.println("#IdleTime.Classname=");
                pw.println("#IdleTime.Overtime=");            
            }
            pw.println();

            // 작업 스케줄 접근기능 설정 저장
            if (accessSettingEnabled) {
                // Written only when the type is ALL, ACCESS or LOG, so other types disappear from
                // the file on save.
                pw.println("AccessSetting.Type=" + PropertiesManager.accessSettingType);
                pw.println("AccessSetting.IDs=" + accessSettingIds);
                pw.println();
            }

            pw.println("###    End.");
            pw.flush();
            
        }catch(IOException e){

            // IOExceptions from opening or writing, including a failed viewer-type check, are
            // reported under one error code.
            throw new SchedulerException(20301005,
                    "Can't save File ozschedluer_server.Properties : " + e.getMessage());
        }finally{

            // The writer wraps the same stream, so closing the stream first leaves the writer's
            // close with nothing to flush; the data was flushed in the try block.
            StreamCloser.closeQuietly(out);
            StreamCloser.closeQuietly(pw);

        }
        
        cat.info("End save properties.");
        
    }
    
    /**
     * 임시 작업 이름 구성. 항상 .ogg 확장자가 붙는다.
     */
    public static String getTemporaryDMName() {
        // Combines a 12-digit yyMMddHHmmss timestamp with getSerialIndex into a name of the form
        // TP_<timestamp>_<serial>_.ogg; the underscore before ".ogg" is part of the format. Names
        // created in the same second differ only through the serial value.
        String temp_name = "";
        
        int si = getSerialIndex();
        
        SimpleDateFormat dtSDF = new SimpleDateFormat("yyMMddHHmmss");
        String now = dtSDF.format(new Date());
        
        temp_name = "TP_" + now + "_" + si + "_" + ".ogg";
        
        return temp_name;
    }
    
    private static int serialIndex = 0;
    
    /**
     * Synchronized so the shared offset advances once per call. The offset runs 0 to 1000 and
     * restarts at 0 after 1000 has been used, and it is added to the current millisecond count.
     */
    public static synchronized int getSerialIndex(){
        if(serialIndex > 1000){
            serialIndex = 0;
        }
        
        long c = System.currentTimeMillis() + serialIndex++;
        
        // The decimal form loses its first four digits before parsing: 1234567890123 plus offset 5
        // gives 1234567890128, and dropping "1234" leaves 567890128. While the millisecond count
        // has 13 digits, the nine remaining digits fit in an int.
        return Integer.parseInt(new Long(c).toString().substring(4));
    }
    
    /**
     * Reports the expanded repository path; the webconsole variant below reports the unexpanded
     * one, which is the form written to the file.
     */
    public static SortProperties getHtml5SVGViewerProperties(){
        SortProperties html5 = new SortProperties();
        
        html5.setProperty("RepositoryFileRootPath", svgViewerRepositoryPath);
        html5.setProperty("DeleteFileTime", svgViewerRepositoryCleanTime +"");
        html5.setProperty("ServerURL", connectionServlet);
        html5.setProperty("DeleteFileImmediately", fileImmediately+"");
        return html5;
    }
    
    public static SortProperties getHtml5SVGViewerPropertiesWebconsole(){
        SortProperties html5 = new SortProperties();
               
        html5.setProperty("RepositoryFileRootPath", html5WebconsoleRepositoryFilePath);
        html5.setProperty("DeleteFileTime", svgViewerRepositoryCleanTime +"");
        html5.setProperty("ServerURL", connectionServlet);
        html5.setProperty("DeleteFileImmediately", fileImmediately+"");
        
        return html5;
    }
    
    /**
     * Updates the HTML5 settings and rewrites the file at html5ManagerPath with four keys,
     * dropping any others in it.
     */
    public static void setHtml5SVGViewerProperties(SortProperties props) throws SchedulerException{
        cat.info("Start save properties...");
        
        Date savingDate = new Date();
        PrintWriter pw = null;
        // Takes the text after the last "/" for messages and the header; a path without "/" is
        // used whole.
        String fileName = html5ManagerPath.substring(html5ManagerPath.lastIndexOf("/")+1);
        
        try{
            String repositoryFileRootPath = props.getProperty("RepositoryFileRootPath");
            String deleteFileTime = props.getProperty("DeleteFileTime");
            String servletUrl = props.getProperty("ServerURL");
            // The value is read before the file is written, so an invalid DeleteFileTime throws
            // NumberFormatException before any field changes. The target file is opened only
            // after that.
            boolean deleteImmediately = "true".equalsIgnoreCase(getConfigValue(props, "DeleteFileImmediately", "false", true));
            
            // A missing DeleteFileTime reaches parseInt as null and also throws
            // NumberFormatException, which is reported as a SchedulerException.
            int time = Integer.parseInt(deleteFileTime);
            
            String rootPath = replaceSCHHOME(repositoryFileRootPath);
            // The directory is created or checked before the file is opened, so a bad path fails
            // without truncating the file.
            ensureDirectory(rootPath);
            
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(html5ManagerPath,false)));
            
            svgViewerRepositoryPath = rootPath;
            svgViewerRepositoryCleanTime = time;
            connectionServlet = servletUrl;
            
            // Html5 SVG 파일을 변환 후 바로 삭제
            fileImmediately = deleteImmediately;
            
            // The raw path, with %SCH_HOME% unexpanded, is kept and written so the file stays
            // portable across home directories.
            html5WebconsoleRepositoryFilePath = repositoryFileRootPath;
            
            pw.println("###");            
            pw.println("###    " + fileName + " Infomation");
            pw.println("###    Last Modified : " + savingDate);
            pw.println("###");
            pw.println();
            
            pw.println("RepositoryFileRootPath=" + repositoryFileRootPath);
            pw.println("ServerURL=" + connectionServlet);
            pw.println("DeleteFileTime=" + svgViewerRepositoryCleanTime);
            pw.println("DeleteFileImmediately=" + fileImmediately);
            pw.println();
            pw.println("###    End.");
            pw.flush();
            
        }catch(NumberFormatException e){
            throw new SchedulerException(e.getMessage());
        }catch(IOException e){
            throw new SchedulerException("Can't save File " + fileName);
        }finally{
            try{if(pw != null)pw.close();}catch(Exception ex){}
        }
    }
    
    
    /**
     * Keys are returned as the encoded strings that were last accepted, not the decoded key
     * objects; QRCODE_TYPE is the derived type.
     */
    public static SortProperties getQRCodePropertiesWebconsole(){
        SortProperties ozQRCode = new SortProperties();
               
        ozQRCode.setProperty("USE_QRCODE", useQRCode + "");
        ozQRCode.setProperty("ORIGINAL_FILE_PATH", originalFilePath);
        ozQRCode.setProperty("COMPANY_ID", companyId);
        ozQRCode.setProperty("SIGN_PRIVATE_KEY", signPrivateKeyString);
        ozQRCode.setProperty("PRIVATE_KEY", qrPrivateKeyString);
        ozQRCode.setProperty("PUBLIC_KEY", publicKeyString);
        ozQRCode.setProperty("COMPANY_NAME", companyName);
        ozQRCode.setProperty("SERVER_URL", serverURL);
        ozQRCode.setProperty("QRCODE_TYPE", qrCodeType + "");
        
        return ozQRCode;
    }
    private static String qrPrivateKeyString = "";
    private static String signPrivateKeyString = "";
    private static String publicKeyString = "";
    
    /**
     * loadQRCodeSettings with isThrow true validates the values and throws before the file is
     * opened, so a rejected key or company ID leaves the old file untouched.
     */
    public static void setQRCodeProperties(SortProperties props) throws SchedulerException{
        loadQRCodeSettings(props, true);
        cat.info("Start save properties...");
        Date savingDate = new Date();
        PrintWriter pw = null;
        String fileName = qrCodeFilePath.substring(qrCodeFilePath.lastIndexOf("/")+1);
        
        try{
            // The file is written in QRCodeConstants.charsetName, the charset
            // loadConfigurationFiles uses to read it back.
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(qrCodeFilePath,false), QRCodeConstants.charsetName));            
            
            // The conjunction can only keep or clear the flag: if loadQRCodeSettings already
            // turned QR codes off, a "true" here does not turn them back on.
            useQRCode = useQRCode && "true".equalsIgnoreCase(getConfigValue(props, "USE_QRCODE", "false", true));
            // The load above throws on any value it rejects, so the strings copied here are ones
            // it accepted; empty values are stored as empty strings.
            originalFilePath = getConfigValue(props, "ORIGINAL_FILE_PATH", "", true);
            companyId = getConfigValue(props, "COMPANY_ID", "", true);
            signPrivateKeyString = getConfigValue(props, "SIGN_PRIVATE_KEY", "", true);
            qrPrivateKeyString = getConfigValue(props, "PRIVATE_KEY", "", true);
            publicKeyString = getConfigValue(props, "PUBLIC_KEY", "", true);
            companyName = getConfigValue(props, "COMPANY_NAME", "", true);
            serverURL = getConfigValue(props, "SERVER_URL", "", true);
            
            pw.println("###");
            pw.println("###    " + fileName + " Infomation");
            pw.println("###    Last Modified : " + savingDate);
            pw.println("###");
            pw.println();
            
            pw.println("USE_QRCODE=" + useQRCode);
            pw.println("ORIGINAL_FILE_PATH=" + originalFilePath);
            pw.println("COMPANY_ID=" + companyId);
            pw.println("SIGN_PRIVATE_KEY=" + signPrivateKeyString);
            pw.println("PRIVATE_KEY=" + qrPrivateKeyString);
            pw.println("PUBLIC_KEY=" + publicKeyString);
            pw.println("COMPANY_NAME=" + companyName);
            pw.println("SERVER_URL=" + serverURL);
            pw.println();
            pw.println("###    End.");
            pw.flush();
            
        }catch(NumberFormatException e){
            throw new SchedulerException(e.getMessage());
        }catch(IOException e){
            throw new SchedulerException("Can't save File " + fileName);
        }finally{
            try{if(pw != null)pw.close();}catch(Exception ex){}
        }
    }
    
    
    /**
     * Path values come unexpanded from html2OZProperties, so this needs loadHtml2OZSettings to
     * have run; the numeric values are the clamped fields. ContextCode is fixed at "1".
     */
    public static SortProperties getHtml2OZPropertiesWebconsole(){
        SortProperties props = new SortProperties();
        
        props.setProperty("RepositoryFileRootPath", html2OZProperties.getProperty("RepositoryFileRootPath"));
        props.setProperty("ExecutePath", html2OZProperties.getProperty("ExecutePath"));
        props.setProperty("ArgumentJSONFilePath",html2OZProperties.getProperty("ArgumentJSONFilePath"));
        props.setProperty("DeleteFileTime", html2OZRepositoryCleanTime +"");
        props.setProperty("ConcurrentCount", html2OZConcurrentCount +"");
        props.setProperty("LibraryType", html2OZProperties.getProperty("LibraryType"));
        props.setProperty("OZRJSFilePath", html2OZProperties.getProperty("OZRJSFilePath"));
        props.setProperty("ConverterJSFilePath", html2OZProperties.getProperty("ConverterJSFilePath"));
        props.setProperty("MinIdle", html2OZMinIdle +"");
        props.setProperty("MaxIdle",html2OZMaxIdle +"");
        props.setProperty("MinEvictableIdleDuration",html2OZMinEvictableIdleDuration +"");
        props.setProperty("LibraryTypeCode",libraryTypeCode +"");
        props.setProperty("WriteRatio",writeRatio);
        props.setProperty("ContextCode","1");
        
        return props;
    }
    
    public static void setHtml2eFormProperties(SortProperties props) throws SchedulerException {
        
        // The settings are validated and applied before the file is opened. Many fields are then
        // recomputed from props with non-throwing reads and raised to the same minimums.
        loadHtml2OZSettings(props, true);
        cat.info("Start save properties...");
        
        Date savingDate = new Date();
        PrintWriter pw = null;
        // File name for messages and the header: the text after the last "/" in html2eFormPath.
        String fileName = html2eFormPath.substring(html2eFormPath.lastIndexOf("/")+1);
        
        try{
            // Opening truncates the file; the load above has already thrown on invalid paths or
            // values, before this point.
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(html2eFormPath,false)));
            
            String repositoryFileRootPath = props.getProperty("RepositoryFileRootPath");
            html2OZRepositoryCleanTime = Math.max(2, getConfigInt(props, "DeleteFileTime", 20, false));
            html2OZConcurrentCount = Math.max(1, getConfigInt(props, "ConcurrentCount", 20, false));
            String rootPath = replaceSCHHOME(repositoryFileRootPath);
            
            ensureDirectory(rootPath);
            html2OZRepositoryPath = rootPath;
            
            String executePath = props.getProperty("ExecutePath");
            html2OZExecutePath = replaceSCHHOME(executePath);
            
            String argumentJsonPath = props.getProperty("ArgumentJSONFilePath");
            html2OZArgumentJsonPath = replaceSCHHOME(argumentJsonPath);
            
            html2OZRawRepositoryPath = repositoryFileRootPath;
            html2OZMinIdle = Math.max(1, getConfigInt(props, "MinIdle", 10, false));
            // MaxIdle is never below ConcurrentCount: ConcurrentCount=20 with MaxIdle=19 is saved
            // as MaxIdle=20.
            html2OZMaxIdle = Math.max(html2OZConcurrentCount, getConfigInt(props, "MaxIdle", 20, false));
            html2OZMinEvictableIdleDuration = Math.max(5, getConfigInt(props, "MinEvictableIdleDuration", 3, false));
            
            html2OZLibraryType = props.getProperty("LibraryType");
            
            if (html2OZLibraryType.equalsIgnoreCase("converter")) {
                libraryTypeCode = 1;
                // The pool is reconfigured with the new values; the idle duration is converted
                // from minutes to milliseconds, so 10 becomes 600000.
                PrinterBridge.reconfigure(html2OZExecutePath, html2OZConcurrentCount, html2OZMinIdle, html2OZMaxIdle, html2OZMinEvictableIdleDuration * 60 * 1000);
            } else {
                libraryTypeCode = 0;
                // For non-converter libraries no pool is reconfigured;
                // OZScheduler.setHtmleFormCheck is called instead.
                OZScheduler.setHtmleFormCheck();
            }
            
            html2OZOZRJsFilePath = props.getProperty("OZRJSFilePath");
            html2OZConverterJsFilePath = props.getProperty("ConverterJSFilePath");
            
            pw.println("###");
            pw.println("###    " + fileName + " Infomation");
            pw.println("###    Last Modified : " + savingDate);
            pw.println("###");
            pw.println();
            pw.println("LibraryType=" + html2OZLibraryType);
            pw.println("RepositoryFileRootPath=" + repositoryFileRootPath);
            pw.println("ExecutePath=" + executePath);
            
            // ArgumentJSONFilePath is written only for non-converter libraries and OZRJSFilePath
            // only for the converter, matching what each loader branch reads.
            if (!"converter".equalsIgnoreCase(html2OZLibraryType)){
                pw.println("ArgumentJSONFilePath=" + argumentJsonPath);
            }
            
            if ("converter".equalsIgnoreCase(html2OZLibraryType)) {
                pw.println("OZRJSFilePath=" + html2OZOZRJsFilePath);
            }
            pw.println("ConverterJSFilePath=" + html2OZConverterJsFilePath);  //*.ozt변환 자바스크립트 위치
            pw.println("ConcurrentCount=" +  html2OZConcurrentCount);   //병렬 처리 개수
            pw.println("DeleteFileTime=" + html2OZRepositoryCleanTime);   //보관일
            if (html2OZLibraryType.equalsIgnoreCase("converter")) {
                pw.println("MinIdle=" + html2OZMinIdle);   //최소 가용프로세스
                pw.println("MaxIdle=" + html2OZMaxIdle);   //최대 가용프로세스
                pw.println("MinEvictableIdleDuration=" + html2OZMinEvictableIdleDuration);   // 유휴프로세스 제거
            }
            pw.println("WriteRatio="+writeRatio);
            
            // Parameters are renumbered from 1 in ozFormParams order, so groups Args1 and Args3 in
            // the input are saved as Args1 and Args2.
            for (int i = 0; i < ozFormParams.length; i++) {
                pw.println("OZFormParam.Args" + (i + 1) + ".Name=" + ozFormParams[i].getName());
                pw.println("OZFormParam.Args" + (i + 1) + ".Type=" + ozFormParams[i].getTypeName());
                pw.println("OZFormParam.Args" + (i + 1) + ".Value=" + ozFormParams[i].getComment());
            }
            pw.println();
            pw.println("###    End.");
            pw.flush();
        }catch(NumberFormatException e){
            throw new SchedulerException(e.getMessage());
        }catch(IOException e){
            throw new SchedulerException("Can't save File " + fileName);
        }catch(Exception ex) {
            throw new SchedulerException("Can't save File " + fileName);
        }
        finally{
            try{if(pw != null)pw.close();}catch(Exception ex){}
        }
    }
    
    /**
     * Three outcomes. With the key absent and isThrow false, null is returned and defValue is
     * ignored, so callers keep their current value. With the key absent and isThrow true, a
     * warning is logged, the default is written into props and returned. With the key present, its
     * value is returned. isThrow never causes an exception here.
     */
    private static String getConfigValue(final SortProperties props, final String key, String defValue, boolean isThrow){
        String value = props.getProperty(key);
        String retValue = defValue;
        
        if(value == null && !isThrow){
            retValue = null;
        }else if(value == null){
            cat.warn("[Key : " + key+"] Configuration value doesn't exist. Default value("+defValue+") will be used.");
            
            props.put(key, defValue);
            
            retValue = defValue;
        }else{

            // Values read from any other table are copied into logProperties; that is how
            // saveProperties and getProperties see SMTP credentials read from the edited set.
            if(value != null && !logProperties.equals(props)){
                logProperties.put(key, value);
            }
            
            retValue = value;
        }
        
        return retValue;
    }
    
    /**
     * Returns server, port as text and sender address, in that order.
     */
    public static synchronized String[] getMailInfo(){
        String[] info = new String[3];
        info[0] = smtpServer;
        info[1] = String.valueOf(smtpServerPort);
        info[2] = mailFrom;
        return info;
    }
    
    /**
     * Reads the log configuration file again and returns a new table, optionally with %SCH_HOME%
     * expanded in every value; logProperties is not touched.
     */
    public static SortProperties  getLogConfiguration(boolean isReplacePath) throws SchedulerException{
        SortProperties str = null;
        try{
            str = new SortProperties();
            str.load(new FileInputStream(logCfgFilePath));
            
            // 필요 시 실제 서버 경로로 변환
            
            SortProperties properties = new SortProperties();
            
            Vector nameVector = str.propertyNames();
            for(int i = 0; i < nameVector.size(); i++){
                String name = (String) nameVector.elementAt(i);
                if(isReplacePath){
                    properties.put(name, replaceSCHHOME(str.getProperty(name)));
                }else{
                    properties.put(name, str.getProperty(name));
                }
            }
            
            str = properties;
            
        }catch(java.io.FileNotFoundException e){
            throw new SchedulerException(20301001, "[Log-Info File : " + logCfgFilePath + "] Logging information file not found.");
        }catch(java.io.IOException e){
            throw new SchedulerException(20301002, "[Log-Info File : " + logCfgFilePath + "] In reading data from logging information file, IOException occured.");
        }
        return str;
    }
    
    private static SortProperties logProperties;

    /**
     * Replaces logProperties with the log configuration file, which is why loadConfiguration
     * reloads the scheduler file afterwards. It also configures logging, obtains the loggers used
     * across the scheduler and reads the result-log and REMOVE_PARAM_FILE settings.
     */
    public static void loadLogConfigurationFile() throws SchedulerException{
        try{
          logProperties = new SortProperties();
          
          logProperties.load( new FileInputStream(logCfgFilePath) );
          
        }catch(java.io.FileNotFoundException e){
            throw new SchedulerException(20301001, "[Log-Info File : " + logCfgFilePath + "] Logging information file not found.");
            
        }catch(java.io.IOException e){
            throw new SchedulerException(20301002,            
                    "[Log-Info File : " + logCfgFilePath + "] In reading data from logging information file, IOException occured.");
            
        }
        
        boolean logFileSetted = false;
        
        Vector nameVector = logProperties.propertyNames();
        
        SortProperties sp = new SortProperties();
        Properties p = new Properties();
        
        for(int i = 0; i < nameVector.size(); i++){
            String name = (String) nameVector.elementAt(i);
            // A key starting with "log4j" marks the file as configured elsewhere; only when no
            // such key exists and the file is not empty is LogConfigurator given the expanded
            // values.
            if(name.startsWith("log4j")){
                logFileSetted = true;
            }

            sp.put(name, replaceSCHHOME(logProperties.getProperty(name)));

            p.put(name, replaceSCHHOME(logProperties.getProperty(name)));

            // The rolling log file name has %SCH_HOME% and %HOST_NAME% expanded; if several keys
            // end this way, the last one in propertyNames order wins.
            if(name.endsWith("ROLLING_FILE.File")){
                logAppenderFileName = replaceSCHHOME(logProperties.getProperty(name));
                logAppenderFileName = replaceHostName(logAppenderFileName);
            }
        }
        
        if(!logFileSetted && nameVector.size() > 0){
            LogConfigurator.getInstance().configure(sp);
        }
        
        // REMOVE_PARAM_FILE 설정
        String option = logProperties.getProperty("REMOVE_PARAM_FILE");
        if (option == null || option.trim().length() == 0) {
            removeParamFile = REMOVE_PARAM_FILE_TRUE;
        } else if (option.equalsIgnoreCase("false")) {
            removeParamFile = REMOVE_PARAM_FILE_FALSE;
        } else if (option.equalsIgnoreCase("none")) {
            removeParamFile = REMOVE_PARAM_FILE_NONE;
        } else {
            removeParamFile = REMOVE_PARAM_FILE_TRUE;
        }

        // The loggers are obtained after configuration. From this point cat is non-null, which
        // loadConfiguration depends on.
        OZScheduler.cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZScheduler");
        
        OZScheduler.monitorCat = OZLogManager.getLogger("scheduler_monitor");
        OZScheduler.eFormMonitorCat = OZLogManager.getLogger("eform_monitor");
        
        cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".PropertiesManager");
        
        // Result Log 설정(Rolling, DatePattern)
        maxResultFileSize = parseSizeBytes(getConfigValue(sp, "ResultLog.MaxFileSize", "500KB", true));
        // Reads come from the expanded copy; ResultLog.MaxFileSize defaults to "500KB", which
        // parseSizeBytes turns into 512000 bytes. An unparsable MaxBackupIndex gives
        // Integer.MIN_VALUE here, because this read does not replace the sentinel.
        maxResultBackupIndex = getConfigInt(sp, "ResultLog.MaxBackupIndex", 3, true);
        
        resultAppenderType = getConfigValue(sp, "ResultLog.RollingType", defaultRollingType, true);
        resultDatePattern = getConfigValue(sp, "ResultLog.DatePattern", "yyyy-MM-dd", true);
        
        if(loaderOnly) return;
        
    }
    
    /**
     * Accepts a plain number or a KB, MB or GB suffix in any case, using powers of 1024: "10mb"
     * gives 10485760. The text before the suffix is not trimmed, so "2 MB" fails to parse and
     * becomes a SchedulerException.
     */
    private static long parseSizeBytes(final String s) throws SchedulerException {
        String numeric = s.trim().toUpperCase();
        long multiplier = 1;
        int index;
        
        if ((index = numeric.indexOf("KB")) != -1) {
            multiplier = 1024L;
            numeric = numeric.substring(0, index);
        } else if ((index = numeric.indexOf("MB")) != -1) {
            multiplier = 1024L * 1024L;
            numeric = numeric.substring(0, index);
        } else if ((index = numeric.indexOf("GB")) != -1) {
            multiplier = 1024L * 1024L * 1024L;
            numeric = numeric.substring(0, index);
        }
        
        try {
            return Long.parseLong(numeric) * multiplier;
        } catch (final NumberFormatException e) {
            throw new SchedulerException("Result log file size(" + numeric + ") is invalid.");
        }
    } 
    
    /**
     * 디렉터리 및 가능한 상위 디렉터리 만들기
     * @param dirPath 디렉터리 생성 상대 경로
     * @throws SchedulerException
     */
    private static void ensureDirectory(String dirPath) throws SchedulerException {
        // An existing non-directory fails with 20601002; a missing directory is created with its
        // parents, and failure to create it gives 20601001. An existing directory passes without
        // changes.
        File dir = new File(PathNormalizer.normalize(dirPath));
        
        if (dir.exists()) {
            if ( ! dir.isDirectory()) {
                throw new SchedulerException(20601002, "'" + dir + "' is not a directory");
            }
        }
        else {
            if (dir.mkdirs() == false) {
                throw new SchedulerException(20601001, "can't make a directory '" + dir  + "'..");
            }
            else {
                cat.info(dir + " directory is newly created.");
            }
        }
    }
    
    /**
     * Returns Integer.MIN_VALUE as a "no value" sentinel in two cases: the key is absent and
     * isThrow is false, or the value is unparsable for any key other than ViewerConcurrentCount.
     * Callers test for that sentinel. An absent key with isThrow true writes the default into
     * props and returns it.
     */
    private static int getConfigInt(SortProperties props, String key, final int defaultValue, boolean isThrow){
        String value = props.getProperty(key);
        int intValue = defaultValue;
        
        if(value == null && !isThrow){
            intValue = Integer.MIN_VALUE;
        }else if(value == null){
            cat.warn("[Key : " + key+"] Configuration value doesn't exist. Default value("+defaultValue+") will be used.");
            
            props.put(key, String.valueOf(defaultValue));
            
            intValue = defaultValue;
        }else{
            try{
                intValue = Integer.parseInt(value);
            }catch(NumberFormatException e){
                // ViewerConcurrentCount의 "n"은 제한 없음(Integer.MAX_VALUE)
                if ("ViewerConcurrentCount".equals(key)) { 
                    // For ViewerConcurrentCount, "n" in any case and any other unparsable text
                    // both give Integer.MAX_VALUE; only the log message differs.
                    if ("n".equalsIgnoreCase(value)){
                        intValue = Integer.MAX_VALUE;
                    } else {
                        cat.error("[Key : " + key + ", Value : " + value + "] Configuration value is not valid number format.");
                        intValue = Integer.MAX_VALUE;
                    }
                } else {
                    cat.error("[Key : " + key + ", Value : " + value + "] Configuration value is not valid number format. Default value("+defaultValue+") will be used.");
                    intValue = Integer.MIN_VALUE;  
                }
            }
        }
        
        return intValue;
    }
    
    /**
     * Records loaderOnly and runs the loading sequence with no running path, so the license branch
     * in loadConfigurationFiles runs.
     */
    public static void startLoader(String fileName, boolean loaderOnly) throws SchedulerException {
        PropertiesManager.loaderOnly = loaderOnly;
        new PropertiesManager().loadConfigurationFiles(fileName, (String) null);
    }
    
    /**
     * A non-null runningPath enables the %OZ_RUNNING_PATH% substitution and skips the license and
     * logger-renaming block.
     */
    public static void startLoader(String fileName, String runningPath, boolean loaderOnly) throws SchedulerException {
        PropertiesManager.loaderOnly = loaderOnly;
        new PropertiesManager().loadConfigurationFiles(fileName, runningPath);
    }
    
    /**
     * 스케줄러 홈 경로를 결정하고 각 설정 파일을 로딩한다.
     */
    private void loadConfigurationFiles(String fileName, String runningPath) throws SchedulerException {
        // The system property path.oz.scheduler.home takes priority and makes the bootstrap file
        // be read from <home>/conf. Otherwise the file is looked up on the classpath and its own
        // path.oz.scheduler.home is used, with "." as the fallback. schedulerHomePath must be set
        // before any replaceSCHHOME call below.
        String homeProperty = System.getProperty("path.oz.scheduler.home");
        SortProperties props;
        if (homeProperty != null) {
            System.out.println("The path of OZScheduler home directory is set by System Property.");
            schedulerHomePath = new File(homeProperty).getPath();
            props = loadPropertiesFromFile(new File(schedulerHomePath + "/conf", fileName).getPath());
        } else {
            props = loadPropertiesFromClasspath(fileName);
            String homePath = props.getProperty("path.oz.scheduler.home");
            if (homePath == null) {
                homePath = ".";
                System.out.println("Can't find 'path.oz.scheduler.home' in any where. Default value '.' will be used.");
            } else if (homePath != null && runningPath != null) {
                // Only the first %OZ_RUNNING_PATH% is replaced: "%OZ_RUNNING_PATH%/sched" with
                // running path "/srv/app" becomes "/srv/app/sched", and with an empty running path
                // becomes "./sched".
                int index = homePath.indexOf("%OZ_RUNNING_PATH%");
                if (-1 < index) {
                    if (StringUtil.isEmpty(runningPath)) {
                        System.out.println("Runtime path value is not available; relative path from runtime root will be ignored.");
                        homePath = homePath.substring(0, index) + "."
                                + homePath.substring(index + "%OZ_RUNNING_PATH%".length());
                    } else {
                        homePath = homePath.substring(0, index) + runningPath
                                + homePath.substring(index + "%OZ_RUNNING_PATH%".length());
                    }
                }
                try {
                    String canonicalPath = new File(homePath).getCanonicalPath();
                    if (canonicalPath != null) {
                        homePath = canonicalPath;
                    }
                } catch (IOException e) {}
            }
            // The result is made canonical; if that fails, the absolute form of "." is used.
            try {
                schedulerHomePath = new File(homePath).getCanonicalPath();
            } catch (IOException e) {
                System.out.println("Can't find '" + homePath + "' in any where. Default value '.' will be used.");
                schedulerHomePath = new File(".").getAbsolutePath();
            }
        }
        // Copied so getOZSchedulerHomePath reports the resolved home instead of ".".
        defaultSchedulerHome = schedulerHomePath;
        logCfgFilePath = replaceSCHHOME(props.getProperty("path.scheduler_log.file",
                "%SCH_HOME%/conf/scheduler_server_log.properties"));
        schedulerFilePath = replaceSCHHOME(props.getProperty("path.scheduler.file", "%SCH_HOME%/conf/scheduler_server.properties"));
        taskHolidayPath = replaceSCHHOME(props.getProperty("path.taskholiday.file", "%SCH_HOME%/conf/TaskHoliday.xml"));
        // Runs only after schedulerFilePath, logCfgFilePath and taskHolidayPath are set, because
        // it reads those files and may initialise the holiday manager.
        loadConfiguration(true);
        // Read with the non-defaulting form, so a missing SchedulerPort leaves Integer.MIN_VALUE.
        schedulerPortNo = getConfigInt(props, "SchedulerPort", 0, false);
        // Unexpanded copies of the configured paths, kept alongside the expanded ones.
        rawSchedulerFilePath = props.getProperty("path.scheduler.file", "%SCH_HOME%/conf/scheduler_server.properties");
        rawLogConfigPath = props.getProperty("path.scheduler_log.file", "%SCH_HOME%/conf/scheduler_server_log.properties");
        rawTaskHolidayPath = props.getProperty("path.taskholiday.file", "%SCH_HOME%/conf/TaskHoliday.xml");
        OZServerSystem.saveServerInformation(cat, defaultSchedulerHome, schedulerFilePath);
        String html5ManagerFile = replaceSCHHOME(props.getProperty("path.html5manager.file",
                "%SCH_HOME%/conf/html5manager.properties"));
        String svgViewerFile = replaceSCHHOME(props.getProperty("path.scheduler_svgviewer.file",
                "%SCH_HOME%/conf/html5svgviewer.properties"));
        // The older html5svgviewer file is used only when html5manager.properties is missing and
        // the older file exists; otherwise the newer path is used even if it does not exist, and
        // the loader falls back to defaults.
        if (!new File(html5ManagerFile).exists() && new File(svgViewerFile).exists()) {
            html5ManagerPath = svgViewerFile;
            loadLegacyHtml5Settings();
        } else {
            html5ManagerPath = html5ManagerFile;
            loadHtml5Settings();
        }
        rawHtml5ManagerPath = props.getProperty("path.html5manager.file", "%SCH_HOME%/conf/html5manager.properties");
        // License handling and the renaming of scheduler, TCP handler and daemon loggers for the
        // HTML5 Manager and HTML Form Server editions happen only without a running path.
        if (runningPath == null) {
            licensePath = props.getProperty("path.scheduler.license");
            OZScheduler.lalala(replaceSCHHOME(props.getProperty("path.scheduler.license")));
            if (LicenseHandler.isHtml5Manager && runningPath == null) {
                OZScheduler.cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZHTML5Manager");
                TCPMessageHandler.cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".HTML5Manager-TCP Handler");
                SchedulerTCPDaemon.cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".HTML5Manager-TCPDaemon");
            }
            if (LicenseHandler.isHtmlFormServer && runningPath == null) {
                OZScheduler.cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZHTMLFormServer");
                TCPMessageHandler.cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION
                        + ".OZHTMLFormServer-TCP Handler");
                SchedulerTCPDaemon.cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION
                        + ".OZHTMLFormServer-TCPDaemon");
            }
        }
        // Any failure reading or validating the QR file is ignored here, because
        // loadQRCodeSettings with isThrow false already logs and clears invalid keys.
        qrCodeFilePath = replaceSCHHOME(props.getProperty("path.ozqrcode.file", "%SCH_HOME%/conf/ozqrcode.properties"));
        try {
            SortProperties qrCodeProps = new SortProperties();
            qrCodeProps.load(new FileInputStream(qrCodeFilePath), QRCodeConstants.charsetName);
            loadQRCodeSettings(qrCodeProps, false);
        } catch (Exception e) {}
        String html2eFormFile = replaceSCHHOME(props.getProperty("path.html2eform.file",
                "%SCH_HOME%/conf/html2eform.properties"));
        // html2eFormPath stays empty when the file is absent, which setHtml2eFormProperties later
        // relies on as its target.
        if (new File(html2eFormFile).exists()) {
            html2eFormPath = html2eFormFile;
            loadHtml2OZSettings(null, false);
        }
    }
    
    /**
     * Instances are created only inside startLoader, for the instance loaders that use getClass()
     * for classpath lookups.
     */
    private PropertiesManager(){}
    
    private static String schedulerFilePath = "";
    
    private static String rawSchedulerFilePath = "";
    
    private static String licensePath = "";
    
    /**
     * Expanded on every call, so it reflects the current home directory.
     */
    public static String getLicenseFilePath(){
        return replaceSCHHOME(licensePath);
    }
    
    /**
     * 스케줄러 설정 파일과 로그 설정 파일을 읽어 적용한다.
     */
    private static void loadConfiguration(boolean isStartup) throws SchedulerException {
        // Reads the scheduler file, applies access settings and loads the log configuration, then
        // applies all settings with defaults for missing keys.
        try {
            logProperties = new SortProperties();
            logProperties.load(new FileInputStream(schedulerFilePath));
            loadAccessSettings(logProperties);
            loadLogConfigurationFile();
            // The log configuration load replaced logProperties, so the scheduler file is read
            // again to put its values back for applyProperties and later saves.
            logProperties = new SortProperties();
            logProperties.load(new FileInputStream(schedulerFilePath));
        } catch (IOException e) {
            System.out.println("[Configuration File : " + schedulerFilePath
                    + "] In reading data from configuration file, IOException occured. Default values will be setted."
                    + StringUtil.getStackTrace(e));
            // When the file cannot be read before logging is set up, the log configuration is
            // loaded so cat exists, and an empty table makes applyProperties use defaults
            // throughout.
            if (cat == null) {
                loadLogConfigurationFile();
                logProperties = new SortProperties();
            }
        }
        applyProperties(logProperties, true, isStartup);
    }
    
    /**
     * 작업 스케줄 접근기능 설정(AccessSetting.Type, AccessSetting.IDs)
     */
    private static void loadAccessSettings(SortProperties props) {
        // Missing keys become empty strings, which disables access settings. IDs are split on
        // commas without trimming before the alphanumeric check.
        String type = props.getProperty("AccessSetting.Type", "");
        String ids = props.getProperty("AccessSetting.IDs", "");
        String[] idArray = null;
        if (!StringUtil.isEmpty(ids)) {
            idArray = ids.split(",");
        }
        PropertiesManager.accessSettingType = type;
        accessSettingIds = ids;
        if (type.equalsIgnoreCase("ALL")) {
            accessSettingEnabled = true;
            accessControl = true;
            logRouter = true;
        } else if (type.equalsIgnoreCase("ACCESS")) {
            accessSettingEnabled = true;
            accessControl = true;
            logRouter = false;
        } else if (type.equalsIgnoreCase("LOG")) {
            accessSettingEnabled = true;
            accessControl = false;
            logRouter = true;
        } else {
            accessSettingEnabled = false;
            accessControl = false;
            logRouter = false;
        }
        if (accessSettingEnabled) {
            accessAllowList.clear();
            if (idArray != null) {
                for (String id : idArray) {
                    // Only IDs matching StringUtil.ALPHANUMERIC_PATTERN are kept: "ab1,x-y" keeps
                    // ab1 and prints a message for x-y.
                    if (id != null && StringUtil.ALPHANUMERIC_PATTERN.matcher(id).matches()) {
                        accessAllowList.add(id);
                    } else {
                        System.out.println("AccessSetting.IDs:Only alphanumeric characters are allowed.[" + id + "]");
                    }
                }
            }
        } else {
            // Allowed IDs are rebuilt on every load. The list stays empty when the type is none
            // of ALL, ACCESS or LOG.
            accessAllowList.clear();
        }
    }
    
    /**
     * html5svgviewer.properties 형식(이전 키 이름 포함)의 HTML5 설정 로딩
     */
    private static void loadLegacyHtml5Settings() throws SchedulerException {
        // Reads the older file format, preferring the old key names
        // html5SVGViewerRepositoryFilePath, deleteFileTime, html5SVGServerURL and
        // deleteFileImmediately over the current ones when present. Any failure, including a
        // missing file, switches every HTML5 field to its default.
        try {
            html5Properties = new SortProperties();
            html5Properties.load(new FileInputStream(html5ManagerPath));
            if (html5Properties.get("html5SVGViewerRepositoryFilePath") != null) {
                svgViewerRepositoryPath = replaceSCHHOME(getConfigValue(html5Properties, "html5SVGViewerRepositoryFilePath", "%SCH_HOME%/SVGViewerRepository", true));
            } else {
                svgViewerRepositoryPath = replaceSCHHOME(getConfigValue(html5Properties, "RepositoryFileRootPath", "%SCH_HOME%/Html5ManagerRepository", true));
            }
            if (html5Properties.get("deleteFileTime") != null) {
                svgViewerRepositoryCleanTime = getConfigInt(html5Properties, "deleteFileTime", 20, true);
            } else {
                svgViewerRepositoryCleanTime = getConfigInt(html5Properties, "DeleteFileTime", 20, true);
            }
            if (html5Properties.get("html5SVGServerURL") != null) {
                connectionServlet = getConfigValue(html5Properties, "html5SVGServerURL", "", true);
            } else {
                connectionServlet = getConfigValue(html5Properties, "ServerURL", "", true);
            }
            if (html5Properties.get("html5SVGViewerRepositoryFilePath") != null) {
                html5WebconsoleRepositoryFilePath = getConfigValue(html5Properties, "html5SVGViewerRepositoryFilePath", "%SCH_HOME%/SVGViewerRepository", true);
            } else {
                html5WebconsoleRepositoryFilePath = getConfigValue(html5Properties, "RepositoryFileRootPath", "%SCH_HOME%/Html5ManagerRepository", true);
            }
            if (html5Properties.get("deleteFileImmediately") != null) {
                fileImmediately = "true".equalsIgnoreCase(getConfigValue(html5Properties, "deleteFileImmediately", "false", true));
            } else {
                fileImmediately = "true".equalsIgnoreCase(getConfigValue(html5Properties, "DeleteFileImmediately", "false", true));
            }
        } catch (Exception e) {
            svgViewerRepositoryPath = replaceSCHHOME("%SCH_HOME%/Html5ManagerRepository");
            svgViewerRepositoryCleanTime = 20;
            connectionServlet = "";
            html5WebconsoleRepositoryFilePath = "%SCH_HOME%/Html5ManagerRepository";
            fileImmediately = false;
        }
        // Outside the try, so an unusable repository directory throws out of startup.
        ensureDirectory(svgViewerRepositoryPath);
        try {
            // A new cleaner runs one cleanRepository pass; failures are logged as warnings and do
            // not stop loading.
            svgViewerRepositoryClean = new SvgRepositoryCleaner();
            cat.debug("HTML5Manager repository clean service init.");
            svgViewerRepositoryClean.cleanRepository(cat);
        } catch (Exception e) {
            cat.warn(e);
        }
    }
    
    /**
     * html5manager.properties 설정 로딩
     */
    private static void loadHtml5Settings() throws SchedulerException {
        // Same flow as the legacy loader with only the current key names. An unparsable
        // DeleteFileTime is stored as Integer.MIN_VALUE, because that read does not replace the
        // sentinel.
        try {
            html5Properties = new SortProperties();
            html5Properties.load(new FileInputStream(html5ManagerPath));
            svgViewerRepositoryPath = replaceSCHHOME(getConfigValue(html5Properties, "RepositoryFileRootPath", "%SCH_HOME%/Html5ManagerRepository", true));
            svgViewerRepositoryCleanTime = getConfigInt(html5Properties, "DeleteFileTime", 20, true);
            connectionServlet = getConfigValue(html5Properties, "ServerURL", "", true);
            html5WebconsoleRepositoryFilePath = getConfigValue(html5Properties, "RepositoryFileRootPath", "%SCH_HOME%/Html5ManagerRepository", true);
            fileImmediately = "true".equalsIgnoreCase(getConfigValue(html5Properties, "DeleteFileImmediately", "false", true));
        } catch (Exception e) {
            svgViewerRepositoryPath = replaceSCHHOME("%SCH_HOME%/Html5ManagerRepository");
            svgViewerRepositoryCleanTime = 20;
            connectionServlet = "";
            html5WebconsoleRepositoryFilePath = "%SCH_HOME%/Html5ManagerRepository";
            fileImmediately = false;
        }
        ensureDirectory(svgViewerRepositoryPath);
        try {
            svgViewerRepositoryClean = new SvgRepositoryCleaner();
            cat.debug("HTML5Manager repository clean service init.");
            svgViewerRepositoryClean.cleanRepository(cat);
        } catch (Exception e) {
            cat.warn(e);
        }
    }
    
    /**
     * QR 코드 설정 로딩. isThrow가 true이면 잘못된 값에 대해 예외를 던진다.
     */
    private static void loadQRCodeSettings(SortProperties props, boolean isThrow) throws SchedulerException {
        // Sets the QR fields from props, clearing invalid keys. With isThrow true, the first
        // invalid value throws a SchedulerException, leaving the fields set before it already
        // changed.
        String message = "";
        useQRCode = "true".equalsIgnoreCase(getConfigValue(props, "USE_QRCODE", "false", true));
        companyName = getConfigValue(props, "COMPANY_NAME", "", true);
        serverURL = getConfigValue(props, "SERVER_URL", "", true);
        String filePath = getConfigValue(props, "ORIGINAL_FILE_PATH", "", true);
        // QR codes stay enabled only when ORIGINAL_FILE_PATH names a directory that exists or can
        // be created; a blank path turns them off.
        if (!StringUtil.isEmpty(filePath)) {
            try {
                ensureDirectory(filePath);
                originalFilePath = filePath;
            } catch (Exception e) {
                useQRCode = false;
                if (isThrow) {
                    throw new SchedulerException("Invalid location for saving the original file.");
                }
            }
        } else {
            useQRCode = false;
        }
        String id = getConfigValue(props, "COMPANY_ID", "", true);
        if (!StringUtil.isEmpty(id)) {
            // A company ID passes when it is 32 bytes without hyphens and splits into five
            // hyphen-separated groups, as in 8-4-4-4-12 characters. Without isThrow, companyId is
            // stored whenever the five-group check passes.
            if (id.replaceAll("-", "").getBytes().length != 32) {
                cat.warn("Incorrect information for the registered service provider.");
                if (isThrow) {
                    throw new SchedulerException("Incorrect information for the registered service provider.");
                }
            }
            if (id.split("-").length != 5) {
                cat.warn("Incorrect information for the registered service provider.");
                if (isThrow) {
                    throw new SchedulerException("Incorrect information for the registered service provider.");
                }
            } else {
                companyId = id;
            }
        } else {
            companyId = "";
        }
        // The signing key is decoded with QRCodeConstants.ecAlgorithm and the other two keys with
        // QRCodeConstants.rsaAlgorithm; the encoded text is kept only when decoding succeeds.
        String signKey = getConfigValue(props, "SIGN_PRIVATE_KEY", "", true);
        if (!StringUtil.isEmpty(signKey)) {
            try {
                signPrivateKey = CryptoUtils.decodePrivateKey(signKey, QRCodeConstants.ecAlgorithm);
                signPrivateKeyString = signKey;
            } catch (Exception e) {
                signPrivateKey = null;
                cat.warn("Invalid private key value for the service provider's signature.", e);
                if (isThrow) {
                    throw new SchedulerException("Invalid private key value for the service provider's signature.");
                }
            }
        } else {
            signPrivateKey = null;
            signPrivateKeyString = "";
        }
        String privateKeyValue = getConfigValue(props, "PRIVATE_KEY", "", true);
        if (!StringUtil.isEmpty(privateKeyValue)) {
            try {
                privateKey = CryptoUtils.decodePrivateKey(privateKeyValue, QRCodeConstants.rsaAlgorithm);
                qrPrivateKeyString = privateKeyValue;
            } catch (Exception e) {
                privateKey = null;
                cat.warn("Invalid value for the issuing service provider private key.", e);
                if (isThrow) {
                    throw new SchedulerException("Invalid value for the issuing service provider private key.");
                }
            }
        } else {
            privateKey = null;
            qrPrivateKeyString = "";
        }
        String publicKeyValue = getConfigValue(props, "PUBLIC_KEY", "", true);
        if (!StringUtil.isEmpty(publicKeyValue)) {
            try {
                publicKey = CryptoUtils.decodePublicKey(publicKeyValue, QRCodeConstants.rsaAlgorithm);
                publicKeyString = publicKeyValue;
            } catch (Exception e) {
                publicKey = null;
                cat.warn("Invalid value for the issuing service provider public key.", e);
                if (isThrow) {
                    throw new SchedulerException("Invalid value for the issuing service provider public key.");
                }
            }
        } else {
            publicKey = null;
            publicKeyString = "";
        }
        // Type 0 needs QR enabled plus a company ID and all three decoded keys; anything less
        // selects type 1.
        if (useQRCode && !StringUtil.isEmpty(companyId) && signPrivateKey != null && privateKey != null && publicKey != null) {
            qrCodeType = 0;
        } else {
            qrCodeType = 1;
        }
        // Type 1 with a server URL uses the built-in key pair from CryptoUtils; decode failures
        // are logged and leave those keys null.
        if (useQRCode && qrCodeType == 1 && !StringUtil.isEmpty(serverURL)) {
            try {
                vendorPublicKey = CryptoUtils.decodePublicKey(CryptoUtils.getPublicKey(), QRCodeConstants.rsaAlgorithm);
            } catch (Exception e) {
                cat.warn("Invalid value for the issuing service provider public key.", e);
                vendorPublicKey = null;
            }
            try {
                vendorSignPrivateKey = CryptoUtils.decodePrivateKey(CryptoUtils.getPrivateKey(), QRCodeConstants.ecAlgorithm);
            } catch (Exception e) {
                cat.warn("Invalid value for the issuing service provider signatuer private key.", e);
                vendorSignPrivateKey = null;
            }
        }
        // Type 1 without a server URL cannot be used, so QR codes are turned off.
        if (useQRCode && qrCodeType == 1 && StringUtil.isEmpty(serverURL)) {
            useQRCode = false;
        }
    }
    
    private static Hashtable html2OZOZRJs = null;
    private static Hashtable html2OZConverterJs = null;
    private static Hashtable html2OZArgumentJson = null;
    
    /**
     * html2eform.properties 설정 로딩. props가 null이면 파일에서 읽는다.
     */
    private static void loadHtml2OZSettings(SortProperties props, boolean isThrow) throws SchedulerException {
        // With props null the settings come from html2eFormPath; otherwise props itself is used
        // and receives any defaults written during reading. With isThrow true, a missing
        // executable, converter script directory, argument directory or repository directory fails
        // the load. Any failure resets the repository path and clean time to defaults.
        try {
            if (props == null) {
                html2OZProperties = new SortProperties();
                html2OZProperties.load(new FileInputStream(html2eFormPath));
            } else {
                html2OZProperties = props;
            }
            html2OZRepositoryPath = replaceSCHHOME(getConfigValue(html2OZProperties, "RepositoryFileRootPath", "%SCH_HOME%/Html2eFormRepository",
                    true));
            html2OZExecutePath = replaceSCHHOME(getConfigValue(html2OZProperties, "ExecutePath", "%SCH_HOME%/Html2eFormExecutePath", true));
            // Without isThrow a missing executable only logs a warning, so startup continues with
            // an unusable path.
            if (!new File(html2OZExecutePath).exists()) {
                if (isThrow) {
                    throw new Exception("Executable doesn't exist :" + html2OZExecutePath);
                }
                cat.warn("Executable doesn't exist :" + html2OZExecutePath);
            }
            // A missing value defaults to 20; anything below 2, including the Integer.MIN_VALUE
            // that an unparsable value yields, is raised to 2.
            html2OZRepositoryCleanTime = getConfigInt(html2OZProperties, "DeleteFileTime", 20, true);
            if (html2OZRepositoryCleanTime < 2) {
                html2OZRepositoryCleanTime = 2;
            }
            html2OZRawRepositoryPath = getConfigValue(html2OZProperties, "RepositoryFileRootPath", "%SCH_HOME%/Html2eFormRepository", true);
            int concurrentCount = getConfigInt(html2OZProperties, "ConcurrentCount", 20, true);
            if (concurrentCount < 1) {
                concurrentCount = 1;
            }
            html2OZConcurrentCount = concurrentCount;
            writeRatio = getConfigValue(html2OZProperties, "WriteRatio", "100", true);
            html2OZLibraryType = getConfigValue(html2OZProperties, "LibraryType", "converter", true);
            html2OZOZRJsFilePath = replaceSCHHOME(getConfigValue(html2OZProperties, "OZRJSFilePath", "%SCH_HOME%/Html2eFormOZRJSFile", true));
            html2OZConverterJsFilePath = replaceSCHHOME(getConfigValue(html2OZProperties, "ConverterJSFilePath", "%SCH_HOME%/Html2eFormCoverterJSFile",
                    true));
            // The converter scripts are loaded for both library types; the table is rebuilt empty
            // first, so a reload drops scripts that no longer exist.
            html2OZConverterJs = new Hashtable();
            if (!new File(html2OZConverterJsFilePath).exists()) {
                if (isThrow) {
                    throw new Exception("Executable doesn't exist :" + html2OZConverterJsFilePath);
                }
                cat.warn("Executable doesn't exist :" + html2OZConverterJsFilePath);
            } else {
                loadConverterJsFiles(html2OZConverterJsFilePath, html2OZConverterJsFilePath, html2OZConverterJs);
            }
            // The converter branch loads OZR scripts and pool settings; a missing OZR directory
            // only warns, even with isThrow.
            if (html2OZLibraryType.equalsIgnoreCase("converter")) {
                html2OZOZRJs = new Hashtable();
                if (!new File(html2OZOZRJsFilePath).exists()) {
                    cat.warn("File Not Found :" + html2OZOZRJsFilePath);
                } else {
                    loadJsFiles(html2OZOZRJsFilePath, html2OZOZRJsFilePath, html2OZOZRJs);
                }
                html2OZMinIdle = getConfigInt(html2OZProperties, "MinIdle", 10, true);
                if (html2OZMinIdle < 1) {
                    html2OZMinIdle = 1;
                }
                // The MaxIdle default is ConcurrentCount minus one, which the next checks raise to
                // ConcurrentCount: with 20 concurrent, a missing MaxIdle ends as 20.
                html2OZMaxIdle = getConfigInt(html2OZProperties, "MaxIdle", html2OZConcurrentCount - 1, true);
                if (html2OZMaxIdle < 1) {
                    html2OZMaxIdle = 1;
                }
                if (html2OZMaxIdle < html2OZConcurrentCount) {
                    html2OZMaxIdle = html2OZConcurrentCount;
                }
                html2OZMinEvictableIdleDuration = getConfigInt(html2OZProperties, "MinEvictableIdleDuration", 10, true);
                if (html2OZMinEvictableIdleDuration < 5) {
                    html2OZMinEvictableIdleDuration = 5;
                }
                libraryTypeCode = 1;
            } else {
                // The non-converter branch loads argument JSON files and sets the font directory
                // to the execute path's parent.
                htmlOZCommandFont = new File(html2OZExecutePath).getParent();
                html2OZArgumentJsonPath = replaceSCHHOME(getConfigValue(html2OZProperties, "ArgumentJSONFilePath",
                        "%SCH_HOME%/Html2eFormArgumentJSONFile", true));
                html2OZArgumentJson = new Hashtable();
                if (!new File(html2OZArgumentJsonPath).exists()) {
                    if (isThrow) {
                        throw new Exception("Executable doesn't exist :" + html2OZArgumentJsonPath);
                    }
                    cat.warn("Executable doesn't exist :" + html2OZArgumentJsonPath);
                } else {
                    loadArgumentJsonFiles(html2OZArgumentJsonPath, html2OZArgumentJson);
                }
                libraryTypeCode = 0;
            }
            // Without isThrow a directory failure is ignored here; with isThrow it is rethrown,
            // and the outer catch wraps it again with the same message.
            try {
                ensureDirectory(html2OZRepositoryPath);
            } catch (Exception e) {
                if (isThrow) {
                    throw new SchedulerException("can't make a directory '" + html2OZRepositoryPath + "'..");
                }
            }
            // OZFormParam.<번호>.Name/Type/Value 설정 수집
            LinkedHashMap paramMap = new LinkedHashMap();
            // Keys look like OZFormParam.<group>.Name, .Type or .Value; the parts of one group are
            // merged into a single ColumnDefinition, whichever part comes first.
            Vector nameVector = html2OZProperties.propertyNames();
            for (int i = 0; i < nameVector.size(); i++) {
                String name = (String) nameVector.get(i);
                String value = html2OZProperties.getProperty(name.trim());
                if (name.startsWith("OZFormParam")) {
                    // substring(12) drops "OZFormParam.": "OZFormParam.Args1.Name" gives
                    // "Args1.Name", split into group "Args1" and part "Name". A dot at position 0
                    // or none at all skips the key.
                    String paramKey = name.substring(12).trim();
                    if (paramKey.indexOf(".") >= 1) {
                        String[] parts = StringUtil.split(paramKey, ".");
                        if (paramMap.containsKey(parts[0])) {
                            ColumnDefinition param = (ColumnDefinition) paramMap.get(parts[0]);
                            if (parts[1].equalsIgnoreCase("Name")) {
                                param.setName(value);
                            } else if (parts[1].equalsIgnoreCase("Type")) {
                                param.setTypeName(value);
                            } else if (parts[1].equalsIgnoreCase("Value")) {
                                param.setComment(value);
                            }
                        } else {
                            ColumnDefinition param = new ColumnDefinition();
                            if (parts[1].equalsIgnoreCase("Name")) {
                                param.setName(value);
                            } else if (parts[1].equalsIgnoreCase("Type")) {
                                param.setTypeName(value);
                            } else if (parts[1].equalsIgnoreCase("Value")) {
                                param.setComment(value);
                            }
                            paramMap.put(parts[0], param);
                        }
                    }
                }
            }
            // 이름이 비어 있거나 중복된 파라미터는 제외
            LinkedHashMap uniqueParams = new LinkedHashMap();
            // The first group with a given name wins and groups with blank names are dropped; for
            // example, two groups both named "id" leave only the first.
            for (Map.Entry entry : (Set<Map.Entry>) paramMap.entrySet()) {
                if (!uniqueParams.containsKey(((ColumnDefinition) entry.getValue()).getName()) && !StringUtil.isEmpty(((ColumnDefinition) entry.getValue()).getName().trim())) {
                    uniqueParams.put(((ColumnDefinition) entry.getValue()).getName(), entry.getValue());
                }
            }
            ozFormParams = new ColumnDefinition[uniqueParams.size()];
            int index = 0;
            for (Map.Entry entry : (Set<Map.Entry>) uniqueParams.entrySet()) {
                ozFormParams[index++] = (ColumnDefinition) entry.getValue();
            }
            // A new cleaner is created and runs one pass; its failures are logged and do not fail
            // the load.
            try {
                html2OZRepositoryClean = new Html2OZRepositoryCleaner();
                cat.debug("HTML2OZManager repository clean service init.");
                html2OZRepositoryClean.cleanRepository(cat);
            } catch (Exception e) {
                cat.warn(e);
            }
        } catch (Exception e) {
            // Only the repository path, clean time and raw path are reset; other fields keep
            // whatever was assigned before the failure.
            cat.warn(e.getMessage(), e);
            html2OZRepositoryPath = replaceSCHHOME("%SCH_HOME%/Html2eFormRepository");
            html2OZRepositoryCleanTime = 20;
            html2OZRawRepositoryPath = "%SCH_HOME%/Html2eFormRepository";
            if (isThrow) {
                throw new SchedulerException(e.getMessage());
            }
        }
    }
    
    /**
     * 변환용 JS 파일을 읽어 WRITERATIO 값을 치환한 뒤 저장한다.
     */
    private static void loadConverterJsFiles(String rootPath, String dirPath, Hashtable table) {
        // Stores each script's UTF-8 text with "~OZ#WRITERATIO;" replaced by the current
        // writeRatio followed by ";", so writeRatio must be read before this runs. Directories
        // returned by the filter are walked by loadJsFiles. A file that cannot be read is skipped
        // silently.
        File[] files = new File(dirPath).listFiles(new ExtensionFilter(".js"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                loadJsFiles(rootPath, file.getPath(), table);
            } else {
                try {
                    String name = file.getName();
                    // Files in the root are keyed by file name; files below it are keyed by their
                    // parent directory relative to the root: root "/r" with "/r/a/b.js" gives key
                    // "a".
                    if (rootPath.length() < file.getParent().length()) {
                        name = file.getParent().substring(rootPath.length() + 1);
                    }
                    table.put(name,
                            new String(StreamUtils.readAllBytes(new FileInputStream(file)), "UTF8").replace("~OZ#WRITERATIO;", writeRatio + ";"));
                } catch (Exception e) {}
            }
        }
    }
    
    /**
     * Like loadConverterJsFiles but stores the text unchanged, recursing into directories returned
     * by the filter.
     */
    private static void loadJsFiles(String rootPath, String dirPath, Hashtable table) {
        File[] files = new File(dirPath).listFiles(new ExtensionFilter(".js"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                loadJsFiles(rootPath, file.getPath(), table);
            } else {
                try {
                    String name = file.getName();
                    if (rootPath.length() < file.getParent().length()) {
                        name = file.getParent().substring(rootPath.length() + 1);
                    }
                    table.put(name, new String(StreamUtils.readAllBytes(new FileInputStream(file)), "UTF8"));
                } catch (Exception e) {}
            }
        }
    }
    
    /**
     * Parses every JSON file under dirPath into a JSONObject; a file that fails to read or parse
     * is skipped silently.
     */
    private static void loadArgumentJsonFiles(String dirPath, Hashtable table) {
        File[] files = new File(dirPath).listFiles(new ExtensionFilter(".json"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                loadArgumentJsonFiles(file.getPath(), table);
            } else {
                try {
                    String name = file.getName();
                    // Names are measured against html2OZArgumentJsonPath rather than the dirPath
                    // argument, so recursion keeps the same root.
                    if (html2OZArgumentJsonPath.length() < file.getParent().length()) {
                        name = file.getParent().substring(html2OZArgumentJsonPath.length() + 1);
                    }
                    // The parsed value is cast to HashMap, so a file whose top level is not a JSON
                    // object fails the cast and is skipped.
                    table.put(name,
                            new JSONObject((HashMap) new JSONParser()
                            .parse(new String(StreamUtils.readAllBytes(new FileInputStream(file)), "UTF8"))));
                } catch (Exception e) {}
            }
        }
    }
    
    /**
     * 스케줄러 설정값 적용.
     * @param isThrow 값이 없을 때 기본값을 사용할지 여부
     * @param isStartup 최초 로딩 여부
     */
    private static void applyProperties(SortProperties props, boolean isThrow, boolean isStartup) throws SchedulerException {
        // Logs the incoming values, then sets each field from props. With isThrow true, missing
        // keys take defaults; with isThrow false, many missing keys keep the current value, but
        // keys read with a fixed true (such as RepositoryStorageType, TaskRetry, TaskHoliday,
        // EnableSSL) reset to defaults. It also restarts cleanup handlers, rebuilds storage
        // managers, loads idle-time and UDE classes and creates working directories.
        cat.info("--- Contents in Configuration Properties ---");
        Vector nameVector = props.propertyNames();
        for (int i = 0; i < nameVector.size(); i++) {
            String name = (String) nameVector.elementAt(i);
            String lowerName = name.toLowerCase();
            // USL.useCheck is logged as "=true" whatever its value, and any key whose name
            // contains "password" or "secret" in any case, such as SMTPUserPassword_encrypted or
            // AwsS3SecretKey, is masked.
            if (name.equalsIgnoreCase("USL.useCheck")) {
                cat.info(name + "=true");
            } else if (lowerName.indexOf("password") >= 0 || lowerName.indexOf("secret") >= 0) {
                // 비밀 값은 로그에 남기지 않음
                cat.info(name + "=********");
            } else {
                cat.info(name + "=" + props.getProperty(name));
            }
        }
        cat.info("--------------------------------------------");
        // Each path keeps two forms: the raw text for saving and the %SCH_HOME%-expanded directory
        // for use. A null from the non-defaulting read leaves both unchanged.
        String schedulingInfo = getConfigValue(props, "SchedulingInfoFilePath", "%SCH_HOME%/ScheduledTask", isThrow);
        if (schedulingInfo != null) {
            taskInfoDir = replaceSCHHOME(schedulingInfo);
            schedulingInfoFilePath = schedulingInfo;
        }
        String schedulingItemInfo = getConfigValue(props, "SchedulingItemInfoFilePath", "%SCH_HOME%/ScheduledItem", isThrow);
        if (schedulingItemInfo != null) {
            itemInfoDir = replaceSCHHOME(schedulingItemInfo);
            schedulingItemInfoFilePath = schedulingItemInfo;
        }
        String tempRepository = getConfigValue(props, "TempRepositoryFilePath", "%SCH_HOME%/TempRepository", isThrow);
        if (tempRepository != null) {
            tempRepositoryDir = replaceSCHHOME(tempRepository);
            tempRepositoryFilePath = tempRepository;
        }
        // The non-defaulting read gives null for a missing UseSMTP, which counts as false unless
        // SMTPServer is present.
        useSMTP = "true".equalsIgnoreCase(getConfigValue(props, "UseSMTP", "false", false));
        if (props.getProperty("UseSMTP") == null && props.getProperty("SMTPServer") != null) {
            useSMTP = true;
        }
        String server = getConfigValue(props, "SMTPServer", "", isThrow);
        if (server != null) {
            smtpServer = server;
        }
        // Integer.MIN_VALUE from a missing or unparsable port leaves the previous port in place.
        int port = getConfigInt(props, "SMTPServerPort", 25, isThrow);
        if (port != Integer.MIN_VALUE) {
            smtpServerPort = port;
        }
        String from = getConfigValue(props, "MailFrom", "", isThrow);
        if (from != null) {
            mailFrom = from;
        }
        // Read with defaulting, so a missing key becomes LOCAL; an empty value is also treated as
        // LOCAL by the next test.
        repositoryStorageType = getConfigValue(props, "RepositoryStorageType", "LOCAL", true);
        if (StringUtil.isEmpty(repositoryStorageType) || repositoryStorageType.equalsIgnoreCase("LOCAL")) {
            String rootPath = getConfigValue(props, "RepositoryFileRootPath", "%SCH_HOME%/Repository", isThrow);
            if (rootPath != null) {
                repositoryRootDir = replaceSCHHOME(rootPath);
                repositoryFileRootPath = rootPath;
            }
            if (storageManager != null) {
                storageManager.close();
                storageManager = null;
            }
        }
        // Google Cloud Storage has no local root, so repositoryRootDir becomes empty, and the
        // previous manager is closed before a new one is built.
        if (repositoryStorageType.equalsIgnoreCase("GOOGLE_CLOUD_STORAGE")) {
            repositoryRootDir = "";
            googleCloudStorageBucket = getConfigValue(props, "GoogleCloudStorageBucket", "", isThrow);
            googleApplicationCredentials = getConfigValue(props, "GoogleApplicationCredentials", "", isThrow);
            if (storageManager != null) {
                storageManager.close();
                storageManager = null;
            }
            storageManager = StorageManager.getInstance(googleApplicationCredentials, googleCloudStorageBucket);
        }
        // Amazon S3 keeps a local root path as well as the bucket settings; a null manager fails
        // the whole apply with a SchedulerException.
        if (repositoryStorageType.equalsIgnoreCase("AWS_S3")) {
            String rootPath = getConfigValue(props, "RepositoryFileRootPath", "%SCH_HOME%/Repository", isThrow);
            if (rootPath != null) {
                repositoryRootDir = replaceSCHHOME(rootPath);
                repositoryFileRootPath = rootPath;
            }
            PropertiesManager.awsS3Region = getConfigValue(props, "AwsS3Region", "", isThrow);
            awsS3AccessKey = getConfigValue(props, "AwsS3AccessKey", "", isThrow);
            awsS3SecretKey = getConfigValue(props, "AwsS3SecretKey", "", isThrow);
            awsS3Bucket = getConfigValue(props, "AwsS3Bucket", "", isThrow);
            if (storageManager != null) {
                storageManager.close();
                storageManager = null;
            }
            storageManager = OZS3Manager.getInstance(PropertiesManager.awsS3Region, awsS3AccessKey, awsS3SecretKey, awsS3Bucket);
            if (storageManager == null) {
                throw new SchedulerException("Unable to connect to Amazon S3");
            }
        }
        String externalPath = getConfigValue(props, "ExternalProgramFilePath", "%SCH_HOME%/External", isThrow);
        if (externalPath != null) {
            externalProgramDir = replaceSCHHOME(externalPath);
            externalProgramFilePath = externalPath;
        }
        // ViewerType is tried first without defaulting, then the older ViewType key with
        // defaulting; "ActiveX" in either is stored as EXE.
        String viewer = getConfigValue(props, "ViewerType", "EXE", false);
        if (!StringUtil.isEmpty(viewer)) {
            if (viewer.equalsIgnoreCase("ActiveX")) {
                viewer = "EXE";
            }
            viewerType = viewer;
        } else {
            viewer = getConfigValue(props, "ViewType", "EXE", isThrow);
            if (viewer != null) {
                if (viewer.equalsIgnoreCase("ActiveX")) {
                    viewer = "EXE";
                }
                viewerType = viewer;
            }
        }
        if ("Applet".equalsIgnoreCase(viewer) && OZServerSystem.IS_15_UNDER) {
            cat.error("Applet Viewer is available in more than JRE1.5. your jre version is "
                    + OZServerSystem.JDK_VERSION + ". Therefore EXE is set.");
        }
        // Alternative fonts are loaded only for the Applet viewer, from alternativefonts.json in
        // the expanded fonts directory; that file needs a "font_infos" array whose entries have
        // "font_filename" and "font_names".
        String fontsPath = getConfigValue(props, "AlternativeFontsPath", "", false);
        if (fontsPath != null && "Applet".equalsIgnoreCase(viewerType)) {
            alternativeFontsPath = fontsPath;
            String fontsDir = replaceSCHHOME(alternativeFontsPath);
            File fontInfoFile = new File(fontsDir, "alternativefonts.json");
            if (fontInfoFile.exists() && fontInfoFile.canRead()) {
                try {
                    FileInputStream in = new FileInputStream(fontInfoFile);
                    String fontInfo = null;
                    try {
                        fontInfo = new String(StreamUtils.readAllBytes(in), "UTF-8");
                    } catch (UnsupportedEncodingException e) {} finally {
                        StreamCloser.closeQuietly(in);
                    }
                    JSONArray fontInfos = new oz.util.json.JSONObject(fontInfo).getJSONArray("font_infos");
                    Method loadFontMethod = null;
                    for (int i = 0; i < fontInfos.length(); i++) {
                        oz.util.json.JSONObject fontObject = fontInfos.getJSONObject(i);
                        String fontFileName = fontObject.getString("font_filename");
                        boolean absolutePath = false;
                        Object fontEntry = null;
                        // A font file name counts as absolute on Windows when it contains ":" and
                        // elsewhere when it starts with "/"; otherwise it is resolved inside the
                        // fonts directory.
                        if (System.getProperty("os.name").startsWith("Windows") && fontFileName.indexOf(":") >= 0) {
                            absolutePath = true;
                        } else if (!System.getProperty("os.name").startsWith("Windows") && fontFileName.startsWith("/")) {
                            absolutePath = true;
                        }
                        File fontFile;
                        if (absolutePath) {
                            fontFile = new File(fontFileName);
                        } else {
                            fontFile = new File(fontsDir, fontObject.getString("font_filename"));
                        }
                        JSONArray fontNameArray = fontObject.getJSONArray("font_names");
                        String[] fontNames = new String[fontNameArray.length()];
                        for (int j = 0; j < fontNameArray.length(); j++) {
                            fontNames[j] = fontNameArray.getString(j);
                        }
                        if (fontFile.exists() && fontFile.canRead()) {
                            FileInputStream fontIn = null;
                            try {
                                fontIn = new FileInputStream(fontFile);
                                byte[] fontBytes = StreamUtils.readAllBytes(fontIn);
                                try {
                                    // The font API is reached by reflection, and LoadFontEx(File,
                                    // byte[], String[], boolean) is looked up once and reused for
                                    // the remaining fonts. A false result is logged at debug level
                                    // only.
                                    Object reportApi = Class.forName("oz.api.OZReportAPI").newInstance();
                                    if (loadFontMethod == null) {
                                        loadFontMethod = reportApi.getClass()
                                                .getMethod("LoadFontEx", File.class, byte[].class, String[].class,
                                                boolean.class);
                                    }
                                    if (!(Boolean) loadFontMethod.invoke(reportApi, fontFile, fontBytes, fontNames, false)) {
                                        cat.debug("Font Embedding ERROR   :::::    " + Arrays.toString(fontNames));
                                    } else {
                                        cat.debug("Font Embedding    :::::    " + Arrays.toString(fontNames));
                                    }
                                } catch (Exception e) {
                                    cat.error("Fail to load font.", e);
                                }
                            } catch (IOException e) {
                                byte[] fontBytes = new byte[0];
                                cat.error("Fail to load font.", e);
                            } finally {
                                StreamCloser.closeQuietly(fontIn);
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    cat.error(e);
                }
            } else {
                cat.warn("failed to load fonts. {" + fontInfoFile.getAbsolutePath() + "}");
            }
        }
        // Only "true" in any case enables notifying the sender; a null read keeps the current
        // setting.
        String errorNotify = getConfigValue(props, "ErrorNotifyToSender", "false", isThrow);
        if (errorNotify != null) {
            errorNotifyToSender = errorNotify.equalsIgnoreCase("true");
        }
        // Read with defaulting, so a missing ViewerDebug turns debugging off even under the
        // non-defaulting mode.
        String debug = getConfigValue(props, "ViewerDebug", "false", true);
        if (debug != null) {
            viewerDebug = debug.equalsIgnoreCase("true");
        }
        // These two use an exact, case-sensitive match, so "TRUE" counts as false.
        leaveDataModuleWhenExport = props.getProperty("LeaveDataModuleWhenExportingReport", "false").equals("true");
        executeDebug = props.getProperty("ExecuteDebug", "false").equals("true");
        // Cleared first so credentials removed from the settings do not survive a reload; values
        // in the encrypted keys, applied later, take priority over the plain ones.
        smtpUserId = null;
        smtpUserPassword = null;
        String userId = getConfigValue(props, "SMTPUserID", null, isThrow);
        String password = getConfigValue(props, "SMTPUserPassword", null, isThrow);
        String userIdEnc = getConfigValue(props, "SMTPUserID_encrypted", null, isThrow);
        String passwordEnc = getConfigValue(props, "SMTPUserPassword_encrypted", null, isThrow);
        if (!StringUtil.isEmpty(userId)) {
            smtpUserId = userId;
            logProperties.setProperty("SMTPUserID", userId);
        } else {
            logProperties.setProperty("SMTPUserID", null);
        }
        if (!StringUtil.isEmpty(userIdEnc)) {
            // Auth.denc returns an array whose second element is used as the decoded value.
            smtpUserId = Auth.denc(userIdEnc)[1];
            logProperties.setProperty("SMTPUserID", null);
            logProperties.setProperty("SMTPUserID_encrypted", userIdEnc);
        } else {
            logProperties.setProperty("SMTPUserID_encrypted", null);
        }
        if (!StringUtil.isEmpty(password)) {
            smtpUserPassword = password;
            logProperties.setProperty("SMTPUserPassword", password);
        } else {
            logProperties.setProperty("SMTPUserPassword", null);
        }
        if (!StringUtil.isEmpty(passwordEnc)) {
            smtpUserPassword = Auth.denc(passwordEnc)[1];
            logProperties.setProperty("SMTPUserPassword_encrypted", passwordEnc);
            logProperties.setProperty("SMTPUserPassword", null);
        } else {
            logProperties.setProperty("SMTPUserPassword_encrypted", null);
        }
        // A missing ViewerConcurrentCount falls back to the older ViewConcurrentCount key; if that
        // is also missing under defaulting, the Integer.MAX_VALUE default means unlimited.
        int concurrentCount = getConfigInt(props, "ViewerConcurrentCount", Integer.MAX_VALUE, false);
        if (concurrentCount != Integer.MIN_VALUE) {
            PropertiesManager.viewerConcurrentCount = concurrentCount;
        } else {
            int legacyCount = getConfigInt(props, "ViewConcurrentCount", Integer.MAX_VALUE, isThrow);
            if (legacyCount != Integer.MIN_VALUE) {
                PropertiesManager.viewerConcurrentCount = legacyCount;
            }
        }
        viewerTimeout = getConfigInt(props, "ViewerTimeout", 0, isThrow);
        if (viewerTimeout == Integer.MIN_VALUE) {
            viewerTimeout = 0;
        }
        taskRetry = "true".equalsIgnoreCase(getConfigValue(props, "TaskRetry", "true", true));
        // These two reads do not replace Integer.MIN_VALUE, so a missing key under the
        // non-defaulting mode or an unparsable value is stored as that value.
        mailSendRetryCount = getConfigInt(props, "MailSendRetryCount", 0, isThrow);
        mailSendRetryPeriodTime = getConfigInt(props, "MailSendRetryPeriodTime", 30, isThrow);
        taskHoliday = "true".equalsIgnoreCase(getConfigValue(props, "TaskHoliday", "false", true));
        // The holiday manager is built and initialised again on every apply while the feature is
        // on.
        if (taskHoliday) {
            new TaskHolidayManager(taskHolidayPath).init();
        }
        // Every working directory is created or checked; a failure throws and stops the rest of
        // the apply.
        ensureDirectory(taskInfoDir);
        ensureDirectory(tempRepositoryDir);
        ensureDirectory(externalProgramDir);
        ensureDirectory(itemInfoDir);
        enableSSL = "true".equalsIgnoreCase(getConfigValue(props, "EnableSSL", "false", true));
        subjectPrefix = getConfigValue(props, "PrefixSubjectMessage", "", true);
        // smtpUserForAuth and udeClassMap are reset before the scan, so keys that disappeared no
        // longer take effect.
        List mailPropertyList = new ArrayList();
        smtpUserForAuth = "";
        Vector propertyNames = props.propertyNames();
        udeClassMap.clear();
        for (int i = 0; i < propertyNames.size(); i++) {
            String key = (String) propertyNames.get(i);
            if (key.startsWith("OZ_UDE")) {
                String className = props.getProperty(key);
                if (!StringUtil.isEmpty(className)) {
                    // "OZ_UDE." is 7 characters, so "OZ_UDE.report.classname" gives the UDE name
                    // "report"; the class must load from the classpath to be registered.
                    key = key.substring(7, key.lastIndexOf("."));
                    try {
                        Class.forName(className);
                        udeClassMap.put(key, className);
                    } catch (Exception e) {
                        cat.warn("UDE Class [" + key + "=" + className + "] is not classpath error.", e);
                    }
                }
            }
            if (key.startsWith("JavaMail")) {
                String value = props.getProperty(key).trim();
                // "JavaMail." is 9 characters, so "JavaMail.mail.smtp.auth" with value "true" is
                // stored as "mail.smtp.auth=true".
                String mailKey = key.substring(9).trim();
                mailPropertyList.add(mailKey + "=" + value);
                if (mailKey.equalsIgnoreCase("mail.smtp.user")) {
                    smtpUserForAuth = value;
                }
            }
        }
        // The result is an empty array when no JavaMail keys exist, which lets saveProperties
        // iterate it without a null check.
        javaMailProperties = (String[]) mailPropertyList.toArray(new String[0]);
        smtpConnectionTimeout = getConfigInt(props, "SMTPConnectionTimeout", 0, isThrow);
        if (smtpConnectionTimeout == Integer.MIN_VALUE) {
            smtpConnectionTimeout = 0;
        }
        smtpSendTimeout = getConfigInt(props, "SMTPSendTimeout", 0, isThrow);
        if (smtpSendTimeout == Integer.MIN_VALUE) {
            smtpSendTimeout = 0;
        }
        // The class is loaded with its no-argument constructor and given this class's logger. Any
        // Throwable during loading or init turns idle time off and clears the class name and
        // object.
        idleTimeActive = "true".equalsIgnoreCase(getConfigValue(props, "IdleTime.Active", "false", false));
        idleTimeClassName = getConfigValue(props, "IdleTime.Classname", "", true);
        try {
            if (idleTimeClassName.length() > 0) {
                idleTimeObject = Class.forName(idleTimeClassName).newInstance();
                cat.debug("oz scheduler idletime service init.");
                if (idleTimeObject instanceof OZSchedulerIdleTime) {
                    ((OZSchedulerIdleTime) idleTimeObject).init(((OZCategory) cat).getCategory());
                } else {
                    ((OZSchedulerIdleTimeOZLog) idleTimeObject).init(cat);
                }
            }
        } catch (Throwable e) {
            cat.warn("IdleTime Class [" + idleTimeClassName + "] is not classpath error.", e);
            idleTimeObject = null;
            idleTimeActive = false;
            idleTimeClassName = "";
        }
        idleTimeOvertime = getConfigInt(props, "IdleTime.Overtime", 0, isThrow);
        if (idleTimeOvertime == Integer.MIN_VALUE) {
            idleTimeOvertime = 0;
        }
        // Starts the idle clock at load time when idle tracking is usable.
        if (idleTimeObject != null && idleTimeOvertime > 0) {
            PropertiesManager.idleTime = System.currentTimeMillis();
        }
        // The memory percentage applies only with unlimited viewers on the Applet viewer;
        // otherwise it is forced to 0.
        if (PropertiesManager.viewerConcurrentCount == Integer.MAX_VALUE && viewerType.equalsIgnoreCase("Applet")) {
            memoryPercentage = getConfigInt(props, "LimitedViewerCount_MemoryPercentage", 0, isThrow);
            if (memoryPercentage == Integer.MIN_VALUE) {
                memoryPercentage = 0;
            }
        } else {
            memoryPercentage = 0;
        }
        // The old handler is stopped and dropped before the new value is read, so a delete time of
        // 0 or less leaves repository cleanup off.
        if (repositoryFileCleanHandler != null) {
            repositoryFileCleanHandler.stop();
            repositoryFileCleanHandler = null;
        }
        repositoryFileDeleteTime = getConfigInt(props, "RepositoryFileDeleteTime", 0, isThrow);
        if (repositoryFileDeleteTime == Integer.MIN_VALUE) {
            repositoryFileDeleteTime = 0;
        }
        if (repositoryFileDeleteTime > 0) {
            repositoryFileCleanHandler = new RepositoryFileCleanHandler(repositoryFileDeleteTime);
            repositoryFileCleanHandler.start();
        }
        // The handler is stopped here as well, so later branches start from no handler.
        if (tempRepositoryFileCleanHandler != null) {
            tempRepositoryFileCleanHandler.stop();
            tempRepositoryFileCleanHandler = null;
        }
        tempRepositoryFileDeleteDay = getConfigInt(props, "TempRepositoryFileDeleteDay", 0, isThrow);
        if (tempRepositoryFileDeleteDay == Integer.MIN_VALUE) {
            tempRepositoryFileDeleteDay = 0;
        }
        String cronExpression = getConfigValue(props, "TempRepositoryFileDeleteCronExpression", "", isThrow);
        // Validation goes through oz.scheduler.quartz.OZCronExpression.isValid by reflection. An
        // exception from the call clears the expression and sets the delete day to 0, which
        // disables both the cron and the handler cleanup.
        if (!StringUtil.isEmpty(cronExpression) && tempRepositoryFileDeleteDay > 0) {
            try {
                Object cronValidator = Class.forName("oz.scheduler.quartz.OZCronExpression").newInstance();
                cronValidator.getClass().getMethod("isValid", String.class).invoke(cronValidator, cronExpression);
                tempRepositoryFileDeleteCronExpression = cronExpression;
            } catch (ClassNotFoundException e) {
                cat.warn("Cron ClassLoader Exception =" + e.getLocalizedMessage());
                String cronValue = "";
                tempRepositoryFileDeleteCronExpression = "";
                tempRepositoryFileDeleteDay = 0;
            } catch (Exception e) {
                tempRepositoryFileDeleteCronExpression = "";
                cat.warn("TempRepositoryFileDeleteCronExpression option value is invalid : " + "");
                tempRepositoryFileDeleteDay = 0;
            }
        } else {
            tempRepositoryFileDeleteCronExpression = "";
        }
        try {
            // At startup a cron is created only when an expression survived validation. On reload
            // any old cron is closed first and replaced, or closed when no expression remains. If
            // getInstance throws, tempRepositoryCron stays null and the handler below takes over.
            if (isStartup) {
                if (!StringUtil.isEmpty(tempRepositoryFileDeleteCronExpression) && tempRepositoryFileDeleteDay > 0) {
                    tempRepositoryCron = OZQuartzCron.getInstance(getTempRepositoryDir(), tempRepositoryFileDeleteCronExpression, tempRepositoryFileDeleteDay);
                    tempRepositoryCron.start();
                }
            } else if (!StringUtil.isEmpty(tempRepositoryFileDeleteCronExpression) && tempRepositoryFileDeleteDay > 0) {
                if (tempRepositoryCron != null) {
                    tempRepositoryCron.close();
                    tempRepositoryCron = null;
                }
                tempRepositoryCron = OZQuartzCron.getInstance(getTempRepositoryDir(), tempRepositoryFileDeleteCronExpression, tempRepositoryFileDeleteDay);
                tempRepositoryCron.start();
            } else if (tempRepositoryCron != null) {
                tempRepositoryCron.close();
                tempRepositoryCron = null;
            }
        } catch (Exception e) {
            cat.warn("cron error: " + e);
        }
        // Cron 설정이 없으면 기본 임시 파일 삭제 처리 사용
        if (tempRepositoryFileDeleteDay > 0 && tempRepositoryCron == null) {
            // Both branches start a new handler; the stop in the else branch finds none, because
            // the handler was already cleared above.
            if (isStartup) {
                tempRepositoryFileCleanHandler = new TempRepositoryFileCleanHandler(tempRepositoryFileDeleteDay);
                tempRepositoryFileCleanHandler.start();
            } else {
                if (tempRepositoryFileCleanHandler != null) {
                    tempRepositoryFileCleanHandler.stop();
                    tempRepositoryFileCleanHandler = null;
                }
                tempRepositoryFileCleanHandler = new TempRepositoryFileCleanHandler(tempRepositoryFileDeleteDay);
                tempRepositoryFileCleanHandler.start();
            }
        }
        // Read with defaulting, so a missing key resets unique naming to the "false" default.
        uniqueFileName = "true".equalsIgnoreCase(getConfigValue(props, "RepositoryUniqueFileName", PropertiesManager.defaultUniqueFileName, true));
        // Stored in minutes; getTaskWaitTimeout converts it to seconds. Integer.MIN_VALUE from a
        // missing or unparsable value becomes 0.
        taskWaitTimeout = getConfigInt(props, "TaskWaitTimeout", 0, isThrow);
        if (taskWaitTimeout == Integer.MIN_VALUE) {
            taskWaitTimeout = 0;
        }
        taskWaitLimit = getConfigInt(props, "TaskWaitLimit", 0, isThrow);
        if (taskWaitLimit == Integer.MIN_VALUE) {
            taskWaitLimit = 0;
        }
    }
    
    /**
     * Reads the bootstrap properties from a file path; any I/O failure becomes error 20602002.
     */
    private SortProperties loadPropertiesFromFile(String path) throws SchedulerException {
        try {
            FileInputStream in = new FileInputStream(path);
            System.out.println("Found '" + path + "' in %SCH_HOME%/conf.");
            SortProperties props = new SortProperties();
            props.load(in);
            return props;
        } catch (IOException e) {
            throw new SchedulerException(20602002, "Fail to read a Properties file '" + path + "'.");
        }
    }
    
    /**
     * Looks for the file at the classpath root first, then under /conf; a missing resource gives
     * 20602001 and a read failure 20602002.
     */
    private SortProperties loadPropertiesFromClasspath(String fileName) throws SchedulerException {
        InputStream resourceAsStream = getClass().getResourceAsStream("/" + fileName);
        if (resourceAsStream == null) {
            resourceAsStream = getClass().getResourceAsStream("/conf/" + fileName);
        }
        if (resourceAsStream == null) {
            throw new SchedulerException(20602001, "Can't find '" + fileName + "'. Check CLASS_PATH.");
        }
        System.out.println("Found '" + fileName + "' in CLASS_PATH.");
        SortProperties props = new SortProperties();
        try {
            props.load(resourceAsStream);
            return props;
        } catch (IOException e) {
            throw new SchedulerException(20602002, "Can't read '" + fileName + "'. in your CLASS_PATH");
        }
    }

    private static String logCfgFilePath = "";
    /**
     * Set by startLoader and checked at the end of loadLogConfigurationFile.
     */
    private static boolean loaderOnly;
    
    private static String rawLogConfigPath = "";
    
    private static String html5ManagerPath = "";
    
    private static String rawHtml5ManagerPath = "";
    
    /**
     * Resolved home directory that replaceSCHHOME substitutes for %SCH_HOME%; empty until
     * loadConfigurationFiles sets it.
     */
    private static String schedulerHomePath = "";
    
    /**
     * These hold %SCH_HOME%-expanded directories, set from the raw paths by applyProperties.
     */
    private static String taskInfoDir;
    
    private static String itemInfoDir;
    
    private static String tempRepositoryDir;
    
    private static String repositoryRootDir;
    
    private static String externalProgramDir;
    
    /**
     * These hold the raw configured text, written back by saveProperties so %SCH_HOME% markers are
     * kept.
     */
    private static String schedulingInfoFilePath = "";
    
    private static String tempRepositoryFilePath = "";
    
    private static String repositoryFileRootPath = "";
    
    private static String externalProgramFilePath = "";
    
    private static boolean errorNotifyToSender;
    
    private static String viewerType;
    
    /**
     * Integer.MIN_VALUE until the bootstrap properties are read, and it stays so when
     * SchedulerPort is missing.
     */
    private static int schedulerPortNo = Integer.MIN_VALUE;
    
    private static String smtpServer = "";
    
    private static String mailFrom = "";
    
    private static int smtpServerPort;
    
    /**
     * Result log size in bytes, converted by parseSizeBytes from ResultLog.MaxFileSize.
     */
    private static long maxResultFileSize;
    
    private static int maxResultBackupIndex;
    
    private static boolean viewerDebug = false;
    
    private static String alternativeFontsPath;
    
    public static int getSchedulerPortNo() {
        return schedulerPortNo;
    }
    
    public static String getRepositoryRootDir() {
        return repositoryRootDir;
    }
    
    public static String getExternalProgramDir() {
        return externalProgramDir;
    }

    public static String getViewerType() {
        return viewerType;
    }
    
    public static boolean isErrorNotify() {
        return errorNotifyToSender;
    }
    
    public static long getMaxResultFileSize() {
        return maxResultFileSize;
    }
    
    public static int getMaxResultBackupIndex() {
        return maxResultBackupIndex;
    }

    private static String logAppenderFileName;
    
    public static String getLogAppenderFileName() {
        return logAppenderFileName;
    }
    
    public static boolean getDebugMode() {
        return viewerDebug;
    }
    
    /**
     * Both viewer directories sit directly under the resolved home directory.
     */
    public static String getViewerDir() {
        return schedulerHomePath + "/viewer";
    }
    
    public static String getAViewerDir() {
        return schedulerHomePath + "/aviewer";
    }
    
    /**
     * 로그 설정 파일 위치를 리턴.
     */
    public static String getLogCfgFileName() {
        return logCfgFilePath;
    }
    
    /**
     * Replaces only the first %SCH_HOME%: with home "/opt/sched", "%SCH_HOME%/conf/x" becomes
     * "/opt/sched/conf/x". Text without the marker and null pass through unchanged.
     */
    public static String replaceSCHHOME(String src){
        if(src == null)    {
            return null;
        }
        String tt = "%SCH_HOME%";
        
        int k = src.indexOf(tt);
        if(k != -1){
            src = src.substring(0, k) + schedulerHomePath + src.substring(k+tt.length());
        }
        return src;
    }
    
    /**
     * Replaces only the first %HOST_NAME% with the host name from LicenseChecker.
     */
    public static String replaceHostName(String src){
        String tt = "%HOST_NAME%";
        
        int k = src.indexOf(tt);
        if(k != -1){
            src = src.substring(0, k) + getHostName() + src.substring(k+tt.length());
        }
        
        return src;    
    }
    
    public static String getHostName(){
        return LicenseChecker.getHostname();
    }
    
    public static String getTaskInfoDir() {
        return taskInfoDir;
    }
    
    public static String getItemInfoDir() {
        return itemInfoDir;
    }
    
    public static String getTempRepositoryDir() {
        return tempRepositoryDir;
    }
    
    public static boolean isAccessSettingEnabled() {
        return accessSettingEnabled;
    }
    
    public static boolean isAccessControl() {
        return accessControl;
    }
    
    public static boolean isLogRouter() {
        return logRouter;
    }
    
    public static HashSet getAccessAllowList() {
        return accessAllowList;
    }
    
    /**
     * True only when log routing is on and the name in OZLogThreadLocal for the current thread is
     * non-empty and in the allow list.
     */
    public static boolean isLogRouterEnabled() {
        if(logRouter == false) return false;
        if(StringUtil.isEmpty(OZLogThreadLocal.get())) return false;            
        if(accessAllowList.contains(OZLogThreadLocal.get())) return true;
        return false;
    }
    
    /**
     * Same test as the thread-based form, but for an explicit name.
     */
    public static boolean isLogRouterEnabled(String name) {
        if(logRouter == false) return false;
        if(StringUtil.isEmpty(name)) return false;
        if(accessAllowList.contains(name)) return true;
        return false;
    }

    public static boolean isAccessDenied() {
        if(accessControl == false) return true;
        if(StringUtil.isEmpty(ThreadContext.getThreadValue())) return false;
        if(accessAllowList.contains(OZLogThreadLocal.get())==false) return false;
        return true;
    }
    
    /**
     * Set by applyProperties from LeaveDataModuleWhenExportingReport, which must be exactly
     * "true".
     */
    public static boolean getLeaveDMWhenExport(){
        return leaveDataModuleWhenExport;
    }
    
    private static boolean leaveDataModuleWhenExport = false;
    
    private static boolean useUSL = true;
    
    public static boolean getUseUSL() {
        return useUSL;
    }
}
