package app.client.shape.chart;

import app.core.Brush;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.ShapeProperties;
import oz.script.builtin.ScriptContext;

import ozc.org.mozilla.javascript.Scriptable;

/**
 * Root of the drawable pieces of a laid-out chart. A piece draws itself in up to four passes
 * (body, text, outline, overlay) and answers hit tests; a hidden piece does neither.
 * <p>
 * The passes have two names each, {@code draw}/{@code paint} and {@code hitTest}/{@code findAt},
 * {@code hitTestText}/{@code pickElement}: the first calls the second, so a piece overrides
 * whichever it likes.
 */
public class ChartPiece implements ChartElement
{
	protected ChartContainer config;
	protected ChartPiece parent;
	protected boolean visible = true;
	protected int index;

	public ChartPiece(ChartContainer config)
	{
		this.config = config;
	}

	public ChartContainer getChart()
	{
		return config;
	}

	/** Name of the script command class that wraps this piece; null for a piece scripts do not see. */
	protected String getCommandName()
	{
		return null;
	}

	public Scriptable toScriptable(boolean deep, ChartContainer chart)
	{
		String cmdName = getCommandName();
		if (cmdName == null || chart == null || chart.document == null)
			return null;
		ScriptContext sc = chart.document.getActiveScripts();
		if (sc == null)
			return null;
		return sc.context.newObject(sc.scope, cmdName, new Object[] { this });
	}

	public ChartPiece getParent()
	{
		return parent;
	}

	public void setParent(ChartPiece parent)
	{
		this.parent = parent;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/** Shown when this piece and every piece it belongs to are visible. */
	public boolean isShown()
	{
		if (!visible)
			return false;
		return parent == null || parent.isShown();
	}

	public void draw(BaseCanvas g)
	{
		paint(g);
	}

	public void paint(BaseCanvas g)
	{
	}

	public void drawText(BaseCanvas g)
	{
	}

	public void drawOutline(BaseCanvas g)
	{
	}

	public void drawOverlay(BaseCanvas g)
	{
	}

	public ChartElement hitTest(double x, double y)
	{
		return findAt(x, y);
	}

	public ChartElement findAt(double x, double y)
	{
		return null;
	}

	public ChartElement hitTestText(double x, double y)
	{
		return pickElement(x, y);
	}

	public ChartElement pickElement(double x, double y)
	{
		return null;
	}

	/** Moves the piece; a piece without geometry of its own has nothing to move. */
	public void moveBy(double dx, double dy)
	{
	}

	public boolean intersects(Rect r)
	{
		return false;
	}

	/** A fixed piece stays where the layout put it when the chart is moved or scaled. */
	public boolean isFixed()
	{
		return false;
	}

	public String getName()
	{
		return "";
	}

	public String getText()
	{
		return getName();
	}

	/**
	 * The kind of element for hit-test callers: the high part of the type code (series layers
	 * have codes n &lt;&lt; 16, the items of a series n &lt;&lt; 8).
	 */
	public int getElementType()
	{
		return getLayerType() >> 16;
	}

	/** Type code of the piece; each kind of piece overrides it. */
	public int getLayerType()
	{
		return 0;
	}

	public String getValueText()
	{
		return getName();
	}

	public ShapeProperties getProperties()
	{
		return null;
	}

	/** Fills the first count points as a polygon in the given colour. */
	protected void fillPolyline(BaseCanvas g, Point2[] points, int count, int color)
	{
		Brush previous = g.setBrush(g.createColor(color));
		g.fillPolygon(points, count);
		g.setBrush(previous);
	}

	/** The closed outline of the first count points, as fillPolygonLit draws it. */
	protected void outlinePolyline(BaseCanvas g, Point2[] points, int count, int color)
	{
		fillPolygonLit(g, points, count, color);
	}

	/** A line from (x1, y1) to (x2, y2) in the given colour and width. */
	protected void drawShadowedRect(BaseCanvas canvas, double x1, double y1, double x2, double y2, int color, double width)
	{
		StrokedColor previous = canvas.setPen(new StrokedColor(color, width > 0 ? width : 1.0, 0, 0, 255));
		canvas.drawLine(x1, y1, x2, y2);
		canvas.setPen(previous);
	}

	/** The edge of the rectangle in the given colour and width. */
	protected void fillQuad(BaseCanvas canvas, Rect r, int color, double width)
	{
		StrokedColor previous = canvas.setPen(new StrokedColor(color, width > 0 ? width : 1.0, 0, 0, 255));
		canvas.drawPolygon(corners(r), 4);
		canvas.setPen(previous);
	}

	/** The rectangle filled in one colour and edged in another. */
	protected void drawColoredRect(BaseCanvas canvas, Rect r, int fill, int edge)
	{
		Brush previous = canvas.setBrush(canvas.createColor(fill));
		canvas.fillPolygon(corners(r), 4);
		canvas.setBrush(previous);
		fillQuad(canvas, r, edge, 1.0);
	}

	private static Point2[] corners(Rect r)
	{
		return new Point2[] { new Point2(r.left, r.top), new Point2(r.right, r.top), new Point2(r.right, r.bottom), new Point2(r.left, r.bottom) };
	}

	/** Shows or hides the piece together with the pieces drawn as part of it. */
	public void setVisibleRecursive(boolean visible)
	{
		setVisible(visible);
	}

	/**
	 * Draws the closed outline of the first count points in the given colour (the edge of a
	 * face after its fill, or the whole face in wireframe mode).
	 */
	protected void fillPolygonLit(BaseCanvas g, Point2[] points, int count, int color)
	{
		StrokedColor previous = g.setPen(new StrokedColor(color, 1.0, 0, 0, 255));
		g.drawPolygon(points, count);
		g.setPen(previous);
	}
}
