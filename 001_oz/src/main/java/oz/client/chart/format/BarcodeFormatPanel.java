/*
 * Provides a form for editing barcode settings on the shapes selected in the chart format dialog.
 * loadFromChart compares each barcode property of the dialog's label shape against every selected
 * shape and copies only the agreed values into the public string fields. It then fills the combo
 * boxes and pushes the fields into the widgets through syncFields(false). apply runs saveToChart,
 * which pulls the widgets back through syncFields(true), turns display text into stored codes and
 * writes each non-empty value to every editable selected shape. The string fields are the shared
 * hand-off between widgets and shapes, and nothing is written until initOnce has loaded the panel.
 */
package oz.client.chart.format;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.ui.widget.AutoWidthComboBox;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.editor.UniformShapeCollection;
import app.client.shape.CellShape;
import oz.viewer.resource.Messages;
import oz.viewer.dialogs.BarcodeErrorOptionDialog;
import oz.viewer.form.ViewerUtil;

/**
 * The string fields hold display text, not stored codes. An empty string means the selection has
 * no common value, and such a value is never written back.
 */
public class BarcodeFormatPanel extends FormatTabPanel implements ActionListener
{
	/**
	 * Display names in combo order. Entry i pairs with entry i of barCodes, and indexForCode and
	 * codeForBarType depend on that pairing, so a new type needs its code added at the same
	 * position.
	 */
	private ObjectList barTypes;
	private IntList barCodes;
	
	/**
	 * Each field starts empty and is filled only by loadFromChart or syncFields(true). saveToChart
	 * skips empty fields, so a property that differed across the selection stays as it was on each
	 * shape.
	 */
	public String barStyle = "";
	public String dataGap = "";
	public String margin = "";
	public String dataPosition = "";
	public String horizontalAlign = "";
	public String printScale = "";
	public String ratio = "";
	public String scale = "";
	public String rotation = "";
	public String caption = "";
	public String textPosition = "";
	public String textGap = "";
	/**
	 * Set to -1 when the selected shapes disagree, and saveToChart writes flags only when the
	 * value is above -1. actionPerformed replaces it with the result of the error option dialog.
	 */
	public int errorOption;

	/**
	 * The combo boxes are created empty here; loadFromChart fills their items on each load.
	 */
	public JComboBox barTypeBox;
	public JComboBox dataPositionBox;
	public JComboBox textPositionBox;
	public JComboBox alignBox;
	public JComboBox rotationBox;
	public JButton errorButton;
	
	private JTextField gapField;
	private JTextField marginField;
	private JTextField printScaleField;
	private JTextField ratioField;
	private JTextField scaleField;
	private JTextField captionField;
	private JTextField textGapField;
	
