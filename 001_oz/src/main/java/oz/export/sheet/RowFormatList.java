package oz.export.sheet;

/**
 * List for Row Format
 */
public class RowFormatList extends ObjectList {
	public RowFormatList(SheetWriter sheet, Object owner) {
	}

	/**
	 * @param index
	 *            the index
	 * @return always null
	 */
	private Record getRowFormatInternal(int index)
	{
		// Row formats are never stored here, so every index yields null.
		return null;
	}

	public Record getRowFormat(int index)
	{
		return getRowFormatInternal(index);
	}

}
