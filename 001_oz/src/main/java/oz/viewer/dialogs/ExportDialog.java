/*
 * Modal dialog that collects an export format, an output direction and a save path for the current
 * report, writes them into the ViewerContext's ExportOptions and starts the export through
 * ExportController, a page task or a background task. The constructor builds fixed-position
 * widgets but reads no settings; setView must then bind the document, its pending context, page
 * manager and export options, and isEscapable fills and configures the widgets from them. Formats
 * are addressed by integer keys shared by ExportOptions.FORMAT_EXTENSIONS and FORMAT_DESCRIPTIONS,
 * while labelMap maps custom combo labels back to extensions. outputPath is the working copy of
 * the path field, moved either way by syncPathField.
 */
package oz.viewer.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.ui.widget.AutoWidthComboBox;
import common.io.vfs.VirtualFile;
import app.core.Disposable;
import app.core.EntryIterator;
import app.core.EscapeDialog;
import app.core.IntIterator;
import app.core.MapEntry;
import app.core.OZ;
import app.core.ObjectList;
import app.core.OptionalLibraries;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.locale.LocaleInfo;
import oz.util.StringSplitter;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.controller.ReportController;
import oz.viewer.controller.ViewerActions;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.export.ExportController;
import oz.viewer.ui.task.BackgroundTask;
import oz.viewer.form.ViewerUtil;
import oz.viewer.layout.PageManager;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.ViewerContext;

/**
 * One actionPerformed serves the four buttons and both combo boxes by comparing the event source.
 * The ComponentListener part is used to move focus into the path field when the window is shown,
 * and dispose carries the Disposable teardown.
 */
public class ExportDialog extends EscapeDialog implements ActionListener, ComponentListener, Disposable {

    /**
     * Supplies the file filter for the save chooser in browse; taken from the controller at
     * construction and cleared by dispose.
     */
    private ViewerActions actions;
    /**
     * Set by populateFileList when the configured extension list names exactly one distinct
     * format, so componentShown can put keyboard focus on the path field. The flag counts listed
     * extensions, so it is set even when that single format is filtered out of the combo.
     */
    private boolean focusPath = false;

    /**
     * Format labels: custom labels from the format-label option, otherwise FORMAT_DESCRIPTIONS
     * entries. Its selected text is what selectedFormat, filterPattern, applyExportSettings,
     * resolveFileName and showOptions translate back into a format.
     */
    public JComboBox fileBox = new AutoWidthComboBox();
    /**
     * Two direction entries filled by populateExportList. Entry 0 keeps the path controls usable
     * and requires a path in onOk; any other entry disables them, and onOk clears outputPath for
     * entry 1.
     */
    public JComboBox exportBox = new AutoWidthComboBox();
    /**
     * Replaced in the constructor by the label actually added to the dialog, so updateVisibility
     * hides the visible one; pathLabel is replaced the same way.
     */
    public JLabel exportLabel = new JLabel();
    public JTextField pathField = new JTextField();
    public JLabel pathLabel = new JLabel();

    public JButton browseButton = new JButton();
    public JButton optionButton = new JButton();
    public JButton okButton = new JButton();
    public JButton cancelButton = new JButton();

    /**
     * Custom combo label to extension key, filled only from the format-label option. When that
     * option is empty the map stays empty, lookups return null, and callers fall back to treating
     * the selected label as a description or extension itself.
     */
    private StringMap labelMap = new StringMap();
    /**
     * When true, dispose leaves the export controller alone, export goes through the page task
     * outside web mode, onOk skips the two background tasks, and handleLimitedExport reads
     * documents from the report table instead of pageList.
     */
    private boolean embedded;

    ViewerContext context;
    private DocumentView documentView;
    private PageManager pageManager;
    ExportController exportController;
    ReportController controller;
    /**
     * Gate for the formats keyed 14, 15, 16 and 32 in the combo filling and in the lookups
     * (resolveOutputName also gates key 33 with it). isEscapable sets it from the configured
     * language or system locale, or from the HWP-ignore-locale option, and it has to be set before
     * populateFileList runs.
     */
    private boolean koreanOrEnglish;
    /**
     * Set by onOk when a zip export had no stored file name and outputPath was stored as that
     * name; dispose then resets the file name to empty, so the provisional value is not left in
     * the export options.
     */
    private boolean pendingSave;
    /**
     * Working path shown in pathField. Code that changes it calls syncPathField(false) to show the
     * change, and handlers that read user input call syncPathField(true) first.
     */
    public String outputPath = "";
    /**
     * Format forced by the caller: 100 means follow the stored output format and keep the combo
     * editable; any other value is a FORMAT_EXTENSIONS key that loadSettings selects and locks and
     * that updateTitle turns into the window title.
     */
    private int printMode;
    private String headerText;
    private String footerText;
    private String titleText;
    private ExportOptions exportOptions;

    /**
     * Format-specific pages built by showOptions for its option dialog and cleared again when it
     * closes; secondaryPanel is set only for keys 0, 23, 17 and 29.
     */
    private OptionPanelBase primaryPanel = null;
    private OptionPanelBase secondaryPanel = null;

    public ExportDialog() {

        this(false, null, null, 100);
    }

    public ExportDialog(boolean embedded, ReportController parentController) {

        this(embedded, parentController, null, 100);
    }

