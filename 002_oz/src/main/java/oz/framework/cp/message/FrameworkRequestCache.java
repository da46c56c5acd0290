package oz.framework.cp.message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.OZHttpServer;
import oz.server.PathProperties;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.SortProperties;
import oz.framework.errorcode.OZErrorCode;

/**
 * Serves the cache configuration requests of the administration tools: reads (420) or writes
 * (421) the cache configuration file; a written one applies from the next start. Only the
 * repository's administrators may use them.
 */
public class FrameworkRequestCache extends FrameworkRequestCacheCM {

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
			FrameworkResponseCache res = new FrameworkResponseCache();
			res.setType(getType());
			translateEnv(res.getEnvironment());
			File f = new File(PathProperties.getInstance().getCacheConfigureFileName());
			switch (getType()) {
			case GET_CACHE_CONFIG: {
				SortProperties props = new SortProperties();
				if (f.isFile()) {
					FileInputStream in = new FileInputStream(f);
					try {
						props.load(in);
					} finally {
						in.close();
					}
				}
				res.setProperty(props);
				break;
			}
			case SET_CACHE_CONFIG: {
				FileOutputStream out = new FileOutputStream(f);
				try {
					prop.save(out, "cache configuration");
				} finally {
					out.close();
				}
				break;
			}
			default:
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE, "Requested service is not supported in this version");
			}
			res.write(dos);
			setServiceOK();
		} catch (IOException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, e.getMessage());
		}
	}
}
