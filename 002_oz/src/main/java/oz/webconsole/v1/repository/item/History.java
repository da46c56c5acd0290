/*
 * Handles an item's version history: GET lists the versions, PUT rolls the item back to one
 * version and DELETE removes one version, each answering with a JSON string. getHistory takes iID
 * from the query string. rollbackItem and removeHistory parse a JSON body and check required keys
 * with validParameterEx before any repository call. Each handler gets the history service from the
 * adapter manager and passes the inherited sID with the item ID. Errors are caught per method and
 * turned into status 500 with the exception message.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryItemHistory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryItemHistory;
import oz.framework.repositoryex.info.IOZHistoryInfo;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class History extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".History");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// Methods other than GET, PUT and DELETE fall through without sending anything.
		if (request.getMethod().equals("GET")) {
			String output = getHistory(request);
			sendAsJson(response, output);
			return;
		}
		
		if (request.getMethod().equals("PUT")) {
			String output = rollbackItem(request);
			sendAsJson(response, output);
			return;
		}
		
		if (request.getMethod().equals("DELETE")) {
			String output = removeHistory(request);
			sendAsJson(response, output);
			return;
		}
	}

	public String getHistory(OZHttpServletRequest request) {
		String iID = getParameter(request, "iID");
		
		JSONObject strResult = new JSONObject();
		OZRepositoryAdapterManager manager = null;
		try {
			if (StringUtil.isEmpty(iID))
				throw new WebConsoleException("empty value not allowed as an variable: iID");
			
			manager = OZRepositoryAdapterFactory.getInstance();
			IOZHistoryInfoList historyInfoList = manager.getOZRepositoryItemHistory().getHistoryItemList(sID, iID);
			JSONArray jsonArray	= new JSONArray();	
			int i=0;
			for (IOZHistoryInfo historyInfo : historyInfoList.getHistoryInfos()) {
				JSONObject json = new JSONObject();
				// A JSON error on one entry is printed and only that entry is dropped; the rest of
				// the list is still built.
				try {
					json.put("id", historyInfo.getItemID());
					json.put("name", historyInfo.getItemName());
					json.put("version", historyInfo.getHistoryItemVersion());
					json.put("time", historyInfo.getHistoryCheckInTime());
					json.put("checkInUser", historyInfo.getHistoryCheckInUser());
					json.put("comment", historyInfo.getHistoryCheckInComment() == null ? "" : historyInfo.getHistoryCheckInComment());

					jsonArray.put(i++, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			strResult.put("result", jsonArray);
			strResult.put("status", 200);
			strResult.put("message", "");
			strResult.put("errorCode", 0);
		} catch (Exception e) {
			logger.error(e);
			try {
				strResult.put("status", 500);
				strResult.put("message", e.getMessage());
				// getHistory reports a fixed error code instead of going through getErrorCode.
				strResult.put("errorCode", 1020213);
			} catch (JSONException exception) {
				// no computation
			}
		}
		return strResult.toString();
	}

	public String rollbackItem(OZHttpServletRequest request) {
		String strPostParameter = getBody(request);		
		
		JSONObject strResult = new JSONObject();
		
		IOZRepositoryItemHistory iOZRepositoryItemHistory = null;
		
		try {
			JSONObject strSource = new JSONObject(strPostParameter);
			// The three keys are checked with validParameterEx before any of them is read.
			validParameterEx(strSource, new String[] { "iID", "itemVersion", "comment" });
			
			String iID = strSource.getString("iID");
			int itemVersion = strSource.getInt("itemVersion");
			String comment = strSource.getString("comment");
			
			if (StringUtil.isEmpty(iID))
				throw new WebConsoleException("empty value not allowed as an variable: iID");
			
			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
			
			iOZRepositoryItemHistory = manager.getOZRepositoryItemHistory();
			
			// hasTheItemByVersion is reached through the concrete OZRepositoryItemHistory type,
			// hence the cast; an unknown version stops the rollback before rollBackItem is called.
			if (!((OZRepositoryItemHistory)iOZRepositoryItemHistory).hasTheItemByVersion(sID, iID, itemVersion)) {
				
				throw new WebConsoleException("Missing version history");
			} else {
				boolean isResult = iOZRepositoryItemHistory.rollBackItem(sID, iID, itemVersion, comment);
				// isResult carries the repository's boolean outcome; status stays 200 even when it
				// is false.
				strResult.put("isResult", isResult);
				strResult.put("status", 200);
				strResult.put("message", "");
			}
		} catch (Exception e) {
			logger.error(e);
			try {
				// Rollback failures here carry no errorCode key, unlike the other two handlers.
				strResult.put("status", 500);
				strResult.put("message", e.getMessage());
			} catch (JSONException exception) {
				// no computation
			}
		}

		return strResult.toString();
	}

	public String removeHistory(OZHttpServletRequest request) {
		String strPostParameter = getBody(request);
		
		JSONObject strResult = new JSONObject();
		JSONObject strSource;
		
		OZRepositoryAdapterManager manager = null;
		
		try {
			strSource = new JSONObject(strPostParameter);
			
			validParameterEx(strSource, new String[]{"iID", "itemVersion"});
			
			String iID = strSource.getString("iID");
			// itemVersion is read with getInt, so a non-numeric value ends in the catch below.
			int version = strSource.getInt("itemVersion");
			
			// Version 0 is refused before the iID check, so a body with both problems reports
			// 1020228.
			if (version == 0) {
				throw new WebConsoleException(1020228, "The first version of the item is not deleted : iID");
			}
			
			if (StringUtil.isEmpty(iID))
				throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
			
			manager = OZRepositoryAdapterFactory.getInstance();
			IOZRepositoryItemHistory iOZRepositoryItemHistory = manager.getOZRepositoryItemHistory();
			boolean isResult = iOZRepositoryItemHistory.removeHistoryItem(sID, iID, version);
			
			strResult.put("isResult", isResult);
			strResult.put("status", 200);
			strResult.put("message", "");
		} catch (Exception e) {
			logger.error(e);
			
			// Message fragments are paired with codes for getErrorCode, with 1020214 passed as the
			// last argument.
			Hashtable<String, Integer> messageToErrorCode = new Hashtable<String, Integer>();
			messageToErrorCode.put("Guest user can not", 1010419);
			messageToErrorCode.put("the last version", 1020228);
			
			int errorCode = getErrorCode(e, messageToErrorCode, 1020214);
			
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
