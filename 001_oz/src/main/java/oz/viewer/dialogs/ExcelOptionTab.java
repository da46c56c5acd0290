/*
 * Builds a hand-placed stack of titled panels for spreadsheet export options and keeps each widget
 * in step with an ExcelSettings object. refreshView calls loadAll, which copies settings into the
 * widgets and then applies lock-outs. actionPerformed routes clicks to handlers that enable or
 * disable dependent controls, and applySettings calls writeSettings to copy widget state back. The
 * textValid flag, set while loading, decides which of two range setters writeSettings uses later.
 * Two methods reach into the parent's second component, so the tab must already sit in a container
 * whose second child is an ExcelOptionPanel when they run.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import app.ui.fontsize.FontSizeComboBox;
import app.ui.widget.AutoWidthComboBox;
import app.core.OZ;
import oz.util.FontNames;
import oz.viewer.resource.Messages;
import oz.viewer.resource.ResourceLoader;
import oz.viewer.settings2.ExcelSettings;
import oz.viewer.form.ViewerUtil;
import oz.viewer.util.ConsoleUtil;

/**
 * Options tab for spreadsheet export: widgets load from ExcelSettings in loadAll and write back
 * in writeSettings, so each control maps to a settings field that has little to do with its name.
 */
public class ExcelOptionTab extends OptionPanelBase implements ActionListener, FocusListener {
	private ExcelSettings settings;
	/**
	 * True when the range field holds the exclude range rather than the page range. loadPageRange
	 * sets it, and writeSettings reads it to choose between setExcludeRange and setPageRange2; it
	 * starts true, so a save without a prior load uses setExcludeRange.
	 */
	private boolean textValid;
	JRadioButton radioSheetAll;
	JRadioButton radioSheetOther;
	JCheckBox checkMerged;
	JRadioButton radioPageAll;
	JRadioButton radioPageRange;
	JRadioButton radioPageFirst;
	JRadioButton radioPageLast;
	public JCheckBox checkFitWidth;
	JComboBox sheetCombo;
	FontSizeComboBox pageCombo;
	JCheckBox checkPageRange;
	JTextField pageRangeField;
	JRadioButton radioRangeExcept;
	JRadioButton radioRangeOnly;
	JRadioButton radioRangeAll;
	JLabel rangeHint;
	JCheckBox checkZoom;
	JTextField zoomField;
	JCheckBox checkZoomFit;
	JCheckBox checkZoomOff;
	JSpinner marginTopSpinner;
	JSpinner marginBottomSpinner;
	/**
	 * Created only when isSinglePage is false and null otherwise, which is why writeSettings and
	 * loadOutline test isSinglePage before touching it.
	 */
	JCheckBox checkOutline;
	/**
	 * Extra width added to every panel and to the range hint: 130 for ja_JP and 0 elsewhere, so a
	 * panel is 365 + 130 = 495 pixels wide in Japanese.
	 */
	int labelOffset = 0;
	private boolean showSaveOnly;
	private boolean isSinglePage;
	private boolean isPdfMode;


