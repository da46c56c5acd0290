/*
 * Reads and updates the scheduler's Html2eForm settings for the web console. call matches GET and
 * PUT case-insensitively. getConfig validates ip and port on the request and sends a
 * CONSOLE_SCHEDULER_HTML2EFORM request. modify parses the JSON body, builds the channel from it
 * and sends CONSOLE_SCHEDULER_HTML2EFORM_MODIFY with the body re-serialized. Each reads one config
 * response, returns its JSON or a status 500 object with errorCode and message, and releases any
 * channel it opened.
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
public class Html2eForm extends BaseRestfulService{
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Html2eForm");
    private static final String[] requiredParams =
            {"ip", "port"};

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        if (req.getMethod().equalsIgnoreCase("GET")) {
            this.sendAsJson(res, getConfig(req));
            return;
        }

        if (req.getMethod().equalsIgnoreCase("PUT")){
            this.sendAsJson(res, modify(req));
            return;
        }
    }

    public String getConfig(OZHttpServletRequest req) {
        String ret = "";
        SCHDTCPChannel channel = null;

        int errCode = 0;
        try {
            // A failed check throws before any channel exists, so finally has nothing to release.
            this.validParameter(req, requiredParams);

            channel = this.getChannel(req);
            channel.connect();
            OZSCHDRequestWebConsoleConfig rcc = new OZSCHDRequestWebConsoleConfig();
            rcc.setType(IMessageConst.CONSOLE_SCHEDULER_HTML2EFORM);
            channel.sendMessage(rcc);

            // A reply of another message type fails this cast and is reported as a 500.
            OZSCHDResponseWebConsoleConfig rsc = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();
            ret = rsc.getJsonString();
        } catch (Exception e) {
            logger.error(e);


            // getErrorCode is given the exception, an empty table and 1031801.
            errCode = this.getErrorCode(e,
                    new Hashtable<String, Integer>(),
                    1031801);

            try {
                JSONObject retJson = new JSONObject();
                retJson.put("status", 500);
                retJson.put("errorCode", errCode);
                retJson.put("message", e.getMessage());

                ret = retJson.toString();
            } catch (JSONException ignore) { }
        } finally {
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
            // The body goes through no key-list check; a body that is not a JSON object fails here
            // and takes the 500 path with channel still null.
            JSONObject json = new JSONObject(paramBody);

            channel = this.getChannelEx(json);
            channel.connect();
            OZSCHDRequestWebConsoleConfig rcc = new OZSCHDRequestWebConsoleConfig();
            rcc.setType(IMessageConst.CONSOLE_SCHEDULER_HTML2EFORM_MODIFY);
            // Sent as re-serialized from the parsed object rather than as the raw paramBody text.
            rcc.setJsonString(json.toString());
            channel.sendMessage(rcc);

            OZSCHDResponseWebConsoleConfig rsc = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();
            ret = rsc.getJsonString();

            retJson.put("status", 200);
            retJson.put("message", "");
            retJson.put("errorCode", 0);

        } catch (Exception e) {
            logger.error(e);


            // getErrorCode is given the exception, an empty table and 1031702.
            errCode = this.getErrorCode(e,
                    new Hashtable<String, Integer>(),
                    1031702);

            try {
                retJson.put("status", 500);
                retJson.put("errorCode", errCode);
                retJson.put("message", e.getMessage());
                ret = retJson.toString();
            } catch (JSONException ignore) { }

        } finally {
            // Runs on both paths whenever getChannelEx returned a channel, including when connect
            // failed.
            if (channel != null) channel.release();
        }
        return ret;
    }
}
