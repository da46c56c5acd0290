package app.client.shape.chart;

import app.core.StrokedColor;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

/**
 * A straight line from the top-left to the bottom-right corner of its Rect: a leader from a label
 * to its value, a tick of a round axis, the line joining a slice to its label.
 */
public class Connector extends ChartPiece
{
	private final Rect line;
	private final int color;
	/** 0 solid, 1 dashed, n > 1 dashes of n pixels (as StrokeShape). */
	private final int style;

	public Connector(Rect line, int color, ChartContainer config)
	{
		this(line, color, config, 0);
	}

	public Connector(Rect line, int color, ChartContainer config, int style)
	{
		super(config);
		this.line = line;
		this.color = color;
		this.style = style;
	}

	@Override
	public void drawOverlay(BaseCanvas g)
	{
		if (!isShown() || color == -268435456 || line == null)
			return;
		StrokedColor pen;
		if (style == 0)
			pen = new StrokedColor(color, 1.0, 0, 0, 255);
		else if (style == 1)
			pen = new StrokedColor(color, 1.0, 1, 1, 255);
		else
			pen = new StrokedColor(color, 1.0, style, style, 255);
		StrokedColor previous = g.setPen(pen);
		g.drawLine(line.left, line.top, line.right, line.bottom);
		g.setPen(previous);
	}

	/** Moves the line with the label or slice it belongs to. */
	@Override
	public void moveBy(double dx, double dy)
	{
		line.left += dx;
		line.right += dx;
		line.top += dy;
		line.bottom += dy;
	}
}
