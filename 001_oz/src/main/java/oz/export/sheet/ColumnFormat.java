/*
 * Holds the width, style index and outline flags for a span of columns, as a record belonging to a
 * list. The setters for first column, last column and width accept only 0 to 65535 and throw
 * BarcodeException otherwise. Hidden, outline level, best fit, collapsed and style index have no
 * setters, so they change only when assign copies every field from another ColumnFormat.
 */
package oz.export.sheet;

import app.core.BarcodeException;

/**
 * Excel Column Format
 */
public class ColumnFormat extends Record {

	/**
	 * column number of first column (based on 0)
	 */
	private int firstColumn;
	/**
	 * column number of the last column (based on 0)
	 */
	private int lastColumn;

	/**
	 * is column hidden?
	 */
	private boolean hidden = false;
	/**
	 * outline level of column
	 */
	private int outlineLevel;

	/**
	 * does column have best fit?
	 */
	private boolean bestFit = false;

	/**
	 * is column collapsed?
	 */
	private boolean collapsed = false;

	/**
	 *width of the column
	 */
	private int width;

	/**
	 * extended formatting information
	 */
	private int xfIndex;

	 
	public ColumnFormat(ObjectList list) {
		super(list);
		firstColumn = 0;
		lastColumn = 0;
		width = 0;
		xfIndex = 0;
		outlineLevel = 0;

		// This replaces the zero set above, so a new format starts with width 2500.
		width = 2500;
	}

	@Override
	public void assign(Record source) {

		// A source of another Record type fails here with ClassCastException; only a null source
		// reaches the BarcodeException below.
		ColumnFormat turra = (ColumnFormat) source;

		if (turra == null) {
			throw new BarcodeException("Can only assign TColumnFormat");
		}

		firstColumn = turra.firstColumn;
		lastColumn = turra.lastColumn;
		width = turra.width;
		xfIndex = turra.xfIndex;
		hidden = turra.hidden;
		outlineLevel = turra.outlineLevel;
		bestFit = turra.bestFit;
		collapsed = turra.collapsed;

	}

	private void validateFirstColumn(int value) {
		// 65535 is the largest unsigned 16-bit value. For example, -1 or 65536 throws and leaves
		// firstColumn unchanged, while 0 and 65535 are both stored.
		if (value >= 0 && value <= 65535) {
			this.firstColumn = value;
		} else {
			throw new BarcodeException("ersInvalidValue");
		}
	}

	private void validateLastColumn(int value) {
		if (value >= 0 && value <= 65535) {
			this.lastColumn = value;
		} else {
			throw new BarcodeException("ersInvalidValue");
		}
	}

	private void validateWidth(int value) {
		if (value >= 0 && value <= 65535) {
			this.width = value;
		} else {
			throw new BarcodeException("ersInvalidValue");
		}
	}

	public int getFirstColumn() {
		return firstColumn;
	}

	public void setFirstColumn(int value) {
		validateFirstColumn(value);
	}

	public int getLastColumn() {
		return lastColumn;
	}

	public void setLastColumn(int value) {
		validateLastColumn(value);
	}

	public boolean isBestFit() {
		return bestFit;
	}


	public int getXfIndex() {
		return xfIndex;
	}

	

	public boolean isHidden() {
		return hidden;
	}



	public int getOutlineLevel() {
		return outlineLevel;
	}


	public int getWidth() {
		return width;
	}

	public void setWidth(int value) {
		validateWidth(value);
	}

	
	public boolean isCollapsed() {
		return collapsed;
	}

	

}
