/*
 * Holds a class id and an attribute list, which read fills from a stream: an int first, then the
 * list's own serialized form.
 */
package oz.cframework.cp.client;

import common.io.CJDataInputStream;

import java.io.IOException;

import game.client.util.CJOZAttributeList;

public class OZAction extends OZJNIEnable {
	public OZAction() {
		attr_list = new CJOZAttributeList();
	}

	@Override
	public void read(CJDataInputStream in_stream) throws IOException {
		classId = in_stream.readInt();
		attr_list.read(in_stream);
    }
}
