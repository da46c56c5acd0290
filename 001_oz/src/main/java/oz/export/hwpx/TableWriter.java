/*
 * Writes an HWPX hp:tbl element for a ListBlock: row and column counts, size, wrapping and
 * position. writeTable leaves the element open and endTable closes it. Whatever the caller writes
 * between the two calls ends up inside the table, and the class keeps no state that pairs the
 * calls.
 */
package oz.export.hwpx;

import oz.export.cache.entries.ListBlock;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class TableWriter extends HwpxWriter
{
  public TableWriter( BaseStream out )
  {
    super( out );
  }

  public void writeTable( ListBlock im, int z )
  {
    writeText("<hp:tbl id=\"1709647602\" zOrder=\"");
    writeText(NumberUtil.intToString(im.getZOrder( )));
    writeText("\" numberingType=\"TABLE\" textWrap=\"");
    // isFloating picks the text wrap: TOP_AND_BOTTOM when floating, SQUARE otherwise.
    if (im.isFloating())
      writeText("TOP_AND_BOTTOM");
    else
      writeText("SQUARE");
    writeText("\" textFlow=\"BOTH_SIDES\" lock=\"0\" dropcapstyle=\"None\" pageBreak=\"CELL\" repeatHeader=\"1\" rowCnt=\"");
    writeText( NumberUtil.intToString( im.getRowCount()) );
    writeText("\" colCnt=\"");
    writeText( NumberUtil.intToString (im.getColumnCount()) );
    // Every table gets zero cell spacing and borderFillIDRef 1.
    writeText("\" cellSpacing=\"0\" borderFillIDRef=\"1\" noAdjust=\"0\">");
    writeText("<hp:sz width=\"");
    writeText( NumberUtil.intToString (im.getWidth()) );
    writeText("\" widthRelTo=\"ABSOLUTE\" height=\"");
    writeText( NumberUtil.intToString (im.getHeight()) );
    writeText("\" heightRelTo=\"ABSOLUTE\" protect=\"0\"/>");
    writeText("<hp:pos treatAsChar=\"");
    // treatAsChar is 0 in both branches below.
    writeText("0");
    // A floating table anchors to paragraph and column with zero offsets; otherwise it anchors to
    // the paper at getVerticalOffset and getHorizontalOffset.
    if (im.isFloating())
    {
      writeText("\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"0\" holdAnchorAndSO=\"0\" vertRelTo=\"PARA\" horzRelTo=\"COLUMN\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
      writeText( "0" );
      writeText("\" horzOffset=\"");
      writeText( "0" );
      writeText("\"/>");
    }
    else
    {
      writeText("\" affectLSpacing=\"0\" flowWithText=\"1\" allowOverlap=\"0\" holdAnchorAndSO=\"0\" vertRelTo=\"PAPER\" horzRelTo=\"PAPER\" vertAlign=\"TOP\" horzAlign=\"LEFT\" vertOffset=\"");
      writeText( NumberUtil.intToString (im.getVerticalOffset()) );
      writeText("\" horzOffset=\"");
      writeText( NumberUtil.intToString (im.getHorizontalOffset()) );
      writeText("\"/>");
    }
    writeText("<hp:outMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
    writeText("<hp:inMargin left=\"0\" right=\"0\" top=\"0\" bottom=\"0\"/>");
  }

  /**
   * Writes only the closing tag for the element opened by writeTable.
   */
  public void endTable( ListBlock im, int z )
  {
    writeText("</hp:tbl>");
  }
}
