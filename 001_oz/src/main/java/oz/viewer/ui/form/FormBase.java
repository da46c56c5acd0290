package oz.viewer.ui.form;

import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import oz.viewer.controller.ViewerActions;
import oz.viewer.pages.PageCollection;

/**
 * A split form: the report tree on the left, the page collection on the right.
 */
public class FormBase extends JSplitPane
{
	protected final ViewerActions actions;
	protected final PageCollection pages;
	protected int index;

	public FormBase(ViewerActions actions, PageCollection pages)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		this.actions = actions;
		this.pages = pages;
		if (pages instanceof Component) setRightComponent((Component) pages);
		// the left side: the report tree the controller makes just before the form
		// (createNavigation; setBorderVisible clears its borders with the form's)
		setLeftComponent(actions.viewer.displayState);
	}

	/** shows or hides the side (left) component; the divider follows it */
	public void setTreeVisible(boolean visible)
	{
		Component side = getLeftComponent();
		if (side != null) side.setVisible(visible);
		setDividerSize(visible ? 5 : 0);
		resetToPreferredSizes();
	}

	public void clearInnerBorders()
	{
		Component[] parts = { getLeftComponent(), getRightComponent() };
		for (int i = 0; i < parts.length; i++)
			if (parts[i] instanceof JComponent) ((JComponent) parts[i]).setBorder(BorderFactory.createEmptyBorder());
	}

	/** true while the form is shown in a window */
	public boolean isOpen()
	{
		return isShowing();
	}

	/** closes the window the form is shown in */
	public void close()
	{
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) window.dispose();
	}
}
