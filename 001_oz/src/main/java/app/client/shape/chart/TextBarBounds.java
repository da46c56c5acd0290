package app.client.shape.chart;

import app.client.shape.ChartTextShape;

/**
 * One label in a stack of labels spread along x: its centre (getWidth), left and right ends
 * (getHeight, getX) and length (getY), in the naming of BarBounds. A single label holds no other
 * item, so overlaps and contains never absorb one.
 */
public class TextBarBounds implements BarBounds {
	protected final ChartTextShape label;

	public TextBarBounds(ChartTextShape label) {
		this.label = label;
	}

	protected double start() { return label.getLeft(); }

	protected double length() { return label.getWidth(); }

	/** Moves the label by px along the stacking axis. */
	public void setWidth(double px) { label.setX(label.getLeft() + px); }

	public double getWidth() { return start() + length() / 2.0; }

	public double getHeight() { return start(); }

	public double getX() { return start() + length(); }

	public double getY() { return length(); }

	public boolean overlaps(BarBounds other) { return false; }

	public boolean contains(BarBounds other) { return false; }

	/** A single label is already where it belongs. */
	public void setVisible(boolean horizontal) { }

	public int getIndex() { return 1; }

	public ChartTextShape getFillStyle() { return label; }

	public ChartTextShape getLineStyle() { return label; }
}
