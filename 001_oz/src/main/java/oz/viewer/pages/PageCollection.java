package oz.viewer.pages;

import oz.viewer.control.PageView;

/**
 * Ordered set of page views with one marked current; get indexes run 0..size()-1.
 */
public interface PageCollection
{
	void setCurrent(PageView pageView);

	void add(PageView pageView);

	void clear();

	void remove(PageView pageView);

	PageView getCurrent();

	int size();

	PageView get(int index);

	default int getCount()
	{
		return size();
	}

	default int count()
	{
		return size();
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
