package oz.viewer.console;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class NodeCellRenderer extends DefaultTreeCellRenderer 
{
	final TreeView treeOwner;
	
	/**
	 * Replaces the default tree icon with the icon from the node's NodeEntry.
	 */
	NodeCellRenderer(TreeView view)
	{
		this.treeOwner = view;		
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		// Nodes without a NodeEntry fail the cast; they are left with the default icon.
		try 
		{
			NodeEntry profile = (NodeEntry)((DefaultMutableTreeNode)value).getUserObject();
			setIcon(profile.icon);
		}
		catch (Exception e) { }
		
		return this;
	}
}
