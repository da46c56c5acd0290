/*
 * Response message holding a list of result strings. read consumes the superclass header, then a
 * count and that many strings, and write emits the same layout. The type field is not part of the
 * stream in either direction.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;

public class FrameworkResponseDAC extends OZCPResponseAbstract {

	public FrameworkResponseDAC() {
		this.setClassName("oz.framework.cp.message.FrameworkResponseDAC");
	}

	protected int type;
	protected ObjectList result = new ObjectList(String.class);

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Clears the held list and adds the given entries, so the field keeps its own list object
	 * rather than the caller's.
	 */
	public void setResult(ObjectList result) {
		this.result.clear();
		this.result.addAll(result);
	}

	public ObjectList getResult() {
		return this.result;
	}

	// READ : RESPONSE
	public void read(CJDataInputStream pin) throws IOException {
		super.read(pin);

		int count = 0;
		count = pin.readInt();

		// Counts above 65535 fail before any string is read, and the list is cleared only after
		// this check, so a rejected message leaves the previous result in place.
		if (count > 65535) {
			throw new IOException("Error: DAC result count is too long(over 65535). something goes wrong.");
		}

		this.result.clear();

		while (count != 0) {
			String resName = pin.readString();
			this.result.add(resName);
			count--;
		}
	}

	public void write(CJDataOutputStream pout) throws IOException
	{
		super.write(pout);
		int count = this.result.size();
		pout.writeInt(count);

		for(int i = 0; i < count; i++)
		{
			pout.writeString((String)this.result.get(i));
		}
	}
	public void _printOut() {
	}
}
