/*
 * Packs several small settings into one int and writes it as a single 32-bit little-endian value.
 * Each setter first clears its own bit range with a negative mask and then ORs in the new bits, so
 * in-range values can be set in any order and set again. Layout: index in bits 0-5, level 6-9,
 * start 10-15 plus bit 30, end 16-21 plus bit 31, column 22-25, row 26-29.
 */
package oz.export.cache.entries;

import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;

public class StyleFlags extends RecordWriter {
    private int flags = 0;

    public StyleFlags() {
    }

    @Override
    public void write(BaseStream stream) {
        stream.writeInt32LE(this.flags);
    }

    public void setIndex(int index) {
        this.flags &= -64;
        this.flags |= index & 0x3F;
    }

    public void setLevel(int level) {
        this.flags &= -961;
        this.flags |= (level & 0xF) << 6;
    }

    public void setStart(int start) {
        this.flags &= -64513;

        // values from 7 on are stored three lower, with bit 30 marking 7 to 9
        int v = start & 0x3F;
        // Example: start 5 stores 5 with bit 30 clear, start 8 stores 5 with bit 30 set, and start
        // 10 stores 7 with bit 30 clear.
        if (v < 7) {
            v = start;
        } else {
            v = start - 3;
        }
        this.flags |= v << 10;

        this.flags &= -1073741825;
        boolean special = this.isSpecial(start);
        int vb = special ? 1 : 0;
        this.flags |= (vb & 0x1) << 30;
    }

    /**
     * True only for 7, 8 and 9.
     */
    private boolean isSpecial(int value) {
        boolean flag = true;
        if (value != 7) {
            if (value == 8) {
                flag = true;
            } else if (value == 9) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    public void setEnd(int end) {
        this.flags &= -4128769;

        // values from 7 on are stored three lower, with bit 31 marking 7 to 9
        int v = end & 0x3F;
        if (v < 7) {
            v = end;
        } else {
            v = end - 3;
        }
        this.flags |= v << 16;

        this.flags &= 2147483647;
        boolean special = this.isSpecial(end);
        int vb = special ? 1 : 0;
        // Setting bit 31 makes flags a negative int.
        this.flags |= (vb & 0x1) << 31;
    }

    public void setColumn(int column) {
        this.flags &= -62914561;

        // Column and row keep only their low four bits, so column 17 is stored as 1.
        int v = column & 0xF;
        this.flags |= v << 22;
    }

    public void setRow(int row) {
        this.flags &= -1006632961;

        int v = row & 0xF;
        this.flags |= v << 26;
    }
}
