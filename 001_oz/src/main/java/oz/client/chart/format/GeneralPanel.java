package oz.client.chart.format;

import oz.viewer.form.ViewerUtil;

/** General tab: name, tooltip, alternative text and the edit and print flags. */
public class GeneralPanel extends PropertyTabPanel {
	public GeneralPanel() {
		super(false);
		addRow("chart.format.change.general.name.label", "NAME", false);
		addRow("chart.format.change.general.tooltip.label", "TOOLTIPTEXT", false);
		addRow("chart.format.change.general.alttext.label", "ALTERNATIVETEXT", false);
		addRow("chart.format.change.general.editable.label", "EDITABLE", true);
		addRow("chart.format.change.general.movable.label", "MOVABLE", true);
		addRow("chart.format.change.general.noprint.label", "NOPRINT", true);
	}

	@Override
	public String getTitle() {
		return ViewerUtil.localize("chart.format.change.general");
	}
}
