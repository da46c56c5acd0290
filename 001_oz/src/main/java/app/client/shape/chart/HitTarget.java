package app.client.shape.chart;

import oz.client.Rect;

/**
 * Simple geometry interface exposing containment and intersection tests.
 */
public abstract interface HitTarget {
	/**
	 * Containment test for a point.
	 */
	public abstract boolean contains(double x, double y);

	public abstract boolean overlaps(Rect r);

	public abstract ChartStyle getTheme();
}
