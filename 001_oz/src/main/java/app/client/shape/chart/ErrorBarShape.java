/*
 * Draws a bar rectangle with error bars: a line from the bar's end out to a low and a high x
 * position, each ending in a short vertical tick. A NaN bound draws nothing on that side.
 */
package app.client.shape.chart;

import app.core.OZ;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

public class ErrorBarShape extends ChartRect {
	protected double lowValue, highValue;
	
	public ErrorBarShape(int groupIndex, Rect bounds, double lowValue,
			double highValue,
			int startPoint, int endPoint, ChartContainer contents,
			ChartStyle config, int opt_flags) {
		super(groupIndex, bounds, startPoint, endPoint, contents, config,
				opt_flags);
		
		this.lowValue = lowValue;
		this.highValue = highValue;
	}
	@Override
	public void paint(BaseCanvas owner) {
		// Nothing is drawn if the shape is not shown, if its color equals this sentinel value, or
		// if it is not visible.
		if(!isShown()) return;
		if(color == -268435456) return;
		if(!visible) return;
		super.paint(owner);
		// Ticks reach line width plus one above and below the centre, so a line width of 2 gives a
		// 6-unit tick.
		final double ERR_TICK_SIZE = config.getLineWidth() + 1.0;
		double middlePoint = (bounds.top + bounds.bottom) / 2.0;
		int errorColor = OZ.rgb(0, 0, 0);
		if(!Double.isNaN(lowValue)) {
			drawShadowedRect(owner,
					flipped ? bounds.left : bounds.right, middlePoint,
							lowValue, middlePoint,
							errorColor,
							1.0);
			drawShadowedRect(owner, lowValue,
					middlePoint - ERR_TICK_SIZE,
					lowValue, middlePoint + ERR_TICK_SIZE, errorColor, 1.0);
		}
		if(!Double.isNaN(highValue)) {
			drawShadowedRect(owner,
					flipped ? bounds.left : bounds.right, middlePoint,
							highValue, middlePoint,
							errorColor,
							1.0);
			drawShadowedRect(owner, highValue,
					middlePoint - ERR_TICK_SIZE,
					highValue, middlePoint + ERR_TICK_SIZE, errorColor, 1.0);
		}
	}
	@Override
	public void moveBy(double dx, double dy) {
		super.moveBy(dx, dy);
		// The bounds are x positions, so they move with the bar; dy leaves them unchanged.
		lowValue += dx;
		highValue += dx;
	}
}
