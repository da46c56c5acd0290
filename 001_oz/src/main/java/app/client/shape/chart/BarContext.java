package app.client.shape.chart;

import app.client.shape.ChartContainer;
import oz.client.canvas.BaseCanvas;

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
	/** The canvas texts are measured with. */
	public BaseCanvas paper;

	/** Sets the box, colour, options and canvas at once. */
	public void init(double x, double y, double z, double width, double height, double depth, int color, ChartContainer options, BaseCanvas paper) {
		setBounds(x, y, z, width, height, depth);
		this.color = color;
		this.options = options;
		this.paper = paper;
	}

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
