/*
 * Checks whether a scheduler can be reached and, if so, asks it for license information, answering
 * GET with isConnect and product. getInfo first probes with a throwaway connection: a URL when url
 * is given, otherwise a plain socket tried up to five times, or an SSL socket that writes a PING
 * control message. The probe socket is closed in finally whatever happened. Only after a
 * successful probe is a full channel opened to send a license request and read PRODUCT from the
 * JSON reply. main is a standalone socket probe that prints its result.
 */
package oz.webconsole.v1.config.scheduler;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestControl;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleConfig;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleConfig;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

@SuppressWarnings({"serial"})
public class Connect extends BaseRestfulService {
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Connect");

    private static final String[] requiredParams = {Const.IP, Const.PORT, Const.ISACCESSID};

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        // Only GET is handled; other methods return without a response body.
        if (req.getMethod().equals("GET")) {
            this.sendAsJson(res, getInfo(req));
            return;
        }
    }

    public String getInfo(OZHttpServletRequest req) {
        JSONObject retJson = new JSONObject();
        boolean success = false;
        String product = "";

        try {
            this.validParameter(req, requiredParams);
            String ip = this.getParameter(req, "ip");
            String port = this.getParameter(req, "port");
            String strUrl = this.getParameter(req, Const.URL);
            boolean ssl = StringUtil.toBoolean(this.getParameter(req, Const.SSL));
            boolean isAccessid = StringUtil.toBoolean(this.getParameter(req, Const.ISACCESSID));
            // A non-empty url switches both the probe and the later channel to URL mode, and the
            // probe then uses neither ip, port nor ssl.
            boolean isUrl = !StringUtil.isEmpty(strUrl);

            SCHDTCPChannel channel = null;
            Socket socket = null;
            InetSocketAddress addr = null;

            try {
                if (isUrl) {
                    final URL url = new URL(strUrl);
                    // success is set once the URL parses and openConnection returns; no request is
                    // written to it here.
                    url.openConnection();
                    success = true;
                } else {
                    if (ssl == false) {
                        addr = new InetSocketAddress(ip, StringUtil.toInt(port, 9521));
                        socket = new Socket();

                        // Up to five attempts with a 10 ms connect timeout each; failures are
                        // swallowed and the first success breaks out, so an unreachable host
                        // leaves success false.
                        for (int i = 0; i < 5; i++) {
                            try {
                                socket.connect(addr, 10);
                                success = true;
                                break;
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // createSocket(host, port) connects at once, so reaching the next line
                        // means the TLS socket is connected; its cipher list is then set to the
                        // factory's default suites.
                        socket = (SSLSocket) (SSLSocketFactory.getDefault()).createSocket(ip, StringUtil.toInt(port, 9521));
                        ((SSLSocket) socket).setEnabledCipherSuites(((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites());
                        logger.debug("Connect to Server using SSL and Client Certificate");
                        // success is set before the PING is written, so an error while writing it
                        // is swallowed by the catch below and success stays true.
                        success = true;

                        OZSCHDRequestControl rc = new OZSCHDRequestControl();
                        rc.setServerInfo(new ServerInfo());
                        rc.setType(IMessageConst.PING);
                        rc.setVersion(6558);

                        OZDataOutputStream dos = new OZDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                        rc.write(dos);
                        // flush pushes the buffered PING out before the stream is closed.
                        dos.flush();
                        dos.close();
                    }
                }

            } catch (Exception ignore) {
            } finally {

                // The probe socket is closed here on every path, so the license request below runs
                // over a separate connection made by getChannel.
                try {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                } catch (IOException E) {
                }

                addr = null;
            }

            if (success == true) {
                try {
                    // The port falls back to 9521 through StringUtil.toInt, the same value the
                    // probe used, so both reach the same endpoint.
                    channel = this.getChannel(ip, StringUtil.toInt(port, 9521), ssl, strUrl, isUrl);
                    if (isAccessid) {
                        // When isAccessid is true, the access ID is set before connect is called.
                        channel.setAccessID("");
                    }

                    channel.connect();
                    OZSCHDRequestWebConsoleConfig rcc = new OZSCHDRequestWebConsoleConfig();
                    rcc.setType(IMessageConst.CONSOLE_SCHEDULER_LICENSE);
                    channel.sendMessage(rcc);

                    OZSCHDResponseWebConsoleConfig rsc = (OZSCHDResponseWebConsoleConfig) channel.receiveMessage();
                    String str = rsc.getJsonString();

                    JSONObject json = new JSONObject(str);

                    // A license reply without PRODUCT yields an empty product string rather than
                    // an error.
                    product = json.optString("PRODUCT", "");

                } catch (Exception e) {
                    // Any failure in the license exchange, including an unparsable reply, reports
                    // isConnect false even though the probe succeeded.
                    success = false;
                } finally {
                    if (channel != null) channel.release();
                }
            }

            // Reached whenever validation passed: an unreachable scheduler is reported as status
            // 200 with isConnect false, not as an error.
            retJson.put("status", 200);
            retJson.put("isConnect", success);
            retJson.put("product", product);
            retJson.put("message", "");
            retJson.put("errorCode", 0);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            try {
                // Only validation or JSON-building errors reach here; getErrorCode gets the
                // exception, an empty table and 1040102.
                int errCode = this.getErrorCode(e,
                        new Hashtable<String, Integer>(),
                        1040102);
                retJson.put("status", 500);
                retJson.put("message", e.getMessage());
                retJson.put("errorCode", errCode);
            } catch (JSONException ignore) {
            }
        }

        return retJson.toString();
    }

    // Standalone probe: up to five 10 ms connect attempts to a fixed host on port 9521, closing
    // the socket after each attempt and printing whether one succeeded.
    public static void main(String[] args) throws Exception {

        Socket socket = null;

        InetSocketAddress addr = null;
        boolean success = false;

        try {

            addr = new InetSocketAddress("192.168.130.172", StringUtil.toInt("9521", 9521));
            socket = new Socket();

            for (int i = 0; i < 5; i++) {
                try {
                    socket.connect(addr, 10);
                    success = true;
                    break;
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {
                    socket.close();
                }
            }


        } catch (Exception e) {

        } finally {

            try {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (IOException E) {
            }


            addr = null;
        }


        System.out.println(success);
    }

}
