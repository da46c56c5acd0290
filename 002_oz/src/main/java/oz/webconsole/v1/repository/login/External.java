/*
 * Answers a GET with whether the repository user layer reports external login, as JSON with
 * "isResult", status, message and errorCode. Any failure in the lookup yields status 500, the
 * exception message and the fixed error code 1000012.
 */
package oz.webconsole.v1.repository.login;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryUser;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

/**
 * 외부 로그인 사용 여부 조회하는 클래스
 * 
 */
public class External extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".External");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if( request.getMethod().equals("GET") ) {
            sendAsJson(response, getExternalLogin(request));
            return;
        }
    }
    
    /**
     * 외부 로그인 사용 여부를 확인하는 메쏘드
     * OZRepositoryUser.isExternalLogin() 호출
     * 
     */
	public String getExternalLogin(OZHttpServletRequest request) {
		JSONObject resultObject = new JSONObject();
		try{
			// The cast expects an OZRepositoryUser; any other user object type raises
			// ClassCastException and lands in the error branch.
			OZRepositoryUser user = (OZRepositoryUser)OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser();
			boolean isExtenalLogin = user.isExternalLogin();
			resultObject.put("isResult", isExtenalLogin);
			resultObject.put("status", 200);
			resultObject.put("message", "");
			// errorCode 0 with status 200 marks success, matching the shape of the error branch
			// below.
			resultObject.put("errorCode", 0);
		} catch(Exception ex) {
			logger.error(ex);
			try{
				resultObject.put("status", 500);
				resultObject.put("message", ex.getMessage());
				resultObject.put("errorCode", 1000012);
			} catch(JSONException json){
				
			}
		}
		return resultObject.toString();
	}
}
