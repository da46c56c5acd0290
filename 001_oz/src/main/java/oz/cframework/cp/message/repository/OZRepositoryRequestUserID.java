package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

/**
 * Request that identifies a user by uid, by name, or, for type 111, by gid, org_gid and uid.
 */
public class OZRepositoryRequestUserID extends OZCPRequestAbstract {
	
	protected String userName;
	protected int gid;
	protected int org_gid;
	protected int uid;
	public OZRepositoryRequestUserID() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserID");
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
	 * Returns the org_gid.
	 * @return int
	 */
	public int getOrgGid() {
		return org_gid;
	}
	
	/**
	 * Sets the org_gid.
	 * @param org_gid The org_gid to set
	 */
	public void setOrgGid(int org_gid) {
		this.org_gid = org_gid;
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

		switch(type) {
			case 109: {
				setUid(in.readInt());
				break;
			}
			case 110: {
				setUserName(in.readString());
				break;
			}
			case 111: {
				setGid(in.readInt());
				// For type 111 the order is gid, then org_gid, then uid. Write must keep this same
				// order.
				setOrgGid(in.readInt());
				setUid(in.readInt());
				break;
			}
		}
	}

	@Override
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());

		switch(type) {
			case 109: {
				out.writeInt(getUid());
				break;
			}
			case 110: {
				out.writeString(getUserName());
				break;
			}
			case 111: {
				out.writeInt(getGid());
				out.writeInt(getOrgGid());
				out.writeInt(getUid());
				break;
			}
		}	
	}
	
	public void _printOut() {}	

}
