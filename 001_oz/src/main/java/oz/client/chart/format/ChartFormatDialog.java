/*
 * Modal dialog that edits format properties of a group of selected cells through a set of tab
 * panels and records the edits for undo. setSelection must be called before the dialog is shown:
 * it stores the reference shape and the selection, then picks tabs from the shape's type code or
 * kind, and the general panel is always added last. Each panel is handed this dialog, reads the
 * shape and selection back through the package-level getters, and is loaded by refreshTab when its
 * tab becomes selected. On OK, applyChanges snapshots each editable cell's properties, lets every
 * tab write its values, and turns each before/after pair into a PropertyDiff inside one batch;
 * Cancel only hides the dialog.
 */
package oz.client.chart.format;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.core.EscapeDialog;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import oz.cframework.cp.io.Environment;
import oz.client.editor.UniformShapeCollection;
import oz.client.cache.EntryManager;
import oz.client.cache.PropertyDiff;
import app.client.shape.CellShape;
import app.client.shape.ChartLabelShape;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeTypes;
import oz.viewer.controller.ReportController;
import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.Messages;

public class ChartFormatDialog extends EscapeDialog implements ActionListener, ChangeListener {// Dialog
	
	public FillPanel fillPanel          = new FillPanel();      // 채우기
	public LinePanel linePanel          = new LinePanel();      // 선
	public TextPanel textPanel   = new TextPanel();
	public SizePanel sizePanel          = new SizePanel();      // 크기 / 회전
	public GeneralPanel generalPanel    = new GeneralPanel();   // 일반
	            
	public ImageStylePanel imageStylePanel   = new ImageStylePanel();       // 차트 이미지
	public BarcodeFormatPanel barcodePanel   = new BarcodeFormatPanel();       // 바코드
	public Pdf417Panel pdf417Panel   = new Pdf417Panel();
	public QrFormatPanel qrPanel   = new QrFormatPanel();       // QR 바코드
	public DataMatrixPanel dataMatrixPanel   = new DataMatrixPanel();
	
	/**
	 * The reference shape whose property values the panels compare with each cell of the
	 * selection; it must be assigned before any tab is initialized.
	 */
	public ChartLabelShape shape = null; 
	public UniformShapeCollection selection = null; 

	public ReportController reportController;

	/**
	 * Stays null until showPreview builds it, which is why the panels' hidePreview checks it for
	 * null.
	 */
	public NumberGrid preview = null;

	private JButton okButton;
	private JButton cancelButton;

	protected JTabbedPane tabs = new JTabbedPane();

	/**
	 * Read only by setSelection, where it adds the size tab for two extra type codes.
	 */
	private boolean showPreviewFlag;

	/**
	 * Uses absolute bounds: the 395-pixel-high tab area ends at y 405 and the buttons start at y
	 * 410. Cancel's right edge, 400 + 80 = 480, matches the tabs' 10 + 470.
	 */
	public ChartFormatDialog(String s, ReportController reportController, boolean showPreviewFlag) {
		super(reportController.frame);

		this.reportController = reportController;
		setModal(true);
		setResizable(false);
		setLayout(null);
		setSize(495, 470);

		ViewerUtil.centerOnContainer(reportController, this);
		// Registered before any tab is added, so every tab selection runs refreshTab, including
		// the automatic selection of the first tab inserted.
		tabs.addChangeListener(this);
		tabs.setBounds(10, 10, 470, 395);
		add(tabs);

		// ok 버튼 설정
		okButton = new JButton();
		okButton.addActionListener(this);
		okButton.setBounds(315, 410, 80, 25);
		add(okButton);

		// 취소 버튼 설정
		cancelButton = new JButton();
		cancelButton.addActionListener(this);
		cancelButton.setBounds(400, 410, 80, 25);
		add(cancelButton);

		// 기본 버튼
		getRootPane().setDefaultButton(okButton);
		
		this.showPreviewFlag = showPreviewFlag;
	}

