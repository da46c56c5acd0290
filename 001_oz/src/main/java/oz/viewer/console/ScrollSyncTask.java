/*
 * Scrolls a bar so that the exporter's current row stays in view, where each row takes rowHeight
 * plus rowGap. If the view ends above the row's bottom, the row's bottom is aligned with the
 * view's bottom. If the view starts below the row's top, the bar scrolls to that top. For example,
 * with a pitch of 20, row 5, view height 60 and y 0, the bar moves to 60.
 */
package oz.viewer.console;

import javax.swing.JScrollBar;

import oz.client.Point2;

class ScrollSyncTask implements Runnable
{
	final Point2 progressInfo;
	final JScrollBar scrollBar;
	final Exporter owner;
	
	ScrollSyncTask(Exporter exporter, Point2 info, JScrollBar bar)
	{
		this.owner = exporter;
		this.progressInfo = info;
		this.scrollBar = bar;
	}
	
	@Override
	public void run()
	{
		if (progressInfo.y + owner.metrics.viewHeight < (owner.metrics.rowHeight + owner.rowGap) * (owner.currentRow + 1))
		{
			if (scrollBar != null && scrollBar.isVisible()) 
			{
				int newPos = (int)((owner.metrics.rowHeight + owner.rowGap) * (owner.currentRow+1) - owner.metrics.viewHeight);
				
				scrollBar.setValue(newPos);
				scrollBar.revalidate();
			}
		} 
		else if (progressInfo.y > (owner.metrics.rowHeight + owner.rowGap) * owner.currentRow)
		{
			if (scrollBar != null && scrollBar.isVisible()) 
			{
				int newPos = (int)((owner.metrics.rowHeight + owner.rowGap) * owner.currentRow);
				scrollBar.setValue(newPos);
				scrollBar.revalidate();
			}
		}
	}
}
