/*
 * Aggregates the rows of a bound data set into a cross-tab and lays it out as paged blocks of
 * shapes. buildCrossTab reads every row into dataSource, keyed by the row groups in colGroups and
 * the column groups in colCells, with one value field per group in spareCells. The public
 * layoutCells then builds row and column header trees from dataSource, fills the flat cells list
 * from the cellGrid templates, sizes cells and headers, splits rows and columns into pages, and
 * stores the placed blocks in resultRows for getLayer. The phases share rowCursor, colCursor and
 * the sizing fields, so they must run in that order.
 */
package app.client.shape;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import oz.client.data.SortableDataSet;
import game.client.util.CrossTabData;
import game.client.util.ExtentTracker;
import app.core.BarcodeException;
import app.core.StringMap;
import oz.client.data.MissingDataException;
import oz.client.data.SourceException;
import game.client.util.DelimitedStringList;
import game.client.util.SentinelIntArray;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;
import oz.script.builtin.DoubleValue;
import oz.script.builtin.IntValue;
import java.util.StringTokenizer;
import game.client.util.IntValues;
import app.core.StringRef;

/**
 * Extends ShapeContext, whose depth, document, props and settings members the methods below use
 * directly. copy(owner) returns a new instance through the copy constructor, so any field added to
 * this class also needs a line in that constructor or it is lost on copy.
 */
public class CrossTabCellSizer extends ShapeContext {

	/**
	 * Canvas handed to buildCrossTab; distributeWidths, distributeHeights and styleItem pass it to
	 * getOffset when they measure header and cell views.
	 */
	private BaseCanvas canvasSource;
	/**
	 * colGroups holds the groups keyed first in each data key, which buildRows turns into the row
	 * header tree; colCells holds the groups keyed after them, which buildColumns turns into the
	 * column header tree; spareCells holds one group per value field, read by index 0 to
	 * valueCount - 1 in buildCrossTab.
	 */
	private ObjectList colGroups, colCells, spareCells;
	/**
	 * fixedRowCount and colDimCount are the numbers of key levels on the row and column side
	 * (ROWCNT and COLCNT, through setX and setY), and valueCount the number of value fields
	 * aggregated into each cell; getKeyColumnCount is fixedRowCount + colDimCount.
	 */
	private int fixedRowCount, colDimCount, valueCount;
	/**
	 * Filled by the private buildRows with one list per row page, each holding one shape list per
	 * column page; getLayer reads it by row page.
	 */
	private ObjectList resultRows;
	/**
	 * Fixed cells repeated on later pages when grouped is set: rowBlocksIDsForGroups gets one list
	 * per row page from buildLayout, colBlocksIDsForGroups one per column page from
	 * layoutSegments, and columnBlocks holds the corner cells from buildGrid.
	 */
	private ObjectList rowBlocksIDsForGroups, colBlocksIDsForGroups, columnBlocks;
	/**
	 * Template value title fields: one row list per template column cell when innerByColumn is
	 * set, else per template row cell, each row holding valueCount fields; applyOption creates the
	 * rows and addNode fills them.
	 */
	private ObjectList innerCells;
	/**
	 * Template data cells indexed as [row cell][column cell][value]; applyOption allocates the
	 * three levels and addLink fills them, and the fill methods copy from it using a node's
	 * priority as the row or column cell index.
	 */
	private ObjectList cellGrid;
	/**
	 * Makes applyOption allocate cellGrid only on its first call, so later options do not discard
	 * cells already added by addLink.
	 */
	private boolean gridInitialized;
	/**
	 * outerCount is the number of template row cells (ROWCELLCNT) and colCellCount the number of
	 * template column cells (COLCELLCNT); together with valueCount they give the sizes of cellGrid
	 * and innerCells.
	 */
	private int outerCount, colCellCount;
	/**
	 * Data set name set through the DATASET property; finishInit passes it, with label, to
	 * locateBinding.
	 */
	private String caption = "";
	private String label = "";
	/**
	 * Data set bound in finishInit; while it is null buildCrossTab returns false and builds
	 * nothing.
	 */
	private SortableDataSet cursor;
	/**
	 * Aggregated cross-tab built by buildCrossTab and read by the tree and fill methods; set to
	 * null by clearLayoutState and by every failing exit of buildCrossTab.
	 */
	private CrossTabData dataSource;
	/**
	 * columnOffset counts addPart calls. innerRowIndex and innerColIndex are the write cursor of
	 * addNode, and rowSpan, spanX and borderWidth that of addLink (row cell, column cell, value).
	 * rowCount and cellCols are the numbers of fixed header rows and columns repeated on each
	 * page; the public layoutCells turns them from top-level counts into leaf counts when grouped
	 * is set.
	 */
	private int columnOffset, innerRowIndex, innerColIndex, rowSpan, spanX, borderWidth, rowCount, cellCols;
	/**
	 * Page extents for the first page and for every later page, both stored turned by the public
	 * layoutCells so that start and limit run across the page and cursor and end run down it.
	 */
	private ExtentTracker startBounds, endBounds;
	/**
	 * grouped (FIXEDTITLE) repeats the fixed rows and columns on later pages; showInnerCells adds
	 * one title node per value field under each leaf header; innerByColumn puts those value fields
	 * side by side in columns instead of stacking them in rows.
	 */
	protected boolean grouped;
	protected boolean showInnerCells;
	protected boolean innerByColumn;
	/**
	 * Toggle shapes that placeCells copies into the corner of each block it fills; layoutMode
	 * decides whether one shape spans the corner or each takes a column or a row.
	 */
	private ObjectList cellList;
	/**
	 * baseOffset (LEFTBASIS) is the horizontal start of the grid on the first page and groupOffset
	 * (TOPBASIS) its vertical start; removePivot reduces them when a header level is removed.
	 */
	private double baseOffset, groupOffset;
	/**
	 * autoSize makes every header and cell measured; continuous (FIXEDPOSITION) lets later pages
	 * keep startBounds instead of endBounds; isRightToLeft holds the exportMode argument of the
	 * public layoutCells, turns off fit-to-right-margin tracking and is passed to the
	 * layoutLeftward and layoutRightward calls.
	 */
	private boolean autoSize, continuous, isRightToLeft;
	/**
	 * cells is the flat, row-major list of filled cells built by fillGrid and emptied at the end
	 * of the public layoutCells; rowHeaders and colHeaders list the leaf header nodes in order,
	 * built by placeNode and layoutSpans.
	 */
	private ObjectList cells, rowHeaders, colHeaders;
	/**
	 * columnSizes gets, for each row page, the number of leaf rows on it (0 for a page where the
	 * first header overflowed), and colLayout the number of leaf columns on each column page; the
	 * private layoutCells reads both by page index.
	 */
	private IntList columnSizes, colLayout;
	/**
	 * One y value per row page, the bottom of that page's rows, appended by buildLayout and
	 * returned by nextBasis.
	 */
	private DoubleArray basisValues;
	/**
	 * blockRows and blockCols count the leaf rows and columns as placeNode and layoutSpans number
	 * them; rowCursor and colCursor point at the current leaf row and column and are reset at the
	 * start of each phase that walks them.
	 */
	private int blockRows, blockCols, rowCursor, colCursor;
	/**
	 * When set, a hidden dummy group takes the place of one side's dimensions; buildCrossTab then
	 * writes the literal key "dummy" for that side and the sizing code gives headers named "dummy"
	 * no height or width.
	 */
	protected boolean dummyEnabled;
	private boolean editable, dummyChk; // dummyChk is true when the dummy group is on the left side
	/**
	 * Running number written as the dummy key of each source row when the dummy is editable, so
	 * every source row gets a separate cell; it is never reset.
	 */
	private int dummyCounter;
	/**
	 * dirty (MERGECELL) enables merging of headers whose names repeat; converted changes how empty
	 * and missing values are counted; autoSizeRows and autoSizeCols grow header levels to their
	 * content; balanceEnds is read by fitForward and fitBackward and is set only in the two
	 * constructors, to false or to the source's value.
	 */
	private boolean dirty, converted, autoSizeRows, autoSizeCols, balanceEnds;
	// borderMode 0: no borders, 1: outer edges of the whole grid, 2: edges of every block
	// fitToRightMargin 0: off, 1: last column block only, 2: every column block
	private int layoutMode, borderMode, fitToRightMargin, maxBottom, bottomEdge;
	/**
	 * Under autoSizeCols, the growth in height of each column header level over its design height;
	 * colSpacingTotal is their sum.
	 */
	private DoubleArray colSizes = new DoubleArray();
	/**
	 * Under autoSizeRows, the growth in width of each row header level over its design width;
	 * extraY is their sum.
	 */
	private DoubleArray columnWidths = new DoubleArray();
	/**
	 * extraY shifts data cells and column headers right by the total row header growth, and
	 * colSpacingTotal shifts data cells and row headers down by the total column header growth.
	 */
	private double extraY, colSpacingTotal;
	/**
	 * Index passed with cursor to every field and cell; locateBinding updates it in finishInit and
	 * setModelIndex resets it.
	 */
	private int modelIndex;
	private String extraText;

	/**
	 * Sets every field to its default, with dummyChk and editable true and layoutMode 1.
	 * colGroups, colCells and spareCells stay null until initCells and a VALUECNT property create
	 * them, and the copy constructor needs all three to be non-null.
	 */
	public CrossTabCellSizer(ShapeContext context) {
		super(context);
		this.setTypeCode(33);
		this.label = "";
		this.fixedRowCount = 0;
		this.colDimCount = 0;
		this.valueCount = 0;
		this.outerCount = 0;
		this.colCellCount = 0;
		this.cellCols = 0;
		this.rowCount = 0;
		this.borderWidth = 0;
		this.spanX = 0;
		this.rowSpan = 0;
		this.innerColIndex = 0;
		this.innerRowIndex = 0;
		this.columnOffset = 0;
		this.gridInitialized = false;
		this.innerByColumn = false;
		this.showInnerCells = false;
		this.grouped = false;
		this.cellList = new ObjectList(ToggleShape.class);
		this.groupOffset = 0.0;
		this.baseOffset = 0.0;
		this.isRightToLeft = false;
		this.continuous = false;
		this.autoSize = false;
		this.colCursor = 0;
		this.rowCursor = 0;
		this.blockCols = 0;
		this.blockRows = 0;
		this.dummyEnabled = false;
		this.dummyChk = true;
		this.editable = true;
		this.dirty = false;
		this.converted = false;
		this.autoSizeRows = false;
		this.autoSizeCols = false;
		this.balanceEnds = false;
		this.layoutMode = 1;
		// The four spacings, the two handle lists, the two cell border lists, the NaN margins and
		// paddings and the four zero ranges are the border parts that placeCells and the private
		// layoutCells put on the outer edges of cells when borderMode is not zero.
		this.setOffsetsA(new Spacing(0.125));
		this.setOffsetsB(new Spacing(0.125));
		this.setOffsetsC(new Spacing(0.125));
		this.setOffsetsD(new Spacing(0.125));
		this.setHandleA(new NumberSeriesList(""));
		this.setHandleB(new NumberSeriesList(""));
		this.setVerticalCellBorder(new NumberSeriesList(""));
		this.setHorizontalCellBorder(new NumberSeriesList(""));
		this.setVerticalCellMargin(Double.NaN);
		this.setHorizontalCellMargin(Double.NaN);
		this.setVerticalCellPadding(Double.NaN);
		this.setHorizontalCellPadding(Double.NaN);
		this.setBackgroundColour(Range.getZero());
		this.setForegroundColour(Range.getZero());
		this.setBorderColour(Range.getZero());
		this.setTextColour(Range.getZero());
		this.borderMode = 0;
		this.fitToRightMargin = 0;
		this.dummyCounter = 0;
		this.innerCells = new ObjectList(ObjectList.class);
		this.cellGrid = new ObjectList(ObjectList.class);
		this.basisValues = new DoubleArray();
		this.cursor = null;
		this.extraY = 0.0;
		this.colSpacingTotal = 0.0;
		this.modelIndex = 0;
		this.dataSource = null;
		this.extraText = "";
	}

	/**
	 * Copies another sizer for a new owner. The templates (cellList, innerCells, cellGrid and the
	 * three group lists) are rebuilt with copies owned by this instance, null entries keep their
	 * slots, and resultRows, cursor and cells are shared with the source rather than copied;
	 * basisValues, extraY and colSpacingTotal start fresh.
	 */
	public CrossTabCellSizer(CrossTabCellSizer other, ShapeContext copy) {
		super(other, copy);
		this.modelIndex = other.modelIndex;
		this.canvasSource = other.canvasSource;
		this.label = other.label;
		this.caption = other.caption;
		this.fixedRowCount = other.fixedRowCount;
		this.colDimCount = other.colDimCount;
		this.valueCount = other.valueCount;
		this.outerCount = other.outerCount;
		this.colCellCount = other.colCellCount;
		this.columnOffset = other.columnOffset;
		this.innerRowIndex = other.innerRowIndex;
		this.innerColIndex = other.innerColIndex;
		this.rowSpan = other.rowSpan;
		this.spanX = other.spanX;
		this.borderWidth = other.borderWidth;
		this.grouped = other.grouped;
		// rowCount and cellCols only matter for fixed headers that repeat on each page, so they
		// are carried over only when grouped is set and start at 0 otherwise.
		if (this.grouped) {
			this.rowCount = other.rowCount;
			this.cellCols = other.cellCols;
		} else {
			this.rowCount = 0;
			this.cellCols = 0;
		}

		this.showInnerCells = other.showInnerCells;
		this.innerByColumn = other.innerByColumn;
		this.gridInitialized = other.gridInitialized;
		this.cellList = new ObjectList(ToggleShape.class);

		// Each toggle shape is copied with this instance as its new owner, so the copies do not
		// point back at the source sizer.
		int i;
		for (i = 0; i < other.cellList.size(); ++i)
			this.cellList.add((ToggleShape) ((ToggleShape) other.cellList.get(i)).copy(this));

		this.baseOffset = other.baseOffset;
		this.groupOffset = other.groupOffset;
		this.autoSize = other.autoSize;
		this.continuous = other.continuous;
		this.isRightToLeft = other.isRightToLeft;
		this.blockRows = other.blockRows;
		this.blockCols = other.blockCols;
		this.rowCursor = other.rowCursor;
		this.colCursor = other.colCursor;
		this.dummyEnabled = other.dummyEnabled;
		this.editable = other.editable;
		this.dummyChk = other.dummyChk;
		this.dirty = other.dirty;
		this.converted = other.converted;
		this.autoSizeRows = other.autoSizeRows;
		this.autoSizeCols = other.autoSizeCols;
		this.balanceEnds = other.balanceEnds;
		this.layoutMode = other.layoutMode;
		this.borderMode = other.borderMode;
		this.fitToRightMargin = other.fitToRightMargin;
		this.dummyCounter = other.dummyCounter;
		this.innerCells = new ObjectList(ObjectList.class);
		// innerCells is copied row by row; a null entry is appended as null so each field keeps
		// its value index.
		i = other.innerCells.size();

		int j;
		for (j = 0; j < i; ++j) {
			ObjectList row = new ObjectList(PivotField.class);
			this.innerCells.add(row);
			ObjectList sourceRow = (ObjectList) other.innerCells.get(j);
			int rowSize = sourceRow.size();

			for (int k = 0; k < rowSize; ++k)
				if (sourceRow.getAt(k) != null)
					row.append((PivotField) ((PivotField) sourceRow.getAt(k)).copy(this));
				else
					row.append((PivotField) sourceRow.getAt(k));
		}

		// cellGrid is copied at all three levels, keeping the [row cell][column cell][value] shape
		// and any null cells.
		this.cellGrid = new ObjectList(ObjectList.class);
		i = other.cellGrid.size();

		for (j = 0; j < i; ++j) {
			ObjectList gridRow = new ObjectList(ObjectList.class);
			this.cellGrid.add(gridRow);
			ObjectList sourceGridRow = (ObjectList) other.cellGrid.get(j);
			int gridRowSize = sourceGridRow.size();

			for (int col = 0; col < gridRowSize; ++col) {
				ObjectList column = new ObjectList(CrossTabCell.class);
				gridRow.add(column);
				ObjectList sourceColumn = (ObjectList) sourceGridRow.get(col);
				int columnSize = sourceColumn.size();

				for (int index = 0; index < columnSize; ++index)
					if (sourceColumn.getAt(index) != null)
						column.append((CrossTabCell) ((CrossTabCell) sourceColumn.getAt(index)).copy(this));
					else
						column.append(sourceColumn.getAt(index));
			}
		}

		this.basisValues = new DoubleArray();
		// resultRows, cursor and cells are shared references, so until a new layout replaces them
		// both instances read the same lists and data set.
		this.resultRows = other.resultRows;
		this.cursor = other.cursor;
		this.cells = other.cells;
		// Each non-null group is rebuilt through the ReportGroup copy constructor with this as
		// owner; null groups are kept as null.
		this.colGroups = new ObjectList(ReportGroup.class);

		for (i = 0; i < other.colGroups.length(); ++i)
			if (other.colGroups.getAt(i) == null)
				this.colGroups.append(other.colGroups.getAt(i));
			else
				this.colGroups.append(new ReportGroup((ReportGroup) other.colGroups.getAt(i), this));

		this.colCells = new ObjectList(ReportGroup.class);

		for (i = 0; i < other.colCells.length(); ++i)
			if (other.colCells.getAt(i) == null)
				this.colCells.append(other.colCells.getAt(i));
			else
				this.colCells.append(new ReportGroup((ReportGroup) other.colCells.getAt(i), this));

		this.spareCells = new ObjectList(ReportGroup.class);

		for (i = 0; i < other.spareCells.length(); ++i)
			if (other.spareCells.getAt(i) == null)
				this.spareCells.append(other.spareCells.getAt(i));
			else
				this.spareCells.append(new ReportGroup((ReportGroup) other.spareCells.getAt(i), this));

		this.extraY = 0.0;
		this.colSpacingTotal = 0.0;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String title) {
		this.label = title;
	}

	@Override
	public boolean isAutoSize() {
		return this.autoSize;
	}

	public void setAutoSize(boolean value) {
		this.autoSize = value;
	}

	/**
	 * Reports continuous, the FIXEDPOSITION flag under which later pages keep startBounds.
	 */
	public boolean getLocked() {
		return this.continuous;
	}

	public void setLocked(boolean value) {
		this.continuous = value;
	}

	public boolean getGrouped() {
		return this.grouped;
	}

	public void setGrouped(boolean value) {
		this.grouped = value;
	}

	public boolean getEditable() {
		return this.editable;
	}

	public void setEditable(boolean value) {
		this.editable = value;
	}

	/**
	 * Reports dirty, the MERGECELL flag that enables merging of repeated header names.
	 */
	public boolean getDirty() {
		return this.dirty;
	}

	public void setDirty(boolean value) {
		this.dirty = value;
	}

	public void addItem(ToggleShape item) {
		this.cellList.add(item);
	}

	public String getCaption() {
		return this.caption;
	}

	/**
	 * Returns the bound data set, the same object resolveDataSet returns.
	 */
	public SortableDataSet getStyle() {
		return this.cursor;
	}

	/**
	 * Sets fixedRowCount, the number of row key levels; addPart uses it to split groups between
	 * colGroups and colCells.
	 */
	public void setX(int value) {
		this.fixedRowCount = value;
	}

	/**
	 * Sets colDimCount, the number of column key levels.
	 */
	public void setY(int value) {
		this.colDimCount = value;
	}

	@Override
	public ShapeComponent copy(ShapeContext owner) {
		return new CrossTabCellSizer(this, owner);
	}

	/**
	 * Sets fitToRightMargin; the comment on that field gives its values.
	 */
	public void setIndex(int value) {
		this.fitToRightMargin = value;
	}

	public int getIndex() {
		return this.fitToRightMargin;
	}

	/**
	 * Gathers the child shapes in a fixed order: the grid cells, then the row groups, the row-wise
	 * title fields, the column groups, the column-wise title fields and last the toggles. update
	 * and setDepth walk the list in that order, and null cells are left out while null group items
	 * and titles are appended as they are.
	 */
	public void collectNodes(ObjectList view) {
		int i;
		int j;
		int k;
		// For each row cell the cells are taken column cell by column cell with the values inside
		// when innerByColumn is set, and value by value with the column cells inside otherwise.
		for (i = 0; i < this.outerCount; ++i) {
			if (this.innerByColumn) {
				for (j = 0; j < this.colCellCount; ++j)
					for (k = 0; k < this.valueCount; ++k) {
						ShapeComponent node = (ShapeComponent) ((ObjectList) ((ObjectList) this.cellGrid.getAt(i)).getAt(j)).getAt(k);
						if (node != null) {
							view.append(node);
						}
					}
			} else {
				for (j = 0; j < this.valueCount; ++j)
					for (k = 0; k < this.colCellCount; ++k) {
						ShapeComponent node = (ShapeComponent) ((ObjectList) ((ObjectList) this.cellGrid.getAt(i)).getAt(k)).getAt(j);
						if (node != null) {
							view.append(node);
						}
					}
			}
		}

		// orderNodes runs while view holds only the grid cells, so the groups, titles and toggles
		// appended after it keep the order the loops below give them.
		ShapeContext.orderNodes(view);

		// items whose aggregation starts with "PRE" are collected in the leading passes, the others in the trailing ones
		ReportGroup group;
		for (i = 0; i < this.colGroups.count(); ++i) {
			group = (ReportGroup) this.colGroups.getAt(i);
			if (group != null && !group.isHidden()) {
				for (j = 0; j < group.count; ++j)
					if (OZ.compareIgnoreCase(OZ.safeSubstring((String) group.aggregations.getAt(j), 0, 3), "PRE") == 0) {
						view.append(group.items.getAt(j));
					}
			}
		}

		// The trailing pass runs from the last group back to the first, so deeper groups add their
		// summary and non-PRE items before shallower ones.
		for (i = this.colGroups.count() - 1; i >= 0; --i) {
			group = (ReportGroup) this.colGroups.getAt(i);
			if (group != null && !group.isHidden()) {
				view.append(group.getSummary());

				for (j = 0; j < group.count; ++j)
					if (OZ.compareIgnoreCase(OZ.safeSubstring((String) group.aggregations.getAt(j), 0, 3), "PRE") != 0) {
						view.append(group.items.getAt(j));
					}
			}
		}

		// Row-wise title fields are indexed by row cell here, so innerCells must have outerCount
		// rows of valueCount fields.
		if (this.showInnerCells && !this.innerByColumn)
			for (i = 0; i < this.outerCount; ++i)
				for (j = 0; j < this.valueCount; ++j) {
					view.append(((ObjectList) this.innerCells.getAt(i)).getAt(j));
				}

		for (i = 0; i < this.colCells.count(); ++i) {
			group = (ReportGroup) this.colCells.getAt(i);
			if (group != null && !group.isHidden()) {
				for (j = 0; j < group.count; ++j)
					if (OZ.compareIgnoreCase(OZ.safeSubstring((String) group.aggregations.getAt(j), 0, 3), "PRE") == 0) {
						view.append(group.items.getAt(j));
					}
			}
		}

		for (i = this.colCells.count() - 1; i >= 0; --i) {
			group = (ReportGroup) this.colCells.getAt(i);
			if (group != null && !group.isHidden()) {
				view.append(group.getSummary());

				for (j = 0; j < group.count; ++j)
					if (OZ.compareIgnoreCase(OZ.safeSubstring((String) group.aggregations.getAt(j), 0, 3), "PRE") != 0) {
						view.append(group.items.getAt(j));
					}
			}
		}

		// Column-wise title fields are indexed by column cell, so innerCells must have
		// colCellCount rows here.
		if (this.showInnerCells && this.innerByColumn)
			for (i = 0; i < this.colCellCount; ++i)
				for (j = 0; j < this.valueCount; ++j) {
					view.append(((ObjectList) this.innerCells.getAt(i)).getAt(j));
				}

		for (i = 0; i < this.cellList.count(); ++i) {
			ShapeComponent item = (ShapeComponent) this.cellList.getAt(i);
			if (item != null) {
				view.append(item);
			}
		}

	}

	/**
	 * Collects the children anew on every call, so shapes added after an earlier call are updated
	 * too.
	 */
	@Override
	public void update() {
		ObjectList nodes = new ObjectList(ShapeComponent.class);
		this.collectNodes(nodes);

		for (int i = 0; i < nodes.length(); ++i) {
			ShapeComponent node = (ShapeComponent) nodes.get(i);
			if (node != null) {
				node.update();
			}
		}

	}

	/**
	 * Applies the mode to this shape first and then to every collected child, in the order
	 * collectNodes gives.
	 */
	@Override
	public void setDepth(int mode) {
		this.applyDepth(mode);
		ObjectList nodes = new ObjectList(ShapeComponent.class);
		this.collectNodes(nodes);

		for (int i = 0; i < nodes.length(); ++i) {
			ShapeComponent node = (ShapeComponent) nodes.get(i);
			if (node != null) {
				node.setDepth(mode);
			}
		}

	}

	/**
	 * Binds the data set through locateBinding and hands it, with modelIndex and the current
	 * depth, to every visible group summary and item, the title fields, the grid cells and the
	 * toggles. Items, titles and toggles are also applied, the grid cells are not, and hidden
	 * groups are skipped entirely.
	 */
	@Override
	public void finishInit() {
		PivotField field;
		CrossTabCell cell;
		// The IntRef lets locateBinding return an updated index along with the data set; it starts
		// from the current modelIndex.
		IntRef indexRef = new IntRef(this.modelIndex);
		this.cursor = this.locateBinding(this.label, this.getCaption(), indexRef);
		this.modelIndex = indexRef.value;

		ReportGroup group;
		int i;
		int j;
		PivotField summary;
		for (i = 0; i < this.colGroups.count(); ++i) {
			group = (ReportGroup) this.colGroups.getAt(i);
			if (group != null && !group.isHidden()) {
				summary = group.getSummary();
				summary.setDepth(depth);
				summary.setDataSource(this.cursor, this.modelIndex);

				for (j = 0; j < group.count; ++j) {
					field = (PivotField) group.items.getAt(j);
					if (field != null) {
						field.setDepth(depth);
						field.setDataSource(this.cursor, this.modelIndex);
						field.apply();
					}
				}
			}
		}

		for (i = 0; i < this.colCells.count(); ++i) {
			group = (ReportGroup) this.colCells.getAt(i);
			if (group != null && !group.isHidden()) {
				summary = group.getSummary();
				summary.setDepth(depth);
				summary.setDataSource(this.cursor, this.modelIndex);

				for (j = 0; j < group.count; ++j) {
					field = (PivotField) group.items.getAt(j);
					if (field != null) {
						field.setDepth(depth);
						field.setDataSource(this.cursor, this.modelIndex);
						field.apply();
					}
				}
			}
		}

		// Only the title fields that collectNodes would show are bound: by column cell when
		// innerByColumn is set, by row cell otherwise.
		if (this.showInnerCells) {
			if (this.innerByColumn)
				for (i = 0; i < this.colCellCount; ++i)
					for (j = 0; j < this.valueCount; ++j) {
						field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(j);
						if (field != null) {
							field.setDepth(depth);
							field.setDataSource(this.cursor, this.modelIndex);
							field.apply();
						}
					}
			else
				for (i = 0; i < this.outerCount; ++i)
					for (j = 0; j < this.valueCount; ++j) {
						field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(j);
						if (field != null) {
							field.setDepth(depth);
							field.setDataSource(this.cursor, this.modelIndex);
							field.apply();
						}
					}
		}

		// Grid cells receive depth and data source but no apply call; their text is set later,
		// when fillDataCells and fillSummaryCells copy them.
		for (i = 0; i < this.outerCount; ++i)
			for (j = 0; j < this.colCellCount; ++j)
				for (int k = 0; k < this.valueCount; ++k) {
					cell = (CrossTabCell) ((ObjectList) ((ObjectList) this.cellGrid.get(i)).get(j)).get(k);
					if (cell != null) {
						cell.setDepth(depth);
						cell.setDataSource(this.cursor, this.modelIndex);
					}
				}

		for (i = 0; i < this.cellList.count(); ++i) {
			ToggleShape item = (ToggleShape) this.cellList.get(i);
			if (item != null) {
				item.setDepth(depth);
				item.setDataSource(this.cursor, this.modelIndex);
				item.apply();
			}
		}

	}

	/**
	 * Routes groups by arrival order: the first fixedRowCount calls go to colGroups and the rest
	 * to colCells. With fixedRowCount 2, the first two calls fill the row side and the third
	 * starts the column side; columnOffset is never reset, so setX must be called before the first
	 * addPart.
	 */
	public void addPart(ReportGroup node) {
		if (this.columnOffset < this.fixedRowCount) {
			this.colGroups.addItem(node);
		} else {
			this.colCells.addItem(node);
		}

		++this.columnOffset;
	}

	/**
	 * Appends to the row side regardless of count; buildCrossTab uses it for the hidden dummy row
	 * group.
	 */
	public void addHead(ReportGroup node) {
		this.colGroups.addItem(node);
	}

	/**
	 * Appends to the column side; buildCrossTab uses it for the hidden dummy column group.
	 */
	public void addTail(ReportGroup node) {
		this.colCells.addItem(node);
	}

	/**
	 * Appends a value group; spareCells is recreated empty by the VALUECNT property, so that
	 * property must be set before these calls.
	 */
	public void addFoot(ReportGroup node) {
		this.spareCells.addItem(node);
	}

	/**
	 * Fills innerCells row by row: each call inserts at innerColIndex and wraps to the next row
	 * after valueCount fields. With valueCount 2 the calls land at (0,0), (0,1), (1,0), and so on;
	 * applyOption LAYOUT must have created the rows first.
	 */
	public void addNode(PivotField item) {
		((ObjectList) this.innerCells.get(this.innerRowIndex)).insert(this.innerColIndex++, item);
		if (this.innerColIndex == this.valueCount) {
			++this.innerRowIndex;
			this.innerColIndex = 0;
		}

	}

	/**
	 * Fills cellGrid in [row cell][column cell][value] order, wrapping the value index, then the
	 * column cell, then the row cell. With valueCount 2 and colCellCount 3, the seventh call lands
	 * at [1][0][0]; applyOption must have allocated cellGrid first.
	 */
	public void addLink(CrossTabCell entry) {
		((ObjectList) ((ObjectList) this.cellGrid.get(this.rowSpan)).get(this.spanX)).insert(this.borderWidth++, entry);
		if (this.borderWidth == this.valueCount) {
			++this.spanX;
			this.borderWidth = 0;
			if (this.spanX == this.colCellCount) {
				++this.rowSpan;
				this.spanX = 0;
			}
		}

	}

