/*
 * Shared scheduler constants: strings naming settings, paths and files, single-character task
 * states, and numbered task kinds with text labels. Interface fields are implicitly public, static
 * and final, so any class can read them, and an implementing class sees them unqualified. Several
 * constants hold the same string, so editing one leaves its twin unchanged, and code comparing by
 * value cannot tell them apart.
 */
package oz.scheduler;

public interface SchedulerConstants {
	/**
	 * REPOSITORY_ROOT_DIR_NAME holds the same value as HTML5MANAGER_DIR_NAME and HTML2OZ_DIR_NAME
	 * further down.
	 */
	final static String TASK_INFO_DIR_NAME = "SchedulingInfoFilePath";
	final static String RMI_PORT_NO_NAME = "SchedulerPort";
	final static String TEMP_REPOSITORY_DIR_NAME = "TempRepositoryFilePath";
	final static String REPOSITORY_ROOT_DIR_NAME = "RepositoryFileRootPath";
	final static String EXP_REPOSITORY_DIR_NAME = "ExternalProgramFilePath";
	final static String USE_SMPT = "UseSMTP";
	final static String SMTP_SERVER_NAME = "SMTPServer";
	final static String SMTP_SERVER_PORT_NAME = "SMTPServerPort";
	final static String MAIL_FROM_NAME = "MailFrom";
	final static String MAIL_CHARACTERSET = "MailCharacterSet";
	final static String MAIL_ENABLE_SSL = "EnableSSL";
	final static String MAIL_SUBJECT_PREFIX = "PrefixSubjectMessage";
	final static String JAVA_MAIL_PROPERTIES = "JavaMailProperties";
	final static String SMTP_CONNECTIONTIMEOUT = "SMTPConnectionTimeout";
	final static String SMTP_SENDTIMEOUT = "SMTPSendTimeout";
	final static String KEY_REMOVE_PARAM_FILE = "REMOVE_PARAM_FILE";
	final static String KEY_LEAVE_DM_WHEN_EXPORT = "LeaveDataModuleWhenExportingReport";
	final static String KEY_HOME = "path.oz.scheduler.home";
	/**
	 * KEY_PORT repeats the value of RMI_PORT_NO_NAME, SchedulerPort, so either constant yields the
	 * same string.
	 */
	final static String KEY_PORT = "SchedulerPort";
	final static String KEY_FILENAME = "path.scheduler.file";
	final static String KEY_LICENSE = "path.scheduler.license";
	final static String KEY_LOG_FILENAME = "path.scheduler_log.file";
	final static String KEY_TASKHOLIDAY_FILENAME = "path.taskholiday.file";
	final static String KEY_REAL_HOME = "%OZ_RUNNING_PATH%";
	final static String KEY_SVGVIWER_FILENAME = "path.scheduler_svgviewer.file";
	final static String KEY_HTML5MANAGER_FILENAME = "path.html5manager.file";
	final static String KEY_QRCODE_FILENAME = "path.ozqrcode.file";
	final static String KEY_HTML52EFORM_FILENAME = "path.html2eform.file";
	final static String ERROR_NOTIFY_NAME = "ErrorNotifyToSender";
	final static String RESULT_LOG = "result.log";
	/**
	 * The result log names share the ResultLog. prefix, except MAX_HISTROY, which uses
	 * ROLLING_FILE. instead.
	 */
	final static String MAX_FILE_SIZE_NAME = "ResultLog.MaxFileSize";
	final static String MAX_BACKUP_INDEX_NAME = "ResultLog.MaxBackupIndex";
	final static String MAX_HISTROY="ROLLING_FILE.MaxHistory";
	final static String RESULT_LOLLING_TYPE="ResultLog.RollingType";
	final static String RESULT_DATEPATTERN="ResultLog.DatePattern";
	
	final static String SERVER_USE_USL = "USL.useCheck";
	
	/**
	 * The three states and DUMMY_TYPE use four distinct characters, W, R, P and X, so a single
	 * char comparison never confuses them.
	 */
	final static char STATUS_WAITING = 'W';
	final static char STATUS_RUNNING = 'R';
	final static char STATUS_SCHEDULING_PAUSE ='P';
	final static char DUMMY_TYPE = 'X';
	final static String VIEWER_TYPE = "ViewerType";
    final static String VIEW_TYPE = "ViewType";
    final static String AlternativeFontsPath = "AlternativeFontsPath";
	/**
	 * ViewerType_NONE holds NONE, the same string as TASK_BASIC_EX_STR below.
	 */
	final static String ViewerType_APPLET = "Applet";
	final static String ViewerType_ACTIVEX = "ActiveX";
	final static String ViewerType_1_3 = "Sun1.3";
	final static String ViewerType_NONE = "NONE";
	final static String ViewerType_EXE = "EXE";
	final static String Viewer_Concurrent_Count = "ViewerConcurrentCount";
    final static String View_Concurrent_Count = "ViewConcurrentCount";
	final static String Viewer_Timeout = "ViewerTimeout";

