package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

/**
 * Request for a user list filtered by category, item, group or user, depending on the type.
 */
public class OZRepositoryRequestUserList extends OZCPRequestAbstract {
	 
	protected int gid;
	protected int itemId;
	protected byte perm;
	protected int cid;
	protected int uid;
	
	/**
	 * These accessors use the uid field under the userId name. Type 182 carries this value.
	 */
	public void setUserId(int userId){
		this.uid = userId;
	}
    
	public int getUserId() {
		return uid;
	}
    
	public OZRepositoryRequestUserList() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserList");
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
	 * Returns the itemId.
	 * @return int
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * Sets the itemId.
	 * @param itemId The itemId to set
	 */
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * Returns the permission.
	 * @return byte
	 */
	public byte getPermission() {
		return perm;
	}

	/**
	 * Sets the permission.
	 * @param perm The permission to set
	 */
	public void setPermission(byte perm) {
		this.perm = perm;
	}

	/**
	 * Returns the cid.
	 * @return int
	 */
	public int getCid() {
		return cid;
	}

	/**
	 * Sets the cid.
	 * @param cid The cid to set
	 */
	public void setCid(int cid) {
		this.cid = cid;
	}

	@Override
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());

		// Types 154 and 139 pair an id with a one-byte permission. Types 118 and 182 carry a
		// single int.
		switch(type) {
			case 154: {
				setCid(in.readInt());
				setPermission(in.readByte());
				break;
			}
			case 139: {
				setItemId(in.readInt());
                		setPermission(in.readByte());
                		break;
            		}
			case 118: {
                		setGid(in.readInt());
                		break;
            		}
            		case 182: {
				setUserId(in.readInt());
				break;
			}
		}
	}

	@Override
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());

		// Must mirror read's field order for each type.
		switch(type) {
			case 154: {
				out.writeInt(getCid());
				out.writeByte(getPermission());
				break;
			}
			case 139: {
				out.writeInt(getItemId());
				out.writeByte(getPermission());
                		break;
			}
			case 118: {
				out.writeInt(getGid());
                		break;
            		}
            		case 182: {
				out.writeInt(getUserId());
                		break;
            		}	
		}
	}
	
	public void _printOut() {}

}