	public BarcodeFormatPanel ()
	{
		barTypes = new ObjectList(String.class);
		barTypes.add("CODABAR");
		barTypes.add("CODABAR (MOD16)");
		barTypes.add("CODE 11");
		barTypes.add("CODE 11 (MOD11)");
		barTypes.add("CODE 11 (MOD11/11)");
		barTypes.add("CODE 39");
		barTypes.add("CODE 39 (MOD43)");
		barTypes.add("EXTENDED CODE 39");
		barTypes.add("EXTENDED CODE 39 (MOD43)");
		barTypes.add("CODE 93");
		barTypes.add("CODE 93 (MOD47)");
		barTypes.add("FULL CODE 93");
		barTypes.add("FULL CODE 93 (MOD47)");
		barTypes.add("EAN8");
		barTypes.add("EAN8 + 2");
		barTypes.add("EAN8 + 5");
		barTypes.add("EAN13");
		barTypes.add("EAN13 + 2");
		barTypes.add("EAN13 + 5");
		barTypes.add("STANDARD 2OF5");
		barTypes.add("STANDARD 2OF5 (MOD10)");
		barTypes.add("INDUSTRIAL 2OF5");
		barTypes.add("INDUSTRIAL 2OF5 (MOD10)");
		barTypes.add("INTERLEAVED 2OF5");
		barTypes.add("INTERLEAVED 2OF5 (MOD10)");
		barTypes.add("MSI");
		barTypes.add("MSI (MOD10)");
		barTypes.add("MSI (MOD11)");
		barTypes.add("MSI (MOD10/10)");
		barTypes.add("MSI (MOD10/11)");
		barTypes.add("OPC");
		barTypes.add("OPC (212 MOD10)");
		barTypes.add("POSTNET");
		barTypes.add("UPCA");
		barTypes.add("UPCA + 2");
		barTypes.add("UPCA + 5");
		barTypes.add("UPCE");
		barTypes.add("UPCE + 2");
		barTypes.add("UPCE + 5");
		barTypes.add("CODE128A");
		barTypes.add("CODE128A(MOD103)");
		barTypes.add("CODE128B");
		barTypes.add("CODE128B(MOD103)");
		barTypes.add("CODE128C");
		barTypes.add("CODE128C(MOD103)");
		barTypes.add("CODE128AUTO");
		barTypes.add("CODE128AUTO(MOD103)");

		// style codes, index-aligned with barTypes
		barCodes = new IntList();
		barCodes.add(14);
		barCodes.add(65550);
		barCodes.add(1);
		barCodes.add(65537);
		barCodes.add(131073);
		barCodes.add(2);
		barCodes.add(65538);
		barCodes.add(1048578);
		barCodes.add(1114114);
		barCodes.add(3);
		barCodes.add(65539);
		barCodes.add(1048579);
		barCodes.add(1114115);
		barCodes.add(5);
		barCodes.add(2097157);
		barCodes.add(4194309);
		barCodes.add(6);
		barCodes.add(2097158);
		barCodes.add(4194310);
		barCodes.add(16);
		barCodes.add(65552);
		barCodes.add(17);
		barCodes.add(65553);
		barCodes.add(18);
		barCodes.add(65554);
		barCodes.add(13);
		barCodes.add(65549);
		barCodes.add(131085);
		barCodes.add(262157);
		barCodes.add(524301);
		barCodes.add(20);
		barCodes.add(65556);
		barCodes.add(19);
		barCodes.add(10);
		barCodes.add(2097162);
		barCodes.add(4194314);
		barCodes.add(11);
		barCodes.add(2097163);
		barCodes.add(4194315);
		barCodes.add(21);
		barCodes.add(65569);
		barCodes.add(22);
		barCodes.add(65570);
		barCodes.add(23);
		barCodes.add(65571);
		barCodes.add(24);
		barCodes.add(65572);

		// With a null layout every component is placed by setBounds. Rows step 25 pixels down from
		// y=15, with labels at x=15 and editors at x=215, so the thirteenth row (error option)
		// sits at 15 + 12*25 = 315.
		this.setLayout(null);

		JLabel barTypeLabel = new JLabel();
		barTypeLabel.setText(ViewerUtil.localize("chart.format.change.bar.type.label"));
		barTypeLabel.setLabelFor(barTypeBox);
		barTypeLabel.setBounds(15, 15, 200, 20);
		add(barTypeLabel);
		barTypeBox = new AutoWidthComboBox();
		barTypeBox.setBounds(215, 15, 200, 20);
		add(barTypeBox);

		JLabel gapLabel = new JLabel();
		gapLabel.setText(ViewerUtil.localize("chart.format.change.bar.gap.label"));
		gapLabel.setLabelFor(gapField);
		gapLabel.setBounds(15, 40, 200, 20);
		add(gapLabel);
		gapField = new JTextField();
		gapField.setBounds(215, 40, 200, 20);
		add(gapField);

		JLabel dataPositionLabel = new JLabel();
		dataPositionLabel.setText(ViewerUtil.localize("chart.format.change.bar.pos.label"));
		dataPositionLabel.setLabelFor(dataPositionBox);
		dataPositionLabel.setBounds(15, 65, 200, 20);
		add(dataPositionLabel);
		dataPositionBox = new AutoWidthComboBox();
		dataPositionBox.setBounds(215, 65, 200, 20);
		add(dataPositionBox);

		JLabel marginLabel = new JLabel();
		marginLabel.setText(ViewerUtil.localize("chart.format.change.bar.margin.label"));
		marginLabel.setLabelFor(marginField);
		marginLabel.setBounds(15, 90, 200, 20);
		add(marginLabel);
		marginField = new JTextField();
		marginField.setBounds(215, 90, 200, 20);
		add(marginField);

		JLabel alignLabel = new JLabel();
		alignLabel.setText(ViewerUtil.localize("chart.format.change.bar.align.label"));
		alignLabel.setLabelFor(alignBox);
		alignLabel.setBounds(15, 115, 200, 20);
		add(alignLabel);
		alignBox = new AutoWidthComboBox();
		alignBox.setBounds(215, 115, 200, 20);
		add(alignBox);

		JLabel ratioLabel = new JLabel();
		ratioLabel.setText(ViewerUtil.localize("chart.format.change.bar.ratio.label"));
		ratioLabel.setLabelFor(ratioField);
		ratioLabel.setBounds(15, 140, 200, 20);
		add(ratioLabel);
		ratioField = new JTextField();
		ratioField.setBounds(215, 140, 200, 20);
		add(ratioField);

		JLabel scaleLabel = new JLabel();
		scaleLabel.setText(ViewerUtil.localize("chart.format.change.bar.size.label"));
		scaleLabel.setLabelFor(scaleField);
		scaleLabel.setBounds(15, 165, 200, 20);
		add(scaleLabel);
		scaleField = new JTextField();
		scaleField.setBounds(215, 165, 200, 20);
		add(scaleField);

		JLabel printScaleLabel = new JLabel();
		printScaleLabel.setText(ViewerUtil.localize("chart.format.change.bar.print.label"));
		printScaleLabel.setLabelFor(printScaleField);
		printScaleLabel.setBounds(15, 190, 200, 20);
		add(printScaleLabel);
		printScaleField = new JTextField();
		printScaleField.setBounds(215, 190, 200, 20);
		add(printScaleField);

		JLabel rotationLabel = new JLabel();
		rotationLabel.setText(ViewerUtil.localize("chart.format.change.bar.rotate.label"));
		rotationLabel.setLabelFor(rotationBox);
		rotationLabel.setBounds(15, 215, 200, 20);
		add(rotationLabel);
		rotationBox = new AutoWidthComboBox();
		rotationBox.setBounds(215, 215, 200, 20);
		add(rotationBox);

		JLabel captionLabel = new JLabel();
		captionLabel.setText(ViewerUtil.localize("chart.format.change.bar.title.label"));
		captionLabel.setLabelFor(captionField);
		captionLabel.setBounds(15, 240, 200, 20);
		add(captionLabel);
		captionField = new JTextField();
		captionField.setBounds(215, 240, 200, 20);
		add(captionField);

		JLabel textGapLabel = new JLabel();
		textGapLabel.setText(ViewerUtil.localize("chart.format.change.bar.title.gap.label"));
		textGapLabel.setLabelFor(textGapField);
		textGapLabel.setBounds(15, 265, 200, 20);
		add(textGapLabel);
		textGapField = new JTextField();
		textGapField.setBounds(215, 265, 200, 20);
		add(textGapField);

		JLabel textPositionLabel = new JLabel();
		textPositionLabel.setText(ViewerUtil.localize("chart.format.change.bar.title.pos.label"));
		textPositionLabel.setLabelFor(textPositionBox);
		textPositionLabel.setBounds(15, 290, 200, 20);
		add(textPositionLabel);
		textPositionBox = new AutoWidthComboBox();
		textPositionBox.setBounds(215, 290, 200, 20);
		add(textPositionBox);

		JLabel errorOptionLabel = new JLabel();
		errorOptionLabel.setText(ViewerUtil.localize("chart.format.change.bar.error.option.label"));
		errorOptionLabel.setLabelFor(errorButton);
		errorOptionLabel.setBounds(15, 315, 200, 20);
		add(errorOptionLabel);
		errorButton = new JButton();
		errorButton.setText("...");
		errorButton.setBounds(215, 315, 200, 20);
		// The panel is its own listener, and actionPerformed filters events by source.
		errorButton.addActionListener(this);
		add(errorButton);
	}

