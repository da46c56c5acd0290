/*
 * Reads one 16-byte record: a 4-byte tag, then big-endian length (low 24 bits kept), offset and
 * checksum.
 */
package oz.b.font;

import oz.export.stream.BaseStream;

public class TableRecord {
	public byte tag[] = new byte[4];
	public int length = 0;
	public int offset = 0;
	public long checksum = 0;

	public void read(BaseStream stream) {
		stream.read(this.tag, 0, 4);
		this.length = stream.readUInt32BE() & 0xFFFFFF;
		this.offset = stream.readUInt32BE();
		this.checksum = stream.readUInt32BE();
	}
}
