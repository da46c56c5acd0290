/*
 * Two ints, first then second, eight bytes, matching recordSize.
 */
package oz.export.packet2;

import oz.export.excel.ExcelWriter;

public class IndexPairRecord {

	public int first, second;


	public static int recordSize() {
		return 8;
	}

	public void write(ExcelWriter writer) {
		writer.writeInt(first);
		writer.writeInt(second);
	}
}
