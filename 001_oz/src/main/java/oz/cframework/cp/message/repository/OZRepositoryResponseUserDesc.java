/*
 * Carries a repository reply that, for type code 108, holds one description string. It is read and
 * written as the superclass header, then the type int, then the string. Other codes have no body.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import oz.cframework.cp.message.OZCPResponseAbstract;

public class OZRepositoryResponseUserDesc extends OZCPResponseAbstract {
	protected String description;
	protected int type;

	public OZRepositoryResponseUserDesc() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserDesc");
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The description is replaced only for code 108, so other codes leave any earlier value in
	 * place.
	 */
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());
		switch (this.type) {
		case 108:
			setDescription(in.readString());
			break;
		}
	}

	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());
		switch (this.type) {
		case 108:
			out.writeString(getDescription());
			break;
		}
	}

	public void _printOut() {
	}
}
