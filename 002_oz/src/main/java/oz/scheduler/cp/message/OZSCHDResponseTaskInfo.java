package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.odm.OdiDocument;
import oz.scheduler.ScheduledTask;
import oz.scheduler.group.DirectoryEntry;
import oz.scheduler.group.DirectoryEntryList;
import oz.scheduler.cp.IMessageConst;

/**
 * 태스크 정보를 접근하기 위한 응답 메시지 클래스이다.<br>
 * <br>
 * <p>
 * 해당 클래스는 태스크의 요청에 대하여 결과값를 리턴한다.<br>
 * taskList, odiList, ozsList 는 리턴결과값이 있을 경우에만 생성하고 없을 경우에는 생성하지 않는다.<br>
 * <br>
 */
public class OZSCHDResponseTaskInfo extends OZSCHDResponseAbstract implements IMessageConst
{
	/** 클래스 명을 ClassLoader 를 통해 검색하도록 하기위한 클래스 명 등록 */
	public OZSCHDResponseTaskInfo() { setClassName( "oz.scheduler.cp.message.OZSCHDResponseTaskInfo" );	}

	/**
	 * Default is an empty string so getTaskId never yields null before a type 23 or 48 message has
	 * been read.
	 */
	private String taskId = "";
	/**
	 * Left null unless a type 24 or 94 message is read or set; write for those types dereferences
	 * it, so it must be set first.
	 */
	private ScheduledTask[] taskList;
	protected OdiDocument[] odiList;
	private int type;
	private String[] oldOZSList;
	protected String taskGroupName;
	protected String old_GroupName;
	protected String new_GroupName;

	protected String[] taskIDList;
	protected String target_GroupName;
	
	protected String ip;
	protected int port;
	private DirectoryEntry taskGroupInfo;
	private DirectoryEntryList taskGroupInfoList;
	
	
	/**
	 * 해당 변수에 태스크 컬럼 값을 str 값으로 설정하는 메소드이다.<br>
	 * @param str 태스크 컬럼 값 
	 */
	public void setTaskId( String str )
	{
		this.taskId = str;
	}

	/**
	 * 해당 변수에 태스크 컬럼 값을 반환하는 메소드이다.<br>
	 * @return 태스크 컬럼 값
	 */
	public String getTaskId()
	{
		return taskId;
	}
	
	/**
	 *	리턴결과값이 있을 경우에만 생성하는<br>
	 *	TaskList를 반환하는 메소드<br>
	 *@return TaskList리턴결과값
	 */
	public ScheduledTask[] getTaskList() {
		return taskList;
	}

	/**
	 * 해당변수에 리턴결과값이 있을 경우 만들 TaskList 결과값을 설정하는 메소드<br>
	 * @param taskList 리턴결과값이 있을 경우 만들 TaskList 결과값
	 */
	public void setTaskList( ScheduledTask[] taskList ) {
		this.taskList = taskList;
	}

	/**
	 *	리턴결과값이 있을 경우 만들 
	 * odiList 값을 반환하는 메소드<br>
	 * @return odiList 리턴결과값
	 */
	public OdiDocument[] getODIList() {
		return odiList;
	}

	/**
	 * 해당 변수에 리턴결과값이 있을 경우 만들 odiList값을 설정하는 메소드<br>
	 * @param odiList 리턴결과값이 있을 경우에 만들 odiList값
	 */
	public void setODIList( OdiDocument[] odiList )
	{
		this.odiList = odiList;
	}

	public int getType(){
		return this.type;
	}
	
	public void setType(  int type){
		this.type=type;
	}
	/**
	 * 
	 * 해당 변수에 리턴결과값이 있을 경우 만들 ozsList값을 반환하는 메소드<br>
	 * @return ozsList리턴결과값
	 */
	public String[] getOldOZSList(){
		return oldOZSList;
	}
	
	/**
	 * 해당 변수에 리턴결과값이 있을 경우 만들 ozsList값을 설정하는 메소드이다.<br>
	 * @param oldOZSList
	 */
	public void setOldOZSList( String[] oldOZSList )
	{
		this.oldOZSList = oldOZSList;
	}

	public String getIp(){
		return ip;
	}
	
	public void setIp( String ip){
		this.ip=ip;
	}
	
	public int getPort(){
		return port;
	}
	
	public void setPort( int port){
		this.port=port;
	}

	/**
	 * 해당 변수의 태스크그룹명을 반환한다.<br>
	 * @return 태스크그룹명
	 */
	public String getTaskGroupName(){
		return taskGroupName;
	}
	
	/**
	 * 해당 변수의 태스크그룹명을 taskGroupName으로 설정한다.<br>
	 * @param taskGroupName 태스크그룹명(변경)
	 */
	public void setTaskGroupName(  String taskGroupName){
		this.taskGroupName=taskGroupName;
	}
	
	/**
	 * 해당 변수의 이전 태스크그룹명을 반환한다.<br>
	 * @return 태스크그룹명
	 */
	public String getOldTaskGroupName(){
		return old_GroupName;
	}
	
