/*
 * Writes a header of type 0xF006, then a DrawingGroupBody whose fields are derived from
 * colorIndex.
 */
package oz.export.packet2;

import oz.export.excel.ExcelWriter;

public class DrawingGroupRecord extends BaseRecord {

	private int colorIndex;


	public DrawingGroupRecord(int rowIndex, int columnIndex, int colorIndex) {
		super(rowIndex, columnIndex);
		this.colorIndex = colorIndex;
	}

	@Override
	public int size() {
		return DrawingGroupBody.size() + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		DrawingGroupBody group = new DrawingGroupBody();
		// With colorIndex 2, ident is 0x403 and first and last are both 3.
		group.ident = 0x401 + colorIndex;
		group.kind = 0x0002;
		group.first = colorIndex + 1;
		group.flagA = 0x0001;
		group.flagB = 0x0001;
		group.last = colorIndex + 1;
		writeHeader(0xF006, totalSize(), writer);
		group.write(writer);
	}
}
