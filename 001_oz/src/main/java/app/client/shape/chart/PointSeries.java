package app.client.shape.chart;

import app.client.shape.ChartContainer;

/**
 * The layer of one series drawn as point markers (series types 2, 12, 22): its markers, drawn and
 * hit-tested as the other series layers.
 */
public class PointSeries extends ChartLayer {
	public PointSeries(int id, int index, ChartContainer container, PieceList markers, StringList labels) {
		super(id, index, container, markers, labels, true);
	}

	@Override
	public int getLayerType() {
		// Kind 18 in the high half (an otherwise unused kind).
		return 1179648;
	}
}
