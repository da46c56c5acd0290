/*
 * Draws one filled pie by passing the rectangle's four edges, the x/y offsets, the scale and the
 * colour held in mode to the canvas's fillPie. A hidden shape or the invisible colour value draws
 * nothing, and the setters change fields that the next draw call reads.
 */
package app.client.shape.chart;

import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

public class RectangleShape extends ChartPiece {

	private Rect point;

	// colour; -268435456 means invisible
	private int mode;

	private double offsetX;

	private double offsetY;

	private double scale;

	public RectangleShape(Rect point, int mode,
		double offsetX, double offsetY, double scale,
		ChartContainer parent) {

		super(parent);
		this.point = point;
		this.mode = mode;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scale = scale;
	}

	@Override
	public void draw(BaseCanvas context) {

		if (!isShown()) {
			return;
		}

		if (mode == -268435456) {
			return;
		}

		// point must be non-null here; its left, top, right and bottom go to fillPie in that
		// order.
		context.fillPie(point.left, point.top, point.right, point.bottom,
			offsetX, offsetY, scale, mode);
	}

	// accessors

	public void setMode(int mode) { this.mode = mode; }

	public void setOffsetX(double offsetX) { this.offsetX = offsetX; }

	public void setOffsetY(double offsetY) { this.offsetY = offsetY; }

	public void setScale(double scale) { this.scale = scale; }

	public int getMode() { return mode; }

	public double getOffsetX() { return offsetX; }

	public double getOffsetY() { return offsetY; }

	public double getScale() { return scale; }
}
