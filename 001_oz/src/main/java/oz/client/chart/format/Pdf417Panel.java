package oz.client.chart.format;

import oz.viewer.form.ViewerUtil;

/** PDF417 barcode tab: rows, columns, error correction and module scales. */
public class Pdf417Panel extends PropertyTabPanel {
	public Pdf417Panel() {
		super(false);
		addRow("chart.format.change.pdf417.rownum.label", "PDF417_ROWNUM", false);
		addRow("chart.format.change.pdf417.colnum.label", "PDF417_COLNUM", false);
		addRow("chart.format.change.pdf417.ecc.label", "PDF417_ECC", false);
		addRow("chart.format.change.pdf417.xscale.label", "PDF417_XSCALE", false);
		addRow("chart.format.change.pdf417.yscale.label", "PDF417_YSCALE", false);
	}

	@Override
	public String getTitle() {
		return ViewerUtil.localize("chart.format.change.barcodepdf417");
	}
}