	public ExcelOptionTab(ExcelSettings settings, boolean showSaveOnly,boolean isPdf,boolean isSinglePage) {
		super(3);
		this.settings = settings;
		this.isSinglePage = isSinglePage;
		this.showSaveOnly=showSaveOnly;
		this.isPdfMode=isPdf;
		textValid = true;
		if(ResourceLoader.language.equalsIgnoreCase("ja_JP"))
			this.labelOffset=130;
		else
			this.labelOffset=0;
		JPanel panel = new JPanel();

		panel.setLayout(null);
		panel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label1")));
		// Panels are placed one under another by hand, each y being the previous y plus its height
		// (0 + 80 = 80, 80 + 80 = 160, 160 + 45 = 205), so changing one height means shifting
		// every panel below it.
		panel.setBounds(7, 0, 365+labelOffset, 80);
		add(panel);

		ButtonGroup buttons = new ButtonGroup();
		radioSheetAll = new JRadioButton();
		radioSheetAll.addActionListener(this);
		radioSheetAll.setText(ViewerUtil.localize("excel.option.dlg.label2"));
		radioSheetAll.setBounds(23, 15, 200, 20);
		buttons.add(radioSheetAll);
		panel.add(radioSheetAll);

		radioSheetOther = new JRadioButton();
		radioSheetOther.addActionListener(this);
		radioSheetOther.setText(ViewerUtil.localize("excel.option.dlg.label3"));
		radioSheetOther.setBounds(23, 35, 250, 20);
		buttons.add(radioSheetOther);
		panel.add(radioSheetOther);

		checkMerged = new JCheckBox();
		checkMerged.addActionListener(this);
		checkMerged.setText(ViewerUtil.localize("excel.option.dlg.label4"));
		checkMerged.setBounds(46, 55, 230, 20);
		panel.add(checkMerged);

		JPanel panel2 = new JPanel();

		panel2.setLayout(null);
		panel2.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label5")));
		panel2.setBounds(7, 80, 365+labelOffset, 80);
		add(panel2);

		buttons = new ButtonGroup();
		radioPageAll = new JRadioButton();
		radioPageAll.addActionListener(this);
		radioPageAll.setText(ViewerUtil.localize("excel.option.dlg.label6"));
		radioPageAll.setBounds(23, 15, 200, 20);
		buttons.add(radioPageAll);
		panel2.add(radioPageAll);

		radioPageRange = new JRadioButton();
		radioPageRange.addActionListener(this);
		radioPageRange.setText(ViewerUtil.localize("excel.option.dlg.label7"));
		radioPageRange.setBounds(23, 35, 200, 20);
		buttons.add(radioPageRange);
		panel2.add(radioPageRange);

		// A fresh group keeps the first/last choice independent of the all/range choice; these two
		// buttons have no listener, so their state is read only in writeSettings.
		buttons = new ButtonGroup();
		radioPageFirst = new JRadioButton();
		radioPageFirst.setText(ViewerUtil.localize("excel.option.dlg.label8"));
		radioPageFirst.setBounds(46, 55, 150, 20);
		buttons.add(radioPageFirst);
		panel2.add(radioPageFirst);

		radioPageLast = new JRadioButton();
		radioPageLast.setText(ViewerUtil.localize("excel.option.dlg.label9"));
		radioPageLast.setBounds(196, 55, 150, 20);
		buttons.add(radioPageLast);
		panel2.add(radioPageLast);

		JPanel panel3 = new JPanel();

		panel3.setLayout(null);
		panel3.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label10")));
		panel3.setBounds(7, 160, 365+labelOffset, 45);
		add(panel3);

		checkFitWidth = new JCheckBox();
		checkFitWidth.addActionListener(this);
		checkFitWidth.setText(ViewerUtil.localize("excel.option.dlg.label11"));
		checkFitWidth.setBounds(13, 15, 300, 20);
		panel3.add(checkFitWidth);

		JPanel panel4 = new JPanel();

		panel4.setLayout(null);
		panel4.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label12")));
		panel4.setBounds(7, 205, 365+labelOffset, 45);
		add(panel4);

		// Editable so a name not in the list can be typed; writeSettings reads the editor text,
		// not the selected item.
		sheetCombo = new AutoWidthComboBox();
		sheetCombo.setBounds(70, 19, 150, 20);
		sheetCombo.setEditable(true);
		panel4.add(sheetCombo);

		JLabel label7 = new JLabel();
		label7.setText(ViewerUtil.localize("excel.option.dlg.label29"));
		label7.setLabelFor(sheetCombo);
		label7.setBounds(10, 15, 60, 20);
		panel4.add(label7);

		pageCombo = new FontSizeComboBox();
		pageCombo.setBounds(280, 19, 70, 20);
		pageCombo.setEditable(true);
		panel4.add(pageCombo);

		JLabel label8 = new JLabel();
		label8.setText(ViewerUtil.localize("excel.option.dlg.labe130"));
		label8.setLabelFor(pageCombo);
		label8.setBounds(230, 15, 50, 20);
		panel4.add(label8);

		JPanel panel5 = new JPanel();

		panel5.setLayout(null);
		panel5.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label14")));
		panel5.setBounds(7, 250, 365+labelOffset, 105);
		add(panel5);

		checkPageRange = new JCheckBox();
		checkPageRange.addActionListener(this);
		checkPageRange.setText(ViewerUtil.localize("excel.option.dlg.label15"));
		checkPageRange.setBounds(23, 15, 160, 20);
		panel5.add(checkPageRange);

		pageRangeField = new JTextField();
		pageRangeField.setBounds(28, 39, 150, 20);
		panel5.add(pageRangeField);

		ButtonGroup buttons2 = new ButtonGroup();
		radioRangeExcept = new JRadioButton();
		radioRangeExcept.setText(ViewerUtil.localize("excel.option.dlg.label16"));
		radioRangeExcept.setBounds(190, 12, 150, 17);
		buttons2.add(radioRangeExcept);
		panel5.add(radioRangeExcept);

		radioRangeOnly = new JRadioButton();
		radioRangeOnly.setText(ViewerUtil.localize("excel.option.dlg.label17"));
		radioRangeOnly.setBounds(190, 29, 150, 17);
		buttons2.add(radioRangeOnly);
		panel5.add(radioRangeOnly);

		radioRangeAll = new JRadioButton();
		radioRangeAll.setText(ViewerUtil.localize("excel.option.dlg.label18"));
		radioRangeAll.setBounds(190, 46, 150, 17);
		buttons2.add(radioRangeAll);
		panel5.add(radioRangeAll);

		// Text is filled by loadPageRange with a different message depending on which range was
		// loaded.
		rangeHint = new JLabel();

		rangeHint.setBounds(28, 60, 320+labelOffset, 40);
		panel5.add(rangeHint);

		JPanel panel6 = new JPanel();

		panel6.setLayout(null);
		panel6.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label19")));
		panel6.setBounds(7, 355, 365+labelOffset, 85);
		add(panel6);

		checkZoom = new JCheckBox();
		checkZoom.addActionListener(this);
		checkZoom.setText(ViewerUtil.localize("excel.option.dlg.label20"));
		checkZoom.setBounds(23, 14, 245, 20);
		panel6.add(checkZoom);

		zoomField = new JTextField();
		zoomField.setBounds(270, 16, 85, 20);
		panel6.add(zoomField);

		checkZoomFit = new JCheckBox();
		checkZoomFit.setText(ViewerUtil.localize("excel.option.dlg.label21"));
		checkZoomFit.setBounds(46, 37, 270, 20);
		panel6.add(checkZoomFit);

		checkZoomOff = new JCheckBox();
		checkZoomOff.addActionListener(this);
		checkZoomOff.setText(ViewerUtil.localize("excel.option.dlg.label28"));
		checkZoomOff.setBounds(23, 61, 240, 20);
		panel6.add(checkZoomOff);

		JPanel panel7 = new JPanel();

		panel7.setLayout(null);
		panel7.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label25")));
		panel7.setBounds(7, 440, 365+labelOffset, 45);
		add(panel7);

		marginTopSpinner = new JSpinner();
		marginTopSpinner.setBounds(50, 16, 40, 20);
		panel7.add(marginTopSpinner);

		JLabel label11 = new JLabel();
		label11.setLabelFor(marginTopSpinner);
		label11.setText(ViewerUtil.localize("excel.option.dlg.label23-1"));
		label11.setBounds(10, 16, 40, 20);
		panel7.add(label11);

		JLabel label12 = new JLabel();
		label12.setLabelFor(marginTopSpinner);
		label12.setText(ViewerUtil.localize("pt"));
		label12.setBounds(94, 16, 20, 20);
		panel7.add(label12);

		marginBottomSpinner = new JSpinner();
		marginBottomSpinner.setBounds(161, 16, 40, 20);
		panel7.add(marginBottomSpinner);

		JLabel label13 = new JLabel();
		label13.setLabelFor(marginBottomSpinner);
		label13.setText(ViewerUtil.localize("excel.option.dlg.label24-1"));
		label13.setBounds(115, 16, 37, 20);
		panel7.add(label13);

		JLabel label14 = new JLabel();
		label14.setLabelFor(marginBottomSpinner);
		label14.setText(ViewerUtil.localize("pt"));
		label14.setBounds(203, 16, 20, 20);
		panel7.add(label14);

		if (!isSinglePage) {
			JPanel panel8 = new JPanel();
			panel8.setLayout(null);
			panel8.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label26")));
			panel8.setBounds(7, 485, 365+labelOffset, 45);
			add(panel8);

			checkOutline = new JCheckBox();
			checkOutline.addActionListener(this);
			checkOutline.setText(ViewerUtil.localize("excel.option.dlg.label27"));
			checkOutline.setBounds(23, 15, 320, 20);
			panel8.add(checkOutline);
		}

		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setMaximum(Integer.MAX_VALUE);
		model.setMinimum(0);
		model.setValue(1);

		// The margin spinners accept 0 to 100 and start at 1. writeSettings casts their values to
		// Integer, so these models must keep Integer values.
		SpinnerNumberModel model2 = new SpinnerNumberModel();
		model2.setMaximum(100);
		model2.setMinimum(0);
		model2.setValue(1);
		marginTopSpinner.setModel(model2);
		marginTopSpinner.updateUI();

		SpinnerNumberModel model3 = new SpinnerNumberModel();
		model3.setMaximum(100);
		model3.setMinimum(0);
		model3.setValue(1);
		marginBottomSpinner.setModel(model3);
		marginBottomSpinner.updateUI();
	}




