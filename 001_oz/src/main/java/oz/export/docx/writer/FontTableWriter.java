package oz.export.docx.writer;

import oz.export.stream.BaseStream;

/**
 * Writes word/fontTable.xml with the fonts the default styles refer to.
 */
public class FontTableWriter extends DrawingWriter {
    public FontTableWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        write("<w:fonts xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">");
        write("<w:font w:name=\"Calibri\"><w:panose1 w:val=\"020F0502020204030204\"/><w:charset w:val=\"00\"/><w:family w:val=\"swiss\"/><w:pitch w:val=\"variable\"/></w:font>");
        write("<w:font w:name=\"Times New Roman\"><w:panose1 w:val=\"02020603050405020304\"/><w:charset w:val=\"00\"/><w:family w:val=\"roman\"/><w:pitch w:val=\"variable\"/></w:font>");
        write("<w:font w:name=\"Malgun Gothic\"><w:charset w:val=\"81\"/><w:family w:val=\"swiss\"/><w:pitch w:val=\"variable\"/></w:font>");
        write("</w:fonts>");
    }
}
