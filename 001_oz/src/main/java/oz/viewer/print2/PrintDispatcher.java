/*
 * Routes a viewer's print and export requests for one document view to data loading, dialogs,
 * silent export or print jobs, and reports failures through ErrorReporter. Output flags read once
 * in the constructor pick the paths. printDocument loads data before acting and returns a result,
 * while dispatchPrint acts on the view as it stands. Every path reads and changes the settings
 * objects returned by the view's peekPendingResult, so options passed in are copied there before
 * any dialog or controller sees them. A print job still busy after print() is kept on the view's
 * session, where sendPrintCommand reads its printer data; an idle one is disposed.
 */
package oz.viewer.print2;

import common.io.StreamException;

import app.core.BarcodeException;

import java.io.IOException;
import java.lang.reflect.Method;

import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.export.ExportController;
import oz.viewer.layout.PageItem;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.print.PaperSizes;
import oz.viewer.print.PrintController;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.PrintOptions;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.dialogs.ExportDialog;
import oz.viewer.dialogs.PrintDialog;
import oz.viewer.dialogs.PrintSetupDialog;
import oz.viewer.util.JsonObjectBuilder;
import oz.viewer.util.NumberUtil;

public class PrintDispatcher {
    private ReportController viewer;
    private DocumentView page;
    /**
     * Read once in the constructor, so printDocument and dispatchPrint test the output flags of
     * this object rather than calling peekPendingResult again.
     */
    private ViewerSettings settings;
    
    /**
     * The view must already hold a pending result, because its viewer options are read here.
     */
    public PrintDispatcher(DocumentView page, ReportController viewer) {
        this.viewer = viewer;
        this.page = page;
        settings = page.peekPendingResult().getViewerOptions();
    }
    
    /**
     * Runs the print step, then the export step, as the flags select. result starts true, so a
     * call with neither flag set returns true. If printing fails, a print command notification
     * goes out when the print-command option or its global forced variant is on. Example: bits 2
     * and 1 both set and printInline returning false: sendPrintCommand runs if enabled, and the
     * method returns false without exporting.
     */
    public boolean printDocument(PrintOptions printSettings, ExportOptions options, StringMap params) throws IOException {
        boolean result = true; 
        
        // Bit 2 of the command flags selects printing, bit 1 exporting.
        if (((settings.getOutputFlags() >>> 2) & 1) == 1) {
            result = printInline(printSettings, params);
            if (!result) {
                if (settings.getCommandOptions().getPrintCommandOptions().isPrintCommandEnabled() ||
                        settings.getCommandOptions().getGlobalCommandOptions().isPrintCommandForced())
                    sendPrintCommand();
            }
        }
        
        if (((settings.getOutputFlags() >>> 1) & 1) == 1) {
            // A failed print step skips export. When only bit 1 is set, result is still true here,
            // so export runs.
            if (!result)
                return false;
            
            result = printWithDialog(options, params);
            // A failed export is logged through sendLegacyPrint when the export-command option or
            // its global forced variant is on.
            if (!result) {
                if (settings.getCommandOptions().getExportCommandOptions().isExportCommandEnabled() ||
                        settings.getCommandOptions().getGlobalCommandOptions().isExportCommandForced())
                    sendLegacyPrint();
            }
        }
        
        return result;
    }
    
    /**
     * Unlike printDocument, loads no data and returns nothing. Failures are reported inside the
     * two called methods, and both run when both flags are set.
     */
    public void dispatchPrint(PrintOptions printSettings, ExportOptions options) {
        if (((settings.getOutputFlags() >>> 2) & 1) == 1)
            printUnattended(printSettings);
        
        if (((settings.getOutputFlags() >>> 1) & 1) == 1) 
            printWithPrompt(options);
    }
    
