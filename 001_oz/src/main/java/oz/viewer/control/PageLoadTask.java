/*
 * Runnable that, when run, scrolls its page view to its selection.
 */
package oz.viewer.control;

class PageLoadTask implements Runnable
{
	final PageView owner;

    PageLoadTask(PageView owner)
    {
    	this.owner = owner;
    }

    public void run()
    {
    	owner.scrollToSelection();
    }
}
