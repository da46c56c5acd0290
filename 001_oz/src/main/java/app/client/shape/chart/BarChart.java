package app.client.shape.chart;

import game.client.util.TextSettings;

/**
 * The floor of the sideways angled bar chart: categories run in depth and series across, so the
 * grid lines of GridBackground are turned: a category line every barW in depth, a series line
 * every plotH across.
 */
public class BarChart extends GridBackground {
	public BarChart(String name, String seriesName, BarContext ctx, int catCnt, double barW, int seriesCnt, double plotH, TextSettings style, double Xmin, boolean vertical) {
		super(name, seriesName, ctx, catCnt, barW, seriesCnt, plotH, style, Xmin, vertical);
		this.count = 0;
		addBox(ctx);
		double margin = config.getCategoryInset();
		boolean reversed = config.isReversed();
		for (int ii = 0; ii < catCnt; ii++) {
			double z = -ctx.z - margin - barW * (reversed ? catCnt - 1 - ii : ii);
			addPoint(ctx.x, ctx.y, z);
			addPoint(ctx.x + ctx.width, ctx.y, z);
			addPoint(ctx.x + ctx.width, ctx.y + ctx.height, z);
			addPoint(ctx.x, ctx.y + ctx.height, z);
		}
		for (int ii = 0; ii < seriesCnt; ii++) {
			double x = ctx.x + plotH * ii;
			addPoint(x, ctx.y, -ctx.z);
			addPoint(x, ctx.y, -ctx.z - ctx.depth);
			addPoint(x, ctx.y + ctx.height, -ctx.z - ctx.depth);
			addPoint(x, ctx.y + ctx.height, -ctx.z);
		}
	}
}
