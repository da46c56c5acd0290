/*
 * Paints an edge-style marker, laid out from the top-left corner of bounds2. Style 16 draws a
 * single horizontal shadowed stroke with weight 1.0 and returns true. Styles 10 to 14 draw the
 * bottom edge and then the right edge with the mapped mode and return false. Any other style draws
 * nothing and also returns false.
 */
package app.client.shape.chart;

import app.client.shape.ChartContainer;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;

public class EdgeMarker extends PointMarker {
	public EdgeMarker(int style, Point2 center, double size, int index, ChartContainer container, ChartStyle chartStyle, int textSize) {
		super(style, center, size, index, container, chartStyle, textSize);
	}

	@Override
	public void updatePosition() {
		this.layoutAt(this.bounds2.left, this.bounds2.top, false);
	}

	@Override
	public int getLayerType() {
		return 2560;
	}

	@Override
	protected boolean paintMarker(BaseCanvas canvas, int style, Rect bounds) {
		if (style == 16) {
			drawShadowedRect(canvas, bounds.right, bounds.bottom, this.size, bounds.bottom, this.color, 1.0);
			return true;
		} else {
			
			// styles 10..14 map to modes 1..5
			int mode = 0;
			if (style == 10) {
				mode = 1;
			} else if (style == 11) {
				mode = 2;
			} else if (style == 12) {
				mode = 3;
			} else if (style == 13) {
				mode = 4;
			} else if (style == 14) {
				mode = 5;
			}

			if (mode > 0) {
				// An edge of zero length is skipped, so a collapsed rectangle paints nothing.
				if (bounds.left != bounds.right) {
					drawShadowedRect(canvas, bounds.left, bounds.bottom, bounds.right, bounds.bottom, this.color, mode);
				}
				if (bounds.bottom != bounds.top) {
					drawShadowedRect(canvas, bounds.right, bounds.bottom, bounds.right, bounds.top, this.color, mode);
				}
			}

			return false;
		}
	}
}
