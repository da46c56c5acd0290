/*
 * Turns the rows of each data series into a ConnectedBand: an area polygon with optional per-step
 * quads, two end caps, and an EdgeMarker for each point. layoutBars resets one running total per
 * point for each sign group and finds the last series in each group. It then builds a band per
 * series with createSegment, links each band to the one before it, and adds them all to
 * canvas.layerH before the optional stack layout pass. createSegment applies the cumulative and
 * percent options to every value before turning it into coordinates.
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

public class ColumnSeriesShape extends AxisChartPainter
{

    /**
     * Highest series index whose category is zero or more, or -1 if there is none; recomputed at
     * the start of each layoutBars and read by createSegment in percent mode.
     */
    protected int positiveIndex;
    protected int negativeIndex;

    public ColumnSeriesShape(BaseCanvas canvas, TextSettings matrix, ChartContainer renderer, ChartLayers layers, ShapeList shapeList)
    {
        super(canvas, matrix, renderer, layers, shapeList);

        // cumulative and percent charts stack their series
        layoutMode = options.isCumulative() || options.isPercent() ? 2 : 0;
    }

    @Override
    protected boolean isStacked()
    {
        // Only bar placement 1 counts as stacked; this shifts grouped offsets by half a row group
        // in createSegment.
        int val = options.getBarPlacement();
        if (val == 1)
        {
            return true;
        }
        if (val == 2)
        {
            return false;
        }
        return false;
    }

    @Override
    protected void drawOverlay(Dimensions size)
    {
        layoutBars(size);
    }

    /**
     * Rebuilds canvas.layerH.shapes from scratch on every call. Series with a value below zero
     * stack on their own totals, apart from the series at or above zero, so the two groups never
     * add into each other.
     */
    protected void layoutBars(Dimensions size)
    {
        int series = settings.getColumnCount();


        if (series < 1)
        {
            return;
        }

        // One running total per point slot, sized by initialized and zeroed below, so every layout
        // starts stacking from zero.
        DoubleArray positiveValues = new DoubleArray(initialized);

        positiveValues.setLength(initialized);

        DoubleArray negativeValues = new DoubleArray(initialized);
        negativeValues.setLength(initialized);

        // Baseline in canvas coordinates, measured from the bottom of the size, less the plot
        // bottom, bottom margin and start offset.
        double baseY = size.height - plotBounds.bottom - bottomMargin - getStartOffset();

        int startIndex = 0;
        double x = plotBounds.left + leftMargin;
        double barSize = span;

        for (int j = 0; j < initialized; j++)
        {
            positiveValues.set(j, 0D);
            negativeValues.set(j, 0D);

        }

        positiveIndex = -1;
        negativeIndex = -1;

        // Since i only grows, each index ends up holding the last series of its sign group.
        for (int i = 0; i < series; i++)
        {
            boolean positive = settings.getCategory(i) < 0 ? false : true;

            if (positive)
            {
                if (positiveIndex < i)
                {
                    positiveIndex = i;
                }
            }
            else
            {
                if (negativeIndex < i)
                {
                    negativeIndex = i;
                }
            }

        }

        // A fresh list, so bands from an earlier layout are not carried over into this one.
        canvas.layerH.shapes = new ObjectList(ChartElement.class);

        for (int i = 0; i < series; i++)
        {
            ChartItem shape;

            boolean positive = settings.getCategory(i) < 0 ? false : true;

            if (positive)
            {
                // Each series adds into the totals array of its own sign group; both paths pass
                // fill as true.
                shape = createSegment(size, series, i, positiveValues,
                    baseY, x, true, barSize);
            }
            else
            {
                shape = createSegment(size, series, i, negativeValues,
                    baseY, x, true, barSize);

            }

            // createSegment returns null for a series with fewer than two area points, and such a
            // series gets no band.
            if (shape != null)
            {
                canvas.layerH.shapes.add(shape);
            }
        }

        Point2 origin = null;
        Point2 finalPoint = null;

        // link each band to the one created before it
        for (int i = canvas.layerH.shapes.size() - 1; i > -1; i--)
        {
            ConnectedBand band = (ConnectedBand) canvas.layerH.shapes.get(i);

            if (i > 0)
            {
                ConnectedBand next = (ConnectedBand) canvas.layerH.shapes.get(i - 1);
                band.mergeWith(next);
            }

        }

        // Each band is added to the layer only after all of them have been linked.
        for (int i = 0; i < canvas.layerH.shapes.count(); i++)
        {
            ChartElement shape = (ChartElement) canvas.layerH.shapes.get(i);

            canvas.layerH.add(shape);

        }

        // The stack layout pass runs only after every shape is in canvas.layerH.
        if (needsStackLayout())
        {
            StackLayout.layoutAll(settings, canvas.layerH,
                                  false, x, x + size.width - plotBounds.right - labelExtent, false);

        }
    }

    /**
     * Reads one series row by row and builds its band, or returns null when fewer than two area
     * points come out. When labels are enabled, the visible markers are added to shapes.
     */
    protected ChartItem createSegment(Dimensions size, int series, int index, DoubleArray totals, double baseY,
                                      double x, boolean fill, double width)
    {
        setSide(settings.getCategory(index));

        boolean positive = settings.getCategory(index) < 0 ? false : true;
        boolean labels = options.isLabelEnabled();
        boolean last = index == series - 1;

        ObjectList polygons = null;

        if (fill)
        {
            polygons = new ObjectList(Polygon.class);
        }

        ObjectList areaPoints = new ObjectList(Point2.class);

        Point2 origin = null;
        Point2 finalPoint = null;
        double y = 0;
        double offset = 0;
        double sumX = 0;
        int pointIndex = -1;
        int rowCount = 0;
        int step = 1;

        // Grouped positions start at unit times the point count and grow by unit times the row
        // count for each row.
        if (grouped)
        {
            sumX += unit * settings.getPointCount();
        }
        else
        {
            settings.getPointCount();
        }

        double xValue = 0;
        double scaledY;
        boolean emptyFlag = false;
        ConnectedBand shape = null;
        ChartStyle style = null;

        PieceList columnSet = new PieceList();

        if (horizontal && !increasing)
        {
			columnSet.shapes = new ObjectList(ChartElement.class);
        }

        // Runs while settings reports a positive row count; that count also sizes the grouped step
        // below.
        while ((rowCount = settings.getRowCount()) > 0)
        {
            // The index is incremented before any continue, so a skipped row still uses up its
            // totals slot and later rows stay aligned.
            pointIndex++;
            emptyFlag = false;
            scaledY = settings.getScaledValue(index);

            if (!grouped)
            {
                xValue = settings.currentValue();
                if (Double.isNaN(xValue))
                {
                    continue;
                }
            }

            // A missing value becomes an empty point placed at the axis end, maxSecondary when the
            // secondary axis increases and minSecondary otherwise; it is not added to totals, and
            // its marker is hidden.
            if (Double.isNaN(scaledY))
            {
                emptyFlag = true;
                if (increasingSecondary)
                {
                    scaledY = maxSecondary;
                }
                else
                {
                    scaledY = minSecondary;
                }
            }

            // Cumulative mode draws the running total for this point slot rather than the raw
            // value.
            if (options.isCumulative())
            {
                if (!emptyFlag)
                {
                    totals.set(pointIndex, totals.get(pointIndex) + scaledY);
                }

                scaledY = totals.get(pointIndex);

                y = scaleValueVertical(maxSecondary, scaledY, minSecondary);

            }
            else
            {
                if (options.isPercent())
                {
                    if (!emptyFlag)
                    {
                        // Values become shares of the absolute sum for their sign, e.g. 30 out of
                        // 120 is 25; a zero sum makes the point empty, though the unscaled value
                        // is still added to the total.
                        double scaleTotal = settings.absoluteSum(positive ? 1 : -1);
                        if (scaleTotal == 0D)
                        {
                            emptyFlag = true;
                        }
                        else
                        {
                            scaledY = scaledY / scaleTotal * 100;

                        }

                        totals.set(pointIndex, totals.get(pointIndex) + scaledY);
                    }

                    scaledY = totals.get(pointIndex);

                    // The last series of each sign group is set to exactly 100 when the axis
                    // starts at 0, so the top of that stack ends at the full scale.
                    if (index == positiveIndex || index == negativeIndex)
                    {
                        if (minSecondary == 0D)
                        {
                            scaledY = 100D;
                        }
                    }

                    y = scaleValueVertical(maxSecondary, scaledY, minSecondary);
                }
                else
                {
                    y = scaleValueVertical(maxSecondary, scaledY, minSecondary);
                }
            }

            // Negative scaled positions are clamped to 0.
            y = OZ.maxDouble(y, 0D);

            if (grouped)
            {
                // e.g. unit 10 and 3 points give sumX 30; with dataMax 100 and 2 rows an
                // increasing axis gives offset 70, or 60 when stacked, and sumX then becomes 50.
                if (increasing)
                {
                    offset = dataMax - sumX;

                    if (isStacked())
                    {
                        offset -= unit * rowCount / 2D;
                    }
                }
                else
                {
                    offset = sumX;

                    if (isStacked())
                    {
                        offset += unit * rowCount / 2D;
                    }
                }

                sumX += unit * rowCount;
            }
            else
            {
                // Without grouping, the point sits at the scaled x value, clamped to zero or more.
                offset = OZ.maxDouble(scaleValue(dataMax, xValue, dataMin), 0D);
            }

            Point2 point = null;

            // A horizontal point sits one band width above the offset line; a vertical one takes
            // its value along x from the left edge.
            if (horizontal)
            {
                point = new Point2(x + y + offset, baseY - width - offset);
            }
            else
            {
                point = new Point2(x + y, baseY - offset);
            }

            // Outside grouping, an empty point adds nothing to the area outline.
            if (grouped || !emptyFlag)
            {
                if (horizontal)
                {
                    // Before the first value point, a start point is placed on the baseline at the
                    // same offset.
                    if (areaPoints.size() == 0)
                    {
                        areaPoints.addElement(new Point2(x + offset, baseY - width - offset));
                    }

                    areaPoints.addElement(new Point2(point));

                    // Each step after the first becomes a quad joining the last two area points to
                    // copies moved down by the band width.
                    if (fill && pointIndex > 0)
                    {
                        Point2[] points = new Point2[4];

                        int count = areaPoints.size();

                        points[0] = new Point2(((Point2) areaPoints.get(count - 2)).x, ((Point2) areaPoints.get(count - 2)).y);
                        points[1] = new Point2(((Point2) areaPoints.get(count - 1)).x, ((Point2) areaPoints.get(count - 1)).y);
                        points[2] = new Point2(((Point2) areaPoints.get(count - 1)).x, ((Point2) areaPoints.get(count - 1)).y + width);
                        points[3] = new Point2(((Point2) areaPoints.get(count - 2)).x, ((Point2) areaPoints.get(count - 2)).y + width);

                        Polygon poly = new Polygon(points, 4);
                        polygons.add(poly);
                    }
                }
                else
                {
                    if (areaPoints.size() == 0)
                    {
                        areaPoints.add(new Point2(x, baseY - offset));
                    }

                    areaPoints.add(new Point2(point));

                    // Vertical bands get their depth diagonally: copies of the last two points
                    // moved by (+width, -width).
                    if (fill && pointIndex > 0)
                    {
                        Point2[] points = new Point2[4];

                        int count = areaPoints.size();

                        points[0] = new Point2(((Point2) areaPoints.get(count - 2)).x, ((Point2) areaPoints.get(count - 2)).y);
                        points[1] = new Point2(((Point2) areaPoints.get(count - 1)).x, ((Point2) areaPoints.get(count - 1)).y);
                        points[2] = new Point2(((Point2) areaPoints.get(count - 1)).x + width, ((Point2) areaPoints.get(count - 1)).y - width);
                        points[3] = new Point2(((Point2) areaPoints.get(count - 2)).x + width, ((Point2) areaPoints.get(count - 2)).y - width);

                        Polygon poly = new Polygon(points, 4);
                        polygons.add(poly);
                    }
                }
            }

            style = createStyle(index, scaledY);

            // Moves the marker to the middle of the band's depth.
            if (horizontal)
            {
                point.y += width / 2D;
            }
            else
            {
                point.x += width / 2D;
                point.y -= width / 2D;
            }

            EdgeMarker badge = new EdgeMarker(index, point, x,
                                              options.getBarColor(index),
                                              options, style, options.getLineWidth(1));

            badge.setFlipped(false);
            badge.updatePosition();

            // For horizontal, non-increasing charts the markers are held back so that the loop
            // below can add them in reverse order.
            if (horizontal && !increasing)
            {
                columnSet.shapes.add(badge);

                if (emptyFlag)
                {
                    badge.setVisible(false);

                }
            }
            else
            {
                columnSet.add(badge);

                if (emptyFlag)
                {
                    badge.setVisible(false);
                }
                else
                {
                    // Only visible markers get a label.
                    if (labels)
                    {
                        shapes.add(badge);
                    }
                }
            }

        }

        if (horizontal && !increasing)
        {
            // Walking backwards adds markers in reverse row order, and only visible ones are added
            // as labels.
            for (int i = columnSet.shapes.size() - 1; i > -1; i--)
            {
                columnSet.add((ChartElement) columnSet.shapes.elementAt(i));

                if (labels)
                {
                    ChartElement badge = (ChartElement) columnSet.shapes.elementAt(i);

                    if (badge.isVisible())
                    {
                        shapes.add((ChartLabel) columnSet.shapes.elementAt(i));
                    }
                }
            }
        }

        // Closes the outline by going back to the start line at the height of the last point.
        int count = areaPoints.size();
        if (horizontal)
        {
            if (count != 0)
            {
                areaPoints.add(new Point2(x + offset, ((Point2) areaPoints.get(count - 1)).y));
            }
        }
        else
        {
            if (count != 0)
            {
                areaPoints.add(new Point2(x, ((Point2) areaPoints.get(count - 1)).y));
            }
        }

        int r = areaPoints.size();

        // The two end caps are depth quads at the first and last ends of the outline; which end
        // becomes poly and which poly2 depends on increasing.
        if (r > 1)
        {
            if (horizontal)
            {
                Point2[] points2 = new Point2[4];
                // The horizontal cap spans from the end point to the x of its neighbour and is one
                // width deep.
                Point2 p1 = (Point2) areaPoints.get(!increasing ? r - 1 : 0);
                double x2 = ((Point2) areaPoints.get(!increasing ? r - 2 : 1)).x;

                points2[0] = new Point2(p1.x, p1.y);
                points2[1] = new Point2(p1.x, p1.y + width);
                points2[2] = new Point2(x2, p1.y + width);
                points2[3] = new Point2(x2, p1.y);

                Polygon poly = new Polygon(points2, 4);

                Point2[] points = new Point2[4];

                p1 = (Point2) areaPoints.get(increasing ? r - 1 : 0);
                x2 = ((Point2) areaPoints.get(increasing ? r - 2 : 1)).x;

                points[0] = new Point2(p1.x, p1.y);
                points[1] = new Point2(p1.x, p1.y + width);
                points[2] = new Point2(x2, p1.y + width);
                points[3] = new Point2(x2, p1.y);

                Polygon poly2 = new Polygon(points, 4);

                shape = new ConnectedBand(index, new Polygon(areaPoints,
                                              areaPoints.size()),
                                          poly, poly2, polygons, options.getBarColor(index),
                                          this.options, columnSet, settings.getTooltip(index), true);

            }
            else
            {
                Point2[] points2 = new Point2[4];

                // The vertical cap runs from the end point to its neighbour and is slanted by
                // (+width, -width).
                Point2 p1 = (Point2) areaPoints.get(!increasing ? 0 : r - 1);
                double x2 = ((Point2) areaPoints.get(!increasing ? 1 : r - 2)).x;

                points2[0] = new Point2(p1.x, p1.y);
                points2[1] = new Point2(p1.x + width, p1.y - width);
                points2[2] = new Point2(x2 + width, p1.y - width);
                points2[3] = new Point2(x2, p1.y);

                Polygon poly = new Polygon(points2, 4);

                Point2[] points = new Point2[4];

                p1 = (Point2) areaPoints.get(increasing ? 0 : r - 1);
                x2 = ((Point2) areaPoints.get(increasing ? 1 : r - 2)).x;

                points[0] = new Point2(p1.x, p1.y);
                points[1] = new Point2(p1.x + width, p1.y - width);
                points[2] = new Point2(x2 + width, p1.y - width);
                points[3] = new Point2(x2, p1.y);

                Polygon poly2 = new Polygon(points, 4);

                shape = new ConnectedBand(index, new Polygon(areaPoints,
                                              areaPoints.size()),
                                          poly, poly2, polygons, options.getBarColor(index),
                                          this.options, columnSet, settings.getTooltip(index), true);
            }
        }

        origin = null;
        finalPoint = null;

        return shape;
    }

}