	/**
	 * Reapplies the current depth to the same children finishInit binds, without touching their
	 * data source or applying them.
	 */
	public void clearState() {
		int i;
		int j;
		int k;
		ReportGroup group;
		for (i = 0; i < this.colGroups.count(); ++i) {
			group = (ReportGroup) this.colGroups.getAt(i);
			if (group != null && !group.isHidden()) {
				group.getSummary().setDepth(depth);

				for (j = 0; j < group.count; ++j) {
					PivotField field = (PivotField) group.items.getAt(j);
					if (field != null) {
						field.setDepth(depth);
					}
				}
			}
		}

		for (i = 0; i < this.colCells.count(); ++i) {
			group = (ReportGroup) this.colCells.getAt(i);
			if (group != null && !group.isHidden()) {
				group.getSummary().setDepth(depth);

				for (j = 0; j < group.count; ++j) {
					PivotField field = (PivotField) group.items.getAt(j);
					if (field != null) {
						field.setDepth(depth);
					}
				}
			}
		}

		if (this.showInnerCells) {
			if (this.innerByColumn)
				for (i = 0; i < this.colCellCount; ++i)
					for (j = 0; j < this.valueCount; ++j) {
						PivotField field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(j);
						if (field != null) {
							field.setDepth(depth);
						}
					}
			else
				for (i = 0; i < this.outerCount; ++i)
					for (j = 0; j < this.valueCount; ++j) {
						PivotField field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(j);
						if (field != null) {
							field.setDepth(depth);
						}
					}
		}

		for (i = 0; i < this.outerCount; ++i)
			for (j = 0; j < this.colCellCount; ++j)
				for (k = 0; k < this.valueCount; ++k) {
					CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList) this.cellGrid.get(i)).get(j)).get(k);
					if (cell != null) {
						cell.setDepth(depth);
					}
				}

		for (i = 0; i < this.cellList.count(); ++i) {
			ToggleShape item = (ToggleShape) this.cellList.get(i);
			if (item != null) {
				item.setDepth(depth);
			}
		}

	}

	/**
	 * Searches by name in the order row groups, column groups, title fields, grid cells, toggles,
	 * and returns the first match; a matching group summary returns getSummaryItem instead of the
	 * summary. Hidden groups are skipped, and null comes back when nothing matches.
	 */
	@Override
	public ShapeComponent findChild(String name) {
		ShapeComponent result = null;
		int matchCount = 0;

		for (int j = 0; j < this.colGroups.size(); ++j) {
			ReportGroup group = (ReportGroup) this.colGroups.get(j);
			if (group != null && !group.isHidden()) {
				if (group.getSummary().getName().equals(name))
					return group.getSummaryItem();

				for (int k = 0; k < group.count; ++k) {
					PivotField field = (PivotField) group.items.get(k);
					if (field != null && field.getName().equals(name))
						return field;
				}
			}
		}

		int i;
		for (i = 0; i < this.colCells.size(); ++i) {
			ReportGroup group = (ReportGroup) this.colCells.get(i);
			if (group != null && !group.isHidden()) {
				if (group.getSummary().getName().equals(name))
					return group.getSummaryItem();

				for (int k = 0; k < group.count; ++k) {
					PivotField field = (PivotField) group.items.get(k);
					if (field != null && field.getName().equals(name))
						return field;
				}
			}
		}

		if (this.showInnerCells) {
			if (this.innerByColumn)
				for (i = 0; i < this.colCellCount; ++i)
					for (int k = 0; k < this.valueCount; ++k) {
						PivotField field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(k);
						if (field != null && field.getName().equals(name))
							return field;
					}
			else
				for (i = 0; i < this.outerCount; ++i)
					for (int k = 0; k < this.valueCount; ++k) {
						PivotField field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(k);
						if (field != null && field.getName().equals(name))
							return field;
					}
		}

		for (i = 0; i < this.outerCount; ++i)
			for (int k = 0; k < this.colCellCount; ++k)
				for (int l = 0; l < this.valueCount; ++l) {
					CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList) this.cellGrid.get(i)).get(k)).get(l);
					if (cell != null && cell.getName().equals(name))
						return cell;
				}

		for (i = 0; i < this.cellList.size(); ++i) {
			ToggleShape item = (ToggleShape) this.cellList.get(i);
			if (item != null && item.getName().equals(name))
				return item;
		}

		if (matchCount == 0) {
			result = null;
		}

		return result;
	}

	/**
	 * Returns the placed shape lists of one row page, one list per column page; an index past the
	 * last page gives a new empty list. resultRows is only set by the private buildRows, so this
	 * needs a completed layout.
	 */
	public ObjectList getLayer(int layer) {
		if (layer < this.resultRows.size()) {
			return (ObjectList) this.resultRows.get(layer);
		} else {
			return new ObjectList(ObjectList.class);
		}
	}

	/**
	 * Drops the header lists, the page counts and the aggregated data once a layout ends or fails;
	 * resultRows is kept, so getLayer still serves the last layout.
	 */
	protected void clearLayoutState(ShapeTree bounds, ShapeTree clip) {
		this.rowHeaders = null;
		this.colHeaders = null;
		this.columnSizes = null;
		this.colLayout = null;
		Object first = null;
		Object second = null;
		this.dataSource = null;
	}


	/**
	 * Swaps the two axes of a tracker: the result's start comes from the cursor, its limit from
	 * the end, its cursor from the start and its end from the limit. A tracker with start 10,
	 * limit 500, cursor 20 and end 800 becomes start 20, limit 800, cursor 10 and end 500.
	 */
	private static ExtentTracker turned(ExtentTracker page) {
		ExtentTracker grid = new ExtentTracker();
		grid.setStart(page.getCursor());
		grid.setLimit(page.getEnd());
		grid.setCursor(page.getStart());
		grid.setEnd(page.getLimit());
		return grid;
	}

	/**
	 * Lays out the aggregated cross-tab for the given page extents; buildCrossTab must have run
	 * first, since the tree builders read dataSource. Failures in the tree build or in sizing end
	 * the layout after clearLayoutState, leaving resultRows from the previous layout.
	 */
	public void layoutCells(ExtentTracker firstExtent, ExtentTracker nextExtent, boolean exportMode) {
		rowHeaders = new ObjectList(ShapeNode.class);
		colHeaders = new ObjectList(ShapeNode.class);
		columnSizes = new IntList();
		colLayout = new IntList();
		// The page's trackers run start and limit down the page, cursor and end across it; the
		// grid below reads them the other way round, so it gets them turned.
		startBounds = turned(firstExtent);
		endBounds = turned(nextExtent);
		// The exportMode flag is kept as isRightToLeft and passed to the header layout and the
		// margin fit below.
		isRightToLeft = exportMode;
		ShapeTree rowTree = new ShapeTree();
		ShapeTree columnTree = new ShapeTree();
		// layoutPair builds both header trees from dataSource and numbers their leaves into
		// rowHeaders and colHeaders; it fails when the first level has no values or when every
		// group is hidden.
		if (!layoutPair(rowTree, columnTree)) {
			clearLayoutState(rowTree, columnTree);
			return;
		}
		if (grouped) {
			// fixed counts are given in top-level headers; turn them into leaf counts
			if (rowCount > 0) {
				// This sums the leaves under the first rowCount top-level row headers. For
				// example, two fixed headers with 3 and 2 leaves give rowCount = 5.
				int leafCount = 0;
				for (int dim_cnt = 0; dim_cnt < rowCount; dim_cnt++) {
					leafCount += countLeaves((ShapeNode)rowTree.getRoot().getChildren()
																				.elementAt(dim_cnt));
				}
				rowCount = leafCount;
			}
			// The same conversion for fixed columns: the leaves under the first cellCols top-level
			// column headers are summed into cellCols.
			if (cellCols > 0) {
				int leafCount = 0;
				for (int dim_cnt = 0; dim_cnt < cellCols; dim_cnt++) {
					leafCount += countLeaves((ShapeNode)columnTree.getRoot().getChildren()
																				.elementAt(dim_cnt));
				}
				cellCols = leafCount;
			}
		}
		// fillGrid creates one filled cell per leaf row, leaf column and value, in the row-major
		// order every later step indexes.
		fillGrid(rowTree, columnTree);
		int rowDepth = 0;
		// rowDepth folds getRank() + 1 of every leaf row header through OZ.maxInt; it is the
		// number of row header levels, and rowLevelCount keeps it before the title level is added.
		for (int n = 0; n < rowHeaders.size(); n++) {
			rowDepth = OZ.maxInt(rowDepth,
															(((ShapeNode)rowHeaders.get(n)).getRank() + 1));
		}
		int rowLevelCount = rowDepth;
		int columnDepth = 0;
		for (int n = 0; n < colHeaders.size(); n++) {
			columnDepth = OZ.maxInt(columnDepth,
															(((ShapeNode)colHeaders.get(n)).getRank() + 1));
		}
		int columnLevelCount = columnDepth;
		// Title nodes add one header level on the side where the value fields run.
		if (showInnerCells) {
			if (innerByColumn) {
				columnDepth++;
			} else {
				rowDepth++;
			}
		}
		// columnWidths gets one zeroed slot per row header level, plus one when the first leaf row
		// header is ignored, so sizeCellsToFit can store each level's growth there; rowHeaders
		// must not be empty here.
		if (autoSizeRows) {
			int count = rowDepth;
			if (((ShapeNode)rowHeaders.get(0)).isIgnored()) {
				count++;
			}
			columnWidths.reserve(count);
			for (int n = 0; n < count; n++)
				columnWidths.set(n, 0.0);
			extraY = 0.0;
		}
		if (autoSizeCols) {
			int count = columnDepth;
			// Row height deltas get one extra slot when the first column header node is ignored,
			// mirroring the column width case. This line assumes colHeaders is not empty.
			if (((ShapeNode)colHeaders.get(0)).isIgnored())
				count++;
			colSizes.reserve(count);
			for (int n = 0; n < count; n++)
				colSizes.set(n, 0.0);
			colSpacingTotal = 0.0;
		}
		// sizeCellsToFit reports its own error before returning false, so the layout only has to
		// clean up.
		if (!sizeCellsToFit(rowDepth, columnDepth, rowTree, columnTree)) {
			clearLayoutState(rowTree, columnTree);
			return;
		}
		// computeSpans checks that the fixed rows and columns leave room on each page and sets a
		// count to 0 when they do not; it runs only when there is something fixed to repeat.
		if (grouped && ((rowCount != 0)
														|| (cellCols != 0)))
			computeSpans(rowTree, columnTree);
		// buildLayout splits the rows into pages and layoutSegments the columns; both get rowDepth
		// as the first data column and columnDepth as the first data row of the grid.
		ObjectList rowItems = buildLayout(rowTree, rowDepth, columnDepth,
																					rowLevelCount);
		ObjectList columnItems = layoutSegments(columnTree, rowDepth, columnDepth,
																						columnLevelCount);
		// buildGrid places the fixed corner cells, and the private buildRows combines row pages,
		// column pages and data cells into resultRows.
		buildGrid(rowDepth, columnDepth);
		buildRows(rowDepth, columnDepth, rowItems, columnItems);
		clearLayoutState(rowTree, columnTree);
		// Each cell's rowNode and columnNode are cleared before the list is emptied, so the placed
		// cells hold no links into the header trees.
		for (int n = 0, cell_cnt = cells.count();
					n < cell_cnt; n++) {
			CrossTabCell ctab_cell
				= (CrossTabCell)cells.elementAt(n);
			ctab_cell.rowNode = null;
			ctab_cell.columnNode = null;
		}
		cells.clear();
	}
	
	// Checks that the fixed row and column cells leave room for the other cells on every page.
	public void computeSpans(ShapeTree rowTree, ShapeTree columnTree) {
		// Both cursors are used here as the first leaf of the current page and are set back to 0
		// at the end, because the next phases start from the first leaf.
		colCursor = 0;
		rowCursor = 0;
		int perRow = 0;
		int stride = 0;
		int fitted = 0;
		// One tracker is reused for every page; each pass sets all four of its values before
		// reading it.
		ExtentTracker extent = new ExtentTracker();
		double fixedWidth = 0.0D;
		// When data fields run along the columns, each fixed column holds valueCount cells
		// side by side, and all of their widths are added.
		int fieldsPerColumn = innerByColumn ? valueCount : 1;
		for (int col = 0; col < cellCols; col++)
			for (int field = 0; field < fieldsPerColumn; field++)
				fixedWidth += ((CrossTabCell)cells
										.elementAt(
												valueCount * col
												+ field))
										.getWidth();
		// This walks the columns page by page. The first page starts at baseOffset, and
		// later pages start after the repeated fixed columns. A page that fits no column turns off
		// fixed columns and stops the walk.
		for (; (cellCols > 0) && (colCursor < blockCols); colCursor += fitted) {
			// The first page starts at baseOffset inside startBounds; a continuous layout keeps
			// startBounds for later pages, and other later pages use endBounds.
			if (colCursor == 0) {
				extent.setCursor(startBounds.getCursor());
				extent.setEnd(startBounds.getEnd());
				extent.setStart(baseOffset);
				extent.setLimit(startBounds.getLimit());
			} else if (continuous) {
				extent.setCursor(startBounds.getCursor());
				extent.setEnd(startBounds.getEnd());
				if (grouped)
					extent.setStart(endBounds.getStart()
																+ baseOffset + fixedWidth);
				else
					extent.setStart(endBounds.getStart());
				extent.setLimit(startBounds.getLimit());
			} else {
				extent.setCursor(endBounds.getCursor());
				extent.setEnd(endBounds.getEnd());
				if (grouped)
					extent.setStart(endBounds.getStart()
																+ baseOffset + fixedWidth);
				else
					extent.setStart(endBounds.getStart());
				extent.setLimit(endBounds.getLimit());
			}
			// On the first page and in continuous mode the start of startBounds is taken off the
			// available width before columns are counted.
			if ((colCursor == 0) || continuous)
				fitted = countFittingBackward(colCursor, extent.getExtent()
																						- startBounds.getStart());
			else {
				fitted = countFittingBackward(colCursor, extent.getExtent());
			}
			// A page that fits no column at all means the fixed columns are too wide; they are
			// dropped by setting cellCols to 0 so the layout can still go on.
			if (fitted < 1) {
				cellCols = 0;
				OZ.SEND_ERROR(
										"CrossTab Error: Can't display column cells because Fixed column cell size is too big!!");
				break;
			}
		}
		// perRow and stride describe how many value cells of a fixed row stack vertically: all
		// valueCount of them when values run along rows, only the first when they run along
		// columns.
		double fixedHeight = 0.0D;
		if (innerByColumn) {
			perRow = 1;
			stride = valueCount;
		} else {
			perRow = valueCount;
			stride = 1;
		}
		// Cells are stored row by row, so fixed row r starts blockCols * valueCount entries
		// after row r - 1, and its fields follow one another. For example, with 4 column cells
		// and 2 data fields in rows, fixed row 1 with field 0 is at index 4 * 2 * 1 + 0 = 8.
		for (int row = 0; row < rowCount; row++)
			for (int field = 0; field < perRow; field++)
				fixedHeight += ((CrossTabCell)cells
										.elementAt(
												blockCols * valueCount
												* row
														+ field))
										.getHeight();
		// The row walk mirrors the column walk: the first page starts at groupOffset, later pages
		// start below the repeated fixed rows when grouped is set.
		for (; (rowCount > 0) && (rowCursor < blockRows); rowCursor += fitted) {
			if (rowCursor == 0) {
				extent.setStart(startBounds.getStart());
				extent.setLimit(startBounds.getLimit());
				extent.setCursor(groupOffset);
				extent.setEnd(startBounds.getEnd());
			} else if (continuous) {
				extent.setStart(startBounds.getStart());
				extent.setLimit(startBounds.getLimit());
				if (grouped)
					extent.setCursor(groupOffset + fixedHeight);
				else {
					extent.setCursor(0.0D);
				}
				extent.setEnd(startBounds.getEnd());
			} else {
				extent.setStart(endBounds.getStart());
				extent.setLimit(endBounds.getLimit());
				if (grouped)
					extent.setCursor(groupOffset + fixedHeight);
				else {
					extent.setCursor(0.0D);
				}
				extent.setEnd(endBounds.getEnd());
			}
			// An extent with a zero end has no room to test, so the walk stops there.
			if (extent.getEnd() == 0.0D)
				break;
			if ((rowCursor == 0) || continuous)
				fitted = countFittingForward(rowCursor, extent.getSpan()
																					- startBounds.getCursor());
			else {
				fitted = countFittingForward(rowCursor, extent.getSpan()
																					- endBounds.getCursor());
			}
			// A page that fits no row means the fixed rows are too tall; rowCount becomes 0 and
			// the fixed rows are no longer repeated.
			if (fitted < 1) {
				rowCount = 0;
				OZ.SEND_ERROR(
										"CrossTab Error: Can't display row cells because fixed row cell size is too big!!");
				break;
			}
		}
		colCursor = 0;
		rowCursor = 0;
	}
	
	// Copies the template shapes into the given list, moved into the extent and placed on the grid.
	private void placeCells(ExtentTracker extent, ObjectList placedShapes,
													int rowIndex, int columnIndex, int gridIndex, int columnSpan,
													int rowSpan, DoubleArray columnEdges) {
		// The two edge markers are reset here; the private layoutCells sets them from the last
		// header of the block before it compares cell edges with them.
		maxBottom = Integer.MIN_VALUE;
		bottomEdge = Integer.MIN_VALUE;
		// For layoutMode 3 under autoSizeCols, shape n moves down by the growth of the shapes
		// before it and grows by its own row's growth. With colSizes 4 and 6, the second shape
		// moves down an extra 4 and grows by 6.
		for (int n = 0; n < cellList.size(); n++) {
			ToggleShape shape = (ToggleShape)((ToggleShape)cellList.get(n))
																							.copy();
			shape.setOwner(getContainerRef());
			if (autoSizeCols) {
				if (layoutMode == 3) {
					double offset = 0.0D;
					for (int m = 0; m < n; m++)
						offset += colSizes.get(m);
					shape.setY(shape.getY() + extent.getCursor() + offset);
				} else {
					shape.setY(shape.getY() + extent.getCursor());
				}
				switch (layoutMode) {
					case 1:
					case 2:
						shape.setHeight(shape.getHeight() + colSpacingTotal);
						break;
					case 3:
						shape.setHeight(shape.getHeight() + colSizes.get(n));
						break;
					default:
						break;
				}
			} else
				shape.setY(shape.getY() + extent.getCursor());
			// Under autoSizeRows, layoutMode 2 moves shape n right by the growth of the earlier
			// columns and widens it by its own column's growth; modes 1 and 3 widen every shape by
			// the whole extraY.
			if (autoSizeRows) {
				if (layoutMode == 2) {
					double offset = 0.0D;
					for (int m = 0; m < n; m++) {
						offset += columnWidths.get(m);
					}
					shape.setX(shape.getX() + extent.getStart() + offset);
				} else {
					shape.setX(shape.getX() + extent.getStart());
				}
				switch (layoutMode) {
					case 1:
					case 3:
						shape.setWidth(shape.getWidth() + extraY);
						break;
					case 2:
						shape.setWidth(shape.getWidth() + columnWidths.get(n));
						break;
					default:
						break;
				}
			} else
				shape.setX(shape.getX() + extent.getStart());
			shape.resetFlags();
			// Grid bounds follow layoutMode: mode 1 spans all columnSpan columns and rowSpan rows
			// of the corner, mode 2 gives shape n one column, mode 3 gives it one row; the caller
			// passes the header column and row counts as the spans.
			switch (layoutMode) {
				case 1:
					shape.setBounds(gridIndex, 0, 0, columnSpan, rowSpan);
					break;
				case 2:
					shape.setBounds(gridIndex, n, 0, 1, rowSpan);
					break;
				case 3:
					shape.setBounds(gridIndex, 0, n, columnSpan, 1);
					break;
				default:
					break;
			}
			ToggleShape placed = shape;
			// With borderMode 1 the outer border parts go only on the first row page and first
			// column page; with borderMode 2 every block gets them. A side is only touched where
			// the shape's grid position on that side is 0.
			if (borderMode != 0) {
				if (borderMode == 1) {
					// only the outer edge of the whole table
					if ((shape.getBorderStyle().top == 0) && (rowIndex == 0)) {
						shape.setTopSpacing(getOffsetsA());
						shape.setTopSeries(getHandleA());
						shape.setTopMargin(getVerticalCellMargin());
						if ((shape.getBorderStyle().left == 0)
								&& (columnIndex == 0))
							shape.setTopRange(getBackgroundColour());
					}
					if ((shape.getBorderStyle().left == 0) && (columnIndex == 0)) {
						shape.setLeftSpacing(getOffsetsB());
						shape.setLeftSeries(getHandleB());
						shape.setLeftMargin(getHorizontalCellMargin());
					}
				} else if (borderMode == 2) {
					if (shape.getBorderStyle().top == 0) {
						shape.setTopSpacing(getOffsetsA());
						shape.setTopSeries(getHandleA());
						shape.setTopMargin(getVerticalCellMargin());
						if (shape.getBorderStyle().left == 0)
							shape.setTopRange(getBackgroundColour());
					}
					if (shape.getBorderStyle().left == 0) {
						shape.setLeftSpacing(getOffsetsB());
						shape.setLeftSeries(getHandleB());
						shape.setLeftMargin(getHorizontalCellMargin());
					}
				}
			}
			// For fit to right margin, the left and right x of each shape are recorded under its
			// grid column indexes, growing the array as needed.
			if (columnEdges != null) {
				ShapeBounds bounds = shape.getBorderStyle();
				columnEdges.setAtGrowing(bounds.left,
																shape.getX());
				columnEdges.setAtGrowing(bounds.left + bounds.right,
																shape.getX() + shape.getWidth());
			}
			placedShapes.add(placed);
		}
	}
	
	/**
	 * Without a dummy group this is the full key count. With one, it is the count of the dummy's
	 * side plus one: fixedRowCount + 1 when dummyChk is set, colDimCount + 1 otherwise.
	 */
	private int getSpanCount() {
		if (!dummyEnabled)
			return fixedRowCount + colDimCount;
		if (editable) {
			if (dummyChk)
				return fixedRowCount + 1;
			else
				return colDimCount + 1;
		}
		if (dummyChk)
			return fixedRowCount + 1;
		else
			return colDimCount + 1;
	}
	
	/**
	 * The index is kept only when ds is the bound data set; for any other data set it falls back
	 * to 0.
	 */
	public void setModelIndex(SortableDataSet ds, int idx) {
		if (cursor == ds)
			modelIndex = idx;
		else {
			modelIndex = 0;
		}
	}
	
	/**
	 * Returns the bound data set and writes modelIndex into ds.value for the caller.
	 */
	@Override
	public SortableDataSet resolveDataSet(IntRef ds) {
		ds.value = modelIndex;
		return cursor;
	}

	/**
	 * Reads every row of the bound data set, builds its key from the row and column group values
	 * and aggregates the value fields into a new dataSource. Returns false when nothing is bound,
	 * when there is no group row, or on a read error, in which case the cursor is moved past its
	 * remaining rows and dataSource is left null; returns true after the whole set has been read.
	 */
	public boolean buildCrossTab(BaseCanvas canvasIn, SortableDataSet dataModel, int subPageTotal)
	{
		canvasSource = canvasIn;
		String legendText = "#&ozcount%^";
		// rowGroupCount is passed to CrossTabData; it rises with fixedRowCount when a dummy row
		// level is added below.
		int rowGroupCount = fixedRowCount;
		// With no data set bound there is nothing to read.
		if (cursor == null)
		{
			return false;
		}
		else if (cursor == dataModel)
		{
			// The cursor is rewound: reset when it is the model passed in or already has a
			// position, otherwise set to row 0.
			cursor.resetRowIndex(modelIndex);
		}
		else if (cursor.getPosition(modelIndex) < 0)
		{
			cursor.setRow(modelIndex, 0, 0);
		}
		else
		{
			cursor.resetRowIndex(modelIndex);
		}
		// No group row means no data for this cross-tab; nothing is built.
		if (!cursor.hasNextGroupRow(modelIndex)) return false;
		boolean tmp = true;
		// converted turns strict mode off for the read and keeps the old value in tmp for the end
		// of the method.
		if (converted)
		{
			tmp = cursor.isStrict();
			cursor.setStrict(false);
		}
		// a hidden dummy dimension is added on the row or the column side
		if (dummyEnabled && editable)
		{
			// With dummyChk the dummy is a hidden, ignore-flagged row group, and fixedRowCount
			// grows by one so every key gets a slot for it; otherwise it is a column group and
			// colDimCount grows.
			if (dummyChk)
			{
				ReportGroup g = new ReportGroup();
				g.setHidden(true);
				g.setIgnoreFlag(true);
				addHead(g);
				fixedRowCount++;
				rowGroupCount++;
			}
			else
			{
				ReportGroup g = new ReportGroup();
				g.setHidden(true);
				g.setIgnoreFlag(true);
				addTail(g);
				colDimCount++;
			}
		}
		// valueTypes gets one entry per value field: 2 when the field's type code is one of the
		// listed codes and its aggregation is one of the nine names, 3 otherwise.
		IntList valueTypes = new IntList();
		try
		{
			for (int i = 0; i < valueCount; i++)
			{
				ReportGroup g = (ReportGroup) spareCells.getAt(i);
				int aggType = 2;
				switch (cursor.getFieldTypeByName(g.getFieldName()))
				{
					case -6:
					case -5:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						if (
								!g.getAggregation().equals("SUM") &&
								!g.getAggregation().equals("H_ACC") &&
								!g.getAggregation().equals("H_PER") &&
								!g.getAggregation().equals("V_ACC") &&
								!g.getAggregation().equals("V_PER") &&
								!g.getAggregation().equals("AVG") &&
								!g.getAggregation().equals("MAX") &&
								!g.getAggregation().equals("MIN") &&
								!g.getAggregation().equals("CNT")
							)
							aggType = 3;
						break;
					default:
						aggType = 3;
				}
				valueTypes.add(aggType);
			}
		}
		catch (SourceException e)
		{
			OZ.SEND_ERROR("CrossTab Error : " + e.GetErrorCode());
			while (cursor.nextRow(modelIndex))
				;
			return false;
		}
		IntList rowGroupKeyTypes = new IntList();
		for (int tmpI = 0; tmpI < colGroups.size(); tmpI++)
		{
			ReportGroup aTmp = (ReportGroup) colGroups.getAt(tmpI);
			rowGroupKeyTypes.add(aTmp.getSortType());
		}
		IntList colGroupKeyTypes = new IntList();
		for (int tmpI = 0; tmpI < colCells.size(); tmpI++)
		{
			ReportGroup aTmp = (ReportGroup) colCells.getAt(tmpI);
			colGroupKeyTypes.add(aTmp.getSortType());
		}
		// The extra entry at index valueCount belongs to the slot where each new cell stores its
		// source row number.
		valueTypes.add(2);
		int valuesCount = getKeyColumnCount();
		// dataSource is sized from the data set's row count and gets the key types of both sides,
		// the value types and the key length.
		dataSource = new CrossTabData(-1, cursor.getRowCountOf(modelIndex), rowGroupKeyTypes, colGroupKeyTypes, valueTypes, valuesCount, rowGroupCount);
		// AVG keeps a running sum and a running count per cell key, field and value index in these
		// two maps.
		StringMap accumulatedVals = new StringMap();
		StringMap avgDenom = new StringMap();
		while (cursor.nextRow(modelIndex))
		{
			// One key slot per key level: the row levels first, then the column levels.
			DelimitedStringList row = new DelimitedStringList(valuesCount);
			try
			{
				// Without a dummy, slots 0 to fixedRowCount - 1 take the row group values and the
				// column values follow; with fixedRowCount 2 and colDimCount 1, slots 0 and 1 are
				// rows and slot 2 the column. A missing field leaves its slot unset.
				if (!dummyEnabled)
				{
					for (int i = 0; i < fixedRowCount; i++) try
					{
						String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colGroups.get(i)).getFieldName()));
						row.setItem(fieldName, i);
					}
					catch (MissingDataException e)
					{}
					for (int i = 0; i < colDimCount; i++) try
					{
						String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colCells.get(i)).getFieldName()));
						row.setItem(fieldName, i + fixedRowCount);
					}
					catch (MissingDataException e)
					{}
				}
				else
				{
					if (editable)
					{
						// fixedRowCount already counts the dummy here, so the real row groups fill
						// slots up to fixedRowCount - 2, the next slot takes the running number
						// and the first column slot the literal "dummy". With fixedRowCount 3,
						// slots 0 and 1 come from groups, slot 2 is the number and slot 3 is
						// "dummy".
						if (dummyChk)
						{
							for (int i = 0; i < fixedRowCount - 1; i++) try
							{
								String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colGroups.get(i)).getFieldName()));
								row.setItem(fieldName, i);
							}
							catch (MissingDataException e)
							{}
							row.setItem(OZ.toStringOf(Integer.valueOf(dummyCounter++)), fixedRowCount - 1);
							row.setItem("dummy", fixedRowCount);
						}
						else
						{
							// With the dummy on the column side, slot 0 takes "dummy", the real
							// column groups fill the column slots but the last, and the last
							// column slot takes the running number.
							row.setItem("dummy", 0);
							for (int i = 0; i < colDimCount - 1; i++) try
							{
								String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colCells.get(i)).getFieldName()));
								row.setItem(fieldName, i + fixedRowCount);
							}
							catch (MissingDataException e)
							{}
							row.setItem(OZ.toStringOf(Integer.valueOf(dummyCounter++)), colDimCount - 1 + fixedRowCount);
						}
					}
					else
					{
						// A non-editable dummy adds no running number, so rows with equal values
						// fall into the same cell; the other side's slot gets the literal "dummy".
						if (dummyChk)
						{
							for (int i = 0; i < fixedRowCount; i++) try
							{
								String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colGroups.get(i)).getFieldName()));
								row.setItem(fieldName, i);
							}
							catch (MissingDataException e)
							{}
							row.setItem("dummy", fixedRowCount);
						}
						else
						{
							row.setItem("dummy", 0);
							for (int i = 0; i < colDimCount; i++) try
							{
								String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colCells.get(i)).getFieldName()));
								row.setItem(fieldName, i + fixedRowCount);
							}
							catch (MissingDataException e)
							{}
						}
					}
				}
			}
			catch (SourceException e)
			{
				OZ.SEND_ERROR("CrossTab Error : " + e.GetErrorMessageSuper());
				while (cursor.nextRow(modelIndex))
					;
				dataSource = null;
				return false;
			}
			boolean pass;
			try
			{
				// A row that produced no key slots ends the read with failure.
				if (row.size() == 0)
				{
					while (cursor.nextRow(modelIndex))
						;
					dataSource = null;
					return false;
				}
				// advance positions dataSource on the cell for this key and passes the source row
				// number; its result picks between aggregating into the cell and starting it.
				pass = dataSource.advance(row, cursor.getRowNumber(modelIndex));
			}
			catch (ExportCanceledException xc)
			{
				throw xc;
			}
			catch (ExportException e)
			{
				throw e;
			}
			catch (BarcodeException x)
			{
				while (cursor.nextRow(modelIndex))
					;
				dataSource = null;
				return false;
			}
			// the row falls into an existing cell: aggregate into its current values
			if (pass)
			{
				for (int i = 0; i < valueCount; i++)
				{
					ReportGroup g = (ReportGroup) spareCells.get(i);
					String fieldName = g.getFieldName();
					// The current text of value i in the positioned cell; the placeholder string
					// compared below marks a value that has nothing stored yet.
					String o = dataSource.getText(i);
					if (
							g.getAggregation().equals("SUM") ||
							g.getAggregation().equals("H_ACC") ||
							g.getAggregation().equals("H_PER") ||
							g.getAggregation().equals("V_ACC") ||
							g.getAggregation().equals("V_PER")
						)
					{
						// SUM and the four running and percentage kinds add the new value to the
						// stored one as doubles, and a placeholder is replaced by the first value.
						// With "3" stored and 4.5 read, the value becomes 7.5 in OZ.doubleToString
						// form.
						try
						{
							if (o.equals("^%OZ_VIRTUAL_NULL$#"))
							{
								o = OZ.doubleToString(OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName))));
							}
							else
							{
								o = OZ.doubleToString(OZ.parseDoubleLenient(o) + OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName))));
							}
						}
						catch (MissingDataException e)
						{
							// A missing field skips this value, leaving its stored text unchanged.
							continue;
						}
						catch (BarcodeException x)
						{
							try
							{
								o = OZ.doubleToString(OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName))));
							}
							catch (BarcodeException x2)
							{
								BarcodeException.printStackTrace_Debug(x);
								continue;
							}
						}
					}
					else if (g.getAggregation().equals("AVG"))
					{
						// running sum and count are kept per cell key and value index
						String infoKey = row.join() + fieldName + OZ.toStringOf(Integer.valueOf(i));
						// With 4 stored by the first row, a second row of 6 finds no map entry,
						// sums 6 + 4 = 10 and counts 2, giving 5; a third row of 8 sums 8 + 10 =
						// 18 with count 1 + 2 = 3, giving 6.
						int denominator = 1;
						try
						{
							double tmp2 = OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName)));
							if (!accumulatedVals.containsKey(infoKey))
							{
								try
								{
									// The first time a key is seen, the value stored when the cell
									// was started is added in; if it does not parse, the sum is
									// just the new value.
									double tmpD = OZ.parseDoubleLenient(o);
									tmp2 += tmpD;
								}
								catch (BarcodeException x2)
								{
									BarcodeException.printStackTrace_Debug(x2);
								}
							}
							else
							{
								tmp2 += ((Double) accumulatedVals.get(infoKey)).doubleValue();
							}
							accumulatedVals.put(infoKey, tmp2);
							if (!avgDenom.containsKey(infoKey))
							{
								// That first stored value adds to the count only when it was not
								// the placeholder, or always under converted.
								if (converted || !o.equals("^%OZ_VIRTUAL_NULL$#"))
								{
									denominator++;
								}
							}
							else
							{
								denominator += ((Double) avgDenom.get(infoKey)).intValue();
							}
							avgDenom.put(infoKey, (double) denominator);
							o = OZ.doubleToString(tmp2 / denominator);
						}
						catch (BarcodeException x)
						{
							if (converted)
							{
								if (!avgDenom.containsKey(infoKey))
								{
									denominator++;
								}
								else
								{
									denominator += ((Double) avgDenom.get(infoKey)).intValue();
								}
								avgDenom.put(infoKey, (double) denominator);
							}
							continue;
						}
					}
					else if (g.getAggregation().equals("MAX"))
					{
						try
						{
							if (o.equals("^%OZ_VIRTUAL_NULL$#"))
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							else if (OZ.parseDoubleLenient(o) < OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName))))
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
						}
						catch (MissingDataException e)
						{
							continue;
						}
						catch (BarcodeException x)
						{
							try
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							catch (MissingDataException e)
							{
								continue;
							}
						}
					}
					else if (g.getAggregation().equals("MIN"))
					{
						try
						{
							if (o.equals("^%OZ_VIRTUAL_NULL$#"))
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							else if (OZ.parseDoubleLenient(o) > OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName))))
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
						}
						catch (MissingDataException e)
						{
							continue;
						}
						catch (BarcodeException x)
						{
							try
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							catch (MissingDataException e)
							{
								continue;
							}
						}
					}
					else if (g.getAggregation().equals("CNT"))
					{
						// CNT reads the field first when not converted, so a missing field skips
						// the count; otherwise it adds one, and a placeholder becomes "1". With
						// "3" stored the text becomes "4".
						try
						{
							if (!converted)
							{
								cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							if (o.equals("^%OZ_VIRTUAL_NULL$#"))
								o = "1";
							else
								o = OZ.toStringOf(Integer.valueOf(OZ.parseIntLenient(o) + 1));
						}
						catch (MissingDataException e)
						{
							continue;
						}
						catch (BarcodeException x)
						{
							try
							{
								cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							catch (MissingDataException e)
							{
								continue;
							}
						}
					}
					else
					{
						// Any other aggregation joins every row's raw text with newlines, so "a"
						// then "b" become "a\nb"; fillDataCells splits the text on those newlines.
						try
						{
							if (o.equals("^%OZ_VIRTUAL_NULL$#"))
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							else
							{
								o += "\n" + cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
						}
						catch (MissingDataException e)
						{
							continue;
						}
					}
					// The possibly changed text goes back into the positioned cell; the continue
					// statements above skip this write.
					dataSource.setText(i, o);
				}
			}
			else
			{
				// A new cell stores each value's first raw text; CNT starts at "1", or at "0" when
				// the read throws BarcodeException, and under converted the field is not read at
				// all.
				for (int i = 0; i < valueCount; i++)
				{
					ReportGroup g = (ReportGroup) spareCells.get(i);
					String fieldName = g.getFieldName();
					String o;
					if (g.getAggregation().equals("CNT"))
					{
						o = "1";
						if (!converted) try
						{
							cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
						}
						catch (SourceException e)
						{
							while (cursor.nextRow(modelIndex))
								;
							dataSource = null;
							return false;
						}
						catch (BarcodeException x)
						{
							o = "0";
						}
					}
					else try
					{
						o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
					}
					catch (SourceException e)
					{
						while (cursor.nextRow(modelIndex))
							;
						dataSource = null;
						return false;
					}
					catch (BarcodeException x)
					{
						// A value that throws BarcodeException is stored as the placeholder, so
						// the pass branch replaces it with the first readable value.
						o = "^%OZ_VIRTUAL_NULL$#";
					}
					dataSource.setText(i, o);
				}
				// The slot after the values gets the source row number; fillDataCells later reads
				// it as the cell's span.
				dataSource.setValue(valueCount, cursor.getRowNumber(modelIndex));
			}
			row = null;
		}
		// Running sums and percentages need the whole table, so they are computed only after every
		// row has been read.
		for (int i = 0; i < valueCount; i++)
		{
			ReportGroup g = (ReportGroup) spareCells.get(i);
			if (g.getAggregation().equals("H_ACC"))
			{
				dataSource.accumulateRows(i);
			}
			else if (g.getAggregation().equals("V_ACC"))
			{
				dataSource.accumulateColumns(i);
			}
			else if (g.getAggregation().equals("H_PER"))
			{
				dataSource.normalizeRows(i);
			}
			else if (g.getAggregation().equals("V_PER"))
			{
				dataSource.normalizeColumns(i);
			}
		}
		if (converted)
		{
			cursor.setStrict(tmp);
		}
		return true;
	}

	/**
	 * Returns the bottom y of row page i as buildLayout recorded it; reading the last recorded
	 * index sets basisValues to null.
	 */
	public double nextBasis(int i)
	{
		double result = basisValues.get(i);
		if (i + 1 >= basisValues.size()) basisValues = null;
		return result;
	}

	/**
	 * Handles the cross-tab keys after the inherited properties and returns false for any other
	 * key. Keys compare through OZ.compareIgnoreCase except ODINAME, which needs exact case, and a
	 * flag is set only when its value compares equal to "true".
	 */
	@Override
	public boolean setProperty(String keyIn, String val)
	{
		if (super.setProperty(keyIn, val)) return true;
		if (OZ.compareIgnoreCase(keyIn, "DATASET") == 0)
		{
			caption = val;
		}
		else if (keyIn.equals("ODINAME"))
		{
			setLabel(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "FIXEDTITLE") == 0)
		{
			grouped = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "AUTOSIZE") == 0)
		{
			autoSize = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWCNT") == 0)
		{
			setX(OZ.parseIntLenient(val));
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLCNT") == 0)
		{
			setY(OZ.parseIntLenient(val));
		}
		else if (OZ.compareIgnoreCase(keyIn, "VALUECNT") == 0)
		{
			// VALUECNT also replaces spareCells with an empty list, so it must be set before the
			// value groups are added through addFoot.
			valueCount = OZ.parseIntLenient(val);
			spareCells = new ObjectList(ReportGroup.class);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWCELLCNT") == 0)
		{
			outerCount = OZ.parseIntLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLCELLCNT") == 0)
		{
			colCellCount = OZ.parseIntLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "LEFTBASIS") == 0)
		{
			baseOffset = OZ.parseDoubleLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "TOPBASIS") == 0)
		{
			groupOffset = OZ.parseDoubleLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ISLIST") == 0)
		{
			editable = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "DUMMYCHK") == 0)
		{
			dummyChk = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "FIXEDPOSITION") == 0)
		{
			continuous = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "MERGECELL") == 0)
		{
			dirty = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "CONVERTED") == 0)
		{
			converted = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "TitleType") == 0)
		{
			layoutMode = OZ.parseIntLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "OUTER_LINE_TYPE") == 0)
		{
			borderMode = OZ.parseIntLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWPIVOTHEXTEND") == 0)
		{
			autoSizeRows = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLUMNPIVOTVEXTEND") == 0)
		{
			autoSizeCols = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "FITTORIGHTMARGIN") == 0)
		{
			fitToRightMargin = OZ.parseIntLenient(val);
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * The inherited getProperty returns OZ.lock for keys it does not know; this method does the
	 * same, so callers can tell a handled key from an unknown one. CONVERTED, TitleType and
	 * OUTER_LINE_TYPE can be set but are not read back here.
	 */
	@Override
	public Object getProperty(String keyIn)
	{
		Object retVal = super.getProperty(keyIn);
		if (retVal != OZ.lock) return retVal;

		if (OZ.compareIgnoreCase(keyIn, "DATASET") == 0)
		{
			return caption;
		}
		else if (keyIn.equals("ODINAME"))
		{
			return getLabel();
		}
		else if (OZ.compareIgnoreCase(keyIn, "FIXEDTITLE") == 0)
		{
			return Boolean.valueOf(grouped);
		}
		else if (OZ.compareIgnoreCase(keyIn, "AUTOSIZE") == 0)
		{
			return Boolean.valueOf(autoSize);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWCNT") == 0)
		{
			return new IntValue(fixedRowCount);
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLCNT") == 0)
		{
			return new IntValue(colDimCount);
		}
		else if (OZ.compareIgnoreCase(keyIn, "VALUECNT") == 0)
		{
			return new IntValue(valueCount);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWCELLCNT") == 0)
		{
			return new IntValue(outerCount);
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLCELLCNT") == 0)
		{
			return new IntValue(colCellCount);
		}
		else if (OZ.compareIgnoreCase(keyIn, "LEFTBASIS") == 0)
		{
			return new DoubleValue(baseOffset);
		}
		else if (OZ.compareIgnoreCase(keyIn, "TOPBASIS") == 0)
		{
			return new DoubleValue(groupOffset);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ISLIST") == 0)
		{
			return Boolean.valueOf(editable);
		}
		else if (OZ.compareIgnoreCase(keyIn, "DUMMYCHK") == 0)
		{
			return Boolean.valueOf(dummyChk);
		}
		else if (OZ.compareIgnoreCase(keyIn, "FIXEDPOSITION") == 0)
		{
			return Boolean.valueOf(continuous);
		}
		else if (OZ.compareIgnoreCase(keyIn, "MERGECELL") == 0)
		{
			return Boolean.valueOf(dirty);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWPIVOTHEXTEND") == 0)
		{
			return Boolean.valueOf(autoSizeRows);
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLUMNPIVOTVEXTEND") == 0)
		{
			return Boolean.valueOf(autoSizeCols);
		}
		else if (OZ.compareIgnoreCase(keyIn, "FITTORIGHTMARGIN") == 0)
		{
			return new IntValue(fitToRightMargin);
		}
		else
		{
			return OZ.lock;
		}
	}

	/**
	 * Creates the empty row and column group lists; it must run before addPart, addHead or
	 * addTail.
	 */
	public void initCells()
	{
		colGroups = new ObjectList(ReportGroup.class);
		colCells = new ObjectList(ReportGroup.class);
	}

	/**
	 * On its first call this allocates cellGrid as outerCount by colCellCount lists of valueCount
	 * cells, so those counts must be set before any option. LAYOUT "2" or "1" rebuilds innerCells,
	 * dropping fields added earlier; the method returns true for every option.
	 */
	public boolean applyOption(String type, String option)
	{
		if (!gridInitialized)
		{
			cellGrid = new ObjectList(ObjectList.class, outerCount);
			for (int i = 0; i < cellGrid.capacity(); i++)
			{
				ObjectList list = new ObjectList(ObjectList.class, colCellCount);
				cellGrid.set(i, list);
				ObjectList items = (ObjectList) cellGrid.get(i);
				for (int ii = 0; ii < items.capacity(); ii++)
				{
					ObjectList list2 = new ObjectList(CrossTabCell.class, valueCount);
					items.set(ii, list2);
				}
			}
			gridInitialized = true;
		}
		if (OZ.compareIgnoreCase(type, "LAYOUT") == 0)
		{
			// Layout "2" sizes the title cells by column cells and sets innerByColumn. Layout "1" sizes
			// them by row cells. Any other value leaves both unchanged.
			if (option.equals("2"))
			{
				innerByColumn = true;
				innerCells = new ObjectList(ObjectList.class, colCellCount);
				for (int i = 0; i < innerCells.capacity(); i++)
				{
					ObjectList list = new ObjectList(PivotField.class, valueCount);
					innerCells.set(i, list);
				}
			}
			else if (option.equals("1"))
			{
				innerByColumn = false;
				innerCells = new ObjectList(ObjectList.class, outerCount);
				for (int i = 0; i < innerCells.capacity(); i++)
				{
					ObjectList list = new ObjectList(PivotField.class, valueCount);
					innerCells.set(i, list);
				}
			}
		}
		else if (OZ.compareIgnoreCase(type, "SHOWTITLE") == 0)
		{
			showInnerCells = OZ.compareIgnoreCase(option, "true") == 0;
		}
		return true;
	}

	/**
	 * Builds the row tree and then the column tree from dataSource, sharing one path array sized
	 * to the key count, and stops at the first failure. It then numbers the leaves under each
	 * root: placeNode for the rows and layoutSpans for the columns, which also add the title
	 * nodes.
	 */
	private boolean layoutPair(ShapeTree rowDim, ShapeTree colDim)
	{
		SentinelIntArray rowCols = new SentinelIntArray(getKeyColumnCount());
		if (!buildRows(rowDim, -1, fixedRowCount - 1, rowCols, rowDim.getCurrent()))
		{
			return false;
		}
		if (!buildColumns(colDim, -1, colDimCount - 1, rowCols, colDim.getCurrent()))
		{
			return false;
		}
		rowDim.setCurrent(rowDim.getRoot());
		ShapeNode tmp = rowDim.getCurrent();
		rowDim.setCurrent(tmp);
		ObjectList kids = tmp.getChildren();
		int size = tmp.getChildCount();
		for (int i = 0; i < size; i++)
		{
			ShapeNode kid = (ShapeNode) kids.get(i);
			placeNode(rowDim, kid, kid.getIndex());
		}
		colDim.setCurrent(colDim.getRoot());
		tmp = colDim.getCurrent();
		colDim.setCurrent(tmp);
		kids = tmp.getChildren();
		size = tmp.getChildCount();
		for (int i = 0; i < size; i++)
		{
			ShapeNode kid = (ShapeNode) kids.get(i);
			layoutSpans(colDim, kid, kid.getIndex());
		}
		return true;
	}

	/**
	 * Counts the leaves below a node, with a childless node counting itself. A node with a child
	 * holding two leaves and one childless child gives 3.
	 */
	private int countLeaves(ShapeNode node)
	{
		int count = 0;
		ObjectList list = new ObjectList(ShapeNode.class);
		if (node.hasNoChildren()) count++;
		ObjectList addTo = node.getChildren();
		for (int i = 0; i < node.getChildCount(); i++)
		{
			if (((ShapeNode) addTo.getAt(i)).getChildCount() != 0)
			{
				count += countLeaves((ShapeNode) addTo.getAt(i));
			}
			else
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Numbers the leaves depth first: each leaf gets the next row number in blockRows, a range of
	 * that single number and a place in rowHeaders, and each parent gets the range from its first
	 * child's start to its last child's end, so a parent of leaves 4, 5 and 6 covers 4 to 6.
	 */
	private void placeNode(ShapeTree dim, ShapeNode node, int index)
	{
		dim.setCurrent(node);
		if (dim.getCurrent().hasNoChildren())
		{
			blockRows++;
			node.setRange(blockRows - 1, blockRows - 1);
			rowHeaders.add(dim.getCurrent());
			// one title node per value field
			if (showInnerCells && !innerByColumn)
			{
				// Title nodes are added as children of the leaf after it has been counted, so the
				// leaf stays in rowHeaders and later code reaches the titles through getChildren
				// in value order; index selects the innerCells row.
				for (int z = 0; z < valueCount; z++)
				{
					ShapeNode fake = new ShapeNode("", -1, dim.getCurrent().getLevel());
					fake.setParent(node);
					fake.setLevel(3);
					PivotField field = (PivotField) ((ObjectList) innerCells.get(index)).get(z);
					ShapeComponent fake2 = field.copy();
					fake2.setOwner(getContainerRef());
					fake.setView((PivotField) fake2);
					dim.addChild(fake);
				}
			}
		}
		else
		{
			ObjectList addTo = node.getChildren();
			int siz = node.getChildCount();
			for (int i = 0; i < siz; i++)
			{
				ShapeNode arg = (ShapeNode) addTo.get(i);
				placeNode(dim, arg, arg.getIndex());
			}
			if (siz > 0)
			{
				ShapeNode tmp = (ShapeNode) addTo.getAt(0);
				ShapeNode tmp2 = (ShapeNode) addTo.getAt(siz - 1);
				node.setRange(tmp.getStart(), tmp2.getEnd());
			}
		}
	}

// Builds the row and column header trees of a cross-tab and fills its data and summary cells.
	// Walk the column-header tree, numbering each leaf as a column and giving
	// each parent the span of its first and last child.
	private void layoutSpans(ShapeTree tree, ShapeNode node, int index) {
		tree.setCurrent(node);

		if (tree.getCurrent().hasNoChildren()) {
			blockCols++;
			node.setRange(blockCols - 1, blockCols - 1);
			colHeaders.append(tree.getCurrent());

			// When the leaf flags permit it, append one header per inner value
			// slot, with a matching PivotField view resolved from the inner
			// cell matrix.
			if (showInnerCells && innerByColumn) {
				// Each leaf column gets valueCount title nodes at level 3 whose views are copies
				// of the innerCells fields of that column cell; sizeCellsToFit and layoutSegments
				// later read them as the leaf's children.
				for (int childIndex = 0; childIndex < valueCount; childIndex++) {
					ShapeNode header = new ShapeNode("", -1, tree.getCurrent().getRank());
					header.setParent(node);
					header.setLevel(3);

					ShapeComponent component = ((PivotField) ((ObjectList) innerCells.get(index)).get(childIndex)).copy();
					component.setDocument(document);
					header.setView((PivotField) component);
					tree.insertChild(header);
				}
			}
		}
		else {
			ObjectList children = node.getChildren();
			int childCount = node.getChildCount();

			for (int childIndex = 0; childIndex < childCount; childIndex++) {
				ShapeNode child = (ShapeNode) children.get(childIndex);
				layoutSpans(tree, child, child.getPriority());
			}

			// Parent nodes inherit their span from the first and last children.
			if (childCount > 0) {
				node.setRange(((ShapeNode) children.elementAt(0)).getStart(), ((ShapeNode) children.elementAt(childCount - 1)).getEnd());
			}
		}
	}

	// Add the group's summary nodes under the node: with show set, those whose
	// aggregation starts with PRE, otherwise the others.
	private void addSummaryRow(ShapeTree tree, ReportGroup group, ShapeNode node, boolean show) {
		// nextIndex is called for every aggregation index, whether or not a node was added, so
		// group moves through all its aggregations on each call; level 2 marks the node as a
		// summary, and its priority, the summary id, later selects the template row or column in
		// cellGrid.
		int count = group.getCount();

		for (int i = 0; i < count; i++) {
			// The PRE test is compared with show, so a true show selects the PRE aggregations,
			// placed before the member nodes, and a false show selects the rest, placed after
			// them.
			if (OZ.compareIgnoreCase(OZ.safeSubstring(group.getAggregation(), 0, 3), "PRE") == 0 == show) {
				ShapeNode summary = new ShapeNode("%^summary^%", -1, node.getRank());
				summary.setParent(node);
				summary.setLevel(2);
				summary.setText(group.getAggregation());
				summary.setPriority(group.getSummaryId());

				ShapeComponent component = group.getItem().copy();
				component.setDocument(document);
				summary.setView((PivotField) component);

				summary.setSelected(group.isForceNewPage());
				summary.setIgnored(group.isHidden());
				summary.setCollapsed(group.isForceNewPageByPivot());
				tree.addChild(summary);
			}

			group.nextIndex();
		}
	}

	// Recursively build the row-header tree below the node, one level per row
	// group, down to maxDepth. Returns false when the first level has no
	// values or when all row and column groups are hidden.
	private boolean buildRows(ShapeTree tree, int depth, int maxDepth, SentinelIntArray path, ShapeNode node) {
		// Lets a cancelled document stop a deep tree build.
		document.settings.checkCancelled();

		depth++;

		Object source = null;
		IntList ids;
		ObjectList columns = new ObjectList(String.class);

		ids = new IntList();

		// Level 0 takes the distinct values of key level 0; deeper levels take the values that
		// occur under the parent choices recorded in path.
		if (depth < 1) {
			dataSource.fillOffsets(0, columns, ids);

			if (columns.size() == 0) {
				return false;
			}
		}
		else {
			dataSource.fillAligned(depth, columns, ids, path);
		}

		ReportGroup group = (ReportGroup) colGroups.get(depth);
		boolean summaryOnly = false;

		// A single value that repeats the parent's name, or a group that omits
		// its sums, gets no summary nodes.
		int columnCount = columns.size();

		if (columnCount == 1) {
			// With one value at this level, the summaries are skipped when the group omits sums.
			// They are also skipped when that value repeats the name of an unfinished parent and
			// dirty is set.
			if (group.isOmitSum() || !node.isFinished() && node.getName().compareTo((String) columns.get(0)) == 0 && dirty) {
				summaryOnly = true;
			}
		}

		tree.setCurrent(node);

		// No summary nodes are added for a group whose aggregation is "non", for the
		// ignore-flagged dummy group, or when the single-value test above suppressed them.
		if (OZ.compareIgnoreCase(group.getAggregation(), "non") != 0 && group.isIgnoreFlag() == false && summaryOnly == false) {
			addSummaryRow(tree, group, node, true);
		}

		for (int i = 0; i < columnCount; i++) {
			tree.setCurrent(node);
			ShapeNode child = new ShapeNode((String) columns.get(i), i, ids.get(i));
			child.setParent(node);
			// The group id stored as priority later selects the template row of cellGrid for this
			// row's cells.
			child.setPriority(group.getGroupId());

			if (!group.isHidden()) {
				// Visible group: bind its own summary view to the child.
				ShapeComponent component = group.getSummary().copy();
				component.setDocument(document);
				child.setView((PivotField) component);
			}
			else {
				// Hidden group: fall back to the last visible row group, then
				// to the last visible column group; if all are hidden, fail.
				int searchA;
				// searchA and searchB move together, so both stop at the last visible row group;
				// with three row groups where the deepest is hidden, both end at 1.
				int searchB = fixedRowCount - 1;

				for (searchA = fixedRowCount - 1; searchA >= 0 && ((ReportGroup) colGroups.get(searchA)).isHidden(); searchA--) {
					searchB--;
				}

				if (searchA >= 0) {
					ShapeComponent component = ((ReportGroup) colGroups.get(searchB)).getSummary().copy();
					component.setDocument(document);
					child.setView((PivotField) component);
				}
				else {
					int searchC = colDimCount - 1;

					for (searchA = colDimCount - 1; searchA >= 0 && ((ReportGroup) colCells.get(searchA)).isHidden(); searchA--) {
						searchC--;
					}

					if (searchC < 0) {
						OZ.SEND_ERROR("ERROR: Row and Column Pivots are all INVISIBLE !!");
						return false;
					}
					else {
						ShapeComponent component = ((ReportGroup) colCells.get(searchC)).getSummary().copy();
						component.setDocument(document);
						child.setView((PivotField) component);
					}
				}
			}

			child.setSelected(group.isForceNewPage());
			child.setIgnored(group.isHidden());
			child.setCollapsed(group.isForceNewPageByPivot());
			tree.addChild(child);
			tree.setCurrent(child);

			// The index of each chosen value is stored in path at this level before recursing and
			// removed after it, so each sibling's subtree sees only its own ancestors; path is
			// cleared at the top level.
			if (depth < maxDepth) {
				if (depth < 1) {
					path.clearAll();
				}

				path.put(i, depth);

				buildRows(tree, depth, maxDepth, path, child);

				path.resetAt(depth);
			}
		}

		tree.setCurrent(node);

		if (OZ.compareIgnoreCase(group.getAggregation(), "non") != 0 && group.isIgnoreFlag() == false && summaryOnly == false) {
			addSummaryRow(tree, group, node, false);
		}

		return true;
	}

	// Recursively build the column-header tree below the node, like buildRows
	// but for the column groups, whose levels follow the row levels in the
	// data source.
	private boolean buildColumns(ShapeTree tree, int depth, int maxDepth, SentinelIntArray path, ShapeNode node) {
		document.settings.checkCancelled();

		depth++;

		Object source = null;
		IntList ids;
		ObjectList columns = new ObjectList(String.class);

		ids = new IntList();

		if (depth < 1) {
			dataSource.fillOffsets(fixedRowCount, columns, ids);

			if (columns.size() == 0) {
				return false;
			}
		}
		else {
			// With fixedRowCount 2, column level 1 reads key level 3 and its parent choice sits in
			// path slot 2.
			dataSource.fillAligned(fixedRowCount + depth, columns, ids, path);
		}

		ReportGroup group = (ReportGroup) colCells.get(depth);
		boolean summaryOnly = false;

		// A single value that repeats the parent's name, or a group that omits
		// its sums, gets no summary nodes.
		int columnCount = columns.size();

		if (columnCount == 1) {
			if (group.isOmitSum() || !node.isFinished() && node.getName().compareTo((String) columns.get(0)) == 0 && dirty) {
				summaryOnly = true;
			}
		}

		tree.setCurrent(node);

		if (OZ.compareIgnoreCase(group.getAggregation(), "non") != 0 && group.isIgnoreFlag() == false && summaryOnly == false) {
			addSummaryRow(tree, group, node, true);
		}

		for (int i = 0; i < columnCount; i++) {
			tree.setCurrent(node);
			ShapeNode child = new ShapeNode((String) columns.get(i), i, ids.get(i));
			child.setParent(node);
			child.setPriority(group.getGroupId());

			if (!group.isHidden()) {
				// Visible group: bind its own summary view to the child.
				ShapeComponent component = group.getSummary().copy();
				component.setDocument(document);
				child.setView((PivotField) component);
			}
			else {
				// Hidden group: fall back to the last visible column group, then
				// to the last visible row group; if all are hidden, fail.
				int searchA;
				// Hidden column groups use the last visible column group's summary view, then the
				// last visible row group's; when every group on both sides is hidden the build
				// fails.
				int searchB = colDimCount - 1;

				for (searchA = colDimCount - 1; searchA >= 0 && ((ReportGroup) colCells.get(searchA)).isHidden(); searchA--) {
					searchB--;
				}

				if (searchA >= 0) {
					ShapeComponent component = ((ReportGroup) colCells.get(searchB)).getSummary().copy();
					component.setDocument(document);
					child.setView((PivotField) component);
				}
				else {
					int searchC = fixedRowCount - 1;

					for (searchA = fixedRowCount - 1; searchA >= 0 && ((ReportGroup) colGroups.get(searchA)).isHidden(); searchA--) {
						searchC--;
					}

					if (searchC < 0) {
						OZ.SEND_ERROR("ERROR: Row and Column Pivots are all INVISIBLE !!");
						return false;
					}
					else {
						ShapeComponent component = ((ReportGroup) colGroups.get(searchC)).getSummary().copy();
						component.setDocument(document);
						child.setView((PivotField) component);
					}
				}
			}

			child.setSelected(group.isForceNewPage());
			child.setIgnored(group.isHidden());
			child.setCollapsed(group.isForceNewPageByPivot());
			tree.addChild(child);
			tree.setCurrent(child);

			if (depth < maxDepth) {
				if (depth == 0) {
					path.clearAll();
				}

				// Column choices go into path slots after the row slots, so dataSource.fillAligned
				// sees the row choices of this path too.
				path.put(i, fixedRowCount + depth);

				buildColumns(tree, depth, maxDepth, path, child);

				path.resetAt(fixedRowCount + depth);
			}
		}

		tree.setCurrent(node);

		if (OZ.compareIgnoreCase(group.getAggregation(), "non") != 0 && group.isIgnoreFlag() == false && summaryOnly == false) {
			addSummaryRow(tree, group, node, false);
		}

		return true;
	}

	// Create the cells of the grid by walking the row tree against the
	// column tree, one row per leaf of the row tree.
	private void fillGrid(ShapeTree tree, ShapeTree outTree) {
		// cells gets one slot per leaf row, leaf column and value, written at blockCols *
		// valueCount * rowCursor + valueCount * colCursor + value.
		cells = new ObjectList(CrossTabCell.class, blockRows * blockCols * valueCount);

		rowCursor = 0;
		colCursor = 0;

		// values records, per key level, which value index the current row and column take; path
		// records the choices of the current branch for the summary functions.
		IntValues values = new IntValues(getKeyColumnCount());
		SentinelIntArray path = new SentinelIntArray(getKeyColumnCount());

		tree.setCurrent(tree.getRoot());
		ShapeNode root = tree.getCurrent();
		int rowIndex = 0;

		ObjectList children = tree.getChildren();
		int childCount = tree.getCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			path.clearAll();
			tree.setCurrent(root);
			ShapeNode child = (ShapeNode) children.get(childIndex);
			// rowIndex is the key level here; the nested walk raises it by one per level.
			values.setValue(child.getIndex(), rowIndex);

			// A top-level node with children is walked deeper; a leaf is filled at once, as a
			// member row when its level is 1 and as a summary row otherwise.
			if (!child.hasNoChildren()) {
				path.put(child.getIndex(), rowIndex);

				fillNestedRowGroup(tree, outTree, rowIndex, values, path, child);
			}
			else {
				if (child.getLevel() == 1) {
					// Member row.
					path.put(child.getIndex(), rowIndex);

					fillRowGroup(outTree, values, path, child.getPriority());
				}
				else {
					// Summary row.
					addSummaryRows(outTree, path, child.getPriority(), child.getText());
				}

				// Each leaf row moves rowCursor to the next cell row and sends colCursor back to
				// the first column.
				rowCursor++;
				colCursor = 0;
			}
		}
	}

	// Fill one member row against every column of the column tree.
	private void fillRowGroup(ShapeTree tree, IntValues values, SentinelIntArray path, int rowIndex) {
		tree.setCurrent(tree.getRoot());
		ShapeNode root = tree.getCurrent();
		int colIndex = 0;
		ObjectList children = tree.getChildren();
		int childCount = tree.getCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			// Each child works on its own copy of path, so entries set for one column branch are
			// not seen by its siblings.
			SentinelIntArray childPath = path.copy();
			tree.setCurrent(root);
			ShapeNode child = (ShapeNode) children.get(childIndex);
			values.setValue(child.getIndex(), fixedRowCount + colIndex);

			if (!child.hasNoChildren()) {
				childPath.put(child.getIndex(), fixedRowCount + colIndex);

				fillNestedColumnGroup(tree, colIndex, values, childPath, child, rowIndex);
			}
			else {
				if (child.getLevel() == 1) {
					// Member column.
					fillDataCells(values, rowIndex, child.getPriority());
				}
				else {
					// Summary column.
					fillSummaryCells(childPath, rowIndex, child.getPriority(), "nor", child.getText());
				}

				// Each leaf column advances colCursor, keeping it equal to the column's position
				// in colHeaders.
				colCursor++;
			}
		}
	}

	// Fill the grid positions at the current row and column cursors with the
	// data at the given position, one position per inner value.
	private void fillDataCells(IntValues values, int rowIndex, int colIndex) {
		// locate fails when no source row had this key; every value then gets an empty cell marked
		// null, showing "0" for blank type 6, "-" for type 7 and nothing otherwise.
		if (!dataSource.locate(values)) {
			// No data at this position: fill each value's cell with an empty value.
			for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
				ShapeComponent component = ((CrossTabCell) ((ObjectList) ((ObjectList) cellGrid.get(rowIndex)).get(colIndex)).get(valueIndex)).copy();
				component.setDocument(document);
				((CrossTabCell) component).rowHeader = (ShapeNode) rowHeaders.elementAt(rowCursor);
				((CrossTabCell) component).colHeader = (ShapeNode) colHeaders.elementAt(colCursor);
				((CrossTabCell) component).bindValues(values, fixedRowCount);
				((CrossTabCell) component).setSpan(0);
				((CrossTabCell) component).setValueIndex(valueIndex);
				((CrossTabCell) component).setFlowCount(getKeyColumnCount());
				((CrossTabCell) component).bindBounds(dataSource);
				((CrossTabCell) component).setNullValue(true);

				if (((CrossTabCell) component).getBlankType() == 6) {
					((CrossTabCell) component).setCaptionText("0");
				}
				else if (((CrossTabCell) component).getBlankType() == 7) {
					((CrossTabCell) component).setCaptionText("-");
				}
				else {
					((CrossTabCell) component).setCaptionText("");
				}

				((CrossTabCell) component).setSummary(true);
				cells.set(blockCols * valueCount * rowCursor + valueCount * colCursor + valueIndex, (CrossTabCell) component);
			}

			return;
		}

		// Data found: bind each inner value's cell, using the NULL sentinel's
		// placeholder text or the newline-split display parts of the value.
		for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
			ShapeComponent component = ((CrossTabCell) ((ObjectList) ((ObjectList) cellGrid.get(rowIndex)).get(colIndex)).get(valueIndex)).copy();
			component.setDocument(document);
			((CrossTabCell) component).rowHeader = (ShapeNode) rowHeaders.elementAt(rowCursor);
			((CrossTabCell) component).colHeader = (ShapeNode) colHeaders.elementAt(colCursor);
			((CrossTabCell) component).bindValues(values, fixedRowCount);
			((CrossTabCell) component).setSpan((int) dataSource.getValue(valueCount));

			String value = dataSource.getText(valueIndex);

			// A placeholder means no row supplied this value; the caption then depends on the
			// diagonal type: "null data" for 1, "0" for 6, "-" for 7.
			if (value.equals("^%OZ_VIRTUAL_NULL$#")) {
				((CrossTabCell) component).setValueIndex(valueIndex);
				((CrossTabCell) component).setFlowCount(getKeyColumnCount());
				((CrossTabCell) component).bindBounds(dataSource);
				((CrossTabCell) component).setSummary(true);

				if (((CrossTabCell) component).getDiagonalType() == 1) {
					((CrossTabCell) component).setCaptionText("null data");
				}
				else if (((CrossTabCell) component).getDiagonalType() == 6) {
					((CrossTabCell) component).setCaptionText("0");
				}
				else if (((CrossTabCell) component).getDiagonalType() == 7) {
					((CrossTabCell) component).setCaptionText("-");
				}
				else {
					((CrossTabCell) component).setCaptionText("");
				}
			}
			else {
				// Text joined by the default aggregation is split on newlines and each part goes
				// through acceptUserInput and getText, so every line gets the cell's own
				// formatting before the lines are joined again.
				ObjectList dispValues = new ObjectList(String.class);
				StringTokenizer tokenizer = new StringTokenizer(value, "\n");

				while (tokenizer.hasMoreTokens()) {
					dispValues.add(tokenizer.nextToken());
				}

				String expr = "";
				String tmp;

				// A value with no tokens, such as an empty text, is passed through whole.
				if (dispValues.count() == 0) {
					((CrossTabCell) component).acceptUserInput(value);
					tmp = ((CrossTabCell) component).getText();
					expr += tmp;
				}
				else {
					for (int i = 0; i < dispValues.count(); i++) {
						String dispValue = (String) dispValues.get(i);
						((CrossTabCell) component).acceptUserInput(dispValue);
						tmp = ((CrossTabCell) component).getText();
						expr += tmp;

						if (i + 1 < dispValues.count()) {
							expr += "\n";
						}
					}
				}

				((CrossTabCell) component).setValueIndex(valueIndex);
				((CrossTabCell) component).setFlowCount(getKeyColumnCount());
				((CrossTabCell) component).bindBounds(dataSource);
				((CrossTabCell) component).setTextLines(expr, dispValues.count() == 1);
			}

			cells.set(blockCols * valueCount * rowCursor + valueCount * colCursor + valueIndex, (CrossTabCell) component);
		}
	}

	// Walk the deeper levels of the row tree, filling a row for each leaf.
	private void fillNestedRowGroup(ShapeTree tree, ShapeTree outTree, int rowIndex, IntValues values, SentinelIntArray path, ShapeNode node) {
		// One level deeper in the row key; the parent's choice stays in values and childPath.
		rowIndex++;

		ObjectList children = node.getChildren();
		int childCount = node.getChildCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			SentinelIntArray childPath = path.copy();
			tree.setCurrent(node);
			ShapeNode child = (ShapeNode) children.get(childIndex);
			values.setValue(child.getIndex(), rowIndex);

			if (!child.hasNoChildren()) {
				childPath.put(child.getIndex(), rowIndex);

				fillNestedRowGroup(tree, outTree, rowIndex, values, childPath, child);
			}
			else {
				if (child.getLevel() == 1) {
					// Member row.
					childPath.put(child.getIndex(), rowIndex);

					fillRowGroup(outTree, values, childPath, child.getPriority());
				}
				else {
					// Summary row.
					addSummaryRows(outTree, childPath, child.getPriority(), child.getText());
				}

				// Only leaves advance rowCursor, so it counts leaf rows in the order placeNode
				// numbered them.
				rowCursor++;
				colCursor = 0;
			}
		}
	}

	// Walk the deeper levels of the column tree for one member row, filling
	// a cell block for each leaf.
	private void fillNestedColumnGroup(ShapeTree tree, int colIndex, IntValues values, SentinelIntArray path, ShapeNode node, int rowIndex) {
		// One level deeper in the column key; colIndex is the level, written at fixedRowCount +
		// colIndex.
		colIndex++;

		ObjectList children = node.getChildren();
		int childCount = node.getChildCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			SentinelIntArray childPath = path.copy();
			tree.setCurrent(node);
			ShapeNode child = (ShapeNode) children.get(childIndex);
			values.setValue(child.getIndex(), fixedRowCount + colIndex);

			if (!child.hasNoChildren()) {
				childPath.put(child.getIndex(), fixedRowCount + colIndex);
				fillNestedColumnGroup(tree, colIndex, values, childPath, child, rowIndex);
			}
			else {
				if (child.getLevel() == 1) {
					// Member column.
					fillDataCells(values, rowIndex, child.getPriority());
				}
				else {
					// Summary column.
					fillSummaryCells(childPath, rowIndex, child.getPriority(), "nor", child.getText());
				}

				colCursor++;
			}
		}
	}

	// Fill one summary row against every column of the column tree.
	private void addSummaryRows(ShapeTree tree, SentinelIntArray path, int rowIndex, String summary) {
		tree.setCurrent(tree.getRoot());
		ShapeNode root = tree.getCurrent();
		int colIndex = 0;
		ObjectList children = tree.getChildren();
		int childCount = tree.getCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			SentinelIntArray childPath = path.copy();
			tree.setCurrent(root);
			ShapeNode child = (ShapeNode) children.get(childIndex);

			if (!child.hasNoChildren()) {
				childPath.put(child.getIndex(), fixedRowCount + colIndex);

				addSummaryGroup(tree, colIndex, childPath, child, rowIndex, summary);
			}
			else {
				if (child.getLevel() == 1) {
					// Member column.
					childPath.put(child.getIndex(), fixedRowCount + colIndex);
					fillSummaryCells(childPath, rowIndex, child.getPriority(), summary, "nor");
				}
				else {
					// Summary column.
					fillSummaryCells(childPath, rowIndex, child.getPriority(), summary, child.getText());
				}

				colCursor++;
			}
		}
	}

	// Walk the deeper levels of the column tree for one summary row.
	private void addSummaryGroup(ShapeTree tree, int colIndex, SentinelIntArray path, ShapeNode node, int rowIndex, String summary) {
		// Deeper column levels of a summary row, walked like fillNestedColumnGroup.
		colIndex++;

		ObjectList children = node.getChildren();
		int childCount = node.getChildCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			SentinelIntArray childPath = path.copy();
			tree.setCurrent(node);
			ShapeNode child = (ShapeNode) children.get(childIndex);

			if (!child.hasNoChildren()) {
				childPath.put(child.getIndex(), fixedRowCount + colIndex);

				addSummaryGroup(tree, colIndex, childPath, child, rowIndex, summary);
			}
			else {
				if (child.getLevel() == 1) {
					// Member column.
					childPath.put(child.getIndex(), fixedRowCount + colIndex);
					fillSummaryCells(childPath, rowIndex, child.getPriority(), summary, "nor");
				}
				else {
					// Summary column.
					fillSummaryCells(childPath, rowIndex, child.getPriority(), summary,
						child.getText());
				}

				colCursor++;
			}
		}
	}

	// Fill the summary cells at the current cursors, one per inner value,
	// each computed with the cell's own function or else with the row or
	// column aggregation.
	private void fillSummaryCells(SentinelIntArray path, int rowIndex, int colIndex, String summ_row_agg, String summ_col_agg) {
		String expr = "";
		IntRef span;

		// A PRE-prefixed aggregation keeps only its last three letters.
		if (OZ.compareIgnoreCase(OZ.safeSubstring(summ_row_agg, 0, 3), "PRE") == 0) {
			summ_row_agg = OZ.safeSubstring(summ_row_agg, summ_row_agg.length() - 3, 3);
		}

		if (OZ.compareIgnoreCase(OZ.safeSubstring(summ_col_agg, 0, 3), "PRE") == 0) {
			summ_col_agg = OZ.safeSubstring(summ_col_agg, summ_col_agg.length() - 3, 3);
		}

		for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
			ShapeComponent component = (CrossTabCell) ((CrossTabCell) ((ObjectList) ((ObjectList) cellGrid
				.get(rowIndex)).get(colIndex)).get(valueIndex)).copy();
			component.setDocument(document);

			((CrossTabCell) component).rowHeader = (ShapeNode) rowHeaders.elementAt(rowCursor);
			((CrossTabCell) component).colHeader = (ShapeNode) colHeaders.elementAt(colCursor);

			((CrossTabCell) component).bindPath(path, fixedRowCount);
			((CrossTabCell) component).bindBounds(dataSource);
			// span starts at Integer.MIN_VALUE; the aggregate functions write into it, and a value
			// left at MIN_VALUE or set to MAX_VALUE means no source row matched.
			span = new IntRef(Integer.MIN_VALUE);

			switch (((CrossTabCell) component).getSummaryType()) {
				case 0: {
					// No function of its own: a summary cell prefers the row
					// aggregation, falling back to the column one when the row is "nor".
					if (((CrossTabCell) component).isSummary()) {
						if (OZ.compareIgnoreCase(summ_row_agg, "sum") == 0) {
							expr = dataSource.sum(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "avg") == 0) {
							expr = dataSource.average(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "max") == 0) {
							expr = dataSource.max(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "min") == 0) {
							expr = dataSource.min(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "nor") == 0) {
							if (OZ.compareIgnoreCase(summ_col_agg, "sum") == 0) {
								expr = dataSource.sum(valueIndex, path, span);
							}
							else if (OZ.compareIgnoreCase(summ_col_agg, "avg") == 0) {
								expr = dataSource.average(valueIndex, path, span);
							}
							else if (OZ.compareIgnoreCase(summ_col_agg, "max") == 0) {
								expr = dataSource.max(valueIndex, path, span);
							}
							else if (OZ.compareIgnoreCase(summ_col_agg, "min") == 0) {
								expr = dataSource.min(valueIndex, path, span);
							}
							else {
								expr = "";
							}
						}
						else {
							expr = "";
						}
					}

					// Other cells prefer the column aggregation, falling back to
					// the row one when the column is "nor".
					else if (OZ.compareIgnoreCase(summ_col_agg, "sum") == 0) {
						expr = dataSource.sum(valueIndex, path, span);
					}
					else if (OZ.compareIgnoreCase(summ_col_agg, "avg") == 0) {
						expr = dataSource.average(valueIndex, path, span);
					}
					else if (OZ.compareIgnoreCase(summ_col_agg, "max") == 0) {
						expr = dataSource.max(valueIndex, path, span);
					}
					else if (OZ.compareIgnoreCase(summ_col_agg, "min") == 0) {
						expr = dataSource.min(valueIndex, path, span);
					}
					else if (OZ.compareIgnoreCase(summ_col_agg, "nor") == 0) {
						if (OZ.compareIgnoreCase(summ_row_agg, "sum") == 0) {
							expr = dataSource.sum(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "avg") == 0) {
							expr = dataSource.average(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "max") == 0) {
							expr = dataSource.max(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "min") == 0) {
							expr = dataSource.min(valueIndex, path, span);
						}
						else {
							expr = "";
						}
					}
					else {
						// No aggregation applies.
						expr = "";
					}
					break;
				}

				case 1: {
					expr = dataSource.sum(valueIndex, path, span);
					break;
				}

				case 2: {
					expr = dataSource.max(valueIndex, path, span);
					break;
				}

				case 3: {
					expr = dataSource.min(valueIndex, path, span);
					break;
				}

				case 4: {
					expr = dataSource.average(valueIndex, path, span);
					break;
				}
			}

			// Distinguish a genuine null/zero result from the sentinel span values.
			if (span.value == Integer.MAX_VALUE || span.value == Integer.MIN_VALUE) {
				span.value = 0;

				if (OZ.isNullOrEmptyText(expr)) {
					((CrossTabCell) component).setNullValue(true);

					if (((CrossTabCell) component).getBlankType() == 6) {
						expr = "0";
					}
					else if (((CrossTabCell) component).getBlankType() == 7) {
						expr = "-";
					}
				}
			}
			else if (expr.length() == 0) {
				((CrossTabCell) component).setSummary(true);

				if (((CrossTabCell) component).getDiagonalType() == 1) {
					expr = "null data";
				}
				else if (((CrossTabCell) component).getDiagonalType() == 6) {
					expr = "0";
				}
				else if (((CrossTabCell) component).getDiagonalType() == 7) {
					expr = "-";
				}
			}

			((CrossTabCell) component).setSpan(span.value);
			((CrossTabCell) component).setValueIndex(valueIndex);
			((CrossTabCell) component).setFlowCount(getKeyColumnCount());
			((CrossTabCell) component).bindBounds(dataSource);
			((CrossTabCell) component).setCaptionText(expr);
			cells.set(blockCols * valueCount * rowCursor + valueCount * colCursor + valueIndex, (CrossTabCell) component);
		}
	}

	// Recursively collect the non-ignored nodes below the node into the list
	// for their level; only such nodes open a new level. A node is added when
	// this shape or the node's view is visible.
	private void markVisibleRows(ObjectList nodes, ShapeNode node, int rowIndex) {
		ShapeNode child;
		ObjectList children = node.getChildren();
		int childCount = node.getChildCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			boolean visible = false;
			child = (ShapeNode) children.get(childIndex);

			if (!child.isIgnored()) {
				if (isVisible() || child.getView().isVisible()) {
					((ObjectList) nodes.get(rowIndex)).addItem(child);
				}

				visible = true;
			}

			markVisibleRows(nodes, child, visible ? rowIndex + 1 : rowIndex);
		}
	}


// Cross-tab shape. Sizes its cells and header cells so that they fit the page.
    private boolean sizeCellsToFit(int blockRows, int blockCols, ShapeTree shapeTreeRows,
        ShapeTree shapeTreeCols) {
        rowCursor = 0;
        colCursor = 0;

        CrossTabCell ctc = null;

        // A cell bigger than the page is clipped to the page size and reported
        for (int v = 0; v < this.blockRows; v++)
            for (int i = 0; i < this.blockCols; i++)
                for (int j = 0; j < valueCount; j++) {
                    // The cells list is flat and row-major: row header v, then column header i,
                    // then value j, so the index is (blockCols*valueCount)*v + valueCount*i +
                    // j. With 3 column headers and 2 values, row 1, column 2, value 1 is 6 + 4 + 1
                    // = 11. Every loop below uses this same formula, so the list must hold
                    // blockRows*blockCols*valueCount cells in this order.
                    ctc = (CrossTabCell) cells.get(this.blockCols * valueCount * v + valueCount * i + j);
                    // styleItem measures the cell when autosize is on, so the size checks below
                    // see its content size.
                    styleItem(ctc);
                    // The page extent bounds the height through getSpan and the width through
                    // getExtent; a larger cell is clipped and reported, and the layout goes on.
                    if ((ctc.getHeight() > endBounds.getSpan()) || (ctc.getWidth() > endBounds.getExtent())) {
                        if (ctc.getHeight() > endBounds.getSpan())
                            ctc.setHeight(endBounds.getSpan());
                        if (ctc.getWidth() > endBounds.getExtent())
                            ctc.setWidth(endBounds.getExtent());
                        OZ.SEND_ERROR("CrossTab Error: Cell size is bigger than page size!! - autosize is not supported.");
                    }
                }

        ShapeNode topLevelRowNode = null;
        int count = rowHeaders.count();

        // The first leaf row header that is not a summary (level 2) sets the header depth; when
        // every leaf is a summary the last one is used.
        for (int i=0; i < count; i++) {
            topLevelRowNode = (ShapeNode)rowHeaders.elementAt(i);
            if (topLevelRowNode.getLevel() != 2) break;
        }

        // an ignored header counts one level deeper
        int topLevelRow = topLevelRowNode.getNestingLevel();
        if (topLevelRowNode.isIgnored() && (dummyEnabled || !getEditable()))
            topLevelRow += 1;

        // Each level's width grows to its widest visible header. columnWidths first gets a
        // baseline, the design width of the level's first non-summary node, and later the growth
        // over it: a level with baseline 40 whose widest header measures 55 ends with 15.
        if (autoSizeRows && (topLevelRow >= 0)) {
            // When every row group is hidden, ignored headers are left unsized, since no visible
            // group would show their totals.
            boolean skipGrandTotal = true;

            for (int i = 0; i < colGroups.count(); i++) {
                ReportGroup rg = (ReportGroup) colGroups.elementAt(i);
                if (!rg.isHidden()) {
                    skipGrandTotal = false;
                    break;
                }
            }

            // One list per header level, from the top down to topLevelRow.
            ObjectList widthShapeLevels = new ObjectList(ObjectList.class);
            for (int i=0; i < topLevelRow+1; i++) {
                widthShapeLevels.add(new ObjectList(ShapeNode.class));
            }
            markVisibleRows(widthShapeLevels, shapeTreeRows.getRoot(), 0);

            for (int i=0; i < topLevelRow; i++) {
                ObjectList al3 = (ObjectList) widthShapeLevels.get(i);
                int len3 = al3.size();
                double width = 0;
                for (int k=0; k < len3; k++) {
                    ShapeNode sn = (ShapeNode) al3.get(k);
                    PivotField pf = sn.getView();
                    if (sn.getLevel() != 2) {
                        width = pf.getWidth();     //use the first node in the level
                        break;
                    }
                }
                columnWidths.set(i, width);
            }

            double width = 0;
            // With row-wise title nodes, slot topLevelRow gets the leaf header baseline and slot
            // topLevelRow + 1 the width of the first leaf's first title node.
            if (!innerByColumn && showInnerCells) {
                double extraShift = 0;
                for (int i = 0; i < this.blockRows; i++) {
                    ShapeNode top = (ShapeNode)rowHeaders.get(i);
                    ObjectList rc = top.getChildren();
                    // Only fixed-size headers count, and ignored ones only when some row group is
                    // visible; an ignored leaf uses the view of its nearest non-ignored ancestor,
                    // and summaries are passed over.
                    if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                        PivotField pf   = top.getView();
                        ShapeNode top2 = top;
                        if (top.isIgnored()) {
                            top2 = top.findNonIgnoredAncestor();
                            pf = top2.getView();
                        }
                        if (top2.getLevel() != 2) {
                            width = pf.getWidth();
                            if (valueCount > 0){
                                ShapeNode child = (ShapeNode) rc.get(0);
                                extraShift = child.getView().getWidth();
                            }
                            break;
                        }
                    }
                }

                columnWidths.set(topLevelRow, width);
                columnWidths.set(topLevelRow + 1, extraShift);
            } else {
                for (int i = 0; i < this.blockRows; i++) {
                    ShapeNode top = (ShapeNode)rowHeaders.get(i);
                    if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                        PivotField pf   = top.getView();
                        ShapeNode top2 = top;
                        if (top.isIgnored()) {
                            top2 = top.findNonIgnoredAncestor();
                            pf = top2.getView();
                        }
                        if (top2.getLevel() != 2) {
                            width = pf.getWidth();
                            break;
                        }
                    }
                }
                columnWidths.set(topLevelRow, width);
            }

            // distributeWidths measures every header node of the row tree with the fixed-size
            // flags.
            distributeWidths(shapeTreeRows.getRoot(), 0.0, true);

            // Every non-summary header of a level gets the level's largest width; the slot then
            // holds the growth over its baseline, and a level wider than the page fails the
            // layout.
            for (int i=0; i < topLevelRow; i++) {
                double subsize = 0;
                ObjectList al2 = (ObjectList) widthShapeLevels.get(i);
                int len2 = al2.size();

                for (int j=0; j < len2; j++) {
                    ShapeNode sn = (ShapeNode) al2.get(j);
                    PivotField pf = sn.getView();
                    if (sn.getLevel() != 2)
                        subsize = OZ.maxDouble(subsize, pf.getWidth());
                }

                //adjust it to equal size in the current rectangle
                for (int j=0; j < len2; j++) {
                    ShapeNode sn = (ShapeNode) al2.get(j);
                    if (sn.getLevel() != 2)
                        sn.getView().setWidth(subsize);
                }

                columnWidths.set(i, subsize - columnWidths.get(i));

                if (subsize > endBounds.getExtent()) {
                    OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                    return false;
                }
            }

            double headerWidth = 0;
            if (!innerByColumn) {
                if (showInnerCells) {
                    double valueWidth = 0;
                    // For each leaf row, each value row is as tall as its title view (when
                    // fixed-size) and every cell of that value across all columns, and both are
                    // set to it; the sum goes to the header's left. Values of 12 and 15 give 27.
                    for (int i = 0; i < this.blockRows; i++) {
                        double hsum = 0;
                        ShapeNode top = (ShapeNode) rowHeaders.get(i);
                        ObjectList rc = top.getChildren();
                        if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                            PivotField pf = top.getView();
                            ShapeNode top2 = top;
                            if (top.isIgnored()) {
                                top2 = top.findNonIgnoredAncestor();
                                pf = top2.getView();
                            }
                            if (top2.getLevel() != 2) {
                                headerWidth = OZ.maxDouble(headerWidth, pf.getWidth());
                            }
                        }

                        for (int j=0; j < valueCount; j++){
                            double h = 0;
                            ShapeNode child = (ShapeNode) rc.get(j);
                            if (isFixedSize() || child.getView().isFixedSize())
                                h = child.getView().getHeight();

                            valueWidth = OZ.maxDouble(valueWidth, child.getView().getWidth());

                            for (int c = 0; c < this.blockCols; c++) {
                                double cellHeight = ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + j)).getHeight();
                                h = h > cellHeight ? h : cellHeight;
                            }

                            child.getView().setHeight(h);

                            for (int c = 0; c < this.blockCols; c++) {
                                ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + j)).setHeight(h);
                            }

                            hsum = hsum + h;
                        }

                        if (hsum > endBounds.getSpan()) {
                            OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                            return false;
                        }
                        top.setLeft(hsum);
                    }
                    if (headerWidth > endBounds.getExtent()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }
                    if (valueWidth > endBounds.getExtent()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }

                    //adjust width in columnWidths
                    if (columnWidths.get(topLevelRow) > 0)
                        columnWidths.set(topLevelRow, headerWidth - columnWidths.get(topLevelRow));
                    if (columnWidths.get(topLevelRow + 1) > 0)
                        columnWidths.set(topLevelRow + 1, valueWidth - columnWidths.get(topLevelRow + 1));

                    //adjust width in tree nodes
                    for (int i = 0; i < this.blockRows; i++) {
                        ShapeNode top = (ShapeNode) rowHeaders.get(i);

                        if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                            ShapeNode top2 = top;
                            if (top.isIgnored()) {
                                top2 = top.findNonIgnoredAncestor();
                            }
                            if (top2.getLevel() != 2) {
                                top2.getView().setWidth(headerWidth);
                            }
                        }

                        ObjectList rc = top.getChildren();
                        for (int j=0; j < valueCount; j++){
                            ((ShapeNode) rc.get(j)).getView().setWidth(valueWidth);
                        }
                    }
                } else {
                    // Without title nodes, a leaf row with several values starts each value row
                    // from the header's left divided by valueCount, or 0 for a "dummy" header, and
                    // raises it to the tallest cell. A left of 30 with three values starts each at
                    // 10.
                    for (int i = 0; i < this.blockRows; i++) {
                        double hsum = 0;
                        double h = 0;
                        ShapeNode top = (ShapeNode) rowHeaders.get(i);

                        if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                            PivotField pf = top.getView();
                            ShapeNode top2 = top;
                            if (top.isIgnored()) {
                                top2 = top.findNonIgnoredAncestor();
                                pf = top2.getView();
                            }
                            if (top2.getLevel() != 2) {
                                headerWidth = OZ.maxDouble(headerWidth, pf.getWidth());
                            }
                            h = pf.getHeight();
                        }

                        for (int j=0; j < valueCount; j++) {
                            if (valueCount > 1){                                        //spread the height to each measure/value
                                if (top.getName().equals("dummy"))
                                    h = 0;
                                else
                                    h = top.getLeft()/valueCount;
                            }
                            for (int c = 0; c < this.blockCols; c++) {
                                double cellHeight = ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + j)).getHeight();
                                h = h > cellHeight ? h : cellHeight;
                            }
                            for (int c = 0; c < this.blockCols; c++) {
                                ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + j)).setHeight(h);
                            }
                            hsum = hsum + h;
                        }
                        if (hsum > endBounds.getSpan()) {
                            OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                            return false;
                        }
                        top.setLeft(hsum);
                    }
                    if (headerWidth > endBounds.getExtent()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }
                    //adjust width in columnWidths
                    columnWidths.set(topLevelRow, headerWidth - columnWidths.get(topLevelRow));

                    //adjust width in tree nodes
                    for (int i = 0; i < this.blockRows; i++) {
                        ShapeNode top = (ShapeNode) rowHeaders.get(i);
                        if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                            ShapeNode top2 = top;
                            if (top.isIgnored()) {
                                top2 = top.findNonIgnoredAncestor();
                            }
                            if (top2.getLevel() != 2) {
                                top2.getView().setWidth(headerWidth);
                            }
                        }
                    }
                }
            } else {
                // With values in columns there is one height per leaf row: the largest of the
                // header view and every cell of the row, set on all of them.
                for (int i = 0; i < this.blockRows; i++) {
                    double h = 0;
                    ShapeNode top = (ShapeNode) rowHeaders.get(i);
                    if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                        PivotField pf = top.getView();
                        ShapeNode top2 = top;
                        if (top.isIgnored()) {
                            top2 = top.findNonIgnoredAncestor();
                            pf = top2.getView();
                        }
                        if (top2.getLevel() != 2) {
                            headerWidth = OZ.maxDouble(headerWidth, pf.getWidth());
                        }
                        h = pf.getHeight();
                    }
                    for (int c = 0; c < this.blockCols; c++) {
                        for (int j=0; j < valueCount; j++) {
                            double cellHeight = ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + j)).getHeight();
                            h = h > cellHeight ? h : cellHeight;
                        }
                    }
                    top.setLeft(h);
                    for (int c = 0; c < this.blockCols; c++) {
                        for (int j=0; j < valueCount; j++) {
                            ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + j)).setHeight(h);
                        }
                    }
                }
                if (headerWidth > endBounds.getExtent()) {
                    OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                    return false;
                }
                columnWidths.set(topLevelRow, headerWidth - columnWidths.get(topLevelRow));
                for (int i = 0; i < this.blockRows; i++) {
                    ShapeNode top = (ShapeNode) rowHeaders.get(i);
                    if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                        ShapeNode top2 = top;
                        if (top.isIgnored()) {
                            top2 = top.findNonIgnoredAncestor();
                        }
                        if (top2.getLevel() != 2) {
                            top2.getView().setWidth(headerWidth);
                        }
                    }
                }
            }

            // extraY is the total growth of all row header levels; data cells and column headers
            // move right by it.
            extraY = 0;
            for (int i=0; i < columnWidths.size(); i++) {
                extraY = extraY + columnWidths.get(i);
            }
        } else {
            // Without autoSizeRows, headers are measured with the non-fixed flags and widths stay
            // as designed; only row heights are unified below.
            distributeWidths(shapeTreeRows.getRoot(), 0.0, false);

            if (!innerByColumn) {
                if (showInnerCells) {
                    for (int i = 0; i < this.blockRows; i++) {
                        double hsum = 0;
                        ShapeNode top = (ShapeNode) rowHeaders.get(i);
                        ObjectList rc = top.getChildren();
                        for (int j=0; j < valueCount; j++) {
                            ShapeNode child = (ShapeNode) rc.get(j);
                            double h = child.getView().getHeight();
                            for (int c = 0; c < this.blockCols; c++) {
                                double cellHeight = ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + j)).getHeight();
                                h = h > cellHeight ? h : cellHeight;
                            }
                            child.getView().setHeight(h);
                            for (int c = 0; c < this.blockCols; c++) {
                                ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + j)).setHeight(h);
                            }
                            hsum = hsum + h;
                        }
                        if (hsum > endBounds.getSpan()) {
                            OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                            return false;
                        }
                        top.setLeft(hsum);
                    }
                } else {
                    // Each value row starts from the header's left (divided by valueCount when
                    // there are several values, 0 for "dummy") and rises to the tallest cell
                    // across all columns.
                    for (int i = 0; i < this.blockRows; i++) {
                        double hsum = 0;
                        ShapeNode rowHeader = (ShapeNode) rowHeaders.get(i);
                        double r;
                        if (rowHeader.getName().equals("dummy"))
                            r = 0;
                        else
                            r = rowHeader.getLeft();

                        for (int z=0; z < valueCount; z++) {
                            if (valueCount > 1){                                        //spread the height to each measure/value
                                if (rowHeader.getName().equals("dummy"))
                                    r = 0;
                                else
                                    r = rowHeader.getLeft()/valueCount;
                            }

                            for (int c = 0; c < this.blockCols; c++) {
                                double cellHeight = ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + z)).getHeight();
                                r = r > cellHeight ? r : cellHeight;
                            }

                            for (int c = 0; c < this.blockCols; c++) {
                                ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + z)).setHeight(r);
                            }

                            hsum = hsum + r;
                        }

                        if (hsum > endBounds.getSpan()) {
                            OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                            return false;
                        }

                        rowHeader.setLeft(hsum);
                    }
                }
            } else {
                for (int i = 0; i < this.blockRows; i++) {
                    ShapeNode rowHeader = (ShapeNode) rowHeaders.get(i);
                    double h;
                    if (rowHeader.getName().equals("dummy"))
                        h = 0;
                    else
                        h = rowHeader.getLeft();

                    for (int c = 0; c < this.blockCols; c++) {
                        for (int j=0; j < valueCount; j++) {
                            double cellHeight = ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + j)).getHeight();
                            h = h > cellHeight ? h : cellHeight;
                        }
                    }

                    rowHeader.setLeft(h);
                    for (int c = 0; c < this.blockCols; c++) {
                        for (int j=0; j < valueCount; j++) {
                            ((CrossTabCell) cells.get(this.blockCols * valueCount * i + valueCount * c + j)).setHeight(h);
                        }
                    }
                }
            }
        }

        // Autofit COLUMN sizes

        ShapeNode topLevelColNode = null;
        // The column pass mirrors the row pass with width and height swapped. getRight() holds a
        // column header's total width, and colSizes holds the growth in height of each header
        // level.
        count = colHeaders.count();

        // The first leaf column header that is not a summary sets the column header depth, as for
        // rows.
        for (int i=0; i < count; i++) {
            topLevelColNode = (ShapeNode)colHeaders.elementAt(i);
            if (topLevelColNode.getLevel() != 2) break;
        }

        // an ignored header counts one level deeper
        int topLevelColsLevel = topLevelColNode.getNestingLevel();
        if (topLevelColNode.isIgnored() && (dummyEnabled || !getEditable()))
            topLevelColsLevel += 1;

        // Mirror of the row pass: heights per column header level grow to the tallest header, and
        // colSizes ends holding each level's growth.
        if (autoSizeCols && (topLevelColsLevel >= 0)) {
            boolean skipGrandTotal = true;

            for (int i = 0; i < colCells.count(); i++) {
                ReportGroup rg = (ReportGroup) colCells.elementAt(i);
                if (!rg.isHidden()) {
                    skipGrandTotal = false;
                    break;
                }
            }

            ObjectList heightShapeLevels = new ObjectList(ObjectList.class);
            for (int i=0; i < topLevelColsLevel+1; i++) {
                heightShapeLevels.add(new ObjectList(ShapeNode.class));
            }
            markVisibleRows(heightShapeLevels, shapeTreeCols.getRoot(), 0);

            for (int i=0; i < topLevelColsLevel; i++) {
                ObjectList al3 = (ObjectList) heightShapeLevels.elementAt(i);
                int len3 = al3.count();
                double hTop = 0;
                for (int k=0; k < len3; k++) {
                    ShapeNode sn = (ShapeNode) al3.elementAt(k);
                    PivotField pf = sn.getView();
                    if (sn.getLevel() != 2) {
                        hTop = pf.getHeight();
                        break;
                    }
                }
                colSizes.set(i, hTop);
            }

            double hTop = 0;
            if (innerByColumn && showInnerCells) {
                double extraShift = 0;
                for (int i = 0; i < this.blockCols; i++) {
                    ShapeNode col = (ShapeNode)colHeaders.elementAt(i);
                    ObjectList rc = col.getChildren();
                    if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                        PivotField pf   = col.getView();
                        ShapeNode col2 = col;
                        if (col.isIgnored()) {
                            col2 = col.findNonIgnoredAncestor();
                            pf = col2.getView();
                        }
                        if (col2.getLevel() != 2) {
                            hTop = pf.getHeight();
                            if (valueCount > 0){
                                ShapeNode child = (ShapeNode) rc.elementAt(0);
                                extraShift = child.getView().getHeight();
                            }
                            break;
                        }
                    }
                }
                colSizes.set(topLevelColsLevel, hTop);
                colSizes.set(topLevelColsLevel + 1, extraShift);
            } else {
                for (int i = 0; i < this.blockCols; i++) {
                    ShapeNode col = (ShapeNode)colHeaders.elementAt(i);
                    if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                        PivotField pf   = col.getView();
                        ShapeNode col2 = col;
                        if (col.isIgnored()) {
                            col2 = col.findNonIgnoredAncestor();
                            pf = col2.getView();
                        }
                        if (col2.getLevel() != 2) {
                            hTop = pf.getHeight();
                            break;
                        }
                    }
                }
                colSizes.set(topLevelColsLevel, hTop);
            }

            distributeHeights(shapeTreeCols.getRoot(), 0.0, true);

            for (int i=0; i < topLevelColsLevel; i++) {
                double subsize = 0;
                ObjectList al2 = (ObjectList) heightShapeLevels.elementAt(i);
                int len2 = al2.count();

                for (int j=0; j < len2; j++) {
                    ShapeNode sn = (ShapeNode) al2.elementAt(j);
                    PivotField pf = sn.getView();
                    if (sn.getLevel() != 2)
                        subsize = OZ.maxDouble(subsize, pf.getHeight());
                }

                //adjust it to equal size in the current rectangle
                for (int j=0; j < len2; j++) {
                    ShapeNode sn = (ShapeNode) al2.elementAt(j);
                    if (sn.getLevel() != 2)
                        sn.getView().setHeight(subsize);
                }

                colSizes.set(i, subsize - colSizes.get(i));

                if (subsize > endBounds.getSpan()) {
                    OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                    return false;
                }
            }

            double headerHeight = 0;
            if (!innerByColumn) {
                // With values in rows, each leaf column's width is the largest of its header view
                // and every cell in the column across all rows and values; the header's right
                // holds it and every cell gets it.
                for (int i = 0; i < this.blockCols; i++) {
                    double w = 0;
                    ShapeNode col = (ShapeNode) colHeaders.elementAt(i);
                    if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                        PivotField pf = col.getView();
                        ShapeNode col2 = col;
                        if (col.isIgnored()) {
                            col2 = col.findNonIgnoredAncestor();
                            pf = col2.getView();
                        }
                        if (col2.getLevel() != 2) {
                            headerHeight = OZ.maxDouble(headerHeight, pf.getHeight());
                        }
                        w = pf.getWidth();
                    }
                    for (int r = 0; r < this.blockRows; r++) {
                        for (int j=0; j < valueCount; j++) {
                            double cellWidth = ((CrossTabCell) cells.elementAt(this.blockCols * valueCount * r + valueCount * i + j)).getWidth();
                            w = w > cellWidth ? w : cellWidth;
                        }
                    }
                    col.setRight(w);
                    for (int r = 0; r < this.blockRows; r++) {
                        for (int j=0; j < valueCount; j++) {
                            ((CrossTabCell) cells.elementAt(this.blockCols * valueCount * r + valueCount * i + j)).setWidth(w);
                        }
                    }
                }
                if (headerHeight > endBounds.getSpan()) {
                    OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                    return false;
                }
                colSizes.set(topLevelColsLevel, headerHeight - colSizes.get(topLevelColsLevel));
                for (int i = 0; i < this.blockCols; i++) {
                    ShapeNode col = (ShapeNode) colHeaders.elementAt(i);
                    if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                        ShapeNode col2 = col;
                        if (col.isIgnored()) {
                            col2 = col.findNonIgnoredAncestor();
                        }
                        if (col2.getLevel() != 2) {
                            col2.getView().setHeight(headerHeight);
                        }
                    }
                }
            } else {
                // With column-wise title nodes, each value column is as wide as its title view and
                // every cell of that value, and their sum becomes the header's right.
                if (showInnerCells) {
                    double valueHeight = 0;
                    for (int i = 0; i < this.blockCols; i++) {
                        double wsum = 0;
                        ShapeNode col = (ShapeNode)colHeaders.elementAt(i);
                        ObjectList rc = col.getChildren();

                        if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                            PivotField pf = col.getView();
                            ShapeNode col2 = col;
                            if (col.isIgnored()) {
                                col2 = col.findNonIgnoredAncestor();
                                pf = col2.getView();
                            }
                            if (col2.getLevel() != 2) {
                                headerHeight = OZ.maxDouble(headerHeight, pf.getHeight());
                            }
                        }

                        for (int j=0; j < valueCount; j++) {
                            double w = 0;
                            ShapeNode child = (ShapeNode) rc.elementAt(j);
                            if (isFixedSize() || child.getView().isFixedSize())
                                w = child.getView().getWidth();

                            valueHeight = OZ.maxDouble(valueHeight, child.getView().getHeight());

                            for (int r = 0; r < this.blockRows; r++) {
                                double cellWidth = ((CrossTabCell) cells.elementAt(this.blockCols * valueCount * r + valueCount * i + j)).getWidth();
                                w = w > cellWidth ? w : cellWidth;
                            }

                            child.getView().setWidth(w);

                            for (int r = 0; r < this.blockRows; r++) {
                                ((CrossTabCell) cells.elementAt(this.blockCols * valueCount * r + valueCount * i + j)).setWidth(w);
                            }

                            wsum = wsum + w;
                        }

                        // A sum wider than the page is clamped to the page for auto-sized headers,
                        // while fixed-size headers keep the sum; the error is reported and the
                        // layout continues.
                        if (wsum > endBounds.getExtent()) {
                            PivotField pf = col.getView();
                            if (!isFixedSize() && !pf.isFixedSize())
                                col.setRight(endBounds.getExtent());
                            else
                                col.setRight(wsum);
                            OZ.SEND_ERROR("CrossTab Error: Cell size is bigger than page size!! - autosize is limited.");
                        } else
                            col.setRight(wsum);
                    }
                    if (headerHeight > endBounds.getSpan()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }
                    if (valueHeight > endBounds.getSpan()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }

                    //adjust height in colSizes
                    if (colSizes.get(topLevelColsLevel) > 0)
                        colSizes.set(topLevelColsLevel, headerHeight - colSizes.get(topLevelColsLevel));
                    if (colSizes.get(topLevelColsLevel + 1) > 0)
                        colSizes.set(topLevelColsLevel + 1, valueHeight - colSizes.get(topLevelColsLevel + 1));

                    //adjust height in tree nodes
                    for (int i = 0; i < this.blockCols; i++) {
                        ShapeNode col = (ShapeNode) colHeaders.elementAt(i);
                        if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                            ShapeNode col2 = col;
                            if (col.isIgnored()) {
                                col2 = col.findNonIgnoredAncestor();
                            }
                            if (col2.getLevel() != 2) {
                                col2.getView().setHeight(headerHeight);
                            }
                        }

                        ObjectList rc = col.getChildren();
                        for (int j=0; j < valueCount; j++){
                            ((ShapeNode) rc.elementAt(j)).getView().setHeight(valueHeight);
                        }
                    }
                } else {
                    // Without title nodes, a column with several values starts each value from the
                    // header's right divided by valueCount, or 0 for "dummy", and widens it to the
                    // widest cell.
                    for (int i = 0; i < this.blockCols; i++) {
                        double wsum = 0;
                        double w = 0;
                        ShapeNode col = (ShapeNode) colHeaders.elementAt(i);

                        if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                            PivotField pf = col.getView();
                            ShapeNode col2 = col;
                            if (col.isIgnored()) {
                                col2 = col.findNonIgnoredAncestor();
                                pf = col2.getView();
                            }
                            if (col2.getLevel() != 2) {
                                headerHeight = OZ.maxDouble(headerHeight, pf.getHeight());
                            }
                            w = pf.getWidth();
                        }

                        for (int j=0; j < valueCount; j++) {
                            if (valueCount > 1){                                        // spread the width to each measure/value
                                if (col.getName().equals("dummy"))
                                    w = 0;
                                else
                                    w = col.getRight()/valueCount;
                            }

                            for (int r = 0; r < this.blockRows; r++) {
                                double cellWidth = ((CrossTabCell) cells.elementAt(this.blockCols * valueCount * r + valueCount * i + j)).getWidth();
                                w = w > cellWidth ? w : cellWidth;
                            }

                            for (int r = 0; r < this.blockRows; r++) {
                                ((CrossTabCell) cells.elementAt(this.blockCols * valueCount * r + valueCount * i + j)).setWidth(w);
                            }

                            wsum = wsum + w;
                        }

                        if (wsum > endBounds.getExtent()) {
                            PivotField pf = col.getView();
                            if (!isFixedSize() && !pf.isFixedSize())
                                col.setRight(endBounds.getExtent());
                            else
                                col.setRight(wsum);
                            OZ.SEND_ERROR("CrossTab Error: Cell size is bigger than page size!! - autosize is limited.");
                        } else
                            col.setRight(wsum);
                    }
                    if (headerHeight > endBounds.getSpan()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }
                    //adjust height in colSizes
                    colSizes.set(topLevelColsLevel, headerHeight - colSizes.get(topLevelColsLevel));
                }
                for (int i = 0; i < this.blockCols; i++) {
                    ShapeNode col = (ShapeNode) colHeaders.elementAt(i);
                    if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                        ShapeNode col2 = col;
                        if (col.isIgnored()) {
                            col2 = col.findNonIgnoredAncestor();
                        }
                        if (col2.getLevel() != 2) {
                            col2.getView().setHeight(headerHeight);
                        }
                    }
                }
            }

            // colSpacingTotal is the total growth of all column header levels; data cells and row
            // headers move down by it. The autoSizeCols path returns here and skips the plain
            // column sizing below.
            colSpacingTotal = 0;
            for (int i=0; i < colSizes.count(); i++) {
                colSpacingTotal = colSpacingTotal + colSizes.get(i);
            }
            return true;
        }

        // Without autoSizeCols, headers are measured with the non-fixed flags and only column
        // widths are unified.
        distributeHeights(shapeTreeCols.getRoot(), 0.0, false);

        // With values in rows, each leaf column is as wide as the widest of its header's right (0
        // for "dummy") and its cells.
        if (!innerByColumn) {
            for (int c = 0; c < this.blockCols; c++) {
                ShapeNode colHeader = (ShapeNode) colHeaders.get(c);
                double w;
                if (colHeader.getName().equals("dummy"))
                    w = 0;
                else
                    w = colHeader.getRight();

                for (int r = 0; r < this.blockRows; r++) {
                    for (int j=0; j < valueCount; j++) {
                        double cellWidth = ((CrossTabCell) cells.get(this.blockCols * valueCount * r + valueCount * c + j)).getWidth();
                        w = w > cellWidth ? w : cellWidth;
                    }
                }

                colHeader.setRight(w);
                for (int r = 0; r < this.blockRows; r++) {
                    for (int j=0; j < valueCount; j++) {
                        ((CrossTabCell) cells.get(this.blockCols * valueCount * r + valueCount * c + j)).setWidth(w);
                    }
                }
            }
        } else if (showInnerCells) {
            // With column-wise titles, each value's width is the largest of its title view and its
            // cells; the sum, clamped to the page for auto-sized headers, becomes the header's
            // right.
            for (int c = 0; c < this.blockCols; c++) {
                double widthSum = 0;
                ShapeNode parent = (ShapeNode) colHeaders.get(c);
                ObjectList rc = parent.getChildren();
                for (int j=0; j < valueCount; j++) {
                    ShapeNode child = (ShapeNode) rc.get(j);
                    double w = child.getView().getWidth();
                    for (int r = 0; r < this.blockRows; r++) {
                        double cellWidth = ((CrossTabCell) cells.get(this.blockCols * valueCount * r + valueCount * c + j)).getWidth();
                        w = w > cellWidth ? w : cellWidth;
                    }

                    child.getView().setWidth(w);

                    for (int r = 0; r < this.blockRows; r++) {
                        ((CrossTabCell) cells.get(this.blockCols * valueCount * r + valueCount * c + j)).setWidth(w);
                    }

                    widthSum = widthSum + w;
                }

                if (widthSum > endBounds.getExtent()) {
                    CellShape pf = parent.getView();
                    if (!isFixedSize() && !pf.isFixedSize())
                        parent.setRight(endBounds.getExtent());
                    else
                        parent.setRight(widthSum);
                    OZ.SEND_ERROR("CrossTab Error: Cell size is bigger than page size!! - autosize is limited.");
                } else
                    parent.setRight(widthSum);
            }
        } else {
            // With values in columns but no titles, the header's right is split evenly over the
            // values and each value widens to its cells.
            for (int c = 0; c < this.blockCols; c++) {
                double wsum = 0;
                ShapeNode colHeader = (ShapeNode) colHeaders.get(c);
                double w;
                if (colHeader.getName().equals("dummy"))
                    w = 0;
                else
                    w = colHeader.getRight();

                for (int i = 0; i < valueCount; i++) {
                    if (valueCount > 1){
                        if (colHeader.getName().equals("dummy"))
                            w = 0;
                        else
                            w = colHeader.getRight()/valueCount;
                    }

                    for (int r = 0; r < this.blockRows; r++) {
                        double cellWidth = ((CrossTabCell) cells.get(this.blockCols * valueCount * r + valueCount * c + i)).getWidth();
                        w = w > cellWidth ? w : cellWidth;
                    }

                    for (int r = 0; r < this.blockRows; r++) {
                        ((CrossTabCell) cells.get(this.blockCols * valueCount * r + valueCount * c + i)).setWidth(w);
                    }

                    wsum = wsum + w;
                }

                if (wsum > endBounds.getExtent()) {
                    CellShape pf = colHeader.getView();
                    if (!isFixedSize() && !pf.isFixedSize())
                        colHeader.setRight(endBounds.getExtent());
                    else
                        colHeader.setRight(wsum);
                    OZ.SEND_ERROR("CrossTab Error: Cell size is bigger than page size!! - autosize is limited.");
                } else
                    colHeader.setRight(wsum);
            }
        }

        return true;
    }

    // Measures the child headers of a node and spreads the given size over them, then recurses into each child.
    private void distributeWidths(ShapeNode parent, double total, boolean fixedSize) {
        ObjectList children = parent.getChildren();
        int childCount = children.size();
        Object current = null;
        double measured = 0.0D;
        int measuredCount = 0;

        for(int index = 0; index < childCount; ++index) {
            ShapeNode child = (ShapeNode)children.get(index);
            PivotField field = child.getView();
            double savedWidth = child.getRight();
            boolean restore = false;
            // Heights are cleared first so getOffset measures content, not the previous size.
            field.setHeight(0.0D);
            if ((this.isAutoSize() || field.isAutoSize()) && !child.isIgnored()) {
                field.setHeight(0.0D);
                // With merging on, a child whose first grandchild repeats its name is left
                // unmeasured and keeps its height at 0. Other merged chains get their summed width
                // while being measured, and the saved width comes back afterwards unless
                // autoSizeRows keeps the chained width.
                if (this.dirty) {
                    ObjectList grandChildren = child.getChildren();
                    if (grandChildren.length() > 0) {
                        if (((ShapeNode)grandChildren.get(0)).getName().compareTo(child.getName()) == 0) {
                            if (this.autoSizeRows) {
                                field.setWidth(0.0D);
                            }
                            continue;
                        }

                        IntRef chainSpan = new IntRef(0);
                        double chained = ShapeNode.sumChainLeft(child, child.getRight(), chainSpan);
                        restore = true;
                        field.setWidth(chained);
                    } else if (child.getName().compareTo(parent.getName()) == 0) {
                        IntRef chainSpan = new IntRef(0);
                        double chained = ShapeNode.sumChainLeft(child, child.getRight(), chainSpan);
                        restore = true;
                        field.setWidth(chained);
                    }
                }

                // Without the fixed-size flags the field is prepared to fit before measuring.
                if (!fixedSize) {
                    field.prepareFit(true, true);
                }

                // A member node's caption becomes its value so the measurement covers the real
                // text.
                if (child.getLevel() == 1) {
                    field.setCaptionText(child.getName());
                }

                if (this.isAutoSize()) {
                    field.setAutoSize(true);
                }

                // "dummy" headers and, in fixed-size mode, summary nodes are not measured; the
                // flag passed to getOffset depends on fixedSize and isSecondFlag.
                if (!child.getName().equals("dummy") && (!fixedSize || child.getLevel() != 2)) {
                    field.getOffset(this.canvasSource, fixedSize ? (field.isSecondFlag() ? 51 : 3) : (field.isSecondFlag() ? 34 : 2));
                    child.setWeight(field.getHeight());
                    measured += field.getHeight();
                    ++measuredCount;
                }
            }

            if (restore && !this.autoSizeRows) {
                field.setWidth(savedWidth);
            }
        }

        for(int index = 0; index < childCount; ++index) {
            ShapeNode child = (ShapeNode)children.get(index);
            PivotField field = child.getView();
            double weight = child.getWeight();
            // The surplus is only spread when the parent's total exceeds what its children
            // measured: measured children grow in proportion to their weight, unmeasured ones
            // share it equally, and a lone unmeasured child takes the whole total.
            if (total > 0.0D && total > measured) {
                if (weight > 0.0D) {
                    weight += (total - measured) * weight / measured;
                } else if (childCount != measuredCount) {
                    weight = (total - measured) / (childCount - measuredCount);
                } else if (childCount == 1 && weight == 0.0D) {
                    weight = total;
                }

                field.setHeight(weight);
            }

            this.distributeWidths(child, weight, fixedSize);
        }

    }

    // Counterpart of distributeWidths for the other axis.
    private void distributeHeights(ShapeNode parent, double total, boolean fixedSize) {
        ObjectList children = parent.getChildren();
        int childCount = children.size();
        Object current = null;
        double measured = 0.0D;
        int measuredCount = 0;

        for(int index = 0; index < childCount; ++index) {
            ShapeNode child = (ShapeNode)children.get(index);
            PivotField field = child.getView();
            double savedHeight = child.getLeft();
            boolean restore = false;
            if (!fixedSize) {
                field.setWidth(0.0D);
            }

            if ((this.isAutoSize() || field.isAutoSize()) && !child.isIgnored()) {
                if (this.dirty) {
                    ObjectList grandChildren = child.getChildren();
                    if (grandChildren.length() > 0) {
                        if (((ShapeNode)grandChildren.get(0)).getName().compareTo(child.getName()) == 0) {
                            if (this.autoSizeCols) {
                                field.setHeight(0.0D);
                            }
                            continue;
                        }

                        IntRef chainSpan = new IntRef(0);
                        double chained = ShapeNode.sumChainRight(child, child.getLeft(), chainSpan);
                        restore = true;
                        field.setHeight(chained);
                    } else if (child.getName().compareTo(parent.getName()) == 0) {
                        IntRef chainSpan = new IntRef(0);
                        double chained = ShapeNode.sumChainRight(child, child.getLeft(), chainSpan);
                        restore = true;
                        field.setHeight(chained);
                    }
                }

                if (!fixedSize) {
                    field.prepareFit(false, true);
                }

                if (child.getLevel() == 1) {
                    field.setCaptionText(child.getName());
                }

                if (this.isAutoSize()) {
                    field.setAutoSize(true);
                }

                if (!child.getName().equals("dummy") && (!fixedSize || child.getLevel() != 2)) {
                    field.getOffset(this.canvasSource, fixedSize ? (field.isSecondFlag() ? 51 : 3) : (field.isSecondFlag() ? 17 : 1));
                    child.setWeight(field.getWidth());
                    measured += field.getWidth();
                    ++measuredCount;
                }
            }

            if (restore && !this.autoSizeCols) {
                field.setHeight(savedHeight);
            }
        }

        for(int index = 0; index < childCount; ++index) {
            ShapeNode child = (ShapeNode)children.get(index);
            PivotField field = child.getView();
            double weight = child.getWeight();
            if (total > 0.0D && total > measured) {
                if (weight > 0.0D) {
                    weight += (total - measured) * weight / measured;
                } else if (childCount != measuredCount) {
                    weight = (total - measured) / (childCount - measuredCount);
                } else if (childCount == 1 && weight == 0.0D) {
                    weight = total;
                }

                field.setWidth(weight);
            }

            this.distributeHeights(child, weight, fixedSize);
        }

    }

    /**
     * Measures a cell when this shape or the cell is autosized, forcing autosize on the cell when
     * this shape has it, and marks the cell; other cells are left as they are.
     */
    private void styleItem(ShapeComponent item) {
        CellShape cell = (CellShape)item;
        if (this.isAutoSize() || cell.isAutoSize()) {
            if (this.isAutoSize()) {
                cell.setAutoSize(true);
            }

            cell.getOffset(this.canvasSource, cell.isSecondFlag() ? 51 : 3);
            cell.markDirty(61440);
        }

    }

    // Splits the row headers into pages and lays out the header, label and data cells of each page.
    private ObjectList buildLayout(ShapeTree tree, int dataColumn, int startRow, int headerDepth) {
        this.rowCursor = 0;
        ObjectList pages = new ObjectList(ObjectList.class);
        ObjectList repeatedItems = new ObjectList(ShapeComponent.class);
        this.rowBlocksIDsForGroups = new ObjectList(ObjectList.class);
        int pageIndex = 0;
        int firstPass = 1;
        boolean firstPage = true;
        boolean headerOverflow = false;
        // Each leaf row header covers valueCount grid rows when values run along rows, and one
        // otherwise.
        int rowSpan = 1;
        if (!this.innerByColumn) {
            rowSpan = this.valueCount;
        }

        // The nesting level of the first leaf gives the grid column of the row-wise value labels,
        // placed one column to its right.
        int firstNesting = ((ShapeNode)this.rowHeaders.elementAt(this.rowCursor)).getNestingLevel();
        ExtentTracker extent = new ExtentTracker();
        double headerHeight = 0.0D;
        int perRow = this.innerByColumn ? 1 : this.valueCount;

        // headerHeight is the total height of the fixed rows, taken from the first column of
        // cells; with rowCount 2, two row-wise values and heights 10, 10, 12 and 12 it is 44.
        for(int row = 0; row < this.rowCount; ++row) {
            for(int value = 0; value < perRow; ++value) {
                headerHeight += ((ShapeComponent)this.cells.get(this.blockCols * this.valueCount * row + value)).getHeight();
            }
        }

        while(true) {
            // The first page starts at groupOffset inside startBounds. A continuous layout keeps
            // startBounds for later pages, and otherwise later pages use endBounds. With
            // grouped set, later pages start below the repeated header height.
            if (this.rowCursor == 0 && !headerOverflow) {
                extent.setStart(this.startBounds.getStart());
                extent.setLimit(this.startBounds.getLimit());
                extent.setCursor(this.groupOffset);
                extent.setEnd(this.startBounds.getEnd());
            } else if (this.continuous && !headerOverflow) {
                extent.setStart(this.startBounds.getStart());
                extent.setLimit(this.startBounds.getLimit());
                if (this.grouped) {
                    extent.setCursor(this.groupOffset + headerHeight);
                } else {
                    extent.setCursor(0.0D);
                }

                extent.setEnd(this.startBounds.getEnd());
            } else {
                extent.setStart(this.endBounds.getStart());
                extent.setLimit(this.endBounds.getLimit());
                if (this.grouped) {
                    extent.setCursor(this.groupOffset + headerHeight);
                } else {
                    extent.setCursor(0.0D);
                }

                extent.setEnd(this.endBounds.getEnd());
            }

            // The walk ends when every leaf row is placed, when colCursor has passed the last
            // column, or when the extent has no height.
            if (this.colCursor >= this.blockCols || this.rowCursor >= this.blockRows || extent.getEnd() == 0.0D) {
                return pages;
            }

            int pageStart = this.rowCursor;
            ObjectList pageItems = new ObjectList(ShapeComponent.class);
            ObjectList dataItems = new ObjectList(ShapeComponent.class);
            ShapeNode node = tree.getRoot();
            // Parent nodes collect their height and vertical span anew on every page, so they are
            // cleared before each one.
            this.clearLeftPositions(node);
            double bottom = extent.getCursor();
            int fitCount;
            // Later pages outside continuous mode, and the retry after an overflow, count in pilot
            // mode, which returns the span of an oversized first group; the first page and
            // continuous pages use the strict count.
            if (this.rowCursor != 0 && !this.continuous || headerOverflow) {
                fitCount = this.countFittingForward(this.rowCursor, extent.getSpan() - this.endBounds.getCursor());
            } else {
                fitCount = this.fitForward(this.rowCursor, extent.getSpan() - this.startBounds.getCursor(), false);
            }

            boolean forceOverflow = false;
            // At least one row is always placed so the walk moves on; when nothing fits on the
            // very first page, that row is forced into an overflow page.
            if (fitCount == 0) {
                if (this.rowCursor == 0 && !headerOverflow) {
                    forceOverflow = true;
                }

                fitCount = 1;
            }

            boolean repeatPending = true;

            for(int step = 0; step < fitCount; ++step) {
                document.settings.checkCancelled();
                double indent = 0.0D;
                boolean stop = false;
                node = (ShapeNode)this.rowHeaders.elementAt(this.rowCursor);
                bottom += node.getLeft();
                // A first row taller than the first page below groupOffset is not placed: an empty
                // page is recorded with a row count of 0, and the row is tried again on the next
                // page.
                if (forceOverflow || !headerOverflow && this.rowCursor == 0 && node.getLeft() > this.startBounds.getSpan() - this.groupOffset) {
                    headerOverflow = true;
                    this.columnSizes.push(0);
                    break;
                }

                headerOverflow = false;
                // The row's height and grid rows are added to its ancestors; the third row of a
                // page, with rowSpan 2 and startRow 3, starts at grid row 2 * 2 + 3 = 7.
                node.growParentWidth(node.getLeft(), (this.rowCursor - pageStart) * rowSpan + startRow, rowSpan);
                if (this.autoSizeRows) {
                    this.accumulateDown(node);
                }

                ShapeComponent item = node.getView().copy();
                item.setOwner(getContainerRef());
                // On later pages of a grouped layout, the fixed header shapes saved from the first
                // page are added once, before the page's own rows.
                if (this.grouped && pageStart > 0 && repeatPending && repeatedItems.count() > 0) {
                    pageItems.append(repeatedItems);
                    repeatPending = false;
                }

                if (!node.isIgnored()) {
                    // The first page under autoSizeCols, and every page with grouped, is
                    // shifted down by colSpacingTotal. The same rule recurs for layoutLeftward,
                    // placeLeftward and the value labels.
                    if (this.autoSizeCols && pages.count() == 0 || this.grouped) {
                        item.setTop(bottom - item.getHeight() + this.colSpacingTotal);
                    } else {
                        item.setTop(bottom - item.getHeight());
                    }

                    // Under autoSizeRows a header moves right by the growth of the levels before
                    // it; a summary also widens to the end of the header area, extraY less those
                    // levels and, with row-wise titles, less the title column's growth.
                    if (this.autoSizeRows) {
                        int level = node.getNestingLevel();

                        for(int column = 0; column < level; ++column) {
                            indent += this.columnWidths.get(column);
                        }

                        item.setLeft(item.getLeft() + indent);
                        if (node.getLevel() == 2) {
                            double levelWidth = 0.0D;

                            for(int column = 0; column < node.getNestingLevel(); ++column) {
                                levelWidth += this.columnWidths.get(column);
                            }

                            if (!this.innerByColumn && this.showInnerCells) {
                                int lastColumn = this.columnWidths.count() - 1;
                                levelWidth += this.columnWidths.get(lastColumn);
                            }

                            item.setWidth(item.getWidth() + (this.extraY - levelWidth));
                        }
                    }

                    // A member header takes one grid column at its nesting level and rowSpan grid
                    // rows; a summary spans from its level to headerDepth. On later pages the grid
                    // rows shift down by the fixed rows repeated above.
                    if (node.getLevel() == 1) {
                        ((PivotField)item).setBandName(node.getName());
                        if (pageStart > 0) {
                            ((CellShape)item).setBorderParams(0, node.getNestingLevel(), (this.rowCursor - pageStart) * rowSpan + startRow + this.rowCount * (this.innerByColumn ? 1 : this.valueCount), 1, rowSpan);
                        } else {
                            ((CellShape)item).setBorderParams(0, node.getNestingLevel(), (this.rowCursor - pageStart) * rowSpan + startRow, 1, rowSpan);
                        }
                    } else {
                        ((CellShape)item).updateCaption();
                        int level = node.getNestingLevel();
                        if (pageStart > 0) {
                            ((CellShape)item).setBorderParams(0, level, (this.rowCursor - pageStart) * rowSpan + startRow + this.rowCount * (this.innerByColumn ? 1 : this.valueCount), headerDepth - level, rowSpan);
                        } else {
                            ((CellShape)item).setBorderParams(0, level, (this.rowCursor - pageStart) * rowSpan + startRow, headerDepth - level, rowSpan);
                        }
                    }

                    // With merging on, a header whose chained width exceeds its own is widened
                    // leftward over the chain, and its grid bounds move and grow by the chain
                    // span.
                    if (this.dirty) {
                        IntRef chainSpan = new IntRef(0);
                        double chained = ShapeNode.sumChainLeft(node, node.getRight(), chainSpan);
                        if (chained > node.getRight()) {
                            item.setLeft(item.getLeft() - chained + node.getRight());
                            item.setWidth(chained);
                            ((CellShape)item).getBorderStyle().left -= chainSpan.value;
                            ((CellShape)item).getBorderStyle().right += chainSpan.value;
                        }
                    }

                    pageItems.add(item);
                    // After the last fixed row on the first page, the shapes gathered so far
                    // become the repeated header for later pages.
                    if (this.grouped && pageStart == 0 && this.rowCount - 1 == step && pageItems.count() > 0) {
                        repeatedItems.append(pageItems);
                    }
                }

                // For grouped layouts the fixed columns of this row are copied and placed beside
                // the header, values side by side when innerByColumn is set and stacked otherwise;
                // the grid column starts at dataColumn.
                if (this.grouped) {
                    double nextX = 0.0D;
                    double nextY = bottom - item.getHeight();

                    for(int column = 0; column < this.cellCols; ++column) {
                        int lastValue = this.innerByColumn ? this.valueCount : 1;

                        for(int value = 0; value < this.valueCount; ++value) {
                            ShapeComponent cell = ((CrossTabCell)this.cells.get(this.blockCols * this.valueCount * this.rowCursor + this.valueCount * column + value)).copy();
                            cell.setOwner(getContainerRef());
                            if (this.innerByColumn) {
                                if (column > 0) {
                                    cell.setLeft(nextX);
                                }

                                nextX = cell.getLeft() + cell.getWidth();
                                cell.setTop(nextY);
                                if (value == lastValue - 1 && column == this.cellCols - 1) {
                                    nextY += cell.getHeight();
                                }

                                if (pageStart > 0) {
                                    ((CellShape)cell).setBorderParams(0, column * this.valueCount + dataColumn + value, this.rowCursor - pageStart + startRow + this.rowCount, 1, 1);
                                } else {
                                    ((CellShape)cell).setBorderParams(0, column * this.valueCount + dataColumn + value, this.rowCursor - pageStart + startRow, 1, 1);
                                }
                            } else {
                                cell.setTop(nextY);
                                nextY = cell.getTop() + cell.getHeight();
                                if (column > 0) {
                                    cell.setLeft(nextX);
                                }

                                if (value == this.valueCount - 1) {
                                    nextY = bottom - item.getHeight();
                                    nextX = cell.getLeft() + cell.getWidth();
                                }

                                if (pageStart > 0) {
                                    ((CellShape)cell).setBorderParams(0, column + dataColumn, (this.rowCursor - pageStart) * this.valueCount + startRow + this.rowCount * this.valueCount + value, 1, 1);
                                } else {
                                    ((CellShape)cell).setBorderParams(0, column + dataColumn, (this.rowCursor - pageStart) * this.valueCount + startRow + value, 1, 1);
                                }
                            }

                            dataItems.append(cell);
                        }
                    }
                }

                ++this.rowCursor;
                // After the last child of a parent, layoutLeftward places the ancestors that
                // closed and may ask for a page break; the repeated header is laid out again while
                // fixed rows are still being placed.
                if (node.isLastChild() && step < fitCount - 1) {
                    if (this.autoSizeCols && pages.count() == 0 || this.grouped) {
                        stop = node.layoutLeftward(extent, bottom + this.colSpacingTotal, pageItems, this.isRightToLeft, this.dirty, this.innerByColumn ? 1 : this.valueCount, pageStart > 0 ? this.rowCount : 0);
                        if (this.grouped && this.rowCount > 0 && this.rowCount >= this.rowCursor) {
                            stop = node.layoutLeftward(extent, bottom + this.colSpacingTotal, repeatedItems, this.isRightToLeft, this.dirty);
                        }
                    } else {
                        stop = node.layoutLeftward(extent, bottom, pageItems, this.isRightToLeft, this.dirty);
                    }

                    boolean advanced = true;
                } else {
                    boolean advanced = false;
                }

                if (stop) {
                    break;
                }
            }

            // An overflow page stores its items with the first page's top as its basis and places
            // no ancestors.
            if (headerOverflow) {
                pages.add(pageItems);
                this.basisValues.addIndex(this.startBounds.getCursor() + this.groupOffset);
            } else {
                if (this.autoSizeCols && pages.count() == 0 || this.grouped) {
                    // placeLeftward places the ancestors still open at the end of the page, using
                    // the page's bottom.
                    node.placeLeftward(extent, bottom + this.colSpacingTotal, pageItems, this.dirty, this.innerByColumn ? 1 : this.valueCount, pageStart > 0 ? this.rowCount : 0);
                } else {
                    node.placeLeftward(extent, bottom, pageItems, this.dirty, this.innerByColumn ? 1 : this.valueCount, pageStart > 0 ? this.rowCount : 0);
                }

                this.columnSizes.add(this.rowCursor - pageStart);
                // The basis is measured from endBounds on later pages outside continuous mode and
                // from startBounds otherwise.
                if (!firstPage && !this.continuous) {
                    this.basisValues.addIndex(this.endBounds.getCursor() + bottom);
                } else {
                    this.basisValues.addIndex(this.startBounds.getCursor() + bottom);
                    firstPage = false;
                }

                // With row-wise title nodes, each leaf row on the page gets one label per value,
                // stacked from the page top and placed one grid column right of the first leaf's
                // level; labels of fixed rows are also copied into the repeated header.
                if (this.showInnerCells && !this.innerByColumn) {
                    int labelRow = startRow;
                    double labelY = extent.getCursor();
                    int pageStartRow = pageStart;

                    for(; pageStart < this.rowCursor; ++pageStart) {
                        ObjectList valueNodes = ((ShapeNode)this.rowHeaders.elementAt(pageStart)).getChildren();

                        for(int value = 0; value < this.valueCount; ++value) {
                            ShapeNode valueNode = (ShapeNode)valueNodes.elementAt(value);
                            ShapeComponent label = valueNode.getView().copy();
                            label.setOwner(getContainerRef());
                            ((CellShape)label).updateCaption();
                            if (this.grouped && pageStartRow > 0) {
                                ((CellShape)label).setBorderParams(0, firstNesting + 1, labelRow + this.rowCount * (this.innerByColumn ? 1 : this.valueCount), 1, 1);
                            } else {
                                ((CellShape)label).setBorderParams(0, firstNesting + 1, labelRow, 1, 1);
                            }

                            ++labelRow;
                            if (this.autoSizeCols && pages.count() == 0 || this.grouped) {
                                label.setTop(labelY + this.colSpacingTotal);
                            } else {
                                label.setTop(labelY);
                            }

                            if (this.autoSizeRows) {
                                int lastColumn = this.columnWidths.size() - 1;
                                label.setLeft(label.getLeft() + this.extraY - this.columnWidths.get(lastColumn));
                            }

                            pageItems.add(label);
                            if (this.grouped && pageStart < this.rowCount) {
                                repeatedItems.add(label.copy());
                            }

                            labelY += valueNode.getView().getHeight();
                        }
                    }
                }

                // Each page adds one shape list to the result, in page order.
                pages.add(pageItems);
                // Data cells are produced only when grouped is set, so rowBlocksIDsForGroups otherwise
                // stays empty.
                if (dataItems.count() > 0) {
                    this.rowBlocksIDsForGroups.add(dataItems);
                }
            }
        }
    }


