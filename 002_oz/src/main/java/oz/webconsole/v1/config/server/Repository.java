/*
 * Serves the repository settings page: a GET reads the current repository properties from the
 * adapter factory and returns them as typed JSON values along with the connection pool aliases,
 * and a PUT builds a new property set from the JSON body and saves it through the adapter manager.
 * Both directions walk the PropertyNames table, first the COMMON group and then the group named by
 * REPOSITORY_TYPE, plus a few keys handled one by one. Every response carries status, errorCode
 * and message fields.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import oz.framework.db.Auth;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.TextUtil;

public class Repository extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Repository");
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		// Only GET and PUT are handled; any other method returns without calling sendAsJson.
		if(req.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(res, getRepository(req));
		} else if(req.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(res, modifyRepository(req));
		}
	}

	/**
	 * When refreshDBAlias is anything other than false (in any case), the property sections are
	 * skipped and only ALIAS_LIST and the status fields are returned.
	 */
	public String getRepository(OZHttpServletRequest req) {
		JSONObject obj = new JSONObject();
		String refreshDBAlias = getParameter(req, "refreshDBAlias");
		// A missing or empty parameter counts as false, so a plain GET returns the full settings.
		if(TextUtil.isEmpty(refreshDBAlias)) refreshDBAlias = "false";
		try {
			if(refreshDBAlias.equalsIgnoreCase("false")) {
				SortProperties props = OZRepositoryAdapterFactory.getInstance().getRepositoryProperties();
				//=================================================================================================
				//1. COMMON Group
				//=================================================================================================
				String[] grpProps = (String[])PropertyNames.get(commonGroup);
				for(String prop : grpProps) {
					String tmpValue = props.getProperty(prop, "");
					// Values are typed by their text: true or false in any case becomes a boolean,
					// a non-empty all-digit value becomes an int, and anything else stays a
					// string; for example TRUE gives true, 30 gives 30, and an absent key, read as
					// the empty string, stays an empty string.
					if(tmpValue.equalsIgnoreCase("true") || tmpValue.equalsIgnoreCase("false")) {
						obj.put(prop, tmpValue.equalsIgnoreCase("true"));
					} else {
						// The pattern accepts digits only, so -1 and 1.5 stay text; the matched
						// text goes to StringUtil.toInt with 0 as its fallback.
						if(tmpValue.length() > 0 && tmpValue.matches("^[0-9]*$")) {
							obj.put(prop, StringUtil.toInt(tmpValue, 0));
						} else {
							obj.put(prop, tmpValue);
						}
					}
				}
				//=================================================================================================
				//2. REPOSITORY type Group
				//=================================================================================================
				String repositoryType = obj.getString(typeKey);
				// The type value is an exact, case-sensitive Hashtable key and must be NONE,
				// BUILTIN, RDB or HYBRID; an unlisted type gives null, and the loop's exception
				// lands in the 500 branch.
				grpProps = (String[])PropertyNames.get(repositoryType);
				for(String prop : grpProps) {
					String tmpValue = props.getProperty(prop, "");
					if(tmpValue.equalsIgnoreCase("true") || tmpValue.equalsIgnoreCase("false")) {
						obj.put(prop, tmpValue.equalsIgnoreCase("true"));
					} else {
						if(tmpValue.length() > 0 && tmpValue.matches("^[0-9]*$")) {
							obj.put(prop, StringUtil.toInt(tmpValue, 0));
						} else {
							obj.put(prop, tmpValue);
						}
					}
				}
				//=================================================================================================
				//3. NONE 일때의 스토리지 옵션
				//=================================================================================================
				if(repositoryType.equalsIgnoreCase("NONE")) {
					// Overwrites the empty string that the NONE group loop put for a missing
					// storage type, so the response shows LOCAL by default.
					String tmpValue = props.getProperty("REPOSITORY_STORAGE_TYPE", "LOCAL");
					obj.put("REPOSITORY_STORAGE_TYPE", tmpValue);
					if(tmpValue.equalsIgnoreCase("WEBDAV")) {
						String id = props.getProperty("REPOSITORY_STORAGE_ID", "");
						String pass = props.getProperty("REPOSITORY_STORAGE_PASS", "");
						boolean encrypted = false;
						// A value that starts with encrypted_ is cut after that prefix and passed
						// to Auth.decode; values without the prefix are kept as read.
						if(id.startsWith("encrypted_")) {
							id = Auth.decode(id.substring(id.indexOf("encrypted_") + "encrypted_".length()));
							encrypted = true;
						}
						if(pass.startsWith("encrypted_")) {
							pass = Auth.decode(pass.substring(pass.indexOf("encrypted_") + "encrypted_".length()));
							encrypted = true;
						}
						// Both credentials are written back only if at least one had the prefix,
						// replacing the raw values put by the group loop; the ENCRYPTED flag then
						// overwrites whatever that loop stored for it.
						if(encrypted) {
							obj.put("REPOSITORY_STORAGE_ID", id);
							obj.put("REPOSITORY_STORAGE_PASS", pass);
						}
						obj.put("REPOSITORY_STORAGE_ENCRYPTED", encrypted);
					}
				}
				//=================================================================================================
				//4. ETC
				//=================================================================================================
				String allowdExts = props.getProperty("REPOSITORY_ALLOWD_FILE_EXTENSIONS");
				// The check flag depends only on whether the key exists, so a present but empty
				// extensions value still reports true.
				if (allowdExts == null) {
					obj.put("REPOSITORY_ALLOWD_FILE_CHECK", false);
				} else {
					obj.put("REPOSITORY_ALLOWD_FILE_CHECK", true);
					obj.put("REPOSITORY_ALLOWD_FILE_EXTENSIONS", allowdExts);
				}
			}
			
			//5. ALIAS List
			ConnectionPoolInfo[] infos = ResourceManager.getInstance().getPoolManager().getPoolInfoList();
            // Runs on every GET, including refresh-only ones, and keeps aliases in pool-list
            // order, leaving out pools whose vendor is USER.
            ArrayList aliasList = new ArrayList();
            for (ConnectionPoolInfo info : infos) {
                if(!info.getVendor().equals("USER"))
                {
                    aliasList.add(info.getAlias());
                }
            }
			obj.put("ALIAS_LIST", aliasList);

			obj.put("status", 200);
			obj.put("errorCode", 0);
			obj.put("message", "");
		} catch(Exception e) {
			log.error(e);
			try {
				// No message mappings are given, so the code comes from getErrorCode with 1030101
				// as the fallback argument; a JSONException while filling these fields is
				// swallowed and obj is returned as it stands.
				int errorCode = getErrorCode(e, new Hashtable(), 1030101);
				obj.put("status", 500);
				obj.put("errorCode", errorCode);
				obj.put("message", e.getMessage());
			} catch (JSONException e1) {}
		}		
		return obj.toString();
	}

	/**
	 * typeKey names the property whose value selects the second PropertyNames group; commonGroup
	 * names the group that is always processed first.
	 */
	private static String typeKey = "REPOSITORY_TYPE";
	private static String commonGroup = "COMMON";

	/**
	 * Copies every COMMON key and every key of the selected type group from the body as a string,
	 * writing an empty string for any key the body lacks, and then hands the set to the adapter
	 * manager to be saved.
	 */
	public String modifyRepository(OZHttpServletRequest req) {
		JSONObject obj = new JSONObject();
		String body = getBody(req);
		try {
			JSONObject jsonReq = new JSONObject(body);
			String[] grpProps = (String[])PropertyNames.get(commonGroup);
			// Only the COMMON names are passed to validParameterEx; the type-group names are not.
			validParameterEx(jsonReq, grpProps);
			// The property set starts empty, so it holds only the two groups and the extension
			// pair, and nothing is copied into it from the current settings.
			SortProperties props = new SortProperties();
			//=================================================================================================
			//1. COMMON Group
			//=================================================================================================
			for(String prop : grpProps) {
				props.setProperty(prop, jsonReq.optString(prop, ""));
			}
			//=================================================================================================
			//2. REPOSITORY type Group
			//=================================================================================================
			String repositoryType = jsonReq.getString(typeKey);
			grpProps = (String[])PropertyNames.get(repositoryType);
			for(String prop : grpProps) {
				props.setProperty(prop, jsonReq.optString(prop, ""));
			}
			//=================================================================================================
			//3. etc
			//=================================================================================================
			String distPath = props.getProperty("REPOSITORY_DISTRIBUTE_PATH", "");
			// Tests the distribute path by creating it: a missing path that mkdirs cannot create
			// is saved as empty, and an empty path takes this route too; a path that already
			// exists is kept unchanged.
			File f = new File(distPath);
			if(!f.exists()) {
				if(!f.mkdirs()) {
					props.setProperty("REPOSITORY_DISTRIBUTE_PATH", "");
				} else {
					// After a successful mkdirs the test directory is removed again; File.delete
					// removes only the last path element, so any parent directories created along
					// the way remain.
					f.delete();
				}
			} 
			// The extension pair is added only when the flag is true; otherwise neither key goes
			// into props.
			if (jsonReq.optBoolean("REPOSITORY_ALLOWD_FILE_CHECK", false)) {
				props.setProperty("REPOSITORY_ALLOWD_FILE_CHECK", "true");
				String value = jsonReq.optString("REPOSITORY_ALLOWD_FILE_EXTENSIONS", "");
				props.setProperty("REPOSITORY_ALLOWD_FILE_EXTENSIONS", value);
			}
			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance(); 
			manager.setRepositoryProperties(props);
			manager.saveRepositoryProperty();
			obj.put("status", 200);
			obj.put("errorCode", 0);
			obj.put("message", "");
		} catch(Exception e) {
			log.error(e);
			try {
				Hashtable errorMap = new Hashtable();
				// A message about the guest account already existing maps to 1030105; other
				// failures go to getErrorCode with 1030103 as the fallback argument.
				errorMap.put("Because the guest account already exists", 1030105);
				int errorCode = getErrorCode(e, errorMap, 1030103);
				obj.put("status", 500);
				obj.put("errorCode", errorCode);
				obj.put("message", e.getMessage());
			} catch (JSONException e1) {}
		}		
		return obj.toString();
	}

	/**
	 * Maps each group name to its property keys, which are String arrays cast back when read.
	 * COMMON is read on every GET and PUT, and REPOSITORY_TYPE selects NONE, BUILTIN, RDB or
	 * HYBRID. Several keys appear in more than one type group.
	 */
	public static final Hashtable PropertyNames = new Hashtable() ;
	static {
		//공통
		String[] commonPropertyNames = new String[] {
				"REPOSITORY_TYPE",
				"REPOSITORY_FILE_PATH",
				"REPOSITORY_DISTRIBUTE_PATH",
				"REPOSITORY_TEMP_DIRECTORY",
				"DELETE_TEMP_DIRECTORY",
				"REPOSITORY_ACCESS_BY_HTTP_GET",
				"REPOSITORY_HTTP_GET_CHECK_SESSION",
				"OZ_EXTERNAL_LOGIN.Active",
				"OZ_EXTERNAL_LOGIN.Class",
		} ;
		PropertyNames.put("COMMON", commonPropertyNames);
		//NONE
		String[] nonePropertyNames = new String[] {
				"REPOSITORY_STORAGE_TYPE",
				"REPOSITORY_STORAGE_ID",
				"REPOSITORY_STORAGE_PASS",
				"REPOSITORY_STORAGE_ENCRYPTED",
				"REPOSITORY_NONE_BACKUP",
				"REPOSITORY_NONE_BACKUP_PATH",
				"REPOSITORY_NONE_BACKUP_ITEM_COUNT",
				"REPOSITORY_NONE_BACKUP_ITEM_VALIDDAYS",
				"AWSS3_REGION",
				"AWSS3_ACCESSKEY",
				"AWSS3_SECRETKEY",
				"AWSS3_BUCKET"
		} ;
		PropertyNames.put("NONE", nonePropertyNames);
		//BUILTIN
		String[] builtinPropertyNames = new String[] {
			"REPOSITORY_QUERY_MAXBACKUPINDEX",
			"REPOSITORY_QUERY_MAXFILESIZE",
			"REPOSITORY_QUERY_IMMEDIATEFLUSH",
			"REPOSITORY_ITEM_NUMBER_PER_DIRECTORY",
			"REPOSITORY_HISTORY_ITEM_VALID_DAYS",
			"REPOSITORY_RDB_BUILTIN_GUEST_ACCESS",
		} ;
		PropertyNames.put("BUILTIN", builtinPropertyNames);
		//RDB
		String[] rdbPropertyNames = new String[] {
			"REPOSITORY_DB_ALIAS",
			"REPOSITORY_DB_OWNER",
			"REPOSITORY_ITEM_NUMBER_PER_DIRECTORY",
			"REPOSITORY_HISTORY_ITEM_VALID_DAYS",
			"REPOSITORY_RDB_BUILTIN_GUEST_ACCESS",
			"REPOSITORY_ITEM_CATEGORY_ACCESS_PERMISSIONS",
		} ;
		PropertyNames.put("RDB", rdbPropertyNames);
		//HYBRID
		String[] hybridPropertyNames = new String[] {
			"REPOSITORY_DB_ALIAS",
			"REPOSITORY_DB_OWNER",
			"REPOSITORY_HYBRID_FILE_PATH",
			"REPOSITORY_ITEM_NUMBER_PER_DIRECTORY",
			"REPOSITORY_HISTORY_ITEM_VALID_DAYS",
			"REPOSITORY_RDB_BUILTIN_GUEST_ACCESS",
			"REPOSITORY_ITEM_CATEGORY_ACCESS_PERMISSIONS",
		} ;
		PropertyNames.put("HYBRID", hybridPropertyNames);
	}


}
