/*
 * Carries the outcome of checking a MongoDB data source: a status code, an error message, a
 * database name and two counters. getStatusString turns the code into display text, and read and
 * write move the status, message and counters over the framework's data streams in one fixed
 * order. The database name is not part of that stream.
 */
package oz.framework.mongodb;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * MongoDB data source getting status
 * 
 * 
 */
public class MongoStatus implements Serializable {

	public final static int OK = 1;

	public final static int DRIVER_ERROR = -1;

	public final static int CONNECTION_ERROR = -2;

	public final static int NOT_ACTIVE = -3;
	private int status = OK;
	private String errorMessage = "";
	private String databaseName;

	int active;

	int current;

	public MongoStatus() {
	}

	public MongoStatus(int status, String databaseName) {
		this.status = status;
		this.databaseName = databaseName;
	}

	/**
	 * Stores only the throwable's message, so a null throwable fails here with a
	 * NullPointerException.
	 */
	public MongoStatus(int status, Throwable me) {
		this.status = status;
		this.errorMessage = me.getMessage();
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setError(Throwable me) {
		this.errorMessage = me.getMessage();
	}

	public int getCurrent() {
		return current;
	}

	public int getAvtive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public String getStatusString() {
		if (status == OK) {
			return "OK";
		}
		if (status == DRIVER_ERROR) {
			return "Fail to load or register JDBC driver";
		}
		if (status == CONNECTION_ERROR) {
			return errorMessage;
		}
		if (status == NOT_ACTIVE) {
			return "-";
		} else {
			// Any code other than the four constants, such as 0, falls through to this generic
			// text.
			return "Fail to make initial connection";
		}
	}

	public int getStatus() {
		return status;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Fields must be read in the same order write emits them: status, message, current, then
	 * active.
	 */
	public void read(OZDataInputStream is) throws IOException {
		this.status = is.readInt();
		this.errorMessage = is.readString();
		this.current = is.readInt();
		this.active = is.readInt();
	}

	public void write(OZDataOutputStream os) throws IOException {
		os.writeInt(status);
		os.writeString(errorMessage);
		os.writeInt(current);
		os.writeInt(active);
	}

}
