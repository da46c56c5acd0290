/*
 * Manages named mail configurations (aliases) held by OZMailManager: GET lists every alias, POST
 * adds one, PUT modifies or renames one, and DELETE removes a list of them. The fixed
 * mailPropertyNames list decides which attributes are copied in each direction. When a request
 * sets encrypted, the SMTP user ID and password are replaced by Auth.enc output with its leading
 * "<alias>.<key>_encrypted" prefix and one more character cut off; the listing reverses this with
 * Auth.denc, so clients see the decrypted values. Each handler replies with status, errorCode and
 * message, and on failure maps the exception message to an error code.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.db.Auth;
import oz.framework.log.OZLogManager;
import oz.framework.mail.OZMailManager;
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

public class Mail extends BaseRestfulService {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Mail");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if(request.getMethod().equalsIgnoreCase("GET")){
			this.sendAsJson(response, getAliasList(request));
		}else if(request.getMethod().equalsIgnoreCase("POST")){
			this.sendAsJson(response, addAlias(request));
		}else if(request.getMethod().equalsIgnoreCase("PUT")){
			this.sendAsJson(response, modifyAlias(request));
		}else if(request.getMethod().equalsIgnoreCase("DELETE")){
			this.sendAsJson(response, removeAlias(request));
		}
	}

	/**
	 * Attributes copied between request JSON and an alias's OZAttributeList; active and encrypted
	 * are included with the SMTP settings.
	 */
	private static final String[] mailPropertyNames = new String[]{"active", "fromSend", "toSend", "SMTPServer", "SMTPServerPort",
																	"SMTPUserID", "SMTPUserPassword", "SendRetryCount",
																	"SendRetryPeriodTime", "PrefixSubjectMessage", "EnableSSL", "encrypted"};
	/**
	 * Reported as false for every alias in the listing.
	 */
	private static String usedForServerKey = "usedForServer";

	/**
	 * Builds a result array with one object per alias: aliasName from the namespace plus each
	 * listed property, typed for the UI.
	 */
	public String getAliasList(OZHttpServletRequest req){
		JSONObject json = new JSONObject();
		try{
			ResourceManager rm = ResourceManager.getInstance();
			rm.getOZMailManager();
			OZMailManager manager = OZMailManager.getInstance();
			OZAttributeList[] aliasList = manager.getProperties();
			JSONArray result = new JSONArray();
			if(aliasList.length > 0){
				for(OZAttributeList aliasProp : aliasList){
					JSONObject js = new JSONObject();
					js.put("aliasName", aliasProp.getNamespace());
					for(String pName : mailPropertyNames){
						String value = aliasProp.getValue(pName);
						if(value == null) value = "";
						// Booleans and digit strings are typed as in the log service, except that
						// user ID and password stay text, so a password "0012" is not turned into
						// 12.
						if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")){
							js.put(pName, value.equalsIgnoreCase("true"));
						}else if(value.length() > 0 && value.matches("^[0-9]*$") && !pName.equals("SMTPUserID") && !pName.equals("SMTPUserPassword")){
							js.put(pName, StringUtil.toInt(value, 0));
						}else{
							js.put(pName, value);
						}
					}

					// A plain user ID takes precedence; the _encrypted attribute is consulted only
					// when the plain one is empty, and the second element of Auth.denc's result is
					// the decrypted text.
					if(StringUtil.isEmpty(js.optString("SMTPUserID"))){
						String encryptedSMTPUserID = aliasProp.getValue("SMTPUserID_encrypted");
						if(!StringUtil.isEmpty(encryptedSMTPUserID)){
							String decryptedSMTPUserID = Auth.denc(encryptedSMTPUserID)[1];
							js.put("SMTPUserID", decryptedSMTPUserID);
							js.put("encrypted", true);
						}else{
							js.put("encrypted", false);
						}
					}else{
						js.put("encrypted", false);
					}
					js.put(usedForServerKey, false);

					// The password follows the same fallback, but it can only set encrypted to
					// true; it never resets the flag chosen in the user-ID branch.
					if(StringUtil.isEmpty(js.optString("SMTPUserPassword"))){
						String encryptedSMTPUserPassword = aliasProp.getValue("SMTPUserPassword_encrypted");
						if(!StringUtil.isEmpty(encryptedSMTPUserPassword)){
							String decryptedSMTPUserPassword = Auth.denc(encryptedSMTPUserPassword)[1];
							js.put("SMTPUserPassword", decryptedSMTPUserPassword);
							js.put("encrypted", true);
						}
					}

					result.put(js);
				}
			}

			// With no aliases, result is an empty array and the status is still 200.
			json.put("result", result);
			json.put("status", 200);
			json.put("errorCode", 0);
			json.put("message", "");
		}catch(Exception ex){
			logger.error(ex);
			try{
				json.put("status", 500);
				// Listing failures always report the fixed code 1030701, without going through
				// getErrorCode.
				json.put("errorCode", 1030701);
				json.put("message", ex.getMessage());
			}catch(JSONException e){
			}
		}

		return json.toString();
	}

	/**
	 * aliasName names the existing alias and modifyAliasName the name it should carry; both, with
	 * the new attributes, go to manager.modify.
	 */
	public String modifyAlias(OZHttpServletRequest req){
		JSONObject json = new JSONObject();
		String postData = getBody(req);
		try{
			JSONObject parameter = new JSONObject(postData);
			validParameterEx(parameter, mailPropertyNames);

			ResourceManager rm = ResourceManager.getInstance();
			rm.getOZMailManager();
			OZMailManager manager = OZMailManager.getInstance();
			String aliasName = parameter.optString("aliasName");
			String newAliasName = parameter.optString("modifyAliasName");

			OZAttributeList prop = new OZAttributeList();
			// Every listed property is copied, so the stored list is built from this request
			// alone.
			for(String propName : mailPropertyNames){
				prop.put(propName, parameter.optString(propName));
			}

			// The encrypted flag comes from the body; when true, the plain ID and password are
			// dropped and replaced by their _encrypted forms.
			if(parameter.getBoolean("encrypted")){
				String plainText = parameter.optString("SMTPUserID");
				String plainTextPassword = parameter.optString("SMTPUserPassword");
				prop.remove("SMTPUserID");
				prop.remove("SMTPUserPassword");
				// keep only what follows the "<alias>.<key>_encrypted" prefix
				String encryptedSMTPUserID = Auth.enc(aliasName, "SMTPUserID", plainText);
				prop.put("SMTPUserID_encrypted", encryptedSMTPUserID.substring((aliasName+"."+"SMTPUserID_encrypted").length()+1));
				String encryptedSMTPUserPassword = Auth.enc(aliasName, "SMTPUserPassword", plainTextPassword);
				prop.put("SMTPUserPassword_encrypted", encryptedSMTPUserPassword.substring((aliasName+"."+"SMTPUserPassword_encrypted").length()+1));
			}

			manager.modify(aliasName, newAliasName, prop);

			json.put("status", 200);
			json.put("errorCode", 0);
			json.put("message", "");
		}catch(Exception ex){
			logger.error(ex);
			try{
				// Known exception messages are paired with codes, and the table and default
				// 1030703 are passed to getErrorCode.
				Hashtable errorTable = new Hashtable();
				errorTable.put("mail configuration is not exist", 1030707);
				errorTable.put("name is duplicated", 1030706);
				int code = this.getErrorCode(ex, errorTable, 1030703);
				json.put("status", 500);
				json.put("errorCode", code);
				json.put("message", ex.getMessage());
			}catch(JSONException e){
			}
		}
		return json.toString();
	}

	/**
	 * Creates a new alias from the body; aliasName is read with getString, so a body without it
	 * goes to the error path.
	 */
	public String addAlias(OZHttpServletRequest req){
		JSONObject json = new JSONObject();
		String postData = getBody(req);
		try{
			JSONObject parameter = new JSONObject(postData);
			validParameterEx(parameter, mailPropertyNames);

			String aliasName = parameter.getString("aliasName");

			OZAttributeList prop = new OZAttributeList();
			for(String propName : mailPropertyNames){
				prop.put(propName, parameter.optString(propName));
			}

			if(parameter.getBoolean("encrypted")){
				String plainText = parameter.optString("SMTPUserID");
				String plainTextPassword = parameter.optString("SMTPUserPassword");
				prop.remove("SMTPUserID");
				prop.remove("SMTPUserPassword");
				String encryptedSMTPUserID = Auth.enc(aliasName, "SMTPUserID", plainText);
				String encryptedSMTPUserPassword = Auth.enc(aliasName, "SMTPUserPassword", plainTextPassword);
				// keep only what follows the "<alias>.<key>_encrypted" prefix
				prop.put("SMTPUserID_encrypted", encryptedSMTPUserID.substring((aliasName+"."+"SMTPUserID_encrypted").length()+1));
				prop.put("SMTPUserPassword_encrypted", encryptedSMTPUserPassword.substring((aliasName+"."+"SMTPUserPassword_encrypted").length()+1));
			}

			// The manager is taken from ResourceManager only after the attribute list is fully
			// built.
			ResourceManager rm = ResourceManager.getInstance();
			OZMailManager manager = rm.getOZMailManager();
			manager.add(aliasName, prop);

			json.put("status", 200);
			json.put("errorCode", 0);
			json.put("message", "");
		}catch(Exception ex){
			logger.error(ex);
			try{
				Hashtable errorTable = new Hashtable();
				// Adding reuses the duplicate-name code 1030706 for an existing configuration and
				// adds 1030708 for encoding failures, with 1030702 as the default.
				errorTable.put("configuration already exist", 1030706);
				errorTable.put("Not-acceptable encoding found", 1030708);
				int code = this.getErrorCode(ex, errorTable, 1030702);
				json.put("status", 500);
				json.put("errorCode", code);
				json.put("message", ex.getMessage());
			}catch(JSONException e){
			}
		}

		return json.toString();
	}

	/**
	 * Expects a JSON array of objects, each with aliasName, and removes them in order.
	 */
	public String removeAlias(OZHttpServletRequest req){
		JSONObject json = new JSONObject();
		String postData = getBody(req);
		try{
			JSONArray parameter = new JSONArray(postData);
			validParameter(parameter, new String[]{"aliasName"});

			JSONObject js = null;
			String aliasName = null;
			for(int i=0; i<parameter.length(); ++i){
				js = parameter.getJSONObject(i);
				aliasName = js.getString("aliasName");

				// Each alias is removed as soon as it is read, so if a later entry fails, the
				// aliases before it stay removed while the reply reports 500.
				ResourceManager.getInstance().getOZMailManager().remove(aliasName);
			}

			json.put("status", 200);
			json.put("errorCode", 0);
			json.put("message", "");
		}catch(Exception ex){
			logger.error(ex);
			try{
				Hashtable errorTable = new Hashtable();
				errorTable.put("mail configuration is not exist", 1030707);
				int code = this.getErrorCode(ex, errorTable, 1030704);
				json.put("status", 500);
				json.put("errorCode", code);
				json.put("message", ex.getMessage());
			}catch(JSONException e){
			}
		}

		return json.toString();
	}


	/**
	 * Encrypts a sample user ID and password for one alias, prints the results, then strips the
	 * prefix the same way the handlers do and prints what Auth.denc returns for the remainder.
	 */
	public static void main(String[] args) {
		String plainText = "mailuser";
		String aliasName = "untitled";

		String encryptedSMTPUserID = Auth.enc(aliasName, "SMTPUserID", plainText);
		String encryptedSMTPUserPassword = Auth.enc(aliasName, "SMTPUserPassword", "<password>");

		System.out.println(encryptedSMTPUserID);
		System.out.println(encryptedSMTPUserPassword);
		System.out.println(Auth.denc(encryptedSMTPUserID.substring((aliasName+"."+"SMTPUserID_encrypted").length()+1))[1]);
		System.out.println(Auth.denc(encryptedSMTPUserPassword.substring((aliasName+"."+"SMTPUserPassword_encrypted").length()+1))[1]);
	}
}
