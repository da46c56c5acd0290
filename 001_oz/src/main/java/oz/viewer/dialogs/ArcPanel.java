/*
 * Draws one arc whose colour fades from the set colour toward white as percent drops, using public
 * fields that callers fill in before a repaint. The arc's box is arcBounds moved 15 left and 35 up
 * and made 10 narrower, swept from 150 degrees through 200 degrees.
 */
package oz.viewer.dialogs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import app.core.Bounds;
import app.core.IntPoint;
import app.core.OZ;

public class ArcPanel extends JPanel {
	public int strokeWidth = 1;
	public int colorValue = -100;
	public int percent;
	public Bounds arcBounds = new Bounds();
	public IntPoint shadowPos = new IntPoint();
	public IntPoint highlightPos = new IntPoint();
   PopupDialog owner;

	public ArcPanel(PopupDialog owner) {
		this.owner = owner;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// -100 means no colour has been set
		if (colorValue != -100) {
			this.setBackground(Color.WHITE);
			// blend the colour towards white by the remaining percentage
			int r = OZ.red(this.colorValue) + (int) ((255 - OZ.red(this.colorValue)) * (100 - this.percent) / 100.0);
			int gr = OZ.green(this.colorValue) + (int) ((255 - OZ.green(this.colorValue)) * (100 - this.percent) / 100.0);
			int b = OZ.blue(this.colorValue) + (int) ((255 - OZ.blue(this.colorValue)) * (100 - this.percent) / 100.0);
			if (r > -1 && gr > -1 && b > -1) {
				g.setColor(new Color(r, gr, b));
				((Graphics2D) g).setStroke(new BasicStroke(this.strokeWidth, 1, 1));
                g.drawArc(this.arcBounds.left - 15, this.arcBounds.top- 35, this.arcBounds.getWidth() - 10, this.arcBounds.getHeight(), 150, 200);
			}
		}
	}
}
