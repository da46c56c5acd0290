/*
 * Manages database connection-pool settings through the PoolManager held by ResourceManager. A
 * read builds one JSON object per pool from four sources: vendor items, ConnectionPoolInfo
 * getters, ConnectionPoolStatus getters and the pool's properties. It also flags the pool named as
 * the repository's DB alias. Add and modify build a fresh ConnectionPoolInfo by matching body keys
 * to its setter names through reflection. They then fill the vendor items and derive driver, URL
 * and key from the vendor's format strings before handing the pool to PoolManager and calling
 * save. Remove takes an array of aliases.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolStatus;
import oz.framework.db.PoolManager;
import oz.framework.db.VendorUtil;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

/**
 * <pre>
 * - 등록된 DB 설정에 대한 조회, 추가, 수정, 삭제를 수행한다. 
 * - GET 요청으로 설정된 DB 설정을 조회한다.
 * - POST 요청으로 새 DB 설정을 추가한다.
 * - PUT 요청으로 설정된 DB 설정을 변경한다.
 * - DELETE 요청으로 설정된 DB 설정을 삭제한다.
 * </pre>
 */

@SuppressWarnings("serial")
public class Db extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Db");

	public Db() {
		super();
	}

	/**
	 * <pre>
	 * HTTP 요청 메소드별로 수행할 동작을 호출한다.
	 * </pre>
	 * 
	 * @param request
	 *            HTTP Request 객체
	 * @param response
	 *            HTTP Response 객체
	 */
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equalsIgnoreCase("GET")) {
			this.sendAsJson(response, getAliasList(request));
		} else if (request.getMethod().equalsIgnoreCase("POST")) {
			this.sendAsJson(response, addAlias(request));
		} else if (request.getMethod().equalsIgnoreCase("PUT")) {
			this.sendAsJson(response, modifyAlias(request));
		} else if (request.getMethod().equalsIgnoreCase("DELETE")) {
			this.sendAsJson(response, removeAlias(request));
		}
	}

	/**
	 * Keys the request body is checked against. The list matches poolInfoKeys except for the first
	 * entry: clients send aliasName, while the ConnectionPoolInfo accessor is matched through
	 * "alias".
	 */
	private static final String[] aliasAttributes = { "aliasName", "vendor", "user", "password", "maxconns", "initconns",
			"timeout", "initSqls", "closeSqls", "doConnectionCheck", "testQueryString", "sessionQuery", "encodecharset",
			"decodecharset", "fetchrow", "doConnectionCheckMaxTime", "doConnectionCheckMinTime", "querytimeout",
			"ignoreQueryError", "doAutoCommit", "active", "encrypted" };

	/**
	 * Each entry is compared, ignoring case, with getter or setter names after their "get" or
	 * "set" prefix, so "maxconns" matches getMaxConns. A key with no matching method is skipped
	 * without error.
	 */
	private static final String[] poolInfoKeys = { "alias", "vendor", "user", "password", "maxconns", "initconns",
			"timeout", "initSqls", "closeSqls", "doConnectionCheck", "testQueryString", "sessionQuery", "encodecharset",
			"decodecharset", "fetchrow", "doConnectionCheckMaxTime", "doConnectionCheckMinTime", "querytimeout",
			"ignoreQueryError", "doAutoCommit", "active", "encrypted" };

	/**
	 * Status getters read for each pool; their values are reported as strings.
	 */
	private static final String[] poolStatusKeys = { "CheckedOutConnectionCount", "StatusString",
			"FreeConnectionCount", "ErrorMessage" };

	/**
	 * Repository property keys and type values used to find which DB alias the repository itself
	 * uses.
	 */
	private static String repositoryTypeKey = "REPOSITORY_TYPE";
	private static String rdbType = "RDB";
	private static String hybridType = "HYBRID";
	private static String repositoryDbAliasKey = "REPOSITORY_DB_ALIAS";
	private static String aliasKey = "alias";
	private static String aliasNameKey = "aliasName";
	private static String usedForServerKey = "usedForServer";
	private static String modifyAliasNameKey = "modifyAliasName";
	private static String repositoryDbOwnerKey = "REPOSITORY_DB_OWNER";

	public static final String ENCRYPTED = "encrypted";

	/**
	 * <pre>
	 * - 설정된 모든 DB에 대한 설정 정보를 조회한다.
	 * </pre>
	 * 
	 * @param request HTTP Request 객체
	 * @return JSON Data
	 */
	public String getAliasList(OZHttpServletRequest request) {
		Method[] poolInfoMethods;
		Method[] poolStatusMethods;

		JSONObject json = new JSONObject();

		try {
			String defaultAlias = "";
			String owner = "";

			SortProperties prop = OZRepositoryAdapterFactory.getInstance().getRepositoryProperties();
			String repType = prop.getProperty(repositoryTypeKey, "");

			// For other repository types defaultAlias stays "", so usedForServer can be true only
			// for a pool whose aliasName is empty or absent.
			if (repType.equalsIgnoreCase(rdbType) || repType.equalsIgnoreCase(hybridType)) {
				defaultAlias = prop.getProperty(repositoryDbAliasKey, "");
				owner = prop.getProperty(repositoryDbOwnerKey, "");
			}

			// The info and status lists are read separately and paired by position through cnt, so
			// the i-th status must belong to the i-th pool and the status list must be at least as
			// long.
			ConnectionPoolInfo[] pis = ResourceManager.getInstance().getPoolManager().getPoolInfoList();
			ConnectionPoolStatus[] psts = ResourceManager.getInstance().getPoolManager().getPoolStatusList();

			// Only methods declared on these classes themselves are searched, not inherited ones;
			// the arrays are fetched once and scanned for each key.
			poolInfoMethods = ConnectionPoolInfo.class.getDeclaredMethods();
			poolStatusMethods = ConnectionPoolStatus.class.getDeclaredMethods();

			JSONObject result;
			JSONArray results = new JSONArray();
			Method method;
			Object o;
			int cnt = 0;

			for (ConnectionPoolInfo pi : pis) {
				result = new JSONObject();

				// The vendor is found by the upper-cased vendor name. Its item names decide which
				// entries of the pool's items are copied first; later puts under the same key
				// overwrite them.
				oz.framework.db.Vendor vendor = (oz.framework.db.Vendor) ResourceManager.getInstance()
						.getOZDBConfigManager().getVendors().get(pi.getVendor().toUpperCase());

				String keys[] = (String[]) vendor.getItems().keySet()
						.toArray(new String[vendor.getItems().size()]);

				for (String key : keys) {
					result.put(key, pi.getItems().get(key));
				}

				for (String poolInfoKey : poolInfoKeys) {
					method = null;

					for (Method poolInfoMethod : poolInfoMethods) {
						if (poolInfoMethod.getName().startsWith("get")
								&& (poolInfoMethod.getName().substring("get".length())).equalsIgnoreCase(poolInfoKey)) {
							method = poolInfoMethod;
							break;
						}
					}

					if (method != null) {
						// The getter result is turned into a string, then "true" or "false"
						// becomes a boolean and a digit-only value an int, as "10" gives 10. Only
						// in the string branch is the alias key renamed to aliasName and the
						// vendor upper-cased. Reassigning the loop variable changes only the key
						// of this put; the next iteration takes a fresh key from the array.
						String val = method.invoke(pi).toString();

						if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false")) {
							result.put(poolInfoKey, val.equalsIgnoreCase("true"));
						} else {
							if (val.length() > 0 && val.matches("^[0-9]*$")) {
								o = StringUtil.toInt(val, 0);
							} else {
								o = val;

								if (poolInfoKey.equalsIgnoreCase(aliasKey))
									poolInfoKey = aliasNameKey;
								else if (poolInfoKey.equalsIgnoreCase("vendor"))
									o = val.toUpperCase(); // upper case
							}

							result.put(poolInfoKey, o);
						}
					}
				}

				// 저장소의 기본 alias 와 일치하는지 표시
				ConnectionPoolStatus pst = psts[cnt];
				boolean isDefaultAlias = false;

				// The comparison ignores case, so a repository alias "REPO" marks a pool named
				// "repo".
				if (result.optString(aliasNameKey, "").equalsIgnoreCase(defaultAlias)) {
					isDefaultAlias = true;
				}

				result.put(usedForServerKey, isDefaultAlias);

				for (String poolStatusKey : poolStatusKeys) {
					method = null;

					for (Method poolStatusMethod : poolStatusMethods) {
						if (poolStatusMethod.getName().startsWith("get") && (poolStatusMethod.getName()
								.substring("get".length())).equalsIgnoreCase(poolStatusKey)) {
							method = poolStatusMethod;
							break;
						}
					}

					if (method != null) {
						// Status values are put as strings with no boolean or number conversion.
						result.put(poolStatusKey, method.invoke(pst).toString());
					}
				}

				// attributes
				Properties props = pi.getProperties();

				String name;
				Object value;

				// Properties are put last, so a property named like an earlier key replaces that
				// value in the JSON.
				for (Enumeration props_e = props.keys(); props_e.hasMoreElements();) {
					name = (String) props_e.nextElement();
					value = props.getProperty(name, "");
					result.put(name, value);
				}

				results.put(result);

				cnt++;
			}

			json.put("result", results);

			json.put("status", 200);
			json.put("errorCode", 0);
			json.put("message", "");
		} catch (Exception e) {
			logger.error(e);

			try {
				json.put("status", 500); // internal server error
				// The read uses the fixed code 1030901 rather than getErrorCode.
				json.put("errorCode", 1030901);
				json.put("message", e.getMessage());
			} catch (JSONException je) {
			}
		}

		return json.toString();
	}

	/**
	 * <pre>
	 * - 수정하고자 하는 설정의 설정명과 key에 대한 신규 설정정보를 입력 받아 DB 설정을 수정한다
	 * </pre>
	 * 
	 * @param request HTTP Request 객체
	 * @return JSON Data
	 */


	public String modifyAlias(OZHttpServletRequest request) {
		JSONObject json = new JSONObject();
		String reqData = getBody(request);

		try {
			JSONObject jo = new JSONObject(reqData);
			// The body is validated before any pool object is built, so a rejected body changes
			// nothing.
			validParameterEx(jo, aliasAttributes);

			String aliasName = jo.getString(aliasNameKey);
			ConnectionPoolInfo pi = new ConnectionPoolInfo();

			Method[] poolInfoMethods = ConnectionPoolInfo.class.getDeclaredMethods();
			Method method;
			String val;
			String methodName;
			Object value;

			for (String poolInfoKey : poolInfoKeys) {
				// An absent key reads as "". The "alias" key is read from the body as is; whatever
				// it sets is replaced later by setAlias with modifyAliasName.
				val = jo.optString(poolInfoKey, "");
				methodName = poolInfoKey;
				if (methodName.equalsIgnoreCase("DoAutoCommit"))
					methodName = "AutoCommit";

				method = null;
				for (Method poolInfoMethod : poolInfoMethods) {
					if (poolInfoMethod.getName().startsWith("set")
							&& (poolInfoMethod.getName().substring("set".length())).equalsIgnoreCase(methodName)) {
						method = poolInfoMethod;
						break;
					}
				}

				if (method != null) {
					// "true" or "false" becomes a boolean except for AutoCommit, which gets the
					// string. Digit-only values go through Integer.parseInt, so "5" gives 5, but a
					// digit string beyond int range throws and ends in the catch. A value whose
					// type does not fit the setter also makes invoke throw.
					if ((val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false"))
							&& !methodName.equalsIgnoreCase("AutoCommit")) { // AutoCommit 은 boolean 으로 변환하지 않음
						value = Boolean.parseBoolean(val);
					} else {
						if (val.length() > 0 && val.matches("^[0-9]*$")) {
							value = Integer.parseInt(val);
						} else {
							value = val;
						}
					}

					method.invoke(pi, value);
				}
			}

			// VendorUtil.replaceKey() 메소드를 사용하기 위해 items 객체를 생성
			HashMap items = new HashMap();

			// The vendor is looked up by the name exactly as set from the body, so the client must
			// send it in the form used as the map key, such as the upper-case form GET returns.
			oz.framework.db.Vendor vendor = (oz.framework.db.Vendor) ResourceManager.getInstance()
					.getOZDBConfigManager().getVendors().get(pi.getVendor());
			// Each vendor item is taken from the body's value of the same name with surrounding
			// spaces trimmed. user and password are then put untrimmed, overriding any vendor
			// items with those names.
			for (String key : (Set<String>) vendor.getItems().keySet()) {
				items.put(key, getAttr(aliasName, jo, key));
			}
			String user = jo.getString("user");
			String password = jo.getString("password");
			items.put("user", user);
			items.put("password", password);

			pi.setItems(items);
			pi.setProperties(VendorUtil.makeProperties(vendor.getItems(), items));

			pi.setItems(items);
			pi.setProperties(VendorUtil.makeProperties(vendor.getItems(), items));

			// replace driver, URL, key
			String drvFormat = vendor.getDriverFormat();
			String urlFormat = vendor.getURLFormat();
			String keyFormat = vendor.getKeyFormat();

			// Driver, URL and key are produced by filling the vendor's format strings from items,
			// so they depend on items being complete at this point.
			pi.setDriver(VendorUtil.replaceKey(drvFormat, items));
			pi.setURL(VendorUtil.replaceKey(urlFormat, items));
			pi.setKey(VendorUtil.replaceKey(keyFormat, items));

			String newAliasName = jo.getString(modifyAliasNameKey);
			pi.setAlias(newAliasName);

			PoolManager pm = ResourceManager.getInstance().getPoolManager();
			// With an unchanged name the old pool is removed before the new one is added, so the
			// add does not clash with the existing alias. With a new name the add runs first: if
			// it throws, for example because that name exists, the old pool is never removed.
			if (newAliasName.equals(aliasName)) {
				pm.removePool(aliasName);
				pm.addPool(pi);
			} else {
				pm.addPool(pi);
				pm.removePool(aliasName);
			}
			// The pool changes above have already been made when save runs, so a save failure
			// still leaves them in the PoolManager while the reply reports 500.
			pm.save();

			json.put("status", 200);
			json.put("errorCode", 0);
			json.put("message", "");
		} catch (Exception e) {
			logger.error(e);

			try {
				Hashtable ht = new Hashtable();
				// Pairs exception message text with a specific code, passed to getErrorCode
				// together with 1030903.
				ht.put("already exists", 1030907);

				int ec = getErrorCode(e, ht, 1030903);

				json.put("status", 500); // internal server error
				json.put("errorCode", ec);
				json.put("message", e.getMessage());

			} catch (JSONException je) {
			}

		}

		return json.toString();
	}

	/**
	 * <pre>
	 * 기존 값이 있다면 해당 값을 리턴하고 없다면 디폴트 값을 리턴하는 메소드
	 * 
	 * </pre>
	 * 
	 * @param aliasName 대상 설정명
	 * @param jo        JSONObject 개체
	 * @param attr      속성명
	 * @return 앞뒤 공백을 제거한 속성값
	 */
	public String getAttr(String aliasName, JSONObject jo, String attr) {
		String retStr = null;

		jo.optString(attr);

		// Returns only the body's value for attr, trimmed, so " localhost " becomes "localhost".
		return jo.optString(attr).trim();
	}

	/**
	 * <pre>
	 * - 신규 추가하고자하는 설정명과 key에 대한 신규 설정정보를 입력 받아 DB 설정을 추가한다.
	 * </pre>
	 * 
	 * @param request HTTP Request 객체
	 * @return JSON Data
	 */

	public String addAlias(OZHttpServletRequest request) {
		JSONObject json = new JSONObject();
		String reqData = getBody(request);

		try {
			JSONObject jo = new JSONObject(reqData);
			validParameterEx(jo, aliasAttributes);

			String aliasName = jo.getString(aliasNameKey);
			ConnectionPoolInfo pi = new ConnectionPoolInfo();

			Method[] poolInfoMethods = ConnectionPoolInfo.class.getDeclaredMethods();
			Method method;
			String val;
			String methodName;
			Object value;

			// Here the setter is matched by the key itself with no AutoCommit renaming, and "true"
			// or "false" becomes a boolean for every key.
			for (String poolInfoKey : poolInfoKeys) {
				method = null;
				for (Method poolInfoMethod : poolInfoMethods) {
					if (poolInfoMethod.getName().startsWith("set")
							&& (poolInfoMethod.getName().substring("set".length())).equalsIgnoreCase(poolInfoKey)) {
						method = poolInfoMethod;
						break;
					}
				}

				if (method != null) {
					methodName = poolInfoKey;

					// The setter matched through "alias" is fed from the body's aliasName, so the
					// new pool takes the client's alias.
					if (methodName.equalsIgnoreCase("alias")) {
						methodName = aliasNameKey;
					}

					val = jo.optString(methodName, "");

					if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false")) {
						value = Boolean.parseBoolean(val);
					} else {
						if (val.length() > 0 && val.matches("^[0-9]*$")) {
							value = Integer.parseInt(val);
						} else {
							value = val;
						}
					}

					method.invoke(pi, value);
				}
			}

			// VendorUtil.replaceKey() 메소드를 사용하기 위해 items 객체를 생성
			HashMap items = new HashMap();

			// Vendor items, driver, URL and key are derived just as in modifyAlias, so the same
			// vendor-name precondition applies.
			oz.framework.db.Vendor vendor = (oz.framework.db.Vendor) ResourceManager.getInstance()
					.getOZDBConfigManager().getVendors().get(pi.getVendor());
			for (String key : (Set<String>) vendor.getItems().keySet()) {
				items.put(key, getAttr(aliasName, jo, key));
			}

			String user = jo.getString("user");
			String password = jo.getString("password");
			items.put("user", user);
			items.put("password", password);

			pi.setItems(items);
			pi.setProperties(VendorUtil.makeProperties(vendor.getItems(), items));

			pi.setItems(items);
			pi.setProperties(VendorUtil.makeProperties(vendor.getItems(), items));

			// replace driver, URL, key
			String drvFormat = vendor.getDriverFormat();
			String urlFormat = vendor.getURLFormat();
			String keyFormat = vendor.getKeyFormat();

			pi.setDriver(VendorUtil.replaceKey(drvFormat, items));
			pi.setURL(VendorUtil.replaceKey(urlFormat, items));
			pi.setKey(VendorUtil.replaceKey(keyFormat, items));

			PoolManager pm = ResourceManager.getInstance().getPoolManager();
			// The pool is added and saved with no prior removal, so an existing alias makes
			// addPool fail into the catch.
			pm.addPool(pi);

			pm.save();

			json.put("status", 200);
			json.put("errorCode", 0);
			json.put("message", "");
		} catch (Exception e) {
			logger.error(e);

			try {
				Hashtable ht = new Hashtable();
				ht.put("already exists", 1030907);

				int ec = getErrorCode(e, ht, 1030902);

				json.put("status", 500); // internal server error
				json.put("errorCode", ec);
				json.put("message", e.getMessage());
			} catch (JSONException je) {
			}
		}

		return json.toString();
	}

	/**
	 * <pre>
	 * - 설정된 설정명과 key 값을 이용하여 설정된 key에 대한 설정정보를 삭제한다.
	 * </pre>
	 * 
	 * @param request HTTP Request 객체
	 * @return JSON Data
	 */
	public String removeAlias(OZHttpServletRequest request) {
		JSONObject json = new JSONObject();
		String reqData = getBody(request);

		try {
			// The body is an array of objects, each with aliasName.
			JSONArray ja = new JSONArray(reqData);
			validParameter(ja, new String[] { aliasNameKey });

			PoolManager pm = ResourceManager.getInstance().getPoolManager();

			String aliasName;
			for (int i = 0; i < ja.length(); i++) {
				aliasName = ja.getJSONObject(i).getString(aliasNameKey);
				pm.removePool(aliasName);

				// Saving after each removal means aliases removed before a failing one remain
				// removed and saved.
				pm.save();
			}

			json.put("status", 200);
			json.put("errorCode", 0);
			json.put("message", "");
		} catch (Exception e) {
			logger.error(e);

			try {
				// No message-specific codes are registered for removal, so getErrorCode gets an
				// empty table with 1030904.
				int ec = getErrorCode(e, new Hashtable(), 1030904);

				json.put("status", 500); // internal server error
				json.put("errorCode", ec);
				json.put("message", e.getMessage());
			} catch (JSONException je) {
			}
		}

		return json.toString();
	}

}
