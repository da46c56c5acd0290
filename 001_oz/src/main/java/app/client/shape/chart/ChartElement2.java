package app.client.shape.chart;

import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.TextShape2;
import game.client.util.TextSettings;

/**
 * Root of the chart painters. A painter lays a chart out once per size: it reserves room for the
 * titles and the axis labels inside the plot margins, and adds the shapes it builds to the layers
 * of {@link ChartLayers}; hit targets go to the shape list.
 * <p>
 * Template indexes of {@link ChartContainer#labels} used here: 0 title, 1 footer.
 */
public class ChartElement2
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

    public ChartElement2(BaseCanvas renderContext, TextSettings settings, ChartContainer options, ChartLayers layers,
                         ShapeList shapes)
    {
        this.renderContext = renderContext;
        this.settings = settings;
        this.options = options;
        this.canvas = layers;
        this.shapes = shapes;
        this.plotBounds = options.getPlotMargins();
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
    protected TextShape2 measuredText(int index, String text)
    {
        TextShape2 shape = ((TextShape2) options.labels.get(index)).copy();
        shape.setText(text);
        shape.measure(renderContext, 51);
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
        TextShape2 title = measuredText(0, settings.getTitle());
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
        TextShape2 footer = measuredText(1, settings.getFooter());
        footer.setX((dim.width - footer.getWidth()) / 2.0);
        footer.setY(dim.height - plotBounds.bottom);
        canvas.layerA.add(footer);
        footer.setName("OZ_Footer");
    }

    /** Painters that draw axis labels outside their plot override this. */
    protected void drawAxisLabels(Dimensions dim, boolean adjustable)
    {
    }
}
