/*
 * Carries one holiday-related web console request over the scheduler's binary protocol and serves
 * it on the receiving side. The sender sets a type and either a group name or a JSON string, then
 * write emits the base header, the type and that payload. The receiver's read rebuilds the same
 * fields in the same order. fetchMessage then picks a holiday, holiday-group, list or item handler
 * by type, wraps its JSON result in an OZSCHDResponseWebConsoleHoliday, and writes that to the
 * output stream.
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
import oz.scheduler.e.holiday.HolidayGroupHandler;
import oz.scheduler.e.holiday.HolidayGroupItemHandler;
import oz.scheduler.e.holiday.HolidayGroupListHandler;
import oz.scheduler.e.holiday.HolidayHandler;
import oz.scheduler.e.holiday.HolidayListHandler;
import oz.version.OZSCHEDULERVER;

public class OZSCHDRequestWebConsoleHoliday extends OZSCHDRequestAbstract
		implements IMessageConst {

	private static final OZLog log = OZLogManager
			.getLogger(OZSCHEDULERVER.LOG_VERSION
					+ ".OZSCHDRequestWebConsoleHoliday");

	/**
	 * Selects both the wire payload and the handler: read sets it from the stream, and
	 * fetchMessage, read and write all switch on it.
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Payload for the two query types only; it starts empty, so write sends an empty string if it
	 * was never set.
	 */
	private String taskGroupName = "";
	private String serverURL = "";
	private boolean isRecursive = true;
	private String itemType = "";
	private String directory = "";
	private String fileName = "";
	private InputStream inputStream = null;
	byte[] bytes = null;
	/**
	 * Payload for the add, modify, delete and item-modify types; it stays null until a setter or
	 * read fills it.
	 */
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

	public OZSCHDRequestWebConsoleHoliday() {
		setClassName("oz.scheduler.cp.message.OZSCHDRequestWebConsoleHoliday");
	}

	@Override
	public void fetchMessage(OZDataOutputStream oDataOut)
			throws SchedulerException, IOException {
		try {
			log.debug("Reading Message is successfully completed");
			OZSCHDResponseWebConsoleHoliday response = new OZSCHDResponseWebConsoleHoliday();
			// The response takes this request's version, which its header later compares with
			// SCHEDULER_CP_VIEWERCNT to decide whether viewer counts are written.
			response.setVersion(getVersion());
			response.setType(getType());
			log.debug("Function Type ["
					+ OZSCHDRequestAbstract.getTypeName(getType()) + "]");

			// Each case hands the stored payload to a new handler and puts the returned JSON in
			// the response; a type with no case still sends a response, just with no JSON set.
			switch (type) {
			case CONSOLE_SCHEDULER_HOLIDAY:
				// 휴일그룹 조회
				response.setJSONObject(new HolidayHandler().queryHoliday(taskGroupName));
				break;
			case CONSOLE_SCHEDULER_HOLIDAY_ADD:
				// 휴일그룹 추가
				response.setJSONObject(new HolidayHandler().addHoliday(jsonString));
				break;
			case CONSOLE_SCHEDULER_HOLIDAY_MODIFY:
				// 휴일그룹 수정
				response.setJSONObject(new HolidayHandler().updateHoliday(jsonString));
				break;
			case CONSOLE_SCHEDULER_HOLIDAY_DELETE:
				// 휴일그룹 삭제
				response.setJSONObject(new HolidayHandler().deleteHolidays(jsonString));
				break;
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP:
				// 휴일 조회
				response.setJSONObject(new HolidayGroupHandler().queryGroupTree(taskGroupName));
				break;
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_ADD:
				// 휴일 추가
				response.setJSONObject(new HolidayGroupHandler().addGroup(jsonString));
				break;
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_MODIFY:
				// 휴일 수정
				response.setJSONObject(new HolidayGroupHandler().updateGroup(jsonString));
				break;
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_DELETE:
				// 휴일 삭제
				response.setJSONObject(new HolidayGroupHandler().deleteGroup(jsonString));
				break;
			case CONSOLE_SCHEDULER_HOLIDAY_LIST:
				// 달력 조회
				response.setJSONObject(new HolidayListHandler().listHolidays());
				break;
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_LIST:
				// 휴일목록 조회
				response.setJSONObject(new HolidayGroupListHandler().listGroups());
				break;
			case CONSOLE_SCHEDULER_TASK_HOLIDAY_GROUP_ITEM_MODIFY:
				// 휴일 조회
				response.setJSONObject(new HolidayGroupItemHandler()
						.updateItems(jsonString));
				break;
			}
			// Nothing is written until the handler returns, so a failing handler sends no response
			// and ends in the catch below.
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
			// Fields must come off the stream in exactly the order write puts them on: the base
			// header first, then the type, then that type's payload.
			super.read(iDataIn);
			type = iDataIn.readInt();
			// The two list types carry no payload, and an unknown type reads nothing more, so the
			// fields keep whatever values they already had.
			switch (type) {
			case CONSOLE_SCHEDULER_HOLIDAY:
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP:
				taskGroupName = iDataIn.readString();
				break;
			case CONSOLE_SCHEDULER_HOLIDAY_ADD:
			case CONSOLE_SCHEDULER_HOLIDAY_MODIFY:
			case CONSOLE_SCHEDULER_HOLIDAY_DELETE:
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_ADD:
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_MODIFY:
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_DELETE:
			case CONSOLE_SCHEDULER_TASK_HOLIDAY_GROUP_ITEM_MODIFY:
				jsonString = iDataIn.readString();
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
		// Must mirror read case for case; if one side changes without the other, every later field
		// on the stream is misread.
		switch (type) {
		case CONSOLE_SCHEDULER_HOLIDAY:
		case CONSOLE_SCHEDULER_HOLIDAY_GROUP:
			iDataOut.writeString(taskGroupName);
			break;
		case CONSOLE_SCHEDULER_HOLIDAY_ADD:
		case CONSOLE_SCHEDULER_HOLIDAY_MODIFY:
		case CONSOLE_SCHEDULER_HOLIDAY_DELETE:
		case CONSOLE_SCHEDULER_HOLIDAY_GROUP_ADD:
		case CONSOLE_SCHEDULER_HOLIDAY_GROUP_MODIFY:
		case CONSOLE_SCHEDULER_HOLIDAY_GROUP_DELETE:
		case CONSOLE_SCHEDULER_TASK_HOLIDAY_GROUP_ITEM_MODIFY:
			iDataOut.writeString(jsonString);
			break;
		}

	}
}
