package oz.scheduler.run;

import com.ralreto.log4oz.ICategory;
import com.ralreto.log4oz.IDailyRollingFileAppender;
import com.ralreto.log4oz.IRollingFileAppender;
import com.ralreto.log4oz.OZAppenderSuper;
import com.ralreto.log4oz.OZCategory;
import com.ralreto.log4oz.OZLog;
import com.ralreto.util.OZStreamUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkSchedulerAPI;
import oz.framework.log.OZLogManager;
import oz.scheduler.MemoryThrottle;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.data.ExportFile;
import oz.scheduler.data.ExportRequest;
import oz.scheduler.data.ScheduledTask2;
import oz.scheduler.file.FileWapper;
import oz.scheduler.file.OZStream;
import oz.scheduler.main.ExtensionFilter;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.SchedulerMode;
import oz.scheduler.ude.OZSchedulerUDEException;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteEx;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteOZLog;
import oz.scheduler.ude.OZUDEPostTarget;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.server.LicenseHandler;
import oz.util.OZServerSystem;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;

public class ExportRunner extends Thread implements OZUDEPostTarget,OZEndTarget,OZExecuteTarget{
	protected OZLog cat = null;
	private static OZLog monitorLog = OZLogManager.getLogger("scheduler_monitor");
	private static Vector taskInfoVector;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	ScheduledTask2 task;	
	private String taskName;
	private Vector exportFiles = null;
	private Vector exportFiles2 = null;
	private StringBuffer outputBuffer = new StringBuffer();
	private static final Object[] EMPTY_ARGS = new Object[0];
	private StatusReport handler;

	private StringBuffer logBuffer = new StringBuffer();
	private boolean inMemory = false;

	/**
	 * Normalized report path used as the key for status logging.
	 */
	String reportKey = "";

	static OZLog logger = null;
	static Hashtable registry = new Hashtable();

	private final OZLog getTaskLogger() throws IOException{
		String taskId = task.getDirName();
		String loggerName = taskId + "/ScheduledTask";
		// The registry is checked under loggerName ("<taskId>/ScheduledTask") but filled under the
		// bare taskId below, so the keys differ.
		if(registry.get(loggerName) != null) return (logger = OZLogManager.getLogger(loggerName));

		logger = OZLogManager.getLogger(loggerName);
		logger.setPriority("INFO");

		String logFilePath = PropertiesManager.getTaskInfoDir() + '/' + taskId + '/' + "result.log";
		OZAppenderSuper appender = createAppenderByType(PropertiesManager.getResultAppenderType());
		appender.setName(loggerName);
		// A rolling appender caps result.log by size and backup count; a daily one rolls it by the
		// date pattern. Only the branch matching the created type applies.
		if (appender instanceof IRollingFileAppender) {
			((IRollingFileAppender)appender).setFile(logFilePath);
			((IRollingFileAppender)appender).setImmediateFlush(true);
			((IRollingFileAppender)appender).setAppend(true);
			((IRollingFileAppender)appender).setMaxBackupIndex(StringUtil.toInt(PropertiesManager.getMaxResultBackupIndex()+""));
			((IRollingFileAppender)appender).setMaxFileSize(PropertiesManager.getMaxResultFileSize() + "");
		}

		if (appender instanceof IDailyRollingFileAppender) {
			((IDailyRollingFileAppender)appender).setFile(logFilePath);
			((IDailyRollingFileAppender)appender).setDatePattern(PropertiesManager.getResultDatePattern());
			((IDailyRollingFileAppender)appender).setImmediateFlush(true);
			((IDailyRollingFileAppender)appender).setAppend(true);
		} 
		
		// Both branches set the same "%m%n" layout, so each result.log line is the message text
		// only, with no timestamp or level.
		if (appender.getClass().getPackage().toString().endsWith("logback")) {
			appender.setLayout("%m%n");
		
		} else {
			appender.setLayout("%m%n");
			
		}
		appender.activateOptions();

		((ICategory)logger).addAppender(appender);
		// setAdditivity is not available on every logger implementation
		try {
			// Turning additivity off keeps task results out of the parent loggers' appenders; any
			// failure is swallowed so implementations without the method still get the file
			// appender.
			Method meth = logger.getClass().getMethod("setAdditivity", new Class[] {boolean.class});
			if(meth != null) meth.invoke(logger, new Object[]{Boolean.FALSE});
		} catch(Throwable t) {
		}

		// Stores the bare task id; the lookup at the top of this method uses loggerName, so the
		// key here has to match that for the early return to apply.
		registry.put(taskId, taskId);
		return logger;
	}
	private OZAppenderSuper createAppenderByType(String type) {
		// Any type other than the configured default rolling type, including an unknown one, falls
		// back to a daily rolling appender.
		if(type.equalsIgnoreCase(PropertiesManager.getDefaultRollingType()))
			return createRollingFileAppender();
		return createDailyRollingFileAppender();
	}
	private OZAppenderSuper createRollingFileAppender() {
		try {
			// The names are passed in order, and getAppender returns the first that can be loaded;
			// any failure becomes an IllegalArgumentException naming the type.
			return (OZAppenderSuper) OZServerSystem.getAppender(
				"com.ralreto.log4oz.ver2.OZRollingFileAppender",
				"com.ralreto.log4oz.OZRollingFileAppender",
				"com.ralreto.logback.OZRollingFileAppender");
		} catch (Throwable e) {
			throw new IllegalArgumentException("Illeagal Appender Type : RollingFile");
		}
	}

