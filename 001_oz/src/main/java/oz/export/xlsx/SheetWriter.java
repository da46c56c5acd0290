/*
 * Serializes one SheetModel as a worksheet XML part. writeSheet calls the helpers in a fixed
 * order, from sheetPr through rowBreaks, then adds the optional drawing and picture references.
 * Keep that order, because the SpreadsheetML worksheet schema defines its children as a sequence.
 * Each helper reads its own part of the model and writes straight to the inherited stream, so no
 * state passes between helpers. Cells are grouped into <row> elements as they come out of the
 * model's cell map, whose keys pack a row and a column into one long.
 */
package oz.export.xlsx;

import java.util.Iterator;
import java.util.Map;

import app.core.DoubleMap;
import app.core.DoubleMapNode;
import app.core.HashNode;
import app.core.IntList;
import app.core.StringMap;
import oz.export.ExportUtil;
import app.export.excel.model.Bounds;
import app.export.excel.model.CellIndex;
import app.export.excel.model.CellValue;
import app.export.excel.model.DataSeries;
import app.export.excel.model.LengthUnits;
import app.export.excel.model.SheetModel;
import oz.export.stream.BaseStream;
import oz.util.TextBuffer;

public class SheetWriter extends XlsxPart
{
  public SheetWriter(BaseStream stream)
  {
    super(stream);
  }

  public void writeSheet(SheetModel sheet)
  {
    writeHeader();
    write("<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");
    writeSheetPr(sheet);
    writeSheetViews(sheet);
    writeColumns(sheet);
    write("<sheetData>");
    writeRows(sheet);
    write("</sheetData>");
    writeMergeCells(sheet);
    writeHyperlinks(sheet);
    writePrintOptions(sheet);
    writePageMargins(sheet);
    writePageSetup(sheet);
    writeHeaderFooter(sheet);
    writeRowBreaks(sheet);
    TextBuffer buf = new TextBuffer();
    // A value of -1 writes no element; otherwise the number becomes the relationship id suffix,
    // e.g. 2 gives r:id="rId2".
    int drawingIndex = sheet.getDrawingIndex();
    if (drawingIndex != -1) {
      buf.append("<drawing r:id=\"rId");
      buf.appendInt(drawingIndex);
      buf.append("\"/>");
      write(buf.toString());
    }
    int pictureIndex = sheet.getPictureIndex();
    if (pictureIndex != -1) {
      // Reset because the buffer may still hold the drawing element.
      buf.reset();
      buf.append("<picture r:id=\"rId");
      buf.appendInt(pictureIndex);
      buf.append("\"/>");
      write(buf.toString());
    }
    write("</worksheet>");
  }
    
  /**
   * Emits one <col> per stored width, with min and max both set to that column, so each entry
   * covers exactly one column. Nothing is written, not even <cols>, when the map is empty.
   */
  private void writeColumns(SheetModel sheet)
  {
    TextBuffer buf = new TextBuffer();
    DoubleMap columnWidths = sheet.getColumnWidths();
    if (columnWidths.size() < 1) {
      return;
    }
    write("<cols>");
    Iterator iterator = columnWidths.entries().iterator();
    while (iterator.hasNext()) {
      DoubleMapNode columnWidth = (DoubleMapNode) iterator.next();
      int column = columnWidth.getKey();
      double width = columnWidth.getValue();
      buf.append("<col min=\"");
      buf.appendInt(column);
      buf.append("\" max=\"");
      buf.appendInt(column);
      buf.append("\" width=\"");
      buf.appendDouble(width);
      buf.append("\" customWidth=\"1\"/>");
      write(buf.toString());
      // Reset after each write so that earlier <col> entries are not written again.
      buf.reset();
    }
    write("</cols>");
  }
  
  /**
   * Walks the cell map once, opening a new <row> whenever the key's row part changes and closing
   * the previous one. Cells of one row must come out consecutively, or that row is opened twice.
   * Example: cells at (1,1), (1,2), (3,1) give <row r="1"> with two cells, then </row><row r="3">.
   */
  private void writeRows(SheetModel sheet) {
    TextBuffer buf = new TextBuffer();
    int currentRow = -1;
    DoubleMap rowHeights = sheet.getRowHeights();
    for (HashNode node = sheet.cells.first(); node != null;) {
      HashNode current = node;
      node = sheet.cells.next(node);
      long key = ((Long)current.getKey()).longValue();
      CellValue cell = (CellValue)current.getValue();
      // The row is the high half and the column the low half of the packed long key.
      int row = ExportUtil.getHigh(key);
      int column = ExportUtil.getLow(key);
      if (currentRow != row) {
        // A currentRow of -1 means no row is open yet, so the first row gets no closing tag before
        // it.
        if (currentRow != -1) {
          write("</row>");
        }
        buf.reset();
        buf.append("<row r=\"");
        buf.appendInt(row);
        buf.append("\"");
        // A stored height adds ht and customHeight="1"; otherwise the row keeps the default
        // height.
        if (rowHeights.contains(row)) {
          double height = rowHeights.get(row);
          buf.append(" ht=\"");
          buf.appendDouble(height);
          buf.append("\" customHeight=\"1\">");
        }
        else {
          buf.append(">");
        }
        write(buf.toString());
        currentRow = row;
      }
      writeCell(sheet,cell,column,row);
    }
    // Closes the last open row; skipped when the sheet has no cells.
    if (currentRow != -1) {
      write("</row>");
    }
  }

