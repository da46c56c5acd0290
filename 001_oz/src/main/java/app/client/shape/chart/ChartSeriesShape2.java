/*
 * Lays out chart series on a chart with a diagonal depth direction, turning each column's rows
 * into bar, area, or point and line groups. The constructor scans the column bindings once to
 * decide whether bars are present. That decides the half-bar padding added at both axis ends and
 * the default answer of isStacked. drawOverlay picks fixed or even column spacing from the series
 * kind, and each layout method sends every column, by its binding code, to buildBarGroup,
 * buildAreaGroup or buildPointGroup. The builders read rows from settings until its row count
 * drops to zero, convert values with the inherited scaling helpers, collect per-row pieces (bars
 * also go straight onto canvas.layerH) and return a group that the layout adds to canvas.layerH.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import game.client.util.TextSettings;

public class ChartSeriesShape2 extends AxisChartPainter {

    /**
     * Half the configured bar width, added to both the start and the end padding so each axis end
     * gains half a bar of room. It is zero for horizontal or grouped charts, when there are no
     * columns, or when no column uses a bar code.
     */
    protected double offset3;

    /**
     * True when at least one column is bound to one of the bar codes handled by buildBarGroup; it
     * sets offset3 and the default result of isStacked.
     */
    private boolean hasBars;

    public ChartSeriesShape2(
            BaseCanvas grid,
            TextSettings ts,
            ChartContainer sb,
            ChartLayers lm,
            ShapeList shapes) {
        // The column bindings are read right after super(...), so options and settings must
        // already be populated by the superclass constructor.
        super(grid, ts, sb, lm, shapes);
        layoutMode = (!options.usesBarLayout() && !options.usesAltLayout()) ? 0 : 2;

        hasBars = false;
        // One bar-bound column anywhere is enough; the codes listed match the bar cases in both
        // layout methods and in buildBarGroup.
        int cols = settings.getColumnCount();
        for (int i = 0; i < cols; i++) {
            switch (options.bindings(i)) {
                case 71:
                case 272:
                case 274:
                case 276:
                case 471:
                case 472:
                case 474:
                case 476:
                    hasBars = true;
                    break;
                default:
                    break;
            }
        }

        // Example: a bar width of 20 on a vertical, ungrouped chart with a bar column gives
        // offset3 = 10, so the start and end paddings each grow by 10.
        if (horizontal || grouped || cols < 1 || !hasBars) {
            offset3 = 0;
        } else {
            offset3 = options.getBarWidth() / 2.0;
        }
    }

    @Override
    protected boolean isAxisEnabled() {
        return true;
    }

    /**
     * Start padding plus the half-bar allowance; the layouts use it both to place the x origin and
     * to shrink the width shared between columns.
     */
    @Override
    protected double getStartOffset() {
        return options.getStartPad() + offset3;
    }

    /**
     * End padding plus the same half-bar allowance, subtracted from the usable width in every
     * spacing formula.
     */
    @Override
    protected double getEndOffset() {
        return options.getEndPad() + offset3;
    }

    /**
     * A forced mode of 1 or 2 overrides the answer; any other value stacks only when bar columns
     * exist. The builders call this per row to decide whether a band position is centred, so
     * changing it moves grouped shapes.
     */
    @Override
    protected boolean isStacked() {
        int seriesKind = options.getForcedMode();
        if (seriesKind == 1) return true;
        if (seriesKind == 2) return false;

        return hasBars;
    }

    @Override
    protected void drawOverlay(Dimensions r) {
        // With no columns nothing is drawn, and series kinds other than 49 and 449 also draw
        // nothing.
        if (settings.getColumnCount() < 1)
            return;
        if (options.getSeriesKind() == 49) {
            layoutFixedSpacing(r);
        } else if (options.getSeriesKind() == 449) {
            layoutEvenSpacing(r);
        }
    }


    /**
     * Places every column on one base origin and steps the non-bar columns diagonally by (gap +
     * pad) per column, counted back from the last column. Example: with 3 columns, gap 4 and pad
     * 2, column 0 moves 12 right and 12 up, column 1 moves 6, and column 2 does not move. Bar
     * columns get the unshifted origin because buildBarGroup derives its own per-column shift from
     * span. The gap is also passed to the builders as the depth width.
     */
    protected void layoutFixedSpacing(Dimensions r) {
        double prevPosition;
        double curPosition;
        int totalSize = settings.getColumnCount();
        if (totalSize < 1) return;

        double off = options.getBarGap();

        // The x origin sits after the left margin, the left axis extent and the start padding. The
        // y origin is counted down from the top, so the builders subtract scaled heights from it
        // to move up the screen.
        double xOrigin = plotBounds.left + leftExtent
                + getStartOffset();

        double yOrigin = r.height - plotBounds.bottom
                - extent;
        ChartItem result;

        for (int i = 0; i < totalSize; i++) {
            int kind = options.bindings(i);
            switch (kind) {
                case 0:
                case 2:
                case 5:
                case 40:
                    // The shift grows toward the first column, so earlier columns are drawn
                    // further right and higher along the depth diagonal.
                    prevPosition = xOrigin + (off + pad) * (totalSize - i - 1);
                    curPosition = yOrigin - (off + pad) * (totalSize - i - 1);
                    result = buildPointGroup(r, totalSize, i, prevPosition, curPosition, off);
                    break;
                case 71:
                case 272:
                case 274:
                case 276:
                case 471:
                case 472:
                case 474:
                case 476:
                    result = buildBarGroup(r, totalSize, i, xOrigin, yOrigin, off);
                    break;
                default:
                    prevPosition = xOrigin + (off + pad) * (totalSize - i - 1);
                    curPosition = yOrigin - (off + pad) * (totalSize - i - 1);
                    result = buildAreaGroup(r, totalSize, i, prevPosition, curPosition, off);
                    break;
            }
            // For these calls only buildAreaGroup can return null, which it does when no row
            // contributed a point.
            if (result != null) canvas.layerH.add(result);

        }
    }

    /**
     * Splits the usable width into one 2n-wide slot per column with an n-wide gap between
     * neighbours, which uses exactly n(3T − 1) for T columns. Example: a usable width of 290 and 3
     * columns give n = 290 / 8 = 36.25 and w = 72.5, so the columns start 0, 108.75 and 217.5 past
     * the origin. The y origin is not shifted per column here.
     */
    protected void layoutEvenSpacing(Dimensions r) {
        double prevPosition;

        int totalSize = settings.getColumnCount();
        if (totalSize < 1) return;

        double xOrigin = plotBounds.left + leftExtent
                + getStartOffset();

        double yOrigin = r.height - plotBounds.bottom
                - extent;
        // The usable width is the canvas width minus both plot margins, both axis extents, both
        // end paddings and span. The divisor 3T − 1 is positive because the early return
        // guarantees T ≥ 1.
        double n = (r.width - plotBounds.right - plotBounds.left - leftExtent
                - rightExtent - getStartOffset() - getEndOffset()
                - span) / (3 * totalSize - 1);
        double w = n * 2.0;

        ChartItem result;
        for (int i = 0; i < totalSize; i++) {
            int kind = options.bindings(i);
            switch (kind) {
                case 0:
                case 2:
                case 5:
                case 40:
                    prevPosition = xOrigin + (w + n) * i;
                    result = buildPointGroup(r, totalSize, i, prevPosition, yOrigin, w);
                    break;
                case 71:
                case 272:
                case 274:
                case 276:
                case 471:
                case 472:
                case 474:
                case 476:
                    // Bars receive the base origin and compute their slot offset, (w + n) × column
                    // index, from the same split inside buildBarGroup.
                    result = buildBarGroup(r, totalSize, i, xOrigin, yOrigin, w);
                    break;
                default:
                    prevPosition = xOrigin + (w + n) * i;
                    result = buildAreaGroup(r, totalSize, i, prevPosition, yOrigin, w);
                    break;
            }
            if (result != null) canvas.layerH.add(result);
        }
    }


    /**
     * Builds one bar per row of a column and wraps the bars in a group shape chosen by the binding
     * code. Codes 71, 272, 274 and 276 use a span-based diagonal shift per column, while 471, 472,
     * 474 and 476 use the even-spacing slot. Each rect spans from the baseline to the scaled
     * value, and bars below the baseline are flagged as flipped. The barWidth argument is not
     * read; slot widths come from the split computed here.
     */
    protected ChartItem buildBarGroup(Dimensions r, int totalItems, int colIndex, double xOrigin, double yOrigin, double barWidth) {
        setSide(settings.getCategory(colIndex));

        boolean hasMarkers = options.showMarkers();

        Rect rect = null;
        double nx1 = Double.NaN;
        double ny1 = Double.NaN;
        ChartStyle text;
        boolean nullVal;

        double pos;
        int kind = options.bindings(colIndex);

        // The gap applies only when the default-gap option is on. offm starts as this gap and
        // stays so for the 71-family codes, while the 471-family branches replace it with a bar
        // width before the shape is built.
        double off = options.usesGapDefault() ? options.getBarGap() : 0;
        double offm = off;
        // Same n(3T − 1) split as layoutEvenSpacing, except that widthOffset is added to the
        // usable width. n is the gap and w = 2n is the slot.
        double totalWidth = (r.width - plotBounds.right - plotBounds.left - leftExtent
                - rightExtent - getStartOffset() - getEndOffset() - span
                + widthOffset)
                / (3 * totalItems - 1);

        double n = totalWidth;
        double w = totalWidth * 2.0;

        int strokeIndex = 1;
        boolean negative = false;

        // baseline the bars grow from
        double baseValue = scaleValueVertical(maxSecondary, maxBound, minSecondary);

        double val2 = 0;
        double val3 = 0;
        int counter1 = -1;
        int rows;

        // When grouped, val3 starts at unit × point count and then moves by unit × rows for each
        // row, tracking the running band position along the axis.
        if (grouped) {
            val3 += this.unit * settings.getPointCount();
        } else {
            double doubleCount = settings.getPointCount();
        }

        double bandPos1 = Double.NaN;
        double bandPos2 = Double.NaN;

        double maxVal = options.getMaxValue();

        double strokeWidth = maxVal + 1;

        PieceList shapeGroup0Items = new PieceList();

        // The loop runs while settings reports a positive row count. No index is advanced in this
        // method, so the loop ends only through state held by settings. counter1 counts every
        // pass, including rows dropped below, and serves as the per-row colour index.
        while ((rows = settings.getRowCount()) > 0) {
            counter1++;

            double y1 = Double.NaN;
            double y2 = Double.NaN;

            double val = settings.getScaledValue(colIndex);
            // Without grouping, a row whose axis value is NaN is dropped entirely; only counter1
            // has moved for it.
            if (!grouped) {
                val2 = settings.currentValue();
                if (Double.isNaN(val2)) {
                    continue;
                }
            }

            nullVal = Double.isNaN(val);


            // A missing value is parked at the secondary-axis extreme (the maximum when that axis
            // increases, the minimum otherwise) so the geometry stays finite; its bar is hidden
            // further down.
            if (nullVal) {
                if (increasingSecondary) {
                    val = maxSecondary;
                } else {
                    val = minSecondary;
                }
            }

            // Each grouped row occupies unit × rows along the axis. When increasing, val3 is
            // advanced first and pos = dataMax − val3, so bands run back from dataMax; otherwise
            // pos is the band start before advancing. When not stacked, pos moves to the middle of
            // the band. Example: unit 10, rows 2, val3 30, decreasing and not stacked gives pos =
            // 30 + 10 = 40, and val3 becomes 50.
            if (grouped) {

                if (this.increasing) {
                    val3 += this.unit * rows;
                    pos = (dataMax - val3);
                    if (!isStacked()) {
                        pos += this.unit * rows / 2.0;
                    }
                } else {
                    pos = val3;
                    val3 += this.unit * rows;
                    if (!isStacked()) {
                        pos += this.unit * rows / 2.0;
                    }
                }
            } else {
                // Ungrouped rows are placed by scaling their own axis value between dataMin and
                // dataMax, clamped so that nothing sits before the origin.
                pos = scaleValue(dataMax, val2, dataMin);
                pos = OZ.maxDouble(pos, 0);
            }

            double val1 = scaleValueVertical(maxSecondary, val, minSecondary);

            double val0 = val1;

            y1 = settings.highAt(colIndex);
            if (Double.isNaN(y1) || y1 <= 0) {
                y1 = Double.NaN;
            } else {
                y1 = scaleValueVertical(maxSecondary, val + y1, minSecondary);
                y1 = OZ.maxDouble(y1, 0);
                if (increasingSecondary) {
                    y1 = OZ.minDouble(y1, val1);
                } else {
                    y1 = OZ.maxDouble(y1, val1);
                }
                y1 = yOrigin - y1;
            }

            y2 = settings.lowAt(colIndex);
            if (Double.isNaN(y2) || y2 <= 0) {
                y2 = Double.NaN;
            } else {
                y2 = scaleValueVertical(maxSecondary, val - y2, minSecondary);
                y2 = OZ.maxDouble(y2, 0);
                if (increasingSecondary) {
                    y2 = OZ.maxDouble(y2, val1);
                } else {
                    y2 = OZ.minDouble(y2, val1);
                }
                y2 = yOrigin - y2;
            }
            OZ.maxDouble(val1, 0);
            // Scaled heights are clamped at 0. A barValue above baseValue gives a bar rising from
            // the baseline; otherwise the bar hangs below the baseline.
            double barValue = OZ.maxDouble(val0, 0);

            double x1;
            double x2;
            double top;
            switch (kind) {
                case 71:
                case 272:
                case 274:
                case 276: {
                    // Per-column diagonal shift: span − (gap + pad)(col + 1) + pad. Example: span
                    // 30, gap 4, pad 2 and column 1 give 30 − 12 + 2 = 20, so later columns shift
                    // less. The shift is added to x and subtracted from top, moving the bar right
                    // and up.
                    double shift = span - (off + this.pad) * (colIndex + 1) + this.pad;

                    // The top is whichever of value and baseline is higher on screen, and the
                    // height below it is |barValue − baseValue|, so the rect never has negative
                    // height.
                    top = barValue > baseValue ? yOrigin - barValue - shift
                            : yOrigin - baseValue - shift;

                    // Grouped bars are centred in the (unit − pad) band with a width capped by
                    // both the band and the bar-width option and floored at 0, so x2 − x1 equals
                    // that width. Example: unit 20, pad 4 and bar width 30 give width 16, and x1
                    // lands at the band start + pad/2 + shift.
                    if (this.grouped) {
                        double width = OZ.maxDouble(OZ
                                .minDouble(this.unit - this.pad, options.getBarWidth()), 0);
                        x1 = xOrigin + pos + this.pad / 2.0 + shift
                                + (this.unit - this.pad - width) / 2.0;
                        x2 = xOrigin + pos + this.pad / 2.0 + shift
                                + (this.unit - this.pad + width) / 2.0;
                    } else {
                        // Ungrouped bars are centred on the value position plus pad/2 and the
                        // shift, at the configured bar width.
                        x1 = xOrigin + pos + this.pad / 2.0 + shift - options.getBarWidth() / 2.0;
                        x2 = xOrigin + pos + this.pad / 2.0 + shift + options.getBarWidth() / 2.0;
                    }
                    rect = new Rect(x1, top, x2, top + Math.abs(barValue - baseValue));

                    strokeIndex = 1;

                    negative = barValue < baseValue;
                    // Codes 274 and 276 give RangeBar (height, 0) for a rising bar and (0, height)
                    // for a flipped one. nx1 and ny1 keep their last values between rows and are
                    // not touched for other codes.
                    switch (kind) {
                        case 274:
                        case 276:
                            if (negative) {
                                nx1 = 0;
                                ny1 = rect.getHeight();
                            } else {
                                nx1 = rect.getHeight();
                                ny1 = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 471:
                case 472:
                case 474:
                case 476: {
                    // The even-spacing slot offset for this column, the same (w + n) × index as in
                    // layoutEvenSpacing.
                    double increment = (w + n) * colIndex;

                    // Grouped: the bar width is capped at half a unit and offset by a quarter unit
                    // plus centring into the band. The same offset and pos are subtracted from
                    // top, so bars also climb diagonally with their position. The rect is always w
                    // wide, and offm carries the capped width to the shape.
                    if (grouped) {
                        double width = OZ.maxDouble(OZ
                                .minDouble(this.unit / 2.0, options.getBarWidth()), 0);
                        x1 = xOrigin + pos + increment + this.unit / 4.0
                                + (this.unit / 2.0 - width) / 2.0;

                        x2 = xOrigin + pos + increment + this.unit / 4.0
                                + (this.unit / 2.0 - width) / 2.0 + w;

                        top = barValue > baseValue ? yOrigin - barValue - pos
                                - this.unit / 4.0
                                - (this.unit / 2.0 - width) / 2.0 : yOrigin
                                - baseValue
                                - pos
                                - this.unit / 4.0
                                - (this.unit / 2.0 - width) / 2.0;

                        rect = new Rect(x1, top, x2, top + Math.abs(barValue - baseValue));
                        offm = width;
                    } else {
                        // Ungrouped: offm is the bar-width option. The rect starts half of it left
                        // of the slot and is w wide; top is raised by pos and lowered by offm/2.
                        offm = options.getBarWidth();
                        x1 = xOrigin + pos + increment - offm / 2.0;
                        x2 = xOrigin + pos + increment - offm / 2.0 + w;

                        top = barValue > baseValue ? yOrigin - barValue - pos + offm
                                / 2.0 : yOrigin - baseValue - pos + offm / 2.0;

                        rect = new Rect(x1, top, x2, top + Math.abs(barValue - baseValue));
                    }

                    strokeIndex = 1;

                    negative = barValue < baseValue;
                    switch (kind) {
                        case 474:
                        case 476:
                            if (negative) {
                                nx1 = 0;
                                ny1 = rect.getHeight();
                            } else {
                                nx1 = rect.getHeight();
                                ny1 = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }

            // The style is built from the parked value when the row was missing.
            text = createStyle(colIndex, val);

            ChartLabel obj2 = null;
            // The colour index is the column when usesSeriesColors(totalItems) holds and the row
            // counter otherwise, so each row can take its own colour. Codes 274/474 and 276/476
            // build the same RangeBar and differ only in the group class returned at the end.
            switch (kind) {
                case 71:
                case 471:
                    obj2 = new BevelBarShape(colIndex, rect, offm, options
                            .getColor(usesSeriesColors(totalItems) ? colIndex
                            : counter1), usesSeriesColors(totalItems) ? colIndex
                            : counter1, options, text, options
                            .getStrokeStyle(strokeIndex));
                    break;
                case 272:
                case 472:
                    obj2 = new ArrowShape(colIndex, rect, offm, options
                            .getColor(usesSeriesColors(totalItems) ? colIndex
                            : counter1), options, text, options
                            .getStrokeStyle(strokeIndex));
                    break;
                case 274:
                case 474:
                    obj2 = new RangeBar(colIndex, rect, offm, options
                            .getColor(usesSeriesColors(totalItems) ? colIndex
                            : counter1), options, nx1, ny1, text, options
                            .getStrokeStyle(strokeIndex));
                    break;
                case 276:
                case 476:
                    obj2 = new RangeBar(colIndex, rect, offm, options
                            .getColor(usesSeriesColors(totalItems) ? colIndex
                            : counter1), options, nx1, ny1, text, options
                            .getStrokeStyle(strokeIndex));
                    break;
                default:
                    break;
            }

            // Every bar joins the group list. In the horizontal, non-increasing case it is held
            // back from the canvas and the shapes list so it can be added in reverse after the
            // loop. Otherwise it is layered now and, when visible with markers on, registered in
            // shapes.
            if (obj2 != null) {
                obj2.setFlipped(negative);

                shapeGroup0Items.add(obj2);
                if (horizontal && !increasing) {
                    if (nullVal)
                        obj2.setVisible(false);
                } else {
                    canvas.layerH.add(obj2);

                    if (nullVal) {
                        obj2.setVisible(false);
                    } else {
                        if (hasMarkers)
                            shapes.add(obj2);
                    }
                }
            }
        }

        // horizontal bars are added in reverse order
        if (horizontal && !increasing) {
            // Walks the group list from last to first, layering each bar. The visibility set
            // inside the loop decides which bars reach shapes.
            for (int c = shapeGroup0Items.getItems().size() - 1; c > -1; c--) {
                canvas.layerH.add((ChartElement) shapeGroup0Items.getItems().elementAt(c));
                if (hasMarkers
                        && ((ChartElement) shapeGroup0Items.getItems().elementAt(c))
                        .isVisible()) {
                    shapes.add((ChartLabel)
                            shapeGroup0Items.getItems().elementAt(c));
                }
            }
        }
        // kind is read once from the column, so the group type is the same for every row. A
        // non-bar code returns null.
        switch (kind) {
            case 71:
            case 471:
                return new StackedColumnShape(colIndex, options.getColor(colIndex), options,
                        shapeGroup0Items, settings.getTooltip(colIndex), false);
            case 272:
            case 472:
                return new DefaultBarShape(colIndex, options.getColor(colIndex), options,
                        shapeGroup0Items, settings.getTooltip(colIndex), false);
            case 274:
            case 474:
                return new ConePiece3D(colIndex, options.getColor(colIndex), options,
                        shapeGroup0Items, settings.getTooltip(colIndex), false);
            case 276:
            case 476:
                return new OffsetBarSeries(colIndex, options.getColor(colIndex), options,
                        shapeGroup0Items, settings.getTooltip(colIndex), false);
            default:
                return null;
        }
    }

    /**
     * Builds a depth-shaded area band for a column. ls2 collects the outline: a baseline point,
     * one point per contributing row, then a closing baseline point. ls collects a four-corner
     * side face between consecutive outline points, and two end caps close the band. Markers are
     * created hidden and gathered in coveredItems, and the band combining all of these is
     * returned, or null when no row contributed a point.
     */
    protected ChartItem buildAreaGroup(Dimensions r, int totalItems, int colIndex, double xOrigin, double yOrigin, double barWidth) {
        setSide(settings.getCategory(colIndex));

        boolean hasMarkers = options.showMarkers();

        double x1, y1;
        double y;
        ChartStyle text;
        boolean nullVal;

        double pos = 0;

        boolean lastMember = colIndex == totalItems - 1;

        ChartItem obj = null;
        ObjectList ls = new ObjectList(Polygon.class);
        ObjectList ls2 = new ObjectList(Point2.class);

        double val;
        double val1;
        double val2 = 0;
        int counter1 = -1;
        int rows;

        double val3 = 0;

        if (grouped) {
            val3 += this.unit * settings.getPointCount();
        } else {
            double doubleCount = settings.getPointCount();
        }

        PieceList coveredItems = new PieceList();
        // The temporary shapes list exists only for horizontal, non-increasing charts, and every
        // read of it below sits under the same condition.
        if (horizontal && !increasing) {
            coveredItems.shapes = new ObjectList(ChartElement.class);
        }

        while ((rows = settings.getRowCount()) > 0) {
            counter1++;

            val = settings.getScaledValue(colIndex);
            // Ungrouped rows with a NaN axis value are skipped, but counter1 has already moved,
            // which matters for the side-face test below.
            if (!grouped) {
                val2 = settings.currentValue();
                if (Double.isNaN(val2)) {
                    continue;
                }
            }
            nullVal = Double.isNaN(val);

            if (nullVal) {
                if (increasingSecondary) {
                    val = maxSecondary;
                } else {
                    val = minSecondary;
                }
            }
            // The scaled height is clamped at 0 so the outline never dips below the origin.
            val1 = scaleValueVertical(maxSecondary, val, minSecondary);
            val1 = OZ.maxDouble(val1, 0);

            // Band tracking follows buildBarGroup, except that val3 advances after pos is read and
            // the half-band adjustment applies when stacked. Example: increasing, stacked, unit
            // 10, rows 2, val3 60 and dataMax 100 give pos = 40 − 10 = 30, and val3 becomes 80.
            if (grouped) {

                if (this.increasing) {
                    pos = (dataMax - val3);
                    if (isStacked()) {
                        pos -= this.unit * rows / 2.0;
                    }
                } else {
                    pos = val3;
                    if (isStacked()) {
                        pos += this.unit * rows / 2.0;
                    }
                }
                val3 += this.unit * rows;
            } else {
                pos = scaleValue(dataMax, val2, dataMin);
            }

            // Horizontal charts move both x and y by pos along the diagonal axis and push x out by
            // the depth barWidth; vertical charts apply pos to x only.
            if (horizontal) {
                x1 = xOrigin + barWidth + pos;
                y1 = yOrigin - val1 - pos;
            } else {
                x1 = xOrigin + pos;
                y1 = yOrigin - val1;
            }

            // Grouped rows always add a point. Ungrouped missing values are left out of the
            // outline, so the polygon joins the points on either side of them.
            if (grouped || !nullVal) {
                if (horizontal) {
                    // The first contributing row adds a baseline point beneath itself before its
                    // own point, so the polygon starts on the axis.
                    if (ls2.size() == 0) {
                        ls2.add(new Point2(
                                xOrigin + barWidth + pos, yOrigin - pos));
                    }
                    ls2.add(new Point2(x1, y1));
                    // Once counter1 > 0, a side face is built from the last two outline points and
                    // copies of them moved left by the depth barWidth. counter1 also counts
                    // skipped rows, so when earlier rows were skipped the first face joins the
                    // baseline point to the first value point.
                    if (counter1 > 0) {
                        int c;
                        Point2[] c1 = new Point2[4];
                        c = ls2.size();
                        c1[0] = new Point2(
                                ((Point2) ls2.get(c - 2)).x,
                                ((Point2) ls2.get(c - 2)).y);
                        c1[1] = new Point2(
                                ((Point2) ls2.get(c - 1)).x,
                                ((Point2) ls2.get(c - 1)).y);
                        c1[2] = new Point2(
                                ((Point2) ls2.get(c - 1)).x
                                        - barWidth, ((Point2) ls2
                                .get(c - 1)).y);

                        c1[3] = new Point2(
                                ((Point2) ls2.get(c - 2)).x
                                        - barWidth, ((Point2) ls2
                                .get(c - 2)).y);
                        ls.addElement(
                                new Polygon(c1, 4));
                    }

                } else {
                    if (ls2.size() == 0) {
                        ls2.add(new Point2(
                                xOrigin + pos, yOrigin));
                    }

                    ls2.add(new Point2(x1, y1));
                    // For vertical charts the back edge of each face is moved right by barWidth
                    // and up by barWidth, the same diagonal used for the end caps.
                    if (counter1 > 0) {
                        int c;
                        Point2[] c1 = new Point2[4];
                        c = ls2.size();
                        c1[0] = new Point2(
                                ((Point2) ls2.get(c - 2)).x,
                                ((Point2) ls2.get(c - 2)).y);

                        c1[1] = new Point2(
                                ((Point2) ls2.get(c - 1)).x,
                                ((Point2) ls2.get(c - 1)).y);

                        c1[2] = new Point2(
                                ((Point2) ls2.get(c - 1)).x
                                        + barWidth, ((Point2) ls2
                                .get(c - 1)).y
                                - barWidth);

                        c1[3] = new Point2(
                                ((Point2) ls2.get(c - 2)).x
                                        + barWidth, ((Point2) ls2
                                .get(c - 2)).y
                                - barWidth);
                        ls.addElement(
                                new Polygon(c1, 4));
                    }
                }
            }

            text = createStyle(colIndex, val);

            PointMarker obj2;

            // Markers sit halfway into the depth: back by barWidth/2 on horizontal charts, or half
            // right and half up on vertical ones.
            if (horizontal) {
                x1 -= barWidth / 2.0;
            } else {
                x1 += barWidth / 2.0;
                y1 -= barWidth / 2.0;
            }
            obj2 = new PointMarker(colIndex, new Point2(x1, y1),
                    yOrigin, options
                    .getColor(colIndex), options, text, options
                    .getStrokeStyle(1));
            // Area markers start hidden, and nothing in this method makes them visible again.
            obj2.setVisible(false);
            obj2.updatePosition();
            // Area markers are never layered on the canvas directly; they only enter the group, in
            // reverse order for horizontal, non-increasing charts.
            if (horizontal && !increasing) {
                coveredItems.shapes.add(obj2);
                if (nullVal)
                    obj2.setVisible(false);
            } else {
                coveredItems.add(obj2);

                if (nullVal) {
                    obj2.setVisible(false);
                } else {
                    if (hasMarkers)
                        shapes.add(obj2);
                }
            }
        }

        // horizontal markers are added in reverse order
        if (horizontal && !increasing) {
            for (int c = coveredItems.shapes.size() - 1; c > -1; c--) {
                coveredItems.add((ChartElement)
                        coveredItems.shapes.elementAt(c));
                if (hasMarkers
                        && ((ChartElement) coveredItems.shapes
                        .elementAt(c)).isVisible()) {
                    shapes.add((ChartLabel) coveredItems.shapes
                            .elementAt(c));
                }
            }
        }

        // close the area down to the axis
        int c = ls2.size();
        // The closing point drops from the last outline x back to the axis. The horizontal case
        // uses yOrigin − pos, with pos taken from the last row read.
        if (horizontal) {
            if (c != 0)
                ls2
                        .add(new Point2(
                                ((Point2) ls2.get(c - 1)).x, yOrigin
                                - pos));
        } else {
            if (c != 0)
                ls2
                        .add(new Point2(
                                ((Point2) ls2.get(c - 1)).x, yOrigin));
        }

        // After closing, indexes 0 and c − 1 are the two baseline points and 1 and c − 2 are the
        // first and last value points. Each cap therefore spans from a baseline point to the value
        // point next to it, plus a copy moved by the depth. An empty outline skips this block and
        // leaves obj null.
        c = ls2.size();
        if (c > 1) {
            if (horizontal) {
                Point2[] pta = new Point2[4];
                // The increasing flag decides which end pta takes, and pta3 always takes the other
                // end.
                Point2 ln = (Point2) ls2
                        .get(!increasing ? c - 1 : 0);
                y = ((Point2) ls2
                        .get(!increasing ? c - 2 : 1)).y;
                pta[0] = new Point2(ln.x, ln.y);
                pta[1] = new Point2(ln.x - barWidth, ln.y);
                pta[2] = new Point2(ln.x - barWidth, y);
                pta[3] = new Point2(ln.x, y);

                Point2[] pta3 = new Point2[4];
                ln = (Point2) ls2
                        .get(increasing ? c - 1 : 0);
                y = ((Point2) ls2
                        .get(increasing ? c - 2 : 1)).y;
                pta3[0] = new Point2(ln.x, ln.y);
                pta3[1] = new Point2(ln.x - barWidth, ln.y);
                pta3[2] = new Point2(ln.x - barWidth, y);
                pta3[3] = new Point2(ln.x, y);

                obj = new ConnectedBand(colIndex,
                        new Polygon((Point2[])
                                ls2.toArray(), ls2.size()), new Polygon(pta
                        , 4), new Polygon(pta3
                        , 4),

                        ls, options.getColor(colIndex), options,
                        coveredItems, settings.getTooltip(colIndex));
            } else {
                Point2[] pta = new Point2[4];
                Point2 ln = (Point2) ls2
                        .get(!increasing ? 0 : c - 1);
                y = ((Point2) ls2
                        .get(!increasing ? 1 : c - 2)).y;
                pta[0] = new Point2(ln.x, ln.y);

                pta[1] = new Point2(ln.x + barWidth, ln.y
                        - barWidth);

                pta[2] = new Point2(ln.x + barWidth, y - barWidth);
                pta[3] = new Point2(ln.x, y);

                Point2[] pta3 = new Point2[4];
                ln = (Point2) ls2
                        .get(increasing ? 0 : c - 1);
                y = ((Point2) ls2
                        .get(increasing ? 1 : c - 2)).y;
                pta3[0] = new Point2(ln.x, ln.y);
                pta3[1] = new Point2(ln.x + barWidth, ln.y
                        - barWidth);
                pta3[2] = new Point2(ln.x + barWidth, y - barWidth);
                pta3[3] = new Point2(ln.x, y);

                obj = new ConnectedBand(colIndex,
                        new Polygon((Point2[])
                                ls2.toArray(), ls2.size()), new Polygon(pta
                        , 4), new Polygon(pta3
                        , 4),

                        ls, options.getColor(colIndex), options,
                        coveredItems, settings.getTooltip(colIndex));
            }
        }

        return obj;
    }

    /**
     * Builds a line, bar-style or point series for a column. Each row yields a marker and a
     * segment rect whose first two coordinates are the previous point and whose last two are the
     * current one; the current point is later read back through right and bottom. Segments meant
     * for drawing go into ls. Missing values either bridge the line or break it, depending on
     * grouping and settings.isMissing, and the series type returned depends on the binding code.
     */
    protected ChartItem buildPointGroup(Dimensions r, int totalItems, int colIndex, double xOrigin, double yOrigin, double barWidth) {
        setSide(settings.getCategory(colIndex));

        boolean hasMarkers = options.showMarkers();

        double y1, y2;
        ObjectList ls = new ObjectList(Rect.class);

        int kind = options.bindings(colIndex);

        // Codes 0 and 2 create their markers visible; all other codes create them hidden.
        final boolean line = kind == 0 || kind == 2;

        Rect rect;
        ChartStyle text;

        boolean nullVal;
        boolean skipped;

        double pos;
        double val;
        double val1;

        double valPrev = 0;
        double val2 = 0;
        boolean lastNull = false;
        boolean firstMember = false;
        double prevRawPos = 0;
        int counter1 = -1;
        int rows;

        double val3 = 0;

        if (grouped) {
            val3 += this.unit * settings.getPointCount();
        } else {
            double doubleCount = settings.getPointCount();
        }

        // iValue, maxVal + 1, is the minimum distance each whisker end keeps from the point in the
        // clamping below.
        double maxVal = options.getMaxValue();
        double iValue = maxVal + 1;

        PieceList coveredItems = new PieceList();
        if (horizontal && !increasing) {
            coveredItems.shapes = new ObjectList(ChartElement.class);
        }
        while ((rows = settings.getRowCount()) > 0) {
            counter1++;

            y1 = Double.NaN;
            y2 = Double.NaN;

            val = settings.getScaledValue(colIndex);

            if (!grouped) {
                val2 = settings.currentValue();
                if (Double.isNaN(val2)) {
                    continue;
                }
            }

            skipped = false;
            nullVal = Double.isNaN(val);

            // A missing value counts as skipped, and so breaks the line, only when ungrouped and
            // settings.isMissing is false. Either way it is parked at the secondary extreme so its
            // coordinates stay finite.
            if (nullVal) {
                if (!(grouped || settings.isMissing(colIndex))) {
                    skipped = true;
                }
                if (increasingSecondary) {
                    val = maxSecondary;
                } else {
                    val = minSecondary;
                }
            }

            val1 = scaleValueVertical(maxSecondary, val, minSecondary);
            val1 = OZ.maxDouble(val1, 0);

            // Band position follows buildAreaGroup; ungrouped positions are also clamped at 0.
            if (grouped) {

                if (this.increasing) {
                    pos = (dataMax - val3);
                    if (isStacked()) {
                        pos -= this.unit * rows / 2.0;
                    }
                } else {
                    pos = val3;
                    if (isStacked()) {
                        pos += this.unit * rows / 2.0;
                    }
                }
                val3 += this.unit * rows;
            } else {
                pos = scaleValue(dataMax, val2, dataMin);
                pos = OZ.maxDouble(pos, 0);
            }

            // the segment runs from the previous point to the current one
            if (horizontal) {
                // Horizontal, ungrouped, not skipped. A present value starts fresh with a
                // zero-length rect after a break, bridges from the stored end of the last segment
                // after bridged missing values, or otherwise joins the previous point, and only
                // present values store a segment. A bridged missing value computes a segment,
                // stores nothing and leaves firstMember as it was.
                if (!grouped && !skipped) {
                    if (!nullVal) {
                        if (firstMember) {
                            rect = new Rect(xOrigin + barWidth / 2.0 + pos, yOrigin - val1 - pos,
                                    xOrigin + barWidth / 2.0 + pos, yOrigin - val1 - pos);
                        } else if (lastNull && ls.count() > 0) {
                            rect = new Rect(((Rect) ls.elementAt(ls.count() - 1)).right,
                                    ((Rect) ls.elementAt(ls.count() - 1)).bottom,
                                    xOrigin + barWidth / 2.0 + pos, yOrigin - val1 - pos);
                        } else {
                            rect = new Rect(xOrigin + barWidth / 2.0 + prevRawPos, yOrigin - valPrev - prevRawPos,
                                    xOrigin + barWidth / 2.0 + pos, yOrigin - val1 - pos);
                        }
                        ls.addElement(new Rect(rect));
                        firstMember = false;
                    } else {
                        rect = new Rect(xOrigin + barWidth / 2.0 + prevRawPos, yOrigin - valPrev - prevRawPos,
                                xOrigin + barWidth / 2.0 + pos, yOrigin - val1 - pos);
                    }
                } else if (!nullVal) {
                    if (lastNull) {
                        rect = new Rect(xOrigin + barWidth / 2.0 + pos, yOrigin - val1 - pos,
                                xOrigin + barWidth / 2.0 + pos, yOrigin - val1 - pos);
                    } else {
                        rect = new Rect(xOrigin + barWidth / 2.0 + prevRawPos, yOrigin - valPrev - prevRawPos,
                                xOrigin + barWidth / 2.0 + pos, yOrigin - val1 - pos);
                    }
                    ls.addElement(new Rect(rect));
                } else {
                    rect = new Rect(xOrigin + barWidth / 2.0 + prevRawPos, yOrigin - valPrev - prevRawPos,
                            xOrigin + barWidth / 2.0 + pos, yOrigin - val1 - pos);
                    firstMember = true;
                }
            } else if (!grouped && !skipped) {
                if (!nullVal) {
                    if (firstMember) {
                        rect = new Rect(xOrigin + barWidth / 2.0 + pos, yOrigin - barWidth / 2.0 - val1,
                                xOrigin + barWidth / 2.0 + pos, yOrigin - barWidth / 2.0 - val1);
                    } else if (lastNull && ls.count() > 0) {
                        rect = new Rect(((Rect) ls.elementAt(ls.count() - 1)).right,
                                ((Rect) ls.elementAt(ls.count() - 1)).bottom,
                                xOrigin + barWidth / 2.0 + pos, yOrigin - barWidth / 2.0 - val1);
                    } else {
                        rect = new Rect(xOrigin + barWidth / 2.0 + prevRawPos, yOrigin - barWidth / 2.0 - valPrev,
                                xOrigin + barWidth / 2.0 + pos, yOrigin - barWidth / 2.0 - val1);
                    }
                    ls.addElement(new Rect(rect));
                    firstMember = false;
                } else {
                    rect = new Rect(xOrigin + barWidth / 2.0 + prevRawPos, yOrigin - barWidth / 2.0 - valPrev,
                            xOrigin + barWidth / 2.0 + pos, yOrigin - barWidth / 2.0 - val1);
                }
            } else if (!nullVal) {
                if (lastNull) {
                    rect = new Rect(xOrigin + barWidth / 2.0 + pos, yOrigin - barWidth / 2.0 - val1,
                            xOrigin + barWidth / 2.0 + pos, yOrigin - barWidth / 2.0 - val1);
                } else {
                    rect = new Rect(xOrigin + barWidth / 2.0 + prevRawPos, yOrigin - barWidth / 2.0 - valPrev,
                            xOrigin + barWidth / 2.0 + pos, yOrigin - barWidth / 2.0 - val1);
                }
                ls.addElement(new Rect(rect));
            } else {
                rect = new Rect(xOrigin + barWidth / 2.0 + prevRawPos, yOrigin - barWidth / 2.0 - valPrev,
                        xOrigin + barWidth / 2.0 + pos, yOrigin - barWidth / 2.0 - val1);
                firstMember = true;
            }

            // Whisker ends come from the high and low offsets; a NaN or non-positive offset gives
            // NaN, meaning no whisker.
            y1 = settings.highAt(colIndex);
            if (Double.isNaN(y1) || y1 <= 0) {
                y1 = Double.NaN;
            } else {
                y1 = scaleValueVertical(maxSecondary, val + y1, minSecondary);
                y1 = OZ.maxDouble(y1, 0);
                // Each end is pushed at least iValue away from the point on its own side before
                // conversion to screen y. Example: maxVal 4 gives iValue 5, and with val1 100 and
                // a scaled high of 97 on an increasing axis, min(97, 95) keeps 95, so y1 = yOrigin
                // − 95.
                if (increasingSecondary) {
                    y1 = OZ.minDouble(y1, val1 - iValue);
                } else {
                    y1 = OZ.maxDouble(y1, val1 + iValue);
                }
                y1 = yOrigin - y1;
            }

            y2 = settings.lowAt(colIndex);
            if (Double.isNaN(y2) || y2 <= 0) {
                y2 = Double.NaN;
            } else {
                y2 = scaleValueVertical(maxSecondary, val - y2, minSecondary);
                y2 = OZ.maxDouble(y2, 0);
                if (increasingSecondary) {
                    y2 = OZ.maxDouble(y2, val1 + iValue);
                } else {
                    y2 = OZ.minDouble(y2, val1 - iValue);
                }
                y2 = yOrigin - y2;
            }

            text = createStyle(colIndex, val);

            PointMarker obj2;
            // Codes other than 40 and 440 use GuideLines, which carry the segment and both
            // whiskers; 40 and 440 use a plain marker at the segment end, which is the current
            // point.
            if (kind != 40 && kind != 440) {
                obj2 = new GuideLines(colIndex, rect,
                        y1,
                        y2,
                        yOrigin, options.getColor(colIndex),
                        options, text, options.getStrokeStyle(1));
            } else {
                obj2 = new PointMarker(colIndex, new Point2(rect.right, rect.bottom),
                        yOrigin, options.getColor(colIndex),
                        options, text, options.getStrokeStyle(1));
            }

            // Only the line codes start visible, and missing rows are then hidden regardless of
            // code.
            obj2.setVisible(line);
            obj2.updatePosition();
            if (horizontal && !increasing) {
                coveredItems.shapes.add(obj2);
                if (nullVal)
                    obj2.setVisible(false);
            } else {
                coveredItems.add(obj2);
                if (nullVal) {
                    obj2.setVisible(false);
                } else {
                    if (hasMarkers)
                        shapes.add(obj2);
                }
            }

            // Previous-point state for the next row's segment is recorded for every row not
            // dropped, including missing ones at their parked value. That is why the bridging
            // branches read the end of the last stored segment instead.
            prevRawPos = pos;
            valPrev = val1;
            lastNull = nullVal;
        }
        // horizontal markers are added in reverse order
        if (horizontal && !increasing) {
            for (int c = coveredItems.shapes.count() - 1; c > -1; c--) {
                coveredItems.add((ChartElement)
                        coveredItems.shapes.elementAt(c));
                if (hasMarkers
                        && ((ChartElement) coveredItems.shapes
                        .elementAt(c)).isVisible()) {
                    shapes.add((ChartLabel) coveredItems.shapes
                            .elementAt(c));
                }
            }
        }
        // Codes 0, 5, 610 and 615 draw the stored segments as a polyline, and 40 and 440 draw them
        // with width barWidth. Any other code, including 2, returns only the markers as a
        // PointSeries.
        switch (kind) {
            case 0:
            case 5:
            case 610:
            case 615:
                return new PolylineSeries(colIndex, ls,
                        options.getColor(colIndex), options, coveredItems,
                        settings.getTooltip(colIndex));
            case 40:
            case 440:
                return new BarSeries(colIndex, ls,
                        options.getColor(colIndex), barWidth, options, coveredItems,
                        settings.getTooltip(colIndex));
            default:
                return new PointSeries(colIndex, options.getColor(colIndex), options,
                        coveredItems, settings.getTooltip(colIndex));
        }
    }

}
