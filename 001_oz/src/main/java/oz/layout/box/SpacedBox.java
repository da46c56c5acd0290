/*
 * BlockNode with spacing before and after, both 0 until set, which copies carry over.
 */
package oz.layout.box;

import app.html.tree.CellDecoration;
import oz.client.canvas.BaseCanvas;

public class SpacedBox extends BlockNode {

	private double spacingBefore, spacingAfter;

	public SpacedBox() {
		this(null);
	}

	public SpacedBox(CellDecoration style) {
		super(style);
		spacingBefore = spacingAfter = 0f;
	}

	@Override
	protected void copyFrom(Box b) {
		super.copyFrom(b);

		spacingBefore = ((SpacedBox) b).spacingBefore;
		spacingAfter = ((SpacedBox) b).spacingAfter;
	}

	@Override
	public Box copy() {
		SpacedBox c = new SpacedBox(getStyle());
		c.copyFrom(this);
		return c;
	}

	public double getSpacingBefore() {
		return spacingBefore;
	}

	public void setSpacingBefore(double spacingBefore) {
		this.spacingBefore = spacingBefore;
	}

	public double getSpacingAfter() {
		return spacingAfter;
	}

	public void setSpacingAfter(double spacingAfter) {
		this.spacingAfter = spacingAfter;
	}

	/**
	 * Passes the spacing values, then the given width and height, to the inherited paintInset in
	 * that order.
	 */
	public void paintSpaced(BaseCanvas g, double x, double y, double w, double h, boolean singleLine, boolean last, int level) {
		super.paintInset(g, x, y, getSpacingBefore(), getSpacingAfter(), w, h, singleLine, last, level);
	}

	/**
	 * Returns the result of copy(); the copyFrom call then copies that copy's state back onto this
	 * box.
	 */
	public SpacedBox duplicate() {
		SpacedBox c = (SpacedBox) copy();
		copyFrom(c);
		return c;
	}

	/**
	 * Unlike Box.attachTo, this box does not place itself in the block: each child attaches
	 * directly to the parent, so the spaced box leaves no node of its own.
	 */
	@Override
	public void attachTo(BlockNode parent) {
		// Add child nodes
		for (int i = 0, total = childCount(); i < total; i++) {
			Box c = getChild(i);
			c.attachTo(parent);
		}
	}

}
