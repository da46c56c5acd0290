package oz.viewer.gui.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

import app.core.Bounds;

/**
 * A drag rectangle drawn in XOR mode: each draw erases the last rectangle, a drawing call shows
 * the new one, and the area from the start point to the last point is the selection.
 */
public class RubberBand
{
	private final Stroke stroke;
	private final Color color;
	private final Color xorColor;
	private Point start = new Point();
	private Point last;
	private boolean dragging;

	public RubberBand(Stroke stroke, Color color, Color xorColor)
	{
		this.stroke = stroke;
		this.color = color;
		this.xorColor = xorColor;
	}

	public void start(Point p)
	{
		start = new Point(p);
		last = null;
		dragging = false;
	}

	public boolean isDragging()
	{
		return dragging;
	}

	/** Erases the shown rectangle; with drawing set, shows the one up to p. */
	public void draw(Graphics g, Point p, boolean drawing)
	{
		if (g == null) return;
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(stroke);
		g2.setColor(color);
		g2.setXORMode(xorColor);
		if (last != null) paint(g2, last);
		last = new Point(p);
		if (drawing)
		{
			paint(g2, last);
			dragging = true;
		}
		g2.setPaintMode();
	}

	private void paint(Graphics2D g, Point p)
	{
		g.drawRect(Math.min(start.x, p.x), Math.min(start.y, p.y), Math.abs(p.x - start.x), Math.abs(p.y - start.y));
	}

	public Bounds getSelection()
	{
		Point p = last != null ? last : start;
		return new Bounds(Math.min(start.x, p.x), Math.min(start.y, p.y), Math.max(start.x, p.x), Math.max(start.y, p.y));
	}
}
