/*
 * Shows a modal dialog where the user edits the four page margins of a DocumentView in points,
 * inches or centimeters, then applies them to that view and, when its page view is locked, to
 * other views of the controller whose page matched. Margins are read from the root view's bounds
 * times the zoom factor and kept in the margins field in the chosen unit. setUnit formats them
 * into the spinners and records the shown texts. Spinner changes and focus loss run the commit
 * methods, which check a value against the page size and pass a candidate to applyMargins.
 * isEscapable must run first, since it builds the spinner models and reads the margins; OK then
 * runs applyChanges.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.core.EscapeDialog;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Rect;
import app.client.shape.ReportPage;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeLayout;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.resource.Messages;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageModel;
import oz.viewer.form.ViewerUtil;
import oz.viewer.ui.spinner.UnitSpinnerEditor;
import oz.viewer.ui.spinner.UnitSpinnerModel;
import app.ui.widget.AutoWidthComboBox;

/**
 * The margin dialog class.
 *
 */
public class MarginDialog extends EscapeDialog implements ActionListener, 
													  FocusListener, ChangeListener {
	
	/**
	 * Index of the current display unit, in the order of the combo items: 0 pt, 1 inch, 2 cm.
	 * setUnit updates it after each conversion, and installEscapeKey compares it with the combo
	 * selection to decide whether a conversion is still pending.
	 */
	private int unitIndex;
	/**
	 * Current margins in the unit given by unitIndex. They start as the root view's bounds times
	 * the zoom factor, which are points, and every conversion and commit rewrites them in place.
	 */
	private Rect margins;
	/**
	 * Text last written into each spinner by setUnit. Edits are detected by comparing the field
	 * text with it, and rejected values are put back from it.
	 */
	private String leftText;
	private String topText;
	private String rightText;
	private String bottomText;
	/**
	 * Suffix of the current unit, "pt", "inch" or "cm". parseValue looks for it in spinner text,
	 * so it must match what setUnit last wrote.
	 */
	private String unitSuffix;
	
	/**
	 * View whose layer, root page item and pending options are read and changed.
	 */
	private DocumentView view;
	/**
	 * Print margins in zoomed points, as last passed to setPrintSettings by applyChanges; stays
	 * null until OK is pressed.
	 */
	public Rect appliedMargins;
	/**
	 * Static, so the same-margins choice carries over to later dialogs in the same JVM;
	 * isEscapable restores the checkbox from it.
	 */
	public static boolean sameMargins = false;

	private JSpinner topSpinner;
	private JSpinner leftSpinner;
	private JSpinner rightSpinner;
	private JSpinner bottomSpinner;
	private JComboBox unitCombo;
	private JCheckBox extendedBox;
	private JCheckBox sameMarginsBox;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Constructs a new dialog with the specified viewer controller.
	 * 
	 * @param controller the specified viewer controller.
	 */
	public MarginDialog(DocumentView r, ReportController controller)
	{
		// Only builds the fixed-position widget tree. The spinners have no UnitSpinnerModel yet
		// and the combo has no items, so isEscapable must run before setUnit or any commit method.
		// Both checkboxes and both buttons report to this dialog from here on, while the combo and
		// spinner listeners are added in initSpinners.
		super(controller.frame);
		this.view = r;
		setModal(true);

		setTitle(ViewerUtil.localize("32888"));
		setResizable(false);
		// Absolute layout: every child below is placed with setBounds inside the fixed 308 by 342
		// size, so moving one widget means adjusting its neighbours' coordinates by hand.
		setLayout(null);
		setSize(308, 342);
		ViewerUtil.centerOnContainer(controller, this);	

		JPanel marginPanel = new JPanel();
		marginPanel.setLayout(null);
		marginPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, 
				ViewerUtil.localize("margin.text")));
		marginPanel.setBounds(7, 7, 288, 145);
		add(marginPanel);
			
		topSpinner = new JSpinner();
		topSpinner.setBounds(104, 33, 80, 23);
		marginPanel.add(topSpinner);
		
		JLabel topLabel = new JLabel();
		topLabel.setHorizontalAlignment(SwingConstants.CENTER);
		topLabel.setText(ViewerUtil.localize("top.direction.text"));
		topLabel.setLabelFor(topSpinner);
		topLabel.setBounds(104, 20, 80, 13);
		marginPanel.add(topLabel);

		leftSpinner = new JSpinner();
		leftSpinner.setBounds(25, 69, 80, 23);
		marginPanel.add(leftSpinner);
		
		JLabel leftLabel = new JLabel();
		leftLabel.setHorizontalAlignment(SwingConstants.CENTER);
		leftLabel.setText(ViewerUtil.localize("left.direction.text"));
		leftLabel.setLabelFor(leftSpinner);
		leftLabel.setBounds(25, 56, 80, 13);		
		marginPanel.add(leftLabel);
		
		rightSpinner = new JSpinner();
		rightSpinner.setBounds(184, 69, 80, 23);
		marginPanel.add(rightSpinner);
		
		JLabel rightLabel = new JLabel();
		rightLabel.setHorizontalAlignment(SwingConstants.CENTER);
		rightLabel.setText(ViewerUtil.localize("right.direction.text"));
		rightLabel.setLabelFor(rightSpinner);
		rightLabel.setBounds(184, 56, 80, 13);		
		marginPanel.add(rightLabel);
		
		bottomSpinner = new JSpinner();
		bottomSpinner.setBounds(104, 105, 80, 23);
		marginPanel.add(bottomSpinner);

		JLabel bottomLabel = new JLabel();
		bottomLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bottomLabel.setText(ViewerUtil.localize("bottom.direction.text"));
		bottomLabel.setLabelFor(bottomSpinner);
		bottomLabel.setBounds(104, 92, 80, 13);
		marginPanel.add(bottomLabel);
		
		JPanel unitPanel = new JPanel();
		unitPanel.setLayout(null);
		unitPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, 
				                                    		ViewerUtil.localize("use.unit.text")));
		unitPanel.setBounds(7, 159, 288, 60);
		add(unitPanel);
		
		unitCombo = new AutoWidthComboBox();
		unitCombo.setBounds(160, 25, 120, 20);
		unitPanel.add(unitCombo);
				
		JLabel unitLabel = new JLabel();
		unitLabel.setText(ViewerUtil.localize("unit.text"));
		unitLabel.setLabelFor(unitCombo);
		unitLabel.setBounds(20, 25, 100, 20);
		unitPanel.add(unitLabel);

		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(null);
		optionPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, 
                										ViewerUtil.localize("margin.option.text")));
		optionPanel.setBounds(7, 226, 288, 50);
		add(optionPanel);

		sameMarginsBox = new JCheckBox();
		sameMarginsBox.addActionListener(this);
		sameMarginsBox.setText(ViewerUtil.localize("1239__"));
		sameMarginsBox.setBounds(16, 20, 120, 20);
		optionPanel.add(sameMarginsBox);
		
		extendedBox = new JCheckBox();
		extendedBox.addActionListener(this);
		extendedBox.setText(ViewerUtil.localize("1240_"));
		extendedBox.setBounds(136, 20, 140, 20);
		optionPanel.add(extendedBox);
		
		okButton = new JButton();
		okButton.addActionListener(this);
		okButton.setText(Messages.getMessage("60014"));
		okButton.setBounds(126, 283, 80, 25);
		add(okButton);
		
		cancelButton = new JButton();
		cancelButton.addActionListener(this);
		cancelButton.setText(Messages.getMessage("60015"));
		cancelButton.setBounds(214, 283, 80, 25);
		add(cancelButton);
		// Enter triggers OK, which applies the margins.
		getRootPane().setDefaultButton(okButton);
	}
	
	/**
	 * Prepares the dialog's state and returns true. The unit is read first because initSpinners
	 * selects it in the combo. The margins are then taken from the root view bounds scaled by
	 * zoom, which are points, and setUnit(0, unitIndex) converts them from points to the stored
	 * unit. Example: at zoom 1, a left bound of 72 with unit 1 shows "1.00 inch".
	 */
	@Override
	protected boolean isEscapable() {
		this.unitIndex = view.peekPendingResult().getGlobalOptions().getUnit();

		initSpinners();

		this.margins = view.getLayer().getRootView().getBounds();
		margins.left *= view.getZoomFactor();
		margins.top *= view.getZoomFactor();
		margins.right *= view.getZoomFactor();
		margins.bottom *= view.getZoomFactor();
		
		setUnit(0, unitIndex);
		topSpinner.requestFocusInWindow();

		// setSelected fires no ActionEvent, so updateSameMargins is called directly to disable the
		// spinners and load the common margins.
		if (sameMargins) {
			sameMarginsBox.setSelected(true);			
			updateSameMargins();			
		} else {
			// With extended mode off and a negative left or top margin, the extended checkbox is
			// disabled; when extended mode is already on, setUnit has just raised both to zero.
			if (!extendedBox.isSelected() && (margins.left < 0 || 
				 margins.top < 0)) {
				extendedBox.setEnabled(false);
			}
		}
		
		return true;
	}
	
	/**
	 * Brings the widgets in line with the same-margins checkbox. When it is on, every spinner and
	 * the extended box is disabled, the extended box is cleared, and the layer's common margins,
	 * taken as points, are shown in centimeters.
	 */
	private void updateSameMargins() {
		if (sameMarginsBox.isSelected()) {
			leftSpinner.setEnabled(false);
			topSpinner.setEnabled(false);
			rightSpinner.setEnabled(false);
			bottomSpinner.setEnabled(false);
			extendedBox.setEnabled(false);
			extendedBox.setSelected(false);
						
			Rect rect = view.getLayer().getCommonMargins();			
			margins.left = rect.left;
			margins.top = rect.top;
			margins.right = rect.right;
			margins.bottom = rect.bottom;
			
			// setUnit sets unitIndex to 2 before the combo changes, so the action event from
			// setSelectedIndex reaches installEscapeKey with nothing left to convert. Reversing
			// the order would convert the already converted centimeter values a second time.
			setUnit(0, 2);
			unitIndex = 2;
			unitCombo.setSelectedIndex(2);
			sameMargins = true;
			
		} else {
			// Turning the option on cleared and disabled the extended box, so right and bottom
			// come back disabled here, while left and top become editable again.
			extendedBox.setEnabled(true);
			leftSpinner.setEnabled(true);
			topSpinner.setEnabled(true);			
			rightSpinner.setEnabled(extendedBox.isSelected());
			bottomSpinner.setEnabled(extendedBox.isSelected());
			bottomSpinner.setEnabled(extendedBox.isSelected());
			rightSpinner.setEnabled(extendedBox.isSelected());
			sameMargins = false;
		}
	}

	/**
	 * Converts margins from unit normalUnit to newUnit (0 pt, 1 inch, 2 cm), formats them, and
	 * loads text, unit, suffix and step into every spinner. Calling it with equal units only
	 * reformats and resets the spinners, which is how rejected commits restore the shown values. A
	 * unit outside 0 to 2 leaves all four texts empty and the step at 0.
	 */
	private  void setUnit(int normalUnit, int newUnit) {
		String ls = "";
		String ts = "";
		String rs = "";
		String bs = "";
		double ip = 0;
		
		// In extended mode, left and top are raised to zero before conversion, so they are not
		// shown negative.
		if(extendedBox.isSelected())
		{
			if (margins.left < 0) {
				margins.left = 0;
			}
			
			if (margins.top < 0) {
				margins.top = 0;
			}
		}
		
		switch(normalUnit)
		{ 
		// Precision follows the unit: pt shows 0 decimals with step 1, inch 2 decimals with step
		// 0.01, cm 1 decimal with step 0.1. Example: 72 pt to cm gives 72 × 1/72 × 2.54 = 2.54,
		// shown as "2.5 cm", while margins keeps 2.54.
		case 0:
			//PT
			if(newUnit == 1)
			{	
				//inch
				margins.left = ptToInch(margins.left);
				margins.top = ptToInch(margins.top);
				margins.right = ptToInch(margins.right);
				margins.bottom = ptToInch(margins.bottom);			
				
				unitSuffix = "inch";
				ip = 0.01;
				ls = String.format("%.2f %s", margins.left, unitSuffix);
				ts = String.format("%.2f %s", margins.top, unitSuffix);
				rs = String.format("%.2f %s", margins.right, unitSuffix);
				bs = String.format("%.2f %s", margins.bottom, unitSuffix);
				break;
			}
			else if(newUnit == 2)
			{
				//cm
				margins.left = ptToCm(margins.left);
				margins.top = ptToCm(margins.top);
				margins.right = ptToCm(margins.right);
				margins.bottom = ptToCm(margins.bottom);
				
				unitSuffix = "cm";	
				ip = 0.1;
				ls = String.format("%.1f %s", margins.left, unitSuffix);
				ts = String.format("%.1f %s", margins.top, unitSuffix);
				rs = String.format("%.1f %s", margins.right, unitSuffix);
				bs = String.format("%.1f %s", margins.bottom, unitSuffix);
				break;
			}
			else if(newUnit == 0)
			{				
				unitSuffix = "pt";
				ip = 1;
				ls = String.format("%.0f %s", margins.left, unitSuffix);
				ts = String.format("%.0f %s", margins.top, unitSuffix);
				rs = String.format("%.0f %s", margins.right, unitSuffix);
				bs = String.format("%.0f %s", margins.bottom, unitSuffix);
			}
			
			break;
		case 1:
			//inch
			if(newUnit == 0)
			{	
				//pt
				margins.left = inchToPt(margins.left);
				margins.top = inchToPt(margins.top);
				margins.right = inchToPt(margins.right);
				margins.bottom = inchToPt(margins.bottom);
				
				unitSuffix = "pt";
				ip = 1;
				ls = String.format("%.0f %s", margins.left, unitSuffix);
				ts = String.format("%.0f %s", margins.top, unitSuffix);
				rs = String.format("%.0f %s", margins.right, unitSuffix);
				bs = String.format("%.0f %s", margins.bottom, unitSuffix);
				break;
			}
			else if(newUnit == 2)
			{
				//cm
				margins.left = inchToCm(margins.left);
				margins.top = inchToCm(margins.top);
				margins.right = inchToCm(margins.right);
				margins.bottom = inchToCm(margins.bottom);
				
				unitSuffix = "cm";	
				ip = 0.1;
				ls = String.format("%.1f %s", margins.left, unitSuffix);
				ts = String.format("%.1f %s", margins.top, unitSuffix);
				rs = String.format("%.1f %s", margins.right, unitSuffix);
				bs = String.format("%.1f %s", margins.bottom, unitSuffix);
				break;
			}
			else if(newUnit == 1)
			{				
				unitSuffix = "inch";			
				ip = 0.01;
				ls = String.format("%.2f %s", margins.left, unitSuffix);
				ts = String.format("%.2f %s", margins.top, unitSuffix);
				rs = String.format("%.2f %s", margins.right, unitSuffix);
				bs = String.format("%.2f %s", margins.bottom, unitSuffix);
			}
			
			break;
		case 2:
			//cm
			if(newUnit == 1)
			{	
				//inch
				margins.left = cmToInch(margins.left);
				margins.top = cmToInch(margins.top);
				margins.right = cmToInch(margins.right);
				margins.bottom = cmToInch(margins.bottom);
				
				unitSuffix = "inch";
				ip = 0.01;
				ls = String.format("%.2f %s", margins.left, unitSuffix);
				ts = String.format("%.2f %s", margins.top, unitSuffix);
				rs = String.format("%.2f %s", margins.right, unitSuffix);
				bs = String.format("%.2f %s", margins.bottom, unitSuffix);
				break;
			}
			else if(newUnit == 0)
			{
				//pt
				margins.left = cmToPt(margins.left);
				margins.top = cmToPt(margins.top);
				margins.right = cmToPt(margins.right);
				margins.bottom = cmToPt(margins.bottom);
				
				unitSuffix = "pt";	
				ip = 1;
				ls = String.format("%.0f %s", margins.left, unitSuffix);
				ts = String.format("%.0f %s", margins.top, unitSuffix);
				rs = String.format("%.0f %s", margins.right, unitSuffix);
				bs = String.format("%.0f %s", margins.bottom, unitSuffix);
				break;
			}
			else if(newUnit == 2)
			{				
				unitSuffix = "cm";
				ip = 0.1;
				ls = String.format("%.1f %s", margins.left, unitSuffix);
				ts = String.format("%.1f %s", margins.top, unitSuffix);
				rs = String.format("%.1f %s", margins.right, unitSuffix);
				bs = String.format("%.1f %s", margins.bottom, unitSuffix);
			}
			
			break;
		}

		// Kept so later edits can be detected and reverted; the field holds the unrounded value,
		// while these hold the rounded text.
		leftText = ls;
		topText = ts;
		bottomText = bs;
		rightText = rs;
					
		// set value in spinner with current unit	
		((UnitSpinnerModel) leftSpinner.getModel()).setUnit(newUnit, unitSuffix);
		((UnitSpinnerModel) leftSpinner.getModel()).setStepValue(ip);
		((UnitSpinnerEditor) leftSpinner.getEditor()).getTextField().setText(ls);
		((UnitSpinnerModel) leftSpinner.getModel()).setText(ls);
		
		((UnitSpinnerModel) topSpinner.getModel()).setUnit(newUnit, unitSuffix);
		((UnitSpinnerModel) topSpinner.getModel()).setStepValue(ip);
		((UnitSpinnerEditor) topSpinner.getEditor()).getTextField().setText(ts);
		((UnitSpinnerModel) topSpinner.getModel()).setText(ts);
		
		((UnitSpinnerModel) rightSpinner.getModel()).setUnit(newUnit, unitSuffix);
		((UnitSpinnerModel) rightSpinner.getModel()).setStepValue(ip);
		((UnitSpinnerEditor) rightSpinner.getEditor()).getTextField().setText(rs);	
		((UnitSpinnerModel) rightSpinner.getModel()).setText(rs);	
		
		((UnitSpinnerModel) bottomSpinner.getModel()).setUnit(newUnit, unitSuffix);
		((UnitSpinnerModel) bottomSpinner.getModel()).setStepValue(ip);
		((UnitSpinnerEditor) bottomSpinner.getEditor()).getTextField().setText(bs);
		((UnitSpinnerModel) bottomSpinner.getModel()).setText(bs);
		
		// Recorded only after the spinners are loaded; callers that convert from unitIndex rely on
		// it naming the unit margins now hold.
		unitIndex = newUnit;
	}
	
	/**
	 * Gives each spinner a fresh UnitSpinnerModel limited to −999 to 999 and a UnitSpinnerEditor,
	 * decides whether right and bottom are editable, fills the unit combo and registers this
	 * dialog as listener. The three combo items and all listeners are added again on every call.
	 */
	private void initSpinners()
	{
		UnitSpinnerModel topModel = new UnitSpinnerModel();
		topModel.setMaxValue(999);
		topModel.setMinValue(-999);
		 topSpinner.setEditor(new UnitSpinnerEditor(topSpinner, 2));
		 topSpinner.setModel(topModel);
		 topSpinner.updateUI();		 
		 
		UnitSpinnerModel leftModel = new UnitSpinnerModel();
		leftModel.setMaxValue(999);
		leftModel.setMinValue(-999);
		leftSpinner.setEditor(new UnitSpinnerEditor(leftSpinner, 2));
		leftSpinner.setModel(leftModel);
		leftSpinner.updateUI();

		UnitSpinnerModel rightModel = new UnitSpinnerModel();
		rightModel.setMaxValue(999);
		rightModel.setMinValue(-999);
		rightSpinner.setEditor(new UnitSpinnerEditor(rightSpinner, 2));
		rightSpinner.setModel(rightModel);
		rightSpinner.updateUI();
		
		UnitSpinnerModel bottomModel = new UnitSpinnerModel();
		bottomModel.setMaxValue(999);
		bottomModel.setMinValue(-999);
		bottomSpinner.setEditor(new UnitSpinnerEditor(bottomSpinner, 2));		
		bottomSpinner.setModel(bottomModel);
		bottomSpinner.updateUI();		
				
		// Right and bottom stay disabled unless the pending options have extended margins and
		// either the layer reports extended margins or the view is marked changed. In that case
		// the extended box is ticked, which fires no ActionEvent, so onExtendedChanged does not
		// run here.
		if (!view.peekPendingResult().getOptions().isExtendedMargin() || (!view.getLayer().hasExtendedMargins() && !view.changed)) {
			rightSpinner.setEnabled(false);
			bottomSpinner.setEnabled(false);			
		} else {
			extendedBox.setSelected(true);
		}
		unitCombo.addItem("pt");
		unitCombo.addItem("inch");
		unitCombo.addItem("cm");	
				
		// Any action event from the selection below reaches installEscapeKey, which finds
		// unitIndex equal to the selection and converts nothing; that matters because isEscapable
		// has not read margins yet at this point.
		unitCombo.addActionListener(this);
		unitCombo.setSelectedIndex(unitIndex);
				
		// Arrow clicks change the model and reach the commit methods through stateChanged; typed
		// text is committed through focusLost when the editor's text field loses focus.
		topSpinner.addChangeListener(this);
		((UnitSpinnerEditor) topSpinner.getEditor()).getTextField().addFocusListener(this);
		leftSpinner.addChangeListener(this);
		((UnitSpinnerEditor) leftSpinner.getEditor()).getTextField().addFocusListener(this);
		rightSpinner.addChangeListener(this);
		((UnitSpinnerEditor) rightSpinner.getEditor()).getTextField().addFocusListener(this);
		bottomSpinner.addChangeListener(this);
		((UnitSpinnerEditor) bottomSpinner.getEditor()).getTextField().addFocusListener(this);
	}
	
	/**
	 * Points to centimeters via inches: 0.013888… is 1/72 inch per point, then 2.54 cm per inch,
	 * so 72 pt gives 2.54 cm.
	 */
	private double ptToCm(double pt)
	{
		return pt * 0.013888888888888888 * 2.54;
	}
	
	private double ptToInch(double pt)
	{
		return pt * 0.013888888888888888;
	}
	
	/**
	 * Centimeters to points: 0.3937… is 1/2.54 inch per centimeter, times 72 points per inch, so
	 * 2.54 cm gives 72 pt.
	 */
	private double cmToPt(double cm)
	{
		return cm * 0.39370078740157477 * 72;
	}
	
	private double cmToInch(double cm)
	{
		return cm * 0.39370078740157477;
	}
	
	private double inchToCm(double inch)
	{
		return inch * 2.54;
	}
	
	private double inchToPt(double inch)
	{
		return inch * 72;
	}

	/**
	 * Runs when the unit combo fires. If the selection differs from unitIndex, margins are
	 * converted from the old unit to the selected one and setUnit records the new index. Example:
	 * switching from pt to inch turns 36 pt into "0.50 inch".
	 */
	void installEscapeKey() {
		if (unitIndex != unitCombo.getSelectedIndex()) {
			setUnit(unitIndex, unitCombo.getSelectedIndex());
		}
	}
	
	/**
	 * Takes a candidate margin set for one edge, 1 left, 2 top, 3 right, 4 bottom. The margins
	 * parameter holds the candidate and this.margins the current values; both reach the code below
	 * as unzoomed points, the candidate through the caller's toDisplayMargins and the current set
	 * through the next call. The result is written into this.margins in points and converted back
	 * to the display unit by the final setUnit(0, unitIndex).
	 */
	void applyMargins(int direction, Rect margins) {
		Rect rect;
		// For pt, toDisplayMargins returns this.margins itself, divided in place by the zoom
		// factor.
		rect = toDisplayMargins(this.margins);
		double factor = view.getZoomFactor();
				
		// In extended mode view.computeScale decides: page size, candidate and current margins are
		// all scaled to zoomed points, and the returned factor multiplies the current margins.
		if (extendedBox.isSelected()) {
			// extended margin
			Dimensions pageSize = view.getLayer().getRootView().getSize();
			Dimensions size = new Dimensions();
			size.width = pageSize.width * factor;
			size.height = pageSize.height * factor;
			
			margins.left *= factor;
			margins.top *= factor;
			margins.right *= factor;
			margins.bottom *= factor;
			
			rect.left *= factor;
			rect.top *= factor;
			rect.right *= factor;
			rect.bottom *= factor;
			

			switch (direction) {
			case 1:
				factor = view.computeScale(1, margins, size, rect);
				break;
			case 2:
				factor = view.computeScale(2, margins, size, rect);
				break;
			case 3:
				factor = view.computeScale(3, margins, size, rect);
				break;
			case 4:
				factor = view.computeScale(4, margins, size, rect);
				break;
			}
			
			// A negative factor rejects the change: setUnit with equal units reformats margins
			// into the spinners, putting their text back.
			if (factor < 0) {
				view.getZoomFactor();
				setUnit(unitIndex, unitIndex);
				return;
			}

			this.margins.left = rect.left * factor;
			this.margins.top = rect.top * factor;
			this.margins.right = rect.right * factor;
			this.margins.bottom = rect.bottom* factor;
						
		}  else {
			double width;
			double height;
			
			// Outside extended mode, moving the left or top margin adds the same amount to the
			// opposite side, so their sum is unchanged. Example: left from 72 to 36 gives width
			// 36, so a right of 50 becomes 86. Right and bottom edits are taken as entered.
			if (direction == 1) {
				width = rect.left - margins.left;
				margins.right += width;
			} else if (direction == 2) {
				height = rect.top - margins.top;
				margins.bottom += height;
			}
						
			// Back to zoomed points, the form isEscapable reads, before setUnit converts them.
			this.margins.left = margins.left * factor;
			this.margins.top = margins.top * factor;
			this.margins.right = margins.right * factor;
			this.margins.bottom = margins.bottom * factor;
			
			// The extended box follows the new values: disabled while top or left is negative,
			// enabled otherwise.
			if (margins.top < 0 || margins.left < 0) {
				extendedBox.setEnabled(false);
			} else {
				extendedBox.setEnabled(true);
			}
		}

		// Converts the points in this.margins back to the display unit and refreshes the spinners
		// and their stored texts.
		setUnit(0, unitIndex);
	}
	/**
	 * Commits the left spinner's value after a model change. The new value plus the current right
	 * margin, both turned into points by toUnit, must stay below the page width; otherwise the
	 * field text is put back. Example in cm: left 10 and right 12 give 283.5 + 340.2 = 623.6 pt,
	 * rejected on a page 600 wide. Otherwise a new Rect built from margins with only left replaced
	 * goes to applyMargins as direction 1.
	 */
	void commitLeft() {
		double a;
		double b;
		Rect rect;
		a = 0;
		b = 0;
		String s = leftSpinner.getValue().toString();
		a = parseValue(s, unitSuffix);
		if (extendedBox.isSelected()) {
			b = -999;			
		}
		Dimensions pageSize = view.getLayer().getRootView().getSize();
		if(toUnit(a) + toUnit(margins.right) >= pageSize.width)
		{	
			((UnitSpinnerEditor) leftSpinner.getEditor()).getTextField().setText(leftText);
			return;
		}
		rect = new Rect(margins);
		rect.left = a;
		
		applyMargins(1, toDisplayMargins(rect));
	}

	/**
	 * Top edge counterpart of commitLeft: top plus bottom, in points, must stay below the page
	 * height, and the candidate goes to applyMargins as direction 2.
	 */
	void commitTop() {
		double a;
		double b;
		Rect rect;
		a = 0;
		b = 0;
		String s = topSpinner.getValue().toString();
		a = parseValue(s, unitSuffix);
		if (extendedBox.isSelected()) {
			b = -999;		
		}
		
		Dimensions pageSize = view.getLayer().getRootView().getSize();
		if(toUnit(a) + toUnit(margins.bottom) >= pageSize.height)
		{
			((UnitSpinnerEditor) topSpinner.getEditor()).getTextField().setText(topText);
			return;
		}
		rect = new Rect(margins);
		rect.top = a;

		applyMargins(2, toDisplayMargins(rect));
	}

	/**
	 * Right edge counterpart of commitLeft: right plus left must stay below the page width;
	 * direction 3, which applyMargins takes as entered outside extended mode.
	 */
	void commitRight() {
		double a;
		double b;
		Rect rect;
		a = 0;
		b = 0;
		String s = rightSpinner.getValue().toString();
		a = parseValue(s, unitSuffix);
		if (extendedBox.isSelected()) {
			b = -999;			
		}
		Dimensions pageSize = view.getLayer().getRootView().getSize();
		if(toUnit(a) + toUnit(margins.left) >= pageSize.width)
		{
			((UnitSpinnerEditor) rightSpinner.getEditor()).getTextField().setText(rightText);
			return;
		}
		
		rect = new Rect(margins);
		rect.right = a;

		applyMargins(3, toDisplayMargins(rect));
	}

	/**
	 * Bottom edge counterpart of commitLeft: bottom plus top must stay below the page height;
	 * direction 4.
	 */
	void commitBottom() {
		double a;
		double b;
		Rect rect;
		a = 0;
		b = 0;
		String s = bottomSpinner.getValue().toString();
		a = parseValue(s, unitSuffix);
		if (extendedBox.isSelected()) {
			b = -999;
		}
		Dimensions pageSize = view.getLayer().getRootView().getSize();
		if(toUnit(a) + toUnit(margins.top) >= pageSize.height)
		{
			((UnitSpinnerEditor) bottomSpinner.getEditor()).getTextField().setText(bottomText);
			return;
		}

		rect = new Rect(margins);
		rect.bottom = a;

		applyMargins(4, toDisplayMargins(rect));
	}

	/**
	 * Reacts to the extended checkbox. When it is switched on, right and bottom become editable
	 * and view.computeScale runs once per edge in the order bottom, right, top, left. The factor
	 * from the last call, if not negative, scales the last read root bounds into margins, which
	 * setUnit converts from points to the display unit; a negative one only reformats the current
	 * values. When it is switched off, right and bottom are disabled.
	 */
	void onExtendedChanged() {
		boolean extended = extendedBox.isSelected();
		if (extended) {
			double a;
			PageItem pi;
			Dimensions size;
			Rect pageMargins;
			Rect rect;
			double f;
			rightSpinner.setEnabled(!sameMarginsBox.isSelected());
			bottomSpinner.setEnabled(!sameMarginsBox.isSelected());
			bottomSpinner.setEnabled(true);
			rightSpinner.setEnabled(true);
			
			
			// All inputs to computeScale are in zoomed points: page size, root bounds, and the
			// current margins from toDisplayMargins times f.
			pi = view.getLayer().getRootView();
			size = pi.getSize();
			pageMargins = pi.getBounds();
			f = view.getZoomFactor();
			size.width *= f;
			size.height *= f;
			pageMargins.left *= f;
			pageMargins.top *= f;
			pageMargins.right *= f;
			pageMargins.bottom *= f;
			// rect is the first bounds object read and collects the requested edges across all
			// four calls: bottom, then right, then top, then left, each taken from the current
			// margins.
			rect = pageMargins;
			Rect rect0 = toDisplayMargins(margins);
			rect0.left *= f;
			rect0.top *= f;
			rect0.right *= f;
			rect0.bottom *= f;

			rect.bottom = OZ.maxDouble(rect0.bottom, 0);					
			view.computeScale(4, rect, size, pageMargins);
			

			// Size and bounds are read again before each later call, so each computeScale works
			// from the root view as it is at that moment rather than from the first read.
			size = pi.getSize();
			pageMargins = pi.getBounds();
			size.width *= f;
			size.height *= f;
			pageMargins.left *= f;
			pageMargins.top *= f;
			pageMargins.right *= f;
			pageMargins.bottom *= f;
			rect.right = OZ.maxDouble(rect0.right, 0);
			view.computeScale(3, rect, size, pageMargins);
			

			// refresh page info
			size = pi.getSize();
			pageMargins = pi.getBounds();
			size.width *= f;
			size.height *= f;
			pageMargins.left *= f;
			pageMargins.top *= f;
			pageMargins.right *= f;
			pageMargins.bottom *= f;
			rect.top = rect0.top;					
			view.computeScale(2, rect, size, pageMargins);

			// refresh page info
			size = pi.getSize();
			pageMargins = pi.getBounds();
			size.width *= f;
			size.height *= f;
			pageMargins.left *= f;
			pageMargins.top *= f;
			pageMargins.right *= f;
			pageMargins.bottom *= f;
			rect.left = rect0.left;					
			// Only this last factor is kept; it decides whether the new margins are taken.
			a = view.computeScale(1, rect, size, pageMargins);	
			if (a < 0) {
				setUnit(unitIndex, unitIndex);
				return;
			}
			
			margins.left = pageMargins.left * a;
			margins.top = pageMargins.top * a;
			margins.right = pageMargins.right * a;
			margins.bottom = pageMargins.bottom * a;				
			
			setUnit(0, unitIndex);
		} else {
			rightSpinner.setEnabled(extendedBox.isSelected());
			rightSpinner.setEnabled(extendedBox.isSelected());
			bottomSpinner.setEnabled(extendedBox.isSelected());
			bottomSpinner.setEnabled(extendedBox.isSelected());
		}
	}
	
	void onSameMarginsToggled() {
		updateSameMargins();
	}
	
	/**
	 * Runs on OK. Reads the four spinners, applies the margins to this view as zoomed-point print
	 * settings, and shifts page items if the page origin moved. It then saves the extended flag
	 * and unit into the pending result and refreshes the view and session. When the page view is
	 * locked, it repeats this for other views of the controller whose page was set up like this
	 * one's.
	 */
	void applyChanges() {		
       	Rect oldPageMargins = new Rect();        	
		String s;
        
           // print margins
           Rect printMargins;

           s = leftSpinner.getValue().toString();

           // Text is parsed only when it differs from what setUnit wrote, so an untouched field
           // keeps the unrounded value: 2.54 cm shown as "2.5 cm" stays 2.54 instead of becoming
           // 2.5.
           if(!leftText.equals(s))
           {
           	margins.left = parseValue(s, unitSuffix);
           }

           s = topSpinner.getValue().toString();

           if(!topText.equals(s))
           {
               margins.top = parseValue(s, unitSuffix);
           }

           s = rightSpinner.getValue().toString();

           if(!rightText.equals(s))
           {
            	margins.right = parseValue(s, unitSuffix);
           }

           s = bottomSpinner.getValue().toString();

           if(!bottomText.equals(s))
           {
            	margins.bottom = parseValue(s, unitSuffix);
           }
           
        	// page margins
        	PageItem pageItem = view.getLayer().getRootView();
        	oldPageMargins.left = pageItem.getBounds().left;
        	oldPageMargins.top = pageItem.getBounds().top;
        	Dimensions oldPageSize = pageItem.getSize();
        	boolean pageVisible = pageItem.isVisible();
        	Rect oldPrintMargins = pageItem.getBounds();        	
        	
			// Display unit to unzoomed points, then to zoomed points, the same scale isEscapable
			// read from.
			printMargins = toDisplayMargins(margins);
			printMargins.left *= view.getZoomFactor();
			printMargins.top *= view.getZoomFactor();
			printMargins.right *= view.getZoomFactor();
			printMargins.bottom *= view.getZoomFactor();
        	view.adjustShapes(printMargins, extendedBox.isSelected());
        	
        	view.setPrintSettings(printMargins);
        	
        	appliedMargins = printMargins;
        	
        	Rect newPageMargins = new Rect();
        	newPageMargins.left = pageItem.getBounds().left;
        	newPageMargins.top = pageItem.getBounds().top;
        	
        	// If adjustShapes moved the page's left or top, every ReportPage in the page model is
        	// offset by that delta. Example: left from 20 to 30 with top unchanged shifts items by
        	// (10, 0).
        	if(newPageMargins.left != oldPageMargins.left
        			|| newPageMargins.top != oldPageMargins.top)
        	{
           	PageModel pageModelSource = view.getPageView(true);
           	// A locked page model is replaced by its form for the view's current render mode
           	// before iterating.
           	if(pageModelSource.isLocked())
           	{
           		pageModelSource = pageModelSource.forRenderMode(view.getRenderMode2());
           	}
        	int d;
        	int pageCount;    		
        	pageCount = pageModelSource.getPageCount();

			for(d=0; d<pageCount; d++)
			{
				ObjectList objects = pageModelSource.getPageAt(d);
				
				// Empty page slots are skipped; getRowSize gives how many entries of the page's
				// list are visited.
				if (objects == null)
					continue;
				
				int count = pageModelSource.getRowSize(d);
				
				for(int j=0; j<count; j++)
				{
					ReportPage obj = (ReportPage) objects.get(j);					
					obj.offsetItems(newPageMargins.left - oldPageMargins.left, newPageMargins.top - oldPageMargins.top);
				}	
			}
        	}
		    view.peekPendingResult().getOptions().setExtendedMargin(extendedBox.isSelected());			
		    view.refreshView();

            // The session is optional; without one, only the view is refreshed.
            if(view.getSession() != null)
            {
                view.getSession().refresh();
                view.getSession().redraw();
            }
            // Saving the unit lets the next dialog open in the same unit, since isEscapable reads
            // it from the global options.
            view.peekPendingResult().getGlobalOptions().setUnit(unitIndex);
            
            // With a locked page view, the new margins are copied to other views of the same
            // controller that had this view's page size, visibility and bounds before the change.
            if(view.getPageView(true).isLocked())
            {
            	ReportController controller = view.getRenderer().viewer;
           		for(int i=0; i<controller.getPages().count(); i++)
        		{
        			DocumentView docView2 = controller.pageList.getEntry(i)
							.getView();        			
        			if(view != docView2)
        			{
        				boolean sameLayoutDesign = false;
        				PageItem pageItem2 = docView2.getLayer().getRootView();              	
        		       	Dimensions oldPageSize2 = pageItem2.getSize();
        	        	boolean pageVisible2 = pageItem2.isVisible();
        	        	Rect oldPageMargins2 = pageItem2.getBounds();   
        	        	// For a single-layer view, each document's layouts are checked: if any
        	        	// layout's first page differs from the view's root in size, visibility or
        	        	// any bound, sameLayoutDesign is set and that view is skipped.
        	        	if(docView2.getLayer().isSingleLayer())
        	        	{        	        		
        	        		for(int m=0; m<docView2.getLayer().children.size(); m++)
        					{
        	        			ShapeDocument doc = (ShapeDocument)docView2.getLayer().children.get(m);
        	        			for(int k=0; k<doc.getLayouts().count(); k++)
        	        			{
        	        				ShapeLayout layout = (ShapeLayout)doc.getLayouts().get(k);  
        	        				Dimensions oldPageSize3 = layout.getPage(0).getSize();
        	        	        	boolean pageVisible3 = layout.getPage(0).isVisible();
        	        	        	Rect oldPageMargins3 = layout.getPage(0).getBounds();   
        	        		
                					if (oldPageSize2.width != oldPageSize3.width
                							|| oldPageSize2.height != oldPageSize3.height
                							|| pageVisible2 != pageVisible3
                							|| oldPageMargins2.left != oldPageMargins3.left
                							|| oldPageMargins2.top != oldPageMargins3.top
                							|| oldPageMargins2.right != oldPageMargins3.right
                							|| oldPageMargins2.bottom != oldPageMargins3.bottom) {
                						sameLayoutDesign = true;
                						break;
                					}
        	        			}
        	        			if(sameLayoutDesign)
        	        			{
        	        				break;
        	        			}
        					}
        					
        					if(sameLayoutDesign)
        						continue;
        	        	}
        				
        				// Only views whose page matched this view's captured page get the same
        				// print margins, item offset, extended flag and unit.
        				if (oldPageSize.width == oldPageSize2.width
        						&& oldPageSize.height == oldPageSize2.height
        						&& pageVisible == pageVisible2
        						&& oldPrintMargins.left == oldPageMargins2.left
        						&& oldPrintMargins.top == oldPageMargins2.top
        						&& oldPrintMargins.right == oldPageMargins2.right
        						&& oldPrintMargins.bottom == oldPageMargins2.bottom) {
        					docView2.adjustShapes(printMargins, extendedBox.isSelected());    
                        	docView2.setPrintSettings(printMargins);
        					if(newPageMargins.left != oldPageMargins.left
                    			|| newPageMargins.top != oldPageMargins.top) {
        						
        						// The offsets are applied through this view's page model in the
        						// other view's render mode.
        						PageModel pageModelSource = view.getPageView(true).forRenderMode(docView2.getRenderMode2());
            					int d;
            					int pageCount;
            					pageCount = pageModelSource.getPageCount();

								for (d = 0; d < pageCount; d++) {
									ObjectList objects = pageModelSource.getPageAt(d);

									if (objects == null)
										continue;

									int count = pageModelSource.getRowSize(d);

									for (int j = 0; j < count; j++) {
										ReportPage obj = (ReportPage) objects
												.get(j);
										obj.offsetItems(newPageMargins.left - oldPageMargins.left,
												newPageMargins.top - oldPageMargins.top);
									}
								}
            				}
        					
        					docView2.peekPendingResult().getOptions().setExtendedMargin(extendedBox.isSelected());			
        					docView2.refreshView();       
        					docView2.peekPendingResult().getGlobalOptions().setUnit(unitIndex);
        				}

        			}
        		}
            }
	}

	/**
	 * Converts a value in the display unit to points; for pt it is returned unchanged. Example:
	 * unit 2 and 2.54 give 72.
	 */
	double toUnit(double v) {
		if (unitIndex == 1) {
			return inchToPt(v);
		} else if (unitIndex == 2) {
			return cmToPt(v);
		}
		return v;
	}

	/**
	 * Converts a margin set from the display unit to points and divides it by the zoom factor,
	 * giving unzoomed points. Inch and cm results go into a new Rect; for pt the argument itself
	 * is returned, so its fields are divided in place. Example: 1 inch at zoom 2 gives 72 / 2 =
	 * 36.
	 */
	Rect toDisplayMargins(Rect margins) {
		Rect rect = new Rect();

		if(unitIndex == 1)
		{
			//inch
			rect.left = inchToPt(margins.left);
			rect.top = inchToPt(margins.top);
			rect.right = inchToPt(margins.right);
			rect.bottom = inchToPt(margins.bottom);	
		}
		else if(unitIndex == 2)
		{
			//cm
			rect.left = cmToPt(margins.left);
			rect.top = cmToPt(margins.top);
			rect.right = cmToPt(margins.right);
			rect.bottom = cmToPt(margins.bottom);
		}
		else
			rect = margins;
		
		rect.left /= view.getZoomFactor();
		rect.top /= view.getZoomFactor();
		rect.right /= view.getZoomFactor();
		rect.bottom /= view.getZoomFactor();
		return rect;
	}
	
	/**
	 * Turns spinner text such as "2.5 cm" into a number in the current unit. A null suffix gives 0
	 * without looking at the text.
	 */
	double parseValue(String value, String suffix)
	{
		int length;				
		
		if(suffix == null)
			return 0;		

		int i = value.indexOf(suffix);
		
		if(i > -1)
		{
			value = OZ.substring(value, 0, i);
			value = value.trim();
		}
		
		length = value.length();
		
		// Any character other than a digit, '.' or, outside extended mode, '-' makes the result -1.
		// Callers treat -1 like any negative value.
		for (int j = 0; j < length; j++) {
			if(!Character.isDigit(value.charAt(j)) && value.charAt(j) != '.' && 
					  (extendedBox.isSelected() || 
							  value.charAt(j) != '-'))
			{
				return -1;
			}
		}
		
		return OZ.parseDoubleLenient(value);
	}

	/**
	 * Commits the left field's typed text on focus loss. Unchanged text does nothing; in extended
	 * mode a negative or unparsable value puts the stored text back. Otherwise the same page-width
	 * check and applyMargins call as in commitLeft follow.
	 */
	void commitLeftEdit() {
		String r1;
		Rect rect;
		String newStr = ((UnitSpinnerEditor) leftSpinner.getEditor())
				.getTextField().getText();
		if (!leftText.equals(newStr)) {
			double value;
			value = parseValue(newStr, unitSuffix);
			if (extendedBox.isSelected() && value < 0) {
				((UnitSpinnerEditor) leftSpinner.getEditor())
						.getTextField().setText(leftText);
				return;
			}
			
			r1 = String.format("%.2f%s", value, unitSuffix);
			Dimensions pageSize = view.getLayer().getRootView().getSize();
			if(toUnit(value) + toUnit(margins.right) >= pageSize.width)
			{
				((UnitSpinnerEditor) leftSpinner.getEditor())
						.getTextField().setText(leftText);
				return;
			}

			rect = new Rect(margins);
			rect.left = value;
						
			applyMargins(1, toDisplayMargins(rect));
		}
	}

	/**
	 * Right field counterpart of commitLeftEdit, checked against the page width together with the
	 * left margin, direction 3.
	 */
	void commitRightEdit() {
		String r1;
		Rect rect;
		String newStr = ((UnitSpinnerEditor) rightSpinner.getEditor())
				.getTextField().getText();
		if (!rightText.equals(newStr)) {
			double value;
			value = parseValue(newStr, unitSuffix);
			if (extendedBox.isSelected() && value < 0) {
				((UnitSpinnerEditor) rightSpinner.getEditor())
						.getTextField().setText(rightText);
				return;
			}

			r1 = String.format("%.2f%s", value, unitSuffix);
			Dimensions pageSize = view.getLayer().getRootView().getSize();
			if(toUnit(value) + toUnit(margins.left) >= pageSize.width)
			{
				((UnitSpinnerEditor) rightSpinner.getEditor())
						.getTextField().setText(rightText);
				return;
			}

			rect = new Rect(margins);

			rect.right = value;
			
			
			applyMargins(3, toDisplayMargins(rect));
		}
	}

	/**
	 * Top field counterpart of commitLeftEdit, checked against the page height together with the
	 * bottom margin, direction 2.
	 */
	void commitTopEdit() {
		String r1;
		Rect rect;
		String newStr = ((UnitSpinnerEditor) topSpinner.getEditor())
				.getTextField().getText();
		if (!topText.equals(newStr)) {
			double value;
			value = parseValue(newStr, unitSuffix);
			if (extendedBox.isSelected() && value < 0) {
				((UnitSpinnerEditor) topSpinner.getEditor())
						.getTextField().setText(topText);
				return;
			}

			r1 = String.format("%.2f%s", value, unitSuffix);

			Dimensions pageSize = view.getLayer().getRootView().getSize();
			if(toUnit(value) + toUnit(margins.bottom) >= pageSize.height)
			{
				((UnitSpinnerEditor) topSpinner.getEditor())
						.getTextField().setText(topText);
				return;
			}
			
			rect = new Rect(margins);
			rect.top = value;

			
			applyMargins(2, toDisplayMargins(rect));
		}
	}

	/**
	 * Bottom field counterpart of commitLeftEdit, checked against the page height together with
	 * the top margin, direction 4.
	 */
	void commitBottomEdit() {
		String r1;
		Rect rect;
		String newStr = ((UnitSpinnerEditor) bottomSpinner
				.getEditor()).getTextField().getText();
		if (!bottomText.equals(newStr)) {
			double value;
			value = parseValue(newStr, unitSuffix);
			if (extendedBox.isSelected() && value < 0) {
				((UnitSpinnerEditor) bottomSpinner.getEditor())
						.getTextField().setText(bottomText);
				return;
			}

			r1 = String.format("%.2f%s", value, unitSuffix);

			Dimensions pageSize = view.getLayer().getRootView().getSize();
			if(toUnit(value) + toUnit(margins.top) >= pageSize.height)
			{
				((UnitSpinnerEditor) bottomSpinner.getEditor())
						.getTextField().setText(bottomText);
				return;
			}
			
			rect = new Rect(margins);
			rect.bottom = value;

		
			applyMargins(4, toDisplayMargins(rect));
		}

	}

	/**
	 * Dispatches button, checkbox and combo actions. OK applies everything and sets result to 0
	 * before hiding; Cancel sets result to 1 and hides without calling applyChanges.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == okButton)
		{
			applyChanges();
			result = 0;
			setVisible(false);
		}
		else if(e.getSource() == cancelButton)
		{
			result = 1;
			setVisible(false);
		}
		else if(e.getSource() == extendedBox)
		{
			onExtendedChanged();
		}
		else if(e.getSource() == sameMarginsBox)
		{
			onSameMarginsToggled();
		}
		else if(e.getSource() == unitCombo)
		{
			installEscapeKey();
		}
	}

	/**
	 * Spinner model changes, such as arrow clicks, commit the edge whose spinner fired.
	 */
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == topSpinner)
		{
			commitTop();
		}
		else if(e.getSource() == leftSpinner)
		{
			commitLeft();
		}
		else if(e.getSource() == rightSpinner)
		{
			commitRight();
		}
		else if(e.getSource() == bottomSpinner)
		{
			commitBottom();
		}
	}

	/**
	 * Nothing happens on focus gain; typed text is committed only when focus is lost.
	 */
	public void focusGained(FocusEvent e) {
	}

	/**
	 * Focus leaving a spinner's text field commits that edge's typed text; the source is matched
	 * against each spinner's current editor field.
	 */
	public void focusLost(FocusEvent e) {
		if(e.getSource() == ((UnitSpinnerEditor) topSpinner
				.getEditor()).getTextField())
		{
			commitTopEdit();
		}
		else if(e.getSource() == ((UnitSpinnerEditor) leftSpinner
				.getEditor()).getTextField())
		{
			commitLeftEdit();
		}
		else if(e.getSource() == ((UnitSpinnerEditor) rightSpinner
				.getEditor()).getTextField())
		{
			commitRightEdit();
		}
		else if(e.getSource() == ((UnitSpinnerEditor) bottomSpinner
				.getEditor()).getTextField())
		{
			commitBottomEdit();
		}
	}
}
