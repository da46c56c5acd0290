/*
 * Fetches a thread dump from a scheduler over TCP for the web console. A GET request with ip and
 * port opens a channel, sends a thread-dump request with no further payload and returns the
 * scheduler's JSON. Failures return an error JSON instead, and other HTTP methods get nothing
 * written.
 */
package oz.webconsole.v1.config.scheduler.log;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleFile;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleFile;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Threads extends BaseRestfulService {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".log."
    + "Thread_Dump");
    /**
     * Query parameters a thread-dump request must carry.
     */
    private static final String[] requiredParams = { "ip", "port" };
    
    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        String str = "";
        // Only GET is handled; any other method returns without a response body.
        if (req.getMethod().equalsIgnoreCase("GET")) {
            str = getThreadDump(req);
            sendAsJson(res, str);
        }
    }
    
    public String getThreadDump(OZHttpServletRequest request) {
        SCHDTCPChannel channel = null;
        String json = "";

        try {

            // Runs before connecting, so missing ip or port fails without opening a channel.
            validParameter(request, requiredParams);

            channel = getChannel(request);
            channel.connect();

            OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
            // Only the type is set; unlike the file listings, no group id is sent.
            req.setType(IMessageConst.CONSOLE_SCHEDULER_THREAD_DUMP);

            channel.sendMessage(req);

            OZSCHDResponseWebConsoleFile res = (OZSCHDResponseWebConsoleFile)channel.receiveMessage();

            json = res.getJsonString();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Any failure yields JSON with status 500, the exception message and the code from
            // getErrorCode for this endpoint's number. If building it throws, the empty string is
            // returned.
            int code = getErrorCode(e, new Hashtable(), 1100002);
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", 500);
                obj.put("message", e.getMessage());
                obj.put("errorCode", code);
                json = obj.toString();
            } catch (JSONException _e) {
            }
        } finally {
            // Releases the channel on every path once it has been obtained.
            if (channel != null) channel.release();
        }

        return json;
    }
}
