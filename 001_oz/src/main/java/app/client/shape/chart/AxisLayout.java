package app.client.shape.chart;

import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;
import game.client.util.TextSettings;

/**
 * Axis layout of the turned chart: the category (primary) axis runs down the left edge and the
 * value axes run across, side 1 along the bottom and side -1 along the top. The scales are those
 * of {@link ValueAxis}; this class adds the room the labels take on each edge and the tick
 * marks.
 * <p>
 * Label templates: 3 category title, 4 top (side -1) title, 5 bottom (side 1) title, 6 category
 * labels, 7 bottom value labels, 12 top value labels.
 */
public class AxisLayout extends ValueAxis
{
    /** Room left of the plot: the category labels and their title. */
    protected double leftMargin;
    /** Room above the plot: the side -1 value labels and title. */
    protected double topMargin;
    /** Room below the plot: the side 1 value labels and title. */
    protected double bottomMargin;
    /** Room right of the plot (a note, label overhang). */
    protected double labelExtent;
    /** Width of a category label. */
    protected double labelWidth;
    /** Height of the value label rows. */
    protected double labelSize;
    /** Height of the first of two alternating label rows below and above the plot; 0 with one row. */
    protected double bottomLabelOffset;
    protected double topLabelOffset;
    /** Every how many value ticks a label is drawn; 0 hides the value labels. */
    protected int labelInterval;
    /** The side wall of the turned 3D chart gets no ticks. */
    protected boolean skipSideTicks;
    /**
     * How the series share a category, set by each painter: 0 side by side, 1 or 2 stacked, 3
     * stacked with the single series drawn apart.
     */
    protected int layoutMode;
    /** Values where the target lines of the category and the value axis are drawn. */
    protected double xTargetValue;
    protected double yTargetValue;

    public AxisLayout(BaseCanvas renderContext, TextSettings settings, ChartContainer options, ChartLayers layers,
                      ShapeList shapes)
    {
        super(renderContext, settings, options, layers, shapes);
    }

    /**
     * Scales and room of the turned chart: the category labels decide the left margin, the value
     * labels the bottom and top margins; the category axis gets the plot height and each value
     * side the plot width.
     */
    @Override
    protected void layoutAxis(Dimensions dim, boolean rightSide)
    {
        if (!isTurned())
        {
            super.layoutAxis(dim, rightSide);
            return;
        }
        plotBounds = options.getInsets();
        reserveTopTitle();
        reserveBottomTitle();
        xTargetValue = options.getXTargetValue();
        yTargetValue = options.getYTargetValue();
        skipSideTicks = !options.hasSideWall();
        labelInterval = options.isYLabelsEnabled() ? Math.max(1, options.getLabelEvery()) : 0;

        if (grouped)
            steps = isStacked() ? Math.max(1, initialized) : Math.max(1, initialized - 1);
        else
            computeScale();

        // category labels and title on the left
        labelWidth = 0;
        if (options.isXLabelsEnabled())
        {
            if (grouped)
            {
                settings.getPointCount();
                while (settings.getRowCount() > 0)
                    labelWidth = Math.max(labelWidth, measureWidth(6, settings.getLastLine()));
            }
            else
            {
                for (int t = 0; t <= steps; t++)
                    labelWidth = Math.max(labelWidth, measureWidth(6, app.core.OZ.doubleToString(dataSpan * t + dataMin)));
            }
        }
        leftMargin = labelWidth + 4;
        if (options.hasBottomTitle())
            leftMargin += measureWidth(3, settings.getXLabel());

        // value labels and titles below and above
        double row = measureHeight(7, "0");
        boolean doubled = options.isDoubled();
        labelSize = labelInterval > 0 ? (doubled ? 2 * row : row) : 0;
        bottomLabelOffset = labelInterval > 0 && doubled ? row : 0;
        topLabelOffset = bottomLabelOffset;
        bottomMargin = settings.hasCategory(1) ? labelSize + 2 : 2;
        if (settings.hasCategory(1) && options.hasLeftTitle())
            plotBounds.bottom += measureHeight(5, settings.getFooter()); // drawn below the plot's bottom bound
        topMargin = settings.hasCategory(-1) ? labelSize + 2 : 2;
        if (settings.hasCategory(-1) && options.hasLeftTopTitle())
            topMargin += measureHeight(4, settings.getYLabel());

        labelExtent = getLabelExtent();
        if (settings.hasCategory(1) && options.hasLeftTopTitle())
            labelExtent += measureWidth(4, settings.getYLabel()) + 3; // drawn right of the plot

        double plotWidth = dim.width - plotBounds.left - plotBounds.right - leftMargin - labelExtent - span + widthOffset;
        layoutSlots(dim);
        if (grouped)
        {
            dataMin = 0;
            dataMax = unit * steps;
            dataSpan = unit;
        }
        if (settings.hasCategory(-1))
            layoutVertical(plotWidth, true);
        if (settings.hasCategory(1))
            layoutVertical(plotWidth, false);
        drawTopTitle(dim);
        drawBottomTitle(dim);
    }

