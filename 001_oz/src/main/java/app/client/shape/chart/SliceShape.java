/*
 * A chart label that also owns an outline label and a connector marker. It draws them together
 * with its text and moves them along with itself.
 */
package app.client.shape.chart;

import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;

public class SliceShape extends ChartLabel {
	private Outline label = null;
	private Connector marker = null;
	private ChartTextShape bounds3 = null;

	public SliceShape(int id, Rect bounds, int color, ChartContainer container, ChartStyle chartStyle, int style) {
		super(id, bounds, color, container, chartStyle, style);
	}

	public void setLabel(Outline label, ChartTextShape bounds) {
		this.label = label;
		this.bounds3 = bounds;
	}

	public void setMarker(Connector marker) {
		this.marker = marker;
	}

	@Override
	public void drawText(BaseCanvas canvas) {
		if (!this.isShown()) {
			return;
		}

		// The outline is drawn only while its paired shape bounds3 exists and is visible.
		if (this.bounds3 != null && this.bounds3.isVisible() && this.label != null) {
			this.label.drawOverlay(canvas);
		}

		if ((this.textShape != null) && (this.textShape.isVisible()) ) {
			this.textShape.paint(canvas);
			// The marker is tied to the text: it is drawn only when the text shape is present and
			// visible.
			if (this.marker != null) {
				this.marker.drawOverlay(canvas);
			}
		}
	}

	@Override
	public void moveBy(double x, double y) {
		super.moveBy(x, y);
		// Without this step the connector would stay in place while the slice moves.
		if (this.marker != null) {
			this.marker.moveBy(x, y);
		}

		// The label is translated with the shape; the text shape has already moved by the same
		// amount in super.moveBy.
		if (this.label != null) {
			this.label.translate(x, y);
		}
	}
}
