package app.client.shape.chart;

import app.client.shape.ChartContainer;

/**
 * The layer of one series of an angled (3D) chart drawn as bars: its pieces, drawn and hit-tested
 * as the other series layers.
 */
public class BarSeriesPart extends ChartLayer {
	public BarSeriesPart(int id, int index, ChartContainer container, PieceList shapes, StringList labels, boolean enabled) {
		super(id, index, container, shapes, labels, enabled);
	}

	@Override
	public int getLayerType() {
		// Kind 16 in the high half (an otherwise unused kind).
		return 1048576;
	}
}
