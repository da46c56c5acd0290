/*
 * Response message reporting the result of a script request. For types 1201 and 1202, read takes a
 * success flag and, only on failure, the error location (line, column, position) and then the
 * message and component name. write sends only the header and type.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class FrameworkResponseScript extends OZCPResponseAbstract {

	protected int type;
	protected String error_msg;
	protected String error_compname;
	protected int error_beginLine;

	protected int error_beginColumn;

	protected int error_pos;
	protected boolean success;

	public FrameworkResponseScript() {
		this.setClassName("oz.framework.cp.message.FrameworkResponseScript");

	}

	void setType(int type) {
		this.type = type;
	}

	int getType() {
		return this.type;
	}

	public String get_error_msg() {
		return this.error_msg;
	}

	public void set_error_msg(String szmsg) {
		this.error_msg = szmsg;
	}

	public String get_error_compname() {
		return this.error_compname;
	}

	public void set_error_compname(String szcompname) {
		this.error_compname = szcompname;
	}

	public int get_error_beginLine() {
		return this.error_beginLine;
	}

	public void set_error_beginLine(int beginline) {
		this.error_beginLine = beginline;
	}

	public int get_error_beginColumn() {
		return this.error_beginColumn;
	}

	public void set_error_beginColumn(int begincolumn) {
		this.error_beginColumn = begincolumn;
	}

	public int get_error_pos() {
		return this.error_pos;
	}

	public void set_error_pos(int pos) {
		this.error_pos = pos;
	}

	public boolean getSuccess() {
		return this.success;
	}

	public void setSuccess(boolean flag) {
		this.success = flag;
	}

	public void read(CJDataInputStream pin) throws IOException {
		super.read(pin);
		this.setType(pin.readInt());

		switch (this.type) {
			case 1201 :
			case 1202 :
				this.success = pin.readBoolean();
				// On success no error fields follow in the stream, and the getters return whatever
				// values the fields held before.
				if (success != true) {
					this.error_beginLine = pin.readInt();
					this.error_beginColumn = pin.readInt();
					this.error_pos = pin.readInt();

					this.error_msg = pin.readString();
					this.error_compname = pin.readString();
				}
				break;
		}
	}

	public void write(CJDataOutputStream pout) throws IOException {
		super.write(pout);
		pout.writeInt(this.getType());

		switch (this.type) {
		}
	}
}
