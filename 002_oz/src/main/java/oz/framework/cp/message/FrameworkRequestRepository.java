package oz.framework.cp.message;

import java.io.IOException;

import oz.OZThreadLocal;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.ManagerException;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.StringUtil;
import oz.framework.errorcode.OZErrorCode;

public class FrameworkRequestRepository extends FrameworkRequestRepositoryCM{

	public void fetchMessage(OZDataOutputStream oos, OZHttpServer server, OZHttpServletRequest request)
			throws OZCPException {
		try{
			cat.debug("Reading Message is successfully completed");
			cat.debug(getTaskID()+"Function Type ["+OZCPMessageAbstract.getTypeName(getType())+"]");
			
			
			// modifying properties and reloading require an admin user
			switch(getType()){
			case 701:
			case 702:
				try {
					if(!OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser().isCheckAdmin(sID, env.getUser())){
						throw new OZCPException(OZErrorCode.MNGR_SECURITY_PERM,"Check your user permission.");
					}
				} catch (OZRepositoryException e) {
					throw new OZCPException(e.getErrorCode(), e.getMessage());
				}
			}
			
			FrameworkResponseRepository aResp = new FrameworkResponseRepository();
			

			cat.debug(getTaskID()+"Function Type ["+OZCPMessageAbstract.getTypeName(getType())+"]");
			OZRepositoryAdapterManager rmgr = OZRepositoryAdapterFactory.getInstance();
			aResp.setType(getType());
			translateEnv(aResp.getEnvironment());
			switch(getType()){
			case 700:
				aResp.setProperty(rmgr.getRepositoryProperties());
				break;
			case 701:
				rmgr.setRepositoryProperties(prop);
				rmgr.saveRepositoryProperty();
				break;
			case 702:
				OZRepositoryAdapterFactory.reloadRepository();
				break;
			case 703:
				aResp.setRepositoryType(rmgr.getRepositoryTypeAsInt());				
				break;
			case 704:
				aResp.setAvailableSearchOptions(rmgr.getOZRepository().getAvailableSearchOptions());				
				break;
			case 705:
				String[] aArray = new String[getResourcesSyncItemIDs().length];
				
				aResp.setResourcesSyncResponseCode(rmgr.setResourcesSync(sID, getResourcesSyncAlias(), getResourcesSyncItemIDs(), 
						getResourcesSyncComments(), aArray));
				aResp.setResourcesSyncErrorMsg(aArray);
				break;
			case 706:
				aResp.setCryptLog(rmgr.encryptFile(sID, getItemIDs()));
				break;
			case 707:
				aResp.setCryptLog(rmgr.encryptFile(sID, getCID(), getIsRecursive() ) );
				break;
			case 708:
				aResp.setCryptLog(rmgr.decryptFile(sID, getItemIDs()));
				break;
			case 709:
				aResp.setCryptLog(rmgr.decryptFile(sID, getCID(), getIsRecursive() ) );
				break;				
			default:
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE,"Requested service is not supported in this version");
		   }
			aResp.write(oos);
		} catch (IOException oe) {
			cat.error("Exception occured during fetching",oe);
			throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER,oe.getMessage());
		}catch (OZRepositoryException oe) {
			cat.error("Exception occured during fetching",oe);
			throw new OZCPException(oe.getErrorCode(),oe.getMessage());
		}catch (ManagerException oe) {
			cat.error("Exception occured during fetching",oe);
			throw new OZCPException(oe.getErrorCode(),oe.getMessage());
		} finally {
			if(!StringUtil.isEmpty(this.getForceDebug())) {
				OZThreadLocal.unset();
			}
		}
	}
}
