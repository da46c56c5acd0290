/*
 * Holiday create, read, update and delete for the web console, each relayed to the scheduler over
 * a TCP channel. GET sends a holiday name taken from request parameters. POST, PUT and DELETE
 * parse a JSON body and check it against their key list; POST and PUT also rewrite baseday into a
 * yyyy-prefixed month-day form through normalizeBaseday before sending. Each handler sends one
 * OZSCHDRequestWebConsoleHoliday with its own type constant and reads one holiday response. It
 * returns that JSON on success or a status 500 object with an errorCode otherwise, and releases
 * any channel it created.
 */
package oz.webconsole.v1.config.scheduler;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleHoliday;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleHoliday;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

@SuppressWarnings({"serial"})
public class Holiday extends BaseRestfulService{
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Holiday");

    // POST keys; the format key read by normalizeBaseday is not among them.
    private static final String[] addParams =
            {"ip", "port", "name", "baseday", "type", "start", "end"};

    // PUT keys: the POST keys plus oldKey, which travels to the scheduler inside the body.
    private static final String[] modifyParams =
            {"ip", "port", "oldKey", "name", "baseday", "type", "start", "end"};

    // Also used by getInfo to validate GET parameters, as both need ip, port and name.
    private static final String[] removeParams =
            {"ip", "port", "name"};

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        // Methods are matched case-sensitively; anything other than GET, POST, PUT or DELETE gets
        // no response body.
        if (req.getMethod().equals("GET")) {
            this.sendAsJson(res, getInfo(req));
            return;
        }

        if (req.getMethod().equals("POST")) {
            this.sendAsJson(res, add(req));
            return;
        }

        if (req.getMethod().equals("PUT")){
            this.sendAsJson(res, modify(req));
            return;
        }

