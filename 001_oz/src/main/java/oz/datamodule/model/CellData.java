package oz.datamodule.model;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamException;

import java.io.IOException;
import java.util.Vector;

import oz.datamodule.io.ByteSink;

/**
 * The rows of one section of a data set: count records, each a Range of bytes in the row data of
 * the module. Kind 16 marks rows whose bytes stay where they were streamed (ranges copied as they
 * are); otherwise the module holds the bytes and writes them out section by section, from offset
 * on, and copyRanges gives the ranges in that new place.
 */
public class CellData {
	public int kind;
	private String name = "";
	private int offset;
	private int count;
	private int byteLength;
	private Vector ranges = new Vector();
	private byte[] data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getCount() {
		return count;
	}

	public void setRangeCount(int count) {
		this.count = count;
	}

	public int getByteLength() {
		return byteLength;
	}

	public void setByteLength(int byteLength) {
		this.byteLength = byteLength;
	}

	public Vector getRanges() {
		return ranges;
	}

	public void setRanges(Vector ranges) {
		this.ranges = ranges;
	}

	/** The row data the ranges point into, when the module holds it. */
	void setData(byte[] data) {
		this.data = data;
	}

	/** Reads the section header a store writes (Section.writeHeader): offset, count, name. */
	public void readHeader(CJDataInputStream in) throws IOException {
		offset = in.readInt();
		count = in.readInt();
		name = in.readUTF2();
	}

	/** Reads the count ranges a store writes (Section.writeRanges). */
	public void readRanges(CJDataInputStream in) throws IOException {
		ranges = new Vector();
		byteLength = 0;
		for (int i = 0; i < count; i++) {
			int pos = in.readInt();
			int len = in.readInt();
			ranges.add(new Range(pos, len));
			byteLength += len;
		}
	}

	/** The ranges of the rows once written from offset on, one after the other. */
	public void copyRanges(Vector target) {
		int pos = offset;
		for (int i = 0; i < count; i++) {
			Range r = (Range) ranges.get(i);
			target.add(new Range(pos, r.getLength()));
			pos += r.getLength();
		}
	}

	/** Writes the bytes of the rows, in row order; nothing when the module does not hold them. */
	public void write(CJDataOutputStream out) throws IOException {
		if (data == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			Range r = (Range) ranges.get(i);
			out.write(data, r.getOffset(), r.getLength());
		}
	}

	/** Writes the bytes of the rows to a sink, as write does. */
	public void setOutput(ByteSink sink) {
		if (data == null) {
			return;
		}
		try {
			for (int i = 0; i < count; i++) {
				Range r = (Range) ranges.get(i);
				sink.write(data, r.getOffset(), r.getLength());
			}
			sink.flush();
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}
}
