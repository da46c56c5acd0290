package oz.client.cache;

import app.client.shape.ShapeComponent;

/**
 * Cache entry for shape object state.
 * 
 *
 */
public class ShapeStateEntry extends BaseEntry {
	
	/**
	 * Creates ShapeStateEntry instant.
	 * @param s	shape object.
	 */
	public ShapeStateEntry(ShapeComponent s) {
		order = s.page.indexOfItem(s);
		shape = s.page;
		key = s.document.getDocumentView();
		flag = s.isFlagged();
		level = s.getLevel();
		// Flag and level are read before the shape is made non-selectable, highlighted, read-only
		// and set to mode 0; doing it afterwards would record the altered state.
		s.setSelectable(false);
		s.setHighlighted(true);
		s.setReadOnly(true);
		s.setMode(0);
	}

	private boolean flag;
	private int level;
}
