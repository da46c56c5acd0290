/*
 * Base class for the dialog's tabs. Each tab holds the owning dialog set by addTab, an initialized
 * flag for one-time loading, and a titled preview panel. The dialog calls getTitle when adding a
 * tab, initOnce and hidePreview when it is selected, and apply on OK.
 */
package oz.client.chart.format;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import oz.viewer.form.ViewerUtil;

abstract public class FormatTabPanel extends JPanel {
	protected ChartFormatDialog dialog;
	protected JPanel previewPanel;
	protected boolean initialized = false;

	public FormatTabPanel() {
		previewPanel = new JPanel();
		previewPanel.setLayout(null);
		previewPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("chart.format.change.preview")));
	}

	public void setDialog(ChartFormatDialog dialog) {
		this.dialog = dialog;
	}

	public ChartFormatDialog getDialog() {
		return dialog;
	}

	abstract public String getTitle();

	abstract public void apply();

	abstract public boolean hidePreview();

	abstract protected boolean initOnce();
}
