/*
 * Writes report pages into documents through a DocumentExporter, saving one file per run of pages
 * that share an export name, or one file overall in single-file mode. The constructor splits the
 * target path into directory, base name and extension. exportDocument selects the pages, marks
 * where new files start, and, for non-movable output, builds per-page border lists and merges a
 * border that continues across a page break. It then opens a writer when a file starts, sends each
 * page to exportPage, and saves on the last page. The maps and lists made in initCollections are
 * passed to every ShapeExporter, so styles build up across pages until release clears them.
 */
package oz.export.hwpml;

import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;

import app.core.BooleanArray;
import app.core.IntPoint;
import app.core.StringRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.ShapeComparator;
import app.core.StringMap;
import oz.api.OZReportAPI;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeRegion;
import app.client.shape.ShapeComponent;
import oz.export.PageSelection;
import oz.util.TextBuffer;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.HwpxSettings;

public class PageExporter {
    private HwpxSettings context;
    private ReportController document;
    private DocumentExporter writer;
    private ObjectList outputFiles;
    private PageManager pageSource;
    private String sourcePath;
    private String directory;
    private String baseName;
    private String extension;
    private boolean singlePage;
    /**
     * Multiplier from page units to writer units: a margin of 20.5 becomes round(2050.0) = 2050.
     */
    private double scale;
    /**
     * True between opening a writer section for a file and popping it for saving.
     */
    private boolean writerOpen;
    private StringMap elementIdMap;
    private StringMap elementKeyMap;
    private ObjectList elementList;
    /**
     * Passed to every ShapeExporter so its ids keep counting across all pages of the export.
     */
    private IdTable paperState;
    private StringMap cellStyleMap;
    private ObjectList cellStyles;
    private StringMap paraShapeMap;
    private ObjectList paraShapes;
    private PageItem currentPos;
    private PageItem previousPos;
    private boolean flag;
    private boolean unusedFlag;
    private String orientation;
    private String paperName;
    private double pageWidth;
    private double pageHeight;
    private double marginLeft;
    private double marginTop;
    private double marginRight;
    private double marginBottom;
    private boolean pendingFlag;
    private boolean wrapped;
    /**
     * Counts page-style sections; it rises each time a page's layout differs from the previous
     * page and is handed to writeStyles.
     */
    private int pageCounter;
    /**
     * One-based count of pages exported so far; it is not reset between exportDocument calls, so
     * in single-file mode firstPage holds only for the first page overall.
     */
    private int pageIndex;
    private double leftMargin;
    private double topMargin;
    private boolean hasLayout;
    private double prevLeft;
    private double prevTop;
    private double contentWidth;
    private double contentHeight;
    private double prevWidth;
    private double prevHeight;
    private String imagePath;
    private boolean initialized;
    private TextBuffer textBuffer;
    private TextBuffer extraTextBuffer;
    private StringMap lookupMap;
    private StringMap extraLookupMap;
    private PageItem nextPos;

