/*
 * Serializes NoSQL pool responses by type code: 440 carries one pool's info, 441 a pool status,
 * and 442 a counted list of pool infos. write sends the class name, env, type and payload, then
 * flushes once. read takes env, type and payload in that order and rebuilds fresh objects that
 * each read their own fields. Unknown codes carry only the header.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.nosql.NoSqlPoolInfo;
import oz.framework.nosql.NoSqlPoolStatus;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseNoSqlPool extends OZCPResponseAbstract implements OZFrameworkConst {
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseNoSqlPool");

	/**
	 * Each field is used by one type: poolInfo for 440, status for 441, poolInfoList for 442.
	 */
	protected NoSqlPoolInfo poolInfo;
	protected NoSqlPoolInfo[] poolInfoList;
	protected NoSqlPoolStatus status;
	protected int type;

    public FrameworkResponseNoSqlPool() {
		super();
		setClassName("oz.framework.cp.message.FrameworkResponseNoSqlPool");
	}

    public NoSqlPoolInfo getPoolInfo() {
        return poolInfo;
    }

    public void setPoolInfo(NoSqlPoolInfo poolInfo) {
        this.poolInfo = poolInfo;
    }
    
    public NoSqlPoolInfo[] getPoolInfoList() {
        return poolInfoList;
    }
    
    public void setPoolInfoList(NoSqlPoolInfo[] poolInfoList) {
        this.poolInfoList = poolInfoList;
    }    
    
    public NoSqlPoolStatus getPoolStatus() {
        return status;
    }

    public void setPoolStatus(NoSqlPoolStatus status) {
        this.status = status;
    }

    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
    public void read(OZDataInputStream dis) throws IOException {
		try {
			env.read(dis);
			setType(dis.readInt());
			switch(this.type){
			case 440:
			    poolInfo = new NoSqlPoolInfo();
			    poolInfo.read(dis);
			    break;
			case 441:
			    status = new NoSqlPoolStatus();
                status.read(dis);
			    break;
			case 442:
			    // The count prefix is checked for a negative value before the loop. A count of 0
			    // gives an empty array.
			    int count = dis.readInt();
			    if (count < 0) throw new IOException("Negative count of NoSQL pool info");
			    List<NoSqlPoolInfo> infos = new ArrayList<NoSqlPoolInfo>();
			    for(int i=0; i<count; i++) {
			        NoSqlPoolInfo info = new NoSqlPoolInfo();
			        info.read(dis);
			        infos.add(info);
			    }
			    poolInfoList = infos.toArray(new NoSqlPoolInfo[infos.size()]);
			    break;
			}
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network",e);
			throw e;
		}
	}

	@Override
	public void write(OZDataOutputStream dos) throws IOException {
		try {
			dos.writeString(getClassName());
			this.env.write(dos);
			dos.writeInt(getType());
			switch(this.type) {
            case 440:
                // The field for the chosen type must be set before writing, because it is
                // dereferenced with no null check.
                poolInfo.write(dos);
                break;
            case 441:
                status.write(dos);
                break;
            case 442:
                // Count first, then each entry, the layout the 442 read loop expects.
                dos.writeInt(poolInfoList.length);
                for(int i=0; i<poolInfoList.length; i++) {
                    poolInfoList[i].write(dos);
                }
                break;
			}
			// One flush after the switch covers every type, including codes that send only the
			// header.
			dos.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network",e);
			throw e;
		}
	}
}
