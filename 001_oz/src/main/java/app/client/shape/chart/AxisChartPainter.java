/*
 * Lays out and paints an axis chart. layoutChart sets the depth offset span, has the base
 * AxisLayout lay out the axes, and then drawPlotArea adds the frame, bands, walls, grid, ticks,
 * labels, titles and guide marks as shapes on the canvas layers. The primary value axis (dataMin,
 * dataMax, unit, steps) runs vertically, so its ticks, labels and grid lines are placed by y along
 * the left inner edge. The secondary axes run horizontally along the bottom (side 1) and top (side
 * -1) edges. setSide swaps the shared secondary fields (minSecondary, maxSecondary, maxBound,
 * stepsSecondary and others), so scaling against a side must follow setSide for that side. span is
 * zero unless the layout mode is compact or the chart is rotated, and every diagonal depth shift
 * below is a multiple of it.
 */
package app.client.shape.chart;

import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;
import game.client.util.CalendarEngine;
import game.client.util.TextSettings;

/**
 Axis Chart Renderer

 * Calculate geometry of chart
 * Draw axis and labels
 * Draw plot area, grid and reference lines
 <p>
 */

public class AxisChartPainter extends AxisLayout
{
    /**
     * Hands every collaborator to AxisLayout unchanged. The painting methods below reach the
     * canvas, settings and options through fields inherited from that base class.
     */
    public AxisChartPainter(BaseCanvas baseCanvas, TextSettings settings, ChartContainer cont, ChartLayers layers,
                            ShapeList legend)
    {
        super(baseCanvas, settings, cont, layers, legend);
    }

    // layout modes whose depth grows with the column count
    protected boolean usesCompactLayout()
    {
        // Decides compact mode from the layout mode code alone, and only the listed codes return
        // true. Both layoutChart and drawReferenceCurve branch on this answer, so adding a code
        // here changes the computed depth and the diagonal guide marks together.
        switch (options.getLayoutMode())
        {
            case 71:
            case 272:
            case 274:
            case 276:
            case 40:
            case 44:
                return true;
        }
        // Any code not listed falls through to false, so those charts take the rotated or zero
        // span rule in layoutChart.
        return false;
    }

    /**
     * Sets span before layoutAxis, drawPlotArea and drawOverlay run, because all three read
     * it. Calling them before this assignment would lay out with the previous pass's depth.
     */
    @Override
    public void layoutChart(Dimensions dim)
    {
        // Clears the settings cache before any settings query in this pass, so the column count
        // read for span, and every read the drawing steps make afterwards, starts from the current
        // state.
        settings.clearCache();
        // span comes from one of three rules. Compact modes derive it from bar depth and column
        // count, rotated charts take the marker size, and every other chart uses 0, which turns
        // each span shift in the drawing code into a no-op.
        if (usesCompactLayout())
        {
            // The gap between columns is half the bar depth. Example: depth 10 gives a step of 5.
            pad = options.getBarDepth() / 2.0;
            // The depth covers every column plus the gaps between them, with no trailing gap.
            // Example: depth 10, step 5, 3 columns gives (10 + 5) * 3 - 5 = 40. With 0 columns
            // the result is -step.
            span = (options.getBarDepth() + pad) * settings.getColumnCount() - pad;
        }
        else if (options.isRotated())
            span = options.getMarkerSize();
        else
            span = 0;
        // Axis layout runs with the new span already in place and before either drawing step, as
        // the note on this method requires.
        layoutAxis(dim, true);
        // drawPlotArea adds every axis shape for this pass. drawOverlay has an empty body in this
        // class and runs last, so a subclass override adds its shapes after the whole plot area.
        drawPlotArea(dim);
        drawOverlay(dim);
    }


    /**
     * Builds the plot in a fixed order: the optional frame, then range bands, walls and
     * references, grid, the secondary axes' ticks, labels and titles, the primary axis's ticks,
     * labels and titles, and finally the compact-mode guide marks. Several steps call setSide,
     * which rewrites shared scale fields. A step that reads the secondary fields without calling
     * setSide therefore sees whichever side the step before it left active.
     */
    protected void drawPlotArea(Dimensions dim)
    {
        // The frame is only drawn when hasFrame is set. Rotated charts need the slanted depth
        // edges, so the two modes build different shapes.
        if (options.hasFrame())
        {
            if (options.isRotated())
            {
                // The six points outline the front face and the slanted depth edges. Points 0 and
                // 5 are shifted by span at the top-left, and points 2 and 3 at the
                // bottom-right, so the outline closes around the depth.
                Point2[] points = new Point2[6];
                // Point 0 starts at the left inner edge, span below the top inner edge, and point
                // 1 drops straight down to the bottom inner edge.
                points[0] = new Point2(plotBounds.left + leftMargin, plotBounds.top + topMargin + span);
                points[1] = new Point2(plotBounds.left + leftMargin,
                                       dim.height - plotBounds.bottom - bottomMargin);

                // Points 2 to 4 cut the bottom-right corner by span and climb the right inner
                // edge, which sits labelExtent in from the right bound. Example: width 500, right
                // 10, labelExtent 40 and span 20 put point 2 at x 430 and points 3 and 4 at x 450.
                points[2] = new Point2(dim.width - plotBounds.right - labelExtent - span,
                                       dim.height - plotBounds.bottom - bottomMargin);
                points[3] = new Point2(dim.width - plotBounds.right - labelExtent,
                                       dim.height - plotBounds.bottom - bottomMargin - span);
                points[4] = new Point2(dim.width - plotBounds.right - labelExtent,
                                       plotBounds.top + topMargin);
                points[5] = new Point2(plotBounds.left + leftMargin + span,
                                       plotBounds.top + topMargin);
                // The outline is filled with the frame fill style and goes to layerJ, the same
                // layer that most bands, walls and grid lines use.
                canvas.layerJ.add(new ToggleShape(options, points, 6, options.getFillStyle()));
            }
            else
            {
                // A flat frame is a plain rectangle over the same four inner edges, with no span
                // shifts.
                canvas.layerJ.add(new Polyline(new Rect(plotBounds.left + leftMargin,
                                                        plotBounds.top + topMargin,
                                                        dim.width - plotBounds.right - labelExtent,
                                                        dim.height - plotBounds.bottom - bottomMargin),
                                               options.getFillStyle(),
                                               options));
            }
        }

        // Bands, walls and references are added to the layers before the grid, so grid shapes
        // added later to the same layer come after them in that layer's list.
        drawRangeBands(dim);
        drawAxisSeries(dim);
        drawGrid(dim);

        // The first three calls work along the bottom inner edge with side 1 (or its mirrored
        // fallback). The three after them work along the top inner edge with side -1.
        drawYLeftTicks(dim);
        drawYLeftLabels(dim);
        drawYLeftTitles(dim);
        drawYRightTicks(dim);
        drawYRightLabels(dim);
        drawYRightTitles(dim);

        // The primary axis's ticks, labels and titles come next, all placed by y along the left
        // inner edge.
        drawXTicks(dim);
        drawXLabels(dim);
        drawXTitles(dim);

        // Added last. It contributes shapes only when usesCompactLayout returns true.
        drawReferenceCurve(dim);
    }

    /**
     * Labels the primary axis along the left inner edge, each right-aligned 2 pixels left of xPos.
     * Grouped charts label categories plane by plane from settings. Other charts label date, log
     * or linear values derived from dataMin, dataMax and steps, and then add a base label when
     * needed.
     */
    protected void drawXLabels(Dimensions dim)
    {
        // With the grid hidden, no primary labels are added at all, including the base label.
        if (!options.isGridVisible())
            return;
        double xPos = plotBounds.left + leftMargin;
        // In flat overlapping charts the labels move right to the maxBound position of the
        // secondary axes. Each present side's maxBound is scaled into an x. NaN stands for an
        // absent side or a value that did not scale, and a result equal to xPos adds nothing. The
        // largest remaining x wins. Example: xPos 50, side 1 at 170 and side -1 absent give x1 170
        // and x2 NaN, so xPos becomes 170.
        if (!options.isRotated() && options.isOverlapping())
        {
            // Both start as NaN so the comparisons below skip any side that is not present.
            double x1 = Double.NaN;
            double x2 = Double.NaN;
            if (settings.hasCategory(1))
            {
                // setSide swaps in that side's maxSecondary, minSecondary and maxBound, so it must run before
                // each scaling call.
                setSide(1);
                x1 = xPos + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
            }
            if (settings.hasCategory(-1))
            {
                setSide(-1);
                x2 = xPos + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
            }
            // Starting at 0 means only a positive candidate can replace xPos. With no candidate,
            // the labels stay at the left inner edge.
            double x = 0;
            if (!Double.isNaN(x1) && x1 != xPos)
                x = OZ.maxDouble(x, x1);
            if (!Double.isNaN(x2) && x2 != xPos)
                x = OZ.maxDouble(x, x2);
            if (x > 0)
                xPos = x;
        }

        // Grouped charts label categories. Planes are walked from 0 up to getDefaultCount minus 1,
        // and each plane's labels form one column. Each later column moves left by the width of
        // the plane before it. Example: plane widths 40 and 30 make plane 0's labels end at xPos -
        // 2 and plane 1's at xPos - 42.
        if (grouped)
        {
            // Labels start at the bottom inner edge raised by the start offset, the same origin
            // the grouped tick and grid code uses.
            double yPos = dim.height - plotBounds.bottom - bottomMargin - getStartOffset();
            // labelEvery is the tick step, handed to getValueCount for each segment of a plane.
            int labelEvery = options.getTickStep();
            // The number of planes. A value above 1 switches on per-plane widths, column shifts
            // and separator lines.
            int lastSeries = settings.getDefaultCount();
            int column = 1;
            // The separator list is only created for more than one plane. It is only touched when
            // plane > 0, which needs at least two planes, so it is never used while null.
            ObjectList lines = null;
            if (lastSeries > 1)
                lines = new ObjectList(Rect.class);
            // The template label from options is copied before rotation or wrapping is changed, so
            // those changes are made on the copy. Every label below is in turn a copy of this
            // model.
            ChartTextShape model = ((ChartTextShape) options.labels.get(6)).copy();
            // Rotation takes precedence. A rotated label keeps its wrapping setting, and only
            // unrotated labels turn wrapping off under isLabelNoWrap.
            if (options.isLabelRotated())
                model.setRotation(45);
            else if (options.isLabelNoWrap())
                model.setAutoWrap(false);

            for (int plane = 0; plane < lastSeries; plane++)
            {
                // Points settings at this plane before any per-plane query.
                settings.resetTo(plane);
                // An unsupported plane adds no labels. With several planes it still moves xPos
                // left by its width, so the planes after it keep their columns.
                if (!settings.isSupported())
                {
                    if (lastSeries > 1)
                        xPos -= settings.getValueArray().get(plane);
                    continue;
                }
                // need to keep track of stacked values
                settings.getPointCount();
                // value is the running y position inside this plane. Each segment moves it by unit
                // * labelHeight.
                double value = yPos;
                // Reversed axes start from the far end, so the running position is moved up by
                // dataMax.
                if (increasing)
                    value -= dataMax;
                int type;
                // getValueCount yields a positive count for each segment and 0 when the plane is
                // exhausted, which ends the loop. The count, kept in type, also shifts unstacked
                // labels and separators below.
                while ((type = settings.getValueCount(labelEvery)) > 0)
                {
                    // labelHeight is the number of ticks the segment covers, as settings reports
                    // for this count.
                    int labelHeight = settings.scaleIndex(type);

                    // A fresh copy per segment keeps text and size from one label out of the next.
                    ChartTextShape label = model.copy();
                    label.setText(settings.getFirstLine());
                    // The label's name holds the raw value, while its visible text is the first
                    // line from settings.
                    label.setName(settings.currentRawValue());
                    // A label spans as many ticks as its segment. Example: unit 20 and length
                    // 3 give height 60.
                    label.setHeight(unit * labelHeight);
                    label.getOffset(renderContext, 51);
                    // With several planes a label is as wide as its plane's column. A single plane
                    // uses the common labelWidth.
                    if (lastSeries > 1)
                        label.setWidth(settings.getValueArray().get(plane));
                    else
                        label.setWidth(labelWidth);
                    // Stacked segments keep value at the segment's lower edge while the label is
                    // drawn. Reversed axes start dataMax higher and move down by the segment
                    // first. Other axes draw first and move up afterwards.
                    if (isStacked())
                    {
                        if (increasing)
                            value += unit * labelHeight;
                        // Right-aligns the label 2 pixels left of xPos.
                        label.setX(xPos - 2 - label.getWidth());
                        // Rotated labels take the segment's middle as y. Unrotated labels are
                        // centered in it. Example: value 300, unit 20, labelHeight 3 and label
                        // height 14 give y = 300 - (60 + 14) / 2 = 263, centering the label in the
                        // segment from 240 to 300, while a rotated label gets 270.
                        if (options.isLabelRotated())
                            label.setY(value - unit * labelHeight / 2.0);
                        else
                            label.setY(value - (unit * labelHeight + label.getHeight()) / 2.0);
                        canvas.layerC.add(label);
                        // From the second plane on, two separators mark the segment's lower and
                        // upper edges. They start at xPos - 2 and run right across the previous
                        // plane's column width.
                        if (plane > 0)
                        {
                            lines.add(new Rect(xPos - 2, value,
                                               xPos - 2 + settings.getValueArray().get(plane - 1), value));
                            lines.add(new Rect(xPos - 2, value - unit * labelHeight,
                                               xPos - 2 + settings.getValueArray().get(plane - 1), value - unit *
                                               labelHeight));
                        }
                        // Non-reversed stacked axes move up by the segment after drawing it.
                        if (!increasing)
                            value -= unit * labelHeight;
                    }
                    else
                    {
                        // Unstacked segments center the label over labelHeight - type ticks
                        // instead of the full segment. Example: unit 20, labelHeight 3, type 1 and
                        // label height 14 give y = value - (40 + 14) / 2 = value - 27.
                        label.setX(xPos - 2 - label.getWidth());
                        if (options.isLabelRotated())
                            label.setY(value - unit * (labelHeight - type) / 2.0);
                        else
                            label.setY(value - (unit * (labelHeight - type) + label.getHeight()) / 2.0);
                        canvas.layerC.add(label);
                        if (plane > 0)
                        {
                            // Unstacked separators sit half a count of ticks outside the label
                            // span: the lower one at value + unit * type / 2, and the upper one at
                            // value - unit * (labelHeight - type) - unit * type / 2.
                            lines.add(new Rect(xPos - 2, value + unit * type / 2.0,
                                               xPos - 2 + settings.getValueArray().get(plane - 1),
                                               value + unit * type / 2.0));
                            lines.add(new Rect(xPos - 2, value - unit * (labelHeight - type) - unit * type /
                                               2.0,
                                               xPos - 2 + settings.getValueArray().get(plane - 1),
                                               value - unit * (labelHeight - type) - unit * type / 2.0));
                        }
                        // Unstacked segments move after drawing in both directions: down for
                        // reversed axes and up otherwise.
                        if (increasing)
                            value += unit * labelHeight;
                        else
                            value -= unit * labelHeight;
                    }
                }
                // Moves the next plane's column left by this plane's width.
                if (lastSeries > 1)
                    xPos -= settings.getValueArray().get(plane);
            }
            // Drops the model after its last copy.
            model = null;
            // Returns settings to plane 0, so code that runs after this method and reads settings
            // starts from the first plane.
            settings.resetTo(0);
            // All separators of all planes go out together as one light gray stroke on layerJ.
            if (lastSeries > 1)
                canvas.layerJ.add(new StrokeShape(lines, OZ.rgb(192, 192, 192), 255, 1, 0, options));
        }
        else
        {
            // Non-grouped charts label values. Date axes step a calendar, log axes label each
            // decade power, and linear axes label tick 0 and every labelEvery-th tick. Date and
            // linear axes then add a base label at minBound if no tick label already showed it.
            double yPos = dim.height - plotBounds.bottom - bottomMargin - getStartOffset();
            int labelEvery = options.getTickStep();
            // position is the index of the next labelled tick after 0. drawn records whether some
            // tick label already shows minBound.
            int position = labelEvery;
            boolean drawn = false;
            ChartTextShape model = ((ChartTextShape) options.labels.get(6)).copy();
            if (options.isLabelRotated())
                model.setRotation(45);
            else if (options.isLabelNoWrap())
                model.setAutoWrap(false);
            // scaled is filled only for log axes, and it feeds both the label height and the
            // decade loop below.
            double scaled = 0;
            double w = 0;

            // Log axes get one label per decade, so the model's height is one decade's share of
            // the axis height.
            if (logPrimary)
            {
                // The number of whole decades inside the range. Example: dataMin 2, dataMax 5000 gives
                // floor(3.70) - ceil(0.30) = 3 - 1 = 2.
                scaled = Math.floor(Math.log10(dataMax)) - Math.ceil(Math.log10(dataMin));
                double height = unit * steps;
                // Example: unit 10, steps 30 and 2 decades give a label height of 150. With 0
                // decades the full 300 is kept, which also avoids dividing by 0.
                if (scaled != 0) height = height / scaled;
                model.setHeight(height);
            }
            else
                model.setHeight(unit * labelEvery);

            // Axis type 3 is stepped through CalendarEngine, starting at dataMin, instead of using
            // arithmetic steps.
            if (options.getAxisType() == 3)
            {
                // A string-typed template gets a date format pattern. The model is changed before
                // any copy is taken, so every date label uses it.
                if (model.getDataType().equals("STRING"))
                    model.setFormatPattern("d_yyyy-MM-dd");
                // A new engine is built in the chart's locale for each call, so date stepping
                // never carries over between passes.
                CalendarEngine cal;
                // generate date series at base values
                cal = new CalendarEngine(options.locale);
                // The engine is seeded with dataMin truncated to a long.
                cal.setTime(((long) dataMin));

                // Only labelled ticks advance the calendar, and each advance covers labelEvery
                // steps, so the engine's value stays matched to tick t. Example: steps 10 and
                // labelEvery 5 label ticks 0, 5 and 10 with three successive calendar values.
                for (int t = 0; t <= steps; t++)
                {
                    if (t == 0 || t == position)
                    {
                        // Each label is its own copy of the model.
                        ChartTextShape label = model.copy();
                        // The engine value is both the label text and the value scaled to the
                        // label's y.
                        double timeValue = cal.nextValue();
                        label.setText(OZ.doubleToString(timeValue));
                        label.getOffset(renderContext, 51);
                        label.setWidth(labelWidth);
                        label.setX(xPos - 2 - label.getWidth());
                        // Rotated labels put their top at the tick. Unrotated labels are centered
                        // on it by subtracting half their height.
                        if (options.isLabelRotated())
                            label.setY(yPos - scaleValue(dataMax, timeValue, dataMin));
                        else
                            label.setY(yPos - label.getHeight() / 2.0 - scaleValue(dataMax, timeValue, dataMin));
                        canvas.layerC.add(label);
                        // An exact match between minBound and a labelled value suppresses the
                        // extra base label further down.
                        if (minBound == timeValue)
                            drawn = true;
                        // The time step from options is cast to int before advancing, so any
                        // fractional part is dropped.
                        cal.advance((int) options.getTimeStepValue(), labelEvery);
                        // position starts at labelEvery, so it is not advanced at t == 0. After
                        // each later label it moves one labelEvery ahead.
                        if (t != 0)
                            position += labelEvery;
                    }
                }
                // Drops the engine once the last label is placed.
                cal = null;
            }
            else if (logPrimary)
            {
                // One label per decade power, from 10^ceil(log10 dataMin) up through scaled further
                // decades.
                for (int t = 0; t <= scaled; t++)
                {
                    // t runs from 0 through scaled inclusive, giving scaled + 1 labels. With
                    // dataMin 2 and dataMax 5000 that is three labels.
                    ChartTextShape model1 = model.copy();
                    // Example: dataMin 2, t 0..2 gives 10, 100, 1000.
                    double v = Math.pow(10.0, Math.ceil(Math.log10(dataMin)) + t);
                    model1.setText(OZ.doubleToString(v));
                    model1.getOffset(renderContext, 51);
                    model1.setWidth(labelWidth);

                    // scaleValue turns the decade value into the label's distance above yPos.
                    double value = scaleValue(dataMax, v, dataMin);

                    // The label is right-aligned 2 pixels left of xPos, like every other primary
                    // label.
                    model1.setX(xPos - 2 - model1.getWidth());
                    if (options.isLabelRotated())
                        model1.setY(yPos - value);
                    else
                        model1.setY(yPos - model1.getHeight() / 2.0 - value);
                    canvas.layerC.add(model1);
                }

            }
            else
            {
                // Linear labels: t runs from 0 through steps, and only t == 0 and the indices
                // reached through position get a label. Example: steps 10 and labelEvery 4 label
                // ticks 0, 4 and 8.
                for (int t = 0; t <= steps; t++)
                {
                    if (t == 0 || t == position)
                    {
                        // Each label is a fresh copy of the model.
                        ChartTextShape label = model.copy();
                        // Linear label value. Example: step 5, dataMin 10, t 4 gives 30.
                        label.setText(OZ.doubleToString(dataSpan * t + dataMin));
                        label.getOffset(renderContext, 51);
                        label.setWidth(labelWidth);
                        label.setX(xPos - 2 - label.getWidth());
                        if (options.isLabelRotated())
                        {
                            // For reversed axes tick t is drawn where tick steps - t would
                            // normally sit.
                            if (increasing)
                                label.setY(yPos - unit * (steps - t));
                            else
                                label.setY(yPos - (unit * t));
                        }
                        else
                        {
                            // Unrotated labels are centered on the tick. Reversed axes count from
                            // the top, as in the rotated case.
                            if (increasing)
                                label.setY(yPos - label.getHeight() / 2.0 - unit * (steps - t));
                            else
                                label.setY(yPos - label.getHeight() / 2.0 - unit * t);
                        }
                        canvas.layerC.add(label);
                        // Uses an exact double comparison. A minBound that falls between labelled
                        // ticks, or differs only by rounding, leaves drawn false and gets the
                        // extra base label.
                        if (minBound == dataSpan * t + dataMin)
                            drawn = true;
                        // position moves on only after labels past the first, because it already
                        // equals labelEvery at t == 0.
                        if (t != 0)
                            position += labelEvery;
                    }
                }
            }

            // need to add base label
            if (!logPrimary)
            {
                // Log axes never get the base label. When no tick label matched minBound, one more
                // label is placed at minBound's scaled position, following the same alignment
                // rules as the tick labels.
                if (!drawn)
                {
                    ChartTextShape label = model.copy();
                    label.setText(OZ.doubleToString(minBound));
                    label.getOffset(renderContext, 51);
                    label.setWidth(labelWidth);
                    label.setX(xPos - 2 - label.getWidth());
                    if (options.isLabelRotated())
                        label.setY(yPos - scaleValue(dataMax, minBound, dataMin));
                    else
                        label.setY(yPos - label.getHeight() / 2.0 - scaleValue(dataMax, minBound, dataMin));
                    canvas.layerC.add(label);
                }
            }

            // Drops the model after its last copy.
            model = null;
        }
    }

