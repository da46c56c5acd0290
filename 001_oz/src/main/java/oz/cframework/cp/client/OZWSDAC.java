package oz.cframework.cp.client;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.ObjectList;
import game.client.util.CJOZAttributeList;

/** The web-service access of a data set (URL ...) with its input fields. */
public class OZWSDAC extends OZJNIEnable {
	private ObjectList inputs = new ObjectList(OZWSInputField.class);

	public OZWSDAC() {
		attr_list = new CJOZAttributeList();
	}

	@Override
	public void read(CJDataInputStream in_stream) throws IOException {
		classId = in_stream.readInt();
		attr_list.read(in_stream);
	}

	public void add(OZWSInputField field) {
		inputs.add(field);
	}

	public ObjectList getInputFieldList() {
		return inputs;
	}
}
