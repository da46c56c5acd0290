/*
 * Serializes a repository item request whose body depends on an int type code. read and write
 * first handle the superclass fields, then the type, then the fields for that type, for types 163
 * through 170. Type 164 also carries a length-prefixed byte payload held in bArray. readBArray
 * reads that payload into memory. On output it is written raw by writeBArray or gzip-compressed by
 * writeBArray2, chosen by the peer version reported by env. The stream has no field tags, so read
 * and write must keep the same field order for each type.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.codec.Gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.core.OZByteArray;
import oz.cframework.cp.message.OZCPRequestAbstract;

public class OZRepositoryRequestItemCheck extends OZCPRequestAbstract {

	protected int itemId;
	protected int cid;
	protected int uid;
	protected int itemVersion;
	protected boolean keepCheckOut;
	protected String checkoutFolder;
	/**
	 * Payload for type 164. Writing it reads the stream to its end, so a later write finds it
	 * already drained.
	 */
	protected CJDataInputStream bArray;
	/**
	 * Neither read nor write puts item_size or cid on the stream.
	 */
	protected int item_size;

	public OZRepositoryRequestItemCheck() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestItemCheck");
	}

	public CJDataInputStream getBArray() {
		return bArray;
	}

	public void setBArray(CJDataInputStream bArray) {
		this.bArray = bArray;
	}

	/**
	 * Reads an int length, then that many bytes into memory, and returns them as a new in-memory
	 * stream, leaving in just past the payload. A negative length throws IOException before
	 * anything is allocated.
	 */
	public CJDataInputStream readBArray(CJDataInputStream in)
		throws IOException
	{
		int size = in.readInt();
		if(size < 0) {
			throw new IOException("Invalid length: " + size);
		}
		// The buffer is capped at 8192 bytes, so a large declared length allocates nothing up
		// front. For example, size 20000 is read in pieces of at most 8192, 8192 and 3616 bytes.
		byte chunk[] = new byte [Math.min(size, 8192)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while(remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			// If in ends early, the loop stops and the returned stream holds only the bytes that
			// arrived.
			if(n < 0) {
				break;
			}
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		byte buf[] = bos.toByteArray();

		ByteArrayInputStream bis = new ByteArrayInputStream(buf);
		CJDataInputStream byteIn = new CJDataInputStream(bis);
		return byteIn;
	}       

	public void writeBArray(CJDataOutputStream out)
		throws IOException
	{
		// The prefix is whatever count available() reports before the loop below drains bArray.
		out.writeInt(bArray.available());
		byte buf[] = new byte [1024];
		int len = 0;
		// A read returning 0 or -1 ends the copy.
		while((len = bArray.read(buf)) > 0) {
			out.write(buf,0,len);
		}
	}
                                                                                
	public void writeBArray2(CJDataOutputStream out)
		throws IOException
	{
		// The whole payload is buffered first because its compressed length has to be written
		// before the compressed bytes.
		OZByteArray byteOut = new OZByteArray();
		byte buf[] = new byte [1024];
		int len = 0;
		while((len = bArray.read(buf)) > 0) {
			byteOut.writeBytes(buf,0,len);
		}

		byte formatted[] = byteOut.array();
		// Only the first size() bytes of array() are compressed, which is the data actually
		// written into byteOut.
		byte compressed[] = Gzip.compress(formatted, 0, byteOut.size());

		// The prefix is the compressed length, not the original payload length.
		out.writeInt(compressed.length);
		out.write(compressed,0,compressed.length);
	}       

	public String getCheckoutFolder() {
		return checkoutFolder;
	}

	public void setCheckoutFolder(String checkoutFolder) {
		this.checkoutFolder = checkoutFolder;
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
	 * Returns the itemVersion.
	 * @return int
	 */
	public int getItemVersion() {
		return itemVersion;
	}

	/**
	 * Sets the itemVersion.
	 * @param itemVersion The itemVersion to set
	 */
	public void setItemVersion(int itemVersion) {
		this.itemVersion = itemVersion;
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
	 * Returns the cid.
	 * @return int
	 */
	public int getCategoryId() {
		return cid;
	}

	/**
	 * Sets the cid.
	 * @param cid The cid to set
	 */
	public void setCategoryId(int cid) {
		this.cid = cid;
	}
	/**
	 * keep checkout 여부.    
	 * @return boolean
	 */
	public boolean getKeepCheckOut() {
		return keepCheckOut;
	}      
	/**
	 * Sets keep checkout 여부.
	 * @param keepCheckOut The keepCheckOut to set
	 */
	public void setKeepCheckOut(boolean keepCheckOut) {
		this.keepCheckOut = keepCheckOut;
	}

	/**
	 *  set item size.
	 * @param item_size The item_size to set.
	 */
	public void setItemSize(int item_size) {
		this.item_size = item_size;
	}

	/**
	 * @return Returns the item_size.
	 */
	public int getItemSize() {
		return item_size;
	}
    
	@Override
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		// The type has to be set before the switch because it decides which fields follow. An
		// unknown type reads nothing more.
		setType(in.readInt());
		switch(type) {
			case 163: {
				setItemId(in.readInt());
				setUid(in.readInt());
				setCheckoutFolder(in.readString());
				break;
			}
			// The wire order for 164 is the boolean, itemId, uid, then the length-prefixed
			// payload.
			case 164: {
				setKeepCheckOut(in.readBoolean());
				setItemId(in.readInt());
				setUid(in.readInt());
				setBArray(readBArray(in));
				break;
			}
			// These three types share the same body: itemId followed by itemVersion.
			case 165:
			case 167:
			case 169: {
				setItemId(in.readInt());
				setItemVersion(in.readInt());
				break;
			}
			case 166:
			case 170: {
				setItemId(in.readInt());
				setUid(in.readInt());
				break;
			}
			case 168: {
				setItemId(in.readInt());
				break;
			}
		}	
	}

	@Override
	public void write(CJDataOutputStream out) throws IOException {
		// Everything after this call mirrors read field for field.
		super.write(out);

		out.writeInt(getType());
		switch(type) {
			case 163: {
				out.writeInt(getItemId());
				out.writeInt(getUid());
				out.writeString(getCheckoutFolder());
				break;
			}
			case 164: {
				out.writeBoolean(getKeepCheckOut());
				out.writeInt(getItemId());
				out.writeInt(getUid());
				// Peers reporting a version at or above this value get the gzip-compressed
				// payload. Older peers get the raw bytes.
				if(env.getCPYourVersion()>=20060526)
					writeBArray2(out);
				else
					writeBArray(out);
				break;
			}
			case 165:
			case 167:
			case 169: {
				out.writeInt(getItemId());
				out.writeInt(getItemVersion());
				break;
			}
			case 166:
			case 170: {
				out.writeInt(getItemId());
				out.writeInt(getUid());
				break;
			}
			case 168: {
				out.writeInt(getItemId());
				break;
			}
		}                                                                                      
	}          	

	public void _printOut() {}

}
