package oz.viewer.ui.support;

import javax.swing.JPanel;

/** Sets an option tab up for absolute placement: its parts are placed with setBounds. */
public class PanelHandler
{
	public PanelHandler(JPanel panel)
	{
		panel.setLayout(null);
	}
}
