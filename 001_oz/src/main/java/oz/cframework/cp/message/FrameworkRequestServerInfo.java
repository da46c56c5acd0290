/*
 * Request message with no body: write sends the superclass header and the type int, and read
 * consumes the same two items, so both sides agree on an empty payload for every type.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class FrameworkRequestServerInfo extends OZCPRequestAbstract {
	public FrameworkRequestServerInfo() {
		this.setClassName("oz.framework.cp.message.FrameworkRequestServerInfo");
	}

	@Override
	public void read(CJDataInputStream pin) throws IOException {
		super.read(pin);

		this.setType(pin.readInt());

		switch (this.type) {

		}
	}

	@Override
	public void write(CJDataOutputStream pout) throws IOException {
		super.write(pout);
		pout.writeInt(this.getType());

		switch (this.type) {

		}
	}
}
