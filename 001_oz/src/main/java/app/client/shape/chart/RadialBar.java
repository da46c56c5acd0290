package app.client.shape.chart;

import app.core.StrokedColor;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

/**
 * One spoke of a radial chart: the line from the centre to the rim (none when line is null) and
 * its tick marks, one per scale step of step pixels, or on a log scale one per power of ten
 * between min and max.
 */
public class RadialBar extends ChartPiece {
	private final Rect line, center;
	private final int angle, tickCount, color;
	private final double step;
	private final boolean log, reverse;
	private final double max, min;

	public RadialBar(Rect line, Rect center, int angle, int tickCount, double step, int color, ChartContainer config) {
		this(line, center, angle, tickCount, step, color, config, false, 0, 0, false);
	}

	public RadialBar(Rect line, Rect center, int angle, int tickCount, double step, int color, ChartContainer config,
			boolean log, double max, double min, boolean reverse) {
		super(config);
		this.line = line;
		this.center = center;
		this.angle = angle;
		this.tickCount = tickCount;
		this.step = step;
		this.color = color;
		this.log = log;
		this.max = max;
		this.min = min;
		this.reverse = reverse;
	}

	@Override
	public void draw(BaseCanvas g) {
		if (!isShown() || color == -268435456)
			return;
		StrokedColor old = g.setPen(g.createPen(color));
		if (line != null)
			g.drawLine(line.left, line.top, line.right, line.bottom);
		double c = Math.cos(Math.toRadians(angle)), s = Math.sin(Math.toRadians(angle));
		double span = step * tickCount;
		if (log && max > 0 && min > 0 && max > min) {
			double lo = Math.log10(min), range = Math.log10(max) - lo;
			for (double v = Math.pow(10, Math.ceil(lo)); v <= max; v *= 10) {
				double r = span * (Math.log10(v) - lo) / range;
				tick(g, reverse ? span - r : r, c, s);
			}
		} else {
			for (int k = 1; k <= tickCount; k++)
				tick(g, step * k, c, s);
		}
		g.setPen(old);
	}

	/** A 4-pixel mark across the spoke at distance r from the centre. */
	private void tick(BaseCanvas g, double r, double c, double s) {
		double x = center.left + c * r, y = center.top - s * r;
		g.drawLine(x - s * 2, y - c * 2, x + s * 2, y + c * 2);
	}
}
