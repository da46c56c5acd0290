package oz.export.excel.records;

import oz.export.excel.ExcelWriter;

/**
 * LABELSST record (0x00FD) of BIFF8: a text cell referring to the shared string table.
 */
public class LabelSstStruct extends CellStruct {
	public int sstIndex;

	@Override
	public int getSize() {
		return 10;
	}

	@Override
	public void write(ExcelWriter writer) {
		super.write(writer);
		writer.writeInt(sstIndex);
	}
}
