package app.client.shape.chart;

import game.client.util.TextSettings;

/** The floor of the upright angled bar chart: the base slab with its category and series grid; GridBackground is its copy at the top. */
public class HorizontalBar extends GridBackground {
	public HorizontalBar(String name, String seriesName, BarContext ctx, int catCnt, double barW, int seriesCnt, double plotH, TextSettings style, double Xmin, boolean vertical) {
		super(name, seriesName, ctx, catCnt, barW, seriesCnt, plotH, style, Xmin, vertical);
	}
}