	@Override
	public boolean applySettings() {
		onChange(true);
		// Returns false when writeSettings rejects the range text, true otherwise.
		if(!writeSettings()){
			return false;
		}
		return true;
	}
	public void onChange(boolean avoidFont) {

	}


	@Override
	protected String getTabTitle() {
		// Save-only mode wins over PDF mode; the localized spreadsheet title is used only when
		// both flags are false.
		if (showSaveOnly)
			return Messages.getMessage("62029");
		else if(isPdfMode)
			return Messages.getMessage("62040");
		else
			return ViewerUtil.localize("excel.option.dlg.tab.title2");
	}


	@Override
	protected void refreshView() {
		loadAll();
	}


	/**
	 * Choosing the all-in-one sheet option enables fit-width and the margin spinners, whose values
	 * writeSettings stores only for layout style 1, and locks the merged box, which belongs to the
	 * other option.
	 */
	void onSheetOptionChanged() {
		onChange(true);
		if (radioSheetAll.isSelected()) {
			checkFitWidth.setEnabled(true);
			checkMerged.setEnabled(false);
			marginTopSpinner.setEnabled(true);
			marginBottomSpinner.setEnabled(true);
		}
	}

	void onOptionCChanged() {

	}

	/**
	 * Mirror of onSheetOptionChanged for the other sheet option: it enables the merged box and
	 * locks fit-width and the margins.
	 */
	void onOptionBChanged() {
		onChange(true);
		if (radioSheetOther.isSelected()) {
			checkFitWidth.setEnabled(false);
			checkMerged.setEnabled(true);
			marginTopSpinner.setEnabled(false);
			marginBottomSpinner.setEnabled(false);
		}
	}

