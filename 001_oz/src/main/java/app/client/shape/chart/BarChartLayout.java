/*
 * Builds the shapes of a bar-style chart whose values run along x, as offsets from startX, and
 * whose category rows run up from startY. The constructor derives the end padding baseOffset and,
 * in stacked or percent mode, layoutMode from the sign and type of each series. drawOverlay zeroes
 * the running totals, recounts the series per sign, calls buildElement for each series in an order
 * set by series type, and adds the results and the per-row bar pieces to canvas.layerH.
 * buildElement walks one series row by row, sharing totals across calls, and wraps its pieces in a
 * series object chosen by chart type.
 */
package app.client.shape.chart;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import game.client.util.TextSettings;

/**
 * baseOffset is the padding that getStartOffset and getEndOffset add to each end of the category
 * axis, and it is fixed in the constructor. The two last-index fields and the two count fields are
 * first set by the constructor, but only for the non-grouped stacked or percent case. Every
 * drawOverlay call recomputes them before any buildElement call reads them, so buildElement always
 * sees values that match the current settings.
 */
public class BarChartLayout extends AxisChartPainter {

    // Fields:
    private double baseOffset;
    /**
     * Lane of the current side-by-side bar series. drawOverlay resets it to -1, and each
     * buildElement call for chart type 1, 41, 202, 242, 244 or 246 increments it first, so the
     * first such series gets lane 0 and the next gets lane 1. The lane is only used to place bars
     * when stackSize > 1 and stackMode is 1.
     */
    private int stackIndex;
    /**
     * True only when the chart is grouped and stackSize is positive; isStacked falls back to this
     * value when the special flavor is neither 1 nor 2.
     */
    private boolean fullStack = false;
    /**
     * Highest series index whose category value is not negative, or -1 if there is none;
     * lastNegativeIndex below is the same for negative values. The percent branches of
     * buildElement can force the series at either index to end at exactly 100 or -100.
     */
    private int lastPositiveIndex;
    private int lastNegativeIndex;
    /**
     * Number of type-1 series for each sign. When both counts are above zero, bars of the two
     * signs get separate lanes in each row, baseOffset becomes a whole bar width in the
     * non-grouped stacked case, and drawOverlay passes true to StackLayout.layoutAll.
     */
    private int positiveSingleCount;
    private int negativeSingleCount;

    // Constructor:
    public BarChartLayout(BaseCanvas canvas, TextSettings settings, ChartContainer outliner,
                          ChartLayers layers, ShapeList overShapes) {
        super(canvas, settings, outliner, layers, overShapes);
        // Starts one below the first lane, so the first increment in buildElement yields lane 0.
        stackIndex = -1;

        // Find base offset:
        int numSeries = this.settings.getColumnCount();
        // With no series baseOffset is 0. In stacked or percent mode layoutMode still ends as 3,
        // because the type scans below have nothing to look at.
        if (numSeries < 1) {
            baseOffset = 0.0;
        } else {
            // A stackSize of zero or less leaves baseOffset at 0; only a positive size pads the
            // axis ends.
            int stackSize = options.stackSize(numSeries);
            if (stackSize > 0) {
                if (!options.isStackedMode() && !options.isPercentMode()) {
                    // stackMode 2 stacks values within one bar per row, so half a bar width of
                    // padding covers the outermost bar.
                    if (options.stackMode() == 2) {
                        baseOffset = options.barWidth() / 2.0;
                    } else if (!grouped) {
                        // Non-grouped bars tile a band of stackSize bar widths centered on each
                        // row, so the padding is half that band. For example, stackSize 3 and
                        // barWidth 10 give 15.
                        baseOffset = options.barWidth() * stackSize / 2.0;
                    } else {
                        baseOffset = 0.0;
                    }
                } else if (!grouped) {
                    // Find index of last series above and below zero:
                    lastPositiveIndex = -1;
                    lastNegativeIndex = -1;
                    positiveSingleCount = 0;
                    negativeSingleCount = 0;
                    // Series are scanned in ascending order, so each last-index field ends as the
                    // highest index of its sign, or -1 if that sign has none. A NaN category
                    // counts as non-negative, because !(x < 0) is true for NaN.
                    for (int i = 0; i < numSeries; i++) {
                        boolean positive = !(this.settings.getCategory(i) < 0);
                        int type = options.seriesType(i);
                        if (positive) {
                            if (lastPositiveIndex < i) {
                                lastPositiveIndex = i;
                            }
                            if (type == 1) {
                                positiveSingleCount++;
                            }
                        } else {
                            if (lastNegativeIndex < i) {
                                lastNegativeIndex = i;
                            }
                            if (type == 1) {
                                negativeSingleCount++;
                            }
                        }
                    }
                    // With type-1 series on both signs, each row holds two bar lanes, so a whole
                    // bar width is added (barWidth 10 gives 10). Otherwise one centered bar needs
                    // only half (5).
                    if (positiveSingleCount > 0 && negativeSingleCount > 0) {
                        baseOffset = options.barWidth();
                    } else {
                        baseOffset = options.barWidth() / 2.0;
                    }
                } else {
                    baseOffset = options.barWidth() / 2.0;
                }
            } else {
                baseOffset = 0.0;
            }

            // Determine if making a full vertical stack:
            if (grouped && stackSize > 0) {
                // A grouped chart with a positive stack size is treated as a full stack, and this
                // resets baseOffset to 0 whatever branch above set it. As a result, every grouped
                // chart ends with no extra padding.
                fullStack = true;
                baseOffset = 0.0;
            }
        }

        // Only stacked or percent modes pick a layout kind. layoutMode 3 means the type-1 series
        // of each sign come before any other series type of that sign. Any type-1 series after a
        // non-type-1 series of the same sign sets 0.
        if (options.isStackedMode() || options.isPercentMode()) {
            // Determine stack layout mode:
            layoutMode = 3;
            // onlyRegular stays true while the scan has seen only type-1 series of this sign. For
            // example, non-negative series of types 1, 1, 4 keep layoutMode at 3, while types 4, 1
            // drop it to 0 at the second series.
            boolean onlyRegular = true;
            for (int i = 0; i < numSeries; i++) {
                if (this.settings.getCategory(i) >= 0) {
                    if (options.seriesType(i) == 1) {
                        if (!onlyRegular) {
                            layoutMode = 0;
                            break;
                        }
                        layoutMode = 3;
                    } else {
                        onlyRegular = false;
                    }
                }
            }
            // The negative pass runs only if the non-negative pass kept 3, and it applies the same
            // rule to series whose category value is below zero.
            if (layoutMode == 3) {
                onlyRegular = true;
                for (int i = 0; i < numSeries; i++) {
                    if (this.settings.getCategory(i) < 0) {
                        if (options.seriesType(i) == 1) {
                            if (!onlyRegular) {
                                layoutMode = 0;
                                break;
                            }
                            layoutMode = 3;
                        } else {
                            onlyRegular = false;
                        }
                    }
                }
            }

            // Make sure full padding:
            if (layoutMode == 0 && this.options.hasLabels()) {
                // Labels force layoutMode 3 even when the type order gives 0, so the percent
                // totals in buildElement and getStackTypes treat such a chart as mode 3.
                layoutMode = 3;
            }
        }
    }

    /**
     * This layout never reports itself as compact.
     */
    @Override
    protected boolean usesCompactLayout() {
        return false;
    }

    // Returns whether the shapes are part of a stack:
    @Override
    protected boolean isStacked() {
        // The same five-part condition (special flavor 2 with code 509, stackMode 1 and more than
        // one stacked series) is also tested in buildElement, layoutSlots and getSlotDivisor. Here
        // it reports the chart as not stacked.
        if (options.hasSpecialLayout() && options.specialFlavor() == 2 && options.specialCode() == 509
                && options.stackMode() == 1 && options.stackSize(settings.getColumnCount()) > 1) {
            return false;
        }
        // A special flavor overrides the constructor's choice: 1 means stacked, 2 means not
        // stacked, and any other value returns fullStack. buildElement uses the answer to decide
        // whether rows are shifted by half a unit through sidedOffset.
        int flavor = options.specialFlavor();
        if (flavor == 1) {
            return true;
        }
        if (flavor == 2) {
            return false;
        }
        return fullStack;
    }

