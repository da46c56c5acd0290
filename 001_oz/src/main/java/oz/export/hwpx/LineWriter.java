/*
 * Writes one straight-line drawing object as hp:line XML text, mapping LineStyle values onto size,
 * thickness, dash, arrowhead and endpoint attributes. Several numeric codes on the style select
 * enumerated values: getSides picks the arrowhead shape, getLevel which ends carry it, getRadius
 * the arrowhead size and getOpacity which corners the line joins. Some attribute strings are
 * opened in one writeText call and closed in the next, so the order of the calls must be kept.
 */
package oz.export.hwpx;

import oz.export.cache.entries.LineStyle;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class LineWriter extends HwpxWriter {
    public LineWriter(final BaseStream stream) {
        super(stream);
    }

    /**
     * The line's box is getX by getY, used for orgSz, sz and the endpoints. Its placement offsets
     * at the end come from getHeight and getWidth instead.
     */
    public void writeLine(final LineStyle line, final int row) {
        writeText("<hp:line id=\"1709647602\" zOrder=\"");
        // zOrder is taken from getStrokeWidth.
        writeText(NumberUtil.intToString(line.getStrokeWidth()));
        writeText("\" numberingType=\"PICTURE\" textWrap=\"SQUARE\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"921239673\" isReverseHV=\"0\">");

        writeText("<hp:offset x=\"0\" y=\"0\"/>");
        writeText("<hp:orgSz width=\"");
        writeText(NumberUtil.intToString(line.getX()));
        writeText("\" height=\"");
        writeText(NumberUtil.intToString(line.getY()));
        writeText("\"/>");
        writeText("<hp:curSz width=\"0\" height=\"0\"/>");
        writeText("<hp:flip horizontal=\"0\" vertical=\"0\"/>");
        writeText("<hp:rotationInfo angle=\"0\" centerX=\"6211\" centerY=\"6409\" rotateimage=\"1\"/>");

        writeText("<hp:renderingInfo>");
        writeText("<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("</hp:renderingInfo>");

        writeText("<hp:lineShape color=\"");
        writeText(line.getColor());
        writeText("\" width=\"");
        // The thickness is getCapStyle scaled by 100, so a value of 3 writes width 300.
        writeText(NumberUtil.intToString(line.getCapStyle() * 100));

        String style = "SOLID";

        // isDashed switches the style from SOLID to DASH, and no other pattern is produced.
        if (line.isDashed()) {
            style = "DASH";
        }

        // Arrowhead shape by getSides: 2 or 3 give CONCAVE_ARROW, 4 gives EMPTY_DIAMOND, and 5 or
        // 6 give EMPTY_CIRCLE. Any other value, including 0 or a negative, keeps ARROW.
        String head = "ARROW";
        int sides = line.getSides();

        if (sides == 3 || sides == 2) {
            head = "CONCAVE_ARROW";
        }
        else if (sides == 4) {
            head = "EMPTY_DIAMOND";
        }
        else if (sides == 5 || sides == 6) {
            head = "EMPTY_CIRCLE";
        }

        writeText("\" style=\"");
        writeText(style);
        // The endCap attribute is left open here. Each level branch below starts with the closing
        // quote.
        writeText("\" endCap=\"FLAT");

        // sides is reused to hold getLevel. A level of 2 puts the arrowhead at the head only, 3
        // puts it at both ends, and any other value puts it at the tail only. Since head is never
        // NORMAL, at least one end always carries an arrowhead.
        sides = line.getLevel();

        if (sides == 2) {
            writeText("\" headStyle=\"");
            writeText(head);
            writeText("\" tailStyle=\"NORMAL");
        }
        else if (sides == 3) {
            writeText("\" headStyle=\"");
            writeText(head);
            writeText("\" tailStyle=\"");
            writeText(head);
        }
        else {
            writeText("\" headStyle=\"NORMAL\" tailStyle=\"");
            writeText(head);
        }

        // Size by getRadius: below 10 gives SMALL_SMALL, at least 10 but below 15 gives
        // MEDIUM_MEDIUM, and 15 or more keeps LARGE_LARGE. A radius of 12 writes MEDIUM_MEDIUM for
        // both headSz and tailSz.
        style = "LARGE_LARGE";

        if (line.getRadius() < 10) {
            style = "SMALL_SMALL";
        }
        else if (line.getRadius() < 15) {
            style = "MEDIUM_MEDIUM";
        }

        writeText("\" headfill=\"1\" tailfill=\"1\" headSz=\"");
        writeText(style);
        writeText("\" tailSz=\"");
        writeText(style);
        writeText("\" outlineStyle=\"NORMAL\" alpha=\"0\"/>");

        writeText("<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>");

        // Points are relative to the box origin. Code 3 runs from (0,Y) to (X,0), and any code
        // other than 1, 2 or 3 falls through to the diagonal from (0,0) to (X,Y).
        if (line.getOpacity() == 1) { // horizontal
            writeText("<hc:startPt x=\"0\" y=\"0\"/>");
            writeText("<hc:endPt x=\"");
            writeText(NumberUtil.intToString(line.getX()));
            writeText("\" y=\"0\"/>");
        }
        else if (line.getOpacity() == 2) { // vertical
            writeText("<hc:startPt x=\"0\" y=\"0\"/>");
            writeText("<hc:endPt x=\"0\" y=\"");
            writeText(NumberUtil.intToString(line.getY()));
            writeText("\"/>");
        }
        else if (line.getOpacity() == 3) { // bottom-left to top-right
            writeText("<hc:startPt x=\"0\" y=\"");
            writeText(NumberUtil.intToString(line.getY()));
            writeText("\"/>");
            writeText("<hc:endPt x=\"");
            writeText(NumberUtil.intToString(line.getX()));
            writeText("\" y=\"0\"/>");
        }
        else { // top-left to bottom-right
            writeText("<hc:startPt x=\"0\" y=\"0\"/>");
            writeText("<hc:endPt x=\"");
            writeText(NumberUtil.intToString(line.getX()));
            writeText("\" y=\"");
            writeText(NumberUtil.intToString(line.getY()));
            writeText("\"/>");
        }

        writeText("<hp:sz width=\"");
        writeText(NumberUtil.intToString(line.getX()));
        writeText("\" widthRelTo=\"ABSOLUTE\" height=\"");
        writeText(NumberUtil.intToString(line.getY()));
        writeText("\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>");

        writeText("<hp:pos treatAsChar=\"");

        // isVisible chooses the anchoring. True writes 1 with PARA-relative offsets, and false
        // writes 0 with PAPER-relative offsets.
        if (line.isVisible()) {
            writeText("1");
            writeText("\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
        }
        else {
            writeText("0");
            writeText("\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
        }

        // vertOffset comes from getHeight and horzOffset from getWidth, not from getY and getX.
        writeText(NumberUtil.intToString(line.getHeight()));
        writeText("\" horzOffset=\"");
        writeText(NumberUtil.intToString(line.getWidth()));
        writeText("\"/>");

        writeText("<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
        writeText("</hp:line>");
    }
}
