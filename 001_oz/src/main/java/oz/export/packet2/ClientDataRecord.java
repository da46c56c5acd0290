/*
 * Header-only record of type 0xF011.
 */
package oz.export.packet2;

import oz.export.excel.ExcelWriter;

public class ClientDataRecord extends BaseRecord {

	public ClientDataRecord(int rowIndex, int columnIndex) {
		super(rowIndex, columnIndex);
	}

	@Override
	public int size() {
		return RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		// totalSize() is size() less the header, so the header carries a length of zero.
		writeHeader(0xF011, totalSize(), writer);
	}


}
