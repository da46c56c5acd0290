/*
 * Carries the scheduler's holiday-management requests: listing, adding, replacing and deleting
 * holiday entries and holiday groups, changing which entries a group references, and saving. read
 * and write mirror each other, putting the type first and then only the fields that type needs, so
 * each case in one must match the same case in the other. fetchMessage checks the license and
 * feature flags and applies the request to the TaskHolidayManager singleton. It then writes an
 * OZSCHDResponseTaskHoliday carrying the version and type, plus the lists for the two view types,
 * and flushes the stream.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.holiday.TaskHolidayGroup;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.server.LicenseHandler;
import oz.version.OZSCHEDULERVER;

/**
 * Message class to request task <br>
 */
public class OZSCHDRequestTaskHoliday extends OZSCHDRequestAbstract implements IMessageConst {
    
    private static final OZLog log = OZLogManager.getLogger(
            OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestTaskHoliday");
    
    /**
     * Has only a getter and setter; read, write and fetchMessage here neither send nor use it.
     */
    private ServerInfo serverInfo;

  	/** Message Type */
  	protected int type; 
    
    /** 기본 생성자 */
    public OZSCHDRequestTaskHoliday() {
        this.setClassName("oz.scheduler.cp.message.OZSCHDRequestTaskHoliday");
    }
    
    /**
     * Get a ServerInfo
     */
    public ServerInfo getServerInfo() {
        return this.serverInfo;
    }

    /**
     * Set a ServerInfo
     * @param serverInfo ServerInfo
     */
    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }
    
    /**
     * Get a Request Type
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
    
    /** 추가, 갱신할 데이타 설정 */
    protected TaskHolidayInfo info = null;
    
    /**
     * 휴일관리 정보를 반환한다.
     */
    public TaskHolidayInfo getTaskHolidayInfo() {
        return info;
    }
    
    /**
     * 휴일관리 정보를 설정한다.
     * @param info
     */
    public void setTaskHolidayInfo(TaskHolidayInfo info) {
        this.info = info;
    }    
    
    /** 추가, 갱신할 데이타 그룹 설정 */
    protected TaskHolidayGroup ginfo = null;
    
    /**
     * 휴일관리 그룹정보를 반환한다.
     */
    public TaskHolidayGroup getTaskHolidayGroupInfo() {
        return ginfo;
    }
    
    /**
     * 휴일관리 그룹정보를 설정한다.
     * @param ginfo
     */
    public void setTaskHolidayGroupInfo(TaskHolidayGroup ginfo) {
        this.ginfo = ginfo;
    }

    /** 갱신 대상 명칭 */
    protected String infoName = null;
    
    /** 갱신 대상 명칭을 반환한다. */
    public String getInfoName() {
        return infoName;
    }
        
    /**
     * 갱신 대상 명칭을 설정한다.
     * @param infoName
     */
    public void setInfoName(String infoName) {
        this.infoName = infoName;
    }
    
    /** 삭제 대상 명칭들 */
    protected String[] infoNames = null;
    
    /** 삭제 대상 명칭들을 반환한다. */
    public String[] getInfoNames() {
        return infoNames;
    }
    
    /**
     * 삭제 대상 명칭들을 설정한다.
     * @param infoNames
     */
    public void setInfoNames(String[] infoNames) {
        this.infoNames = infoNames;
    }
    
    /** 참조 대상 명칭들 */
    protected String[] refs = null;
    
    /** 참조 대상 명칭들을 반환한다. */
    public String[] getRefs() {
        return refs;
    }
    
