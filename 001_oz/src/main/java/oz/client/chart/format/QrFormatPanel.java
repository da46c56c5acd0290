/*
 * Tab that edits three QR properties of the selected cells. QR_ENCODING and QR_ECC use combos of
 * localized labels stored as digit codes, and QR_MARGIN uses a text field stored exactly as typed.
 * loadValues, run once by initOnce, fills each control only when every cell agrees with the
 * reference shape on that property, checking each property on its own. saveValues reads the
 * controls back and writes each property only when it has a value, skipping cells that are not
 * editable.
 */
package oz.client.chart.format;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.ui.widget.AutoWidthComboBox;
import app.core.OZ;
import oz.client.editor.UniformShapeCollection;
import app.client.shape.CellShape;
import app.client.shape.ChartLabelShape;
import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.Messages;

public class QrFormatPanel extends FormatTabPanel {
	/**
	 * The localized labels for the two combos and the raw margin text. Each one stays empty when
	 * the cells disagree, which leaves its control blank.
	 */
	String encodingChoice = "";
	String eccChoice = "";
	String marginChoice = "";

	JComboBox encodingCombo;
	JComboBox eccCombo;
	JTextField marginField;

	public QrFormatPanel() {
		setLayout(null);
		
		JLabel encoding_label = new JLabel();
		encoding_label.setText(ViewerUtil.localize("chart.format.change.qr.encoding.label"));
		encoding_label.setBounds(15, 15, 200, 20);
		encoding_label.setLabelFor(encodingCombo);
		add(encoding_label);
		
		encodingCombo = new AutoWidthComboBox();
		encodingCombo.setBounds(215, 15, 200, 20);
		add(encodingCombo);
		
		JLabel ecc_label = new JLabel();
		ecc_label.setText(ViewerUtil.localize("chart.format.change.rq.ecc.label"));
		ecc_label.setBounds(15, 40, 200, 20);
		ecc_label.setLabelFor(eccCombo);
		add(ecc_label);
		
		eccCombo = new AutoWidthComboBox();
		eccCombo.setBounds(215, 40, 200, 20);
		add(eccCombo);
		
		JLabel margin_label = new JLabel();
		margin_label.setText(ViewerUtil.localize("chart.format.change.qr.margin"));
		margin_label.setBounds(15, 65, 200, 20);
		margin_label.setLabelFor(marginField);
		add(margin_label);
		
		marginField = new JTextField();
		marginField.setBounds(215, 65, 200, 20);
		add(marginField);
	}
	
	@Override
	public String getTitle() {
		return ViewerUtil.localize("chart.format.change.barcodeqr");
	}

	@Override
	public boolean initOnce() {
		if (initialized) return true;
		initialized = true;

		loadValues();
		return true;
	}

	void loadValues() {
		ChartFormatDialog dialog = getDialog();
		if (dialog == null)
			return;

		ChartLabelShape chart = dialog.getLabelShape();

		if (chart == null)
			return;

		// Encoding offers two choices stored as 0 and 1; ECC offers four stored as 0 to 3, in the
		// order they are added.
		encodingCombo.removeAllItems();
		encodingCombo.addItem(Messages.getMessage("62010"));
		encodingCombo.addItem(Messages.getMessage("62011"));

		eccCombo.removeAllItems();
		eccCombo.addItem(Messages.getMessage("62012"));
		eccCombo.addItem(Messages.getMessage("62013"));
		eccCombo.addItem(Messages.getMessage("62014"));
		eccCombo.addItem(Messages.getMessage("62015"));

		boolean encodingVal = true;
		boolean eccVal = true;
		boolean marginVal = true;
		
		UniformShapeCollection selection = dialog.getSelection();
		int n = selection.getShapeCount();

		// Every cell is compared, editable or not, so one differing read-only cell is enough to
		// leave a control blank.
		for (int i = 0; i < n; ++i) {
			CellShape cell = (CellShape) selection.getShapeGeometry(i);
			
			// encoding
			if (chart.getProperty("QR_ENCODING").toString().equals(cell.getProperty("QR_ENCODING").toString()) == false) {
				encodingVal = false;
			}
			
			// ecc
			if (chart.getProperty("QR_ECC").toString().equals(cell.getProperty("QR_ECC").toString()) == false) {
				eccVal = false;
			}
			
			// margin
			if (chart.getProperty("QR_MARGIN").toString().equals(cell.getProperty("QR_MARGIN").toString()) == false) {
				marginVal = false;
			}
		}

		// encoding
		if (encodingVal) {
			String encodingStr = chart.getProperty("QR_ENCODING").toString();
			// A stored code outside the listed digits, such as 2 for encoding, leaves that choice
			// empty.
			if (encodingStr.compareTo("0") == 0) {
				encodingChoice = Messages.getMessage("62010");
			} else if (encodingStr.compareTo("1") == 0) {
				encodingChoice = Messages.getMessage("62011");
			}
			ViewerUtil.selectExactMatch(encodingCombo, 0, encodingChoice);
		}
		// ecc
		if (eccVal) {
			String eccStr = chart.getProperty("QR_ECC").toString();
			if (eccStr.compareTo("0") == 0) {
				eccChoice = Messages.getMessage("62012");
			} else if (eccStr.compareTo("1") == 0) {
				eccChoice = Messages.getMessage("62013");
			} else if (eccStr.compareTo("2") == 0) {
				eccChoice = Messages.getMessage("62014");
			} else if (eccStr.compareTo("3") == 0) {
				eccChoice = Messages.getMessage("62015");
			}
			ViewerUtil.selectExactMatch(eccCombo, 0, eccChoice);
		}
		// margin
		if (marginVal) {
			// The margin is shown exactly as stored, with no mapping.
			marginChoice = chart.getProperty("QR_MARGIN").toString();
		}

		syncFields(false);
	}