	/**
	 * shape and selection are assigned first because inserting the first tab selects it, and that
	 * panel then loads its values from them at once.
	 */
	public void setSelection(ChartLabelShape ctShape, UniformShapeCollection selection) {
		this.shape = ctShape;
		this.selection = selection;
		
		// Control-type shapes always get fill, line and text tabs; only the size tab depends on
		// the type code.
		if (ShapeTypes.isControlType(shape.getTypeCode())) {
			addTab(fillPanel);
			addTab(linePanel);
			addTab(textPanel);
			// Code 57 gets the size tab in every case; the other listed codes get it only while
			// Environment.s_beForm is true.
			if (shape.getTypeCode() == 57 ||
				(Environment.s_beForm && (shape.getTypeCode() == 54 ||
							shape.getTypeCode() == 55 ||
							shape.getTypeCode() == 59 ||
							shape.getTypeCode() == 60 ||
							shape.getTypeCode() == 82 ||
							shape.getTypeCode() == 88 ||
							shape.getTypeCode() == 51 ||
							shape.getTypeCode() == 58 ||
							shape.getTypeCode() == 89 ||
							shape.getTypeCode() == 87)))
				addTab(sizePanel);
			// Codes 53 and 52 are not in the list above, so the size tab can never be added twice.
			if (showPreviewFlag && (shape.getTypeCode() == 53 ||
									shape.getTypeCode() == 52 ))
				addTab(sizePanel);
			// The general panel's fields stay enabled only for code 54.
			if(shape.getTypeCode() != 54){
				generalPanel.setFieldsEnabled(false);
			}
			shape.setVisibilityMode(1);
			
		} else if (shape.getKind() == 1 ||
				shape.getKind() == 8) {
			// Kinds 1 and 8 get the fill, line, text and size tabs, and the general panel's fields
			// are left as they are.
			addTab(fillPanel);
			addTab(linePanel);
			addTab(textPanel);
			addTab(sizePanel);
		} else {
			// Any other kind gets at most one kind-specific tab, and a barcode also gets the line
			// tab. Text and size follow, and the general panel's fields are disabled. An unlisted
			// kind gets only text and size.
			if (shape.getKind() == 2)
				addTab(imageStylePanel);
			else if (shape.getKind() == 3) {
				addTab(barcodePanel);
				addTab(linePanel);
			}
			else if (shape.getKind() == 7)
				addTab(pdf417Panel);
			else if (shape.getKind() == 9)
				addTab(qrPanel);
			else if (shape.getKind() == 10)
				addTab(dataMatrixPanel);
			
			addTab(textPanel);
			addTab(sizePanel);
			generalPanel.setFieldsEnabled(false);
			
		}

		// All three branches reach this line, so the general tab is always the last one.
		addTab(generalPanel);
	}

	/**
	 * setDialog must come before insertion, since inserting the first tab fires stateChanged and
	 * that panel's initOnce needs its dialog.
	 */
	private void addTab(FormatTabPanel panel) {
		panel.setDialog(this);
		tabs.addTab(panel.getTitle(), panel);
	}

	ChartLabelShape getLabelShape() {
		return shape;
	}

	UniformShapeCollection getSelection() {
		return selection;
	}

	/**
	 * Only the general panel's fields are toggled; the other tabs are left as they are.
	 */
	public void setTabsEnabled(boolean enabled) {
		generalPanel.setFieldsEnabled(enabled);
	}

	public void setDialogTitle(String title) {
		setTitle(title);
	}

	/**
	 * Works in three passes over the selection: it snapshots each editable cell's properties, lets
	 * every tab write into the cells, and then pairs each cell with its snapshot to build undo
	 * entries.
	 */
	void applyChanges() {
		UniformShapeCollection selection = getSelection();

		int n = selection.getShapeCount();
		// The empty case has to return here because the print-settings lookup below reads shape 0.
		if (n < 1)
			return;

		IntObjectMap base = null;

		// Decides for each diff whether it goes through fireChange with the page range 1 to the
		// raw page count or is only collected.
		boolean commentAllowed = (reportController != null && reportController.isCommentEventEnabled());

		// The batch comes from the first shape's document. When it is null, the diffs are still
		// built but none is added.
		EntryManager m1 = selection.getShapeGeometry(0).document.getViewer().getPrintSettings();
		if (m1 != null)
			m1.beginBatch();
		// The finally block closes the batch even when a panel's apply or a diff throws.
		try {
			// Collect all base shapes first before modification.
			ObjectList baseList = new ObjectList(IntObjectMap.class);
			for (int i = 0; i < n; ++i) {
				CellShape cell = (CellShape) selection.getShapeGeometry(i);

				// The commit loop uses the same editability test. Snapshots are matched by a
				// running counter, so both loops must skip exactly the same cells for each cell to
				// meet its own snapshot.
				if (cell.isEditable() == false)
					continue;
			
				base = new IntObjectMap();
				cell.props.copyTo(base);
				baseList.add(base);
			}

			// Now let each panel update which shapes are changed.
			int tabCount = tabs.getTabCount();
			// ImageStylePanel and QrFormatPanel return from apply without writing until their tab
			// has been initialized, so tabs that were never opened leave their properties
			// unchanged.
			for (int i = 0; i < tabCount; ++i) {
				((FormatTabPanel) tabs.getComponentAt(i)).apply();
			}

			// Commit all the changes.
			int numCellCommitted = 0;
			for (int i = 0; i < n; ++i) {
				CellShape cell = (CellShape) selection.getShapeGeometry(i);

				if (cell.isEditable() == false)
					continue;
			
				// Example: with A editable, B not and C editable, the snapshots are [A, C]. A
				// takes index 0, B is skipped and C takes index 1.
				base = (IntObjectMap) baseList.get(numCellCommitted ++);
				PropertyDiff undoEntry = new PropertyDiff(cell, base, "ChangeComp");
				ObjectList undoList = new ObjectList(String.class);
				if (commentAllowed) {
					undoEntry.fireChange(cell, undoList, 1, cell.document.getPageCountRaw());
				} else {
					undoEntry.collectChanges(cell, undoList);
				}
				cell.appendNames(undoList);

				if (m1 != null)
					m1.add(undoEntry);
			}
		}
		finally {
			if (m1 != null)
				m1.endBatch();
		}
	}

