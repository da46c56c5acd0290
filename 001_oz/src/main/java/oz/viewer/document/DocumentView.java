/*
 * Holds one report's view state and drives how it is loaded, laid out, zoomed, saved to session
 * files and bound to form values. loadDocument builds or reuses a ReportLoader for each report
 * name and loads the main report into a new ShapeState. createLayoutEngine then gives that tree to
 * a PageManager (renderer), and renderDocument feeds it page data and starts rendering;
 * applyPageLayout, scalePageToFit and adjustShapes fit paper sizes, rotation and margins before
 * that. For the server session modes chosen by SessionState.current().exportMode, initDocument and
 * saveAll write gzip-compressed stream files and JSON under mainDir/docs/<saved index>, and load,
 * openDocument and the loadX methods read them back field by field in the same order.
 * computePageOffset, computeOffset and applyZoom turn page sizes, zoom percent and resolution into
 * the scrollable extent (offset) and the page origin (pageTransform).
 */
package oz.viewer.document;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.cache.shared.OzpArchive;
import oz.cframework.cp.client.OZDataManager;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.cache2.RepositoryAgent;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import game.client.util.AttributeTable;
import game.client.util.CJOZAttributeList;
import game.client.util.PdfDocumentCache;
import game.client.util.UserProfile;
import oz.viewer.control.PageNavigator;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.ReportLoader;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.print.PrintController;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.dialogs.ReportPanel;
import common.io.CJDataInputStream;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;
import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import app.core.EntryIterator;
import app.core.IntObjectMap;
import app.core.IntRef;
import oz.util.DateValue;
import oz.util.TextBuffer;
import app.client.shape.AttachedTextShape;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceField;
import app.client.shape.DateField;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.TextFieldShape;
import oz.client.shape.barcode.FilterShape;
import oz.viewer.export.ExportController;
import common.io.CJDataOutputStream;
import common.io.StreamException;
import java.io.BufferedOutputStream;
import java.util.zip.GZIPOutputStream;
import app.core.IntIterator;
import oz.util.form.AttributeMap;
import oz.viewer.report.ReportDocument;
import java.util.StringTokenizer;
import app.core.OZByteArray;
import oz.util.StringSplitter;
import oz.util.Tokenizer;
import app.core.BarcodeException;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.cache2.ResourcePath;
import oz.datamodule.NameValue;
import oz.datamodule.ParamList;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.params.ParamMap;
import oz.viewer.spool.SpoolSettings;
import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.ReportSettings;
import oz.viewer.layout.ReportLoader;
import java.util.Properties;
import javax.swing.JOptionPane;
import app.core.Bounds;
import oz.api.OZReportAPI;
import app.client.shape.ShapeLayout;
import oz.viewer.layout.PageItem;
import oz.viewer.resource.Messages;
import oz.viewer.util.NumberUtil;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import javax.swing.JComponent;
import app.ozd.ReportError;
import app.client.shape.TextShape;
import oz.util.LocaleFormats;
import oz.viewer.report.ViewerState;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.util.JsonObjectBuilder;
import oz.util.form.FormNode;
import oz.client.canvas.BaseCanvas;
import oz.client.cache.EntryManager;
import app.client.shape.MemoLabel;
import oz.viewer.console.PageToolbar;
import oz.viewer.util.DataUriPrefix;
import oz.viewer.util.ValidationFlags;
import app.core.IntList;
import app.client.shape.ChoiceShape;
import app.client.shape.ChoiceShape;
import app.client.shape.NumericUpDownShape;
import app.client.shape.ChoiceField;
import app.client.shape.ShapeTypes;
import oz.util.json.JSONObject;
import app.media.meta.MediaSet;
import app.media.meta.PageSizes;
import oz.viewer.layout.PageLayout;
import oz.viewer.settings2.OzdSettings;
import app.ozd.ReportData;

/**
 * One instance per report view. The constructors, the static load and setPendingResult are the
 * ways in; context must be set through setPendingResult or loadParameters before any load, layout
 * or zoom method runs, because those read it without a null check.
 */
public class DocumentView {
    /**
     * Gap in pixels between neighbouring pages, horizontally here and vertically in marginY;
     * setMargins switches both between 10 and 0, and computePageOffset and computeOffset divide
     * them by the pixel scale to turn them into page units.
     */
    private int marginX = 10;
    private int marginY = 10;
    public int selectedIndex = -1;
    public int scrollPosition = 0;
    public int currentPage2 = 0;

    /**
     * The loaded shape tree. It is assigned only in loadDocument and readState, so it stays null
     * until then, and methods that walk document.children need a successful load first.
     */
    private ShapeState document;
    /**
     * Settings of this report; null after both constructors until setPendingResult, load or
     * loadParameters supplies them.
     */
    private ViewerContext context;
    /**
     * Repository agent handed to every OZDataManager that getDataManager makes;
     * resetAttributeStore replaces it. It is a different object from repositoryAgent, which the
     * session files write and read.
     */
    private RepositoryAgent attributeStore = new RepositoryAgent();
    /**
     * OZDataManager per key, created lazily by getDataManager and emptied by resetAttributeStore.
     */
    private StringMap attrCache = new StringMap();
    public ReportController viewer;

    /**
     * Name/value map per report name, created on demand by getPageAttributes; the list form of
     * loadDocument fills it from "$OZ$" entries and saveReport clears it on the label path.
     */
    public StringMap attributes2 = new StringMap();
    /**
     * String values by key for getStringValue and putStringValue; the copy constructor copies its
     * entries into the new view.
     */
    private StringMap imageStore = new StringMap();
    /**
     * Lists of repository paths per key from getStringFactory; writeBlock fetches every path in
     * every list into repositoryAgent before that agent's cache is written.
     */
    private StringMap cachedBounds = new StringMap();

    /**
     * Screen dots per inch used in every pixel conversion (zoom/100 * resolution/72 * scale). It
     * is 72 after the plain constructor and is set from the tree's value or the screen by
     * applyDocumentSettings.
     */
    private int resolution;
    /**
     * Extra factor in all pixel conversions; nothing in this class changes it from 1.0.
     */
    private double scale;

    /**
     * The saved index. It names the docs/<n> folder that holds every session file of this view, is
     * written first by writeState, and is what getId, getReportIndex and getDocumentId return.
     */
    private int pageOffset = 0;

    /**
     * Render mode set by setRenderMode and returned by getRenderMode2; saveAll, refreshSelection,
     * collectMemos and the attachment page code use it to pick one layout out of a locked or
     * multi-layout page model.
     */
    private int pageIndex = 0;

    public boolean dirty = false;

    /**
     * Annotation archive, separate from ozpArchive, which is the .ozp the view was restored from.
     */
    private OzpArchive archive;

    /**
     * Snapshot of document that renderDocument takes before reloading, so applyPageLayout can copy
     * page sizes and rotation and loadView can hand over the previous document of the same name;
     * renderDocument nulls it once rendering has started.
     */
    private ShapeState currentShapes;
    /**
     * Margins chosen by the first layout pass of applyPageLayout; refreshSelection passes them to
     * adjustShapes through getPrintSettings2.
     */
    private Rect pageRect = new Rect();
    /**
     * Content scale that adjustShapes computes and starts from on its next call; applyPageLayout
     * and resetShapes set it back to 1.0.
     */
    private double scale2;
    /**
     * Flag returned by isEnabled. applyPageLayout sets it from whether the shapes fit a page
     * turned the other way and clears it in edit mode or for a ready tree; resetShapes clears it
     * too.
     */
    private boolean dirty2;
    /**
     * Load or layout failure flag, read through isLocked2. While it is set, computePageOffset,
     * computeOffset and createOverlay return without doing anything, and showLoadError clears it
     * again once the renderer is active.
     */
    private boolean failed;
    private String lastFile;

    /**
     * Layout engine. The first createLayoutEngine call creates it and later calls reset it for the
     * new tree; it is null until then, which getPageView, getPrintSettings and isPageDirty check
     * for.
     */
    private PageManager renderer;
    public Dimensions location = new Dimensions();
    /**
     * Page view this document paints into; both constructors bind it to this view.
     */
    private PageView currentPage;

    /**
     * ReportLoader per report name. loadDocument reconfigures an existing loader instead of making
     * a new one, and the copy constructor builds a new loader from each of the source's.
     */
    public StringMap attributes = new StringMap();
    public Dimensions offset = new Dimensions();
    private double dpi;

    private PageNavigator pageNavigator;
    /**
     * Report panel attached through addPage(ReportPanel); dispose hides it, removes it from its
     * parent and disposes it.
     */
    private ReportPanel dialog;
    private boolean busy = false;
    public boolean autoFit;
    public Object primaryTag;
    public Object secondaryTag;
    /**
     * Bound page data per report name. getPageData creates tables on demand, and a reload with
     * doLoad replays each table into its document through renderShape.
     */
    public StringMap pageTables;
    /**
     * Tables looked up by findPageData without creating entries; null after both constructors, in
     * which case findPageData returns null and writePageOptions records no enabled flag.
     */
    public StringMap sourceTables;
    private boolean showLayoutEditor;
    /**
     * Last-modified time copied into each new ShapeState by loadDocument; the copy constructor
     * carries it over.
     */
    private long timestamp;
    private String creatorToken, creatorLabel;

    /**
     * Page data bytes per session key that renderer.loadData receives. loadDocument rebuilds it on
     * reload, the list form of loadDocument fills it from entry data, and render puts its options
     * under one fixed key.
     */
    public StringMap attributes3 = new StringMap();
    public StringMap imageBytes = new StringMap();
    /**
     * Second argument of renderer.loadData and setOptions. A reload with doLoad clears it, the
     * list form of loadDocument takes it from redraw, and render sets it.
     */
    public boolean forceRefresh;
    /**
     * Zoom before the latest change; applyZoom compares the new zoom with it to label the Zoom
     * command as zoomin, zoomout or unchanged.
     */
    private double lastZoom;
    /**
     * Copy of hasUserParams from the last renderDocument; applyPageLayout uses it to re-rotate
     * pages on a later layout, and isRebuilding returns it.
     */
    private boolean fitToPage;
    /**
     * Whether every page shares the first page's size, orientation and margins. applyPageLayout
     * sets it for the first layout of document 0 and clears it when any layout differs;
     * refreshSelection only adjusts margins while it, or a modal child, holds.
     */
    public boolean changed;
    /** print stop asked for (progress dialog); the printers end the job at the next page */
    public volatile boolean cancelled;
    /**
     * UserProfile revision lists per report name from getTypeFactory; writePageOptions and
     * readPageOptions carry them in doc_4ozd.data.
     */
    public StringMap paramLists = new StringMap();
    /**
     * Boolean per report name from getFlag, false by default; writePageOptions writes one per
     * document and readPageOptions reads them back.
     */
    public StringMap booleanValues = new StringMap();
    /**
     * PDF cache that the copy constructor hands to the new view as the same object.
     */
    private PdfDocumentCache attributeList;

    /**
     * defaultName, docName, author and locale are caches behind getFileName, getFormatName,
     * getCharsetName and getLocale. The report settings fill them on first use, and readState
     * restores them from doc_init.data.
     */
    private String defaultName;
	private String docName;
	private String author;
	private String locale;

    /**
     * Cache of the schema version; -1 means getSchemaVersion has not read it yet.
     */
    private int pageIndex2;

    /**
     * Value stored by setPageDisplay and returned by getRenderMode.
     */
    private int pageCount;

    /**
     * Cache of the locked flag; while false, isLocked asks the report settings again.
     */
    private boolean loaded;
    
    public int activePage;

    /**
     * Raw attribute bytes per report name (getResourceBytes). loadAttributes parses an entry once
     * and then sets it to null.
     */
    public StringMap attributeSets = new StringMap();

    /**
     * Parsed attribute lists per report name, null until one is needed. setResourceBytes puts null
     * for a key so that loadAttributes parses the new bytes.
     */
    private StringMap attributeLists;

    public boolean pending = false;
    public boolean completed = false;
    public String labelText = "";
    public String captionText = "";
    public String noteText = "";
    private long lastTime;
    public String titleText = "";
    public String subtitleText = "";
    private int lastIndex;
    public OzpArchive extraArchive;
    public String extraText = "";
    /** global script and resource text, fetched once by the report loader and kept for the view */
    public String globalScript = "";
    public String globalResource = "";
    private String pathText;

    /**
     * Sets every field to its starting value and binds view to this document. context stays null,
     * so setPendingResult or loadParameters must run before any load.
     */
    public DocumentView(PageView view) {
        // the per-document page data a reload (loadDocument with doLoad) renders the shapes with
        pageTables = new StringMap();
        sourceTables = null;
        timestamp = 0L;
        showLayoutEditor = false;
        currentPage = view;
        currentPage.bindView(this);
        dirty2 = true;
        viewer = null;
        // Both names of the settings start null together.
        viewerContext = context = null;
        // 72 dots per inch until applyDocumentSettings sets the real value.
        resolution = 72;
        scale = 1.0;
        pageOffset = 0;
        pageIndex = 0;
        dirty = false;
        renderer = null;
        failed = false;
        scale2 = 1.0;
        lastFile = "";
        dpi = 100.0;
        defaultName = "";
        docName = "OZ";
        author = "";
        locale = "";
        // -1 marks the schema version as not read yet for getSchemaVersion.
        pageIndex2 = -1;
        loaded = false;
        pageCount = 0;
        offset.width = 0.0;
        offset.height = 0.0;
        // lastZoom 0 makes the first zoom change compare as zoomin.
        lastZoom = 0.0;
        fitToPage = false;
        changed = true;
        creatorToken = "#oz*CreatorValue=Init#oz*";
        creatorLabel = "#oz*CreatorValue=Init#oz*";
        attributeList = new PdfDocumentCache();
        activePage = -1;
        attributeLists = null;
        lastTime = 0L;
        lastIndex = -1;
        pathText = "";
    }

    // Copies the settings of another view; page state and the renderer start empty.
    public DocumentView(DocumentView source) {
        pageTables = new StringMap();
        sourceTables = null;
        timestamp = source.timestamp;
        showLayoutEditor = source.showLayoutEditor;
        dirty2 = source.dirty2;
        // A new page view is made here; the source's page view is not reused.
        currentPage = new PageView();
        currentPage.bindView(this);
        viewerContext = context = null;
        renderer = null;
        pageNavigator = null;
        failed = false;
        dialog = null;
        // A new ReportLoader is built from each of the source's loaders rather than sharing the
        // same objects.
        for (Map.Entry entry : (Set<Map.Entry>) source.attributes.entrySet()) {
            attributes.put(entry.getKey(), new ReportLoader((ReportLoader) entry.getValue()));
        }
        pageOffset = 0;
        pageIndex = 0;
        dirty = false;
        lastFile = source.lastFile;
        // The map is new but its entries come from the source.
        imageStore.putAll(source.imageStore);
        archive = null;
        dpi = source.dpi;
        autoFit = source.autoFit;
        scale2 = source.scale2;
        resolution = source.resolution;
        scale = 1.0;
        offset.width = 0.0;
        offset.height = 0.0;
        lastZoom = 0.0;
        fitToPage = false;
        changed = true;
        creatorToken = source.creatorToken;
        creatorLabel = source.creatorLabel;
        // The PDF cache is the same object the source holds.
        attributeList = source.attributeList;
        activePage = -1;
        attributeLists = null;
        lastTime = 0L;
        pathText = "";
    }

    /**
     * Releases the panel, cancels the shape tree, disposes the page view and clears the attribute
     * lists. Each step checks for null first, so a view that never loaded can be disposed too.
     */
    public void dispose()
    {
        if (dialog != null) {
            dialog.setVisible(false);

            if (dialog.getParent() != null)
                dialog.getParent().remove(dialog);

            dialog.dispose();
            dialog = null;
        }

        if (document != null) {
            // The cancel flag is set before reloadChildren is called.
            document.cancelled = true;
            document.reloadChildren();
        }

        if (currentPage != null) {
            currentPage.dispose();
        }

        if (attributeLists != null) {
            // Each parsed attribute list is cleared before the map is dropped.
            for (Iterator en = attributeLists.entrySet().iterator(); en.hasNext(); ) {
                CJOZAttributeList p = (CJOZAttributeList) ((Map.Entry) en.next()).getValue();
                p.clear();
            }

            attributeLists = null;
        }

        if (attributeSets != null) {
            attributeSets.clear();
        }
    }

    /**
     * Stores the render mode that getRenderMode2 returns and that several page-model lookups use
     * to pick a layout.
     */
    public void setRenderMode(int rm) {
        pageIndex = rm;
    }

    public int getRenderMode2() {
        return pageIndex;
    }

    public void setDirty(boolean b) {
        dirty = b;
    }

    /**
     * The saved index names the docs/<n> folder that every session file of this view is written to
     * and read from.
     */
    public void setSavedIndex(int n) {
        pageOffset = n;
    }

    public int getSavedIndex() {
        return pageOffset;
    }

    // Set by the controller: the first report of the list, the counter value the report was
    // numbered with, the failed loads before it and its selection in the report tree.
    public int sequenceNumber;
    private boolean firstReport;
    private boolean treeSelected;
    private int failedCount;

    public void setFirst(boolean first) { firstReport = first; }
    public void setValue(int value) { sequenceNumber = value; }
    public void setFailedCount(int count) { failedCount = count; }
    public void setSelected(boolean selected) { treeSelected = selected; }

    /**
     * Sets the settings under both names, context and viewerContext.
     */
    public void setPendingResult(ViewerContext restoredResult) {
        viewerContext = context = restoredResult;
    }

    /**
     * Returns the settings and clears both fields, leaving the view without settings until they
     * are set again.
     */
    public ViewerContext takePendingResult() {
        ViewerContext pending = context;
        viewerContext = context = null;
        return pending;
    }

    /**
     * Attaches this view to a controller: records it, takes a page slot, attaches the session to
     * it and gives attributeStore the controller's applet and access id. An already loaded tree
     * also gets the controller's client as its renderer's loader.
     */
    public void renderFromCommand(ReportController viewer) {
        this.viewer = viewer;
        this.viewer.assignPageSlot(this);

        getSession().attachContext(this.viewer);
        attributeStore.setApplet(this.viewer.applet);
        attributeStore.setAccessId(this.viewer.getSettings().getOptions().getAccessId());

        if (document != null) {
            document.renderer.setLoader(this.viewer.getClient());
        }
    }

    public PageView getSession() {
        return currentPage;
    }

    /** the view the pages are painted in */
    public PageView getCanvas() {
        return currentPage;
    }

    public ShapeState getLayer() {
        return document;
    }

    public RepositoryAgent getRepositoryAgent() {
        return attributeStore;
    }

    /**
     * Returns the manager for key, creating one bound to the current attributeStore on first use.
     * resetAttributeStore clears this cache, so managers made afterwards bind to the new agent.
     */
    public OZDataManager getDataManager(String key) {
        if (!attrCache.containsKey(key)) {
            OZDataManager p = new OZDataManager();
            p.setRepositoryAgent(attributeStore);
            attrCache.put(key, p);
            return p;
        }

        return (OZDataManager) attrCache.get(key);
    }

    /**
     * Creates a table for an unknown key, so it returns null only while pageTables is null.
     */
    public AttributeTable getPageData(String key) {
        if (pageTables == null) return null;

        if (!pageTables.containsKey(key)) {
            AttributeTable p = new AttributeTable();
            pageTables.put(key, p);
            return p;
        }

        return (AttributeTable) pageTables.get(key);
    }
    
    /**
     * Lookup only: unlike getPageData it never creates an entry.
     */
    public AttributeTable findPageData(String key) {
        if (sourceTables == null) return null;

        if (!sourceTables.containsKey(key)) return null;

        return (AttributeTable) sourceTables.get(key);
    }

    /**
     * Revision list for key, created empty on first use. addRevision appends to it, and
     * loadDocument checks whether its last entry was created at the tree's start time.
     */
    public ObjectList getTypeFactory(String key) {
        if (!paramLists.containsKey(key)) {
            ObjectList p = new ObjectList(UserProfile.class);
            paramLists.put(key, p);
            return p;
        }

        return (ObjectList) paramLists.get(key);
    }

    /**
     * An unknown key is stored as false before returning, so the key exists when writePageOptions
     * runs later.
     */
    public boolean getFlag(String key) {
        if (!booleanValues.containsKey(key)) {
            booleanValues.put(key, false);
            return false;
        }

        return (Boolean) booleanValues.get(key);
    }

    public PageManager getRenderer() {
        return renderer;
    }

    /**
     * Null until a layout engine exists; the flag is passed through to getPageState.
     */
    public PageModel getPageView(boolean x) {
        if (renderer == null) return null;

        return renderer.getPageState(x);
    }

    /**
     * Returns an empty string, not null, for an unknown key.
     */
    public String getStringValue(String key) {
        if (!imageStore.containsKey(key)) return "";

        return (String) imageStore.get(key);
    }

    public void putStringValue(String key, String value) {
        imageStore.put(key, value);
    }

    /**
     * List of repository paths for key, created on first use; writeBlock walks every such list.
     */
    public ObjectList getStringFactory(String key) {
        if (!cachedBounds.containsKey(key)) {
            ObjectList p = new ObjectList(String.class);
            cachedBounds.put(key, p);
            return p;
        }

        return (ObjectList) cachedBounds.get(key);
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int n) {
        resolution = n;
    }

    public double getScale() {
        return scale;
    }

    public ViewerContext peekPendingResult() {
        return context;
    }

    // Names other code reads the report's settings and ids by.
    public ViewerContext getOptions() { return context; }
    public ViewerSettings viewOptions() { return context.getViewOptions(); }
    public oz.viewer.options.EFormOptions formSettings() { return context.getFormOptions(); }
    /** set while an export of all reports waits for the rendering to end */
    private boolean exportPending;
    public boolean isExportPending() { return exportPending; }
    /** refreshed: the report ran again since it was opened; skipped: left out of the multi-report print; closed: its tab was closed */
    public boolean refreshed, skipped;
    public boolean isRefreshed() { return refreshed; }
    public boolean isSkipped() { return skipped; }
    public boolean isClosed() { return closed; }
    public void setExportPending(boolean pending) { exportPending = pending; }
    /** the report the messages name: its report name, or its display name when not full */
    public String getOwner(boolean full) { return full ? context.getReportName() : context.getDisplayName(); }
    /** repaints an attached text after its content changed */
    public void requestUpdate(AttachedTextShape shape) { if (getSession() != null) getSession().onShapeChanged(shape, 15); }
    /** the node at the dotted path in the input JSON of the document's report; null when absent */
    public FormNode resolveInputJson(ShapeDocument doc, String path) { return findJson(context.getReportSettings(doc.docKey).getSearchText(), path); }
    /** text of the e-form data value at the dotted path; null when absent */
    public Object resolveFormData(ShapeDocument doc, String path) {
        FormNode n = findJson(context.getReportSettings(doc.docKey).getEFormData(), path);
        return n == null ? null : n.getText();
    }
    /**
     * Parses json on every call and walks the dotted path only when the root is type 1, the type
     * that is cast to AttributeMap; path "a.b" is searched as {"a","b"} from index 0. Any parse
     * error, empty text or empty path gives null.
     */
    private static FormNode findJson(String json, String path) {
        if (OZ.isNullOrEmptyText(json) || OZ.isNullOrEmptyText(path)) return null;
        try {
            FormNode root = new oz.util.form.FormParser(json).parse();
            return root.getType() == 1 ? ((AttributeMap) root).findNode(path.split("\\."), 0) : null;
        } catch (Throwable e) { return null; }
    }
    /** saves the current state of each report as a revision with the given title, author and comment */
    public void addRevision(String title, String author, String comment) throws IOException {
        for (int i = 0; i < document.children.size(); i++) {
            ShapeDocument doc = (ShapeDocument) document.children.get(i);
            // Each document's pager state is written to a byte buffer and a new UserProfile is
            // read from those bytes, so the revision is built from the serialized state rather
            // than from the pager object.
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            CJDataOutputStream out = new CJDataOutputStream(bytes);
            doc.getPager().write(out, Integer.MAX_VALUE);
            out.flush();
            UserProfile p = new UserProfile(new CJDataInputStream(bytes.toByteArray()), Integer.MAX_VALUE);
            p.title = title; p.author = author; p.summary = comment;
            // The revision is stamped with the current time in milliseconds.
            p.updatedTime = System.currentTimeMillis();
            getTypeFactory(doc.docKey).add(p);
        }
    }
    /** field texts given for binding cells ("label,field" to text), per document name */
    private final StringMap bindingTexts = new StringMap();
    /**
     * Map for docName, created empty on first use.
     */
    public StringMap getBindings(String docName) {
        StringMap m = (StringMap) bindingTexts.get(docName);
        if (m == null) { m = new StringMap(); bindingTexts.put(docName, m); }
        return m;
    }
    /** told when a page formula changes shapes; null when nobody listens */
    private oz.client.action.listener.FormulaListener formulaListener;
    public oz.client.action.listener.FormulaListener getFormulaListener() { return formulaListener; }
    public void setFormulaListener(oz.client.action.listener.FormulaListener l) { formulaListener = l; }
    /** page formulas set so far, per document name */
    private final StringMap formulaLists = new StringMap();
    /**
     * Formula list for docName, created empty on first use.
     */
    public ObjectList getFormulas(String docName) {
        ObjectList l = (ObjectList) formulaLists.get(docName);
        if (l == null) { l = new ObjectList(Object.class); formulaLists.put(docName, l); }
        return l;
    }
    public ViewerContext getReportInfo() { return context; }
    public ViewerContext getInfo() { return context; }
    public ViewerContext getReport() { return context; }
    public ViewerContext getRepository() { return context; }
    /**
     * getId, getReportIndex and getDocumentId all return the saved index.
     */
    public int getId() { return pageOffset; }
    public int getReportIndex() { return pageOffset; }
    public int getDocumentId() { return pageOffset; }
    /**
     * Hidden is stored in autoFit; initDocument writes it as the "hidden" flag in doc_init.json,
     * and writeState writes it as the second field.
     */
    public boolean isHidden() { return isAutoFit(); }
    public void setHidden(boolean hidden) { setAutoFit(hidden); }
    /** the view the document is shown in; it holds the print controller of a running print */
    public PageView getPrintState() { return getSession(); }
    public boolean startPrint(PrintController controller) { return printWith(controller); }
    /**
     * exports the document to path through exporter without asking (the silent save); in the frame
     * mode 1048592 (html5svgviewer newframe, where ExportController.export does nothing) the export
     * is the frame's page task: openDocument lays the pages out afresh and writes docs/N; above
     * 2097152 (the page requests) openDocument reads the pages back from docs/N and exports them
     */
    public void runExport(ExportController exporter, String path) { exporter.outputPath = path; if (SessionState.current().exportMode == 1048592 || SessionState.current().exportMode > 2097152) { tryCreateLayout(); openDocument(exporter, OZReportAPI.isAPI()); return; } exporter.exportDefault(); }
    /** loads the document again with the given filters and parameters (see loadDocument) */
    public boolean loadData(boolean useTemplate, boolean standard, boolean forceImmediate, boolean doLoad, StringMap formAttribs, StringMap attribs, StringMap params) throws IOException {
        return loadDocument(useTemplate, standard, forceImmediate, doLoad, formAttribs, attribs, params);
    }
    /**
     * Another name for loadDocument, with the same arguments in the same order.
     */
    public boolean bind(boolean useTemplate, boolean standard, boolean forceImmediate, boolean doLoad, StringMap formAttribs, StringMap attribs, StringMap params) throws IOException {
        return loadDocument(useTemplate, standard, forceImmediate, doLoad, formAttribs, attribs, params);
    }
    /** the navigator createOverlay makes (dataBinder, the same as getOverlay) */
    public PageNavigator getNavigator() { if (dataBinder == null) createOverlay(); return dataBinder; }
    public PageNavigator getToolbar() { return dataBinder; }
    public PageView getPanel() { return currentPage; }
    public ViewerContext getDocument() { return context; }
    public ViewerContext getSettings() { return context; }
    public ViewerContext getPageInfo() { return context; }
    public ViewerContext getContext() { return context; }
    /**
     * Lock handed out by getLock; no method in this class takes it.
     */
    private final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();
    /** held while the controller scans or clears the report's pages */
    public java.util.concurrent.locks.Lock getLock() { return lock; }
    /** the controller's load: renderDocument (load the report, then start rendering its pages) */
    public boolean load(boolean ff, boolean force, StringMap ifModules, boolean hasUserParams, boolean pdfRequest, StringMap pageFilters) throws IOException {
        return renderDocument(ff, force, ifModules, hasUserParams, pdfRequest, pageFilters);
    }
    public String getDisplayName() { return context.getDisplayName(); }
    public PageManager getPageManager() { return getRenderer(); }
    public PageView getMainPageView() { return getSession(); }
    public void close() { dispose(); }
    public oz.viewer.settings2.ReportSettings getForm() { return context.getReportSettings(""); }
    public PageModel getPageModel(boolean x) { return getPageView(x); }
    public void release() { dispose(); }
    public int getStatus() { return status; }
    /** marks the document for the batch export that follows (frame export) */
    public void prepareExport() { setExportPending(true); }
    public void refresh() { refreshView(); }
    /** loads and renders the whole document in one call: renderDocument with a forced load and no extra filters */
    public boolean loadAll() {
        // An IOException is rethrown unchecked as ReportableException.
        try { return renderDocument(false, true, new StringMap(), false, false, new StringMap()); }
        catch (IOException e) { throw new ReportableException(e); }
    }
    /** the view mode of the options becomes the document's */
    public void applyOptions(oz.viewer.settings2.ViewerSettings options) { if (options != null) setViewMode(options.getViewMode()); }
    /** view mode and layout option go to the renderer; relayout lays the pages out again */
    public void refreshView(int viewMode, boolean relayout, int viewOption) {
        if (getRenderer() != null) getRenderer().setLayout(viewMode, viewOption);
        setViewMode(viewMode);
        if (relayout) refreshView();
    }
    /** the pages are dropped before the rebind snapshot is read back */
    public void prepareRebind() { if (getRenderer() != null) getRenderer().resetState(false); }
    /** the view is not painted between beginUpdate and endUpdate */
    public void beginUpdate() { if (getSession() != null) getSession().setRefreshing(true); }
    public void endUpdate() { if (getSession() != null) { getSession().setRefreshing(false); getSession().requestRepaint(); } }
    /** the view while an input on it is being edited, else null */
    public PageView getEditSession() { PageView v = getSession(); return v != null && v.getCurrentInput() != null ? v : null; }
    /** told before the document is reloaded */
    public interface ReloadListener { void beforeReload(DocumentView document); }
    private ReloadListener reloadListener;
    public ReloadListener getReloadListener() { return reloadListener; }
    public void setReloadListener(ReloadListener listener) { reloadListener = listener; }
    public double zoomPercent() { return getZoom(); }
    public int dpi() { return getResolution(); }

    /** the report archive (.ozp) this view was restored from, null when none */
    public OzpArchive getArchive() {
        return ozpArchive;
    }

