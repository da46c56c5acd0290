/*
 * Carries a repository reply whose body depends on an integer type code: a list of OZHistoryInfo
 * records (168), a raw byte block (167), or a single check-out-user flag (170, and 164/166 only
 * for peers at a high enough version). read and write mirror each other: both call the superclass
 * first, then the type int, then the payload chosen by a switch on type. Any other type code
 * carries no payload beyond the header.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;
import oz.cframework.cp.message.OZCPResponseAbstract;

public class OZRepositoryResponseItemCheck extends OZCPResponseAbstract {
	/**
	 * Selects the payload layout in both read and write, so it must be set before write is called.
	 */
	protected int type;
	protected boolean checkUser;
	/**
	 * Holds the raw block for type 167; writeBArray reads from it while copying, so the block is
	 * consumed by that call.
	 */
	protected CJDataInputStream bArray;
	protected ObjectList list;

	public OZRepositoryResponseItemCheck() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseItemCheck");
		checkUser = false;
	}

	public ObjectList getHistoryInfoList() {
		return this.list;
	}

	public void setHistoryInfoList(ObjectList list) {
		this.list = list;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public CJDataInputStream getBArray() {
		return this.bArray;
	}

	public void setBArray(CJDataInputStream bArray) {
		this.bArray = bArray;
	}

	/**
	 * The length prefix comes from available() taken before copying, and then bytes are copied
	 * 1024 at a time until read returns zero or less, so the receiver depends on available()
	 * matching the bytes that actually follow.
	 */
	public void writeBArray(CJDataOutputStream out) throws IOException {
		out.writeInt(this.bArray.available());

		byte[] buf = new byte[1024];
		int readcnt = 0;
		while ((readcnt = this.bArray.read(buf)) > 0)
			out.write(buf, 0, readcnt);
	}

	public boolean getCheckOutUser() {
		return this.checkUser;
	}

	public void setCheckOutUser(boolean checkUser) {
		this.checkUser = checkUser;
	}

	/**
	 * The superclass header must be read first so the stream position lines up with the type int
	 * that write emits after its own header.
	 */
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());
		switch (this.type) {
		case 168:
			int cnt = in.readInt();
			this.list = new ObjectList(OZHistoryInfo.class);
			for (int i = 0; i < cnt; ++i) {
				OZHistoryInfo hi = new OZHistoryInfo();
				hi.read(in);
				this.list.add(hi);
			}

			break;
		case 167:
			// Newer peers get a different flag passed to the inherited readBArray, so reading
			// depends on the version the peer reports through env.
			if (env.getCPYourVersion() >= 20060526)
				setBArray(readBArray(in, true));
			else
				setBArray(readBArray(in, false));
			break;
		case 170:
			setCheckOutUser(in.readBoolean());
			break;
		// For 164 and 166, older peers send no flag, and checkUser then keeps its current value,
		// which is false after construction.
		case 164:
		case 166:
			if (env.getCPYourVersion() >= 20050330)
				setCheckOutUser(in.readBoolean());
		}
	}

	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());
		switch (this.type) {
		case 168:
			int cnt = this.list.size();
			out.writeInt(cnt);

			for (int i = 0; i < cnt; ++i) {
				OZHistoryInfo hi = (OZHistoryInfo) this.list.get(i);
				hi.write(out);
			}

			break;
		case 167:
			writeBArray(out);
			break;
		case 170:
			out.writeBoolean(getCheckOutUser());
			break;
		case 164:
		case 166:
			if (env.getCPYourVersion() >= 20050330)
				out.writeBoolean(getCheckOutUser());
		}
	}

	public void _printOut() {
	}
}
