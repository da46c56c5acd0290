/*
 * Request message naming a report and its category. For type 900, write sends the two strings
 * after the header and type, and read takes them back in the same order, so the two methods must
 * change together. Other types carry no body.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class FrameworkRequestUSL extends OZCPRequestAbstract {

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String name) {
		this.reportName = name;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String name) {
		this.categoryName = name;
	}

	/**
	 * Both stay null until set or read from a type 900 message.
	 */
	protected String reportName;
	protected String categoryName;

	public FrameworkRequestUSL() {
		this.setClassName("oz.framework.cp.message.FrameworkRequestUSL");
	}

	public void read(CJDataInputStream pin) throws IOException {
		super.read(pin);
		this.setType(pin.readInt());

		switch (this.type) {
			case 900 :
				this.reportName = pin.readString();
				this.categoryName = pin.readString();
				break;
		}
	}

	// WRITE : REQUEST
	public void write(CJDataOutputStream pout) throws IOException {
		super.write(pout);
		pout.writeInt(this.getType());

		switch (this.type) {
			case 900 :
				pout.writeString(this.reportName);
				pout.writeString(this.categoryName);
				break;
		}
	}
}
