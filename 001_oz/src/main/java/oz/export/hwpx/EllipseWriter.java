/*
 * Writes one ellipse drawing object as XML text through the writeText calls inherited from
 * HwpxWriter, in the fixed element order shown. Size, position, outline and fill values come from
 * a PaintStyle. Every other attribute is a literal. The method writes one complete hp:ellipse
 * element, so the caller must already have opened the surrounding element on the same stream.
 */
package oz.export.hwpx;

import oz.export.cache.entries.PaintStyle;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class EllipseWriter extends HwpxWriter {
    public EllipseWriter(final BaseStream stream) {
        super(stream);
    }

    /**
     * Numeric values pass through NumberUtil.intToString. Colour strings are written exactly as
     * PaintStyle returns them, so they must already be valid attribute text.
     */
    public void writeEllipse(final PaintStyle paint, final int row) {
        writeText("<hp:ellipse id=\"1709647602\" zOrder=\"");
        // zOrder is taken from the paint's alpha value.
        writeText(NumberUtil.intToString(paint.getAlpha()));
        writeText("\" numberingType=\"PICTURE\" textWrap=\"SQUARE\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"921846971\" intervalDirty=\"0\" hasArcPr=\"0\" arcType=\"NORMAL\">");

        writeText("<hp:offset x=\"0\" y=\"0\"/>");
        writeText("<hp:orgSz width=\"");
        // orgSz and the later hp:sz both carry the paint's width and height unchanged, while curSz
        // stays at zero.
        writeText(NumberUtil.intToString(paint.getWidth()));
        writeText("\" height=\"");
        writeText(NumberUtil.intToString(paint.getHeight()));
        writeText("\"/>");
        writeText("<hp:curSz width=\"0\" height=\"0\"/>");
        writeText("<hp:flip horizontal=\"0\" vertical=\"0\"/>");
        writeText("<hp:rotationInfo angle=\"0\" centerX=\"7118\" centerY=\"4310\" rotateimage=\"1\"/>");

        writeText("<hp:renderingInfo><hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
        writeText("</hp:renderingInfo>");

        writeText("<hp:lineShape color=\"");
        // The outline colour comes from getFillColor and its thickness from getWeight.
        writeText(paint.getFillColor());
        writeText("\" width=\"");
        writeText(NumberUtil.intToString(paint.getWeight()));
        writeText("\" style=\"SOLID\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"0\" tailfill=\"0\" headSz=\"SMALL_SMALL\" tailSz=\"SMALL_SMALL\" outlineStyle=\"NORMAL\" alpha=\"0\"/>");

        // fill brush only when the shape is filled
        if (paint.isVisible()) {
            writeText("<hc:fillBrush>");
            // faceColor is taken from getStrokeColor, and hatchColor is fixed.
            writeText("<hc:winBrush faceColor=\"");
            writeText(paint.getStrokeColor());
            writeText("\" hatchColor=\"#000000\" alpha=\"0\"/>");
            writeText("</hc:fillBrush>");
        }

        writeText("<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>");

        // The centre and axis points use integer halving, so odd sizes round down. Width 101 and
        // height 51 give center (50,25), ax1 (101,25) and ax2 (50,0).
        writeText("<hc:center x=\"");
        writeText(NumberUtil.intToString(paint.getWidth() / 2));
        writeText("\" y=\"");
        writeText(NumberUtil.intToString(paint.getHeight() / 2));
        writeText("\"/>");
        writeText("<hc:ax1 x=\"");
        writeText(NumberUtil.intToString(paint.getWidth()));
        writeText("\" y=\"");
        writeText(NumberUtil.intToString(paint.getHeight() / 2));
        writeText("\"/>");
        writeText("<hc:ax2 x=\"");
        writeText(NumberUtil.intToString(paint.getWidth() / 2));
        writeText("\" y=\"0\"/>");
        writeText("<hc:start1 x=\"0\" y=\"0\"/>");
        writeText("<hc:end1 x=\"0\" y=\"0\"/>");
        writeText("<hc:start2 x=\"0\" y=\"0\"/>");
        writeText("<hc:end2 x=\"0\" y=\"0\"/>");

        writeText("<hp:sz width=\"");
        writeText(NumberUtil.intToString(paint.getWidth()));
        writeText("\" widthRelTo=\"ABSOLUTE\" height=\"");
        writeText(NumberUtil.intToString(paint.getHeight()));
        writeText("\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>");
        // isVisible also chooses the anchoring. True writes treatAsChar 1 with offsets relative to
        // the paragraph (PARA). False writes treatAsChar 0 with offsets relative to the page
        // (PAPER).
        writeText("<hp:pos treatAsChar=\"");

        if (paint.isVisible()) {
            writeText("1");
            writeText("\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
        }
        else {
            writeText("0");
            writeText("\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
        }

        // vertOffset is the paint's Y and horzOffset its X. They are written after whichever
        // branch ran, and that branch left the vertOffset attribute open.
        writeText(NumberUtil.intToString(paint.getY()));
        writeText("\" horzOffset=\"");
        writeText(NumberUtil.intToString(paint.getX()));
        writeText("\"/>");

        writeText("<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
        writeText("</hp:ellipse>");
    }
}
