/*
 * Serves one accepted TCP connection from start to end. It reads the protocol header and stream
 * version from the socket. When the security policy asks for it, it then reads an access id and
 * uses it to tag logging for this thread. Finally it hands the input and output streams to a
 * MessageHandler built for this connection. Whatever happens, the socket is closed when run
 * returns, and no error escapes the thread.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import oz.Helper;
import oz.OZLogThreadLocal;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.log.OZLogManager;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 *  <pre>
 *  [기능 설명]
 *   TCP 방식으로 클라이언트와 통신하는 클래스 입니다.
 *  </pre>
 */
public class ClientHandler implements Runnable {

    /**
     * log
     */
    private static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");

    /**
     * ResourceManager
     */
    private ResourceManager resources;

    /**
     * Socket
     */
    private Socket socket;
    
    /**
     * MessageHandler
     */
    private MessageHandler msgHandler;

    /**
     * Constructor<p>
     * @param socket
     * @param resources
     */
    public ClientHandler(Socket socket, ResourceManager resources) {
        this.socket = socket;
        this.resources = resources;

        // One MessageHandler per connection, sharing the server-wide ResourceManager passed in.
        msgHandler = new MessageHandler(this.resources);
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
 
       //
       // Initialization
       //
       MonitorLogManager monitor = resources.getMonitor();

       try {

           String clientIP = socket.getInetAddress().getHostAddress();

           // The result array holds the wrapped input stream at index 0 and the client version as
           // an Integer at index 1. The count passed in is the active handler count plus one,
           // which is the figure the start-up log line also reports.
           Object[] streamInfo = StreamUtils.detectProtocolHeader(socket.getInputStream(), clientIP, monitor.getActiveHandlerCount()+1);

           // A null stream means no usable header was read. Returning here still runs the finally
           // block, so the socket is closed.
           if(streamInfo[0] == null) {
               return;
           }

           DataInputStream din = (DataInputStream)streamInfo[0];
           int client_ver = ((Integer)streamInfo[1]).intValue();
           
           // the access id follows the protocol header when enabled
           if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId()){
              // The access id comes straight after the protocol header, so it must be read before
              // any message is fetched.
              String accessID = this.readString(din); 
              // A non-empty id that begins with protocolPrefix ends the handler with an error log
              // instead of a message exchange.
              if( !StringUtil.isEmpty(accessID) && accessID.startsWith(protocolPrefix)){
                 cat.error("Invalid protocol version is received: accessid is required"); 
                 return;  
              }else{
                  // An empty id leaves the thread-local tag unset. The route key is set only when
                  // both the access id and the route-key policy are on, and it is derived from the
                  // stored id.
                  if (!StringUtil.isEmpty(accessID)){
                      OZLogThreadLocal.set(accessID);
                      if (ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()){
                          OZLogThreadLocal.set(accessID);
                          cat.setRouteKey(StringUtil.toRouteKey(OZLogThreadLocal.get()));
                      }
                  }
              }
           }
           cat.info("client IP:["+ clientIP +  "] A handler is started. Active handler count is " + (monitor.getActiveHandlerCount()+1));

           // Beyond the streams, only the raw socket, client IP and client version are supplied.
           // Every other argument is null or false for this plain TCP path.
           msgHandler.fetchMessage(din, new DataOutputStream(socket.getOutputStream()), socket,
                                    null,
                                    null,
                                    null,
                                    null,
                                    clientIP,
                                    false,
                                    false,
                                    null,
                                    client_ver);   

        } catch(IOException e) {
            // Network failures are logged with the network I/O error code, and any other Throwable
            // with the unknown-error code. Neither is rethrown, so the handler thread ends quietly
            // after logging.
            String errMsg = "I/O Error. Fail to read or write message via network :"+e.getMessage();
            cat.error(Helper.msg(OZErrorCode.MODUL_GENERAL_NETWORK_IOERROR,errMsg), e);
        } catch(Throwable ingore) {
            cat.error(Helper.msg(OZErrorCode.MODUL_GENERAL_UNKNOWN_ERROR,"unknown error occured"), ingore);
        } finally {
            try {
                if(socket != null) socket.close();
            } catch(IOException e2) {
                cat.warn("Error in close socket", e2);
            }
        }

    }

    /**
     * Prefix that an access id must not start with.
     */
    private final String protocolPrefix = "oz.";

    /**
     * Reads an int length followed by that many big-endian 16-bit chars.
     */
    private String readString(DataInputStream stream) throws java.io.IOException
        {
                // Reads a 4-byte length N, then N pairs of bytes, each pair forming one char high
                // byte first. For example, length 2 followed by 0x00 0x41 0x00 0x42 gives "AB". A
                // length of zero gives an empty string, and a negative length is rejected before
                // any chars are read.
                int utfLen = stream.readInt();
                if(utfLen < 0) {
                    throw new IOException("Invalid string length: " + utfLen);
                }

                StringBuilder utfV  = new StringBuilder();
                
                int i = 0;
                for(i = 0;i < utfLen;i++) {
                    int b1 = stream.read();
                    int b2 = stream.read();
                    // read returns -1 at end of stream, so OR-ing the two values is negative if
                    // either byte is missing.
                    if((b1|b2) < 0) {
                        throw new EOFException();
                    }
                    utfV.append((char) ((b1 << 8) + (b2 << 0)));
                }
                return  utfV.toString();
        }    
    
}
