/*
 * Carries the scheduler's task requests: registering, removing and cancelling tasks, asking for
 * running status, wait time and queue size, listing tasks and ODI items, handling old OZS files,
 * and managing task groups. read and write exchange the type, then the server info, then only the
 * fields that type needs, in matching order. fetchMessage picks a logger from the export map and
 * applies the license, immediate-mode and access checks. It then dispatches to ClientManager,
 * TaskInfoManager or helper classes. Results go into an OZSCHDResponseTaskInfo, which is written
 * to the output stream and flushed; the logger field cat is shared between fetchMessage and the
 * error path in read.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.OZThreadLocal;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerApiFactory;
import oz.scheduler.LocalFileManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.file.FileMover;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.run.PeriodicallyCheck;
import oz.server.LicenseHandler;
import oz.system2.LicenseChecker;
import oz.util.ArrayJoiner;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;

/**
 * Message class to request task <br>
 */
public class OZSCHDRequestTaskInfo extends OZSCHDRequestAbstract implements IMessageConst {
    
    private static final OZLog log = OZLogManager.getLogger(
            OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestTaskInfo");
    /**
     * Used instead of log when the export map asks for forcedebug; its name includes
     * OZThreadLocal.FORCEDEBUG, which sets it apart from log.
     */
    final static OZLog forceDebugLog = OZLogManager.getLogger(
            OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG + "OZSCHDRequestTaskInfo");
    
    /**
     * Set at the start of fetchMessage to either log or forceDebugLog; until then it is null,
     * which the error path in read allows for.
     */
    protected OZLog cat = null;
    
    /**
     * Sent for every type; fetchMessage passes it to the managers and checks its access-id flag.
     */
    protected ServerInfo info;

    /** 기본 생성자 */
    public OZSCHDRequestTaskInfo() {
        this.setClassName("oz.scheduler.cp.message.OZSCHDRequestTaskInfo");
    }

    /**
     * Get a ServerInfo
     */
    public ServerInfo getServerInfo() {
        return this.info;
    }

    /**
     * Set a ServerInfo
     * @param info ServerInfo
     */
    public void setServerInfo(ServerInfo info) {
        this.info = info;
    }

	  /**
	   * Used by the remove, cancel, running-status and wait-time requests; it starts as an empty
	   * string rather than null.
	   */
	  protected String taskId = "";
    
    protected int type; // Message Type 
    
    /**
     * Task properties for SET_TASKINFO and SET_TASKINFOEX; in immediate mode, its launch_type
     * decides whether SET_TASKINFO is allowed.
     */
    protected SortProperties prop;
    
    /**
     * Sent with the same two types and passed on to setTaskInfo. fetchMessage also reads
     * global.serverloglevel and global.processorid from it; for other types it stays null on the
     * receiving side, so the default logger is used.
     */
    protected SortProperties exportMap;
    
    protected String itemName;
    protected String groupName;
    protected String categoryName;
    
    protected String oldFilePath;
    protected String newFilePath;
    protected String taskGroupName;
    
    /**
     * Old and new group names, used by the group modify and group copy requests.
     */
    protected String old_GroupName;
    protected String new_GroupName;
    /**
     * Task IDs for TASKGROUP_MODIFY_TASKID and TASKGROUP_COPY_TASKID, sent on the wire with a
     * length prefix.
     */
    protected String taskIDList[];
    protected String target_GroupName;

    /**
     * Get Request Task ID
     */
    public String getTaskId() {
    	return this.taskId;
    }
    /**
     * Set a Request Task ID 
     */
    public void setTaskId(String taskId) {
    	this.taskId = taskId;
    }
    
    /**
     * Get Request Type
     */
    public int getType() {
    	return this.type;
    }
    /**
     * Set a Request Type 
     */
    public void setType(int type) {
    	this.type = type;
    }
    
    /**
     * Get a Property
     */
    public SortProperties getProperty() {
        return this.prop;
    }

    /**
     * Set a Property
     * @param prop SortProperties
     */
    public void setProperty(SortProperties prop) {
        this.prop = prop;
    }

    /**
     * Get a Property
     */
    public SortProperties getExportProperty() {
        return this.exportMap;
    }

    /**
     * Set a Property
     * @param exportMap SortProperties
     */
    public void setExportProperty(SortProperties exportMap) {
        this.exportMap = exportMap;
    }
    
    /**
     * 아이템 명을 설정한다.
     * @param iName
     */
    public void setItemName(String iName) {
        this.itemName = iName;
    }

    /**
     * 아이템 명을 반환한다.
     * @return
     */
    public String getItemName() {
        return this.itemName;
    }
    
    /**
     * 그룹 명을 설정한다.
     * @param gName
     */
    public void setGroupName(String gName) {
        this.groupName = gName;
    }
    
    /**
     * 그룹 명을 반환한다.
     * @return
     */
    public String getGroupName() {
        return this.groupName;
    }
    /**
     * CategoryName을 설정한다.
     */
    public void setCategoryName(String str) {
        this.categoryName = str;
    }
    /**
     * CategoryName을 반환한다.
     * @return
     */
    public String getCategoryName() {
        return this.categoryName;
    }
    
    /**
     * 원본 파일 경로를 설정한다.
     */
    public void setOldFilePath(String sPath) {
        this.oldFilePath = sPath;
    }
    
    /**
     * 원본 파일 경로를 반환한다.
     */
    public String getOldFilePath() {
        return this.oldFilePath;
    }
    
    /**
     * 대상 파일 경로를 설정한다.
     */
    public void setNewFilePath(String tPath) {
        this.newFilePath = tPath;
    }
    
    /**
     * 대상 파일 경로를 반환한다.
     */
    public String getNewFilePath() {
        return this.newFilePath;
    }
    /**
	 * get Task Group Name
	 * @return String taskGroupName
	 */
	public String getTaskGroupName() {
		return this.taskGroupName;
	}
	
	public void setTaskGroupName(String processName) {
		this.taskGroupName = processName;
	}
    
   public String getOldTaskGroupName() {
		return this.old_GroupName;
	}
	
	public void setOldTaskGroupName(String processName) {
		this.old_GroupName = processName;
	}
	
   public String getNewTaskGroupName() {
		return this.new_GroupName;
	}
	
	public void setNewTaskGroupName(String processName) {
		this.new_GroupName = processName;
	}
   
   public String[] getTaskIDList() {
		return this.taskIDList;
	}
	public void setTaskIDList( String[] processList) {
		this.taskIDList = processList;
	}
	
	/**
	 * The target group has only a setter; the receiving side gets it from the stream in the group
	 * add and the two task-ID requests.
	 */
	public void setTargetGroupName( String target_Name) {
		this.target_GroupName = target_Name;
	}
   /**
     * 메시지를 읽는 메소드
     */
    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            // The type comes first and decides which fields follow the server info; every case
            // here must read what the matching case in write writes, in the same order.
            this.type = in.readInt();
            info = new ServerInfo();
            info.read(in);
            
            switch(type) {
            	// Adding
            	case SET_TASKINFO:
            	case SET_TASKINFOEX:
            		// Two property maps come in a row: first the task properties, then the export
            		// map.
            		this.prop = readProperties(in);
            		this.exportMap = readProperties(in);
            		break;
            	case REMOVE_TASKINFO:
            	case SET_CANCEL_TASK:
            	case GET_TASK_RUNNING_STATUS:
            	case GET_TASKWAITTIME:	
            		this.taskId = in.readString();
            		break;
            	case GET_ODI_LIST: // ODI list
            		this.itemName = in.readString();
                    // The wire order is item, category, group, which differs from the order in
                    // which the fields are declared.
                    this.categoryName = in.readString();
            		this.groupName = in.readString();
            		break;
                case OLDOZSLIST: // old OZS file list
                    this.oldFilePath = in.readString();
                    break;
                case OZSCONV: // copy old OZS file
                    this.oldFilePath = in.readString();
                    this.newFilePath = in.readString();
                    break;
            	//Task그룹관련 프로토콜    
            	case TASKGROUP_ADD:
            		this.target_GroupName = in.readString();	
            		this.taskGroupName = in.readString();
            		break;
            	case TASKGROUP_MODIFY:
            		this.old_GroupName =in.readString();
            		this.new_GroupName = in.readString();
            		break;
            	case TASKGROUP_MODIFY_TASKID:
            		// The layout is a length prefix, that many IDs, then the target group; for
            		// example, 2, "t1", "t2", "grp" gives taskIDList [t1, t2] and target grp. A
            		// negative length makes the allocation throw.
            		int listLength =in.readInt();
            		this.taskIDList = new String[listLength];
            		for(int i =0; i<taskIDList.length; i++)
            			this.taskIDList[i] = in.readString();
            		this.target_GroupName = in.readString();
            		break;
            	case TASKGROUP_DELETE:
            		this.taskGroupName = in.readString();
            		break;
            	case TASKGROUP_INFO:
            		this.taskGroupName = in.readString();
            		break;
            	case TASKGROUP_IN_GROUP:
            		this.taskGroupName = in.readString();
            		break;
            	case TASK_ITEM_IN_GROUP:
            		this.taskGroupName = in.readString();
            		break;
            	case TASKGROUP_COPY:
            		this.old_GroupName = in.readString();
            		this.new_GroupName = in.readString();
            		break;
            	case TASKGROUP_COPY_TASKID:
            		int listLength1 =in.readInt();
            		this.taskIDList = new String[listLength1];
            		for(int i =0; i<taskIDList.length; i++)
            			this.taskIDList[i] = in.readString();
            		this.target_GroupName = in.readString();
            		break;           	                    
            	
            	
            	// GET_TASKINFOLIST, GET_TASK_WAIT_COUNT and unknown types carry nothing beyond the
            	// server info.
            	default:
            		break;
            }          

        } catch (IOException e) {
            // the log is only chosen in fetchMessage, so it may not be set yet
            (cat != null ? cat : log).error("Error occured during reading Message via network",e);
            throw e;
        }
    }   

    /**
     * 메시지를 쓰는 메소드
     */
    public void write(OZDataOutputStream out) throws IOException {
      	super.write(out);
      	out.writeInt(this.type);
      	// info is written for every type, so it must be set before write is called.
      	this.info.write(out);
      	switch (this.type) {
        	// Adding
        	case SET_TASKINFO:
        	case SET_TASKINFOEX:
        		this.writeProperties(out, this.prop);
        		this.writeProperties(out, this.exportMap);
        		break;
        	case REMOVE_TASKINFO:
        	case SET_CANCEL_TASK:
        	case GET_TASK_RUNNING_STATUS: 
        	case GET_TASKWAITTIME:  
        		out.writeString(this.taskId);
        		break;
        	case GET_ODI_LIST: // ODI list
        		out.writeString(this.itemName);
                out.writeString(categoryName);
        		out.writeString(this.groupName);
        		break;
            case OLDOZSLIST: // old OZS file list
                out.writeString(this.oldFilePath);
                break;
            case OZSCONV: // copy old OZS file
                out.writeString(this.oldFilePath);
                out.writeString(this.newFilePath);
                break;  
            //Task그룹관련 프로토콜    
		    case TASKGROUP_ADD:
		    	out.writeString(this.target_GroupName);
		    	out.writeString(this.taskGroupName);
		    	break;      	
		    case TASKGROUP_MODIFY:
		    	out.writeString(this.old_GroupName);
		    	out.writeString(this.new_GroupName);		    	
		    	break;
		    case TASKGROUP_MODIFY_TASKID:
	        	// taskIDList must be set for the two ID-list types; its length is written before
	        	// the IDs so that read can size its array.
	        	out.writeInt(taskIDList.length);
	        	for(int i =0; i<taskIDList.length; i++)
	        		out.writeString(taskIDList[i]);
	        	out.writeString(this.target_GroupName);
	        	break;
		    case TASKGROUP_DELETE:
		    	out.writeString(this.taskGroupName);
		    	
		    	break;
		    case TASKGROUP_INFO:
		    	out.writeString(this.taskGroupName);
		    	break;
		    case TASKGROUP_IN_GROUP:
		    	out.writeString(this.taskGroupName);
		    	break;
		    case TASK_ITEM_IN_GROUP:
		    	out.writeString(this.taskGroupName);
		    	break;
		    case TASKGROUP_COPY:
		    	out.writeString(this.old_GroupName);
		    	out.writeString(this.new_GroupName);
		    	break;
		    case TASKGROUP_COPY_TASKID:
		    	out.writeInt(this.taskIDList.length);
		    	for(int i=0; i<taskIDList.length; i++)
		    		out.writeString(taskIDList[i]);
		    	out.writeString(this.target_GroupName);
		    	break;	
		         
        	default:
        		break;
      	}
	}

    /**
     * 요청처리를 수행한다.
     */
    public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
        try {
        	// 엔진 로그레벨 설정 시작
        	if(exportMap != null) {
        		String force = exportMap.getProperty("global.serverloglevel", "");
        		
        		if(force.equals("forcedebug")) {
        			oz.OZThreadLocal.set(force);
        			forceDebugLog.setPriority("FORCEDEBUG");
        			cat = forceDebugLog;
        		} else {
        			cat = log;
        		}
        	} else { // 기본 로그레벨 세팅.
        		cat = log;
        	}
        	// 엔진 로그레벨 설정 끝
            if(LicenseHandler.isHtml5Manager||LicenseHandler.isHtmlFormServer){
                throw new SchedulerException(270006001, "Scheduler server license does not exist.");
            }	        	
              
            cat.debug("Reading Message is successfully completed");
            OZSCHDResponseTaskInfo output = new OZSCHDResponseTaskInfo();
            output.setVersion(this.getVersion());
            output.setType(this.getType());
                        
        	String processorid ="";
        	// A processor id that is present and not empty becomes a prefix for the function-type
        	// debug line; for example, abc becomes "[abc] ". An empty value stays empty.
        	if(exportMap!=null&&exportMap.get("global.processorid")!=null){
        		processorid = exportMap.get("global.processorid");
        		if(!StringUtil.isEmpty(processorid)){
        			processorid = "[" + processorid + "] ";
        		}
        	}
        	
        	// In immediate mode, SET_TASKINFO is refused unless launch_type is immediately, and
        	// the two OZS file types are always refused; every other type passes this check.
        	if(OZScheduler.getImmediately()) {
                switch(type) {
                    case SET_TASKINFO:
                        if( !prop.getProperty("launch_type").equalsIgnoreCase("immediately") ) {
                            cat.error("Requested service is not supported in this license");
                            throw new SchedulerException(270006002, "Requested service is not supported in this license");
                        }
                        break;
                    case OLDOZSLIST:
                    case OZSCONV:
                        cat.error("Requested service is not supported in this license");
                        throw new SchedulerException(270006002, "Requested service is not supported in this license");
                }
            }
            
            // When the access-denied property is off and the server info carries no access id,
            // task registration, removal, listing, extended registration and cancellation are
            // refused; other types, including all task-group ones, continue.
            if (!PropertiesManager.isAccessDenied() && !info.getIsAccessid()) {
                switch (type) {
        	        case REMOVE_TASKINFO:
        	        case SET_TASKINFO:
        	        case GET_TASKINFOLIST:
        	        case SET_TASKINFOEX:
        	        case SET_CANCEL_TASK:
    	                throw new SchedulerException(20702001, "This request is not allowed.");        	            
                }
            }
            
        	cat.debug(processorid + "Function Type ["+getTypeName(getType())+"]");

            ClientManager mgr = ClientManager.getInstance();
            TaskInfoManager tMgr = TaskInfoManager.getReference();
            
            // Each case stores its result in the response; types that only change state leave the
            // response holding just the version and type.
            switch(type) {
            	case SET_TASKINFO: // add task
            		 // setTaskInfo returns the ID given to the new task, which goes back to the
            		 // caller in the response.
            		 String newTaskId = mgr.setTaskInfo(info, prop, exportMap);
            		 output.setTaskId(newTaskId);
            		break;
            	case REMOVE_TASKINFO: // delete task
                    mgr.removeTaskInfo(info, taskId);
            		break;
                case GET_TASKINFOLIST: // task list
                    output.setTaskList(mgr.getTaskInfoList(info));
                    break;
                case GET_ODI_LIST: // ODI list
                    output.setODIList(SchedulerApiFactory.createApi(info).getODIList(itemName, categoryName));
                    break;
                case OZSCONV: { // copy old OZS file
                    FileMover.move(oldFilePath, newFilePath);
                    break;
                }
                case OLDOZSLIST: { // old OZS file list
                    output.setOldOZSList(LocalFileManager.listOzsFiles(oldFilePath));
                    break;
                }
                // Like SET_TASKINFO, but also reports where this scheduler listens. That is the
                // licensed local IP if one is set, otherwise all system IPs joined by commas (for
                // example, two addresses become "a,b"), plus the scheduler port.
                case SET_TASKINFOEX: { // add task and return this server's address
                    String tId = mgr.setTaskInfo(info, prop, exportMap);
                    output.setTaskId(tId);
                    String comma = ",";
                    LicenseChecker.getSystemIPs();
                    String[] ips;
                    if (LicenseChecker.m_licenseLocalIP == null) {
                        ips = LicenseChecker.getSystemIPs();
                    } else {
                        ips = new String[]{ LicenseChecker.m_licenseLocalIP };
                    }
                    String ip = ArrayJoiner.join(ips, comma);
                    output.setIp(ip);
                    int port = PropertiesManager.getSchedulerPortNo();
                    output.setPort(port);
                    break;
                }
                case SET_CANCEL_TASK: { // cancel task
                    boolean status = mgr.cancelTask(taskId);
                    output.setStatus(status);
                    break;
                }
                case GET_TASK_RUNNING_STATUS: { // task running status
                    boolean status = mgr.checkTaskRunningStatus(taskId);
                    output.setStatus(status);
                    break;
                }
                case GET_TASKWAITTIME: { // task wait time
                	// The cast binds before the division, so the returned value is narrowed to int
                	// first and then integer-divided by 1000; for example, 4500 gives 4.
                	int waitTime = (int)TaskInfoManager.getTaskCreateTime(taskId)/1000;
                    output.setTaskWaitTime(waitTime);
                    break;
                }
                case GET_TASK_WAIT_COUNT : { // total waiting task count
                	// The count adds the size of PeriodicallyCheck's wait queue to the queue
                	// length reported by its sema.
                	int waitCount = PeriodicallyCheck.getInstance().getWaitQueue().getQueueSize() 
                		+ PeriodicallyCheck.sema.getQueueLength();
                	output.setTaskWaitCount(waitCount);
                	break;
                }
                // task 그룹 관련
                case TASKGROUP_ADD:{
                	tMgr.createTaskGroup(info, this.target_GroupName, this.taskGroupName); 
                	break;
                }
                case TASKGROUP_MODIFY:{
                	tMgr.modifyTaskGroup(info, this.old_GroupName, this.new_GroupName); 
                	break;
                }
                case TASKGROUP_MODIFY_TASKID:{
                	output.setTaskIDList(tMgr.modifyTaskGroupTaskID(info, this.target_GroupName, this.taskIDList));
                	break;
                }
                case TASKGROUP_DELETE: {
                	tMgr.deleteTaskGroup(info, this.taskGroupName);
                	break;
                }
                case TASKGROUP_INFO:{
                	output.setTaskGroupInfo(tMgr.getTaskGroupInfo(info, this.taskGroupName)); 
                	break;
                }
                case TASKGROUP_IN_GROUP:{
                	output.setTaskGroupInfoList(tMgr.getTaskGroupListinGroup(info, this.taskGroupName, false)); 
                	break;
                }
                case TASK_ITEM_IN_GROUP:{
                	output.setTaskList(tMgr.getTaskListInGroup(info, this.taskGroupName));
                	break;
                }
                case TASKGROUP_COPY: {
                	tMgr.copyTaskGroup(info, this.old_GroupName, this.new_GroupName);
                	break;
                }
                case TASKGROUP_COPY_TASKID:{
                	output.setTaskIDList(tMgr.copyTaskGroupTaskID(info, this.target_GroupName, this.taskIDList));
                	break;
                }
            }
            
            // Data Write
            output.write(out);
            out.flush();

        } catch(SchedulerException e) {
        	cat.error("Exception occured during fetching", e);
            // SchedulerExceptions are rethrown unchanged so their codes reach the caller. IO
            // errors are wrapped with only their message, and an OZCPException is rewrapped under
            // its own code.
            throw e;
        } catch(IOException e) {
        	cat.error("Exception occured during fetching", e);
            throw new SchedulerException(e.getMessage());
        } catch(OZCPException e) {
            cat.error("Exception occured during fetching",e);
            throw new SchedulerException(20701000, e.getMessage());
        }
    }
}
