/*
 * Builds an Excel workbook in memory and writes it out through writeProperties, with most methods
 * editing whatever the workbook currently selects. writeStringRecord opens a fresh workbook.
 * findStringIndex, getRecordCount, writeImageRecord and writeChartHeader each create a sheet, cell
 * format, picture or drawing and select it. The workbook keeps four selections, with -1 meaning
 * none: the current sheet index, the current cell format index, the current picture id (anchorRow)
 * and the current drawing id (anchorCol). writeEmptyRecord and dispose drop the workbook, after
 * which the guarded setters return without effect.
 */
package oz.export.excel;

import java.util.Hashtable;

import app.core.ConversionException;
import app.core.OZ;
import oz.export.sheet.PageBreak;
import oz.export.sheet.ColumnFormat;
import oz.export.sheet.FontRecord;
import oz.export.sheet.ImageInfo;
import oz.export.sheet.MergedCell;
import oz.export.sheet.PictureInfo;
import oz.export.sheet.XfRecord;
import oz.export.sheet.ShapeState;

/**
 * Writes an Excel workbook through a sequence of calls that select a current sheet, cell format,
 * picture or drawing and then set its fields. Most setters return silently when the exporter is
 * not open or nothing of the needed kind is selected.
 */
public class XlsExporter
    implements SheetWriter {

  /**
   * Null until writeStringRecord and again after writeEmptyRecord; the methods without an open
   * check dereference it directly.
   */
  private ExcelWorkbook workbook;
  private boolean open;
  /**
   * Font table index that writeDrawingObject returns once the font table holds 512 entries.
   */
  private int defaultFormatIndex;
  private int maxCells;
  /**
   * Only ever holds its false initializer, so isFinished returns false.
   */
  private boolean ready = false;

  /**
   * Runs dispose when the exporter is garbage collected, so the workbook is dropped even without
   * an explicit call.
   */
  protected void finalize() throws Throwable {
    this.dispose();
    super.finalize();
  }

  /**
   * Set by the first dispose call, so later calls, including the one from finalize, do nothing.
   */
  protected boolean disposed = false;
  public void dispose() {
    if (!disposed) {
      writeEmptyRecord();
      disposed = true;
      workbook = null;
    }
  }


  /**
   * Replaces any existing workbook with a new one and resets defaultFormatIndex and maxCells, so
   * it must come before the other calls. An empty name becomes Book1.xls; a null name throws when
   * its length is read.
   */
  public void writeStringRecord(String fileName) {
    String title = fileName;

    workbook = new ExcelWorkbook();
    open = true;
    defaultFormatIndex = 1;
    // Cap on the number of cell formats that getRecordCount will create.
    maxCells = 4000;

    if (title.length() == 0) {
      title = "Book1.xls";
    }

    workbook.setTitle(title);
  }

  /**
   * Clears the open flag and releases the workbook; calling it again, or before opening, changes
   * nothing further.
   */
  public void writeEmptyRecord() {
    if (open) {
      open = false;
    }
    if (workbook != null) {
      workbook = null;
    }
  }

  /**
   * Throws ConversionException when not open; otherwise the workbook writes itself, given
   * referenceTable.
   */
  public void writeProperties(Hashtable referenceTable) {
    if (!open) {
      throw new ConversionException("failed save");
    }

    workbook.write(referenceTable);
  }

  /**
   * Appends a sheet named text and makes it current, returning the current sheet index read back
   * after the switch; returns -1 when closed or when 4096 sheets already exist.
   */
  public int findStringIndex(String text) {
    int stringIndex = -1;
    if (open && workbook.getSheetList().getCount() < 4096) {
      oz.export.sheet.SheetWriter sheet = workbook.getSheetList().createObject();
      sheet.setSheetName(text);
      workbook.setCurrentSheetIndex(sheet.getId());
      stringIndex = workbook.getCurrentSheetIndex();
    } // otherwise -1 is returned
    return stringIndex;
  }

  /**
   * Stores record as the paper size of the current sheet's page setup; like most setters below, it
   * needs an open exporter and a current sheet.
   */
  public void writeIntRecord(int record) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    workbook.getCurrentSheet().getPageSetup().setPaperSize(record);
  }

  /**
   * writeDoubleRecord and writeDoubleValue set the header and footer margins of the current
   * sheet's page setup.
   */
  public void writeDoubleRecord(double record) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    workbook.getCurrentSheet().getPageSetup().setHeaderMargin(record);
  }

  public void writeDoubleValue(double value) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    workbook.getCurrentSheet().getPageSetup().setFooterMargin(value);
  }

  /**
   * format is a mask: flags 1, 2, 4 and 8, tested with StreamCodec.isFlagSet, select the top,
   * bottom, left and right margins. Every selected margin gets the same value, so one call can set
   * several margins.
   */
  public void writeCellDouble(int format, double value) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    if (StreamCodec.isFlagSet(1, format)) {
      workbook.getCurrentSheet().getPageSetup().setTopMargin(value);
    }
    if (StreamCodec.isFlagSet(2, format)) {
      workbook.getCurrentSheet().getPageSetup().setBottomMargin(value);
    }
    if (StreamCodec.isFlagSet(4, format)) {
      workbook.getCurrentSheet().getPageSetup().setLeftMargin(value);
    }
    if (StreamCodec.isFlagSet(8, format)) {
      workbook.getCurrentSheet().getPageSetup().setRightMargin(value);
    }
  }

  /**
   * Sets flag 1 of the current sheet's flags when record is true and clears it otherwise, leaving
   * the other flags as they were.
   */
  public void writeBooleanRecord(boolean record) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    int format = workbook.getCurrentSheet().getFlags();
    if (record) {
      workbook.getCurrentSheet().setFlags(StreamCodec.setFlag(1, format));
    }
    else {
      workbook.getCurrentSheet().setFlags(StreamCodec.clearFlag(1, format));
    }
  }

  public void writeIntPair(int width, int column) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    workbook.getCurrentSheet().setDimension(width, column);
  }

  /**
   * Reuses the column format that findColumnFormat returns for column; only when there is none is
   * a new one made covering just that column, and either way its width becomes width.
   */
  public void writeIntPairAlt(int column, int width) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    ColumnFormat formatInfo = workbook.getCurrentSheet().getFormatTable().findColumnFormat(column);
    if (formatInfo == null) {
      formatInfo = workbook.getCurrentSheet().getFormatTable().newColumnFormat();
      formatInfo.setFirstColumn(column);
      formatInfo.setLastColumn(column);
    }
    formatInfo.setWidth(width);
  }

  /**
   * Records the rectangle fromRow..toRow by fromColumn..toColumn as a merged region. Every covered
   * cell except the top-left one gets the top-left cell's style, so the covered cells exist with a
   * matching style before writeCellNumber or writeCellString restyles the region.
   */
  public void writeRange(int fromRow, int fromColumn, int toRow, int toColumn) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    MergedCell item = new MergedCell(null);
    item.setTop(fromRow);
    item.setLeft(fromColumn);
    item.setBottom(toRow);
    item.setRight(toColumn);
    workbook.getCurrentSheet().getMergedCells().add(item);
    int xfIndex = 0;
    // Any exception while reading the top-left cell's style leaves xfIndex at 0 and places a
    // number cell with -1 at the top-left instead.
    try {
      xfIndex = workbook.getCurrentSheet().getCellAt(fromRow, fromColumn).getStyle();
    }
    catch (Exception err) {
      workbook.getCurrentSheet().setNumberCell(fromRow, fromColumn, -1);
    }

    // Columns run outer and rows inner; for rows 2..3 and columns 1..2, cells (3,1), (2,2) and
    // (3,2) are set and (2,1) is left alone.
    for (int col = fromColumn; col <= toColumn; col++) {
      for (int row = fromRow; row <= toRow; row++) {
        if ( (row != fromRow) || (col != fromColumn)) {
          workbook.getCurrentSheet().setNumberCell(row, col, xfIndex);
        }
      }
    }
  }

  /**
   * Adds a cell format and makes it current, returning its index. Returns -1 when closed or when
   * maxCells cell formats already exist.
   */
  public int getRecordCount() {
    if (open) {
      if (workbook.getXfTable().size() < maxCells) {
        XfRecord item = workbook.getXfTable().addXf();
        // The index returned is the one read back from the workbook after the new format's id has
        // been selected.
        workbook.setCurrentXfIndex(item.getId());
        return workbook.getCurrentXfIndex();
      }
    }
    return -1;
  }

  /**
   * The color is first turned into a workbook color index by findColorIndex. It is then applied to
   * each border the mask selects: flags 1, 2, 4, 8 and 16 stand for left, right, top, bottom and
   * diagonal.
   */
  public void writeCellIndex(int format, int value) {
    if (!open || workbook.getCurrentXfIndex() == -1) {
      return;
    }

    value = workbook.findColorIndex(value);

    if (StreamCodec.isFlagSet(format, 1)) {
      workbook.getCurrentXf().setLeftBorderColor(value);
    }
    if (StreamCodec.isFlagSet(format, 2)) {
      workbook.getCurrentXf().setRightBorderColor(value);
    }
    if (StreamCodec.isFlagSet(format, 4)) {
      workbook.getCurrentXf().setTopBorderColor(value);
    }
    if (StreamCodec.isFlagSet(format, 8)) {
      workbook.getCurrentXf().setBottomBorderColor(value);
    }
    if (StreamCodec.isFlagSet(format, 16)) {
      workbook.getCurrentXf().setDiagonalBorderColor(value);
    }
  }

  /**
   * Same mask as writeCellIndex, but value is a border style applied as given, with no color
   * lookup.
   */
  public void writeCellFlags(int format, int value) {
    if (!open || workbook.getCurrentXfIndex() == -1) {
      return;
    }

    if (StreamCodec.isFlagSet(1, format)) {
      workbook.getCurrentXf().setLeftBorderStyle(value);
    }
    if (StreamCodec.isFlagSet(2, format)) {
      workbook.getCurrentXf().setRightBorderStyle(value);
    }
    if (StreamCodec.isFlagSet(4, format)) {
      workbook.getCurrentXf().setTopBorderStyle(value);
    }
    if (StreamCodec.isFlagSet(8, format)) {
      workbook.getCurrentXf().setBottomBorderStyle(value);
    }
    if (StreamCodec.isFlagSet(16, format)) {
      workbook.getCurrentXf().setDiagonalBorderStyle(value);
    }
  }

  public void writeVerticalAlignment(int alignment) {
    if (!open || workbook.getCurrentXfIndex() == -1) {
      return;
    }

    workbook.getCurrentXf().setVerticalAlignment(alignment);
  }

  public void writeHorizontalAlignment(int alignment) {
    if (!open || workbook.getCurrentXfIndex() == -1) {
      return;
    }

    workbook.getCurrentXf().setHorizontalAlignment(alignment);
  }

  /**
   * Sets only the diagonal border style of the current format, the same field writeCellFlags sets
   * under flag 16.
   */
  public void writeDiagonalStyle(int style) {
    if (!open || workbook.getCurrentXfIndex() == -1) {
      return;
    }

    workbook.getCurrentXf().setDiagonalBorderStyle(style);
  }

  /**
   * Writes a number cell with style xfIndex. If (row, column) is found in a merged region, every
   * cell of that region also gets xfIndex, so borders and fill cover the whole merge.
   */
  public void writeCellNumber(int row, int column, int xfIndex, double value) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }
    oz.export.sheet.SheetWriter sheet = workbook.getCurrentSheet();
    sheet.setDoubleCell(row, column, xfIndex,
                value);

    int index = sheet.getMergedCells().indexOf(row, column);
    if (index != -1) {
      MergedCell item = sheet.getMergedCells().get(index);
      for (int col = item.getLeft(); col <= item.getRight(); col++) {
        for (int r = item.getTop(); r <= item.getBottom(); r++) {
          sheet.getCellAt(r, col).setStyle(xfIndex);
        }
      }
    }
  }

  /**
   * Same as writeCellNumber but for text: the string cell's style is spread over any merged region
   * found at (row, column).
   */
  public void writeCellString(int row, int column, int xfIndex, String text) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }
    oz.export.sheet.SheetWriter sheet = workbook.getCurrentSheet();
    sheet.setStringCell(row, column, xfIndex, text);

    int mergeIndex = sheet.getMergedCells().indexOf(row, column);
    if (mergeIndex != -1) {
      MergedCell item = sheet.getMergedCells().get(mergeIndex);
      for (int col = item.getLeft(); col <= item.getRight(); col++) {
        for (int r = item.getTop(); r <= item.getBottom(); r++) {
          sheet.getCellAt(r, col).setStyle(xfIndex);
        }
      }
    }
  }

  /**
   * Uses setNumberCell with xfIndex as the third argument, the same call writeRange uses for
   * covered cells.
   */
  public void writeCellBlank(int row, int column, int xfIndex) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }
    workbook.getCurrentSheet().setNumberCell(row, column, xfIndex);
  }

  /**
   * Hands formula and hyperlink to setStringCellWithNote, with no restyling of merged regions,
   * unlike writeCellString.
   */
  public void writeCellFormula(int row, int column, int xfIndex, String formula, String hyperlink) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }
    workbook.getCurrentSheet().setStringCellWithNote(row, column, xfIndex,
                       formula, hyperlink);
  }

  /**
   * Forwards row, column, row2, formula and both type arrays to the current sheet's
   * setFormulaCell.
   */
  public void writeSharedFormula(int row, int column, int row2, String formula, int[] types1, int[] types2,
                                 int isHyperlink) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    workbook.getCurrentSheet().setFormulaCell(row, column, row2, formula, types1, types2);
  }

  /**
   * Forwards the range, formula, both arrays and hyperlink to the current sheet's
   * setFormulaCellWithNote.
   */
  public void writeArrayFormula(int firstRow, int lastRow, int firstColumn, String formula, int[] referenceCount, int[] isArray,
                                int flags, String hyperlink) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    workbook.getCurrentSheet().setFormulaCellWithNote(firstRow, lastRow, firstColumn, formula, referenceCount, isArray,
                       hyperlink);
  }

  public void setPrintGridlines(boolean bPrint) {
    // Reads the current cell format before the open check, so a closed exporter or a missing workbook
    // fails here instead of returning.
    int flags = workbook.getCurrentXf().getFlags();
    // With no current sheet, bit 1 is cleared whatever bPrint is; the flags edited belong to the
    // current cell format, not to the sheet.
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      workbook.getCurrentXf().setFlags(flags & ~1);
      return;
    }
    workbook.getCurrentXf().setFlags(bPrint ? (flags | 1) : (flags & ~1));
  }

  /**
   * Mirrors setPrintGridlines for bit 2 of the current cell format's flags, including reading the
   * flags before the open check.
   */
  public void setShowFormulas(boolean bPrint) {
    int flags = workbook.getCurrentXf().getFlags();
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      workbook.getCurrentXf().setFlags(flags & ~2);
      return;
    }
    workbook.getCurrentXf().setFlags(bPrint ? (flags | 2) : (flags & ~2));
  }

  public void writeFontIndex(int index) {
    if (!open || workbook.getCurrentXfIndex() == -1) {
      return;
    }

    workbook.getCurrentXf().setFontIndex(index);
  }

  /**
   * index is a color, turned into a workbook color index by findColorIndex before it becomes the
   * current format's fill color.
   */
  public void writeFormatIndex(int index) {
    if (!open || workbook.getCurrentXfIndex() == -1) {
      return;
    }

    workbook.getCurrentXf().setFillColor(workbook.findColorIndex(index));
  }

  /**
   * value is stored as the number format text of the current cell format.
   */
  public void writeNameRecord(String value) {
    if (!open || workbook.getCurrentXfIndex() == -1) {
      return;
    }

    workbook.getCurrentXf().setNumberFormat(value);
  }

  public void writeXfIndex(int index) {
    if (!open || workbook.getCurrentXfIndex() == -1) {
      return;
    }

    workbook.getCurrentXf().setRotation(index);
  }

  /**
   * Returns 0 when OZ.toBytes yields exactly one byte per character of text and 0x81 otherwise;
   * for example, a three-character text converting to three bytes gives 0. writeDrawingObject
   * stores the result as the charset.
   */
  public static int byteLength(String text) {
    byte[] buffer = OZ.toBytes(text);
    if (buffer.length == text.length()) {
      return 0;
    }
    return 0x81;
  }

