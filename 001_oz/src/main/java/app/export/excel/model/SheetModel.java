package app.export.excel.model;

import app.core.DoubleMap;
import app.core.IntList;
import app.core.LongTreeMap;
import app.core.ObjectList;
import app.core.StringMap;
import app.client.shape.TextUtil;
import oz.export.ExportUtil;
import oz.util.TextBuffer;

/**
 * Stores the attributes and contents of a worksheet.
 */
public class SheetModel {
	
	/** Sheet ID. */
	private long id = 0;
	/** Sheet name. */
	private String name = "";
	/** Stored sheet attributes. */
	private int rowStart = -1;
	private int rowEnd = -1;
	private int colStart = -1;
	/**
	 * Columns end at 9 by default, both after construction and after reset.
	 */
	private int colEnd = DEFAULT_COL_END;
	private boolean hidden = false;
	private boolean protectedSheet = false;
	private int zoom = 1;
	private int printZoom = 1;
	private boolean gridlines = false;
	private boolean colHeaders = false;
	private boolean formulas = false;
	private boolean rightToLeft = false;
	private int scale = 100;
	/**
	 * Zero after construction but 1 after reset.
	 */
	private int fitWidth;
	private int fitHeight;
	private int firstPage;
	private int pageOffset;
	private int rowLimit = 100;
	private int colLimit = 0;
	private String sheetTitle = "";
	private String printArea = "";
	private IntList rowBreaks = new IntList();
	private String headerText = "";
	private String footerText = "";
	
	/** Page size units. */
	private LengthUnits lengthUnits = new LengthUnits();
	/** Worksheet cells by position. */
	public LongTreeMap cells = new LongTreeMap();
	/** Already visited regions of worksheet. */
	private CellIndex cellIndex = new CellIndex();
	/** User defined column widths. */
	private DoubleMap columnWidths = new DoubleMap();
	/** User defined row heights. */
	private DoubleMap rowHeights = new DoubleMap();
	/** Data series by cell reference. */
	private StringMap series = new StringMap();
	private ObjectList shapes = new ObjectList(Shape.class);
	private ObjectList pictures = new ObjectList(Picture.class);
	private ObjectList imageRefs = new ObjectList(Picture.class);


	/** Creates a new sheet model. */
	public SheetModel(String name) {
		id = 0;
		this.name = name;
		rowStart = -1;
		rowEnd = -1;
		colStart = -1;
		colEnd = DEFAULT_COL_END;
		hidden = false;
		protectedSheet = false;
		zoom = 1;
		printZoom = 1;
		rowLimit = 100;
		colLimit = 0;
		sheetTitle = "";
		printArea = "";
		scale = 100;
		firstPage = 0;
		pageOffset = 0;
	}

	/** Sets the starting row of the area which will be exported. */
	public void setRowStart(int rowStart) {
		this.rowStart = rowStart;
	}

	/** Returns the last exported row. */
	public int getRowEnd() {
		return rowEnd;
	}
	/** Sets the end row of sheet. */
	public void setRowEnd(int rowEnd) {
		this.rowEnd = rowEnd;
	}


	/** Returns the start column number. */
	public int getColStart() {
		return colStart;
	}
	/** Sets the start column number. */
	public void setColStart(int colStart) {
		this.colStart = colStart;
	}

	/** Returns the last column. */
	public int getColEnd() {
		return colEnd;
	}
	/** Sets the end column of sheet. */
	public void setColEnd(int colEnd) {
		this.colEnd = colEnd;
	}

	/** Returns true if the sheet is hidden. */
	public boolean isHidden() {
		return hidden;
	}
	/** Sets the hidden state of the sheet. */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
 
	/** Sets the display gridlines attribute.*/
	public void setGridlines(boolean visible) {
		gridlines = visible;
	}
	/** Returns the display gridlines attribute.*/
	public boolean hasGridlines() {
		return gridlines;
	}
	/** Returns the display column headers attribute. */
	public boolean hasColHeaders() {
		return colHeaders;
	}

	/** Returns the display formulas attribute. */
	public boolean hasFormulas() {
		return formulas;
	}

	/** Sets the scaling. */
	public void setScale(int scale) {
		this.scale = scale;
	}

