package app.client.shape.chart;

import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

/**
 * A filled polygon of the chart frame (walls, floor, bands), optionally outlined.
 */
public class ToggleShape extends ChartPiece
{
	private final Point2[] points;
	private final int count;
	private final int fillColor;
	private final int lineColor;
	private final int lineWidth;

	public ToggleShape(ChartContainer config, Point2[] points, int count, int fillColor)
	{
		this(config, points, count, fillColor, -268435456, 0);
	}

	public ToggleShape(ChartContainer config, Point2[] points, int count, int fillColor, int lineColor, int lineWidth)
	{
		super(config);
		this.points = points;
		this.count = count;
		this.fillColor = fillColor;
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
	}

	@Override
	public void draw(BaseCanvas g)
	{
		if (!isShown())
			return;
		if (fillColor != -268435456)
		{
			app.core.Brush previous = g.setBrush(g.createColor(fillColor));
			g.fillPolygon(points, count);
			g.setBrush(previous);
		}
		if (lineColor != -268435456 && lineWidth > 0)
		{
			StrokedColor previous = g.setPen(new StrokedColor(lineColor, lineWidth));
			g.drawPolygon(points, count);
			g.setPen(previous);
		}
	}

	@Override
	public boolean intersects(Rect r)
	{
		if (!isShown())
			return false;
		for (int i = 0; i < count; i++)
			if (points[i].x >= r.left && points[i].x <= r.right && points[i].y >= r.top && points[i].y <= r.bottom)
				return true;
		return false;
	}
}
