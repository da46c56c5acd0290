package oz.client.cache;

import app.client.shape.CellShape;

/**
 * Cache entry for an integer value of a CellShape.
 * 
 *
 */
public class IntEntry extends BaseEntry {
	
	/**
	 * Creates IntEntry instant.
	 * 
	 * @param o	CellShape instant
	 * @param i	integer value
	 */
	public IntEntry(CellShape o, int i) {
		order = o.page.indexOfItem(o);
		shape = o.page;
		start = i;
		// limit records the cell's kind at creation, next to the supplied value.
		limit = o.getKind();
		key = o.document.getDocumentView();
	}
	
	private int start;
	private int limit;
}
