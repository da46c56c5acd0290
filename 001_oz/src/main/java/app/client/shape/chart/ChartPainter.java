package app.client.shape.chart;

import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.core.OZ;
import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;
import game.client.util.ChartSeries;
import game.client.util.TextSettings;

/**
 * Root of the chart painters. A painter lays a chart out once per size: it reserves room for the
 * titles and the axis labels inside the plot margins, and adds the shapes it builds to the layers
 * of {@link ChartLayers}; hit targets go to the shape list.
 * <p>
 * Template indexes of {@link ChartContainer#labels} used here: 0 title, 1 footer.
 */
public class ChartPainter
{
    /** The canvas texts are measured with. */
    protected BaseCanvas renderContext;
    /** Data and titles of the chart. */
    protected TextSettings settings;
    protected ChartContainer options;
    /** Where the built shapes go, by drawing layer. */
    protected ChartLayers canvas;
    /** Hit targets, topmost last. */
    protected ShapeList shapes;
    /** Space taken at each side of the chart (titles, labels), inside which the plot lies. */
    protected Rect plotBounds;
    /** Width added to the plot width (negative when something takes room beside the plot). */
    protected double widthOffset;

    // ---- the category (primary) axis
    /** The primary axis shows categories (one slot per point) rather than numbers. */
    protected boolean grouped;
    /** Number of categories. */
    protected int initialized;
    /** The chart is turned by 90 degrees: categories run down, values across. */
    protected boolean horizontal;
    protected boolean logPrimary;
    /** The primary axis runs from its maximum (reversed axis). */
    protected boolean increasing;
    protected double dataMin;
    protected double dataMax;
    /** Value per step of a numeric primary axis. */
    protected double dataSpan;
    protected int steps;
    /** Pixels per step. */
    protected double unit;
    /** The base value (where the value axis crosses) of the primary axis. */
    protected double minBound;
    /** Depth of the chart (3D offset), taken from the plot length. */
    protected double span;

    // ---- the value (secondary) axis of the side selected by setSide
    protected double minSecondary;
    protected double maxSecondary;
    protected double spanSecondary;
    protected double unitSecondary;
    protected int stepsSecondary;
    protected boolean logSecondary;
    protected boolean increasingSecondary;
    /** The base value of the selected side. */
    protected double maxBound;
    protected boolean logLeft;
    protected boolean logRight;
    /** Scales of the two sides: index 0 side 1 (left), index 1 side -1 (right). */
    private final double[] sideMin = new double[2];
    private final double[] sideMax = new double[2];
    private final double[] sideSpan = new double[2];
    private final double[] sideUnit = new double[2];
    private final int[] sideSteps = new int[2];
    private final double[] sideBase = new double[2];

    // ---- room taken by labels and titles
    /** Depth of the category labels (and their title). */
    protected double extent;
    /** Category label depth before the value-axis title was added. */
    protected double savedExtent;
    protected double leftExtent;
    protected double rightExtent;
    /** Widths of the side labels before the side titles were added. */
    protected double leftBase;
    protected double rightBase;
    /** Room above the plot for the axis titles. */
    protected double titlePad;

    public ChartPainter(BaseCanvas renderContext, TextSettings settings, ChartContainer options, ChartLayers layers,
                         ShapeList shapes)
    {
        this.renderContext = renderContext;
        this.settings = settings;
        this.options = options;
        this.canvas = layers;
        this.shapes = shapes;
        this.plotBounds = options.getPlotMargins();
        this.horizontal = options.isHorizontal();
        this.grouped = options.getAxisType() == 0;
        this.logPrimary = options.getAxisType() == 2;
        this.increasing = options.isXReversed();
        this.initialized = settings.getSegmentCount();
        this.logLeft = options.isLogScale(1);
        this.logRight = options.isLogScale(-1);
    }

    /**
     * Lays the chart out for the given size.
     */
    public void layoutChart(Dimensions dim)
    {
        layoutAxis(dim);
    }

    /**
     * The titles, then the axis labels; painters with a plot override this and add their series.
     */
    public void layoutAxis(Dimensions dim)
    {
        plotBounds = options.getPlotMargins();
        reserveTopTitle();
        reserveBottomTitle();
        layoutLabels(dim, false);
        drawTopTitle(dim);
        drawBottomTitle(dim);
        drawAxisLabels(dim, false);
    }

    protected boolean isStacked()
    {
        return options.isStacked();
    }

    /** Width taken by the value labels at the side of the plot; none by default. */
    protected double measureLabelExtent()
    {
        return 0;
    }

    /** Height taken by the labels below (or above) the plot; none by default. */
    protected double measureAxisExtent(boolean includeLabel, boolean axisFacingRight)
    {
        return 0;
    }

    /** A copy of label template index with the given text, measured on the render context. */
    protected ChartTextShape measuredText(int index, String text)
    {
        ChartTextShape shape = ((ChartTextShape) options.labels.get(index)).copy();
        shape.setText(text);
        shape.getOffset(renderContext, 51);
        return shape;
    }

