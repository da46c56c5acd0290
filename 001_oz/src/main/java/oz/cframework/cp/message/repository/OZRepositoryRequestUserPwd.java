/*
 * Serializes a request carrying a uid and a password. After the superclass fields it writes an int
 * type, then for 102 and 103 the uid followed by the password string. Other types end right after
 * the type. read and write must keep this order.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

public class OZRepositoryRequestUserPwd extends OZCPRequestAbstract {

	protected String password;
	protected int uid;
	public OZRepositoryRequestUserPwd() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserPwd");
	}
	/**
	 * Returns the password.
	 * @return String
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the password.
	 * @param password The password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * Returns the uid.
	 * @return int
	 */
	public int getUid() {
		return uid;
	}

	/**
	 * Sets the uid.
	 * @param uid The uid to set
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

	@Override
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());

		// Both cases read the same fields in the same order. Only the type value tells them apart.
		switch(type) {
			case 102: {
				setUid(in.readInt());
				setPassword(in.readString());
			    break;
			}
			case 103: {
				setUid(in.readInt());
				setPassword(in.readString());
			    break;
			}
		}
	}

    @Override
    public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());

		// Each case must match the order read uses: uid first, then the password string.
		switch(type) {
			case 102: {
				out.writeInt(getUid());			
				out.writeString(getPassword());
			    break;
			}
			case 103: {
				out.writeInt(getUid());			
				out.writeString(getPassword());
			    break;
			}
		}
	}
	
	public void _printOut() {}	
	
}
