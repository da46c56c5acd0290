package oz.export.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The PDF null object.
 */
public final class CosNull extends CosObject {
    public static final CosNull NULL = new CosNull();

    private CosNull() {
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        writeAscii(out, "null");
    }
}
