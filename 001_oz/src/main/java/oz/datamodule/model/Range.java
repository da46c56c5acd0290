package oz.datamodule.model;

import java.io.IOException;

import common.io.CJDataOutputStream;

/**
 * Where the bytes of one streamed record lie: its offset and its length. -1 marks a record not
 * written yet.
 */
public class Range {
	private final int offset;
	private final int length;

	public Range(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/** Writes offset and length. */
	public void write(CJDataOutputStream out) throws IOException {
		out.writeInt(offset);
		out.writeInt(length);
	}
}
