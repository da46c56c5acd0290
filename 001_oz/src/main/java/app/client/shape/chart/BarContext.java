package app.client.shape.chart;

import app.client.shape.ChartContainer;

/**
 * Where the next 3D piece goes: its box (x, y, z, width, height, depth), its colour and the chart's
 * options. The angled chart fills one and moves it along as it builds the pieces.
 */
public class BarContext {
	public double x;
	public double y;
	public double z;
	public double width;
	public double height;
	public double depth;
	public int color;
	/** A piece built while this is false starts hidden. */
	public boolean visible = true;
	public ChartContainer options;

	/**
	 * Sets the box of the next piece.
	 */
	public void setBounds(double x, double y, double z, double width, double height, double depth) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.width = width;
		this.height = height;
		this.depth = depth;
	}
}
