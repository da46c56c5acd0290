/*
 * Handles a GET that asks the repository adapter factory to reload the repository. On success it
 * replies with result "true" and status 200; if the reload throws, it replies with status 500 and
 * an error code from getErrorCode, with 1030104 as the fallback.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Repositoryreload extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Repositoryreload");
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		if(req.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(res, getRepositoryReload(req));
		}
	}

	public String getRepositoryReload(OZHttpServletRequest req) {
		JSONObject obj = new JSONObject();
		try {
			// If the reload throws, the success fields are skipped, so error responses carry no
			// result key.
			OZRepositoryAdapterFactory.reloadRepository();
			obj.put("result", "true");
			obj.put("status", 200);
			obj.put("errorCode", 0);
			obj.put("message", "");
		} catch(Exception e) {
			log.error(e);
			try {
				int errorCode = getErrorCode(e, new Hashtable(), 1030104);
				obj.put("status", 500);
				obj.put("errorCode", errorCode);
				obj.put("message", e.getMessage());
			} catch (JSONException e1) {}
		}		
		return obj.toString();
	}
}
