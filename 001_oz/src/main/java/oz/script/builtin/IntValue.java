package oz.script.builtin;

/**
 * Integer value of the OZ script interpreter, as pushed on the operand stack of {@link OzScriptContext}.
 */
public class IntValue {
    /** The held integer. */
    public int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int intValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