    /**
     * Titles for side 1. Nothing is added when side 1 is absent. The top-title flag draws template
     * 4 with the Y label near the plot's right inner edge, and the left-title flag draws template
     * 5 with the footer centered below the plot.
     */
    protected void drawYLeftTitles(Dimensions dim)
    {
        if (!settings.hasCategory(1))
            return;

        ChartTextShape title;
        if (options.hasLeftTopTitle())
        {
            // Each title is a copy, so positions and texts never change the template in options.
            title = ((ChartTextShape) options.labels.get(4)).copy();
            title.setText(settings.getYLabel());
            title.getOffset(renderContext, 51);
            // The title starts 3 pixels right of the right inner edge, pulled back by half the
            // depth, and is vertically centered on the bottom inner edge.
            title.setX(dim.width - plotBounds.right - labelExtent + 3 - span / 2.0);
            title.setY(dim.height - plotBounds.bottom - bottomMargin - title.getHeight() / 2.0);
            canvas.layerA.add(title);
            // The name is set on the same object that was just added to layerA.
            title.setName("OZ_YLeftAxisTopTitle");
        }
        if (options.hasLeftTitle())
        {
            title = ((ChartTextShape) options.labels.get(5)).copy();
            title.setText(settings.getFooter());
            title.getOffset(renderContext, 51);
            // Centers the title across the inner width: the left inner edge plus half of the inner
            // width minus the title width. Example: inner width 400 and title width 80 give an
            // offset of 160.
            title.setX(plotBounds.left + leftMargin + (dim.width -
                                                       plotBounds.left - plotBounds.right - labelExtent -
                                                       leftMargin -
                                                       title.getWidth()) / 2.0);
            // The title's top sits at dim.height - plotBounds.bottom, below the bottomMargin band.
            title.setY(dim.height - plotBounds.bottom);
            canvas.layerA.add(title);
            title.setName("OZ_YLeftAxisLeftTitle");

        }
    }

    /**
     * Titles for side -1, controlled by the same two flags as side 1. The top-title flag puts the
     * unit text just right of the right inner edge, centered on the top inner edge. The left-title
     * flag centers the format text across the plot, above plotBounds.top.
     */
    protected void drawYRightTitles(Dimensions dim)
    {
        if (!settings.hasCategory(-1))
            return;

        ChartTextShape title;
        if (options.hasLeftTopTitle())
        {
            title = ((ChartTextShape) options.labels.get(4)).copy();
            title.setText(settings.getUnit());
            title.getOffset(renderContext, 51);
            // Unlike side 1, this x is not pulled back by span.
            title.setX(dim.width - plotBounds.right - labelExtent + 3);
            title.setY(plotBounds.top + topMargin - title.getHeight() / 2.0);
            canvas.layerB.add(title);
            title.setName("OZ_YRightAxisTopTitle");
        }
        if (options.hasLeftTitle())
        {
            title = ((ChartTextShape) options.labels.get(5)).copy();
            title.setText(settings.getFormat());
            title.getOffset(renderContext, 51);
            title.setX(plotBounds.left + leftMargin + (dim.width -
                                                       plotBounds.left - leftMargin - labelExtent - plotBounds.right -
                                                       title.getWidth()) / 2.0);
            // The title's bottom sits on plotBounds.top, so its top is one title height above it.
            title.setY(plotBounds.top - title.getHeight());
            canvas.layerB.add(title);
            title.setName("OZ_YRightAxisRightTitle");
        }
    }

    /**
     * Titles for the primary axis. Template 2 carries the note text above the plot near the left,
     * and template 3 carries the X label at the left bound, vertically centered on the plot. No
     * side check applies here.
     */
    protected void drawXTitles(Dimensions dim)
    {
        ChartTextShape title;
        if (options.hasRightTopTitle())
        {
            title = ((ChartTextShape) options.labels.get(2)).copy();
            title.setText(settings.getNote());
            title.getOffset(renderContext, 51);
            // The title is centered on the x where leftMargin ends, but never starts left of
            // plotBounds.left. Example: leftMargin 30 and title width 80 give max(30 - 40, 0) = 0,
            // so x is plotBounds.left.
            title.setX(plotBounds.left + OZ.maxDouble((leftMargin - title.getWidth() / 2.0), 0.0));
            title.setY(plotBounds.top - title.getHeight());
            canvas.layerA.add(title);
            title.setName("OZ_XAxisRightTitle");

        }
        if (options.hasBottomTitle())
        {
            title = ((ChartTextShape) options.labels.get(3)).copy();
            title.setText(settings.getXLabel());
            title.getOffset(renderContext, 51);
            title.setX(plotBounds.left);
            // Vertically centered between the top and bottom inner edges, with 3 extra pixels.
            // Example: top 10, topMargin 20, height 500, bottom 10, bottomMargin 40 and title
            // height 20 give y = 30 + (500 - 10 - 10 - 40 - 20 + 3 - 20) / 2 = 231.5.
            title.setY(plotBounds.top + topMargin + (dim.height - plotBounds.top - plotBounds.bottom - bottomMargin - topMargin + 3 - title.getHeight()) / 2.0);
            canvas.layerA.add(title);
            title.setName("OZ_XAxisBottomTitle");

        }

    }

