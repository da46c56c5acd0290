/*
 * Modal print dialog that shows printer, orientation, multi-document, page range, copies and paper
 * choices and prints the report through a PrintController. attach must supply the PageManager and
 * PrintOptions first; isEscapable then loads the printer list, paper list and other controls from
 * those options. onPrint checks suspension, permissions and the range, optionally asks for a .prn
 * file, and picks a deferred, immediate, batch, large-bundle or per-document path; the print paths
 * call applySettings, which writes the controls back into the options and session. The session is
 * disposed after printing or in dispose unless the printer is busy or printing was deferred or
 * batched.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.core.BarcodeException;
import app.ui.widget.AutoWidthComboBox;
import common.io.vfs.VirtualFile;
import app.core.Disposable;
import app.core.EscapeDialog;
import app.core.IntSize;
import app.core.OZ;
import app.core.ObjectList;
import app.core.Point2;
import app.client.shape.ReportPage;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.print.PaperSizes;
import oz.viewer.print.PrintController;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.PageSettings;
import oz.viewer.settings2.PrintOptions;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.ViewerSettings;
import javax.swing.filechooser.FileNameExtensionFilter;
import oz.viewer.form.ViewerUtil;
import oz.viewer.util.JsonArrayBuilder;
import oz.viewer.util.JsonObjectBuilder;
import oz.viewer.util.NumberUtil;

/**
 * actionPerformed dispatches by source for the buttons, radio buttons, checkboxes and combos that
 * register this dialog; stateChanged receives the copies spinner's changes.
 */
public class PrintDialog extends EscapeDialog implements  ActionListener, ChangeListener, Disposable {

	/**
	 * Page manager for the current report, set by attach; supplies page state and counts,
	 * readiness, and the batch and deferred print calls.
	 */
	public PageManager job;
	/**
	 * Print options set by attach; read when the controls are initialised and written back by
	 * applySettings and the range and paper helpers.
	 */
	public PrintOptions settings;
	/**
	 * Copied from settings.isSaved at the end of loadPaperList.
	 */
	public boolean settingsSaved;	
	/**
	 * Batch mode: print routes to printBatch, the deferred path is skipped, and dispose does not
	 * dispose the session.
	 */
	public boolean batch;
	public boolean multiDocument;	
		
	/**
	 * Kept as text, starting at "2"; applySettings parses it into setPagesInOneValue, while the
	 * copy count itself comes from copiesSpinner.
	 */
	public String copies;
	/**
	 * Last value passed to setControlsEnabled, handed on to the advanced option dialog.
	 */
	public boolean optionsEnabled;
			
	/**
	 * Adjust-to-paper option: initRangeOptions sets it from settings.isAdjust and applySettings
	 * writes it back.
	 */
	public JCheckBox paperCheck;
			
	/**
	 * Designed-paper text shown in paperSetupField; syncPaperField moves it either way.
	 */
	private String savedPaper;

	/**
	 * Mirrors paperCheck after each click (true until the first one) and is returned by
	 * isAdjustChecked.
	 */
	private boolean checkedForShow;
	/**
	 * Drives whether pageRangeField is enabled; the custom-range button sets it and the other
	 * range buttons clear it.
	 */
	private boolean rangeEnabled;

	/**
	 * Number of open documents that are not auto-fit, counted in isEscapable; the multi-document
	 * checkbox can be enabled only when it exceeds one.
	 */
	private int printerCount;

	/**
	 * Combo entry standing for the report's own mixed paper sizes, built by loadPaperList when the
	 * session reports mixed paper and empty until then. Selecting it disables orientation and
	 * makes applySettings pass "By Report Option". While empty it also equals the empty text
	 * getSelectedPaper returns when no paper is selected.
	 */
	private String reportLabel = "";
	/**
	 * Localised entries loaded in isEscapable and placed before the catalog papers;
	 * applyPaperSelection treats both specially.
	 */
	private String defaultLabel = "";
	private String otherLabel = "";

	/**
	 * Set when printing is handed to printDeferred, so dispose leaves the session alone.
	 */
	private boolean deferred;
	
	/**
	 * Print session created in the constructor and initialised by attach; shared with the paper
	 * setup and option dialogs. printNow nulls it after disposing it.
	 */
	private PrintController printerSession;
	private ReportController viewer;
	
	
	private JRadioButton allPagesButton;
	
	private JRadioButton portraitButton;
	private JRadioButton landscapeButton;
	
	private JRadioButton oddPagesButton;
	private JRadioButton selectionButton;
	
	private JRadioButton customRangeButton;
	private JTextField pageRangeField;
	
	private AutoWidthComboBox paperCombo;
	
	private JComboBox printerCombo;
	private JButton optionsButton;
	private JCheckBox multiDocBox;
	private JCheckBox collateBox;
	private JCheckBox reverseBox;
	private JCheckBox fileBox;
	
	private JSpinner copiesSpinner;
	
	private JButton settingsButton;
	private JTextField paperSetupField;
	
	private JButton okButton;
	private JButton cancelButton;
	
	public PrintDialog() {
		this(false, null);
	}

