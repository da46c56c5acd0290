package app.client.shape.chart;

import app.core.ObjectList;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

/**
 * Annotation stroke rendered as a pie wedge within supporting segments.
 */
public class ChartStroke extends ChartPiece {
	private ObjectList segments;
	private int color;
	private double x1;
	private double y1;
	private double width;

	/**
	 * Creates a stroke helper with the provided segments and geometry.
	 */
	public ChartStroke(ObjectList drawable, int c, double x, double y, double frag, ChartContainer chart) {
		super(chart);
		this.color = c;
		this.segments = drawable;
		this.x1 = x;
		this.y1 = y;
		this.width = frag;
	}

	/**
	 * Fills the configured pie wedge for each segment.
	 */
	@Override
	public void draw(BaseCanvas g) {
		if (!isShown()) return;
		// This color value acts as a "no colour" sentinel. Strokes with it are never drawn.
		if (this.color == -268435456) return;
		// Each segment must be a Rect. Every segment receives the same wedge values.
		for (int i = 0; i < this.segments.size(); i++) {
			Rect pw = (Rect) this.segments.get(i);
			g.fillPie(pw.left, pw.top, pw.right, pw.bottom, this.x1, this.y1, this.width, this.color);
		}
	}

	/** Sets the stroke color. */
	public void setColor(int c) {
		this.color = c;
	}

	/** Sets the first wedge value. */
	public void setX1(double x) {
		this.x1 = x;
	}

	/** Sets the second wedge value. */
	public void setY1(double f) {
		this.y1 = f;
	}

	/** Sets the wedge width. */
	public void setWidth(double frag) {
		this.width = frag;
	}

	/** Returns the current color. */
	public int getColor() {
		return this.color;
	}

	/** Returns the first wedge value. */
	public double getX1() {
		return this.x1;
	}

	/** Returns the second wedge value. */
	public double getY1() {
		return this.y1;
	}

	/** Returns the wedge width. */
	public double getWidth() {
		return this.width;
	}
}
