package oz.viewer.ui.form;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oz.viewer.controller.ViewerActions;

/**
 * A panel holding a scrolled tree under a header panel; the subclass fills the tree and listens
 * to its selection. While suppressed, selection events are to be ignored.
 */
public abstract class TreeBase extends JPanel implements TreeSelectionListener
{
	protected ViewerActions actions;
	protected final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
	public final JScrollPane scrollPane = new JScrollPane(tree);
	public final JPanel headerPanel = new JPanel(new BorderLayout());
	protected boolean suppressed;

	public TreeBase()
	{
		super(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	public void setSuppressed(boolean suppressed)
	{
		this.suppressed = suppressed;
	}

	public boolean isSuppressed()
	{
		return suppressed;
	}
}
