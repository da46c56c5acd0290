/*
 * Serves the scheduler's Ude parameter settings as JSON for GET requests. getInfo opens a TCP
 * channel to the scheduler and sends one config request typed CONSOLE_SCHEDULER_PARAMETER_UDE. It
 * returns the JSON string of the reply unchanged. Any exception on that path is logged and turned
 * into a JSON object with status 500, the exception message and an error code. The channel is
 * released in finally whenever it was created.
 */
package oz.webconsole.v1.config.scheduler.parameter;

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

/**
 * 스케줄러 파라미터 설정을 위한 JSON을 제공한다.
 */
public class Ude extends BaseRestfulService {
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".UdeParameter");

    /**
     * Query parameters checked at the start of getInfo, before any channel is created.
     */
    private final static String[] requiredParams = {"ip", "port"};

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        
        // GET is compared case-sensitively; any other method returns from call without writing
        // anything here.
        if (req.getMethod().equals("GET")) {          
            sendAsJson(res, getInfo(req));
        }
    }

    public String getInfo(OZHttpServletRequest req) {
        String ret = "";
        SCHDTCPChannel channel = null;
        try {
            validParameter(req,requiredParams);

            channel = getChannel(req);
            channel.connect();

            OZSCHDRequestWebConsoleConfig r = new OZSCHDRequestWebConsoleConfig();
            r.setType(IMessageConst.CONSOLE_SCHEDULER_PARAMETER_UDE);

            channel.sendMessage(r);

            // The cast throws ClassCastException if the scheduler answers with another message
            // type, which the catch block handles like any other failure.
            OZSCHDResponseWebConsoleConfig response = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();

            ret = response.getJsonString();
        } catch (Exception e) {
             log.error(e.getMessage(),e);

            Hashtable<Integer, Integer> errorCodeTable = new Hashtable<Integer, Integer>();
            // The table passed is empty, and 1040901 is the code given for this operation.
            int errorCode = this.getErrorCode(e, errorCodeTable, 1040901);

            // If building this object throws, the empty catch leaves ret as "" and an empty string
            // is sent.
            try {
                JSONObject json = new JSONObject();
                json.put("status", 500);
                json.put("message", e.getMessage());
                json.put("errorCode", errorCode);

                ret = json.toString();
            } catch (JSONException e1) {
               
            }
        } finally {
            // channel is still null only when validation or getChannel threw, so release is
            // skipped then.
            if (channel != null) channel.release();
        }
        return ret;
    }

}