	/**
	 * The first/last pair matters only in range mode, because writeSettings writes a column order
	 * only when radioPageAll is not selected.
	 */
	void onRangeEnabledChanged() {
		onChange(true);
		if (radioPageRange.isSelected()) {
			radioPageFirst.setEnabled(true);
			radioPageLast.setEnabled(true);
		}
	}

	/**
	 * Switching to all pages locks the first/last pair, but their selection is kept and reused if
	 * range mode is picked again.
	 */
	void onOptionDChanged() {
		onChange(true);
		if (radioPageAll.isSelected()) {
			radioPageFirst.setEnabled(false);
			radioPageLast.setEnabled(false);
		}
	}

	/**
	 * Order matters: applyEnableState runs after the loaders so its lock-outs override the enable
	 * states they set, and loadOutline runs last because it reaches into the parent.
	 */
	void loadAll() {
		loadOutputMode();
		loadPageMode();
		loadSheetList();
		loadPageRange();
		loadPageOptions();
		loadMargins();
		applyEnableState();
		loadOutline();
	}

	/**
	 * Layout style 1 selects the all-in-one option, 2 the other option with merged ticked, and 3
	 * the other option with merged cleared; any other value leaves the radios untouched.
	 * writeSettings reverses this, so 2 and 3 round-trip through checkMerged.
	 */
	void loadOutputMode() {
		if(settings!=null) {
			if (settings.getLayoutStyle() == 1) {
				radioSheetAll.setSelected(true);
				checkFitWidth.setEnabled(true);
				checkMerged.setEnabled(false);
			} else if (settings.getLayoutStyle() == 2) {
				radioSheetOther.setSelected(true);
				checkMerged.setSelected(true);
				checkMerged.setEnabled(true);
				checkFitWidth.setEnabled(false);

			} else if (settings.getLayoutStyle() == 3) {
				radioSheetOther.setSelected(true);
				checkMerged.setSelected(false);
				checkMerged.setEnabled(true);
				checkFitWidth.setEnabled(false);

			}
		}
	}

