package oz.export.ppt.textbox;

import oz.export.ppt.slide.model.Shadow;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

/**
 * Writes a Shadow (kind 3): an unfilled, unlined rectangle that casts an outer shadow of the
 * given colour, alpha (0 to 255), blur radius and distance in points, and scale in percent.
 */
public class ShadowWriter extends PptxPart {
    public ShadowWriter(BaseStream stream) {
        super(stream);
    }

    public void write(Shadow shape) {
        int scale = (int) Math.round((shape.getScale() > 0.0 ? shape.getScale() : 100.0) * 1000.0);
        write("<p:sp><p:nvSpPr><p:cNvPr id=\"2\" name=\"Shadow -1026\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr bwMode=\"auto\">");
        write(EllipseWriter.xfrm(shape.getLeft(), shape.getTop(), shape.getWidth(), shape.getHeight(), shape.getRotation(), ""));
        write("<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom><a:noFill/><a:ln><a:noFill/></a:ln>");
        write("<a:effectLst><a:outerShdw blurRad=\"" + NumberUtil.intToString(shape.getBlurRadius() * 12700) + "\" dist=\""
                + NumberUtil.intToString(shape.getDistance() * 12700) + "\" dir=\"2700000\" sx=\"" + NumberUtil.intToString(scale) + "\" sy=\""
                + NumberUtil.intToString(scale) + "\" algn=\"tl\" rotWithShape=\"0\"><a:srgbClr val=\"" + shape.getColor() + "\"><a:alpha val=\""
                + NumberUtil.intToString(shape.getAlpha() * 100000 / 255) + "\"/></a:srgbClr></a:outerShdw></a:effectLst>");
        write("</p:spPr><p:txBody><a:bodyPr/><a:lstStyle/><a:p><a:endParaRPr lang=\"en-US\"/></a:p></p:txBody></p:sp>\n");
    }
}
