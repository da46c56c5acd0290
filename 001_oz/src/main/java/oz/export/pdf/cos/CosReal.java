package oz.export.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PDF real number.
 */
public class CosReal extends CosNumber {

    public CosReal(float value) {
        super((double) value);
    }

    public CosReal(double value) {
        super(value);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        writeAscii(out, format(value));
    }
}