    /**
     * Path parsing example: "C:\out\rep.hwpx" becomes "C:/out/rep.hwpx"; the last '/' is at 6, so
     * directory is "C:/out/"; the base name starts at 7 with a count of 10 - 6 - 1 = 3, giving
     * "rep"; extension is ".hwpx" from the last '.'.
     */
    public PageExporter(HwpxSettings settings, PageManager pageManager, String filePath, ReportController rpt, ObjectList fileList, boolean sharedStreams) {
        this.scale = 100.0;
        this.context = settings;
        this.document = rpt;
        this.flag = sharedStreams;
        this.pageSource = pageManager;
        this.sourcePath = filePath;
        this.outputFiles = fileList;
        this.pageIndex = 1;
        this.writerOpen = false;
        this.pendingFlag = false;
        this.initialized = false;
        this.imagePath = "";
        this.unusedFlag = false;
        this.leftMargin = 0.0;
        this.topMargin = 0.0;
        this.hasLayout = false;
        this.pageCounter = 1;
        String path = filePath.replace('\\', '/');
        int lastSlash = path.lastIndexOf('/');
        this.directory = OZ.left(path, lastSlash + 1);
        this.baseName = OZ.safeSubstring(path, this.directory.length(), path.lastIndexOf('.') - path.lastIndexOf('/') - 1);
        this.extension = OZ.substringFrom(path, path.lastIndexOf('.'));
        initCollections();
        // Single-file mode comes from the current page's report export options and decides whether
        // each exportDocument call saves its own output.
        this.singlePage = this.document.getCurrentPage().getReport().getExportOptions().isSaveOneFile();
        this.prevWidth = 0.0;
        this.prevHeight = 0.0;
        this.prevLeft = 0.0;
        this.prevTop = 0.0;
        this.wrapped = false;
        this.orientation = "";
        this.paperName = "";
        this.pageWidth = 0.0;
        this.pageHeight = 0.0;
        this.marginLeft = 0.0;
        this.marginTop = 0.0;
        this.marginRight = 0.0;
        this.marginBottom = 0.0;
        this.contentWidth = 0.0;
        this.contentHeight = 0.0;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    protected boolean disposed = false;

    /**
     * The disposed flag makes repeat calls, including the one from finalize, do nothing.
     */
    public void release() {
        if (!disposed) {
            clearCollections();
            disposed = true;
            context = null;
            writer = null;
        }
    }

    /**
     * Returns false only if building the writer throws; otherwise the result of exportDocument.
     */
    public boolean startExport() {
        try {
            if (this.writer == null) {
                this.writer = new DocumentExporter();
            }
        } catch (Exception ex) {
            return false;
        }
        return exportDocument();
    }

    public boolean exportDocument() {
        // The selection yields the page grid positions (IntPoint x, y) to export, in output order.
        ObjectList objectList = new PageSelection(this.context.getOwner().getExportOptions(), this.pageSource, 0x1000000).getPages();
        if (objectList == null) {
            // A null selection counts as success only when every bit of that mask is set in the
            // session's export mode; otherwise an error is reported.
            if ((SessionState.current().exportMode & 4202496) == 4202496) {
                return true;
            }
            ErrorReporter.reportCode(1020040000, 1020220001);
            return false;
        }
        int n = objectList.size();
        Counters boundsBox = new Counters();
        // Outside single-file mode each call compares layouts from scratch; in single-file mode
        // the previous page layout carries over from the last call.
        if (!this.singlePage) {
            this.previousPos = null;
            this.nextPos = null;
        }
        Object pendingStreams = null;
        // With the in-memory file API, streams are created up front so later saves go to
        // VirtualFileOutputStream rather than a file name.
        if (OZReportAPI.isMemFileAPI() && this.document.getExportStreams() == null) {
            this.document.createExportStreams();
        }
        String fname = this.baseName;
        String lastExportName = "";
        StringMap usedNames = new StringMap();
        StringMap pageEntries = new StringMap();
        // marks the pages whose export name starts a new output file
        BooleanArray fileBreaks = new BooleanArray();
        // One slot more than the page count, so the lookup of page j + 1 for the last page reads
        // slot n, which is set to false below.
        fileBreaks.allocate(n + 1);
        int k;
        for (k = 0; k < n; ++k) {
            ReportPage page = this.pageSource.getPageState(false).getCell(((IntPoint) objectList.get(k)).x, ((IntPoint) objectList.get(k)).y);
            if (page != null) {
                page.refreshIfNeeded();
                if (page.isFooterSet()) {
                    // A page with a footer set is fetched again through getPageAtPosition before
                    // its export name is built.
                    page = this.pageSource.getPageAtPosition(((IntPoint) objectList.get(k)).x, ((IntPoint) objectList.get(k)).y, false);
                }
                // Each name is built against the last name that started a file, so only a change
                // from that name marks a break.
                String exportName = page.buildExportName(0x1000000, this.baseName, lastExportName);
                // This compares text, so a name equal in content to baseName is no file break.
                if (!OZ.isNullOrEmpty(exportName) && !exportName.equals(this.baseName)) {
                    lastExportName = exportName;
                    fileBreaks.set(k, true);
                } else {
                    fileBreaks.set(k, false);
                }
            }
        }
        fileBreaks.set(k, false);
        String currentExportName = "";
        StringMap borderLists = new StringMap();
        // Border merging runs only when the output is not movable; movable output gets empty
        // border lists per page.
        if (!this.context.getMovable()) {
            for (int pageNo = 0; pageNo < n; ++pageNo) {
                ReportPage page = this.pageSource.getPageFor((IntPoint) objectList.get(pageNo), false);
                if (page != null) {
                    StringMap borderIndex = new StringMap();
                    new ObjectList(ShapeComponent.class);
                    ObjectList borders = new ObjectList(ShapeComponent.class);
                    Object unusedShape = null;
                    ObjectList items = page.getItems();
                    int size = items.count();
                    for (int i = 0; i < size; ++i) {
                        ShapeComponent shapeComponent = (ShapeComponent) items.elementAt(i);
                        // Only printable CellShapes that ShapeExporter2 reports as shown, and that
                        // have a border style, contribute borders.
                        if (!shapeComponent.isNoPrint() && ShapeExporter2.isShownIn(shapeComponent, this.context) && shapeComponent instanceof CellShape) {
                            CellShape cell = (CellShape) shapeComponent;
                            if (cell != null) {
                                ShapeBounds borderStyle = cell.getBorderStyle();
                                if (borderStyle != null) {
                                    ShapeExporter2.addItem(borderIndex, borders, page, borderStyle, (CellShape) shapeComponent);
                                }
                            }
                        }
                    }
                    ShapeExporter2.layoutBoxes(borderIndex, borders);
                    // Keyed by the position in the selection (0..n-1), not by page number,
                    // matching the lookups by j in the export loop.
                    borderLists.put(pageNo, borders);
                }
            }
            // drop the first border of a following page when it continues the last border of the page before
            int index = 0;
            // The loop stops at n - 1 because each step pairs a page with a following page whose
            // border list is not empty.
            while (index < n - 1) {
                ReportPage page = this.pageSource.getPageFor((IntPoint) objectList.get(index), false);
                if (page == null) {
                    ++index;
                    continue;
                }
                ShapeComponent[] shapes = (ShapeComponent[]) page.getItems().toArray();
                ShapeComponent[] nextShapes = new ShapeComponent[0];
                ReportPage nextPage = null;
                int nextIndex = -1;
                int candidate = index + 1;
                // Finds the nearest later page with a non-empty border list; pages with none are
                // skipped over.
                while (candidate < n) {
                    if (borderLists.containsKey(candidate) && !((ObjectList) borderLists.get(candidate)).isEmpty()) {
                        nextIndex = candidate;
                        break;
                    } else {
                        ++candidate;
                    }
                }
                if (nextIndex == -1) {
                    ++index;
                } else {
                    // The shapes compared come from the page right after index, while the border
                    // lists come from nextIndex; the two are the same page unless border-less
                    // pages lie between.
                    if (this.pageSource.hasPage(((IntPoint) objectList.get(index + 1)).x, ((IntPoint) objectList.get(index + 1)).y, false)) {
                        nextPage = this.pageSource.getPageFor((IntPoint) objectList.get(index + 1), false);
                        nextShapes = (ShapeComponent[]) nextPage.getItems().toArray();
                    }
                    if (page != null && nextPage != null) {
                        new ObjectList(ShapeComponent.class);
                        new ObjectList(ShapeComponent.class);
                        if (borderLists.containsKey(index) && borderLists.containsKey(nextIndex)) {
                            ObjectList lastBorders = (ObjectList) borderLists.get(index);
                            ObjectList nextBorders = (ObjectList) borderLists.get(nextIndex);
                            if (!lastBorders.isEmpty() && !nextBorders.isEmpty()) {
                                ShapeComparator shapeComparator = new ShapeComparator();
                                // Sorting both pages' shapes with ShapeComparator puts the shape
                                // taken as last on this page and the one taken as first on the
                                // next at the array ends.
                                OZ.sortObjects(shapes, 0, shapes.length - 1, shapeComparator);
                                OZ.sortObjects(nextShapes, 0, nextShapes.length - 1, shapeComparator);
                                if (!lastBorders.isEmpty() && !nextBorders.isEmpty() && shapes.length != 0 && nextShapes.length != 0) {
                                    ShapeComponent lastShape = shapes[shapes.length - 1];
                                    ShapeComponent firstShape = nextShapes[0];
                                    Object lastRef = null;
                                    Object firstRef = null;
                                    if (lastShape instanceof CellShape && firstShape instanceof CellShape) {
                                        CellShape lastCell = (CellShape) lastShape;
                                        CellShape firstCell = (CellShape) firstShape;
                                        if (lastCell == null || firstCell == null) {
                                            continue;
                                        }
                                        ShapeBounds lastStyle = lastCell.getBorderStyle();
                                        ShapeBounds firstStyle = firstCell.getBorderStyle();
                                        if (lastStyle != null && firstStyle != null) {
                                            ShapeRegion lastBorder = (ShapeRegion) lastBorders.elementAt(lastBorders.count() - 1);
                                            ShapeRegion firstBorder = (ShapeRegion) nextBorders.elementAt(0);
                                            // The top byte of the index; since the last border's
                                            // top byte must be zero, equal layers means the next
                                            // page's first border must have a zero top byte as
                                            // well.
                                            int layer = (lastBorder.index & 0xFF000000) >> 24;
                                            int nextLayer = (firstBorder.index & 0xFF000000) >> 24;
                                            // Merges only when both borders cover the same row
                                            // range, the last one is selectable, and
                                            // ShapeExporter2.mergeInto accepts; the merged border
                                            // then stays on the earlier page.
                                            if ((lastBorder.index & 0xFF000000) == 0 && lastBorder.selectable && layer == nextLayer && lastBorder.minRow == firstBorder.minRow && lastBorder.maxRow == firstBorder.maxRow && ShapeExporter2.mergeInto(lastBorder, firstBorder, true, true)) {
                                                nextBorders.remove(0);
                                                // Stored back under nextIndex, the page the borders
                                                // were read from.
                                                borderLists.put(nextIndex, nextBorders);
                                                if (nextIndex == n - 1) {
                                                    break;
                                                }
                                                // Index is not advanced, so the same page is checked
                                                // again and further leading borders of the following
                                                // page can merge too; once that list is empty the
                                                // search moves past it.
                                                continue;
                                            }
                                        }
                                    }
                                }
                                ++index;
                                continue;
                            }
                            ++index;
                            continue;
                        }
                        ++index;
                    }
                }
            }
        }
        boolean lastPage = false;
        // Main export loop: each non-null page is compared to the previous layout, may open or
        // close a file, and is rendered by exportPage.
        for (int j = 0; j < n; ++j) {
            boolean firstPage = this.pageIndex == 1;
            // Outside single-file mode the final selected page ends the file; in single-file mode
            // it does so only when the controller's counter reports it is near the end.
            lastPage = j == n - 1 && (!this.singlePage || this.document.actionHandler.state.counter.isNearEnd());
            ReportPage page = this.pageSource.getPageFor((IntPoint) objectList.get(j), false);
            this.nextPos = null;
            if (j + 1 < n && this.pageSource.hasPage(((IntPoint) objectList.get(j + 1)).x, ((IntPoint) objectList.get(j + 1)).y, false)) {
                this.nextPos = this.pageSource.getPageState(false).getCell(((IntPoint) objectList.get(j + 1)).x, ((IntPoint) objectList.get(j + 1)).y).getLayout();
            }
            if (page != null) {
                page.refreshIfNeeded();
                boolean layoutChanged = false;
                compareLayout:
                {
                    if (this.previousPos != null) {
                        // A change in paper type or visibility, or in left or top margin, from the
                        // previously exported page starts a new page style in exportPage.
                        if (this.previousPos.getPaperType() != page.getLayout().getPaperType() || this.previousPos.isVisible() != page.getLayout().isVisible()) {
                            layoutChanged = true;
                            break compareLayout;
                        }
                        if (this.previousPos.getMargins().left != page.getLayout().getMargins().left || this.previousPos.getMargins().top != page.getLayout().getMargins().top) {
                            layoutChanged = true;
                        }
                    }
                }
                // When the following page starts a new file, this page is treated as last, so
                // exportPage writes the styles before the file closes.
                if (fileBreaks.get(j + 1)) {
                    lastPage = true;
                }
                try {
                    ObjectList pageBorders = new ObjectList(ShapeComponent.class);
                    if (!this.context.getMovable() && borderLists.containsKey(j)) {
                        pageBorders = (ObjectList) borderLists.get(j);
                    }
                    String exportName = page.buildExportName(0x1000000, this.baseName, currentExportName);
                    double width = page.getLayout().getPositionCopy().width;
                    double height = page.getLayout().getPositionCopy().height;
                    // A non-empty export name starts a file, except in single-file mode after the
                    // first exported page, where everything goes into one writer.
                    if (!OZ.isNullOrEmpty(exportName) && (!this.singlePage || this.pageIndex <= 1)) {
                        // Closes the open file first: pops its section, then saves under fname,
                        // which still holds the previous file's unique name, and records it in
                        // outputFiles.
                        if (this.writerOpen) {
                            this.writer.pop();
                            this.writer.clear();
                            this.writerOpen = false;
                            if (this.document.getExportStreams() != null) {
                                this.writer.writeFile(new VirtualFileOutputStream(this.directory + fname + this.extension, this.document.getExportStreams()));
                            } else {
                                this.writer.setFileName(this.directory + fname + this.extension);
                            }
                            this.writer = null;
                            this.outputFiles.add(this.directory + fname + this.extension);
                        }
                        this.imagePath = page.getPrintFileName(0x1000000);
                        if (!OZ.isNullOrEmpty(this.imagePath)) {
                            this.imagePath = this.imagePath.replace('\\', '/');
                        }
                        currentExportName = exportName;
                        // Sets up a new writer with paper size from computePageSize, an
                        // orientation label and the four margins, scaled by scale and rounded.
                        if (!this.writerOpen) {
                            if (this.writer == null) {
                                this.writer = new DocumentExporter();
                            }
                            this.pageWidth = page.getLayout().getPositionCopy().width;
                            this.pageHeight = page.getLayout().getPositionCopy().height;
                            this.writer.newSheet();
                            this.writer.setFileName(this.context.getFullPath() + this.extension);
                            this.writer.setHidden(this.context.getHidden());
                            this.writer.newStyle();
                            this.writerOpen = true;
                            StringRef widthRef = new StringRef(0);
                            StringRef heightRef = new StringRef(0);
                            this.computePageSize(page, widthRef, heightRef);
                            // An explicit orientation setting wins; with none, a page narrower
                            // than it is tall is labelled "WIDELY" and any other "NARROWLY".
                            if (OZ.compareIgnoreCase(this.context.getOrientation(), "landscape") == 0) {
                                this.writer.setStyleLabel("NARROWLY");
                            } else if (OZ.compareIgnoreCase(this.context.getOrientation(), "portrait") == 0) {
                                this.writer.setStyleLabel("WIDELY");
                            } else if (this.pageWidth < this.pageHeight) {
                                this.writer.setStyleLabel("WIDELY");
                            } else {
                                this.writer.setStyleLabel("NARROWLY");
                            }
                            this.writer.setStyleWidth(((Integer) widthRef.value).intValue());
                            this.writer.setStyleHeight(((Integer) heightRef.value).intValue());
                            int wval = (int) OZ.roundToLong(page.getLayout().getMargins().left * this.scale);
                            int hval = (int) OZ.roundToLong(page.getLayout().getMargins().right * this.scale);
                            int kval = (int) OZ.roundToLong(page.getLayout().getMargins().top * this.scale);
                            int mval = (int) OZ.roundToLong(page.getLayout().getMargins().bottom * this.scale);
                            this.writer.setStyleValue(1, wval);
                            this.writer.setStyleValue(2, hval);
                            this.writer.setStyleValue(3, kval);
                            this.writer.setStyleValue(4, mval);
                        }
                        // fname becomes a unique name for this file, tracked in usedNames, and is
                        // used when this file is later saved.
                        fname = page.uniqueFileName(exportName, usedNames, this.directory, 0x1000000);
                    }
                    // The page number passed is zero-based, taken from pageIndex, so it keeps
                    // counting across calls.
                    this.exportPage(page, pageEntries, boundsBox, layoutChanged, this.pageIndex - 1, firstPage, lastPage, pageBorders);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Object failedPages = null;
                    objectList.release();
                    Object failedShapes = null;
                    ErrorReporter.reportCodeDetail(1020090000, 1020090004, ErrorReporter.describe(ex));
                    this.writer.pop();
                    this.writer.pop();
                    this.writer.clear();
                    this.writerOpen = false;
                    return false;
                }
                // Only pages that exist update the previous layout and advance pageIndex.
                this.previousPos = page.getLayout();
                ++this.pageIndex;
            }
        }
        // Equivalent to !singlePage || lastPage: saves now unless a single-file export has more
        // pages to come.
        if (!this.singlePage || (this.singlePage && lastPage)) {
            try {
                final VirtualFile virtualFile = new VirtualFile(this.directory + fname + this.extension);
                // If an existing output file can't be deleted, the writer is dropped without
                // saving and the export fails.
                if (virtualFile.exists() && !virtualFile.delete()) {
                    ErrorReporter.reportCode(1020090000, 1020090003);
                    this.writerOpen = false;
                    this.writer = null;
                    return false;
                } else {
                    this.writer.pop();
                    this.writer.clear();
                    this.writerOpen = false;
                    if (this.document.getExportStreams() != null) {
                        this.writer.writeFile(new VirtualFileOutputStream(this.directory + fname + this.extension, this.document.getExportStreams()));
                    } else {
                        this.writer.setFileName(this.directory + fname + this.extension);
                    }
                }
                this.writer = null;
            } catch (Exception ex2) {
                ErrorReporter.reportCode(1020090000, 1020090003);
                this.writer = null;
                return false;
            }
            this.outputFiles.add(this.directory + fname + this.extension);
        } else if (this.outputFiles.length() == 0) {
            this.outputFiles.add(this.directory + fname + this.extension);
        }
        objectList.release();
        Object releasedPages = null;
        Object releasedShapes = null;
        return true;
    }

    /**
     * Lets one exporter carry on with new settings and pages while keeping its collections, writer
     * and counters.
     */
    public void updateContext(final HwpxSettings settings, final PageManager pageManager) {
        this.context = settings;
        this.pageSource = pageManager;
    }

    private void initCollections() {
        this.elementIdMap = new StringMap();
        this.elementKeyMap = new StringMap();
        this.elementList = new ObjectList(CharShape.class);
        this.paperState = new IdTable();
        this.cellStyleMap = new StringMap();
        this.cellStyles = new ObjectList(CellStyle.class);
        this.paraShapeMap = new StringMap();
        this.paraShapes = new ObjectList(ParaShape.class);
        this.textBuffer = new TextBuffer();
        this.extraTextBuffer = new TextBuffer();
        this.lookupMap = new StringMap();
        this.extraLookupMap = new StringMap();
    }

    /**
     * Maps are cleared and lists released before being nulled; afterwards any export call would
     * fail on the null collections.
     */
    private void clearCollections() {
        if (this.elementIdMap != null) {
            this.elementIdMap.clear();
            this.elementIdMap = null;
        }
        if (this.elementKeyMap != null) {
            this.elementKeyMap.clear();
            this.elementKeyMap = null;
        }
        if (this.elementList != null) {
            this.elementList.release();
            this.elementList = null;
        }
        if (this.paperState != null) {
            this.paperState = null;
        }
        if (this.cellStyleMap != null) {
            this.cellStyleMap.clear();
            this.cellStyleMap = null;
        }
        if (this.cellStyles != null) {
            this.cellStyles.release();
            this.cellStyles = null;
        }
        if (this.paraShapeMap != null) {
            this.paraShapeMap.clear();
            this.paraShapeMap = null;
        }
        if (this.paraShapes != null) {
            this.paraShapes.release();
            this.paraShapes = null;
        }
        if (this.lookupMap != null) {
            this.lookupMap = null;
        }
        if (this.extraLookupMap != null) {
            this.extraLookupMap = null;
        }
        this.textBuffer = null;
        this.extraTextBuffer = null;
    }

    /**
     * Renders one page into the open writer: a ShapeExporter built on the shared collections
     * collects the page's shapes and borders, then draws them inside a new chart level.
     */
    public void exportPage(final ReportPage page, final StringMap entries, final Counters boundsBox, boolean layoutChanged, final int pageNumber, final boolean firstPage, final boolean lastPage, final ObjectList borders) {
        this.pageWidth = page.getLayout().getPositionCopy().width;
        this.pageHeight = page.getLayout().getPositionCopy().height;
        this.currentPos = page.getLayout();
        ShapeExporter shapeExporter = new ShapeExporter(this.writer, page, this.context, this.outputFiles, entries, this.elementIdMap, this.elementKeyMap, this.paperState, this.elementList, boundsBox, this.document, this.cellStyleMap, this.cellStyles, this.paraShapeMap, this.paraShapes, this.currentPos, false, false, firstPage, lastPage, pageNumber);
        shapeExporter.collectShapes(borders);
        // On any page after the first, a changed layout closes the current section and opens a new
        // style with this page's size, label and margins.
        if (this.pageIndex - 1 != 0 && layoutChanged) {
            this.writer.pop();
            this.writer.newStyle();
            layoutChanged = true;
            StringRef widthRef = new StringRef(0);
            StringRef heightRef = new StringRef(0);
            this.computePageSize(page, widthRef, heightRef);
            if (OZ.compareIgnoreCase(this.context.getOrientation(), "landscape") == 0) {
                this.writer.setStyleLabel("NARROWLY");
            } else if (OZ.compareIgnoreCase(this.context.getOrientation(), "portrait") == 0) {
                this.writer.setStyleLabel("WIDELY");
            } else if (this.pageWidth < this.pageHeight) {
                this.writer.setStyleLabel("WIDELY");
            } else {
                this.writer.setStyleLabel("NARROWLY");
            }
            this.writer.setStyleWidth(((Integer) widthRef.value).intValue());
            this.writer.setStyleHeight(((Integer) heightRef.value).intValue());
            int wval = (int) OZ.roundToLong(this.currentPos.getMargins().left * this.scale);
            int hval = (int) OZ.roundToLong(this.currentPos.getMargins().right * this.scale);
            int kval = (int) OZ.roundToLong(this.currentPos.getMargins().top * this.scale);
            int mval = (int) OZ.roundToLong(this.currentPos.getMargins().bottom * this.scale);
            this.writer.setStyleValue(1, wval);
            this.writer.setStyleValue(2, hval);
            this.writer.setStyleValue(3, kval);
            this.writer.setStyleValue(4, mval);
        }
        // pageCounter counts sections, so it rises with each layout change passed in.
        if (layoutChanged) {
            ++this.pageCounter;
        }
        this.writer.newChart();
        shapeExporter.setSequence(0);
        shapeExporter.renderAll();
        this.writer.pop();
        this.currentPos = page.getLayout();
        // The last page of a file pops one more level, closing the section, and writes the
        // accumulated styles with the section count.
        if (lastPage) {
            this.writer.pop();
            shapeExporter.writeStyles(this.pageCounter);
        }
        shapeExporter = null;
    }

    /**
     * Writes the page width into the first ref and height into the second, as Integer values that
     * the callers unbox.
     */
    public void computePageSize(final ReportPage reportPage, final StringRef mutableRef, final StringRef mutableRef2) {
        int paperType = reportPage.getLayout().getPaperType();
        final int width = (int) reportPage.getLayout().getPositionCopy().width;
        final int height = (int) reportPage.getLayout().getPositionCopy().height;
        // The configured paper size overrides the page's own paper type; names are matched
        // ignoring case and any other name keeps the page's type.
        if (OZ.compareIgnoreCase(this.context.getPaperSize(), "A4") == 0) {
            paperType = 1;
        } else if (OZ.compareIgnoreCase(this.context.getPaperSize(), "A3") == 0) {
            paperType = 2;
        } else if (OZ.compareIgnoreCase(this.context.getPaperSize(), "A5") == 0) {
            paperType = 5;
        } else if (OZ.compareIgnoreCase(this.context.getPaperSize(), "B5") == 0) {
            paperType = 4;
        } else if (OZ.compareIgnoreCase(this.context.getPaperSize(), "LETTER") == 0) {
            paperType = 6;
        } else if (OZ.compareIgnoreCase(this.context.getPaperSize(), "LEGAL") == 0) {
            paperType = 8;
        }
        if (paperType == 1) {
            mutableRef.value = 59528;
            mutableRef2.value = 84188;
        } else if (paperType == 2) {
            mutableRef.value = 84188;
            mutableRef2.value = 119052;
        } else if (paperType == 5) {
            mutableRef.value = 41976;
            mutableRef2.value = 59528;
        } else if (paperType == 4) {
            mutableRef.value = 51592;
            mutableRef2.value = 72852;
        } else if (paperType == 6) {
            mutableRef.value = 61200;
            mutableRef2.value = 79200;
        } else if (paperType == 8) {
            mutableRef.value = 61200;
            mutableRef2.value = 100800;
        } else if (width > height) {
            mutableRef.value = (int) OZ.roundToLong(height * this.scale);
            mutableRef2.value = (int) OZ.roundToLong(width * this.scale);
        } else {
            mutableRef.value = (int) OZ.roundToLong(width * this.scale);
            mutableRef2.value = (int) OZ.roundToLong(height * this.scale);
        }
    }
}
