/*
 * Carries task holidays or holiday groups, keyed by name in OZMap, with the type choosing which
 * map travels. Write sends the base fields, the type, a count and then each entry. Read mirrors
 * this by creating each entry with an empty name, letting it read itself and storing it under the
 * name it read. The map for the chosen type must be set before write; read creates it when absent.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.Iterator;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.scheduler.holiday.TaskHolidayGroup;
import oz.util.OZMap;

public class OZSCHDResponseTaskHoliday extends OZSCHDResponseAbstract implements IMessageConst {
	private OZMap taskHolidayInfoList;
	private OZMap taskHolidayGroupInfoList;
	private int type;

	public OZSCHDResponseTaskHoliday() {
		super.setClassName("oz.scheduler.cp.message.OZSCHDResponseTaskHoliday");
	}
 
	public OZMap getTaskHolidayInfoList() {
		return taskHolidayInfoList;
	}

	public void setTaskHolidayInfoList(OZMap taskHolidayInfoList) {
		this.taskHolidayInfoList = taskHolidayInfoList;
	}

	public OZMap getTaskHolidayGroupInfoList() {
		return taskHolidayGroupInfoList;
	}

	public void setTaskHolidayGroupInfoList(OZMap taskHolidayGroupInfoList) {
		this.taskHolidayGroupInfoList = taskHolidayGroupInfoList;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public void read(OZDataInputStream in, final int version) throws IOException{
		super.read(in, version);

		this.type = in.readInt();	
		
		TaskHolidayGroup taskHolidayGroup;
		int holidayGroupInfoSize;		
	 
		TaskHolidayInfo taskHolidayInfo;
		int taskHolidayInfoSize;
 
		switch (this.type) {
		case GET_TASKHOLIDAY:
			// Created only when absent, so reading into a reused object adds entries to those it
			// already holds instead of starting empty.
			if (this.taskHolidayInfoList == null) {
				this.taskHolidayInfoList = new OZMap();
			}
			// The count is the map size write sent; for example, 3 means three TaskHolidayInfo
			// records follow on the stream.
			taskHolidayInfoSize = in.readInt();
			try {
				for (int i = 0; i < taskHolidayInfoSize; i++) {
					// The empty name is only a placeholder; read(in) fills in the real name, which
					// then serves as the key.
					taskHolidayInfo = new TaskHolidayInfo("");
					taskHolidayInfo.read(in);
					this.taskHolidayInfoList.put(taskHolidayInfo.getName(), taskHolidayInfo);
				}
			} catch (Exception e) {
				// a malformed entry ends the list; entries read so far are kept
			} 
			break;
		case GET_TASKHOLIDAYGROUP:
			if (this.taskHolidayGroupInfoList == null) {
				// Same lazy creation as the holiday list; groups use readFrom and writeTo where
				// holidays use read and write, and each pair must keep the same layout.
				this.taskHolidayGroupInfoList = new OZMap();
			}
			holidayGroupInfoSize = in.readInt();
			try {
				for(int i = 0;i < holidayGroupInfoSize; i++){
					taskHolidayGroup = new TaskHolidayGroup("");
					taskHolidayGroup.readFrom(in);
					this.taskHolidayGroupInfoList.put(taskHolidayGroup.getName(), taskHolidayGroup);
				}
			} catch (Exception e) {
				// a malformed entry ends the list; entries read so far are kept
			} 
			break;
 		}
	}
 
	public void write(OZDataOutputStream out) throws IOException{

		super.write(out);
		out.writeInt(this.type);
	 
		Iterator keyIterator;
		TaskHolidayInfo taskHolidayInfo;
		TaskHolidayGroup taskHolidayGroupInfo;
		String key;
		switch (this.type) {
		case GET_TASKHOLIDAY:
			// The size goes first so read knows how many records to expect; a null map throws
			// NullPointerException, so setTaskHolidayInfoList must be called for this type.
			out.writeInt(this.taskHolidayInfoList.size());
			keyIterator = this.taskHolidayInfoList.keys();
			while (keyIterator.hasNext()) {
				key = (String) keyIterator.next();
				// Each value is cast to TaskHolidayInfo, so storing any other type in this map
				// makes write throw ClassCastException.
				taskHolidayInfo = (TaskHolidayInfo) this.taskHolidayInfoList.get(key);
				taskHolidayInfo.write(out);
				
			}
			break;
		case GET_TASKHOLIDAYGROUP:
			// Same layout for groups: a count, then one writeTo record per key, which needs
			// setTaskHolidayGroupInfoList to have been called.
			out.writeInt(this.taskHolidayGroupInfoList.size());
			keyIterator = this.taskHolidayGroupInfoList.keys();
			while (keyIterator.hasNext()) {
				key = (String) keyIterator.next();
				taskHolidayGroupInfo = (TaskHolidayGroup) this.taskHolidayGroupInfoList.get(key);
				taskHolidayGroupInfo.writeTo(out);
			}
			break;
		}
	}
}
