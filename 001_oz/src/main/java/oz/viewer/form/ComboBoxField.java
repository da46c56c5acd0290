package oz.viewer.form;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import oz.viewer.controller.ViewerActions;
import oz.viewer.ui.form.HsvColor;

/**
 * The combo field of a form parameter: items are HsvColor entries (value and label); choosing
 * one makes its value the field's value. Between beginUpdate and endUpdate the combo is being
 * filled and a selection does not count as a choice.
 */
class ComboBoxField extends FormField implements ActionListener
{
	private final JComboBox combo = new JComboBox();
	private int updating;

	ComboBoxField(ViewerActions viewer, int alignment)
	{
		super(viewer, alignment);
		combo.addActionListener(this);
	}

	public JComboBox getCombo() { return combo; }

	public void beginUpdate() { updating++; }

	public void endUpdate() { if (updating > 0) updating--; }

	@Override
	public JComponent createComponent() { return combo; }

	public void actionPerformed(ActionEvent e)
	{
		if (updating > 0)
			return;
		Object item = combo.getSelectedItem();
		setValue(item instanceof HsvColor ? String.valueOf(((HsvColor) item).getValue()) : "");
	}
}
