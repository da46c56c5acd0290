/*
 * Implements SheetWriter over an in-memory Workbook: each call places a cell, picture, chart or
 * sheet setting on the workbook's current sheet, picture or chart, or edits the current cell
 * style. Style edits are copy-on-write: the current CellKey and any nested fill, border or font
 * are taken out of their shared lists or copied, changed, then interned back so equal styles end
 * up as one object. lookupFontCode locks a style so later edits copy it instead of changing it.
 * writeProperties saves the whole workbook under the label last passed to writeStringRecord.
 */
package app.export.excel.model;

import java.util.Hashtable;

import app.core.StringMap;
import oz.export.excel.SheetWriter;

public class DrawingExporter implements SheetWriter {

	/**
	 * Name passed to XlsxWriter.save; it stays empty until writeStringRecord sets it.
	 */
	private String label = "";

	private Workbook writer = new Workbook();

	private int flushInterval;

	private boolean open = true;

	public DrawingExporter() {
		super();
		this.flushInterval = 4000;
	}

	/**
	 * Runs dispose at collection time if no caller has run it.
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	protected boolean disposed = false;

	/**
	 * The disposed flag makes repeated calls reset the workbook only once.
	 */
	public void dispose() {
		if (!disposed) {
			writeEmptyRecord();
			disposed = true;
		}
	}

	/**
	 * A locked key may be shared by cells already written, so it is copied. An unlocked one is
	 * removed from the list before the caller changes it, so it is not left in the list under its
	 * old contents until intern puts it back.
	 */
	private CellKey detach(StringMap cellFormatList,CellKey key) {
		if (key.locked) {
			return new CellKey(key);
		}
		cellFormatList.remove(key);
		return key;
	}

	/**
	 * Returns the stored entry equal to key if there is one, so the edited object is dropped in
	 * its favour; otherwise key itself is added and returned.
	 */
	private CellKey intern(StringMap cellFormatList, CellKey key) {
		if (cellFormatList.containsKey(key)) {
			return (CellKey) cellFormatList.get(key);
		}

		cellFormatList.put(key, key);
		
		return key;
	}

	/**
	 * Works like the CellKey version, with the modified flag in place of locked.
	 */
	private FillFormat detach(StringMap cellFormatCache,FillFormat key) {
		if (key.modified) {
			return new FillFormat(key);
		}
		cellFormatCache.remove(key);
		return key;
	}

	private FillFormat intern(StringMap cellFormatCache, FillFormat font) {
		if (cellFormatCache.containsKey(font)) {
			return (FillFormat) cellFormatCache.get(font);
		}

		cellFormatCache.put(font, font);
		
		return font;
	}

	private CellBorders detach(StringMap textCache, CellBorders key) {
		if (key.modified) {
			return new CellBorders(key);
		}
		textCache.remove(key);
		return key;
	}

	private CellBorders intern(StringMap textCache, CellBorders font) {
		if (textCache.containsKey(font)) {
			return (CellBorders) textCache.get(font);
		}

		textCache.put(font, font);
		
		return font;
	}

	/**
	 * DataSeries entries are filed under getKey, which is their text, so both of these methods
	 * look them up by text and not by object.
	 */
	private DataSeries detach(StringMap imageCache, DataSeries key) {
		if (key.modified) {
			return new DataSeries(key);
		}
		imageCache.remove(key.getKey());
		return key;
	}

	private DataSeries intern(StringMap imageCache, DataSeries font) {
		if (imageCache.containsKey(font.getKey())) {
			return (DataSeries) imageCache.get(font.getKey());
		}

		imageCache.put(font.getKey(), font);
		
		return font;
	}

	@Override
	public void writeStringRecord(String value) {
		label = value;
	}

	@Override
	public void writeEmptyRecord() {
		writer.reset();
	}

	@Override
	public void writeProperties(Hashtable model) {
		XlsxWriter w = new XlsxWriter();
		w.save(label,model,writer);
	}

	@Override
	public int addPicture(String name, byte[] data) {
		return writer.addPicture(name, data);
	}

	/**
	 * Coordinates pass through unchanged, without the +1 applied to cell writes.
	 */
	@Override
	public int writeImageRecord(int fromRow, int fromColumn, int toRow, int toColumn, String id, byte[] data, int pictureIndex) {
		return writer.addPictureAnchor(fromRow, fromColumn, toRow, toColumn, id, data, pictureIndex);
	}

