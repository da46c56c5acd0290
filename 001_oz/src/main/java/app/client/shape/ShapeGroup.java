package app.client.shape;

import app.core.IntList;

/**
 * Cells of one page that share a table (the high byte of their border style's angle is the
 * group id), gathered while the page is merged or painted. The group has type code 56 and keeps
 * the grid extent its members span; members keep their own container.
 */
public class ShapeGroup extends ShapeContext {
	public int groupId;
	/** Extent measured from the members' spans: rows from left + right, columns from top + bottom. */
	public int rowCount, colCount;
	/** Grid bounds of the members while painting; each pair starts inverted. */
	public int minCol = Integer.MAX_VALUE, minRow = Integer.MAX_VALUE;
	public int maxCol = Integer.MIN_VALUE, maxRow = Integer.MIN_VALUE;
	/** The page's child index of each member, in the order the members were added. */
	public IntList itemIndices = new IntList();

	public ShapeGroup(ShapeContext page) {
		super(page);
	}

	/** Adds the member without making the group its container: the cell stays on its page. */
	@Override
	public void addChild(ShapeComponent component) {
		children.add(component);
	}
}
