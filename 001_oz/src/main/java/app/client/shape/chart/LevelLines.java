/*
 * Edge marker that draws a horizontal line from its square handle to a low and a high x level,
 * with a short vertical tick at each level; a NaN level is not drawn. Moving the marker shifts
 * both levels by the horizontal offset only.
 */
package app.client.shape.chart;

import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

public class LevelLines extends EdgeMarker {
    private double lowLevel, highLevel;

    public LevelLines(int units, Rect bounds, double st, double end, double level, int digits, ChartContainer parent, ChartStyle style, int align) {
        super(units, null, level, digits, parent, style, align);
        this.bounds = bounds;
        if (bounds != null) {
        	double handleSize= config.handleSize();
        	// The handle is a square of handleSize placed at the bounds' bottom-right corner.
        	bounds2 = new RectHit(bounds.right, bounds.bottom, handleSize, handleSize);
        }
        lowLevel = st;
        highLevel = end;
    }

    @Override
    public void drawOverlay(BaseCanvas canvas) {
    	super.drawOverlay(canvas);
    	
    	// Tick half-length; a tickSize of 3 gives ticks from y-4 to y+4.
    	double sh= config.tickSize()+1;
    	
    	if (!Double.isNaN(lowLevel)) {
    		drawShadowedRect(canvas, bounds2.x, bounds2.y, lowLevel, bounds2.y, config.lineColor(index), 1);
    		drawShadowedRect(canvas, lowLevel, bounds2.y-sh, lowLevel, bounds2.y+sh, config.lineColor(index), 1);
    	}

    	if (!Double.isNaN(highLevel)) {
    		drawShadowedRect(canvas, bounds2.x, bounds2.y, highLevel, bounds2.y, config.lineColor(index), 1);
    		drawShadowedRect(canvas, highLevel, bounds2.y-sh, highLevel, bounds2.y+sh, config.lineColor(index), 1);
    	}
    }

    @Override
    public void moveBy(double x, double y) {
    	super.moveBy(x, y);
        lowLevel += x;
        highLevel += x;
    }

}
