package oz.export.excel.records;

import oz.export.excel.ExcelWriter;

/**
 * NUMBER record (0x0203): a cell holding an IEEE 754 double.
 */
public class NumberStruct extends CellStruct {
	public double value;

	@Override
	public int getSize() {
		return 14;
	}

	@Override
	public void write(ExcelWriter writer) {
		super.write(writer);
		writer.writeDouble(value);
	}
}
