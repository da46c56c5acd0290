/*
 * Builds the band shapes of a bar-style series chart. drawOverlay first finds the last
 * non-negative and the last negative column, which percent stacking reads, then picks a layout by
 * chart type. Each layout calls buildSeries once per column. buildSeries walks the rows, scales
 * each value (plain, stacked or percent-stacked) into plot coordinates, and collects outline
 * points, a four-point face between neighbouring rows, two end caps and a marker per row, then
 * wraps them in a ConnectedBand. Running per-row totals live in two DoubleArrays, and each
 * column's category sign chooses which one it uses.
 */
package app.client.shape.chart;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import game.client.util.TextSettings;

public class BarSeriesRenderer extends AxisChartPainter {
    protected int lastPositiveIndex;
    protected int lastNegativeIndex;

    public BarSeriesRenderer(BaseCanvas canvas, TextSettings textSettings, ChartContainer container, ChartLayers options, ShapeList chart) {
        super(canvas, textSettings, container, options, chart);
        layoutMode = (this.options.isStacked() == true || this.options.isPercentStacked() == true) ? 2 : 0;
        // 444 lays its series side by side across the plot, each running back over the rows
        horizontal |= this.options.getChartType() == 444;
    }

    /** 44 reserves its series' depth, as the base layout's type list has it (LAYOUT_MODE is unset). */
    @Override
    protected boolean usesCompactLayout() {
        return options.getChartType() == 44;
    }

    @Override
    protected boolean isStacked() {
        // Category alignment 1 counts as stacked; 2 and every other value do not. When this is
        // true, buildSeries centres each grouped row by moving it half a row's width.
        int direction = options.getCategoryAlignment();
        if (direction == 1) {
            return true;
        } else if (direction == 2) {
            return false;
        } else {
            return false;
        }
    }

    /** The bands stand upright: values on the plot height. */
    @Override
    protected boolean isTurned() {
        return false;
    }

    @Override
    protected void drawOverlay(Dimensions bounds2D) {
        int columns = settings.getColumnCount();
        if (columns < 1) {
            return;
        }
        // Both indexes start at -1, so when no column has a given sign, no column index matches it
        // in buildSeries' percent check.
        lastPositiveIndex = -1;
        lastNegativeIndex = -1;
        for (int i = 0; i < columns; ++i) {
            // A category of 0 counts as non-negative. Example: categories [3, -1, 2, -4] give
            // lastPositiveIndex 2 and lastNegativeIndex 3.
            boolean p = !(settings.getCategory(i) < 0);
            if (p == true) {
                if (lastPositiveIndex < i) {
                    lastPositiveIndex = i;
                }
            } else if (lastNegativeIndex < i) {
                lastNegativeIndex = i;
            }
        }
        // 44 gives overlapped depth planes, 444 gives bands spread across the width, and any other
        // type gives clustered bands from one origin.
        if (options.getChartType() == 44) {
            layoutOverlapped(bounds2D);
        } else if (options.getChartType() == 444) {
            layoutStacked(bounds2D);
        } else {
            layoutClustered(bounds2D);
        }
    }

    /**
     * Builds every band from one origin with the plot span as depth and collects them in
     * layerH.shapes. It merges each band with the one before it, adds all bands to the layer, and
     * then runs the stack layout if needed.
     */
    protected void layoutClustered(Dimensions bounds2D) {
        ChartItem shape = null;
        int columns = settings.getColumnCount();
        if (columns < 1) {
            return;
        }
        DoubleArray positiveY = new DoubleArray(initialized);
        DoubleArray negativeY = new DoubleArray(initialized);
        // baseX is the plot's left edge plus the left extent and start offset. baseY turns the
        // plot's bottom margin into a y measured down from the top of bounds2D, less the extent.
        double baseX = plotBounds.left + leftExtent + getStartOffset();
        double baseY = bounds2D.height - plotBounds.bottom - extent;
        int offsetIdx = 0;
        double groupingWidth = span;
        // Every row's running total starts at zero; initialized sets both the array size and how
        // many rows are cleared.
        for (int i = 0; i < initialized; ++i) {
            positiveY.set(i, 0.0);
            negativeY.set(i, 0.0);
        }
        canvas.layerH.shapes = new ObjectList(ChartElement.class);
        for (int i = 0; i < columns; ++i) {
            // The next line inverts the flag, so here a non-negative category uses positiveY and a
            // negative one uses negativeY.
            boolean useMinimum = settings.getCategory(i) < 0;
            useMinimum = !useMinimum;
            if (useMinimum == true) {
                shape = buildSeries(bounds2D, columns, i, positiveY, baseX, baseY, true, groupingWidth);
            } else {
                shape = buildSeries(bounds2D, columns, i, negativeY, baseX, baseY, true, groupingWidth);
            }
            if (shape != null) {
                canvas.layerH.shapes.addItem(shape);
            }
        }
        Polygon lastCutOff = null;
        Polygon firstCutOff = null;
        // each band is merged with the band built before it
        for (int i = canvas.layerH.shapes.size()-1; i > -1; --i) {
            // The cast requires every collected shape to be a ConnectedBand, which is what
            // buildSeries returns. The walk goes from last to first.
            ConnectedBand c = (ConnectedBand)canvas.layerH.shapes.get(i);
            if (i > 0) {
                ConnectedBand c2 = (ConnectedBand)canvas.layerH.shapes.get(i-1);
                c.mergeWith(c2);
            }
        }
        for (int i = 0; i < canvas.layerH.shapes.count(); ++i) {
            canvas.layerH.add((ChartElement)canvas.layerH.shapes.get(i));
        }
        if (needsStackLayout() == true) {
            // The stack layout runs over the whole layer only after every band is in it, between
            // the plot top and baseY.
            StackLayout.layoutAll(settings, canvas.layerH, true, plotBounds.top, baseY, false);
        }
    }