	/**
	 * Builds the fixed-position layout; printer, paper and range values are filled in isEscapable
	 * after attach. poViewer must be non-null because its frame is read first. The print-to-file
	 * checkbox gets no listener; its state is read in choosePrintFile.
	 */
	public PrintDialog(boolean pbBatch, ReportController poViewer) {
		super(poViewer.frame);

		viewer = poViewer;
		savedPaper = "";

		viewer = poViewer;
		settings = null;
		job = null;

		printerSession = new PrintController(true, viewer);

		settingsSaved = false;
		rangeEnabled = false;
		batch = pbBatch;
		multiDocument = false;

		optionsEnabled = true;
		copies = "2";
		deferred = false;
		printerCount = 0;
		checkedForShow = true;

		setModal(true);
		setResizable(false);
		setLayout(null);
		
		setTitle(ViewerUtil.localize("print.text"));
		setSize(500, 395);

		ViewerUtil.centerOnContainer(viewer, this);
		
		JPanel printerOptionPanel = new JPanel();
		printerOptionPanel.setLayout(null);
		printerOptionPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("printer.text")));
		printerOptionPanel.setBounds(7, 5, 480, 70);
		add(printerOptionPanel);
		
		printerCombo = new AutoWidthComboBox();
		printerCombo.setBounds(80, 17, 380, 20);
		printerOptionPanel.add(printerCombo);
		JLabel nameLabel = new JLabel();
		
		nameLabel.setText(ViewerUtil.localize("name.text"));
		nameLabel.setLabelFor(printerCombo);
		nameLabel.setBounds(17, 17, 60, 20);
		printerOptionPanel.add(nameLabel);

		fileBox = new JCheckBox();
		fileBox.setText(ViewerUtil.localize("1166_1"));
		fileBox.setBounds(350, 40, 120, 20);

		printerOptionPanel.add(fileBox);
				
		JPanel directionOptionPanel = new JPanel();
		directionOptionPanel.setLayout(null);
		directionOptionPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("paper.direction.text")));
		directionOptionPanel.setBounds(7, 80, 235, 50);
		add(directionOptionPanel);
		
		ButtonGroup directionGroup = new ButtonGroup();
		portraitButton = new JRadioButton();
		portraitButton.setText(ViewerUtil.localize("1236"));
		portraitButton.setBounds(15, 20, 100, 20);
		directionGroup.add(portraitButton);
		directionOptionPanel.add(portraitButton);

		landscapeButton = new JRadioButton(); 
		landscapeButton.setText(ViewerUtil.localize("1237"));
		landscapeButton.setBounds(125, 20, 100, 20);
		directionGroup.add(landscapeButton);
		directionOptionPanel.add(landscapeButton);
		
		JPanel multiDocOptionPanel = new JPanel();
		multiDocOptionPanel.setLayout(null);
		multiDocOptionPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("multi.document.text")));
		multiDocOptionPanel.setBounds(7, 140, 235, 50);
		add(multiDocOptionPanel);

		multiDocBox = new JCheckBox();
		multiDocBox.addActionListener(this);
		multiDocBox.setText(ViewerUtil.localize("1027"));
		multiDocBox.setBounds(15, 20, 200, 20);
		// Starts disabled; initRangeOptions enables it when more than one document qualifies.
		multiDocBox.setEnabled(false);
		multiDocOptionPanel.add(multiDocBox);

		JPanel rangeOptionPanel = new JPanel();
		rangeOptionPanel.setLayout(null);
		rangeOptionPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("print.range.text")));
		rangeOptionPanel.setBounds(7, 195, 235, 135);
		add(rangeOptionPanel);

		ButtonGroup rangeGroup = new ButtonGroup();
		allPagesButton = new JRadioButton();
		allPagesButton.addActionListener(this);
		allPagesButton.setText(ViewerUtil.localize("1028"));
		allPagesButton.setBounds(15, 20, 80, 20);
		rangeGroup.add(allPagesButton);
		rangeOptionPanel.add(allPagesButton);
		
		oddPagesButton = new JRadioButton();
		oddPagesButton.addActionListener(this);
		oddPagesButton.setText(ViewerUtil.localize("1081"));
		oddPagesButton.setBounds(100, 20, 130, 20);
		rangeGroup.add(oddPagesButton);
		rangeOptionPanel.add(oddPagesButton);

		selectionButton = new JRadioButton();
		selectionButton.addActionListener(this);
		selectionButton.setText(ViewerUtil.localize("1082"));
		selectionButton.setBounds(15, 45, 120, 20);
		rangeGroup.add(selectionButton);
		rangeOptionPanel.add(selectionButton);

		customRangeButton = new JRadioButton();
		customRangeButton.addActionListener(this);
		customRangeButton.setText(ViewerUtil.localize("1031"));
		customRangeButton.setBounds(15, 70, 120, 20);
		rangeGroup.add(customRangeButton);
		rangeOptionPanel.add(customRangeButton);
		
		pageRangeField = new JTextField();
		pageRangeField.setBounds(140, 70, 85, 20);
		rangeOptionPanel.add(pageRangeField);

		JLabel pageRangeInfo = new JLabel();
		pageRangeInfo.setText(ViewerUtil.localize("page.range.detail.text1"));
		pageRangeInfo.setBounds(10, 90, 215, 13);
		rangeOptionPanel.add(pageRangeInfo);

		pageRangeInfo = new JLabel();
		pageRangeInfo.setText(ViewerUtil.localize("page.range.detail.text2"));
		pageRangeInfo.setBounds(10, 103, 215, 13);
		rangeOptionPanel.add(pageRangeInfo);

		pageRangeInfo = new JLabel();
		pageRangeInfo.setText(ViewerUtil.localize("page.range.detail.text3"));
		pageRangeInfo.setBounds(10, 116, 215, 13);
		rangeOptionPanel.add(pageRangeInfo);
		
		JPanel objCopiesPanel = new JPanel();
		objCopiesPanel.setLayout(null);
		objCopiesPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("print.number.count.text")));
		objCopiesPanel.setBounds(252, 80, 235, 110);
		add(objCopiesPanel);

		copiesSpinner = new JSpinner();
		copiesSpinner.addChangeListener(this);
		copiesSpinner.setBounds(90, 25, 70, 20);
		objCopiesPanel.add(copiesSpinner);

		JLabel objNumberOfCopiesLabel = new JLabel();
		objNumberOfCopiesLabel.setText(ViewerUtil.localize("number.count.text"));
		objNumberOfCopiesLabel.setLabelFor(copiesSpinner);
		objNumberOfCopiesLabel.setBounds(15, 25, 60, 20);
		objCopiesPanel.add(objNumberOfCopiesLabel);

		objNumberOfCopiesLabel = new JLabel();
		objNumberOfCopiesLabel.setText(ViewerUtil.localize("count.text"));
		objNumberOfCopiesLabel.setLabelFor(copiesSpinner);
		objNumberOfCopiesLabel.setBounds(180, 25, 60, 20);
		objCopiesPanel.add(objNumberOfCopiesLabel);

		collateBox = new JCheckBox();
		collateBox.addActionListener(this);
		collateBox.setText(ViewerUtil.localize("1038"));
		collateBox.setBounds(60, 50, 170, 20);
		objCopiesPanel.add(collateBox);

		reverseBox = new JCheckBox();
		reverseBox.addActionListener(this);
		reverseBox.setText(ViewerUtil.localize("1039"));
		reverseBox.setBounds(60, 75, 170, 20);
		objCopiesPanel.add(reverseBox);
		
		JPanel pageSetupDisplayPanel = new JPanel();
		pageSetupDisplayPanel.setLayout(null);
		pageSetupDisplayPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("paper.setup.text")));
		pageSetupDisplayPanel.setBounds(252, 195, 235, 135);
		add(pageSetupDisplayPanel);

		paperSetupField = new JTextField();
		// Display only: shows the designed paper name held in savedPaper.
		paperSetupField.setEnabled(false);
		paperSetupField.setEditable(false);
		
		paperSetupField.setBounds(110, 20, 112, 20);
		pageSetupDisplayPanel.add(paperSetupField);
		
		JLabel desingPaperLabel = new JLabel();
		desingPaperLabel.setText(ViewerUtil.localize("desing.paper.text"));
		desingPaperLabel.setLabelFor(paperSetupField);
		desingPaperLabel.setBounds(15, 20, 90, 20);
		pageSetupDisplayPanel.add(desingPaperLabel);

		paperCombo = new AutoWidthComboBox();
		paperCombo.addActionListener(this);
		paperCombo.setBounds(15, 60, 112, 20);
		pageSetupDisplayPanel.add(paperCombo);

		JLabel possiblePaperLabel = new JLabel();
		possiblePaperLabel.setText(ViewerUtil.localize("print.possible.paper.text"));
		possiblePaperLabel.setLabelFor(paperCombo);
		possiblePaperLabel.setBounds(15, 40, 90, 20);
		pageSetupDisplayPanel.add(possiblePaperLabel);

		settingsButton = new JButton();
		settingsButton.addActionListener(this);
		settingsButton.setText(ViewerUtil.localize("1035"));
		settingsButton.setBounds(133, 60, 82, 20);
		pageSetupDisplayPanel.add(settingsButton);

		paperCheck = new JCheckBox();
		paperCheck.addActionListener(this);
		paperCheck.setText(ViewerUtil.localize("1051"));
		paperCheck.setBounds(13, 84, 150, 20);
		pageSetupDisplayPanel.add(paperCheck);
		
		optionsButton = new JButton();
		optionsButton.addActionListener(this);
		optionsButton.setText(ViewerUtil.localize("option.text"));
		optionsButton.setBounds(8, 335, 80, 25);
		add(optionsButton);
		
		okButton = new JButton();
		okButton.addActionListener(this);
		okButton.setText(Messages.getMessage("60014"));
		okButton.setBounds(306, 335, 80, 25);
		add(okButton);
		
		cancelButton = new JButton();
		cancelButton.addActionListener(this);
		cancelButton.setText(Messages.getMessage("60015"));
		cancelButton.setBounds(406, 335, 80, 25);
		add(cancelButton);

		// Enter presses OK, which runs onPrint.
		getRootPane().setDefaultButton(okButton);
	}
	
	/**
	 * true stores the field text in savedPaper; false shows savedPaper in the field, as
	 * updateReverseBox, loadPrinterList and refreshPaper do.
	 */
	public void syncPaperField(boolean sync) {
		if (sync) {
			savedPaper = paperSetupField.getText();
		} else {
			paperSetupField.setText(savedPaper);
		}
	}

	/**
	 * Loads the two paper labels and the copies spinner, counts documents that are not auto-fit,
	 * then fills the controls and returns true. attach must have run, or initControls returns
	 * leaving the controls unfilled.
	 */
	@Override
	protected boolean isEscapable() {
		defaultLabel = Messages.getMessage("61016");
		otherLabel = Messages.getMessage("61018");
		
		initCopiesSpinner();

		printerCount = 0;
		if ((viewer.pageList != null)) {
			for (int liLoop = 0; liLoop < viewer.pageList.getCount(); liLoop++) {
				if (!viewer.getReport(liLoop).isAutoFit()) {
					printerCount++;
				}
			}
		}
				
		initControls();
				
		return true;
	}
	
	/**
	 * Spinner model limited to 1..100 starting at 1; initCopies then sets the stored copy count,
	 * which reaches updateReverseBox through the change listener as well.
	 */
	private void initCopiesSpinner() {
		SpinnerNumberModel model = new SpinnerNumberModel();

		model.setMaximum(100);
		model.setMinimum(1);
		model.setValue(1);

		copiesSpinner.setModel(model);
		copiesSpinner.updateUI();
	}
	
	/**
	 * Order matters: the printer list also builds the paper list, which initOrientation reads; the
	 * range step sets the multi-document state before applyLockOption may disable the controls;
	 * the file-print lock is applied last.
	 */
	private void initControls() {
		if (settings == null) {
			return;
		}
		
		loadPrinterList();
		initDirection();
		initOrientation();
		initCopies();
		initRangeOptions();
		applyLockOption();
		
		// 1 hides the print-to-file option, 2 disables it
		switch (settings.getLockFilePrint()) {
			case 1:
				fileBox.setVisible(false);
				break;
			case 2:
				fileBox.setEnabled(false);
				break;
			default:
				break;
		}		
	}	

	/**
	 * Range modes match saveRangeType: 1 all pages, 2 oddPagesButton, 3 custom with the stored
	 * pages prefilled, 4 the selection when pages are selected and all pages otherwise; any other
	 * value selects all pages.
	 */
	private void initRangeOptions() {
		rangeEnabled = false;
		updateRangeField();

		if (printerSession.getSelectedPages() != null && printerSession.getSelectedPages().size() > 0) {
			selectionButton.setEnabled(true);
		} else {
			selectionButton.setEnabled(false);
		}

		if (settings.getRangeMode() == 1) {
			allPagesButton.setSelected(true);
		} else if (settings.getRangeMode() == 2) {
			oddPagesButton.setSelected(true);
		} else if (settings.getRangeMode() == 4) {
			if (printerSession.getSelectedPages() != null && printerSession.getSelectedPages().size() > 0) {
				selectionButton.setSelected(true);
			} else {
				allPagesButton.setSelected(true);
			}
		} else if (settings.getRangeMode() == 3) {
			customRangeButton.setSelected(true);
			rangeEnabled = true;
			updateRangeField();

			if (!OZ.isNullOrEmptyText(settings.getPages())) {
				pageRangeField.setText(settings.getPages());
			}
		} else {
			allPagesButton.setSelected(true);
		}
		
		// Page division without adjust locks the adjust checkbox off; otherwise it follows
		// settings.isAdjust.
		if (!settings.isAdjust() && settings.isDividePage()) {
			paperCheck.setSelected(false);
			paperCheck.setEnabled(false);
		} else {
			paperCheck.setEnabled(true);
			paperCheck.setSelected(settings.isAdjust());
		}
		
		ViewerSettings poSettings = viewer.getCurrentPage().peekPendingResult().getViewerOptions();
		
		// Without a blacklist, an all-documents option with several documents present turns
		// multi-document printing on: the checkbox is enabled and checked when more than one
		// document qualifies, and the command settings are marked multi-document either way.
		// Otherwise, with several documents, the checkbox is merely enabled.
		boolean lbBlacklist = (viewer.getCurrentPage().peekPendingResult().getSecurity()).isEnabled() && (viewer.getCurrentPage().peekPendingResult().getSecurity()).isBlacklist();
		
		if (!lbBlacklist && settings.isAllDocument() && (poSettings.hasMultipleDocuments() || viewer.getSettings().getViewerOptions().getDocumentCount() > 0)) {
			if (printerCount > 1) {				
				multiDocBox.setEnabled(true);
				multiDocBox.setSelected(true);
			} else {
				multiDocBox.setEnabled(false);
				multiDocBox.setSelected(false);
			}
			
			viewer.getCurrentPage().peekPendingResult().getCommandSettings().setMultiDocument(true);
			
			updateDocumentMode(true);
		} else if (poSettings.hasMultipleDocuments() || viewer.getSettings().getViewerOptions().getDocumentCount() > 0) {
			if (printerCount > 1) {
				multiDocBox.setEnabled(true);
			}
			
			updateDocumentMode(false);
		}
		
		PageModel pageState = job.getPageState(false);
		
		// Enabled security on a locked page state turns multi-document printing off again.
		if (viewer.getSettings().getSecurity().isEnabled() && pageState.isLocked()) {
			multiDocBox.setEnabled(false);
			multiDocBox.setSelected(false);
			
			viewer.getCurrentPage().peekPendingResult().getCommandSettings().setMultiDocument(false);
		}
	}
	
	/**
	 * The lock option disables the editable controls.
	 */
	private void applyLockOption() {
		if (settings.isLockOption()) {
			setControlsEnabled(false);
		}
	}

	/**
	 * Enabled is !inDocument or print enabled in the command settings. Example: inDocument true
	 * with printing disabled disables the controls; inDocument false leaves them enabled.
	 */
	private void updateDocumentMode(boolean inDocument) {
		setControlsEnabled(!inDocument || viewer.getCurrentPage().peekPendingResult().getCommandSettings().isPrintEnabled());
	}
	
	/**
	 * The multi-document checkbox ignores enabled and follows the printer count and lock option;
	 * the selection button is touched only when pages are selected, and orientation only when
	 * paper is not mixed.
	 */
	private void setControlsEnabled(boolean enabled) {
		allPagesButton.setEnabled(enabled);

		if (printerCount > 1) {
			multiDocBox.setEnabled(!settings.isLockOption());
		} else {
			multiDocBox.setEnabled(false);
		}

		fileBox.setEnabled(enabled);
		oddPagesButton.setEnabled(enabled);

		if (printerSession.getSelectedPages() != null && printerSession.getSelectedPages().size() > 0) {
			selectionButton.setEnabled(enabled);
		}

		customRangeButton.setEnabled(enabled); 
		customRangeButton.setEnabled(enabled);
		pageRangeField.setEnabled(enabled);
		copiesSpinner.setEnabled(enabled);

		collateBox.setEnabled(enabled);
		reverseBox.setEnabled(enabled);
		paperCheck.setEnabled(enabled);

		if (!printerSession.hasMixedPaper()) {
			landscapeButton.setEnabled(enabled);
			portraitButton.setEnabled(enabled);
		}
		paperCombo.setEnabled(enabled);
		
		optionsEnabled  = enabled;
	}
	
	private void updateRangeField() {
		pageRangeField.setEnabled(rangeEnabled);
	}

	/**
	 * Collate can be switched on here but is not cleared when the stored option is off.
	 */
	private void initCopies() {
		int liCount = settings.getCopies();
		copiesSpinner.setValue(liCount);

		if (settings.isCollate()) {
			collateBox.setSelected(true);
		}
		
		updateReverseBox();
	}	
	
	/**
	 * Reverse order is enabled only for collated multiple copies: with 3 copies and collate on it
	 * is enabled, and checked when spooling per collate; with 1 copy or collate off it is disabled
	 * and cleared. The paper display is also refreshed from savedPaper.
	 */
	private void updateReverseBox() {
		int liCount = 0;

		syncPaperField(false);

		liCount = NumberUtil.parseValidNumber(copiesSpinner.getValue().toString());

		if (liCount > 1 && collateBox.isSelected()) {
			reverseBox.setEnabled(true);
			
			if (settings.isUseSpoolPerCollate()) {
				reverseBox.setSelected(true);
			}
		} else {
			reverseBox.setEnabled(false);
			reverseBox.setSelected(false);
		}
	}

	/**
	 * Orientation 1 selects portrait, 0 landscape, and any other value follows the printer's page
	 * setup. When the report entry is the selected paper the orientation buttons are disabled.
	 */
	private void initOrientation() {
		int liPortrait = 0;

		if (settings.getOrientation() == 1) {
			portraitButton.setSelected(true);
		} else if (settings.getOrientation() == 0) {
			landscapeButton.setSelected(true);
		} else {
			// temp is true for a portrait page setup.
			boolean temp = (!printerSession.getPageSetup().isPortrait() ? 0: 1) != 0;

			if(temp) liPortrait = 1;

			if (liPortrait == 0) {
				landscapeButton.setSelected(true);
			} else {
				portraitButton.setSelected(true);
			}
		}

		if (reportLabel.compareToIgnoreCase(getSelectedPaper()) == 0) {
			landscapeButton.setEnabled(false);
			portraitButton.setEnabled(false);
		}
	}

	private String getSelectedPaper() {
		if (paperCombo.getSelectedIndex() != -1) {
			return paperCombo.getSelectedItem().toString();
		} else {
			return "";
		}
	}
	
	private void initDirection() {
		updateOrientationButtons();
	}
	
	/**
	 * Gather without multi-document, or mixed paper, disables the orientation buttons.
	 */
	public void updateOrientationButtons() {
		boolean lbEnabled = true;

		if (isGather()) {
			if (!multiDocBox.isSelected()) {
				lbEnabled = false;
			}
		}

		if (printerSession.hasMixedPaper()) {
			lbEnabled = false;
		}

		landscapeButton.setEnabled(lbEnabled);
		portraitButton.setEnabled(lbEnabled);
	}
	
	private boolean isGather() {
		return settings.isGather();		
	}

	/**
	 * Fills the printer combo from the printer cache, optionally narrowed by up to two external
	 * modules loaded by reflection, preselects a printer, builds the paper list, and only then
	 * attaches the combo listener so the preselection does not trigger refreshPaper. A null cache
	 * list, or a first module that cannot be loaded or lacks its methods, returns early with no
	 * papers and no listener.
	 */
	private void loadPrinterList() {
		ObjectList objCombinedLibrariest = null;
		ObjectList objPrinters = printerSession.getPrinter().getPrinterCache().getPrinterNames();
		if (objPrinters == null) {
			return;
		}
		try {
			// an external module may restrict which printers are offered
			if (!OZ.isNullOrEmptyText(settings.getExternalModule())) {
				objCombinedLibrariest = new ObjectList(String.class);
				
				String lsModule = settings.getExternalModule();
				Class cls = null;
				Method methodTotalPrint = null, methodGetPrint = null;
	
				// The loaded class is cached in the options; dispose clears it so the next dialog
				// loads it again.
				if (settings.getPrinterClass() != null) {
					cls = settings.getPrinterClass();
				} else {
					cls = OZ.loadClass(lsModule);
				}
	
				if (cls == null) {
					ErrorReporter.reportCodeDetail(1020020000, 1020020014, "Fail load library");
					return;
				}
				settings.setPrinterClass(cls);
	
				try {methodTotalPrint = cls.getMethod("OZ_GetUsablePrinterCount");} catch (Exception e) {}
				try { methodGetPrint = cls.getMethod("OZ_GetUsablePrinters", String[].class, int.class); } catch (Exception e) {}
	
				if (methodTotalPrint == null || methodGetPrint == null) {
					ErrorReporter.reportCodeDetail(1020020000, 1020020014, "Fail load library");
					return;
				}
				// Two static calls: the count sizes the array, then the module fills it, and those
				// names become the allow-list.
				int liExportCount = (Integer)methodTotalPrint.invoke(null);
	
				String[] psExportTypes = null;
				psExportTypes = new String[liExportCount];
				
				methodGetPrint.invoke(null, psExportTypes, liExportCount);
				
				if(liExportCount > 0) {
					objCombinedLibrariest = new ObjectList(String.class);
					
					for(int jCount = 0; jCount < liExportCount; jCount++) {
						objCombinedLibrariest.add(psExportTypes[jCount]);
					}
				}
				
				for(int jCount = 0; jCount < liExportCount; jCount++) {
					psExportTypes[jCount] = null;
				}
				
				psExportTypes = null;
			}
			
			// The second module, when loadable, replaces any list from the first. It uses
			// OZ_SupportPrint per printer (name and driver) when present, else
			// OZ_GetUsablePrintersByName, else OZ_GetUsablePrintersEx or OZ_GetUsablePrinters.
			if(!OZ.isNullOrEmptyText(settings.getExternalModuleEx())) {
				Class cls1 = viewer.loadFallbackClass(settings.getExternalModuleEx());
				
				if(cls1 != null) {
					Method loMethodGetNames = null, loMethodGetExportTypes = null, loMethodGetSupportModule = null;
					try { loMethodGetNames = cls1.getMethod("OZ_GetUsablePrintersByName", int.class, String[].class, String[].class, String[].class); } catch (Exception e) { loMethodGetNames = null; }
					try { loMethodGetSupportModule = cls1.getMethod("OZ_GetUsablePrinters", int.class, String[].class, String[].class); } catch (Exception e) { loMethodGetSupportModule = null; }
					try { loMethodGetExportTypes =  cls1.getMethod("OZ_GetUsablePrintersEx", int.class, String[].class, String[].class, String[].class); } catch (Exception e) { loMethodGetExportTypes = null; }
					
					int liPrinterCount = objPrinters.length();
					Method loMethodSupportPrinting = null;
					try { loMethodSupportPrinting = cls1.getMethod("OZ_SupportPrint", String.class, String.class); } catch (Exception e) { loMethodSupportPrinting = null;}
					
					if(loMethodSupportPrinting != null) {
						objCombinedLibrariest = new ObjectList(String.class);
						
						for(int jCount = 0; jCount < liPrinterCount; jCount++) {
							String lsPrinterKey = (String)objPrinters.get(jCount);
							String lsDriverName = printerSession.getPrinter().getPrinterCache().getDriverName((String)objPrinters.get(jCount));
							
							if((Boolean)loMethodSupportPrinting.invoke(null, lsPrinterKey, lsDriverName)) {
								objCombinedLibrariest.add(lsPrinterKey);
							}
						}
					} else {
						String[] lsPrinterKeys = null, lsDriverNames = null, lsPrinterNames = null;
						
						lsPrinterKeys = new String[liPrinterCount];
						lsDriverNames = new String[liPrinterCount];
	
						for (int jCount = 0; jCount < liPrinterCount; jCount++) {
							lsPrinterKeys[jCount] = (String)objPrinters.get(jCount);
							lsDriverNames[jCount] = printerSession.getPrinter().getPrinterCache().getDriverName((String)objPrinters.get(jCount));
						}
	
						int liSize = 0, liCount = 0;
	
						if(loMethodGetNames != null) {
							// Size-then-fill protocol: a null buffer asks for the size, and a
							// second call fills a buffer of that size and returns how many entries
							// it wrote.
							liSize = ((Integer)loMethodGetNames.invoke(null, liPrinterCount, lsPrinterKeys, lsDriverNames, null)).intValue();
	
							if(liSize > 0) {
								String[] lsUsableNames = new String[liSize];
								liCount = ((Integer)loMethodGetNames.invoke(null, liPrinterCount, lsPrinterKeys, lsDriverNames, lsUsableNames)).intValue();
	
								objCombinedLibrariest = new ObjectList(String.class);
	
								for (int i = 0; i < liCount; i++) {
									objCombinedLibrariest.add(lsUsableNames[i]);
								}
	
								for (int i = 0; i < liSize; i++) {
									lsUsableNames[i] = null;
								}
	
								lsUsableNames = null;
							}
						} else {
							if(loMethodGetExportTypes != null) {
								liSize = ((Integer)loMethodGetExportTypes.invoke(null, liPrinterCount, lsPrinterKeys, lsDriverNames, null)).intValue();
								lsPrinterNames = new String[liSize];
								liCount = ((Integer)loMethodGetExportTypes.invoke(null, liPrinterCount, lsPrinterKeys, lsDriverNames, lsPrinterNames)).intValue();
							} else {
								if(loMethodGetSupportModule != null) {
									liSize = ((Integer)loMethodGetSupportModule.invoke(null, liPrinterCount, lsDriverNames, null)).intValue();
									lsPrinterNames = new String[liSize];
									liCount = ((Integer)loMethodGetSupportModule.invoke(null, liPrinterCount, lsDriverNames, lsPrinterNames)).intValue();
								}
							}
	
	
							// Names from these two calls are passed through the cache's
							// getDriverName before matching.
							if(loMethodGetExportTypes != null || loMethodGetSupportModule != null) {
								objCombinedLibrariest = new ObjectList(String.class);
	
								for(int jCount = 0; jCount < liCount; jCount++) {
									String lsPrinterName = lsPrinterNames[jCount];
									
									objCombinedLibrariest.add(printerSession.getPrinter().getPrinterCache().getDriverName(lsPrinterName));
								}
							}
						}
	
						for(int jCount = 0; jCount < liPrinterCount; jCount++) {
							lsPrinterKeys[jCount] = null;
						}
						lsPrinterKeys = null;
	
						for(int jCount = 0; jCount < liPrinterCount; jCount++) {
							lsDriverNames[jCount] = null;
						}
						lsDriverNames = null;
	
						if(lsPrinterNames != null) {
							for (int jCount = 0; jCount < liSize; jCount++) {
								lsPrinterNames[jCount] = null;
							}
							lsPrinterNames = null;
						}
					}
				}
			}
		} catch (Exception e) {
			// A reflection failure clears the list, so every cached printer is offered.
			objCombinedLibrariest = null;
		}

		ObjectList objList = objCombinedLibrariest;
		String lsFirstPrinterName = printerSession.getPrinter().defaultPrinterName();

		// Printers keep the cache order; with an allow-list, a name is kept when it equals an
		// entry ignoring case.
		for(int jCount = 0; jCount < objPrinters.size(); jCount++) {
			String lsPrinterKey = (String)objPrinters.get(jCount);
			
			if(objList != null) {
				for(int kCount = 0; kCount < objList.size(); kCount++) {
					if(lsPrinterKey.compareToIgnoreCase((String)objList.get(kCount)) == 0) {
						printerCombo.addItem(lsPrinterKey);
						break;
					}
				}
			} else {
				printerCombo.addItem(lsPrinterKey);
			}
		}

		objCombinedLibrariest = null;

		// With no printer left and the no-printer option on, the configured message, or the
		// standard one, is reported; OK is disabled further down.
		if(printerCombo.getItemCount() == 0 && settings.isShowNoPrinter()) {
			String lsMessage = settings.getNoPrinterMessage();

			if(!OZ.isNullOrEmptyText(lsMessage)) {
				ErrorReporter.reportNamed(viewer.getResources().getMessage(1020020000), 1020020005, lsMessage, "");
			} else {
				ErrorReporter.reportCode(1020020000, 1020020005);
			}
		}

		// Preselects the configured printer resolved through the cache, else the system default,
		// else the first entry.
		String lsDefprinterName = settings.getPrinterName();
		if(!OZ.isNullOrEmptyText(lsDefprinterName)) {
			lsDefprinterName = printerSession.getPrinter().getPrinterCache().findPrinterName(settings.getPrinterName());
		}
		int liIndex = ViewerUtil.findExactMatch(printerCombo, -1, lsDefprinterName);
		
		if (liIndex == -1) {
			if(printerCombo.getItemCount() > 0) {
				liIndex = ViewerUtil.findExactMatch(printerCombo, -1, lsFirstPrinterName);
				
				if(liIndex == -1) {
					printerCombo.setSelectedIndex(0);
				} else {
					printerCombo.setSelectedIndex(liIndex);
				}
			}
		} else {
			printerCombo.setSelectedIndex(liIndex);
		}

		loadPaperList();

		// The designed paper falls back to the default label.
		savedPaper = getReportPaperName();
		
		if (OZ.isNullOrEmptyText(savedPaper)) {
			savedPaper = defaultLabel;
		}

		if (printerCombo.getItemCount() <= 0) {
			okButton.setEnabled(false);
		}
		
		syncPaperField(false);

		printerCombo.addActionListener(this);
	}
	
	private String getReportPaperName() {
		return getPaperName(-1);
	}

	/**
	 * -1 means the report's current page: its paper kind is converted to a code, and with no pages
	 * -1 itself is converted. The name comes from the printer's catalog, then PaperSizes, then the
	 * default label.
	 */
	private String getPaperName(int piIndex) {
		String psText = null;
		int liCode = 0;

		if (piIndex == -1) {
			PageModel pageState = job.getPageState(false);
			ObjectList poPages = pageState.getPages(0);
			
			if((poPages != null) && (poPages.count() > 0)) {
				liCode = PaperSizes.toPaperCode((job.getPageState(true).getPage(job.getCurrentGroup(), job.getCurrentIndex())).getLayout().getPaperKind());
			} else {
				liCode = PaperSizes.toPaperCode(piIndex);
			}
		} else {
			liCode = PaperSizes.toPaperCode(piIndex);
		}

		psText = printerSession.getPaperCatalog().getPaperName(liCode);

		if (OZ.isNullOrEmptyText(psText)) {
			psText = PaperSizes.getPaperNameForCode(liCode);

			if (OZ.isNullOrEmptyText(psText)) {
				psText = defaultLabel;
			}
		}

		return psText;
	}
	
	/**
	 * Rebuilds the paper combo for the selected printer: the report entry when paper is mixed, the
	 * default and other labels, then the catalog names, skipping code 256. It then selects the
	 * stored size, the report's paper or the printer's page size. With no catalog it returns
	 * leaving the combo empty; with no printers the combo is disabled.
	 */
	private void loadPaperList() {
		String lsText = null, lsBestName = null;
		PageModel pageState = null;
		PageItem obj = null;

		paperCombo.removeAllItems();

		if(printerCombo.getItemCount() > 0) {
			printerSession.setPrinterName(getSelectedPrinter());

			if(printerSession.getPaperCatalog() == null) {
				return;
			}

			if(printerSession.hasMixedPaper()) {
				// label listing the distinct paper sizes used by the report pages
				reportLabel = Messages.getMessage("33");
				reportLabel += "(";
				String lsPaper = "";
				boolean lbFirst = true;

				pageState = job.getPageState(false);
				int liPage, liIndex, liCode;
				ObjectList poPages = null;

				// Consecutive pages with the same paper add one name, but a size that comes back
				// after another is repeated: A4, A4, B5, A4 gives (A4,B5,A4). Null and skipped
				// pages are ignored; a name the catalog lacks is looked up by code, then by page
				// size.
				for(liPage = 0; liPage < pageState.getGroupCount(); liPage++) {
					poPages = pageState.getGroup(liPage);

					if(poPages != null) {
						for(liIndex = 0, liCode = pageState.getGroupSize(liPage); liIndex < liCode; liIndex++) {
							ReportPage loPage = (ReportPage) poPages.elementAt(liIndex);
							if(loPage == null || loPage.isSkipped()) {
								continue;
							}
							obj = loPage.getLayout();
							int piIndex = PaperSizes.toPaperCode(obj.getPaperKind());

							lsBestName = printerSession.getPaperCatalog().getPaperName(piIndex);

							if(OZ.isNullOrEmptyText(lsBestName)) {
								lsBestName = getPaperName(piIndex);
								int liPaperIndex = printerSession.getPaperCatalog().getPaperId(lsBestName);

								if(lsBestName.compareTo("") == 0 || liPaperIndex <= 0) {
									Point2 loPageSize = obj.getPageSize();
									lsBestName = printerSession.getPaperCatalog().findPaperName(new IntSize(loPageSize.x, loPageSize.y));
								}
							}

							if(!lsPaper.equals(lsBestName)) {
								lsPaper = lsBestName;

								if(lbFirst) {
									lbFirst = false;
								} else {
									reportLabel += ",";
								}

								reportLabel += lsBestName;
							}
						}
					}
				}

				reportLabel += ")";
				paperCombo.addItem(reportLabel);
			}

			paperCombo.addItem(defaultLabel);
			paperCombo.addItem(otherLabel);

			ObjectList objPaperList = printerSession.getPaperCatalog().getPaperNames();
			int[] liCodes = printerSession.getPaperCatalog().getPaperCodes();

			for (int jCount = 0; jCount < objPaperList.size(); jCount++) {
				if (liCodes[jCount] == 256) {
				} else {
					paperCombo.addItem(objPaperList.get(jCount));
				}
			}

			Point2 obj1 = null;
			int liID = 0, liIndex = 0, liPaperIndex = 0;
			lsText = "";
			boolean lbFoundBestName = false;
			boolean lb = false;

			lsText = settings.getSize();

			// A stored size is first matched loosely; failing that it is read as a paper index or
			// catalog id, then the report entry is tried, then the printer's current paper kind,
			// each turned into a catalog name for an exact match.
			if (lsText.compareTo("") != 0) {
				liID = ViewerUtil.selectBestMatch(paperCombo, -1, lsText);

				if (liID != -1) {					
					lb = true;
				} else {
					liIndex = PaperSizes.parsePaperIndex(lsText);

					if (liIndex == 0) {
						liIndex = printerSession.getPaperCatalog().getPaperId(lsText);

						if (liIndex > 0) {
							lbFoundBestName = true;
						}
					}

					if (liIndex <= 0) {
						liID = ViewerUtil.selectExactMatch(paperCombo, -1, reportLabel);

						if (liID != -1) {							
							lb = true;
							landscapeButton.setEnabled(false);
						} else {
							liPaperIndex = printerSession.getPageSetup().getPaperKind();

							if (liIndex <= 0) {
								liIndex = liPaperIndex;
							}

							if (!lbFoundBestName) {
								if (liIndex > 0) {
									liIndex = PaperSizes.toPaperCode(liIndex);
								}
							}

							lsText = printerSession.getPaperCatalog().getPaperName(liIndex);		
							liID = ViewerUtil.selectExactMatch(paperCombo, -1, lsText);

							if (liID != -1) {					
								lb = true;	
							}
						}
					} else {
						if (!lbFoundBestName) {
							lsText = printerSession.getPaperCatalog().getPaperName(PaperSizes.toPaperCode(liIndex));
						}

						liID = ViewerUtil.selectExactMatch(paperCombo, -1, lsText);

						if (liID != -1) {
							lb = true;
						}
					}
				}
			} else {
				// Without a stored size, the file-export flag selects the other label; otherwise
				// the report entry is selected, which also disables landscape.
				if (settings.isFileExportAllowedFlag()) {
					liID = ViewerUtil.selectExactMatch(paperCombo, -1, otherLabel);
					if (liID != -1) {						
						lb = true;
					}
				} else {
					liID = ViewerUtil.selectExactMatch(paperCombo, -1, reportLabel);
					
					if (liID != -1) {					
						lb = true;
						landscapeButton.setEnabled(false);
					}
				}
			}

			// Nothing selected yet: the report's paper name is tried if the catalog knows it, else
			// the name matching the printer's page size, with the first entry as the last resort
			// on that route.
			if (!lb) {
				lsText = getReportPaperName();

				liIndex = printerSession.getPaperCatalog().getPaperId(lsText);

				if (lsText.compareTo("") != 0 && liIndex > 0) {
					liID = ViewerUtil.selectExactMatch(paperCombo, -1, lsText);					
				} else {
					obj1 = printerSession.getPageSetup().getPageSize();
										
					lsText = printerSession.getPaperCatalog().findPaperName(new IntSize(obj1.x, obj1.y));						
					liID = ViewerUtil.selectExactMatch(paperCombo, -1, lsText);

					if (liID == -1) {
						paperCombo.setSelectedIndex(0);
					}
				}
			}
		} else {
			paperCombo.setEnabled(false);
		}

		this.settingsSaved = settings.isSaved();
	}

	private String getSelectedPrinter() {
		if (printerCombo.getSelectedIndex() != -1) {
			return printerCombo.getSelectedItem().toString();
		} else {
			return ""; 
		}
	}
	
	/**
	 * Must be called before the dialog is shown; the same objects initialise the print session.
	 */
	public void attach(PageManager poServer, PrintOptions printSettings) {
		job = poServer;		
		settings = printSettings;
		
		printerSession.init(poServer, printSettings);
	}

	public void setCopies(String psValue) {
		copies = psValue;
	}
	
	public String getCopies() {
		return copies;		
	}
	
	/**
	 * Printer changed: the papers are rebuilt and the designed-paper display reset.
	 */
	public void refreshPaper() {

		loadPaperList();

		savedPaper = getReportPaperName();
		
		syncPaperField(false);
	}
	
	public void enableRange() {
		rangeEnabled = true;

		updateRangeField();
	}

	/**
	 * All pages, odd pages and selection disable the range field; the custom button enables it.
	 */
	void onAllPagesSelected() {
		rangeEnabled = false;

		updateRangeField();
	}

	void onOddPagesSelected() {
		rangeEnabled = false;

		updateRangeField();
	}

	void onSelectionSelected() {
		rangeEnabled = false;

		updateRangeField();
	}

	/**
	 * Toggling multi-document switches document mode, which may disable the controls.
	 */
	public void updateMultiDoc() {
		if(multiDocBox.isSelected()) {
			updateDocumentMode(true);
		} else {
			updateDocumentMode(false);
		}
	}

	/**
	 * Collate is stored at once and the reverse box is re-evaluated.
	 */
	public void saveMultiDoc() {
		settings.setCollate(collateBox.isSelected());

		updateReverseBox();
	}

	/**
	 * Runs on OK. Single-document printing refuses a suspended or stopped current document,
	 * reports print status "1" and keeps the dialog open; permission errors also keep it open. A
	 * custom range must be valid for the page count. If choosePrintFile is cancelled nothing
	 * prints, but the dialog still closes with result 0.
	 */
	public void onPrint() {
		
		if(!multiDocBox.isSelected()) {
			if(viewer.getCurrentPage().peekPendingResult().getCommandSettings().isCheckSuspend() && viewer.getCurrentPage().isSuspended() ) {
				printerSession.reportPrintStatus("1");
				ErrorReporter.reportCodeFull(1020020000, 1020340000, viewer.getCurrentPage().getSuspendMessage(false), viewer.getCurrentPage().peekPendingResult().getViewerOptions(), true, false);
				return;
			} else if( viewer.getCurrentPage().peekPendingResult().getCommandSettings().isCheckStop() && viewer.getCurrentPage().isStopped()) {
				printerSession.reportPrintStatus("1");
				ErrorReporter.reportCodeFull(1020020000, 1020340000, viewer.getCurrentPage().getStopMessage(false), viewer.getCurrentPage().peekPendingResult().getViewerOptions(), true, false);
				return;
			} else {
				
				boolean lb = false;
				
				if(viewer.getCurrentPage().peekPendingResult().getSecurity().isEnabled()) {
					lb = true;
				}
				
				if(viewer.reportPermissionError(lb)) {
					return;
				}
			}
			
		} else {
			if(viewer.reportPermissionError(true)) {
				return;
			}
		}

		String lsText = null;

		if(this.customRangeButton.isSelected()) {
			lsText = pageRangeField.getText();

			PageModel state = job.getPageState(false);

			if(!PageSettings.isValidPageRange(lsText, state.getPageCount())) {
				ErrorReporter.reportCode(1020020000, 1020020015);
				return;
			}
		}

		if(choosePrintFile()) {				
			// Deferred printing needs a single document, no large-bundle case, no batch,
			// print-stop on and the sidebar closed; the dialog hides, printDeferred runs, and the
			// method returns without setting result.
			if((!multiDocBox.isSelected()) &&
				(!settings.isPerPageLargeBundle() || !job.getReport().isLarge()) &&
				(!batch) &&
				(settings.isUsePrintStop() && !viewer.getCurrentPage().peekPendingResult().getViewerOptions().isSidebarOpen())) {
				deferred = true;

				setVisible(false);

				printDeferred();

				return;
			} else {
				try {
					print();
				} catch (Throwable throwable) {
					// Failures from print are rethrown wrapped in BarcodeException.
					throw new BarcodeException(throwable);
				}
			}
		}

		result = 0;
		
		setVisible(false);
	}

	/**
	 * Logs, records the cancel in the options when printing is enabled, hides the dialog with
	 * result 1 and posts two messages to the viewer.
	 */
	public void onCancel() {
		logPrint();
		if (viewer.getCurrentPage().peekPendingResult().getCommandSettings().isPrintEnabled()) {
			settings.setCanceled(true);
			viewer.saveSettings(settings);
		}
		
		setVisible(false);

		result = 1;
		
		viewer.postMessage(30, "false");
		viewer.postMessage(27, "");
	}

	/**
	 * Marks the settings for one-time use only when applyPaperSelection accepts the paper; it
	 * returns false for the default and other entries.
	 */
	public void prepareSettings() {
		settings.setUseDefaultPaper(false);
		settings.setPrintOnceSetting(false);

		if(!applyPaperSelection()) {
			return;
		}

		settings.setPrintOnceSetting(true);

		if (isGather()) {
			settings.setGather(true);
			return;
		}
    }

	public void applyDirection() {
		prepareSettings();
		saveRangeType();
	}

	/**
	 * Stores the range mode with the same numbers initRangeOptions reads.
	 */
	public void saveRangeType() {
		if(allPagesButton.isSelected()) {
			settings.setRangeMode(1);			
		} else if(oddPagesButton.isSelected()) {
			settings.setRangeMode(2);			
		} else if(customRangeButton.isSelected()) {
			settings.setRangeMode(3);						
		} else if(selectionButton.isSelected()) {
			settings.setRangeMode(4);			
		}
	}

	/**
	 * Stores the combo text as the paper size. Gather returns true; the default entry returns
	 * false; the other entry requests the default paper and returns false; any other paper returns
	 * true.
	 */
	public boolean applyPaperSelection() {
		int liIndex = 0;

		settings.setSize(getSelectedPaper());

		if(settings.isGather()) {
			return true;
		}

		if(getSelectedPaper().equals(defaultLabel)) {
			return false;
		} else {
			if(getSelectedPaper().equals(otherLabel)) {
				settings.setUseDefaultPaper(true);
				return false;
			}

			boolean temp = ((landscapeButton.isSelected() ? 0: 1) != 0);
			if(temp) liIndex = 1;

			temp = (!printerSession.getPageSetup().isPortrait() ? 0: 1) != 0;
			if(temp == (liIndex != 0)) {
				return true;
			} else {
				return true;
			}
		}
	}

	public void printDeferred() {
		if(!applySettings()) {
			return;
		}

		job.printDeferred(printerSession);
	}


	/**
	 * Picks the print path. Without a blacklist, single-document or large-bundle printing goes to
	 * printBatch, printNow or printLargeBundle. Otherwise, when the viewer cannot interact with
	 * the current page, documents are printed one by one after a password check, or
	 * viewer.printAll prints them; when it can, settings are applied and saved first if printing
	 * is enabled.
	 */
	public void print() throws IOException {

		boolean lbSuspended = false;
		boolean lbBlacklist = false;

		boolean lbLargeBundle = settings.isPerPageLargeBundle() && job.getReport().isLarge();

		lbBlacklist = (viewer.getSettings().getSecurity()).isBlacklist() && (viewer.getSettings().getSecurity()).isEnabled();

		if (!lbBlacklist && (!multiDocBox.isSelected() || lbLargeBundle)) {
			if (batch) {
				printBatch();
			} else if (!lbLargeBundle) {
				printNow();
			} else {
				printLargeBundle();
			}
		} else if (!viewer.canInteract(viewer.getCurrentPage())) {
			applySettings();

			if(!lbBlacklist && viewer.getCurrentPage().peekPendingResult().getCommandSettings().isPrintEnabled()) {
				String lsPassword = viewer.getCurrentPage().peekPendingResult().getCommandSettings().getPassword();
				if (viewer.checkPassword(false, lsPassword, -1)) {

					JsonArrayBuilder arrayBuilder = new JsonArrayBuilder();
					JsonObjectBuilder objectBuilder = new JsonObjectBuilder();

					int liIndex = 0;
					String lsText = "";
					DocumentView poDoc = null;

					// Each document that is not auto-fit gets its own session. Suspended or
					// stopped documents are skipped, and the last such message is reported after
					// the loop. A session whose printer is still busy is parked on the document's
					// session instead of being disposed; results go into a JSON array sent as
					// MultiPrint when commenting is allowed.
					if ((viewer != null) && (viewer.pageList != null)) {
						for (liIndex = 0; liIndex < (viewer.pageList.getCount()); liIndex++) {
							poDoc = viewer.pageList.getView(liIndex).getDocument();

							if(poDoc.isAutoFit()) {
								continue;
							}

							PrintController loPrintSession = new PrintController(true, viewer, poDoc);

							loPrintSession.init(poDoc.getRenderer(), settings);

							if (poDoc.peekPendingResult().getCommandSettings().isCheckSuspend() && poDoc.isSuspended()) {
								lbSuspended = true;
								lsText = poDoc.getSuspendMessage(false);

								printerSession.reportPrintStatus("1");
							} else if(poDoc.peekPendingResult().getCommandSettings().isCheckStop() && poDoc.isStopped()) {
								lbSuspended = true;
								lsText = poDoc.getStopMessage(false);
								printerSession.reportPrintStatus("1");
							} else {	
								boolean lbSucess = loPrintSession.print();
								
								if(!loPrintSession.getPrinter().isBusy()) {
									loPrintSession.dispose();
								} else {
									poDoc.getSession().printController = loPrintSession;
								}
								
								if(viewer.isCommentingAllowed()) {
									objectBuilder.reset();
									objectBuilder.putValue("code", lbSucess, true);
									ReportController.fillPrintInfo(objectBuilder, poDoc, poDoc.getSession().printController, viewer.getActiveView(), "");
									arrayBuilder.putPair("", objectBuilder);
								}
							}
						}
						
						if(lbSuspended) {
							ErrorReporter.reportCodeFull(1020020000, 1020340000, lsText, viewer.getCurrentPage().peekPendingResult().getViewerOptions(), true, false);
						}
					}

					if(viewer.isCommentingAllowed()) {
						JsonObjectBuilder msgBuilder = new JsonObjectBuilder();
						msgBuilder.put("printinfo", arrayBuilder);
						viewer.sendCommand("MultiPrint", msgBuilder.toJson());
					}
				}
			} else {
				viewer.printAll(settings);
			}
		} else if (viewer.getCurrentPage().peekPendingResult().getCommandSettings().isPrintEnabled()) {
			applySettings();

			viewer.saveSettings(settings);

			if (batch) {
				printBatch();
			} else {
				printNow();
			}
		} else {
			if (batch) {
				printBatch();
			} else {
				printNow();
			}
		}
	}

	/**
	 * Nothing happens if the job is not ready or applySettings fails. After printing, an idle
	 * printer's session is disposed and cleared; a busy one is handed to the current page's
	 * session to stay alive.
	 */
	public void printNow() {
		if(!job.isReady()) {
			return;
		}

		if(!applySettings()) {
			return;
		}

		printerSession.print();

		if(printerSession != null && !printerSession.getPrinter().isBusy()) {
			printerSession.dispose();
			printerSession = null;
		} else {
			viewer.getCurrentPage().getSession().printController = printerSession;
		}
	}

	public void printBatch() {
		if(!applySettings()) {
			return;
		}
		job.printBatch(printerSession);
	}

	/**
	 * Writes the controls into the options and session: paper and range mode via applyDirection,
	 * adjust, orientation (1 portrait, 0 landscape), printer, paper ("By Report Option" for the
	 * report entry), the range text even when not custom, collate, copies when above 0, and the
	 * copies string as pages-in-one. A parse failure returns false; the second one also logs.
	 */
	public boolean applySettings() {
		applyDirection();

		settings.setAdjust(paperCheck.isSelected());

		if(portraitButton.isSelected()) {
			settings.setOrientationSetting(1);
		} else {
			settings.setOrientationSetting(0);
		}

		settings.setPrinterName(getSelectedPrinter());
		printerSession.getPrinter().selectPrinter(settings.getPrinterName());
		
		if(this.reportLabel.compareToIgnoreCase(getSelectedPaper()) == 0) {
			printerSession.applyPaper("By Report Option");
		} else {
			printerSession.applyPaper(getSelectedPaper());
		}

		printerSession.applyPaperFormat(getSelectedPaper());
		
		String loTpRanges = pageRangeField.getText();
		settings.setPages(loTpRanges);

		if(collateBox.isSelected()) {
			settings.setCollate(true);
		}

		try {
			int liCopies = NumberUtil.parseValidNumber(copiesSpinner.getValue().toString());
			if(liCopies > 0) {
				settings.setCopiesValue(liCopies);
			}
		} catch (java.lang.Throwable e) {
			return false;
		}

		try {
			String copiesValue = this.getCopies();
			settings.setPagesInOneValue(NumberUtil.parseValidNumber(copiesValue));
		} catch (java.lang.Throwable e) {			
			logPrint();
			return false;
		}

		return true;
	}

	/**
	 * Opens the paper setup dialog on the catalog id of the selected paper.
	 */
	public void showPaperSetup() {
		PaperSetupDialog paperDlg = new PaperSetupDialog(this);

		paperDlg.setSettings(settings);
		paperDlg.setPaper(printerSession.getPaperCatalog().getPaperId(getSelectedPaper()));
		
		paperDlg.showDialog();		
	}

	/**
	 * Opens the advanced options with the current multi-document state, control enablement and
	 * selected printer.
	 */
	public void showOptions() {
		PrintOptionDialog advancedDlg = new PrintOptionDialog(job, this, settings, viewer, printerSession);		
		advancedDlg.setMultiDocument(multiDocBox.isSelected());
		advancedDlg.setOptionsEnabled(optionsEnabled);		
		advancedDlg.setPrinterName(getSelectedPrinter());
		advancedDlg.showDialog();		
	}

	/**
	 * One chooser shared by all instances and created when the class loads; it proposes *.prn and
	 * keeps the last folder between uses.
	 */
	private static final JFileChooser fileChooser;
	static {
		fileChooser = new JFileChooser();
		fileChooser.setSelectedFile(new VirtualFile("*.prn")); 
		fileChooser.setFileFilter(new FileNameExtensionFilter("Print Files(*.prn)", "prn"));
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogTitle(ViewerUtil.localize("save.path.dlg.title.label"));
	}

	/**
	 * Writes the print-to-file and multi-document flags into the command settings before anything
	 * else. Without print-to-file it returns true. Otherwise '.prn' is appended to the chosen
	 * path, e.g. C:\p\job becomes C:\p\job.prn; a cancelled chooser returns false.
	 */
	public boolean choosePrintFile() {
		int liReturnValue;
		
		viewer.getCurrentPage().peekPendingResult().getCommandSettings().setPrintToFile(fileBox.isSelected());
		
		viewer.getCurrentPage().peekPendingResult().getCommandSettings().setMultiDocument(multiDocBox.isSelected());

		if(!fileBox.isSelected()) {
			return true;
		}

		liReturnValue = fileChooser.showSaveDialog(this);

		if(JFileChooser.APPROVE_OPTION == liReturnValue) {
			printerSession.setOutputFile(fileChooser.getSelectedFile().getAbsolutePath() + ".prn");
			return true;
		}

		return false;
	}

	
	/**
	 * Runs only with print logging on: sends the user label, 1, document name, printer, copies, 0,
	 * page range, report description, driver and report setting to the status model's
	 * OZPrintCommand, or to ErrorLogger.logPrint when the app model's mode is 2. Then, if
	 * commenting is allowed and the command is not silent, a Print message with code false is
	 * sent.
	 */
	public void logPrint() {
		String lsUser = "";
		
		if(printerSession.getSettings().isPrintLog() || printerSession.getSettings().getOwner().getPrintSettings().isPrintLog()) {
			if(ErrorReporter.currentView() != null) {
				lsUser = ErrorReporter.currentView().getResources().getMessage(1020020003);
			} else {
				if(viewer != null) {
					if (viewer.getResources() != null) {
						lsUser = viewer.getResources().getMessage(1020020003);
					}
				}
			}
				
			if (viewer.getAppModel().mode != 2) {
				ObjectList objReportExecCommand = new ObjectList(String.class);

				objReportExecCommand.add(lsUser);
				objReportExecCommand.add(NumberUtil.intToString(1));
				objReportExecCommand.add(job.getDocumentName());
				objReportExecCommand.add(getSelectedPrinter());
				objReportExecCommand.add(NumberUtil.intToString(settings.getCopies()));
				objReportExecCommand.add(NumberUtil.intToString(0));
				objReportExecCommand.add(settings.getPageRange());
				objReportExecCommand.add(settings.getOwner().getReportSettings("").getDescription());
				objReportExecCommand.add(printerSession.getPrinter().getPrinterCache().getDriverName(getSelectedPrinter()));
				objReportExecCommand.add(settings.getReportSetting());

				viewer.getStatusModel().call("OZPrintCommand", objReportExecCommand);
				
			} else {
				ErrorLogger.logPrint(lsUser, NumberUtil.intToString(1), job.getDocumentName(), 
				getSelectedPrinter(), NumberUtil.intToString(settings.getCopies()), 
				NumberUtil.intToString(0), settings.getPageRange(), settings.getOwner().getReportSettings("").getDescription(), 
				printerSession.getPrinter().getPrinterCache().getDriverName(getSelectedPrinter()), 
				settings.getReportSetting());
			}
			
			if (viewer.isCommentingAllowed() && (!viewer.getCurrentPage().peekPendingResult().getCommandSettings().isSilent())) {
				JsonObjectBuilder messageBuilder = new JsonObjectBuilder();
				messageBuilder.putValue("code", false, true);
				ReportController.fillPrintInfo(messageBuilder, viewer.getCurrentPage(), printerSession, viewer.getActiveView(), "");
				viewer.sendCommand("Print", messageBuilder.toJson());
			}
		}
	}

	/**
	 * Prints a large report by opening a copy: the owner's context is copied, set to a single
	 * document with the print command in silent, quiet mode, and passed to viewer.openPage.
	 */
	public void printLargeBundle() throws IOException {
		ViewerContext loContext = new ViewerContext();
		
		if (!applySettings()) {
			return;
		}
		
		settings.getOwner().copyTo(loContext);		
		loContext.getViewerOptions().setMultipleDocuments(false);
		loContext.getViewerOptions().setCommand("print");
		loContext.getCommandSettings().setMode("silent");
		loContext.getCommandSettings().setQuiet(true);
		loContext.setOwner(viewer.getAppModel().getOwner());
		
		viewer.openPage(loContext, true, false);
	}

	public void onCopiesChanged() {
		updateReverseBox();
	}

	public void saveReverse() {
		settings.setUseSpoolPerCollate(reverseBox.isSelected());
	}

	/**
	 * The report entry disables orientation; any other paper enables both buttons again.
	 */
	public void updateOrientationEnabled() {
		if(reportLabel.compareToIgnoreCase(getSelectedPaper()) == 0)
		{
			landscapeButton.setEnabled(false);
			portraitButton.setEnabled(false);
		} else {
			landscapeButton.setEnabled(true);
			portraitButton.setEnabled(true);
		}
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == optionsButton) {
			showOptions();
		} else if (ae.getSource() == customRangeButton) {
			enableRange();
		} else if (ae.getSource() == oddPagesButton) {
			onOddPagesSelected();
		} else if(ae.getSource() == allPagesButton) {
			onAllPagesSelected();
		} else if(ae.getSource() == selectionButton) {
			onSelectionSelected();
		} else if(ae.getSource() == multiDocBox) {
			updateMultiDoc();
		} else if(ae.getSource() == collateBox) {
			saveMultiDoc();
		} else if(ae.getSource() == reverseBox) {
			saveReverse();
		} else if(ae.getSource() == settingsButton) {
			showPaperSetup();
		} else if(ae.getSource() == okButton) {
			onPrint();
		} else if(ae.getSource() == cancelButton) {
			onCancel();
		} else if(ae.getSource() == printerCombo) {
			refreshPaper();
		} else if(ae.getSource() == paperCombo) {
			updateOrientationEnabled(); 
		} else if(ae.getSource() == paperCheck) {
			saveAdjust();
		}
	}

	public void stateChanged(ChangeEvent ce) {
		onCopiesChanged();
	}

	public boolean isReportPaper() {
		if(reportLabel.equalsIgnoreCase(getSelectedPaper())) {
			return true;
		}

		return false;
	}

	/**
	 * Clears the cached printer class so the next dialog loads the module afresh, and disposes the
	 * session unless printing was deferred or batched or the printer is still busy.
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		if(settings != null && settings.getPrinterClass() != null) {
			settings.setPrinterClass((Class) null);
		}
		
		if(!deferred && !batch) {
			if(printerSession != null && !printerSession.getPrinter().isBusy()) {
				printerSession.dispose();
			}			
		}
	}

	private void saveAdjust() {
		checkedForShow = paperCheck.isSelected();
	}
		
	public boolean isAdjustChecked() {
		return checkedForShow;
	}
		
}
