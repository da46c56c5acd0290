package app.client.shape.chart;

import app.core.OZ;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.ChartRenderer;

/**
 * A flat (2D) pie slice in its box: angles in degrees counter-clockwise from 3 o'clock, ring the
 * covered part of the radius (1 a full slice). The static helpers give the slice geometry to the
 * 3D slices and to the label placement too.
 */
public class FlatPieSlice extends SliceShape {
	private final int type;
	private int startAngle, sweepAngle;
	private double holeRatio;

	public FlatPieSlice(int type, ChartStyle style, Rect bounds, int startAngle, int sweepAngle, double holeRatio, int color,
			ChartContainer container) {
		super(type, bounds, color, container, style, 0);
		this.type = type;
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		this.holeRatio = holeRatio;
		while (this.startAngle >= 360)
			this.startAngle -= 360;
		while (this.startAngle < 0)
			this.startAngle += 360;
	}

	@Override
	public void paint(BaseCanvas s) {
		if (!isShown() || color == 0xf0000000 || sweepAngle == 0)
			return;
		int tran = config.getAlpha();
		if (tran < 0)
			tran += 255;
		s.fillArc(bounds.left, bounds.top, bounds.right, bounds.bottom, startAngle, sweepAngle, holeRatio,
				s.isDirect() ? OZ.rgb(255, 255, 255) : color, s.isDirect() ? 255 : tran);
		if (config.getTexture(type) != 0 || s.isDirect()) {
			Point2 c = bounds.getCenter();
			Dimensions d = bounds.getSize();
			ChartRenderer.render(s, config.getTexture(type), outline(c, d, startAngle, sweepAngle, holeRatio), false,
					OZ.darken(color), 255, config.getTextureStyle());
		}
		if (config.hasOutline() || s.isDirect())
			s.fillArc(bounds.left, bounds.top, bounds.right, bounds.bottom, startAngle, sweepAngle, holeRatio,
					s.isDirect() ? OZ.rgb(0, 0, 0) : OZ.adjustBrightness(OZ.darken(color), config.getOutlineBrightness()));
	}

	@Override
	public ChartElement findAt(double x, double y) {
		if (!isShown() || color == 0xf0000000)
			return null;
		return hitTest(bounds.getCenter(), bounds.getSize(), startAngle, sweepAngle, holeRatio, x, y, true) ? this : null;
	}

	@Override
	public boolean intersects(Rect area) {
		if (!isShown() || color == 0xf0000000 || sweepAngle == 0)
			return false;
		return boundsOf(bounds, startAngle, sweepAngle, holeRatio).intersects(area);
	}

	@Override
	public int getLayerType() {
		// a slice, as the 3D slices
		return 2048;
	}

	/**
	 * Whether (x, y) lies on the slice around center with the radii size/2. With inclusive, the
	 * outer edge counts as inside.
	 */
	public static boolean hitTest(Point2 center, Dimensions size, double start, double sweep, double ring, double x,
			double y, boolean inclusive) {
		double rx = size.width / 2, ry = size.height / 2;
		if (rx <= 0 || ry <= 0)
			return false;
		double dx = (x - center.x) / rx, dy = (center.y - y) / ry;
		double c = Math.sqrt(dx * dx + dy * dy);
		if (inclusive ? c > 1 : c >= 1)
			return false;
		if (c < 1 - ring)
			return false;
		if (sweep >= 360)
			return true;
		double a = Math.toDegrees(Math.atan2(dy, dx));
		if (a < 0)
			a += 360;
		double s = start % 360;
		if (s < 0)
			s += 360;
		double off = a - s;
		if (off < 0)
			off += 360;
		return off <= sweep;
	}

	/** Same test, with the centre and radii given as points. */
	public static boolean containsPoint(Point2 center, Dimensions size, double start, double sweep, double ring, double x,
			double y, boolean inclusive) {
		return hitTest(center, size, start, sweep, ring, x, y, inclusive);
	}

	/** The box around the slice: its outer arc, its inner arc (or the centre) and the arc ends. */
	public static Rect boundsOf(Rect bounds, double start, double sweep, double ring) {
		Point2[] p = outline(bounds.getCenter(), bounds.getSize(), start, sweep, ring).getPoints();
		Rect r = new Rect(p[0].x, p[0].y, p[0].x, p[0].y);
		for (int i = 1; i < p.length; i++) {
			r.left = Math.min(r.left, p[i].x);
			r.right = Math.max(r.right, p[i].x);
			r.top = Math.min(r.top, p[i].y);
			r.bottom = Math.max(r.bottom, p[i].y);
		}
		return r;
	}

	/** The slice's edge as a polygon, the outer arc in steps of at most 2 degrees. */
	static Polygon outline(Point2 center, Dimensions size, double start, double sweep, double ring) {
		int n = Math.max(2, (int) Math.abs(sweep) / 2 + 2);
		Point2[] p = new Point2[2 * n];
		double k = 1 - ring;
		for (int i = 0; i < n; i++) {
			double a = Math.toRadians(start + sweep * i / (n - 1)), cs = Math.cos(a) * size.width / 2,
					sn = Math.sin(a) * size.height / 2;
			p[i] = new Point2(center.x + cs, center.y - sn);
			p[2 * n - 1 - i] = new Point2(center.x + k * cs, center.y - k * sn);
		}
		return new Polygon(p, 2 * n);
	}
}
