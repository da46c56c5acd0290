/*
 * Declares the calls that write one Excel sheet's records, from cell values and formulas through
 * fonts, alignment, borders and colors to page setup, names and pictures. It extends Disposable,
 * so implementations can be released when done. ExcelWorkbook imports SheetWriter from
 * oz.export.sheet, which in that file hides this same-package interface, so its getCurrentSheet
 * does not return this type.
 */
package oz.export.excel;

import java.util.Hashtable;

import app.core.Disposable;

/**
 * Writes the records of an Excel sheet.
 */
public interface SheetWriter extends Disposable {

	public void writeStringRecord(String text);
	public void writeEmptyRecord();
	public void writeProperties(Hashtable properties);
	public int findStringIndex(String text);
	public void writeIntRecord(int value);
	public void writeDoubleRecord(double value);
	public void writeDoubleValue(double value);
	public void writeCellDouble(int index, double value);
	public void writeBooleanRecord(boolean value);
	public void writeIntPair(int first, int second);
	public void writeIntPairAlt(int first, int second);
	public void writeRange(int first, int second, int third, int fourth);
	public int getRecordCount();
	public void writeCellIndex(int row, int column);
	public void writeCellFlags(int row, int column);
	public void writeVerticalAlignment(int alignment);
	public void writeHorizontalAlignment(int alignment);
	public void writeDiagonalStyle(int style);
	/**
	 * The cell writers take the row and column first and a style value third. Formula writers add
	 * the formula text and, except for writeSharedFormula, a result string.
	 */
	public void writeCellNumber(int row, int column, int style, double value);
	public void writeCellString(int row, int column, int style, String text);
	public void writeCellBlank(int row, int column, int style);
	public void writeCellFormula(int row, int column, int style, String formula, String result);
	/**
	 * Array and shared formulas also take row and column arrays and a count.
	 */
	public void writeArrayFormula(int row, int column, int style, String formula, int[] rows, int[] columns, int count, String result);
	public void writeSharedFormula(int row, int column, int style, String formula, int[] rows, int[] columns, int count);
	public void setPrintGridlines(boolean enabled);
	public void setShowFormulas(boolean enabled);
	public void writeFontIndex(int index);
	public void writeFormatIndex(int index);
	public void writeNameRecord(String name);
	public void writeXfIndex(int index);
	/**
	 * The image, picture, chart header and drawing calls return an int to the caller.
	 */
	public int writeImageRecord(int first, int second, int third, int fourth, String name, byte[] data, int type);
	public int addPicture(String name, byte[] data);
	public void writeSheetIndex(int index);
	public void writeBoundSheet(int value);
	public void writeWindowOption(int options);
	public void writeMargin(double margin);
	public int writeChartHeader(int first, int second, int third, int fourth, int fifth, int sixth);
	public void setHidden(boolean hidden);
	public void writeLimit(int limit);
	public void writeBreakIndex(int index);
	public void writeScale(int scale);
	public void writeOrientation(int orientation);
	public void writeTimestamp(long time);
	public void writeRowOffset(int offset);
	public void writePaneIndex(int index);
	public void writeMarginBottom(double margin);
	public void writeStyleIndex(int index);
	public void setAutoFilter(boolean enabled);
	public void writeSelection(int selection);
	public int writeDrawingObject(String name, int first, int second, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag);
	public void writeIterationIndex(int index);
	public void writeExtent(int first, int second, int third);
	public void writeAnchor(int first, int second, int third);
	public void setLocked(boolean locked);
	public int lookupFontCode(int code);
	public void setWrapText(boolean wrap);
	public void writeRotation(int rotation);
	public void writeIndent(int indent);
	public void writeBorderStyle(int style);
	public void setHorizontalCentered(boolean centered);
	/**
	 * hasName, isReserved, isValidSheetName and equalsName report their answers as booleans.
	 */
	public boolean hasName(String name);
	public boolean isReserved(String name);
	public void setVisible(boolean visible);
	public void writeFillPattern(int pattern);
	public void writeColorIndex(int index);
	public void setItalic(boolean italic);
	public void writeUnderline(int underline);
	public boolean isValidSheetName(String name);
	public boolean equalsName(String first, String second);
	public boolean isFinished();
	public void writeExtra(int value);
	public void writeFooter(int value);
	public void writeHeader(String text);
	public void setStrikeout(boolean strikeout);
	public void writeLongA(long value);
	public void writeLongB(long value);
	/** Sets the password the workbook is encrypted with; false when it cannot be used. */
	public boolean setTitle(String password);
	/** Sets the application and company document properties; false when not taken. */
	public boolean setProperties(String application, String company);
}
