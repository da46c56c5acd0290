/*
 * On PUT, checks administrator rights and then validates the installed license file, reporting the
 * outcome as JSON. The administrator check goes to the repository user layer. License validation
 * goes through LicenseHandler.checkEx with the configured license file name and the current
 * license key and edition. Any non-blank text from checkEx counts as failure and becomes the
 * response message. Errors are mapped by getErrorCode with 1090002 as the default code.
 */
package oz.webconsole.v1.repository.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.LicenseHandler;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;

/**
 * 라이센스 활성화 처리하는 클래스
 * 
 */
public class Activatelicense extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Activatelicense");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if( request.getMethod().equals("PUT") ) {
            sendAsJson(response, activeteLicense(request));
            return;
        }
    }
    
    /**
     * 관리자 권한 확인 후 라이센스 파일을 검증하여 활성화하는 메소드
     * 
     */
	public String activeteLicense(OZHttpServletRequest request) {
		JSONObject resultObject = new JSONObject();
		try{
			boolean checkAdmin = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser().isCheckAdmin(sID,sID);
			// Rejecting non-administrators first means the license file is validated only for
			// callers who pass this check.
			if(!checkAdmin) throw new WebConsoleException(1010206, "you do not have administrative privileges");
			String checkEx = LicenseHandler.checkEx(ResourceManager.getInstance().getPathProperties().getLicenseFileName(), oz.framework.license.LicenseInfo.getLicenseKey(),oz.framework.license.LicenseInfo.getLicenseEdition(), 1, null);
			// checkEx returns a message string: blank means the license passed, and any other text
			// is raised with code 1090002.
			if(!StringUtil.isBlank(checkEx))	throw new WebConsoleException(1090002, checkEx);
	        
			resultObject.put("status", 200);
			resultObject.put("message", "");
			resultObject.put("errorCode", 0);
		} catch(Exception ex) {
			logger.error(ex);
			Hashtable<String,String> param = new Hashtable<String,String>();
			// 1090002 is the default here, the same code used for a failed license check above.
			int errorCode = getErrorCode(ex, param, 1090002);
			try{
				resultObject.put("status", 500);
				resultObject.put("message", ex.getMessage());
				resultObject.put("errorCode", errorCode);
			} catch(JSONException json){
				
			}
		}
		return resultObject.toString();
	}
}
