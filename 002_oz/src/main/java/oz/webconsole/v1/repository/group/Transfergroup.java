/*
 * Handles a PUT whose JSON body names a target parent "new_gID" and a "req" array of groups, moves
 * each group under that parent, and reports one entry per requested group in request order. Each
 * group is looked up first. A group already under the target counts as success without a move. A
 * move whose new full path would exceed 255 bytes is refused before the repository is called.
 * Per-group failures become entries with an error code, while a bad body or an empty target ends
 * the request with status 500.
 */
package oz.webconsole.v1.repository.group;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.StringUtil;

public class Transfergroup extends BaseRestfulService
{
  private static final OZLog log = OZLogManager
      .getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Transfergroup");
  
  @Override
  public void call(OZHttpServletRequest req, OZHttpServletResponse resp)
  {
    if (req.getMethod().equals("PUT"))
    {
      sendAsJson(resp, transferGroup(req));
    }
  }
  
  public String transferGroup(OZHttpServletRequest req)
  {
    String reqIP = req.getRemoteAddr();
    String body = getBody(req);
    
    JSONObject json = new JSONObject();
    try {
      JSONObject bodyJson = new JSONObject(body);
      String pgID = bodyJson.getString("new_gID");
      
      if (StringUtil.isEmpty(pgID)) {
        throw new WebConsoleException(1010317, "empty value not allowed as an variable: " + "new_gID");
      }
      
      IOZRepository repository = OZRepositoryAdapterFactory.getInstance().getOZRepository();
      IOZRepositoryGroup profile = repository.getRepositoryGroup();
      
      JSONArray ins = new JSONArray();
      
      JSONArray reqArray = bodyJson.getJSONArray("req");
      
      // All ids are collected first, so an exception while reading them stops the request before
      // any group is moved.
      String[] gID = new String[reqArray.length()];
      for (int i = 0; i < reqArray.length(); i++) {
        gID[i] = reqArray.getJSONObject(i).getString("gID");
      }
      
      for (int i = 0; i < gID.length; i++) {
        JSONObject temp = new JSONObject();
        temp.put("id", gID[i]);
        // An empty id gets code 2010001 and is not looked up.
        if (StringUtil.isEmpty(gID[i])) {
          temp.put("errorMsg", "empty value not allowed as an variable: gID");
          temp.put("isResult", false);
          temp.put("errorCode", Integer.valueOf(2010001));
          ins.put(i, temp);
        } else {
          IOZGroupInfo groupInfo;
          try {
            // A lookup failure records code 1010310 with the message passed through
            // StringUtil.stripComment, then moves to the next id.
            groupInfo = profile.getGroupInfo(this.sID, gID[i]);
          } catch (Exception ex) {
            temp.put("errorMsg", StringUtil.stripComment(ex.getMessage()));
            temp.put("isResult", false);
            temp.put("errorCode", Integer.valueOf(1010310));
            ins.put(i, temp);
            continue;
          }
          // When the group is already under the target, it reports success without calling
          // transferGroup, and the entry has no errorCode key.
          if (pgID.equals(groupInfo.getParentGroupID())) {
            temp.put("errorMsg", "");
            temp.put("isResult", true);
            ins.put(i, temp);
          }
          else if ((pgID + "/" + groupInfo.getGroupName()).getBytes().length > 255) {
            temp.put("errorMsg", "Full path(Parent Group Name + Group Name) is too long.");
            temp.put("isResult", false);
            temp.put("errorCode", Integer.valueOf(1010307));
            ins.put(i, temp);
          } else {
            boolean result = false;
            try {
              // isResult carries the boolean returned by transferGroup, while errorCode is set to
              // 0 even when that boolean is false.
              result = ((OZRepositoryGroup)profile).transferGroup(this.sID, gID[i], pgID, reqIP);
              temp.put("errorMsg", "");
              temp.put("errorCode", Integer.valueOf(0));
            }
            catch (Exception ex)
            {
              if ((ex instanceof OZRepositoryException)) {
                // Messages are matched in order: "permission to group" gives 1010314, "not found"
                // gives 1010316, "Same group name" gives 1010323, and anything else, including
                // non-repository exceptions, gives 1010310.
                if (ex.getMessage().indexOf("permission to group") > -1) {
                  temp.put("errorCode", 1010314);
                } else {
                  if (ex.getMessage().indexOf("not found") > -1) {
                    temp.put("errorCode", 1010316);
                  } else {
                    if (ex.getMessage().indexOf("Same group name") > -1) {
                      temp.put("errorCode", 1010323);
                    } else {
                      temp.put("errorCode", 1010310);
                    }
                  }
                }
              } else {
                temp.put("errorCode", 1010310);
              }
              
              String errorMsg = ex.getMessage();
              errorMsg = StringUtil.stripComment(errorMsg);
              temp.put("errorMsg", errorMsg);
            }
            temp.put("isResult", result);
            ins.put(i, temp);
          }
        }
      }
      json.put("result", ins);
      json.put("status", Integer.valueOf(200));
      json.put("message", "");
      json.put("errorCode", Integer.valueOf(0));
    } catch (Exception ex) {
      // On failure no "result" key is written, and the error code defaults to 1010310.
      log.error(ex);
      Hashtable ht = new Hashtable();
      int code = getErrorCode(ex, ht, 1010310);
      try
      {
        json.put("status", Integer.valueOf(500));
        json.put("message", ex.getMessage());
        json.put("errorCode", Integer.valueOf(code));
      } catch (JSONException e) {}
    }
    return json.toString();
  }
}
