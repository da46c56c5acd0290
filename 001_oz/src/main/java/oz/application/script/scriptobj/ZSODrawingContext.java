package oz.application.script.scriptobj;

import oz.client.canvas.BaseCanvas;
import oz.client.shape.cmd.OZCmd;

/** Canvas handed to draw scripts while a shape paints; coordinates are relative to the start point. */
public class ZSODrawingContext extends OZCmd {
	private static final long serialVersionUID = 1L;
	private BaseCanvas canvas;
	private double x0;
	private double y0;

	public ZSODrawingContext() {
	}

	public ZSODrawingContext(Object document) {
		super(document);
	}

	public void start(BaseCanvas canvas, double x, double y) {
		this.canvas = canvas;
		x0 = x;
		y0 = y;
	}

	/** the canvas is let go; later calls draw nothing */
	public void end() { canvas = null; }

	public void jsFunction_SetLine(double width, int color) { if (canvas != null) canvas.setPen(canvas.createStroke(width, color)); }

	public void jsFunction_DrawLine(double x1, double y1, double x2, double y2) { if (canvas != null) canvas.drawLine(x0 + x1, y0 + y1, x0 + x2, y0 + y2); }

	public void jsFunction_DrawRect(double left, double top, double right, double bottom) { if (canvas != null) canvas.drawRect(x0 + left, y0 + top, x0 + right, y0 + bottom); }

	public void jsFunction_DrawText(double x, double y, String text) { if (canvas != null) canvas.drawText(x0 + x, y0 + y, text); }
}