    /**
     * Gives each column its own depth plane. Column i moves right and up by (depth + pad) times
     * the number of columns after it, so the last column sits at the origin and the first sits
     * farthest back. Example: 3 columns, depth 10, pad 2 put column 0 at +24 x and -24 y, column 1
     * at +12 and -12, and column 2 at 0.
     */
    protected void layoutOverlapped(Dimensions bounds2D) {
        ChartItem shape = null;
        int columns = settings.getColumnCount();
        if (columns < 1) {
            return;
        }
        DoubleArray positiveY = new DoubleArray(initialized);
        DoubleArray negativeY = new DoubleArray(initialized);
        int offsetIdx = 0;
        for (int i = 0; i < initialized; ++i) {
            positiveY.set(i, 0.0);
            negativeY.set(i, 0.0);
        }
        double groupingWidth = options.getBarDepth();
        for (int i = 0; i < columns; ++i) {
            double baseX = plotBounds.left + leftExtent + getStartOffset() + (groupingWidth+pad)*(columns-i-1);
            double baseY = bounds2D.height - plotBounds.bottom - extent - (groupingWidth+pad)*(columns-i-1);
            // In this layout a negative category uses positiveY and a non-negative one uses
            // negativeY.
            boolean useMinimum = settings.getCategory(i) < 0;
            if (useMinimum == true) {
                shape = buildSeries(bounds2D, columns, i, positiveY, baseX, baseY, true, groupingWidth);
            } else {
                shape = buildSeries(bounds2D, columns, i, negativeY, baseX, baseY, true, groupingWidth);
            }
            if (shape != null) {
                canvas.layerH.add(shape);
            }
        }
    }

    protected void layoutStacked(Dimensions bounds2D) {
        int columns = settings.getColumnCount();
        if (columns < 1) {
            return;
        }
        DoubleArray positiveY = new DoubleArray(initialized);
        DoubleArray negativeY = new DoubleArray(initialized);
        ChartItem shape = null;
        int offsetIdx = 0;
        for (int i = 0; i < initialized; ++i) {
            positiveY.set(i, 0.0);
            negativeY.set(i, 0.0);
        }
        double baseY = bounds2D.height - plotBounds.bottom - extent;
        // The usable width is the bounds less the plot margins, extents, start and end offsets and
        // span. It is cut into 3*columns-1 units: each band takes two units, with a one-unit gap
        // after it except the last. Example: usable width 290 with 3 columns gives a unit of 36.25
        // and bands 72.5 wide starting at 0, 108.75 and 217.5.
        double groupingWidth = (bounds2D.width - plotBounds.right - plotBounds.left - leftExtent - rightExtent - getStartOffset() - getEndOffset() - span)/(3*columns-1);
        double groupingWidth2 = groupingWidth*2.0;
        for (int i = 0; i < columns; ++i) {
            double baseX = plotBounds.left + leftExtent + getStartOffset() + (groupingWidth2+groupingWidth)*i;
            boolean useMinimum = settings.getCategory(i) < 0;
            if (useMinimum == true) {
                shape = buildSeries(bounds2D, columns, i, positiveY, baseX, baseY, true, groupingWidth2);
            } else {
                shape = buildSeries(bounds2D, columns, i, negativeY, baseX, baseY, true, groupingWidth2);
            }
            if (shape != null) {
                canvas.layerH.add(shape);
            }
        }
    }

