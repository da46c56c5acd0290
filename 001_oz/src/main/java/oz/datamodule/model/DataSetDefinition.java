package oz.datamodule.model;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.ObjectList;

/**
 * One data set of a module, as a store writes its table (DataTable.writeTo): name, protocol name
 * ("ByteArraySet" or "UTFSet"), note (the master set), columns, then its sections. Each section
 * (CellData) is at once a field, a record and a cell data of the set.
 */
public class DataSetDefinition {
	private String name;
	private String protocolName = "";
	private String note = "";
	private BorderSet borderSet = new BorderSet();
	private ObjectList cellData = new ObjectList(CellData.class);
	private boolean updatable;
	private boolean allColumnsUpdatable;

	public DataSetDefinition() {
		this("");
	}

	public DataSetDefinition(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getProtocolName() {
		return protocolName;
	}

	public String getNote() {
		return note;
	}

	public void setProtocolName(String protocolName) {
		this.protocolName = protocolName;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public void setAllColumnsUpdatable(boolean allColumnsUpdatable) {
		this.allColumnsUpdatable = allColumnsUpdatable;
	}

	public BorderSet getBorderSet() {
		return borderSet;
	}

	public void addDataSet(CellData data) {
		cellData.add(data);
	}

	public int getCellDataCount() {
		return cellData.size();
	}

	public CellData getCellData(int i) {
		return (CellData) cellData.get(i);
	}

	public int getFieldCount() {
		return getCellDataCount();
	}

	public CellData getField(int i) {
		return getCellData(i);
	}

	public int getRecordCount() {
		return getCellDataCount();
	}

	public CellData getRecord(int i) {
		return getCellData(i);
	}

	/** Reads the table header and its section headers. */
	public void readFrom(CJDataInputStream in) throws IOException {
		name = in.readUTF2();
		protocolName = in.readUTF2();
		note = in.readUTF2();
		borderSet.read(in);
		int count = in.readInt();
		cellData = new ObjectList(CellData.class);
		for (int i = 0; i < count; i++) {
			CellData data = new CellData();
			data.readHeader(in);
			cellData.add(data);
		}
	}
}
