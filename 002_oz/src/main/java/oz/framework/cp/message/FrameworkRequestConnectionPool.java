package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.db.PoolManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.ManagerException;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.framework.errorcode.OZErrorCode;

/**
 * Serves the connection pool requests; only the repository's administrators may use them.
 */
public class FrameworkRequestConnectionPool extends FrameworkRequestConnectionPoolCM {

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
			PoolManager pm = ResourceManager.getInstance().getPoolManager();
			FrameworkResponseConnectionPool res = new FrameworkResponseConnectionPool();
			res.setType(getType());
			translateEnv(res.getEnvironment());

			switch (getType()) {
			case 400:
				res.setPoolInfo(pm.getPoolInfo(alias));
				break;
			case 401:
				res.setPoolStatusList(pm.getPoolStatusList());
				break;
			case 402:
				res.setPoolInfoList(pm.getPoolInfoList());
				break;
			case 403:
				pm.addPool(poolInfo);
				break;
			case 404:
				pm.removePool(alias);
				break;
			case 405:
				pm.save();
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