	private OZAppenderSuper createDailyRollingFileAppender() {
		try {
			OZAppenderSuper appender = (OZAppenderSuper) OZServerSystem.getAppender(
				"com.ralreto.log4oz.ver2.OZDailyRollingFileAppender",
				"com.ralreto.log4oz.OZDailyRollingFileAppender",
				"com.ralreto.logback.OZDailyRollingFileAppender");
			((IDailyRollingFileAppender)appender).setDatePattern(PropertiesManager.getResultDatePattern());
			((IDailyRollingFileAppender)appender).setImmediateFlush(true);
			return appender;
		} catch (Throwable e) {
			throw new IllegalArgumentException("Illeagal Appender Type : DailyRollingFile");
		}
	}

	/*
	 * Deletes the task-info file of a task that has no more scheduled running time
	 * and removes the task from the task list of its server.
	 */
	private final void deleteFinishedTask(){
		// Holds the shared server task lists while the info file is deleted and the task is taken
		// out, so other threads do not see half-removed state.
		synchronized(taskInfoVector){
			if(!task.deleteInfoFile()){
				cat.error("[fileName : "+task.getInfoFileName()+"] Can't delete a task-info file.");
			}
			Vector taskList;
			// A task with a positive taskwait_timeout and run state 0 stays listed; only the info
			// file is removed.
			if((StringUtil.toIntOrDefault(task.getProperties().getProperty("taskwait_timeout") , 0) > 0) && task.getRunState() == 0){
				// the task is kept in the task list
			}else{
				taskList = null;
				ServerInfo serverInfo = task.getServerInfo();
				for(int i=0;i<taskInfoVector.size();i++){
					taskList = (Vector)taskInfoVector.elementAt(i);
					// Each server's list holds its ServerInfo at element 0. When none matches, the
					// loop ends on the last list, and the task is looked for there.
					if(serverInfo.equals(taskList.elementAt(0))) break;
				}

				// taskList is null here only if taskInfoVector is empty, which would make this
				// call throw.
				if(!taskList.removeElement(task)){
					cat.error("[Task : "+task.getTaskId()+"] Can't find "
							+ "config object in taskInfoVector object.");
				}
			}
			cat.info("%% Because Task ["+task.getTaskId()+"] has no more scheduled running time, task is deleted. %%");
		}
	}

	private void createTempDirectories( String sessionId){
		final String SEP = File.separator;

		ExportFile exportFile = null;
		String tempPath = null;

		for(int ii = 0; ii < exportFiles.size(); ii++){
			exportFile = (ExportFile)exportFiles.elementAt(ii);
			// Entries with format "export" get no temp directory, so their tempDir stays null; the
			// other loops either skip them or check for null.
			if("export".equalsIgnoreCase(exportFile.getFormat())) continue;

			// Example: export name "sales" and session "A1" give <tempRepositoryDir>/sales_A1, so
			// runs with different sessions do not share folders.
			tempPath = PropertiesManager.getTempRepositoryDir() + SEP + exportFile.getExportName() + "_" + sessionId;
			exportFile.tempDir = new File(PathNormalizer.normalize(tempPath));
			exportFile.tempDir.mkdirs();
		}
	}

