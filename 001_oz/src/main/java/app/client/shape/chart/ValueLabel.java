package app.client.shape.chart;

import app.core.OZ;
import oz.client.canvas.BaseCanvas;

/**
 * The back wall of the angled chart: a slab across the plot width behind the series, with a line
 * at each value tick on its front face and, for each bounded side, the base line darker.
 */
public class ValueLabel extends SeriesShape {
	protected final int lines;
	protected int baseLines;

	/** leftMin/rightMin are the base heights of the sides in pixels above the floor, NaN for none. */
	public ValueLabel(String name, BarContext ctx, int tickCount, double offset, double leftMin, double leftMax, double rightMin, double rightMax,
			boolean rightSide, double min, double max, int steps, boolean log) {
		super(name, 8 + 2 * (tickCount + 3), ctx);
		this.fill = ctx.color;
		addBox(ctx);
		double[] ticks = DataPoint.tickFractions(tickCount, min, max, log);
		for (int i = 0; i < ticks.length; i++) addLine(ctx, ctx.y + ctx.height * (1.0 - ticks[i]));
		this.lines = ticks.length;
		if (!Double.isNaN(leftMin)) addBase(ctx, leftMin);
		if (!Double.isNaN(rightMin)) addBase(ctx, rightMin);
	}

	private void addBase(BarContext ctx, double height) {
		addLine(ctx, ctx.y + ctx.height - height);
		this.baseLines++;
	}

	private void addLine(BarContext ctx, double y) {
		addPoint(ctx.x, y, -ctx.z);
		addPoint(ctx.x + ctx.width, y, -ctx.z);
	}

	@Override
	public void paint(BaseCanvas g) {
		if (!isShown()) return;
		if (this.config.isBackdropShown()) super.paint(g); // the slab, as GridBackground fills it
		if (this.transformed == null) return;
		int grid = this.config.getMajorGridColorY();
		for (int i = 0; i < this.lines + this.baseLines; i++) {
			loadCorners(8 + i * 2, 9 + i * 2, 9 + i * 2, 8 + i * 2);
			fillPolygonLit(g, this.points, 2, i < this.lines ? grid : OZ.darkerColor(this.fill));
		}
	}
}
