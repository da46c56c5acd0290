package oz.cframework.cp.client;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;
import app.core.StringRef;
import game.client.util.CJOZAttributeList;

/**
 * A data set of a data store: a class ID and attribute list (NAME, MASTERSET, BASEJSONPATH ...)
 * and its fields. OZDataInfo reads the fields itself after read; the service binding form
 * (write4SVBind and the stream constructor) carries the fields along.
 */
public class OZDataSet extends OZJNIEnable {
	private ObjectList fields = new ObjectList(OZField.class);

	public OZDataSet() {
		attr_list = new CJOZAttributeList();
	}

	/**
	 * Reads what write4SVBind wrote: class ID, attributes, field count and the fields. index is
	 * the position of the service the set belongs to, as passed to write4SVBind.
	 */
	public OZDataSet(CJDataInputStream in_stream, int index) throws IOException {
		this();
		read(in_stream);
		int count = in_stream.readInt();
		for (int i = 0; i < count; i++) {
			OZField field = new OZField();
			field.read(in_stream);
			add(field);
		}
	}

	public void write4SVBind(CJDataOutputStream out_stream, int index) throws IOException {
		out_stream.writeInt(classId);
		attr_list.write(out_stream);
		int count = fields.size();
		out_stream.writeInt(count);
		for (int i = 0; i < count; i++) {
			((OZField) fields.get(i)).write(out_stream);
		}
	}

	@Override
	public void read(CJDataInputStream in_stream) throws IOException {
		classId = in_stream.readInt();
		attr_list.read(in_stream);
	}

	public void add(OZField field) {
		fields.add(field);
	}

	public ObjectList getFieldList() {
		return fields;
	}

	private ObjectList wsDacs = new ObjectList(OZWSDAC.class);

	public void addWSDac(OZWSDAC dac) {
		wsDacs.add(dac);
	}

	public ObjectList getWSDacList() {
		return wsDacs;
	}

	/** the name of the master set, empty for a set without one */
	public String getMasterSetName() {
		String name = getAttr("MASTERSET");
		return name == null ? "" : name;
	}

	/** Puts the field of that name into found (null when none) and tells whether there is one. */
	public boolean getField(String name, StringRef found) {
		found.value = null;
		for (int i = 0; i < fields.size(); i++) {
			OZField field = (OZField) fields.get(i);
			if (name != null && name.equals(field.getName())) {
				found.value = field;
				return true;
			}
		}
		return false;
	}
}
