/*
 * Answers a GET with the repository type number from the shared repository adapter manager,
 * together with status 200, errorCode 0 and an empty message. If reading the type throws, the
 * reply instead holds status 500, a code from getErrorCode and the exception message.
 */
package oz.webconsole.v1.repository;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Type extends BaseRestfulService {

    /** Logger */
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Type");

    @Override
    public void call(final OZHttpServletRequest request, final OZHttpServletResponse response) {
        String method = request.getMethod();

        // Other HTTP methods return without writing a response body.
        if (method.equals("GET")) {
            String result = getRepositoryType(request);

            sendAsJson(response, result);
        }
    }

    public String getRepositoryType(final OZHttpServletRequest request) {
        JSONObject result = new JSONObject();

        try {
            OZRepositoryAdapterManager repositoryAdapterMgr = OZRepositoryAdapterFactory.getInstance();
            // Same integer that Status and Resetsecret compare against 2 to choose their
            // relational path.
            result.put("repositoryType", repositoryAdapterMgr.getRepositoryTypeAsInt());

            result.put("status", 200);
            result.put("errorCode", 0);
            result.put("message", "");
        } catch (Exception e) {
            logger.error(e);

            try {
                Hashtable<Integer, String> errTable = new Hashtable<Integer, String>();
                // The exception and an empty table are passed with 1020103 to derive the reply
                // code.
                int errCode = getErrorCode(e, errTable, 1020103);

                result.put("status", 500);
                result.put("errorCode", errCode);
                result.put("message", e.getMessage());
            } catch (JSONException e1) {

            }
        }

        return result.toString();
    }
}
