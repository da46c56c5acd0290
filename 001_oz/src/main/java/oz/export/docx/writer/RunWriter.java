package oz.export.docx.writer;

import app.core.ObjectList;
import oz.export.elements.DefaultTextStyle;
import oz.export.elements.EntryGroup;
import oz.export.elements.Frame;
import oz.export.stream.BaseStream;

/**
 * Opens and closes the paragraph run that carries the anchored drawings of a page, and writes a
 * text frame (Frame) as a DrawingML text box: position and size in EMU (columnIndex, rowIndex,
 * width, height), insets in points, paragraphs as runs of DefaultTextStyle.
 */
public class RunWriter extends DrawingWriter {
    private static final String[] ALIGN = {"center", "left", "right", "distribute", "both"};
    private static final String[] ANCHOR = {"ctr", "t", "b"};

    public RunWriter(BaseStream stream) {
        super(stream);
    }

    public void begin() {
        write("<w:p><w:pPr><w:spacing w:before=\"0\" w:after=\"0\" w:line=\"20\" w:lineRule=\"exact\"/></w:pPr><w:r>");
    }

    public void end() {
        write("</w:r></w:p>");
    }

    /** Returns the number of extra drawing indices the frame used (none). */
    public int write(Frame frame, int index) {
        beginAnchor(frame.getColumnIndex(), frame.getRowIndex(), frame.getWidth(), frame.getHeight(), index, "Text Box");
        write("<a:graphic xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">"
                + "<a:graphicData uri=\"http://schemas.microsoft.com/office/word/2010/wordprocessingShape\">"
                + "<wps:wsp><wps:cNvSpPr txBox=\"1\"/><wps:spPr><a:xfrm");
        if (frame.getRotation() != 0) {
            write(" rot=\"" + frame.getRotation() * 60000 + "\"");
        }
        write("><a:off x=\"0\" y=\"0\"/><a:ext cx=\"" + frame.getWidth() + "\" cy=\"" + frame.getHeight() + "\"/></a:xfrm>");
        write("<a:prstGeom prst=\"" + (frame.isLocked() ? "roundRect" : "rect") + "\"><a:avLst/></a:prstGeom>");
        if (frame.isEnabled()) {
            write("<a:solidFill><a:srgbClr val=\"" + color(frame.getBackgroundColor()) + "\"");
            write(frame.getOpacityPercent() > 0 && frame.getOpacityPercent() < 100
                    ? "><a:alpha val=\"" + frame.getOpacityPercent() * 1000 + "\"/></a:srgbClr>" : "/>");
            write("</a:solidFill>");
        } else {
            write("<a:noFill/>");
        }
        writeLine(frame.isVisible() ? (int) (frame.getTopBorderWidth() * 12700) : 0, frame.getTopBorderColor(), frame.isDashed());
        write("</wps:spPr><wps:txbx><w:txbxContent>");
        ObjectList paragraphs = frame.getParagraphs();
        for (int i = 0; i < paragraphs.size(); i++) {
            writeParagraph(frame, (EntryGroup) paragraphs.get(i));
        }
        if (paragraphs.size() == 0) {
            write("<w:p/>");
        }
        int anchor = frame.getIndent();
        write("</w:txbxContent></wps:txbx><wps:bodyPr rot=\"0\" wrap=\"square\" lIns=\"" + (int) (frame.getMarginLeft() * 12700)
                + "\" tIns=\"" + (int) (frame.getMarginTop() * 12700) + "\" rIns=\"" + (int) (frame.getMarginRight() * 12700)
                + "\" bIns=\"" + (int) (frame.getMarginBottom() * 12700) + "\" anchor=\""
                + ANCHOR[anchor < 0 || anchor > 2 ? 0 : anchor] + "\"><a:noAutofit/></wps:bodyPr></wps:wsp></a:graphicData></a:graphic>");
        endAnchor();
        return 0;
    }

    private void writeParagraph(Frame frame, EntryGroup paragraph) {
        int align = paragraph.getPosition();
        write("<w:p><w:pPr><w:spacing w:before=\"0\" w:after=\"0\"");
        if (frame.getLineSpacing() > 0) {
            write(" w:line=\"" + (int) (frame.getLineSpacing() * 20) + "\" w:lineRule=\"exact\"");
        }
        write("/><w:jc w:val=\"" + ALIGN[align < 0 || align > 4 ? 0 : align] + "\"/></w:pPr>");
        ObjectList runs = paragraph.getEntries();
        for (int i = 0; i < runs.size(); i++) {
            DefaultTextStyle run = (DefaultTextStyle) runs.get(i);
            write("<w:r><w:rPr><w:rFonts w:ascii=\"" + escape(run.getFontName()) + "\" w:eastAsia=\"" + escape(run.getFontName())
                    + "\" w:hAnsi=\"" + escape(run.getFontName()) + "\"/>");
            if (run.isBold()) write("<w:b/>");
            if (run.isItalic()) write("<w:i/>");
            if (run.isStrikethrough()) write("<w:strike/>");
            write("<w:color w:val=\"" + color(run.getTextColor()) + "\"/>");
            if (frame.getLetterSpacing() != 0) {
                write("<w:spacing w:val=\"" + (int) (frame.getLetterSpacing() * 20) + "\"/>");
            }
            write("<w:sz w:val=\"" + run.getFontSize() * 2 + "\"/><w:szCs w:val=\"" + run.getFontSize() * 2 + "\"/>");
            if (run.isUnderline()) write("<w:u w:val=\"single\"/>");
            write("</w:rPr><w:t xml:space=\"preserve\">" + escape(run.getText()) + "</w:t></w:r>");
        }
        write("</w:p>");
    }
}
