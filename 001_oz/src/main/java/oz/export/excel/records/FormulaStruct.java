package oz.export.excel.records;

import oz.export.excel.ExcelWriter;

/**
 * FORMULA record (0x0006): the cell, the last result (a double), the option flags (1 always
 * recalculate, 2 calculate on load), the reserved chain field and the length of the parsed
 * formula tokens, which the caller writes right after.
 */
public class FormulaStruct extends CellStruct {
	public double result;
	public int options;
	public int formulaLength;

	/**
	 * @return the size of the fixed part, without the formula tokens
	 */
	@Override
	public int getSize() {
		return 22;
	}

	@Override
	public void write(ExcelWriter writer) {
		super.write(writer);
		writer.writeDouble(result);
		writer.writeUnsignedShort(options);
		writer.writeInt(0);
		writer.writeUnsignedShort(formulaLength);
	}
}
