/*
 * Holds an element's position and size, copied from a ShapeComponent, plus public row/column span,
 * index, label, text, image path and selection fields. Those extra fields start unset, as -1,
 * empty or false.
 */
package oz.export.html;

import app.client.shape.ArrowLine;
import app.client.shape.ShapeComponent;
import oz.client.Rect;

public class ElementBounds {
	public float x;
	public float y;
	public float width;
	public float height;
	public int startRow;
	public int startCol;
	public int endRow;
	public int endCol;
	public int index;
	public String label;
	public String text;
	/** Path of the picture file written for this element; empty when it has none. */
	public String imagePath;
	public boolean selected;
	public ShapeComponent shape;

	public ElementBounds(ShapeComponent component) {
		this.text = "";
		this.imagePath = "";
		this.x = (float) component.getLeft();
		this.y = (float) component.getTop();
		this.width = (float) component.getWidth();
		this.height = (float) component.getHeight();
		this.shape = component;
		// For an ArrowLine the size comes from getBounds(). Except for line type 4, the bounds'
		// left and top also shift x and y: left 10 and top 5 on a shape at (100, 50) gives (110,
		// 55).
		if(component instanceof ArrowLine) {
			int lineType = ((ArrowLine)component).getLineType();
			Rect bounds = new Rect(0.0D, 0.0D, (double)this.width, (double)this.height);
			bounds = ((ArrowLine)component).getBounds();
			if(lineType == 4) {
				this.width = (float) bounds.getWidth();
				this.height = (float) bounds.getHeight();
			} else {
				this.x += (float) bounds.left;
				this.y += (float) bounds.top;
				this.width = (float) bounds.getWidth();
				this.height = (float) bounds.getHeight();
			}
		}

		this.startRow = -1;
		this.startCol = -1;
		this.endRow = -1;
		this.endCol = -1;
		this.index = -1;
		this.label = "";
		this.selected = false;
	}
}
