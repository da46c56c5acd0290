/*
 * A mutable axis-aligned rectangle of doubles given by its four edges, with queries for size,
 * center, emptiness and containment of points and rects. It also has in-place edits that move,
 * grow, shrink or combine edges. The public fields are read and written directly, so nothing keeps
 * left below right; isEmpty is the check for that.
 */
package oz.client;

import app.core.OZ;

public final class Rect {
    public double left;
    public double top;
    public double right;
    public double bottom;

    public Rect() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    public Rect(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Rect(Rect r) {
        this.left = r.left;
        this.top = r.top;
        this.right = r.right;
        this.bottom = r.bottom;
    }

    public Dimensions getSize() {
        return new Dimensions(right - left, bottom - top);
    }

    public Point2 getCenter() {
        return new Point2((left + right) / 2, (top + bottom) / 2);
    }

    /**
     * Zero or negative width or height counts as empty, so a rect with left equal to right is
     * empty.
     */
    public boolean isEmpty() {
        return left >= right || top >= bottom;
    }

    /**
     * Half-open: the left and top edges are inside, the right and bottom edges are outside, so for
     * 0 to 10 the point x=10 is out.
     */
    public boolean containsPoint(Point2 vector2) {
        if (left > vector2.x || right <= vector2.x) {
            return false;
        }
        if (top > vector2.y || bottom <= vector2.y) {
            return false;
        }
        return true;
    }

    /**
     * Edges are first rounded to whole numbers, and both ends count as inside: with left 0.4 and
     * right 9.6, every x from 0 to 10 is in.
     */
    public boolean containsPointInclusive(Point2 vector2) {
        if (OZ.roundToLong(left) > vector2.x || OZ.roundToLong(right) < vector2.x) {
            return false;
        }
        if (OZ.roundToLong(top) > vector2.y || OZ.roundToLong(bottom) < vector2.y) {
            return false;
        }
        return true;
    }

    /**
     * True when the argument covers this rect, edges included, which is the same test
     * isContainedBy makes.
     */
    public boolean containsRect(Rect rect) {
        if (rect.left > left)
            return false;
        if (rect.right < right)
            return false;
        if (rect.top > top)
            return false;
        if (rect.bottom < bottom)
            return false;
        return true;
    }

    public void set(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Moves every edge outward, so width grows by 2*dx and height by 2*dy; negative values shrink
     * the rect.
     */
    public void inflate(double dx, double dy) {
        left -= dx;
        top -= dy;
        right += dx;
        bottom += dy;
    }

    public void inflateSides(double dl, double dt, double dr, double db) {
        left -= dl;
        top -= dt;
        right += dr;
        bottom += db;
    }

    public void deflateSides(double dl, double dt, double dr, double db) {
        left += dl;
        top += dt;
        right -= dr;
        bottom -= db;
    }

    public void offset(double dx, double dy) {
        left += dx;
        top += dy;
        right += dx;
        bottom += dy;
    }

    /**
     * Sets this rect to the overlap of the two and returns whether that overlap is non-empty:
     * (0,0,10,10) and (5,5,20,20) give (5,5,10,10) and true.
     */
    public boolean union(Rect rect1, Rect rect2) {
        left = OZ.maxDouble(rect1.left, rect2.left);
        top = OZ.maxDouble(rect1.top, rect2.top);
        right = OZ.minDouble(rect1.right, rect2.right);
        bottom = OZ.minDouble(rect1.bottom, rect2.bottom);
        return !this.isEmpty();
    }

    /**
     * Sets this rect to the smallest box around both; the same pair gives (0,0,20,20). It returns
     * false only when that box is itself empty.
     */
    public boolean intersect(Rect rect1, Rect rect2) {
        left = OZ.minDouble(rect1.left, rect2.left);
        top = OZ.minDouble(rect1.top, rect2.top);
        right = OZ.maxDouble(rect1.right, rect2.right);
        bottom = OZ.maxDouble(rect1.bottom, rect2.bottom);
        return !this.isEmpty();
    }

    /**
     * Grows the rect just enough to take in the point: (0,0,10,10) with (15,-3) becomes
     * (0,-3,15,10).
     */
    public void clamp(double x, double y) {
        left = OZ.minDouble(left, x);
        right = OZ.maxDouble(right, x);
        top = OZ.minDouble(top, y);
        bottom = OZ.maxDouble(bottom, y);
    }

    /** Whether the two rects overlap, edges included. */
    public boolean intersects(Rect rect) {
        return left <= rect.right && rect.left <= right && top <= rect.bottom && rect.top <= bottom;
    }

    public boolean isContainedBy(Rect rect) {
        if (left < rect.left)
            return false;
        if (top < rect.top)
            return false;

        if (right > rect.right)
            return false;
        if (bottom > rect.bottom)
            return false;
        return true;
    }

    /**
     * Exact double comparison of all four edges.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Rect))
            return false;
        Rect rect = (Rect) o;
        return left == rect.left && top == rect.top && right == rect.right && bottom == rect.bottom;
    }

    public double getWidth() {
        return right - left;
    }

    public double getHeight() {
        return bottom - top;
    }

    public double width() {
        return getWidth();
    }

    public double height() {
        return getHeight();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("OZRect");
        sb.append("{left=").append(left);
        sb.append(", top=").append(top);
        sb.append(", right=").append(right);
        sb.append(", bottom=").append(bottom);
        sb.append('}');
        return sb.toString();
    }
}
