package oz.framework.cp.message.repository;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;

/**
 * The answer to an OZRepositoryRequestUserID: the group id (109) or the user id (110).
 */
public class OZRepositoryResponseUserID extends OZCPResponseAbstract {

	protected int gid;
	protected int uid;

	public OZRepositoryResponseUserID() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserID");
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	@Override
	public void read(OZDataInputStream in) throws IOException {
		super.read(in);
		setType(in.readInt());
		switch (type) {
		case 109:
			setGid(in.readInt());
			break;
		case 110:
			setUid(in.readInt());
			break;
		}
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(getClassName());
		super.write(out);
		out.writeInt(getType());
		switch (type) {
		case 109:
			out.writeInt(getGid());
			break;
		case 110:
			out.writeInt(getUid());
			break;
		}
		out.flush();
	}
}