	/**
	 * Sheet layout 2 selects all pages and any other value selects range mode. Column order 2
	 * selects first and anything else selects last, matching writeSettings, which stores 1 for
	 * last and 2 for first.
	 */
	void loadPageMode() {
		if(settings!=null) {
			if (settings.getSheetLayout() == 2) {
				radioPageAll.setSelected(true);
				radioPageFirst.setEnabled(false);
				radioPageLast.setEnabled(false);
			} else {
				radioPageRange.setSelected(true);
				radioPageFirst.setEnabled(true);
				radioPageLast.setEnabled(true);
			}

			if (settings.getColumnOrder() == 2) {
				radioPageFirst.setSelected(true);
			} else {
				radioPageLast.setSelected(true);
			}

			if (settings.isShowSummary()) {
				checkFitWidth.setSelected(true);
			} else {
				checkFitWidth.setSelected(false);
			}
		}
	}

	/**
	 * Fills the name combo with a blank entry followed by FontNames.getNames(), so index 0 is the
	 * blank. With caption override on, it selects the stored caption if listed, else the
	 * ConsoleUtil value if listed, else the blank. Unlike the other loaders it reads settings
	 * without a null check, so settings must be non-null by now.
	 */
	void loadSheetList() {
		List current = FontNames.getNames();
		Iterator iterator = current.iterator();
		sheetCombo.addItem("");
		while (iterator.hasNext()) {
			sheetCombo.addItem(iterator.next());
		}
		if (settings.isCaptionOverride()) {
			if (current.contains(settings.getCaption())) {
				ViewerUtil.selectExactMatch(sheetCombo, -1, settings.getCaption());
			} else if (current.contains(ConsoleUtil.getBIRTProperty())) {
				ViewerUtil.selectExactMatch(sheetCombo, -1, ConsoleUtil.getBIRTProperty());
			} else if (sheetCombo.getItemCount() > 0) {
				sheetCombo.setSelectedIndex(0);
			}
		} else {
			if (sheetCombo.getItemCount() > 0) {
				sheetCombo.setSelectedIndex(0);
			}
		}

		// A max-lines value above zero is shown as its decimal text. A value such as 37 that
		// fillSizes did not supply is appended first so it can be selected, while zero or less
		// leaves the blank entry selected.
		pageCombo.addItem("");
		pageCombo.fillSizes();
		pageCombo.setSelectedIndex(0);
		int number = settings.getMaxLines();
		if (number > 0) {
			String value = "" + number;

			if (ViewerUtil.findExactMatch(pageCombo, 0, value) == -1) {
				pageCombo.addItem(value);
			}
			ViewerUtil.selectExactMatch(pageCombo, -1, value);
		}

	}

