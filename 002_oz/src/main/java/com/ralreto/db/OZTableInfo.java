package com.ralreto.db;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * A table or view of a database: its name and kind, and once read its columns (name, JDBC type)
 * and the foreign keys pointing at it. It travels both ways between designer and server.
 */
public class OZTableInfo {

	private String name = "";
	/** Kind as a bit: 1 table, 2 view, 4 system table, 8 global temporary, 16 local temporary, 32 alias, 64 synonym. */
	private int type = 0;
	private boolean valid = false;
	private final Vector colNames = new Vector();
	private final Vector colTypes = new Vector();
	private final Vector crossReferences = new Vector();

	public OZTableInfo() {
	}

	public OZTableInfo(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void addColName(String colName) {
		colNames.addElement(colName);
	}

	public void addColType(short colType) {
		colTypes.addElement(Short.valueOf(colType));
	}

	public void addCrossReference(CrossReference ref) {
		crossReferences.addElement(ref);
	}

	public int getColCount() {
		return colNames.size();
	}

	public String getColName(int i) {
		return (String) colNames.elementAt(i);
	}

	public short getColType(int i) {
		return ((Short) colTypes.elementAt(i)).shortValue();
	}

	public Vector getCrossReferences() {
		return crossReferences;
	}

	/**
	 * name, type, valid, then the columns (count, then name and type of each) and the cross
	 * references (count, then primary key column, foreign table and foreign column of each).
	 */
	public void read(OZDataInputStream in) throws IOException {
		name = in.readString();
		type = in.readInt();
		valid = in.readBoolean();
		colNames.removeAllElements();
		colTypes.removeAllElements();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			addColName(in.readString());
			addColType(in.readShort());
		}
		crossReferences.removeAllElements();
		count = in.readInt();
		for (int i = 0; i < count; i++) {
			addCrossReference(new CrossReference(in.readString(), in.readString(), in.readString()));
		}
	}

	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(name);
		out.writeInt(type);
		out.writeBoolean(valid);
		out.writeInt(colNames.size());
		for (int i = 0; i < colNames.size(); i++) {
			out.writeString(getColName(i));
			out.writeShort(getColType(i));
		}
		out.writeInt(crossReferences.size());
		for (int i = 0; i < crossReferences.size(); i++) {
			CrossReference ref = (CrossReference) crossReferences.elementAt(i);
			out.writeString(ref.getPkColumnName());
			out.writeString(ref.getFkTableName());
			out.writeString(ref.getFkColumnName());
		}
	}
}