    /**
     * Loads the document data, then exports silently to the output path or opens a print setup
     * dialog or an export dialog. Returns true once any of these finishes. Returns false when
     * loading fails or an error has been reported.
     */
    private boolean printWithDialog(ExportOptions options, StringMap params) {
        try {
            // Passed options override the pending export options and force silent mode.
            if (options != null) {
                options.applyTo(page.peekPendingResult().getExportOptions());
                page.peekPendingResult().getExportOptions().setMode("silent");
            }
            
            // The pending selection is copied to the layer only when it has items, so an empty
            // selection leaves the layer's own selection as it was.
            if (page.getLayer() != null && !page.peekPendingResult().getSelectionInfo().getSelectedItems().isEmpty())
                page.getLayer().setSelectedItems(page.peekPendingResult().getSelectionInfo().getSelectedItems());
            
            viewer.getAppModel().setPrinting(true);
            viewer.getAppModel().setExportTarget(page.peekPendingResult().getExportOptions().getExportTarget());
            
            // Session export modes above 2097152 load everything in one call. Otherwise data loads
            // with two fresh empty maps and the caller's params, and then the renderer reloads and
            // renders.
            if (SessionState.current().exportMode > 2097152) {  
                page.loadAll();
            } else {
                try {
                    StringMap paramsA = new StringMap();
                    StringMap paramsB = new StringMap();
                    // A false return from loadData ends the method with false before any export
                    // option is examined.
                    if (!page.loadData(false, true, false, true, paramsA, params, paramsB))
                        return false;

                    page.getRenderer().loadData(page.attributes3, false); page.getRenderer().render(false);
                } catch (IOException e1) {
                    // An IOException is rethrown wrapped in StreamException, not reported here.
                    throw new StreamException(e1);
                } 
            }
            
            String type = page.peekPendingResult().getExportOptions().getOutputFormat();
            // Export kind 1 goes through the choice below unless its format string contains the
            // extension at FORMAT_EXTENSIONS index 18. Every other case exports straight to the
            // output path.
            if (page.peekPendingResult().getExportOptions().getExportKind() == 1 && type.indexOf((String)ExportOptions.FORMAT_EXTENSIONS.get(18)) == -1) {
                // A silent save needs file save plus either the export's own silent flag or the
                // global silent-save default.
                if (page.peekPendingResult().getExportOptions().isFileSave() && 
                        (page.peekPendingResult().getExportOptions().isSilentSave() || page.peekPendingResult().getGlobalOptions().isSilentSaveDefault())) {                    
                    ExportController exporter = viewer.getExportController(true);
                    exporter.setDocument(page);
                    page.runExport(exporter, page.peekPendingResult().getExportOptions().getOutputPath());
                    return true;
                } else if (type.indexOf((String)ExportOptions.FORMAT_EXTENSIONS.get(13)) != -1) {
                    PrintSetupDialog setupDialog = new PrintSetupDialog(viewer);
                    setupDialog.setDocument(page);
                    // viewer.dialog refers to the dialog only while it is shown and is cleared
                    // before dispose.
                    viewer.dialog = setupDialog;
                    setupDialog.setModal(true);
                    setupDialog.toFront();
                    setupDialog.showDialog();
                    viewer.dialog = null;
                    setupDialog.dispose();
                    return true;
                } else {
                    ExportDialog exportDialog = new ExportDialog(true, viewer);
                    exportDialog.setView(page);
                    viewer.dialog = exportDialog;
                    exportDialog.setModal(true);
                    exportDialog.toFront();
                    exportDialog.showAndGetResult();
                    viewer.dialog = null;
                    exportDialog.dispose();
                    return true;
                }
            } else {
                ExportController exporter = viewer.getExportController(true);
                exporter.setDocument(page);
                page.runExport(exporter, page.peekPendingResult().getExportOptions().getOutputPath());
                return true;
            }
        } catch (ReportableException ex) {
            ErrorReporter.reportCodeDetail(1020230000, 1020230002, ErrorReporter.describe(ex));
        } catch (BarcodeException e) {
            // For barcode failures, the report codes and the block-message argument (false or
            // true) depend on whether the session export mode equals 4202528.
            if (SessionState.current().exportMode == 4202528) {
                ErrorReporter.reportCodeFull(1020020000, 1020340000, page.getOutputBlockMessage(false),
                        page.peekPendingResult().getViewerOptions(), true, false);
            } else {
                ErrorReporter.reportCodeFull(1020090000, 1020090017, page.getOutputBlockMessage(true), 
                        page.peekPendingResult().getViewerOptions(), true, false);
            }
        }
        return false;
    }
    
