/*
 * Carries a repository reply holding item descriptions as OZItemInfo. Ten type codes carry a
 * count-prefixed list, 172 carries one item, and all other codes carry nothing after the type int.
 * read and write use the same order: superclass header, type, then payload.
 */
package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;
import oz.cframework.cp.message.OZCPResponseAbstract;

public class OZRepositoryResponseItemList extends OZCPResponseAbstract {
	protected int type;
	protected ObjectList iInfoList;
	protected OZItemInfo info;

	public OZItemInfo getItemInfo() {
		return this.info;
	}

	public void setItemInfo(OZItemInfo info) {
		this.info = info;
	}

	public OZRepositoryResponseItemList() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseItemList");
	}

	public ObjectList getIInfoList() {
		return this.iInfoList;
	}

	public void setIInfoList(ObjectList iInfoList) {
		this.iInfoList = iInfoList;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * For the list codes, a new ObjectList is built and filled with cnt items, each read by
	 * OZItemInfo.read in turn, so the items' own layouts must stay aligned with the stream.
	 */
	public void read(CJDataInputStream in) throws IOException {
		super.read(in);

		setType(in.readInt());
		switch (this.type) {
		case 198:
		case 197:
		case 131:
		case 137:
		case 138:
		case 191:
		case 193:
		case 199:
		case 127:
		case 161:
			int cnt = in.readInt();

			this.iInfoList = new ObjectList(OZItemInfo.class);
			for (int i = 0; i < cnt; ++i) {
				OZItemInfo isi = new OZItemInfo();
				isi.read(in);

				this.iInfoList.add(isi);
			}

			break;
		// Only info is filled here; iInfoList keeps whatever it held before.
		case 172:
			this.info = new OZItemInfo();
			this.info.read(in);
			break;
		}
	}

	/**
	 * The list codes write iInfoList.size() as the count and each element cast to OZItemInfo; code
	 * 172 writes only info.
	 */
	public void write(CJDataOutputStream out) throws IOException {
		super.write(out);

		out.writeInt(getType());
		switch (this.type) {
		case 198:
		case 197:
		case 131:
		case 137:
		case 138:
		case 191:
		case 193:
		case 199:
		case 127:
		case 161:
			int cnt = this.iInfoList.size();
			out.writeInt(cnt);

			for (int i = 0; i < cnt; ++i) {
				OZItemInfo isi = (OZItemInfo) this.iInfoList.get(i);
				isi.write(out);
			}

			break;
		case 172:
			this.info.write(out);
			break;
		}
	}

	public void _printOut() {
	}
}
