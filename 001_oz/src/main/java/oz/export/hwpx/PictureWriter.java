/*
 * Writes one cached Image entry as an HWPX hp:pic element, then in some cases up to four separate
 * hp:line elements. Every fragment goes through the inherited writeText straight to the stream
 * given to the constructor, so the order of elements in the output is exactly the order of the
 * calls. Most attributes are fixed literals. The image supplies the z-order, binary item
 * reference, clip values, size, anchoring and offsets. A chain of checks on the locked and
 * shadowed flags and on four width values decides three things: whether a line shape is embedded
 * in the picture, whether extra lines follow, or whether output stops at the closing pic tag.
 */
package oz.export.hwpx;

import oz.export.cache.entries.Image;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class PictureWriter extends HwpxWriter
{
  public PictureWriter( BaseStream out )
  {
    super( out );
  }

  /**
   * Emits the picture for im and possibly line elements after it; each element's zOrder attribute
   * is im.getImageId() formatted as an integer string.
   */
  public void writePicture( Image im, int z )
  {
    String str;

    writeText("<hp:pic id=\"1709647602\" zOrder=\"");
    // The same image id is reused as zOrder by every hp:line written further down for this image.
    writeText( NumberUtil.intToString( im.getImageId() ));
    writeText("\" numberingType=\"PICTURE\" textWrap=\"SQUARE\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"921879095\" reverse=\"0\">");
    writeText( "<hp:offset x=\"0\" y=\"0\"/>" );
    writeText( "<hp:orgSz width=\"19909\" height=\"10323\"/>" );
    writeText( "<hp:curSz width=\"0\" height=\"0\"/>" );
    writeText( "<hp:flip horizontal=\"0\" vertical=\"0\"/>" );
    // The rotation centre is the fixed original size halved and truncated: 19909 / 2 gives 9954
    // and 10323 / 2 gives 5161, so these change together with orgSz and imgRect.
    writeText( "<hp:rotationInfo angle=\"0\" centerX=\"9954\" centerY=\"5161\" rotateimage=\"1\"/>" );
    // All matrices here are identity (e1 and e5 are 1, the rest 0), and the scale and rotation
    // pair is written twice.
    writeText( "<hp:renderingInfo>" );
    writeText( "<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
    writeText( "<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
    writeText( "<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
    writeText( "<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
    writeText( "<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>" );
    writeText( "</hp:renderingInfo>" );
    // im.getText() goes into binaryItemIDRef verbatim; writeText does no escaping of its own.
    writeText( "<hc:img binaryItemIDRef=\"" ); writeText( im.getText() );
    writeText( "\" bright=\"0\" contrast=\"0\" effect=\"REAL_PIC\" alpha=\"0\"/>" );
    writeText( "<hp:imgRect>" );
    writeText( "<hc:pt0 x=\"0\" y=\"0\"/>" );
    writeText( "<hc:pt1 x=\"19909\" y=\"0\"/>" );
    writeText( "<hc:pt2 x=\"19909\" y=\"10323\"/>" );
    writeText( "<hc:pt3 x=\"0\" y=\"10323\"/>" );
    writeText("</hp:imgRect>");
    // The four clip edges left, right, top and bottom come from getRotation, getScaleX, getScaleY
    // and getSkew, in that order, each formatted by doubleToFloatString.
    writeText("<hp:imgClip left=\"");
    str = NumberUtil.doubleToFloatString( im.getRotation());
    writeText( str ); writeText("\" right=\"");
    str = NumberUtil.doubleToFloatString( im.getScaleX() );
    writeText( str ); writeText("\" top=\"");
    str = NumberUtil.doubleToFloatString( im.getScaleY() );
    writeText( str ); writeText("\" bottom=\"");
    str = NumberUtil.doubleToFloatString( im.getSkew());
    writeText( str ); writeText("\"/>");
    writeText("<hp:inMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
    writeText("<hp:imgDim dimwidth=\"0\" dimheight=\"0\"/>");
    writeText("<hp:effects/>");
    // The picture's size takes width from getOffsetX and height from getOffsetY, both formatted as
    // integer strings.
    writeText("<hp:sz width=\"");
    str = NumberUtil.doubleToIntString( im.getOffsetX() );
    writeText( str ); writeText("\" widthRelTo=\"ABSOLUTE\" height=\"");
    str = NumberUtil.doubleToIntString( im.getOffsetY() );
    writeText( str ); writeText("\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>");
    writeText("<hp:pos treatAsChar=\"");
    // isVisible chooses the anchoring: true writes treatAsChar 1 with paragraph-relative position,
    // false writes 0 with paper-relative position; both strings end inside the open vertOffset
    // attribute, which is finished below.
    if (im.isVisible())
      writeText("1\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
    else
      writeText("0\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
    // f adds a fixed 50 to the vertical offset when getBold() is true.
    int f = 0;
    if (im.getBold())
      f = 50;
    // vertOffset is height plus f, minus getScaleY() only when it is negative, which adds its
    // magnitude: height 1000, bold, scaleY -20 gives 1000 + 50 + 20 = 1070; scaleY 20 gives 1050.
    str = NumberUtil.doubleToIntString(im.getHeight() + f - (im.getScaleY() < 0
        ? im.getScaleY() : 0));
    writeText(str);
    writeText("\" horzOffset=\"");
    // horzOffset is getZOrder(), minus getRotation() only when negative: zOrder 300 with rotation
    // -15 gives 315, while rotation 15 leaves 300.
    str = NumberUtil.doubleToIntString(im.getZOrder() - (im.getRotation() < 0
        ? im.
        getRotation() : 0));
    writeText(str);
    writeText("\"/>");
    writeText("<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");

    // done means no separate line elements follow; three cases below can set it, and it is tested
    // only after the picture is closed.
    boolean done = false;

    // A locked image ends with the picture alone, whatever its widths are.
    if (im.getLocked())
    {
      done = true;
    }
    else if (im.getShadowed() && im.getLeft() ==im.getOffsetX() &&
             im.getTop()  ==im.getOffsetY()    )
    {
      // Shadowed with left equal to offsetX and top equal to offsetY: the border goes inside the
      // picture as an hp:lineShape, so the separate border line below is skipped. Colour comes
      // from getBorderColor, width is getBorderWidth times 100 (1.5 gives 150.0 before integer
      // formatting), style from getLink.
      writeText("<hp:lineShape color=\""); writeText( im.getBorderColor());
      writeText("\" width=\"");
      str = NumberUtil.doubleToIntString(im.getBorderWidth() * 100); writeText(str);
      writeText("\" style=\"");
      writeText( im.getLink());
      writeText("\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"1\" tailfill=\"1\" headSz=\"MEDIUM_MEDIUM\" tailSz=\"MEDIUM_MEDIUM\" outlineStyle=\"NORMAL\" alpha=\"0\"/>");
      done = true;
    }

    // If all four widths are exactly zero there is nothing to draw. Negative values leave done
    // false, yet they fail every greater-than-zero test below, so no lines are written then
    // either.
    if (!done)
      if (im.getBorderWidth()==0. && im.getShadowWidth()==0. && im.getGap()==0. && im.getPadding()==0.)
        done = true;

    // The picture is closed before any line is written, so the lines are siblings of hp:pic, not
    // children of it.
    writeText("</hp:pic>");

    if (done) // nothing more to output for this object
      return;

    // The four blocks are independent: each positive value writes its own hp:line, in the order
    // gap, shadow width, padding, border width.
    if (im.getGap() > 0.)
    {
      writeText("<hp:line id=\"1709647603\" zOrder=\"");
      writeText( NumberUtil.intToString( im.getImageId()) );
      writeText("\" numberingType=\"PICTURE\" textWrap=\"TOP_AND_BOTTOM\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"920327391\" isReverseHV=\"0\">");
      writeText("<hp:offset x=\"" + 0 + "\" y=\"" + 0 + "\"/>");
      writeText("<hp:orgSz width=\"15807\" height=\"8204\"/>");
      writeText("<hp:curSz width=\"0\" height=\"0\"/>");
      writeText("<hp:flip horizontal=\"0\" vertical=\"0\"/>");
      // centerX 7903 is the fixed line width 15807 halved and truncated.
      writeText("<hp:rotationInfo angle=\"0\" centerX=\"7903\" centerY=\"0\" rotateimage=\"1\"/>");
      writeText("<hp:renderingInfo>");
      writeText("<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"0\" e6=\"0\"/>");
      writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("</hp:renderingInfo>");
      // Gap line: colour from getFillColor, width getGap() times 100, style from getTooltip.
      writeText("<hp:lineShape color=\"");
      writeText( im.getFillColor());
      writeText("\" width=\"");
      str = NumberUtil.doubleToIntString(im.getGap()*100);
      writeText(str);
      writeText("\" style=\"");
      writeText( im.getTooltip());
      writeText("\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"1\" tailfill=\"1\" headSz=\"MEDIUM_MEDIUM\" tailSz=\"MEDIUM_MEDIUM\" outlineStyle=\"NORMAL\" alpha=\"0\"/>");
      writeText("<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>");
      writeText("<hc:startPt x=\"0\" y=\"0\"/>");
      // A horizontal line from the origin to x = getLeft(), with the size fixed at width 15807 and
      // height 0.
      writeText("<hc:endPt x=\"");
      writeText(NumberUtil.doubleToIntString(im.getLeft())); writeText("\" y=\"0\"/>");
      writeText("<hp:sz width=\"15807\" widthRelTo=\"ABSOLUTE\" height=\"0\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>");
      writeText("<hp:pos treatAsChar=\"");
      if (im.isVisible())
        writeText("1\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
      else
        writeText("0\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
      // Anchored at vertOffset getHeight() and horzOffset getWidth() of the image.
      writeText( NumberUtil.doubleToIntString(im.getHeight()) + "\" horzOffset=\"");
      writeText(NumberUtil.doubleToIntString(im.getWidth()));
      writeText("\"/>");
      writeText("<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
      writeText("</hp:line>");
    }

    // Shadow-width line, vertical, with colour from getTextColor, width getShadowWidth() times
    // 100, style from getAltText.
    if (im.getShadowWidth() > 0.)
    {
      writeText("<hp:line id=\"1709647604\" zOrder=\"");
      writeText( NumberUtil.intToString( im.getImageId()) );
      writeText("\" numberingType=\"PICTURE\" textWrap=\"TOP_AND_BOTTOM\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"920327392\" isReverseHV=\"0\">");
      writeText("<hp:offset x=\"" + 0 + "\" y=\"" + 0 + "\"/>");
      writeText("<hp:orgSz width=\"15807\" height=\"8204\"/>");
      writeText("<hp:curSz width=\"0\" height=\"0\"/>");
      writeText("<hp:flip horizontal=\"0\" vertical=\"0\"/>");
      // centerY 4102 is the fixed line height 8204 halved.
      writeText("<hp:rotationInfo angle=\"0\" centerX=\"0\" centerY=\"4102\" rotateimage=\"1\"/>");
      writeText("<hp:renderingInfo>");
      writeText("<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:scaMatrix e1=\"0\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("</hp:renderingInfo>");
      writeText("<hp:lineShape color=\"");
      writeText( im.getTextColor());
      writeText("\" width=\"");
      str = NumberUtil.doubleToIntString(im.getShadowWidth()*100);
      writeText(str);
      writeText("\" style=\"");
      writeText( im.getAltText());
      writeText("\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"1\" tailfill=\"1\" headSz=\"MEDIUM_MEDIUM\" tailSz=\"MEDIUM_MEDIUM\" outlineStyle=\"NORMAL\" alpha=\"0\"/>");
      writeText("<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>");
      writeText("<hc:startPt x=\"0\" y=\"0\"/>");
      // Ends at y = getTop() with x 0, so it is vertical; the size below is fixed at width 0 and
      // height 8204.
      writeText("<hc:endPt x=\"0\" y=\"");
      writeText(NumberUtil.doubleToIntString(im.getTop()) + "\"/>" );
      writeText("<hp:sz width=\"0\" widthRelTo=\"ABSOLUTE\" height=\"8204\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>");
      writeText("<hp:pos treatAsChar=\"");
      if (im.isVisible())
        writeText("1\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
      else
        writeText("0\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
      writeText( NumberUtil.doubleToIntString(im.getHeight()) + "\" horzOffset=\"");
      // horzOffset here is getWidth() + getLeft(): width 400 and left 120 place it at 520, while
      // vertOffset stays getHeight().
      writeText(NumberUtil.doubleToIntString(im.getWidth() + im.getLeft()));
      writeText("\"/>");
      writeText("<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
      writeText("</hp:line>");
    }

    // Padding line, horizontal like the gap line: colour from getShadowColor, width getPadding()
    // times 100, style from getNotes.
    if (im.getPadding() > 0.)
    {
      writeText("<hp:line id=\"1709647605\" zOrder=\"");
      writeText( NumberUtil.intToString( im.getImageId()) );
      writeText("\" numberingType=\"PICTURE\" textWrap=\"TOP_AND_BOTTOM\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"920327393\" isReverseHV=\"0\">");
      writeText("<hp:offset x=\"" + 0 + "\" y=\"" + 0 + "\"/>");
      writeText("<hp:orgSz width=\"15807\" height=\"8204\"/>");
      writeText("<hp:curSz width=\"0\" height=\"0\"/>");
      writeText("<hp:flip horizontal=\"0\" vertical=\"0\"/>");
      writeText("<hp:rotationInfo angle=\"0\" centerX=\"7903\" centerY=\"0\" rotateimage=\"1\"/>");
      writeText("<hp:renderingInfo>");
      writeText("<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"0\" e6=\"0\"/>");
      writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("</hp:renderingInfo>");
      writeText("<hp:lineShape color=\"");
      writeText( im.getShadowColor());
      writeText("\" width=\"");
      str = NumberUtil.doubleToIntString(im.getPadding()*100);
      writeText(str);
      writeText("\" style=\"");
      writeText( im.getNotes());
      writeText("\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"1\" tailfill=\"1\" headSz=\"MEDIUM_MEDIUM\" tailSz=\"MEDIUM_MEDIUM\" outlineStyle=\"NORMAL\" alpha=\"0\"/>");
      writeText("<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>");
      writeText("<hc:startPt x=\"0\" y=\"0\"/>");
      writeText("<hc:endPt x=\"");
      writeText(NumberUtil.doubleToIntString(im.getLeft())); writeText("\" y=\"0\"/>");
      writeText("<hp:sz width=\"15807\" widthRelTo=\"ABSOLUTE\" height=\"0\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>");
      writeText("<hp:pos treatAsChar=\"");
      if (im.isVisible())
        writeText("1\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
      else
        writeText("0\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
      // vertOffset here is getHeight() + getTop(): height 800 and top 60 give 860; horzOffset is
      // getWidth() alone.
      writeText( NumberUtil.doubleToIntString(im.getHeight() + im.getTop()) + "\" horzOffset=\"");
      writeText(NumberUtil.doubleToIntString(im.getWidth()));
      writeText("\"/>");
      writeText("<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
      writeText("</hp:line>");
    }

    // Border line, vertical like the shadow line, written only when done stayed false, so never
    // together with the embedded lineShape above.
    if (im.getBorderWidth() > 0.)
    {
      writeText("<hp:line id=\"1709647606\" zOrder=\"");
      writeText( NumberUtil.intToString( im.getImageId()) );
      writeText("\" numberingType=\"PICTURE\" textWrap=\"TOP_AND_BOTTOM\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" href=\"\" groupLevel=\"0\" instid=\"920327394\" isReverseHV=\"0\">");
      writeText("<hp:offset x=\"" + 0 + "\" y=\"" + 0 + "\"/>");
      writeText("<hp:orgSz width=\"15807\" height=\"8204\"/>");
      writeText("<hp:curSz width=\"0\" height=\"0\"/>");
      writeText("<hp:flip horizontal=\"0\" vertical=\"0\"/>");
      writeText("<hp:rotationInfo angle=\"0\" centerX=\"0\" centerY=\"4102\" rotateimage=\"1\"/>");
      writeText("<hp:renderingInfo>");
      writeText("<hc:transMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:scaMatrix e1=\"0\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:scaMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("<hc:rotMatrix e1=\"1\" e2=\"0\" e3=\"0\" e4=\"0\" e5=\"1\" e6=\"0\"/>");
      writeText("</hp:renderingInfo>");
      // Colour, width scaling and style source match the embedded lineShape: getBorderColor,
      // getBorderWidth() times 100, getLink.
      writeText("<hp:lineShape color=\"");
      writeText( im.getBorderColor());
      writeText("\" width=\"");
      str = NumberUtil.doubleToIntString(im.getBorderWidth()*100);
      writeText(str);
      writeText("\" style=\"");
      writeText( im.getLink());
      writeText("\" endCap=\"FLAT\" headStyle=\"NORMAL\" tailStyle=\"NORMAL\" headfill=\"1\" tailfill=\"1\" headSz=\"MEDIUM_MEDIUM\" tailSz=\"MEDIUM_MEDIUM\" outlineStyle=\"NORMAL\" alpha=\"0\"/>");
      writeText("<hp:shadow type=\"NONE\" color=\"#B2B2B2\" offsetX=\"0\" offsetY=\"0\" alpha=\"0\"/>");
      writeText("<hc:startPt x=\"0\" y=\"0\"/>");
      writeText("<hc:endPt x=\"0\" y=\"");
      writeText(NumberUtil.doubleToIntString(im.getTop()) + "\"/>" );
      writeText("<hp:sz width=\"0\" widthRelTo=\"ABSOLUTE\" height=\"8204\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>");
      writeText("<hp:pos treatAsChar=\"");
      if (im.isVisible())
        writeText("1\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"PARA\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
      else
        writeText("0\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"1\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
      // Unlike the shadow line, horzOffset is getWidth() without getLeft(), so the two vertical
      // lines sit getLeft() apart horizontally.
      writeText( NumberUtil.doubleToIntString(im.getHeight()) + "\" horzOffset=\"");
      writeText(NumberUtil.doubleToIntString(im.getWidth()));
      writeText("\"/>");
      writeText("<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
      writeText("</hp:line>");
    }
  }
}
