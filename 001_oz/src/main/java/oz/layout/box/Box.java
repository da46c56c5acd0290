/*
 * Base layout box holding a CellDecoration style, insets and a parent ContainerBox; its
 * measurements are just the inset sums. Painting goes through paintInset, which shrinks the area
 * by the insets and dispatches to paintVertical or paintHorizontal for subclasses to override; the
 * base versions paint nothing. attachTo puts a copy of a non-leaf box into the last trailing row
 * of a BlockNode.
 */
package oz.layout.box;

import app.html.tree.CellDecoration;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;

public class Box {

	private CellDecoration style;
	private Rect insets;
	private ContainerBox parent;
	private boolean leaf;

	protected void paintHorizontal(BaseCanvas g, double x, double y, double w, double h, double contentHeight, double fixedW, boolean singleLine, boolean last, int level) {

	}

	protected void paintVertical(BaseCanvas g, double x, double y, double w, double h, double contentHeight, double fixedH, boolean singleLine, boolean last, int level) {

		paintHorizontal(g, x, y, w, h, contentHeight, fixedH, singleLine, last,level);
		
	}

	public Box(CellDecoration style, boolean leaf) {
		// A null style is replaced with a fresh CellDecoration, so getStyle never returns null.
		if (style == null)
			style = new CellDecoration();

		this.style = style;
		this.parent = null;

		setInset(0);

		this.leaf = leaf;
	}
	
	public Box() {
		this(null, false);
	}
	
	public Box copy() {
		Box c = new Box(getStyle(), leaf);
		c.copyFrom(this);
		return c;
	}

	/**
	 * Shares the style object but gives the copy its own insets Rect, so changing one box's insets
	 * leaves the other alone. The parent is cleared, and the copy stays detached until addChild
	 * sets it.
	 */
	protected void copyFrom(Box b) {
		this.style = b.style;
		this.insets = new Rect(b.insets);
		this.parent = null;
		
	}
	
	public CellDecoration getStyle() {
		return style;
	}

	/**
	 * Paints at x with zero width and returns the width measured with trimming on, which the
	 * caller adds to its cursor.
	 */
	public double paintAligned(BaseCanvas g, double x, double y, double w, double h, double contentHeight, double fixedW, boolean singleLine, boolean last,
			int level, double align) {
		double boxWidth = measureWidth(g, fixedW, true);
		paintInset(g, x, y, 0, h, contentHeight, fixedW, singleLine, last, level);

		return boxWidth;
	}
	
	/**
	 * fontKind 5 selects vertical painting, which Box sends on to horizontal. With insets of 2 on
	 * every side, a 50 by 20 area is painted at (x+2, y+2) as 46 by 16.
	 */
	public void paintInset(BaseCanvas g, double x, double y, double w, double h, double contentHeight, double fixedW, boolean singleLine, boolean last, int level) {
		x += insets.left;
		y += insets.top;
		w -= insets.left + insets.right;
		h -= insets.top + insets.bottom;

		// 5: vertical
		if (g.fontKind == 5)
			paintVertical(g, x, y, w, h, contentHeight, fixedW,singleLine,last,level);
		else
			paintHorizontal(g, x, y, w, h, contentHeight, fixedW,singleLine,last,level);
	}

	public double measureHeight(BaseCanvas g, double fixedW) {
		return insets.top + insets.bottom;
	}

	public double measureTextHeight(BaseCanvas g) {
		return getStyle().measureText(g, "");
	}

	public double measureWidth(BaseCanvas g, double fixedW, boolean trim) {
		return insets.left + insets.right;
	}



	public Rect getInsets() {
		return insets;
	}

	public void setInsets(double left, double top, double right, double bottom) {
		if (insets == null)
			insets = new Rect();

		insets.left = left;
		insets.top = top;
		insets.right = right;
		insets.bottom = bottom;
	}

	public void setInset(double width) {
		setInsets(width, width, width, width);
	}

	public ContainerBox getParent() {
		return parent;
	}

	public void setParent(ContainerBox parent) {
		this.parent = parent;
	}

	public void appendText(StringBuffer sb) {
	}

	/**
	 * If the block has no trailing InlineRow, one is created with the block's style and added
	 * first, so the copy has a row to join.
	 */
	public void attachTo(BlockNode parent) {
		// Leaf boxes are not attached
		if (leaf)
			return;

		// Attach to last inline node
		InlineRow lastRel = parent.findLastTrailingNode();

		if (lastRel == null) {
			lastRel = new InlineRow(parent.getStyle());
			parent.addRow(lastRel);
		}

		lastRel.addChild(copy());
	}

	public boolean isInline() {
		return false;
	}

	public boolean isLeaf() {
		return leaf;
	}
	
	public boolean isText() {
		return false;
	}

	
	

}
