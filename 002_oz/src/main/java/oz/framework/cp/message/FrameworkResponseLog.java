package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The answer to a FrameworkRequestLog: the log configuration as text (406) or the log file's
 * bytes (409); the other types carry no payload (for the live streams 422 to 424 the log chunks
 * follow on the same connection).
 */
public class FrameworkResponseLog extends OZCPResponseAbstract implements OZFrameworkConst {

	protected String configure = "";

	protected byte[] bytes = new byte[0];

	public FrameworkResponseLog() {
		setClassName("oz.framework.cp.message.FrameworkResponseLog");
	}

	public void setConfigure(String configure) {
		this.configure = configure == null ? "" : configure;
	}

	public String getConfigure() {
		return configure;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes == null ? new byte[0] : bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public void read(OZDataInputStream dis) throws IOException {
		env.read(dis);
		setType(dis.readInt());
		switch (type) {
		case GET_CONFIG:
			configure = dis.readString();
			break;
		case GET_FILE_APPENDER_FILE: {
			int len = dis.readInt();
			if (len < 0)
				throw new IOException("Invalid data length: " + len);
			bytes = new byte[len];
			dis.readFully(bytes);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void write(OZDataOutputStream dos) throws IOException {
		dos.writeString(getClassName());
		env.write(dos);
		dos.writeInt(getType());
		switch (type) {
		case GET_CONFIG:
			dos.writeString(configure);
			break;
		case GET_FILE_APPENDER_FILE:
			dos.writeInt(bytes.length);
			dos.write(bytes);
			break;
		default:
			break;
		}
		dos.flush();
	}
}