    /**
     * Annotation archive; createAnnotationSet replaces any existing one with a new empty archive.
     */
    public OzpArchive getAnnotationSet() {
        return archive;
    }

    public OzpArchive createAnnotationSet() {
        archive = new OzpArchive();
        return archive;
    }

    public void setAnnotationSet(OzpArchive farchive) {
        archive = farchive;
    }

    public Rect getPrintSettings2() {
        return pageRect;
    }

    /**
     * Stores a new Rect built from ff rather than ff itself.
     */
    public void setPrintSettings(Rect ff) {
        pageRect = new Rect(ff);
    }

    public double getZoomFactor() {
        return scale2;
    }

    public boolean isEnabled() {
        return dirty2;
    }

    public PdfDocumentCache getPdfCache() { return attributeList; }

    public boolean isLocked2() {
        return failed;
    }

    public void setLocked(boolean failed) {
        this.failed = failed;
    }

	/**
	 * Inserts a new Dimensions built from location at position n of the client list. When the list
	 * is empty it first adds one, so an empty list with n 0 ends with two entries equal to
	 * location.
	 */
	public void addShapeEntry(ShapeDocument shapeDoc, int n, Dimensions location) {
		if (shapeDoc.clientList.size() == 0) shapeDoc.clientList.add(new Dimensions(location));

		shapeDoc.clientList.insert(n, new Dimensions(location));
	}

    /**
     * Rotated flag of the first layout of the first document; false when there are no documents or
     * no flags yet.
     */
    public boolean isFirstPageEnabled() {
        if (document.children.size() < 1) return false;

        ShapeDocument shapeDoc = (ShapeDocument) document.children.elementAt(0);

        if (shapeDoc.rotatedFlags.sizeOf() < 1) return false;

        return shapeDoc.rotatedFlags.get(0);
    }

    public boolean isRebuilding() {
        return fitToPage;
    }

    /**
     * Loads the report through loadDocument, applies the options zoom, then hands page data to the
     * renderer and starts rendering; returns false when the load, the render or the error check
     * fails. ff first resets the per-layout size, scale and rotation lists. force is passed on as
     * standardFOA2 and also stops the auto-print command. hasUserParams clears selections and sets
     * fitToPage.
     */
    public boolean renderDocument(boolean ff, boolean force, StringMap ifModules, boolean hasUserParams, boolean pdfRequest, StringMap pageFilters) throws IOException {
        // Above this mode the document is restored from the session's docs directory (the page
        // request of the html5svgviewer frame), so nothing is loaded or rendered here; it only
        // gets the layout engine its saved pages are read into (openDocument).
        if (SessionState.current().exportMode > 2097152) {
            return tryCreateLayout();
        }

        // Global mode 3 writes the user-defined parameters to the debug log, with each "$oz$"
        // marker turned into a line break.
        if (peekPendingResult().getGlobalOptions().getMode() == 3) {
            OZ.SEND_DEBUG("--------------------------------------------------------------------");
            OZ.SEND_DEBUG("User Defined Parameters");
            OZ.SEND_DEBUG("");

            String userParams = OZ.replaceText(peekPendingResult().getReportSettings().getSourceText(), "$oz$", "\r\n");
            OZ.SEND_DEBUG("\r\n" + userParams);
            OZ.SEND_DEBUG("--------------------------------------------------------------------");
        }

        // ff requests a full reset before the shape state is snapshotted into currentShapes.
        // a fresh view has no shape state yet, so there is nothing to reset
        if (ff && document != null) resetShapes();

        // currentShapes is the previous tree for applyPageLayout and loadView; it is null on the
        // first load.
        currentShapes = document;

        // With user parameters, selections are cleared in every report's view in print or preview
        // mode, and otherwise only in this view.
        if (hasUserParams) {
            if (viewer.getSettings().getOptions().isPrintMode() || viewer.getSettings().getOptions().isPreview()) {
                int fnp = viewer.getPageCount();
                for (int q = 0; q < fnp; q++) {
                    viewer.getReport(q).getSession().clearSelection();
                }
            } else {
                currentPage.clearSelection();
            }
        }

        fitToPage = hasUserParams;

        // Data filter of each current document keyed by its name; loadDocument gives each entry to
        // that report's loader as its form attributes.
        StringMap docFilters = new StringMap();

        if (currentShapes != null) {
            for (int i = 0; i < currentShapes.children.size(); i++) {
                ShapeDocument shapes = (ShapeDocument) currentShapes.children.elementAt(i);
                docFilters.put(shapes.docKey, shapes.dataFilter);
            }
        }

        // The arguments map ff to useTemplate, force to standardFOA2, hasUserParams to
        // forceImmediate, pdfRequest to doLoad, and docFilters, pageFilters and ifModules to the
        // form attribute, attribute and parameter maps.
        if (!loadDocument(ff, force, hasUserParams, pdfRequest, docFilters, pageFilters, ifModules)) {
            return false;
        }

        // the zoom of the options (viewer.zoom, 100 by default); the layout flags are no zoom
        mapPageMode((int) OZ.roundToLong(context.getViewerOptions().getZoom()));

        // When the first document has parameter definitions and the controller does not allow
        // interaction with this view, page info is refreshed before rendering starts.
        if ((((ShapeDocument) document.children.get(0)).getParamDefs().size() > 0) &&
                !viewer.canInteract(this)) {
            viewer.refreshPageInfo(this);
        }

        try {
            // attributes3 holds the page data bytes that loadDocument collected; forceRefresh was
            // cleared there when a reload ran.
            renderer.loadData(attributes3, forceRefresh);

            // A non-paged viewer always starts with false; a paged one passes true only when it is
            // printable, not in preview, and the tree is not validated.
            if (!context.getViewerOptions().isPaged())
                renderer.startRender(false);
            else
                renderer.startRender(
                        context.getViewerOptions().isPrintable() && !context.getViewerOptions().isPreview() &&
                                !document.isValidated()
                );
        } catch (Throwable error) {
            // Any throwable while loading data or starting the render is reported and ends the
            // load with false.
            ReportableException.printStackTrace_Debug(error);
            ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(error), context.getViewerOptions());
            return false;
        }

        // Timers of every document are stopped once rendering has started.
        for (int i = 0; i < document.children.size(); i++) {
            ((ShapeDocument) document.children.get(i)).stopTimer();
        }

        // showLoadError sets failed when the renderer holds no active report, and the next check
        // turns that into false.
        showLoadError();

        if (isLocked2()) {
			return false;
		}

        viewer.refreshPageInfo(this); // refreshCurrent reruns the report (its load comes back here)

        // The previous tree is no longer needed once rendering started.
        currentShapes = null;

        // Auto print enqueues command 2126 for this view, except in a forced load or when
        // interaction with the view is allowed.
        if (peekPendingResult().getViewerOptions().isAutoPrint() && !viewer.canInteract(this) && !force) {
            viewer.enqueueCommand(2126, this, Boolean.valueOf(true));
        }

