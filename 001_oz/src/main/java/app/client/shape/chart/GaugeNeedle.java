package app.client.shape.chart;

import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;
import app.core.Brush;
import app.core.OZ;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;

/**
 * The needle of a gauge: a wedge from the centre of its box to the rim at angle (radians,
 * clockwise on screen from 9 o'clock, as the gauge ticks), with the value label of its style.
 */
public class GaugeNeedle extends SliceShape {
	private final double angle;

	public GaugeNeedle(int id, double angle, Rect bounds, int color, ChartContainer container, ChartStyle style) {
		super(id, bounds, color, container, style, 0);
		this.angle = angle;
	}

	public ChartTextShape getLabel() {
		return textShape;
	}

	/** Tip, then the two base corners, a few pixels either side of the centre. */
	private Point2[] outline() {
		double cx = (bounds.left + bounds.right) / 2.0, cy = (bounds.top + bounds.bottom) / 2.0;
		double c = -Math.cos(angle), s = -Math.sin(angle);
		double half = Math.max(2.0, Math.min(bounds.getWidth(), bounds.getHeight()) / 60.0);
		return new Point2[] { new Point2(cx + bounds.getWidth() / 2.0 * c, cy + bounds.getHeight() / 2.0 * s),
				new Point2(cx - s * half, cy + c * half), new Point2(cx + s * half, cy - c * half) };
	}

	@Override
	public void paint(BaseCanvas g) {
		if (!isShown() || color == 0xf0000000)
			return;
		Point2[] p = outline();
		int tran = config.getAlpha();
		if (tran < 0)
			tran += 255;
		Brush old = g.setBrush(g.createColorWithAlpha(g.isDirect() ? OZ.rgb(255, 255, 255) : color, g.isDirect() ? 255 : tran));
		g.fillPolygon(p, p.length);
		g.setBrush(old);
		StrokedColor pen = g.setPen(g.createPen(g.isDirect() ? OZ.rgb(0, 0, 0) : OZ.darken(color)));
		g.drawPolygon(p, p.length);
		g.setPen(pen);
	}

	@Override
	public ChartElement findAt(double x, double y) {
		if (!isShown())
			return null;
		Point2[] p = outline();
		// inside the wedge when on the same side of all three edges
		boolean in = true;
		double sign = 0;
		for (int i = 0; i < 3 && in; i++) {
			Point2 a = p[i], b = p[(i + 1) % 3];
			double cross = (b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x);
			if (cross != 0) {
				if (sign == 0) sign = cross;
				else in = (cross > 0) == (sign > 0);
			}
		}
		return in ? this : null;
	}

	@Override
	public boolean intersects(Rect area) {
		if (!isShown())
			return false;
		Point2[] p = outline();
		Rect r = new Rect(p[0].x, p[0].y, p[0].x, p[0].y);
		for (int i = 1; i < 3; i++) {
			r.left = Math.min(r.left, p[i].x); r.right = Math.max(r.right, p[i].x);
			r.top = Math.min(r.top, p[i].y); r.bottom = Math.max(r.bottom, p[i].y);
		}
		return r.intersects(area);
	}
}
