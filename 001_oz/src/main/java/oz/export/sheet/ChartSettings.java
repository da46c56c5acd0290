package oz.export.sheet;

/**
 * The settings of a chart sheet; they belong to the chart options that made them.
 */
public class ChartSettings {

	private ChartOptions options;

	public ChartSettings(ChartOptions options) {
		this.options = options;
	}
}
