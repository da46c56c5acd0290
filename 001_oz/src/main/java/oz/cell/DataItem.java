package oz.cell;

import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZByteArray;
import oz.datamodule.io.CellFormat;

/**
 * Base of every field item of a data set: a value cell (CellValue and its typed subclasses), the
 * empty NullValue and the column descriptors. The kind is the first and the SQL type the second
 * number the items are made with (kind 1 is a data field, kind 2 a calculated field).
 */
public abstract class DataItem {

    public abstract int getScale();

    public abstract int getWidth();

    public abstract String getText();

    public abstract String getRaw();

    public abstract void setRaw(String s);

    public abstract byte[] getBytes();

    public abstract long parseDate();

    public abstract long parseTime();

    public abstract long parseDateTime();

    public abstract int getInt();

    public abstract double getDouble();

    public abstract boolean getBoolean();

    public abstract boolean isEmpty();

    public abstract void setEmpty(boolean empty);

    public abstract boolean isFlag();

    public abstract void setFlag(boolean flag);

    public abstract void setLocked(boolean locked);

    public abstract void setName(String name);

    public abstract void setIndex(int index);

    public abstract void setCount(int count);

    public abstract void setRatio(double ratio);

    public abstract void setOffset(double offset);

    public abstract void writeExtra(CJDataOutputStream out) throws IOException;

    public String getDisplayText() {
        return getText();
    }

    /**
     * The kind the item was made with: 1 for a data field, 2 for a calculated field.
     */
    public int getKind() {
        return getScale();
    }

    /**
     * The java.sql.Types code of the item.
     */
    public int getSqlType() {
        return getWidth();
    }

    public int getSize() {
        return getWidth();
    }

    /**
     * The field name: the text the item was read with.
     */
    public String getName() {
        return getText();
    }

    /**
     * The raw text of the item; for a calculated field this is its formula.
     */
    public String text() {
        return getRaw();
    }

    /**
     * Sets the value from its text form.
     */
    public void setString(String s) {
        setRaw(s);
    }

    /**
     * Typed setters store the value in its text form; subclasses holding binary values read it
     * back in setRaw.
     */
    public void setBoolean(boolean b) {
        setRaw(b ? "TRUE" : "FALSE");
    }

    public void setSmallInt(int i) {
        setRaw(String.valueOf(i));
    }

    public void setInt(int i) {
        setRaw(String.valueOf(i));
    }

    public void setLong(long l) {
        setRaw(String.valueOf(l));
    }

    public void setFloat(float f) {
        setRaw(String.valueOf(f));
    }

    public void setDouble(double d) {
        setRaw(String.valueOf(d));
    }

    public void setFormat(CellFormat format) {
    }

    public void assign(CellFormat format) {
        setFormat(format);
    }

    public void setTimestamp(long t) {
    }

    public void readFrom(OZByteArray data, int offset) {
    }

    /**
     * Copies the value of this item into another item of the same class.
     */
    public void copyTo(DataItem dest) {
        dest.setEmpty(isEmpty());
        if (!isEmpty()) {
            dest.setRaw(getRaw());
        }
        dest.setFlag(isFlag());
    }
}
