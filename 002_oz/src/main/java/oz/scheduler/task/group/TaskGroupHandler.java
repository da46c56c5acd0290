package oz.scheduler.task.group;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.group.DirectoryEntry;
import oz.scheduler.group.DirectoryEntryList;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.task.ServerDirectory;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Directory manipulation processing.
 *
 */
public class TaskGroupHandler extends BaseConfigHandler {

    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskGroup");

    /**
     * JSON message OZS => JSON message client
     * This function return relative directory information.
     *
     * [arguments]
     * <ul>
     * <li>String    serverURL</li>
     * <li>String    groupName The name of the directory to search</li>
     * <li>boolean   isRecursive</li>
     * </ul>
     *
     * [return json message structure]
     *
     * <pre>
     * {result:"{id: /HOGE/yo, name: yo, pid: /HOGE},
     * {id: /HOGE/yo/lo, name: lo, pid: /HOGE/yo},  
     * {id: /HOGE/yo/lo/on, name: on, pid: /HOGE/yo/lo}", ...
     * status:200, message:"", errorCode:0}
     * 
     * list of error code
     * | error Code 
     * | GroupName 
     * | Category file is not exists               
     * </pre>
     */
    public JSONObject listGroups(String _message, String _groupName, boolean _recursive) {
        JSONObject _ret = new JSONObject();
        try {
            ServerInfo _serverInfo = this.getServerInfo(_message);

            // Create JSONArray.
            JSONArray _result = new JSONArray();

            // Call the method.
            DirectoryEntryList _list = this.collectGroups(_serverInfo, _groupName, _recursive);

            DirectoryEntry[] _entries = _list.getEntries();
            for (DirectoryEntry _entry : _entries) {
                JSONObject _obj = new JSONObject();

                _obj.put(ID, _entry.getId());
                _obj.put(NAME, _entry.getName());
                _obj.put(PID_2, _entry.getParentId());
                _result.put(_obj);
            }
            _ret.put("result", _result);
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
                // Base code for listing; "GroupName" and missing-directory messages map to offsets
                // 13 and 6 from it.
                int _no = 1040801;
                _errors.put("GroupName",_no+13);
                _errors.put("Category file is not exists",_no + 6);

                // The chosen code overwrites nothing set before here; status and message were
                // already filled in.
                _ret.put("errorCode", this.getErrorCode(_errors,e,_no) );
            }
            catch (JSONException ignored) {}
        }
        return _ret;
    }

    /**
     * This function return relative directory information.
     *
     * @param _groupName     the name of the directory to search
     * @param _recursive     recursive or not
     * @return    DirectoryEntryList relative information
     * @throws    SchedulerException
     *
     */
    private DirectoryEntryList collectGroups(ServerInfo _serverInfo, String _groupName, boolean _recursive) throws SchedulerException {

        // Null or empty group names are rejected before any path is built from them.
        if (_groupName == null || "".equals(_groupName)) {
            String _msg = "ERROR : GroupName : " + _groupName;
            throw new SchedulerException(20101000, _msg);
        }
        
        String _confDir = PropertiesManager.getTaskInfoDir();
        String _serverDirName = ServerDirectory.getDirName(_serverInfo);
        String _taskInfoDir = _confDir + "/" + ServerDirectory.getDirName(_serverInfo);

        // The group name is resolved relative to the server's task directory, so it may hold
        // separators or "..".
        File _targetFile = new File(_taskInfoDir, _groupName);

        // Rejects any name whose canonical path leaves the server's task directory, such as one
        // climbing out with "..".
        if (!this.isInsideDirectory(new File(_taskInfoDir), _targetFile)) {
            String _msg = "ERROR : GroupName : " + _groupName;
            throw new SchedulerException(20101000, _msg);
        }

        // For the root group, make sure the server directory exists.
        DirectoryEntry _entry = null;
        // For the root group, findGroup creates the server directory when it is missing, so the
        // existence check below can pass.
        if (_groupName.equals("/")) {
                this.findGroup(_serverDirName , _groupName);
        }

        if (!_targetFile.exists()) {
            String _msg = "ERROR : Category file is not exists :" + _groupName;
            throw new SchedulerException(20101000, _msg);
        }

        DirectoryEntryList _rtn = new DirectoryEntryList();

        // Collet parent's category infomation.
        this.collectDirectory( _serverDirName, _rtn, _entry, _targetFile, false );

        // listFiles may return null if the directory vanished or cannot be read after the exists
        // check.
        File[] _files = _targetFile.listFiles();
        for ( int i = 0; i < _files.length; i++ ) {
            this.collectDirectory( _serverDirName, _rtn, _entry, _files[i] , _recursive);
        }

        return _rtn;
    }

    /**
     * Whether the target is the base directory itself or lies beneath it.
     */
    private boolean isInsideDirectory(File _base, File _target) {
        try {
            // Canonical paths resolve "..", "." and symbolic links so the prefix test compares
            // real locations.
            String _basePath = _base.getCanonicalPath();
            String _targetPath = _target.getCanonicalPath();
            // The trailing separator stops a sibling like "/base2" from matching "/base".
            String _prefix = _basePath.endsWith(File.separator) ? _basePath : _basePath + File.separator;
            // Equality admits the base directory itself, which the root group "/" resolves to.
            return _targetPath.equals(_basePath) || _targetPath.startsWith(_prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }

    /**
     * Find the group. Creates the server directory if the group is not found.
     *
     * @param _groupName     the name of the directory to search
     * @throws    SchedulerException
     *
     */
    private DirectoryEntry findGroup(String _serverDirName, String _groupName) throws SchedulerException {
        if (_groupName == null || "".equals(_groupName)) {
            String _msg = "ERROR : GroupName : " + _groupName;
            throw new SchedulerException(20101000, _msg);
        }

        String _confDir = PropertiesManager.getTaskInfoDir();
        String _serverDir = _confDir + "/" + _serverDirName;

        File _targetFile = new File(_serverDir, _groupName);
        DirectoryEntry _entry = null;
        // When the group exists only name and parent are filled in; the id stays unset.
        if (_targetFile.exists()) 
        {
            _entry = new DirectoryEntry();
            _entry.setName(this.getName(_targetFile,_serverDirName));
            _entry.setParentId(this.getParentName(_targetFile.getParentFile(),_serverDirName));
        }
        else
        {
            // Create the serverDir if it does not exist.
            File _actualDir = null;
            _actualDir = new File(PropertiesManager.getTaskInfoDir(), _serverDirName);
            // Only the server directory is created, with mkdir, so its parent task directory must
            // already exist; null is returned in this branch.
            if (!_actualDir.exists()) 
            {
                if (_actualDir.mkdir()) 
                {
                    logger.info("[Dir Name : " + _serverDirName + "] New directory is created.");
                }
            }
        }

        return _entry;
    }

    /**
     * This function return a target information to directory structure.
     *
     * @param _list    a target list
     * @param _parent  a parent entry
     * @param _target  a target file
     * @param _isRecursive    recursive or not
     *
     */
    private void collectDirectory(String _serverDirName, DirectoryEntryList _list, DirectoryEntry _parent, File _target, boolean _isRecursive) {
        // Plain files are skipped; only directories become entries.
        if (_target.isDirectory()) {
            DirectoryEntry _entry = new DirectoryEntry();
            _entry.setId(this.getID(_target,_serverDirName));
            _entry.setName(this.getName(_target,_serverDirName));
            _entry.setParentId(this.getParentName(_target.getParentFile(),_serverDirName));
            // The root entry gets an empty parent id so clients can recognize the top of the tree.
            if ( _entry.getId().equalsIgnoreCase("/") ) {
                _entry.setParentId("");
            }

            _list.add(_entry);
            if (_isRecursive)
            {
                // Recursion is depth first, so each directory is listed before its children.
                File[] _files = _target.listFiles();
                for ( int i = 0; i < _files.length; i++ )
                {
                    this.collectDirectory(_serverDirName, _list, _entry, _files[i] , _isRecursive);
                }
            }
        }
    }

    /**
     * json message OZS => json message client
     * This function makes directory using the information passed.
     *
     * [Parameters to be set to JSONObject]
     * <ul>
     * <li>targetGroupName : 作成対象となる親にあたる部門名</li>
     * <li>taskGroupName : 作成する部門名</li>
     * <li>serverURL</li>
     * </ul>
     *
     * [return json message structure]
     *
     * <pre>
     * {status:200, message:"", errorCode:0}
     * </pre>
     *
     * [list of error code]
     *
     * <pre>
     * error Code 	   
     * Already exist   
     * create the directory 
     * Group names can not contain  
     * </pre>
     * 
     */
    public JSONObject createGroup(String _message) {
        JSONObject _ret = new JSONObject();
        try {	    
            // get JSON string
            JSONObject _req = new JSONObject(_message);
            String _targetGroupName = _req.getString("targetGroupName");
            String _taskGroupName = _req.getString("taskGroupName");
            ServerInfo _serverInfo = this.getServerInfo(_req.getString("serverURL"));

            // get TaskInfoManager object
            TaskInfoManager _mngr = TaskInfoManager.getReference();

            // create task group
            _mngr.createTaskGroup(_serverInfo, _targetGroupName, _taskGroupName);

            // set JSONObject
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
                // Base code for group creation; offsets 5, 6 and 11 cover the listed messages.
                int _no = 1040802;
                _errors.put("Directory already exists.",_no+5);
                _errors.put("create the directory",_no+6);
                _errors.put("Group names can not contain",_no+11);

                _ret.put("errorCode", this.getErrorCode(_errors,e,_no) );
            }
            catch (JSONException ignored) {}
        }
        return _ret;
    }
    
    /**
     * JSON message OZS => JSON message client
     * This function modifies category group using the information passed.
     * 
     * [arguments]
     * Parameters to be set to JSONObject
     * taskGroupName 修正対象となる部門名
     * newGroupName 新しい部門名
     * return (json message)
     * @param _message         イベント(リクエスト) jsonメッセージ
     * @return JSONObject handling results
     * 
     * [return json message structure]
     * 
     * <pre>
     * {status:200, message:"", errorCode:0}
     * 
     * list of error code
     * error Code 	                                                                  
     * location to the same place                                          
     * parent group can not be moved                                                  
     * child group can not be moved                                                   
     * Already exist                                                                 
     * Group names can not contain                                                  
     *There is no source directory                                                    
     * </pre>
     */    
    public JSONObject renameGroup(String _message) {
        JSONObject _ret = new JSONObject();
        try {
            // get JSON strins
            JSONObject _req = new JSONObject(_message);
            String _taskGroupName = _req.getString("taskGroupName");
            String _newTaskGroupName = _req.getString("newGroupName");
            ServerInfo _serverInfo = this.getServerInfo(_req.getString("serverURL"));

            // get TaskInfoManager object
            TaskInfoManager _mngr = TaskInfoManager.getReference();

            //modify group name
            _mngr.modifyTaskGroup(_serverInfo, _taskGroupName, _newTaskGroupName);
            // set json message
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
                // Base code for rename; messages map to offsets 3 to 9, and unmatched errors keep
                // the base.
                int _no = 1040804;
                _errors.put("location to the same place",_no+5);
                _errors.put("parent group can not be moved",_no+6);
                _errors.put("child group can not be moved",_no+7);
                _errors.put("Directory already exists.",_no+3);
                _errors.put("Group names can not contain",_no+9);
                _errors.put("There is no source directory",_no+8);
                _ret.put("errorCode", this.getErrorCode(_errors,e,_no) );
            }
            catch (JSONException ignored) {}
        }
        return _ret;
    }

    /**
     * json message :OZS => json message: Client
     * Delete a group.
     * [arguments]
     * Paramenters in JSONObject
     * taskGroupName 削除対象となる部門名
     * 
     * [return json message values]
     * 
     * <pre>
     * status:200, message:"", errorCode:0}
     * 
     * Descriptions about ErrorCode
     * 1040803 error code value message
     * ErrorCode	
     * </pre>
     */
    public JSONObject deleteGroup(String _message) {
        JSONObject _ret = new JSONObject();
        try {
            // get JSON strings
            JSONObject _req = new JSONObject(_message);
            String _taskGroupName = _req.getString("taskGroupName");
            ServerInfo _serverInfo = this.getServerInfo(_req.getString("serverURL"));

            // get TaskInfoManager object
            TaskInfoManager _mngr = TaskInfoManager.getReference();

            // delete group
            _mngr.deleteTaskGroup(_serverInfo, _taskGroupName);

            // set JSONObject
            _ret.put("status", 200);
            _ret.put("message", "");
            _ret.put("errorCode", 0);
        } 
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                _ret.put("status", 500);
                _ret.put("message", e.getMessage());
                // Deletion has no message table, so every failure reports this single code.
                int _no = 1040803;
                _ret.put("errorCode", _no);
            }
            catch (JSONException ignored) {}
        }
        return _ret;
    }

}
