package oz.framework.db;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The state of one connection pool at a moment: its connections in use and free, and the last
 * error it met.
 */
public class ConnectionPoolStatus {

	private String alias;
	private int checkedOutConnectionCount;
	private int freeConnectionCount;
	private String errorMessage;

	public ConnectionPoolStatus(String alias, int checkedOut, int free, String errorMessage) {
		this.alias = alias;
		this.checkedOutConnectionCount = checkedOut;
		this.freeConnectionCount = free;
		this.errorMessage = errorMessage == null ? "" : errorMessage;
	}

	public String getAlias() {
		return alias;
	}

	public int getCheckedOutConnectionCount() {
		return checkedOutConnectionCount;
	}

	public int getFreeConnectionCount() {
		return freeConnectionCount;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getStatusString() {
		return "[" + alias + "] checked out: " + checkedOutConnectionCount + ", free: " + freeConnectionCount
				+ (errorMessage.length() > 0 ? ", error: " + errorMessage : "");
	}

	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(alias);
		out.writeInt(checkedOutConnectionCount);
		out.writeInt(freeConnectionCount);
		out.writeString(errorMessage);
	}

	public static ConnectionPoolStatus read(OZDataInputStream in) throws IOException {
		String alias = in.readString();
		int checkedOut = in.readInt();
		int free = in.readInt();
		return new ConnectionPoolStatus(alias, checkedOut, free, in.readString());
	}
}
