/*
 * Moves repository items into another category, handling each item separately and reporting a
 * per-item outcome. transferItem reads a JSON body holding target_cID and a req array of objects
 * with iID and validates the target. For each entry it either records a validation error or calls
 * the category adapter's transferItem for that single ID. call answers PUT only. The overall
 * status is 200 whenever the body parses and validates, even if every item failed; only body-level
 * failures give 500.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryCategory;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.ArrayJoiner;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.StringUtil;

public class Transfer extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Transfer");

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		String cmd = req.getMethod();
		if (cmd.equals("PUT")) {
			sendAsJson(res, transferItem(req));
		}
	}
	
	public String transferItem(OZHttpServletRequest req) {
		// The client address is passed along with every transfer call.
		String ipAddress = req.getRemoteAddr();
		String body = getBody(req);
		JSONObject jsonObject = new JSONObject();
		JSONObject resultJson;
		
		try {
			JSONObject rootObject = new JSONObject(body);
			// validParameterEx and validParameter come from the base service; if either throws,
			// the whole request ends with status 500 and no per-item results.
			validParameterEx(rootObject, new String[]{"target_cID"});
			
			String targetCid = rootObject.getString("target_cID");
			if(StringUtil.isEmpty(targetCid)) {
				throw new WebConsoleException(1020312, "empty value not allowed as an variable: target_cID");
			}

			JSONArray ja = rootObject.getJSONArray("req");
			validParameter(ja, new String[]{"iID"});

			// Obtained once and reused for every item; the cast below needs the concrete
			// OZRepositoryCategory, and a failed cast is caught per item as code 1020204.
			IOZRepositoryCategory categoryAdapter = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryCategory();

			JSONArray ITransfer = rootObject.getJSONArray("req");
			String[] itemIDs = new String[ITransfer.length()];
			JSONArray jsonList = new JSONArray();
			for (int i=0; i < ITransfer.length(); i++)
			{
				itemIDs[i] = ITransfer.getJSONObject(i).getString("iID");
				resultJson = new JSONObject();
				// Empty IDs are reported with code 2010001 without touching the repository.
				if(StringUtil.isEmpty(itemIDs[i])) {
					resultJson.put("id", itemIDs[i]);
					resultJson.put("isResult", false);
					resultJson.put("errorMsg", "empty value not allowed as an variable: iID");
					resultJson.put("errorCode", 2010001);
					jsonList.put(i, resultJson);
				} else if((targetCid+"/"+ArrayJoiner.extractName(itemIDs[i])).getBytes().length > 255) {
					resultJson.put("id", itemIDs[i]);
					resultJson.put("isResult", false);
					resultJson.put("errorMsg", "Full path(Category Name + Item Name) is too long.");
					resultJson.put("errorCode", 1020219);
					jsonList.put(i, resultJson);					
				} else {		
					try {
						((OZRepositoryCategory) categoryAdapter).transferItem(sID, new String[]{itemIDs[i]}, targetCid, ipAddress);
						resultJson.put("id", itemIDs[i]);
						resultJson.put("errorCode", 0);
						resultJson.put("isResult", true);
						resultJson.put("errorMsg", "");
					} catch (Exception e) {
						if(e instanceof OZRepositoryException) {
							// Codes are picked by text in the exception message: a WRITE
							// permission phrase gives 1010424, a duplicate-name phrase 1020202,
							// anything else 1020204. indexOf > 0 only matches text after the first
							// character.
							if (e.getMessage().indexOf("WRITE permission") > 0) {
								 resultJson.put("errorCode", 1010424);
							} else if (e.getMessage().indexOf("Same item name exist") > 0) {
								 resultJson.put("errorCode", 1020202);
							} else {
								resultJson.put("errorCode", 1020204);
							}
						}  else {
							resultJson.put("errorCode", 1020204);
						}
						// The message passes through StringUtil.stripComment before it is returned
						// to the client.
						resultJson.put("errorMsg", StringUtil.stripComment(e.getMessage()));
						resultJson.put("id", itemIDs[i]);
						resultJson.put("isResult", false);
					}
					jsonList.put(i, resultJson);
				}
			}
			jsonObject.put("result", jsonList);
			jsonObject.put("status", 200);
			jsonObject.put("message", "");
			jsonObject.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e);
			int errorCode = getErrorCode(e, new Hashtable(), 1020204);
			try {
				jsonObject.put("status", 500);
				jsonObject.put("message", e.getMessage());
				jsonObject.put("errorCode", errorCode);
			} catch (JSONException e1) {
			}
		}
		return jsonObject.toString();
	}
}
