package oz.client.shape.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Repaints the canvas when the mouse enters or leaves the spinner.
 */
class RepaintMouseListener extends MouseAdapter
{
	final FormSpinner owner;
	
	RepaintMouseListener(final FormSpinner Owner)
	{
		owner = Owner;
	}
	
	/**
	 * The canvas is repainted so hover-dependent drawing of the spinner is refreshed.
	 */
	public void mouseEntered(MouseEvent e)
	{
		owner.view.canvas.repaint();
	}
	
	public void mouseExited(MouseEvent e)
	{
		owner.view.canvas.repaint();
	}
}
