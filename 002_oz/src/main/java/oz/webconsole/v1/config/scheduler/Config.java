/*
 * Reads and updates the scheduler's main configuration for the web console by relaying each
 * request over a scheduler TCP channel. call sends GET to getInfo, which builds the channel from
 * the request, and PUT to modify, which builds it from the parsed JSON body. Both connect, send
 * one OZSCHDRequestWebConsoleConfig tagged with a type constant, read one
 * OZSCHDResponseWebConsoleConfig and release any channel they created in finally. On success the
 * scheduler's JSON text is returned as is; on failure a status 500 object with the exception
 * message and an errorCode is returned.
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
public class Config extends BaseRestfulService{
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Config");
    // Checked by getInfo before a channel is built; ip and port are the only keys the read
    // requires.
    private static final String[] requiredParams = {Const.IP, Const.PORT};

    // Key list handed to validParameterEx for PUT bodies: the ip and port connection keys followed
    // by the configuration entry names the body carries.
    private static final String[] modifyParams =
            {
                    "ip",
                    "port",
                    "ErrorNotifyToSender",
                    "MailFrom",
                    "SMTPServer",
                    "SMTPServerPort",
                    "SMTPUserID",
                    "SMTPUserPassword",
                    "EnableSSL",
                    "MailSendRetryCount",
                    "MailSendRetryPeriodTime",
                    "PrefixSubjectMessage",
                    "JavaMailProperties",
                    "SMTPConnectionTimeout",
                    "SMTPSendTimeout",
                    "RepositoryFileRootPath",
                    "SchedulingInfoFilePath",
                    "TempRepositoryFilePath",
                    "ExternalProgramFilePath",
                    "ViewType",
                    "ViewerConcurrentCount",
                    "ViewerTimeout",
                    "TaskRetry",
                    "TaskHoliday",
                    "IdleTime.Active",
                    "IdleTime.Classname",
                    "IdleTime.Overtime",
                    "LimitedViewerCount_MemoryPercentage",
                    "RepositoryUniqueFileName",
                    "Encrypted",
                    "SchedulingItemInfoFilePath",
                    "TaskWaitTimeout",
                    "TaskWaitLimit",
                    "AccessSetting.Active",
                    "AccessSetting.Type",
                    "AccessSetting.IDs"
            };

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        // GET is matched case-sensitively and PUT case-insensitively; any other method returns
        // without calling sendAsJson.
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
        int errorCode;
        try {
            // If this throws, channel is still null, so the catch builds the error object and
            // finally has nothing to release.
            this.validParameter(req, requiredParams);

            channel = this.getChannel(req);
            channel.connect();
            OZSCHDRequestWebConsoleConfig rcc = new OZSCHDRequestWebConsoleConfig();
            rcc.setType(IMessageConst.CONSOLE_SCHEDULER_CONFIG);
            channel.sendMessage(rcc);

            // The cast expects the scheduler to answer a config request with a config response;
            // any other message type raises ClassCastException, which takes the same error path.
            OZSCHDResponseWebConsoleConfig rsc = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();
            retString = rsc.getJsonString();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            // The code is produced by getErrorCode from the exception, an empty table and 1040301.
            errorCode = this.getErrorCode(e,
                    new Hashtable<String, Integer>(),
                    1040301);

            try {
                JSONObject retJson = new JSONObject();
                retJson.put("status", 500);
                retJson.put("message", e.getMessage());
                retJson.put("errorCode", errorCode);

                retString = retJson.toString();
            } catch (JSONException ignore) { }
        } finally {
            // Runs on both paths whenever the channel was created, including when connect itself
            // failed.
            if (channel != null) channel.release();
        }
        return retString;
    }


    public String modify(OZHttpServletRequest req) {
        JSONObject retJson = new JSONObject();

        // The body is read before the try, so a failure here is not turned into the error JSON
        // below.
        String paramBody = this.getBody(req);

        String ret = "";

        SCHDTCPChannel channel = null;

        try {

            JSONObject json = new JSONObject(paramBody);
            this.validParameterEx(json, modifyParams);
            channel = this.getChannelEx(json);
            channel.connect();

            OZSCHDRequestWebConsoleConfig rcc = new OZSCHDRequestWebConsoleConfig();
            rcc.setType(IMessageConst.CONSOLE_SCHEDULER_CONFIG_MODIFY);
            // The raw body text is forwarded rather than json.toString(), so the scheduler
            // receives exactly what the client sent, ip and port included.
            rcc.setJsonString(paramBody);
            channel.sendMessage(rcc);

            OZSCHDResponseWebConsoleConfig rsc = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();
            ret = rsc.getJsonString();
            retJson.put("status", 200);
            retJson.put("message", "");
            retJson.put("errorCode", 0);

        } catch (Exception e) {
            // Only the exception object is logged, and the error code is fixed at 1040302 instead
            // of coming from getErrorCode.
            logger.error(e);

            try {
                retJson.put("status", 500);
                retJson.put("message", e.getMessage());
                retJson.put("errorCode", 1040302);
                ret = retJson.toString();
            } catch (JSONException ignore) { }

        } finally {
            if (channel != null) channel.release();
        }
        return ret;
    }

}
