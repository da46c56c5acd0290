package oz.export;

import java.nio.charset.StandardCharsets;

import oz.export.stream.BaseStream;

/**
 * Base of the writers that emit the XML parts of the office packages (docx, pptx, xlsx): text is
 * appended to the part's stream as UTF-8.
 */
public class PartWriter {
    protected final BaseStream stream;

    public PartWriter(BaseStream stream) {
        this.stream = stream;
    }

    public void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        stream.write(bytes, 0, bytes.length);
    }
}
