package oz.layout.box;

import app.core.ObjectList;
import oz.client.Rect;

/**
 * The placed rectangle of one table cell while a TableElement paints: the cell's grid position
 * (top is the row, left the column), its bounds, whether its border colours are used (dirty), and
 * one Metrics entry per side with the border to draw there.
 */
public class LayoutBox {

	public int top;
	public int left;
	public Rect bounds;
	public boolean dirty;
	public ObjectList items;

	public LayoutBox() {
		items = new ObjectList(Metrics.class);
		bounds = new Rect();
	}
}
