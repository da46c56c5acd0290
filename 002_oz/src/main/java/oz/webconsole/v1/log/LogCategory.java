/*
 * Builds, on GET, a flat tree of log folders for the console. It holds a root node with id "/" and
 * one child for each directory among the entries OZLogManager lists as log folders; each child
 * points to the root through pID. The array goes under "result" with status, message and
 * errorCode, and any exception turns into status 500 with a default code of 1060003.
 */
package oz.webconsole.v1.log;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class LogCategory extends BaseRestfulService {
    
    private final static OZLog logCategoryLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".log.LogCategory");
    
    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        
        if(request.getMethod().equalsIgnoreCase("GET")) {
            
            String json = getInfo(request);
            sendAsJson(response, json);
        }
    }
    
    public String getInfo(OZHttpServletRequest request) {
        
        String groupId = request.getParameter("groupId");
        String rootId = "/";
        if(!StringUtil.isEmpty(groupId))
            rootId = groupId;
        
        JSONObject result = new JSONObject();
        
        try {
            
            JSONArray categorys = new JSONArray();
            
            File[] folderFiles = OZLogManager.getInstance().getLogFolderList();
            
            // The root node always comes first and has an empty pID, which marks it as the top of
            // the tree.
            JSONObject rootInfo = new JSONObject();
            rootInfo.put("id","/");
            rootInfo.put("name","/");
            rootInfo.put("pID", "");
            categorys.put(rootInfo);
            // A null folder list would throw here and end in the 500 branch.
            for(int i = 0; i < folderFiles.length; i++) {
                // Entries that are not directories are skipped. A folder named "batch" gives
                // {id:"/batch", name:"batch", pID:"/"}.
                if(folderFiles[i].isDirectory()){
                    JSONObject folderInfo = new JSONObject();
                    folderInfo.put("id", "/" + folderFiles[i].getName());
                    folderInfo.put("name", folderFiles[i].getName());
                    folderInfo.put("pID", "/");
                    categorys.put(folderInfo);
                }
            }
            
            result.put("result", categorys);
            result.put("status", 200);
            result.put("message", "");
            result.put("errorCode", 0);
        } 
        catch (Exception e) {
            
            logCategoryLogger.error(e);
            
            try {
                // 1060003 is the fallback code, the same one Logfile uses when listing fails.
                int errorCode = getErrorCode(e, new Hashtable(), 1060003);
                result.put("status", 500);
                result.put("message", e.getMessage());
                result.put("errorCode", errorCode);
                
            } catch (JSONException e1) {
            }
        }
        finally
        {
        }
        return result.toString();
    }
}
