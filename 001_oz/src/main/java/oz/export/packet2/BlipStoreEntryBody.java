package oz.export.packet2;

import oz.export.excel.ExcelWriter;

/**
 * Body of the blip store entry record 0xF007: Windows and Mac blip types, a 16-byte id (left
 * zero), tag, blip size, reference count, delay offset and four unused bytes; 36 bytes.
 */
public class BlipStoreEntryBody {

	public static int size() {
		return 2 + 16 + 2 + 4 + 4 + 4 + 4;
	}

	public int kind = 0;
	public int extra = 0;
	public int color = 0;
	public int size = 0;
	public int code = 0;
	public int offset = 0;

	public void write(ExcelWriter writer) {
		writer.writeByte(kind);
		writer.writeByte(extra);
		for (int i = 0; i < 16; i++)
			writer.writeByte(0);
		writer.writeShort(color);
		writer.writeInt(size);
		writer.writeInt(code);
		writer.writeInt(offset);
		writer.writeInt(0);
	}
}
