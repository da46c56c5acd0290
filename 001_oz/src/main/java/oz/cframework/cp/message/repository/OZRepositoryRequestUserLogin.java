package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

/**
 * Login-related request. Depending on the type it carries a uid, the loginDVal int, or a user
 * name.
 */
public class OZRepositoryRequestUserLogin  extends OZCPRequestAbstract {

	protected int uid;
	protected int loginDVal;
	protected String userName;
	
	/**
	 * Returns the userName.
	 * @return String
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Sets the userName.
	 * @param userName The userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public OZRepositoryRequestUserLogin() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserLogin");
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

	/**
	 * Returns the loginDVal.
	 * @return int
	 */
	public int getLoginDVal() {
		return loginDVal;
	}

	/**
	 * Sets the loginDVal.
	 * @param loginDVal The loginDVal to set
	 */
	public void setLoginDVal(int loginDVal) {
		this.loginDVal = loginDVal;
	}
	@Override
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());

		// Four type codes share the uid-only layout, and 104 and 105 share the name-only layout.
		switch(type) {
			case 106:
			case 188:
			case 189:
			case 190: {
				setUid(in.readInt());
				break;
			}
			case 156: {
				setLoginDVal(in.readInt());
				break;
			}
			case 104:
			case 105: {
				setUserName(in.readString());
				break;
			}
		}
	}

	@Override
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());

		switch(type) {
			case 106:
			case 188:
			case 189:
			case 190: {
				out.writeInt(getUid());
				break;
			}
			case 156: {
				out.writeInt(getLoginDVal());
				break;
			}
			case 104:
			case 105: {
				out.writeString(getUserName());
				break;
			}
		}	
	}
	
	public void _printOut() { }

}
