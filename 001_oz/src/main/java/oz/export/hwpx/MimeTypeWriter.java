/*
 * Writes the package MIME type string through the inherited writeText; emit is the only entry
 * point and writes nothing else.
 */
package oz.export.hwpx;

import oz.export.stream.BaseStream;

public class MimeTypeWriter extends HwpxWriter {

    public MimeTypeWriter(BaseStream container) {
        super(container);
    }

    public void emit() {
        emitMimeType();
    }

    private void emitMimeType() {
        writeText("application/hwp+zip");
    }
}