	final static String LOG_APPENDER_FILE = "log4j.appender.F1.File";
	/**
	 * Task kinds run 0 through 7 with no gaps; the _STR labels below follow the same order for 0
	 * through 6, and TASK_ITEM_UPLOAD, 7, has no label.
	 */
	final static int TASK_BASIC = 0;
	final static int TASK_DIRECT = 1;
	final static int TASK_OZU = 2;
	final static int TASK_SDM = 3;
	final static int TASK_PRINT = 4;
	final static int TASK_BASIC_EX = 5;
	final static int TASK_AVIEWERTAG = 6;
	final static int TASK_ITEM_UPLOAD = 7;
	
	/**
	 * Labels line up by position, so TASK_SMD_STR, holding SDM, sits in the slot of TASK_SDM, 3,
	 * and TASK_DIRECT_STR, viewerTag, in that of TASK_DIRECT, 1.
	 */
	final static String TASK_BASIC_STR = "default";
	final static String TASK_DIRECT_STR = "viewerTag";
	final static String TASK_OZU_STR = "OZU";
	final static String TASK_SMD_STR = "SDM";
	final static String TASK_PRINT_STR = "PRINT";
	final static String TASK_BASIC_EX_STR = "NONE";
	final static String TASK_AVIEWERTAG_STR = "AViewerTag";
	
	final static String SMTP_ID = "SMTPUserID";
	final static String SMTP_PW = "SMTPUserPassword";
	/**
	 * The _encrypted names are the plain SMTP ID and password names with a suffix added, so each
	 * pair differs only by that suffix.
	 */
	final static String SMTP_ID_ENC = "SMTPUserID_encrypted";
	final static String SMTP_PW_ENC = "SMTPUserPassword_encrypted";
	final static String MAILSEND_RETRY_COUNT = "MailSendRetryCount";
	final static String MAILSEND_RETRY_PERIODTIME = "MailSendRetryPeriodTime";
	
	final static String TASK_HOLIDAY = "TaskHoliday";
	
	final static String IDLETIME_CLASSNAME = "IdleTime.Classname";
	final static String IDLETIME_OVERTIME = "IdleTime.Overtime";
	final static String IDLETIME_ACTIVE = "IdleTime.Active";
	
	final static String Limited_ViewerCount_MemoryPercentage = "LimitedViewerCount_MemoryPercentage";

	/**
	 * The SVG viewer and HTML5 manager groups each pair a path, delete time, server URL and
	 * immediate-delete name; the HTML5 names start with a capital letter, so case-sensitive
	 * comparison treats deleteFileTime and DeleteFileTime as different.
	 */
	final static String SVGVIEWER_DIR_NAME = "html5SVGViewerRepositoryFilePath";
	final static String SVGVIEWER_DELETEFILETIME = "deleteFileTime";
	final static String SVGVIEWER_CONNECTION_SERVLET = "html5SVGServerURL";
	final static String SVGVIEWER_DELETE_FILE_IMMEDIATELY = "deleteFileImmediately";

	final static String HTML5MANAGER_DIR_NAME = "RepositoryFileRootPath";
	final static String HTML5MANAGER_DELETEFILETIME = "DeleteFileTime";
	final static String HTML5MANAGER_CONNECTION_SERVLET = "ServerURL";
	final static String HTML5MANAGER_DELETE_FILE_IMMEDIATELY = "DeleteFileImmediately";
	final static String REPOSITORYFILE_DELETETIME = "RepositoryFileDeleteTime";	
	
	final static String TASK_RETRY = "TaskRetry";
	final static String UNIQUE_FILENAME = "RepositoryUniqueFileName";
	final static String TEMPREPOSITORYFILE_DELETEDAY = "TempRepositoryFileDeleteDay";
	final static String TEMPREPOSITORYFILE_DELETE_CRONEXP = "TempRepositoryFileDeleteCronExpression";
	/**
	 * These three values reappear unchanged as REPOSITORY_STORAGETYPE, GOOGLE_BUCKET and
	 * GOOGLE_CREDENTIALS further down.
	 */
	final static String REPOSITORY_STORAGE_TYPE = "RepositoryStorageType";
	final static String GOOGLE_CLOUD_STORAGE_BUCKET = "GoogleCloudStorageBucket";
	final static String GOOGLE_APPLICATION_CREDENTIALS = "GoogleApplicationCredentials";
	
