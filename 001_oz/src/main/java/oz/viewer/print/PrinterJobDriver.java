/*
 * Collects report pages into a java.awt.print.Book and sends them to a Java Print Service printer
 * as a single DocPrintJob. It also keeps the PrintRequestAttributeSet that describes sides,
 * orientation, media, printable area, tray and chromaticity. The expected order is setSettings and
 * selectPrinter, then beginJob or initPrintJob to create the job and its attributes, then
 * beginDocument or startPrintJob to wrap the book in a SimpleDoc. Pages follow through printPage
 * or printPageGroup, then endDocument, which runs executePrint, and endJob, which runs dispose. An
 * optional external module class, loaded through the controller, is searched by method name with
 * reflection, and its static hooks are invoked when a job is prepared, while each page is painted
 * and when the spool ends. Paper and tray data are cached per printer name in PrinterInfo objects.
 */
package oz.viewer.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

import common.io.vfs.VirtualFile;
import app.core.BarcodeException;
import app.core.Disposable;
import app.core.IntList;
import app.core.IntPoint;
import app.core.IntSize;
import app.core.OZ;
import app.core.ObjectList;
import app.core.Point2;
import app.core.StringMap;
import oz.client.Rect;
import oz.client.canvas.PrintCanvas;
import app.client.shape.ReportPage;
import oz.viewer.app.SessionDirectories;
import oz.viewer.controller.ReportController;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.PrintOptions;

/**
 * Holds the state of one job at a time: printJob, attributes, document and pageBook are single
 * fields, and resetBook and endJob drop and recreate them together.
 */
public class PrinterJobDriver implements Disposable {

    /**
     * Supplies the current page, the page lists, the view settings and the loader for the external
     * module class.
     */
    private ReportController viewer;
    /**
     * Registry of print services by name; the constructor fills it through getPrintServiceCache.
     */
    private PrinterServices printServices;
    /**
     * Paper and tray data for the printer last loaded; configureMediaSize reads it for the paper
     * size before reloading it for the tray lookup.
     */
    private PrinterInfo mediaCache;
    private PageLayout spooler;
    /**
     * When non-null, printPageGroup advances its cellIndex once for each group it appends.
     */
    private PageGrid spoolCounter;
    /**
     * Most methods read these options without a null check, so setSettings must run before a job
     * starts; logError is the only reader that tolerates null.
     */
    private PrintOptions settings;
    /**
     * When non-null, its payload and session are passed to the external module instead of those of
     * the controller's current page.
     */
    public DocumentView page;
    
    /**
     * Name of the printer whose data mediaCache holds; loadPrinterInfo returns mediaCache directly
     * while the name is unchanged.
     */
    private String lastPrinterName = "";
    /**
     * Selected printer, set by selectPrinter; defaultMediaIdOf and defaultTrayIdOf replace an
     * empty value with the default printer's name.
     */
    private String printerName;
    /**
     * Number of report pages appended: printPage adds one per whole page and printPageGroup adds
     * the size of the group; divided tiles are not counted.
     */
    private int pagesPrinted;
    /**
     * Set by initPrintJob once the job is fully set up and cleared by endJob; isBusy combines it
     * with done.
     */
    private boolean jobStarted;
    /**
     * True while the module's StartSpoolControl has accepted the job; dispose calls
     * EndSpoolControl only in that state.
     */
    private boolean spoolActive;
    private int sheetCount;
    /**
     * Starts true and is flipped once for every whole page or group appended.
     */
    private boolean frontSide;
    /**
     * Canvas created in initPrintJob and handed to every page printer appended to the book, so all
     * pages share its offsets and settings.
     */
    private PrintCanvas jobOptions;
    /**
     * Null means no job exists; initPrintJob creates one only in that state, which makes repeated
     * calls harmless.
     */
    private DocPrintJob printJob = null;
    /**
     * Created together with the job; setMediaParams clears and rebuilds it, and executePrint adds
     * collation to it just before sending.
     */
    private PrintRequestAttributeSet attributes = null;
    /**
     * SimpleDoc over the book itself, so pages appended after startPrintJob are still part of what
     * executePrint sends.
     */
    private Doc document = null;
    /**
     * Each page is appended with the pageFormat current at that moment.
     */
    private Book pageBook = new Book();
    /**
     * Holds the copyNum value last given to initPrintJob or setMediaParams; a value of 1 turns off
     * the extra-side logic in printPage and printPageGroup.
     */
    private int copies;
    /**
     * Key built from the last media parameters; setMediaParams returns early when a new key
     * matches it.
     */
    private String lastParams = "";
    /**
     * Raw flag only; isFitToPage also requires the print-dialog flag and multi-document mode.
     */
    private boolean fitToPage;
    /**
     * Replaced by a new object on each configureMediaSize call, so pages appended earlier keep the
     * format they were appended with.
     */
    private PageFormat pageFormat = null;
    /**
     * Chromaticity captured the first time configureMediaSize finds one in the set; it is kept for
     * the life of the driver and re-added whenever isMono is false.
     */
    private Attribute monochrome;
    /**
     * PrinterInfo per printer name, filled by loadPrinterInfo; no method here removes entries.
     */
    private final StringMap printerCache = new StringMap();
    /**
     * MediaName values gathered by loadPrinterInfo across every printer it loads afresh, because
     * the list is never cleared; configureMediaSize matches the requested name against it.
     */
    private ObjectList mediaNames = new ObjectList(MediaName.class);

    /**
     * Leaves printerName unset, so selectPrinter (or a default lookup) must supply it before any
     * job starts.
     */
    public PrinterJobDriver(ReportController viewer, DocumentView page) {
        printServices = new PrinterServices(defaultPrinterName());
        mediaCache = null;
        spooler = null;
        pagesPrinted = 0;
        spoolCounter = null;
        jobStarted = false;
        settings = null;
        this.viewer = viewer;
        // Called for its side effect: it looks up every installed print service while the registry
        // is still empty, and its return value is ignored.
        getPrintServiceCache();
        spoolActive = false;
        this.page = page;
        sheetCount = 0;
        frontSide = true;
        copies = 1;
        monochrome = null;
        fitToPage = false;
    }

    /**
     * Returns an empty string when the system has no default printer; callers test for "" to
     * detect this case.
     */
    public String defaultPrinterName() {
        PrintService p = PrintServiceLookup.lookupDefaultPrintService();
        return p != null ? p.getName() : "";
    }

    public boolean isSpoolActive() {
        return spoolActive;
    }

