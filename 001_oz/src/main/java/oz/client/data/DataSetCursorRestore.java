package oz.client.data;

/**
 * Remembers where the cursor of a data set stands in one group and puts it back on restore, so a
 * scan that moves the cursor leaves it where the caller had it. Made before the cursor moves;
 * restore() belongs in a finally block.
 */
public class DataSetCursorRestore {
	private final RecordSource source;
	private final int group;
	private final int savedRow;
	private final int savedPosition;

	public DataSetCursorRestore(RecordSource source, int group) {
		this.source = source;
		this.group = group;
		if (source instanceof SortableDataSet) {
			SortableDataSet set = (SortableDataSet) source;
			this.savedRow = set.getCurrentRow();
			this.savedPosition = group >= 0 ? set.getPosition(group) : -1;
		} else if (source != null) {
			this.savedRow = source.getRowIndex();
			this.savedPosition = -1;
		} else {
			this.savedRow = -1;
			this.savedPosition = -1;
		}
	}

	/**
	 * Puts the cursor back where it stood when this was made.
	 */
	public void restore() {
		if (source instanceof SortableDataSet) {
			if (group >= 0) {
				((SortableDataSet) source).setRow(group, savedPosition, savedRow);
			}
		} else if (source != null) {
			source.setPosition(savedRow);
		}
	}
}
