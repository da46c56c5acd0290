/*
 * Chart piece that outlines a stored rectangle in a colour that can be changed after construction,
 * drawing nothing while hidden or when the colour equals the one value the code skips.
 */
package app.client.shape.chart;

import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

public class Polyline extends ChartPiece {
	private int color;
	private Rect bounds;

    public Polyline(Rect bounds, int color, ChartContainer parent) {
    	super(parent);
        this.color = color;
        this.bounds = bounds;
    }

    @Override
    public void drawOverlay(BaseCanvas canvas) {
    	if (!isShown()) return;
		// no border is drawn for this colour value
		if (color == -268435456) return;
    	
    	canvas.drawBorder(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight(), color);
    }

    public void setColor(int color) {
    	this.color = color;
    }
    public int getColor() {
		return color;
	}
}
