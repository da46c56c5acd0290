package oz.export.excel.records;

import oz.export.excel.ExcelWriter;

/**
 * BOOLERR record (0x0205): a boolean (error 0, value 0 or 1) or an error code (error 1, value
 * such as 0x07 #DIV/0!).
 */
public class BoolErrStruct extends CellStruct {
	public int value;
	public int error;

	@Override
	public int getSize() {
		return 8;
	}

	@Override
	public void write(ExcelWriter writer) {
		super.write(writer);
		writer.writeByte(value);
		writer.writeByte(error);
	}
}
