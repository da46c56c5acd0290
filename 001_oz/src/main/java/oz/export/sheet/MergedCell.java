/*
 * Describes a rectangle of merged cells by its top, left, bottom and right edges. As a Region, its
 * start and size are taken from the columns. assign copies all four edges from another MergedCell.
 */
package oz.export.sheet;

import app.core.BarcodeException;

/**
 * Merged cell range
 */
public class MergedCell extends Record implements Region {

	/**
	 * top of the merged cells
	 */
	private int top;
	/**
	 * left of the merged cells
	 */
	private int left;
	/**
	 * bottom of merged cells
	 */
	private int bottom;
	/**
	 * right of merged cells
	 */
	private int right;

	public MergedCell(ObjectList list) {
		super(list);
	}

	@Override
	public void assign(Record source) {
		MergedCell srcTurra = (MergedCell) source;

		if (srcTurra == null) {
			throw new BarcodeException("Can only assign OZXLSMergedCell");
		}

		top = srcTurra.top;
		left = srcTurra.left;
		bottom = srcTurra.bottom;
		right = srcTurra.right;

	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getRowStart() {
		return top;
	}

	public int getStart() {
		return left;
	}

	/**
	 * Right is treated as exclusive: left 2 and right 5 give size 3, covering columns 2, 3 and 4.
	 */
	public int getSize() {
		return right - left;
	}

	public int getRowSpan() {
		return bottom - top;
	}

	/**
	 * The cell must lie inside the row and column spans, and a block of intervalRows by
	 * intervalCols starting at the cell must also fit. For example, with top 0 and bottom 4, row 2
	 * with intervalRows 2 gives 4 >= 4 and passes, but intervalRows 3 fails.
	 */
	public boolean contains(int row, int col, int intervalRows, int intervalCols) {
		return getRowStart() <= row && getRowStart() + getRowSpan() > row && getStart() <= col && getStart() + getSize() > col
				&& getRowSpan() >= row - getRowStart() + intervalRows && getSize() >= col - getStart() + intervalCols;
	}

}
