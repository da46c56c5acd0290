package oz.client.cache;

import app.client.shape.ReportPage;
import oz.b.writer.ResourceCache;

/**
 * Cache entry for report shape.
 * 
 *
 */
public class ShapeEntry extends BaseEntry {

	/**
	 * Creates ShapeEntry instant.
	 * 
	 * @param o	report shape
	 * @param s	resource cache
	 * @param i	report shape index number
	 */
	public ShapeEntry(ReportPage o, ResourceCache s, int i) {
		shape = o;
		target = s;
		index = i;
		// Entries are keyed by the document's schema-version view, so removeByKey can drop every
		// entry of one document at once.
		key = o.document.getDocumentView();
	}
	
	private ResourceCache target;
	private int index;
}
