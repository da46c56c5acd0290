package app.client.shape.chart;

import app.core.OZ;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;

/**
 * The left value-axis wall of the angled chart: a slab as thick as the shade offset running the
 * plot depth, with a line at each value tick on its inner face (on both faces when the axis is
 * mirrored) and the base line darker.
 */
public class DataPoint extends SeriesShape {
	protected final int lines;
	protected final int baseLine;

	public DataPoint(String title, String label, BarContext ctx, int tickCount, double tickSpacing, double tickStep, double min, double max,
			double base, double end, double extent, double titleExtent, boolean bothSides, int steps, boolean log) {
		super(title, 8 + 4 * (tickCount + 2), ctx);
		this.fill = ctx.color;
		addBox(ctx);
		double[] ticks = tickFractions(tickCount, min, max, log);
		for (int i = 0; i < ticks.length; i++) addTick(ctx, ticks[i], bothSides);
		this.lines = ticks.length;
		double b = scale(base, min, max, log);
		this.baseLine = Double.isNaN(b) ? 0 : 1;
		if (this.baseLine > 0) addTick(ctx, b, bothSides);
	}

	/** Two lines (inner face, then outer face) across the wall at the given height fraction. */
	protected void addTick(BarContext ctx, double fraction, boolean bothSides) {
		double y = ctx.y + ctx.height * (1.0 - fraction);
		double inner = innerX(ctx), outer = bothSides ? ctx.x + ctx.x + ctx.width - inner : inner;
		addPoint(inner, y, -ctx.z);
		addPoint(inner, y, -ctx.z - ctx.depth);
		addPoint(outer, y, -ctx.z);
		addPoint(outer, y, -ctx.z - ctx.depth);
	}

	/** The face toward the plot. */
	protected double innerX(BarContext ctx) {
		return ctx.x + ctx.width;
	}

	/** Height fractions of the value ticks: tickCount even steps, or every 1-9 multiple of the powers of ten on a log axis. */
	static double[] tickFractions(int tickCount, double min, double max, boolean log) {
		double[] f = new double[Math.max(tickCount, 0) + 1];
		int n = 0;
		if (log && min > 0.0 && max > min) {
			for (double p = Math.pow(10.0, Math.floor(Math.log10(min))); p <= max && n < f.length; p *= 10.0)
				for (int m = 1; m <= 9 && n < f.length; m++)
					if (p * m >= min && p * m <= max) f[n++] = scale(p * m, min, max, true);
		}
		else {
			for (; n < f.length; n++) f[n] = tickCount == 0 ? 0.0 : (double) n / tickCount;
		}
		double[] r = new double[n];
		System.arraycopy(f, 0, r, 0, n);
		return r;
	}

	static double scale(double v, double min, double max, boolean log) {
		if (log) return v > 0.0 && min > 0.0 ? (Math.log10(v) - Math.log10(min)) / (Math.log10(max) - Math.log10(min)) : Double.NaN;
		return max == min || v < min || v > max ? Double.NaN : (v - min) / (max - min);
	}

	@Override
	public void paint(BaseCanvas g) {
		if (!isShown()) return;
		if (this.config.isBackdropShown()) super.paint(g); // the slab, as GridBackground fills it
		int grid = this.config.getMajorGridColorY();
		for (int i = 0; i < this.lines + this.baseLine; i++) {
			int c = i < this.lines ? grid : OZ.darkerColor(this.fill);
			drawLine(g, 8 + i * 4, c);
			drawLine(g, 10 + i * 4, c);
		}
	}

	/** The projected line between points first and first + 1. */
	protected void drawLine(BaseCanvas g, int first, int color) {
		if (this.transformed == null) return;
		Point2[] p = { new Point2(this.transformed[first * 3], this.transformed[first * 3 + 1]),
				new Point2(this.transformed[first * 3 + 3], this.transformed[first * 3 + 4]) };
		fillPolygonLit(g, p, 2, color);
	}
}