    /**
     * Builds the layout but reads no export settings: context, exportOptions and documentView stay
     * null until setView. mode becomes printMode, and the two shorter constructors pass 100.
     * reportController must be non-null because its frame, export controller and context are read
     * here.
     */
    public ExportDialog(boolean embedded, ReportController reportController, Container handlerComponent, int mode) {

        super(reportController.frame);
        this.embedded = embedded;
        controller = reportController;

        context = null;
        exportOptions = null;
        documentView = null;

        exportController = controller.getExportController(embedded);
        koreanOrEnglish = false;
        pendingSave = false;
        printMode = mode;

        actions = controller.getContext();

        // Title used while printMode is 100; updateTitle replaces it when the format is fixed.
        setTitle(ViewerUtil.localize("1164"));
        setResizable(false);
        setSize(340, 225);
        setModal(true);
        // Absolute positioning: every widget below gets fixed bounds inside the 340x225 window, so
        // updateVisibility has to move the OK and Cancel buttons itself when it shrinks the
        // window.
        setLayout(null);

        addComponentListener(this);

        JLabel fileLabel = new JLabel(ViewerUtil.localize("file.List.label"));
        fileLabel.setOpaque(true);
        fileLabel.setBounds(10, 10, 100, 20);
        add(fileLabel);
        fileLabel.setLabelFor(fileBox);

        fileBox.setEditable(false);
        fileBox.setMaximumRowCount(15);
        fileBox.setBounds(10, 30, 315, 20);
        add(fileBox);

        final JLabel jLabel1 = new JLabel(ViewerUtil.localize("export.List.label"));
        jLabel1.setOpaque(true);
        jLabel1.setBounds(10, 60, 100, 20);
        add(jLabel1);
        jLabel1.setLabelFor(exportBox);
        exportLabel = jLabel1;

        exportBox.setEditable(false);
        exportBox.setBounds(10, 80, 315, 20);
        add(exportBox);

        final JLabel jLabel2 = new JLabel(ViewerUtil.localize("save.path.label"));
        jLabel2.setOpaque(true);
        jLabel2.setBounds(10, 110, 100, 20);
        add(jLabel2);
        jLabel2.setLabelFor(pathField);
        pathLabel = jLabel2;

        pathField.setBounds(10, 130, 230, 25);
        add(pathField);

        // The buttons report to this dialog at once; the two combo boxes get their listener only
        // in isEscapable, after they have been filled.
        browseButton.addActionListener(this);
        browseButton.setText(ViewerUtil.localize("32886"));
        browseButton.setBounds(250, 130, 75, 20);
        add(browseButton);

        optionButton.addActionListener(this);
        optionButton.setText(ViewerUtil.localize("option.text"));
        optionButton.setBounds(10, 170, 70, 20);
        add(optionButton);

        okButton.addActionListener(this);
        okButton.setText(ViewerUtil.localize("60014"));
        okButton.setBounds(130, 170, 90, 20);
        add(okButton);

        cancelButton.addActionListener(this);
        cancelButton.setText(ViewerUtil.localize("60015"));
        cancelButton.setBounds(230, 170, 95, 20);
        add(cancelButton);

        ViewerUtil.centerOnContainer(controller, this);
        // Enter in the dialog presses OK, which runs onOk.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Falls back to dispose when the dialog is collected without having been disposed; the
     * disposed flag keeps the teardown from running twice.
     */
    @Override
    protected void finalize() throws Throwable {

        dispose();
        super.finalize();
    }

    protected boolean disposed = false;


    /**
     * Tears the dialog down once. After the window is disposed, a dialog that is not embedded
     * decides whether the export controller may outlive it; then the references to the controller,
     * context, view and widgets are dropped, so no other method of this dialog can be used
     * afterwards.
     */
    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            super.dispose();

            if (!embedded && exportController != null) {

                // Without bound export options (setView never ran) the export controller is
                // disposed unconditionally. With options, the two branches below dispose it in
                // every case except shouldAllowPrint true with isExportDisposable false:
                // allowPrint true and disposable false keeps it, allowPrint false disposes it
                // whatever the disposable setting says.
                if (exportOptions != null) {

                    // Removes the provisional file name that onOk stored for a zip export.
                    if (pendingSave) {
                        exportOptions.setFileName("", true);
                    }

                    if (controller.getSettings().getExportOptions().isExportDisposable() && exportOptions.shouldAllowPrint()) {
                        controller.disposePopup();
                        exportController.dispose();
                        exportController = null;
                    } else if (!exportOptions.shouldAllowPrint()) {
                        controller.disposePopup();
                        exportController.dispose();
                        exportController = null;
                    }
                } else {

                    controller.disposePopup();
                    exportController.dispose();
                    exportController = null;
                }
            }

            // From here the dialog holds no controller, settings or widgets; the frame reference
            // on the shared ReportController is cleared as well.
            this.actions = null;
            this.controller.frame = null;
            controller = null;
            exportOptions = null;
            context = null;
            documentView = null;
            pageManager = null;
            fileBox = null;
            exportBox = null;
            pathField = null;
            browseButton = null;
            optionButton = null;
            okButton = null;
            cancelButton = null;
            labelMap = null;

            if (getRootPane() != null)
                getRootPane().removeAll();

            removeComponentListener(this);
            removeAll();
            try {
                super.finalize();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Binds the dialog to a document: its pending ViewerContext, renderer and export options
     * become the state the other methods read, and the export controller is pointed at the same
     * view. It must run before isEscapable and export; export calls it again for an embedded
     * dialog to rebind before starting the page task.
     */
    public void setView(DocumentView view) {

        documentView = view;
        context = view.peekPendingResult();
        pageManager = view.getRenderer();
        exportOptions = context.getExportOptions();

        exportController.setDocument(view);
    }

    /**
     * Fills the format combo from one of three sources, in priority order: the bracketed label
     * list, the comma-separated extension list, or a built-in default list. Entries are filtered
     * by policy and document flags, optional libraries, koreanOrEnglish, and allowPrivileges,
     * which drops the formats guarded with !allowPrivileges when hasFlag returns true. If the
     * export controller cannot export, the combo stays empty.
     */
    private void populateFileList() {

        boolean allowPrivileges = controller.hasFlag(documentView, true);
        if (!exportController.canExport())
            return;

        // Label-list form, one item per '[extension,label]'. Example: '[ext1,First][ext2,Second]'
        // is cut at ']' into '[ext1,First' and '[ext2,Second', loses the '[' and surrounding
        // spaces, and splits at the first comma into key 'ext1' and label 'First'. Pieces without
        // a comma are skipped. labelMap is keyed by label, so a repeated label keeps the last
        // extension and is offered once per occurrence.
        if (!OZ.isEmpty(context.getExportOptions().getFormatLabels())) {
            ObjectList tempFormats = new ObjectList(String.class);
            String[] formatArray = StringSplitter.split("]", context.getExportOptions().getFormatLabels());
            for (int i = 0; i < formatArray.length; i++) {
                String formatEntry = OZ.trim(OZ.removeAll(formatArray[i], "["));
                int commaIdx = formatEntry.indexOf(",");
                if (commaIdx >= 0) {
                    String extKey = OZ.substring(formatEntry, 0, commaIdx);
                    String labelText = OZ.substringFrom(formatEntry, commaIdx + 1);
                    labelMap.put(labelText, extKey);
                    tempFormats.add(labelText);
                }
            }

            // A label is kept when its extension key equals one of the FORMAT_EXTENSIONS entries
            // named below and that entry's gate passes; unknown keys are dropped. Key 11 needs an
            // unrestricted policy and an OZD save that is neither blocked nor hidden; keys 2, 31,
            // 1, 34 and 10 need their optional library; 14, 15, 16 and 32 need koreanOrEnglish;
            // keys 3, 4, 5, 9, 24 and 25 have no gate. The combo keeps the order of the label
            // list, not of this chain.
            for (int i = 0; i < tempFormats.count(); i++) {
                String labelText = (String) tempFormats.get(i);
                String extKey = (String) labelMap.get(labelText);
                if (!controller.getPolicy().isRestricted() && !context.getDocumentInfo().isOzdSaveBlocked() && !context.getDocumentInfo().isOzdSaveHidden() && extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(11)) == 0)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(3)) == 0)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(0)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(23)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(17)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(29)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (OptionalLibraries.isWordAvailable() && extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(2)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (OptionalLibraries.isWordAvailable() && extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(31)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (OptionalLibraries.hasPoi() && extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(1)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (OptionalLibraries.isPptxAvailable() && extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(34)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(15)) == 0 && koreanOrEnglish && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(32)) == 0 && koreanOrEnglish && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(16)) == 0 && koreanOrEnglish && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(14)) == 0 && koreanOrEnglish && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(33)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(8)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(19)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(5)) == 0)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(4)) == 0)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(9)) == 0)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(24)) == 0)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(25)) == 0)
                    fileBox.addItem(labelText);
                else if (OptionalLibraries.hasTiffWriter() && extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(10)) == 0)
                    fileBox.addItem(labelText);
                else if (extKey.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(6)) == 0 && !allowPrivileges)
                    fileBox.addItem(labelText);
            }
        } else {

            // Extension-list form: items are lowercased, trimmed and de-duplicated in first-seen
            // order, so 'PDF, pdf ,XLS' yields 'pdf' and 'xls'. Accepted items add their
            // FORMAT_DESCRIPTIONS text rather than a custom label, leaving labelMap empty, and
            // pass through the same gates as the label-list branch.
            String extensionList = context.getExportOptions().getFormatList();
            if (!OZ.isEmpty(extensionList)) {
                ObjectList exportExtensions = new ObjectList(String.class);
                String[] extArray = StringSplitter.split(",", extensionList);
                for (int i = 0; i < extArray.length; i++) {
                    String extItem = extArray[i].toLowerCase().trim();
                    boolean found = false;
                    for (int j = 0; j < exportExtensions.size(); j++) {
                        String existingItem = (String) exportExtensions.get(j);
                        if (existingItem.equals(extItem)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        exportExtensions.add(extItem);
                    }
                }

                for (int i = 0; i < exportExtensions.size(); i++) {
                    String extItem = (String) exportExtensions.get(i);
                    if (!controller.getPolicy().isRestricted() && !context.getDocumentInfo().isOzdSaveBlocked() && !context.getDocumentInfo().isOzdSaveHidden()
                            && extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(11)) == 0)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(11));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(3)) == 0)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(3));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(0)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(0));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(23)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(23));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(17)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(17));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(29)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(29));
                    else if (OptionalLibraries.isWordAvailable() && extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(2)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(2));
                    else if (OptionalLibraries.isWordAvailable() && extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(31)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(31));
                    else if (OptionalLibraries.hasPoi() && extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(1)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(1));
                    else if (OptionalLibraries.isPptxAvailable() && extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(34)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(34));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(15)) == 0 && koreanOrEnglish && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(15));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(32)) == 0 && koreanOrEnglish && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(32));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(16)) == 0 && koreanOrEnglish && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(16));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(14)) == 0 && koreanOrEnglish && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(14));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(33)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(33));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(8)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(8));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(19)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(19));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(5)) == 0)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(5));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(4)) == 0)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(4));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(9)) == 0)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(9));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(24)) == 0)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(24));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(25)) == 0)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(25));
                    else if (OptionalLibraries.hasTiffWriter() && extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(10)) == 0)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(10));
                    else if (extItem.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(6)) == 0 && !allowPrivileges)
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(6));
                }


                if (exportExtensions.size() == 1)
                    focusPath = true;
            } else {

                // Default list in a fixed order. Keys 14, 16, 17, 19 and 29 are offered only when
                // a configured list names them; keys 15 and 32 need koreanOrEnglish, and the whole
                // !allowPrivileges group is left out when hasFlag returned true.
                if (!controller.getPolicy().isRestricted() && !context.getDocumentInfo().isOzdSaveBlocked() && !context.getDocumentInfo().isOzdSaveHidden())
                    fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(11));
                fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(3));

                if (!allowPrivileges) {
                    fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(0));
                    fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(23));
                    if (OptionalLibraries.isWordAvailable())
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(2));
                    if (OptionalLibraries.isWordAvailable())
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(31));
                    if (OptionalLibraries.hasPoi())
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(1));
                    if (OptionalLibraries.isPptxAvailable())
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(34));

                    if (koreanOrEnglish) {
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(15));
                        fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(32));
                    }
                    fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(33));
                    fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(8));
                }

                fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(5));
                fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(4));
                fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(9));
                fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(24));
                fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(25));
                if (OptionalLibraries.hasTiffWriter())
                    fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(10));

                if (!allowPrivileges)
                    fileBox.addItem(ExportOptions.FORMAT_DESCRIPTIONS.get(6));
            }
        }
    }

    /**
     * Adds the two direction entries and selects the stored direction, showing direction 2 as
     * entry 1. The combo has no listener yet, so onExportChanged does not run and the path
     * controls are disabled here directly for a non-zero direction. A stored direction above 2
     * goes straight to setSelectedIndex, which rejects indexes past the end of the list.
     */
    private void populateExportList() {

        exportBox.addItem(Messages.getMessage("61115"));
        exportBox.addItem(Messages.getMessage("61152"));
        if (exportOptions != null) {
            int state = exportOptions.getDirection();

            if (state == 2) {
                state = 1;
            }
            exportBox.setSelectedIndex(state);

            if (state != 0) {
                browseButton.setEnabled(false);
                pathField.setEnabled(false);
            }
        }
    }

    /**
     * Linear search of FORMAT_EXTENSIONS for an exact, case-sensitive String match; returns the
     * description stored under the same key, or an empty string when nothing matches, which sends
     * loadSettings on to its labelMap search.
     */
    private String descriptionFor(String extension) {
        IntIterator keys = ExportOptions.FORMAT_EXTENSIONS.keys().iterator();
        while (keys.hasNext()) {
            int key = keys.next();
            if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(key)) == 0)
                return (String) ExportOptions.FORMAT_DESCRIPTIONS.get(key);
        }

        return "";
    }

    /**
     * Applies the disabled-controls option: tokens 'format', 'direction', 'path' and 'option'
     * disable their widgets, and 'true' disables everything except the format combo; other tokens
     * are ignored. setView assigns context and exportOptions together, so the context check also
     * covers exportOptions. OK is disabled when the export controller cannot export, whatever the
     * option says.
     */
    private void updateControlStates() {

        if (context != null) {
            String stateFlags = exportOptions.getDisabledControls();
            if (stateFlags.length() > 0) {
                String ctrlName = "";
                ObjectList flagList = splitFlags(stateFlags);

                for (int i = 0; i < flagList.size(); i++) {
                    String flag = (String) flagList.get(i);
                    if (OZ.compareIgnoreCase(flag, "format") == 0)
                        fileBox.setEnabled(false);
                    else if (OZ.compareIgnoreCase(flag, "direction") == 0)
                        exportBox.setEnabled(false);
                    else if (OZ.compareIgnoreCase(flag, "path") == 0) {
                        pathField.setEnabled(false);
                        browseButton.setEnabled(false);
                    } else if (OZ.compareIgnoreCase(flag, "option") == 0)
                        optionButton.setEnabled(false);
                    else if (OZ.compareIgnoreCase(flag, "true") == 0) {
                        pathField.setEnabled(false);
                        browseButton.setEnabled(false);
                        exportBox.setEnabled(false);
                        optionButton.setEnabled(false);
                    }
                }
            }
        }

        if (!exportController.canExport())
            okButton.setEnabled(false);
    }

    /**
     * Applies the hidden-controls option. 'option' hides the options button; 'true' hides the
     * direction and path rows with the options button, shrinks the window to 340x125 and moves OK
     * and Cancel up to y=70, just under the format combo at y=30. Other tokens have no effect
     * here.
     */
    private void updateVisibility() {

        if (context != null) {
            String flagString = exportOptions.getHiddenControls();
            if (flagString.length() > 0) {
                String controlName = "";
                ObjectList flags = splitFlags(flagString);

                for (int i = 0; i < flags.size(); i++) {
                    String flag = (String) flags.get(i);
                    if (OZ.compareIgnoreCase(flag, "option") == 0)
                        optionButton.setVisible(false);

                    if (OZ.compareIgnoreCase(flag, "true") == 0) {
                        pathField.setVisible(false);
                        pathLabel.setVisible(false);
                        browseButton.setVisible(false);
                        exportBox.setVisible(false);
                        exportLabel.setVisible(false);
                        optionButton.setVisible(false);
                        setSize(340, 125);
                        okButton.setBounds(130, 70, 90, 20);
                        cancelButton.setBounds(230, 70, 95, 20);
                    }
                }
            }
        }
    }

    /**
     * Cuts a comma-separated option value into lowercased tokens passed through OZ.strip, keeping
     * their original order. The two callers only disable or hide widgets per token, so a token
     * that appears twice changes nothing.
     */
    private ObjectList splitFlags(String flags) {
        ObjectList entries = new ObjectList(String.class);
        String[] parts = StringSplitter.split(",", flags);
        boolean isDuplicate = false;
        int limit = 0;
        Object current = null;

        for (int i = 0; i < parts.length; i++) {
            isDuplicate = false;
            String token = OZ.strip(parts[i].toLowerCase());
            for (int j = 0; j < entries.size(); j++) {
                if (entries.get(j) == token) {
                    isDuplicate = true;
                    break;
                }
            }

            if (!isDuplicate)
                entries.add(token);
        }

        return entries;
    }

    /**
     * Chooses the initial format and path. The format comes from printMode (fixed key, combo
     * locked) or from the stored output format, matched first by description, then through
     * labelMap, else the first item is taken. The path starts from the stored full path for that
     * format, falls back to the default path, and is replaced by the export directory in directory
     * mode; the result is pushed into pathField at the end.
     */
    private void loadSettings() {

        if (context != null) {
            String printLabel = "";
            String labelExt = "";

            if (printMode == 100) {
                printLabel = exportOptions.getOutputFormat();
                labelExt = descriptionFor(printLabel);
            } else {
                printLabel = (String) ExportOptions.FORMAT_EXTENSIONS.get(printMode);
                labelExt = (String) ExportOptions.FORMAT_DESCRIPTIONS.get(printMode);
                fileBox.setEnabled(false);
            }

            boolean success = selectFileItem(labelExt);
            if (!success) {

                String targetExt = "";
                String labelKey = "";

                // The description lookup failed, so a custom label whose extension matches the
                // stored format through OZ.compareIgnoreCase is searched for; the first match in
                // the map's iteration order ends the loop.
                for (String key : (Set<String>) labelMap.keySet()) {
                    String ext = (String) labelMap.get(key);
                    if (ext.length() != 0) {
                        if (OZ.compareIgnoreCase(ext, printLabel) == 0) {
                            success = selectFileItem(key);
                            break;
                        }
                    }
                }

                if (!success) {
                    if (fileBox.getItemCount() > 0)
                        fileBox.setSelectedIndex(0);
                }
            }


            // Extension swap, e.g. with csv and xls among the listed extensions, a stored
            // C:\out\sales.csv with an xls format selected becomes C:\out\sales.xls, or
            // C:\out\sales.zip when the zip option is on and the format is neither ozd nor hdm.
            // The swap needs a dot after the last '\\' and '/' and a suffix that is a known
            // extension, so C:\v1.2\report is left unchanged.
            outputPath = resolveFileName();
            if (outputPath.length() != 0) {
                int dotIdx = outputPath.lastIndexOf('.');
                String ext = outputPath.substring(dotIdx + 1, outputPath.length());
                boolean found = false;

                IntIterator entries = ExportOptions.FORMAT_EXTENSIONS.keys().iterator();
                while (entries.hasNext()) {
                    int code = entries.next();
                    if (OZ.compareIgnoreCase(ext, (String) ExportOptions.FORMAT_EXTENSIONS.get(code)) == 0) {
                        found = true;
                        break;
                    }
                }

                if (dotIdx != -1 && dotIdx >= outputPath.lastIndexOf('\\') && dotIdx >= outputPath.lastIndexOf('/') && found) {
                    String targetFormat = selectedFormat();
                    context.getExportOptions().setFormat(targetFormat);
                    // The real format is stored before the path suffix is switched to zip; a han97
                    // format gets the suffix hml.
                    if (exportOptions.isZip() && OZ.compareIgnoreCase(targetFormat, "ozd") != 0 && OZ.compareIgnoreCase(targetFormat, "hdm") != 0) {
                        targetFormat = "zip";
                    } else if (targetFormat.equals("han97")) {
                        targetFormat = "hml";
                    }

                    outputPath = outputPath.substring(0, dotIdx + 1);
                    outputPath = outputPath + targetFormat;
                }
            } else {
                outputPath = exportOptions.getDefaultPath();
            }

            // In web mode the command notification is switched off on the shared export options.
            if (context.getEnvironment().isWebMode()) {
                context.getExportOptions().setCommandNotify(false);
            }

            if (context.getExportOptions().isDirectoryOutput()) {
                outputPath = exportOptions.getDirectory();
            }

            headerText = context.getPdfOptions().getTitle();
            footerText = context.getPdfOptions().getSubject();
            titleText = context.getOzdOptions().getTitle();
        }

        syncPathField(false);
    }

    /**
     * Turns the selected combo text into an extension: the labelMap entry for a custom label,
     * otherwise the extension whose description equals the text, otherwise an empty string. By
     * description, keys 14, 15, 16 and 32 are recognised only while koreanOrEnglish is set.
     */
    final String selectedFormat() {
        String labelText = (String) fileBox.getSelectedItem();
        String extension = (String) labelMap.get(labelText);
        String formatOut = "";

        if (extension != null && extension.length() != 0)
            formatOut = extension;
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(0)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(0);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(23)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(23);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(17)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(17);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(29)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(29);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(3)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(3);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(1)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(1);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(34)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(34);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(2)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(2);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(31)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(31);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(4)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(4);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(5)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(5);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(6)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(6);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(8)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(8);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(9)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(9);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(24)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(24);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(25)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(25);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(10)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(10);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(16)) == 0 && koreanOrEnglish)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(16);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(14)) == 0 && koreanOrEnglish)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(14);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(15)) == 0 && koreanOrEnglish)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(15);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(32)) == 0 && koreanOrEnglish)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(32);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(33)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(33);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(11)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(11);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(19)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(19);
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(20)) == 0)
            formatOut = (String) ExportOptions.FORMAT_EXTENSIONS.get(20);

        return formatOut;
    }

    /**
     * Returns the file-name glob browse proposes when it has no usable base name. The selection
     * may be a description or an extension, so both forms are tested per key. With the zip option
     * on, every format except key 11 gets '*.zip'; an unrecognised selection gets '*.*'.
     */
    private String filterPattern() {
        String labelText = (String) fileBox.getSelectedItem();
        String extension = (String) labelMap.get(labelText);
        String pattern = "";

        if (extension == null || extension.length() == 0)
            extension = labelText;

        if (exportOptions.isZip() &&
                (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(11)) != 0 && extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(11)) != 0)) {
            pattern = "*.zip";
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(0)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(0)) == 0)
            pattern = "*.xls";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(23)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(23)) == 0)
            pattern = "*.xlsx";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(17)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(17)) == 0)
            pattern = "*.nxl";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(29)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(29)) == 0)
            pattern = "*.cell";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(1)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(1)) == 0)
            pattern = "*.ppt";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(34)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(34)) == 0)
            pattern = "*.pptx";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(2)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(2)) == 0)
            pattern = "*.doc";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(31)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(31)) == 0)
            pattern = "*.docx";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(3)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(3)) == 0)
            pattern = "*.pdf";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(4)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(4)) == 0)
            pattern = "*.txt";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(5)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(5)) == 0)
            pattern = "*.csv";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(6)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(6)) == 0)
            pattern = "*.svg";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(8)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(8)) == 0)
            pattern = "*.htm;*.html";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(9)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(9)) == 0)
            pattern = "*.jpeg;*.jpg";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(24)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(24)) == 0)
            pattern = "*.png;*.png";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(25)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(25)) == 0)
            pattern = "*.gif;*.gif";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(10)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(10)) == 0)
            pattern = "*.tiff;*.tif";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(16)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(16)) == 0)
            pattern = "*.hml";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(14)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(14)) == 0)
            pattern = "*.hml";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(15)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(15)) == 0)
            pattern = "*.hwp";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(32)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(32)) == 0)
            pattern = "*.hwpx";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(33)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(33)) == 0)
            pattern = "*.odt";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(11)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(11)) == 0)
            pattern = "*.ozd";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(19)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(19)) == 0)
            pattern = "*.mht";
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(20)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(20)) == 0) {
            pattern = "*.zip";
        } else {
            pattern = "*.*";
        }

        return pattern;
    }

    /**
     * Calls apply() on the options object of the selected format, accepting a description or an
     * extension. Keys 0, 17 and 29 share the Excel options, and keys 14 and 15 share the HWP
     * options.
     */
    final void applyExportSettings() {
        String labelText = (String) fileBox.getSelectedItem();
        String extension = (String) labelMap.get(labelText);

        if (extension == null || extension.length() == 0)
            extension = labelText;

        if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(0)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(0)) == 0)
            context.getExcelOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(17)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(17)) == 0)
            context.getExcelOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(29)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(29)) == 0)
            context.getExcelOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(3)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(3)) == 0)
            context.getPdfOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(1)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(1)) == 0)
            context.getPptOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(34)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(34)) == 0)
            context.getPptxOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(2)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(2)) == 0)
            context.getDocOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(31)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(31)) == 0)
            context.getDocxOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(4)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(4)) == 0)
            context.getTextOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(5)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(5)) == 0)
            context.getCsvOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(6)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(6)) == 0)
            context.getSvgOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(8)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(8)) == 0)
            context.getHtmlOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(9)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(9)) == 0)
            context.getJpegOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(24)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(24)) == 0)
            context.getPngOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(25)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(25)) == 0)
            context.getGifOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(10)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(10)) == 0)
            context.getTiffOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(16)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(16)) == 0)
            context.getHmlOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(14)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(14)) == 0)
            context.getHwpOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(15)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(15)) == 0)
            context.getHwpOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(32)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(32)) == 0)
            context.getHwpxOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(33)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(33)) == 0)
            context.getOdtOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(19)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(19)) == 0)
            context.getMhtOptions().apply();
        else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(11)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(11)) == 0) {
            context.getOzdOptions().apply();
        }
    }

    /**
     * Stores the path, format and direction in the export options, applies the per-format options
     * and starts the export. In directory mode outputPath is the directory and, when zipping, the
     * zip path too; otherwise it is the file path, which a zip export stores only when printing is
     * allowed. direction is the exportBox index chosen in onOk.
     */
    final void export(int direction, boolean silent) {

        if (context.getExportOptions().isDirectoryOutput()) {
            context.getExportOptions().setDirectory(outputPath);
            if (context.getExportOptions().isZip())
                context.getExportOptions().setZipPath(outputPath);
        } else {
            if (!context.getExportOptions().isZip() || (context.getExportOptions().isZip() && context.getExportOptions().shouldAllowPrint()))
                context.getExportOptions().setPath(outputPath);
        }

        String selectedExt = selectedFormat();
        context.getExportOptions().setFormat(selectedExt);
        context.getExportOptions().setDirection(direction);

        // Per-format options are applied unless this is a zip export to a single file.
        if (!context.getExportOptions().isZip() || (context.getExportOptions().isZip() && context.getExportOptions().isDirectoryOutput())) {
            applyExportSettings();
        }

        // An embedded dialog outside web mode refreshes the view binding and exports through the
        // page task (inline under the API). Every other case lets the export controller
        // run directly.
        if (embedded && !controller.getSettings().getEnvironment().isWebMode()) {
            setView(documentView);
            pageManager.startPageTask(exportController, context.getExportOptions().getPageRange());
        } else {
            exportController.export(selectedFormat(), silent);
        }
    }

    /**
     * Looks up the stored full path for the selected description; keys 14, 15, 16 and 32 need
     * koreanOrEnglish, and an unmatched or empty selection yields an empty string. For every
     * format but key 11 the zip option then rewrites the path: the zip path replaces everything up
     * to the last '\\', and the zip file name replaces the name. Example: C:\a\r.pdf with zip path
     * D:\z\ and zip name pack becomes D:\z\r.pdf, then D:\z\pack.zip.
     */
    private String resolveFileName() {
        String resultPath = "";
        boolean isSpecial = true;
        String labelText = (String) fileBox.getSelectedItem();

        if (labelText == null) labelText = "";

        if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(0)) == 0 || labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(17)) == 0 || labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(29)) == 0)
            resultPath = context.getExcelOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(1)) == 0)
            resultPath = context.getPptOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(34)) == 0)
            resultPath = context.getPptxOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(2)) == 0)
            resultPath = context.getDocOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(31)) == 0)
            resultPath = context.getDocxOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(3)) == 0)
            resultPath = context.getPdfOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(4)) == 0)
            resultPath = context.getTextOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(5)) == 0)
            resultPath = context.getCsvOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(6)) == 0)
            resultPath = context.getSvgOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(8)) == 0)
            resultPath = context.getHtmlOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(9)) == 0)
            resultPath = context.getJpegOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(24)) == 0)
            resultPath = context.getPngOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(25)) == 0)
            resultPath = context.getGifOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(10)) == 0)
            resultPath = context.getTiffOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(16)) == 0 && koreanOrEnglish) {
            resultPath = context.getHmlOptions().getFullPath();
        } else if ((labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(14)) == 0 || labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(15)) == 0) && koreanOrEnglish) {
            resultPath = context.getHwpOptions().getFullPath();
        } else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(32)) == 0 && koreanOrEnglish) {
            resultPath = context.getHwpxOptions().getFullPath();
        } else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(33)) == 0)
            resultPath = context.getOdtOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(19)) == 0)
            resultPath = context.getMhtOptions().getFullPath();
        else if (labelText.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(11)) == 0) {
            resultPath = context.getOzdOptions().getFullPath();
            isSpecial = false;
        }

        if (exportOptions.isZip() && isSpecial) {
            if (!OZ.isNullOrEmpty(exportOptions.getZipPath())) {
                int cutIdx = resultPath.lastIndexOf('\\');
                // No separator is inserted between the zip path and the name, so the zip path has
                // to end with one for the result to lie inside it.
                resultPath = exportOptions.getZipPath() + resultPath.substring(cutIdx + 1, resultPath.length());
            }

            if (!OZ.isNullOrEmpty(exportOptions.getZipFileName())) {
                int cutIdx = resultPath.lastIndexOf('\\');
                resultPath = resultPath.substring(0, cutIdx + 1) + exportOptions.getZipFileName();
                // The last four characters are compared with '.zip', so a zip name that already
                // ends that way is not extended again.
                if (OZ.compareIgnoreCase(resultPath.substring(resultPath.length() - 4, resultPath.length()), ".zip") != 0) {
                    resultPath = resultPath + ".zip";
                }
            }
        }

        return resultPath;
    }

    /**
     * Finds the page name and folder stored for the export options' output format, not the combo
     * selection; the folder is handed back through outLocation. Keys 0, 17 and 29 match by prefix,
     * the rest exactly; keys 14, 15, 16, 32 and 33 need koreanOrEnglish. When outputPath and the
     * name are both non-empty, the name's last extension is replaced: with output format csv,
     * sales.old becomes sales.csv, or sales.zip under the zip option.
     */
    private String resolveOutputName(StringRef outLocation) {
        String extension = context.getExportOptions().getOutputFormat();
        String resultPath = "";

        if (extension.indexOf((String) ExportOptions.FORMAT_EXTENSIONS.get(0)) == 0) {
            resultPath = context.getExcelOptions().getPageName();
            outLocation.value = context.getExcelOptions().getFolder();
        } else if (extension.indexOf((String) ExportOptions.FORMAT_EXTENSIONS.get(17)) == 0 || extension.indexOf((String) ExportOptions.FORMAT_EXTENSIONS.get(29)) == 0) {
            resultPath = context.getExcelOptions().getPageName();
            outLocation.value = context.getExcelOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(1)) == 0) {
            resultPath = context.getPptOptions().getPageName();
            outLocation.value = context.getPptOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(34)) == 0) {
            resultPath = context.getPptxOptions().getPageName();
            outLocation.value = context.getPptxOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(2)) == 0) {
            resultPath = context.getDocOptions().getPageName();
            outLocation.value = context.getDocOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(31)) == 0) {
            resultPath = context.getDocxOptions().getPageName();
            outLocation.value = context.getDocxOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(3)) == 0) {
            resultPath = context.getPdfOptions().getPageName();
            outLocation.value = context.getPdfOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(4)) == 0) {
            resultPath = context.getTextOptions().getPageName();
            outLocation.value = context.getTextOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(5)) == 0) {
            resultPath = context.getCsvOptions().getPageName();
            outLocation.value = context.getCsvOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(6)) == 0) {
            resultPath = context.getSvgOptions().getPageName();
            outLocation.value = context.getSvgOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(8)) == 0) {
            resultPath = context.getHtmlOptions().getPageName();
            outLocation.value = context.getHtmlOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(9)) == 0) {
            resultPath = context.getJpegOptions().getPageName();
            outLocation.value = context.getJpegOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(24)) == 0) {
            resultPath = context.getPngOptions().getPageName();
            outLocation.value = context.getPngOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(25)) == 0) {
            resultPath = context.getGifOptions().getPageName();
            outLocation.value = context.getGifOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(10)) == 0) {
            resultPath = context.getTiffOptions().getPageName();
            outLocation.value = context.getTiffOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(16)) == 0 && koreanOrEnglish) {
            resultPath = context.getHmlOptions().getPageName();
            outLocation.value = context.getHmlOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(14)) == 0 && koreanOrEnglish) {
            resultPath = context.getHwpOptions().getPageName();
            outLocation.value = context.getHwpOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(15)) == 0 && koreanOrEnglish) {
            resultPath = context.getHwpOptions().getPageName();
            outLocation.value = context.getHwpOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(32)) == 0 && koreanOrEnglish) {
            resultPath = context.getHwpxOptions().getPageName();
            outLocation.value = context.getHwpxOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(33)) == 0 && koreanOrEnglish) {
            resultPath = context.getOdtOptions().getPageName();
            outLocation.value = context.getOdtOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(19)) == 0) {
            resultPath = context.getMhtOptions().getPageName();
            outLocation.value = context.getMhtOptions().getFolder();
        } else if (extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(11)) == 0) {
            resultPath = context.getOzdOptions().getPageName();
            outLocation.value = context.getOzdOptions().getFolder();
        }

        if (!OZ.isEmpty(outputPath) && !OZ.isEmpty(resultPath)) {
            int dotIdx = resultPath.lastIndexOf('.');
            if (dotIdx > 0) {
                resultPath = resultPath.substring(0, dotIdx);
            }

            resultPath = resultPath + "." + (exportOptions.isZip() ? "zip" : extension);
        }

        return resultPath;
    }

    /**
     * Sets a title chosen by printMode when the format is fixed; keys 14 and 15 share one message,
     * and a key without a case leaves the title empty. With printMode 100 the constructor's title
     * stays.
     */
    private void updateTitle() {

        String titleText = "";
        if (printMode != 100) {
            switch (printMode) {
                case 0:
                    titleText = Messages.getMessage("9");
                    break;
                case 1:
                    titleText = Messages.getMessage("13");
                    break;
                case 2:
                    titleText = Messages.getMessage("10");
                    break;
                case 3:
                    titleText = Messages.getMessage("8");
                    break;
                case 4:
                    titleText = Messages.getMessage("15");
                    break;
                case 5:
                    titleText = Messages.getMessage("16");
                    break;
                case 6:
                    titleText = Messages.getMessage("14");
                    break;
                case 8:
                    titleText = Messages.getMessage("12");
                    break;
                case 9:
                    titleText = Messages.getMessage("18");
                    break;
                case 10:
                    titleText = Messages.getMessage("17");
                    break;
                case 11:
                    titleText = Messages.getMessage("11");
                    break;
                case 14:
                case 15:
                    titleText = Messages.getMessage("19");
                    break;
                case 16:
                    titleText = Messages.getMessage("22");
                    break;
                case 17:
                    titleText = Messages.getMessage("38");
                    break;
                case 19:
                    titleText = Messages.getMessage("34");
                    break;
                case 23:
                    titleText = Messages.getMessage("32894");
                    break;
                case 24:
                    titleText = Messages.getMessage("39");
                    break;
                case 25:
                    titleText = Messages.getMessage("40");
                    break;
                case 28:
                    titleText = Messages.getMessage("41");
                    break;
                default:
                    break;
            }

            titleText = titleText.trim();
            setTitle(titleText);
        }
    }

    /**
     * true copies the text field into outputPath, false shows outputPath in the field; readers of
     * user input pull first, and code that changes outputPath pushes afterwards.
     */
    public void syncPathField(boolean fromGui) {
        if (fromGui) {
            outputPath = pathField.getText();
        } else {
            pathField.setText(outputPath);
        }
    }

    /**
     * Does the deferred set-up and returns true. The locale sets koreanOrEnglish first, because
     * populateFileList and the lookups read it: an empty configured language falls back to the
     * system locale, and the chosen value must be ko_kr or en_us, or the HWP-ignore-locale option
     * must be on. setView must already have run, since exportOptions and context are read here.
     */
    @Override
    public boolean isEscapable() {

        String localeStr = LocaleInfo.getSystemLocale();
        String languageStr = controller.getSettings().getEnvironment().getLanguage();
        String lowercaseLocale = localeStr.toLowerCase();

        String localeLower = languageStr.toLowerCase();
        if (localeLower.compareTo("") == 0) {
            if ((OZ.compareIgnoreCase(lowercaseLocale, "ko_kr") == 0) || (OZ.compareIgnoreCase(lowercaseLocale, "en_us") == 0))
                this.koreanOrEnglish = true;
        } else if (OZ.compareIgnoreCase(localeLower, "ko_kr") == 0 || OZ.compareIgnoreCase(localeLower, "en_us") == 0)
            this.koreanOrEnglish = true;

        if (!koreanOrEnglish && exportOptions.isEnableHwpIgnoreLocale())
            this.koreanOrEnglish = true;
        populateFileList();
        // Listeners are attached after each combo is filled, so adding and preselecting entries
        // does not run onFileChanged or onExportChanged; later selections, such as the one
        // loadSettings makes, can reach onFileChanged.
        fileBox.addActionListener(this);
        populateExportList();
        exportBox.addActionListener(this);
        updateControlStates();
        updateVisibility();
        loadSettings();
        updateTitle();

        return true;
    }

    /**
     * Validates the dialog and starts the export. Outside directory mode the file name is stored
     * and checked for forbidden characters; the direction and path are checked next; then the
     * export runs as a BatchSaveTask, an ExportTask or directly. A failed check reports an error
     * and returns with the dialog still open.
     */
    public void onOk() {

        syncPathField(true);

        if (!context.getExportOptions().isDirectoryOutput()) {
            // The typed path is passed through OZ.replace with '.zip' and an empty string before
            // it is stored as a file name.
            outputPath = OZ.replace(outputPath, ".zip", "");
            String outputName;
            // Zip export of a format other than ozd and hdm: the path is split into zip folder and
            // zip file name, and that name is what gets checked below. With no stored file name
            // the path itself is stored and pendingSave makes dispose clear it again; otherwise a
            // known extension on the stored name is switched to the selected one, e.g. report.xls
            // becomes report.pdf when pdf is selected, with han97 mapped to hml.
            if (context.getExportOptions().isZip() && OZ.compareIgnoreCase(selectedFormat(), "ozd") != 0 && OZ.compareIgnoreCase(selectedFormat(), "hdm") != 0) {
                context.getExportOptions().splitZipPath(outputPath);

                outputName = context.getExportOptions().getZipFileName();
                if (OZ.isNullOrEmpty(context.getExportOptions().getFileName())) {
                    pendingSave = true;
                    context.getExportOptions().setFileName(outputPath, true);
                } else {
                    String targetName = context.getExportOptions().getFileName();
                    int dotIdx = targetName.lastIndexOf('.');

                    if (dotIdx > -1) {
                        String extOnly = selectedFormat();
                        if (OZ.compareIgnoreCase(extOnly, "han97") == 0)
                            extOnly = "hml";

                        String oldExt = targetName.substring(dotIdx + 1, targetName.length());

                        boolean matched = false;
                        IntIterator iter = ExportOptions.FORMAT_EXTENSIONS.keys().iterator();
                        while (iter.hasNext()) {
                            int key = iter.next();
                            if (OZ.compareIgnoreCase(oldExt, (String) ExportOptions.FORMAT_EXTENSIONS.get(key)) == 0) {
                                matched = true;
                                break;
                            }
                        }

                        if (matched) {
                            targetName = targetName.substring(0, dotIdx + 1) + extOnly;
                            context.getExportOptions().setFileName(targetName, true);
                        }
                    }
                }
            } else {
                context.getExportOptions().setFileName(outputPath, true);
                outputName = context.getExportOptions().getFileName();
            }

            // Scans the name for the characters \ / : * ? " < > |; the first one found reports the
            // error and leaves the dialog open.
            String invalidChars = "\\/:*?\"<>|";
            for (int i = invalidChars.length() - 1; i >= 0; i--) {
                if (outputName.indexOf(invalidChars.charAt(i)) >= 0) {
                    ErrorReporter.reportCode(1020090000, 1020090013);
                    return;
                }
            }
        }

        // The format is stored again from the current combo selection once the name checks have
        // passed.
        context.getExportOptions().setFormat(selectedFormat());

        int state = exportBox.getSelectedIndex();
        // Direction entry 0 uses the path, so an empty path is refused unless the options mark the
        // path optional; entry 1 drops the path entirely.
        if ((state == 0) && (outputPath.length() == 0) && !context.getExportOptions().isPathOptional()) {
            ErrorReporter.reportCode(1020090000, 1020090001);
            return;
        }

        if (state == 1) {
            outputPath = "";
        }

        // A remaining path must name a folder: after one trailing '.zip' is removed it needs a
        // '\\' or '/'. Example: report.pdf is refused, C:\out\report.pdf passes.
        if (!OZ.isNullOrEmpty(outputPath)) {
            if (outputPath.length() > 4 && OZ.compareIgnoreCase(outputPath.substring(outputPath.length() - 4, outputPath.length()), ".zip") == 0) {
                outputPath = outputPath.substring(0, outputPath.length() - 4);
            }

            boolean hasDirMarker = (outputPath.indexOf('\\') != -1) || (outputPath.indexOf('/') != -1);
            if (!hasDirMarker && outputPath.length() != 0) {
                ErrorReporter.reportCode(1020090000, 1020090001);
                return;
            }
        }


        // The direction is recorded on both the controller and the stored options before any
        // export route starts.
        exportController.state = state;
        exportOptions.setDirection(state);

        final DocumentView targetView = controller.getCurrentPage();
        final String outputFormat = selectedFormat();

        // A print-enabled export of a format other than OZD, JPG, PNG and GIF from a dialog that
        // is not embedded goes to a BatchSaveTask, and a directory export to an ExportTask; runNow
        // is used under the report API, start otherwise. These two branches do not hide the dialog
        // here.
        if (context.getExportOptions().shouldAllowPrint() && !embedded && OZ.compareIgnoreCase(outputFormat, "OZD") != 0 && OZ.compareIgnoreCase(outputFormat, "JPG") != 0 && OZ.compareIgnoreCase(outputFormat, "PNG") != 0 && OZ.compareIgnoreCase(outputFormat, "GIF") != 0) {
            BackgroundTask action = new BatchSaveTask(this, targetView, outputFormat, state);
            if (OZReportAPI.isAPI()) {
                action.runNow();
            } else {
                action.start();
            }
        } else if (context.getExportOptions().isDirectoryOutput() && !embedded) {
            BackgroundTask action = new ExportTask(this, state, outputFormat, targetView);
            if (OZReportAPI.isAPI()) {
                action.runNow();
            } else {
                action.start();
            }
        } else {
            // Direct export. A non-OZD format on a document with linked reports, outside web mode
            // and with a form neither locked nor read-only, exports the linked set together,
            // exports a merged form, or falls back to a restriction check and a single export.
            // Otherwise web mode checks restrictions across all open documents and the desktop
            // only the current one.
            if (OZ.compareIgnoreCase(outputFormat, "OZD") != 0 && context.getDocumentInfo().hasLinkedReports() && !context.getEnvironment().isWebMode()
                    && !targetView.getForm().isLocked() && !targetView.getForm().isReadOnly()) {
                // This branch bypasses export(), which would otherwise apply the per-format
                // options, so they are applied here before exportAll.
                if (controller.isLinkedExport(context, outputFormat) && !targetView.getForm().isMerged()) {
                    applyExportSettings();
                    exportController.exportAll(context, false);
                } else if (context.getExportOptions().isMergeExport() && targetView.getForm().isMerged()) {
                    exportController.exportMerged(context, false);
                } else {
                    // A refusal returns with the dialog already hidden by handleLimitedExport.
                    if (handleLimitedExport(targetView, false, outputFormat)) {
                        return;
                    }
                    export(state, false);
                }
            } else {
                if (context.getEnvironment().isWebMode()) {
                    if (handleLimitedExport(targetView, true, outputFormat)) {
                        return;
                    }
                } else if (handleLimitedExport(targetView, false, outputFormat)) {
                    return;
                }

                export(state, false);
            }
            // Reached after a direct export; restriction refusals return earlier.
            setVisible(false);
        }
    }

    /** the document's export options offer the given format (BatchSaveTask, ExportTask) */
    final boolean matchesTarget(ViewerContext settings, String format) {
        // Substring test on lowercased text: a stored format 'xlsx' matches a request for 'xls',
        // and a stored list such as 'pdf,csv' matches either part.
        return settings.getExportOptions().getFormat().toLowerCase().indexOf(format.toLowerCase()) != -1;
    }

    /** documents the batch left out (not of the target format, locked or secured) */
    final ObjectList skippedDocuments = new ObjectList(DocumentView.class);
    /** page indexes the batch has finished with, exported or left out */
    final java.util.BitSet markedPages = new java.util.BitSet();

    final void skipDocument(DocumentView view) {
        // Adds the view unless it is already listed, so a document is recorded once however often
        // it is skipped.
        if (skippedDocuments.indexOf(view) < 0)
            skippedDocuments.add(view);
    }

    final void markPage(int index, boolean done) {
        // Negative indexes are ignored; the BitSet grows for large ones, and done=false clears an
        // earlier mark.
        if (index >= 0)
            markedPages.set(index, done);
    }

    /** the file name saved for the stored format (resolveOutputName without its folder) */
    final String getOutputName() {
        // The folder written into the throwaway StringRef is discarded; the returned name has its
        // extension replaced only when outputPath is non-empty.
        return resolveOutputName(new StringRef(""));
    }

    /**
     * Decides whether a restriction blocks the export; if so it hides the dialog, reports the
     * restriction message, applies the controller's filters and returns true so the caller stops.
     * With global set, the first open document that is PDF- or export-restricted replaces
     * targetView. Every comma-separated format is first passed to checkAndReport with its
     * FORMAT_EXTENSIONS key, or 0 when none matches.
     */
    public boolean handleLimitedExport(DocumentView targetView, boolean global, String selectedFormat) {
        int conflictCount = 0;

        if (global) {
            int scanned = 0;
            int totalCount;
            if (embedded)
                totalCount = controller.pageArray.size();
            else
                totalCount = controller.pageList.count();

            // Embedded dialogs count pageArray and read views from the report table; the others
            // use pageList for both.
            for (int i = 0; i < totalCount; i++) {
                DocumentView currentTemp;
                if (embedded)
                    currentTemp = (DocumentView) controller.getReportTable().get(i);
                else
                    currentTemp = controller.pageList.get(i).getView();

                if (currentTemp.isPdfRestricted()) {
                    targetView = currentTemp;
                    break;
                }

                if (currentTemp.isExportRestricted()) {
                    targetView = currentTemp;
                    break;
                }
            }
        }

        // Example: a selectedFormat of 'pdf,csv' sends two checks, one per token, each with the
        // key of the extension it matches.
        String[] tokens = StringSplitter.split(",", selectedFormat);
        String buffer = "";
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            EntryIterator iter = ExportOptions.FORMAT_EXTENSIONS.entries().iterator();

            int foundKey = 0;

            while (iter.hasNext()) {
                MapEntry entry = iter.next();
                if (OZ.compareIgnoreCase(token, (String) ExportOptions.FORMAT_EXTENSIONS.get(entry.key())) == 0) {
                    foundKey = entry.key();
                    break;
                }
            }

            exportController.checkAndReport(0, foundKey);
        }

        String conflictingFormat = "";
        // The restriction settings are read from the target view's own context, which after the
        // global scan may belong to another document.
        String exportMode = targetView.peekPendingResult().getExportOptions().getRestrictedFormats();
        // && binds tighter than ||, so this reads: (restricted formats are 'pdf' and the selection
        // equals it, or they are 'all') and the target is PDF-restricted. Inside, csv, txt, ozd
        // and hdm return false at once, skipping the blocked-formats rule below.
        if ((OZ.compareIgnoreCase(exportMode, "pdf") == 0 && selectedFormat.equalsIgnoreCase(exportMode)
                || OZ.compareIgnoreCase(exportMode, "all") == 0) && targetView.isPdfRestricted()) {
            if (OZ.compareIgnoreCase(selectedFormat, "csv") != 0 && OZ.compareIgnoreCase(selectedFormat, "txt") != 0 && OZ.compareIgnoreCase(selectedFormat, "ozd") != 0 && OZ.compareIgnoreCase(selectedFormat, "hdm") != 0) {
                String temp = targetView.getPdfRestrictionMessage(true);

                setVisible(false);
                ErrorReporter.reportCodeDetail(1020090000, 1020090017, temp);
                OZ.SEND_ERROR(temp);

                controller.applyFilters(false, selectedFormat);
                return true;
            }
            return false;
        }

        // Blocked formats 'all' on an export-restricted target refuses whatever format was chosen.
        if (OZ.compareIgnoreCase(targetView.peekPendingResult().getExportOptions().getBlockedFormats(), "all") == 0 && targetView.isExportRestricted()) {
            String temp = targetView.getExportRestrictionMessage(true);

            setVisible(false);
            ErrorReporter.reportCodeDetail(1020090000, 1020090017, temp);
            OZ.SEND_ERROR(temp);

            controller.applyFilters(false, selectedFormat);
            return true;
        }

        return false;
    }

    /**
     * Opens a save chooser and writes an approved choice into outputPath and the field. Directory
     * mode offers folders only, starting at the folder stored for the output format or else the
     * export directory. File mode proposes a name: the stored page name, or for zip exports the
     * zip name and folder, falling back to the stored file name or a glob from filterPattern.
     */
    public void browse() {
        final JFileChooser fileDialog;

        StringRef outputDir;

        if (context.getExportOptions().isDirectoryOutput()) {
            String outputName = "";
            outputDir = new StringRef("");
            resolveOutputName(outputDir);
            if (((String) outputDir.value).length() != 0)
                outputName = (String) outputDir.value;
            else if (exportOptions.getDirectory().length() != 0)
                outputName = exportOptions.getDirectory();

            fileDialog = new JFileChooser();

            fileDialog.setCurrentDirectory(new VirtualFile(outputName));
            fileDialog.setFileFilter(null);
            fileDialog.setAcceptAllFileFilterUsed(false);
            fileDialog.setFileHidingEnabled(true);
            fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileDialog.setDialogTitle(ViewerUtil.localize("save.path.dlg.title.label"));

            if (JFileChooser.APPROVE_OPTION == fileDialog.showSaveDialog(this)) {
                outputPath = fileDialog.getSelectedFile().getAbsolutePath();
            }
            syncPathField(false);
            return;
        }

        String baseName = "";
        String filterPattern = "";
        String lowerExt = "";
        outputDir = new StringRef("");

        baseName = resolveOutputName(outputDir);
        if (exportOptions.isZip() && !OZ.isNullOrEmpty(exportOptions.getZipFileName()) && OZ.compareIgnoreCase(exportOptions.getOutputFormat(), "ozd") != 0) {
            baseName = exportOptions.getZipFileName();
        }

        if (exportOptions.isZip() && !OZ.isNullOrEmpty(exportOptions.getZipPath()) && OZ.compareIgnoreCase(exportOptions.getOutputFormat(), "ozd") != 0) {
            outputDir.value = exportOptions.getZipPath();
        }

        // A proposed name containing \ / : * ? " < > | is not used, and then the glob is proposed
        // even when a stored file name exists. Example: an empty name with stored file name
        // out.pdf proposes out.pdf; the name a/b proposes the glob.
        boolean pathValid = true;
        String invalidChars = "\\/:*?\"<>|";
        for (int i = invalidChars.length() - 1; i >= 0; i--) {
            if (baseName.indexOf(invalidChars.charAt(i)) >= 0) {
                pathValid = false;
                break;
            }
        }

        if (baseName.length() == 0 || !pathValid) {
            if (exportOptions.getFileName().length() != 0 && pathValid) {
                String formatted = String.format("%s", exportOptions.getFileName());
                filterPattern = formatted;
            } else {
                filterPattern = filterPattern();
            }
        } else {
            filterPattern = baseName;
        }

        String outputDirPath = "";

        if (((String) outputDir.value).length() != 0)
            outputDirPath = (String) outputDir.value;
        else if (exportOptions.getDirectory().length() != 0)
            outputDirPath = exportOptions.getDirectory();

        // The extension chosen here sets the chooser's filter and the suffix appended after
        // approval; zip exports use zip.
        if (exportOptions.isZip()) {
            lowerExt = "zip";
        } else {
            lowerExt = selectedFormat();
        }

        fileDialog = new JFileChooser();
        fileDialog.setCurrentDirectory(new VirtualFile(outputDirPath));
        fileDialog.setSelectedFile(new VirtualFile(filterPattern));
        fileDialog.setFileFilter(actions.getFileFilter(lowerExt));
        fileDialog.setAcceptAllFileFilterUsed(false);
        fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileDialog.setDialogTitle(ViewerUtil.localize("save.path.dlg.title.label"));

        int returnValue = fileDialog.showSaveDialog(this);

        if (JFileChooser.APPROVE_OPTION == returnValue) {
            outputPath = fileDialog.getSelectedFile().getAbsolutePath();

            // A missing suffix is appended, except that key 16 appends key 14's extension and key
            // 9 accepts a path already ending in .bmp. Example: with the zip option on, C:\o\pack
            // becomes C:\o\pack.zip.
            if (!outputPath.toLowerCase().endsWith("." + lowerExt.toLowerCase())) {
                if (lowerExt.equals(ExportOptions.FORMAT_EXTENSIONS.get(16))) {
                    lowerExt = (String) ExportOptions.FORMAT_EXTENSIONS.get(14);
                    outputPath = outputPath + "." + lowerExt;
                } else if (lowerExt.equals(ExportOptions.FORMAT_EXTENSIONS.get(9))) {
                    if (!outputPath.endsWith(".bmp")) {
                        outputPath = outputPath + "." + lowerExt;
                    }
                } else {
                    outputPath = outputPath + "." + lowerExt;
                }
            }

        }

        // Runs after a cancelled chooser too, pushing the unchanged outputPath back into the
        // field.
        syncPathField(false);
    }

    /**
     * Hides the dialog, first sending a cancel notice when command notification or the report's
     * export command is enabled: the values 0, export directory, file name, 0 and an empty string
     * go to the status model's OZExportCommand, or, when the app model's mode is 2, to
     * ErrorLogger.sendExportCommand with one more empty value.
     */
    public void cancel() {

        if (context.getExportOptions().isCommandNotify() || context.getReport().getOptions().isExportCommandEnabled()) {
            if (controller.getAppModel().mode != 2) {
                ObjectList params = new ObjectList(String.class);
                params.add(String.valueOf(0));
                params.add(context.getExportOptions().getDirectory());
                params.add(context.getExportOptions().getFileName());
                params.add(String.valueOf(0));
                params.add("");
                controller.getStatusModel().call("OZExportCommand", params);
            } else {
                ErrorLogger.sendExportCommand(String.valueOf(0), context.getExportOptions().getDirectory(), context.getExportOptions().getFileName(), String.valueOf(0), "", "");
            }
        }
        setVisible(false);
    }

    /**
     * Opens the option dialog for the selected format. A common page-range panel is bound to that
     * format's options, plus a format page and, for keys 0, 23, 17 and 29, a second page; key 11
     * gets only a password page. When the dialog returns 0 and a common panel exists, its range
     * settings are copied back, and afterwards the path suffix is switched between the format and
     * zip to match the zip option.
     */
    public void showOptions() {

        String labelText = (String) fileBox.getSelectedItem();
        String extension = (String) labelMap.get(labelText);

        if (extension == null || extension.length() == 0)
            extension = labelText;

        boolean fullVisual = false;
        CommonOptionsPanel commonPanel = null;
        int state = 0;

        // Linked-report mode for the common panel: 0 for a single-mode document with linked
        // reports or a locked or read-only form, 1 for linked reports on an unmerged form, 2 on a
        // merged one, and 0 otherwise.
        if ((context.getDocumentInfo().isSingleMode() && context.getDocumentInfo().hasLinkedReports()) || (documentView.getForm() != null && (documentView.getForm().isLocked() || documentView.getForm().isReadOnly()))) {
            state = 0;
        } else if (context.getDocumentInfo().hasLinkedReports() && !documentView.getForm().isMerged()) {
            state = 1;
        } else if (context.getDocumentInfo().hasLinkedReports() && documentView.getForm().isMerged()) {
            state = 2;
        }

        // The common panel is told whether pages are selected in the page manager.
        if (pageManager.getSelectedPages() != null && pageManager.getSelectedPages().size() > 0) {
            fullVisual = true;
        }

        // Counts reports that are not closed; the panels are told whether exactly one is open.
        int errorCount = 0;
        if (controller != null && controller.pageList != null) {
            for (int i = 0; i < controller.pageList.count(); i++)
                if (!controller.getReport(i).isClosed())
                    errorCount++;
        }

        // The second CommonOptionsPanel argument is true for keys 0, 23, 17, 29, 1, 34, 2, 31, 8,
        // 16, 14, 15, 32, 33 and 19 and false for 3, 4, 5, 6, 9, 24, 25 and 10. Keys 34, 32 and 33
        // get no format page, and key 4 gets its text page only when the text options are not
        // customised.
        if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(0)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(0)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getExcelOptions());
            primaryPanel = new ExcelOptionTab(context.getExcelOptions(), false, false, false);
            secondaryPanel = new ExcelOptionPanel(context.getExcelOptions(), false, false, false);
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(23)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(23)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getXlsxOptions());
            primaryPanel = new ExcelOptionTab(context.getXlsxOptions(), false, false, true);
            secondaryPanel = new ExcelOptionPanel(context.getXlsxOptions(), false, false, true);
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(17)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(17)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getExcelOptions());
            primaryPanel = new ExcelOptionTab(context.getExcelOptions(), true, false, false);
            secondaryPanel = new ExcelOptionPanel(context.getExcelOptions(), true, false, false);
            primaryPanel.setTitleText(Messages.getMessage("62029"));
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(29)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(29)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getExcelOptions());
            primaryPanel = new ExcelOptionTab(context.getExcelOptions(), false, true, false);
            secondaryPanel = new ExcelOptionPanel(context.getExcelOptions(), false, true, false);
            primaryPanel.setTitleText(Messages.getMessage("62040"));
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(1)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(1)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getPptOptions());
            primaryPanel = new PptOptionPanel(context.getPptOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(34)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(34)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getPptxOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(2)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(2)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getDocOptions());
            primaryPanel = new WordOptionPanel(context.getDocOptions(), false);
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(31)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(31)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getDocxOptions());
            primaryPanel = new WordOptionPanel(context.getDocxOptions(), true);
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(3)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(3)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, false, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getPdfOptions());
            primaryPanel = new PdfOptionPanel(context.getPdfOptions());
            primaryPanel.setTitleText(Messages.getMessage("61119"));
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(4)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(4)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, false, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getTextOptions());
            if (!context.getTextOptions().isCustomized()) {
                primaryPanel = new TextOptionPanel(context.getTextOptions(), false);
            }
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(5)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(5)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, false, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getCsvOptions());
            primaryPanel = new TextOptionPanel(context.getCsvOptions(), false, true);
            primaryPanel.setTitleText(Messages.getMessage("61118"));
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(6)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(6)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, false, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getSvgOptions());
            primaryPanel = new SingleFileOptionTab(context.getSvgOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(8)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(8)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getHtmlOptions());
            primaryPanel = new HtmlOptionPanel(context.getHtmlOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(9)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(9)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, false, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getJpegOptions());
            primaryPanel = new JpegOptionPanel(context.getJpegOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(24)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(24)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, false, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getPngOptions());
            primaryPanel = new PngOptionPanel(context.getPngOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(25)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(25)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, false, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getGifOptions());
            primaryPanel = new GifOptionPanel(context.getGifOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(10)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(10)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, false, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getTiffOptions());
            primaryPanel = new TiffOptionPanel(context.getTiffOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(16)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(16)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getHmlOptions());
            primaryPanel = new HwpOptionPanel(context.getHmlOptions(), true);
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(14)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(14)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(15)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(15)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getHwpOptions());
            primaryPanel = new HwpOptionPanel(context.getHwpOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(32)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(32)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getHwpxOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(33)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(33)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getOdtOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(19)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(19)) == 0) {
            commonPanel = new CommonOptionsPanel(fullVisual, true, state, context.getEnvironment().isWebMode(), errorCount == 1);
            commonPanel.bindOptions(context.getMhtOptions());
            primaryPanel = new MhtOptionPanel(context.getMhtOptions());
        } else if (extension.compareTo((String) ExportOptions.FORMAT_DESCRIPTIONS.get(11)) == 0 || extension.compareTo((String) ExportOptions.FORMAT_EXTENSIONS.get(11)) == 0) {
            primaryPanel = new PasswordPanel(context.getOzdOptions());
        }

        // Dialog-level export flags, the format and the document's page option are copied into the
        // panel's settings before it is shown.
        if (commonPanel != null) {
            commonPanel.getSettings().setMergeExport(context.getExportOptions().isMergeExport());
            commonPanel.getSettings().setPathOptional(context.getExportOptions().isPathOptional());
            commonPanel.getSettings().setAllowPrint(context.getExportOptions().shouldAllowPrint());
            commonPanel.getSettings().setDirectoryOutput(context.getExportOptions().isDirectoryOutput());
            commonPanel.getSettings().setSaveOption(context.getExportOptions().getSaveOption());
            commonPanel.getSettings().setFormat(extension);
            commonPanel.getSettings().setPageOption(context.getDocumentInfo().getPageOption());
            commonPanel.getSettings().setViewerMode(controller.getMode());
            commonPanel.setSource(documentView);
        }

        // Pages are added as initial (common), secondary and primary; the panels and nested
        // components are whitened, text fields excepted.
        TabbedPageDialog optionDialog = new TabbedPageDialog(this, "61079");
        if (commonPanel != null) {
            commonPanel.setBackground(Color.white);
            setWhiteBackground(commonPanel);
            optionDialog.addInitialPage(commonPanel);
        }
        if (secondaryPanel != null) {
            secondaryPanel.setBackground(Color.white);
            setWhiteBackground(secondaryPanel);
            optionDialog.setSecondaryPage(secondaryPanel);
        }
        if (primaryPanel != null) {
            primaryPanel.setBackground(Color.white);
            setWhiteBackground(primaryPanel);
            optionDialog.setPrimaryPage(primaryPanel);
        }

        // Copy the page settings back when the dialog was confirmed
        if (0 == optionDialog.showAndGetResult() && commonPanel != null) {
            // A panel with its own range keeps the range text in its settings; otherwise the
            // report's print settings take it. Range type, start, end and page order go to the
            // report's print settings in both cases.
            if (commonPanel.getSettings().usesOwnRange()) {
                commonPanel.getSettings().setPageRange(commonPanel.rangeText.getText());
            } else {
                context.getReport().getPrintSettings().setPageRange(commonPanel.rangeText.getText());
            }
            context.getReport().getPrintSettings().setRangeType(commonPanel.rangeType);
            context.getReport().getPrintSettings().setRangeStart(commonPanel.getSettings().getRangeStart());
            context.getReport().getPrintSettings().setRangeEnd(commonPanel.getSettings().getRangeEnd());
            context.getReport().getPrintSettings().setPageOrder(commonPanel.getSettings().getPageOrder());
        }

        if (commonPanel != null) {
            Object released = null;
        }
        if (primaryPanel != null)
            primaryPanel = null;
        if (secondaryPanel != null)
            secondaryPanel = null;

        // Keeps the path suffix in step with the zip option. Example with format pdf: zip on turns
        // C:\o\r.pdf into C:\o\r.zip, and zip off turns C:\o\r.zip back into C:\o\r.pdf.
        String format = selectedFormat();
        int length = format.length();
        boolean zipOutput = context.getExportOptions().isZip();
        if (!OZ.isNullOrEmpty(outputPath)) {
            if (zipOutput) {
                if (OZ.compareIgnoreCase(outputPath.substring(outputPath.length() - length, outputPath.length()), format) == 0) {
                    outputPath = outputPath.substring(0, outputPath.length() - length) + "zip";
                    syncPathField(false);
                }
            } else if (OZ.compareIgnoreCase(outputPath.substring(outputPath.length() - length, outputPath.length()), "zip") == 0) {
                outputPath = outputPath.substring(0, outputPath.length() - 3) + format;
                syncPathField(false);
            }
        }
    }

    /**
     * Recursively whitens a container's child containers, leaving JTextField backgrounds as they
     * are while still descending into them.
     */
    public void setWhiteBackground(Container container) {
        Component[] children = container.getComponents();
        for (Component child : children) {
            if (child instanceof Container) {
                if (child instanceof Component) {
                    if (!(child instanceof JTextField)) {
                        Component test = child;
                        test.setBackground(Color.white);
                    }
                }

                setWhiteBackground((Container) child);
            }
        }
    }

    /**
     * Runs when the format combo changes. The field is pulled first; then the stored path for the
     * new format, or the default path, replaces outputPath if it contains a '\\'. An empty result
     * returns without touching the field; otherwise the extension swap from loadSettings is
     * repeated, e.g. C:\o\r.xls becomes C:\o\r.pdf when pdf is chosen.
     */
    public void onFileChanged() {
        syncPathField(true);

        String currentText = resolveFileName();
        if (OZ.isNullOrEmpty(currentText)) {
            currentText = exportOptions.getDefaultPath();
        }

        if (!OZ.isNullOrEmpty(currentText) && currentText.indexOf('\\') != -1) {
            outputPath = currentText;
        }

        if (outputPath.length() == 0)
            return;

        int dotIdx = outputPath.lastIndexOf('.');
        String ext = outputPath.substring(dotIdx + 1);
        boolean found = false;

        EntryIterator iter = ExportOptions.FORMAT_EXTENSIONS.entries().iterator();
        int position = 0;
        while (iter.hasNext()) {
            MapEntry entry = iter.next();
            String value = (String) entry.value();
            if (OZ.compareIgnoreCase(ext, value) == 0) {
                found = true;
                break;
            }
        }

        if (dotIdx != -1 && dotIdx >= outputPath.lastIndexOf('\\') && dotIdx >= outputPath.lastIndexOf('/') && found) {
            String targetExt = selectedFormat();
            context.getExportOptions().setFormat(targetExt);
            if (exportOptions.isZip() && OZ.compareIgnoreCase(targetExt, "ozd") != 0 && OZ.compareIgnoreCase(targetExt, "hdm") != 0) {
                targetExt = "zip";
            } else if (targetExt.compareTo("han97") == 0) {
                targetExt = "hml";
            }

            outputPath = OZ.left(outputPath, dotIdx + 1);
            outputPath = outputPath + targetExt;
            syncPathField(false);
        } else {
            syncPathField(false);
        }
    }

    /**
     * Entry 0 enables the path field for editing and enables browse; any other entry disables both
     * and makes the field read-only.
     */
    public void onExportChanged() {
        if (exportBox.getSelectedIndex() == 0) {
            browseButton.setEnabled(true);
            pathField.setEnabled(true);
            pathField.setEditable(true);
        } else {
            browseButton.setEnabled(false);
            pathField.setEnabled(false);
            pathField.setEditable(false);
        }
    }

    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == browseButton) {
            browse();
        } else if (e.getSource() == cancelButton) {
            cancel();
        } else if (e.getSource() == okButton) {
            onOk();
        } else if (e.getSource() == optionButton) {
            showOptions();
        } else if (e.getSource() == exportBox) {
            onExportChanged();
        } else if (e.getSource() == fileBox) {
            onFileChanged();
        }
    }

    /**
     * Selects the first combo item equal to label and returns true, or returns false leaving the
     * selection unchanged; a null label matches nothing. The selection change goes out to the
     * combo's listeners.
     */
    public boolean selectFileItem(String label) {
        int count = fileBox.getItemCount();
        for (int i = 0; i < count; i++) {
            if (fileBox.getItemAt(i).equals(label)) {
                fileBox.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    public void componentHidden(ComponentEvent e) {
        // not used
    }

    public void componentMoved(ComponentEvent e) {
        // not used
    }

    /**
     * Moves focus into the path field once the window is visible when the configured extension
     * list named a single format.
     */
    public void componentShown(ComponentEvent e) {
        if (focusPath) {
            pathField.requestFocusInWindow();
        }
    }

    public void componentResized(ComponentEvent e) {
        // not used
    }
}
