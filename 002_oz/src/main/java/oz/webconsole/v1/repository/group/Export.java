/*
 * Writes a group's users and then, depth first, all of its subgroups as CSV text, and sends it as
 * a download named by the fileName parameter. userExport fills one StringBuilder: first the users
 * directly in gID, then getSubGroupList, which for each subgroup writes its users (or an
 * empty-group row) and then recurses into it. Each user row holds the user ID, the password
 * Base64-encoded with an "encripted_" prefix, the description, and the group path split into
 * columns. Any failure replaces the CSV with a status 500 JSON response.
 */
package oz.webconsole.v1.repository.group;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.OZBase64;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

/**
 * OZServer WebConsoleのSlet。<br>
 * グループのエクスポートを行う。<br>
 *
 */
public class Export extends BaseRestfulService{

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Export");
	/**
	 * userExport sets this and call reads it afterwards, so userExport must run before sendAsCsv.
	 */
	private String csvFileName = "";

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("GET")) {
			try {
				String csv = userExport(request);
				sendAsCsv(response ,csv, csvFileName);
			} catch(Exception e){
				JSONObject result = new JSONObject();
				Hashtable<String, Integer> createKeyToCode = new Hashtable<String, Integer>();
				// No fragments are registered here; 1010304 is the default code for export
				// failures.
				int code = super.getErrorCode(e, createKeyToCode, 1010304);
				try {
					result.put("status", 500);
					result.put("message", e.getMessage());
					result.put("errorCode", code);
				} catch (JSONException e1) {
					// do nothing
				}
				sendAsJson(response, result.toString());
			}
		}
	}

	/**
	 * エクスポートを実行する。
	 *
	 */
	public String userExport(OZHttpServletRequest request) throws Exception{
		StringBuilder builder = new StringBuilder();
		String vGroupID = getParameter(request, "gID");
		// Only a null fileName becomes "noname.csv"; an empty string is kept as is.
		csvFileName = getParameter(request, "fileName")==null?"noname.csv":getParameter(request, "fileName");

		// Thrown before any repository access; call turns it into the JSON error response.
		if (StringUtil.isEmpty(vGroupID)) throw new WebConsoleException(1010317, "empty value not allowed as an variable: gID");

		// The return value is ignored for the top group, so an empty top group writes no row.
		getUserList(builder, vGroupID);
		getSubGroupList(builder,vGroupID);
		return builder.toString();
	}

	/**
	 * グループに所属するユーザ一覧を出力する
	 */
	public boolean getUserList(StringBuilder builder, String groupID) throws WebConsoleException{
		boolean isEmptyUserList = true;
		try{
			IOZUserInfo[] userInfos = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryGroup()
					.getUserInfoListInGroup(sID,groupID).getUserInfos();

			for (int i = 0; i < userInfos.length; i++ ){
				// This flag is set before the filter below, so a group whose only users are
				// skipped still counts as non-empty and gets no empty-group row.
				isEmptyUserList = false;
				IOZUserInfo UserInfo = userInfos[i];

				// Users whose trimmed description equals this text, ignoring case, are left out of
				// the export.
				if(!UserInfo.getDesc().trim().equalsIgnoreCase("the administrator of OZServer")){
					builder.append(UserInfo.getUserID());builder.append(",");
					builder.append("encripted_"+OZBase64.encode(UserInfo.getPassword().getBytes() )    );builder.append(",");
					builder.append(UserInfo.getDesc());builder.append(",");
					// Example: group "/sales/east" becomes the columns "sales,east", because
					// substring(1) drops the leading slash and each remaining "/" turns into a
					// comma.
					builder.append(UserInfo.getGroupID().substring(1).replaceAll("/", ","));
					builder.append("\r\n");
				}
			}

		}catch(Exception e){
			logger.error(e);
			// Any exception here is rethrown with code 1010321 and the original message.
			throw new WebConsoleException(1010321,e.getMessage());
		}

		return isEmptyUserList;
	}

	/**
	 * グループ一覧を出力する
	 */
	public void getSubGroupList(StringBuilder builder, String groupID) throws WebConsoleException{
		OZRepositoryGroup repositoryGroup = null;
		try{
			OZRepositoryAdapterManager mgr = OZRepositoryAdapterFactory.getInstance();
			repositoryGroup = (OZRepositoryGroup) mgr.getOZRepository().getRepositoryGroup();
			IOZGroupInfo[] groupInfos = repositoryGroup.getSubGroupInfoList(sID,groupID).getGroupInfos();

			//第二階層グループ一覧を出力
			for (int i = 0; i < groupInfos.length; i++ ){
				IOZGroupInfo groupInfo = groupInfos[i];
				// A failure inside getUserList is caught again below and rethrown with code
				// 1010313, keeping its message.
				boolean isEmptyUserList = getUserList(builder,groupInfo.getGroupID());
				if(isEmptyUserList){
					//グループが空の場合は空のグループとして出力する
					builder.append(",");builder.append(",");builder.append(",");builder.append(groupInfo.getGroupID().substring(1).replaceAll("/", ","));
					builder.append("\r\n");
				}
				// Recursion stops at groups with no subgroups, and each subgroup's rows are
				// written before those of its next sibling.
				this.getSubGroupList(builder,groupInfo.getGroupID());
			}
		}catch(Exception e){
			logger.error(e);
			throw new WebConsoleException(1010313,e.getMessage());
		}
	}

}
