/*
 * Manages administrator status of repository users over REST. GET asks whether a given user is an
 * admin, POST grants admin status, DELETE revokes it, and PUT changes the password of the account
 * named by the inherited sID. Each handler gets the user DAO from OZRepositoryAdapterFactory and
 * reports a boolean isResult with status 200. Each turns any exception into status 500 with a code
 * that getErrorCode picks from message fragments and a per-handler default. POST and DELETE read a
 * JSON body and pass the caller's remote address to the repository. call writes nothing for other
 * methods.
 */
package oz.webconsole.v1.repository.user;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryUser;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Admin extends BaseRestfulService {
    private static final OZLog adminLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Grouplist");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if (request.getMethod().equals("GET")) {
            sendAsJson(response, isCheckAdmin(request));
        } else if (request.getMethod().equals("POST")) {
            sendAsJson(response, createAdmin(request));
        } else if (request.getMethod().equals("DELETE")) {
            sendAsJson(response, deleteAdmin(request));
        } else if (request.getMethod().equals("PUT")) {
            sendAsJson(response, updatePassword(request));
        }
    }


    /**
     * uID comes from a query parameter, not a body. It is checked for emptiness before the
     * repository is touched, so a blank value always yields 1010407.
     */
    public String isCheckAdmin(OZHttpServletRequest request) {
        String uID = getParameter(request, "uID");
        JSONObject result = new JSONObject();
        try {
            if (StringUtil.isEmpty(uID)) {
                throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
            }
            IOZRepositoryUser userDao = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser();
            // sID is passed as the first argument, as in every repository call in this class.
            boolean isResult = userDao.isCheckAdmin(sID, uID);
            result.put("isResult", isResult);
            result.put("status", 200);
            result.put("errorCode", 0);
            result.put("message", "");
        } catch (Exception ex) {
            adminLogger.error(ex);

            //message text, error code
            Hashtable<String, Integer> errorHash = new Hashtable<>();
            errorHash.put("user has name", 1010415);
            int ERROR_CODE = getErrorCode(ex, errorHash, 1010206);

            try {
                result.put("status", 500);
                result.put("errorCode", ERROR_CODE);
                result.put("message", ex.getMessage());
            } catch (JSONException ignored) {
            }
        }
        return result.toString();
    }

    public String createAdmin(OZHttpServletRequest request) {
        String ip = request.getRemoteAddr();
        String body = getBody(request);
        JSONObject result = new JSONObject();
        try {
            // validParameterEx runs before getString, so a body without uID is reported by that
            // check rather than by the emptiness test below.
            JSONObject req = new JSONObject(body);
            //check req variables
            validParameterEx(req, new String[]{"uID"});
            String uID = req.getString("uID");

            if (StringUtil.isEmpty(uID)) {
                throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
            }
            //create Admin
            IOZRepositoryUser userDao = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser();
            // The remote address is recorded with the change. The cast throws ClassCastException
            // for any other IOZRepositoryUser implementation, and that is reported like every
            // other error here.
            boolean isResult = ((OZRepositoryUser) userDao).addAdmin(sID, uID, ip);
            result.put("isResult", isResult);
            result.put("status", 200);
            result.put("errorCode", 0);
            result.put("message", "");
        } catch (Exception ex) {

            adminLogger.error(ex);
            //message text, error code
            Hashtable<String, Integer> errorHash = new Hashtable<>();
            errorHash.put("WRITE permission", 1010206);
            int ERROR_CODE = getErrorCode(ex, errorHash, 1010301);
            try {
                result.put("status", 500);
                result.put("errorCode", ERROR_CODE);
                result.put("message", ex.getMessage());
            } catch (JSONException ignored) {
            }
        }
        return result.toString();
    }

    public String deleteAdmin(OZHttpServletRequest request) {
        String ip = request.getRemoteAddr();
        String body = getBody(request);
        JSONObject result = new JSONObject();
        try {
            JSONObject req = new JSONObject(body);
            //check req variables
            validParameterEx(req, new String[]{"uID"});
            String uID = req.getString("uID");

            if (StringUtil.isEmpty(uID)) {
                throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
            }

            //delete Admin
            IOZRepositoryUser userDao = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser();
            // The count is taken before removeAdmin is called. With 2 admins removal proceeds;
            // with 1 or 0 it stops with 1010208, so this handler never removes the last admin. The
            // count does not depend on whether uID is itself an admin.
            int Admin_COUNT = ((OZRepositoryUser) userDao).getAdminCount(sID);
            if (Admin_COUNT <= 1) {
                throw new WebConsoleException(1010208, "there must be at least one admin account");
            }

            boolean isResult = ((OZRepositoryUser) userDao).removeAdmin(sID, uID, ip);
            result.put("isResult", isResult);
            result.put("status", 200);
            result.put("errorCode", 0);
            result.put("message", "");
        } catch (Exception ex) {
            adminLogger.error(ex);
            //message text, error code
            Hashtable<String, Integer> errorHash = new Hashtable<>();
            errorHash.put("WRITE permission", 1010206);
            int ERROR_CODE = getErrorCode(ex, errorHash, 1010202);
            try {
                result.put("status", 500);
                result.put("errorCode", ERROR_CODE);
                result.put("message", ex.getMessage());
            } catch (JSONException ignored) {
            }
        }
        return result.toString();
    }

    public String updatePassword(OZHttpServletRequest request) {
        String ip = request.getRemoteAddr();
        JSONObject result = new JSONObject();
        String body = getBody(request);
        try {
            JSONObject req = new JSONObject(body);

            // The three fields are read without validParameterEx. What happens for a missing key
            // depends on getString, and any exception it throws ends in the catch below.
            String oldPwd = req.getString("pwd");
            String newPwd1 = req.getString("oz_pass1");
            String newPwd2 = req.getString("oz_pass2");

            // Input checks run first, then the old password, then admin rights. So a wrong old
            // password is reported as 1010420 even for a session that is not an admin.
            if (StringUtil.isEmpty(oldPwd)) {
                throw new WebConsoleException(1010411, "empty value not allowed as an variable: pwd");
            }

            if (StringUtil.isEmpty(newPwd1)) {
                throw new WebConsoleException(1010421, "empty value not allowed as an variable: oz_pass1");
            }

            if (StringUtil.isEmpty(newPwd2)) {
                throw new WebConsoleException(1010421, "empty value not allowed as an variable: oz_pass2");
            }

            // Comparison is exact and case-sensitive. For example, "Abc1" and "abc1" fail with
            // 1010422.
            if (!newPwd1.equals(newPwd2)) {
                throw new WebConsoleException(1010422, "The password you entered is incorrect.");
            }

            IOZRepositoryUser userDao = OZRepositoryAdapterFactory.getInstance().getOZRepository
                    ().getRepositoryUser();
            // sID fills both of the first two positions here and in the two calls below. The
            // account acted on is therefore tied to sID, not to any field of the request.
            if (!userDao.checkUserPwd(sID, sID, oldPwd)) {
                throw new WebConsoleException(1010420, "Password Authentication Failure for User");
            }

            /*
             * if not Admin session throw exception
             */
            if(! userDao.isCheckAdmin(sID, sID)) {
                throw new WebConsoleException(1010206, "you do not have administrative privileges");
            }

            // An empty string goes in the old-password position. The old password was already
            // verified by checkUserPwd above.
            boolean isResult = ((OZRepositoryUser) userDao).modifyUserPwd(sID, sID, "", newPwd1, ip);

            result.put("isResult", isResult);
            result.put("status", 200);
            result.put("errorCode", 0);
            result.put("message", "");

        } catch (Exception ex) {

            adminLogger.error(ex);

            //message text, error code
            Hashtable<String, Integer> errorHash = new Hashtable<>();
            // These fragments cover repository messages about password length and group
            // permission. getErrorCode falls back on 1090003 alongside them.
            errorHash.put("password must be larger than", 1010411);
            errorHash.put("permission to group", 1010314);
            int ERROR_CODE = getErrorCode(ex, errorHash, 1090003);

            try {
                result.put("status", 500);
                result.put("errorCode", ERROR_CODE);
                result.put("message", ex.getMessage());
            } catch (JSONException ignored) {
            }
        }
        return result.toString();

    }
}
