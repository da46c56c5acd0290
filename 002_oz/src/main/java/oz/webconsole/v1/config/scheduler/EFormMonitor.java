/*
 * Reads and updates the scheduler's EFORM_MONITOR settings for the web console. GET goes to
 * getInfo and PUT to modify. Each builds a scheduler channel, sends one
 * OZSCHDRequestWebConsoleConfig typed CONSOLE_SCHEDULER_EFORM_MONITOR or its _MODIFY variant,
 * reads one config response and releases any channel it created in finally. Success returns the
 * scheduler's JSON text; failure returns a status 500 object with the exception message and an
 * errorCode from getErrorCode.
 */
package oz.webconsole.v1.config.scheduler;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleConfig;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleConfig;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

@SuppressWarnings({"serial"})
public class EFormMonitor extends BaseRestfulService{
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".EFormMonitor");

    // Keys checked by validParameterEx on PUT: ip and port, followed by the EFORM_MONITOR.*
    // entries.
    private static final String[] modifyParams =
            {
                    "ip",
                    "port",
                    "EFORM_MONITOR.Active",
                    "EFORM_MONITOR.File",
                    "EFORM_MONITOR.Append",
                    "EFORM_MONITOR.MaxBackupIndex",
                    "EFORM_MONITOR.MaxFileSize",
                    "EFORM_MONITOR.ImmediateFlush",
                    "EFORM_MONITOR.point"
            };

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        // GET is matched case-sensitively and PUT case-insensitively; other methods get no
        // response body.
        if (req.getMethod().equals("GET")) {
            this.sendAsJson(res, getInfo(req));
            return;
        }

        if (req.getMethod().equalsIgnoreCase("PUT")){
            this.sendAsJson(res, modify(req));
            return;
        }
    }

    public String getInfo(OZHttpServletRequest req) {
        String retString = "";
        SCHDTCPChannel channel = null;
        int errorCode = 0;
        try {
            // No validParameter call runs before the channel is built from the request.
            channel = this.getChannel(req);

            channel.connect();
            OZSCHDRequestWebConsoleConfig rcc = new OZSCHDRequestWebConsoleConfig();
            rcc.setType(IMessageConst.CONSOLE_SCHEDULER_EFORM_MONITOR);
            channel.sendMessage(rcc);

            // A reply of any other message type fails this cast and is reported through the catch
            // as a 500.
            OZSCHDResponseWebConsoleConfig rsc = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();
            retString = rsc.getJsonString();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            // getErrorCode is given the exception, an empty table and 1041511; modify does the
            // same with 1041512.
            errorCode = this.getErrorCode(e,
                    new Hashtable<String, Integer>(),
                    1041511);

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


    public String modify(OZHttpServletRequest req) {
        JSONObject retJson = new JSONObject();

        String paramBody = this.getBody(req);

        String ret = "";

        SCHDTCPChannel channel = null;
        int errorCode = 0;
        try {

            JSONObject json = new JSONObject(paramBody);
            this.validParameterEx(json, modifyParams);
            channel = this.getChannelEx(json);
            channel.connect();

            OZSCHDRequestWebConsoleConfig rcc = new OZSCHDRequestWebConsoleConfig();
            rcc.setType(IMessageConst.CONSOLE_SCHEDULER_EFORM_MONITOR_MODIFY);
            // The body text is forwarded as received; the parsed json serves only for validation
            // and channel setup.
            rcc.setJsonString(paramBody);
            channel.sendMessage(rcc);

            OZSCHDResponseWebConsoleConfig rsc = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();
            ret = rsc.getJsonString();
            retJson.put("status", 200);
            retJson.put("message", "");
            retJson.put("errorCode", 0);

        } catch (Exception e) {
            logger.error(e);

            errorCode = this.getErrorCode(e,
                    new Hashtable<String, Integer>(),
                    1041512);

            try {
                retJson.put("status", 500);
                retJson.put("message", e.getMessage());
                retJson.put("errorCode", errorCode);
                ret = retJson.toString();
            } catch (JSONException ignore) { }

        } finally {
            // Runs on success and failure alike, but only if getChannelEx returned a channel.
            if (channel != null) channel.release();
        }
        return ret;
    }

}
