package oz.scheduler.task.api;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Change task id.
 * 
 *
 */
public class TaskIdModifier extends BaseConfigHandler {
    
    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskTransfer");

    /**
     * json message OZS => json message Client
     * This function modify taskIDs of scheduled tasks using the information
     * passed.
     * 
     * <pre>
     * <code>
     * parameter
     * taskGroupName  string   -> directory name where sehedulド tasks are stored
     * taskIDs        string[] -> taskIDs  ["XXXX1", "XXXX2", "XXXX3", ...]
     *                            &rarr; modified taskIDs list
     * 
     * return object
     *        json message
     *        {status:200, message:"", errorCode:0}
     *        {status:500, message:(exception message), errorCode: X}(※)
     * </code>
     * </pre>
     * 
     * (※) Error Code list
     * <pre>
     * <code>
     * | error Code 
     * | Scheduled task is not exist
     * | Scheduled task is runnning
     * | Because launch type was changed to 'immediately'
     * | I/O error occured.
     * </code>
     * </pre>
     */
    public JSONObject modifyTaskIds(String _message) {
        JSONObject _ret = new JSONObject();
        try {
            JSONObject _req = new JSONObject(_message);
            String _taskGroupName = _req.getString("taskGroupName");
            JSONArray _taskIDs = _req.getJSONArray("taskIDs");
            // Any missing key or malformed message throws and is reported through the error branch
            // below as status 500.
            ServerInfo _serverInfo = this.getServerInfo(_req.getString("serverURL"));

            // Get task information manager.
            TaskInfoManager _mngr = TaskInfoManager.getReference();

            // Array of taskID
            String[] _tasks = new String[_taskIDs.length()];

            // Copies the JSON array into a plain String array in request order; an empty array
            // yields an empty String array.
            for ( int i = 0; i < _taskIDs.length(); i++ ) {
                _tasks[i] = _taskIDs.getString(i);
            }
            
            //Modify taskID 
            _mngr.modifyTaskGroupTaskID(_serverInfo, _taskGroupName, _tasks);
            
            _ret.put("status", 200);
            _ret.put("message", "");
            _ret.put("errorCode", 0);
        } 
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                _ret.put("status", 500);
                _ret.put("message", e.getMessage());
                // Base code reported when no known message matches; the table below offsets from
                // it so related codes stay grouped.
                int _no = 1040604;
                _ret.put("errorCode", _no);
                
                JSONObject _errors = new JSONObject();
                _errors.put("Scheduled task is not exist",_no+8);
                _errors.put("Task is runnning",_no+9);
                _errors.put("Because launch type was changed to 'immediately'",_no+10);
                _errors.put("I/O error occured.",3000001);

                // Replaces the base code set just above with the one picked from the table,
                // falling back to the base.
                _ret.put("errorCode", this.getErrorCode(_errors,e,_no) );
            }
            catch (JSONException ignored) {}
        }
        return _ret;
    }
}
