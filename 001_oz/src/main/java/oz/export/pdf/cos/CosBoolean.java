package oz.export.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PDF boolean.
 */
public final class CosBoolean extends CosObject {
    public static final CosBoolean TRUE = new CosBoolean(true);
    public static final CosBoolean FALSE = new CosBoolean(false);

    private final boolean value;

    private CosBoolean(boolean value) {
        this.value = value;
    }

    public static CosBoolean valueOf(boolean value) {
        return value ? TRUE : FALSE;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        writeAscii(out, value ? "true" : "false");
    }
}
