/*
 * Runs one HTML-to-.ozr conversion on its own thread for a single HTML name in the repository. run
 * picks one of two paths from the configured library type. execute launches an external program
 * under the shared permit limiter, guards it with a 60-second kill timer, then builds the .ozr
 * from the produced PDF and bound.json. convert obtains the PDF and bound data from PrinterBridge
 * and then applies the same EFormBuilder step. Both paths report failure by writing error.mark
 * into the HTML's repository directory, and monitor lines are logged at REQ, EXE and END points
 * selected by eFormMonitorPoint bits 1, 2 and 4.
 */
package oz.scheduler.html2eForm;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONObject;

import oz.OZLogThreadLocal;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.PropertiesManager;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public class Html2OZExecutor extends Thread
{

    private static OZLog executeLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".Html2OZExcute");
    private static OZLog monitorLog = OZLogManager.getLogger("eform_monitor");
    /**
     * Name of the HTML file, and also of the subdirectory under the repository path where its
     * inputs and outputs are kept.
     */
    private String htmlName;
    /**
     * Selects the command JSON and the script entries; when it is empty, the fixed default names
     * are used.
     */
    private String scriptKey;

    private boolean stopped = false;

    /**
     * Appears only in the request id used for monitor lines.
     */
    private String extraInfo;

    public Html2OZExecutor(String scriptKey, String htmlName, String extraInfo)
    {
        super();
        this.scriptKey = scriptKey;
        this.htmlName = htmlName;
        this.extraInfo = extraInfo;
    }

    /**
     * Any library type other than "converter", compared case-insensitively, selects the
     * external-process path.
     */
    @Override
    public void run()
    {
        try
        {
            if(!PropertiesManager.getHtml2OZLibraryType().equalsIgnoreCase("converter")){
                this.execute();
            }else {
                this.convert();
            }
            return;
           
        }
        catch (Throwable e)
        {
            throw e;
        } 
    }

    /**
     * Builds the argument list in this order: executable, the fixed -e -1 flags, the input .html,
     * the output directory, the temp directory, the font directory, then every key/value pair of
     * the chosen JSON in its key-set order. An empty scriptKey selects the command.json entry, and
     * a missing entry throws.
     */
    private String[] buildCommand(String scriptName) throws Exception
    {

        String cmdFileName = "command.json";
        if (!StringUtil.isEmpty(scriptName))
            cmdFileName = scriptName;

        JSONObject json = (JSONObject) PropertiesManager.getHtml2OZArgumentJson().get(cmdFileName);
        if (json == null)
            throw new Exception("json file not found : " + cmdFileName);

        String repoPath = repositoryDir();
        String tempPath = repoPath + File.separator + "temp";
        ArrayList cmd = new ArrayList();
        cmd.add(PropertiesManager.getHtml2OZExecutePath());
        cmd.add("-e");
        cmd.add("-1");
        cmd.add("-i");
        cmd.add(repoPath + File.separator + htmlName + ".html");
        cmd.add("-o");
        cmd.add(repositoryDir());
        cmd.add("-t");
        cmd.add(tempPath);
        cmd.add("-f");
        cmd.add(PropertiesManager.getHtmlOZCommandFont() + File.separator + "fonts");

        if (json != null)
        {
            // Each value is cast to String, so a non-string JSON value fails with
            // ClassCastException.
            for (String key : (Set<String>) json.keySet())
            {
                cmd.add(key);
                cmd.add((String) json.get(key));
            }
        }

        return (String[]) cmd.toArray(new String[0]);
    }

    /**
     * Joins base and htmlName, then rejects any name whose canonical path falls outside base. For
     * example, with base /repo and htmlName ../x the path resolves to /x, which neither equals
     * /repo nor starts with /repo/, so IllegalArgumentException is thrown. Every caller recomputes
     * the path, so the check is repeated each time.
     */
    private String repositoryDir()
    {
        String base = PropertiesManager.getHtml2OZRepositoryPath() + File.separator;
        String dir = base + htmlName;
        try
        {
            String basePath = new File(base).getCanonicalPath();
            String dirPath = new File(dir).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!dirPath.equals(basePath) && !dirPath.startsWith(prefix))
                throw new IllegalArgumentException("invalid html name : " + htmlName);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("invalid html name : " + htmlName, e);
        }
        return dir;
    }

    /**
     * Builds a tab-separated line: event, used heap, total heap, free permits, waiting count and
     * request id. Memory uses long division before the float cast, so 10.5 MB used prints as
     * 10.0MB.
     */
    private String formatMonitorLine(String rid, String eventPrefix, int freeLength, int waitLength)
    {
        Runtime runtime = Runtime.getRuntime();

        long tm = runtime.totalMemory();
        long fm = runtime.freeMemory();
        long uMem = tm - fm;
        long byteToMegaByte = 1024L * 1024L;
        return eventPrefix
                + "\t | "
                + (float) (uMem / byteToMegaByte) + "MB"
                + "\t | "
                + (float) (tm / byteToMegaByte) + "MB"
                + "\t | "
                + freeLength
                + "\t | "
                + waitLength
                + "\t | "
                + rid
                + "\t";
    }

    /**
     * Writes to the thread-local monitor logger when log routing is enabled, otherwise to the
     * static monitor logger.
     */
    private void logMonitor(String rid, String eventPrefix, int freeLength, int waitLength)
    {
        if (PropertiesManager.isLogRouterEnabled())
        {
            OZLog logger = OZLogThreadLocal.getSCEFormMonitor("eform_monitor");
            logger.info(formatMonitorLine(rid, eventPrefix, freeLength, waitLength));
        } else
        {
            monitorLog.info(formatMonitorLine(rid, eventPrefix, freeLength, waitLength));
        }
    }

    /**
     * Makes the same logger choice as logMonitor, but returns the logger so it can be passed to
     * PrinterBridge.
     */
    private OZLog monitorLogger()
    {
        if (PropertiesManager.isLogRouterEnabled())
        {
            return OZLogThreadLocal.getSCEFormMonitor("eform_monitor");
        } else
        {
            return monitorLog;
        }
    }

    /**
     * Collects the child's merged output lines with no separators between them. It is read only to
     * build the error text when the exit code is non-zero.
     */
    private StringBuffer outputBuffer = new StringBuffer();

    public void execute()
    {
        Process p = null;
        Timer timer = null;
        TimerTask killTask = null;
        int waitFor = 0;

        // The limiter is the static one created by the Html2OZCheck constructor, so an
        // Html2OZCheck must exist before execute runs.
        PermitLimiter sema = Html2OZCheck.sema;
        String rid = scriptKey + ";" + htmlName + ";" + extraInfo;
        // REQ is logged for points 1, 3, 5 and 7, before acquiring a permit. The waiting count
        // adds 1 to include this request.
        if (LogConfigurator.eFormMonitorPoint == 1 || LogConfigurator.eFormMonitorPoint == 3 || LogConfigurator.eFormMonitorPoint == 5
                || LogConfigurator.eFormMonitorPoint == 7)
            logMonitor(rid, "REQ", sema.availablePermits(), sema.getQueueLength() + 1);
        // Blocks until a permit is free; the finally block releases it.
        sema.acquire();

        try
        {
            if (LogConfigurator.eFormMonitorPoint == 2 || LogConfigurator.eFormMonitorPoint == 3 || LogConfigurator.eFormMonitorPoint == 6
                    || LogConfigurator.eFormMonitorPoint == 7)
                logMonitor(rid, "EXE", sema.availablePermits(), sema.getQueueLength());

            ProcessBuilder pb = new ProcessBuilder(buildCommand(scriptKey));
            // Merging stderr into stdout lets the single reader below drain both streams.
            pb.redirectErrorStream(true);
            p = pb.start();
            timer = new Timer();

            killTask = new ProcessKillTask(this, p);
            // Destroys the child after 60 seconds. That closes its output so the read loop ends,
            // and a non-zero exit status then leads to the error-text path.
            timer.schedule(killTask, 60 * 1000);
            // Registering the process lets Html2OZCheck.cleanUpProcess destroy it at shutdown.
            Html2OZCheck.addProcess(p);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = "";
            while ((line = in.readLine()) != null)
            {
                outputBuffer.append(line);
            }
            // The kill timer is cancelled only after the child has exited on its own.
            waitFor = p.waitFor();
            killTask.cancel();
            killTask = null;
            timer.cancel();
            timer = null;
        }
        catch (Exception e)
        {
            executeLog.error(e);
            writeErrorMark(e);
            return;
        }
        finally
        {
            try
            {
                // removeProcess returns true only while the process is still registered, so
                // destroy is skipped if cleanup already took it. If start failed, p is null,
                // remove returns false, and nothing is destroyed.
                if (Html2OZCheck.removeProcess(p))
                    p.destroy();
                sema.release();
            }
            catch (Exception e)
            {
                executeLog.error(e.getMessage(), e);
            }
            finally
            {
                p = null;
            }
            // END is logged for points 4 through 7, after the permit is released.
            if (LogConfigurator.eFormMonitorPoint == 4 || LogConfigurator.eFormMonitorPoint == 5 || LogConfigurator.eFormMonitorPoint == 6
                    || LogConfigurator.eFormMonitorPoint == 7)
                logMonitor(rid, "END", sema.availablePermits(), sema.getQueueLength());
        }

        // On a non-zero exit, error.mark receives the code followed by the output with [ERROR]
        // tags removed. For example, exit 2 with output "[ERROR]bad font" gives "Cannot run
        // program, error = 2bad font".
        if (waitFor != 0)
        {

            StringBuffer sb = new StringBuffer();
            sb.append("Cannot run program, error = ");
            sb.append(waitFor);
            sb.append(outputBuffer.toString().replace("[ERROR]", ""));
            writeErrorText(sb.toString());
            return;
        }

        FileOutputStream os = null;
        try
        {
            byte[] pdfbytes;

            // scriptKey selects the converter script; converter.js is the default.
            String scriptName = "converter.js";
            if (!StringUtil.isEmpty(scriptKey))
                scriptName = scriptKey;

            String ozrjs = (String) PropertiesManager.getHtml2OZConverterJs().get(scriptName);
            if (ozrjs == null)
                throw new Exception("Script file not found :" + scriptName);
            
            // bound.json and <htmlName>.html.pdf are read from the same directory the command was
            // given as its -o output.
            String boundString = new String(StreamUtils.readAllBytes(new FileInputStream(repositoryDir() + File.separator + "bound.json")), "UTF-8");

            pdfbytes = EFormBuilder.build(StreamUtils.readAllBytes(new FileInputStream(repositoryDir() + File.separator + htmlName + ".html.pdf")),
                    boundString, ozrjs, PropertiesManager.getOZFormParams());

            // The result is written as <htmlName>.ozr in that directory.
            os = new FileOutputStream(repositoryDir() + File.separator + htmlName + ".ozr");
            os.write(pdfbytes, 0, pdfbytes.length);
            os.flush();
            os.close();
        }
        catch (Throwable e)
        {
            // For a SchedulerException, the log records its origin exception rather than the
            // wrapper.
            if (e instanceof SchedulerException)
            {
                executeLog.error(e.getMessage(), ((SchedulerException) e).getOriginEx());
            } else
            {
                executeLog.error(e.getMessage(), e);
            }
            writeErrorMark(e);
            return;
        }
        finally
        {
            StreamCloser.closeQuietly(os);
        }
    }

    /**
     * Defaults to ozr.js and converter.js; a non-empty scriptKey replaces both names.
     */
    public void convert()
    {
        FileOutputStream os = null;
        try
        {
            String rid = scriptKey + ";" + htmlName + ";" + extraInfo;
            String scriptName = "ozr.js";
            String converterScriptName = "converter.js";
            if (!StringUtil.isEmpty(scriptKey))
            {
                scriptName = scriptKey;
                converterScriptName = scriptKey;
            }

            String ozrjs = (String) PropertiesManager.getHtml2OZOZRJs().get(scriptName);
            if (ozrjs == null)
                throw new Exception("Script file not found :" + scriptName);;
            
            // The pool is configured again on every conversion. The idle duration is taken in
            // minutes and converted to milliseconds, so 5 becomes 300000.
            PrinterBridge.config(PropertiesManager.getHtml2OZExecutePath(), PropertiesManager.getHtml2OZConcurrentcount(),
                    PropertiesManager.getHtml2OZMinIdle(), PropertiesManager.getHtml2OZMaxIdle()
                    , PropertiesManager.getHtml2OZMinEvictableIdleDuration() * 60 * 1000);

            // Element 0 of the result is used as the PDF bytes and element 1 as the bound JSON
            // string.
            Object[] args = PrinterBridge.execSingle(monitorLogger(),
                    repositoryDir() + File.separator + htmlName + ".html", ozrjs, rid, LogConfigurator.eFormMonitorPoint);

            byte[] pdfbytes = (byte[]) args[0];
            String boundString = (String) args[1];

            String converterjs = (String) PropertiesManager.getHtml2OZConverterJs().get(converterScriptName);
            if (converterjs == null)
                throw new Exception("Script file not found :" + converterScriptName);

            byte[] pdfbytes1 = EFormBuilder.build(pdfbytes, boundString, converterjs, PropertiesManager.getOZFormParams());

            os = new FileOutputStream(repositoryDir() + File.separator + htmlName + ".ozr");

            os.write(pdfbytes1, 0, pdfbytes1.length);
            os.flush();
            os.close();
        }
        catch (Throwable e)
        {
            if (e instanceof SchedulerException)
            {
                executeLog.error(e.getMessage(), ((SchedulerException) e).getOriginEx());
            } else
            {
                executeLog.error(e.getMessage(), e);
            }
            // Unwraps InvocationTargetException so that error.mark holds the underlying cause.
            if (e instanceof InvocationTargetException)
                writeErrorMark(((InvocationTargetException) e).getTargetException());
            else
                writeErrorMark(e);
            return;
        }
        finally
        {
            StreamCloser.closeQuietly(os);
        }

    }

    /**
     * Overwrites error.mark with the exception message in UTF-8, or with the full stack trace when
     * the message is empty. Any failure, including a rejected html name, is swallowed.
     */
    private void writeErrorMark(Throwable ex)
    {
        BufferedOutputStream bos = null;
        try
        {
            bos = new BufferedOutputStream(new FileOutputStream(repositoryDir() + File.separator + "error.mark"));

            if (!StringUtil.isEmpty(ex.getMessage()))
            {
                bos.write(ex.getMessage().getBytes("UTF-8"));
            } else
            {
                String error = StringUtil.stackTraceToString(ex);
                bos.write(error.getBytes("UTF-8"));
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            StreamCloser.closeQuietly(bos);
        }

    }

    /**
     * Overwrites the same error.mark file with the given text; write failures are ignored.
     */
    private void writeErrorText(String text)
    {
        BufferedOutputStream bos = null;
        try
        {
            bos = new BufferedOutputStream(new FileOutputStream(repositoryDir() + File.separator + "error.mark"));

            bos.write(text.getBytes("UTF-8"));
        }
        catch (Exception e)
        {

        }
        finally
        {
            StreamCloser.closeQuietly(bos);
        }

    }
    

   

}
