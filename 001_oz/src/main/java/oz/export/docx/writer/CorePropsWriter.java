package oz.export.docx.writer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import oz.export.stream.BaseStream;

/**
 * Writes docProps/core.xml with the creation and modification time of the export.
 */
public class CorePropsWriter extends DrawingWriter {
    public CorePropsWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date());
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        write("<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:dcmitype=\"http://purl.org/dc/dcmitype/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
        write("<dc:title></dc:title><dc:creator></dc:creator><cp:revision>1</cp:revision>");
        write("<dcterms:created xsi:type=\"dcterms:W3CDTF\">" + now + "</dcterms:created>");
        write("<dcterms:modified xsi:type=\"dcterms:W3CDTF\">" + now + "</dcterms:modified>");
        write("</cp:coreProperties>");
    }
}
