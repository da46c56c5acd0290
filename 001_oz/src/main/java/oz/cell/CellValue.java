/*
 * Base cell value holding a scale, a width, a text and the empty and flag states, with typed
 * readers that parse the string returned by getRaw. Here getRaw returns the empty string and most
 * setters do nothing, so this class on its own carries only text, flag, scale, width and the empty
 * state. The parse methods split the raw text at separator positions and pass each piece to OZ's
 * lenient integer parser. They return -1 when the value is empty or a separator is missing.
 * writeTo serializes the stored state into a stream.
 */
package oz.cell;

import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Calendar;

import app.core.OZ;
import app.core.OZByteArray;
import game.client.util.CalendarEngine;
import oz.datamodule.io.CellFormat;

public class CellValue extends DataItem {
    protected int width;
    protected int scale;
    protected String text = "";
    protected boolean empty;
    protected boolean flag;

    /**
     * A new value starts empty with scale 1 and width 12, so the typed readers return their
     * defaults until setEmpty(false) is called.
     */
    public CellValue() {
        this.scale = 1;
        this.width = 12;
        this.empty = true;
    }

    /**
     * Argument order is scale first, then width.
     */
    public CellValue(int scale, int width) {
        this.scale = scale;
        this.width = width;
        this.empty = true;
    }

    public CellValue lookupChild(int n, int n2) {
        return null;
    }