	private void deleteTempDirectories(String sessionID){

		ExportFile exportFile = null;
		for(int ii = 0; ii < exportFiles.size(); ii++){
			exportFile = (ExportFile)exportFiles.elementAt(ii);
			if(exportFile.tempDir != null && exportFile.tempDir.exists()) deleteRecursively(exportFile.tempDir);
		}
	}

	private void deleteRecursively(File folder){
		File[] files = folder.listFiles();
		// listFiles returns null for a missing or unreadable folder, and this loop would then
		// throw.
		for(int ii = 0; ii < files.length; ii++){
			if(files[ii].isDirectory()) deleteRecursively(files[ii]);
			else files[ii].delete();
		}
		folder.delete();
	}

	/**
	 * Deletes everything below the given directory but keeps the directory itself.
	 */
	private void deleteDirectoryContents(File tempDir) {
		File[] files = tempDir.listFiles();
		// Subdirectories are emptied but never deleted, so the folder tree stays in place.
		for(int ii = 0; ii < files.length; ii++){
			if(files[ii].isDirectory()) deleteDirectoryContents(files[ii]);
			else files[ii].delete();
		}
	}

	private void moveFilesToRepository() {
		
		ExportFile exportFile = null;
		FileWapper targetDir = null;
		
		for (int ii = 0; ii < exportFiles.size(); ii++) {
			exportFile = (ExportFile) exportFiles.elementAt(ii);
			if (exportFile.skipMove || exportFile.repositoryPath == null)
				continue;

			// Only the parent of this path is used: every file under the entry's tempDir is moved,
			// not just fileName.
			targetDir = new FileWapper(null, exportFile.tempDir, exportFile.fileName);
			if(targetDir.getParentFile() == null) continue;
			FileWapper[] files = targetDir.getParentFile().listFiles();
			if(files == null) continue;
			
			for (int jj = 0; jj < files.length; jj++){
				moveEntryFiles(exportFile, files[jj]);
			}
		}
	}

	private void moveEntryFiles(ExportFile exportFile, 
			FileWapper f) {

		if (f.isDirectory()) {
			FileWapper[] files = f.listFiles();
			for(int ii = 0; ii < files.length; ii++){
				if(files[ii].isDirectory()) moveEntryFiles(exportFile, files[ii]);
				else moveFileToRepository(exportFile, files[ii]);
			}	
		} else {
			moveFileToRepository(exportFile, f);
		}
	}

	private void moveFileToRepository(ExportFile exportFile, 
			FileWapper source) {

		String dir = null;
		boolean deleted = true;
		boolean success;
		
		File targetDir = new File(source.getParent());
		
		FileWapper target = null;
		// Files in subfolders keep their path relative to tempDir. Example: tempDir /t/x with file
		// /t/x/img/a.png goes to <repositoryPath>/img/a.png.
		if (!targetDir.equals(exportFile.tempDir)) {
			target = new FileWapper(PropertiesManager.getStorageManager(), exportFile.repositoryPath
					+ targetDir.getAbsolutePath().substring(exportFile.tempDir.getAbsolutePath().length()), source.getName());
			if (!target.getParentFile().exists()) {
				target.getParentFile().mkdirs();
			}
		} else {
			target = new FileWapper(PropertiesManager.getStorageManager(), exportFile.repositoryPath, source.getName());
		}

		// With unique names on, every file except .html gets a free name instead of overwriting.
		// HTML keeps its name, since its companion files point to it.
		if (PropertiesManager.getUniqueFileName()) {
			dir = source.getName();
			if(!dir.toLowerCase().endsWith(".html")){
				saveWithUniqueName(target, source);
				return;
			}
		}

		// If an existing target cannot be deleted, the move is still tried, but the file is
		// reported as failed and is not recorded.
		if (target.exists() && !target.delete()) {
			deleted = false;
		}

		//rename
		success = source.renameTo(target);
		//if it failed. try stream copy
		if(!success) {
			// renameTo can fail across file systems or storage managers, so a byte copy is the
			// fallback.
			success = OZStream.copy(source, target);
		}
		if(!success) cat.warn("Does not file rename.");
		
		if(success && deleted){
			cat.info(target.getName()+" is replaced to Scheduler Repository");
			// exportFiles2 collects the final repository paths that getExportedFileName reports.
			if(exportFiles2 == null) exportFiles2 = new Vector();
			exportFiles2.addElement(target.getAbsolutePath());
		}else{
			String message = "Fail to replace [ source : "
					+ source.getAbsolutePath() + " target : "
					+ target.getAbsolutePath()
					+ "] file to Scheduler Repository. please check permission to file";
			cat.error(message);
		}
	}

