/*
 * Carries a log request over the wire. write emits the class name, then the environment, then an
 * int type, then a payload that depends on the type; read consumes the same fields, starting after
 * the class name. Type 1300 carries a last-sent time and an offset, type 1301 carries a file name,
 * and every other type carries no payload. The data, log-list and recent-log fields are only
 * stored and returned here, so results can be attached to the same message shape.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestLogExCM extends OZCPRequestAbstract implements OZFrameworkConst {

	public FrameworkRequestLogExCM() {
		// The stored name drops the CM suffix and is the first string that write puts on the
		// stream.
		setClassName("oz.framework.cp.message.FrameworkRequestLogEx");
	}

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestLogEx");

	protected byte[] file;

	protected int type;

	protected long _lastSentTime;

	protected int _offset;

	protected byte[] _data;

	protected String _fileName;

	protected String[] _logList;

	protected RecentLogData _logData;

	public byte[] getBytes() {
		return file;
	}

	public void setBytes(byte[] file) {
		this.file = file;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setRecentLogData(RecentLogData logData) {
		_logData = logData;
	}

	public void setLastSentTime(long lastSentTime) {
		_lastSentTime = lastSentTime;
	}

	public void setOffset(int offset) {
		_offset = offset;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public void setData(byte[] data) {
		_data = data;
	}

	@Override
	public RecentLogData getRecentLogData() {
		return _logData;
	}

	public long getLastSentTime() {
		return _lastSentTime;
	}

	public int getOffset() {
		return _offset;
	}

	public String getFileName() {
		return _fileName;
	}

	public byte[] getData() {
		return _data;
	}

	public void setLogList(String[] logList) {
		_logList = logList;
	}

	public String[] getLogList() {
		return _logList;
	}

	@Override
	public void read(OZDataInputStream dataStream) throws IOException {
		// The class name is not read here, so the caller must have consumed it already, because
		// write puts it before the environment. Fields have to be read in exactly the order write
		// sends them; any mismatch shifts every field after it.
		try {
			env.read(dataStream);
			setType(dataStream.readInt());
			switch (type) {
			case 1300: /* recent log */
				setLastSentTime(dataStream.readLong());
				setOffset(dataStream.readInt());
				// serviceParameter gets label;value pairs with nothing after each value, so time
				// 5000 and offset 20 give "Log last sent time;5000Log last read amount;20".
				serviceParameter.append("Log last sent time;");
				serviceParameter.append(getLastSentTime());
				serviceParameter.append("Log last read amount;");
				serviceParameter.append(getOffset());
				break;
			case 1301: /* log file download */
				setFileName(dataStream.readString());
				serviceParameter.append("Log file name;");
				serviceParameter.append(getFileName());
				break;
			}
		} catch (IOException ex) {
			// The error is logged and the same exception is rethrown, so the caller still sees the
			// failure.
			cat.error("Error occured during reading Message via network", ex);
			throw ex;
		}
	}

	@Override
	public void write(OZDataOutputStream dataStream) throws IOException {
		try {
			dataStream.writeString(getClassName());
			env.write(dataStream);
			dataStream.writeInt(getType());
			switch (type) {
			case 1300: /* recent log */
				dataStream.writeLong(getLastSentTime());
				dataStream.writeInt(getOffset());
				break;
			case 1301: /* log file download */
				dataStream.writeString(getFileName());
				break;
			}
			dataStream.flush();
		} catch (IOException ex) {
			cat.error("Error occured in writing Message on network", ex);
			throw ex;
		}
	}
}
