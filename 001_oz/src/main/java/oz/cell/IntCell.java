/*
 * Holds one int for a cell plus the inherited empty flag. The value can be filled from a
 * CellFormat, from text or from an index, and equality compares both the value and the flag.
 */
package oz.cell;

import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import oz.datamodule.io.CellFormat;

public class IntCell extends CellValue {
    private int value;

    public IntCell() {
        this.value = 0;
    }

    public IntCell(int fldNo, int fldType) {
        super(fldNo, fldType);
        this.value = 0;
    }

    @Override
    public String getRaw() {
        return String.valueOf(this.value);
    }

    @Override
    public int getInt() {
        return this.value;
    }

    @Override
    public double getDouble() {
        return (double)this.value;
    }

    @Override
    public void setFormat(CellFormat format) {
        int data = format.readInt();
        // Integer.MIN_VALUE marks an empty cell
        this.empty = (data == Integer.MIN_VALUE);
        // An empty cell keeps value 0, so getInt returns 0 and getRaw returns "0".
        if (this.empty) {
            this.value = 0;
        }
        else {
            this.value = data;
        }
    }

    @Override
    public void setRaw(String raw) {
        // When OZ.parseInt throws NumberFormatException, the cell is marked empty but its previous
        // value is left unchanged.
        try {
            this.value = OZ.parseInt(raw);
            this.empty = false;
        }
        catch (NumberFormatException e) {
            this.empty = true;
        }
    }

    @Override
    public void setEmpty(boolean empty) {
        super.setEmpty(empty);
        if (empty) {
            this.value = 0;
        }
    }

    @Override
    public void setIndex(int idx) {
        this.value = idx;
    }

    @Override
    public void writeExtra(CJDataOutputStream out) throws IOException {
        // writeShort writes only the low 16 bits, so 70000 is written as 4464.
        out.writeShort(this.value);
    }

    @Override
    public CellValue lookupChild(int fldno, int fldtype) {
        // Returns a new IntCell with the given field number and type and a value of 0. This cell's
        // value is not copied.
        return new IntCell(fldno, fldtype);
    }

    /**
     * An argument that is not an IntCell, or null, is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntCell)) {
            return false;
        }
        IntCell cell = (IntCell)o;
        if (this.empty != cell.empty ||
            this.value != cell.value) {
            return false;
        }
        return true;
    }

    /**
     * dst must be an IntCell, otherwise the cast throws ClassCastException.
     */
    @Override
    public void copyTo(DataItem dst) {
        ((CellValue)dst).empty = this.empty;
        ((IntCell)dst).value = this.value;
    }
}
