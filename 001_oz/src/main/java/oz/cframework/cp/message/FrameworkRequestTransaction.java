/*
 * Request message that names an ODI, passes JSON input and a parameter list, and gives a file
 * count. Callers fill it through the setters before calling write, which emits the header, the
 * type and, for type 1801, the body. read does not touch the stream.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.datamodule.ParamList;

public class FrameworkRequestTransaction extends OZCPRequestAbstract {
	protected String strJsonValue = "";
	protected String strOdiName = "";
	protected ParamList params = new ParamList();
	protected int FileCount;

	public FrameworkRequestTransaction() {
		this.setClassName("oz.framework.cp.message.FrameworkRequestTransaction");
		FileCount = 0;
	}

	/**
	 * Appends each entry to the list already held instead of replacing it, so calling twice sends
	 * both sets; a null list is ignored.
	 */
	public void setParameters(ParamList plist) {
		if (plist == null) {
			return;
		}
		for (int i = 0; i < plist.size(); i++) {
			this.params.addEntry(plist.getEntry(i).name,
					plist.getEntry(i).value);
		}
	}

	public void setOdiName(String strodiname) {
		strOdiName = strodiname;
	}

	public String getOdiName() {
		return strOdiName;
	}

	public void setInputJSon(String strjsonvalie) {
		strJsonValue = strjsonvalie;
	}

	public String getInputJSon() {
		return strJsonValue;
	}

	public void setFileCount(int count) {
		FileCount = count;
	}

	public int getFileCount() {
		return FileCount;
	}

	@Override
	public void read(CJDataInputStream pin) {
	}

	@Override
	public void write(CJDataOutputStream pout) throws IOException {
		super.write(pout);
		pout.writeInt(this.getType());

		switch (this.type) {

			case 1801 :
				String odiName = getOdiName();
				pout.writeString(odiName);
				String inputjsonval = getInputJSon();
				pout.writeString(inputjsonval);

				// Parameters go out as a count followed by name/value string pairs, and the count
				// set through setFileCount follows them.
				int count = params.size();
				pout.writeInt(count);
				int fcount = 0;

				for (int i = 0; i < count; i++) {
					pout.writeString(params.getEntry(i).name);
					pout.writeString(params.getEntry(i).value);
				}

				fcount = getFileCount();
				pout.writeInt(fcount);

				for (int j = 0; j < fcount; j++) {
				}

				break;
		}
	}
}