    protected double measureWidth(int index, String text)
    {
        if (text == null || text.length() == 0)
            return 0;
        return measuredText(index, text).getWidth();
    }

    protected double measureHeight(int index, String text)
    {
        if (text == null || text.length() == 0)
            return 0;
        return measuredText(index, text).getHeight();
    }

    protected boolean hasTitle()
    {
        return options.isTitleVisible() && settings.getTitle().length() > 0;
    }

    protected boolean hasFooter()
    {
        return options.isFooterVisible() && settings.getFooter().length() > 0;
    }

    /** Moves the top margin below the title. */
    protected void reserveTopTitle()
    {
        if (hasTitle())
            plotBounds.top += measureHeight(0, settings.getTitle());
    }

    /** Moves the bottom margin above the footer. */
    protected void reserveBottomTitle()
    {
        if (hasFooter())
            plotBounds.bottom += measureHeight(1, settings.getFooter());
    }

    /**
     * Reserves the label extents: the value labels at the left, the axis labels at the bottom.
     */
    protected void layoutLabels(Dimensions dim, boolean adjustable)
    {
        plotBounds.left += measureLabelExtent();
        plotBounds.bottom += measureAxisExtent(false, adjustable);
    }

    /** The title, centred across the chart at the top. */
    protected void drawTopTitle(Dimensions dim)
    {
        if (!hasTitle())
            return;
        ChartTextShape title = measuredText(0, settings.getTitle());
        title.setX((dim.width - title.getWidth()) / 2.0);
        title.setY(plotBounds.top - title.getHeight());
        canvas.layerA.add(title);
        title.setName("OZ_Title");
    }

    /** The footer, centred across the chart at the bottom. */
    protected void drawBottomTitle(Dimensions dim)
    {
        if (!hasFooter())
            return;
        ChartTextShape footer = measuredText(1, settings.getFooter());
        footer.setX((dim.width - footer.getWidth()) / 2.0);
        footer.setY(dim.height - options.getPlotMargins().bottom - footer.getHeight());
        canvas.layerA.add(footer);
        footer.setName("OZ_Footer");
    }

    /** Painters that draw axis labels outside their plot override this. */
    protected void drawAxisLabels(Dimensions dim, boolean adjustable)
    {
    }

    // ------------------------------------------------------------------ value scales

    /** The sentinels of an unset minimum and maximum. */
    protected static final double UNSET_MIN = 365441351.0D;
    protected static final double UNSET_MAX = -365441351.0D;

    /**
     * Selects side 1 (left) or -1 (right): its scale becomes the secondary scale that the value
     * mapping (scaleValueVertical) and the side labels use.
     */
    protected void setSide(int side)
    {
        int i = side == 1 ? 0 : 1;
        minSecondary = sideMin[i];
        maxSecondary = sideMax[i];
        spanSecondary = sideSpan[i];
        unitSecondary = sideUnit[i];
        stepsSecondary = sideSteps[i];
        maxBound = sideBase[i];
        logSecondary = side == 1 ? logLeft : logRight;
        increasingSecondary = options.isReversed(side);
    }

    /**
     * Works out the value scale of a side for the given axis length: the range of the values
     * plotted against that side (from 0 at most in the category-slot layout), summed by category where the series stack
     * (stacked mode or STACK_MODE 2), or the configured minimum and maximum, rounded out to whole
     * steps. The side is then selected.
     */
    protected void layoutVertical(double length, boolean rightSide)
    {
        int side = rightSide ? -1 : 1;
        int i = rightSide ? 1 : 0;
        boolean log = rightSide ? logRight : logLeft;
        double min = 0.0;
        double max = 1.0;
        if (settings instanceof ChartSeries)
        {
            ChartSeries series = (ChartSeries) settings;
            if (options.isStackedMode() || options.stackMode() == 2)
            {
                max = series.maxStackedPositive(side);
                min = Math.min(0.0, series.maxStackedNegative(side));
            }
            else
            {
                max = series.maxByCategory(side);
                min = grouped ? Math.min(0.0, series.minByCategory(side)) : series.minByCategory(side);
            }
            if (Double.isNaN(max))
                max = 1.0;
            if (Double.isNaN(min))
                min = 0.0;
            // percent mode plots each value as its share of the category's total
            if (options.isPercentMode())
            {
                max = 100.0;
                min = min < 0.0 ? -100.0 : 0.0;
            }
        }
        if (options.getMinValue(side) != UNSET_MIN)
            min = options.getMinValue(side);
        if (options.getMaxValue(side) != UNSET_MAX)
            max = options.getMaxValue(side);
        int count;
        double step;
        if (log)
        {
            if (max <= 0.0)
                max = 1.0;
            if (min <= 0.0)
                min = max / 10.0;
            min = Math.pow(10.0, Math.floor(Math.log10(min)));
            max = Math.pow(10.0, Math.ceil(Math.log10(max)));
            count = (int) Math.round(Math.log10(max) - Math.log10(min));
            if (count < 1)
            {
                count = 1;
                max = min * 10.0;
            }
            step = (max - min) / count;
        }
        else
        {
            // a positive minimum close to the origin starts the axis at 0
            if (min > 0.0 && (max == min || min / (max - min) <= 0.2))
                min = 0.0;
            if (max == min)
                max = min + 1.0;
            int wanted = options.getTickCount() > 0 ? options.getTickCount() : 5;
            step = niceStep((max - min) / wanted);
            min = Math.floor(min / step) * step;
            max = Math.ceil(max / step) * step;
            count = (int) Math.round((max - min) / step);
            if (count < 1)
                count = 1;
        }
        sideMin[i] = min;
        sideMax[i] = max;
        sideSpan[i] = step;
        sideSteps[i] = count;
        sideUnit[i] = length / count;
        double base = options.hasBase() ? options.getBaseValue() : 0.0;
        sideBase[i] = Math.max(min, Math.min(max, base));
        setSide(side);
    }

