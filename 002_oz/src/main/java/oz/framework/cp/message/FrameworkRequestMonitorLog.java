/*
 * Serves a monitor-log request on the server side. After confirming that the session user is an
 * admin, it dispatches on the request type to MonitorLogManager and writes a
 * FrameworkResponseMonitorLog with the same type. Types 1300 and 1301 use the time, offset and
 * file name read by the parent class, and type 408 passes on the parent's property string. An
 * unknown type throws before anything is written, and I/O and manager failures are turned into
 * OZCPException.
 */
package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.ManagerException;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.framework.errorcode.OZErrorCode;

public class FrameworkRequestMonitorLog extends FrameworkRequestMonitorLogCM {
	@Override
	public void fetchMessage(OZDataOutputStream out, OZHttpServer server,
			OZHttpServletRequest request) throws OZCPException {
		try {
			cat.debug("Reading Message is successfully completed");
			int funcType = 0;

			// The permission check runs before any log manager call, so a non-admin gets
			// MNGR_SECURITY_PERM and no log data is touched. Repository errors keep their own
			// error code.
			try {
				if (!OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser()
						.isCheckAdmin(sID, env.getUser())) {
					throw new OZCPException(OZErrorCode.MNGR_SECURITY_PERM, "Check your user permission.");
				}
			} catch (OZRepositoryException e) {
				throw new OZCPException(e.getErrorCode(), e.getMessage());
			}

			MonitorLogManager monLogManager = MonitorLogManager.getInstance();
			FrameworkResponseMonitorLog res = new FrameworkResponseMonitorLog();

			funcType = getType();
			cat.debug("Function Type [" + OZCPMessageAbstract.getTypeName(funcType) + "]");
			res.setType(funcType);
			// This runs before the switch, so the response environment is set for every type,
			// including a type that later throws.
			translateEnv(res.getEnvironment());
			switch (funcType) {
				case 1300: /* recent log */
					res.setRecentLogData(monLogManager.getRecentLogs2(getLastSentTime(), getOffset(), true));
					break;
				case 1301: /* log file download */
					res.setData(monLogManager.downloadLogFile(getFileName()));
					break;
				case 406: /* MonitorLogManager Configure */
					res.setConfigure(monLogManager.readConfigFile());
					break;
				case 408: /* MonitorLog Configure. */
					monLogManager.configure(getPropertyString());
					break;
				case 1302: /* log file list */
					res.setLogList(monLogManager.getLogFileNames());
					break;
				// Types 407 and 1306 do no work here and reach the plain response write below.
				case 407:
				case 1306:
					break;
				// These types write the response here and return, so the client receives it
				// once; setServiceOK is called only on this path.
				case 422:
				case 423:
					res.write(out);
					setServiceOK();
					return;
				default:
					throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE,
							"Requested service is not supported in this version");
			}
			res.write(out);
		} catch (IOException ex) {
			cat.error("Exception occured during fetching", ex);
			throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, ex.getMessage());
		} catch (ManagerException ex) {
			cat.error("Exception occured during fetching", ex);
			throw new OZCPException(ex.getErrorCode(), ex.getMessage());
		}
	}

}
