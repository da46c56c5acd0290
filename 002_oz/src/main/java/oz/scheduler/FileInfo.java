/*
 * Describes one file or directory entry (name, directory flag, size, modification time) and
 * streams it in a fixed field order.
 */
package oz.scheduler;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class FileInfo implements Serializable {
	public String name = "";
	public boolean isDirectory;
	public long size;
	public long lastModified;

	public void setLastModified(long nTime) {
		lastModified = nTime;
	}

	/**
	 * Field order must match write: string, boolean, then two longs; any mismatch shifts every
	 * later read.
	 */
	public void read(OZDataInputStream istream) throws IOException {
		name = istream.readString();
		isDirectory = istream.readBoolean();
		size = istream.readLong();
		lastModified = istream.readLong();
	}

	public void write(OZDataOutputStream ostream) throws IOException {
		ostream.writeString(name);
		ostream.writeBoolean(isDirectory);
		ostream.writeLong(size);
		ostream.writeLong(lastModified);
	}

}
