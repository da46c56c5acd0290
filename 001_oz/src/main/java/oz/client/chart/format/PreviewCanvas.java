package oz.client.chart.format;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

import app.client.shape.ChartLabelShape;
import app.client.shape.ShapeDocument;
import oz.client.canvas.PageRenderer;

/**
 * Preview of a format tab: its icon, with the copy of the edited shape drawn over it.
 */
public class PreviewCanvas extends JLabel {
	protected final Object owner;
	private ChartLabelShape shape;

	public PreviewCanvas(Object owner) {
		this.owner = owner;
		setHorizontalAlignment(CENTER);
	}

	public ChartLabelShape getShape() {
		return shape;
	}

	public void setShape(ChartLabelShape shape) {
		this.shape = shape;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintShape(shape, (Graphics2D) g);
	}

	/** Draws the shape on a canvas made like the page view's, from the shape's document. */
	static void paintShape(ChartLabelShape shape, Graphics2D g) {
		if (shape == null || shape.document == null)
			return;
		ShapeDocument doc = shape.document;
		shape.paint(new PageRenderer(g, doc.settings.properties, false, doc.getDepth(), doc.settings.styleMask, doc.settings.getRowHeight()));
	}
}
