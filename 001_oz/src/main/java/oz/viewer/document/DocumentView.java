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
import oz.viewer.layout.LayoutEntry;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.print.PrintController;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.dialogs.ReportPanel;

public class DocumentView {
    private int marginX = 10;
    private int marginY = 10;
    public int selectedIndex = -1;
    public int scrollPosition = 0;
    public int currentPage2 = 0;

    private ShapeState document;
    private ViewerContext context;
    private RepositoryAgent attributeStore = new RepositoryAgent();
    private StringMap attrCache = new StringMap();
    public ReportController viewer;

    public StringMap attributes2 = new StringMap();
    private StringMap imageStore = new StringMap();
    private StringMap cachedBounds = new StringMap();

    private int resolution;
    private double scale;

    private int pageOffset = 0;

    private int pageIndex = 0;

    private boolean dirty = false;

    private OzpArchive archive;

    private ShapeState currentShapes;
    private Rect pageRect = new Rect();
    private double scale2;
    private boolean dirty2;
    private boolean failed;
    private String lastFile;

    private PageManager renderer;
    public Dimensions location = new Dimensions();
    private PageView currentPage;

    private StringMap attributes = new StringMap();
    public Point2 offset = new Point2();
    private double dpi;

    private PageNavigator pageNavigator;
    private ReportPanel dialog;
    private boolean busy = false;
    public boolean autoFit;
    public Object primaryTag;
    public Object secondaryTag;
    public StringMap pageTables;
    public StringMap sourceTables;
    private boolean showLayoutEditor;
    private long timestamp;
    private String creatorToken, creatorLabel;

    public StringMap attributes3 = new StringMap();
    public StringMap imageBytes = new StringMap();
    public boolean forceRefresh;
    private double lastZoom;
    private boolean fitToPage;
    public boolean changed;
    public StringMap paramLists = new StringMap();
    public StringMap booleanValues = new StringMap();
    private PdfDocumentCache attributeList;

    private String defaultName;
	private String docName;
	private String author;
	private String locale;

    private int pageIndex2;

    private int pageCount;

    private boolean loaded;
    
    public int activePage;

    public StringMap attributeSets = new StringMap();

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
    private String pathText;

    public DocumentView(PageView view) {
        pageTables = null;
        sourceTables = null;
        timestamp = 0L;
        showLayoutEditor = false;
        currentPage = view;
        currentPage.bindView(this);
        dirty2 = true;
        viewer = null;
        context = null;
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
        pageIndex2 = -1;
        loaded = false;
        pageCount = 0;
        offset.x = 0.0;
        offset.y = 0.0;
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
        currentPage = new PageView();
        currentPage.bindView(this);
        context = null;
        renderer = null;
        pageNavigator = null;
        failed = false;
        dialog = null;
        // Layout entries are deep-copied so editing this view's layout cannot change the source
        // view; the string values are shared by reference.
        for (Map.Entry entry : (Set<Map.Entry>) source.attributes.entrySet()) {
            attributes.put(entry.getKey(), new LayoutEntry((LayoutEntry) entry.getValue()));
        }
        pageOffset = 0;
        pageIndex = 0;
        dirty = false;
        lastFile = source.lastFile;
        imageStore.putAll(source.imageStore);
        archive = null;
        dpi = source.dpi;
        autoFit = source.autoFit;
        scale2 = source.scale2;
        resolution = source.resolution;
        scale = 1.0;
        offset.x = 0.0;
        offset.y = 0.0;
        lastZoom = 0.0;
        fitToPage = false;
        changed = true;
        creatorToken = source.creatorToken;
        creatorLabel = source.creatorLabel;
        // The PDF cache is shared with the source view, not copied.
        attributeList = source.attributeList;
        activePage = -1;
        attributeLists = null;
        lastTime = 0L;
        pathText = "";
    }

