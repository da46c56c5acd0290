/*
 * Reads and writes the six-byte header of a name table: version, record count and flags, each as a
 * big-endian 16-bit value.
 */
package oz.b.font;

import app.core.ObjectList;
import oz.export.stream.BaseStream;

/**
 * Name table record
 */
public class RecordTable {
	int version;
	int count;
	int flags;

	ObjectList records = new ObjectList(NameRecord.class);


    public RecordTable() {
        this.version = 0;
        this.count = 0;
        this.flags = 0;
    }

    public void read( BaseStream reader ) {
        // first 6 bytes of the table
        this.version = reader.readUInt16BE();
        this.count = reader.readUInt16BE();
        this.flags = reader.readUInt16BE();
		// The list is sized to count and filled with fresh NameRecord objects; their fields are
		// not read from the stream here.
		this.records.setSize(this.count);
		for (int i=0; i < this.count; i++) {
			this.records.set(i, new NameRecord());
		}
    }

    /**
     * Only the header is written, never the records.
     */
    public void write( BaseStream writer ) {
        writer.writeInt16BE( this.version );
        writer.writeInt16BE( this.count );
        writer.writeInt16BE( this.flags );
    }
}
