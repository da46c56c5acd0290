/*
 * Tab that edits the IMGSTYLE property of the selected cells through one combo box of localized
 * style names. On first selection it fills the combo, and it selects the matching label only if
 * every cell holds the same IMGSTYLE as the reference shape; otherwise the combo is left empty. On
 * OK it reads the chosen label, maps it back to the stored value and writes it to each editable
 * cell. The combo items, the load mapping and the save mapping use the same message keys and must
 * be changed together.
 */
package oz.client.chart.format;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import app.ui.widget.AutoWidthComboBox;
import app.core.OZ;
import oz.client.editor.UniformShapeCollection;
import app.client.shape.CellShape;
import app.client.shape.ChartLabelShape;
import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.Messages;

public class ImageStylePanel extends FormatTabPanel implements ActionListener {
	JComboBox styleCombo;

	/**
	 * The localized label of the chosen style, carried between the combo and the property value.
	 * It stays empty when the cells do not share one style.
	 */
	String styleChoice = "";

	public ImageStylePanel() {
		setLayout(null);

		JLabel styleLabel = new JLabel();
		styleLabel.setText(Messages.getMessage("chart.format.change.image.style.label"));
		styleLabel.setBounds(15, 15, 200, 20);
		styleLabel.setLabelFor(styleCombo);
		add(styleLabel);
		
		styleCombo = new AutoWidthComboBox();
		styleCombo.setBounds(15, 35, 200, 20);
		styleCombo.addActionListener(this);
		add(styleCombo);
	}


	public String getTitle() {
		return ViewerUtil.localize("chart.format.change.image");
	}

	/**
	 * The flag stops later tab switches from reloading the values and overwriting what the user
	 * picked in the combo.
	 */
	public boolean initOnce() {
		if (initialized)
			return true;
		initialized = true;

		loadValues();
		return true;
	}

	void loadValues() {
		ChartFormatDialog dialog = getDialog();
		if (dialog == null)
			return;

		ChartLabelShape shape = dialog.getLabelShape();
		if (shape == null)
			return;

		// Items are rebuilt from scratch. Their order is only what the user sees, because both
		// mappings below match labels by text rather than by index.
		styleCombo.removeAllItems();
		styleCombo.addItem(Messages.getMessage("61107")); // 일반
		styleCombo.addItem(Messages.getMessage("61108")); // 가운데
		styleCombo.addItem(Messages.getMessage("61109"));
		styleCombo.addItem(Messages.getMessage("61110")); // 바둑판식 배열
		styleCombo.addItem(Messages.getMessage("61163")); // 셀 폭에 맞추기
		styleCombo.addItem(Messages.getMessage("62003")); // 셀 폭에 맞추기 (Center)
		styleCombo.addItem(Messages.getMessage("61164")); // 셀 높이에 맞추기
		styleCombo.addItem(Messages.getMessage("62004")); // 셀 높이에 맞추기 (Center)
		styleCombo.addItem(Messages.getMessage("61165")); // 셀 크기에 맞추기 (비율 유지)
		styleCombo.addItem(Messages.getMessage("62005")); // 셀 크기에 맞추기 (비율 유지, 중앙)
		styleCombo.addItem(Messages.getMessage("61166")); // 상단 가운데 정렬
		styleCombo.addItem(Messages.getMessage("61167")); // 상단 오른쪽 정렬
		styleCombo.addItem(Messages.getMessage("61168")); // 중앙 왼쪽 정렬
		styleCombo.addItem(Messages.getMessage("61169")); // 중앙 오른쪽 정렬
		styleCombo.addItem(Messages.getMessage("61170")); // 하단 왼쪽 정렬
		styleCombo.addItem(Messages.getMessage("61171")); // 하단 가운데 정렬
		styleCombo.addItem(Messages.getMessage("61172")); // 하단 오른쪽 정렬

		// 스타일
		boolean flagVal = true;
		UniformShapeCollection selection = dialog.getSelection();
		int n = selection.getShapeCount();

		for (int i = 0; i < n; ++i) {
			CellShape cell = (CellShape) selection.getShapeGeometry(i);

			// Every cell is compared, including ones that are not editable, so a single differing
			// cell leaves the combo blank.
			if (!shape.getProperty("IMGSTYLE").toString().equals(
					cell.getProperty("IMGSTYLE").toString())) {
				flagVal = false;
			}
		}

		if (flagVal) {
			String str = shape.getProperty("IMGSTYLE").toString();
			// Each stored value maps to exactly one message key; for example, Fit maps to 61109. A
			// value not listed here leaves styleChoice empty.
			if (str.compareTo("Normal") == 0) {
				styleChoice = Messages.getMessage("61107");
			} else if (str.compareTo("Center") == 0) {
				styleChoice = Messages.getMessage("61108");
			} else if (str.compareTo("Fit") == 0) {
				styleChoice = Messages.getMessage("61109");
			} else if (str.compareTo("Tile") == 0) {
				styleChoice = Messages.getMessage("61110");
			} else if (str.compareTo("FitByWidth") == 0) { // 셀 폭에 맞추기
				styleChoice = Messages.getMessage("61163");
			} else if (str.compareTo("FitByWidth_Center") == 0) { // 셀 폭에 맞추기(Center)
				styleChoice = Messages.getMessage("62003");
			} else if (str.compareTo("FitByHeight") == 0) { // 셀 높이에 맞추기
				styleChoice = Messages.getMessage("61164");
			} else if (str.compareTo("FitByHeight_Center") == 0) { // 셀 높이에 맞추기(Center)
				styleChoice = Messages.getMessage("62004");
			} else if (str.compareTo("Isotropic") == 0) { // 셀 크기에 맞추기
				styleChoice = Messages.getMessage("61165");
			} else if (str.compareTo("Isotropic_Center") == 0) { // 셀 크기에 맞추기(Center)
				styleChoice = Messages.getMessage("62005");
			} else if (str.compareTo("TopCenter") == 0) { // 상단 가운데 정렬
				styleChoice = Messages.getMessage("61166");
			} else if (str.compareTo("TopRight") == 0) { // 상단 오른쪽 정렬
				styleChoice = Messages.getMessage("61167");
			} else if (str.compareTo("MiddleLeft") == 0) { // 중앙 왼쪽 정렬
				styleChoice = Messages.getMessage("61168");
			} else if (str.compareTo("MiddleRight") == 0) { // 중앙 오른쪽 정렬
				styleChoice = Messages.getMessage("61169");
			} else if (str.compareTo("BottomLeft") == 0) { // 하단 왼쪽 정렬
				styleChoice = Messages.getMessage("61170");
			} else if (str.compareTo("BottomCenter") == 0) { // 하단 가운데 정렬
				styleChoice = Messages.getMessage("61171");
			} else if (str.compareTo("BottomRight") == 0) { // 하단 오른쪽 정렬
				styleChoice = Messages.getMessage("61172");
			}

			ViewerUtil.selectExactMatch(styleCombo, 0, styleChoice);
		}

		// With styleChoice empty the selected index is set to -1, which clears the first item that
		// the combo selects on its own when items are added.
		syncFields(false);
	}

