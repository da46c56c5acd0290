package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Request that identifies a user by uid (109), by name (110), or by gid, org_gid and uid (111),
 * in the order the viewer's OZRepositoryRequestUserID writes them.
 */
public class OZRepositoryRequestUserIDCM extends OZCPRequestAbstract implements OZRepositoryConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestUserID");

	protected String userName = "";
	protected int gid;
	protected int org_gid;
	protected int uid;

	public OZRepositoryRequestUserIDCM() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserID");
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getOrgGid() {
		return org_gid;
	}

	public void setOrgGid(int org_gid) {
		this.org_gid = org_gid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	@Override
	public void read(OZDataInputStream in) throws IOException {
		try {
			env.read(in);
			setType(in.readInt());
			switch (type) {
			case 109:
				setUid(in.readInt());
				break;
			case 110:
				setUserName(in.readString());
				break;
			case 111:
				setGid(in.readInt());
				setOrgGid(in.readInt());
				setUid(in.readInt());
				break;
			}
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		try {
			out.writeString(getClassName());
			env.write(out);
			out.writeInt(getType());
			switch (type) {
			case 109:
				out.writeInt(getUid());
				break;
			case 110:
				out.writeString(getUserName());
				break;
			case 111:
				out.writeInt(getGid());
				out.writeInt(getOrgGid());
				out.writeInt(getUid());
				break;
			}
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
