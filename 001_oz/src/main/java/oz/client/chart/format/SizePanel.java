package oz.client.chart.format;

import oz.viewer.form.ViewerUtil;

/** Size tab: position, size and the auto-size rules. */
public class SizePanel extends PropertyTabPanel {
	public SizePanel() {
		super(true);
		addRow("chart.format.change.size.left.label", "LEFT", false);
		addRow("chart.format.change.size.top.label", "TOP", false);
		addRow("chart.format.change.size.width.label", "WIDTH", false);
		addRow("chart.format.change.size.height.label", "HEIGHT", false);
		addRow("chart.format.change.size.autosize.label", "AUTOSIZE", true);
		addRow("chart.format.change.size.autosmaller.label", "AUTOSMALLER", true);
	}

	@Override
	public String getTitle() {
		return ViewerUtil.localize("chart.format.change.size");
	}
}
