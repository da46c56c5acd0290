package oz.viewer.console;

import javax.swing.ImageIcon;

import app.core.IntList;

/**
 * One entry of TreeView's node store: a report page (isPage) or a bookmark under it. Tree nodes
 * reach it through the index kept in their NodeEntry; children holds the store indexes of nodes
 * removed from the tree while hidden, so they can be put back.
 */
public class NodeData
{
	public boolean isPage;

	/** Page (report) index the node belongs to; 99999 for the root. */
	public int pageIndex;

	/** Bookmark depth; -1 for pages and the root. */
	public int depth;

	/** Store index of the parent page node; 99999 when there is none. */
	public int parentIndex;

	public int groupId;

	/** Sort value of a bookmark, passed back when it is selected. */
	public int extra;

	/** Pages added but not shown yet. */
	public boolean deferred;

	public String name;

	public String key;

	public String description;

	public ImageIcon icon;

	public IntList children;
}
