/*
 * Serves the web console's scheduler task REST calls by relaying each request to the scheduler
 * over a TCP channel and returning the scheduler's JSON reply. The HTTP method selects the
 * handler: GET reads a task, POST adds one, PUT modifies one and DELETE removes one. Add and
 * modify first flatten the nested configMap and exportMap of the request body into two flat string
 * maps: task settings and viewer/export settings. In these maps booleans become "check" or an
 * empty string and each child report's keys get an index prefix. The flat maps replace the
 * originals, and the repository login is attached as serverinfoMap. Every handler releases its
 * channel in a finally block and turns any exception into a JSON body with status 500, a message
 * and an error code.
 */
package oz.webconsole.v1.config.scheduler;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;
import java.util.LinkedHashMap;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleTask;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleTask;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Task extends BaseRestfulService {
    // Logger
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Task");
    /**
     * Names that validParameter must find among the request parameters before a task is looked up.
     */
    private static final String infoParamNames[] = {"ip", "port", "taskID"};
    /**
     * Body keys that validParameterEx checks for both add and modify, because both build the same
     * flattened payload.
     */
    private static final String addParamNames[] = {"ip", "port", "configMap", "exportMap"};
    /**
     * Body keys checked before a removal request is forwarded; taskIDs is passed through to the
     * scheduler unchanged.
     */
    private static final String removeParamNames[] = {"ip", "port", "taskIDs"};
    String classNameKey = "ude.classname";
    /**
     * Appears in the incoming exportMap and its children as "true"/"false", and is written to the
     * outgoing maps as "check" or "".
     */
    private String externalProgramCheckKey = "external_program_check";
    private String externalProgramCommandKey = "external_program_command";

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        // GET and POST are matched case-sensitively, but PUT and DELETE are matched ignoring case.
        // Any other method falls through and writes no response.
        if (req.getMethod().equals("GET")) {
            sendAsJson(res, getInfo(req));
        } else if (req.getMethod().equals("POST")) {
            sendAsJson(res, add(req));
        } else if (req.getMethod().equalsIgnoreCase("PUT")) {
            sendAsJson(res, modify(req));
        } else if (req.getMethod().equalsIgnoreCase("DELETE")) {
            sendAsJson(res, remove(req));
        }
    }

    /**
     * Returns the scheduler's JSON for one task, or an error JSON. The channel is opened only
     * after validation has returned.
     */
    public String getInfo(OZHttpServletRequest req) {
        String responseStr = "";
        SCHDTCPChannel schdChannel = null;
        try {
            String serverURL = getRequestURI(req);
            String taskID = getParameter(req, "taskID");
            validParameter(req, infoParamNames);
            schdChannel = getChannel(req);
            schdChannel.connect();
            OZSCHDRequestWebConsoleTask msg = new OZSCHDRequestWebConsoleTask();
            msg.setType(IMessageConst.CONSOLE_SCHEDULER_TASK);
            msg.setServerURL(serverURL);
            msg.setTaskID(taskID);
            schdChannel.sendMessage(msg);
            OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) schdChannel.receiveMessage();
            responseStr = response.getJsonString();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // Each handler passes its own fallback code to getErrorCode together with an empty
            // table, so the reported errorCode depends on which operation failed.
            int statusCode = getErrorCode(ex, new Hashtable(), 1040610);
            JSONObject err;
            try {
                err = new JSONObject();
                err.put("status", 500);
                err.put("message", ex.getMessage());
                err.put("errorCode", statusCode);
                // If building the error JSON itself fails, responseStr is left as "" and the
                // client receives an empty body.
                responseStr = err.toString();
            } catch (JSONException e) {
            }
        } finally {
            // The channel is null when the failure happened before or inside getChannel, so only a
            // channel that was actually obtained is released. This covers failures in connect,
            // send and receive as well.
            if (schdChannel != null) {
                schdChannel.release();
            }
        }
        return responseStr;
    }

    /**
     * Builds and sends a new-task request. The body is parsed, then configMap is flattened into
     * dmsConfigJsonObj and exportMap into viewerJsonObj, and both replace the originals in the
     * body. A malformed body or a missing required nested key throws a JSONException, which the
     * catch block turns into a 500 response.
     */
    public String add(OZHttpServletRequest req) {
        JSONObject err = new JSONObject();
        String body = getBody(req);
        String responseStr = "";
        SCHDTCPChannel channelMgr = null;
        try {
            String serverURL = getRequestURI(req);
            JSONObject bodyJsonObj = new JSONObject(body);
            // serverURL is added before validation and travels with the body to the scheduler;
            // getChannelEx later reads ip and port from this same object.
            bodyJsonObj.put("serverURL", serverURL);
            validParameterEx(bodyJsonObj, addParamNames);

            // Config
            JSONObject configMap = bodyJsonObj.getJSONObject("configMap");

            // Export
            JSONObject exportMap = bodyJsonObj.getJSONObject("exportMap");
            // Seeded into exportMap so that buildViewerParameters can copy it under every child's
            // prefix.
            exportMap.put("connection.servlet", serverURL);

            JSONObject dmsConfigJsonObj = new JSONObject();
            JSONObject viewerJsonObj = new JSONObject();
            // taskID is optional here and defaults to "".
            String task_id = bodyJsonObj.optString("taskID", "");
            dmsConfigJsonObj.put("cfg.type", "new");
            dmsConfigJsonObj.put("cfg.task_id", task_id);
            // Absent taskType means 0. Per the inline comments, 2 is an SDM task and 3 a print
            // task; buildViewerParameters branches on 0, 2 and 3.
            int taskType = bodyJsonObj.optInt("taskType", 0);
            // Fills dmsConfigJsonObj in place, so the returned reference is not needed.
            buildTaskParameters(dmsConfigJsonObj, configMap, exportMap);
            // For SDM the viewer keys are merged into the task config itself, so viewerJsonObj
            // stays empty and an empty exportMap is sent.
            if (taskType == 2) { // SDM Task
                dmsConfigJsonObj.put("task_type", "SDM");
                buildViewerParameters(dmsConfigJsonObj, configMap, exportMap, taskType);
            } else {
                dmsConfigJsonObj.put("task_type", "viewerTag ");
                buildViewerParameters(viewerJsonObj, configMap, exportMap, taskType);
            }

            // Print mode is written after buildViewerParameters, so it cannot be overwritten by a
            // child's keys.
            if (taskType == 3) {// Print Task
                viewerJsonObj.put("viewer.mode", "print");
            }

            // Repository login info for the scheduler
            IOZUserInfo repuserinfo = OZRepositoryAdapterFactory.getInstance()
                    .getOZRepositoryUser().getUserInfo(sID, sID);
            // Carries the console URL and the repository user's ID and password for the scheduler,
            // as stated by the comment above.
            JSONObject serverinfoMap = new JSONObject();
            serverinfoMap.put("URL", serverURL);
            serverinfoMap.put("ID", repuserinfo.getUserID());
            serverinfoMap.put("PWD", repuserinfo.getPassword());
            // The original nested maps are removed and the flattened ones take the same keys, so
            // the scheduler receives flat string maps under configMap and exportMap.
            bodyJsonObj.remove("configMap");
            bodyJsonObj.remove("exportMap");
            dmsConfigJsonObj.put("cfg.type", "new");
            bodyJsonObj.put("configMap", dmsConfigJsonObj);
            bodyJsonObj.put("exportMap", viewerJsonObj);
            bodyJsonObj.put("serverinfoMap", serverinfoMap);
            //schd channel
            channelMgr = getChannelEx(bodyJsonObj);
            channelMgr.connect();
            // Send Message
            OZSCHDRequestWebConsoleTask msg = new OZSCHDRequestWebConsoleTask();
            msg.setType(IMessageConst.CONSOLE_SCHEDULER_TASK_ADD);
            // The whole modified body is sent as one JSON string, including ip, port, taskType and
            // serverURL.
            msg.setJsonString(bodyJsonObj.toString());
            channelMgr.sendMessage(msg);
            // Recv Message
            OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channelMgr.receiveMessage();
            responseStr = response.getJsonString();
            err.put("status", 200);
            err.put("message", "");
            err.put("errorCode", 0);
        } catch (Exception ex) {
            logger.error(ex);
            int statusCode = getErrorCode(ex, new Hashtable(), 1040602);
            try {
                err.put("status", 500);
                err.put("message", ex.getMessage());
                err.put("errorCode", statusCode);
                responseStr = err.toString();
            } catch (JSONException e) {
            }
        } finally {
            if (channelMgr != null) {
                channelMgr.release();
            }
        }
        return responseStr;
    }

    /**
     * Writes task settings into dmsConfigJsonObj in a fixed order. Later puts overwrite earlier
     * ones, so a key present in several nested objects keeps the value from the last object
     * copied. Every nested object fetched with getJSONObject or getJSONArray must exist, or a
     * JSONException aborts the request.
     */
    private JSONObject buildTaskParameters(JSONObject dmsConfigJsonObj, JSONObject configMapJsonObj, JSONObject
        exportMapJsonObj) {
        // Copies every top-level key as text, so nested objects such as mailSettings also land as
        // their JSON text. The following loop rewrites only the keys whose values are strings.
        copyParameters(configMapJsonObj, dmsConfigJsonObj);
        String[] names = JSONObject.getNames(configMapJsonObj);
        for (String key : names) {
            Object obj = configMapJsonObj.get(key);
            if (obj instanceof String) {
                dmsConfigJsonObj.put(key, configMapJsonObj.getString(key));
            }
        }
        // Each {NAME, VALUE} entry becomes a plain top-level key. For example, a NAME of "rows"
        // with a VALUE of "10" gives "rows" = "10".
        JSONArray parameterJsonArray = configMapJsonObj.getJSONArray("ude.Parameter");
        for (int i = 0; i < parameterJsonArray.length(); i++) {
            JSONObject obj = parameterJsonArray.getJSONObject(i);
            dmsConfigJsonObj.put(obj.getString(NAME), obj.getString(VALUE));
        }
        String flag = "";
        // Only "true" (any case) yields "check". "false", any other text, or an absent key yields
        // "".
        if (exportMapJsonObj.optString(externalProgramCheckKey, "false").equalsIgnoreCase("true")) {
            flag = "check";
        }
        dmsConfigJsonObj.put(externalProgramCheckKey, flag);
        dmsConfigJsonObj.put(externalProgramCommandKey, exportMapJsonObj.optString
                (externalProgramCommandKey, ""));
        // The raw mail settings are copied first so that the five checkbox keys below can
        // overwrite them. For example, mail_check "true" becomes "check", while "false" or a
        // missing key becomes "".
        copyParameters(configMapJsonObj.getJSONObject("mailSettings"), dmsConfigJsonObj);
        JSONObject mailSettingsJsonObj = configMapJsonObj.getJSONObject("mailSettings");
        String statusCheck = "";
        String errorStatus = "";
        String messageType = "";
        String messageContentType = "";
        String attachContentType = "";
        if (mailSettingsJsonObj.optString("mail_check", "false").equalsIgnoreCase("true")) {
            statusCheck = "check";
        }
        if (mailSettingsJsonObj.optString("mail_notify_error_check", "false")
                .equalsIgnoreCase("true")) {
            errorStatus = "check";
        }

        if (mailSettingsJsonObj.optString("mail_html_comment", "false").equalsIgnoreCase
                ("true")) {
            messageType = "check";
        }
        if (mailSettingsJsonObj.optString("html_mail_content", "false").equalsIgnoreCase
                ("true")) {
            messageContentType = "check";
        }
        if (mailSettingsJsonObj.optString("mail_attach_zipcheck", "false")
                .equalsIgnoreCase("true")) {
            attachContentType = "check";
        }
        dmsConfigJsonObj.put("mail_check", statusCheck);
        dmsConfigJsonObj.put("mail_notify_error_check", errorStatus);
        dmsConfigJsonObj.put("mail_html_comment", messageType);
        dmsConfigJsonObj.put("html_mail_content", messageContentType);
        dmsConfigJsonObj.put("mail_attach_zipcheck", attachContentType);
        // schedulingSetting and each of its sub-objects are flattened into the same namespace, one
        // after another. All eight sub-objects are required.
        copyParameters(configMapJsonObj.getJSONObject("schedulingSetting"), dmsConfigJsonObj);
        copyParameters(configMapJsonObj.getJSONObject("schedulingSetting").getJSONObject("launch_type.once"), dmsConfigJsonObj);
        copyParameters(configMapJsonObj.getJSONObject("schedulingSetting").getJSONObject("launch_type.periodically"), dmsConfigJsonObj);
        copyParameters(configMapJsonObj.getJSONObject("schedulingSetting").getJSONObject("periodically_execution_day_type.daily"), dmsConfigJsonObj);
        // Weekly day flags go through putCheckFlags, so keys ending in "_check" become "check" or
        // "" rather than staying "true"/"false".
        putCheckFlags(configMapJsonObj.getJSONObject("schedulingSetting").getJSONObject
            ("periodically_execution_day_type.weekly"), dmsConfigJsonObj, "check");
        copyParameters(configMapJsonObj.getJSONObject("schedulingSetting").getJSONObject
            ("periodically_execution_day_type.monthly"), dmsConfigJsonObj);
        copyParameters(configMapJsonObj.getJSONObject("schedulingSetting").getJSONObject
            ("periodically_execution_time_type.once"), dmsConfigJsonObj);
        copyParameters(configMapJsonObj.getJSONObject("schedulingSetting").getJSONObject
            ("periodically_execution_time_type.repeat"), dmsConfigJsonObj);
        copyParameters(configMapJsonObj.getJSONObject("schedulingSetting").getJSONObject
                ("periodically_execution_time_type.user_defined"),
            dmsConfigJsonObj);
        // Ensures a non-empty holiday list ends with a semicolon. For example, "a;b" becomes
        // "a;b;", while "a;b;" and "" are left as they are.
        if (dmsConfigJsonObj.has("task_holiday")) {
            String value = dmsConfigJsonObj.optString("task_holiday");
            if (!StringUtil.isEmpty(value) && !value.endsWith(";")) {
                dmsConfigJsonObj.put("task_holiday", value + ";");
            }
        }
        return dmsConfigJsonObj;
    }

    /**
     * indexMapJsonObj is the request's configMap. Each entry of exportMap's "child" array is
     * written with a key prefix: child 0 has none and child i uses childPrefix + i + ".". The
     * branch on taskType decides which parameter arrays are added for each child.
     */
    private JSONObject buildViewerParameters(JSONObject viewerJsonObj, JSONObject indexMapJsonObj,
                                             JSONObject exportMapJsonObj, int taskType) {
        // Read once per call; it decides whether every child gets connection.usingusl.
        boolean useUSL = ResourceManager.getInstance().getUSLManager().isUseUSL();
        viewerJsonObj.put("dm_server_check", "check");
        viewerJsonObj.put(classNameKey, exportMapJsonObj.optString(classNameKey, ""));
        String externalProgramFlag = "";
        // Unlike buildTaskParameters, these entries are stored with a "ude." prefix. For example,
        // NAME "rows" becomes "ude.rows".
        JSONArray parameterJsonArray = indexMapJsonObj.getJSONArray("ude.Parameter");
        for (int i = 0; i < parameterJsonArray.length(); i++) {
            JSONObject obj = parameterJsonArray.getJSONObject(i);
            viewerJsonObj.put("ude." + obj.getString(NAME),
                obj.getString(VALUE));
        }
        JSONArray fxJsonArray = exportMapJsonObj.getJSONArray("child");
        if (taskType == 0 || taskType == 3) {
            // With three children the count is 2, because the first child is unprefixed and the
            // rest are counted as extra. Only view (0) and print (3) tasks write this count.
            viewerJsonObj.put("viewer.childcount", fxJsonArray.length() - 1);
        }
        for (int i = 0; i < fxJsonArray.length(); i++) {
            String prefix = "";
            if (i > 0) {
                // For i = 2 every key of that child starts with childPrefix + "2.".
                prefix = childPrefix + i + ".";
            }
            // Written before putPrefixedCopy, so a child that carries its own connection.servlet
            // overrides the console URL.
            viewerJsonObj.put(prefix + "connection.servlet",
                    exportMapJsonObj.get("connection.servlet"));
            JSONObject tempJsonObj = fxJsonArray.getJSONObject(i);
            // The flag is never cleared inside the loop, so it becomes "check" if any child sets
            // the check to true.
            if (tempJsonObj.optString(externalProgramCheckKey, "false").equalsIgnoreCase("true")) {
                externalProgramFlag = "check";
            }
            // Copies every key of the child as text, including its arrays as JSON text; the arrays
            // are expanded separately below.
            putPrefixedCopy(tempJsonObj, viewerJsonObj, prefix);
            // Applied after the copy, so the global USL setting overrides whatever the child sent
            // for this key.
            if (useUSL) {
                viewerJsonObj.put(prefix + "connection.usingusl", "true");
            } else {
                viewerJsonObj.remove(prefix + "connection.usingusl");
            }
            if (taskType == 0) {
                viewerJsonObj.put(prefix + externalProgramCommandKey, tempJsonObj.optString
                        (externalProgramCommandKey, ""));
                putConnectionParameters(viewerJsonObj, tempJsonObj.getJSONArray
                    ("InputParameter"),
                    prefix);
                putExportFormats(viewerJsonObj, tempJsonObj.getJSONArray("ExportFilesNames"),
                        prefix);
            } else if (taskType == 2) {
                // SDM parameters are written without the child prefix, and numbering restarts at 1
                // for each child.
                putOdiParameters(viewerJsonObj, tempJsonObj.getJSONArray("InputParameter"));
            } else if (taskType == 3) {//print
                viewerJsonObj.put(prefix + externalProgramCommandKey, tempJsonObj.optString
                        (externalProgramCommandKey, ""));
                putConnectionParameters(viewerJsonObj, tempJsonObj.getJSONArray
                    ("InputParameter"),
                    prefix);
            }
            // FXParameter is required for every child whatever the task type.
            JSONArray fxParameterJsonArray = tempJsonObj.getJSONArray("FXParameter");
            putPrefixedParameters(viewerJsonObj, fxParameterJsonArray, prefix);
        }
        // Set after the loop so that it reflects all children.
        viewerJsonObj.put(externalProgramCheckKey, externalProgramFlag);
        return viewerJsonObj;
    }

    /**
     * Each {NAME, VALUE} pair becomes prefix + name mapped to value. Missing fields become "", so
     * an entry without a name is stored under the prefix alone.
     */
    private void putPrefixedParameters(JSONObject viewerJsonObj, JSONArray parameterJsonArray,
                                       String prefix) {
        for (int i = 0; i < parameterJsonArray.length(); i++) {
            JSONObject obj = parameterJsonArray.getJSONObject(i);
            String key = obj.optString(NAME, "");
            viewerJsonObj.put(prefix + key, obj.optString(VALUE, ""));
        }
    }

    /**
     * Stores each export file entry's NAME/VALUE pair and joins the formats with "/". For example,
     * PDF then XLS gives "PDF/XLS". An empty first format leaves the string empty, so the next
     * format starts it.
     */
    private void putExportFormats(JSONObject viewerJsonObj, JSONArray exportFilesJsonArray,
                                  String prefix) {
        String formatStr = "";
        for (int i = 0; i < exportFilesJsonArray.length(); i++) {
            JSONObject obj = exportFilesJsonArray.getJSONObject(i);
            String format = obj.optString(FORMAT, "");
            if (StringUtil.isEmpty(formatStr)) {
                formatStr = format;
            } else {
                formatStr = formatStr + "/" + format;
            }
            String key = obj.optString(NAME, "");
            viewerJsonObj.put(prefix + key, obj.optString(VALUE, ""));
        }
        viewerJsonObj.put(prefix + "export.format", formatStr);
    }

    /**
     * Sorts InputParameter entries by their PARAMETER key. Keys matching connectionPrefix are
     * counted, and keys matching odiPrefix are counted per name; the match ignores case, but the
     * stored key keeps its original case. Each stored value is name + EQUAL_SIGN + value. All
     * other entries are skipped.
     */
    private void putConnectionParameters(JSONObject viewerJsonObj, JSONArray parameterArray,
                                         String prefix) {
        int pCount = 0;
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < parameterArray.length(); i++) {
            JSONObject obj = parameterArray.getJSONObject(i);
            String key = obj.optString(PARAMETER, "");
            if (key.toLowerCase().startsWith(connectionPrefix)) {
                pCount++;
                viewerJsonObj.put(prefix + key,
                    obj.optString(NAME, "") + EQUAL_SIGN + obj.optString(VALUE, ""));
            } else if (key.toLowerCase().startsWith(odiPrefix)) {
                // Takes the text between the fourth character and the last dot. For example,
                // "odi.K_CarOrders.args1" gives "K_CarOrders", as main shows. The key must contain
                // a dot at index 4 or later, or substring throws.
                String odiName = key.substring(4, key.lastIndexOf("."));
                // A LinkedHashMap keeps names in first-seen order. With odi.A.x, odi.A.y and
                // odi.B.z, A counts 2 and B counts 1, and the names string becomes "A,B".
                if (map.containsKey(odiName)) {
                    map.put(odiName, map.get(odiName) + 1);
                } else {
                    map.put(odiName, 1);
                }
                // Rewritten on every match, so the final value is the full count for that name.
                viewerJsonObj.put(prefix + odiPrefix + odiName + ".pcount", map.get(odiName));
                viewerJsonObj.put(prefix + key,
                    obj.optString(NAME, "") + EQUAL_SIGN + obj.optString(VALUE, ""));
            }
        }
        // Written even when no connection parameters were found, giving 0.
        viewerJsonObj.put(prefix + "connection.pcount", pCount);
        String odiNames = "";
        for (String name : map.keySet()) {
            if (StringUtil.isEmpty(odiNames)) {
                odiNames = name;
            } else {
                odiNames = odiNames + "," + name;
            }
        }
        viewerJsonObj.put(prefix + ODI_ODINAMES, odiNames);
    }

    /**
     * Numbers entries from 1 by position, storing name and value under separate numbered keys.
     * odi_parameter_count equals the array length, and an empty array gives 0.
     */
    private void putOdiParameters(JSONObject viewerJsonObj, JSONArray parameterJsonArray) {
        int pCount = 0;
        for (int i = 0; i < parameterJsonArray.length(); i++) {
            JSONObject obj = parameterJsonArray.getJSONObject(i);
            String tempName = prefix_odi_parameter_name + (i + 1);
            String tempValue = prefix_odi_parameter_value + (i + 1);
            viewerJsonObj.put(tempName, obj.optString(NAME, ""));
            viewerJsonObj.put(tempValue, obj.optString(VALUE, ""));
            pCount++;
        }
        viewerJsonObj.put("odi_parameter_count", pCount);
    }

    /**
     * getNames returns null for an empty object, and the early return makes that a no-op. Values
     * are stored as text, so numbers and booleans become strings, and existing keys in dst are
     * overwritten.
     */
    private void copyParameters(JSONObject src, JSONObject dst) {
        String[] names = JSONObject.getNames(src);
        if (names == null) {
            return;
        }
        for (String key : names) {
            dst.put(key, src.optString(key, ""));
        }
    }

    /**
     * Keys ending in "_check" become checkValue when their value is "true" (any case) and ""
     * otherwise; other keys are copied as text. For example, mon_check "true" gives "check", and
     * tue_check "false" gives "".
     */
    private void putCheckFlags(JSONObject mapJsonObj, JSONObject viewerJsonObj, String checkValue) {
        String[] names = JSONObject.getNames(mapJsonObj);
        if (names == null) {
            return;
        }
        for (String key : names) {
            String value = mapJsonObj.optString(key, "");
            if (key.endsWith("_check")) {
                if (value.equalsIgnoreCase("true")) {
                    viewerJsonObj.put(key, checkValue);
                } else {
                    viewerJsonObj.put(key, "");
                }
            } else {
                viewerJsonObj.put(key, value);
            }
        }
    }

    /**
     * Adds prefix to every key and stores every value as text, so nested arrays appear as JSON
     * strings.
     */
    private void putPrefixedCopy(JSONObject jsonObject, JSONObject viewerJsonObj, String prefix) {
        String[] names = JSONObject.getNames(jsonObject);
        for (String key : names) {
            viewerJsonObj.put(prefix + key, jsonObject.optString(key, ""));
        }
    }

    /**
     * Follows the same flattening as add, with cfg.type "edit" and the MODIFY message type. Both
     * handlers require the same keys.
     */
    public String modify(OZHttpServletRequest req) {
        JSONObject err = new JSONObject();
        String body = getBody(req);
        String responseStr = "";
        SCHDTCPChannel channelMgr = null;
        try {
            String serverURL = getRequestURI(req);
            JSONObject bodyJsonObj = new JSONObject(body);
            bodyJsonObj.put("serverURL", serverURL);
            validParameterEx(bodyJsonObj, addParamNames);
            // Config
            JSONObject configMap = bodyJsonObj.getJSONObject("configMap");
            // Export
            JSONObject exportMap = bodyJsonObj.getJSONObject("exportMap");
            exportMap.put("connection.servlet", serverURL);

            JSONObject dmsConfigJsonObj = new JSONObject();
            JSONObject viewerJsonObj = new JSONObject();
            String task_id = bodyJsonObj.optString("taskID", "");
            dmsConfigJsonObj.put("cfg.type", "edit");
            dmsConfigJsonObj.put("cfg.task_id", task_id);

            // taskType is read only after the task parameters are built, which gives the same
            // result because buildTaskParameters does not use it.
            buildTaskParameters(dmsConfigJsonObj, configMap, exportMap);
            int taskType = bodyJsonObj.optInt("taskType", 0);
            if (taskType == 2) { // SDM Task
                dmsConfigJsonObj.put("task_type", "SDM");
                buildViewerParameters(dmsConfigJsonObj, configMap, exportMap, taskType);
            } else {
                dmsConfigJsonObj.put("task_type", "viewerTag ");
                buildViewerParameters(viewerJsonObj, configMap, exportMap, taskType);
            }

            if (taskType == 3) {// Print Task
                viewerJsonObj.put("viewer.mode", "print");
            }
            JSONObject serverinfoMap = new JSONObject();
            IOZUserInfo repuserinfo = OZRepositoryAdapterFactory.getInstance()
                    .getOZRepositoryUser().getUserInfo(sID, sID);
            serverinfoMap.put("URL", serverURL);
            serverinfoMap.put("ID", repuserinfo.getUserID());
            serverinfoMap.put("PWD", repuserinfo.getPassword());
            bodyJsonObj.remove("configMap");
            bodyJsonObj.remove("exportMap");
            bodyJsonObj.put("configMap", dmsConfigJsonObj);
            bodyJsonObj.put("exportMap", viewerJsonObj);
            bodyJsonObj.put("serverinfoMap", serverinfoMap);
            //schd channel
            channelMgr = getChannelEx(bodyJsonObj);
            channelMgr.connect();
            // Send Message
            OZSCHDRequestWebConsoleTask msg = new OZSCHDRequestWebConsoleTask();
            msg.setType(IMessageConst.CONSOLE_SCHEDULER_TASK_MODIFY);
            msg.setJsonString(bodyJsonObj.toString());
            channelMgr.sendMessage(msg);
            // Recv Message
            OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channelMgr.receiveMessage();
            responseStr = response.getJsonString();
            err.put("status", 200);
            err.put("message", "");
        } catch (Exception ex) {
            logger.error(ex);
            int statusCode = getErrorCode(ex, new Hashtable(), 1040603);
            try {
                err.put("status", 500);
                err.put("message", ex.getMessage());
                err.put("errorCode", statusCode);
                responseStr = err.toString();
            } catch (JSONException e) {
            }
        } finally {
            if (channelMgr != null) {
                channelMgr.release();
            }
        }
        return responseStr;
    }

    /**
     * Forwards the body unchanged except for the added serverURL, after checking ip, port and
     * taskIDs. The scheduler's JSON reply is returned as is.
     */
    public String remove(OZHttpServletRequest req) {
        JSONObject err = new JSONObject();
        String body = getBody(req);
        String responseStr = "";
        SCHDTCPChannel channelMgr = null;
        try {
            JSONObject bodyJsonObj = new JSONObject(body);
            String serverURL = getRequestURI(req);
            bodyJsonObj.put("serverURL", serverURL);
            validParameterEx(bodyJsonObj, removeParamNames);
            channelMgr = getChannelEx(bodyJsonObj);
            channelMgr.connect();
            // Send Message
            OZSCHDRequestWebConsoleTask msg = new OZSCHDRequestWebConsoleTask();
            msg.setType(IMessageConst.CONSOLE_SCHEDULER_TASK_REMOVE);
            msg.setJsonString(bodyJsonObj.toString());
            channelMgr.sendMessage(msg);
            // Recv Message
            OZSCHDResponseWebConsoleTask response = (OZSCHDResponseWebConsoleTask) channelMgr.receiveMessage();
            responseStr = response.getJsonString();
            err.put("status", 200);
            err.put("message", "");
        } catch (Exception ex) {
            logger.error(ex);
            int statusCode = getErrorCode(ex, new Hashtable(), 1040611);
            try {
                err.put("status", 500);
                err.put("message", ex.getMessage());
                err.put("errorCode", statusCode);
                responseStr = err.toString();
            } catch (JSONException e) {
            }
        } finally {
            if (channelMgr != null) {
                channelMgr.release();
            }
        }
        return responseStr;
    }


    /**
     * Shows two behaviours used above. getNames iteration prints string values as key=value and
     * prints other values, such as the URLSetting array, by key only. The substring rule of
     * putConnectionParameters prints "K_CarOrders" for "odi.K_CarOrders.args1".
     */
    public static void main(String[] args) {
        JSONObject jsonObj = new JSONObject(" {\"external_program_check\": " +
                "\"check\",\"viewer.childcount\": \"0\",\"URLSetting\": []}");
        String[] names = JSONObject.getNames(jsonObj);
        for (String key : names) {
            Object obj = jsonObj.get(key);
            if (obj instanceof String) {
                System.out.println(key + "=" + jsonObj.getString(key));
            } else {
                System.out.println(key);
            }
        }
        String key = "odi.K_CarOrders.args1";
        String odiName = key.substring(4, key.lastIndexOf("."));
        System.out.println(odiName);
    }
}