	@Override
	public int findStringIndex(String value) {
		return writer.addSheet(value);
	}

	@Override
	public void writeSheetIndex(int value) {
		writer.setCellStyleIndex(value);
	}

	@Override
	public void writeSelection(int value) {
		writer.setPictureIndex(value);
	}

	private FillFormat font = new FillFormat();

	/**
	 * Nested order: detach the style, then its fill; change the fill and intern it into the style;
	 * only then intern the style, so it is matched with its final fill. This call sets the fill's
	 * enabled flag.
	 */
	@Override
	public void setStrikeout(boolean value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		FillFormat f = writer.getFill(key);

		final StringMap cellFormatCache = writer.getCellFormatCache();

		final FillFormat d = detach(cellFormatCache, f);

		d.setEnabled(value);
		key.setFill(intern(cellFormatCache, d));

		final CellKey f2 = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f2);
	}

	/**
	 * Same order as setStrikeout; the cast keeps only the low 32 bits of the long before setTint.
	 */
	@Override
	public void writeLongA(long value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		FillFormat f = writer.getFill(key);

		final StringMap cellFormatCache = writer.getCellFormatCache();

		final FillFormat d = detach(cellFormatCache, f);

		d.setTint((int)value);
		key.setFill(intern(cellFormatCache, d));

		final CellKey f2 = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f2);
	}

	/**
	 * Same as writeLongA, but sets the shade.
	 */
	@Override
	public void writeLongB(long value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		FillFormat f = writer.getFill(key);

		final StringMap cellFormatCache = writer.getCellFormatCache();

		final FillFormat d = detach(cellFormatCache, f);

		d.setShade((int)value);
		key.setFill(intern(cellFormatCache, d));

		final CellKey f2 = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f2);
	}
	
	/**
	 * Same fill sequence, setting the foreground color.
	 */
	@Override
	public void writeFormatIndex(int value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		FillFormat f = writer.getFill(key);

		final StringMap cellFormatCache = writer.getCellFormatCache();

		final FillFormat d = detach(cellFormatCache, f);

		d.setFgColor(value);
		key.setFill(intern(cellFormatCache, d));

		final CellKey f2 = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f2);
	}

	/**
	 * Only the CellKey is detached and interned, because no nested object is changed here.
	 */
	@Override
	public void writeFontIndex(int value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		key.setStyle(writer.getFormat(value));

		final CellKey f = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f);
	}

	/**
	 * Adds a cell style to the workbook and returns what addCellStyle gives back.
	 */
	@Override
	public int getRecordCount() {
		return writer.addCellStyle();
	}

	/**
	 * The caller passes zero-based coordinates and the sheet uses one-based ones; row 0 and column
	 * 0 becomes cell (1,1). The layouts pass the column first (as XlsExporter takes them), so
	 * "row" here is the column.
	 */
	@Override
	public void writeCellNumber(int row, int col, int key, double value) {
		CellValue cellValue = writer.getCurrentSheet().cellAt(row + 1, col + 1);
		cellValue.setNumber(value);
		cellValue.setFormat(writer.getCellStyle(key));
	}

	/**
	 * The text goes through the workbook's shared-string list, so a repeated string gives one
	 * DataSeries, and setFormula sets the cell type to 2.
	 */
	@Override
	public void writeCellString(int row, int col, int key, String value) {
		DataSeries formula = writer.getOrAddSharedString(value);
		CellValue cellValue = writer.getCurrentSheet().cellAt(row + 1, col + 1);
		cellValue.setFormula(formula);
		cellValue.setFormat(writer.getCellStyle(key));
	}

	/**
	 * All four edges shift by one, so a zero-based range of 0,0 to 1,2 becomes 1,1 to 2,3.
	 */
	@Override
	public void writeRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
		writer.getCurrentSheet().fillRange(firstRow + 1, firstColumn + 1, lastRow + 1, lastColumn + 1);
	}

	/**
	 * Changes the alignment of the detached style in place and then interns the style; the
	 * alignment itself is never interned separately.
	 */
	@Override
	public void writeVerticalAlignment(int value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		key.getAlignment().setVertical(value);

		final CellKey f = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f);
	}

	@Override
	public void writeHorizontalAlignment(int value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		key.getAlignment().setHorizontal(value);

		final CellKey f = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f);
	}

	/**
	 * By the same steps, sets the shrink flag of the current style's alignment.
	 */
	@Override
	public void setPrintGridlines(boolean value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		key.getAlignment().setShrink(value);

		final CellKey f = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f);
	}

	/**
	 * Sets the wrapped flag of the current style's alignment.
	 */
	@Override
	public void setShowFormulas(boolean value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		key.getAlignment().setWrapped(value);

		final CellKey f = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f);
	}

	/**
	 * Goes through setIndent, so -90 and 360 are stored as their codes 180 and 255.
	 */
	@Override
	public void writeXfIndex(int value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		key.getAlignment().setIndent(value);

		final CellKey f = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f);
	}

	/**
	 * Sets the default width of the current sheet's length units; writeDoubleValue sets the
	 * default height and writeCellDouble a value for one side.
	 */
	@Override
	public void writeDoubleRecord(double value) {
		writer.getCurrentSheet().getLengthUnits().setDefaultWidth(value);
	}

	@Override
	public void writeDoubleValue(double value) {
		writer.getCurrentSheet().getLengthUnits().setDefaultHeight(value);
	}

	@Override
	public void writeCellDouble(int side, double value) {
		writer.getCurrentSheet().getLengthUnits().setValue(side,value);
	}

	/**
	 * Sets the text of the style's font DataSeries, which is detached and interned by text in the
	 * image cache, so styles with the same text share one font object.
	 */
	@Override
	public void writeNameRecord(String value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);

		DataSeries f = writer.getFont(key);

		final StringMap imageCache = writer.getImageCache();

		final DataSeries d = detach(imageCache, f);

		d.setText(value);
		key.setFont(intern(imageCache, d));

		final CellKey f2 = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f2);
	}

	/**
	 * This method, the next two and setHidden all edit the line of whatever picture the workbook
	 * currently holds.
	 */
	@Override
	public void writeBoundSheet(int value) {
		writer.getCurrentPicture().getLine().setWidth(value);
	}

	@Override
	public void writeWindowOption(int value) {
		writer.getCurrentPicture().getLine().setDashType(value);
	}

	@Override
	public void writeMargin(double value) {
		writer.getCurrentPicture().getLine().setWidthPoints(value);
	}

	@Override
	public int writeChartHeader(int fromRow, int fromColumn, int toRow, int toColumn, int index, int pictureIndex) {
		return writer.addChartAnchor(fromRow, fromColumn, toRow, toColumn,index,pictureIndex);
	}

	@Override
	public void setHidden(boolean visible) {
		writer.getCurrentPicture().getLine().setVisible(visible);
	}

	/**
	 * The row index becomes one-based and the value is divided by 20, so 300 gives a height of
	 * 15.0.
	 */
	@Override
	public void writeIntPair(int index, int value) {
		writer.getCurrentSheet().setRowHeight(index + 1,value / 20D);
	}

	/**
	 * The column index becomes one-based and the value is divided by 256, so 2560 gives a width of
	 * 10.0.
	 */
	@Override
	public void writeIntPairAlt(int index, int value) {
		writer.getCurrentSheet().setColumnWidth(index + 1,value / 256D);
	}

	/**
	 * Border edits follow the fill sequence, with the border detached and interned in the text
	 * cache; side is passed on to setBorderWidth.
	 */
	@Override
	public void writeCellIndex(int side, int key) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key2 = detach(cellFormatList, format);
		
		final CellBorders current = writer.getBorder(key2);

		final StringMap textCache = writer.getTextCache();

		final CellBorders d = detach(textCache, current);

		d.setBorderWidth(side,key);
		key2.setBorder(intern(textCache, d));

		final CellKey f = intern(cellFormatList, key2);

		writer.replaceCurrentCellStyle(f);
	}

	/**
	 * Same border sequence, passing both ints to setBorderStyle.
	 */
	@Override
	public void writeCellFlags(int p0, int p1) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);
		
		final CellBorders current = writer.getBorder(key);

		final StringMap textCache = writer.getTextCache();

		final CellBorders d = detach(textCache, current);

		d.setBorderStyle(p0,p1);
		key.setBorder(intern(textCache, d));

		final CellKey f = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f);
	}

	@Override
	public void writeDiagonalStyle(int value) {
		final CellKey format = writer.getCurrentCellStyle();

		final StringMap cellFormatList = writer.getCellFormatList();

		final CellKey key = detach(cellFormatList, format);
		
		final CellBorders current = writer.getBorder(key);

		final StringMap textCache = writer.getTextCache();

		final CellBorders d = detach(textCache, current);

		d.setDiagonalStyle(value);
		key.setBorder(intern(textCache, d));

		final CellKey f = intern(cellFormatList, key);

		writer.replaceCurrentCellStyle(f);
	}

	/**
	 * Only the style is set; the cell's content and type stay as they were.
	 */
	@Override
	public void writeCellBlank(int row, int col, int key) {
		writer.getCurrentSheet().cellAt(row + 1, col + 1).setFormat(writer.getCellStyle(key));
	}
	
	/**
	 * The formula text is stored the way a string is, through the shared-string list, and format
	 * then goes to the sheet's dataSeries for the same one-based cell.
	 */
	@Override
	public void writeCellFormula(int row, int col, int key,String formula,String format) {
		DataSeries formula2 = writer.getOrAddSharedString(formula);
		CellValue cellValue = writer.getCurrentSheet().cellAt(row + 1, col + 1);
		cellValue.setFormula(formula2);
		cellValue.setFormat(writer.getCellStyle(key));
		writer.getCurrentSheet().dataSeries(row + 1, col + 1, format);
	}
	
	/**
	 * Unlike writeCellFormula, the formula goes to addChartSeries together with its data arrays,
	 * not through the shared-string list.
	 */
	@Override
	public void writeSharedFormula(int row, int col, int key, String formula,int[] categories,int[] values,int count) {
		DataSeries formula2 = writer.addChartSeries(formula,categories,values,count);
		CellValue cellValue = writer.getCurrentSheet().cellAt(row + 1, col + 1);
		cellValue.setFormula(formula2);
		cellValue.setFormat(writer.getCellStyle(key));
	}
	
	/**
	 * Writes the cell through writeSharedFormula first, then adds format as writeCellFormula does.
	 */
	@Override
	public void writeArrayFormula(int row, int col, int key, String formula,int[] categories,int[] values,int count,String format) {
		writeSharedFormula(row,col,key,formula,categories,values,count);
		writer.getCurrentSheet().dataSeries(row + 1, col + 1, format);
	}
	
	/**
	 * This method and the five after it each pass one value to a setter of the workbook's current
	 * chart.
	 */
	@Override
	public void writeRowOffset(int value) {
		writer.getCurrentChart().setOffset(value);
	}

	@Override
	public void writePaneIndex(int value) {
		writer.getCurrentChart().setDashType(value);
	}

	@Override
	public void writeMarginBottom(double value) {
		writer.getCurrentChart().setWidthPoints(value);
	}
	
	@Override
	public void writeStyleIndex(int value) {
		writer.getCurrentChart().setRotation(value);
	}

	@Override
	public void setAutoFilter(boolean value) {
		writer.getCurrentChart().setVisible(value);
	}

	@Override
	public void setLocked(boolean value) {
		writer.getCurrentChart().setLocked(value);
	}

	
	/**
	 * Locks the style at key and marks each nested part that is present as modified, so that any
	 * later detach copies them instead of changing shared objects. A key below zero or at
	 * getCellStyleCount or beyond is ignored, and key is returned unchanged either way.
	 */
	@Override
	public int lookupFontCode(int key) {
		if (key >= 0 && writer.getCellStyleCount() > key) {
			CellKey format = writer.getCellStyle(key);
			format.locked = true;
			if( format.style != null) {
				format.style.modified = true;
			}
			if( format.formula != null) {
				format.formula.modified = true;
			}
			if( format.value != null) {
				format.value.modified = true;
			}
			if( format.link != null) {
				format.link.modified = true;
			}
		}
		return key;
	}

	@Override
	public void writeIntRecord(int value) {
		writer.getCurrentSheet().setPaperSize(value);
	}

	@Override
	public void setWrapText(boolean value) {
		writer.getCurrentSheet().setLandscape(value);
	}

	@Override
	public void writeRotation(int value) {
		writer.getCurrentSheet().setPageOrder(value);
	}

	@Override
	public void setVisible(boolean value) {
		writer.getCurrentSheet().setProtected(value);
	}

	@Override
	public void writeFillPattern(int value) {
		writer.getCurrentSheet().setScale(value);
	}

	@Override
	public void writeColorIndex(int value) {
		writer.getCurrentSheet().setPrintZoom(value);
	}

	/**
	 * writeIndent sets the frozen rows and writeBorderStyle the frozen columns of the current
	 * sheet, both without the one-based shift.
	 */
	@Override
	public void writeIndent(int value) {
		writer.getCurrentSheet().setFrozenRows(value);
	}

	@Override
	public void writeBorderStyle(int key) {
		writer.getCurrentSheet().setFrozenColumns(key);
	}

	@Override
	public void setHorizontalCentered(boolean value) {
		writer.getCurrentSheet().setRightToLeft(value);
	}

	@Override
	public boolean hasName(String value) {
		return writer.hasDefinedName(value);
	}

	@Override
	public boolean isReserved(String value) {
		return writer.isReservedName(value);
	}

	/**
	 * Divides by 65536 and multiplies by 100000, then truncates: 65536 gives 100000 and 32768
	 * gives 50000.
	 */
	@Override
	public void writeLimit(int value) {
		writer.getCurrentPicture().getEffects().setShadowDistance((int)(value / 65536D * 100000D));
	}

	/**
	 * Same scaling, for the shadow blur.
	 */
	@Override
	public void writeBreakIndex(int value) {
		writer.getCurrentPicture().getEffects().setShadowBlur((int)(value / 65536D * 100000D));
	}

	/**
	 * Same scaling, for the reflection.
	 */
	@Override
	public void writeScale(int value) {
		writer.getCurrentPicture().getEffects().setReflection((int)(value / 65536D * 100000D));
	}

	/**
	 * Same scaling, for the glow radius.
	 */
	@Override
	public void writeOrientation(int value) {
		writer.getCurrentPicture().getEffects().setGlowRadius((int)(value / 65536D * 100000D));
	}

	private String hexDigits = "0123456789abcdef";
	
	@Override
	public void writeTimestamp(long timestamp) {
		// Each byte is formatted as two hex digits, so bytes 0x01,0x02,0x03 give "010203".
		// A negative byte prints as its unsigned 8-bit value, such as "80".
		String s =  String.format("%02x%02x%02x", (byte)(timestamp >> 16),(byte)(timestamp >> 8),(byte)(timestamp >> 0)).toUpperCase();
		// Only the low 24 bits reach the text, in upper case, so 0x12abcdef gives "ABCDEF";
		// Picture.setAltText also marks the picture locked.
		writer.getCurrentPicture().setAltText(s);
	}

	/**
	 * index, length and type are passed in that order to setStartArrow; writeAnchor does the same
	 * for the end arrow.
	 */
	@Override
	public void writeExtent(int index, int length, int type) {
		writer.getCurrentChart().setStartArrow(index, length, type);
	}

	@Override
	public void writeAnchor(int index, int length, int type) {
		writer.getCurrentChart().setEndArrow(index, length, type);
	}

	@Override
	public void writeIterationIndex(int value) {
		writer.getCurrentChart().setConnectorId(value);
	}

	@Override
	public void writeBooleanRecord(boolean value) {
		writer.getCurrentSheet().setPrintGridlines(value);
	}

	@Override
	public int writeDrawingObject(String format, int flags, int transformation, boolean bold, boolean italic, boolean underline, boolean strikout) {
		return writer.addCellFormat(format, flags, transformation, bold, italic, underline, strikout);
	}
	
	@Override
	public void setItalic(boolean value) {
		
	}

	/**
	 * Adds a row break at value as given, without the one-based shift used for cells.
	 */
	@Override
	public void writeUnderline(int value) {
		writer.getCurrentSheet().addRowBreak(value);
	}

	@Override
	public boolean isFinished() {
		return open;
	}

	@Override
	public boolean isValidSheetName(String name) {
		return writer.isValidSheetName(name);
	}

	/**
	 * Passes value and type to setApplicationAndCompany, the same call that setProperties makes.
	 */
	@Override
	public boolean equalsName(String value, String type) {
		return writer.setApplicationAndCompany(value,type);
	}
	
	@Override
	public void writeExtra(int index) {
		writer.getCurrentSheet().setHeaderIndex(index);
	}

	@Override
	public void writeFooter(int count) {
		writer.getCurrentSheet().setFooterIndex(count);
	}
	
	@Override
	public void writeHeader(String name) {
		writer.getCurrentSheet().setHeaderText(name);
	}

	@Override
	public boolean setTitle(String password) {
		return writer.setDescription(password);
	}

	@Override
	public boolean setProperties(String application, String company) {
		return writer.setApplicationAndCompany(application, company);
	}
}
