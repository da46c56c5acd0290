/*
 * Handles PUT requests that distribute repository categories and items. repositoryDistribute
 * splits the body's req array by each entry's isContainer flag into category IDs and item IDs. It
 * passes both to distributeItem in one call with the inherited sID, and reports the boolean
 * outcome as the message of a status 200 response. Any exception, including one from a malformed
 * body, is logged and returned as status 500 with a code from getErrorCode.
 */
package oz.webconsole.v1.repository;

import com.ralreto.log4oz.OZLog;

import java.util.ArrayList;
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

/**
 * 저장소 항목 배포
 */
public class Distribute extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger( OZSERVERFRAMEWORKVER.getLogVer() + ".Type" );
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		// Only PUT is handled; any other method returns without writing a response.
		if(req.getMethod().equals("PUT")){
			sendAsJson(res, repositoryDistribute(req));
			return;
		}
	}
	
	/**
	 * 카테고리/항목 배포
	 * @param req PUT 요청
	 * @return JSON 결과
	 */
	public String repositoryDistribute(OZHttpServletRequest req){
		String body = getBody(req);
		JSONObject response = new JSONObject();
		try {
			JSONArray items = new JSONObject(body).getJSONArray("req");
			ArrayList<String> itemIDs = new ArrayList<String>();
			ArrayList<String> cateIDs = new ArrayList<String>();
			for(int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// Each entry's iID goes to exactly one of the two lists, chosen by its isContainer
				// flag.
				if( item.getBoolean("isContainer") ) {
					cateIDs.add(item.getString("iID"));
				} else {
					itemIDs.add(item.getString("iID"));
				}
			}
			boolean result = OZRepositoryAdapterFactory.getInstance().distributeItem(sID, cateIDs.toArray(new String[0]), itemIDs.toArray(new String[0]), -1, 65280);
			//성공
			response.put("status", 200);
			response.put("errorCode", 0);
			response.put("message", result);
		} catch (Exception e) {
			log.error(e);
			try {
				// An empty map leaves getErrorCode only the exception and the fallback 1020105 to
				// work from.
				int error = getErrorCode(e, new Hashtable<String, Integer>(), 1020105);
				//실패
				response.put("status", 500);
				response.put("errorCode", error);
				response.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		return response.toString();
	}
}
