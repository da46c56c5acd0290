package app.client.shape.chart;

import oz.client.Rect;

/**
 * Hit area of a marker: a rectangle given by its centre and half-extents.
 */
public class RectHit {
	/** Centre. */
	public double x;
	public double y;
	public double halfWidth;
	public double halfHeight;
	/** Top-left corner, kept with the centre. */
	public double left;
	public double top;

	public RectHit(double x, double y, double halfWidth, double halfHeight) {
		this.x = x;
		this.y = y;
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
		this.left = x - halfWidth;
		this.top = y - halfHeight;
	}

	public boolean contains(double px, double py) {
		return px >= x - halfWidth && px <= x + halfWidth && py >= y - halfHeight && py <= y + halfHeight;
	}

	public boolean intersects(Rect r) {
		return r.left <= x + halfWidth && r.right >= x - halfWidth && r.top <= y + halfHeight && r.bottom >= y - halfHeight;
	}

	public void moveBy(double dx, double dy) {
		x += dx;
		y += dy;
		left += dx;
		top += dy;
	}
}
