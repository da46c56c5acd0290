package oz.viewer.ui.widget;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;

/** The viewer's tooltip: dark text on a pale yellow ground with a thin grey line around it. */
public class ViewerToolTip extends JToolTip
{
	public ViewerToolTip()
	{
		setBackground(new Color(255, 255, 225));
		setForeground(Color.BLACK);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(1, 3, 1, 3)));
	}
}
