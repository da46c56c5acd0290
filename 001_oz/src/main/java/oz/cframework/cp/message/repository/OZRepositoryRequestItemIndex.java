/*
 * Serializes a repository request that carries an int type after the superclass fields. For types
 * 158 and 159 it adds an item id and an index string. For 160 it adds only the item id. Any other
 * type adds nothing, so read leaves the fields unchanged. read and write must keep the same order.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

public class OZRepositoryRequestItemIndex extends OZCPRequestAbstract {
	
	protected String itemIndex;
	protected int itemId;
	
	public OZRepositoryRequestItemIndex() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestItemIndex");
	}
    
	/**
	 * Returns the itemIndex.
	 * @return String
	 */
	public String getItemIndex() {
		return itemIndex;
	}

	/**
	 * Sets the itemIndex.
	 * @param itemIndex The itemIndex to set
	 */
	public void setItemIndex(String itemIndex) {
		this.itemIndex = itemIndex;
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

	@Override
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());
		// Types 158 and 159 share a body, so only the type value tells them apart on the receiving
		// side.
		switch(type) {
			case 158:
			case 159: {
				setItemId(in.readInt());
				setItemIndex(in.readString());

				break;
			}
			case 160: {
				setItemId(in.readInt());
				break;
			}
		}					
	}

	@Override
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		// The type goes out before the switch so the reader knows which fields follow.
		out.writeInt(getType());
		switch(type) {
			case 158:
			case 159: {
				out.writeInt(getItemId());
				out.writeString(getItemIndex());
                
				break;
			}
			case 160: {
				out.writeInt(getItemId());
				break;
			}
		}                                                               									
	}
    
	public void _printOut() {}


}
