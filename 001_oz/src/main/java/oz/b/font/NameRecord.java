package oz.b.font;

import oz.export.stream.BaseStream;

/**
 * One record of the TrueType "name" table: platform, encoding, language and name ids, then the
 * length and the offset of the string in the table's string storage (six 16-bit big-endian
 * values).
 */
public class NameRecord {
	int platformId;
	int encodingId;
	int languageId;
	int nameId;
	int length;
	int offset;

	public NameRecord() {
		this.platformId = 0;
		this.encodingId = 0;
		this.languageId = 0;
		this.nameId = 0;
		this.length = 0;
		this.offset = 0;
	}

	public void read(BaseStream reader) {
		this.platformId = reader.readUInt16BE();
		this.encodingId = reader.readUInt16BE();
		this.languageId = reader.readUInt16BE();
		this.nameId = reader.readUInt16BE();
		this.length = reader.readUInt16BE();
		this.offset = reader.readUInt16BE();
	}
}
