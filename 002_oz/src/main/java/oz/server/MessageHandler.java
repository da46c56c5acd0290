package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPExceptionMessage;
import oz.framework.cp.message.OZCPMessageAbstract;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZFrameworkFactory;
import oz.framework.license.OZSpecialLicenseException;
import oz.framework.log.OZLogManager;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZHttpSession;
import oz.system2.LicenseChecker;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 * Serves one request of the OZ common protocol, over TCP (ClientHandler) or HTTP (OZHttpServer):
 * after the protocol header the request names its message class, which the OZFrameworkFactory
 * registry builds; the request is read, its user's session checked, and its response written
 * behind the protocol version. A failure is answered with an OZCPExceptionMessage.
 */
public class MessageHandler {

	private static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".MessageHandler");

	private static final String EXCEPTION_MESSAGE = "oz.framework.cp.message.OZCPExceptionMessage";

	private ResourceManager resourceManager;

	public MessageHandler(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	/**
	 * The protocol header (cp_ver) is already read from in. The USL versions (10002, 10003) carry
	 * a stream the client's USL module secured, which only a USL server module can read.
	 */
	public void fetchMessage(DataInputStream in, DataOutputStream out, Socket socket, OZHttpServer server,
			OZHttpSession session, OZHttpServletRequest req, OZHttpServletResponse res, String clientIP,
			boolean use_bind, boolean use_authentication, Vector[] prop_value, int cp_ver) {

		if (!LicenseChecker.checked) {
			throw new RuntimeException("Invalid OZ License");
		}

		OZDataOutputStream ozout = new OZDataOutputStream(new BufferedOutputStream(out));
		OZCPRequestAbstract reqMsg = null;
		MonitorLogManager monitor = resourceManager.getMonitor();
		try {
			if (cp_ver != OZCPMessageAbstract.OZ30_CP_VERSION) {
				throw new OZCPException(OZErrorCode.MNGR_USL_NON_USL_REQUEST_TO_USL_SERVER, "Invalid protocol version [" + cp_ver + "] : the secured (USL) protocol needs the USL server module.");
			}
			OZDataInputStream ozin = new OZDataInputStream(in);
			String className = ozin.readString();
			cat.debug("[version:" + cp_ver + "][className:" + className + "]");

			reqMsg = OZFrameworkFactory.getClass(className);
			reqMsg.setCPVersion(cp_ver);
			reqMsg.setClientIP(clientIP);
			reqMsg.setHttpServlet(server);
			reqMsg.setHttpRequest(req);
			reqMsg.setCacheItemIDs(prop_value);
			monitor.logStart(reqMsg);

			reqMsg.read(ozin);
			cat.debug("Reading Message is successfully completed");

			checkSpecialLicense(req, clientIP, reqMsg);
			createSession(server, req, reqMsg, use_authentication);

			ozout.writeInt(cp_ver);
			reqMsg.fetchMessage(ozout, server, req);
			ozout.flush();
			reqMsg.setServiceOK();
		} catch (OZCPException e) {
			cat.error("Exception Occured in Message Fetching. Send ExceptionMessage", e);
			if (reqMsg != null)
				reqMsg.setServiceFail(e.getErrorCode(), e.getMessage(), StringUtil.getStackTrace(e));
			sendException(ozout, e.getErrorCode(), e.getMessage());
		} catch (IOException e) {
			cat.error("I/O Error. Fail to read or write message via network.", e);
			if (reqMsg != null)
				reqMsg.setServiceFail(OZErrorCode.COMMON_PROTOCOL_SERVER, e.getMessage(), StringUtil.getStackTrace(e));
		} catch (OutOfMemoryError e) {
			cat.error("Out of memory error occured", e);
			if (reqMsg != null)
				reqMsg.setServiceFail(OZErrorCode.COMMON_RUNTIME_ERROR, String.valueOf(e.getMessage()), StringUtil.getStackTrace(e));
			sendException(ozout, 18000000, e.getMessage() == null ? e.getClass().toString() : e.getMessage());
		} catch (Throwable e) {
			cat.error("Runtime error ocurred :" + e.getMessage(), e);
			if (reqMsg != null)
				reqMsg.setServiceFail(OZErrorCode.COMMON_RUNTIME_ERROR, String.valueOf(e.getMessage()), StringUtil.getStackTrace(e));
			sendException(ozout, 18000000, String.valueOf(e.getMessage()));
		} finally {
			if (reqMsg != null)
				monitor.logEnd(reqMsg);
			cat.info("Finished to handle message. ");
		}
	}

	private void sendException(OZDataOutputStream ozout, int code, String message) {
		try {
			ozout.writeInt(OZCPMessageAbstract.OZ30_CP_VERSION);
			ozout.writeString(EXCEPTION_MESSAGE);
			new OZCPExceptionMessage(code, message).write(ozout);
			ozout.flush();
		} catch (IOException e) {
			cat.error("OZCPExceptionMessage sending failed", e);
		}
	}

	/**
	 * Checks the request's user: its viewer against the licence's ALLOW-VIEWER, its session
	 * against the security policy, its login against the repository and its right to the request.
	 * The repository's login gives the session owner the request then runs as.
	 */
	public void createSession(OZHttpServer server, OZHttpServletRequest req, OZCPRequestAbstract reqMsg, boolean useAuthentication) throws OZCPException {
		Environment env = reqMsg.getEnvironment();
		SecurityPolicy sp = resourceManager.getSecurityPolicyManagerEx();

		LicenseHandler.allowViewerTypeLicenseCheck(env);

		OZLoginInfoImpl loginInfo = new OZLoginInfoImpl(env);
		sp.checkSession(reqMsg.getSID(), loginInfo, env, reqMsg.getType(), req, server, false);
		try {
			Object owner = resourceManager.getRepositoryAdapter().getOZRepository()
					.checkRepositoryLogin(env.getUser(), env.getPasswd(), loginInfo, req, server);
			reqMsg.setSID(owner);
		} catch (OZRepositoryException e) {
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		}
		sp.checkClientPermission(reqMsg.getSID(), reqMsg.getClass().getName(), reqMsg.getType(), env);
	}

	/**
	 * Hands the request to the special licence module, when one is loaded, with the number of
	 * requests being served, the request, the client IP and the HTTP request.
	 */
	public void checkSpecialLicense(OZHttpServletRequest httpRequest, String clientIP, OZCPRequestAbstract reqMsg) throws OZSpecialLicenseException {
		if (LicenseChecker.isSpecialLicenseEnabled()) {
			Hashtable paramHash = new Hashtable();
			paramHash.put("SERVICE_HANDLER_COUNT", new Integer(resourceManager.getMonitor().getActiveHandlerCount()));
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
}
