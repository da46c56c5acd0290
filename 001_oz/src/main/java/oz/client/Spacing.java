/*
 * Describes a line width as either one number or a list of positive numbers, parsed from a space
 * separated string, serialized to CJData streams and printed back. When a list is kept, value
 * holds its first element, and getSum adds up the list rather than using value.
 */
package oz.client;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import app.core.DoubleArray;

public class Spacing {
    /**
     * Null when one number is enough; value is then the whole width.
     */
    private DoubleArray values;
    private double value;

    public Spacing(double left_right) {
        value = left_right;
    }

    /**
     * Empty input leaves value at 0 and values null. Only positive numbers survive the split, and
     * an even count loses its last entry: "1 2 3 4" keeps [1, 2, 3] with value 1, while "0 6"
     * keeps just 6, as value.
     */
    public Spacing(String rect) {
        rect = OZ.trim2(rect);
        if (rect.length() < 1)
            return;

        int i0 = 0;
        int i = rect.indexOf(' ', i0);
        if (i < 0) {
            value = OZ.parseDoubleLenient(rect);
            return;
        }

        values = new DoubleArray();
        do {
            String s = OZ.safeSubstring(rect, i0, i - i0);
            s = OZ.trim2(s);
            double f = OZ.parseDoubleLenient(s);
            if (f > 0) {
                values.push(f);
            }
            i0 = i + 1;
            i = rect.indexOf(' ', i0);
        } while (i != -1 && i0 < rect.length());

        // Picks up the text after the last space, which the loop itself never parses.
        String s = OZ.right(rect, rect.length() - i0);
        s = OZ.trim2(s);
        double f = OZ.parseDoubleLenient(s);
        if (f > 0) {
            values.push(f);
        }
        // With no numbers kept, value stays at its default of 0.
        if (values.length() < 1)
            values = null;
        else if (values.length() < 2) {
            value = values.get(0);
            values = null;
        } else {
            value = values.get(0);
            if (values.length() % 2 == 0) {
                values.pop();
            }
        }
    }

    /**
     * Mirrors writeTo: a float value, then a flag, and when the flag is set an int count followed
     * by that many floats.
     */
    public Spacing(CJDataInputStream r, int version) throws IOException {
        super();
        value = OZ.readFloatOrNan(r);
        if (r.readBoolean()) {
            values = new DoubleArray();
            int len = r.readInt();
            for (int i = 0; i < len; i++) {
                values.addIndex(OZ.readFloatOrNan(r));
            }
        }
    }

    public DoubleArray getValues() {
        return values;
    }

    /** The whole width of the line: getSum(). */
    public double getWidth() {
        return getSum();
    }

    /**
     * Adds the first entry and then (n-1)/2 pairs after it: [1, 2, 3] gives 1 + (2 + 3) = 6. For
     * an odd-length list that covers every entry; an even-length list read from a stream leaves
     * its last entry out.
     */
    public double getSum() {
        if (values != null) {
            int length = (values.length() - 1) / 2;
            double sum = values.get(0);
            for (int i = 0; i < length; i++) {
                sum += values.get(i * 2 + 1) + values.get(i * 2 + 2);
            }
            return sum;
        } else {
            return value;
        }
    }

    /**
     * Entries are joined by single spaces, and each integral entry goes through the int overload.
     */
    public String toString() {
        if (values != null) {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < values.length(); i++) {
                double v = values.get(i);
                int intV = (int) v;
                if (i > 0)
                    sb.append(' ');
                if (intV == v)
                    sb.append(OZ.toStringOf(intV));
                else
                    sb.append(OZ.toStringOf(v));
            }
            return sb.toString();
        } else {
            int intValue = (int) value;
            if (intValue == value)
                return OZ.toStringOf(intValue);
            return OZ.toStringOf(value);
        }
    }

    /**
     * With lists on both sides only the lists are compared, and value is ignored; a list on one
     * side only makes the two unequal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Spacing))
            return false;
        Spacing x = (Spacing) obj;
        DoubleArray v1 = this.getValues();
        DoubleArray v2 = x.getValues();
        if (v1 != null && v2 != null) {
            if (v1.length() != v2.length())
                return false;
            for (int i = 0; i < v1.length(); i++) {
                if (v2.get(i) != v1.get(i))
                    return false;
            }
            return true;
        } else if (v1 == null && v2 == null)
            return value == x.value;
        return false;
    }

    public void writeTo(CJDataOutputStream w, int version) throws IOException {
        OZ.writeFloatOrNan(w, (float) value);
        if (values != null) {
            w.writeBoolean(true);
            int len = values.length();
            w.writeInt(len);
            for (int i = 0; i < len; i++) {
                OZ.writeFloatOrNan(w, (float) values.get(i));
            }
        } else
            w.writeBoolean(false);
    }

    /**
     * Shared by getZero: a single instance with value 0 and no list.
     */
    private static final Spacing ZERO = new Spacing(0);

    public static Spacing getZero() {
        return ZERO;
    }
}
