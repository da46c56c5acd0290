package oz.client.chart.format;

import oz.viewer.form.ViewerUtil;

/** Text tab: font, colour, alignment, wrapping and rotation of the text. */
public class TextPanel extends PropertyTabPanel {
	public TextPanel() {
		super(true);
		addRow("chart.format.change.text.font.label", "FONTNAME", false);
		addRow("chart.format.change.text.size.label", "FONTSIZE", false);
		addRow("chart.format.change.text.style.label", "FONTSTYLE", false);
		addRow("chart.format.change.text.color.label", "FGCOLOR", false);
		addRow("chart.format.change.text.halign.label", "HALIGN", false);
		addRow("chart.format.change.text.valign.label", "VALIGN", false);
		addRow("chart.format.change.text.wrap.label", "WORDWRAP", true);
		addRow("chart.format.change.text.rotation.label", "TEXTROTATION", false);
	}

	@Override
	public String getTitle() {
		return ViewerUtil.localize("chart.format.change.text");
	}
}