    /**
     * 참조 대상 명칭들을 설정한다.
     * @param refs
     */
    public void setRefs(String[] refs) {
        this.refs = refs;
    }

    
    /**
     * read input stream
     */
    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            // The type read here selects the branch; GET_TASKHOLIDAY, GET_TASKHOLIDAYGROUP,
            // SAVE_TASKHOLIDAY and any unknown type carry no body, so nothing more is read for
            // them.
            type = in.readInt();
            switch(type){
	      	    case ADD_TASKHOLIDAY: // add holiday info
	                // A fresh entry with an empty name is filled from the stream; the setter below
	                // stores the same object that was just assigned to the field.
	                info = new TaskHolidayInfo("");
	                info.read(in);
	                setTaskHolidayInfo(info);
	                break;
	      	    case MODIFY_TASKHOLIDAY: // modify holiday info
	      	        // For modify, the name of the entry to replace comes before the new entry,
	      	        // matching the order in write.
	      	        infoName = in.readString();
	                info = new TaskHolidayInfo("");
	                info.read(in);
	                setTaskHolidayInfo(info);
	                break;	                
	      	    case DELETE_TASKHOLIDAY: { // delete holiday infos
	      	        // The count prefixes the names: a count of 0 yields an empty array, and a
	      	        // negative count makes the array allocation throw NegativeArraySizeException.
	      	        int num = in.readInt();
	      	        infoNames = new String[num];
	      	        for (int i=0; i<num; i++){
	      	            infoNames[i] = in.readString();
	      	        }
	                break;
	      	    }
	      	    case ADD_TASKHOLIDAYGROUP: // add holiday group
	                // Groups are filled with readFrom, not read, and must pair with writeTo on the
	                // sending side.
	                ginfo = new TaskHolidayGroup("");
	                ginfo.readFrom(in);
	                setTaskHolidayGroupInfo(ginfo);
	                break;
	      	    case MODIFY_TASKHOLIDAYGROUP: // modify holiday group
	      	        infoName = in.readString();
	                ginfo = new TaskHolidayGroup("");
	                ginfo.readFrom(in);
	                setTaskHolidayGroupInfo(ginfo);
	                break;	                
	      	    case DELETE_TASKHOLIDAYGROUP: { // delete holiday group
	      	        // Deleting a group sends a single name, while deleting entries sends a counted
	      	        // list.
	      	        infoName = in.readString();
	                break;
	      	    }
	      	    // Both group-reference types share one layout: group name, count, then that many
	      	    // entry names. For example, "G", 2, "A", "B" gives infoName G and refs [A, B].
	      	    case SET_TASKHOLIDAYGROUP_REF_ITEM: // add infos to group
	      	    case DELETE_TASKHOLIDAYGROUP_REF_ITEM:{ // remove infos from group
	      	        infoName = in.readString();
	      	        int num = in.readInt();
	      	        refs = new String[num];
	      	        for (int i=0; i<num; i++){
	      	            refs[i] = in.readString();
	      	        }
	                break;
	      	    }
            }

        } catch (IOException e) {
            log.error("Error occured during reading Message via network",e);
            throw e;
        } catch (SchedulerException e) {
            log.error("Error occured during reading Message because Invalid data",e);
            throw new IllegalArgumentException(e.getMessage());
        }
    }   
    
    /**
     * write output stream
     */
    public void write(OZDataOutputStream out) throws IOException {
      	super.write(out);
      	// Each case needs its fields set beforehand: info for entry add and modify, ginfo for
      	// group add and modify, and infoNames or refs for the list types. A null in any of these
      	// fails when dereferenced.
      	out.writeInt(type);
      	switch (type) {
      	    case ADD_TASKHOLIDAY: // add holiday info
      	        info.write(out);
	            break;
      	    case MODIFY_TASKHOLIDAY: // modify holiday info
      	        out.writeString(infoName);
      	        info.write(out);
	            break;	        
      	    case DELETE_TASKHOLIDAY: { // delete holiday infos
      	        // The length goes first so that read can size its array before reading the names.
      	        out.writeInt(infoNames.length);
      	        for (int i=0; i<infoNames.length; i++){
      	            out.writeString(infoNames[i]);
      	        }
                break;
      	    }
      	    case ADD_TASKHOLIDAYGROUP: // add holiday group
      	        ginfo.writeTo(out);
	            break;
      	    case MODIFY_TASKHOLIDAYGROUP: // modify holiday group
      	        out.writeString(infoName);
      	        ginfo.writeTo(out);
	            break;	        
      	    case DELETE_TASKHOLIDAYGROUP: { // delete holiday group
      	        out.writeString(infoName);
                break;
      	    }
      	    case SET_TASKHOLIDAYGROUP_REF_ITEM: // add infos to group
      	    case DELETE_TASKHOLIDAYGROUP_REF_ITEM:{ // remove infos from group
      	        out.writeString(infoName);
      	        out.writeInt(refs.length);
      	        for (int i=0; i<refs.length; i++){
      	            out.writeString(refs[i]);
      	        }
                break;
      	    }
      	}
	}

    /**
     * fetch by protocol
     */
    public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
    
      try {
          // The license checks run before anything else, so a rejected request writes no response;
          // the SchedulerException is caught below and rethrown with a different code and the same
          // message.
          if(LicenseHandler.isHtml5Manager||LicenseHandler.isHtmlFormServer){
              throw new SchedulerException(270006001, "Scheduler server license does not exist.");
          }	    
          if(OZScheduler.getImmediately()) {
              log.error("Requested service is not supported in this license");
              throw new SchedulerException(270006002, "Requested service is not supported in this license"); 
          }
          log.debug("Reading Message is successfully completed");
          OZSCHDResponseTaskHoliday output = new OZSCHDResponseTaskHoliday();
          // The response echoes the request's version and type; for types other than the two view
          // types, these are the only values set here.
          output.setVersion(getVersion());
          output.setType(getType());
          log.debug("Function Type ["+getTypeName(getType())+"]");
          
          // The feature flag is checked after the response is built but before any manager call,
          // so a disabled feature changes no holiday data.
          if (!PropertiesManager.isTaskHoliday()) {
              throw new SchedulerException(20101010, "TaskHoliday function property is false.");
          }
          
          TaskHolidayManager tmgr = TaskHolidayManager.getInstance();

          switch(type) {
              case GET_TASKHOLIDAY: // view holiday infos
                  output.setTaskHolidayInfoList(tmgr.getInfos());
                  break;
              case GET_TASKHOLIDAYGROUP: // view holiday groups
                  output.setTaskHolidayGroupInfoList(tmgr.getGroups());
                  break;
              case ADD_TASKHOLIDAY:
                  tmgr.addInfo(info);
                  break;
              case MODIFY_TASKHOLIDAY:
                  // The name read from the stream identifies which stored entry the new info
                  // replaces.
                  tmgr.replaceInfo(getInfoName(), info);
                  break;
              case DELETE_TASKHOLIDAY:
                  tmgr.removeInfos(infoNames);
                  break;
              case ADD_TASKHOLIDAYGROUP:
                  tmgr.addGroup(ginfo);
                  break;
              case MODIFY_TASKHOLIDAYGROUP:
                  tmgr.replaceGroup(getInfoName(), ginfo);
                  break;
              case DELETE_TASKHOLIDAYGROUP:
                  tmgr.removeGroup(infoName);
                  break;
              case SET_TASKHOLIDAYGROUP_REF_ITEM:
                  tmgr.setGroupItems(infoName, refs);
                  break;
              case DELETE_TASKHOLIDAYGROUP_REF_ITEM:
                  tmgr.removeGroupItems(infoName, refs);
                  break;
              // Save is the last case, so no break is needed; any unlisted type falls out of the
              // switch and still gets a response written.
              case SAVE_TASKHOLIDAY: { // save holidays
                  tmgr.save();
              }
          }
          
          // Data Write
          output.write(out);
          out.flush();

      } catch(SchedulerException e) {
          log.error("Exception occured during fetching", e);
          // Every SchedulerException, including those from the license and feature checks above,
          // is rethrown under one code, so their own codes do not reach the caller. An IOException
          // from writing becomes a SchedulerException carrying only its message.
          throw new SchedulerException(20703000,e.getMessage());
      } catch(IOException e) {
          log.error("Exception occured during fetching", e);
          throw new SchedulerException(e.getMessage());
      }
    }
}
