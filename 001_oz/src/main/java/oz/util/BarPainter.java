package oz.util;

import app.core.Brush;
import app.core.OZ;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;

/**
 * Paints a bar as the band between the line (x1, y1)-(x2, y2) and the same line moved by (dx, dy),
 * filled in the colour and, with a line width above 0, edged in a darker shade.
 */
public class BarPainter {

	public static void paint(BaseCanvas g, double x1, double y1, double x2, double y2, int color, double lineWidth, double dx,
			double dy) {
		Point2[] p = { new Point2(x1, y1), new Point2(x2, y2), new Point2(x2 + dx, y2 + dy), new Point2(x1 + dx, y1 + dy) };
		Brush oldBrush = g.setBrush(g.createColor(color));
		g.fillPolygon(p, 4);
		g.setBrush(oldBrush);
		if (lineWidth > 0) {
			StrokedColor old = g.setPen(g.createStroke(lineWidth, OZ.darken(color)));
			g.drawPolygon(p, 4);
			g.setPen(old);
		}
	}
}
