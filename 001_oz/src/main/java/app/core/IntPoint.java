/*
 * Holds a mutable pair of int coordinates, which can be copied from another IntPoint or from a
 * java.awt.Point. Equality compares both coordinates. hashCode combines them as 31*x+y, so (1,2)
 * gives 33.
 */
package app.core;

import java.awt.Point;

/**
 * A point with integer coordinates.
 */
public final class IntPoint {
	public int x;
	public int y;

	public IntPoint() {
		super();
		x = 0;
		y = 0;
	}

	public IntPoint(final int _x, final int _y) {
		super();
		x = _x;
		y = _y;
	}

	public IntPoint(final IntPoint src) {
		super();
		x = src.x;
		y = src.y;
	}

	public IntPoint(final Point src) {
		super();
		x = src.x;
		y = src.y;
	}

	 @Override
	 public boolean equals(final Object other) {
	      if (this == other) return true;
	      final IntPoint otherPoint = (IntPoint) other;
	 return (x == otherPoint.x) && (y == otherPoint.y);
	 }

	 @Override
	 public int hashCode() {
	  return 31 * x + y;
	 }

	 @Override
	 public String toString() {
	  return "[" + x + " , " + y + "]";
	 }


}
