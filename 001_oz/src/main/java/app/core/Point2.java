package app.core;

public final class Point2
{
	public int x, y;

	public Point2()
	{
		x = 0;
		y = 0;
	}

	public Point2(int X, int Y)
	{
		x = X;
		y = Y;
	}

	/**
	 *  Determines whether two Points are equal.
	 *
	 *@param  obj  the object to compare
	 *
	 *@return      true if this Point2 is equal to the argument.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) { return true; }

		// Null and objects of other types are never equal.
		if (!(obj instanceof Point2)) { return false; }
		Point2 other = (Point2) obj;
		return (x == other.x) && (y == other.y);
	}

	@Override
	public int hashCode()
	{
		return 31 * x + y;
	}

	public Point2 subtract(Point2 vectorA)
	{
		return new Point2(this.x - vectorA.x, this.y - vectorA.y);
	}
}
