/*
 * Drives a report print run: it resolves the printer and paper from the print options, opens a
 * printer document through PrinterJobDriver, turns the chosen page range into page indexes and
 * sends each copy of each page to the printer, optionally gathering several pages per sheet or
 * handing barcode data to a handler class loaded by name. The expected order is init, which
 * selects the printer and computes paper and page formats, then print or doPrint, which calls
 * beginPrint, printByMode and finishPrint. printByMode picks a page list by range mode, and
 * printPages filters it, counts copies into totalPages and feeds pages one at a time to printPage,
 * which can start a new printer document every pagesPerDocument pages. Counters such as
 * printedCount and documentCount, the resultSent flag and the spool list live on the controller
 * and are shared across these calls. Results are reported through notifyResult as a viewer event,
 * a status call or a log entry.
 */
package oz.viewer.print;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;
import app.core.BarcodeException;
import app.core.Disposable;
import app.core.IntList;
import app.core.IntRef;
import app.core.IntSize;
import app.core.OZ;
import app.core.ObjectList;
import app.core.IntPoint;
import app.core.Point2;
import oz.api.OZReportAPI;
import app.core.Bounds;
import oz.client.Dimensions;
import app.client.shape.ReportPage;
import oz.export.textout.TextExporter;
import oz.util.Base64Encoder;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.PrintException;
import oz.viewer.export.ExportController;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.PrintOptions;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.ui.task.BackgroundTask;
import oz.viewer.util.JsonObjectBuilder;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageModel;
import oz.viewer.layout.PageManager;

/**
 * Keeps one print run's state from init to the end of the job; the same instance can run several
 * batch jobs, each re-initialised by init, and dispose only releases the progress dialog.
 */
public class PrintController implements Disposable {
    /**
     * Number of pages offered to printReportPage in range mode 3, matched against the 0-based
     * indexes from parsePageRanges; setPageNumber can also set it.
     */
    private int pageCounter;
    /**
     * Two PrintSettings slots: the first is the report's own paper and orientation, set by
     * initPageFormat; the second is the current target format, replaced by printPage,
     * applyPaperFormat and initPageFormat and handed to the printer by sendPageWithFormat.
     */
    private NodeSlots pageFormats;
    /**
     * Name used to load the paper catalog in getPaperCatalog, so changing it changes which
     * printer's paper names and sizes later lookups see.
     */
    private String printerName;
    /**
     * Layout that supplies the report's paper kind, size and orientation for the paper decisions;
     * init takes it from the current page or, when the first page group is empty, from the
     * report's root view.
     */
    private PageItem pageSetup;
    /**
     * Pages gathered for the current sheet when several pages go on one sheet; they are disposed
     * when the sheet is printed or the spool is cleared.
     */
    private ObjectList spooledPages;
    /**
     * Pages that got through printPage in this run; startNewDocumentIfNeeded compares it with
     * pagesPerDocument times documentCount to split the output into documents.
     */
    int printedCount;
    /**
     * Set when a run had nothing to print or could not open a printer document.
     */
    boolean noPages;
    /**
     * Pages expected in the run, printable pages times copies; -1 until printPages or
     * printReportPage counts them, and 0 when nothing matched.
     */
    private int totalPages;
    private ObjectList selectedPages;
    private PageManager pageViewer;
    /**
     * Whether runWithProgress may show the progress dialog in progress mode 1.
     */
    private boolean showProgress;
    /**
     * Target file of the current printer document; empty means the printer's normal output.
     * beginPrint and startNewDocumentIfNeeded rebuild it from baseOutputFile.
     */
    private String outputFile;
    /**
     * Number of the printer document being written, starting at 1; it numbers the default job
     * title and sets the pagesPerDocument split points.
     */
    private int documentCount;
    protected boolean disposed = false;
    /**
     * Output file name as configured, kept unchanged so each numbered name is derived from it and
     * not from the previous numbered name.
     */
    private String baseOutputFile = "";
    public ReportController viewer;
    public PrintOptions settings;
    private PrinterJobDriver printer;
    /**
     * Guards against reporting the result more than once; setResult checks it, and doPrint and
     * beginPrint set it after they report a failure.
     */
    public boolean resultSent;
    public ProgressDialog progressDialog;
    /**
     * Number appended to the output file name, as name_N.ext, when a document is opened.
     */
    public int spoolFileIndex;
    /**
     * Page-by-page mode: doPrint then skips beginPrint while the printer is ready and does not
     * call finishPrint after printing, and printPage sets the page format for every page.
     */
    public boolean pageByPage;

    /**
     * Shows progress by default, with no viewer and no report passed to the printer driver.
     */
    public PrintController() {
        this(true, null, null);
    }

    public PrintController(boolean showProgress, ReportController viewer) {
        this(showProgress, viewer, null);
    }

    /**
     * The driver is built before printerName is read from it, so the default printer name comes
     * from the driver for this viewer and report. totalPages starts at -1 to mark that no count
     * exists yet, and documentCount and spoolFileIndex start at 1 so the first title and output
     * name are numbered 1.
     */
    public PrintController(boolean showProgress, ReportController viewer, DocumentView report) {
        this.viewer = viewer;
        settings = null;
        pageViewer = null;
        this.showProgress = showProgress;
        printer = new PrinterJobDriver(viewer, report);
        progressDialog = null;
        pageFormats = new NodeSlots();
        documentCount = 1;
        spoolFileIndex = 1;
        noPages = false;
        printedCount = 0;
        totalPages = -1;
        printerName = printer.defaultPrinterName();
        pageCounter = 0;
        selectedPages = null;
        outputFile = "";
        resultSent = false;
        spooledPages = new ObjectList(ReportPrinter.class);
        baseOutputFile = "";
        pageByPage = false;
    }

    /** the extra job options of the print settings, kept for the print run (PrintDispatcher) */
    private String jobOptions = "";
    public void setJobOptions(String options) { jobOptions = options; }
    public String getJobOptions() { return jobOptions; }

    public PrinterJobDriver getPrinter() {
        return printer;
    }

    public NodeSlots getPageFormats() {
        return pageFormats;
    }

    /**
     * Loads the catalog for the current printerName on each call, which is why applyPaper sets the
     * printer name before its lookups.
     */
    public PrinterInfo getPaperCatalog() {
        return printer.loadPrinterInfo(printerName);
    }

    public boolean isBusy() {
        return printer.isBusy();
    }

    public PageItem getPageSetup() {
        return pageSetup;
    }

    public ObjectList getSelectedPages() {
        return selectedPages;
    }

