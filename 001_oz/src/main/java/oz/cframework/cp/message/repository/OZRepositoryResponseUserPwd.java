/*
 * Carries a password-check reply: for type code 102 a single boolean follows the superclass header
 * and the type int. Other codes have no body.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPResponseAbstract;

public class OZRepositoryResponseUserPwd extends OZCPResponseAbstract {
	protected int type;
	protected boolean checkPwd;

	public OZRepositoryResponseUserPwd() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserPwd");
	}

	public boolean getCheckPwd() {
		return this.checkPwd;
	}

	public void setCheckPwd(boolean checkPwd) {
		this.checkPwd = checkPwd;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * checkPwd changes only for code 102, so other codes leave its previous value, false on a new
	 * object.
	 */
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());
		switch (this.type) {
		case 102:
			setCheckPwd(in.readBoolean());
			break;
		}
	}

	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());
		switch (this.type) {
		case 102:
			out.writeBoolean(getCheckPwd());
			break;
		}
	}

	public void _printOut() {
	}
}