  /**
   * Writes one <c> whose A1 reference is built from columnName plus the row number, followed by an
   * optional style index, a t type and a body. Types other than 1, 2, 6 and 7 get neither t nor
   * content, so they produce an empty cell that may still carry a style.
   */
  private void writeCell(SheetModel sheet, CellValue cell, int column, int row)
  {
    TextBuffer buf = new TextBuffer();
    buf.append("<c r=\"");
    buf.append(sheet.columnName(column));
    buf.appendInt(row);
    buf.append("\" ");
    // The s attribute is the style index, taken from the format's getRowIndex.
    if (cell.getFormat() != null) {
      buf.append("s=\"");
      buf.appendInt(cell.getFormat().getRowIndex());
      buf.append("\" ");
    }
    // 1: number, 2: shared string, 6 and 7: formulas with a numeric or a string result
    switch (cell.getType())
    {
    case 1:
      buf.append("t=\"n\" ");
      break;
    case 2:
      buf.append("t=\"s\" ");
      break;
    case 6:
      buf.append("t=\"n\" ");
      break;
    case 7:
      buf.append("t=\"str\" ");
    }
    buf.append(">");
        
    switch (cell.getType()) {
    case 1:
      buf.append("<v>");
      buf.appendDouble(cell.getNumber());
      buf.append("</v>");
      break;
    // For type 2 the value is an integer index read from getFormula().getIndex(), not the text
    // itself.
    case 2:
      buf.append("<v>");
      buf.appendInt(cell.getFormula().getIndex());
      buf.append("</v>");
      break;
    // Formula cells get only an escaped <f> and no cached <v>.
    case 6:
      buf.append("<f>");
      buf.append(ExportUtil.escapeXml(cell.getString()));
      buf.append("</f>");
      break;
    case 7:
      buf.append("<f>");
      buf.append(ExportUtil.escapeXml(cell.getString()));
      buf.append("</f>");
    }
        
    buf.append("</c>");
    write(buf.toString());
  }

  /**
   * Writes nothing when no areas are merged. Otherwise it writes one <mergeCell> per entry of the
   * index's map; e.g. left 1, top 2, bottom 3, right 4 gives columnName(1) + "2:" + columnName(3)
   * + "4".
   */
  private void writeMergeCells(SheetModel sheet)
  {
    TextBuffer buf = new TextBuffer();
    CellIndex mergeCells = sheet.getCellIndex();
    int count = mergeCells.size();
    if (count == 0) {
      return;
    }
    buf.reset();
    buf.append("<mergeCells count=\"");
    buf.appendInt(count);
    buf.append("\">");
    write(buf.toString());
    String prefix = "<mergeCell ref=\"";
    String suffix = "\"/>";
    for (HashNode node = mergeCells.map.first(); node != null;) {
      HashNode current = node;
      node = mergeCells.map.next(node);
      Bounds bounds = (Bounds)current.getValue();
      buf.reset();
      buf.append(prefix);
      // Each area is written as top-left:bottom-right, with columns turned into letters by
      // columnName. Bounds holds the right column in bottom and the bottom row in right.
      buf.append(sheet.columnName(bounds.getLeft()));
      buf.appendInt(bounds.getTop());
      buf.append(":");
      buf.append(sheet.columnName(bounds.getBottom()));
      buf.appendInt(bounds.getRight());
      buf.append(suffix);
      write(buf.toString());
    }
    write("</mergeCells>");
  }

