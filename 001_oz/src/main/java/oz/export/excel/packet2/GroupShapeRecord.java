package oz.export.excel.packet2;

import oz.export.excel.ExcelWriter;
import oz.export.packet2.BaseRecord;
import oz.export.packet2.RecordHeader;

/**
 * Group shape record (type 0xF009) opening a shape group container: a sixteen-byte body holding the
 * group's left, top, right and bottom, all zero for the top group of a drawing.
 */
public class GroupShapeRecord extends BaseRecord {

	public GroupShapeRecord(int rowIndex, int columnIndex) {
		super(rowIndex, columnIndex);
	}

	@Override
	public int size() {
		return 16 + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		writeHeader(0xF009, totalSize(), writer);
		for (int i = 0; i < 4; i++) {
			writer.writeInt(0);
		}
	}
}
