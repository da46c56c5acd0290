/*
 * Handles a POST whose JSON body carries a "req" array of item IDs, asks the repository item layer
 * which of them are checked out, and sends back one JSON object. Each result entry pairs an ID
 * with its boolean flag, in request order. Any failure, including an empty ID, produces status 500
 * with an error code from getErrorCode.
 */
package oz.webconsole.v1.repository.item.user;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

/**
 * 사용자의 항목 체크아웃 여부 요청 처리하는 클래스
 * 
 */
public class Checkout extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".UserCheckout");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        // Only POST sends a response body here; other methods return without writing anything.
        if( request.getMethod().equals("POST") ) {
            sendAsJson(response, isCheckoutUser(request));
            return;
        }
    }
    
    /**
     * 체크아웃된 문서항목 존재여부 조회하는 메소드
     * @param request
     */
	public String isCheckoutUser(OZHttpServletRequest request) {
		String result = null;
		// The raw body is expected to be JSON shaped like {"req":["a","b"]}.
		String sid = getBody(request);
		JSONObject resultObject = new JSONObject();
		try{
			JSONObject object = new JSONObject(sid);
			JSONArray iIDArray = object.getJSONArray("req");
			String[] iIDs = new String[iIDArray.length()];
			for (int i=0; i<iIDArray.length(); i++){
				iIDs[i] = iIDArray.getString(i);
				// A single empty entry aborts the whole request before the repository is queried,
				// so a partial result is never sent.
				if(StringUtil.isEmpty(iIDs[i])){
					throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
				}
			}
			boolean[] isCheckOutUser = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryItem().isCheckOutUser(sID, iIDs);
			
			JSONArray resultObjectlist = new JSONArray();
			// Element i of the flag array is paired with iIDs[i]; for IDs ["a","b"] and flags
			// [true,false] this builds
			// [{"id":"a","isCheckOut":true},{"id":"b","isCheckOut":false}].
			for(int i=0; i<isCheckOutUser.length; i++){
				JSONObject studyListObject = new JSONObject();
				studyListObject.put("id", iIDs[i]);
				studyListObject.put("isCheckOut", isCheckOutUser[i]);
				resultObjectlist.put(i, studyListObject);
			}
				resultObject.put("result", resultObjectlist);
			
			resultObject.put("status", 200);
			resultObject.put("message", "");
		
		} catch(Exception ex) {
			logger.error(ex);
			Hashtable<String,String> param = new Hashtable<String,String>();
			// getErrorCode receives the exception, an empty parameter table and 1020210 as the
			// default code.
			int errorCode = getErrorCode(ex, param, 1020210);
			try{
				resultObject.put("status", 500);
				resultObject.put("message", ex.getMessage());
				resultObject.put("errorCode", errorCode);
			} catch(JSONException json){
				
			}
		}
		result = resultObject.toString();
		return result;
	}
}
