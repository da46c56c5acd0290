package oz.export.docx.writer;

import oz.export.stream.BaseStream;

/**
 * Writes docProps/custom.xml, which holds no custom properties.
 */
public class CustomPropsWriter extends DrawingWriter {
    public CustomPropsWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        write("<Properties xmlns=\"http://schemas.openxmlformats.org/officeDocument/2006/custom-properties\" xmlns:vt=\"http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes\"/>");
    }
}
