/*
 * A chart layer for plain bars that differs from its base only in the layer type it reports; the
 * shorter constructor creates it enabled.
 */
package app.client.shape.chart;

import app.client.shape.ChartContainer;

public class BarShape2 extends ChartLayer {
	public BarShape2(int id, int index, ChartContainer container, PieceList shapes, StringList labels) {
		this(id, index, container, shapes, labels, true);
	}

	public BarShape2(int id, int index, ChartContainer container, PieceList shapes, StringList labels, boolean enabled) {
		super(id, index, container, shapes, labels, enabled);
	}

	@Override
	public int getLayerType() {
		return 458752;
	}
}
