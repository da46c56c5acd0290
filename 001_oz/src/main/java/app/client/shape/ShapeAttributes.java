/*
 * Adds to a shape context four border string lists, a hidden flag and a label, all set empty or
 * false when built from a parent.
 */
package app.client.shape;

import app.core.IndexedStrings;

public class ShapeAttributes extends ShapeContext {

	public ShapeAttributes(ShapeContext parent) {
		super(parent);
		this.borderTop = new IndexedStrings();
		this.borderLeft = new IndexedStrings();
		this.borderBottom = new IndexedStrings();
		this.borderRight = new IndexedStrings();
		this.hidden = false;
		this.label = "";
	}

	public IndexedStrings borderTop;
	public IndexedStrings borderLeft;
	public IndexedStrings borderBottom;
	public IndexedStrings borderRight;
	public boolean hidden;
	public String label;

}
