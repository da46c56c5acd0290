/*
 * A mutable 2D point of doubles with public x and y, offering copy construction, in-place
 * translation and exact value equality.
 */
package oz.client;

public final class Point2 {
    public double x, y;

    public Point2(double x1, double y1) {
        x = x1;
        y = y1;
    }

    public Point2(Point2 xy) {
        x = xy.x;
        y = xy.y;
    }

    public Point2() {
        x = 0;
        y = 0;
    }

    public void translate(double dx, double dy) {
        x += dx;
        y += dy;
    }

    public boolean equals(Object original) {
        if (this == original)
            return true;
        if (!(original instanceof Point2))
            return false;
        Point2 p = (Point2) original;
        // Uses primitive ==, so 0.0 and -0.0 compare equal, while a NaN coordinate makes a point
        // unequal even to a copy of itself.
        return x == p.x && y == p.y;
    }

    public String toString() {
        return "OZPoint{" + "x=" + x + ", y=" + y + "}";
    }
}
