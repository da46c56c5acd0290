package oz.viewer.ui.form;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.core.ObjectList;
import oz.viewer.control.PageView;
import oz.viewer.controller.ViewerActions;
import oz.viewer.pages.PageCollection;

/**
 * The page views of a viewer without tabs: each view's canvas in its own scroll pane, one view
 * (the current one) shown at a time.
 */
public class PageScrollPane extends JPanel implements PageCollection
{
	protected final ViewerActions viewer;
	protected final ObjectList pages = new ObjectList(PageView.class);
	private final ObjectList panes = new ObjectList(JScrollPane.class);
	private PageView current;

	public PageScrollPane(ViewerActions viewer)
	{
		super(new CardLayout());
		this.viewer = viewer;
	}

	private static String key(PageView view)
	{
		return String.valueOf(System.identityHashCode(view));
	}

	public void add(PageView view)
	{
		if (view == null || pages.indexOf(view) >= 0)
		{
			return;
		}
		JScrollPane pane = new JScrollPane(view.canvas);
		pages.add(view);
		panes.add(pane);
		add(pane, key(view));
		if (current == null)
		{
			setCurrent(view);
		}
		revalidate();
	}

	public void remove(PageView view)
	{
		int index = pages.indexOf(view);
		if (index < 0)
		{
			return;
		}
		remove((Component) panes.get(index));
		pages.removeAt(index);
		panes.removeAt(index);
		if (current == view)
		{
			current = null;
			setCurrent(pages.size() > 0 ? get(0) : null);
		}
		revalidate();
		repaint();
	}

	public void clear()
	{
		removeAll();
		pages.clear();
		panes.clear();
		current = null;
		revalidate();
		repaint();
	}

	public void setCurrent(PageView view)
	{
		current = view;
		if (view != null && pages.indexOf(view) >= 0)
		{
			((CardLayout) getLayout()).show(this, key(view));
		}
	}

	public PageView getCurrent()
	{
		return current;
	}

	public int getCount()
	{
		return pages.size();
	}

	public PageView get(int index)
	{
		return (PageView) pages.get(index);
	}
}
