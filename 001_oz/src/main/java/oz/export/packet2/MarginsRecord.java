/*
 * Four ints written in the order left, right, top, bottom; recordSize counts 4 × 4 = 16 bytes.
 */
package oz.export.packet2;

import oz.export.excel.ExcelWriter;

public class MarginsRecord {

	public int left, right, top, bottom;


	public static int recordSize() {
		return 4 * 4;
	}

	public void write(ExcelWriter writer) {
		writer.writeInt(left);
		writer.writeInt(right);
		writer.writeInt(top);
		writer.writeInt(bottom);
	}

}
