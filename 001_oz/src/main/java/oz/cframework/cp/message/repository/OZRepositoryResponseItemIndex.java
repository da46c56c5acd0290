/*
 * Carries a repository reply that, for type code 160, holds a count-prefixed list of strings. For
 * any other type only the superclass header and the type int are exchanged. read and write follow
 * the same order: header, type, payload.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;
import oz.cframework.cp.message.OZCPResponseAbstract;

public class OZRepositoryResponseItemIndex extends OZCPResponseAbstract {
	protected int type;
	protected ObjectList names;

	public OZRepositoryResponseItemIndex() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseItemIndex");
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setIndexList(ObjectList list) {
		this.names = list;
	}

	public ObjectList getIndexList() {
		return this.names;
	}

	/**
	 * Case 160 replaces names with a fresh list, so a reused object does not keep entries from an
	 * earlier read; a count of 0 gives an empty list.
	 */
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());
		switch (this.type) {
		case 160:
			int cnt = in.readInt();
			this.names = new ObjectList(String.class);
			for (int i = 0; i < cnt; ++i) {
				this.names.add(in.readString());
			}

			break;
		}
	}

	/**
	 * Writes the count from names.size() and then each entry cast to String, the same layout that
	 * read expects.
	 */
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());
		switch (this.type) {
		case 160:
			int cnt = this.names.size();
			out.writeInt(cnt);

			for (int i = 0; i < cnt; ++i) {
				out.writeString((String) this.names.get(i));
			}

			break;
		}
	}

	public void _printOut() {
	}
}