/**
 * Ignores its arguments and returns -1 on every call.
 */
public int addPicture(String key, byte[] bytes) {
  return -1;
}

  /**
   * Image data is pooled by path, compared without regard to case. Only the first image with a
   * given path is stored, while every call adds a picture to the current sheet, anchored from its
   * first column and row to its end column and row (the order DrawingExporter takes); its object
   * type is the image's number (from 1) in the pool. The new picture becomes current.
   */
  public int writeImageRecord(int leftColumn, int topRow, int rightColumn, int bottomRow, String filePath, byte[] bytes,
                            int pictureIndex) {
    byte[] fileNameBytes = OZ.toBytes(filePath);

    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return -1;
    }

    // Linear scan in which the first case-insensitive path match wins; a matching entry is reused
    // as it is.
    int poolIndex = -1;
    for (int index=0;index<workbook.getImageStore().size();index++) {
      ImageInfo imageInfo = workbook.getImageStore().get(index);
      if (imageInfo.getPath().equalsIgnoreCase(filePath)) {
        poolIndex = index;
        break;
      }
    }

    // A new entry is appended, so its pool index is size() - 1; bytes must be non-null here
    // because its length is read.
    if (poolIndex == -1) {
      ImageInfo imageInfo = workbook.getImageStore().addImage();
      imageInfo.setData(bytes);
      imageInfo.setLength(bytes.length);
      imageInfo.setPath(filePath);
      poolIndex = workbook.getImageStore().size() - 1;
    }

    PictureInfo imageInfo = workbook.getCurrentSheet().getStyleCache().newShape();
    imageInfo.setNameBytes(fileNameBytes);
    imageInfo.setObjectType(poolIndex + 1);
    imageInfo.setLeft(leftColumn);
    imageInfo.setTop(topRow);
    imageInfo.setRight(rightColumn);
    imageInfo.setBottom(bottomRow);

    // Selecting the picture through setAnchorRow is what lets writeBoundSheet, writeWindowOption,
    // writeMargin and the other picture setters reach it.
    workbook.setAnchorRow(imageInfo.getId());

    return imageInfo.getId();

  }

  /**
   * Makes index the current cell format for the setters that check getCurrentXfIndex; when not
   * open, -1 is set instead.
   */
  public void writeSheetIndex(int index) {


    if (open) {
      workbook.setCurrentXfIndex(index);
    }
    else {
      workbook.setCurrentXfIndex(-1);
    }
  }

  /**
   * This method and the setters through writeTimestamp edit the picture whose id writeImageRecord
   * or writeSelection last selected, fetched from the current sheet's style cache. They return
   * when closed or when no picture is selected.
   */
  public void writeBoundSheet(int offset) {
    if (!open || workbook.getAnchorRow() == -1) {
      return;
    }

    workbook.getCurrentSheet().getStyleCache().getShape(workbook.getAnchorRow()).setOffset(offset);
  }

  public void writeWindowOption(int value) {
    if (!open || workbook.getAnchorRow() == -1) {
      return;
    }

    workbook.getCurrentSheet().getStyleCache().getShape(workbook.getAnchorRow()).setWindowOption(value);
  }

  public void writeMargin(double value) {
    if (!open || workbook.getAnchorRow() == -1) {
      return;
    }

    workbook.getCurrentSheet().getStyleCache().getShape(workbook.getAnchorRow()).setMargin(value);
  }

  /**
   * Creates a drawing in the current sheet's column cache and stores the arguments as follows:
   * width as width, id as radius, rootX and rootY as left and top, length as right and height as
   * bottom. The drawing becomes current for the setters that check anchorCol, and its id is
   * returned, or -1 when closed or with no current sheet.
   */
  public int writeChartHeader(int id, int rootX, int rootY, int length, int width, int height) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return -1;
    }

    ShapeState drawingInfo = workbook.getCurrentSheet().getColumnCache().createShape();
    drawingInfo.setWidth(width);
    drawingInfo.setRadius(id);
    drawingInfo.setLeft(rootX);
    drawingInfo.setTop(rootY);
    drawingInfo.setRight(length);
    drawingInfo.setBottom(height);

    workbook.setAnchorCol(drawingInfo.getId());

    return drawingInfo.getId();
  }

  public void setHidden(boolean visibility) {
    if (!open || workbook.getAnchorRow() == -1) {
      return;
    }

    workbook.getCurrentSheet().getStyleCache().getShape(workbook.getAnchorRow()).setHidden(visibility);
  }

  public void writeLimit(int length) {
    if (!open || workbook.getAnchorRow() == -1) {
      return;
    }

    workbook.getCurrentSheet().getStyleCache().getShape(workbook.getAnchorRow()).setLimit(length);
  }

  public void writeBreakIndex(int index) {
    if (!open || workbook.getAnchorRow() == -1) {
      return;
    }

    workbook.getCurrentSheet().getStyleCache().getShape(workbook.getAnchorRow()).setBreakIndex(index);
  }

  public void writeScale(int scale) {
    if (!open || workbook.getAnchorRow() == -1) {
      return;
    }

    workbook.getCurrentSheet().getStyleCache().getShape(workbook.getAnchorRow()).setScale(scale);
  }

  public void writeOrientation(int index) {
    if (!open || workbook.getAnchorRow() == -1) {
      return;
    }

    workbook.getCurrentSheet().getStyleCache().getShape(workbook.getAnchorRow()).setOrientation(index);
  }


  /**
   * value is narrowed to int, so only its low 32 bits are stored.
   */
  public void writeTimestamp(long value) {
    if (!open || workbook.getAnchorRow() == -1) {
      return;
    }

    workbook.getCurrentSheet().getStyleCache().getShape(workbook.getAnchorRow()).setTimestamp((int) value);
  }

  /**
   * This method and the other setters that check anchorCol edit the drawing that writeChartHeader
   * last made current; rowOffset is stored as its line width.
   */
  public void writeRowOffset(int rowOffset) {
    if (!open || workbook.getAnchorCol() == -1) {
      return;
    }

    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setLineWidth(rowOffset);
  }

  public void writePaneIndex(int index) {
    if (!open || workbook.getAnchorCol() == -1) {
      return;
    }

    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setShade(index);
  }

  public void writeMarginBottom(double value) {
    if (!open || workbook.getAnchorCol() == -1) {
      return;
    }

    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setRatio(value);
  }


  public void writeStyleIndex(int style) {
    if (!open || workbook.getAnchorCol() == -1) {
      return;
    }

    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setStretch(style);
  }

  public void setAutoFilter(boolean state) {
    if (!open || workbook.getAnchorCol() == -1) {
      return;
    }

    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setVisible(state);
  }

  /**
   * Selects an existing picture by id for the picture setters; passing -1 clears the selection.
   */
  public void writeSelection(int selection) {
    if (open && selection != -1) {
      workbook.setAnchorRow(selection);
    }
    else {
      workbook.setAnchorRow( -1);
    }
  }

  /**
   * Returns the font table index of a record matching value, shapeType, the color for patternIndex
   * and three flags, adding one when no equal record exists. frameBorder,
   * administratorClipboardSecurity and showPage set flags 1, 2 and 4, and lockPages is stored as 1
   * or 0. Returns 0 when closed.
   */
  public int writeDrawingObject(String value, int shapeType, int patternIndex,
                                boolean frameBorder, boolean administratorClipboardSecurity,
                                boolean showPage,
                                boolean lockPages) {

    int fillStyle = 512;

    FontRecord shapeFormat = null;
    int index = 0;
    if (open) {
      shapeFormat = new FontRecord(null);
      shapeFormat.setName(value);
      shapeFormat.setCharset(byteLength(value));
      shapeFormat.setShapeType(shapeType);
      shapeFormat.setColor(workbook.findColorIndex(patternIndex));
      if (frameBorder) {
        shapeFormat.setFlags(shapeFormat.getFlags() | 1);
      }
      if (administratorClipboardSecurity) {
        shapeFormat.setFlags(shapeFormat.getFlags() | 2);
      }
      if (showPage) {
        shapeFormat.setFlags(shapeFormat.getFlags() | 4);
      }
      shapeFormat.setLockPages(lockPages ? 1 : 0);
      // indexOf looks for an existing record equal to the probe; a match is returned as it is and
      // nothing is added.
      index = workbook.getFontTable().indexOf(shapeFormat);
      if (index == -1) {
        // Below 512 entries, the record at lastIndex() receives the probe's fields and its index
        // is returned. At 512 or more, the call falls back to defaultFormatIndex, which
        // writeStringRecord sets to 1.
        if (workbook.getFontTable().getCount() < 512) {
          index = workbook.getFontTable().lastIndex();

          FontRecord formatInfo = workbook.getFontTable().getNode(index);
          formatInfo.setName(shapeFormat.getName());
          formatInfo.setCharset(byteLength(value));
          formatInfo.setShapeType(shapeFormat.getShapeType());
          formatInfo.setColor(shapeFormat.getColor());
          formatInfo.setFlags(shapeFormat.getFlags());
          formatInfo.setLockPages(shapeFormat.getLockPages());
        }
        else {
          index = defaultFormatIndex;
        }
      }
      shapeFormat = null;
    }

    return index;
  }

  public void writeIterationIndex(int index) {
    if (!open || workbook.getAnchorCol() == -1) {
      return;
    }

    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setAnchorX(index);
  }


  /**
   * beginRow goes to anchorY, beginCol to top2 and endColumn to right, replacing the right value
   * that writeChartHeader took from length.
   */
  public void writeExtent(int beginRow, int beginCol, int endColumn) {
    if (!open || workbook.getAnchorCol() == -1) {
      return;
    }

    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setAnchorY(beginRow);
    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setTop2(beginCol);
    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setRight(endColumn);
  }

  /**
   * col goes to left2, row to bottom and length to depth; bottom replaces the height given to
   * writeChartHeader.
   */
  public void writeAnchor(int col, int row, int length) {
    if (!open || workbook.getAnchorCol() == -1) {
      return;
    }

    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setLeft2(col);
    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setBottom(row);
    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setDepth(length);
  }

  public void setLocked(boolean lock) {
    if (!open || workbook.getAnchorCol() == -1) {
      return;
    }

    workbook.getCurrentSheet().getColumnCache().shapeAt(workbook.getAnchorCol()).setLocked(lock);
  }

  /**
   * Searches for the first cell format whose style fields all equal those of entry code, where -1
   * means the current entry. If a different index matches, entry code is removed as a duplicate
   * and the surviving index is returned. When code is out of range, index stays -1 and
   * remove(code) is still called.
   */
  public int lookupFontCode(int code) {
    int index = -1;
    if (open) {
      // -1 means the current cell format; if that is -1 too, code stays out of range.
      if (code == -1) {
        code = workbook.getCurrentXfIndex();
      }
      if (code >= 0 && code < workbook.getXfTable().size()) {
        // The scan runs from 0 and entry code always matches itself, so index ends at the lowest
        // match and never above code. For example, with entries 2 and 5 equal and code 5, index is
        // 2, entry 5 is removed and 2 is returned. A unique entry returns its own index and
        // nothing is removed.
        for (int i=0;i<workbook.getXfTable().size();i++) {
          XfRecord aInfo = workbook.getXfTable().get(i);
          XfRecord bInfo = workbook.getXfTable().get(code);
          if (aInfo.getParentStyle() == bInfo.getParentStyle() &&
              aInfo.getHorizontalAlignment() == bInfo.getHorizontalAlignment() &&
              aInfo.getVerticalAlignment() == bInfo.getVerticalAlignment() &&
              aInfo.getWrapMode() == bInfo.getWrapMode() &&
              aInfo.getRotation() == bInfo.getRotation() &&
              aInfo.getFlags() == bInfo.getFlags() &&
              aInfo.getIndentLevel() == bInfo.getIndentLevel() &&
              aInfo.getShrinkToFit() == bInfo.getShrinkToFit() &&
              aInfo.getMergeState() == bInfo.getMergeState() &&
              aInfo.getReadingOrder() == bInfo.getReadingOrder() &&
              aInfo.getProtection() == bInfo.getProtection() &&
              aInfo.getUsedAttributes() == bInfo.getUsedAttributes() &&
              aInfo.getDiagonalFlags() == bInfo.getDiagonalFlags() &&
              aInfo.getFillPattern() == bInfo.getFillPattern() &&
              aInfo.getPatternColor() == bInfo.getPatternColor() &&
              aInfo.getBackgroundColor() == bInfo.getBackgroundColor() &&
              aInfo.getTextDirection() == bInfo.getTextDirection() &&
              aInfo.getLockState() == bInfo.getLockState() &&
              aInfo.getHiddenState() == bInfo.getHiddenState() &&
              aInfo.getQuotePrefix() == bInfo.getQuotePrefix() &&
              aInfo.getJustifyLast() == bInfo.getJustifyLast() &&
              aInfo.getFontColor() == bInfo.getFontColor() &&
              aInfo.hasSameFormat(bInfo)) {
            index = i;
            break;
          }
        }
      }
      if (index != code) {
        workbook.getXfTable().remove(code);
      }
    }
    return index;
  }

  public void setWrapText(boolean state) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }
    // true clears bit 2 of the page setup flags and false sets it; all other bits keep their
    // values.
    int flags = workbook.getCurrentSheet().getPageSetup().getFlags();
    if (state) {
      workbook.getCurrentSheet().getPageSetup().setFlags(flags & ~2);
    }
    else {
      workbook.getCurrentSheet().getPageSetup().setFlags(flags | 2);
    }
  }

  public void setHorizontalCentered(boolean horizontalCentered) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    // Sets or clears flag 256 in the current sheet's type code through StreamCodec.
    if (horizontalCentered) {
      workbook.getCurrentSheet().setTypeCode(StreamCodec.setFlag(
          256, workbook.getCurrentSheet().getTypeCode()));
    }
    else {
      workbook.getCurrentSheet().setTypeCode(StreamCodec.clearFlag(
          256, workbook.getCurrentSheet().getTypeCode()));
    }
  }

  /**
   * writeFillPattern and writeColorIndex store their values on the current sheet's page setup, not
   * on a cell format.
   */
  public void writeFillPattern(int fillPattern) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    workbook.getCurrentSheet().getPageSetup().setFillPattern(fillPattern);
  }

  public void writeColorIndex(int color) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    workbook.getCurrentSheet().getPageSetup().setColorIndex(color);
  }

  /**
   * Sets the workbook's gridline setting from italic; there is no open check, so a workbook must
   * exist.
   */
  public void setItalic(boolean italic) {
    workbook.setShowGridlines(italic);
  }

  public void writeUnderline(int value) {
    if (!open || workbook.getCurrentSheetIndex() == -1) {
      return;
    }

    // Each call appends a page break whose value is bounded to the range 0..255.
    PageBreak pageBreak = workbook.getCurrentSheet().getPageSetup().getPageBreaks().addPageBreak();
    pageBreak.value = value;
    pageBreak.min = 0;
    pageBreak.max = 255;
  }

  /**
   * isValidSheetName, equalsName, isReserved and hasName return true for every input without
   * checking anything.
   */
  public boolean isValidSheetName(String sheetName) {
    return true;
  }

  public boolean equalsName(String target, String to) {
    return true;
  }

  public boolean isFinished() {
    return ready;
  }

  /**
   * setVisible, writeRotation, writeIndent and writeBorderStyle have empty bodies and change
   * nothing.
   */
  public void setVisible(boolean wrapText) {
  }

  public void writeRotation(int degree) {
  }

  public void writeIndent(int value) {
  }

  public void writeBorderStyle(int format) {
  }

  public boolean isReserved(String value) {
    return true;
  }

  public boolean hasName(String text) {
    return true;
  }


  /**
   * These methods write straight to the current sheet without checking open or the sheet index, so
   * a current sheet must exist.
   */
  public void writeExtra(int width) {
    workbook.getCurrentSheet().setExtra(width);
  }
  public void writeFooter(int footerLength) {
    workbook.getCurrentSheet().setFooterLength(footerLength);
  }
  /**
   * headerString is converted by ValueFormats.columnLetterToIndex, and the resulting index is
   * stored as the sheet's header.
   */
  public void writeHeader(String headerString) {
    workbook.getCurrentSheet().setHeader(ValueFormats.columnLetterToIndex(headerString));
  }

  public void setStrikeout(boolean strikeout) {
    workbook.getCurrentSheet().setCompatible(strikeout);
  }


  /**
   * writeLongA and writeLongB store their longs on the current sheet as seed and mark.
   */
  public void writeLongA(long longA) {
    workbook.getCurrentSheet().setSeed(longA);
  }
  public void writeLongB(long longB) {
    workbook.getCurrentSheet().setMark(longB);
  }



  /** The BIFF writer has no workbook encryption, so a password is not taken. */
  public boolean setTitle(String password) {
    return false;
  }

  /** The BIFF writer writes no document summary, so the properties are not taken. */
  public boolean setProperties(String application, String company) {
    return false;
  }
}