	/**
	 * 해당 변수의 이전 태스크그룹명을 old_GroupName으로 설정한다.<br>
	 * @param old_GroupName 태스크그룹명(변경)
	 */
	public void setOldTaskGroupName(  String old_GroupName){
		this.old_GroupName=old_GroupName;
	}

	/**
	 * 해당 변수의 새 태스크그룹명을 반환한다.<br>
	 * @return 태스크그룹명
	 */
	public String getNewTaskGroupName(){
		return new_GroupName;
	}
	
	/**
	 * 해당 변수의 새 태스크그룹명을 new_GroupName으로 설정한다.<br>
	 * @param new_GroupName 태스크그룹명(변경)
	 */
	public void setNewTaskGroupName(  String new_GroupName){
		this.new_GroupName=new_GroupName;
	}
	
	/**
	 * 해당 변수의 TaskIDList를 반환한다.<br>
	 * @return TaskIDList배열
	 */
	public String[] getTaskIDList(){
		return taskIDList;
	}
	
	/**
	 * 해당 변수의 TaskIDList를 taskIDList로 설정한다.<br>
	 * @param taskIDList TaskIDList(변경)
	 */
	public void setTaskIDList(  String[] taskIDList){
		this.taskIDList=taskIDList;
	}
	/**
	 * Carried on the wire only for type 131; taskWaitCount likewise only for type 132.
	 */
	private int taskWaitTime=0;
	private int taskWaitCount=0;
	public void setTaskWaitTime( int count ){
		taskWaitTime=count;
	}
	
	public int getTaskWaitTime(  ){
		return taskWaitTime;
	}
	
	public void setTaskWaitCount( int count ){
		taskWaitCount=count;
	}
	
	public int getTaskWaitCount(  ){
		return taskWaitCount;
	}
	
	/**
	 * 태스크그룹 정보를 설정하는 메소드<br>
	 * @param taskGroupInfo 태스크그룹 정보
	 */
	public void setTaskGroupInfo( DirectoryEntry taskGroupInfo) {
		this.taskGroupInfo = taskGroupInfo;
	}
	
	public void setTaskGroupInfoList( DirectoryEntryList taskGroupInfoList) {
		this.taskGroupInfoList = taskGroupInfoList;
	}
	
	public DirectoryEntryList getTaskGroupInfoList() {
		return taskGroupInfoList;
	}
	private boolean status = false;
	public void setStatus( boolean status){
		this.status = status;
	}
	
	public boolean getStatus (){
		return status;
	}
	
	/**
	 * 리턴결과를 받아온다.<br>
	 * @param stream 인풋스트림에 리턴결과 값
	 */
	public void read(OZDataInputStream stream, int version ) throws IOException {
		// The base header is read before the type, so read and write must keep the same order:
		// base fields, type int, then the type's payload.
		super.read(stream, version);
		type=stream.readInt();
		// Not used by any branch.
		int taskCount = 0;
		switch (type) {
		// Types 24 and 94 share one layout: a count followed by that many tasks, each read with
		// this message's version.
		case GET_TASKINFOLIST :
			taskList = readTasks(stream);
			break;
		case GET_ODI_LIST:
			// A negative count fails here as an IOException, before any list is allocated.
			int odiCount = readCount(stream);
			List<OdiDocument> odis = new ArrayList<OdiDocument>();

			for(int i=0; i<odiCount; i++) {
				OdiDocument odi = new OdiDocument();
				odi.read(stream);
				odis.add(odi);
			}
			odiList = odis.toArray(new OdiDocument[odis.size()]);
			break;
		// Types 54 and 55 carry a single boolean status and share one layout.
		case SET_CANCEL_TASK :
		case GET_TASK_RUNNING_STATUS :
			this.status = stream.readBoolean();
			break;
		case SET_TASKINFO:
			taskId = stream.readString();
			break;
		case SET_TASKINFOEX:
			taskId = stream.readString();
			ip = stream.readString();
			port = stream.readInt();
			break;
			
		// Types 89 and 97 share a layout: a string array followed by the target group name, which
		// has no getter.
		case TASKGROUP_MODIFY_TASKID :
			{
				taskIDList = readStrings(stream);
				
				target_GroupName = stream.readString();
			}
			break;
			
		case OLDOZSLIST : {
			oldOZSList = readStrings(stream);
		}
		break;
		case TASK_ITEM_IN_GROUP :
			taskList = readTasks(stream);
			break;
		case TASKGROUP_INFO :
			taskGroupInfo = new DirectoryEntry();
			taskGroupInfo.read (stream);
			break;

		case TASKGROUP_IN_GROUP :
			taskGroupInfoList = new DirectoryEntryList();
			taskGroupInfoList.read (stream);
			break;
			
		case TASKGROUP_COPY_TASKID :
			this.taskIDList = readStrings(stream);
			target_GroupName = stream.readString();
			break;
			
		case GET_TASKWAITTIME:
			this.taskWaitTime = stream.readInt();
			break;
			
		case GET_TASK_WAIT_COUNT:
			this.taskWaitCount = stream.readInt();
			break;
		// Unknown types read no payload, so any bytes for them remain unread in the stream.
		default:
			break;
		}
	}

