/*
 * Handles PUT requests whose JSON body holds a req array of {uID, cID, perm} entries. For each
 * entry it grants a user a permission on a category through the repository's auth user category
 * query. Like Modifygroup, it checks every entry before granting, then grants each entry
 * separately and reports the outcome for each under a top-level status 200. Per-entry failures are
 * mapped to specific codes by matching phrases in repository exception messages. Failures before
 * the grant loop give status 500.
 */
package oz.webconsole.v1.repository.category.auth;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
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

public class Modifyuser extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Modifyuser");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response){
		if ( request.getMethod().equals("PUT") ) {
			sendAsJson(response, modifyCategoryAuth(request));
		}
	}

	public String modifyCategoryAuth(OZHttpServletRequest request) {
		String clientIP = request.getRemoteAddr();

		String str = getBody(request);
		int errorCode_	= 0;
		JSONObject o_	= new JSONObject();

		try {

			JSONObject obj = new JSONObject(str);
			validParameter(obj.getJSONArray("req"),new String[]{"uID","cID","perm"});

			JSONArray req = obj.getJSONArray("req");

			String[] uIDs = new String[req.length()];
			String[] cIDs = new String[req.length()];
			int[] perms = new int[req.length()];

			// All IDs are checked up front, so an empty uID or cID anywhere aborts the request
			// before any grant is made.
			for( int i = 0 ; i < req.length() ; i++ ) {
				JSONObject objs = req.getJSONObject(i);

				uIDs[i] = objs.getString("uID");
				cIDs[i] = objs.getString("cID");
				perms[i] = objs.getInt("perm");

				if(StringUtil.isEmpty(uIDs[i]))
					throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
				if(StringUtil.isEmpty(cIDs[i]))
					throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");
			}

			OZRepositoryAdapterManager repMgr = OZRepositoryAdapterFactory.getInstance();

			JSONArray a = new JSONArray();
			for( int i = 0 ; i < cIDs.length ; i++ ) {
				JSONObject o = new JSONObject();
				boolean isResult = false;
				// The per-entry code starts at 200 and stays there on success. Modifygroup instead
				// reports 0 for a successful entry.
				int errorCode = 200;
				try {
					isResult = ((RepositoryAuthQuery)repMgr.getOZRepositoryAuthUserCategory()).grantCategoryAuth(sID, uIDs[i], cIDs[i], perms[i], clientIP, true);

					o.put("errorMsg", "");
				} catch(Exception e) {
					o.put("errorMsg", StringUtil.stripComment(e.getMessage()));
					// 1020406 is the general per-entry failure code, and the checks below refine
					// it only for an OZRepositoryException.
					errorCode = 1020406;

					if ( e instanceof OZRepositoryException ) {
						// indexOf > 0 requires the phrase to start after the first character, so a
						// message that begins with it keeps 1020406. The checks run in order, so a
						// message containing both the guest and the admin phrase gets 1010419.
						if ( e.getMessage().indexOf("permission of guest") > 0 )
							errorCode = 1010419;
						else if ( e.getMessage().indexOf("permission of admin") > 0 )
							errorCode = 1010209;
						else if ( e.getMessage().indexOf("permission to category") > 0 )
							errorCode = 1010314;
					}
				}

				o.put("errorCode", errorCode);
				o.put("id", uIDs[i]);
				// The category ID goes out under iID, while id carries the user ID.
				o.put("iID", cIDs[i]);
				o.put("isResult", isResult);
				a.put(i, o);
			}

			o_.put("result", a);
			o_.put("status", 200);
			o_.put("message", "");
			o_.put("errorCode", errorCode_);

		} catch (Exception e) {
			logger.error(e);

			Hashtable m = new Hashtable();
			int errorCode = getErrorCode(e, m, 1020406);

			try {
				o_.put("status", 500);
				o_.put("message", e.getMessage());
				o_.put("errorCode", errorCode);
			} catch (JSONException e1) {
			}
		}

		return o_.toString();
	}
}
