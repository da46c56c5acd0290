/*
 * Answers GET requests asking whether a user ID exists in the repository, and returns the boolean
 * as isResult. The uID query parameter must be non-empty and must pass StringUtil.validateName
 * before hasTheUser is called with the inherited sID. Errors become status 500, with a code that
 * getErrorCode picks from message fragments about null, empty or reserved-character names. Other
 * methods get no reply.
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

public class Existuser extends BaseRestfulService {
    private static final OZLog existUserLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Existuser");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if (request.getMethod().equals("GET")) {
            sendAsJson(response, existUser(request));
        }
    }

    public String existUser(OZHttpServletRequest request) {

        String uID = getParameter(request, "uID");

        JSONObject result = new JSONObject();
        try {

            // This check runs before validateName, so a blank uID always yields 1010407 without
            // reaching the name rules.
            if (StringUtil.isEmpty(uID)) {
                throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
            }

            // validateName gets a context label, a kind and three codes. Any exception it throws
            // ends in the catch below, where its message can match the fragments in errorHash.
            StringUtil.validateName(uID, "user exist", "user", 1010407, 1010408,
                    1010409);


            IOZRepositoryUser dao = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser();
            String session_id = sID;

            // The DAO is cast to OZRepositoryUser to call hasTheUser. A cast failure or a
            // repository error is reported as a 500.
            boolean isExist = ((OZRepositoryUser) dao).hasTheUser(session_id, uID);
            result.put("isResult", isExist);
            result.put("status", 200);
            result.put("errorCode", 0);
            result.put("message", "");

        } catch (Exception ex) {
            existUserLogger.error(ex);

            //message text, error code
            Hashtable<String, Integer> errorHash = new Hashtable<>();
            // The null and empty fragments both map to 1010407, the same code as the explicit
            // check above. Unmatched errors get whatever getErrorCode derives from ex and 1010416.
            errorHash.put("name is null", 1010407);
            errorHash.put("name is empty", 1010407);
            errorHash.put("Reserved character is used", 1010409);
            int ERROR_CODE = getErrorCode(ex, errorHash, 1010416); //checking user is existed error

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
