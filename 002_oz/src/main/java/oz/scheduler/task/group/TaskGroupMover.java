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
 * Class for handling directory move.
 * 
 *
 */
public class TaskGroupMover extends BaseConfigHandler {

    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskTransfer");

    /**
     * json message OZS => json message Client
     * This function moves the directory: (taskGroupName) to (newTaskGroupName).
     *	 
     * <pre>
     * <code> 
     * [arguments]
     * [Parameters to be set to JSONObject]
     * taskGroupName		source-directory name
     * newTaskGroupName	destination-directory name
     * 
     * [return json message ]
     * 
     * { status:200, message:"", errorCode:0 }
     * 
     * [list of error code ]
     * error Code                               error code value                              
     * NONE                                      0                   
     * location to the same place              1040809            
     * Directory already exists.               1040807                               
     * parent group can not be moved           1040810                 
     * child group can not be moved            1040811                          
     * characters                              1040813  
     * </code>
     * </pre>
     */
    public JSONObject moveTaskGroup(String _message) {
        JSONObject _ret = new JSONObject();
        try {		
            //get JSON String
            JSONObject _req = new JSONObject(_message);
            String _taskGroupName = _req.getString("taskGroupName");
            String _newTaskGroupName = _req.getString("newTaskGroupName");
            ServerInfo _serverInfo = this.getServerInfo(_req.getString("serverURL"));

            //get Task Info manager
            TaskInfoManager _mngr = TaskInfoManager.getReference();
            
            //modify task info
            _mngr.modifyTaskGroup(_serverInfo, _taskGroupName, _newTaskGroupName);
            
            //create JSONObject
            _ret.put("status", 200);
            _ret.put("message", "");
            _ret.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                _ret.put("status", 500);
                _ret.put("message", e.getMessage());

                JSONObject _errors = new JSONObject();
                // Base code for moving; offsets 2, 4, 5, 6 and 8 give the values listed in the
                // method comment.
                int _no = 1040805;
                _errors.put("location to the same place",_no+4);
                _errors.put("Directory already exists.",_no+2);
                _errors.put("parent group can not be moved",_no+5);
                _errors.put("child group can not be moved",_no+6);
                _errors.put("characters",_no+8);

                _ret.put("errorCode", this.getErrorCode(_errors,e,_no) );
            }
            catch (JSONException ignored) {}
        }
        return _ret;
    }
}
