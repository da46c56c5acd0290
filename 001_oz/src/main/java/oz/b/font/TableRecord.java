package oz.b.font;

import oz.export.stream.BaseStream;

/**
 * One table-directory record: tag, length, offset and checksum.
 */
public class TableRecord {
	public byte tag[] = new byte[4];
	public long length = 0L;
	public int offset = 0;
	public int checksum = 0;

	public void read(BaseStream stream) {
		stream.read(this.tag, 0, 4);
		// Only the low 24 bits of the length are kept, so a value of 0x01000010 becomes 0x10.
		this.length = (long)stream.readUInt32BE() & (long)0xFFFFFF;
		this.offset = stream.readUInt32BE();
		this.checksum = stream.readUInt32BE();
	}
}
