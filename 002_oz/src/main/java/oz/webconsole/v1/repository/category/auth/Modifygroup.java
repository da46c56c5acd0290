/*
 * Handles PUT requests whose JSON body holds a req array of {cID, gID, perm} entries. For each
 * entry it grants a group a permission on a category through the repository's auth group category
 * query. modifyCategoryAuth checks every entry before it grants any, then grants them one by one
 * and records an outcome for each entry, so one failed grant does not stop the rest. A malformed
 * body or an empty ID fails the whole request with status 500.
 */
package oz.webconsole.v1.repository.category.auth;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.RepositoryAuthQuery;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Modifygroup extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Modifygroup");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response){
		if ( request.getMethod().equals("PUT") ) {
			sendAsJson(response, modifyCategoryAuth(request));
		}
	}

	public String modifyCategoryAuth(OZHttpServletRequest request) {
		// The caller's address is passed to each grantItemAuth call.
		String clientIP = request.getRemoteAddr();

		String str = getBody(request);
		int errorCode_	= 0;
		JSONObject o_	= new JSONObject();

		try {

			JSONObject obj = new JSONObject(str);
			validParameter(obj.getJSONArray("req"),new String[]{"cID","gID","perm"});

			JSONArray req = obj.getJSONArray("req");

			String[] cIDs = new String[req.length()];
			String[] gIDs = new String[req.length()];
			int[] perms = new int[req.length()];


			// This pass only reads and checks entries. Because it finishes before the grant loop
			// starts, an empty cID or gID at any index aborts the request before any grant is
			// made.
			for( int i = 0 ; i < req.length() ; i++ ) {
				JSONObject objs = req.getJSONObject(i);

				cIDs[i] = objs.getString("cID");
				gIDs[i] = objs.getString("gID");
				perms[i] = objs.getInt("perm");

				if(StringUtil.isEmpty(cIDs[i]))
					throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");
				if(StringUtil.isEmpty(gIDs[i]))
					throw new WebConsoleException(1010317, "empty value not allowed as an variable: gID");
			}

			OZRepositoryAdapterManager repMgr = OZRepositoryAdapterFactory.getInstance();

			JSONArray a = new JSONArray();
			for( int i = 0 ; i < cIDs.length ; i++ ) {
				JSONObject o = new JSONObject();
				boolean isResult = false;
				// A failure here is caught for this entry alone. The entry gets errorCode 1020408
				// and isResult false, and the top-level status stays 200.
				try {
					 isResult = ((RepositoryAuthQuery)repMgr.getOZRepositoryAuthGroupCategory()).grantItemAuth(sID, cIDs[i], gIDs[i], perms[i], clientIP, true);

					o.put("errorMsg", "");
					o.put("errorCode", 0);
				} catch(Exception e) {
					o.put("errorMsg", StringUtil.stripComment(e.getMessage()));
					o.put("errorCode", 1020408);
				}

				o.put("id", cIDs[i]);
				o.put("gID", gIDs[i]);
				o.put("isResult", isResult);

				// Results keep the request's index order, with one result for each req entry.
				a.put(i, o);
			}

			o_.put("result", a);
			o_.put("status", 200);
			o_.put("message", "");
			o_.put("errorCode", errorCode_);

		} catch (Exception e) {
			logger.error(e);

			Hashtable m = new Hashtable();
			// getErrorCode receives the exception, an empty Hashtable and this endpoint's code
			// 1020408.
			int errorCode = getErrorCode(e, m, 1020408);

			try {
				o_.put("status", 500);
				o_.put("message", e.getMessage());
				o_.put("errorCode", errorCode);
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}

		return o_.toString();
	}
}
