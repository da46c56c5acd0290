/*
 * Supplies chart layout sizes from a settings object cast to MatrixData and holds three equal-size
 * DoubleArray buffers. Field initializers run after the super constructor and before the
 * constructor body. So painter, seed and bucketCount are read from settings as the superclass left
 * it, and bucketCount is set before the buffers are made.
 */
package app.client.shape.chart;

import app.core.DoubleArray;
import oz.client.Dimensions;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import game.client.util.MatrixData;
import game.client.util.TextSettings;

public class ChartPainterBase extends ChartPainter {
	protected MatrixData painter = (MatrixData) settings;
	
	protected double
		baseX= 0, baseY= 0, width= 0, height= 0, offsetX= 0, offsetY= 0,
		valueMin= 0, valueMax= 0, scale= 0, total= 0, lastValue= 0, lastSum= 0;
	protected int stepCount = 0, stepIndex = 0;

	protected DoubleArray ringA, ringB, ringC;
	protected int seed = painter.getSegmentCount();
    /**
     * A code of 37 gives 7 slots per buffer.
     */
    protected int bucketCount= painter.getCode() % 10;

    public ChartPainterBase(BaseCanvas canvas, TextSettings textSettings, ChartContainer parent, ChartLayers chartLayers, ShapeList newFormats) {
		super(canvas, textSettings, parent, chartLayers, newFormats);
		
		ringA= new DoubleArray(bucketCount);		
		ringB= new DoubleArray(bucketCount);		
		ringC= new DoubleArray(bucketCount);		
	}	
	
	@Override
	protected double measureLabelExtent() {
		return options.hasLabels() ? 6+measureWidth(2, painter.getLastLine()) : 0;
	}
	@Override
	protected double measureAxisExtent(boolean includeLabel, boolean axisFacingRight) {
		if (includeLabel)
			return 0;
		
		double hh;
		// Nonzero only with labels on and the axis facing right: total plus half the last line's
		// measured height plus the plot's bottom.
		return !options.hasLabels() || !axisFacingRight ? 0 : total+ (hh=measureHeight(2, painter.getLastLine()))/2 + plotBounds.bottom; 
	}
	@Override
	public void layoutAxis(Dimensions bounds) {
	}
}
