/*
 * Serves one accepted scheduler connection per run. It reads a four-byte protocol version and, if
 * enabled, an access id, then a request class name. It builds that request by reflection and lets
 * the request read its own body and write its own reply. The shared OZHandlerManage counts active
 * handlers, and endHandler runs in the finally block together with the socket close and the
 * clearing of the per-thread log and context values.
 */
package oz.scheduler.cp;

import com.ralreto.log4oz.OZLog;
import com.ralreto.util.OZStreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import oz.Helper;
import oz.OZLogThreadLocal;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ThreadContext;
import oz.scheduler.cp.message.OZSCHDException;
import oz.scheduler.cp.message.OZSCHDRequestAbstract;
import oz.scheduler.main.PropertiesManager;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;

public class TCPMessageHandler implements Runnable {

	public static OZLog cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION
			+ ".Scheduler-TCP Handler");

	private Socket socket;
	private OZHandlerManage handlerManager = null;

	/**
	 * Access ids beginning with this prefix get an error reply before any request is read.
	 */
	private final String prefix = "oz.";

	public TCPMessageHandler(Socket socket, OZHandlerManage handlermanager) {
		this.socket = socket;
		this.handlerManager = handlermanager;
	}

	public final void run() {

		try {
			String clientIP = socket.getInetAddress().getHostAddress();

			OZDataInputStream dis = new OZDataInputStream(new BufferedInputStream(socket.getInputStream()));
			OZDataOutputStream dos = new OZDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// Only the first byte is read here, so a connection closed before sending anything
			// (read returns -1) can be told apart from a real request.
			int version = dis.read();
			
			// Empty connections still call startHandler so that the endHandler in finally keeps
			// the active count balanced.
			if (version < 0) {
				cat.info("client IP:[ " + clientIP + "] A handler is started. Active handler count is "
						+ (handlerManager.getActiveHandlerCount() + 1));
				handlerManager.startHandler();
				cat.debug("Request from monitoring tool or L4 machine.");
				return;
			}
			
			// Combines the first byte with three more into a big-endian int; bytes 0x00 0x00 0x01
			// 0x02 give 258.
			version = (version << 24)
					+ ((dis.read() << 16) + (dis.read() << 8) + (dis.read() << 0));

			if (version < IMessageConst.SCHEDULER_CP_OLD) {
				String errMsg = "Invalid protocol version   [" + version + "] :";
				byte[] receivedMsg = OZStreamUtil.getBytes(dis); 
				if(receivedMsg != null) {
					errMsg += new String(receivedMsg);
				}
				throw new SchedulerException(errMsg); 
			}

			if(PropertiesManager.isAccessSettingEnabled()){
				// The access id is on the wire only when access setting is enabled, so the
				// client's stream layout must match this property.
				String accessid = dis.readString();
				if((!StringUtil.isEmpty(accessid))&&(accessid.startsWith(prefix))){
					cat.error("Invalid protocol version is received:" +
							" accessid is required");
					OZSCHDException schdEx = new OZSCHDException(20702000,
										  "Invalid protocol version is received:" +
										  " accessid is required");
					schdEx.setVersion(6558);
					schdEx.write(dos);
					return;
				}
				if(!StringUtil.isEmpty(accessid)) {
	                // A trailing $api$ marker tags the thread as an API call and is stripped, so
	                // user1$api$ is logged as user1.
	                if(accessid.endsWith("$api$")) {
	                    ThreadContext.setThreadValue("API");
	                    accessid = accessid.replace("$api$", "");
	                }
	                OZLogThreadLocal.set(accessid);
	                if(PropertiesManager.isLogRouterEnabled()) {
	                    cat.setRouteKey(StringUtil.toRouteKey(OZLogThreadLocal.get()));
	                }
	            }
			}
			cat.info("client IP:[ " + clientIP + "] A handler is started. Active handler count is "
					+ (handlerManager.getActiveHandlerCount() + 1));

			handlerManager.startHandler();
			handleRequest(dis, dos, version);
			cat.debug("fectching is completed & response is also sended");
		} catch (IOException e) {
			cat.error(
					Helper.msg(500001,
							"I/O Error. Fail to read or write message via network."),
					e);
		} catch (Throwable e) {
			cat.error(Helper.msg(500002, "unknown error occured"), e);
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				cat.warn("Error in close socket", e);
			}

			// Runs on every path, including the early returns, so no log id or context value is
			// left on the thread.
			handlerManager.endHandler();
			OZLogThreadLocal.unset();
			ThreadContext.clearThreadValue();
            if(PropertiesManager.isLogRouter()) {
                cat.setRouteKey("");
            }

		}

	}

	/**
	 * Loads the named class without running static initializers and instantiates it through its
	 * no-argument constructor. The request then parses dos input and writes its own response. Only
	 * a SchedulerException produces an OZSCHDException reply, carrying the request's version once
	 * readMe succeeds and 6558 before that. Other failures are only logged.
	 */
	private final void handleRequest(OZDataInputStream dis,
			OZDataOutputStream dos, int version) {
		
		String className = "";
		int errorVersion = 6558;
		try {
            className = dis.readString();
            Class<?> requestClass = Class.forName(className, false, TCPMessageHandler.class.getClassLoader());
            // asSubclass throws ClassCastException for a class outside OZSCHDRequestAbstract,
            // which falls to the generic Exception handler.
            OZSCHDRequestAbstract request = requestClass.asSubclass(OZSCHDRequestAbstract.class).newInstance();

            cat.debug("SchedulerMessage [version : " + version
							+ "] [className : " + className + "] received");

            request.readMe(dis);
            errorVersion = request.getVersion();
			try {
				request.fetchMessage(dos);
			} catch (OutOfMemoryError e) {
                cat.error("Out of memory error occured");
                String msg = e.getMessage();
                if(msg == null) {
                    msg = e.getClass().toString();
                } 
                throw new SchedulerException(18000000, msg);
            }
        } catch (ClassNotFoundException e) {
            // An unknown class name is only logged, so the client gets no reply before the socket
            // closes.
            cat.error("Message Name is not exist or error [" + className + "]");
            
		} catch (IOException e) {
			cat.error("I/O Error. Fail to read or write message via network. " + e.getMessage());
			e.printStackTrace();
        } catch (SchedulerException e) {
            try {
                cat.error("Send ExceptionMessage because Exception Occured in fetching", e);
                System.out.println(":::" + e.getMessage() + ":::");
                System.out.println(e.getErrorCode());
                OZSCHDException exception = new OZSCHDException(e.getErrorCode(), e.getMessage());
                exception.setVersion(errorVersion);
                exception.write(dos);
                cat.info("OZSCHDException sending complete");
                
            } catch (Exception e2) {
                cat.error("", e2);    
            }
        } catch (Exception e) {
			cat.error(e.getMessage(), e);
		}

	}

}
