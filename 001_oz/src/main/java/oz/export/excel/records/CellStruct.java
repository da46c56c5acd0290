package oz.export.excel.records;

import oz.export.excel.ExcelWriter;

/**
 * The fields every BIFF cell record starts with: row, column and XF (cell format) index, two
 * bytes each, little-endian.
 */
public class CellStruct {
	public int row;
	public int col;
	public int xf;

	/**
	 * @return the size of the record data in bytes
	 */
	public int getSize() {
		return 6;
	}

	/**
	 * Writes the record data (the record header is written by the caller).
	 */
	public void write(ExcelWriter writer) {
		writer.writeUnsignedShort(row);
		writer.writeUnsignedShort(col);
		writer.writeUnsignedShort(xf);
	}
}
