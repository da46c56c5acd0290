package app.client.shape.chart;

import app.core.ObjectList;
import app.core.StrokedColor;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

/**
 * A set of straight lines (grid lines, ticks, base and target lines), each given as a Rect from
 * (left, top) to (right, bottom), drawn with one colour, width and dash style.
 */
public class StrokeShape extends ChartPiece
{
	private final ObjectList lines;
	private final int color;
	/** Opacity 1..255; anything else draws opaque. */
	private final double alpha;
	private final double width;
	/** 0 solid, 1 dashed, n > 1 dashes of n pixels. */
	private final int style;

	public StrokeShape(ObjectList lines, int color, double alpha, double width, double style, ChartContainer config)
	{
		super(config);
		this.lines = lines;
		this.color = color;
		this.alpha = alpha;
		this.width = width;
		this.style = (int) style;
	}

	/** A single line. */
	public StrokeShape(Rect line, int color, double alpha, double width, double style, ChartContainer config)
	{
		this(single(line), color, alpha, width, style, config);
	}

	private static ObjectList single(Rect line)
	{
		ObjectList lines = new ObjectList(Rect.class);
		lines.add(line);
		return lines;
	}

	@Override
	public void draw(BaseCanvas g)
	{
		if (!isShown() || color == -268435456 || lines == null)
			return;
		int a = alpha >= 1 && alpha <= 255 ? (int) alpha : 255;
		double w = width > 0 ? width : 1.0;
		StrokedColor pen;
		if (style == 0)
			pen = new StrokedColor(color, w, 0, 0, a);
		else if (style == 1)
			pen = new StrokedColor(color, w, 1, 1, a);
		else
			pen = new StrokedColor(color, w, style, style, a);
		StrokedColor previous = g.setPen(pen);
		for (int i = 0; i < lines.size(); i++)
		{
			Rect r = (Rect) lines.get(i);
			g.drawLine(r.left, r.top, r.right, r.bottom);
		}
		g.setPen(previous);
	}

	@Override
	public boolean intersects(Rect area)
	{
		if (!isShown() || lines == null)
			return false;
		for (int i = 0; i < lines.size(); i++)
		{
			Rect r = (Rect) lines.get(i);
			Rect box = new Rect(Math.min(r.left, r.right), Math.min(r.top, r.bottom),
			                    Math.max(r.left, r.right), Math.max(r.top, r.bottom));
			if (box.right >= area.left && box.left <= area.right && box.bottom >= area.top && box.top <= area.bottom)
				return true;
		}
		return false;
	}
}
