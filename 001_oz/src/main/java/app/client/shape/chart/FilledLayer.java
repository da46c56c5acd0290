package app.client.shape.chart;

import app.client.shape.ChartContainer;

/**
 * Chart layer with its own kind code.
 */
public class FilledLayer extends ChartLayer {
	/**
	 * Creates an enabled layer.
	 */
	public FilledLayer(int id, int index, ChartContainer chart, PieceList members, StringList style) {
		this(id, index, chart, members, style, true);
	}

	/**
	 * Creates a layer with explicit enabled flag.
	 */
	public FilledLayer(int id, int index, ChartContainer chart, PieceList members, StringList style, boolean enabled) {
		super(id, index, chart, members, style, enabled);
	}

	/**
	 * Returns the kind flag for this layer.
	 */
	@Override
	public int getLayerType() {
		// Fixed kind code that identifies this layer type to callers that switch on getKind.
		return 851968;
	}
}
