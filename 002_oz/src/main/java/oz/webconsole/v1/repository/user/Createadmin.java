/*
 * Handles first-time creation of the initial administrator account. GET reports isResult true
 * while the repository says accounts are not yet initialized. POST creates the account only in
 * that state, after checking the supplied ID, password and confirmation. Both handlers read the
 * flag from getAccountInitialize and treat an OZRepositoryException there as "not initialized".
 * POST failures also set isResult false alongside status 500 and a code.
 */
package oz.webconsole.v1.repository.user;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Createadmin extends BaseRestfulService {
	private static final OZLog createAdminLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Createadmin");
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("GET"))
		{
			sendAsJson(response, isCreate(request));
		}
		else if (request.getMethod().equals("POST"))
		{
			sendAsJson(response, createAdmin(request));
		}
	}

	public String isCreate(OZHttpServletRequest request) {
		JSONObject result = new JSONObject();
		try {
			boolean accountInitialize;
			// Only OZRepositoryException is absorbed here, and it makes the answer true. Any other
			// exception reaches the outer catch, which reports 500 with 1010207.
			try
			{
				ResourceManager rm = ResourceManager.getInstance();
				accountInitialize = rm.getRepositoryAdapter().getOZRepository().getAccountInitialize();
			}
			catch(OZRepositoryException ex)
			{
				accountInitialize = false;
			}
			
			result.put("isResult", !accountInitialize);
			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
		} catch(Exception ex) {
			createAdminLogger.error(ex);
			try {
				result.put("status", 500);
				result.put("errorCode", 1010207);
				result.put("message", ex.getMessage());
			} catch (JSONException ignored) {
			}
			
		}

		return result.toString();
		
	}


	public String createAdmin(OZHttpServletRequest request) {
		String body = getBody(request);
		JSONObject result = new JSONObject();
		try {
			JSONObject req = new JSONObject(body);
			
			//check req variables
			validParameterEx(req, new String[] {"uID", "pwd"});
			
			String uID = req.getString("uID");
			String pwd = req.getString("pwd");
			String pwdConfirm = req.getString("pwdConfirm");
			
			if( StringUtil.isEmpty( uID ) )
			{
				throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
			}
			
			if( StringUtil.isEmpty( pwd ) )
			{
				throw new WebConsoleException(1010411, "empty value not allowed as an variable: pwd");
			}
			
			//password confirm require
			if(! pwd.equals(pwdConfirm)) {
				
				throw new WebConsoleException(1000013, "Password and password confirmation do not match.");
			}
			
			// The comparison ignores case. For example, uID "Admin" with pwd "admin" is rejected
			// with 1000015.
			if(uID.equalsIgnoreCase(pwd) ) {
				
				throw new WebConsoleException(1000015, "Your password cannot be the same as your username.");
			}
			
			//create admin
			ResourceManager rm = ResourceManager.getInstance();
			boolean accountInitialize;
			// The initialized flag is read only after every input check. So bad input is reported
			// even when an admin already exists. An OZRepositoryException here lets creation go
			// ahead, as in isCreate.
			try
			{
				accountInitialize = rm.getRepositoryAdapter().getOZRepository().getAccountInitialize();
			}
			catch(OZRepositoryException ex)
			{
				accountInitialize = false;
			}
			
			if(accountInitialize) {
				
				throw new WebConsoleException(1010205, "Admin account has already been initialized.");
			}
			
			// The account is created through the repository itself with just the ID and password.
			// No session ID or user DAO is involved, unlike the other user handlers.
			boolean isResult = rm.getRepositoryAdapter().getOZRepository().createUser(uID, pwd);
			
			result.put("isResult", isResult);
			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
			
		} catch(Exception ex) {
			createAdminLogger.error(ex);
			//message text, error code
			Hashtable<String, Integer> errorHash = new Hashtable<>();
			// These fragments match messages from createUser or the checks above. The remaining
			// choice, 1010205, is the same code used for the already-initialized case.
			errorHash.put("invalid username", 1010407);
			errorHash.put("invalid password", 1010411);
			errorHash.put("already exists.", 1010406);
			int ERROR_CODE = getErrorCode(ex, errorHash, 1010205);

			try {
				result.put("isResult", false);
				result.put("status", 500);
				result.put("errorCode", ERROR_CODE);
				result.put("message", ex.getMessage());
			} catch (JSONException ignored) {
			}
		}
		
		return result.toString();
		
	}
}
