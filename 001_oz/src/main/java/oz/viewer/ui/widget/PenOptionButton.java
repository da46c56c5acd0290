package oz.viewer.ui.widget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * Toolbar button of the markup pen bar that draws its option instead of an icon: the size
 * buttons (kinds 0 to 2) show a stroke of the pen or highlighter width, the color buttons (kinds
 * 3 to 8) a swatch of their color. The transparency is in percent, 100 being opaque; pen mode 0
 * is the pen, 1 the highlighter.
 */
public class PenOptionButton extends JButton
{
	private int kind;

	private int penMode;

	private int value;

	private int transparency = 100;

	public void setOption(int kind, int penMode, int value, int transparency)
	{
		this.kind = kind;
		this.penMode = penMode;
		this.value = value;
		this.transparency = transparency;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int alpha = Math.max(0, Math.min(255, transparency * 255 / 100));
			int w = getWidth();
			int h = getHeight();
			if (kind <= 2)
			{
				int size = Math.max(1, Math.min(value, Math.min(w, h) - 8));
				if (penMode == 0)
				{
					g2.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
					g2.fillOval((w - size) / 2, (h - size) / 2, size, size);
				}
				else
				{
					g2.setColor(new Color(15, 255, 38, alpha));
					g2.fillRect(6, (h - size) / 2, w - 12, size);
				}
			}
			else
			{
				int size = Math.max(4, Math.min(w, h) - 12);
				g2.setColor(new Color((value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff, alpha));
				g2.fillRect((w - size) / 2, (h - size) / 2, size, size);
				g2.setColor(Color.DARK_GRAY);
				g2.drawRect((w - size) / 2, (h - size) / 2, size, size);
			}
		}
		finally
		{
			g2.dispose();
		}
	}
}
