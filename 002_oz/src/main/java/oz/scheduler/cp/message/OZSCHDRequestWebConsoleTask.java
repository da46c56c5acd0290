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

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private String taskGroupName = "";
	private String serverURL = "";
	private boolean isRecursive = true;
	private String itemType = "";
	private String directory = "";
	private String fileName = "";
	private String startDate = "";
	private String endDate = "";
	private String taskID = "";
	private InputStream inputStream = null;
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

			switch (type) {
			case 204:
				// 폴더 트리 조회
				response.setJSONObject(new FolderTree().getFolderTree());
				break;
			case 205:
				// 폴더 트리 조회
				response.setJSONObject(new FolderTree().renameFile(jsonString));
				break;
			case 206:
				// 태스크 목록 조회
				response.setJSONObject(new TaskListApi().getTaskListInGroup(serverURL,
						taskGroupName));
				break;
			case 207:
				// 태스크 속성 조회
				response.setJSONObject(new TaskConfigApi().removeTasks(jsonString));
				break;
			case 208:
				// 태스크 일시 중지
				response.setJSONObject(new TaskPause().pauseTasks(jsonString));
				break;
			case 209:
				// 태스크 그룹 조 회
				response.setJSONObject(new TaskGroupHandler().listGroups(serverURL,
						taskGroupName, isRecursive));
				break;
			case 210:
				// 태스크 그룹 추가
				response.setJSONObject(new TaskGroupHandler().createGroup(jsonString));
				break;
			case 211:
				// 태스크 그룹 수정
				response.setJSONObject(new TaskGroupHandler().renameGroup(jsonString));
				break;
			case 212:
				// 태스크 그룹 삭제
				response.setJSONObject(new TaskGroupHandler().deleteGroup(jsonString));
				break;
			case 213:
				// ID변경
				response.setJSONObject(new TaskIdModifier().modifyTaskIds(jsonString));
				break;
			case 214:
				// 태스크 바로복사
				response.setJSONObject(new TaskDuplicate().duplicateTasks(jsonString));
				break;
			case 249:
				response.setJSONObject(new HolidayList().getHolidayList());
				break;
			case 241:
				response.setJSONObject(new TaskConfigApi().getTaskConfig(serverURL, taskID));
				break;
			case 242:
				response.setJSONObject(new TaskConfigApi().setTaskConfig(jsonString));
				break;
			case 243:
				response.setJSONObject(new TaskConfigApi().setTaskConfig(jsonString));
				break;
			case 244:
				response.setJSONObject(new TaskDuplicator().duplicateGroup(jsonString));
				break;
			case 245:
				response.setJSONObject(new TaskGroupMover().moveTaskGroup(jsonString));
				break;
			case 246:
				response.setJSONObject(new TaskResultExport().getTaskResults(
						serverURL, startDate, endDate, taskID));
				break;
			case 247:
				response.setHashTable(new TaskResultExport().exportResults(jsonString));
				break;
			case 248:
				response.setJSONObject(new TaskResume().resumeTasks(jsonString));
				break;
			case 263:
				response.setJSONObject(new ItemAction().getRelease(serverURL, taskID));
				break;
			case 264:
				response.setJSONObject(new ItemAction().setRelease(jsonString, this.inputStreams));
				break;
			case 265:
				response.setJSONObject(new ItemAction().setRelease(jsonString, (InputStream[])null));
				break;
			case 266:
				response.setJSONObject(new ItemAction().removeRelease(jsonString));
				break;
			case 267:
				response.setJSONObject(new ItemListAction().getItemList(serverURL));
				break;
			case 268:
				 response.setJSONObject(new ItemResultAction().getItemResult(serverURL, startDate, endDate, taskID));
				break;
				
			}
			response.write(oDataOut);
			oDataOut.flush();
		} catch (Exception e) {
			log.error("Exception occured during fetching", e);
			throw new SchedulerException(
					20701000, e.getMessage());
		}
	}

	@Override
	public void read(OZDataInputStream iDataIn) throws IOException {
		try {
			super.read(iDataIn);
			type = iDataIn.readInt();
			switch (type) {
			case 206:
				serverURL = iDataIn.readString();
				taskGroupName = iDataIn.readString();
				break;
			case 205:
			case 207:
			case 208:
			case 210:
			case 211:
			case 212:
			case 213:
			case 214:
			case 242:
			case 243:
			case 244:
			case 245:
			case 248:
			case 247:
				jsonString = iDataIn.readString();
				break;
			case 209:
				serverURL = iDataIn.readString();
				taskGroupName = iDataIn.readString();
				this.isRecursive = iDataIn.readBoolean();
				break;
			case 246:
			case 268:
				serverURL = iDataIn.readString();
				startDate = iDataIn.readString();
				endDate = iDataIn.readString();
				taskID = iDataIn.readString();
				break;
			case 241:
			case 263:
				serverURL = iDataIn.readString();
				taskID = iDataIn.readString();
				break;
			case 264:
				jsonString = iDataIn.readString();
				int inputStreamsCount = iDataIn.readInt();
				this.inputStreams = new InputStream[inputStreamsCount];
				for(int i=0; i<inputStreamsCount; i++) {
					int size = iDataIn.readInt();
					this.inputStreams[i] = GzipRequestChecker.readInputStream(iDataIn, size);
				}
				break;
			case 265:
			case 266:
				jsonString = iDataIn.readString();
				break;
			case 267:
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
		switch (type) {
		case 205:
		case 207:
		case 208:
		case 210:
		case 211:
		case 212:
		case 213:
		case 214:
		case 242:
		case 243:
		case 244:
		case 245:
		case 248:
		case 247:
			iDataOut.writeString(jsonString);
			break;
		case 206:
			iDataOut.writeString(serverURL);
			iDataOut.writeString(taskGroupName);
			break;
		case 209:
			iDataOut.writeString(serverURL);
			iDataOut.writeString(taskGroupName);
			iDataOut.writeBoolean(this.isRecursive);
			break;
		case 246:
		case 268:
			iDataOut.writeString(serverURL);
			iDataOut.writeString(startDate);
			iDataOut.writeString(endDate);
			iDataOut.writeString(taskID);
			break;
		case 241:
		case 263:
			iDataOut.writeString(serverURL);
			iDataOut.writeString(taskID);
			break;
		case 264:
			iDataOut.writeString(jsonString);
			iDataOut.writeInt(this.inputStreams.length);
			for(InputStream inStream : this.inputStreams) {
				iDataOut.writeInt(inStream.available());
				StreamUtils.copyStream(inStream, iDataOut);
			}
			break;
		case 265:
		case 266:
			iDataOut.writeString(jsonString);
			break;
		case 267:
			iDataOut.writeString(this.serverURL);
			break;
		}

	}
}
