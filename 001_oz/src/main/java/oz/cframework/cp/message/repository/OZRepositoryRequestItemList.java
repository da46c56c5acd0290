package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Arrays;

import app.core.ObjectList;
import oz.cframework.cp.message.OZCPRequestAbstract;

/**
 * 최상위 카테고리, item ID를 기반으로 하위 카테고리, item을 검색하는 메시지 
 */

public class OZRepositoryRequestItemList extends OZCPRequestAbstract {

	/**
	 * Request for listing categories and items.
	 */
	protected int cid;
	protected int gid;
	protected int uid;
	protected int itemId;
	protected byte perm;
	protected ObjectList itemIndex;
	protected int oper[];
	protected int size;
	protected String categoryName;
	
	public OZRepositoryRequestItemList() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestItemList");
	}
	/**
	 * Returns the category name.
	 * @return String
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * Sets the category name.
	 * @param category name to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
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
	 * Sets the itemIndex.
	 * @param itemIndex The itemIndex to set
	 */
	public void setItemIndex(ObjectList itemIndex) {
		this.itemIndex = itemIndex;
	}

	/**
	 * Returns the itemIndex.
	 * @return ObjectList
	 */
	public ObjectList getItemIndex() {
		return itemIndex;
	}

	/**
	 * Sets the operator.
	 * @param int con[]
	 */
	public void setOperator(int con[], int size) {
		this.oper = con;
		this.size = size;
	}
	/**
	 * Returns the oper.
	 * @return int[]
	 */
	public int [] getOperator() {
		return oper;
	}

	@Override
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());
		switch(type) {
			case 131: {
				setCid(in.readInt());
				break;
			}
			case 138: {
				setGid(in.readInt());
				setPermission(in.readByte());
				break;
			}
			case 137: {
				setUid(in.readInt());
				setPermission(in.readByte());
				break;
			}
			case 191: {
				setCid(in.readInt());
				setUid(in.readInt());
				setPermission(in.readByte());
				break;
			}
			case 193: {
				setCid(in.readInt());
				setGid(in.readInt());
				setPermission(in.readByte());
				break;
			}
			case 161: {
				int size = in.readInt();
				if(size < 0) {
					throw new IOException("Invalid length: " + size);
				}
				// The string count and the operator count are read separately and are not required
				// to match.
				itemIndex = new ObjectList(String.class, size);
				for(int i=0;i<size;i++) {
					itemIndex.set(i, in.readString());
				}
		
				this.size = in.readInt();
				if(this.size < 0) {
					throw new IOException("Invalid length: " + this.size);
				}
				// The array starts at no more than 1024 entries and doubles only as values
				// actually arrive. This keeps a large declared count from allocating memory up
				// front. For a count of 3000, the capacity goes 1024 to 2048 to 3000.
				int values[] = new int [Math.min(this.size, 1024)];
				for(int i=0;i<this.size;i++) {
					if(i == values.length) {
						// The arithmetic is done in long so that doubling cannot overflow, and the
						// result is capped at the declared count.
						values = Arrays.copyOf(values, (int) Math.min((long) this.size, (long) values.length * 2));
					}
					values[i] = in.readInt();
				}
				oper = values;
				break;
			}
			case 197: {
				setCategoryName(in.readString());
				break;
			}
			case 198: {
				setCategoryName(in.readString());
				setUid(in.readInt());
				setPermission(in.readByte());
				break;
			}
			case 199: {
				setCategoryName(in.readString());
				setGid(in.readInt());
				setPermission(in.readByte());
				break;
			}
			case 172: {
				setItemId(in.readInt());
				break;
			}
            	}
	}

	@Override
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());
		switch(type) {
			case 131: {
				out.writeInt(getCid());
				break;
			}
			case 138: {
				out.writeInt(getGid());
				out.writeByte(getPermission());
				break;
			}
			case 137: {
				out.writeInt(getUid());
				out.writeByte(getPermission());
				break;
			}
			case 191: {
				out.writeInt(getCid());
				out.writeInt(getUid());
				out.writeByte(getPermission());
				break;
			}
			case 193: {
				out.writeInt(getCid());
				out.writeInt(getGid());
				out.writeByte(getPermission());
				break;
			}
			case 161: {
				// The string count comes from itemIndex, and the operator count comes from
				// this.size, which setOperator or read supplied.
				int size = itemIndex.size();
				out.writeInt(size);
				for(int i=0;i<size;i++) {
					out.writeString((String) itemIndex.get(i));
				}

				out.writeInt(this.size);
				for(int i=0;i<this.size;i++) {
					out.writeInt(oper[i]);
				}	
				break;
			}                                            
			case 197: {
				out.writeString(getCategoryName());
				break;
			}
			case 198: {
				out.writeString(getCategoryName());
				out.writeInt(getUid());
				out.writeByte(getPermission());

				break;
			}
			case 199: {
				out.writeString(getCategoryName());
				out.writeInt(getGid());
				out.writeByte(getPermission());
				break;
			}
			case 172: {
				out.writeInt(getItemId());
				break;
			}
        	}
	}

	public void _printOut() {}

}
