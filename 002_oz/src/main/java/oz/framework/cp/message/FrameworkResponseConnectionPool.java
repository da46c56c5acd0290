package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolStatus;

/**
 * The answer to a connection pool request: a pool's settings (400), every pool's status (401)
 * or settings (402); the other requests answer with the type alone.
 */
public class FrameworkResponseConnectionPool extends OZCPResponseAbstract implements OZFrameworkConst {

	protected ConnectionPoolInfo poolInfo;
	protected ConnectionPoolInfo[] poolInfoList = new ConnectionPoolInfo[0];
	protected ConnectionPoolStatus[] poolStatusList = new ConnectionPoolStatus[0];

	public FrameworkResponseConnectionPool() {
		setClassName("oz.framework.cp.message.FrameworkResponseConnectionPool");
	}

	public ConnectionPoolInfo getPoolInfo() { return poolInfo; }
	public void setPoolInfo(ConnectionPoolInfo info) { poolInfo = info; }

	public ConnectionPoolInfo[] getPoolInfoList() { return poolInfoList; }
	public void setPoolInfoList(ConnectionPoolInfo[] list) { poolInfoList = list; }

	public ConnectionPoolStatus[] getPoolStatusList() { return poolStatusList; }
	public void setPoolStatusList(ConnectionPoolStatus[] list) { poolStatusList = list; }

	@Override
	public void read(OZDataInputStream dis) throws IOException {
		env.read(dis);
		setType(dis.readInt());
		switch (type) {
		case 400:
			poolInfo = dis.readBoolean() ? ConnectionPoolInfo.read(dis) : null;
			break;
		case 401: {
			int n = dis.readInt();
			poolStatusList = new ConnectionPoolStatus[n];
			for (int i = 0; i < n; i++)
				poolStatusList[i] = ConnectionPoolStatus.read(dis);
			break;
		}
		case 402: {
			int n = dis.readInt();
			poolInfoList = new ConnectionPoolInfo[n];
			for (int i = 0; i < n; i++)
				poolInfoList[i] = ConnectionPoolInfo.read(dis);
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
		case 400:
			dos.writeBoolean(poolInfo != null);
			if (poolInfo != null)
				poolInfo.write(dos);
			break;
		case 401:
			dos.writeInt(poolStatusList.length);
			for (int i = 0; i < poolStatusList.length; i++)
				poolStatusList[i].write(dos);
			break;
		case 402:
			dos.writeInt(poolInfoList.length);
			for (int i = 0; i < poolInfoList.length; i++)
				poolInfoList[i].write(dos);
			break;
		default:
			break;
		}
		dos.flush();
	}
}
