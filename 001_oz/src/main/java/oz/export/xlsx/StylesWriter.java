package oz.export.xlsx;

import java.util.ArrayList;
import java.util.List;

import app.core.OZ;
import app.export.excel.model.CellAlignment;
import app.export.excel.model.CellBorders;
import app.export.excel.model.CellKey;
import app.export.excel.model.DataSeries;
import app.export.excel.model.FillFormat;
import app.export.excel.model.FontFormat;
import app.export.excel.model.TextComponent;
import app.export.excel.model.Workbook;
import oz.export.ExportUtil;
import oz.export.stream.BaseStream;
import oz.util.TextBuffer;

/**
 * Writes the styles part: number formats, fonts, fills, borders and one cellXfs entry per cell
 * style of the workbook, in the order the stylesheet schema requires. Each cell style gets its
 * xf position as its index (CellKey row index), which the sheet part writes as the cell's s
 * attribute.
 */
public class StylesWriter extends XlsxPart
{
  /** Border line styles by code, in SpreadsheetML order. */
  private static final String[] BORDER_STYLES = { "none", "thin", "medium", "dashed", "dotted", "thick", "double",
      "hair", "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot" };

  private final List<DataSeries> numberFormats = new ArrayList<DataSeries>();
  private final List<FontFormat> fonts = new ArrayList<FontFormat>();
  private final List<FillFormat> fills = new ArrayList<FillFormat>();
  private final List<CellBorders> borders = new ArrayList<CellBorders>();

  public StylesWriter(BaseStream stream)
  {
    super(stream);
  }

  public void write(Workbook workbook)
  {
    for (int i = 0; i < workbook.getFormatCount(); i++) {
      fonts.add(workbook.getFormat(i));
    }
    int styleCount = workbook.getCellStyleCount();
    int[] numFmtIds = new int[styleCount];
    int[] fontIds = new int[styleCount];
    int[] fillIds = new int[styleCount];
    int[] borderIds = new int[styleCount];
    for (int i = 0; i < styleCount; i++) {
      CellKey style = workbook.getCellStyle(i);
      numFmtIds[i] = numberFormatId(style.getFont());
      fontIds[i] = fontId(style.getStyle());
      fillIds[i] = fillId(style.getFill());
      borderIds[i] = borderId(style.getBorder());
    }

    writeHeader();
    write("<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");
    writeNumberFormats();
    writeFonts();
    writeFills();
    writeBorders();
    write("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>");
    TextBuffer buf = new TextBuffer();
    // An empty cellXfs is not allowed, so a workbook without styles still gets the default xf.
    buf.append("<cellXfs count=\"");
    buf.appendInt(Math.max(1, styleCount));
    buf.append("\">");
    write(buf.toString());
    if (styleCount == 0) {
      write("<xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\"/>");
    }
    for (int i = 0; i < styleCount; i++) {
      CellKey style = workbook.getCellStyle(i);
      style.setRowIndex(i);
      writeXf(style.getAlignment(), numFmtIds[i], fontIds[i], fillIds[i], borderIds[i]);
    }
    write("</cellXfs>");
    write("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>");
    write("</styleSheet>");
  }

  /** Custom number formats are numbered from 164; an empty or missing format is General (0). */
  private int numberFormatId(DataSeries format)
  {
    if (format == null || format.getText() == null || format.getText().length() == 0) {
      return 0;
    }
    for (int i = 0; i < numberFormats.size(); i++) {
      if (numberFormats.get(i).getText().equals(format.getText())) {
        return 164 + i;
      }
    }
    numberFormats.add(format);
    return 164 + numberFormats.size() - 1;
  }

  private int fontId(FontFormat font)
  {
    if (font == null) {
      return 0;
    }
    int index = fonts.indexOf(font);
    if (index < 0) {
      fonts.add(font);
      index = fonts.size() - 1;
    }
    return index;
  }

  /** Fills 0 and 1 are the two the format reserves (none and gray125). */
  private int fillId(FillFormat fill)
  {
    if (fill == null || fill.getFgColor() == -1) {
      return 0;
    }
    int index = fills.indexOf(fill);
    if (index < 0) {
      fills.add(fill);
      index = fills.size() - 1;
    }
    return index + 2;
  }

  /** Border 0 is the empty border. */
  private int borderId(CellBorders border)
  {
    if (border == null) {
      return 0;
    }
    int index = borders.indexOf(border);
    if (index < 0) {
      borders.add(border);
      index = borders.size() - 1;
    }
    return index + 1;
  }

  private static String argb(int color)
  {
    return hexByte(255) + hexByte(OZ.red(color)) + hexByte(OZ.green(color)) + hexByte(OZ.blue(color));
  }

  private void writeNumberFormats()
  {
    if (numberFormats.size() == 0) {
      return;
    }
    TextBuffer buf = new TextBuffer();
    buf.append("<numFmts count=\"");
    buf.appendInt(numberFormats.size());
    buf.append("\">");
    for (int i = 0; i < numberFormats.size(); i++) {
      buf.append("<numFmt numFmtId=\"");
      buf.appendInt(164 + i);
      buf.append("\" formatCode=\"");
      buf.append(ExportUtil.escapeXml(numberFormats.get(i).getText()).replace("\"", "&quot;"));
      buf.append("\"/>");
    }
    buf.append("</numFmts>");
    write(buf.toString());
  }

