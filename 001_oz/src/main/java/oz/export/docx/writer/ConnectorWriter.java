package oz.export.docx.writer;

import oz.export.elements.TextElement;
import oz.export.stream.BaseStream;

/**
 * Writes a straight connector drawing. The element gives the start point (left, top) and the
 * extent (width, height, negative for flipped directions) in EMU, the line width in EMU
 * (fontSize) and its colour (fontColor).
 */
public class ConnectorWriter extends DrawingWriter {
    public ConnectorWriter(BaseStream stream) {
        super(stream);
    }

    public void write(TextElement line, int index) {
        int dx = line.getWidth();
        int dy = line.getHeight();
        int x = dx < 0 ? line.getLeft() + dx : line.getLeft();
        int y = dy < 0 ? line.getTop() + dy : line.getTop();
        beginAnchor(x, y, Math.abs(dx), Math.abs(dy), index, "Straight Connector");
        write("<a:graphic xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">"
                + "<a:graphicData uri=\"http://schemas.microsoft.com/office/word/2010/wordprocessingShape\">"
                + "<wps:wsp><wps:cNvCnPr/><wps:spPr><a:xfrm");
        if (dx < 0) write(" flipH=\"1\"");
        if (dy < 0) write(" flipV=\"1\"");
        write("><a:off x=\"0\" y=\"0\"/><a:ext cx=\"" + Math.abs(dx) + "\" cy=\"" + Math.abs(dy) + "\"/></a:xfrm>"
                + "<a:prstGeom prst=\"line\"><a:avLst/></a:prstGeom>");
        writeLine(Math.max(1, line.getFontSize()), line.getFontColor(), line.getAlignment() == 2);
        write("</wps:spPr><wps:bodyPr/></wps:wsp></a:graphicData></a:graphic>");
        endAnchor();
    }
}
