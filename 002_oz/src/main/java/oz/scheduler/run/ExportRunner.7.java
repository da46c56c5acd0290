package oz.scheduler.run;
import com.ralreto.log4oz.OZLog;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;
import oz.dm.Parameter;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.AViewerExportTask;
import oz.scheduler.task.BasicTask;
import oz.scheduler.task.CompositeTask;
import oz.scheduler.task.DataJob;
import oz.scheduler.task.DataModuleInfo;
import oz.scheduler.task.ExportRequest;
import oz.scheduler.task.ExportTask;
import oz.scheduler.task.ScheduledTask2;
import oz.scheduler.ude.OZUDEPostTarget;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;

/**
 * This class runs one scheduled task on its own thread. Each run... method follows the same steps:
 * check the license, begin the run, do the work, write a result-log entry, send failure
 * notifications, and then either deactivate or delete the task.
 */
public class ExportRunner extends Thread implements OZUDEPostTarget, OZEndTarget, OZExecuteTarget {

    protected OZLog cat = null;
    private static OZLog monitorLog = OZLogManager.getLogger("scheduler_monitor");
    /**
     * SimpleDateFormat is not thread-safe; it is kept per instance and not shared through a static
     * field.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    ScheduledTask2 task;
    private String taskName;
    /**
     * This counter is shared by all runners.
     */
    private static int counter;
    private Vector exportFiles2 = null;
    private StringBuffer outputBuffer = new StringBuffer();
    private static final Object[] EMPTY_ARGS = new Object[0];
    private StatusReport handler;

    private StringBuffer logBuffer = new StringBuffer();
    private boolean inMemory = false;

    private Hashtable exportedFiles = null;
    private Hashtable byteCache = null;

    private String logFile = "";

    private String errorLog = "";

    private String errorMsg = "";

    private long startTime = 0L;

    private int retryCount = 0;
    private String outputDir = "";
    private String exportName = "";

