package oz.export.ppt.textbox;

import oz.export.ppt.slide.model.LineShape;
import oz.export.stream.BaseStream;

/**
 * Writes a LineShape (kind 4) as a straight connector p:cxnSp from the top-left to the
 * bottom-right corner of its box; a negative width or height flips the line. Tail type 0 draws no
 * arrow head, 1 one at the line end, 2 one at the start, any other both.
 */
public class ConnectorWriter extends PptxPart {
    public ConnectorWriter(BaseStream stream) {
        super(stream);
    }

    public void write(LineShape shape) {
        double left = shape.getLeft();
        double top = shape.getTop();
        String flip = "";
        if (shape.getWidth() < 0) {
            left += shape.getWidth();
            flip += " flipH=\"1\"";
        }
        if (shape.getHeight() < 0) {
            top += shape.getHeight();
            flip += " flipV=\"1\"";
        }
        String head = "<a:headEnd type=\"" + shape.getHeadTypeName() + "\" w=\"" + shape.getSizeName() + "\" len=\"" + shape.getSizeName() + "\"/>";
        String tail = "<a:tailEnd type=\"" + shape.getHeadTypeName() + "\" w=\"" + shape.getSizeName() + "\" len=\"" + shape.getSizeName() + "\"/>";
        int ends = shape.getTailType();
        String arrows = ends == 0 ? "" : ends == 1 ? tail : ends == 2 ? head : head + tail;
        write("<p:cxnSp><p:nvCxnSpPr><p:cNvPr id=\"2\" name=\"Line -1025\"/><p:cNvCxnSpPr/><p:nvPr/></p:nvCxnSpPr><p:spPr bwMode=\"auto\">");
        write(EllipseWriter.xfrm(left, top, shape.getWidth(), shape.getHeight(), shape.getRotation(), flip));
        write("<a:prstGeom prst=\"line\"><a:avLst/></a:prstGeom>");
        write(EllipseWriter.line(Math.max(shape.getLineWidth(), 1), shape.getLineColor(), shape.getLineAlpha(), arrows));
        write("</p:spPr></p:cxnSp>\n");
    }
}
