/*
 * Distributes one stored version of an item for a PUT whose JSON body holds iID and itemVersion.
 * repositoryDistribute checks both keys with validParameterEx. It then calls the adapter's
 * distributeItem with an empty first array, a one-element array holding iID, the version and
 * Download.VIEWER_TYPE_ETC, and reports the outcome as JSON.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Historydistribute extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Type");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("PUT")) {
			String output = repositoryDistribute(request);
			sendAsJson(response, output);
			return;
		}
	}
	
	public String repositoryDistribute(OZHttpServletRequest request) {
		String strPostParameter = getBody(request);

		JSONObject strResult = new JSONObject();
		
		OZRepositoryAdapterManager manager = null;

		try {
			JSONObject strSource = new JSONObject(strPostParameter);
			validParameterEx(strSource, new String[]{"iID", "itemVersion"});
			
			String iID = strSource.getString("iID");
			int version = strSource.getInt("itemVersion");
			
			manager = OZRepositoryAdapterFactory.getInstance();
			
			boolean isresult = manager.distributeItem(sID, new String[]{}, new String[]{iID}, version, Download.VIEWER_TYPE_ETC);
			
			strResult.put("status", 200);
			// message holds the boolean from distributeItem rather than text, and status is 200
			// whether it is true or false.
			strResult.put("message", isresult);
			strResult.put("errorCode", 0);
			
		} catch (Exception e) {
			logger.error(e);
			// No message mappings are supplied, so getErrorCode gets only the exception and
			// 1020217.
			int errorCode = getErrorCode(e, new Hashtable<String, Integer>(), 1020217);
			try {
				strResult.put("status", 500);
				strResult.put("message", e.getMessage());
				strResult.put("errorCode", errorCode);
			} catch (JSONException exception) {
				// no computation
			}
		}
		return strResult.toString();
	}
}
