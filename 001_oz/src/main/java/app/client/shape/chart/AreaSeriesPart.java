package app.client.shape.chart;

import app.client.shape.ChartContainer;

/**
 * The layer of one series of an angled (3D) chart drawn as area pieces: its pieces, drawn and hit-tested
 * as the other series layers.
 */
public class AreaSeriesPart extends ChartLayer {
	public AreaSeriesPart(int id, int index, ChartContainer container, PieceList shapes, StringList labels, boolean enabled) {
		super(id, index, container, shapes, labels, enabled);
	}

	@Override
	public int getLayerType() {
		// Kind 17 in the high half (an otherwise unused kind).
		return 1114112;
	}
}
