/*
 * Collects shape property entries and writes them as one record of type 0xF00B: a six-byte fixed
 * part for each entry, then the data of every entry whose offset has bit 0x8000 set.
 */
package oz.export.packet2;


import app.core.OZ;
import app.core.ObjectList;
import oz.export.excel.ExcelWriter;

public class ShapePropertiesRecord extends BaseRecord {

	public ShapePropertiesRecord(int rowIndex, int columnIndex) {
		super(rowIndex, columnIndex);
	}

	protected ObjectList entries = new ObjectList(ShapeProperty.class);


	protected ShapeProperty newEntry() {
		ShapeProperty entry = new ShapeProperty();
		entries.add(entry);
		return entry;
	}

	@Override
	public int size() {
		int size = RecordHeader.recordSize();
		for (int i = 0; i < entries.size(); i++) {
			size += FixedSize.size();
			// Only flagged entries add their data length; e.g. one plain entry and one string
			// entry built from 3 bytes give 8 + 6 + 6 + 8 = 28.
			if ((((ShapeProperty) entries.get(i)).offset & 0x8000) != 0) {
				size += ((ShapeProperty) entries.get(i)).length;
			}
		}
		return size;
	}

	@Override
	public void write(ExcelWriter writer) {
		byte[] buffer = null;
		int length = 0;
		// The entry count goes into columnIndex, so writeHeader packs it into the header's
		// options.
		columnIndex = entries.size();
		writeHeader(0xF00B, size() - RecordHeader.recordSize(), writer);
		for (int i = 0; i < entries.size(); i++) {
			writer.writeUnsignedShort(((ShapeProperty) entries.get(i)).offset);
			writer.writeInt(((ShapeProperty) entries.get(i)).length);
			// Every flagged entry's data is written in order, after all the fixed entries,
			// matching what size() counts.
			if ((((ShapeProperty) entries.get(i)).offset & 0x8000) != 0) {
				buffer = ((ShapeProperty) entries.get(i)).data;
				length = ((ShapeProperty) entries.get(i)).length;
			}
		}
		// This pass writes the data blocks in entry order, so they follow the fixed parts in the
		// same order.
		if (buffer != null) {
			for (int i = 0; i < entries.size(); i++) {
				if ((((ShapeProperty) entries.get(i)).offset & 0x8000) != 0) {
					buffer = ((ShapeProperty) entries.get(i)).data;
					length = ((ShapeProperty) entries.get(i)).length;
					writer.write(buffer, 0, length);
				}
			}
		}
	}

	public void addEntry(int offset, int length) {
		ShapeProperty entry = newEntry();
		// Plain entries carry no data, and their length value goes only into the fixed part.
		entry.offset = offset;
		entry.length = length;
	}

	public void addStringEntry(int offset, byte[] data) {
		ShapeProperty entry = newEntry();
		// Two bytes per input byte plus two; e.g. 3 input bytes give 8, and the same figure
		// becomes the length.
		entry.data = new byte[2 + data.length * 2];
		encodeInto(data, 0, entry.data, 0);
		// Bit 0x8000 marks the entry as having data that write() appends.
		entry.offset = offset | 0x8000;
		entry.length = 2 + data.length * 2;
	}

	public static void encodeInto(byte[] raw, int start, byte[] text, int offset) {
		OZ.putUnicodeLittleFrom(text, OZ.prefixToString(raw, raw.length), offset);
	}

}
