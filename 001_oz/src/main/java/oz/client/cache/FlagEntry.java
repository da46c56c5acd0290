package oz.client.cache;

import app.client.shape.ShapeComponent;

/**
 * Cache entry for flag state.
 * 
 *
 */
public class FlagEntry extends BaseEntry {
	
	/**
	 * Creates FlagEntry instant.
	 * @param o	shape object
	 */
	public FlagEntry(ShapeComponent o) {
		order = o.page.indexOfItem(o);
		shape = o.page;
		key = o.document.getDocumentView();
		// Flag and level are captured at construction. Later changes to the shape do not show
		// here.
		marked = o.isFlagged();
		stage = o.getLevel();
	}
	
	private boolean marked;
	private int stage;
}
