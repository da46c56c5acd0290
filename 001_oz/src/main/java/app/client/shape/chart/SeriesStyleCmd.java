package app.client.shape.chart;

import oz.client.Rect;
import app.client.shape.ChartContainer;

/**
 * The handle of a reference line or band: the area that picks it, the piece drawn for it and
 * its settings, so that a hit on the area leads to the reference it stands for.
 */
public class SeriesStyleCmd extends ChartPiece
{
	public final Rect bounds;
	/** 0 line of the category axis, 1 line of a value axis, 3 band of the category axis, ... */
	public final int kind;
	public final ChartPiece shape;
	public final AxisSettings reference;

	public SeriesStyleCmd(Rect bounds, int kind, ChartPiece shape, AxisSettings reference, ChartContainer config)
	{
		super(config);
		this.bounds = bounds;
		this.kind = kind;
		this.shape = shape;
		this.reference = reference;
	}

	@Override
	public ChartElement findAt(double x, double y)
	{
		if (!isShown())
			return null;
		double left = Math.min(bounds.left, bounds.right);
		double right = Math.max(bounds.left, bounds.right);
		double top = Math.min(bounds.top, bounds.bottom);
		double bottom = Math.max(bounds.top, bounds.bottom);
		// a line is picked within 2 pixels
		if (x >= left - 2 && x <= right + 2 && y >= top - 2 && y <= bottom + 2)
			return this;
		return null;
	}

	@Override
	public boolean intersects(Rect r)
	{
		return isShown() && bounds.right >= r.left && bounds.left <= r.right && bounds.bottom >= r.top && bounds.top <= r.bottom;
	}

	// The reference's line settings as the base-line script command reads and writes them.
	@Override
	public void setIndex(int color) { reference.color = color; }
	public int getCount() { return reference.color; }
	public void setValue(double dash) { reference.scale = (float) dash; }
	public void setMinimum(double gap) { reference.offset = (float) gap; }
	public double getScale() { return reference.scale; }
	public double getSpacing() { return reference.offset; }
	public void setMaximum(float thickness) { reference.padding = thickness; }
	public double getRatio() { return reference.padding; }
	/** The reference value (3.65441351E8 and its negative stand for MIN and MAX). */
	public double getX() { return reference.minValue; }

	@Override
	protected String getCommandName() {
		return "OZChartBaseLineCmd";
	}
}