    /**
     * Loads data the same way as printWithDialog, except that an IOException reaches the caller.
     * Returns true when printing started, was handed to a dialog, or was cancelled by the passed
     * options. Returns false on a failed load or a reported error.
     */
    private boolean printInline(PrintOptions printSettings, StringMap params) throws IOException {
        try {
            viewer.getAppModel().setPrinting(true);
            if (SessionState.current().exportMode > 2097152) {
                page.loadAll();
            } else {
                StringMap paramsA = new StringMap();
                StringMap paramsB = new StringMap();
                if (!page.loadData(false, true, false, true, paramsA, params, paramsB))
                    return false;
                
                page.getRenderer().loadData(page.attributes3, false); page.getRenderer().render(false);
            }
            
            handlePage(page);
            
            if (printSettings != null) {
                // A cancelled options object returns true with nothing printed, so printDocument
                // counts the cancel as success and sends no print command.
                if (printSettings.isCancelled())
                    return true;

                // Passed options are copied into the pending print settings and force silent mode.
                printSettings.copyTo(page.peekPendingResult().getPrintSettings());
                page.peekPendingResult().getPrintSettings().setMode("silent");
            }
            
            // Mode 0 shows a print dialog only when applyUserDefinedOption returns 0. Its 1 (job
            // printed) and -1 (empty option or block) both skip the dialog. Other modes print
            // directly, and mode 1 is passed to PrintController as its boolean argument.
            if (page.peekPendingResult().getPrintSettings().getMode() == 0) {
                if (applyUserDefinedOption() == 0) {
                    PrintDialog printDialog = new PrintDialog(true, viewer);
                    printDialog.attach(page.getRenderer(), page.peekPendingResult().getPrintSettings());             
                    viewer.dialog = printDialog;
                    printDialog.showAndGetResult();
                    viewer.dialog = null;
                }
            } else {
                // Progress is shown only when the viewer uses no dialog and the settings do not
                // hide progress.
                page.peekPendingResult().getPrintSettings().setShowProgress(!page.peekPendingResult().getViewerOptions().isUseDialog() && !page.peekPendingResult().getPrintSettings().isProgressHidden());
                PrintController controller = new PrintController(page.peekPendingResult().getPrintSettings().getMode() == 1, viewer);
                controller.setJobOptions(page.peekPendingResult().getPrintSettings().getExtraOptions());
                controller.init(page.getRenderer(), page.peekPendingResult().getPrintSettings());
                // The controller is handed to the view to start. printUnattended instead calls
                // print() itself and disposes or keeps the controller.
                page.startPrint(controller);
            }
            
            return true;
        } catch (ReportableException ex) {
            ErrorReporter.reportCodeDetail(1020230000, 1020230001, ErrorReporter.describe(ex));
        }
        return false;
    }
    
    /**
     * When multi-document options are on, the first report whose apply scope equals "all"
     * (ignoring case) and whose output is blocked stops the export. Filters are applied for that
     * report's format, and a block error is reported. Otherwise exports silently or through an
     * export dialog, without loading any data.
     */
    private void printWithPrompt(ExportOptions options) {
        if (viewer.getSettings().getMultiDocOptions().isEnabled()) {
            int count = viewer.getReportCount();
            for (int i = 0; i < count; i++) {
                DocumentView view = viewer.getReport(i);
                if (OZ.compareIgnoreCase(view.peekPendingResult().getExportOptions().getApplyScope(), "all") == 0) {
                    if (view.isOutputBlocked()) {
                        viewer.applyFilters(true, view.peekPendingResult().getExportOptions().getOutputFormat());
                        ErrorReporter.reportCodeFull(1020090000, 1020090017, view.getOutputBlockMessage(true), viewer.getActiveView().peekPendingResult().getViewerOptions(), true, false);
                        return;
                    }
                }
            }
        }
        
        try {
            if (options != null) {
                options.applyTo(page.peekPendingResult().getExportOptions());
                page.peekPendingResult().getExportOptions().setMode("silent");
            }           
            
            String type = page.peekPendingResult().getExportOptions().getOutputFormat();
            if (page.peekPendingResult().getExportOptions().getExportKind() == 1 && type.indexOf((String)ExportOptions.FORMAT_EXTENSIONS.get(18)) == -1) {
                if (page.peekPendingResult().getExportOptions().isFileSave() && 
                        (page.peekPendingResult().getExportOptions().isSilentSave() || page.peekPendingResult().getGlobalOptions().isSilentSaveDefault())) {                    
                    ExportController exporter = viewer.getExportController(true);
                    exporter.setDocument(page);
                    // exportDefault is called here, whereas printWithDialog calls runExport with
                    // the output path.
                    exporter.exportDefault();
                } else {
                    // The dialog's constructor flag comes from canInteract for this view.
                    boolean modal = viewer.canInteract(page);
                    ExportDialog exportDialog = new ExportDialog(modal, viewer);
                    
                    exportDialog.setView(page);
                    viewer.dialog = exportDialog;
                    exportDialog.setModal(true);
                    exportDialog.showAndGetResult();
                    viewer.dialog = null;
                    exportDialog.dispose();
                }
            } else {
                ExportController exporter = viewer.getExportController(true);
                exporter.setDocument(page);
                exporter.exportDefault();
            }
        } catch (ReportableException ex) {
            ErrorReporter.reportCodeDetail(1020230000, 1020230002, ErrorReporter.describe(ex));
        }
    }
    
