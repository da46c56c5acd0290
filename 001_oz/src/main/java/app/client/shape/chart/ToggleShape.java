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
		for (int i = 0; i < count; i++)
		{
			int j = (i + 1) % count;
			if (segmentHitsRect(points[i].x, points[i].y, points[j].x, points[j].y, r))
				return true;
		}
		return count > 2 && Polygon.containsPoint(r.left, r.top, points, count);
	}

	private static boolean segmentHitsRect(double x1, double y1, double x2, double y2, Rect r)
	{
		double t0 = 0, t1 = 1, dx = x2 - x1, dy = y2 - y1;
		double[] p = { -dx, dx, -dy, dy };
		double[] q = { x1 - r.left, r.right - x1, y1 - r.top, r.bottom - y1 };
		for (int k = 0; k < 4; k++)
		{
			if (p[k] == 0)
			{
				if (q[k] < 0)
					return false;
				continue;
			}
			double t = q[k] / p[k];
			if (p[k] < 0)
			{
				if (t > t1)
					return false;
				if (t > t0)
					t0 = t;
			}
			else
			{
				if (t < t0)
					return false;
				if (t < t1)
					t1 = t;
			}
		}
		return true;
	}
}
