/*
 * Draws a chart series as slanted bars. paint joins connected Rect segments into runs, then draws
 * each run as a four-sided shape of width barWidth, either through BarPainter in smooth style or
 * as a flat or outlined quad. A series with no segments falls back to the base layer drawing.
 * Orientation, order and style are read from config on every paint.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.BarPainter;

public class BarSeries extends ChartLayer {
protected ObjectList segments;
protected double barWidth;

public BarSeries(int index, ObjectList segments, int color, double barWidth, ChartContainer chart, PieceList hits, StringList tags) {
	super(index, color, chart, hits, tags);
	this.segments = segments;
	this.barWidth = barWidth;
}

/**
 * A bar series of separate bars: it has no segment runs and draws its bars as a plain layer.
 */
public BarSeries(int index, int color, ChartContainer chart, PieceList hits, StringList tags, boolean enabled) {
	super(index, color, chart, hits, tags, enabled);
	// barWidth keeps its default 0 in this form.
	this.segments = new ObjectList(Rect.class);
}

@Override
public void paint(BaseCanvas s) {
	if (!isShown()) return;
	if (color == -0x10000000) return; // exit if hidden
	if (segments.count() < 1)
	{
		super.paint(s);
		return;
	}
	final boolean lin = config.getChartKind() == 1;
	final boolean upright = config.isUpright();
	final boolean reversed = config.isReversed();
	ObjectList runs = new ObjectList(Rect.class);
	// End point of the last accepted segment; a segment extends a run only if it starts exactly
	// there.
	double lastPX = -1, lastPY = -1;
	// Starts at 1, so segment 0 is never read. Example: (0,0)-(10,5), (10,5)-(20,8), (30,1)-(40,2)
	// give runs for the first two; the third does not start at (20,8) and is skipped, but its end
	// (40,2) becomes the point a later segment must start at.
	for (int i = 1; i < segments.size(); i++)
	{
		Rect bar = (Rect) segments.get(i);
		if (i == 1) {
			lastPX = bar.left;
			lastPY = bar.top;
		} else if (lastPX != bar.left || lastPY != bar.top || bar.getWidth() == 0 && bar.getHeight() == 0) { // not connected to the previous segment
			lastPX = bar.right;
			lastPY = bar.bottom;
			continue;
		}
		runs.add(new Rect(lastPX, lastPY, bar.right, bar.bottom));
		lastPX = bar.right;
		lastPY = bar.bottom;
	}
	final boolean drawEdge = true;
	final int lineW = config.getLineWidth();
	if (upright) {
		// Upright runs go last to first; with reversed the flipped index draws them first to last.
		for (int i = runs.size() - 1; i >= 0; i--) {
			final Rect bar;
			if (reversed) { // invert the order when requested
				bar = ((Rect) runs.get(runs.size() - 1 - i));
			} else {
				bar = ((Rect) runs.get(i));
			}
			if (bar.getWidth() == 0 && bar.getHeight() == 0) {
				continue; // don't draw zero-size bar
			}
			if (config.isSmoothStyle()) {
				final int sideColor;
				// A top at or below its bottom value gives the base color, otherwise the darker
				// shade, and reversed inverts the choice; e.g. top 5, bottom 8, not reversed gives
				// the darker shade.
				if (bar.top >= bar.bottom != reversed) {
					sideColor = color;
				} else {
					sideColor = OZ.darken(color);
				}
				BarPainter.paint(s, bar.left + barWidth / 2.0, bar.top, bar.right + barWidth / 2.0, bar.bottom, sideColor, config.isFlat() ? 0 : lineW, -barWidth, 0.0);
			} else {
				// Parallelogram centred on the run, shifted half barWidth each way in x; barWidth
				// 4 puts corners at left±2 and right±2.
				Point2[] simplePts = new Point2[4];
				simplePts[0] = new Point2(bar.left + barWidth / 2.0, bar.top);
				simplePts[1] = new Point2(bar.right + barWidth / 2.0, bar.bottom);
				simplePts[2] = new Point2(bar.right - barWidth / 2.0, bar.bottom);
				simplePts[3] = new Point2(bar.left - barWidth / 2.0, bar.top);
				if (config.isFlat()) {
					fillPolyline(s, simplePts, 4, color);
				} else {
					final int sideColor;
					if (bar.top >= bar.bottom != reversed) {
						sideColor = color;
					} else {
						sideColor = OZ.darken(color);
					}
					// Outline in the side color, then fill with a shade darker than it.
					s.drawPoints(simplePts, 4, sideColor, lineW);
					if (drawEdge) {
						fillPolyline(s, simplePts, 4, OZ.darken(sideColor));
					}
				}
			}
		}
	} else {
		// Non-upright runs go first to last, or last to first when reversed.
		for (int i = 0; i < runs.size(); i++) {
			final Rect bar;
			if (reversed) { // invert the order when requested
				bar = ((Rect) runs.get(runs.size() - 1 - i));
			} else {
				bar = ((Rect) runs.get(i));
			}
			if (bar.getWidth() == 0 && bar.getHeight() == 0) {
				continue; // don't draw zero-size bar
			}
			if (config.isSmoothStyle()) {
				final int sideColor;
				// Here the base color goes to runs whose top-minus-bottom is no larger than their
				// width, again inverted by reversed.
				if (bar.top - bar.bottom <= bar.right - bar.left != reversed) {
					sideColor = color;
				} else {
					sideColor = OZ.darken(color);
				}
				BarPainter.paint(s, bar.left - barWidth / 2.0, bar.top + barWidth / 2.0, bar.right - barWidth / 2.0, bar.bottom + barWidth / 2.0, sideColor, config.isFlat() ? 0 : lineW, barWidth, barWidth);
			} else {
				Point2[] simplePts = new Point2[4];
				// Corners are offset along the diagonal, by (-w/2,+w/2) at one side and
				// (+w/2,-w/2) at the other.
				simplePts[0] = new Point2(bar.left - barWidth / 2.0, bar.top + barWidth / 2.0);
				simplePts[1] = new Point2(bar.right - barWidth / 2.0, bar.bottom + barWidth / 2.0);
				simplePts[2] = new Point2(bar.right + barWidth / 2.0, bar.bottom - barWidth / 2.0);
				simplePts[3] = new Point2(bar.left + barWidth / 2.0, bar.top - barWidth / 2.0);
				if (config.isFlat()) {
					fillPolyline(s, simplePts, 4, color);
				} else {
					final int sideColor;
					if (bar.top - bar.bottom <= bar.right - bar.left != reversed) {
						sideColor = color;
					} else {
						sideColor = OZ.darken(color);
					}
					s.drawPoints(simplePts, 4, sideColor, lineW);
					if (drawEdge) {
						fillPolyline(s, simplePts, 4, OZ.darken(sideColor));
					}
				}
			}
		}
	}
	// Base layer drawing runs after the bars, so it lands on top of them.
	super.paint(s);
}

/// <summary>
/// Return which areas to consider for hit tests.
/// </summary>
@Override
public int getLayerType() {
	return 262144;
}
}
