package app.client.shape.chart;

import game.client.util.TextSettings;

/**
 * The floor of the upright angled chart with a numeric category axis: a grid line at each of the
 * points ticks, every unit across, or on a log axis at each 1-9 multiple of the powers of ten
 * between min and max (logOffset decades over steps units).
 */
public class NumericPlot extends GridBackground {
	public NumericPlot(String name, String seriesName, BarContext ctx, int points, double unit, int rows, double size, double logOffset, long min, long max,
			double dataSpan, String format, double extent, TextSettings settings, int steps, boolean log) {
		super(name, seriesName, ctx, points, unit, rows, size, settings, extent, false);
		if (!log || logOffset <= 0.0 || min <= 0) return;
		double[] f = DataPoint.tickFractions(points - 1, min, max, true);
		double margin = config.getCategoryInset();
		for (int i = 0; i < f.length && i < points; i++)
			moveLine(i, (config.isReversed() ? 1.0 - f[i] : f[i]) * unit * steps + margin);
	}

	/** Puts category line i at offset along its axis. */
	protected void moveLine(int i, double offset) {
		for (int k = 0; k < 4; k++) this.coords[(8 + i * 4 + k) * 3] = this.coords[0] + offset;
	}
}