        if (req.getMethod().equals("DELETE"))
        {
            this.sendAsJson(res, remove(req));
            return;
        }

    }

    public String getInfo(OZHttpServletRequest req) {
        String retString = "";
        SCHDTCPChannel channel = null;

        int errorCode;
        try {
            // Read before validation; the value is sent in the request's task group name field.
            String holidayName = this.getParameter(req, "name");
            this.validParameter(req, removeParams);

            channel = this.getChannel(req);

            channel.connect();
            OZSCHDRequestWebConsoleHoliday rch = new OZSCHDRequestWebConsoleHoliday();
            rch.setType(IMessageConst.CONSOLE_SCHEDULER_HOLIDAY);
            rch.setTaskGroupName(holidayName);
            channel.sendMessage(rch);

            OZSCHDResponseWebConsoleHoliday rsh = (OZSCHDResponseWebConsoleHoliday) channel.receiveMessage();
            retString = rsh.getJsonString();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            errorCode = this.getErrorCode(e,
                    new Hashtable<String, Integer>(),
                    1040501);

            try {
                JSONObject retJson = new JSONObject();
                retJson.put("status", 500);
                retJson.put("message", e.getMessage());
                retJson.put("errorCode", errorCode);

                retString = retJson.toString();
            } catch (JSONException ignore) { }
        } finally {
            if (channel != null) channel.release();
        }
        return retString;
    }

    // Rewrites baseday as a month-day pair behind a literal "yyyy-", after stripping yyyy and an
    // adjoining separator from format. Example: format "yyyy/MM/dd" becomes "MM/dd", so baseday
    // "12/31" turns into "yyyy-12-31". Format "dd-MM-yyyy" becomes "dd-MM", falls to the else
    // branch, and baseday "31-12" is split into 31 and 12 and swapped to "yyyy-12-31". Any format
    // other than MM-dd or MM/dd is treated as day first.
    private void normalizeBaseday(JSONObject json) {
        String format = json.getString("format");

        format = format.replaceAll("(-|/)?yyyy(-|/)?", "");

        if (format.equalsIgnoreCase("MM-dd")
                || format.equalsIgnoreCase("MM/dd")) {
            json.put("baseday", "yyyy-" + json.getString("baseday").replaceAll("/", "-"));
        } else {
            // A baseday with no - or / separator splits into a single element, so day[1] throws
            // and the caller returns a 500.
            String[] day = (json.getString("baseday").replaceAll("/", "-")).split("-");
            json.put("baseday", "yyyy-" + day[1] + "-" + day[0]);
        }
    }

    public String add(OZHttpServletRequest req) {
        JSONObject retJson = new JSONObject();

        String paramBody = this.getBody(req);

        String ret = "";

        SCHDTCPChannel channel = null;
        int errCode = 0;

        try {
            JSONObject json = new JSONObject(paramBody);
            this.validParameterEx(json, addParams);
            // Runs after validation and before json is re-serialized, so the scheduler sees the
            // rewritten baseday, not the raw body.
            this.normalizeBaseday(json);
            channel = this.getChannelEx(json);
            channel.connect();

            OZSCHDRequestWebConsoleHoliday rch = new OZSCHDRequestWebConsoleHoliday();
            rch.setType(IMessageConst.CONSOLE_SCHEDULER_HOLIDAY_ADD);
            rch.setJsonString(json.toString());
            channel.sendMessage(rch);

            OZSCHDResponseWebConsoleHoliday rsh = (OZSCHDResponseWebConsoleHoliday) channel.receiveMessage();
            ret = rsh.getJsonString();

            retJson.put("status", 200);
            retJson.put("message", "");
            retJson.put("errorCode", 0);

        } catch (Exception e) {
            logger.error(e);

            // getErrorCode is given the exception, an empty table and 1040502; modify and remove
            // pass 1040506 and 1040505.
            errCode = this.getErrorCode(e,
                    new Hashtable<String, Integer>(),
                    1040502);


            try {
                retJson.put("status", 500);
                retJson.put("message", e.getMessage());
                retJson.put("errorCode", errCode);
                ret = retJson.toString();
            } catch (JSONException ignore) { }

        } finally {
            // Releases the channel only if getChannelEx returned one, whether or not connect
            // succeeded.
            if (channel != null) channel.release();
        }
        return ret;
    }

    public String modify(OZHttpServletRequest req) {
        JSONObject retJson = new JSONObject();

        String paramBody = this.getBody(req);

        String ret = "";

        SCHDTCPChannel channel = null;
        int errCode = 0;

        try {
            JSONObject json = new JSONObject(paramBody);
            this.validParameterEx(json, modifyParams);
            this.normalizeBaseday(json);
            channel = this.getChannelEx(json);
            channel.connect();

            OZSCHDRequestWebConsoleHoliday rch = new OZSCHDRequestWebConsoleHoliday();
            rch.setType(IMessageConst.CONSOLE_SCHEDULER_HOLIDAY_MODIFY);
            rch.setJsonString(json.toString());
            channel.sendMessage(rch);

            OZSCHDResponseWebConsoleHoliday rsh = (OZSCHDResponseWebConsoleHoliday) channel.receiveMessage();
            ret = rsh.getJsonString();

            retJson.put("status", 200);
            retJson.put("message", "");
            retJson.put("errorCode", 0);

        } catch (Exception e) {
            logger.error(e);


            errCode = this.getErrorCode(e,
                    new Hashtable<String, Integer>(),
                    1040506);


            try {
                retJson.put("status", 500);
                retJson.put("message", e.getMessage());
                retJson.put("errorCode", errCode);
                ret = retJson.toString();
            } catch (JSONException ignore) { }
        } finally {
            if (channel != null) channel.release();
        }
        return ret;
    }

    public String remove(OZHttpServletRequest req) {
        JSONObject retJson = new JSONObject();

        // DELETE also carries its parameters in a JSON body, not in the query string.
        String paramBody = this.getBody(req);

        String ret = "";

        SCHDTCPChannel channel = null;

        int errCode = 0;
        try {
            JSONObject json = new JSONObject(paramBody);
            this.validParameterEx(json, removeParams);
            channel = this.getChannelEx(json);
            channel.connect();

            OZSCHDRequestWebConsoleHoliday rch = new OZSCHDRequestWebConsoleHoliday();
            rch.setType(IMessageConst.CONSOLE_SCHEDULER_HOLIDAY_DELETE);
            // No baseday rewriting for delete; the parsed body is re-serialized as is.
            rch.setJsonString(json.toString());
            channel.sendMessage(rch);

            OZSCHDResponseWebConsoleHoliday rsh = (OZSCHDResponseWebConsoleHoliday) channel.receiveMessage();
            ret = rsh.getJsonString();

            retJson.put("status", 200);
            retJson.put("message", "");
            retJson.put("errorCode", 0);

        } catch (Exception e) {
            logger.error(e);

            errCode = this.getErrorCode(e,
                    new Hashtable<String, Integer>(),
                    1040505);

            try {
                retJson.put("status", 500);
                retJson.put("message", e.getMessage());
                retJson.put("errorCode", errCode);
                ret = retJson.toString();
            } catch (JSONException ignore) { }
        } finally {
            if (channel != null) channel.release();
        }
        return ret;
    }
}
