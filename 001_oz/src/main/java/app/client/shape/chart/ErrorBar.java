package app.client.shape.chart;

/** The right value-axis wall of the angled chart; its inner face is the left one. */
public class ErrorBar extends DataPoint {
	public ErrorBar(String title, String label, BarContext ctx, int tickCount, double tickSpacing, double tickStep, double min, double max,
			double base, double end, double extent, double titleExtent, boolean bothSides, int steps, boolean log) {
		super(title, label, ctx, tickCount, tickSpacing, tickStep, min, max, base, end, extent, titleExtent, bothSides, steps, log);
	}

	@Override
	protected double innerX(BarContext ctx) {
		return ctx.x;
	}
}
