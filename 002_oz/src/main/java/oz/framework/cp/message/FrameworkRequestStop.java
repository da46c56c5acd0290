/*
 * Handles a request to stop or restart the server. The user must first pass the repository admin
 * check. Type 500 then also needs SecurityPolicy to confirm admin rights before
 * ResourceManager.stop(true) runs, while 501 calls restart without that second check. Other types
 * and any failure end in an OZCPException.
 */
package oz.framework.cp.message;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.framework.errorcode.OZErrorCode;

/**
 * Server를 종료시키기 위한 Request Class이다. 
 */
public class FrameworkRequestStop extends FrameworkRequestStopCM
{
	/**
	 * Message의 종류에 따른 처리 루틴
	 * @param dos OZDataOutputStream
	 * @param server OZHttpServer
	 * @param req OZHttpServletRequest
	 * @exception OZCPException
	 */
	@Override
	public void fetchMessage(OZDataOutputStream dos,
							 OZHttpServer server,
							 OZHttpServletRequest req) throws OZCPException
	{
		try {
			try 
			{
				if(!OZRepositoryAdapterFactory.getInstance()
						.getOZRepository().getRepositoryUser().isCheckAdmin(sID, env.getUser())) 
					throw new OZCPException(OZErrorCode.MNGR_SECURITY_PERM, "Check your user permission.");
			} catch (OZRepositoryException e) 
			{
				// Repository errors keep their own error code and message.
				throw new OZCPException(e.getErrorCode(), e.getMessage());
			}

			ResourceManager resourceManager = ResourceManager.getInstance();
			SecurityPolicy sp = SecurityPolicy.getInstance();

			switch (this.type)
			{
			case 500:
				// Stopping is checked a second time through SecurityPolicy with the request
				// environment, so a user who passes the repository check can still be refused
				// here.
				if (!sp.checkAdmin(sID, getEnvironment()))
					throw new OZCPException("Only Admin can stop Server");
			
				resourceManager.stop(true);
				break;
			case 501:
				resourceManager.restart();
				break;
			default:
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE,
											 "Requested service is not supported in this version");
			}
		} catch (OZCPException e) {
			throw e;
		} catch (Exception e) {
			throw new OZCPException(e.getMessage());
		}
	}
}
