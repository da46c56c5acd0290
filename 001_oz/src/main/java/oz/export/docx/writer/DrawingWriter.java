package oz.export.docx.writer;

import java.util.concurrent.atomic.AtomicInteger;

import oz.export.PartWriter;
import oz.export.stream.BaseStream;

/**
 * Base of the writers for the parts and drawing elements of a docx package. A writer draws one
 * element; its drawing id (the wp:docPr id and name number) is taken from a shared counter on
 * first use, so ids stay unique across the document.
 */
public class DrawingWriter extends PartWriter {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private int drawingId;

    public DrawingWriter(BaseStream stream) {
        super(stream);
    }

    protected int getDrawingId() {
        if (drawingId == 0) {
            drawingId = NEXT_ID.getAndIncrement();
        }
        return drawingId;
    }
}
