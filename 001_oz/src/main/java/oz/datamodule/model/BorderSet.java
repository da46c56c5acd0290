package oz.datamodule.model;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.ObjectList;

/**
 * The columns of a data set: the primary list (data and calculated fields) and the secondary
 * list, each written as a count and its CellInfos (ValueBuffers.writeValues).
 */
public class BorderSet {
	private ObjectList primary;
	private ObjectList secondary;

	public ObjectList getPrimary() {
		return primary;
	}

	public ObjectList getSecondary() {
		return secondary;
	}

	public ObjectList getCellInfos() {
		return primary;
	}

	public void setCellInfos(ObjectList cells) {
		primary = cells;
	}

	public void read(CJDataInputStream in) throws IOException {
		primary = readList(in);
		secondary = readList(in);
	}

	private static ObjectList readList(CJDataInputStream in) throws IOException {
		ObjectList list = new ObjectList(CellInfo.class);
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			CellInfo info = new CellInfo();
			info.read(in);
			list.add(info);
		}
		return list;
	}
}