    /**
     * Works out the scale of a numeric category axis (values or dates): the range of the
     * category values, or the configured axis minimum and maximum, in whole steps.
     */
    protected void computeScale()
    {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        // the category keys of the rows, read with the data's row cursor
        settings.getPointCount();
        while (settings.getRowCount() > 0)
        {
            double v;
            try
            {
                v = OZ.toDouble(settings.getLastLine());
            }
            catch (NumberFormatException e)
            {
                continue;
            }
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (min > max)
        {
            min = 0.0;
            max = 1.0;
        }
        if (options.getAxisMin() != UNSET_MIN && options.getAxisMin() != UNSET_MAX)
            min = options.getAxisMin();
        if (options.getAxisMax() != UNSET_MIN && options.getAxisMax() != UNSET_MAX)
            max = options.getAxisMax();
        if (logPrimary)
        {
            if (max <= 0.0)
                max = 1.0;
            if (min <= 0.0)
                min = max / 10.0;
            min = Math.pow(10.0, Math.floor(Math.log10(min)));
            max = Math.pow(10.0, Math.ceil(Math.log10(max)));
            steps = Math.max(1, (int) Math.round(Math.log10(max) - Math.log10(min)));
            dataSpan = (max - min) / steps;
        }
        else
        {
            if (max == min)
                max = min + 1.0;
            int wanted = options.getStepCount() > 0 ? options.getStepCount() : 5;
            dataSpan = niceStep((max - min) / wanted);
            min = Math.floor(min / dataSpan) * dataSpan;
            max = Math.ceil(max / dataSpan) * dataSpan;
            steps = Math.max(1, (int) Math.round((max - min) / dataSpan));
        }
        dataMin = min;
        dataMax = max;
        minBound = Math.max(min, Math.min(max, 0.0));
    }

    /** 1, 2 or 5 times a power of ten, the smallest such step not below raw. */
    protected static double niceStep(double raw)
    {
        if (!(raw > 0.0) || Double.isInfinite(raw))
            return 1.0;
        double power = Math.pow(10.0, Math.floor(Math.log10(raw)));
        double f = raw / power;
        if (f <= 1.0)
            return power;
        if (f <= 2.0)
            return 2.0 * power;
        if (f <= 5.0)
            return 5.0 * power;
        return 10.0 * power;
    }

    /**
     * Colours go by series; a chart of one series may colour each of its points (rows) instead.
     */
    protected boolean usesSeriesColors(int seriesCount)
    {
        return seriesCount > 1 || !options.isColorByPoint();
    }

    /**
     * The label and tooltip style of the value of series index in the current row: the row's
     * item names, the series names, the formatted value and the row's text for that series.
     */
    protected ChartStyle createStyle(int index, double value)
    {
        if (settings instanceof ChartSeries)
        {
            ChartSeries series = (ChartSeries) settings;
            return new ChartStyle(series.getLabel(), series.getTooltip(index), options.formatValue(value),
                                  series.textAt(index), value, options.getLabelStyle());
        }
        return new ChartStyle(new StringList(1), new StringList(1), options.formatValue(value), null, value,
                              options.getLabelStyle());
    }

    /** Value labels are shown, so the labels of one category are spread apart (StackLayout). */
    protected boolean needsStackLayout()
    {
        return options.hasLabels();
    }

    /** Room kept free left of the first category. */
    protected double getLeftMargin()
    {
        return options.getLeftPadding();
    }

    /** Room kept free right of the last category. */
    protected double getRightMargin()
    {
        return options.getRightPadding();
    }

    /** Extra room the labels need right of the plot; none by default. */
    protected double getLabelExtent()
    {
        return 0;
    }
}
