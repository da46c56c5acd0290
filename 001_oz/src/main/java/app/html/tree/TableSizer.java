/*
 * Sizes a table's tracks in two passes and then pages its model rows onto successive page
 * elements. computeLayout runs once per instance: it places each model row's cells into a slot
 * grid, measures their content, collects per-track minimum, content, fixed and percent
 * requirements, and resolves rowInfos (one per slot across, giving widths) against a target width.
 * It then resolves colInfos (one per model row, giving heights) against a target height. Each
 * layout call rebuilds a TableElement from those sizes and fills it with as many model rows as the
 * given extent holds, keeping its position in LineCounter state between calls. It also builds a
 * copy of the model holding just the placed rows. setContext and setExtents feed the first
 * measurement, since the computed sizes are never recomputed.
 */
package app.html.tree;

import app.core.DoubleBox;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.layout.box.SpacedBox;
import oz.layout.box.Style;
import oz.layout.box.TableElement;
import oz.html.render.model.BorderStyle;
import oz.html.render.model.ChildBuffer;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LayoutNode;
import oz.html.render.model.Table;
import oz.html.render.model.TableRow;
import oz.html.render.model.Token;

/**
 * TableSizer is a class for arranging the layout of table cells. Given
 * a Table instance, it will figure out how large each of the cells
 * should be. It can also compute the layout for a page of data.
 * Each call to its layout() method hands out the page element for the
 * rows that fit, and the matching rows are made available through
 * its getResult() method.
 */
public class TableSizer {
    /**
     * Measurement context stored by setContext. It is handed to every measureWidth, measureHeight
     * and layoutFlow call, and a null canvas makes placeCellInternal place nothing.
     */
    private BaseCanvas canvas;
    private boolean horizontal;
    private double originX, originY;
    private int mode;
    /**
     * Size hints from setExtents. widthHint is the base for a model height unit of 1 or 3 in
     * computeTargetWidth and is also passed to measureWidth. heightHint plays the same role for
     * computeTargetHeight.
     */
    private double widthHint, heightHint;

    /**
     * Resolved sizes the two passes try to fill. When stretchable is set, the rowInfos passes may
     * scale tracks up as well as down. heightScaled does the same for the colInfos passes.
     */
    private double targetWidth, targetHeight;
    private boolean stretchable, heightScaled;
    /**
     * borderWidth holds the model's cell spacing, and any non-zero value adds a flat 2 per track
     * in several formulas. cellPadding holds the model's scale and counts twice per cell.
     * gap.width separates rowInfos tracks and gap.height separates colInfos tracks.
     */
    private double borderWidth, cellPadding;
    private Dimensions gap;
    private Table model;
    /**
     * Copy of the model holding only the rows placed by the latest layout call that placed any. It
     * stays null before that.
     */
    private Table result;

    /**
     * Slot grid indexed by model row, then slot across. A cell's top-left slot holds the
     * BorderStyle itself, and the other slots it covers hold BorderStyle.DEFAULT.
     */
    private Grid cells;
    private int rowCount, colCount;
    /**
     * rowInfos has rowCount entries, one per slot across. colInfos has colCount entries, one per
     * model row, despite the names.
     */
    private ObjectList rowInfos;
    private ObjectList colInfos;
    /**
     * Span requirements keyed by start track and span length. A cell covering slots 2 to 4 is
     * recorded at (2, 3), so cells with the same start and length share one TrackInfo.
     */
    private Grid rowSpans;
    private Grid colSpans;

    /**
     * Guards computeLayout. prepare appends to rowInfos and colInfos, so a second run would grow
     * them past rowCount and colCount.
     */
    private boolean laidOut;

    /**
     * cellExtras parallels cells and keeps each cell's in-progress InlineLayout across pages.
     * spanInfos has one entry per slot across, tracking the model row of a pending multi-row cell
     * and whether it has been placed.
     */
    private Grid cellExtras;
    private ObjectList spanInfos;

    /**
     * Paging cursor kept across layout calls: the first unplaced model row (end), the page rows
     * placed so far (hits), the space left (lastPos) and the per-cell remaining row spans.
     */
    private LineCounter state;

    /**
     * Set by classifyRows and classifyColumns. Kind 1 marks ratio tracks, 2 fixed tracks and 3
     * percent tracks; kind 0 sets no flag.
     */
    private boolean hasPercentRows, hasRatioRows, hasFixedRows;
    private boolean hasPercentCols, hasRatioCols, hasFixedCols;

    /**
     * Height of the current model row already spent on earlier pages while it is split.
     * fillNextPage subtracts it from the row's resolved height and resets it to 0 once the row
     * fits.
     */
    private double carry;
    /**
     * Page element rebuilt by buildPage on every layout call and handed out through the groups
     * argument.
     */
    private TableElement page;

    /**
     * Creates a TableSizer instance for the given Table.
     * @param model the table to layout.
     */
    public TableSizer(Table model) {
        page = null;
        cells = new Grid();
        rowInfos = new ObjectList(TrackInfo.class);
        colInfos = new ObjectList(TrackInfo.class);
        rowSpans = new Grid();
        colSpans = new Grid();

        borderWidth = 0;
        cellPadding = 0;
        // Placeholder gap until prepare replaces it with the model's size.
        gap = new Dimensions(1, 1);

        laidOut = false;
        cellExtras = new Grid();
        spanInfos = new ObjectList(SpanInfo.class);

        // No measuring happens here. All sizing waits for computeLayout, which needs the canvas
        // and hints set later.
        this.model = model;
        state = new LineCounter();

        carry = 0;
    }

    /**
     * Number of model rows. prepare stores it in colCount.
     */
    private int getRowCount() {
        return model.getRowCount();
    }

