/*
 * Writes one straight-line drawing object as an hp:line XML fragment from a Shape's getters. The
 * line's bounding box takes its width from getShapeType and its height from getLeft. Those two
 * values feed the original size, the end points and the size element. getLineStyle picks which
 * corners of the box the line joins. isVisible picks paragraph-relative or paper-relative
 * anchoring, with offsets taken from getWidth and getTop.
 */
package oz.export.hwpx;

import oz.export.cache.entries.Shape;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class ShapeLineWriter extends HwpxWriter {

    public ShapeLineWriter(BaseStream container) {
        super(container);
    }

    public void emitLine(Shape line, int idx) {
        // zOrder is taken from getHeight; the id and instid are fixed text written for every line.
        writeText("<hp:line id=\"1709647602\" zOrder=\"");
        writeText(NumberUtil.intToString(line.getHeight()));
        writeText("\" numberingType=\"PICTURE\" textWrap=\"SQUARE\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"921173998\" isReverseHV=\"0\">");

        writeText("<hp:offset x=\"0\" y=\"0\"/>");
        // The original size is the bounding box: width from getShapeType, height from getLeft,
        // while the current size stays 0 by 0.
        writeText("<hp:orgSz width=\"");
        writeText(NumberUtil.intToString(line.getShapeType()));
        writeText("\" height=\"");
        writeText(NumberUtil.intToString(line.getLeft()));
        writeText("\"/>");
        writeText("<hp:curSz width=\"0\" height=\"0\"/>");
        writeText("<hp:flip horizontal=\"0\" vertical=\"0\"/>");
        writeText("<hp:rotationInfo angle=\"0\" centerX=\"5161\" centerY=\"3828\" rotateimage=\"1\"/>");
        writeText("<hp:renderingInfo><hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("</hp:renderingInfo>");
        // The color attribute gets the string from getFillColor, used as is.
        writeText("<hp:lineShape color=\"");
        writeText(line.getFillColor());
        writeText("\" width=\"");
        // The written width is getLineWidth multiplied by 100, so a line width of 2 becomes 200.
        writeText(NumberUtil.intToString(line.getLineWidth()*100));
        // The style attribute receives the string returned by getStrokeColor, unchanged.
        writeText("\" style=\"");
        writeText(line.getStrokeColor());
        writeText("\" endCap=\"FLAT");
        writeText("\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"1\" tailfill=\"1\" headSz=\"MEDIUM_MEDIUM\" tailSz=\"MEDIUM_MEDIUM\" outlineStyle=\"NORMAL\" alpha=\"0\"/>");
        writeText("<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>");

        // 1: horizontal, 2: vertical, 3: bottom-left to top-right, otherwise top-left to bottom-right
        if (line.getLineStyle() == 1) {
            // Style 1 keeps the end point on the top edge: with width 4000 the line runs from
            // (0,0) to (4000,0), and the height is not used here.
            writeText("<hc:startPt x=\"0\" y=\"0\"/>");
            writeText("<hc:endPt x=\"");
            writeText(NumberUtil.intToString(line.getShapeType()));
            writeText("\" y=\"0\"/>");
        }
        else if (line.getLineStyle() == 2) {
            // Style 2 keeps the end point on the left edge: with height 1000 the line runs from
            // (0,0) to (0,1000).
            writeText("<hc:startPt x=\"0\" y=\"0\"/>");
            writeText("<hc:endPt x=\"0\" y=\"");
            writeText(NumberUtil.intToString(line.getLeft()));
            writeText("\"/>");
        }
        else if (line.getLineStyle() == 3) {
            // Style 3 starts at the bottom-left corner: with width 4000 and height 1000 the line
            // runs from (0,1000) to (4000,0).
            writeText("<hc:startPt x=\"0\" y=\"");
            writeText(NumberUtil.intToString(line.getLeft()));
            writeText("\"/>");
            writeText("<hc:endPt x=\"");
            writeText(NumberUtil.intToString(line.getShapeType()));
            writeText("\" y=\"0\"/>");
        }
        else {
            // Any other style value, including 0 or a negative number, lands here: with width 4000
            // and height 1000 the line runs from (0,0) to (4000,1000).
            writeText("<hc:startPt x=\"0\" y=\"0\"/>");
            writeText("<hc:endPt x=\"");
            writeText(NumberUtil.intToString(line.getShapeType()));
            writeText("\" y=\"");
            writeText(NumberUtil.intToString(line.getLeft()));
            writeText("\"/>");
        }

        // The size element repeats the bounding box from orgSz with absolute units, so it must use
        // the same two getters.
        writeText("<hp:sz width=\"");
        writeText(NumberUtil.intToString(line.getShapeType()));
        writeText("\" widthRelTo=\"ABSOLUTE\" height=\"");
        writeText(NumberUtil.intToString(line.getLeft()));
        writeText("\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>");
        writeText("<hp:pos treatAsChar=\"");
        // True writes treatAsChar 1 anchored to the paragraph; false writes 0 anchored to the
        // paper. Both branches leave vertOffset's quote open for the value that follows.
        if (line.isVisible()) {
            writeText("1");
            writeText("\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
        }
        else {
            writeText("0");
            writeText("\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
        }
        // The vertical offset comes from getWidth and the horizontal offset from getTop, written
        // as plain integers.
        writeText(NumberUtil.intToString(line.getWidth()));
        writeText("\" horzOffset=\"");
        writeText(NumberUtil.intToString(line.getTop()));
        writeText("\"/>");

        writeText("<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
        writeText("</hp:line>");
    }
}
