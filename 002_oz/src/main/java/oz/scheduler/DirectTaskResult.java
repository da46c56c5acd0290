package oz.scheduler;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * Result of a task run straight away (direct export or print): which task and report, whether it
 * succeeded, when it ended and how long it took (seconds), and the error message of a failure.
 * Subclasses put their own fields after these on the stream.
 */
public class DirectTaskResult implements Serializable {
	public String taskID = "";
	public String taskName = "";
	public String taskGroupName = "/";
	public String formName = "";
	public String formCategoryName = "";
	public boolean isSuccessful = false;
	public String completedTime = "";
	public String executeTime = "";
	public String errorMessage = "";

	public DirectTaskResult() {
	}

	/**
	 * Sets the completion time from milliseconds, as "yyyy-MM-dd HH:mm:ss.SSS".
	 */
	public void setCompletedTimeConvert(long millis) {
		completedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
	}

	public void read(OZDataInputStream istream, int nStandard) throws IOException {
		taskID = istream.readString();
		taskName = istream.readString();
		taskGroupName = istream.readString();
		formName = istream.readString();
		formCategoryName = istream.readString();
		isSuccessful = istream.readBoolean();
		completedTime = istream.readString();
		executeTime = istream.readString();
		errorMessage = istream.readString();
	}

	public void write(OZDataOutputStream ostream, int nStandard) throws IOException {
		ostream.writeString(taskID);
		ostream.writeString(taskName);
		ostream.writeString(taskGroupName);
		ostream.writeString(formName);
		ostream.writeString(formCategoryName);
		ostream.writeBoolean(isSuccessful);
		ostream.writeString(completedTime);
		ostream.writeString(executeTime);
		ostream.writeString(errorMessage == null ? "" : errorMessage);
	}
}