    /**
     * Checks permission and output blocks first, then applies the passed options and prints,
     * either through a print dialog (constructed with false where printInline passes true) or
     * through a controller it runs itself. Returns early and silently on a permission error or on
     * cancelled options.
     */
    private void printUnattended(PrintOptions printSettings) {
        if (viewer.getSettings().getMultiDocOptions().isEnabled()) {
            // reportPermissionError returning true ends the method. It receives true in this
            // multi-document branch and false in the single-document branch.
            if (viewer.reportPermissionError(true))
                return;
            
            int count = viewer.getReportCount();
            for (int i = 0; i < count; i++) {
                DocumentView view = viewer.getReport(i);
                if (OZ.compareIgnoreCase(view.peekPendingResult().getExportOptions().getApplyScope(), "all") == 0) {
                    if (view.isOutputBlocked()) {
                        // A blocked report still gets a controller so that it can notify result
                        // "1" before the block error is reported. The controller is then disposed,
                        // and no other report is checked.
                        PrintController controller = new PrintController(view.peekPendingResult().getPrintSettings().getMode() == 1, viewer, view);
                        controller.init(view.getRenderer(), view.peekPendingResult().getPrintSettings());
                        controller.notifyResult("1");
                        ErrorReporter.reportCodeFull(1020020000, 1020340000, page.getOutputBlockMessage(false), viewer.getActiveView().peekPendingResult().getViewerOptions(), true, false);
                        controller.dispose();
                        controller = null;
                        return;
                    }
                }
            }
        } else {
            if (viewer.reportPermissionError(false))
                return;
            
            if (page.isOutputBlocked()) {
                // Same block handling as the multi-document loop, applied to this view alone.
                PrintController controller = new PrintController(page.peekPendingResult().getPrintSettings().getMode() == 1, viewer, page);
                controller.init(page.getRenderer(), page.peekPendingResult().getPrintSettings());
                controller.notifyResult("1");
                ErrorReporter.reportCodeFull(1020020000, 1020340000, page.getOutputBlockMessage(false), viewer.getActiveView().peekPendingResult().getViewerOptions(), true, false);
                controller.dispose();
                controller = null;
                return;
            }
        }
        
        try {          
            if (printSettings != null) {
                if (printSettings.isCancelled())
                    return;

                printSettings.copyTo(page.peekPendingResult().getPrintSettings());
                page.peekPendingResult().getPrintSettings().setMode("silent");
            }
            
            // Same mode split as printInline: mode 0 goes to applyUserDefinedOption and then
            // possibly a dialog, and any other mode prints through a controller.
            if (page.peekPendingResult().getPrintSettings().getMode() == 0) {
                if (applyUserDefinedOption() == 0) {
                    PrintDialog printDialog = new PrintDialog(false, viewer);
                    printDialog.attach(page.getRenderer(), page.peekPendingResult().getPrintSettings());                 
                    viewer.dialog = printDialog;
                    printDialog.showAndGetResult();
                    viewer.dialog = null;
                }
            } else {
                page.peekPendingResult().getPrintSettings().setShowProgress(!page.peekPendingResult().getViewerOptions().isUseDialog() && !page.peekPendingResult().getPrintSettings().isProgressHidden());
                PrintController controller = new PrintController(page.peekPendingResult().getPrintSettings().getMode() == 1, viewer, page);
                controller.setJobOptions(page.peekPendingResult().getPrintSettings().getExtraOptions());
                controller.init(page.getRenderer(), page.peekPendingResult().getPrintSettings());
                
                controller.print();
                
                // A printer still busy after print() leaves its controller on the session, where
                // sendPrintCommand can read the driver name. An idle controller is disposed at
                // once.
                if (!controller.getPrinter().isBusy()) {
                    controller.dispose();
                    controller = null;
                } else {
                    page.getSession().printController = controller;
                }
            }
        } catch (ReportableException ex) {
            ErrorReporter.reportCodeDetail(1020230000, 1020230001, ErrorReporter.describe(ex));
        }
    }
    
