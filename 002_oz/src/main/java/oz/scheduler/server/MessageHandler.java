/*
 * Serves one scheduler request read from a client connection and writes the reply to the same
 * connection. fetchMessage checks the license, reads a four-byte protocol version and rejects old
 * ones. It then passes buffered streams to messageHandleOLAPCP. That method reads a class name and
 * builds the request object by reflection through getClass. The request reads its own payload,
 * passes checkSpecialLicense, then writes its response. ActivityMonitor is a shared counter of
 * requests in progress; checkSpecialLicense reads it, and messageHandleOLAPCP raises and lowers
 * it.
 */
package oz.scheduler.server;

import com.ralreto.log4oz.OZLog;
import com.ralreto.util.OZStreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.license.OZSpecialLicenseException;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.message.OZSCHDException;
import oz.scheduler.cp.message.OZSCHDRequestAbstract;
import oz.scheduler.server.security.SecurityLevel;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZHttpSession;
import oz.system2.LicenseChecker;
import oz.version.OZSCHEDULERVER;

public class MessageHandler {

	private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".MessageHandler");

	private ResourceManager resourceManager;

	public MessageHandler(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	public void fetchMessage(DataInputStream dis, DataOutputStream dos, Socket socket, OZHttpScheduler schedulerService, OZHttpSession sessionForMetaData, OZHttpServletRequest httpRequest, OZHttpServletResponse httpResponse, String clientIP, boolean use_bind, boolean use_authentication, Vector[] prop_value) {

		logger.info("Start Message Handing");
		
		// This runs outside the try block, so a failed license check is thrown to the caller
		// instead of being logged here.
		if (!LicenseChecker.checked) {
			throw new RuntimeException("Invalid OZ License");
		}

		try {
			// A negative result means the stream ended before any byte arrived, so the connection
			// carried no request.
			int firstByte = dis.read();
			// 단순 Port Check 용
			if (firstByte < 0) {
				logger.debug("Request from monitoring tool or L4 machine.");
				return;
			}
			// The four bytes are joined big-endian, for example bytes 0, 0, 1, 2 give 1*256 + 2 =
			// 258.
			int version = (firstByte << 24) + (dis.read() << 16) + (dis.read() << 8) + (dis.read() << 0);

			if (version < IMessageConst.SCHEDULER_CP_OLD) {
				// The rest of the stream is appended to the error text; the exception is caught by
				// the Throwable handler below and only logged, so nothing is written back.
				byte[] bs = OZStreamUtil.getBytes(dis);
				String exMsg = "Invalid protocol version   [" + version + "] :";
				if (bs != null) {
					exMsg += new String(bs);
				}
				throw new SchedulerException(exMsg);
			} else {
				messageHandleOLAPCP(version, new DataInputStream(new BufferedInputStream(dis)), new DataOutputStream(new BufferedOutputStream(dos)),
						clientIP, schedulerService, sessionForMetaData, httpRequest, use_bind, use_authentication, prop_value);
			}
		} catch (IOException ex) {
			logger.error("I/O Error. Fail to read message via network.", ex);
		} catch (Throwable re) {
			String debugMsg = "Runtime error " + re.getMessage();
			logger.error(debugMsg, re);
		} finally {
			logger.info("End Message Handing");
		}

	}

	public final void messageHandleOLAPCP(int version, DataInputStream dis, DataOutputStream dos, String clientIP, OZHttpScheduler schedulerService, OZHttpSession sessionForMetaData, OZHttpServletRequest httpRequest, boolean use_bind, boolean use_authentication, Vector[] prop_value) {

		String msg = null;
		OZDataInputStream ozstream = null;
		OZDataOutputStream ozdos = null;
		OZSCHDRequestAbstract reqMsg = null;
		try {
			ozstream = new OZDataInputStream(dis);
			ozdos = new OZDataOutputStream(dos);
			
			
			String className = ozstream.readString();

			logger.debug("[version:" + version + "][className:" + className + "]");
			// This default is the version sent back if the request fails before readMe has
			// supplied its own version.
			int msgVersion = 6558;
			try {
				reqMsg = getClass(className);
				reqMsg.setClientIP(clientIP);
				reqMsg.setHttpServlet(schedulerService);
				reqMsg.setHttpRequest(httpRequest);
				msg = "Request Message starts fetching for Response";
				// The counter goes up only after the request object exists; the finally block
				// lowers it only when reqMsg is non-null.
				ActivityMonitor.getInstance().increment();
				logger.debug(msg);
				reqMsg.readMe(ozstream);
				msgVersion = reqMsg.getVersion();

				// The license check comes after readMe and before fetchMessage, so the table it
				// builds holds a fully read request.
				checkSpecialLicense(httpRequest, clientIP, reqMsg);

				try {
					reqMsg.fetchMessage(ozdos);
				} catch (OutOfMemoryError oom) {
					msg = "Out of memory error occured";
					error(reqMsg, msg);
					String errMsg = oom.getMessage();
					if (errMsg == null) {
						errMsg = oom.getClass().toString();
					}
					throw new OZCPException(18000000, errMsg);
				} catch (Error err) {
					msg = "Runtime error ocurred";
					error(reqMsg, msg);
					String errMsg = null;
					StringWriter sw = null;
					PrintWriter pw = null;

					try {
						sw = new StringWriter();
						pw = new PrintWriter(sw);

						// The full stack trace becomes the exception message.
						err.printStackTrace(pw);

						StringBuffer sb = sw.getBuffer();
						errMsg = sb.toString();
					} finally {
						if (sw != null) {
							try {
								sw.close();
							} catch (Exception e) {
							}
						}
					}
					throw new OZSchedulerServletException(18000000, errMsg);
				} catch (RuntimeException re) {
					msg = "Runtime error ocurred :" + re.getMessage();
					error(reqMsg, msg, re);
					String errMsg = null;
					StringWriter sw = null;
					PrintWriter pw = null;

					try {
						sw = new StringWriter();
						pw = new PrintWriter(sw);

						re.printStackTrace(pw);

						StringBuffer sb = sw.getBuffer();
						errMsg = sb.toString();
					} finally {
						if (sw != null) {
							try {
								sw.close();
							} catch (Exception e) {
							}
						}
					}
					// SecurityLevel builds the exception from the runtime error's message and the
					// error itself; the stack trace text in errMsg is not passed on.
					throw SecurityLevel.createServletException(18000000, re.getMessage(), re);
				}

			} catch (SchedulerException se) {
				try {
					msg = "Exception Occured in Message Fetching. Send ExceptionMessage";
					error(reqMsg, msg, se);
					OZSCHDException schdEx = new OZSCHDException(se.getErrorCode(), se.getMessage());
					schdEx.setVersion(msgVersion);
					schdEx.write(ozdos);
					// Flushing is needed here because the streams are buffered.
					ozdos.flush();
					logger.info("OZSCHDException sending complete");
				} catch (Exception e) {
					msg = "Exception Occured in Message Fetching[2]. ";
					error(reqMsg, msg, e);
				}

			} catch (Throwable oe) {
				msg = oe.getMessage();
				error(reqMsg, msg, oe);
				return;
			} finally {
				if (reqMsg != null) {
					ActivityMonitor.getInstance().decrement();
				}
				
			}
			
			
		} catch (IOException ex) {
			// This path is reached when reading the class name or setting up the streams fails.
			msg = "I/O Error. Fail to read or write message via network.";

		}
	}

	/**
	 * reqMsg is accepted but not used; only the message is logged.
	 */
	public void error(OZSCHDRequestAbstract reqMsg, String msg) {
		logger.error(msg);
	}

	public void error(OZSCHDRequestAbstract reqMsg, String msg, Throwable th) {
		logger.error(msg, th);
	}

	/**
	 * The class is loaded without running its static initializers, and is checked to be a request
	 * subtype before an instance is made. newInstance needs a public no-argument constructor, and
	 * any failure is reported with the same code and message.
	 */
	public static synchronized OZSCHDRequestAbstract getClass(String className) throws OZSchedulerServletException {
		OZSCHDRequestAbstract reqMsg = null;
		try {
			Class<?> cls = Class.forName(className, false, MessageHandler.class.getClassLoader());
			if (!OZSCHDRequestAbstract.class.isAssignableFrom(cls)) {
				throw new OZSchedulerServletException(13001005, "Fail to create service.");
			}
			reqMsg = (OZSCHDRequestAbstract) cls.newInstance();
		} catch (Exception e) {
			throw new OZSchedulerServletException(13001005, "Fail to create service.");
		}
		return reqMsg;
	}

	protected void checkSpecialLicense(OZHttpServletRequest httpRequest, String clientIP, OZSCHDRequestAbstract reqMsg) throws OZSpecialLicenseException {

		// The table is built only when the special license is on, and a Hashtable rejects null
		// values, so the client IP and request are added only when present. confirmService may
		// throw to refuse the request.
		if (LicenseChecker.isSpecialLicenseEnabled()) {
			@SuppressWarnings("unchecked")
			Hashtable paramHash = new Hashtable();
			paramHash.put("SERVICE_HANDLER_COUNT", new Integer(ActivityMonitor.getInstance().getCount()));
			paramHash.put("SERVICE_HANDLER", reqMsg);
			if (null != clientIP) {
				paramHash.put("SERVICE_CLIENT_IP", clientIP);
			}
			if (null != httpRequest) {
				paramHash.put("SERVICE_REQUEST", httpRequest);
			}

			LicenseChecker.confirmService(paramHash);
		}
	}

	public static final String VERSION = OZSCHEDULERVER.getVersion();

}
