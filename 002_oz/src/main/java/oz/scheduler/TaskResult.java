/*
 * Holds one task run's result record and streams it; fields added in later stream standards are
 * read and written only once nStandard reaches their threshold, so both sides must use the same
 * standard.
 */
package oz.scheduler;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class TaskResult implements Serializable {

	public String taskID = "";
	public String completedTime = "";
	public String isSuccessful = "";
	public int isSuccessfulCode = -1;
	public String formFileName = "";
	public String paramInfo = "";
	public String schedulingType = "";
	public String errorMsg = "";
	public String exportFileList = "";
	public String taskName = "";
	public String taskGroupName = "/";
	public String formCategoryName = "";
	public String exportPageInfo = "[]";

	public TaskResult() {
	}

	/**
	 * At standard 6556 and up the order is group, task name, ID, time, success text, category,
	 * form file, params, scheduling type, export list, error, page info; lower standards drop the
	 * gated fields.
	 */
	public void read(OZDataInputStream istream, int nStandard) throws IOException {
		if (nStandard >= 6549) {
			taskGroupName = istream.readString();
			taskName = istream.readString();
		}
		
		taskID = istream.readString();
		completedTime = istream.readString();
		isSuccessful = istream.readString();
		// The numeric code comes from the trimmed success text; any lookup exception is swallowed,
		// leaving the code at its prior value, -1 on a new object.
		try {
			isSuccessfulCode = ResultCodes.getCodeByMessage(isSuccessful.trim());
		} catch (Exception ee) {
		}
		if (nStandard >= 6549) {
			formCategoryName = istream.readString();
		}
		formFileName = istream.readString();
		paramInfo = istream.readString();
		schedulingType = istream.readString();
		if (nStandard >= 6548) {
			exportFileList = istream.readString();
		}
		errorMsg = istream.readString();
		if (nStandard >= 6556)
			exportPageInfo = istream.readString();
	}

	public void write(OZDataOutputStream ostream, int nStandard) throws IOException {
		if (nStandard >= 6549) {
			ostream.writeString(taskGroupName);
			ostream.writeString(taskName);
		}
		ostream.writeString(taskID);
		ostream.writeString(completedTime);
		ostream.writeString(isSuccessful);
		if (nStandard >= 6549) {
			ostream.writeString(formCategoryName);
		}
		ostream.writeString(formFileName);
		ostream.writeString(paramInfo);
		ostream.writeString(schedulingType);
		if (nStandard >= 6548) {
			ostream.writeString(exportFileList);
		}
		ostream.writeString(errorMsg);
		if (nStandard >= 6556)
            ostream.writeString(exportPageInfo);
	}
}
