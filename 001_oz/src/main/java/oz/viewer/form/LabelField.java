package oz.viewer.form;

import javax.swing.JComponent;
import javax.swing.JLabel;

import oz.viewer.controller.ViewerActions;

/** The read-only field of a form parameter: a label showing its value. */
class LabelField extends FormField
{
	private final JLabel label = new JLabel();

	LabelField(ViewerActions viewer, int alignment)
	{
		super(viewer, alignment);
	}

	public JLabel getLabel3() { return label; }

	@Override
	public JComponent createComponent() { return label; }
}
