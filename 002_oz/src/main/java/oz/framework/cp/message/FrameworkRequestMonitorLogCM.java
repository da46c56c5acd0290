/*
 * Defines the wire form of a monitor-log request and holds its fields. write emits the class name,
 * the environment, an int type and then a payload chosen by type; read consumes the same fields
 * after the class name. FrameworkRequestMonitorLog extends this class and reads these fields when
 * it serves the request. Type 408 carries a property string, 410 a priority, 1300 a last-sent time
 * and an offset, and 1301 a file name; other types, such as 406 or 1302, carry no payload.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Properties;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestMonitorLogCM extends OZCPRequestAbstract implements OZFrameworkConst {

	public FrameworkRequestMonitorLogCM() {
		// The stored name lacks the CM suffix, names the server-side subclass, and is the first
		// string that write emits.
		setClassName("oz.framework.cp.message.FrameworkRequestMonitorLog");
	}

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestMonitorLogCM");

	protected Properties prop = null;

	public void setProperty(Properties prop) {
		this.prop = prop;
	}

	public Properties getProperty() {
		return prop;
	}

	/**
	 * Starts non-null, like strProp below, so write for 408 or 410 never passes null when no value
	 * was set.
	 */
	protected String priority = "";

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getPriority() {
		return priority;
	}

	/**
	 * Raw configuration text for type 408; FrameworkRequestMonitorLog hands it to
	 * MonitorLogManager.configure.
	 */
	protected String strProp = "";

	protected byte[] file;

	protected int type;

	protected long _lastSentTime;

	protected int _offset;

	protected byte[] _data;

	protected String _fileName;

	protected String[] _logList;

	protected RecentLogData _logData;

	public void setPropertyString(String strProp) {
		this.strProp = strProp;
	}

	public String getPropertyString() {
		return strProp;
	}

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
		// Reading starts at the environment, so the class name that write emits first must already
		// have been consumed. Each case reads its fields in the same order write sends them.
		try {
			env.read(dataStream);
			setType(dataStream.readInt());
			switch (type) {
				case 408: /* MonitorLog Configure. */
					// For 408, only the label is appended to serviceParameter, not the property
					// text itself.
					strProp = dataStream.readString();
					serviceParameter.append("MonitorLog property String;");
					break;
				// The priority is read but adds nothing to serviceParameter.
				case 410: /* priority */
					setPriority(dataStream.readString());
					break;
				case 1300: /* recent log */
					setLastSentTime(dataStream.readLong());
					setOffset(dataStream.readInt());
					// Labels and values are appended with nothing after a value, so time 5000 and
					// offset 20 give "MonitorLog last sent time;5000MonitorLog last read
					// amount;20".
					serviceParameter.append("MonitorLog last sent time;");
					serviceParameter.append(getLastSentTime());
					serviceParameter.append("MonitorLog last read amount;");
					serviceParameter.append(getOffset());
					break;
				case 1301: /* log file download */
					setFileName(dataStream.readString());
					serviceParameter.append("MonitorLog file name;");
					serviceParameter.append(getFileName());
					break;
			}
		} catch (IOException ex) {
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
			// The payload for each type mirrors read; a type not listed sends nothing after the
			// int.
			switch (type) {
				case 408: /* MonitorLog Configure. */
					dataStream.writeString(strProp);
					break;
				case 410: /* priority */
					dataStream.writeString(getPriority());
					break;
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
