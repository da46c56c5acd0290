package oz.client.chart.format;

import oz.viewer.form.ViewerUtil;

/** Data Matrix barcode tab: encoding, margin and GS1 compatibility. */
public class DataMatrixPanel extends PropertyTabPanel {
	public DataMatrixPanel() {
		super(false);
		addRow("chart.format.change.dm.encoding.label", "DM_ENCODING", false);
		addRow("chart.format.change.dm.margin.label", "DM_MARGIN", false);
		addRow("chart.format.change.dm.gs1.label", "DM_GS1COMPATIBLE", true);
	}

	@Override
	public String getTitle() {
		return ViewerUtil.localize("chart.format.change.barcodedatamatrix");
	}
}