	@Override
	public boolean initOnce ()
	{
		if (initialized)
			return true;
		initialized = true;
		loadFromChart();
		return true;
	}

	/**
	 * Returns with the fields untouched when there is no dialog or no label shape. The label shape
	 * is the reference that every selected shape is compared against, using the properties' string
	 * forms.
	 */
	void loadFromChart()
	{
		ChartFormatDialog dialog = getDialog();
		if (dialog == null)
			return;
		CellShape shape = dialog.getLabelShape();
		if (shape == null)
			return;
		// each flag stays 1 while every selected shape shares the value
		int styleInvalid = 1;
		int marginInvalid = 1;
		int captionInvalid = 1;
		int ratioInvalid = 1;
		int dataGapInvalid = 1;
		int printScaleInvalid = 1;
		int scaleInvalid = 1;
		int rotationInvalid = 1;
		int textPositionInvalid = 1;
		int dataPositionInvalid = 1;
		int alignInvalid = 1;
		int textGapInvalid = 1;
		int errorOptionInvalid = 1;
		UniformShapeCollection shapes = dialog.getSelection();
		int shapeCount = shapes.getShapeCount();
		for (int i = 0; i < shapeCount; i++)
		{
			CellShape other = (CellShape) shapes.getShapeGeometry(i);
			if (!shape.getProperty("DATAGAP").toString().equals(other.getProperty("DATAGAP").toString()))
				dataGapInvalid = 0;
			if (!shape.getProperty("MARGIONS").toString().equals(other.getProperty("MARGIONS").toString()))
				marginInvalid = 0;
			if (!shape.getProperty("SCALE").toString().equals(other.getProperty("SCALE").toString()))
				scaleInvalid = 0;
			if (!shape.getProperty("APRINTSCALE").toString().equals(other.getProperty("APRINTSCALE").toString()))
				printScaleInvalid = 0;
			if (!shape.getProperty("RATIO").toString().equals(other.getProperty("RATIO").toString()))
				ratioInvalid = 0;
			if (!shape.getProperty("CAPTION").toString().equals(other.getProperty("CAPTION").toString()))
				captionInvalid = 0;
			if (!shape.getProperty("TEXTGAP").toString().equals(other.getProperty("TEXTGAP").toString()))
				textGapInvalid = 0;
			if (!shape.getProperty("STYLE").toString().equals(other.getProperty("STYLE").toString()))
				styleInvalid = 0;
			if (!shape.getProperty("H_ALIGNMENT").toString().equals(other.getProperty("H_ALIGNMENT").toString()))
				alignInvalid = 0;
			if (!shape.getProperty("DATAPOSITION").toString().equals(other.getProperty("DATAPOSITION").toString()))
				dataPositionInvalid = 0;
			if (!shape.getProperty("TEXTPOSITION").toString().equals(other.getProperty("TEXTPOSITION").toString()))
				textPositionInvalid = 0;
			if (!shape.getProperty("BARCODE_ROTATION").toString().equals(other.getProperty("BARCODE_ROTATION").toString()))
				rotationInvalid = 0;
			if (!shape.getProperty("BARCODE_ERROROPTION").toString().equals(other.getProperty("BARCODE_ERROROPTION").toString()))
				errorOptionInvalid = 0;
		}
		// Only properties equal across the whole selection are copied. The rest keep their earlier
		// value, which is empty on the first load.
		if (dataGapInvalid != 0)
			dataGap = shape.getProperty("DATAGAP").toString();
		if (marginInvalid != 0)
			margin = shape.getProperty("MARGIONS").toString();
		if (scaleInvalid != 0)
			scale = shape.getProperty("SCALE").toString();
		if (printScaleInvalid != 0)
			printScale = shape.getProperty("APRINTSCALE").toString();
		if (ratioInvalid != 0)
			ratio = shape.getProperty("RATIO").toString();
		if (captionInvalid != 0)
			caption = shape.getProperty("CAPTION").toString();
		if (textGapInvalid != 0)
			this.textGap = shape.getProperty("TEXTGAP").toString();
		if (alignInvalid != 0)
		{
			// Stored alignment "1", "0" and "2" map to messages 61101, 61102 and 61103. Any other
			// value leaves horizontalAlign unchanged, and saveToChart reverses the same mapping.
			String align = shape.getProperty("H_ALIGNMENT").toString();
			if (align.equals("1"))
				horizontalAlign = Messages.getMessage("61101");
			else if (align.equals("0"))
				horizontalAlign = Messages.getMessage("61102");
			else if (align.equals("2"))
				horizontalAlign = Messages.getMessage("61103");
		}
		if (dataPositionInvalid != 0)
		{
			// Position codes "0", "1" and "2" map to messages 61106, 61104 and 61105. textPosition
			// uses the same mapping, and saveToChart reverses it.
			String pos = shape.getProperty("DATAPOSITION").toString();
			if (pos.equals("0"))
				dataPosition = Messages.getMessage("61106");
			else if (pos.equals("1"))
				dataPosition = Messages.getMessage("61104");
			else if (pos.equals("2"))
				dataPosition = Messages.getMessage("61105");
		}
		if (textPositionInvalid != 0)
		{
			String pos = shape.getProperty("TEXTPOSITION").toString();
			if (pos.equals("0"))
				textPosition = Messages.getMessage("61106");
			else if (pos.equals("1"))
				textPosition = Messages.getMessage("61104");
			else if (pos.equals("2"))
				textPosition = Messages.getMessage("61105");
		}
		if (rotationInvalid != 0)
		{
			// Formatted as plain decimal degrees, so 90 becomes "90" and can match one of the
			// rotationBox items.
			int deg = shape.getRotationDegrees();
			rotation = String.format("%d", deg);
		}
		if (errorOptionInvalid != 0)
			errorOption = shape.getFlags();
		else
		{
			// A mixed error option becomes the unknown value -1, so saveToChart skips setFlags.
			// The button is disabled so no dialog can pick a value for the mixed selection.
			errorOption = -1;
			errorButton.setEnabled(false);
		}
		
		// The combo box is cleared before refilling so that repeated loads do not duplicate items.
		barTypeBox.removeAllItems();
		int barTypeCount = barTypes.size();
		for (int i = 0; i < barTypeCount; i++)
			barTypeBox.addItem(barTypes.get(i));
		if (styleInvalid != 0)
		{
			// For example, STYLE "65538" is found at index 6 of barCodes, which gives barTypes
			// entry "CODE 39 (MOD43)". A code with no match returns -1 and leaves barStyle
			// unchanged.
			int styleValue = OZ.parseIntLenient(shape.getProperty("STYLE").toString());
			int barTypeIndex = indexForCode(styleValue);
			if (barTypeIndex > -1)
				barStyle = (String) barTypes.get(barTypeIndex);
		}
		ViewerUtil.selectExactMatch(barTypeBox, 0, barStyle);
		
		alignBox.removeAllItems();
		alignBox.addItem(Messages.getMessage("61102"));
		alignBox.addItem(Messages.getMessage("61101"));
		alignBox.addItem(Messages.getMessage("61103"));
		ViewerUtil.selectExactMatch(alignBox, 0, horizontalAlign);
		
		textPositionBox.removeAllItems();
		textPositionBox.addItem(Messages.getMessage("61106"));
		textPositionBox.addItem(Messages.getMessage("61104"));
		textPositionBox.addItem(Messages.getMessage("61105"));
		ViewerUtil.selectExactMatch(textPositionBox, 0, textPosition);
		
		dataPositionBox.removeAllItems();
		dataPositionBox.addItem(Messages.getMessage("61106"));
		dataPositionBox.addItem(Messages.getMessage("61104"));
		dataPositionBox.addItem(Messages.getMessage("61105"));
		ViewerUtil.selectExactMatch(dataPositionBox, 0, dataPosition);
		
		rotationBox.removeAllItems();
		// These three texts are the only rotation values that saveToChart converts to stored
		// codes.
		rotationBox.addItem("0");
		rotationBox.addItem("90");
		rotationBox.addItem("270");
		ViewerUtil.selectExactMatch(rotationBox, 0, rotation);
		
		// Pushes the fields into the widgets. An empty combo value clears the selection to index
		// -1, so a mixed property shows blank instead of the first item.
		syncFields(false);
	}

