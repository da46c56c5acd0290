package app.client.shape.chart;

import app.core.OZ;
import oz.client.canvas.BaseCanvas;

/**
 * One segment of a 3D area series on the angled chart: the solid between the previous and the
 * current value down to the base. Joined segments switch off the cap on their shared edge.
 */
public class AreaSegment extends LabeledBar {
	/** Whether the cap at the previous value (start) and at the current value (end) is drawn. */
	public boolean drawStart = true;
	public boolean drawEnd = true;

	public AreaSegment(ChartStyle style, BarContext ctx, double previous, double height, double value) {
		super(style, ctx, previous, height, value);
	}

	@Override
	public void draw(BaseCanvas g) {
		if (!isShown() || this.color == -268435456 || !this.ready || this.flipped) return;
		int dark = OZ.darkerColor(this.color);
		int[][] faces = { BOX_FACES[0], BOX_FACES[1], BOX_FACES[2], BOX_FACES[3], drawStart ? BOX_FACES[4] : null, drawEnd ? BOX_FACES[5] : null };
		int[] colors = { this.color, this.color, OZ.brighterColor(this.color), dark, dark, dark };
		drawFaces(g, faces, colors, this.config.getAlpha(), this.config.hasOutline() ? OZ.darkerColor(dark) : -1);
	}
}
