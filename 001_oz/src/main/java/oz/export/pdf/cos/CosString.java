package oz.export.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;

import oz.export.pdf.PdfUtil;

/**
 * A PDF string, kept as its bytes. Text strings that start with the UTF-16BE byte order mark are
 * decoded as UTF-16, all others byte by byte.
 */
public class CosString extends CosObject {
    private byte[] bytes;
    private boolean hex;

    public CosString(byte[] bytes) {
        this(bytes, false);
    }

    public CosString(byte[] bytes, boolean hex) {
        this.bytes = bytes;
        this.hex = hex;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getString() {
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff) {
            StringBuilder sb = new StringBuilder((bytes.length - 2) / 2);
            for (int i = 2; i + 1 < bytes.length; i += 2) {
                sb.append((char) (((bytes[i] & 0xff) << 8) | (bytes[i + 1] & 0xff)));
            }
            return sb.toString();
        }
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            sb.append((char) (bytes[i] & 0xff));
        }
        return sb.toString();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (hex) {
            out.write('<');
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xff;
                out.write(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
                out.write(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
            out.write('>');
        } else {
            out.write('(');
            writeAscii(out, PdfUtil.escapeString(bytes));
            out.write(')');
        }
    }
}
