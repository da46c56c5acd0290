package oz.viewer.control;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JToolTip;

import oz.client.Refreshable;
import oz.viewer.ui.widget.ViewerToolTip;

/**
 * Panel that paints one page view and forwards resize and refresh events to it.
 */
public class PagePanel extends JPanel implements ComponentListener, Refreshable
{
	public PageView view = null;

	//===============================================================
	public PagePanel(PageView view)
	{
		super();

		this.view = view;
		addComponentListener(this);
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// Background is painted first so the page is drawn over a cleared area.
		super.paintComponent(g);

		// Requires view to be non-null; only componentResized guards against null.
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
		// Zoom is recomputed on every resize so fit-to-window modes follow the panel size.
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
		// Uses the viewer's own tooltip class for consistent styling.
		ViewerToolTip tooltip = new ViewerToolTip();
		tooltip.setComponent(this);
		return tooltip;
	}

	//===============================================================
}
