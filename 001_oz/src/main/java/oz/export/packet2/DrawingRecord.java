/*
 * Writes a header of type 0xF008, then an 8-byte BoundsRecord with fixed values.
 */
package oz.export.packet2;

import oz.export.excel.ExcelWriter;

public class DrawingRecord extends BaseRecord {

	public DrawingRecord(int rowIndex, int columnIndex) {
		super(rowIndex, columnIndex);
	}

	@Override
	public int size() {
		return BoundsRecord.recordSize() + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		BoundsRecord bounds = new BoundsRecord();
		bounds.minValue = 0x00000003;
		bounds.maxValue = 0x00000401;
		// totalSize() here is the 8-byte bounds body, because size() adds only the header to it.
		writeHeader(0xF008, totalSize(), writer);
		bounds.write(writer);
	}


}