	/**
	 * A non-empty page range takes precedence: it fills the field, shows message 4 and clears
	 * textValid. Otherwise the exclude range fills the field, with message 5 and textValid true.
	 * The range box follows isCompacted and enables or locks the field and the three mode radios
	 * with it.
	 */
	void loadPageRange() {
		if(settings!=null) {
			String text = Messages.getMessage("5");
			if (!OZ.isNullOrEmptyText(settings.getPageRange())) {
				pageRangeField.setText(settings.getPageRange());
				text = Messages.getMessage("4");
				textValid = false;
			} else {
				pageRangeField.setText(settings.getExcludeRange());
				textValid = true;
			}
			rangeHint.setText(text);
			if (settings.getPageMode() == "firstpageexcept") {
				radioRangeExcept.setSelected(true);
			} else if (settings.getPageMode() == "firstpageonly") {
				radioRangeOnly.setSelected(true);
			} else {
				radioRangeAll.setSelected(true);
			}
			if (settings.isCompacted()) {

				checkPageRange.setSelected(true);
				pageRangeField.setEnabled(true);
				radioRangeExcept.setEnabled(true);
				radioRangeOnly.setEnabled(true);
				radioRangeAll.setEnabled(true);

			} else {
				checkPageRange.setSelected(false);
				pageRangeField.setEnabled(false);
				radioRangeExcept.setEnabled(false);
				radioRangeOnly.setEnabled(false);
				radioRangeAll.setEnabled(false);

			}
		}
	}

	/**
	 * checkZoom and checkZoomOff act as exclusive options: turning zoom on clears the off box, and
	 * turning it off clears fit. The field and the fit box follow checkZoom either way.
	 */
	void onZoomToggled() {
		boolean enabled = checkZoom.isSelected();
		if (enabled) {
			checkZoomOff.setSelected(false);
		} else {
			checkZoomFit.setSelected(false);
		}
		zoomField.setEnabled(enabled);
		checkZoomFit.setEnabled(enabled);
	}

	/**
	 * Only the selecting edge does anything, so unchecking the off box leaves the zoom field and
	 * the fit box locked until checkZoom is ticked again.
	 */
	void onZoomOffToggled() {
		if (checkZoomOff.isSelected()) {
			checkZoom.setSelected(false);
			checkZoomFit.setSelected(false);
			zoomField.setEnabled(false);
			checkZoomFit.setEnabled(false);
		}
	}

	/**
	 * The field and the three mode radios keep their values while locked, but with the box cleared
	 * writeSettings ignores the field and stores an empty page range.
	 */
	void onRangeCheckChanged() {
		if (checkPageRange.isSelected()) {
			pageRangeField.setEnabled(true);
			radioRangeExcept.setEnabled(true);
			radioRangeOnly.setEnabled(true);
			radioRangeAll.setEnabled(true);
		} else {
			pageRangeField.setEnabled(false);
			radioRangeExcept.setEnabled(false);
			radioRangeOnly.setEnabled(false);
			radioRangeAll.setEnabled(false);
		}
	}