// Layout helpers of a cross-tab cell sizer: they place the column headers and the data cells,
// fit row heights and column widths, and stretch cells to cover the sums of their groups.
	/** Lays out the column headers in segments that fit the available width, one list of shapes per segment. */
	private ObjectList layoutSegments (
			final ShapeTree structure,
			final int xIndex,
			final int ySize,
			final int structDepth) {
		// Mirror of buildLayout for columns: colCursor walks the leaf columns, valueOffset plays
		// the role of the header overflow flag, colLayout gets each page's column count and
		// colBlocksIDsForGroups the fixed cells of each page.
		colCursor = 0;
		final var tree = new ObjectList(ObjectList.class);
		var spanFinished = new ObjectList(ShapeComponent.class);
		this.colBlocksIDsForGroups = new ObjectList(ObjectList.class);
		var headerLevel = 0;
		var valueSpan = 1;
		var valueOffset = 0;
		var valueStep = 1;
		// valueStep is the number of grid columns per leaf column header: valueCount when values
		// run along columns, 1 otherwise.
		if (this.innerByColumn) {
			valueStep = this.valueCount;
		}
		var columnDepth = ((ShapeNode) this.colHeaders.get(this.colCursor)).getNestingLevel();

		var outerTracker = new ExtentTracker();
		// Width taken by the fixed cell columns
		double bandWidth = 0;
		var dataSizeHorizontal = this.innerByColumn ? this.valueCount : 1;
		// The fixed columns' width is read from the first row of cells; with cellCols 2 and two
		// column-wise values, cells 0 to 3 are added.
		for (var i = 0; i < this.cellCols; i++) {
			for (var j = 0; j < dataSizeHorizontal; j++) {
				bandWidth += ((ShapeComponent) this.cells.item(this.valueCount * i + j)).getWidth();
			}
		}

		// The first page starts at baseOffset inside startBounds; later pages start at endBounds'
		// start, after the repeated fixed columns when grouped is set, and keep startBounds'
		// vertical range in continuous mode.
		do {
			if ((this.colCursor == 0) && (valueOffset == 0)) {
				outerTracker.setCursor(this.startBounds.getCursor());
				outerTracker.setEnd(this.startBounds.getEnd());
				outerTracker.setStart(this.baseOffset);
				outerTracker.setLimit(this.startBounds.getLimit());
			} else if (this.continuous && (valueOffset == 0)) {
				outerTracker.setCursor(this.startBounds.getCursor());
				outerTracker.setEnd(this.startBounds.getEnd());
				if (this.grouped) {
					outerTracker.setStart(this.endBounds.getStart() + this.baseOffset + bandWidth);
				} else {
					outerTracker.setStart(this.endBounds.getStart());
				}
				outerTracker.setLimit(this.startBounds.getLimit());
			} else {
				outerTracker.setCursor(this.endBounds.getCursor());
				outerTracker.setEnd(this.endBounds.getEnd());
				if (this.grouped) {
					outerTracker.setStart(this.endBounds.getStart() + this.baseOffset + bandWidth);
				} else {
					outerTracker.setStart(this.endBounds.getStart());
				}
				outerTracker.setLimit(this.endBounds.getLimit());
			}
			// The method returns once every leaf column is placed; the last list added is the
			// final page.
			if (this.colCursor >= this.blockCols) return tree;

			var k = this.colCursor;
			var arrNew = new ObjectList(ShapeComponent.class);
			var arrNew2 = new ObjectList(ShapeComponent.class);
			ShapeNode item = structure.getRoot();
			clearRightPositions(item);
			// =============== Compute forward
			var largest = outerTracker.getStart();
			int columns;
			// The first page and continuous pages use the strict count after the start of
			// startBounds is taken off; other pages count in pilot mode.
			if (((this.colCursor == 0) || this.continuous) && (valueOffset == 0)) {
				columns = fitBackward(this.colCursor, outerTracker.getExtent() - this.startBounds.getStart(), false);
			} else {
				columns = countFittingBackward(this.colCursor, outerTracker.getExtent());
			}
			var notEnough = false;
			if (columns == 0)
				if ((this.colCursor == 0) && (valueOffset == 0)) {
					notEnough = true; // We don't fit at all, to not wrap infinitely we stop.
					columns = 1;
				} else {
					columns = 1;
				}

			// =============== Place forward iteratively
			boolean flag3 = true;
			for (var i = 0; i < columns; i++) {
				document.settings.checkCancelled();
				var headerOffset = 0.0D;
				var breakRow = false;
				item = (ShapeNode) this.colHeaders.get(this.colCursor);
				largest = largest + item.getRight();

				// If there is no room left for that level stop laying out further
				if (notEnough
					|| ((valueOffset == 0) && (this.colCursor == 0) && (item.getRight() > this.startBounds.getExtent() - this.baseOffset))) {
					// The overflow page records 0 columns and the next pass retries the same
					// column with endBounds.
					valueOffset = 1;
					this.colLayout.add(0);
					break;
				}
				valueOffset = 0;

				// Update the parents, we might only get a part of the parent each step
				item.growParentHeight(
					item.getRight(), (this.colCursor - k) * valueStep + xIndex, valueStep
				);

				// Automatic size column groups to fit their sub-labels
				if (this.autoSizeCols) accumulateRight(item);

				// Layout the header
				var comp = item.getView().copy();
				comp.setOwner(getContainerRef());
				if (this.grouped && (k > 0) && flag3 && (spanFinished.size() > 0)) {
					arrNew.addAll(spanFinished);
					flag3 = false;
				}

				// largest is the running right edge of the page, so the header's left is that edge
				// less its own width, plus extraY when row headers grew: with largest 300 and
				// width 80 it sits at 220.
				if (!item.isIgnored()) {
					if ((this.autoSizeRows && (tree.size() == 0)) || this.grouped) {
						comp.setLeft(largest - comp.getWidth() + this.extraY);
					} else {
						comp.setLeft(largest - comp.getWidth());
					}
					// Under autoSizeCols the header moves down by the growth of the levels above
					// it, and a summary grows to the bottom of the header area.
					if (this.autoSizeCols) {
						var nestingLevel = item.getNestingLevel();
						for (var n = 0; n < nestingLevel; ++n) {
							headerOffset += this.colSizes.get(n);
						}
						comp.setTop(comp.getTop() + headerOffset);
						// Autosize header children to fill the column header area
						if (item.getLevel() == 2) {
							double levelSum = 0;
							for (var n = 0; n < item.getNestingLevel(); n++) {
								levelSum += this.colSizes.get(n);
							}
							if (!this.innerByColumn && this.showInnerCells) {
								var idx = this.colSizes.count() - 1;
								levelSum += this.colSizes.get(idx);
							}
							comp.setHeight(comp.getHeight() + (this.colSpacingTotal - levelSum));
						}
					}
					// Member headers take valueStep grid columns at their nesting level as the
					// row; summaries also span down to structDepth. Later pages shift the column
					// past the repeated fixed columns.
					if (item.getLevel() == 1) {
						((PivotField) comp).setBandName(item.getName());
						if (k > 0) {
							((CellShape) comp).setBorderParams(
								0,
								(this.colCursor - k) * valueStep + xIndex + (this.cellCols * dataSizeHorizontal),
								item.getNestingLevel(), valueStep, 1
							);
						} else {
							((CellShape) comp).setBorderParams(
								0,
								(this.colCursor - k) * valueStep + xIndex,
								item.getNestingLevel(), valueStep, 1
							);
						}
					} else {
						((CellShape) comp).updateCaption();
						final var level = item.getNestingLevel();
						if (k > 0) {
							((CellShape) comp).setBorderParams(
								0,
								(this.colCursor - k) * valueStep + xIndex + (this.cellCols * dataSizeHorizontal),
								level, valueStep, structDepth - level
							);
						} else {
							((CellShape) comp).setBorderParams(
								0,
								(this.colCursor - k) * valueStep + xIndex,
								level, valueStep, structDepth - level
							);
						}
					}

					// With merging on, a header whose chained height exceeds its own is extended
					// upward over the chain, and its grid bounds grow by the chain span.
					if (this.dirty) {
						var lcb = new IntRef(0);
						var x = ShapeNode.sumChainRight(item, item.getLeft(), lcb);
						if (x > item.getLeft()) {
							// Stretch the header over the rows its chain spans
							comp.setTop(comp.getTop() - x + item.getLeft());
							comp.setHeight(x);
							((CellShape) comp).getBorderStyle().top -= lcb.value;
							((CellShape) comp).getBorderStyle().bottom += lcb.value;
						}
					}
					arrNew.add(comp);

					// Factor out the last column
					if (this.grouped) if (
						(k == 0) && (this.cellCols - 1 == i) &&
						(arrNew.size() > 0)
					) spanFinished.addAll(arrNew);
				}

				// Layout the cells
				if (this.grouped) {
					var nextY = 0.0D;
					for (var j = 0; j < this.rowCount; ++j) {
						var p = largest - comp.getWidth();
						for (var l = 0; l < this.valueCount; ++l) {
							final var cap = (CrossTabCell) this.cells.item(this.blockCols * this.valueCount * j + this.valueCount * this.colCursor + l);
							final var view = cap.copy();
							view.setOwner(getContainerRef());
							if (this.innerByColumn) {
								view.setLeft(p);
								p += view.getWidth();
								if (j > 0) {
									view.setTop(nextY);
								} else {
									view.setTop(this.groupOffset);
								}
								if (l == this.valueCount - 1) {
									nextY = view.getY() + view.getHeight();
								}

								// Again as we have multiple value columns
								if (k > 0) {
									((CellShape) view).setBorderParams(0,
										xIndex + (this.colCursor - k) * this.valueCount + (this.cellCols * this.valueCount) + l,
										j + ySize, 1, 1
									);
								} else {
									((CellShape) view).setBorderParams(0,
										xIndex + (this.colCursor - k) * this.valueCount + l,
										j + ySize, 1, 1
									);
								}
							} else {
								view.setLeft(p);
								if (j > 0) {
									view.setTop(nextY);
								}
								nextY = view.getY() + view.getHeight();

								// Again as we have multiple value rows
								if (k > 0) {
									((CellShape) view).setBorderParams(0,
										xIndex + (this.colCursor - k) + (this.cellCols * dataSizeHorizontal),
										j * this.valueCount + ySize + l, 1, 1
									);
								} else {
									((CellShape) view).setBorderParams(0,
										xIndex + (this.colCursor - k) * dataSizeHorizontal,
										j * this.valueCount + ySize + l, 1, 1
									);
								}
							}
							arrNew2.add(view);
						}
					}
				}
				// colCursor advances past the leaf column just placed, so the loop always reads
				// the next leaf.
				++this.colCursor;

				// If instructed we start a new row
				if ((item.isSelected()) && (i < columns - 1)) {
					// isSelected carries the group's force-new-page flag set in buildColumns;
					// layoutRightward then places the closed ancestors and may break the page.
					if ((this.autoSizeRows && (tree.size() == 0)) || this.grouped) {
						breakRow = item.layoutRightward(outerTracker, largest + this.extraY, arrNew, this.isRightToLeft, this.dirty, dataSizeHorizontal, (k > 0) ? this.cellCols : 0);
						if (this.grouped && this.cellCols > 0 && this.cellCols >= this.colCursor) {
							breakRow = item.layoutRightward(outerTracker, largest + this.extraY, spanFinished, this.isRightToLeft, this.dirty);
						}
					} else {
						breakRow = item.layoutRightward(outerTracker, largest, arrNew, this.isRightToLeft, this.dirty);
					}
				}
				if (breakRow) {
					break;
				}
			}

			// Column header labels and measures
			if (valueOffset != 0) {
				tree.add(arrNew);
			} else {
				// Column group header
				if ((this.autoSizeRows && (tree.size() == 0)) || this.grouped) {
					item.placeRightward(outerTracker, largest + this.extraY, arrNew, this.dirty, dataSizeHorizontal, (k > 0) ? this.cellCols : 0);
				} else {
					item.placeRightward(outerTracker, largest, arrNew, this.dirty, dataSizeHorizontal, (k > 0) ? this.cellCols : 0);
				}

				// After the number of columns placed adjust the following
				this.colLayout.add(this.colCursor - k);
				// With column-wise title nodes, every leaf column on the page gets one label per
				// value, placed left to right from the page start one row below the column header
				// levels.
				if ((this.showInnerCells) && this.innerByColumn) {
					var nextX = outerTracker.getStart();
					var j = xIndex;
					for (var l = k; l < this.colCursor; ++l) {
						final var childA = ((ShapeNode) this.colHeaders.get(l)).getChildren();
						for (var l2 = 0; l2 < this.valueCount; ++l2) {
							final var child = (ShapeNode) childA.get(l2);
							final var view = child.getView();
							final var comp2 = view.copy();
							comp2.setOwner(getContainerRef());

							// Layout the headers
							((CellShape) comp2).updateCaption();

							// Label each measure header for each column group
							if (this.grouped && (l > this.cellCols) && (l > columns)) {
								((CellShape) comp2).setBorderParams(0,
									j + (this.cellCols * dataSizeHorizontal),
									columnDepth + 1, 1, 1
								);
							} else {
								((CellShape) comp2).setBorderParams(0, j, columnDepth + 1, 1, 1);
							}
							++j;
							if ((this.autoSizeRows && (tree.size() == 0)) || this.grouped) {
								comp2.setLeft(nextX + this.extraY);
							} else {
								comp2.setLeft(nextX);
							}

							// Broaden measures to fill the table
							if (this.autoSizeCols) {
								final var idx = this.colSizes.count() - 1;
								comp2.setTop(comp2.getTop() + this.colSpacingTotal - this.colSizes.get(idx));
							}
							arrNew.add(comp2);
							if (this.grouped) {
								if (l < this.cellCols) {
									spanFinished.add(comp2.copy());
								}
							}
							nextX += child.getView().getWidth();
						}
					}
				}
				// Each page adds one shape list to the result, in page order, with the fixed cells
				// kept separately.
				tree.add(arrNew);
				if (arrNew2.size() > 0) {
					this.colBlocksIDsForGroups.add(arrNew2);
				}
			}
		} while (true);
	}

	/** Given the row and column band layout the fixed cells. */
	private void buildGrid (final int columnDepth, final int row) {
		if ((this.grouped)
			&& ((this.rowCount != 0) || (this.cellCols != 0))) {

			this.columnBlocks = new ObjectList(ShapeComponent.class);
			double nextY;
			nextY = this.groupOffset;
			for (var j = 0; j < this.rowCount; ++j) {
				var p = 0.0D;
				var rowOffset = 0.0D;
				for (var k = 0; k < this.cellCols; ++k) {
					rowOffset = 0.0D;
					for (var l = 0; l < this.valueCount; ++l) {
						var cell
							= (CrossTabCell) this.cells.item(this.blockCols * this.valueCount * j + this.valueCount * k + l);
						var view = cell.copy();
						view.setOwner(getContainerRef());
						if (this.innerByColumn) {
							if (k > 0) {
								view.setLeft(p);
							}
							p = view.getX() + view.getWidth();

							// Last value column defines the next row offset
							if (j > 0) {
								view.setTop(nextY);
							}
							if ((k == this.cellCols - 1) && (l == this.valueCount - 1)) {
								nextY = view.getY() + view.getHeight();
							}

							((CellShape) view).setBorderParams(0, k * this.valueCount + columnDepth + l, j + row, 1, 1);
						} else {
							if (k > 0) {
								view.setLeft(p);
							}
							if (l == this.valueCount - 1) {
								p = view.getX() + view.getWidth();
							}

							// Value rows stack below each other
							if (j > 0) {
								view.setTop(rowOffset + nextY);
								rowOffset += view.getHeight();
							}
							if ((k == this.cellCols - 1) && (l == this.valueCount - 1)) {
								nextY = view.getY() + view.getHeight();
							}

							// Again as we have multiple value rows
							((CellShape) view).setBorderParams(0, k + columnDepth, j * this.valueCount + row + l, 1, 1);
						}
						this.columnBlocks.add(view);
					}
				}
			}
		}
	}

	/**
	 * Only parent nodes are reset: their left height goes to 0 and their border angle and vertical
	 * span are cleared, so a page's heights can be summed afresh; leaves keep their measured
	 * heights.
	 */
	private void clearLeftPositions (final ShapeNode tree) {
		final var arr = tree.getChildren();
		for (var i = 0; i < arr.size(); ++i) {
			final ShapeNode child = (ShapeNode) arr.get(i);
			if (child.hasNoChildren()) {
			} else {
				child.setLeft(0.0);
				final var shapeView = child.getView();
				final var bs = shapeView.getBorderStyle();
				if (bs != null) {
					bs.angle = -1;
					bs.top = 0;
					bs.bottom = 0;
				}
				clearLeftPositions(child);
			}
		}
	}

	/**
	 * Mirror of clearLeftPositions for the column tree: parents' right width and horizontal span
	 * are cleared.
	 */
	private void clearRightPositions (final ShapeNode tree) {
		final var arr = tree.getChildren();
		for (var i = 0; i < arr.size(); ++i) {
			final ShapeNode child = (ShapeNode) arr.get(i);
			if (child.hasNoChildren()) {
			} else {
				child.setRight(0.0);
				final var shapeView = child.getView();
				final var bs = shapeView.getBorderStyle();
				if (bs != null) {
					bs.angle = -1;
					bs.left = 0;
					bs.right = 0;
				}
				clearRightPositions(child);
			}
		}
	}

	/**
	 * Counts in pilot mode, which returns the span of an oversized first group rather than 0.
	 */
	private int countFittingForward (final int startIndex, final double sizeRemaining) {
		return fitForward(startIndex, sizeRemaining, true);
	}

	/**
	 * Counts how many leaf rows, starting at startIndex, fit into sizeRemaining, keeping rows
	 * under a collapsed (new-page-by-pivot) ancestor together. With 100 left and four rows of 30
	 * the count is 3, since the fourth needs 30 of the 10 left. The fixed column header growth is
	 * taken off first on grouped layouts and on the first page under autoSizeCols.
	 */
	private int fitForward (final int startIndex, double sizeRemaining, final boolean pilot) {
		if ((this.autoSizeCols && (startIndex == 0)) || this.grouped) {
			sizeRemaining -= this.colSpacingTotal;
		}
		var i = startIndex;
		var fittingCount = 0;
		var numPlaced = 0;
		ShapeNode lastParent = null;

		// Predict how much fits
		while (i < this.blockRows) {
			// With a dummy group on the column side the count stops at one row.
			if ((!this.dummyEnabled) || this.dummyChk) {} else {
				++fittingCount;
				break;
			}

			final var itemStart = (ShapeNode) this.rowHeaders.get(i);
			final var sview = itemStart.getView();
			var cb = sview.getHeight();

			// Compute forward, we might look ahead and pull a levels final field
			var span = 1;
			var currentLevel = -1;
			ShapeNode item2 = itemStart;
			// The nearest collapsed ancestor sets the level whose rows must stay together; an
			// unbroken walk up to a finished node means there is none.
			for (; ; item2 = item2.getParent()) {
				if (item2.isCollapsed()) {
					currentLevel = item2.getNestingLevel();
					break;
				} else if (item2.isFinished()) {
					break;
				}
			}
			double shiftSourceWidth = cb;
			// The following rows under the same ancestor are added in; when the first group on a
			// page does not fit, pilot mode returns the group's span and strict mode returns 0.
			while ((currentLevel > -1) && (this.rowHeaders.length() > i + span)) {
				final var next = (ShapeNode) this.rowHeaders.item(i + span);
				final var nsview = next.getView();
				var lcb = nsview.getHeight();
				var next2 = next;
				while (next2.getNestingLevel() != currentLevel) {
					if (next2.isFinished()) break; else next2 = next2.getParent();
				}
				if (next2 != item2) break;
				shiftSourceWidth += lcb;

				// The first one doesn't fit
				if ((shiftSourceWidth > sizeRemaining) && (numPlaced == 0)) {
					if (pilot) return span;
					return 0;
				}
				++span;
			}
			if (cb < shiftSourceWidth) cb = shiftSourceWidth;
			// Honor the sum length on the level
			var shiftDestWidth = cb;
			final var parentStart = itemStart.getParent();
			// The balancing steps below run only with balanceEnds set.
			if (!this.balanceEnds || (lastParent == parentStart))
				{}
			else {
				lastParent = parentStart;
				for (var iter = parentStart; !iter.isFinished(); iter = iter.getParent()) {
					shiftSourceWidth = iter.getWeight();
					if (shiftSourceWidth > shiftDestWidth) {
						for (var j = OZ.maxInt(iter.getStart(), startIndex); j < i; ++j) {
							final var item_horz_child = (ShapeNode) this.rowHeaders.item(j);
							shiftSourceWidth = shiftSourceWidth - item_horz_child.getLeft();
						}
						if (shiftSourceWidth > shiftDestWidth) { shiftDestWidth = shiftSourceWidth; }
					}
				}
				if (shiftDestWidth > sizeRemaining) { return fittingCount; }
			}
			// A row or group taller than what is left ends the count with the rows already placed.
			if (cb > sizeRemaining) { return fittingCount; }

			// See if an entire sum length fits, do so even if we have too less here
			if (!this.balanceEnds || (numPlaced != 0)) {} else {
				final var left = cb;
				cb = left;
				for (var iter = itemStart.getParent(); !iter.isFinished(); iter = iter.getParent()) {
					shiftDestWidth = iter.getWeight();
					if (shiftDestWidth > cb) {
						var start2 = OZ.maxInt(iter.getStart(), startIndex);
						var endDefine = iter.getEnd();

						// See how much we actually can get
						var shiftWidth = 0.0D;
						var backwards = start2 + 1;
						while (backwards <= endDefine) {
							final var item_horz_child = (ShapeNode) this.rowHeaders.item(backwards);
							shiftWidth += item_horz_child.getLeft();
							if (shiftWidth + left > sizeRemaining) {
								shiftWidth = shiftWidth - item_horz_child.getLeft();
								break;
							}
							++backwards;
						}
						shiftDestWidth = shiftDestWidth - shiftWidth;
						if (shiftDestWidth > cb) { cb = shiftDestWidth; }
					}
				}
				if (cb > left) {
					// Fix the cell heights to fit the sub level
					if (!this.innerByColumn) {
						// A leaf cell for each measure and column
						var im = 0.0;
						if (this.showInnerCells) {
							final var isHeaders = itemStart.getChildren();
							for (var im_0 = 0; im_0 < this.valueCount; ++im_0) {
								final var item_horz_child = (ShapeNode) isHeaders.item(im_0);
								final CellShape shapeView = item_horz_child.getView();
								im += shapeView.getHeight();
							}
							if (im > 0.0) {
								for (var im_0 = 0; im_0 < this.valueCount; ++im_0) {
									final var item_horz_child = (ShapeNode) isHeaders.item(im_0);
									final CellShape headerView = item_horz_child.getView();
									var idp_0 = headerView.getHeight() * cb / im;
									headerView.setHeight(idp_0);
									for (var im_1 = 0; im_1 < this.blockCols; ++im_1) {
										final var avl = (CrossTabCell) this.cells.item(this.blockCols * this.valueCount * i + this.valueCount * im_1 + im_0);
										avl.setHeight(idp_0);
									}
								}
							}
						} else {
							if (this.blockRows > 0) {
								// Every group has data cells for every leaf node, this is one row
								for (var im_0 = 0; im_0 < this.valueCount; ++im_0) {
									final var avl = (CrossTabCell) this.cells.item(this.blockCols * this.valueCount * i + im_0);
									im += avl.getHeight();
								}
								if (im > 0.0) {
									// Either extend or shrink the fields
									for (var im_0 = 0; im_0 < this.valueCount; ++im_0) {
										final var avl = (CrossTabCell) this.cells.item(this.blockCols * this.valueCount * i + im_0);
										var idp_0 = avl.getHeight() * cb / im;
										for (var im_1 = 0; im_1 < this.blockCols; ++im_1) {
											final var avl2 = (CrossTabCell) this.cells.item(this.blockCols * this.valueCount * i + this.valueCount * im_1 + im_0);
											avl2.setHeight(idp_0);
										}
									}
								}
							}
						}
					} else {
						for (var im_0 = 0; im_0 < this.valueCount; ++im_0) {
							for (var im_1 = 0; im_1 < this.blockCols; ++im_1) {
								final var avl = (CrossTabCell) this.cells.item(this.blockCols * this.valueCount * i + this.valueCount * im_1 + im_0);
								avl.setHeight(cb);
							}
						}
					}

					itemStart.setLeft(cb);
				}
			}

			// Subtract the placed height from what is left
			final var bn = 10000.0D;
			sizeRemaining = (sizeRemaining - cb) * bn / bn;

			// Go for the next one
			fittingCount = fittingCount + span;
			// A kept-together group counts as span rows and moves the index past all of them.
			i = i + span;
			++numPlaced;
		}
		return fittingCount;
	}

	/**
	 * Counts columns in pilot mode, as countFittingForward does for rows.
	 */
	private int countFittingBackward(int startIndex, double sizeRemaining) {
		return fitBackward(startIndex, sizeRemaining, true);
	}

	/**
	 * Counts how many leaf columns, starting at startIndex, fit into sizeRemaining, keeping
	 * columns under a collapsed ancestor together. The row header growth extraY is taken off first
	 * on grouped layouts and on the first page under autoSizeRows; with a dummy on the row side
	 * the count stops at one.
	 */
	private int fitBackward (final int startIndex, double sizeRemaining, final boolean pilot) {
		if ((this.autoSizeRows && (startIndex == 0)) || this.grouped) {
			sizeRemaining -= this.extraY;
		}
		var i = startIndex;
		var fittingCount = 0;
		var numPlaced = 0;
		ShapeNode lastParent = null;
		while (i < this.blockCols) {
			if ((!this.dummyEnabled) || (!this.dummyChk)) {} else {
				++fittingCount;
				break;
			}
			final var itemStart = (ShapeNode) this.colHeaders.get(i);
			final var sview = itemStart.getView();
			var cb = sview.getWidth();
			var span = 1;
			var currentLevel = -1;

			// Find the level for which we look for the width
			ShapeNode item2 = itemStart;
			for (; ; item2 = item2.getParent()) {
				if (item2.isCollapsed()) {
					currentLevel = item2.getNestingLevel();
					break;
				} else if (item2.isFinished()) {
					break;
				}
			}

			// Compute forward for this level, we might look ahead and pull one levels final field
			var shiftSourceWidth = cb;
			// The following columns under the same collapsed ancestor are added in; an oversized
			// first group returns its span in pilot mode and 0 otherwise.
			while ((currentLevel > -1) && (this.colHeaders.length() > i + span)) {
				final var next2 = (ShapeNode) this.colHeaders.item(i + span);
				final var nsview = next2.getView();
				var lcb = nsview.getWidth();
				var next = next2;
				while (next.getNestingLevel() != currentLevel)
					if (next.isFinished()) break; else next = next.getParent();
				if (next != item2) break;
				shiftSourceWidth += lcb;

				// The first one doesn't fit
				if ((shiftSourceWidth > sizeRemaining) && (numPlaced == 0)) {
					if (pilot) return span;
					return 0;
				}
				++span;
			}

			// Head level maximum width
			if (cb < shiftSourceWidth) cb = shiftSourceWidth;
			// Honor the sum length on the level
			var shiftDestWidth = cb;
			final var parentStart = itemStart.getParent();
			if (!this.balanceEnds || (lastParent == parentStart))
				{}
			else {
				lastParent = parentStart;
				for (var iter = parentStart; !iter.isFinished(); iter = iter.getParent()) {
					shiftSourceWidth = iter.getWeight();
					if (shiftSourceWidth > shiftDestWidth) {
						var start2 = OZ.maxInt(iter.getStart(), startIndex);
						for (var j = start2; j < i; ++j) {
							final var child2Item_horz = (ShapeNode) this.colHeaders.item(j);
							shiftSourceWidth = shiftSourceWidth - child2Item_horz.getRight();
						}
						if (shiftSourceWidth > shiftDestWidth) { shiftDestWidth = shiftSourceWidth; }
					}
				}

				// Stop if the sum line does not fit
				if (shiftDestWidth > sizeRemaining) { return fittingCount; }
			}

			// Leave if we run out of space
			if (cb > sizeRemaining) { return fittingCount; }

			// See if an entire sum length fits, do so even if we have no more space here to place
			if (!this.balanceEnds || (numPlaced != 0)) {} else {
				final var left = cb;
				cb = left;

				// From nearest parent up to the top element
				for (var iter = itemStart.getParent(); !iter.isFinished(); iter = iter.getParent()) {
					shiftDestWidth = iter.getWeight();
					if (shiftDestWidth > cb) {
						var start2 = OZ.maxInt(iter.getStart(), startIndex);
						var endDefine = iter.getEnd();

						// See how much of the sum width we can get
						var shiftWidth = 0.0D;
						var backwards = start2 + 1;
						while (backwards <= endDefine) {
							final var child2Item_horz = (ShapeNode) this.colHeaders.item(backwards);
							shiftWidth += child2Item_horz.getRight();
							if (shiftWidth + left > sizeRemaining) {
								shiftWidth -= child2Item_horz.getRight();
								break;
							}
							++backwards;
						}
						shiftDestWidth -= shiftWidth;
						if (shiftDestWidth > cb) {
							cb = shiftDestWidth;
						}
					}
				}
				if (cb > left) {
					// Fix the field widths to fit the sub level
					if (!this.innerByColumn) {
						for (var im = 0; im < this.valueCount; ++im) {
							for (var im_1 = 0; im_1 < this.blockRows; ++im_1) {
								final var avl = (CrossTabCell) this.cells.item(this.blockCols * this.valueCount * im_1 + this.valueCount * i + im);
								avl.setWidth(cb);
							}
						}
					} else {
						// Match the parent columns to the width
						var im = 0.0D;
						if (this.showInnerCells) {
							var childX = itemStart.getChildren();
							for (var im_2 = 0; im_2 < this.valueCount; ++im_2) {
								final var child2Item_horz = (ShapeNode) childX.item(im_2);
								final CellShape child2View_horz = child2Item_horz.getView();
								im += child2View_horz.getWidth();
							}
							if (im > 0.0D) {
								for (var im_2 = 0; im_2 < this.valueCount; ++im_2) {
									final var child2Item_horz = (ShapeNode) childX.item(im_2);
									final CellShape cellcmp = child2Item_horz.getView();
									final var ws = cellcmp.getWidth();
									var idp_0 = ws * cb / im;
									cellcmp.setWidth(idp_0);
									for (var rowIndex = 0; rowIndex < this.blockRows; ++rowIndex) {
										final var fff = (CrossTabCell) this.cells.item(this.blockCols * this.valueCount * rowIndex + this.valueCount * i + im_2);
										fff.setWidth(idp_0);
									}
								}
							}
						} else {
							// Every group has data cells for every leaf node, this is one column
							if (this.blockRows > 0) {
								for (var im_2 = 0; im_2 < this.valueCount; ++im_2) {
									final var avl = (CrossTabCell) this.cells.item(this.valueCount * i + im_2);
									final var ws = avl.getWidth();
									im += ws;
								}
								if (im > 0.0D) {
									for (var im_2 = 0; im_2 < this.valueCount; ++im_2) {
										final var avl = (CrossTabCell) this.cells.item(this.valueCount * i + im_2);
										final var as = avl.getWidth();
										var idp_0 = as * cb / im;
										for (var im_3 = 0; im_3 < this.blockRows; ++im_3) {
											final var avl2 = (CrossTabCell) this.cells.item(this.blockCols * this.valueCount * im_3 + this.valueCount * i + im_2);
											avl2.setWidth(idp_0);
										}
									}
								}
							}
						}
					}

					itemStart.setRight(cb);
				}
			}

			// Scale back the width left after the layout
			final var bn = 10000.0D;
			sizeRemaining = (sizeRemaining - cb) * bn / bn;

			// Go for the next horizontally
			fittingCount = fittingCount + span;
			// A kept-together group counts as span columns and moves the index past all of them.
			i = i + span;
			++numPlaced;
		}
		return fittingCount;
	}

	/** Lays out the cells for every row group and column group. */
	private void buildRows (
			final int columnDepth, final int row,
			final ObjectList idx_row1, final ObjectList idx_columnGroupNode) {
		var rowgem = 0;
		this.resultRows = new ObjectList(ObjectList.class);
		this.rowCursor = 0;
		final var sizeHolder = new StringRef(new DoubleArray());

		var mx = new ObjectList(DoubleArray.class, idx_columnGroupNode.size());
		for (var y = 0; y < idx_row1.size(); ++y) {
			var cellsRow = new ObjectList(ObjectList.class);

			this.colCursor = 0;
			for (var x = 0; x < idx_columnGroupNode.size(); ++x) {
				// We need to restore where we were if we wrap
				this.rowCursor = rowgem;
				// The first row page measures the column edges for fit to right margin; later row
				// pages reuse the edges stored in mx for the same column page.
				if (y == 0) {
					sizeHolder.value = null;
				} else {
					sizeHolder.value = mx.get(x);
				}
				layoutCells(
					y, x, cellsRow,
					columnDepth, row, idx_row1, idx_columnGroupNode, sizeHolder
				);
				mx.set(x, sizeHolder.value);
			}

			rowgem = this.rowCursor;
			this.resultRows.add(cellsRow);
		}
	}

