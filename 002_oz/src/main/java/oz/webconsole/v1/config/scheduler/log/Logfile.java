/*
 * Serves scheduler log files from a scheduler over TCP for the web console. GET returns the JSON
 * file listing for a group, fetched from the scheduler at the query's ip and port. POST takes a
 * JSON body naming files and streams them to the browser as a download, a single file under its
 * own name and several under a fixed zip name. Both paths connect a fresh channel, send one
 * request, read one response and release the channel in finally.
 */
package oz.webconsole.v1.config.scheduler.log;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;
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

public class Logfile extends BaseRestfulService{

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".SC_LogFile");
    /**
     * Query parameters required for the listing request.
     */
    private static final String[] requiredParams = { "ip", "port" };
    /**
     * Keys required in the download body; the fileNames array sits inside req.
     */
    private static final String[] requiredParamsWithReq = { "ip", "port", "req" };
    
    @Override
    public void call(OZHttpServletRequest req,OZHttpServletResponse res) {
        String str;
        if (req.getMethod().equalsIgnoreCase("GET")) {
            str = getLogList(req);
            sendAsJson(res, str);
        } else if (req.getMethod().equalsIgnoreCase("POST")) {
            downloadLogFile(req,res);
        }
    }
    
    //로그 리스트
    public String getLogList(OZHttpServletRequest request) {
        SCHDTCPChannel channel = null;
        String json = "";

        try {
            String groupId = request.getParameter("groupId");

            // A missing or empty groupId is replaced by the SLASH constant before the request is
            // built.
            if (StringUtil.isEmpty(groupId)) {
                groupId = SLASH;
            }

            // Runs after the groupId default and before connecting, so missing ip or port never
            // opens a channel.
            validParameter(request, requiredParams);

            channel = getChannel(request);
            channel.connect();

            OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
            req.setType(IMessageConst.CONSOLE_SCHEDULER_LOG_FILE_LIST);
            req.setGroupId(groupId);
            
            channel.sendMessage(req);

            OZSCHDResponseWebConsoleFile res = (OZSCHDResponseWebConsoleFile)channel.receiveMessage();

            json = res.getJsonString();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The error JSON carries status 500, the exception message and the code from
            // getErrorCode, which gets this endpoint's own number. A JSONException here leaves
            // json as the empty string.
            int code = getErrorCode(e, new Hashtable(), 1041403);
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", 500);
                obj.put("message", e.getMessage());
                obj.put("errorCode", code);
                json = obj.toString();
            } catch (JSONException _e) {
            }
        } finally {
            // Releases the channel whether the exchange succeeded or failed.
            if (channel != null) channel.release();
        }

        return json;
    }

    
    public void downloadLogFile(OZHttpServletRequest request,OZHttpServletResponse response) {
        
        String bodyText = getBody(request);
        JSONObject bodyJson;
        OZDataInputStream inputStream = null;
        Socket sock = null;
        SCHDTCPChannel channel = null;

        String downloadFileName = "";

        try {
            // Invalid JSON throws here, before the file name is known, so the error response uses
            // an empty name.
            bodyJson = new JSONObject(bodyText);
            boolean gzip = GzipRequestChecker.isGzipAccepted(request);

            validParameterEx(bodyJson, requiredParamsWithReq);
            JSONArray fileArr = bodyJson.getJSONObject("req").getJSONArray("fileNames");
            // For example, fileNames of ["a.log"] downloads as a.log, while two names, or none,
            // download as sc_Log_files.zip.
            if (fileArr.length() == 1) {
                downloadFileName = fileArr.getString(0);
            } else {
                downloadFileName = "sc_Log_files.zip";
            }

            channel = getChannelEx(bodyJson);
            channel.connect();

            OZSCHDRequestWebConsoleFile req = new OZSCHDRequestWebConsoleFile();
            req.setType(IMessageConst.CONSOLE_SCHEDULER_LOG_FILE);
            // Sends the full body, ip, port and req included, as the request payload.
            req.setJsonString(bodyJson.toString());
            req.setGzip(gzip);

            channel.sendMessage(req);

            // Keeps the response stream open so the content can be read after the result fields.
            OZSCHDResponseWebConsoleFile res = (OZSCHDResponseWebConsoleFile)channel.receiveMessageNotClose();

            inputStream = res.getInputStream();
            String resultString = res.getResult();
            String errMsg = res.getErrMsg();
            // From here on, the scheduler's gzip flag replaces the browser's accept-gzip check.
            gzip = res.getGzip();

            // Anything but "true", ignoring case, is thrown as an exception with the scheduler's
            // message, which sends control to the error download path.
            if (!resultString.equalsIgnoreCase("true"))
                throw new Exception(errMsg);

            // Reads past the leading int so the streamed content starts after it.
            int contentsLen = inputStream.readInt();

            nocache(response);
            
            // writeFileInfo receives the same stream here, wrapped in an InputStream array.
            InputStream[] arrInputStream = new InputStream[1];
            arrInputStream[0] = inputStream;
            
            // The gzip header is added only when a single file was requested and the scheduler
            // sent it gzipped. It is set before the output stream is taken.
            if (gzip&& fileArr.length() == 1) {
                response.setHeader("Content-Encoding", "gzip");
            }
            OutputStream outStream = response.getOutputStream();
            
            FileUtil.setDownloadHeader(request, response, downloadFileName);

            FileUtil.writeFileInfo(outStream, arrInputStream, response, new String[] { downloadFileName });

            // Copies the rest of the scheduler stream into the response after the file info.
            FileUtil.writeStream(outStream, inputStream, response);


        } catch (Exception e) {
            // Logs the failure, then still answers with a download header and a file-info entry
            // holding a null stream. Errors while doing so are ignored and the output stream is
            // closed.
            logger.error(e);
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

            // The stream opened by receiveMessageNotClose is closed before the channel is
            // released.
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
        }

    }    
}
