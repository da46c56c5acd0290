package oz.viewer.ui.widget;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/** The gap between groups of toolbar buttons: empty space with a thin vertical line in its middle. */
public class SeparatorLabel extends JLabel
{
	public void applyStyle()
	{
		setOpaque(false);
		setBorder(null);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int x = getWidth() / 2;
		g.setColor(Color.GRAY);
		g.drawLine(x, 3, x, getHeight() - 4);
	}
}
