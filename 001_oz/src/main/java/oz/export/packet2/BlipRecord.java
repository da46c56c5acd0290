/*
 * Writes an image record: a header whose type is 0xF018 plus the image type, a 17-byte block, then
 * the image data when the source has it.
 */
package oz.export.packet2;

import app.core.OZ;
import oz.export.excel.ExcelWriter;
import oz.export.excel.event.EventHandler;
import oz.export.sheet.ImageInfo;

public class BlipRecord extends BaseRecord {

	protected ImageInfo source;
	protected boolean hasData;


	public BlipRecord(int rowIndex, int columnIndex, ImageInfo source, boolean hasData) {
		super(rowIndex, columnIndex);
		this.source = source;
		this.hasData = hasData;
	}

	@Override
	public int size() {
		// Header, plus the 17-byte block, plus the image length.
		return source.getLength() + 17 + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		// The image type picks the value put in columnIndex, which writeHeader packs into the
		// header's options; any other type returns before anything is written.
		switch (source.getType()) {
		case 0x02:
			columnIndex = 0x03D4;
			break;
		case 0x03:
			columnIndex = 0x0216;
			break;
		case 0x05:
			columnIndex = 0x046A;
			break;
		case 0x06:
			columnIndex = 0x06E0;
			break;
		case 0x07:
			columnIndex = 0x07A8;
			if (source.getSubtype() == 0x0006) {
				EventHandler.handle();
			}
			break;
		default:
			return;
		}

		writeHeader(0xF018 + source.getType(), source.getLength() + 17, writer);
		byte[] buffer = new byte[0x2020];
		OZ.fill(buffer, 0, 0, 17);
		// Only types 0x02 and 0x03 copy 16 source bytes into the block; for other types those
		// bytes stay zero.
		if (source.getType() == 0x02 || source.getType() == 0x03) {
			for (int i = 0; i < 0x10; i++) {
				buffer[i] = (byte)source.getByte(i);
			}
		}
		// Last of the 17 bytes.
		buffer[0x10] = (byte)0x4C;

		writer.write(buffer, 0, 17);
		if (source.hasData()) {
			source.writeData(writer);
		}
	}

}