	/**
	 * Despite its name this handles checkFitWidth. Ticking it clears and locks overrideCheck on
	 * the parent's ExcelOptionPanel; unticking only unlocks it and does not restore the earlier
	 * selection. If the parent's second child is not an ExcelOptionPanel, the cast throws.
	 */
	void onOutlineToggled() {
		// the second tab of the parent holds the option that conflicts with this one
		if (checkFitWidth.isSelected()) {
			((ExcelOptionPanel)getParent().getComponent(1)).overrideCheck.setEnabled(false);
			((ExcelOptionPanel)getParent().getComponent(1)).overrideCheck.setSelected(false);
		} else {
			((ExcelOptionPanel)getParent().getComponent(1)).overrideCheck.setEnabled(true);
		}
	}

	/**
	 * Flags are checked in order of precedence: break-on-group ticks the off box, else format-only
	 * ticks zoom, else repeat-header alone ticks zoom with fit, and with none set zoom is cleared.
	 * Repeat-header also ticks fit in the first two cases. The zoom field always receives the
	 * stored number format, locked or not.
	 */
	void loadPageOptions() {
		if(settings!=null) {
			if (settings.isBreakOnGroup()) {
				checkZoomOff.setSelected(true);
				zoomField.setEnabled(false);
				checkZoomFit.setEnabled(false);
				if (settings.isRepeatHeader()) {
					checkZoomFit.setSelected(true);
				}
			} else if (settings.isFormatOnly()) {
				checkZoom.setSelected(true);
				zoomField.setEnabled(true);
				checkZoomFit.setEnabled(true);
				if (settings.isRepeatHeader()) {
					checkZoomFit.setSelected(true);
				}
			} else if (settings.isRepeatHeader()) {
				checkZoom.setSelected(true);
				checkZoomFit.setEnabled(true);
				checkZoomFit.setSelected(true);
			} else {
				checkZoom.setSelected(false);
				zoomField.setEnabled(false);
				checkZoomFit.setEnabled(false);
			}
			zoomField.setText(settings.getNumberFormat());
		}
	}

	/**
	 * Scale values load only for layout style 1, the same case in which writeSettings stores them;
	 * any other style just locks the spinners.
	 */
	void loadMargins() {
		if(settings!=null) {
			if (settings.getLayoutStyle() == 1) {

				marginTopSpinner.setValue(settings.getScaleX());
				marginBottomSpinner.setValue(settings.getScaleY());
			} else {
				marginTopSpinner.setEnabled(false);
				marginBottomSpinner.setEnabled(false);
			}
		}
	}

	/**
	 * Copies widget state into settings in a fixed order and returns false only when a range
	 * setter rejects the text. Settings written before that point, such as layout and caption,
	 * keep their new values, and the later ones are left as they were.
	 */
	boolean writeSettings() {
		if (radioSheetAll.isSelected()) {
			settings.setLayoutStyle(1);
		} else if (checkMerged.isSelected()) {
			settings.setLayoutStyle(2);
		} else {
			settings.setLayoutStyle(3);
		}
		if (radioPageAll.isSelected()) {
			settings.setSheetLayout(2);
		} else {
			settings.setSheetLayout(1);
			if (radioPageLast.isSelected()) {
				settings.setColumnOrder(1);
			} else {
				settings.setColumnOrder(2);
			}
		}
		// Both combos are read from their editor text, so a typed value counts even if it was
		// never added as an item. An empty caption passes false as the second argument.
		String title = ((JTextField) sheetCombo.getEditor().getEditorComponent()).getText();
		settings.setCaption(title, !OZ.isNullOrEmptyText(title));
		String s = ((JTextField) pageCombo.getEditor().getEditorComponent()).getText();
		settings.applyMaxLines(s);

		if (checkPageRange.isSelected()) {
			String range = pageRangeField.getText();
			// The textValid value from loadPageRange picks the setter: text loaded from the page
			// range is saved back through setPageRange2, and anything else through
			// setExcludeRange.
			if (textValid) {
				if (!settings.setExcludeRange(range)) {
					return false;
				}
			} else if (!settings.setPageRange2(range)) {
				return false;
			}
			settings.setCompacted(true);
		} else {
			settings.setPageRange2("");
			settings.setCompacted(false);
		}
		// These three strings are the page-mode values this tab writes; when neither of the first
		// two radios is selected, allpage is stored.
		if (radioRangeExcept.isSelected()) {
			settings.setPageMode("firstpageexcept");
		} else if (radioRangeOnly.isSelected()) {
			settings.setPageMode("firstpageonly");
		} else {
			settings.setPageMode("allpage");
		}
		if (checkFitWidth.isSelected()) {
			settings.setShowSummary(true);
		} else {
			settings.setShowSummary(false);
		}

		// The number format is saved together with the zoom box state as its second argument, even
		// while the field is locked.
		String s1 = zoomField.getText();
		settings.setNumberFormat(s1, checkZoom.isSelected());
		settings.setRepeatHeader(checkZoomFit.isSelected());
		boolean selected = checkZoomOff.isSelected();
		settings.setBreakOnGroup(selected);

		if (radioSheetAll.isSelected()) {
			int x = (Integer) marginTopSpinner.getValue();
			int y = (Integer) marginBottomSpinner.getValue();
			settings.setScale(x, y);
		}
		if(!isSinglePage) {
			settings.setWrapText2(checkOutline.isSelected());
		}
		return true;

	}


