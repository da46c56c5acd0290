package oz.export.packet2;

import oz.export.excel.ExcelWriter;

/**
 * Body of the drawing record 0xF006 (drawing group header): the largest shape id, the number of
 * id clusters plus one, the number of shapes saved, the number of drawings saved, and one id
 * cluster (drawing id and shape ids used in it); six ints, 24 bytes.
 */
public class DrawingGroupBody {

	public static int size() {
		return 6 * 4;
	}

	public int ident = 0;
	public int kind = 0;
	public int first = 0;
	public int flagA = 0;
	public int flagB = 0;
	public int last = 0;

	public void write(ExcelWriter writer) {
		writer.writeInt(ident);
		writer.writeInt(kind);
		writer.writeInt(first);
		writer.writeInt(flagA);
		writer.writeInt(flagB);
		writer.writeInt(last);
	}
}
