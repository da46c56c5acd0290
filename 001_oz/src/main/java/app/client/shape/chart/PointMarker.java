package app.client.shape.chart;

import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.SymbolPainter;

/** <summary>
 * A point marker determined by the chart style.
 * </summary>
 */
public class PointMarker extends ChartLabel {
/**
 * Radius passed at construction; the stroke marker uses it as its end coordinate.
 */
protected double size;
public RectHit bounds2;
protected boolean visible;

/** <summary>
 * Instantiate a point marker.
 * </summary>
 */
public PointMarker(int layerIndex, Point2 center, double radius, int color, ChartContainer container, ChartStyle tags, int viewIndex) {
	super(layerIndex, null, color, container, tags, viewIndex);
	size = radius;
	if (center != null) {
		final double hitSize = config.getHitSize();
		// Hit area is a square of the configured hit size around the center; it stays null when no
		// center is given, and the methods using it then throw.
		bounds2 = new RectHit(center.x, center.y, hitSize, hitSize);
	}
	visible = true; // visible initially
}

/** <summary>
 * Render this marker.
 * </summary>
 */
@Override
public void paint(BaseCanvas s) {
	if (!isShown()) return;
	if (!visible) return;
	// This color value marks a hidden marker.
	if (color == -0x10000000) return; // exit if hidden
	if (bounds == null) return;
	paintShape(s, config.getMarkerSymbol(index), bounds);
	super.paint(s); // the value label
}

/** <summary>
 * The marker outline: a diagonal across its hit area.
 * </summary>
 */
@Override
public void drawOutline(BaseCanvas s) {
	s.drawLine(bounds2.x - bounds2.halfWidth, bounds2.y - bounds2.halfHeight, bounds2.x + bounds2.halfWidth, bounds2.y + bounds2.halfHeight);
}

/** <summary>
 * Return whether the given point is within this item.
 * </summary>
 */
@Override
public ChartElement hitTest(double xpx, double ypx) {
	if (!isShown()) return null;
	if (color == -0x10000000) return null;
	if (bounds2.contains(xpx, ypx)) return this;
	return null;
}

/** <summary>
 * Whether the given rectangle intersects this item.
 * </summary>
 */
@Override
public boolean intersects(Rect area) {
	if (!isShown()) return false;
	if (color == -0x10000000) return false; // exit if hidden
	return bounds2.intersects(area);
}

/** <summary>
 * Recalculate the offset of the text box.
 * </summary>
 */
@Override
public void updatePosition() {
	if (textShape == null) return;
	positionAt(bounds2.x, bounds2.y);
}

/** <summary>
 * Return which areas to consider for hit tests.
 * </summary>
 */
@Override
public int getLayerType() {
	return 2560;
}

/** <summary>
 * Set whether to show this item.
 * </summary>
 */
public void setVisible(boolean c) {
	visible = c;
}

/** <summary>
 * Render the marker shape in this element.
 * </summary>
 */
protected void paintShape(BaseCanvas s, int symbol, Rect bounds) {
	if (config.isSymbolMode())
	{
		// paintMarker returns true only for symbol 16; every other symbol also gets the generic
		// symbol drawn.
		if (!paintMarker(s, symbol, bounds)) {
			// Marker size is padded by one, e.g. size 4 gives a 5-unit half extent, so a 10-unit
			// symbol or square.
			final double boundsX = config.getMarkerSize() + 1.0;
			final double boundsY = config.getMarkerBorder() - 1.0;
			SymbolPainter.paint(s, symbol, bounds.right, bounds.bottom, boundsX * 2.0, true, color, color, boundsY);
		}
	} else {
		// draw square
		double boundsX = config.getMarkerSize() + 1.0;
		drawColoredRect(s, new Rect(bounds.right - boundsX, bounds.bottom - boundsX, bounds.right + boundsX, bounds.bottom + boundsX), color, color);
	}
}

/** <summary>
 * Render the given marker.
 * </summary>
 */
protected boolean paintMarker(BaseCanvas s, int symbol, Rect bounds) {
	if (symbol == 16) {
		drawShadowedRect(s, bounds.right, bounds.bottom, bounds.right, size, color, 1.0);
		return true;
	}
	int lineW = 0;
	// Symbols 10 to 14 add a cross of lines of width 1 to 5 under the generic symbol.
	if (symbol == 10) {
		lineW = 1;
	}
	if (symbol == 11) {
		lineW = 2;
	}
	if (symbol == 12) {
		lineW = 3;
	}
	if (symbol == 13) {
		lineW = 4;
	}
	if (symbol == 14) {
		lineW = 5;
	}
	if (lineW > 0) {
		if (bounds.left != bounds.right) {
			drawShadowedRect(s, bounds.left, bounds.bottom, bounds.right, bounds.bottom, color, lineW);
		}
		if (bounds.top != bounds.bottom) {
			drawShadowedRect(s, bounds.right, bounds.top, bounds.right, bounds.bottom, color, lineW);
		}
	}
	return false;
}

/** <summary>
 * Move all shapes in this chart element.
 * </summary>
 */
@Override
public void moveBy(double xd, double yd) {
	super.moveBy(xd, yd);
	// bounds2 is absent when the marker was built without a center.
	if (bounds2 != null) { // if initialized
		bounds2.moveBy(xd, yd);
	}
}
}
