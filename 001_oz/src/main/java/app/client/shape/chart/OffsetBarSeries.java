package app.client.shape.chart;

import app.client.shape.ChartContainer;

/**
 * The layer of one series of pyramid (tapered) bars (chart types 246, 247 …): its bar pieces, drawn and hit-tested as the other
 * series layers.
 */
public class OffsetBarSeries extends ChartLayer {
	public OffsetBarSeries(int id, int index, ChartContainer container, PieceList shapes, StringList labels) {
		// The shorter constructor creates the layer enabled.
		this(id, index, container, shapes, labels, true);
	}

	public OffsetBarSeries(int id, int index, ChartContainer container, PieceList shapes, StringList labels, boolean enabled) {
		super(id, index, container, shapes, labels, enabled);
	}

	@Override
	public int getLayerType() {
		// Kind 8 in the high half, as the other series layers (an otherwise unused kind).
		return 524288;
	}
}
