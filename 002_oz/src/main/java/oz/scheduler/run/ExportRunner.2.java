package oz.scheduler.run;
import com.ralreto.log4oz.OZCategory;
import com.ralreto.log4oz.OZLog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import oz.framework.cp.OZCPException;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.AViewerExportTask;
import oz.scheduler.task.DataJob;
import oz.scheduler.task.ExportFile;
import oz.scheduler.task.ExportTask;
import oz.scheduler.task.ScheduledTask2;
import oz.scheduler.ude.OZSchedulerUDEException;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecute;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteEx;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteOZLog;
import oz.scheduler.ude.OZUDEPostTarget;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.util.StreamUtils;
import oz.util.StringSplitter;
import oz.util.StringUtil;

/**
 * Runs the export, print and mail steps of a scheduled task.
 */
public class ExportRunner extends Thread implements OZUDEPostTarget, OZEndTarget, OZExecuteTarget
{
  protected OZLog cat = null;
  private static OZLog monitorLog = OZLogManager.getLogger("scheduler_monitor");

  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  ScheduledTask2 task;

  private String taskName;
  private Vector exportFiles = null;

  private static final Object[] EMPTY_ARGS = new Object[0];

  private StatusReport handler;

  private boolean aborted = false;

  /**
   *  Viewer log output collected while the task runs.
   */
  private StringBuffer logBuffer = new StringBuffer();

  /**
   *  Set when the viewer did not finish in time.
   */
  private boolean timedOut = false;

  /**
   *  Exported files are kept in memory instead of on disk.
   */
  private boolean inMemory = false;

  static OZLog logger = null;

  private Hashtable exportedFiles = null;

  private Hashtable byteCache = null;

  private String errorMessage = "";

  private String errorMsg = "";

  private int retryCount = 0;
  private int  exportCount = 0;

  private String exportPath = "";
  private String exportName = "";