	/**
	 * Rejects negative counts read from the stream; zero is allowed and gives an empty array.
	 */
	private static int readCount(OZDataInputStream stream) throws IOException {
		int count = stream.readInt();
		if (count < 0) {
			throw new IOException("Invalid element count: " + count);
		}
		return count;
	}

	/**
	 * Uses getVersion() instead of the version passed to read, so it depends on super.read having
	 * stored the version first.
	 */
	private ScheduledTask[] readTasks(OZDataInputStream stream) throws IOException {
		int count = readCount(stream);
		List<ScheduledTask> tasks = new ArrayList<ScheduledTask>();
		for (int i=0; i<count; ++i) {
			ScheduledTask task = new ScheduledTask();
			task.read(stream, getVersion());
			tasks.add(task);
		}
		return tasks.toArray(new ScheduledTask[tasks.size()]);
	}

	private static String[] readStrings(OZDataInputStream stream) throws IOException {
		int count = readCount(stream);
		List<String> values = new ArrayList<String>();
		for (int i=0; i<count; ++i) {
			values.add(stream.readString());
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * 리턴결과를 writing한다.<br>
	 * @param stream
	 */
	public void write(OZDataOutputStream stream) throws IOException {
		// Each case must write the same fields in the same order that read consumes for that type;
		// type 41 is written but read skips it.
		super.write(stream);
		stream.writeInt(type);
		switch (type) {
		case GET_TASKINFOLIST :
			// Throws NullPointerException if taskList was never set; the same applies to the other
			// array and object fields in the cases below.
			stream.writeInt(taskList.length);

			for (int i=0; i<taskList.length; ++i) {
				taskList[i].write(stream, getVersion());
			}
			break;
		case GET_ODI_LIST:
			stream.writeInt(odiList.length);

			for(int i=0; i<odiList.length; i++) {
				odiList[i].write(stream);
			}
			break;	
		
		case SET_TASKINFO:
			stream.writeString(taskId);
			break;
		case SET_TASKINFOEX:
			stream.writeString(taskId);
			stream.writeString(ip);
			stream.writeInt(port);
			break;
			
		case TASKGROUP_MODIFY_TASKID :
			stream.writeInt ( taskIDList.length);
			for ( int i=0; i<taskIDList.length; ++i ) {
				stream.writeString ( taskIDList[i] );
			}
			stream.writeString ( target_GroupName );
			break;
			
		case OLDOZSLIST : {
			stream.writeInt(oldOZSList.length);

			for(int i=0; i<oldOZSList.length; i++) {
				stream.writeString(oldOZSList[i]);
			}
		}
		break;
		// Type 41 has no read branch, so reading this message back skips the config table.
		case GET_DEFAULT_PARAM:
			writeConfig(stream);
			break;
		case SET_CANCEL_TASK :
		case GET_TASK_RUNNING_STATUS :
			stream.writeBoolean( this.status );
			break;

		case TASK_ITEM_IN_GROUP :
			stream.writeInt ( taskList.length );
			
			for (int i=0; i<taskList.length; ++i) {
				taskList[i].write (stream, getVersion ());
			}			
			break;

		case TASKGROUP_INFO :
			taskGroupInfo.write (stream);
			break;

		case TASKGROUP_IN_GROUP :
			taskGroupInfoList.write (stream);
			break;
			
		case TASKGROUP_COPY_TASKID :
			stream.writeInt ( taskIDList.length );
			
			for (int i = 0; i < taskIDList.length; i++) {
				stream.writeString ( taskIDList[i] );
			}
			stream.writeString ( target_GroupName );
			break;
			
		case GET_TASKWAITTIME:
			stream.writeInt( this.taskWaitTime );
			break;
			
		case GET_TASK_WAIT_COUNT:
			stream.writeInt( this.taskWaitCount );
			break;
		
		}
	}


	/**
	 * 설정 항목과 선택 가능한 값 목록을 기록한다.<br>
	 * @param outputstream
	 */
    private void writeConfig(OZDataOutputStream outputstream) throws IOException {
	    // Each row starts with an item name followed by its allowed values, so rows can differ in
	    // length.
	    String[][] configItems = new String[][] {
                { "fetch_mode", "batch", "concurrent" },
                { "client_dm_type", "memory", "normal", "file" },
                { "server_dm_type", "memory", "file" }
        };
        // Layout: row count, then for each row its length and strings, for example 3 rows with
        // lengths 3, 4 and 3.
        outputstream.writeInt(configItems.length);
        for(int q = 0; q < configItems.length; q++) {
            int r = configItems[q].length;
            outputstream.writeInt(r);
            for(int i = 0; i < r; i++)
                outputstream.writeString(configItems[q][i]);
        }

    }
}
