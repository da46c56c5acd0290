package oz.viewer.ui.form;

import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.core.ObjectList;
import oz.viewer.control.PageView;
import oz.viewer.controller.ViewerActions;
import oz.viewer.pages.PageCollection;

/**
 * The page list of the continuous view mode: the canvases of all report views one under the
 * other in one scroll pane; the current view is scrolled into sight.
 */
public class ContinuousPageList extends JScrollPane implements PageCollection
{
	protected final ViewerActions viewer;
	private final JPanel column = new JPanel();
	private final ObjectList pages = new ObjectList(PageView.class);
	private PageView current;

	public ContinuousPageList(ViewerActions viewer)
	{
		this.viewer = viewer;
		column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
		setViewportView(column);
	}

	public void add(PageView view)
	{
		if (view == null || pages.indexOf(view) >= 0)
		{
			return;
		}
		pages.add(view);
		column.add(view.canvas);
		if (current == null)
		{
			current = view;
		}
		column.revalidate();
	}

	public void remove(PageView view)
	{
		int index = pages.indexOf(view);
		if (index < 0)
		{
			return;
		}
		column.remove(view.canvas);
		pages.removeAt(index);
		if (current == view)
		{
			current = pages.size() > 0 ? get(0) : null;
		}
		column.revalidate();
		column.repaint();
	}

	public void clear()
	{
		column.removeAll();
		pages.clear();
		current = null;
		column.revalidate();
		column.repaint();
	}

	public void setCurrent(PageView view)
	{
		current = view;
		if (view != null && pages.indexOf(view) >= 0)
		{
			Rectangle r = view.canvas.getBounds();
			column.scrollRectToVisible(new Rectangle(r.x, r.y, 1, 1));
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
