package oz.dm;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The most rows a data set is to be fetched with, as the data module request carries it (the
 * count, then the set name).
 */
public class MaxRowsOfSet {

	public String setName;
	public int maxRows;

	public MaxRowsOfSet(String setName, int maxRows) {
		this.setName = setName;
		this.maxRows = maxRows;
	}

	public void write(OZDataOutputStream out) throws IOException {
		out.writeInt(maxRows);
		out.writeUTF2(setName);
	}

	public static MaxRowsOfSet read(OZDataInputStream in) throws IOException {
		int max = in.readInt();
		return new MaxRowsOfSet(in.readUTF2(), max);
	}
}