  /**
   * Direct Export
   */
  private final void runDirectExport() throws SchedulerException
  {
    // Direct export needs a viewer, so viewer type NONE is rejected before any work starts.
    if(PropertiesManager.getViewerType().equalsIgnoreCase("NONE")){
      throw new SchedulerException("It's not supported when ViewType is NONE.");
    }
    this.inMemory = initInMemoryMode();
    handler.checkStatus();

    DataJob tsk = (DataJob) task;
    // StringTokenizer skips empty tokens, so "a;;b" gives two document names.
    java.util.StringTokenizer stringTokenizer2 = new java.util.StringTokenizer(tsk.getDocumentNames(),";");
    String[] docNames = new String[stringTokenizer2.countTokens()];
    int i=0;
    while(stringTokenizer2.hasMoreTokens()) {
        java.lang.String docName = stringTokenizer2.nextToken();
        docNames[i] = docName;
        i++;
    }
    this.taskName = joinTaskNames(docNames);

    try
    {
      handler.checkStatus();

      boolean flag = false;
      try{
        exportDocuments();
        boolean need2Retry = false;
        for (i=0; i<exportFiles.size(); i++)
        {
          ExportFile eFile = (ExportFile)exportFiles.elementAt(i);

          // Entries of type "export" are not checked for an output file here.
          if(! "export".equalsIgnoreCase(eFile.getType())){
            File exportFile = new File(eFile.directory, eFile.fileName);
            // After a timeout, partial files are deleted so the retry below cannot mistake them
            // for finished output.
            if(timedOut) {
              if(exportFile.exists()) exportFile.delete();
            } else if(!this.inMemory){
              if(!exportFile.exists()) {
                // hasExportFile gives a second chance to find the output before it is treated as
                // missing.
                if(! this.hasExportFile(eFile)) {

                    String messageLog = logBuffer.toString();

                    // A logged viewer error, a failure count, an error count or an abort makes a
                    // missing file fatal instead of a reason to retry.
                    if( messageLog.indexOf("oz app error") >= 0 || tsk.getErrorCount() !=0 || tsk.getFailCount() != 0 || this.aborted){
                      throw new OZCPException("["+eFile.fileName+"] is not exported properly :" +
                      		messageLog);
                    } else {
                      // export again unless a save-all option is set
                      String saveOption = (String)tsk.saveOptions.get(eFile.getFormat());
                      // With a save-all option the viewer writes one combined file, so a missing
                      // per-entry file is expected and is not retried.
                      if(saveOption == null || !"true".equalsIgnoreCase(saveOption)){
                        cat.debug("Retry direct export.");
                        exportDocuments();
                        need2Retry = true;
                        // Only one retry is made. The second check pass below decides the final
                        // result.
                        break;
                      } else {
                        cat.debug("export option is [export.saveonefile] or [ozd.saveall].");
                      }
                    }
                }
              } else {
                // The file exists, yet a viewer error in the log still fails the task.
                String messageLog = logBuffer.toString();
                if( messageLog.indexOf("oz app error") >= 0){
                  throw new SchedulerException("Making Export files was successful. but the error occurred : " + messageLog);
                }
              }
            } else {
              // in-memory export: files are keyed by their path
              String exportFileName = eFile.directory + File.separator + eFile.entryName;

              boolean keyChk = this.exportedFiles.containsKey(exportFileName);
              if(!keyChk) {
                String dispExportFileName = StringUtil.replace(exportFileName, "\\", "/");
                keyChk = this.exportedFiles.containsKey(dispExportFileName);
              }

              if(!keyChk) {
                keyChk = isCachedFile(eFile);
              }

              if(! keyChk) {
                // Fewer than two entries is read as the viewer having left at most its "errorMsg"
                // entry, so nothing for this file was written to memory.
                if(this.exportedFiles.size() < 2) {
                  // In memory mode the viewer's log text is stored in the map under the "errorMsg"
                  // key instead of in logBuffer.
                  String messageLog = (String)exportedFiles.get("errorMsg");
                  if( messageLog.indexOf("oz app error") >= 0 || tsk.getErrorCount() !=0 || tsk.getFailCount() != 0 || this.aborted){
                    throw new OZCPException("["+eFile.fileName+"] is not exported properly :" +
                        messageLog);
                  } else {
                    String saveOption = (String)tsk.saveOptions.get(eFile.getFormat());
                    if(saveOption == null || !"true".equalsIgnoreCase(saveOption)){
                      cat.debug("Retry direct export.");
                      exportDocuments();
                      need2Retry = true;
                      break;
                    } else {
                      cat.debug("export option is [export.saveonefile] or [ozd.saveall].");
                    }
                  }                  
                }
              } 
            }
          }
        }

        // A clean timeout gets one more export when task retry is enabled. need2Retry is set
        // either way, so the second pass checks the files again.
        if(timedOut
            && tsk.getErrorCount() ==0
            && tsk.getFailCount() == 0
            && !this.aborted){
          if(PropertiesManager.getTaskRetry()) {
            cat.debug("Viewer export time out. Retry export");
            timedOut = false;
            exportDocuments();
          }
          need2Retry = true;
        }

        // A timeout together with errors skips the re-export but still runs the verification pass.
        if(timedOut
            && (tsk.getErrorCount() !=0  || tsk.getFailCount() != 0)){
          need2Retry = true;
        }

        // This second pass never exports again. A file still missing here fails the task, unless a
        // save-all option applies.
        if(need2Retry) {
          for (i=0; i<exportFiles.size(); i++){
            ExportFile eFile = (ExportFile)exportFiles.elementAt(i);
            if(! "export".equalsIgnoreCase(eFile.getType())){
              File exportFile = new File(eFile.directory, eFile.fileName);
              if(timedOut){
                // After a timeout the parameter file path for the directory is resolved again
                // before the check.
                this.getParamFilePath(eFile.directory);
              }
              if(this.inMemory) {
                String exportFileName = eFile.directory + File.separator + eFile.entryName;
                boolean keyChk = this.exportedFiles.containsKey(exportFileName);
                if(!keyChk) {
                  String dispExportFileName = StringUtil.replace(exportFileName, "\\", "/");
                  keyChk = this.exportedFiles.containsKey(dispExportFileName);
                }

                if(!keyChk) {
                  keyChk = isCachedFile(eFile);
                }

                if(this.exportedFiles.size() < 2 ) {
                  String messageLog = (String)exportedFiles.get("errorMsg");
                  // Unlike the first pass, the abort flag is not part of this check.
                  if( messageLog.indexOf("oz app error") >= 0 || tsk.getErrorCount() !=0 || tsk.getFailCount() != 0){
                    throw new OZCPException("["+eFile.fileName+"] is not exported properly ");
                  } else {
                    String saveOption = (String)tsk.saveOptions.get(eFile.getFormat());
                    if(saveOption != null && "true".equalsIgnoreCase(saveOption)){
                      cat.debug("export option is [export.saveonefile] or [ozd.saveall].");
                    }
                  }                  

                }
              } else if(!exportFile.exists()) {
                if(! this.hasExportFile(eFile)) {
                    String saveOption;

                    String messageLog = logBuffer.toString();
                    if( messageLog.indexOf("oz app error") >= 0 ){
                      throw new OZCPException("["+eFile.fileName+"] is not exported properly");
                    } else {
                      saveOption = (String)tsk.saveOptions.get(eFile.getFormat());
                      if(saveOption == null || !"true".equalsIgnoreCase(saveOption)){
                        throw new OZCPException("["+eFile.fileName+"] is not exported properly");
                      } else {
                        cat.debug("export option is [export.saveonefile] or [ozd.saveall].");
                      }
                    }
                }
              }
            }
          }
        }

        // re-key the in-memory files by their file names
        if(this.exportedFiles != null) {
          // The log entry is dropped first so that every key left in the map maps to file bytes
          // when they are cast to byte[] below.
          this.exportedFiles.remove("errorMsg");

          java.util.Enumeration exportedFileNames2Changed = this.exportedFiles.keys();
          String name2Changed = "";
          String htmlExportDir = "";
          while(exportedFileNames2Changed.hasMoreElements()) {
            String name = (String) exportedFileNames2Changed.nextElement();

            // Keys ending in this marker name are removed so they never reach the re-keyed map or
            // the byte cache.
            if(name.endsWith("dont.touch.this.file")) {
              this.exportedFiles.remove(name);
              continue;
            }

            // Only the first ".html" key found is used. Its parent directory name becomes
            // htmlExportDir; for "out/report_files/a.html" that is "report_files".
            if(name.endsWith(".html")) {
                String[] tmp = StringSplitter.split(name, File.separator);
                htmlExportDir = tmp[tmp.length -2];
                name = tmp[tmp.length -1];
                break;
            }
          }

          Enumeration exportedFileNames2Put = this.exportedFiles.keys();
          byte[] fileContent;
          Hashtable temp = new Hashtable();
          while(exportedFileNames2Put.hasMoreElements()) {
            String name = (String)exportedFileNames2Put.nextElement();
            fileContent = (byte[]) exportedFiles.get(name);
            exportedFiles.remove(name);

            if(this.byteCache != null){
              if(!name.endsWith(".html")) {
                // Non-HTML entries whose path contains the HTML directory name go into byteCache,
                // keyed by file name only. The test is "> 0", so a path that starts with that name
                // is not cached.
                if(name.indexOf(htmlExportDir) > 0) {
                  byteCache.put(name.substring(name.lastIndexOf(File.separator)+1), fileContent);
                }
              }
            }

            // Keys become the bare file name after the last separator. Two files with the same
            // name in different directories end up as one entry, and the later one wins.
            temp.put(name.substring(name.lastIndexOf(File.separator)+1), fileContent);
          }
          exportedFiles.clear();
          exportedFiles = null;
          exportedFiles = (Hashtable) temp.clone();
          temp.clear();
          temp = null;
        } else {
          // Code that reads the in-memory files later gets an empty map instead of null.
          exportedFiles = new Hashtable();
        }

        // The post-task hook type decides which callback runs. The Ex and OZLog variants also
        // receive the viewer log under "logTrace".
        if(task.getPostTaskExecute() != null){
          if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
            task.getUdeParameters().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getTaskID() , task.getUdeParameters(),
                this, ((OZCategory)cat).getCategory());
          } else if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute) {
            flag = ((OZSchedulerUserDefinedPostTaskExecute)task.getPostTaskExecute()).postTaskExecute(task.getTaskID(), task.getUdeParameters(),
                                         			   this, ((OZCategory)cat).getCategory());
          } else {  //Scheduler - OZLog UDE
            task.getUdeParameters().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getTaskID() , task.getUdeParameters() ,
            		this, cat);
          }
        } else {
          flag = true;
        }
        cat.info("Making Export files was successful.");

        // flag ends up true here whatever the hook returned, so the parameter file is removed as
        // for a success.
        flag = true;

      } catch(OZCPException e){
        throw new SchedulerException("Fail to create direct export files. :\n" + e.getMessage(), e);

      } catch(IOException e){
        throw new SchedulerException("Fail to create direct export file.", e);

      } catch(Exception e){
        throw new SchedulerException("Fail to create direct export file.", e);

      } finally {
        // This runs in finally, so the parameter file is handled even when the export throws. flag
        // is still false at that point on failure.
        removeParameterFile(flag, tsk);
      }

      // Status is checked between export and mail, so a stop request stops the task before any
      // mail goes out.
      handler.checkStatus();

      try {
        if(task.isSendMail()) {
          cat.info("Try to send mail..");

          ExportFile dFile = ((DataJob)task).getMailDocument();
          if(dFile != null) {
            // An explicit mail document is sent by its path. The last argument differs from the
            // HTML-body calls, which pass the content itself.
            sendMailWithRetry(dFile.directory+"/"+dFile.fileName, false, false, true);
          } else if(task.isHtmlMailContent()){ // the exported HTML file is the mail body
            // A probe ExportFile with the html format is used to find the exported HTML entry in
            // the list.
            ExportFile tmpExportFile = new ExportFile();
            tmpExportFile.setFormat("html","html");

            if(exportFiles.contains(tmpExportFile)){
              tmpExportFile = (ExportFile) exportFiles.elementAt(exportFiles.indexOf(tmpExportFile));
              if(inMemory){
                // In memory mode the HTML body comes from the re-keyed map, which is keyed by the
                // bare file name.
                byte[] htmlContents = (byte[])this.exportedFiles.get(tmpExportFile.fileName);
                sendMailWithRetry(new String(htmlContents), false, false, false);
              }else{

                FileInputStream fis = new FileInputStream(tmpExportFile.directory+"/"+tmpExportFile.fileName);
                // The bytes are decoded with the platform default charset.
                sendMailWithRetry(new String(StreamUtils.readAllBytes(fis)), false, false, false);
              }
            } else {
              // HTML mail content was requested but no HTML export exists, so the mail step fails.
              throw new IOException("There is no HTML file");
            }

          } else {
            sendMail();
          }
          cat.info("Direct Scheduler Sending mail was successful.");
        }

      } catch(FileNotFoundException e){
        throw new SchedulerException("Fail to read content html to send a mail.", e);

      } catch(IOException e){
        throw new SchedulerException("IO Error occured during reading html mail content.", e);
      }

    } finally {
      boolean exceptionOccured = true;
      try {
        // Disk exports are always moved. In-memory exports are moved only when the task asks for
        // it.
        if(task.isMoveToRepository() || !inMemory ){
          moveFilesToRepository();
        }
        exceptionOccured = false;
      } finally {
        // Temporary directories are removed even if moving the files throws.
        deleteTempDirectories(task.getTempDirectory());
      }

      // The in-memory file contents are released once the task is finished.
      if(this.exportedFiles != null) this.exportedFiles.clear();
      exportedFiles = null;
    }

    handler.complete();
  }

  /**
   * AViewer Export
   */
  private final void runAViewerExport() throws SchedulerException
  {
    if(PropertiesManager.getViewerType().equalsIgnoreCase("NONE")){
      throw new SchedulerException("It's not supported when ViewType is NONE.");
    }

    // AViewer export cannot run when the viewer type is Applet.
    if(PropertiesManager.getViewerType().equalsIgnoreCase("Applet")){
      throw new SchedulerException("It's not supported when ViewType is APPLET.");
    }

    handler.checkStatus();

    AViewerExportTask tsk = (AViewerExportTask)task;
    java.util.StringTokenizer stringTokenizer2 = new java.util.StringTokenizer(tsk.getDocumentNames(),";");
    String[] docNames = new String[stringTokenizer2.countTokens()];
    int i=0;
    while(stringTokenizer2.hasMoreTokens()) {
        java.lang.String docName = stringTokenizer2.nextToken();
        docNames[i] = docName;
        i++;
    }
    this.taskName = joinTaskNames(docNames);

    try
    {
      handler.checkStatus();

      //Difine flag for success
      boolean flag = false;

      try{

        exportAViewer();

        boolean need2Retry = false;

        for (i=0; i<exportFiles.size(); i++)
        {
          ExportFile eFile = (ExportFile)exportFiles.elementAt(i);
          File exportFile = new File(eFile.directory, eFile.fileName);
          // After a timeout, partial files are deleted so the retry writes fresh ones.
          if(timedOut) {
            if(exportFile.exists()) exportFile.delete();
          } else {
	          if(!exportFile.exists())
	          {
                if(! this.hasExportFile(eFile))
                {
                	String messageLog = logBuffer.toString();

                  // AViewer reports errors with "oza app error", not the "oz app error" text used
                  // by the direct export.
                  if(messageLog.indexOf("oza app error") < 0 && tsk.getErrorCount() ==0  && tsk.getFailCount() == 0
                    && !this.aborted)
                  {
                    cat.debug("Retry AViewer export.");
                    exportAViewer();
                    need2Retry = true;
                    // Only one retry is made here. Any file still missing is caught by the pass
                    // below.
                    break;
                  }
                  else
                  {
                    throw new OZCPException("["+eFile.fileName+"] is not exported properly :" +
                    		messageLog);
                  }
                }
	          }
	          else
	          {
	            String messageLog = logBuffer.toString();
	            if( messageLog.indexOf("oza app error") >= 0){
	              throw new SchedulerException("Making Export files was successful. but the error occurred : " + messageLog);
	            }
	          }
          }
        }

        if(timedOut
            && tsk.getErrorCount() ==0
            && tsk.getFailCount() == 0
            && !this.aborted){
          if(PropertiesManager.getTaskRetry()) {
            cat.debug("AViewer export time out. Retry export");
            timedOut = false;
            exportAViewer();
          }
          need2Retry = true;
        }

        if(timedOut && (tsk.getErrorCount() != 0  || tsk.getFailCount() != 0) ){
          need2Retry = true;
        }

        if(need2Retry){
          for (i=0; i<exportFiles.size(); i++){
            ExportFile eFile = (ExportFile)exportFiles.elementAt(i);
            File exportFile = new File(eFile.directory, eFile.fileName);
            if(timedOut){
              this.getParamFilePath(eFile.directory);
            }
            // A file missing both on disk and by hasExportFile fails the task at this point.
            if(!exportFile.exists() && ! this.hasExportFile(eFile)){
              throw new OZCPException("["+eFile.fileName+"] is not exported properly");
            }
          }
        }

        if(task.getPostTaskExecute() != null){
          if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
            task.getUdeParameters().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getTaskID() , task.getUdeParameters(),
                                     this, ((OZCategory)cat).getCategory());
          } else if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute) {
            flag = ((OZSchedulerUserDefinedPostTaskExecute)task.getPostTaskExecute()).postTaskExecute(task.getTaskID(), task.getUdeParameters(),
                                      this, ((OZCategory)cat).getCategory());
          } else {  //Scheduler - OZLog UDE
            task.getUdeParameters().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getTaskID() , task.getUdeParameters(),
                                     this, cat);
          }
        } else {
          flag = true;
        }

        cat.info("AViewer Making Export files was successful.");

        // flag is forced true, so the parameter file is removed as for a success.
        flag = true;

      } catch(OZCPException e){
        throw new SchedulerException("Fail to create AViewer export files. :\n" + e.getMessage(), e);

      } catch(IOException e){
        throw new SchedulerException("Fail to create AViewer export file.", e);

      } catch(Exception e){
        throw new SchedulerException("Fail to create AViewer export file.", e);

      } finally {
          removeParameterFile(flag, tsk);

      }

      handler.checkStatus();

      try {
        if(task.isSendMail()) {
          cat.info("Try to send mail..");

          ExportFile dFile = ((AViewerExportTask)task).getMailDocument();
          if(dFile != null) {
            sendMailWithRetry(dFile.directory+"/"+dFile.fileName, false, false, true);
          } else if(task.isHtmlMailContent()){ // the exported HTML file is the mail body
            ExportFile tmpExportFile = new ExportFile();
            tmpExportFile.setFormat("html","html");

            if(exportFiles.contains(tmpExportFile)){
              tmpExportFile = (ExportFile) exportFiles.elementAt(exportFiles.indexOf(tmpExportFile));
              // The AViewer mail body is always read from disk, because this path has no in-memory
              // mode.
              FileInputStream fis = new FileInputStream(tmpExportFile.directory+"/"+tmpExportFile.fileName);
              sendMailWithRetry(new String(StreamUtils.readAllBytes(fis)), false, false, false);
            } else {
              throw new IOException("There is no HTML file");
            }

          } else {
            sendMail();
          }
          cat.info("AViewer Scheduler Sending mail was successful.");
        }

      } catch(FileNotFoundException e){
        throw new SchedulerException("Fail to read content html to send a mail.", e);

      } catch(IOException e){
        throw new SchedulerException("IO Error occured during reading html mail content.", e);
      }

    } finally {
        try {
          // Files are moved only on request, and the temporary directories are always deleted.
          if(task.isMoveToRepository())
          moveFilesToRepository();
        } finally {
          deleteTempDirectories(task.getTempDirectory());
        }


    }

    handler.complete();
  }

  /**
   * Viewer Print
   */
  private final void runViewerPrint() throws SchedulerException
  {
    if(PropertiesManager.getViewerType().equalsIgnoreCase("NONE")){
      throw new SchedulerException("It's not supported when ViewType is NONE.");
    }

    handler.checkStatus();

    DataJob tsk = (DataJob)task;

    handler.checkStatus();

    //Difine flag for success
    boolean flag = false;

    try
    {
      flag = printViewer();

      // print once more after a timeout
      if(this.timedOut
          && tsk.getErrorCount() ==0
          && tsk.getFailCount() == 0
          && PropertiesManager.getTaskRetry()){
        cat.debug("Viewer print time out. Retry print");
        timedOut = false;
        flag = printViewer();
      }
      // Any viewer error in the log turns a reported success into a failure. Partial and full
      // failures are logged differently.
      if(this.logBuffer.toString().indexOf("oz app error") >= 0){
        if(flag){
          cat.error("Viewer print partially failed. [" + logBuffer.toString() + "]");
        } else {
          cat.error("Viewer print failed. [" + logBuffer.toString() + "]");
        }
        flag = false;
      }

      if(!flag) {
        // The viewer log becomes the failure message.
        throw new OZCPException(logBuffer.toString());
      }

      if(task.getPostTaskExecute() != null){
        if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
          task.getUdeParameters().put("logTrace",logBuffer.toString());
          flag = ((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getTaskID() , task.getUdeParameters(),
              this, ((OZCategory)cat).getCategory());
        } else if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute) {
          flag = ((OZSchedulerUserDefinedPostTaskExecute)task.getPostTaskExecute()).postTaskExecute(task.getTaskID(), task.getUdeParameters(),
                                                          this, ((OZCategory)cat).getCategory());
        } else { //Scheduler - OZLog UDE
          task.getUdeParameters().put("logTrace",logBuffer.toString());
          flag = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getTaskID() , task.getUdeParameters(),
              this, cat);
        }
      }
    } catch(OZSchedulerUDEException e) {
      throw new SchedulerException("UDE Error :\n" + e.getMessage(), e);
      
    } catch(OZCPException e){
      throw new SchedulerException("Fail to print calling. :\n" + e.getMessage(), e);

    } finally {
      removeParameterFile(flag, tsk);

    }

    // The export file list is taken from the task only after printing, so the mail step sees what
    // the print produced.
    exportFiles = tsk.getExportFiles();

    handler.checkStatus();

    if(task.isSendMail()) {
      cat.info("Try to send mail..");
      sendMail();
      cat.info("Direct Scheduler Sending mail was successful.");
    }

    handler.complete();
  }

  /**
   * Scheduler Export
   */
  private final void runExport() throws SchedulerException
  {
    handler.checkStatus();

    ExportTask tsk = (ExportTask)task;
    java.util.StringTokenizer stringTokenizer2 = new java.util.StringTokenizer(tsk.getDocumentNames(),";");
    String[] docNames = new String[stringTokenizer2.countTokens()];
    int i=0;
    while(stringTokenizer2.hasMoreTokens()) {
        java.lang.String docName = stringTokenizer2.nextToken();
        docNames[i] = docName;
        i++;
    }
    this.taskName = joinTaskNames(docNames);

    try
    {
      handler.checkStatus();

      //Difine flag for success
      boolean flag = false;

      try{
        exportOzu();

        for (i=0; i<exportFiles.size(); i++)
        {
          ExportFile eFile = (ExportFile)exportFiles.elementAt(i);
          // Entries of type "export" are exempt from the existence check.
          if(!"export".equalsIgnoreCase(eFile.getType())){
	          File exportFile = new File(eFile.directory, eFile.fileName);
	          if(!exportFile.exists())
	          {
	            throw new OZCPException("["+eFile.fileName+"] is not exported properly");
	          }
          }
        }

        if(task.getPostTaskExecute() != null){
          if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {  
            task.getUdeParameters().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteEx)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getTaskID() , task.getUdeParameters(),
                                    this, ((OZCategory)cat).getCategory());
          } else if(task.getPostTaskExecute() instanceof OZSchedulerUserDefinedPostTaskExecute) {
            flag = ((OZSchedulerUserDefinedPostTaskExecute)task.getPostTaskExecute()).postTaskExecute(task.getTaskID(), task.getUdeParameters(),
                                          this, ((OZCategory)cat).getCategory());
          } else { //Scheduler - OZLog UDE
            task.getUdeParameters().put("logTrace",logBuffer.toString());
            flag = ((OZSchedulerUserDefinedPostTaskExecuteOZLog)task.getPostTaskExecute()).postTaskExecuteSuccess(task.getTaskID() , task.getUdeParameters(),
                                    this, cat);
          }
        } else {
          flag = true;
        }

        cat.info("Making Export files was successful.");

      } catch(OZCPException e){
        throw new SchedulerException("Fail to create export files. :\n" + e.getMessage(), e);

      } catch(IOException e){
        throw new SchedulerException("Fail to create export file.", e);

      } catch(Exception e){
        throw new SchedulerException("Fail to create export file.", e);

      } finally {
         // This runs in finally, so the parameter file is handled on failure too, with flag still
         // false.
         removeParameterFile(flag, tsk);

      }

      handler.checkStatus();

      try {
        if(task.isSendMail()) {
          cat.info("Try to send mail..");

          if(task.isHtmlMailContent()){ // the exported HTML file is the mail body
            ExportFile tmpExportFile = new ExportFile();
            tmpExportFile.setFormat("html","html");

            if(exportFiles.contains(tmpExportFile)){
              tmpExportFile = (ExportFile) exportFiles.elementAt(exportFiles.indexOf(tmpExportFile));
              // The HTML mail body is read from disk with the platform default charset.
              FileInputStream fis = new FileInputStream(tmpExportFile.directory+"/"+tmpExportFile.fileName);
              sendMailWithRetry(new String(StreamUtils.readAllBytes(fis)), false, false, false);
            } else {
              throw new IOException("There is no HTML file");
            }

          } else {
            sendMail();
          }

          cat.info("Sending mail was successful.");
        }

      } catch(FileNotFoundException e){
        throw new SchedulerException("Fail to read content html to send a mail.", e);

      } catch(IOException e){
        throw new SchedulerException("IO Error occured during reading html mail content.", e);
      }

    } finally {
        try {
          if(task.isMoveToRepository())
          moveFilesToRepository();
        } finally {
          deleteTempDirectories(task.getTempDirectory());
        }


    }
    handler.complete();
  }

}
