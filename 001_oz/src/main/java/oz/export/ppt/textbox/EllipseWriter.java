package oz.export.ppt.textbox;

import oz.export.ppt.slide.model.Outline;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

/**
 * Writes an Outline (kind 1) as an ellipse p:sp. As in ShapeWriter, a set filled flag leaves the
 * inside see-through, and a zero line width draws no outline. Sizes in points, written in EMU.
 */
public class EllipseWriter extends PptxPart {
    public EllipseWriter(BaseStream stream) {
        super(stream);
    }

    public void write(Outline shape) {
        write("<p:sp><p:nvSpPr><p:cNvPr id=\"2\" name=\"Oval -1024\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr bwMode=\"auto\">");
        write(xfrm(shape.getLeft(), shape.getTop(), shape.getWidth(), shape.getHeight(), shape.getRotation(), ""));
        write("<a:prstGeom prst=\"ellipse\"><a:avLst/></a:prstGeom>");
        write(shape.isFilled() ? "<a:noFill/>" : "<a:solidFill><a:srgbClr val=\"" + shape.getFillColor() + "\"/></a:solidFill>");
        write(line(shape.getLineWidth(), shape.getLineColor(), shape.getLineAlpha(), ""));
        write("</p:spPr><p:txBody><a:bodyPr/><a:lstStyle/><a:p><a:endParaRPr lang=\"en-US\"/></a:p></p:txBody></p:sp>\n");
    }

    static String xfrm(double left, double top, double width, double height, double rotation, String flip) {
        return "<a:xfrm" + (rotation != 0.0 ? " rot=\"" + NumberUtil.doubleToIntString(rotation * 60000.0) + "\"" : "") + flip + "><a:off x=\""
                + NumberUtil.doubleToIntString(left * 12700.0) + "\" y=\"" + NumberUtil.doubleToIntString(top * 12700.0) + "\"/><a:ext cx=\""
                + NumberUtil.doubleToIntString(Math.abs(width) * 12700.0) + "\" cy=\"" + NumberUtil.doubleToIntString(Math.abs(height) * 12700.0) + "\"/></a:xfrm>";
    }

    /** An a:ln of the width in points; alpha 255 is opaque. ends holds head and tail elements. */
    static String line(int width, String color, int alpha, String ends) {
        if (width <= 0) {
            return "<a:ln><a:noFill/></a:ln>";
        }
        return "<a:ln w=\"" + NumberUtil.intToString(width * 12700) + "\"><a:solidFill><a:srgbClr val=\"" + color + "\">"
                + (alpha != 255 ? "<a:alpha val=\"" + NumberUtil.intToString(alpha * 100000 / 255) + "\"/>" : "") + "</a:srgbClr></a:solidFill>" + ends + "</a:ln>";
    }
}
