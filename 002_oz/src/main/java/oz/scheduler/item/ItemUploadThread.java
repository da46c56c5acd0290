/*
 * Uploads the files of one scheduled item into the repository on its own thread and records the
 * outcome. PeriodicallyCheckItem starts one thread per due item. doItemUpload resets the schedule,
 * runs uploadFiles, advances the next run time with a success flag and appends a record to a
 * per-server result log. In finally it removes the item from the shared vector and sets state 'W'.
 * Per-file problems do not abort the run; they collect in output, joined by "|oz|", and a
 * non-empty output marks the logged result as failed. The static item vectors and the
 * result-logger table are shared by all upload threads.
 */
package oz.scheduler.item;

import com.ralreto.log4oz.ICategory;
import com.ralreto.log4oz.IDailyRollingFileAppender;
import com.ralreto.log4oz.IRollingFileAppender;
import com.ralreto.log4oz.OZAppenderSuper;
import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;
import oz.util.ArrayJoiner;
import oz.util.OZServerSystem;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

/**
 * <p>
 * Title: ItemUploadThread.java
 * </p>
 * <p>
 * Description: <br>
 * ItemUploadThread class, 定期上传项目的执行线程<br>
 * </p>
 */
public class ItemUploadThread extends Thread {

    /**
     * logger
     */
    protected OZLog cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".ItemExcute");

    /**
     * Shared list of per-server vectors, handed over by PeriodicallyCheckItem.run; its monitor is
     * the checker's own lock, so removal here waits until the checker is in its timed wait.
     */
    private static Vector itemVectors;

    /**
     * writeResultLog cuts the yyyyMMdd date out of this format by fixed character positions, so
     * the first ten characters must keep this layout.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private ItemInfo item;

    private ItemProgress status;

    /**
     * Collects per-file error messages from uploadFiles, separated by "|oz|"; on a run that
     * completes, its contents become the record's ErrorMsg.
     */
    private StringBuffer output = new StringBuffer();

    /**
     * Thread需要执行的任务信息列表
     *
     * @param v Vector : Thread需要执行的任务信息列表
     */
    public static void setItemVectors(Vector v) {
        itemVectors = v;
    }

    /**
     * 构造方法
     *
     * @param item1 ItemInfo : 需上传的项目对象
     */
    public ItemUploadThread(ItemInfo item1) {

        super("Task : " + item1.getItemFileName());

        item = item1;
        status = new ItemProgress();

    }

    /**
     * Thread需要执行处理
     */
    public void run() {

        try {
            doItemUpload();
        }
        catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * 执行处理项目上传
     *
     */
    private void doItemUpload() {

        // The next run time is updated before the record is written. The finally block removes the
        // item and sets state 'W' whichever path was taken, even if writing the log fails.
        try {
            //重置定期上传时间信息
            item.resetSchedule();

            //进入Item upload処理
            cat.info("[Schedule item upload : " + item.getItemFileName() +
                     "] ** is started.");
            //对所有从需要上传的文件进行上传处理
            uploadFiles();

            //需要处理某天下个定期上传时间
            item.updateNextRunTime(true);

            //写到上传结果log文件中
            writeResultLog(output.toString());

            //归档处理完成
            cat.info("[Schedule item upload : " + item.getItemFileName() +
                     "] ** is successfully finished.");
        }
        catch (Throwable ex) {
            // On any failure the next run time is still advanced, passing false. The exception's
            // message, or its toString when the message is empty, becomes the record's ErrorMsg.
            System.out.println(ex);
            ex.printStackTrace();
            //需要处理某天下个定期上传时间
            item.updateNextRunTime(false);
            //写到上传结果log文件中
            writeResultLog(StringUtil.isEmpty(ex.getMessage()) ? ex.toString() : ex.getMessage());
            //错误归档
            if (ex instanceof SchedulerException) {
                // A SchedulerException is logged with its getOriginEx() value as the throwable
                // instead of the wrapper itself.
                cat.error(ex.getMessage(), ( (SchedulerException) ex).getOriginEx());
            }
            else {
                cat.error(ex.getMessage(), ex);
            }
            cat.info("[Schedule item upload : " + item.getItemFileName() +
                     "] ** is unsuccessfully finished.");
        }
        finally {
            try {

                // If the removal throws, setState('W') is skipped and the exception is only
                // logged.
                removeFromItemVector();
                item.setState('W');

            }
            catch (Exception e) {
                cat.error("Schedule item upload:doItemUpload :" + e.getMessage());
            }
        }
    }

    /**
     * 对单个项目下所有从项目进行上传处理
     *
     * @throws SchedulerException ---------SchedulerException
     */
    private final void uploadFiles() throws SchedulerException {

        // Progress is advanced once before any work and once after the loop; on an exception the
        // second step is not taken, which writeResultLog's status reflects.
        status.advanceStep();
        // One slot per request entry, so finally can close every opened stream; slots for files
        // that were not found stay null.
        InputStream[] is = null;

        try {

            OZFrameworkRepositoryExAPI repository = item.createRepositoryApi(false);
            String categoryName = item.getPId();
            String memo = item.getComment();

            // Create item category
            if (!categoryName.equalsIgnoreCase("/") &&
                !repository.hasTheCategory(categoryName)) {

                // A base of "/" is never created; any other missing base category is created level
                // by level.
                ensureCategoryPath(repository, categoryName, memo);
            }

            File file = new File(item.itemFullFileName);
            // Source files are read from itemRepository/<itemFileName>/<cID>/<iName> beside the
            // item file.
            File iR = new File(file.getParent() + File.separator +
                               "itemRepository" + File.separator +
                               item.itemFileName);

            // upload each requested item file
            JSONArray reqArray = item.getProperties().getJSONArray("req");
            JSONObject reqObject = null;
            is = new InputStream[reqArray.length()];

            for (int i = 0; i < reqArray.length(); i++) {
                reqObject = null;
                reqObject = reqArray.getJSONObject(i);

                // Each request entry names a file (iName), its sub category under the base (cID)
                // and a description.
                String iName = reqObject.getString("iName");
                String cID = reqObject.getString("cID");
                String desc = reqObject.getString("desc");

                //カテゴリ名をこちらで修正
                String category = normalizePath(categoryName + cID);

                // create sub category
                if (!repository.hasTheCategory(category)) {
                    // The sub category is the base and cID joined with no separator and then
                    // normalized, so "/base" + "/sub" gives "/base/sub" while "/base" + "sub"
                    // gives "/basesub"; missing levels are created one by one.
                    ensureCategoryPath(repository, category, memo);
                }

                // Repository path of the item, e.g. category "/base/sub" and iName "a.ozr" give
                // "/base/sub/a.ozr".
                String itemName = normalizePath(category + "/" + iName);
                int[] iIDs = new int[1];
                String[] errorMessages = new String[1];

                File sourceItem = new File(PathNormalizer.normalize(
                    iR.getAbsolutePath() + File.separator +
                    cID), iName);

                // A file is uploaded only if it exists and its path lies under the item repository
                // directory; otherwise it is reported as not found and the loop moves on.
                if (StringUtil.isUnderPath(sourceItem.getPath(), iR.getPath()) && sourceItem.exists()) {
                    is[i] = new BufferedInputStream(new FileInputStream(
                        sourceItem));

                    // create new item
                    if (!repository.hasTheItem(itemName)) {

                        // Creates the item as a single-element batch; iIDs and errorMessages are
                        // one-element output arrays, and a non-empty message is appended to
                        // output.
                        repository.createItem(
                            new String[] {iName},
                            new String[] {desc},
                            new String[] {category},
                            new boolean[] {
                            false}, new InputStream[] {is[i]}, memo, iIDs, errorMessages);

                        if (!StringUtil.isEmpty(errorMessages[0])) {
                            if (output.length() != 0) {
                                output.append("|oz|");
                            }
                            output.append(errorMessages[0]);
                        }
                    }
                    // check out and check in item
                    else {
                        // If the current user already holds the checkout, checkout is skipped. A
                        // failed checkout that returns a message is recorded, and the entry is
                        // skipped by continue without a check-in.
                        if (repository.isCheckOutUser(new String[] {
                            itemName})[0]) {
                            // already checked out, check in directly
                        }
                        else if (!repository.checkOutItem(new String[] {
                            itemName},
                            new String[] {""},
                            new long[] {System.currentTimeMillis()},
                            new boolean[] {
                            false}, new String[] {memo}, iIDs, errorMessages,
                            true)[0]) {
                            if (!StringUtil.isEmpty(errorMessages[0])) {
                                if (output.length() != 0) {
                                    output.append("|oz|");
                                }
                                output.append(errorMessages[0]);
                                continue;
                            }
                        }

                        boolean[] ret = null;
                        // The overload that takes a description is used only when the item has
                        // exactly one request entry and desc is non-empty; with several entries,
                        // desc is not passed on check-in.
                        if (is.length == 1 && !StringUtil.isEmpty(desc)) {
                            ret = repository.checkInItem(new String[] {
                                itemName},
                                                         new boolean[] {false},
                                                         new InputStream[] {is[i]},
                                                         new String[] {desc},
                                                         memo, new boolean[] {
                                false}, iIDs, errorMessages);
                        }
                        else {
                            ret = repository.checkInItem(new String[] {
                                itemName},
                                                         new boolean[] {false},
                                                         new InputStream[] {is[i]},
                                                         memo,
                                                         new boolean[] {false},
                                                         iIDs, errorMessages);
                        }
                        // A check-in error is recorded only when the call reports failure and also
                        // supplies a message.
                        if (!ret[0] && !StringUtil.isEmpty(errorMessages[0])) {
                            if (output.length() != 0) {
                                output.append("|oz|");
                            }
                            output.append(errorMessages[0]);
                        }
                    }

                }
                else {
                    // A missing or out-of-directory file is both added to output and logged as a
                    // warning.
                    if (output.length() != 0) {
                        output.append("|oz|");
                    }
                    output.append("[File Not Found : " + iName +
                                  "] Item upload failed.");

                    cat.warn("[File Not Found : " + iName +
                             "] Item upload failed.");
                }

            }
            status.advanceStep();
        }
        catch (Exception ex) {
            // Any exception aborts the remaining entries and is rethrown as a SchedulerException
            // carrying only the message, so doItemUpload takes its failure path.
            throw new SchedulerException(ex.getMessage());
        }
        finally {
            // Streams are closed only after the loop, because the repository calls receive them
            // directly.
            if (is != null) {
                for (int i=0;i<is.length;i++) {
                    StreamCloser.close(is[i]);
                }
            }
        }
    }

    /**
     * Check category
     *
     * @param repository OZFrameworkRepositoryExAPI
     * @param categoryPath String
     * @param memo String
     * @throws OZCPException
     */
    private void ensureCategoryPath(OZFrameworkRepositoryExAPI repository,
                                    String categoryPath, String memo) throws OZCPException {
        String parentName = "";
        // siIDs and errorMessages are reused for every level; only element 0 is read.
        int[] siIDs = new int[1];
        String[] errorMessages = new String[1];
        String categoryName = "";
        // Walks the path one segment at a time and skips empty segments, so "/a//b" checks "/a"
        // and then "/a/b", creating each missing level. The first level whose creation returns a
        // message stops the walk with OZCPException.
        String[] items = categoryPath.split("/");
        for (String item : items) {
           if (StringUtil.isEmpty(item)) {
             continue;
           }
           categoryName += "/" + item;
           System.out.println("categoryName=" + categoryName);
           if (!repository.hasTheCategory(categoryName)) {
             String[] splitName = ArrayJoiner.splitPath(categoryName);
             parentName = splitName[1];
             repository.createCategory(new String[]{parentName}, new
                                       String[]{splitName[0]}, memo, siIDs,
                                       errorMessages);
             if (!StringUtil.isEmpty(errorMessages[0])) {
               throw new OZCPException(errorMessages[0]);
             }
           }
         }

    }

    /**
     * normalizePath
     * 路径名を修正して返します。
     *
     * @param value String
     * @return String
     */
    public String normalizePath(String value) {
        // Collapses slashes and backslashes into single "/" separators and drops a trailing one. A
        // leading slash or backslash becomes one leading "/", e.g. \a\\b/ becomes "/a/b".
        if (StringUtil.isEmpty(value))
            return "";
        if (value.equalsIgnoreCase("//") || value.equalsIgnoreCase("/\\"))
            return "/";
        StringBuffer result = new StringBuffer();
        StringTokenizer st = null;
        if (value.charAt(0) == '\\' || value.charAt(0) == '/') {
            result.append('/');
            st = new StringTokenizer(value.substring(1, value.length()),
                                     "/\\");
        }
        else {
            st = new StringTokenizer(value, "/\\");
        }
        while (st.hasMoreTokens()) {
            result.append(st.nextToken() + "/");
        }
        // For "/" or "///" the buffer holds only "/", which is removed here, so those inputs
        // return ""; only "//" and "/\" map to "/" above.
        if (result.charAt(result.length() - 1) == '/') {
            int len = result.length();
            result.replace(len - 1, len, "");
        }

        return result.toString();
    }

    private StringBuffer logBuffer = new StringBuffer();

    /**
     * 写到上传结果log文件中
     *
     * @param errorMsg String : 成功或是失败时的附带信息
     */
    private void writeResultLog(String errorMsg) {

        // A null message counts as success, because the emptiness check below decides
        // IsSuccessful.
        if (errorMsg == null) {
            errorMsg = "";
        }

        StringBuffer sb = new StringBuffer();
        StringBuffer temp = new StringBuffer(60);

        //取得log发生日期和时间
        String timeStamp = formatTimestamp();

        // The record header is three "#" characters, each followed by U+001E, then the server
        // login. Record lines end with CRLF, and the next line starts with the date as yyyyMMdd,
        // cut from the timestamp's yyyy-MM-dd prefix by skipping the dashes at positions 4 and 7.
        sb.append("#\u001e#\u001e#\u001e" +
                  item.getServerLogin() + "\r\n");

        //日期 (yyyyMMdd)
        sb.append(timeStamp.substring(0, 4) +
                  timeStamp.substring(5, 7) +
                  timeStamp.substring(8, 10));

        sb.append(" : " + item.getItemFileName());

        sb.append("\r\ntaskName=" + item.getTaskName());
        sb.append("\r\nCompletedTime=" + timeStamp +
                  item.getScheduleDescription());

        // A non-empty message, including per-file errors gathered in output on an otherwise
        // completed run, logs the failed status.
        if (StringUtil.isEmpty(errorMsg)) {
            sb.append("\r\nIsSuccessful=" + status.getStatus());
        }
        else {
            sb.append("\r\nIsSuccessful=" + status.getFailedStatus());
        }
        sb.append("\r\nCategory=" + item.getPId());
        String item_list = "";

        JSONArray reqArray = item.getProperties().getJSONArray("req");
        JSONObject firstReqObject = reqArray.getJSONObject(0);
        String category = item.getPId();
        String itempath = item.getPId();
        // With exactly one request entry, ItemName is the normalized base/iName/cID path (iName
        // first, then cID); otherwise it is the base category alone.
        if (reqArray.length() == 1) {
            itempath = PathNormalizer.normalize(item.getPId() +
                                             File.separator +
                                             firstReqObject.getString("iName") +
                                             File.separator +
                                             firstReqObject.getString("cID"));
        }
        sb.append("\r\nItemName=" + itempath);
        sb.append("\r\nItemList=");

        String iPath;
        String fileName;
        JSONObject reqObject;
        for (int i = 0; i < reqArray.length(); i++) {
            reqObject = reqArray.getJSONObject(i);
            fileName = reqObject.getString("iName");
            // ItemList entries are cID/iName under the base, each normalized and followed by "|".
            // For base "/base", cID "sub" and iName "x" the entry is "/base/sub/x|"; a base of "/"
            // is left out so no double slash appears.
            if (category.equalsIgnoreCase("/")) {
                iPath = reqObject.getString("cID");
            }
            else {
                iPath = category + "/" +
                        reqObject.getString("cID");
            }
            item_list += PathNormalizer.normalize(iPath + "/" + fileName) + "|";
        }

        sb.append(item_list);
        sb.append("\r\nUser=" + item.getServerId());
        errorMessage = errorMsg;
        // Line feeds in the message become U+001F, so the ErrorMsg value cannot start a new line
        // in the record.
        sb.append("\r\nErrorMsg=" + errorMsg.replace('\n', '\u001f'));

        // Log書き出し処理
        synchronized (EMPTY_ARGS) {
            // The static lock serializes every upload thread while the shared result logger is
            // looked up or configured and the record is written. Records from parallel uploads
            // therefore do not interleave, and each logger is set up once.
            try {
                openResultLogger().info(sb);
            }
            catch (IOException ioe) {
                cat.fatal("Fatal!!! Logging execution result is failed!! Can't open result log file!!", ioe);
            }
        }
    }

    /**
     * Static lock object for result-log writes, shared by every upload thread.
     */
    private static final Object[] EMPTY_ARGS = new Object[0];

    private String errorMessage = "";

    /**
     * SimpleDateFormat is not thread-safe, so access goes through this method, which is
     * synchronized on the instance that owns the formatter.
     */
    private synchronized String formatTimestamp() {
        return dateFormat.format(new Date());
    }

    /**
     * Last logger returned by openResultLogger; it is shared statically and assigned only while
     * the EMPTY_ARGS lock is held.
     */
    static OZLog scheduledItemLogger = null;

    /**
     * Names of result loggers that already have an appender; each value is the name itself, and
     * only the key is checked.
     */
    static Hashtable loggers = new Hashtable();

    /**
     * Open result log
     *
     * @return OZLog
     * @throws IOException
     */
    private final OZLog openResultLogger() throws IOException {
        // There is one result logger per server directory, named <dir>/ScheduledItem and writing
        // to <itemInfoDir>/<dir>/result.log. A name seen before is returned without adding another
        // appender, which would duplicate every record.
        String key = item.getServerInfo().getDirName();
        String loggerName = key + "/" + "ScheduledItem";
        Object category = loggers.get(loggerName);
        if (category != null) {
            return scheduledItemLogger = OZLogManager.getLogger(loggerName);
        }

        scheduledItemLogger = OZLogManager.getLogger(loggerName);

        scheduledItemLogger.setPriority("INFO");
        OZAppenderSuper appender;
        String fileName = PropertiesManager.getItemInfoDir() +
                          '/' + key + '/' +
                          "result.log";

        // The rolling policy comes from PropertiesManager: size-based rolling uses the max backup
        // index and max file size, and daily rolling uses the date pattern.
        appender = selectAppender(PropertiesManager.getResultAppenderType());

        appender.setName(loggerName);
        if (appender instanceof IRollingFileAppender) {
            ( (IRollingFileAppender) appender).setFile(fileName);
            ( (IRollingFileAppender) appender).setImmediateFlush(true);
            ( (IRollingFileAppender) appender).setAppend(true);
            ( (IRollingFileAppender) appender).setMaxBackupIndex(StringUtil.
                toInt(PropertiesManager.getMaxResultBackupIndex() + ""));

            ( (IRollingFileAppender) appender).setMaxFileSize(PropertiesManager.
                getMaxResultFileSize() + "");
        }

        if (appender instanceof IDailyRollingFileAppender) {
            ( (IDailyRollingFileAppender) appender).setFile(fileName);
            ( (IDailyRollingFileAppender) appender).setDatePattern(
                PropertiesManager.getResultDatePattern());
            ( (IDailyRollingFileAppender) appender).setImmediateFlush(true);
        }

        // set layout
        if (appender.getClass().getPackage().toString().endsWith("logback")) {
            // Both branches use the message-plus-newline layout, so the record's own CRLF lines
            // are written unchanged.
            appender.setLayout("%m%n");
        }
        else {
            appender.setLayout("%m%n");
        }

        appender.activateOptions();
        ( (ICategory) scheduledItemLogger).addAppender(appender);
        try {
            // setAdditivity is called by reflection, and any failure, including getMethod throwing
            // for a missing method, is ignored; passing false keeps records out of parent loggers'
            // appenders.
            Method m = scheduledItemLogger.getClass().getMethod("setAdditivity",
                boolean.class);
            if (m != null) {
                m.invoke(scheduledItemLogger, new Object[] {Boolean.FALSE});
            }
        }
        catch (Throwable t) {}

        // The name is registered only after setup completes; if setup throws, the next call
        // configures the logger again.
        loggers.put(loggerName, loggerName);
        return scheduledItemLogger;
    }

    /**
     * Init appender
     *
     * @param type String
     * @return OZAppenderSuper
     */
    private OZAppenderSuper selectAppender(String type) {
        // A type equal to the default rolling type, ignoring case, selects size-based rolling; any
        // other value selects daily rolling.
        if (type.equalsIgnoreCase(PropertiesManager.getDefaultRollingType())) {
            return createRollingAppender();
        }
        else {
            return createDailyRollingAppender();
        }
    }

    private OZAppenderSuper createRollingAppender() {
     try {
         // The appender comes from OZServerSystem.getAppender with three candidate class names;
         // any failure is rethrown as IllegalArgumentException naming the type.
         OZAppenderSuper appender = (OZAppenderSuper) OZServerSystem.getAppender(
             "com.ralreto.log4oz.ver2.OZRollingFileAppender",
             "com.ralreto.log4oz.OZRollingFileAppender",
             "com.ralreto.logback.OZRollingFileAppender");
         return appender;
     }
     catch (Throwable ex) {
         throw new IllegalArgumentException("Illeagal Appender Type : " + "RollingFile");
     }
 }

 private OZAppenderSuper createDailyRollingAppender() {
     try {
         // Besides creating the appender, sets the date pattern and immediate flush, which
         // openResultLogger sets again before activation.
         OZAppenderSuper appender = (OZAppenderSuper) OZServerSystem.getAppender(
             "com.ralreto.log4oz.ver2.OZDailyRollingFileAppender",
             "com.ralreto.log4oz.OZDailyRollingFileAppender",
             "com.ralreto.logback.OZDailyRollingFileAppender");
         ((IDailyRollingFileAppender) appender).setDatePattern(PropertiesManager.getResultDatePattern());
         ( (IDailyRollingFileAppender) appender).setImmediateFlush(true);
         return appender;
     }
     catch (Throwable ex) {
         throw new IllegalArgumentException("Illeagal Appender Type : " + "DailyRollingFile");
     }
 }

    /**
     * 把config对象从itemInfoVector中删除
     */
    private final void removeFromItemVector() {
        // Takes the same lock that PeriodicallyCheckItem.run holds while scanning, so removal
        // proceeds only while the checker is waiting.
        synchronized (itemVectors) {

            // The item file is deleted first; a failed delete is only logged, and removal
            // continues.
            if (!item.deleteItemFile()) {
                cat.error("[fileName : " + item.getItemFullFileName() +
                                 "] Can't delete a item-info file.");
            }
            //item を格納する vector
            Vector itemInfoVector = null;

            ServerInfo si = item.getServerInfo();
            // Finds the per-server vector whose element 0 equals this item's ServerInfo, then
            // removes the item from it using equals.
            for (int i = 0; i < itemVectors.size(); i++) {
                //itemInfoVector を取得
                itemInfoVector = (Vector) itemVectors.elementAt(i);

                //itemInfoVector の0番目要素のServerInfo と現在の item の ServerInfo を比べる
                if (si.equals(itemInfoVector.elementAt(0))) {
                    break;
                }
            }

            //itemInfoVector の中に配置してる ItemInfo を削除
            if (!itemInfoVector.removeElement(item)) {
                cat.error("[Item Upload : " + item.getItemFileName() +
                                 "] Can't find config object in itemInfoVector object.");

            }

            //Log書き出し処理
            cat.info("%% Because item [" + item.getItemFileName() +
                     "] has no more scheduled running time, item is deleted. %%");
        }
    }
}