    private void handlePage(DocumentView view) {
           
    }
    
    /**
     * Reports the print outcome in one of two ways. If the app model mode is not 2, ten strings go
     * to the status model's OZPrintCommand call. If it is 2, the same fields are logged, with the
     * driver name in the slot that otherwise holds an empty string. The fields are a fixed
     * message, the strings "1" and "0", document name, printer name, copies, page range, report
     * description and job name.
     */
    private void sendPrintCommand() {
        if (viewer.getAppModel().mode != 2) {           
            ObjectList params = new ObjectList(String.class);             
            params.add(ErrorReporter.getMessage(1020020003));               
            params.add(NumberUtil.intToString(1));
            params.add(page.getRenderer().getDocumentName());              
            params.add(page.peekPendingResult().getPrintSettings().getPrinterName());            
            params.add(NumberUtil.intToString(page.peekPendingResult().getPrintSettings().getCopies()));
            params.add(NumberUtil.intToString(0));
            params.add(page.peekPendingResult().getPrintSettings().getPageRange());           
            params.add(page.peekPendingResult().getReportSettings("").getDescription());            
            params.add("");
            params.add(page.peekPendingResult().getPrintSettings().getJobName());      
            viewer.getStatusModel().call("OZPrintCommand", params);
        } else {           
            // The driver name comes from the controller kept on the session and is empty when none
            // is kept.
            ErrorLogger.logPrintCommand(ErrorReporter.getMessage(1020020003),                    
                    NumberUtil.intToString(1),                    
                    page.getRenderer().getDocumentName(),                  
                    page.peekPendingResult().getPrintSettings().getPrinterName(),                    
                    NumberUtil.intToString(page.peekPendingResult().getPrintSettings().getCopies()),                   
                    NumberUtil.intToString(0),                   
                    page.peekPendingResult().getPrintSettings().getPageRange(),                  
                    page.peekPendingResult().getReportSettings("").getDescription(),                    
                    page.getSession().printController != null ? page.getSession().printController.getPrinter().getPrinterCache().getDriverName(page.peekPendingResult().getPrintSettings().getPrinterName()) : "",                    
                    page.peekPendingResult().getPrintSettings().getJobName());     
        }
        
        // A Print event carrying code false and the print details is fired only when events are
        // enabled and the print settings do not suppress callbacks.
        if (viewer != null && viewer.isEventEnabled() && !page.peekPendingResult().getPrintSettings().isCallbackSuppressed()) {
            JsonObjectBuilder builder = new JsonObjectBuilder();
            builder.putValue("code", false, true);        
            ReportController.fillPrintInfo(builder, page, page.getSession().printController, viewer.getActiveView(), "");
            
            viewer.fireEvent("Print", builder.toJson());
        }
    }
    
    /**
     * Logs an export command with "0" in both numeric slots, the format and output names, and two
     * empty strings.
     */
    private void sendLegacyPrint() {      
        ErrorLogger.logExportCommand(NumberUtil.intToString(0),                 
                page.peekPendingResult().getExportOptions().getFormatName(),                 
                page.peekPendingResult().getExportOptions().getOutputName(),                 
                NumberUtil.intToString(0),
                "",
                ""); 
    }
    