	/**
	 * When settings has a header, nearly every control is locked; the three range-mode radios, the
	 * zoom field and the outline box are left as the loaders set them. Nothing is unlocked when
	 * there is no header.
	 */
	void applyEnableState() {
		if(settings!=null && settings.hasHeader()){
             sheetCombo.setEnabled(false);
			 pageCombo.setEnabled(false);
			 checkPageRange.setEnabled(false);
			 pageRangeField.setEnabled(false);
			 checkZoom.setEnabled(false);
			 checkZoomOff.setEnabled(false);
			 checkZoomFit.setEnabled(false);
			 radioPageAll.setEnabled(false);
			 radioPageRange.setEnabled(false);
			 radioPageFirst.setEnabled(false);
			 radioPageLast.setEnabled(false);
			 checkFitWidth.setEnabled(false);
			 radioSheetAll.setEnabled(false);
			 checkMerged.setEnabled(false);
			 radioSheetOther.setEnabled(false);
			 marginTopSpinner.setEnabled(false);
			  marginBottomSpinner.setEnabled(false);
		}
	}


	/**
	 * Only ever ticks the outline box and never clears it. It also copies isPrintHeadings into
	 * fitWidthCheck on the parent's second child, which must be an ExcelOptionPanel.
	 */
	void loadOutline() {
		if(settings!=null) {
			if (!isSinglePage&&settings.isWrapText2())
				checkOutline.setSelected(true);
			((ExcelOptionPanel)getParent().getComponent(1)).fitWidthCheck.setSelected(settings.isPrintHeadings());
		}
	}

	/**
	 * Dispatches by comparing the event source with each widget. Controls that have no listener,
	 * such as the first/last and range-mode radios, never reach here.
	 */
	public void actionPerformed(ActionEvent e) {
		if (radioSheetAll == e.getSource()) {
			onSheetOptionChanged();
		} else if (checkMerged == e.getSource()) {
			onOptionCChanged();
		} else if (radioSheetOther == e.getSource()) {
			onOptionBChanged();
		} else if (radioPageAll == e.getSource()) {
			onOptionDChanged();
		} else if (radioPageRange == e.getSource()) {
			onRangeEnabledChanged();
		} else if (checkPageRange == e.getSource()) {
			onRangeCheckChanged();
		} else if (checkZoom == e.getSource()) {
			onZoomToggled();
		}else if (checkFitWidth == e.getSource()) {
			onOutlineToggled();
		}  else if (checkZoomOff == e.getSource()) {
			onZoomOffToggled();
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {

	}


}
