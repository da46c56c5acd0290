package app.client.shape.chart;

import game.client.util.TextSettings;

/** The floor of the sideways angled chart with a numeric category axis; its category lines run in depth (see NumericPlot). */
public class NumericBar extends BarChart {
	public NumericBar(String name, String seriesName, BarContext ctx, int points, double unit, int rows, double size, double logOffset, long min, long max,
			double dataSpan, String format, double extent, TextSettings settings, int steps, boolean log) {
		super(name, seriesName, ctx, points, unit, rows, size, settings, extent, false);
		if (!log || logOffset <= 0.0 || min <= 0) return;
		double[] f = DataPoint.tickFractions(points - 1, min, max, true);
		double margin = config.getCategoryInset();
		for (int i = 0; i < f.length && i < points; i++) {
			double z = this.coords[2] - margin - (config.isReversed() ? 1.0 - f[i] : f[i]) * unit * steps;
			for (int k = 0; k < 4; k++) this.coords[(8 + i * 4 + k) * 3 + 2] = z;
		}
	}
}
