package oz.client.cache;

import app.client.shape.ReportPage;
import oz.viewer.document.DocumentView;

/**
 * Base cache entry class.
 * 
 *
 */
public class BaseEntry {
	
	/**
	 * Creates BaseEntry instant.
	 */
	public BaseEntry() {
		// order -1 means the entry refers to no item position. matches never succeeds for it and
		// never shifts it.
		order = -1;
	}
	
	/**
	 * Marks this entry removed.	
	 */
	public void markRemoved() {
		removed = true;
	} 

	/**
	 * Gets the DocumentView instant this entry contained.
	 * @return	the DocumentView instant this entry contained
	 */
	public DocumentView getKey() {
		return key;
	}
	
	/**
	 * Gets report shape the entry is corresponding.
	 * @return	 report shape
	 */
	public ReportPage getShape() {
		return shape;
	}

	/**
	 * Checks whether this entry matches the specified DocumentView instant and shape objects.
	 * Entries after the given index are shifted down by one.
	 * 
	 * @param o		DocumentView instant
	 * @param s	report shape
	 * @param i		index number of shape object
	 * @return	true if they are match
	 */
	public boolean matches(DocumentView o, ReportPage s, int i) {
		boolean result = false;
		// key and shape are compared by identity. An entry after the removed index i is shifted to
		// keep pointing at the same item; for example, order 5 with i 3 becomes 4.
		if(key == o && shape == s && order >= 0){
			if(order == i) {
				result = true;
			} else if(order > i) {
				-- order;
			}
		}
		
		return result;
	}
	
	private boolean removed = false;
	
	/** the DocumentView instant this entry contained */
	protected DocumentView key = null;
	
	/** the report shape that this entry corresponds to */
	protected ReportPage shape = null;
	
	/** the order of that the shape object contained in the shape */
	protected int order;
}
