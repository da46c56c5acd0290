/*
 * Serializes a request about a user's description. After the superclass fields it carries an int
 * type, then for 107 the uid and description string, and for 108 only the uid. Other types carry
 * nothing more. read and write mirror each other field for field.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPRequestAbstract;

public class OZRepositoryRequestUserDesc extends OZCPRequestAbstract {

	protected String description;
	protected int uid;
	
	public OZRepositoryRequestUserDesc() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserDesc");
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

		// The type is read before the switch because it decides whether a description string
		// follows the uid.
		setType(in.readInt());

		switch(type) {
			case 107: {
				setUid(in.readInt());
				setDescription(in.readString());
				break;
			}
			case 108: {
				setUid(in.readInt());
				break;
			}
		}
	}

	@Override
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);
			
		// Written in the position where read expects it, right after the superclass fields.
		out.writeInt(getType());

		switch(type) {
			case 107: {
				out.writeInt(getUid());
				out.writeString(getDescription());
				break;
			}
			case 108: {
				out.writeInt(getUid());
				break;
			}
		}
	
	}	

	public void _printOut() {}

}
