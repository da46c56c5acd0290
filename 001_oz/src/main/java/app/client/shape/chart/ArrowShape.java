/*
 * Builds and renders a chart arrow from two four-point series placed at the top and bottom edges
 * of the given bounds. The constructor turns each series into a Polygon through
 * CurveUtil.toChartSeries, picks an end point of each, and has buildHull join the two arms into a
 * closed head polygon. draw, hitTest and intersects then work on these three polygons, and moveBy
 * shifts them along with the base bounds.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.CurveUtil;

/**
 * Rendered arrow annotation with curved arms and hull geometry.
 */
public class ArrowShape extends ChartLabel {
	/**
	 * The constructor builds leftArm around bounds.top, rightArm around bounds.bottom, and head
	 * from both; moveBy tolerates any of them being null.
	 */
	protected Polygon leftArm;
	protected Polygon rightArm;
	protected Polygon head;
	protected double size;

	/**
	 * Creates an arrow anchored to the provided bounds.
	 */
	public ArrowShape(int kind, Rect bounds, double arrowSize, int color, ChartContainer container, ChartStyle entry, int id) {
		super(kind, bounds, color, container, entry, id);
		this.size = arrowSize;

		// Example: left 0, right 100, bottom 50, getWidth() 100, arrowSize 20 gives (50, 48),
		// (100, 40), (70, 32) and (20, 40).
		ObjectList rightSeries = new ObjectList(Point2.class);
		rightSeries.add(new Point2((bounds.left + bounds.right) / 2.0D, bounds.bottom - arrowSize / 10.0D));
		rightSeries.add(new Point2(bounds.right + arrowSize / 2.0D - bounds.getWidth() / 10.0D, bounds.bottom - arrowSize / 2.0D));
		rightSeries.add(new Point2((bounds.left + bounds.right) / 2.0D + arrowSize, bounds.bottom - arrowSize + arrowSize / 10.0D));
		rightSeries.add(new Point2(bounds.left + arrowSize / 2.0D + bounds.getWidth() / 10.0D, bounds.bottom - arrowSize / 2.0D));
		this.rightArm = CurveUtil.toChartSeries(rightSeries);
		rightSeries = null;
		ObjectList leftSeries = new ObjectList(Point2.class);
		leftSeries.add(new Point2((bounds.left + bounds.right) / 2.0D, bounds.top - arrowSize / 10.0D));
		leftSeries.add(new Point2(bounds.right + arrowSize / 2.0D - bounds.getWidth() / 10.0D, bounds.top - arrowSize / 2.0D));
		leftSeries.add(new Point2((bounds.left + bounds.right) / 2.0D + arrowSize, bounds.top - arrowSize + arrowSize / 10.0D));
		leftSeries.add(new Point2(bounds.left + arrowSize / 2.0D + bounds.getWidth() / 10.0D, bounds.top - arrowSize / 2.0D));
		this.leftArm = CurveUtil.toChartSeries(leftSeries);
		leftSeries = null;
		// The right arm's end points go in as l1 and r2, and the left arm's as l2 and r1, so the
		// hull runs along the right arm and comes back along the left.
		Point2 rightOuter = this.rightArm.getLeftPoint();
		Point2 rightInner = this.rightArm.getRightPoint();
		Point2 leftOuter = this.leftArm.getLeftPoint();
		Point2 leftInner = this.leftArm.getRightPoint();
		this.head = buildHull(this.leftArm, this.rightArm, rightOuter, rightInner, leftOuter, leftInner);
	}

