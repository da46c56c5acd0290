/*
 * Holds four integer edges of a cell area and tests other areas against them.
 */
package app.export.excel.model;

public class Bounds {
	
	private int left;

	private int top;

	private int bottom;

	private int right;

	public Bounds() {
		left = -1;
		top = -1;
		bottom = -1;
		right = -1;
	}

	public Bounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.bottom = right;
		this.right = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getBottom() {
		return bottom;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}
	
	/**
	 * Both corners of other, (left, top) and (bottom, right), must fall in [left, bottom] by [top,
	 * right]; with edges 0..10, an area of 2..5 is held but 2..12 is not.
	 */
	public boolean contains(Bounds other) {
		boolean m = (left <= other.left && other.left <= bottom && top <= other.top && other.top <= right);
		boolean n = (left <= other.bottom && other.bottom <= bottom && top <= other.right && other.right <= right);
		return m && n;
	}
	
	/**
	 * True when exactly one corner is inside, so areas that are fully contained or fully apart
	 * give false.
	 */
	public boolean overlaps(Bounds other) {
		boolean m = (left <= other.left && other.left <= bottom && top <= other.top && other.top <= right);
		boolean n = (left <= other.bottom && other.bottom <= bottom && top <= other.right && other.right <= right);
		return m != n;
	}
	
}
