package oz.cframework.cp.client;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import game.client.util.CJOZAttributeList;

/**
 * A field of a data set, or a parameter of a data module: read from a stream as a class ID
 * followed by its attribute list (NAME, TYPE as a java.sql.Types code, DESCRIPTION, VALUE ...).
 */
public class OZField extends OZJNIEnable {
	public OZField() {
		attr_list = new CJOZAttributeList();
	}

	@Override
	public void read(CJDataInputStream in_stream) throws IOException {
		classId = in_stream.readInt();
		attr_list.read(in_stream);
	}

	public void write(CJDataOutputStream out_stream) throws IOException {
		out_stream.writeInt(classId);
		attr_list.write(out_stream);
	}

	/** the TYPE attribute, a java.sql.Types code; 0 when absent */
	public int getType() {
		return (int) OZ.parseLongSafe(getAttr("TYPE"));
	}

	public String getValue() {
		return getAttr("VALUE");
	}

	public void setValue(String value) {
		setAttr("VALUE", value);
	}
}
