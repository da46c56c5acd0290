/*
 * Response message carrying a name/value parameter list. Type 381 is the only type with a body: a
 * count, then that many key/value string pairs. read and write handle this layout in the same
 * order.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.datamodule.ParamList;

public class FrameworkResponseParameter extends OZCPResponseAbstract {

	protected int type;
	protected ParamList params;

	public FrameworkResponseParameter() {
		super();
		this.setClassName("oz.framework.cp.message.FrameworkResponseParameter");
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public ParamList getParameters() {
		return this.params;
	}

	void setParameters(ParamList plist) {
		this.params = plist;
	}

	public void read(CJDataInputStream pin) throws IOException {
		int i = 0;
		int count = 0;

		super.read(pin);
		this.setType(pin.readInt());

		switch (this.type) {
		// A fresh ParamList replaces any previous one, so a 381 read never mixes old entries in;
		// other types leave params as they were.
		case 381 :
			count = pin.readInt();
			this.params = new ParamList();

			for (i = 0; i < count; i++) {
				String key = pin.readString();
				String value = pin.readString();
				this.params.addEntry(key, value);
			}
			break;
		}
	}

	public void write(CJDataOutputStream pout) throws IOException {
		super.write(pout);
		pout.writeInt(this.getType());

		int count = 0;

		switch (this.type) {
		case 381 :
			// params must be set before writing a 381 response; for example, two entries send 2
			// followed by name1, value1, name2, value2.
			count = params.size();
			pout.writeInt(count);

			for (int i = 0; i < count; i++) {
				pout.writeString(this.params.getEntry(i).name);
				pout.writeString(this.params.getEntry(i).value);
			}
			break;
		}
	}

	public void _printOut() {
	}

}
