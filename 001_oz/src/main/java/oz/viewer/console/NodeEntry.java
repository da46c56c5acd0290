package oz.viewer.console;

import javax.swing.ImageIcon;

/**
 * User object of a TreeView node: the label shown in the tree, the icon NodeCellRenderer draws
 * and the index of the node's NodeData in the tree's node store.
 */
public class NodeEntry
{
	public final String name;

	public final Integer index;

	public ImageIcon icon;

	public NodeEntry(String name, int index)
	{
		this.name = name;
		this.index = Integer.valueOf(index);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