    public String getDisplayText() {
        return this.getText();
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public int getScale() {
        return this.scale;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    /**
     * The result is the Calendar time in milliseconds multiplied by 1000. For "13:45:30", index is
     * 2 and lastIndex is 5, which gives hour "13", minute safeSubstring(raw, 3, 2) = "45" and
     * second "30". Fields that are not set, such as milliseconds, keep the values of the current
     * clock.
     */
    @Override
    public long parseTime() {
        if (this.empty) {
            return -1L;
        }
        String raw = this.getRaw();
        if (raw.equals("") || raw == null) {
            return -1L;
        }
        Calendar instance = Calendar.getInstance();
        if (instance == null) {
            return -1L;
        }
        final int index = raw.indexOf(58);
        final int lastIndex = raw.lastIndexOf(58);
        if (index == -1 || lastIndex == -1) {
            return -1L;
        }
        // Calendar field 11 is the 24-hour HOUR_OF_DAY; 12 and 13 are MINUTE and SECOND, and the date
        // stays at today.
        instance.set(11, OZ.parseIntLenient(OZ.safeSubstring(raw, 0, index)));
        instance.set(12, OZ.parseIntLenient(OZ.safeSubstring(raw, index + 1, lastIndex - (index + 1))));
        instance.set(13, OZ.parseIntLenient(OZ.substringFrom(raw, lastIndex + 1)));
        return instance.getTime().getTime() * 1000L;
    }

    /**
     * Splits "year-month-day" text at the first and last '-', as parseTime does with ':'. One is
     * subtracted so the month passed on is zero-based, and the time is set to midnight. The
     * CalendarEngine timestamp is returned as is, without the multiply by 1000 used in parseTime.
     */
    @Override
    public long parseDate() {
        if (this.empty) {
            return -1L;
        }
        final String raw = this.getRaw();
        if (raw.equals("") || raw == null) {
            return -1L;
        }
        final int index = raw.indexOf(45);
        final int lastIndex = raw.lastIndexOf(45);
        if (index == -1 || lastIndex == -1) {
            return -1L;
        }
        final int year = OZ.parseIntLenient(OZ.safeSubstring(raw, 0, index));
        final int month = OZ.parseIntLenient(OZ.safeSubstring(raw, index + 1, lastIndex - (index + 1))) - 1;
        final int day = OZ.parseIntLenient(OZ.substringFrom(raw, lastIndex + 1));
        final CalendarEngine calendarEngine = new CalendarEngine();
        calendarEngine.setDateTime(year, month, day, 0, 0, 0);
        return calendarEngine.getTimestamp();
    }

    /**
     * Unlike the other parsers, this one does not check the empty flag. The text splits at the
     * first space into a date part and a time part, each parsed as in parseDate and parseTime. The
     * fraction digits are parsed as one integer and set into field 14, so their meaning depends on
     * the digit count: "5" and "500" give different values.
     */
    @Override
    public long parseDateTime() {
        final String raw = this.getRaw();
        if (raw.equals("") || raw == null) {
            return -1L;
        }
        final int index = raw.indexOf(32);
        // The split point is the last '.'; with no fraction it is the end of the value and the
        // fraction counts as zero.
        final int dot = raw.lastIndexOf(46);
        final int max = dot == -1 ? raw.length() : dot;
        if (index == -1 || max == -1) {
            return -1L;
        }
        final String datePart = OZ.safeSubstring(raw, 0, index);
        final String timePart = OZ.safeSubstring(raw, index + 1, max - (index + 1));
        final String fractionPart = dot == -1 ? "0" : OZ.substringFrom(raw, max + 1);
        final int index2 = timePart.indexOf(58);
        final int lastIndex = timePart.lastIndexOf(58);
        if (index2 == -1 || lastIndex == -1) {
            return -1L;
        }
        final int hour = OZ.parseIntLenient(OZ.safeSubstring(timePart, 0, index2));
        final int minute = OZ.parseIntLenient(OZ.safeSubstring(timePart, index2 + 1, lastIndex - (index2 + 1)));
        final int second = OZ.parseIntLenient(OZ.substringFrom(timePart, lastIndex + 1));
        final int millis = OZ.parseIntLenient(fractionPart);
        final int index3 = datePart.indexOf(45);
        final int lastIndex2 = datePart.lastIndexOf(45);
        if (index3 == -1 || lastIndex2 == -1) {
            return -1L;
        }
        final int year = OZ.parseIntLenient(OZ.safeSubstring(datePart, 0, index3));
        final int month = OZ.parseIntLenient(OZ.safeSubstring(datePart, index3 + 1, lastIndex2 - (index3 + 1))) - 1;
        final int day = OZ.parseIntLenient(OZ.substringFrom(datePart, lastIndex2 + 1));
        final CalendarEngine calendarEngine = new CalendarEngine();
        calendarEngine.setDateTime(year, month, day, hour, minute, second);
        calendarEngine.setField(14, millis);
        return calendarEngine.getTimestamp();
    }

    @Override
    public boolean isEmpty() {
        return this.empty;
    }

    @Override
    public byte[] getBytes() {
        return null;
    }

    /**
     * An empty value returns 0, 0.0 or false without reading the raw text. getBoolean is true only
     * for exactly "TRUE" in upper case.
     */
    @Override
    public int getInt() {
        if (this.empty) {
            return 0;
        }
        return OZ.parseIntLenient(this.getRaw());
    }

    @Override
    public double getDouble() {
        if (this.empty) {
            return 0.0;
        }
        return OZ.parseDoubleLenient(this.getRaw());
    }

    @Override
    public boolean getBoolean() {
        if (this.empty) {
            return false;
        }
        return this.getRaw().equals("TRUE");
    }

    @Override
    public void setFormat(final CellFormat cellFormat) {
    }

    @Override
    public void setRaw(final String s) {
    }

    @Override
    public String getRaw() {
        return "";
    }

    @Override
    public String toString() {
        return this.getRaw();
    }

    @Override
    public boolean isFlag() {
        return this.flag;
    }

    @Override
    public void setLocked(boolean b) {
    }

    /**
     * Writes scale, width, text and flag in that order, so a reader must use the same order. The
     * empty state is not written.
     */
    public void writeTo(CJDataOutputStream cjDataOutputStream) throws IOException {
        cjDataOutputStream.writeInt(this.scale);
        cjDataOutputStream.writeInt(this.width);
        cjDataOutputStream.writeUTF2(this.text);
        cjDataOutputStream.writeBoolean(this.flag);
    }

    @Override
    public void setEmpty(final boolean empty) {
        this.empty = empty;
    }

    @Override
    public void readFrom(final OZByteArray ozByteArray, final int n) {
    }

    @Override
    public void setName(String s) {
    }

    @Override
    public void setIndex(int n) {
    }

    @Override
    public void setCount(int n) {
    }

    @Override
    public void setRatio(double n) {
    }

    @Override
    public void setOffset(double n) {
    }

    @Override
    public void writeExtra(CJDataOutputStream cjDataOutputStream) throws IOException {
    }

    @Override
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Equality depends only on the empty state, so two empty values with different text, width or
     * scale are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CellValue)) {
            return false;
        }
        final CellValue cellValue = (CellValue)o;
        return this.empty == cellValue.empty;
    }
}
