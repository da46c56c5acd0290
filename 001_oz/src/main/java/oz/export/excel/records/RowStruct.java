package oz.export.excel.records;

import oz.export.excel.ExcelWriter;

/**
 * ROW record (0x0208) of a sheet row: the row number (row1), the first and last column fields
 * (row2, rowCount), the height in twips (colCount), two reserved fields, the option flags
 * (columnIndex; 0x40 marks a height of its own) and the XF index of the row (rowIndex).
 */
public class RowStruct {
	public int row1;
	public int row2;
	public int rowCount;
	public int colCount;
	public int reserved1;
	public int reserved2;
	public int columnIndex;
	public int rowIndex;

	public int getSize() {
		return 16;
	}

	public void write(ExcelWriter writer) {
		writer.writeUnsignedShort(row1);
		writer.writeUnsignedShort(row2);
		writer.writeUnsignedShort(rowCount);
		writer.writeUnsignedShort(colCount);
		writer.writeUnsignedShort(reserved1);
		writer.writeUnsignedShort(reserved2);
		writer.writeUnsignedShort(columnIndex);
		writer.writeUnsignedShort(rowIndex);
	}
}