// Lays out the cells of a cross-tab shape block by block.

    /**
     * Lays out one block of cells together with its guide cells and adds the placed shapes
     * to {@code shapesOut}.
     */
    private void layoutCells(
        int bx0,
        int by0,
        ObjectList shapesOut,
        int ox,
        int oy,
        ObjectList rowVec,
        ObjectList colVec,
        StringRef errStr)
    {
        int i, j;
        document.settings.checkInterrupt();

        ExtentTracker trackerTmp = new ExtentTracker();
        ObjectList newVec = new ObjectList(ShapeComponent.class);

        // Register a new logical level for the cells of this block.
        int cellLogicalLevel = CellShape.nextId();
        document.names.put(cellLogicalLevel, getName());

        double x;
        double y;
        double lastHeight = 0.0;
        double wBlkLast = 0.0;
        double blocksHeight = 0.0;
        double blocksWidth = 0.0;

        int endOfBlockCellCols = (innerByColumn ? 1 : valueCount);
        int maxX = 0;

        // blocksHeight is the height of the fixed rows and blocksWidth the width of the fixed
        // columns, read from the first column and first row of cells.
        for (i = 0; i < rowCount; i++) {
            for (j = 0; j < endOfBlockCellCols; j++) {
                blocksHeight += ((ShapeComponent) (cells.elementAt(
                    blockCols * valueCount * i + j))).getHeight();
            }
        }

        endOfBlockCellCols = (innerByColumn ? valueCount : 1);
        for (i = 0; i < cellCols; i++) {
            for (j = 0; j < endOfBlockCellCols; j++) {
                blocksWidth += ((ShapeComponent) (cells.elementAt(valueCount * i + j)))
                    .getWidth();
            }
        }

        // The first block, and every block in continuous mode, uses startBounds; otherwise the
        // vertical range comes from startBounds only on the first row page and the horizontal
        // range only on the first column page.
        if ((bx0 == 0 && by0 == 0) || this.continuous) {
            trackerTmp.setCursor(this.startBounds.getCursor());
            trackerTmp.setEnd(this.startBounds.getEnd());
            trackerTmp.setStart(this.startBounds.getStart());
            trackerTmp.setLimit(this.startBounds.getLimit());
        } else if (bx0 == 0) {
            trackerTmp.setCursor(this.startBounds.getCursor());
            trackerTmp.setEnd(this.startBounds.getEnd());
            trackerTmp.setStart(this.endBounds.getStart());
            trackerTmp.setLimit(this.endBounds.getLimit());
        } else if (by0 == 0) {
            trackerTmp.setCursor(this.endBounds.getCursor());
            trackerTmp.setEnd(this.endBounds.getEnd());
            trackerTmp.setStart(this.startBounds.getStart());
            trackerTmp.setLimit(this.startBounds.getLimit());
        } else {
            trackerTmp.setCursor(this.endBounds.getCursor());
            trackerTmp.setEnd(this.endBounds.getEnd());
            trackerTmp.setStart(this.endBounds.getStart());
            trackerTmp.setLimit(this.endBounds.getLimit());
        }

        x = trackerTmp.getStart();
        y = trackerTmp.getCursor();

        // width is the number of leaf rows on this row page and height the number of leaf columns
        // on this column page.
        int width = columnSizes.get(bx0);
        int height = colLayout.get(by0);

        int blockYOffset = 0;
        int blockXOffset = 0;

        // On grouped layouts every block repeats the headers, so data always starts after ox
        // columns and oy rows; otherwise only blocks on the first row or column page hold headers
        // on that side.
        if ( this.grouped) {
            blockXOffset = ox;
            blockYOffset = oy;
        } else {
            if (by0 == 0) blockXOffset = ox;
            if (bx0 == 0) blockYOffset = oy;
        }

        // Fit to right margin runs only when not in export mode: on every column page for 2 and
        // only on the last for 1.
        boolean tracking = false;
        if (fitToRightMargin != 0 && !isRightToLeft) {
            if(fitToRightMargin == 2)
                tracking = true;
            else if(fitToRightMargin == 1){
                if(by0 == (colVec.size() - 1))
                    tracking = true;
            }
        }
        // maxX is the number of grid column edges of the block: header columns plus the page's
        // columns plus the repeated fixed columns on later pages, plus one. With ox 2 and five
        // columns on the first page it is 8; column-wise values multiply the data columns by
        // valueCount.
        if (tracking && bx0 == 0) {
            if (!innerByColumn) {
                maxX = (by0 > 0 ? this.cellCols : 0) + height + blockXOffset + 1;
            } else {
                maxX = ((by0 > 0 ? this.cellCols : 0) + height) * valueCount + blockXOffset
                        + 1;
            }
            errStr.value = new DoubleArray();
        }

        // A block without headers or toggles only moves its data by baseOffset or groupOffset;
        // blocks with them place the toggles and move the data past the fixed rows and columns
        // they repeat.
        if ((!this.grouped) && (bx0 != 0 || by0 != 0)) {
            if (by0 == 0) {
                x += baseOffset;
            } else {
                if (bx0 == 0) {
                    y += groupOffset;
                }
            }
        } else {
            placeCells(trackerTmp, newVec, bx0, by0, cellLogicalLevel, ox, oy, tracking && bx0 == 0 ? (DoubleArray)errStr.value : null);
            x += baseOffset + (by0 == 0 ? 0 : blocksWidth);
            y += groupOffset + (bx0 == 0 ? 0 : blocksHeight);
        }

        int blockGroupHeight = 0;
        int blockCount, borderID;

        ObjectList guideAdditionAgg = null;
        ObjectList labelAdditionAgg = null;

        ShapeComponent b, c;
        // On grouped layouts the row headers of this row page and the column headers of this
        // column page are copied into every block, with bounds reassigned to the block's level.
        if (this.grouped) {
            ObjectList pRowVec = (ObjectList) rowVec.get(bx0);
            if (this.rowBlocksIDsForGroups.size() > 0)
                guideAdditionAgg = (ObjectList) rowBlocksIDsForGroups
                    .get(
                        bx0);
            ObjectList pColVec = (ObjectList) colVec.get(by0);
            if (this.colBlocksIDsForGroups.size() > 0)
                labelAdditionAgg = (ObjectList) colBlocksIDsForGroups
                    .get(
                        by0);
            blockCount = pRowVec.size();
            // There are guide cells to be laid out.
            if (this.borderMode != 0 && blockCount > 0) {
                borderID = 1;
                ShapeBounds last = ((CellShape) pRowVec.get(
                                blockCount - borderID)).getBorderStyle();
                bottomEdge = last.top + last.bottom;
                blockGroupHeight = last.top;
            }
            for (i = 0; i < blockCount; i++) {
                // Clone the original cell for this block.
                b = (CellShape) pRowVec.get(i);
                c = b.copy();
                c.setContainerRef(getContainerRef());
                ShapeBounds ot = ((CellShape) b)
                .getBorderStyle();
                if (ot != null)
                    ((CellShape) c).setBounds(cellLogicalLevel, ot.left, ot.top, ot.right, ot.bottom);
                ShapeBounds t = ((CellShape) c).getBorderStyle();

                c.setTop(trackerTmp.getCursor() + c.getTop());
                c.setLeft(trackerTmp.getStart() + c.getLeft());

                // Apply the border settings
                if (this.borderMode != 0) {
                    CellShape cs = (CellShape)c;
                    if (this.borderMode == 1) {
                        if (t.top == 0 && bx0 == 0) {
                            cs.setTopSpacing(this.getOffsetsA());
                            cs.setTopSeries(this.getHandleA());
                            cs.setTopMargin(this.getVerticalCellMargin());
                            if (t.left == 0 && by0 == 0) {
                                cs.setTopRange(this.getBackgroundColour());
                            }
                        }
                        if (t.left == 0 && by0 == 0) {
                            cs.setLeftSpacing(this.getOffsetsB());
                            cs.setLeftSeries(this.getHandleB());
                            cs.setLeftMargin(this.getHorizontalCellMargin());
                        }
                        if (t.top + t.bottom == bottomEdge && bx0 == rowVec.size() - 1) {
                            cs.setBottomSpacing(this.getOffsetsC());
                            cs.setBottomSeries(this.getVerticalCellBorder());
                            cs.setBottomMargin(this.getVerticalCellPadding());
                            if (t.left == 0 && by0 == 0) {
                                cs.setLeftRange(this.getTextColour());
                            }
                        }
                    } else if (this.borderMode == 2) {
                        if (t.top == 0) {
                            cs.setTopSpacing(this.getOffsetsA());
                            cs.setTopSeries(this.getHandleA());
                            cs.setTopMargin(this.getVerticalCellMargin());
                            if (t.left == 0) {
                                cs.setTopRange(this.getBackgroundColour());
                            }
                        }
                        if (t.left == 0) {
                            cs.setLeftSpacing(this.getOffsetsB());
                            cs.setLeftSeries(this.getHandleB());
                            cs.setLeftMargin(this.getHorizontalCellMargin());
                        }
                        if (t.top + t.bottom == bottomEdge) {
                            cs.setBottomSpacing(this.getOffsetsC());
                            cs.setBottomSeries(this.getVerticalCellBorder());
                            cs.setBottomMargin(this.getVerticalCellPadding());
                            if (t.left == 0) {
                                cs.setLeftRange(this.getTextColour());
                            }
                        }
                    }
                }
                // The left and right x of each shape are recorded under its grid column indexes
                // for the margin fit below.
                if (tracking && bx0 == 0) {
                    ((DoubleArray)errStr.value).set(t.left,
                            c.getLeft());
                    ((DoubleArray)errStr.value).set(t.left + t.right,
                            c.getLeft() + c.getWidth());
                }
                newVec.add(c);
            }
            blockCount = pColVec.size();
            // There are guide cells to be laid out.
            if (this.borderMode != 0 && blockCount > 0) {
                borderID = 1;
                ShapeBounds last = ((CellShape) pColVec.get(
                                blockCount - borderID)).getBorderStyle();
                // maxBottom is the right grid edge of the last column header; cells reaching it on
                // the last column page get the right border parts.
                maxBottom = last.left + last.right;
                int lastColumnLeft = last.left;
            }
            for (i = 0; i < blockCount; i++) {
                // Clone the original cell for this block.
                b = (CellShape) pColVec.get(i);
                c = b.copy();
                c.setContainerRef(getContainerRef());
                ShapeBounds ot = ((CellShape) b)
                .getBorderStyle();
                if (ot != null)
                    ((CellShape) c).setBounds(cellLogicalLevel, ot.left, ot.top, ot.right, ot.bottom);
                ShapeBounds t = ((CellShape) c).getBorderStyle();
                c.setTop(trackerTmp.getCursor() + c.getTop());
                c.setLeft(trackerTmp.getStart() + c.getLeft());
                // Apply the border settings
                if (this.borderMode != 0) {
                    CellShape cs = (CellShape)c;
                    if (this.borderMode == 1) {

                        if (t.top == 0 && bx0 == 0) {
                            cs.setTopSpacing(this.getOffsetsA());
                            cs.setTopSeries(this.getHandleA());
                            cs.setTopMargin(this.getVerticalCellMargin());
                            if (t.left == 0 && by0 == 0) {
                                cs.setTopRange(this.getBackgroundColour());
                            }
                            if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                cs.setRightRange(this.getForegroundColour());
                            }
                        }
                        if (t.left == 0 && by0 == 0) {
                            cs.setLeftSpacing(this.getOffsetsB());
                            cs.setLeftSeries(this.getHandleB());
                            cs.setLeftMargin(this.getHorizontalCellMargin());
                        }
                        if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                            cs.setRightSpacing(this.getOffsetsD());
                            cs.setRightSeries(this.getHorizontalCellBorder());
                            cs.setRightMargin(this.getHorizontalCellPadding());
                        }
                    } else if (this.borderMode == 2) {
                        if (t.top == 0) {
                            cs.setTopSpacing(this.getOffsetsA());
                            cs.setTopSeries(this.getHandleA());
                            cs.setTopMargin(this.getVerticalCellMargin());
                            if (t.left == 0) {
                                cs.setTopRange(this.getBackgroundColour());
                            }
                            if (t.left + t.right == maxBottom) {
                                cs.setRightRange(this.getForegroundColour());
                            }
                        }
                        if (t.left == 0) {
                            cs.setLeftSpacing(this.getOffsetsB());
                            cs.setLeftSeries(this.getHandleB());
                            cs.setLeftMargin(this.getHorizontalCellMargin());
                        }
                        if (t.left + t.right == maxBottom) {
                            cs.setRightSpacing(this.getOffsetsD());
                            cs.setRightSeries(this.getHorizontalCellBorder());
                            cs.setRightMargin(this.getHorizontalCellPadding());
                        }
                    }
                }
                if (tracking && bx0 == 0) {
                    ((DoubleArray)errStr.value).set(t.left,
                            c.getLeft());
                    ((DoubleArray)errStr.value).set(t.left + t.right,
                            c.getLeft() + c.getWidth());
                }
                newVec.add(c);
            }

            // Row guide cells
            if (by0 != 0) {
                int tv = 0;
                if (guideAdditionAgg != null)
                    tv = guideAdditionAgg.size();
                for (i = 0; i < tv; i++) {
                    c = (ShapeComponent) guideAdditionAgg.get(i);

                    ShapeComponent tmpB = ((CellShape) c).copy();
                    tmpB.setContainerRef(getContainerRef());

                    // Copy the original bounds to the clone
                    ShapeBounds ot = ((CellShape) c)
                    .getBorderStyle();
                    if (ot != null)
                        ((CellShape) tmpB).setBounds(cellLogicalLevel, ot.left, ot.top, ot.right, ot.bottom);
                    ShapeBounds t = ((CellShape) tmpB).getBorderStyle();
                    b = tmpB;
                    b.setTop(trackerTmp.getCursor() + b.getTop());
                    b.setLeft(trackerTmp.getStart() + b.getLeft());

                    // Apply the border settings
                    if (this.borderMode != 0) {
                        CellShape cs = (CellShape)b;

                        // Per-cell
                        if (this.borderMode == 1) {
                            if (t.top == 0 && bx0 == 0) {
                                cs.setTopSpacing(this.getOffsetsA());
                                cs.setTopSeries(this.getHandleA());
                                cs.setTopMargin(this.getVerticalCellMargin());
                                if (t.left == 0 && by0 == 0) {
                                    cs.setTopRange(this.getBackgroundColour());
                                }
                                if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                    cs.setRightRange(this.getForegroundColour());
                                }
                            }
                            if (t.left == 0 && by0 == 0) {
                                cs.setLeftSpacing(this.getOffsetsB());
                                cs.setLeftSeries(this.getHandleB());
                                cs.setLeftMargin(this.getHorizontalCellMargin());
                            }
                            if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                cs.setRightSpacing(this.getOffsetsD());
                                cs.setRightSeries(this.getHorizontalCellBorder());
                                cs.setRightMargin(this.getHorizontalCellPadding());
                            }
                            if (t.top == blockGroupHeight && bx0 == rowVec.size() - 1) {
                                cs.setBottomSpacing(this.getOffsetsC());
                                cs.setBottomSeries(this.getVerticalCellBorder());
                                cs.setBottomMargin(this.getVerticalCellPadding());
                                if (t.left == 0 && by0 == 0) {
                                    cs.setLeftRange(this.getTextColour());
                                }
                                if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                    cs.setBottomRange(this.getBorderColour());
                                }
                            }
                        } else if (this.borderMode == 2) {
                            if (t.top == 0) {
                                cs.setTopSpacing(this.getOffsetsA());
                                cs.setTopSeries(this.getHandleA());
                                cs.setTopMargin(this.getVerticalCellMargin());
                                if (t.left == 0) {
                                    cs.setTopRange(this.getBackgroundColour());
                                }
                                if (t.left + t.right == maxBottom) {
                                    cs.setRightRange(this.getForegroundColour());
                                }
                            }
                            if (t.left == 0) {
                                cs.setLeftSpacing(this.getOffsetsB());
                                cs.setLeftSeries(this.getHandleB());
                                cs.setLeftMargin(this.getHorizontalCellMargin());
                            }
                            if (t.left + t.right == maxBottom) {
                                cs.setRightSpacing(this.getOffsetsD());
                                cs.setRightSeries(this.getHorizontalCellBorder());
                                cs.setRightMargin(this.getHorizontalCellPadding());
                            }
                            if (t.top + t.bottom == bottomEdge) {
                                cs.setBottomSpacing(this.getOffsetsC());
                                cs.setBottomSeries(this.getVerticalCellBorder());
                                cs.setBottomMargin(this.getVerticalCellPadding());
                                if (t.left == 0) {
                                    cs.setLeftRange(this.getTextColour());
                                }
                                if (t.left + t.right == maxBottom) {
                                    cs.setBottomRange(this.getBorderColour());
                                }
                            }
                        }
                    }
                    if (tracking && bx0 == 0) {
                        ((DoubleArray)errStr.value).set(t.left,
                                b.getLeft());
                        ((DoubleArray)errStr.value).set(t.left + t.right,
                                b.getLeft() + b.getWidth());
                    }
                    newVec.add(b);
                }
            }

            // Column guide cells
            if (bx0 != 0) {
                int tv = 0;
                if (labelAdditionAgg != null)
                    tv = labelAdditionAgg.size();

                for (i = 0; i < tv; i++) {
                    c = (ShapeComponent) labelAdditionAgg.get(i);

                    ShapeComponent tmpB = ((CellShape) c).copy();
                    tmpB.setContainerRef(getContainerRef());

                    // Copy the original bounds to the clone
                    ShapeBounds ot = ((CellShape) c)
                    .getBorderStyle();
                    if (ot != null)
                        ((CellShape) tmpB).setBounds(cellLogicalLevel, ot.left, ot.top, ot.right, ot.bottom);
                    ShapeBounds t = ((CellShape) tmpB).getBorderStyle();
                    b = tmpB;
                    b.setTop(trackerTmp.getCursor() + b.getTop());
                    b.setLeft(trackerTmp.getStart() + b.getLeft());

                    // Apply the border settings
                    if (this.borderMode != 0) {
                        CellShape cs = (CellShape)b;

                        if (this.borderMode == 1) {
                            if (t.top == 0 && bx0 == 0) {
                                cs.setTopSpacing(this.getOffsetsA());
                                cs.setTopSeries(this.getHandleA());
                                cs.setTopMargin(this.getVerticalCellMargin());
                                if (t.left == 0 && by0 == 0) {
                                    cs.setTopRange(this.getBackgroundColour());
                                }
                                if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                    cs.setRightRange(this.getForegroundColour());
                                }
                            }
                            if (t.left == 0 && by0 == 0) {
                                cs.setLeftSpacing(this.getOffsetsB());
                                cs.setLeftSeries(this.getHandleB());
                                cs.setLeftMargin(this.getHorizontalCellMargin());
                            }
                            if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                cs.setRightSpacing(this.getOffsetsD());
                                cs.setRightSeries(this.getHorizontalCellBorder());
                                cs.setRightMargin(this.getHorizontalCellPadding());
                            }
                        } else if (this.borderMode == 2) {
                            if (t.top == 0) {
                                cs.setTopSpacing(this.getOffsetsA());
                                cs.setTopSeries(this.getHandleA());
                                cs.setTopMargin(this.getVerticalCellMargin());
                                if (t.left == 0) {
                                    cs.setTopRange(this.getBackgroundColour());
                                }
                                if (t.left + t.right == maxBottom) {
                                    cs.setRightRange(this.getForegroundColour());
                                }
                            }
                            if (t.left == 0) {
                                cs.setLeftSpacing(this.getOffsetsB());
                                cs.setLeftSeries(this.getHandleB());
                                cs.setLeftMargin(this.getHorizontalCellMargin());
                            }
                            if (t.left + t.right == maxBottom) {
                                cs.setRightSpacing(this.getOffsetsD());
                                cs.setRightSeries(this.getHorizontalCellBorder());
                                cs.setRightMargin(this.getHorizontalCellPadding());
                            }
                        }
                    }

                    newVec.add(b);
                }
            }

            // Block guide cells
            if (bx0 != 0 && by0 != 0) {
                int tv = 0;
                if (this.columnBlocks != null) tv = this.columnBlocks.size();

                for (i = 0; i < tv; i++) {
                    c = (ShapeComponent) this.columnBlocks.get(
                            i);

                    ShapeComponent tmpB = ((CellShape) c).copy();
                    tmpB.setContainerRef(getContainerRef());

                    // Copy the original bounds to the clone
                    ShapeBounds ot = ((CellShape) c)
                    .getBorderStyle();
                    if (ot != null)
                        ((CellShape) tmpB).setBounds(cellLogicalLevel, ot.left, ot.top, ot.right, ot.bottom);
                    ((CellShape) tmpB).getBorderStyle();
                    b = tmpB;
                    b.setTop(trackerTmp.getCursor() + b.getTop());
                    b.setLeft(trackerTmp.getStart() + b.getLeft());

                    newVec.add(b);
                }
            }
        } else {
            // Without grouping, the row headers are placed only on the first column page and are
            // moved in place rather than copied; each row page's headers are used by only that one
            // block.
            if (by0 == 0) { // calculate the new grid label outlines
                ObjectList pRowVec = (ObjectList) rowVec.get(bx0);
                blockCount = pRowVec.size();
                // There are guide cells to be laid out.
                if (this.borderMode != 0 && blockCount > 0) {
                    borderID = 1;
                    ShapeBounds last = ((CellShape) pRowVec.get(
                                    blockCount - borderID)).getBorderStyle();
                    bottomEdge = last.top + last.bottom;
                    if (bx0 != 0) {
                        // Later row pages have no column header rows, so the grid rows of the
                        // headers shift up by oy.
                        bottomEdge = bottomEdge - oy;
                    }
                }
                for (i = 0; i < blockCount; i++) {
                    b = (CellShape) pRowVec.get(i);

                    b.setTop(trackerTmp.getCursor() + b.getTop());
                    b.setLeft(trackerTmp.getStart() + b.getLeft());

                    // Move the label bounds to this level and shift them back by the block offset
                    ShapeBounds ot = ((CellShape) b)
                    .getBorderStyle();
                    if (ot != null) {
                        ot.angle = cellLogicalLevel;
                        if (bx0 != 0) {
                            ot.top = ot.top - oy;
                        }
                    }

                    // Apply the border settings
                    if (this.borderMode != 0) {
                        CellShape cs = (CellShape)b;

                        if (this.borderMode == 1) {
                            if (ot.top == 0 && bx0 == 0) {
                                cs.setTopSpacing(this.getOffsetsA());
                                cs.setTopSeries(this.getHandleA());
                                cs.setTopMargin(this.getVerticalCellMargin());
                                if (ot.left == 0 && by0 == 0) {
                                    cs.setTopRange(this.getBackgroundColour());
                                }
                            }
                            if (ot.left == 0 && by0 == 0) {
                                cs.setLeftSpacing(this.getOffsetsB());
                                cs.setLeftSeries(this.getHandleB());
                                cs.setLeftMargin(this.getHorizontalCellMargin());
                            }
                            if (ot.top + ot.bottom == bottomEdge && bx0 == rowVec.size() - 1) {
                                cs.setBottomSpacing(this.getOffsetsC());
                                cs.setBottomSeries(this.getVerticalCellBorder());
                                cs.setBottomMargin(this.getVerticalCellPadding());
                                if (ot.left == 0 && by0 == 0) {
                                    cs.setLeftRange(this.getTextColour());
                                }
                            }
                        } else if (this.borderMode == 2) {
                            if (ot.top == 0) {
                                cs.setTopSpacing(this.getOffsetsA());
                                cs.setTopSeries(this.getHandleA());
                                cs.setTopMargin(this.getVerticalCellMargin());
                                if (ot.left == 0) {
                                    cs.setTopRange(this.getBackgroundColour());
                                }
                            }
                            if (ot.left == 0) {
                                cs.setLeftSpacing(this.getOffsetsB());
                                cs.setLeftSeries(this.getHandleB());
                                cs.setLeftMargin(this.getHorizontalCellMargin());
                            }
                            if (ot.top + ot.bottom == bottomEdge) {
                                cs.setBottomSpacing(this.getOffsetsC());
                                cs.setBottomSeries(this.getVerticalCellBorder());
                                cs.setBottomMargin(this.getVerticalCellPadding());
                                if (ot.left == 0) {
                                    cs.setLeftRange(this.getTextColour());
                                }
                            }
                        }
                    }
                    if (tracking && bx0 == 0) {
                        ((DoubleArray)errStr.value).set(ot.left,
                                b.getLeft());
                        ((DoubleArray)errStr.value).set(ot.left + ot.right,
                                b.getLeft() + b.getWidth());
                    }
                    newVec.add(b);
                }
            }
            if (bx0 == 0) { // calculate the new column label outlines
                ObjectList pColVec = (ObjectList) colVec.get(by0);
                blockCount = pColVec.size();
                // There are guide cells to be laid out.
                if (this.borderMode != 0 && blockCount > 0) {
                    borderID = 1;
                    ShapeBounds last = ((CellShape) pColVec.get(
                                    blockCount - borderID)).getBorderStyle();
                    maxBottom = last.left + last.right;
                    if (by0 != 0) {
                        // Later column pages have no row header columns, so the grid columns of
                        // the headers shift left by ox.
                        maxBottom = maxBottom - ox;
                    }
                }
                for (i = 0; i < blockCount; i++) {
                    b = (CellShape) pColVec.get(i);

                    b.setTop(trackerTmp.getCursor() + b.getTop());
                    b.setLeft(trackerTmp.getStart() + b.getLeft());

                    // Move the label bounds to this level and shift them back by the block offset
                    ShapeBounds ot = ((CellShape) b)
                    .getBorderStyle();
                    if (ot != null) {
                        ot.angle = cellLogicalLevel;
                        if (by0 != 0) {
                            ot.left = ot.left - ox;
                        }
                    }


                    // Apply the border settings
                    if (this.borderMode != 0) {
                        CellShape cs = (CellShape)b;

                        if (this.borderMode == 1) {
                            if (ot.top == 0 && bx0 == 0) {
                                cs.setTopSpacing(this.getOffsetsA());
                                cs.setTopSeries(this.getHandleA());
                                cs.setTopMargin(this.getVerticalCellMargin());
                                if (ot.left == 0 && by0 == 0) {
                                    cs.setTopRange(this.getBackgroundColour());
                                }
                                if (ot.left + ot.right == maxBottom && by0 == colVec.size() - 1) {
                                    cs.setRightRange(this.getForegroundColour());
                                }
                            }
                            if (ot.left == 0 && by0 == 0) {
                                cs.setLeftSpacing(this.getOffsetsB());
                                cs.setLeftSeries(this.getHandleB());
                                cs.setLeftMargin(this.getHorizontalCellMargin());
                            }
                            if (ot.left + ot.right == maxBottom && by0 == colVec.size() - 1) {
                                cs.setRightSpacing(this.getOffsetsD());
                                cs.setRightSeries(this.getHorizontalCellBorder());
                                cs.setRightMargin(this.getHorizontalCellPadding());
                            }
                        } else if (this.borderMode == 2) {
                            if (ot.top == 0) {
                                cs.setTopSpacing(this.getOffsetsA());
                                cs.setTopSeries(this.getHandleA());
                                cs.setTopMargin(this.getVerticalCellMargin());
                                if (ot.left == 0) {
                                    cs.setTopRange(this.getBackgroundColour());
                                }
                                if (ot.left + ot.right == maxBottom) {
                                    cs.setRightRange(this.getForegroundColour());
                                }
                            }
                            if (ot.left == 0) {
                                cs.setLeftSpacing(this.getOffsetsB());
                                cs.setLeftSeries(this.getHandleB());
                                cs.setLeftMargin(this.getHorizontalCellMargin());
                            }
                            if (ot.left + ot.right == maxBottom) {
                                cs.setRightSpacing(this.getOffsetsD());
                                cs.setRightSeries(this.getHorizontalCellBorder());
                                cs.setRightMargin(this.getHorizontalCellPadding());
                            }
                        }
                    }
                    if (tracking && bx0 == 0) {
                        ((DoubleArray)errStr.value).put(ot.left,
                                b.getLeft());
                        ((DoubleArray)errStr.value).put(ot.left + ot.right,
                                b.getLeft() + b.getWidth());
                    }
                    newVec.add(b);
                }
            }
        }

        /**
         * Actual value cells.
         */
        double xStart = x;
        double yStart = y;
        // With values in rows, the loops run column by column: y grows through each value cell of
        // each row and x moves by the last cell's width per column. The cells themselves are
        // placed, not copies, and each belongs to exactly one block.
        if (!this.innerByColumn) {
            // Columns outer loop
            for (int i0 = colCursor, i0End = colCursor + height; i0 < i0End; i0++) {
                // Rows next loop in
                for (int j0 = this.rowCursor, j0End = this.rowCursor + width; j0 < j0End; j0++) {
                    // Cells of each row
                    for (int k = 0; k < valueCount; k++) {
                        // Index of the source cell
                        int cell = blockCols * valueCount * (j0) + valueCount * (i0) + k;
                        b = ((ShapeComponent) this.cells.get(
                                    cell));

                        if ((this.autoSizeCols && bx0 == 0) || this.grouped)
                            b.setTop(y + this.colSpacingTotal);
                        else
                            b.setTop(y);
                        if ((this.autoSizeRows && by0 == 0) || this.grouped)
                            b.setLeft(x + extraY);
                        else
                            b.setLeft(x);

                        // A cell's grid row is its row within the page times valueCount plus its
                        // value, after the block's offset: with two values, row 2 and value 1
                        // after 3 header rows give 2 * 2 + 1 + 3 = 8.
                        int blockXOffset2 = (i0 - colCursor) + blockXOffset;
                        int blockYOffset2 = ((j0 - this.rowCursor) * valueCount + k) + blockYOffset;


                        // On grouped layouts, blocks after the first on an axis also skip the
                        // repeated fixed columns or rows.
                        if (this.grouped && (colCursor + this.rowCursor != 0)) {
                            if (colCursor > 0)
                                blockXOffset2 += cellCols;
                            if (this.rowCursor > 0)
                                blockYOffset2 += rowCount * valueCount;
                        }

                        ((CellShape) b).setBounds(cellLogicalLevel, blockXOffset2, blockYOffset2, 1, 1);

                        ShapeBounds ot = ((CellShape) b)
                        .getBorderStyle();

                        if (this.borderMode != 0) {
                            CellShape cs = (CellShape)b;
                            if (this.borderMode == 1) {
                                if (ot.top == 0 && bx0 == 0) {
                                    cs.setTopSpacing(this.getOffsetsA());
                                    cs.setTopSeries(this.getHandleA());
                                    cs.setTopMargin(this.getVerticalCellMargin());
                                    if (ot.left == 0 && by0 == 0) {
                                        cs.setTopRange(this.getBackgroundColour());
                                    }
                                    if (i0 == i0End - 1 && by0 == colVec.size() - 1) {
                                        cs.setRightRange(this.getForegroundColour());
                                    }
                                }
                                if (ot.left == 0 && by0 == 0) {
                                    cs.setLeftSpacing(this.getOffsetsB());
                                    cs.setLeftSeries(this.getHandleB());
                                    cs.setLeftMargin(this.getHorizontalCellMargin());
                                }
                                if (i0 == i0End - 1 && by0 == colVec.size() - 1) {
                                    cs.setRightSpacing(this.getOffsetsD());
                                    cs.setRightSeries(this.getHorizontalCellBorder());
                                    cs.setRightMargin(this.getHorizontalCellPadding());
                                }
                                if (j0 == j0End - 1 && k == valueCount - 1 && bx0 == rowVec.size() - 1) {
                                    cs.setBottomSpacing(this.getOffsetsC());
                                    cs.setBottomSeries(this.getVerticalCellBorder());
                                    cs.setBottomMargin(this.getVerticalCellPadding());
                                    if (ot.left == 0 && by0 == 0) {
                                        cs.setLeftRange(this.getTextColour());
                                    }
                                    if (i0 == i0End - 1 && by0 == colVec.size() - 1) {
                                        cs.setBottomRange(this.getBorderColour());
                                    }
                                }
                            } else if (this.borderMode == 2) {
                                if (ot.top == 0) {
                                    cs.setTopSpacing(this.getOffsetsA());
                                    cs.setTopSeries(this.getHandleA());
                                    cs.setTopMargin(this.getVerticalCellMargin());
                                    if (ot.left == 0) {
                                        cs.setTopRange(this.getBackgroundColour());
                                    }
                                    if (i0 == i0End - 1) {
                                        cs.setRightRange(this.getForegroundColour());
                                    }
                                }
                                if (ot.left == 0) {
                                    cs.setLeftSpacing(this.getOffsetsB());
                                    cs.setLeftSeries(this.getHandleB());
                                    cs.setLeftMargin(this.getHorizontalCellMargin());
                                }
                                if (i0 == i0End - 1) {
                                    cs.setRightSpacing(this.getOffsetsD());
                                    cs.setRightSeries(this.getHorizontalCellBorder());
                                    cs.setRightMargin(this.getHorizontalCellPadding());
                                }
                                if (j0 == j0End - 1 && k == valueCount - 1) {
                                    cs.setBottomSpacing(this.getOffsetsC());
                                    cs.setBottomSeries(this.getVerticalCellBorder());
                                    cs.setBottomMargin(this.getVerticalCellPadding());
                                    if (ot.left == 0) {
                                        cs.setLeftRange(this.getTextColour());
                                    }
                                    if (i0 == i0End - 1) {
                                        cs.setBottomRange(this.getBorderColour());
                                    }
                                }
                            }
                        }
                        if (tracking && bx0 == 0) {
                            ((DoubleArray)errStr.value).set(ot.left,
                                    b.getLeft());
                            ((DoubleArray)errStr.value).set(ot.left + ot.right,
                                    b.getLeft() + b.getWidth());
                        }
                        newVec.add(b);
                        y += b.getHeight();
                        lastHeight = b.getWidth();
                    }
                }
                x += lastHeight;
                // Reset for the next column
                y = yStart;
            }
            // The cursors move past the rows and columns of this block; buildRows sets rowCursor
            // back for the next column page.
            this.rowCursor += width;
            colCursor += height;
        } else {
            // Rows outer loop
            for (int j0 = this.rowCursor, j0End = this.rowCursor + width; j0 < j0End; j0++) {
                // Columns next loop in
                for (int i0 = colCursor, i0End = colCursor + height; i0 < i0End; i0++) {
                    // Cells of each column
                    for (int k = 0; k < valueCount; k++) {
                        // Index of the source cell
                        int cell = blockCols * valueCount * (j0) + valueCount * (i0) + k;
                        b = ((ShapeComponent) this.cells.get(
                                    cell));

                        if ((this.autoSizeRows && by0 == 0) || this.grouped)
                            b.setLeft(x + extraY);
                        else
                            b.setLeft(x);

                        if ((this.autoSizeCols && bx0 == 0) || this.grouped)
                            b.setTop(y + this.colSpacingTotal);
                        else
                            b.setTop(y);

                        int blockXOffset2 = ((i0 - colCursor) * valueCount + k) + blockXOffset;
                        int blockYOffset2 = (j0 - this.rowCursor) + blockYOffset;


                        if (this.grouped && (colCursor + this.rowCursor != 0)) {
                            if (colCursor > 0)
                                blockXOffset2 += cellCols * valueCount;
                            if (this.rowCursor > 0)
                                blockYOffset2 += rowCount;
                        }

                        ((CellShape) b).setBounds(cellLogicalLevel, blockXOffset2, blockYOffset2, 1, 1);

                        ShapeBounds ot = ((CellShape) b)
                        .getBorderStyle();
                        if (this.borderMode != 0) {
                            CellShape cs = (CellShape)b;
                            if (this.borderMode == 1) {
                                if (ot.top == 0 && bx0 == 0) {
                                    cs.setTopSpacing(this.getOffsetsA());
                                    cs.setTopSeries(this.getHandleA());
                                    cs.setTopMargin(this.getVerticalCellMargin());
                                    if (ot.left == 0 && by0 == 0) {
                                        cs.setTopRange(this.getBackgroundColour());
                                    }
                                    if (i0 == i0End - 1 && k == valueCount - 1 && by0 == colVec.size() - 1) {
                                        cs.setRightRange(this.getForegroundColour());
                                    }
                                }
                                if (ot.left == 0 && by0 == 0) {
                                    cs.setLeftSpacing(this.getOffsetsB());
                                    cs.setLeftSeries(this.getHandleB());
                                    cs.setLeftMargin(this.getHorizontalCellMargin());
                                }
                                if (i0 == i0End - 1 && k == valueCount - 1 && by0 == colVec.size() - 1) {
                                    cs.setRightSpacing(this.getOffsetsD());
                                    cs.setRightSeries(this.getHorizontalCellBorder());
                                    cs.setRightMargin(this.getHorizontalCellPadding());
                                }
                                if (j0 == j0End - 1 && bx0 == rowVec.size() - 1) {
                                    cs.setBottomSpacing(this.getOffsetsC());
                                    cs.setBottomSeries(this.getVerticalCellBorder());
                                    cs.setBottomMargin(this.getVerticalCellPadding());
                                    if (ot.left == 0 && by0 == 0) {
                                        cs.setLeftRange(this.getTextColour());
                                    }
                                    if (i0 == i0End - 1 && k == valueCount - 1 && by0 == colVec.size() - 1) {
                                        cs.setBottomRange(this.getBorderColour());
                                    }
                                }
                            } else if (this.borderMode == 2) {
                                if (ot.top == 0) {
                                    cs.setTopSpacing(this.getOffsetsA());
                                    cs.setTopSeries(this.getHandleA());
                                    cs.setTopMargin(this.getVerticalCellMargin());
                                    if (ot.left == 0) {
                                        cs.setTopRange(this.getBackgroundColour());
                                    }
                                    if (i0 == i0End - 1 && k == valueCount - 1) {
                                        cs.setRightRange(this.getForegroundColour());
                                    }
                                }
                                if (ot.left == 0) {
                                    cs.setLeftSpacing(this.getOffsetsB());
                                    cs.setLeftSeries(this.getHandleB());
                                    cs.setLeftMargin(this.getHorizontalCellMargin());
                                }
                                if (i0 == i0End - 1 && k == valueCount - 1) {
                                    cs.setRightSpacing(this.getOffsetsD());
                                    cs.setRightSeries(this.getHorizontalCellBorder());
                                    cs.setRightMargin(this.getHorizontalCellPadding());
                                }
                                if (j0 == j0End - 1) {
                                    cs.setBottomSpacing(this.getOffsetsC());
                                    cs.setBottomSeries(this.getVerticalCellBorder());
                                    cs.setBottomMargin(this.getVerticalCellPadding());
                                    if (ot.left == 0) {
                                        cs.setLeftRange(this.getTextColour());
                                    }
                                    if (i0 == i0End - 1 && k == valueCount - 1) {
                                        cs.setBottomRange(this.getBorderColour());
                                    }
                                }
                            }
                        }
                        if (tracking && bx0 == 0) {
                            ((DoubleArray)errStr.value).set(ot.left,
                                    b.getLeft());
                            ((DoubleArray)errStr.value).set(ot.left + ot.right,
                                    b.getLeft() + b.getWidth());
                        }
                        newVec.add(b);
                        x += b.getWidth();
                        wBlkLast = b.getHeight();
                    }
                }
                y += wBlkLast;
                // Reset for the next row
                x = xStart;
            }
            this.rowCursor += width;
            colCursor += height;

        }

        // Fit to right margin
        if (tracking && errStr.value != null) {
            if (bx0 == 0) {
                double bw2 = ((DoubleArray)errStr.value).get(maxX - 1) - trackerTmp.getStart();
                double mw = trackerTmp.getLimit() - trackerTmp.getStart();
                if (mw <= bw2 || bw2 == 0) {
                    errStr.value = null;
                    shapesOut.add(newVec);
                    return;
                }
                // Stretch the tracked column positions to the available width
                double factor = mw / bw2;
                double previous = ((DoubleArray)errStr.value).get(0);
                double current = previous;
                for (int i3 = 1; i3 < maxX; i3++) {
                    current += (((DoubleArray)errStr.value).get(i3) - previous) * factor;
                    previous = ((DoubleArray)errStr.value).get(i3);
                    ((DoubleArray)errStr.value).set(i3, current);
                }
            }
            // Each shape in the block moves to the scaled edge of its left grid column and takes
            // the width up to the edge of its right grid column.
            for (int i3 = 0, it = newVec.size(); i3 < it; i3++) {
                CellShape ibl = (CellShape) newVec.get(i3);

                // Move each shape to its tracked column position and width
                ShapeBounds t = ibl.getBorderStyle();
                ibl.setLeft(((DoubleArray)errStr.value).get(
                            t.left));
                ibl.setWidth(((DoubleArray)errStr.value).get(
                            t.left + t.right) - ((DoubleArray)errStr.value).get(
                            t.left));
            }
        }
        shapesOut.add(newVec);
    }

    /**
     * Runs buildCrossTab again with no data model and the last canvas, so dataSource is rebuilt
     * from the bound data set; the result is not checked.
     */
    public void clearPivots() {
        buildCrossTab(canvasSource, null, 0);
    }


    /**
     * Swaps two pivot levels.
     * @param pivotType1 top = 0, left = 1
     * @param depth1 depth of first pivot
     * @param pivotType2 top = 0, left = 1
     * @param depth2 depth of second pivot
     */
    public void pivot(int pivotType1, int depth1, int pivotType2, int depth2) {

        if (pivotType1 < 0 || pivotType2 < 0 || depth1 < 0 || depth2 < 0) {
            OZ.SEND_ERROR("Error: Pivot: depth < 0");
            return;
        }
        if (pivotType1 == pivotType2) {
            if (depth1 == depth2 ) return; // do nothing
        }
        if (pivotType1 == 0) { //top
            if (depth1 >= colGroups.size()) {
                OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                return;
            }
            if (pivotType2 == 0) { //top
                if (depth2 >= colGroups.size()) {
                    OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                    return;
                }
                swapPivots((ReportGroup) colGroups.get(depth1), (ReportGroup) colGroups.get(depth2));
            } else { //left
                if (depth2 >= colCells.size()) {
                    OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                    return;
                }
                swapPivots((ReportGroup) colGroups.get(depth1), (ReportGroup) colCells.get(depth2));
            }
        } else { //left
            if (depth1 >= colCells.size()) {
                OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                return;
            }
            if (pivotType2 == 0) { //top
                if (depth2 >= colGroups.size()) {
                    OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                    return;
                }
                swapPivots((ReportGroup) colCells.get(depth1), (ReportGroup) colGroups.get(depth2));
            } else { //left
                if (depth2 >= colCells.size()) {
                    OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                    return;
                }
                swapPivots((ReportGroup) colCells.get(depth1), (ReportGroup) colCells.get(depth2));
            }
        }
    }

    /**
     * Remove pivot group.
     * @param pivotType top = 0; left = 1
     * @param depth depth of the pivot - 0 based
     */
    public void removePivot(int pivotType, int depth) {
        if (depth < 0) {
            OZ.SEND_ERROR("Error: removePivot: depth < 0");
            return;
        }
        // totalTop is the removed level's header size across the grid (0 when hidden) and
        // totalOffsetY the total size of its summary items (0 when its aggregation is NON).
        double totalOffsetY = 0;
        double totalTop = 0;
        if (pivotType == 0) { //top
            // depth is 0 relative
            if (depth >= colGroups.size()) {
                OZ.SEND_ERROR("Error: removePivot: depth > pivot length");
                return;
            }
            if (dummyEnabled && !dummyChk) {
                OZ.SEND_ERROR("Error: removePivot: no pivot to remove");
                return;
            }
            if (dummyEnabled && dummyChk && fixedRowCount == 1) {
                OZ.SEND_ERROR("Error: removePivot: no pivot to remove");
                return;
            }

            ReportGroup group = (ReportGroup) colGroups.get(depth);
            if (group.isHidden()) {
                totalTop = 0;
            } else {
                totalTop = group.getSummary().getWidth();
            }
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                totalOffsetY = 0;
            } else {
                for (int i = 0; i < group.getCount(); i++) {
                    totalOffsetY += ((PivotField) group.items.get(i)).getHeight();
                }
            }
            ObjectList subCells;
            int msubs;
            // A NON group has no summary rows, so the new grid keeps the old size and every row.
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                // setup a new empty grid
                msubs = outerCount;
                subCells = new ObjectList(ObjectList.class, outerCount);
                for (int i = 0; i < outerCount; i++) {
                    subCells.set(i, new ObjectList(ObjectList.class, colCellCount));
                    for (int j = 0; j < colCellCount; j++) {
                        ObjectList lCells = new ObjectList(CrossTabCell.class, valueCount);
                        ((ObjectList) subCells.get(i)).set(j, lCells);
                    }
                }
            } else {
                // Rows before msubs are kept, the group's own summary rows msubs to subStart are
                // dropped, and later rows are kept and moved up by totalOffsetY. With deeper
                // groups adding 2 summaries and the removed group 1, msubs is 3, subStart 3, and
                // row 3 is dropped.
                msubs = sumPivotSizes(colGroups, depth); // subtotal entries of the deeper pivots, plus one
                // setup a new empty grid
                subCells = new ObjectList(ObjectList.class, outerCount - group.getCount());
                for (int i = 0; i < outerCount - group.getCount(); i++) {
                    subCells.set(i, new ObjectList(ObjectList.class, colCellCount));
                    for (int j = 0; j < colCellCount; j++) {
                        ObjectList lCells = new ObjectList(CrossTabCell.class, valueCount);
                        ((ObjectList) subCells.get(i)).set(j, lCells);
                    }
                }
            }
            int subStart = msubs + group.getCount() - 1;
            int ttltrk = 0;
            int ttltrk2 = 0;
            int subtrk = 0;
            for (int i = 0; i < outerCount; i++) {
                if (i < msubs) {
                    int subTrk2 = 0;
                    // fill in the cells
                    for (int j = 0; j < colCellCount; j++) {
                        int subTrk3 = 0;
                        // fill in the value cells
                        for (int k = 0; k < valueCount; k++) {
                            CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList)
                                    cellGrid.get(i)).get(j)).get(k);
                            cell.setLeft(cell.getLeft() - totalTop);
                            ((ObjectList) ((ObjectList) subCells.get(subtrk)).get(subTrk2)).set(subTrk3, cell);
                            subTrk3++;
                        } // next value cell
                        subTrk2++;
                    } // next column
                    subtrk++;
                } else if (i > subStart) {
                    int subTrk2 = 0;
                    // fill in the cells
                    for (int j = 0; j < colCellCount; j++) {
                        int subTrk3 = 0;
                        // fill in the value cells
                        for (int k = 0; k < valueCount; k++) {
                            CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList)
                                    cellGrid.get(i)).get(j)).get(k);
                            cell.setLeft(cell.getLeft() - totalTop);
                            cell.setTop(cell.getTop() - totalOffsetY);
                            ((ObjectList) ((ObjectList) subCells.get(subtrk)).get(subTrk2)).set(subTrk3, cell);
                            subTrk3++;
                        } // next value cell
                        subTrk2++;
                    } // next column
                    subtrk++;
                }
            }
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                // do nothing
            } else {
                outerCount -= group.getCount();
            }
            // set the new grid
            cellGrid = subCells;


            // Shallower groups lose the removed summary height and, where a header was removed,
            // the width of their items shrinks by it too.
            for (int i = 0; i < depth; i++) {
                ReportGroup group2 = (ReportGroup) colGroups.get(i);
                if (group2.isHidden()) continue;
                group2.getSummary().setHeight(group2.getSummary().getHeight() - totalOffsetY);
                if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                    if (totalTop != 0) {
                        for (int j = 0; j < group2.getCount(); j++) {
                            PivotField pivotField = (PivotField) group2.items.get(j);
                            pivotField.setWidth(pivotField.getWidth() - totalTop);
                        }
                    }
                }
            }
            // Deeper groups, the column groups (unless the dummy sits on the row side) and the
            // row-wise title fields move left by the removed header width.
            if (totalTop != 0) {
                for (int i = depth + 1; i < colGroups.size(); i++) {
                    ReportGroup group2 = (ReportGroup) colGroups.get(i);
                    if (group2 == null) continue;
                    if (group2.isHidden()) continue;
                    group2.getSummary().setLeft(group2.getSummary().getLeft() - totalTop);
                    if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                        for (int j = 0; j < group2.getCount(); j++) {
                            PivotField pivotField = (PivotField) group2.items.get(j);
                            pivotField.setLeft(pivotField.getLeft() - totalTop);
                        }
                    }
                }
                if (!dummyEnabled || (dummyEnabled && !dummyChk)) {
                    for (int i = 0; i < colCells.size(); i++) {
                        ReportGroup group2 = (ReportGroup) colCells.get(i);
                        if (group2.isHidden()) continue;
                        group2.getSummary().setLeft(group2.getSummary().getLeft() - totalTop);
                        if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                            for (int j = 0; j < group2.getCount(); j++) {
                                PivotField pivotField = (PivotField) group2.items.get(j);
                                pivotField.setLeft(pivotField.getLeft() - totalTop);
                            }
                        }
                    }
                }
                if (showInnerCells && !innerByColumn) {
                    for (int i = 0; i < outerCount; i++) {
                        for (int j = 0; j < valueCount; j++) {
                            PivotField pvtField = (PivotField) ((ObjectList) innerCells.get(i)).get(j);
                            pvtField.setLeft(pvtField.getLeft() - totalTop);
                        }
                    }
                }
            }
            baseOffset -= totalTop;
            // The caller passes the removed header's size as the shift along the removed axis.
            applyRemoveOffsets(true, depth, colGroups.size(), totalTop, totalOffsetY);
            // adjust the group structure for a removed level
            if (fixedRowCount == 1) { // removed the last field in pivot
                // no pivot left: the remaining group becomes a dummy
                ObjectList oldValueNames = new ObjectList(String.class);
                oldValueNames.add("NON");
                ((ReportGroup) colGroups.get(0)).aggregations = oldValueNames;
                ((ReportGroup) colGroups.get(0)).count = 1;
                ((ReportGroup) colGroups.get(0)).setGroupId(0);
                ((ReportGroup) colGroups.get(0)).setSummaryId(-1);

                // removed the last pivot
                ((ReportGroup) colGroups.get(0)).setFieldName("#%$oz*&amp;^");
                dummyEnabled = true;
                dummyChk = false;
                if (autoSizeRows) {
                    ObjectList newGroupCells = new ObjectList(ReportGroup.class, colDimCount + 1);
                    for (int i = 0; i < colDimCount; i++) {
                        newGroupCells.set(i, colCells.get(i));
                    }
                    colCells = newGroupCells;
                }
            } else {
                // The group is dropped from colGroups; shallower groups' summary ids above the
                // removed ones move down by its count, so with count 1 an id of 3 becomes 2 while
                // an id of 0 stays.
                fixedRowCount--;
                ObjectList newGroups = new ObjectList(ReportGroup.class, fixedRowCount);
                int trk = 0;
                for (int i = 0; i < fixedRowCount + 1; i++) {
                    ReportGroup group2 = (ReportGroup) colGroups.get(i);
                    if (i < depth) {
                        for (int j = 0; j < group2.aggregations.size(); j++) {
                            int val = group2.summaryIds[j] - group.getCount();
                            if (val >= 0) {
                                group2.summaryIds[j] = val;
                            }
                        }
                        newGroups.set(trk++, group2);
                    } else if (i > depth) {
                        newGroups.set(trk++, group2);
                    }
                }
                ((ReportGroup) newGroups.get(fixedRowCount - 1)).setGroupId(0);
                colGroups = newGroups;
            }
        } else {
            // depth is 0 relative
            if (depth >= colCells.size()) {
                OZ.SEND_ERROR("Error: removePivot: depth > pivot length");
                return;
            }
            if (dummyEnabled && dummyChk) {
                OZ.SEND_ERROR("Error: removePivot: no pivot to remove");
                return;
            }
            if (dummyEnabled && !dummyChk && colDimCount == 1) {
                OZ.SEND_ERROR("Error: removePivot: no pivot to remove");
                return;
            }
            // For a column level, totalTop is its header height and totalOffsetY the total width
            // of its summary items.
            ReportGroup group = (ReportGroup) colCells.get(depth);
            if (group.isHidden()) {
                totalTop = 0;
            } else {
                totalTop = group.getSummary().getHeight();
            }
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                totalOffsetY = 0;
            } else {
                for (int i = 0; i < group.getCount(); i++) {
                    totalOffsetY += ((PivotField) group.items.get(i)).getWidth();
                }
            }
            ObjectList subCells;
            int msubs;
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                // setup a new empty grid
                msubs = colCellCount;
                subCells = new ObjectList(ObjectList.class, outerCount);
                for (int i = 0; i < outerCount; i++) {
                    subCells.set(i, new ObjectList(ObjectList.class, colCellCount));
                    for (int j = 0; j < colCellCount; j++) {
                        ObjectList lCells = new ObjectList(CrossTabCell.class, valueCount);
                        ((ObjectList) subCells.get(i)).set(j, lCells);
                    }
                }
            } else {
                // Columns before msubs are kept, the group's summary columns are dropped, and
                // later ones are moved left by totalOffsetY, the same index scheme as for rows.
                msubs = sumPivotSizes(colCells, depth); // subtotal entries of the deeper pivots, plus one
                // setup a new empty grid
                subCells = new ObjectList(ObjectList.class, outerCount);
                for (int i = 0; i < outerCount; i++) {
                    subCells.set(i, new ObjectList(ObjectList.class, colCellCount - group.getCount()));
                    for (int j = 0; j < colCellCount - group.getCount(); j++) {
                        ObjectList lCells = new ObjectList(CrossTabCell.class, valueCount);
                        ((ObjectList) subCells.get(i)).set(j, lCells);
                    }
                }
            }
            int subStart = msubs + group.getCount() - 1;
            int ttltrk = 0;
            int ttltrk2 = 0;
            int subtrk = 0;
            for (int i = 0; i < colCellCount; i++) {
                if (i < msubs) {
                    int subTrk2 = 0;
                    // fill in the cells
                    for (int j = 0; j < outerCount; j++) {
                        int subTrk3 = 0;
                        // fill in the value cells
                        for (int k = 0; k < valueCount; k++) {
                            CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList)
                                    cellGrid.get(j)).get(i)).get(k);
                            cell.setTop(cell.getTop() - totalTop);
                            ((ObjectList) ((ObjectList) subCells.get(subTrk2)).get(subtrk)).set(subTrk3, cell);
                            subTrk3++;
                        } // next value cell
                        subTrk2++;
                    }
                    subtrk++;
                } else if (i > subStart) {
                    int subTrk2 = 0;
                    // fill in the cells
                    for (int j = 0; j < outerCount; j++) {
                        int subTrk3 = 0;
                        // fill in the value cells
                        for (int k = 0; k < valueCount; k++) {
                            CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList)
                                    cellGrid.get(j)).get(i)).get(k);
                            cell.setLeft(cell.getLeft() - totalOffsetY);
                            cell.setTop(cell.getTop() - totalTop);
                            ((ObjectList) ((ObjectList) subCells.get(subTrk2)).get(subtrk)).set(subTrk3, cell);
                            subTrk3++;
                        } // next value cell
                        subTrk2++;
                    }
                    subtrk++;
                }
            } // next column
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                // do nothing
            } else {
                colCellCount -= group.getCount();
            }
            // set the new grid
            cellGrid = subCells;

            // Shallower column groups lose the removed summary width and, where a header was
            // removed, their items lose its height.
            for (int i = 0; i < depth; i++) {
                ReportGroup group2 = (ReportGroup) colCells.get(i);
                if (group2.isHidden()) continue;
                group2.getSummary().setWidth(group2.getSummary().getWidth() - totalOffsetY);
                if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                    if (totalTop != 0) {
                        for (int j = 0; j < group2.getCount(); j++) {
                            PivotField pivotField = (PivotField) group2.items.get(j);
                            pivotField.setHeight(pivotField.getHeight() - totalTop);
                        }
                    }
                }
            }
            if (totalTop != 0) {
                for (int i = depth + 1; i < colCells.size(); i++) {
                    ReportGroup group2 = (ReportGroup) colCells.get(i);
                    if (group2 == null) continue;
                    if (group2.isHidden()) continue;
                    group2.getSummary().setTop(group2.getSummary().getTop() - totalTop);
                    if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                        for (int j = 0; j < group2.getCount(); j++) {
                            PivotField pivotField = (PivotField) group2.items.get(j);
                            pivotField.setTop(pivotField.getTop() - totalTop);
                        }
                    }
                }
                if (!dummyEnabled || (dummyEnabled && dummyChk)) {
                    for (int i = 0; i < colGroups.size(); i++) {
                        ReportGroup group2 = (ReportGroup) colGroups.get(i);
                        if (group2.isHidden()) continue;
                        group2.getSummary().setTop(group2.getSummary().getTop() - totalTop);
                        if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                            for (int j = 0; j < group2.getCount(); j++) {
                                PivotField pivotField = (PivotField) group2.items.get(j);
                                pivotField.setTop(pivotField.getTop() - totalTop);
                            }
                        }
                    }
                }
                // Inner value fields are only shifted when innerByColumn is set. This mirrors the top
                // branch, which uses !innerByColumn.
                if (showInnerCells && innerByColumn) {
                    for (int i = 0; i < colCellCount; i++) {
                        for (int j = 0; j < valueCount; j++) {
                            PivotField pvtField = (PivotField) ((ObjectList) innerCells.get(i)).get(j);
                            pvtField.setTop(pvtField.getTop() - totalTop);
                        }
                    }
                }
            }
            // The grid start moves up by the removed header height, as baseOffset moves left for a
            // row level.
            groupOffset -= totalTop;
            applyRemoveOffsets(false, depth, colCells.size(), totalOffsetY, totalTop);
            // adjust the group structure for a removed level
            if (colDimCount == 1) { // removed the last field in pivot
                // no pivot left: the remaining group becomes a dummy
                ObjectList oldValueNames = new ObjectList(String.class);
                oldValueNames.add("NON");
                ((ReportGroup) colCells.get(0)).aggregations = oldValueNames;
                ((ReportGroup) colCells.get(0)).count = 1;
                ((ReportGroup) colCells.get(0)).setGroupId(0);
                ((ReportGroup) colCells.get(0)).setSummaryId(-1);

                // removed the last pivot
                ((ReportGroup) colCells.get(0)).setFieldName("#%$oz*&amp;^");
                dummyEnabled = true;
                dummyChk = true;
                if (autoSizeRows) {
                    ObjectList newGroupCells = new ObjectList(ReportGroup.class, fixedRowCount + 1);
                    for (int i = 0; i < fixedRowCount; i++) {
                        newGroupCells.set(i, colGroups.get(i));
                    }
                    colGroups = newGroupCells;
                }
            } else {
                // The group is dropped from colCells, and shallower groups' summary ids are
                // renumbered as for rows.
                colDimCount--;
                ObjectList newGroups = new ObjectList(ReportGroup.class, colDimCount);
                int trk = 0;
                for (int i = 0; i < colDimCount + 1; i++) {
                    ReportGroup group2 = (ReportGroup) colCells.get(i);
                    if (i < depth) {
                        for (int j = 0; j < group2.aggregations.size(); j++) {
                            int val = group2.summaryIds[j] - group.getCount();
                            if (val >= 0) {
                                group2.summaryIds[j] = val;
                            }
                        }
                        newGroups.set(trk++, group2);
                    } else if (i > depth) {
                        newGroups.set(trk++, group2);
                    }
                }
                ((ReportGroup) newGroups.get(colDimCount - 1)).setGroupId(0);
                colCells = newGroups;
            }
        }
    }

    /**
     * Swap pivot groups.  Swap the formatting of the groups.
     */
    private void swapPivots(ReportGroup group1, ReportGroup group2) {
        if (group1.isHidden() != group2.isHidden()) {
            OZ.SEND_ERROR("Error: Pivot: can't pivot");
            return;
        }
        if (group1.getCount() != group2.getCount()) {
            OZ.SEND_ERROR("Error: Pivot: can't pivot");
            return;
        }

        // a group without summary can only be swapped with another group without summary
        if (OZ.compareIgnoreCase((String) group1.aggregations.get(0), "NON") == 0 &&
            OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
            OZ.SEND_ERROR("Error: Pivot: can't pivot");
            return;
        }
        if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") == 0 &&
            OZ.compareIgnoreCase((String) group1.aggregations.get(0), "NON") != 0) {
            OZ.SEND_ERROR("Error: Pivot: can't pivot");
            return;
        }

        ObjectList tmpAggregations = group1.aggregations;
        group1.aggregations = group2.aggregations;
        group2.aggregations = tmpAggregations;
        int tmpSortType = group1.getSortType();
        group1.setSortType(group2.getSortType());
        group2.setSortType(tmpSortType);
        String tmpFieldName = group1.getFieldName();
        group1.setFieldName(group2.getFieldName());
        group2.setFieldName(tmpFieldName);
        boolean tmpForceNewPage = group1.isForceNewPage();
        group1.setForceNewPage(group2.isForceNewPage());
        group2.setForceNewPage(tmpForceNewPage);
        boolean tmpForceNewPageByPivot = group1.isForceNewPageByPivot();
        group1.setForceNewPageByPivot(group2.isForceNewPageByPivot());
        group2.setForceNewPageByPivot(tmpForceNewPageByPivot);
        boolean tmpOmitSum = group1.isOmitSum();
        group1.setOmitSum(group2.isOmitSum());
        group2.setOmitSum(tmpOmitSum);
    }

    /**
     * One plus the item counts of the groups after pivot whose first aggregation is not NON;
     * groups after it with counts 2 (SUM) and 1 (NON) give 3.
     */
    private int sumPivotSizes(ObjectList pgroups, int pivot) {
        int msub = 1;
        for (int i = pgroups.size() - 1; i > pivot; i--) {
            if (OZ.compareIgnoreCase((String) ((ReportGroup) pgroups.get(i)).aggregations.get(0), "NON") != 0) {
                msub += ((ReportGroup) pgroups.get(i)).getCount();
            }
        }
        return msub;
    }

    /**
     * Adjusts the toggle shapes according to layoutMode. A mode that lines shapes up along the
     * changed axis drops the shape at index group and shifts the ones after it. The other modes
     * only shrink the shapes along that axis. Other layoutMode values leave cellList unchanged.
     */
    private void applyRemoveOffsets(boolean rows, int group, int groupsSize, double offsetX, double offsetY) {
        // With rows set, layoutMode 1 narrows the first toggle, mode 2 moves later toggles left
        // and removes the one at index group, and mode 3 narrows all; for columns, modes 1 and 2
        // shorten and mode 3 moves up and removes.
        int lCellListSize = cellList.size();
        if (lCellListSize > 0) {
            if (rows) {
                switch (layoutMode) {

                case 1:
                    ((ToggleShape) cellList.get(0)).setWidth(((ToggleShape) cellList.get(0)).getWidth() - offsetX);
                    break;
                case 2:
                    for (int i = group + 1; i < lCellListSize; i++) {
                        ((ToggleShape) cellList.get(i)).setLeft(((ToggleShape) cellList.get(i)).getLeft() - offsetX);
                    }
                    if (lCellListSize > group) {
                        cellList.remove(group);
                    }
                    break;
                case 3:
                    for (int i = 0; i < cellList.size(); i++) {
                        ((ToggleShape) cellList.get(i)).setWidth(((ToggleShape) cellList.get(i)).getWidth() - offsetX);
                    }
                }
            } else {
                switch (layoutMode) {

                case 1:
                    ((ToggleShape) cellList.get(0)).setHeight(((ToggleShape) cellList.get(0)).getHeight() - offsetY);
                    break;
                case 2:
                    for (int i = 0; i < cellList.size(); i++) {
                        ((ToggleShape) cellList.get(i)).setHeight(((ToggleShape) cellList.get(i)).getHeight() - offsetY);
                    }
                    break;
                case 3:
                    for (int i = group + 1; i < lCellListSize; i++) {
                        ((ToggleShape) cellList.get(i)).setTop(((ToggleShape) cellList.get(i)).getTop() - offsetY);
                    }
                    if (lCellListSize > group) {
                        cellList.remove(group);
                    }
                }
            }
        }

    }


    /**
     * Moves each ancestor of the node, below the top level, down by the growth of the row header
     * levels above it. A parent at nesting level 2 with growths 5 and 8 moves by 13; the pinned
     * flag keeps an ancestor from being moved twice while several of its rows are placed.
     */
    private void accumulateDown(ShapeNode parentNode) {
        int ix;
        int maxIx = 0;
        double accum = 0;
        ShapeNode grandParent = parentNode.getParent();
        if (grandParent.isFinished()) {
            return;
        }
        ShapeNode greatGrandParent = grandParent.getParent();
        if (greatGrandParent.isFinished()) {
            return;
        }
        if (!grandParent.isPinned()) {
            maxIx = grandParent.getNestingLevel();
            for (ix = 0; ix < maxIx; ix++) {
                accum += (columnWidths.get(ix));
            }
            grandParent.setBottom(grandParent.getBottom() + accum);
            grandParent.setPinned(true);
            accumulateDown(grandParent);
        }
    }

    /**
     * Column counterpart of accumulateDown: each ancestor below the top level moves by the growth
     * of the column header levels above it, once.
     */
    private void accumulateRight(ShapeNode parentNode) {
        int ix;
        int maxIx = 0;
        double accum = 0;
        ShapeNode grandParent = parentNode.getParent();
        if (grandParent.isFinished()) {
            return;
        }
        ShapeNode greatGrandParent = grandParent.getParent();
        if (greatGrandParent.isFinished()) {
            return;
        }
        if (!grandParent.isPinned()) {
            maxIx = grandParent.getNestingLevel();
            for (ix = 0; ix < maxIx; ix++) {
                accum += (colSizes.get(ix));
            }
            grandParent.setTop(grandParent.getTop() + accum);
            grandParent.setPinned(true);
            accumulateRight(grandParent);
        }
    }

    /**
     * OffsetsA to OffsetsD are the top, left, bottom and right spacings the border code puts on
     * outer edges; each lives in props under its own key.
     */
    public void setOffsetsA(Spacing offsets) {
        props = props.put(1179650, offsets);
    }

    public Spacing getOffsetsA() {
        return (Spacing)props.get(1179650);
    }

    public void setOffsetsB(Spacing offsets) {
        props = props.put(1179649, offsets);
    }

    public Spacing getOffsetsB() {
        return (Spacing)props.get(1179649);
    }

    public void setOffsetsC(Spacing offsets) {
        props = props.put(1179652, offsets);
    }

    public Spacing getOffsetsC() {
        return (Spacing)props.get(1179652);
    }

    public void setOffsetsD(Spacing offsets) {
        props = props.put(1179651, offsets);
    }

    public Spacing getOffsetsD() {
        return (Spacing)props.get(1179651);
    }

    /**
     * HandleA is the top series and HandleB the left series the border code puts on outer edges.
     */
    public void setHandleA(NumberSeriesList handles) {
        props = props.put(1179666, handles);
    }

    public NumberSeriesList getHandleA() {
        return (NumberSeriesList)props.get(1179666);
    }

    public void setHandleB(NumberSeriesList handles) {
        props = props.put(1179665, handles);
    }

    public NumberSeriesList getHandleB() {
        return (NumberSeriesList)props.get(1179665);
    }


    /**
     * The vertical cell border is the bottom series and the horizontal one the right series of
     * outer edges.
     */
    public void setVerticalCellBorder(NumberSeriesList nslVerticalCellBorder) {
        this.props = this.props.with(1179668, nslVerticalCellBorder);
    }

    public NumberSeriesList getVerticalCellBorder() {
        return (NumberSeriesList) this.props.getObject(1179668);
    }

    public void setHorizontalCellBorder(NumberSeriesList nslHorizontalCellBorder) {
        this.props = this.props.with(1179667, nslHorizontalCellBorder);
    }

    public NumberSeriesList getHorizontalCellBorder() {
        return (NumberSeriesList) this.props.getObject(1179667);
    }

    /**
     * The vertical margin is the top margin, the horizontal margin the left margin, the vertical
     * padding the bottom margin and the horizontal padding the right margin the border code sets
     * on outer edges.
     */
    public void setVerticalCellMargin(double dVerticalCellMargin) {
        this.props = this.props.with(1179670, dVerticalCellMargin);
    }

    public double getVerticalCellMargin() {
        return this.props.getDouble(1179670);
    }

    public void setHorizontalCellMargin(double dHorizontalCellMargin) {
        this.props = this.props.with(1179669, dHorizontalCellMargin);
    }

    public double getHorizontalCellMargin() {
        return this.props.getDouble(1179669);
    }

    public void setVerticalCellPadding(double dVerticalCellPadding) {
        this.props = this.props.with(1179672, dVerticalCellPadding);
    }

    public double getVerticalCellPadding() {
        return this.props.getDouble(1179672);
    }

    public void setHorizontalCellPadding(double dHorizontalCellPadding) {
        this.props = this.props.with(1179671, dHorizontalCellPadding);
    }

    public double getHorizontalCellPadding() {
        return this.props.getDouble(1179671);
    }

    /**
     * The background range is put on the top edge of the top-left cell, the foreground range on
     * the right of top cells at the right edge, the border range on the bottom-right cell and the
     * text range on the left of bottom cells.
     */
    public Range getBackgroundColour() {
        return (Range) this.props.getObject(2230018);
    }

    public void setBackgroundColour(Range rgeBackgroundColour) {
        this.props = this.props.with(2230018, rgeBackgroundColour);
    }

    public Range getForegroundColour() {
        return (Range) this.props.getObject(2230019);
    }

    public void setForegroundColour(Range rgeForegroundColour) {
        this.props = this.props.with(2230019, rgeForegroundColour);
    }

    public Range getBorderColour() {
        return (Range) this.props.getObject(2230020);
    }

    public void setBorderColour(Range rgeBorderColour) {
        this.props = this.props.with(2230020, rgeBorderColour);
    }

    public Range getTextColour() {
        return (Range) this.props.getObject(2230021);
    }

    public void setTextColour(Range rgeTextColour) {
        this.props = this.props.with(2230021, rgeTextColour);
    }

    public boolean isAutoSizeRows() {
        return this.autoSizeRows;
    }

    public void setAutoSizeRows(boolean aTrue) {
        this.autoSizeRows = aTrue;
    }

    public boolean isAutoSizeCols() {
        return this.autoSizeCols;
    }

    public void setAutoSizeCols(boolean aTrue) {
        this.autoSizeCols = aTrue;
    }

    /** Number of key levels: the row dimensions followed by the column dimensions. */
    public int getKeyColumnCount() {
        return this.fixedRowCount + this.colDimCount;
    }

    public int getBorderMode() {
        return this.borderMode;
    }

    /** Fixed top-level row count (set through setX) and column count (set through setY). */
    public int getOriginX() {
        return this.fixedRowCount;
    }

    public int getOriginY() {
        return this.colDimCount;
    }

    public void setBorderMode(int iBorder) {
        this.borderMode = iBorder;
    }

    /**
     * cellCols holds the fixed column count; after a grouped layout it holds the leaf count
     * computed from it, or 0 when computeSpans dropped the fixed columns.
     */
    public int getCellCols() {
        return this.cellCols;
    }

    public void setCellCols(int n) {
        this.cellCols = n;
    }

    /**
     * rowCount holds the fixed row count; after a grouped layout it holds the leaf count computed
     * from it, or 0 when computeSpans dropped the fixed rows.
     */
    public int getRowCount() {
        return this.rowCount;
    }

    public void setRowCount(int n) {
        this.rowCount = n;
    }

    // Passes the document on to every group, field, cell and toggle owned by this sizer.
    @Override
    public void setDocument(ShapeDocument rvs) {
        super.setDocument(rvs);

        int i;
        ReportGroup rgp;
        PivotField pvf;

        // Hidden groups are skipped, as in finishInit, so their summaries and items keep their
        // previous document.
        for (i = 0; i < this.colGroups.size(); ++i) {
            rgp = (ReportGroup) this.colGroups.elementAt(i);
            if (rgp != null && !rgp.isHidden()) {
                rgp.getSummary().setDocument(rvs);

                for (int j = 0; j < rgp.count; ++j) {
                    pvf = (PivotField) rgp.items.elementAt(j);
                    if (pvf != null) {
                        pvf.setDocument(rvs);
                    }
                }
            }
        }

        for (i = 0; i < this.colCells.size(); ++i) {
            rgp = (ReportGroup) this.colCells.elementAt(i);
            if (rgp != null && !rgp.isHidden()) {
                rgp.getSummary().setDocument(rvs);

                for (int k = 0; k < rgp.count; ++k) {
                    pvf = (PivotField) rgp.items.elementAt(k);
                    if (pvf != null) {
                        pvf.setDocument(rvs);
                    }
                }
            }
        }

        CrossTabCell ctc;
        int x;
        int y;

        // innerCells is visited only when showInnerCells is set. Its outer length depends on innerByColumn:
        // colCellCount rows when innerByColumn is set, outerCount rows otherwise. innerCells must have at
        // least that many rows, each holding at least valueCount entries, or get will fail.
        if (this.showInnerCells) {
            if (this.innerByColumn) {
                for (y = 0; y < this.colCellCount; ++y) {
                    for (x = 0; x < this.valueCount; ++x) {
                        pvf = ((PivotField) ((ObjectList) this.innerCells.get(y)).get(x));
                        if (pvf != null) {
                            pvf.setDocument(rvs);
                        }
                    }
                }
            } else {
                for (y = 0; y < this.outerCount; ++y) {
                    for (x = 0; x < this.valueCount; ++x) {
                        pvf = ((PivotField) ((ObjectList) this.innerCells.get(y)).get(x));
                        if (pvf != null) {
                            pvf.setDocument(rvs);
                        }
                    }
                }
            }
        }

        // cellGrid must hold outerCount rows of colCellCount lists with valueCount entries each;
        // null cells are skipped.
        for (y = 0; y < this.outerCount; ++y) {
            for (x = 0; x < this.colCellCount; ++x) {
                for (i = 0; i < this.valueCount; ++i) {
                    ctc = (CrossTabCell) ((ObjectList) ((ObjectList) this.cellGrid.get(y)).get(x)).get(i);
                    if (ctc != null) {
                        ctc.setDocument(rvs);
                    }
                }
            }
        }

        ToggleShape cie;

        // Toggles get the document too, since placeCells copies them into every block.
        for (i = 0; i < this.cellList.size(); ++i) {
            cie = (ToggleShape) this.cellList.get(i);
            if (cie != null) {
                cie.setDocument(rvs);
            }
        }
    }
}
