/*
 * Walks the children of one container node by index: getCell returns the child at the index,
 * advance moves on by one, and hasMore reports whether the index is still in range.
 */
package app.html.tree;

import oz.html.render.model.ContainerNode;
import oz.html.render.model.LayoutNode;

class TableRowCursor 
{
	private ContainerNode row;
	private int index;
	
	public TableRowCursor(ContainerNode row) { this(row, 0); }
	
	public TableRowCursor(ContainerNode row, int index)
	{
		this.row = row;
		this.index = index;
	}
	
	public ContainerNode getRow() { return row; }
	public LayoutNode getCell() { return row.getChild(index); }
	public void advance() { index++; }
	// true while the index still points at a child
	public boolean hasMore() { return index < row.getChildCount(); }
}
