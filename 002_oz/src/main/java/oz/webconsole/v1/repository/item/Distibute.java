/*
 * Streams a zip of repository items for a POST whose JSON body carries an array "req" of item IDs.
 * distributeItem parses the body and copies the IDs into a string array. It passes that array with
 * the inherited sID to the adapter's distributeRepository and writes the returned stream as the
 * download repository_files.zip. Any failure is logged and answered with a JSON body holding
 * status 500, the exception message and an error code.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.io.InputStream;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.FileUtil;

public class Distibute extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Distibute");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("POST")) {
			distributeItem(request, response);
		}
	}

	public void distributeItem(OZHttpServletRequest request, OZHttpServletResponse response) {
		String strPostParameter = getBody(request);
		
		JSONObject strResult = new JSONObject();
		JSONObject strSource;
		
		OZRepositoryAdapterManager manager = null;
		
		try {
			strSource = new JSONObject(strPostParameter);
			// A body without req fails with 2010001; a req that is present but empty passes here
			// and fails with 1020223 below.
			if (!strSource.has("req")) {
				throw new WebConsoleException(2010001, "empty value not allowed as an variable: req");
			}
			
			JSONArray jsonArray = strSource.getJSONArray("req");
			manager = OZRepositoryAdapterFactory.getInstance();
			
			String[] itemIDs = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				itemIDs[i] = jsonArray.getString(i);
			}
			
			if (itemIDs.length == 0) {
				throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");				
			}
			
			InputStream is = manager.distributeRepository(sID, itemIDs);

			// Headers are set before the body is written so the client receives the stream as a
			// file download named repository_files.zip.
			FileUtil.setDownloadHeaders(request, response, "repository_files.zip");
			FileUtil.writeStream(response.getOutputStream(), is, response);
			response.getOutputStream().flush();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			Hashtable<String, Integer> messageToErrorCode = new Hashtable<String, Integer>();
			
			// With an empty map, getErrorCode receives only the exception and 1020220.
			int errorCode = getErrorCode(e, messageToErrorCode, 1020220);
			
			try {
				strResult.put("status", 500);
				strResult.put("message", e.getMessage());
				strResult.put("errorCode", errorCode);				
			} catch (JSONException exception) {
				// no computation
			}
			sendAsJson(response, strResult.toString());
		}
	}
}
