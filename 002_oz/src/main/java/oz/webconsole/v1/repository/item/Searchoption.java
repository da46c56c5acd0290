/*
 * Reports the search options the repository says it supports, together with a fixed set of numeric
 * values, as one JSON object. call answers GET only; any exception yields status 500 with code
 * 1020601 and the exception's message.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Searchoption extends BaseRestfulService {
	private final static OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Searchoption");

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		
		String cmd = req.getMethod();
		if (cmd.equals("GET")) {
			sendAsJson(res, getSearchOptions(req));
		}
	}

	public String getSearchOptions(OZHttpServletRequest req) {
		JSONObject jsonObject = new JSONObject();
		
		try {			
			OZRepositoryAdapterManager repositoryAdapterMgr = OZRepositoryAdapterFactory.getInstance();
			jsonObject.put("searchOptions", repositoryAdapterMgr.getOZRepository().getAvailableSearchOptions());
			// These four numbers are constants written as given, not read from the repository, so
			// changing them changes what every client of this response receives.
			jsonObject.put("CheckItemName", 4112);
			jsonObject.put("options", 1);
			jsonObject.put("includeComment", 64);
			jsonObject.put("includeHistory", 1024);
			jsonObject.put("status", 200);
			jsonObject.put("message", "");
			jsonObject.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e);
			try {
				jsonObject.put("status", 500);
				jsonObject.put("message", e.getMessage());
				jsonObject.put("errorCode", 1020601);
			} catch (JSONException e1) {
			}
		}
		return jsonObject.toString();
	}
}
