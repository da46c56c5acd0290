/*
 * Draws one chart series as a line through a list of rectangles, each read as a segment between
 * its left/top and right/bottom corners. With splines enabled, the constructor builds the curves
 * once and draw strokes each one, either dashed, plain or sampled into a filled polygon. Otherwise
 * draw fills a polygon through the end points, unless the config is raw or pixel-scaled, and then
 * strokes the straight path with width tension, closing it when it ends where it started. The
 * reversed flag is set once and chooses how the curves are fitted and which of two walks over the
 * rectangles draw uses.
 */
package app.client.shape.chart;

import app.core.Brush;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.CurveUtil;
import oz.util.SplineCurve;

public class SmoothPolyline extends ChartLayer {

	protected boolean reversed;
	
	protected double tension;
	
	// A list of SplineCurve objects, one for each segment
	// of the polyline.
	protected ObjectList smoothedPoints;
	
	protected ObjectList points;

	public SmoothPolyline(int categoryIndex, ObjectList points, 
		int rank, ChartContainer parent, PieceList shapeList, StringList stringList) {

		super(categoryIndex, rank, parent, shapeList, stringList);

		this.points = points;
		// reversed is read only here, so a later change to the curve type does not rebuild
		// smoothedPoints or change the walk in draw.
		reversed = (config.getCurveType() == 1);
		tension = config.getDefaultTension();

		// Calculate smoothing splines to fit through the end-points
		if (config.isSplineEnabled()) {
			// With splines disabled the field stays at its default null; a null or empty list also
			// leaves it null, and draw then skips the curve loop.
			if (this.points != null && this.points.size() >= 1) {
				smoothedPoints = CurveUtil.buildSplines(points, reversed,
					parent.getLayoutMode() != 2);
			} else {
				smoothedPoints = null;
			}
		}
	}

	public double getTension() { return tension; }

	public void setTension(double tension) { this.tension = tension; }
	
