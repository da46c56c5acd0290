/*
 * Defines the wire form of a NoSQL pool request and holds its alias, vendor and pool info. write
 * emits the class name, the environment and an int type, then a payload chosen by type; read
 * consumes the same fields after the class name. FrameworkRequestNoSqlPool extends this class and
 * uses these fields to serve the request.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.nosql.NoSqlPoolInfo;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestNoSqlPoolCM extends OZCPRequestAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestNoSqlPoolCM");

	/**
	 * Set by read for 440, 441 and 444; for 442 and 443 it keeps whatever value it had.
	 */
	protected String alias;

	protected String vendor;

	/**
	 * Filled only by read for 443. write for 443 calls poolInfo.write, so it must be set before
	 * writing that type.
	 */
	protected NoSqlPoolInfo poolInfo;

	public FrameworkRequestNoSqlPoolCM() {
		setClassName("oz.framework.cp.message.FrameworkRequestNoSqlPool");
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public NoSqlPoolInfo getPoolInfo() {
		return poolInfo;
	}

	public void setPoolInfo(NoSqlPoolInfo poolInfo) {
		this.poolInfo = poolInfo;
	}

	@Override
	public void read(OZDataInputStream dataStream) throws IOException {
		// Reading starts at the environment, so the caller has to consume the class name, which
		// write sends first, before calling this.
		try {
			env.read(dataStream);
			setType(dataStream.readInt());
			switch (type) {
				case 440: /* read pool configuration */
				case 441: /* read pool status */
				case 444: /* remove pool */
					setVendor(dataStream.readString());
					setAlias(dataStream.readString());
					serviceParameter.append("vendor;");
					serviceParameter.append(vendor);
					serviceParameter.append("PoolAlias;");
					serviceParameter.append(alias);
					break;
				case 442: /* read all pool configurations */
					setVendor(dataStream.readString());
					serviceParameter.append("vendor;");
					serviceParameter.append(vendor);
					break;
				case 443: /* add pool */
					// Here the pool info comes before the vendor, the reverse of 440, 441 and 444,
					// where the vendor precedes the alias; write keeps the same order.
					poolInfo = new NoSqlPoolInfo();
					poolInfo.read(dataStream);
					setVendor(dataStream.readString());
					serviceParameter.append("vendor;");
					serviceParameter.append(vendor);
					serviceParameter.append("PoolInfo;");
					serviceParameter.append(poolInfo.getAlias());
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
			switch (type) {
				case 440: /* read pool configuration */
				case 441: /* read pool status */
				case 444: /* remove pool */
					dataStream.writeString(getVendor());
					dataStream.writeString(getAlias());
					break;
				case 442: /* read all pool configurations */
					dataStream.writeString(getVendor());
					break;
				case 443: /* add pool */
					poolInfo.write(dataStream);
					dataStream.writeString(getVendor());
					break;
			}
			dataStream.flush();
		} catch (IOException ex) {
			cat.error("Error occured in writing Message on network", ex);
			throw ex;
		}
	}
}
