/*
 * Writes a header of type 0xF11E, then four fixed ints through a MarginsRecord.
 */
package oz.export.packet2;

import oz.export.excel.ExcelWriter;

public class SplitMenuColorsRecord extends BaseRecord {

	public SplitMenuColorsRecord(int rowIndex, int columnIndex) {
		super(rowIndex, columnIndex);
	}

	@Override
	public int size() {
		return MarginsRecord.recordSize() + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		MarginsRecord margins = new MarginsRecord();
		margins.left = 0x0800000D;
		margins.right = 0x0800000C;
		margins.top = 0x08000017;
		margins.bottom = 0x100000F7;
		// The length is size() less the header, which is the 16-byte body.
		writeHeader(0xF11E, size() - RecordHeader.recordSize(), writer);
		margins.write(writer);
	}

}
