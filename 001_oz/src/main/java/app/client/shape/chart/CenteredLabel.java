package app.client.shape.chart;

import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartTextShape;

/** A solid bar of the angled chart whose value label sits centred on its front face. */
public class CenteredLabel extends ChartItemBase {
	protected ChartTextShape label;

	public CenteredLabel(ChartStyle style, BarContext ctx, double value) {
		super(style, ctx, value);
		if (this.config.isLabelsEnabled() && style != null && style.getContent() != null) {
			this.label = ((ChartTextShape) this.config.labels.get(9)).duplicate();
			if (style.html) this.label.setRichText(style.getContent()); else this.label.setText(style.getContent());
		}
	}

	@Override
	public ChartTextShape getAnchor() {
		return this.label;
	}

	@Override
	public void drawText(BaseCanvas g) {
		if (!isShown() || this.label == null || !this.label.isVisible() || this.transformed == null) return;
		// points 0 and 2 are opposite corners of the front face
		this.label.setX((this.transformed[0] + this.transformed[6]) / 2.0 - this.label.getWidth() / 2.0);
		this.label.setY((this.transformed[1] + this.transformed[7]) / 2.0 - this.label.getHeight() / 2.0);
		this.label.drawText(g);
	}
}
