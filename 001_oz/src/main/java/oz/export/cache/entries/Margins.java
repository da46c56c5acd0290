/*
 * Writes the five public short fields, margin0 to margin4 in that order, as 16-bit little-endian
 * values, giving a 10-byte record. Callers assign the fields directly, and each starts at 0.
 */
package oz.export.cache.entries;

import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;

public class Margins extends RecordWriter {
    public short margin0 = 0;
    public short margin1 = 0;
    public short margin2 = 0;
    public short margin3 = 0;
    public short margin4 = 0;

    public Margins() {
    }

    @Override
    public void write(BaseStream stream) {
        stream.writeInt16LE(this.margin0);
        stream.writeInt16LE(this.margin1);
        stream.writeInt16LE(this.margin2);
        stream.writeInt16LE(this.margin3);
        stream.writeInt16LE(this.margin4);
    }
}
