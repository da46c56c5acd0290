package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.ManagerException;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.StringUtil;
import oz.framework.errorcode.OZErrorCode;

/**
 * Serves the log requests of the administration tools: the server log written since the last
 * call (1300), a log file (1301), the list of log files (1302), the log as it is written
 * (1306) and a thread dump (433). Only the repository's administrators may use them.
 */
public class FrameworkRequestLogEx extends FrameworkRequestLogExCM {

	@Override
	public void fetchMessage(OZDataOutputStream dos, OZHttpServer server, OZHttpServletRequest req) throws OZCPException {
		try {
			try {
				if (!OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser().isCheckAdmin(sID, env.getUser()))
					throw new OZCPException(OZErrorCode.MNGR_SECURITY_PERM, "Check your user permission.");
			} catch (OZRepositoryException e) {
				throw new OZCPException(e.getErrorCode(), e.getMessage());
			}

			cat.debug(getTaskID() + "Function Type [" + OZCPMessageAbstract.getTypeName(getType()) + "]");
			OZLogManager logManager = OZLogManager.getInstance();
			FrameworkResponseLogEx res = new FrameworkResponseLogEx();
			res.setType(getType());
			translateEnv(res.getEnvironment());

			switch (getType()) {
			case 433:
				res.setThreadDump(StringUtil.dumpThreads());
				break;
			case 1300:
				res.setRecentLogData(logManager.getRecentLogs(getLastSentTime(), getOffset(), false));
				break;
			case 1301:
				res.setFileName(getFileName());
				res.setData(logManager.getLogFile(getFileName()));
				break;
			case 1302:
				res.setLogList(logManager.getLogFileNames());
				break;
			case 1306:
				break;
			default:
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE, "Requested service is not supported in this version");
			}
			res.write(dos);
			setServiceOK();
		} catch (ManagerException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		} catch (IOException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, e.getMessage());
		}
	}
}
