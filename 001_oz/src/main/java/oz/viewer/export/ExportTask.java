/*
 * Runs an export on a background task, and nearly all of its working state lives on the shared
 * ExportController owner: outputPath, files, state, failed, valid, registry and the progress
 * dialog. construct checks the request, asks the user to confirm, and optionally consults an
 * extension class loaded by reflection. It then walks a fixed sequence of format codes, writing
 * each accepted format to the path its options give and reporting each result through one
 * ExportRequest. Because every step reads and rewrites those owner fields, the order of steps
 * matters. finish then releases registry slots, packs zip files, adds barcodes, notifies the
 * extension class, optionally opens the output and hands the file list on. Its finally block hides
 * the dialog and ends the viewer's export; start is a second entry that goes straight to finish
 * without writing formats.
 */
package oz.viewer.export;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;

import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import oz.api.OZReportAPI;
import oz.cframework.cp.io.Environment;
import app.client.shape.ReportPage;
import oz.viewer.error.ReportableException;
import oz.locale.LocaleInfo;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.format.ContentFilter;
import oz.viewer.format.MenuLookup;
import oz.viewer.print.PrintController;
import oz.viewer.resource.Messages;
import oz.viewer.dialogs.SavePathConfirmDialog;
import oz.viewer.ui.task.BackgroundTask;
import oz.viewer.util.ConsoleUtil;
import app.core.BarcodeException;
import app.system.DesktopUtil;

/**
 * A BackgroundTask whose construct performs the whole export; it keeps only its constructor
 * arguments and works through the owner controller.
 */
public class ExportTask extends BackgroundTask {
    /**
     * List installed as owner.files at the start of construct, so later addItem, exportSelected,
     * grouping and reset calls on owner.files act on this list.
     */
    private ObjectList buffer;

    /**
     * Format selection: accepts(code) gates each format step, and getSpec supplies the format
     * string used for file naming, the extension class calls and finish.
     */
    private ContentFilter options;

    /**
     * Overwritten at the start of construct from owner.state; when true, a generated output file
     * name is set before the format steps and the saved name is restored after them.
     */
    private boolean forceSend;

    /**
     * Context passed to finish, whose finally block copies it back into printJob in batch mode;
     * the catch-all in construct also copies it and then clears it.
     */
    private ViewerContext report;

    final ExportController owner;

    /**
     * Stores the references as given, with no copying or checks; all the work happens later in
     * construct or start.
     */
    public ExportTask(final ExportController owner, final ObjectList buffer, final ContentFilter options, final boolean forceSend, final ViewerContext report) {
        super();
        this.owner = owner;
        this.buffer = buffer;
        this.options = options;
        this.forceSend = forceSend;
        this.report = report;
    }

