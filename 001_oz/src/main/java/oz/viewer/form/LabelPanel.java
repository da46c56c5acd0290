/*
 * Wraps one JLabel as a ToolItem; createComponent returns that same label on every call.
 */
package oz.viewer.form;

import javax.swing.JComponent;
import javax.swing.JLabel;

import oz.viewer.control.ToolItem;

public class LabelPanel extends ToolItem {

	private JLabel label3 = new JLabel();
	
	public LabelPanel()
	{
		
	}
	
	@Override
	public JComponent createComponent()
	{
		return label3;
	}

	public JLabel getLabel3() {
		return label3;
	}

	
}