	/**
	 * result is set to 0 before the changes are applied and the dialog is hidden; onCancel sets 1
	 * and applies nothing.
	 */
	void onOk() {
		result = 0;
		applyChanges();
		close();
	}
	
	/**
	 * Only hides the dialog; it is not disposed here.
	 */
	private void close() {
		setVisible(false);
	}

	void onCancel() {
		result = 1;
		close();
	}
	
	/**
	 * Builds a 370 by 87 preview grid and gives it the result of shape.copy, so the sample text
	 * and bounds below are set on the shape the preview holds.
	 */
	void showPreview() {
		preview = new NumberGrid(this);
		preview.setBounds(0, 0, 370, 87);
		preview.setVisible(true);
		preview.getShape();
		
		// 샘플 바탕 차트 채우기
		ChartLabelShape sampleShape = (ChartLabelShape) shape.copy((ShapeContext) null);
		preview.setShape(sampleShape);
		
		// Falls back to a fixed two-line sample when the message lookup yields null or empty text.
		String s = Messages.getMessage("60017");
		if (OZ.isNullOrEmptyText(s))
			s = "AaBbYyZz123\nAaBbYyZz123";

		preview.getShape().setText(s);
		// The bounds leave a margin inside the grid: 5 + 360 = 365 of the 370 width and 3 + 80 =
		// 83 of the 87 height.
		preview.getShape().setX(5.0);
		preview.getShape().setY(3.0);
		preview.getShape().setWidth(360.0);
		preview.getShape().setHeight(80.0);
		preview.getShape().setMultiline(true);
		preview.getShape().setEditable(false);
		preview.getShape().setDisplayState(2);
	}

	NumberGrid getPreview() {
		return preview;
	}

	/**
	 * Sets the button captions, with English fallbacks when the messages are empty, builds the
	 * preview and initializes the selected tab, then returns true.
	 */
	@Override
	protected boolean isEscapable() {
		String okStr = Messages.getMessage("60014"); // Ok
		if (OZ.isNullOrEmpty(okStr))
			okStr = "Ok";
		
		String cancelStr = Messages.getMessage("60015"); // Cancel
		if (OZ.isNullOrEmpty(cancelStr))
			cancelStr = "Cancel";
		
		if (okButton != null)
			okButton.setText(okStr);
		if (cancelButton != null)
			cancelButton.setText(cancelStr);
		showPreview();
		refreshTab();
		
		return true;
	}
	/**
	 * Only the two dialog buttons are handled; events from any other source do nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			onOk();
		} else if (e.getSource() == cancelButton) {
			onCancel();
		}
	}

	/**
	 * Loads the selected panel on its first selection and then lets it hide the preview. It runs
	 * on every tab switch through stateChanged and also from isEscapable.
	 */
	private void refreshTab() {
		((FormatTabPanel) tabs.getSelectedComponent()).initOnce();
		((FormatTabPanel) tabs.getSelectedComponent()).hidePreview();
	}


	public void stateChanged(ChangeEvent event) {
		refreshTab();
	}
}
