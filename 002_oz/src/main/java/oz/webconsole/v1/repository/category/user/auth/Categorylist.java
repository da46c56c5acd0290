/*
 * Answers GET requests with the child categories of category cID as JSON, using either the plain
 * category query or the per-user permission query depending on the repository type.
 * getCategoryList builds the whole response string, including the error form, and call only
 * forwards it through sendAsJson, so other HTTP methods get no body from this class. Every entry
 * is marked as a container, and when "/" is listed without its own entry a synthetic root entry is
 * appended.
 */
package oz.webconsole.v1.repository.category.user.auth;

import com.ralreto.log4oz.OZLog;

import java.sql.Date;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.RepositoryAuthQuery;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Categorylist extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Categorylist");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {

		if (request.getMethod().equals("GET")) {
			sendAsJson(response, getCategoryList(request));
		}

	}

	public String getCategoryList(OZHttpServletRequest request){

		String uID = getParameter(request, "uID");
		String cID = getParameter(request, "cID");
		// perm falls back to 0 when the parameter is absent, and only the permission-checked
		// branch uses it.
		int perm = StringUtil.parseIntOrDefault(getParameter(request, "perm"), 0);

		JSONObject result = new JSONObject();

		try{
			// uID is required even when the repository type leads to the branch that never passes
			// it on; both checks throw into the catch block below.
			if (StringUtil.isEmpty(uID)) throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
			if (StringUtil.isEmpty(cID)) throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");

			OZRepositoryAdapterManager mgr = OZRepositoryAdapterFactory.getInstance();

			IOZCategoryInfoList categoryList = null;

			// Types below 2 ignore uID and perm; from 2 up, the list is filtered through
			// RepositoryAuthQuery for that user and permission.
			if(mgr.getRepositoryTypeAsInt() < 2){
				//Auth off
				categoryList = mgr.getOZRepositoryCategory().getCategoryListInCategory(sID, cID , true);
			}else{
				//auth on
				RepositoryAuthQuery queryMgr = (RepositoryAuthQuery) mgr.getOZRepositoryAuthUserCategory();
				categoryList = queryMgr.getCategoryInfoList(sID, uID, cID, perm , true);
			}


			JSONArray resultAry = new JSONArray();
			int i = 0;
			boolean rootFlg = true;
			for(IOZCategoryInfo infosItem : categoryList.getCategoryInfos()){
				JSONObject catData = new JSONObject();
				catData.put("id", infosItem.getCategoryID());
				catData.put("name", infosItem.getCategoryName());
				catData.put("pID", infosItem.getParentCategoryID());
				// A null comment becomes an empty string, so the key always appears in the JSON.
				catData.put("comment",infosItem.getComment()==null?"":infosItem.getComment());
				catData.put("time", infosItem.getUpdateTime());
				catData.put("uID", infosItem.getCreateUserID());
				catData.put("uName", infosItem.getCreateUserName());
				catData.put("perm", infosItem.getPerm());
				catData.put("isContainer", true);
				resultAry.put(i++,catData);

				// rootFlg stays true only if no listed category has the id "/".
				if(infosItem.getCategoryID().equals("/"))rootFlg = false;
			}




			// Example: if cID "/" returns only "/a" and "/b", the result holds three entries with
			// the synthetic root last; for any other cID nothing is added.
			if(rootFlg && cID.equals("/")){
				// add a root entry when the list does not contain one
				JSONObject catData = new JSONObject();
				catData.put("id", "/");
				catData.put("name", "/");
				catData.put("pID", "");
				catData.put("comment","");
				// new Date(0).getTime() is 0, the epoch, used as the root's update time.
				catData.put("time", new Date(0).getTime());
				catData.put("uID", "");
				catData.put("uName", "");
				catData.put("perm", 1);
				catData.put("isContainer", true);
				resultAry.put(resultAry.length(),catData);
			}

			result.put("result", resultAry);
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		}catch(Exception e){
			logger.error(e);
			Hashtable<String, Integer> createKeyToCode = new Hashtable<String, Integer>();
			// No message fragments are registered here, so 1020411 is the default handed to
			// getErrorCode.
			int code = super.getErrorCode(e, createKeyToCode, 1020411);
			// If building the error JSON throws, the exception is dropped and the object keeps
			// whatever keys were already put.
			try {
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", code);
			} catch (JSONException e1) {
				// do nothing
			}
		}

		return result.toString();
	}

}