    // Builds the shapes of all series and adds them to the shape list:
    @Override
    protected void drawOverlay(Dimensions dims) {
        // With no series nothing is built, and canvas.layerH.shapes is left as it was.
        int numSeries = settings.getColumnCount();
        if (numSeries < 1) {
            return;
        }
        // Running totals per category row, one slot for each of the initialized rows. Series with
        // a non-negative category stack into positiveStack and negative ones into negativeStack.
        // The arrays are zeroed here and again between passes, so each pass starts from the axis.
        DoubleArray positiveStack = new DoubleArray(initialized);
        DoubleArray negativeStack = new DoubleArray(initialized);
        // startY is the y of category position 0 after the bottom padding. buildElement subtracts
        // each row position from it, so rows move upward. startX is where value position 0 lies.
        double startY = dims.height - plotBounds.bottom - bottomMargin - getStartOffset();
        double startX = plotBounds.left + leftMargin;
        for (int i = 0; i < initialized; i++) {
            positiveStack.set(i, 0.0);
            negativeStack.set(i, 0.0);
        }
        // These are recounted on every draw with the same loop as the constructor, so the lane
        // choice in buildElement and the StackLayout test at the end use the current settings.
        lastPositiveIndex = -1;
        lastNegativeIndex = -1;
        positiveSingleCount = 0;
        negativeSingleCount = 0;
        for (int i = 0; i < numSeries; i++) {
            boolean positive = !(settings.getCategory(i) < 0);
            int type = options.seriesType(i);
            if (positive) {
                if (lastPositiveIndex < i) {
                    lastPositiveIndex = i;
                }
                if (type == 1) {
                    positiveSingleCount++;
                }
            } else {
                if (lastNegativeIndex < i) {
                    lastNegativeIndex = i;
                }
                if (type == 1) {
                    negativeSingleCount++;
                }
            }
        }
        // This reset must come before any buildElement call. Without it, bar lanes would continue
        // numbering from the previous draw and place bars outside their rows.
        stackIndex = -1;

        // Create list of shapes:
        canvas.layerH.shapes = new ObjectList(ChartElement.class);
        // The list is indexed by series number through set(i, item), so each entry lines up with
        // its series. A null build result is stored as null.
        canvas.layerH.shapes.ensureCapacity(numSeries);
        // Not stacked: series are built in four passes (areas, step areas, bars, then all other
        // types). Each pass starts from zeroed totals, so areas stack only with areas and bars
        // only with bars.
        if (!options.isStackedMode() && !options.isPercentMode()) {
            DoubleArray positiveUp = new DoubleArray(initialized);
            DoubleArray positiveDown = new DoubleArray(initialized);
            DoubleArray negativeUp = new DoubleArray(initialized);
            DoubleArray negativeDown = new DoubleArray(initialized);
            for (int i = 0; i < initialized; i++) {
                positiveUp.set(i, 0.0);
                positiveDown.set(i, 0.0);
                negativeUp.set(i, 0.0);
                negativeDown.set(i, 0.0);
            }

            // Areas first:
            for (int i = 0; i < numSeries; i++) {
                // Each area stacks into the totals of its own sign. Both trailing arguments are
                // null, so no bar labels are gathered for areas.
                if (options.seriesType(i) == 4) {
                    ChartItem item;
                    if (!(settings.getCategory(i) < 0)) {
                        item = buildElement(dims, numSeries, i, positiveStack, positiveUp, positiveDown, startY, startX, null, null);
                    } else {
                        item = buildElement(dims, numSeries, i, negativeStack, negativeUp, negativeDown, startY, startX, null, null);
                    }
                    canvas.layerH.shapes.set(i, item);
                }
            }
            // Area series go onto the layer from the last index to the first, whereas bars below
            // are added in index order. Null entries are skipped.
            for (int i = numSeries - 1; i >= 0; i--) {
                if (options.seriesType(i) == 4 && canvas.layerH.shapes.get(i) != null) {
                    canvas.layerH.add((ChartElement) canvas.layerH.shapes.get(i));
                }
            }
            // Zeroed so that step areas do not start on top of the area totals.
            for (int i = 0; i < initialized; i++) {
                positiveStack.set(i, 0.0);
                negativeStack.set(i, 0.0);
                positiveUp.set(i, 0.0);
                positiveDown.set(i, 0.0);
                negativeUp.set(i, 0.0);
                negativeDown.set(i, 0.0);
            }

            // Step areas:
            for (int i = 0; i < numSeries; i++) {
                if (options.seriesType(i) == 8) {
                    ChartItem item;
                    if (!(settings.getCategory(i) < 0)) {
                        item = buildElement(dims, numSeries, i, positiveStack, positiveUp, positiveDown, startY, startX, null, null);
                    } else {
                        item = buildElement(dims, numSeries, i, negativeStack, negativeUp, negativeDown, startY, startX, null, null);
                    }
                    canvas.layerH.shapes.set(i, item);
                }
            }
            for (int i = numSeries - 1; i >= 0; i--) {
                if (options.seriesType(i) == 8 && canvas.layerH.shapes.get(i) != null) {
                    canvas.layerH.add((ChartElement) canvas.layerH.shapes.get(i));
                }
            }
            for (int i = 0; i < initialized; i++) {
                positiveStack.set(i, 0.0);
                negativeStack.set(i, 0.0);
                positiveUp.set(i, 0.0);
                positiveDown.set(i, 0.0);
                negativeUp.set(i, 0.0);
                negativeDown.set(i, 0.0);
            }

            // Bars:
            ObjectList barLabels = new ObjectList(ChartElement.class);
            // Bars pass barLabels, into which buildElement appends one entry per row of each bar
            // series. Each non-null bar series goes onto the layer at once.
            for (int i = 0; i < numSeries; i++) {
                if (options.seriesType(i) == 1) {
                    ChartItem item;
                    if (!(settings.getCategory(i) < 0)) {
                        item = buildElement(dims, numSeries, i, positiveStack, positiveUp, positiveDown, startY, startX, null, barLabels);
                    } else {
                        item = buildElement(dims, numSeries, i, negativeStack, negativeUp, negativeDown, startY, startX, null, barLabels);
                    }
                    if (item != null) {
                        canvas.layerH.add(item);
                    }
                    canvas.layerH.shapes.set(i, item);
                }
            }
            // The per-row bar pieces are added after all bar series: one row slot at a time, and
            // series by series within each slot. barLabels is read as consecutive blocks of
            // initialized entries, one block per non-null type-1 series in index order, so entry
            // barIndex * initialized + slot is that series' bar at that slot. For example, two bar
            // series with initialized 3 give slot 2 entries 2 and 5. Increasing charts walk the
            // slots from last to first.
            if (increasing) {
                for (int slot = initialized - 1; slot >= 0; slot--) {
                    int barIndex = 0;
                    for (int j = 0; j < numSeries; j++) {
                        if (options.seriesType(j) == 1 && canvas.layerH.shapes.get(j) != null) {
                            ChartLabel bar = (ChartLabel) barLabels.get(barIndex * initialized + slot);
                            if (bar != null) {
                                canvas.layerH.add(bar);
                            }
                            barIndex++;
                        }
                    }
                }
            } else {
                // Non-increasing charts walk the same blocks starting from slot 0.
                for (int slot = 0; slot < initialized; slot++) {
                    int barIndex = 0;
                    for (int j = 0; j < numSeries; j++) {
                        if (options.seriesType(j) == 1 && canvas.layerH.shapes.get(j) != null) {
                            ChartLabel bar = (ChartLabel) barLabels.get(barIndex * initialized + slot);
                            if (bar != null) {
                                canvas.layerH.add(bar);
                            }
                            barIndex++;
                        }
                    }
                }
            }
            // Only the plain totals are zeroed here, because the remaining types receive null in
            // place of the signed totals.
            for (int i = 0; i < initialized; i++) {
                positiveStack.set(i, 0.0);
                negativeStack.set(i, 0.0);
            }

            // Remaining series types:
            for (int i = 0; i < numSeries; i++) {
                // Every type other than 1, 4 and 8, such as lines and points, is built and added
                // in index order after the bars and their pieces.
                int type = options.seriesType(i);
                if (type != 1 && type != 4 && type != 8) {
                    ChartItem item;
                    if (!(settings.getCategory(i) < 0)) {
                        item = buildElement(dims, numSeries, i, positiveStack, null, null, startY, startX, null, null);
                    } else {
                        item = buildElement(dims, numSeries, i, negativeStack, null, null, startY, startX, null, null);
                    }
                    if (item != null) {
                        canvas.layerH.add(item);
                    }
                    canvas.layerH.shapes.set(i, item);
                }
            }
        } else {
            // Stack values:
            IntList typeSet = new IntList();
            // Stacked or percent mode: typeSet holds each series' type by index, and buildElement
            // uses it to choose which series count toward a percent total.
            for (int i = 0; i < numSeries; i++) {
                typeSet.add(options.seriesType(i));
            }
            // In this branch all series share one set of signed totals, so series of different
            // types stack on one another in index order.
            DoubleArray positiveUp = new DoubleArray(initialized);
            DoubleArray positiveDown = new DoubleArray(initialized);
            DoubleArray negativeUp = new DoubleArray(initialized);
            DoubleArray negativeDown = new DoubleArray(initialized);
            for (int i = 0; i < initialized; i++) {
                positiveUp.set(i, 0.0);
                positiveDown.set(i, 0.0);
                negativeUp.set(i, 0.0);
                negativeDown.set(i, 0.0);
            }
            ObjectList barLabels = new ObjectList(ChartElement.class);
            // Every series is built before any is added. This lets the layer receive them in a
            // fixed order: types 1, 4 and 8 first, then the bar pieces, then all other types.
            for (int i = 0; i < numSeries; i++) {
                ChartItem item;
                if (!(settings.getCategory(i) < 0)) {
                    item = buildElement(dims, numSeries, i, positiveStack, positiveUp, positiveDown, startY, startX, typeSet, barLabels);
                } else {
                    item = buildElement(dims, numSeries, i, negativeStack, negativeUp, negativeDown, startY, startX, typeSet, barLabels);
                }
                canvas.layerH.shapes.set(i, item);
            }
            for (int i = 0; i < numSeries; i++) {
                int type = options.seriesType(i);
                if ((type == 1 || type == 4 || type == 8) && canvas.layerH.shapes.elementAt(i) != null) {
                    canvas.layerH.add((ChartElement) canvas.layerH.shapes.elementAt(i));
                }
            }
            if (increasing) {
                for (int slot = initialized - 1; slot >= 0; slot--) {
                    int barIndex = 0;
                    for (int j = 0; j < numSeries; j++) {
                        if (options.seriesType(j) == 1 && canvas.layerH.shapes.get(j) != null) {
                            ChartLabel bar = (ChartLabel) barLabels.get(barIndex * initialized + slot);
                            if (bar != null) {
                                canvas.layerH.add(bar);
                            }
                            barIndex++;
                        }
                    }
                }
            } else {
                for (int slot = 0; slot < initialized; slot++) {
                    int barIndex = 0;
                    for (int j = 0; j < numSeries; j++) {
                        if (options.seriesType(j) == 1 && canvas.layerH.shapes.get(j) != null) {
                            ChartLabel bar = (ChartLabel) barLabels.get(barIndex * initialized + slot);
                            if (bar != null) {
                                canvas.layerH.add(bar);
                            }
                            barIndex++;
                        }
                    }
                }
            }
            for (int i = 0; i < numSeries; i++) {
                int type = options.seriesType(i);
                if (type != 1 && type != 4 && type != 8 && canvas.layerH.shapes.elementAt(i) != null) {
                    canvas.layerH.add((ChartElement) canvas.layerH.shapes.elementAt(i));
                }
            }
        }

        // Add fills and borders:
        if (needsStackLayout()) {
            // When every series is type 1 and the chart is stacked, percent or stackMode 2,
            // StackLayout gets true if bars exist on both signs. Otherwise it runs only when bars
            // lie on at most one sign and the mode is stacked, percent or stackMode 2, or there
            // are fewer than two bars. The x range passed ends at startX + dims.width -
            // plotBounds.right - labelExtent.
            if (numSeries == positiveSingleCount + negativeSingleCount
                    && (options.isStackedMode() || options.isPercentMode() || options.stackMode() == 2)) {
                StackLayout.layoutAll(settings, canvas.layerH, false, startX,
                        startX + dims.width - plotBounds.right - labelExtent, positiveSingleCount > 0 && negativeSingleCount > 0);
            } else if ((positiveSingleCount <= 0 || negativeSingleCount <= 0)
                    && (options.isStackedMode() || options.isPercentMode() || positiveSingleCount + negativeSingleCount < 2 || options.stackMode() == 2)) {
                StackLayout.layoutAll(settings, canvas.layerH, false, startX,
                        startX + dims.width - plotBounds.right - labelExtent, false);
            }
        }
    }

