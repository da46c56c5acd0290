package oz.export.docx.writer;

import oz.export.elements.PageLayout;
import oz.export.elements.SelectionState;
import oz.export.stream.BaseStream;

/**
 * Writes the section properties of a page layout: page size (pageLeft x pageTop, twips), margins
 * (border 1 left, 2 right, 3 top, 4 bottom, twips), orientation, and header/footer references for
 * the parts flagged in the selection (rId8 header1, rId9 footer1, rId10 header2, rId11 footer2).
 * A section that is followed by another is carried in the properties of its last paragraph.
 */
public class SectionWriter extends DrawingWriter {
    public SectionWriter(BaseStream stream) {
        super(stream);
    }

    /** A section starts on a new page through the previous section's properties; nothing to open. */
    public void start(PageLayout section) {
    }

    public void writeBreak(SelectionState state, PageLayout section, int lastIndex, boolean hasNext) {
        if (hasNext) {
            write("<w:p><w:pPr>");
        }
        write("<w:sectPr>");
        if (state.isFlagSet(1)) write("<w:headerReference w:type=\"default\" r:id=\"rId8\"/>");
        if (state.isFlagSet(3)) write("<w:headerReference w:type=\"first\" r:id=\"rId10\"/>");
        if (state.isFlagSet(2)) write("<w:footerReference w:type=\"default\" r:id=\"rId9\"/>");
        if (state.isFlagSet(4)) write("<w:footerReference w:type=\"first\" r:id=\"rId11\"/>");
        write("<w:type w:val=\"nextPage\"/><w:pgSz w:w=\"" + (int) section.getPageLeft() + "\" w:h=\"" + (int) section.getPageTop() + "\"");
        if (section.isVisible()) {
            write(" w:orient=\"landscape\"");
        }
        write("/><w:pgMar w:top=\"" + (int) section.getBorder(3) + "\" w:right=\"" + (int) section.getBorder(2) + "\" w:bottom=\""
                + (int) section.getBorder(4) + "\" w:left=\"" + (int) section.getBorder(1)
                + "\" w:header=\"0\" w:footer=\"0\" w:gutter=\"0\"/>");
        if (state.isFlagSet(3) || state.isFlagSet(4)) {
            write("<w:titlePg/>");
        }
        write("</w:sectPr>");
    }

    public void end(PageLayout section, boolean hasNext) {
        if (hasNext) {
            write("</w:pPr></w:p>");
        }
    }
}
