/*
 * Carries a repository reply about users. Code 182 holds one OZUserInfo, and codes 112, 118, 139
 * and 154 hold a count-prefixed list of them. Any other code has no body. read and write both go
 * header, type int, then payload, and each user is encoded by OZUserInfo.read/write as an
 * attribute list.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;
import oz.cframework.cp.message.OZCPResponseAbstract;

public class OZRepositoryResponseUserList extends OZCPResponseAbstract {
	protected int type;
	protected ObjectList uInfoList;
	protected OZUserInfo info;

	public OZUserInfo getUserInfo() {
		return this.info;
	}

	public void setUserInfo(OZUserInfo info) {
		this.info = info;
	}

	public OZRepositoryResponseUserList() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserList");
	}

	public ObjectList getUInfoList() {
		return this.uInfoList;
	}

	public void setUInfoList(ObjectList uInfoList) {
		this.uInfoList = uInfoList;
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
		// A failure inside OZUserInfo.read comes out as the unchecked BarcodeException, not as
		// IOException.
		switch (this.type) {
		case 182:
			this.info = new OZUserInfo();
			this.info.read(in);
			break;
		case 112:
		case 118:
		case 139:
		case 154:
			// A new list is built on each read, so entries from an earlier read of the same object
			// are dropped.
			int cnt = in.readInt();

			this.uInfoList = new ObjectList(OZUserInfo.class);
			for (int i = 0; i < cnt; ++i) {
				OZUserInfo oui = new OZUserInfo();
				oui.read(in);
				this.uInfoList.add(oui);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors read: code 182 writes info alone; the list codes write the size, then each element
	 * cast to OZUserInfo.
	 */
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());
		switch (this.type) {
		case 182:
			this.info.write(out);
			break;
		case 112:
		case 118:
		case 139:
		case 154:
			int cnt = this.uInfoList.size();
			out.writeInt(cnt);

			for (int i = 0; i < cnt; ++i) {
				OZUserInfo oui = (OZUserInfo) this.uInfoList.get(i);
				oui.write(out);
			}

			break;
		default:
			break;
		}
	}

	public void _printOut() {
	}
}
