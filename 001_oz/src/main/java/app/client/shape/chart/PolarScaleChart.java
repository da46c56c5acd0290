/*
 * Builds a polar gauge scale and its needles for one series of a radial chart. The scale has an
 * optional arc band, major and minor tick marks and value labels, spaced linearly or by decades.
 * layoutAxis draws the chart, computes the scale and then lays out the series. createSlice then
 * uses the inherited scale fields (minValue, maxValue, valueStep, tickCount, logScale) to turn
 * values into angles from the start angle. Ticks and arcs go on canvas.layerJ, axis labels on
 * layerE and the title on layerN. Leader-line labels are gathered into left and right lists and
 * spread vertically before one FlatSliceShape is returned with all the needles.
 */
package app.client.shape.chart;

import app.core.DoubleBox;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;
import game.client.util.TextSettings;

public class PolarScaleChart extends RadialChart {

    /**
     * Sets two inherited flags after the super call, so they override anything the superclass
     * constructor assigned: stackMode is 0 and the horizontal axis is not logarithmic.
     */
    public PolarScaleChart(BaseCanvas view, TextSettings font, ChartContainer output, ChartLayers layers, ShapeList shapes) {
        super(view, font, output, layers, shapes);
        stackMode = 0;
        xLogScale = false;
    }

    /**
     * Turns the start and sweep angles (in degrees) into the bounds sweepStart and sweepEnd. A
     * full 360 sweep skips the trigonometry and writes the fixed pair 1 and 0.
     */
    @Override
    protected void computeAngles(int startAngle, int sweepAngle,
                                 DoubleBox sweepStart, DoubleBox sweepEnd) {
        if (sweepAngle == 360) {
            sweepStart.value = 1;
            sweepEnd.value = 0;
            return;
        }
        // The constant converts degrees to radians (pi over 180). computeAngleRange gets the sine
        // and negated cosine of the sweep's end and start angles. A clockwise sweep ends at
        // startAngle - sweepAngle and a counter-clockwise one at startAngle + sweepAngle. For
        // example, start 225 with a clockwise sweep of 270 ends at -45 degrees.
        if (options.isClockwise()) super.computeAngleRange(Math.sin((startAngle - sweepAngle) * 0.017453292519943295), Math.sin(startAngle * 0.017453292519943295), -Math.cos((startAngle - sweepAngle) * 0.017453292519943295), -Math.cos(startAngle * 0.017453292519943295), sweepStart, sweepEnd, true);
        else super.computeAngleRange(Math.sin((startAngle + sweepAngle) * 0.017453292519943295), Math.sin(startAngle * 0.017453292519943295), -Math.cos((startAngle + sweepAngle) * 0.017453292519943295), -Math.cos(startAngle * 0.017453292519943295), sweepStart, sweepEnd, false);
    }

    /**
     * Order matters here: drawAll runs first, then computeScale fills the scale fields, and only
     * then are the series from getSeriesStart to getSeriesEnd laid out.
     */
    @Override
    public void layoutAxis(Dimensions dimensions) {
        drawAll(dimensions, false);
        computeScale();
        layoutSeries(dimensions, options.getSeriesStart(), options.getSeriesEnd());
    }