    /**
     * Turns column idx into one band and returns it, or returns null when no row added an outline
     * point. The loop ends only once settings.getRowCount() returns 0 or less; nothing in this
     * method advances the rows itself. scaleValues keeps running totals per row index across
     * calls, which is how stacking carries from one column to the next.
     */
    protected ChartItem buildSeries(Dimensions bounds2D, int columns, int idx, DoubleArray scaleValues, double x0, double y0, boolean anchor, double groupingWidth) {
        setSide(settings.getCategory(idx));
        boolean isPositive = settings.getCategory(idx) < 0 ? false : true;
        boolean addEvents = options.isEventEnabled();
        boolean drawSeries = (idx == columns-1);
        ObjectList shapeImages = null;
        // Face polygons are collected only when anchor is set; every caller in this class passes
        // true.
        if (anchor == true) {
            shapeImages = new ObjectList(Polygon.class);
        }
        ObjectList displayRecord = new ObjectList(Point2.class);
        double runningX = 0;
        double value = 0;
        double lastValue = 0;
        double diffX = 0;
        int dataIndex = -1;
        int stride = 1;
        // In grouped mode, runningX starts at unit times the point count and grows by
        // unit*rowCount per row. Otherwise x comes from each row's value.
        if (grouped == true) {
            runningX += unit*settings.getPointCount();
        } else {
            settings.getPointCount();
        }
        PieceList shapeSettings2 = new PieceList();
        // For a horizontal layout in decreasing order, markers are held in shapeSettings2.shapes
        // and added after the loop in reverse.
        if (horizontal == true && increasing == false) {
            shapeSettings2.shapes = new ObjectList(ChartElement.class);
        }
        int rowCount;
        while ((rowCount = settings.getRowCount()) > 0) {
            ++dataIndex;
            // get value
            double yVal = settings.getScaledValue(idx);
            // rows without a category position are skipped
            if (grouped == false) {
                value = settings.currentValue();
                if (Double.isNaN(value) == true) {
                    continue;
                }
            }
            // check for missing data
            boolean isMissing = Double.isNaN(yVal);
            // A missing value is drawn at one end of the secondary axis: at the maximum when that
            // axis increases, otherwise at the minimum. Its marker is hidden further down.
            if (isMissing == true) {
                if (increasingSecondary == true) {
                    yVal = maxSecondary;
                } else {
                    yVal = minSecondary;
                }
            }
            // calculate y
            double scaled;
            // Stacked: the column's value is added into the row's running total and the total is
            // plotted, so a missing value leaves the total where the earlier columns put it.
            // Example: a total of 5 plus a value of 3 plots 8.
            if (options.isStacked() == true) {
                if (isMissing == false) {
                    scaleValues.set(dataIndex, scaleValues.get(dataIndex)+yVal);
                }
                yVal = scaleValues.get(dataIndex);
                scaled = scaleValueVertical(maxSecondary, scaleValues.get(dataIndex), minSecondary);
            } else if (options.isPercentStacked() == true) {
                // Percent-stacked: the value becomes its percentage of the row's absolute sum for
                // its sign and is then added to the running total. A zero sum marks the point
                // missing. Example: value 20 with sum 80 adds 25.
                if (isMissing == false) {
                    double comp = settings.absoluteSum((isPositive == true) ? 1 : -1);
                    if (comp == 0) {
                        isMissing = true;
                    } else {
                        yVal = (yVal/comp)*100.0;
                    }
                    scaleValues.set(dataIndex, scaleValues.get(dataIndex)+yVal);
                }
                yVal = scaleValues.get(dataIndex);
                // When the axis minimum is 0, the last column of either sign is pinned to exactly
                // 100, whatever the running sum adds up to.
                if ((idx == lastPositiveIndex || idx == lastNegativeIndex) && minSecondary == 0) {
                    yVal = 100.0;
                }
                scaled = scaleValueVertical(maxSecondary, yVal, minSecondary);
            } else {
                scaled = scaleValueVertical(maxSecondary, yVal, minSecondary);
            }
            // Negative scaled heights clamp to 0, so no point is placed below the baseline y0.
            double bottom = OZ.maxDouble(scaled, 0.0);
            if (grouped == true) {
                // Increasing axes count x back from dataMax; decreasing ones count forward from
                // runningX. With isStacked, half the row's width is taken off or added. Example:
                // unit 4, runningX 8, rowCount 2, decreasing and stacked give diffX 12, and
                // runningX then becomes 16.
                if (increasing == true) {
                    diffX = dataMax-runningX;
                    if (isStacked() == true) {
                        diffX -= unit*rowCount/2.0;
                    }
                } else {
                    diffX = runningX;
                    if (isStacked() == true) {
                        diffX += unit*rowCount/2.0;
                    }
                }
                runningX += unit*rowCount;
            } else {
                // Ungrouped x scales the row's own value between dataMin and dataMax.
                diffX = scaleValue(dataMax, value, dataMin);
            }
            // A horizontal point moves diagonally by diffX (right and up), is shifted right by the
            // band depth and is raised by the scaled height. An upright point moves right by diffX
            // and up by the scaled height.
            Point2 m_pt = (horizontal == true) ? new Point2(x0+groupingWidth+diffX, y0-bottom-diffX) : new Point2(x0+diffX, y0-bottom);
            // Outside grouped mode, a missing row adds no outline point.
            if (grouped == true || isMissing == false) {
                if (horizontal == true) {
                    // The first outline point opens the band at baseline height beneath the first
                    // row.
                    if (displayRecord.size() == 0) {
                        displayRecord.addItem(new Point2(x0+groupingWidth+diffX, y0-diffX));
                    }
                    displayRecord.addItem(new Point2(m_pt));
                    if (anchor == true && dataIndex > 0) {
                        // The face joins the previous and current outline points and reaches back
                        // to the left by the band depth.
                        Point2[] points = new Point2[4];
                        int numPoints = displayRecord.size();
                        points[0] = new Point2(((Point2)displayRecord.get(numPoints-2)).x, ((Point2)displayRecord.get(numPoints-2)).y);
                        points[1] = new Point2(((Point2)displayRecord.get(numPoints-1)).x, ((Point2)displayRecord.get(numPoints-1)).y);
                        points[2] = new Point2(((Point2)displayRecord.get(numPoints-1)).x-groupingWidth, ((Point2)displayRecord.get(numPoints-1)).y);
                        points[3] = new Point2(((Point2)displayRecord.get(numPoints-2)).x-groupingWidth, ((Point2)displayRecord.get(numPoints-2)).y);
                        shapeImages.append(new Polygon(points, 4));
                    }
                } else {
                    if (displayRecord.size() == 0) {
                        displayRecord.addItem(new Point2(x0+diffX, y0));
                    }
                    displayRecord.addItem(new Point2(m_pt));
                    if (anchor == true && dataIndex > 0) {
                        // Upright faces reach back diagonally, groupingWidth to the right and
                        // groupingWidth up.
                        Point2[] points = new Point2[4];
                        int numPoints = displayRecord.size();
                        points[0] = new Point2(((Point2)displayRecord.get(numPoints-2)).x, ((Point2)displayRecord.get(numPoints-2)).y);
                        points[1] = new Point2(((Point2)displayRecord.get(numPoints-1)).x, ((Point2)displayRecord.get(numPoints-1)).y);
                        points[2] = new Point2(((Point2)displayRecord.get(numPoints-1)).x+groupingWidth, ((Point2)displayRecord.get(numPoints-1)).y-groupingWidth);
                        points[3] = new Point2(((Point2)displayRecord.get(numPoints-2)).x+groupingWidth, ((Point2)displayRecord.get(numPoints-2)).y-groupingWidth);
                        shapeImages.append(new Polygon(points, 4));
                    }
                }
            }
            // create series marker
            ChartStyle theme = createStyle(idx, yVal);
            // The marker sits halfway through the band's depth: left by half the depth when
            // horizontal, right and up by half when upright.
            Point2 curr_pt = (horizontal == true) ? new Point2(m_pt.x-groupingWidth/2.0, m_pt.y) : new Point2(m_pt.x+groupingWidth/2.0, m_pt.y-groupingWidth/2.0);
            PointMarker point = new PointMarker(idx, curr_pt, y0, options.getSeriesStyle(idx), options, theme, options.getMarkerType(1));
            point.setVisible(isMissing == false);
            point.updatePosition();
            // These markers are added after the loop in reverse, so the continue here also skips
            // event registration, which happens there for visible markers.
            if (horizontal == true && increasing == false) {
                shapeSettings2.shapes.addItem(point);
                if (isMissing == true) {
                    point.setVisible(false);
                }
                continue;
            }
            shapeSettings2.add(point);
            // disable marker, or add to events
            if (isMissing == true) {
                point.setVisible(false);
                continue;
            }
            if (addEvents == true) {
                shapes.add(point);
            }
        }
        if (horizontal == true && increasing == false) {
            // Adds the held-back markers last to first and registers only the visible ones for
            // events.
            for (int i = shapeSettings2.shapes.size()-1; i > -1; --i) {
                shapeSettings2.add((ChartElement)shapeSettings2.shapes.itemAt(i));
                if (addEvents == true) {
                    if (((ChartElement)shapeSettings2.shapes.itemAt(i)).isVisible() == true) {
                        shapes.add((ChartLabel)shapeSettings2.shapes.itemAt(i));
                    }
                }
            }
        }
        // Closes the outline at the baseline under its last point; in the horizontal case this
        // uses y0 minus the last row's diffX.
        int numPoints = displayRecord.size();
        if (horizontal == true) {
            if (numPoints != 0) {
                displayRecord.addItem(new Point2(((Point2)displayRecord.get(numPoints-1)).x, y0-diffX));
            }
        } else {
            if (numPoints != 0) {
                displayRecord.addItem(new Point2(((Point2)displayRecord.get(numPoints-1)).x, y0));
            }
        }
        numPoints = displayRecord.size();
        ConnectedBand shape = null;
        if (numPoints > 1) {
            if (horizontal == true) {
                // The end caps are two four-point rectangles, one at each end of the outline. Each
                // spans from that end point to its neighbour's y and is one depth wide; increasing
                // decides which end becomes the first cap.
                Point2[] cuttoffPoints1 = new Point2[4];
                Point2 tpt = (Point2)displayRecord.get((increasing == false) ? numPoints-1 : 0);
                double diff_y = ((Point2)displayRecord.get((increasing == false) ? numPoints-2 : 1)).y;
                cuttoffPoints1[0] = new Point2(tpt.x, tpt.y);
                cuttoffPoints1[1] = new Point2(tpt.x-groupingWidth, tpt.y);
                cuttoffPoints1[2] = new Point2(tpt.x-groupingWidth, diff_y);
                cuttoffPoints1[3] = new Point2(tpt.x, diff_y);
                Point2[] cuttoffPoints2 = new Point2[4];
                tpt = (Point2)displayRecord.get((increasing == true) ? numPoints-1 : 0);
                diff_y = ((Point2)displayRecord.get((increasing == true) ? numPoints-2 : 1)).y;
                cuttoffPoints2[0] = new Point2(tpt.x, tpt.y);
                cuttoffPoints2[1] = new Point2(tpt.x-groupingWidth, tpt.y);
                cuttoffPoints2[2] = new Point2(tpt.x-groupingWidth, diff_y);
                cuttoffPoints2[3] = new Point2(tpt.x, diff_y);
                shape = new ConnectedBand(idx, new Polygon((Point2[])displayRecord.toArray(), displayRecord.size()), new Polygon(cuttoffPoints1, 4), new Polygon(cuttoffPoints2, 4), shapeImages, options.getSeriesStyle(idx), options, shapeSettings2, settings.getTooltip(idx));
            } else {
                // Upright caps slant like the faces: their far side is shifted right and up by the
                // depth.
                Point2[] cuttoffPoints1 = new Point2[4];
                Point2 tpt = (Point2)displayRecord.get((increasing == false) ? 0 : numPoints-1);
                double diff_y = ((Point2)displayRecord.get((increasing == false) ? 1 : numPoints-2)).y;
                cuttoffPoints1[0] = new Point2(tpt.x, tpt.y);
                cuttoffPoints1[1] = new Point2(tpt.x+groupingWidth, tpt.y-groupingWidth);
                cuttoffPoints1[2] = new Point2(tpt.x+groupingWidth, diff_y-groupingWidth);
                cuttoffPoints1[3] = new Point2(tpt.x, diff_y);
                Point2[] cuttoffPoints2 = new Point2[4];
                tpt = (Point2)displayRecord.get((increasing == true) ? 0 : numPoints-1);
                diff_y = ((Point2)displayRecord.get((increasing == true) ? 1 : numPoints-2)).y;
                cuttoffPoints2[0] = new Point2(tpt.x, tpt.y);
                cuttoffPoints2[1] = new Point2(tpt.x+groupingWidth, tpt.y-groupingWidth);
                cuttoffPoints2[2] = new Point2(tpt.x+groupingWidth, diff_y-groupingWidth);
                cuttoffPoints2[3] = new Point2(tpt.x, diff_y);
                shape = new ConnectedBand(idx, new Polygon((Point2[])displayRecord.toArray(), displayRecord.size()), new Polygon(cuttoffPoints1, 4), new Polygon(cuttoffPoints2, 4), shapeImages, options.getSeriesStyle(idx), options, shapeSettings2, settings.getTooltip(idx));
            }
        }
        Point2 last_pt = null;
        return shape;
    }
}
