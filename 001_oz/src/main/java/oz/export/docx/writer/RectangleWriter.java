/*
 * Writes one rectangle, plain or rounded, from a BorderStyle element as a WordprocessingML drawing
 * inside a markup-compatibility block, with a DrawingML shape under a wps Choice and a VML
 * fallback picture. drawRectangle emits the XML as consecutive text fragments through the
 * inherited write method, so the order of calls is what keeps tags nested and attribute quotes
 * matched. A corner radius above zero switches both the shape name and the geometry branch, and
 * the rounded branch derives an adjustment value from the two extent values.
 */
package oz.export.docx.writer;

import oz.export.elements.BorderStyle;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class RectangleWriter extends DrawingWriter {
    public RectangleWriter(BaseStream stream) {
        super(stream);
    }

    public void drawRectangle(BorderStyle element, int level) {
        int indentLevel = (level + 1) * 2;
        write("");
        write("<mc:AlternateContent>\n");
        write("<mc:Choice Requires=\"wps\">");
        write("<w:drawing><wp:anchor distT=\"0\" distB=\"0\" distL=\"114300\" distR=\"114300\" simplePos=\"0");
        write("\" behindDoc=\"");
        // behindDoc is 1 only when the shadow size equals exactly 1; here it is written before
        // relativeHeight, which comes from getLevel().
        if (element.getShadowSize() == 1)
            write("1");
        else
            write("0");
        write("\" relativeHeight=\"");
        write(NumberUtil.intToString(element.getLevel()));
        write("\" locked=\"0\" layoutInCell=\"1\" allowOverlap=\"1\">");
        write("<wp:simplePos x=\"0\" y=\"0\"/>\n");
        write("<wp:positionH relativeFrom=\"margin\"><wp:posOffset>");
        // The horizontal offset comes from the right width and the vertical offset from the bottom
        // width, while the extent uses the left and top widths.
        write(NumberUtil.intToString(element.getRightWidth()));
        write("</wp:posOffset></wp:positionH>\n");

        if (element.isHidden())
            write("<wp:positionV relativeFrom=\"paragraph\">");
        else
            write("<wp:positionV relativeFrom=\"page\">");

        write("<wp:posOffset>");
        write(NumberUtil.intToString(element.getBottomWidth()));
        write("</wp:posOffset></wp:positionV>\n");
        write("<wp:extent cx=\"");
        write(NumberUtil.intToString(element.getLeftWidth()));
        write("");
        write(NumberUtil.intToString(element.getTopWidth()));
        write("");
        write("<wp:effectExtent l=\"8890\" t=\"13335\" r=\"10795\" b=\"6350\"/><wp:wrapNone/>\n");
        write("");
        write(NumberUtil.intToString(getDrawingId()));
        // This is the same test that picks the geometry branch below, so the name and the rounded
        // geometry always agree.
        if (element.getCornerRadius() > 0)
            write("\" name=\"Rounded Rectangle ");
        else
            write("\" name=\"Rectangle ");
        write(NumberUtil.intToString( getDrawingId()));
        write("");
        write("<wp:cNvGraphicFramePr>");
        write("<a:graphicFrameLocks xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"/></wp:cNvGraphicFramePr>");
        write("<a:graphic xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
        write("<a:graphicData uri=\"http://schemas.microsoft.com/office/word/2010/wordprocessingShape\">");
        write("");
        write("");
        if (element.getCornerRadius() > 0) {
            write("");
            write("");
            write("");
            // Для скруглённых прямоугольников в Word используется относительность к размерам фигуры
            double xRadius = element.getLeftWidth() / 12700;
            // This line and the one above divide as integers before widening to double, so the
            // fraction is dropped: 130000 gives 10, and anything under 12700 gives 0.
            double yRadius = element.getTopWidth() / 12700;
            double c;

            // Half the corner radius is divided by the smaller quotient; for example, widths
            // 254000 and 127000 give 20 and 10, so a radius of 4 yields 2 / 10 = 0.2.
            if (xRadius <= yRadius) {
                c = (element.getCornerRadius() / 2) / xRadius;
            } else {
                c = (element.getCornerRadius() / 2) / yRadius;
            }

            // The ratio is scaled by 100000 and truncated, so 0.2 becomes 20000. If the smaller
            // quotient is 0, the result is infinite or NaN, which the cast turns into
            // Integer.MAX_VALUE or 0.
            write(NumberUtil.intToString((int) (c * 100000)));
            write("");
            write("");
        }
        else     {
            write("");
            write("");
        }
        write("");

        // A dashed border moves the fill colour into the a14 hiddenFill wrapper; the colour itself
        // is written in both cases.
        if (element.isDashed())
            write("<a14:hiddenFill xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\">");

        write("<a:solidFill><a:srgbClr val=\"");
        write(element.getFillColor());
        write("\"/></a:solidFill>\n");

        if (element.isDashed()) {
            write("</a14:hiddenFill>");
        }

        write("");
        // getLineStyle() is written as the outline width and also decides below whether a line
        // colour follows; a value of zero or less writes no colour.
        write(NumberUtil.intToString(element.getLineStyle()));
        write("\">");

        if (element.getLineStyle() > 0) {
            write("<a:solidFill><a:srgbClr val=\"");
            write(element.getLineColor());
            write("\"/></a:solidFill>");
        }

        // Miter joins with a fixed limit keep square corners on the outline, where the oval writer
        // uses round joins.
        write("<a:miter lim=\"800000\"/><a:headEnd/><a:tailEnd/></a:ln></wps:spPr>\n");
        write("<wps:bodyPr rot=\"0\" vert=\"horz\" wrap=\"square\" lIns=\"91440\" tIns=\"45720\" rIns=\"91440\" bIns=\"45720\" anchor=\"t\" anchorCtr=\"0\" upright=\"1\"><a:noAutofit/>\n");
        // Relative width and height percentages are fixed at 0 rather than derived from the
        // element.
        write("</wps:bodyPr></wps:wsp></a:graphicData></a:graphic><wp14:sizeRelH relativeFrom=\"page\"><wp14:pctWidth>0</wp14:pctWidth></wp14:sizeRelH>\n");
        write("<wp14:sizeRelV relativeFrom=\"page\"><wp14:pctHeight>0</wp14:pctHeight></wp14:sizeRelV></wp:anchor></w:drawing></mc:Choice><mc:Fallback>\n");
        write("<w:pict>\n");
        write("");
        // The VML fallback always anchors to the margin and the page, even when the Choice branch
        // anchored vertically to the paragraph.
        write("<w10:wrap anchorx=\"margin\" anchory=\"page\"/></v:rect></w:pict>\n");
        write("</mc:Fallback></mc:AlternateContent>\n");
        write("");
    }
}
