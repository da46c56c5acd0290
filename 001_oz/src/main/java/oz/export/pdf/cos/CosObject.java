package oz.export.pdf.cos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the PDF object model (COS): null, booleans, numbers, strings, names, arrays,
 * dictionaries, streams and indirect references.
 */
public abstract class CosObject {

    /**
     * Writes the object in PDF syntax. An indirect reference is written as "n g R"; a stream
     * writes its dictionary followed by its raw data.
     */
    public abstract void writeTo(OutputStream out) throws IOException;

    protected static void writeAscii(OutputStream out, String text) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            out.write((byte) text.charAt(i));
        }
    }

    @Override
    public String toString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            // a byte array stream does not fail
        }
        byte[] bytes = out.toByteArray();
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            sb.append((char) (bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
