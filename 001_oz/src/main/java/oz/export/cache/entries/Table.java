/*
 * Writes a table record, all little-endian: rows as a 32-bit value, then the column, header and
 * footer counts as 16-bit values. Four span values and one 16-bit width per column follow, and
 * borderWidth is widened to 32 bits at the end. With 3 columns that is 4+2+2+2+8+6+4 = 28 bytes.
 * setColumns must run before addSpan, because it sizes the per-column widths and sets them to
 * zero.
 */
package oz.export.cache.entries;

import app.core.ObjectList;
import app.core.ShortArray;
import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;

public class Table extends RecordWriter {
    public int rows;
    public short columns;
    public short headerRows;
    public short footerRows;
    public short[] spans = new short[4];
    ShortArray cells = new ShortArray();
    public short borderWidth;
    public short padding;
    public ObjectList cellFormats = new ObjectList(Margins.class);

    public Table() {
        this.rows = 6;
        this.columns = 0;
        this.headerRows = 0;
        this.footerRows = 0;
        this.borderWidth = 0;
        this.padding = 0;

        // Positions 1 to 4 map to spans[0] to spans[3], so spans ends as {510, 510, 141, 141}.
        setSpan(1, (short)510);
        setSpan(3, (short)141);
        setSpan(2, (short)510);
        setSpan(4, (short)141);
    }

    @Override
    public void write(BaseStream stream) {
        stream.writeInt32LE(this.rows);
        stream.writeInt16LE(this.columns);
        stream.writeInt16LE(this.headerRows);
        stream.writeInt16LE(this.footerRows);

        for(int i = 0; i < 4; ++i) {
            stream.writeInt16LE(this.spans[i]);
        }

        for(int j = 0; j < this.cells.size(); ++j) {
            stream.writeInt16LE(this.cells.get(j));
        }

        stream.writeInt32LE(this.borderWidth);
    }

    public void setColumns(short count) {
        this.columns = count;
        // Because the widths are resized and then zeroed, a second call discards every width built
        // up by addSpan.
        this.cells.setSize(this.columns);

        for(int i = 0; i < this.columns; ++i) {
            this.cells.set(i, (short)0);
        }

    }

    public void setHeaderRows(short count) {
        this.headerRows = count;
    }

    public void setSpan(int pos, short width) {
        switch(pos) {
            case 0:
                this.spans[0] = width;
                this.spans[1] = width;
                this.spans[2] = width;
                this.spans[3] = width;
                break;
            case 1:
                this.spans[0] = width;
                break;
            case 2:
                this.spans[1] = width;
                break;
            case 3:
                this.spans[2] = width;
                break;
            case 4:
                this.spans[3] = width;
        }

    }

    /**
     * Adds to the column's running width: setColumns(3) and then addSpan(1, 200) twice gives {0,
     * 400, 0}. A sum above 32767 wraps to a negative value in the short cast.
     */
    public void addSpan(int index, short width) {
        int val = this.cells.get(index);
        val += width;
        this.cells.set(index, (short)val);
    }
}
