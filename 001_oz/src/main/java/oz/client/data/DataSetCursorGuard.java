package oz.client.data;

/**
 * The cursor restore under the name the shapes use: made before a lookup moves the cursor,
 * released (or disposed) in a finally block to put the cursor back.
 */
public class DataSetCursorGuard extends DataSetCursorRestore {
	public DataSetCursorGuard(RecordSource source, int group) {
		super(source, group);
	}

	public void release() {
		restore();
	}

	public void dispose() {
		restore();
	}
}
