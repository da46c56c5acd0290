package oz.client.cache;

import app.client.shape.CellShape;

/**
 * Cache entry for CellShape label text.
 * 
 *
 */
public class TextEntry extends BaseEntry {
	
	/**
	 * Creates TextEntry instant.
	 * 
	 * @param o	CellShape instant
	 * @param s	text string
	 */
	public TextEntry(CellShape o, String s) {
		// Stores the cell's position in its page, not the cell itself, along with the label and
		// tag as they were at creation.
		order = o.page.indexOfItem(o);
		shape = o.page;
		label = s;
		tag = o.getEditLink();
		key = o.document.getDocumentView();
	}
	
	private String label;
	private String tag;
}
