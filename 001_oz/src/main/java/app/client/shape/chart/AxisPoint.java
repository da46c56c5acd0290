/*
 * A chart piece that records a rectangle, an index, a second parent piece and the AxisSettings of
 * its axis; it draws no overlay, returns the rectangle's edges as floats, and reads the axis id
 * and title straight from the AxisSettings it holds.
 */
package app.client.shape.chart;

import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

public class AxisPoint extends ChartPiece {
    protected Rect bounds;
    protected int index;
    protected ChartPiece parent2;
    protected AxisSettings axis;

    public AxisPoint(Rect r, int i, ChartPiece parent, AxisSettings axisSettings, ChartContainer container) {
        super(container);
        bounds = r;
        index = i;
        parent2 = parent;
        axis = axisSettings;
    }

    @Override
    public void drawOverlay(BaseCanvas canvas) {
    }

    public float getLeft() {
        return (float)bounds.left;
    }

    public float getTop() {
        return (float)bounds.top;
    }

    public float getRight() {
        return (float)bounds.right;
    }

    public float getBottom() {
        return (float)bounds.bottom;
    }

    public int getAxisId() {
        return axis.axisId;
    }

    public String getAxisTitle() {
        return axis.title;
    }

	/**
	 * Fixed command name returned through the base class hook for this piece.
	 */
	@Override
	protected String getCommandName() {
		return "OZChartBaseValueCmd";
	}
}
