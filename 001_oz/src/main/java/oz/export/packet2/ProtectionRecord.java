package oz.export.packet2;

import oz.export.excel.ExcelWriter;
import oz.export.sheet.ImageInfo;

/**
 * Series record whose body is built from the image unless it is locked; a locked record writes a
 * grid holding only its color.
 */
public class ProtectionRecord extends BlipRecord {

	private boolean locked;

	public ProtectionRecord(int rowIndex, int columnIndex, ImageInfo image, boolean hasExtra, boolean locked) {
		super(rowIndex, columnIndex, image, hasExtra);
		this.locked = locked;
	}

	@Override
	public int size() {
		return NumberGrid.size() + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		NumberGrid numberGrid = new NumberGrid();
		numberGrid.color = 0xFF;
		if (!locked) {
			numberGrid.kind = source.getType();
			numberGrid.extra = numberGrid.kind;
			numberGrid.size = source.getLength() + 25;
			numberGrid.offset = source.getOffset();
			numberGrid.code = 0x02E2;
			// Changes the options written by the header below, so this assignment must come before
			// writeHeader.
			columnIndex = numberGrid.kind;
		}
		// The length counts the image length plus 17 on top of the grid body and one header size,
		// so it exceeds the bytes this method writes itself.
		writeHeader(0xF007, source.getLength() + 17 + totalSize() + RecordHeader.recordSize(), writer);
		numberGrid.write(writer);
	}

}
