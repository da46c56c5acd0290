package oz.scheduler.cp;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.OZLogThreadLocal;
import oz.OZThreadLocal;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkSchedulerAPI;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerApiFactory;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.scheduler.item.ItemInfo;
import oz.scheduler.item.ItemLoader;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.item2.ItemResult;
import oz.scheduler.run.ExportRunner;
import oz.scheduler.run.PeriodicallyCheck;
import oz.scheduler.run.TaskExporter;
import oz.scheduler.run.WaitingTaskThread;
import oz.scheduler.task.DataJob;
import oz.scheduler.task.ExportRequest;
import oz.scheduler.task.SchedulerTask;
import oz.scheduler.task.ServerDirectory;
import oz.scheduler.udl.impl.OZRequestTargetImpl;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public class OutterProcAPI {
	private static OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION+".OutterProcAPI");
	private static OZLog schedulerMonitorLog = OZLogManager.getLogger("scheduler_monitor");
	static final OZLog forceDebugLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG + "OutterProcAPI");
	static final Hashtable threadNames = new Hashtable();
	public OutterProcAPI(){
		forceDebugLog.setPriority("FORCEDEBUG");		
	}
	
	private int getSerialIndex() {
		return PropertiesManager.getSerialIndex();
	}
	
	public boolean login(ServerInfo si) throws SchedulerException {
		try {
			OZFrameworkSchedulerAPI fSchedulerAPIObj = SchedulerApiFactory.createApi(si);
			fSchedulerAPIObj.getUSL("", "/", null);
			boolean isAdmin = fSchedulerAPIObj.loginToServer();
			if (isAdmin)	si.setUserType('A');
			return isAdmin;
		} catch (OZCPException ozcpe) {
			throw new SchedulerException(20603001, ozcpe.getMessage());
		}
	}
	
	public SortProperties getLogConfiguration() throws SchedulerException{
		return PropertiesManager.getLogConfiguration(true);
	}
	
	public byte[] getLogFile(String json) throws SchedulerException {
		logger.info("Receive request to download log");
		try {
			int fileNameIndex = PropertiesManager.getLogAppenderFileName().lastIndexOf('/');
			String logDir = PropertiesManager.getLogAppenderFileName().substring(0, fileNameIndex+1);
			String logPath = logDir+json;
			File logFile = new File(logPath);
			if (!isInsideDirectory(logFile, logDir)) {
				throw new SchedulerException(20301004, "Invalid log file name.");
			}
			byte[] byteArray = new byte[(int)logFile.length()];		
			InputStream is = null;
			try{
				is = new BufferedInputStream(new FileInputStream(logFile));
				is.read(byteArray, 0, byteArray.length);
				return byteArray;
			} finally {
				StreamCloser.close(is);
			}			
		} catch (IOException ioe) {
			throw new SchedulerException(20301004, ioe.getMessage());
		}
	}
	
	private boolean isInsideDirectory(File file, String dir) throws IOException {
		String base = new File(dir.length() == 0 ? "." : dir).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	/**
	 * Send recent logs(OZSchedulerMainLog.log,OZSchedulerMainLog.log.1,OZSchedulerMainLog.log.2..).
	 * @param lastSentTime a last sent time in milli seconds
	 * @param offset a offset of a log
	 * @param isRealTime true if this request is called from real time log viewer
	 * @return a RecentLogData
	 * @throws SchedulerException if an error was found
	 */
	public final RecentLogData getRecentLogs(long lastSentTime, int offset, boolean isRealTime) throws SchedulerException{
		
		if(isRealTime) logger.debug("Real-time log request["+lastSentTime+","+offset+"]");
		
		RecentLogData log = new RecentLogData();
		
		File[] allLogFiles = getLogFileList(lastSentTime);
		
		if(0==allLogFiles.length){
			String errorMessage = "There is no log file.";
			logger.error(errorMessage);
			throw new SchedulerException(20301004, errorMessage);
		}
		
		// Oldest file first
		sortFilesByTime(allLogFiles , true);

		//Return latest file if lastSentTime and offset are -1
		if(-1 == lastSentTime && -1 == offset){
			File latestLogFile = allLogFiles[allLogFiles.length-1];
			log.setLastSentTime(latestLogFile.lastModified());
			log.setOffset((int)latestLogFile.length());
			if(isRealTime==true) log.setByteArray("Starting real-time log transfer.\n".getBytes());
			else log.setByteArray("".getBytes());
			return log;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		for(int i=0; i<allLogFiles.length; i++){
			int copiedBytes = copyFileContent(allLogFiles[i],baos,offset);
			log.setOffset(offset+copiedBytes);
			log.setLastSentTime(allLogFiles[i].lastModified());
			//Set offset 0 if makeup the next log file
			offset = 0;
			
		}
		
		log.setByteArray(baos.toByteArray());
		if(isRealTime) logger.debug("Sending real-time log.["+"time:"+log.getLastSentTime()+", offset:"+log.getOffset()+", size:"+log.getByteArray().length+"]");
		return log;

	}
	
	/**
	 * Send recent monitor logs.
	 * @param lastSentTime a last sent time in milli seconds
	 * @param offset a offset of a log
	 * @param isRealTime true if this request is called from real time log viewer
	 * @return a RecentLogData
	 * @throws SchedulerException if an error was found
	 */
	public final RecentLogData getMonRecentLogs(long lastSentTime, int offset, boolean isRealTime) throws SchedulerException{
		
		if(isRealTime) logger.debug("Real-time log request["+lastSentTime+","+offset+"]");
		
		RecentLogData log = new RecentLogData();
		
		File[] allLogFiles = getMonLogFileList(lastSentTime);
		
		if(0==allLogFiles.length){
			String errorMessage = "There is no log file.";
			logger.error(errorMessage);
			throw new SchedulerException(20301004, errorMessage);
		}
		
		// Oldest file first
		sortFilesByTime(allLogFiles , true);

		//Return latest file if lastSentTime and offset are -1
		if(-1 == lastSentTime && -1 == offset){
			File latestLogFile = allLogFiles[allLogFiles.length-1];
			log.setLastSentTime(latestLogFile.lastModified());
			log.setOffset(countFileBytes(latestLogFile));
			log.setByteArray("Starting real-time monitor log transfer.\n".getBytes());
			return log;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		for(int i=0; i<allLogFiles.length; i++){
			int copiedBytes = copyFileContentLines(allLogFiles[i],baos,offset);
			log.setOffset(offset+copiedBytes);
			log.setLastSentTime(allLogFiles[i].lastModified());
			//Set offset 0 if makeup the next log file
			offset = 0;
			
		}
		
		log.setByteArray(baos.toByteArray());
		if(isRealTime) logger.debug("Sending real-time log.["+"time:"+log.getLastSentTime()+", offset:"+log.getOffset()+", size:"+log.getByteArray().length+"]");
		return log;

	}
	
	/**
	 * Sort an array of files order by last modified time(milli seconds).
	 * @param files an array of File
	 * @param oldestFirst if true,the array will be sorted by a oldest first,if false,the array will be sorted by a latest first
	 * @return an array of File sorted
	 * @throws IllegalArgumentException if an argument is null
	 */
	private final File[] sortFilesByTime(File[] files, boolean oldestFirst){
		
		if(null==files)
			throw new IllegalArgumentException("argument must not be null");
		
		if(files.length<2)
			return files;
		
		for(int i=0; i<files.length-1; i++){
			for(int j=0; j<files.length-1-i; j++){
				File file1 = files[j];
				File file2 = files[j+1];
				if(true == oldestFirst){
					if(file1.lastModified()>file2.lastModified()){
						files[j] = file2;
						files[j+1]= file1;
					}
				}else{
					if(file1.lastModified()<file2.lastModified()){
						files[j] = file2;
						files[j+1]= file1;
					}
				}
			}
		}

		return files;
	}
	
	/**
	 * Copy the file to a specified outputStream from a designated offset.
	 * @param file a File to copy contents from.
	 * @param outputStream a OutputStream to copy contents to.
	 * @param offset a offset of file contents in plus
	 * @return the number of the copied
	 */
	private final int copyFileContent(File file,OutputStream outputStream,long offset){

		BufferedInputStream bis = null;
		int totalCopy = 0;

		try {
			bis = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e1) {
			return totalCopy;
		}

		byte[] readBuff = new byte[2048];
		int copied = -1;
		try{
			totalCopy = 0;
			bis.skip(offset);
			while((copied=bis.read(readBuff))>0){
				outputStream.write(readBuff,0,copied);
				totalCopy+=copied;
			}
		}catch(IOException ioe){
			//Ignore
		} finally {
			StreamCloser.close(bis);
		}
		
		
		return totalCopy;
	}
	
	/**
	 * Copy the file to a specified outputStream from a designated offset.
	 * @param file a File to copy contents from.
	 * @param outputStream a OutputStream to copy contents to.
	 * @param offset a offset of file contents in plus
	 * @return the number of the copied
	 */
	private final int copyFileContentLines(File file,OutputStream outputStream,long offset){

		BufferedInputStream bis = null;
		int totalCopy = 0;

		try {
			bis = new BufferedInputStream(new LineNumberInputStream(new FileInputStream(file)));
		} catch (FileNotFoundException e1) {
			return totalCopy;
		}

		byte[] readBuff = new byte[2048];
		int copied = -1;
		try{
			totalCopy = 0;
			bis.skip(offset);
			while((copied=bis.read(readBuff))>0){
				outputStream.write(readBuff,0,copied);
				totalCopy+=copied;
			}
		}catch(IOException ioe){
			//Ignore
		} finally {
			try {
				if(bis!=null) bis.close();
			} catch (IOException e) {}
		}
		
		
		return totalCopy;
	}
	
	/**
	 * Counts the bytes of the file.
	 * @param file a File to count
	 * @return the number of bytes read
	 */
	private int countFileBytes(File file){
		BufferedInputStream bis = null;
		int totalCopy = 0;

		try {
			bis = new BufferedInputStream(new LineNumberInputStream(new FileInputStream(file)));
		} catch (FileNotFoundException e1) {
			return totalCopy;
		}

		byte[] readBuff = new byte[2048];
		int copied = -1;
		try{
			totalCopy = 0;
			while((copied=bis.read(readBuff))>0){
				totalCopy+=copied;
			}
		}catch(IOException ioe){
			//Ignore
		} finally {
			try {
				if(bis!=null) bis.close();
			} catch (IOException e) {}
		}
		return totalCopy;
	}
	
	/**
	 * Returns the list of names of the real time log file.<br>
	 * @return String list of the name of the real time log file
	 * @throws SchedulerException if an error was found
	 */
	public String[] getLogFileNames() throws SchedulerException{
		File[] fileList = getLogFileList(0);
		String[] names = new String[fileList.length];
		for(int i=0; i<names.length; i++){
			names[i] = fileList[i].getName();
		}
		logger.debug("Getting log file list.");
		return names;
	}
	
	/**
	 * Returns the list of names of the monitor log file.<br>
	 * @return String list of the name of the monitor log file
	 * @throws SchedulerException if an error was found
	 */
	public String[] getMonlogFileNames() throws SchedulerException{
		File[] fileList = getMonLogFileList(0);
		String[] names = new String[fileList.length];
		for(int i=0; i<names.length; i++){
			names[i] = fileList[i].getName();
		}
		logger.debug("Getting monitor log file list.");
		return names;
	}
	
	/**
	 * Returns the list of real time log file.That is lastmodified file list from the designated time.<br>
	 * @param lastSentTime the time of files that you wish to get in milli second
	 * @return File list of real time log file
	 * @throws SchedulerException if an error was found
	 */
	public File[] getLogFileList(long lastSentTime)  throws SchedulerException{
		return getLogFileList(rootPath,lastSentTime);
	}

	final String rootPath = "/";
	
	/**
	 * Returns the list of real time log file.That is lastmodified file list from the designated time.<br>
	 * @param lastSentTime the time of files that you wish to get in milli second
	 * @return File list of real time log file
	 * @throws SchedulerException if an error was found
	 */
	public File[] getLogFileList(String folderName, long lastSentTime) throws SchedulerException {
		SortProperties sp = getLogConfiguration();
		String path = sp.getProperty("ROLLING_FILE.File");
		File srcFile = new File(path);
		if(!srcFile.exists()){
			path = LogConfigurator.getInstance().getMainLogFile();
			srcFile = new File(path);
		}
		File[] list = null;
		if(folderName.equalsIgnoreCase(rootPath)){
			list = new File(srcFile.getParent()).listFiles(new RecentFileFilter(this, srcFile.getName(), lastSentTime));
		} else{
			if(folderName.startsWith(rootPath)) folderName = folderName.substring(1);
			if(StringUtil.isInvalidPath(folderName)) return new File[0];
			list = new File(srcFile.getParent(),folderName).listFiles(new RecentFileFilter(this, srcFile.getName(), lastSentTime));
		}
		if(null==list) list = new File[0];
		return list;
	}
	
	/**
	 * Returns the list of monitor log file.That is lastmodified file list from the designated time.<br>
	 * @param lastSentTime the time of files that you wish to get in milli second
	 * @return File list of monitor log file
	 * @throws SchedulerException if an error was found
	 */
	public File[] getMonLogFileList(long lastSentTime) throws SchedulerException {
		return getMonLogFileList(rootPath,lastSentTime);
	}
	
	/**
	 * Returns the list of monitor log file.That is lastmodified file list from the designated time.<br>
	 * @param lastSentTime the time of files that you wish to get in milli second
	 * @return File list of monitor log file
	 * @throws SchedulerException if an error was found
	 */
	public File[] getMonLogFileList(String folderName, long lastSentTime) throws SchedulerException {
		SortProperties sp = getLogConfiguration();
		String path = sp.getProperty("MONITOR.File");
		File srcFile = new File(path);
		if(!srcFile.exists()){
			path = LogConfigurator.getInstance().getMonitorFile();
			srcFile = new File(path);
		}
		File[] list = null;
		if(folderName.equalsIgnoreCase(rootPath)){
			list = new File(srcFile.getParent()).listFiles(new RecentFileFilter(this, srcFile.getName(), lastSentTime));
		} else{
			if(folderName.startsWith(rootPath)) folderName = folderName.substring(1);
			if(StringUtil.isInvalidPath(folderName)) return new File[0];
			list = new File(srcFile.getParent(),folderName).listFiles(new RecentFileFilter(this, srcFile.getName(), lastSentTime));
		}
		if(null==list) list = new File[0];
		return list;
	}
	
	/**
	 * Returns the list of e-Form monitor log file.That is lastmodified file list from the designated time.<br>
	 * @param lastSentTime the time of files that you wish to get in milli second
	 * @return File list of e-Form monitor log file
	 * @throws SchedulerException if an error was found
	 */
	public File[] getEFormMonLogFileList(String folderName, long lastSentTime) throws SchedulerException {
		SortProperties sp = getLogConfiguration();
		String path = sp.getProperty("EFORM_MONITOR.File");
		File srcFile = new File(path);
		if(!srcFile.exists()){
			path = LogConfigurator.getInstance().getEFormMonitorFile();
			srcFile = new File(path);
		}
		File[] list = null;
		if(folderName.equalsIgnoreCase(rootPath)){
			list = new File(srcFile.getParent()).listFiles(new RecentFileFilter(this, srcFile.getName(), lastSentTime));
		} else{
			if(folderName.startsWith(rootPath)) folderName = folderName.substring(1);
			if(StringUtil.isInvalidPath(folderName)) return new File[0];
			list = new File(srcFile.getParent(),folderName).listFiles(new RecentFileFilter(this, srcFile.getName(), lastSentTime));
		}
		if(null==list) list = new File[0];
		return list;
	}
	
	/**
	 * Returns InputStream of the current real time log file.<br>
	 * @return InputStream of the current real time log file
	 * @throws SchedulerException if an error was found
	 */
	public InputStream getLogFileStream() throws SchedulerException {
		logger.info("Receive request to download log");
		InputStream fis = null;
		try {
			String path = PropertiesManager.getLogAppenderFileName();
			if (path == null)
				return new ByteArrayInputStream("There isn't log file".getBytes());
			File logFile = new File(path);

			fis = new FileInputStream(logFile);
			return fis;
		} catch (IOException ioe) {
			throw new SchedulerException(20301004, ioe.getMessage());
		}

	}
	
	/**
	 * Returns the integer value of a property, or the default value if it cannot be parsed.
	 * @param snapShotProperty the properties to read
	 * @param key the property key
	 * @param defaultValue the value used when the property is not a number
	 * @return the integer value
	 */
	private int getIntProperty(SortProperties snapShotProperty, String key,int defaultValue){
		int trueValue = defaultValue;
		String definedValue = snapShotProperty.getProperty(key);
		try {
			trueValue = Integer.parseInt(definedValue);
		} catch (Exception e) {}
		return trueValue;
	}
	
	/**
	 * Set a log configuration
	 * @param sprop the SortProperties contains key ans value of the log configuration
	 * @throws SchedulerException if an error was found
	 */
	public void setLogConfiguration(SortProperties sprop) throws SchedulerException {

		FileOutputStream fos = null;

		try {
			Vector values = sprop.propertyNames();
			for(Object value : values){
				String key = (String)value;
				if(key.endsWith("MaxBackupIndex"))
					Integer.parseInt(sprop.getProperty(key));
				
				if(key.endsWith("ROLLING_FILE.MaxHistory")){
					int maxHistory = getIntProperty(sprop,"ROLLING_FILE.MaxHistory",0);
					if (maxHistory > 1000)
						maxHistory = 1000;
					if (maxHistory < 0)
						maxHistory = 0;
					sprop.setProperty("ROLLING_FILE.MaxHistory",maxHistory+"");
				}
			}

			String logCfgFileName = PropertiesManager.getLogCfgFileName();
			fos = new FileOutputStream(logCfgFileName);
			sprop.save(fos,"");
		} catch (NumberFormatException nfe) {
			throw new SchedulerException(nfe.getMessage());
		} catch (IOException ioe) {
			throw new SchedulerException(20301005, ioe.getMessage());
		} finally {
			StreamCloser.close(fos);
		}

	}
	
	
	/**
	 * Set a log configuration
	 * @param sprop the SortProperties contains key ans value of the log configuration
	 * @throws SchedulerException if an error was found
	 */
	public void setLogConfigurationEx(SortProperties sprop) throws SchedulerException {

		FileOutputStream fos = null;
		PrintWriter pw = null;

		try {
			Vector values = sprop.propertyNames();
			for(Object value : values){
				String key = (String)value;
				if(key.endsWith("MaxBackupIndex")){
					try{
							Integer.parseInt(sprop.getProperty(key));
					}catch(NumberFormatException nfe){
						throw new SchedulerException(nfe.getMessage());
					}
				}
				
				if(key.endsWith("ROLLING_FILE.MaxHistory")){
					int maxHistory = getIntProperty(sprop,"ROLLING_FILE.MaxHistory",0);
					if (maxHistory > 1000)
						maxHistory = 1000;
					if (maxHistory < 0)
						maxHistory = 0;
					sprop.setProperty("ROLLING_FILE.MaxHistory",maxHistory+"");
				}
			}

			String logCfgFileName = PropertiesManager.getLogCfgFileName();
			logger.info("Start save properties...");
			fos = null;
			fos = new FileOutputStream(logCfgFileName,false);
			pw = new PrintWriter(new OutputStreamWriter(fos));
			pw.println("#-------------------------------------------");
			pw.println("# configuraion of OZ logging system");
			pw.println("#-------------------------------------------");
			pw.println("#");
			pw.println("# Set Prioritylog level");
			pw.println("#");
			pw.println("# DEBUG, INFO, ERROR");
			pw.println("Priority=" + sprop.getProperty("Priority","DEBUG"));
			pw.println();
			pw.println();
			pw.println("# Viewer Parameter Information file (.param)");
			pw.println("# value is false : leave .param files %OZScheduler_HOME%/TempRepository");
			pw.println("REMOVE_PARAM_FILE=" + sprop.getProperty("REMOVE_PARAM_FILE","true"));
			pw.println();
			pw.println();
			pw.println("#");
			pw.println("# Set Log Property Type");
			pw.println("#");
			pw.println("LogPropertyType=" + sprop.getProperty("LogPropertyType",""));
			pw.println();
			pw.println();
			pw.println("#");
			pw.println("# appender CONSOLE");
			pw.println("#");
			
			if(sprop.getProperty("CONSOLE.Active","true").equalsIgnoreCase("true")){
				pw.println("CONSOLE.Type=" + sprop.getProperty("CONSOLE.Type","Stdout"));
				pw.println("CONSOLE.Layout=" + sprop.getProperty("CONSOLE.Layout",""));
				pw.println("CONSOLE.Async=" + sprop.getProperty("CONSOLE.Async","false"));
			}else{
				pw.println("#CONSOLE.Type=" + sprop.getProperty("CONSOLE.Type","Stdout"));
				pw.println("#CONSOLE.Layout=" + sprop.getProperty("CONSOLE.Layout",""));
				pw.println("#CONSOLE.Async=" + sprop.getProperty("CONSOLE.Async","false"));
			}
			
			pw.println();
			pw.println();
			pw.println("#");
			pw.println("# appender ROLLING_FILE");
			pw.println("#");
			pw.println("ROLLING_FILE.Type=" + sprop.getProperty("ROLLING_FILE.Type","RollingFile"));
			if(sprop.getProperty("ROLLING_FILE.Type","RollingFile").equalsIgnoreCase("RollingFile")){
				pw.println("#ROLLING_FILE.DatePattern=" + sprop.getProperty("ROLLING_FILE.DatePattern","yyyy-MM-dd"));
			}else{
				pw.println("ROLLING_FILE.DatePattern=" + sprop.getProperty("ROLLING_FILE.DatePattern","yyyy-MM-dd"));
			}
			pw.println("ROLLING_FILE.Layout=" + sprop.getProperty("ROLLING_FILE.Layout","%d{ISO8601} [%t] %-5p %c{1} %x - %m%n"));
			pw.println("ROLLING_FILE.File=" + sprop.getProperty("ROLLING_FILE.File","%SCH_HOME%/logs/OZSchedulerMainLog.log"));
			pw.println("ROLLING_FILE.Append=" + sprop.getProperty("ROLLING_FILE.Append","true"));
			pw.println("ROLLING_FILE.MaxBackupIndex=" + sprop.getProperty("ROLLING_FILE.MaxBackupIndex","5"));
			pw.println("ROLLING_FILE.MaxFileSize=" + sprop.getProperty("ROLLING_FILE.MaxFileSize",""));
			pw.println("ROLLING_FILE.ImmediateFlush=" + sprop.getProperty("ROLLING_FILE.ImmediateFlush","true"));
			pw.println();
			pw.println();
			pw.println("#");
			pw.println("# appender Scheduler Task result  log");
			pw.println("#");
			if(sprop.getProperty("ResultLog.RollingType","RollingFile").equalsIgnoreCase("RollingFile")){
				pw.println("ResultLog.MaxBackupIndex=" + sprop.getProperty("ResultLog.MaxBackupIndex","3"));
				pw.println("ResultLog.MaxFileSize=" + sprop.getProperty("ResultLog.MaxFileSize",""));
				pw.println("#ResultLog.RollingType=" + sprop.getProperty("ResultLog.RollingType","DailyRollingFile"));
				pw.println("#ResultLog.DatePattern=" + sprop.getProperty("ResultLog.DatePattern","yyyy-MM-dd"));
			}else{
				pw.println("ResultLog.RollingType=" + sprop.getProperty("ResultLog.RollingType","RollingFile"));
				pw.println("ResultLog.DatePattern=" + sprop.getProperty("ResultLog.DatePattern","yyyy-MM-dd"));
			}		
			pw.println();
			pw.println();
			pw.println("#");
			pw.println("# appender MONITOR log");
			pw.println("#");
			pw.println("MONITOR.Active=" + sprop.getProperty("MONITOR.Active","true"));
			pw.println("MONITOR.File=" + sprop.getProperty("MONITOR.File",""));
			pw.println("MONITOR.Append=" + sprop.getProperty("MONITOR.Append","RollingFile"));
			pw.println("MONITOR.MaxBackupIndex=" + sprop.getProperty("MONITOR.MaxBackupIndex","5"));
			pw.println("MONITOR.MaxFileSize=" + sprop.getProperty("MONITOR.MaxFileSize",""));
			pw.println("MONITOR.ImmediateFlush=" + sprop.getProperty("MONITOR.ImmediateFlush","true"));
			pw.println("MONITOR.point=" + sprop.getProperty("MONITOR.point","REQ,EXE,END"));
			pw.println();
			pw.println();
			pw.println("#");
			pw.println("# appender User Defined Log");
			pw.println("#");
			if(sprop.getProperty("","false").equalsIgnoreCase("true")){
				pw.println("" + sprop.getProperty("","false"));
				pw.println("" + sprop.getProperty("",""));
			}else{
				pw.println("" + sprop.getProperty("","false"));
				pw.println("");
			}
			pw.println();
			pw.println();
			pw.println("#");
			pw.println("# appender e-Form Monitor log");
			pw.println("#");
			pw.println("EFORM_MONITOR.Active=" + sprop.getProperty("EFORM_MONITOR.Active","true"));
			pw.println("EFORM_MONITOR.File=" + sprop.getProperty("EFORM_MONITOR.File",""));
			pw.println("EFORM_MONITOR.Append=" + sprop.getProperty("EFORM_MONITOR.Append","RollingFile"));
			pw.println("EFORM_MONITOR.MaxBackupIndex=" + sprop.getProperty("EFORM_MONITOR.MaxBackupIndex","5"));
			pw.println("EFORM_MONITOR.MaxFileSize=" + sprop.getProperty("EFORM_MONITOR.MaxFileSize",""));
			pw.println("EFORM_MONITOR.ImmediateFlush=" + sprop.getProperty("EFORM_MONITOR.ImmediateFlush","true"));
			pw.println("EFORM_MONITOR.point=" + sprop.getProperty("EFORM_MONITOR.point","REQ,EXE,END"));
			pw.println();
			pw.println();
			
			
			pw.flush();
			logger.info("End save properties.");
		} catch (IOException ioe) {
			throw new SchedulerException(20301005, ioe.getMessage());
		} finally {
			StreamCloser.close(pw);
			StreamCloser.close(fos);
		}

	}
	
	private String buildTaskInfoPath(String taskInfoDir,String groupName,String[] exportFileNames){
		String directoryPATH=taskInfoDir+"/"+groupName+"/";
		String nowDate = new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
		String extension1= "_"+ nowDate + "_" + getSerialIndex() + ".ozs";
		String fileNamePattern = ExportRunner.joinTaskNames(exportFileNames);
		if((directoryPATH+fileNamePattern+extension1).length()>200)
			fileNamePattern = fileNamePattern.substring(0, 200-directoryPATH.length()-extension1.length())+"~";
		return directoryPATH+fileNamePattern+extension1;
	}
	
	/**
	 * Save a scheduled task information.
	 * @param si a ServerInfo
	 * @param sprop a properties of task information
	 * @param exportsprop a properties of Export information 
	 * @return task ID
	 * @throws SchedulerException
	 */
	public String setTaskInfo(ServerInfo si, SortProperties sprop, SortProperties exportsprop) throws SchedulerException {

		SchedulerTask taskInfo = null;
		
		if(exportsprop.getProperty("export.format","").indexOf("")>=0){
			String fileName = exportsprop.getProperty("hdm.filename","").toLowerCase();
			String extension = exportsprop.getProperty("hdm.extension","");
			if(!fileName.endsWith(".csv") &&
				!fileName.endsWith(".txt") &&
				!fileName.endsWith("") &&
				!fileName.endsWith("") &&
				!fileName.endsWith("") && 
				extension.length()>3){
				
				fileName +="."+extension;
				exportsprop.setProperty("hdm.filename", fileName);
				
			}
		}
		
		// Decide between 'new' and 'edit' by whether the task already exists
		if ("true".equalsIgnoreCase(sprop.getProperty("cfg.shell"))) {

			Vector userTaskVector = TaskInfoManager.getTaskInfoVector();
			String taskID = sprop.getProperty("cfg.task_id");
			synchronized (userTaskVector) {
				Vector serverTaskVector = getUserTaskVector(userTaskVector, si);
				if (serverTaskVector.indexOf(SchedulerTask.forTaskId(taskID), 1) == -1)
					sprop.put("cfg.type", "new");
				else
					sprop.put("cfg.type", "edit");
			}
		}
		
		String operationType = sprop.getProperty("cfg.type");
		if (null == operationType) {
			String message = "'cfg.type' field is not found.";
			logError(message);
			throw new SchedulerException(20101001, message);
		} 
		OZRequestTargetImpl ozReqTarget = new OZRequestTargetImpl();
		ozReqTarget.setExportMap(exportsprop);
		if (operationType.equalsIgnoreCase("new")) {
			if(PropertiesManager.getTaskWaitLimit()>0 && getWaitCount()>PropertiesManager.getTaskWaitLimit()){
				throw new SchedulerException(20101000, "Task canceled due to a wait count exceeded.");
			}
			ozReqTarget.setConfigType("new");
			taskInfo = createScheduledTask(si, sprop, exportsprop);
		} else if (operationType.equalsIgnoreCase("edit")) {
			ozReqTarget.setConfigType("edit");
			taskInfo = editScheduledTask(si, sprop, exportsprop);
		} else {
			String message = "The value of 'cfg.type' field is not either 'new' or 'edit'.";
			logError(message);
			throw new SchedulerException(20101001, message);
		}
		
		if(LogConfigurator.monitorPoint==1 || LogConfigurator.monitorPoint==3 || LogConfigurator.monitorPoint==5 || LogConfigurator.monitorPoint==7){
			// Supports LogRouter
			if (PropertiesManager.isLogRouterEnabled()) {
				OZLogThreadLocal.getScMonitor("scheduler_monitor")
						.info(buildLogPrefix(taskInfo.getTaskId(), "REQ", getRunningCount(),getWaitCount()));
			} else {
				schedulerMonitorLog.info(buildLogPrefix(taskInfo.getTaskId(), "REQ", getRunningCount(),getWaitCount()));
			}
		}
			
		///Start WaitingTaskThread..
		
		int waitTiemout = StringUtil.toInt(taskInfo.getConfigMap().getProperty("taskwait_timeout"),0);
		int globeTiemout = PropertiesManager.getTaskWaitTimeout();
		
		if(waitTiemout==0) waitTiemout = globeTiemout;
		
		if(waitTiemout>0 && operationType.equalsIgnoreCase("new") && taskInfo.getSchedulingType()==0){
			taskInfo.setWaitStartTime(System.currentTimeMillis());
			if(StringUtil.isEmpty(OZThreadLocal.get())){
				new WaitingTaskThread(logger,taskInfo).start();
			} else {
				new WaitingTaskThread(forceDebugLog, taskInfo).start();
			}
		}
		ozReqTarget.setTaskID(taskInfo.getTaskId());
		PropertiesManager.setTraceUDL(ozReqTarget);
		return taskInfo.getTaskId();
	}
	
	public String setItemInfo(ServerInfo si, JSONObject dataRequest, InputStream[] itemInputstream) throws SchedulerException {

		ItemInfo itemInfo = null;
		
		String operationType = dataRequest.optString("cfg.type","new");

		if (null == operationType) {
			String message = "'cfg.type' field is not found.";
			logError(message);
			throw new SchedulerException(20101001, message);
		}
		
		if (operationType.equalsIgnoreCase("new")) {
			itemInfo = createScheduledItem(si, dataRequest,itemInputstream);
		} else if (operationType.equalsIgnoreCase("edit")) {
			itemInfo = editScheduledItem(si, dataRequest);
		}
		return itemInfo.getItemFileName();
	}
	
	private int getWaitCount(){
		return PeriodicallyCheck.getInstance().getWaitQueue().getQueueSize()+PeriodicallyCheck.sema.getQueueLength();
	}
	
	private int getRunningCount(){
		return PeriodicallyCheck.sema.getUsed();
	}
	
	/**
	 * Make PDF. Do not save task information.
	 * @param si a ServerInfo
	 * @param sprop a properties of task information
	 * @param expSprop a properties of Export information 
	 * @return true if successful
	 * @throws SchedulerException
	 */
	public boolean makePDF(ServerInfo si, SortProperties sprop, SortProperties expSprop) throws SchedulerException{
		
		ServerDirectory sd = ServerDirectory.getInstance();
		String s = "Can't load Taskinfo. ";
		SchedulerTask task = null;
		try {
			task = sd.createTask(si, sprop, expSprop);
			task.setServerInfo(si);
		} catch(SchedulerException schedulerexception) {
			error(s, schedulerexception);
			throw new SchedulerException(schedulerexception.getMessage());
		}
		if (StringUtil.containsAnyChar("\\/", task.getTaskId())) {
			throw new SchedulerException(20601001, "Invalid task ID.");
		}
		TaskExporter taskexporter = new TaskExporter();
		switch(task.getTaskMode()) {
		case 1:
			throw new SchedulerException("not supported yet..");

		default:
			while (PropertiesManager.getIdleTimeActive()) {
				try {
					Thread.sleep(100);
				} catch(Exception ex) {
				}
			}
			task.setTaskFilePath("");
			PropertiesManager.setIdleTime(System.currentTimeMillis());
			taskexporter.setTaskName(task.getTaskId());
			return taskexporter.makePdf((ExportRequest) task,sprop,expSprop);
		}
	}
	
	/**
	 * Save a scheduled task information and PDF conversion is executed immediately.
	 * @param si a ServerInfo
	 * @param sprop a properties of task information
	 * @param exportsprop a properties of Export information 
	 * @return a DirectExportResult
	 * @throws SchedulerException
	 */
	public DirectExportResult export(ServerInfo si, SortProperties sprop, SortProperties exportsprop, boolean notificationMail) throws SchedulerException {
		ServerDirectory sd = ServerDirectory.getInstance();
		String s = "Can't load Taskinfo. ";
		SchedulerTask task = null;
		if(exportsprop.getProperty("export.format","").indexOf("")>=0){
			String fileName = exportsprop.getProperty("hdm.filename","").toLowerCase();
			String extension = exportsprop.getProperty("hdm.extension","");
			if(!fileName.endsWith(".csv") &&
					!fileName.endsWith(".txt") &&
					!fileName.endsWith("") &&
					!fileName.endsWith("") &&
					!fileName.endsWith("") && 
					extension.length()>3){
					
					fileName +="."+extension;
					exportsprop.setProperty("hdm.filename", fileName);
					
				}
		}
		
		try {
			String taskType = sprop.getProperty("task_type");
			if ((taskType == null || !taskType.equalsIgnoreCase("AViewerTag"))
					&& (taskType == null || !taskType.equalsIgnoreCase("viewerTag"))) {
				sprop.setProperty("task_type", "viewerTag");
			}
			
			task = sd.createTask(si, sprop, exportsprop);
			task.setServerInfo(si);
			StringTokenizer stringtokenizer = new StringTokenizer(task.getReportName(),";");
			String[] as = new String[stringtokenizer.countTokens()];
			for(int i = 0; stringtokenizer.hasMoreTokens(); i++) {
				as[i] = stringtokenizer.nextToken();
			}
			String groupName = ServerDirectory.getDirName(si);
			task.setTaskFilePath(buildTaskInfoPath(PropertiesManager.getTaskInfoDir(),groupName,as));
		} catch(SchedulerException schedulerexception) {
			error(s, schedulerexception);
			throw new SchedulerException(schedulerexception.getMessage());
		}
		while (PropertiesManager.getIdleTimeActive()) {
			try {
				Thread.sleep(100);
			} catch(Exception ex) {
			}
		}
		PropertiesManager.setIdleTime(System.currentTimeMillis());
		return new TaskExporter(task).runExport(notificationMail);
	}
	
	/**
	 * Save a scheduled task information and print is executed immediately.
	 * @param si a ServerInfo
	 * @param sprop a properties of task information
	 * @param exportsprop a properties of Export information 
	 * @return a DirectPrintResult
	 * @throws SchedulerException
	 */
	public DirectPrintResult print(ServerInfo si, SortProperties sprop, SortProperties exportsprop) throws SchedulerException {
		ServerDirectory sd = ServerDirectory.getInstance();
		String s = "Can't load Taskinfo. ";
		SchedulerTask task = null;
		try {
			String taskType = sprop.getProperty("task_type");
			if (taskType == null || !taskType.equalsIgnoreCase("viewerTag")) {
				sprop.setProperty("task_type", "viewerTag");
			}
			
			// Clear every export format so that only printing is done
			Vector v = exportsprop.propertyNames();
			int size = v.size();
			String key = null;
			for(int i=0;i<size;i++){
				key = (String)v.get(i);
				if(key.indexOf("export.format")!=-1){
					exportsprop.setProperty(key,"");
				}
			}
			
			
			task = sd.createTask(si, sprop, exportsprop);
			task.setServerInfo(si);
			StringTokenizer stringtokenizer = new StringTokenizer(task.getReportName(),";");
			String[] as = new String[stringtokenizer.countTokens()];
			for(int i = 0; stringtokenizer.hasMoreTokens(); i++) {
				as[i] = stringtokenizer.nextToken();
			}
			String groupName = ServerDirectory.getDirName(si);
			task.setTaskFilePath(buildTaskInfoPath(PropertiesManager.getTaskInfoDir(),groupName,as));
		} catch(SchedulerException schedulerexception) {
			error(s, schedulerexception);
			throw new SchedulerException(schedulerexception.getMessage());
		}
		while (PropertiesManager.getIdleTimeActive()) {
			try {
				Thread.sleep(100);
			} catch(Exception ex) {
			}
		}
		PropertiesManager.setIdleTime(System.currentTimeMillis());
		return new TaskExporter((DataJob) task).printFiles();
	}
	
	/**
	 * Save a scheduled task information and PDF conversion is executed immediately.
	 * @param si a ServerInfo
	 * @param sprop a properties of task information
	 * @param exportsprop a properties of Export information 
	 * @return a Hashtable of binary data
	 * @throws SchedulerException
	 */
	public Hashtable exportByteArray(ServerInfo si, SortProperties sprop, SortProperties exportsprop, boolean notificationMail) throws SchedulerException {
		ServerDirectory sd = ServerDirectory.getInstance();
		String s = "Can't load Taskinfo. ";
		SchedulerTask task = null;
		if(exportsprop.getProperty("export.format","").indexOf("")>=0){
			String fileName = exportsprop.getProperty("hdm.filename","").toLowerCase();
			String extension = exportsprop.getProperty("hdm.extension","");
			if(!fileName.endsWith(".csv") &&
					!fileName.endsWith(".txt") &&
					!fileName.endsWith("") &&
					!fileName.endsWith("") &&
					!fileName.endsWith("") && 
					extension.length()>3){
					
					fileName +="."+extension;
					exportsprop.setProperty("hdm.filename", fileName);
					
				}
		}
		
		try {
			String taskType = sprop.getProperty("task_type");
			if ((taskType == null || !taskType.equalsIgnoreCase("AViewerTag"))
					&& (taskType == null || !taskType.equalsIgnoreCase("viewerTag"))) {
				sprop.setProperty("task_type", "viewerTag");
			}
			
			task = sd.createTask(si, sprop, exportsprop);
			task.setServerInfo(si);
			StringTokenizer stringtokenizer = new StringTokenizer(task.getReportName(),";");
			String[] as = new String[stringtokenizer.countTokens()];
			for(int i = 0; stringtokenizer.hasMoreTokens(); i++) {
				as[i] = stringtokenizer.nextToken();
			}
			String groupName = ServerDirectory.getDirName(si);
			task.setTaskFilePath(buildTaskInfoPath(PropertiesManager.getTaskInfoDir(),groupName,as));
		} catch(SchedulerException schedulerexception) {
			error(s, schedulerexception);
			throw new SchedulerException(schedulerexception.getMessage());
		}
		while (PropertiesManager.getIdleTimeActive()) {
			try {
				Thread.sleep(100);
			} catch(Exception ex) {
			}
		}
		PropertiesManager.setIdleTime(System.currentTimeMillis());
		return new TaskExporter(task).exportToMap(notificationMail);
	}
	
	/**
	 * Modify scheduled task information
	 * @param si a ServerInfo
	 * @param sprop a task properties
	 * @param expSprop a Export properties
	 * @return ScheduledInfo it was actually saved
	 */
	private SchedulerTask editScheduledTask(ServerInfo si, SortProperties sprop,
			SortProperties expSprop) throws SchedulerException {
		
		SchedulerTask task2 = null;
		
		BufferedOutputStream fos = null;

		String taskID = sprop.getProperty("cfg.task_id");
		
		String errorMessage = "[Task ID : "+taskID+"] Can't modify scheduled task. ";

		String viewertype = sprop.getProperty("task_type", "");

		ServerDirectory serverDirectory = ServerDirectory.getInstance();
		task2 = serverDirectory.createTask(si, sprop, expSprop);
		
		// Make a group directory if it does not exist.
		String groupName = ServerDirectory.getDirName(si);
		File directory = new File(PropertiesManager.getTaskInfoDir(),
				groupName + task2.getTaskGroupName());
		if (!directory.exists()) {
			if (StringUtil.containsAnyChar(TaskInfoManager.groupPathInvalidChars, task2.getTaskGroupName())) {
				throw new SchedulerException(
						20601001,
						"Group names can not contain '\\, /, :, *, ?, " + "“, <, >, |'  characters.");
			}
			if (!directory.mkdirs()) {
				throw new SchedulerException(
						20601001,
						"Failed to create the directory.");
			}
			logInfo("[Dir Name : " + task2.getTaskGroupName()+ "] New directory is created.");
		}

		// Checks if an invalid task name is included.
		if (StringUtil.containsAnyChar(TaskInfoManager.taskNameInvalidChars, task2.getTaskName())) {
			throw new SchedulerException(20601001,
							"Task name can not contain '\\, /, :, *, ?, " + "“, <, >, |'  characters.");
		}

		String fullPath = PropertiesManager.getTaskInfoDir()+'/'+ groupName + task2.getTaskGroupName()+'/'+ taskID;

		task2.setTaskFilePath(fullPath);

		String errorLogFileName = "";
		Vector userTaskVector = TaskInfoManager.getTaskInfoVector();
		synchronized (userTaskVector) {
			Vector sdVector = getUserTaskVector(userTaskVector, si);
			int index = sdVector.indexOf(SchedulerTask.forTaskId(taskID),1);
			if (index == -1) {
				String message = errorMessage
						+ "Scheduled task is not exist. ";
				logger.error(message);
				throw new SchedulerException(20101002,
						message);
			}
			SchedulerTask originalTaskInfo = (SchedulerTask) sdVector.elementAt(index);
			sprop.put("task_state", originalTaskInfo.getState()+"");
			// Cannot change a task that is running
			if (originalTaskInfo.getState() == 'R') {
				String message = errorMessage + "Task is runnning.";
				logError(message);
				throw new SchedulerException(
						20101003, message);
			}
			if (!viewertype.equalsIgnoreCase("viewerTag")
					&& !viewertype.equalsIgnoreCase("NONE")
					&& !task2.getReportName().equals(originalTaskInfo.getReportName())) {
				String message = errorMessage
						+ " Report name should have been same.";
				logger.error(message);
				throw new SchedulerException(
						20101004,
						message);
			}
			if (task2.getSchedulingType() == 0) {
				if (!task2.deleteTaskFile()) {
					String message = errorMessage
							+ "Because launch type was changed to 'immediately', tried to delete scheduled task file, but failed.";
					logError(message);
					throw new SchedulerException(
							20101005,
							message);
				}
				logInfo("[File name : "+ fullPath+
								"] Because launch type was changed to 'immediately', scheduled task file was deleted.");
			} else {
				try {
					byte[] fileBytes = serverDirectory.toBytes(
							sprop, expSprop);
					fos = new BufferedOutputStream(new FileOutputStream(
							fullPath));
					fos.write(fileBytes);
				} catch (IOException ie) {
					String message = errorMessage + "I/O error occured. ";
					error(message,ie);
					throw new SchedulerException(
							20101006,
							message + ie.getMessage());
				} catch (Exception e) {
					error(e.getMessage(), e);
					throw new SchedulerException(
							20101000, e.getMessage());
				} finally {
					closeStream(fos);
				}
			}
			
			task2.setLastRunTimeStr(originalTaskInfo.getLastRunTimeStr());
			task2.setState(originalTaskInfo.getState());
			sdVector.removeElementAt(index);
			ServerInfo server2 = (ServerInfo) sdVector.elementAt(0);
			task2.setServerInfo(server2);
			sdVector.addElement(task2);
			logInfo("[Task ID : "+ taskID+
							"] Schedling information is removed and newly created.");
			// Wakeup timegenerator to interrupt next firetime
			userTaskVector.notify();
		}
		return task2;
	}

	/**
	 * Create scheduled task information
	 * @param si a ServerInfo
	 * @param sprop a task properties
	 * @param expSprop a Export properties
	 * @return ScheduledInfo it was actually saved
	 */
	private SchedulerTask createScheduledTask(ServerInfo si, SortProperties sprop, SortProperties expSprop) throws SchedulerException {
		ServerDirectory serverDirectory = ServerDirectory.getInstance();
		BufferedOutputStream fos = null;

		String errorMessage = "Can't create scheduled task. ";

		SchedulerTask task2 = null;
		
		task2 = serverDirectory.createTask(si, sprop, expSprop);
		
		// Make a group directory if it does not exist.
		String groupName = ServerDirectory.getDirName(si);
		File servDirFile = new File(PropertiesManager.getTaskInfoDir(), groupName);
		if (!servDirFile.exists()) {
			if(servDirFile.mkdir()) logInfo("[Dir Name : "+ groupName +"] New directory is created.");
		}

		File directory = new File(PropertiesManager.getTaskInfoDir(),
				groupName + task2.getTaskGroupName());
		
		if (!directory.exists()) {
			if (StringUtil.containsAnyChar(TaskInfoManager.groupPathInvalidChars, task2.getTaskGroupName())) {
				throw new SchedulerException(20601001,
				"Group names can not contain '\\, /, :, *, ?, " +
						"“, <, >, |'  characters.");
			}
			if (!directory.mkdirs()) {
				throw new SchedulerException(20601001,"Failed to create the directory.");
			}
			logInfo("[Dir Name : " + task2.getTaskGroupName()+ "] New directory is created.");
		}

		// Checks if an invalid task name is included.
		if (StringUtil.containsAnyChar(TaskInfoManager.taskNameInvalidChars,task2.getTaskName())) {
			throw new SchedulerException(20601001,
					"Task name can not contain '\\, /, :, *, ?, " +
							"“, <, >, |'  characters.");
		}

		
		
		String fullPath="";
		
		if("true".equalsIgnoreCase(sprop.getProperty("cfg.shell"))){
			fullPath = PropertiesManager.getTaskInfoDir()+'/'+groupName+'/'+sprop.getProperty("cfg.task_id");
			if (!StringUtil.isUnderPath(fullPath, servDirFile.getPath())) {
				throw new SchedulerException(20601001, "Invalid task ID.");
			}
		} else {
			StringTokenizer stringtokenizer=null;
			String taskType = sprop.getProperty("task_type");
			if(taskType!=null && taskType.equalsIgnoreCase("SDM")) {
				stringtokenizer = new StringTokenizer(((ExportRequest) task2).getReportList(),";");
			} else {
				stringtokenizer = new StringTokenizer(task2.getReportName(),";");
			}

			String[] as=new String[stringtokenizer.countTokens()];
			for(int i=0;stringtokenizer.hasMoreTokens();i++)
				as[i]=stringtokenizer.nextToken();
			fullPath = buildTaskInfoPath(PropertiesManager.getTaskInfoDir(),groupName+task2.getTaskGroupName(),as);
		}


		task2.setTaskFilePath(fullPath);

		if (task2.getSchedulingType() != 0) {
			try {
				byte[] fileBytes = serverDirectory.toBytes(sprop, expSprop);
				fos = new BufferedOutputStream(new FileOutputStream(fullPath));
				fos.write(fileBytes);
			} catch (IOException ie) {
				String message = errorMessage + "I/O error occured. ";
				error(message, ie);
				throw new SchedulerException(20101005, message + ie.getMessage());
			} catch (Exception e) {
				throw new SchedulerException(20101000,
						e.getMessage());
			} finally {
				closeStream(fos);
			}
		}
		
		int waitTiemout = StringUtil.toInt(task2.getConfigMap().getProperty("taskwait_timeout"),0);
		int globeTiemout = PropertiesManager.getTaskWaitTimeout();
		
		if(waitTiemout==0) waitTiemout = globeTiemout;
		
		Vector userTaskVector = TaskInfoManager.getTaskInfoVector();
		synchronized (userTaskVector) {
			Vector sdVector = getUserTaskVector(userTaskVector, si);
			task2.setServerInfo((ServerInfo) sdVector.elementAt(0));
			if(waitTiemout > 0 && task2.getSchedulingType() == 0){
				TaskInfoManager.addWaitQue(task2);
			} else {			
				sdVector.addElement(task2);
			}
			if (PropertiesManager.getViewerType().equalsIgnoreCase("Applet")
					&& task2.getSchedulingType() == 0)
				threadNames.put(task2.getTaskId(),"");

			logInfo("[Task ID : " + task2.getTaskId()+ "] Scheduled task is newly created.");
			// Wakeup timegenerator to interrupt next firetime
			userTaskVector.notify();
		}
		return task2;
	}
	
	private ItemInfo createScheduledItem(ServerInfo si, JSONObject dataRequest,InputStream[] itemInputstream) throws SchedulerException {

		String errorMessage = "Can't create scheduled item. ";
		
		ItemLoader loader = ItemLoader.getInstance();
		ItemInfo itemInfo = loader.loadItemFromJson(si,dataRequest);
		
		// Make a group directory if it does not exist.
		String groupName = ItemLoader.toDirectoryName(si);
		File servDirFile = new File(PropertiesManager.getItemInfoDir(), groupName);
		if (!servDirFile.exists()) {
			if(servDirFile.mkdir()) logInfo("[Dir Name : "+ groupName +"] New directory is created.");
		}
		
		String fullPath="";
		try{
			StringTokenizer stringtokenizer = new StringTokenizer(itemInfo.getFileNames(),";");
			String[] as=new String[stringtokenizer.countTokens()];
			for(int i=0;stringtokenizer.hasMoreTokens();i++)
				as[i]=stringtokenizer.nextToken();
			fullPath = buildTaskInfoPath(PropertiesManager.getItemInfoDir(),groupName,as);
			
			File uploadDir = new File(servDirFile.getAbsolutePath() + File.separator + "itemRepository", 
				fullPath.substring(servDirFile.getAbsolutePath().length())
			);
			if (!uploadDir.exists()) {
				if (!uploadDir.mkdirs()) {
					throw new SchedulerException(1041806, "Failed to create the upload directory.");
				}
			}
			
			JSONArray jsonArray = dataRequest.getJSONArray("req");
			dataRequest.optString("", "/");
			
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject reqElement = jsonArray.getJSONObject(i);
				String fileNameWithExtn = reqElement.getString("iName");
				String relativePath = reqElement.getString("");
				if (relativePath.length() > 1) {
					relativePath = PathNormalizer.normalize(relativePath);
				}
				File filePath = new File(uploadDir.getAbsolutePath(), relativePath);
				if (!StringUtil.isUnderPath(new File(filePath, fileNameWithExtn).getPath(), uploadDir.getPath())) {
					throw new SchedulerException(1041802, "Invalid item file name.");
				}
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				BufferedOutputStream outputStream = null;
				try {
					outputStream = new BufferedOutputStream(
							new FileOutputStream(filePath+File.separator+ fileNameWithExtn));
					StreamUtils.copyStream(itemInputstream[i],outputStream);
				} catch (Exception e) {
					logger.error(e.getMessage());
				} finally {
					StreamCloser.close(outputStream);
				}
			}
		} finally {
			if(itemInputstream!=null){
				for(InputStream uploadInput:itemInputstream) StreamCloser.close(uploadInput);
			}
		}
		
		itemInfo.setItemFullFileName(fullPath);

		BufferedOutputStream fos = null;

		try {
			byte[] fileBytes = loader.toBytes(dataRequest);
			fos = new BufferedOutputStream(new FileOutputStream(fullPath));
			fos.write(fileBytes);
		} catch (IOException ie) {
			String message = errorMessage + "I/O error occured. ";
			error(message, ie);
			throw new SchedulerException(1041807, message + ie.getMessage());
		} catch (Exception e) {
			throw new SchedulerException(1041802,
					e.getMessage());
		} finally {
			closeStream(fos);
		}
		
		// Wakeup timegenerator to interrupt next firetime
		Vector itemInfoVector = TaskInfoManager.getItemInfoVector();
		synchronized (itemInfoVector) {
			Vector sdVector = getUserTaskVector(itemInfoVector, si);
			itemInfo.setServerInfo((ServerInfo) sdVector.elementAt(0));
			sdVector.addElement(itemInfo);
			logInfo("[Item ID : " + itemInfo.getItemFileName()+ "] Scheduled item is newly created.");
			itemInfoVector.notify();
		}
		return itemInfo;
	}
	
	private ItemInfo editScheduledItem(ServerInfo si, JSONObject dataRequest) throws SchedulerException {
		
		BufferedOutputStream fos = null;

		String itemID = dataRequest.optString("taskID");
		
		String errorMessage = "[Item ID : "+itemID+"] Can't modify scheduled item. ";

		ItemLoader loader = ItemLoader.getInstance();
		ItemInfo itemInfo = loader.loadItemFromJson(si,dataRequest);
		
		// Make a group directory if it does not exist.
		String groupName = ItemLoader.toDirectoryName(si);
		File directory = new File(PropertiesManager.getItemInfoDir(),groupName);
		if (!directory.exists()) {
			if (!directory.mkdirs()) {
				throw new SchedulerException(1041806,"Failed to create the directory.");
			}
			logInfo("[Dir Name : " + groupName+ "] New directory is created.");
		}

		String fullPath = PropertiesManager.getItemInfoDir()+'/'+ groupName + '/'+ itemID;
		itemInfo.setItemFullFileName(fullPath);

		String errorLogFileName = "";
		Vector itemInfoVector = TaskInfoManager.getItemInfoVector();
		synchronized (itemInfoVector) {
			Vector sdVector = getUserTaskVector(itemInfoVector, si);
			int index = sdVector.indexOf(ItemInfo.createFromFile(itemID),1);
			if (index == -1) {
				String message = errorMessage
						+ "Scheduled iteminfo is not exist. ";
				logger.error(message);
				throw new SchedulerException(1041808,
						message);
			}
			ItemInfo originalItemInfo = (ItemInfo) sdVector.elementAt(index);
			dataRequest.put("task_state", originalItemInfo.getState()+"");
			if (originalItemInfo.getState() == 'R') {
				String message = errorMessage + "Task is runnning.";
				logError(message);
				throw new SchedulerException(
						1041805, message);
			}
			
			try {
				byte[] fileBytes = loader.toBytes(dataRequest);
				fos = new BufferedOutputStream(new FileOutputStream(fullPath));
				fos.write(fileBytes);
			} catch (IOException ie) {
				String message = errorMessage + "I/O error occured. ";
				error(message,ie);
				throw new SchedulerException(1041805, message + ie.getMessage());
			} catch (Exception e) {
				error(e.getMessage(), e);
				throw new SchedulerException(1041803, e.getMessage());
			} finally {
				closeStream(fos);
			}
			
			itemInfo.setNextRunTime(originalItemInfo.getNextRunTime());
			itemInfo.setState(originalItemInfo.getState());
			sdVector.removeElementAt(index);
			ServerInfo server2 = (ServerInfo) sdVector.elementAt(0);
			itemInfo.setServerInfo(server2);
			sdVector.addElement(itemInfo);
			logInfo("[Item ID : "+ itemID +
					"] Schedling information is removed and newly created.");
			// Wakeup timegenerator to interrupt next firetime
			itemInfoVector.notify();
		}
		return itemInfo;
	}
	
	/**
	 * Get scheduled task information list.
	 * @param si a ServerInfo
	 * @return a list of ScheduledInfo
	 */
	public ScheduledTask[] getTaskInfoList(ServerInfo si) {

		char accessLevel = 'A';

		Vector vecInfo = new Vector();

		ScheduledTask[] tasks = null;

		Vector userTaskVector = TaskInfoManager.getTaskInfoVector();
		int length = 0;
		synchronized (userTaskVector) {
			Vector sdVector = getUserTaskVector(userTaskVector, si);
			// Ignore index 0
			for (int i = 1; i < sdVector.size(); i++) {
				SchedulerTask scheduledFireTime = (SchedulerTask) sdVector
						.elementAt(i);
				if (accessLevel == 'A'
						|| si.getID().equals(scheduledFireTime.getOwnerId())
						|| scheduledFireTime.getOwnerId().equals("")) {
					ScheduledTask fireTime = new ScheduledTask();
					fireTime.taskID = scheduledFireTime.getTaskId();
					fireTime.categoryName = scheduledFireTime.getCategoryName();
					fireTime.reportName = scheduledFireTime.getReportName();
					fireTime.schedulingType = scheduledFireTime.getSchedulingType();
					fireTime.schedulingTypeStr = scheduledFireTime.getSchedulingTypeStr();
					fireTime.nextRunTimeStr = scheduledFireTime.getNextRunTimeStr();
					fireTime.lastRunTimeStr = scheduledFireTime.getLastRunTimeStr();
					fireTime.status = scheduledFireTime.getState();
					fireTime.taskName = scheduledFireTime.getTaskName();
					fireTime.taskGroupName = scheduledFireTime.getTaskGroupName();
					vecInfo.addElement(fireTime);
					length++;
				}

			}
		}
		tasks = new ScheduledTask[length];
		vecInfo.copyInto(tasks);
		logger.info(vecInfo.size() + " scheduled task(s) are returned.");
		return tasks;
	}

	/**
	 * Get a scheduled task information and task properties
	 * @param si a ServerInfo
	 * @param taskID task ID
	 * @return a array of SortProperties 0:task properties 1:Export properties
	 * @throws SchedulerException
	 */
	public SortProperties[] getTaskInfo(ServerInfo si, String taskID)
			throws SchedulerException {

		String taskIDErrorMsg = "[Task ID : " + taskID
				+ "] Can't return scheduled task. ";

		SchedulerTask taskInfo = null;

		SortProperties sprop = null;

		SortProperties expSprop = null;

		final char accessLevel = 'A';

		Vector userTaskVector = TaskInfoManager.getTaskInfoVector();
		synchronized (userTaskVector) {
			Vector sdVector = getUserTaskVector(userTaskVector, si);
			int index = sdVector.indexOf(SchedulerTask.forTaskId(taskID),1);
			if (index == -1) {
				String message = taskIDErrorMsg
						+ "Scheduled task is not exist. ";
				logger.error(message);
				throw new SchedulerException(20101002,
						message);
			}

			taskInfo = (SchedulerTask) sdVector.elementAt(index);

			if (!(si.getID().equals(taskInfo.getOwnerId()))
					&& accessLevel != 'A'
					&& !taskInfo.getOwnerId().equals("")) {
				String message = "[User ID : " + si.getID()
						+ "] Can't access scheduled task. "
						+ "User has no authority.";
				logger.error(message);
				throw new SchedulerException(
						20101012, message);
			}
			sprop = new SortProperties();
			expSprop = new SortProperties();
			ServerDirectory.getInstance().loadTask(sprop, expSprop, taskInfo.getTaskFilePath());
			logger.info("[Task ID : " + taskID + "] Scheduled task is returned.");
		}
		SortProperties[] spropList = new SortProperties[2];
		spropList[0] = sprop;
		spropList[1] = expSprop;
		return spropList;
	}

	/**
	 * removes scheduled task
	 * @param si a ServerInfo
	 * @param taskID task ID
	 * @throws SchedulerException
	 */
	public void removeTaskInfo(ServerInfo si, String taskID)
			throws SchedulerException {

		String errorMessagePattern = "[Task ID : " + taskID
				+ "] Can't remove scheduled task. ";

		SchedulerTask fireTime = null;

		final char accessLevel = 'A';

		Vector userTaskVector = TaskInfoManager.getTaskInfoVector();
		synchronized (userTaskVector) {
			Vector sdVector = getUserTaskVector(userTaskVector, si);
			int index = sdVector.indexOf( SchedulerTask.forTaskId(taskID),1);
			if (index == -1) {
				String message = errorMessagePattern
						+ "Scheduled task is not exist.";
				logger.error(message);
				throw new SchedulerException(20101002,
						message);
			}
			fireTime = (SchedulerTask) sdVector.elementAt(index);

			if (!(si.getID().equals(fireTime.getOwnerId()))
					&& accessLevel != 'A'
					&& !fireTime.getOwnerId().equals("")) {
				String message = "[User ID : " + si.getID()
						+ "] Can't access scheduled task. "
						+ "User has no authority.";
				logger.error(message);
				throw new SchedulerException(
						20101012, message);
			}
			if (fireTime.getState() == 'R') {
				String message = errorMessagePattern + "Task is runnning.";
				logger.error(message);
				throw new SchedulerException(
						20101003, message);
			} else {
				if (logger.isDebugEnabled())
					logger.debug("[Task ID : " + taskID+ "] TaskInfo Object is deleted.");
				if (!fireTime.deleteTaskFile()) {
					String message = errorMessagePattern
							+ "Can't delete scheduled task file.";
					logger.error(message);
					throw new SchedulerException(
							20101011, message);
				}
			}
			sdVector.removeElementAt(index);
			logger.info("[Task ID : " + taskID
					+ "] By user's request, Task is deleted.");
		}
	}
	
	/**
	 * removes scheduled item
	 * @param si a ServerInfo
	 * @param taskID task ID
	 * @throws SchedulerException
	 */
	public void removeItemInfo(ServerInfo si, String taskID)
			throws SchedulerException {

		String errorMessagePattern = "[Task ID : " + taskID
				+ "] Can't remove scheduled task. ";

		ItemInfo itemInfo = null;

		final char accessLevel = 'A';

		Vector userTaskVector =  TaskInfoManager.getItemInfoVector();
		synchronized (userTaskVector) {
			Vector sdVector = getUserTaskVector(userTaskVector, si);
			int index = sdVector.indexOf(ItemInfo.createFromFile(taskID),1);
			if (index == -1) {
				String message = errorMessagePattern
						+ "Scheduled task is not exist.";
				logger.error(message);
				throw new SchedulerException(20101002,
						message);
			}
			itemInfo = (ItemInfo) sdVector.elementAt(index);

			if (!(si.getID().equals(itemInfo.getServerLogin()))
					&& accessLevel != 'A'
					&& !itemInfo.getServerLogin().equals("")) {
				String message = "[User ID : " + si.getID()
						+ "] Can't access scheduled task. "
						+ "User has no authority.";
				logger.error(message);
				throw new SchedulerException(
						20101012, message);
			}
			if (itemInfo.getState() == 'R') {
				String message = errorMessagePattern + "Task is runnning.";
				logger.error(message);
				throw new SchedulerException(
						20101003, message);
			} else {
				if (logger.isDebugEnabled())
					logger.debug("[Task ID : " + taskID+ "] ItemInfo Object is deleted.");
				
				if (!itemInfo.deleteItemFile()) {
					String message = errorMessagePattern
							+ "Can't delete scheduled task file.";
					logger.error(message);
					throw new SchedulerException(
							20101011, message);
				}
			}
			sdVector.removeElementAt(index);
			logger.info("[Task ID : " + taskID
					+ "] By user's request, Task is deleted.");
		}
	}

	/**
	 * Get completion results of a scheduled task from the result log. <br>
	 * The user configuration and the result log data are matched and the matched results are returned. <br>
	 * A SchedulerException is thrown if the date parameter is malformed. 
	 * @param si a ServerInfo
	 * @param firstDate the starting date (YYYY-MM-DD). Task results that match this date will be returned.
	 * @param lastDate the ending date (YYYY-MM-DD). Task results that match this date will be returned.
	 * @param taskIDPattern task ID. The task results that match this task ID will be returned.
	 * A '*' wildcard is available at the end of the string to search for multiple tasks.
	 * @param lastentry - number of the latest files included in the scope of the search.
	 * @return a array of TaskResult
	 * @throws SchedulerException
	 */
	public TaskResult[] getTaskResultList(ServerInfo si, String firstDate,
			String lastDate, String taskIDPattern, int lastentry)
			throws SchedulerException {

		final String errorMessagePattern = "[startDate : " + firstDate
				+ ", endDate : " + lastDate + ", taskID : " + taskIDPattern
				+ "] Can't return execution results of scheduled tasks. ";

		boolean taskIDMatching = true;

		boolean dateMatching = true;

		int fd = 0;

		int ld = 99999999;

		// Prepare pattern taskID(Ignore check if it isn't properly READ
		// REQUEST)
		if (taskIDPattern == null) {
			taskIDMatching = false;
		} else {
			taskIDPattern = taskIDPattern.trim();
			if (taskIDPattern.equals("") || !taskIDPattern.endsWith("")) {
				taskIDMatching = false;
			}
		}

		// Prepare date pattern(Ignore check if it isn't properly READ REQUEST)
		try {
			if (firstDate != null) {
				if (firstDate.trim().equals("")) {
					fd = 0;
					dateMatching = true;
				} else {
					fd = parseDateToInt(firstDate);
				}
			}
			if (lastDate != null) {
				if (lastDate.trim().equals("")) {
					ld = 99999999;
					dateMatching = true;
				} else {
					ld = parseDateToInt(lastDate);
				}
			}
			if (fd == 0 && ld == 99999999) {
				dateMatching = false;
			}
		} catch (NumberFormatException _nfe) {
			String message = errorMessagePattern + "Invalid date format. ";
			logger.error(message, _nfe);
			throw new SchedulerException(20101007,
					message + _nfe.getMessage());
		}

		Vector returnValues = new Vector();

		BufferedReader reader = null;

		final char accessLevel = 'A';

		String logFilePath = null;

		String userID = si.getID();

		try {
			String dirName = ServerDirectory.getDirName(si);
			logFilePath = PropertiesManager.getTaskInfoDir() + '/' + dirName + '/'
					+ "result.log";
			reader = new BufferedReader(new FileReader(logFilePath));
			String nextLine = null;
			while ((nextLine = reader.readLine()) != null) {
				readTaskResults(reader, returnValues, nextLine,
						userID, taskIDPattern , dateMatching ,
						taskIDMatching , fd ,ld);
			}
			// Search older result log files when nothing was found
			File logDir = new File(logFilePath).getParentFile();
			File[] logFiles = logDir.listFiles();
			Arrays.sort(logFiles,new ResultFileComparator(this));
			if(taskIDMatching && returnValues.size()==0 && logFiles.length>1 && (lastentry==-1 || lastentry>0)){
				int size=0;
				if(lastentry==-1)size = logFiles.length;
				else size = lastentry;
				if(size>logFiles.length-1)
					size = logFiles.length-1;
				for(int i = 1;i<=size;i++){
					closeReader(reader);
					reader = new BufferedReader(new FileReader(logFiles[i]));
					while ((nextLine = reader.readLine()) != null) {
						readTaskResults(reader, returnValues, nextLine,
								userID, taskIDPattern , dateMatching ,
								taskIDMatching , fd ,ld);
					}
					if(returnValues.size()>0)
						break;
				}
			}
			logger.info("[startDate : " + firstDate + ", " + "endDate : "
					+ lastDate + ", taskID : " + taskIDPattern + "] "
					+ returnValues.size() + " task result(s) are returned.");
		} catch (FileNotFoundException fnfe) {
			logger.warn("[File Name : " + logFilePath + "] Result log file is not found...");
		} catch (IOException ie) {
			String message = errorMessagePattern
					+ "I/O error occured in reading result log data. ";
			logger.error(message, ie);
			throw new SchedulerException(20101008,message+ ie.getMessage());
		} finally {
			closeReader(reader);
		}
		TaskResult[] taskResults = new TaskResult[returnValues.size()];
		returnValues.copyInto(taskResults);
		return taskResults;
	}
	/**
	 * Make list of TaskResult
	 * @param reader task log stream
	 * @param returnValues Vector of TaskResult
	 * @param nextLine the line read last
	 * @param userID user name
	 * @param taskIDPattern  task ID pattern
	 * @param fd firstDate
	 * @param ld endDate
	 * @throws IOException
	 */
	private void readTaskResults(BufferedReader reader, Vector returnValues,
			String nextLine, String userID, String taskIDPattern,
			boolean dateMatching, boolean taskIDMatching, int fd, int ld)
			throws IOException {

		TaskResult taskResult = null;
		final char accessLevel = 'A';

			if (!nextLine.startsWith("#\u001e#\u001e#\u001e"))
				return;

			if (accessLevel != 'A') {
				String pID = nextLine.trim();
				if (!userID.regionMatches(0, pID, 6,
						userID.length())&& pID.length()!=6)
					return;
			}

			String nextLine2 = reader.readLine().trim();

			if (dateMatching) {
				int ary = Integer.parseInt(nextLine2.substring(0, 8));

				if (fd > ary || ary > ld)
					return;
			}

			String taskIDString = nextLine2.substring(11);

			if (taskIDMatching) {
				if (!matchWildcard(taskIDPattern, taskIDString))
					return;
			}

			taskResult = new TaskResult();
			taskResult.taskID = taskIDString;
			taskResult.completedTime = extractValue(reader.readLine());
			taskResult.isSuccessful = extractValue(reader.readLine());
			taskResult.formFileName = extractValue(reader.readLine());
			taskResult.paramInfo = extractValue(reader.readLine());
			taskResult.schedulingType = extractValue(reader.readLine());// schedulingType=
			String strValue = reader.readLine();
			if(strValue.indexOf("ExportFileList")>=0){
				taskResult.exportFileList = extractValue(strValue);// ExportFileList=
				taskResult.errorMsg = extractValue(reader.readLine()).replace(
						'\037', '\n');// Error=
			}else{
				taskResult.errorMsg = extractValue(strValue).replace(
						'\037', '\n');// Error=
			}
			String strTemp = reader.readLine();
			if (strTemp == null) {
				returnValues.addElement(taskResult);
				return;
			} else if (strTemp.startsWith("#\u001e#\u001e#\u001e")) {
				returnValues.addElement(taskResult);
				readTaskResults(reader, returnValues, strTemp, userID,
						taskIDPattern, dateMatching, taskIDMatching, fd, ld);
			} else {
				taskResult.formCategoryName = extractValue(strTemp);// categoryName=
				taskResult.taskName = extractValue(reader.readLine());// TaskName=
				taskResult.taskGroupName = extractValue(reader.readLine());// TaskGroupName
				///for export page... start
				strTemp = reader.readLine();
				
				if(strTemp.startsWith("#\u001e#\u001e#\u001e")){
					returnValues.addElement(taskResult);
					readTaskResults(reader, returnValues, strTemp, userID,
							taskIDPattern, dateMatching, taskIDMatching, fd, ld);
				}else{
					taskResult.exportPageInfo = extractValue(strTemp);// pageInfo=
					returnValues.addElement(taskResult); 	
				}
				///for export page... end	
			}
		
	}
	
	/**
	 * Get completion results of a item task from the result log. <br>
	 * The user configuration and the result log data are matched and the matched results are returned. <br>
	 * A SchedulerException is thrown if the date parameter is malformed. 
	 * @param si a ServerInfo
	 * @param firstDate the starting date (YYYY-MM-DD). Task results that match this date will be returned.
	 * @param lastDate the ending date (YYYY-MM-DD). Task results that match this date will be returned.
	 * @param taskIDPattern task ID. The task results that match this task ID will be returned.
	 * A '*' wildcard is available at the end of the string to search for multiple tasks.
	 * @param lastentry - number of the latest files included in the scope of the search.
	 * @return a array of ItemResult
	 * @throws SchedulerException
	 */
	public ItemResult[] getItemResultList(ServerInfo si, String firstDate,
			String lastDate, String taskIDPattern, int lastentry)
			throws SchedulerException {

		final String errorMessagePattern = "[startDate : " + firstDate
				+ ", endDate : " + lastDate + ", taskID : " + taskIDPattern
				+ "] Can't return execution results of scheduled tasks. ";

		boolean taskIDMatching = true;

		boolean dateMatching = true;

		int fd = 0;

		int ld = 99999999;

		// Prepare pattern taskID(Ignore check if it isn't properly READ
		// REQUEST)
		if (taskIDPattern == null) {
			taskIDMatching = false;
		} else {
			taskIDPattern = taskIDPattern.trim();
			if (taskIDPattern.equals("") || !taskIDPattern.endsWith("")) {
				taskIDMatching = false;
			}
		}

		// Prepare date pattern(Ignore check if it isn't properly READ REQUEST)
		try {
			if (firstDate != null) {
				if (firstDate.trim().equals("")) {
					fd = 0;
					dateMatching = true;
				} else {
					fd = parseDateToInt(firstDate);
				}
			}
			if (lastDate != null) {
				if (lastDate.trim().equals("")) {
					ld = 99999999;
					dateMatching = true;
				} else {
					ld = parseDateToInt(lastDate);
				}
			}
			if (fd == 0 && ld == 99999999) {
				dateMatching = false;
			}
		} catch (NumberFormatException _nfe) {
			String message = errorMessagePattern + "Invalid date format. ";
			logger.error(message, _nfe);
			throw new SchedulerException(20101007,
					message + _nfe.getMessage());
		}

		Vector returnValues = new Vector();

		BufferedReader reader = null;

		final char accessLevel = 'A';

		String logFilePath = null;

		String userID = si.getID();

		try {
			String dirName = ServerDirectory.getDirName(si);
			logFilePath = PropertiesManager.getItemInfoDir() + '/' + dirName + '/'
					+ "result.log";
			reader = new BufferedReader(new FileReader(logFilePath));
			String nextLine = null;
			while ((nextLine = reader.readLine()) != null) {
				readItemResults(reader, returnValues, nextLine,
						userID, taskIDPattern , dateMatching ,
						taskIDMatching , fd ,ld);
			}
			// Search older result log files when nothing was found
			File logDir = new File(logFilePath).getParentFile();
			File[] logFiles = logDir.listFiles();
			Arrays.sort(logFiles,new ItemResultFileComparator(this));
			if(taskIDMatching && returnValues.size()==0 && logFiles.length>1 && (lastentry==-1 || lastentry>0)){
				int size=0;
				if(lastentry==-1)size = logFiles.length;
				else size = lastentry;
				if(size>logFiles.length-1)
					size = logFiles.length-1;
				for(int i = 1;i<=size;i++){
					closeReader(reader);
					reader = new BufferedReader(new FileReader(logFiles[i]));
					while ((nextLine = reader.readLine()) != null) {
						readItemResults(reader, returnValues, nextLine,
								userID, taskIDPattern , dateMatching ,
								taskIDMatching , fd ,ld);
					}
					if(returnValues.size()>0)
						break;
				}
			}
			logger.info("[startDate : " + firstDate + ", " + "endDate : "
					+ lastDate + ", taskID : " + taskIDPattern + "] "
					+ returnValues.size() + " task result(s) are returned.");
		} catch (FileNotFoundException fnfe) {
			logger.warn("[File Name : " + logFilePath + "] Result log file is not found...");
		} catch (IOException ie) {
			String message = errorMessagePattern
					+ "I/O error occured in reading result log data. ";
			logger.error(message, ie);
			throw new SchedulerException(20101008,message+ ie.getMessage());
		} finally {
			closeReader(reader);
		}
		ItemResult[] itemResults = new ItemResult[returnValues.size()];
		returnValues.copyInto(itemResults);
		return itemResults;
	}
	
	/**
	 * Make list of ItemResult
	 * @param reader task log stream
	 * @param returnValues Vector of ItemResult
	 * @param nextLine the line read last
	 * @param userID user name
	 * @param taskIDPattern  task ID pattern
	 * @param fd firstDate
	 * @param ld endDate
	 * @throws IOException
	 */
	private void readItemResults(BufferedReader reader, Vector returnValues,
			String nextLine, String userID, String taskIDPattern,
			boolean dateMatching, boolean taskIDMatching, int fd, int ld)
			throws IOException {

		ItemResult itemResult = null;
		final char accessLevel = 'A';

			if (!nextLine.startsWith(""))
				return;

			if (accessLevel != 'A') {
				String pID = nextLine.trim();
				if (!userID.regionMatches(0, pID, 6,
						userID.length())&& pID.length()!=6)
					return;
			}

			String nextLine2 = reader.readLine().trim();

			if (dateMatching) {
				int ary = Integer.parseInt(nextLine2.substring(0, 8));

				if (fd > ary || ary > ld)
					return;
			}

			String taskIDString = nextLine2.substring(11);

			if (taskIDMatching) {
				if (!matchWildcard(taskIDPattern, taskIDString))
					return;
			}

			itemResult = new ItemResult();
			itemResult.itemID = taskIDString;
			itemResult.completedTime = extractValue(reader.readLine());
			itemResult.isSuccessful = extractValue(reader.readLine());
			itemResult.itemFileName = extractValue(reader.readLine());
			itemResult.paramInfo = extractValue(reader.readLine());
			itemResult.schedulingType = extractValue(reader.readLine());
			itemResult.exportFileList = extractValue(reader.readLine());

			itemResult.itemName = extractValue(reader.readLine());
			
			String strValue = reader.readLine();
			
			itemResult.errorMsg = extractValue(strValue).replace(
					'\037', '\n');// Error=
					
			String strTemp = reader.readLine();
			if (strTemp == null) {
				returnValues.addElement(itemResult);
				return;
			} else if (strTemp.startsWith("")) {
				returnValues.addElement(itemResult);
				readItemResults(reader, returnValues, strTemp, userID,
						taskIDPattern, dateMatching, taskIDMatching, fd, ld);
			} else {
				returnValues.addElement(itemResult); 	
			}
	}
	
	final boolean matchWildcard(String wildcard, String target) {
		final char wildCardMatchAny = '*';
		final char wildCardMatchOnce = '?';
		int wLen = wildcard.length();
		boolean[] lastStatus = null;
		boolean[] status = new boolean[wLen + 1];
		status[0] = true;
		for (int i = 0; i < target.length(); i++) {
			char c = target.charAt(i);
			lastStatus = new boolean[wLen + 1];
			for (int j = 0; j < wLen; j++) {
				char c2 = wildcard.charAt(j);
				if (status[j] && wildCardMatchAny == c2)
					status[j + 1] = true;
				if (status[j] && c == c2)
					lastStatus[j + 1] = true;
				if (status[j] && wildCardMatchOnce == c2)
					lastStatus[j + 1] = true;
				if (status[j] && wildCardMatchAny == c2) {
					lastStatus[j] = true;
					lastStatus[j + 1] = true;
				}
			}
			status = lastStatus;
		}
		return lastStatus[wLen];
	}
	
	/**
	 * Change the date format from yyyy-mm-dd to NNNNNNNN format.
	 * @param s a date string
	 * @return yyyymmdd format date
	 * @throws NumberFormatException if the date is invalid
	 */
	private final int parseDateToInt(String s) throws NumberFormatException {
		StringTokenizer stringtokenizer = new StringTokenizer(s, "-/");
		int i = Integer.parseInt(stringtokenizer.nextToken()) * 10000;
		int j = Integer.parseInt(stringtokenizer.nextToken()) * 100 + i;
		return Integer.parseInt(stringtokenizer.nextToken()) + j;
	}
	/**
	 * returns substring at after equal
	 * @param s format "key=value".
	 * @return substring part of ex."abc=def" then "def"
	 */
	private final String extractValue(String s) {
		return s.substring(s.indexOf('=') + 1);
	}
	
	/**
	 * stops the scheduler server
	 * @param si a ServerInfo
	 * @throws SchedulerException
	 */
	public void stopScheduler(ServerInfo si, boolean finished)throws SchedulerException {

		try {
			boolean isAdmin = false;
			if (si.getID().equals("") && si.getPWD().equals("")) {
				isAdmin = true;
			} else {
				OZFrameworkSchedulerAPI api = SchedulerApiFactory.createApi(si);
				try {
					isAdmin = api.checkAdmin(si.getPWD());
				} catch (OZCPException e) {
					isAdmin = false;
				}
			}
			if(!isAdmin){
				String message = "Can't terminate scheduler server. "
					+ "User has no authority.";
				logger.error(message);
				throw new SchedulerException(message);
			}
			
			OZScheduler.stop();
		} catch (Exception ex) {
			String message = "Can't terminate scheduler server. ";
			logger.error(message, ex);
			throw new SchedulerException(message, ex);
		}
	}
	
	/**
	 * restarts the scheduler server
	 * @param si a ServerInfo
	 * @throws SchedulerException
	 */
	public void restartScheduler(ServerInfo si) throws SchedulerException {

		try {
			OZFrameworkSchedulerAPI api = SchedulerApiFactory.createApi(si);
			boolean isAdmin = false;
			try {
				isAdmin = api.checkAdmin(si.getPWD());
			} catch (OZCPException e) {
				isAdmin = false;
			}
			
			if(!isAdmin){
				String message = "Can't restart scheduler server. "
					+ "User has no authority.";
				logger.error(message);
				throw new SchedulerException(message);
			}
			
			OZScheduler.restart();

		} catch (Exception ex) {
			ex.printStackTrace();
			String message = "Can't restart scheduler server. ";
			logger.error(message, ex);
			throw new SchedulerException(message, ex);
		}
	}
	
	/**
	 * returns the scheduler server information
	 * @param si a ServerInfo
	 * @throws SchedulerException
	 */
	public SortProperties getSchedulerConfig(ServerInfo si) throws SchedulerException {

		SortProperties sprop = PropertiesManager.getProperties();

		logger.info("Scheduler server configuration is returned.");

		return sprop;

	}
	
	public SortProperties getSVGViewerConfig() throws SchedulerException {
		SortProperties sprop = PropertiesManager.getProperties();
		logger.info("html5svgviewer configuration is returned.");
		return sprop;
	}
	
	/**
	 * sets the scheduler server information
	 * @param si si a ServerInfo
	 * @param sprop server configuration
	 * @throws SchedulerException
	 */
	public void setSchedulerConfig(ServerInfo si, SortProperties sprop) throws SchedulerException {

		try {

			PropertiesManager.setProperties(sprop);
			
			logger.info("Scheduler server configuration is changed.");
		} catch (SchedulerException se) {
			logger.error("Can't set scheduler server configuration. : ", se);
			throw se;
		}

	}
	/**
	 * Set task in PENDING mode
	 * @param si a ServerInfo
	 * @param taskID task ID
	 * @throws SchedulerException
	 */
	public void setTaskPause(ServerInfo si, String taskID)
			throws SchedulerException {

		String errorMessagePattern = "[Task ID : " + taskID
				+ "] Scheduled task can't be paused. ";

		SchedulerTask fireTime = null;

		final char accessLevel = 'A';

		Vector userTaskVector = TaskInfoManager.getTaskInfoVector();
		synchronized (userTaskVector) {
			Vector sdVector = getUserTaskVector(userTaskVector, si);
			int index = sdVector.indexOf(SchedulerTask.forTaskId(taskID),1);
			if (index == -1) {
				String message = errorMessagePattern
						+ "Scheduled task is not exist.";
				logger.error(message);
				throw new SchedulerException(20101002,
						message);
			}
			fireTime = (SchedulerTask) sdVector.elementAt(index);

			if (!(si.getID().equals(fireTime.getOwnerId()))
					&& accessLevel != 'A'
					&& !fireTime.getOwnerId().equals("")) {
				String message = "[User ID : " + si.getID()
						+ "] Can't access scheduled task. "
						+ "User has no authority.";
				logger.error(message);
				throw new SchedulerException(
						20101012, message);
			}
			synchronized(fireTime){
				if (fireTime.getState() == 'R') {
					String message = errorMessagePattern + "Task is runnning.";
					logger.error(message);
					throw new SchedulerException(
							20101003, message);
				}
				// Change properties file
				fireTime.setState('P');
				saveTaskState(fireTime,"P");
			}

			logger.info("[Task ID : " + taskID
					+ "] Scheduled task is paused.");
		}
	}
	private void saveTaskState(SchedulerTask fireTime,String state) throws SchedulerException {
		String errorMessage = "Can't create scheduled task. ";
		ServerDirectory serverDirectory = ServerDirectory.getInstance();
		if (fireTime.getSchedulingType() != 0) {
			BufferedOutputStream fos = null;
			try {
				SortProperties props = fireTime.getConfigMap();
				props.put("task_state", state);
				byte[] fileBytes = serverDirectory.toBytes(props, fireTime.getExportMap());
				fos = new BufferedOutputStream(new FileOutputStream(fireTime.getTaskFilePath()));
				fos.write(fileBytes);
			} catch (IOException ie) {
				String message = errorMessage + "I/O error occured. ";
				logger.error(message, ie);
				throw new SchedulerException(20101005, message + ie.getMessage());
			} catch (Exception e) {
				throw new SchedulerException(20101000,e.getMessage());
			} finally {
				closeStream(fos);
			}
		}
	}
	/**
	 * Set task in WAITING mode
	 * @param si a ServerInfo
	 * @param taskID task ID
	 * @throws SchedulerException
	 */
	public void setTaskResume(ServerInfo si, String taskID)
			throws SchedulerException {

		String errorMessagePattern = "[Task ID : " + taskID
				+ "] Can't resume scheduled task. ";

		SchedulerTask fireTime = null;

		final char accessLevel = 'A';

		Vector userTaskVector = TaskInfoManager.getTaskInfoVector();
		synchronized (userTaskVector) {
			Vector sdVector = getUserTaskVector(userTaskVector, si);
			int index = sdVector.indexOf(SchedulerTask.forTaskId(taskID),1);
			if (index == -1) {
				String message = errorMessagePattern
						+ "scheduled task is not exist.";
				logger.error(message);
				throw new SchedulerException(20101002,
						message);
			}
			fireTime = (SchedulerTask) sdVector.elementAt(index);

			if (!(si.getID().equals(fireTime.getOwnerId()))
					&& accessLevel != 'A'
					&& !fireTime.getOwnerId().equals("")) {
				String message = "[User ID : " + si.getID()
						+ "] Can't access scheduled task. "
						+ "User has no authority.";
				logger.error(message);
				throw new SchedulerException(
						20101012, message);
			}
			synchronized(fireTime){
				if (fireTime.getState() == 'R') {
					String message = errorMessagePattern + "Task is runnning.";
					logger.error(message);
					throw new SchedulerException(
							20101003, message);
				}
				// Change properties file
				fireTime.setState('W');
				saveTaskState(fireTime,"");
			}
			logger.info("[Task ID : " + taskID
					+ "] Scheduled task is resumed.");
		}
	}
	
	static String[] statusKeys = new String[]{"","","",""};
	
	/**
	 * Return the current number of task in progress and waiting.
	 * @return the current number of task in progress and waiting
	 * @throws SchedulerException 
	 */
	public String getCurrentStatus() throws SchedulerException{
		org.json.simple.JSONObject json = new org.json.simple.JSONObject();
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory();
		long free = runtime.freeMemory();
		int running = PeriodicallyCheck.sema.getUsed();
		int waiting = getWaitCount();
		json.put(statusKeys[0], (total-free)/1024/1024+"");
		json.put(statusKeys[1], total/1024/1024+"");
		json.put(statusKeys[2], running);
		json.put(statusKeys[3], waiting);
		return json.toJSONString();
	}
	
	/**
	 * returns configuration file
	 * @param si a ServerInfo
	 * @param task_id task ID
	 * @return configuration file
	 * @throws SchedulerException
	 */
	public byte[] getTaskInfoFile(ServerInfo si, String task_id) throws SchedulerException {

		String taskID = task_id;

		SchedulerTask fd = null;

		final char accessLevel = 'A';

		Vector userTaskVector = TaskInfoManager.getTaskInfoVector();
		synchronized (userTaskVector) {
			Vector sdVector = getUserTaskVector(userTaskVector, si);
			int index = sdVector.indexOf(SchedulerTask.forTaskId(taskID),1);
			if (index == -1) {
				String message = "[File name : " + taskID
						+ "] Scheduled task is not exist.";
				logger.error(message);
				throw new SchedulerException(20101002,
						message);
			}
			fd = (SchedulerTask) sdVector.elementAt(index);
		}
		if (!(si.getID().equals(fd.getOwnerId()))
				&& accessLevel != 'A'
				&& !fd.getOwnerId().equals("")) {
			String message = "[User ID : " + si.getID()
					+ "] Can't access scheduled task. "
					+ "User has no authority.";
			logger.error(message);
			throw new SchedulerException(
					20101012, message);
		}

		String dirName = ServerDirectory.getDirName(si);

		try {

			return ServerDirectory.readFile(PropertiesManager.getTaskInfoDir()+'/'+dirName+'/'+task_id);

		} catch (IOException ie) {
			String message = "[File name : " + task_id
					+ "] Can't read scheduled task file. I/O error occured. : ";
			logger.error(message, ie);
			throw new SchedulerException(20101006,
					message + ie.getMessage());
		}

	}
	
	/**
	 * Get user's task vector
	 * @param taskinfovector all task vector
	 * @param si server information
	 * @return user task vector
	 */
	private final Vector getUserTaskVector(Vector taskinfovector, ServerInfo si) {
		for (int i = 0; i < taskinfovector.size(); i++) {
			Vector tiv = (Vector) taskinfovector.elementAt(i);
			if (si.equals(tiv.elementAt(0)))
				return tiv;
		}
		si.setDirName(ServerDirectory.getDirName(si));
		Vector v = new Vector();
		v.addElement(si);
		taskinfovector.addElement(v);
		return v;
	}

	private String buildLogPrefix(String taskID,String status,int totalTask,int waitingTask){
		Runtime runtime = Runtime.getRuntime();
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		return status
			+ ""
			+  (float)((totalMemory-freeMemory)/1024/1024)
			+ ""
			+ (float)(totalMemory/1024/1024)
			+ ""
			+ totalTask
			+ ""
			+ waitingTask
			+ ""
			+ taskID
			+ "\t";
	}
	
	private void logInfo(String message){
		if(!StringUtil.isEmpty(OZThreadLocal.get())) forceDebugLog.info(message);
		else logger.info(message);
	}
	
	private void logError(String message){
		if(!StringUtil.isEmpty(OZThreadLocal.get())) forceDebugLog.error(message);
		else logger.error(message);
	}
	
	public void error(String message,Throwable tr) {
		if(!StringUtil.isEmpty(OZThreadLocal.get())) forceDebugLog.error(message,tr);
		else logger.error(message,tr);
	}
	
	public Hashtable getThreadNames() {
		return threadNames;
	}

	public boolean cancelTask(String taskID) throws SchedulerException {

		if (threadNames.containsKey(taskID)) {
			try {
				if (((String) threadNames.get(taskID)).length() == 0) {
					SchedulerTask fTaskInfoObj = null;
					if (TaskInfoManager.containsTaskId(taskID)) {
						fTaskInfoObj = TaskInfoManager.getTaskInfo(taskID);
					} else {
						fTaskInfoObj = OZScheduler.queue.getTaskInfo(taskID);
					}
					if (!fTaskInfoObj.isStarted()) {
						fTaskInfoObj.setAborted(true);
						threadNames.remove(taskID);
						TaskInfoManager.removeWaitQueue(taskID);
						OZScheduler.queue.removeQueue(fTaskInfoObj);
						logger.debug("The task was canceled before execution : " + taskID);
						return true;
					} else {
						for (int i = 0; i < 5; i++) {
							if (((String) threadNames.get(taskID)).length() != 0) {
								findThreadByName((String) threadNames.get(taskID)).interrupt();
								logger.debug("Cancel the task : " + taskID);
								return true;
							}
							Thread.sleep(200);
						}
						return true;
					}
				} else {
					findThreadByName((String) threadNames.get(taskID)).interrupt();
					logger.debug("Cancel the task : " + taskID);
					return true;
				}
			} catch (Throwable t) {
				return false;
			}

		} else {
			return false;
		}
	}

	public boolean checkTaskRunningStatus(String taskID) {
		if (threadNames.containsKey(taskID))
			return true;
		else
			return false;
	}

	private Thread findThreadByName(String name) {
		ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
		Thread foundThread = null;

		ThreadGroup topGroup = null;

		topGroup = currentGroup;

		while (topGroup.getParent() != null) {
			topGroup = topGroup.getParent();
		}
		Thread[] threads = new Thread[topGroup.activeCount() + 5];

		topGroup.enumerate(threads);

		for (Thread t : threads) {
			if (t.getName().equals(name)) {
				foundThread = t;
				break;
			}
		}

		return foundThread;
	}
	
	private final void closeStream(OutputStream fos){
		try{
			if(fos!=null) fos.close();
		}catch(IOException _ioe){}
	}
	private final void closeReader(Reader reader){
		try{
			if(reader!=null) reader.close();
		}catch(IOException _ioe){}
	}
}
