package oz.viewer.ui.form;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import oz.viewer.controller.ViewerActions;
import oz.viewer.document.DocumentView;

/**
 * The zoom box of the page toolbar: percentages to pick (HsvColor entries holding an Integer) or
 * to type ("150" or "150%"); the chosen zoom is applied to the current document.
 */
public class TextComponent extends JComboBox implements ActionListener
{
	private final ViewerActions actions;

	public TextComponent(ViewerActions actions)
	{
		this.actions = actions;
		setEditable(true);
	}

	/** shows the given zoom without applying it again */
	public void select(int zoom)
	{
		removeActionListener(this);
		int i = 0;
		for (; i < getItemCount(); i++)
		{
			Object item = getItemAt(i);
			if (item instanceof HsvColor && Integer.valueOf(zoom).equals(((HsvColor) item).getValue())) break;
		}
		if (i < getItemCount()) setSelectedIndex(i);
		else getEditor().setItem(zoom + "%");
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent event)
	{
		Object item = getSelectedItem();
		int zoom;
		if (item instanceof HsvColor && ((HsvColor) item).getValue() instanceof Integer)
			zoom = ((Integer) ((HsvColor) item).getValue()).intValue();
		else
		{
			try
			{
				zoom = Integer.parseInt(String.valueOf(item).replace("%", "").trim());
			}
			catch (NumberFormatException e)
			{
				return;
			}
		}
		DocumentView page = actions.viewer.getCurrentPage();
		if (page != null && zoom > 0) page.mapPageMode(zoom);
	}
}
