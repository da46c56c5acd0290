/*
 * Serves eForm monitor log files from a scheduler over TCP for the web console. A GET request
 * takes the ip and port from the query, asks that scheduler for the file listing of one group and
 * returns its JSON. A POST request names files in a JSON body and streams them back as a download.
 * Each handler opens its own channel, sends one request message, reads one response and releases
 * the channel in a finally block, so calls share no state beyond the static constants.
 */
package oz.webconsole.v1.config.scheduler.log;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleFile;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleFile;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.GzipRequestChecker;
import oz.webconsole.util.StreamCloser;

public class EFormMonitorfile extends BaseRestfulService{

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".SC_EFormMonitorfile");
    /**
     * Query parameters the listing request must carry; they are checked before any channel is
     * opened.
     */
    private static final String[] requiredParams = { "ip", "port" };
    /**
     * Keys the download body must carry; req holds the fileNames array read in
     * downloadMonitorLogFile.
     */
    private static final String[] requiredParamsWithReq = { "ip", "port", "req" };
    
    @Override
    public void call(OZHttpServletRequest req,OZHttpServletResponse res) {
        String str;
        if (req.getMethod().equalsIgnoreCase("GET")) {
            str = getMonitorLogList(req);
            sendAsJson(res, str);
        } else if (req.getMethod().equalsIgnoreCase("POST")) {
            downloadMonitorLogFile(req,res);
        }
    }
    
    public String getMonitorLogList(OZHttpServletRequest request) {
        SCHDTCPChannel channel = null;
        String json = "";

        try {
            String groupId = request.getParameter("groupId");

            // An absent or empty groupId falls back to the SLASH constant, so the list request
            // always carries a group.
            if (StringUtil.isEmpty(groupId)) {
                groupId = SLASH;
            }

            // Validation runs before getChannel, so a missing ip or port fails without a
            // connection attempt and lands in the catch block.
            validParameter(request, requiredParams);

            channel = getChannel(request);
            channel.connect();

            OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
            req.setType(IMessageConst.CONSOLE_SCHEDULER_EFORM_MONITOR_FILE_LIST);
            req.setGroupId(groupId);
            
            channel.sendMessage(req);

            OZSCHDResponseWebConsoleFile res = (OZSCHDResponseWebConsoleFile)channel.receiveMessage();

            json = res.getJsonString();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Any failure, including validation, becomes a JSON body with status 500, the
            // exception message and a code from getErrorCode, which gets this endpoint's own
            // number. If building that object throws, the method returns the empty string.
            int code = getErrorCode(e, new Hashtable(), 1041513);
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", 500);
                obj.put("message", e.getMessage());
                obj.put("errorCode", code);
                json = obj.toString();
            } catch (JSONException _e) {
            }
        } finally {
            // Runs on both the success and the failure path. channel is still null when the
            // failure came before getChannel.
            if (channel != null) channel.release();
        }

        return json;
    }

    public void downloadMonitorLogFile(OZHttpServletRequest request,OZHttpServletResponse response) {
        
        String bodyText = getBody(request);
        JSONObject bodyJson;
        String preparedFile = null;
        OZDataInputStream inputStream = null;
        Socket sock = null;
        SCHDTCPChannel channel = null;

        String downloadFileName = "";

        try {
            // A body that is not a JSON object throws here and goes to the error download path
            // with an empty file name.
            bodyJson = new JSONObject(bodyText);
            boolean gzip = GzipRequestChecker.isGzipAccepted(request);

            validParameterEx(bodyJson, requiredParamsWithReq);
            JSONArray fileArr = bodyJson.getJSONObject("req").getJSONArray("fileNames");
            // One requested name is used as it is. Zero or several names get the fixed zip name;
            // for example, two entries in fileNames download as sc_eForm_monitorLog_files.zip.
            if (fileArr.length() == 1) {
                downloadFileName = fileArr.getString(0);
            } else {
                downloadFileName = "sc_eForm_monitorLog_files.zip";
            }

            channel = getChannelEx(bodyJson);
            channel.connect();

            OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
            req.setType(IMessageConst.CONSOLE_SCHEDULER_EFORM_MONITOR_FILE);
            // The whole body, including ip, port and req, is forwarded as the request payload.
            req.setJsonString(bodyJson.toString());
            // Tells the scheduler whether the browser accepts gzip. The scheduler's own flag in
            // the response replaces this value below.
            req.setGzip(gzip);

            channel.sendMessage(req);

            // receiveMessageNotClose leaves the response stream open, so the file content can
            // still be read from it after the header fields.
            OZSCHDResponseWebConsoleFile res = (OZSCHDResponseWebConsoleFile)channel.receiveMessageNotClose();

            inputStream = res.getInputStream();
            String resultString = res.getResult();
            String errMsg = res.getErrMsg();
            gzip = res.getGzip();

            // Any result other than "true", compared ignoring case, throws with the scheduler's
            // error message and takes the catch path.
            if (!resultString.equalsIgnoreCase("true"))
                throw new Exception(errMsg);

            // Consumes the leading int of the content stream, so the writes below start after it.
            int contentsLen = inputStream.readInt();
            nocache(response);
            // Content-Encoding is set only for a single gzipped file; several files go out without
            // it. Headers are set before the output stream is taken and written.
            if (gzip&& fileArr.length() == 1) {
                response.setHeader("Content-Encoding", "gzip");
            }
            OutputStream outStream = response.getOutputStream();
            
            FileUtil.setDownloadHeader(request, response, downloadFileName);

            // writeFileInfo receives the open input stream and the chosen name. writeStream then
            // copies the rest of that stream to the response.
            FileUtil.writeFileInfo(outStream, new OZDataInputStream[]{ inputStream }, response, new String[] { downloadFileName });

            FileUtil.writeStream(outStream, inputStream, response);



        } catch (Exception e) {

            // On any failure the client still gets a download response: the same download header
            // and a file-info entry with a null stream. Errors while writing it are dropped, and
            // the output stream is closed.
            OutputStream outputStream = null;
            try {
                FileUtil.setDownloadHeader(request, response, downloadFileName);
                outputStream = response.getOutputStream();
                FileUtil.writeFileInfo(outputStream, new OZDataInputStream[]{ null }, response, new String[] { downloadFileName });
            } catch (Exception ex) {
            } finally {
                StreamCloser.close(outputStream);
            }

        } finally {

            // Closes the content stream that receiveMessageNotClose left open, before the channel
            // is released.
            if (inputStream != null) {
                try {
                    inputStream.close();
                    logger.debug("Closed a input-stream.");
                    if (sock != null) {
                        try {
                            sock.close();
                            logger.debug("Released Socket");
                        } catch (IOException e1) {
                            logger.warn("Fail to close socket.", e1);
                        }
                    }
                } catch (IOException e) {
                    logger.warn("Fail to close a inpu-stream.", e);
                }
            }
            if (channel != null) channel.release();

            if (preparedFile != null) {
                File file = new File(preparedFile);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

    }    
}