    /**
     * Requires initPrintJob to have created attributes. On success the book is wrapped as a
     * PAGEABLE document, and when an external module is configured its OZ_PreparePrint and
     * StartSpoolControl hooks run. Any failure returns false, and the caller must not send the
     * job.
     */
    public boolean startPrintJob(String printerName, String pdfFile) {
        // A non-empty file name turns the job into a print to that file, through a Destination
        // attribute holding the file's URI.
        if (pdfFile != null && pdfFile.length() > 0) {
            try {
                javax.print.attribute.standard.Destination destination =
                        new javax.print.attribute.standard.Destination(new VirtualFile(pdfFile).toURI());
                attributes.add(destination);
            } catch (Throwable t) {
                reportError(1020020007, ErrorReporter.describe(t));
                return false;
            }
        }

        // beginDocument passes the document title through this parameter, so the job name is the
        // title and not a printer name.
        attributes.add(new JobName(printerName, Locale.getDefault()));
        document = new SimpleDoc(pageBook, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);

        try {
            if (!OZ.isNullOrEmptyText(settings.getExternalModuleEx())) {
                // A class that cannot be loaded ends the start with false, without an error
                // report.
                Class clss = viewer.loadFallbackClass(settings.getExternalModuleEx());

                if (clss == null) {
                    return false;
                }

                Object ocreate = null;
                Method mcreate = null;

                try {
                    Class[] cparam = {Object.class, PrintService.class, String.class, String.class, int.class};

                    // The lookup needs exactly these five parameter types; if any differs, the
                    // method is not found and the load error below is reported.
                    mcreate = clss.getMethod("OZ_PreparePrint", cparam);
                } catch (Exception e) {
                    mcreate = null;
                }

                if (mcreate == null) {
                    reportError(1020020007, "OZ_PreparePrint load error");
                    return false;
                }

                // The selected printer's description is passed as the fourth argument to
                // OZ_PreparePrint.
                String pdfOS = printServices.getDescription(this.printerName);
                int downloadedPages;
                Object downloadedProperty;

                // The view given at construction takes precedence over the controller's current
                // page for the page count and payload.
                if (page != null) {
                    downloadedPages = page.getRenderer().getPageCount(false);
                    downloadedProperty = page.payload;
                } else {
                    downloadedPages = viewer.getCurrentPage().getRenderer().getPageCount(false);
                    downloadedProperty = viewer.getCurrentPage().payload;
                }

                // In multi-document mode each view is prepared separately. The count passed is the
                // difference between its page total and the previous view's total: totals of 5 and
                // 12 pass 5 and then 7.
                if (viewer.getSettings().getViewOptions().isMultiDocument()) {
                    int lastStartPageNumber = 0;

                    for (int i = 0; i < viewer.pageList.getCount(); i++) {
                        DocumentView pageViewer = viewer.pageList.getEntry(i).getView();
                        int totalPages = pageViewer.getRenderer().getPageModel(false).countPages(pageViewer.getRenderMode2());

                        Object[] cparams = {pageViewer.payload, this.printServices.getService(this.printerName), this.printerName, pdfOS, totalPages - lastStartPageNumber};
                        lastStartPageNumber = totalPages;

                        // A false result stops the loop, so views already prepared stay prepared
                        // while the job start fails. A null result fails the unboxing, and the
                        // catch below turns that into false.
                        if (!((Boolean) mcreate.invoke(null, cparams))) {
                            reportError(1020020007, "OZ_PreparePrint call error");
                            return false;
                        }
                    }
                } else {
                    Object[] cparams = {downloadedProperty, this.printServices.getService(this.printerName), this.printerName, pdfOS, downloadedPages};

                    if (!((Boolean) mcreate.invoke(null, cparams))) {
                        reportError(1020020007, "OZ_PreparePrint call error");
                        return false;
                    }
                }
            }

            // The class is looked up a second time for spool control; if it or StartSpoolControl
            // is missing, spool control is skipped without an error.
            if (!OZ.isNullOrEmptyText(this.settings.getExternalModuleEx())) {
                int pageNumber;

                Class clss = viewer.loadFallbackClass(this.settings.getExternalModuleEx());

                Method mspool = null;

                if (clss != null) {
                    try {
                        Class[] cparam = {Object.class, PageView.class, PrintService.class, int.class, String.class};

                        mspool = clss.getMethod("StartSpoolControl", cparam);
                    } catch (Exception e) {
                        mspool = null;
                    }
                }

                if (mspool != null) {
                    // Set before the call and cleared only when the module answers false, so
                    // dispose later pairs EndSpoolControl with an accepted start.
                    spoolActive = true;
                    // Stays the boxed integer 0 unless a view was given at construction; the else
                    // branch below picks only the session.
                    Object reportData = 0;
                    PageView session;

                    if (page != null) {
                        reportData = page.payload;
                        session = page.getSession();
                    } else {
                        DocumentView tpage;
                        // With pending actions in multi-document mode the session comes from the
                        // active document index; an index outside 0 to size minus 1 falls back to
                        // the first document.
                        if (viewer.hasPendingActions()
                                && viewer.getSettings().getViewOptions().isMultiDocument()) {
                            pageNumber = viewer.getSettings().getDocumentOptions().getActiveIndex();

                            if (pageNumber > -1 && pageNumber < viewer.pageArray.size()) {
                                pageNumber = pageNumber;
                            } else {
                                pageNumber = 0;
                            }
                            tpage = (DocumentView) viewer.pageArray.get(pageNumber);
                        } else {
                            tpage = viewer.getCurrentPage();
                        }
                        session = tpage.getSession();
                    }
                    // The fourth argument to StartSpoolControl is always 1.
                    Object[] cparams = {reportData, session, this.printServices.getService(this.printerName), 1, this.printerName};

                    if (!((Boolean) mspool.invoke(null, cparams))) {
                        spoolActive = false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void setCode(int code) {
    }

    /**
     * Forwards to configureMediaSize with true in the isGray slot, fitmode in the isSpooling slot
     * and isGray in the isMono slot. As a result, setMediaParams' fitmode chooses the branch that
     * uses the default media, and its isGray forces monochrome.
     */
    private MediaSizeName configureMedia(int printMode,
            int width, int height, int mediaIndex,
            int copyNum, boolean fitmode,
            String customName, String mediaName,
            boolean isGray) {
        return configureMediaSize(printMode, width, height, mediaIndex, copyNum, true, fitmode, customName, mediaName, isGray);
    }

    /**
     * Rebuilds the media-related attributes and a new pageFormat, then writes the printer, tray
     * and paper names back into settings. The paper size is kept in pw and ph in the units of its
     * source: points from width and height or from a standard size, and the cached value
     * otherwise. It returns the chosen MediaSizeName.
     */
    private MediaSizeName configureMediaSize(int printMode, int width,
            int height, int mediaIndex, int copyNum, boolean isGray, boolean isSpooling, 
            String customName, String mediaName, boolean isMono) {

        // The Sides attribute is added only when the service supports that category and copyNum is
        // positive: 2 gives long-edge duplex, 3 gives short-edge duplex, and anything else gives
        // one-sided.
        if (printJob.getPrintService().isAttributeCategorySupported(Sides.class) && copyNum > 0) {
            switch (copyNum) {
                case 2:
                    attributes.add(Sides.TWO_SIDED_LONG_EDGE);
                    break;
                case 3:
                    attributes.add(Sides.TWO_SIDED_SHORT_EDGE);
                    break;
                default:
                    attributes.add(Sides.ONE_SIDED);
                    break;
            }
        }

        // Only mode 2 is landscape; every other value, including 0, requests portrait.
        switch (printMode) {
            case 2:  //Landscape
                attributes.add(OrientationRequested.LANDSCAPE);
                break;
            default:
                attributes.add(OrientationRequested.PORTRAIT);
                break;
        }

        double pw = 0;
        double ph = 0;
        int pageWidth;
        int pageHeight;

        MediaSizeName xmedia = null;
        // Without spooling, a media index of 0 or less derives the size from width and height, and
        // a positive index names a standard paper.
        if (!isSpooling) { //Mediasize to MediaSizeName
            // Width and height arrive in points. Outside portrait mode 1 the two are swapped. For
            // example, landscape 842 by 595 looks up media for 2099 by 2970 and sets pw 595 and ph
            // 842.
            if (mediaIndex <= 0) {
                pageWidth = toMediaUnits(width);
                pageHeight = toMediaUnits(height);

                if (mediaCache.isCustomSize()) {
                    if (printMode == 1) {
                        xmedia = MediaSize.findMedia(pageWidth, pageHeight,
                                MediaSize.MM);
                        pw = width;
                        ph = height;
                    } else {
                        xmedia = MediaSize.findMedia(pageHeight, pageWidth,
                                MediaSize.MM);
                        pw = height;
                        ph = width;
                    }
                } else {
                    if (printMode == 1) {
                        xmedia = MediaSize.findMedia(pageWidth, pageHeight,
                                MediaSize.MM);
                        pw = width;
                        ph = height;
                    } else {
                        xmedia = MediaSize.findMedia(pageHeight, pageWidth,
                                MediaSize.MM);
                        pw = height;
                        ph = width;
                    }
                }
            } else {  //Paper size
                xmedia = PaperSizes.toMediaSize(mediaIndex);
                Point2 ph1 = mediaCache.getPaperSize(mediaIndex);

                if (ph1.x == 0 && ph1.y == 0) {
                    float[] dimensions = MediaSize.getMediaSizeForName(
                            PaperSizes.toMediaSize(mediaIndex)).getSize(
                                    MediaSize.INCH);

                    pw = (dimensions[0] * 72);
                    ph = (dimensions[1] * 72);
                } else {
                    pw = ph1.x;
                    ph = ph1.y;
                }
            }
        } else {
            // With spooling, the printer's default media is used together with the cached size of
            // its default media id.
            xmedia = getDefaultMediaSize();
            Point2 ph1 = mediaCache.getPaperSize(getDefaultMediaId());

            pw = ph1.x;
            ph = ph1.y;
        }
        // MediaSizeName, MediaTray and MediaName all belong to the Media category of the attribute
        // set, so each later add of one of them replaces the Media value added before it.
        attributes.add(xmedia);

        // Asks the service which printable areas fit the current request and adds the first one it
        // returns, unchanged.
        MediaPrintableArea[] mpas = (MediaPrintableArea[]) printServices.getService(
                this.printerName).getSupportedAttributeValues(
                        MediaPrintableArea.class, DocFlavor.SERVICE_FORMATTED.PAGEABLE, attributes);
        if (mpas != null) {
            MediaPrintableArea mpa = mpas[0];

            attributes.add(mpa);
        }

        if (settings.isGray()) {
            if (printJob.getPrintService().isAttributeCategorySupported(Chromaticity.class)) {
                attributes.add(Chromaticity.MONOCHROME);
            }
        }

        // Captured only when still null, so the chromaticity chosen for the first configured job
        // applies to later calls that have isMono false.
        if (monochrome == null) {
            monochrome = attributes.get(Chromaticity.class);
        }

        // Reloads the selected printer's data from the cache so that the tray lookup and the names
        // below match that printer.
        mediaCache = loadPrinterInfo(this.printerName);

        // An index of -1 means the configured tray name was not found, and no tray is requested.
        short paperBin = mediaCache.findTrayIndex(settings.getTrayName());

        if (paperBin != -1) {
            attributes.add(mediaCache.getTray(paperBin));
        }

        if (isMono) {
            attributes.add(Chromaticity.MONOCHROME);
        } else {
            if (this.monochrome != null) {
                attributes.add(this.monochrome);
            }
        }
        this.pageFormat = new PageFormat();
        pageFormat.setOrientation(printMode == 1 ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);

        Paper paper = new Paper();
        // Compares after trimming and without regard to case; only the first matching MediaName is
        // added.
        if (!OZ.isNullOrEmptyText(mediaName)) {
            if (mediaNames.size() > 0) {
                for (int i = 0; i < mediaNames.size(); i++) {
                    MediaName mName = (MediaName) mediaNames.get(i);
                    if (OZ.compareIgnoreCase(mediaName.trim(), mName.toString().trim()) == 0) {
                        this.attributes.add(mName);
                        break;
                    }
                }
            }
        }
        // With media index 0 and the gather option set, width and height are swapped once more
        // before the paper is built.
        if (mediaIndex == 0 && settings.isGather()) {
            double temp = ph;
            ph = pw;
            pw = temp;
        }

        paper.setSize(pw, ph);
        // The imageable area covers the whole sheet; margins are left to the printable area
        // attribute and the canvas.
        paper.setImageableArea(0, 0, pw, ph);

        this.pageFormat.setPaper(paper);

        // These writes record the printer, the tray label (which may be for index -1) and the
        // paper name chosen for the job into the shared settings.
        this.settings.setPrintModeExtraTwo(this.printerName);
        this.settings.setPageSetting(this.mediaCache.getTrayLabel(paperBin));
        this.settings.setPrintModeExtra(this.mediaCache.getPaperName(mediaIndex));

        return xmedia;
    }

    /**
     * Converts points to tenths of a millimetre and rounds down: 595 points gives 595 × 254 / 72 =
     * 2099.03, which becomes 2099.
     */
    private int toMediaUnits(int size) {
        float xp = size * 254.0F / 72.0F;
        int x = (int) Math.floor(xp);

        return x;
    }

    /**
     * Does nothing and returns true while a job exists. Otherwise it creates the job, a fresh
     * attribute set, the media setup and the shared canvas. Any error or exception is reported as
     * 1020020006 and returns false.
     */
    public boolean initPrintJob(boolean spoolMode, int printMode, int width, int height, int mediaIndex, int copyNum, boolean fitmode, boolean isGray, String customName, String mediaName,
            boolean isMono, boolean showDialog) {

        if (printJob == null) {
            try {

                copies = copyNum;
                // Uses the same key layout as setMediaParams, with the monochrome flag in the last
                // slot, so a later setMediaParams call with the same values is skipped.
                String tmode = String.format("%d/%d/%d/%d/%d/%d/%s/%d", printMode, width, height, mediaIndex, copyNum, fitmode ? 1 : 0, customName, isMono ? 1 : 0);
                this.lastParams = tmode;

                PrintService printService = printServices.getService(this.printerName);

                // A printer that is not accepting jobs is treated as a failure before any job is
                // created.
                if (printService.getAttribute(PrinterIsAcceptingJobs.class)
                        != PrinterIsAcceptingJobs.ACCEPTING_JOBS) {
                    throw new Exception("This printer don't accept print job");
                }

                this.printJob = printService.createPrintJob();
                this.attributes = new HashPrintRequestAttributeSet();

                // fitmode is passed in the isSpooling slot, so when it is true the printer's
                // default media is used instead of the requested size.
                MediaSizeName mediaSize = configureMediaSize(printMode, width, height, mediaIndex, copyNum, isGray, fitmode, customName, mediaName, isMono);

                // Anti-aliasing is turned on only when the current page has a layer and that layer
                // reports duplex.
                boolean useAntiAliasing = (viewer.getCurrentPage().getLayer() != null && viewer.getCurrentPage().getLayer().isDuplex());
                jobOptions = new PrintCanvas(spoolMode, showDialog);
                jobOptions.setAntiAliasing(useAntiAliasing);

                if (settings != null) {
                    jobOptions.setColorMode(settings.getColorMode());
                    if (settings.isColorSpaceEnabled()) {
                    }
                }
                jobOptions.setup(printService, mediaSize, showDialog);

                // Set only after every step has succeeded, so isBusy stays false when setup fails.
                this.jobStarted = true;

            } catch (Throwable e) {
                ReportableException.printStackTrace_Debug(e);
                reportError(1020020006, ErrorReporter.describe(e));
                return false;
            }
        }

        return true;
    }

    /**
     * Sends the pages collected so far without collation and drops the job, so the next
     * initPrintJob creates a new one. An empty book leaves everything as it is, and jobStarted is
     * not changed.
     */
    public void resetBook() {
        if (this.pageBook != null && this.pageBook.getNumberOfPages() > 0) {

            executePrint(false);

            // The set is cleared before it is dropped because the same object may still be
            // referenced elsewhere, for example through getPrintJob callers or the canvas setup.
            this.attributes.clear();
            this.attributes = null;
            this.document = null;
            this.pageBook = null;
            this.printJob = null;

            this.pageBook = new Book();
        }
    }

    /**
     * Requires an existing job, since it clears attributes directly; setPageFormat checks
     * hasPrintJob before calling it. The key is updated before the rebuild, so parameters whose
     * setup failed are not retried.
     */
    public void setMediaParams(int printMode, int width, int height, int mediaIndex, int copyNum, boolean fitmode, String customName, String mediaName, boolean isGray) {
        String tmode = String.format("%d/%d/%d/%d/%d/%d/%s/%d", printMode, width, height, mediaIndex, copyNum, fitmode ? 1 : 0, customName, isGray ? 1 : 0);
        if (tmode.equals(this.lastParams)) {
            return;
        }
        this.lastParams = tmode;
        this.copies = copyNum;
        // Clearing first keeps the attributes of a previous page, such as Sides or a tray, from
        // carrying over; the remembered chromaticity is restored by configureMediaSize.
        this.attributes.clear();
        try {
            this.configureMedia(printMode, width, height, mediaIndex, copyNum, fitmode, customName, mediaName, isGray);
        } catch (Throwable e) {
            reportError(1020020006, ErrorReporter.describe(e));
        }
    }

    public PrintCanvas getJobOptions() {
        return jobOptions;
    }

    /**
     * Returns the cached data when the name has been seen before. Otherwise it reads every
     * supported Media value of the service: sizes with a known MediaSize become paper entries,
     * trays become tray entries, and other media names go into mediaNames. Both an empty name and
     * an unknown service give an empty PrinterInfo.
     */
    public PrinterInfo loadPrinterInfo(String printer) {
        if (this.printerCache.containsKey(printer)) {
            return (PrinterInfo) this.printerCache.get(printer);
        }

        if (!OZ.isNullOrEmptyText(printer)) {
            if (lastPrinterName.equals(printer) && mediaCache != null) {
                return mediaCache;
            }
            lastPrinterName = printer;

            PrintService printService = printServices.getService(printer);

            if (printService == null) {
                mediaCache = new PrinterInfo(0);
                return mediaCache;
            }

            Object[] mediaSizes = (Object[]) printService.getSupportedAttributeValues(Media.class, null, null);

            ObjectList mediaDesc = new ObjectList(String.class);
            ObjectList mediaIdx = new ObjectList(MediaTray.class);
            ObjectList mediaType = new ObjectList(String.class);
            IntList paperIdx = new IntList();
            IntList idxArray = new IntList();
            ObjectList mediaMMs = new ObjectList(IntPoint.class);

            for (int i = 0; i < mediaSizes.length; i++) {
                if (mediaSizes[i] instanceof MediaSizeName) {
                    MediaSizeName mName = (MediaSizeName) mediaSizes[i];
                    int mValue = mName.getValue();

                    // Media size values are deduplicated by their integer value, so each standard
                    // size appears once.
                    if (!OZ.containsValue(paperIdx, mValue)) {
                        MediaSize mSize = MediaSize.getMediaSizeForName(mName);
                        if (mSize != null) {
                            float[] dimensions = mSize.getSize(MediaSize.MM);
                            // The cast applies before the multiplication, so millimetres are
                            // truncated first: 215.9 mm is stored as 2150 and 210.0 mm as 2100.
                            mediaMMs.add(new IntPoint((int) dimensions[0] * 10, (int) dimensions[1] * 10));
                            mediaType.add(MediaNames.toText(mName));
                            paperIdx.add(mValue);
                        }
                    }
                } else if (mediaSizes[i] instanceof MediaTray) {
                    MediaTray mTray = (MediaTray) mediaSizes[i];
                    mediaDesc.add(mTray.toString().trim());
                    idxArray.add(mTray.getValue());
                    mediaIdx.add(mTray);
                } else if (mediaSizes[i] instanceof MediaName) {
                    mediaNames.add((MediaName) mediaSizes[i]);
                }
            }

            int psize = mediaMMs.itemCount();
            int idx = mediaDesc.itemCount();

            mediaCache = new PrinterInfo(psize);

            for (int i = 0; i < psize; i++) {
                mediaCache.addPaper(paperIdx.get(i),
                        new Point2(((IntPoint) mediaMMs.elementAt(i)).x,
                                ((IntPoint) mediaMMs.elementAt(i)).y), (String) mediaType.get(i));
            }

            for (int i = 0; i < idx; i++) {
                mediaCache.addTray(idxArray.get(i), (String) mediaDesc.get(i),
                        (MediaTray) mediaIdx.get(i));
            }
        } else {
            this.lastPrinterName = printer;

            mediaCache = new PrinterInfo(0);
        }
        // Empty results are cached as well, so a later call for an unknown printer does not repeat
        // the lookup.
        this.printerCache.put(printer, mediaCache);
        return mediaCache;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setSettings(PrintOptions settings) {
        this.settings = settings;
    }

    public int getDefaultMediaId() {
        return this.defaultMediaIdOf(this.printerName);
    }

    /**
     * Returns the service's default Media value cast to a size name for the selected printer.
     */
    public MediaSizeName getDefaultMediaSize() {
        return (MediaSizeName) printServices.getService(this.printerName).getDefaultAttributeValue(Media.class);
    }

    /**
     * May change printerName as a side effect, to the default printer when it was empty. With no
     * printer at all it reports 1020020005 and returns -1. The given name is used when not empty,
     * and the selected one otherwise. The result is -1 when the default media is not a size name.
     */
    public int defaultMediaIdOf(String printerName) {
        int paperId = -1;
        if (this.printerName.compareTo("") == 0) {
            this.printerName = defaultPrinterName();
            if (this.printerName.compareTo("") == 0) {
                this.reportErrorCode(1020020005);
                return paperId;
            }
        }

        Object oValue = printServices.getService(OZ.isNullOrEmptyText(printerName) ? this.printerName : printerName).getDefaultAttributeValue(
                Media.class);

        if (oValue instanceof MediaSizeName) {
            paperId = ((MediaSizeName) oValue).getValue();
        }
        return paperId;
    }

    public void reportErrorCode(int code) {
        logError(code, "", "");
    }

    public void reportError(int code, String detail) {
        logError(code, detail, "");
    }

    /**
     * Every error is reported under group 1020020000 with the code and the message; nothing is
     * reported while settings is null or set to ignore errors.
     */
    public void logError(int code, String message, String detail) {
        if (settings != null) {
            if (settings.isIgnoreError()) {

            } else {
                ErrorReporter.reportCodeDetail(
                        1020020000, code, message);
            }
        }
    }

    public void setSheetCount(int sheetCount) {
        this.sheetCount = sheetCount;
    }

    /**
     * Returns the registry once it has entries and otherwise fills it from the system lookup
     * first.
     */
    public ObjectList getPrintServiceCache() {
        if (printServices != null && printServices.getServices().count() > 0) {
            return printServices.getServices();
        }

        if (!lookupPrintServices()) {
            return null;
        }
        return printServices.getServices();
    }

    /**
     * Registers every installed service under its own name with empty extra fields, and lets
     * PrintSupport prepare each one.
     */
    private boolean lookupPrintServices() {
        PrintService[] ps = PrintServiceLookup.lookupPrintServices(null, null);

        for (int i = 0; i < ps.length; i++) {
            this.printServices.addService(ps[i], ps[i].getName(), "", "");
            PrintSupport.prepare(ps[i]);
        }

        return true;
    }

    /**
     * Follows the same steps as defaultMediaIdOf, but reads the default MediaTray; the result is
     * -1 when there is none or no printer exists.
     */
    public int defaultTrayIdOf(String printerName) {
        int trayId = -1;

        if (this.printerName.compareTo("") == 0) {
            this.printerName = defaultPrinterName();
            if (this.printerName.compareTo("") == 0) {
                reportErrorCode(1020020005);
                return trayId;
            }
        }

        Object oValue = printServices.getService(OZ.isNullOrEmptyText(printerName) ? this.printerName : printerName).getDefaultAttributeValue(MediaTray.class);

        if (oValue instanceof MediaTray) {
            trayId = ((MediaTray) oValue).getValue();
        }
        return trayId;
    }

    public PrinterServices getPrinterCache() {
        return printServices;
    }

    /**
     * The registry maps the report's printer name to an installed one; when it finds no match, the
     * name is kept as given.
     */
    public void selectPrinter(String oldReportPrinterName) {
        String newReportPrinterName = this.getPrinterCache().findPrinterName(oldReportPrinterName);
        if (!OZ.isNullOrEmptyText(newReportPrinterName)) {
            this.printerName = newReportPrinterName;
        } else {
            this.printerName = oldReportPrinterName;
        }
    }

    private boolean validateCurrent() {
        return validatePrinter((ReportPrinter) null);
    }

    private boolean validatePrinter(ReportPrinter RPT) {
        return true;
    }

    private boolean checkDirty() {
        return consumeDirty((ReportPrinter) null);
    }

    /**
     * Returns false only once after the current page has been marked dirty, and clears the mark so
     * the next call goes ahead; callers then abandon the page they were appending.
     */
    private boolean consumeDirty(ReportPrinter RPT) {
        if (viewer.getCurrentPage().dirty3) {
            viewer.getCurrentPage().dirty3 = false;
            return false;
        }
        return true;
    }

    /**
     * A paper index of 0 means the report page's own size. Any other index uses the standard
     * dimensions of that paper, swapped when the settings' orientation is 0.
     */
    private Point2 computePageSize(ReportPage shape) {
        Point2 pageSize;
        int paperId = PaperSizes.toPaperIndex(mediaCache.getPaperId(settings.getSize()));

        if (paperId == 0) {
            pageSize = shape.getLayout().getPageSize();
        } else {
            pageSize = PaperSizes.getPaperDimensions(paperId);
            if (settings.getOrientation() == 0) {
                int temp = pageSize.x;
                pageSize.x = pageSize.y;
                pageSize.y = temp;
            }
        }
        return pageSize;
    }

    /**
     * Splits the scaled report page into tile rectangles the size of the paper, row by row. The
     * grid count on each axis is the integer quotient plus one, minus one when the sizes are
     * equal. A width of 900 on 595 gives two columns, [0,595] and [595,1190], while a width of
     * exactly 595 gives one.
     */
    private ObjectList computeTiles(ReportPage shape) {
        Point2 pageSize = shape.getLayout().getPageSize();
        pageSize.x *= (settings.getScaling() / 100);
        pageSize.y *= (settings.getScaling() / 100);

        Point2 tileSize = computePageSize(shape);

        int pagesX = pageSize.x / tileSize.x;
        int pagesY = pageSize.y / tileSize.y;

        if (pageSize.x == tileSize.x) {
            pagesX--;
        }
        if (pageSize.y == tileSize.y) {
            pagesY--;
        }

        ObjectList tiles = new ObjectList(Rect.class);

        int topMargin = 0;
        for (int i = 0; i <= pagesY; i++) {
            int leftMargin = 0;
            int bottomMargin = topMargin + tileSize.y;
            for (int j = 0; j <= pagesX; j++) {
                int rightMargin = leftMargin + tileSize.x;
                tiles.addElement(new Rect(leftMargin, topMargin, rightMargin, bottomMargin));
                leftMargin += tileSize.x;
            }
            topMargin += tileSize.y;
        }

        return tiles;
    }

    /**
     * In divide mode (when the paper source is not -100) the page becomes one book page per tile,
     * each printed by its own ReportPrinter with offsets set on the shared canvas. Otherwise the
     * whole page is appended once, followed by the collation bookkeeping. The method returns false
     * when a dirty page stops the run.
     */
    public boolean printPage(ReportPrinter RPT) {
        RPT.setDrawer(this);

        if (settings.isDividePage() && settings.getPaperSource() != -100) {

            ObjectList divisions = computeTiles(RPT.getShape());
            double ubx = 0;
            double uby = 0;
            int pageResolution = jobOptions.getResolution();
            double pMarX = jobOptions.getMargin();
            double pMarY = jobOptions.getMargin();

            Point2 tileSize = computePageSize(RPT.getShape());

            for (int i = 0; i < divisions.size(); i++) {
                Rect tileRect = (Rect) divisions.get(i);

                // Each tile gets a new printer over the same shape and page range that shares this
                // driver, the hooks and the canvas, so only the context rectangle tells tiles
                // apart.
                ReportPrinter partPrinter = new ReportPrinter(RPT.owner, RPT.getShape(), RPT.getStartPage(), RPT.getEndPage(), viewer, RPT.getSourceName(), RPT.options);
                partPrinter.setDrawer(this);
                partPrinter.setHooks(RPT.getHooks());

                if (!consumeDirty(partPrinter)) {
                    return false;
                }
                // The offset is in device units: the tile origin in points times resolution / 72,
                // minus twice the margin for each full tile before it. At 600 dpi a tile at left
                // 595 of width 595 gives 4958.33 minus 2 margins.
                ubx = tileRect.left * pageResolution / 72.0;
                uby = tileRect.top * pageResolution / 72.0;

                if (tileRect.left > 0) {
                    ubx -= (pMarX * 2 * (int) (tileRect.left / tileSize.x));
                }

                if (tileRect.top > 0) {
                    uby -= (pMarY * 2 * (int) (tileRect.top / tileSize.y));
                }

                // Offsets are set only when there are several tiles; a single tile leaves the
                // canvas offsets from earlier use.
                if (divisions.size() > 1) {
                    jobOptions.setOffsetX(ubx);
                    jobOptions.setOffsetY(uby);
                }

                // The tile rectangle in the list is widened in place by 50 on each inner edge and
                // always on the right and bottom, so neighbouring tiles overlap.
                if (tileRect.left > 0) {
                    tileRect.left -= 50D;
                }

                if (tileRect.top > 0) {
                    tileRect.top -= 50D;
                }

                tileRect.right += 50D;
                tileRect.bottom += 50D;

                partPrinter.setContext(tileRect);
                partPrinter.setCanvas(jobOptions);
                partPrinter.saveState();

                this.pageBook.append(partPrinter, this.pageFormat);
                if (!validatePrinter(partPrinter)) {
                    return false;
                }
            }
        } else {
            if (!consumeDirty(RPT)) {
                return false;
            }
            // A null context prints the whole page without clipping to a tile.
            RPT.setContext((Rect) null);
            RPT.setCanvas(jobOptions);
            RPT.saveState();

            this.pageBook.append(RPT, this.pageFormat);
            this.pagesPrinted++;

            if (!validatePrinter(RPT)) {
                return false;
            }
            // In collated multi-copy duplex jobs (copies holds the duplex mode) an extra blank side
            // may be inserted so that each copy starts on a new sheet. sheetCount is the job's page
            // count, which PrintController sets before collated pages print; a print of the pages
            // as they are made (the command line) sets none, and its odd test fails before the modulo.
            // frontSide is toggled once per page in addition.
            if ((isFitToPage() || settings.isSkipDialog() || settings.getCopies() > 1) && copies != 1 && settings.isCollate()) {
                // && binds tighter than ||, so the branch runs either on a front side with the
                // dialog flag in multi-document mode, or when sheetCount is odd and pagesPrinted
                // is a multiple of it. No page is appended here: the branch increments sheetCount
                // and flips frontSide an extra time. For example, with sheetCount 5 the fifth page
                // runs the branch and sheetCount becomes 6.
                if (frontSide && settings.isPrintDialogFlag() && viewer.getSettings().getViewOptions().isMultiDocument() || sheetCount % 2 == 1 && pagesPrinted % sheetCount == 0) {
                    if (!consumeDirty(RPT)) {
                        return false;
                    }

                    if (!validatePrinter(RPT)) {
                        return false;
                    }
                    sheetCount++;

                    frontSide = !frontSide;
                }
            }
            frontSide = !frontSide;
        }
        return true;
    }

    /**
     * Builds the paper area from the layout's position, width by height with orientation 1 when
     * the layout is visible and swapped with orientation 2 otherwise. It then lets a new
     * PageLayout arrange the page on the canvas before appending it through printPage.
     */
    public boolean printWithSlots(ReportPrinter RPT, NodeSlots slotManager) {
        PrintSettings page = new PrintSettings();
        PageItem layout = RPT.getShape().getLayout();
        Point2 dim = new Point2();

        if (layout.isVisible()) {
            dim.x = (int) layout.getPositionCopy().width;
            dim.y = (int) layout.getPositionCopy().height;
            page.setPaperArea(dim);
            page.setOrientation(1);
        } else {
            dim.x = (int) layout.getPositionCopy().height;
            dim.y = (int) layout.getPositionCopy().width;
            page.setPaperArea(dim);
            page.setOrientation(2);
        }

        slotManager.setFirst(page);

        clearSpooler();

        spooler = new PageLayout(slotManager);
        spooler.layoutPage(jobOptions, RPT);

        return printPage(RPT);
    }

    private void clearSpooler() {
        if (spooler != null) {
            spooler = null;
        }
    }

    /**
     * Appends one book page that prints the whole group of report pages on a single sheet through
     * a PagePrinter. When an external module is set, the per-page hook is handed to that printer
     * even when it is null. An exception while loading the module returns false before anything is
     * appended.
     */
    public boolean printPageGroup(ObjectList PPGS, Point2 dim, boolean fitToPage, boolean fitlimit) {
        if (!checkDirty()) {
            return false;
        }

        PagePrinter GP2 = new PagePrinter(viewer, PPGS.count(), settings, dim, jobOptions);
        GP2.setPainter(this);

        Class clss;
        Method mPrintHook = null;
        if (!OZ.isNullOrEmptyText(settings.getExternalModuleEx())) {
            try {
                clss = viewer.loadFallbackClass(settings.getExternalModuleEx());
                if (clss != null) {
                    try {
                        Class[] cparam = {Object.class, Graphics2D.class, PrintService.class, int.class, int.class, double.class, double.class, float.class, boolean.class, boolean.class, String.class};
                        mPrintHook = clss.getMethod("OZ_PrintPerOZPage", cparam);
                    } catch (Exception e) {
                        mPrintHook = null;
                    }
                }

                // Called whenever a module name is set, so the printer receives a null hook when
                // the class or method is missing.
                GP2.setPrintHook(mPrintHook, PPGS, dim, fitlimit, this.printServices.getService(this.printerName));
            } catch (Exception e) {
                return false;
            }
        }

        for (int i = 0; i < PPGS.count(); i++) {
            GP2.setPage(i, (ReportPrinter) PPGS.get(i));
        }

        this.pageBook.append(GP2, this.pageFormat);

        if (this.spoolCounter != null) {
            this.spoolCounter.cellIndex++;
        }
        this.pagesPrinted += PPGS.count();

        if (!validateCurrent()) {
            return false;
        }

        // The fitToPage parameter shadows the field that isFitToPage reads, so both must be true,
        // along with collation, copies other than 1 and a front side, before sheetCount is
        // advanced.
        if ((this.isFitToPage() || this.settings.getCopies() > 1) && this.copies != 1 && this.settings.isCollate()
                && this.frontSide && fitToPage) {
            if (!checkDirty()) {
                return false;
            }
            if (!validateCurrent()) {
                return false;
            }
            this.sheetCount++;
            this.frontSide = !this.frontSide;
        }
        this.frontSide = !this.frontSide;
        return true;
    }

    /**
     * The result is whatever PrintSupport reports about monochrome support for the selected
     * service.
     */
    public boolean isPrinterReady() {
        PrintService printerService = printServices.getService(printerName);
        return PrintSupport.supportsMonochrome(printerService);
    }

    /**
     * Sends the whole document in one call. Collation is added only when the printer supports it.
     * Errors are reported with code 1020020009, except when the current page has already shown an
     * image error; then they are thrown again as a BarcodeException.
     */
    public void executePrint(boolean isCollate) {
        try {
            if (printJob.getPrintService().isAttributeCategorySupported(SheetCollate.class)) {
                attributes.add(isCollate ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED);
            }

            // Sends the whole book as one job, so every page appended before this call prints
            // together with the attributes current at this moment.
            printJob.print(document, attributes);
        } catch (Throwable e) {
            if (viewer.getCurrentPage().getImageErrorShown()) {
                throw new BarcodeException(e.getMessage());
            }
            reportError(1020020009, ErrorReporter.describe(e));
        }
    }

    /**
     * Calls the module's EndSpoolControl only after StartSpoolControl was accepted, passing the
     * payload of the constructor's view or the boxed integer 0. Any exception, including one from
     * the module, is swallowed so that endJob always continues.
     */
    public void dispose() {
        try {
            if (!OZ.isNullOrEmptyText(this.settings.getExternalModuleEx())) {
                Class clss = viewer.loadFallbackClass(this.settings.getExternalModuleEx());

                if (clss != null) {
                    Object mpspool = null;
                    Method mspool = null;

                    try {
                        Class[] cparam = {Object.class};
                        mspool = clss.getMethod("EndSpoolControl", cparam);
                    } catch (Exception e) {
                        mspool = null;
                    }

                    if (mspool != null) {
                        Object reportData = 0;
                        if (page != null) {
                            reportData = page.payload;
                        }
                        if (spoolActive) {
                            Object[] cparams = {reportData};
                            mspool.invoke(null, cparams);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public DocPrintJob getPrintJob() {
        return this.printJob;
    }

    public boolean hasPrintJob() {
        return this.printJob != null;
    }

    /**
     * After a page is drawn, passes its graphics and the selected service to the module's static
     * OZ_PrintWatermark; exceptions are wrapped in ReportableException.
     */
    public void drawWatermark(Printable printable, Graphics g) {
        try {
            Class clss;
            if (!OZ.isNullOrEmptyText(this.settings.getExternalModuleEx())) {
                clss = viewer.loadFallbackClass(this.settings.getExternalModuleEx());
                if (clss != null) {
                    Object ocreate = null;
                    Method mWatermark = null;

                    try {
                        mWatermark = clss.getMethod("OZ_PrintWatermark", Graphics2D.class, PrintService.class);
                    } catch (Exception e) {
                        mWatermark = null;
                    }

                    if (mWatermark != null) {
                        Object[] cparams = {g, this.printServices.getService(this.printerName)};

                        mWatermark.invoke(null, cparams);
                    }
                }
            }
        } catch (Exception e) {
            throw new ReportableException(e);
        }

    }

    /**
     * Runs up to three hook phases for one page. In divide mode it calls OZ_PrintPerOZPage with
     * the tile's page number. With the extended module it falls back to OZ_PrintPageEx or
     * OZ_PrintPage. With the plain module it calls OZ_OnStartPagePrint. Any exception is wrapped
     * in ReportableException.
     */
    public void paintPage(Printable printable, Graphics g) {
        try {
            if (printable instanceof ReportPrinter) {
                if (settings.isDividePage() && settings.getPaperSource() != -100) {
                    ReportPrinter part = (ReportPrinter) printable;

                    Class clss = viewer.loadFallbackClass(settings.getExternalModuleEx());

                    Method mPrintHooker = null;
                    if (clss != null) {
                        try {
                            Class[] cparam = {Object.class, Graphics2D.class, PrintService.class, int.class, int.class, double.class, double.class, float.class, boolean.class, boolean.class, String.class};

                            mPrintHooker = clss.getMethod("OZ_PrintPerOZPage", cparam);
                        } catch (Exception e) {
                            mPrintHooker = null;
                        }
                    }

                    if (mPrintHooker != null) {
                        int pageno = -1;
                        DocumentView parent = part.options;

                        Object pageData = parent.payload;

                        // The page number is the shape's position counted across all page groups
                        // in order: in groups [a,b] and [c], shape c is page 2. A shape not found
                        // gives 0.
                        ObjectList ip = parent.getRenderer().getPageModel(false).getPageGroups(parent.getRenderMode2());

                        int pindex = 0;
                        for (int i = 0; i < ip.length(); i++) {
                            ObjectList pg = (ObjectList) ip.elementAt(i);
                            for (int j = 0; j < pg.length(); j++) {
                                Object shape = pg.elementAt(j);

                                if (shape == part.getShape()) {
                                    pageno = pindex;
                                    break;
                                } else {
                                    pindex++;
                                }
                            }
                            if (pageno >= 0) {
                                break;
                            }
                        }

                        if (pageno < 0) {
                            pageno = 0;
                        }

                        // The fixed arguments are 0, no offsets, a scale of 100 and true, plus
                        // whether the part is done.
                        Object[] cparam = {pageData, (Graphics2D) g, this.printServices.getService(this.printerName), pageno, 0, 0.0d, 0.0d, 100f, part.isDone(), true, null};
                        mPrintHooker.invoke(null, cparam);
                    }
                }
            }
            /*
             * External printing module
             */
            if (!OZ.isNullOrEmptyText(this.settings.getExternalModuleEx())) {
                // Stays the boxed integer 0 when there is no constructor view and the printable is
                // not a ReportPrinter.
                Object pageData = 0;
                if (page != null) {
                    pageData = page.payload;
                } else {
                    if (printable instanceof ReportPrinter) {
                        pageData = ((ReportPrinter) printable).options.payload;
                    }
                }

                Class clss;
                clss = viewer.loadFallbackClass(this.settings.getExternalModuleEx());

                if (clss != null) {
                    Method mcreate = null;

                    if (clss != null) {
                        try {
                            Class[] cparam = {Object.class, Graphics2D.class, PrintService.class, int.class, int.class, double.class, double.class, float.class, boolean.class, boolean.class, String.class};
                            mcreate = clss.getMethod("OZ_PrintPerOZPage", cparam);
                        } catch (Exception e) {
                            mcreate = null;
                        }
                    }

                    Method mPrinter = null;
                    // When OZ_PrintPerOZPage exists this phase invokes nothing; only a class
                    // without it falls back to OZ_PrintPageEx and then to OZ_PrintPage.
                    if (mcreate == null) {
                        try {
                            Class[] cparam = {Object.class, Graphics2D.class, PrintService.class};
                            mPrinter = clss.getMethod("OZ_PrintPageEx", cparam);
                        } catch (Exception e) {
                            mPrinter = null;
                        }

                        if (mPrinter != null) {
                            // In multi-document mode OZ_PrintPageEx receives the current page's
                            // payload instead of the one chosen above.
                            if (viewer.getSettings().getViewOptions().isMultiDocument()) {
                                pageData = viewer.getCurrentPage().payload;
                            }
                            Object[] cparams = {pageData, g, this.printServices.getService(this.printerName)};
                            mPrinter.invoke(null, cparams);
                        } else {
                            try {
                                Class[] cparam = {Object.class, Graphics2D.class, PrintService.class};
                                mPrinter = clss.getMethod("OZ_PrintPage", cparam);
                            } catch (Exception e) {
                                mPrinter = null;
                            }

                            if (mPrinter != null) {
                                Object[] cparams = {pageData, (Graphics2D) g, this.printServices.getService(this.printerName)};
                                mPrinter.invoke(null, cparams);
                            }
                        }
                    }
                }
            }

            // Uses the plain module name and the class held by settings, which are separate from
            // the extended module above. A missing class or method is reported as 1020020009 and
            // the page continues without the hook.
            if (!OZ.isNullOrEmptyText(settings.getExternalModule())) {
                Class clss = settings.getPrinterClass();

                if (clss == null) {
                    reportError(1020020009, "ExternalModule Error");
                    return;
                }

                Method mcreate = null;

                try {
                    Class[] cparam = {Graphics2D.class, PrintService.class, String.class, String.class, String.class, int.class, String.class};
                    mcreate = clss.getMethod("OZ_OnStartPagePrint", cparam);
                } catch (Exception e) {
                    mcreate = null;
                }

                if (mcreate == null) {
                    reportError(1020020009, "OZ_OnStartPagePrint load error");
                    return;
                }

                // The output path is the session work directory joined with the file name of the
                // report settings.
                String pdfPath = viewer.getAppModel().getWorkDirectory() + SessionDirectories.FILE_SEPARATOR;

                String pdfOS = pdfPath + settings.getOwner().getReportSettings("").getFileName();

                // Only ReportPrinter pages reach OZ_OnStartPagePrint, with their source name, the
                // output path, 0 and an empty string.
                if (printable instanceof ReportPrinter) {
                    Object[] cparams = {g, this.printServices.getService(this.printerName), this.printerName, ((ReportPrinter) printable).getSourceName(), pdfOS, 0, ""};
                    mcreate.invoke(null, cparams);
                }
            }
        } catch (Exception e) {
            throw new ReportableException(e);
        }
    }

    /**
     * True only when the flag is set, the print-dialog flag is on and multi-document mode is
     * active.
     */
    public boolean isFitToPage() {
        return fitToPage && settings.isPrintDialogFlag() && viewer.getSettings().getViewOptions().isMultiDocument();
    }

    public void setFitToPage(boolean isFitToPage) {
        this.fitToPage = isFitToPage;
    }

    // The job protocol PrintController drives: beginJob, beginDocument, pages, endDocument, endJob.
    private boolean done;
    private boolean reportEnd;
    /**
     * True between a successful job setup and the end of the document.
     */
    public boolean isBusy() { return jobStarted && !done; }
    public boolean isDone() { return done; }
    public void setReportEnd(boolean end) { reportEnd = end; }
    public boolean isReportEnd() { return reportEnd; }
    /** Starts the job: orientation 1 is portrait; colour mode 0 prints in monochrome. */
    public boolean beginJob(boolean interactive, int orientation, int width, int height, int paperId, int paperSource, boolean spool, boolean useReportPaper, int duplex, int resolution, int quality, int colorMode) {
        done = false;
        // The duplex value fills the copyNum slot that selects Sides, the fit-to-page result fills
        // fitmode (and so the default-media branch), and the settings' size name is used as the
        // media name.
        return initPrintJob(spool, orientation, width, height, paperId, duplex, isFitToPage(), settings.isGray(), "", settings.getSize(), colorMode == 0, interactive);
    }
    /** Media changes between pages of a running job; before the job exists they wait for beginJob. */
    public void setPageFormat(int orientation, int width, int height, int paperId, int paperSource, boolean useReportPaper, int duplex, int resolution, int quality) {
        if (hasPrintJob()) {
            // As in beginJob, duplex fills the copyNum slot; the settings' gray flag becomes the
            // monochrome flag.
            setMediaParams(orientation, width, height, paperId, duplex, isFitToPage(), "", settings.getSize(), settings.isGray());
        }
    }
    /** Opens the document of the job under the title as job name; an output file prints to that file. */
    public boolean beginDocument(String title, String outputFile) {
        return startPrintJob(title, outputFile);
    }
    /** Sends the collected pages unless the document ended with an error (result other than 0). */
    public void endDocument(int result) {
        // done is set even when nothing was sent, so isBusy turns false after a failed document
        // too.
        if (result == 0 && hasPrintJob()) {
            executePrint(settings.isCollate());
        }
        done = true;
    }
    /** Ends the spool control and drops the job, so the next beginJob creates a new one. */
    public void endJob() {
        // dispose runs first, while settings and spoolActive still describe this job; the new book
        // keeps pages of this job from being sent again.
        dispose();
        jobStarted = false;
        printJob = null;
        attributes = null;
        document = null;
        pageBook = new Book();
    }
    /** Prints the spooled pages together on one sheet of the given paper size. */
    public boolean printSpooled(ObjectList pages, IntSize paperSize, boolean newSheet, boolean last) {
        // The last flag becomes the fit limit of the page group.
        return printPageGroup(pages, new Point2(paperSize.width, paperSize.height), isFitToPage(), last);
    }

    // Page hooks as the page printers call them: the page hooks before drawing, the watermark after.
    public void beginPage(Printable printable, Graphics g) { paintPage(printable, g); }
    /**
     * Both beginPage and preparePage run the full paintPage, so a printer calling both runs the
     * module hooks twice for the same page.
     */
    public void preparePage(Printable printable, Graphics g) { paintPage(printable, g); }
    public void endPage(Printable printable, Graphics g) { drawWatermark(printable, g); }
}
