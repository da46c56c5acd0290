/*
 * Answers a GET with a JSON list of the direct subgroups of the group named by the gID request
 * parameter, read through the repository adapter's group object. getSubGroupList builds the whole
 * reply, including status, message and errorCode, and call only forwards that string through
 * sendAsJson. Each subgroup becomes one flat JSON object whose admins are spread over numbered
 * keys. Failures inside the try are caught and written into the body as status 500 instead of
 * being thrown.
 */
package oz.webconsole.v1.repository.group.subgroup;

import com.ralreto.log4oz.OZLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

/*
 * 하위 그룹 목록 조회 (GET)
 */

public class List extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SubgroupList");
	
	public List() {
		super();
	}
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Other HTTP methods fall through without writing any response body here.
		if (request.getMethod().equals("GET")) {
			sendAsJson(response, getSubGroupList(request));
		}
	}
	
	public String getSubGroupList(OZHttpServletRequest request) {
		String gID = getParameter(request, "gID");
		
		JSONObject result = new JSONObject();
		
		try {
			// A missing or empty gID stops before the repository is queried, raised as
			// WebConsoleException with code 1010317.
			if(StringUtil.isEmpty(gID)) throw new WebConsoleException(1010317, "empty value not allowed as an variable: gID");
			
			// 하위 그룹 목록 조회
			IOZGroupInfo groupInfos[] = ((OZRepositoryGroup) OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryGroup()).getSubGroupInfoList(sID, gID).getGroupInfos();
			
			JSONArray subgroups = new JSONArray();
			
			for(int i = 0; i < groupInfos.length; i++) {
				JSONObject subgroup = new JSONObject();
				
				IOZGroupInfo gInfo = groupInfos[i];
				
				subgroup.put("id", gInfo.getGroupID());
				subgroup.put("name", gInfo.getGroupName());
				subgroup.put("pID", gInfo.getParentGroupID());
				subgroup.put("desc", gInfo.getDesc());
				subgroup.put("time", gInfo.getUpdateTime());
				
				// gASize tells the client how many numbered pairs follow; with two admins the keys
				// are gAID1, gAName1, gAID2 and gAName2.
				subgroup.put("gASize", gInfo.getGroupAdminList().size());
				HashMap<String, String> admin = gInfo.getGroupAdminList();
				
				Iterator<String> iter = admin.keySet().iterator();
				
				// Numbering starts at 1 and follows the HashMap's key order, which is not sorted,
				// so which admin gets number 1 is not fixed.
				int adminCnt = 1;
				while(iter.hasNext()) {
					String key = iter.next();
					String gAName = admin.get(key);
					subgroup.put("gAID" + adminCnt, key);
					subgroup.put("gAName" + adminCnt, gAName);
					
					adminCnt++;
				}
				
				subgroup.put("perm", gInfo.getPerm());
				// Every entry is marked as a container, whatever the group holds.
				subgroup.put("isContainer", true);
				
				subgroups.put(i, subgroup);
			}
			
			result.put("result", subgroups);
			
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		}
		catch(Exception e) {
			log.error(e);
			// The empty table registers no message-specific codes for this service, and 1010313 is
			// passed as the last argument.
			int errorCode = getErrorCode(e, new Hashtable<String, Integer>(), 1010313);
			try {
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", errorCode);
			} catch (JSONException e1) {

			}
		}
		
		return result.toString();
	}
}