	@Override
	public void draw(BaseCanvas context) {

		if (!isShown()) {
			return;
		}

		// check if explicitly set invisible
		if (color == -268435456) {
			return;
		}

		// no line width: only the base shapes are drawn
		if (tension <= 0) {
			super.draw(context);
			return;
		}

		if (config.isSplineEnabled()) {
			if (smoothedPoints != null) {
			for (int i = 0; i < smoothedPoints.size(); i++) {
				
				SplineCurve curve = (SplineCurve) smoothedPoints.get(i);
				// The dashed stroke takes the x and y of the config point for this layer's index;
				// raw configs get a plain stroke, and any other config samples the curve into
				// points and fills them.
				if (config.isPixelScaled()) {
					Point2 p2 = config.getPointAt(index);
					curve.strokeCurveDashed(context, color, tension, p2.x, p2.y);
				} else if (config.isRaw()) {
					curve.strokeCurve(context, color, tension);
				} else {
					ObjectList out = new ObjectList(Point2.class);
					curve.sampleCurve(out);
					int count = out.size();
					// A curve that samples to no points is skipped, so no empty Polygon is built.
					if (count > 0) {
						Polygon poly = new Polygon(out, count);
						int flags = config.getRenderFlags();
						// Chart mode derives a second colour c1 by shifting the brightness of
						// color by the configured delta and passes the low 16 bits of the
						// orientation to drawChart.
						if (config.isChartMode()) {
							int c1 = OZ.adjustBrightness(color, config.getBrightnessDelta());
							// default orientation
							int orientation = config.getOrientationBits();
							if (orientation == 0) {
								orientation = 2;
							}
							// the high bits swap the two colours
							context.drawChart(orientation & 0xffff, 
								(orientation & ~0xffff) != 0 ? c1 : color, 
								(orientation & ~0xffff) != 0 ? color : c1, 
								flags, poly);
						} else {
							context.drawPoints(poly.getPoints(), count, color, flags);
						}
					}
				}
			}
			}

			// let the base Shape iterate over any additional Shapes
			super.draw(context);
			return;
		}

		// nothing to draw
		if (points.size() < 1) {
			super.draw(context);
			return;
		}

		boolean pixelScaled = config.isPixelScaled();
		
		// filler polygon needs to be drawn first
		if (!config.isRaw() && !pixelScaled) {

			ObjectList out = new ObjectList(Point2.class);

			// Index 1 adds its left/top and then its right/bottom, and every later rect adds its
			// right/bottom in both branches, so segment breaks do not split the polygon.
			if (reversed) {

				double x2 = -1, y2 = -1;
				for (int i = 1; i < points.size(); i++) {

					Rect rect = (Rect) points.itemAt(i);

					if (i == 1) {

						out.add(new Point2(rect.left, rect.top));

					} else if (x2 != rect.left || y2 != rect.top
						|| (rect.getWidth() == 0 && rect.getHeight() == 0)) {
						// start of a new segment
						x2 = rect.right;
						y2 = rect.bottom;
						out.add(new Point2(rect.right, rect.bottom));
						continue;
					}

					out.add(new Point2(rect.right, rect.bottom));
					x2 = rect.right;
					y2 = rect.bottom;
				}

			} else {

				// The polygon is item 0's right/bottom followed by each later item's right/bottom;
				// three rects give three points, and one rect gives none because the loop never
				// runs.
				Rect rect = (Rect) points.get(0);
				for (int i = 1; i < points.size(); i++) {

					Rect rect2 = (Rect) points.get(i);

					if (i == 1) {
						out.add(new Point2(rect.right, rect.bottom));
					}

					out.add(new Point2(rect2.right, rect2.bottom));
					rect = rect2;
				}
			}

			int count = out.size();
			if (count > 0) {
				Polygon poly = new Polygon(out, count);
				int flags = config.getRenderFlags();
				if (config.isChartMode()) {
					int c1 = OZ.adjustBrightness(color, config.getBrightnessDelta());
					// default orientation
					int orientation = config.getOrientationBits();
					if (orientation == 0) {
						orientation = 2;
					}
					// the high bits swap the two colours
					context.drawChart(orientation & 0xffff, 
						(orientation & ~0xffff) != 0 ? c1 : color, 
						(orientation & ~0xffff) != 0 ? color : c1, 
						flags, poly);
				} else {
					context.drawPoints(poly.getPoints(), count, color, flags);
				}
			}
		}

		// now change to stroke and render lines
		StrokedColor light = context.createStrokeSet(tension,
			color, 0, 1);
		// The brush is cleared so the path is outlined rather than filled; the old brush and
		// stroke are put back after restoreState.
		Brush oldBrush = context.setBrush((Brush) null);
		
		StrokedColor oldStroke = context.applyStroke(light);

		context.saveState();

		double along = 0;
		
		// first and last point of the path; NaN when unknown
		double x1 = Double.NaN;
		double y1 = Double.NaN;
		double x2 = Double.NaN;
		double y2 = Double.NaN;
		
		Point2 p2 = config.getPointAt(index);
		
		if (reversed) {

			double left = -1.0, top = -1.0;
			for (int i = 1; i < points.size(); i++) {

				Rect rect = (Rect) points.itemAt(i);

				// A rect continues the path only when its left/top equals the last right/bottom
				// and it is not zero-sized; otherwise the pen jumps to its right/bottom, along
				// restarts at 0 and the NaN start keeps the path open.
				if (i == 1) {

					x1 = rect.left;
					y1 = rect.top;
					context.moveTo(rect.left, rect.top);
					along = 0;

				} else if (left == rect.left && top == rect.top
					&& (rect.getWidth() != 0 || rect.getHeight() != 0)) {

				} else {

					// start of a new segment
					x1 = Double.NaN;
					y1 = Double.NaN;
					left = rect.right;
					top = rect.bottom;
					context.moveTo(rect.right, rect.bottom);
					along = 0;
					continue;
				}

				// use measureArc to preserve pixel length along line
				if (pixelScaled && p2.x > 0 && p2.y > 0) {
					x2 = y2 = Double.NaN;
					// along carries the running distance into the next measureArc call until a
					// break resets it, and the NaN end point means such a path is never closed.
					along = context.measureArc(rect.left, rect.top, rect.right, rect.bottom, p2.x, p2.y, along);
				} else {
					x2 = rect.right;
					y2 = rect.bottom;
					context.lineTo(rect.right, rect.bottom);
				}
				left = rect.right;
				top = rect.bottom;
			}

		} else {

			// This walk joins the right/bottom corners of consecutive rects, starting at item 0,
			// with no breaks.
			Rect rect = (Rect) points.get(0);

			for (int i = 1; i < points.size(); i++) {

				Rect rect2 = (Rect) points.get(i);

				if (i == 1) {
					x1 = rect.right;
					y1 = rect.bottom;
					context.moveTo(rect.right, rect.bottom);
					along = 0;
				}

				// use measureArc to preserve pixel length along line
				if (pixelScaled && p2.x > 0 && p2.y > 0) {
					x2 = y2 = Double.NaN;
					along = context.measureArc(rect.right, rect.bottom, rect2.right, rect2.bottom, p2.x, p2.y, along);
				} else {
					x2 = rect2.right;
					y2 = rect2.bottom;
					context.lineTo(rect2.right, rect2.bottom);
				}
				rect = rect2;
			}
		}

		// close the path when it ends where it started
		boolean valid = !(Double.isNaN(x1) || Double.isNaN(y1) || Double.isNaN(x2) || Double.isNaN(y2));
		// Example: a start of (10, 20) and an end of (10.0004, 20) differ by less than 0.001 on
		// both axes, so the path is closed.
		if (valid && OZ.absDouble(x1 - x2) < 0.001 && OZ.absDouble(y1 - y2) < 0.001) {
			context.closePath();
		}
		context.restoreState();
		
		context.setBrush(oldBrush);

		context.applyStroke(oldStroke);

		// let the base Shape iterate over any additional Shapes
		super.draw(context);
	}

	@Override
	public int getLayerType() { return 327680; }
}
