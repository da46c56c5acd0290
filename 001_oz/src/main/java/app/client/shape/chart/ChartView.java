package app.client.shape.chart;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntPoint;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.ChartShapeView;
import game.client.util.ChartSeries;
import game.client.util.ChartSeriesData;
import game.client.util.FlatSeries;
import game.client.util.MatrixData;
import game.client.util.NestedSeries;
import game.client.util.RunIterator;
import game.client.util.StackedSeries;
import game.client.util.TextSettings;

import ozc.org.mozilla.javascript.Scriptable;

/**
 * The chart a report shows: its style, its data, and the shapes a painter built from them.
 * The layout is made on the first draw after the size, the style or the data changed; the
 * built shapes are kept in {@link #renderer} (by layer) and {@link #hits} (hit targets).
 */
public class ChartView implements ChartShapeView
{
	// data kinds in the stream, written before the data
	private static final int DATA_TEXT = 0;
	private static final int DATA_SERIES = 1;
	private static final int DATA_MATRIX = 2;
	private static final int DATA_STACKED = 3;
	private static final int DATA_FLAT = 4;
	private static final int DATA_NESTED = 5;
	private static final int DATA_RUN = 6;
	private static final int DATA_TREE = 7;

	protected ChartContainer style;
	protected TextSettings data;
	protected boolean visible;
	protected boolean selected;
	/** Size of the plot area the chart is laid out in. */
	protected Dimensions size = new Dimensions();
	public ChartLayers renderer = new ChartLayers();
	protected ShapeList hits = new ShapeList();
	private boolean laidOut;
	/** Items whose highlight state was set, as (series, item) positions. */
	private final ObjectList listeners = new ObjectList(IntPoint.class);

	public ChartView(ChartContainer style, TextSettings data, boolean visible)
	{
		this.style = style;
		this.data = data;
		this.visible = visible;
	}

	public ChartView(ChartContainer style, CJDataInputStream in, int version) throws IOException
	{
		this.style = style;
		this.visible = in.readBoolean();
		int kind = in.readInt();
		switch (kind)
		{
			case DATA_SERIES:  data = new ChartSeries(in, version); break;
			case DATA_MATRIX:  data = new MatrixData(in, version); break;
			case DATA_STACKED: data = new StackedSeries(in, version); break;
			case DATA_FLAT:    data = new FlatSeries(in, version); break;
			case DATA_NESTED:  data = new NestedSeries(in, version); break;
			case DATA_RUN:     data = new RunIterator(in, version); break;
			case DATA_TREE:    data = new ChartSeriesData(in, version); break;
			default:           data = new TextSettings(in, version); break;
		}
	}

	private int dataKind()
	{
		// most specific classes first
		if (data instanceof ChartSeriesData) return DATA_TREE;
		if (data instanceof RunIterator) return DATA_RUN;
		if (data instanceof NestedSeries) return DATA_NESTED;
		if (data instanceof StackedSeries) return DATA_STACKED;
		if (data instanceof FlatSeries) return DATA_FLAT;
		if (data instanceof ChartSeries) return DATA_SERIES;
		if (data instanceof MatrixData) return DATA_MATRIX;
		return DATA_TEXT;
	}

	public void write(CJDataOutputStream out, int version) throws IOException
	{
		out.writeBoolean(visible);
		out.writeInt(dataKind());
		data.writeTo(out, version);
	}

	public ChartContainer getStyle()
	{
		return style;
	}

	/** The same data shown with another style. */
	public ChartShapeView setStyle(ChartContainer style)
	{
		ChartView view = new ChartView(style, data, visible);
		view.size = new Dimensions(size);
		return view;
	}

	public TextSettings getData()
	{
		return data;
	}

	/**
	 * Sets the size of the plot area (the shape's size inside its margins); the next draw lays the
	 * chart out again.
	 */
	public void moveBy(double dw, double dh)
	{
		size.width = dw;
		size.height = dh;
		laidOut = false;
	}

	public void select()
	{
		selected = true;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void deselect()
	{
		selected = false;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * The painter for the chart's type. Each painter handles the type codes it tests for: the
	 * clustered and stacked bar series, the range bars, the angled bars; the pie painter works on
	 * series data and the matrix painter on matrix data; every other type is an axis chart of bar,
	 * line, area and point series.
	 */
	protected ChartPainter createPainter(BaseCanvas canvas)
	{
		int type = style.getChartType();
		if (data instanceof MatrixData)
			return new ChartPainterBase(canvas, data, style, renderer, hits);
		switch (type)
		{
			case 40:
			case 440:
				return new ClusteredBarRenderer(canvas, data, style, renderer, hits);
			case 44:
			case 444:
				return new BarSeriesRenderer(canvas, data, style, renderer, hits);
			case 610:
			case 612:
			case 615:
				return new BarRenderer(canvas, data, style, renderer, hits);
			case 90:
			case 91:
			case 94:
			case 490:
			case 491:
			case 494:
			case 282:
			case 284:
			case 286:
				return new AngledBarChart(canvas, data, style, renderer, hits);
			case 201: case 203: case 211: case 213: case 221: case 223: case 241: case 243: case 245:
			case 247: case 251: case 253: case 255: case 257: case 261: case 263: case 265: case 267:
				return new ClusteredColumnShape(canvas, data, style, renderer, hits);
			case 71: case 272: case 274: case 276: case 471: case 472: case 474: case 476:
				return new ChartLayout(canvas, data, style, renderer, hits);
			case 6: case 7: case 16: case 17: case 26: case 27:
				return new RadialChart(canvas, data, style, renderer, hits);
		}
		if (style.isPieChart() && data instanceof ChartSeries)
			return new PieChart(canvas, data, style, renderer, hits);
		return new BarChartLayout(canvas, data, style, renderer, hits);
	}

	/** Builds the chart's shapes for the current size. */
	public void layout(BaseCanvas canvas)
	{
		renderer.clear();
		hits = new ShapeList();
		createPainter(canvas).layoutChart(new Dimensions(size));
		laidOut = true;
	}

	/** Draws the chart at (x, y). */
	public void drawSelection(BaseCanvas canvas, double x, double y)
	{
		if (!visible)
			return;
		if (!laidOut)
			layout(canvas);
		canvas.translate(x, y);
		renderer.draw(canvas);
		canvas.translate(-x, -y);
	}

	/**
	 * Builds the shapes of a marked chart (see select) and clears the mark: the shape runs its
	 * OnPostChartBuild event after this, once, and then draws the built chart.
	 */
	public void draw(BaseCanvas canvas, double x, double y)
	{
		selected = false;
		if (visible)
			layout(canvas);
	}

	public void addListener(IntPoint position)
	{
		if (!listeners.contains(position))
			listeners.add(position);
	}

	public void removeListener(IntPoint position)
	{
		listeners.remove(position);
	}

	/** Sets or clears the highlight of the item at position (series x, item y). */
	public void setState(IntPoint position, int mode, boolean on)
	{
		if (on)
			addListener(position);
		else
			removeListener(position);
		laidOut = false;
	}

	public ChartStyle hitTest(double x, double y)
	{
		return hits.hitTest(x, y);
	}

	public void collectGeometry(Rect r, ObjectList out)
	{
		hits.collectOverlapping(r, out);
	}

	/** A chart view has no script object of its own; scripts reach the chart through its shape. */
	public Scriptable toScriptable(boolean deep)
	{
		return null;
	}
}
