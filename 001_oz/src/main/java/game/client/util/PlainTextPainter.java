package game.client.util;

import app.client.shape.CellShape;
import oz.client.canvas.BaseCanvas;

/** Draws a cell's text as one plain string from (x, y), with the canvas's current font and color. */
public class PlainTextPainter {
    public void draw(BaseCanvas dc, double x, double y, CellShape shape) {
        TextLayout.drawShapeString(dc, x, y, shape, shape.getText(), 0.0, 0.0, 0.0, 0.0, true);
    }
}
