package oz.client.chart.format;

import oz.viewer.form.ViewerUtil;

/** Fill tab: background and fill colour, transparency and gradient. */
public class FillPanel extends PropertyTabPanel {
	public FillPanel() {
		super(true);
		addRow("chart.format.change.fill.bgcolor.label", "BGCOLOR", false);
		addRow("chart.format.change.fill.alpha.label", "BackgroundAlpha", false);
		addRow("chart.format.change.fill.transparent.label", "TRANSPARENT", true);
		addRow("chart.format.change.fill.gradient.label", "USEGRADIENT", true);
		addRow("chart.format.change.fill.gradient.color.label", "GRADIENTCOLOR", false);
		addRow("chart.format.change.fill.gradient.type.label", "GRADIENTTYPE", false);
	}

	@Override
	public String getTitle() {
		return ViewerUtil.localize("chart.format.change.fill");
	}
}
