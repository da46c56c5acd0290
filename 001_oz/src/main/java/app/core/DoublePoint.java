/*
 * Holds a mutable pair of double coordinates in public fields.
 */
package app.core;

public class DoublePoint
{
	public double x, y;

	public DoublePoint()
	{
		super();
	}

	public DoublePoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
