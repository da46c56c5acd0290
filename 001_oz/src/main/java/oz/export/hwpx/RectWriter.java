/*
 * Writes one rectangle drawing object as an hp:rect XML fragment, filling geometry and style from
 * a TextStyle's getters. The width comes from getFontSize and the height from getFontWeight. Those
 * two values are reused for the original size, the four corner points and the size element, so all
 * three stay consistent. Border and face colors are inserted as the strings returned by getColor
 * and getBackground. isVisible and isBold switch between alternative fragments.
 */
package oz.export.hwpx;

import oz.export.cache.entries.TextStyle;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class RectWriter extends HwpxWriter {

    public RectWriter(BaseStream container) {
        super(container);
    }

    /**
     * Each call writes one element from its opening to its closing tag. All numeric values are
     * turned to text by NumberUtil.intToString, and the remaining attributes are fixed text.
     */
    public void emitRect(TextStyle rect, int idx) {
        writeText("<hp:rect id=\"1709647602\" zOrder=\"");
        // zOrder comes from getLineCount and ratio from getOpacityLevel; the id and instid values are
        // fixed for every rectangle.
        writeText(NumberUtil.intToString(rect.getLineCount()));
        writeText("\" numberingType=\"PICTURE\" textWrap=\"SQUARE\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"921857637\" ratio=\"");
        writeText(NumberUtil.intToString(rect.getOpacityLevel()));
        writeText("\">");

        writeText("<hp:offset x=\"0\" y=\"0\"/>");
        // The original size uses getFontSize as width and getFontWeight as height, while the
        // current size stays 0 by 0.
        writeText("<hp:orgSz width=\"");
        writeText(NumberUtil.intToString(rect.getFontSize()));
        writeText("\" height=\"");
        writeText(NumberUtil.intToString(rect.getFontWeight()));
        writeText("\"/>");
        writeText("<hp:curSz width=\"0\" height=\"0\"/>");
        writeText("<hp:flip horizontal=\"0\" vertical=\"0\"/>");
        writeText("<hp:rotationInfo angle=\"0\" centerX=\"5331\" centerY=\"4197\" rotateimage=\"1\"/>");
        writeText("<hp:renderingInfo>");

        writeText("<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("</hp:renderingInfo>");
        // The border color is the string from getColor, used as is, and the border width is
        // getColumnCount with no scaling.
        writeText("<hp:lineShape color=\"");
        writeText(rect.getColor());
        writeText("\" width=\"");
        writeText(NumberUtil.intToString(rect.getColumnCount()));
        writeText("\" style=\"SOLID\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"0\" tailfill=\"0\" headSz=\"SMALL_SMALL\" tailSz=\"SMALL_SMALL\" outlineStyle=\"NORMAL\" alpha=\"0\"/>");

        // The fill brush is written only when isBold is false. When it is true the element carries
        // no fillBrush at all, and getBackground is never read.
        if (!rect.isBold()) {
            writeText("<hc:fillBrush>");
            writeText("<hc:winBrush faceColor=\"");
            writeText(rect.getBackground());
            writeText("\" hatchColor=\"#000000\" alpha=\"0\"/>");
            writeText("</hc:fillBrush>");
        }
        writeText("<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>");

        // Corners run clockwise from the origin: with width 5000 and height 3000 this writes
        // (0,0), (5000,0), (5000,3000), (0,3000).
        writeText("<hc:pt0 x=\"0\" y=\"0\"/>");
        writeText("<hc:pt1 x=\"");
        writeText(NumberUtil.intToString(rect.getFontSize()));
        writeText("\" y=\"0\"/>");
        writeText("<hc:pt2 x=\"");
        writeText(NumberUtil.intToString(rect.getFontSize()));
        writeText("\" y=\"");
        writeText(NumberUtil.intToString(rect.getFontWeight()));
        writeText("\"/>");
        writeText("<hc:pt3 x=\"0\" y=\"");
        writeText(NumberUtil.intToString(rect.getFontWeight()));
        writeText("\"/>");

        // The size element repeats the same width and height with absolute units, matching orgSz
        // and the corner points.
        writeText("<hp:sz width=\"");
        writeText(NumberUtil.intToString(rect.getFontSize()));
        writeText("\" widthRelTo=\"ABSOLUTE\" height=\"");
        writeText(NumberUtil.intToString(rect.getFontWeight()));
        writeText("\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>");
        // isVisible chooses the anchoring. True writes treatAsChar 1 relative to the paragraph;
        // false writes 0 relative to the paper. Both branches end with vertOffset's quote left
        // open for the value written next.
        writeText("<hp:pos treatAsChar=\"");
        if (rect.isVisible()) {
            writeText("1");
            writeText("\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
        }
        else {
            writeText("0");
            writeText("\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
        }
        // The vertical offset is getSpacing and the horizontal offset is getAlignment, both
        // written as plain integers.
        writeText(NumberUtil.intToString(rect.getSpacing()));
        writeText("\" horzOffset=\"");
        writeText(NumberUtil.intToString(rect.getAlignment()));
        writeText("\"/>");

        writeText("<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
        writeText("</hp:rect>");
    }
}
