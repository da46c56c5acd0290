/*
 * Lays out a table shape bound to a SortableDataSet. The body templates (children) are copied once
 * per data row, and the title cells (cells) are copied once. The copies are sized and cut into
 * areas that fit the space the trackers describe. layoutTable turns the page axes and calls
 * layoutTurned. layoutTurned fills collections, grid ([column][row]), widths (one extent per grid
 * row) and heights (one extent per column), and marks in rowFlags the rows that must open a new
 * area. It then hands over to layoutRegion, which cuts the grid into areas, lets placeRange
 * position each one into paper, and pushes each row group's end cursor onto sizes for nextSize.
 * finishInit must bind the data set, and prepareCanvas must store the canvas, before a layout
 * reads them.
 */
package app.client.shape;

import java.util.Set;

import app.core.BarcodeException;
import app.core.DoubleArray;
import app.core.IndexEntry;
import app.core.IndexedStrings;
import app.core.IntHashMap;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import oz.client.data.SortableDataSet;
import game.client.util.ExtentTracker;
import oz.script.builtin.IntValue;

public class TableLayout extends ShapeContext {

    /**
     * Canvas used to measure cells. prepareCanvas stores it, and applyBorder and the splitting of
     * checked cells in layoutTurned read it.
     */
    private BaseCanvas canvas;

    /** 데이타셋트 */
    private String dataset = "";
    /** ODI명 */
    private String odiName = "";

    /**
     * Data set the table iterates, bound by finishInit through locateBinding. While it is null,
     * prepareCanvas returns false and layoutTurned returns null.
     */
    private SortableDataSet table;

    /** 반복하는 행의 수 */
    private int rowCount;

    /** 셀의 길이를 고정시킨다 */
    private boolean fixedForm;

    /** 일련번호 출력 */
    private boolean showCount;

    private boolean flagH;

    private boolean autoSize;

    /** 데이타셋이 비어 있을 때 출력할 행의 수 */
    private int emptyTableRowCount;

    /** ODI:타이틀 유무 */
    private boolean haveTitle;

    /** ODI:타이틀 고정 */
    private boolean fixTitle;

    /**
     * Outer border mode read by placeRange. With 0, cell borders are left alone. With 1, only the
     * outer edges of the whole table get the table's border (top in the first row group, bottom in
     * the last, right in the final column group). With 2, every area gets its own outer border.
     */
    private int outerLineType;

    /** 타이틀 영역의 크기 */
    private double spacing;

    /** 그루핑시 길이를 고르게 */
    private boolean evenHeightAtGrouping;

    /**
     * Result of layoutRegion, returned by layoutTable: one entry per row group, each an ObjectList
     * holding one paper list per column group. countRows reports its size.
     */
    private ObjectList resultRows;

    /**
     * Column-group lists of the row group layoutRegion is currently building.
     */
    private ObjectList rowCells;

    /**
     * Cells placed into the area placeRange is filling. After a layout it still holds the last
     * area, which getRightEdge and getBottomEdge read.
     */
    private ObjectList paper;

    /** 타이틀 셀 */
    private ObjectList cells;

    /** 그리드 */
    private ObjectList grid;

    /**
     * Working copies of the title cells, with grid bounds and row-axis offsets computed by
     * layoutTurned. placeRange copies from them again for every area that shows the title.
     */
    private ObjectList flatCells;

    /**
     * List that findChild searches before the templates. It is set while one row's copies (or the
     * title copies) are applied, so names resolve within that row, and it is null otherwise.
     */
    private ObjectList lookupCells;

    /** 열길이 */
    private DoubleArray widths;

    /** 줄길이 */
    private DoubleArray heights;

    /**
     * Grid rows that layoutRegion must start in a fresh area, even if they would fit. layoutTurned
     * rebuilds it on every run.
     */
    private IntHashMap rowFlags = new IntHashMap();

    /**
     * End cursor of each row group, appended by layoutRegion. nextSize reads the entries back in
     * order, starting from sizeCursor.
     */
    private DoubleArray sizes;

    private int sizeCursor;

    /**
     * Working position during layoutTurned: copied from ctx and moved to ex after each row. It is
     * null outside a layout.
     */
    private ExtentTracker tracker;

    /**
     * cursorIndex is the cursor slot used on table. sourceCursor keeps what seekRow returned in
     * prepareCanvas, so that layoutTurned can seek the band's cursor back to it.
     */
    private int cursorIndex, sourceCursor;

    /** DataSet의 데이타가 empty인 경우에도 폼의 길이 끝까지 출력한다 */
    private boolean emptyLabelToPageEnd;

    /**
     * When set, layoutTurned moves endRange's cursor to ctx's cursor, so every later area starts
     * at the same row-axis position as the first.
     */
    private boolean tableFixedPos;

    private String fixedWidth;

    /**
     * Starts unbound, with thin borders on all four sides, empty border colours, NaN margins, zero
     * corner ranges, evenly shared group heights and an empty title list. The body templates live
     * in the inherited children list.
     */
    public TableLayout(ShapeContext parent) {
        super(parent);
        setTypeCode(41);
        rowCount = 0;
        emptyTableRowCount = 0;
        fixTitle = false;
        haveTitle = false;
        autoSize = false;
        flagH = false;
        showCount = false;
        fixedForm = false;
        setBorderTop(new Spacing(0.125));
        setBorderLeft(new Spacing(0.125));
        setBorderBottom(new Spacing(0.125));
        setBorderRight(new Spacing(0.125));
        setBorderTopColor(new NumberSeriesList(""));
        setBorderLeftColor(new NumberSeriesList(""));
        setBorderBottomColor(new NumberSeriesList(""));
        setBorderRightColor(new NumberSeriesList(""));
        // placeRange copies these margins onto edge cells only when outerLineType is nonzero.
        setMarginTop(Double.NaN);
        setMarginLeft(Double.NaN);
        setMarginBottom(Double.NaN);
        setMarginRight(Double.NaN);
        setCornerTopLeft(Range.getZero());
        setCornerTopRight(Range.getZero());
        setCornerBottomRight(Range.getZero());
        setCornerBottomLeft(Range.getZero());
        outerLineType = 0;
        widths = new DoubleArray();
        heights = new DoubleArray();
        sizes = new DoubleArray();
        sizeCursor = 0;
        table = null;
        odiName = "";
        dataset = "";
        tracker = null;
        evenHeightAtGrouping = true;
        emptyLabelToPageEnd = false;
        tableFixedPos = false;
        cells = new ObjectList(TableCell.class);
        lookupCells = null;
        cursorIndex = 0;
        fixedWidth = "";
    }

    /**
     * Copies the layout settings, and copies widths, heights and sizes element by element. table,
     * resultRows, rowCells, paper, grid and flatCells are shared with other by reference. Every
     * title and body cell is passed through copy(this) into fresh lists owned by this table.
     */
    public TableLayout(TableLayout other, ShapeContext parent) {
        super(other, parent);
        cursorIndex = other.cursorIndex;
        canvas = other.canvas;
        rowCount = other.rowCount;
        fixedForm = other.fixedForm;
        showCount = other.showCount;
        flagH = other.flagH;
        autoSize = other.autoSize;
        haveTitle = other.haveTitle;
        emptyTableRowCount = other.emptyTableRowCount;
        fixTitle = other.fixTitle;
        outerLineType = other.outerLineType;
        odiName = other.odiName;
        dataset = other.dataset;
        // New arrays filled one value at a time, so a later setSize or put on this copy leaves
        // other's arrays untouched.
        widths = new DoubleArray();
        for (int i = 0; i < other.widths.size(); ++i) {
            widths.add(other.widths.get(i));
        }
        heights = new DoubleArray();
        for (int i = 0; i < other.heights.size(); ++i) {
            heights.add(other.heights.get(i));
        }
        sizes = new DoubleArray();
        for (int i = 0; i < other.sizes.size(); ++i) {
            sizes.add(other.sizes.get(i));
        }
        sizeCursor = other.sizeCursor;
        table = other.table;
        resultRows = other.resultRows;
        rowCells = other.rowCells;
        paper = other.paper;
        grid = other.grid;
        flatCells = other.flatCells;
        // The working tracker and lookupCells only live during one layout, so they start empty
        // here. spacing, rowFlags and sourceCursor are not carried over either.
        tracker = null;
        evenHeightAtGrouping = other.evenHeightAtGrouping;
        emptyLabelToPageEnd = other.emptyLabelToPageEnd;
        tableFixedPos = other.tableFixedPos;
        cells = new ObjectList(TableCell.class);
        lookupCells = null;
        for (int i = 0; i < other.cells.size(); ++i) {
            cells.add((TableCell)((TableCell)other.cells.get(i)).copy(this));
        }
        // the body cells (the container starts a copy with none)
        for (int i = 0; i < other.children.size(); ++i) {
            children.add(((TableCell)other.children.get(i)).copy(this));
        }
    }

    /**
     * Copy under a new parent, built by the copy constructor.
     */
    @Override
    public ShapeComponent copy(ShapeContext parent) {
        return new TableLayout(this, parent);
    }

    public String getOdiName() {
        return odiName;
    }

    public void setOdiName(String odiName) {
        this.odiName = odiName;
    }

    public String getDataSet() {
        return dataset;
    }

