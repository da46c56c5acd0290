/*
 * Draws one chart line stored as a Polygon path: the constructor keeps the given path or, in
 * smooth style, swaps it for a spline through its interior points, and appendPath can splice a
 * second series onto it. paint fills, gradient-fills, renders or outlines that path by the config
 * and whether the canvas is direct, then runs the base layer drawing. direction, set from swap,
 * steers the gradient and the spline clamp axis.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.ChartRenderer;
import oz.util.ClosedSpline;
import oz.util.SplineCurve;

/// <summary>
/// A line series rendered according to the chart settings.
/// </summary>
public class LineSeries extends ChartLayer {
protected Polygon path;
protected int direction;

/// <summary>
/// Instantiate a line series.
/// </summary>
public LineSeries(int index, Polygon path, int color, ChartContainer chart, PieceList hits, StringList tags) {
	this(index, path, color, chart, hits, tags, false);
}

/// <summary>
/// Instantiate a line series with swap capability.
/// </summary>
public LineSeries(int index, Polygon path, int color, ChartContainer chart, PieceList hits, StringList tags, boolean swap) {
	super(index, color, chart, hits, tags);
	if (swap) {
		// paint reads direction only when no gradient mode override is set.
		direction = 2;
	} else {
		direction = 1;
	}
	if (config.isSmoothStyle()) {
		ObjectList pts = new ObjectList(Point2.class);
		int pointCnt = path.getCount();
		// Only interior points feed the spline; a point is dropped when both neighbours share its
		// x and each other's y while it sits at another y (axes swapped when swap), an
		// out-and-back spike.
		for (int i = 1; i < pointCnt - 1; i++) {
			boolean collinear = false;
			Point2 p1 = new Point2(path.getPoints()[i - 1].x, path.getPoints()[i - 1].y), p2 = new Point2(path.getPoints()[i].x, path.getPoints()[i].y), p3 = new Point2(path.getPoints()[i + 1].x, path.getPoints()[i + 1].y);
			if (swap) {
				collinear = p1.y == p2.y && p2.y == p3.y && p1.x == p3.x && p3.x != p2.x;
			} else {
				collinear = p1.x == p2.x && p2.x == p3.x && p1.y == p3.y && p3.y != p2.y;
			}
			if (!collinear) {
				pts.add(path.getPoints()[i]);
			}
		}
		SplineCurve curve;
		if (chart.getCurveType() != 2) {
			curve = new ClosedSpline(pts, pts.size());
		} else {
			curve = new SplineCurve(pts, pts.size());
		}
		ObjectList others = new ObjectList(Point2.class);
		curve.sampleCurve(others);
		Point2 prev = null;
		int cnt = others.size();
		Point2[] splinePts = new Point2[cnt + 2];
		splinePts[0] = path.getPoints()[0]; // start at original
		// Samples are clamped in place so none passes the first point: swapped ones keep x at
		// least the start x, others keep y at most the start y; e.g. start y 100, sample y 104
		// becomes 100.
		if (swap) {
			for (int i = 0; i < cnt; i++) {
				splinePts[i + 1] = (Point2) others.get(i);
				splinePts[i + 1].x = OZ.maxDouble(splinePts[0].x, splinePts[i + 1].x);
			}
		} else {
			for (int i = 0; i < cnt; i++) {
				splinePts[i + 1] = (Point2) others.get(i);
				splinePts[i + 1].y = OZ.minDouble(splinePts[0].y, splinePts[i + 1].y);
			}
		}
		splinePts[cnt + 1] = path.getPoints()[pointCnt - 1]; // end at last original
		this.path = new Polygon(splinePts, cnt + 2);
	} else {
		this.path = path;
	}
}

/// <summary>
/// Append the given series to this series to make one connected line.
/// </summary>
public void appendPath(LineSeries layer) {
	Point2[] pts = path.getPoints();
	int cnt = path.getCount();
	Point2[] nextPts = layer.path.getPoints();
	int nextCnt = layer.path.getCount();
	if (cnt + nextCnt - 4 < 0) {
		return; // nothing to do
	}
	// Holds this path's interior points followed by the other's interior points in reverse; e.g. 5
	// and 4 points give 3 + 2 = 5, with all four end points dropped.
	Point2[] newPts = new Point2[cnt + nextCnt - 4];
	for (int i = 1; i < cnt - 1; i++) { // skip end points
		newPts[i - 1] = pts[i];
	}
	for (int i = nextCnt - 2; i > 0; i--) { // skip end points, in reverse
		newPts[cnt + nextCnt - 4 - i] = nextPts[i];
	}
	this.path = new Polygon(newPts, cnt + nextCnt - 4);
}

/// <summary>
/// Draw the series using the chart settings.
/// </summary>
@Override
public void paint(BaseCanvas s) {
	if (!isShown()) return;
	if (color == -0x10000000) return;
	if (path == null) {
		super.paint(s);
		return;
	}
	if (config.isFlat()) { // flat fill
		fillPolyline(s, path.getPoints(), path.getCount(), color);
	} else {
		final int lineW = config.getLineWidth();
		boolean drawFill = true;
		if (config.isGradient() && !s.isDirect()) { // apply gradient
			final int secondColor = OZ.adjustBrightness(color, config.getGradientShade());
			final int grdCat = config.getGradientMode(); // get gradient override
			// With no override, direction picks the mode and color order; otherwise the low 16
			// bits are the mode and any high bit set swaps the colors, e.g. 0x00010003 gives mode
			// 3 starting from secondColor.
			if (grdCat == 0) {
				s.drawChart(direction == 1 ? 2 : 1, direction == 1 ? color : secondColor, direction == 1 ? secondColor : color, lineW, path);
			} else {
				s.drawChart(grdCat & 0x0000FFFF, ((grdCat & 0xFFFF0000) != 0) ? secondColor : color, ((grdCat & 0xFFFF0000) != 0) ? color : secondColor, lineW, path);
			}
			// The gradient stands in for the plain fill, so the later steps skip it.
			drawFill = false;
		}
		// Direct canvases always take ChartRenderer and the outline, passing white and 255 in
		// place of color and line width, then a black outline.
		if (config.isSymbolMode() || s.isDirect()) {
			ChartRenderer.render(s, config.getLineStyle(index), path, drawFill, s.isDirect() ? OZ.rgb(255, 255, 255) : color, s.isDirect() ? 255 : lineW, config.getLineEffect());
		} else if (drawFill) {
			s.drawPoints(path.getPoints(), path.getCount(), color, lineW);
		}
		if (config.isOutlined() || s.isDirect()) {
			int outlineColor;
			if (s.isDirect()) {
				outlineColor = OZ.rgb(0, 0, 0);
			} else {
				outlineColor = OZ.adjustBrightness(color, config.getOutlineShade());
			}
			outlinePolyline(s, path.getPoints(), path.getCount(), outlineColor);
		}
	}
	super.paint(s);
}

/// <summary>
/// Return the rendering priority.
/// </summary>
@Override
public int getLayerType() {
	return 65536;
}
}