	/**
	 * Builds the arrow head hull from left and right series.
	 */
	public static Polygon buildHull(Polygon left, Polygon right, Point2 l1, Point2 r2, Point2 l2, Point2 r1) {
		ObjectList points = new ObjectList(Point2.class);
		points.add(l1);
		// When l1 and r2 share an x, the slope would divide by zero, so no right-arm points are
		// added between them.
		if (r2.x != l1.x) {
			Point2[] p = right.getPoints();
			int count = right.getCount();
			double na = (r2.y - l1.y) / (r2.x - l1.x);
			int i0 = -1;
			for (int i = 0; i < count; i++) {
				// This needs an exact coordinate match; if l1 is not found in the series, only the
				// end points go into the hull.
				if ((p[i].x != l1.x) || (p[i].y != l1.y)) continue;
				i0 = i;
				break;
			}
			if (i0 >= 0) {
				// Walks from l1 to the end and then wraps from index 0, keeping points whose slope
				// from l1 is at least the l1-to-r2 slope; points directly above or below l1 are
				// skipped.
				for (int i = i0; i < count; i++) {
					if (p[i].x == l1.x) continue;
					if ((p[i].y - l1.y) / (p[i].x - l1.x) >= na) {
						points.add(p[i]);
					}
				}
				for (int i = 0; i < i0; i++) {
					if (p[i].x == l1.x) continue;
					if ((p[i].y - l1.y) / (p[i].x - l1.x) >= na) {
						points.add(p[i]);
					}
				}
			}
		}
		points.add(r2);
		points.add(r1);
		if (r1.x != l2.x) {
			Point2[] p = left.getPoints();
			int count = left.getCount();
			double nb = (r1.y - l2.y) / (r1.x - l2.x);
			int i0 = -1;
			for (int i = 0; i < count; i++) {
				if ((p[i].x != r1.x) || (p[i].y != r1.y)) continue;
				i0 = i;
				break;
			}
			if (i0 >= 0) {
				// Mirrors the right-arm pass: it walks backward from r1 with wraparound and keeps
				// points whose slope from r1 is at most the r1-to-l2 slope.
				for (int i = i0 - 1; i >= 0; i--) {
					if (p[i].x == r1.x) continue;
					if ((p[i].y - r1.y) / (p[i].x - r1.x) <= nb) {
						points.add(p[i]);
					}
				}
				for (int i = count - 1; i >= i0; i--) {
					if (p[i].x == r1.x) continue;
					if ((p[i].y - r1.y) / (p[i].x - r1.x) <= nb) {
						points.add(p[i]);
					}
				}
			}
		}
		points.add(l2);
		// Repeating l1 closes the ring.
		points.add(l1);
		int count = points.length();
		return new Polygon(points, count);
	}

	/**
	 * Fills the arrow surfaces with gradient or flat color fills.
	 */
	@Override
	public void draw(BaseCanvas g) {
		if (!isShown()) return;
		// Shapes with this color value are neither drawn nor hit.
		if (this.color == -268435456) return;
		if (this.config.isGradient()) {
			// The order is right arm, then head, then left arm, so the left arm paints over the
			// others.
			fillPolygonLit(g, this.rightArm.getPoints(), this.rightArm.getCount(), this.color);
			fillPolygonLit(g, this.head.getPoints(), this.head.getCount(), this.color);
			fillPolygonLit(g, this.leftArm.getPoints(), this.leftArm.getCount(), this.color);
		}
		else {
			// Without a gradient, the arms get the lightened color and the head the base color.
			// Highlight fills are added only when labels are on.
			int a = this.config.getLineAlpha();

			g.drawPoints(this.rightArm.getPoints(), this.rightArm.getCount(), OZ.lighten(this.color), a);
			if (this.config.hasLabels()) fillPolygonLit(g, this.rightArm.getPoints(), this.rightArm.getCount(), OZ.adjustBrightness(OZ.lighten(this.color), this.config.getHighlightColor()));
			g.drawPoints(this.head.getPoints(), this.head.getCount(), this.color, a);
			if (this.config.hasLabels()) fillPolygonLit(g, this.head.getPoints(), this.head.getCount(), OZ.adjustBrightness(this.color, this.config.getHighlightColor()));
			g.drawPoints(this.leftArm.getPoints(), this.leftArm.getCount(), OZ.lighten(this.color), a);
			if (this.config.hasLabels()) fillPolygonLit(g, this.leftArm.getPoints(), this.leftArm.getCount(), OZ.adjustBrightness(OZ.lighten(this.color), this.config.getHighlightColor()));
		}
	}

	/**
	 * Outlines the head polygon.
	 */
	@Override
	public void drawOutline(BaseCanvas g) {
		g.drawLines(this.head.getPoints(), this.head.getCount());
	}

	/**
	 * Performs hit testing against all arrow segments.
	 */
	@Override
	public ChartElement hitTest(double x, double y) {
		if (!isShown()) return null;
		if (this.color == -268435456) return null;
		if (this.head.contains(x, y)) return this;
		if (this.rightArm.contains(x, y)) return this;
		if (this.leftArm.contains(x, y)) return this;
		return null;
	}

	/**
	 * Checks all arrow segments against the provided rectangle.
	 */
	@Override
	public boolean intersects(Rect r) {
		if (!isShown()) return false;
		if (this.color == -268435456) return false;
		// Unlike hitTest, which accepts a hit on any one part, this requires the head and both
		// arms to pass.
		if (!this.head.containsRect(r)) return false;
		if (!this.rightArm.containsRect(r)) return false;
		if (!this.leftArm.containsRect(r)) return false;
		return true;
	}

	/**
	 * Returns the kind flag for arrows.
	 */
	@Override
	public int getLayerType() {
		return 1280;
	}

	/**
	 * Translates the arrow and its underlying series.
	 */
	@Override
	public void moveBy(double dx, double dy) {
		super.moveBy(dx, dy);
		if (this.leftArm != null) this.leftArm.translate(dx, dy);
		if (this.rightArm != null) this.rightArm.translate(dx, dy);
		if (this.head != null) this.head.translate(dx, dy);
	}
}
