package app.core;

/**
 * Integer rectangle given by its edges; right and bottom lie outside it.
 */
public class Bounds {
	public int left;
	public int top;
	public int right;
	public int bottom;
	/** Merge-run state kept per cell group by bands: the offset reached so far and the span of one step. */
	public int start;
	public int size;

	public Bounds() {
	}

	public Bounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public Bounds(Bounds src) {
		this(src.left, src.top, src.right, src.bottom);
	}

	public Bounds(java.awt.Rectangle r) {
		this(r.x, r.y, r.x + r.width, r.y + r.height);
	}

	/** The rectangle at pos with the width and height given by size. */
	public Bounds(IntPoint pos, IntPoint size) {
		this(pos.x, pos.y, pos.x + size.x, pos.y + size.y);
	}

	public int getWidth() {
		return right - left;
	}

	public int getHeight() {
		return bottom - top;
	}

	public int width() {
		return right - left;
	}

	public int height() {
		return bottom - top;
	}

	/** True when the rectangle has no area. */
	public boolean isEmpty() {
		return right <= left || bottom <= top;
	}

	public IntPoint getCenter() {
		return new IntPoint((left + right) / 2, (top + bottom) / 2);
	}

	public boolean contains(IntPoint p) {
		return p.x >= left && p.x < right && p.y >= top && p.y < bottom;
	}

	/**
	 * Sets this rectangle to the intersection of a and b; when they do not overlap it becomes
	 * empty (all zero) and false is returned.
	 */
	public boolean intersect(Bounds a, Bounds b) {
		int l = Math.max(a.left, b.left);
		int t = Math.max(a.top, b.top);
		int r = Math.min(a.right, b.right);
		int btm = Math.min(a.bottom, b.bottom);
		if (r <= l || btm <= t) {
			left = top = right = bottom = 0;
			return false;
		}
		left = l;
		top = t;
		right = r;
		bottom = btm;
		return true;
	}

	@Override
	public String toString() {
		return "Bounds[" + left + "," + top + "," + right + "," + bottom + "]";
	}
}
