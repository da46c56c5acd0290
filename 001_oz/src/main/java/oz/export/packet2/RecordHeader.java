package oz.export.packet2;

import oz.export.excel.ExcelWriter;

/**
 * Header written in front of every record.
 */
public class RecordHeader {

	/**
	 * Unsigned short options, unsigned short type and int length, eight bytes ahead of every
	 * record body.
	 */
	public static int recordSize() {
		return 2 + 2 + 4;
	}

	public int options = 0;
	public int type = 0;
	public int length = 0;

	/* Writes the header. */
	public void write(ExcelWriter writer) {
		writer.writeUnsignedShort(options);
		writer.writeUnsignedShort(type);
		writer.writeInt(length);
	}

}