	/**  Returns the scaling. */
	public int getScale() {
		return scale;
	}

	/** Sets the protected flag. */
	public void setProtected(boolean protectedSheet) {
		this.protectedSheet = protectedSheet;
	}

	/** Sets the zoom level. */
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	/** Sets the print zoom. */
	public void setPrintZoom(int printZoom) {
		this.printZoom = printZoom;
	}

	/** Returns a flag indicating whether the sheet is protected. */
	public boolean isProtected() {
		return protectedSheet;
	}

	/** Returns the zoom level. */
	public int getZoom() {
		return zoom;
	}
	/** Returns the print zoom. */
	public int getPrintZoom() {
		return printZoom;
	}

	/** Sets the first page. */
	public void setFirstPage(int firstPage) {
		this.firstPage = firstPage;
	}
	/** Returns the first page. */
	public int getFirstPage() {
		return firstPage;
	}

	/** Sets the offset. */
	public void setPageOffset(int pageOffset) {
		this.pageOffset = pageOffset;
	}
	/** Returns the offset. */
	public int getPageOffset() {
		return pageOffset;
	}

	/** Sets the rightToLeft flag. */
	public void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	/** Returns a flag indicating rightToLeft display. */
	public boolean isRightToLeft() {
		return rightToLeft;
	}

	/** Returns the name of the sheet. */
	public String getName() {
		return name;
	}


	/** Sets the id of the sheet. */
	public void setId(long id) {
		this.id = id;
	}

	public String getHeaderText() {
		return headerText;
	}

	public String getFooterText() {
		return footerText;
	}

	public CellIndex getCellIndex() {
		return cellIndex;
	}

	public StringMap getSeries() {
		return series;
	}

	public DoubleMap getColumnWidths() {
		return columnWidths;
	}

	public DoubleMap getRowHeights() {
		return rowHeights;
	}

	public LengthUnits getLengthUnits() {
		return lengthUnits;
	}

	public Shape getShape(int index) {
		return (Shape)shapes.elementAt(index);
	}

	public int getShapeCount() {
		return shapes.count();
	}

	public Picture getPicture(int index) {
		return (Picture)pictures.elementAt(index);
	}

	public int getPictureCount() {
		return pictures.count();
	}
	
	public int getImageRefCount() {
		return imageRefs.count();
	}

	/** Adds a row break. */
	public void addRowBreak(int rowIndex) {
		rowBreaks.add(rowIndex);
	}

	public IntList getRowBreaks() {
		return rowBreaks;
	}

	/** Sets the row limit. */
	public void setRowLimit(int rowLimit) {
		this.rowLimit = rowLimit;
	}

	/** Returns the row limit. */
	public int getRowLimit() {
		return rowLimit;
	}

	/** Sets the column limit. */
	public void setColLimit(int colLimit) {
		this.colLimit = colLimit;
	}

	/** Returns the columnLimit. */
	public long getColLimit() {
		return colLimit;
	}

	/** Sets the sheet Title. */
	public void setSheetTitle(String sheetTitle) {
		this.sheetTitle = sheetTitle;
	}

	/** Returns the sheet Title. */
	public String getSheetTitle() {
		return sheetTitle;
	}

	public Picture addImageRef(String data) {
		Picture picture = new Picture();
		picture.setPath(data);
		imageRefs.append(picture);
		return picture;
	}
	/**
	 * When y1 is greater than y2 the y values are swapped and the shape is marked flipped, so
	 * stored shapes always have y1 no greater than y2.
	 */
	public Shape addShape(int x1, int y1, int x2, int y2, int zIndex, int type) {
		Shape shape;
		if (y1 > y2) {
			shape = new Shape(x1, y2, x2, y1, type);
			shape.setFlipped(true);
		}else {
			shape = new Shape(x1, y1, x2, y2, type);
		}
		shape.setZOrder(zIndex);
		shapes.append(shape);
		return shape;
	}

	public Picture addPicture(int x1, int y1, int x2, int y2, String name, int z) {
		Picture picture = new Picture(x1, y1, x2, y2, name, z);
		pictures.append(picture);
		return picture;
	}

