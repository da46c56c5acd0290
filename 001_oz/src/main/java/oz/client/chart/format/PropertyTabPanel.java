package oz.client.chart.format;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.editor.UniformShapeCollection;
import app.client.shape.CellShape;
import app.client.shape.ChartLabelShape;
import oz.viewer.form.ViewerUtil;

/**
 * A format tab made of named shape properties, one row each (a text field, or a check box for
 * "true"/"false" properties). A row shows the value shared by all selected cells and stays empty
 * when they differ; apply writes only the rows that hold a value, to the editable cells.
 */
abstract public class PropertyTabPanel extends FormatTabPanel {
	private static final String MIXED = "PropertyTabPanel.mixed";
	private final ObjectList names = new ObjectList(String.class);
	private final ObjectList fields = new ObjectList(JComponent.class);
	private final boolean withPreview;
	private int nextTop = 15;

	protected PropertyTabPanel(boolean withPreview) {
		setLayout(null);
		this.withPreview = withPreview;
	}

	/** Adds a row; a check box row is for a "true"/"false" property. */
	protected void addRow(String labelKey, String property, boolean checkBox) {
		JComponent field;
		if (checkBox) {
			JCheckBox box = new JCheckBox(ViewerUtil.localize(labelKey));
			box.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					((JComponent) e.getSource()).putClientProperty(MIXED, null);
				}
			});
			field = box;
			field.setBounds(15, nextTop, 400, 20);
		} else {
			JLabel label = new JLabel(ViewerUtil.localize(labelKey));
			label.setBounds(15, nextTop, 200, 20);
			add(label);
			field = new JTextField();
			field.setBounds(215, nextTop, 200, 20);
			label.setLabelFor(field);
		}
		add(field);
		names.add(property);
		fields.add(field);
		nextTop += 25;
	}

	public void setFieldsEnabled(boolean enabled) {
		for (int i = 0; i < fields.size(); i++)
			((JComponent) fields.get(i)).setEnabled(enabled);
	}

	@Override
	protected boolean initOnce() {
		if (initialized) return true;
		initialized = true;
		ChartFormatDialog dialog = getDialog();
		if (dialog == null || dialog.getLabelShape() == null)
			return true;
		ChartLabelShape chart = dialog.getLabelShape();
		UniformShapeCollection selection = dialog.getSelection();
		int n = selection == null ? 0 : selection.getShapeCount();
		for (int k = 0; k < names.size(); k++) {
			String name = (String) names.get(k);
			String value = chart.getProperty(name) == null ? null : String.valueOf(chart.getProperty(name));
			for (int i = 0; i < n && value != null; ++i) {
				CellShape cell = (CellShape) selection.getShapeGeometry(i);
				if (!value.equals(String.valueOf(cell.getProperty(name))))
					value = null;
			}
			JComponent field = (JComponent) fields.get(k);
			if (field instanceof JCheckBox) {
				((JCheckBox) field).setSelected("true".equalsIgnoreCase(value));
				field.putClientProperty(MIXED, value == null ? Boolean.TRUE : null);
			} else
				((JTextField) field).setText(value == null ? "" : value);
		}
		return true;
	}

	@Override
	public void apply() {
		if (!initialized) return;
		ChartFormatDialog dialog = getDialog();
		if (dialog == null || dialog.getSelection() == null) return;
		UniformShapeCollection selection = dialog.getSelection();
		int n = selection.getShapeCount();
		for (int i = 0; i < n; ++i) {
			CellShape cell = (CellShape) selection.getShapeGeometry(i);
			if (cell.isEditable() == false)
				continue;
			cell.resetFlags();
			for (int k = 0; k < names.size(); k++) {
				JComponent field = (JComponent) fields.get(k);
				if (!field.isEnabled() || field.getClientProperty(MIXED) != null) continue;
				String value = field instanceof JCheckBox ? String.valueOf(((JCheckBox) field).isSelected())
						: ((JTextField) field).getText();
				if (!OZ.isNullOrEmptyText(value))
					cell.setProperty((String) names.get(k), value);
			}
		}
	}

	@Override
	public boolean hidePreview() {
		ChartFormatDialog dialog = getDialog();
		if (dialog == null || dialog.getPreview() == null) return true;
		NumberGrid preview = dialog.getPreview();
		if (!withPreview) {
			preview.setVisible(false);
			return true;
		}
		previewPanel.setBounds(5, 245, 450, 120);
		preview.setVisible(true);
		preview.setContainer(previewPanel);
		preview.setBounds((450 - 370) / 2, 120 - 87 - 7, 370, 87);
		previewPanel.add(preview);
		add(previewPanel);
		return true;
	}
}
