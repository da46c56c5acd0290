package app.client.shape.chart;

import app.core.StrokedColor;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

/**
 * One ring of a radial chart's grid: a circle around (cx, cy) in a colour, width, dash (0 solid,
 * otherwise dashes of that many pixels) and alpha.
 */
public class RadialDot extends ChartPiece {
	private final double cx, cy, radius, width;
	private final int color, style, alpha;

	public RadialDot(double cx, double cy, double radius, int color, double width, int style, int alpha, ChartContainer config) {
		super(config);
		this.cx = cx;
		this.cy = cy;
		this.radius = radius;
		this.color = color;
		this.width = width;
		this.style = style;
		this.alpha = alpha;
	}

	@Override
	public void draw(BaseCanvas g) {
		if (!isShown() || color == -268435456 || radius <= 0)
			return;
		double w = width > 0 ? width : 1.0;
		int a = alpha >= 1 && alpha <= 255 ? alpha : 255;
		StrokedColor old = g.setPen(style == 0 ? g.createStrokeAlpha(w, color, a) : g.createStrokeSet(w, color, style, style));
		g.drawArc(cx - radius, cy - radius, radius * 2, radius * 2, false);
		g.setPen(old);
	}
}
