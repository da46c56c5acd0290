package app.client.shape.chart;

import oz.client.canvas.BaseCanvas;

/** A see-through bar of the angled chart: only the edges of its box are drawn; it is still picked like a solid bar. */
public class InvisibleShape extends ChartItemBase {
	public InvisibleShape(ChartStyle style, BarContext ctx, double value) {
		super(style, ctx, value);
	}

	@Override
	public void draw(BaseCanvas canvas) {
		rebuild();
		if (!isShown() || this.color == -268435456 || this.transformed == null) return;
		for (int f = 0; f < BOX_FACES.length; f++) {
			int[] q = BOX_FACES[f];
			loadCorners(q[0], q[1], q[2], q[3]);
			fillPolygonLit(canvas, this.points, 4, this.color);
		}
	}
}