	/** Page setup and view attributes read by the sheet part writer. */
	private int paperSize = 0;
	private boolean landscape = false;
	private int pageOrder = 0;
	private boolean fitToPage = false;
	private int horizontalCenter = 0;
	private int verticalCenter = 0;
	private boolean printGridlines = false;
	private int frozenRows = 0;
	private int frozenColumns = 0;
	private int headerIndex = 0;
	private int footerIndex = 0;
	/** Relation ids of the sheet part, its drawing and its background picture; -1 when absent. */
	private int relationId = -1;
	private int drawingIndex = -1;
	private int pictureIndex = -1;
	private String backgroundImageName = "";

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

	public int getPaperSize() {
		return paperSize;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public boolean isLandscape() {
		return landscape;
	}

	/** 0 is down then over, any other value over then down. */
	public void setPageOrder(int pageOrder) {
		this.pageOrder = pageOrder;
	}

	public boolean isOverThenDown() {
		return pageOrder != 0;
	}

	public void setFitToPage(boolean fitToPage) {
		this.fitToPage = fitToPage;
	}

	public boolean isFitToPage() {
		return fitToPage;
	}

	public int getFitToWidth() {
		return fitWidth;
	}

	public int getFitToHeight() {
		return fitHeight;
	}

	public void setHorizontalCenter(int value) {
		horizontalCenter = value;
	}

	public int getHorizontalCenter() {
		return horizontalCenter;
	}

	public void setVerticalCenter(int value) {
		verticalCenter = value;
	}

	public int getVerticalCenter() {
		return verticalCenter;
	}

	public void setPrintGridlines(boolean value) {
		printGridlines = value;
	}

	public boolean isPrintGridlines() {
		return printGridlines;
	}

	public void setFrozenRows(int rows) {
		frozenRows = rows;
	}

	public int getFrozenRows() {
		return frozenRows;
	}

	public void setFrozenColumns(int columns) {
		frozenColumns = columns;
	}

	/** The letters of the last frozen column, e.g. "B" with two frozen columns; empty with none. */
	public String getFrozenColumn() {
		return columnName(frozenColumns);
	}

	public void setHeaderIndex(int index) {
		headerIndex = index;
	}

	public int getHeaderIndex() {
		return headerIndex;
	}

	public void setFooterIndex(int index) {
		footerIndex = index;
	}

	public int getFooterIndex() {
		return footerIndex;
	}

	public void setHeaderText(String text) {
		headerText = text;
	}

	public void setFooterText(String text) {
		footerText = text;
	}

	public void setRelationId(int id) {
		relationId = id;
	}

	public int getRelationId() {
		return relationId;
	}

	public void setDrawingRelationId(int id) {
		drawingIndex = id;
	}

	public int getDrawingIndex() {
		return drawingIndex;
	}

	public void setBackgroundRelationId(int id) {
		pictureIndex = id;
	}

	public int getPictureIndex() {
		return pictureIndex;
	}

	public void setBackgroundImageName(String name) {
		backgroundImageName = name;
	}

	public String getBackgroundImageName() {
		return backgroundImageName;
	}

	/** Default column end. */
	private static final int DEFAULT_COL_END = 9;
	
	/** Resets the sheet model. */
	public void reset() {
		// Row limit, column limit, sheet title, print area and row breaks are not reset here.
		id = 0;
		rowStart = -1;
		rowEnd = -1;
		colStart = -1;
		headerText = "";
		footerText = "";
		colEnd = DEFAULT_COL_END;
		hidden = false;
		rightToLeft = false;
		protectedSheet = false;
		zoom = 1;
		printZoom = 1;
		gridlines = false;
		colHeaders = false;
		formulas = false;
		lengthUnits.reset();
		cellIndex.clear();
		series.clear();
		columnWidths.clear();
		rowHeights.clear();
		shapes.clear();
		pictures.clear();
		imageRefs.clear();
		cells.clear();
		scale = 100;
		fitWidth = 1;
		fitHeight = 1;
		drawingIndex = -1;
		pictureIndex = -1;
		backgroundImageName = "";
		firstPage = 0;
		pageOffset = 0;
	}

	/**  Sets the print range. */
	public void setPrintArea(String printArea) {
		this.printArea = printArea;
	}

	/** Returns the print range. */
	public String getPrintArea() {
		return printArea;
	}

	/** Fills a range of cells based on the first non-empty one. */
	public void fillRange(int colIndex, int rowIndex, int lastCol, int lastRow) {
		// A region that overlaps an already filled one is skipped entirely, so each cell is filled
		// at most once.
		if (!cellIndex.addRegion(new Bounds(colIndex, rowIndex, lastCol, lastRow))) {
			return;
		}
		boolean foundNonBlank = false;
		// Copies the formula or number and the format of the first non-empty cell, in row order,
		// into the top-left cell.
		for (int i = rowIndex; i <= lastRow; i++) {
			for (int j = colIndex; j <= lastCol; j++) {
				CellValue contents = cellAt(j, i);
				// type 0 is an empty cell
				if (contents.getType() == 0) continue;
				if (contents.getType() == 2) {
					cellAt(colIndex, rowIndex).setFormula(contents.getFormula());
				}
				if (contents.getType() == 1) {
					cellAt(colIndex, rowIndex).setNumber(contents.getNumber());
				}
				cellAt(colIndex, rowIndex).setFormat(contents.getFormat());
				foundNonBlank = true;
				break;
			}
			if (foundNonBlank) {
				break;
			}
		}

		// Then every other cell in the range takes the top-left format, which is the original one
		// if no cell was non-empty.
		for (int i = rowIndex; i <= lastRow; i++) {
			for (int j = colIndex; j <= lastCol; j++) {
				if (i == rowIndex && j == colIndex) continue;
				cellAt(j, i).setFormat(cellAt(colIndex, rowIndex).getFormat());
			}
		}
	}

	/** Returns the data series of a cell, creating it when missing, and sets its text. */
	public DataSeries dataSeries(int colIndex, int rowIndex, String name) {
		// The key is the column name followed by the row number, for example column 3 and row 5
		// give C5.
		TextBuffer key = new TextBuffer();
		key.append(columnName(colIndex));
		key.appendInt(rowIndex);
		DataSeries series;
		if (this.series.containsKey(key.toString())) {
			series = (DataSeries)this.series.get(key.toString());
		}
		else {
			series = new DataSeries();
			this.series.put(key.toString(), series);
		}
		// The text is set with XML escaping on every call, also for an existing series.
		series.setText(TextUtil.escapeXml(name));
		return series;
	}

	/** Sets the indicated column width. */
	public void setColumnWidth(int colIndex, double width) {
		// Creating the cell makes sure column 1 exists, and row 1 for the height below.
		cellAt(colIndex, 1);
		columnWidths.put(colIndex, width);
	}

	/** Sets the indicated row height. */
	public void setRowHeight(int rowIndex, double height) {
		cellAt(1, rowIndex);
		rowHeights.put(rowIndex, height);
	}

	/** Returns the name of the indicated column. */
	public String columnName(int col) {
		// Bijective base 26: a remainder of 0 becomes Z and borrows one from the quotient, so 26
		// gives Z and 27 gives AA.
		int div = 26; // 26 letters
		char[] buf = new char[20];
		int pos = buf.length;
		int index = 0;
		while (col > 0) {
			int rem = col % div;
			col = col / div;
			if (rem == 0) {
				col--;
			}
			buf[buf.length - index++ - 1] = COLUMN_LETTERS.charAt(rem);
		}
		// A column of 0 or below gives an empty string; the 20-character buffer covers any
		// positive int.
		return new String(buf, pos - index, index);
	}

	/** Returns a cell object for the specified location. */
	public CellValue cellAt(int col, int row) {
		Object obj = null;
		// The key is packed with the row first, the reverse of the argument order.
		long l = ExportUtil.packLong(row, col);
		if (!cells.containsKey(l)) {
			obj = new CellValue();
			cells.put(l, obj);
		}
		else {
			obj = cells.get(l);
		}
		// The sheet id is overwritten with the key of the last cell accessed.
		setId(l);
		return (CellValue)obj;
	}

	/** The column letters. */
	private static final String COLUMN_LETTERS = "ZABCDEFGHIJKLMNOPQRSTUVWXY";

}