    /** The categories run down the plot; a painter whose bars stand upright (ChartLayout) lays its axes out as ValueAxis does. */
    protected boolean isTurned()
    {
        return true;
    }

    /** Divides the plot height between the category steps. */
    protected void layoutSlots(Dimensions dim)
    {
        int count = Math.max(1, getSlotDivisor());
        unit = (dim.height - plotBounds.top - plotBounds.bottom - bottomMargin - topMargin - span
                - getStartOffset() - getEndOffset()) / count;
    }

    /** Number of category steps along the axis. */
    protected int getSlotDivisor()
    {
        return steps;
    }

    /** Where the first category sits above the bottom of the plot. */
    protected double getStartOffset()
    {
        return getLeftMargin();
    }

    /** Where the last category sits below the top of the plot. */
    protected double getEndOffset()
    {
        return getRightMargin();
    }

    /** Pixels per value step of the selected side. */
    protected double getPixelStep()
    {
        return unitSecondary;
    }

    /** The series of the two sides are drawn each against its own axis. */
    protected boolean isSeriesDrawn()
    {
        return options.isSeriesDrawn();
    }

    /** Types of the series when the layout stacks them, else null; stacking painters override it. */
    protected app.core.IntList getStackTypes()
    {
        return null;
    }

    /** Shifts of the plot origin the painter adds; none here. */
    protected double getExtraOffset(boolean horizontal, boolean vertical)
    {
        return 0.0;
    }

    /**
     * One tick across a horizontal axis line at (x, y). Shape 1 points away from the plot, 2 into
     * it, 3 crosses the line; 0 draws nothing. Away from the plot is downwards when down is set.
     */
    private void tickAcrossHorizontal(int shape, int size, int color, double x, double y, double width, boolean down)
    {
        if (shape <= 0 || size <= 0)
            return;
        double out = down ? size : -size;
        double y1 = y;
        double y2 = y + out;
        if (shape == 2)
            y2 = y - out;
        else if (shape == 3)
            y1 = y - out;
        addLine(new Rect(x, y1, x, y2), color, width);
    }

    /** One tick across a vertical axis line at (x, y); away from the plot is leftwards when left is set. */
    private void tickAcrossVertical(int shape, int size, int color, double x, double y, double width, boolean left)
    {
        if (shape <= 0 || size <= 0)
            return;
        double out = left ? -size : size;
        double x1 = x;
        double x2 = x + out;
        if (shape == 2)
            x2 = x - out;
        else if (shape == 3)
        {
            x1 = x - out;
            x2 = x + out;
        }
        addLine(new Rect(x1, y, x2, y), color, width);
    }

    private void addLine(Rect line, int color, double width)
    {
        ObjectList lines = new ObjectList(Rect.class);
        lines.add(line);
        canvas.layerM.add(new StrokeShape(lines, color, 255, width, 0, options));
    }

    /** A tick of the bottom value axis (side 1). */
    protected void drawTick(int shape, int size, int color, double x, double y, double width)
    {
        tickAcrossHorizontal(shape, size, color, x, y, width, true);
    }

    /** A tick of the top value axis (side -1). */
    protected void addTickLine(int shape, int size, int color, double x, double y, double width)
    {
        tickAcrossHorizontal(shape, size, color, x, y, width, false);
    }

    /** A tick of the category axis on the left. */
    protected void addTickMarkRight(int shape, int size, int color, double x, double y, double width)
    {
        tickAcrossVertical(shape, size, color, x, y, width, true);
    }

    /** A tick of the mirrored category axis on the right. */
    protected void addTickMarkLeft(int shape, int size, int color, double x, double y, double width)
    {
        tickAcrossVertical(shape, size, color, x, y, width, false);
    }
}
