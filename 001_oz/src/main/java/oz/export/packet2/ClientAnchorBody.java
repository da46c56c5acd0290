package oz.export.packet2;

import oz.export.excel.ExcelWriter;

/**
 * Body of the client anchor record 0xF010: nine 16-bit values (index, top, bottom, left, right,
 * height, z-order, width, rotation), 18 bytes.
 */
public class ClientAnchorBody {

	public static int size() {
		return 9 * 2;
	}

	public int index = 0;
	public int top = 0;
	public int bottom = 0;
	public int left = 0;
	public int right = 0;
	public int height = 0;
	public int zOrder = 0;
	public int width = 0;
	public int rotation = 0;

	public void write(ExcelWriter writer) {
		writer.writeShort(index);
		writer.writeShort(top);
		writer.writeShort(bottom);
		writer.writeShort(left);
		writer.writeShort(right);
		writer.writeShort(height);
		writer.writeShort(zOrder);
		writer.writeShort(width);
		writer.writeShort(rotation);
	}
}
