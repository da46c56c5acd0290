/*
 * Runs a scheduler task's report through an external viewer to export files, print, or make a PDF,
 * then checks the output, retries, moves results into the repository and calls the task's
 * user-defined post-task hook. Each entry point (runExport and exportFiles, exportAViewer,
 * printFiles, makePdf) first writes a UTF-8 parameter file of key=value pairs joined by ^OZSEP^.
 * It then calls runExternalViewer, which takes a slot on the semaphore shared through
 * PeriodicallyCheck and either runs a runner thread (viewer type Applet) or starts a viewer
 * process and parses its output blocks. Results land either as files in per-entry temp folders
 * (localDir) or, in byte-map mode, in the exportBytes table. An instance is built around one task,
 * and its fields carry state from the viewer run to the checks that follow, so the prepare step
 * must come before those checks.
 */
package oz.scheduler.run;

import com.ralreto.log4oz.OZCategory;
import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.OZLogThreadLocal;
import oz.OZThreadLocal;
import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.log.OZLogManager;
import oz.framework.odm.OdiDocument;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.MemoryThrottle;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.file.FileWapper;
import oz.scheduler.file.OZStream;
import oz.scheduler.html2eForm.ExtensionFilter;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.AViewerExportTask;
import oz.scheduler.task.DataJob;
import oz.scheduler.task.ExportFile;
import oz.scheduler.task.ExportRequest;
import oz.scheduler.task.SchedulerTask;
import oz.scheduler.ude.OZSchedulerUDEException;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecute;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteEx;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteOZLog;
import oz.scheduler.ude.OZUDEPostTarget;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.scheduler.udl.impl.OZRequestTargetImpl;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSCHEDULERVER;

/**
 * oz Server에서 보고서파일을 create한다.
 */
