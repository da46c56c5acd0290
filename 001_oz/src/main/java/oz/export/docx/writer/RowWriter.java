package oz.export.docx.writer;

import oz.export.elements.ShapeStyle;
import oz.export.stream.BaseStream;

/**
 * Writes a spacing paragraph whose exact height is the style's line width in twips; a filled style
 * also ends the page.
 */
public class RowWriter extends DrawingWriter {
    public RowWriter(BaseStream stream) {
        super(stream);
    }

    public void write(ShapeStyle style) {
        write("<w:p><w:pPr><w:spacing w:before=\"0\" w:after=\"0\" w:line=\"" + Math.max(20, style.getLineWidth())
                + "\" w:lineRule=\"exact\"/></w:pPr>");
        if (style.isFilled()) {
            write("<w:r><w:br w:type=\"page\"/></w:r>");
        }
        write("</w:p>");
    }
}
