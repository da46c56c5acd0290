package oz.framework.cp.message.repository;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPMessageAbstract;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.framework.errorcode.OZErrorCode;

/**
 * The server's side of the viewer's login request. MessageHandler has already checked the
 * request's login against the repository (a refused one never gets here), so the login check
 * (176, which opens the session the client then sends) and the check of a logged-in user (190) are
 * answered true; a logout (189) is handed to the repository and closes the session. The licence entries of the answer to 176 are sealed by the product's cipher, which
 * is not part of this code: none is sent.
 */
public class OZRepositoryRequestUserLogin extends OZRepositoryRequestUserLoginCM {

	@Override
	public void fetchMessage(OZDataOutputStream dos, OZHttpServer server, OZHttpServletRequest req) throws OZCPException {
		cat.debug("Function Type [" + OZCPMessageAbstract.getTypeName(getType()) + "]");
		OZRepositoryResponseUserLogin res = new OZRepositoryResponseUserLogin();
		res.setType(getType());
		translateEnv(res.getEnvironment());
		try {
			switch (getType()) {
			case 176: {
				// the session the client sends from now on: not older than the server's start
				// (SecurityPolicy.checkSession), and registered for its multi-login check
				int session = (int) (System.currentTimeMillis() / 1000);
				ResourceManager.getInstance().getSecurityPolicyManagerEx().registerSession(session, env);
				res.getEnvironment().setSessionID(session);
				res.setCheckLogin(true);
				break;
			}
			case 190:
				res.setCheckLogin(true);
				break;
			case 189:
				OZRepositoryAdapterFactory.getInstance().getOZRepository().repositoryLogout(sID, env.getUser(), new OZLoginInfoImpl(env), req, server);
				ResourceManager.getInstance().getSecurityPolicyManagerEx().removeSession(env);
				break;
			default:
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE, "Requested service is not supported in this version");
			}
			res.write(dos);
			setServiceOK();
		} catch (OZRepositoryException e) {
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		} catch (IOException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, e.getMessage());
		}
	}
}
