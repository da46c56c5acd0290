/*
 * Carries one task, task-group, result or item request from the web console over the scheduler's
 * binary protocol and runs it on the receiving side. write emits the base header, an int type and
 * a payload whose layout depends on the type. For item uploads, that payload also includes
 * length-prefixed file streams. read consumes the same layout into the fields. fetchMessage then
 * dispatches on the type to a task, group, result or item handler and writes the result back in an
 * OZSCHDResponseWebConsoleTask. Each type can use several fields at once, such as server URL plus
 * group name, or server URL, two dates and a task ID.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.task.api.FolderTree;
import oz.scheduler.task.api.HolidayList;
import oz.scheduler.task.api.TaskConfigApi;
import oz.scheduler.task.api.TaskDuplicate;
import oz.scheduler.task.api.TaskIdModifier;
import oz.scheduler.task.api.TaskListApi;
import oz.scheduler.task.api.TaskPause;
import oz.scheduler.task.api.TaskResultExport;
import oz.scheduler.task.api.TaskResume;
import oz.scheduler.task.group.TaskDuplicator;
import oz.scheduler.task.group.TaskGroupHandler;
import oz.scheduler.task.group.TaskGroupMover;
import oz.scheduler.item2.ItemAction;
import oz.scheduler.item2.ItemListAction;
import oz.scheduler.item2.ItemResultAction;
import oz.util.StreamUtils;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.GzipRequestChecker;

public class OZSCHDRequestWebConsoleTask extends OZSCHDRequestAbstract
		implements IMessageConst {

	private static final OZLog log = OZLogManager
			.getLogger(OZSCHEDULERVER.LOG_VERSION
					+ ".OZSCHDRequestWebConsoleTask");

	/**
	 * Drives the payload layout in read and write and the handler choice in fetchMessage, so all
	 * three switches must agree for every type.
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private String taskGroupName = "";
	private String serverURL = "";
	/**
	 * Sent only for the task-group listing type; it defaults to true when not set.
	 */
	private boolean isRecursive = true;
	private String itemType = "";
	private String directory = "";
	private String fileName = "";
	/**
	 * Together with endDate, taskID and serverURL, this makes up the payload for the two result
	 * types. The values are passed on as strings without any parsing here.
	 */
	private String startDate = "";
	private String endDate = "";
	/**
	 * Used by the single task and single item types and by both result types; it stays empty for
	 * every other type.
	 */
	private String taskID = "";
	private InputStream inputStream = null;
	/**
	 * Holds uploaded files for ITEM_ADD only. write reads its length and each element, so for that
	 * type it must be non-null and every element readable.
	 */
	private InputStream[] inputStreams = null;
	byte[] bytes = null;
	private String jsonString;

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public String getJsonString() {
		return this.jsonString;
	}

	public void setTaskGroupName(String taskGroupName) {
		this.taskGroupName = taskGroupName;
	}

	public String getTaskGroupName() {
		return this.taskGroupName;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getServerURL() {
		return this.serverURL;
	}

	public void setIsRecursive(boolean isRecursive) {
		this.isRecursive = isRecursive;
	}

	public boolean getIsRecursive() {
		return this.isRecursive;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemType() {
		return this.itemType;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getDirectory() {
		return this.directory;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return this.inputStream;
	}
	
	public void setInputStreams(InputStream[] inputStreams) {
		this.inputStreams = inputStreams;
	}

	public InputStream[] getInputStreams() {
		return this.inputStreams;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartDate() {
		return this.startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDate() {
		return this.endDate;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getTaskID() {
		return this.taskID;
	}

	public OZSCHDRequestWebConsoleTask() {
		setClassName("oz.scheduler.cp.message.OZSCHDRequestWebConsoleTask");
	}

	@Override
	public void fetchMessage(OZDataOutputStream oDataOut)
			throws SchedulerException, IOException {
		try {
			log.debug("Reading Message is successfully completed");
			OZSCHDResponseWebConsoleTask response = new OZSCHDResponseWebConsoleTask();
			response.setVersion(getVersion());
			response.setType(getType());
			log.debug("Function Type ["
					+ OZSCHDRequestAbstract.getTypeName(getType()) + "]");

			// Each case builds a new handler, passes it the fields that read filled for this type,
			// and stores the returned JSON; an unmatched type sends a response with no JSON.
			switch (type) {
			case CONSOLE_SCHEDULER_TASKCONVERT_OZSLIST:
				// 폴더 트리 조회
				response.setJSONObject(new FolderTree().getFolderTree());
				break;
			case CONSOLE_SCHEDULER_TASK_CONVERT:
				// 폴더 트리 조회
				response.setJSONObject(new FolderTree().renameFile(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASKLIST:
				// 태스크 목록 조회
				response.setJSONObject(new TaskListApi().getTaskListInGroup(serverURL,
						taskGroupName));
				break;
			case CONSOLE_SCHEDULER_TASK_REMOVE:
				// 태스크 속성 조회
				response.setJSONObject(new TaskConfigApi().removeTasks(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASK_PAUSE:
				// 태스크 일시 중지
				response.setJSONObject(new TaskPause().pauseTasks(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASKGROUP:
				// 태스크 그룹 조 회
				response.setJSONObject(new TaskGroupHandler().listGroups(serverURL,
						taskGroupName, isRecursive));
				break;
			case CONSOLE_SCHEDULER_TASKGROUP_ADD:
				// 태스크 그룹 추가
				response.setJSONObject(new TaskGroupHandler().createGroup(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASKGROUP_MODIFY:
				// 태스크 그룹 수정
				response.setJSONObject(new TaskGroupHandler().renameGroup(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASKGROUP_REMOVE:
				// 태스크 그룹 삭제
				response.setJSONObject(new TaskGroupHandler().deleteGroup(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASK_MOVE:
				// ID변경
				response.setJSONObject(new TaskIdModifier().modifyTaskIds(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASK_COPY:
				// 태스크 바로복사
				response.setJSONObject(new TaskDuplicate().duplicateTasks(jsonString));
				break;
			// Like the folder tree listing, this type has no request payload.
			case CONSOLE_SCHEDULER_TASK_HOLIDAY_LIST:
				response.setJSONObject(new HolidayList().getHolidayList());
				break;
			case CONSOLE_SCHEDULER_TASK:
				response.setJSONObject(new TaskConfigApi().getTaskConfig(serverURL, taskID));
				break;
			// Add and modify both call setTaskConfig with the JSON, so anything that tells them
			// apart must be inside the JSON.
			case CONSOLE_SCHEDULER_TASK_ADD:
				response.setJSONObject(new TaskConfigApi().setTaskConfig(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASK_MODIFY:
				response.setJSONObject(new TaskConfigApi().setTaskConfig(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASKGROUP_COPY:
				response.setJSONObject(new TaskDuplicator().duplicateGroup(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASKGROUP_MOVE:
				response.setJSONObject(new TaskGroupMover().moveTaskGroup(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASK_RESULT:
				response.setJSONObject(new TaskResultExport().getTaskResults(
						serverURL, startDate, endDate, taskID));
				break;
			// Unlike the other types, the download result goes into the response as a hash table,
			// not as a JSON object.
			case CONSOLE_SCHEDULER_TASK_RESULT_DOWNLOAD:
				response.setHashTable(new TaskResultExport().exportResults(jsonString));
				break;
			case CONSOLE_SCHEDULER_TASK_RESUME:
				response.setJSONObject(new TaskResume().resumeTasks(jsonString));
				break;
			case CONSOLE_SCHEDULER_ITEM:
				response.setJSONObject(new ItemAction().getRelease(serverURL, taskID));
				break;
			case CONSOLE_SCHEDULER_ITEM_ADD:
				// Only add forwards the uploaded streams; modify below passes a null array, so it
				// never sends file content.
				response.setJSONObject(new ItemAction().setRelease(jsonString, this.inputStreams));
				break;
			case CONSOLE_SCHEDULER_ITEM_MODIFY:
				response.setJSONObject(new ItemAction().setRelease(jsonString, (InputStream[])null));
				break;
			case CONSOLE_SCHEDULER_ITEM_DELETE:
				response.setJSONObject(new ItemAction().removeRelease(jsonString));
				break;
			case CONSOLE_SCHEDULER_ITEM_LIST:
				response.setJSONObject(new ItemListAction().getItemList(serverURL));
				break;
			case CONSOLE_SCHEDULER_ITEM_RESULT:
				 response.setJSONObject(new ItemResultAction().getItemResult(serverURL, startDate, endDate, taskID));
				break;
				
			}
			// The response is written and flushed only after the handler succeeds; any exception
			// skips this and ends in the catch.
			response.write(oDataOut);
			oDataOut.flush();
		} catch (Exception e) {
			// Failures are logged and rethrown as a SchedulerException with the fixed code and the
			// cause's message, so the original stack trace is not passed on.
			log.error("Exception occured during fetching", e);
			throw new SchedulerException(
					20701000, e.getMessage());
		}
	}

	@Override
	public void read(OZDataInputStream iDataIn) throws IOException {
		try {
			// The base header must be consumed before the type, matching the order in which write
			// emits them.
			super.read(iDataIn);
			type = iDataIn.readInt();
			// Groups the types by identical wire layout, so a new type has to be added to the same
			// group here and in write. The folder tree listing and holiday list types read nothing
			// after the type.
			switch (type) {
			case CONSOLE_SCHEDULER_TASKLIST:
				serverURL = iDataIn.readString();
				taskGroupName = iDataIn.readString();
				break;
			case CONSOLE_SCHEDULER_TASK_CONVERT:
			case CONSOLE_SCHEDULER_TASK_REMOVE:
			case CONSOLE_SCHEDULER_TASK_PAUSE:
			case CONSOLE_SCHEDULER_TASKGROUP_ADD:
			case CONSOLE_SCHEDULER_TASKGROUP_MODIFY:
			case CONSOLE_SCHEDULER_TASKGROUP_REMOVE:
			case CONSOLE_SCHEDULER_TASK_MOVE:
			case CONSOLE_SCHEDULER_TASK_COPY:
			case CONSOLE_SCHEDULER_TASK_ADD:
			case CONSOLE_SCHEDULER_TASK_MODIFY:
			case CONSOLE_SCHEDULER_TASKGROUP_COPY:
			case CONSOLE_SCHEDULER_TASKGROUP_MOVE:
			case CONSOLE_SCHEDULER_TASK_RESUME:
			case CONSOLE_SCHEDULER_TASK_RESULT_DOWNLOAD:
				jsonString = iDataIn.readString();
				break;
			// Same as the task list layout, plus a trailing boolean for the recursive flag.
			case CONSOLE_SCHEDULER_TASKGROUP:
				serverURL = iDataIn.readString();
				taskGroupName = iDataIn.readString();
				this.isRecursive = iDataIn.readBoolean();
				break;
			// Four strings in fixed order: server URL, start date, end date, task ID.
			case CONSOLE_SCHEDULER_TASK_RESULT:
			case CONSOLE_SCHEDULER_ITEM_RESULT:
				serverURL = iDataIn.readString();
				startDate = iDataIn.readString();
				endDate = iDataIn.readString();
				taskID = iDataIn.readString();
				break;
			case CONSOLE_SCHEDULER_TASK:
			case CONSOLE_SCHEDULER_ITEM:
				serverURL = iDataIn.readString();
				taskID = iDataIn.readString();
				break;
			// Layout: JSON, a stream count, then for each stream an int size followed by its
			// bytes. For example, count 2 with sizes 10 and 0 means one 10-byte stream and one
			// empty one.
			case CONSOLE_SCHEDULER_ITEM_ADD:
				jsonString = iDataIn.readString();
				int inputStreamsCount = iDataIn.readInt();
				// A negative count on the stream makes this allocation throw
				// NegativeArraySizeException, which is not an IOException, so the catch below lets
				// it pass without logging.
				this.inputStreams = new InputStream[inputStreamsCount];
				for(int i=0; i<inputStreamsCount; i++) {
					int size = iDataIn.readInt();
					// The size read just before is passed along, so the reader knows how many
					// bytes belong to this stream before the next size prefix.
					this.inputStreams[i] = GzipRequestChecker.readInputStream(iDataIn, size);
				}
				break;
			case CONSOLE_SCHEDULER_ITEM_MODIFY:
			case CONSOLE_SCHEDULER_ITEM_DELETE:
				jsonString = iDataIn.readString();
				break;
			case CONSOLE_SCHEDULER_ITEM_LIST:
				serverURL = iDataIn.readString();
				break;
			}
		} catch (IOException ioe) {
			log.error("Error occured during reading Message via network", ioe);
			throw ioe;
		}
	}

	@Override
	public void write(OZDataOutputStream iDataOut) throws IOException {
		super.write(iDataOut);

		iDataOut.writeInt(type);
		// Mirrors the grouping in read; the order of fields within each case is the wire contract.
		switch (type) {
		case CONSOLE_SCHEDULER_TASK_CONVERT:
		case CONSOLE_SCHEDULER_TASK_REMOVE:
		case CONSOLE_SCHEDULER_TASK_PAUSE:
		case CONSOLE_SCHEDULER_TASKGROUP_ADD:
		case CONSOLE_SCHEDULER_TASKGROUP_MODIFY:
		case CONSOLE_SCHEDULER_TASKGROUP_REMOVE:
		case CONSOLE_SCHEDULER_TASK_MOVE:
		case CONSOLE_SCHEDULER_TASK_COPY:
		case CONSOLE_SCHEDULER_TASK_ADD:
		case CONSOLE_SCHEDULER_TASK_MODIFY:
		case CONSOLE_SCHEDULER_TASKGROUP_COPY:
		case CONSOLE_SCHEDULER_TASKGROUP_MOVE:
		case CONSOLE_SCHEDULER_TASK_RESUME:
		case CONSOLE_SCHEDULER_TASK_RESULT_DOWNLOAD:
			iDataOut.writeString(jsonString);
			break;
		case CONSOLE_SCHEDULER_TASKLIST:
			iDataOut.writeString(serverURL);
			iDataOut.writeString(taskGroupName);
			break;
		case CONSOLE_SCHEDULER_TASKGROUP:
			iDataOut.writeString(serverURL);
			iDataOut.writeString(taskGroupName);
			// The recursive flag is sent only for the task-group listing type.
			iDataOut.writeBoolean(this.isRecursive);
			break;
		case CONSOLE_SCHEDULER_TASK_RESULT:
		case CONSOLE_SCHEDULER_ITEM_RESULT:
			iDataOut.writeString(serverURL);
			iDataOut.writeString(startDate);
			iDataOut.writeString(endDate);
			iDataOut.writeString(taskID);
			break;
		case CONSOLE_SCHEDULER_TASK:
		case CONSOLE_SCHEDULER_ITEM:
			iDataOut.writeString(serverURL);
			iDataOut.writeString(taskID);
			break;
		case CONSOLE_SCHEDULER_ITEM_ADD:
			iDataOut.writeString(jsonString);
			// Throws NullPointerException if inputStreams was never set for this type.
			iDataOut.writeInt(this.inputStreams.length);
			for(InputStream inStream : this.inputStreams) {
				// The size prefix is whatever available() reports at this moment. The receiving
				// read treats that number as the stream's full length, so a stream that reports
				// less than it holds would put the two sides out of step.
				iDataOut.writeInt(inStream.available());
				// Copies the stream's bytes straight after its size prefix, before the next
				// stream's prefix.
				StreamUtils.copyStream(inStream, iDataOut);
			}
			break;
		case CONSOLE_SCHEDULER_ITEM_MODIFY:
		case CONSOLE_SCHEDULER_ITEM_DELETE:
			iDataOut.writeString(jsonString);
			break;
		case CONSOLE_SCHEDULER_ITEM_LIST:
			iDataOut.writeString(this.serverURL);
			break;
		}

	}
}
