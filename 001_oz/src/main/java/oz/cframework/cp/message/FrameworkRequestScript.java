/*
 * Request message that carries script source to the server. write sends the superclass header,
 * then the type int, then a body chosen by type. Type 1201 carries the component name, the script
 * code, the database field names and a list of component/script pairs; type 1202 carries the same
 * without the pairs. read consumes only the header and type, so a received instance has none of
 * the script fields filled.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;

public class FrameworkRequestScript extends OZCPRequestAbstract {

	protected ObjectList dbFieldList;
	protected String compName;
	protected String scriptcode;
	/**
	 * Parallel to scriptcodes: write sends entry i of each list together, so scriptcodes needs at
	 * least as many entries as compNames.
	 */
	protected ObjectList compNames;
	protected ObjectList scriptcodes;

	public ObjectList getDBFieldList() {
		return dbFieldList;
	}

	public void setDBFieldList(ObjectList list) {
		this.dbFieldList = list;
	}

	public String getCompName() {
		return this.compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getScriptCode() {
		return this.scriptcode;
	}

	public void setScriptCode(String scriptCode) {
		this.scriptcode = scriptCode;
	}

	public ObjectList getCompNames() {
		return compNames;
	}

	public void setCompNames(ObjectList list) {
		this.compNames = list;
	}

	public ObjectList getScriptCodes() {
		return scriptcodes;
	}

	public void setScriptCodes(ObjectList list) {
		this.scriptcodes = list;
	}

	public FrameworkRequestScript() {
		this.setClassName("oz.framework.cp.message.FrameworkRequestScript");
	}

	public void read(CJDataInputStream pin) throws IOException {
		super.read(pin);
		this.setType(pin.readInt());

		switch (this.type) {
		}
	}

	public void write(CJDataOutputStream pout) throws IOException {
		super.write(pout);
		pout.writeInt(this.getType());

		switch (this.type) {
			case 1201 :
				pout.writeString(this.compName);
				pout.writeString(this.scriptcode);

				// dbFieldList must be set and hold Strings before writing; each list goes out as a
				// count followed by its strings, so two fields give 2 and then both names.
				int count = this.dbFieldList.size();
				pout.writeInt(count);

				for (int i = 0; i < count; i++) {
					pout.writeString((String) dbFieldList.get(i));
				}

				int count1 = this.compNames.size();
				pout.writeInt(count1);

				for (int i = 0; i < count1; i++) {
					pout.writeString((String) compNames.get(i));
					pout.writeString((String) scriptcodes.get(i));
				}

				break;
			case 1202 :
				pout.writeString(this.compName);
				pout.writeString(this.scriptcode);

				int count2 = this.dbFieldList.size();
				pout.writeInt(count2);

				for (int i = 0; i < count2; i++) {
					pout.writeString((String) dbFieldList.get(i));
				}

				break;
		}
	}
}