	final static String ITEM_INFO_DIR_NAME = "SchedulingItemInfoFilePath";	
	
	final static String TASK_WAIT_TIMEOUT = "TaskWaitTimeout";
	final static String TASK_WAIT_LIMIT = "TaskWaitLimit";

	final static String QRCODE_USEQRCODE = "USE_QRCODE";
	final static String QRCODE_ORIGINAL_FILEPATH = "ORIGINAL_FILE_PATH";
	final static String QRCODE_COMPANYID = "COMPANY_ID";
	final static String QRCODE_PRIVATEKEY = "PRIVATE_KEY";
	final static String QRCODE_SIGN_PRIVATEKEY = "SIGN_PRIVATE_KEY";
	final static String QRCODE_PUBLICKEY = "PUBLIC_KEY";
	final static String QRCODE_COMPANYNAME = "COMPANY_NAME";
	final static String QRCODE_SERVERURL = "SERVER_URL";
	final static String QRCODE_QRCODETYPE = "QRCODE_TYPE";

	/**
	 * HTML2OZ_DIR_NAME and HTML2OZ_DELETEFILETIME repeat values already held by
	 * REPOSITORY_ROOT_DIR_NAME and HTML5MANAGER_DELETEFILETIME.
	 */
	final static String HTML2OZ_DIR_NAME = "RepositoryFileRootPath";
	final static String HTML2OZ_EXCUTEPATH = "ExecutePath";
	final static String HTML2OZ_ARGUMENTJSONFILEPATH = "ArgumentJSONFilePath";
	final static String HTML2OZ_DELETEFILETIME = "DeleteFileTime";
	final static String HTML2OZ_CONCURRENTCOUNT = "ConcurrentCount";
	final static String HTML2OZ_LIBRARYTYPE = "LibraryType";
	final static String HTML2OZ_OZRJSFILEPATH = "OZRJSFilePath";
	final static String HTML2OZ_CONVERTERJSFILEPATH = "ConverterJSFilePath";
	final static String HTML2OZ_MINIDLE = "MinIdle";
	final static String HTML2OZ_MAXIDLE = "MaxIdle";
	final static String HTML2OZ_MINEVICTABLEIDLEDURATION = "MinEvictableIdleDuration";
	final static String HTML2OZ_LIBRARYTYPE_CODE = "LibraryTypeCode";
	final static String HTML2OZ_CONTEXT_CODE = "ContextCode";
	final static String HTML2OZ_WRITERATIO = "WriteRatio";

	final static String REPOSITORY_STORAGETYPE = "RepositoryStorageType";
	final static String GOOGLE_BUCKET = "GoogleCloudStorageBucket";
	final static String GOOGLE_CREDENTIALS = "GoogleApplicationCredentials";

	final static String AWS_S3_REGION = "AwsS3Region";
	final static String AWS_S3_ACCESSKEY = "AwsS3AccessKey";
	final static String AWS_S3_SECRETKEY = "AwsS3SecretKey";
	final static String AWS_S3_BUCKET = "AwsS3Bucket";



	/**
	 * The three extensions include their leading dot, so they can be appended straight to a base
	 * name, for example temp plus .zip.
	 */
	final static String HTML2OZ_LIBRARYTYPE_CONVERTER = "converter";
	final static String HTML2OZ_ERRORMARK = "error.mark";
	final static String HTML2OZ_TEMP = "temp";
	final static String HTML2OZ_HTMLEXT = ".html";
	final static String HTML2OZ_OZREXT = ".ozr";
	final static String HTML2OZ_ZIPEXT = ".zip";
	final static String HTML2OZ_FONTS = "fonts";
	final static String HTML2OZ_BOUNDJSON = "bound.json";
	final static String HTML2OZ_OZRJSNAME = "ozr.js";
	final static String HTML2OZ_CONVERTERJSNAME = "converter.js";
	final static String HTML2OZ_COMMANDJSONNAME = "command.json";


	final static String ACCESS_SETTING_TYPE = "AccessSetting.Type";
	final static String ACCESS_SETTING_IDS = "AccessSetting.IDs";
		
	final static String SCHEDULERAPI_SUFFIX = "$api$";

}
