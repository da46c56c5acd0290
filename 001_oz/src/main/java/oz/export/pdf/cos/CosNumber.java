package oz.export.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;

import oz.export.pdf.PdfUtil;

/**
 * A PDF integer; CosReal holds the real numbers. Both answer intValue and doubleValue.
 */
public class CosNumber extends CosObject {
    protected final double value;

    public CosNumber(long value) {
        this.value = value;
    }

    protected CosNumber(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    public float floatValue() {
        return (float) value;
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return (long) value;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        writeAscii(out, Long.toString((long) value));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CosNumber && ((CosNumber) other).value == value;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(value).hashCode();
    }

    static String format(double value) {
        return PdfUtil.doubleToString(value);
    }
}