    /** Hides the progress (wait) dialog of the export. */
    public void hide() {
        // The progress dialog is optional, so this and every other place in the class that hides
        // it checks for null first.
        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.setVisible(false);
        }
    }

    /**
     * Always returns null; the outcome travels through owner fields, ExportRequest reports and
     * ErrorReporter instead. The early returns before the format steps leave without calling
     * finish, while any Throwable escaping a step lands in the catch-all at the bottom, which
     * skips the remaining formats and finish.
     */
    @Override
    public Object construct() {
        try {
            // The constructor's forceSend is discarded here: any nonzero owner.state forces a
            // generated file name, and owner.state is reset to 0 just before the format steps.
            this.forceSend = this.owner.state != 0;

            // Seeds owner.failed from the export options; after the format steps it is overwritten
            // with the negation of the last step's success.
            this.owner.failed = this.owner.printJob.getExportOptions().hasFailed();

            // A true result from verifyFile stops the export at once, before the file list is
            // installed or the dialog is hidden.
            if (this.owner.verifyFile()) {
                return null;
            }

            // Must happen before any step or finish touches owner.files, since those calls add to,
            // group and reset this list.
            this.owner.files = this.buffer;

            final DocumentView document = this.owner.document;

            // Built once and shared by the format steps; each completed step reports its code, its
            // success and the current owner.outputPath through it.
            final ExportRequest request = new ExportRequest(this.owner.viewer, this.owner.printJob, document, this.options);

            // Format code 30 needs Environment.s_bBraille; without it a detail error is reported
            // and the task ends before any confirmation dialog.
            if (this.options.accepts(30) && !Environment.s_bBraille) {
                ErrorReporter.reportCodeDetail(1020090000, 1020090017, "fail to export brl. because ozlicense use brl is false");
                return null;
            }

            // false means the confirmation found nothing to list or the user declined; the dialog
            // is hidden and nothing is written.
            if (!this.confirmExportable()) {
                if (this.owner.progressDialog != null) {
                    this.owner.progressDialog.setVisible(false);
                }
                return null;
            }

            // The progress dialog is hidden before the format steps as well as after them, so
            // dialogs raised while writing are not hidden behind it.
            if (this.owner.progressDialog != null) {
                this.owner.progressDialog.setVisible(false);
            }

            // extendedFormats gates format codes 32, 14, 15 and 16. It becomes 1 in server API
            // mode, when the language is ko_kr or en_us, or when the export options enable
            // extended formats.
            int extendedFormats = 0;
            int extendedOptions = 0;

            final String locale = LocaleInfo.getLanguage();

            // The comparisons ignore case, so a language of "EN_US" also enables the extended
            // formats.
            if (OZReportAPI.isServerAPI() || OZ.compareIgnoreCase(locale, "ko_kr") == 0 || OZ.compareIgnoreCase(locale, "en_us") == 0) {
                extendedFormats = 1;
                extendedOptions = 1;
            }

            // The export-option switch is consulted only when neither the server mode nor the
            // language already enabled extended formats.
            if (extendedFormats == 0) {
                if (this.owner.printJob.getExportOptions().isExtendedFormatEnabled()) {
                    extendedFormats = 1;
                }
            }

            if (extendedOptions == 0) {
                if (this.owner.printJob.getExportOptions().isExtendedOptionEnabled()) {
                    final int enabled = 1;
                }
            }

            // When information output is on, a start message joined to the ConsoleUtil.getOZone
            // text is added to the viewer; a matching closing message follows the format steps.
            if (document.peekPendingResult().getInformationOptions().isEnabled()) {
                this.owner.viewer.addMessage(Messages.getMessage("61077") + ConsoleUtil.getOZone());
            }

            // optional extension class that may veto the export and supply 2D code data
            if (this.options.accepts(3) && !OZ.isNullOrEmpty(this.owner.viewer.getCurrentPage().getContext().getExportOptions().getExternalModule()) && !SessionState.current().serverMode
                || !OZ.isNullOrEmpty(this.owner.viewer.getCurrentPage().getContext().getViewerOptions().getRpcClassName()) && SessionState.current().serverMode) {

                // Because && binds tighter than ||, this block runs for code 3 with an external
                // module outside server mode, or for any format with an RPC class name in server
                // mode.
                Class extensionClass = null;

                // Outside server mode the external module is loaded with loadReportClass, in
                // server mode the RPC class with loadFallbackClass; if no class comes back, the
                // whole extension step is skipped.
                if (!OZ.isNullOrEmptyText(this.owner.viewer.getCurrentPage().getContext().getExportOptions().getExternalModule()) && !SessionState.current().serverMode) {
                    extensionClass = this.owner.viewer.loadReportClass(this.owner.viewer.getCurrentPage().getContext().getExportOptions().getExternalModule());
                } else if (!OZ.isNullOrEmpty(this.owner.viewer.getCurrentPage().getContext().getViewerOptions().getRpcClassName()) && SessionState.current().serverMode) {
                    extensionClass = this.owner.viewer.loadFallbackClass(this.owner.viewer.getCurrentPage().getContext().getViewerOptions().getRpcClassName());
                }

                if (extensionClass != null) {
                    Method method = null;

                    // Looks up a public OZ_PrepareExport(Object, String, int, String); if the
                    // lookup fails, method stays null and the extension step is silently skipped.
                    try {
                        method = extensionClass.getMethod("OZ_PrepareExport", new Class[] { Object.class, String.class, Integer.TYPE, String.class });
                    } catch (final Exception ex) {
                        method = null;
                    }

                    if (method != null) {
                        // The page count from the renderer becomes the int argument of
                        // OZ_PrepareExport.
                        final int pageCount = document.getRenderer().getPageCount(false);

                        // Invoked with a null receiver, so the method must be static; a false
                        // answer vetoes the export, reports through checkAndReport(0, -1), hides
                        // the dialog and returns.
                        if (!((Boolean) method.invoke(null, new Object[] { this.owner.document.payload, this.options.getSpec(), pageCount, null })).booleanValue()) {
                            this.owner.checkAndReport(0, -1);

                            if (this.owner.progressDialog != null) {
                                this.owner.progressDialog.setVisible(false);
                            }

                            return null;
                        }

                        // Defaults to 1 and is replaced only if OZ_Get2DCodeDataType exists and
                        // succeeds; any lookup or call failure keeps the default.
                        int codeDataType = 1;
                        Method dataTypeMethod = null;

                        try {
                            codeDataType = ((Integer) extensionClass.getMethod("OZ_Get2DCodeDataType", new Class[] { Object.class, String.class }).invoke(null, new Object[] { document.payload, null }))
                                .intValue();
                        } catch (final Exception ex) {
                            dataTypeMethod = null;
                        }

                        // Code data is collected when the default section has a barcode command or
                        // the data type is above 1; with the default type 1 and an empty command
                        // this block is skipped.
                        if (!OZ.isNullOrEmptyText(this.owner.printJob.section("").getBarcodeCommand()) || codeDataType > 1) {
                            if (extensionClass != null) {
                                // Starts at 4 and is threaded through every collect2DBarcodeData
                                // call, each returning the next index; the final value goes to
                                // invokeBarcodeMethod.
                                int itemIndex = 4;

                                final ObjectList codeItems = new ObjectList(String.class);

                                // Visits every page of every section of owner.config; with two
                                // sections of three and one pages, collect2DBarcodeData runs four
                                // times, appending to the same codeItems list.
                                for (int section = 0; section < this.owner.config.getSectionCount(false); ++section) {
                                    for (int page = 0; page < this.owner.config.getPageCount(section, false); ++page) {
                                        try {
                                            final ReportPage reportPage = this.owner.config.getPage(section, page, false);

                                            final int position = this.owner.viewer.getOptions().getMode().isVerticalLayout() ? reportPage.getPageY() : reportPage.getPageX();

                                            itemIndex = PrintController.collect2DBarcodeData(reportPage, codeItems, codeDataType, itemIndex, 1, document.peekPendingResult());
                                        } catch (final Exception ex) {
                                            this.owner.checkAndReport(0, -1);
                                            return null;
                                        }
                                    }
                                }

                                // The collected items, the final index and the current export
                                // target go to the extension class; a false result aborts the
                                // export before any format is written.
                                if (!this.owner.invokeBarcodeMethod(extensionClass, codeItems, itemIndex, this.owner.viewer.getAppModel().getExportTarget())) {
                                    this.owner.checkAndReport(0, -1);
                                    return null;
                                }
                            }
                        }
                    }
                }
            }

            // Captured before resolveOutputName can change the file name, so the original can be
            // restored after the format steps.
            final String savedFileName = this.owner.printJob.getExportOptions().getFileName();

            // Forced when owner.state was nonzero, or when no file name was saved and the output
            // file is to be opened afterwards.
            if (this.forceSend || OZ.isNullOrEmptyText(savedFileName) && this.owner.printJob.getExportOptions().isOpenFile()) {
                this.forceSend = true;

                // Code 13 with a non-empty HDM file name wins, then code 30 with a non-empty BRL
                // page name; otherwise the spec string supplies the extension for the generated
                // name.
                if (this.options.accepts(13) && this.owner.printJob.getHdmOptions().getFileName().length() != 0) {
                    this.resolveOutputName(this.owner.printJob, this.owner.printJob.getHdmOptions().getFileName());
                } else if (this.options.accepts(30) && this.owner.printJob.getBrlOptions().getPageName().length() != 0) {
                    this.resolveOutputName(this.owner.printJob, this.owner.printJob.getBrlOptions().getPageName());
                } else {
                    this.resolveOutputName(this.owner.printJob, this.options.getSpec());
                }
            }

            // Each step overwrites success, so only the last step that ran decides owner.failed
            // and the value passed to finish; a failed code 3 followed by a successful code 4
            // counts as success.
            boolean success = true;

            // Resetting state here means a later run does not force a file name unless something
            // sets state again.
            this.owner.state = 0;

            // A combined export of a multi-report viewer with more than one page becomes partial
            // as well. Partial skips codes 23, 0, 17, 29, 34, 1, 31, 2, 32, 14, 15, 16, 33 and 19,
            // and skips 8, 6 and 7 unless exportMode has both 0x1010 bits set.
            boolean partial = this.owner.partialExport;

            // Each failing step overwrites message, so only the last failing step's text is
            // reported after the loop; it may become empty when describeStatus finds no errors.
            String message = "";
            // Set only by code 3, and only for the missing-font failure; it is reported separately
            // and also triggers checkAndReport(0, 3).
            String fontMessage = "";

            if (!partial && this.owner.printJob.getExportOptions().isCombined() && this.owner.viewer.getPageCount() > 1) {
                partial = this.owner.viewer.isMultiReport();
            }

            // Each format step follows the same pattern: check the code and path, validate the
            // file name, set owner.outputPath from the options' full path, publish it as the
            // export target, run the writer, then report through request.export.
            if (!partial && this.options.accepts(23) && this.owner.checkPathValid(this.owner.printJob.getXlsxOptions(), 23)) {
                // When the file name does not validate, the step is skipped silently, with no
                // request.export call for this code.
                if (this.owner.validateFileName(this.owner.printJob.getXlsxOptions(), 23)) {
                    this.owner.outputPath = this.owner.printJob.getXlsxOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        // Only BarcodeException is caught here; any other throwable reaches the
                        // outer catch-all and skips every later step and finish.
                        success = this.owner.exportOzi();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 23);

                        // Frees this code's registry slot after the failure, so finish's release
                        // pass has nothing left to release for it.
                        this.owner.registry.releaseAt(23);
                    }

                    // Reported whether or not the writer succeeded, using the path set for this
                    // step.
                    request.export(23, success, this.owner.outputPath);
                }
            }

            // Codes 0, 17 and 29 share the Excel options and the same full path and differ only in
            // the two flags passed to exportCode: false/false, true/false and false/true.
            if (!partial && this.options.accepts(0) && this.owner.checkPathValid(this.owner.printJob.getExcelOptions(), 0)) {
                if (this.owner.validateFileName(this.owner.printJob.getExcelOptions(), 0)) {
                    this.owner.outputPath = this.owner.printJob.getExcelOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportCode(false, false);
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 0);

                        this.owner.registry.releaseAt(0);
                    }

                    request.export(0, success, this.owner.outputPath);
                }
            }

            // Same Excel path as code 0, written with exportCode(true, false).
            if (!partial && this.options.accepts(17) && this.owner.checkPathValid(this.owner.printJob.getExcelOptions(), 17)) {
                if (this.owner.validateFileName(this.owner.printJob.getExcelOptions(), 17)) {
                    this.owner.outputPath = this.owner.printJob.getExcelOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportCode(true, false);
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 17);

                        this.owner.registry.releaseAt(17);
                    }

                    request.export(17, success, this.owner.outputPath);
                }
            }

            // Same Excel path again, written with exportCode(false, true).
            if (!partial && this.options.accepts(29) && this.owner.checkPathValid(this.owner.printJob.getExcelOptions(), 29)) {
                if (this.owner.validateFileName(this.owner.printJob.getExcelOptions(), 29)) {
                    this.owner.outputPath = this.owner.printJob.getExcelOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportCode(false, true);
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 29);

                        this.owner.registry.releaseAt(29);
                    }

                    request.export(29, success, this.owner.outputPath);
                }
            }

            // Code 34 uses the PPTX options; a BarcodeException becomes a message and releases
            // slot 34.
            if (!partial && this.options.accepts(34) && this.owner.checkPathValid(this.owner.printJob.getPptxOptions(), 34)) {
                if (this.owner.validateFileName(this.owner.printJob.getPptxOptions(), 34)) {
                    this.owner.outputPath = this.owner.printJob.getPptxOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportDotx();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 34);

                        this.owner.registry.releaseAt(34);
                    }

                    request.export(34, success, this.owner.outputPath);
                }
            }

            // Code 1 uses the PPT options and follows the shared pattern.
            if (!partial && this.options.accepts(1) && this.owner.checkPathValid(this.owner.printJob.getPptOptions(), 1)) {
                if (this.owner.validateFileName(this.owner.printJob.getPptOptions(), 1)) {
                    this.owner.outputPath = this.owner.printJob.getPptOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportJpg();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 1);

                        this.owner.registry.releaseAt(1);
                    }

                    request.export(1, success, this.owner.outputPath);
                }
            }

            // Code 31 uses the DOCX options and follows the shared pattern.
            if (!partial && this.options.accepts(31) && this.owner.checkPathValid(this.owner.printJob.getDocxOptions(), 31)) {
                if (this.owner.validateFileName(this.owner.printJob.getDocxOptions(), 31)) {
                    this.owner.outputPath = this.owner.printJob.getDocxOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportEmf();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 31);

                        this.owner.registry.releaseAt(31);
                    }

                    request.export(31, success, this.owner.outputPath);
                }
            }

            // Code 2 uses the DOC options and is the last of the steps skipped for partial exports
            // before the unconditional ones.
            if (!partial && this.options.accepts(2) && this.owner.checkPathValid(this.owner.printJob.getDocOptions(), 2)) {
                if (this.owner.validateFileName(this.owner.printJob.getDocOptions(), 2)) {
                    this.owner.outputPath = this.owner.printJob.getDocOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportOzp();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 2);

                        this.owner.registry.releaseAt(2);
                    }

                    request.export(2, success, this.owner.outputPath);
                }
            }

            // Code 3 runs even for partial exports, and isAlwaysAllowed lets it skip file-name
            // validation.
            if (this.options.accepts(3) && this.owner.checkPathValid(this.owner.printJob.getPdfOptions(), 3)) {
                if (this.owner.printJob.getPdfOptions().isAlwaysAllowed() || this.owner.validateFileName(this.owner.printJob.getPdfOptions(), 3)) {
                    this.owner.outputPath = this.owner.printJob.getPdfOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        // Catching Throwable keeps every failure of this writer inside the step,
                        // although errorMessageFor may still turn it into an empty message.
                        success = this.owner.exportPdf();
                    } catch (final Throwable ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 3);

                        // Only a message that begins with this exact text is kept as the font
                        // message; any other failure is reported through message alone.
                        if (ex.getMessage() != null && ex.getMessage().indexOf("The font is not installed or the font set in the component does not support the character.") == 0) {
                            fontMessage = ex.getMessage();
                        }

                        this.owner.registry.releaseAt(3);
                    }

                    request.export(3, success, this.owner.outputPath);
                }
            }

            // Code 4 catches Throwable, but errorMessage rethrows anything that is not a
            // ReportableException, so only reportable failures stay inside the step, and no slot
            // is released.
            if (this.options.accepts(4) && this.owner.checkPathValid(this.owner.printJob.getTextOptions(), 4)) {
                if (this.owner.validateFileName(this.owner.printJob.getTextOptions(), 4)) {
                    this.owner.outputPath = this.owner.printJob.getTextOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportText();
                    } catch (final Throwable ex) {
                        success = false;

                        message = this.errorMessage(ex);
                    }

                    request.export(4, success, this.owner.outputPath);
                }
            }

            // Code 5 handles errors like code 4: reportable failures become the message, while any
            // other throwable escapes to the outer catch-all.
            if (this.options.accepts(5) && this.owner.checkPathValid(this.owner.printJob.getCsvOptions(), 5)) {
                if (this.owner.validateFileName(this.owner.printJob.getCsvOptions(), 5)) {
                    this.owner.outputPath = this.owner.printJob.getCsvOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportBarcodeText();
                    } catch (final Throwable ex) {
                        success = false;

                        message = this.errorMessage(ex);
                    }

                    request.export(5, success, this.owner.outputPath);
                }
            }

            // Both bits of 0x1010 must be set: an exportMode of 0x1000 masks to 0x1000 and fails,
            // so the step then runs only for a non-partial export.
            if ((SessionState.current().exportMode & 0x1010) == 0x1010 || !partial) {
                if (this.options.accepts(8) && this.owner.checkPathValid(this.owner.printJob.getHtmlOptions(), 8)) {
                    if (this.owner.validateFileName(this.owner.printJob.getHtmlOptions(), 8)) {
                        this.owner.outputPath = this.owner.printJob.getHtmlOptions().getFullPath();

                        this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                        try {
                            success = this.owner.exportXml();
                        } catch (final BarcodeException ex) {
                            success = false;

                            message = this.errorMessageFor(ex, 8);

                            this.owner.registry.releaseAt(8);
                        }

                        request.export(8, success, this.owner.outputPath);
                    }
                }
            }

            // Same exportMode or non-partial gate as the previous step, here for code 6 with the
            // SVG options.
            if ((SessionState.current().exportMode & 0x1010) == 0x1010 || !partial) {
                if (this.options.accepts(6) && this.owner.checkPathValid(this.owner.printJob.getSvgOptions(), 6)) {
                    if (this.owner.validateFileName(this.owner.printJob.getSvgOptions(), 6)) {
                        this.owner.outputPath = this.owner.printJob.getSvgOptions().getFullPath();

                        this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                        try {
                            // exportCsv(false) here; the following code 7 step writes through the
                            // same SVG options with exportCsv(true).
                            success = this.owner.exportCsv(false);
                        } catch (final BarcodeException ex) {
                            success = false;

                            message = this.errorMessageFor(ex, 6);

                            this.owner.registry.releaseAt(6);
                        }

                        request.export(6, success, this.owner.outputPath);
                    }
                }
            }

            // svgz: the svg step's export with the compressed flag (code 7)
            if ((SessionState.current().exportMode & 0x1010) == 0x1010 || !partial) {
                // Uses the SVG options' full path again, so codes 6 and 7 together target the same
                // file name unless the options change it.
                if (this.options.accepts(7) && this.owner.checkPathValid(this.owner.printJob.getSvgOptions(), 7)) {
                    if (this.owner.validateFileName(this.owner.printJob.getSvgOptions(), 7)) {
                        this.owner.outputPath = this.owner.printJob.getSvgOptions().getFullPath();

                        this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                        try {
                            success = this.owner.exportCsv(true);
                        } catch (final BarcodeException ex) {
                            success = false;

                            message = this.errorMessageFor(ex, 7);

                            this.owner.registry.releaseAt(7);
                        }

                        request.export(7, success, this.owner.outputPath);
                    }
                }
            }

            // Codes 9, 24 and 25 do not release their registry slot on failure; finish's release
            // pass does not cover them either.
            if (this.options.accepts(9) && this.owner.checkPathValid(this.owner.printJob.getJpegOptions(), 9)) {
                if (this.owner.validateFileName(this.owner.printJob.getJpegOptions(), 9)) {
                    this.owner.outputPath = this.owner.printJob.getJpegOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportPostScript();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 9);
                    }

                    request.export(9, success, this.owner.outputPath);
                }
            }

            // Code 24 uses the PNG options and records only the message on failure.
            if (this.options.accepts(24) && this.owner.checkPathValid(this.owner.printJob.getPngOptions(), 24)) {
                if (this.owner.validateFileName(this.owner.printJob.getPngOptions(), 24)) {
                    this.owner.outputPath = this.owner.printJob.getPngOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportNdx();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 24);
                    }

                    request.export(24, success, this.owner.outputPath);
                }
            }

            // Code 25 uses the GIF options and, like codes 9 and 24, keeps its registry slot on
            // failure.
            if (this.options.accepts(25) && this.owner.checkPathValid(this.owner.printJob.getGifOptions(), 25)) {
                if (this.owner.validateFileName(this.owner.printJob.getGifOptions(), 25)) {
                    this.owner.outputPath = this.owner.printJob.getGifOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportZon();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 25);
                    }

                    request.export(25, success, this.owner.outputPath);
                }
            }

            // Code 10 uses the TIFF options and releases slot 10 on failure.
            if (this.options.accepts(10) && this.owner.checkPathValid(this.owner.printJob.getTiffOptions(), 10)) {
                if (this.owner.validateFileName(this.owner.printJob.getTiffOptions(), 10)) {
                    this.owner.outputPath = this.owner.printJob.getTiffOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportPng();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 10);

                        this.owner.registry.releaseAt(10);
                    }

                    request.export(10, success, this.owner.outputPath);
                }
            }

            // Code 11 catches Throwable; a reportable failure becomes the message and clears
            // owner.valid, which suppresses the completion report after the steps, while any other
            // throwable is rethrown.
            if (this.options.accepts(11) && this.owner.checkPathValid(this.owner.printJob.getOzdOptions(), 11)) {
                if (this.owner.validateFileName(this.owner.printJob.getOzdOptions(), 11)) {
                    this.owner.outputPath = this.owner.printJob.getOzdOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportDocument();
                    } catch (final Throwable ex) {
                        success = false;

                        message = this.errorMessage(ex);

                        this.owner.valid = false;
                    }

                    request.export(11, success, this.owner.outputPath);
                }
            }

            // Code 13 has no try block, so any exception from exportHdm goes straight to the outer
            // catch-all.
            if (this.options.accepts(13) && this.owner.checkPathValid(this.owner.printJob.getHdmOptions(), 13)) {
                if (this.owner.validateFileName(this.owner.printJob.getHdmOptions(), 13)) {
                    this.owner.outputPath = this.owner.printJob.getHdmOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    success = this.owner.exportHdm();

                    // When the viewer no longer holds this document after the HDM export, the file
                    // list and reporter are reset immediately instead of in finish.
                    if (!this.owner.viewer.hasDocument(this.owner.document)) {
                        this.owner.files.reset();

                        if (this.owner.reporter != null) {
                            this.owner.reporter.reset();
                        }
                    }

                    request.export(13, success, this.owner.outputPath);
                }
            }

            // Codes 32, 14, 15 and 16 also need extendedFormats, so they are skipped outside
            // server mode for other languages unless the export options enable extended formats.
            if (!partial && this.options.accepts(32) && extendedFormats != 0 && this.owner.checkPathValid(this.owner.printJob.getHwpxOptions(), 32)) {
                if (this.owner.validateFileName(this.owner.printJob.getHwpxOptions(), 32)) {
                    this.owner.outputPath = this.owner.printJob.getHwpxOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportOxml();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 32);

                        this.owner.registry.releaseAt(32);
                    }

                    request.export(32, success, this.owner.outputPath);
                }
            }

            // Codes 14 and 15 share the HML options and path and differ only in the flag passed to
            // exportHtml.
            if (!partial && this.options.accepts(14) && extendedFormats != 0 && this.owner.checkPathValid(this.owner.printJob.getHmlOptions(), 14)) {
                if (this.owner.validateFileName(this.owner.printJob.getHmlOptions(), 14)) {
                    this.owner.outputPath = this.owner.printJob.getHmlOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportHtml(false);
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 14);

                        this.owner.registry.releaseAt(14);
                    }

                    request.export(14, success, this.owner.outputPath);
                }
            }

            // The true flag passed to exportHtml is all that separates this step from code 14.
            if (!partial && this.options.accepts(15) && extendedFormats != 0 && this.owner.checkPathValid(this.owner.printJob.getHmlOptions(), 15)) {
                if (this.owner.validateFileName(this.owner.printJob.getHmlOptions(), 15)) {
                    this.owner.outputPath = this.owner.printJob.getHmlOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportHtml(true);
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 15);

                        this.owner.registry.releaseAt(15);
                    }

                    request.export(15, success, this.owner.outputPath);
                }
            }

            // Code 16 uses the HWP options under the same extended-format and non-partial gate.
            if (!partial && this.options.accepts(16) && extendedFormats != 0 && this.owner.checkPathValid(this.owner.printJob.getHwpOptions(), 16)) {
                if (this.owner.validateFileName(this.owner.printJob.getHwpOptions(), 16)) {
                    this.owner.outputPath = this.owner.printJob.getHwpOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportXlsx();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 16);

                        this.owner.registry.releaseAt(16);
                    }

                    request.export(16, success, this.owner.outputPath);
                }
            }

            // Code 33 uses the ODT options and is skipped for partial exports.
            if (!partial && this.options.accepts(33) && this.owner.checkPathValid(this.owner.printJob.getOdtOptions(), 33)) {
                if (this.owner.validateFileName(this.owner.printJob.getOdtOptions(), 33)) {
                    this.owner.outputPath = this.owner.printJob.getOdtOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportShapeFlag();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 33);

                        this.owner.registry.releaseAt(33);
                    }

                    request.export(33, success, this.owner.outputPath);
                }
            }

            // Code 19 uses the MHT options and is the last step skipped for partial exports.
            if (!partial && this.options.accepts(19) && this.owner.checkPathValid(this.owner.printJob.getMhtOptions(), 19)) {
                if (this.owner.validateFileName(this.owner.printJob.getMhtOptions(), 19)) {
                    this.owner.outputPath = this.owner.printJob.getMhtOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportDfino();
                    } catch (final BarcodeException ex) {
                        success = false;

                        message = this.errorMessageFor(ex, 19);

                        this.owner.registry.releaseAt(19);
                    }

                    request.export(19, success, this.owner.outputPath);
                }
            }

            // Code 28 has no try block and no request.export call; its result reaches only
            // success.
            if (this.options.accepts(28) && this.owner.checkPathValid(this.owner.printJob.getComponentInfoOptions(), 28)) {
                if (this.owner.validateFileName(this.owner.printJob.getComponentInfoOptions(), 28)) {
                    this.owner.outputPath = this.owner.printJob.getComponentInfoOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    success = this.owner.exportHsg();
                }
            }

            // Code 22 catches Throwable, turning reportable failures into the message, but reports
            // nothing through request.export.
            if (this.options.accepts(22) && this.owner.checkPathValid(this.owner.printJob.getEformXmlOptions(), 22)) {
                if (this.owner.validateFileName(this.owner.printJob.getEformXmlOptions(), 22)) {
                    this.owner.outputPath = this.owner.printJob.getEformXmlOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    try {
                        success = this.owner.exportNdl();
                    } catch (final Throwable ex) {
                        success = false;

                        message = this.errorMessage(ex);
                    }
                }
            }

            // Code 26 has no try block and no request.export call, so its failures go to the outer
            // catch-all.
            if (this.options.accepts(26) && this.owner.checkPathValid(this.owner.printJob.getOpzOptions(), 26)) {
                if (this.owner.validateFileName(this.owner.printJob.getOpzOptions(), 26)) {
                    this.owner.outputPath = this.owner.printJob.getOpzOptions().getFullPath();

                    this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                    success = this.owner.exportBundle();
                }
            }

            // Code 30 skips path and file-name validation and always writes to the BRL options'
            // full path; the braille license was checked before confirmation.
            if (this.options.accepts(30)) {
                this.owner.outputPath = this.owner.printJob.getBrlOptions().getFullPath();

                this.owner.viewer.getAppModel().setExportTarget(this.owner.outputPath);

                success = this.owner.exportBrl();

                // As for code 13, a document the viewer no longer holds has its file list and
                // reporter reset right away.
                if (!this.owner.viewer.hasDocument(this.owner.document)) {
                    this.owner.files.reset();

                    if (this.owner.reporter != null) {
                        this.owner.reporter.reset();
                    }
                }

                request.export(30, success, this.owner.outputPath);
            }

            // Reflects only the last step that ran, not whether every accepted format succeeded.
            this.owner.failed = !success;

            // Restores the name saved before resolveOutputName, so the generated name does not
            // persist in the export options.
            if (this.forceSend) {
                this.owner.printJob.getExportOptions().restoreFileName(savedFileName, true);
            }

            // The last error message is reported once, with the report name, and the action
            // counter is finished.
            if (!OZ.isNullOrEmpty(message)) {
                ErrorReporter.reportCodeFull(1020090000, 1020090017, message, this.owner.printJob.getReportName(), true, false);

                this.owner.viewer.actionHandler.state.counter.finish();
            }

            // The missing-font case additionally marks the owner busy, finishes the counter and
            // reports through checkAndReport(0, 3).
            if (!OZ.isNullOrEmpty(fontMessage)) {
                ErrorReporter.reportCodeFull(1020090000, 1020090017, fontMessage, this.owner.printJob.getReportName(), true, false);

                this.owner.busy = true;

                this.owner.viewer.actionHandler.state.counter.finish();

                this.owner.checkAndReport(0, 3);
            }

            // Skipped when a code 11 failure cleared owner.valid.
            if (this.owner.valid) {
                ErrorReporter.reportCode(1020090000, 1020090007);
            }

            if (this.owner.progressDialog != null) {
                this.owner.progressDialog.setVisible(false);
            }

            // Closing counterpart of the information message added before the format steps.
            if (document.peekPendingResult().getInformationOptions().isEnabled()) {
                this.owner.viewer.addMessage(Messages.getMessage("61078") + ConsoleUtil.getOZone());
            }

            // Passes the spec string, the last step's success and the stored context; finish then
            // performs packing, opening and cleanup.
            this.finish(document, this.options.getSpec(), success, this.report);
        } catch (final Throwable ex) {
            // Any Throwable from the steps above is reported here, after which the dialog is
            // hidden and the viewer's export is ended in place of finish.
            ErrorReporter.reportCodeDetail(1020090000, 1020220002, ErrorReporter.describe(ex));

            if (this.owner.progressDialog != null) {
                this.owner.progressDialog.setVisible(false);
            }

            this.owner.viewer.endExport();

            // In batch mode the owner's export is ended, the viewer's export is cycled, report is
            // copied back into printJob, and report is cleared so it is not copied again.
            if (this.owner.document.peekPendingResult().getExportOptions().isBatch()) {
                this.owner.endExport();

                this.owner.viewer.beginExport();

                this.owner.viewer.endExport();

                this.report.copyTo(this.owner.printJob);

                this.report = null;
            }
        }
        // The return value is never meaningful; construct always yields null.
        return null;
    }

    /**
     * Returns true without asking when the export mode is 1, confirmation is off, or the export is
     * both silent and combined; otherwise it lists the targets in SavePathConfirmDialog and
     * returns false if nothing is listed or the user declines.
     */
    private boolean confirmExportable() {
        // The mode string is parsed as an int; a value of 1 skips confirmation entirely.
        if (OZ.parseIntLenient(this.owner.printJob.getExportOptions().getMode()) == 1) {
            return true;
        }

        if (!this.owner.printJob.getExportOptions().isConfirmEnabled()) {
            return true;
        }

        if (this.owner.printJob.getExportOptions().isSilent() && this.owner.printJob.getExportOptions().isCombined()) {
            return true;
        }

        final StringBuilder sb = new StringBuilder();

        // Batch mode shows the prepared summary as a single line instead of listing formats one by
        // one.
        if (this.owner.printJob.getExportOptions().isBatch()) {
            sb.append(this.owner.printJob.getExportOptions().getSummary());
            sb.append("\r\n");
        } else {
            // The array fixes the display order; each accepted code whose MenuLookup description
            // is not null adds one line ending in a CR LF pair.
            for (final int format : new int[] { 0, 23, 17, 29, 1, 34, 2, 31, 3, 4, 5, 6, 8, 9, 24, 25, 10, 11, 13, 14, 15, 32, 33, 16, 19, 22, 26, 28, 30 }) {
                if (this.options.accepts(format)) {
                    final String lookup = MenuLookup.describe(this.owner.printJob, format);

                    if (lookup != null) {
                        sb.append(lookup);
                        sb.append("\r\n");
                    }
                }
            }
        }

        final String string = sb.toString();

        // Only the batch branch can produce exactly this string, from an empty summary; an empty
        // format list gives an empty string and still goes to the dialog.
        if (string.equals("\r\n")) {
            ErrorReporter.reportCode(1020090000, 1020090010);

            return false;
        }

        final SavePathConfirmDialog savePathConfirmDialog = new SavePathConfirmDialog(this.owner.progressDialog, string);

        // Any result other than 0 counts as declined and is reported through checkAndReport(0, -1)
        // before returning false.
        if (savePathConfirmDialog.showAndGetResult() != 0) {
            this.owner.checkAndReport(0, -1);

            return false;
        }

        return true;
    }

    /**
     * Only a ReportableException becomes a returned message. Any other Throwable, including checked
     * ones, is rethrown through rethrow, skips the remaining formats and lands in the catch-all at
     * the end of execute().
     */
    private String errorMessage(final Throwable t) {
        if (t instanceof ReportableException) {
            return t.getMessage();
        }

        // anything else propagates unchanged to the caller's handler
        throw ExportTask.<RuntimeException>rethrow(t);
    }

    /**
     * Unlike errorMessage, it never propagates: a non-reportable throwable is replaced by
     * describeStatus(format), which may return an empty string.
     */
    private String errorMessageFor(final Throwable t, final int format) {
        if (t instanceof ReportableException) {
            return t.getMessage();
        }

        return this.describeStatus(format);
    }

    /**
     * Starts from the current page's error flag; in multi-document mode it scans the reports and
     * stops at the first with errors. With errors it reports through checkAndReport(0, format) and
     * returns that document's error message; otherwise it returns an empty string.
     */
    public String describeStatus(final int format) {
        boolean hasErrors = this.owner.viewer.getCurrentPage().hasErrors();
        DocumentView documentView = this.owner.viewer.getCurrentPage();

        String message = "";

        if (this.owner.printJob.getDocumentOptions().isMultiDocument()) {
            // as OzdTask: the report table when it has entries, else the open reports
            final int count = this.owner.viewer.getReportTable().size() != 0 ? this.owner.viewer.getReportTable().size() : this.owner.viewer.getPageCount();
            // With three entries in the report table, entries 0 to 2 come from the table; with an
            // empty table the viewer's reports are used, one per page count.
            for (int i = 0; i < count; ++i) {
                if (this.owner.viewer.getReportTable().size() != 0) {
                    documentView = (DocumentView) this.owner.viewer.getReportTable().get(i);
                } else {
                    documentView = this.owner.viewer.getReport(i);
                }

                if (documentView.hasErrors()) {
                    hasErrors = true;
                    break;
                }
            }
        }

        // Outside multi-document mode documentView stays the current page; inside it, it is the
        // first document with errors, or the last one scanned.
        if (documentView != null && hasErrors) {
            this.owner.checkAndReport(0, format);

            // An exact equality test, not a bit test: only exportMode 0x402020 selects
            // getErrorMessage(false).
            if (SessionState.current().exportMode == 0x402020) {
                message = documentView.getErrorMessage(false);
            } else {
                message = documentView.getErrorMessage(true);
            }
        }

        return message;
    }

    /**
     * Does nothing when no external module is set or external calls are disabled. Otherwise it
     * asks an ExternalModuleBridge for a 2D code format and hands any result other than 0 or -1 to
     * exportByType with the qualified output path.
     */
    private void runExternalTool() {
        final String modulePath = this.owner.printJob.getExportOptions().getExternalModule();

        if (OZ.isNullOrEmptyText(modulePath) || SessionState.current().externalDisabled) {
            return;
        }

        // Both slash kinds become the platform separator; on a system using '/', "out\\a/b.pdf"
        // becomes "out/a/b.pdf".
        final String path = this.owner.outputPath.replace("\\", File.separator).replace("/", File.separator);

        final String qualifiedPath = this.owner.qualifyPath(path);

        try {
            final ExternalModuleBridge bridge = new ExternalModuleBridge(modulePath);

            final Object extraParams = bridge.getExtraParams(this.owner.document.peekPendingResult().section("").getExtraParam(), this.owner.document.payload);

            final int result = bridge.get2DCodeFormat(extraParams);

            // A format of 0 returns early and -1 is ignored; only other values trigger a typed
            // export.
            if (result == 0) {
                return;
            }

            if (result != -1) {
                this.owner.exportByType(result, extraParams, qualifiedPath, false);
            }
        } catch (final Exception ex) {
            // Bridge failures are reported with the exception message and do not stop finish.
            ErrorReporter.reportCodeDetail(1020020000, 1020020014, ex.getMessage());
        }
    }

    /**
     * Called from construct with the last step's result and the task's context, and from start
     * with true. The finally block always hides the dialog and ends the viewer's export, and in
     * batch mode restores savedContext into printJob.
     */
    public void finish(final DocumentView documentView, final String format, final boolean success, final ViewerContext savedContext) {
        try {
            final boolean combined = documentView.peekPendingResult().getExportOptions().isCombined();

            boolean barcodesAdded = false;

            // For a combined export, parts before the counter nears its end only run the external
            // tool; the final part does the release, packing and barcode work below.
            if (combined && !this.owner.viewer.actionHandler.state.counter.isNearEnd()) {
                this.runExternalTool();
            }

            // Releases every registry slot except those of codes 9, 24, 25, 11, 13 and 30; slot 8
            // is released only after packing and adding barcodes.
            if (combined && this.owner.viewer.actionHandler.state.counter.isNearEnd()) {
                this.owner.registry.releaseAt(3);
                this.owner.registry.releaseAt(10);
                this.owner.registry.releaseAt(0);
                this.owner.registry.releaseAt(23);
                this.owner.registry.releaseAt(17);
                this.owner.registry.releaseAt(29);
                this.owner.registry.releaseAt(2);
                this.owner.registry.releaseAt(31);
                this.owner.registry.releaseAt(1);
                this.owner.registry.releaseAt(34);
                this.owner.registry.releaseAt(4);
                this.owner.registry.releaseAt(5);
                this.owner.registry.releaseAt(15);
                this.owner.registry.releaseAt(14);
                this.owner.registry.releaseAt(16);
                this.owner.registry.releaseAt(32);
                this.owner.registry.releaseAt(33);
                this.owner.registry.releaseAt(19);
                this.owner.registry.releaseAt(22);
                this.owner.registry.releaseAt(6);
                this.owner.registry.releaseAt(7);
                this.owner.registry.releaseAt(26);
                this.owner.registry.releaseAt(28);

                this.owner.packZipFiles();
                this.owner.addBarcodes();

                // Stops the non-combined barcode pass further down from running a second time.
                barcodesAdded = true;

                this.owner.registry.releaseAt(8);

                boolean runLibraryExport = false;

                // A library export runs only for a recorded lastIndex, using the external module
                // outside server mode or the RPC class in server mode; a false result is reported.
                if ((!OZ.isNullOrEmptyText(this.owner.document.peekPendingResult().getExportOptions().getExternalModule()) && !SessionState.current().serverMode && this.owner.lastIndex != -1)
                    || (!OZ.isNullOrEmptyText(this.owner.document.peekPendingResult().getViewerOptions().getRpcClassName()) && SessionState.current().serverMode && this.owner.lastIndex != -1)) {

                    if (!this.owner.runLibraryExport(this.owner.document, this.owner.lastIndex)) {
                        ErrorReporter.reportCode(1020090000, 1020090004);
                    }

                    runLibraryExport = true;
                }

                // Once attempted, lastIndex is reset to -1 whether or not the library export
                // succeeded, so it is not repeated.
                if (runLibraryExport) {
                    this.owner.lastIndex = -1;
                }
            } else if (!combined) {
                this.owner.packZipFiles();
            }

            if (!combined && !barcodesAdded) {
                this.owner.addBarcodes();
            }

            // let the optional extension class know the export has finished
            if ((!OZ.isNullOrEmpty(this.owner.viewer.getCurrentPage().getContext().getExportOptions().getExternalModule()) && !SessionState.current().serverMode)
                || (!OZ.isNullOrEmpty(this.owner.viewer.getCurrentPage().getContext().getViewerOptions().getRpcClassName()) && SessionState.current().serverMode)) {

                // OZ_EndExport(Object, String, String) is looked up on the loaded class and called
                // statically; if it is missing, the notification is skipped silently.
                Class dataManager = null;

                if (!SessionState.current().serverMode) {
                    dataManager = this.owner.viewer.loadReportClass(this.owner.viewer.getCurrentPage().getContext().getExportOptions().getExternalModule());
                } else {
                    dataManager = this.owner.viewer.loadFallbackClass(this.owner.viewer.getCurrentPage().getContext().getViewerOptions().getRpcClassName());
                }

                if (dataManager != null) {
                    Method method = null;

                    String pathArgument = "";

                    try {
                        method = dataManager.getMethod("OZ_EndExport", new Class[] { Object.class, String.class, String.class });

                        // Formatted only after the lookup succeeds; an outputPath of "/tmp/r.pdf"
                        // becomes "path=/tmp/r.pdf".
                        pathArgument = String.format("path=%s", this.owner.outputPath);
                    } catch (final Exception ex) {
                        method = null;
                    }

                    if (method != null) {
                        method.invoke(null, new Object[] { this.owner.document.payload, format, pathArgument });
                    }
                }
            } else if (success && OZ.matchesIgnoreCase(format, "pdf") && this.owner.viewer.actionHandler.state.counter.isNearEnd()) {
                // Runs only when no extension class is configured, the last step succeeded, the
                // format matches "pdf" ignoring case, and the counter is near its end.
                this.owner.applyVerificationQr(this.owner.document);
            }

            // Opening happens once: for every non-combined export, or for the final part of a
            // combined one.
            if (!combined || (combined && this.owner.viewer.actionHandler.state.counter.isNearEnd())) {
                // The file is opened only when the export options ask for it and the export is
                // batch or the viewer has no applet.
                final boolean openFile = documentView.peekPendingResult().getExportOptions().isOpenFile() && (documentView.peekPendingResult().getExportOptions().isBatch() || this.owner.viewer.applet == null);

                if (success && openFile && !this.options.accepts(11)) {
                    try {
                        // Waits half a second before opening; an interruption just ends the wait
                        // early.
                        Thread.sleep(500L);
                    } catch (final InterruptedException ex) {}

                    try {
                        if (!documentView.peekPendingResult().getExportOptions().isBatch()) {
                            DesktopUtil.openFile(this.owner.outputPath);
                        } else {
                            // In batch mode, only the first zip archive of the batch is opened.
                            final Iterator iterator = this.owner.viewer.getZipGroups().keySet().iterator();

                            if (iterator.hasNext()) {
                                DesktopUtil.openFile((String) iterator.next());
                            }
                        }
                    } catch (final Exception ex) {
                        // A failure to open is reported with the file name and exception
                        // description, and finish continues.
                        ErrorReporter.reportCodeDetail(1020090000, 1020090011, String.format("filename : %s\r\n%s", this.owner.outputPath, ErrorReporter.describe(ex)));
                    }
                }
            }

            // The selected files are handed on with the delivery mode only when the viewer is not
            // closing.
            if (!this.owner.viewer.closing) {
                this.owner.exportSelected(this.owner.files, documentView.peekPendingResult().getExportOptions().getDeliveryMode(), this.owner.printJob);
            }

            // A non-empty file list is added to the viewer's groups before the reset below.
            if (this.owner.files.size() > 0) {
                this.owner.viewer.groups.add(this.owner.files);
            }

            // The list and reporter are reset at the same points where opening is allowed, so a
            // combined export keeps collecting files until its final part.
            if (this.owner.files != null && this.owner.files.size() > 0) {
                if (!combined || (combined && this.owner.viewer.actionHandler.state.counter.isNearEnd())) {
                    this.owner.files.reset();

                    if (this.owner.reporter != null) {
                        this.owner.reporter.reset();
                    }
                }
            }
        } catch (final Throwable ex) {
            // Errors during finishing are reported with the same detail code as construct's
            // catch-all.
            ErrorReporter.reportCodeDetail(1020090000, 1020220002, ErrorReporter.describe(ex));
        } finally {
            if (this.owner.progressDialog != null) {
                this.owner.progressDialog.setVisible(false);
            }

            this.owner.viewer.endExport();

            if (this.owner.document.peekPendingResult().getExportOptions().isBatch()) {
                this.owner.endExport();

                this.owner.viewer.beginExport();

                this.owner.viewer.endExport();

                // savedContext is used only in batch mode, where start builds it as a copy of
                // printJob before finishing.
                savedContext.copyTo(this.owner.printJob);
            }
        }
    }

    /**
     * Skips all format writing: it moves any pending code 11 value into the file list, snapshots
     * printJob in batch mode, and finishes with the configured output format and success set to
     * true.
     */
    public void start() {
        if (this.owner.registry.get(11) != null) {
            final ValueList value = ExportController.getValueAt(this.owner, 11);

            // An empty value leaves slot 11 in the registry and adds nothing to the file list.
            if (!value.isEmpty()) {
                final String text = value.value;

                // The slot is released before its text joins the file list and is reported through
                // checkAndReport(1, 11).
                this.owner.registry.releaseAt(11);

                this.owner.files.addItem(text);

                this.owner.checkAndReport(1, 11);
            }
        }

        ViewerContext savedContext = null;

        // The copy lets finish's finally block restore printJob after the batch export changes it.
        if (this.owner.document.peekPendingResult().getExportOptions().isBatch()) {
            savedContext = new ViewerContext();

            this.owner.printJob.copyTo(savedContext);
        }

        final String format = this.owner.printJob.getExportOptions().getOutputFormat();

        this.finish(this.owner.document, format, true, savedContext);
    }

    /**
     * Builds the output name from the default section's export file name, falling back to the
     * context's default. If the name lacks the format text, the last extension is replaced:
     * "sales.xls" with "pdf" becomes "sales.pdf", while "pdf_report" is kept unchanged because
     * "pdf" already occurs in it.
     */
    private void resolveOutputName(final ViewerContext context, String format) {
        String fileName = context.section("").getExportFileName();

        // The format "han97" is named with the extension "hml".
        if (format.compareTo("han97") == 0) {
            format = "hml";
        }

        if (fileName.length() == 0) {
            fileName = context.getDefaultFileName();
        }

        if (fileName.indexOf(format, 0) == -1) {
            // 46 is the character code of '.', so everything from the last dot on is dropped
            // before the format is appended.
            final int lastIndex = fileName.lastIndexOf(46);

            if (lastIndex != -1) {
                fileName = fileName.substring(0, lastIndex);
            }

            // The base name is cut to 100 characters before the dot and format are added, so the
            // final length is 101 plus the format's length.
            if (fileName.length() > 100) {
                fileName = fileName.substring(0, 100);
            }

            String string = fileName + ".";

            string += format;

            fileName = string;
        }

        // The directory comes from the app model's export directory, then the name is stored;
        // owner.label and the export target take the value the export options now report.
        context.getExportOptions().setDirectory(this.owner.viewer.getAppModel().getExportDirectory());
        context.getExportOptions().setFileName(fileName, false);

        this.owner.label = context.getExportOptions().getFileName();

        this.owner.viewer.getAppModel().setExportTarget(this.owner.printJob.getExportOptions().getFileName());
    }

    /**
     * Uses generic type erasure: T is inferred as RuntimeException at the call site, so checked
     * throwables are thrown without being declared. The unchecked cast does nothing at run time,
     * so the original throwable propagates unchanged, and the return type lets callers write
     * throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
