package oz.scheduler.run;

import com.ralreto.log4oz.OZCategory;
import com.ralreto.log4oz.OZLog;
import com.ralreto.zip.ZipEntry;
import com.ralreto.zip.ZipOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.CompositeTask;
import oz.scheduler.task.ExportFile;
import oz.scheduler.task.ExportLock;
import oz.scheduler.task.ExportRequest;
import oz.scheduler.task.ScheduledTask2;
import oz.scheduler.ude.OZSchedulerUDEException;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecute;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteEx;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteOZLog;
import oz.scheduler.ude.OZUDEPostTarget;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.util.StringUtil;

public class ExportRunner extends Thread implements OZUDEPostTarget, OZEndTarget, OZExecuteTarget {

    protected OZLog cat = null;
    private static OZLog monitorLog = OZLogManager.getLogger("scheduler_monitor");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    ScheduledTask2 task;

    private String taskName;

    private static int counter;

    private boolean debugMode = false;
    private Vector exportFiles = null;

    private StringBuffer outputBuffer = new StringBuffer();
    private StatusReport handler;
    private boolean aborted = false;
    private StringBuffer logBuffer = new StringBuffer();
    private boolean timedOut = false;
    private boolean inMemory = false;

    String reportKey = "";

    /**
     * Holds the attachments produced in memory, keyed by file name; read only when inMemory is
     * true.
     */
    static OZLog logger = null;

    private Hashtable exportedFiles = null;
    /**
     * Extra byte entries that go along with an in-memory ".html" export; they are all added to the
     * mail with that file and the cache is then cleared and nulled.
     */
    private Hashtable byteCache = null;

    private String errorMessage = "";

    private String phase = "";
    private String errorMsg = "";

    private long startTime = 0;

    private int retryCount = 0;
    private int exportCount = 0;
    private String exportPath = "";
    private String exportName = "";

    /**
     * Runs the whole export for a CompositeTask: prepares the exports, runs the post-task hook,
     * optionally mails, then saves to the repository and deletes temp directories. The viewer type
     * must be "NONE" or it fails before any step is advanced.
     */
    private final void exportReport() throws SchedulerException {
        String type = PropertiesManager.getViewerType();

        if (!type.equalsIgnoreCase("NONE")) {
            throw new SchedulerException("It's not supported when ViewType is " + type + ".");
        }

        handler.advanceStep();

        // The cast throws ClassCastException when the task is not a CompositeTask.
        CompositeTask task = (CompositeTask) this.task;

        // The task name is the report file name without its directory and its last extension, e.g.
        // "a/b/sales.v2.ozr" gives "sales.v2".
        taskName = new File(task.getReportName()).getName();
        int index = taskName.lastIndexOf('.');
        if (index != -1) {
            taskName = taskName.substring(0, index);
        }

        try {
            handler.advanceStep();

            // Set to true only once preparation and the post-task hook have succeeded;
            // removeParameterFile receives it even when an exception escapes.
            boolean success = false;
            try {
                prepareExports();

                if (this.task.getPostTaskExecutor() != null) {
                    // The hook type decides the call. The Ex and OZLog variants receive the
                    // collected log text under "logTrace"; the plain variant does not. Any
                    // executor that is neither of the first two types is cast to the OZLog
                    // variant, so another type throws ClassCastException.
                    if (this.task.getPostTaskExecutor() instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
                        this.task.getProperties().put("logTrace", logBuffer.toString());
                        success = ((OZSchedulerUserDefinedPostTaskExecuteEx) this.task.getPostTaskExecutor()).postTaskExecuteSuccess(this.task.getTaskInfo(), this.task.getProperties(), this, ((OZCategory) cat).getCategory());
                    } else if (this.task.getPostTaskExecutor() instanceof OZSchedulerUserDefinedPostTaskExecute) {
                        success = ((OZSchedulerUserDefinedPostTaskExecute) this.task.getPostTaskExecutor()).postTaskExecute(this.task.getTaskInfo(), this.task.getProperties(), this, ((OZCategory) cat).getCategory());
                    } else {
                        this.task.getProperties().put("logTrace", logBuffer.toString());
                        success = ((OZSchedulerUserDefinedPostTaskExecuteOZLog) this.task.getPostTaskExecutor()).postTaskExecuteSuccess(this.task.getTaskInfo(), this.task.getProperties(), this, cat);
                    }
                } else {
                    // With no post-task hook the preparation alone counts as success.
                    success = true;
                }

                cat.info("Making Export files was successful.");
            } catch (OZCPException e) {
                cat.error(e.getMessage(), e);
                throw new SchedulerException("CP Fail to create export files.\n" + logBuffer.toString() + e.getMessage(), e);
            } catch (java.io.IOException e) {
                throw new SchedulerException("IO Fail to create export file.", e);
            } catch (OZSchedulerUDEException e) {
                throw new SchedulerException("UDE Error :", e);
            } catch (Exception e) {
                throw new SchedulerException("Fail to create export file.", e);
            } finally {
                removeParameterFile(success, task);
            }

            handler.advanceStep();
            if (this.task.isSendMail()) {
                cat.info("Try to send mail..");
                // send mail
                sendMail();

                cat.info("Sending mail was successful.");
            }

        } finally {
            boolean success = true;
            try {
                if (this.task.isSaveToRepository()) {
                    moveFilesToRepository();
                }
            } finally {

                deleteTempDirectories(this.task.getTaskId());
            }
        }

        handler.markCanceled();
    }

