package oz.client.chart.format;

import java.awt.Container;

import javax.swing.JPanel;

/**
 * The sample of the format dialog: a copy of the edited shape showing sample text, redrawn as the
 * tabs change it. Each tab moves it into its own preview panel.
 */
public class NumberGrid extends PreviewCanvas {

	public NumberGrid(ChartFormatDialog dialog) {
		super(dialog);
	}

	/** Takes the sample out of the panel that showed it before. */
	public void setContainer(JPanel panel) {
		Container old = getParent();
		if (old != null && old != panel) {
			old.remove(this);
			old.repaint();
		}
	}
}
