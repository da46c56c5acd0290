package oz.script.builtin;

import app.core.OZ;

/**
 * Floating point value of the OZ script interpreter, as pushed on the operand stack of
 * {@link OzScriptContext}.
 */
public class DoubleValue {
    /** The held number. */
    public double value;

    public DoubleValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    /** Truncates toward zero, as a Java cast does. */
    public int intValue() {
        return (int) value;
    }

    @Override
    public String toString() {
        return OZ.doubleToString(value);
    }
}
