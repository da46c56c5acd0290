/*
 * Base for records that each begin with an 8-byte header; subclasses override size() and write()
 * and call writeHeader() before writing their body.
 */
package oz.export.packet2;

import oz.export.excel.ExcelWriter;

public class BaseRecord {

	protected int rowIndex, columnIndex;


	public BaseRecord(int rowIndex, int columnIndex) {
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
	}

	/** Writes the record header with the given type and length. */
	protected void writeHeader(int type, int length, ExcelWriter writer) {
		RecordHeader header = new RecordHeader();
		// rowIndex fills the low four bits and columnIndex is shifted above them; e.g. rowIndex 2
		// and columnIndex 3 give 2 + 48 = 50.
		header.options = rowIndex + (columnIndex << 4);
		header.type = type;
		header.length = length;
		header.write(writer);
	}

	public int size() {
		return 0;
	}

	public void write(ExcelWriter writer) {
	}

	/**
	 * Body length: the full size() less the 8-byte header.
	 */
	public int totalSize() {
		return size() - RecordHeader.recordSize();
	}

}
