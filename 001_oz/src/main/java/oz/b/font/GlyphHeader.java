/*
 * Carries a fixed-layout header that is read from and written to a BaseStream, field by field in
 * big-endian order. The field order runs: magic, tag, flags, checksum, timestamp, length, bounds,
 * panose, the four style shorts, the two offsets and the three code and count shorts. write
 * follows the same order as read but writes 0 where flags would go, and returns the stream size
 * just before that slot, so the caller can patch the 32-bit value there later. Any change to one
 * method's order must be mirrored in the other.
 */
package oz.b.font;

import oz.export.stream.BaseStream;

/**
 * glyph header
 */
public class GlyphHeader {

	/**
	 * ctor
	 */
	public GlyphHeader() {
		for(int i=0; i<4; i++) {
			this.magic[i] = 0;
		}
		this.tag = 0;
		this.flags = 0;
		this.checksum = 0;
		this.timestamp = 0;
		this.length = 0;
		for(int i=0; i<8; i++) {
			this.bounds[i] = 0;
		}
		for(int i=0; i<8; i++) {
			this.panose[i] = 0;
		}
		this.weight = 0;
		this.width = 0;
		this.slope = 0;
        this.style = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.minCode = 0;
		this.maxCode = 0;
		this.glyphCount = 0;
	}

	public void read(final BaseStream reader ) {
		reader.read(this.magic,0,4);
		this.tag = reader.readUInt32BE();
		this.flags = reader.readUInt32BE();
		this.checksum = reader.readUInt32BE();
		// Unsigned 16-bit values are kept in ints so that values above 32767 stay positive.
		this.timestamp = reader.readUInt16BE();
		this.length = reader.readUInt16BE();
		reader.read(this.bounds,0,8);
		reader.read(this.panose,0,8);
		this.weight = reader.readInt16BE();
		this.width = reader.readInt16BE();
		this.slope = reader.readInt16BE();
        this.style = reader.readInt16BE();
		this.offsetX = reader.readUInt16BE();
		this.offsetY = reader.readUInt16BE();
		this.minCode = reader.readInt16BE();
		this.maxCode = reader.readInt16BE();
		this.glyphCount = reader.readInt16BE();
	}

	public int write(final BaseStream writer) {
		writer.write(this.magic,0, 4);

		writer.writeInt32BE(this.tag);
		// pos is the offset of the flags slot, captured before the placeholder is written.
		final int pos = writer.getSize();
		// A zero placeholder takes the place of this.flags; the caller fills it in using the
		// returned position.
		writer.writeInt32BE(0);
		writer.writeInt32BE(this.checksum);

		writer.writeInt16BE(this.timestamp);
		writer.writeInt16BE(this.length);
		writer.write(this.bounds,0,8);
		writer.write(this.panose,0,8);
		writer.writeShortBE(this.weight);
		writer.writeShortBE(this.width);
		writer.writeShortBE(this.slope);
        writer.writeShortBE(this.style);
		writer.writeInt16BE(this.offsetX);
		writer.writeInt16BE(this.offsetY);
		writer.writeShortBE(this.minCode);
		writer.writeShortBE(this.maxCode);
		writer.writeShortBE(this.glyphCount);

		// The returned value is the position of the flags slot, not the number of bytes written.
		return pos;
	}

	public byte[] magic = new byte[4];// length 4

	public int tag;
	public int flags;
	public int checksum;
	public int timestamp;
	public int length;

	public byte[] bounds = new byte[8];
	public byte[] panose = new byte[8];
	public short weight;
	public short width;
	public short slope;
    public short style;

	public int offsetX;
	public int offsetY;
	public short minCode;
	public short maxCode;
	public short glyphCount;
}
