package app.client.shape.chart;

import app.client.shape.ChartContainer;

/**
 * The layer of one column of a flat pie: its slices, drawn and hit-tested as the other series
 * layers.
 */
public class FlatSliceShape extends ChartLayer {
	public FlatSliceShape(int id, int index, ChartContainer chart, PieceList slices, StringList style) {
		super(id, index, chart, slices, style, true);
	}

	@Override
	public int getLayerType() {
		// Kind 15 in the high half (the 3D pie layer is 13).
		return 983040;
	}
}
