/*
 * Answers GET requests with a JSON list of the groups for the category named by the cID query
 * parameter. call hands the request to getGrouplist. getGrouplist reads cID and perm, asks the
 * repository's auth group category query for the matching group info list, and turns each group
 * into one JSON object. The reply carries status, message and errorCode. result is present only on
 * success, and an exception yields status 500 with a code from getErrorCode.
 */
package oz.webconsole.v1.repository.category.auth;

import com.ralreto.log4oz.OZLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.RepositoryAuthQuery;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Grouplist extends BaseRestfulService{
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Grouplist");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response){
		// Only GET is served, and this method sends nothing for any other HTTP method.
		if ( request.getMethod().equals("GET") ) {
			sendAsJson(response, getGrouplist(request));
		}
	}

	public String getGrouplist(OZHttpServletRequest request) {

		String cID = getParameter(request, "cID");
		// perm goes to getItemGroupInfoList as an int, together with cID and the inherited sID.
		int perm = StringUtil.parseIntOrZero(getParameter(request, "perm"));

		int errorCode_	= 0;
		JSONObject o_	= new JSONObject();
		JSONArray a_	= new JSONArray();


		try {

			// The check runs before any repository call, so an empty cID ends in the catch block
			// with status 500, and the 1020312 set here reaches getErrorCode there.
			if (StringUtil.isEmpty(cID))
				throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");

			OZRepositoryAdapterManager repMgr = OZRepositoryAdapterFactory.getInstance();

			IOZGroupInfoList infos = ((RepositoryAuthQuery)repMgr.getOZRepositoryAuthGroupCategory()).getItemGroupInfoList(sID, cID, perm, true);

			int i_ = 0;
			for(IOZGroupInfo info : infos.getGroupInfos()) {

				JSONObject o = new JSONObject();

				o.put("id", info.getGroupID());
				o.put("name", info.getGroupName());
				o.put("pID", info.getParentGroupID());
				o.put("desc", info.getDesc());
				o.put("time", info.getUpdateTime());

				// gASize tells the client how many numbered admin pairs follow. Keys are numbered
				// from 1 in the map's iteration order, so two admins give gASize 2 with
				// gAID1/gAName1 and gAID2/gAName2. HashMap iteration order is not fixed.
				o.put("gASize", info.getGroupAdminList().size());
				HashMap map = info.getGroupAdminList();
				Iterator itr = map.keySet().iterator();
				int j_ = 1;
				while ( itr.hasNext() ) {
					String key = (String)itr.next();
					String value = (String)map.get(key);
					o.put("gAID"+j_, key);
					o.put("gAName"+j_, value);
					j_ = j_+1;
				}

				o.put("perm", info.getPerm());
				// Every group is marked as a container, while Userlist marks its users with
				// isItem.
				o.put("isContainer", true);

				a_.put(i_++, o);
			}

			o_.put("result", a_);
			o_.put("status", 200);
			o_.put("message", "");
			o_.put("errorCode", errorCode_);

		} catch (Exception e) {
			logger.error(e);

			Hashtable m = new Hashtable();
			// getErrorCode receives an empty Hashtable, the exception, and this endpoint's own
			// code 1020409.
			int errorCode = getErrorCode(e, m, 1020409);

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
