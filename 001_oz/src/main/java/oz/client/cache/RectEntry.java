package oz.client.cache;

import oz.client.Rect;
import app.client.shape.ShapeComponent;

/**
 * Cache entry for shape bounds.
 * 
 *
 */
public class RectEntry extends BaseEntry {
	
	/**
	 * Creates RectEntry instant.
	 * @param o	shape object
	 * @param r	Rect instant
	 */
	public RectEntry(ShapeComponent o, Rect r) {
		order = o.page.indexOfItem(o);
		shape = o.page;
		bounds = r;
		// clip holds corners (left, top, right, bottom), not a size. For example, x 10 with width
		// 30 gives a right edge of 40.
		clip = new Rect(o.getLeft(), o.getTop(), (o.getLeft() + o.getWidth()), (o.getTop() + o.getHeight()));
		key = o.document.getDocumentView();
	}
	
	private Rect bounds;
	private Rect clip;
}
