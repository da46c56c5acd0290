/*
 * Holds one code entry of the codepage map: a code and its text. read takes a big-endian 16-bit
 * code, a 16-bit byte length and that many bytes, which are decoded as text.
 */
package oz.b.font;

import app.core.OZ;
import oz.export.stream.BaseStream;

/**
 * constant map entry
 */
public class ConstantEntry {
	public ConstantEntry(final int index, final String text) {
		this.text = text;
		this.index = index;
	}

	@Override
	public String toString() {
		return "cp" + this.index;
	}

	public static ConstantEntry read(final BaseStream reader) {
		final short index = reader.readInt16BE();
		final short textSize = reader.readInt16BE();
		// A negative length read from the stream makes this allocation throw.
		final byte[] data = new byte[textSize];
		reader.read(data, 0, textSize);
		String text = OZ.decodeUnicode(data, 0, false);
		return new ConstantEntry( index, text );
	}

	private String text;
	int index;
}
