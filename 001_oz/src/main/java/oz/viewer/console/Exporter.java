package oz.viewer.console;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oz.client.Point2;
import oz.viewer.controller.ViewerActions;

/**
 * The side list of the viewer (innerPanel in a scroll pane) whose rows follow the pages; export
 * makes a row current and scrolls it into view (ScrollSyncTask).
 */
public class Exporter extends JPanel
{
	/** row height and the height of the visible part of the list */
	public static class Metrics
	{
		public int rowHeight = 20;
		public int viewHeight;
	}

	public final Metrics metrics = new Metrics();
	public int rowGap = 2;
	public int currentRow = -1;
	public final JPanel innerPanel = new JPanel();
	private final JScrollPane scrollPane = new JScrollPane(innerPanel);
	private ViewerActions context;

	public Exporter()
	{
		super(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	public void setContext(ViewerActions context)
	{
		this.context = context;
	}

	public void export(int row)
	{
		currentRow = row;
		metrics.viewHeight = scrollPane.getViewport().getHeight();
		Point p = scrollPane.getViewport().getViewPosition();
		SwingUtilities.invokeLater(new ScrollSyncTask(this, new Point2(p.x, p.y), scrollPane.getVerticalScrollBar()));
		repaint();
	}

	/** rebuilds the list after the pages changed; relayout also lays it out again */
	public void runExport(boolean relayout)
	{
		if (relayout) innerPanel.revalidate();
		repaint();
	}

	/** the name of the current row's entry, "" when there is none */
	public String getLabel()
	{
		if (currentRow < 0 || currentRow >= innerPanel.getComponentCount()) return "";
		String name = innerPanel.getComponent(currentRow).getName();
		return name == null ? "" : name;
	}

	public void refresh()
	{
		innerPanel.revalidate();
		repaint();
	}
}
