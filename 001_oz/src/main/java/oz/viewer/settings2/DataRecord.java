/*
 * Holds one named entry with a label, a numeric size, a text value and a pair of offsets, and
 * moves it to and from the CJ binary streams. read and write use the same field order: three UTF2
 * strings around a long, then two doubles. copyTo copies all six fields into another record.
 */
package oz.viewer.settings2;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;

public class DataRecord {
    private String name = "";
    private String label = "";
    private long size = 0L;
    private String value = "";
    private double offsetX = 0.0D;
    private double offsetY = 0.0D;

    public DataRecord(ViewerContext context) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setSize(String text) {
        this.size = OZ.parseLongSafe(text);
    }

    public long getSize() {
        return this.size;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setOffsetX(double x) {
        this.offsetX = x;
    }

    public double getOffsetX() {
        return this.offsetX;
    }

    public void setOffsetY(double y) {
        this.offsetY = y;
    }

    public double getOffsetY() {
        return this.offsetY;
    }

    /**
     * Copies field by field; the strings are shared references, and String is immutable.
     */
    public void copyTo(DataRecord dest) {
        dest.name = this.name;
        dest.label = this.label;
        dest.size = this.size;
        dest.value = this.value;
        dest.offsetX = this.offsetX;
        dest.offsetY = this.offsetY;
    }

    /**
     * Version numbers here are negative. -1003 and any higher value, such as -1002, read the two
     * offsets. -1004 or lower stops after the value string and leaves the offsets as they were,
     * which is 0.0 on a new record.
     */
    public void read(CJDataInputStream stream, int version) throws IOException {
        this.name = stream.readUTF2();
        this.label = stream.readUTF2();
        this.size = stream.readLong();
        this.value = stream.readUTF2();
        if (version >= -1003) {
            this.offsetX = stream.readDouble();
            this.offsetY = stream.readDouble();
        }
    }

    /**
     * The offsets are written for every version, in the same order read takes them.
     */
    public void write(CJDataOutputStream stream, int version) throws IOException {
        stream.writeUTF2(this.name);
        stream.writeUTF2(this.label);
        stream.writeLong(this.size);
        stream.writeUTF2(this.value);
        stream.writeDouble(this.offsetX);
        stream.writeDouble(this.offsetY);
    }
}
