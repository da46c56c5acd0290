package oz.util;

import java.util.Arrays;

import app.core.Brush;
import app.core.OZ;
import app.core.StrokedColor;
import app.client.shape.chart.Polygon;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;

/**
 * Fills chart areas with a pattern: 0 plain, 1 horizontal, 2 vertical, 3 rising and 4 falling
 * diagonal hatching, 5 a grid and 6 a diagonal grid. The hatch is drawn in a darker shade of the
 * colour, style lines apart (6 when style is 0 or less).
 */
public class ChartRenderer {

	public static void drawPattern(BaseCanvas g, double pattern, double x, double y, double w, double h, boolean fill,
			int color, double alpha, double style) {
		Point2[] p = { new Point2(x, y), new Point2(x + w, y), new Point2(x + w, y + h), new Point2(x, y + h) };
		paint(g, (int) pattern, p, 4, fill, color, alpha, style);
	}

	public static void drawPattern(BaseCanvas g, double pattern, Polygon area, boolean fill, int color, double alpha, double style) {
		paint(g, (int) pattern, area.getPoints(), area.getCount(), fill, color, alpha, style);
	}

	public static void render(BaseCanvas g, double texture, Polygon area, boolean fill, int color, double alpha, double style) {
		paint(g, (int) texture, area.getPoints(), area.getCount(), fill, color, alpha, style);
	}

	private static void paint(BaseCanvas g, int pattern, Point2[] p, int n, boolean fill, int color, double alpha, double style) {
		if (p == null || n < 3)
			return;
		int a = alpha >= 1 && alpha <= 255 ? (int) alpha : 255;
		if (fill || pattern == 0) {
			Brush oldBrush = g.setBrush(g.createColorWithAlpha(color, a));
			g.fillPolygon(p, n);
			g.setBrush(oldBrush);
		}
		if (pattern <= 0)
			return;
		double gap = style > 0 ? style : 6.0;
		StrokedColor old = g.setPen(new StrokedColor(OZ.darken(color), 1.0, 0, 0, a));
		if (pattern == 1 || pattern == 5)
			hatch(g, p, n, 0, gap);
		if (pattern == 2 || pattern == 5)
			hatch(g, p, n, 90, gap);
		if (pattern == 3 || pattern == 6)
			hatch(g, p, n, 45, gap);
		if (pattern == 4 || pattern == 6)
			hatch(g, p, n, 135, gap);
		g.setPen(old);
	}

	/** Parallel lines at the angle (degrees), gap apart, cut to the inside of the polygon. */
	private static void hatch(BaseCanvas g, Point2[] p, int n, int angle, double gap) {
		double dx = Math.cos(Math.toRadians(angle)), dy = Math.sin(Math.toRadians(angle));
		// offset of each vertex across the lines (along the normal -dy, dx)
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			double d = -dy * p[i].x + dx * p[i].y;
			min = Math.min(min, d);
			max = Math.max(max, d);
		}
		double[] t = new double[n];
		for (double d = min + gap / 2; d < max; d += gap) {
			int k = 0;
			for (int i = 0; i < n; i++) {
				Point2 a = p[i], b = p[(i + 1) % n];
				double da = -dy * a.x + dx * a.y - d, db = -dy * b.x + dx * b.y - d;
				if ((da < 0) != (db < 0)) {
					double s = da / (da - db);
					double x = a.x + (b.x - a.x) * s, y = a.y + (b.y - a.y) * s;
					t[k++] = dx * x + dy * y;
				}
			}
			Arrays.sort(t, 0, k);
			for (int i = 0; i + 1 < k; i += 2)
				g.drawLine(dx * t[i] - dy * d, dy * t[i] + dx * d, dx * t[i + 1] - dy * d, dy * t[i + 1] + dx * d);
		}
	}
}
