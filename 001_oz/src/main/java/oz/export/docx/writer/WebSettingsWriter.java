package oz.export.docx.writer;

import oz.export.stream.BaseStream;

/**
 * Writes word/webSettings.xml.
 */
public class WebSettingsWriter extends DrawingWriter {
    public WebSettingsWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        write("<w:webSettings xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">");
        write("<w:optimizeForBrowser/><w:allowPNG/>");
        write("</w:webSettings>");
    }
}
