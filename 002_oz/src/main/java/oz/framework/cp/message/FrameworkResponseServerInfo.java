package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.license.LicenseInfo;
import oz.server.ServerInfo;
import oz.server.ServerMemoryInfo;
import oz.util.OZAttributeList;

/**
 * The answer to a server-info request: by type the server's versions (411), its memory (413),
 * the number of requests being served (414), the monitor log (419), the licences (431), the
 * Java system properties (432), a thread dump (433) or the licence check's result (434).
 */
public class FrameworkResponseServerInfo extends OZCPResponseAbstract implements OZFrameworkConst {

	protected ServerInfo versionInfo;
	protected ServerMemoryInfo memoryInfo;
	protected int handlerCount;
	protected byte[] logContent = new byte[0];
	protected OZAttributeList systemProperty = new OZAttributeList();
	protected String threadDump = "";
	protected String licenseError = "";

	public FrameworkResponseServerInfo() {
		setClassName("oz.framework.cp.message.FrameworkResponseServerInfo");
	}

	public void setVersion(ServerInfo info) {
		versionInfo = info;
	}

	public ServerInfo getVersion() {
		return versionInfo;
	}

	public void setMemoryInfo(ServerMemoryInfo info) {
		memoryInfo = info;
	}

	public ServerMemoryInfo getMemoryInfo() {
		return memoryInfo;
	}

	public void setHandlerCount(int count) {
		handlerCount = count;
	}

	public int getHandlerCount() {
		return handlerCount;
	}

	public void setLogContent(byte[] log) {
		logContent = log == null ? new byte[0] : log;
	}

	public byte[] getLogContent() {
		return logContent;
	}

	public void setSystemProperty(OZAttributeList attrList) {
		systemProperty = attrList;
	}

	public OZAttributeList getSystemProperty() {
		return systemProperty;
	}

	public void setThreadDump(String dump) {
		threadDump = dump == null ? "" : dump;
	}

	public String getThreadDump() {
		return threadDump;
	}

	/**
	 * The licence check's reason for refusal, or null when the licence holds.
	 */
	public void setLicenseError(String error) {
		licenseError = error == null ? "" : error;
	}

	@Override
	public void read(OZDataInputStream dis) throws IOException {
		env.read(dis);
		setType(dis.readInt());
		switch (type) {
		case 411:
			versionInfo = new ServerInfo();
			versionInfo.read(dis);
			break;
		case 413:
			memoryInfo = new ServerMemoryInfo();
			memoryInfo.read(dis);
			break;
		case 414:
			handlerCount = dis.readInt();
			break;
		case 419: {
			int len = dis.readInt();
			if (len < 0)
				throw new IOException("Invalid data length: " + len);
			logContent = new byte[len];
			dis.readFully(logContent);
			break;
		}
		case 432:
			systemProperty = new OZAttributeList();
			systemProperty.read(dis);
			break;
		case 433:
			threadDump = dis.readString();
			break;
		case 434:
			licenseError = dis.readString();
			break;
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
		case 411:
			versionInfo.write(dos);
			break;
		case 413:
			memoryInfo.write(dos);
			break;
		case 414:
			dos.writeInt(handlerCount);
			break;
		case 419:
			dos.writeInt(logContent.length);
			dos.write(logContent);
			break;
		case 431: {
			oz.system2.LicenseInfo[] licenses = LicenseInfo.getLicenses();
			int count = licenses == null ? 0 : licenses.length;
			dos.writeInt(count);
			for (int i = 0; i < count; i++)
				licenses[i].writeTo(dos, count, i);
			break;
		}
		case 432:
			systemProperty.write(dos);
			break;
		case 433:
			dos.writeString(threadDump);
			break;
		case 434:
			dos.writeString(licenseError);
			break;
		default:
			break;
		}
		dos.flush();
	}
}