    /**
     * Sends once and, on failure, retries up to the configured count with the configured wait in
     * seconds between tries. A 550 "No such user" reply is logged and skipped, with no retry and
     * no exception. With a count of 0 the first exception is rethrown; otherwise the exception
     * from the last retry is thrown.
     */
    private void sendMailWithRetry(String errorValue, boolean canRun, boolean isErrorMail, boolean isInlineText) throws SchedulerException {
        try {
            sendMailOnce(errorValue, canRun, isErrorMail, isInlineText);
        } catch (SchedulerException e) {
            String errorMessage = e.getMessage();
            if (errorMessage.indexOf("550 5.1.1 No such user") >= 0) {
                cat.error(e.getMessage());
                return; // 수신주소 에러인 경우는 무시 처리한다.
            }

            int mailRetryCount = PropertiesManager.getMailSendRetryCount();

            if (mailRetryCount > 0) {
                cat.error("Mail send retried : " + errorMessage);

                // The property is in seconds; Thread.sleep takes milliseconds, e.g. 5 becomes
                // 5000.
                int retryPeriodTime = PropertiesManager.getMailSendRetryPeriodTime() * 1000;
                String ordinal = "";

                for (int i = 0; i < mailRetryCount; i++) {
                    try {
                        Thread.sleep(retryPeriodTime);
                    } catch (Exception ignore) {}
                    try {
                        sendMailOnce(errorValue, canRun, isErrorMail, isInlineText);
                        return;
                    } catch (SchedulerException ignore) {
                        // Ordinal used only for the log text: tries 1 and 2 give "1st" and "2nd",
                        // and every later try gives the "th" form, e.g. 3 gives "3th".
                        if (i == 0) {
                            ordinal = i + 1 + "st";
                        } else if (i == 1) {
                            ordinal = i + 1 + "nd";
                        } else {
                            ordinal = i + 1 + "th";
                        }
                        cat.error("Mail send [" + ordinal + "] retried : " + ignore.getMessage());
                        if (i == mailRetryCount - 1) {
                            throw ignore;
                        }
                    }
                }
            } else {
                throw e;
            }
        }
    }

    private void sendMail() throws SchedulerException {
        sendMailWithRetry(null, false, false, false);
    }

