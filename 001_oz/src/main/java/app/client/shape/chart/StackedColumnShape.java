/*
 * A ChartLayer kind with its own fixed layer type code; both constructors pass their arguments
 * straight to ChartLayer.
 */
package app.client.shape.chart;

import app.client.shape.ChartContainer;

public class StackedColumnShape extends ChartLayer {
	public StackedColumnShape(int styleIndex, int layerIndex, ChartContainer elem, PieceList shapes,
			StringList axis) {
		// The short form sets additive to true.
		this(styleIndex, layerIndex, elem, shapes, axis, true);
	}

	public StackedColumnShape(int styleIndex, int layerIndex, ChartContainer elem, PieceList shapes,
			StringList axis, boolean additive) {
		super(styleIndex, layerIndex, elem, shapes, axis, additive);
	}

	@Override
	public int getLayerType() {
		return 393216;
	}
}
