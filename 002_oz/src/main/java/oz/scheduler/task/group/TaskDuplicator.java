package oz.scheduler.task.group;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Class for handling copy-able directory.
 * 
 *
 */
public class TaskDuplicator extends BaseConfigHandler {

    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskDuplicate");

    /**
     * json message: OZS => json message: Client 
     * This function copies the specified category group by using the specified information.
     * 
     * <pre>
     * <code>
     * [arguments]
     * [Parameters to be set to JSONObject]
     * taskGroupName   設定元の部門名
     * newTaskGroupName 設定先の部門名
     * 
     * [return json message structure]
     * 
     * {status:200, message:"", errorCode:0}
     * list of error code
     * | error Code 		
     * | location to the same place 
     * | no source directory.                    
     * | create the directory 
     * | copy scheduled task. 
     * </code>
     * </pre>
     */
    public JSONObject duplicateGroup(String _message) {
        JSONObject _ret = new JSONObject();
        try {
            // create JSONObject
            JSONObject _req = new JSONObject(_message);
            String _taskGroupName = _req.getString("taskGroupName");
            String _newTaskGroupName = _req.getString("newTaskGroupName");
            ServerInfo _serverInfo = this.getServerInfo(_req.getString("serverURL"));

            //get task manager
            TaskInfoManager _mngr = TaskInfoManager.getReference();
           
            //copy task group
            _mngr.copyTaskGroup(_serverInfo, _taskGroupName, _newTaskGroupName);
            
            _ret.put("status", 200);
            _ret.put("message", "");
            _ret.put("errorCode", 0);
        } 
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                _ret.put("status", 500);
                _ret.put("message", e.getMessage());
                JSONObject _errors = new JSONObject();
                // Base code for duplication; "copy scheduled task." maps one below the base, so
                // codes span base minus 1 to base plus 3.
                int _no = 1040806;
                _errors.put("location to the same place",_no+3);
                _errors.put("no source directory.",_no+1);
                _errors.put("create the directory",_no+2);
                _errors.put("copy scheduled task.",_no-1);
                _ret.put("errorCode", this.getErrorCode(_errors,e,_no));
            }
            catch (JSONException ignored) {}
        }
        return _ret;
    }
}
