/*
 * Manages NoSQL data-source aliases held by the MongoDBClientManager that ResourceManager exposes.
 * GET lists each alias with its connection fields and current status, POST adds one, PUT changes
 * or renames one, and DELETE removes every alias named in a JSON array body. The write paths parse
 * the request body, check the fields, work on the manager and answer with a JSON object of status,
 * errorCode and message. Any exception gives status 500 and an operation-specific code.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.mongodb.MongoDBClientManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.OZAttributeList;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;

public class Nosql extends BaseRestfulService {

	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".NoSQL");

	public Nosql() {
	}

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse resp) {
		if (req.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(resp, getAliasList(req));
		} else if (req.getMethod().equalsIgnoreCase("POST")) {
			sendAsJson(resp, addAlias(req));
		} else if (req.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(resp, modifyAlias(req));
		} else if (req.getMethod().equalsIgnoreCase("DELETE")) {
			sendAsJson(resp, removeAlias(req));
		}

	}

	/**
	 * Fields copied between an alias's data source and the JSON; the alias name itself travels
	 * separately under aliasKey.
	 */
	private final static String aliasFields[] = { "url", "vendor", "dbName", "props" };

	private final static String statusKeys[] = { "StatusString", "ErrorMessage" };

	private static String aliasKey = "alias";

	/**
	 * PUT body key for the new name, while "alias" carries the current one.
	 */
	private static String aliasNameKey = "modifyAliasName";

	/**
	 * GET 방식의 요청으로 별칭 목록을 구성합니다.
	 */
	public String getAliasList(OZHttpServletRequest req) {
		JSONObject o = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject obj;
		try {

			ResourceManager rm = ResourceManager.getInstance();
			// A null manager is reported with this message.
			if (rm.getMongodbManager() == null) {				
				throw new WebConsoleException(1031606, "Could not initialize class com.mongodb.DB");
			}

			MongoDBClientManager dbm = rm.getMongodbManager();

			for (String alias : dbm.getAliasNames()) {
				obj = new JSONObject();
				obj.put(aliasKey, alias);
				OZAttributeList dbInfo = dbm.getDataSource(alias);

				for (String field : aliasFields) {
					String value = dbInfo.getValue(field);
					// Absent fields become "" so the typing below never sees null; for example a
					// dbName of "123" would be sent as the number 123.
					if (value == null) {
						value = "";
					}
					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
						obj.put(field, value.equalsIgnoreCase("true") ? true : false);
					} else {
						if (value.length() > 0 && value.matches("^[0-9]*$")) {
							obj.put(field, StringUtil.parseInt(value, 0));
						} else {
							obj.put(field, value);
						}
					}
				}

				// The status is fetched per alias, so a listing makes one getStatus call for each.
				obj.put("StatusString", dbm.getStatus(alias).getStatusString());
				array.put(obj);
			}
			o.put("result", array);

			o.put("status", 200);
			o.put("errorCode", 0);
			o.put("message", "");
		} catch (Exception ex) {
			log.error(ex);
			try {

				// The error code is set directly to 1031601 here rather than derived through
				// getErrorCode, so the 1031606 given to the exception above is not what the client
				// receives.
				o.put("status", 500);
				o.put("errorCode", 1031601);
				o.put("message", ex.getMessage());

			} catch (JSONException e) {
			}
		}
		return o.toString();
	}

	/**
	 * PUT 방식의 요청으로 별칭 설정을 변경합니다.
	 */
	public String modifyAlias(OZHttpServletRequest req) {
		JSONObject result = new JSONObject();
		String body = getBody(req);
		try {
			JSONObject jso = new JSONObject(body);
			validParameterEx(jso, aliasFields);
			// Both names are read with getString, while the fields below use optString, so absent
			// fields are passed as empty strings.
			String alias = jso.getString(aliasKey);
			String modifyAlias = jso.getString(aliasNameKey);
			OZAttributeList args = new OZAttributeList();

			for (String field : aliasFields) {
				args.put(field, jso.optString(field, ""));
			}
			ResourceManager rm = ResourceManager.getInstance();

			MongoDBClientManager dbm = rm.getMongodbManager();
			dbm.modify(alias, modifyAlias, args);

			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
		} catch (Exception ex) {
			log.error(ex);
			try {
				Hashtable<String, Integer> errorMessage = new Hashtable<String, Integer>();
				// An "already exists" message maps to 1031607; other failures get the default
				// 1031603.
				errorMessage.put("already exists", 1031607);
				int errorCode = getErrorCode(ex, errorMessage, 1031603);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", ex.getMessage());
			} catch (JSONException e) {
			}

		}
		return result.toString();
	}

	/**
	 * Returns param's value under key, with surrounding whitespace trimmed.
	 */
	public String getAttr(String attr, JSONObject param, String key) {
		String value = null;
		value = param.optString(key).trim();
		return value;
	}

	/**
	 * POST 방식의 요청으로 별칭을 추가합니다.
	 */
	public String addAlias(OZHttpServletRequest req) {
		JSONObject result = new JSONObject();
		String body = getBody(req);
		try {
			JSONObject jso = new JSONObject(body);
			validParameterEx(jso, aliasFields);
			String alias = jso.getString(aliasKey);
			OZAttributeList info = new OZAttributeList();
			ResourceManager rm = ResourceManager.getInstance();
			MongoDBClientManager dbm = rm.getMongodbManager();
			for (String field : aliasFields) {
				info.put(field, jso.optString(field));
			}
			// Same "already exists" mapping as PUT on failure, with 1031602 as the default code.
			dbm.add(alias, info);
			
			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
		} catch (Exception ex) {
			log.error(ex);
			try {
				Hashtable<String, Integer> errorMessage = new Hashtable<String, Integer>();
				errorMessage.put("already exists", 1031607);
				int errorCode = getErrorCode(ex, errorMessage, 1031602);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", ex.getMessage());
			} catch (JSONException e) {
			}
		}
		return result.toString();
	}

	/**
	 * DELETE 방식의 요청으로 별칭을 삭제합니다.
	 */
	public String removeAlias(OZHttpServletRequest req) {
		JSONObject result = new JSONObject();
		String body = getBody(req);
		try {
			// DELETE expects an array body such as [{"alias":"a"},{"alias":"b"}], one object per
			// alias.
			JSONArray jsa = new JSONArray(body);
			validParameter(jsa, new String[] { aliasKey });
			ResourceManager rm = ResourceManager.getInstance();
			MongoDBClientManager dbm = rm.getMongodbManager();
			// Aliases are removed one at a time, so an error partway leaves the earlier ones
			// already removed and the later ones in place.
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.getJSONObject(i);
				String alias = jso.getString(aliasKey);
				dbm.remove(alias);
			}
			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
		} catch (Exception ex) {
			log.error(ex);
			try {
				// 1031604 is the default code, with no message-specific mapping.
				int errorCode = getErrorCode(ex, new Hashtable<String, Integer>(), 1031604);
				result.put("status", 500);
				result.put("errorCode", errorCode);
				result.put("message", ex.getMessage());
			} catch (JSONException e) {
			}
		}

		return result.toString();
	}
}