	void saveValues() {
		ChartFormatDialog dialog = getDialog();
		
		if (dialog == null)
			return;

		// The controls are read once before the loop, so every cell receives the same values.
		syncFields(true);
		
		UniformShapeCollection selection = dialog.getSelection();
		int n = selection.getShapeCount();
		
		for (int i = 0; i < n; ++i) {
			CellShape cell = (CellShape) selection.getShapeGeometry(i);
			
			if (cell.isEditable() == false)
				continue;
			
			cell.resetFlags();
			String key = null;
			// val is cleared for each key, so a choice that matches no entry (the combo left
			// empty because the cells differ) leaves that property unchanged.
			String val = "";
			
			// encoding
			key = "QR_ENCODING";
			// Labels map back by text: 62010 gives 0 and 62011 gives 1.
			if (encodingChoice.compareTo(Messages.getMessage("62010")) == 0) {
			    val = "0";
			} else if (encodingChoice.compareTo(Messages.getMessage("62011")) == 0) {
			    val = "1";
			}
			if (!OZ.isNullOrEmptyText(val)) {
			    cell.setProperty(key, val);
			}
		
			// ecc
			key = "QR_ECC";
			val = "";
			if (eccChoice.compareTo(Messages.getMessage("62012")) == 0) {
			    val = "0";
			} else if (eccChoice.compareTo(Messages.getMessage("62013")) == 0) {
			    val = "1";
			} else if (eccChoice.compareTo(Messages.getMessage("62014")) == 0) {
			    val = "2";
			} else if (eccChoice.compareTo(Messages.getMessage("62015")) == 0) {
			    val = "3";
			}
			if (!OZ.isNullOrEmptyText(val)) {
			    cell.setProperty(key, val);
			}
		
			// margin
			key = "QR_MARGIN";
			// The margin text is written as typed to each editable cell. An empty field leaves
			// each cell's current margin in place.
			if (!OZ.isNullOrEmptyText(marginChoice)) {
			    cell.setProperty(key, marginChoice);
			}
		}
	}

	@Override
	public void apply() {
		// Nothing is written unless the tab was opened and loaded.
		if (!initialized) return;
		saveValues();
	}

	/**
	 * Hides the dialog's preview grid if it has been built, and returns true either way.
	 */
	@Override
	public boolean hidePreview() {
		ChartFormatDialog dialog = getDialog();
		if (dialog == null) return true;
		
		if (dialog.getPreview() == null)
			return true;
		
		dialog.getPreview().setVisible(false);
		return true;
	}

	// = Fields =============================================================================================

	protected void syncFields(boolean save) {
		// On save, an empty combo yields the text null from String.valueOf. That normally matches
		// no label in saveValues, so the property is left unchanged.
		if (save) {
			// encoding
			encodingChoice = String.valueOf(encodingCombo.getSelectedItem());
			// ecc
			eccChoice = String.valueOf(eccCombo.getSelectedItem());
			// margin
			marginChoice = marginField.getText();
		} else {
			// encoding; an empty choice clears the selection that adding the items made
			if (encodingChoice.length() == 0)
				encodingCombo.setSelectedIndex(-1);
			else
				encodingCombo.setSelectedItem(encodingChoice);
			// ecc
			if (eccChoice.length() == 0)
				eccCombo.setSelectedIndex(-1);
			else
				eccCombo.setSelectedItem(eccChoice);
			// margin
			marginField.setText(marginChoice);
		}
	}
}
