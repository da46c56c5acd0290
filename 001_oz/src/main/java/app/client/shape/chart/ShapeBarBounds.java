package app.client.shape.chart;

import app.client.shape.ChartTextShape;

/** One label in a stack of labels spread along y (see TextBarBounds). */
public class ShapeBarBounds extends TextBarBounds {
	public ShapeBarBounds(ChartTextShape label) {
		super(label);
	}

	@Override
	protected double start() { return label.getTop(); }

	@Override
	protected double length() { return label.getHeight(); }

	@Override
	public void setWidth(double px) { label.setY(label.getTop() + px); }
}
