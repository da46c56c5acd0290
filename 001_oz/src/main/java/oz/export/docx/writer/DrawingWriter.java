package oz.export.docx.writer;

import oz.export.PartWriter;
import oz.export.stream.BaseStream;

/**
 * Base of the writers for the parts and drawing elements of a docx package.
 */
public class DrawingWriter extends PartWriter {
    public DrawingWriter(BaseStream stream) {
        super(stream);
    }
}