	/**
	 * Stores the source under the target's name, or under name(n).ext when that name is taken.
	 */
	private void saveWithUniqueName(FileWapper target, FileWapper source)

	{
		String fileName = target.getName();
		int seq = 1;

		String name = null;
		String fileExtension = null;

		int index = fileName.lastIndexOf(".");
		if (index != -1) {
			name = fileName.substring(0, index);
			fileExtension = fileName.substring(index);
		} else {
			name = fileName;
			fileExtension = "";
		}

		boolean done = false;
		// Example: for "report.pdf" the tries are report.pdf, then report(1).pdf, report(2).pdf,
		// and so on until a name is free.
		fileName = name + fileExtension;
		target = new FileWapper(PropertiesManager.getStorageManager(), target.getParent(), fileName);
		if (!target.exists())
			done = replaceFileInRepository(target, source);
		// The loop ends only when replaceFileInRepository returns true. If a free name is claimed
		// but both move and copy fail, that name is deleted and tried again, so the loop can
		// repeat without end.
		while (!done) {
			fileName = name + "(" + seq + ")" + fileExtension;
			target = new FileWapper(PropertiesManager.getStorageManager(), target.getParent(), fileName);
			if (target.exists())
				seq++;
			else {
				done = replaceFileInRepository(target, source);
			}
		}
	}

	private boolean replaceFileInRepository(FileWapper target, FileWapper source) {
		String message;
		boolean done = false;
		try {
			// createNewFile reserves the name atomically. If another writer claims it first, false
			// is returned and the caller moves on to the next sequence number.
			if (target.createNewFile()) {
				//rename
				done = source.renameTo(target);
				//if it failed. try stream copy
				if(!done) {
					done = OZStream.copy(source, target);
				}

				if (done) {
					cat.info(target.getName() + " is replaced to Scheduler Repository");
					if(exportFiles2 == null) exportFiles2 = new Vector();
					exportFiles2.addElement(target.getAbsolutePath());
				} else {
					// Removes the empty reserved file so a failed copy leaves no zero-length file
					// behind.
					target.delete();
					done = false;
				}
			}

		} catch (Exception ex) {
			message = "Fail to replace [ source : "
					+ source.getAbsolutePath() + " target : "
					+ target.getAbsolutePath()
					+ "] file to Scheduler Repository. please check permission to file";
			cat.error(message);
			message = null;
			//finish the loop
			done = true;
		}
		return done;
	}

	/**
	 * Sends the scheduled data module settings of the export request to the OZ server.
	 */
	private void submitToServer(final int task_seq_no) throws OZCPException{
		// This cast throws ClassCastException unless the task is an ExportRequest.
		final ExportRequest exportRequest = (ExportRequest)this.task;
		final OZFrameworkSchedulerAPI tasker = task.getSchedulerAPI(false);
		final String reportName = exportRequest.getReportName();
		final Parameter[] pValues = exportRequest.getParameters();
		String outFilePath = exportRequest.getUserResultPath();
		if (outFilePath == null)
		{
			outFilePath = "";
		}
		
		final String errMsg = "[Report Name : " + reportName
			+ ", Parameter[" + pValues.length
			+ "], User Result Path : " + outFilePath + "] Send message to OZ sever.";
		cat.debug(errMsg);

		// Example: task "T1", folder "/sales", file "m.ozr" gives "T1/sales/m.ozr" before
		// normalizing; logStatus uses this as its key.
		reportKey = exportRequest.getTaskId() + exportRequest.getReportFolder() + "/" + exportRequest.getReportFileName();
		reportKey = PathNormalizer.normalize(reportKey);
		
		// EXE status is logged only for sequence number 3 and only in scheduler modes 2, 3, 6 and
		// 7.
		if (3 == task_seq_no) {
			MemoryThrottle sema = PeriodicallyCheck.sema;
			if (SchedulerMode.mode == 2 || SchedulerMode.mode == 3 || SchedulerMode.mode == 6
					|| SchedulerMode.mode == 7) {
				logStatus(reportKey, "EXE");
			}
		}
		// phase and errorMessage are set before the call because they are reported back through
		// getMarkType and getViewerParamString while this object is registered as the trace
		// target.
		phase = "EXE";
		errorMessage = errMsg;
		PropertiesManager.setTraceUDL(this);
		tasker.setSettingScheduledDM(true, exportRequest.getDmMode(), exportRequest.getDmSource(), reportName, pValues, outFilePath);
		}

