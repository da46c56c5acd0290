/*
 * Creates ColumnFormat records tied to this list and looks one up by column.
 */
package oz.export.sheet;

public class ColumnFormatList extends ObjectList {
	private ColumnFormat getColumnFormatInternal(int index) {
		return (ColumnFormat) items.get(index);
	}

	public ColumnFormat newColumnFormat() {
		return new ColumnFormat(this);
	}

	/**
	 * Returns only a format whose first and last column both equal the given column, so a span
	 * such as 2 to 5 never matches; null if none does.
	 */
	public ColumnFormat findColumnFormat(int column) {
		for (int i = 0; i < getCount(); i++) {
			ColumnFormat crf = getColumnFormatInternal(i);

			if (crf.getFirstColumn() == column && crf.getLastColumn() == column) {
				return crf;
			}
		}

		return null;
		
	}

	public ColumnFormat getColumnFormat(int index) {
		return getColumnFormatInternal(index);
	}

}
