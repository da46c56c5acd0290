package app.client.shape.chart;

import game.client.util.TextSettings;

/** The copy of a NumericBar floor at the top of the plot. */
public class NumericShadow extends NumericBar {
	public NumericShadow(String name, String seriesName, BarContext ctx, int points, double unit, int rows, double size, double logOffset, long min,
			long max, double dataSpan, String format, double extent, TextSettings settings, int steps, boolean log) {
		super(name, seriesName, ctx, points, unit, rows, size, logOffset, min, max, dataSpan, format, extent, settings, steps, log);
	}
}
