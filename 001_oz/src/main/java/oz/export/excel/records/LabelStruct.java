package oz.export.excel.records;

import oz.export.excel.ExcelWriter;

/**
 * LABEL record (0x0204) of the BIFF5/7 format: a cell with its text inline as 8-bit characters,
 * preceded by their count.
 */
public class LabelStruct extends CellStruct {
	public int length;
	public byte[] text = new byte[0];

	@Override
	public int getSize() {
		return 8 + length;
	}

	@Override
	public void write(ExcelWriter writer) {
		super.write(writer);
		writer.writeUnsignedShort(length);
		if (length > 0) {
			writer.write(text, 0, length);
		}
	}
}