  private void writeFonts()
  {
    TextBuffer buf = new TextBuffer();
    buf.append("<fonts count=\"");
    buf.appendInt(Math.max(1, fonts.size()));
    buf.append("\">");
    if (fonts.size() == 0) {
      buf.append("<font><sz val=\"10\"/><name val=\"Arial\"/></font>");
    }
    for (int i = 0; i < fonts.size(); i++) {
      FontFormat font = fonts.get(i);
      buf.append("<font>");
      if (font.isBold()) {
        buf.append("<b/>");
      }
      if (font.isItalic()) {
        buf.append("<i/>");
      }
      if (font.isStrike()) {
        buf.append("<strike/>");
      }
      if (font.getUnderline() != 0) {
        buf.append("<u val=\"");
        buf.append(font.getUnderlineValue());
        buf.append("\"/>");
      }
      buf.append("<sz val=\"");
      buf.appendInt(font.getFontSize());
      buf.append("\"/><color rgb=\"");
      buf.append(argb(font.getColor()));
      buf.append("\"/><name val=\"");
      buf.append(ExportUtil.escapeXml(font.getFontName()));
      buf.append("\"/><charset val=\"");
      buf.appendInt(font.getCharset());
      buf.append("\"/></font>");
    }
    buf.append("</fonts>");
    write(buf.toString());
  }

  private void writeFills()
  {
    TextBuffer buf = new TextBuffer();
    buf.append("<fills count=\"");
    buf.appendInt(fills.size() + 2);
    buf.append("\"><fill><patternFill patternType=\"none\"/></fill><fill><patternFill patternType=\"gray125\"/></fill>");
    for (int i = 0; i < fills.size(); i++) {
      FillFormat fill = fills.get(i);
      buf.append("<fill><patternFill patternType=\"");
      buf.append(fill.getPatternName());
      buf.append("\"><fgColor rgb=\"");
      buf.append(argb(fill.getFgColor()));
      buf.append("\"/>");
      if (fill.getBgColor() != -1) {
        buf.append("<bgColor rgb=\"");
        buf.append(argb(fill.getBgColor()));
        buf.append("\"/>");
      }
      buf.append("</patternFill></fill>");
    }
    buf.append("</fills>");
    write(buf.toString());
  }

  private void writeBorders()
  {
    TextBuffer buf = new TextBuffer();
    buf.append("<borders count=\"");
    buf.appendInt(borders.size() + 1);
    buf.append("\"><border><left/><right/><top/><bottom/><diagonal/></border>");
    for (int i = 0; i < borders.size(); i++) {
      CellBorders border = borders.get(i);
      int diagonal = border.getDiagonalStyle();
      buf.append("<border");
      // Diagonal direction: bit 1 down (top-left to bottom-right), bit 2 up.
      if ((diagonal & 1) != 0) {
        buf.append(" diagonalDown=\"1\"");
      }
      if ((diagonal & 2) != 0) {
        buf.append(" diagonalUp=\"1\"");
      }
      buf.append(">");
      writeBorderSide(buf, "left", border.getLeft());
      writeBorderSide(buf, "right", border.getRight());
      writeBorderSide(buf, "top", border.getTop());
      writeBorderSide(buf, "bottom", border.getBottom());
      writeBorderSide(buf, "diagonal", border.getDiagonal());
      buf.append("</border>");
    }
    buf.append("</borders>");
    write(buf.toString());
  }

  /** The side's width value carries its colour; -1 leaves the colour to the application. */
  private void writeBorderSide(TextBuffer buf, String name, TextComponent side)
  {
    int style = side.getStyle();
    if (style <= 0 || style >= BORDER_STYLES.length) {
      buf.append("<" + name + "/>");
      return;
    }
    buf.append("<" + name + " style=\"" + BORDER_STYLES[style] + "\">");
    if (side.getWidth() != -1) {
      buf.append("<color rgb=\"" + argb(side.getWidth()) + "\"/>");
    }
    buf.append("</" + name + ">");
  }

  private void writeXf(CellAlignment alignment, int numFmtId, int fontId, int fillId, int borderId)
  {
    TextBuffer buf = new TextBuffer();
    buf.append("<xf numFmtId=\"");
    buf.appendInt(numFmtId);
    buf.append("\" fontId=\"");
    buf.appendInt(fontId);
    buf.append("\" fillId=\"");
    buf.appendInt(fillId);
    buf.append("\" borderId=\"");
    buf.appendInt(borderId);
    buf.append("\" xfId=\"0\"");
    if (numFmtId != 0) {
      buf.append(" applyNumberFormat=\"1\"");
    }
    if (fontId != 0) {
      buf.append(" applyFont=\"1\"");
    }
    if (fillId != 0) {
      buf.append(" applyFill=\"1\"");
    }
    if (borderId != 0) {
      buf.append(" applyBorder=\"1\"");
    }
    buf.append(" applyAlignment=\"1\"><alignment horizontal=\"");
    buf.append(CellAlignment.alignmentName(true, alignment.getHorizontal()));
    buf.append("\" vertical=\"");
    buf.append(CellAlignment.alignmentName(false, alignment.getVertical()));
    buf.append("\"");
    // The alignment's indent field holds the text rotation code (90 + degrees below the line,
    // 255 for stacked text).
    if (alignment.getIndent() != 0) {
      buf.append(" textRotation=\"");
      buf.appendInt(alignment.getIndent());
      buf.append("\"");
    }
    if (alignment.getRotation() != 0) {
      buf.append(" indent=\"");
      buf.appendInt(alignment.getRotation());
      buf.append("\"");
    }
    if (alignment.isWrapped()) {
      buf.append(" wrapText=\"1\"");
    }
    if (alignment.isShrink()) {
      buf.append(" shrinkToFit=\"1\"");
    }
    buf.append("/></xf>");
    write(buf.toString());
  }
}
