/*
 * Fetches scheduled-task run results from ClientManager for a server, date range and task id, and
 * returns them either as JSON rows or as a file written under the temp directory. getTaskResults
 * builds one JSON object per result. exportResults chooses exportCsv or exportText, which share
 * the same steps. Each creates a per-call directory under java.io.tmpdir and uses checkInside to
 * confirm that the requested file name stays within it. It then writes a header row in the chosen
 * language and one line per result. In both forms, completedTime is split at its last " (" into a
 * finish time and an elapsed time.
 */
package oz.scheduler.task.api;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;

public class TaskResultExport extends BaseConfigHandler {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskResult");

    /**
     * JSON keys for each result object in getTaskResults. The keys "taskGroupName" and "taskID"
     * are written as literals instead.
     */
    private String taskNameKey = "taskName";
    private String finishedTimeKey = "finishedTime";
    private String elapsedTimeKey = "elapsedTime";
    private String successFlagKey = "isSuccessful";
    private String formCategoryKey = "formCategoryName";
    private String formFileNameKey = "formFileName";
    private String paramInfoKey = "paramInfo";
    private String schedulingTypeKey = "schedulingType";
    private String exportFileListKey = "exportFileList";
    private String errorMsgKey = "errorMsg";
    private String idKey = "id";

    public TaskResultExport() {
        super();
    }

    /**
     * The arguments go straight to getTaskResultList. The error table pairs "Invalid date format"
     * with 1041004 and I/O errors with 3000001, and 1041001 is the fallback.
     */
    public JSONObject getTaskResults(String serverAddr, String startDate, String endDate, String taskID) {
        JSONObject mainNode = new JSONObject();
        try {
            // Make result node
            ServerInfo server = getServerInfo(serverAddr);

            JSONArray resultArray = new JSONArray();

            TaskResult[] results = ClientManager.getInstance().getTaskResultList(server, startDate, endDate, taskID);

            String remainDate = "";
            String remainTime = "";

            for (TaskResult result : results) {

                // completedTime is split as "D (E)". For "D (12s)" the date part is "D" and the
                // elapsed part is "12s", with the closing parenthesis dropped. Without " (" idx is
                // -1, substring throws, and the whole request ends in the error branch.
                int idx = result.completedTime.lastIndexOf(" (");
                remainDate = result.completedTime.substring(0, idx);
                remainTime = result.completedTime.substring(idx + 2, result.completedTime.length() - 1);

                JSONObject resultNode = new JSONObject();
                // The id joins the task id and the finish time with "@@", so runs of the same task
                // with different finish times get distinct ids.
                resultNode.put(idKey, result.taskID + "@@" + remainDate);
                resultNode.put("taskGroupName", result.taskGroupName);
                resultNode.put(taskNameKey, result.taskName);
                resultNode.put("taskID", result.taskID);
                resultNode.put(finishedTimeKey, remainDate);
                resultNode.put(elapsedTimeKey, remainTime);
                resultNode.put(successFlagKey, result.isSuccessful);
                resultNode.put(formCategoryKey, result.formCategoryName);
                resultNode.put(formFileNameKey, result.formFileName);
                resultNode.put(paramInfoKey, result.paramInfo);
                resultNode.put(schedulingTypeKey, result.schedulingType);
                resultNode.put(exportFileListKey, result.exportFileList);
                resultNode.put(errorMsgKey, result.errorMsg);

                resultArray.put(resultNode);
            }

            mainNode.put("result", resultArray);
            mainNode.put("status", 200);
            mainNode.put("message", "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            try {
                mainNode.put("status", 500);
                mainNode.put("message", e.getMessage());

                JSONObject errTable = new JSONObject();
                errTable.put("Invalid date format", 1041004);
                errTable.put("I/O error occured", 3000001);

                mainNode.put("errorCode", getErrorCode(errTable, e, 1041001));
            } catch (JSONException e1) {
            }
        }

        return mainNode;
    }

    /**
     * Both header arrays hold twelve entries, in the same order as the twelve columns written for
     * each result row. Adding a row column means adding a header to both arrays.
     */
    String[] localizedHeaders = {"태스크 그룹", "태스크 이름", "태스크 아이디", "완료시간", "소요시간", "성공여부", "아이템 카테고리",
            "아이템 이름", "패러미터", "타입", "익스포트 리스트", "에러메세지"};

