package oz.datamodule.model;

import common.io.CJDataInputStream;

import java.io.IOException;

/**
 * The definition of one column of a data set, as a store writes it (CellValue.writeTo): type 1
 * for a data field and 2 for a calculated field, the java.sql.Types code as size, the name as
 * text and a flag; a calculated field also carries its expression as text2.
 */
public class CellInfo {
	private int type;
	private int size;
	private String text = "";
	private String text2 = "";
	private boolean flag;

	public int getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	public String getText() {
		return text;
	}

	public String getText2() {
		return text2;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void read(CJDataInputStream in) throws IOException {
		type = in.readInt();
		size = in.readInt();
		text = in.readUTF2();
		flag = in.readBoolean();
		if (type == 2) {
			text2 = in.readUTF2();
		}
	}
}