    public void dispose()
    {
        // The dialog is hidden and detached from its parent before disposal so its container stops
        // holding it.
        if (dialog != null) {
            dialog.setVisible(false);

            if (dialog.getParent() != null)
                dialog.getParent().remove(dialog);

            dialog.dispose();
            dialog = null;
        }

        // Marks the document cancelled before reloading its children so any work still running on
        // it can see the cancellation.
        if (document != null) {
            document.cancelled = true;
            document.reloadChildren();
        }

        if (currentPage != null) {
            currentPage.dispose();
        }

        // Each attribute list is cleared before the map is dropped, because other holders may
        // still reference the lists.
        if (attributeLists != null) {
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

    public void setRenderMode(int rm) {
        pageIndex = rm;
    }

    public int getRenderMode2() {
        return pageIndex;
    }

    public void setDirty(boolean b) {
        dirty = b;
    }

    public void setSavedIndex(int n) {
        pageOffset = n;
    }

    public int getSavedIndex() {
        return pageOffset;
    }

    public void setPendingResult(ViewerContext restoredResult) {
        context = restoredResult;
    }

    /**
     * Hands over the pending context and clears it, so a second call returns null.
     */
    public ViewerContext takePendingResult() {
        ViewerContext pending = context;
        context = null;
        return pending;
    }

    public void renderFromCommand(ReportController viewer) {
        this.viewer = viewer;
        // The viewer must be assigned before the session attaches to it and before the repository
        // agent takes its applet and access id.
        this.viewer.assignPageSlot(this);

        getSession().attachContext(this.viewer);
        attributeStore.setApplet(this.viewer.applet);
        attributeStore.setAccessId(this.viewer.getSettings().getOptions().getAccessId());

        if (document != null) {
            document.renderer.attach(this.viewer.getClient());
        }
    }

    public PageView getSession() {
        return currentPage;
    }

    public ShapeState getLayer() {
        return document;
    }

    public RepositoryAgent getRepositoryAgent() {
        return attributeStore;
    }

    /**
     * Creates one data manager per key on first request, bound to this view's repository agent;
     * later calls return the same instance.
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
     * Returns null until pageTables exists, which only the copy constructor sets up; otherwise
     * creates tables lazily per key.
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
    
    public AttributeTable findPageData(String key) {
        if (sourceTables == null) return null;

        if (!sourceTables.containsKey(key)) return null;

        return (AttributeTable) sourceTables.get(key);
    }

    public ObjectList getTypeFactory(String key) {
        if (!paramLists.containsKey(key)) {
            ObjectList p = new ObjectList(UserProfile.class);
            paramLists.put(key, p);
            return p;
        }

        return (ObjectList) paramLists.get(key);
    }

    /**
     * An unknown key is stored as false, so later lookups find an entry.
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

    public PageModel getPageView(boolean x) {
        if (renderer == null) return null;

        return renderer.getPageState(x);
    }

    /**
     * A missing key yields an empty string, never null.
     */
    public String getStringValue(String key) {
        if (!imageStore.containsKey(key)) return "";

        return (String) imageStore.get(key);
    }

    public void putStringValue(String key, String value) {
        imageStore.put(key, value);
    }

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

    public void setPrintSettings(Rect ff) {
        // Stores a copy so later changes to the caller's Rect have no effect here.
        pageRect = new Rect(ff);
    }

    public double getZoomFactor() {
        return scale2;
    }

    public boolean isEnabled() {
        return dirty2;
    }

    public boolean isLocked2() {
        return failed;
    }

    public void setLocked(boolean failed) {
        this.failed = failed;
    }

	public void addShapeEntry(ShapeDocument shapeDoc, int n, Dimensions location) {
		// An empty list first receives a copy of the location, and then a second copy is inserted
		// at n, so the list ends with two entries. Copies are stored so later changes to the
		// caller's Dimensions do not move stored entries.
		if (shapeDoc.clientList.size() == 0) shapeDoc.clientList.add(new Dimensions(location));

		shapeDoc.clientList.insert(n, new Dimensions(location));
	}

    public boolean isFirstPageEnabled() {
        // Relies on document being set; only the first child's first script flag decides the
        // answer, and an empty child list or empty flag list yields false.
        if (document.children.size() < 1) return false;

        ShapeDocument shapeDoc = (ShapeDocument) document.children.elementAt(0);

        if (shapeDoc.scriptContext.sizeOf() < 1) return false;

        return shapeDoc.scriptContext.getFlag(0);
    }

    public boolean isRebuilding() {
        return fitToPage;
    }

    public boolean renderDocument(boolean ff, boolean force, StringMap ifModules, boolean hasUserParams, boolean pdfRequest, StringMap pageFilters) throws IOException {
        // Nothing is rendered once the session has grown past this size.
        if (SessionState.current().maxBytes > 2097152) {
            return true;
        }

        // Debug-only dump of user-defined parameters when the report source mode is 3; "$oz$"
        // separators in the source text become CRLF line breaks so each parameter prints on its
        // own line. This dereferences the pending context, so setPendingResult must have been
        // called before rendering.
        if (peekPendingResult().getReportSource().getMode() == 3) {
            OZ.SEND_DEBUG("--------------------------------------------------------------------");
            OZ.SEND_DEBUG("User Defined Parameters");
            OZ.SEND_DEBUG("");

            String userParams = OZ.replaceText(peekPendingResult().getSourceText(), "$oz$", "\r\n");
            OZ.SEND_DEBUG("\r\n" + userParams);
            OZ.SEND_DEBUG("--------------------------------------------------------------------");
        }

        // ff requests a full reset before the shape state is snapshotted into currentShapes.
        if (ff) resetState();

        currentShapes = document;

        if (hasUserParams) {
            // In print or preview mode every report in the viewer has its selection cleared,
            // otherwise only this view's session.
            if (viewer.getSettings().getOptions().isPrintMode() || viewer.getSettings().getOptions().isPreview()) {
                int fnp = viewer.getPageCount();
                for (int q = 0; q < fnp; q++) {
                    viewer.getReport(q).getSession().clearSelection();
                }
            } else {
                currentPage.clearSelection();
            }
        }

        // Records whether user parameters drove this render; isRebuilding reads it.
        fitToPage = hasUserParams;

        StringMap docFilters = new StringMap();

        if (currentShapes != null) {
            for (int i = 0; i < currentShapes.children.size(); i++) {
                ShapeDocument shapes = (ShapeDocument) currentShapes.children.elementAt(i);
                docFilters.put(shapes.docKey, shapes.dataFilter);
            }
        }

        // Filters are captured from the shapes present before loading, keyed by docKey, so a
        // reload can reapply each document's data filter; with no shapes yet the map is empty. On
        // failure the method returns early and currentShapes keeps pointing at the old document.
        if (!loadDocument(ff, force, hasUserParams, pdfRequest, docFilters, pageFilters, ifModules)) {
            return false;
        }

        mapPageMode(context.getSettings().getLayoutFlags());

        // Relies on a non-empty child list after loading; when the first document declares
        // parameters and the viewer cannot interact with this view, page info is refreshed from
        // here instead.
        if ((((ShapeDocument) document.children.get(0)).getParamDefs().size() > 0) &&
                !viewer.canInteract(this)) {
            viewer.refreshPageInfo(this);
        }

        try {
            renderer.loadData(attributes3, forceRefresh);

            // Non-paged settings always start rendering with false; paged rendering passes true
            // only for printable, non-preview settings whose document is not yet validated.
            if (!context.getSettings().isPaged())
                renderer.startRender(false);
            else
                renderer.startRender(
                        context.getSettings().isPrintable() && !context.getSettings().isPreview() &&
                                !document.isValidated()
                );
        } catch (Throwable error) {
            ReportableException.printStackTrace_Debug(error);
            ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(error), context.getSettings());
            return false;
        }

        // Timers are stopped only after a successful render start; the early returns above leave
        // them running.
        for (int i = 0; i < document.children.size(); i++) {
            ((ShapeDocument) document.children.get(i)).stopTimer();
        }

        showLoadError();

        // showLoadError may mark the view as failed; a failed view returns false before the viewer
        // is refreshed or auto-print is queued.
        if (isLocked2()) {
			return false;
		}

        viewer.refreshCurrent(false);

        // Drops the snapshot so the previous shapes are not retained between renders.
        currentShapes = null;

        // Auto-print is queued as command 2126 only when the viewer cannot interact with this view
        // and the render was not forced, so a forced re-render never prints again by itself.
        if (peekPendingResult().getSettings().isAutoPrint() && !viewer.canInteract(this) && !force) {
            viewer.enqueueCommand(2126, this, Boolean.valueOf(true));
        }

        return true;
    }

    public boolean printWith(PrintController controller) {
		try {
			renderer.printWith(controller);
		} catch (ReportableException error) {
			ReportableException.printStackTrace_Debug(error);
			ErrorReporter.reportCodeSource(1020070000, 1020070003,
					ErrorReporter.describe(error), context.getSettings());
			return false;
		}

        showLoadError();

		if(isLocked2()) return false;
		
	    return true;
	}
}
