package oz.export.pdf.image;

import app.core.OZByteArray;

/**
 * Transparency per pixel: one alpha byte per pixel, rows from the top (a soft mask).
 */
public class AlphaSource extends ImageSource {
    private final OZByteArray bytes;
    private final int length;

    public AlphaSource(byte[] alpha) {
        super(2);
        this.bytes = new OZByteArray(alpha, true);
        this.length = alpha.length;
    }

    public OZByteArray getBytes() {
        return bytes;
    }

    public int getLength() {
        return length;
    }
}
