/*
 * Carries one scheduler request and its response over either an HTTP(S) URL connection or a raw
 * TCP/SSL socket, chosen once in the constructor from the SchedulerInfo and kept in isHTTP.
 * Callers run connect, then sendMessage, then one of the receive methods. sendMessage stamps the
 * access ID and protocol version on the request and serializes it, and each receive method reads a
 * version, a class name and a message body. receiveMessage closes the stream and releases the
 * connection afterwards, so a new connect is needed before the next exchange. Responses at a high
 * enough protocol version also write the scheduler's load figures back into the shared
 * SchedulerInfo.
 */
package oz.scheduler.cp.client;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import oz.framework.cp.SSLSetup;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.svgviewer.SchedulerInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.message.OZSCHDException;
import oz.scheduler.cp.message.OZSCHDRequestAbstract;
import oz.scheduler.cp.message.OZSCHDResponseAbstract;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * TCP Channel Class
 */
public class SCHDTCPChannel {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".SCHDTCPChannel");

    private String host;
    private int port;
    private boolean ssl = false;
    private String urlString;
    /**
     * Selects the transport for every later call: when true only urlConnection is used, otherwise
     * only socket.
     */
    protected boolean isHTTP = false;

    /**
     * Set through setAccessID and copied onto every request in sendMessage; when it is null the
     * request writes no access-ID string.
     */
    private String accessId = null;
    /**
     * Shared with the caller; the receive methods overwrite its currentLoad, weight and
     * lastChecked fields.
     */
    private SchedulerInfo config;
    private URL url = null;

    protected URLConnection urlConnection = null;
    protected Socket socket = null;

    /**
     * Constructor
     * @param config Configuration information
     */
    public SCHDTCPChannel(SchedulerInfo config) {
        this.config = config;
        // In URL mode host and port stay unset, and in socket mode url stays null, so each
        // instance is bound to the mode chosen here.
        if(config.isUrlMode()) {
            urlString = config.getUrl();

            // initialize 'url' variable
            try {
                if(urlString.toLowerCase().startsWith("https")){
                    SSLSetup.initSSL();
                }
                url = new URL(urlString);
            }
            catch(MalformedURLException mpe) {
                // A bad URL fails construction immediately rather than at connect time.
                throw new IllegalArgumentException("URL is invalid. " + mpe.getMessage());
            }
            isHTTP = config.isUrlMode();
        }
        else {
            host = config.getHost();
            port = config.getPort();
            ssl = config.isSsl();
        }
    }

    /**
     * TCP Connection
     * @throws oz.scheduler.SchedulerException
     */
    public final void connect() throws SchedulerException {
        try {
            if(isHTTP) {
                // openConnection only creates the connection object; the network request is made
                // later, when sendMessage asks for the output stream.
                urlConnection = url.openConnection();
            }
            else {
                if(ssl) {
                    socket = SSLSocketFactory.getDefault().createSocket(host, port);
                    ((SSLSocket)socket).setEnabledCipherSuites(((SSLSocketFactory)SSLSocketFactory.getDefault()).getDefaultCipherSuites());
                    SSLParameters sslParams = ((SSLSocket)socket).getSSLParameters();
                    // Setting the HTTPS identification algorithm makes the handshake check the
                    // server certificate against the host name that was connected to.
                    sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                    ((SSLSocket)socket).setSSLParameters(sslParams);
                    logger.debug("Connect to Server using SSL and Client Certificate");
                }
                else {
                    // No read timeout is set here, so reads on this socket block until the server
                    // answers or closes.
                    socket = new Socket(host, port);
                    logger.debug("Opened connection to server.");
                }
            }
        }
        catch(IOException ioe) {
            String msg = "Fail to connect the TCP-Server(OZ Scheduler).  ";
            logger.error(msg, ioe);
            // Every connection failure is reported with the same error code, with the I/O message
            // appended to the fixed text.
            throw new SchedulerException(20702000, msg + ioe.getMessage());
        }
    }

    /**
     * Overrides the ssl flag taken from the configuration; it only affects a later connect in
     * socket mode.
     */
    public void setSSL(boolean ssl){
        this.ssl=ssl;
    }

    public void setAccessID(String accessId) {
        this.accessId = accessId;
    }

    /**
     * TCP Connection with a read timeout on plain sockets
     * @param timeout socket read timeout
     * @throws SchedulerException
     */
    public final void connect(int timeout) throws SchedulerException {
        try {
            if(isHTTP) {
                urlConnection = url.openConnection();
            }
            else {
                if(ssl) {
                    socket = SSLSocketFactory.getDefault().createSocket(host, port);
                    ((SSLSocket)socket).setEnabledCipherSuites(((SSLSocketFactory)SSLSocketFactory.getDefault()).getDefaultCipherSuites());
                    logger.debug("Using ssl for connection to Server");
                }
                else {
                    socket = new Socket(host, port);
                    // The timeout is applied only in this plain-socket branch; a read that exceeds
                    // it throws SocketTimeoutException, an IOException, which the receive methods
                    // turn into a SchedulerException.
                    socket.setSoTimeout(timeout);
                    logger.debug("Opened connection to server.");
                }
            }
        }
        catch(IOException ioe) {
            String msg = "Fail to connect the TCP-Server( " + host + ":" + port + " )";
            logger.error(msg, ioe);
            throw new SchedulerException(20702000, msg + ioe.getMessage());
        }
    }

    /**
     * Send message
     * @param request OZSCHDRequestAbstract
     * @throws SchedulerException
     */
    public final void sendMessage(OZSCHDRequestAbstract request) throws SchedulerException {
        if(isHTTP) {
            OZDataOutputStream dout = null;
            try {
                // Request properties must be set before getOutputStream connects, because
                // URLConnection rejects them once connected.
                urlConnection.setRequestProperty("Content-type", "application/octet-stream");
                urlConnection.setRequestProperty("User-Agent", "OZ/2.5");
                urlConnection.setRequestProperty("connection", "close");

                // setDoOutput(true) is required before getOutputStream, which otherwise refuses to
                // give an output stream for an HTTP connection.
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);

                dout = new OZDataOutputStream(new BufferedOutputStream(urlConnection.getOutputStream()));

                // The access ID and version are stamped here, so any values set on the request
                // beforehand are overwritten.
                request.setAccessID(accessId);
                request.setVersion(6558);
                request.write(dout);
                dout.flush();
                // Closing the output stream completes the HTTP request body; the response is read
                // later through getInputStream in a receive method.
                dout.close();
            }
            catch(IOException ioe) {
                String msg = "I/O error occured. Fail to send a message to the scheduler. ";
                logger.error(msg, ioe);
                throw new SchedulerException(20702000, msg + ioe.getMessage());
            }
            finally {
                if(dout != null) {
                    try {
                        dout.close();
                    } catch(IOException ioe) {
                        logger.error("Fail to close a inpu-stream.", ioe);
                    }
                }
            }
        }
        else {
            try {
                // The stream is flushed but not closed, because closing a socket's output stream
                // closes the socket and the response could no longer be read.
                OZDataOutputStream out = new OZDataOutputStream( new BufferedOutputStream(socket.getOutputStream()));
                logger.debug("Opened a outputstream");
                request.setAccessID(accessId);
                request.setVersion(6558);
                request.write(out);
                out.flush();
                logger.debug("Send a message : " + request.toString());
            }
            catch(IOException ioe) {
                String msg = "I/O error occured. Fail to send a message to the scheduler. ";
                logger.error(msg, ioe);
                throw new SchedulerException(20702000, msg + ioe.getMessage());
            }
        }
    }

    /**
     * Receive message
     * @return OZSCHDResponseAbstract OZSCHDResponseAbstract
     * @throws SchedulerException
     */
    public OZSCHDResponseAbstract receiveMessage() throws SchedulerException {
        int version = 0;
        String typeName = "";
        OZSCHDResponseAbstract responseMsg = null;

        OZDataInputStream din = null;

        try {
            if(isHTTP) {
                // For HTTP, asking for the input stream is the step that waits for the server's
                // response to the body written in sendMessage.
                din = new OZDataInputStream( new BufferedInputStream(urlConnection.getInputStream()));
            }
            else {
                din = new OZDataInputStream(socket.getInputStream());
            }
            logger.debug("Opened a input-stream.");

            // Each response starts with an int protocol version; anything below SCHEDULER_CP_OLD
            // is rejected before the class name is read.
            version = din.readInt();
            if(version < IMessageConst.SCHEDULER_CP_OLD) {
                throw new SchedulerException("Invalid protocol version   [" + version + "]");
            }
            typeName = din.readString();
            // The class name comes from the stream, so only classes extending
            // OZSCHDResponseAbstract are accepted; newInstance then needs a public no-argument
            // constructor.
            Class<?> responseClass = loadResponseClass(typeName);
            responseMsg = (OZSCHDResponseAbstract)responseClass.newInstance();
            // The response class decides the body layout and receives the version just read so it
            // can vary by protocol.
            responseMsg.read(din, version);

            if(responseMsg instanceof OZSCHDException) {
                // This SchedulerException is caught by the general Exception handler below, which
                // logs it and throws a new SchedulerException with the same message text.
                throw new SchedulerException(((OZSCHDException)responseMsg).getMessage());
            }

            // Update the scheduler's viewer count and load.
            if((config != null) && (version >= IMessageConst.SCHEDULER_CP_VIEWERCNT)) {
                // Example: a response with viewer_cnt 3 and viewer_max 10 sets currentLoad to 3
                // and weight to 10 and stamps lastChecked with the current time; older protocol
                // versions leave config unchanged.
                config.currentLoad = responseMsg.viewer_cnt;
                config.weight = responseMsg.viewer_max;
                config.lastChecked = System.currentTimeMillis();
            }

            logger.info("Received a message : " + responseMsg);
            return responseMsg;
        }
        catch(IOException ioe) {
            String msg = "I/O error occured. Fail to send a message to the scheduler. ";
            logger.error(msg, ioe);
            throw new SchedulerException(20702000, msg + ioe.getMessage());
        }
        catch(ClassNotFoundException cnfe) {
            logger.error("Can't find Response message which is send from server in classpath ", cnfe);
            throw new SchedulerException(cnfe.getMessage());
        }
        catch(Exception e) {
            logger.error(e.getMessage());
            throw new SchedulerException(e.getMessage());
        }
        finally {
            // On every exit after a stream was opened, the stream is closed and release() runs,
            // closing the TCP socket or dropping the URL connection; if close throws, release is
            // skipped.
            if(din != null) {
                try {
                    din.close();
                    logger.debug("Closed a input-stream.");
                    release();
                }
                catch(IOException ie) {
                    logger.warn("Fail to close a inpu-stream.", ie);
                }
            }
        }
    }

    /**
     * Receive message not close
     * @return OZSCHDResponseAbstract OZSCHDResponseAbstract
     * @throws SchedulerException
     */
    public OZSCHDResponseAbstract receiveMessageNotClose() throws SchedulerException {
        int version = 0;
        String typeName = "";
        OZSCHDResponseAbstract responseMsg = null;

        OZDataInputStream din = null;

        try {
            if(isHTTP) {
                din = new OZDataInputStream( new BufferedInputStream(urlConnection.getInputStream()));
            }
            else {
                din = new OZDataInputStream(socket.getInputStream());
            }
            logger.debug("Opened a input-stream.");

            version = din.readInt();
            if(version < IMessageConst.SCHEDULER_CP_OLD) {
                throw new SchedulerException("Invalid protocol version   [" + version + "]");
            }
            typeName = din.readString();
            Class<?> responseClass = loadResponseClass(typeName);
            responseMsg = (OZSCHDResponseAbstract)responseClass.newInstance();
            responseMsg.read(din, version);

            if(responseMsg instanceof OZSCHDException) {
                throw new SchedulerException(((OZSCHDException)responseMsg).getMessage());
            }

            // Update the scheduler's viewer count and load.
            if((config != null) && (version >= IMessageConst.SCHEDULER_CP_VIEWERCNT)) {
                config.currentLoad = responseMsg.viewer_cnt;
                config.weight = responseMsg.viewer_max;
                config.lastChecked = System.currentTimeMillis();
            }

            logger.info("Received a message : " + responseMsg);
            // Clearing din keeps the finally block from closing the stream and releasing the
            // connection on success, so the socket stays open for another exchange; on failure
            // both are still closed.
            din = null;
            return responseMsg;
        }
        catch(IOException ioe) {
            String msg = "I/O error occured. Fail to send a message to the scheduler. ";
            logger.error(msg, ioe);
            throw new SchedulerException(20702000, msg + ioe.getMessage());
        }
        catch(ClassNotFoundException cnfe) {
            logger.error("Can't find Response message which is send from server in classpath ", cnfe);
            throw new SchedulerException(cnfe.getMessage());
        }
        catch(Exception e) {
            logger.error(e.getMessage());
            throw new SchedulerException(e.getMessage());
        }
        finally {
            if(din != null) {
                try {
                    din.close();
                    logger.debug("Closed a input-stream.");
                    release();
                }
                catch(IOException ie) {
                    logger.warn("Fail to close a inpu-stream.", ie);
                }
            }
        }
    }

    /**
     * Receive message without close socket
     * @param din OZDataInputStream
     * @return OZSCHDResponseAbstract OZSCHDResponseAbstract
     * @throws SchedulerException
     */
    public OZSCHDResponseAbstract receiveMessageWithoutCloseSocket(OZDataInputStream din) throws SchedulerException {
        int version = 0;
        String typeName = "";
        OZSCHDResponseAbstract responseMsg = null;

        try {
            // Reads from the stream the caller passes in and never closes it or the socket; both
            // stay owned by the caller.
            logger.debug("Opened a input-stream.");

            version = din.readInt();
            if(version < IMessageConst.SCHEDULER_CP_OLD) {
                throw new SchedulerException("Invalid protocol version   [" + version + "]");
            }
            typeName = din.readString();
            Class<?> responseClass = loadResponseClass(typeName);
            responseMsg = (OZSCHDResponseAbstract)responseClass.newInstance();
            responseMsg.read(din, version);

            if(responseMsg instanceof OZSCHDException) {
                throw new SchedulerException(((OZSCHDException)responseMsg).getMessage());
            }

            // Get server status
            if((config != null) && (version >= IMessageConst.SCHEDULER_CP_VIEWERCNT)) {
                config.currentLoad = responseMsg.viewer_cnt;
                config.weight = responseMsg.viewer_max;
                config.lastChecked = System.currentTimeMillis();
            }

            logger.info("Received a message : " + responseMsg);
            return responseMsg;
        }
        catch(IOException ioe) {
            String msg = "I/O error occured. Fail to send a message to the scheduler. ";
            logger.error(msg, ioe);
            throw new SchedulerException(20702000, msg + ioe.getMessage());
        }
        catch(ClassNotFoundException cnfe) {
            logger.error("Can't find Response message which is send from server in classpath ", cnfe);
            throw new SchedulerException(cnfe.getMessage());
        }
        catch(SchedulerException se) {
            throw se;
        }
        catch(Exception e) {
            logger.error(e.getMessage());
            throw new SchedulerException(e.getMessage());
        }
    }

    /**
     * Loads a response message class without initializing it and checks that it is a response message type.
     * @param typeName class name read from the stream
     * @return response message class
     * @throws ClassNotFoundException
     * @throws SchedulerException
     */
    private static Class<? extends OZSCHDResponseAbstract> loadResponseClass(String typeName) throws ClassNotFoundException, SchedulerException {
        // Passing false loads the class without running its static initializers, so a class that
        // fails the check below is never initialized.
        Class<?> loaded = Class.forName(typeName, false, SCHDTCPChannel.class.getClassLoader());
        if(!OZSCHDResponseAbstract.class.isAssignableFrom(loaded)) {
            throw new SchedulerException("Invalid response message type [" + typeName + "]");
        }
        // asSubclass gives the checked class the response-type bound without an unchecked cast.
        return loaded.asSubclass(OZSCHDResponseAbstract.class);
    }

    /**
     * Release the connection; closes the socket in TCP mode
     */
    public final void release() {
        // In HTTP mode only the reference is dropped; in socket mode the socket is closed but the
        // field still points at it, so connect must run before the next send.
        if(isHTTP) {
            if(urlConnection != null) {
                urlConnection = null;
            }
        }
        else {
            if(socket != null) {
                try {
                    socket.close();
                    logger.debug("Released Socket");
                }
                catch(IOException ioe) {
                    logger.warn("Fail to close socket.", ioe);
                }
            }
        }
    }
}