	private boolean isViewerNone(){
	    return PropertiesManager.getViewerType().equalsIgnoreCase("NONE");
	  }

	private boolean isViewerActiveX(){
	  	return PropertiesManager.getViewerType().equalsIgnoreCase("ActiveX");
	}

	private boolean isViewerApplet(){
	    return PropertiesManager.getViewerType().equalsIgnoreCase("Applet");
	}

	private boolean isViewerSun13(){
	    return PropertiesManager.getViewerType().equalsIgnoreCase("Sun1.3");
	}

	private int getViewerTypeCode(){
		if(isViewerNone()) return 1;
		if(isViewerActiveX()) return 2;
		if(isViewerApplet()) return 3;
		if(isViewerSun13()) return 4;
		return -1;
	}
	private void checkExportFormats() throws Exception{
		// Only viewer type None limits formats; every other viewer type returns here with no
		// check.
		if(!isViewerNone()) return;
		int size = exportFiles.size();
		ExportFile exportFile = null;
		String format = null;
		StringBuffer notSupported = null;
		int count = 0;
		boolean isSupported = true;
		int VIEWER_TYPE = this.getViewerTypeCode();
		Iterator it = exportFiles.iterator();
		while(it.hasNext()){
			exportFile = (ExportFile)it.next();
			isSupported = true;
			format = exportFile.getFormat();
			switch(VIEWER_TYPE){
				case 1: // viewer type None: only OZD can be exported
					if(!"OZD".equalsIgnoreCase(format)) {
						isSupported = false;
						// The entry is removed before the throw, so the first non-OZD format
						// leaves exportFiles partly filtered and stops the check.
						it.remove();
					}
					break;
			}
			if(!isSupported){
				throw new Exception("Does not support " + format + " export format when "
						+ "viwerType is None.");
			}
		}
	}

	private String joinTokens(String token, String delim, String placeholder){
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(token,delim);
		String temp = null;
		while(st.hasMoreTokens()){
			temp = st.nextToken();
			sb.append(temp).append(placeholder);
		}
		return sb.toString();
	}

	private String buildMemoryLogLine(String date,String log,int exec_queue_size ,int wait_queue_size)
	{
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
	    long free = rt.freeMemory();

		StringBuffer sb = new StringBuffer(100);
		sb.append(log).append("\t | ");
		// Integer division happens before the float conversion, so values are whole MB rounded
		// down. Example: 1,572,864 bytes gives 1.0, not 1.5.
		float fMemory = ((total - free) / 1024 / 1024);
		sb.append(fMemory).append("MB\t | ");
		fMemory = (total / 1024 / 1024);
		sb.append(fMemory).append("MB\t | ");
		sb.append(exec_queue_size).append("\t | ");
		sb.append(wait_queue_size).append("\t | ");
		sb.append(date).append("\t");
		return sb.toString();
	}

	private Hashtable exportedFiles = null;
	private Hashtable byteCache = null;
	private boolean hasExportFile(ExportFile exportFile){
		boolean hasFile = false;
		String format = exportFile.getFormat();
		// these formats are looked up by the extension of the file they produce
		if(format.equalsIgnoreCase("han97")) format = "hml";
		else if(format.equalsIgnoreCase("hml")) format = "hwp";

		// list returns null when tempDir is unreadable. If nothing matches here, the whole tree is
		// searched by file-name suffix.
		String [] list = exportFile.tempDir.list(
 				new ExtensionFilter(format));
		if(list == null) hasFile = false;
		else if(list.length > 0) hasFile = true;

		if(hasFile) return hasFile;

		File[] files = exportFile.tempDir.listFiles();
		hasFile = containsFileWithExtension(files, exportFile);
		return hasFile;
	}

