/*
 * Answers USL requests using the USLManager held by ResourceManager. For every type, the response
 * copies the environment and the USL version. Type 900 then adds the client and server USL names
 * for this request's report and category, and type 901 adds whether USL is in use. Unknown types
 * throw before anything is written. An IOException becomes an OZCPException, and the force-debug
 * thread local is unset on every exit.
 */
package oz.framework.cp.message;

import java.io.IOException;

import oz.OZThreadLocal;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.user.USLManager;
import oz.util.StringUtil;
import oz.framework.errorcode.OZErrorCode;

/**
* USL 정보 요청의  Request Class이다. 
*/
public class FrameworkRequestUSL extends FrameworkRequestUSLCM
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
		try {

			cat.debug("Reading Message is successfully completed");

			ResourceManager resourceManager = ResourceManager.getInstance();
			USLManager uslm = resourceManager.getUSLManager();

			FrameworkResponseUSL response = new FrameworkResponseUSL();
			cat.debug(this.getTaskID() + "Function Type [" +
					 OZCPMessageAbstract.getTypeName(this.getType()) + "]");
			response.setType(this.getType());
			this.translateEnv(response.getEnvironment());
			// The USL version is set before the switch, so both known types send it.
			response.setUSLVersion(uslm.getUSLVersion());
			
			switch (this.getType())
			{
			case 900 :
				 {
					 // When USL is off, both names are sent as empty strings instead of being
					 // looked up.
					 if (uslm.isUseUSL()) 
					 {
						  response.setClientUSLName(uslm.getClientUSL(this.getReportName(),this.getCategoryName()));
						  response.setServerUSLName(uslm.getServerUSL(this.getReportName(),this.getCategoryName()));
					 }
					 else 
					 {
						  response.setClientUSLName("");
						  response.setServerUSLName("");
					 }
					 break;
				} 
			case 901 : 
				 {
					 response.setUseUSL(uslm.isUseUSL());
					 break;
				} 
			default :
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE,
										  "Requested service is not supported in this version");
			}
		
			response.write(dos);
	    } catch (IOException e) {
	        cat.error("Exception occured during fetching", e);
	        throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, e.getMessage());
	    }finally {
			// Runs even when the request fails, so a force-debug value does not stay on the thread
			// after the request.
			if (!StringUtil.isEmpty(getForceDebug()))
				OZThreadLocal.unset();
		}
   }
   
}
