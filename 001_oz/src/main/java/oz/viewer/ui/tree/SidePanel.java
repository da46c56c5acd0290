package oz.viewer.ui.tree;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** The panel beside the pages; it shows one content component, laid out again on update. */
public class SidePanel extends JPanel
{
	public JComponent content;

	public SidePanel()
	{
		super(new BorderLayout());
	}

	public void setContent(JComponent component)
	{
		removeAll();
		content = component;
		if (component != null)
		{
			add(component, BorderLayout.CENTER);
		}
		update();
	}

	/** the panel style of the viewer options, kept for the panel's layout */
	public int style;

	public void setExpanded(boolean expanded)
	{
		setVisible(expanded);
		update();
	}

	public void applyStyle(int style)
	{
		this.style = style;
		update();
	}

	public void update()
	{
		revalidate();
		repaint();
	}
}
