/*
 * The Swing surface of a PageView. Painting, refresh and resize are handed to the view, and a
 * left-button drag reaches the view as a memo rectangle from the press point to the release point.
 * The press point is the only state kept between mouse events.
 */
package oz.viewer.control;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

import oz.client.Refreshable;
import oz.viewer.ui.widget.ViewerToolTip;

public class PagePanel extends JPanel implements ComponentListener, Refreshable
{
	public PageView view = null;
	// where the left button went down, for the memo drag
	private java.awt.Point pressed;

	//===============================================================
	public PagePanel(PageView view)
	{
		super();

		this.view = view;
		addComponentListener(this);
		// a drag with a memo tool chosen places the tool's memo shape over the dragged area
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// A press with another button clears the point, so only a left press can start a
				// memo.
				pressed = SwingUtilities.isLeftMouseButton(e) ? e.getPoint() : null;
			}

			public void mouseReleased(MouseEvent e)
			{
				// A release at the exact press point is a click, not a drag, and adds no memo.
				if (pressed != null && SwingUtilities.isLeftMouseButton(e) && !pressed.equals(e.getPoint()))
					PagePanel.this.view.addMemo(pressed.x, pressed.y, e.getX(), e.getY());
				// Cleared on every release so each drag starts from its own press.
				pressed = null;
			}
		});
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// The panel background is painted first, then the page on top of it.
		super.paintComponent(g);

		view.paintPage((Graphics2D)g);
	}

	//===============================================================
	public void refresh()
	{
		view.refresh(true);
	}

	//===============================================================
	// method of page panel, resize

	public void componentHidden(ComponentEvent e)
	{
	}

	public void componentMoved(ComponentEvent e)
	{
	}

	public void componentResized(ComponentEvent e)
	{
		// Each resize calls resetZoom on the view, after checking that a view is set.
		if (view != null) view.resetZoom();
	}

	public void componentShown(ComponentEvent e)
	{
	}

	//===============================================================
	// tooltip

	@Override
	public JToolTip createToolTip()
	{
		// Tooltips of this panel use the viewer's own tooltip class, tied to this panel.
		ViewerToolTip tooltip = new ViewerToolTip();
		tooltip.setComponent(this);
		return tooltip;
	}

	//===============================================================
}