  /**
   * Each key of the series map is written as a cell reference, and each value's index as the id of
   * its relationship; e.g. key "B3" with index 4 gives <hyperlink ref="B3" r:id="rId4"/>. The
   * whole element is built in one buffer and written once.
   */
  private void writeHyperlinks(SheetModel sheet)
  {
    TextBuffer buf = new TextBuffer();
    StringMap hyperlinks = sheet.getSeries();
    if (hyperlinks.size() == 0) {
      return;
    }
    buf.append("<hyperlinks>");
    Iterator iterator = hyperlinks.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String ref = (String)entry.getKey();
      DataSeries link = (DataSeries)entry.getValue();
      buf.append("<hyperlink ref=\"");
      buf.append(ref);
      buf.append("\" r:id=\"rId");
      buf.appendInt(link.getIndex());
      buf.append("\"/>");
    }
    buf.append("</hyperlinks>");
    write(buf.toString());
  }

  /**
   * <printOptions> is always written, and each attribute appears only when its setting is on, so
   * with nothing set the element is empty.
   */
  private void writePrintOptions(SheetModel sheet)
  {
    TextBuffer buf = new TextBuffer();
    buf.append("<printOptions ");
    if (sheet.getHorizontalCenter() > 0) {
      buf.append("horizontalCentered=\"1\" ");
    }
    if (sheet.getVerticalCenter() > 0) {
      buf.append("verticalCentered=\"1\" ");
    }
    if (sheet.hasColHeaders()) {
      buf.append("headings=\"1\" ");
    }
    buf.append("/>");
    write(buf.toString());
  }

  /**
   * Each margin is read through a LengthUnits getter and written as the stored double; this method
   * does no unit conversion.
   */
  private void writePageMargins(SheetModel sheet)
  {
    TextBuffer buf = new TextBuffer();
    LengthUnits margins = sheet.getLengthUnits();
    buf.append("<pageMargins left=\"");
    buf.appendDouble(margins.getValue(1, 0));
    buf.append("\" right=\"");
    buf.appendDouble(margins.getValue(4, 0));
    buf.append("\" top=\"");
    buf.appendDouble(margins.getValue(2, 0));
    buf.append("\" bottom=\"");
    buf.appendDouble(margins.getValue(8, 0));
    buf.append("\" header=\"");
    buf.appendDouble(margins.getDefaultWidth(0));
    buf.append("\" footer=\"");
    buf.appendDouble(margins.getDefaultHeight(0));
    buf.append("\"/>");
    write(buf.toString());
  }

  /**
   * Header and footer text are inserted without escaping, so they must already be valid XML
   * content.
   */
  private void writeHeaderFooter(SheetModel sheet)
  {
    TextBuffer buf = new TextBuffer();
    buf.append("<headerFooter><oddHeader>");
    buf.append(sheet.getHeaderText());
    buf.append("</oddHeader><oddFooter>");
    buf.append(sheet.getFooterText());
    buf.append("</oddFooter></headerFooter>");
    write(buf.toString());
  }

  /**
   * Fit-to-page values take precedence over scale, and scale is written only when not fitting and
   * not 100; e.g. fit off and scale 75 add scale="75". Each appended piece starts with the quote
   * that closes the preceding attribute value.
   */
  private void writePageSetup(SheetModel sheet)
  {
    TextBuffer buf = new TextBuffer();
    buf.append("<pageSetup paperSize=\"");
    buf.appendInt(sheet.getPaperSize());
    if (sheet.isFitToPage()) {
      buf.append("\" fitToWidth=\"");
      buf.appendInt(sheet.getFitToWidth());
      buf.append("\" fitToHeight=\"");
      buf.appendInt(sheet.getFitToHeight());
    }
    else if (sheet.getScale() != 100) {
      buf.append("\" scale=\"");
      buf.appendInt(sheet.getScale());
    }
 
    buf.append("\" pageOrder=\"");
    buf.append(sheet.isOverThenDown() ? "overThenDown" : "downThenOver");
    
    buf.append("\" orientation=\"");
    buf.append(sheet.isLandscape() ? "landscape" : "portrait");
    buf.append("\"/>");
    write(buf.toString());
  }

  /**
   * pageSetUpPr fitToPage is the flag that makes the fitToWidth and fitToHeight written by
   * writePageSetup take effect.
   */
  private void writeSheetPr(SheetModel sheet)
  {
    write("<sheetPr>");
    if (sheet.isFitToPage()) {
      write("<pageSetUpPr fitToPage=\"1\"/>");
    }
    write("</sheetPr>");
  }

  // Converts column letters such as "AB" to a 1-based column number
  private int columnIndex(String column)
  {
    int value = 0;
    int length = column.length();
    try {
      String upper = column.toUpperCase();
      for (int index = length; index > 0; index--) {
        // After upper-casing, letters count A=1 to Z=26, weighted by powers of 26 from the right:
        // "AB" gives 1*26 + 2 = 28. Empty input returns 0, which writeSheetViews treats as no
        // frozen columns.
        int digit = upper.charAt(index - 1) - 64;
        value += (int)(digit * Math.pow(26.0D, length - index));
      }
      return value;
    }
    catch (Exception e)
    {
    }
    return 0;
  }

  /**
   * Writes the single sheet view, then adds a frozen pane when rows or columns are frozen. xSplit
   * is the number of the frozen column, computed before column is advanced, and ySplit is the
   * count of frozen rows.
   */
  private void writeSheetViews(SheetModel sheet)
  {
    write("<sheetViews><sheetView ");
    if (sheet.hasFormulas()) {
      write("showFormulas=\"1\" ");
    }
    if (!sheet.hasGridlines()) {
      write("showGridLines=\"0\" ");
    }
    int zoom = sheet.getZoom();
    if (zoom != 100) {
      // zoomScale is written only when the zoom differs from 100.
      write(String.format("zoomScale=\"%d\" ", new Object[] { Integer.valueOf(zoom) }));
    }
    write("workbookViewId=\"0\">");

    int frozenRows = sheet.getFrozenRows();
    String column = sheet.getFrozenColumn();
    int frozenColumns = columnIndex(column);
    int length = column.length();
    // the unfrozen pane starts at the column after the frozen one
    if (length > 0) {
      char[] letters = column.toCharArray();
      int pos = length - 1;
      // Advances the letters by one with carry: "B" becomes "C", "AZ" becomes "BA", and "Z"
      // becomes "AA" through the leading "A" added when the carry runs off the left.
      while ((pos >= 0) && ((letters[pos] == 'Z') || (letters[pos] == 'z'))) {
        letters[pos] = (letters[pos] == 'Z') ? 'A' : 'a';
        pos--;
      }
      if (pos >= 0) {
        letters[pos] = (char)(letters[pos] + '\001');
      }
      column = (pos < 0 ? "A" : "") + new String(letters);
    }
    if ((frozenRows > 0) || (frozenColumns > 0)) {
      String activePane = "";
      String topLeftCell = "";
      String selection = "";
      String selections = "";
      String pane = "";

      // Each frozen direction appends its own selection, and the last applicable block sets
      // topLeftCell and activePane. Example: frozen column "B" and 2 rows give xSplit 2, ySplit 2,
      // topLeftCell "C3" and activePane bottomRight.
      if (frozenColumns > 0) {
        topLeftCell = String.format("%s1", new Object[] { column });
        selection = String.format("<selection pane=\"topRight\" activeCell=\"%s1\" sqref=\"%s1\"/>", new Object[] { column, column });
        selections = selections + selection;
        activePane = "topRight";
      }
      if (frozenRows > 0) {
        topLeftCell = String.format("A%d", new Object[] { Integer.valueOf(frozenRows + 1) });
        selection = String.format("<selection pane=\"bottomLeft\" activeCell=\"%s\" sqref=\"%s\"/>", new Object[] { topLeftCell, topLeftCell });
        selections = selections + selection;
        activePane = "bottomLeft";
      }
      if ((frozenColumns > 0) && (frozenRows > 0)) {
        topLeftCell = String.format("%s%d", new Object[] { column, Integer.valueOf(frozenRows + 1) });
        selection = String.format("<selection pane=\"bottomRight\" activeCell=\"%s\" sqref=\"%s\"/>", new Object[] { topLeftCell, topLeftCell });
        selections = selections + selection;
        activePane = "bottomRight";
      }

      pane = String.format("<pane xSplit=\"%d\" ySplit=\"%d\" topLeftCell=\"%s\" activePane=\"%s\" state=\"frozen\"/>", new Object[] { Integer.valueOf(frozenColumns), Integer.valueOf(frozenRows), topLeftCell, activePane });
      write(pane);
      write(selections);
    }

    write("</sheetView></sheetViews>");
  }

  /**
   * count and manualBreakCount are both the list size, and each stored value is written plus one,
   * e.g. 9 gives <brk id="10" man="1"/>.
   */
  private void writeRowBreaks(SheetModel sheet)
  {
    IntList rowBreaks = sheet.getRowBreaks();
    int count = rowBreaks.size();
    if (count > 0) {
      TextBuffer buf = new TextBuffer();
      buf.append("<rowBreaks count=\"");
      buf.appendInt(count);
      buf.append("\" manualBreakCount=\"");
      buf.appendInt(count);
      buf.append("\">");
      for (int i = 0; i < count; i++) {
        buf.append("<brk id=\"");
        buf.appendInt(rowBreaks.get(i) + 1);
        buf.append("\" man=\"1\"/>");
      }
      buf.append("</rowBreaks>");
      write(buf.toString());
    }
  }
}