	/**
	 * Linear search that returns the first position holding the code, or -1 when no entry matches.
	 */
	int indexForCode(int code)
	{
		for (int i = 0; i < barCodes.size(); i++)
		{
			if (code == barCodes.get(i))
				return i;
		}
		return -1;
	}

	/**
	 * Requires an exact, case-sensitive display name, so an empty or unknown name gives -1. The
	 * bounds check keeps the lookup inside barCodes if the two lists ever differ in length.
	 */
	int codeForBarType(String barType)
	{
		int index = -1;
		for (int i = 0; i < barTypes.count(); i++)
		{
			if (((String)barTypes.get(i)).equals(barType))
			{
				index = i;
				break;
			}
		}
		if (index >= 0 && index < barCodes.size())
			return barCodes.get(index);
		return -1;
	}
	
	/**
	 * Copies the widgets into the fields first, so the fields reflect the user's edits before any
	 * shape is written. Each selected shape is written independently with the same field values.
	 */
	void saveToChart ()
	{
		ChartFormatDialog dialog = getDialog();
		if (dialog == null)
			return;
		syncFields(true);
		UniformShapeCollection shapes = dialog.getSelection();
		int shapeCount = shapes.getShapeCount();
		for (int i = 0; i < shapeCount; i++)
		{
			CellShape shape = (CellShape) shapes.getShapeGeometry(i);
			// Shapes that are in the collection but not editable are skipped.
			if (!shape.isEditable())
				continue;
			// Flags are reset before properties are written; the known error option is put back at
			// the end of the loop body.
			shape.resetFlags();
			String styleKey = "STYLE";
			int styleInt = codeForBarType(barStyle);
			// A non-empty style name that is not in the list falls back to code 2, the code paired
			// with "CODE 39". An empty name skips the STYLE write entirely.
			if (styleInt < 0)
				styleInt = 2;
			String styleValue = OZ.toStringOf(Integer.valueOf(styleInt));
			shape.getBorderWidth2();
			if (!OZ.isNullOrEmptyText(barStyle))
				shape.setProperty(styleKey, styleValue);
			String alignKey = "H_ALIGNMENT";
			String align = styleValue;
			if (horizontalAlign.equals(Messages.getMessage("61101")))
				align = "1";
			else if (horizontalAlign.equals(Messages.getMessage("61102")))
				align = "0";
			else if (horizontalAlign.equals(Messages.getMessage("61103")))
				align = "2";
			if (!OZ.isNullOrEmptyText(horizontalAlign))
				shape.setProperty(alignKey, align);
			String textPositionKey = "TEXTPOSITION";
			String pos = align;
			if (textPosition.equals(Messages.getMessage("61106")))
				pos = "0";
			else if (textPosition.equals(Messages.getMessage("61104")))
				pos = "1";
			else if (textPosition.equals(Messages.getMessage("61105")))
				pos = "2";
			if (!OZ.isNullOrEmptyText(textPosition))
				shape.setProperty(textPositionKey, pos);
			String dataPositionKey = "DATAPOSITION";
			String dpos = pos;
			if (dataPosition.equals(Messages.getMessage("61106")))
				dpos = "0";
			else if (dataPosition.equals(Messages.getMessage("61104")))
				dpos = "1";
			else if (dataPosition.equals(Messages.getMessage("61105")))
				dpos = "2";
			if (!OZ.isNullOrEmptyText(dataPosition))
				shape.setProperty(dataPositionKey, dpos);
			String textGapKey = "TEXTGAP";
			// Each property write is wrapped on its own, so a failure in one is swallowed and the
			// remaining properties and shapes are still written.
			try
			{
				if (!OZ.isNullOrEmptyText(textGap))
					shape.setProperty(textGapKey, textGap);
			}
			catch (Throwable ignored)
			{
			}
			String dataGapKey = "DATAGAP";
			try
			{
				if (!OZ.isNullOrEmptyText(dataGap))
					shape.setProperty(dataGapKey, dataGap);
			}
			catch (Throwable ignored)
			{
			}
			String scaleKey = "SCALE";
			try
			{
				if (!OZ.isNullOrEmptyText(scale))
					shape.setProperty(scaleKey, scale);
			}
			catch (Throwable ignored)
			{
			}
			String printScaleKey = "APRINTSCALE";
			try
			{
				if (!OZ.isNullOrEmptyText(printScale))
					shape.setProperty(printScaleKey, printScale);
			}
			catch (Throwable ignored)
			{
			}
			String rotationKey = "BARCODE_ROTATION";
			String rot;
			try
			{
				// Rotation text maps to stored codes: "0" to "0", "90" to "1" and "270" to "2".
				// Any other text leaves rot empty, so BARCODE_ROTATION is not changed.
				rot = "";
				if (rotation.equals("0"))
					rot = "0";
				else if (rotation.equals("90"))
					rot = "1";
				else if (rotation.equals("270"))
					rot = "2";
				if (!OZ.isNullOrEmptyText(rot))
					shape.setProperty(rotationKey, rot);
			}
			catch (Throwable ignored)
			{
			}
			String ratioKey = "RATIO";
			try
			{
				if (!OZ.isNullOrEmptyText(ratio))
					shape.setProperty(ratioKey, ratio);
			}
			catch (Throwable ignored)
			{
			}
			String marginKey = "MARGIONS";
			try
			{
				if (!OZ.isNullOrEmptyText(margin))
					shape.setProperty(marginKey, margin);
			}
			catch (Throwable ignored)
			{
			}
			String captionKey = "CAPTION";
			try
			{
				if (!OZ.isNullOrEmptyText(caption))
					shape.setProperty(captionKey, caption);
			}
			catch (Throwable ignored)
			{
			}
			try
			{
				// A value of -1 means the selection was mixed and the user never chose an option,
				// so the shapes keep the flags they have after the reset.
				if (errorOption > -1)
					shape.setFlags(errorOption);
			}
			catch (Throwable ignored)
			{
			}
		}
	}

