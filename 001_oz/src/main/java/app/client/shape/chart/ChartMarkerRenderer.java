/*
 * A chart item that draws nothing in applyState and never reports hits: findAt gives null and
 * intersects gives false for any input.
 */
package app.client.shape.chart;

import oz.client.Rect;
import oz.client.canvas.BaseCanvas;

public class ChartMarkerRenderer extends ChartItemBase {
    public ChartMarkerRenderer(ChartStyle style, BarContext config, double index) {
        super(style, config, index);
    }

    @Override
    public ChartElement findAt(double rawX, double rawY) {
        return null;
    }

    @Override
    public boolean intersects(Rect rect) {
        return false;
    }

    @Override
    protected void applyState(BaseCanvas canvas, int state, boolean skipBorder) {}
}
