/*
 * Writes a properties request made of the superclass header followed by one int code kept in this
 * class's own type field. read does nothing, and prop is never used here.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import game.client.util.CJOZAttributeList;

public class FrameworkRequestProperties extends OZCPRequestAbstract {

	protected int type;

	protected CJOZAttributeList prop;

	/**
	 * Constructor
	 */
	public FrameworkRequestProperties() {
		setClassName("oz.framework.cp.message.FrameworkRequestProperties");
	}

	/**
	 * Setter
	 */
	@Override
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Getter
	 */
	@Override
	public int getType() {
		return type;
	}

	/**
	 * No data is read back for this message.
	 */
	@Override
	public void read(CJDataInputStream reader) {
	}

	/**
	 * write the properties request into the stream.
	 */
	@Override
	public void write(CJDataOutputStream writer) throws IOException {
		super.write(writer);
		writer.writeInt( getType() );
	}
}