    // Asks the configured option class for a user-defined print option.
    // Returns -1 when it gave none or the document is blocked, 1 once the print job was run,
    // otherwise 0.
    private int applyUserDefinedOption() {
        // With no option class name set, nothing is tried and 0 is returned, so the caller shows
        // its dialog.
        if (!OZ.isNullOrEmptyText(page.peekPendingResult().getPrintSettings().getOptionClassName())) {
            try {
                Class clazz = viewer.loadFallbackClass(page.peekPendingResult().getPrintSettings().getOptionClassName());
                
                Method method = null;
                if (clazz != null) {
                    try {
                        // The class must expose a public method OZ_GetUserDefinedOption(Object,
                        // String). A null class or a failed lookup gives 0.
                        method = clazz.getMethod("OZ_GetUserDefinedOption", new Class[] { Object.class, String.class });
                    } catch (Exception ex) {
                        method = null;
                    }
                }
                
                if (method == null)
                    return 0;

                // The current page's paper kind is turned into a paper name and passed with the
                // view's context.
                PageItem item = page.getLayer().getCurrentItem();
                String name = PaperSizes.getPaperName(item.getPaperKind());
                // The method is invoked with a null receiver, so it must be static. A non-static
                // method makes the call throw, which is rethrown below as ReportableException.
                String option = (String)method.invoke((Object)null, new Object[] { page.context2, name });

                // An empty answer is treated as a user cancel. The cancel is saved if saving is
                // requested, the print command notification goes out, and -1 is returned.
                if (OZ.isNullOrEmptyText(option)) {
                    if (page.peekPendingResult().getPrintSettings().isSaveRequested()) {
                        page.peekPendingResult().getPrintSettings().setUserCancelled(true);
                        viewer.saveSettings(page.peekPendingResult().getPrintSettings());          
                    }
                    this.sendPrintCommand();
                    return -1;
                }
                
                // The answer "skip" returns 0, so the caller falls back to its print dialog.
                if (option.equals("skip"))
                    return 0;
                
                page.peekPendingResult().getPrintSettings().setUserOption(option);
                if (page.peekPendingResult().getPrintSettings().isSaveRequested()) {
                    // When saving, a paper name is taken from the current page only when the paper
                    // index is -1 and no paper name is set.
                    if (page.peekPendingResult().getPrintSettings().getPaperIndex() == -1 && OZ.isNullOrEmptyText(page.peekPendingResult().getPrintSettings().getPaperName()))
                        page.peekPendingResult().getPrintSettings().setPaperName(PaperSizes.getPaperName(item.getPaperKind()));

                    viewer.saveSettings(page.peekPendingResult().getPrintSettings());                     
                }
                
                PrintController controller = new PrintController(page.peekPendingResult().getPrintSettings().getMode() == 1, viewer);
                controller.setJobOptions(page.peekPendingResult().getPrintSettings().getExtraOptions());
                controller.init(page.getRenderer(), page.peekPendingResult().getPrintSettings());
                
                // The print-block check comes before the output-block check. Either one cancels
                // the controller and returns -1, so the caller's dialog does not open.
                if (page.peekPendingResult().getPrintSettings().isPrintBlockCheck() && page.isPrintBlocked()) {                   
                    ErrorReporter.reportCodeFull(1020020000, 1020340000, page.getPrintBlockMessage(false), page.peekPendingResult().getViewerOptions(), true, false);
                    controller.notifyResult("1");
                    return -1;
                } else if (page.peekPendingResult().getPrintSettings().isOutputBlockCheck() && page.isOutputBlocked()) {
                    ErrorReporter.reportCodeFull(1020020000, 1020340000, page.getOutputBlockMessage(false), page.peekPendingResult().getViewerOptions(), true, false);
                    controller.notifyResult("1");
                    return -1;
                }
                
                // After printing, 1 is returned whether the job has finished or is still running
                // on the controller kept on the session.
                controller.print();
                
                if (!controller.getPrinter().isBusy()) {
                    controller.dispose();
                    controller = null;
                } else {
                    page.getSession().printController = controller;
                }
                return 1;
            } catch (Exception ex) {
                throw new ReportableException(ex);
            }
        }
        return 0;
    }
}
