/*
 * Draws a parabolic band between two points on a canvas. drawCurve orders the end points by X and
 * derives a curve coefficient. buildCurvePath then returns a closed polygon made of the curve plus
 * a copy shifted by thickness and offset. Finally the polygon's outline is stroked with a 1-unit
 * pen, and the canvas brush and stroke are restored afterwards.
 */
package oz.util;

import app.core.Brush;
import app.core.OZ;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import app.client.shape.chart.Polygon;

public class CurveDrawer {

	public static void drawCurve(BaseCanvas canvas, double p0x, double p0y, double p1x, double p1y, int color, int depth, double thickness, double offset) {
		// order the end points by X
		double lx, ly;
		double hx, hy;
		final double delta = 1;
		if (p0x < p1x) {
			lx = p0x;
			ly = p0y;
			hx = p1x;
			hy = p1y;
		} else {
			lx = p1x;
			ly = p1y;
			hx = p0x;
			hy = p0y;
		}

		double px, py;
		px = (lx + hx) / 2;
		// parabola coefficient
		if (hx == lx) {
			py = 0;
		} else {
			// The coefficient makes each half of the curve reach the midpoint: for (0,0)-(10,10),
			// py = 2*10/100 = 0.2, and 0.2*5*5 = 5 is half the rise.
			py = 2 * (hy - ly) / ((hx - lx) * (hx - lx));
		}

		Polygon points = buildCurvePath(lx, ly, hx, hy, px, py, thickness, offset);
		
		
		int bkg = color;
		// With a positive depth, the points go to drawPoints in color and the outline uses the
		// darkened color; otherwise the outline uses color itself.
		if (depth > 0) {
			bkg = OZ.darken(color);
			canvas.drawPoints(points.getPoints(), points.getCount(), color, depth);
		}

		// now draw the outline in bkg
		StrokedColor stroke = canvas.createBrush(delta, bkg);
		Brush fs = canvas.setBrush(null);
		StrokedColor ss = canvas.setStrokedColor(stroke);
		canvas.drawLines(points.getPoints(), points.getCount());
		canvas.setBrush(fs);
		canvas.setStrokedColor(ss);
	}

	private static Polygon buildCurvePath(double lx, double ly, double hx, double hy, double px, double py, double thickness, double offset) {
		Point2[] p;

		// A zero coefficient (equal X or equal Y at the ends) gives a plain four-corner
		// quadrilateral instead of sampled curve points.
		if (py == 0) {
			p = new Point2[]{new Point2(lx, ly), new Point2(hx, hy), new Point2(hx + thickness, hy - offset), new Point2(lx + thickness, ly - offset)};
			return new Polygon(p, 4);
		}

		int count = (int) OZ.roundToLong(hx - lx + 1);
		p = new Point2[count * 2];

		// first half
		int pxoffset = (int) OZ.roundToLong(px - lx);
		p[0] = new Point2(lx, ly);
		p[(int) OZ.roundToLong(hx - lx)] = new Point2(hx, hy);

		for (int i = 1; i < pxoffset + 1; i++) {
			p[i] = new Point2(lx + i, py * i * i + ly);
		}

		// last half

		for (int i = 1; i < pxoffset + 1; i++) {
			p[(int) OZ.roundToLong(hx - lx - i)] = new Point2(hx - i, -1 * py * i * i + hy);
		}

		// copy all points in reverse order, shifted by thickness and offset
		for (int i = 0; i < count; i++) {
			p[count * 2 - 1 - i] = new Point2(p[i].x + thickness, p[i].y - offset);
		}
		return new Polygon(p, count * 2);
	}
}
