package oz.client.shape.widgets;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import app.client.shape.ShapeComponent;
import oz.viewer.control.PageView;

/**
 * Added to the Swing widgets laid over the page canvas. A widget covers its shape, so a popup
 * (context menu) trigger on it would never reach the canvas; such events are handed on to the page
 * canvas in canvas coordinates, where the viewer handles them as on any other point of the page.
 */
class ContextMenuMouseListener extends MouseAdapter
{
	final PageView viewer;
	final Component widget;

	/**
	 * @param shape the shape the widget stands for; the event is handed on by position, so the
	 *              canvas finds the shape itself.
	 */
	ContextMenuMouseListener(PageView viewer, Component widget, ShapeComponent shape)
	{
		this.viewer = viewer;
		this.widget = widget;
	}

	// Popup triggers come with the press on some platforms and with the release on others.
	public void mousePressed(MouseEvent e)
	{
		forward(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		forward(e);
	}

	private void forward(MouseEvent e)
	{
		if (!e.isPopupTrigger() || viewer == null || viewer.canvas == null)
			return;
		MouseEvent converted = SwingUtilities.convertMouseEvent(widget, e, viewer.canvas);
		viewer.canvas.dispatchEvent(converted);
		e.consume();
	}
}
