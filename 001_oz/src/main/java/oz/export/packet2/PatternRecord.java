package oz.export.packet2;

import oz.export.excel.ExcelWriter;

/**
 * Writes a record of type 0xF006 whose body fields all derive from the color index.
 */
public class PatternRecord extends BaseRecord {

	private int colorIndex;


	public PatternRecord(int rowIndex, int columnIndex, int colorIndex) {
		super(rowIndex, columnIndex);
		this.colorIndex = colorIndex;
	}

	@Override
	public int size() {
		return paper.size() + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		paper previousPaper = new paper();
		// With color index 3, ident is 0x404 and first and last are both 4.
		previousPaper.ident = 0x401 + colorIndex;
		previousPaper.kind = 0x0002;
		previousPaper.first = colorIndex + 1;
		previousPaper.flagA = 0x0001;
		previousPaper.flagB = 0x0001;
		previousPaper.last = colorIndex + 1;
		writeHeader(0xF006, totalSize(), writer);
		previousPaper.write(writer);
	}
}
