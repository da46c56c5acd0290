package app.client.shape.chart;

import app.core.OZ;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

/**
 * Bar with optional low and high error whiskers drawn across its vertical middle.
 */
public class ErrorBarShape extends BarcodeComponent {
	/**
	 * Horizontal positions in the same space as the frame; NaN skips that whisker.
	 */
	protected double lowValue, highValue;
	
	public ErrorBarShape(int groupIndex, Rect frame, double lowValue,
			double highValue,
			int startPoint, int endPoint, ChartContainer contents,
			ChartStyle config, int opt_flags) {
		super(groupIndex, frame, startPoint, endPoint, contents, config,
				opt_flags);
		
		this.lowValue = lowValue;
		this.highValue = highValue;
	}
	@Override
	public void paint(BaseCanvas owner) {
		if(!isShown()) return;
		// This flag value suppresses painting entirely.
		if(flags == -268435456) return;
		if(!visible) return;
		super.paint(owner);
		// Tick half-length follows the line width so thick lines still show a visible cap.
		final double ERR_TICK_SIZE = config.getLineWidth() + 1.0;
		double middlePoint = (frame.top + frame.bottom) / 2.0;
		int errorColor = OZ.rgb(0, 0, 0);
		if(!Double.isNaN(lowValue)) {
			// The whisker starts at the bar's outer edge, which is the left edge when flipped.
			drawErrorLine(owner,
					flipped ? frame.left : frame.right, middlePoint,
							lowValue, middlePoint,
							errorColor,
							1.0);
			drawErrorLine(owner, lowValue,
					middlePoint - ERR_TICK_SIZE,
					lowValue, middlePoint + ERR_TICK_SIZE, errorColor, 1.0);
		}
		if(!Double.isNaN(highValue)) {
			drawErrorLine(owner,
					flipped ? frame.left : frame.right, middlePoint,
							highValue, middlePoint,
							errorColor,
							1.0);
			drawErrorLine(owner, highValue,
					middlePoint - ERR_TICK_SIZE,
					highValue, middlePoint + ERR_TICK_SIZE, errorColor, 1.0);
		}
	}
	@Override
	public void moveBy(double dx, double dy) {
		super.translate(dx, dy);
		// Only dx applies because the values are horizontal positions.
		lowValue += dx;
		highValue += dx;
	}
}