    /**
     * Width of the table in slots: the largest sum of colspans over all model rows. Rowspans from
     * rows above do not add to it. For example, rows with spans [2, 1] and [1, 1, 1, 1] give
     * max(3, 4) = 4, and an empty model gives 0.
     */
    private int getColumnCount() {
        int result = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
            TableRow row = model.getRow(i);
            int sum = 0;
            int numCells = row.getCellCount();
            for (int j = 0; j < numCells; j++) {
                BorderStyle cell = row.getCell(j);
                sum += cell.getColSpan();
            }
            result = Math.max(result, sum);
        }
        return result;
    }

    /**
     * Total of the rowInfos sizes already resolved. distributeLogRows subtracts it from the target
     * to find the space left for ratio tracks.
     */
    private double sumResolvedRows() {
        double result = 0;
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            if (info.resolved) {
                result += info.size;
            }
        }
        return result;
    }

    /**
     * Total of the resolved colInfos sizes, read by assignMinCols.
     */
    private double sumResolvedCols() {
        double result = 0;
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            if (info.resolved) {
                result += info.size;
            }
        }
        return result;
    }

    private void prepare() {
        // Setup the infos array
        rowCount = getColumnCount();
        colCount = getRowCount();
        for (int i = 0; i < rowCount; i++) {
            rowInfos.add(new TrackInfo());
        }
        // The second dimension is rowCount + 1 so that a span covering every slot (length
        // rowCount) is still a valid index.
        rowSpans.resize(rowCount, rowCount + 1);
        for (int i = 0; i < colCount; i++) {
            colInfos.add(new TrackInfo());
        }
        colSpans.resize(colCount, colCount + 1);

        // Setup layout parameters
        borderWidth = model.getCellSpacing();
        // The model's scale becomes the cell padding. It is doubled inside every measurement and
        // added twice to each page row height.
        cellPadding = model.getScale();
        gap = model.getSize();
    }

    /**
     * Places each model row's cells left to right into the first empty slot of that row. Slots
     * already claimed by a rowspan from above are skipped. For example, if row 0 has A (rowspan 2)
     * then B, row 1's first cell C lands in slot 1, because slot 0 of row 1 already holds DEFAULT.
     */
    private void buildCellGrid() {
        int offset = 0;
        int j = 0;
        // Fill in values
        cells.resize(colCount, rowCount);
        cellExtras.resize(colCount, rowCount);
        // One SpanInfo per slot across, each replaced with a new instance so that no entries are
        // shared.
        spanInfos.setSize(rowCount);
        // Setup span infos
        for (int i = 0; i < spanInfos.size(); i++) {
            spanInfos.set(i, new SpanInfo());
        }
        for (int i = 0; i < colCount; i++) {
            TableRow row = model.getRow(i);
            int cellCount = row.getCellCount();
            for (int k = 0; k < cellCount; k++) {
                // The search always restarts at slot 0. If the row has no empty slot left, j keeps
                // the value from the previous cell.
                for (int l = 0; l < rowCount; l++) {
                    if (cells.get(i, l) == null) {
                        j = l;
                        break;
                    }
                }
                BorderStyle cell = row.getCell(k);
                // The whole covered block is marked first and the origin is then overwritten. Only
                // the top-left slot holds the real cell, and the covered slots read as DEFAULT,
                // which the measuring loops skip.
                cells.fill(offset, j, cell.getRowSpan(), cell.getColSpan(), BorderStyle.DEFAULT);
                cells.set(offset, j, cell);
                // cellExtras gets the same shape: covered slots hold CellExtra.NONE and only the
                // origin gets its own CellExtra for flow state.
                cellExtras.fill(offset, j, cell.getRowSpan(), cell.getColSpan(), CellExtra.NONE);
                cellExtras.set(offset, j, new CellExtra());
                j += cell.getColSpan();
            }
            offset++;
        }
    }

    /**
     * Measures each origin cell's minimum and preferred content widths and folds them into its
     * track, or into rowSpans when the cell spans several slots. kind keeps the largest width unit
     * seen, so a percent cell (3) outranks a fixed (2) or ratio (1) cell in the same track.
     */
    private void computeRowMinima() {
        double borderWidth2 = (borderWidth > 0) ? 2 : 0;
        // Padding added to each measured width. For example, cellPadding 3 with any non-zero
        // spacing gives 3*2 + 2 = 8.
        double pad = (cellPadding * 2) + borderWidth2;
        int depth = model.getDepth();
        // Compute the column widths from the cells
        for (int i = 0; i < colCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                TrackInfo info = (TrackInfo) rowInfos.get(j);
                BorderStyle cell = (BorderStyle) cells.get(i, j);
                if (cell == BorderStyle.NONE || cell == BorderStyle.DEFAULT) {
                    continue;
                }
                double minContentWidth = 0;
                double contentWidth = 0;
                // Content size
                LayoutNode element = cell.getElement();
                if (element != null) {
                    // The first argument selects the measurement: 0 gives the minimum width and 1
                    // the preferred content width. The radii sides are added only to the preferred
                    // width.
                    minContentWidth = element.measureWidth(0, widthHint, canvas, cell.isVisible(), originY, mode) + pad;
                    contentWidth = element.measureWidth(1, widthHint, canvas, cell.isVisible(), originY, mode) + pad;
                    Rect box = cell.copyRadii();
                    contentWidth += box.left + box.right;
                }

                if (cell.getColSpan() <= 1) { // Simple case - Just add in the widths
                    info.minSize = Math.max(info.minSize, minContentWidth);
                    info.contentSize = Math.max(info.contentSize, contentWidth);
                    info.kind = Math.max(info.kind, cell.getWidthUnit());
                    switch(cell.getWidthUnit()) {
                        // A unit-0 width acts only as a floor on the preferred content width and
                        // does not change the kind.
                        case 0:
                            info.contentSize = Math.max(info.contentSize, cell.getWidth());
                            break;
                        case 2:
                            info.fixedSize = Math.max(info.fixedSize, cell.getWidth());
                            // Half of side widths 0 and 2 is added to the content size once per
                            // track, guarded by bordersAdded, even when several fixed cells share
                            // the track. For example, widths 4 and 6 add 5.
                            if (!info.bordersAdded) {
                                if (depth == 2 && cell.getWidth(0) > 0 && cell.getWidth(2) > 0) {
                                    info.contentSize += cell.getWidth(0) / 2 + cell.getWidth(2) / 2;
                                }
                                else {
                                    info.contentSize += cell.getWidth(0) / 2 + cell.getWidth(2) / 2;
                                }
                                info.bordersAdded = true;
                            }
                            // The fixed size is kept at least as large as the content size, so
                            // assignFixedRows never shrinks a track below its content.
                            info.fixedSize = Math.max(info.contentSize, info.fixedSize);
                            break;
                        case 3:
                            info.percent = Math.max(info.percent, cell.getWidth());
                            break;
                    }
                }
                else { // Spanning cell - record the requirement of the whole span
                    // The span length is cut to the slots left from j. For example, with 5 slots,
                    // j = 3 and colspan 4 give a key of 2.
                    int colSpan = Math.min(cell.getColSpan(), rowInfos.size() - j);
                    TrackInfo span = (TrackInfo)rowSpans.get(j, colSpan);
                    if (span == null) {
                        span = new TrackInfo();
                        rowSpans.set(j, colSpan, span);
                    }
                    span.minSize = Math.max(span.minSize, minContentWidth);
                    span.contentSize = Math.max(span.contentSize, contentWidth);
                    span.kind = Math.max(span.kind, cell.getWidthUnit());
                    switch(cell.getWidthUnit()) {
                        case 2:
                            span.fixedSize = Math.max(span.fixedSize, cell.getWidth());
                            if (!span.bordersAdded) {
                                // With depth 2 and both sides set, half of each side is added;
                                // otherwise both full widths are added. For example, sides 4 and 6
                                // add 5 in the first case and 10 in the second.
                                if (depth == 2 && cell.getWidth(0) > 0 && cell.getWidth(2) > 0) {
                                    span.contentSize += cell.getWidth(0) / 2 + cell.getWidth(2) / 2;
                                }
                                else {
                                    span.contentSize += cell.getWidth(0) + cell.getWidth(2);
                                }
                                span.bordersAdded = true;
                            }
                            span.fixedSize = Math.max(span.contentSize, span.fixedSize);
                            break;
                        case 3:
                            span.percent = Math.max(span.percent, cell.getWidth());
                            break;
                    }
                }
            }
        }
    }

    /**
     * Content width available to a cell covering n slots from row: the slots' resolved sizes, plus
     * (gap.width + 2 when spacing is set) between each pair, minus twice the padding. For example,
     * sizes 40 and 60, gap 2, spacing set and padding 3 give 100 + 4 - 6 = 98. It needs rowInfos
     * to be resolved first.
     */
    private double spanWidth(int row, int n) {
        double borderWidth2 = (borderWidth > 0) ? 2 : 0;
        double pad = cellPadding * 2;
        double spanWidth = (gap.width + borderWidth2) * (n - 1);
        for (int k = 0; k < n; k++) {
            TrackInfo t = (TrackInfo)rowInfos.get(row + k);
            spanWidth += t.size;
        }
        spanWidth -= pad;
        return spanWidth;
    }

    /**
     * The height pass. First each model row's own height unit seeds its colInfo. Then each origin
     * cell is measured at the width its slots received in the row pass, and the result is folded
     * into the model row's TrackInfo, or into colSpans for multi-row cells.
     */
    private void computeColumnMinima() {
        double borderWidth2 = (borderWidth > 0) ? 2 : 0;
        double pad = (cellPadding * 2) + borderWidth2;
        int depth = model.getDepth();
        // Setup column info
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            TableRow row = model.getRow(i);
            info.kind = Math.max(info.kind, row.getWidthUnit());
            switch(row.getWidthUnit()) {
                case 0:
                    info.contentSize = Math.max(info.contentSize, row.getWidth());
                    break;
                case 2:
                    info.fixedSize = Math.max(info.fixedSize, row.getWidth());
                    break;
                case 3:
                    info.percent = Math.max(info.percent, row.getWidth());
                    break;
            }
        }
        // Compute the row heights from the cells
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                TrackInfo info = (TrackInfo)colInfos.get(j);
                BorderStyle cell = (BorderStyle) cells.get(j, i);
                if (cell == BorderStyle.NONE || cell == BorderStyle.DEFAULT) {
                    continue;
                }
                double contentHeight = 0;
                LayoutNode element = cell.getElement();
                if (element != null) {
                    // Set the width for a more accurate height calculation
                    Rect box = cell.copyRadii();
                    element.setParent(null);
                    // The measuring width is the span's content width minus the left and right
                    // radii. The padding and the top and bottom radii are added to the measured
                    // height.
                    contentHeight = element.measureHeight(spanWidth(i, cell.getColSpan()) - (box.left + box.right), canvas, cell.isVisible(), originY, originX, mode) + pad + (box.top + box.bottom);
                }
                if (cell.getRowSpan() <= 1) { // Simple case - Just add in the heights
                    info.minSize = Math.max(info.minSize, contentHeight);
                    info.contentSize = Math.max(info.contentSize, contentHeight);
                    info.kind = Math.max(info.kind, cell.getHeightUnit());
                    switch(cell.getHeightUnit()) {
                        case 0:
                            info.contentSize = Math.max(info.contentSize, cell.getHeight());
                            break;
                        case 2:
                            info.fixedSize = Math.max(info.fixedSize, cell.getHeight());
                            // Unlike the width pass, sides 1 and 3 are added only when the model
                            // has cell spacing. They are added for each fixed cell in the model
                            // row, with no bordersAdded guard.
                            if (model.getCellSpacing() > 0) {
                                if (depth == 2 && cell.getWidth(1) > 0 && cell.getWidth(3) > 0) {
                                    info.contentSize += cell.getWidth(1) / 2 + cell.getWidth(3) / 2;
                                }
                                else {
                                    info.contentSize += cell.getWidth(1) + cell.getWidth(3);
                                }
                            }
                            info.fixedSize = Math.max(info.contentSize, info.fixedSize);
                            break;
                        case 3:
                            info.percent = Math.max(info.percent, cell.getHeight());
                            break;
                    }
                }
                else { // Spanning cell - record the requirement of the whole span
                    // The rowspan is cut to the model rows left from j before being used as the
                    // colSpans key.
                    int rowSpan = Math.min(cell.getRowSpan(), colInfos.size() - j);
                    TrackInfo span = (TrackInfo)colSpans.get(j, rowSpan);
                    if (span == null) {
                        span = new TrackInfo();
                        colSpans.set(j, rowSpan, span);
                    }
                    span.minSize = Math.max(span.minSize, contentHeight);
                    span.contentSize = Math.max(span.contentSize, contentHeight);
                    span.kind = Math.max(span.kind, cell.getHeightUnit());
                    switch(cell.getHeightUnit()) {
                        case 2:
                            span.fixedSize = Math.max(span.fixedSize, cell.getHeight());
                            if (depth == 2 && cell.getWidth(1) > 0 && cell.getWidth(3) > 0) {
                                span.contentSize += cell.getWidth(1) / 2 + cell.getWidth(3) / 2;
                            }
                            else {
                                span.contentSize += cell.getWidth(1) + cell.getWidth(3);
                            }
                            span.fixedSize = Math.max(span.contentSize, span.fixedSize);
                            break;
                        case 3:
                            span.percent = Math.max(span.percent, cell.getHeight());
                            break;
                    }
                }
            }
        }
    }

    /**
     * Resets and then sets the presence flags from the final kinds. The flags steer which
     * distribution branches run.
     */
    private void classifyRows() {
        hasRatioRows = hasPercentRows = hasFixedRows = false;
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            switch(info.kind) {
                case 1:
                    hasRatioRows = true;
                    break;
                case 2:
                    hasFixedRows = true;
                    break;
                case 3:
                    hasPercentRows = true;
                    break;
            }
        }
    }

    private void classifyColumns() {
        hasRatioCols = hasPercentCols = hasFixedCols = false;
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            switch(info.kind) {
                case 1:
                    hasRatioCols = true;
                    break;
                case 2:
                    hasFixedCols = true;
                    break;
                case 3:
                    hasPercentCols = true;
                    break;
            }
        }
    }

    /**
     * The table's target width comes from the model's height value and unit. Unit 1 uses the hint,
     * unit 2 the value itself, and unit 3 a percentage of the hint. For example, a hint of 800
     * with 50 in unit 3 gives 400. Any other unit leaves targetWidth as it was.
     */
    private void computeTargetWidth() {
        // Calculate the target width and stretchability
        switch(model.getHeightUnit()) {
            case 1:
                targetWidth = widthHint;
                break;
            case 2:
                targetWidth = model.getHeight();
                break;
            case 3:
                targetWidth = widthHint * model.getHeight() / 100;
                break;
        }
        // Row scaling may stretch tracks above their current sizes only when percent tracks exist
        // or the table size is fixed or a percentage.
        stretchable = hasPercentRows || model.getHeightUnit() == 2 || model.getHeightUnit() == 3;
    }

    /**
     * Mirrors computeTargetWidth using the model's width value. For example, a heightHint of 600
     * with 25 in unit 3 gives 150. heightScaled is false only for unit 1, which limits column
     * scaling to shrinking.
     */
    private void computeTargetHeight() {
        // Calculate the target height and stretchability
        switch(model.getWidthUnit()) {
            case 1:
                targetHeight = heightHint;
                heightScaled = false;
                break;
            case 2:
                targetHeight = model.getWidth();
                heightScaled = true;
                break;
            case 3:
                targetHeight = heightHint * model.getWidth() / 100;
                heightScaled = true;
                break;
        }
    }

    /**
     * Resolves fixed tracks to the larger of their fixed and content sizes. When the model's
     * children buffer has a head, a ratio track whose token at the same index has type 2 is also
     * resolved, to that token's value and never below its content.
     */
    private void assignFixedRows() {
        ChildBuffer tracks = model.getChildren();
        // Handle fixed rows first
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            if (info.kind == 2) {
                info.resolved = true;
                info.size = Math.max(info.fixedSize, info.contentSize);
            }
            else if (info.kind == 1 && tracks != null && tracks.hasHead()) {
                Token token = tracks.get(i);
                if (token != null && token.getType() == 2) {
                    info.resolved = true;
                    info.size = Math.max(token.getValue(), info.contentSize);
                }
            }
        }
    }

    /**
     * Resolves percent tracks, plus ratio tracks that have a type-3 token when the buffer has a
     * foot, as shares of the target. With any ratio track present the divisor is 100, so percents
     * are taken of the whole target; otherwise the requested percents share the whole target. For
     * example, a target of 600 with 20% and 30% gives 240 and 360 without ratio tracks, but 120
     * and 180 with them.
     */
    private void distributeRatioRows(double targetHeight) {
        ChildBuffer tracks = model.getChildren();
        double total = 0;
        // Determine total ratio for rows
        if (!hasPercentRows && !(tracks != null && tracks.hasFoot())) {
            return; // Then there are no rows to compute, and no percentages to divvy up
        }
        if (hasRatioRows) {
            total = 100;
        }
        else {
            for (int i = 0; i < rowCount; i++) {
                TrackInfo info = (TrackInfo)rowInfos.get(i);
                if (info.resolved) {
                    continue;
                }
                if (info.kind == 3) {
                    total += info.percent;
                }
                else if (info.kind == 1 && tracks != null && tracks.hasFoot()) {
                    Token token = tracks.get(i);
                    if (token != null && token.getType() == 3) {
                        total += token.getValue();
                    }
                }
            }
        }
        // Now divvy up what remains
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            if (info.resolved) {
                continue;
            }
            if (info.kind == 3) {
                info.resolved = true;
                info.size = Math.max(targetHeight * info.percent / total, info.contentSize);
                // clamped records that the content floor, not the share, set the size. Later
                // passes treat clamped and unclamped ratio tracks differently.
                info.clamped = info.size <= info.contentSize;
            }
            else if (info.kind == 1 && tracks != null && tracks.hasFoot()) {
                Token token = tracks.get(i);
                if (token != null && token.getType() == 3) {
                    info.resolved = true;
                    info.size = Math.max(targetHeight * token.getValue() / total, info.contentSize);
                    info.clamped = info.size <= info.contentSize;
                }
            }
        }
    }

    /**
     * Gives each still-unresolved ratio track a share of the remaining width proportional to the
     * logarithm of its minimum size. For example, 300 left with minimum sizes 10 and 100 yields
     * logs in ratio 1:2, so shares of 100 and 200. The constant factor cancels out of every ratio.
     * When the table is not stretchable the share is 0, so each track gets exactly its minimum.
     */
    private void distributeLogRows(double targetHeight) {
        double height1 = targetHeight - sumResolvedRows();
        // Determine the total (approximate) log size of the rows
        double total = 0;
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            if (!info.resolved && info.kind == 1) {
                total += 0.4342944819032518 * Math.log(info.minSize);
            }
        }
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            if (!info.resolved && info.kind == 1) {
                info.resolved = true;
                double result = 0;
                if (stretchable) {
                    result = Math.max(height1 * ((0.4342944819032518 * Math.log(info.minSize)) / total), info.contentSize);
                    // A NaN share, for example from a zero total of logs, is replaced by 0,
                    // leaving the minimum size.
                    if (OZ.isNaN(result)) {
                        result = 0;
                    }
                }
                info.size = Math.max(result, info.minSize);
                info.clamped = info.size <= info.minSize;
            }
        }
    }

    /**
     * Scales unclamped ratio tracks so the total meets the target, keeping every other track
     * fixed. For example, a target of 500 with 200 in other tracks and ratio tracks of 200 and 200
     * gives a factor of 0.75, making them 150 each, never below their minimum.
     */
    private void shrinkRows(double targetHeight) {
        // Scale the unclamped ratio rows to the target
        double total = 0, totalRatio = 0, nonRatio = 0;
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            total += info.size;
            if (info.kind == 1 && !info.clamped) {
                totalRatio += info.size;
            }
        }
        nonRatio = total - totalRatio;
        double factor = (totalRatio == 0) ? 0 : (targetHeight - nonRatio) / totalRatio;
        // This reads as (not stretchable and factor above 1) or NaN. A non-stretchable table only
        // shrinks here, and a NaN factor changes nothing.
        if (!stretchable && factor > 1 || Double.isNaN(factor)) {
            return;
        }
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            if (info.kind == 1 && !info.clamped) {
                info.size = Math.max(info.size * factor, info.minSize);
                info.clamped = info.size <= info.minSize;
            }
        }
    }

    /**
     * Same scaling for ratio tracks that hit a floor earlier. The floor here is the content size,
     * while clamped is recomputed against the minimum size.
     */
    private void growRows(double targetHeight) {
        // Scale the clamped ratio rows to the target
        double total = 0, totalRatio = 0, nonRatio = 0;
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            total += info.size;
            if (info.kind == 1 && info.clamped) {
                totalRatio += info.size;
            }
        }
        nonRatio = total - totalRatio;
        double factor = (totalRatio == 0) ? 0 : (targetHeight - nonRatio) / totalRatio;
        if (!stretchable && factor > 1) {
            return;
        }
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            if (info.kind == 1 && info.clamped) {
                info.size = Math.max(info.size * factor, info.contentSize);
                info.clamped = info.size <= info.minSize;
            }
        }
    }

    /**
     * Scales percent tracks still above their content size toward the target, never below content.
     * Percent tracks already at content are counted as fixed space.
     */
    private void scalePercentRows(double targetHeight) {
        // Shrink or expand percentage rows down to their minimums, as needed
        double total = 0, totalRatio = 0, nonRatio = 0;
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            total += info.size;
            if (info.kind == 3 && info.size > info.contentSize) {
                totalRatio += info.size;
            }
        }
        nonRatio = total - totalRatio;
        double factor = (totalRatio == 0) ? 0 : (targetHeight - nonRatio) / totalRatio;
        if (!stretchable && factor > 1) {
            return;
        }
        for (int i = 0; i < rowCount; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(i);
            if (info.kind == 3 && info.size > info.contentSize) {
                info.size = Math.max(info.size * factor, info.contentSize);
                info.clamped = info.size <= info.minSize;
            }
        }
    }

    /**
     * Widens tracks under spanning cells whose requirement exceeds the tracks' current total.
     * Fixed spans compare with fixedSize, ratio spans with minSize, and percent spans with that
     * percent of the target. Levels are span lengths visited shortest first, so longer spans see
     * tracks already widened by shorter ones.
     */
    private void resolveRowSpans(double targetHeight) {
        int numLevels = rowSpans.getColumnCount(), numRows = rowSpans.getRowCount();
        TrackInfo prev = null;
        // If necessary, expand the rows to accomodate spanned cells
        for (int i = 0; i < numLevels; i++) {
            for (int j = 0; j < numRows; j++) {
                TrackInfo span = (TrackInfo)rowSpans.get(j, i);
                if (span == null) {
                    continue;
                }
                double sum = 0;
                // Level i covers i tracks starting at j, so this sums exactly the tracks under the
                // span.
                for (int k = 0; k < i; k++) {
                    TrackInfo t = (TrackInfo)rowInfos.get(j + k);
                    sum += t.size;
                }
                span.size = sum;
                if (span.kind == 2 && sum < span.fixedSize) {
                    span.size = span.fixedSize;
                    distributeSpanRows(span.fixedSize, j, i);
                }
                if (span.kind == 1 && sum < span.minSize) {
                    span.size = span.minSize;
                    distributeSpanRows(span.minSize, j, i);
                }
                if (span.kind == 3) {
                    double pctHeight = span.percent / 100 * targetHeight;
                    if (sum < pctHeight) {
                        span.size = pctHeight;
                        distributeSpanRows(pctHeight, j, i);
                    }
                }
            }
        }
        // Let each spanned row take the strictest kind of its spans
        for (int i = 0; i < numLevels; i++) {
            for (int j = 0; j < numRows; j++) {
                TrackInfo span = (TrackInfo)rowSpans.get(j, i);
                if (span == null) {
                    continue;
                }
                for (int k = 0; k < i; k++) {
                    TrackInfo t = (TrackInfo)rowInfos.get(j + k);
                    t.kind = Math.max(t.kind, span.kind);
                }
            }
        }
    }

    /**
     * Spreads a span's required size over its n tracks from offset. Ratio and percent tracks first
     * get shares of the full size proportional to their current sizes, or equal shares when all
     * are zero, never below content. Whatever is left then scales the fixed tracks. For example, a
     * span of 200 over fixed tracks of 40 and 60 only gives a factor of 2, making them 80 and 120.
     */
    private void distributeSpanRows(double spanHeight, int offset, int n) {
        double total = 0;
        // Distribute ratio/percent rows
        for (int i = 0; i < n; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(offset + i);
            if (info.kind == 3 || info.kind == 1) {
                total += info.size;
            }
        }
        for (int i = 0; i < n; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(offset + i);
            if (info.kind == 3 || info.kind == 1) {
                if (info.size == 0 && total == 0) {
                    info.size = spanHeight / n;
                }
                else {
                    info.size = Math.max(spanHeight * info.size / total, info.contentSize);
                }
            }
        }
        total = 0;
        for (int i = 0; i < n; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(offset + i);
            if (info.kind == 3 || info.kind == 1) {
                total += info.size;
            }
        }
        spanHeight -= total;
        // Distribute fixed rows
        total = 0;
        for (int i = 0; i < n; i++) {
            TrackInfo info = (TrackInfo)rowInfos.get(offset + i);
            if (info.kind == 2) {
                total += info.size;
            }
        }
        // Remainders below 1e-8, including negative ones, give a factor of 0, which leaves fixed
        // tracks untouched.
        double factor = (total == 0 || spanHeight < 0.00000001) ? 0 : spanHeight / total;
        if (factor > 0 && !Double.isNaN(factor)) {
            for (int i = 0; i < n; i++) {
                TrackInfo info = (TrackInfo)rowInfos.get(offset + i);
                if (info.kind == 2) {
                    info.size = Math.max(info.size * factor, info.contentSize);
                }
            }
        }
    }

    /**
     * Column counterpart of distributeSpanRows. Here fixed columns receive the leftover as shares
     * proportional to their sizes, floored at content, with equal shares when all are zero. For
     * example, 100 left over for fixed columns of 20 and 30 gives 40 and 60.
     */
    private void distributeSpanCols(double spanHeight, int offset, int n) {
        double total = 0;
        // Distribute ratio/percent columns
        for (int i = 0; i < n; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(offset + i);
            if (info.kind == 3 || info.kind == 1) {
                total += info.size;
            }
        }
        for (int i = 0; i < n; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(offset + i);
            if (info.kind == 3 || info.kind == 1) {
                if (info.size == 0 && total == 0) {
                    info.size = spanHeight / n;
                }
                else {
                    info.size = Math.max(spanHeight * info.size / total, info.contentSize);
                }
            }
        }
        total = 0;
        for (int i = 0; i < n; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(offset + i);
            if (info.kind == 3 || info.kind == 1) {
                total += info.size;
            }
        }
        spanHeight -= total;
        // Distribute fixed columns
        total = 0;
        for (int i = 0; i < n; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(offset + i);
            if (info.kind == 2) {
                total += info.size;
            }
        }
        for (int i = 0; i < n; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(offset + i);
            if (info.kind == 2) {
                if (info.size == 0 && total == 0) {
                    info.size = spanHeight / n;
                }
                else {
                    info.size = Math.max(spanHeight * info.size / total, info.contentSize);
                }
            }
        }
    }

    private void layoutRows() {
        int rowCount = this.rowCount;
        // The outer table spacing is counted as 1.5 times the border width.
        double totalSpacing = (borderWidth * 2) * 0.75;
        double borderWidth2 = (borderWidth > 0) ? 2 : 0;
        double margin = gap.width;
        // Width left for tracks: target minus outer spacing, minus (gap + 2 with spacing) per
        // track, minus one more gap. For example, a target of 500, borderWidth 2, gap 4 and 3
        // tracks give 500 - (3 + 18 + 4) = 475.
        double width = targetWidth - (totalSpacing + (margin + borderWidth2) * rowCount + margin);
        // The order matters. Fixed and explicit tracks resolve first so distributeLogRows can
        // subtract them, and spans widen tracks before the shrink and grow passes rebalance the
        // total.
        assignFixedRows();
        distributeRatioRows(width);
        distributeLogRows(width);
        resolveRowSpans(width);
        shrinkRows(width);
        growRows(width);
        scalePercentRows(width);
    }

    private void layoutColumns() {
        int colCount = this.colCount;
        double totalSpacing = (borderWidth * 2) * 0.75;
        double borderWidth2 = (borderWidth > 0) ? 2 : 0;
        double margin = gap.height;
        // Same formula as layoutRows, using the vertical gap and the model-row count.
        double height = targetHeight - (totalSpacing + (margin + borderWidth2) * colCount + margin);
        // Ratio columns start at their content size here instead of a log share. They are scaled
        // later by scaleLogCols, after spans have widened them.
        assignFixedCols();
        assignMinCols(height);
        distributeRatioCols(height);
        resolveColSpans(height);
        scaleLogCols(height);
        distributePercentCols(height);
        scalePercentCols(height);
    }

    /**
     * Fixed columns are resolved to the larger of their fixed and content sizes, as in
     * assignFixedRows, but without any token lookup.
     */
    private void assignFixedCols() {
        // Select fixed columns
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            if (info.kind == 2) {
                info.resolved = true;
                info.size = Math.max(info.fixedSize, info.contentSize);
            }
        }
    }

    /**
     * Resolves percent columns as shares of the target. The divisor is 100 when ratio columns
     * exist; otherwise it is the sum of the requested percents, so they fill the whole target.
     */
    private void distributeRatioCols(double targetHeight) {
        // Determine total ratio for columns
        if (!hasPercentCols) {
            return; // Then there are no columns to compute, and no percentages to divvy up
        }
        double total = 0;
        if (hasRatioCols) {
            total = 100; // There are ratio columns - We must pretend that they take up 100%
        }
        else {
            for (int i = 0; i < colCount; i++) {
                TrackInfo info = (TrackInfo)colInfos.get(i);
                if (info.resolved) {
                    continue;
                }
                if (info.kind == 3) {
                    total += info.percent;
                }
            }
        }
        // Now divvy up what remains
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            if (info.resolved) {
                continue;
            }
            if (info.kind == 3) {
                info.resolved = true;
                info.size = Math.max(targetHeight * info.percent / total, info.contentSize);
                info.clamped = info.size <= info.contentSize;
            }
        }
    }

    /**
     * Resolves every remaining ratio column to the larger of its content and minimum size.
     */
    private void assignMinCols(double targetHeight) {
        double total = targetHeight - sumResolvedCols();
        // Select minimum columns
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            if (!info.resolved && info.kind == 1) {
                info.resolved = true;
                info.size = Math.max(info.contentSize, info.minSize);
                info.clamped = info.size <= info.minSize;
            }
        }
    }

    /**
     * Only stretches ratio columns: the method returns on a factor below 1, and on a factor above
     * 1 when heightScaled is off. For example, a target of 400 with 100 in other columns and 150
     * in ratio columns gives a factor of 2, doubling each ratio column.
     */
    private void scaleLogCols(double targetHeight) {
        // Determine the factor needed for the ratio columns to fill the target
        double total = 0, totalRatio = 0, nonRatio = 0;
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            total += info.size;
            if (info.kind == 1) {
                totalRatio += info.size;
            }
        }
        // Nothing to scale when the ratio columns have no size
        if (totalRatio == 0) {
            return;
        }
        nonRatio = total - totalRatio;
        double factor = (targetHeight - nonRatio) / totalRatio;
        if (!heightScaled && factor > 1) {
            return;
        }
        if (factor < 1) {
            return;
        }
        // Stretch the ratio columns by the factor
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            if (info.kind == 1) {
                info.size = Math.max(info.size * factor, info.minSize);
                info.clamped = info.size <= info.minSize;
            }
        }
    }

    /**
     * Recomputes percent columns from a base. With ratio columns the base is the other columns'
     * total, grown so the percent columns take their share of the whole. For example, others of
     * 300 and percents adding to 25 give a base of 300*100/75 = 400, so a 25% column gets 100, a
     * quarter of the 400 total. Without ratio columns the base is the target.
     */
    private void distributePercentCols(double targetHeight) {
        if (!hasPercentRows) {
            return;
        }
        // Sum up the requested percentages
        double total = 0;
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            if (info.kind == 3) {
                total += info.percent;
            }
        }
        // With ratio columns the base is derived from the other columns, else it is the target
        double factor;
        if (hasRatioCols) {
            factor = 0;
            for (int i = 0; i < colCount; i++) {
                TrackInfo info = (TrackInfo)colInfos.get(i);
                if (info.kind != 3) {
                    factor += info.size;
                }
            }
            if (total < 100) {
                factor = factor * 100 / (100 - total);
            }
        }
        else {
            factor = targetHeight;
        }
        // Now deal out the percentages to the columns
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            if (info.kind == 3) {
                info.resolved = true;
                info.size = Math.max(factor * info.percent / 100, info.contentSize);
                info.clamped = info.size <= info.contentSize;
            }
        }
    }

    /**
     * Scales percent columns above their content toward the target, shrinking only unless
     * heightScaled is set. When no column qualifies, totalRatio is 0 and no column is changed.
     */
    private void scalePercentCols(double targetHeight) {
        double factor;
        double total = 0, totalRatio = 0, nonRatio = 0;
        // Resize percentage columns only if necessary
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            total += info.size;
            if (info.kind == 3 && info.size > info.contentSize) {
                totalRatio += info.size;
            }
        }
        nonRatio = total - totalRatio;
        factor = (targetHeight - nonRatio) / totalRatio;
        if (!heightScaled && factor > 1) {
            return;
        }
        for (int i = 0; i < colCount; i++) {
            TrackInfo info = (TrackInfo)colInfos.get(i);
            if (info.kind == 3 && info.size > info.contentSize) {
                info.size = Math.max(info.size * factor, info.contentSize);
                info.clamped = info.size <= info.minSize;
            }
        }
    }

    /**
     * Column counterpart of resolveRowSpans, visiting shorter spans first. It does not raise the
     * covered columns' kinds afterwards.
     */
    private void resolveColSpans(double targetHeight) {
        int numLevels = colSpans.getColumnCount(), numRows = colSpans.getRowCount();
        // If necessary, expand the columns to accomodate spanned cells
        for (int i = 0; i < numLevels; i++) {
            for (int j = 0; j < numRows; j++) {
                TrackInfo span = (TrackInfo)colSpans.get(j, i);
                if (span == null) {
                    continue;
                }
                double sum = 0;
                for (int k = 0; k < i; k++) {
                    TrackInfo t = (TrackInfo)colInfos.get(j + k);
                    sum += t.size;
                }
                span.size = sum;
                if (span.kind == 2 && sum < span.fixedSize) {
                    span.size = span.fixedSize;
                    distributeSpanCols(span.fixedSize, j, i);
                }
                if (span.kind == 1 && sum < span.minSize) {
                    span.size = span.minSize;
                    distributeSpanCols(span.minSize, j, i);
                }
                if (span.kind == 3) {
                    double pctHeight = span.percent / 100 * targetHeight;
                    if (sum < pctHeight) {
                        span.size = pctHeight;
                        distributeSpanCols(pctHeight, j, i);
                    }
                }
            }
        }
    }

    /**
     * The row pass must run before the column pass because heights are measured at the widths
     * returned by spanWidth. laidOut makes every later call a no-op, so later hint or context
     * changes do not resize the tracks.
     */
    private void computeLayout() {
        if (laidOut) {
            return;
        }
        // Setup values needed for computing the layout
        prepare();
        // Place the cells into the grids
        buildCellGrid();
        // Compute cell widths
        computeRowMinima();
        // Setup row info
        classifyRows();
        // Compute the target width, and note stretchability
        computeTargetWidth();
        layoutRows();

        // Now do it all over again going in the other direction
        //
        // Compute cell heights
        computeColumnMinima();
        // Setup column info
        classifyColumns();
        // Compute the target height, and note stretchability
        computeTargetHeight();
        // Fit the table to the target height
        layoutColumns();

        laidOut = true;
    }

    /**
     * Null until a layout call places at least one row. Each such call replaces it with a new
     * copy.
     */
    public Table getResult() {
        return result;
    }

    /**
     * These values are read during the first computeLayout and on every page placement. horizontal
     * is used only by the cell content flow.
     */
    public void setContext(BaseCanvas canvas, boolean horizontal, double originX, double originY, int mode) {
        this.canvas = canvas;
        this.originY = originY;
        this.originX = originX;
        this.horizontal = horizontal;
        this.mode = mode;
    }

    /**
     * Sets the width and height hints used to resolve relative sizes.
     *
     * @param width the new width
     * @param height the new height
     */
    public void setExtents(double width, double height) {
        widthHint = width;
        heightHint = height;
    }

    /**
     * Builds a new page element styled from the model. Its column widths come from rowInfos, and
     * its rows start at the first unplaced model row (state.end), so page row 0 is model row
     * state.end. Each row's kind is stored as its span marker, which placement reads to treat
     * fixed rows (2) specially and ratio rows (1) as having no set height.
     */
    private void buildPage() {
        page = new TableElement(model.getContext());
        page.setScale(cellPadding);
        page.setMargin(gap);
        page.setSpacing(borderWidth);
        page.setAlignment(model.getBorderStyle());
        page.setSideBorder(model.getCellPadding());
        page.setTopBorder(model.getColumns());
        page.setOrientation(model.getDepth());
        if (model.isBorderWidthSet()) {
            page.setFillColor(model.getBorderWidth());
        }
        page.setCellPadding(model.getLayer());
        page.setEdgeMask(model.getBackgroundColor());

        // Set up the row and column info
        page.setSize(colCount, rowCount);
        for (int i = 0; i < rowCount; i++) {
            TrackInfo c = (TrackInfo)rowInfos.get(i);
            page.setColumnWidth(i, c.size);
        }
        for (int i = 0; i < colCount - state.end; i++) {
            page.setRowHeight(i, ((TrackInfo)colInfos.get(state.end + i)).size);
            page.setSpan(i, ((TrackInfo)colInfos.get(state.end + i)).kind);
        }
    }

    /**
     * Normal placement. The span is cut to the rows on this page, and the cell is flowed into at
     * most its span's height.
     */
    private boolean placeCell(BorderStyle cell, int rowIndex, int i, int j, double atPos, DoubleBox result, MutableBoolean failed, MutableBoolean forcedBreak) {
        return placeCellInternal(cell, rowIndex, i, j, atPos, result, failed, forcedBreak, false);
    }

    /**
     * Creates the page cell for model cell (i, j) at page row rowIndex and copies its styling. It
     * decides how many page rows the cell spans, then flows its content into the space given,
     * keeping the InlineLayout in CellExtra so a cut cell resumes on a later call. It returns true
     * when the content finished or there is none, and false when more space is needed or a break
     * was requested. result receives the flowed box's height. An atPos of 0, a missing page or a
     * missing canvas places nothing and returns false.
     */
    private boolean placeCellInternal(BorderStyle cell, int rowIndex, int i, int j, double atPos, DoubleBox result, MutableBoolean failed, MutableBoolean forcedBreak, boolean force) {
        if (atPos == 0 || page == null || canvas == null) {
            return false;
        }
        boolean wasDone = true;
        failed.value = false;
        StringRef box = new StringRef(null);
        StringRef owner = new StringRef(null);
        boolean wantBreak = false;
        // A fixed page row offered less space than its resolved height asks for a break, but only
        // if the layout also starts and finishes in this call.
        if (atPos != -1 && page.getSpan(rowIndex) == 2 && atPos < page.getRowHeight(rowIndex)) {
            wantBreak = true;
        }
        // Compute the cell at this point
        Style newCell = page.createCell(rowIndex, j);
        TableRow row = model.getRow(i);
        // Set the alignment of the table cell
        newCell.setLineHeight(i);
        if (row.isBorderWidthSet()) {
            newCell.setFontSize(row.getBorderWidth());
        }
        if (cell.isSet()) {
            newCell.setFontSize(cell.getZIndex());
        }
        // Transfer over border data
        for (int k = 0; k < 4; k++) {
            newCell.setOffset(k, cell.getColor(k));
            newCell.setScale(k, cell.getWidth(k));
            newCell.setGap(k, cell.getStyle(k));
        }
        newCell.setBold(cell.isChanged());
        newCell.setIndent(cell.getIndent());
        newCell.setMargin(cell.getOffset());
        newCell.setWeight(cell.getColSpan());
        newCell.setTextColor(cell.getTopColor());
        newCell.setBorderColor(cell.getBottomColor());
        newCell.setOutlineColor(cell.getLeftColor());
        // Save the number of table cells spanned
        int spanning = cell.getRowSpan();
        // A positive value is the number of rows the cell still has to cover from a previous page,
        // and it caps the span.
        int rows = state.valueAt(i, j);
        if (rows > 0) {
            spanning = Math.min(rows, spanning);
        }
        // Unless forced, the span is cut to the page rows placed so far, counted from rowIndex,
        // and never below 1. For example, rowspan 4, 3 rows placed, 10 page rows and rowIndex 1
        // give a span of 2.
        if (!force) {
            if (spanning > 1) {
                int maxSpan = Math.min(state.hits, page.getRowCount());
                maxSpan -= rowIndex;
                if (spanning > maxSpan) {
                    spanning = Math.max(1, maxSpan);
                }
            }
        }
        newCell.setSpacing(spanning);
        // Stores the rows still left to cover. For example, rowspan 4 placed over 2 rows leaves 2
        // for the next page.
        if (rows > 0) {
            state.setValue(i, j, rows - spanning);
        }
        else {
            state.setValue(i, j, cell.getRowSpan() - spanning);
        }
        // An atPos of -1 means the cell may use its whole span height. A span with no height gives
        // up here.
        if (atPos == -1) {
            atPos = page.spanHeight(rowIndex, spanning);
            if (atPos == 0) {
                return false;
            }
        }
        ContainerNode element = cell.getElement();
        // Shape for spanning cells
        newCell.setFontFamily(cell.getStyleText());
        if (element != null) {
            CellExtra info = (CellExtra)cellExtras.get(i, j);
            boolean startedLayout = false;
            Rect r = cell.copyRadii();
            // The layout is created only once per cell, and never again after it finishes. A cell
            // cut at a page boundary keeps its existing layout and continues it.
            if (!info.finished && info.layout == null) {
                ContainerNode node = new ContainerNode(page.getStyle());
                node.addChild(element);
                info.layout = new InlineLayout(node, canvas, true, originX);
                info.layout.mode = mode;
                startedLayout = true;
            }
            if (info.layout != null) {
                double unscaledWidth = page.spanWidth(j, cell.getColSpan());
                // A forced placement uses a large fixed height so that only the space left (atPos)
                // limits it.
                double height = (force) ? 0xFFFF : page.spanHeight(rowIndex, spanning);
                Rect bounds = new Rect(r.left + r.right, r.top + r.bottom, unscaledWidth, Math.min(atPos, height));
                // The bounds are shrunk on all four sides by the page scale before flowing the
                // content.
                bounds.deflateSides(page.getScale(), page.getScale(), page.getScale(), page.getScale());
                info.layout.layoutFlow(1, bounds.getWidth(), bounds.getHeight(), horizontal, originX, originY, box, owner, true, state.spare);
                newCell.setContainer((SpacedBox) box.value);
                newCell.setOwner((ContainerNode) owner.value);
                newCell.setBounds(r);
                // When the content is fully placed, the wrapper's children are cleared and the
                // layout is dropped. For a multi-row cell, its SpanInfo row moves down by the
                // rowspan.
                if (info.layout.isFinished(originX)) {
                    ContainerNode root = info.layout.getRootNode();
                    ContainerNode child;
                    if (root != null) {
                        root.clearChildren();
                        child = null;
                    }
                    info.layout = null;
                    info.finished = true;
                    if (cell.getRowSpan() > 1) {
                        ((SpanInfo)spanInfos.get(j)).row += cell.getRowSpan();
                    }
                    // A fixed row that started and finished in the same call but was short of
                    // space reports a forced break and is not counted as done, so fillNextPage can
                    // retry the row on the next page.
                    if (startedLayout && wantBreak) {
                        forcedBreak.value = true;
                        wasDone = false;
                    }
                }
                else {
                    wasDone = false;
                }
            }
        }
        // No flowed box means the cell produced nothing in this space. It counts as failed with
        // height 0.
        if (box.value == null) {
            failed.value = true;
            result.value = 0;
        }
        else {
            result.value = ((SpacedBox) box.value).measureHeight(canvas, originX);
        }
        return wasDone;
    }

    /**
     * Places the single-row cells of model row state.end at page row state.length() and sets that
     * page row's height from the tallest flowed cell. It returns true only when the row is
     * complete on this page. overflow is set when the row cannot start here.
     */
    private boolean fillNextPage(MutableBoolean overflow) {
        boolean nextPage = true;
        boolean foundOne = true;
        boolean overflowed = true;
        double height = 0;
        overflow.value = false;
        double border = (borderWidth > 0) ? 2 : 0;
        // Space left on the page, minus 2 when spacing is set. For example, lastPos 50 with
        // spacing gives 48.
        double atPos = Math.max(0, state.lastPos - border);

        // Nothing to place if no space is left on the page
        if (atPos == 0) {
            overflow.value = true;
            return false;
        }
        // Lay out the single-row cells of the next row
        for (int j = 0; j < cells.getColumnCount(); j++) {
            BorderStyle cell = (BorderStyle) cells.get(state.end, j);
            if (cell == BorderStyle.NONE || cell == BorderStyle.DEFAULT || cell.getRowSpan() != 1) {
                continue;
            }
            DoubleBox d = new DoubleBox(0);
            MutableBoolean w = new MutableBoolean(false);
            MutableBoolean forcedBreak = new MutableBoolean(false);
            boolean result = placeCell(cell, state.length(), state.end, j, atPos, d, w, forcedBreak);
            // The flags combine with AND: foundOne means every cell finished, nextPage every cell
            // failed, and overflowed every cell asked for a break. A row with no eligible cells
            // keeps all three true.
            foundOne = foundOne && result;
            nextPage = nextPage && w.value;
            overflowed = overflowed && forcedBreak.value;
            height = Math.max(height, d.value + (cellPadding * 2));
        }
        // A cell asked for a break: discard the started layouts of this row
        // so that the row starts over on the next page.
        if (!foundOne && overflowed) {
            for (int j = 0; j < cells.getColumnCount(); j++) {
                BorderStyle cell = (BorderStyle) cells.get(state.end, j);
                if (cell == BorderStyle.NONE || cell == BorderStyle.DEFAULT || cell.getRowSpan() != 1) {
                    continue;
                }
                CellExtra info = (CellExtra)cellExtras.get(state.end, j);
                info.layout = null;
                info.finished = false;
            }
            overflow.value = true;
            return false;
        }
        // When every cell failed to produce content and not all finished, the row does not start
        // on this page.
        if (!foundOne && nextPage) {
            overflow.value = true;
            return false;
        }
        // If the row does not fit, use the remaining space and carry the
        // rest of its height over to the next page.
        double minHeight = page.getRowHeight(state.length());
        boolean foundData = false;
        // Split case. The row takes what is left of the page and the rest carries over. For
        // example, lastPos 100, spacing set and gap 3 cap the height at 100 - 2 - 6 = 92, leave
        // lastPos at 0 and add 100 to carry. The cursor moves on only if every cell finished.
        if (minHeight - carry > atPos) {
            height = Math.min(height, state.lastPos - border - (gap.height * 2));
            page.setRowHeight(state.length(), height);
            state.lastPos -=  height + border + (gap.height * 2);
            carry += height + border + (gap.height * 2);
            if (foundOne) {
                state.end++;
            }
        }
        else {
            // The row is raised to its resolved height unless it is the last model row and is
            // being continued. It is then capped at the space left, and carry is cleared.
            if (carry == 0 || state.end + 1 < colCount) {
                height = Math.max(height, minHeight);
                height = Math.min(height, atPos);
            }
            carry = 0;
            page.setRowHeight(state.length(), height);
            state.lastPos -= height + border + (gap.height * 2);
            foundData = true;
            state.end++;
        }
        return foundData;
    }

    /**
     * Computes the table layout for the next page, filling the given
     * space with as many rows as fit. The rows placed are available
     * through getResult() afterwards.
     *
     * @param width the space available for this page
     * @param groups receives the page element, or null if no row was placed
     * @param spare passed on to the cell layouts
     * @return true if there is more stuff to add to the table
     */
    public boolean layout(double width, StringRef groups, double spare) {
        computeLayout();
        // Height available to rows: the extent minus 1.5 times the border width and two vertical
        // gaps. For example, 500 with borderWidth 2 and gap 4 gives 500 - (3 + 8) = 489.
        double border1 = (borderWidth * 2) * 0.75;
        double margin = gap.height;
        double height = width - (border1 + (margin * 2));
        state.advance(height);
        state.spare = spare;
        // buildPage must follow the state update because it reads state.end to choose the first
        // model row of the page.
        buildPage();

        // Try to place the spanning cells left over from the previous page
        boolean more = false;
        double maxHeight = 0;
        // state.done is set when the previous call left multi-row cells unfinished. Those cells
        // are placed forced at page row 0 with the space left, and maxHeight records the tallest.
        if (state.done) {
            for (int j = 0; j < rowCount; j++) {
                if (!((SpanInfo)spanInfos.get(j)).done) {
                    int cursor = ((SpanInfo)spanInfos.get(j)).row;
                    BorderStyle cell = (BorderStyle) cells.get(cursor, j);
                    if (cell != BorderStyle.NONE && cell.getRowSpan() > 1) {
                        MutableBoolean failed = new MutableBoolean(false);
                        DoubleBox y1 = new DoubleBox(-1);
                        MutableBoolean forcedBreak = new MutableBoolean(false);
                        boolean result2 = placeCellInternal(cell, 0, cursor, j, state.lastPos, y1, failed, forcedBreak, true);
                        if (result2) {
                            ((SpanInfo)spanInfos.get(j)).done = true;
                        }
                        maxHeight = Math.max(maxHeight, y1.value);
                    }
                }
            }
        }
        // Then attempt to add new rows
        for (int j = 0; j < colCount - state.start; j++) {
            MutableBoolean overflow = new MutableBoolean(false);
            boolean filled = fillNextPage(overflow);
            if (overflow.value) {
                more = !filled;
                break;
            }
            state.hits++;
            if (state.end >= colCount) {
                break;
            }
            if (!filled) {
                more = true;
                break;
            }
        }
        // If cells spanned from the last page, but they had no row
        // to contain them, add a row of their own.
        if (state.done) {
            // When no model rows remained but carried-over spans produced content, a row of their
            // height plus padding is added and its empty slots get cells.
            if (colCount - state.start == 0 && maxHeight > 0) {
                page.setRowHeight(0, maxHeight + (cellPadding * 2));
                for (int j = 0; j < rowCount; j++) {
                    Style cell = page.getCell(0, j);
                    if (cell == Style.NONE) {
                        cell = page.createCell(0, j);
                    }
                }
                state.hits++;
            }
        }
        // Fill in cells spanning the current set of rows, up to page boundary
        state.done = false;
        for (int i = 0; i < state.hits; i++) {
            double maxHeight2 = 0;
            for (int j = 0; j < rowCount; j++) {
                int cursor = state.start + i;
                BorderStyle cell = (BorderStyle) cells.get(cursor, j);
                // Handle default cell for spanning
                if (cell == BorderStyle.DEFAULT) {
                    if (i != 0) {
                        continue;
                    }
                    cursor = ((SpanInfo)spanInfos.get(j)).row;
                    cell = (BorderStyle) cells.get(cursor, j);
                }
                else if (cell == null || cell.getRowSpan() <= 1) {
                    continue;
                }
                else {
                    ((SpanInfo)spanInfos.get(j)).row = cursor;
                }
                ((SpanInfo)spanInfos.get(j)).done = true;
                // Place only spanning cells that are not yet on the page
                if (cell != BorderStyle.NONE && cell != BorderStyle.DEFAULT && !page.hasCell(i, j) && cell.getRowSpan() > 1) {
                    DoubleBox w = new DoubleBox(0);
                    boolean foundIt = placeCell(cell, i, cursor, j, -1, w, new MutableBoolean(false), new MutableBoolean(false));
                    maxHeight2 = Math.max(maxHeight2, w.value + (cellPadding * 2));
                    if (foundIt) {
                        ((SpanInfo)spanInfos.get(j)).done = true;
                    }
                    else {
                        more = true;
                        ((SpanInfo)spanInfos.get(j)).done = false;
                        state.done = true;
                    }
                    // Remember how many spanned rows are left for the next page
                    int extra = i + cell.getRowSpan() - state.hits;
                    if (state.hits > state.end - state.start) {
                        extra++;
                    }
                    if (extra > 0) {
                        state.setValue(cursor, j, extra);
                        ((SpanInfo)spanInfos.get(j)).done = false;
                        state.done = true;
                    }
                }
                ((SpanInfo)spanInfos.get(j)).row = cursor;
            }
        }
        // Add all rows to final result
        int max = state.hits;
        if (max > 0) {
            // Copy the model as we might need to remove a row
            result = (Table)model.copy();
            double totalHeight = 0;
            boolean dropLast = false;
            int i = 0;
            for (; i < max; i++) {
                int row = state.start + i;
                if (state.done && colCount - state.start == 0 && maxHeight > 0) {
                    row--;
                }
                TableRow rowData = model.getRow(row);
                if (rowData == null) {
                    continue;
                }
                rowData = rowData.copy();
                totalHeight += page.getRowHeight(i);
                result.addRow(rowData);
                // When more content remains, the last row is marked for dropping. Any cell whose
                // content is not fully resolved keeps it.
                dropLast = more;
                int n = 0;
                for (int j = 0; j < page.getColumnCount(); j++) {
                    Style cell = page.getCell(i, j);
                    // Page rows not of ratio kind write their page height into the row's width
                    // field.
                    if (page.getSpan(i) != 1) {
                        rowData.setWidth(page.getRowHeight(i));
                    }
                    // Skip empty cells in the page
                    if (cell != Style.NONE) {
                        // Skip unmarked existent cells (previous spans) in the page
                        if (n > 0 && cell.getContainer() == null) {
                            cell = Style.NONE;
                            page.clearCell(i, j);
                        }
                    }
                    if (cell != Style.NONE) {
                        BorderStyle newCell = rowData.addCell();
                        double cellWidth = 0;
                        // The result cell's width is the sum of the page column widths across its
                        // colspan.
                        for (int k = 0; k < cell.getWeight(); k++) {
                            cellWidth += page.getColumnWidth(j + k);
                        }
                        double cellHeight = 0;
                        // The height sums the non-ratio page rows under the span, cut to the rows
                        // placed. Ratio rows add nothing, so a cell spanning only ratio rows keeps
                        // its own height.
                        int range = Math.min(cell.getSpacing(), max - i);
                        for (int k = 0; k < range; k++) {
                            if (page.getSpan(i + k) != 1) {
                                cellHeight += page.getRowHeight(i + k);
                            }
                        }
                        newCell.setWidth(cellWidth);
                        if (cellHeight != 0) {
                            newCell.setHeight(cellHeight);
                        }
                        newCell.setIndent(cell.getIndent());
                        newCell.setOffset(cell.getMargin());
                        n = cell.getWeight();
                        newCell.setColSpan(n);
                        newCell.setRowSpan(range);
                        if (cell.isFontSizeSet()) {
                            newCell.setZIndex(cell.getFontSize());
                        }
                        // The content moves to the result cell, and the page cell's owner is
                        // cleared so it no longer holds it.
                        ContainerNode box = cell.getOwner();
                        cell.setOwner(null);
                        newCell.setStyleText(cell.getFontFamily());
                        newCell.setElement(box);
                        if (dropLast) {
                            if (box != null && !box.isResolved()) {
                                // An unfinished cell keeps the last row
                                dropLast = false;
                            }
                        }
                    }
                    n--;
                }
            }
            // The last row is removed from the result and the page is cut to the remaining row
            // count.
            if (dropLast) {
                max--;
                result.removeLastRow();
            }
            page.removeRow(max);
            // Unless the table's size unit is 1, the sum of placed row heights becomes its size in
            // unit 2.
            if (result.getWidthUnit() != 1) {
                // Update row fill with actual computed row height
                result.setWidth(totalHeight, 2);
            }
            groups.value = page;
        }
        else {
            groups.value = null;
        }
        // Tidies the paging state for the next call.
        state.prune();
        return more;
    }

    /**
     * Returns the preferred width of the current layout.
     *
     * @return the width
     */
    public double getPreferredWidth() {
        computeLayout();
        // Compute the preferred width
        double border1 = (borderWidth * 2) * 0.75;
        double borderWidth2 = (borderWidth > 0) ? 2 : 0;
        double margin = gap.width;
        // Preferred width: the outer spacing plus one gap, then each track's size plus a gap. For
        // example, sizes 100 and 200, gap 4 and borderWidth 2 give 3 + 4 + 104 + 204 = 315.
        double width = border1 + margin;
        for (int i = 0; i < rowCount; i++) {
            width += ((TrackInfo)rowInfos.get(i)).size + margin;
        }
        return width;
    }

    /**
     * Returns the preferred height of the current layout.
     *
     * @return the height
     */
    public double getPreferredHeight() {
        computeLayout();
        // Compute the preferred height
        double border1 = (borderWidth * 2) * 0.75;
        double borderWidth2 = (borderWidth > 0) ? 2 : 0;
        double margin = gap.height;
        // Preferred height: the same sum over the model-row sizes using the vertical gap. For
        // example, heights 20 and 30, gap 2 and borderWidth 0 give 0 + 2 + 22 + 32 = 56.
        double height = border1 + margin;
        for (int i = 0; i < colCount; i++) {
            height += ((TrackInfo) colInfos.get(i)).size + margin;
        }
        return height;
    }
}
