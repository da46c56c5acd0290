package app.client.shape.chart;

import app.core.OZ;
import oz.client.canvas.BaseCanvas;

/**
 * One segment of a 3D area series on the horizontal angled chart, running in depth; joined
 * segments switch off the cap on their shared edge.
 */
public class SpreadBar extends PlainBar {
	public boolean drawStart = true;
	public boolean drawEnd = true;

	public SpreadBar(ChartStyle style, BarContext ctx, double previous, double height, double value) {
		super(style, ctx, previous, height, value);
	}

	@Override
	public void draw(BaseCanvas g) {
		if (!isShown() || this.color == -268435456 || !this.ready || this.flipped) return;
		int dark = OZ.darkerColor(this.color);
		int[][] faces = { BOX_FACES[0], BOX_FACES[1], BOX_FACES[2], BOX_FACES[3], drawStart ? BOX_FACES[4] : null, drawEnd ? BOX_FACES[5] : null };
		int[] colors = { dark, dark, OZ.brighterColor(this.color), dark, this.color, this.color };
		drawFaces(g, faces, colors, this.config.getAlpha(), this.config.hasOutline() ? OZ.darkerColor(dark) : -1);
	}
}