    public PrintOptions getSettings() {
        return settings;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    /**
     * Runs the final print task behind a progress dialog or directly. Outside embedded mode the
     * dialog appears when the report's progress mode asks for it, otherwise the task runs in place
     * with runNow. Embedded runs never open the dialog here: API runs use runNow and the rest call
     * start.
     */
    public void runWithProgress(BackgroundTask task) {
        if (!settings.isEmbedded()) {
            int progressMode = viewer.getCurrentReport().getInfo().getPrintSettings().getProgressMode();
            // The && binds before ||, so progress mode 2 shows the dialog even for API runs, while
            // mode 1 also needs showProgress and a non-API run.
            if (!OZReportAPI.isAPI() && showProgress && progressMode == 1 || progressMode == 2) {
                // Title and message come from the server cache first; an empty title falls back to
                // a localized message, and an empty message leaves the second line unset.
                String title = viewer.getServerCache().lookup("PRINT_PROGRESSBAR_TITLE");
                String message = viewer.getServerCache().lookup("PRINT_PROGRESSBAR_MESSAGE");
                if (OZ.isEmpty(title)) {
                    title = Messages.getMessage("61043");
                }
                progressDialog = new ProgressDialog(viewer);
                progressDialog.setMessage(0, title);
                if (message.length() > 0) {
                    progressDialog.setMessage(1, message);
                }
                // The dialog starts with the current totalPages, which is still -1 if no pages
                // were counted yet.
                progressDialog.setTotal(totalPages);
                progressDialog.showWithCallback(true, task);
            } else {
                task.runNow();
            }
        } else if (OZReportAPI.isAPI()) {
            // an API run (print mode, scheduler) ends its job in the calling thread, so the
            // result is there when the call returns
            task.runNow();
        } else {
            task.start();
        }
    }

    /**
     * Embedded progress is driven by posted message 1139, the same one updateProgress sends per
     * page; a standalone dialog is only hidden here, and dispose releases it.
     */
    public void closeProgress() {
        if (settings.isEmbedded() && progressDialog != null) {
            progressDialog.postMessage(1139, Integer.valueOf(0), Integer.valueOf(0));
        } else if (progressDialog != null && !settings.isEmbedded()) {
            progressDialog.setVisible(false);
        }
    }

    /**
     * Batch mode with queued jobs prints each job in turn; otherwise the options already given to
     * init are printed once.
     */
    public boolean print() {
        if (batchMode && jobs.size() > 0) return printJobs();
        return doPrint(true);
    }

    /** batch jobs: a document's pages with its print settings (ViewerLauncher) */
    private final ObjectList jobs = new ObjectList(Object[].class);
    /**
     * Queues a document with its own options; init runs for it only when printJobs reaches it, so
     * all jobs share this controller's counters and result flag.
     */
    public void addJob(PageManager pages, PrintOptions jobSettings) { jobs.add(new Object[] { pages, jobSettings }); }
    /**
     * Uses &= rather than &&, so every job is printed even after one fails, and the result is true
     * only when all of them succeeded.
     */
    private boolean printJobs() {
        boolean ok = true;
        for (int i = 0; i < jobs.size(); i++) {
            Object[] job = (Object[]) jobs.get(i);
            init((PageManager) job[0], (PrintOptions) job[1]);
            ok &= doPrint(true);
        }
        return ok;
    }
    /** how prints reach the printer; 3 needs no host applet (see ViewerLauncher) */
    public int mechanism;
    /** the applet hosting the viewer, owner of the print dialogs */
    public javax.swing.JApplet applet;
    public void attach(javax.swing.JApplet applet) { this.applet = applet; }

    /**
     * Runs one print: permission check, beginPrint, printByMode and finishPrint. With execute
     * false it stops once the printer document is opened and returns false, leaving the document
     * open. It returns true when pages were printed or the printer reports it is done, and false
     * on refusal, failure or an empty run.
     */
    public boolean doPrint(boolean execute) {
        // Print mode 2 skips the permission check; otherwise the viewer checks the copy count
        // against the id of the report that owns the pages.
        if (settings.getMode() != 2 && !viewer.checkPrintPermission(false, settings.getCopies(), this.pageViewer.getReport().getOwner().getId())) {
            return false;
        }
        try {
            // In page-by-page mode beginPrint runs only while the printer is not ready; a failed
            // beginPrint is reported here once, guarded by resultSent.
            if ((!pageByPage || !printer.isPrinterReady()) && !beginPrint()) {
                if (!resultSent) {
                    notifyResult(OZ.toText(1));
                    resultSent = true;
                }
                return false;
            }
            if (!execute) {
                return false;
            }
            // When the printer already reports done, no pages are sent and the call succeeds.
            if (printer.isDone()) {
                return true;
            }
            // printByMode returns the number of pages sent. In page-by-page mode finishPrint is
            // left out so later pages can follow.
            if (printByMode() >= 1) {
                if (!pageByPage) {
                    finishPrint();
                }
                return true;
            }
            // Nothing was printed: resultSent stays true for the whole finishPrint call, so any
            // setResult call made inside it reports nothing, and it is cleared afterwards for the
            // next run.
            resultSent = true;
            finishPrint();
            resultSent = false;
            // Outside print mode 2 the viewer is marked not busy before returning.
            if (viewer.getCurrentReport().getInfo().getPrintSettings().getMode() != 2) {
                viewer.setBusy(false);
            }
            return false;
        } catch (PrintException ex) {
            resultSent = true;
            notifyResult(OZ.toText(1));
            ErrorReporter.reportCodeDetail(1020240000, 1020240001, ErrorReporter.describe(ex));
            finishPrint();
            return false;
        } catch (BarcodeException ex) {
            if (!viewer.getCurrentReport().getInfo().getPrintSettings().isIgnoreError()) {
                resultSent = true;
                notifyResult(OZ.toText(1));
                String fileName = viewer.getCurrentReport().getErrorMessage(false);
                // With several reports the error text comes from the first report, in viewer
                // order, whose hasError is true, replacing the current report's message.
                if (this.settings.getOwner().getMultiReport().isEnabled()) {
                    // report the first report of the set that failed
                    for (int i = 0; i < viewer.getReportCount(); i++) {
                        DocumentView report;
                        if (this.settings.getOwner().getGlobal().isUseReportSet()) {
                            report = viewer.getReport(i);
                        } else {
                            report = viewer.getReport(i);
                        }
                        if (report.hasError()) {
                            fileName = report.getErrorMessage(false);
                            break;
                        }
                    }
                }
                ErrorReporter.reportCodeFull(1020020000, 1020340000, fileName, viewer.getCurrentReport().getInfo().getName(), true, false);
            }
            return false;
        }
    }

    /**
     * Selects the printer, builds the job title and the numbered output file, and opens the
     * printer document. Returns false without notifying when there is no current report; it
     * notifies a failure itself only when startDocument fails.
     */
    public boolean beginPrint() {
        DocumentView report = viewer.getCurrentReport();
        if (report == null) {
            return false;
        }
        if (report.getInfo().getOptions().isTraceEnabled()) {
            OZ.SEND_INFO(Messages.getMessage("61073") + viewer.getAppHelper().getVersion());
        }
        // The named printer is missing from the installed printer list. Unless printer errors are
        // suppressed, onPrinterError 1 reports and goes on, 2 reports and aborts, 3 asks with a
        // yes/no dialog and aborts on No (result 1), and any other value goes on silently. Going
        // on falls back to the default printer.
        if (!OZ.isEmpty(printer.getPrinterName()) && printer.getPrinterCache().indexOf(printer.getPrinterName()) == -1) {
            // the requested printer is not installed
            if (!settings.isSuppressPrinterError()) {
                if (settings.getOnPrinterError() == 1) {
                    ErrorReporter.reportCodeFlag(1020020000, 1020020002, false);
                } else {
                    if (settings.getOnPrinterError() == 2) {
                        ErrorReporter.reportCode(1020020000, 1020020013);
                        return false;
                    }
                    if (settings.getOnPrinterError() == 3 && JOptionPane.showConfirmDialog(null, Messages.getMessage("61157"), "", 0) == 1) {
                        return false;
                    }
                }
            }
            printer.selectPrinter(printer.defaultPrinterName());
        } else {
            printer.selectPrinter(printer.getPrinterName());
        }
        // A blank job name gets a default title that starts with documentCount and ends with the
        // document name.
        String title = settings.getJobName();
        if (OZ.isBlank(title)) {
            title = OZ.toText(Integer.valueOf(documentCount)) + " - OZ Viewer / " + pageViewer.getDocumentName();
        }
        // With a print file configured, the numbered name is rebuilt from baseOutputFile by
        // inserting _N before the last dot (char 46): report.prn with spoolFileIndex 1 becomes
        // report_1.prn, and a name without a dot, such as out, becomes out_1.
        if (this.outputFile.length() != 0) {
            int lastIndexOf = this.baseOutputFile.lastIndexOf(46);
            String baseName = this.baseOutputFile;
            String extension = "";
            if (lastIndexOf > -1) {
                baseName = this.baseOutputFile.substring(0, lastIndexOf);
                extension = this.baseOutputFile.substring(lastIndexOf, this.baseOutputFile.length());
            }
            this.outputFile = baseName + "_" + OZ.toText(Integer.valueOf(spoolFileIndex)) + extension;
        }
        // The interactive flag comes from the report's document. On failure noPages is set as
        // well, marking the run as having produced nothing.
        if (!startDocument(report.getDocument().isInteractivePrint(), title)) {
            notifyResult(OZ.toText(1));
            resultSent = true;
            noPages = true;
            return false;
        }
        return true;
    }

    /**
     * In gather mode without scaling the pages still spooled form the final sheet and are printed
     * with last set, before the print task runs.
     */
    public void finishPrint() {
        if (settings.isGather() && !settings.isScaleEnabled()) {
            printSpool(false, true);
        }
        runWithProgress(new PrintJobTask(this));
    }

    /**
     * Backslashes become forward slashes and the same value seeds both names, so numbering always
     * starts from the configured name.
     */
    public void setOutputFile(String fileName) {
        baseOutputFile = this.outputFile = fileName.replace("\\", "/");
    }

    /**
     * Must run before any print call: it fixes the pages, the paper layout and the options, then
     * calls initPrinter, which reads settings, selects the printer and sets paper and page
     * formats. Calling it again, as printJobs does, replaces these but keeps counters such as
     * printedCount and documentCount.
     */
    public void init(PageManager pageViewer, PrintOptions settings) {
        this.pageViewer = pageViewer;
        // A non-empty first page group means pages exist, so the layout of the current page is
        // used; otherwise the report's root view stands in.
        if (this.pageViewer.getPageTable(false).getGroupAt(0) != null && this.pageViewer.getPageTable(false).getGroupAt(0).length() > 0) {
            pageSetup = this.pageViewer.getPageTable(true).getPage(this.pageViewer.getCurrentGroup(), this.pageViewer.getCurrentIndex()).getLayout();
        } else {
            pageSetup = this.pageViewer.getReport().getRootView();
        }
        if (this.pageViewer != null) {
            selectedPages = this.pageViewer.getSelectedPages();
        }
        this.settings = settings;
        // print.printfile: the print is written to that file (as name_1.ext) instead of the printer's output
        if (settings.getPrintFile().length() != 0) {
            setOutputFile(settings.getPrintFile());
        }
        printer.setSettings(settings);
        initPrinter();
    }

    /**
     * Prints one page, first opening a new printer document when the page count calls for it. The
     * page is spooled, sent with the stored page formats, or sent plainly, and printedCount grows
     * only when that step succeeds; a spooled page counts as printed at once. Returns false when a
     * new document cannot be opened or the printer rejects the page.
     */
    public boolean printPage(ReportPrinter page, boolean newSheet, int pagesPerDocument) {
        if (!startNewDocumentIfNeeded(page, pagesPerDocument)) {
            return false;
        }
        PageItem setup = page.getPage().getLayout();
        // paper id -100 takes the paper of each page's report
        if (pageByPage || settings.getPaperId() == -100 && !settings.isGather()) {
            IntSize paperSize = new IntSize();
            int orientation;
            int paperId;
            if (settings.getPaperId() == -100 && !settings.isGather()) {
                // The page's own layout decides: portrait maps to printer orientation 1 and
                // landscape to 2, and the size is rounded to whole units.
                if (setup.isPortrait()) {
                    orientation = 1;
                } else {
                    orientation = 2;
                }
                paperSize.width = (int) OZ.round(setup.getSize().width);
                paperSize.height = (int) OZ.round(setup.getSize().height);
                // A paper code of 0 falls back to the catalog id of a paper with a matching size;
                // negative codes are kept, and a size the catalog does not know (id -1) leaves 0.
                paperId = PaperSizes.toPaperCode(setup.getPaperKind());
                if (paperId <= 0) {
                    String paperName = getPaperCatalog().findPaperName(paperSize);
                    int catalogId = getPaperCatalog().getPaperId(paperName);
                    if (paperId == 0 && catalogId != -1) {
                        paperId = catalogId;
                    }
                }
            } else {
                // The settings encode portrait as 1 and landscape as 0 while the printer takes 1
                // and 2, so 0 becomes 2; other values pass through unchanged.
                orientation = settings.getOrientation();
                if (orientation == 1) {
                    orientation = 1;
                } else if (orientation == 0) {
                    orientation = 2;
                }
                paperSize = settings.getPaperSize();
                // A size with neither dimension positive means none was chosen, so the report's
                // paper size is used.
                if (paperSize.width <= 0 && paperSize.height <= 0) {
                    paperSize = getPageSetup().getPaperDimension();
                }
                paperId = settings.getPaperId();
                // No fixed paper (-1) or per-report paper (-100, reached here only in page-by-page
                // mode) resolves to the report's paper code, with the same catalog fallback as
                // above.
                if (paperId == -1 || paperId == -100) {
                    paperId = PaperSizes.toPaperCode(getPageSetup().getPaperKind());
                    if (paperId <= 0) {
                        String paperName = getPaperCatalog().findPaperName(paperSize);
                        int catalogId = getPaperCatalog().getPaperId(paperName);
                        if (paperId == 0 && catalogId != -1) {
                            paperId = catalogId;
                        }
                    }
                }
            }
            printer.setPageFormat(orientation, paperSize.width, paperSize.height, paperId, settings.getPaperSource(), settings.isUseReportPaper(), settings.getDuplexMode(), settings.getResolution(), settings.getPrintQuality());
            // The stored format describes the sheet as laid out, so landscape swaps width and
            // height: a 210 by 297 size is recorded as 297 by 210.
            if (orientation == 2) {
                paperSize = new IntSize(paperSize.height, paperSize.width);
            }
            PrintSettings format = new PrintSettings();
            format.setPaperArea(new Point2(paperSize.width, paperSize.height));
            format.setOrientation(orientation);
            this.pageFormats.setSecond(format);
        }
        // Gather without scaling collects pages for a multi-page sheet; changing paper with
        // adjust, unless the paper is per report, sends the page with the stored page formats;
        // anything else is a plain send.
        if (settings.isGather() && !settings.isScaleEnabled()) {
            spoolPage(page, newSheet);
        } else if (settings.isChangePaper() && settings.isAdjust() && settings.getPaperId() != -100) {
            if (!sendPageWithFormat(page)) {
                return false;
            }
        } else if (!sendPage(page)) {
            return false;
        }
        printedCount++;
        return true;
    }

    /**
     * Decides whether a page starts a new printer document and, if so, closes the current one and
     * opens the next. By default that happens when printedCount reaches pagesPerDocument times
     * documentCount: with 10 pages per document the split comes before the 11th page, and the next
     * boundary is 20. Returns false only when the next document cannot be opened.
     */
    public boolean startNewDocumentIfNeeded(ReportPrinter page, int pagesPerDocument) {
        boolean startNew = printedCount == pagesPerDocument * documentCount;
        // A handler class named in the options may override the decision through its static
        // OZ_UseSpoolPages(Object), given the current report's context; if the class, the method
        // or the call fails, the default decision stands.
        if (startNew && !OZ.isEmpty(settings.getHandlerClass())) {
            Class handlerClass = viewer.loadFallbackClass(settings.getHandlerClass());
            Method method = null;
            try {
                if (handlerClass != null) {
                    try {
                        method = handlerClass.getMethod("OZ_UseSpoolPages", Object.class);
                    } catch (Exception ex) {
                        method = null;
                    }
                }
                if (method != null) {
                    startNew = (Boolean) method.invoke(null, viewer.getCurrentReport().context2);
                }
            } catch (Exception ex) {}
        }
        if (startNew) {
            // Pages still spooled for a sheet belong to the old document, so they are printed and
            // disposed before it is ended with result 0.
            if (settings.isGather() && !settings.isScaleEnabled()) {
                flushSpool();
                clearSpool();
            }
            endDocument(0);
            // documentCount grows before the title is built, so the second document's default
            // title starts with 2; the output file number still comes from spoolFileIndex.
            documentCount++;
            String title;
            if (!OZ.isBlank(settings.getJobName())) {
                title = settings.getJobName();
            } else {
                title = OZ.toText(Integer.valueOf(documentCount)) + " - OZ Viewer / " + this.pageViewer.getDocumentName();
            }
            if (this.outputFile.length() != 0) {
                int lastIndexOf = this.baseOutputFile.lastIndexOf(46);
                String baseName = this.baseOutputFile;
                String extension = "";
                if (lastIndexOf > -1) {
                    baseName = this.baseOutputFile.substring(0, lastIndexOf);
                    extension = this.baseOutputFile.substring(lastIndexOf);
                }
                this.outputFile = baseName + "_" + OZ.toText(Integer.valueOf(spoolFileIndex)) + extension;
            }
            // The interactive flag comes from the viewer options of the pending result of the
            // page's own viewer, not from the current report.
            if (!startDocument(page.getPage().document.getViewer().peekPendingResult().getViewerOptions().isInteractive(), title)) {
                notifyResult(OZ.toText(1));
                resultSent = true;
                return false;
            }
            // The new document takes the page's scale: a layout scale other than 1 gives scaling
            // times that scale over 100, so scaling 80 with layout scale 0.5 gives 0.4. Otherwise,
            // outside gather mode, adjust sets zoom to 100 and scaling sets zoom to the scaling
            // value.
            if (page.getPage().getLayout().getScale() != 1.0) {
                printer.getJobOptions().setScale((float) (settings.getScaling() * page.getPage().getLayout().getScale() / 100.0));
            } else if (!settings.isGather() && (settings.isAdjust() || settings.isScaleEnabled())) {
                if (settings.isAdjust()) {
                    printer.getJobOptions().setZoomPercent(100);
                } else {
                    printer.getJobOptions().setZoomPercent(settings.getScaling());
                }
            }
        }
        return true;
    }

    /**
     * Sets the paper id and size in the options from a paper name by the first matching rule: "By
     * Report Option" selects per-report paper (-100); report paper, or a name whose catalog id
     * equals the report's paper code, copies the report's size and code; another known catalog id
     * uses the catalog size and marks the paper changed; an empty name with printer paper takes
     * the printer's default media; anything else copies the report size and resolves its code with
     * the catalog fallback.
     */
    public void applyPaper(String paperName) {
        // A printer named in the options, other than DEFAULT_PRINTER, replaces printerName first,
        // because getPaperCatalog below loads the catalog for printerName.
        if (!OZ.isBlank(settings.getPrinterName()) && settings.getPrinterName().compareTo("DEFAULT_PRINTER") != 0) {
            setPrinterName(settings.getPrinterName());
        }
        int reportPaperId = PaperSizes.toPaperCode(getPageSetup().getPaperKind());
        int paperId = getPaperCatalog().getPaperId(paperName);
        if (OZ.compareIgnoreCase(paperName, "By Report Option") == 0) {
            settings.setPaperId(-100);
        } else if (settings.isUseReportPaper()) {
            settings.setPaperSize(getPageSetup().getPaperDimension());
            settings.setPaperId(PaperSizes.toPaperCode(getPageSetup().getPaperKind()));
        } else if (reportPaperId == paperId) {
            settings.setPaperSize(getPageSetup().getPaperDimension());
            settings.setPaperId(PaperSizes.toPaperCode(getPageSetup().getPaperKind()));
        } else if (paperId != 0 && paperId != -1) {
            settings.setPaperSize(getPaperCatalog().getPaperSize(paperName));
            settings.setPaperId(getPaperCatalog().getPaperId(paperName));
            settings.setPaperChanged(true);
        } else if (paperName.length() == 0 && settings.isUsePrinterPaper()) {
            settings.setPaperId(printer.getDefaultMediaId());
            if (!settings.getOwner().getGlobal().isUseReportSet()) {
                settings.setSize(getPaperCatalog().getPaperName(printer.getDefaultMediaId()));
            }
        } else {
            IntSize paperSize = getPageSetup().getPaperDimension();
            settings.setPaperSize(paperSize);
            int id = PaperSizes.toPaperCode(getPageSetup().getPaperKind());
            if (id <= 0) {
                String foundName = getPaperCatalog().findPaperName(paperSize);
                int catalogId = getPaperCatalog().getPaperId(foundName);
                if (id == 0 && catalogId != -1) {
                    id = catalogId;
                }
            }
            settings.setPaperId(id);
        }
        // An explicit report orientation wins only while the report is not refreshed; otherwise
        // the page setup decides, stored as 1 for portrait and 0 for landscape.
        if (settings.getReportOrientation() != -1 && !viewer.getCurrentReport().isRefreshed()) {
            settings.setPaperOrientation(settings.getReportOrientation());
        } else if (getPageSetup().isPortrait()) {
            settings.setPaperOrientation(1);
        } else {
            settings.setPaperOrientation(0);
        }
    }

    /**
     * Replaces the second page format with the size of the given paper name in the orientation
     * from the options. Under adjust, two localized paper names are special: the first takes the
     * size of the printer's default media, the second resolves the options' size name to an id and
     * falls back to the printer's default media when the catalog has no name for it. Unless both
     * dimensions come out positive, the formats stay as they were.
     */
    public void applyPaperFormat(String paperName) {
        IntSize paperSize = getPaperCatalog().getPaperSize(paperName);
        if (settings.isAdjust()) {
            if (paperName.equals(Messages.getMessage("61018"))) {
                int printerPaperId = printer.defaultMediaIdOf(settings.getPrinterName());
                paperSize = getPaperCatalog().getPaperSizeById(printerPaperId);
            } else if (paperName.equals(Messages.getMessage("61016"))) {
                String settingsPaper = settings.getSize();
                if (settingsPaper.compareTo("") != 0) {
                    // The size name is tried as a paper index, then as a catalog name, then the
                    // report's paper kind is used; ids not taken from the catalog are turned into
                    // paper codes.
                    int id = PaperSizes.parsePaperIndex(settingsPaper);
                    int fromCatalog = 0;
                    if (id == 0) {
                        id = getPaperCatalog().getPaperId(settingsPaper);
                        if (id > 0) {
                            fromCatalog = 1;
                        }
                    }
                    if (id <= 0) {
                        id = getPageSetup().getPaperKind();
                    }
                    if (fromCatalog == 0 && id > 0) {
                        id = PaperSizes.toPaperCode(id);
                    }
                    if (OZ.isBlank(getPaperCatalog().getPaperName(id))) {
                        int printerPaperId = printer.defaultMediaIdOf(settings.getPrinterName());
                        paperSize = getPaperCatalog().getPaperSizeById(printerPaperId);
                    } else {
                        // A known id still looks up the size by the given paper name, not by the
                        // resolved id.
                        paperSize = getPaperCatalog().getPaperSize(paperName);
                    }
                }
            }
        }
        if (paperSize.width > 0 && paperSize.height > 0) {
            PrintSettings format = new PrintSettings();
            format.setPaperArea(new Point2(paperSize.width, paperSize.height));
            // Settings 0 becomes printer landscape 2 and any other value except -1 becomes
            // portrait 1; -1 keeps the orientation of the current second format.
            int settingsOrientation = settings.getOrientation();
            int orientation;
            if (settingsOrientation != -1) {
                if (settingsOrientation == 0) {
                    orientation = 2;
                } else {
                    orientation = 1;
                }
            } else {
                orientation = getPageFormats().getSecond().getOrientation();
            }
            format.setOrientation(orientation);
            getPageFormats().setSecond(format);
        }
    }

    /**
     * Sets both page format slots from the report's layout: portrait keeps its width and height,
     * landscape swaps them, giving orientation 1 or 2. The slots get separate objects with equal
     * values, so replacing the second later leaves the first as the report's format.
     */
    public void initPageFormat() {
        PrintSettings format = new PrintSettings();
        PageItem setup = getPageSetup();
        IntSize paperSize = new IntSize();
        if (setup.isPortrait()) {
            paperSize.width = (int) setup.getSize().width;
            paperSize.height = (int) setup.getSize().height;
            format.setPaperArea(new Point2(paperSize.width, paperSize.height));
            format.setOrientation(1);
        } else {
            paperSize.width = (int) setup.getSize().height;
            paperSize.height = (int) setup.getSize().width;
            format.setPaperArea(new Point2(paperSize.width, paperSize.height));
            format.setOrientation(2);
        }
        getPageFormats().setFirst(format);
        PrintSettings current = new PrintSettings();
        current.setPaperArea(new Point2(paperSize.width, paperSize.height));
        current.setOrientation(format.getOrientation());
        getPageFormats().setSecond(current);
    }

    /**
     * Reports the result of a run; code "1", compared ignoring case, means failure and anything
     * else success. A Print event with the success flag and print details fires when events are on
     * and the print mode is not 2; the status message goes out only if result notification is
     * enabled in the options or globally.
     */
    public void notifyResult(String code) {
        if (viewer.isEventEnabled() && viewer.getCurrentReport().getInfo().getPrintSettings().getMode() != 2) {
            JsonObjectBuilder params = new JsonObjectBuilder();
            boolean succeeded;
            if (code.compareToIgnoreCase("1") == 0) {
                succeeded = false;
            } else {
                succeeded = true;
            }
            params.putValue("code", Boolean.valueOf(succeeded), true);
            ReportController.fillPrintInfo(params, viewer.getCurrentReport(), this, viewer.getActiveView(), "");
            viewer.fireEvent("Print", params.toJson());
        }
        if (!settings.isNotifyResult() && !settings.getOwner().getGlobal().isNotifyEnabled()) {
            return;
        }
        String message;
        if (code.compareToIgnoreCase("1") == 0) {
            message = ErrorReporter.getMessage(1020020003);
        } else {
            message = Messages.getMessage("61111");
        }
        // Outside application mode 2 the status model's OZPrintCommand receives ten strings in
        // this order: message, code, document name, printer, copies, printed page count, printer
        // info, report description, driver name and print summary; in mode 2 the same values are
        // logged.
        if (viewer.getAppModel().mode != 2) {
            ObjectList args = new ObjectList(String.class);
            args.add(message);
            args.add(code);
            args.add(pageViewer.getDocumentName());
            args.add(printer.getPrinterName());
            args.add(OZ.toText(settings.getCopies()));
            args.add(OZ.toText(printedCount));
            args.add(settings.getPrinterInfo());
            args.add(settings.getOwner().getReportSettings("").getDescription());
            args.add(printer.getPrinterCache().getDriverName(printer.getPrinterName()));
            args.add(settings.getPrintSummary());
            viewer.getStatusModel().call("OZPrintCommand", args);
        } else {
            ErrorLogger.logPrintCommand(message, code, pageViewer.getDocumentName(), printer.getPrinterName(), OZ.toText(settings.getCopies()), OZ.toText(printedCount), settings.getPrinterInfo(),
                    settings.getOwner().getReportSettings("").getDescription(), printer.getPrinterCache().getDriverName(printer.getPrinterName()), settings.getPrintSummary());
        }
    }

    /**
     * Does not dispose the page, unlike sendPageWithFormat.
     */
    private boolean sendPage(ReportPrinter page) {
        if (!printer.printPage(page)) {
            return false;
        }
        return true;
    }

    /**
     * Sends the page with both page format slots and disposes it whether or not the printer
     * accepted it.
     */
    private boolean sendPageWithFormat(ReportPrinter page) {
        if (!printer.printWithSlots(page, pageFormats)) {
            page.dispose();
            return false;
        }
        page.dispose();
        return true;
    }

    /**
     * A sheet holds pagesInOne pages. A full sheet or a request for a new sheet prints the spooled
     * pages first, so the incoming page opens the next sheet: with 4 per sheet, pages 1 to 4 are
     * spooled and page 5 flushes them.
     */
    private void spoolPage(ReportPrinter page, boolean newSheet) {
        if (spooledPages.getCount() != settings.getPagesInOne() && !newSheet) {
            spooledPages.add(page);
        } else {
            flushSpoolPages(newSheet);
            spooledPages.add(page);
        }
    }

    private boolean flushSpool() {
        return printSpool(false, false);
    }

    private boolean flushSpoolPages(boolean newSheet) {
        return printSpool(newSheet, false);
    }

    /**
     * Prints the spooled pages as one sheet; returns false when nothing is spooled. The sheet size
     * starts as the catalog size of the options' paper name, but when report paper is used, the
     * report and catalog ids match, or the catalog has no id for the name (-1), the report's page
     * size is used, swapped for landscape. Under adjust that page size comes from the options
     * unless it is unset.
     */
    private boolean printSpool(boolean newSheet, boolean last) {
        if (spooledPages.getCount() <= 0) {
            return false;
        }
        IntSize paperSize = getPaperCatalog().getPaperSize(settings.getSize());
        IntSize pageSize = getPageSetup().getPaperDimension();
        if (settings.isAdjust()) {
            pageSize = settings.getPaperSize();
            if (pageSize.width <= 0 && pageSize.height <= 0) {
                pageSize = getPageSetup().getPaperDimension();
            }
        }
        int reportPaperId = PaperSizes.toPaperCode(getPageSetup().getPaperKind());
        int paperId = getPaperCatalog().getPaperId(settings.getSize());
        if (settings.isUseReportPaper() || reportPaperId != 0 && paperId != 0 && reportPaperId == paperId || reportPaperId != 0 && paperId == -1 || paperId == -1) {
            if (getPageSetup().isPortrait()) {
                paperSize.width = pageSize.width;
                paperSize.height = pageSize.height;
            } else {
                paperSize.width = pageSize.height;
                paperSize.height = pageSize.width;
            }
        }
        printer.printSpooled(spooledPages, paperSize, newSheet, last);
        // The pages are disposed only after the printer has been handed the whole sheet.
        clearSpool();
        return true;
    }

    /**
     * Resets the dialog's progress when a dialog exists.
     */
    final void completeProgress() {
        if (progressDialog != null) {
            progressDialog.resetProgress();
        }
    }

    private int printAll() {
        return printPages(pageViewer.getAllPages());
    }

    /**
     * Prints the single current page. In a merged view a positive global target page, numbered
     * from 1 across all groups, is located by summing group sizes: with groups of 3 and 5 pages,
     * target 6 falls in group 1 at index 6 - 3 - 1 = 2; a target of 0 or less prints group 0, page
     * 0. With more than one group the group index is replaced by the page's section index.
     */
    private int printCurrent() {
        int group = 0;
        int page = 0;
        if (viewer.isMergedView(viewer.getCurrentReport())) {
            int targetPage = OZ.toInt(settings.getOwner().getGlobal().getTargetPage());
            if (targetPage > 0) {
                int pagesBefore = 0;
                int groupCount = pageViewer.getPageTable(true).getGroupCount();
                for (int g = 0; g < groupCount; g++) {
                    int count = pageViewer.getPageTable(true).getGroupSize(g);
                    if (count + pagesBefore >= targetPage) {
                        group = g;
                        break;
                    }
                    pagesBefore += count;
                }
                page = targetPage - pagesBefore - 1;
                ReportPage reportPage = pageViewer.getPageTable(true).getPage(group, page);
                if (reportPage != null && pageViewer.getPageTable(true).getGroupCount() > 1) {
                    group = reportPage.getSectionIndex();
                }
            }
        } else {
            group = pageViewer.getCurrentGroup();
            page = pageViewer.getCurrentPage();
            ReportPage reportPage = pageViewer.getPageTable(true).getPage(group, page);
            if (reportPage != null && pageViewer.getPageTable(true).getGroupCount() > 1) {
                group = reportPage.getSectionIndex();
            }
        }
        IntPoint index = new IntPoint(group, page);
        ObjectList pages = new ObjectList(IntPoint.class);
        pages.add(index);
        return printPages(pages);
    }

    /**
     * The page range text in the options is resolved to page indexes by the page manager.
     */
    private int printRange() {
        return printPages(pageViewer.findPagesByRange(settings.getPages()));
    }

    /**
     * Prints whole sections of reports by their own page ranges. With multiple reports enabled
     * every open report is checked, otherwise only the report owning the pages. A skipped or
     * excluded report contributes nothing; one with an empty range that is not required
     * contributes all its sections; otherwise a section is taken when its first page's number
     * equals a parsed range value. Each taken section adds all its pages, and the list goes to
     * printPages.
     */
    private int printSelectedReport() {
        int printed = 0;
        ObjectList pages = new ObjectList(IntPoint.class);
        PageModel table = pageViewer.getPageTable(false);
        int reportCount = 1;
        if (this.settings.getOwner().getMultiReport().isEnabled()) {
            if (this.settings.getOwner().getGlobal().isUseReportSet()) {
                reportCount = viewer.getReportCount();
            } else {
                reportCount = viewer.getReportCount();
            }
        }
        try {
            for (int r = 0; r < reportCount; r++) {
                IntRef rangeCount = new IntRef(0);
                PrintOptions reportSettings;
                DocumentView report;
                if (reportCount == 1) {
                    reportSettings = this.settings;
                    report = pageViewer.getReport().getOwner();
                } else if (this.settings.getOwner().getGlobal().isUseReportSet()) {
                    report = viewer.getReport(r);
                    reportSettings = report.getInfo().getPrintSettings();
                } else {
                    report = viewer.getReport(r);
                    reportSettings = report.getInfo().getPrintSettings();
                }
                boolean printAllPages = OZ.isEmpty(reportSettings.getReportPageRange().trim()) && !reportSettings.isRangeRequired();
                if (!report.isSkipped() && !reportSettings.isExcluded()) {
                    IntList range = parsePageRanges(rangeCount, reportSettings.getReportPageRange());
                    // A single report whose range parses to nothing ends the run here with nothing
                    // printed, without reaching printPages.
                    if (rangeCount.value == 0 && !this.settings.getOwner().getMultiReport().isEnabled() && !printAllPages) {
                        totalPages = 0;
                        noPages = true;
                        return printed;
                    }
                    // Sections are matched to the report by the report id of their first page; the
                    // loop over range values stops at the first match, so a section is added at
                    // most once per report.
                    for (int g = 0; g < pageViewer.getSectionCount(false); g++) {
                        ReportPage first = table.getPage(g, 0);
                        if (report.getId() == first.getReportId()) {
                            int pageNumber = first.getPageIndex() + 1;
                            if (printAllPages) {
                                rangeCount.value = 1;
                            }
                            int k = 0;
                            while (k < rangeCount.value) {
                                if (!printAllPages && (first == null || pageNumber != range.getAt(k))) {
                                    k++;
                                    continue;
                                }
                                for (int p = 0; p < pageViewer.getPageCount(g, false); p++) {
                                    pages.add(new IntPoint(g, p));
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Error ex) {
            OZ.SEND_ERROR(String.format("Error occurred while print document on selectedreport option : %s",
                    ex.getMessage()));
        }
        return printPages(pages);
    }

    private int printSelected() {
        return printPages(pageViewer.getSelectedPages());
    }

    /**
     * Filters the page indexes, counts the run, optionally sends barcode data through a handler
     * class, then prints each printable page copies times, collated or not. Returns the number of
     * pages sent; a page that printPage refuses ends the run early with the count so far.
     */
    private int printPages(ObjectList indexes) {
        int count = indexes.size();
        int printed = 0;
        if (count == 0) {
            totalPages = 0;
            noPages = true;
            return printed;
        }
        IntList pageNumbers = new IntList();
        // Numbers recorded for the range text are either the page's position in the whole
        // concatenated output or within its own report, both from 1.
        boolean globalNumbers = !settings.getOwner().getGlobal().isEachPageNumberAtConcatPage();
        boolean currentReportOnly = settings.getOwner().getMultiReport().isCurrentOnly() && settings.getOwner().getMultiReport().isEnabled();
        PageModel table = pageViewer.getPageTable(false);
        ObjectList printable = new ObjectList(IntPoint.class);
        for (int n = 0; n < count; n++) {
            IntPoint index = (IntPoint) indexes.get(n);
            ReportPage page = table.getPage(index.x, index.y);
            // Hidden pages, pages of excluded reports and, when only the current report is wanted
            // with multiple reports enabled, pages of other reports are dropped.
            if (!page.isHidden()) {
                DocumentView report = page.document.getViewer();
                if (!report.getInfo().getPrintSettings().isExcluded() && (!currentReportOnly || pageViewer.getReport().getOwner().getId() == report.getId())) {
                    printable.add(index);
                    pageNumbers.add(globalNumbers ? page.getTotalPageIndex() + 1 : page.getPageIndex() + 1);
                }
            }
        }
        int printableCount = printable.size();
        if (printableCount == 0) {
            totalPages = 0;
            noPages = true;
            return printed;
        }
        int copies = settings.getCopies();
        // For example 5 printable pages and 2 copies give totalPages 10; embedded progress gets
        // the total through message 1138, a standalone dialog through setTotal.
        totalPages = printableCount * copies;
        if (settings.isEmbedded() && progressDialog != null) {
            progressDialog.postMessage(1138, Integer.valueOf(totalPages), Integer.valueOf(0));
        } else if (progressDialog != null && !settings.isEmbedded()) {
            progressDialog.setTotal(totalPages);
        }
        // A handler class named in the options may return, through its static
        // OZ_Get2DCodeDataType(Object, String), the data type bits read by collect2DBarcodeData;
        // without it the type is 1. The context passed is the printer's current page's if there is
        // one, else the current report's, and any failure of the call becomes a PrintException.
        Class handlerClass = null;
        String handlerName = settings.getHandlerClass();
        if (!OZ.isEmpty(handlerName)) {
            handlerClass = viewer.loadFallbackClass(handlerName);
        }
        Object handle = null;
        int dataType = 1;
        if (handlerClass != null) {
            if (printer.page != null) {
                handle = printer.page.context2;
            } else {
                handle = viewer.getCurrentReport().context2;
            }
            try {
                Method method;
                try {
                    method = handlerClass.getMethod("OZ_Get2DCodeDataType", Object.class, String.class);
                } catch (Exception ex) {
                    method = null;
                }
                if (method != null) {
                    dataType = (Integer) method.invoke(null, handle, null);
                }
            } catch (Exception ex) {
                throw new PrintException(ex);
            }
        }
        // Barcode output runs when the report settings carry a barcode command, the viewer forces
        // 2D barcodes, or the data type is above 1. It happens before any page is printed, and
        // every exception in it is rethrown as PrintException.
        if (!OZ.isEmpty(settings.getOwner().getReportSettings("").getBarcodeCommand()) || viewer.force2DBarcode || dataType > 1) {
            try {
                Method method;
                try {
                    method = handlerClass.getMethod("", Object.class, String.class);
                } catch (Exception ex) {
                    method = null;
                }
                Method pagesMethod;
                try {
                    pagesMethod = handlerClass.getMethod("", Object.class, int.class, String[].class, int.class,
                            boolean.class, double.class, double.class, double.class, double.class, double.class,
                            double.class, String.class, String.class);
                } catch (Exception ex) {
                    pagesMethod = null;
                }
                Method extraMethod;
                try {
                    extraMethod = handlerClass.getMethod("", Object.class, String.class);
                } catch (Exception ex) {
                    extraMethod = null;
                }
                if (handlerClass != null && method != null || pagesMethod != null || extraMethod != null) {
                    int dataSize = 4;
                    ObjectList barcodeData = new ObjectList(String.class);
                    int k = 0;
                    while (k < printableCount) {
                        IntPoint index = (IntPoint) printable.get(k);
                        try {
                            // The running size is passed back in for each page, starting at 4, so
                            // after the loop dataSize covers all pages and copies.
                            dataSize = collect2DBarcodeData(pageViewer.getPage(index.x, index.y, false), barcodeData, dataType, dataSize, settings.getCopies(), settings.getOwner());
                            k++;
                        } catch (Exception ex) {
                            throw new PrintException(ex);
                        }
                    }
                    if (!print2DBarcode(handlerClass, barcodeData, dataSize, handle)) {
                        throw new PrintException("Error: Fail to print 2DBarcode");
                    }
                }
            } catch (Exception ex) {
                throw new PrintException(ex);
            }
        }
        // Single-document mode moves the split point to totalPages pages.
        int pagesPerDocument = settings.getPagesPerDocument();
        if (settings.isSingleDocument()) {
            pagesPerDocument = totalPages;
        }
        // Collated copies print every page once per copy, so pages A and B with 2 copies print A,
        // B, A, B; the sheet count is set to totalPages first, and the first page of each copy
        // after the first asks for a new sheet.
        if (settings.isCollate()) {
            printer.setSheetCount(totalPages);
            boolean newSheet = false;
            for (int copy = 0; copy < copies; copy++) {
                if (copy > 0) {
                    newSheet = true;
                }
                for (int k = 0; k < printableCount; k++) {
                    IntPoint index = (IntPoint) printable.get(k);
                    try {
                        ReportPrinter page = pageViewer.createPrintPage(index.x, index.y);
                        page.setHooks(this);
                        DocumentView report = page.options;
                        // When the report prints per report and gather mode is off, the printer is
                        // told whether this page ends a run of pages from the same report, judged
                        // by the next printable page's report id.
                        if (report.getInfo().getPrintSettings().isPrintPerReport() && !settings.isGather()) {
                            if (k != printableCount - 1 && table.getPage(((IntPoint) printable.get(k + 1)).x, ((IntPoint) printable.get(k + 1)).y).getReportId() == report.getId()) {
                                printer.setReportEnd(false);
                            } else {
                                printer.setReportEnd(true);
                            }
                        }
                        // Each page sets the job scale before it is printed, by the same rule as
                        // startNewDocumentIfNeeded.
                        if (page.getPage().getLayout().getScale() != 1.0) {
                            printer.getJobOptions().setScale((float) (settings.getScaling() * page.getPage().getLayout().getScale() / 100.0));
                        } else if (!settings.isGather() && (settings.isAdjust() || settings.isScaleEnabled())) {
                            if (settings.isAdjust()) {
                                printer.getJobOptions().setZoomPercent(100);
                            } else {
                                printer.getJobOptions().setZoomPercent(settings.getScaling());
                            }
                        }
                        // Only the last page of the last copy is marked done.
                        if (k == printableCount - 1 && copy == copies - 1) {
                            page.setDone(true);
                        }
                        if (!printPage(page, newSheet, pagesPerDocument)) {
                            return printed;
                        }
                        printed++;
                        newSheet = false;
                        // In gather mode the report-end flag is set after the page is printed, and
                        // the last page of a report also forces the next page onto a new sheet.
                        if (report.getInfo().getPrintSettings().isPrintPerReport() && settings.isGather()) {
                            if (k != printableCount - 1 && table.getPage(((IntPoint) printable.get(k + 1)).x, ((IntPoint) printable.get(k + 1)).y).getReportId() == report.getId()) {
                                printer.setReportEnd(false);
                            } else {
                                newSheet = true;
                                printer.setReportEnd(true);
                            }
                        }
                    } catch (Throwable ex) {
                        if (!viewer.getCurrentReport().getInfo().getPrintSettings().isIgnoreError()) {
                            printable.clear();
                            throw new BarcodeException(ex.getMessage());
                        }
                        throw new PrintException(ex);
                    }
                }
            }
        } else {
            // Uncollated copies repeat each page before moving on, so A and B with 2 copies print
            // A, A, B, B; these pages never ask for a new sheet and the report-end flag is not
            // touched.
            for (int k = 0; k < printableCount; k++) {
                IntPoint index = (IntPoint) printable.get(k);
                int copy = 0;
                while (copy < settings.getCopies()) {
                    try {
                        ReportPrinter page = pageViewer.createPrintPage(index.x, index.y);
                        page.setHooks(this);
                        if (page.getPage().getLayout().getScale() != 1.0) {
                            printer.getJobOptions().setScale((float) (settings.getScaling() * page.getPage().getLayout().getScale() / 100.0));
                        } else if (!settings.isGather() && (settings.isAdjust() || settings.isScaleEnabled())) {
                            if (settings.isAdjust()) {
                                printer.getJobOptions().setZoomPercent(100);
                            } else {
                                printer.getJobOptions().setZoomPercent(settings.getScaling());
                            }
                        }
                        // As in the collated loop, only the final copy of the final page is marked
                        // done.
                        if (k == printableCount - 1 && copy == settings.getCopies() - 1) {
                            page.setDone(true);
                        }
                        if (printPage(page, false, pagesPerDocument)) {
                            printed++;
                            copy++;
                            continue;
                        }
                        return printed;
                    } catch (Throwable ex) {
                        if (!viewer.getCurrentReport().getInfo().getPrintSettings().isIgnoreError()) {
                            printable.clear();
                            throw new BarcodeException(ex.getMessage());
                        }
                        throw new PrintException(ex);
                    }
                }
            }
        }
        printable.clear();
        // Afterwards the options' page text is rewritten to describe what was printed: range mode
        // 3 keeps the typed range without spaces, other modes rebuild it from the recorded page
        // numbers.
        if (settings.getRangeMode() == 3) {
            String range = OZ.replace(settings.getPages(), " ", "");
            settings.setPages(range);
        } else {
            // rebuild the printed page range text from the page numbers
            String rangeText = "";
            // The rebuild walks the numbers once: the first number opens the text, a number one
            // above the previous extends a run, a break after a run appends the run's end together
            // with the new number, any other break appends the new number, and a run still open at
            // the end appends its last number. Pages 1, 2, 3, 5 give 1, then 3 with 5.
            boolean inRun = false;
            int previous = 0;
            int size = pageNumbers.size();
            for (int k = 0; k < size; k++) {
                int number = pageNumbers.get(k);
                if (k == 0) {
                    rangeText = String.format("", Integer.valueOf(number));
                } else if (number == previous + 1) {
                    inRun = true;
                } else if (inRun) {
                    String part = String.format("", Integer.valueOf(previous), Integer.valueOf(number));
                    rangeText = rangeText + part;
                    inRun = false;
                } else {
                    String part = String.format("", Integer.valueOf(number));
                    rangeText = rangeText + part;
                }
                previous = number;
            }
            if (inRun) {
                String part = String.format("", Integer.valueOf(previous));
                rangeText = rangeText + part;
            }
            settings.setPages(rangeText);
        }
        return printed;
    }

    /**
     * Opens a printer job and then a document, mapping the options' orientation as printPage does
     * and taking an unset size or paper id (-1) from the report. Gather mode without scaling takes
     * the orientation from the paper orientation in the options and turns per-report paper (-100)
     * into the report's paper code. If either step fails, the job is ended before returning false.
     */
    private boolean startDocument(boolean interactive, String title) {
        int orientation = settings.getOrientation();
        if (orientation == 1) {
            orientation = 1;
        } else if (orientation == 0) {
            orientation = 2;
        }
        IntSize paperSize = settings.getPaperSize();
        if (paperSize.width <= 0 && paperSize.height <= 0) {
            paperSize = getPageSetup().getPaperDimension();
        }
        int paperId = settings.getPaperId();
        if (paperId == -1) {
            paperId = PaperSizes.toPaperCode(getPageSetup().getPaperKind());
        }
        if (settings.isGather() && !settings.isScaleEnabled()) {
            orientation = settings.getPaperOrientation();
            if (paperId == -100) {
                paperId = PaperSizes.toPaperCode(getPageSetup().getPaperKind());
            }
        }
        if (!printer.beginJob(interactive, orientation, paperSize.width, paperSize.height, paperId, settings.getPaperSource(), true, settings.isUseReportPaper(), settings.getDuplexMode(), settings.getResolution(), settings.getPrintQuality(), settings.getColorMode())) {
            printer.endJob();
            return false;
        }
        if (!printer.beginDocument(title, this.outputFile)) {
            printer.endJob();
            return false;
        }
        return true;
    }

    /**
     * The document is ended before the job, the reverse of startDocument's order.
     */
    private void endDocument(int result) {
        printer.endDocument(result);
        printer.endJob();
    }

    /**
     * Resolves the printer and paper before printing; an empty name or DEFAULT_PRINTER means the
     * driver's default printer. A paper size given as an index becomes the catalog's paper name
     * for that code. Pages that differ in paper kind or orientation switch to per-report paper;
     * the page formats are then set from the report and replaced by the chosen paper's format when
     * paper changes with adjust or without scaling.
     */
    private void initPrinter() {
        String name = settings.getPrinterName();
        if (OZ.isEmpty(name) || name.compareTo("DEFAULT_PRINTER") == 0) {
            name = printer.defaultPrinterName();
        }
        printer.selectPrinter(name);
        setPrinterName(name);
        if (!OZ.isEmpty(settings.getSize())) {
            int paperKind = PaperSizes.parsePaperIndex(settings.getSize());
            if (paperKind != 0) {
                String paperName = getPaperCatalog().getPaperName(PaperSizes.toPaperCode(paperKind));
                settings.setSize(paperName);
            }
        }
        if (hasMixedPaper()) {
            applyPaper("By Report Option");
        } else {
            applyPaper(settings.getSize());
        }
        initPageFormat();
        if (settings.isChangePaper() && (settings.isAdjust() || !settings.isScaleEnabled())) {
            applyPaperFormat(settings.getSize());
        }
    }

    /**
     * Disposes every spooled page before emptying the list.
     */
    private void clearSpool() {
        for (int i = 0; i < spooledPages.getCount(); i++) {
            ((ReportPrinter) spooledPages.get(i)).dispose();
        }
        spooledPages.clear();
    }

    /**
     * Parses comma-separated ranges into 0-based page indexes, in order and with duplicates kept,
     * and adds their number to count, which the caller starts at 0: "1-3,5" gives 0, 1, 2, 4 and
     * count 4. Parts that do not parse are skipped. Text with no tokens, such as only commas, is
     * parsed once as a whole.
     */
    public IntList parsePageRanges(IntRef count, String ranges) {
        StringTokenizer tokenizer = new StringTokenizer(ranges, ",");
        IntList pages = new IntList();
        int filled = 0;
        IntRef partCount = new IntRef(0);
        boolean noTokens = true;
        while (tokenizer.hasMoreTokens()) {
            IntList part = parsePageRange(tokenizer.nextToken(), partCount);
            if (part != null) {
                pages = appendPages(pages, filled, part, partCount.value);
                filled += partCount.value;
                count.value += partCount.value;
            }
            noTokens = false;
        }
        if (noTokens) {
            IntList part = parsePageRange(ranges, partCount);
            if (part != null) {
                pages = appendPages(pages, filled, part, partCount.value);
                count.value += partCount.value;
            }
        }
        return pages;
    }

    /**
     * Turns one part, a page or a first-last pair numbered from 1, into consecutive 0-based
     * indexes and sets count to their number: "2-4" gives 1, 2, 3 with count 3 and "5" gives 4. A
     * first page below 1 is clamped to index 0, so "0-2" gives 0, 1. Text that fails to parse, or
     * a reversed pair such as "4-2", returns null and leaves count untouched.
     */
    public IntList parsePageRange(String range, IntRef count) {
        int indexOf = range.indexOf("-");
        int first;
        int last;
        try {
            // The dash splits only when it is not the first character; otherwise the whole text is
            // read as one page number.
            if (indexOf > 0) {
                first = OZ.toInt(OZ.substring(range, 0, indexOf)) - 1;
                last = OZ.toInt(OZ.substringFrom(range, indexOf + 1)) - 1;
            } else {
                first = last = OZ.toInt(range) - 1;
            }
        } catch (Throwable ex) {
            return null;
        }
        if (first < 0) {
            first = 0;
        }
        if (first > last) {
            return null;
        }
        IntList pages = new IntList();
        if (first == last) {
            count.value = 1;
            pages.setSize(1);
            pages.set(0, first);
        } else {
            int size = last - first + 1;
            count.value = size;
            pages.setSize(size);
            for (int k = 0; k < size; k++) {
                pages.set(k, first + k);
            }
        }
        return pages;
    }

    /**
     * Builds a new list of headCount plus tailCount entries: the first headCount of head followed
     * by the first tailCount of tail; head itself is not changed.
     */
    private IntList appendPages(IntList head, int headCount, IntList tail, int tailCount) {
        IntList merged = new IntList(headCount + tailCount);
        for (int k = 0; k < headCount; k++) {
            merged.set(k, head.getAt(k));
        }
        for (int k = 0; k < tailCount; k++) {
            merged.set(headCount + k, tail.getAt(k));
        }
        return merged;
    }

    /**
     * Prints one report page handed in by the caller, in range modes 1 and 3 only. Mode 1 prints
     * it copies times. Mode 3 re-parses the range on every call and prints the page copies times
     * when pageCounter, the 0-based number of pages seen so far, appears in the range; with "2-3"
     * the second and third calls print.
     */
    public void printReportPage(ReportPage page) {
        int pagesPerDocument = settings.getPagesPerDocument();
        if (settings.getRangeMode() == 1) {
            for (int i = 0; i < settings.getCopies(); i++) {
                ReportPrinter printable = pageViewer.createPrintPageFor(page);
                printable.setHooks(this);
                printPage(printable, false, pagesPerDocument);
            }
        } else if (settings.getRangeMode() == 3) {
            IntRef rangeCount = new IntRef(0);
            IntList range = parsePageRanges(rangeCount, settings.getPages());
            // The run total is set from the range before the empty check, then reset to 0 with
            // noPages when the range is empty.
            totalPages = rangeCount.value * settings.getCopies();
            if (settings.isEmbedded() && progressDialog != null) {
                progressDialog.postMessage(1138, Integer.valueOf(totalPages), Integer.valueOf(0));
            } else if (progressDialog != null && !settings.isEmbedded()) {
                progressDialog.setTotal(totalPages);
            }
            if (rangeCount.value == 0) {
                totalPages = 0;
                noPages = true;
                return;
            }
            for (int i = 0; i < rangeCount.value; i++) {
                if (range.getAt(i) == pageCounter) {
                    for (int k = 0; k < settings.getCopies(); k++) {
                        ReportPrinter printable = pageViewer.createPrintPageFor(page);
                        printable.setHooks(this);
                        printPage(printable, false, pagesPerDocument);
                    }
                }
            }
            // pageCounter advances on every mode 3 call whether or not the page printed.
            pageCounter++;
        }
    }

    public int printByMode() {
        // Without adjust or scaling the job zoom is fixed to the scaling value before pages are
        // chosen. Range modes 1 to 5 mean all pages, the current page, a typed range, the selected
        // pages and pages chosen per report; any other mode returns 0, which doPrint treats as an
        // empty run.
        if (!settings.isAdjust() && !settings.isScaleEnabled()) {
            printer.getJobOptions().setZoomPercent(settings.getScaling());
        }
        if (settings.getRangeMode() == 1) {
            return printAll();
        }
        if (settings.getRangeMode() == 2) {
            return printCurrent();
        }
        if (settings.getRangeMode() == 3) {
            return printRange();
        }
        if (settings.getRangeMode() == 4) {
            return printSelected();
        }
        if (settings.getRangeMode() == 5) {
            return printSelectedReport();
        }
        return 0;
    }

    /**
     * Runs once; an embedded dialog is left alone, and a standalone one is hidden, detached from
     * its parent and disposed.
     */
    public void dispose() {
        if (!disposed) {
            disposed = true;
            if (!settings.isEmbedded() && progressDialog != null) {
                progressDialog.setVisible(false);
                if (progressDialog.getParent() != null) {
                    progressDialog.getParent().remove(progressDialog);
                }
                progressDialog.dispose();
                progressDialog = null;
            }
        }
    }

    /**
     * Hands the barcode data for all copies to the handler class through its static methods. An
     * optional first method, when present and returning true, triggers an export of the current
     * report whose output path goes to a second method, and false from that second method fails
     * the call. Page size, orientation and margins come from the report's root view, with the
     * barcode command and environment encoding. Any exception yields false.
     */
    public boolean print2DBarcode(Class handlerClass, ObjectList data, int dataSize, Object handle) {
        try {
            Method method;
            try {
                method = handlerClass.getMethod("", Object.class, String.class);
            } catch (Exception ex) {
                method = null;
            }
            if (method != null && (Boolean) method.invoke(null, handle, "")) {
                ExportController exporter = viewer.getExportController(true);
                exporter.setDocument(viewer.getCurrentReport());
                exporter.state = 1;
                exporter.export("", false);
                Method fileMethod;
                try {
                    fileMethod = handlerClass.getMethod("", Object.class, String.class, String.class);
                } catch (Exception ex) {
                    fileMethod = null;
                }
                if (fileMethod != null && !(Boolean) fileMethod.invoke(null, handle, exporter.outputPath, "")) {
                    return false;
                }
            }
            // Entries hold the data once per copy, ordered like the pages: data A and B with 2
            // copies give A, B, A, B collated and A, A, B, B otherwise; no data leaves entries
            // null.
            String[] entries = null;
            int count = data.size();
            int total = count * settings.getCopies();
            if (total > 0) {
                entries = new String[total];
            }
            int n = 0;
            if (settings.isCollate()) {
                for (int copy = 0; copy < settings.getCopies(); copy++) {
                    for (int k = 0; k < total / settings.getCopies(); k++) {
                        entries[n] = (String) data.get(k);
                        n++;
                    }
                }
            } else {
                for (int k = 0; k < total / settings.getCopies(); k++) {
                    String entry = (String) data.get(k);
                    for (int copy = 0; copy < settings.getCopies(); copy++) {
                        entries[n] = entry;
                        n++;
                    }
                }
            }
            PageItem setup = pageViewer.getReport().getRootView();
            Dimensions pageSize = setup.getSize();
            Bounds margins = setup.getMargins();
            Method countMethod;
            try {
                countMethod = handlerClass.getMethod("", Object.class, int.class, int.class, String[].class,
                        int.class, boolean.class, double.class, double.class, double.class, double.class, double.class,
                        double.class, String.class, String.class);
            } catch (Exception ex) {
                countMethod = null;
            }
            // The method that takes both the data count and the total is preferred; otherwise one
            // taking only the total is looked up and, failing that, another lookup with the same
            // parameters is made.
            if (countMethod != null) {
                if (!(Boolean) countMethod.invoke(null, handle, count, total, entries, dataSize, setup.isPortrait(), pageSize.width, pageSize.height, margins.left, margins.top, margins.right, margins.bottom,
                        settings.getOwner().getReportSettings("").getBarcodeCommand(), viewer.getSettings().getEnvironment().getEncoding())) {
                    return false;
                }
            } else {
                Method printMethod;
                try {
                    printMethod = handlerClass.getMethod("", Object.class, int.class, String[].class, int.class,
                            boolean.class, double.class, double.class, double.class, double.class, double.class,
                            double.class, String.class, String.class);
                } catch (Exception ex) {
                    printMethod = null;
                }
                if (printMethod != null) {
                    if (!(Boolean) printMethod.invoke(null, handle, total, entries, dataSize, setup.isPortrait(), pageSize.width, pageSize.height, margins.left, margins.top, margins.right, margins.bottom,
                            settings.getOwner().getReportSettings("").getBarcodeCommand(), viewer.getSettings().getEnvironment().getEncoding())) {
                        return false;
                    }
                } else {
                    Method fallbackMethod;
                    try {
                        fallbackMethod = handlerClass.getMethod("", Object.class, int.class, String[].class, int.class,
                                boolean.class, double.class, double.class, double.class, double.class, double.class,
                                double.class, String.class, String.class);
                    } catch (Exception ex) {
                        fallbackMethod = null;
                    }
                    if (!(Boolean) fallbackMethod.invoke(null, handle, total, entries, dataSize, setup.isPortrait(), pageSize.width, pageSize.height, margins.left, margins.top, margins.right, margins.bottom,
                            settings.getOwner().getReportSettings("").getBarcodeCommand(), viewer.getSettings().getEnvironment().getEncoding())) {
                        for (int k = 0; k < total; k++) {
                            entries[k] = null;
                        }
                        return false;
                    }
                }
            }
            // Entries are cleared after a successful call, and after a failure in the last branch.
            for (int k = 0; k < total; k++) {
                entries[k] = null;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Appends one page's barcode data to data, choosing parts by the bits of dataType, and returns
     * totalSize grown by each part's size times copies. Bit 1 adds barcode text built from the
     * page, bit 2 the name of a file holding the page's text export in Base64, and bit 4 or 8 the
     * name of a UTF-8 text export file, each file sized by its length.
     */
    public static int collect2DBarcodeData(ReportPage page, ObjectList data, int dataType, int totalSize, int copies, ViewerContext options) {
        try {
            int pageSize = 0;
            IntRef length = new IntRef(0);
            if ((dataType & 1) == 1) {
                // Options come from the comma-separated barcode command: the text after = in the
                // page_divide_pos and maxDataLength items, empty when an item has no =, and -1 or
                // empty when an item is absent. For "page_divide_pos=3,maxDataLength=500" they are
                // 3 and 500.
                String barcodeOptions = options.getReportSettings("").getBarcodeCommand();
                String dividePos = "-1";
                int indexOf = barcodeOptions.indexOf("page_divide_pos");
                if (indexOf >= 0) {
                    int end = barcodeOptions.indexOf(",", indexOf);
                    if (end == -1) {
                        end = barcodeOptions.length();
                    }
                    String option = barcodeOptions.substring(indexOf, end);
                    if (option.indexOf("=") >= 0) {
                        dividePos = option.substring(option.indexOf("=") + 1, option.length());
                    } else {
                        dividePos = "";
                    }
                }
                String maxDataLength = "";
                int lengthIndex = barcodeOptions.indexOf("maxDataLength");
                if (lengthIndex >= 0) {
                    int end = barcodeOptions.indexOf(",", lengthIndex);
                    if (end == -1) {
                        end = barcodeOptions.length();
                    }
                    String option = barcodeOptions.substring(lengthIndex, end);
                    if (option.indexOf("=") >= 0) {
                        maxDataLength = option.substring(option.indexOf("=") + 1, option.length());
                    } else {
                        maxDataLength = "";
                    }
                }
                data.add(page.toBarcodeData(true, length, OZ.parseInt(dividePos), OZ.parseInt(maxDataLength), false));
                // Each part adds (pageSize + length + overhead) times copies, with overhead 29 for
                // barcode text and text files and 4 for the Base64 file; with pageSize 0, length
                // 100 and 2 copies, bit 1 adds 258.
                int size = pageSize + length.value;
                size += 29;
                pageSize = size * copies;
                totalSize += pageSize;
            }
            if ((dataType & 2) == 2) {
                java.io.StringWriter optText = new java.io.StringWriter();
                // The export goes to a string first, then into a virtual file named after the page
                // with .opt as Base64; a negative file length is treated as a failed write.
                new TextExporter(options.getTextOptions(), page, optText, false, false, 0, "TXT", false);
                String content = optText.toString();
                String fileName = page.getName() + ".opt";
                VirtualFileOutputStream output = null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    output = new VirtualFileOutputStream(fileName);
                    Writer streamWriter = new OutputStreamWriter(stream);
                    streamWriter.write(content);
                    streamWriter.flush();
                    Base64Encoder byteUtil = new Base64Encoder();
                    Writer writer = new OutputStreamWriter(output);
                    writer.write(byteUtil.encode(stream.toByteArray()));
                    writer.close();
                } finally {
                    if (output != null) {
                        output.close();
                    }
                }
                length.value = (int) new VirtualFile(fileName).length();
                if (length.value < 0) {
                    throw new PrintException("Error: Fail to print 2DBarcode(Fail to Create page files)");
                }
                data.add(fileName);
                int size = pageSize + length.value;
                size += 4;
                pageSize = size * copies;
                totalSize += pageSize;
            }
            // Bit 8 is used only when bit 4 is clear, and the two differ only in the last exporter
            // flag; the length is read after the stream is closed.
            if ((dataType & 4) == 4 || (dataType & 8) == 8) {
                String fileName = page.getName() + ".txt";
                VirtualFileOutputStream output = null;
                try {
                    output = new VirtualFileOutputStream(fileName);
                    Writer writer = new OutputStreamWriter(output, "utf-8");
                    if ((dataType & 4) == 4) {
                        new TextExporter(options.getTextOptions(), page, writer, false, false, 0, "TXT", false);
                    } else {
                        new TextExporter(options.getTextOptions(), page, writer, false, false, 0, "TXT", true);
                    }
                    writer.close();
                } finally {
                    if (output != null) {
                        output.close();
                        length.value = (int) new VirtualFile(fileName).length();
                    }
                }
                data.add(fileName);
                int size = pageSize + length.value;
                size += 29;
                totalSize += size * copies;
            }
            return totalSize;
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves unchanged through rethrow, so
            // printPages receives the original and wraps it in PrintException.
            throw rethrow(thrown);
        }
    }

    /**
     * Compares every non-empty page of every group with the first non-empty one and returns true
     * at the first difference in paper kind or orientation; a missing or empty first group counts
     * as uniform.
     */
    public boolean hasMixedPaper() {
        int paperKind = -1;
        boolean portrait = true;
        PageModel table = pageViewer.getPageTable(false);
        ObjectList firstGroup = table.getGroupAt(0);
        if (firstGroup != null && firstGroup.length() > 0) {
            boolean first = true;
            int groupCount = table.getGroupCount();
            for (int g = 0; g < groupCount; g++) {
                ObjectList groupPages = table.getGroup(g);
                if (groupPages != null) {
                    int pageCount = table.getGroupSize(g);
                    for (int p = 0; p < pageCount; p++) {
                        ReportPage page = (ReportPage) groupPages.elementAt(p);
                        if (page != null && !page.isEmptyPage()) {
                            if (first) {
                                first = false;
                                paperKind = page.getLayout().getPaperKind();
                                portrait = page.getLayout().isPortrait();
                            } else if (page.getLayout().getPaperKind() != paperKind || portrait != page.getLayout().isPortrait()) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    public String getTitle() {
        return pageViewer.getDocumentName();
    }

    /**
     * Gives package classes access to the private endDocument, which ends the document and then
     * the job.
     */
    static void callEndDocument(PrintController controller, int result) {
        controller.endDocument(result);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked and the original throwable is thrown
        // unchanged; the RuntimeException return type only lets callers write throw rethrow(x).
        throw (T) thrown;
    }

    // The print result as the dialogs and tasks report it ("1" failed).
    public void reportPrintStatus(String code) { notifyResult(code); }

    // Page progress and state as the page printers and tasks update them.
    /** Set once the print pages are laid out (RefreshTask). */
    boolean finished;
    /** Set once a print error was shown, so no further status is reported. */
    boolean errorShown;
    /**
     * Lets package classes set the counter that printReportPage matches against range mode 3
     * indexes.
     */
    static void setPageNumber(PrintController controller, int page) { controller.pageCounter = page; }
    /** The first request for a new sheet (PagePrinter): the progress steps on, as ReportPrinter does through updateProgress. */
    public void reset() { updateProgress(); }
    /** One printed page: the progress bar steps on. */
    public void updateProgress() {
        if (progressDialog != null) {
            progressDialog.postMessage(1139, Integer.valueOf(0), Integer.valueOf(0));
        }
    }

    // Batch print state set by the launcher.
    /** Batch printing of all open documents (ViewerLauncher): one job for every document. */
    public boolean batchMode;
    /**
     * Only setPrinted changes it in this class.
     */
    private boolean printed;
    /** Reports the result once, as doPrint does; "1" is a failure. */
    public void setResult(String code) {
        // Shares resultSent with doPrint and beginPrint, so once either has reported a failure
        // this call does nothing.
        if (!resultSent) {
            notifyResult(code);
            resultSent = true;
        }
    }
    public void setPrinted(boolean value) { printed = value; }
    public boolean isPrinted() { return printed; }
}