	@Override
	public void apply ()
	{
		// Without a prior load the widgets were never filled, so saving is skipped rather than
		// reading empty combo boxes.
		if (!initialized)
			return;
		saveToChart();
	}

	@Override
	public boolean hidePreview()
	{
		// Always returns true. It hides the dialog's preview only when both the dialog and the
		// preview exist.
		ChartFormatDialog dialog = getDialog();
		if (dialog == null)
			return true;
		if (dialog.getPreview() == null)
			return true;
		dialog.getPreview().setVisible(false);
		return true;
	}

	@Override
	public String getTitle ()
	{
		return ViewerUtil.localize("chart.format.change.barcode");
	}

	/**
	 * True copies widgets into fields, which saveToChart needs before it writes. False copies
	 * fields into widgets, which ends loadFromChart.
	 */
	protected void syncFields(boolean save)
	{
		if (save)
		{
			// A null selection reads back as an empty string, so that property is left untouched.
			barStyle = selectedText(barTypeBox);
			dataPosition = selectedText(dataPositionBox);
			horizontalAlign = selectedText(alignBox);
			textPosition = selectedText(textPositionBox);
			rotation = selectedText(rotationBox);
			dataGap = gapField.getText();
			margin = marginField.getText();
			printScale = printScaleField.getText();
			ratio = ratioField.getText();
			scale = scaleField.getText();
			caption = captionField.getText();
			textGap = textGapField.getText();
		}
		else
		{
			selectOrClear(barTypeBox, barStyle);
			selectOrClear(dataPositionBox, dataPosition);
			selectOrClear(alignBox, horizontalAlign);
			selectOrClear(textPositionBox, textPosition);
			selectOrClear(rotationBox, rotation);
			gapField.setText(dataGap);
			marginField.setText(margin);
			printScaleField.setText(printScale);
			ratioField.setText(ratio);
			scaleField.setText(scale);
			captionField.setText(caption);
			textGapField.setText(textGap);
		}
	}

	private static String selectedText(JComboBox box)
	{
		Object item = box.getSelectedItem();
		// An empty selection becomes "", which saveToChart treats as "leave unchanged".
		return item == null ? "" : String.valueOf(item);
	}

	private static void selectOrClear(JComboBox box, String value)
	{
		// Null or empty text clears the selection rather than selecting a blank item.
		if (OZ.isNullOrEmptyText(value))
			box.setSelectedIndex(-1);
		else
			box.setSelectedItem(value);
	}

	public void actionPerformed (ActionEvent e)
	{
		// Only the error button is handled here; events from any other source are ignored.
		if (e.getSource() == errorButton)
		{
			// The dialog opens with the current errorOption. Only a result of 0 adopts its flags,
			// and any other result keeps the previous value.
			BarcodeErrorOptionDialog box = new BarcodeErrorOptionDialog(this.getDialog(), errorOption);
			if (box.showAndGetResult() == 0)
				errorOption = box.getFlags();
		}
	}
}