	private boolean isCachedFile(ExportFile exportFile){
		String orginalPath = null;
		String filePathInCache = null;
		boolean isCachedFile = false;
		// Throws if sourceName contains no '.', because lastIndexOf returns -1.
		String tempFileName = exportFile.sourceName.substring(0, exportFile.sourceName.lastIndexOf("."));
		Enumeration e = exportedFiles.keys();
		while(e.hasMoreElements()){
			orginalPath = (String)e.nextElement();
			filePathInCache = orginalPath;
			if(filePathInCache.lastIndexOf(File.separator) > 0)
				filePathInCache = filePathInCache.substring(filePathInCache.lastIndexOf(File.separator));
			// The match needs index > 0; the stripped path starts with the separator, so a name
			// found at its very start is still matched at index 1.
			if(filePathInCache.indexOf(tempFileName) > 0){
				isCachedFile = true;
				break;
			}
		}
		return isCachedFile;
	}
	private boolean containsFileWithExtension(File[] files, ExportFile exportFile){

		boolean hasFile = false;
		for(int ii = 0; ii < files.length; ii++){
			if(files[ii].isDirectory()){
				hasFile = containsFileWithExtension(files[ii].listFiles(), exportFile);
				if(hasFile) return hasFile;

			}else if(files[ii].getName().toLowerCase().endsWith(exportFile.getFormat().toLowerCase())){
				return true;
			}
		}
		return hasFile;
	}

	private void removeParameterFile(boolean paramSaved, ScheduledTask2 task) {
		// A setting above 1 never removes the file. A setting of 1 removes it even when parameters
		// were not saved; any other value removes it only when they were saved.
		if(PropertiesManager.isRemoveParamFile() > 1 )return ;
		if(!paramSaved && PropertiesManager.isRemoveParamFile() != 1) return ;

		File file = new File (getParamFilePath(task.getTaskId()));
		if(file.exists()){
			if(file.delete())
				cat.debug("Remove parameter file :" + file.getAbsolutePath());
			else
				cat.debug("Fail to remove parameter file :" + file.getAbsolutePath());
		}
	}

	public String[] getReportFiles(){
		String[] folderNames = StringUtil.split(task.getReportFolder(), ";");
		String[] fileNames = StringUtil.split(task.getReportFileName(), ";");
		String[] reportNames = null;

		if( folderNames != null){
			reportNames = new String[folderNames.length];
			for(int ii = 0; ii < folderNames.length; ii++){
				// Folders and file names are paired by position; a file list shorter than the
				// folder list throws ArrayIndexOutOfBoundsException.
				reportNames[ii] = PathNormalizer.normalize(folderNames[ii] + "/" + fileNames[ii]);
			}
		}
		return reportNames;
	}

	public String getSchedulingType(){
		return task.getSchedulingType();
	}
	private String errorMessage = "";
	public String getViewerParamString(){return errorMessage;}

	public int getConcurrentCount(){return PeriodicallyCheck.sema.getRunningCount();}
	public long getFreeMemory(){return Runtime.getRuntime().freeMemory();}
	private String phase = "";
	public String getMarkType(){return phase;}
	public long getServiceTime(){return System.currentTimeMillis();}
	public String getTaskID(){return task.getTaskId();}
	public long getTotalMemory(){return Runtime.getRuntime().totalMemory();}
	/**
	 * Counts tasks waiting in the scheduler queue and tasks blocked on the memory throttle.
	 */
	public int getWaitQueueCount(){ return PeriodicallyCheck.getInstance().getWaitQueue().getQueueSize() + PeriodicallyCheck.sema.getWaitingCount();}
	private String errorMsg = "";
	public String getErrorMsg(){return errorMsg;}

	private long startTime = 0l;
	public long getExecuteTime(){ return startTime;}