    /**
     * Returns the end cursor of the next row group that layoutRegion recorded, then advances
     * sizeCursor, so successive calls walk sizes in the order the groups were laid out.
     */
    public double nextSize() {
        return sizes.get(sizeCursor++);
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    @Override
    public boolean isAutoSize() {
        return autoSize;
    }

    /**
     * Gives each grid cell its final extents from heights (per column) and widths (per row).
     * Visiting the cell's first row, each spanned column adds its height. Visiting the cell's
     * first column, each spanned row adds its width. Example: a cell at left 2, right 2, top 0,
     * bottom 1, with column heights 10 and 15, gets height 10 at column 2 and 25 at column 3, and
     * width widths[0]. An empty grid slot throws BarcodeException, so every slot must be filled
     * before this runs.
     */
    private void adjustColumnPositions() {
        TableCell emCell = null;
        ShapeBounds emInfo = null;
        for (int i = 0; i < this.heights.size(); i++) {
            for (int j = 0; j < this.widths.size(); j++) {
                emCell = (TableCell)((ObjectList)grid.get(i)).get(j);
                if (emCell == null) {
                    throw new BarcodeException();
                }
                emInfo = emCell.getBorderStyle();
                // The height only grows while visiting the cell's first row, so a multi-row cell
                // is not counted once per row. Width likewise only grows at its first column.
                if (emInfo.top == j) {
                    if (emInfo.left == i) {
                        emCell.setHeight(heights.valueAt(i));
                    } else {
                        emCell.setHeight(emCell.getHeight()+heights.valueAt(i));
                    }
                }
                if (emInfo.left == i) {
                    if (emInfo.top == j) {
                        emCell.setWidth(widths.valueAt(j));
                    } else {
                        emCell.setWidth(emCell.getWidth()+widths.valueAt(j));
                    }
                }
            }
        }
    }

    /** 캔버스에 맞춰 셀을 측정한다 */
    private void applyBorder(TableCell cell) {
        // Cells whose isSecondFlag is set are measured with a different mode value. The result of
        // getOffset is dropped, so the call acts only through what it changes on the cell.
        cell.getOffset(canvas, cell.isSecondFlag() ? 51 : 3);
    }

    /**
     * 계산된 줄/열 길이를 페이지 영역으로 나누어 각 영역에 셀을 배치한다.
     */
    private void layoutRegion(ExtentTracker ctx, ExtentTracker tracker, int rowsFrom, int rowsTo, boolean needMoreArea, boolean needFinalArea) {
        // nia walks the space like a page: start and limit along the column axis, cursor and end
        // along the row axis. It begins as a copy of ctx and restarts from tracker whenever
        // something no longer fits.
        ExtentTracker nia = new ExtentTracker(ctx.getCursor(), ctx.getEnd());
        nia.setStart(ctx.getStart());
        nia.setLimit(ctx.getLimit());
        double maxHeight = 0.0;
        int i, j;
        double h = 0.0;
        IntList rows = new IntList();
        IntList cols = new IntList();
        // rows collects the column indexes where a new area starts, and cols the grid rows where
        // one starts. Both begin with 0 and get the total appended, so consecutive pairs form
        // half-open ranges. For example, rows of 0, 3, 5 put columns 0 to 2 in one area and 3 to 4
        // in the next.
        rows.add(0);
        cols.add(0);
        for (i = 0; i < heights.size(); ++i) {
            h = heights.get(i);
            // Both sides are truncated to int before comparing. So a column of 10.7 still fits a
            // remaining extent of 10.2, because 10 <= 10.
            if ((int)h <= (int)nia.getExtent()) {
                nia.setStart(nia.getStart()+h);
            } else {
                rows.add(i);
                nia.setStart(tracker.getStart()+h);
                nia.setLimit(tracker.getLimit());
            }
        }
        rows.add(this.heights.size());
        // The title area takes spacing along the row axis before the first data row.
        nia.setCursor(nia.getCursor()+spacing);
        for (j = 0; j < widths.size(); ++j) {
            // A row in rowFlags always opens a new area. Other rows open one only when their width
            // exceeds the remaining span by more than 0.0001.
            if (!this.rowFlags.contains(j)) {
                if (widths.get(j) <= nia.getSpan()+0.0001) {
                    nia.setCursor(nia.getCursor()+widths.get(j));
                    continue;
                }
            }
            cols.add(j);
            // With fixTitle the title repeats in every area, so its spacing is reserved again
            // after each break.
            if (this.fixTitle) {
                nia.setCursor(tracker.getCursor()+spacing+widths.get(j));
            } else {
                nia.setCursor(tracker.getCursor()+widths.get(j));
            }
            nia.setEnd(tracker.getEnd());
        }
        int palen = 0;
        // Pads the final area with blank template rows until it is full. This is skipped when
        // needMoreArea (the reLayout argument) is set.
        if (emptyLabelToPageEnd && !needMoreArea) {
            int count = this.children.length();
            // Each pass measures blank copies of every template and treats the widest as the row
            // width. It counts rows until one no longer fits. With room for 25 and a row width of
            // 8, three rows are added and the fourth stops the loop.
            for (;;) {
                document.settings.checkInterrupt();
                double rowWidth = 0.0;
                for (i = 0; i < count; ++i) {
                    TableCell cell = (TableCell)this.getComponent(i).copy();
                    cell.setContainerRef(getContainerRef());
                    cell.setCaptionText("");
                    rowWidth = OZ.max(cell.getWidth(), rowWidth);
                }
                if (!(rowWidth <= nia.getSpan()+0.0001)) {
                    break;
                }
                nia.setCursor(nia.getCursor()+rowWidth);
                palen++;
            }

            // Every column list grows by palen slots, so the padding rows have places in grid.
            for (int r = 0; r < grid.count(); ++r) {
                ((ObjectList)grid.elementAt(r)).setSize(((ObjectList)grid.elementAt(r)).size()+palen);
            }

            for (j = 0; j < palen; ++j) {
                for (i = 0; i < count; ++i) {
                    TableCell cell = (TableCell)this.getComponent(i).copy();
                    cell.setContainerRef(getContainerRef());
                    cell.setCaptionText("");
                    ShapeBounds emInfo = cell.getBorderStyle();
                    // rowsFrom+rowsTo is the next free grid row: the caller passes the data rows
                    // laid out and the rows added by splits, and rowsFrom advances after each
                    // blank row.
                    emInfo.top = rowsFrom+rowsTo;
                    double fixed = 0.0;
                    // The blank cell fills every column it spans, and its height becomes the sum
                    // of those columns' heights. When needFinalArea (the empty-stub case) is set,
                    // the template height is kept.
                    for (int n = 0; n < emInfo.right; ++n) {
                        fixed += heights.valueAt(emInfo.left+n);
                        ((ObjectList)grid.elementAt(emInfo.left+n)).put(rowsFrom
                                +rowsTo, cell);
                    }
                    if (!needFinalArea) {
                        cell.setHeight(fixed);
                    }
                }
                rowsFrom++;
            }
        }

        // The last row range also covers the padding rows.
        cols.add(widths.size()+palen);
        resultRows = new ObjectList(ObjectList.class);
        boolean lastGroup = false;
        // The outer loop walks row groups (pairs in cols) and the inner loop walks column groups
        // (pairs in rows). Each pair becomes one area that placeRange fills into a fresh paper
        // list.
        for (i = 1; i < cols.size(); ++i) {
            rowCells = new ObjectList(ObjectList.class);
            int j1 = cols.get(i-1);
            int j2 = cols.get(i);

            // Only the first row group starts at ctx. When row 0 itself opened a new area, the
            // empty 0..0 group sets lastGroup, and the first real group then starts at tracker
            // like every later one.
            if (j1 == 0 && !lastGroup) {
                nia.setCursor(ctx.getCursor());
                nia.setEnd(ctx.getEnd());
            } else {
                nia.setCursor(tracker.getCursor());
                nia.setEnd(tracker.getEnd());
                lastGroup = false;
            }

            for (j = 1; j < rows.size(); ++j) {
                paper = new ObjectList(TableCell.class);
                int i1 = rows.get(j-1);
                int i2 = rows.get(j);

                // The first column group starts at ctx's start, and later ones at tracker's start.
                if (i1 == 0) {
                    nia.setStart(ctx.getStart());
                    nia.setLimit(ctx.getLimit());
                } else {
                    nia.setStart(tracker.getStart());
                    nia.setLimit(tracker.getLimit());
                }
                if (j1 == 0 && j2 == 0) {
                    lastGroup = true;
                } else {
                    // needMoreArea is true for the last row group and needFinalArea for the last
                    // column group. placeRange uses these to decide where the outer bottom and
                    // right borders go.
                    maxHeight = this.placeRange(j1, j2, i1, i2, nia,
                            i+1 == cols.size(), j+1 == rows.size());
                    rowCells.add(paper);
                }
            }
            this.resultRows.add(rowCells);
            // Records the row-axis cursor after this group's last area. An empty leading group
            // records 0.
            sizes.add(maxHeight);
        }

        rows.clear();
        rows = null;
        cols.clear();
        cols = null;
        nia = null;
    }

    /**
     * 지정된 행/열 범위의 셀을 한 영역에 배치하고 다음 위치를 돌려준다.
     */
    private double placeRange(int rowsFrom, int rowsTo, int colFrom,
            int colTo, ExtentTracker nia, boolean needMoreArea,
            boolean needFinalArea) {
        document.settings.checkInterrupt();

        // ey runs along the row axis from the area's cursor, and ex marks the column-axis start.
        // Every cell placed in this area gets the same new id from TableCell.nextId, registered
        // under the table's name in document.names.
        double ey = nia.getCursor();
        double ex = nia.getStart();
        int angle = TableCell.nextId();
        document.names.put(angle, getName());
        // Title cells are placed in the first row group only, or in every row group when fixTitle
        // is set.
        boolean isTitle = this.haveTitle
                && (rowsFrom == 0 || this.fixTitle);
        int titleRows = 0;
        if (isTitle) {
            int titleCount = this.flatCells.size();
            for (int n = 0; n < titleCount; ++n) {
                ShapeBounds emInfo = ((TableCell)this.flatCells.get(n)).getBorderStyle();
                // A title cell is taken when its columns overlap colFrom to colTo-1. Its copy is
                // clipped to the range, and its left is made relative to colFrom.
                if (emInfo.left < colTo && emInfo.left + emInfo.right-1 >= colFrom) {
                    TableCell emCell = (TableCell)((TableCell)this.flatCells.get(n)).copy();
                    ShapeBounds ctInfo = emCell.getBorderStyle();
                    ctInfo.angle = angle;
                    int i = ctInfo.left;
                    int k = ctInfo.right;

                    // Example: a title at left 1 spanning 4 columns, in a range from 2 to 4, gets
                    // left max(-1, 0) = 0 and right min(3, 2) = 2, so it covers columns 2 and 3.
                    ctInfo.left = OZ.maxInt(i-colFrom, 0);
                    ctInfo.right = OZ.minInt(i+k-ctInfo.left-colFrom,
                            colTo-ctInfo.left-colFrom);

                    // Top is the area start plus the heights of the columns before the clipped
                    // cell. Height is the sum over its clipped columns.
                    double r = 0.0;
                    for (int l = 0; l < ctInfo.left; ++l) {
                        r += heights.valueAt(colFrom+l);
                    }

                    emCell.setTop(ex + r);

                    r = 0.0;
                    for (int l = 0; l < ctInfo.right; ++l) {
                        r += heights.valueAt(colFrom+ctInfo.left+l);
                    }

                    emCell.setHeight(r);

                    // layoutTurned left the title cell's left at its offset inside the title area,
                    // so it only needs shifting by the area cursor.
                    emCell.setLeft(ey+emCell.getLeft());
                    if (outerLineType != 0) {
                        TableCell emCell2 = emCell;
                        // Type 1 marks only the outer edges of the whole table on the title: the
                        // top in the first row group, the left at column 0, and the right and
                        // top-right corner only in the final column group.
                        if (this.outerLineType == 1) {
                            if (rowsFrom == 0 && ctInfo.top == 0) {
                                emCell2.setTopSpacing(this.getBorderTop());
                                emCell2.setTopSeries(this.getBorderTopColor());
                                emCell2.setTopMargin(this.getMarginTop());
                                if (colFrom == 0 && ctInfo.left == 0)
                                    emCell2.setTopRange(this.getCornerTopLeft());
                                if (colFrom+ctInfo.left+ctInfo.right == colTo
                                        && needFinalArea)
                                    emCell2.setRightRange(this.getCornerTopRight());
                            }

                            if (colFrom == 0 && ctInfo.left == 0) {
                                emCell2.setLeftSpacing(getBorderLeft());
                                emCell2.setLeftSeries(getBorderLeftColor());
                                emCell2.setLeftMargin(getMarginLeft());
                            }
                            if (colFrom+ctInfo.left+ctInfo.right == colTo
                                    && needFinalArea) {
                                emCell2.setRightSpacing(getBorderRight());
                                emCell2.setRightSeries(getBorderRightColor());
                                emCell2.setRightMargin(getMarginRight());
                            }

                        } else if (this.outerLineType == 2) {
                            if (ctInfo.top == 0) {
                                emCell2.setTopSpacing(this.getBorderTop());
                                emCell2.setTopSeries(this.getBorderTopColor());
                                emCell2.setTopMargin(this.getMarginTop());
                                if (ctInfo.left == 0)
                                    emCell2.setTopRange(this.getCornerTopLeft());
                                if (colFrom+ctInfo.left+ctInfo.right == colTo)
                                    emCell2.setRightRange(this.getCornerTopRight());
                            }

                            if (ctInfo.left == 0) {
                                emCell2.setLeftSpacing(getBorderLeft());
                                emCell2.setLeftSeries(getBorderLeftColor());
                                emCell2.setLeftMargin(getMarginLeft());
                            }

                            if (colFrom+ctInfo.left+ctInfo.right == colTo) {
                                emCell2.setRightSpacing(getBorderRight());
                                emCell2.setRightSeries(getBorderRightColor());
                                emCell2.setRightMargin(getMarginRight());
                            }
                        }
                    }
                    // titleRows ends as the number of rows the title spans, and shifts the body
                    // rows' top index below it.
                    titleRows = OZ.maxInt(titleRows, ctInfo.top+ctInfo.bottom);

                    paper.add(emCell);
                }
            }

            // Body rows start after the title area.
            ey += this.spacing;
        }

        // rh holds each row's extent within this range, so a multi-row cell can subtract the rows
        // it already covers.
        DoubleArray rh = new DoubleArray(rowsTo-rowsFrom);

        if (rowsTo > rowsFrom)
            OZ.fill(rh.array(), 0.0, 0, rowsTo-rowsFrom);

        for (int j = rowsFrom; j < rowsTo; ++j) {
            // y walks across the columns from the area start, and h becomes the row's extent.
            double y = nia.getStart();
            double h = 0.0;

            for (int i = colFrom; i < colTo; ++i) {
                TableCell cell = (TableCell)((ObjectList)grid.get(i)).get(j);
                ShapeBounds emInfo = cell.getBorderStyle();
                // A cell running past colTo is cut. The copy nb keeps the first colTo-left columns
                // and the text, and replaces the cell in grid for this range. The original keeps
                // the remaining columns, with left moved to colTo, height reduced by nb's share,
                // and text cleared.
                if (emInfo.left + emInfo.right > colTo) {
                    TableCell nb = (TableCell)cell.copy();
                    int k = colTo-emInfo.left;

                    nb.setBounds(emInfo.angle, emInfo.left, emInfo.top, k,
                            emInfo.bottom);
                    emInfo.right -= colTo-emInfo.left;
                    emInfo.left = colTo;
                    double r = 0.0;
                    for (int m = 0; m < k; ++m)
                        r += heights.valueAt(i+m);
                    nb.setHeight(r);
                    cell.setHeight(cell.getHeight()-r);
                    cell.setText("");
                    cell = nb;
                    emInfo = cell.getBorderStyle();
                    for (k = 0; k < emInfo.bottom; ++k) {
                        for (int m = 0; m < emInfo.right; ++m) {
                            ((ObjectList)grid.elementAt(i+m)).put(j+k, cell);
                        }
                    }
                }

                // A cell spanning several columns is handled once per row: at its first column,
                // where the slot to the left holds a different cell.
                if (emInfo.right <= 1 || i <= 0 || ((ObjectList)grid.elementAt(i-1)).elementAt(j) != cell) {
                    emInfo.angle = angle;
                    // left becomes relative to the range, and top becomes the running column
                    // position.
                    emInfo.left = i - colFrom;
                    cell.setTop(y);

                    y += cell.getHeight();

                    if (outerLineType != 0) {
                        TableCell emCell2 = cell;
                        if (outerLineType == 1) {
                            // Type 1 on body cells: the top border goes on grid row 0 only when no
                            // title sits above it. The bottom border goes only in the last row
                            // group. The right border and right corners go only in the final
                            // column group.
                            if (j == 0 && !haveTitle) {
                                emCell2.setTopSpacing(getBorderTop());
                                emCell2.setTopSeries(getBorderTopColor());
                                emCell2.setTopMargin(getMarginTop());
                                if (i == 0)
                                    emCell2.setTopRange(getCornerTopLeft());
                                if (i+emInfo.right == colTo && needFinalArea)
                                    emCell2.setRightRange(getCornerTopRight());
                            }

                            if (j == rowsTo-1 && needMoreArea) {
                                emCell2.setBottomSpacing(getBorderBottom());
                                emCell2.setBottomSeries(getBorderBottomColor());
                                emCell2.setBottomMargin(getMarginBottom());
                                if (i == 0)
                                    emCell2.setLeftRange(getCornerBottomLeft());
                                if (i+emInfo.right == colTo && needFinalArea)
                                    emCell2.setBottomRange(getCornerBottomRight());
                            }

                            if (i == 0) {
                                emCell2.setLeftSpacing(getBorderLeft());
                                emCell2.setLeftSeries(getBorderLeftColor());
                                emCell2.setLeftMargin(getMarginLeft());
                            }

                            if (i+emInfo.right == colTo && needFinalArea) {
                                emCell2.setRightSpacing(getBorderRight());
                                emCell2.setRightSeries(getBorderRightColor());
                                emCell2.setRightMargin(getMarginRight());
                            }
                        } else if (outerLineType == 2) {
                            // Type 2 on body cells: the top border goes on row 0 when there is no
                            // title, and on the area's first row unless a fixed title repeats
                            // above it. Bottom, left and right follow this area's own edges.
                            if (j == 0) {
                                if (!haveTitle) {
                                    emCell2.setTopSpacing(getBorderTop());
                                    emCell2.setTopSeries(getBorderTopColor());
                                    emCell2.setTopMargin(getMarginTop());
                                    if (i == colFrom)
                                        emCell2.setTopRange(getCornerTopLeft());
                                    if (i+emInfo.right == colTo)
                                        emCell2.setRightRange(getCornerTopRight());
                                }
                            } else if (j == rowsFrom
                                    && (!haveTitle || (haveTitle && !fixTitle))) {
                                emCell2.setTopSpacing(getBorderTop());
                                emCell2.setTopSeries(getBorderTopColor());
                                emCell2.setTopMargin(getMarginTop());
                                if (i == colFrom)
                                    emCell2.setTopRange(getCornerTopLeft());
                                if (i+emInfo.right == colTo)
                                    emCell2.setRightRange(getCornerTopRight());
                            }

                            if (j == rowsTo-1) {
                                emCell2.setBottomSpacing(getBorderBottom());
                                emCell2.setBottomSeries(getBorderBottomColor());
                                emCell2.setBottomMargin(getMarginBottom());
                                if (i == colFrom)
                                    emCell2.setLeftRange(getCornerBottomLeft());
                                if (i+emInfo.right == colTo)
                                    emCell2.setBottomRange(getCornerBottomRight());
                            }

                            if (i == colFrom) {
                                emCell2.setLeftSpacing(getBorderLeft());
                                emCell2.setLeftSeries(getBorderLeftColor());
                                emCell2.setLeftMargin(getMarginLeft());
                            }

                            if (i+emInfo.right == colTo) {
                                emCell2.setRightSpacing(getBorderRight());
                                emCell2.setRightSeries(getBorderRightColor());
                                emCell2.setRightMargin(getMarginRight());
                            }
                        }
                    }

                    // A multi-row cell joins paper at its first row only. At its last row it asks
                    // the row for the width it still needs beyond the rows before. Example: width
                    // 30 over three rows whose first two took 10 and 8 asks 12 of the last.
                    if (emInfo.bottom > 1 && j > 0) {
                        if (((ObjectList)grid.get(i)).get(j-1) == cell) {
                            if (j-emInfo.bottom+1 >= 0
                                    && ((ObjectList)grid.get(i)).get(j-emInfo.bottom+1) == cell) {
                                double fixed = 0.0;
                                for (int n = 1; n < emInfo.bottom; ++n)
                                    fixed += rh.get(j-rowsFrom-n);
                                h = OZ.max(h, cell.getWidth()-fixed);
                            }
                            continue;
                        } else {
                            cell.setLeft(ey);
                            // a placed cell keeps the caption of its row, as a band's cells do
                            cell.clearDataSource();
                            this.paper.add(cell);
                        }
                    } else {
                        // A single-row cell makes the row at least as wide as itself. A multi-row
                        // cell adds nothing at its first row.
                        cell.setLeft(ey);
                        cell.clearDataSource();
                        this.paper.add(cell);
                        if (emInfo.bottom < 2)
                            h = OZ.max(h, cell.getWidth());
                    }
                    // Row index inside the area, pushed below the title rows when a title was
                    // placed here.
                    if (isTitle) {
                        emInfo.top = j - rowsFrom + titleRows;
                    } else {
                        emInfo.top = j - rowsFrom;
                    }
                }
            }
            // With no rows in widths the cursor does not move.
            if (widths.size() > 0) {
                ey += h;
            }
            rh.put(j-rowsFrom, h);
        }

        rh = null;

        // The row-axis cursor after the last row, which layoutRegion records as the group's size.
        return ey;
    }

    public void setSortState(SortableDataSet ds, int cursorIndex) {
        // The given slot is adopted only when ds is the table's own data set. Any other data set
        // resets the slot to 0.
        if (table != ds) {
            this.cursorIndex = 0;
            return;
        }
        this.cursorIndex = cursorIndex;
    }

    @Override
    public SortableDataSet resolveDataSet(IntRef cursorIndex) {
        // Writes the cursor slot into the caller's IntRef and returns the bound data set, which is
        // null before finishInit.
        cursorIndex.value = this.cursorIndex;
        return table;
    }

    public boolean prepareCanvas(
        BaseCanvas canvas,
        SortableDataSet ds,
        int index) {
        // Stores the canvas for later measuring, then positions the cursor. Returns false without
        // a data set, or when hasNextGroupRow finds no row, so the caller can skip the layout.
        this.canvas = canvas;
        if (this.table == null)
            return false;
        // When ds is the band's own data set, the cursor is rewound through seekRow and its result
        // is saved in sourceCursor. A cursor with a negative position is set to row 0. Any other
        // cursor has its row index reset.
        if (table == ds) {
            sourceCursor = table.seekRow(cursorIndex, 0, false); // layoutTable puts the band's cursor back
        } else if (table.getPosition(cursorIndex) < 0) {
            table.setRow(cursorIndex, 0, 0);
        } else {
            table.resetRowIndex(cursorIndex);
        }
        // 데이타셋트 비어있으면 레이아웃을 생략
        if (!table.hasNextGroupRow(cursorIndex)) {
            return false;
        }
        return true;
    }

    public ObjectList layoutTable(
        ExtentTracker ctx,
        ExtentTracker endRange,
        SortableDataSet ds,
        int index,
        boolean reLayout) {
        // The grid below runs with the page's axes turned: a column advances along the trackers'
        // start and a cell's top and height, a data row along their cursor and a cell's left and
        // width. The template cells and the trackers are turned for it, and turned back with the
        // placed cells after.
        turnTemplate(ctx, endRange);
        // areas holds row groups, each a list of pages, each a list of placed cells. Every placed
        // cell is turned back, so the caller receives cells in the page's own axes.
        try {
            ObjectList areas = layoutTurned(ctx, endRange, ds, index, reLayout);
            for (int a = 0; areas != null && a < areas.size(); a++) {
                ObjectList pages = (ObjectList) areas.get(a);
                for (int p = 0; p < pages.size(); p++) {
                    ObjectList placed = (ObjectList) pages.get(p);
                    for (int c = 0; c < placed.size(); c++)
                        turn((ShapeComponent) placed.get(c));
                }
            }
            return areas;
        } finally {
            // Runs in finally, so the templates and trackers are turned back even when
            // layoutTurned throws.
            turnTemplate(ctx, endRange);
        }
    }

    /** Turns the trackers and the template cells (turning twice puts them back). */
    private void turnTemplate(ExtentTracker ctx, ExtentTracker endRange) {
        turn(ctx);
        turn(endRange);
        for (int i = 0; i < children.size(); i++)
            turn((ShapeComponent) children.get(i));
        for (int i = 0; i < cells.size(); i++)
            turn((ShapeComponent) cells.get(i));
    }

    private static void turn(ShapeComponent cell) {
        // Example: left 5, top 20, width 30, height 8 becomes left 20, top 5, width 8, height 30.
        double left = cell.getLeft();
        double width = cell.getWidth();
        cell.setLeft(cell.getTop());
        cell.setWidth(cell.getHeight());
        cell.setTop(left);
        cell.setHeight(width);
    }

    private static void turn(ExtentTracker t) {
        // A null tracker is skipped. Otherwise cursor swaps with start, and end with limit,
        // matching the cell turn.
        if (t == null)
            return;
        double cursor = t.getCursor();
        double end = t.getEnd();
        t.setCursor(t.getStart());
        t.setEnd(t.getLimit());
        t.setStart(cursor);
        t.setLimit(end);
    }

    private ObjectList layoutTurned(
        ExtentTracker ctx,
        ExtentTracker endRange,
        SortableDataSet ds,
        int index,
        boolean reLayout) {
        // The null check on table runs first, so a table with no components and no dataset
        // returns null.
        if (this.table == null) {
            return null;
        }
        if (this.children.isEmpty()) {
            // 컴포넌트가 없으면 데이타셋만 끝까지 진행시킨다
            if (this.table == ds) {
                this.cursorIndex = index;
            } else {
                this.cursorIndex = 0;
            }

            // Draining the cursor leaves it past the last row, and the empty list gives the caller
            // no areas.
            while (this.table.nextRow(cursorIndex)) {
            }

            return new ObjectList(ObjectList.class);
        }

        if (this.table == null) {
            return null;
        }

        // Same positioning as prepareCanvas, except that the band's own data set is reset instead
        // of rewound through seekRow.
        if (table == ds) {
            table.resetRowIndex(cursorIndex);
        } else if (table.getPosition(cursorIndex) < 0) {
            table.setRow(cursorIndex, 0, 0);
        } else {
            table.resetRowIndex(cursorIndex);
        }

        // Two bits of document.settings.flags. autoFill defers applying a row's copies until all
        // of them exist, and lets findChild resolve names to them. binder makes auto-sized title
        // cells measure through applyBorder.
        boolean autoFill = (document.settings.flags
                & 0x0010) != 0;
        boolean binder = (document.settings.flags
                & 0x0020) != 0;

        // spacing and rowFlags start empty on every layout. Without a title, spacing stays 0 and
        // no title room is reserved.
        this.spacing = 0.0;
        this.rowFlags = new IntHashMap();
        // maxRows counts grid columns and maxCols body components. Both start as the body
        // component count, and maxRows grows to the furthest column any title or body cell
        // reaches.
        int maxRows = children.length();
        int maxCols = this.children.size();

        if (this.haveTitle) {
            // Title mode: the distinct edge positions of the title and body cells along both axes
            // are gathered and passed to ReportPage.balanceGrid. After that, each edge's entry is
            // read as an integer grid index, which gives every cell its bounds.
            IndexedStrings yAnchors = new IndexedStrings();
            IndexedStrings yStarts = new IndexedStrings();
            IndexedStrings xAnchors = new IndexedStrings();
            IndexedStrings xStarts = new IndexedStrings();
            flatCells = new ObjectList(TableCell.class);
            int bodyCount = cells.size();

            flatCells.ensureSize(bodyCount);

            for (int i = 0; i < bodyCount; i++) {
                TableCell cell = (TableCell)((TableCell)cells.get(i)).copy();
                if (autoSize)
                    cell.setAutoSize(true);
                cell.setContainerRef(getContainerRef());

                flatCells.set(i, cell);

                // Keys are rounded to int, so edges that round to the same value become one grid
                // line.
                yStarts.put((int)OZ.round(cell.getLeft()), 0);
                yStarts.put((int)OZ.round(cell.getLeft()+cell.getWidth()), 0);
                xStarts.put((int)OZ.round(cell.getLeft()+cell.getWidth()), 0);

                yAnchors.put((int)OZ.round(cell.getTop()), 0);
                yAnchors.put((int)OZ.round(cell.getTop()+cell.getHeight()), 0);
                xAnchors.put((int)OZ.round(cell.getTop()+cell.getHeight()), 0);
            }

            for (int i = 0; i < maxCols; ++i) {
                TableCell xc = (TableCell)this.children.get(i);
                yStarts.put((int)OZ.round(xc.getLeft()), 0);
                yStarts.put((int)OZ.round(xc.getLeft()+xc.getWidth()), 0);
                xStarts.put((int)OZ.round(xc.getLeft()+xc.getWidth()), 0);

                yAnchors.put((int)OZ.round(xc.getTop()), 0);
                yAnchors.put((int)OZ.round(xc.getTop()+xc.getHeight()), 0);
                xAnchors.put((int)OZ.round(xc.getTop()+xc.getHeight()), 0);
            }

            ReportPage.balanceGrid(yAnchors, yStarts, xStarts, xAnchors);

            // Each title layout gets a fresh id: layoutSerial shifted left by 24. When the shift
            // yields 0, as for a serial of 256, layoutEpoch is bumped and shifted instead.
            SessionState.current().layoutSerial++;
            int aid = SessionState.current().layoutSerial<<24;
            if (aid == 0) {
                SessionState.current().layoutEpoch++;
                aid = SessionState.current().layoutEpoch<<24;
            }

            // yEnds maps each row-axis grid line a title cell uses to an offset. Offsets start at
            // 0 and grow until the cells fit.
            IndexedStrings yEnds = new IndexedStrings();

            for (int i = 0; i < bodyCount; ++i) {
                TableCell cell = (TableCell)flatCells.get(i);
                // A title cell with an edge not found keeps its current bounds. A cell found with
                // no span in either direction gets bounds of -1, and later steps skip it.
                IndexEntry ch = yStarts.find((int)OZ.round(cell.getLeft()));
                if (ch == null)
                    continue;
                int z = (Integer)ch.getValue();
                ch = yStarts.find((int)OZ.round(cell.getLeft()+cell.getWidth()));
                if (ch == null)
                    continue;
                int ez = ((Integer)ch.getValue()).intValue() - z;
                ch = yAnchors.find((int)OZ.round(cell.getTop()));
                if (ch == null)
                    continue;
                int az = (Integer)ch.getValue();
                ch = yAnchors.find((int)OZ.round(cell.getTop()+cell.getHeight()));
                if (ch == null)
                    continue;
                int ay = ((Integer)ch.getValue()).intValue() - az;
                if (ez > 0 && ay > 0) {
                    // The setBounds order is id, left, top, right, bottom. left and right are the
                    // first column and the column count, taken from the top axis here. top and
                    // bottom are the first row and the row count.
                    cell.setBounds(aid, az, z, ay, ez);
                    yEnds.put(z, 0.0);
                    yEnds.put(z + ez, 0.0);
                    maxRows = OZ.maxInt(maxRows, az+ay);
                } else {
                    cell.setBounds(-1, -1, -1, -1, -1);
                }
            }

            // Body templates get bounds from the same grid. A template with an edge not found, or
            // with no span, gets -1 bounds.
            for (int i = 0; i < maxCols; ++i) {
                TableCell xc = (TableCell)this.children.get(i);
                IndexEntry ch = yStarts.find((int)OZ.round(xc.getLeft()));
                if (ch == null) {
                    xc.setBounds(-1, -1, -1, -1, -1);
                    continue;
                }
                int z = (Integer)ch.getValue();
                ch = yStarts.find((int)OZ.round(xc.getLeft()+xc.getWidth()));
                if (ch == null) {
                    xc.setBounds(-1, -1, -1, -1, -1);
                    continue;
                }
                int ez = ((Integer)ch.getValue()).intValue() - z;
                ch = yAnchors.find((int)OZ.round(xc.getTop()));
                if (ch == null) {
                    xc.setBounds(-1, -1, -1, -1, -1);
                    continue;
                }
                int az = (Integer)ch.getValue();
                ch = yAnchors.find((int)OZ.round(xc.getTop()+xc.getHeight()));
                if (ch == null) {
                    xc.setBounds(-1, -1, -1, -1, -1);
                    continue;
                }
                int ay = ((Integer)ch.getValue()).intValue() - az;
                if (ez > 0 && ay > 0) {
                    maxRows = OZ.maxInt(maxRows, az+ay);
                    xc.setBounds(aid, az, z, ay, ez);
                } else {
                    xc.setBounds(-1, -1, -1, -1, -1);
                }
            }

            // With autoFill, names resolve to the title copies while they are applied.
            if (autoFill) {
                lookupCells = flatCells;
            }

            for (int i = 0; i < bodyCount; ++i) {
                ((TableCell)flatCells.get(i)).apply();
            }

            for (int i = 0; i < bodyCount; ++i) {
                TableCell cell = (TableCell)flatCells.get(i);
                if (binder && cell.isAutoSize())
                    applyBorder(cell);
                if (cell.getBorderStyle().top < 0)
                    continue;
                double b2 = (Double)yEnds.get(
                        cell.getBorderStyle().top + cell.getBorderStyle().bottom);
                double a2 = (Double)yEnds.get(cell.getBorderStyle().top);
                if (cell.getWidth() > b2 - a2) {
                    double extra = cell.getWidth() - (b2 - a2);
                    IndexEntry ch = yEnds.find(cell.getBorderStyle().top + cell.getBorderStyle().bottom);
                    if (ch != null)
                        yEnds.put(ch.getKey(), (Double)ch.getValue() + extra);
                }
            }

            this.lookupCells = null;

            // Title cells are then placed at their line offsets. spacing becomes the last line's
            // offset, which is the title area's full extent.
            for (int i = 0; i < bodyCount; ++i) {
                TableCell cell = (TableCell)flatCells.get(i);
                if (cell.getBorderStyle().top < 0)
                    continue;
                double b2 = (Double)yEnds.get(
                        cell.getBorderStyle().top + cell.getBorderStyle().bottom);
                double a2 = (Double)yEnds.get(cell.getBorderStyle().top);
                cell.setLeft(a2);
                cell.setWidth(b2-a2);
            }

            IndexEntry last = yEnds.last();
            if (last != null)
                this.spacing = (Double)last.getValue();
        } else {
            // Without a title, each body template becomes one cell: column i, row 0, one column
            // wide and one row high.
            for (int i = 0; i < maxCols; ++i) {
                ((TableCell)this.children.get(i)).setBounds(0, i, 0, 1, 1);
            }
        }

        maxCols = children.size();

        boolean emptyStub = false;

        // rowCount and fixedForm may be overridden for an empty data set, and are restored after
        // the blank rows.
        int savedRowCount = rowCount;
        boolean savedFixedForm = fixedForm;
        // maxY is the number of rows the grid is first sized for. It is the group count, or
        // emptyTableRowCount blank rows for an empty data set (which forces fixed form and sets
        // emptyStub), or rowCount when that is set.
        int maxY = table.getGroupCount(cursorIndex);
        if (maxY == 0 && this.emptyTableRowCount > 0) {
            maxY = emptyTableRowCount;
            rowCount = this.emptyTableRowCount;
            fixedForm = true;
            emptyStub = true;
        } else if (rowCount > 0) {
            maxY = rowCount;
        }

        // grid is indexed [column][row], and every slot starts empty. widths has one zeroed extent
        // per row, and heights one per column.
        grid = new ObjectList(ObjectList.class, maxRows);
        for (int i = 0; i < maxRows; ++i) {
            grid.set(i, new ObjectList(TableCell.class, maxY));
        }

        widths.setSize(maxY);
        OZ.fill(widths.array(), 0.0, 0, maxY);

        heights.setSize(maxRows);
        OZ.fill(heights.array(), 0.0, 0, maxRows);

        // Column heights from the title. A single-column title cell raises its column to its
        // height. For a wider title cell, the single-column body templates inside its range set
        // their columns to their own heights. The scan stops at the first template past the range,
        // so templates are expected in column order.
        if (haveTitle) {
            int c = this.cells.length();
            ObjectList cs = new ObjectList(TableCell.class);

            for (int i = 0; i < c; ++i) {
                TableCell cell = (TableCell)this.flatCells.elementAt(i);
                ShapeBounds emInfo = cell.getBorderStyle();
                if (emInfo.right == 1) {
                    heights.set(emInfo.left+emInfo.right-1, OZ.max(cell.getHeight(),
                            heights.valueAt(emInfo.left+emInfo.right-1)));
                } else {
                    cs.append(this.flatCells.elementAt(i));
                }
            }

            for (int i = 0; i < cs.count(); ++i) {
                TableCell cell = (TableCell)cs.elementAt(i);
                if (cell.getHeight() <= 0.0)
                    continue;
                ShapeBounds emInfo = cell.getBorderStyle();
                int a = emInfo.left;
                int s = emInfo.right;
                for (int j = 0; j < maxCols; ++j) {
                    TableCell xc = (TableCell)this.getComponent(j);
                    ShapeBounds zs = xc.getBorderStyle();
                    if (zs.left > a+s)
                        break;
                    if (zs.right != 1 || zs.left < a
                            || zs.left > a+s-1)
                        continue;
                    heights.set(zs.left+zs.right-1, xc.getHeight());
                }
            }
        }

        // splitRows counts the grid rows that split cells add for the current data row. extraRows
        // sums those rows over earlier data rows, so data row j sits at grid row j + extraRows.
        int splitRows = 0;
        tracker = new ExtentTracker(ctx.getCursor(), ctx.getEnd());
        tracker.setStart(ctx.getStart());
        tracker.setLimit(ctx.getLimit());
        // ex records how far the current row reaches along the row axis, which becomes where the
        // next row starts.
        ExtentTracker ex = new ExtentTracker();
        int extraRows = 0;
        int[] bs = null;
        int[] anchorLine = null;
        StringMap joins = new StringMap();
        StringMap headerFooterRows = new StringMap();

        /* 헤더/푸터부터 처리하기 위해 미리 검사 */
        for (int i = 0; i < maxCols; ++i) {
            // A named component with isHidden2 becomes a grouping column. joins maps its name to
            // getGroupParent, and headerFooterRows maps it to its component index.
            ControlShape xc = (ControlShape)this.getComponent(i);
            if (xc.getName().length() > 0 && xc.isHidden2()) {
                joins.put(xc.getName(), xc.getGroupParent());
                headerFooterRows.put(xc.getName(), i);
            }
        }

        ObjectList join = new ObjectList(String.class);
        StringMap hashedJoin = new StringMap();
        // Builds join, the processing order of the grouping cells. Each name is moved to the end,
        // followed by the grouping cells on its parent chain, so a cell is followed by its
        // parents. A parent that is not itself a grouping cell is cleared, which ends the chain
        // there.
        for (String leftCellName : (Set<String>)joins.keySet()) {
            String upperCellName = (String)joins.get(leftCellName);
            if (!joins.containsKey(upperCellName)) {
                joins.put(leftCellName, "");
                upperCellName = "";
            }
            boolean final_ = false;
            if (upperCellName.length() > 0) {
                // A cell whose parent chain leads back to itself, or into any other cycle, is skipped.
                StringMap seen = new StringMap();
                for (String nameCell = upperCellName; nameCell.length() > 0; nameCell = (String)joins.get(nameCell)) {
                    if (leftCellName.equals(nameCell) || seen.containsKey(nameCell)) {
                        final_ = true;
                        break;
                    }
                    seen.put(nameCell, 0);
                    if (!joins.containsKey(nameCell)) {
                        break;
                    }
                }
            }
            if (final_) {
                continue;
            }
            if (hashedJoin.containsKey(leftCellName)) {
                join.remove(join.indexOf(leftCellName));
            } else {
                hashedJoin.put(leftCellName, 0);
            }
            join.addLast(leftCellName);
            if (upperCellName.length() > 0) {
                for (String nameCell = upperCellName; nameCell.length() > 0; nameCell = (String)joins.get(nameCell)) {
                    if (headerFooterRows.containsKey(nameCell)) {
                        if (hashedJoin.containsKey(nameCell)) {
                            join.remove(join.indexOf(nameCell));
                        } else {
                            hashedJoin.put(nameCell, 0);
                        }
                        join.addLast(nameCell);
                    }
                    if (!joins.containsKey(nameCell)) {
                        break;
                    }
                }
            }
        }

        // bs[k] is the component index of the k-th grouping cell in join order. anchorLine[k] is
        // its parent's position in that order, or -1 when it has none.
        int hf = join.size();
        if (hf > 0) {
            bs = new int[hf];
            anchorLine = new int[hf];
            StringMap hashedFilter = new StringMap();
            for (int i2 = 0, j2 = 0; i2 < join.size(); ++i2) {
                String dc = (String)join.get(i2);
                if (headerFooterRows.containsKey(dc)) {
                    bs[j2] = (Integer)headerFooterRows.get(dc);
                    ++j2;
                    hashedFilter.put(dc, j2 - 1);
                }
            }

            for (int i2 = 0, j2 = 0; i2 < join.size(); ++i2) {
                String dc = (String)join.get(i2);
                if (!headerFooterRows.containsKey(dc)) {
                    continue;
                }
                if (!joins.containsKey(dc)) {
                    anchorLine[j2] = -1;
                } else {
                    String pcid = (String)joins.get(dc);
                    if (pcid.length() > 0
                            && hashedFilter.containsKey(pcid)) {
                        anchorLine[j2] = (Integer)hashedFilter.get(pcid);
                    } else {
                        anchorLine[j2] = -1;
                    }
                }
                ++j2;
            }
        }

        /* 첫 로우 엘리먼트 수 구하기 */
        int filterEcs = 0;
        // With showCount, component 0 is the running number column, and filterEcs makes the
        // per-row loops start after it.
        if (this.showCount)
            ++filterEcs;
        // allFloated is set when any other component isChecked. It caps row extents by the room
        // left, and it seeds each row's autoHeight.
        boolean allFloated = false;
        for (int i = filterEcs; i < maxCols; ++i) {
            TableCell xc = (TableCell)this.getComponent(i);
            if (!allFloated && ((ControlShape)xc).isChecked())
                allFloated = true;
        }

        /* 페이지네이션을 하기 위해 전체 데이타셋을 배열에 집어 넣는다 */
        ObjectList collections = new ObjectList(TableCell.class, maxCols * maxY);
        int row = 0;
        // With autoFill, lookupCells holds the copies of the row being built, so findChild
        // resolves names inside that row.
        if (autoFill) {
            lookupCells = new ObjectList(TableCell.class);
            lookupCells.setLength(maxCols);
        }
        while (this.table.nextRow(cursorIndex)) {
            if (showCount) {
                // The number cell shows row+1 and sits in column 0 of this row, overriding any
                // bounds from the title grid.
                TableCell xc = (TableCell)this.getComponent(0).copy();
                if (autoSize)
                    xc.setAutoSize(true);
                xc.setContainerRef(getContainerRef());
                xc.setCaptionText(OZ.toText(Integer.valueOf(row+1)));
                collections.set(maxCols * row, xc);
                if (lookupCells != null)
                    lookupCells.set(0, xc);
                xc.setBounds(0, 0, row, 1, 1);
                if (!autoFill)
                    xc.refreshCaption();
            }

            // Each template is copied for the row, with its row index set. Without autoFill it is
            // applied at once; with autoFill it is applied after the whole row exists.
            for (int i = filterEcs; i < maxCols; ++i) {
                TableCell xc = (TableCell)this.getComponent(i).copy();
                if (autoSize)
                    xc.setAutoSize(true);
                xc.setContainerRef(getContainerRef());
                collections.set(maxCols * row + i, xc);
                if (lookupCells != null)
                    lookupCells.put(i, xc);
                xc.getBorderStyle().top = row;
                if (!autoFill)
                    xc.apply();
            }

            if (autoFill) {
                if (showCount)
                    ((TableCell)collections.get(maxCols * row)).refreshCaption();
                for (int i = filterEcs; i < maxCols; ++i) {
                    ((TableCell)collections.get(maxCols * row + i)).apply();
                }
            }

            // ff is set when some cell asks to absorb neighbours: getCount3 counts the cells after
            // it, getIndex the cells before it. Both are clipped to the row.
            boolean ff = false;
            for (int i = filterEcs; i < maxCols; ++i) {
                TableCell xc = (TableCell)collections.get(maxCols*row+i);
                if (!ff && (((ControlShape)xc).getCount3() > 0 || ((ControlShape)xc).getIndex() > 0))
                    ff = true;
            }

            if (ff) {
                // f2s maps each component to the index of the component that absorbs it. A cell at
                // index 1 with getCount3 of 2, among 4 components, gives 0, 1, 1, 1.
                IntList f2s = new IntList();
                for (int i = 0; i < maxCols; ++i) {
                    f2s.append(i);
                }

                for (int i = filterEcs; i < maxCols; ++i) {
                    int fixed = OZ.minInt(
                            ((ControlShape)collections.elementAt(maxCols * row + i)).getCount3(), maxCols-i-1);
                    if (fixed > 0) {
                        for (int j2 = 1; j2 <= fixed; ++j2) {
                            f2s.set(i + j2, f2s.get(i));
                        }
                    }
                }

                for (int i = maxCols-1; i >= filterEcs; --i) {
                    int fixed = OZ.minInt(
                            ((ControlShape)collections.elementAt(maxCols * row + i)).getIndex(), i-filterEcs);
                    if (fixed > 0) {
                        for (int j2 = 1; j2 <= fixed; ++j2) {
                            f2s.set(i - j2, f2s.get(i));
                        }
                    }
                }

                int fx = filterEcs;
                int fill = -1;
                TableCell fb = null;
                TableCell xc = null;
                TableCell ft = null;
                double fbh = 0.0;

                // Each run of equal f2s values is replaced by its absorbing cell fb. fb's column
                // span covers the run, its height sums the run's heights, its left side comes from
                // the run's first cell ft, and its right side from the last cell xc. In the
                // example, with four columns, the run gets left 1 and right maxRows - 1 = 3.
                for (int i = filterEcs; i < maxCols; ++i) {
                    if (f2s.get(i) != fill) {
                        if (fb != null) {
                            int left = ((TableCell)collections.elementAt(maxCols * row + i)).getBorderStyle().left;
                            // A run is widened only when it covers more than one column.
                            if (left-fx > 1) {
                                ShapeBounds emInfo2 = fb.getBorderStyle();
                                emInfo2.left = fx;
                                emInfo2.right = left-fx;
                                fb.setTop(ft.getTop());
                                fb.setHeight(fbh);
                                fb.setPaddingRight(xc.getPaddingRight());
                                fb.setRightSpacing(xc.getRightSpacing());
                                fb.setRightSeries(xc.getRightSeries());
                                fb.setRightMargin(xc.getRightMargin());
                                fb.setPaddingLeft(ft.getPaddingLeft());
                                fb.setLeftSpacing(ft.getLeftSpacing());
                                fb.setLeftSeries(ft.getLeftSeries());
                                fb.setLeftMargin(ft.getLeftMargin());
                            }
                        }
                        fb = null;
                        fill = f2s.get(i);
                    }

                    xc = (TableCell)collections.elementAt(maxCols * row + i);
                    if (fb != null) {
                        collections.put(maxCols * row + i, fb);
                    } else {
                        ft = (TableCell)collections.elementAt(maxCols * row + i);
                        fb = (TableCell)collections.elementAt(maxCols * row + fill);
                        fx = xc.getBorderStyle().left;
                        fbh = 0.0;
                        collections.put(maxCols * row + i, fb);
                    }

                    fbh += xc.getHeight();
                }

                if (fb != null
                        && maxRows-fx > 1) {
                    ShapeBounds emInfo2 = fb.getBorderStyle();
                    emInfo2.left = fx;
                    emInfo2.right = maxRows-fx;
                    fb.setTop(ft.getTop());
                    fb.setHeight(fbh);
                    fb.setPaddingRight(xc.getPaddingRight());
                    fb.setRightSpacing(xc.getRightSpacing());
                    fb.setRightSeries(xc.getRightSeries());
                    fb.setRightMargin(xc.getRightMargin());
                    fb.setPaddingLeft(ft.getPaddingLeft());
                    fb.setLeftSpacing(ft.getLeftSpacing());
                    fb.setLeftSeries(ft.getLeftSeries());
                    fb.setLeftMargin(ft.getLeftMargin());
                }
            }

            ++row;

            // rowCount caps the data rows read.
            if (rowCount > 0 && row >= rowCount)
                break;
        }
        this.lookupCells = null;

        int rowTotal = row;

        // Vertical grouping. Down each grouping column, a row whose text equals the run's first
        // cell joins the run, provided the parent column (if any) also continues its run. The
        // first cell's bottom then grows by one, and the row's slots point at the cell above.
        // Texts A, A, B give one cell over two rows, then a new run at B.
        if (hf > 0) {
            boolean[] fill = new boolean[hf];
            TableCell[] filter = new TableCell[hf];
            for (int i = 0; i < hf; ++i) {
                // collections.get(bs[i]) is row 0's cell in each grouping column.
                filter[i] = (TableCell)collections.get(bs[i]);
            }
            for (int j = 1; j < rowTotal; ++j) {
                OZ.fillBooleans(fill, false, 0, hf);
                for (int i = 0; i < hf; ++i) {
                    TableCell xt = (TableCell)collections.get(maxCols * j + bs[i]);
                    if ((anchorLine[i] < 0 || fill[anchorLine[i]])
                            && filter[i].getText().equals(xt.getText())) {
                        ShapeBounds gg = filter[i].getBorderStyle();
                        ShapeBounds pg = xt.getBorderStyle();
                        if (gg.left == pg.left
                                && gg.right == pg.right) {
                            // Slots are shared only when the run's cell starts at that component's
                            // index.
                            if (gg.left == bs[i]) {
                                filter[i].setBounds(gg.angle, gg.left, gg.top, gg.right, gg.bottom+1);
                                for (int n = 0; n < gg.right; ++n) {
                                    collections.put(maxCols * j + bs[i] + n,
                                            collections.elementAt(maxCols * (j-1) + bs[i] + n));
                                }
                            }
                            fill[i] = true;
                            continue;
                        }
                    }
                    fill[i] = false;
                    filter[i] = xt;
                }
            }
        }

        if (tableFixedPos)
            endRange.setCursor(ctx.getCursor());

        // titleOffset is the title room still needed in the current area: the full spacing in the
        // first area, and afterwards only with fixTitle.
        double titleOffset = this.spacing;
        ObjectList spanCells = new ObjectList(TableCell.class);
        int j;
        for (j = 0; j < rowTotal; ++j) {
            boolean spanPending = false;
            boolean didSplit = false;
            document.settings.checkInterrupt();
            boolean isMax = false;
            // xa is the room left for this row in the current area. rowLeft is where this row
            // starts, and pageLeft is where a fresh area starts.
            double xa = tracker.getSpan() - titleOffset;
            double rowLeft = tracker.getCursor();
            double pageLeft = endRange.getCursor();
            boolean autoHeight = allFloated;
            int r2 = 0;

            // First pass. It sizes the row from each cell that starts a column run here (r2 tracks
            // the next expected column) and fills grid. Checked cells starting in this row are
            // left to the second pass.
            for (int i = 0; i < maxCols; ++i) {
                TableCell xc = (TableCell)collections.get(maxCols * j + i);
                ShapeBounds nd = xc.getBorderStyle();

                // A slot holding a different cell than the row above is a new cell, so its top
                // moves to this row's grid row.
                if (j > 0 && xc != collections.get(maxCols*(j-1)+i))
                    nd.top = j + extraRows;

                if (((ControlShape)xc).isChecked() && nd.top == j + extraRows) {
                    if (nd.left == r2)
                        r2 += nd.right;
                } else if (nd.left == r2) {
                    r2 += nd.right;

                    boolean relBorder2 = false;

                    // A cell with text starting in this row is measured. If it is wider than the
                    // room left, isMax sends the row to a new area and xa becomes a full area's
                    // room.
                    if (xc.getText().length() != 0 && nd.top == j + extraRows) {
                        if (!((ControlShape)xc).isChecked()) {
                            if (xc.isAutoSize())
                                applyBorder(xc);
                            relBorder2 = true;
                            if (xa+0.0001 < xc.getWidth()) {
                                isMax = true;
                                xa = tracker.getSpan() - titleOffset;
                            } else {
                                autoHeight = false;
                            }
                        } else {
                            autoHeight = false;
                        }
                    }
                    // For multi-row cells, isMax is also set at their first row when their width,
                    // less the earlier rows, exceeds the room.
                    if (nd.bottom > 1) {
                        if (nd.top == j + extraRows) {
                            if (!relBorder2 && xc.isAutoSize())
                                applyBorder(xc);
                            if (!isMax) {
                                double fixed = 0.0;
                                for (int n = nd.top; n < j + extraRows; ++n) {
                                    fixed += this.widths.get(n);
                                }
                                isMax = xa+0.0001 < xc.getWidth()-fixed;
                                xa = tracker.getSpan() - titleOffset;
                            }
                        }
                        // evenHeightAtGrouping spreads a multi-row cell evenly, so width 30 over 3
                        // rows asks at least 10 of each row. Otherwise only its last row takes
                        // what the earlier rows leave, and other rows ask nothing.
                        if (this.evenHeightAtGrouping) {
                            widths.put(j + extraRows, OZ.max(
                                    allFloated ? OZ.min(xa, xc.getWidth() / nd.bottom)
                                            : xc.getWidth() / nd.bottom, widths.get(j + extraRows)));
                        } else if (nd.top+nd.bottom-1 == j + extraRows) {
                            double fixed = 0.0;
                            for (int n = 1; n < nd.bottom; ++n) {
                                fixed += widths.get(j + extraRows - n);
                            }
                            double fixed0 = xc.getWidth()-fixed;
                            double fixed1 = allFloated ? OZ.min(xa, fixed0) : fixed0;
                            widths.put(j + extraRows, OZ.max(fixed1, widths.get(j + extraRows)));
                        } else {
                            widths.put(j + extraRows, OZ.max(0.0, widths.get(j + extraRows)));
                        }
                    } else {
                        if (!relBorder2 && xc.isAutoSize())
                            applyBorder(xc);
                        // Each row takes the widest cell, capped by the room left when allFloated.
                        widths.put(j + extraRows, OZ.max(
                                allFloated ? OZ.min(xa, xc.getWidth()) : xc.getWidth(),
                                widths.get(j + extraRows)));
                    }

                    // ex moves only forward, to wherever this row reaches furthest.
                    double heightFixed0 = rowLeft + widths.get(j + extraRows);
                    if (ex.getCursor() < heightFixed0) {
                        ex.setCursor(heightFixed0);
                        ex.setEnd(tracker.getEnd());
                    }

                    for (int k = 0; k < nd.right; ++k) {
                        ((ObjectList)grid.elementAt(nd.left+k)).put(j + extraRows, xc);
                    }
                    // Multi-column cells are kept for fitCellWidth. Single-column cells raise
                    // their column's height.
                    if (nd.right > 1) {
                        if (!spanCells.contains(xc))
                            spanCells.add(xc);
                    } else {
                        heights.set(nd.left, OZ.max(xc.getHeight(), heights.valueAt(nd.left)));
                    }
                }
            }

            // A row that does not fit starts at the next area's cursor.
            if (isMax) {
                ex.setCursor(pageLeft + widths.valueAt(j + extraRows));
            }

            int maxOverRows = 0;
            int odc = 0;
            int groupRow = -1;
            int scan = 0;

            // Second pass. A checked cell starting in this row is split by its own layout into
            // pieces: the first sized to xa, the rest to nextWidth, which is a fresh area's room.
            // All other cells repeat the first pass's sizing.
            for (int i = 0; i < maxCols; ++i) {
                TableCell xc = (TableCell)collections.get(maxCols * j + i);
                ShapeBounds nd = xc.getBorderStyle();

                if (j > 0 && xc != collections.get(maxCols*(j-1)+i))
                    nd.top = j + extraRows;

                if (nd.left != scan)
                    continue;
                scan += nd.right;

                double nextWidth = endRange.getSpan()-(fixTitle ? this.spacing : 0.0);

                if (((ControlShape)xc).isChecked() && nd.top == j + extraRows) {
                    ObjectList pieces = xc.layout(canvas, xa, nextWidth, xc.getHeight(), false);
                    // More than one piece means the cell continues into later areas. Grid rows are
                    // added only beyond those already added for this data row, so two split cells
                    // with 3 and 2 pieces add 2 rows, not 3.
                    if (pieces != null && pieces.size() > 1) {
                        didSplit = true;
                        int before = splitRows;
                        splitRows = OZ.maxInt(splitRows, pieces.size()-1);
                        int grown = splitRows - before;
                        int added = grown < 0 ? 0 : grown;

                        if (added > 0) {
                            int sub = widths.size();
                            widths.resize(sub + added);
                            OZ.fill(widths.array(), 0.0, sub, added);
                            for (int n = 0; n < grid.count(); ++n) {
                                ((ObjectList)grid.get(n)).setSize(((ObjectList)grid.get(n)).size() + added);
                            }
                        }

                        // For each piece row, the split column gets the piece, or a blank template
                        // copy when the piece is null. Every other column with an empty slot gets
                        // a one-row copy of its cell.
                        for (int n = 0; n < pieces.size(); ++n) {
                            int scanLeft = 0;
                            for (int m = 0; m < maxCols; ++m) {
                                TableCell emCell = (TableCell)collections.elementAt(maxCols * j + m);
                                if (emCell.getBorderStyle().left != scanLeft)
                                    continue;
                                if (i == m) {
                                    TableCell piece = (TableCell)pieces.get(n);
                                    if (piece == null) {
                                        TableCell blank = (TableCell)this.getComponent(m).copy();
                                        if (autoSize)
                                            blank.setAutoSize(true);
                                        blank.setContainerRef(getContainerRef());
                                        ((ControlShape)blank).setChecked(false);
                                        blank.setText("");
                                        blank.setWidth(allFloated
                                                ? OZ.min(n == 0 ? xa : nextWidth, blank.getWidth())
                                                : blank.getWidth());
                                        for (int m2 = 0; m2 < nd.right; ++m2)
                                            ((ObjectList)grid.elementAt(nd.left+m2)).put(j + extraRows + n, blank);
                                        blank.getBorderStyle().top = j + extraRows + n;
                                        blank.getBorderStyle().right = nd.right;
                                    } else {
                                        piece.setContainerRef(getContainerRef());
                                        applyBorder(piece);
                                        for (int m2 = 0; m2 < nd.right; ++m2)
                                            ((ObjectList)grid.elementAt(nd.left+m2)).put(j + extraRows + n, (TableCell)pieces.get(n));
                                        if (nd.right > 1) {
                                            spanCells.append(xc);
                                        } else {
                                            heights.set(nd.left, OZ.max(piece.getHeight(), heights.valueAt(nd.left)));
                                        }
                                        // The last piece of a grouped multi-row cell that
                                        // continues into the next data row sets groupRow, which
                                        // makes that grid row open a new area.
                                        if (n == pieces.length()-1 && hf > 0 && nd.bottom > 1 && j+1 < rowTotal
                                                && collections.elementAt(maxCols * j + i) == collections.elementAt(maxCols * (j+1) + i)) {
                                            groupRow = OZ.maxInt(groupRow, j + extraRows + n);
                                            if (this.evenHeightAtGrouping) {
                                                widths.put(j + extraRows + n, OZ.max(
                                                        allFloated ? OZ.min(nextWidth, piece.getWidth() / nd.bottom)
                                                                : piece.getWidth() / nd.bottom,
                                                        widths.valueAt(j + extraRows + n)));
                                            } else {
                                                widths.put(j + extraRows + n, OZ.max(0.0, widths.get(j + extraRows + n)));
                                            }
                                        } else {
                                            widths.put(j + extraRows + n, OZ.max(
                                                    allFloated ? OZ.min(n == 0 ? xa : nextWidth, piece.getWidth())
                                                            : piece.getWidth(),
                                                    widths.get(j + extraRows + n)));
                                        }
                                        // The first piece spans from the cell's top to this row,
                                        // and each later piece occupies its own row.
                                        if (n == 0) {
                                            autoHeight = false;
                                            piece.setBounds(0, nd.left, nd.top, nd.right, j + extraRows - nd.top + 1);
                                        } else {
                                            piece.setBounds(0, nd.left, j + extraRows + n, nd.right, 1);
                                        }
                                    }
                                } else if ((TableCell)((ObjectList)this.grid.get(scanLeft)).get(j + extraRows + n) == null) {
                                    TableCell source = (TableCell)collections.elementAt(maxCols * j + m);
                                    TableCell emCell2 = (TableCell)source.copy(this);
                                    if (emCell2.getBorderStyle().bottom > 1)
                                        emCell2.getBorderStyle().bottom = 1;
                                    if (autoSize)
                                        emCell2.setAutoSize(true);
                                    emCell2.setContainerRef(getContainerRef());
                                    emCell2.setChecked(false);
                                    emCell2.setWidth(allFloated
                                            ? OZ.min(n == 0 ? xa : nextWidth, emCell2.getWidth())
                                            : emCell2.getWidth());
                                    ShapeBounds emInfo22 = emCell2.getBorderStyle();
                                    emInfo22.right = source.getBorderStyle().right;
                                    for (int c2 = 0; c2 < source.getBorderStyle().right; ++c2) {
                                        ((ObjectList)grid.elementAt(scanLeft+c2)).put(j + extraRows + n, emCell2);
                                    }
                                    emInfo22.top = j + extraRows + n;
                                    if (emCell2.getText().length() != 0 && !emCell2.isChecked()) {
                                        if (emCell2.isAutoSize())
                                            applyBorder(emCell2);
                                        if (source.getBorderStyle().bottom == 1
                                                || source.getBorderStyle().top+source.getBorderStyle().bottom-1 == j + extraRows) {
                                            widths.put(j + extraRows + n, OZ.max(
                                                    allFloated ? OZ.min(n == 0 ? xa : nextWidth, emCell2.getWidth())
                                                            : emCell2.getWidth(),
                                                    widths.get(j + extraRows + n)));
                                        }
                                    } else {
                                        emCell2.setText("");
                                    }
                                }
                                scanLeft += emCell.getBorderStyle().right;
                            }

                            // After the last piece, ex follows the cell with the most pieces in
                            // this row, measured from pageLeft. With grouping and a group row set,
                            // ex is pulled back to pageLeft + titleOffset.
                            if (n == pieces.size()-1) {
                                double bi2 = pageLeft + ((TableCell)pieces.get(n)).getWidth();
                                if (odc < pieces.size()) {
                                    ex.setCursor(bi2);
                                    ex.setEnd(endRange.getEnd());
                                    odc = pieces.size();
                                } else if (odc == pieces.size()
                                        && ex.getCursor() < bi2) {
                                    ex.setCursor(bi2);
                                    ex.setEnd(endRange.getEnd());
                                }
                                titleOffset = fixTitle ? this.spacing : 0.0;
                                if (hf > 0 && groupRow > 0 && ex.getCursor() > pageLeft + titleOffset) {
                                    ex.setCursor(pageLeft + titleOffset);
                                }
                            }
                        }
                    } else {
                        // A cell that returned pieces without splitting still clears autoHeight.
                        if (pieces != null)
                            autoHeight = false;
                        if (nd.bottom > 1) {
                            if (nd.top == j + extraRows && xc.isAutoSize())
                                applyBorder(xc);
                            if (this.evenHeightAtGrouping) {
                                // spanPending records that a multi-row cell continues past this
                                // row.
                                if (nd.top+nd.bottom-1 != j + extraRows)
                                    spanPending = true;
                                widths.put(j + extraRows, OZ.max(
                                        allFloated ? OZ.min(xa, xc.getWidth() / nd.bottom)
                                                : xc.getWidth() / nd.bottom,
                                        widths.get(j + extraRows)));
                            } else if (nd.top+nd.bottom-1 == j + extraRows) {
                                double fixed = 0.0;
                                for (int n = 1; n < nd.bottom; ++n) {
                                    fixed += widths.get(j + extraRows - n);
                                }
                                double widesX = xc.getWidth()-fixed;
                                double widesP = allFloated ? OZ.min(xa, widesX) : widesX;
                                widths.put(j + extraRows, OZ.max(widesP, widths.get(j + extraRows)));
                            } else {
                                widths.put(j + extraRows, OZ.max(0.0, widths.get(j + extraRows)));
                            }
                        } else {
                            if (xc.isAutoSize())
                                applyBorder(xc);
                            widths.put(j + extraRows, OZ.max(
                                    allFloated ? OZ.min(xa, xc.getWidth()) : xc.getWidth(),
                                    widths.get(j + extraRows)));
                        }

                        double fixed = rowLeft + widths.get(j + extraRows);
                        // Unsplit cells move ex only while no cell in this row has split.
                        if (ex.getCursor() < fixed && odc == 0) {
                            ex.setCursor(fixed);
                            ex.setEnd(tracker.getEnd());
                        }
                        for (int k = 0; k < nd.right; ++k) {
                            ((ObjectList)grid.elementAt(nd.left+k)).put(j + extraRows, xc);
                        }
                        if (nd.right > 1) {
                            spanCells.append(xc);
                        } else {
                            heights.set(nd.left, OZ.max(xc.getHeight(), heights.valueAt(nd.left)));
                        }
                    }
                    maxOverRows = OZ.maxInt(splitRows, maxOverRows);
                }
            }

            // When a multi-row cell continues, but the next row's single-row cells would not fit
            // after this row, this row takes the full width of its cells, so the group does not
            // stretch over a break.
            if (spanPending && !didSplit) {
                boolean stf = false;
                for (int i = 0; i < maxCols; ++i) {
                    TableCell xc = (TableCell)collections.elementAt(maxCols * (j + 1) + i);
                    if (xc.isAutoSize())
                        applyBorder(xc);
                    if (xc.getBorderStyle().bottom <= 1
                            && xa-widths.valueAt(j + extraRows)-xc.getWidth() < 0.0) {
                        stf = true;
                        break;
                    }
                }
                if (stf) {
                    for (int i = 0; i < maxCols; ++i) {
                        TableCell xc = (TableCell)collections.elementAt(maxCols * j + i);
                        widths.set(j + extraRows, OZ.max(xc.getWidth(),
                                widths.valueAt(j + extraRows)));
                        double d2 = rowLeft+widths.valueAt(j + extraRows);
                        if (ex.getCursor() < d2 && odc == 0) {
                            ex.setCursor(d2);
                            ex.setEnd(tracker.getEnd());
                        }
                    }
                }
            }

            boolean relHeight = false;
            // When autoHeight survives and the row split, the row's own grid slot is removed.
            // Cells in the piece rows move up one, unchecked cells pass their text to the next
            // row, and multi-row cells that do not continue into the next data row lose a row. The
            // row is also removed from widths.
            if (autoHeight && extraRows+maxOverRows > 0 && maxOverRows > 0) {
                for (int r = 0; r < grid.count(); ++r) {
                    for (int n = 1; n <= maxOverRows; ++n) {
                        ShapeBounds nd = ((TableCell)((ObjectList)grid.elementAt(r))
                                .elementAt(j + extraRows + n)).getBorderStyle();
                        if (nd.left == r) {
                            --nd.top;
                        }
                    }

                    TableCell xc = (TableCell)((ObjectList)grid.elementAt(r)).elementAt(j + extraRows);
                    if (!((ControlShape)xc).isChecked()) {
                        ((TableCell)((ObjectList)grid.elementAt(r)).elementAt(j + extraRows + 1))
                                .setText(xc.getText());
                    }
                    ShapeBounds nd = xc.getBorderStyle();
                    if (nd.left == r && nd.bottom > 1
                            && nd.top < j + 1 + extraRows && j + 1 < rowTotal
                            && (TableCell)collections.elementAt(maxCols * j + r)
                                    != collections.elementAt(maxCols * (j + 1) + r)) {
                        --nd.bottom;
                    }
                    ((ObjectList)grid.get(r)).remove(j + extraRows);
                }
                widths.removeAt(j + extraRows);
                maxOverRows--;
                groupRow--;
                relHeight = true;
            }

            // groupRow names a grid row that must start a new area.
            if (groupRow >= 0) {
                this.rowFlags.put(groupRow, 0);
            }

            if (!relHeight && maxOverRows <= 0) {
                if (isMax) {
                    this.rowFlags.put(j + extraRows, 0);
                }

                // Keeps a group together. When the rest of a multi-row group starting here (its
                // width beyond this row's extent) is over 1 and would not fit, ex is pushed past
                // the area end, so the next branch moves the row to a new area.
                if (!isMax && !(ex.getSpan() - titleOffset < -0.0001)
                        && hf > 0 && j > 0 && j < rowTotal && this.evenHeightAtGrouping) {
                    double hh = 0.0;
                    for (int i = 0; i < maxCols; ++i) {
                        TableCell xc = (TableCell)collections.elementAt(maxCols * j + i);
                        ShapeBounds zs = xc.getBorderStyle();
                        if (zs.bottom > 1 && zs.top == j + extraRows) {
                            hh = OZ.max(hh, xc.getWidth() - widths.valueAt(j + extraRows));
                        }
                    }

                    if (hh > 1.0
                            && ex.getSpan()-hh-titleOffset < -0.0001) {
                        ex.setCursor(ex.getCursor()+hh);
                    }
                }

                // The row moves to the next area. With grouping, multi-row cells that began
                // earlier are cut here: the copy emCell takes this row and the rest, and the
                // original ends at the previous row. Example: a cell at top 2 with bottom 5, cut
                // at row 4, keeps bottom 2, and the copy gets top 4 and bottom 3.
                if (isMax || ex.getSpan() - titleOffset < -0.0001) {
                    if (hf > 0 && j > 0 && j < rowTotal) {
                        int pi = 0;
                        for (int i = 0; i < maxCols; ++i) {
                            TableCell xc = (TableCell)collections.get(maxCols * (j-1) + i);
                            TableCell xt = (TableCell)collections.get(maxCols * j + i);
                            ShapeBounds zs = xc.getBorderStyle();
                            if (xc == xt && zs.left == pi && zs.bottom > 1
                                    && zs.top < j + extraRows) {
                                TableCell emCell = (TableCell)xc.copy();
                                ShapeBounds nd = emCell.getBorderStyle();
                                nd.top = j + extraRows;
                                nd.bottom = zs.bottom + zs.top - (j - 1 + extraRows) - 1;
                                zs.bottom = j - 1 + extraRows - zs.top + 1;
                                for (int n = 0; n < nd.bottom; ++n) {
                                    if (j + n < maxY) {
                                        for (int c2 = 0; c2 < zs.right; ++c2) {
                                            collections.put(maxCols * (j + n) + i + c2, emCell);
                                        }
                                    }
                                    if ((TableCell)((ObjectList)this.grid.get(zs.left)).get(j + extraRows + n) != null) {
                                        for (int c2 = 0; c2 < zs.right; ++c2) {
                                            ((ObjectList)grid.elementAt(zs.left+c2)).put(j + extraRows + n, emCell);
                                        }
                                    }
                                }
                                // If the original now ends at the previous row, that row grows to
                                // hold the original's width beyond its earlier rows.
                                if (zs.top + zs.bottom - 1 == j - 1 + extraRows) {
                                    double fixed = 0.0;
                                    for (int n = 1; n < zs.bottom; ++n) {
                                        fixed += widths.get(j - 1 + extraRows - n);
                                    }
                                    double fixed0 = xc.getWidth()-fixed;
                                    widths.put(j - 1 + extraRows, OZ.max(fixed0, widths.get(j - 1 + extraRows)));
                                }
                                // The copy asks an even share of its width, capped by a fresh
                                // area's room, when it fits and still spans rows. Otherwise it
                                // asks its whole width up to that room.
                                double avail = endRange.getSpan()-(fixTitle ? this.spacing : 0.0);
                                if (emCell.getWidth() < avail && nd.bottom > 1) {
                                    if (this.evenHeightAtGrouping) {
                                        widths.put(j + extraRows, OZ.max(
                                                OZ.min(avail, emCell.getWidth() / nd.bottom),
                                                widths.get(j + extraRows)));
                                    }
                                } else {
                                    widths.put(j + extraRows, OZ.max(
                                            OZ.min(avail, emCell.getWidth()),
                                            widths.get(j + extraRows)));
                                }
                                if (zs.left == pi) {
                                    pi += zs.right;
                                }
                            } else {
                                if (xt.getBorderStyle().bottom > 1) {
                                    double avail = endRange.getSpan()-(fixTitle ? this.spacing : 0.0);
                                    if (xt.getWidth() < avail) {
                                        if (this.evenHeightAtGrouping) {
                                            widths.put(j + extraRows, OZ.max(
                                                    OZ.min(avail, xt.getWidth() / xt.getBorderStyle().bottom),
                                                    widths.get(j + extraRows)));
                                        }
                                    } else {
                                        widths.put(j + extraRows, OZ.max(
                                                OZ.min(avail, xt.getWidth()),
                                                widths.get(j + extraRows)));
                                    }
                                }
                                if (zs.left == pi) {
                                    pi += zs.right;
                                }
                            }
                        }
                        this.rowFlags.put(j + extraRows, 0);
                    }
                    // The row starts at the next area's cursor, and title room is kept there only
                    // with fixTitle.
                    ex.setCursor(pageLeft + widths.get(j + extraRows));
                    ex.setEnd(endRange.getEnd());
                    titleOffset = fixTitle ? this.spacing : 0.0;
                }
            } else {
                // The row split into piece rows, so grouped multi-row cells continuing into the
                // next data row are cut, and their continuation starts after the piece rows.
                // Example: a cell at top 2 with bottom 4, cut at grid row 3 with one piece row,
                // keeps bottom 2, and the continuation gets top 4 and bottom 3.
                if (hf > 0 && j + 1 < rowTotal) {
                    int fill = 0;
                    for (int i = 0; i < maxCols; ++i) {
                        TableCell xc = (TableCell)collections.get(maxCols * j + i);
                        ShapeBounds zs = xc.getBorderStyle();

                        if (xc != collections.get(maxCols * (j + 1) + i)) {
                            if (zs.left == fill) {
                                fill += zs.right;
                            }
                            continue;
                        }

                        if (zs.left == fill && zs.bottom > 1 && zs.top < j + 1 + extraRows) {
                            TableCell xt = null;
                            ShapeBounds xtInfo = null;
                            if (maxOverRows > 0) {
                                // Piece rows that still hold the cell get copies. The last one
                                // becomes the continuation, and the others are one row high.
                                for (int pp = 1; pp <= maxOverRows; ++pp) {
                                    xt = (TableCell)((ObjectList)grid.elementAt(zs.left))
                                            .elementAt(j + extraRows + pp);
                                    if (xt == xc) {
                                        xt = (TableCell)xc.copy();
                                        for (int c2 = 0; c2 < zs.right; ++c2) {
                                            ((ObjectList)grid.elementAt(zs.left + c2)).put(j + extraRows + pp, xt);
                                        }
                                        if (pp == maxOverRows) {
                                            // Later grid rows that still hold the original switch
                                            // to the continuation.
                                            int pstt = ((ObjectList)grid.elementAt(zs.left)).count();
                                            for (int pi2 = j + extraRows + maxOverRows + 1; pi2 < pstt; ++pi2) {
                                                TableCell ix = (TableCell)((ObjectList)grid.elementAt(zs.left)).elementAt(pi2);
                                                if (ix == null || ix != xc) {
                                                    break;
                                                }
                                                for (int c2 = 0; c2 < zs.right; ++c2) {
                                                    ((ObjectList)grid.elementAt(zs.left+c2)).put(pi2, xt);
                                                }
                                            }
                                        }
                                    }
                                    if (xt.getWidth() < xc.getWidth()) {
                                        xt.setWidth(xc.getWidth());
                                    }
                                    xtInfo = xt.getBorderStyle();
                                    if (pp == maxOverRows) {
                                        xtInfo.top = j + extraRows + maxOverRows;
                                        xtInfo.bottom = zs.bottom + zs.top - (j + extraRows);
                                        zs.bottom = xtInfo.top - zs.top;
                                        for (int pi2 = 0; pi2 < xtInfo.bottom; ++pi2) {
                                            if (j + pi2 < maxY) {
                                                for (int c2 = 0; c2 < zs.right; ++c2) {
                                                    collections.put(maxCols * (j + pi2) + i + c2, xt);
                                                }
                                            }
                                        }
                                    } else {
                                        xtInfo.top = j + extraRows + pp;
                                        xtInfo.bottom = 1;
                                    }
                                }
                            } else {
                                xt = (TableCell)((ObjectList)grid.elementAt(zs.left))
                                        .elementAt(j + extraRows + maxOverRows);
                                if (xt == xc) {
                                    xt = (TableCell)xc.copy();
                                    for (int c2 = 0; c2 < zs.right; ++c2) {
                                        ((ObjectList)grid.elementAt(zs.left+c2)).put(j + extraRows + maxOverRows, xt);
                                    }

                                    int pstt = ((ObjectList)grid.elementAt(zs.left)).count();
                                    for (int pi2 = j + extraRows + maxOverRows + 1; pi2 < pstt; ++pi2) {
                                        TableCell ix = (TableCell)((ObjectList)grid.elementAt(zs.left)).elementAt(pi2);
                                        if (ix == null || ix != xc) {
                                            break;
                                        }
                                        for (int c2 = 0; c2 < zs.right; ++c2) {
                                            ((ObjectList)grid.elementAt(zs.left+c2)).put(pi2, xt);
                                        }
                                    }
                                }
                                xt.setText(xc.getText());
                                if (xt.getWidth() < xc.getWidth()) {
                                    xt.setWidth(xc.getWidth());
                                }
                                xtInfo = xt.getBorderStyle();
                                xtInfo.top = j + extraRows + maxOverRows;
                                xtInfo.bottom = zs.bottom + zs.top - (j + extraRows);
                                zs.bottom = xtInfo.top - zs.top;
                                for (int pi2 = 0; pi2 < xtInfo.bottom; ++pi2) {
                                    if (j + pi2 < maxY) {
                                        for (int c2 = 0; c2 < zs.right; ++c2) {
                                            collections.put(maxCols * (j + pi2) + i + c2, xt);
                                        }
                                    }
                                }
                            }
                            // The continuation asks an even share of its width for its first row.
                            if (this.evenHeightAtGrouping) {
                                double avail = endRange.getSpan()-(fixTitle ? this.spacing : 0.0);
                                widths.set(j + extraRows + maxOverRows, OZ.max(
                                        allFloated ? OZ.min(avail, xt.getWidth() / xtInfo.bottom)
                                                : xt.getWidth() / zs.bottom,
                                        widths.valueAt(j + extraRows + maxOverRows)));
                            }
                            double fig = pageLeft + widths.valueAt(j + extraRows + maxOverRows);
                            if (ex.getCursor() < fig) {
                                ex.setCursor(fig);
                            }
                        }
                        if (zs.left == fill) {
                            fill += zs.right;
                        }
                    }
                } else if (hf > 0 && didSplit && !spanPending && relHeight) {
                    int fill = 0;
                    for (int i = 0; i < maxCols; ++i) {
                        TableCell xc = (TableCell)collections.elementAt(maxCols * j + i);
                        if (xc.getBorderStyle().left == fill) {
                            fill += xc.getBorderStyle().right;
                            if (xc.getBorderStyle().bottom > 1) {
                                xc.getBorderStyle().bottom = xc.getBorderStyle().bottom - 1;
                            }
                        }
                    }
                }

                // Piece rows are flagged to open new areas. Without any piece rows, the row itself
                // is flagged.
                if (maxOverRows > 0) {
                    for (int s = 1; s <= maxOverRows; ++s) {
                        this.rowFlags.put(j + extraRows + s, 0);
                    }
                } else {
                    this.rowFlags.put(j + extraRows, 0);
                }
            }

            // The next row starts where ex ended: after this row, or at the next area.
            tracker.setCursor(ex.getCursor());
            tracker.setEnd(ex.getEnd());

            // extraRows grows by the piece rows added, which shifts every later data row down the
            // grid.
            if (maxOverRows > 0) {
                extraRows += maxOverRows;
            }
            splitRows = 0;
        }

        tracker = null;

        // Multi-column cells now spread any extra height over their columns.
        int spanCount = spanCells.count();
        for (int i = 0; i < spanCount; ++i) {
            fitCellWidth((TableCell)spanCells.elementAt(i));
        }

        // Rows still missing up to rowCount are filled with blank template copies whose captions
        // are empty.
        ObjectList blankRow = null;
        if (j < rowCount) {
            blankRow = new ObjectList(TableCell.class);
            blankRow.setLength(maxCols);
            if (autoFill)
                lookupCells = blankRow;
        }

        for (; j < rowCount; ++j) {
            document.settings.checkInterrupt();
            // Fetching is locked while blank rows are built, and the previous lock state is
            // restored afterwards.
            boolean blankFill = this.table.isFetchLocked();
            this.table.setFetchLocked(true);
            for (int i = 0; i < maxCols; ++i) {
                TableCell xc = (TableCell)this.getComponent(i).copy();
                xc.setContainerRef(getContainerRef());
                xc.setCaptionText("");
                ShapeBounds nd = xc.getBorderStyle();
                nd.top = j + extraRows;
                blankRow.put(i, xc);
                for (int k = 0; k < nd.right; ++k) {
                    ((ObjectList)grid.elementAt(nd.left+k)).put(j + extraRows, xc);
                }
                if (!autoFill && emptyStub)
                    xc.refreshCaption();
            }
            if (autoFill && emptyStub) {
                for (int i = 0; i < maxCols; ++i) {
                    ((TableCell)blankRow.elementAt(i)).refreshCaption();
                }
            }
            for (int i = 0; i < maxCols; ++i) {
                TableCell xc = (TableCell)blankRow.elementAt(i);
                // Outside fixed form, inner borders of blank rows are zeroed: the top past the
                // data rows, the left after column 0, the right before the last, and the bottom
                // before the last row. A blank row widens its row extent only in fixed form.
                if (!fixedForm) {
                    if (j > this.table.getGroupCount(cursorIndex))
                        xc.setTopSpacing(Spacing.getZero());
                    if (i > 0)
                        xc.setLeftSpacing(Spacing.getZero());
                    if (i < cells.size() - 1)
                        xc.setRightSpacing(Spacing.getZero());
                    if (j < rowCount - 1)
                        xc.setBottomSpacing(Spacing.getZero());
                }
                xc.getBorderStyle().top = j + extraRows;
                if (xc.isAutoSize())
                    applyBorder(xc);
                if (fixedForm)
                    widths.put(j + extraRows, OZ.max(xc.getWidth(), widths.get(j + extraRows)));
                ShapeBounds nd = xc.getBorderStyle();
                heights.set(nd.left, OZ.max(xc.getHeight(), heights.valueAt(nd.left)));
            }
            this.table.setFetchLocked(blankFill);
        }

        lookupCells = null;

        // The cursor is run to the end so it is left after the last row even when rowCount cut the
        // loop short; the band's own set gets back the cursor prepareCanvas rewound.
        if (rowCount > 0) {
            while (this.table.nextRow(cursorIndex)) {
            }
        }
        if (table == ds)
            table.seekRow(cursorIndex, sourceCursor, false);

        rowCount = savedRowCount;
        fixedForm = savedFixedForm;
        // In the empty-stub case the blank cells keep their template sizes. Otherwise every cell
        // takes its extents from the grid.
        if (!emptyStub)
            adjustColumnPositions();

        // j is the number of rows laid out and extraRows the rows added by splits. Together they
        // give the next free grid row for any padding.
        layoutRegion(ctx, endRange, j, extraRows, reLayout, emptyStub);
        return resultRows;
    }

    public double getRightEdge() {
        // Far edge of the last cell placed in the most recent area, so paper must hold at least
        // one cell.
        TableCell xc = (TableCell)paper.get(paper.size()-1);
        return xc.getLeft() + xc.getWidth();
    }

    public double getBottomEdge() {
        TableCell xc = (TableCell)paper.get(paper.size()-1);
        return xc.getTop() + xc.getHeight();
    }

    /**
     * 자식 컴포넌트를 추가한다
     */
    public void collectChildren(ObjectList list) {
        // Appends the title cells first and then the body templates, so update and setDepth reach
        // both.
        int max = cells.length();
        for (int i = 0; i < max; ++i) {
            list.append(cells.get(i));
        }
        max = children.length();
        for (int i = 0; i < max; ++i) {
            list.append(children.get(i));
        }
    }

    @Override
    public void update() {
        ObjectList children = new ObjectList(ShapeComponent.class);
        collectChildren(children);
        for (int i = 0; i < children.count(); ++i)
            ((ShapeComponent)children.get(i)).update();
    }

    @Override
    public void setDepth(int depth) {
        // The table takes the depth itself first, then every title and body cell does.
        applyDepth(depth);
        ObjectList children = new ObjectList(ShapeComponent.class);
        collectChildren(children);
        for (int i = 0; i < children.count(); ++i)
            ((ShapeComponent)children.get(i)).setDepth(depth);
    }

    @Override
    public void finishInit() {
        // Resolves the data set from odiName and dataset, and takes the cursor slot locateBinding
        // writes back. Then it points every body and title cell at this container and that data
        // set, and title cells also refresh their field index.
        IntRef retval = new IntRef(cursorIndex);
        table = locateBinding(odiName, getDataSet(), retval);
        cursorIndex = retval.value;
        int max = children.length();
        for (int i = 0; i < max; ++i) {
            ((TableCell)children.get(i)).setContainerRef(getContainerRef());
            ((TableCell)children.get(i)).setDataSource(table, cursorIndex);
        }
        max = cells.length();
        for (int i = 0; i < max; ++i) {
            ((TableCell)cells.get(i)).setContainerRef(getContainerRef());
            ((TableCell)cells.get(i)).setDataSource(table, cursorIndex);
            ((TableCell)cells.get(i)).refreshFieldIndex();
        }
    }

    @Override
    public boolean setProperty(String name, String value) {
        // Names the base class accepts come first. Other names match case-insensitively, except
        // ODINAME, which must match exactly. Flags are true only for the text true in any case,
        // and unknown names return false.
        if (super.setProperty(name, value))
            return true;
        if (OZ.compareIgnoreCase(name, "DATASET") == 0)
            dataset = value;
        else if (name.equals("ODINAME"))
            setOdiName(value);
        else if (OZ.compareIgnoreCase(name, "ROWCOUNT") == 0)
            this.rowCount = OZ.parseInt(value);
        else if (OZ.compareIgnoreCase(name, "ISFIXFORM") == 0)
            fixedForm = OZ.compareIgnoreCase(value, "true") == 0;
        else if (OZ.compareIgnoreCase(name, "SHOWCOUNT") == 0)
            showCount = OZ.compareIgnoreCase(value, "true") == 0;
        else if (OZ.compareIgnoreCase(name, "AUTOSIZE") == 0) {
            autoSize = OZ.compareIgnoreCase(value, "true") == 0;
        } else if (OZ.compareIgnoreCase(name, "HAVETITLE") == 0)
            haveTitle = OZ.compareIgnoreCase(value, "true") == 0;
        else if (OZ.compareIgnoreCase(name, "FIXTITLE") == 0)
            fixTitle = OZ.compareIgnoreCase(value, "true") == 0;
        else if (OZ.compareIgnoreCase(name, "OUTER_LINE_TYPE") == 0)
            this.outerLineType = OZ.parseInt(value);
        else if (OZ.compareIgnoreCase(name, "EVENHEIGHTATGROUPING") == 0) {
            evenHeightAtGrouping = OZ.compareIgnoreCase(value, "true") == 0;
        } else if (OZ.compareIgnoreCase(name, "EMPTYLABELTOPAGEEND") == 0) {
            emptyLabelToPageEnd = OZ.compareIgnoreCase(value, "true") == 0;
        } else if (OZ.compareIgnoreCase(name, "TABLEFIXEDPOS") == 0) {
            tableFixedPos = OZ.compareIgnoreCase(value, "true") == 0;
        } else if (OZ.compareIgnoreCase(name, "EMPTYTABLEROWCOUNT") == 0) {
            emptyTableRowCount = OZ.parseInt(value);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public Object getProperty(String name) {
        // This table's own properties are consulted only when the base returns OZ.UNDEFINED, and
        // OZ.UNDEFINED is returned for names not listed here.
        Object val = super.getProperty(name);
        if (val != OZ.UNDEFINED)
            return val;
        if (OZ.compareIgnoreCase(name, "DATASET") == 0)
            return dataset;
        if (name.equals("ODINAME"))
            return getOdiName();
        else if (OZ.compareIgnoreCase(name, "ROWCOUNT") == 0)
            return new IntValue(rowCount);
        else if (OZ.compareIgnoreCase(name, "ISFIXFORM") == 0)
            return fixedForm;
        else if (OZ.compareIgnoreCase(name, "SHOWCOUNT") == 0)
            return showCount;
        else if (OZ.compareIgnoreCase(name, "AUTOSIZE") == 0) {
            return autoSize;
        } else if (OZ.compareIgnoreCase(name, "HAVETITLE") == 0)
            return haveTitle;
        else if (OZ.compareIgnoreCase(name, "FIXTITLE") == 0)
            return fixTitle;
        else if (OZ.compareIgnoreCase(name, "EVENHEIGHTATGROUPING") == 0)
            return evenHeightAtGrouping;
        else if (OZ.compareIgnoreCase(name, "EMPTYLABELTOPAGEEND") == 0)
            return emptyLabelToPageEnd;
        else if (OZ.compareIgnoreCase(name, "TABLEFIXEDPOS") == 0)
            return tableFixedPos;
        else if (OZ.compareIgnoreCase(name, "EMPTYTABLEROWCOUNT") == 0)
            return emptyTableRowCount;
        else
            return OZ.UNDEFINED;
    }

    public void layoutAll() {
        // Only binds the document canvas and positions the cursor. The result of prepareCanvas is
        // dropped.
        prepareCanvas(getCanvas(), null, 0);
    }

    /** The document's drawing canvas, used when the table lays itself out. */
    public BaseCanvas getCanvas() {
        return document.getState();
    }

    public void addCell(TableCell cell) {
        // Adds a title cell, which goes to the title list rather than to the body templates.
        cells.add(cell);
    }

    public void setBorderTop(Spacing value) {
        // Border, colour and corner values live in props under fixed keys. with returns the
        // properties object that replaces props.
        props = props.with(1179650, value);
    }

    public Spacing getBorderTop() {
        return (Spacing)props.getObject(1179650);
    }

    public void setBorderLeft(Spacing value) {
        props = props.with(1179649, value);
    }

    public Spacing getBorderLeft() {
        return (Spacing)props.getObject(1179649);
    }

    public void setBorderBottom(Spacing value) {
        props = props.with(1179652, value);
    }

    public Spacing getBorderBottom() {
        return (Spacing)props.getObject(1179652);
    }

    public void setBorderRight(Spacing value) {
        props = props.with(1179651, value);
    }

    public Spacing getBorderRight() {
        return (Spacing)props.getObject(1179651);
    }

    public void setBorderTopColor(NumberSeriesList s) {
        props = props.with(1179666, s);
    }

    public NumberSeriesList getBorderTopColor() {
        return (NumberSeriesList)props.getObject(1179666);
    }

    public void setBorderLeftColor(NumberSeriesList s) {
        props = props.with(1179665, s);
    }

    public NumberSeriesList getBorderLeftColor() {
        return (NumberSeriesList)props.getObject(1179665);
    }

    public void setBorderBottomColor(NumberSeriesList s) {
        props = props.with(1179668, s);
    }

    public NumberSeriesList getBorderBottomColor() {
        return (NumberSeriesList)props.getObject(1179668);
    }

    public void setBorderRightColor(NumberSeriesList s) {
        props = props.with(1179667, s);
    }

    public NumberSeriesList getBorderRightColor() {
        return (NumberSeriesList)props.getObject(1179667);
    }

    public void setMarginTop(double msa) {
        // Margins are stored as doubles, and the constructor starts them at NaN.
        props = props.withDouble(1179670, msa);
    }

    public double getMarginTop() {
        return props.getDouble(1179670);
    }

    public void setMarginLeft(double msa) {
        props = props.withDouble(1179669, msa);
    }

    public double getMarginLeft() {
        return props.getDouble(1179669);
    }

    public void setMarginBottom(double msa) {
        props = props.withDouble(1179672, msa);
    }

    public double getMarginBottom() {
        return props.getDouble(1179672);
    }

    public void setMarginRight(double msa) {
        props = props.withDouble(1179671, msa);
    }

    public double getMarginRight() {
        return props.getDouble(1179671);
    }

    public Range getCornerTopLeft() {
        return (Range)props.getObject(2230018);
    }

    public void setCornerTopLeft(Range range) {
        props = props.with(2230018, range);
    }

    public Range getCornerTopRight() {
        return (Range)props.getObject(2230019);
    }

    public void setCornerTopRight(Range range) {
        props = props.with(2230019, range);
    }

    public Range getCornerBottomRight() {
        return (Range)props.getObject(2230020);
    }

    public void setCornerBottomRight(Range range) {
        props = props.with(2230020, range);
    }

    public Range getCornerBottomLeft() {
        return (Range)props.getObject(2230021);
    }

    public void setCornerBottomLeft(Range range) {
        props = props.with(2230021, range);
    }

    public int getOuterLineType() {
        return this.outerLineType;
    }

    public void setOuterLineType(int value) {
        this.outerLineType = value;
    }

    @Override
    public ShapeComponent findChild(String name) {
        // Searches the current row's copies in lookupCells first, then the body templates, then
        // the title cells. The first name match wins, and null means no match.
        if (this.lookupCells != null) {
            int max = lookupCells.count();
            for (int i = 0; i < max; ++i) {
                if (((TableCell)lookupCells.elementAt(i)).getName().equals(name))
                    return (ShapeComponent)lookupCells.elementAt(i);
            }
        }

        int max = this.children.size();
        for (int i = 0; i < max; ++i) {
            if (((ShapeComponent)this.children.get(i)).getName().equals(name))
                return (ShapeComponent)this.children.get(i);
        }

        max = this.cells.length();
        for (int i = 0; i < max; ++i) {
            if (((TableCell)cells.get(i)).getName().equals(name))
                return (ShapeComponent)cells.get(i);
        }

        return null;
    }

    public boolean removeCell(int cellIndex) {
        TableCell cell;
        TableCell cell2;
        // Removes body template cellIndex and closes the gap it leaves along the top axis. Title
        // cells after it move up by its height, title cells inside it are dropped, and title cells
        // overlapping it shrink. Body templates after it move up. Returns false for an index
        // outside the body list.
        int smax = cells.length();
        int max = children.length();

        if (cellIndex < 0 || cellIndex >= max)
            return false;

        // Removing component 0 while showCount is on also turns showCount off.
        if (this.showCount && cellIndex == 0) {
            showCount = false;
        }

        cell = (TableCell)children.get(cellIndex);

        int left, left2;
        int right, right2;

        // Edges are rounded to int for the comparisons, while the moves use the exact height.
        left = (int)OZ.round(cell.getTop());
        right = (int)OZ.round(cell.getTop() + cell.getHeight());
        double cellHeight = cell.getHeight();

        // Title cells are walked from the end, so removeAt does not skip the next one.
        for (int j = smax - 1; j >= 0; --j) {
            cell2 = (TableCell)cells.get(j);
            left2 = (int)OZ.round(cell2.getTop());
            right2 = (int)OZ.round(cell2.getTop() + cell2.getHeight());
            // Example with the removed cell at 10..20: a title at 20..30 moves to 10..20, one at
            // 10..20 is removed, one at 5..15 shrinks to 5..10, one at 15..25 becomes 10..15, and
            // one at 5..25 shrinks to 5..15.
            if (left < right2) {
                if (right <= left2) {
                    cell2.setTop(cell2.getTop() - cellHeight);
                } else if (left <= left2 && right >= right2) {
                    cells.removeAt(j);
                } else if (left > left2 && right >= right2) {
                    cell2.setHeight(cell2.getHeight()
                            - (cell2.getTop() + cell2.getHeight() - cell.getTop()));
                } else if (left <= left2 && right < right2) {
                    cell2.setHeight(cell2.getHeight()
                            - ((cell.getTop() + cell.getHeight()) - cell2.getTop()));
                    cell2.setTop(cell.getTop());
                } else {
                    cell2.setHeight(cell2.getHeight() - cellHeight);
                }
            }
        }

        // Body templates wholly after the removed one move up, and the others keep their place.
        for (int j = 0; j < max; ++j) {
            cell2 = (TableCell)children.get(j);
            left2 = (int)OZ.round(cell2.getTop());
            right2 = (int)OZ.round(cell2.getTop() + cell2.getHeight());
            if (left < right2 && right <= left2) {
                cell2.setTop(cell2.getTop() - cellHeight);
            }
        }

        children.removeAt(cellIndex);
        return true;
    }

    public ObjectList getCells() {
        // Returns the title cell list itself, not a copy.
        return cells;
    }

    public ObjectList getCellGroups() {
        return children;
    }

    /**
     * showCount를 false로 바꿀 때 0번째 위치에 고정되어 있는 cell을 삭제한다.
     */
    public void setShowCount(boolean show) {
        // Only switching from shown to hidden acts: removeCell drops component 0 and clears
        // showCount.
        if (showCount && !show) {
            removeCell(0);
        }
    }

    public void setEmptyTableRowCount(int count) {
        this.emptyTableRowCount = count;
    }

    public int getEmptyTableRowCount() {
        return emptyTableRowCount;
    }

    private void fitCellWidth(TableCell item) {
        // Makes a multi-column cell's columns add up to its height. Empty columns take their
        // template's height, except flexible ones (auto-sized by the table or the template,
        // second-flagged, not fixed size). A surplus is shared equally among flexible columns, or
        // else added to the last column. Example: height 30 over columns of 10, flexible and 5
        // gives the flexible column 15.
        ShapeBounds b = item.getBorderStyle();
        double altHeight = 0.0;
        int num = 0;
        TableCell left = null;
        double spaceH = 0.0;
        for (int i = 0; i < b.right; ++i) {
            double cw = heights.valueAt(b.left + i);
            if (cw <= 0 && (b.left + i) < getComponentCount()) {
                left = (TableCell)getComponent(b.left + i);
                if ((autoSize || left.isAutoSize()) && left.isSecondFlag() && !left.isFixedSize()) {
                    num++;
                    continue;
                }
                cw = left.getHeight();
                heights.set(b.left+i, cw);
            }
            altHeight += cw;
        }
        // A cell no taller than its columns leaves them as they are.
        if (!OZ.nearlyEqual(item.getHeight(), altHeight)) {
            spaceH = item.getHeight() - altHeight;
            if (spaceH > 0) {
                if (num > 0) {
                    for (int i = 0; i < b.right; ++i) {
                        if (heights.valueAt(b.left+i) <= 0 && (b.left+i) < getComponentCount()) {
                            left = (TableCell)getComponent(b.left+i);
                            if ((autoSize || left.isAutoSize())
                                    && left.isSecondFlag()
                                    && !left.isFixedSize()) {
                                heights.set(b.left+i, spaceH/num);
                            }
                        }
                    }
                } else {
                    heights.set(b.left + b.right-1,
                            spaceH+heights.valueAt(b.left+b.right-1));
                }
            }
        }
    }

    @Override
    public void setDocument(ShapeDocument ash) {
        // Passes the document on to every title cell as well.
        super.setDocument(ash);
        int max = cells.length();
        for (int i = 0; i < max; ++i) {
            ((TableCell)cells.get(i)).setDocument(ash);
        }
    }

    /** rows the last prepare produced */
    public int countRows() { return resultRows == null ? 0 : resultRows.size(); }
}
