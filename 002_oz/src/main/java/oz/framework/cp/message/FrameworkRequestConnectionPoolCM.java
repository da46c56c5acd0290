package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * A request about the server's connection pools: one pool's settings (400, by alias), every
 * pool's status (401) or settings (402), adding (403) and removing (404, by alias) a pool, and
 * saving them (405).
 */
public class FrameworkRequestConnectionPoolCM extends OZCPRequestAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestConnectionPool");

	protected String alias = "";
	protected ConnectionPoolInfo poolInfo;

	public FrameworkRequestConnectionPoolCM() {
		super();
		// The class name on the wire names the subclass, which carries fetchMessage.
		setClassName("oz.framework.cp.message.FrameworkRequestConnectionPool");
	}

	public void setAlias(String alias) {
		this.alias = alias == null ? "" : alias;
	}

	public String getAlias() {
		return alias;
	}

	public void setPoolInfo(ConnectionPoolInfo info) {
		this.poolInfo = info;
	}

	public ConnectionPoolInfo getPoolInfo() {
		return poolInfo;
	}

	@Override
	public void read(OZDataInputStream dis) throws IOException {
		env.read(dis);
		setType(dis.readInt());
		switch (type) {
		case 400:
		case 404:
			alias = dis.readString();
			serviceParameter.append("alias=" + alias);
			break;
		case 403:
			poolInfo = ConnectionPoolInfo.read(dis);
			serviceParameter.append("alias=" + poolInfo.getAlias());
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
		case 400:
		case 404:
			dos.writeString(alias);
			break;
		case 403:
			poolInfo.write(dos);
			break;
		default:
			break;
		}
		dos.flush();
	}
}
