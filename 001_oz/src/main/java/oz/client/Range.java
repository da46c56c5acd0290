/*
 * Holds a pair of doubles, min and max, parsed from a space separated string, read from or written
 * to a CJData stream as floats, and printed back in the same space separated form. A single value
 * fills both ends.
 */
package oz.client;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import app.core.IntRef;

public class Range {
    private double min;
    private double max;

    public Range(double left_right) {
        min = left_right;
        max = left_right;
    }

    /**
     * Starts from 0 and 0 and keeps only positive tokens: the first becomes min, the second
     * becomes max, and later ones are ignored. For "0 5 8" min is 5 and max is 8; for "-1 7" only
     * 7 is kept, so both ends are 7; with no positive token both stay 0.
     */
    public Range(String rect) {
        min = 0;
        max = 0;
        rect = OZ.trim2(rect);
        if (rect.length() < 1)
            return;
        IntRef i0r = new IntRef(0);

        int count = 0;
        String s = OZ.nextToken(rect, ' ', i0r);
        // An empty first token makes the whole trimmed string one value for both ends.
        if (s.equals("")) {
            min = OZ.parseDoubleLenient(rect);
            max = min;
            return;
        }

        double f = 0;
        do {
            f = OZ.parseDoubleLenient(s);
            if (f > 0) {
                if (count == 0) {
                    min = f;
                    count++;
                } else {
                    max = f;
                    return;
                }
            }
            s = OZ.nextToken(rect, ' ', i0r);

        } while (!s.equals(""));
        if (count == 1) {
            max = min;
            return;
        }
    }

    public Range(CJDataInputStream r, int version) throws IOException {
        super();
        this.min = OZ.readFloatOrNan(r);
        this.max = OZ.readFloatOrNan(r);
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /** A corner range read as its horizontal (min) and vertical (max) radius. */
    public double getWidth() {
        return min;
    }

    public double getHeight() {
        return max;
    }

    /**
     * An integral end goes through the int overload, so min 2 and max 2.5 print the 2 without a
     * fraction; equal ends are printed once.
     */
    public String toString() {
        if (min == max) {
            int intValue = (int) min;
            if (intValue == min)
                return OZ.toStringOf(intValue);
            return OZ.toStringOf(min);
        } else {
            int intValue = (int) min;
            String smin = "";
            if (intValue == min)
                smin = OZ.toStringOf(intValue);
            else
                smin = OZ.toStringOf(min);
            intValue = (int) max;
            if (intValue == max)
                return smin + " " + OZ.toStringOf(intValue);
            return smin + " " + OZ.toStringOf(max);
        }
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Range))
            return false;
        Range x = (Range) obj;
        return min == x.min && max == x.max;
    }

    /**
     * Values are narrowed to float, so reading them back may give a slightly different double than
     * the string constructor produced.
     */
    public void writeTo(CJDataOutputStream w, int version) throws IOException {
        OZ.writeFloatOrNan(w, (float) min);
        OZ.writeFloatOrNan(w, (float) max);
    }

    /**
     * Shared by getZero; min and max have no setters, so callers cannot change it through this
     * class.
     */
    private static final Range ZERO = new Range(0);

    public static Range getZero() {
        return ZERO;
    }
}
