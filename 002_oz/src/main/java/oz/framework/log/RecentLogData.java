package oz.framework.log;

/**
 * A piece of the log sent to the admin tool: the bytes logged since the last piece, and where the
 * next piece starts (modification time of the last file read and the offset read to in it).
 */
public class RecentLogData {

	private long lastSentTime = -1;
	private int offset = -1;
	private byte[] byteArray = new byte[0];

	public long getLastSentTime() {
		return lastSentTime;
	}

	public void setLastSentTime(long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public byte[] getByteArray() {
		return byteArray;
	}

	public void setByteArray(byte[] byteArray) {
		this.byteArray = byteArray;
	}
}