        return true;
    }

    /**
     * Prints through the renderer. A ReportableException is reported and gives false; after a
     * normal print, showLoadError can still mark the view failed and return false.
     */
    public boolean printWith(PrintController controller) {
		try {
			renderer.printWith(controller);
		} catch (ReportableException error) {
			ReportableException.printStackTrace_Debug(error);
			ErrorReporter.reportCodeSource(1020070000, 1020070003,
					ErrorReporter.describe(error), context.getViewerOptions());
			return false;
		}

        showLoadError();

		if(isLocked2()) return false;
		
	    return true;
	}

    /**
     * Page origin in page units, written by computeOffset from the alignment options and the
     * viewport.
     */
    public Point2 pageTransform = new Point2();
    /**
     * Navigator made by createOverlay; it stays as it was while the view is failed and is null
     * before the first overlay.
     */
    private PageNavigator dataBinder;

    public Object payload;
    public Object context2;
    public StringMap bindingMap;
    public boolean focused = false;
    /**
     * author2 holds the image error detail, comment the script error detail, and keywords the last
     * detail of either; writeEditState saves keywords.
     */
    public String author2 = "";
    public String comment = "";
    public String keywords = "";

    /**
     * Restores or produces the pages of this view for one server request, choosing the path from
     * SessionState.current().exportMode, and exports through symbols when that path is done.
     * inline is passed to startPageTask. Returns false when the layout path fails. Read errors are
     * thrown as ReportableException, Errors as they are, and a shown script error under the "all"
     * error display as BarcodeException.
     */
    public boolean openDocument(ExportController symbols, boolean inline) {
        String str = "";
        // 0x1010 is 4112, so this path needs both bits 0x1000 and 0x10 set and no bit of 0xf00.
        // Only the page named by SessionState.current().pageIndex is restored and exported.
        if ((SessionState.current().exportMode & 0x1010) == 4112 && (SessionState.current().exportMode & 0xf00) == 0) {
            // Restore a single page from its saved page info
            ObjectList pages = new ObjectList(ReportPage.class);
            CJDataInputStream stream = null;
            int visibleCount = 0;
            try {
                // In mode 2101264 the end-page file is not read, and the page reloads with -1 as
                // its end state.
                boolean skipEndInfo = SessionState.current().exportMode == 2101264;
                // Page files are spread over folders of 1000 pages: page 2345 is read from
                // ingpageinfo/2/2345.data.
                String infoDir = SessionState.current().mainDir + "/docs/" + getSavedIndex() + "/ingpageinfo/" + Integer.toString(SessionState.current().pageIndex / 1000);
                stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(infoDir + "/"
                        + SessionState.current().pageIndex + ".data"))));
                // Each page file starts with its own format version, which loadPage receives.
                int version = stream.readInt();
                ReportPage loadPage = ReportPage.loadPage(SessionState.current().pageIndex, this.renderer.getReport(), stream, version, skipEndInfo);
                // The first stream is closed and nulled before the second opens, so the finally
                // block closes only the one still open.
                stream.close();
                stream = null;
                // Pages read back from files are marked detached, in this path and in the full
                // restore below.
                loadPage.setDetached(true);
                if (skipEndInfo) {
                    loadPage.reloadPage(-1, true, true);
                } else {
                    String endInfoDir = SessionState.current().mainDir + "/docs/" + getSavedIndex() + "/endpageinfo/" + Integer.toString(SessionState.current().pageIndex / 1000);
                    stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(endInfoDir
                            + "/" + SessionState.current().pageIndex + ".data"))));
                    int endVersion = stream.readInt();
                    // The end file holds its version, the end state int and then the page
                    // settings; the flag returned by readPageSettings goes to reloadPage.
                    loadPage.reloadPage(stream.readInt(), true, loadPage.readPageSettings(stream, endVersion));
                }
                pages.add(loadPage);
                if (!loadPage.isHidden()) visibleCount++;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new ReportableException(e);
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (Throwable ignored) {
                }
            }
            // visibleCount is 1 unless the page is hidden.
            this.renderer.appendPages(pages, visibleCount);
            this.renderer.getPageState(false).refresh();
            symbols.exportDefault();
            return true;
        }
        // 0x402000 is 4202496. This path runs unless both of those bits are set, and only with no
        // bit of 0xf00; the renderer's page task lays the pages out now.
        if ((SessionState.current().exportMode & 0x402000) != 4202496 && (SessionState.current().exportMode & 0xf00) == 0) {
            // Mode 1048592 first creates the docs folder and the init files that the page task
            // writes into.
            if (SessionState.current().exportMode == 1048592) initDocument();
            try {
                this.renderer.startPageTask(symbols, inline);
            } catch (ReportableException e) {
                ReportableException.printStackTrace_Debug(e);
                ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(e), this.context.getViewerOptions());
                return false;
            }
            showLoadError();
            // The same mode writes the end files afterwards, unless the view options are silent.
            if (SessionState.current().exportMode == 1048592 && !this.viewer.getSettings().getViewOptions().isSilent()) saveAll();
            return !isLocked2();
        }
        // The remaining modes read the whole document back from docs/<saved index>: first
        // doc_end.data as saveAll wrote it, then every page.
        CJDataInputStream stream = null;
        int pageCount;
        try {
            stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(
                    new VirtualFileInputStream(SessionState.current().mainDir + "/docs/" + getSavedIndex() + "/doc_end.data"))));
            int version = stream.readInt();
            // Field order matches saveAll: version, edit state, the int saveAll writes from the
            // page state (read as the page count for the loop below), the pages, and, above
            // version 1003, the fallback font table. saveAll writes 1004, so the table is read.
            readEditState(stream, version);
            pageCount = stream.readInt();
            this.renderer.readPages(stream, version);
            if (version > 1003) {
                int fontCount = stream.readInt();
                for (int i = 0; i < fontCount; i++) {
                    int fontId = stream.readInt();
                    String fontName = stream.readString();
                    this.document.fallbackFonts.put(fontId, fontName);
                }
            }
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new ReportableException(e);
        } finally {
            try {
                if (stream != null) stream.close();
                stream = null;
            } catch (Throwable ignored) {
            }
        }
        // Any bit in 0xf00 restores form state. With the value 256 there, only validateAll and
        // attachAll run; every other value also reads doc data, startup and params and starts and
        // resumes the children, and 1024 additionally reloads the repository cache.
        if ((SessionState.current().exportMode & 0xf00) != 0) {
            this.document.validateAll();
            this.document.attachAll();
            if ((SessionState.current().exportMode & 0xf00) != 256) {
                loadDocData();
                loadStartup();
                loadParams();
                this.document.startAll();
                this.document.resumeAll();
            }
            if ((SessionState.current().exportMode & 0xf00) == 1024) loadRepository();
        }
        // Binding applies only when all of 0x400000, 0x1000 and 0x100 are set; otherwise pages are
        // only read and exported.
        boolean applyBinding = (SessionState.current().exportMode & 0x401100) == 4198656;
        int endPageState = 0;
        int visibleCount = 0;
        ObjectList pages = new ObjectList(ReportPage.class);
        for (int pageNo = 0; pageNo < pageCount; pageNo++) {
            try {
                String infoDir = SessionState.current().mainDir + "/docs/" + getSavedIndex() + "/ingpageinfo/" + Integer.toString(pageNo / 1000);
                stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(infoDir
                        + "/" + pageNo + ".data"))));
                int pageVersion = stream.readInt();
                ReportPage loadPage = ReportPage.loadPage(pageNo, this.renderer.getReport(), stream, pageVersion, false);
                stream.close();
                stream = null;
                loadPage.setDetached(true);
                String endInfoDir = SessionState.current().mainDir + "/docs/" + getSavedIndex() + "/endpageinfo/" + Integer.toString(pageNo / 1000);
                stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(endInfoDir
                        + "/" + pageNo + ".data"))));
                int endVersion = stream.readInt();
                // endPageState keeps the last page's value; the binding step writes modified pages
                // with it.
                endPageState = stream.readInt();
                boolean readPageSettings = loadPage.readPageSettings(stream, endVersion);
                if (applyBinding) {
                    loadPage.reloadPage(endPageState, true, readPageSettings);
                }
                pages.add(loadPage);
                if (!loadPage.isHidden()) visibleCount++;
                // Pages reach the renderer one group at a time: when a page's index in its group
                // plus 1 equals the group's page count, the collected list is appended and a new
                // list started, except after the last page.
                if (loadPage.getIndexInGroup() + 1 == loadPage.getGroupPageCount()) {
                    this.renderer.appendPages(pages, visibleCount);
                    if (pageNo == pageCount - 1) {
                        pages = null;
                    } else {
                        pages = new ObjectList(ReportPage.class);
                    }
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new ReportableException(e);
            } finally {
                try {
                    if (stream != null) stream.close();
                    stream = null;
                } catch (Throwable ignored) {
                }
            }
        }
        // With the error display option set to "all", a shown script error aborts loading as a
        // BarcodeException instead of returning.
        if (OZ.compareIgnoreCase(peekPendingResult().getOptions().getErrorDisplay(), "all") == 0 && getScriptErrorShown())
            throw new BarcodeException(getScriptErrorMessage(true));
        this.renderer.getPageState(false).refresh();
        // Without binding, the pages read are exported unless silent, and the request ends here.
        if (!applyBinding) {
            if (!this.viewer.getSettings().getViewOptions().isSilent()) symbols.exportDefault();
            return true;
        }
        // Apply the bound value to the target component and collect the affected pages
        String docDir = SessionState.current().mainDir + "/docs/" + getSavedIndex();
        IntObjectMap intObjectMap = new IntObjectMap();
        String targetName = SessionState.current().targetName;
        String targetValue = SessionState.current().targetValue;
        String appliedValue = targetValue;
        ShapeDocument shapeDocument = null;
        CellShape cellShape = null;
        // The first document with an element of that name is used. Its contextMap gets a new map,
        // whose components are described in the result JSON below.
        for (int i = 0; i < this.document.children.size(); i++) {
            shapeDocument = (ShapeDocument) this.document.children.get(i);
            cellShape = shapeDocument.findElement(targetName, true);
            if (cellShape != null) {
                shapeDocument.contextMap = new StringMap();
                break;
            }
            shapeDocument = null;
        }
        // With no element of that name, a choice field container of that name is tried: each of
        // its radio buttons is put in edit, checked against the value list, and ended.
        if (cellShape == null) {
            ChoiceField choiceField = null;
            for (int i = 0; i < this.document.children.size(); i++) {
                shapeDocument = (ShapeDocument) this.document.children.get(i);
                choiceField = shapeDocument.findContainer(targetName);
                if (choiceField != null) {
                    shapeDocument.contextMap = new StringMap();
                    break;
                }
                shapeDocument = null;
            }
            if (choiceField != null) {
                ObjectList items = choiceField.getItems();
                for (int i = 0; i < items.size(); i++)
                    ((RadioButton) items.get(i)).beginEdit(this.document.getScale());
                ObjectList values = new ObjectList(String.class);
                // appendValue fills values from targetValue, and each radio button then checks
                // itself against that list.
                choiceField.appendValue(targetValue, values);
                boolean changed = false;
                for (int i = 0; i < items.size(); i++) {
                    RadioButton radioButton = (RadioButton) items.get(i);
                    if (radioButton.selectFromList(values)) {
                        changed = true;
                        // A button that changed has its page flagged on disk and recorded, so the
                        // page is written back below.
                        if (radioButton.page != null) radioButton.page.setOnDisk(true);
                        intObjectMap.put(radioButton.page.getPageNumber(), radioButton.page);
                    }
                }
                if (changed) choiceField.select(this.document.getScale());
                for (int i = 0; i < items.size(); i++)
                    ((RadioButton) items.get(i)).endEdit(this.document.getScale());
                // The applied value reported back is the group's value string after the change.
                appliedValue = choiceField.buildValueString(false);
            }
        } else {
            // Type 53 is handled as CheckBox, 54 as TextFieldShape and 59 as DateField. The other
            // groups of types differ only in whether an empty value is refused and whether pages
            // are regenerated.
            int shapeType = cellShape.getShapeType();
            switch (shapeType) {
                case 44:
                    // Type 44 is updated without begin or end edit, and the requested value is
                    // reported unchanged.
                    if (cellShape.updateValue(targetValue)) {
                        if (cellShape.page != null) cellShape.page.setOnDisk(true);
                        intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                    }
                    break;
                case 53: {
                    ((ShapeControl) cellShape).beginEdit(this.document.getScale());
                    // The original value is saved only while it is still empty, so repeated
                    // bindings keep the first one.
                    if (OZ.isNullOrEmptyText(((ShapeControl) cellShape).getOriginalValue()))
                        ((ShapeControl) cellShape).saveOriginalValue();
                    boolean wasChecked = ((CheckBox) cellShape).isChecked();
                    // Only the exact text "true" checks the box; any other value unchecks it.
                    if (targetValue.equals("true")) {
                        ((CheckBox) cellShape).setChecked(true);
                    } else {
                        ((CheckBox) cellShape).setChecked(false);
                    }
                    // The commit and the page record happen only when the check state actually
                    // changed.
                    if (wasChecked != ((CheckBox) cellShape).isChecked()) {
                        if (cellShape.page != null) cellShape.page.setOnDisk(true);
                        ((ShapeControl) cellShape).commitEdit(this.document.getScale());
                        intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                    }
                    ((ShapeControl) cellShape).endEdit(this.document.getScale());
                    appliedValue = ((CheckBox) cellShape).isChecked() ? "true" : "false";
                    break;
                }
                case 54: {
                    ((ShapeControl) cellShape).beginEdit(this.document.getScale());
                    String oldText = cellShape.getText();
                    if (!oldText.equals(targetValue)) {
                        FilterShape filter = ((TextFieldShape) cellShape).findFilterShape();
                        // A filter shape reformats the input before the comparison, and a positive
                        // max length cuts it: with max 5, "abcdefg" becomes "abcde".
                        if (filter != null)
                            targetValue = filter.formatInput(targetValue, new IntRef(0), false, "", true);
                        if (((TextFieldShape) cellShape).getMaxLength() > 0 && targetValue.length() > ((TextFieldShape) cellShape).getMaxLength())
                            targetValue = targetValue.substring(0, ((TextFieldShape) cellShape).getMaxLength());
                        // Compared again after formatting, because the formatted text can equal
                        // the old text.
                        if (!oldText.equals(targetValue)) {
                            if (OZ.isNullOrEmptyText(((ShapeControl) cellShape).getOriginalValue()))
                                ((ShapeControl) cellShape).saveOriginalValue();
                            cellShape.setText(targetValue);
                            if (cellShape.page != null)
                                cellShape.page.setOnDisk(true);
                            ((ShapeControl) cellShape).commitEdit(this.document.getScale());
                            intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                        }
                    }
                    ((ShapeControl) cellShape).endEdit(this.document.getScale());
                    appliedValue = cellShape.getText();
                    break;
                }
                case 55:
                case 60:
                case 87:
                    ((ShapeControl) cellShape).beginEdit(this.document.getScale());
                    // Types 55, 60 and 87 refuse an empty value when empties are not allowed: the
                    // edit is closed unchanged and the current text is reported.
                    if (!((ShapeControl) cellShape).isEmptyAllowed() && OZ.isNullOrEmptyText(targetValue)) {
                        ((ShapeControl) cellShape).endEdit(this.document.getScale());
                        appliedValue = cellShape.getText();
                        break;
                    }
                    if (OZ.isNullOrEmptyText(((ShapeControl) cellShape).getOriginalValue()))
                        ((ShapeControl) cellShape).saveOriginalValue();
                    if (cellShape.updateValue(targetValue)) {
                        if (cellShape.page != null) cellShape.page.setOnDisk(true);
                        ((ShapeControl) cellShape).commitEdit(this.document.getScale());
                        intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                    }
                    ((ShapeControl) cellShape).endEdit(this.document.getScale());
                    appliedValue = cellShape.getText();
                    break;
                case 57:
                case 58:
                case 82:
                case 89:
                    ((ShapeControl) cellShape).beginEdit(this.document.getScale());
                    if (OZ.isNullOrEmptyText(((ShapeControl) cellShape).getOriginalValue()))
                        ((ShapeControl) cellShape).saveOriginalValue();
                    if (cellShape.updateValue(targetValue)) {
                        if (cellShape.page != null) cellShape.page.setOnDisk(true);
                        ((ShapeControl) cellShape).commitEdit(this.document.getScale());
                        intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                        // Type 89 also regenerates its attachment pages through addPage after the
                        // value changed.
                        if (shapeType == 89) {
                            addPage((AttachedTextShape) cellShape);
                        }
                    }
                    ((ShapeControl) cellShape).endEdit(this.document.getScale());
                    appliedValue = cellShape.getText();
                    break;
                case 59: {
                    DateField dateField = (DateField) cellShape;
                    ((ShapeControl) cellShape).beginEdit(this.document.getScale());
                    if (!((ShapeControl) cellShape).isEmptyAllowed() && OZ.isNullOrEmptyText(targetValue)) {
                        ((ShapeControl) cellShape).endEdit(this.document.getScale());
                        // Date values travel as epoch milliseconds: the reported value is the
                        // field text parsed back to a time, and targetValue is read with
                        // Long.parseLong before formatting.
                        appliedValue = Long.toString(dateField.parseDate(cellShape.getText()).getTime());
                        break;
                    }
                    if (OZ.isNullOrEmptyText(((ShapeControl) cellShape).getOriginalValue()))
                        ((ShapeControl) cellShape).saveOriginalValue();
                    // The request's milliseconds are formatted with the field's own pattern before
                    // updateValue compares them with the current text.
                    if (cellShape.updateValue(dateField.formatDate(new DateValue(Long.parseLong(targetValue))))) {
                        if (cellShape.page != null) cellShape.page.setOnDisk(true);
                        ((ShapeControl) cellShape).commitEdit(this.document.getScale());
                        intObjectMap.put(cellShape.page.getPageNumber(), cellShape.page);
                    }
                    ((ShapeControl) cellShape).endEdit(this.document.getScale());
                    appliedValue = Long.toString(dateField.parseDate(cellShape.getText()).getTime());
                    break;
                }
                default:
                    break;
            }
        }
        // When the controller handles queued commands for this request, the context map is dropped
        // and the rest is skipped.
        if (this.viewer.processQueuedCommands(this, symbols)) {
            if (shapeDocument != null) {
                shapeDocument.contextMap = null;
            }
            return true;
        }
        // The result JSON has id "<requestId>_bind", applied_value, change_focus (null when empty)
        // and the descriptions of the context-map components, joined by commas with empty
        // descriptions left out.
        if (SessionState.current().resultJson != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("{\"id\" : \"");
            stringBuffer.append(SessionState.current().requestId);
            stringBuffer.append("_bind\", ");
            stringBuffer.append("\"applied_value\" : ");
            stringBuffer.append(AttributeMap.quote(appliedValue));
            stringBuffer.append(", ");
            stringBuffer.append("\"change_focus\" : ");
            if (SessionState.current().changeFocus != null && !SessionState.current().changeFocus.equals("")) {
                stringBuffer.append(AttributeMap.quote(SessionState.current().changeFocus));
            } else {
                stringBuffer.append("null");
            }
            stringBuffer.append(", ");
            stringBuffer.append("\"components\" : [");
            if (shapeDocument != null) {
                StringMap stringMap = new StringMap();
                int written = 0;
                for (String key : (Set<String>) shapeDocument.contextMap.keySet()) {
                    String controlJson = describeControl((ShapeComponent) shapeDocument.contextMap.get(key), stringMap);
                    if (controlJson.length() > 0) {
                        if (written > 0) {
                            stringBuffer.append(",");
                        }
                        stringBuffer.append(controlJson);
                        written++;
                    }
                }
            }
            stringBuffer.append("]}");
            SessionState.current().resultJson = stringBuffer.toString();
        }
        if (shapeDocument != null) {
            shapeDocument.contextMap = null;
        }
        // flushAll and detachAll run before deciding. If no child is active, the changed pages
        // only update their state.
        this.document.flushAll();
        this.document.detachAll();
        if (!this.document.anyChildActive()) {
            EntryIterator it = intObjectMap.values().iterator();
            while (it.hasNext()) {
                ReportPage reportPage = (ReportPage) it.next().getValue();
                // setPageState(true, true) is applied only to pages flagged on disk.
                if (reportPage.isOnDisk()) reportPage.setPageState(true, true);
            }
            return true;
        }
        // Otherwise the children are stopped, bound and suspended, and every page in every group
        // is visited: modified pages write their end info to docDir with the last endPageState,
        // and pages flagged on disk update their state.
        this.document.stopAll();
        this.document.bindAll();
        this.document.suspendAll();
        PageModel pageView = getPageView(false);
        int groupCount = pageView.getGroupCount();
        for (int group = 0; group < groupCount; group++) {
            ObjectList groupPages = pageView.getGroup(group);
            if (groupPages != null) {
                int groupSize = pageView.getGroupSize(group);
                for (int i = 0; i < groupSize; i++) {
                    ReportPage reportPage = (ReportPage) groupPages.get(i);
                    if (reportPage != null) {
                        if (reportPage.isModified()) {
                            reportPage.setEndPageInfo(docDir, endPageState, true);
                        }
                        if (reportPage.isOnDisk()) {
                            reportPage.setPageState(true, true);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Creates docs/<saved index> with its page folders and writes doc_init.data, doc_init.json and
     * doc_init.mark. Bit 0x2000 skips the paperinfo folder and the JSON, and bit 0x1000 skips
     * ingpages and the mark. Errors are thrown as they are, other throwables wrapped in
     * ReportableException.
     */
    public void initDocument() {
        OutputStream outputStream = null;
        try {
            String docDir = SessionState.current().mainDir + "/docs/" + getSavedIndex();
            new VirtualFile(docDir).mkdir();
            // writeInitFile needs only the document folder made on the line above.
            writeInitFile();
            if ((SessionState.current().exportMode & 0x2000) == 0)
                new VirtualFile(docDir + "/paperinfo").mkdir();
            if ((SessionState.current().exportMode & 0x1000) == 0)
                new VirtualFile(docDir + "/ingpages/0").mkdirs();
            new VirtualFile(docDir + "/ingpageinfo/0").mkdirs();
            new VirtualFile(docDir + "/endpageinfo/0").mkdirs();
            new VirtualFile(docDir + "/endpages/0").mkdirs();
            if ((SessionState.current().exportMode & 0x2000) == 0) {
                TextBuffer textBuffer = new TextBuffer();
                // params is a flat array alternating key and value: a result map a=1, b=2 is
                // written as ["a","1","b","2"].
                textBuffer.append("{\"params\":[");
                StringMap resultData = ((ShapeDocument) this.document.children.elementAt(0)).getResultData();
                Iterator iterator = resultData.keySet().iterator();
                boolean first = true;
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = (String) resultData.get(key);
                    if (first) {
                        first = false;
                    } else {
                        textBuffer.append(",");
                    }
                    textBuffer.append(AttributeMap.quote(key));
                    textBuffer.append(",");
                    textBuffer.append(AttributeMap.quote(value));
                }
                textBuffer.append("],\"type\":");
                textBuffer.appendInt(((ShapeDocument) this.document.children.elementAt(0)).getType());
                textBuffer.append(",\"largebundle\":");
                textBuffer.append(peekPendingResult().getExportOptions().isLargeBundle() ? "true" : "false");
                textBuffer.append(",\"screentool\":");
                textBuffer.appendInt(this.document.getToolMode());
                textBuffer.append(",\"hidden\":");
                // "hidden" is the autoFit flag.
                textBuffer.append(isAutoFit() ? "true" : "false");
                textBuffer.append(",\"title\":");
                textBuffer.append(AttributeMap.quote(this.document.getLabel()));
                textBuffer.append(",\"dname\":");
                textBuffer.append(AttributeMap.quote(peekPendingResult().getReportSettings("").getDisplayName()));
                textBuffer.append(",\"ddpi\":");
                // "ddpi" is the tree's font size value, the same value applyDocumentSettings turns
                // into the resolution.
                textBuffer.appendInt(this.document.getFontSize());
                if (this.document.hasHiddenReport()) {
                    textBuffer.append(",\"has_hidden_report\":true");
                }
                textBuffer.append(",\"papers\":[");
                ((ShapeDocument) this.document.children.elementAt(0)).writeShapesJson(textBuffer);
                textBuffer.append("]}");
                outputStream = new VirtualFileOutputStream(docDir + "/doc_init.json");
                // The JSON text is written as UTF-8 bytes.
                outputStream.write(textBuffer.toString().getBytes("UTF-8"));
                outputStream.close();
                outputStream = null;
            }
            if ((SessionState.current().exportMode & 0x1000) == 0) {
                // The empty mark file is written after doc_init.json is complete.
                outputStream = new VirtualFileOutputStream(docDir + "/doc_init.mark");
                outputStream.close();
                outputStream = null;
            }
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new ReportableException(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }
    public boolean ready;


    public StringMap parameters = new StringMap();
    public StringMap enabledMap;
    public String description = "";
    public String creator = "";


    /**
     * Writes this view's session files under docs/<saved index>: paper info, doc_end.data, then,
     * by exportMode, the form files doc_4ozd, doc_4param, doc_4startup, doc_4repository,
     * doc_4script<docId> and doc_4rebind, then doc_end.json, doc_end.mark and the bind JSON.
     * Errors in each file are reported and the next file is still written; the paper info block
     * instead throws StreamException on an IOException.
     */
    public void saveAll()
    {
            String dirPath = SessionState.current().mainDir + "/docs/" + getSavedIndex();
            // Paper info is written only with bit 0x1000 set, bit 0x2000 clear and a laid-out last
            // page. It is named by that page number (page 41 gives paperinfo/41.json), and "]" is
            // appended to the renderer's jsonWriter text.
            if ((SessionState.current().exportMode & 0x2000) == 0 &&
                (SessionState.current().exportMode & 0x1000) != 0 && renderer.lastPageNumber >= 0
            ) {
                OutputStream outputStream = null;
                try
                {
                    outputStream = new VirtualFileOutputStream(dirPath + "/paperinfo/" + OZ.toStringOf(renderer.lastPageNumber) + ".json");
                    outputStream.write((renderer.jsonWriter.toString() + "]").getBytes("UTF-8"));
                    outputStream.close();
                    outputStream = null;
                }
                catch (IOException e)
                {
                    try
                    {
                        if (outputStream != null)
                            outputStream.close();
                    } catch (Throwable t) { }

                    throw new StreamException(e);
                }
            }

        common.io.CJDataOutputStream outputStream = null;
        try
        {
            {
                outputStream = new common.io.CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                (
                    new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_end.data"))));

                // Version 1004 passes the check in openDocument (above 1003) that reads the font
                // table.
                int segmentVersion = 1004;
                outputStream.writeInt(segmentVersion);

                writeEditState(outputStream, segmentVersion);

                PageModel pageState = renderer.getPageState(false);
                // A locked page state is replaced by its form for this view's render mode before
                // its int is written.
                if (pageState.isLocked())
                    pageState = pageState.withRenderMode(getRenderMode2());

                outputStream.writeInt(pageState.getRenderMode());
                renderer.writePages(outputStream, segmentVersion);

                // Font table: a count, then id and name pairs, which openDocument puts back into
                // fallbackFonts.
                int countNamed = document.fallbackFonts.size();
                outputStream.writeInt(countNamed);
                if (countNamed > 0)
                {
                    IntIterator iterator = document.fallbackFonts.keySet().iterator();
                    for (;iterator.hasNext();)
                    {
                        int nextId = iterator.next();
                        String nextName = (String) document.fallbackFonts.get(nextId);
                        outputStream.writeInt(nextId);
                        outputStream.writeString(nextName);
                    }
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.reportCodeSource(1020070000, 1020070003,
                    ErrorReporter.describe(t),
                        context.getErrorSource());
        }
        finally
        {
            try
            {
                if (outputStream != null)
                    outputStream.close();
                outputStream = null;
            } catch (Throwable t) { }
        }


        // Any of the low twelve bits selects the form files below.
        if((SessionState.current().exportMode & 0xfff) != 0)
        {
            // Radio groups and input filters are saved first; openDocument reads them back (validateAll, attachAll).
            document.flushAll();
            document.detachAll();

            // Any bit of 0xf0f writes doc_4ozd (version 1008), the params and the startup data.
            if((SessionState.current().exportMode & 0xf0f) != 0)
            {
                {

                    try
                    {
                        outputStream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                                (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4ozd.data"))));

                    int segmentVersion = 1008;
                    outputStream.writeInt(segmentVersion);

                        writePageOptions(outputStream, segmentVersion);
                    }
                    catch (Throwable t)
                    {
                        ErrorReporter.reportCodeSource(1020070000, 1020070003,
                                ErrorReporter.describe(t),
                                context.getErrorSource());
                    }
                    finally
                    {
                        try
                        {
                            if (outputStream != null)
                                outputStream.close();
                            outputStream = null;
                        }
                        catch (Throwable t)
                        {
                        }
                    }
                }


                // Params are written while the children still run; stopAll and suspendAll come
                // after them and before the startup file.
                saveParams();

                document.stopAll();
                document.suspendAll();

                saveStartup();

                // Any of the low four bits adds the repository cache file, version 1001.
                if ((SessionState.current().exportMode & 0xf) != 0)
                {

                    try
                    {
                        outputStream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                                (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4repository.data"))));

                        int dataVersion = 1001;

                        outputStream.writeInt(dataVersion);

                        writeBlock(outputStream, dataVersion);

                    }
                    catch (Throwable t)
                    {
                        ErrorReporter.reportCodeSource(1020070000, 1020070003,
                                ErrorReporter.describe(t),
                                context.getErrorSource());
                    }
                    finally
                    {
                        try
                        {
                            if (outputStream != null)
                                outputStream.close();
                            outputStream = null;
                        }
                        catch (Throwable t)
                        {
                        }
                    }
                }

                // Bits in 0xf00 add one script file per document, named by its docId, and the
                // rebind file; bindAll and resetAll run first.
                if ((SessionState.current().exportMode & 0xf00) != 0)
                {
                    document.bindAll();
                    document.resetAll();

                    for (int i = 0; i < document.children.size(); i++)
                    {
                        ShapeDocument building = (ShapeDocument) document.children.get(i);

                        try
                        {
                            outputStream = new common.io.CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                                    (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4script" + building.docId + ".data"))));

                            int segmentVersion = 1001;
                            outputStream.writeInt(segmentVersion);

                            building
                                    .writeDocument(outputStream, segmentVersion);
                        } catch (Throwable t)
                        {
                            ErrorReporter.reportCodeSource(1020070000, 1020070003,
                                    ErrorReporter.describe(t),
                                    context.getErrorSource());
                        } finally
                        {
                            try
                            {
                                if (outputStream != null)
                                    outputStream.close();
                                outputStream = null;
                            } catch (Throwable t)
                            {
                            }
                        }

                    }


                    try
                    {
                        outputStream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                                (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4rebind.data"))));

                        int dataVersion = 1003;

                        outputStream.writeInt(dataVersion);

                        writeState2(outputStream, dataVersion);

                    } catch (Throwable t)
                    {
                        ErrorReporter.reportCodeSource(1020070000, 1020070003,
                                ErrorReporter.describe(t),
                                context.getErrorSource());
                    } finally
                    {
                        try
                        {
                            if (outputStream != null)
                                outputStream.close();
                            outputStream = null;
                        } catch (Throwable t)
                        {
                        }
                    }
                }
            }
        }

        OutputStream outputStream2 = null;
        try
        {
            // doc_end.json holds the table of contents, the title and the display name, unless bit
            // 0x2000 is set.
            if ((SessionState.current().exportMode & 0x2000) == 0)
            {
                TextBuffer jsonBuilder = new TextBuffer();
                jsonBuilder.append
                        ("{\"toc\":[");
                getRenderer().writeToc(jsonBuilder);
                jsonBuilder.append("],\"title\":");
                jsonBuilder.append(AttributeMap.quote(document.getLabel()));
                jsonBuilder.append(",\"dname\":");
                jsonBuilder.append(AttributeMap.quote(peekPendingResult().getHostFor("").getDocName()));

                jsonBuilder.append("}");
                outputStream2 = new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_end.json");

                outputStream2.write(jsonBuilder.toString().getBytes("UTF-8"));
                outputStream2.close();
            }
            // outputStream2 is nulled after the close inside the if, so the finally block does not
            // close it twice.
            outputStream2 = null;
            if ((SessionState.current().exportMode & 0x1000) == 0)
            {

                outputStream2 = new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_end.mark");
                outputStream2.close();
                outputStream2 = null;
            }

            // binding description of the first document's components
            if(SessionState.current().bindJson != null)
            {
                StringBuffer p = new StringBuffer();
                p.append("{\"id\" : \"").append(SessionState.current().requestId).append("_bind").append("\", \"components\" : [");
                int count = 0;
                StringMap names = new StringMap();
                // Every component of the first document is described; names records the radio
                // groups already described so that each appears once.
                ObjectList shapes = ((ShapeDocument) document.children.getAt(0)).getAllNodes();
                for (int i2 = 0; i2 < shapes.count(); i2++)
                {
                    ShapeComponent nextShape = (ShapeComponent) shapes.get(i2);
                    String shapeJson = describeControl(nextShape, names);
                    if (shapeJson.length() > 0)
                    {
                        if (count > 0)
                            p.append(",");
                        p.append(shapeJson);
                        count++;
                    }
                }
                p.append("]}");
                SessionState.current().bindJson = p.toString();
            }
        } catch (Throwable t)
        {
            ErrorReporter.reportCodeSource(1020070000, 1020070003,
                    ErrorReporter.describe(t),
                    context.getErrorSource());
        }
        finally
        {
            try
            {
                if (outputStream2 != null)
                    outputStream2.close();
                outputStream2 = null;
            } catch (Throwable t)
            {}
        }
    }


    /**
     * Reads doc_4ozd.data, the file saveAll writes through writePageOptions. Errors pass through
     * unchanged; any other throwable becomes a ReportableException.
     */
    public void loadDocData()
    {
        CJDataInputStream inputStream = null;
        try
        {
            inputStream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream
                (new VirtualFileInputStream(SessionState.current().mainDir + "/docs/" + getSavedIndex() + "/doc_4ozd.data"))));

            int version = inputStream.readInt();

            readPageOptions(inputStream, version);
        }
        catch (Error err)
        {
            throw err;
        }
        catch (Throwable t)
        {
            throw new ReportableException(t);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                inputStream = null;
            } catch (Throwable t) {}
        }

    }

    /**
     * Reads doc_4startup.data back through readPageLayers, with the same error handling as
     * loadDocData.
     */
    public void loadStartup()
    {
        CJDataInputStream inputStream = null;
        try
        {
            inputStream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream
                    (new VirtualFileInputStream(SessionState.current().mainDir + "/docs/" + getSavedIndex() + "/doc_4startup.data"))));

            int version = inputStream.readInt();

            readPageLayers(inputStream, version);
        }
        catch (Error err)
        {
            throw err;
        }
        catch (Throwable t)
        {
            throw new ReportableException(t);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                inputStream = null;
            } catch (Throwable t) {}
        }

    }


    /**
     * Reads in the order writePageOptions writes: viewer options, flags, revision lists, binding
     * tables, attribute bytes, attribute lists, then children. Records past the current document
     * count are read and dropped so the stream stays in step: with 2 documents and 3 flags the
     * third flag is read and ignored.
     */
    private void readPageOptions(common.io.CJDataInputStream inputStream, int version) throws IOException
    {
        context.getViewerOptions().setName(inputStream.readUTF2());
        context.getViewerOptions().setVisible(inputStream.readBoolean());
        context.getViewerOptions().setAnimated(inputStream.readBoolean());
        // The extra int exists only from version 1005.
        if(version >= 1005)
            context.getViewerOptions().setExtra(inputStream.readInt());
        context.getViewerOptions().setScale(inputStream.readInt());
        context.getViewerOptions().setOffset(inputStream.readInt());
        context.getViewerOptions().setFullWidth(inputStream.readBoolean());
        context.getViewerOptions().setFullHeight(inputStream.readBoolean());


        // Flags are cleared first, so documents missing from the file fall back to false through
        // getFlag.
        booleanValues.clear();
        int count = document.children.size();
        int recCount = inputStream.readInt();
        for(int i = 0 ; i < recCount; i++)
        {
            if(i < count)
            {
                ShapeDocument building = (ShapeDocument) document.children.get(i);

                booleanValues.put(building.docKey, inputStream.readBoolean());
            }
            else
                inputStream.readBoolean();
        }

        recCount = inputStream.readInt();
        paramLists.clear();
        for(int i = 0; i < recCount; i++)
        {
            // The profile count is read for every record; profiles for a record past the document
            // count are read into a list that is not stored.
            int profileCount = inputStream.readInt();
            ObjectList profiles = new ObjectList(UserProfile.class);
            if (i < count)
            {
                ShapeDocument building = (ShapeDocument) document.children.get(i);
                paramLists.put(building.docKey, profiles);
            }

            for (int j = 0; j < profileCount; j++)
            {
                UserProfile record = new UserProfile(inputStream, version);
                profiles.add(record);
            }
        }

        // A leading flag tells whether binding tables follow; without it, both bindingMap and
        // enabledMap become null.
        if(inputStream.readBoolean())
        {
            bindingMap = new StringMap();
            enabledMap = new StringMap();
            int paramCount = inputStream.readInt();
            for(int j = 0 ; j < paramCount; j++)
            {
                if(j < count)
                {
                    ShapeDocument building = (ShapeDocument) document.children.get(j);

                    if(inputStream.readBoolean())
                    {
                        AttributeTable attribs = new AttributeTable(inputStream, version);
                        bindingMap.put(building.docKey, attribs);

                        // A second flag decides whether the same table also goes into enabledMap.
                        if(inputStream.readBoolean())
                            enabledMap.put(building.docKey, attribs);
                        else
                            enabledMap.put(building.docKey, null);
                    }
                    else
                    {
                        bindingMap.put(building.docKey, null);
                        enabledMap.put(building.docKey, null);
                    }
                }
                else
                {
                    // entries beyond the known documents are read and skipped
                    if(inputStream.readBoolean())
                    {
                        AttributeTable inHold = new AttributeTable(inputStream, version);
                        inputStream.readBoolean();
                    }
                }

            }
        }
        else
        {
            bindingMap = null;
            enabledMap = null;
        }

        attributeSets.clear();
        recCount = inputStream.readInt();
        for(int i = 0 ; i < recCount; i++)
        {
            int len = inputStream.readInt();

            byte[] nextBinding = null;

            // A length of 0 stores null for that document.
            if(len > 0)
            {
                nextBinding = new byte[len];
                inputStream.read(nextBinding);
            }

            if(i < count)
            {
                ShapeDocument building = (ShapeDocument) document.children.get(i);

                attributeSets.put(building.docKey, nextBinding);
            }
        }

        recCount = inputStream.readInt();

        // A count of 0 leaves attributeLists null; otherwise each entry has a presence flag before
        // its list.
        if(recCount > 0)
        {
            attributeLists = new StringMap();
            for (int j = 0; j < recCount; j++)
            {
                if (inputStream.readBoolean())
                {
                    CJOZAttributeList lst = new CJOZAttributeList();
                    lst.read(inputStream);
                    if (j < count)
                    {
                        ShapeDocument building = (ShapeDocument) document.children.get(j);
                        attributeLists.put(building.docKey, lst);
                    }
                }
                else
                {
                    if (j < count)
                    {
                        ShapeDocument building = (ShapeDocument) document.children.get(j);
                        attributeLists.put(building.docKey, null);
                    }
                }
            }
        }
        else
            attributeLists = null;

        {
            // The children are read last, the same order writeChildren writes them.
            document.readChildren(inputStream, version);


        }

    }

    /**
     * Writes the doc_4ozd content. Each per-document section first writes the current document
     * count, so readPageOptions can skip entries it cannot place.
     */
    private void writePageOptions(common.io.CJDataOutputStream outputStream, int version) throws IOException
    {

        outputStream.writeUTF2(context.getViewerOptions().getName());
        outputStream.writeBoolean(context.getViewerOptions().isVisible());
        outputStream.writeBoolean(context.getViewerOptions().isAnimated());
        outputStream.writeInt(context.getViewerOptions().getExtra());
        outputStream.writeInt(context.getViewerOptions().getScale());
        outputStream.writeInt(context.getViewerOptions().getOffset());
        outputStream.writeBoolean(context.getViewerOptions().isFullWidth());
        outputStream.writeBoolean(context.getViewerOptions().isFullHeight());

        outputStream.writeInt(document.children.size());
        for(int i = 0 ; i < document.children.size(); i++)
            outputStream.writeBoolean(getFlag(((ShapeDocument)document.children.get(i)).docKey));

        outputStream.writeInt(document.children.size());
        for(int i = 0 ; i < document.children.size(); i++)
        {
            ObjectList profiles = getTypeFactory(((ShapeDocument)document.children.get(i)).docKey);
            outputStream.writeInt(profiles.length());
            for(int j = 0 ; j < profiles.length(); j++)
                ((UserProfile)profiles.get(j)).write(outputStream, version);
        }

        // Binding tables are written only while bindingMap exists. For each document, getPageData
        // supplies a table (creating an empty one if needed), followed by a flag for whether
        // findPageData has one.
        if(bindingMap != null)
        {
            outputStream.writeBoolean(true);
            outputStream.writeInt(document.children.size());
            for(int i = 0 ; i < document.children.size(); i++)
            {
                ShapeDocument building = (ShapeDocument) document.children.get(i);

                AttributeTable nextBinding = getPageData(building.docKey);

                if(nextBinding != null)
                {
                    outputStream.writeBoolean(true);
                    nextBinding.writeEntries(outputStream, version);
                    outputStream.writeBoolean(findPageData(building.docKey) != null);
                }
                else
                    outputStream.writeBoolean(false);
            }
        }
        else
            outputStream.writeBoolean(false);

        outputStream.writeInt(document.children.size());
        for(int i = 0 ; i < document.children.size(); i++)
        {
            // Attribute bytes are written as a length and the bytes, or 0 for none;
            // readPageOptions stores null for 0.
            byte[] nextBinding = getResourceBytes(((ShapeDocument) document.children.get(i)).docKey);
            if(nextBinding != null)
            {
                outputStream.writeInt(nextBinding != null ? nextBinding.length : 0);
                outputStream.write(nextBinding, 0, nextBinding.length);
            }
            else
                outputStream.writeInt(0);
        }

        // Attribute lists: the document count, then per document a presence flag and the list;
        // with no map, a single 0.
        if(attributeLists != null)
        {
            outputStream.writeInt(document.children.size());
            for (int i = 0; i < document.children.size(); i++)
            {
                ShapeDocument building = (ShapeDocument) document.children.get(i);
                CJOZAttributeList nextBinding = !attributeLists.containsKey(building.docKey) ? null :
                        (CJOZAttributeList) attributeLists.get(building.docKey);

                if (nextBinding != null)
                {
                    outputStream.writeBoolean(true);
                    nextBinding.write(outputStream);
                }
                else
                    outputStream.writeBoolean(false);
            }
        }
        else outputStream.writeInt(0);
        {
            document.writeChildren(outputStream, version);
        }

    }


    /**
     * Reads the doc_4startup content: for each report a name and length-prefixed report info,
     * which parseReportInfo applies to that report's host settings. Before version 1002 no name is
     * stored: the first report gets "" and the others their index, so the third is "2".
     */
    private void readPageLayers(common.io.CJDataInputStream inputStream, int version) throws IOException
    {
        String dname;

        int count = inputStream.readInt();
        for (int i = 0; i < count; i++)
        {
            dname = "";
            if(version >= 1002)
                dname = inputStream.readUTF2();
            else if(i > 0)
                dname = "" + i;
            int len = inputStream.readInt();
            if(len > 0)
            {
                byte[] buf = new byte[len];
                inputStream.read(buf);

                ReportDocument.parseReportInfo(OZ.decodeUnicodeLittle(buf), this, context.getHostFor(dname), i, dname);
            }
        }
    }


    /**
     * Reads doc_4param.data into the children's states, the file saveParams writes.
     */
    public void loadParams()
    {
        CJDataInputStream inputStream = null;
        try
        {
            inputStream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream
                    (new common.io.vfs.VirtualFileInputStream(SessionState.current().mainDir + "/docs/" + getSavedIndex() + "/doc_4param.data"))));
            int version = inputStream.readInt();

                document.readChildStates(inputStream, version);
        }
        catch (Error err)
        {
            throw err;
        }
        catch (Throwable t)
        {
            throw new ReportableException(t);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                inputStream = null;
            }
            catch (Throwable t)
            {}
        }
    }

    /**
     * Reads doc_4repository.data into repositoryAgent's cache, the file saveAll writes through
     * writeBlock.
     */
    public void loadRepository()
    {
        CJDataInputStream inputStream = null;
        try
        {
            inputStream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream
                (new common.io.vfs.VirtualFileInputStream(SessionState.current().mainDir + "/docs/" + getSavedIndex() + "/doc_4repository.data"))));
            int version = inputStream.readInt();

            readBlock(inputStream, version);

        }
        catch (Error err)
        {
            throw err;
        }
        catch (Throwable t)
        {
            throw new ReportableException(t);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                inputStream = null;
            } catch (Throwable t) {}
        }
    }

    /**
     * Writes doc_4param.data, version 1001, through writeChildStates. Failures are reported, not
     * thrown.
     */
    public void saveParams()
    {
        String dirPath = SessionState.current().mainDir + "/docs/" + getSavedIndex();

        common.io.CJDataOutputStream outputStream = null;
        try
        {
            outputStream = new common.io.CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                    (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4param.data"))));

            int version = 1001;

            outputStream.writeInt(version);

            document.writeChildStates(outputStream, version);


        } catch (Throwable t) {
            ErrorReporter.reportCodeSource(1020070000, 1020070003,
                    ErrorReporter.describe(t),
                    context.getErrorSource());
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                outputStream = null;
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Writes doc_4startup.data with version 1002, the version from which readPageLayers reads
     * report names.
     */
    public void saveStartup()
    {
        String dirPath = SessionState.current().mainDir + "/docs/" + getSavedIndex();
        common.io.CJDataOutputStream outputStream = null;
        try
        {
            outputStream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream
                (new common.io.vfs.VirtualFileOutputStream(dirPath + "/doc_4startup.data"))));

            int segmentVersion = 1002;
            outputStream.writeInt(segmentVersion);

            writePageLayers(outputStream, segmentVersion);

        } catch (Throwable t)
        {
            ErrorReporter.reportCodeSource(1020070000, 1020070003,
                    ErrorReporter.describe(t),
                    context.getErrorSource());
        } finally
        {
            try
            {
                if (outputStream != null)
                    outputStream.close();
                outputStream = null;
            } catch (Throwable t)
            {
            }
        }

    }
	private ShapeState				shapeState; // the same state as document, assigned together with it
	// the same settings as context (the merged pieces named it so); assigned together with it
	private ViewerContext			viewerContext;
	/**
	 * Agent whose settings, params and cache go into and come out of the session files; readState
	 * replaces it with a new agent.
	 */
	private RepositoryAgent			repositoryAgent				= new RepositoryAgent();
	
	/**
	 * For each document, writes its name, then the length and bytes of the report info built from
	 * that document's settings.
	 */
	private void writePageLayers(CJDataOutputStream dos, int version)
			throws IOException {
		dos.writeInt(shapeState.children.size());
		for (int i = 0; i < shapeState.children.size(); i++) {
			ShapeDocument docShape = (ShapeDocument) shapeState.children.get(i);
			dos.writeUTF2(docShape.docKey);
			byte[] modulesData = ReportDocument.buildReportInfo(
					viewerContext.getReportSettings(docShape.docKey), ((ShapeDocument) shapeState.children.item(i)).docKey,
					renderer, viewerContext.getOptions().isPreview());
			dos.writeInt(modulesData.length);
			dos.write(modulesData);
		}
	}

	private void readBlock(CJDataInputStream dis, int version)
			throws IOException {
		repositoryAgent.readCache(dis, version);
	}

	/**
	 * Fetches every path in the cachedBounds lists into the agent and closes each stream returned,
	 * then writes the agent's cache. A failed fetch is reported and the remaining paths are still
	 * fetched.
	 */
	private void writeBlock(CJDataOutputStream dos, int version)
			throws IOException {

		StringRef result = new StringRef(null);
		for (Map.Entry kvp : (Set<Map.Entry>) cachedBounds.entrySet()) {
			ObjectList value = (ObjectList) kvp.getValue();
			for (int i = 0, length = value.count(); i < length; ++i) {
				String path = (String) value.item(i);
				try {
					repositoryAgent.fetchInto(new StringRef(path), result, true, false,
							true);
				} catch (Throwable e) {
					ErrorReporter.reportCodeDetail(1020040000, 1020040008, ErrorReporter.describe(e));
				} finally {
					if (result.value != null) {
						try {
							((CJDataInputStream)result.value).close();
						} catch (IOException ignored) {
						}
						result.value = null;
					}
				}
			}
		}
		repositoryAgent.writeCache(dos, version);
	}

	/**
	 * Reads what writeState2 writes: each document's report settings, the main settings, the user
	 * name, category and tag, and, from version 1002, the note.
	 */
	public void readState(CJDataInputStream dis, int version)
			throws IOException {

		for (int i = 0; i < shapeState.children.size(); i++) {
			ShapeDocument docShape = (ShapeDocument) shapeState.children.get(i);
			viewerContext.getReportSettings(docShape.docKey).readState(dis, version);
		}

		viewerContext.getReportSettings().readState(dis, version);

		viewerContext.getReportSettings().setUserName(dis.readUTF2());
		viewerContext.currentSettings().setCategory(dis.readUTF2());
		viewerContext.currentSettings().setTag(dis.readUTF2());
		if (version >= 1002)
			viewerContext.currentSettings().setNote(dis.readUTF2());

	}

	/**
	 * Writes the doc_4rebind content; readState reads it in this order.
	 */
	private void writeState2(CJDataOutputStream dos, int version)
			throws IOException {

		for (int i = 0; i < shapeState.children.size(); i++) {
			ShapeDocument docShape = (ShapeDocument) shapeState.children.get(i);
			viewerContext.getReportSettings(docShape.docKey).writeState(dos, version);
		}

		viewerContext.getReportSettings().writeState(dos, version);

		dos.writeUTF2(viewerContext.getReportSettings().getUserName());
		dos.writeUTF2(viewerContext.currentSettings().getCategory());
		dos.writeUTF2(viewerContext.currentSettings().getTag());
		dos.writeUTF2(viewerContext.currentSettings().getNote());

	}

	
	/**
	 * Builds or reconfigures a ReportLoader for every report name in the three maps plus the main
	 * report "", then loads the main report into a new ShapeState and creates or resets the layout
	 * engine. With doLoad and an existing tree, each old document's page data is first replayed
	 * into its shapes and packed into attributes3. Returns false and sets failed when the main
	 * loader gives null or the engine cannot be made; a ReportableException is reported and also
	 * gives false.
	 */
	public boolean loadDocument(boolean useTemplate,
			boolean standardFOA2, boolean forceImmediate, boolean doLoad, StringMap formAttribs, StringMap attribs, StringMap params)
			throws IOException {
		
		
		// Interactive means embedded, web mode or secure viewing.
		boolean interactive = viewerContext.getEnvironment().isEmbedded() || viewerContext.getEnvironment().isWebMode() ||
			viewerContext.getViewerOptions().isSecure();
				
		boolean bPrinting = viewerContext.currentSettings().isReadOnly();

		// keys is the union of the names in all three maps plus "", so a report named in only one
		// map still gets exactly one loader.
		StringMap keys = new StringMap();
		
		for (Map.Entry entry : (Set<Map.Entry>) formAttribs.entrySet()) {
			keys.put(entry.getKey(), true);
		}
		
		for (Map.Entry entry : (Set<Map.Entry>) attribs.entrySet()) {
			keys.put(entry.getKey(), true);
		}
		
		for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
			keys.put(entry.getKey(), true);
		}

		
		
		// The empty name is the main report, which always gets a loader.
		keys.put("",true);
		
		for (Map.Entry entry : (Set<Map.Entry>) keys.entrySet()) {
			
			String key = (String) entry.getKey();
			AttributeMap attribs2 = null;
			if (formAttribs.containsKey(key)) {
				attribs2 = (AttributeMap) formAttribs.get(key);
			}
			AttributeMap attribs3 = null;
			if (attribs.containsKey(key)) {
				attribs3 = (AttributeMap) attribs.get(key);
			}
			StringMap params2 = null;
			if (params.containsKey(key)) {
				params2 = (StringMap) params.get(key);
			}
			
			ShapeDocument previousDocumentShape = null;
			
			// The previous document of the same name, if there is one, is handed to the loader.
			if (shapeState != null) {
				previousDocumentShape = shapeState.findChildByName(key);
			}

			ReportLoader loader = null;
			if (!attributes.containsKey(key)) {
				loader = new ReportLoader(this, key, 0, 
						 viewerContext.getReportSettings(""),
						useTemplate, standardFOA2, bPrinting, interactive, viewer, viewerContext
						.currentSettings(), attribs2, attribs3, doLoad, params2, previousDocumentShape);
				attributes.put(key, loader);
			} else {
				loader = (ReportLoader) attributes.get(key);
				loader.reconfigure(this,  viewerContext.getReportSettings(""), useTemplate,
						standardFOA2, !bPrinting, interactive, viewerContext
						.currentSettings(), attribs2, attribs3, doLoad, params2, previousDocumentShape);
			}

			// when all three mode bits are set, keep the data modules of the previous document shape
			SessionState currSession = SessionState.current();
			if ((currSession.exportMode & 0x401100) == 0x401100) {
			
				if (!standardFOA2 && previousDocumentShape != null && previousDocumentShape.dataModules != null)
					loader.dataModules = previousDocumentShape.dataModules;

					
			}

		}
		
		// The main loader is the one stored under "" in the loop above.
		ReportLoader loader = (ReportLoader) attributes.get("");
		

		try {
			long ts = 0;

			if (shapeState != null) {

				bindingMap = new StringMap();
				
				attributes3.clear();
				
				if (doLoad) {
					// Each old document receives its page data at the table's version. A document
					// whose key equals its session key also has its page bytes stored under that
					// key for renderer.loadData.
					for (int i = 0; i < shapeState.children.size(); i++) {
						ShapeDocument docShape = (ShapeDocument) shapeState.children.get(i);			
						AttributeTable data = getPageData(docShape.docKey);						
						
						renderShape(docShape, data, data.version);
						
						if (docShape.docKey.equals(docShape.sessionKey)) {
							byte[] bytes = ReportDocument.buildPageBytes(getRenderer(), false, docShape.sessionKey);
							if (bytes != null && bytes.length > 0) {
								attributes3.put(docShape.sessionKey, bytes);
							}
						}
	
					}
					
					forceRefresh = false;
					// The old start time carries over unless some document's latest revision was
					// created at that same time; then ts becomes 0 and the new tree keeps its own
					// start time.
					ts = shapeState.getStartTime();

					for (int i = 0; i < shapeState.children.size(); i++) {
						ObjectList users = getTypeFactory(((ShapeDocument)shapeState.children.get(i)).docKey);
	
						if (users.size() > 0 && ((UserProfile) users.item(users.size() - 1)).createdTime == ts) {
							ts = 0L;
							break;
						}
	
					}
				}
			}

			// The new tree is numbered by the saved index and carries the app root, the app
			// version and the user name; the main loader fills it.
			ShapeState localCurrentShapes = new ShapeState(this,getSavedIndex(), 
					viewer.getAppModel().getRootName(), viewer.getAppModel().getAppVersion(), 
					 peekPendingResult().getReportSettings().getUserName());
			localCurrentShapes.setLastModified(getLastModified());
			localCurrentShapes.setCreatorValue(getDocName());
			localCurrentShapes.setCreatorTag(getDocPath());
			
			if (ts != 0L)
				localCurrentShapes.startTime = ts;
			localCurrentShapes.setLabel(peekPendingResult().getReportSettings().getSavePath());

				localCurrentShapes.applyFontConfig(peekPendingResult().getOptions().getFontConfig());


			ShapeDocument docShape = loader.load(localCurrentShapes);

			// A licence summary is logged from the Environment flags, for example "License :
			// Report, Braille" when only the braille flag is set.
			String title = "License : ";
			if (Environment.s_beForm) {
				title = title + "eForm";
			} else {
				title = title + "Report";
			}
			if (Environment.s_bDialogueFlow) {
				title = title + ", DialogueFlow";
			}
			if (Environment.s_bHandWrite) {
				title = title + ", HandWrite";
			}
			if (Environment.s_bBraille) {
				title = title + ", Braille";
			}
			if (Environment.s_nMultiScreenLic != 0) {
				title = title + ", MultiScreen";
			}
			OZ.SEND_INFO(title);
			OZ.SEND_INFO("*****************************");
			// Loader messages are shown in one info dialog and logged line by line, skipping empty
			// lines.
			String errors = loader.getDescription();
			if (!OZ.isNullOrEmptyText(errors)) {
				title = ErrorReporter.getMessage(1020010020) + "\n\n" + errors;
				ViewerUtil.showInfoMessage(null, title);
				StringTokenizer st = new StringTokenizer(title, "\n");
				while (st.hasMoreTokens()) {
					String line = st.nextToken();
					if (!OZ.isNullOrEmptyText(line)) {
						OZ.SEND_ERROR(line);
					}
				}
			}

			// A null result means the main report failed to load; document keeps its old value.
			if (docShape == null) {
				this.failed = true;
				return false;
			}

			// The new tree replaces document and shapeState only after a successful load, with the
			// main document as its first child.
			this.document = this.shapeState = localCurrentShapes;
			localCurrentShapes.children.add(docShape);

			if (!createLayoutEngine(true)) {
				failed = true;
				return false;
			}

			applyPageLayout(docShape);

		} catch (ReportableException e) {
			ReportableException.printStackTrace_Debug(e);
			
			ErrorReporter.reportCodeSource(1020070000,1020070004, ErrorReporter.describe(e), viewerContext.currentSettings());
			failed = true;
			return false;
		}

		// A failed flag left over from earlier is reported as a code, and true is still returned.
		if (failed) {
			ErrorReporter.reportCode(1020070000, 1020070002);
		}

		return true;
	}


	/**
	 * Loads one more report into the current tree as a further child. When params is given,
	 * settings parsed from its lines are applied to that report first: parameters, fetch
	 * arguments, paths, category, watermark, footnote, spool data maps, global script and
	 * resource. Returns the new document, or null when loading fails or a script item cannot be
	 * fetched.
	 */
	public ShapeDocument loadView(String name, int iPageNo, String params, String lineSep) {
		String url = "";
		String formulaDefinition = "";
		if (params.length() != 0) {

			SettingsApplier applier = new SettingsApplier();
			ParamMap paramMap = new ParamMap(null, "");
		
			// params are name=value lines split by lineSep; applySystemInfo turns them into a
			// separate settings object.
			paramMap.parseLines(params, lineSep);
			ViewerContext viewerContext = applier.applySystemInfo(paramMap);
			
			// copy the settings parsed from params into the named report
			ReportSettings settings = viewerContext.getReportSettings("");
			ReportSettings report = this.viewerContext.getReportSettings(name);
			
			ParamList paramList = settings.getParameters();
		
			if (paramList != null) {
				report.setParameters(new ParamList(paramList));
			}
			
			paramList = settings.getFilters();
			if (paramList != null) {
			
				String value = "";
				CJOZAttributeList cacheArgs = new CJOZAttributeList();
				// Each filter becomes a repository fetch argument: a filter id with value 7
				// becomes "repository_agent.item_fetch_src.args.id" = "7".
				for (int i = 0; i < paramList.size(); ++i) {
					NameValue nvp = paramList.getEntry(i);
					
					cacheArgs.put(String.format("repository_agent.item_fetch_src.args.%s",nvp.name), nvp.value);
				}
				getRepositoryAgent().getSettings().putAll(cacheArgs);		
			}
			
			// Flag bits of the parsed settings pick what is copied: 0x1 save path, 0x2 export
			// path, 0x10 template path, 0x20 category, 0x40 watermark, 0x80 footnote. Paths are
			// joined with their directories.
			if ((settings.getFlags() & 0x1) != 0) {
				report.setSavePath(ResourcePath.joinPath(settings
						.getSaveDirectory(), settings.getSavePath()));
			}
			if ((settings.getFlags() & 0x2) != 0) {
				report.setExportPath(ResourcePath.joinPath(settings
						.getExportDirectory(), settings.getExportPath()));
			}
			if ((settings.getFlags() & 0x10) != 0) {
				report.setTemplatePath(ResourcePath.joinPath(settings
						.getTemplateDirectory(), settings.getTemplatePath()));
			}
			if ((settings.getFlags() & 0x20) != 0) {
				report.setCategoryText(settings.getCategoryText());
			}
			
			if ((settings.getFlags() & 0x40) != 0) {
				report.setWatermark(settings.getWatermark());
			}
			
			if ((settings.getFlags() & 0x80) != 0) {
				report.setFootnote(settings.getFootnote());
			}
	
			// Spool settings of the parsed options are copied into the named report's: items with
			// a new label are added, and existing ones get the new data map.
			ObjectList names = viewerContext.getOdiOptions("").getNames();
			if (names != null) {
				
				for(int i = 0; i < names.size(); ++i) {
					String nameStr = (String) names.item(i);
					paramList = viewerContext.getOdiOptions("").findItem(nameStr).getDataMap();
					if (paramList != null) {
						SpoolSettings spoolSettings = this.viewerContext.getOdiOptions(name).findItem(nameStr);
						if (spoolSettings == null) {
							spoolSettings = new SpoolSettings();
							spoolSettings.setLabel(nameStr);
							spoolSettings.setDataMap(new ParamList(paramList));										
							this.viewerContext.getOdiOptions(name).addItem(spoolSettings);  
						} else {
							spoolSettings.setDataMap(new ParamList(paramList));
						}
					}
				}
				
			}			
			
			
			url = viewerContext.getViewerOptions().getHeaderText();
			String script = viewerContext.getViewerOptions().getFooterText();
			// With no header text, the footer text lists repository items split on delimiter code
			// 124, and each item's decoded content is appended to url as one more line.
			if (url.length() == 0 && script.length() != 0) {
				String[] args = StringSplitter.split(124, script);
				for (int i = 0; i < args.length; ++i) {
					boolean fail = false;
					StringRef result = new StringRef(null);
					try {
						int len = 0;

						StringRef filePath = new StringRef("");
						if (getRepositoryAgent() != null && args[i].length() != 0) {
							try {
								filePath.value = args[i];

								getRepositoryAgent().loadItem(filePath, result, false);
							} catch (Exception ex) {
								BarcodeException.printStackTrace_Debug(ex);
								fail = true;
							}
						}

						if (result != null) {
							if (url.length() > 0) {
								url = url + "\n";
							}
							url = url + Tokenizer.decodeString(
									((OZByteArray) result.value).array(), ((OZByteArray) result.value)
											.length());
							result.value = null;
						}
					} catch (Exception e) {

					}
					// A failed fetch aborts loadView with null.
					if (fail) {
						return null;
					}

				}
			}
			
			// The print title names one repository item whose decoded text becomes the global
			// resource.
			formulaDefinition = viewerContext.getViewerOptions().getPrintTitle();
			if (!OZ.isNullOrEmptyText(formulaDefinition)) {
				boolean fail = false;
				StringRef result = new StringRef(null);
				StringRef filePath = new StringRef("");
				try {
					int len = 0;

					if (getRepositoryAgent() != null && formulaDefinition.length() != 0) {
						try {
							filePath.value = formulaDefinition;

							getRepositoryAgent().loadItem(filePath, result, false);
						} catch (Exception ex) {
							fail = true;
						}
					}

					if (result != null) {
						formulaDefinition = Tokenizer.decodeString(
								((OZByteArray) result.value).array(), ((OZByteArray) result.value)
										.length());
						result.value = null;
					}
				} catch (Exception e) {

				}
				if (fail) {
					return null;
				}
				
			}			
			
			// This clears the local parsed settings; from here on, viewerContext is the field.
			if (viewerContext != null) {
				viewerContext = null;
			}
		}
		
		ReportLoader loader = null;
		// An existing loader is reused with new options, and its cache and data flags are copied
		// from the first document's loader.
		if (attributes.containsKey(name)) {
			loader = (ReportLoader) attributes.get(name);
			loader.setOptions(viewerContext, iPageNo);
			// A kept loader (made in the export's template-only pass) loads as the main one now does.
			ReportLoader mainLoader = (ReportLoader) attributes.get(((ShapeDocument) shapeState.children.get(0)).docKey);
			loader.useCache = mainLoader.useCache;
			loader.loadData = mainLoader.loadData;
		} else {

			// A new loader takes the template, data and parameter flags of the first document's
			// loader when there is one, otherwise false, true and true.
			boolean interactive = viewerContext.getEnvironment().isEmbedded() || viewerContext.getEnvironment().isWebMode() || viewerContext.getViewerOptions().isSecure();
			boolean bPrinting = viewerContext.currentSettings().isReadOnly();
			boolean useTemplate = false;
			boolean standardFOA2 = true;
			boolean doLoad = true;
			if (shapeState.children.size() > 0 && attributes.containsKey(((ShapeDocument) shapeState.children.get(0)).docKey)) {
				ReportLoader mainLoader = (ReportLoader) attributes.get(((ShapeDocument) shapeState.children.get(0)).docKey);
				if (mainLoader != null) {
					useTemplate = mainLoader.useCache;
					standardFOA2 = mainLoader.loadData;
					doLoad = mainLoader.keepParams;
				}
			}			
			
			ShapeDocument previousDocumentShape = null;
			
			if (currentShapes != null) {
				previousDocumentShape = currentShapes.findChildByName(name);
			}
			
			loader = new ReportLoader(this, name, iPageNo, 
					viewerContext.getReportSettings(name), useTemplate, standardFOA2,
					bPrinting, interactive, viewer, viewerContext.currentSettings(),
					 null, null, doLoad, null, previousDocumentShape);
			attributes.put(name, loader);
		}

		
		
		// The fetched script and resource reach the loader only when they are not empty.
		if (!OZ.isNullOrEmptyText(url)) {
			loader.globalScript = url;
		}
		if (!OZ.isNullOrEmptyText(formulaDefinition)) {
			loader.globalResource = formulaDefinition;
		}		
		
		int options = 1;
		int flags = 1;

		boolean oldSaveEnabled;
		oldSaveEnabled = viewerContext.currentSettings().isSaveEnabled();
		boolean oldPrinting;
		oldPrinting = viewerContext.currentSettings().isPrinting();
		
		// Saving and printing are off while the extra report loads; the old values come back on
		// success, on a null result and on any throwable.
		viewerContext.currentSettings().setSaveEnabled(false);
		viewerContext.currentSettings().setPrinting(false);
		
		
		Object oldReportElements = null;
	
		try {
			ShapeDocument localDocShape = loader.load(shapeState);
			
			if (localDocShape != null) {
				// The new document shares the first document's data filter.
				localDocShape.dataFilter = ((ShapeDocument) shapeState.children.item(0)).dataFilter;
				
				shapeState.children.add(localDocShape);
				applyPageLayout(localDocShape);
				
				viewerContext.currentSettings().setSaveEnabled(oldSaveEnabled);
				viewerContext.currentSettings().setPrinting(oldPrinting);		
				
				return localDocShape;
			}	
			
			viewerContext.currentSettings().setSaveEnabled(oldSaveEnabled);
			viewerContext.currentSettings().setPrinting(oldPrinting);		
		
		} catch (Throwable e) {	
			viewerContext.currentSettings().setSaveEnabled(oldSaveEnabled);
			viewerContext.currentSettings().setPrinting(oldPrinting);			
		}

		return null;

	}
   public StringMap valueMap=new StringMap();
   private StringMap cacheMap=new StringMap();
   private String title;
   public boolean dirty3;
   public Object userObject;
   public Object userData;
   public StringMap firstMap;
   public StringMap secondMap;
   private int pageNumber;
   public int status;
   /**
    * Second table of the last saveReport, from which the report data entries are read back.
    */
   public OzpArchive annotations;
   /**
    * Internal file name that the last saveReport used.
    */
   public String header="";
   private String reportName;

   // applies page sizes, margins, scales and orientation to the pages of the document
   private void applyPageLayout(ShapeDocument doc)
   {
      // firstLayout is true only when there is no previous tree; then the page lists start from
      // defaults and the margins, orientation and common-layout check are worked out below.
      boolean firstLayout = true;
      if(currentShapes != null)
      {
         firstLayout = false;
         // With a previous tree, each layout takes the previous document's size, scale and
         // rotation at the same index, or 0x0, 1.0 and false past the end of those lists: 3
         // layouts against 2 previous entries give the third the defaults.
         if(doc.docId < currentShapes.children.size())
         {
            ShapeDocument previous = (ShapeDocument)currentShapes.children.elementAt(doc.docId);
            for(int index = 0; index < doc.getLayouts().count(); index++)
            {
               if(index < previous.pageSizes.size())
               {
                  doc.pageSizes.add(new Dimensions((Dimensions)previous.pageSizes.elementAt(index)));
                  doc.pageScales.add(previous.pageScales.get(index));
                  doc.rotatedFlags.add(previous.rotatedFlags.get(index));
               }else
               {
                  doc.pageSizes.add(new Dimensions(0.0,0.0));
                  doc.pageScales.add(1.0);
                  doc.rotatedFlags.add(false);
               }
            }
         }else
         {
            for(int index = 0; index < doc.getLayouts().count(); index++)
            {
               doc.pageSizes.add(new Dimensions(0.0,0.0));
               doc.pageScales.add(1.0);
               doc.rotatedFlags.add(false);
            }
         }
      }else
      {
         for(int index = 0; index < doc.getLayouts().count(); index++)
         {
            doc.pageSizes.add(new Dimensions(0.0,0.0));
            doc.pageScales.add(1.0);
            doc.rotatedFlags.add(false);
         }
      }
      // Outside edit mode and without the margin override, the first paper's bounds are shifted by
      // the offsets and set margins. An x offset of 20 moves left by +20 and right by -20; a left
      // margin of 50 over a left of 30 sets left to 50 and takes 20 from right.
      if(!document.isInEditMode() && !context.getOptions().isMarginOverride())
      {
         int count = doc.getLayouts().count();
         for(int index = 0; index < count; index++)
         {
            ShapeLayout layout = (ShapeLayout)doc.getLayouts().get(index);
            Rect margins = layout.getPaper(0).getBounds();
            if(context.getOptions().getOffsetX() != 0)
            {
               margins.left += (double)context.getOptions().getOffsetX();
               margins.right -= (double)context.getOptions().getOffsetX();
            }
            if(context.getOptions().getOffsetY() != 0)
            {
               margins.top += (double)context.getOptions().getOffsetY();
               margins.bottom -= (double)context.getOptions().getOffsetY();
            }
            if(context.getOptions().getMarginLeft() != 0)
            {
               margins.right -= context.getOptions().getMarginLeft() - margins.left;
               margins.left = context.getOptions().getMarginLeft();
            }
            if(context.getOptions().getMarginTop() != 0)
            {
               margins.bottom -= context.getOptions().getMarginTop() - margins.top;
               margins.top = context.getOptions().getMarginTop();
            }
            layout.getPaper(0).setMargins(margins);
         }
      }
      // scale2 starts again at 1.0 before adjustShapes recomputes it.
      scale2 = 1.0;
      if(firstLayout && doc.docId == 0)
      {
         changed = true;
      }
      // Edit mode clears both flags and skips orientation and scaling.
      if(document.isInEditMode())
      {
         changed = false;
         dirty2 = false;
      }else
      {
         int count = doc.getLayouts().count();
         // A report of type 2 lays out at most its first layout, and a document with no layouts
         // throws.
         if(doc.getReportType() == 2)
         {
            count = OZ.minInt(1, count);
         }
         if(count == 0)
         {
            throw new ReportableException("No report is exist.");
         }
         for(int index = 0; index < count; index++)
         {
            ShapeLayout layout = (ShapeLayout)doc.getLayouts().get(index);
            Dimensions size = layout.getPaper(0).getSize();
            Rect margins = layout.getPaper(0).getBounds();
            // The first layout pass settles orientation; later passes re-rotate only when
            // fitToPage is set or the page was rotated before.
            if(firstLayout)
            {
               // pages keep a common layout only while every page matches the first one
               if(changed && doc.getReportType() == 1 && (count > 1 || doc.docId > 0))
               {
                  Dimensions referenceSize=((ShapeLayout)((ShapeDocument)document.children.get(0)).getLayouts().get(0)).getPaper(0).getSize();
                  boolean referencePortrait=((ShapeLayout)((ShapeDocument)document.children.get(0)).getLayouts().get(0)).getPaper(0).isPortrait();
                  Rect referenceMargins=((ShapeLayout)((ShapeDocument)document.children.get(0)).getLayouts().get(0)).getPaper(0).getBounds();
                  new Dimensions();
                  new Rect();
                  for(int docIndex = 0; docIndex < document.children.size(); docIndex++)
                  {
                     ShapeDocument other = (ShapeDocument)document.children.get(docIndex);
                     for(int layoutIndex = 0; layoutIndex < other.getLayouts().count(); layoutIndex++)
                     {
                        ShapeLayout otherLayout = (ShapeLayout)other.getLayouts().get(layoutIndex);
                        Dimensions otherSize = otherLayout.getPaper(0).getSize();
                        boolean otherPortrait = otherLayout.getPaper(0).isPortrait();
                        Rect otherMargins = otherLayout.getPaper(0).getBounds();
                        if(referenceSize.width != otherSize.width || referenceSize.height != otherSize.height || referencePortrait != otherPortrait ||
                           referenceMargins.left != otherMargins.left || referenceMargins.top != otherMargins.top || referenceMargins.right != otherMargins.right || referenceMargins.bottom != otherMargins.bottom ||
                           layout.hasCustomLayout())
                        {
                           changed = false;
                           break;
                        }
                     }
                     if(!changed)
                     {
                        break;
                     }
                  }
               }
               // A ready tree only clears dirty2. Otherwise the page orientation option decides:
               // landscape paper under "vertical" is scaled onto an upright page, and portrait
               // paper under "horizontal" is turned when its shapes fit the swapped height.
               if(document.isReady())
               {
                  dirty2 = false;
               }else
               {
                  String orientation = peekPendingResult().getOptions().getPageOrientation();
                  if(size.width > size.height && orientation.compareToIgnoreCase("vertical") == 0)
                  {
                     addShapeEntry(doc,index,size);
                     scalePageToFit(doc,index);
                  }else if(size.width < size.height && orientation.compareToIgnoreCase("horizontal") == 0)
                  {
                     Dimensions swapped = new Dimensions();
                     addShapeEntry(doc,index,layout.getPaper(0).getSize());
                     swapped.width = ((Dimensions)doc.pageSizes.get(index)).height;
                     swapped.height = ((Dimensions)doc.pageSizes.get(index)).width;
                     // dirty2 records whether the shapes fit the height the page would have once
                     // turned; when they do not, the entry is recorded unrotated.
                     dirty2 = doc.fitsWithin(swapped.height - margins.top - margins.bottom);
                     if(!dirty2)
                     {
                        addShapeEntry(doc,index,layout.getPaper(0).getSize());
                        doc.rotatedFlags.set(index,false);
                     }else
                     {
                        // Shapes scale by the ratio of the printable areas: turning a 600x800 page
                        // with 50 margins all round gives (800-100)/(600-100) = 1.4 across and
                        // (600-100)/(800-100) ≈ 0.714 down.
                        doc.scaleShapes((swapped.width - margins.left - margins.right) / (((Dimensions)doc.pageSizes.get(index)).width - margins.left - margins.right),
                           (swapped.height - margins.top - margins.bottom) / (((Dimensions)doc.pageSizes.get(index)).height - margins.top - margins.bottom),index);
                        layout.getPaper(0).setSize(swapped);
                        layout.getPaper(0).setPortrait(false);
                        doc.rotatedFlags.set(index,true);
                     }
                  }else
                  {
                     addShapeEntry(doc,index,layout.getPaper(0).getSize());
                     doc.rotatedFlags.set(index,false);
                     Dimensions current = layout.getPaper(0).getSize();
                     if(current.width < current.height)
                     {
                        dirty2 = doc.fitsWithin(current.width - margins.top - margins.bottom);
                     }
                  }
               }
               Rect target = new Rect();
               // With the margin override and report type 2 or a common layout, the requested
               // margins are used; a zero margin keeps the paper's, and a negative result becomes
               // 0.
               if(peekPendingResult().getOptions().isMarginOverride() && (doc.getReportType() == 2 || changed))
               {
                  target.left = peekPendingResult().getOptions().getMarginLeft();
                  target.top = peekPendingResult().getOptions().getMarginTop();
                  target.right = peekPendingResult().getOptions().getMarginRight();
                  target.bottom = peekPendingResult().getOptions().getMarginBottom();
                  if(target.left == 0.0)
                  {
                     target.left = margins.left;
                  }
                  if(target.top == 0.0)
                  {
                     target.top = margins.top;
                  }
                  if(target.right == 0.0)
                  {
                     target.right = margins.right;
                  }
                  if(target.bottom == 0.0)
                  {
                     target.bottom = margins.bottom;
                  }
                  if(target.left < 0.0)
                  {
                     target.left = 0.0;
                  }
                  if(target.top < 0.0)
                  {
                     target.top = 0.0;
                  }
                  if(target.right < 0.0)
                  {
                     target.right = 0.0;
                  }
                  if(target.bottom < 0.0)
                  {
                     target.bottom = 0.0;
                  }
               }else
               {
                  target = margins;
               }
               // pageRect receives the chosen margins, which refreshSelection later passes to
               // adjustShapes.
               pageRect = target;
            }else if(fitToPage)
            {
               // A rotated page goes back unrotated with scale 1.0, a tall page is turned, and a
               // wide page is scaled by scalePageToFit.
               if(doc.rotatedFlags.get(index))
               {
                  doc.pageScales.set(index,1.0);
                  doc.rotatedFlags.set(index,false);
               }else if(((Dimensions)doc.pageSizes.get(index)).height > ((Dimensions)doc.pageSizes.get(index)).width)
               {
                  Dimensions swapped = new Dimensions();
                  swapped.width = ((Dimensions)doc.pageSizes.get(index)).height;
                  swapped.height = ((Dimensions)doc.pageSizes.get(index)).width;
                  doc.scaleShapes((swapped.width - margins.left - margins.right) / (((Dimensions)doc.pageSizes.get(index)).width - margins.left - margins.right),
                     (swapped.height - margins.top - margins.bottom) / (((Dimensions)doc.pageSizes.get(index)).height - margins.top - margins.bottom),index);
                  layout.getPaper(0).setSize(swapped);
                  layout.getPaper(0).setPortrait(false);
                  doc.rotatedFlags.set(index,true);
               }else if(((Dimensions)doc.pageSizes.get(index)).height < ((Dimensions)doc.pageSizes.get(index)).width)
               {
                  scalePageToFit(doc,index);
               }
               if(currentPage != null)
               {
                  currentPage.requestRepaint();
               }
            }else if(doc.rotatedFlags.get(index))
            {
               if(((Dimensions)doc.pageSizes.get(index)).height > ((Dimensions)doc.pageSizes.get(index)).width)
               {
                  Dimensions swapped = new Dimensions();
                  swapped.width = ((Dimensions)doc.pageSizes.get(index)).height;
                  swapped.height = ((Dimensions)doc.pageSizes.get(index)).width;
                  doc.scaleShapes((swapped.width - margins.left - margins.right) / (((Dimensions)doc.pageSizes.get(index)).width - margins.left - margins.right),
                     (swapped.height - margins.top - margins.bottom) / (((Dimensions)doc.pageSizes.get(index)).height - margins.top - margins.bottom),index);
                  layout.getPaper(0).setSize(swapped);
                  layout.getPaper(0).setPortrait(false);
                  doc.rotatedFlags.set(index,true);
               }else if(((Dimensions)doc.pageSizes.get(index)).height < ((Dimensions)doc.pageSizes.get(index)).width)
               {
                  scalePageToFit(doc,index);
               }
               if(currentPage != null)
               {
                  currentPage.requestRepaint();
               }
            }
         }
      }
   }

   // fits a page that is wider than tall onto an upright page by scaling its content and margins
   private void scalePageToFit(ShapeDocument doc, int index)
   {
      // For an 800x600 page with 50 margins, the ratio (800-100)/(600-100) = 1.4 makes each margin
      // 70 and multiplies the zoom. The fitted width is 800-100+140 = 840, the page scale 600/840
      // ≈ 0.714 and the fitted height 840*800/600 = 1120, so shapes scale by 700/700 = 1 across
      // and 980/500 = 1.96 down.
      ShapeLayout layout = (ShapeLayout)(ShapeLayout)doc.getLayouts().get(index);
      Dimensions fitted = new Dimensions();
      Rect margins = new Rect(layout.getPaper(0).getBounds());
      // The margin sums are truncated to whole units before they are used.
      int horizontalMargins = (int)(margins.left + margins.right);
      int verticalMargins = (int)(margins.top + margins.bottom);
      Dimensions original = (Dimensions)doc.pageSizes.elementAt(index);
      margins.left = (original.width - horizontalMargins) / (original.height - horizontalMargins) * margins.left;
      margins.right = (original.width - horizontalMargins) / (original.height - horizontalMargins) * margins.right;
      margins.top = (original.width - horizontalMargins) / (original.height - horizontalMargins) * margins.top;
      margins.bottom = (original.width - horizontalMargins) / (original.height - horizontalMargins) * margins.bottom;
      layout.getPaper(0).setMargins(margins);
      layout.getPaper(0).setZoom((original.width - horizontalMargins) / (original.height - horizontalMargins) * layout.getPaper(0).getZoom());
      fitted.width = original.width - horizontalMargins + margins.left + margins.right;
      doc.pageScales.set(index,original.height / fitted.width);
      fitted.height = fitted.width * original.width / original.height;
      doc.scaleShapes((fitted.width - margins.left - margins.right) / (original.width - horizontalMargins),
         (fitted.height - margins.top - margins.bottom) / (original.height - verticalMargins),index);
      layout.getPaper(0).setSize(fitted);
      layout.getPaper(0).setPortrait(true);
      doc.rotatedFlags.set(index,true);
   }

   // creates the layout engine, or resets it without a full reset
   public boolean tryCreateLayout()
   {
      return createLayoutEngine(false);
   }

   // creates or reinitializes the PageManager layout engine
   private boolean createLayoutEngine(boolean reset)
   {
      try
      {
         // The first call builds the engine and attaches the canvas. Later calls swap in the
         // current tree and reset it, fully when reset is true: loadDocument passes true and
         // tryCreateLayout false.
         if(renderer == null)
         {
            renderer = new PageManager(this,document,context,!context.getOptions().isReadOnly(),viewer,context.getOptions().getPageLayout());
            // pages laid out after the window shows are painted when the render relayouts them
            attachComponent(currentPage.canvas);
         }else
         {
            renderer.setReport(document);
            renderer.resetState(reset);
         }
         return true;
      }catch(ReportableException exception)
      {
         ErrorReporter.reportCodeSource(1020070000,1020070004,ErrorReporter.describe(exception),context.getOptions());
         return false;
      }
   }

   // loads viewer context parameters from the supplied configuration
   public void loadParameters(ViewerContext source)
   {
      OZ.SEND_INFO(bannerText());
      OZ.SEND_INFO("Now Loading Applet parameters");
      // A new settings object replaces any earlier one; source, when given, is copied into it,
      // then the repository settings are passed on.
      viewerContext = context = new ViewerContext();
      if(source != null)
      {
         source.copyTo(context);
      }
      storeAttributes();
   }

   // builds the banner string shown when parameters are loaded
   private String bannerText()
   {
      // Two empty lines are logged before the banner, whose title is framed by runs of asterisks.
      OZ.SEND_INFO("");
      OZ.SEND_INFO("");
      String banner = "**********************" + getTitle();
      return banner + "**********************";
   }

   // passes the repository agent settings to the repository agent
   private void storeAttributes()
   {
      // The repository file path, encrypted user and password, and client cache type from the main
      // report's settings go to attributeStore.
      CJOZAttributeList list = new CJOZAttributeList();
      list.put("repository_agent.ozp.file_path",context.getReportSettings("").getOzpFilePath());
      list.put("repository_agent.user_encrypted",context.getReportSettings("").getEncryptedUser());
      list.put("repository_agent.pass_encrypted",context.getReportSettings("").getEncryptedPassword());
      list.put("repository_agent.clientcachetype",context.getReportSettings("").getStorageType());
      attributeStore.addSettings(list);
   }

   // sets the display title of the report
   public void setTitle(String value)
   {
      title = value;
   }

   // returns the display title of the report
   public String getTitle()
   {
      return title;
   }

   // converts the view extent to screen pixels at the current zoom
   public app.core.Point2 getScrollPosition()
   {
      app.core.Point2 point = new app.core.Point2();
      // Pixels = units * zoom * resolution / 7200 * scale: 500 units at zoom 100 and 96 dpi give
      // 500*100*96/7200 ≈ 667 after rounding.
      point.x = (int)OZ.roundToLong(offset.width * context.getOptions().getZoom() * resolution / 7200.0 * scale);
      point.y = (int)OZ.roundToLong(offset.height * context.getOptions().getZoom() * resolution / 7200.0 * scale);
      return point;
   }

   // returns the label of the current document, or an empty string
   public String getDocumentName()
   {
      String name=(document != null?document.getLabel():"");
      return name;
   }

   // reports an error when the layout engine holds no report, then refreshes the views
   public void showLoadError()
   {
      if(renderer.isActive())
      {
         failed = false;
      }else
      {
         // On the error path a dialog is shown when the option is on, the message is reported and
         // logged, and OZ_END=ERROR is sent to a notify listener if there is one.
         String message = viewer.getPageLayout().getMessage(1020070001,"60013");
         if(context.getOptions().isShowErrorDialog())
         {
            String caption = Messages.getMessage("60012");
            JOptionPane.showMessageDialog(viewer.headerBar,message,caption,1);
         }
         ErrorReporter.reportNamedSourceFlag(OZ.toStringOf(Integer.valueOf(1020070001)),1020070001,message,"",context.getOptions(),false);
         OZ.SEND_ERROR(message);
         if(viewer != null && viewer.notifyListener != null)
         {
            Properties properties = new Properties();
            properties.put("OZ_END","ERROR");
            viewer.notifyListener.Notify(properties);
         }
         failed = true;
      }
      // The views are refreshed on both paths.
      refreshViews();
   }

   // reloads the settings and moves the laid-out pages when the page origin shifted
   public void refreshSelection()
   {
      if(getLayer() != null)
      {
         getLayer().loadDefaultSettings();
      }
      if(peekPendingResult().getOptions().isMarginOverride())
      {
         // This runs only outside edit mode and with a modal child or a common layout. The root
         // view's top-left is compared before and after adjustShapes, and every page's items move
         // by the difference: a left edge going from 36 to 40 moves items 4 across.
         if(!getLayer().isInEditMode() && (getLayer().hasModalChild() || changed))
         {
            Rect before = new Rect();
            PageItem root = getLayer().getRootView();
            before.left = root.getBounds().left;
            before.top = root.getBounds().top;
            adjustShapes(getPrintSettings2(),peekPendingResult().getOptions().isMarginOverride());
            Rect after = new Rect();
            after.left = root.getBounds().left;
            after.top = root.getBounds().top;
            if(after.left != before.left || after.top != before.top)
            {
               PageModel model = getPageView(true);
               if(model.isLocked())
               {
                  model = model.forRenderMode(getRenderMode2());
               }
               int groupCount = model.getGroupCount();
               if(model.hasGroups())
               {
                  for(int group = 0; group < groupCount; group++)
                  {
                     ObjectList pages = model.getGroup(group);
                     if(pages != null)
                     {
                        int pageCount = model.getGroupSize(group);
                        for(int page = 0; page < pageCount; page++)
                        {
                           ((ReportPage)pages.get(page)).offsetItems(after.left - before.left,after.top - before.top);
                        }
                     }
                  }
               }
            }
            refreshView();
         }
      }
   }

   // refreshes the page views and overlays
   private void refreshViews()
   {
      // Relayout is skipped when the controller allows interaction with this view; the navigator
      // is rebuilt either way.
      if(!viewer.canInteract(this))
      {
         relayoutPages();
      }
      createOverlay();
   }

   // recomputes the view extent after layout changes
   public void relayoutPages()
   {
      computePageOffset(false);
   }

   // computes the view extent for the current display mode; returns the gutter and page gap counts
   private Bounds computePageOffset(boolean sizeOnly)
   {
      // offset receives the extent in page units, and gaps counts the gutters (left, top) and page
      // gaps (right, bottom) that are added below in pixels.
      Bounds gaps = new Bounds(0,0,0,0);
      if(failed)
      {
         return gaps;
      }
      if(!renderer.getPageState(true).hasPages())
      {
         return gaps;
      }
      int viewMode = context.getOptions().getViewMode();
      int mode = renderer.getMode();
      if(mode == 1)
      {
         ReportPage page = renderer.getPageState(true).getPageAt(renderer.getOffsetX(),renderer.getOffsetY());
         if(page == null)
         {
            return gaps;
         }
         PageItem item = page.getLayout();
         // View mode 103 measures the page without its margins and adds no gutters.
         if(viewMode == 103)
         {
            Dimensions size = item.getPositionCopy();
            offset.width = (size.width - item.getBounds().left - item.getBounds().right - item.getAngle()) * item.getScale();
            offset.height = (size.height - item.getBounds().top - item.getBounds().bottom) * item.getScale();
         }else
         {
            Dimensions size = item.getPosition(renderer.isInterleaved());
            offset.width = size.width * item.getScale();
            offset.height = size.height * item.getScale();
            gaps.left = 2;
            gaps.top = 2;
         }
      }else if(mode == 2)
      {
         ReportPage page = renderer.getPageState(true).getPageAt(renderer.getOffsetX(),renderer.getOffsetY());
         if(page == null)
         {
            return gaps;
         }
         // The neighbour page widens the extent, and the taller of the two heights is kept.
         ReportPage neighbor = renderer.findNeighborPage(page);
         if(viewMode == 103)
         {
            PageItem item = page.getLayout();
            Dimensions size = item.getPositionCopy();
            offset.width = (size.width - item.getBounds().left - item.getBounds().right) * item.getScale();
            offset.height = (size.height - item.getBounds().top - item.getBounds().bottom) * item.getScale();
            if(neighbor != null)
            {
               PageItem neighborItem = neighbor.getLayout();
               Dimensions neighborSize = neighborItem.getPositionCopy();
               gaps.right = 1;
               offset.width += (neighborSize.width - neighborItem.getBounds().left - neighborItem.getBounds().right) * neighborItem.getScale();
               offset.height = OZ.maxDouble(offset.height,(neighborSize.height - neighborItem.getBounds().top - neighborItem.getBounds().bottom) * neighborItem.getScale());
            }
         }else
         {
            PageItem item = page.getLayout();
            Dimensions size = item.getPosition(renderer.isInterleaved());
            offset.width = size.width * item.getScale();
            offset.height = size.height * item.getScale();
            if(neighbor != null)
            {
               PageItem neighborItem = neighbor.getLayout();
               Dimensions neighborSize = neighborItem.getPosition(renderer.isInterleaved());
               gaps.right = 1;
               offset.width += neighborSize.width * neighborItem.getScale();
               offset.height = OZ.maxDouble(offset.height,neighborSize.height * neighborItem.getScale());
            }
            gaps.left = 2;
            gaps.top = 2;
         }
      }else if(viewMode == 103)
      {
         if(mode == 18)
         {
            double spread = renderer.getPageState(true).getSpreadWidth();
            if(spread > 0.0)
            {
               offset.width = renderer.getPageState(true).getWidth() + spread;
               gaps.right = 1;
            }else
            {
               offset.width = renderer.getPageState(true).getWidth();
            }
            offset.height = renderer.getPageState(true).getHeight();
            // For mode 18 the bottom gap count is (pages-1)/2, so 5 pages give 2; mode 17 uses
            // pages-1, and other modes use columns-1 across and rows-1 down.
            gaps.bottom = (renderer.getPageState(true).getPageCount() - 1) / 2;
         }else if(mode == 17)
         {
            offset.width = renderer.getPageState(true).getWidth();
            offset.height = renderer.getPageState(true).getHeight();
            gaps.bottom = renderer.getPageState(true).getPageCount() - 1;
         }else
         {
            offset.width = renderer.getPageState(true).getWidth();
            offset.height = renderer.getPageState(true).getHeight();
            gaps.right = renderer.getPageState(true).getColumnCount() - 1;
            gaps.bottom = renderer.getPageState(true).getRowCount() - 1;
         }
         // In an interleaved layout the smallest margins over the visible pages are taken off the
         // extent.
         if(renderer.isInterleaved())
         {
            Rect rect = computeViewRect();
            offset.width += -rect.left - rect.right;
            offset.height += -rect.top - rect.bottom;
         }
      }else
      {
         Dimensions dims = new Dimensions();
         if(mode == 18)
         {
            double spread = renderer.getPageState(true).getSpreadWidth();
            if(spread > 0.0)
            {
               dims.width = renderer.getPageState(true).getWidth() + spread;
               gaps.right = 1;
            }else
            {
               dims.width = renderer.getPageState(true).getWidth();
            }
            dims.height = renderer.getPageState(true).getHeight();
            gaps.bottom = (renderer.getPageState(true).getPageCount() - 1) / 2;
         }else if(mode == 17)
         {
            dims.width = renderer.getPageState(true).getWidth();
            dims.height = renderer.getPageState(true).getHeight();
            gaps.bottom = renderer.getPageState(true).getPageCount() - 1;
         }else
         {
            dims.width = renderer.getPageState(true).getWidth();
            dims.height = renderer.getPageState(true).getHeight();
            gaps.right = renderer.getPageState(true).getColumnCount() - 1;
            gaps.bottom = renderer.getPageState(true).getRowCount() - 1;
         }
         offset.width = dims.width;
         offset.height = dims.height;
         gaps.left = 2;
         gaps.top = 2;
      }
      // Gaps are pixels, so they are divided by pixels per unit. At zoom 100, 96 dpi and scale 1
      // that is 1.333, so two 10-pixel page gaps add 20/1.333 = 15 units.
      if(!sizeOnly)
      {
         double pixelsPerUnit = context.getOptions().getZoom() / 100.0 * resolution / 72.0 * scale;
         offset.width += gaps.left * getLeftGutter() / pixelsPerUnit;
         offset.height += gaps.top * getTopGutter() / pixelsPerUnit;
         offset.width += gaps.right * getMarginX() / pixelsPerUnit;
         offset.height += gaps.bottom * getMarginY() / pixelsPerUnit;
         // With limit to viewport in modes 100 and 104, the width is capped at the viewport width
         // in units, measured from the shared or linked page view when it is attached, and
         // otherwise from this session when it is attached.
         if(context.getOptions().isLimitToViewport() && (viewMode == 100 || viewMode == 104))
         {
            if(!viewer.getSettings().getViewerOptions().isSharedView() && !viewer.getSettings().getViewerOptions().isLinkedView() || viewer.getPageView() == null || !viewer.getPageView().isAttached())
            {
               if(getSession().isAttached())
               {
                  Dimensions viewport = new Dimensions(getSession().getViewportWidth(),getSession().getViewportHeight());
                  offset.width = OZ.minDouble(viewport.width / pixelsPerUnit,offset.width);
               }
            }else
            {
               Dimensions viewport = new Dimensions(viewer.getPageView().getViewportWidth(),viewer.getPageView().getViewportHeight());
               offset.width = OZ.minDouble(viewport.width / pixelsPerUnit,offset.width);
            }
         }
      }
      return gaps;
   }

   // creates the page navigator overlay bound to the current page state
   public void createOverlay()
   {
      // A failed view keeps its old navigator, which may be null.
      if(!failed)
      {
         dataBinder = new PageNavigator(this,renderer.getPageState(true));
      }
   }

   // returns the current page navigator overlay
   public PageNavigator getOverlay()
   {
      return dataBinder;
   }

   // notifies the viewer that the view changed and rebinds pages
   public void notifyViewChanged(boolean flag,int first,int second)
   {
      if(viewer != null)
      {
         // first and second go to the controller's bindPages; command 1134 carries the saved index
         // and the flag.
         viewer.bindPages(this,false,first,second);
         viewer.enqueueCommand(1134,Integer.valueOf(getSavedIndex()),Boolean.valueOf(flag));
      }
   }

   // refreshes the view and recomputes offsets
   public void refreshView()
   {
      // Nothing happens under the API or without a page view; the extent is recomputed first, then
      // the page origin.
      if(!OZReportAPI.isAPI() && currentPage != null)
      {
         relayoutPages();
         computeOffset();
      }
   }

   /**
    * Set by computeOffset once an origin is computed in view mode 103, for a visible viewport, or
    * in the grid modes; nothing in this class clears it.
    */
   public boolean disposed=false;
	/**
	 * View mode stored by setViewMode.
	 */
	private int pageIndex3;

	// 뷰 모드와 정렬 설정에 따라 페이지의 시작 좌표(pageTransform)를 계산한다.
	private void computeOffset() {
		// The origin is a pixel offset divided by referenceScale, where referenceScale = zoom/100
		// * resolution/72 * scale.
		if (this.failed) return;
		if (this.renderer.getPageState(true).isReady() == false) return;

		int viewMode = this.context.getViewPreference().getViewMode();
		int pageMarginType = this.renderer.getMode();
		
		if (pageMarginType == 1) {
			ReportPage page = this.renderer.getPageState(true).getPageAt(this.renderer.getOffsetX(), this.renderer.getOffsetY());
			if (page == null) return;
			PageItem pageLayout = page.getLayout();
			if (viewMode == 103) {
				disposed = true;
				
				// In view mode 103 the origin is the negated margins when interleaved, and
				// getAngle() is taken off according to the border type: always for 0, for odd
				// layout ids with 1, and for even ones with 2.
				double internalGap = pageLayout.getAngle();
				int alignType = pageLayout.getBorder();
				if (this.renderer.isInterleaved()) {
					this.pageTransform.x = -pageLayout.getBounds().left;
					this.pageTransform.y = -pageLayout.getBounds().top;
				} else {
					this.pageTransform.x = 0;
					this.pageTransform.y = 0;
				}
				if (alignType == 0) {
					this.pageTransform.x -= internalGap;
				} else if (alignType == 1) {
					if ((page.layoutId - 1) % 2 == 0) { 
						this.pageTransform.x -= internalGap;
					}
				} else if (alignType == 2) {
					if ((page.layoutId - 1) % 2 != 0) {
						this.pageTransform.x -= internalGap;
					}
				}
				
				this.pageTransform.x = this.pageTransform.x * pageLayout.getScale();
				this.pageTransform.y = this.pageTransform.y * pageLayout.getScale();
				return;
			}
			Dimensions pageSize = pageLayout.getPosition(this.renderer.isInterleaved());
			double zoomLevel = this.context.getViewPreference().getZoom() / 100.0;
			
			double referenceScale = zoomLevel * this.resolution / 72.0 * this.scale;
			
			int viewportW = 0;
			int viewportH = 0;
			// Continuous or scroll view measures the controller's page view while it is showing;
			// otherwise this session must be showing, or the origin stays unchanged.
			if ((this.viewer.getSettings().getViewOptions().isContinuousView() || this.viewer.getSettings().getViewOptions().isScrollView()) && this.viewer.getPageView() != null && this.viewer.getPageView().isShowing()) {
				viewportW = this.viewer.getPageView().getViewWidth();
				viewportH = this.viewer.getPageView().getViewHeight();
			} else {
				if (this.getSession().isShowing() == false) return;
				viewportW = this.getSession().getViewWidth();
				viewportH = this.getSession().getViewHeight();
			}
			
			if (viewportW > 0) this.disposed = true;
			
			double rawX = 0.0;
			double rawY = 0.0;

			// x 방향에 대한 계산
			switch (this.context.getViewPreference().getHorizontalAlign()) {
			case 1 :
				// 왼쪽정렬
				rawX = 0.0;
				break;
			case 2 :
				// 오른쪽 정렬
				rawX = viewportW - pageSize.width * referenceScale * pageLayout.getScale() - this.getLeftGutter();
				break;
			default :
				// 가운데 정렬
				rawX = (viewportW - pageSize.width * referenceScale * pageLayout.getScale())/2.0;
				break;
			}
			// A non-positive offset falls back to the gutter unless negative offsets are allowed
			// in view modes 100 and 104.
			if (rawX <= 0.0 && 
					!(this.context.getViewPreference().isAllowNegativeOffset() && (viewMode == 100 || viewMode == 104))) {
				rawX = this.getLeftGutter();
			}
			// y 방향에 대한 계산
			switch (this.context.getViewPreference().getVerticalAlign()) {
			case 0 :
				// 위쪽 정렬
				rawY = 0.0;
				break;
			case 2 :
				// 아래쪽 정렬
				rawY = viewportH - pageSize.height * referenceScale * pageLayout.getScale() - this.getTopGutter();
				break;
			default :
				// 가운데 정렬
				rawY = (viewportH - pageSize.height * referenceScale * pageLayout.getScale())/2.0;
				break;
			}
			if (rawY <= 0.0) {
				rawY = this.getLeftGutter();
			}
			
			double xCoordinate = rawX / referenceScale;
			double yCoordinate = rawY / referenceScale;
			this.pageTransform.x = xCoordinate;
			this.pageTransform.y = yCoordinate;
		} else if (pageMarginType == 2) {
			ReportPage page = this.renderer.getPageState(true).getPageAt(this.renderer.getOffsetX(), this.renderer.getOffsetY());
			if (page == null) return;
			PageItem pageLayout = page.getLayout();
			if (viewMode == 103) {
				disposed = true;
				if (this.renderer.isEvenPage(page) == false) { // 짝수 페이지의 크기를 홀수 페이지에서 사용한다.
					ReportPage neighbor = this.renderer.findNeighborPage(page);
					if (neighbor != null) {
						pageLayout = neighbor.getLayout();
					}
				}
				if (this.renderer.isInterleaved()) {
					this.pageTransform.x = -pageLayout.getBounds().left;
					this.pageTransform.y = -pageLayout.getBounds().top;
				} else {
					this.pageTransform.x = 0;
					this.pageTransform.y = 0;
				}
				this.pageTransform.x = this.pageTransform.x * pageLayout.getScale();
				this.pageTransform.y = this.pageTransform.y * pageLayout.getScale();
				return;
			}
			double zoomLevel = this.context.getViewPreference().getZoom() / 100.0;
			
			double referenceScale = zoomLevel * this.resolution / 72.0 * this.scale;
			
			int viewportW = 0;
			int viewportH = 0;
			if ((this.viewer.getSettings().getViewOptions().isContinuousView() || this.viewer.getSettings().getViewOptions().isScrollView()) && this.viewer.getPageView() != null && this.viewer.getPageView().isShowing()) {
				viewportW = this.viewer.getPageView().getViewWidth();
				viewportH = this.viewer.getPageView().getViewHeight();
			} else {
				if (this.getSession().isShowing() == false) return;
				viewportW = this.getSession().getViewWidth();
				viewportH = this.getSession().getViewHeight();
			}
			
			if (viewportW > 0) this.disposed = true;
			
			double rawX = 0.0;
			double rawY = 0.0;

			// x 방향에 대한 계산 (이웃 페이지 폭 포함)
			switch (this.context.getViewPreference().getHorizontalAlign()) {
			case 1 :
				// 왼쪽정렬
				rawX = 0.0;
				break;
			case 2 :
				// 오른쪽 정렬
				double pageW = pageLayout.getPosition(this.renderer.isInterleaved()).width * referenceScale * pageLayout.getScale();
				ReportPage next = this.renderer.findNeighborPage(page);
				if (next != null) {
					pageLayout = next.getLayout();
					pageW = pageW + this.getMarginX() + pageLayout.getPosition(this.renderer.isInterleaved()).width * referenceScale * pageLayout.getScale();
				}
				rawX = viewportW - pageW - this.getLeftGutter();
				break;
			default :
				// 가운데 정렬
				double pageW2 = pageLayout.getPosition(this.renderer.isInterleaved()).width * referenceScale * pageLayout.getScale();
				ReportPage next2 = this.renderer.findNeighborPage(page);
				if (next2 != null) {
					pageLayout = next2.getLayout();
					pageW2 = pageW2 + this.getMarginX() + pageLayout.getPosition(this.renderer.isInterleaved()).width * referenceScale * pageLayout.getScale();
				}
				rawX = (viewportW - pageW2 )/2.0;
				break;
			}
			if (rawX <= 0.0 && 
					!(this.context.getViewPreference().isAllowNegativeOffset() && (viewMode == 100 || viewMode == 104)))
				rawX = this.getLeftGutter();
			// y 방향에 대한 계산 (두 페이지 중 큰 높이 사용)
			switch (this.context.getViewPreference().getVerticalAlign()) {
			case 0 :
				// 위쪽 정렬
				rawY = 0.0;
				break;
			case 2 :
				// 아래쪽 정렬
				double pageH = pageLayout.getPosition(this.renderer.isInterleaved()).height * referenceScale * pageLayout.getScale();
				ReportPage next = this.renderer.findNeighborPage(page);
				if (next != null) {
					PageItem pageLayout2 = next.getLayout();
					pageH = OZ.max(pageH, pageLayout2.getPosition(this.renderer.isInterleaved()).height * referenceScale * pageLayout2.getScale());
				}
				
				rawY = viewportH - pageH - this.getTopGutter();
				break;
			default :
				// 가운데 정렬
				double pageH2 = pageLayout.getPosition(this.renderer.isInterleaved()).height * referenceScale * pageLayout.getScale();
				ReportPage next2 = this.renderer.findNeighborPage(page);
				if (next2 != null) {
					PageItem pageLayout2 = next2.getLayout();
					pageH2 = OZ.max(pageH2, pageLayout2.getPosition(this.renderer.isInterleaved()).height * referenceScale * pageLayout2.getScale());
				}
				rawY = (viewportH - pageH2)/2.0;
				break;
			}
			if (rawY <= 0.0) {
				rawY = this.getLeftGutter();
			}
			
			double xCoordinate = rawX / referenceScale;
			double yCoordinate = rawY / referenceScale;
			this.pageTransform.x = xCoordinate;
			this.pageTransform.y = yCoordinate;
		} else {
			this.disposed = true;
			if (viewMode == 103) {
				if (this.renderer.isInterleaved()) {
					Rect scaledBounds = this.computeViewRect();
					this.pageTransform.x = -scaledBounds.left;	
					this.pageTransform.y = -scaledBounds.top;	
				} else {
					this.pageTransform.x = 0;
					this.pageTransform.y = 0;
				}
				return;
			} else if (viewMode == 101 && pageMarginType == 16) {
				double zoomLevel = this.context.getViewPreference().getZoom() / 100.0;
				double referenceScale = zoomLevel * this.resolution / 72.0 * this.scale;
				
				double marginLeft = this.getLeftGutter();
				double marginTop = this.getTopGutter(); 
				
				double pageOffsetX = marginLeft / referenceScale;
				double pageOffsetY = marginTop / referenceScale;
				this.pageTransform.x = pageOffsetX;
				this.pageTransform.y = pageOffsetY;
				return;
			}
			double zoomLevel = this.context.getViewPreference().getZoom() / 100.0;
			double referenceScale = zoomLevel * this.resolution / 72.0 * this.scale;
			
			int viewportW = 0;
			int viewportH = 0;
			if ((this.viewer.getSettings().getViewOptions().isContinuousView() || this.viewer.getSettings().getViewOptions().isScrollView()) && this.viewer.getPageView() != null && this.viewer.getPageView().isShowing()) {
				viewportW = this.viewer.getPageView().getViewWidth();
				viewportH = this.viewer.getPageView().getViewHeight();
			} else {
				if (this.getSession().isShowing() == false) return;
				viewportW = this.getSession().getViewWidth();
				viewportH = this.getSession().getViewHeight();
			}
			
			double marginLeft = 0.0;
			double marginTop = 0.0;

			// x 방향에 대한 계산 (전체 내용 폭)
			if (pageMarginType == 18) {
				double extraWidth = this.renderer.getPageState(true).getExtraWidth();
				if (extraWidth > 0.0) {
					marginLeft = this.renderer.getPageState(true).getContentWidth() + extraWidth + this.getMarginX()/referenceScale;
				} else {
					marginLeft = this.renderer.getPageState(true).getContentWidth();
				}
			} else if (pageMarginType == 17) {
				marginLeft = this.renderer.getPageState(true).getContentWidth();
			} else {
				marginLeft = this.renderer.getPageState(true).getContentWidth() + (this.renderer.getPageState(true).getColumnCount()-1)*this.getMarginX()/referenceScale;
			}
			switch (this.context.getViewPreference().getHorizontalAlign()) {
			case 1 :
				// 왼쪽정렬
				marginLeft = 0.0;
				break;
			case 2 :
				// 오른쪽 정렬
				marginLeft = viewportW - marginLeft * referenceScale - this.getLeftGutter();
				break;
			default :
				// 가운데 정렬
				marginLeft = (viewportW - marginLeft * referenceScale)/2.0;
				break;
			}
			if (marginLeft <= 0.0 && 
					!(this.context.getViewPreference().isAllowNegativeOffset() && (viewMode == 100 || viewMode == 104)))
				marginLeft = this.getLeftGutter();
			
			
			// y 방향에 대한 계산 (전체 내용 높이)
			if (pageMarginType == 18) {
				marginTop = this.renderer.getPageState(true).getContentHeight() + (this.renderer.getPageState(true).getRowCount()/2 - 1)*this.getMarginY()/referenceScale;
			} else if (pageMarginType == 17) {
				marginTop = this.renderer.getPageState(true).getContentHeight() + (this.renderer.getPageState(true).getGroupRowCount() - 1)*this.getMarginY()/referenceScale;
			} else {
				marginTop = this.renderer.getPageState(true).getContentHeight() + (this.renderer.getPageState(true).getRowCount() - 1)*this.getMarginY()/referenceScale;
			}
			switch (this.context.getViewPreference().getVerticalAlign()) {
			case 0 :
				// 위쪽 정렬
				marginTop = 0.0;
				break;
			case 2 :
				// 아래쪽 정렬
				marginTop = viewportH - marginTop * referenceScale - this.getTopGutter();
				break;
			default :
				// 가운데 정렬
				marginTop = (viewportH - marginTop * referenceScale)/2.0;
				break;
			}
			if (marginTop <= 0.0) {
				marginTop = this.getTopGutter();
			}
			
			double pageOffsetX = marginLeft / referenceScale;
			double pageOffsetY = marginTop / referenceScale;
			this.pageTransform.x = pageOffsetX;
			this.pageTransform.y = pageOffsetY;
		}
	}
	
	
	// 모든 페이지 레이아웃의 크기와 여백을 주어진 여백에 맞춰 조정한다.
	public void adjustShapes(Rect pageBounds, boolean useScale) {
		// The first layout of the first document is the reference. With useScale the paper is
		// rescaled until its margins match pageBounds; without it, pageBounds become every
		// layout's margins.
		ShapeLayout pageLayout = (ShapeLayout) ((ShapeDocument) this.document.children.elementAt(0)).getLayouts().get(0); // first page
		Dimensions pageSize = new Dimensions(pageLayout.getPaper(0).getSize());
		Rect pageMargins = new Rect(pageLayout.getPaper(0).getBounds());
		
		boolean isSingleLayer = this.document.isSingleLayer();
		// In a single-layer document, nothing is changed unless every layout matches the
		// reference's size, margins and orientation.
		if (isSingleLayer) {
			boolean isSingleItem = pageLayout.getPaper(0).isPortrait();
			
			for(int i = 0; i < this.document.children.size(); i++){
				ShapeDocument shape = (ShapeDocument) this.document.children.get(i);
				for (int j = 0; j < shape.getLayouts().count(); j++) {
					ShapeLayout layout = (ShapeLayout) shape.getLayouts().get(j);
					Dimensions pgSize = layout.getPaper(0).getSize();
					boolean isSingleItem2 = layout.getPaper(0).isPortrait();
					Rect pgMargins = layout.getPaper(0).getBounds();
					if (pageSize.width != pgSize.width || pageSize.height != pgSize.height 
							|| isSingleItem != isSingleItem2 
							|| pageMargins.left != pgMargins.left || pageMargins.top != pgMargins.top
							|| pageMargins.right != pgMargins.right || pageMargins.bottom != pgMargins.bottom) {
						return;
					}
				}
			}
		}
		// All changes happen inside the renderer's lock, which ends with updateState(0,
		// interleaved).
		synchronized (this.renderer.lock) {
			if (useScale) {
			
				double numberScale = this.scale2;
				Rect shapeMargins = new Rect();
	
				pageMargins.left *= numberScale;
				pageMargins.top *= numberScale;
				pageMargins.right *= numberScale;
				pageMargins.bottom *= numberScale;
				
				// 아래 과정을 안정화될 때까지 반복한다. 
				for (int retry = 0; retry < 20; retry++) {
					this.scale2 = numberScale;
					pageSize.width *= numberScale;
					pageSize.height *= numberScale;
					
					shapeMargins = pageLayout.getPaper(0).getBounds();
					shapeMargins.left *= numberScale;
					shapeMargins.top *= numberScale;
					shapeMargins.right *= numberScale;
					shapeMargins.bottom *= numberScale;
					
					
					// Each pass fixes one side of pageBounds in turn (bottom, right, top, left)
					// and lets computeScale adjust the others; up to 20 passes run, stopping once
					// all four margins round to the targets.
					pageMargins.bottom = pageBounds.bottom;
					this.computeScale(4, pageMargins, pageSize, shapeMargins);
					pageSize = pageLayout.getPaper(0).getSize();
					pageSize.width *= numberScale;
					pageSize.height *= numberScale;
					
					shapeMargins = pageLayout.getPaper(0).getBounds();
					shapeMargins.left *= numberScale;
					shapeMargins.top *= numberScale;
					shapeMargins.right *= numberScale;
					shapeMargins.bottom *= numberScale;
					
					pageMargins.right = pageBounds.right;
					this.computeScale(3, pageMargins, pageSize, shapeMargins);
					
					pageSize = pageLayout.getPaper(0).getSize();
					pageSize.width *= numberScale;
					pageSize.height *= numberScale;
					
					shapeMargins = pageLayout.getPaper(0).getBounds();
					shapeMargins.left *= numberScale;
					shapeMargins.top *= numberScale;
					shapeMargins.right *= numberScale;
					shapeMargins.bottom *= numberScale;
					
					pageMargins.top = pageBounds.top;
					this.computeScale(2, pageMargins, pageSize, shapeMargins);
					
					pageSize = pageLayout.getPaper(0).getSize();
					pageSize.width *= numberScale;
					pageSize.height *= numberScale;
					
					shapeMargins = pageLayout.getPaper(0).getBounds();
					shapeMargins.left *= numberScale;
					shapeMargins.top *= numberScale;
					shapeMargins.right *= numberScale;
					shapeMargins.bottom *= numberScale;
					
					pageMargins.left = pageBounds.left;
					this.scale2 = this.computeScale(1, pageMargins, pageSize, shapeMargins);
					
					if (OZ.round(pageMargins.left) == OZ.round(pageBounds.left) 
						&& OZ.round(pageMargins.top) == OZ.round(pageBounds.top)
						&& OZ.round(pageMargins.right) == OZ.round(pageBounds.right)
						&& OZ.round(pageMargins.bottom) == OZ.round(pageBounds.bottom)) {
						break;
					}
				}
				// The result is multiplied back by the scale held at the start, and the size and
				// margins are divided by it.
				this.scale2 *= numberScale;
				
				pageSize.width /= numberScale;
				pageSize.height /= numberScale;
				
				shapeMargins.left /= numberScale;
				shapeMargins.top /= numberScale;
				shapeMargins.right /= numberScale;
				shapeMargins.bottom /= numberScale;
				
				// page 크기값을 전체적으로 설정한다.
				for(int i = 0; i < this.document.children.size(); i++){
					ShapeDocument shape = (ShapeDocument) this.document.children.get(i);
					for (int j = 0; j < shape.getLayouts().count(); j++) {
						ShapeLayout layout = (ShapeLayout) shape.getLayouts().get(j);
						layout.getPaper(0).setSize(pageSize);
						// Paper kind 0 (a size of its own) is applied along with the new size to every layout.
						layout.getPaper(0).setKind(0);
						layout.getPaper(0).setMargins(shapeMargins);
					}
				}
			} else {
				// Without scaling, the bounds are divided by scale2 in place, so the caller's
				// rectangle changes too.
				pageBounds.left /= this.scale2;
				pageBounds.top /= this.scale2;
				pageBounds.right /= this.scale2;
				pageBounds.bottom /= this.scale2;
				// page 여백값을 전체적으로 설정한다.
				for(int i = 0; i < this.document.children.size(); i++){
					ShapeDocument shape = (ShapeDocument) this.document.children.get(i);
					for (int j = 0; j < shape.getLayouts().count(); j++) {
						ShapeLayout layout = (ShapeLayout) shape.getLayouts().get(j);
						
						layout.getPaper(0).setMargins(pageBounds);
						
					}
				}
			}
			if (this.renderer != null) this.renderer.updateState(0, this.renderer.isInterleaved());
		}
	}
	
	public void resetBounds() {
		this.getSession().clearBounds();
	}
	
	// mode는 고정할 여백을 가리킨다: 1 좌, 2 상, 3 우, 4 하.
	// pageGap은 조정되고, pageSize와 bodyMargins에는 배율이 적용된 값이 기록된다.
	public double computeScale(int mode, Rect pageGap, Dimensions pageSize, Rect bodyMargins){
		Dimensions newPageSize = new Dimensions(pageSize);
		Rect newPageGap = new Rect(bodyMargins);
		double scale = 1.0;
		Dimensions newSize = new Dimensions();
		switch (mode) {
			case 1: // left
			case 3: // right
				newSize.width = newPageSize.width - newPageGap.left - newPageGap.right;
				newSize.height = newPageSize.height - newPageGap.top - newPageGap.bottom;

				// Mode 1 example: a 600x800 page with 50 body margins leaves a 500x700 body. Gaps
				// of 100 left and right and 50 top give scale (600-200)/500 = 0.8, body left and
				// right 125, bottom gap 800-560-50 = 190, body top 62.5 and bottom 237.5, and a
				// page of 750x1000.
				scale = (newPageSize.width - pageGap.left - pageGap.right)/newSize.width; // 가로 기준 배율 산정
				bodyMargins.left = pageGap.left/scale; 
				bodyMargins.right = pageGap.right/scale;
				pageGap.bottom = newPageSize.height - newSize.height * scale - pageGap.top; // 남는 세로 길이 확인
				// If the content is too tall, the shortfall comes off the top gap. If that goes
				// negative too, the scale is taken from the height, and the leftover width goes to
				// the free side: right for mode 1, left for mode 3.
				if (pageGap.bottom < 0) {
					pageGap.top += pageGap.bottom; // 윗여백에서 남은 세로길이를 차감한다.
					pageGap.bottom = 0;
					if (pageGap.top < 0) {
						pageGap.top = 0;
						pageGap.bottom = 0;
						scale = newPageSize.height/newSize.height; // 세로 기준 배율 산정
						if (mode == 1) {
							pageGap.right = newPageSize.width - newSize.width * scale - pageGap.left;
							if (pageGap.right < 0) {
								pageGap.left += pageGap.right;
								pageGap.right = 0;
							}
						} else {
							pageGap.left = newPageSize.width - newSize.width * scale - pageGap.right;
							if (pageGap.left < 0) {
								pageGap.right += pageGap.left;
								pageGap.left = 0;
							}
						}
						bodyMargins.left = pageGap.left/scale; 
						bodyMargins.right = pageGap.right/scale;
					}
				}
				bodyMargins.top = pageGap.top/scale; 
				bodyMargins.bottom = pageGap.bottom/scale;
				pageSize.width = newPageSize.width/scale;
				pageSize.height = newPageSize.height/scale;
				break;
			case 2: // top
			case 4: // bottom
				newSize.width = newPageSize.width - newPageGap.left - newPageGap.right;
				newSize.height = newPageSize.height - newPageGap.top - newPageGap.bottom;

				scale = (newPageSize.height - pageGap.top - pageGap.bottom)/newSize.height; // 세로 기준 배율 산정
				bodyMargins.top = pageGap.top/scale; 
				bodyMargins.bottom = pageGap.bottom/scale;
				pageGap.right = newPageSize.width - newSize.width * scale - pageGap.left; // 남는 가로 길이 확인
				if (pageGap.right < 0) {
					pageGap.left += pageGap.right; // 좌측여백에서 남은 가로길이를 차감한다.
					pageGap.right = 0;
					if (pageGap.left < 0) {
						pageGap.left = 0;
						pageGap.right = 0;
						scale = newPageSize.width/newSize.width; // 가로 기준 배율 산정
						if (mode == 2) {
							pageGap.bottom = newPageSize.height - newSize.height * scale - pageGap.top;
							if (pageGap.bottom < 0) {
								pageGap.top += pageGap.bottom;
								pageGap.bottom = 0;
							}
						} else {
							pageGap.top = newPageSize.height - newSize.height * scale - pageGap.bottom;
							if (pageGap.top < 0) {
								pageGap.bottom += pageGap.top;
								pageGap.top = 0;
							}
						}
						bodyMargins.top = pageGap.top/scale; 
						bodyMargins.bottom = pageGap.bottom/scale;
					}
				}
				bodyMargins.left = pageGap.left/scale; 
				bodyMargins.right = pageGap.right/scale;
				pageSize.width = newPageSize.width/scale;
				pageSize.height = newPageSize.height/scale;
				break;
		}

		return scale;
	}

	public double getZoom() {
		return this.context.getViewPreference().getZoom();
	}

	/**
	 * Passes false, the roundZoom branch that raises the zoom to the next preset.
	 */
	public int getZoomDown() {
		return this.roundZoom(false);
	}

	/**
	 * Passes true, the roundZoom branch that lowers the zoom to the previous preset.
	 */
	public int getZoomUp() {
		return this.roundZoom(true);
	}
	
	/**
	 * Steps the zoom to the previous (flag true) or next preset. 75, 150, 1500 and 15000 are
	 * snapped to directly when the current value lies just above them going down (e.g. 76..80) or
	 * just below going up (e.g. 70..74).
	 */
	private int roundZoom(boolean flag) {
		Point2 location = new Point2(0.0, 0.0);
		// The page under the view's top-left corner and the point on it are remembered, so
		// restorePage keeps that spot in place after the zoom changes.
		ReportPage page = this.currentPage.findPage(0, 0, location);
		ViewerContext ctx = null;
		if (this.viewer.getPageView() != null && this.viewer.getPageView().getDocument() != null && this.viewer.getPageView().getDocument().getContext() != null) {
			ctx = this.viewer.getPageView().getDocument().getContext();
		} else {
			ctx = this.context;
		}
		
		int value = (int) OZ.round(ctx.getViewPreference().getZoom());
		int roundValue = 0;
		if((flag && (value <= 80) && (value > 75)) || (!flag && (value < 75) && (value >=70))){
			roundValue = 75;
		} else if((flag && (value <= 160) && (value > 150)) || (!flag && (value < 150) && (value >= 140))){
			roundValue = 150;
		} else if((flag && (value <= 1600) && (value > 1500)) || (!flag && (value < 1500) && (value >= 1400))){
			roundValue = 1500;
		} else if((flag && (value <= 16000) && (value > 15000)) || (!flag && (value < 15000) && (value >= 14000))){
			roundValue = 15000;
		} else {
			// Going down (flag true) from 1234: the loop reduces it to 123 with times 1, the step
			// is -20*10 = -200, zoom becomes 1034, zoom2 1000, and 1200 is returned.
			int times = 0;
			
			/**
			 * 자릿수 결정(200기준).
			 */
			while((value >= ((flag) ? 201 : 200))){
				value /= 10;
				times++;
			}
			
			/**
			 * 보정값 결정.
			 */
			int adjustNumber = 0;
			// Going down, the adjustment is negative. With value 0 (zoom below 1) the adjustment is
			// 0 and the division by addNumber throws ArithmeticException.
			if(flag){
				if(value <= 50){
					adjustNumber = -5;
				} else if(value <= 100){
					adjustNumber = -10;
				} else if(value <= 200){
					adjustNumber = -20;
				}
			} else {
				if(value < 50){
					adjustNumber = 5;
				} else if(value < 100){
					adjustNumber = 10;
				} else if(value < 200){
					adjustNumber = 20;
				}
			}
			// The step is the adjustment scaled back by the removed digits. For 1234 going up,
			// 20*10 gives 200, so zoom becomes 1434, truncates to 1400 and 1400 is returned.
			int addNumber = (int)(adjustNumber*Math.pow(10, times));
			int zoom = (int) OZ.round(ctx.getViewPreference().getZoom());
			zoom += addNumber;  // 보정값을 현재배율에 적용 
			// Integer division truncates toward zero, so for a negative step zoom2 is still a
			// multiple of the step magnitude. Going down, for 130, the step is -20, zoom is 110 and
			// zoom2 is 100, so 120 is returned. A value that is already a multiple keeps zoom
			// itself.
			int zoom2 = zoom/addNumber*addNumber;
			roundValue = (zoom == zoom2) ? zoom : ((flag) ? zoom2 - addNumber : zoom2);
				
		}
		// The stepped zoom is written to the preferences the zoom was read from, which may be the
		// controller's shared page view's settings rather than this view's.
		ctx.getViewPreference().setZoom((double) roundValue);
		this.lastZoom = roundValue;
		this.applyZoom(ctx.getViewPreference().getZoom(), true);
		this.currentPage.restorePage(page, 0, 0, location);
		this.currentPage.refresh();
		return (int) OZ.round(ctx.getViewPreference().getZoom());
	}
	
	/**
	 * Sets zoom 100, applies it as a reset (forceInit), and keeps the page point that was at the
	 * view's top-left in place.
	 */
	public int resetZoom(){
		Point2 location = new Point2(0.0, 0.0);
		ReportPage page = this.currentPage.findPage(0, 0, location);
		this.context.getViewPreference().setZoom(100.0);
		double scale = this.context.getViewPreference().getZoom();
		this.lastZoom = scale;
		this.applyZoomFlagged(scale, true, 100, true);
		this.currentPage.restorePage(page, 0, 0, location);
		return (int) OZ.round(this.context.getViewPreference().getZoom());
	}
	
	public void setViewMode(int viewMode) {
		this.pageIndex3 = viewMode;
	}
	
	// 주어진 배율을 적용하고 현재 페이지 위치를 유지한다.
	public int mapPageMode(int zoomScale) {
		// renderDocument calls this with the options zoom after each load.
		Point2 location = new Point2(0.0, 0.0);
		ReportPage page = this.currentPage.findPage(0, 0, location);
		this.context.getViewPreference().setZoom((double) zoomScale);	            
		double scale = this.context.getViewPreference().getZoom();
		this.lastZoom = scale;
		this.applyZoomFlagged(scale, true, 100, true);
		this.currentPage.restorePage(page, 0, 0, location);
		return (int) OZ.round(this.context.getViewPreference().getZoom());
	}
	
	public void setZoomFromString(String zoomRate){
		// An unparsable rate is reported and ignored; a valid one is applied through applyZoom
		// while the page position is kept.
		int zoomScale = -1;
		try {
			zoomScale = NumberUtil.parseValidNumber(zoomRate);
		} catch (ReportableException e) {
			ErrorReporter.reportCodeSource(1020070000, 1020070005, ErrorReporter.describe(e), this.context.getViewPreference());
			return;
		}
		Point2 location = new Point2(0.0, 0.0);
		ReportPage page = this.currentPage.findPage(0, 0, location);
		this.applyZoom(zoomScale, true);
		this.currentPage.restorePage(page, 0, 0, location);
	}

	public void applyZoom(double scale, boolean flag) {
		// The three short forms all pass isPrint false and softRefresh true; they differ only in
		// the mode code and forceInit.
		this.applyZoom(scale, flag, 100, false, false, true);
	}

	public void applyZoomAtPercent(double scale, boolean flag, int factor) {
		this.applyZoom(scale, flag, factor, false, false, true);
	}
	
	public void applyZoomFlagged(double scale, boolean flag, int factor, boolean disable) {
		this.applyZoom(scale, flag, factor, disable, false, true);
	}

	public StringMap properties = new StringMap();
	private StringMap stringValues = new StringMap();
	/** saved data module state per report name (version, store count, a flag and the data per store) */
	private final java.util.HashMap<String, byte[]> moduleStates = new java.util.HashMap<String, byte[]>();
	public byte[] getModuleState(String reportName) { return moduleStates.get(reportName); }
	public void putModuleState(String reportName, byte[] state) { moduleStates.put(reportName, state); }

	private boolean initialized = false;

	private LocaleFormats formatInfo;

	private ShapeState baseDocument;

	private double baseZoom;
	private String reportTitle;

	public boolean needRendering;
	private String docPath;
	public boolean active;
    public String pendingUnicodeText = "";
	private long startTime;
	private int viewMode;
	private String savedName;
	
	/**
	 * Sets the zoom and recomputes it first when the print scale option is not 100; nothing
	 * happens until the chosen page view is attached. Afterwards the controller's page scale is
	 * updated, a Zoom command is sent when commenting is allowed, and the view relayouts, repaints
	 * and queues command 2133.
	 */
	public void applyZoom(double zoomRequest, boolean useStepDpi, int modeCode, boolean forceInit, boolean isPrint, boolean softRefresh) {
		// Single-page or continuous settings measure the controller's page view when it is
		// attached; otherwise this session is used.
		PageView pageView = viewer.getSettings().getSettingsBase().isSinglePage() || viewer.getSettings().getSettingsBase().isContinuous() ? 
				(viewer.getPageView() != null && viewer.getPageView().isAttached() ? viewer.getPageView() : getSession()) : 
					getSession();
		
		if(!pageView.isAttached()) {
			return;
		}

		Dimensions outerSize  = new Dimensions(pageView.getViewportWidth(), pageView.getViewportHeight());

		// factor is pixels per unit at zoom 100: 96 dpi gives 1.333, so an 800-pixel viewport is
		// 600 units.
		double factor = (resolution/72.0 * scale);
        outerSize.width  /= factor;
        outerSize.height /= factor;

        
  		if(outerSize.width > 0 || outerSize.height > 0) {
			if(context.getViewerOptions().getPrintScale() != 100) {
				context.getViewerOptions().setZoom(100d);			
				Bounds borders = computePageOffset(true); 
				
				outerSize.width -= (borders.left * getLeftGutter()) / factor;
				outerSize.width -= (borders.right * getMarginX()) / factor;
				
				Dimensions score = new Dimensions(offset);
				int pageLayout = renderer.getMode();

				// 101 fits the whole page, 102 and 103 fit the width, 104 shows the actual size
				switch(context.getViewerOptions().getPrintScale()) {
				case 101 : {
					if((pageLayout & 0x10) != 0) {
						score = renderer.isInterleaved() ? fitPageWidth() : fitPageHeight();
						if(pageLayout == 18) { 
							score.width = offset.width;
						}
					} else {
						outerSize.height -= (borders.top * getTopGutter()) / factor;
						outerSize.height -= (borders.bottom * getMarginY()) / factor;
					}

					// Whole-page fit takes the smaller of the width and height ratios: 600 units
					// across a 500-wide page and 450 down a 700-tall one give 120 and 64.3, so
					// 64.3. If only one is positive, that one is used.
					double zoom1 = outerSize.width * 100d / score.width;
					double zoom2 = outerSize.height * 100d / score.height;
					
					if(zoom1 > 0 && zoom2 > 0) {
						zoomRequest = zoom1 > zoom2 ? zoom2 : zoom1;
						break;
					}
					
					if(zoom1 > 0 || zoom2 > 0) {
						zoomRequest = (zoom1 > zoom2 ? zoom1 : zoom2);
					}
					break;
				}

				case 102 : 
					if((pageLayout & 0x10) != 0) {
						score = renderer.isInterleaved() ? fitPageWidth() : fitPageHeight();
						if(pageLayout == 18) { 
							score.width = offset.width;
						}
					} else {
						outerSize.height -= (borders.top * getTopGutter()) / factor;
						outerSize.height -= (borders.bottom * getMarginY()) / factor;
					}
					
					// If the page at this width would be taller than the viewport, the vertical
					// scroll bar's width is taken off unless the bar already shows; otherwise the
					// width of a bar that is showing is added back.
					if(outerSize.height < outerSize.width / score.width * score.height) {
						if(!pageView.isVerticalScrollVisible()) {
							outerSize.width -= pageView.getVerticalScrollWidth() / factor;	
						}
					} else {
						if(pageView.isVerticalScrollVisible()) {
							outerSize.width += pageView.getVerticalScrollWidth() / factor;
						}
					}
					
					zoomRequest = outerSize.width * 100d / score.width;
					break;

				case 103 : 
					if((pageLayout & 0x10) != 0) {
						score = fitPageHeight();
					}
					
					if(outerSize.height < outerSize.width / score.width * score.height) {
						if(!pageView.isVerticalScrollVisible()) {
							outerSize.width -= pageView.getVerticalScrollWidth() / factor;	
						}
					} else {
						if(pageView.isVerticalScrollVisible()) {
							outerSize.width += pageView.getVerticalScrollWidth() / factor;
						}
					}
					
					zoomRequest = outerSize.width * 100d / score.width;
					break;

				case 104 :
					// Mode 104 gives 9600/resolution/scale: 100 at 96 dpi and 80 at 120 dpi.
					zoomRequest = 9600d / resolution / scale;
					break;

				default :
					break;
				}
			}
		}
  		
		context.getViewerOptions().setZoom(zoomRequest);
  		double zoom = context.getViewerOptions().getZoom();
 
		viewer.updatePageScale(this);

  		// The Zoom command reports reset, zoomin, zoomout or an empty change against lastZoom,
  		// together with the value, view mode, page display and report name.
  		if(useStepDpi && viewer.isCommentingAllowed()) {
			JsonObjectBuilder info = new JsonObjectBuilder();
	  		if(forceInit) {
    			info.put("zoom", "reset");
    		} else {
    			if(zoom == lastZoom) {
    				info.put("zoom", "");
	    		} else if(zoom > lastZoom) {
	    			info.put("zoom", "zoomin");
	    		} else if(zoom < lastZoom) {
	    			info.put("zoom", "zoomout");
	    		}
    		}

    		info.put("zoomvalue", (int) OZ.roundToLong(zoom));
    		info.put("viewmode", ViewerSettings.zoomModes.get(modeCode));
		    int layout = context.getViewerOptions().getPageLayout();
		    info.put("pagedisplay", ViewerSettings.pageLayouts.get(layout));
		    
	  		info.put("reportname", peekPendingResult().getReportName());
			viewer.sendCommand("Zoom", info.toJson()); 
  		}
  		 
  		this.lastZoom = zoom;

		refreshView();

		getSession().setRefreshing(softRefresh); 
		getSession().refresh();
		getSession().repaintAll();
		viewer.enqueueCommand(2133, 0, 0);
	}

	/**
	 * False without a renderer or page state; otherwise whether the page state is active.
	 */
	public boolean isPageDirty(boolean adapt3) {
		return renderer == null ||renderer.getPageState(adapt3) == null ? false : renderer.getPageState(adapt3).isActive();
	}

	public void addPage(ReportPanel page) {
		dialog = page;
	}

	public ReportPanel getDialog() {
		return dialog;
	}

	public void attachComponent(JComponent component) {
		// No effect before the renderer exists; createLayoutEngine attaches the canvas right after
		// making the renderer.
		if(renderer != null) {
			renderer.setContainer(component);
		}
	}
 
	/**
	 * Resets the old agent, makes a new one with the controller's access key, and clears the data
	 * manager cache so managers are rebuilt on the new agent.
	 */
	public void resetAttributeStore() {
		if(attributeStore != null) {
			attributeStore.reset();
			attributeStore = null;
		}

		attributeStore = new RepositoryAgent();
		if(viewer != null) {
			attributeStore.setAccessId(viewer.getSettings().getSettingsBase().getAccessKey());
		}

		attrCache.clear();
	}

	public void updateSelectionView() {
		// Updates the selection on this session unless single-page or continuous settings have a
		// controller page view, which is updated instead; either needs a canvas.
		if(!viewer.getSettings().getSettingsBase().isSinglePage() && !viewer.getSettings().getSettingsBase().isContinuous() || viewer.getPageView() == null) {
			if(getSession().canvas != null) {
				getSession().updateSelection();
			}
		} else {
			PageView page = viewer.getPageView();
			if(page != null) {
				if(page.canvas != null) {
					page.updateSelection();
				}
			}
		}
	}

	public StringMap getAttributes() {
		return attributes;
	}

	// Largest item size over all visible pages
	private Dimensions fitPageWidth() {
		// An unlocked page model measures this view's tree; a locked one takes the maximum over
		// the views of its active, visible children. The 1x1 start keeps the result above zero,
		// and applyZoom divides by it.
		PageModel paper = getPageView(true);  
		if(!paper.isLocked()) {
			return computeSceneBounds(getLayer());
		}

		Dimensions range = new Dimensions(1.0, 1.0); 
		PageModel member = null;  
		
		for(int i = 0, n = paper.getLineCount(); i < n; i++) {
			member = paper.getChild(i);

			if(member == null || !member.isActive() || member.isHidden()) {
				continue;
			}

			PageView page = viewer.findPage(i);
			if(page != null) {
				Dimensions bounds = computeSceneBounds(page.getModel().getLayer());
				range.width  = OZ.maxDouble(range.width, bounds.width);
				range.height = OZ.maxDouble(range.height, bounds.height);
			}
		}

		return range;
	}

	/**
	 * Largest scaled paper size over every paper of every counted layout; a report of type 2
	 * counts only its first layout.
	 */
	private Dimensions computeSceneBounds(ShapeState model) {
		Dimensions bounds = new Dimensions(1.0, 1.0);
		ShapeDocument document;
		Dimensions pos;
		PageItem shape;
		
		for(int i = 0; i < model.children.count(); i++) { 
			document = (ShapeDocument) model.children.getAt(i); 

			int capacity1 = document.getLayouts().size();
			if(document.getReportType() == 2) {
				capacity1 = OZ.minInt(1, capacity1);
			}

			for(int j = 0; j < capacity1; j++) {
				ShapeLayout section = (ShapeLayout) document.getLayouts().getAt(j); 				
				int count = section.getPaperCount();

				for(int k = 0; k < count; k++) { 
					shape = section.getPaper(k);
					
					pos = shape.getPositionCopy();
					double factor = shape.getScale();
				
					bounds.width  = OZ.maxDouble(bounds.width, pos.width * factor);
					bounds.height = OZ.maxDouble(bounds.height, pos.height * factor);
				}
			}
		}

		return bounds;
	}

	// Largest item size without its margins over all visible pages
	private Dimensions fitPageHeight() {
		PageModel paper = getPageView(true); 
		if(!paper.isLocked()) {
			return computeSceneBoundsOffset(getLayer());
		}

		Dimensions range = new Dimensions(1.0, 1.0); 
		PageModel member = null;  
		
		for(int i = 0, n = paper.getLineCount(); i < n; i++) {
			member = paper.getChild(i);

			if(member == null || !member.isActive() || member.isHidden()) {
				continue;
			}

			PageView page = viewer.findPage(i); 
			if(page != null) {
				Dimensions bounds = computeSceneBoundsOffset(page.getModel().getLayer());
				range.width = OZ.maxDouble(range.width, bounds.width);
				range.height = OZ.maxDouble(range.height, bounds.height);
			}
		}

		return range;
	}

	/**
	 * Same as computeSceneBounds, but with each paper's margins taken off its size before scaling.
	 */
	private Dimensions computeSceneBoundsOffset(ShapeState model) {
		Dimensions bounds = new Dimensions(1.0, 1.0);
		ShapeDocument page;
		Rect margins;
		Dimensions pos;
		PageItem shape;
		
		for(int i = 0; i < model.children.count(); i++) { 
			page = (ShapeDocument) model.children.getAt(i); 

			int n1 = page.getLayouts().size();
			if(page.getReportType() == 2) {
				n1 = OZ.minInt(1, n1);
			}

			for(int j = 0; j < n1; j++) {
				ShapeLayout section = (ShapeLayout) page.getLayouts().getAt(j); 
				int n2 = section.getPaperCount();

				for(int k = 0; k < n2; k++) { 
					shape = section.getPaper(k);
					
					pos = shape.getPositionCopy();
					margins = shape.getBounds();
					double factor = shape.getScale();
				
					bounds.width = OZ.maxDouble(bounds.width, (pos.width - margins.left - margins.right) * factor);
					bounds.height = OZ.maxDouble(bounds.height, (pos.height - margins.top - margins.bottom) * factor);
				}
			}
		}

		return bounds;
	}

	// Smallest margins over all visible pages
	private Rect computeViewRect() {
		// With a locked model, zeros are returned when no visible page view was found.
		PageModel paper = getPageView(true);  
		if(!paper.isLocked()) {
			return computeRawRect(getLayer());
		}

		Rect rect = new Rect(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);  
		PageModel member = null;  
		boolean ok = false;
		
		for(int i = 0, n = paper.getLineCount(); i < n; i++) {
			member = paper.getChild(i);

			if(member == null || !member.isActive() || member.isHidden()) {
				continue;
			}

			PageView page = viewer.findPage(i);  
			if(page != null) {
				Rect bounds = computeRawRect(page.getModel().getLayer());
				rect.left   = OZ.minDouble(rect.left, bounds.left);
				rect.top    = OZ.minDouble(rect.top, bounds.top);
				rect.right  = OZ.minDouble(rect.right, bounds.right);
				rect.bottom = OZ.minDouble(rect.bottom, bounds.bottom);
				ok = true;
			}
		}

		return !ok ? new Rect(0.0, 0.0, 0.0, 0.0) : rect;
	}

	/**
	 * Smallest scaled margins over every paper; a document with no layouts ends the scan with
	 * zeros, and with no documents every side stays at Double.MAX_VALUE.
	 */
	private Rect computeRawRect(ShapeState model) {
		Rect minpos = new Rect(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);  
		Rect shaperc;
		double scalef;
		PageItem shape;
		ShapeDocument document;

		for(int i = 0; i < model.children.count(); i++) { 
			document = (ShapeDocument) model.children.getAt(i); 

			int capacity = document.getLayouts().size();
			if(document.getReportType() == 2) {
				capacity = OZ.minInt(1, capacity);
			}
			
			if(capacity == 0) {
				return new Rect(0.0, 0.0, 0.0, 0.0);
			}

			for(int j = 0; j < capacity; j++) {
				ShapeLayout section = (ShapeLayout) document.getLayouts().getAt(j); 				
				int count = section.getPaperCount();

				for(int k = 0; k < count; k++) { 
					shape = section.getPaper(k);
					
					shaperc = shape.getBounds();
					scalef = shape.getScale();

					minpos.left   = OZ.minDouble(minpos.left, shaperc.left * scalef);
					minpos.top    = OZ.minDouble(minpos.top, shaperc.top * scalef);
					minpos.right  = OZ.minDouble(minpos.right, shaperc.right * scalef);
					minpos.bottom = OZ.minDouble(minpos.bottom, shaperc.bottom * scalef);
				}
			}
		}

		return minpos;
	}

	public double getMarginX() {
		return marginX;
	}

	public double getMarginY() {
		return marginY;
	}

	/**
	 * 10 pixels only when interleaved with the sidebar open, otherwise 0; getTopGutter uses the
	 * same rule.
	 */
	public double getLeftGutter() {
		return !renderer.isInterleaved() ? 0 : !context.getViewerOptions().isSidebarOpen() ? 0 : 10;
	}

	public double getTopGutter() {
		return !renderer.isInterleaved() ? 0 : !context.getViewerOptions().isSidebarOpen() ? 0 : 10;
	}

	/**
	 * Switches both page gaps between 10 and 0, and does nothing when already in the requested
	 * state.
	 */
	public void setMargins(boolean on) {
		if(on) {
			if(marginX != 0) {
				return;
			}
		} else {
			if(marginX == 0) {
				return;
			}
		}

        if(on) {
            marginX = 10;
            marginY = 10;
		} else {
			marginX = 0;
			marginY = 0;
		}
	}
 
	/**
	 * Copies viewer options onto the tree, where -1 means keep the tree's own value. The
	 * resolution becomes the tree's font size value, or the screen resolution when that is 0, or
	 * 96 if the toolkit throws. A page gap above 0 turns duplex on, below 0 turns it off, and 0
	 * leaves it.
	 */
	public void applyDocumentSettings(ShapeState document, boolean autoFit) {
		ViewerContext ctx = peekPendingResult(); 
		if(ctx.getViewerOptions().getDpi() != -1) {
			document.setFontSize(ctx.getViewerOptions().getDpi());
		}
		
		if(ctx.getViewerOptions().getResolution() != -1) {
			document.setResolution(ctx.getViewerOptions().getResolution());
		}

		int dpi = document.getFontSize();
		if(dpi == 0) {
			try {
				dpi = Toolkit.getDefaultToolkit().getScreenResolution();
			} catch (Exception e) {
				OZ.SEND_INFO("Unable to get the System DPI. Default 96dpi is used.");
				
				// Default value
				dpi = 96;
			}
		}
		
		setResolution(dpi);

		document.setAutoFit(autoFit);

		if(ctx.getViewerOptions().getPageGap() > 0) {
			document.setDuplex(true);
		} else if(ctx.getViewerOptions().getPageGap() < 0) {
			document.setDuplex(false);
		}
		
		if(ctx.getViewerOptions().getToolMode() != -1) {
			document.setToolMode(ctx.getViewerOptions().getToolMode());
		}
	
		document.border       	 = ctx.getViewerOptions().hasBorder();
		document.fillBackground  = ctx.getViewerOptions().isFillBackground();
		document.transparent  	 = ctx.getViewerOptions().isTransparent();
		document.stylesheet   	 = ctx.getViewerOptions().getStylesheet();		
	
		document.scaleMode   	 = ctx.getViewerOptions().getScaleMode();
		document.exportOptions	 = ctx.getViewerOptions().getExportOptions();
	
		document.showPrintButton = ctx.getViewerOptions().isShowPrintButton();
		document.showSaveButton  = ctx.getViewerOptions().isShowSaveButton();

		document.sourceKey 		 = ctx.getReportSettings().getDataSource();
	}

	/**
	 * Replays stored values from attributes at level onto bound cells (type 44 with a source
	 * reference) and onto the listed control types, then restores group selections, ignoring any
	 * group that throws. A null document does nothing.
	 */
	public void renderShape(ShapeDocument doc, AttributeTable attributes, int level) {
		if(doc == null) {
			return;
		}
		
		ObjectList children = doc.getAllNodes();
		ShapeComponent component;
		
		for(int i = 0; i < children.size(); i++) {
			component = (ShapeComponent) children.getAt(i);

			switch(component.getShapeType()) {
			case 44 :
				if(!OZ.isNullOrEmpty(((CellShape) component).getSourceRef())) {
					((CellShape) component).paintOverlay(attributes, level);
				}
				break;
				
			case 51 :
			case 52 :
			case 53 :
			case 54 :
			case 55 :
			case 57 :
			case 58 :
			case 59 :
			case 60 :
			case 82 :
			case 87 :
			case 88 :
			case 89 :
				((ShapeControl) component).paintOverlay(attributes, level);
				break;

			default : break;
			}
		}

		ObjectList groups = doc.getGroups();
		ChoiceField group;
		
		for(int i = 0; i < groups.size(); i++) { 
			group = (ChoiceField) groups.getAt(i);

			try {
				group.storeSelection(attributes, level);
			} catch(Exception ex) {
				
			}
		}
	}

	public void applyAttributes(ShapeState document, CJOZAttributeList list) {
		applyAttributes(document, list, null);
	}

	/**
	 * match is passed on to the tree; a null document does nothing.
	 */
	public void applyAttributes(ShapeState document, CJOZAttributeList list, ReportPage match) {
		if(document == null) {
			return;
		}

		document.applyAttributes(list, match);
	}

	/**
	 * Outside e-form mode it is always true. Otherwise it finds the first type-51 shape (on
	 * match's page when one is given) with property 2229772 set, and returns false only when that
	 * shape's form is not valid; no such shape gives true, and no tree gives false.
	 */
	public boolean canModifyForm(ReportPage match) {
		if(!Environment.s_beForm) {
			return true; 
		}

		ShapeState document = match == null ? this.document : match.document.settings;
		if(document == null) {
			return false;
		}

		ShapeComponent text = null;
		ShapeComponent component;
		ObjectList children;
		
		for(int i = 0; i < document.children.count(); i++) { 
			children = ((ShapeDocument) document.children.getAt(i)).getAllNodes();
			
			for(int j = 0; j < children.size(); j++) {
				component = (ShapeComponent) children.getAt(j);
				if(component.getShapeType() != 51) {
					continue;
				}
				
				if(match != null && ((TextShape) component).page != match) {
					continue;
				}
				
				if(component.props.getBool(2229772)) {
					text = component;
					break;
				}
			}
			
			if(text != null) {
				break;
			}
		}

		if(text != null && !((TextShape) text).isFormValid()) {
			return false;
		}

		return true;
	}
	
	/**
	 * The same search with property 2229771; returns whether that shape is selected for its
	 * document's raw page count, or false when there is none.
	 */
	public boolean hasFormValue(ReportPage match) {
		ShapeState document = match == null ? this.document : match.document.settings;
		if(document == null) {
			return false;
		}

		ShapeComponent text = null;
		ShapeComponent component;
		ObjectList children;
		
		for(int i = 0; i < document.children.count(); i++) { 
			children = ((ShapeDocument) document.children.getAt(i)).getAllNodes();
			
			for(int j = 0; j < children.size(); j++) {
				component = (ShapeComponent) children.getAt(j);
				if(component.getShapeType() != 51) {
					continue;
				}

				if(match != null && ((TextShape) component).page != match) {
					continue;
				}
				
				if(component.props.getBool(2229771)) {
					text = component;
					break;
				}
			}
			
			if(text != null) {
				break;
			}
		}
		
		return text != null ? ((TextShape) text).isSelectedFor(text.document.getPageCountRaw()) : false;
	}
	
	public boolean isAutoFit() {
		return autoFit;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	public long getLastModified() {
		return timestamp;	
	}
	
	public void setLastModified(long timestamp) {
		this.timestamp = timestamp;	
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String documentName) {
		this.docName = documentName;
	}

	public String getDocPath() {
		return docPath;
	}

	public void setDocPath(String documentPath) {
		this.docPath = documentPath;
	}
	 
	/**
	 * Loads saved report entries: the first entry's autoFit unless adapt3, then for each entry its
	 * data bytes into attributes3, its value string, its parameter text into the page attributes,
	 * its stream bytes into the page data table and revisions, and its resource bytes. bindingMap
	 * and enabledMap start null and are created only when an entry needs them.
	 */
	public void loadDocument(ObjectList entries, boolean adapt3, boolean redraw) throws IOException {
		ReportError report = (ReportError)entries.get(0);
		if(!adapt3) {
			setAutoFit(report.getAutoFit());
		}

		ReportError entry;
		
		attributes3.clear();
		enabledMap = null;
		bindingMap = null;
		forceRefresh = redraw;

		for(int i = 0; i < entries.count(); i++) { 
			entry = (ReportError)entries.get(i);
			if(entry.getData() != null && entry.getData().length > 0) {
				attributes3.put(entry.name, entry.getData());
			}

			putStringValue(entry.name, entry.getValue());

			if(entry.getText() != null) { 
				// Entries are "key=value" pairs separated by $OZ$
				String[] items = StringSplitter.split("$OZ$", OZ.decodeUnicodeLittle(entry.getText()));
				
				for(int j = 0; j < items.length; j++) { 
					String item = items[j];
					if(OZ.isNullOrEmptyText(item)) {
						continue;
					}

					int k = item.indexOf("=");  
					// k > 0 drops items with no '=' or with an empty key: "=x" and "abc" are
					// ignored, and "a=b=c" gives key a with value b=c.
					if(k > 0) {
						getPageAttributes(entry.name).put(OZ.safeSubstring(item, 0, k), OZ.substringFrom(item, k + 1));  
					}
				}
			}

			if(entry.getStreamBytes() != null) { 
				if(bindingMap == null) {
					bindingMap = new StringMap();
				}

				AttributeTable map = getPageData(entry.name);
				ObjectList states = getTypeFactory(entry.name);  

				// Revisions are rebuilt from the entry's records, and the entry's flag is stored
				// under its name.
				states.clear();
				booleanValues.put(entry.name, entry.flag);

				CJDataInputStream base = new CJDataInputStream(new ByteArrayInputStream(entry.getStreamBytes(), 0, entry.getStreamLength()));
				int count = entry.records.count();  
				if(count > 0) { 
					ViewerState state = (ViewerState)entry.records.get(0);

					UserProfile user = new UserProfile(state);
					states.add(user);
	
					// With the flag, the base stream is read together with the first record's raw
					// data, and each later record's data is read into the table under its index.
					// Without it, the table reads the delta between the base and the first record
					// when there are several records, otherwise the base alone.
					if(entry.flag) { 
						
						map.readEntriesWithUndo(base, new CJDataInputStream(new ByteArrayInputStream(state.getRawData(), 0, state.getRawSize())),
													      state, user);

						for(int j = 1; j < count; j++) {  
							state = (ViewerState)entry.records.get(j);
							base = new CJDataInputStream(new ByteArrayInputStream(state.getRawData(), 0, state.getRawSize()));

							user = new UserProfile(state);
							states.add(user);
	
							map.readEntriesInto(base, user, j);
						}
					} else {
						for(int j = 1; j < count; j++) { 
							state = (ViewerState)entry.records.get(j);
							
							user = new UserProfile(state);
							states.add(user);
						}
	
						if(count > 1) {
							state = (ViewerState)entry.records.get(0);
							map.readDelta(base, new CJDataInputStream(new ByteArrayInputStream(state.getRawData(), 0, state.getRawSize())));
						} else {
							map.readEntries(base, true);
						}
					}

					// Tables that had records are also listed in enabledMap.
					if(enabledMap == null) {
						enabledMap = new StringMap();
					}

					enabledMap.put(entry.name, map);
				} else {
					// With no records, the table reads only the base stream.
					map.readEntries(base, false);
				}
			}

			if(entry.getResource() != null) {
				// setResourceBytes also marks the parsed attribute list for this name as stale.
				setResourceBytes(entry.name, entry.getResource());
			}
		}
	}

	/**
	 * Writes doc_init.data with version 1016: the sidebar and comments flags, the e-form and
	 * braille environment flags, then writeState. load reads the first two flags back into the
	 * session's formInputMode and formViewMode. Failures are thrown as StreamException.
	 */
	public void writeInitFile() {
		CJDataOutputStream stream = null;

		try {
			String path = SessionState.current().mainDir + "/docs/" + getSavedIndex();

			stream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(path + "/doc_init.data"))));

			int version = 1016;
			stream.writeInt(version);
			stream.writeBoolean(context.getViewerOptions().isShowSidebar());
			stream.writeBoolean(context.getViewerOptions().isCommentsVisible());
			stream.writeBoolean(Environment.s_beForm);
			stream.writeBoolean(Environment.s_bBraille);

			writeState(stream, version);
		} catch (Throwable t) {
			throw new StreamException(t);	
		} finally {
			try {
				if(stream != null) {
					stream.close();
				}
			} catch (Throwable t2) {
				// Ignore ..
			}
		}
	}
	private ShapeState altShapeState;

	public Object payload1;
	private OzpArchive ozpArchive;
	private StringMap cacheStatusMap = new StringMap();
	private String iapPath;
	private PageToolbar toolbar;

	/**
	 * Writes in the order readState reads: saved index, autoFit, file, format, charset, locale,
	 * schema version, locked flag, report info, resolution, agent settings and params, archive
	 * header or 0, resource path, encoding, and finally the tree.
	 */
	public void writeState( CJDataOutputStream output, int version ) throws IOException
	{
		output.writeInt( pageOffset );
		output.writeBoolean( autoFit );
		output.writeUTF2( getFileName() );
		output.writeUTF2( getFormatName() );
		output.writeUTF2( getCharsetName() );
		output.writeUTF2( getLocale() );
		output.writeInt( getSchemaVersion() );
		output.writeBoolean( isLocked() );

		// Report info is written as a length followed by its bytes.
		byte reportInfo[] = ReportDocument.encodeReportInfo( peekPendingResult().getReportInfo( "" ) );
		output.writeInt( reportInfo.length );
		output.write( reportInfo );

		output.writeInt( resolution );

		repositoryAgent.getSettings().write( output );
		repositoryAgent.getUslParams().write( output );
		repositoryAgent.getServerParams().write( output );

		// readState reads an int here and treats 0 as no archive.
		if ( ozpArchive != null )
		{
			ozpArchive.writeHeader( output, version );
			output.writeUTF2( repositoryAgent.getItemPath() );
			output.writeUTF2( repositoryAgent.ozpFilePath );
		}
		else
			output.writeInt( 0 );

		output.writeUTF2( repositoryAgent.resourcePath );
		output.writeUTF2( viewerContext.getDocumentOptions().getEncoding() );

		shapeState.writeState( output, version );
	}

	/**
	 * Reads the state written by writeState.
	 *
	 * @param dis the (possibly buffered) input stream to read from
	 */
	private void readState( ReportController viewer, CJDataInputStream dis, int serializationVersion ) throws IOException
	{
		pageOffset = dis.readInt();
		autoFit = dis.readBoolean();

		// These four strings and the int and flag after them fill the caches behind getFileName to
		// isLocked, so those getters return the saved values unless a value is an unset marker.
		defaultName = dis.readUTF2();
		docName = dis.readUTF2();
		author = dis.readUTF2();
		locale = dis.readUTF2();
		pageIndex2 = dis.readInt();
		loaded = dis.readBoolean();

		int metaLength = dis.readInt();
		if ( metaLength > 0 )
		{
			byte b[] = new byte[metaLength];
			dis.read( b );

			String s = OZ.decodeUnicodeLittle( b );
			if ( !OZ.isNullOrEmptyText( s ) )
			{
				ReportDocument.applyReportInfo( viewer, peekPendingResult().getReportInfo( "" ), s );
			}
		}

		resolution = dis.readInt();

		CJOZAttributeList settings = new CJOZAttributeList();
		settings.read( dis );
		// A new agent replaces the current one, with the controller's access id when a controller
		// is given.
		repositoryAgent = new RepositoryAgent();

		if ( viewer != null )
			repositoryAgent.setAccessId( viewer.getSettings().getOptions().getAccessId() );
		repositoryAgent.addSettings( settings );
		repositoryAgent.getUslParams().read( dis );
		repositoryAgent.getServerParams().read( dis );

		int archiveId = dis.readInt();
		if ( archiveId != 0 )
		{
			String ozpFilePassword = dis.readUTF2();
			boolean ozpFileUseStrongEncryption = dis.readBoolean();
			String path = dis.readUTF2();
			boolean alternateMagic = dis.readBoolean();

			// reuse the archive of an already loaded report with the same id
			for ( int i = 0; i < viewer.getPageCount(); i++ )
			{
				OzpArchive archive = viewer.getReport( i ).getArchive();
				if ( archive != null && archive.archiveId == archiveId )
				{
					ozpArchive = archive;
					break;
				}
			}

			// When no loaded report has this archive id, a new archive is opened from the saved
			// path and password.
			if ( ozpArchive == null )
			{
				ozpArchive = new OzpArchive( path );
				ozpArchive.archiveId = archiveId;
				ozpArchive.setPassword( ozpFilePassword, ozpFileUseStrongEncryption );
				ozpArchive.setAlternateMagic( alternateMagic );
			}

			String itemPath = dis.readUTF2();
			String cachePath = dis.readUTF2();

			repositoryAgent.setItemPath( itemPath );
			repositoryAgent.loadArchive( cachePath, ozpArchive );
		}

		// Fields added in later versions are read only from files new enough to have them: the
		// resource path from 1007, the encoding from 1015.
		if ( serializationVersion >= 1007 )
			repositoryAgent.resourcePath = dis.readUTF2();

		if ( serializationVersion >= 1015 )
			viewerContext.getDocumentOptions().setEncoding( dis.readUTF2() );

		// The tree is created here and its state is read last, as writeState wrote it last.
		document = shapeState = new ShapeState( this, getSavedIndex(), viewer.getAppModel().getRootName(), viewer.getAppModel().getAppVersion(), peekPendingResult().getReportSettings().getUserName() );
		shapeState.readState( dis, serializationVersion );
	}

	/**
	 * Restores a document from the doc_init.data file in the given folder.
	 */
	public static DocumentView load( ReportController viewer, PageView pageView, ViewerContext context, String path, int renderMode )
	{
		CJDataInputStream input = null;
		try
		{
			input = new CJDataInputStream( new BufferedInputStream( new GZIPInputStream( new VirtualFileInputStream( path
					+ "/doc_init.data" ) ) ) );
			int version = input.readInt();
			// The format is the version, two mode flags, then from 1003 an e-form flag and from
			// 1012 a braille flag; those two only ever switch the environment flags on.
			SessionState.current().formInputMode = input.readBoolean();
			SessionState.current().formViewMode = input.readBoolean();
			if ( version >= 1003 )
			{
				if ( input.readBoolean() )
					Environment.s_beForm = true;
				if ( version >= 1012 && input.readBoolean() )
					Environment.s_bBraille = true;
			}
			// The view gets its render mode and settings before readState, which reads the
			// settings.
			DocumentView document = new DocumentView( pageView );
			document.setRenderMode( renderMode );
			document.setPendingResult( context );
			document.readState( viewer, input, version );
			return document;
		}
		catch ( Error e )
		{
			throw e;
		}
		catch ( Throwable e )
		{
			// Failures other than Error are thrown as StreamException.
			throw new StreamException( e );
		}
		finally
		{
			try
			{
				if ( input != null )
					input.close();
			}
			catch ( Throwable e )
			{
			}
		}
	}

	/**
	 * Writes the agent params, the script error flag and the last error detail. readEditState
	 * reads the params from version 1001 and the flag and detail from 1003, putting the detail
	 * back as the script error detail.
	 */
	private void writeEditState( CJDataOutputStream output, int version ) throws IOException
	{
		repositoryAgent.getUslParams().write( output );
		repositoryAgent.getServerParams().write( output );
		output.writeBoolean( getScriptErrorShown() );
		output.writeUTF2( keywords );
	}

	private void readEditState( CJDataInputStream input, int version ) throws IOException
	{
		if ( version < 1001 )
			return;

		repositoryAgent.getUslParams().read( input );
		repositoryAgent.getServerParams().read( input );
		if ( version >= 1003 )
		{
			setScriptErrorShown( input.readBoolean() );
			setScriptErrorDetail( input.readUTF2() );
		}
	}

	/**
	 * find all required form fields
	 */
	public void collectRequiredFields( ShapeState shapeState, StringMap validationMap, ObjectList requiredList, int dataPart, int validationMode, ReportPage page )
	{
		if ( shapeState == null )
			return;

		for ( int i = 0; i < this.shapeState.children.length(); i++ )
		{
			ShapeDocument shapeDocument = (ShapeDocument)this.shapeState.children.get( i );
			ObjectList nodes = shapeDocument.getAllNodes();
			for ( int k = 0; k < nodes.size(); k++ )
			{
				ShapeComponent s = (ShapeComponent)nodes.get( k );
				if ( page != null )
				{
					if ( page != s.page )
						continue;
				}
				// Radio buttons (52) are reported once per group, under the group's display value;
				// the other control types are checked for required values and validation hits.
				// Mode bit 0x20000 requires the control to be enabled for dataPart; without it,
				// bit 0x10000 requires it to be allowed.
				switch ( s.getType() )
				{
					case 52:
					{
						ShapeControl control = (ShapeControl)s;
						if ( OZ.isNullOrEmptyText( control.getLabel2() ) && !control.page.isHidden()
								&& ( ( validationMode & 0x20000 ) == 0 || control.isEnabledFor( dataPart ) )
								&& ( ( validationMode & 0x20000 ) != 0 || ( validationMode & 0x10000 ) == 0 || control.isAllowedFor( dataPart ) ) )
						{
							ChoiceField rbg = ( (RadioButton)control ).getGroup();
							if ( rbg != null && rbg.isIncluded( dataPart ) )
							{
								// only report required radio buttons once
								if ( !validationMap.containsKey( rbg.getDisplayValue() ) )
								{
									ValidationFlags info = (ValidationFlags)validationMap.get( rbg.getDisplayValue() );
									if ( ( rbg.getSelectionFlags() & 1 ) == 1 )
									{
										if ( !validationMap.containsKey( rbg.getDisplayValue() ) )
											requiredList.add( rbg.getDisplayValue() );
										ValidationFlags e1 = new ValidationFlags();
										e1.message = "Required";
										e1.index = control.page.getPageId();
										e1.bounds = rbg.getBounds( dataPart, null );
										e1.pattern = rbg.getDisplayValue();
										validationMap.put( rbg.getDisplayValue(), e1 );
									}
								}
							}
						}
						break;
					}
					case 53:
					case 54:
					case 55:
					case 57:
					case 58:
					case 59:
					case 60:
					case 82:
					case 87:
					case 89:
					{
						ShapeControl sc = (ShapeControl)s;
						if ( !sc.page.isHidden()
								&& ( ( validationMode & 0x20000 ) == 0 || sc.isEnabledFor( dataPart ) )
								&& ( ( validationMode & 0x20000 ) != 0 || ( validationMode & 0x10000 ) == 0 || sc.isAllowedFor( dataPart ) ) )
						{
							// Bit 1 checks required fields. A required field whose flag bit 1 is
							// set is recorded as "Required", and no hit check follows for it.
							if ( ( validationMode & 1 ) != 0 && sc.isRequiredFor( dataPart ) )
							{
								String key = sc.getDisplayText2();
								if ( ( sc.getFlags2() & 1 ) == 1 )
								{
									if ( validationMap.containsKey( key ) == false )
										requiredList.add( key );
									ValidationFlags e3 = new ValidationFlags();
									e3.message = "Required";
									e3.index = sc.page.getPageId();
									e3.bounds = sc.getBounds();
									e3.pattern = sc.getDisplayText2();
									validationMap.put( key, e3 );
									break;
								}
							}
							// Bits 0xfffe ask the control for a hit result; a nonzero result is
							// recorded under its flag name, replacing any earlier entry for the
							// same key, and the key is added to requiredList only once.
							if ( ( validationMode & 0xfffe ) != 0 )
							{
								int v = sc.getHitResult( validationMode );
								if ( v != 0 )
								{
									String key = sc.getDisplayText2();
									if ( validationMap.containsKey( key ) == false )
										requiredList.add( key );
									ValidationFlags e3 = new ValidationFlags();
									e3.message = ValidationFlags.validationFlagName( v );
									e3.index = sc.page.getPageId();
									e3.bounds = sc.getBounds();
									e3.pattern = sc.getDisplayText2();
									validationMap.put( key, e3 );
								}
							}
						}
						break;
					}

					default:
						break;
				}
			}
		}

	}

	public PdfDocumentCache getLayout()
	{
		return attributeList;
	}

	public String getFileName()
	{
		// Filled from the report settings on first use while empty.
		if ( OZ.isNullOrEmpty( defaultName ) )
			defaultName = peekPendingResult().getDefaultFileName();
		return defaultName;
	}

	public String getFormatName()
	{
		// The starting docName value counts as unset and is replaced by the report's format name.
		if ( docName.equals( "OZ" ) )
			docName = peekPendingResult().getReportSettings().getFormatName();
		return docName;
	}

	public String getCharsetName()
	{
		if ( OZ.isNullOrEmpty( author ) )
			author = peekPendingResult().getReportSettings().getCharsetName();
		return author;
	}

	public String getLocale()
	{
		if ( OZ.isNullOrEmpty( locale ) )
			locale = peekPendingResult().getReportSettings().getLocale();
		return locale;
	}

	public int getSchemaVersion()
	{
		if ( pageIndex2 == -1 )
			pageIndex2 = peekPendingResult().getReportSettings().getSchemaVersion();
		return pageIndex2;
	}

	public boolean isLocked()
	{
		if ( !loaded )
			loaded = peekPendingResult().getReportSettings().isLocked();
		return loaded;
	}

	/**
	 * Adds the text of the memo labels as "memoN" entries; with a page given,
	 * only that page is collected.
	 */
	public void collectMemos( CJOZAttributeList out, ReportPage useCurrentPage )
	{
		PageModel pageView = getPageView( true );

		// Paged or split mode narrows the page model to this view's render mode.
		if ( viewer.getSettings().getOptions().isPagedMode() || viewer.getSettings().getOptions().isSplitMode() )
			pageView = pageView.forRenderMode( getRenderMode2() );

		int rowCount = pageView.getRowCount();

		// Numbering continues after the list's current length: with 3 entries already in the list,
		// the first memo is memo4.
		int index = out.getLength() + 1;
		for ( int row = 0; row < rowCount; row++ )
		{
			int colCount = pageView.getColumnCount( row );
			for ( int col = 0; col < colCount; col++ )
			{
				ReportPage page = pageView.getPage( row, col );
				boolean isStop = useCurrentPage == page;
				// Without a page, every active page is collected; with one, collection stops after
				// that page.
				if ( ( page.isActive() && useCurrentPage == null ) || isStop )
				{
					for ( int k = 0; k < page.getItemCount(); k++ )
					{
						ShapeComponent sc = page.getItemAt( k );
						if ( sc.getType() == 80 )
						{
							MemoLabel ml = (MemoLabel)sc;
							String key = String.format( "memo%d", index++ );
							out.put( key, ml.getMemoText() );
						}
					}
					if ( isStop )
						return; // stop collecting memos
				}
			}
		}
	}

	public void render( byte options[], int keepViewer )
	{
		renderer.updateVisibility();

		if ( getPrintSettings() != null )
		{
			EntryManager manager = new EntryManager( viewer );
			PageModel model = getPageView( true );
			model.applyEntries( manager );
		}

		attributes3.clear();

		if ( options != null && options.length > 0 )
		{
			attributes3.put( "%@all*>", options );
		}

		forceRefresh = true;

		renderer.setOptions( attributes3, forceRefresh );

		if ( keepViewer == 0 )
		{
			refreshView();
		}
		else
		{
			renderer.loadOptions();
		}
		PageView session = null;
		if ( viewer.isAnyMode() )
		{
			session = viewer.getPageView();
		}
		else
			session = getSession();

		if ( session != null )
		{
			session.zoomIn();
			viewer.getCurrentPage().refresh();
			session.repaintAll();
		}
	}

	public void setPageDisplay( int displayMode )
	{
		this.pageCount = displayMode;
	}

	public int getRenderMode()
	{
		return this.pageCount;
	}

	/**
	 * Null without a data filter. It tries the dotted path first and then the whole key as one
	 * node name, so "a.b" can match a node literally named "a.b".
	 */
	public FormNode findAttributeNode( ShapeDocument doc, String key )
	{
		if ( doc.dataFilter == null )
			return null;

		String[] parts = StringSplitter.split( ".", key );
		if ( parts.length < 1 )
			return null;

		FormNode nd = doc.dataFilter.findNode( parts, 0 );
		if ( nd == null )
		{
			if ( doc.dataFilter.hasNode( key ) )
			{
				nd = doc.dataFilter.getNode( key );
			}
		}
		return nd;
	}

	/**
	 * Works only in e-form mode: parses the document's attribute bytes on first use and returns
	 * the value stored for key, or null. An IOException while parsing is ignored.
	 */
	public String getAttribute( ShapeDocument doc, String key )
	{
		String rc = null;

		if ( !Environment.s_beForm )
			return null;

		try
		{
			loadAttributes( doc );
		}
		catch ( IOException e )
		{
		}

		if ( attributeLists == null )
			return null;

		if ( !attributeLists.containsKey( doc.docKey ) )
			return null;

		CJOZAttributeList attributes = (CJOZAttributeList)attributeLists.get( doc.docKey );
		if ( attributes == null )
			return null;

		StringRef prevValue = new StringRef( "" );
		if ( attributes.find( key, prevValue ) > -1 )
			rc = (String)prevValue.value;

		return rc;
	}

	/**
	 * Parses a document's attribute bytes once into a CJOZAttributeList: a schema version, a
	 * record count, then per record a type, a name, a set flag and fields that depend on the type.
	 * Types 44, 54, 57, 58, 82 and 89 look their value up by key in the page data table, using ""
	 * when it is absent.
	 */
	public void loadAttributes( ShapeDocument doc ) throws IOException
	{
		byte rawOZDAttributes[] = getResourceBytes( doc.docKey );
		if ( rawOZDAttributes == null )
			return;

		// An existing parsed list is kept, and the bytes are left as they are.
		if ( attributeLists != null && attributeLists.containsKey( doc.docKey ) && attributeLists.get( doc.docKey ) != null )
			return;

		CJDataInputStream input = null;
		int n;

		input = new CJDataInputStream( new ByteArrayInputStream( rawOZDAttributes, 0, rawOZDAttributes.length ) );

		// the raw bytes are parsed only once
		setResourceBytes( doc.docKey, null );

		if ( attributeLists == null )
			attributeLists = new StringMap();

		CJOZAttributeList attributes = new CJOZAttributeList();
		attributeLists.put( doc.docKey, attributes );

		int schemaVer = input.readInt();

		AttributeTable resources = getPageData( doc.docKey );

		n = input.readInt();
		for ( int i = 0; i < n; i++ )
		{
			int dataType = input.readInt();
			String attributeName = input.readString();
			boolean bSet = input.readBoolean();

			switch ( dataType )
			{
				case 44:
				{
					String valueKey = input.readString();
					StringRef tmp = new StringRef( "" );
					String value1;
					if ( resources.tryGetValue( valueKey, tmp ) )
						value1 = (String)tmp.value;
					else
						value1 = "";
					if ( bSet )
						attributes.put( attributeName, value1 );
					break;
				}
				case 52:
				{
					// Schema 1002 added five strings to type 52 records and 1003 a flag; they are
					// read and skipped.
					if ( schemaVer >= 1002 )
					{
						input.readString();
						input.readString();
						input.readString();
						input.readString();
						input.readString();
						if ( schemaVer >= 1003 )
							input.readBoolean();
					}
					if ( bSet )
					{
						// A set type 52 record overwrites the value when its clear flag is set;
						// otherwise it only fills a missing name.
						boolean clear = input.readBoolean();
						String value1 = input.readString();
						if ( clear )
							attributes.put( attributeName, value1 );
						else if ( attributes.find( attributeName, new StringRef( "" ) ) < 0 )
							attributes.put( attributeName, value1 );
					}
					break;
				}
				case 53:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
						input.readString();
						input.readString();
						input.readString();
					}
					if ( bSet )
					{
						String value1 = input.readString();
						attributes.put( attributeName, value1 );
					}
					break;
				}
				case 54:
				{
					String valueKey = input.readString();
					StringRef tmp = new StringRef( "" );
					String value1;
					if ( resources.tryGetValue( valueKey, tmp ) )
						value1 = (String)tmp.value;
					else
						value1 = "";
					if ( bSet )
						attributes.put( attributeName, value1 );
					break;
				}
				case 55:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
						input.readString();
						if ( schemaVer >= 1005 )
							input.readBoolean();
					}
					if ( bSet )
					{
						String value1 = input.readString();
						attributes.put( attributeName, value1 );
					}
					break;
				}
				case 57:
				case 82:
				{
					String valueKey = input.readString();
					if ( schemaVer >= 1004 )
					{
						input.readString();
						input.readString();
					}

					StringRef tmp = new StringRef( "" );
					String value1;
					if ( resources.tryGetValue( valueKey, tmp ) )
						value1 = (String)tmp.value;
					else
						value1 = "";
					if ( bSet )
					{
						// For types 57 and 82 an override value replaces the looked-up one when
						// the flag is set. A looked-up value matching DataUriPrefix.OZDPI is kept
						// instead, and the override is read and dropped.
						if ( input.readBoolean() ) //override default?
						{
							if ( DataUriPrefix.OZDPI.matches( value1 ) )
							{
								input.readString();
								attributes.put( attributeName, value1 );
								break;
							}
							value1 = input.readString();
						}
						attributes.put( attributeName, value1 );
					}
					break;
				}
				case 58:
				case 89:
				{
					String valueKey = input.readString();
					StringRef tmp = new StringRef( "" );
					String fieldvalue;
					if ( resources.tryGetValue( valueKey, tmp ) )
						fieldvalue = (String)tmp.value;
					else
						fieldvalue = "";
					if ( bSet )
					{
						if ( input.readBoolean() )
							fieldvalue = input.readString();
						attributes.put( attributeName, fieldvalue );
					}
					break;
				}
				case 59:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
						input.readString();
						input.readString();
					}
					if ( bSet )
					{
						String value1 = input.readString();
						input.readLong();
						if ( OZ.isNullOrEmptyText( value1 ) )
							attributes.put( attributeName, value1 );
						else
						{
							attributes.put( attributeName, value1 );
						}
					}
					break;
				}
				case 60:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
					}
					if ( bSet )
					{
						String value1 = input.readString();
						attributes.put( attributeName, value1 );
					}
					break;
				}
				case 87:
				{
					if ( schemaVer >= 1002 )
					{
						input.readString();
						input.readString();
					}
					if ( bSet )
					{
						String value1 = input.readString();
						attributes.put( attributeName, value1 );
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Builds the JSON of a radio group: the id (value, or name when empty), enabled when any
	 * visible button is enabled for the document's raw page count, the selected values joined
	 * CSV-style, prev from the first listed button and next from the last button iterated, and an
	 * Items property. Each listed id is put in idList.
	 */
	private static String buildMultiSelectJson( ChoiceField ds, StringMap idList )
	{
		int scope = ds.document.getPageCountRaw();

		String id = ds.getValue();
		if ( OZ.isNullOrEmptyText( id ) )
			id = ds.getName();

		String value = "";
		String type = "RadioButtonGroup"; // Do not localize
		int count = 0;
		StringBuffer altXML = new StringBuffer();
		RadioButton child = null;
		String top = "";

		altXML.append( "{\"name\" : \"MultiSelect\", \"value\": \"" ); // Do not localize
		altXML.append( ds.isReadOnly() );
		altXML.append( "\"}, " );
		altXML.append( "{\"name\" : \"Items\", \"value\": " ); // Do not localize
		StringBuffer altXML2 = new StringBuffer();
		altXML2.append( " {\"list\" : [ " );
		int selectedCount = 0;
		ObjectList items = ds.getItems();
		for ( int n = 0; n < items.getCount(); n++ )
		{
			child = (RadioButton)items.get( n );
			if ( child.page.isHidden() )
				continue;
			if ( child.isEnabledFor( scope ) )
			{
				if ( count != 0 )
					altXML2.append( ", " );
				else
				{
					top = child.getPrevFormId();
				}
				String s = child.getDisplayText( (BaseCanvas)null );
				altXML2.append( " {\"text\":" );
				altXML2.append( AttributeMap.quote( s ) );
				altXML2.append( ", " );
				String v1 = child.getText2();
				if ( v1.length() == 0 )
					v1 = s;
				altXML2.append( "\"value\" : " );
				altXML2.append( AttributeMap.quote( v1 ) );
				altXML2.append( "}" );

				if ( child.isSelected() )
				{
					// Selected values are joined by commas. A value containing a comma, a quote or
					// a newline is wrapped in quotes, with quotes doubled and carriage returns
					// removed, so a"b becomes "a""b".
					String tmpValue = v1;

					// Embedded commas?
					boolean addQuotes = ( tmpValue.indexOf( ',' ) != -1 );

					// Embedded quotes in field?...replace with two quotes
					if ( tmpValue.indexOf( '"' ) != -1 )
					{
						tmpValue = OZ.replaceText( tmpValue, "\"", "\"\"" );
						addQuotes = true;
					}

					// Embedded returns in field?...discard char
					if ( tmpValue.indexOf( '\n' ) != -1 )
					{
						tmpValue = OZ.replaceText( tmpValue, "\r", "" );
						addQuotes = true;
					}

					if ( addQuotes )
						tmpValue = '\"' + tmpValue + '\"';
					if ( selectedCount != 0 )
					{
						value += ",";
					}
					value += tmpValue;
					selectedCount++;
				}

				idList.put( id, id );
				count++;
			}
		}
		altXML2.append( "] }" );

		// The item list goes in as a quoted string, not as a nested JSON array.
		altXML.append( AttributeMap.quote( altXML2.toString() ) );

		altXML.append( "}" );

		String bottom = "";
		if ( child != null )
			bottom = child.getNextFormId();

		StringBuffer result = new StringBuffer();
		result.append( "{" );
		result.append( "\"id\" : " );
		result.append( AttributeMap.quote( id ) );
		result.append( ", " );
		result.append( "\"enabled\" : \"" );
		result.append( count > 0 );
		result.append( "\", " );
		result.append( "\"value\" : " );
		result.append( AttributeMap.quote( value ) );
		result.append( ", " );

		if ( OZ.isNullOrEmpty( top ) )
			result.append( "\"prev\" : null, " );
		else
		{
			result.append( "\"prev\" : " );
			result.append( AttributeMap.quote( top ) );
			result.append( ", " );
		}
		if ( OZ.isNullOrEmpty( bottom ) )
			result.append( "\"next\" : null, " );
		else
		{
			result.append( "\"next\" : " );
			result.append( AttributeMap.quote( bottom ) );
			result.append( ", " );
		}

		result.append( "\"type\" : \"" );
		result.append( type );
		result.append( "\", " );
		result.append( "\"allowEmpty\" : \"" );
		result.append( ds.isRequired() );
		result.append( "\", " );
		result.append( "\"required\" : \"" );
		result.append( ds.isIncluded( scope ) );
		result.append( "\", " );
		result.append( "\"meaningCode\" : \"" );
		result.append( ds.getSize() );
		result.append( "\", " );
		result.append( "\"properties\" : [" );
		result.append( altXML.toString() );
		result.append( "]" );
		result.append( "}" );

		return result.toString();
	}
  public boolean closed = false;

  // Builds the JSON description of an input control; groups already listed in described yield "".
  private static String describeControl(ShapeComponent component, StringMap described)
  {
    int viewState = component.document.getPageCountRaw();
    switch (component.getShapeType())
    {
      // Cells give "". Groups (81) and radio buttons (52) describe the whole group, once per name
      // recorded in described. Other control types give id, enabled, value, prev, next, type,
      // allowEmpty, required, meaningCode and properties for their type.
      case 44:
        break;
      case 81:
        return buildMultiSelectJson((ChoiceField)component, described);
      default:
        if (ShapeTypes.isControlType(component.getShapeType()))
        {
          ShapeControl control = (ShapeControl)component;
          // The id is the source reference, or the component name when that is empty.
          String id = control.getSourceRef();
          if (OZ.isNullOrEmptyText(id))
          {
            id = component.getName();
          }
          String type = "";
          String value = ((ShapeControl)component).getText();
          StringBuffer properties = new StringBuffer();
          switch (component.getShapeType())
          {
            case 52:
            {
              String groupType = "RadioButtonGroup";
              ChoiceField group = ((RadioButton)control).getGroup();
              if (group == null)
              {
                return "";
              }
              String groupName = group.getValue();
              if (OZ.isNullOrEmptyText(groupName))
              {
                groupName = group.getName();
              }
              if (described.containsKey(groupName))
              {
                return "";
              }
              return buildMultiSelectJson(group, described);
            }
            case 53:
            {
              type = "CheckBox";
              if (((CheckBox)component).isChecked())
              {
                value = "true";
              }
              else
              {
                value = "false";
              }
              properties.append("{\"name\" : \"CheckValue\", \"value\": ");
              properties.append(JSONObject.quote(((CheckBox)component).clearLink()));
              properties.append("}, ");
              properties.append("{\"name\" : \"UnCheckValue\", \"value\": ");
              properties.append(JSONObject.quote(((CheckBox)component).getFalseValue()));
              properties.append("}");
              break;
            }
            case 54:
            {
              type = "TextBox";
              properties.append("{\"name\" : \"MaxLength\", \"value\": ");
              properties.append(((TextFieldShape)component).getMaxLength());
              properties.append("} ");
              break;
            }
            case 55:
            case 87:
            {
              type = "ComboBox";
              properties.append("{\"name\" : \"MultiSelect\", \"value\": \"");
              if (component.getShapeType() == 55)
              {
                properties.append(((ChoiceShape)component).isMultiple());
              }
              else
              {
                properties.append("false");
              }
              properties.append("\"}, ");
              properties.append("{\"name\" : \"Items\", \"value\": ");
              StringBuffer items = new StringBuffer();
              items.append(" {\"list\" : [ ");
              Tokenizer tokenizer = null;
              if (component.getShapeType() == 55)
              {
                tokenizer = new Tokenizer(((ChoiceShape)component).getItemList());
              }
              else if (component.getShapeType() == 87)
              {
                tokenizer = new Tokenizer(((ChoiceShape)component).getItemList());
              }
              tokenizer.setTrim(true);
              tokenizer.setDelimiter(",");
              int count = 0;
              // A tokenizer error ends the item list with what had been read so far.
              try
              {
                ObjectList row = new ObjectList(String.class);
                while (true)
                {
                  row.setSize(0);
                  if (!tokenizer.nextRow(row))
                  {
                    break;
                  }
                  int columns = row.size();
                  // Rows with two columns hold text and value, rows with one use the text as value
                  if (columns > 1)
                  {
                    String itemValue = (String)row.get(1);
                    if (!OZ.isNullOrEmptyText((String)row.get(0)))
                    {
                      if (count > 0)
                      {
                        items.append(", ");
                      }
                      items.append(" {\"text\":");
                      items.append(JSONObject.quote((String)row.get(0)));
                      items.append(", ");
                      items.append("\"value\" : ");
                      items.append(JSONObject.quote(itemValue));
                      items.append("}");
                      count++;
                    }
                    continue;
                  }
                  if (columns > 0)
                  {
                    String text = (String)row.get(0);
                    if (!OZ.isNullOrEmptyText(text))
                    {
                      if (count > 0)
                      {
                        items.append(", ");
                      }
                      items.append(" {\"text\":");
                      items.append(JSONObject.quote(text));
                      items.append(", ");
                      items.append("\"value\" : ");
                      items.append(JSONObject.quote(text));
                      items.append("}");
                      count++;
                    }
                  }
                }
              }
              catch (Exception ignored)
              {
              }
              items.append("] }");
              properties.append(JSONObject.quote(items.toString()));
              properties.append("}");
              break;
            }
            case 57:
              type = "SignPad";
              break;
            case 59:
            {
              type = "DateTimePicker";
              DateField picker = (DateField)component;
              value = picker.getText();
              if (!value.equals(""))
              {
                // A date is sent as the epoch milliseconds of its parsed text; empty text stays
                // empty.
                value = Long.toString(picker.parseDate(value).getTime());
              }
              properties.append("{\"name\" : \"Pattern\", \"value\": ");
              properties.append(JSONObject.quote(((DateField)component).getDisplayFormat()));
              properties.append("}, ");
              properties.append("{\"name\" : \"MinDate\", \"value\": ");
              properties.append(JSONObject.quote(((DateField)component).initDefaults()));
              properties.append("}, ");
              properties.append("{\"name\" : \"MaxDate\", \"value\": ");
              properties.append(JSONObject.quote(((DateField)component).clearLink()));
              properties.append("}");
              break;
            }
            case 60:
            {
              type = "NumericUpDown";
              properties.append("{\"name\" : \"MaxVal\", \"value\": ");
              properties.append(((NumericUpDownShape)component).getMax());
              properties.append("}, ");
              properties.append("{\"name\" : \"MinVal\", \"value\": ");
              properties.append(((NumericUpDownShape)component).getMin());
              properties.append("}, ");
              properties.append("{\"name\" : \"Increment\", \"value\": ");
              properties.append(((NumericUpDownShape)component).getStep());
              properties.append("}");
              break;
            }
            default:
              break;
          }
          String prev = control.getPrevFormId();
          String next = control.getNextFormId();
          StringBuffer json = new StringBuffer();
          json.append("{");
          json.append("\"id\" : ");
          json.append(JSONObject.quote(id));
          json.append(", ");
          json.append("\"enabled\" : \"");
          // enabled needs a writable document and the control enabled for the raw page count.
          json.append(!control.document.isReadOnly() && control.isEnabledFor(viewState));
          json.append("\", ");
          json.append("\"value\" : ");
          json.append(JSONObject.quote(value));
          json.append(", ");
          if (OZ.isBlank(prev))
          {
            json.append("\"prev\" : null, ");
          }
          else
          {
            json.append("\"prev\" : ");
            json.append(JSONObject.quote(prev));
            json.append(", ");
          }
          if (OZ.isBlank(next))
          {
            json.append("\"next\" : null, ");
          }
          else
          {
            json.append("\"next\" : ");
            json.append(JSONObject.quote(next));
            json.append(", ");
          }
          json.append("\"type\" : \"");
          json.append(type);
          json.append("\", ");
          json.append("\"allowEmpty\" : \"");
          json.append(control.isEmptyAllowed());
          json.append("\", ");
          json.append("\"required\" : \"");
          json.append(control.isRequiredFor(viewState));
          json.append("\", ");
          json.append("\"meaningCode\" : \"");
          json.append(control.getValueMeaningCode());
          json.append("\", ");
          json.append("\"properties\" : [");
          json.append(properties.toString());
          json.append("]");
          json.append("}");
          return json.toString();
        }
        break;
    }
    return "";
  }

  /**
   * Clears the per-layout lists of every document and refills them with one entry per layout (size
   * 0x0, scale 1.0, not rotated), and resets scale2, changed and dirty2.
   */
  public void resetShapes()
  {
    scale2 = 1.0;
    for (int i = 0; i < document.children.size(); ++i)
    {
      ShapeDocument doc = (ShapeDocument)document.children.elementAt(i);
      doc.clientList.clear();
      doc.pageScales.clear();
      doc.rotatedFlags.clear();
      for (int j = 0; j < doc.getLayouts().length(); ++j)
      {
        doc.clientList.add(new Dimensions(0.0, 0.0));
        doc.pageScales.add(1.0);
        doc.rotatedFlags.add(false);
      }
    }
    changed = false;
    dirty2 = false;
  }

  /**
   * Regenerates the pages of an attached text shape of type 89 whose clearLink() is true. It does
   * nothing while suspended, without a tree, or with a modal child or a ready tree. The renderer
   * collects new layouts and page lists for the shape's media, and insertPages swaps them in
   * between beginInsert and endInsert.
   */
  public void addPage(AttachedTextShape attachedShape)
  {
    if (SessionState.current().suspendLevel != 0)
      return;
    if (document == null 
    || document.hasModalChild() 
    || document.isReady())
      return;
    if (attachedShape == null || attachedShape.getShapeType() != 89)
      return;
    if (!attachedShape.clearLink())
      return;
    ObjectList shapes = new ObjectList(ShapeLayout.class);
    ObjectList field = new ObjectList(ObjectList.class);
    PageView pageView = getSession();
    MediaSet mediaSet = AttachedTextShape.createMediaSet(attachedShape, attachedShape.getMediaSource());
    renderer.collectAttachments(shapes, field, attachedShape, mediaSet);
    pageView.beginInsert(attachedShape);
    insertPages(attachedShape, shapes, field, mediaSet);
    pageView.endInsert(attachedShape);
  }
  
  /**
   * Removes the shape's old layouts and pages, then inserts the new ones at the same place, or
   * before the first layout of a later attached shape, or at the end; afterwards it relayouts and
   * runs the page-created scripts. removeShapeByCode returns the layout index and fills ref1 with
   * the page group index and ref2 with the document index.
   */
  private void insertPages(AttachedTextShape attachedShape, ObjectList second, ObjectList field2, MediaSet mediaSet)
  {
    int attachmentCode = attachedShape.getAttachmentCode();
    IntRef ref1 = new IntRef(-1);
    IntRef ref2 = new IntRef(-1);
    int index = removeShapeByCode(attachmentCode, ref1, ref2);
    int count = second.size();
    if (count > 0)
    {
      if (index < 0)
      {
        // Find the first layout whose attached shape comes at or after this one
        final ObjectList list = new ObjectList(AttachedTextShape.class);
        int min = -1;
        for (int i = 0; i < document.children.size(); ++i)
        {
          ObjectList nodes = ((ShapeDocument)document.children.elementAt(i)).getAllNodes();
          for (int j = 0, b = nodes.length(); j < b; ++j)
          {
            ShapeComponent shape = (ShapeComponent)nodes.elementAt(j);
            if (shape.getShapeType() == 89)
            {
              if (min < 0 && ((AttachedTextShape)shape).getAttachmentCode() == attachmentCode)
                min = list.size();
              list.add((AttachedTextShape)shape);
            }
          }
        }
        if (min < 0)
          return;
        final int total = list.length();
        for (int i = 0; i < document.children.size(); ++i)
        {
          ObjectList layouts = ((ShapeDocument)document.children.elementAt(i)).getLayouts();
          for (int j = 0, b = layouts.length(); j < b; ++j)
          {
            ShapeLayout layout = (ShapeLayout)layouts.elementAt(j);
            int code = layout.getAttachedShapeCode();
            if (code != -1)
            {
              int position = -1;
              for (int k = 0; k < total; ++k)
              {
                AttachedTextShape candidate = (AttachedTextShape)list.elementAt(k);
                if (code == candidate.getAttachmentCode())
                {
                  position = k;
                  break;
                }
              }
              if (min <= position)
              {
                index = j;
                ref2.value = i;
                break;
              }
            }
          }
        }
      }
      // A missing or out-of-range index appends each new layout to its own document. Otherwise
      // they are inserted in reverse, so that A then B inserted at 3 end up as A, B.
      if (index < 0 || ((ShapeDocument)document.children.elementAt(ref2.value)).getLayouts().length() <= index)
      {
        for (int i = 0, b = count; i < b; ++i)
        {
          ShapeLayout layout = (ShapeLayout)second.get(i);
          layout.document.getLayouts().append(layout);
        }
      }
      else
      {
        for (int i = count - 1; i >= 0; --i)
        {
          ShapeLayout layout = (ShapeLayout)second.get(i);
          layout.document.getLayouts().insertAt(index, layout);
        }
      }
      // The layout lists changed, so closeAll and resetShapes rebuild the per-layout state before
      // the pages are placed.
      document.closeAll();
      resetShapes();
      PageModel pageModel = getPageView(true);
      int pages = getRenderMode2();
      if (pageModel.isMultiLayout())
        pageModel = pageModel.getLayout(pages);
      // When no pages were removed, the group index is found the same way among the page groups,
      // skipping groups of other documents after the first; a group with no attached shape moves
      // the insert point past it.
      if (ref1.value < 0)
      {
        final ObjectList page = new ObjectList(AttachedTextShape.class);
        int min = -1;
        for (int i = 0; i < document.children.size(); ++i)
        {
          ObjectList nodes = ((ShapeDocument)document.children.elementAt(i)).getAllNodes();
          for (int j = 0, b = nodes.length(); j < b; ++j)
          {
            ShapeComponent shape = (ShapeComponent)nodes.elementAt(j);
            if (shape.getShapeType() == 89)
            {
              if (min < 0 && ((AttachedTextShape)shape).getAttachmentCode() == attachmentCode)
                min = page.size();
              page.add((AttachedTextShape)shape);
            }
          }
        }
        if (min < 0 || !pageModel.hasGroups())
          return;
        int i = 0;
        final int shapeCount = page.length(), groupCount = pageModel.getGroupCount();
        for (int j = 0; j < groupCount; ++j)
        {
          ObjectList group = pageModel.getGroup(j);
          if (group == null || pageModel.getGroupSize(j) <= 0)
            continue;
          ReportPage item = (ReportPage)group.elementAt(0);
          ShapeLayout layout = (ShapeLayout)item.document.getLayouts().get(item.getLayout().getIndex());
          if (i != 0 && !layout.document.docKey.equals(attachedShape.document.docKey))
            continue;
          int code = layout.getAttachedShapeCode();
          if (code == -1)
          {
            ref1.value = j + 1;
            continue;
          }
          int position = -1;
          for (int k = 0; k < shapeCount; ++k)
          {
            AttachedTextShape candidate = (AttachedTextShape)page.elementAt(k);
            if (code == candidate.getAttachmentCode())
            {
              position = k;
              break;
            }
          }
          if (min <= position)
          {
            ref1.value = j;
            break;
          }
          ref1.value = j + 1;
        }
      }
      final ObjectList duplicate = field2;
      final int total = duplicate.size();
      final ObjectList pages2 = pageModel.getPages(pages);
      final IntList intList = ((PageLayout)pageModel).lines;
      // Page lists go in reverse at ref1 so they keep their order, each with its page count added
      // to lines; otherwise they are appended.
      if (pages2.length() > ref1.value && ref1.value >= 0)
      {
        for (int i = total - 1; i >= 0; --i)
        {
          ObjectList n = (ObjectList)duplicate.get(i);
          pages2.insertAt(ref1.value, n);
          intList.insertAt(ref1.value, n.length());
        }
      }
      else
        for (int i = 0; i < total; ++i)
        {
          ObjectList n = (ObjectList)duplicate.get(i);
          pages2.append((Object)n);
          intList.append(n.length());
        }
    }
    else
    {
      if (index < 0)
        return;
      document.closeAll();
      resetShapes();
    }
    refreshPageNavigation();
    // Scripts run only when a shim or an event script is set. Each new page list's first page gets
    // them with the current media index, which advances once every page of that media's page list
    // is used.
    String shim = peekPendingResult().getEFormOptions().getAttachmentButtonPageCreatedShim();
    String eventScript = peekPendingResult().getEFormOptions().getAttachmentButtonPageCreatedEventScript();
    if (OZ.isNullOrEmptyText(shim)
    && OZ.isNullOrEmptyText(eventScript))
      return;
    int page = 0, idx = 0;
    for (int j = 0; j < field2.size(); ++j)
    {
      ReportPage reportPage = (ReportPage)((ObjectList)field2.get(j)).get(0);
      if (!OZ.isNullOrEmptyText(eventScript))
        attachedShape.runOnEventThread("OnPageCreatedEventScript", reportPage, page);
      if (!OZ.isNullOrEmptyText(shim))
        attachedShape.runOnEventThread("OnPageCreatedShim", reportPage, page);
      PageSizes sizes = mediaSet.get(page).getPageList();
      if (sizes != null)
      {
        // With a 3-page list, idx runs 0, 1, 2, then resets as page moves on to the next media.
        if (idx < sizes.pageCount() - 1)
          ++idx;
        else
        {
          idx = 0;
          ++page;
        }
      }
      else
        ++page;
    }
  }
  
  /**
   * Relayouts the page model and the renderer, updates state and repaints. When pages existed, it
   * posts message 29 as "(getPageCount(false)+1)/oldLength", for example "3/10", queues command
   * 1146 when that count reaches oldLength, redisplays the view, and runs an active export again
   * for that page.
   */
  private void refreshPageNavigation()
  {
    final int oldLength = getPageView(true).layoutAll();
    if (renderer.getPageState(false).isContinuous())
      renderer.relayout(false);
    else
      renderer.relayoutAll(false);
    renderer.updateState(renderer.getMode(), renderer.isInterleaved());
    if (!viewer.getSettings().getDisplayOptions().isSharedView()
    && !viewer.getSettings().getDisplayOptions().isSplitView()
    || viewer.getPageView() == null)
      getSession().requestRepaint();
    else
      viewer.getPageView().requestRepaint();
    final int page = viewer.getPageCount(false);
    if (oldLength > 0)
    {
      viewer.postMessage(29, (page + 1) + "/" + oldLength);
      if (page >= oldLength && page > 0)	{
        viewer.enqueueCommand(1146, viewer.getCurrentIndex(false), 0);
      }
      viewer.displayPage(this, true);
      if (viewer.getExporter() != null) {
        viewer.getExporter().runExport(true);
        viewer.getExporter().getLabel();
        viewer.exportPage(page);
      }
    }
    document.updateFlagFromElements();
  }

  /**
   * Removes every page group (from the last) and every layout tied to attachmentCode. ref1 ends as
   * the lowest removed group index and ref2 as the document index; the result is the lowest
   * removed layout index in the first document that had one, or -1.
   */
  private int removeShapeByCode(int attachmentCode, IntRef ref1, IntRef ref2)
  {
    PageModel pageView = getPageView(true);
    if (pageView.isMultiLayout())
      pageView = pageView.getLayout(getRenderMode2());
    int groupCount = pageView.getGroupCount();
    int begin = -1;
    if (pageView.hasGroups())
    {
      EntryManager pageCache = getPrintSettings();
      for (int i = groupCount - 1; i >= 0; --i)
      {
        ObjectList page = pageView.getGroup(i);
        if (page == null || pageView.getGroupSize(i) <= 0)
          continue;
        ReportPage item = (ReportPage)page.elementAt(0);
        final ShapeLayout layout = (ShapeLayout)item.document.getLayouts().get(item.getLayout().getIndex());
        final int code = layout.getAttachedShapeCode();
        if (code == attachmentCode)
        {
          ((PageLayout)pageView).removePageAt(i);
          ref1.value = i;
          if (pageCache != null)
            pageCache.removeByShape(item);
        }
      }
    }
    for (int i = 0; i < document.children.size(); ++i)
    {
      ObjectList list = ((ShapeDocument)document.children.elementAt(i)).getLayouts();
      for (int j = list.length() - 1; j >= 0; --j)
      {
        ShapeLayout layout = (ShapeLayout)list.elementAt(j);
        int code = layout.getAttachedShapeCode();
        if (code == attachmentCode)
        {
          list.removeAt(j);
          begin = j;
          ref2.value = i;
        }
      }
      if (begin >= 0)
        break;
    }
    return begin;
  }

  /**
   * The image error flag is kept in focused and the script error flag in closed, so isClosed also
   * reports the script error flag.
   */
  public void setImageErrorShown(boolean val)
  {
    focused = val;
  }

  public boolean getImageErrorShown()
  {
    return focused;
  }

  public void setScriptErrorShown(boolean val)
  {
    closed = val;
  }

  public boolean getScriptErrorShown()
  {
    return closed;
  }

  public void setImageErrorDetail(String val)
  {
    keywords = author2 = val;
  }

  /**
   * val true picks the save wording and false the print wording; the stored detail is appended.
   */
  public String getImageErrorMessage(boolean val)
  {
    if (val)
    {
      return "The report could not be saved due to an image download error. " + author2;
    }
    else
    {
      return "The report could not be printed due to an image download error. " + author2;
    }
  }

  public void setScriptErrorDetail(String val)
  {
    keywords = comment = val;
  }

  public String getScriptErrorMessage(boolean val)
  {
    if (val)
    {
      return "The report could not be saved due to a script error. " + comment;
    }
    else
    {
      return "The report could not be printed due to a script error. " + comment;
    }
  }

  /** True when an image or a script error was recorded. */
  public boolean hasErrors()
  {
    return getImageErrorShown() || getScriptErrorShown();
  }

  /** The recorded error's message, the image error before the script error; val selects the save wording. */
  public String getErrorMessage(boolean val)
  {
    return getImageErrorShown() ? getImageErrorMessage(val) : getScriptErrorMessage(val);
  }

  // the image error (first check) and the script error (second check) under the names the print and save paths use
  public boolean hasError() { return getImageErrorShown(); }
  public boolean isPdfRestricted() { return getImageErrorShown(); }
  public boolean isSuspended() { return getImageErrorShown(); }
  public boolean isPrintBlocked() { return getImageErrorShown(); }
  public String getPdfRestrictionMessage(boolean save) { return getImageErrorMessage(save); }
  public String getSuspendMessage(boolean save) { return getImageErrorMessage(save); }
  public String getPrintBlockMessage(boolean save) { return getImageErrorMessage(save); }
  public boolean hasWarning() { return getScriptErrorShown(); }
  public boolean isExportRestricted() { return getScriptErrorShown(); }
  public boolean isStopped() { return getScriptErrorShown(); }
  public boolean isOutputBlocked() { return getScriptErrorShown(); }
  public String getWarningMessage(boolean save) { return getScriptErrorMessage(save); }
  public String getExportRestrictionMessage(boolean save) { return getScriptErrorMessage(save); }
  public String getStopMessage(boolean save) { return getScriptErrorMessage(save); }
  public String getOutputBlockMessage(boolean save) { return getScriptErrorMessage(save); }

  /**
   * Entry manager of the page state, or null before a renderer exists; render and
   * removeShapeByCode use it.
   */
  public EntryManager getPrintSettings()
  {
    if (renderer == null)
      return null;
    return renderer.getPageState(true).getEntryManager();
  }

  public long getStartTime()
  {
    return startTime;
  }

  public void setStartTime(long time)
  {
    startTime = time;
  }

  public byte[] getImageBytes(String key)
  {
    if (!imageBytes.containsKey(key))
      return null;
    return (byte[])imageBytes.get(key);
  }

  public void setImageBytes(String key, byte[] bytes)
  {
    imageBytes.put(key, bytes);
  }
  
  public byte[] getResourceBytes(String key)
  {
    if (!attributeSets.containsKey(key))
      return null;
    return (byte[])attributeSets.get(key);
  }

  /**
   * Also puts null into an existing attribute list map, so loadAttributes parses the new bytes.
   */
  public void setResourceBytes(String key, byte[] bytes)
  {
    attributeSets.put(key, bytes);
    if (attributeLists != null)
      attributeLists.put(key, null);
  }

  /** the last values set on a report's form parameters ("OZFormParam,name" keys) */
  public StringMap getValuesFor(String key)
  {
    return getPageAttributes(key);
  }

  /** the changed parameters of a report, the map its "$OZ$" side entry is read into */
  public StringMap getParamMap(String key)
  {
    return getPageAttributes(key);
  }

  /**
   * Map for key, created empty on first use.
   */
  public StringMap getPageAttributes(String key)
  {
    if (!attributes2.containsKey(key))
    {
      StringMap attributeMap = new StringMap();
      attributes2.put(key, attributeMap);
      return attributeMap;
    }
    return (StringMap)attributes2.get(key);
  }
  
  /**
   * When the OZD settings are enabled, saves each report through a ReportDocument, reads the saved
   * entries back through the list form of loadDocument, then either queues command 2132 for the
   * report and data file types or updates a label field.
   */
  public void saveReport(String fileType, String fileName2, String overwrite) throws IOException
  {
    OzdSettings settings = context.getOzdSettings();
    if (!settings.isEnabled())
      return;
    final int docIx = 0;
    final String attachedText = "";
    // Report "sales;q1" gives "/OZREPORT0/@sales_q1"; a longer name is cut to 100 characters
    // before the replacement.
    String fileName = String.format("/OZREPORT%d/@%s", docIx, peekPendingResult().getReportSettings(attachedText).getReportName());
    if (fileName.length() > 100)
      fileName = fileName.substring(0, 100);
    fileName = OZ.replaceCharsIn(fileName, ';', '_');
    final ShapeState r = renderer.getReport();
    final ReportDocument manager = new ReportDocument("", "", true, true, viewer);
    manager.setViewSettings(settings);
    manager.initSettings();
    for (int i = 0; i < r.children.size(); ++i)
    {
      ShapeDocument layout = (ShapeDocument)r.children.elementAt(i);
      ReportSettings setting2 = peekPendingResult().getReportSettings(layout.docKey);
      int index = i;
      String name2 = "";
      if (index > 0)
        name2 += "_" + layout.docKey;
      manager.saveSubReport(renderer, fileName, i, layout, setting2, name2);
    }
    annotations = manager.getSecondTable();
    header = fileName;
    ObjectList list = new ObjectList(ReportData.class);
    for (int i = 0; i < r.children.size(); ++i)
    {
      ShapeDocument layout = (ShapeDocument)r.children.elementAt(i);
      app.archive.zip.ReportLoader.loadReportData(annotations, fileName, list, peekPendingResult().getOzdSettings().getOpenMilestone(), peekPendingResult().getOzdSettings().getOpenRevision(), false, layout.docKey);
    }
    ObjectList errors = new ObjectList(ReportError.class);
    for (int i = 0; i < r.children.size(); ++i)
    {
      // Each loaded report data's header becomes one entry; loadDocument then runs with adapt3
      // true, so autoFit is kept.
      errors.append(((ReportData)list.get(i)).header);
    }
    this.loadDocument(errors, true, false);    
    String actionName = null;
    int actionType = 0;
    // The report and data types queue command 2132 with the file type, the name, overwrite, two
    // true flags and action type 0. Other types clear the page attributes, reset the timestamp and
    // update a label field.
    if (OZ.compareIgnoreCase(fileType, "report") == 0 
    || OZ.compareIgnoreCase(fileType, "data") == 0)
    {
      String[] args = new String[6];
      args[0] = fileType;
      args[1] = fileName2;
      args[2] = overwrite;
      args[3] = "true";
      args[4] = "true";
      args[5] = OZ.toStringOf(actionType);
      viewer.enqueueCommand(2132, getSavedIndex(), args);
    }
    else
    {
      actionName = "label";
      attributes2.clear();
      r.resetTimestamp();
      viewer.updateField(getRenderMode2(), actionName, fileType, fileName2, true, true, actionType);
    }
  }
}
