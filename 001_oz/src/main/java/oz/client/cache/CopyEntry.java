package oz.client.cache;

import app.core.IntList;
import app.client.shape.ReportPage;
import oz.b.writer.ResourceCache;

/**
 * Cache entry for ResourceCache instant.
 * 
 *
 */
public class CopyEntry extends BaseEntry {
	
	/**
	 * Creates CopyEntry instant.
	 * @param o	report shape
	 * @param s	ResourceCache instant
	 * @param a	values to copy
	 */
	public CopyEntry(ReportPage o, ResourceCache s, IntList a) {
		shape = o;
		owner = s;
		// Copies a into a fresh list, so later changes to the caller's list do not alter the
		// stored values.
		copy = new IntList();
		copy.copyFrom(a);
		key = o.document.getDocumentView();
		// Both ready and locked start true for every copy entry.
		ready = true;
		locked = true;
	}

	private ResourceCache owner;
	private IntList copy;
	protected boolean locked, ready;
}
