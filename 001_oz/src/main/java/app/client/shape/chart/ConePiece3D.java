package app.client.shape.chart;

import app.client.shape.ChartContainer;

/**
 * The layer of one series of cone bars (chart types 244, 245 …): its bar pieces, drawn and hit-tested as the other
 * series layers.
 */
public class ConePiece3D extends ChartLayer {
	public ConePiece3D(int id, int index, ChartContainer container, PieceList shapes, StringList labels) {
		// The shorter constructor creates the layer enabled.
		this(id, index, container, shapes, labels, true);
	}

	public ConePiece3D(int id, int index, ChartContainer container, PieceList shapes, StringList labels, boolean enabled) {
		super(id, index, container, shapes, labels, enabled);
	}

	@Override
	public int getLayerType() {
		// Kind 12 in the high half, as the other series layers (an otherwise unused kind).
		return 786432;
	}
}
