/*
 * Reports over GET how many administrator accounts the repository holds, as a count field next to
 * status 200. The number comes from the same getAdminCount call that the admin DELETE handler uses
 * to stop removal of the last admin. Failures become status 500 with a code from getErrorCode and
 * the exception message. Other methods get no reply.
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

public class Admincount extends BaseRestfulService {
    private static final OZLog adminCountLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Admincount");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {

        if (request.getMethod().equals("GET")) {
            sendAsJson(response, getAdminCount(request));
        }
    }

    public String getAdminCount(OZHttpServletRequest request) {
        JSONObject result = new JSONObject();
        try {

            IOZRepositoryUser userDao = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser();
            // The DAO is cast to OZRepositoryUser before calling getAdminCount. Another
            // implementation makes the cast throw, and that lands in the catch.
            int count = ((OZRepositoryUser) userDao).getAdminCount(sID);

            result.put("count", count);
            result.put("status", 200);
            result.put("errorCode", 0);
            result.put("message", "");

        } catch (Exception ex) {

            adminCountLogger.error(ex);
            //message text, error code
            Hashtable<String, Integer> errorHash = new Hashtable<>();
            // getErrorCode picks from ex, this one pair and 1010100.
            errorHash.put("WRITE permission", 1010206);

            int ERROR_CODE = getErrorCode(ex, errorHash, 1010100);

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
