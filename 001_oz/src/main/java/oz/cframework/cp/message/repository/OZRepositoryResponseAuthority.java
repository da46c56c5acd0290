package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPResponseAbstract;

/**
 * Response carrying a one-byte permission. It declares its own type field, which hides any
 * inherited field of that name, so the type is set and read through this class's accessors.
 */
public class OZRepositoryResponseAuthority extends OZCPResponseAbstract {
	
	protected int type;
	protected byte perm;
	public OZRepositoryResponseAuthority() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseAuthority");
	}
	/**
	 * Returns the type.
	 * @return int
	 */
	public int getType() {
		return type;
	}
    
	/**
	 * Sets the type.
	 * @param type The type to set
	 */
	public void setType(int type) {
		this.type = type;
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

	@Override
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());

		// Only the four listed codes carry a permission byte. Other codes carry only the type.
		switch(type) {
			case 135:                                  
			case 136:
			case 150:
			case 151: {
				setPermission(in.readByte());
				break;
			}
		}
	}

	@Override
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());

		switch(type) {
			case 135:                                  
			case 136:
			case 150:
			case 151: {
				out.writeByte(getPermission());
				break;
			}
		}
	}              

	public void _printOut() {}

}
