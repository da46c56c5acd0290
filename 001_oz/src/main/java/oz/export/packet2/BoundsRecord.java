/*
 * Two ints, minValue then maxValue, eight bytes, as recordSize reports.
 */
package oz.export.packet2;

import oz.export.excel.ExcelWriter;

public class BoundsRecord {

	public int minValue, maxValue;


	public static int recordSize() {
		return 8;
	}

	public void write(ExcelWriter writer) {
		writer.writeInt(minValue);
		writer.writeInt(maxValue);
	}
}
