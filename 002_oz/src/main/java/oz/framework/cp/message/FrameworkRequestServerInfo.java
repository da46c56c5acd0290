/*
 * Answers a server-information request by building a FrameworkResponseServerInfo whose content
 * depends on the request type that FrameworkRequestServerInfoCM reads. fetchMessage first checks
 * through the repository that the user is an admin, except for types 411 and 414. It then copies
 * the request environment into the response, fills the one field the type asks for, and writes the
 * response to the output stream. Types 424 and 431 write and return early, and unknown types raise
 * an OZCPException. IOException and ManagerException are turned into OZCPException with a matching
 * error code.
 */
package oz.framework.cp.message;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.license.LicenseInfo;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.LicenseHandler;
import oz.server.ManagerException;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.ServerInfo;
import oz.server.ServerMemoryInfo;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.OZAttributeList;
import oz.util.StringUtil;
import oz.framework.errorcode.OZErrorCode;

/**
 * 서버의 정보는 다음과 같이 가져온다. 
 */
public class FrameworkRequestServerInfo extends FrameworkRequestServerInfoCM
{
	/**
	 * Message의 종류에 따른 처리 루틴
	 * @param dos OZDataOutputStream
	 * @param server OZHttpServer
	 * @param req OZHttpServletRequest
	 * @exception OZCPException
	 */
	@Override
	public void fetchMessage(OZDataOutputStream dos, OZHttpServer server,
			OZHttpServletRequest req) throws OZCPException

	{
		try
		{
			cat.debug("Reading Message is successfully completed");

			// Types 411 (version) and 414 (active handler count) skip the admin check below. Every
			// other type, unknown ones included, is checked first.
			switch (getType())
			{
			case 411:
			case 414: {
				break;
			}			
			default: {
				try 
				{
					if(!OZRepositoryAdapterFactory.getInstance()
							.getOZRepository().getRepositoryUser().isCheckAdmin(sID, env.getUser())) 
						throw new OZCPException(OZErrorCode.MNGR_SECURITY_PERM, "Check your user permission.");
				} catch (OZRepositoryException e) 
				{
					// A repository failure keeps the repository's own error code and message
					// instead of being reported as a permission error.
					throw new OZCPException(e.getErrorCode(), e.getMessage());
				}
			}
			}

			MonitorLogManager monitorLogManager = ResourceManager.getInstance().getMonitor();
			FrameworkResponseServerInfo srm = new FrameworkResponseServerInfo();

			cat.debug("Function Type [" + OZCPMessageAbstract.getTypeName(this.getType()) + "]");

			srm.setType(this.getType());
			// Copies this request's environment values into the response, so the reply carries the
			// same environment.
			this.translateEnv(srm.getEnvironment());

			switch (this.getType())
			{
			case 411: {
				ServerInfo v = ServerInfo.current();
				srm.setVersion(v);
				break;
			}
			case 412:
				// Only asks the JVM to collect garbage. The response written afterwards carries
				// just the type and the environment.
				Runtime.getRuntime().gc();
				cat.info("Did garbage collection!!");
				break;
			case 413: {
				ServerMemoryInfo mFree = new ServerMemoryInfo();
				srm.setMemoryInfo(mFree);

				break;
			}
			case 414: {
				int hc = monitorLogManager.getActiveHandlerCount();
				srm.setHandlerCount(hc);

				break;
			}

			case 419: {
				byte[] log = monitorLogManager.downloadMonitorLog();
				srm.setLogContent(log);
				break;
			}
			case 424: {
				// Writes the response with only the type and environment set, marks the request
				// served and returns, so the shared write below is skipped.
				srm.write(dos);
				this.setServiceOK();
				return;
			}
			case 432 : {
				
				Properties prop = System.getProperties();
				Enumeration enumer = prop.propertyNames();
				OZAttributeList attrList = new OZAttributeList();
				// The list is attached to the response before it is filled. Every system property
				// name and value is then put into it.
				srm.setSystemProperty(attrList);
				
				String key = null;
				while (enumer.hasMoreElements()) {
					key = (String)enumer.nextElement();
					attrList.put(key, prop.getProperty(key));
				}
				this.setServiceOK();
				break; 
			}
			case 433:{
				String result = null;
				try
				{
					result = StringUtil.dumpThreads();	//Java5부터 StackTrace가 지원되며 jdk1.4이하로는 지원이 되지 않는다.
				}
				catch(Throwable error)
				{
					String jreVer = "Thread Dump is available in more than JRE1.5. your jre version is "
						+System.getProperty("java.version")+".";
					
					result = jreVer+"\r\n";
				}
				srm.setThreadDump(result);
				break;
			}			
			case 434:{
				String licenseFile = ResourceManager.getInstance().getPathProperties().getLicenseFileName();
				String licenseKey = LicenseInfo.getLicenseKey();
				String edition = LicenseInfo.getLicenseEdition();
				String result = LicenseHandler.checkEx(licenseFile, licenseKey, edition, 1,  null);
				srm.setLicenseError(result);
				break;
			}
			case 1802:
				LicenseHandler.initMaxClient();
				break;
			
			case 431: {
				// Served only for clients whose protocol version is at least 20060206. A client
				// reporting 20051231, for example, gets an unknown-service error instead.
				if (env.getCPYourVersion() >= 20060206)
				{
					srm.write(dos);
					this.setServiceOK();
					return;
				} 
				else
				{
					throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE,
							"License infomation requested service is not supported in this version");
				}
			}

			default:
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE,
						"Requested service is not supported in this version");
			}
			// Reached by every type that breaks out of the switch. Types 424 and 431 have already
			// written and returned.
			srm.write(dos);
		} catch (IOException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, e.getMessage());
		} catch (ManagerException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		}
	}
}