    // Function called to obtain shape associated with data series:
    protected ChartItem buildElement(Dimensions dims, int numSeries, int index, DoubleArray stackTotals, DoubleArray positiveTotals,
                                     DoubleArray negativeTotals, double startY, double startX, IntList typeSet, ObjectList labels) {
        // stackSize controls the bar lanes. stackCountB stacks area types 4, 14 and 24, and
        // stackCountC stacks step area type 8, but only when the count is above 1 and stackMode is
        // 2.
        int stackSize = options.stackSize(numSeries);
        int stackCountB = options.stackCountB(numSeries);
        int stackCountC = options.stackCountC(numSeries);
        setSide(settings.getCategory(index));
        // regionSign chooses which lane, which signed totals and which percent sum a series uses;
        // a NaN category counts as non-negative.
        boolean regionSign = !(settings.getCategory(index) < 0);
        boolean interactive = options.interactive();
        // baseCoord is the scaled position of maxBound. Side-by-side bars grow from it, and area
        // outlines start at it and drop back to it.
        double baseCoord = scaleValueVertical(maxSecondary, maxBound, minSecondary);
        // bounds collects the line rectangles that PolylineSeries receives, and areaPoints
        // collects the outline for the area Polygon. prevRect holds the previous row's full-stack
        // bar for drawing connectors.
        ObjectList bounds = new ObjectList(Rect.class);
        Rect prevRect = null;
        ObjectList areaPoints = new ObjectList(Point2.class);
        int chartType = options.chartType(index);
        // shift is the configured value base, or 0 when none is set. It is passed to the shapes
        // built for types 41, 242, 244 and 246 and their full-stack counterparts.
        double shift = options.hasValueBase() ? options.valueBase() : 0.0;
        boolean fullStackSeries = false;
        boolean isPlotLine;
        // This switch decides, per chart type, whether hit ranges are spread like a line at the
        // end (isPlotLine). It also bumps stackIndex for side-by-side bar types, so each such
        // series gets its own lane.
        switch (chartType) {
            case 0:
            case 10:
            case 20:
                isPlotLine = true;
                break;
            case 1:
            case 41:
            case 202:
            case 242:
            case 244:
            case 246:
                this.stackIndex++;
                isPlotLine = false;
                break;
            case 2:
            case 12:
            case 22:
                isPlotLine = true;
                break;
            case 11:
            case 21:
            case 51:
            case 61:
            case 212:
            case 222:
            case 252:
            case 254:
            case 256:
            case 262:
            case 264:
            case 266:
                // These types stack into separate positive and negative totals only when
                // layoutMode is 3.
                if (layoutMode == 3) {
                    fullStackSeries = true;
                }
                isPlotLine = false;
                break;
            // Types 4, 5, 8, 14, 15, 24, 25 and any unknown type fall here and are not spread as
            // plot lines.
            default:
                isPlotLine = false;
                break;
        }

        // Setup initial positions:
        ChartStyle prevStyle = null;
        double offset = 0.0;
        // basePos is the top end of the category axis, the mirror of startY using the end offset.
        // Step areas close their outlines there.
        double basePos = plotBounds.top + topMargin + getEndOffset();
        // The prev variables carry the previous drawn row's position, value end and missing state.
        // Rows skipped for a NaN category value leave them untouched.
        double prevEndPos = 0.0;
        boolean prevAreaMissing = true;
        boolean prevMissing = false;
        // gapPending is set when a missing row goes through the grouped-or-blank path. It makes
        // the next present row in the plain non-grouped path start at its own point instead of
        // joining across the gap.
        boolean gapPending = false;
        double baseValue = 0.0;
        double endPos = 0.0;
        double prevRowPos = 0.0;
        double prevPrevRowPos = 0.0;
        double firstRowPos = 0.0;
        double lastRowPos = 0.0;
        // row starts at -1, so the increment at the top of the loop makes the first row 0. It also
        // indexes the totals arrays, which hold initialized slots.
        int row = -1;
        double sidedOffset = 0.0;
        // Grouped rows are placed from an offset that starts at one unit per point and grows by
        // unit * span per row. Stacked groups also shift each shape by half a unit through
        // sidedOffset.
        if (grouped) {
            offset += unit * settings.getPointCount();
            if (isStacked()) {
                sidedOffset = unit / 2.0;
            }
        } else {
            settings.getPointCount();
        }
        double startPos = 0.0;
        // errorGap keeps the whiskers of line types at least gapSize + 1 away from their point.
        double errorGap = options.gapSize() + 1.0;
        // collector gathers every piece made for this series, visible or hidden, and is handed to
        // the returned series.
        PieceList collector = new PieceList();
        int span;
        // This is the only exit of the loop, which ends once settings.getRowCount() returns 0 or
        // less. The returned span is the number of units the row takes in a grouped layout.
        while ((span = settings.getRowCount()) > 0) {
            row++;
            double highErrorPos = Double.NaN;
            double lowErrorPos = Double.NaN;
            double value = settings.getScaledValue(index);
            // Non-grouped rows sit at the scaled category value. A row whose category value is NaN
            // is skipped entirely: it adds a null label so each label block stays initialized
            // entries long, and it leaves the prev variables from the last drawn row.
            if (!grouped) {
                baseValue = settings.currentValue();
                if (Double.isNaN(baseValue)) {
                    if (labels != null) {
                        labels.add(null);
                    }
                    continue;
                }
            }
            boolean skipBlank = false;
            // A missing value is replaced by the secondary bound on the base side, so the scaling
            // below gets a finite number. skipBlank marks a non-grouped row that settings does not
            // report as missing; such a row is drawn like a grouped gap.
            boolean missing = Double.isNaN(value);
            if (missing) {
                if (!grouped && !settings.isMissing(index)) {
                    skipBlank = true;
                }
                if (increasingSecondary) {
                    value = maxSecondary;
                } else {
                    value = minSecondary;
                }
            }

            // Reposition values:
            double barLength;
            // Full-stack types in stacked mode keep separate signed totals, and each piece runs
            // from the scaled old total to the scaled new one. For example, a row total of 3 and a
            // value of 2 draw from scaled 3 to scaled 5 and leave the total at 5. A missing row
            // leaves the totals alone and gives a zero-length piece at the current positive total.
            if (options.isStackedMode() && fullStackSeries) {
                if (!missing) {
                    if (value >= 0.0) {
                        if (increasingSecondary) {
                            endPos = scaleValueVertical(maxSecondary, positiveTotals.get(row), minSecondary);
                        } else {
                            startPos = scaleValueVertical(maxSecondary, positiveTotals.get(row), minSecondary);
                        }
                        positiveTotals.set(row, positiveTotals.get(row) + value);
                        value = positiveTotals.get(row);
                        if (increasingSecondary) {
                            startPos = scaleValueVertical(maxSecondary, value, minSecondary);
                        } else {
                            endPos = scaleValueVertical(maxSecondary, value, minSecondary);
                        }
                        barLength = endPos - startPos;
                    } else {
                        if (increasingSecondary) {
                            startPos = scaleValueVertical(maxSecondary, negativeTotals.get(row), minSecondary);
                        } else {
                            endPos = scaleValueVertical(maxSecondary, negativeTotals.get(row), minSecondary);
                        }
                        negativeTotals.set(row, negativeTotals.get(row) + value);
                        value = negativeTotals.get(row);
                        if (increasingSecondary) {
                            endPos = scaleValueVertical(maxSecondary, value, minSecondary);
                        } else {
                            startPos = scaleValueVertical(maxSecondary, value, minSecondary);
                        }
                        barLength = endPos - startPos;
                    }
                } else {
                    value = positiveTotals.get(row);
                    endPos = scaleValueVertical(maxSecondary, value, minSecondary);
                    barLength = 0.0;
                }
            } else if (options.isStackedMode()) {
                // Other types in stacked mode share the single stackTotals array for their sign;
                // missing values add nothing, and value becomes the running total. With a
                // non-increasing secondary axis, the first series starts at position 0 rather than
                // at its scaled old total.
                endPos = 0.0;
                if (increasingSecondary) {
                    endPos = scaleValueVertical(maxSecondary, stackTotals.get(row), minSecondary);
                } else {
                    startPos = index == 0 ? 0.0 : scaleValueVertical(maxSecondary, stackTotals.get(row), minSecondary);
                }
                if (!missing) {
                    stackTotals.set(row, stackTotals.get(row) + value);
                }
                value = stackTotals.get(row);
                if (increasingSecondary) {
                    startPos = scaleValueVertical(maxSecondary, stackTotals.get(row), minSecondary);
                } else {
                    endPos = scaleValueVertical(maxSecondary, stackTotals.get(row), minSecondary);
                }
                barLength = endPos - startPos;
            } else if (options.isPercentMode() && fullStackSeries) {
                if (!missing) {
                    // Percent mode, full-stack types: the value becomes its share of the absolute
                    // sum for its sign, over the series that typeSet counts. A zero sum marks the
                    // row missing and leaves the raw value.
                    double total = settings.absoluteSumFiltered(regionSign ? 1 : -1, typeSet, true);
                    if (total == 0.0) {
                        missing = true;
                    } else {
                        value = value / total * 100.0;
                    }
                    if (value >= 0.0) {
                        endPos = 0.0;
                        if (increasingSecondary) {
                            endPos = scaleValueVertical(maxSecondary, positiveTotals.get(row), minSecondary);
                        } else {
                            startPos = scaleValueVertical(maxSecondary, positiveTotals.get(row), minSecondary);
                        }
                        positiveTotals.set(row, positiveTotals.get(row) + value);
                        value = positiveTotals.get(row);
                        // When the other sign holds nothing, the last series of either sign is
                        // pushed to exactly 100. This way a stack whose shares add up to 99.99
                        // still reaches the end.
                        if (negativeTotals.get(row) == 0.0) {
                            // Use full length for the last series:
                            value = index != lastPositiveIndex && index != lastNegativeIndex ? value : 100.0;
                        }
                        if (increasingSecondary) {
                            startPos = scaleValueVertical(maxSecondary, value, minSecondary);
                        } else {
                            endPos = scaleValueVertical(maxSecondary, value, minSecondary);
                        }
                        barLength = endPos - startPos;
                    } else {
                        if (increasingSecondary) {
                            startPos = scaleValueVertical(maxSecondary, negativeTotals.get(row), minSecondary);
                        } else {
                            endPos = scaleValueVertical(maxSecondary, negativeTotals.get(row), minSecondary);
                        }
                        negativeTotals.set(row, negativeTotals.get(row) + value);
                        value = negativeTotals.get(row);
                        if (positiveTotals.get(row) == 0.0) {
                            // Use full length for the last series:
                            value = index != lastPositiveIndex && index != lastNegativeIndex ? value : -100.0;
                        }
                        if (increasingSecondary) {
                            endPos = scaleValueVertical(maxSecondary, value, minSecondary);
                        } else {
                            startPos = scaleValueVertical(maxSecondary, value, minSecondary);
                        }
                        barLength = endPos - startPos;
                    }
                } else {
                    value = positiveTotals.get(row);
                    endPos = scaleValueVertical(maxSecondary, value, minSecondary);
                    barLength = 0.0;
                }
            } else if (options.isPercentMode()) {
                // Percent mode, other types: shares accumulate in stackTotals as in stacked mode.
                // layoutMode 3 takes the share of a sum filtered through typeSet according to
                // whether this series is type 1; other modes use the plain absolute sum for the
                // sign.
                if (increasingSecondary) {
                    startPos = scaleValueVertical(maxSecondary, stackTotals.get(row), minSecondary);
                } else {
                    startPos = index == 0 ? 0.0 : scaleValueVertical(maxSecondary, stackTotals.get(row), minSecondary);
                }
                if (!missing) {
                    double total;
                    if (layoutMode == 3) {
                        // the series of its own kind: bars (1) share the bars' total
                        total = settings.absoluteSumFiltered(regionSign ? 1 : -1, typeSet, typeSet.valueAt(index) == 1);
                    } else {
                        total = settings.absoluteSum(regionSign ? 1 : -1);
                    }
                    if (total == 0.0) {
                        missing = true;
                    } else {
                        value = value / total * 100.0;
                    }
                    stackTotals.set(row, stackTotals.get(row) + value);
                }
                // A bar beside the full stacks keeps its share: its bar group stacks it (STACK_MODE 2)
                // or draws it from the base.
                if (layoutMode != 3 || typeSet.valueAt(index) != 1) {
                // A series not exempted above draws to the running share. The last series of
                // either sign is drawn to 100 when the secondary axis starts at 0.
                value = stackTotals.get(row);
                if ((index == lastPositiveIndex || index == lastNegativeIndex) && minSecondary == 0.0) {
                    value = 100.0;
                }
                }
                endPos = scaleValueVertical(maxSecondary, value, minSecondary);
                barLength = endPos - startPos;
            } else {
                // Not stacked: the piece runs from position 0 to the scaled value.
                barLength = scaleValueVertical(maxSecondary, value, minSecondary);
                endPos = barLength;
            }
            // Negative positions are clamped to 0, so no piece reaches left of startX and length
            // is never negative.
            double length = OZ.max(barLength, 0.0);
            endPos = OZ.max(endPos, 0.0);

            // Position along the category axis:
            double rowPos;
            // Grouped: row positions step by unit * span from the starting offset, and increasing
            // charts count down from dataMax. Stacked groups move rowPos or lastRowPos by one
            // row's extent. For example, unit 20, one point and span 1 give rowPos 20 for the
            // first row of a non-increasing chart, then 40.
            if (grouped) {
                if (increasing) {
                    rowPos = dataMax - offset;
                    if (row == 0) {
                        firstRowPos = rowPos;
                    }
                    if (isStacked()) {
                        rowPos -= unit * span;
                        lastRowPos = rowPos;
                    } else {
                        lastRowPos = rowPos;
                    }
                } else {
                    rowPos = offset;
                    if (row == 0) {
                        firstRowPos = rowPos;
                    }
                    if (isStacked()) {
                        lastRowPos = rowPos + unit * span;
                    } else {
                        lastRowPos = rowPos;
                    }
                }
                offset += unit * span;
            } else {
                // Non-grouped: the row sits at the scaled category value, clamped at 0.
                rowPos = OZ.max(scaleValue(dataMax, baseValue, dataMin), 0.0);
                if (row == 0) {
                    firstRowPos = rowPos;
                }
                lastRowPos = rowPos;
            }

            // Add elements:
            switch (chartType) {
                // Line, point and marker types: each row makes a rectangle from the previous point
                // to this one, and the marker uses it as its segment.
                case 0:
                case 2:
                case 5:
                case 10:
                case 12:
                case 15:
                case 20:
                case 22:
                case 25:
                    {
                        Rect rect;
                        // Plain non-grouped rows without skipBlank use length. A present value
                        // joins the previous point, unless a gap is pending (a zero-size rect at
                        // this point) or the previous row was missing (start from the last stored
                        // bound). Only present values are pushed into bounds.
                        if (!options.isStackedMode() && !options.isPercentMode()) {
                            if (!grouped && !skipBlank) {
                                if (!missing) {
                                    if (gapPending) {
                                        rect = new Rect(startX + length, startY - rowPos, startX + length, startY - rowPos);
                                    } else if (prevMissing && bounds.size() > 0) {
                                        rect = new Rect(((Rect) bounds.get(bounds.size() - 1)).right, ((Rect) bounds.get(bounds.size() - 1)).bottom,
                                                startX + length, startY - rowPos);
                                    } else {
                                        rect = new Rect(startX + prevEndPos, startY - prevRowPos, startX + length, startY - rowPos);
                                    }
                                    bounds.push(new Rect(rect));
                                    gapPending = false;
                                } else {
                                    rect = new Rect(startX + prevEndPos, startY - prevRowPos, startX + length, startY - rowPos);
                                }
                            } else if (missing) {
                                // Grouped or blank rows: a missing value still gets a rect, but it
                                // is not stored and it sets gapPending. The first present value
                                // after a missing one starts with a zero-size rect at its own
                                // point.
                                rect = new Rect(startX + prevEndPos, -sidedOffset + (startY - prevRowPos), startX + endPos, -sidedOffset + (startY - rowPos));
                                gapPending = true;
                            } else if (prevMissing) {
                                rect = new Rect(startX + endPos, -sidedOffset + (startY - rowPos), startX + endPos, -sidedOffset + (startY - rowPos));
                                bounds.add(new Rect(rect));
                            } else {
                                rect = new Rect(startX + prevEndPos, -sidedOffset + (startY - prevRowPos), startX + endPos, -sidedOffset + (startY - rowPos));
                                bounds.add(new Rect(rect));
                            }
                        } else {
                            // Stacked and percent lines always join the previous point, whether
                            // the value is missing or not.
                            rect = new Rect(startX + prevEndPos, -sidedOffset + (startY - prevRowPos), startX + endPos, -sidedOffset + (startY - rowPos));
                            bounds.add(new Rect(rect));
                        }

                        // Add error bars if needed:
                        double highError = settings.highAt(index);
                        double highPos;
                        // A whisker is drawn only for a positive, non-NaN error, and its end is
                        // clamped to lie at least errorGap from the point. For example, with
                        // increasingSecondary, length 50 and errorGap 3, a scaled end of 49
                        // becomes 47.
                        if (!Double.isNaN(highError) && !(highError <= 0.0)) {
                            double errorEnd = OZ.max(scaleValueVertical(maxSecondary, value + highError, minSecondary), 0.0);
                            double clamped;
                            if (increasingSecondary) {
                                clamped = OZ.min(errorEnd, length - errorGap);
                            } else {
                                clamped = OZ.max(errorEnd, length + errorGap);
                            }
                            highPos = startX + clamped;
                        } else {
                            highPos = Double.NaN;
                        }
                        double lowError = settings.lowAt(index);
                        double lowPos;
                        // The low whisker mirrors the high one, using the opposite clamp for each
                        // axis direction.
                        if (!Double.isNaN(lowError) && !(lowError <= 0.0)) {
                            double errorEnd = OZ.max(scaleValueVertical(maxSecondary, value - lowError, minSecondary), 0.0);
                            double clamped;
                            if (increasingSecondary) {
                                clamped = OZ.max(errorEnd, length + errorGap);
                            } else {
                                clamped = OZ.min(errorEnd, length - errorGap);
                            }
                            lowPos = startX + clamped;
                        } else {
                            lowPos = Double.NaN;
                        }

                        // Draw item:
                        ChartStyle style = createStyle(index, value);
                        // The marker is always collected. It is hidden when the value is missing,
                        // and it is offered to shapes for interaction only when present and
                        // interactive is on.
                        GuideLines marker = new GuideLines(index, rect, highPos, lowPos, startX, options.getSeriesColor(index), options, style, options.slotMode(1));
                        // Types 0, 2, 10, 12, 20 and 22 pass true; types 5, 15 and 25 pass false.
                        marker.setConnected(isPlotLine);
                        marker.updatePosition();
                        collector.add(marker);
                        if (missing) {
                            marker.setVisible(false);
                            break;
                        }
                        if (interactive) {
                            shapes.add(marker);
                        }
                        break;
                    }
                case 1:
                case 41:
                case 202:
                case 242:
                case 244:
                case 246:
                    {
                        // Side-by-side bar types span from baseCoord to endPos. For example,
                        // baseCoord 40 and endPos 25 give a rect from startX + 25 to startX + 40,
                        // with flipped true.
                        double barSpan = OZ.min(length, endPos);
                        double barEnd = endPos > baseCoord ? startX + endPos : startX + baseCoord;
                        double barSize = Math.abs(endPos - baseCoord);
                        boolean flipped = endPos < baseCoord;
                        Rect rect;
                        int slotMode;
                        // With stackSize > 1 and stackMode 1, each series takes its own lane of
                        // the row.
                        if (stackSize > 1) {
                            if (options.stackMode() == 1) {
                                if (grouped) {
                                    // The fit keeps width * stackSize + gap * ((stackSize - 1) *
                                    // scale + 1) equal to unit, with gap / 2 at each outer edge
                                    // and scale * gap between lanes. For example, unit 60, range
                                    // 10, scale 0.5 and two lanes give fitWidth 22.5 and gap 10
                                    // when barWidth allows it. A barWidth of 20 gives width 20 and
                                    // gap 13.33.
                                    double fitWidth = (unit - range + scale * range) / stackSize - scale * range;
                                    double width = OZ.max(OZ.min(fitWidth, options.barWidth()), 0.0);
                                    double gap;
                                    if (width == fitWidth) {
                                        gap = range;
                                    } else {
                                        gap = (unit - width * stackSize) / ((stackSize - 1) * scale + 1.0);
                                    }
                                    // Non-stacked groups shift by half a unit; stacked groups and
                                    // the special case do not shift.
                                    if (options.hasSpecialLayout() && options.specialFlavor() == 2 && options.specialCode() == 509
                                            && options.stackMode() == 1 && options.stackSize(settings.getColumnCount()) > 1) {
                                        sidedOffset = 0.0;
                                    } else if (!isStacked()) {
                                        sidedOffset = unit / 2.0;
                                    } else {
                                        sidedOffset = 0.0;
                                    }
                                    // Lanes are placed by stackIndex, each one width + scale * gap
                                    // further from the row position.
                                    double top = startY - rowPos - (width + scale * gap) * this.stackIndex - gap / 2.0 - width + sidedOffset;
                                    rect = new Rect(barEnd - barSize, top, barEnd, top + width);
                                } else {
                                    // Non-grouped lanes tile a band of stackSize bar widths
                                    // centered on the row through baseOffset. For example, in
                                    // non-stacked mode with barWidth 10 and three lanes,
                                    // baseOffset 15 puts lane 0 from +5 to +15 relative to startY
                                    // - rowPos and lane 2 from -15 to -5.
                                    rect = new Rect(barEnd - barSize, startY - rowPos + this.baseOffset - options.barWidth() * (this.stackIndex + 1), barEnd,
                                            startY - rowPos + this.baseOffset - options.barWidth() * this.stackIndex);
                                }
                                slotMode = 1;
                            } else {
                                // Any other stackMode stacks bar values into the signed totals, so
                                // bars of one sign sit end to end. flipped then follows the sign
                                // and increasingSecondary rather than baseCoord, and a missing
                                // value gives an empty bar at 0.
                                if (!missing) {
                                    if (value >= 0.0) {
                                        if (increasingSecondary) {
                                            endPos = scaleValueVertical(maxSecondary, positiveTotals.get(row), minSecondary);
                                        } else {
                                            startPos = scaleValueVertical(maxSecondary, positiveTotals.get(row), minSecondary);
                                        }
                                        positiveTotals.set(row, positiveTotals.get(row) + value);
                                        if (increasingSecondary) {
                                            startPos = scaleValueVertical(maxSecondary, positiveTotals.get(row), minSecondary);
                                        } else {
                                            endPos = scaleValueVertical(maxSecondary, positiveTotals.get(row), minSecondary);
                                        }
                                        barSpan = endPos - startPos;
                                        flipped = increasingSecondary;
                                    } else {
                                        if (increasingSecondary) {
                                            startPos = scaleValueVertical(maxSecondary, negativeTotals.get(row), minSecondary);
                                        } else {
                                            endPos = scaleValueVertical(maxSecondary, negativeTotals.get(row), minSecondary);
                                        }
                                        negativeTotals.set(row, negativeTotals.get(row) + value);
                                        if (increasingSecondary) {
                                            endPos = scaleValueVertical(maxSecondary, negativeTotals.get(row), minSecondary);
                                        } else {
                                            startPos = scaleValueVertical(maxSecondary, negativeTotals.get(row), minSecondary);
                                        }
                                        barSpan = endPos - startPos;
                                        flipped = !increasingSecondary;
                                    }
                                } else {
                                    barSpan = 0.0;
                                    endPos = 0.0;
                                }
                                // Bar thickness is barWidth, limited to unit - range when grouped
                                // and never negative.
                                double width = OZ.max(grouped ? OZ.min(unit - range, options.barWidth()) : options.barWidth(), 0.0);
                                if (grouped) {
                                    // With bars on both signs, each row gets two lanes sized by
                                    // the same fit as above for two lanes: non-negative series in
                                    // lane 0 and negative series in lane 1.
                                    if (positiveSingleCount > 0 && negativeSingleCount > 0) {
                                        double fitWidth = (unit - range + scale * range) / 2.0 - scale * range;
                                        double pairWidth = OZ.max(OZ.min(fitWidth, options.barWidth()), 0.0);
                                        double gap;
                                        if (pairWidth == fitWidth) {
                                            gap = range;
                                        } else {
                                            gap = (unit - pairWidth * 2.0) / (scale + 1.0);
                                        }
                                        if (!isStacked()) {
                                            sidedOffset = unit / 2.0;
                                        } else {
                                            sidedOffset = 0.0;
                                        }
                                        double top = startY - rowPos - (pairWidth + scale * gap) * (regionSign ? 0 : 1) - gap / 2.0 - pairWidth
                                                + sidedOffset;
                                        rect = new Rect(startX + endPos - barSpan, top, startX + endPos, top + pairWidth);
                                    } else {
                                        rect = new Rect(startX + endPos - barSpan, -sidedOffset + (startY - rowPos - width / 2.0), startX + endPos,
                                                -sidedOffset + (startY - rowPos + width / 2.0));
                                    }
                                } else if (positiveSingleCount > 0 && negativeSingleCount > 0) {
                                    // Non-grouped two-lane rows use baseOffset: lane 0 spans from
                                    // baseOffset - width to baseOffset around the row position,
                                    // and lane 1 takes the next width beyond it.
                                    rect = new Rect(startX + endPos - barSpan, startY - rowPos + this.baseOffset - width * ((regionSign ? 0 : 1) + 1),
                                            startX + endPos, startY - rowPos + this.baseOffset - width * (regionSign ? 0 : 1));
                                } else {
                                    rect = new Rect(startX + endPos - barSpan, -sidedOffset + (startY - rowPos - width / 2.0), startX + endPos,
                                            -sidedOffset + (startY - rowPos + width / 2.0));
                                }
                                slotMode = 3;
                            }
                        } else {
                            // Without multiple lanes, one bar is centered on its row and spans
                            // from baseCoord to endPos.
                            double width = OZ.max(grouped ? OZ.min(unit - range, options.barWidth()) : options.barWidth(), 0.0);
                            rect = new Rect(barEnd - barSize, -sidedOffset + (startY - rowPos - width / 2.0), barEnd, -sidedOffset + (startY - rowPos + width / 2.0));
                            slotMode = 1;
                        }

                        // Apex positions for tapered bars:
                        double apexStart = Double.NaN;
                        double apexEnd = Double.NaN;
                        switch (chartType) {
                            case 244:
                            case 246:
                                // Types 244 and 246 receive the rect width and 0 as apex start and
                                // end; flipped bars get the two values swapped.
                                if (flipped) {
                                    apexStart = 0.0;
                                    apexEnd = rect.getWidth();
                                    break;
                                }
                                apexStart = rect.getWidth();
                                apexEnd = 0.0;
                                break;
                            default:
                                break;
                        }
                        ChartStyle style = createStyle(index, value);

                        // Add error bars if needed:
                        double highError = settings.highAt(index);
                        double highPos;
                        if (!Double.isNaN(highError) && !(highError <= 0.0)) {
                            double errorEnd = OZ.max(scaleValueVertical(maxSecondary, value + highError, minSecondary), 0.0);
                            double clamped;
                            if (increasingSecondary) {
                                clamped = OZ.min(errorEnd, barSpan);
                            } else {
                                clamped = OZ.max(errorEnd, barSpan);
                            }
                            highPos = startX + clamped;
                        } else {
                            highPos = Double.NaN;
                        }
                        double lowError = settings.lowAt(index);
                        double lowPos;
                        if (!Double.isNaN(lowError) && !(lowError <= 0.0)) {
                            double errorEnd = OZ.max(scaleValueVertical(maxSecondary, value - lowError, minSecondary), 0.0);
                            double clamped;
                            if (increasingSecondary) {
                                clamped = OZ.max(errorEnd, barSpan);
                            } else {
                                clamped = OZ.min(errorEnd, barSpan);
                            }
                            lowPos = startX + clamped;
                        } else {
                            lowPos = Double.NaN;
                        }

                        // Draw item:
                        ChartLabel bar = null;
                        switch (chartType) {
                            case 1:
                                // Color and color index are taken per series when
                                // usesSeriesColors(numSeries) holds, otherwise per row, so one
                                // series can show a different color in each row.
                                bar = new ErrorBarShape(index, rect, highPos, lowPos, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row),
                                        usesSeriesColors(numSeries) ? index : row, options, style, options.slotMode(slotMode));
                                break;
                            case 41:
                                bar = new BevelBarShape(index, rect, shift, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row),
                                        usesSeriesColors(numSeries) ? index : row, options, style, options.slotMode(slotMode));
                                break;
                            case 202:
                                bar = new ChartRect(index, rect, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row),
                                        usesSeriesColors(numSeries) ? index : row, options, style, options.slotMode(slotMode));
                                break;
                            case 242:
                                bar = new ArrowShape(index, rect, shift, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row), options, style,
                                        options.slotMode(slotMode));
                                break;
                            case 244:
                                bar = new RangeBar(index, rect, shift, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row), options, apexStart,
                                        apexEnd, style, options.slotMode(slotMode));
                                break;
                            case 246:
                                bar = new PyramidBarShape(index, rect, shift, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row), options, apexStart,
                                        apexEnd, style, options.slotMode(slotMode));
                                break;
                            default:
                                break;
                        }
                        // The label entry is appended before the visibility test, so hidden bars
                        // still fill their slot in the label block.
                        if (labels != null) {
                            labels.add(bar);
                        }
                        bar.setFlipped(flipped);
                        collector.add(bar);
                        if (missing) {
                            bar.setVisible(false);
                            break;
                        }
                        if (interactive) {
                            shapes.add(bar);
                        }
                        break;
                    }
                case 4:
                case 14:
                case 24:
                    {
                        if (areaPoints == null) {
                            areaPoints = new ObjectList(Point2.class);
                        }
                        Point2 point;
                        // With stackMode 2 and more than one stacked area, values pile into the
                        // signed totals and the point sits at the scaled total; otherwise the
                        // point uses endPos from above.
                        if (stackCountB > 1 && options.stackMode() == 2) {
                            if (!missing) {
                                if (value >= 0.0) {
                                    positiveTotals.set(row, positiveTotals.get(row) + value);
                                    endPos = scaleValueVertical(maxSecondary, positiveTotals.get(row), minSecondary);
                                } else {
                                    negativeTotals.set(row, negativeTotals.get(row) + value);
                                    endPos = scaleValueVertical(maxSecondary, negativeTotals.get(row), minSecondary);
                                }
                            } else {
                                endPos = 0.0;
                            }
                            point = new Point2(startX + endPos, -sidedOffset + (startY - rowPos));
                            // A missing point in a non-grouped or non-stacked chart: grouped
                            // charts drop the outline to baseCoord at the previous y and then add
                            // the point. Non-grouped charts add nothing, so the outline runs
                            // straight on to the next present row.
                            if (missing && (!grouped || !options.isStackedMode() && !options.isPercentMode())) {
                                if (grouped) {
                                    if (!prevAreaMissing) {
                                        areaPoints.add(new Point2(startX + baseCoord, ((Point2) areaPoints.get(areaPoints.length() - 1)).y));
                                    }
                                    areaPoints.add(new Point2(point));
                                }
                            } else {
                                // The outline begins on baseCoord at the first point's row. After
                                // a gap in a grouped, non-stacked chart, it climbs back from
                                // baseCoord at this row.
                                if (areaPoints.length() == 0) {
                                    areaPoints.add(new Point2(startX + baseCoord, -sidedOffset + (startY - rowPos)));
                                } else if (prevAreaMissing && grouped && !options.isStackedMode() && !options.isPercentMode()) {
                                    areaPoints.add(new Point2(startX + baseCoord, point.y));
                                }
                                areaPoints.add(new Point2(point));
                            }
                        } else {
                            point = new Point2(startX + endPos, -sidedOffset + (startY - rowPos));
                            if (missing && (!grouped || !options.isStackedMode() && !options.isPercentMode())) {
                                if (grouped) {
                                    if (!prevAreaMissing) {
                                        areaPoints.add(new Point2(startX + baseCoord, ((Point2) areaPoints.get(areaPoints.length() - 1)).y));
                                    }
                                    areaPoints.add(new Point2(point));
                                }
                            } else {
                                if (areaPoints.length() == 0) {
                                    areaPoints.add(new Point2(startX + baseCoord, -sidedOffset + (startY - rowPos)));
                                } else if (prevAreaMissing && grouped && !options.isStackedMode() && !options.isPercentMode()) {
                                    areaPoints.add(new Point2(startX + baseCoord, point.y));
                                }
                                areaPoints.add(new Point2(point));
                            }
                        }
                        ChartStyle style = createStyle(index, value);
                        // One marker is made per row; it is hidden when the value is missing and
                        // is never connected.
                        EdgeMarker areaPoint = new EdgeMarker(index, point, startX, options.getSeriesColor(index), options, style, options.slotMode(1));
                        areaPoint.setConnected(false);
                        areaPoint.updatePosition();
                        collector.add(areaPoint);
                        if (missing) {
                            areaPoint.setVisible(false);
                        } else if (interactive) {
                            shapes.add(areaPoint);
                        }
                        prevAreaMissing = missing;
                        break;
                    }
                case 8:
                    {
                        if (areaPoints == null) {
                            areaPoints = new ObjectList(Point2.class);
                        }
                        // Step areas stack like areas, but only under stackCountC > 1 with
                        // stackMode 2; otherwise endPos from above is used.
                        if (stackCountC > 1 && options.stackMode() == 2) {
                            if (!missing) {
                                if (value >= 0.0) {
                                    positiveTotals.set(row, positiveTotals.get(row) + value);
                                    endPos = scaleValueVertical(maxSecondary, positiveTotals.get(row), minSecondary);
                                } else {
                                    negativeTotals.set(row, negativeTotals.get(row) + value);
                                    endPos = scaleValueVertical(maxSecondary, negativeTotals.get(row), minSecondary);
                                }
                            } else {
                                endPos = 0.0;
                            }
                        }

                        // Step outline:
                        if (increasing) {
                            // The step outline places each value change midway between two rows: a
                            // middle row adds its previous and current x at the y halfway between
                            // them. The row equal to initialized - 1 closes the outline back to
                            // startX at the far end, so the series is expected to have exactly
                            // initialized rows.
                            if (row == 0) {
                                areaPoints.add(new Point2(startX, -sidedOffset + startY - rowPos));
                                areaPoints.add(new Point2(startX + endPos, -sidedOffset + startY - rowPos));
                            } else if (row == initialized - 1) {
                                areaPoints.add(new Point2(startX + prevEndPos, -sidedOffset + (startY - rowPos - (prevRowPos - rowPos) / 2.0)));
                                areaPoints.add(new Point2(startX + endPos, -sidedOffset + (startY - rowPos - (prevRowPos - rowPos) / 2.0)));
                                areaPoints.add(new Point2(startX + endPos, -sidedOffset + basePos + dataMax));
                                areaPoints.add(new Point2(startX, -sidedOffset + basePos + dataMax));
                            } else {
                                areaPoints.add(new Point2(startX + prevEndPos, -sidedOffset + (startY - rowPos - (prevRowPos - rowPos) / 2.0)));
                                areaPoints.add(new Point2(startX + endPos, -sidedOffset + (startY - rowPos - (prevRowPos - rowPos) / 2.0)));
                            }
                        } else if (row == 0) {
                            // Non-increasing charts start at startY itself rather than at the
                            // first row's position, and close at basePos.
                            areaPoints.add(new Point2(startX, -sidedOffset + startY));
                            areaPoints.add(new Point2(startX + endPos, -sidedOffset + startY));
                        } else if (row == initialized - 1) {
                            areaPoints.add(new Point2(startX + prevEndPos, -sidedOffset + (startY - (prevRowPos + rowPos) / 2.0)));
                            areaPoints.add(new Point2(startX + endPos, -sidedOffset + (startY - (prevRowPos + rowPos) / 2.0)));
                            areaPoints.add(new Point2(startX + endPos, -sidedOffset + basePos));
                            areaPoints.add(new Point2(startX, -sidedOffset + basePos));
                        } else {
                            areaPoints.add(new Point2(startX + prevEndPos, -sidedOffset + (startY - (prevRowPos + rowPos) / 2.0)));
                            areaPoints.add(new Point2(startX + endPos, -sidedOffset + (startY - (prevRowPos + rowPos) / 2.0)));
                        }

                        // Segment of the previous row:
                        ChartStyle style = createStyle(index, value);
                        // Each row's hit rectangle is made one row late, once the next row's
                        // position fixes its far midpoint. Row 1 builds row 0's rectangle from
                        // startY, and later rows build the previous row's rectangle between the
                        // two midpoints, using the style and missing state saved for that row.
                        ChartRect prevSegment = null;
                        if (row == 1) {
                            prevSegment = new ChartRect(index, new Rect(startX, -sidedOffset + (startY - (prevRowPos + rowPos) / 2.0), startX + prevEndPos, -sidedOffset + startY),
                                    options.getSeriesColor(index), row - 1, options, prevStyle, options.slotMode(3));
                        } else if (row > 1) {
                            prevSegment = new ChartRect(index,
                                    new Rect(startX, -sidedOffset + (startY - (prevRowPos + rowPos) / 2.0), startX + prevEndPos,
                                            -sidedOffset + (startY - (prevRowPos + prevPrevRowPos) / 2.0)),
                                    options.getSeriesColor(index), row - 1, options, prevStyle, options.slotMode(3));
                        }
                        if (prevSegment != null) {
                            prevSegment.setConnected(false);
                            prevSegment.updatePosition();
                            collector.add(prevSegment);
                            if (prevMissing) {
                                prevSegment.setVisible(false);
                            } else if (interactive) {
                                shapes.add(prevSegment);
                            }
                        }

                        // Segment of the last row:
                        if (row == initialized - 1) {
                            // The last row also builds its own rectangle, from its midpoint to
                            // basePos.
                            ChartRect lastSegment = new ChartRect(index,
                                    new Rect(startX, -sidedOffset + basePos, startX + endPos, -sidedOffset + (startY - (prevRowPos + rowPos) / 2.0)),
                                    options.getSeriesColor(index), row, options, style, options.slotMode(3));
                            lastSegment.setConnected(false);
                            lastSegment.updatePosition();
                            collector.add(lastSegment);
                            if (missing) {
                                lastSegment.setVisible(false);
                            } else if (interactive) {
                                shapes.add(lastSegment);
                            }
                        }
                        // Kept so the delayed rectangle uses the style of the row it stands for.
                        prevStyle = style;
                        break;
                    }
                case 11:
                case 21:
                case 51:
                case 61:
                case 212:
                case 222:
                case 252:
                case 254:
                case 256:
                case 262:
                case 264:
                case 266:
                    {
                        // Full-stack types: with the stacking above applied, barSpan is endPos -
                        // startPos and the rect runs from startPos to endPos. For example,
                        // startPos 30 and endPos 50 give length 20 and a rect from startX + 30 to
                        // startX + 50.
                        double barSpan = OZ.min(length, endPos);
                        double width = OZ.max(grouped ? OZ.min(unit - range, options.barWidth()) : options.barWidth(), 0.0);
                        Rect rect;
                        if (grouped) {
                            // Lanes follow the same two-lane rule as the stacked side-by-side
                            // bars.
                            if (positiveSingleCount > 0 && negativeSingleCount > 0) {
                                double fitWidth = (unit - range + scale * range) / 2.0 - scale * range;
                                double pairWidth = OZ.max(OZ.min(fitWidth, options.barWidth()), 0.0);
                                double gap;
                                if (pairWidth == fitWidth) {
                                    gap = range;
                                } else {
                                    gap = (unit - pairWidth * 2.0) / (scale + 1.0);
                                }
                                if (!isStacked()) {
                                    sidedOffset = unit / 2.0;
                                } else {
                                    sidedOffset = 0.0;
                                }
                                double top = startY - rowPos - (pairWidth + scale * gap) * (regionSign ? 0 : 1) - gap / 2.0 - pairWidth + sidedOffset;
                                rect = new Rect(startX + endPos - barSpan, top, startX + endPos, top + pairWidth);
                            } else {
                                rect = new Rect(startX + endPos - barSpan, -sidedOffset + (startY - rowPos - width / 2.0), startX + endPos,
                                        -sidedOffset + (startY - rowPos + width / 2.0));
                            }
                        } else if (positiveSingleCount > 0 && negativeSingleCount > 0) {
                            rect = new Rect(startX + endPos - barSpan, startY - rowPos + this.baseOffset - width * ((regionSign ? 0 : 1) + 1), startX + endPos,
                                    startY - rowPos + this.baseOffset - width * (regionSign ? 0 : 1));
                        } else {
                            rect = new Rect(startX + endPos - barSpan, -sidedOffset + (startY - rowPos - width / 2.0), startX + endPos,
                                    -sidedOffset + (startY - rowPos + width / 2.0));
                        }
                        ChartStyle style = createStyle(index, value);
                        ChartLabel bar = null;
                        switch (chartType) {
                            case 11:
                            case 21:
                                // The error positions passed are the NaN values set at the top of
                                // the row loop.
                                bar = new ErrorBarShape(index, rect, highErrorPos, lowErrorPos, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row),
                                        usesSeriesColors(numSeries) ? index : row, options, style, options.slotMode(3));
                                break;
                            case 51:
                            case 61:
                                bar = new BevelBarShape(index, rect, shift, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row),
                                        usesSeriesColors(numSeries) ? index : row, options, style, options.slotMode(3));
                                break;
                            case 212:
                            case 222:
                                bar = new ChartRect(index, rect, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row),
                                        usesSeriesColors(numSeries) ? index : row, options, style, options.slotMode(3));
                                break;
                            case 252:
                            case 262:
                                bar = new ArrowShape(index, rect, shift, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row), options, style,
                                        options.slotMode(3));
                                break;
                            // cones and pyramids as their side-by-side kin (244, 246), the apex away from the base
                            case 254:
                            case 264:
                                bar = new RangeBar(index, rect, shift, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row), options,
                                        rect.getWidth(), 0.0, style, options.slotMode(3));
                                break;
                            case 256:
                            case 266:
                                bar = new PyramidBarShape(index, rect, shift, options.getSeriesColor(usesSeriesColors(numSeries) ? index : row), options,
                                        rect.getWidth(), 0.0, style, options.slotMode(3));
                                break;
                            default:
                                break;
                        }
                        if (labels != null) {
                            labels.add(bar);
                        }
                        bar.updatePosition();
                        collector.add(bar);
                        if (missing) {
                            bar.setVisible(false);
                        } else if (interactive) {
                            shapes.add(bar);
                        }

                        // Add connectors if needed:
                        if ((!missing || !prevMissing) && options.showConnectors() && prevRect != null
                                && (chartType == 11 || chartType == 21 || chartType == 212 || chartType == 222)) {
                            // Connectors join consecutive rows of types 11, 21, 212 and 222 unless
                            // both rows are missing. Each runs from the previous rect's value edge
                            // to this one's, choosing left or right by increasingSecondary and top
                            // or bottom by increasing. Connectors go onto canvas.layerI, not into
                            // the series.
                            double fromX = increasingSecondary ? prevRect.left : prevRect.right;
                            double fromY = increasing ? prevRect.bottom : prevRect.top;
                            double toX = increasingSecondary ? rect.left : rect.right;
                            double toY = increasing ? rect.top : rect.bottom;
                            canvas.layerI.add(new RectangleShape(new Rect(fromX, fromY, toX, toY), options.connectorWidth(), options.connectorStyle(),
                                    options.connectorColor(), options.connectorDash(), options));
                        }
                        // prevRect is updated even for missing rows, so a connector may start from
                        // a hidden bar.
                        prevRect = rect;
                        break;
                    }
                default:
                    break;
            }
            // These are updated at the end of every processed row; the continue taken for a NaN
            // category value skips them.
            prevPrevRowPos = prevRowPos;
            prevRowPos = rowPos;
            prevEndPos = endPos;
            prevMissing = missing;
        }

        // Spread hit ranges between neighbouring items:
        if (isPlotLine) {
            // For line types, the collected markers divide the category axis between them. Each
            // hit range ends midway to its neighbours' centers; the first range starts at the
            // first row and the last ends at the last row. For example, centers 100, 80 and 60
            // give the middle item the range 90 to 70.
            ObjectList items = collector.getItems();
            int count = items.size();
            for (int k = 0; k < count; k++) {
                ChartLabel shape = (ChartLabel) items.get(k);
                if (k == 0) {
                    shape.hitRange.start = startY - firstRowPos;
                } else {
                    shape.hitRange.start = (shape.hitRange.center + ((ChartLabel) items.get(k - 1)).hitRange.center) / 2.0;
                }
                if (k == count - 1) {
                    shape.hitRange.end = startY - lastRowPos;
                } else {
                    shape.hitRange.end = (shape.hitRange.center + ((ChartLabel) items.get(k + 1)).hitRange.center) / 2.0;
                }
            }
        }
        // The returned series wraps collector. For bar-like series, the last argument is true
        // exactly when no labels list was passed in.
        switch (chartType) {
            case 0:
            case 5:
            case 10:
            case 15:
            case 20:
            case 25:
                return new PolylineSeries(index, bounds, options.getSeriesColor(index), options, collector, settings.getTooltip(index));
            case 1:
            case 11:
            case 21:
                return new BarSeries(index, options.getSeriesColor(index), options, collector, settings.getTooltip(index), labels == null);
            case 2:
            case 12:
            case 22:
                return new PointSeries(index, options.getSeriesColor(index), options, collector, settings.getTooltip(index));
            case 4:
            case 14:
            case 24:
                {
                    // Close the area back to its start:
                    if (areaPoints.length() != 0) {
                        // Closes the area on the base: the first point lies on baseCoord, so the
                        // closing point takes its x and the last point's y.
                        areaPoints.append(new Point2(((Point2) areaPoints.elementAt(0)).x,
                                ((Point2) areaPoints.elementAt(areaPoints.length() - 1)).y));
                    }
                    int pointCount = areaPoints.length();
                    return new LineSeries(index, new Polygon(areaPoints, pointCount), options.getSeriesColor(index), options, collector,
                            settings.getTooltip(index), true);
                }
            case 8:
                {
                    // The step outline already ends on startX once its last row is reached, so no
                    // closing point is added.
                    int pointCount = areaPoints.length();
                    return new LineSeries(index, new Polygon(areaPoints, pointCount), options.getSeriesColor(index), options, collector,
                            settings.getTooltip(index), true);
                }
            case 41:
            case 51:
            case 61:
                return new StackedColumnShape(index, options.getSeriesColor(index), options, collector, settings.getTooltip(index), labels == null);
            case 202:
            case 212:
            case 222:
                return new StackedBarShape(index, options.getSeriesColor(index), options, collector, settings.getTooltip(index), labels == null);
            case 242:
            case 252:
            case 262:
                return new DefaultBarShape(index, options.getSeriesColor(index), options, collector, settings.getTooltip(index), labels == null);
            case 244:
            case 254:
            case 264:
                return new ConePiece3D(index, options.getSeriesColor(index), options, collector, settings.getTooltip(index), labels == null);
            case 246:
            case 256:
            case 266:
                return new OffsetBarSeries(index, options.getSeriesColor(index), options, collector, settings.getTooltip(index), labels == null);
            default:
                // Unknown chart types give null, which drawOverlay stores without adding anything
                // to the layer.
                return null;
        }
    }

    /**
     * Both ends of the category axis get baseOffset on top of the configured offsets, so the outer
     * bar lanes stay inside the plot. startY in drawOverlay uses the start offset, and basePos in
     * buildElement uses the end offset.
     */
    @Override
    protected double getStartOffset() {
        return options.leadingOffset() + baseOffset;
    }

    @Override
    protected double getEndOffset() {
        return options.trailingOffset() + baseOffset;
    }

    // Returns the series types when stacking needs them, otherwise null:
    @Override
    protected IntList getStackTypes() {
        // Series types are returned when layoutMode is 3, or when some stack count exceeds 1 in
        // stacked, percent or stackMode 2 charts; otherwise the result is null.
        int numSeries = settings.getColumnCount();
        if (numSeries < 1) {
            return null;
        }
        if (layoutMode == 3) {
            IntList types = new IntList();
            for (int i = 0; i < numSeries; i++) {
                types.add(options.seriesType(i));
            }
            return types;
        }
        int stackSize = options.stackSize(numSeries);
        int stackCountB = options.stackCountB(numSeries);
        int stackCountC = options.stackCountC(numSeries);
        if (stackSize <= 1 && stackCountB <= 1 && stackCountC <= 1) {
            return null;
        }
        if (!options.isStackedMode() && !options.isPercentMode() && options.stackMode() != 2) {
            return null;
        }
        IntList types = new IntList();
        for (int i = 0; i < numSeries; i++) {
            types.add(options.seriesType(i));
        }
        return types;
    }

    @Override
    protected void layoutSlots(Dimensions dims) {
        // In the special case every row gets an equal slot, and count falls back to 1 when the
        // divisor is not positive, so there is no division by zero. Vertical layouts share the
        // height left after both plot bounds, both margins, span and both offsets. For example, a
        // height of 400 with bounds 20 and 30, margins of 10 each, span 0, offsets of 5 each and
        // four slots gives unit 80.
        if (options.hasSpecialLayout() && options.specialFlavor() == 2 && options.specialCode() == 509
                && options.stackMode() == 1 && options.stackSize(settings.getColumnCount()) > 1) {
            int divisor = getSlotDivisor();
            int count = divisor > 0 ? divisor : 1;
            if (horizontal) {
                unit = span / count;
            } else {
                unit = (dims.height - plotBounds.top - plotBounds.bottom - bottomMargin - topMargin - span - getStartOffset() - getEndOffset()) / count;
            }
            // dataMax is the full axis extent, unit times the slot count.
            dataMax = unit * count;
            return;
        }
        super.layoutSlots(dims);
    }

    @Override
    protected int getSlotDivisor() {
        // The special case uses one slot per initialized row.
        if (options.hasSpecialLayout() && options.specialFlavor() == 2 && options.specialCode() == 509
                && options.stackMode() == 1 && options.stackSize(settings.getColumnCount()) > 1) {
            return initialized;
        }
        return super.getSlotDivisor();
    }
}
