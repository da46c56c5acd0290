/*
 * Carries a login reply with an enable flag for type codes 176 and 190. For 176 and a peer at a
 * high enough version, it also receives a count of license entries and stores each one as a key in
 * the shared static TaggedBlock.licenses map. This changes state outside this object.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.DecryptInputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPResponseAbstract;
import app.license.TaggedBlock;

public class OZRepositoryResponseUserLogin extends OZCPResponseAbstract {
	protected int type;
	protected boolean checkEnableLogin;

	public OZRepositoryResponseUserLogin() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserLogin");
	}

	public boolean getCheckEnableLogin() {
		return this.checkEnableLogin;
	}

	public void setCheckEnableLogin(boolean checkEnableLogin) {
		this.checkEnableLogin = checkEnableLogin;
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
		switch (this.type) {
		case 176:
			setCheckEnableLogin(in.readBoolean());
			// Below this version threshold the peer sends only the flag. From it onward, a count
			// follows, then that many strings. Each string is stored with an empty value, and a
			// duplicate entry simply overwrites its earlier key.
			if (env.getCPYourVersion() >= 20070103) {
				int cnt = in.readInt();
				for (int i = 0; i < cnt; ++i) {
					// newer servers send the entries encrypted
					if (env.getCPYourVersion() >= 20070618) {
						String str = in.readString();
						TaggedBlock.licenses.put(DecryptInputStream.decryptString("DECRYPTION_KEY_PLACEHOLDER", str), "");
					} else {
						TaggedBlock.licenses.put(in.readString(), "");
					}
				}

			}

			break;
		case 190:
			setCheckEnableLogin(in.readBoolean());
			break;
		}
	}

	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());
		switch (this.type) {
		case 176:
		case 190:
			// Both codes write only the flag, so the license entries that read consumes for 176
			// are never produced by this method.
			out.writeBoolean(getCheckEnableLogin());
			break;
		}
	}

	public void _printOut() {
	}
}
