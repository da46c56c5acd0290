package oz.export.excel.records;

import oz.export.excel.ExcelWriter;

/**
 * MERGEDCELLS record (0x00E5): the number of ranges and each merged range (first and last row,
 * first and last column). One record holds at most 1027 ranges.
 */
public class MergedCellsStruct {

	/**
	 * One merged range, with its edges as the sheet's MergedCell holds them: top and bottom the
	 * first and last column (XlsExporter.writeRange's first argument, as the layouts pass it), left
	 * and right the first and last row.
	 */
	public static class CellRange {
		public int top;
		public int bottom;
		public int left;
		public int right;
	}

	public static final int MAX_RANGES = 1027;

	public int count;
	public final CellRange[] ranges = new CellRange[MAX_RANGES];

	public MergedCellsStruct() {
		for (int i = 0; i < ranges.length; i++) {
			ranges[i] = new CellRange();
		}
	}

	public int getSize() {
		return 2 + count * 8;
	}

	public void write(ExcelWriter writer) {
		writer.writeUnsignedShort(count);
		for (int i = 0; i < count; i++) {
			writer.writeUnsignedShort(ranges[i].left);
			writer.writeUnsignedShort(ranges[i].right);
			writer.writeUnsignedShort(ranges[i].top);
			writer.writeUnsignedShort(ranges[i].bottom);
		}
	}
}