	public String[] getExportedFileName(){
		if(exportFiles2!= null && exportFiles2.size() > 0) {
			int size = exportFiles2.size();
			String[] fileNames = new String[size];
			for(int ii = 0; ii < size; ii++){
				fileNames[ii] = exportFiles2.elementAt(ii).toString();
			}
			return fileNames;
		}
		return null;
	}

	public String isSuccessfulString(){
		return handler.getStatus();
	}

	public String[] getExportFolder(){
		if(exportFiles != null ) {
			Vector foldersVector = new Vector();
			ExportFile exportFile = null;
			for(int ii = 0; ii < exportFiles.size(); ii++){
				exportFile = (ExportFile)exportFiles.elementAt(ii);
				if("export".equalsIgnoreCase(exportFile.getFormat())) continue;
				if(exportFile.tempDir != null) foldersVector.add(exportFile.tempDir.getAbsolutePath());
			}
			String[] folder = new String[foldersVector.size()];
			for(int ii = 0; ii < foldersVector.size(); ii++){
				folder[ii] = (String)foldersVector.elementAt(ii);
			}
			return folder;
		}
		return new String[0];
	}

	private int retryCount =0;
	private String outputDir = "";
	private int exportCount = 0;
	private String exportPath = "";
	private String exportName = "";
	/**
	 * These print-related getters return export state through the shared target interface: retry
	 * count as page count, export path as page range, and so on.
	 */
	public int getPageCopy(){ return exportCount;}
	public int getPageCount(){ return retryCount;}
	public String getPageRange(){ return exportPath;}
	public String getPrinterDriverName(){ return exportName;}
	public String getPrinterName(){ return outputDir;}
	public Hashtable getByteArray(){
		// Returns the in-memory table when results were kept in memory; otherwise the files are
		// read from disk on each call.
		if(inMemory){
			return exportedFiles;
		}
		else return readExportBytes();
	}
	public Hashtable readExportBytes(){
		Hashtable byteArray = new Hashtable();
		ExportFile exportFile = null;

		for(int j = 0; j < exportFiles.size(); j++){
			exportFile = (ExportFile)exportFiles.elementAt(j);
			if("export".equalsIgnoreCase(exportFile.getFormat())) continue;
			File aFile = new File(exportFile.tempDir, exportFile.fileName);
			if(aFile.exists()){
				FileInputStream fs = null;
				byte[] contents = null;

				try{
					fs = new FileInputStream(aFile);
					contents = OZStreamUtil.getBytes(fs);
					// Keyed by file name only, so two entries with the same fileName overwrite
					// each other. A missing file is skipped without a message.
					byteArray.put(exportFile.fileName, contents);
				}catch(FileNotFoundException fnfe){
				}finally{
					if(fs != null) try{fs.close();}catch(IOException ie){};fs = null;
				}
			}
		}
		return byteArray;
	}

	private void checkLicense() throws SchedulerException {
		// Throws when either HTML5 license flag is set; the check passes only when both are off.
		if(!LicenseHandler.isHtml5Manager && !LicenseHandler.isHtmlFormServer) return;
		else throw new SchedulerException(270006001, "Scheduler server license does not exist.");
	}

	private void notifyTaskFailure(Throwable t){
		if(task.getPostTaskExecutor() != null){
			try{
				// Both branches store the same failure report under "errorMsgForMail" first. Only
				// the logger handed to the executor differs: the underlying category or the OZLog
				// wrapper.
				if( task.getPostTaskExecutor() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
					task.getExportProperties().put("errorMsgForMail", handler.buildReport(task, t.getMessage()));
					((OZSchedulerUserDefinedPostTaskExecuteEx) task.getPostTaskExecutor()).postTaskExecuteFail(task.getProperties(), task.getExportProperties(), this, ((OZCategory)cat).getCategory());
				} else {
					task.getExportProperties().put("errorMsgForMail", handler.buildReport(task, t.getMessage()));
					((OZSchedulerUserDefinedPostTaskExecuteOZLog) task.getPostTaskExecutor()).postTaskExecuteFail(task.getProperties(), task.getExportProperties(), this, cat);
				}
			}catch(OZSchedulerUDEException osue){
				cat.error(osue.getMessage(), osue);
			}
		}
	}

	public SortProperties getExportMap(){return task.getExportProperties();}

	public String getSVGType(){return "";}
}
