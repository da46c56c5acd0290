package oz.export.docx.writer;

import oz.export.elements.ElementRegistry;
import oz.export.stream.BaseStream;

public class BlankWriter extends DrawingWriter {
    public BlankWriter(BaseStream stream) {
        super(stream);
    }

    public void writeBlank(ElementRegistry blankOutput) {
        write("");
        write("");
        write("");
        write("");
        write("");
    }
}
