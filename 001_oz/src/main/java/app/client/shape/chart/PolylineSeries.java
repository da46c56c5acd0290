package app.client.shape.chart;

import app.core.Brush;
import app.core.ObjectList;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.CurveUtil;
import oz.util.SplineCurve;

/**
 * Line layer that strokes spline curves or straight segments between point rectangles, without a
 * filler polygon.
 */
public class PolylineSeries extends ChartLayer {

	protected double tension;

	protected boolean reversed;

	// A list of SplineCurve objects, one for each segment
	// of the polyline.
	protected ObjectList smoothedPoints;
	protected ObjectList points;

	public PolylineSeries(int categoryIndex, ObjectList points, int rank,
		ChartContainer parent, PieceList shapeList, StringList stringList) {

		super(categoryIndex, rank, parent, shapeList, stringList);

		this.points = points;
		reversed = (config.getCurveType() == 1);
		tension = config.getDefaultTension();

		if (config.isSplineEnabled()) {
			if (this.points == null || this.points.size() < 1) {
				smoothedPoints = null;
			} else {
				// Calculate smoothing splines to fit through the end-points
				smoothedPoints = CurveUtil.buildSplines(points, reversed,
					parent.getLayoutMode() != 2);
			}
		} else {
			smoothedPoints = null;
		}
	}

	public double getTension() { return tension; }

	public void setTension(double tension) { this.tension = tension; }

	@Override
	public void draw(BaseCanvas canvas) {

		if (!isShown()) {
			return;
		}

		// check if explicitly set invisible
		if (color == -268435456) {
			return;
		}

		// no line width: only the base shapes are drawn
		if (tension <= 0) {
			super.draw(canvas);
			return;
		}

		// The point is copied here and the copy is used for the dashed and measured drawing below.
		Point2 spline = new Point2(config.getPointAt(index));

		if (config.isSplineEnabled()) {

			if (smoothedPoints != null) {

				for (int i = 0; i < smoothedPoints.count(); i++) {

					SplineCurve curve = (SplineCurve) smoothedPoints.get(i);
					if (config.isPixelScaled()) {
						curve.strokeCurveDashed(canvas, color, tension,
							spline.x, spline.y);
					} else {
						curve.strokeCurve(canvas, color, tension);
					}
				}
			}

			// let the base Shape iterate over any additional Shapes
			super.draw(canvas);
			return;
		}

		// The walk starts at index 1, so a single rectangle draws no line but still lets the base
		// shapes draw.
		if (points.count() < 1) {
			super.draw(canvas);
			return;
		}

		StrokedColor light = canvas.createStrokeSet(tension, this.color, 0, 1);

		Brush oldBrush = canvas.setBrush((Brush) null);

		StrokedColor oldStroke = canvas.applyStroke(light);

		canvas.saveState();

		double along = 0.0;
		double x2, y2;
		boolean distance = config.isPixelScaled();

		x2 = y2 = -1.0;
		Rect rect;
		for (int i = 1; i < points.count(); i++) {

			rect = (Rect) points.itemAt(i);

			if (i == 1) {

				canvas.moveTo(rect.left, rect.top);
				along = 0.0;

			} else if (x2 == rect.left && y2 == rect.top
				&& (rect.getWidth() != 0 || rect.getHeight() != 0)) {

				// continues the previous segment

			} else {

				// start of a new segment
				x2 = rect.right;
				y2 = rect.bottom;
				canvas.moveTo(rect.right, rect.bottom);
				along = 0.0;
				continue;
			}

			// use measureArc to preserve pixel length along line
			if (distance && spline.x > 0 && spline.y > 0) {
				along = canvas.measureArc(rect.left, rect.top, rect.right,
					rect.bottom, spline.x, spline.y, along);
			} else {
				canvas.lineTo(rect.right, rect.bottom);
			}

			x2 = rect.right;
			y2 = rect.bottom;
		}

		canvas.restoreState();

		canvas.setBrush(oldBrush);

		canvas.applyStroke(oldStroke);

		// let the base Shape iterate over any additional Shapes
		super.draw(canvas);
	}
	
	@Override
	public int getLayerType() { return 196608; }
}