    /**
     * Builds and sends one message. mailInfo holds the host and port, then the default sender; the
     * sender address is also the only recipient when canRun is true. The last flag is true when
     * errorValue holds content for a file body instead of text.
     */
    private void sendMailOnce(String errorValue, boolean canRun, boolean isErrorMail, boolean fileName) throws SchedulerException {
        String[] mailInfo = PropertiesManager.getMailInfo();
        Authenticator auth = PropertiesManager.getSMTPAuthenticator();

        Mailer mailer = null;
        // With no authenticator the mailer is built without credentials or the SSL flag.
        if (null == auth) {
            mailer = new Mailer(mailInfo[0], mailInfo[1]);
        } else {
            mailer = new Mailer(mailInfo[0], mailInfo[1], auth, PropertiesManager.enableSSL());
        }

        try {
            if (StringUtil.isEmpty(task.getMailFrom())) {
                mailer.setFrom(mailInfo[2]);
            } else {
                mailer.setFrom(task.getMailFrom());
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new SchedulerException("Fail to send mail. The real name can't be encoded by default character set.", e);
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. The address of the 'From:' field isn't in the right format.", e);
        }

        try {
            if (canRun) {
                mailer.addRecipients(Mailer.toType, mailInfo[2]);
            } else {
                if (task.getMailTo() != null) {
                    mailer.addRecipients(Mailer.toType, task.getMailTo()); // mail types: TO,
                }

                if (task.getMailCc() != null) {
                    mailer.addRecipients(Mailer.ccType, task.getMailCc()); // mail types: CC
                }

                if (task.getMailBcc() != null) {
                    mailer.addRecipients(Mailer.bccType, task.getMailBcc()); // mail types: BCC
                }
            }
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. The addresses of the recipients isn't in the right format.", e);
        }

        String subjectPrefix = PropertiesManager.getSubjectPrefix();
        String sub = "";

        if (StringUtil.isEmpty(subjectPrefix)) {
            sub = "";
        } else {
            sub = subjectPrefix + " ";
        }

        try {
            // The error subject is used only when the message is an error mail, there is an error
            // value, and error notification is on for the task or globally; otherwise the task's
            // own subject is used.
            if (errorValue != null && (task.isErrorNotify() || PropertiesManager.isErrorNotify()) && isErrorMail) {
                String serr = "[Task : " + task.getTaskId() + "] While scheduled task is being excuted, error occured.";
                mailer.setSubject(sub + serr);
            } else {
                mailer.setSubject(sub + task.getMailSubject());
            }
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. The charset encoding process is failed.", e);
        }

        try {
            if (fileName) // 삽입파일인 경우
            {
                mailer.addFileContent(errorValue);
            } else if (errorValue == null) {
                mailer.addBody(task.getMailContent(), !task.isMailContentHtml());
            } else {
                mailer.addBody(errorValue, !task.isMailContentHtml());
            }
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. Inlining a text message is failed.", e);
        }

        try {
            // Error mails get no attachments. Formats named "export" are never attached.
            if (!isErrorMail) // 첨부파일이 있으면 에러가 아니고, export타입이 아닐때만
            {
                File dir = null;
                HashMap fileMap = new HashMap();

                for (int i = 0; i < exportFiles.size(); i++) {
                    ExportFile exportFile = (ExportFile) exportFiles.elementAt(i);

                    if (!"export".equalsIgnoreCase(exportFile.getFormat())) {
                        // 리포트 export 타입은 메일 첨부가 안됨.
                        if (exportFile.selected) {
                            // In memory, fileMap maps name to bytes. On disk, it maps File to name
                            // and takes every file in the output directory, not only the export's
                            // own file. The two key types must not be mixed, because the loops
                            // below pick the cast from inMemory.
                            if (inMemory) {
                                fileMap.put(exportFile.fileName, exportedFiles.get(exportFile.fileName));
                                if (exportFile.fileName.endsWith(".html")) {
                                    Enumeration keys = byteCache.keys();
                                    String key = null;
                                    while (keys.hasMoreElements()) {
                                        key = (String) keys.nextElement();
                                        fileMap.put(key, byteCache.get(key));
                                    }
                                    byteCache.clear();
                                    byteCache = null;
                                }
                            } else {
                                dir = exportFile.outputDir;
                                File[] files = dir.listFiles();
                                // listFiles returns null when outputDir is missing or not a
                                // directory, and this loop then throws NullPointerException.
                                for (int j = 0; j < files.length; j++) {
                                    fileMap.put(files[j], files[j].getName());
                                }
                            }
                        }
                    }
                }

                if (fileMap.size() > 0) {
                    // Zipping needs both the flag and a non-empty zip name; otherwise each file is
                    // attached on its own.
                    if (task.isZipAttachment() && !"".equals(task.getZipFileName())) {
                        // zipping
                        String fName = task.resolveVariables(task.getZipFileName());
                        // Adds ".zip" only when the name does not already end with it, compared
                        // without case, e.g. "out" becomes "out.zip" and "out.ZIP" is kept.
                        if (!fName.toLowerCase().endsWith(".zip")) {
                            fName = fName + ".zip";
                        }
                        String pwd = task.resolveVariables(task.getZipPassword());
                        ZipOutputStream zos = null;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            zos = new ZipOutputStream(bos);
                            // An empty or null password gives a zip with no encryption.
                            if (pwd != null && !"".equals(pwd)) {
                                zos.setPassword(pwd.getBytes());
                            }
                            Iterator keys = fileMap.keySet().iterator();

                            while (keys.hasNext()) {
                                if (inMemory) {
                                    String key = (String) keys.next();
                                    zos.putNextEntry(new ZipEntry(key));
                                    byte[] bytes = (byte[]) fileMap.get(key);
                                    zos.write(bytes, 0, bytes.length);
                                    zos.closeEntry();
                                } else {
                                    File file = (File) keys.next();
                                    String fn = (String) fileMap.get(file);
                                    zos.putNextEntry(new ZipEntry(fn));
                                    FileInputStream fis = null;
                                    try {
                                        fis = new FileInputStream(file);
                                        byte[] buff = new byte[4096];
                                        int len;
                                        // Copies in 4 KB blocks until read returns no data.
                                        while ((len = fis.read(buff)) > 0) {
                                            zos.write(buff, 0, len);
                                        }
                                        zos.closeEntry();
                                    } finally {
                                        try {
                                            if (fis != null) {
                                                fis.close();
                                                fis = null;
                                            }
                                        } catch (Exception e) {
                                            fis = null;
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Wrapped as MessagingException so the outer handler reports it as an
                            // attachment failure.
                            throw new MessagingException(e.getMessage());
                        } finally {
                            try {
                                if (zos != null) {
                                    zos.close();
                                    zos = null;
                                }
                            } catch (Exception e) {
                                zos = null;
                            }
                        }
                        // The zip stream is closed in the finally block above, which writes the
                        // zip's end data, before the buffer is read here.
                        ByteArrayInputStream bais = new ByteArrayInputStream(bos.toByteArray());
                        bais.reset();
                        mailer.attachStream(bais, fName);
                    } else {
                        Iterator keys = fileMap.keySet().iterator();

                        while (keys.hasNext()) {
                            if (inMemory) {
                                String key = (String) keys.next();
                                byte[] bytes = (byte[]) fileMap.get(key);
                                mailer.attachStream(new ByteArrayInputStream(bytes, 0, bytes.length), key);
                            } else {
                                File file = (File) keys.next();
                                mailer.attachFile(file, (String) fileMap.get(file));
                            }
                        }
                    }
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new SchedulerException("Fail to send mail. The file name can't be encoded by default character set.", e);
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. Attaching a ozd/pdf/excel file is failed.", e);
        }

        try {
            mailer.send();
        } catch (javax.mail.MessagingException e) {
            throw new SchedulerException("Fail to send mail. Message can't be sent to some or any of the recipients." + e.getMessage(), e);
        }
    }

    /**
     * Fills in the export file list, fixes file names and directories, then either exports
     * directly (viewer type "NONE") or writes a viewer parameter file and runs the viewer,
     * retrying up to the task's retry count.
     */
    private void prepareViewerExport() throws java.io.IOException, OZCPException, Exception {

        ExportRequest task = (ExportRequest) this.task;
        boolean isWindow = false;
        if ((System.getProperty("os.name").startsWith("Windows")) || (System.getProperty("os.name").startsWith("windows"))) {
            isWindow = true;
        }

        int retryCnt = 0;

        String repositoryRootDir = PropertiesManager.getRepositoryRootDir();

        // 보고서 정보
        String[] exportNames = task.getExportFileNames();
        String[] exportFormats = task.getExportFormats(); // 포맷 ex)xls(String[])
        exportFiles = task.getExportFiles();

        ExportLock printLock = task.getPrintInfo(); // 프린트에 관한 정보

        String tempName = "";

        // A name already in the list marks that entry as selected and not user-defined. A new name
        // gets a numbered file name from nextSequence plus the task name and format.
        for (int i = 0; i < exportNames.length; i++)
        {
            tempName = ExportFile.toKey(exportNames[i]);

            ExportFile ef = new ExportFile();
            ef.init(tempName, exportNames[i]);

            if (exportFiles.contains(ef)) {
                int index = exportFiles.indexOf(ef);
                ExportFile efe = (ExportFile) exportFiles.elementAt(index);
                efe.selected = true;
                efe.userDefined = false;
            } else {
                ef.selected = true;
                ef.userDefined = true;

                ef.baseName = nextSequence() + taskName + "." + ef.getFormat();
                ef.fileName = ef.baseName;

                exportFiles.add(ef);
            }
        }

        // Every requested format must match an entry in the list, or the whole export fails.
        for (int i = 0; i < exportFormats.length; i++)
        {
            int mapIndex = ExportFile.indexOf(exportFormats[i], exportFiles);
            if (mapIndex == -1) {
                throw new OZCPException("Can't find export information for export format :[" + exportFormats[i] + "].");
            }
            ExportFile ef = (ExportFile) exportFiles.elementAt(mapIndex);

            // A separator is added only when no storage manager is set.
            StringBuffer sb = new StringBuffer(repositoryRootDir + (PropertiesManager.getStorageManager() == null ? File.separator : ""));
            if (ef.usesFormatName()) {
                sb.append(exportFormats[i]);
            } else {
                sb.append(ef.getDirectoryName());
            }

            ef.repositoryDir = resolveDirectory(sb.toString());

            // Each format gets its extension only when the name does not already have it, e.g.
            // "r1" in pdf becomes "r1.pdf". "hdm" accepts five spreadsheet or text extensions
            // without case and otherwise gets ".csv".
            if ("han97".equalsIgnoreCase(ef.getFormat())) {
                if (!ef.fileName.endsWith(".hml")) {
                    ef.fileName = ef.fileName + ".hml";
                }
            } else if ("hdm".equalsIgnoreCase(ef.getFormat())) {
                if (!ef.fileName.toLowerCase().endsWith(".xlsx")
                        && !ef.fileName.toLowerCase().endsWith(".csv")
                        && !ef.fileName.toLowerCase().endsWith(".txt")
                        && !ef.fileName.toLowerCase().endsWith(".xls")
                        && !ef.fileName.toLowerCase().endsWith(".xla")) {
                    ef.fileName = ef.fileName + ".csv";
                }
            } else if ("hwp".equalsIgnoreCase(ef.getFormat())) {
                if (!ef.fileName.endsWith(".hwp")) {
                    ef.fileName = ef.fileName + ".hwp";
                }
            } else {
                // 확장자 강제삽입
                if (!ef.fileName.endsWith("." + ef.getFormat())) {
                    ef.fileName = ef.fileName + "." + ef.getFormat();
                }
            }
        }

        checkExportFormats();

        // Nothing is created or run when there are no export files and no print information.
        if (exportFiles.size() > 0 || printLock != null) {

            // 폴더생성
            createTempDirectories(task.getTaskId());

            // Report
            Parameter[] params = task.getParameters();
            String reportName = task.getReportName();

            // Removes ".ozr" (4 characters), e.g. "sales.ozr" becomes "sales".
            if (reportName.endsWith(".ozr")) {
                reportName = reportName.substring(0, reportName.length() - 4);
            }

            if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE")) {
                if (PropertiesManager.getLeaveDMWhenExport()) {
                    applyOdiSettings(reportName, params);
                }

                exportOzd(task, exportFiles, params);
            } else {

                // Every setting is ended by this separator, and joinTokens puts it between the
                // lines of the multi-line option blocks.
                String seperator = "^OZSEP^";

                StringBuffer sb = new StringBuffer();


                // user define parameter setting
                sb.append(joinTokens(this.task.getUserParameters(), "\n", seperator));

                // 보고서정보
                sb.append("reportName = ");
                if (task.getReportCategory().endsWith("/")) {
                    sb.append(task.getReportCategory());
                } else {
                    sb.append(task.getReportCategory());
                    sb.append("/");
                }
                sb.append(task.getReportName());
                sb.append(seperator);

                if (debugMode) {
                    sb.append("applet.mode = preview");
                    sb.append(seperator);

                } else {
                    boolean exportable = true;
                    if (exportFiles == null || exportFiles.size() == 0) {
                        exportable = false;
                    }

                    // The mode follows what is requested: export, print, or both. With neither, no
                    // mode line is written.
                    if (exportable && printLock == null) {
                        sb.append("applet.mode = export");
                        sb.append(seperator);
                    } else if (exportable && printLock != null) {
                        sb.append("applet.mode = export/print");
                        sb.append(seperator);
                    } else if (!exportable && printLock != null) {
                        sb.append("applet.mode = print");
                        sb.append(seperator);
                    }
                }

                sb.append("connection.id = ");
                sb.append(this.task.getConnectionInfo(false).getUserName());
                sb.append(seperator);

                sb.append("connection.password = ");
                sb.append(this.task.getConnectionInfo(false).getPasswd());
                sb.append(seperator);

                sb.append("connection.usingusl = ");
                sb.append(PropertiesManager.getUseUSL());
                sb.append(seperator);

                sb.append("viewer.errorcommand = true");
                sb.append(seperator);

                sb.append("applet.useprogressbar = false");
                sb.append(seperator);

                sb.append("applet.allowmultiframe = true");
                sb.append(seperator);

                sb.append("export.mode = silent");
                sb.append(seperator);

                if (printLock != null) {
                    sb.append("print.mode = silent");
                    sb.append(seperator);
                }

                sb.append("connection.fetchtype = ");
                sb.append(String.valueOf(task.getFetchType()));
                sb.append(seperator);

                sb.append("connection.serverdmtype = ");
                sb.append(String.valueOf(task.getServerDmType()));
                sb.append(seperator);

                sb.append("connection.clientdmtype = ");
                sb.append(String.valueOf(task.getClientDmType()));
                sb.append(seperator);

                sb.append("export.confirmsave = false");
                sb.append(seperator);

                sb.append("information.debug = debug");
                sb.append(seperator);

                sb.append("applet.showerrormessage=false");
                sb.append(seperator);

                // The processor id defaults to the task id when the property is empty.
                String globalProcessorId = task.getProperties().getProperty("global.processorid", "");
                if (StringUtil.isEmpty(globalProcessorId)) {
                    sb.append("global.processorid=" + task.getTaskId());
                } else {
                    sb.append("global.processorid=" + globalProcessorId);
                }
                sb.append(seperator);

                sb.append("repository_agent.try_license_check=true");
                sb.append(seperator);


                // 포맷정보
                String formats = "export.format =";
                StringBuffer resultSb = new StringBuffer();
                for (int i = 0; i < exportFiles.size(); i++) {
                    ExportFile ef = (ExportFile) exportFiles.elementAt(i);

                    if (!"export".equalsIgnoreCase(ef.getFormat())) {
                        formats += ef.getFormat() + "/";
                        sb.append(ef.getExportKey().trim());
                        sb.append(".path=");
                        sb.append(ef.outputDir.getAbsolutePath());
                        sb.append(seperator);

                        // 파일이름
                        sb.append(ef.getExportKey().trim());
                        sb.append(".filename=");
                        sb.append(ef.fileName);
                        sb.append(seperator);

                        // Counts the formats written to the parameter text; the count is not read
                        // in this method.
                        retryCnt = retryCnt + 1;
                    }

                    String exportVec = joinTokens(ef.options.toString(), "\n", seperator);
                    if (exportVec != null && !exportVec.equals("")) {
                        sb.append(exportVec);
                    }
                }

                // Removes the trailing "/" from the format list, e.g. "export.format =pdf/xls/"
                // becomes "export.format =pdf/xls".
                if (formats.endsWith("/")) {
                    formats = formats.substring(0, formats.length() - 1);
                }

                if (!formats.endsWith("\n")) {
                    formats += "\n";
                }

                sb.append(joinTokens(formats, "\n", seperator));
                sb.append(buildParameterString(reportName, params));

                if (PropertiesManager.getLeaveDMWhenExport()) {
                    applyOdiSettings(reportName, params);
                }

                if (printLock != null) {
                    sb.append(joinTokens(printLock.printOptions.toString(), "\n", seperator));
                }

                // 라이선스 개수 체크
                sb.append("repository_agent.try_license_count_check=true");
                sb.append(seperator);

                sb.append("html5svgviewer.rootpath=" + getRootFilePath(task.getTaskId()));
                sb.append(seperator);

                String paramFilePath = getParamFilePath(task.getTaskId());

                // 파일로 써서 쓰고

                OutputStreamWriter out = null;

                // The full parameter text is kept in errorMessage as well as written to the file.
                errorMessage = sb.toString();

                try {
                    out = new OutputStreamWriter(new FileOutputStream(paramFilePath), "UTF-8");
                    // Writes a UTF-8 byte order mark first so the reader can detect the encoding.
                    out.write(0xFEFF);
                    out.write(errorMessage);
                    out.flush();
                } catch (Exception e) {
                    cat.error(e.getMessage());
                    throw new OZCPException("Param file write error : " + e.getMessage());
                } finally {
                    try {
                        // If opening the file failed, out is null here; the resulting exception is
                        // caught and ignored.
                        out.close();
                    } catch (Exception ignore) {
                    }
                }

                reportKey = this.task.getTaskId() + "/" + this.task.getReportCategory() + "/" + this.task.getReportName();

                printOnce(paramFilePath);

                int retryLimit = this.task.getRetryCount();
                // Each try either reruns the viewer after a timeout, deleting any partial output
                // first, or stops once every file exists or the run was aborted. After a timeout
                // it does not check for finished files, so it reruns every time.
                for (int i = 0; i < retryLimit; i++) {
                    if (timedOut && !aborted) {
                        // 뷰어 타임아웃 & Abort 아닌 경우
                        // 전 파일 재수행
                        for (int j = 0; j < exportFiles.size(); j++) {
                            ExportFile ef = (ExportFile) exportFiles.elementAt(j);
                            if (!"export".equalsIgnoreCase(ef.getFormat())) {
                                File temp = new File(ef.outputDir, ef.fileName);
                                if (temp.exists()) {
                                    temp.delete();
                                }
                            }
                        }

                        cat.debug("Viewer export time out. Retry count " + (i + 1));

                        printOnce(paramFilePath);
                    } else {
                        if (allExportsExist() || aborted) { // export가 전부되었거나 강제 종료된 경우
                            break;
                        }
                        cat.debug("Viewer export error. Retry count " + (i + 1));
                        printOnce(paramFilePath);
                    }
                }
            }

        } // end of exportfiles size >0 || printlock
    }


    /**
     * True when every non-"export" entry has its file in its output directory; also true when the
     * list is empty.
     */
    private boolean allExportsExist() {
        boolean exist = true;
        for (int j = 0; j < exportFiles.size(); j++) {
            ExportFile ef = (ExportFile) exportFiles.elementAt(j);
            if (!"export".equalsIgnoreCase(ef.getFormat())) {
                File temp = new File(ef.outputDir, ef.fileName);
                if (!temp.exists()) {
                    exist = false;
                    break;
                }
            }
        }
        return exist;
    }


}