    String[] englishHeaders = {"Task Group", "Task Name", "Task ID", "Finished Time", "Elapsed Time",
            "Success or Failure", "Item Categroy", "Item Name", "Parameter", "Type", "Export List", "Error Message"};

    /**
     * "type" is compared ignoring case, so "csv" also selects CSV. Any other value produces a
     * tab-separated text file.
     */
    public Hashtable exportResults(String input) {
        JSONObject inputObj = new JSONObject(input);

        if (inputObj.getString("type").equalsIgnoreCase("CSV")) {
            return exportCsv(inputObj);
        } else {
            return exportText(inputObj);
        }
    }

    /**
     * The canonical forms drop "." and ".." segments before comparing, and Path.startsWith matches
     * whole name elements, so a name like "../x.csv" escapes the base and is refused. The check
     * runs before mkdirs, so a refused name creates no directory.
     */
    private static void checkInside(File base, File file) throws IOException {
        if (!file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath())) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }

    /**
     * Reads "serverURL", "sDate", "eDate", "taskID", "language" and "fileName". The reply is a
     * Hashtable of strings: "result" is "true" or "false", "errMsg" is the exception message,
     * "fileName" is the path and "errorCode" is the code as text. The written file is left on
     * disk.
     */
    public Hashtable exportCsv(JSONObject inputObj) {
        Hashtable result = new Hashtable();

        OutputStreamWriter writer = null;
        File saveFile = null;

        String filePath = null;

        try {
            ServerInfo server = getServerInfo(inputObj.getString("serverURL"));
            String startDate = inputObj.getString("sDate");
            String endDate = inputObj.getString("eDate");

            String taskID = inputObj.getString("taskID");

            String language = inputObj.getString("language");

            String filename;

            filename = System.getProperty("java.io.tmpdir");
            if (!filename.endsWith(File.separator)) {
                filename += File.separator;
            }

            // The current time in milliseconds names a fresh subdirectory for each call, and
            // baseDir records it for checkInside. With tmpdir "/tmp", millis 12345 and fileName
            // "report", the target becomes "/tmp/12345/report.csv".
            filename += System.currentTimeMillis();
            String baseDir = filename;
            filename += File.separator;
            filename += inputObj.getString("fileName");

            // The extension test ignores case, so "report.CSV" is kept rather than becoming
            // "report.CSV.csv".
            if (!filename.toLowerCase().endsWith(".csv")) {
                filename += ".csv";
            }

            // Assigning filePath inside the constructor call lets the error reply name the
            // attempted path. It stays null if reading the input keys fails first.
            saveFile = new File(filePath = filename);
            checkInside(new File(baseDir), saveFile);
            // mkdirs creates the timestamp directory and any subfolders named in fileName.
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdirs();
            }

            writer = new OutputStreamWriter(new FileOutputStream(saveFile), "UTF-8");

            // Make result node
            String[] headers = null;
            // Only "EN", in any case, selects the English headers. Every other language value gets
            // the localized ones.
            if (language.equalsIgnoreCase("EN")) {
                headers = englishHeaders;
            } else {
                headers = localizedHeaders;
            }

            for (String h : headers) {
                writer.write(h);
                writer.write(",");
            }

            writer.write("\n");

            TaskResult[] results = ClientManager.getInstance().getTaskResultList(server, startDate, endDate, taskID);

            String remainDate = "";
            String remainTime = "";

            for (TaskResult result2 : results) {
                // Make remain date, time
                int idx = result2.completedTime.lastIndexOf(" (");
                remainDate = result2.completedTime.substring(0, idx);
                remainTime = result2.completedTime.substring(idx + 2, result2.completedTime.length() - 1);

                writer.write(result2.taskGroupName);
                writer.write(",");
                writer.write(result2.taskName);
                writer.write(",");
                writer.write(result2.taskID);
                writer.write(",");
                writer.write(remainDate);
                writer.write(",");
                writer.write(remainTime);
                writer.write(",");
                writer.write(result2.isSuccessful);
                writer.write(",");
                writer.write(result2.formCategoryName);
                writer.write(",");
                writer.write(result2.formFileName);
                writer.write(",");
                // paramInfo is wrapped in double quotes so that commas inside it stay in one CSV
                // field. The other fields are written unquoted.
                writer.write("\"");
                writer.write(result2.paramInfo);
                writer.write("\"");
                writer.write(",");
                writer.write(result2.schedulingType);
                writer.write(",");
                writer.write(result2.exportFileList);
                writer.write(",");
                // Newlines in the error message become two spaces, so each result stays on one
                // line.
                writer.write(result2.errorMsg.replaceAll("\n", "  "));

                writer.write("\n");
                writer.flush();
            }
            writer.flush();

            result.put("result", "true");
            result.put("errMsg", "");
            result.put("fileName", saveFile.getAbsolutePath());
            result.put("errorCode", "0");

        } catch (Exception e) {
            result.put("result", "false");
            result.put("errMsg", e.getMessage());
            result.put("fileName", filePath);

            JSONObject errTable = new JSONObject();
            errTable.put("Invalid date format", 1041004);
            errTable.put("I/O error occured", 3000001);

            // The code is turned into a string to match the other Hashtable values. 1041003 is the
            // fallback when no message text matches.
            result.put("errorCode", getErrorCode(errTable, e, 1041003) + "");

        } finally {
            // The finally block hands the writer to StreamCloser on success and failure alike.
            StreamCloser.close(writer);
        }

        return result;
    }

    /**
     * Follows the same steps as exportCsv, but uses tab separators and a ".txt" extension checked
     * ignoring case, and writes paramInfo without surrounding quotes.
     */
    public Hashtable exportText(JSONObject inputObj) {
        Hashtable result = new Hashtable();

        OutputStreamWriter writer = null;
        File saveFile = null;
        String filePath = null;

        try {
            ServerInfo server = getServerInfo(inputObj.getString("serverURL"));
            String startDate = inputObj.getString("sDate");
            String endDate = inputObj.getString("eDate");

            String taskID = inputObj.getString("taskID");

            String language = inputObj.getString("language");

            String filename;

            filename = System.getProperty("java.io.tmpdir");

            if (!filename.endsWith(File.separator)) {
                filename += File.separator;
            }

            filename += System.currentTimeMillis();
            String baseDir = filename;
            filename += File.separator;
            filename += inputObj.getString("fileName");

            if (!filename.toLowerCase().endsWith(".txt")) {
                filename += ".txt";
            }

            saveFile = new File(filePath = filename);
            checkInside(new File(baseDir), saveFile);
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdirs();
            }

            writer = new OutputStreamWriter(new FileOutputStream(saveFile), "UTF-8");

            // Make result node
            String[] headers = null;
            if (language.equalsIgnoreCase("EN")) {
                headers = englishHeaders;
            } else {
                headers = localizedHeaders;
            }

            for (String h : headers) {
                writer.write(h);
                writer.write("\t");
            }

            writer.write("\n");

            TaskResult[] results = ClientManager.getInstance().getTaskResultList(server, startDate, endDate, taskID);

            String remainDate = "";
            String remainTime = "";

            for (TaskResult result2 : results) {
                // Make remain date, time
                int idx = result2.completedTime.lastIndexOf(" (");
                remainDate = result2.completedTime.substring(0, idx);
                remainTime = result2.completedTime.substring(idx + 2, result2.completedTime.length() - 1);

                writer.write(result2.taskGroupName);
                writer.write("\t");
                writer.write(result2.taskName);
                writer.write("\t");
                writer.write(result2.taskID);
                writer.write("\t");
                writer.write(remainDate);
                writer.write("\t");
                writer.write(remainTime);
                writer.write("\t");
                writer.write(result2.isSuccessful);
                writer.write("\t");
                writer.write(result2.formCategoryName);
                writer.write("\t");
                writer.write(result2.formFileName);
                writer.write("\t");
                writer.write(result2.paramInfo);
                writer.write("\t");
                writer.write(result2.schedulingType);
                writer.write("\t");
                writer.write(result2.exportFileList);
                writer.write("\t");
                // As in the CSV export, newlines in the error message become two spaces to keep
                // one line per result.
                writer.write(result2.errorMsg.replaceAll("\n", "  "));

                writer.write("\n");
                writer.flush();
            }

            writer.flush();

            result.put("result", "true");
            result.put("errMsg", "");
            result.put("fileName", saveFile.getAbsolutePath());
            result.put("errorCode", "0");
        } catch (Exception e) {
            result.put("result", "false");
            result.put("errMsg", e.getMessage());
            result.put("fileName", filePath);

            JSONObject errTable = new JSONObject();
            errTable.put("Invalid date format", 1041004);
            errTable.put("I/O error occured", 3000001);

            result.put("errorCode", getErrorCode(errTable, e, 1041003) + "");
        } finally {
            StreamCloser.close(writer);
        }

        return result;
    }
}
