package app.client.shape.chart;

/**
 * Splits a chart type code into its category (the tens, e.g. 240 of 242) and the value position
 * within it (the units, 2 of 242), and joins them again.
 */
public class ChartTypeIndex {

	public int categoryOf(int style) {
		return style - valueIndexOf(style);
	}

	public int valueIndexOf(int style) {
		return style % 10;
	}

	public int styleOf(int category, int valueIndex) {
		return category + valueIndex;
	}
}