public class TaskExporter implements OZUDEPostTarget, OZEndTarget, OZExecuteTarget{
	private static OZLog taskExportLog =  OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION+".TaskExport");
	//스케줄러 모니터 로그
	private static OZLog schedulerMonitorLog = OZLogManager.getLogger("scheduler_monitor");
	//강제 디버깅을 위한 log
	final static OZLog forceDebugExportLog =  OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION+OZThreadLocal.FORCEDEBUG+"TaskExport");
	
	/**
	 * Either taskExportLog or the shared forceDebugExportLog, chosen in the constructor from
	 * OZThreadLocal. The post-task hooks that take a category cast this to OZCategory to unwrap
	 * it.
	 */
	protected OZLog logCategory = null;
	/**
	 * Set by the constructor, or by makePdf from its request. runExport, and exportToMap when no
	 * byte map is used, set it to null at the end, so the getters that read task only work before
	 * then.
	 */
	SchedulerTask task;
	/**
	 * ExportFile entries of the current run, reloaded from the task by prepareExportParams or
	 * prepareAViewerParams. It is null until one of them runs, which deleteTempFiles and
	 * getExportFolder test for.
	 */
	private Vector exportEntries = null;
	/**
	 * Normalized viewer key set in runExternalViewer and used as the id in END monitor lines. It
	 * stays null if the viewer was never reached.
	 */
	private String currentTaskId;
	
	/**
	 * The thread name is what makes log lines carry the task id. When OZThreadLocal holds a value,
	 * the class-wide forceDebugExportLog is switched to FORCEDEBUG priority, which affects every
	 * instance using it.
	 */
	public TaskExporter(SchedulerTask task) {
		this.task = task;
		//log4oz를 위한 쓰레드의 이름을 지정한다.
		Thread.currentThread().setName("Task : " + task.getTaskId());
		if( StringUtil.isEmpty(OZThreadLocal.get()) ) logCategory = taskExportLog;
		else {
			forceDebugExportLog.setPriority("FORCEDEBUG");
			logCategory = forceDebugExportLog;
		}
	}
	/**
	 * Leaves task null. makePdf fills it from its ExportRequest, and every other entry point needs
	 * task set first.
	 */
	public TaskExporter( ) {
		if( StringUtil.isEmpty(OZThreadLocal.get()) ) logCategory = taskExportLog;
		else {
			forceDebugExportLog.setPriority("FORCEDEBUG");
			logCategory = forceDebugExportLog;
		}
	}
	
	public void setTaskName(String taskName) {
		//log4oz를 위한 쓰레드의 이름을 지정한다.
		Thread.currentThread().setName("Task : " + taskName);
	}
	
	//viewer 실행 로그
	private StringBuffer processLog = new StringBuffer();
	/**
	 * Set by runExternalViewer after each viewer run: true when the runner thread is still alive
	 * after its time limit, or when the ProcessWatcher reports a timeout. The check loops read it
	 * to delete partial output and to decide on retries, and some clear it before rerunning.
	 */
	private boolean timedOut = false;
	/**
	 * Starts true and is overwritten by each timed wait for a semaphore slot. When false, the
	 * viewer did not run, so the slot is not released, the checks are skipped and no success is
	 * recorded.
	 */
	private boolean waitAcquired = true;
	
	/**
	 * ScheduledTask에서 정보를 얻어 export task를 수행한다
	 * @param throwAll
	 * @return
	 * @throws SchedulerException
	 */
	public DirectExportResult runExport(boolean throwAll) throws SchedulerException {
		// AViewer tasks return straight from exportAViewer, without the byte-map and task cleanup
		// done below for the other task types.
		if (this.task.getTaskType() == SchedulerTask.TASK_AVIEWER) 
			return this.exportAViewer();
		DirectExportResult result = exportFiles(throwAll);
		
		if ( exportBytes != null) exportBytes.clear();
		exportBytes = null;
		task = null;
		return result;
	}
	
	
	/**
	 * Set only by exportToMap. It makes usesByteMap return true for non-direct tasks under the
	 * Applet viewer type even when no post-task hook is set.
	 */
	boolean forceFallback = false;
	/**
	 * Runs the export with forceFallback on and returns file name to bytes. In byte-map mode that
	 * is the viewer's table, kept because exportFiles does not clear it. Otherwise task is
	 * released and the bytes are read back from the repository by collectExportBytes.
	 */
	public Hashtable exportToMap(boolean throwAll) throws SchedulerException{
		forceFallback = true;
		if (this.task.getTaskType() == SchedulerTask.TASK_AVIEWER) 
			this.exportAViewer();
		else
			exportFiles(throwAll);
		
		if(!usesByteMap()) {
			task = null;
			return collectExportBytes();
		}
		else return exportBytes;
	}
	
	/**
	 * Names of files moved into the repository by replaceAndCollectFiles or tryMoveFile, with key
	 * and value equal. collectExportBytes reads back only files named here.
	 */
	private Hashtable savedFileNames = new Hashtable();
	//byte array만을 위한 별도 처리 method
	public Hashtable collectExportBytes(){
		
		// For each non-'export' entry, lists the repository folder that holds its saveName and
		// reads every file there whose name is in savedFileNames, keyed by bare name. A file that
		// fails to read is left out without notice. A name seen through two entries just
		// overwrites the same key.
		Hashtable result = new Hashtable();

		for (int exp = 0; exp < exportEntries.size(); exp++) {
			ExportFile exportItem = (ExportFile)exportEntries.elementAt(exp);

			if( !"export".equalsIgnoreCase(exportItem.getExtension())) {
			
				FileWapper repositoryRoot = new FileWapper(PropertiesManager.getStorageManager(),exportItem.repositoryDir, exportItem.saveName);
				// The listing covers the whole folder, so files from earlier runs show up too. The
				// savedFileNames check below limits the result to this run's moves.
				FileWapper[] filelist = repositoryRoot.getParentFile().listFiles();
				byte[] items = null;
				
				for (int j = 0; j < filelist.length; j++) {
					if( savedFileNames.containsKey(filelist[j].getName())) {
						
						FileWapper item = new FileWapper(PropertiesManager.getStorageManager(),exportItem.repositoryDir, filelist[j].getName());
						if(item.exists()) {
							try {
								items = item.getContent();
								result.put(filelist[j].getName(), items);
							}catch(IOException ie) {

							}
						}
						items = null;
					}
				}
				filelist = null;	
			}
		}
		return result;
	}
	
	/*
	 * byte map 사용 여부를 확인한다.
	 */
	private boolean usesByteMap() {
		// True only for a task not in direct mode under the Applet viewer type, and then only when
		// forceFallback is set or the task has a post-task hook. Example: not direct, Applet, no
		// hook and no forceFallback gives false, so file mode is used.
		boolean isBatch = this.task.isDirectMode(); 
		boolean isAppletViewer = PropertiesManager.getViewerType().equalsIgnoreCase("Applet");
		boolean hasPostTarget = (this.task.getPostTaskExecute() != null ? true : false);
		if( !isBatch && isAppletViewer ) {
			if( forceFallback ) return true;
		}
		if( !isBatch && isAppletViewer && hasPostTarget) return true;
		
		return false;
	}
	
	/**
	 * Each export block of the viewer output adds one chunk to pageInfoBuffer. Replacing '][' with
	 * ',' merges bracketed chunks into one list, so '[a][b]' becomes '[a,b]'. An empty buffer
	 * gives '[]'.
	 */
	private String getMonitoringParameters(){
		String result = "[]";
		if( pageInfoBuffer.toString().length() > 0 ) result = pageInfoBuffer.toString().replaceAll("\\]\\[", ",");
		return result;
	}
	
	/**
	 * 하위 클래스에서 정의된 보고서들을 export한다.
	 * @param throwIfException SchedulerException 발생 시 다시 throw 할 지 여부
	 * @throws SchedulerException
	 */
	public DirectExportResult exportFiles(boolean throwIfException) throws SchedulerException {
		// Runs the viewer through prepareExportParams, checks every non-'export' entry, reruns
		// where allowed, moves outputs into the repository and runs the post-task hook. Any
		// SchedulerException is caught at the outer level: the result is filled as failed, the
		// hook's failure path runs, and the exception is rethrown only when throwIfException is
		// set. The finally block removes the temp folders and publishes this object as trace
		// target whether the export succeeded or not.
		long startTime=System.currentTimeMillis();
		long endTime=0;
		DirectExportResult result = new DirectExportResult();
		
		// Despite the variable name, this means byte-map mode: viewer output is in exportBytes
		// keyed by path, not in files under localDir.
		boolean isBatch = this.usesByteMap();
		
		try{
			//ViewerType이 NONE이면 지원하지 않는다.
			if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE")){
				this.errorMsg = "It's not supported when ViewType is NONE.";
				throw new SchedulerException(errorMsg);
			}
			//export 결과를 갖고 있는다.
			boolean exportSuccess = false;
			try {
				// Writes the param file and runs the viewer, including up to task.getRetryCount()
				// extra runs. It sets exportEntries, each entry's localDir and saveName, and
				// either exportBytes or the local files that the loop below checks.
				prepareExportParams();
				boolean retry = false;
				for (int exp = 0; exp < exportEntries.size(); exp++) {
					ExportFile exportItem = (ExportFile)exportEntries.elementAt(exp);

					if( !"export".equalsIgnoreCase(exportItem.getExtension())) {

						//export 완료 파일 정보
						File finishExport = new File(exportItem.localDir, exportItem.saveName);

						// After a timeout only this entry's finished file is deleted and nothing
						// else is checked; the handling after the loop decides on a rerun. When no
						// slot was taken the viewer never ran, so the entry is skipped and the
						// result later carries the wait-limit message.
						if( this.timedOut ){
							if ( finishExport.exists()) finishExport.delete();
						}
						else if( !this.waitAcquired) {
							//대기 시간 제한을 초과함.
						} else {
							
							// Keys in exportBytes are full paths. The lookup tries localDir plus
							// fieldName with the platform separator, then the same key with
							// backslashes turned into slashes, then any key whose file part
							// contains the field name without extension. Example: localDir
							// 'C:\tmp\a.pdf_T1' and field 'a.pdf' try 'C:\tmp\a.pdf_T1\a.pdf',
							// then 'C:/tmp/a.pdf_T1/a.pdf'.
							if( isBatch ) {
								String key = exportItem.localDir + File.separator + exportItem.fieldName;
								boolean contains = exportBytes.containsKey(key);
								if(!contains) {
									String key2 = StringUtil.replaceAll(key, "\\", "/");
									contains = exportBytes.containsKey(key2);
								}
								if(!contains) contains = hasKeyMatching(exportItem);
								// A table with two or more entries is accepted even when no key
								// matches. Below that, the runner's 'errorMsg' entry is read, and
								// this code expects it to be present.
								if( contains || exportBytes.size() >= 2) {
									//정상
								}else {
									String errorMsg = (String) exportBytes.get("errorMsg"); 
									// A viewer 'oz app error', a nonzero viewer error code or any
									// configured retry count makes the missing output fatal.
									// Otherwise, unless the entry's export option is 'true', the
									// viewer is run once more and the loop stops, leaving the
									// retry pass to check every entry again.
									if( errorMsg.indexOf("oz app error") >= 0 || task.getViewerErrorCode() != 0 || task.getRetryCount() != 0 ) {
										throw new OZCPException("[" + exportItem.saveName + "] is not exported properly :" + errorMsg);
									}
									//export option 이 있을 경우 에러는 throw 하지 않는다.
									String fopt = (String) ((DataJob)this.task).exportOptions.get (exportItem.getOptionKey());
									// When the entry's export option value is 'true', a missing
									// output is only logged. The debug text names the saveonefile
									// and saveall options.
									if ( fopt != null && "true".equalsIgnoreCase(fopt)) {
										logCategory.debug("export option is [export.saveonefile] or [ozd.saveall].");
									}else {
										logCategory.debug("Retry direct export.");
										prepareExportParams();
										retry = true;
										break;
									}
								}
							}else {
							
								// File mode first looks for the exact saveName, then lets
								// hasExportedOutput search localDir and its subfolders for any
								// file with the entry's extension. A viewer that saved under
								// another name still counts as a success.
								if( !finishExport.exists() ) {
									if(!hasExportedOutput(exportItem)) {
									
										String errorMsg = this.processLog.toString();
										if( errorMsg.indexOf("oz app error") >= 0 || task.getViewerErrorCode() != 0 || task.getRetryCount() != 0 ) {
											this.errorMsg = "["+ exportItem.saveName + "] is not exported properly :" + errorMsg;
											throw new OZCPException(this.errorMsg);
										}
										//export option 이 있을 경우 에러는 throw 하지 않는다.
										String fopt = (String) ((DataJob)this.task).exportOptions.get (exportItem.getOptionKey());
										if ( fopt != null && "true".equalsIgnoreCase(fopt)) {
											logCategory.debug("export option is [export.saveonefile] or [ozd.saveall].");
										}else {
											logCategory.debug("Retry direct export.");
											prepareExportParams();
											retry = true;
											break;
										}
										
									}
								} else {

									// The file exists, but an app error in the viewer output still
									// fails the task, with a message saying the files were made.
									String errorMsg = this.processLog.toString();
									if( errorMsg.indexOf("oz app error") >= 0 ) {
										this.errorMsg = "Making Export files was successful. but the error occurred : " + errorMsg;
										throw new SchedulerException(this.errorMsg);
									}

								}
							}
						}
					}					
				}
				// A timeout with no viewer error code and no retry count gets one more viewer run
				// when task retry is enabled. timedOut is cleared first, and the new run sets it
				// again, so the checks below reflect that run. Without task retry, timedOut stays
				// set and the retry pass clears the partial results.
				if( this.timedOut && task.getViewerErrorCode() == 0  && task.getRetryCount() == 0 ) {
					if ( PropertiesManager.getTaskRetry() ) { 
						logCategory.debug("Viewer direct export time out. Retry export");
						this.timedOut = false;
						//1회 재시도
						prepareExportParams();
					}
					retry = true;
				}
				// With a viewer error code or retry count, prepareExportParams has already made
				// its reruns, so a lasting timeout only leads to the final check pass.
				if( this.timedOut && ( task.getViewerErrorCode() != 0  || task.getRetryCount() != 0 )) {
					retry = true;
				}
				// Final pass, with no further viewer runs. In file mode a missing output now
				// throws unless the entry's export option is 'true'. In byte-map mode, a table
				// with fewer than two entries throws only on an app error, a viewer error code or
				// a retry count.
				if( retry ) {
					for (int exp = 0; exp < exportEntries.size(); exp++) {
						ExportFile exportItem = (ExportFile)exportEntries.elementAt(exp);

						if( !"export".equalsIgnoreCase(exportItem.getExtension())) {
							//export 완료 파일 정보
							File finishExport = new File(exportItem.localDir, exportItem.saveName);
							
							// If the run is still timed out, all files under localDir are removed
							// (the folders stay), so nothing partial is moved into the repository.
							if( this.timedOut ) {
								//정지일경우 작성중인 export 결과를 모두 지운다
								deleteContents(exportItem.localDir);
							}
							
							if( isBatch ) {
								String key = exportItem.localDir + File.separator + exportItem.fieldName;
								boolean contains = exportBytes.containsKey(key);
								if(!contains) {
									String key2 = StringUtil.replaceAll(key, "\\", "/");
									contains = exportBytes.containsKey(key2);
								}
								if(!contains) contains = hasKeyMatching(exportItem);
								if(exportBytes.size() < 2) {
									String errorMsg = (String) exportBytes.get("errorMsg");
									if( errorMsg.indexOf("oz app error") >= 0 || task.getViewerErrorCode() != 0 || task.getRetryCount() != 0 ) {
										throw new OZCPException("[" + exportItem.saveName + "] is not exported properly :" + errorMsg);
									}
									String fopt = (String) ((DataJob)this.task).exportOptions.get (exportItem.getOptionKey());
									if ( fopt != null && "true".equalsIgnoreCase(fopt)) {
										logCategory.debug("export option is [export.saveonefile] or [ozd.saveall].");
									}
								}
							}else {
							
								if( !finishExport.exists() ) {
									if(!hasExportedOutput(exportItem)){
										//export option 이 있을 경우 에러는 throw 하지 않는다.
										String fopt = (String) ((DataJob)this.task).exportOptions.get (exportItem.getOptionKey());
										if ( fopt != null && "true".equalsIgnoreCase(fopt)) {
											logCategory.debug("export option is [exort.saveonefile] or [ozd.saveall].");
										}else {
											this.errorMsg = "[" + exportItem.saveName + "] is not exported properly";
											String errorMsg = this.processLog.toString();
											// The timeout note is added only when the viewer wrote
											// no output at all.
											if( this.timedOut ) {
												if ( StringUtil.isEmpty(errorMsg)) {
													this.errorMsg = this.errorMsg + " : Viewer direct export time out.";
												}
											}
											throw new OZCPException(this.errorMsg);
										}
									}
								}
							}
						}
					}
				}
				// Reshapes the byte map for callers. The 'errorMsg' entry and any key ending in
				// 'dont.touch.this.file' are dropped, and every other key is cut to the part after
				// the last separator. Example: '/tmp/a.pdf_T1/a.pdf' becomes 'a.pdf' where the
				// separator is '/'. Two paths with the same file name end as one entry.
				if( this.exportBytes != null ) {
					//오류 메세지를 지우고 key를 파일명만 남긴다.
					this.exportBytes.remove("errorMsg");
					Enumeration keyset = this.exportBytes.keys();
					while(keyset.hasMoreElements()) {
						String key = (String) keyset.nextElement();
						if( key.endsWith("dont.touch.this.file")) {
							this.exportBytes.remove(key);
						} else {
							byte[] val = (byte[])this.exportBytes.get(key); 
							this.exportBytes.remove(key);
							//파일명 파트만 남김
							String newKey = key.substring(key.lastIndexOf(File.separator)+1);
							this.exportBytes.put(newKey, val);
						}
					}
				}else {
					// With no map at all, an empty one is created, so byte-map callers of
					// getByteArray get an empty table rather than null.
					this.exportBytes = new Hashtable();
				}
				// The hook runs only when a slot was taken, and its return value becomes
				// exportSuccess. The Ex variant is tested first. The Ex and OZLog variants also
				// get the viewer output under 'logTrace'. Any hook type other than the first two
				// goes to the OZLog cast.
				if( this.waitAcquired && this.task.getPostTaskExecute() != null ) {
					if(this.task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx ) {
						this.task.getExportMap().put("logTrace", this.processLog.toString());
						exportSuccess = ((OZSchedulerUserDefinedPostTaskExecuteEx)this.task.getPostTaskExecute()).postTaskExecuteSuccess(this.task.getConfigMap(),this.task.getExportMap(),this,((OZCategory)logCategory).getCategory());
					}else if(this.task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute ) {
						exportSuccess = ((OZSchedulerUserDefinedPostTaskExecute)this.task.getPostTaskExecute()).postTaskExecute(this.task.getConfigMap(),this.task.getExportMap(),this,((OZCategory)logCategory).getCategory());
					}else {
						this.task.getExportMap().put("logTrace", this.processLog.toString());
						exportSuccess = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)this.task.getPostTaskExecute()).postTaskExecuteSuccess(this.task.getConfigMap(),this.task.getExportMap(),this,logCategory);	
					}
				} else {
					if( this.waitAcquired )
						//모두 성공
						exportSuccess = true;
				}
				if( this.waitAcquired )
					logCategory.info("Making Export files was successful.");
			}catch (OZCPException ex) {
				this.errorMsg =  "Fail to create export files. :\n"+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			}catch (IOException ex) {
				this.errorMsg = "Fail to create export file."+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			}catch (OZSchedulerUDEException ex) {
				this.errorMsg = "UDE Error : "+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			}catch (Exception ex) {
				this.errorMsg = "Fail to create export file."+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			}
			finally {
				// Runs on success and failure alike; whether the param file is deleted depends on
				// the removal setting and exportSuccess, see removeParamFile.
				this.removeParamFile(exportSuccess, this.task);
			}
			
			String saveFileList = "";
			try {
				try {
					// Files are moved into the repository when the task stores results or in file
					// mode. With a byte map and no storing, nothing is moved and the list stays
					// empty.
					if( this.task.isStoreResult() || !isBatch ) 
						saveFileList = replaceAndCollectFiles();
				}catch (Exception ex) {
					this.errorMsg = "Fail to create export file."+ex.getMessage();
					throw new SchedulerException(this.errorMsg,ex);
				}
			} catch (Throwable e) {
				throw e;
			}
		
			result.isSuccessful = exportSuccess;
			// The collected list ends with '|', which is cut off here. Example: 'a|b|' becomes
			// 'a|b'. An empty page list comes back as '|' and so becomes ''.
			result.exportFileList = saveFileList.length() > 0 ?  saveFileList.substring(0, saveFileList.length() - 1) : "";
			endTime=System.currentTimeMillis();
			result.setCompletedTimeConvert(endTime);
			// Whole seconds, truncated: 2500 ms gives '2'.
			result.executeTime = (endTime-startTime)/1000+"";
			result.exportPageInfo = getMonitoringParameters();
		}catch(SchedulerException e){
			// successFlag is set only here in this method, so after a success it keeps its earlier
			// value, '' on a fresh instance.
			this.successFlag = "false";
			result.isSuccessful = false;
			result.exportFileList = "";
			endTime=System.currentTimeMillis();
			result.setCompletedTimeConvert(endTime);
			result.executeTime = (endTime-startTime)/1000+"";
			result.errorMessage = this.errorMsg;
			result.exportPageInfo = getMonitoringParameters();
			reportFailure(e);
			//throwIfException이 true이면 SchedulerException인 경우 exception을 throw한다.
			if (throwIfException) throw e;
			logCategory.error("Exception occured during fetching", e);
		}
		finally 
		{
			//AOP MONITOR
			if( !this.waitLimitExceeded && ( LogConfigurator.monitorPoint == 4 || LogConfigurator.monitorPoint == 5 ||
					LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7 ) ) 
				logMonitorState(this.currentTaskId , "END", getWaitQueueCount());
			// The END monitor line above is skipped after a wait-count cancel. Its values 4 to 7
			// are those from 1 to 7 with the 4 bit set, matching how REQ uses 1, 3, 5, 7 and EXE
			// 2, 3, 6, 7. The temp folders are removed here because their files were moved already
			// or are not wanted.
			deleteTempFiles(this.task.getTaskId());
			markType = "END";
			executeTime=System.currentTimeMillis() - startTime;
			// Publishes this object with markType END, so its getters report the finished state to
			// the trace.
			PropertiesManager.setTraceUDL(this);
			
		}
		// These fields are filled after the outer try, so they are also set on the failure path
		// that does not rethrow.
		result.taskID = task.getTaskId();
		result.formName = task.getCategoryName()+"/"+task.getReportName();
		result.pageCount = this.pageCount;
		result.formCategoryName = task.getCategoryName();
		result.taskName = this.task.getTaskName();
		result.taskGroupName = this.task.getTaskGroupName();
		// A task that never got a slot reports this message although no exception was raised.
		if( !this.waitAcquired ) result.errorMessage = "The task is terminated beyond the concurrent access time limit.";
		return result;
	}
	/**
	 * Writes one monitor line through the per-thread router logger when log routing is on,
	 * otherwise through the class-wide scheduler_monitor logger. The line has memory, concurrent
	 * count and queueCount.
	 */
	private void logMonitorState(String taskID, String type, int queueCount) {
		if(PropertiesManager.isLogRouterEnabled())
			OZLogThreadLocal.getScMonitor("scheduler_monitor").info(buildMonitorLine(taskID, type, getConcurrentCount(), queueCount));
		else 
			schedulerMonitorLog.info(buildMonitorLine(taskID, type, getConcurrentCount(), queueCount));
	
	}
	/**
	 * Builds the text stored as errorMsgForMail: the server address (IP and port for a daemon,
	 * otherwise its URL), the task id, then the message.
	 */
	private String buildServerInfoMessage(String errorMsg){
		StringBuffer buffer = new StringBuffer();
		ServerInfo serverInfo = task.getServerInfo();
		buffer.append("------------------------------------------------------------------\n");
		buffer.append("OZ Server Information : ");
		if (serverInfo.getIsDaemon()) {
			buffer.append("   IP : ");
			buffer.append(serverInfo.getIP());
			buffer.append(" , Port : ");
			buffer.append(serverInfo.getPortNo());
		}
		else {
			buffer.append("   URL : ");
			buffer.append(serverInfo.getURL());
		}
		buffer.append("\n");
		buffer.append("Scheduled Task ID : "+task.getTaskId());
		buffer.append("\n");
		buffer.append("------------------------------------------------------------------\n");
		buffer.append("\n");
		buffer.append("Detaild Message : \n");
		buffer.append("\n");
		buffer.append(errorMsg);
		return buffer.toString();
	}
	
	
	/**
	 * AViewer로 보고서들을 export한다.
	 * @throws SchedulerException
	 */
	public DirectExportResult exportAViewer() throws SchedulerException {
		// Same flow as exportFiles for AViewer tasks, with these differences. Every entry is
		// checked, with no 'export' skip. There is no byte-map mode, and the error marker is 'oza
		// app error'. The hook runs without a waitAcquired check. Files are moved only when
		// results are stored. Every SchedulerException is rethrown, and the END monitor line does
		// not depend on waitLimitExceeded.
		long startTime=System.currentTimeMillis();
		long endTime=0;
		DirectExportResult result = new DirectExportResult();
		try{
			//ViewerType이 NONE이면 지원하지 않는다.
			if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE")){
				this.errorMsg = "It's not supported when ViewType is NONE.";
				throw new SchedulerException(errorMsg);
			}
			
			//export 결과를 갖고 있는다.
			boolean exportSuccess = false;
			try {
				prepareAViewerParams();
				boolean retry = false;
				for (int i = 0; i < exportEntries.size(); i++) {
					ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);

					//export 완료 파일 정보
					File finishExport = new File(exportItem.localDir, exportItem.saveName);

					// After a timeout only this entry's finished file is removed. Its folder is
					// emptied in the retry pass below if the timeout persists.
					if( this.timedOut ){
						//시간에 의해 정지한 경우 해당하는 파일 하나만 지움
						if ( finishExport.exists()) finishExport.delete();
					}
					else if (!finishExport.exists())
					{	
						if(!hasExportedOutput(exportItem)) {
							String errorMsg = this.processLog.toString();
							// A missing output with an app error, error code or retry count is
							// fatal. Otherwise the viewer runs once more and the retry pass
							// rechecks all entries.
							if( errorMsg.indexOf("oza app error") >= 0 || task.getViewerErrorCode() != 0 || task.getRetryCount() != 0 ) {
								this.errorMsg = "[" + exportItem.saveName + "] is not exported properly :" + errorMsg;
								throw new OZCPException(this.errorMsg);
							}
							logCategory.debug("Retry AViewer export." );
							prepareAViewerParams();
							retry = true;
							break;
						}
					}
					else {
						String errorMsg = this.processLog.toString();
						if( errorMsg.indexOf("oza app error") >= 0 ) {
							this.errorMsg = "Making Export files was successful. but the error occurred : " + errorMsg;
							throw new SchedulerException(this.errorMsg);
						}
						
					}
				}
				if( this.timedOut && task.getViewerErrorCode() == 0  && task.getRetryCount() == 0 ) {
					if ( PropertiesManager.getTaskRetry() ) { 
						logCategory.debug("AViewer direct export time out. Retry export");
						this.timedOut = false;
						//1회 재시도
						prepareAViewerParams();
					}
					retry = true;
				}
				if( this.timedOut && ( task.getViewerErrorCode() != 0  || task.getRetryCount() != 0 )) {
					retry = true;
				}
				if( retry ) {
					for (int i = 0; i < exportEntries.size(); i++) {
						ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);

						//export 완료 파일 정보
						File finishExport = new File(exportItem.localDir, exportItem.saveName);
						
						if( this.timedOut ) {
							//정지일경우 작성중인 export 결과를 모두 지운다
							deleteContents(exportItem.localDir);
						}
						// Final check: any entry still missing fails the export. Export options
						// are not consulted on this path.
						if( !finishExport.exists() && !hasExportedOutput(exportItem) ) {
							this.errorMsg = "[" + exportItem.saveName + "] is not exported properly";
							throw new OZCPException(this.errorMsg);
						}
					}
				}	
				if( task.getPostTaskExecute() != null ) {
					
					if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx ) {
						task.getExportMap().put("logTrace", this.processLog.toString());
						exportSuccess = ((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(),task.getExportMap(),this,((OZCategory)logCategory).getCategory());
					}else if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute ) {
						exportSuccess = ((OZSchedulerUserDefinedPostTaskExecute)task.getPostTaskExecute()).postTaskExecute(task.getConfigMap(),task.getExportMap(),this,((OZCategory)logCategory).getCategory());
					}else {
						task.getExportMap().put("logTrace", this.processLog.toString());
						exportSuccess = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(),task.getExportMap(),this,logCategory);
					}
				} else {

						exportSuccess = true;

				}
				logCategory.info("AViewer Making Export files was successful.");
			}catch (OZCPException ex) {
				this.errorMsg =  "Fail to create export files. :\n"+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			}catch (IOException ex) {
				this.errorMsg = "Fail to create export file."+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			}catch (OZSchedulerUDEException ex) {
				this.errorMsg = "UDE Error : "+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			}catch (Exception ex) {
				this.errorMsg = "Fail to create export file."+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			}
			finally {
				 this.removeParamFile(exportSuccess, this.task);
			}
			
			String exportFileList = "";
			try {
				// Only stored results are moved, so without storing the list is empty and the
				// outputs are removed with the temp folders.
				if( this.task.isStoreResult() ) 
					exportFileList = replaceAndCollectFiles();
			} catch (Exception ex) {
				this.errorMsg = "Fail to create export file."+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			} catch (Throwable e) {
				throw e;
			}
		
			result.taskID = task.getTaskId();
			result.formName = task.getCategoryName()+"/"+task.getReportName();
			result.isSuccessful = exportSuccess;
			result.exportFileList = exportFileList.length() > 0 ?  exportFileList.substring(0, exportFileList.length() - 1) : "";
			endTime=System.currentTimeMillis();
			result.setCompletedTimeConvert(endTime);
			result.executeTime = (endTime-startTime)/1000+"";
			result.pageCount = this.pageCount;
			
			result.formCategoryName = task.getCategoryName();
			result.taskName = this.task.getTaskName();
			result.taskGroupName = this.task.getTaskGroupName();
		}catch(SchedulerException e){
			this.successFlag = "false";
			this.reportFailure(e);
			throw e;
		}
		finally 
		{
			//AOP MONITOR
			if( LogConfigurator.monitorPoint == 4 || LogConfigurator.monitorPoint == 5 ||
					LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7 ) 
				logMonitorState(this.currentTaskId , "END", getWaitQueueCount());
			deleteTempFiles(this.task.getTaskId());
			markType = "END";
			executeTime=System.currentTimeMillis() - startTime;
			PropertiesManager.setTraceUDL(this);
		}
		return result;
	}
	
	/**
	 * Order matters here. First come the repository folders and saveName, then the temp folders,
	 * which set localDir. Next come the parameters that refer to localDir and saveName, then the
	 * file itself, and only then runWithDefault.
	 */
	private void prepareExportParams() throws IOException, OZCPException, Exception {
		String repository = PropertiesManager.getRepositoryRootDir();
		exportEntries = ((DataJob)task).getExportFiles();
		StringBuffer pathBuffer = null;
		
		for (int i = 0; i < exportEntries.size(); i++) {
			ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);

			if( !"export".equalsIgnoreCase(exportItem.getExtension())) {
				// With no storage manager a separator is added, so the folder is the repository
				// root plus the extension or the relative path. Example: root '/repo' and
				// extension 'pdf' give '/repo/pdf'. With a storage manager the parts are joined
				// directly and ensureDirectory creates nothing.
				pathBuffer = new StringBuffer(repository + (PropertiesManager.getStorageManager() == null ? File.separator : ""));
				if( exportItem.isUseExtensionPath()) pathBuffer.append(exportItem.getExtension());
				else pathBuffer.append(exportItem.getRelativePath());

				exportItem.repositoryDir = ensureDirectory(pathBuffer.toString());
			}
		}
		for (int i = 0; i < exportEntries.size(); i++) {
			ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);

			// The viewer saves under the field name as it is, unlike the AViewer path, which
			// appends the extension. saveName is the name the checks and moves look for later.
			exportItem.saveName = exportItem.fieldName;
		}
		
		// With no entries, no param file is written and the viewer does not run. The callers'
		// loops then have nothing to check.
		if( exportEntries.size() > 0 ) {
			createTempDirs(this.task.getTaskId());
	    	StringBuffer parameters = new StringBuffer();
	    	Vector dataNames = ((DataJob)this.task).getDataNames();
	        Hashtable dataProperties = ((DataJob)this.task).getDataProperties();
	        String sectionName = null;
	        SortProperties properties = null;
	        for(int i=0;i<dataNames.size();i++){
	            sectionName = (String)dataNames.elementAt(i);
	            properties = (SortProperties)dataProperties.get(sectionName);
	            if(properties==null) continue;
				// The section key text is split on newlines and each line is written with the
				// separator. StringTokenizer drops blank lines.
				parameters.append(splitAndAppend(DataJob.toSectionKey(sectionName),"\n","^OZSEP^"));	                
	            SortProperties preprop = normalizeFetchType(properties);
	            Enumeration keys = preprop.propertyNames().elements();
	            while(keys.hasMoreElements()){
	                String propName = (String)keys.nextElement();
	                // Properties of a named section get a 'section.' prefix; the unnamed section
	                // writes bare keys.
	                if(!sectionName.equals("")) parameters.append(sectionName+".");
	                
	                // A key ending in export.format has its value replaced with the extensions of
	                // this section's entries (see buildExportFormatValue), which adds its own
	                // separator.
	                if(propName.endsWith("export.format")) parameters.append(buildExportFormatValue(sectionName,propName, preprop.getProperty(propName,"")));
					else {
						parameters.append(propName + "=" + ((DataJob)this.task).formatProperty(sectionName,propName,preprop.getProperty(propName,"")));
						parameters.append("^OZSEP^");
					}
	            }
	        }

			// Tells the viewer where each entry goes: '<field>.path' is its temp localDir and
			// '<field>.filename' its saveName. Example: field 'a.pdf' with task key 'T1.task'
			// writes 'a.pdf.path=<temp>/a.pdf_T1.task^OZSEP^a.pdf.filename=a.pdf^OZSEP^'.
			for (int i = 0; i < exportEntries.size(); i++) {
				ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);
				((DataJob)this.task).registerFile(exportItem.getFieldName().trim(), exportItem);
				
				parameters.append(exportItem.getFieldName().trim());
				parameters.append(".path=");
				parameters.append(exportItem.localDir.getAbsolutePath());
				parameters.append("^OZSEP^");
				parameters.append(exportItem.getFieldName().trim());
				parameters.append(".filename=");
				parameters.append(exportItem.saveName);
				parameters.append("^OZSEP^");
			}
			parameters.append("repository_agent.try_license_count_check=true");
			parameters.append("^OZSEP^");
			// global.processorid defaults to the task id unless the export map already supplies a
			// value.
			String globalPID = this.task.getExportMap().getProperty("global.processorid", "");
			if(StringUtil.isEmpty(globalPID)) parameters.append("global.processorid="+this.task.getTaskId());
			else parameters.append("global.processorid="+globalPID);
			parameters.append("^OZSEP^");
			// A per-task temp location derived from the task id. runWithDefault deletes it after
			// every viewer run.
			String html5svgroot = getRootPathFile(this.task.getTaskId());
			parameters.append("html5svgviewer.rootpath="+html5svgroot);
			parameters.append("^OZSEP^");
			String paramFile = getParamFilePath(this.task.getTaskId());
			viewerParam = parameters.toString();
			
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(new FileOutputStream(paramFile),"UTF-8");
				// 0xFEFF written through the UTF-8 writer becomes the byte order mark at the start
				// of the file.
				writer.write( 0xfeff );
				writer.write(viewerParam);
				writer.flush();
			} catch (Exception ne) {
				logCategory.error(ne.getMessage());
				throw new OZCPException("Param file write error : "+ne.getMessage());
			}
			finally {
				try {
					writer.close();
				} catch (Exception ex) {}
			}
				
			// The viewer key joins the task id, category and report. It is the id used in the REQ
			// and EXE monitor lines.
			runWithDefault(this.task.getTaskId()+this.task.getCategoryName()+"/"+this.task.getReportName(), paramFile);

			// Up to getRetryCount more runs. After a timeout the finished files are removed and
			// the viewer reruns; if an entry is still missing, allFilesExported makes it rerun;
			// otherwise the loop stops. Example: retry count 2, first run times out, second
			// succeeds. The loop reruns at j=0, then at j=1 finds all files and stops, so there
			// are two runs.
			int retry = task.getRetryCount();
			for(int j=0;j<retry;j++) {
				if(this.timedOut) {
					for (int i = 0; i < exportEntries.size(); i++) {
						ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);
						if( !"export".equalsIgnoreCase(exportItem.getExtension())) {

							File finishExport = new File(exportItem.localDir, exportItem.saveName);
							if ( finishExport.exists()) finishExport.delete();
						}
					}
					logCategory.debug("Viewer export time out. Retry count "+(j+1));
					runWithDefault(this.task.getTaskId()+this.task.getCategoryName()+"/"+this.task.getReportName(), paramFile);
					
				}else if(!allFilesExported()){
					logCategory.debug("Viewer export error. Retry count "+(j+1));
					runWithDefault(this.task.getTaskId()+this.task.getCategoryName()+"/"+this.task.getReportName(), paramFile);
				}else {
					break;
				}
			}
		}
	}
	
	/**
	 * Returns false at the first non-'export' entry that has neither its saveName file nor any
	 * file of its extension under localDir, unless its export option is 'true'. It records
	 * errorMsg for that entry, and entries after it are not checked.
	 */
	private boolean allFilesExported() {
		boolean result = true;
		for (int i = 0; i < exportEntries.size(); i++) {
			ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);

			if( "export".equalsIgnoreCase(exportItem.getExtension())) continue;
			
			//export 완료 파일 정보
			File finishExport = new File(exportItem.localDir, exportItem.saveName);

			if( !finishExport.exists() ) {
				if(!hasExportedOutput(exportItem)){
					String fopt = (String) ((DataJob)this.task).exportOptions.get (exportItem.getOptionKey());
					if ( fopt != null && "true".equalsIgnoreCase(fopt)) {
						logCategory.debug("export option is [exort.saveonefile] or [ozd.saveall].");
						continue;
					}
					this.errorMsg = "[" + exportItem.saveName + "] is not exported properly";
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * AViewer counterpart of prepareExportParams. Every entry is included, saveName gets the
	 * extension when the field has none, and entries reach the viewer as numbered ozadoc.args
	 * pairs.
	 */
	private void prepareAViewerParams() throws IOException, OZCPException, Exception {
		String repository = PropertiesManager.getRepositoryRootDir();
		exportEntries = ((AViewerExportTask)task).getExportFiles();
		StringBuffer pathBuffer = null;
		
		for (int i = 0; i < exportEntries.size(); i++) {
			ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);

			pathBuffer = new StringBuffer(repository + (PropertiesManager.getStorageManager() == null ? File.separator : ""));
			if( exportItem.isUseExtensionPath()) pathBuffer.append(exportItem.getExtension());
			else {
				//path가 ':'를 포함하면 절대경로를 직접 사용
				if( exportItem.getRelativePath().indexOf(":") == -1 )
					pathBuffer.append(exportItem.getRelativePath());
				else {
					// Example: a relative path of 'D:/out' is used alone, while 'reports/x'
					// becomes '<root>/reports/x' when there is no storage manager.
					pathBuffer = new StringBuffer();
					pathBuffer.append(exportItem.getRelativePath());
				}
			}
			exportItem.repositoryDir = ensureDirectory(pathBuffer.toString());
		}
		for (int i = 0; i < exportEntries.size(); i++) {
			ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);

			exportItem.saveName = exportItem.fieldName;
			// Example: field 'report' with extension 'pdf' saves as 'report.pdf'. When
			// hasExtension is true the field name is kept.
			if( !exportItem.hasExtension()) {
				exportItem.saveName += ("." + exportItem.getExtension());
			}
		}

		
		if( exportEntries.size() > 0 ) {
			createTempDirs(this.task.getTaskId());
			StringBuffer parameters = new StringBuffer();
	    	Vector dataNames =  ((AViewerExportTask)this.task).getDataNames();
	        Hashtable dataProperties =  ((AViewerExportTask)this.task).getDataProperties();
	        String sectionName = null;
	        SortProperties properties = null;
	        for(int i=0;i<dataNames.size();i++){
	            sectionName = (String)dataNames.elementAt(i);
	            properties = (SortProperties)dataProperties.get(sectionName);
	            if(properties==null) continue;
				parameters.append(splitAndAppend(AViewerExportTask.toSectionKey(sectionName),"\n","^OZSEP^"));
	        	((AViewerExportTask) this.task).prepareData(sectionName);
	                
	            Enumeration keys = properties.propertyNames().elements();
	            while(keys.hasMoreElements()){
	                String propName = (String)keys.nextElement();
	                if(!sectionName.equals("")) parameters.append(sectionName+".");
					parameters.append(propName + "=" + ((AViewerExportTask)this.task).formatProperty(sectionName,propName,properties.getProperty(propName,"")));
					parameters.append("^OZSEP^");
	            }
	        }
			
	        // pcount is the task's own args plus two per entry, SaveFileName and SaveFilePath.
	        // Example: 3 args and 2 entries give ozadoc.pcount=7, numbered ozadoc.args1 to
	        // ozadoc.args7.
	        parameters.append("ozadoc.pcount="+(((AViewerExportTask)this.task).getArgs().size()+exportEntries.size()*2));
	        parameters.append("^OZSEP^");
	        Enumeration argKeys = ((AViewerExportTask)this.task).getArgs().keys();
	        // ic numbers the args from 1 across both loops: the task's args come first, then two
	        // per entry.
	        int ic = 1;
	        while(argKeys.hasMoreElements()) {
	        	String cn = (String) argKeys.nextElement();
	        	String val = (String) ((AViewerExportTask)this.task).getArgs().get(cn);
	        	// ic has already been incremented, so ic-1 is the number just written, passed to
	        	// formatProperty as the key.
	        	parameters.append("ozadoc.args"+(ic++)+"="+((AViewerExportTask)this.task).formatProperty("","ozadoc.args"+(ic-1),cn+"="+val));
	        	parameters.append("^OZSEP^");
	        }

	        for (int i = 0; i < exportEntries.size(); i++) {
	        	ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);
	        	((AViewerExportTask)this.task).registerFile(exportItem.getFieldName().trim(), exportItem);
	        	
	        	parameters.append( "ozadoc.args"+ic++);
	        	parameters.append("=");
	        	parameters.append(exportItem.getFieldName()+".SaveFileName"+"="+exportItem.saveName);
	        	parameters.append("^OZSEP^");

	        	parameters.append( "ozadoc.args"+ic++);
	        	parameters.append("=");
	        	parameters.append(exportItem.getFieldName()+".SaveFilePath"+"="+exportItem.localDir.getAbsolutePath());
	        	parameters.append("^OZSEP^");
	        }
			// The full parameter text is logged at debug level before it is written.
			logCategory.debug(parameters.toString());
			
			String paramFile = getParamFilePath(this.task.getTaskId());
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(new FileOutputStream(paramFile),"UTF-8");
				writer.write( 0xfeff );
				writer.write(parameters.toString());
				writer.flush();
			} catch (Exception ne) {
				logCategory.error(ne.getMessage());
				throw new OZCPException("Param file write error : "+ne.getMessage());
			}
			finally {
				try {
					writer.close();
				} catch (Exception ex) {}
			}
			// runExternalViewer is called directly with type 'AViewer'. This builds the
			// OZAViewer.exe command, and unlike runWithDefault it leaves the per-task root folder
			// in place.
			viewerParam = parameters.toString();
			runExternalViewer(this.task.getTaskId()+this.task.getCategoryName()+"/"+this.task.getReportName(), paramFile, "AViewer");
			
			// Same retry rules as in prepareExportParams, using aViewerFilesExported, which checks
			// all entries.
			int retry = task.getRetryCount();
			for(int j=0;j<retry;j++) {
				if(this.timedOut) {
					for (int i = 0; i < exportEntries.size(); i++) {
						ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);
						if( !"export".equalsIgnoreCase(exportItem.getExtension())) {

							File finishExport = new File(exportItem.localDir, exportItem.saveName);
							if ( finishExport.exists()) finishExport.delete();
						}
					}
					logCategory.debug("AViewer export time out. Retry count "+(j+1));
					runExternalViewer(this.task.getTaskId()+this.task.getCategoryName()+"/"+this.task.getReportName(), paramFile, "AViewer");
					
				}else if(!aViewerFilesExported()){
					logCategory.debug("AViewer export error. Retry count "+(j+1));
					runExternalViewer(this.task.getTaskId()+this.task.getCategoryName()+"/"+this.task.getReportName(), paramFile, "AViewer");
				}
				else {
					break;
				}
			}	
		}
	}
	
	/**
	 * Returns false at the first entry with neither its saveName file nor a file of its extension
	 * under localDir, and records errorMsg for it. Export options are not consulted.
	 */
	private boolean aViewerFilesExported() {
		boolean result = true;
		for (int i = 0; i < exportEntries.size(); i++) {
			ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);

			//export 완료 파일 정보
			File finishExport = new File(exportItem.localDir, exportItem.saveName);
			
			if( !finishExport.exists() ) {
				if(!hasExportedOutput(exportItem)) {
					this.errorMsg = "[" + exportItem.saveName + "] is not exported properly";
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Print and export figures. The process path parses them from viewer output and adds pages and
	 * copies across blocks and runs, so a rerun's pages add to the earlier run's. The Applet path
	 * replaces them with the runner's values.
	 */
	private int pageCount = 0;
	private String printerName = "";
	private int pageCopy = 0;
	private String pageRange = "";
	private String printerDriverName = "";
	/**
	 * Output paths from the viewer's export blocks, each followed by '|'. replaceAndCollectFiles
	 * swaps them for repository paths.
	 */
	private StringBuffer pageListBuffer = new StringBuffer();
	
	/**
	 * Raw export info lines, returned merged through getMonitoringParameters.
	 */
	private StringBuffer pageInfoBuffer = new StringBuffer();
	
	/**
	 * viewer로 보고서를 출력한다.
	 * @throws SchedulerException
	 */
	public DirectPrintResult printFiles() throws SchedulerException {
		// Prints through the viewer. runViewerPrint writes the parameters and runs the viewer with
		// its reruns. A timeout with no error code and no retry count gets one more run when task
		// retry is on. An app error in the output forces failure. A successful print then runs the
		// post-task hook. Failures are thrown after reportFailure, and successFlag ends as the
		// final printSuccess in every case.
		long startTime=System.currentTimeMillis();
		long endTime=0;
		DirectPrintResult result = new DirectPrintResult();
		
		//print 결과를 갖고 있는다.
		boolean printSuccess = false;

		try{
			//ViewerType이 NONE이면 지원하지 않는다.
			if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE")){
				this.errorMsg = "It's not supported when ViewType is NONE.";
				throw new SchedulerException(errorMsg);
			}
			
			try {
				//viewer print call
				printSuccess =  runViewerPrint();
				if( this.timedOut && task.getViewerErrorCode() == 0  && task.getRetryCount() == 0 && PropertiesManager.getTaskRetry() ) {
					logCategory.debug("Viewer print time out. Retry print");
					//1회 재시도
					this.timedOut = false;
					printSuccess =  runViewerPrint();
 				}
 				// Checked after all reruns, so an app error from any run, even with partial
 				// success, fails the print.
 				if(this.processLog.toString().indexOf("oz app error") >= 0) { 
 					if( printSuccess) logCategory.error("Viewer print partially failed. [" + this.processLog.toString() + "]");
 					else logCategory.error("Viewer print failed. [" + this.processLog.toString() + "]");
 					printSuccess = false;
 				}
				if( printSuccess && task.getPostTaskExecute() != null ) {
					if(this.task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx ) {
						this.task.getExportMap().put("logTrace", this.processLog.toString());
						printSuccess = ((OZSchedulerUserDefinedPostTaskExecuteEx)this.task.getPostTaskExecute()).postTaskExecuteSuccess(this.task.getConfigMap(),this.task.getExportMap(),this,((OZCategory)logCategory).getCategory());
					}else if(this.task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute ) {
						printSuccess = ((OZSchedulerUserDefinedPostTaskExecute)this.task.getPostTaskExecute()).postTaskExecute(this.task.getConfigMap(),this.task.getExportMap(),this,((OZCategory)logCategory).getCategory());
					}else {
						this.task.getExportMap().put("logTrace", this.processLog.toString());
						printSuccess = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)this.task.getPostTaskExecute()).postTaskExecuteSuccess(this.task.getConfigMap(),this.task.getExportMap(),this,logCategory);	
					}
				}
				// A false result from the hook also fails the print.
				if (!printSuccess) throw new SchedulerException("Viewer print failed." + processLog.toString());
			}catch (OZCPException ex) {
				this.errorMsg =  "Fail to print calling. :\n"+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			}catch (OZSchedulerUDEException ex) {
				this.errorMsg = "UDE print Error :\n"+ex.getMessage();
				throw new SchedulerException(this.errorMsg,ex);
			} finally {
				//param 파일을 삭제한다.
				this.removeParamFile(printSuccess, this.task);
				
				//결과 바이트맵을 삭제한다.
				if( exportBytes != null ) this.exportBytes.clear();
				exportBytes = null;
			}
			
			result.taskID = task.getTaskId();
			result.formName = task.getCategoryName()+"/"+task.getReportName();
			result.isSuccessful = printSuccess;
			result.pageCount = this.pageCount;
			result.printerName = this.printerName;
			result.pageCopy = this.pageCopy;
			result.pageRange = this.pageRange;
			result.printerDriverName = this.printerDriverName;
			endTime=System.currentTimeMillis();
			result.setCompletedTimeConvert(endTime);
			result.executeTime = (endTime-startTime)/1000+"";
			result.formCategoryName = task.getCategoryName();
			result.taskName = this.task.getTaskName();
			result.taskGroupName = this.task.getTaskGroupName();
			
		}catch(SchedulerException e){
			this.reportFailure(e);
			throw e;
		}
		finally 
		{
			//AOP MONITOR
			if( !this.waitLimitExceeded && ( LogConfigurator.monitorPoint == 4 || LogConfigurator.monitorPoint == 5 ||
					LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7 ) ) 
				logMonitorState(this.currentTaskId , "END", getWaitQueueCount());
			markType = "END";
			executeTime=System.currentTimeMillis() - startTime;
			this.successFlag = printSuccess+"";
			PropertiesManager.setTraceUDL(this);
		}
		return result;
	}
	
	
	/*
	 * viewer를 호출하고 내부 print log를 파싱한다.
	 */
	private boolean runViewerPrint() throws OZCPException {
    	// Same parameter layout as prepareExportParams but without entry paths or export formats.
    	// Section keys come from toRawSectionKey and values are written unformatted. It returns
    	// the viewer's success for the last run made.
    	StringBuffer parameters = new StringBuffer();
    	Vector dataNames = ((DataJob)this.task).getDataNames();
        Hashtable dataProperties = ((DataJob)this.task).getDataProperties();
        String sectionName = null;
        SortProperties properties = null;
        for(int i=0;i<dataNames.size();i++){
            sectionName = (String)dataNames.elementAt(i);
            properties = (SortProperties)dataProperties.get(sectionName);
            if(properties==null) continue;
            parameters.append(splitAndAppend(DataJob.toRawSectionKey(sectionName),"\n","^OZSEP^"));
            SortProperties preprop = normalizeFetchType(properties);
            Enumeration keys = preprop.propertyNames().elements();
            while(keys.hasMoreElements()){
                String propName = (String)keys.nextElement();
                if(!sectionName.equals("")) parameters.append(sectionName+".");
				parameters.append(propName + "=" + preprop.getProperty(propName,""));
				parameters.append("^OZSEP^");
            }
        }
		parameters.append("repository_agent.try_license_count_check=true");
		parameters.append("^OZSEP^");
		String globalPID = this.task.getExportMap().getProperty("global.processorid", "");
		if(StringUtil.isEmpty(globalPID)) parameters.append("global.processorid="+this.task.getTaskId());
		else parameters.append("global.processorid="+globalPID);
		parameters.append("^OZSEP^");
		String html5svgroot = getRootPathFile(this.task.getTaskId());
		parameters.append("html5svgviewer.rootpath="+html5svgroot);
		parameters.append("^OZSEP^");
    	String paramFile = getParamFilePath(this.task.getTaskId());
    	viewerParam = parameters.toString();
    	OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(paramFile),"UTF-8");
			writer.write( 0xfeff );
			writer.write(viewerParam);
			writer.flush();
		} catch (Exception ne) {
			logCategory.error(ne.getMessage());
			throw new OZCPException("Param file write error : "+ne.getMessage());
		}
		finally {
			try {
				writer.close();
			} catch (Exception ex) {}
		}
	
		
		boolean printSuccess = runWithDefault(this.task.getTaskId()+this.task.getCategoryName()+"/"+this.task.getReportName(), paramFile);

		int retry = task.getRetryCount();
		// Each retry reruns the viewer, and printSuccess takes the result of the latest run.
		for(int j=0;j<retry;j++) {
			if(this.timedOut) {
				logCategory.debug("Viewer print time out. Retry count "+(j+1));
				printSuccess = runWithDefault(this.task.getTaskId()+this.task.getCategoryName()+"/"+this.task.getReportName(), paramFile);
				
			} else if(!checkPrintResult(printSuccess)){
				// checkPrintResult fails a run whose output contains an app error even when the
				// viewer reported success.
				logCategory.debug("Viewer print error. Retry count "+(j+1));
				printSuccess = runWithDefault(this.task.getTaskId()+this.task.getCategoryName()+"/"+this.task.getReportName(), paramFile);
			}else {
				break;
			}
		}
		
		return printSuccess;
		
	}
	/*
	 * app error를 기준으로 재실행 여부를 결정한다.
	 */
	private boolean checkPrintResult(boolean printSuccess){
		 // processLog only grows over the life of this instance, so once an app error appears,
		 // every later check fails too.
		 if(this.processLog.toString().indexOf("oz app error") >= 0) { 
				if( printSuccess) logCategory.error("Viewer print partially failed. [" + this.processLog.toString() + "]");
				else logCategory.error("Viewer print failed. [" + this.processLog.toString() + "]");
			    return false;
			}
		 return printSuccess;
	}
	
	/*
	 concurrent fetch와 normal client dm type의 조합을 memory로 변환한다.
	 */
	private SortProperties normalizeFetchType( SortProperties properties ) {
            // For a key ending in '.fetchtype' (any case) with value 'concurrent', every key
            // ending in '.clientdmtype' with value 'normal' is set to 'memory' in place, and the
            // same object is returned. Absent values default to 'batch' and 'memory', so they
            // trigger nothing. Example: x.fetchtype=CONCURRENT and x.clientdmtype=Normal give
            // x.clientdmtype=memory.
            Enumeration keys = properties.propertyNames().elements();
            String propName = null;
            String fetchType = null;
            String dmType = null;
            while(keys.hasMoreElements()){
                propName = (String)keys.nextElement();
                if(propName.toLowerCase().endsWith(".fetchtype")) {
					fetchType = properties.getProperty(propName, "batch");
					Enumeration rs = properties.propertyNames().elements();
					while(rs.hasMoreElements()) {
						String dmName = (String)rs.nextElement();
						if(dmName.toLowerCase().endsWith(".clientdmtype")) {
							dmType = properties.getProperty(dmName, "memory");
							if( fetchType.equalsIgnoreCase("concurrent") && dmType.equalsIgnoreCase("normal")) {
								properties.setProperty(dmName,"memory");
								logCategory.debug("FETCH_MODE='CONCURRENT' AND CLIENTDMTYPE='NORMAL' does not supported.");
								logCategory.debug("CLIENTDMTYPE value is converted 'MEMORY'.");
							}
						}
					}
				}
                
             }
        return properties;
    }
	 
	 /**
	  * Returns the value of the first key, in propertyNames order, whose lower-cased name ends
	  * with suffix, or '' when none does. The suffix must be lower case to match.
	  */
	 private String getPropertyBySuffix(SortProperties properties, String suffix) {
		 String propName = null;
		 Enumeration keys = properties.propertyNames().elements();
		 while(keys.hasMoreElements()){
	         propName = (String)keys.nextElement();
	         if(propName.toLowerCase().endsWith(suffix)) {
	        	 return properties.getProperty(propName, "");
	         }
		 }
		 return "";
	 }
	 
	/**
	 * Regex for a literal '|', used to split pageListBuffer.
	 */
	private static String pathSeparator = "\\|";
	/**
	 * Maps the hex form of a moved file's name to its new absolute repository path. It is filled
	 * on each move and read when the page list is rewritten.
	 */
	Hashtable replacedPaths = new Hashtable();
	/**
	 * Moves every file in each entry's temp folder into that entry's repository folder and records
	 * names and new paths. It then rewrites the viewer's page list to point at the moved files and
	 * returns it joined with '|', including a trailing one.
	 */
	private String replaceAndCollectFiles() {
		String result = "";
		
		FileWapper[] filelist = null;
		for (int i = 0; i < exportEntries.size(); i++) {
			ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);

				// The wrapper has no storage manager, so it reads the local temp folder. Listing
				// the folder that holds saveName picks up every output there, not just saveName.
				FileWapper repositoryRoot = new FileWapper(null, exportItem.localDir, exportItem.saveName);
				filelist = repositoryRoot.getParentFile().listFiles();
				
				boolean success = true;
				for (int j = 0; j < filelist.length; j++) {
					FileWapper item = new FileWapper(PropertiesManager.getStorageManager(), exportItem.repositoryDir, filelist[j].getName());
					// With unique names on, a non-HTML file never overwrites; renameUnique picks a
					// free name. Otherwise an existing target is deleted first, then the file is
					// renamed, and copied if the rename fails.
					if (PropertiesManager.getUniqueFileName() && !filelist[j].getName().toLowerCase().endsWith(".html")) {

						renameUnique(item, filelist[j]);
					} else {
						if (item.exists()) {
							// success is per entry and never reset inside this loop, so once a
							// delete fails, later files of the same entry are logged as failures
							// rather than recorded.
							if( !item.delete() ) success = false;
						}
							boolean ozd = filelist[j].renameTo(item);
							if( !ozd ) {
								ozd = OZStream.copy(filelist[j], item);
							}
							if( ozd && success ) {
								this.savedFileNames.put(filelist[j].getName(),filelist[j].getName());
								// Same key form as the page-list lookup below, so both sides
								// compare file names in one encoding.
								String keyvalue = hexFileName(filelist[j].getName());
							
								replacedPaths.put(keyvalue,item.getAbsolutePath());
								
								logCategory.info(item.getName()+ " is replaced to Scheduler Repository");
								
								if (exportedFileNames == null)
									exportedFileNames = new Vector();
								exportedFileNames.add(item.getAbsolutePath());
							} else {
					
								logCategory.error("Fail to replace [" + item.getName()+ "] file to Scheduler Repository. please check permission to file");
							}						
					}
					item = null;
				}
				filelist = null;
			}

		//viewer가 출력한 파일 목록을 이동된 경로로 치환한다.
		String[] paths = pageListBuffer.toString().split(pathSeparator);

		String key = "";
		for(int i=0;i<paths.length;i++) {
			
			// Each listed path is cut to its file name, after turning backslashes into slashes,
			// and looked up. Paths with no moved file stay as the viewer wrote them. Example:
			// 'C:\tmp\x\a.pdf' looks up the hex of 'a.pdf' and is replaced by that file's
			// repository path.
			key = paths[i].replace("\\", "/");

			key = hexFileName(key.substring(key.lastIndexOf('/') + 1));
			if(replacedPaths.containsKey(key)) {
				paths[i] = (String)replacedPaths.get(key);
			}
		}
		
		// join leaves a trailing '|', which the callers strip.
		result = join(paths,"|");
		
		return result;
	}
	
	/**
	 * One byte per character under ISO-8859-1, then hex. Example: 'a.pdf' gives '612E706466'.
	 */
	private String hexFileName(String keyName) {
		String result = "";
		//encoding하지 않고 keyvalue를 hex로 변환한다.
		try {
			result = toHex(keyName.getBytes("ISO-8859-1"));
		}catch(Exception e) {
			result = keyName;
		}
		return result;
	}
	
	/**
	 * Two upper-case hex digits per byte. %02X on a Byte prints its unsigned value, so a negative
	 * byte such as 0xE9 gives 'E9'.
	 */
	private String toHex(byte[] bytes) {
	   StringBuffer buff = new StringBuffer();
	   for (int i=0; i<bytes.length; i++) {
		  buff.append(String.format("%02X", bytes[i]));
	   }
	   return buff.toString();
	}
	
	/**
	 * Appends delim after every element, the last included, so ['a','b'] with '|' gives 'a|b|'.
	 */
	public String join(String strArr[], String delim)
    {
		StringBuilder sb = new StringBuilder();
		for (String s : strArr) {
			sb.append(s).append(delim);
		}
		String result = sb.toString();
		if (result.endsWith(delim))
		{
			return result.substring(0, result.length());
		}
		return result;
    }
	
	/**
	 * Tries the plain name first, then name(1), name(2) and so on before the last '.', skipping
	 * names that exist, until tryMoveFile reports that a target was created. Example: with 'a.pdf'
	 * taken, 'a(1).pdf' is tried. A name without a dot gets the suffix at the end, so 'readme'
	 * becomes 'readme(1)'.
	 */
	private void renameUnique(FileWapper item, FileWapper filter) {
		String val = item.getName();
		
		int extPos = val.lastIndexOf(".");
		String name = "";
		String ext = "";
		if(extPos != -1) {
			name = val.substring(0,extPos);
			ext = val.substring(extPos);
		}else name = val;
		int ver = 1;
		boolean result = false;
	
		String newName = name +ext;
		item = new FileWapper(PropertiesManager.getStorageManager(), item.getParent(),newName);
		if(!item.exists()) result = tryMoveFile(item, filter);
		while(!result) {
			newName = name + "("+ver+")"+ext;
			item = new FileWapper(PropertiesManager.getStorageManager(), item.getParent(),newName);
			if(item.exists()) {
				ver++;
				continue;
			}
			result = tryMoveFile(item, filter);
		}		
	}
	
	/**
	 * Reserves the target with createNewFile, then renames onto it or copies. On success it
	 * records the name, path and list entry and deletes the source. It returns whether the target
	 * was created, not whether the move worked, and returns true after an exception, which ends
	 * the loop in renameUnique.
	 */
	private boolean tryMoveFile(FileWapper target, FileWapper filter) {
		boolean created = false;
		try {
			created = target.createNewFile();
			if(created) {
				boolean ozd = filter.renameTo(target);
				if( !ozd ) {
					ozd = OZStream.copyEx(filter, target);
				}
				if( ozd  ) {
					this.savedFileNames.put(filter.getName(),filter.getName());

					// Keyed by the hex form of the name, as the plain-move path and the lookup
					// in replaceAndCollectFiles use it.
					this.replacedPaths.put(hexFileName(filter.getName()),target.getAbsolutePath());
					logCategory.info(target.getName()+ " is replaced to Scheduler Repository");
					
					if (exportedFileNames == null)
						exportedFileNames = new Vector();
					exportedFileNames.addElement(target.getAbsolutePath());
					filter.delete();
				} else {
					// If both the rename and the copy fail, the reserved empty file is removed and
					// the move is given up.
					target.delete();
					logCategory.error("Fail to replace [" + target.getName()+ "] file to Scheduler Repository. please check permission to file");
				}
			}
		}catch(Exception e) {
			logCategory.error("Fail to replace [ source : "+filter.getAbsolutePath() + " target : "+ target.getAbsolutePath() +"] file to Scheduler Repository. please check permission to file");
			created = true;
		}
		return created;
		
	}
	

	/**
	 * directory 포함 모든 temp 파일을 삭제한다.
	 *
	 */
	private void deleteTempFiles(String taksID) {
		// Removes each entry's temp folder with all its contents. Before exportEntries is set, for
		// example when a run failed before its parameters were prepared, it does nothing.
		File localDir = null;
		if (exportEntries == null) return;
		for (int i = 0; i < exportEntries.size(); i++) {
			ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);
			localDir = exportItem.localDir;

			if (localDir != null && localDir.exists())
				deleteRecursively(localDir);
		}
	}

	/**
	 * A path starting with two backslashes gets one backslash put in front of the normalized
	 * remainder. The path needs at least two characters because of substring(0,2). With a storage
	 * manager no folder is created.
	 */
	private File ensureDirectory(String pathname) throws IOException {
		if (pathname == null) return new File(".");
        File dir = null;
        if( pathname.substring(0,2).equalsIgnoreCase("\\\\")) { 
        	dir = new File("\\"+PathNormalizer.normalize(pathname.substring(2)));
        }else {
	        dir = new File(PathNormalizer.normalize(pathname));
        }
        
        if( PropertiesManager.getStorageManager() != null ) return dir;
        
        // Failure only throws if the folder still does not exist, so a folder created by another
        // thread at the same time is accepted.
        if (!(dir.exists() || dir.mkdirs())) {
        	if (!dir.exists() ) 
        		throw new IOException(pathname + ": Can't make directory");
        }
		return dir;
	}
	/**
	 * 변환된 보고서들을 임시 보관할 폴더를 만든다.
	 *
	 */
	private void createTempDirs(String key) {
		// Each non-'export' entry gets '<temp repo>/<field>_<key>'. Example: field 'a.pdf' and key
		// 'T1.task' give '<temp>/a.pdf_T1.task'. The key keeps concurrent tasks apart.
		File localDir = null;
		String tempPath = null;
		for (int i = 0; i < exportEntries.size(); i++) {
			ExportFile exportItem = (ExportFile) exportEntries.elementAt(i);
			if( "export".equalsIgnoreCase(exportItem.getExtension())) continue;
			tempPath = PropertiesManager.getTempRepositoryDir() + File.separator + exportItem.getFieldName() + "_" + key;
			tempPath = PathNormalizer.normalize(tempPath);
			localDir = new File(tempPath);
			exportItem.localDir = localDir;
			exportItem.localDir.mkdirs();
			localDir = null;
		}
	}
	
	/**
	 * Runs the default viewer and removes the per-task root folder afterwards, also when the run
	 * throws.
	 */
	private boolean runWithDefault(String taskID,String paramFile) throws OZCPException {
	    try{
			return runExternalViewer(taskID,paramFile,"default");
	    }finally{
	    	deleteRootDir(this.task.getTaskId());
	    }
	}
	/**
	 * Set when the wait queue is full; it suppresses the END monitor line in exportFiles,
	 * printFiles and makePdf.
	 */
	private boolean waitLimitExceeded = false;
	/**
	 * Checks PeriodicallyCheck, enforces the wait-count limit and takes a slot from the shared
	 * semaphore. It then runs the report on a runner thread (Applet) or as a viewer process whose
	 * output it parses, under a time limit. It returns that run's success and sets timedOut,
	 * waitAcquired and the print and export figures as side effects.
	 */
	private boolean runExternalViewer(String taskID,String paramFile,String type) throws OZCPException {
		// The viewer runs only when PeriodicallyCheck.getInstance().isShutdown() is true;
		// otherwise false comes back and no state changes.
		if (!PeriodicallyCheck.getInstance().isShutdown()){
			return false;
		}
    	// The request target is published before waiting, so the trace shows the task while it
    	// queues. This object replaces it once the slot is taken (EXE).
    	OZRequestTargetImpl target = new OZRequestTargetImpl();
    	target.setTaskID(this.task.getTaskId());
    	target.setExportMap(this.task.getExportMap());
    	PropertiesManager.setTraceUDL(target);
    	
    	MemoryThrottle tmpSema = PeriodicallyCheck.sema;
		// A limit of N cancels the task when N are already waiting. Example: limit 5, with 3
		// queued and 2 blocked on the semaphore, gives 5, and 5+1 > 5 throws.
		if (PropertiesManager.getTaskWaitLimit() > 0){
			 if((getWaitQueueCount() + 1) > PropertiesManager.getTaskWaitLimit()){
				waitLimitExceeded = true;
                this.errorMsg = "Task canceled due to a wait count exceeded.";
                throw new OZCPException(this.errorMsg);
            }
        }
		if( LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint == 3 ||
				LogConfigurator.monitorPoint == 5 || LogConfigurator.monitorPoint == 7 ) {
			taskID = PathNormalizer.normalize(taskID);
			logCategory.info("[Task ID : "+taskID+"] Scheduled task is newly created.");
			logMonitorState(taskID, "REQ", getWaitQueueCount()+1);
		}
		if(PropertiesManager.getViewerType().equalsIgnoreCase("Applet")){
			
       		String tID = PathNormalizer.normalize(taskID);
       		this.currentTaskId = tID;
       	    // The per-task 'taskwait_timeout' from the config map wins. When it is 0 or absent,
       	    // the global setting is used, and 0 there means an unlimited wait.
       	    int argTaskWaitTimeout = StringUtil.parseInt(this.task.getConfigMap().getProperty("taskwait_timeout"), 0);
       		int configWaitTimeout = PropertiesManager.getTaskWaitTimeout();
       		if( argTaskWaitTimeout == 0 ) argTaskWaitTimeout = configWaitTimeout;
       		try{
       			// For an unlimited wait, a memory percentage makes the task wait on memory through
       			// the semaphore; otherwise it blocks until a slot is free. waitAcquired is left as
       			// it was.
       			if ( argTaskWaitTimeout == 0 ) {
       				if(PropertiesManager.getMemoryPercentage() > 0 ) {
       					tmpSema.waitForMemory(logCategory,PropertiesManager.getMemoryPercentage());
       				}
       				else {
       					tmpSema.acquire();
       				}
       			}
       			else {
       				if(PropertiesManager.getMemoryPercentage() > 0 ) {
       					waitAcquired = tmpSema.waitForMemoryTimeout(logCategory,PropertiesManager.getMemoryPercentage(),argTaskWaitTimeout);
       				}
    				else {
    					waitAcquired = tmpSema.tryAcquire(argTaskWaitTimeout);
    				}
    				// A failed wait under the global timeout cancels the task with an exception. A
    				// per-task timeout that differs from the global one only logs a warning and
    				// returns false. Example: global 30 and no per-task value throws; global 30
    				// and per-task 10 returns false.
    				if(!waitAcquired) {
    					if( PropertiesManager.getTaskWaitTimeout() == argTaskWaitTimeout ) {
    						throw new OZCPException("Task canceled due to a wait timeout.");
    					}
    					else {
    						logCategory.warn("["+this.task.getTaskId()+"] Exceeds the task wait time.");
							return false;
    					}
    				}
       			}
       			if( LogConfigurator.monitorPoint == 2 || LogConfigurator.monitorPoint == 3 ||
       					LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7 ) {
       				logMonitorState(tID , "EXE", getWaitQueueCount());
       			}
           		markType = "EXE";
           		PropertiesManager.setTraceUDL(this);
           		
           		// A positive viewer error code replaces the configured viewer timeout. The value
           		// is in minutes, since join waits value*60*1000 ms, so 5 gives 300000 ms.
           		int argViewerTimeout = PropertiesManager.getViewerTimeout();
				int argTaskTerminatedTime = this.task.getViewerErrorCode();
				if(argTaskTerminatedTime > 0) argViewerTimeout = argTaskTerminatedTime; 
				boolean useByte = usesByteMap();
				// In byte-map mode the runner's result table becomes exportBytes, and no page
				// figures are collected.
				if( useByte ) {
					//memory bytes
					MemoryReportRunner runner = new MemoryReportRunner(this.logCategory, this.processLog, paramFile);
					if(argViewerTimeout>0) {
						runner.start();
						logCategory.debug("Time out check start...");
						try{
			    			runner.join(argViewerTimeout * 60 * 1000);
			    		}catch(InterruptedException ie){
			    			logCategory.error(ie.getMessage());
			    		}
			    		// A runner still alive after the wait is interrupted and the run is marked
			    		// as timed out. The task goes on without waiting for the thread to stop.
			    		if(runner.isAlive()) {
			    			this.timedOut = true;
			    			logCategory.debug("process is remove.");
			    			runner.interrupt();
			    			logCategory.debug("Time out check finish...");
			    		}else {
			    			logCategory.debug("Time out check finish...");
			    			this.timedOut = false;
			    		}
					}else {
						// With no timeout the runner is joined without limit and timedOut is
						// cleared.
						runner.start();
						try{
			    			runner.join();
			    		}catch(InterruptedException ie){
			    			logCategory.error(ie.getMessage());
			    		}
			    		this.timedOut = false;
			    		logCategory.debug("Time out check is false.");
					}
					this.exportBytes = runner.getResultTable();
					return runner.success;
				}else {
					//file
					ReportRunner runner = new ReportRunner(this.logCategory, this.processLog, paramFile);
					if(argViewerTimeout>0) {
						runner.start();
						logCategory.debug("Time out check start...");
						try{
			    			runner.join(argViewerTimeout * 60 * 1000);
			    		}catch(InterruptedException ie){
			    			logCategory.error(ie.getMessage());
			    		}
			    		if(runner.isAlive()) {
			    			this.timedOut = true;
			    			logCategory.debug("process is remove.");
			    			runner.interrupt();
			    			logCategory.debug("Time out check finish...");
			    		}else {
			    			logCategory.debug("Time out check finish...");
			    			this.timedOut = false;
			    		}
					}else {
						runner.start();
						try{
			    			runner.join();
			    		}catch(InterruptedException ie){
			    			logCategory.error(ie.getMessage());
			    		}
			    		this.timedOut = false;
			    		logCategory.debug("Time out check is false.");
					}
					
					// The figures are replaced with the runner's values, and both buffers are
					// swapped for the runner's own.
					this.pageCopy = runner.getCopyCount();
					this.pageRange = runner.getFileNames();
					this.pageCount = runner.getPageCount();
					this.printerName = runner.getPrinterCode();
					this.printerDriverName = runner.getPrinterName();
					pageListBuffer = runner.getExportFields();
					pageInfoBuffer = runner.getExportBuffer();
					
					return runner.success;
				}
           	}
       		finally{
       			// The slot is released on every exit from this path when waitAcquired is true,
       			// including exceptions.
       			if( waitAcquired ) tmpSema.release();
       			PropertiesManager.setIdleTime(System.currentTimeMillis());
       		}
		} else {
			boolean ok = false;
			// Command for the process path: the viewer path and '/file ' from buildViewerCommand,
			// then the quoted param file and the token separator. splitViewerCommand rebuilds it
			// into an argument array.
			String command = buildViewerCommand(type)+"\""+ paramFile + "\" /token " + "\""+"^OZSEP^"+"\"";
			
			Process p = null;
			ProcessWatcher taskKiller = null;
			try{
				PropertiesManager.getViewerType();
				this.currentTaskId = PathNormalizer.normalize(taskID);
				int argTaskWaitTimeout = StringUtil.parseInt(this.task.getConfigMap().getProperty("taskwait_timeout"), 0);
				int configWaitTimeout = PropertiesManager.getTaskWaitTimeout();
				if( argTaskWaitTimeout == 0 ) argTaskWaitTimeout = configWaitTimeout;
				
				// Same wait rules as the Applet path, without the memory-percentage variants.
				if ( argTaskWaitTimeout == 0 ) {
					tmpSema.acquire();
				 }
				else {
					waitAcquired = PeriodicallyCheck.sema.tryAcquire(argTaskWaitTimeout);
					if(!waitAcquired) {
						if( PropertiesManager.getTaskWaitTimeout() == argTaskWaitTimeout ) {
							throw new OZCPException("Task canceled due to a wait timeout.");
						}
						else {
							logCategory.warn("["+this.task.getTaskId()+"] Exceeds the task wait time.");
							return false;
						}
					}
				}
				if( LogConfigurator.monitorPoint == 2 || LogConfigurator.monitorPoint == 3 ||
						LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7 ) {
					logMonitorState(this.currentTaskId , "EXE", getWaitQueueCount());
				}
				markType = "EXE";
				PropertiesManager.setTraceUDL(this);
				
				String[] splitCmds = splitViewerCommand(command,paramFile);
				// The process is registered with PeriodicallyCheck and watched by a
				// ProcessWatcher, whose timeout flag becomes timedOut in the finally block.
				p = Runtime.getRuntime().exec(splitCmds);
				taskKiller = new ProcessWatcher(this, p);	
				taskKiller.start();
				PeriodicallyCheck.addProcess(p);
				BufferedReader reader = null;
	
				try {
					reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String s = null;
					boolean printflag = false;
					int printLine = 0;
					boolean exportflag = false;
					int exportLine = 0;
					boolean oaflag = false;
					int oaLine = 0;
				
					// Every output line is kept in processLog. The viewer reports in blocks opened
					// by lines containing 'oz printer', 'oz export' or 'oza export' and closed by
					// the same text with a leading '/'. A line's index within its block selects
					// the field.
					while ((s = reader.readLine()) != null) {
						
						this.processLog.append(s);
						
	                    // Indexes count from the opening line (0). In a print block, 2 is the
	                    // status ('0' sets ok), 4 the printer name, 5 and 6 copies and pages,
	                    // added over blocks, 7 the page range, joined with ';', and 9 the driver
	                    // name. Example: two blocks of 3 pages give pageCount 6. Only a print
	                    // block sets ok, so an export run returns false here; the export paths
	                    // ignore that value.
	                    if(!printflag && s.indexOf("oz printer") >= 0) { printflag = true; printLine = 0; }
	                    if(printflag && s.indexOf("/oz printer") >= 0) printflag = false;
						if(printflag) {
							switch(printLine) {
								case 2:
									if("0".equals(s)) ok = true;
									else ok = false;
									break;
								case 4:
									printerName = s;
									break;
								case 5:
									pageCopy += StringUtil.parseInt(s,0);
									break;
								case 6:
									pageCount += StringUtil.parseInt(s,0);
									break;
								case 7:
									if(pageRange != null && pageRange.length() > 0) pageRange += (";"+s);
									else pageRange = s;
									break;
								case 9:
									printerDriverName = s;
									break;
					
							}
						}
						printLine++;
						
						// In an export block, index 4 adds pages, 5 is an output path appended to
						// pageListBuffer with '|', and 6 goes to pageInfoBuffer. The closing line
						// ends the block before its own index is parsed.
						if(!exportflag && s.indexOf("oz export") >= 0) { exportflag = true; exportLine = 0;}
	                    if(exportflag && s.indexOf("/oz export") >= 0) exportflag = false;
						
						if(exportflag) {
							
							switch(exportLine) {
								case 4:
									pageCount += StringUtil.parseInt(s);
									break;
								case 5:
									pageListBuffer.append(s);
									pageListBuffer.append("|");
									break;
								case 6:
									pageInfoBuffer.append(s);
									break;
							}
						}
						exportLine++;
						
						// In an 'oza export' block only index 4 is used, adding pages. Its closing
						// line ends the read loop, so output after it is neither read nor logged.
						if(!oaflag && s.indexOf("oza export") >= 0) { oaflag = true; oaLine = 0;}
						//oza export 블록이 끝나면 출력 읽기를 멈춘다.
	                    if(oaflag && s.indexOf("/oza export") >= 0) break;
	                    if(oaflag) {
							switch(oaLine) {
								case 1: {
									String fileName = s;
									break;
								}
								case 2: {
									String taskName = s;
									break;
								}
								case 3: {
									String reportTaskID = s;
									break;
								}
								case 4:
									pageCount += StringUtil.parseInt(s);									
									break;
								case 5: {
									String resultMsg = s;
									break;
								}
							}
	                    }
						oaLine++;
					}
					
				} catch (Exception e) {
					logCategory.error("Error : "+e.getMessage());
	
				} finally {
					try {reader.close();} catch (Exception ex) {}
				}
				
				p.waitFor();
			}
			catch (java.io.IOException ie) {
			        ie.printStackTrace();
			}
			catch(Exception e){
					e.printStackTrace();
			}finally {
				try{
					// When removeProcess returns true the process is destroyed. Then the slot is
					// released if taken, and timedOut is taken from the watcher before it is
					// stopped.
					if(PeriodicallyCheck.removeProcess(p)) p.destroy();
					
					if(waitAcquired) tmpSema.release();
					if( taskKiller != null ) {
						timedOut = taskKiller.isTimedOut();
						taskKiller.setStopped(true);
					}
					
				}catch(Exception e){e.printStackTrace(); 
				}
            }
		PropertiesManager.setIdleTime(System.currentTimeMillis());
		return ok;
		}
		
	}
	/**
	 * Param file in the temp repository, named after taskName up to its last '.', plus '.param'.
	 * Example: 'T1.task' gives '<temp>/T1.param'. The name must contain a '.'. makePdf appends
	 * one, so 'pdf123.' gives 'pdf123.param'.
	 */
	private final String getParamFilePath(String taskName){
		StringBuffer filename = new StringBuffer();
		filename.append(PropertiesManager.getTempRepositoryDir().replace('\\', '/'));
		filename.append("/").append(taskName.substring(0,taskName.lastIndexOf("."))).append(".param");
		return filename.toString();
	}
	/**
	 * Same base name with '_v_root'. It is passed to the viewer as html5svgviewer.rootpath and
	 * removed by deleteRootDir.
	 */
	private final String getRootPathFile(String taskName){
		StringBuffer filename = new StringBuffer();
		filename.append(PropertiesManager.getTempRepositoryDir().replace('\\', '/'));
		filename.append("/").append(taskName.substring(0,taskName.lastIndexOf("."))).append("_v_root");
		return filename.toString();
	}
	
	private void deleteRootDir(String taskName) {
		File f = new File(getRootPathFile(taskName));
		if(f.exists()) deleteRecursively(f);
	}
	
	
	/**
     * build export format parameter value
     * @param section
     * @param propName
     * @param formatValue
     * @return
     */
    private String buildExportFormatValue(String section, String propName, String formatValue){
        // For a section starting with 'child', lists the extensions of entries whose field name
        // starts with 'section.'. For any other section, since prefix is empty, it lists entries
        // whose field name has no '.'. Extensions are joined by '/'. Example: section 'child1'
        // with 'child1.a' (pdf) and 'child1.b' (xls) gives '...=pdf/xls^OZSEP^'.
        StringBuffer result = new StringBuffer(propName+"=");
         String prefix = "";
    	        if( section.startsWith("child"))
    	        {
    	        	String targetPrefix = section+".";
    	         	for(int i=0;i<exportEntries.size();i++){
    	        		ExportFile item = (ExportFile)exportEntries.elementAt(i);
    	        		if( item.getFieldName().startsWith(targetPrefix)) {
    	        			result.append(item.getExtension()+"/");
    	        		}
    	        		
    	        	}	
    	        }
    	        else
    	        {
    	        	for(int i=0;i<exportEntries.size();i++){
        	        		ExportFile item = (ExportFile)exportEntries.elementAt(i);
        	        		if( item.getFieldName().indexOf(".") < 0 && item.getFieldName().startsWith(prefix)) {
        	        			result.append(item.getExtension()+"/");
        	        		}
        	        		
        	        	}
    	        }
        	String value = result.toString();
			if (value.endsWith("/")) value = value.substring(0, value.length()-1);
			return value+"^OZSEP^";
    }
    
  

	/**
	 * Result: the path ending in the executable, the switch, the quoted param file, '/token', the
	 * quoted separator and '/runToScheduler', six exec arguments in all.
	 */
	private String[] splitViewerCommand(String command, String paramFile) {
	
		String[] result = new String[6];
		String exeName = command.lastIndexOf("ozcViewer.exe") >= 0 ? "ozcViewer.exe" : "OZAViewer.exe";
		int extpos = command.lastIndexOf(exeName);
		result[0] = command.substring(0,extpos+exeName.length());
		// The five characters right after the executable name and its following space are taken as
		// the switch, which here is "/file". The remaining arguments are rebuilt by hand rather
		// than parsed from the command. The lookup is for ozcViewer.exe, or OZAViewer.exe when
		// that is absent.
		result[1] = command.substring(extpos+exeName.length()+1,extpos+exeName.length()+6);
		result[2] = "\""+paramFile+"\"";
		result[3] = "/token";
		result[4] = "\"^OZSEP^\"";
		result[5] = "/runToScheduler";
		return result;
		
	}
    /**
     * For type EXE with 'AViewer', uses OZAViewer.exe from ./viewer if present, else from the
     * AViewer folder setting. Otherwise it uses ozcViewer.exe from ./viewer or the viewer folder
     * setting, followed by ' /file '. A setting ending in the exe name is cut to its folder, and a
     * missing '/' is added, so 'C:/v' gives 'C:/v/ozcViewer.exe /file '. Type Sun1.3 builds a
     * JavaW command on oz13app.jar. Any other type gives ''.
     */
    private String buildViewerCommand(String kind){
        StringBuffer result = new StringBuffer();
        String serverKind = PropertiesManager.getViewerType();
        String viewerDir = PropertiesManager.getViewerDir();
        if ( serverKind.equalsIgnoreCase("EXE") ) {
        	if ( kind.equalsIgnoreCase("AViewer") ) { //AViewer 로 결과를 뽑고자 할때만 사용한다.
            	String extentionFile = "OZAViewer.exe";
        		String viewerDir_report = PropertiesManager.getAViewerDir();
        		File aviewer = new File("viewer/"+extentionFile);
        		if( aviewer.exists() )  result.append("viewer/");
        		else if ( viewerDir_report != null && viewerDir_report.length() > 0 ) { 
        			if (viewerDir_report.toLowerCase().endsWith(extentionFile.toLowerCase())) result.append(viewerDir_report.substring(0,viewerDir_report.length() - extentionFile.length()));
        			else if ( ! viewerDir_report.endsWith("/") ) result.append(viewerDir_report+"/");
        			else result.append(viewerDir_report);
        		}
        		else result.append("");
        	
        		result.append(extentionFile + " /file ");
        		return result.toString();	
        	}
        	else {
        		String extentionFile = "ozcViewer.exe";
        		File viewer = new File("viewer/"+extentionFile);
        		if( viewer.exists() )  result.append("viewer/");
        		else if ( viewerDir != null && viewerDir.length() > 0 ) { 
        			if (viewerDir.toLowerCase().endsWith(extentionFile.toLowerCase())) result.append(viewerDir.substring(0,viewerDir.length() - extentionFile.length()));
        			else if ( ! viewerDir.endsWith("/") ) result.append(viewerDir+"/");
        			else result.append(viewerDir);
        		} else result.append("");
        		result.append(extentionFile + " /file ");
        	}
        }
		else if ( serverKind.equalsIgnoreCase("Sun1.3") ) {
        	String javahome = System.getProperty("java.home");
			String javaBin = "";
            if (javahome != null && javahome.length() >= 1) {
            	// When java.home ends with 'jre', its sibling bin folder is used with a backslash:
            	// '/opt/java/jre' gives '/opt/java/bin\'. Otherwise JavaW is named without a
            	// folder.
            	if (javahome.endsWith("jre")){
            		javaBin = javahome.substring(0, javahome.length()-3) + "bin\\";
            	}
            }
        	File oz13app = new File("viewer/oz13app.jar");
            if(oz13app.exists()) {
            	result.append(javaBin);
                result.append("JavaW -cp viewer/oz13app.jar oz.application.OZIEApplication");
                result.append(" /ozpath viewer/");
            }else {
            	String jarPath;
            	if ( viewerDir != null && viewerDir.length() > 0 ) { 
					if (viewerDir.toLowerCase().endsWith("oz13app.jar")) jarPath = viewerDir;
					else if ( ! viewerDir.endsWith("/") ) jarPath = viewerDir+"/oz13app.jar";
					else jarPath = viewerDir+"oz13app.jar";
            	}else{
            		jarPath = "oz13app.jar";
            	}
            	result.append(javaBin);
            	result.append("JavaW -cp " + jarPath + " oz.application.OZIEApplication");
            }
            result.append(" /slp false");
        }
		
        return result.toString();
	}
    
	/**
	 * 폴더와 그 하위 파일, 폴더를 모두 삭제한다.
	 * @param parentFile
	 */
	private void deleteRecursively(File parentFile) {
		File files[] = parentFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteRecursively(files[i]);
			} else {
				files[i].delete();
			}
		}
		parentFile.delete();
	}

	/**
	 * 폴더 하위의 파일을 모두 삭제한다. 폴더는 남긴다.
	 * @param parentFile
	 */
	private void deleteContents(File parentFile) {
		// Subfolders are emptied but kept, as is parentFile itself.
		File files[] = parentFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteContents(files[i]);
			} else {
				files[i].delete();
			}
		}
	}

	 //pdf version
	private boolean pdfExport = false;

	private String exportFolderPath = "";
	/**
	 * Exports one PDF for an ExportRequest. The request becomes task, and its 'pdf' entry is
	 * required. The parameters are written directly: report name, modes, connection types, the
	 * entry's path and name, form and ODI arguments. The viewer then runs with reruns, each
	 * attempt checked by exportPdfFile, which also runs the hook and moves the file in file mode.
	 * It returns true only in file mode when the PDF was made.
	 */
	public boolean makePdf(ExportRequest report,SortProperties dataJobProperties,SortProperties exportProperties) throws SchedulerException{
		long startTime=System.currentTimeMillis();
		boolean exportSuccess = false;
		pdfExport = true;
		try{
			try{
				
				boolean isDebugMode = PropertiesManager.getDebugMode();
				this.task = report;
				report.setProperties(dataJobProperties);
				report.setSecondaryProperties(exportProperties);
				Vector exportEntries = report.getExportFiles();
				ExportFile item = new ExportFile();
				item.setDefaults("pdf", "pdf");
				// Found through ExportFile equality with a probe built by
				// setDefaults('pdf','pdf'); the stored entry then replaces the probe.
				if( exportEntries.contains(item) ) {
					item = (ExportFile) exportEntries.elementAt(exportEntries.indexOf(item));
				}else {
					this.errorMsg = "There is no export options for PDF";
					throw new SchedulerException(this.errorMsg);
				}
				// The viewer writes straight into '<temp repo>/pdf', not into a per-task temp
				// folder; this folder is the path given below.
				item.repositoryDir = new File(PropertiesManager.getTempRepositoryDir()+File.separator+item.getExtension());
				
				this.ensureDirectory(item.repositoryDir.getAbsolutePath());
				
				Parameter[] parameters = report.getParameters();
				String reportFilename = report.getReportName();
				if(reportFilename.endsWith(".ozr")) reportFilename = reportFilename.substring(0,reportFilename.length() - 4);
				
				StringBuffer sb = new StringBuffer();

				sb.append(splitAndAppend(report.getReportParams(),"\n","^OZSEP^"));
				sb.append("reportName = ");
				if (report.getCategoryName().endsWith("/"))
					sb.append(report.getCategoryName());
				else
					sb.append(report.getCategoryName()+"/");
				sb.append(report.getReportName());
				sb.append("^OZSEP^");
				sb.append("connection.usescheduleddata = ");
				sb.append(report.isUseScheduledData());
				sb.append("^OZSEP^");
				
				// Debug mode sets applet.mode to preview instead of export.
				if(isDebugMode){
					sb.append("applet.mode = preview");
					sb.append("^OZSEP^");
				}else{
					sb.append("applet.mode = export");
					sb.append("^OZSEP^");
				}
				sb.append("applet.useprogressbar = false");
				sb.append("^OZSEP^");

				sb.append("applet.allowmultiframe = true");
				sb.append("^OZSEP^");

				sb.append("export.mode = silent");
				sb.append("^OZSEP^");
				
	            // Connection types are limited to allowed values, each read from the first key
	            // with that suffix after normalizeFetchType. fetchtype is 'concurrent', else
	            // 'batch'. serverdmtype is 'file', else 'memory'. clientdmtype is 'file' or
	            // 'normal', else 'memory'.
	            SortProperties preprop = normalizeFetchType(dataJobProperties);
				sb.append("connection.fetchtype = ");
				String fetchType = getPropertyBySuffix(preprop,".fetchtype");
				if( fetchType.equalsIgnoreCase("concurrent")) sb.append(fetchType);
				else sb.append("batch");
				sb.append("^OZSEP^");
				sb.append("connection.serverdmtype = ");
				
				String dmType = getPropertyBySuffix(preprop,".serverdmtype");
				if( dmType.equalsIgnoreCase("file")) sb.append(dmType);
				else sb.append("memory");
				sb.append("^OZSEP^");
				sb.append("connection.clientdmtype = ");
				dmType = getPropertyBySuffix(preprop,".clientdmtype");
				if( dmType.equalsIgnoreCase("file") || 	dmType.equalsIgnoreCase("normal")) sb.append(dmType);
				else sb.append("memory");
				sb.append("^OZSEP^");
				
				sb.append("export.confirmsave = false");
				sb.append("^OZSEP^");
				
				sb.append("viewer.errorcommand = true");
				sb.append("^OZSEP^");

				sb.append("information.debug = debug");
				sb.append("^OZSEP^");
				
				sb.append("applet.showerrormessage=false");
				sb.append("^OZSEP^");
				
				sb.append("export.format =");
				sb.append("pdf");
				sb.append("^OZSEP^");
				
				sb.append(item.getFieldName().trim());
				sb.append(".path=");
				sb.append(item.repositoryDir.getAbsolutePath());
				sb.append("^OZSEP^");
				sb.append(item.getFieldName().trim());
				sb.append(".filename=");
				sb.append(item.fieldName);
				sb.append("^OZSEP^");
				sb.append("repository_agent.try_license_check=true");
				sb.append("^OZSEP^");
				sb.append(splitAndAppend(item.extraParams.toString(),"\n","^OZSEP^"));
				
				String globalPID = report.getExportMap().getProperty("global.processorid", "");
				if(StringUtil.isEmpty(globalPID)) sb.append("global.processorid="+report.getTaskId());
				else sb.append("global.processorid="+globalPID);
				sb.append("^OZSEP^");
				sb.append(buildOdiParams(report,reportFilename,parameters));
				// The extension, current millis and a trailing '.' form the name, so
				// getParamFilePath keeps all of it, for example 'pdf123.param'.
				String paramFile = getParamFilePath(item.getExtension()+System.currentTimeMillis()+".");
				OutputStreamWriter writer = null;
				viewerParam = sb.toString();
				try {
					writer = new OutputStreamWriter(new FileOutputStream(paramFile),"UTF-8");
					writer.write( 0xfeff );
					writer.write(viewerParam);
					writer.flush();
				} catch (Exception ne) {
					logCategory.error(ne.getMessage());
					throw new OZCPException("Param file write error : "+ne.getMessage());
				}
				finally {
					try{
						writer.close();
					}catch(Exception e){}
				}
				boolean useByteMap = usesByteMap();
				runWithDefault(report.getTaskId()+report.getCategoryName()+"/"+report.getReportName(), paramFile);
				
				// pdfCreated is set only in the check branch. A loop that ends on a timeout rerun
				// leaves it false, and the check after the loop decides.
				int retry = report.getRetryCount();
				boolean pdfCreated = false;
				for(int j=0;j<retry;j++) {
					if(timedOut) {
						File result = new File(item.localDir,item.saveName);
						if(result.exists()) result.delete();
						logCategory.debug("Viewer Make PDF time out. Retry count "+(j+1));
						runWithDefault(report.getTaskId()+report.getCategoryName()+"/"+report.getReportName(), paramFile);
					}
					else if(!(pdfCreated = exportPdfFile(report,item.repositoryDir.getAbsolutePath(),item.fieldName ))) {	
						logCategory.debug("Viewer Make PDF error. Retry count "+(j+1));
						runWithDefault(report.getTaskId()+report.getCategoryName()+"/"+report.getReportName(), paramFile);
					}
					else {
						break;
					}	
				}
				
				
				if(!pdfCreated) pdfCreated = exportPdfFile(report,item.repositoryDir.getAbsolutePath(),item.fieldName );
				boolean nextStep = false;	
				if(!pdfCreated) {
					// With no error code and no retry count, a timeout gets one more run.
					// Otherwise an app error, error code or retry count fails, and if none applies
					// there is one more run. In both rerun cases the result is checked once more
					// below.
					if(this.timedOut && report.getViewerErrorCode() == 0  && report.getRetryCount() == 0 ) {
						logCategory.debug("Viewer Make PDF export time out. Retry export");
						runWithDefault(report.getTaskId()+report.getCategoryName()+"/"+report.getReportName(), paramFile);
						nextStep = true;
					}else {
						String errorMsg = null;
						if( useByteMap ) errorMsg = (String) exportBytes.get("errorMsg");
						else errorMsg = this.processLog.toString();
						if( errorMsg.indexOf("oz app error") >= 0 || task.getViewerErrorCode() != 0 || task.getRetryCount() != 0 ) {
							throw new OZCPException("[" + item.fieldName + "] is not exported properly :" + errorMsg);
						}
						
						logCategory.debug("Retry make pdf export.");
						runWithDefault(report.getTaskId()+report.getCategoryName()+"/"+report.getReportName(), paramFile);
						nextStep = true;
					}
				}
				
				if(nextStep)
					pdfCreated = exportPdfFile(report,item.repositoryDir.getAbsolutePath(),item.fieldName);
				// In byte-map mode exportSuccess stays false even when the PDF was produced, and
				// the param file is kept.
				if( pdfCreated && !useByteMap ) {
					try {
						File f = new File(paramFile);
						f.delete();
					} catch (Exception e) {
						logCategory.error("Make PDF temp param file is not deleted...");
					}
					exportSuccess = true;
				}
			}catch (OZCPException e) {
				this.errorMsg = "during get OZ Data info from server"+e.getMessage();
				logCategory.error(errorMsg,e);
				// Viewer and param-file failures map to code 20603002; hook and other failures map
				// to 20401001.
				throw new SchedulerException(20603002, e.getMessage());
			}catch (OZSchedulerUDEException e) {
				this.errorMsg = "during UDE use OZPDFManager"+e.getMessage();
				logCategory.error(errorMsg,e);
				throw new SchedulerException(20401001, e.getMessage());
			}catch (Exception e) {
				this.errorMsg = "during use OZPDFManager"+e.getMessage();
				logCategory.error(errorMsg,e);
				throw new SchedulerException(20401001, e.getMessage());
			}
		}catch (SchedulerException em){
			this.reportFailure(em);
			throw em;
		} finally {
			//AOP MONITOR
			if( !this.waitLimitExceeded && ( LogConfigurator.monitorPoint == 4 || LogConfigurator.monitorPoint == 5 ||
					LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7 ) ) { 
				logMonitorState(this.currentTaskId, "END", getWaitQueueCount());
				// When END is monitored, the line goes through logMonitorState and is also written
				// straight to schedulerMonitorLog.
				schedulerMonitorLog.info(buildMonitorLine(this.currentTaskId, "END", getConcurrentCount(), getWaitQueueCount()));
			}
			markType = "END";
			executeTime=System.currentTimeMillis() - startTime;
			this.successFlag = exportSuccess+"";
			PropertiesManager.setTraceUDL(this);
		}
		return exportSuccess;
	}
	
	/**
	 * Parameters named '[FORM].x' become connection.argsN=x=value, numbered from 1, then
	 * connection.pcount. For each OdiDocument from the scheduler API, parameters prefixed with its
	 * path and '.' become odi.<path>.argsN, with odi.<path>.pcount. odi.odinames then lists all
	 * paths separated by commas. Example: '[FORM].region'='east' gives
	 * 'connection.args1=region=east^OZSEP^'.
	 */
	private String buildOdiParams(ExportRequest report,String reportFilename, Parameter[] parameters) throws OZCPException{
		StringBuffer sb = new StringBuffer();

		int validParameters = 0;
		for(int p=0; p<parameters.length; p++){
			if(parameters[p].name.startsWith("[FORM].")){
				validParameters++;
				sb.append("connection.args"+validParameters+"="+parameters[p].name.substring(7)+"="+parameters[p].value+"^OZSEP^");
			}
		}
		sb.append("connection.pcount="+validParameters+"^OZSEP^");
		
		OdiDocument[] odilist = report.getSchedulerAPI(false).getODIList(report.getReportName(),report.getCategoryName());
		for(int o=0; o<odilist.length; o++){
			int validParam = 0;
			for(int p=0; p<parameters.length; p++){
				//ex> odi.odi10.args1=external_prompt=external
				if(parameters[p].name.startsWith(odilist[o].getPath()+".")){
					validParam++;
					sb.append("odi."+odilist[o].getPath()+".args"+validParam+"="+parameters[p].name.substring(odilist[o].getPath().length()+1)+"="+parameters[p].value+"^OZSEP^");
				}
			}
			sb.append("odi."+odilist[o].getPath()+".pcount="+validParam+"^OZSEP^");
		}
		if(odilist.length>0){
			sb.append("odi.odinames="+odilist[0].getPath());
			for(int o=1; o<odilist.length; o++) 
				sb.append(","+odilist[o].getPath());
			sb.append("^OZSEP^");
		}
		return sb.toString();
	}
	
	/**
	 * Checks that the PDF exists. In byte-map mode it looks up '<repository>/<key>' with slashes,
	 * then with backslashes. In file mode it looks for the file, deleting it after a timeout. On
	 * success it reshapes the byte map, runs the post-task hook (ignoring its result) and clears
	 * the map. In file mode it then moves the file to '<repository root>/pdf'.
	 */
	private boolean exportPdfFile(ExportRequest report, String repository,String key) throws Exception {
		File file = null;
		File pdfPath = null;
		File pdfFile = null;
		
		if( usesByteMap() ) { 
			String keyValue = PathNormalizer.normalize(repository);
			String fileName = PathNormalizer.normalize(key);	
			String keyMap = keyValue+File.separator+fileName;
		    keyMap = StringUtil.replaceAll(keyMap, "\\", "/");
			boolean success = this.exportBytes.containsKey(keyMap);
			if (!success) {
				String keyMap2 = StringUtil.replaceAll(keyMap, "/", "\\");
				success = this.exportBytes.containsKey(keyMap2);
			}
			if( !success ){
				logCategory.debug("["+ keyMap + "] is not exported properly");
				return false;
			}
		}else {
		
			String keyValue = PathNormalizer.normalize(repository);
			String fileName = PathNormalizer.normalize(key);
			
			String backPathName = PathNormalizer.normalize(PropertiesManager.getRepositoryRootDir()+"/pdf/");
			file = new File(keyValue,fileName);
			pdfPath = new File(backPathName);
			pdfFile = new File(pdfPath,fileName);
			if( this.timedOut ){
				if ( file.exists() ) file.delete();
				return false;
			}
			else if( !file.exists() ){
				logCategory.debug("["+ file.getAbsoluteFile() + "] is not exported properly");
				return false;
			}
		}
		if( usesByteMap() ) {
			if( this.exportBytes != null ) {
				this.exportBytes.remove("errorMsg");
				Enumeration keyset = this.exportBytes.keys();
				while(keyset.hasMoreElements()) {
					String keyv = (String) keyset.nextElement();
					if( keyv.endsWith("dont.touch.this.file")) {
						this.exportBytes.remove(keyv);
					} else {
						byte[] val = (byte[])this.exportBytes.get(keyv); 
						this.exportBytes.remove(keyv);
						//파일명 파트만 남김
						String newKey = keyv.substring(keyv.lastIndexOf(File.separator)+1);
						this.exportBytes.put(newKey, val);
					}
				}
			}else {
				this.exportBytes = new Hashtable();
			}
		}
		
		if( report.getPostTaskExecute() != null ) {
					if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx ) {
						this.task.getExportMap().put("logTrace", this.processLog.toString());
						((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(),task.getExportMap(),this,((OZCategory)logCategory).getCategory());
					}else if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute ) {
						((OZSchedulerUserDefinedPostTaskExecute)task.getPostTaskExecute()).postTaskExecute(task.getConfigMap(),task.getExportMap(),this,((OZCategory)logCategory).getCategory());
					}else {
						this.task.getExportMap().put("logTrace", this.processLog.toString());
						((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getConfigMap(),task.getExportMap(),this,logCategory);
					}
		}
		if( this.exportBytes != null ) this.exportBytes.clear();
		exportBytes = null;
		logCategory.info("Making Export files was successful.");
   
    	//파일 모드에서는 pdf를 repository의 pdf 폴더로 옮긴다.
    	if( !usesByteMap() ) {
			pdfPath.mkdirs();
			boolean ozd = true;
			// An older PDF of the same name is deleted first; if that delete fails, an error is
			// logged instead of the success line.
			if(pdfFile.exists() && !pdfFile.delete() ) ozd = false;
			file.renameTo(pdfFile);
			if( ozd ) logCategory.info(pdfFile.getName()+ " is replaced to Scheduler Repository");
			else logCategory.error("Fail to replace ["+ pdfFile.getName()+ "] file to Scheduler Repository. please check permission to file");
    	}
		return true;
	}

	
	/**
	 * Example: 'a=1\n\nb=2' with '\n' and '^OZSEP^' gives 'a=1^OZSEP^b=2^OZSEP^'. Empty tokens
	 * vanish, and every token, including the last, gets the joiner.
	 */
	private String splitAndAppend(String source,String delim, String joiner) {
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(source, delim);
		String m = null;
		while (st.hasMoreTokens()) {
			m = st.nextToken();
			sb.append(m).append(joiner);
		}
		return sb.toString();
	}
	
	/**
	 * Used memory and total heap in whole MB, divided as longs before conversion to float, then
	 * the concurrent and queue counts, separated by tabs and '|'. Example: 512 MB total with 100
	 * MB free gives 'END\t | 412.0MB\t | 512.0MB\t | ...'.
	 */
	private String buildMonitorLine(String taskId, String state, int concurrentCount, int queueCount){
		String result = "";
		Runtime r = Runtime.getRuntime();
		long total = r.totalMemory();
		long aval = r.freeMemory();
		float  totalVal = (total/1024)/1024;
		float avalVal = ((total - aval)/1024)/1024;
		result = state + "\t | "+ avalVal  +"MB\t | "+ totalVal  +"MB\t | "+ concurrentCount  +"\t | "+ queueCount  +"\t | "+ taskId+"\t";


		return result;
	}
	
	/**
	 * First looks in localDir for files matching the extension through ExtensionFilter, where
	 * 'han97' is looked up as 'hml' and 'hml' as 'hwp'. If none is found, it walks localDir's
	 * subfolders for a file name ending in the entry's own extension.
	 */
	private boolean hasExportedOutput(ExportFile exportItem) {
		
		boolean success = false;
		String filterString = exportItem.getExtension();
		
		if ( filterString.equalsIgnoreCase("han97" )) filterString = "hml";
		else if ( filterString.equalsIgnoreCase("hml")) filterString = "hwp";
		String[] fileList = exportItem.localDir.list(new ExtensionFilter(filterString));

		if(fileList == null) success = false;
		else if(fileList.length > 0) success = true;
		else success = false;
		
		if(!success) {
			//check recursive.
			File f = exportItem.localDir;
			success = containsMatchingFile(f.listFiles(), exportItem);
		}
		
		return success;
	}
	
	/**
	 * Case-insensitive suffix match on the entry's extension. Subfolders are searched recursively.
	 */
	private boolean containsMatchingFile(File[] list, ExportFile exportItem) {
		boolean success = false;
		for(int i=0;i<list.length;i++) {
			if( list[i].isDirectory() ) {
				success = containsMatchingFile(list[i].listFiles(), exportItem);
			}
			else if( list[i].getName().toLowerCase().endsWith(exportItem.getExtension().toLowerCase())){
				return true;
			}
		}
		return success;
	}
	/*
	 확장자를 뺀 field name을 포함하는 결과 key가 있는지 확인한다.
	 */
	private boolean hasKeyMatching(ExportFile exportItem) {
		// Strips the last extension from fieldName, then searches the file part of each key. That
		// part keeps its leading separator, and the match must start after index 0. Example:
		// 'a.pdf' becomes 'a', and key '/tmp/x/a_1.pdf' gives '/a_1.pdf', where 'a' sits at index
		// 1, so it matches.
		boolean result = false;
		String keyValue = exportItem.fieldName;
		if( exportItem.fieldName.lastIndexOf(".") > 0) keyValue = exportItem.fieldName.substring(0,exportItem.fieldName.lastIndexOf("."));
		Enumeration rs = this.exportBytes.keys();
		while(rs.hasMoreElements()) {
			String tmp = (String) rs.nextElement();
			if( tmp.lastIndexOf(File.separator) > 0 ) {
				tmp = tmp.substring(tmp.lastIndexOf(File.separator));
			}
			if( tmp.indexOf(keyValue) > 0 ) {
				result = true;
				break;
			}
		}
		return result;
	}

	
	/**
	 * 작업 완료 시 parameter 저장 파일을 삭제한다.
	 * @param exportSuccess
	 * @param args
	 */
	private void removeParamFile(boolean exportSuccess, SchedulerTask args){
		// For a setting below 2, the file is deleted after a success, or always when the setting
		// is 1. A setting of 2 or more keeps it.
		if ( PropertiesManager.isRemoveParamFile() < 2 )
		{	//param 저장 여부
			if ( exportSuccess || PropertiesManager.isRemoveParamFile() == 1)
			{
				File f = new File(getParamFilePath(args.getTaskId()));
				if ( f.exists() )
				{
					if( f.delete() )
						logCategory.debug("Remove parameter file :" + f.getAbsolutePath());
					else
						logCategory.debug("Fail to remove parameter file :" + f.getAbsolutePath());
				}
			}
		}
	}
	/*
	 ';'로 구분된 category와 form name으로 보고서 경로 목록을 만든다.
	 */
	public String[] getReportFiles(){
		// Pairs the i-th category with the i-th report name. Example: 'c1;c2' and 'r1.ozr;r2.ozr'
		// give normalized 'c1/r1.ozr' and 'c2/r2.ozr'. The result is null when the categories
		// split to null, and names needs at least as many parts as categories.
		String[] result = null;
		String[] categories = StringUtil.split(task.getCategoryName(), ";");
		String[] names = StringUtil.split(task.getReportName(), ";");
		if( categories != null) {
			result = new String[categories.length];
			for(int i=0;i<categories.length;i++) {
				result[i] = PathNormalizer.normalize(categories[i]+"/"+names[i]);
			}
		}
		return result;
	}
	
	public String getSchedulingType() {
		return task.getSchedulingTypeStr();
	}
	
	/**
	 * Text of the last param file this instance built, returned by getViewerParamString.
	 */
	private String viewerParam = "";
	public String getViewerParamString() {
		return this.viewerParam;
	}
	
	/**
	 * Slots in use on the semaphore that all tasks share.
	 */
	public int getConcurrentCount() {
		return PeriodicallyCheck.sema.getUsed();
	}
	public long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
		
	}
	//request는 EXE / finally END를 사용한다.
	private String markType = "";
	/**
	 * '' before any run, 'EXE' once a viewer slot is taken, 'END' after an entry point finishes.
	 */
	public String getMarkType() {
		return this.markType;
	}
	public long getServiceTime() {
		return System.currentTimeMillis();
	}
	public String getTaskID() {
		return this.task.getTaskId();
	}
	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}
	
	/**
	 * PeriodicallyCheck의 대기 큐 크기와 sema의 대기 수를 더해 반환한다.
	 */
	public int getWaitQueueCount() {
		return PeriodicallyCheck.getInstance().getWaitQueue().getQueueSize()+PeriodicallyCheck.sema.getQueueLength();
	}

	private String errorMsg = "";
	public String getErrorMsg() {
		return this.errorMsg;
	}
	private long executeTime = 0;
	public long getExecuteTime() {
		return this.executeTime;
	}
	/**
	 * Absolute repository paths of moved files, in move order. getExportedFileName returns null
	 * rather than an empty array when there are none.
	 */
	private Vector exportedFileNames = null;
	public String[] getExportedFileName() {
		if (exportedFileNames != null && exportedFileNames.size() > 0) {
			String[] pageList = new String[exportedFileNames.size()];
			exportedFileNames.copyInto(pageList);
			return pageList;
		}
		else return null;
	}
	/**
	 * 'false' after a failed exportFiles or exportAViewer, and the final result as text after
	 * printFiles or makePdf. It is '' when nothing has set it.
	 */
	private String successFlag = "";
	public String isSuccessfulString() {
		return successFlag;
	}
	
	/**
	 * In PDF mode returns exportFolderPath. Otherwise it returns each entry's temp folder as set
	 * by createTempDirs, or an empty array before any entries exist.
	 */
	public String[] getExportFolder() {
		if (pdfExport)
			return new String[] { exportFolderPath };
		else if (this.exportEntries != null){
			String[] result = new String[exportEntries.size()];
			for (int i = 0; i < exportEntries.size(); i++) {
				ExportFile item = (ExportFile)this.exportEntries.elementAt(i);
				result[i] = item.localDir.getAbsolutePath();
			}
			return result;
		}else {
			return new String[0];
		}
	}
	/**
	 * Print. print나 fax에서 사용
	 */
	 public int getPageCopy() { return pageCopy; }
	 public int getPageCount() { return pageCount; }
	 public String getPageRange() { return pageRange; }
	 public String getPrinterDriverName() { return printerDriverName; }
	 public String getPrinterName() { return printerName; }	
	 
	 
	 private Hashtable pendingBytes = null;
	 /**
	  * Byte results of a byte-map run, keyed by output path until they are reduced to file names,
	  * with an 'errorMsg' entry from the runner. runExport, printFiles and exportPdfFile clear it.
	  */
	 private Hashtable exportBytes = null;
	 public Hashtable getByteArray() {
		if( usesByteMap() )
			return this.exportBytes;
		else {
			return collectExportBytes();
		}
	}

	/**
	 * Stores the formatted failure text under errorMsgForMail, then calls the hook's fail method.
	 * Hook errors are only logged, so the caller still throws the original exception.
	 */
	private void reportFailure(SchedulerException em) {
		if(task.getPostTaskExecute()!=null){
            try{
				if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx ) {
					task.getExportMap().put("errorMsgForMail",buildServerInfoMessage(em.getMessage()));
					((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteFail(task.getConfigMap(),task.getExportMap(),this,((OZCategory)logCategory).getCategory());
				}else {
					task.getExportMap().put("errorMsgForMail", buildServerInfoMessage(em.getMessage()));
					((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteFail(task.getConfigMap(),task.getExportMap(),this,logCategory);
				}
            }catch(OZSchedulerUDEException em2){
                logCategory.error(em2.getMessage(), em2);
            }
        }
	}

	public SortProperties getExportMap() {
		return this.task.getExportMap();
	}
	
	public String getSVGType(){
		return "";
	}
	
	
}