    /**
     * Returns one FlatSliceShape for the given series. It draws the scale into the canvas layers,
     * adds one GaugeNeedle per row taken from the model, and places the labels and title as side
     * effects on the canvas.
     */
    @Override
    protected ChartItem createSlice(int series, Rect range, int startAngle, int sweepAngle, double topSum,
                                    boolean stack, double total, double topSumRatio) {
        // innerPercent becomes a fraction of the outer radius that is cut away. For example, 20
        // gives 0.2, so the tick band runs from 0.8 to 1.0 of the half-width and 0.9 is its
        // middle.
        final double relativeInnerAR = options.getInnerPercent() / 100.0;
        final boolean clockwise = options.isClockwise();
        // The drawing square has the width of range, and its top moves down by topSumRatio of the
        // leftover height. For example, range left 0, right 200, top 0, height 300, stack false
        // and ratio 0.5 give top 150 and bottom 350.
        final Rect rect = new Rect(range.left, range.top + (stack ? topSum : 0) + topSumRatio * (range.getHeight() - topSum), range.right, range.top + (stack ? topSum : 0) + topSumRatio * (range.getHeight() - topSum) + range.right - range.left);
        if (options.isShowArcs()) {
            int startAngle2;
            // Converts startAngle into the arc slice's angle convention by measuring from 180. The
            // counter-clockwise case uses the far end of the sweep as its start.
            if (clockwise)
                startAngle2 = 180 - startAngle;
            else
                startAngle2 = 180 - (startAngle + sweepAngle);
            // These two loops bring startAngle2 into 0..359. For example, clockwise start 225
            // gives 180-225 = -45, which becomes 315.
            for (; startAngle2 >= 360; startAngle2 -= 360) ;
            for (; startAngle2 < 0; startAngle2 += 360) ;
            // The arc band's thickness is 1 - relativeInnerAR of the radius, so it matches the
            // area the tick styles cover.
            canvas.layerJ.add(new FlatPieSlice(0, null, new Rect(rect), startAngle2, sweepAngle, 1.0 - relativeInnerAR, options.getArcStyle(), options));
        }
        // Stores the angular step between neighbouring ticks in the field, in radians, negated for
        // clockwise sweeps. For example, sweep 270 with tickCount 10 gives about 0.471 rad. The
        // local tickLength declared below shadows this field, so the linear loop reads it as
        // this.tickLength.
        tickLength = sweepAngle * Math.PI / 180.0 / tickCount;
        if (clockwise)
            tickLength *= -1;
        // A position is computed as centre plus radius times (-cos, -sin) of an angle. Angle 0
        // lands on the leftmost point and pi/2 on the top, because screen y grows downward.
        final double sa = startAngle * Math.PI / 180.0;
        final double cx = (rect.left + rect.right) / 2.0;
        final double cy = (rect.top + rect.bottom) / 2.0;
        final double width = rect.getWidth();
        final double height = rect.getHeight();
        final int majorTickColor = options.getMajorTickColor();
        final int minorTickColor = options.getMinorTickColor();
        final boolean labelShown = options.isShowLabels();
        final int placement = options.getLabelPlacement();
        final int labelPlacement = options.getValuePlacement();
        final double innerPercent = 0;
        final double tickInterval = options.getLabelGap();
        // This local is a fixed 4-pixel leader length used for outside labels. It is unrelated to
        // the angular step stored in the field.
        final double tickLength = 4.0;
        // tickStart and tickEnd bound the vertical band, centre y plus or minus (half height + 4),
        // that spreadLabels may use for the leader-line labels.
        final double tickStart = cy - (height / 2.0 + tickLength);
        final double tickEnd = cy + (height / 2.0 + tickLength);
        // relative collects axis labels on the left half (cos at most 0) and relative2 those on
        // the right. Both are spread after the needles are placed.
        ObjectList relative = new ObjectList(LabelEntry.class);
        ObjectList relative2 = new ObjectList(LabelEntry.class);
        if (logScale) {
            double remainder;
            // Counts the whole decades between the first power of ten at or above minValue and the
            // last at or below maxValue. For example, min 3 and max 2000 give floor(3.30) -
            // ceil(0.48) = 3 - 1 = 2.
            final double decades = Math.floor(Math.log10(maxValue)) - Math.ceil(Math.log10(minValue));
            // power starts one decade below the first major value (1 for min 3), so this first
            // loop can draw the leading minor ticks 3..9. Multiples below minValue, here 2, are
            // skipped.
            double power = Math.pow(10, Math.ceil(Math.log10(minValue)) - 1);
            Rect tick;
            for (int i = 2; i <= 9; ++i) {
                if (power * i < minValue)
                    continue;
                // computeSpan gives the angle offset from sa for a value. The minor tick is drawn
                // as a radial segment whose style picks its extent.
                remainder = sa + computeSpan(maxValue, power * i, minValue);
                final double cosA = -Math.cos(remainder);
                final double sinA = -Math.sin(remainder);
                tick = null;
                // Style 1 runs from the inner radius to the middle of the band, style 2 from the
                // middle to the outer edge, and style 3 across the whole band. Any other style
                // leaves tick null, and no tick is drawn.
                switch (options.getMinorTickStyle()) {
                    case 1:
                        tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cosA, cy + height * (1.0 - relativeInnerAR) / 2.0 * sinA,
                                cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cosA, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sinA);
                        break;
                    case 2:
                        tick = new Rect(cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cosA, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sinA,
                                cx + width / 2.0 * cosA, cy + height / 2.0 * sinA);
                        break;
                    case 3:
                        tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cosA, cy + height * (1.0 - relativeInnerAR) / 2.0 * sinA,
                                cx + width / 2.0 * cosA, cy + height / 2.0 * sinA);
                        break;
                }
                if (tick != null)
                    canvas.layerJ.add(new Connector(tick, minorTickColor, options));
            }
            // The major ticks are drawn at 10^ceil(log10 min) times 10^i2 for i2 = 0..decades.
            // With min 3 and max 2000 these are 10, 100 and 1000. power keeps its last value after
            // the loop.
            for (int i2 = 0; i2 <= decades; ++i2) {
                power = Math.pow(10, Math.ceil(Math.log10(minValue)) + i2);
                remainder = sa + computeSpan(maxValue, power, minValue);
                final double cosB = -Math.cos(remainder);
                final double sinB = -Math.sin(remainder);
                tick = null;
                switch (options.getMajorTickStyle()) {
                    case 1:
                        tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cosB, cy + height * (1.0 - relativeInnerAR) / 2.0 * sinB,
                                cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cosB, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sinB);
                        break;
                    case 2:
                        tick = new Rect(cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cosB, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sinB,
                                cx + width / 2.0 * cosB, cy + height / 2.0 * sinB);
                        break;
                    case 3:
                        tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cosB, cy + height * (1.0 - relativeInnerAR) / 2.0 * sinB,
                                cx + width / 2.0 * cosB, cy + height / 2.0 * sinB);
                        break;
                }
                if (tick != null)
                    canvas.layerJ.add(new Connector(tick, majorTickColor, options));
                // Each label resets the shared template at labels index 7. A NaN value, or the
                // first decade on a full 360 sweep, gets empty text.
                if (labelShown) {
                    final ChartTextShape text = ((ChartTextShape)options.labels.get(7)).reset();
                    if (!Double.isNaN(power)) {
                        if (sweepAngle == 360 && i2 == 0)
                            text.setText("");
                        else
                            text.setText(OZ.doubleToString(power));
                    }
                    else
                        text.setText("");
                    // getOffset is called before the placement code below, which reads getWidth
                    // and getHeight.
                    text.getOffset(renderContext, 51);
                    canvas.layerE.add(text);
                    // Placement 1 anchors the label at the inner radius and shifts it toward the
                    // centre by width*(1+cos)/2. With cos = -1 the text starts at the point and
                    // runs right, and with cos = 1 it ends at the point. Placement 2 centres the
                    // label on the middle of the band.
                    if (placement == 1) {
                        text.setX(cx + (width * (1.0 - relativeInnerAR) / 2.0 * cosB - text.getWidth() * (1.0 + cosB) / 2.0));
                        text.setY(cy + (height * (1.0 - relativeInnerAR) / 2.0 * sinB - text.getHeight() * (1.0 + sinB) / 2.0));
                    }
                    else if (placement == 2) {
                        text.setX(cx + (width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cosB - text.getWidth() / 2.0));
                        text.setY(cy + (height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sinB - text.getHeight() / 2.0));
                    }
                    else if (placement != 0 && placement != 4)
                        if (text.getText().length() == 0) {
                            // Placements other than 0, 1, 2 and 4 use side columns. Empty text is
                            // still placed in the left or right column by the sign of cos, but it
                            // gets no LabelEntry, so spreadLabels never moves it.
                            if (cosB <= 0.0) {
                                text.setX(cx - width / 2.0 - tickInterval - tickLength - text.getWidth());
                                text.setY(cy + (height / 2.0 + tickLength) * sinB - text.getHeight() / 2.0);
                            }
                            else {
                                text.setX(cx + width / 2.0 + tickInterval + tickLength);
                                text.setY(cy + (height / 2.0 + tickLength) * sinB - text.getHeight() / 2.0);
                            }
                        }
                        else {
                            // The leader has three points: the outer edge, 4 pixels further out
                            // along the ray, and then horizontally to the column edge. The column
                            // edge is the outer half-width plus 4 on the left or right side,
                            // chosen by the sign of cos.
                            final ObjectList points = new ObjectList(Point2.class);
                            points.add(new Point2(cx + width / 2.0 * cosB, cy + height / 2.0 * sinB));
                            points.add(new Point2(cx + (width / 2.0 + tickLength) * cosB, cy + (height / 2.0 + tickLength) * sinB));
                            if (cosB <= 0.0) {
                                points.add(new Point2(cx - width / 2.0 - tickLength, cy + (height / 2.0 + tickLength) * sinB));
                                text.setX(cx - width / 2.0 - tickInterval - tickLength - text.getWidth());
                                text.setY(cy + (height / 2.0 + tickLength) * sinB - text.getHeight() / 2.0);
                                // Axis labels carry no owning needle (null) and a black leader.
                                relative.add(new LabelEntry(text, points, null, OZ.rgb(0, 0, 0)));
                            }
                            else {
                                points.add(new Point2(cx + width / 2.0 + tickLength, cy + (height / 2.0 + tickLength) * sinB));
                                text.setX(cx + width / 2.0 + tickInterval + tickLength);
                                text.setY(cy + (height / 2.0 + tickLength) * sinB - text.getHeight() / 2.0);
                                relative2.add(new LabelEntry(text, points, null, OZ.rgb(0, 0, 0)));
                            }
                        }
                    else {
                        // Placements 0 and 4 put the label just outside the outer edge, offset by
                        // width*(1-cos)/2, so it extends away from the centre.
                        text.setX(cx + (width / 2.0 * cosB - text.getWidth() * (1.0 - cosB) / 2.0));
                        text.setY(cy + (height / 2.0 * sinB - text.getHeight() * (1.0 - sinB) / 2.0));
                    }
                }
                // Minor ticks at 2..9 times the current decade are drawn only between major ticks.
                // In the example this gives 20..90 and 200..900, but none after 1000.
                if (i2 < decades) {
                    for (int i3 = 2; i3 <= 9; ++i3) {
                        double minorAngle = sa + computeSpan(maxValue, power * i3, minValue);
                        final double cosC = -Math.cos(minorAngle);
                        final double sinC = -Math.sin(minorAngle);
                        tick = null;
                        switch (options.getMinorTickStyle()) {
                            case 1:
                                tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cosC, cy + height * (1.0 - relativeInnerAR) / 2.0 * sinC,
                                        cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cosC, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sinC);
                                break;
                            case 2:
                                tick = new Rect(cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cosC, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sinC,
                                        cx + width / 2.0 * cosC, cy + height / 2.0 * sinC);
                                break;
                            case 3:
                                tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cosC, cy + height * (1.0 - relativeInnerAR) / 2.0 * sinC,
                                        cx + width / 2.0 * cosC, cy + height / 2.0 * sinC);
                                break;
                        }
                        if (tick != null)
                            canvas.layerJ.add(new Connector(tick, minorTickColor, options));
                    }
                }
            }
            // Draws the trailing minor ticks above the last major decade, using the power left
            // from the loop. Values above maxValue are skipped, so with max 2000 only 2000 is
            // drawn. When there are no whole decades this step is skipped.
            if (decades > 0.0) {
                for (int i = 2; i <= 9; ++i) {
                    if (power * i > maxValue)
                        continue;
                    remainder = sa + computeSpan(maxValue, power * i, minValue);
                    final double cosA = -Math.cos(remainder);
                    final double sinA = -Math.sin(remainder);
                    tick = null;
                    switch (options.getMinorTickStyle()) {
                        case 1:
                            tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cosA, cy + height * (1.0 - relativeInnerAR) / 2.0 * sinA,
                                    cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cosA, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sinA);
                            break;
                        case 2:
                            tick = new Rect(cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cosA, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sinA,
                                    cx + width / 2.0 * cosA, cy + height / 2.0 * sinA);
                            break;
                        case 3:
                            tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cosA, cy + height * (1.0 - relativeInnerAR) / 2.0 * sinA,
                                    cx + width / 2.0 * cosA, cy + height / 2.0 * sinA);
                            break;
                    }
                    if (tick != null)
                        canvas.layerJ.add(new Connector(tick, minorTickColor, options));
                }
            }
        }
        else {
            // On the linear scale there are tickCount + 1 positions. counter2 holds the index of
            // the next major tick, and counter counts positions since the last major tick.
            final int majorTickInterval = options.getTickSpacing();
            final int labelInterval = options.getLabelEvery();
            int counter = 0;
            int counter2 = majorTickInterval;
            for (int tick2 = 0; tick2 <= tickCount; ++tick2) {
                // Uses the field holding the angular step, not the 4-pixel local of the same name.
                final double angle2 = sa + this.tickLength * tick2;
                final double cos = -Math.cos(angle2);
                final double sin = -Math.sin(angle2);
                Rect tick;
                // Index 0 is always major. For example, with tickSpacing 5 the majors fall at 0, 5
                // and 10. At index 0, counter2 is not advanced, because it already points at the
                // first spaced major.
                if (tick2 == 0 || tick2 == counter2) {
                    tick = null;
                    switch (options.getMajorTickStyle()) {
                        case 1:
                            tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cos, cy + height * (1.0 - relativeInnerAR) / 2.0 * sin,
                                    cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cos, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sin);
                            break;
                        case 2:
                            tick = new Rect(cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cos, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sin,
                                    cx + width / 2.0 * cos, cy + height / 2.0 * sin);
                            break;
                        case 3:
                            tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cos, cy + height * (1.0 - relativeInnerAR) / 2.0 * sin,
                                    cx + width / 2.0 * cos, cy + height / 2.0 * sin);
                            break;
                    }
                    if (tick != null)
                        canvas.layerJ.add(new Connector(tick, majorTickColor, options));
                    if (labelShown) {
                        final ChartTextShape text2 = ((ChartTextShape)options.labels.get(7)).reset();
                        // The label value grows linearly: with minValue 0 and valueStep 10, index
                        // 3 shows 30. On a 360 sweep, index 0 and index tickCount fall on the same
                        // angle, and the first label is left empty.
                        double tickValue = valueStep * tick2 + minValue;
                        if (!Double.isNaN(tickValue)) {
                            if (sweepAngle == 360 && tick2 == 0)
                                text2.setText("");
                            else
                                text2.setText(OZ.doubleToString(tickValue));
                        }
                        else
                            text2.setText("");
                        text2.getOffset(renderContext, 51);
                        canvas.layerE.add(text2);
                        if (placement == 1) {
                            text2.setX(cx + (width * (1.0 - relativeInnerAR) / 2.0 * cos - text2.getWidth() * (1.0 + cos) / 2.0));
                            text2.setY(cy + (height * (1.0 - relativeInnerAR) / 2.0 * sin - text2.getHeight() * (1.0 + sin) / 2.0));
                        }
                        else if (placement == 2) {
                            text2.setX(cx + (width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cos - text2.getWidth() / 2.0));
                            text2.setY(cy + (height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sin - text2.getHeight() / 2.0));
                        }
                        else if (placement != 0 && placement != 4)
                            if (text2.getText().length() == 0) {
                                if (cos <= 0.0) {
                                    text2.setX(cx - width / 2.0 - tickInterval - tickLength - text2.getWidth());
                                    text2.setY(cy + (height / 2.0 + tickLength) * sin - text2.getHeight() / 2.0);
                                }
                                else {
                                    text2.setX(cx + width / 2.0 + tickInterval + tickLength);
                                    text2.setY(cy + (height / 2.0 + tickLength) * sin - text2.getHeight() / 2.0);
                                }
                            }
                            else {
                                final ObjectList points2 = new ObjectList(Point2.class);
                                points2.add(new Point2(cx + width / 2.0 * cos, cy + height / 2.0 * sin));
                                points2.add(new Point2(cx + (width / 2.0 + tickLength) * cos, cy + (height / 2.0 + tickLength) * sin));
                                if (cos <= 0.0) {
                                    points2.add(new Point2(cx - width / 2.0 - tickLength, cy + (height / 2.0 + tickLength) * sin));
                                    text2.setX(cx - width / 2.0 - tickInterval - tickLength - text2.getWidth());
                                    text2.setY(cy + (height / 2.0 + tickLength) * sin - text2.getHeight() / 2.0);
                                    relative.add(new LabelEntry(text2, points2, null, OZ.rgb(0, 0, 0)));
                                }
                                else {
                                    points2.add(new Point2(cx + width / 2.0 + tickLength, cy + (height / 2.0 + tickLength) * sin));
                                    text2.setX(cx + width / 2.0 + tickInterval + tickLength);
                                    text2.setY(cy + (height / 2.0 + tickLength) * sin - text2.getHeight() / 2.0);
                                    relative2.add(new LabelEntry(text2, points2, null, OZ.rgb(0, 0, 0)));
                                }
                            }
                        else {
                            text2.setX(cx + (width / 2.0 * cos - text2.getWidth() * (1.0 - cos) / 2.0));
                            text2.setY(cy + (height / 2.0 * sin - text2.getHeight() * (1.0 - sin) / 2.0));
                        }
                    }
                    // After a major tick, counter restarts from zero, so labelEvery counts again
                    // from this tick.
                    if (tick2 != 0)
                        counter2 += majorTickInterval;
                    counter = 0;
                }
                else if ((counter + 1) % labelInterval == 0) {
                    // A minor tick is drawn only when (counter + 1) is a multiple of labelEvery.
                    // With labelEvery 2 and majors every 5, the minors fall at 2 and 4. A
                    // labelEvery of 0 makes this modulo throw ArithmeticException once a non-major
                    // position is reached.
                    ++counter;
                    tick = null;
                    switch (options.getMinorTickStyle()) {
                        case 1:
                            tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cos, cy + height * (1.0 - relativeInnerAR) / 2.0 * sin,
                                    cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cos, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sin);
                            break;
                        case 2:
                            tick = new Rect(cx + width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cos, cy + height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sin,
                                    cx + width / 2.0 * cos, cy + height / 2.0 * sin);
                            break;
                        case 3:
                            tick = new Rect(cx + width * (1.0 - relativeInnerAR) / 2.0 * cos, cy + height * (1.0 - relativeInnerAR) / 2.0 * sin,
                                    cx + width / 2.0 * cos, cy + height / 2.0 * sin);
                            break;
                    }
                    if (tick != null)
                        canvas.layerJ.add(new Connector(tick, minorTickColor, options));
                }
                else
                    ++counter;
            }
        }
        // left and right collect needle labels that use side-column leaders, the counterpart of
        // relative and relative2 for axis labels.
        final ObjectList right = new ObjectList(LabelEntry.class);
        final ObjectList left = new ObjectList(LabelEntry.class);
        boolean listener = options.isListened();
        int v = 0;
        int c = -1;
        // p starts at the model's point count and grows by each row's count, so it selects the
        // colour passed to colorAt for each needle. c is the zero-based needle index.
        int p = model.getPointCount();
        final PieceList slices = new PieceList();
        // Each pass reads the row count into v and adds one needle for the current row's scaled
        // value of this series.
        while ((v = model.getRowCount()) > 0) {
            ++c;
            double value = model.getScaledValue(series);
            double sliceAngle;
            // A NaN value is drawn as 0, with the needle at the scale's start angle sa instead of
            // going through computeSpan.
            if (Double.isNaN(value)) {
                value = 0.0;
                sliceAngle = sa;
            }
            else {
                sliceAngle = sa + computeSpan(maxValue, value, minValue);
            }
            ChartTextShape name = null;
            ChartStyle style = createLabel(series, value, 1.0);
            // Each needle gets its own copy of rect. When the chart is listened, the needle is
            // also registered in shapes.
            GaugeNeedle slice = new GaugeNeedle(c, sliceAngle, new Rect(rect), options.colorAt(p), options, style);
            slices.add(slice);
            if (listener)
                this.shapes.add(slice);
            // The leader colour is black unless value placement is 3, 4 or 5. In those cases it is
            // the per-needle custom colour when one is set, and otherwise the default colour.
            int connectorColor = OZ.rgb(0, 0, 0);
            if (labelPlacement == 3 || labelPlacement == 4 || labelPlacement == 5)
                if (options.hasCustomColor())
                    connectorColor = options.colorAt(c);
                else
                    connectorColor = options.getDefaultColor();
            // A needle without a label skips placement, but p still has to advance by v so the
            // following needles keep their colours.
            if (slice.getLabel() == null) {
                p += v;
                continue;
            }
            final double cosx = -Math.cos(sliceAngle);
            final double sinx = -Math.sin(sliceAngle);
            name = slice.getLabel();
            // Needle labels follow the same radial rules as axis labels: 1 is inner, 2 is
            // mid-band, and 0 and 4 are outside the edge.
            if (labelPlacement == 1) {
                name.setX(cx + (width * (1.0 - relativeInnerAR) / 2.0 * cosx - name.getWidth() * (1.0 + cosx) / 2.0));
                name.setY(cy + (height * (1.0 - relativeInnerAR) / 2.0 * sinx - name.getHeight() * (1.0 + sinx) / 2.0));
            }
            else if (labelPlacement == 2) {
                name.setX(cx + (width * (1.0 - relativeInnerAR / 2.0) / 2.0 * cosx - name.getWidth() / 2.0));
                name.setY(cy + (height * (1.0 - relativeInnerAR / 2.0) / 2.0 * sinx - name.getHeight() / 2.0));
            }
            else if (labelPlacement == 0 || labelPlacement == 4) {
                name.setX(cx + (width / 2.0 * cosx - name.getWidth() * (1.0 - cosx) / 2.0));
                name.setY(cy + (height / 2.0 * sinx - name.getHeight() * (1.0 - sinx) / 2.0));
            }
            else if (labelPlacement == 5) {
                // Placement 5 puts the label on the ray at the outer radius plus inset plus
                // offset. A connector from outer radius plus offset to that anchor becomes the
                // needle's marker.
                final double dx = options.getLeaderInset();
                final double dw = options.getLeaderOffset();
                final double xa = cx + (width / 2.0 + dx + dw) * cosx;
                final double ya = cy + (height / 2.0 + dx + dw) * sinx;
                name.setX(xa - name.getWidth() * (1.0 - cosx) / 2.0);
                name.setY(ya - name.getHeight() * (1.0 - sinx) / 2.0);
                final Rect connector = new Rect(cx + (width / 2.0 + dw) * cosx, cy + (height / 2.0 + dw) * sinx, xa, ya);
                slice.setMarker(new Connector(connector, connectorColor, options, options.getConnectorStyle()));
            }
            else {
                // Other placements use side-column leaders, and each entry keeps its needle and
                // leader colour for spreadLabels.
                final ObjectList points3 = new ObjectList(Point2.class);
                points3.add(new Point2(cx + width / 2.0 * cosx, cy + height / 2.0 * sinx));
                points3.add(new Point2(cx + (width / 2.0 + tickLength) * cosx, cy + (height / 2.0 + tickLength) * sinx));
                if (cosx <= 0.0) {
                    points3.add(new Point2(cx - width / 2.0 - tickLength, cy + (height / 2.0 + tickLength) * sinx));
                    name.setX(cx - width / 2.0 - tickInterval - tickLength - name.getWidth());
                    name.setY(cy + (height / 2.0 + tickLength) * sinx - name.getHeight() / 2.0);
                    left.add(new LabelEntry(name, points3, slice, connectorColor));
                }
                else {
                    points3.add(new Point2(cx + width / 2.0 + tickLength, cy + (height / 2.0 + tickLength) * sinx));
                    name.setX(cx + width / 2.0 + tickInterval + tickLength);
                    name.setY(cy + (height / 2.0 + tickLength) * sinx - name.getHeight() / 2.0);
                    right.add(new LabelEntry(name, points3, slice, connectorColor));
                }
            }
            p += v;
        }
        // Each of the four lists is sorted and then spread within tickStart..tickEnd. true marks
        // the left columns and false the right ones, so overlapping labels are pushed apart.
        if (left.size() > 0) {
            sortLabels(left);
            spreadLabels(left, tickStart, tickEnd, true);
        }
        if (right.size() > 0) {
            sortLabels(right);
            spreadLabels(right, tickStart, tickEnd, false);
        }
        if (relative.size() > 0) {
            sortLabels(relative);
            spreadLabels(relative, tickStart, tickEnd, true);
        }
        if (relative2.size() > 0) {
            sortLabels(relative2);
            spreadLabels(relative2, tickStart, tickEnd, false);
        }
        final ObjectList extrasList = options.getExtraLabels();
        boolean hasExtra = extrasList != null && extrasList.size() > 0;
        // The title is drawn only when the title option is on and there is more than one column or
        // at least one extra label. It uses the template at labels index 6.
        if (options.isTitleShown() && (model.getColumnCount() > 1 || hasExtra)) {
            final ChartTextShape title = ((ChartTextShape)options.labels.get(6)).reset();
            title.setText(model.getColumnName(series));
            title.appendText(model.getColumnName(series));
            title.getOffset(renderContext, 51);
            double titleY = range.bottom - title.getHeight();
            // Placements 1-3 put the title at the top of range and 7-9 at the bottom. 4 makes it
            // end at the vertical middle, 5 centres it there and 6 starts it there. Any other
            // value keeps the default, bottom-aligned.
            switch (options.getTitlePlacement()) {
                case 1:
                case 2:
                case 3:
                    titleY = range.top;
                    break;
                case 7:
                case 8:
                case 9:
                    titleY = range.bottom - title.getHeight();
                    break;
                case 4:
                    titleY = range.top + range.getHeight() / 2.0 - title.getHeight();
                    break;
                case 5:
                    titleY = range.top + range.getHeight() / 2.0 - title.getHeight() / 2.0;
                    break;
                case 6:
                    titleY = range.top + range.getHeight() / 2.0;
                    break;
            }
            // The title is centred horizontally within range and drawn on layerN, above the
            // scale's layers.
            title.setX((range.getWidth() - title.getWidth()) / 2.0 + range.left);
            title.setY(titleY);
            canvas.layerN.add(title);
        }
        // Wraps every needle of this series with the series colour and the model's tooltip, so
        // they can be handled as one shape.
        return new FlatSliceShape(series, options.colorAt(series), options, slices, model.getTooltip(series));
    }

}
