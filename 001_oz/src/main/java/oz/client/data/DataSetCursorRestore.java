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
	private final CursorState savedCursor;

	public DataSetCursorRestore(RecordSource source, int group) {
		this.source = source;
		this.group = group;
		if (source instanceof SortableDataSet) {
			SortableDataSet set = (SortableDataSet) source;
			this.savedRow = set.getCurrentRow();
			this.savedCursor = group >= 0 ? set.saveCursor(group) : null;
		} else if (source != null) {
			this.savedRow = source.getRowIndex();
			this.savedCursor = null;
		} else {
			this.savedRow = -1;
			this.savedCursor = null;
		}
	}

	/**
	 * Puts the cursor back where it stood when this was made: a sortable set's block and its row in
	 * the group (as saveCursor keeps them), so the group's row is read again.
	 */
	public void restore() {
		if (source instanceof SortableDataSet) {
			if (group >= 0) {
				((SortableDataSet) source).restoreCursor(savedCursor);
			}
		} else if (source != null) {
			source.setPosition(savedRow);
		}
	}
}
