/*
 * Sends the content of one stored version of an item as a file download for a GET with iID and
 * itemVersion query parameters. getHistoryVersion fetches the stream from the history service with
 * the inherited sID and writes it through FileUtil under the last path segment of iID.
 * rollbackItem rolls an item back to a version taken from a JSON body and returns a JSON string.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.io.InputStream;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryItemHistory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.StringUtil;

public class Historyversion extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Historyversion");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("GET")) {
			getHistoryVersion(request, response);
			return;
		}
	}
	
	public void getHistoryVersion(OZHttpServletRequest request, OZHttpServletResponse response) {
		String iID			= getParameter(request, "iID");
		int itemversion 	= StringUtil.parseIntOrZero(getParameter(request, "itemVersion"));
		String fileName		= "";
		InputStream is = null;
		
		try {
			if (StringUtil.isEmpty(iID))
				throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
			
			IOZRepositoryItemHistory histroyItem = OZRepositoryAdapterFactory.getInstance().getOZRepositoryItemHistory();
			
			// fileName is set before the fetch so the error path below can still name the download
			// after the item.
			fileName = StringUtil.lastPathSegment(iID);
			
			is = histroyItem.getItemByVersion(sID, iID, itemversion);
			
			FileUtil.setDownloadHeaders(request, response, fileName);
			
			FileUtil.writeStreams(response.getOutputStream(), new InputStream[]{is}, response, new String[]{iID});

		} catch (Exception e) {
			logger.error(e);

			// On failure a download is still sent, with a null stream and fileName, which stays
			// empty if the failure came before lastPathSegment ran.
			try {
				FileUtil.setDownloadHeaders(request, response, fileName);
				FileUtil.writeStreams(response.getOutputStream(), new InputStream[]{null}, response, new String[]{fileName});
			} catch (Exception tempE) {
				// no computation
			}
		}
	}

	public String rollbackItem(OZHttpServletRequest request) {
		String strPostParameter = getBody(request);		

		JSONObject strResult = new JSONObject();
		
		try {
			JSONObject strSource = new JSONObject(strPostParameter);
			// Same body rules as the PUT handler in History, but without the hasTheItemByVersion
			// check, so an unknown version goes straight to rollBackItem.
			validParameterEx(strSource, new String[] { "iID", "itemVersion", "comment" });
			
			String iID 		= strSource.getString("iID");
			int itemVersion = strSource.getInt("itemVersion");
			String comment 	= strSource.getString("comment");
	 		
			if (StringUtil.isEmpty(iID))
				throw new WebConsoleException("empty value not allowed as an variable: iID");
			
			IOZRepositoryItemHistory iOZRepositoryItemHistory = OZRepositoryAdapterFactory.getInstance().getOZRepositoryItemHistory();
			
			boolean isResult = iOZRepositoryItemHistory.rollBackItem(sID, iID, itemVersion, comment);
			
			strResult.put("isResult", isResult);
			strResult.put("status", 200);
			strResult.put("message", "");
			strResult.put("errorCode", 0);
		} catch (Exception e) {
			logger.error(e);
			try {
				strResult.put("status", 500);
				strResult.put("message", e.getMessage());
				// Failures here always report the fixed code 1020216.
				strResult.put("errorCode", 1020216);
			} catch (JSONException exception) {
				// no computation
			}
		}

		return strResult.toString();
	}
}
