/*
 * Reads and writes a parameter request with the same layout in both directions: the superclass
 * header, an int code and, for code 381 only, the item name, item type and category name. params
 * is declared but neither read nor written by this class.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.datamodule.ParamList;

public class FrameworkRequestParameter extends OZCPRequestAbstract {

	protected String itemName;
	protected int itemType;
	protected String categoryName;
	protected ParamList params;
	
	/**
	 * Constructor
	 */
	public FrameworkRequestParameter() {
		setClassName("oz.framework.cp.message.FrameworkRequestParameter");
	}

	/**
	 * Getter
	 */
	public String getItemName() {
		return itemName;
	}

	/**
	 * Setter
	 */
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * Getter
	 */
	public int getItemType() {
		return itemType;
	}

	/**
	 * Setter
	 */
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryName() {
		return this.categoryName;
	}
	
	/**
	 * read the Parameter info from the stream.
	 * @param reader
	 * @throws IOException
	 */
	@Override
	public void read(CJDataInputStream reader) throws IOException {
		super.read(reader);
		int readType = reader.readInt();
		setType(readType);
		// The switch reads the inherited type field, so it relies on setType having just stored
		// readType there.
		switch(type) {
		// Only code 381 carries the item fields; any other code ends the message right after the
		// code.
		case 381:
			setItemName(reader.readString());

			setItemType(reader.readInt());
			setCategoryName(reader.readString());

			break;
		default:
			break;
		}
	}

	/**
	 * write the Parameter info into the stream.
	 * @param writer
	 * @throws IOException
	 */
	@Override
	public void write(CJDataOutputStream writer) throws IOException {
		super.write(writer);
		writer.writeInt(getType());
		// Field order matches read exactly, so the two stay interchangeable only while both are
		// changed together.
		switch(type) {
		case 381:
			writer.writeString(getItemName());

			writer.writeInt(getItemType());
			writer.writeString(getCategoryName());

			break;
		default:
			break;
		}
	}

	public void _printOut() {
	}
}