    /**
     * Ticks for the bottom secondary axis. Side 1 is used when present. A mirrored axis without
     * side 1 falls back to side -1's scale, and with neither the method returns before drawing
     * anything.
     */
    protected void drawYLeftTicks(Dimensions dim)
    {
        if (settings.hasCategory(1))
            setSide(1);
        else if (options.isYAxisMirrored())
            setSide(-1);
        else
            return;

        // Ticks sit on the bottom inner edge, with x measured from the left inner edge.
        double xPos = plotBounds.left + leftMargin;
        double yPos = dim.height - plotBounds.bottom - bottomMargin;
        // In flat, non-grouped charts with the axis at base, the tick row moves to the y where
        // minBound lands on the primary axis. A NaN or unchanged result keeps the bottom edge.
        if (!grouped && !options.isRotated() && options.isAxisAtBase())
        {
            double y = yPos - getStartOffset() - scaleValueChecked(dataMax, minBound, dataMin);
            if (!Double.isNaN(y) && y != yPos)
                yPos = y;
        }
        // Determine type of tick
        int tickStyle = options.getMajorStyle();
        // Major and minor tick styles are read once and shared by every tick call below.
        int tickStyleSmall = options.getMinorStyle();
        double xi = 0;
        // Log axes tick in three passes. The first adds minors of the partial decade below the
        // first whole power. The second adds a major at each whole power, with minors 2 to 9
        // inside every full decade. The third adds minors above the last power, up to
        // maxSecondary.
        if (logSecondary)
        {
            // The number of whole decades between minSecondary and maxSecondary, as in the X log axis.
            double scaled = Math.floor(Math.log10(maxSecondary)) - Math.ceil(Math.log10(minSecondary));
            // value starts one decade below the first full power. Example: minSecondary 3 gives value 1,
            // and the loop below ticks 3 through 9.
            double value = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) - 1);
            double x;
            for (int i = 2; i <= 9; i++)
            {
                // Skips minor ticks of the partial first decade that fall below minSecondary.
                if ((value * i) < minSecondary) continue;
                // x position of axis
                x = xPos + scaleValueVertical(maxSecondary, value * i, minSecondary);
                // Tick sizes from options are cast to int before drawing, so fractional sizes are
                // truncated.
                drawTick(options.getMinorTickShape(),
                         (int) options.getMinorTickSize(),
                         tickStyleSmall,
                         x,
                         yPos,
                         options.getMinorTickFill());
            }
            // Example: minSecondary 3 and maxSecondary 500 give one full decade. Majors go at 10
            // and 100, with minors 20 to 90 between them, after the first pass has drawn 3 to 9.
            for (int i = 0; i <= scaled; i++)
            {
                value = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) + i);
                // x position of axis
                x = xPos + scaleValueVertical(maxSecondary, value, minSecondary);
                // Large tick
                drawTick(options.getMajorTickShape(),
                         (int) options.getMajorTickSize(),
                         tickStyle,
                         x,
                         yPos,
                         options.getMajorTickFill());

                // The last power gets no minors here. The pass after the loop draws them so that
                // they can stop at maxSecondary.
                if (i < scaled)
                {
                    for (int k = 2; k <= 9; k++)
                    {
                        xi = xPos + scaleValueVertical(maxSecondary, value * k, minSecondary);
                        // Small tick (2-9)
                        drawTick(options.getMinorTickShape(),
                                 (int) options.getMinorTickSize(),
                                 tickStyleSmall,
                                 xi,
                                 yPos,
                                 options.getMinorTickFill());
                    }
                }
            }

            // draw vertical ticks on last decade
            if (scaled > 0)
            {
                // After the loop, value holds the last whole power, so this pass draws its
                // multiples up to maxSecondary. Example: last power 100 and maxSecondary 500 give
                // minors at 200 through 500. With 0 full decades the pass is skipped.
                for (int i = 2; i <= 9; i++)
                {
                    if ((value * i) > maxSecondary)
                        continue;
                    x = xPos + scaleValueVertical(maxSecondary, value * i, minSecondary);

                    drawTick(options.getMinorTickShape(),
                             (int) options.getMinorTickSize(),
                             tickStyleSmall,
                             x,
                             yPos,
                             options.getMinorTickFill());
                }

            }

        }
        else
        {
            // Linear axes draw a major tick at t == 0 and at every labelEvery-th tick, a minor
            // tick on every tickEvery-th tick counted from the last major, and nothing otherwise.
            // tickEvery is a modulo divisor, so it must not be 0.
            int labelEvery = options.getLabelEvery();
            int tickEvery = options.getMinorTickEvery();
            // count is the number of ticks since the last major, and position is the index of the
            // next major.
            int count = 0;
            int position = labelEvery;
            double x;
            // Reversed secondary axes count from the right inner edge less span, and others count
            // from xPos. Example: unitSecondary 25 and t 2 give xPos + 50, or the right edge minus
            // span minus 50 when reversed.
            for (int t = 0; t <= stepsSecondary; t++)
            {
                //
                // Right to left axis
                //
                if (increasingSecondary)
                    x = dim.width - plotBounds.right - span - labelExtent - unitSecondary * t;
                else
                    x = xPos + unitSecondary * t;

                // Example: labelEvery 4 and tickEvery 2. t 0 is major and count is 0. t 1 leaves
                // count 1. t 2 is minor with count 2. t 3 gives count 3. t 4 is major again. With
                // tickEvery 1, every non-major tick is a minor tick.
                if (t == 0 || t == position)
                {
                    drawTick(options.getMajorTickShape(),
                             (int) options.getMajorTickSize(),
                             tickStyle,
                             x,
                             yPos,
                             options.getMajorTickFill());

                    // position moves on only after majors past 0, since it already equals
                    // labelEvery at the start.
                    if (t != 0)
                        position += labelEvery;

                    // reset minor tick every count
                    count = 0;
                }
                else if (((count + 1) % tickEvery) == 0)
                {
                    count += 1;
                    drawTick(options.getMinorTickShape(),
                             (int) options.getMinorTickSize(),
                             tickStyleSmall,
                             x,
                             yPos,
                             options.getMinorTickFill());

                }
                else
                    count += 1;
            }
        }
        //
        // Draw base tick if necessary
        //
        double x = xPos + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
        // The base tick marks maxBound on the current side. It is skipped when the value does not
        // scale or lands exactly on xPos.
        if (!Double.isNaN(x) && x != xPos)
            drawTick(options.getMajorTickShape(),
                     (int) options.getMajorTickSize(),
                     tickStyle,
                     x,
                     yPos,
                     options.getMajorTickFill());
    }

    /**
     * Mirror of drawYLeftTicks along the top edge, shifted right by span. It uses
     * addTickLine, and side -1 is preferred.
     */
    protected void drawYRightTicks(Dimensions dim)
    {
        // Same selection as the bottom axis, but side -1 is preferred and side 1 is the mirrored
        // fallback.
        if (settings.hasCategory(-1))
            setSide(-1);
        else if (options.isYAxisMirrored())
            setSide(1);
        else
            return;

        double xPos = plotBounds.left + leftMargin + span;
        // Ticks here run along the top inner edge instead of the bottom.
        double yPos = plotBounds.top + topMargin;
        // Determine type of tick
        int tickStyle = options.getMajorStyle();
        int tickStyleSmall = options.getMinorStyle();
        double xi = 0;
        // Log ticks follow the same three passes as the bottom axis, with addTickLine in place of
        // drawTick and positions measured from the span-shifted xPos.
        if (logSecondary)
        {
            double scaled = Math.floor(Math.log10(maxSecondary)) - Math.ceil(Math.log10(minSecondary));
            double value = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) - 1);
            double x;
            for (int i = 2; i <= 9; i++)
            {
                if ((value * i) < minSecondary) continue;
                x = xPos + scaleValueVertical(maxSecondary, value * i, minSecondary);
                addTickLine(options.getMinorTickShape(),
                            (int) options.getMinorTickSize(),
                            tickStyleSmall,
                            x,
                            yPos,
                            options.getMinorTickFill());

            }
            for (int i = 0; i <= scaled; i++)
            {
                value = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) + i);
                x = xPos + scaleValueVertical(maxSecondary, value, minSecondary);
                // Large tick
                addTickLine(options.getMajorTickShape(),
                            (int) options.getMajorTickSize(),
                            tickStyle,
                            x,
                            yPos,
                            options.getMajorTickFill());

                if (i < scaled)
                {
                    for (int k = 2; k <= 9; k++)
                    {
                        xi = xPos + scaleValueVertical(maxSecondary, value * k, minSecondary);
                        addTickLine(options.getMinorTickShape(),
                                    (int) options.getMinorTickSize(),
                                    tickStyleSmall,
                                    xi,
                                    yPos,
                                    options.getMinorTickFill());
                    }
                }
            }

            // draw vertical ticks on last decade
            if (scaled > 0)
            {
                // As on the bottom axis, the closing pass reuses value, which now holds the last
                // whole power, and stops at maxSecondary.
                for (int i = 2; i <= 9; i++)
                {
                    if ((value * i) > maxSecondary) continue;
                    x = xPos + scaleValueVertical(maxSecondary, value * i, minSecondary);
                    addTickLine(options.getMinorTickShape(),
                                (int) options.getMinorTickSize(),
                                tickStyleSmall,
                                x,
                                yPos,
                                options.getMinorTickFill());

                }

            }

        }
        else
        {
            // Same counting as the bottom axis. The majors are labelEvery apart and the minors
            // tickEvery apart from the last major, so tickEvery must not be 0.
            int labelEvery = options.getLabelEvery();
            int tickEvery = options.getMinorTickEvery();
            int count = 0;
            int position = labelEvery;
            double x;
            // Same major/minor counting as the left axis. The reversed origin here does not
            // subtract span.
            for (int t = 0; t <= stepsSecondary; t++)
            {
                //
                // Right to left axis
                //
                if (increasingSecondary)
                    x = dim.width - plotBounds.right - labelExtent - unitSecondary * t;
                else
                    x = xPos + unitSecondary * t;

                // Example: labelEvery 4 and tickEvery 2 put majors at 0, 4 and 8 and minors at 2
                // and 6.
                if (t == 0 || t == position)
                {
                    addTickLine(options.getMajorTickShape(),
                                (int) options.getMajorTickSize(),
                                tickStyle,
                                x,
                                yPos,
                                options.getMajorTickFill());

                    if (t != 0)
                        position += labelEvery;

                    // reset minor tick every count
                    count = 0;
                }
                else if (((count + 1) % tickEvery) == 0)
                {
                    count += 1;
                    addTickLine(options.getMinorTickShape(),
                                (int) options.getMinorTickSize(),
                                tickStyleSmall,
                                x,
                                yPos,
                                options.getMinorTickFill());

                }
                else
                    count += 1;
            }
        }
        //
        // Draw base tick if necessary
        //
        double x = xPos + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
        // The base tick marks maxBound of the selected side. NaN, or a position equal to xPos
        // (which here already includes span), skips it.
        if (!Double.isNaN(x) && x != xPos)
            addTickLine(options.getMajorTickShape(),
                        (int) options.getMajorTickSize(),
                        tickStyle,
                        x,
                        yPos,
                        options.getMajorTickFill());
    }

    // draw 3D column guide marks along the depth diagonal
    protected void drawReferenceCurve(Dimensions dim)
    {
        // Guide marks exist only in compact modes. One short horizontal mark per column goes along
        // the depth diagonal, starting near the bottom-right and moving right and up by one depth
        // plus one gap per column.
        if (usesCompactLayout())
        {
            // Here the marker size is the bar depth, the same value layoutChart used for span and
            // pad.
            double markerSize = options.getBarDepth();
            // The first mark starts half a depth inside the front corner of the depth diagonal.
            double x = dim.width - plotBounds.right - labelExtent - span + markerSize / 2.0;
            // The first mark sits half a depth above the bottom inner edge.
            double y = dim.height - plotBounds.bottom - bottomMargin - markerSize / 2.0;
            int columns = settings.getColumnCount();
            ObjectList lines = new ObjectList(Rect.class);
            // Each mark is 4 pixels wide and centered on x. Example: depth 10, pad 5 and 3 columns
            // place marks 15 apart on both axes. With 0 columns, an empty stroke shape is still
            // added.
            for (int c = 0; c < columns; c++)
            {
                lines.add(new Rect(x - 2.0, y, x + 2.0, y));
                x += markerSize + pad;
                y -= markerSize + pad;
            }
            // All marks go out as one black stroke on layerJ.
            canvas.layerJ.add(new StrokeShape(lines, OZ.rgb(0, 0, 0), 255, 1, 0, options));
        }
    }

    /**
     * Ticks for the primary axis, placed by y. Right-facing marks go at the left inner edge x1
     * and, when mirrored, left-facing marks go at the right inner edge x2, raised by span.
     * Grouped, date, log and linear axes each have their own branch.
     */
    protected void drawXTicks(Dimensions dim)
    {
        boolean mirror = options.isMirrored();

        // y is the bottom inner edge, and x1 and x2 are the left and right inner edges.
        double y = dim.height - plotBounds.bottom - bottomMargin;
        double x1 = plotBounds.left + leftMargin;
        double x2 = dim.width - plotBounds.right - labelExtent;
        // Flat overlapping charts move x1 with the same computation drawXLabels uses for xPos. x2
        // is not moved.
        if (!options.isRotated() && options.isOverlapping())
        {
            double x3 = Double.NaN;
            double x4 = Double.NaN;
            if (settings.hasCategory(1))
            {
                setSide(1);
                x3 = x1 + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
            }
            if (settings.hasCategory(-1))
            {
                setSide(-1);
                x4 = x1 + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
            }
            double x = 0;
            if (!Double.isNaN(x3) && x3 != x1)
                x = OZ.maxDouble(x, x3);
            if (!Double.isNaN(x4) && x4 != x1)
                x = OZ.maxDouble(x, x4);
            if (x > 0)
                x1 = x;
        }
        // The main and sub line colors double as the tick colors here.
        int mainColor = options.getMainLineColor();
        int subColor = options.getSubLineColor();
        // position is the tick step and, in the branches below, the stride to the next main tick.
        // subEvery is a modulo divisor and must not be 0.
        int position = options.getTickStep();
        int subEvery = options.getSubTickEvery();
        int count = 0;
        // Grouped axes put one tick at each category boundary. Example: visibleCount 3, unit 30
        // and a start of 300 on a non-reversed axis give the zero tick at 300, inner ticks at 270
        // and 240, and the top tick at 210.
        if (grouped)
        {
            int barsWide = visibleCount();
            double xi = y - getStartOffset();
            // Reversed axes start dataMax higher and then step downward by unit instead of upward.
            if (increasing)
                xi -= dataMax;

            // Zero base
            addTickMarkRight(options.getMainTickShape(),
                             (int) options.getMainTickSize(),
                             mainColor,
                             x1,
                             xi,
                             options.getMainTickFill());
            // Mirrored ticks sit span higher on the right edge, matching the depth shift of the
            // back wall.
            if (mirror)
                addTickMarkLeft(options.getMainTickShape(),
                                (int) options.getMainTickSize(),
                                mainColor,
                                x2,
                                xi - span,
                                options.getMainTickFill());

            if (increasing)
                xi += unit;
            else
                xi -= unit;

            // Inner boundaries run from 1 to barsWide - 1. The zero and top ticks outside the loop
            // complete the set.
            for (int t = 1; t < barsWide; t++)
            {
                // settings decides whether boundary t is a main tick, from the index and the tick
                // step.
                if (settings.isLabelStep(t, position))
                {
                    addTickMarkRight(options.getMainTickShape(),
                                     (int) options.getMainTickSize(),
                                     mainColor,
                                     x1,
                                     xi,
                                     options.getMainTickFill());
                    if (mirror)
                        addTickMarkLeft(options.getMainTickShape(),
                                        (int) options.getMainTickSize(),
                                        mainColor,
                                        x2,
                                        xi - span,
                                        options.getMainTickFill());
                    // count restarts at each main tick, so sub ticks are counted from it.
                    count = 0;
                }
                else if (((count + 1) % subEvery) == 0)
                {
                    // Sub Tick
                    count += 1;
                    addTickMarkRight(options.getSubTickShape(),
                                     (int) options.getSubTickSize(),
                                     subColor,
                                     x1,
                                     xi,
                                     options.getSubTickFill());
                    if (mirror)
                        addTickMarkLeft(options.getSubTickShape(),
                                        (int) options.getSubTickSize(),
                                        subColor,
                                        x2,
                                        xi - span,
                                        options.getSubTickFill());
                }
                else
                    count += 1;

                // After the last step, xi sits one unit past the last inner tick, which is where
                // the top base tick goes.
                if (increasing)
                    xi += unit;
                else
                    xi -= unit;
            }
            // Top base
            addTickMarkRight(options.getMainTickShape(),
                             (int) options.getMainTickSize(),
                             mainColor,
                             x1,
                             xi,
                             options.getMainTickFill());
            if (mirror)
                addTickMarkLeft(options.getMainTickShape(),
                                (int) options.getMainTickSize(),
                                mainColor,
                                x2,
                                xi - span,
                                options.getMainTickFill());

        }
        else if (options.getAxisType() == 3)
        {
            // Date axes seed the calendar with dataMin and advance it one time step per tick, so
            // every tick, not only labelled ones, has its own date value.
            double x = y - getStartOffset();
            int labelEvery = position;
            CalendarEngine cal = new CalendarEngine(options.locale);
            // generate date series at base values
            cal.setTime(((long) dataMin));

            for (int t = 0; t <= steps; t++)
            {
                double value = cal.nextValue();
                // xPos here is a y coordinate: the tick's scaled distance above x, which is the
                // bottom edge raised by the start offset.
                double xPos = x - scaleValue(dataMax, value, dataMin);
                cal.advance((int) options.getTimeStepValue(), 1);
                // labelEvery holds the index of the next main tick and grows by the tick step
                // after each main tick past 0.
                if (t == 0 || t == labelEvery)
                {
                    // Large Tick
                    addTickMarkRight(options.getMainTickShape(),
                                     (int) options.getMainTickSize(),
                                     mainColor,
                                     x1,
                                     xPos,
                                     options.getMainTickFill());
                    if (mirror)
                        addTickMarkLeft(options.getMainTickShape(),
                                        (int) options.getMainTickSize(),
                                        mainColor,
                                        x2,
                                        xPos - span,
                                        options.getMainTickFill());

                    if (t > 0)
                        labelEvery += position;
                    count = 0;
                }
                else if (((count + 1) % subEvery) == 0)
                {
                    count += 1;
                    addTickMarkRight(options.getSubTickShape(),
                                     (int) options.getSubTickSize(),
                                     subColor,
                                     x1,
                                     xPos,
                                     options.getSubTickFill());
                    if (mirror)
                        addTickMarkLeft(options.getSubTickShape(),
                                        (int) options.getSubTickSize(),
                                        subColor,
                                        x2,
                                        xPos - span,
                                        options.getSubTickFill());
                }
                else
                    count += 1;
            }

            cal = null;
            // After the loop a main tick marks minBound, unless it lands on the origin x. This one
            // is not mirrored.
            double xPos = x - scaleValue(dataMax, minBound, dataMin);
            // Large Tick
            if (xPos != x)
            {
                addTickMarkRight(options.getMainTickShape(),
                                 (int) options.getMainTickSize(),
                                 mainColor,
                                 x1,
                                 xPos,
                                 options.getMainTickFill());
            }

        }
        else
        {
            // Non-date, non-grouped axes measure every tick from y2, the bottom inner edge raised
            // by the start offset.
            double y2 = y - getStartOffset();
            double x;
            if (logPrimary)
            {
                // Log ticks use the same three passes as the secondary axes, bounded by dataMin
                // and dataMax, and each tick is mirrored onto the right edge when mirror is set.
                double scaled = Math.floor(Math.log10(dataMax)) - Math.ceil(Math.log10(dataMin));
                double value = Math.pow(10.0, Math.ceil(Math.log10(dataMin)) - 1);
                for (int n = 2; n <= 9; n++)
                {
                    if ((value * n) < dataMin)
                        continue;
                    // Like the linear branch below, this log branch subtracts tick offsets from
                    // y2.
                    x = y2 - scaleValue(dataMax, value * n, dataMin);
                    // Sub Tick
                    addTickMarkRight(options.getSubTickShape(),
                                     (int) options.getSubTickSize(),
                                     subColor,
                                     x1,
                                     x,
                                     options.getSubTickFill());
                    if (mirror)
                        addTickMarkLeft(options.getSubTickShape(),
                                        (int) options.getSubTickSize(),
                                        subColor,
                                        x2,
                                        x - span,
                                        options.getSubTickFill());
                }

                for (int lstV = 0; lstV <= scaled; lstV++)
                {
                    // value ends the loop as the last whole power, which the closing pass uses for
                    // its minors up to dataMax.
                    value = Math.pow(10.0, Math.ceil(Math.log10(dataMin)) + lstV);
                    x = y2 - scaleValue(dataMax, value, dataMin);
                    // Large tick
                    addTickMarkRight(options.getMainTickShape(),
                                     (int) options.getMainTickSize(),
                                     mainColor,
                                     x1,
                                     x,
                                     options.getMainTickFill());
                    if (mirror)
                        addTickMarkLeft(options.getMainTickShape(),
                                        (int) options.getMainTickSize(),
                                        mainColor,
                                        x2,
                                        x - span,
                                        options.getMainTickFill());

                    // Full decades get minors 2 to 9. The last decade's minors come from the pass
                    // after the loop.
                    if (lstV < scaled)
                    {
                        for (int nsub = 2; nsub <= 9; nsub++)
                        {
                            x = y2 - scaleValue(dataMax, value * nsub, dataMin);
                            // Small Tick 2-9
                            addTickMarkRight(options.getSubTickShape(),
                                             (int) options.getSubTickSize(),
                                             subColor,
                                             x1,
                                             x,
                                             options.getSubTickFill());

                            if (mirror)
                                addTickMarkLeft(options.getSubTickShape(),
                                                (int) options.getSubTickSize(),
                                                subColor,
                                                x2,
                                                x - span,
                                                options.getSubTickFill());
                        }
                    }
                }

                // drawn vertical ticks on last decade
                if (scaled > 0)
                {
                    // Multiples of the last power above dataMax are skipped, so no tick lands past
                    // the top of the range.
                    for (int n = 2; n <= 9; n++)
                    {
                        if ((value * n) > dataMax)
                            continue;
                        x = y2 - scaleValue(dataMax, value * n, dataMin);
                        // Sub Tick
                        addTickMarkRight(options.getSubTickShape(),
                                         (int) options.getSubTickSize(),
                                         subColor,
                                         x1,
                                         x,
                                         options.getSubTickFill());
                        if (mirror)
                            addTickMarkLeft(options.getSubTickShape(),
                                            (int) options.getSubTickSize(),
                                            subColor,
                                            x2,
                                            x - span,
                                            options.getSubTickFill());
                    }
                }

            }
            else
            {
                // Linear ticks count from the bottom. Reversed axes place tick t where tick steps
                // - t would sit, as the linear labels do.
                int labelEvery = position;

                for (int t = 0; t <= steps; t++)
                {
                    if (increasing)
                        x = y2 - unit * (steps - t);
                    else
                        x = y2 - unit * t;
                    // Main ticks at t == 0 and every tick step. Sub ticks on every subEvery-th
                    // tick counted from the last main.
                    if (t == 0 || t == labelEvery)
                    {
                        // Large Tick
                        addTickMarkRight(options.getMainTickShape(),
                                         (int) options.getMainTickSize(),
                                         mainColor,
                                         x1,
                                         x,
                                         options.getMainTickFill());
                        if (mirror)
                            addTickMarkLeft(options.getMainTickShape(),
                                            (int) options.getMainTickSize(),
                                            mainColor,
                                            x2,
                                            x - span,
                                            options.getMainTickFill());

                        if (t > 0)
                            labelEvery += position;
                        count = 0;
                    }
                    else if (((count + 1) % subEvery) == 0)
                    {
                        count += 1;
                        // Sub Tick
                        addTickMarkRight(options.getSubTickShape(),
                                         (int) options.getSubTickSize(),
                                         subColor,
                                         x1,
                                         x,
                                         options.getSubTickFill());
                        if (mirror)
                            addTickMarkLeft(options.getSubTickShape(),
                                            (int) options.getSubTickSize(),
                                            subColor,
                                            x2,
                                            x - span,
                                            options.getSubTickFill());
                    }
                    else
                        count += 1;
                }
            }
            // A main tick marks minBound unless it falls exactly on y2. This one is added at the
            // left edge only.
            x = y2 - scaleValue(dataMax, minBound, dataMin);
            if (x != y2)
                // Large Tick
                addTickMarkRight(options.getMainTickShape(),
                                 (int) options.getMainTickSize(),
                                 mainColor,
                                 x1,
                                 x,
                                 options.getMainTickFill());
        }
    }

    /**
     * Value labels for side 1, below the bottom inner edge. They need side 1, a positive
     * labelInterval and hasMinorTicks. Log axes label each decade power. Linear axes label tick 0
     * and every labelEvery-th tick, with a fallback label at maxBound.
     */
    protected void drawYLeftLabels(Dimensions dim)
    {
        if (!settings.hasCategory(1))
            return;
        // Selects side 1 so every secondary field read below belongs to it.
        setSide(1);

        if (labelInterval > 0)
        {
            if (options.hasMinorTicks())
            {
                // Template 7 is copied. Rotation wins over wrapping, and unrotated labels wrap
                // unless isLabelNoWrap is set.
                ChartTextShape model = ((ChartTextShape) options.labels.get(7)).copy();

                if (options.isYLabelRotated())
                    model.setRotation(45);
                else if (!options.isLabelNoWrap())
                    model.setAutoWrap(true);

                double xPos = plotBounds.left + leftMargin;
                double yPos = dim.height - plotBounds.bottom - bottomMargin;
                // The label row follows the tick row: the same axis-at-base shift as in
                // drawYLeftTicks moves it to minBound's y.
                if (!grouped && !options.isRotated() && options.isAxisAtBase())
                {
                    double y = yPos - getStartOffset() - scaleValueChecked(dataMax, minBound, dataMin);
                    if (!Double.isNaN(y) && y != yPos)
                        yPos = y;
                }

                // toggle alternates 0 and 1 between labels and picks the row when rows alternate.
                // drawn records whether maxBound already has a label.
                int labelEvery = options.getLabelEvery();
                boolean drawn = false;
                int toggle = 0;
                // xi starts as the full axis width. Log axes divide it by the decade count to give
                // each decade label its width.
                double xi = unitSecondary * stepsSecondary;

                if (logSecondary)
                {
                    double scaled = Math.floor(Math.log10(maxSecondary)) - Math.ceil(Math.log10(minSecondary));
                    if (scaled != 0) xi = xi / scaled;
                    for (int t = 0; t <= scaled; t++)
                    {
                        ChartTextShape label = model.copy();

                        // With alternating rows (bottomLabelOffset > 0) the width doubles, and
                        // neighbouring labels then sit in different rows.
                        label.setWidth(xi * (bottomLabelOffset > 0 ? 2 : 1));
                        double v = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) + t);
                        // A NaN value gets empty text.
                        if (!Double.isNaN(v))
                        {
                            label.setText(OZ.doubleToString(v));
                        }
                        else
                        {
                            label.setText("");
                        }
                        label.getOffset(renderContext, 51);
                        // Alternating rows: labels with toggle 0 fill the first row,
                        // bottomLabelOffset high at yPos + 2, and labels with toggle 1 fill the
                        // rest of labelSize below it. Example: labelSize 30 and offset 12 give
                        // rows 12 and 18 pixels high, starting at yPos + 2 and yPos + 14.
                        if (bottomLabelOffset > 0)
                        {
                            // alternate rows
                            if (toggle != 0)
                            {
                                label.setHeight(labelSize - bottomLabelOffset);
                                label.setY(yPos + 2 + bottomLabelOffset);
                            }
                            else
                            {
                                label.setHeight(bottomLabelOffset);
                                label.setY(yPos + 2);
                            }
                        }
                        else
                        {
                            label.setY(yPos + 2);
                            label.setHeight(labelSize);
                        }

                        // Rotated labels end at the tick, and unrotated ones are centered on it.
                        double lastTick = scaleValueVertical(maxSecondary, v, minSecondary);
                        if (options.isYLabelRotated())
                            label.setX(xPos +
                                       lastTick -
                                       label.getWidth());
                        else
                            label.setX(xPos +
                                       lastTick -
                                       label.getWidth() / 2.0);

                        canvas.layerE.add(label);

                        // toggle flips after every label, so the rows alternate 0, 1, 0 and so on.
                        if (toggle == 0)
                            toggle = 1;
                        else
                            toggle = 0;
                    }
                }
                else
                {
                    // time is the index of the next labelled tick. Indices that are neither 0 nor
                    // time are skipped before any label is built.
                    int time = labelEvery;
                    for (int i = 0; i <= stepsSecondary; i++)
                    {
                        if (i != 0 && i != time)
                            continue;
                        ChartTextShape label = model.copy();
                        // Each linear label is labelEvery ticks wide, doubled with alternating
                        // rows. Example: unitSecondary 25 and labelEvery 4 give 100, or 200 with
                        // alternating rows.
                        label.setWidth(unitSecondary * labelEvery * (bottomLabelOffset > 0 ? 2 : 1));
                        // Linear label value. Example: spanSecondary 25, minSecondary 0, i 4 gives 100.
                        double v = spanSecondary * i + minSecondary;
                        if (!Double.isNaN(v))
                        {
                            label.setText(OZ.doubleToString(v));
                        }
                        else
                        {
                            label.setText("");
                        }
                        label.getOffset(renderContext, 51);
                        if (bottomLabelOffset > 0)
                        {
                            // alternate rows
                            if (toggle != 0)
                            {
                                label.setHeight(labelSize - bottomLabelOffset);
                                label.setY(yPos + 2 + bottomLabelOffset);
                            }
                            else
                            {
                                label.setHeight(bottomLabelOffset);
                                label.setY(yPos + 2);
                            }
                        }
                        else
                        {
                            label.setY(yPos + 2);
                            label.setHeight(labelSize);
                        }

                        // Horizontal placement follows the ticks. Reversed axes measure from the
                        // right inner edge less span, and others from xPos. Rotated labels end at
                        // the tick, and unrotated ones are centered on it.
                        if (options.isYLabelRotated())
                            if (increasingSecondary)
                                label.setX(dim.width -
                                           plotBounds.right -
                                           span -
                                           labelExtent -
                                           unitSecondary * i -
                                           label.getWidth());
                            else
                                label.setX(xPos +
                                           unitSecondary * i -
                                           label.getWidth());
                        else if (increasingSecondary)
                            label.setX(dim.width -
                                       plotBounds.right -
                                       span -
                                       labelExtent -
                                       unitSecondary * i -
                                       label.getWidth() / 2.0);
                        else
                            label.setX(xPos +
                                       unitSecondary * i -
                                       label.getWidth() / 2.0);

                        canvas.layerE.add(label);
                        // An exact match with maxBound marks the base as labelled. Rounding
                        // differences leave it unmatched.
                        if (maxBound == spanSecondary * i + minSecondary)
                            drawn = true;

                        // time moves on only after labels past index 0, since it starts at
                        // labelEvery.
                        if (i != 0)
                            time += labelEvery;
                        if (toggle == 0)
                            toggle = 1;
                        else
                            toggle = 0;

                    }

                    // When no tick label matched maxBound, one extra label goes at maxBound's
                    // scaled x, in the first row and labelSize high.
                    if (!drawn)
                    {
                        ChartTextShape label = model.copy();
                        // When logPrimary is set, this width is xi, which in this linear branch is
                        // still the full axis width.
                        if (logPrimary)
                            label.setWidth(xi);
                        else
                            label.setWidth(unitSecondary * labelEvery);
                        if (!Double.isNaN(maxBound))
                        {
                            label.setText(OZ.doubleToString(maxBound));
                        }
                        else
                        {
                            label.setText("");
                        }
                        label.getOffset(renderContext, 51);
                        if (options.isYLabelRotated())
                            label.setX(xPos +
                                       scaleValueVertical(maxSecondary, maxBound, minSecondary) -
                                       label.getWidth());
                        else
                            label.setX(xPos +
                                       scaleValueVertical(maxSecondary, maxBound, minSecondary) -
                                       label.getWidth() / 2.0);
                        label.setY(yPos + 2);
                        label.setHeight(labelSize);

                        canvas.layerE.add(label);
                    }

                }
                model = null;
            }
        }
    }

    /**
     * Y labels for side -1 above the plot, shifted by span. Only drawn when labelInterval
     * is positive and major ticks are enabled.
     */
    protected void drawYRightLabels(Dimensions dim)
    {
        // Value labels for side -1, above the plot. They need side -1, a positive labelInterval
        // and hasMajorTicks. Apart from template 12, the isY2LabelRotated flag and the top rows,
        // the steps match the side 1 labels.
        if (!settings.hasCategory(-1))
            return;
        setSide(-1);

        if (labelInterval > 0)
        {
            if (options.hasMajorTicks())
            {
                ChartTextShape model = ((ChartTextShape) options.labels.get(12)).copy();

                if (options.isY2LabelRotated())
                    model.setRotation(45);
                else if (!options.isLabelNoWrap())
                    model.setAutoWrap(true);

                // The x origin moves right by span, like the top ticks, and the labels hang from
                // plotBounds.top.
                double xPos = plotBounds.left + leftMargin + span;
                double yPos = plotBounds.top;

                int labelEvery = options.getLabelEvery();
                boolean drawn = false;
                int toggle = 0;
                double xi = unitSecondary * stepsSecondary;

                if (logSecondary)
                {
                    double scaled = Math.floor(Math.log10(maxSecondary)) - Math.ceil(Math.log10(minSecondary));
                    if (scaled != 0) xi = xi / scaled;
                    for (int t = 0; t <= scaled; t++)
                    {
                        ChartTextShape label = model.copy();

                        label.setWidth(xi * (bottomLabelOffset > 0 ? 2 : 1));
                        double v = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) + t);
                        if (!Double.isNaN(v))
                        {
                            label.setText(OZ.doubleToString(v));
                        }
                        else
                        {
                            label.setText("");
                        }
                        label.getOffset(renderContext, 51);
                        // Alternating rows here use topLabelOffset inside topMargin. Labels with
                        // toggle 0 take the row at yPos + topLabelOffset, topLabelOffset high, and
                        // labels with toggle 1 take the row at yPos, topMargin - topLabelOffset
                        // high. Example: topMargin 30 and offset 12 give rows at yPos + 12 (12
                        // high) and at yPos (18 high).
                        if (topLabelOffset > 0)
                        {
                            // alternate rows
                            if (toggle != 0)
                            {
                                label.setHeight(topMargin - topLabelOffset);
                                label.setY(yPos);
                            }
                            else
                            {
                                label.setHeight(topLabelOffset);
                                label.setY(yPos + topLabelOffset);
                            }
                        }
                        else
                        {
                            label.setY(yPos);
                            label.setHeight(topMargin);
                        }

                        double lastTick = scaleValueVertical(maxSecondary, v, minSecondary);
                        // Rotated top labels start at the tick instead of ending there. Unrotated
                        // ones are centered.
                        if (options.isY2LabelRotated())
                            label.setX(xPos +
                                       lastTick);
                        else
                            label.setX(xPos +
                                       lastTick -
                                       label.getWidth() / 2.0);

                        canvas.layerF.add(label);

                        if (toggle == 0)
                            toggle = 1;
                        else
                            toggle = 0;
                    }
                }
                else
                {

                    // Same linear stepping as on side 1: labels at index 0 and every labelEvery-th
                    // index after it.
                    int time = labelEvery;
                    for (int i = 0; i <= stepsSecondary; i++)
                    {
                        if (i != 0 && i != time)
                            continue;
                        ChartTextShape label = model.copy();
                        label.setWidth(unitSecondary * labelEvery * (topLabelOffset > 0 ? 2 : 1));
                        double v = spanSecondary * i + minSecondary;
                        if (!Double.isNaN(v))
                        {
                            label.setText(OZ.doubleToString(v));
                        }
                        else
                        {
                            label.setText("");
                        }
                        label.getOffset(renderContext, 51);
                        if (topLabelOffset > 0)
                        {
                            // alternate rows
                            if (toggle != 0)
                            {
                                label.setHeight(topMargin - topLabelOffset);
                                label.setY(yPos);
                            }
                            else
                            {
                                label.setHeight(topLabelOffset);
                                label.setY(yPos + topLabelOffset);
                            }
                        }
                        else
                        {
                            label.setY(yPos);
                            label.setHeight(topMargin);
                        }

                        // Reversed axes here measure from the right inner edge without subtracting
                        // span, matching drawYRightTicks.
                        if (options.isY2LabelRotated())
                            if (increasingSecondary)
                                label.setX(dim.width -
                                           plotBounds.right -
                                           labelExtent -
                                           unitSecondary * i);
                            else
                                label.setX(xPos +
                                           unitSecondary * i);
                        else if (increasingSecondary)
                            label.setX(dim.width -
                                       plotBounds.right -
                                       labelExtent -
                                       unitSecondary * i -
                                       label.getWidth() / 2.0);
                        else
                            label.setX(xPos +
                                       unitSecondary * i -
                                       label.getWidth() / 2.0);
                        canvas.layerF.add(label);
                        // An exact match with maxBound suppresses the fallback label.
                        if (maxBound == spanSecondary * i + minSecondary)
                            drawn = true;

                        if (i != 0)
                            time += labelEvery;
                        if (toggle == 0)
                            toggle = 1;
                        else
                            toggle = 0;

                    }

                    // The fallback label at maxBound fills a single row, topMargin high.
                    if (!drawn)
                    {
                        ChartTextShape label = model.copy();
                        label.setWidth(unitSecondary * labelEvery);
                        if (!Double.isNaN(maxBound))
                        {
                            label.setText(OZ.doubleToString(maxBound));
                        }
                        else
                        {
                            label.setText("");
                        }
                        label.getOffset(renderContext, 51);
                        if (options.isY2LabelRotated())
                            label.setX(xPos +
                                       scaleValueVertical(maxSecondary, maxBound, minSecondary));
                        else
                            label.setX(xPos +
                                       scaleValueVertical(maxSecondary, maxBound, minSecondary) -
                                       label.getWidth() / 2.0);
                        label.setY(yPos);
                        label.setHeight(topMargin);

                        canvas.layerF.add(label);
                    }

                }
                model = null;
            }

        }
    }

    /**
     * Fills the strips between successive secondary ticks with the band colors in turn. Nothing is
     * drawn when the list is null or empty, or when both sides exist and isSeriesDrawn is false.
     * The secondary fields are read without a setSide call, so the side left active by an earlier
     * step sets the scale.
     */
    protected void drawRangeBands(Dimensions dim)
    {
        IntList values = options.bandColors();
        if (values == null || values.count() < 1)
            return;

        if (settings.hasCategory(1) && settings.hasCategory(-1) && !isSeriesDrawn())
            return;

        double lastTick;
        // lastPixelTick is the pixel width of one secondary step, used by the linear branches.
        double lastPixelTick = getPixelStep();
        int tickStyle = options.getMajorStyle();
        int tickStyleSmall = options.getMinorStyle();

        // Colors repeat by index (t - 1) % cnt. Example: 3 colors over 5 bands use colors 0, 1, 2,
        // 0, 1.
        int cnt = values.count();
        int rgb;

        // Rotated bands are six-point shapes: a floor diagonal, a back-wall strip and a second
        // floor diagonal. They start span right of the left inner edge and span above the bottom
        // inner edge.
        if (options.isRotated())
        {
            double yPos = dim.height - plotBounds.bottom - bottomMargin - span;
            double y2 = plotBounds.top + topMargin;
            double xStart = plotBounds.left + leftMargin + span;
            double x = xStart;
            if (logSecondary)
            {
                double scaled = Math.floor(Math.log10(maxSecondary)) - Math.ceil(Math.log10(minSecondary));
                double value = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) - 1);
                // Log bands take their boundaries from value * t, where value is one decade below
                // the first whole power, and t runs from 1 through the decade count.
                for (int t = 1; t <= scaled; t++)
                {
                    rgb = values.get((t - 1) % cnt);
                    lastTick = xStart - scaleValueVertical(maxSecondary, value * t, minSecondary);
                    // A band whose color equals this constant adds no shape, but x still advances
                    // below, so the next band starts in the right place.
                    if ((rgb != -268435456))
                    {
                        // Points 0 and 5 lie on the front bottom edge, 1 and 4 on the back-wall
                        // foot, and 2 and 3 on the top inner edge.
                        Point2[] points = new Point2[6];
                        points[0] = new Point2(x - span,
                                               yPos + span);
                        points[1] = new Point2(x,
                                               yPos);
                        points[2] = new Point2(x,
                                               y2);

                        points[3] = new Point2(lastTick, y2);
                        points[4] = new Point2(lastTick, yPos);
                        points[5] = new Point2(lastTick - span,
                                               yPos + span);
                        canvas.layerJ.add(new ToggleShape(options,
                                                          points,
                                                          6, rgb));
                    }
                    // Each band starts where the previous one ended.
                    x = lastTick;
                }
            }
            else
            {
                // Linear band t spans from xStart + lastPixelTick * (t - 1) to xStart +
                // lastPixelTick * t. Example: xStart 60 and step 40 give bands 60 to 100, then 100
                // to 140, with stepsSecondary bands in all.
                for (int t = 1; t <= stepsSecondary; t++)
                {
                    rgb = values.get((t - 1) % cnt);
                    lastTick = xStart + lastPixelTick * t;
                    if ((rgb != -268435456))
                    {
                        Point2[] points = new Point2[6];
                        points[0] = new Point2(x - span,
                                               yPos + span);
                        points[1] = new Point2(x,
                                               yPos);
                        points[2] = new Point2(x,
                                               y2);

                        points[3] = new Point2(lastTick, y2);
                        points[4] = new Point2(lastTick, yPos);
                        points[5] = new Point2(lastTick - span,
                                               yPos +
                                               span);
                        canvas.layerJ.add(new ToggleShape(options,
                                                          points,
                                                          6, rgb));
                    }
                    x = lastTick;
                }
            }
        }
        else
        {
            // Flat bands are plain rectangles from the top to the bottom inner edge, with no span
            // shift.
            double yPos = dim.height - plotBounds.bottom - bottomMargin;
            double y2 = plotBounds.top + topMargin;
            double xStart = plotBounds.left + leftMargin;
            double x = xStart;

            if (logSecondary)
            {
                double scaled = Math.floor(Math.log10(maxSecondary)) - Math.ceil(Math.log10(minSecondary));
                double value = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) - 1);

                for (int t = 1; t <= scaled; t++)
                {
                    rgb = values.get((t -
                                      1) % cnt);
                    lastTick = xStart - scaleValueVertical(maxSecondary, value * t, minSecondary);
                    if ((rgb != -268435456))
                    {
                        Rect rectangle = new Rect(x, y2, lastTick, yPos);
                        canvas.layerJ.add(new Polyline(rectangle, rgb, options));
                    }

                    x = lastTick;
                }
            }
            else
            {
                for (int t = 1; t <= stepsSecondary; t++)
                {
                    rgb = values.get((t - 1) % cnt);
                    lastTick = xStart + lastPixelTick * t;
                    if ((rgb != -268435456))
                    {
                        Rect rectangle = new Rect(x, y2, lastTick, yPos);
                        canvas.layerJ.add(new Polyline(rectangle, rgb, options));
                    }
                    x = lastTick;
                }
            }
        }
    }


    /**
     * Rotated charts draw each secondary grid line as a back-wall vertical plus a floor diagonal,
     * then base, target and reference lines for each present side, then the side-wall ticks. Flat
     * charts hand the work to drawSeriesLines, drawSeriesBars and drawSeriesAxes, in that order.
     */
    protected void drawGrid(Dimensions dim)
    {
        // Grid lines
        if (options.isRotated())
        {
            // y2 is the top inner edge, yPos the back-wall foot span above the bottom inner edge,
            // and xStart the back wall's left edge.
            double y2 = plotBounds.top + topMargin;
            double yPos = dim.height - plotBounds.bottom - bottomMargin - span;
            double xStart = plotBounds.left + leftMargin + span;
            double x = 0;

            // grid is skipped when both axes are active and the series are not drawn yet
            if (!settings.hasCategory(1) || !settings.hasCategory(-1) || isSeriesDrawn())
            {
                double lastPixelTick = getPixelStep();
                // Determine type of tick
                int tickStyle = options.getMajorStyle();
                int tickStyleSmall = options.getMinorStyle();

                if (logSecondary)
                {
                    // When both sides exist the second call wins, so the log grid lines follow
                    // side -1's scale.
                    if (settings.hasCategory(1))
                        setSide(1);
                    if (settings.hasCategory(-1))
                        setSide(-1);

                    // Decade logic as in the ticks: partial first decade, full decades, then the
                    // remainder up to maxSecondary.
                    double scaled = Math.floor(Math.log10(maxSecondary)) - Math.ceil(Math.log10(minSecondary));
                    double value = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) - 1);
                    double xi = 0;

                    // Minor lines of the partial first decade, drawn only under the secondary-grid
                    // flag.
                    if (options.hasSecondaryGrid())
                    {
                        for (int i = 2; i <= 9; i++)
                        {
                            if ((value * i) < minSecondary) continue;
                            xi = xStart + scaleValueVertical(maxSecondary, value * i, minSecondary);
                            if (options.hasSecondaryGrid())
                            {
                                ObjectList dotGrid = new ObjectList(Rect.class);
                                dotGrid.add(new Rect(xi, y2, xi, yPos));
                                // The second segment runs from span left of and below the wall's
                                // foot up to the foot, carrying the line across the floor.
                                dotGrid.add(new Rect(xi - span, yPos + span, xi, yPos));
                                canvas.layerJ.add(new StrokeShape(dotGrid,
                                                                  tickStyleSmall,
                                                                  options.getMinorGridFill(),
                                                                  options.getMinorGridWidth(),
                                                                  options.getMinorTickFill(),
                                                                  options));
                            }
                        }
                    }

                    ObjectList dotGrid = null;

                    // Major lines start at t = 1, one decade above the first whole power, and run
                    // through the decade count. Minors 2 to 9 follow each major except the last.
                    for (int t = 1; t <= scaled; t++)
                    {
                        value = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) + t);
                        xi = xStart + scaleValueVertical(maxSecondary, value, minSecondary);

                        if (options.hasMajorGrid())
                        {
                            dotGrid = new ObjectList(Rect.class);
                            dotGrid.add(new Rect(xi, y2, xi, yPos));
                            dotGrid.add(new Rect(xi - span, yPos + span, xi, yPos));
                            canvas.layerJ.add(new StrokeShape(dotGrid,
                                                              tickStyle,
                                                              options.getMajorGridFill(),
                                                              options.getMajorGridWidth(),
                                                              options.getMajorTickFill(),
                                                              options));
                        }

                        if (options.hasSecondaryGrid())
                        {
                            if (t < scaled)
                            {
                                for (int k = 2; k <= 9; k++)
                                {
                                    xi = xStart + scaleValueVertical(maxSecondary, value * k, minSecondary);
                                    dotGrid = new ObjectList(Rect.class);
                                    dotGrid.add(new Rect(xi, y2, xi, yPos));
                                    dotGrid.add(new Rect(xi - span, yPos + span, xi, yPos));
                                    canvas.layerJ.add(new StrokeShape(dotGrid,
                                                                      tickStyleSmall,
                                                                      options.getMinorGridFill(),
                                                                      options.getMinorGridWidth(),
                                                                      options.getMinorTickFill(),
                                                                      options));
                                }
                            }
                        }
                    }
                    // After the loop, value is the last whole power, and this pass adds its
                    // multiples up to maxSecondary.
                    if (options.hasSecondaryGrid())
                    {
                        if (scaled > 0)
                        {
                            for (int i = 2; i <= 9; i++)
                            {
                                if ((value * i) > maxSecondary)
                                    continue;
                                xi = xStart + scaleValueVertical(maxSecondary, value * i, minSecondary);
                                dotGrid = new ObjectList(Rect.class);
                                dotGrid.add(new Rect(xi, y2, xi, yPos));
                                dotGrid.add(new Rect(xi - span, yPos + span, xi, yPos));
                                canvas.layerJ.add(new StrokeShape(dotGrid,
                                                                  tickStyleSmall,
                                                                  options.getMinorGridFill(),
                                                                  options.getMinorGridWidth(),
                                                                  options.getMinorTickFill(),
                                                                  options));
                            }
                        }
                    }
                }
                else
                {
                    // The linear grid uses the label stride for major lines and the minor tick
                    // stride for minor lines, with the same counting as the tick code. Reversed
                    // axes count from the right inner edge.
                    int labelEvery = options.getLabelEvery();
                    int position = labelEvery;
                    int subEvery = options.getMinorTickEvery();
                    int count = 0;
                    double xi = 0;
                    ObjectList dotGrid = null;
                    for (int t = 0; t <= stepsSecondary; t++)
                    {
                        //
                        // Right to left axis
                        //
                        if (increasingSecondary)
                            xi = dim.width - plotBounds.right - labelExtent - lastPixelTick * t;
                        else
                            xi = xStart + lastPixelTick * t;

                        // A major line needs hasMajorGrid, but position still advances and count
                        // still resets without it, so the minor spacing does not depend on that
                        // flag.
                        if (t == 0 || t == position)
                        {
                            // Major grid
                            if (options.hasMajorGrid())
                            {
                                dotGrid = new ObjectList(Rect.class);
                                dotGrid.add(new Rect(xi, y2, xi, yPos));
                                dotGrid.add(new Rect(xi - span, yPos + span, xi, yPos));
                                canvas.layerJ.add(new StrokeShape(dotGrid,
                                                                  tickStyle,
                                                                  options.getMajorGridFill(),
                                                                  options.getMajorGridWidth(),
                                                                  options.getMajorTickFill(),
                                                                  options));
                            }
                            if (t > 0)
                                position += labelEvery;

                            count = 0;
                        }
                        else if (((count + 1) % subEvery) == 0)
                        {
                            count += 1;
                            if (options.hasSecondaryGrid())
                            {
                                dotGrid = new ObjectList(Rect.class);
                                dotGrid.add(new Rect(xi, y2, xi, yPos));
                                dotGrid.add(new Rect(xi - span, yPos + span, xi, yPos));
                                canvas.layerJ.add(new StrokeShape(dotGrid,
                                                                  tickStyleSmall,
                                                                  options.getMinorGridFill(),
                                                                  options.getMinorGridWidth(),
                                                                  options.getMinorTickFill(),
                                                                  options));
                            }
                        }
                        else
                            count += 1;

                    }
                }
            }

            //
            // Base and target lines of each active axis
            //
            if (settings.hasCategory(1))
            {
                // The base and target of each side use that side's scale, so setSide precedes
                // each computation.
                setSide(1);
                // With side 1 active, lastTick is maxBound's x. Side 1's references are drawn
                // before its base line, and both need hasMajorGrid and a maxBound that scales.
                double lastTick = xStart + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
                if (options.hasMajorGrid() && !Double.isNaN(lastTick))
                {
                    drawReferenceMarker(dim, y2, yPos, xStart, "Y1", 1);
                    ObjectList dotGrid = new ObjectList(Rect.class);
                    dotGrid.add(new Rect(lastTick, y2, lastTick, yPos));
                    dotGrid.add(new Rect(lastTick - span, yPos + span, lastTick, yPos));
                    canvas.layerJ.add(new StrokeShape(dotGrid,
                                                      options.getYBaseColor(),
                                                      options.getYBaseFill(),
                                                      options.getYBaseWidth(),
                                                      options.getYBaseStyle(),
                                                      options));
                }
                // The target line uses yTargetValue on the same side's scale, independently of the
                // base line.
                double target = xStart + scaleValueVerticalChecked(maxSecondary, yTargetValue, minSecondary);
                if (options.hasMajorGrid() && !Double.isNaN(target))
                {
                    ObjectList dotGrid = new ObjectList(Rect.class);
                    dotGrid.add(new Rect(target, y2, target, yPos));
                    dotGrid.add(new Rect(target - span, yPos + span, target, yPos));
                    canvas.layerJ.add(new StrokeShape(dotGrid,
                                                      options.getYTargetColor(),
                                                      options.getYTargetFill(),
                                                      options.getYTargetWidth(),
                                                      options.getYTargetStyle(),
                                                      options));
                }
            }
            // Side -1 repeats this with the Y2 colors and Y2 references. Its setSide also leaves
            // side -1 active for the steps that follow.
            if (settings.hasCategory(-1))
            {
                setSide(-1);
                double lastTick = xStart + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
                if (options.hasMajorGrid() && !Double.isNaN(lastTick))
                {
                    drawReferenceMarker(dim, y2, yPos, xStart, "Y2", 1);
                    ObjectList dotGrid = new ObjectList(Rect.class);
                    dotGrid.add(new Rect(lastTick, y2, lastTick, yPos));
                    dotGrid.add(new Rect(lastTick - span, yPos + span, lastTick, yPos));
                    canvas.layerJ.add(new StrokeShape(dotGrid,
                                                      options.getY2BaseColor(),
                                                      options.getY2BaseFill(),
                                                      options.getY2BaseWidth(),
                                                      options.getY2BaseStyle(),
                                                      options));
                }
                double target = xStart + scaleValueVerticalChecked(maxSecondary, yTargetValue, minSecondary);
                if (options.hasMajorGrid() && !Double.isNaN(target))
                {
                    ObjectList dotGrid = new ObjectList(Rect.class);
                    dotGrid.add(new Rect(target, y2, target, yPos));
                    dotGrid.add(new Rect(target - span, yPos + span, target, yPos));
                    canvas.layerJ.add(new StrokeShape(dotGrid,
                                                      options.getY2TargetColor(),
                                                      options.getY2TargetFill(),
                                                      options.getY2TargetWidth(),
                                                      options.getY2TargetStyle(),
                                                      options));
                }
            }
            // The side-wall ticks get the unshifted bottom, top and left inner edges, unlike the
            // back-wall grid above.
            drawSideWallTicks(dim,
                              dim.height - plotBounds.bottom - bottomMargin,
                              plotBounds.top + topMargin,
                              plotBounds.left + leftMargin);
        }
        else
        {
            // For the flat grid, yPos and y2 are the bottom and top inner edges, and xStart and x
            // are the left and right inner edges.
            double yPos = dim.height - plotBounds.bottom - bottomMargin;
            double y2 = plotBounds.top + topMargin;
            double xStart = plotBounds.left + leftMargin;
            double x = dim.width - plotBounds.right - labelExtent;

            // References go first, then vertical lines at the secondary ticks, then horizontal
            // lines at the primary ticks.
            drawSeriesLines(dim, yPos, y2, xStart, x);
            drawSeriesBars(dim, yPos, y2, xStart, x);
            drawSeriesAxes(dim, yPos, y2, xStart, x);
        }
    }

    /**
     * Draws X references on the rotated chart's side wall: a diagonal for each line when axis is
     * 1, or a slanted quadrilateral for each band when axis is 2. Nothing is drawn without
     * hasMainGrid or a reference list.
     */
    protected void drawReferenceLine(Dimensions dim,
                                     double yPos, double y2, double xStart,
                                     String var, int axis)
    {
        if (!options.hasMainGrid()) return;
        ObjectList seriesRefs = options.getReferences();
        if (seriesRefs == null) return;
        AxisSettings as;
        double x;
        for (int u = 0; u < seriesRefs.count(); u++)
        {
            as = (AxisSettings) seriesRefs.get(u);
            // Only entries titled X and with axisId equal to axis take part.
            if (as.title.equals("X"))
            {
                // line
                if ((as.axisId == axis)
                    && (axis == 1))
                {
                    x = as.minValue;
                    // Grouped charts skip X reference lines. The band branch below has no such
                    // check.
                    if (!grouped)
                    {
                        // Clamps into the X range. This constant clamps to dataMin, its negative to
                        // dataMax, and any other value outside the range to the nearer end.
                        if (x == -3.65441351E08 || (x != 3.65441351E08 && x > dataMax))
                            x = dataMax;
                        else if (x == 3.65441351E08 || x < dataMin)
                            x = dataMin;

                        // The clamped value is placed above yPos, and NaN skips the line. Example:
                        // dataMin 0 and dataMax 100 turn 150 into 100 and -5 into 0, and leave 40.
                        // The line climbs span right and span up from the wall's front edge.
                        double xi = yPos - scaleValueChecked(dataMax, x, dataMin);
                        if (!Double.isNaN(xi))
                        {
                            Rect rectangle = new Rect(xStart, xi, xStart + span, xi - span);
                            // The stroke goes to layerK, and a SeriesStyleCmd of kind 0 over the
                            // line's box goes to layerO with it.
                            StrokeShape rc = new StrokeShape(rectangle, as.color, as.scale, as.offset, as.padding, options);
                            canvas.layerK.add(rc);
                            canvas.layerO.add(new SeriesStyleCmd(new Rect(xStart, xi - span, xStart + span, xi),
                                                                 0,
                                                                 rc,
                                                                 as,
                                                                 options));
                        }
                    }
                }
                else if ((as.axisId == axis) && (axis == 2))
                {
                    // band
                    double y1 = as.minValue;
                    double y2i = as.maxValue;
                    // Both band ends are clamped the same way, each on its own, so a band wholly
                    // outside the range collapses onto one end.
                    if (y1 == -3.65441351E08 || (y1 != 3.65441351E08 && y1 > dataMax))
                        y1 = dataMax;
                    else if (y1 == 3.65441351E08 || y1 < dataMin)
                        y1 = dataMin;
                    if (y2i == -3.65441351E08 || (y2i != 3.65441351E08 && y2i > dataMax))
                        y2i = dataMax;
                    else if (y2i == 3.65441351E08 || y2i < dataMin)
                        y2i = dataMin;

                    double xp1, xp2;
                    xp1 = yPos - scaleValueChecked(dataMax, y1, dataMin) + span;
                    xp2 = yPos - scaleValueChecked(dataMax, y2i, dataMin) + span;
                    // w1 and w2 bound the band's box vertically, from the smaller end less span to
                    // the larger end. Example: xp1 200, xp2 150 and span 20 give 130 to 200.
                    double w1 = (xp1 < xp2 ? xp1 : xp2) - span;
                    double w2 = xp1 > xp2 ? xp1 : xp2;

                    Point2[] points = new Point2[4];
                    // The points follow one end diagonally across the wall, then return along the
                    // other end.
                    points[0] = new Point2(xStart, xp1);
                    points[1] = new Point2(xStart + span, xp1 - span);
                    points[2] = new Point2(xStart + span, xp2 - span);
                    points[3] = new Point2(xStart, xp2);
                    ToggleShape toggle = new ToggleShape(options, points, 4, as.color);
                    canvas.layerJ.add(toggle);

                    // Bands get a SeriesStyleCmd of kind 3 over their box on layerO.
                    canvas.layerO.add(new SeriesStyleCmd(new Rect(xStart, w1, xStart + span, w2),
                                                    3,
                                                    toggle,
                                                    as,
                                                    options));
                }
            }
        }
    }

    /**
     * Draws secondary references on a rotated chart. With axis 1, each line titled axc becomes a
     * back-wall vertical plus a floor diagonal. With axis 2, each band titled axc becomes a
     * six-point strip. Only one branch can fire in a call, because each needs axis to equal its
     * own value. drawGrid passes the top edge as base for lines, and drawAxisSeries passes the
     * back-wall foot as base for bands, matching each branch's geometry.
     */
    protected void drawReferenceMarker(Dimensions dim,
                                       double base, double y2, double xStart,
                                       String axc, int axis)
    {
        ObjectList seriesRefs = options.getReferences();
        if (seriesRefs == null) return;
        AxisSettings as;
        double xPos = xStart;
        for (int u = 0; u < seriesRefs.count(); u++)
        {
            as = (AxisSettings) seriesRefs.get(u);
            // reference line
            if ((as.axisId == axis)
                && (axis == 1))
            {
                if (as.title.equals(axc))
                {
                    double x = as.minValue;
                    // Same sentinel clamping as the X references, against minSecondary and maxSecondary.
                    if (x == -3.65441351E08 || (x != 3.65441351E08 && x > maxSecondary))
                        x = maxSecondary;
                    else if (x == 3.65441351E08 || x < minSecondary)
                        x = minSecondary;
                    // y is an x coordinate here: the clamped value scaled from xStart on the
                    // active side. NaN skips the line.
                    double y = xStart + scaleValueVerticalChecked(maxSecondary, x, minSecondary);

                    // draw line
                    if (options.hasMajorGrid() && !Double.isNaN(y))
                    {
                        ObjectList lines = new ObjectList(Rect.class);
                        lines.add(new Rect(y, base, y, y2));
                        // The diagonal runs from span left of and below the lower end up to that
                        // end, on the floor.
                        lines.add(new Rect(y - span, y2 + span, y, y2));
                        StrokeShape ss = new StrokeShape(lines,
                                                         as.color,
                                                         as.scale,
                                                         as.offset,
                                                         as.padding,
                                                         options);
                        canvas.layerJ.add(ss);
                        // Lines get a SeriesStyleCmd of kind 1 on layerO.
                        canvas.layerO.add(new SeriesStyleCmd(new Rect(y - span, y2, y, y2 + span),
                                                             1,
                                                             ss,
                                                             as,
                                                             options));
                    }
                }
            }
            else if ((as.axisId == axis) && (axis == 2) && as.title.equals(axc))
            {
                // band, offset by pixel depth
                xStart = plotBounds.left + leftMargin + span;
                // Both band ends are clamped against the secondary range, each independently.
                double y = as.minValue;
                double y2i = as.maxValue;

                if (y == -3.65441351E08 || (y != 3.65441351E08 && y > maxSecondary))
                    y = maxSecondary;
                else if (y == 3.65441351E08 || y < minSecondary)
                    y = minSecondary;
                if (y2i == -3.65441351E08 || (y2i != 3.65441351E08 && y2i > maxSecondary))
                    y2i = maxSecondary;
                else if (y2i == 3.65441351E08 || y2i < minSecondary)
                    y2i = minSecondary;

                // pa and pb are the band's two x positions, measured from the back-wall left edge
                // set just above.
                double pa = xStart + scaleValueVerticalChecked(maxSecondary, y, minSecondary);
                double pb = xStart + scaleValueVerticalChecked(maxSecondary, y2i, minSecondary);
                // Example: pa 300, pb 240 and span 20 give a box from x 220 to 300.
                double w1 = (pa < pb ? pa : pb) - span;
                double w2 = pa > pb ? pa : pb;

                Point2[] points = new Point2[6];
                points[0] = new Point2(pa - span,
                                       base + span);
                points[1] = new Point2(pa,
                                       base);
                points[2] = new Point2(pa,
                                       y2);

                points[3] = new Point2(pb,
                                       y2);
                points[4] = new Point2(pb,
                                       base);
                points[5] = new Point2(pb - span,
                                       base + span);
                ToggleShape toggle = new ToggleShape(options, points, 6, as.color);
                canvas.layerJ.add(toggle);

                canvas.layerO.add(new SeriesStyleCmd(new Rect(w1, base, w2, base + span),
                                                3,
                                                toggle,
                                                as,
                                                options));
            }
        }
    }

    // draw reference lines and bands of the flat chart
    protected void drawSeriesLines(Dimensions dim, double yPos, double y2, double xStart, double x)
    {
        // Flat references. Entries with axisId 1 are lines, and any other axisId is a band. Title
        // X measures along the primary axis, Y1 uses the side 1 scale, and any other title uses
        // the side -1 scale. Lines go to layerL and bands to layerJ, each with a SeriesStyleCmd on
        // layerO.
        ObjectList seriesRefs = options.getReferences();
        if (seriesRefs == null) return;

        AxisSettings as;
        double xi;
        for (int u = 0; u < seriesRefs.count(); u++)
        {
            as = (AxisSettings) seriesRefs.get(u);
            if (as.axisId == 1)
            {
                xi = as.minValue;
                if (as.title.equals("X"))
                {
                    // Grouped charts skip X lines.
                    if (!grouped)
                    {
                        if (xi == -3.65441351E08 || (xi != 3.65441351E08 && xi > dataMax))
                            xi = dataMax;
                        else if (xi == 3.65441351E08 || xi < dataMin)
                            xi = dataMin;

                        // The line's y includes the start offset, like the primary tick positions.
                        xi = yPos - scaleValueChecked(dataMax, xi, dataMin) - getStartOffset();
                        // X lines need hasMainGrid and a value that scales.
                        if (options.hasMainGrid() && !Double.isNaN(xi))
                        {
                            Rect rectangle = new Rect(xStart, xi, x, xi);
                            StrokeShape rc = new StrokeShape(rectangle,
                                                                   as.color,
                                                                   as.scale,
                                                                   as.offset, as.padding, options);
                            canvas.layerL.add(rc);
                            canvas.layerO.add(new SeriesStyleCmd(new Rect(xStart, xi, x, xi),
                                                                 0,
                                                                 rc,
                                                                 as,
                                                                 options));
                        }
                    }
                }
                else
                {
                    // A Y line on a missing side is skipped with continue.
                    if (as.title.equals("Y1"))
                    {
                        if (settings.hasCategory(1))
                            setSide(1);
                        else continue;
                    }
                    else
                    {
                        if (settings.hasCategory(-1))
                            setSide(-1);
                        else continue;
                    }
                    if (xi == -3.65441351E08 || (xi != 3.65441351E08 && xi > maxSecondary))
                        xi = maxSecondary;
                    else if (xi == 3.65441351E08 || xi < minSecondary)
                        xi = minSecondary;
                    // draw line
                    xi = xStart + scaleValueVerticalChecked(maxSecondary, xi, minSecondary);
                    // Y lines need hasMajorGrid, unlike X lines, which need hasMainGrid.
                    if (options.hasMajorGrid() && !Double.isNaN(xi))
                    {
                        Rect rectangle = new Rect(xi, yPos, xi, y2);
                        StrokeShape rc = new StrokeShape(rectangle,
                                                               as.color, as.scale, as.offset, as.padding, options);
                        canvas.layerL.add(rc);
                        canvas.layerO.add(new SeriesStyleCmd(new Rect(xi, y2, xi, yPos),
                                                             0,
                                                             rc,
                                                             as,
                                                             options));
                    }
                }
            }
            else // draw band
            {
                double xi2;
                xi = as.minValue;
                xi2 = as.maxValue;

                if (as.title.equals("X"))
                {
                    // X bands are skipped in grouped charts. Other X bands are not gated by any
                    // grid flag.
                    if (!grouped)
                    {
                        if (xi == -3.65441351E08 || (xi != 3.65441351E08 && xi > dataMax))
                            xi = dataMax;
                        else if (xi == 3.65441351E08 || xi < dataMin)
                            xi = dataMin;
                        if (xi2 == -3.65441351E08 || (xi2 != 3.65441351E08 && xi2 > dataMax))
                            xi2 = dataMax;
                        else if (xi2 == 3.65441351E08 || xi2 < dataMin)
                            xi2 = dataMin;
                        xi = yPos - (scaleValueChecked(dataMax, xi, dataMin) + getStartOffset());
                        xi2 = yPos - (scaleValueChecked(dataMax, xi2, dataMin) + getStartOffset());

                        // The rectangle is normalized with min and max, so a reversed band still
                        // has positive size.
                        Rect rectangle = new Rect(OZ.minDouble(xStart, x),
                                                  OZ.minDouble(xi, xi2),
                                                  OZ.maxDouble(xStart, x),
                                                  OZ.maxDouble(xi, xi2));
                        Polyline sl = new Polyline(rectangle, as.color, options);
                        canvas.layerJ.add(sl);
                        // Bands get a SeriesStyleCmd of kind 2 with the same normalized box.
                        canvas.layerO.add(new SeriesStyleCmd(new Rect(OZ.minDouble(xStart, x),
                                                                 OZ.minDouble(xi, xi2),
                                                                 OZ.maxDouble(xStart, x),
                                                                 OZ.maxDouble(xi, xi2)),
                                                        2,
                                                        sl,
                                                        as,
                                                        options));

                    }
                }
                else
                {
                    // A Y band on a missing side is not skipped. It is scaled with whichever side
                    // is active at this point.
                    if (as.title.equals("Y1"))
                    {
                        if (settings.hasCategory(1))
                            setSide(1);
                    }
                    else
                    {
                        if (settings.hasCategory(-1))
                            setSide(-1);
                    }
                    if (xi == -3.65441351E08 || (xi != 3.65441351E08 && xi > maxSecondary))
                        xi = maxSecondary;
                    else if (xi == 3.65441351E08 || xi < minSecondary)
                        xi = minSecondary;
                    if (xi2 == -3.65441351E08 || (xi2 != 3.65441351E08 && xi2 > maxSecondary))
                        xi2 = maxSecondary;
                    else if (xi2 == 3.65441351E08 || xi2 < minSecondary)
                        xi2 = minSecondary;
                    xi = xStart + scaleValueVerticalChecked(maxSecondary, xi, minSecondary);
                    xi2 = xStart + scaleValueVerticalChecked(maxSecondary, xi2, minSecondary);
                    Rect rectangle = new Rect(OZ.minDouble(xi, xi2),
                                              OZ.minDouble(yPos, y2),
                                              OZ.maxDouble(xi, xi2),
                                              OZ.maxDouble(yPos, y2));
                    Polyline sl = new Polyline(rectangle, as.color, options);
                    canvas.layerJ.add(sl);
                    canvas.layerO.add(new SeriesStyleCmd(new Rect(OZ.minDouble(xi, xi2),
                                                             OZ.minDouble(yPos, y2),
                                                             OZ.maxDouble(xi, xi2),
                                                             OZ.maxDouble(yPos, y2)),
                                                    2,
                                                    sl,
                                                    as,
                                                    options));
                }
            }
        }
    }

    // vertical grid lines of the flat chart
    protected void drawSeriesBars(Dimensions dim, double yPos, double y2, double xStart, double xEnd)
    {
        double shift = 0;
        // Vertical grid lines at the secondary ticks of a flat chart, gated as in the rotated
        // grid. The base and target lines of each present side follow on layerM and are drawn
        // whether or not the grid was.
        if (!settings.hasCategory(1) || !settings.hasCategory(-1) || isSeriesDrawn())
        {
            double offset = 0;
            if (!grouped && !options.isRotated() && options.isAxisAtBase())
            {
                double y = yPos - getStartOffset() - scaleValueChecked(dataMax, minBound, dataMin);
                if (!Double.isNaN(y) && y != yPos)
                    offset = 0;
            }
            // lastPixelTick is the pixel width of one linear secondary step.
            double lastPixelTick = getPixelStep();
            int tickStyle = options.getMajorStyle();
            int tickStyleSmall = options.getMinorStyle();
            if (logSecondary)
            {
                // When both sides are present, side -1's scale stays active for the log lines.
                if (settings.hasCategory(1))
                    setSide(1);
                if (settings.hasCategory(-1))
                    setSide(-1);
                double scaled = Math.floor(Math.log10(maxSecondary)) - Math.ceil(Math.log10(minSecondary));
                double value = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) - 1);
                if (options.hasSecondaryGrid())
                {
                    for (int i = 2; i <= 9; i++)
                    {
                        if ((value * i) < minSecondary) continue;
                        double xi = xStart + scaleValueVertical(maxSecondary, value * i, minSecondary);
                        canvas.layerJ.add(new StrokeShape(new Rect(xi, yPos - offset, xi, y2),
                                                             tickStyleSmall,
                                                             options.getMinorGridFill(),
                                                             options.getMinorGridWidth(),
                                                             options.getMinorTickFill(),
                                                             options));
                    }
                }
                // Majors start at the first whole power, i = 0, with minors 2 to 9 inside every
                // full decade.
                for (int i = 0; i <= scaled; i++)
                {
                    value = Math.pow(10.0, Math.ceil(Math.log10(minSecondary)) + i);
                    double xi = xStart + scaleValueVertical(maxSecondary, value, minSecondary);
                    if (options.hasMajorGrid())
                        canvas.layerJ.add(new StrokeShape(new Rect(xi, yPos - offset, xi, y2),
                                                             tickStyle,
                                                             options.getMajorGridFill(),
                                                             options.getMajorGridWidth(),
                                                             options.getMajorTickFill(),
                                                             options));
                    if (options.hasSecondaryGrid() && i < scaled)
                    {
                        for (int k = 2; k <= 9; k++)
                        {
                            double xk = xStart + scaleValueVertical(maxSecondary, value * k, minSecondary);
                            canvas.layerJ.add(new StrokeShape(new Rect(xk, yPos - offset, xk, y2),
                                                                 tickStyleSmall,
                                                                 options.getMinorGridFill(),
                                                                 options.getMinorGridWidth(),
                                                                 options.getMinorTickFill(),
                                                                 options));
                        }
                    }
                }
                // Closing minors above the last power, up to maxSecondary.
                if (options.hasSecondaryGrid() && scaled > 0)
                {
                    for (int i = 2; i <= 9; i++)
                    {
                        if ((value * i) > maxSecondary) continue;
                        double xi = xStart + scaleValueVertical(maxSecondary, value * i, minSecondary);
                        canvas.layerJ.add(new StrokeShape(new Rect(xi, yPos - offset, xi, y2),
                                                             tickStyleSmall,
                                                             options.getMinorGridFill(),
                                                             options.getMinorGridWidth(),
                                                             options.getMinorTickFill(),
                                                             options));
                    }
                }
            }
            else
            {
                int labelEvery = options.getLabelEvery();
                int subEvery = options.getMinorTickEvery();
                int count = 0;
                int position = labelEvery;
                // Reversed axes count from xEnd, the right inner edge, and others from xStart. The
                // major and minor counting matches the tick code, so subEvery must not be 0.
                for (int t = 0; t <= stepsSecondary; t++)
                {
                    double xi;
                    if (increasingSecondary)
                        xi = xEnd - lastPixelTick * t;
                    else
                        xi = xStart + lastPixelTick * t;
                    if (t == 0 || t == position)
                    {
                        if (options.hasMajorGrid())
                            canvas.layerJ.add(new StrokeShape(new Rect(xi, yPos - offset, xi, y2),
                                                                 tickStyle,
                                                                 options.getMajorGridFill(),
                                                                 options.getMajorGridWidth(),
                                                                 options.getMajorTickFill(),
                                                                 options));
                        if (t > 0)
                            position += labelEvery;
                        count = 0;
                    }
                    else if (((count + 1) % subEvery) == 0)
                    {
                        count += 1;
                        if (options.hasSecondaryGrid())
                            canvas.layerJ.add(new StrokeShape(new Rect(xi, yPos - offset, xi, y2),
                                                                 tickStyleSmall,
                                                                 options.getMinorGridFill(),
                                                                 options.getMinorGridWidth(),
                                                                 options.getMinorTickFill(),
                                                                 options));
                    }
                    else
                        count += 1;
                }
            }
        }
        // Base and target lines for each side use that side's scale and colors, and NaN skips
        // either one.
        if (settings.hasCategory(1))
        {
            setSide(1);
            double base = xStart + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
            if (options.hasMajorGrid() && !Double.isNaN(base))
                canvas.layerM.add(new StrokeShape(new Rect(base, yPos, base, y2),
                                                     options.getYBaseColor(),
                                                     options.getYBaseFill(),
                                                     options.getYBaseWidth(),
                                                     options.getYBaseStyle(),
                                                     options));
            double target = xStart + scaleValueVerticalChecked(maxSecondary, yTargetValue, minSecondary);
            if (options.hasMajorGrid() && !Double.isNaN(target))
                canvas.layerM.add(new StrokeShape(new Rect(target, yPos, target, y2),
                                                     options.getYTargetColor(),
                                                     options.getYTargetFill(),
                                                     options.getYTargetWidth(),
                                                     options.getYTargetStyle(),
                                                     options));
        }
        if (settings.hasCategory(-1))
        {
            setSide(-1);
            double base = xStart + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
            if (options.hasMajorGrid() && !Double.isNaN(base))
                canvas.layerM.add(new StrokeShape(new Rect(base, yPos, base, y2),
                                                     options.getY2BaseColor(),
                                                     options.getY2BaseFill(),
                                                     options.getY2BaseWidth(),
                                                     options.getY2BaseStyle(),
                                                     options));
            double target = xStart + scaleValueVerticalChecked(maxSecondary, yTargetValue, minSecondary);
            if (options.hasMajorGrid() && !Double.isNaN(target))
                canvas.layerM.add(new StrokeShape(new Rect(target, yPos, target, y2),
                                                     options.getY2TargetColor(),
                                                     options.getY2TargetFill(),
                                                     options.getY2TargetWidth(),
                                                     options.getY2TargetStyle(),
                                                     options));
        }
    }

    /**
     * Gives the number of category steps used by the grouped tick and grid loops. Stacked charts
     * use initialized, and others one fewer. Example: initialized 5 gives 5 when stacked and 4
     * otherwise, and the loops add one boundary past the last step.
     */
    protected int visibleCount()
    {
        return isStacked() ? initialized : initialized - 1;
    }

    // horizontal grid lines of the flat chart
    protected void drawSeriesAxes(Dimensions dim, double yPos, double y2, double xStart, double xEnd)
    {
        // Horizontal grid lines at the primary axis positions, following drawXTicks branch by
        // branch. For date and numeric axes, base and target lines are added on layerM.
        int mainColor = options.getMainLineColor();
        int subColor = options.getSubLineColor();
        int baseColor = options.getXBaseColor();
        int labelStep = options.getTickStep();
        int subEvery = options.getSubTickEvery();
        int count = 0;
        double offset = 0;
        double shift = 0;
        // This block moves no drawing position, but its setSide calls leave side -1 active
        // whenever it exists.
        if (!options.isRotated() && options.isOverlapping())
        {
            double x1 = Double.NaN;
            double x2 = Double.NaN;
            if (settings.hasCategory(1))
            {
                setSide(1);
                x1 = xStart + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
            }
            if (settings.hasCategory(-1))
            {
                setSide(-1);
                x2 = xStart + scaleValueVerticalChecked(maxSecondary, maxBound, minSecondary);
            }
            double x = 0;
            if (!Double.isNaN(x1) && x1 != xStart)
                x = OZ.maxDouble(x, x1);
            if (!Double.isNaN(x2) && x2 != xStart)
                x = OZ.maxDouble(x, x2);
            if (x > 0)
                offset = 0;
        }
        // Grouped lines sit at the category boundaries. The first and last are main lines under
        // hasMainGrid, and the inner ones follow isLabelStep.
        if (grouped)
        {
            int barsWide = visibleCount();
            double y = yPos - getStartOffset();
            // Reversed category axes start dataMax higher.
            if (increasing)
                y -= dataMax;
            if (options.hasMainGrid())
                canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, y, xEnd, y),
                                                     mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                     options.getMainTickFill(), options));
            double yi;
            if (increasing)
                yi = y + unit;
            else
                yi = y - unit;
            for (int t = 1; t < barsWide; t++)
            {
                if (settings.isLabelStep(t, labelStep))
                {
                    if (options.hasMainGrid())
                        canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yi, xEnd, yi),
                                                             mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                             options.getMainTickFill(), options));
                    count = 0;
                }
                else if (((count + 1) % subEvery) == 0)
                {
                    count += 1;
                    if (options.hasSubGrid())
                        canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yi, xEnd, yi),
                                                             subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                             options.getSubTickFill(), options));
                }
                else
                    count += 1;
                if (increasing)
                    yi += unit;
                else
                    yi -= unit;
            }
            if (options.hasMainGrid())
                canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yi, xEnd, yi),
                                                     mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                     options.getMainTickFill(), options));
        }
        else if (options.getAxisType() == 3)
        {
            // Date lines advance one calendar step per tick, as in drawXTicks.
            double y = yPos - getStartOffset();
            int position = labelStep;
            CalendarEngine cal = new CalendarEngine(options.locale);
            cal.setTime(((long) dataMin));
            for (int t = 0; t <= steps; t++)
            {
                double value = cal.nextValue();
                double yi = y - scaleValue(dataMax, value, dataMin);
                cal.advance((int) options.getTimeStepValue(), 1);
                if (t == 0 || t == position)
                {
                    if (options.hasMainGrid())
                        canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yi, xEnd, yi),
                                                             mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                             options.getMainTickFill(), options));
                    if (t > 0)
                        position += labelStep;
                    count = 0;
                }
                else if (((count + 1) % subEvery) == 0)
                {
                    count += 1;
                    if (options.hasSubGrid())
                        canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yi, xEnd, yi),
                                                             subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                             options.getSubTickFill(), options));
                }
                else
                    count += 1;
            }
            cal = null;
            // The base line at minBound and the target line at xTargetValue each need hasMainGrid
            // and a value that scales.
            double base = y - scaleValueChecked(dataMax, minBound, dataMin);
            if (options.hasMainGrid() && !Double.isNaN(base))
                canvas.layerM.add(new StrokeShape(new Rect(xStart, base, xEnd, base),
                                                     baseColor, options.getXBaseFill(), options.getXBaseWidth(),
                                                     options.getXBaseStyle(), options));
            double target = y - scaleValueChecked(dataMax, xTargetValue, dataMin);
            if (options.hasMainGrid() && !Double.isNaN(target))
                canvas.layerM.add(new StrokeShape(new Rect(xStart, target, xEnd, target),
                                                     options.getXTargetColor(), options.getXTargetFill(),
                                                     options.getXTargetWidth(), options.getXTargetStyle(), options));
        }
        else
        {
            double y = yPos - getStartOffset();
            // Log lines: sub lines for the partial first decade, main lines at each whole power,
            // sub lines inside each full decade, and closing sub lines up to dataMax.
            if (logPrimary)
            {
                double scaled = Math.floor(Math.log10(dataMax)) - Math.ceil(Math.log10(dataMin));
                double value = Math.pow(10.0, Math.ceil(Math.log10(dataMin)) - 1);
                if (options.hasSubGrid())
                {
                    for (int n = 2; n <= 9; n++)
                    {
                        if ((value * n) < dataMin) continue;
                        double yi = y - scaleValue(dataMax, value * n, dataMin);
                        canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yi, xEnd, yi),
                                                             subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                             options.getSubTickFill(), options));
                    }
                }
                for (int i = 0; i <= scaled; i++)
                {
                    value = Math.pow(10.0, Math.ceil(Math.log10(dataMin)) + i);
                    double yi = y - scaleValue(dataMax, value, dataMin);
                    if (options.hasMainGrid())
                        canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yi, xEnd, yi),
                                                             mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                             options.getMainTickFill(), options));
                    if (options.hasSubGrid() && i < scaled)
                    {
                        for (int n = 2; n <= 9; n++)
                        {
                            double yn = y - scaleValue(dataMax, value * n, dataMin);
                            canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yn, xEnd, yn),
                                                                 subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                                 options.getSubTickFill(), options));
                        }
                    }
                }
                if (options.hasSubGrid() && scaled > 0)
                {
                    for (int n = 2; n <= 9; n++)
                    {
                        if ((value * n) > dataMax) continue;
                        double yi = y - scaleValue(dataMax, value * n, dataMin);
                        canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yi, xEnd, yi),
                                                             subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                             options.getSubTickFill(), options));
                    }
                }
            }
            else
            {
                // Linear lines: a main line at t == 0 and at each tick step, and a sub line on
                // every subEvery-th tick counted from the last main line.
                int position = labelStep;
                for (int t = 0; t <= steps; t++)
                {
                    double yi;
                    if (increasing)
                        yi = y - unit * (steps - t);
                    else
                        yi = y - unit * t;
                    if (t == 0 || t == position)
                    {
                        if (options.hasMainGrid())
                            canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yi, xEnd, yi),
                                                                 mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                                 options.getMainTickFill(), options));
                        if (t > 0)
                            position += labelStep;
                        count = 0;
                    }
                    else if (((count + 1) % subEvery) == 0)
                    {
                        count += 1;
                        if (options.hasSubGrid())
                            canvas.layerJ.add(new StrokeShape(new Rect(xStart + offset, yi, xEnd, yi),
                                                                 subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                                 options.getSubTickFill(), options));
                    }
                    else
                        count += 1;
                }
            }
            double base = y - scaleValueChecked(dataMax, minBound, dataMin);
            if (options.hasMainGrid() && !Double.isNaN(base))
                canvas.layerM.add(new StrokeShape(new Rect(xStart, base, xEnd, base),
                                                     baseColor, options.getXBaseFill(), options.getXBaseWidth(),
                                                     options.getXBaseStyle(), options));
            double target = y - scaleValueChecked(dataMax, xTargetValue, dataMin);
            if (options.hasMainGrid() && !Double.isNaN(target))
                canvas.layerM.add(new StrokeShape(new Rect(xStart, target, xEnd, target),
                                                     options.getXTargetColor(), options.getXTargetFill(),
                                                     options.getXTargetWidth(), options.getXTargetStyle(), options));
        }
    }

    // walls, floor and axis lines, plus depth references when rotated
    protected void drawAxisSeries(Dimensions dim)
    {
        // Rotated charts first add each present side's secondary reference bands and the X
        // reference bands, then the optional back wall, floor, ceiling and side wall. Rotated and
        // flat charts both then add floor edges and axis lines on layerM.
        if (options.isRotated())
        {
            double yPos = dim.height - plotBounds.bottom - bottomMargin - span;
            double y2 = plotBounds.top + topMargin;
            double xStart = plotBounds.left + leftMargin;
            // setSide precedes each call so the bands are scaled on their own side.
            if (settings.hasCategory(1))
            {
                setSide(1);
                drawReferenceMarker(dim, yPos, y2, xStart, "Y1", 2);
            }
            if (settings.hasCategory(-1))
            {
                setSide(-1);
                drawReferenceMarker(dim, yPos, y2, xStart, "Y2", 2);
            }
            // Non-grouped charts raise yPos by the same start offset the primary ticks use before
            // the X bands are placed.
            if (!grouped)
                yPos -= getStartOffset();
            drawReferenceLine(dim, yPos, y2, xStart, "X", 2);
            // The back wall is a rectangle starting span right of the left inner edge and reaching
            // down to span above the bottom inner edge. points[4] repeats point 0 to close it.
            if (options.hasBackWall())
            {
                Point2[] points = new Point2[5];
                points[0] = new Point2(plotBounds.left + leftMargin + span, plotBounds.top + topMargin);
                points[1] = new Point2(plotBounds.left + leftMargin + span,
                                       dim.height - plotBounds.bottom - bottomMargin - span);
                points[2] = new Point2(dim.width - plotBounds.right - labelExtent,
                                       dim.height - plotBounds.bottom - bottomMargin - span);
                points[3] = new Point2(dim.width - plotBounds.right - labelExtent, plotBounds.top + topMargin);
                points[4] = new Point2(points[0]);
                // The transparency flag replaces the wall color with this fixed constant.
                int color = options.isBackWallTransparent() ? -268435456 : options.getBackWallColor();
                canvas.layerJ.add(new ToggleShape(options, points, 5, color,
                                                  options.getBackWallLineColor(), options.getBackWallLineWidth()));
            }
            if (options.hasFloor())
            {
                // The floor is drawn on the bottom when side 1 exists or the axis is mirrored. It
                // joins the front bottom edge to the back-wall foot.
                if (settings.hasCategory(1) || options.isYAxisMirrored())
                {
                    Point2[] points = new Point2[5];
                    points[0] = new Point2(plotBounds.left + leftMargin,
                                           dim.height - plotBounds.bottom - bottomMargin);
                    points[1] = new Point2(plotBounds.left + leftMargin + span,
                                           dim.height - plotBounds.bottom - bottomMargin - span);
                    points[2] = new Point2(dim.width - plotBounds.right - labelExtent,
                                           dim.height - plotBounds.bottom - bottomMargin - span);
                    points[3] = new Point2(dim.width - plotBounds.right - labelExtent - span,
                                           dim.height - plotBounds.bottom - bottomMargin);
                    points[4] = new Point2(points[0]);
                    int color = options.isFloorTransparent() ? -268435456 : options.getFloorColor();
                    canvas.layerJ.add(new ToggleShape(options, points, 5, color,
                                                      options.getFloorLineColor(), options.getFloorLineWidth()));
                }
                // The top counterpart uses the ceiling colors and goes to layerM instead of
                // layerJ.
                if (settings.hasCategory(-1) || options.isYAxisMirrored())
                {
                    Point2[] points = new Point2[5];
                    points[0] = new Point2(plotBounds.left + leftMargin + span, plotBounds.top + topMargin);
                    points[1] = new Point2(plotBounds.left + leftMargin, plotBounds.top + topMargin + span);
                    points[2] = new Point2(dim.width - plotBounds.right - labelExtent - span,
                                           plotBounds.top + topMargin + span);
                    points[3] = new Point2(dim.width - plotBounds.right - labelExtent, plotBounds.top + topMargin);
                    points[4] = new Point2(points[0]);
                    int color = options.isCeilingTransparent() ? -268435456 : options.getCeilingColor();
                    canvas.layerM.add(new ToggleShape(options, points, 5, color,
                                                      options.getCeilingLineColor(), options.getCeilingLineWidth()));
                }
            }
            if (options.hasSideWall())
            {
                Point2[] points = new Point2[5];
                points[0] = new Point2(plotBounds.left + leftMargin + span, plotBounds.top + topMargin);
                points[1] = new Point2(plotBounds.left + leftMargin + span,
                                       dim.height - plotBounds.bottom - bottomMargin - span);
                points[2] = new Point2(plotBounds.left + leftMargin,
                                       dim.height - plotBounds.bottom - bottomMargin);
                points[3] = new Point2(plotBounds.left + leftMargin, plotBounds.top + topMargin + span);
                points[4] = new Point2(points[0]);
                int color = options.isSideWallTransparent() ? -268435456 : options.getSideWallColor();
                canvas.layerJ.add(new ToggleShape(options, points, 5, color,
                                                  options.getSideWallLineColor(), options.getSideWallLineWidth()));
            }
        }
        // Edge lines are horizontal: one along the bottom inner edge, and one span below the top
        // inner edge. Both end span left of the right inner edge, so with span 0 they reach it.
        if (options.hasFloor())
        {
            if (settings.hasCategory(1) || options.isYAxisMirrored())
            {
                Rect rectangle = new Rect(plotBounds.left + leftMargin,
                                          dim.height - bottomMargin - plotBounds.bottom,
                                          dim.width - plotBounds.right - labelExtent - span,
                                          dim.height - plotBounds.bottom - bottomMargin);
                canvas.layerM.add(new StrokeShape(rectangle, options.getWallEdgeColor(), options.getWallEdgeFill(),
                                                     options.getWallEdgeWidth(), options.getWallEdgeStyle(), options));
            }
            if (settings.hasCategory(-1) || options.isYAxisMirrored())
            {
                Rect rectangle = new Rect(plotBounds.left + leftMargin,
                                          plotBounds.top + topMargin + span,
                                          dim.width - plotBounds.right - labelExtent - span,
                                          plotBounds.top + topMargin + span);
                canvas.layerM.add(new StrokeShape(rectangle, options.getWallEdgeColor(), options.getWallEdgeFill(),
                                                     options.getWallEdgeWidth(), options.getWallEdgeStyle(), options));
            }
        }
        // A side wall gets a vertical axis line at the left inner edge, from the bottom up to span
        // below the top edge. When mirrored, a second one goes at the right inner edge.
        if (options.hasSideWall())
        {
            double yBottom = dim.height - plotBounds.bottom - bottomMargin;
            double yTop = plotBounds.top + topMargin + span;
            double x = plotBounds.left + leftMargin;
            Rect rectangle = new Rect(x, yBottom, x, yTop);
            canvas.layerM.add(new StrokeShape(rectangle, options.getAxisLineColor(), options.getAxisLineFill(),
                                                 options.getAxisLineWidth(), options.getAxisLineStyle(), options));
            if (options.isMirrored())
            {
                double xRight = dim.width - plotBounds.right - labelExtent;
                Rect rightLine = new Rect(xRight, yBottom, xRight, yTop);
                canvas.layerM.add(new StrokeShape(rightLine, options.getAxisLineColor(), options.getAxisLineFill(),
                                                     options.getAxisLineWidth(), options.getAxisLineStyle(), options));
            }
        }
    }

    /**
     * Adds no extra offset in either direction.
     */
    @Override
    protected double getExtraOffset(boolean horizontal, boolean vertical)
    {
        return 0.0;
    }

    /**
     * Empty hook. layoutChart calls it last.
     */
    protected void drawOverlay(Dimensions dim)
    {
    }

    // x axis ticks on the side wall of the rotated chart
    protected void drawSideWallTicks(Dimensions dim, double yPos, double y2, double xStart)
    {
        // Draws primary-axis ticks as diagonals on the rotated side wall, each from the left inner
        // edge to span right and span up, in layerK. skipSideTicks turns off the whole method,
        // including its reference, base and target lines.
        if (skipSideTicks)
            return;
        int mainColor = options.getMainLineColor();
        int subColor = options.getSubLineColor();
        int baseColor = options.getXBaseColor();
        int labelStep = options.getTickStep();
        int subEvery = options.getSubTickEvery();
        int count = 0;
        // Grouped stepping matches drawSeriesAxes, with each horizontal line replaced by a
        // diagonal.
        if (grouped)
        {
            int barsWide = visibleCount();
            double y = yPos - getStartOffset();
            // Reversed category axes start dataMax higher, matching drawSeriesAxes.
            if (increasing)
                y -= dataMax;
            if (options.hasMainGrid())
                canvas.layerK.add(new StrokeShape(new Rect(xStart, y, xStart + span, y - span),
                                                     mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                     options.getMainTickFill(), options));
            double yi;
            if (increasing)
                yi = y + unit;
            else
                yi = y - unit;
            for (int t = 1; t < barsWide; t++)
            {
                if (settings.isLabelStep(t, labelStep))
                {
                    if (options.hasMainGrid())
                        canvas.layerK.add(new StrokeShape(new Rect(xStart, yi, xStart + span, yi - span),
                                                             mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                             options.getMainTickFill(), options));
                    count = 0;
                }
                else if (((count + 1) % subEvery) == 0)
                {
                    count += 1;
                    if (options.hasSubGrid())
                        canvas.layerK.add(new StrokeShape(new Rect(xStart, yi, xStart + span, yi - span),
                                                             subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                             options.getSubTickFill(), options));
                }
                else
                    count += 1;
                if (increasing)
                    yi += unit;
                else
                    yi -= unit;
            }
            if (options.hasMainGrid())
                canvas.layerK.add(new StrokeShape(new Rect(xStart, yi, xStart + span, yi - span),
                                                     mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                     options.getMainTickFill(), options));
        }
        else if (options.getAxisType() == 3)
        {
            // Date ticks advance one calendar step per tick.
            double y = yPos - getStartOffset();
            double shift = 0;
            int position = labelStep;
            CalendarEngine cal = new CalendarEngine(options.locale);
            cal.setTime(((long) dataMin));
            for (int t = 0; t <= steps; t++)
            {
                double value = cal.nextValue();
                double yi = y - scaleValue(dataMax, value, dataMin);
                cal.advance((int) options.getTimeStepValue(), 1);
                if (t == 0 || t == position)
                {
                    if (options.hasMainGrid())
                        canvas.layerK.add(new StrokeShape(new Rect(xStart, yi, xStart + span, yi - span),
                                                             mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                             options.getMainTickFill(), options));
                    if (t > 0)
                        position += labelStep;
                    count = 0;
                }
                else if (((count + 1) % subEvery) == 0)
                {
                    count += 1;
                    if (options.hasSubGrid())
                        canvas.layerK.add(new StrokeShape(new Rect(xStart, yi, xStart + span, yi - span),
                                                             subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                             options.getSubTickFill(), options));
                }
                else
                    count += 1;
            }
            cal = null;
            // X reference lines go in after the ticks and before the base line, and y already
            // includes the start offset.
            drawReferenceLine(dim, y, y2, xStart, "X", 1);
            // Base and target here use scaleValue without a NaN check, and need only hasMainGrid.
            double base = y - scaleValue(dataMax, minBound, dataMin);
            if (options.hasMainGrid())
                canvas.layerK.add(new StrokeShape(new Rect(xStart, base, xStart + span, base - span),
                                                     baseColor, options.getXBaseFill(), options.getXBaseWidth(),
                                                     options.getXBaseStyle(), options));
            double target = y - scaleValue(dataMax, xTargetValue, dataMin);
            if (options.hasMainGrid())
                canvas.layerK.add(new StrokeShape(new Rect(xStart, target, xStart + span, target - span),
                                                     options.getXTargetColor(), options.getXTargetFill(),
                                                     options.getXTargetWidth(), options.getXTargetStyle(), options));
        }
        else
        {
            double y = yPos - getStartOffset();
            double shift = 0;
            // Log ticks follow the three-pass decade walk of drawSeriesAxes.
            if (logPrimary)
            {
                double scaled = Math.floor(Math.log10(dataMax)) - Math.ceil(Math.log10(dataMin));
                double value = Math.pow(10.0, Math.ceil(Math.log10(dataMin)) - 1);
                if (options.hasSubGrid())
                {
                    for (int n = 2; n <= 9; n++)
                    {
                        if ((value * n) < dataMin) continue;
                        double yi = y - scaleValue(dataMax, value * n, dataMin);
                        canvas.layerK.add(new StrokeShape(new Rect(xStart, yi, xStart + span, yi - span),
                                                             subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                             options.getSubTickFill(), options));
                    }
                }
                for (int i = 0; i <= scaled; i++)
                {
                    value = Math.pow(10.0, Math.ceil(Math.log10(dataMin)) + i);
                    double yi = y - scaleValue(dataMax, value, dataMin);
                    if (options.hasMainGrid())
                        canvas.layerK.add(new StrokeShape(new Rect(xStart, yi, xStart + span, yi - span),
                                                             mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                             options.getMainTickFill(), options));
                    if (options.hasSubGrid() && i < scaled)
                    {
                        for (int n = 2; n <= 9; n++)
                        {
                            double yn = y - scaleValue(dataMax, value * n, dataMin);
                            canvas.layerK.add(new StrokeShape(new Rect(xStart, yn, xStart + span, yn - span),
                                                                 subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                                 options.getSubTickFill(), options));
                        }
                    }
                }
                if (options.hasSubGrid() && scaled > 0)
                {
                    for (int n = 2; n <= 9; n++)
                    {
                        if ((value * n) > dataMax) continue;
                        double yi = y - scaleValue(dataMax, value * n, dataMin);
                        canvas.layerK.add(new StrokeShape(new Rect(xStart, yi, xStart + span, yi - span),
                                                             subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                             options.getSubTickFill(), options));
                    }
                }
            }
            else
            {
                // Linear stepping as in drawSeriesAxes, with the same main and sub counting, so
                // subEvery must not be 0.
                int position = labelStep;
                for (int t = 0; t <= steps; t++)
                {
                    double yi;
                    if (increasing)
                        yi = y - unit * (steps - t);
                    else
                        yi = y - unit * t;
                    if (t == 0 || t == position)
                    {
                        if (options.hasMainGrid())
                            canvas.layerK.add(new StrokeShape(new Rect(xStart, yi, xStart + span, yi - span),
                                                                 mainColor, options.getMainLineFill(), options.getMainLineWidth(),
                                                                 options.getMainTickFill(), options));
                        if (t > 0)
                            position += labelStep;
                        count = 0;
                    }
                    else if (((count + 1) % subEvery) == 0)
                    {
                        count += 1;
                        if (options.hasSubGrid())
                            canvas.layerK.add(new StrokeShape(new Rect(xStart, yi, xStart + span, yi - span),
                                                                 subColor, options.getSubLineFill(), options.getSubLineWidth(),
                                                                 options.getSubTickFill(), options));
                    }
                    else
                        count += 1;
                }
            }
            // The reference lines, base and target follow the ticks, as in the date branch.
            drawReferenceLine(dim, y, y2, xStart, "X", 1);
            double base = y - scaleValue(dataMax, minBound, dataMin);
            if (options.hasMainGrid())
                canvas.layerK.add(new StrokeShape(new Rect(xStart, base, xStart + span, base - span),
                                                     baseColor, options.getXBaseFill(), options.getXBaseWidth(),
                                                     options.getXBaseStyle(), options));
            double target = y - scaleValue(dataMax, xTargetValue, dataMin);
            if (options.hasMainGrid())
                canvas.layerK.add(new StrokeShape(new Rect(xStart, target, xStart + span, target - span),
                                                     options.getXTargetColor(), options.getXTargetFill(),
                                                     options.getXTargetWidth(), options.getXTargetStyle(), options));
        }
    }

}
