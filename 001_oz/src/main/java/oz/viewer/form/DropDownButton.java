package oz.viewer.form;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * A toolbar button that may carry a drop-down list of further tools. The button itself is the
 * component that fires the action events (getButton). The static items are the shared drop-down
 * tools of the view-mode and zoom lists; each stays null until the list holding it is built, and
 * ActionHandler tells them apart by identity.
 */
public class DropDownButton extends JButton
{
	public static JMenuItem drawTool;
	public static JMenuItem memoTool;
	public static JMenuItem outlineTool;
	public static JMenuItem sidebarTool;
	public static JMenuItem searchTool;
	public static JMenuItem zoomInTool;
	public static JMenuItem zoomOutTool;
	public static JMenuItem actualSizeTool;

	public DropDownButton()
	{
		super();
	}

	public AbstractButton getButton()
	{
		return this;
	}

	public void setTooltip(String text)
	{
		setToolTipText(text);
	}

	/** Adds the button to the toolbar (items are attached this way rather than through add). */
	public void attachTo(JToolBar toolbar)
	{
		toolbar.add(this);
	}
}
