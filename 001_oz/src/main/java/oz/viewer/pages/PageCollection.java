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
}
