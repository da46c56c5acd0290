/*
 * Reads a table directory header, a 32-bit version, a 16-bit record count and three more 16-bit
 * fields, then that many TableRecords into entries, replacing earlier ones.
 */
package oz.b.font;

import app.core.ObjectList;
import oz.export.stream.BaseStream;

public class GlyphTable {
	int version;
	int count;
	int flagsA;
	int flagsB;
	int flagsC;
	
	public GlyphTable() {
		this.version = 0;
		this.count = 0;
		this.flagsA = 0;
		this.flagsB = 0;
		this.flagsC = 0;
	}
	
	public void reset() {
		this.entries.clear();
	}
	
	ObjectList entries = new ObjectList(TableRecord.class);
	
	public void read(BaseStream stream) {
		this.reset();
		this.version = stream.readUInt32BE();
		this.count = stream.readUInt16BE();
		this.flagsA = stream.readUInt16BE();
		this.flagsB = stream.readUInt16BE();
		this.flagsC = stream.readUInt16BE();
		this.entries.setSize(this.count);
		for(int i = 0;i < this.count;++i) {
			TableRecord record = new TableRecord();
			record.read(stream);
			this.entries.set(i, record);
		}
	}

	public void write(BaseStream stream) {
		stream.writeInt32BE(this.version);
		// write() emits only the header, with the constant 13 where read() takes the count, and no
		// records.
		stream.writeInt16BE(13);
		stream.writeInt16BE(this.flagsA);
		stream.writeInt16BE(this.flagsB);
		stream.writeInt16BE(this.flagsC);
	}

}