	void saveValues() {
		ChartFormatDialog dialog = getDialog();
		if (dialog == null)
			return;

		// The combo is read first so that the loop sees the current choice.
		syncFields(true);

		UniformShapeCollection selection = dialog.getSelection();
		int n = selection.getShapeCount();

		for (int i = 0; i < n; ++i) {
			CellShape cell = (CellShape) selection.getShapeGeometry(i);

			// Cells that are not editable keep their style.
			if (cell.isEditable() == false)
				continue;

			cell.resetFlags();
			String key = null;
			String val = "";

			// 스타일
			key = "IMGSTYLE";
			// Labels are compared by text, so if two keys ever return the same text the first
			// branch wins. An empty combo gives the text null, which matches no label unless a
			// message reads exactly that, so val stays empty and the property is not changed.
			if (styleChoice.compareTo(Messages.getMessage("61107")) == 0) {
			    val = "Normal";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61108")) == 0) {
			    val = "Center";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61109")) == 0) {
			    val = "Fit";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61110")) == 0) {
			    val = "Tile";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61163")) == 0) {
			    val = "FitByWidth";
			}
			else if (styleChoice.compareTo(Messages.getMessage("62003")) == 0) {
			    val = "FitByWidth_Center";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61164")) == 0) {
			    val = "FitByHeight";
			}
			else if (styleChoice.compareTo(Messages.getMessage("62004")) == 0) {
			    val = "FitByHeight_Center";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61165")) == 0) {
			    val = "Isotropic";
			}
			else if (styleChoice.compareTo(Messages.getMessage("62005")) == 0) {
			    val = "Isotropic_Center";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61166")) == 0) {
			    val = "TopCenter";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61167")) == 0) {
			    val = "TopRight";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61168")) == 0) {
			    val = "MiddleLeft";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61169")) == 0) {
			    val = "MiddleRight";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61170")) == 0) {
			    val = "BottomLeft";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61171")) == 0) {
			    val = "BottomCenter";
			}
			else if (styleChoice.compareTo(Messages.getMessage("61172")) == 0) {
			    val = "BottomRight";
			}
			if (OZ.isNullOrEmptyText(val) == false)
			    cell.setProperty(key, val);
		}
	}

	/**
	 * Writes nothing unless the tab was opened and loaded, so an unvisited tab cannot overwrite
	 * the cells.
	 */
	public void apply() {
		if (!initialized)
			return;

		saveValues();
	}

	/**
	 * Hides the dialog's preview grid when it exists; the method always returns true.
	 */
	public boolean hidePreview() {
		ChartFormatDialog dialog = getDialog();
		if (dialog == null) return true;
		
		if (dialog.getPreview() == null)
			return true;
		
		dialog.getPreview().setVisible(false);
		return true;
	}


	// = Fields ==================================================================================

	protected void syncFields(boolean save) {
		// save copies the combo into styleChoice; load copies styleChoice into the combo.
		if (save) {
			// 스타일
			styleChoice = String.valueOf(styleCombo.getSelectedItem());
		} else {
			// 스타일
			if (styleChoice.length() == 0)
				styleCombo.setSelectedIndex(-1);
			else
				styleCombo.setSelectedItem(styleChoice);
		}
	}


	public void actionPerformed(ActionEvent e) {
	}
}
