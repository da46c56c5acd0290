package app.client.shape.chart;

/**
 * A line segment of the horizontal angled chart: like LabeledBar, but the segment runs in depth
 * (from the previous to the current category) across the series width.
 */
public class PlainBar extends LabeledBar {
	public PlainBar(ChartStyle style, BarContext ctx, double previous, double height, double value) {
		super(style, ctx, previous, height, value);
		double h = previous < 0.0 ? 0.0 : previous;
		double x2 = ctx.x + ctx.width, z1 = -ctx.z, z2 = -ctx.z - ctx.depth;
		// same point order as LabeledBar with width and depth swapped: 0-3 at the near edge,
		// 4-7 at the far edge, points 1 and 5 at the current value
		this.count = 0;
		addPoint(ctx.x, ctx.y, z1);
		addPoint(ctx.x, ctx.y + h - height, z2);
		addPoint(ctx.x, ctx.y + h, z2);
		addPoint(ctx.x, ctx.y + h, z1);
		addPoint(x2, ctx.y, z1);
		addPoint(x2, ctx.y + h - height, z2);
		addPoint(x2, ctx.y + h, z2);
		addPoint(x2, ctx.y + h, z1);
	}
}
