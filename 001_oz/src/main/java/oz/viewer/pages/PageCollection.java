package oz.viewer.pages;

import oz.viewer.control.PageView;

/**
 * Ordered set of page views with one marked current; get indexes run 0..getCount()-1.
 */
public interface PageCollection
{
	void setCurrent(PageView pageView);

	void add(PageView pageView);

	void clear();

	void remove(PageView pageView);

	PageView getCurrent();

	/** the number of views (not size(): implementations are Swing components, whose size() is taken) */
	int getCount();

	PageView get(int index);

	default int count()
	{
		return getCount();
	}

	/** the view of a report just loaded for viewing is taken (back) into the collection (DocumentOpenTask) */
	default void recycle(PageView pageView)
	{
		add(pageView);
	}

	default PageView getTab(int index)
	{
		return get(index);
	}

	default PageView getEntry(int index)
	{
		return get(index);
	}

	default PageView getView(int index)
	{
		return get(index);
	}
}
