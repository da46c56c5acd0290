/*
 * Writes one oval shape element as a WordprocessingML drawing inside a markup-compatibility block:
 * a DrawingML shape under a Choice that requires the wps namespace, followed by a VML fallback
 * picture. drawOval streams the XML as consecutive text fragments through the inherited write
 * method, so the calls must stay in this exact order to keep elements nested and attribute quotes
 * matched. Position, size, stacking order, fill and stroke come from ShapeElement getters, and
 * every other attribute is a fixed literal.
 */
package oz.export.docx.writer;

import oz.export.elements.ShapeElement;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class OvalWriter extends DrawingWriter {
    public OvalWriter(BaseStream stream) {
        super(stream);
    }

    public void drawOval(ShapeElement element, int level) {
        int indentLevel = (level + 1) * 2;

        write("");

        write("<mc:AlternateContent>\n");
        write("<mc:Choice Requires=\"wps\">\n");
        write("<w:drawing>\n");
        write("<wp:anchor distT=\"0\" distB=\"0\" distL=\"114300\" distR=\"114300\" simplePos=\"0\" relativeHeight=\"");
        // The element's parent index becomes relativeHeight, which sets the stacking order among
        // anchored drawings.
        write(NumberUtil.intToString(element.getParentIndex()));
        write("\" behindDoc=\"");
        // Only a shadow offset of exactly 1 places the shape behind text; any other value, such as
        // 2 or -1, writes 0.
        if (element.getShadowOffset() == 1)
            write("1");
        else
            write("0");
        write("\" locked=\"0\" layoutInCell=\"1\" allowOverlap=\"1\">\n");
        write("<wp:simplePos x=\"0\" y=\"0\"/>\n");
        write("<wp:positionH relativeFrom=\"margin\"><wp:posOffset>");
        // The horizontal offset is read from getWidth() and the vertical offset from getHeight(),
        // while the extent below uses getLeft() and getTop().
        write(NumberUtil.intToString(element.getWidth()));
        write("</wp:posOffset></wp:positionH>\n");

        // Hidden elements anchor vertically to the paragraph and all others to the page, but the
        // VML fallback always names a page anchor.
        if (element.isHidden())
            write("<wp:positionV relativeFrom=\"paragraph\">\n");
        else
            write("<wp:positionV relativeFrom=\"page\">\n");

        write("<wp:posOffset>");
        write(NumberUtil.intToString(element.getHeight()));
        write("</wp:posOffset></wp:positionV>\n");
        write("<wp:extent cx=\"");
        write(NumberUtil.intToString(element.getLeft()));
        write("");
        write(NumberUtil.intToString(element.getTop()));
        write("");
        write("<wp:effectExtent l=\"13970\" t=\"10795\" r=\"10795\" b=\"8255\"/><wp:wrapNone/>\n");
        write("");
        // getDrawingId() is called once for the id and again for the name, so the name reads "Oval
        // " followed by that call's result.
        write(NumberUtil.intToString(getDrawingId()));
        write("\" name=\"Oval ");
        write(NumberUtil.intToString( getDrawingId()));
        write("");
        write("<wp:cNvGraphicFramePr><a:graphicFrameLocks xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"/></wp:cNvGraphicFramePr>\n");
        write("<a:graphic xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">\n");
        write("<a:graphicData uri=\"http://schemas.microsoft.com/office/word/2010/wordprocessingShape\">\n");
        write("");
        write("<a:spLocks noChangeArrowheads=\"1\"/></wps:cNvSpPr>\n");
        write("");
        write("");
        write("");
        write("");

        // When filled is set, the fill colour is wrapped in the a14 hiddenFill extension; the same
        // colour is written either way and only the wrapper changes.
        if (element.isFilled())
            write("<a14:hiddenFill xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\">\n");

        write("<a:solidFill><a:srgbClr val=\"");
        write(element.getFillColor());
        write("\"/></a:solidFill>\n");

        if (element.isFilled())
            write("</a14:hiddenFill>\n");

        write("");
        write(NumberUtil.intToString(element.getLineWidth()));
        write("\">\n");

        // A line width of zero or less still writes the width, but no stroke colour follows.
        if (element.getLineWidth() > 0) {
            write("<a:solidFill><a:srgbClr val=\"");
            write(element.getStrokeColor());
            write("\"/>\n</a:solidFill>\n");
        }

        write("<a:round/><a:headEnd/><a:tailEnd/></a:ln></wps:spPr>\n");
        write("<wps:bodyPr rot=\"0\" vert=\"horz\" wrap=\"square\" lIns=\"91440\" tIns=\"45720\" rIns=\"91440\" bIns=\"45720\" anchor=\"t\" anchorCtr=\"0\" upright=\"1\"><a:noAutofit/></wps:bodyPr></wps:wsp></a:graphicData></a:graphic>\n");
        write("<wp14:sizeRelH relativeFrom=\"page\">\n");
        write("");
        write("<wp14:sizeRelV relativeFrom=\"page\">\n");
        write("");
        write("</wp:anchor></w:drawing></mc:Choice><mc:Fallback>\n");
        write("<w:pict>\n");
        write("");
        write("<w10:wrap anchorx=\"margin\" anchory=\"page\"/>\n");
        write("</v:oval></w:pict></mc:Fallback>\n");
        write("</mc:AlternateContent>\n");
        write("");
    }
}
