package oz.export.packet2;

import oz.export.excel.ExcelWriter;
import oz.export.sheet.ImageInfo;

/**
 * Blip record whose body is built from the image unless it is locked; a locked record writes an
 * entry holding only its color.
 */
public class BlipStoreEntryRecord extends BlipRecord {

	private boolean locked;

	public BlipStoreEntryRecord(int rowIndex, int columnIndex, ImageInfo image, boolean hasExtra, boolean locked) {
		super(rowIndex, columnIndex, image, hasExtra);
		this.locked = locked;
	}

	@Override
	public int size() {
		return BlipStoreEntryBody.size() + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		BlipStoreEntryBody entry = new BlipStoreEntryBody();
		entry.color = 0xFF;
		if (!locked) {
			entry.kind = source.getType();
			entry.extra = entry.kind;
			entry.size = source.getLength() + 25;
			entry.offset = source.getOffset();
			entry.code = 0x02E2;
			// Changes the options written by the header below, so this assignment must come before
			// writeHeader.
			columnIndex = entry.kind;
		}
		// The length counts the image length plus 17 on top of the entry body and one header size,
		// so it exceeds the bytes this method writes itself.
		writeHeader(0xF007, source.getLength() + 17 + totalSize() + RecordHeader.recordSize(), writer);
		entry.write(writer);
	}

}
