package app.client.shape.chart;

import app.core.OZ;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;

/**
 * A solid bar of the angled chart: the box of its context (x, y, z, width, height, depth) whose
 * faces are projected with the scene and drawn farthest first, the top lighter and the sides
 * darker than the bar colour.
 */
public class ChartItemBase extends PolyShape {
	public ChartItemBase(ChartStyle style, BarContext ctx, double value) {
		super(style, 8, ctx.options);
		this.color = ctx.color;
		double x2 = ctx.x + ctx.width, y2 = ctx.y + ctx.height;
		addPoint(ctx.x, ctx.y, -ctx.z);
		addPoint(x2, ctx.y, -ctx.z);
		addPoint(x2, y2, -ctx.z);
		addPoint(ctx.x, y2, -ctx.z);
		addPoint(ctx.x, ctx.y, -ctx.z - ctx.depth);
		addPoint(x2, ctx.y, -ctx.z - ctx.depth);
		addPoint(x2, y2, -ctx.z - ctx.depth);
		addPoint(ctx.x, y2, -ctx.z - ctx.depth);
		setVisibleFlag(ctx.visible);
	}

	@Override
	public void refresh() {
		rebuild();
	}

	/** Mean depth of the eight corners. */
	@Override
	public double getSize() {
		rebuild();
		if (this.transformed == null) return 0.0;
		double sum = 0.0;
		for (int i = 0; i < 8; i++) sum += this.transformed[i * 3 + 2];
		return sum / 8.0;
	}

	/** Fills the six faces at the chart alpha, outlined in a darker colour when the chart outlines, then applies the bar's state. */
	@Override
	public void draw(BaseCanvas g) {
		if (!isShown() || this.color == -268435456) return;
		int light = OZ.brighterColor(this.color), dark = OZ.darkerColor(this.color);
		int[] colors = { this.color, this.color, light, dark, dark, dark };
		drawFaces(g, BOX_FACES, colors, this.config.getAlpha(), this.config.hasOutline() ? OZ.darkerColor(dark) : -1);
		applyState(g, this.config.getAlpha(), !this.config.hasOutline());
	}

	/** Draws what the bar's state adds over its faces; a plain bar adds nothing. */
	protected void applyState(BaseCanvas canvas, int state, boolean skipBorder) {
	}

	@Override
	public ChartElement hitTest(double x, double y) {
		return findAt(x, y);
	}

	/** This bar when the point lies on one of its projected faces. */
	@Override
	public ChartElement findAt(double x, double y) {
		if (!isShown() || this.transformed == null) return null;
		for (int f = 0; f < BOX_FACES.length; f++) {
			boolean in = false;
			int[] q = BOX_FACES[f];
			for (int i = 0, j = 3; i < 4; j = i++) {
				double xi = this.transformed[q[i] * 3], yi = this.transformed[q[i] * 3 + 1];
				double xj = this.transformed[q[j] * 3], yj = this.transformed[q[j] * 3 + 1];
				if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
			}
			if (in) return this;
		}
		return null;
	}

	/** Whether the projected bounds of the bar meet the rectangle. */
	@Override
	public boolean intersects(Rect r) {
		if (!isShown() || this.transformed == null) return false;
		Rect b = new Rect(this.transformed[0], this.transformed[1], this.transformed[0], this.transformed[1]);
		for (int i = 1; i < 8; i++) {
			b.left = Math.min(b.left, this.transformed[i * 3]);
			b.right = Math.max(b.right, this.transformed[i * 3]);
			b.top = Math.min(b.top, this.transformed[i * 3 + 1]);
			b.bottom = Math.max(b.bottom, this.transformed[i * 3 + 1]);
		}
		return b.intersects(r);
	}
}
