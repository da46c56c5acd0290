package oz.viewer.control;

import java.awt.Point;

/**
 * Pans the view by following the pointer from the point where the drag started.
 */
public class ViewDragHandler 
{
	public PageView view;
	private Point origin;
	
	public ViewDragHandler(PageView view) {
		this.view = view;
	}
	
	public void setOrigin(Point origin) {
		this.origin = origin;
	}
	
	// moves the view by the distance from the origin, corrected by the scrollbar positions
	public void dragTo(Point point, boolean released) 
	{
		// setOrigin must be called first; with no origin set, this line throws a
		// NullPointerException.
		Point target = new Point();
		target.x = point.x - origin.x - view.getScrollPosition("HORIZONTAL_SCROLLBAR");
		target.y = point.y - origin.y - view.getScrollPosition("VERTICAL_SCROLLBAR");
		view.setViewLocation(target);
		view.updateLayout();
		view.refresh();
	}
}
