package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

/**
 * Request for creating or modifying users. Type 100 carries the full user record, and the other
 * types carry ids.
 */
public class OZRepositoryRequestUser extends OZCPRequestAbstract {
	
	protected String userName;
	protected String password;
	protected int gid;
	protected String description;
	protected int uid;
	public OZRepositoryRequestUser() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUser");
	}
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
	 * Returns the description.
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * @param description The description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the gid.
	 * @return int
	 */
	public int getGid() {
		return gid;
	}

	/**
	 * Sets the gid.
	 * @param gid The gid to set
	 */
	public void setGid(int gid) {
		this.gid = gid;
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

		// Types 101 and 173 share the uid-only layout. Types 302 and 303 carry gid and then uid.
		switch(type) {
			case 100: {
				setUserName(in.readString());
				setPassword(in.readString());
				setGid(in.readInt());
				setDescription(in.readString());
				break;
			}
			case 101:
			case 173: {
				setUid(in.readInt());
				break;
			}
			case 143: {
				setUid(in.readInt());
				setUserName(in.readString());
				break;
			}
			case 302:
			case 303: {
				setGid(in.readInt());
				setUid(in.readInt());
				break;
			}
		}
	}

	@Override
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());

		// Must mirror read's field order for each type. The password is written as a plain string
		// in this layer.
		switch(type) {
			case 100: {
				out.writeString(getUserName());
				out.writeString(getPassword());
				out.writeInt(getGid());
				out.writeString(getDescription());
				break;
			}
			case 101:
			case 173: {
				out.writeInt(getUid());
				break;
			}
			case 143: {
				out.writeInt(getUid());
				out.writeString(getUserName());
				break;
			}
			case 302:
			case 303: {
				out.writeInt(getGid());
				out.writeInt(getUid());
				break;
			}
		}		
	}
	
	public void _printOut() {}

}
