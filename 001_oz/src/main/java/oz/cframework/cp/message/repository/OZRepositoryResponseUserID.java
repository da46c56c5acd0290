/*
 * Carries a repository reply with one numeric id chosen by type code: 109 sends gid and 110 sends
 * uid. The layout is the superclass header, then the type int, then one int; other codes send
 * nothing more.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPResponseAbstract;

public class OZRepositoryResponseUserID extends OZCPResponseAbstract {
	protected int gid;
	protected int uid;
	protected int type;

	public OZRepositoryResponseUserID() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserID");
	}

	public int getGid() {
		return this.gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getUid() {
		return this.uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());
		// Only one of gid or uid is set per message, and the other keeps its previous value, 0 on
		// a new object.
		switch (this.type) {
		case 109:
			setGid(in.readInt());
			break;
		case 110:
			setUid(in.readInt());
			break;
		}
	}

	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());
		switch (this.type) {
		case 109:
			out.writeInt(getGid());
			break;
		case 110:
			out.writeInt(getUid());
			break;
		}
	}

	void _printOut() {
	}
}