    private void runDirectTask() {
        try {
            // The license is checked before beginRun, so a license failure goes through the
            // failure path without the task ever being marked as started.
            checkLicense();

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");

            // This cast relies on the dispatcher sending only DataJob tasks here; any other type
            // throws ClassCastException, which the catch below handles as a task failure.
            DataJob task2 = (DataJob) task;
            task2.prepare();
            runDirectExport();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            ex.printStackTrace();
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            // For a SchedulerException the wrapped origin exception is logged instead of the
            // wrapper, so the stack trace points at the underlying cause.
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            // The report is built only when at least one notification is wanted. Sender and
            // recipient mails are sent on their own, so both can go out for one failure.
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                // In operation mode 2 the task is only deactivated and kept. In every other mode
                // the task is deleted once it finishes, whether it succeeded or failed. Either way
                // the state goes back to 'W'.
                if (task.getOperationMode() == 2) {
                    task.setActive(false);
                    if (cat.isDebugEnabled()) {
                        task.dump();
                    }
                } else {
                    deleteFinishedTask();
                }
                // This runs last in the finally block, so if deactivating or deleting throws, the
                // state is not reset; that exception is only logged.
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskDirect :" + e.getMessage());
            }
        }
    }

    private void runAViewerTagTask() {
        try {
            checkLicense();

            task.beginRun();
            cat.info("[AViewrTag Task : " + task.getTaskId() + "] ** Task is started.");
            runAViewerExport();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[AViewrTag Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                	cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[AViewrTag Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getOperationMode() == 2) {
                    task.setActive(false);
                    if (cat.isDebugEnabled()) {
                        task.dump();
                    }
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskAViewerTag :" + e.getMessage());
            }
        }
    }

    private void runPrintTask() {
        try {
            checkLicense();

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");
            runViewerPrint();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            ex.printStackTrace();
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getOperationMode() == 2) {
                    task.setActive(false);
                    if (cat.isDebugEnabled()) {
                        task.dump();
                    }
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskPrint :" + e.getMessage());
            }
        }
    }

    private void runOzuTask() {
        try {
            checkLicense();

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");
            runExport();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            ex.printStackTrace();
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getOperationMode() == 2) {
                    task.setActive(false);
                    if (cat.isDebugEnabled()) {
                        task.dump();
                    }
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskOZU :" + e.getMessage());
            }
        }
    }

    private void runBasicTask() {
        try {
            checkLicense();

            // The cast comes before beginRun, so a task of the wrong type fails without being
            // started.
            ExportRequest task2 = (ExportRequest) task;

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");

            task2.convertParameters();
            Parameter[] pa = task2.getParameters();
            cat.debug("---- Converted Parameter List. ----");
            for (int i = 0; i < pa.length; ++i) {
                cat.debug(pa[i].name + " = " + pa[i].value);
            }
            cat.debug("-----------------------------------");

            executeExportTask();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            ex.printStackTrace();
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getOperationMode() == 2) {
                    task.setActive(false);
                    // Unlike the other runners, this dumps the task in mode 2 whether or not debug
                    // logging is enabled.
                    task.dump();
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskBasic :" + e.getMessage());
            }
        }
    }

    private void runBasicTaskSimple() {
        try {
            checkLicense();

            BasicTask task2 = (BasicTask) task;

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");

            task2.convertParameters();
            Parameter[] pa = task2.getParameters();
            cat.debug("---- Converted Parameter List. ----");
            for (int i = 0; i < pa.length; ++i) {
                cat.debug(pa[i].name + " = " + pa[i].value);
            }
            cat.debug("-----------------------------------");

            executeMailTask();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            // This runner prints the exception but does not print its stack trace to stdout; the
            // full trace still goes to cat.error below.
            System.out.println(ex);
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getOperationMode() == 2) {
                    task.setActive(false);
                    task.dump();
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskBasic :" + e.getMessage());
            }
        }
    }

    private void runBasicExTask() {
        try {
            checkLicense();
            CompositeTask task2 = (CompositeTask) task;

            task.beginRun();
            cat.info("[Task : " + task.getTaskId() + "] ** Task is started.");

            task2.convertParameters();

            // Child numbering starts at "child1"; entries child1 through childN-1 are converted
            // here, while the composite itself was converted above.
            if(task2.getChildCount() > 1){
	            for (int i = 1; i < task2.getChildCount(); i++) {
	            	task2.getChild("child" + i).convertParameters();
	            }
            }
            
            // Only the composite's own parameters are logged; the children's converted parameters
            // are not listed.
            Parameter[] pa = task2.getParameters();
            cat.debug("---- Converted Parameter List. ----");
            for (int i = 0; i < pa.length; ++i) {
                cat.debug(pa[i].name + " = " + pa[i].value);
            }
            cat.debug("-----------------------------------");

            exportReport();
            task.setSuccessful(true);
            writeResultLog("");
            cat.info("[Task : " + task.getTaskId() + "] ** Task is successfully finished.");
        } catch (Throwable ex) {
            System.out.println(ex);
            ex.printStackTrace();
            task.setSuccessful(false);
            writeResultLog(ex.getMessage());
            if (ex instanceof SchedulerException) {
                cat.error(ex.getMessage(), ((SchedulerException) ex).getOriginEx());
            } else {
                cat.error(ex.getMessage(), ex);
            }
            if (PropertiesManager.isErrorNotify() || task.isRecipientErrorNotify()) {
                try {
                    String buf = handler.buildReport(task, ex.getMessage());
                    if (PropertiesManager.isErrorNotify()) {
                        cat.info("Sending mail to notify error to sender...");
                        sendMailWithRetry(buf, true, true, false);
                    }
                    if (task.isRecipientErrorNotify()) {
                        cat.info("Sending mail to notify error to recipient...");
                        sendMailWithRetry(buf, false, true, false);
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage(), e);
                }
            }
            notifyTaskFailure(ex);
            cat.info("[Task : " + task.getTaskId() + "] ** Task is unsuccessfully finished.");
        } finally {
            try {
                if (task.getOperationMode() == 2) {
                    task.setActive(false);
                    task.dump();
                } else {
                    deleteFinishedTask();
                }
                task.setState('W');
            } catch (Exception e) {
                cat.error("TaskExcute:doTaskBasicEx :" + e.getMessage());
            }
        }
    }

    /**
     * Merges the collected page info entries into one bracketed list.
     */
    private String getExportPageInfo() {
        // With nothing collected, this still returns an empty list so the exportPageInfo value
        // keeps list form.
        if (outputBuffer.toString().length() == 0) {
            return "[]";
        }

        // Each entry in outputBuffer is its own bracketed list, and joining "][" with "," merges
        // them into one list, so "[1,2][3]" becomes "[1,2,3]".
        return outputBuffer.toString().replaceAll("\\]\\[", ",");
    }

    /**
     * Writes the execution result of the task to the result log.
     */
    public void writeResultLog(String msg) {

        // A null message becomes "" so the replace below and the ErrorMsg field always have a
        // string to work with.
        if (msg == null) {
            msg = "";
        }
        StringBuffer contents = new StringBuffer();
        new StringBuffer(60);
        String now = formatNow();

        // Every entry opens with this fixed marker and the task's log header, then the date and
        // task id, and ends with one key=value line per field, separated by CRLF.
        contents.append("#\u001e#\u001e#\u001e" + task.getLogHeader() + "\r\n");
        // formatNow() follows the yyyy-MM-dd pattern, so these substrings take characters 0-3, 5-6
        // and 8-9; for example "2024-03-07 10:15:00.000" becomes "20240307".
        contents.append(now.substring(0, 4) + now.substring(5, 7) + now.substring(8, 10));
        contents.append(" : " + task.getTaskId());
        contents.append("\r\nCompletedTime=" + now + task.getCompletedTimeSuffix());
        // handler.getStatus() supplies IsSuccessful, so the value comes from the status handler
        // and not from the msg argument.
        contents.append("\r\nIsSuccessful=" + handler.getStatus());

        // The task type decides which subclass the task is cast to. Types 0, 2, 3, 5 and 6 have
        // their own branches, and every other type is cast to DataJob, so a type that is none of
        // these throws ClassCastException here.
        if (task.getTaskType() == 0) {
            contents.append("\r\nReportFile=" + ((ExportRequest) task).getReportFile());
            contents.append("\r\nParameterInfo=" + Parameter.toString(((ExportRequest) task).getParameters()));
        } else if (task.getTaskType() == 2) {
            contents.append("\r\nReportFile=" + ((ExportTask) task).getReportFile());
            Vector v = ((ExportTask) task).getDataModules();
            StringBuffer sb = new StringBuffer();
            // Each data module is written as "odiName=<name>|" followed by its comma-separated
            // name=value pairs and a closing "||"; for example two params give
            // "odiName=x|p1=1,p2=2||".
            for (int i = 0; i < v.size(); i++) {

                DataModuleInfo dmi = (DataModuleInfo) v.elementAt(i);
                sb.append("odiName=");
                sb.append(dmi.getOdiName());
                sb.append("|");
                int pCount = dmi.getParameterCount();
                for (int p = 0; p < pCount; p++) {
                    sb.append(dmi.getParameterNames()[p]);
                    sb.append("=");
                    sb.append(dmi.getParameterValues()[p]);
                    // The comma goes only between pairs, so a module with no parameters writes
                    // just "odiName=x|||".
                    if (p != pCount - 1) {
                        sb.append(",");
                    }
                }
                sb.append("||");
            }
            contents.append("\r\nParameterInfo=" + sb.toString());
        } else if (task.getTaskType() == 3) {
            contents.append("\r\nReportFile=" + ((BasicTask) task).getReportFile());
            contents.append("\r\nParameterInfo=" + Parameter.toString(((BasicTask) task).getParameters()));
        }  else if (task.getTaskType() == 5) {
            contents.append("\r\nReportFile=" + ((CompositeTask) task).getReportFile());
            contents.append("\r\nParameterInfo=" + Parameter.toString(((CompositeTask) task).getParameters()));
        }  else if (task.getTaskType() == 6) {
            // This branch writes only ReportFile and no ParameterInfo line.
            contents.append("\r\nReportFile=" + ((AViewerExportTask) task).getReportFile());
        } else {

            contents.append("\r\nReportFile=" + ((DataJob) task).getReportFile());
            contents.append("\r\nParameterInfo=" + Parameter.toString(((DataJob) task).getParameters()));
        }
        contents.append("\r\nSchedulingType=" + task.getSchedulingType());

        contents.append("\r\nExportFileList=");
        String exportFileList = "";
        if (exportFiles2 != null && exportFiles2.size() > 0) {
            int i = 0;
            // Every element but the last is followed by "|", and the last is appended after the
            // loop, so the list has no trailing separator; for example a, b, c gives "a|b|c". A
            // null or empty vector gives an empty value.
            for (; i < exportFiles2.size() - 1; i++) {
                exportFileList += exportFiles2.elementAt(i) + "|";
            }
            exportFileList += exportFiles2.elementAt(i);
        }
        contents.append(exportFileList);

        // The raw message is kept in errorMsg before the newline swap, so the field holds the
        // original text.
        this.errorMsg = msg;
        // Newlines in the message are swapped for char 31 so the whole ErrorMsg stays on one line
        // and does not break the key=value layout of the entry.
        contents.append("\r\nErrorMsg=" + msg.replace('\n', (char) 31));

        contents.append("\r\nformCategoryName=" + task.getFormCategoryName());
        contents.append("\r\ntask_name=" + task.getTaskName());
        contents.append("\r\ntask_group=" + task.getTaskGroup());
        contents.append("\r\nexportPageInfo=" + getExportPageInfo());

        // EMPTY_ARGS is static, so this lock is shared by every runner in the JVM; result entries
        // from concurrent tasks are written to the task logger one at a time and never interleave.
        synchronized (EMPTY_ARGS) {
            try {
                // A failure to open the result log is logged as fatal and swallowed, so a task is
                // never failed by its result log.
                OZLog taskLogger = getTaskLogger(); // This method will throw IOException.
                taskLogger.info(contents);
            } catch (IOException ex2) {
                cat.fatal("Fatal!!! Logging execution result is failed!! Can't open result log file!!", ex2);
            }
        }
    }

    static OZLog logger = null;
    static Hashtable registry = new Hashtable();
}
