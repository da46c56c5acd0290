/*
 * Lays out pages that show a PDF document: one PageBand per PDF page, grouped into PageItem
 * entries by page size, with the PDF loaded lazily through the viewer's PdfDocumentCache.
 * findInFront sets the source, reads each page's size and rebuilds the bands, while addBand and
 * adjustChild link every type-78 band to a PageItem through findOrCreateShape. In non-print runs,
 * startSequence installs this object as the ResultHandler, so a level recorded by onPageBreak is
 * stamped on the next emitted ReportPage before process forwards it to the caller's handler.
 * updateRenderedPage later draws the PDF page named by that stamp onto the renderer.
 */
package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import oz.client.Dimensions;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.canvas.PrintCanvas;
import oz.client.data.SystemDataSetCursor;
import game.client.util.PdfDocumentCache;
import oz.export.pdf.PdfCanvas;
import app.handler.ResultHandler;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.FormArray;
import oz.viewer.layout.PageItem;

public class PdfPageShape extends ShapeLayout implements ResultHandler {

    /**
     * One PageItem per distinct band size, in creation order; a band's group index points into
     * this list, and the first entry becomes owner.
     */
    private ObjectList shapes = new ObjectList(PageItem.class);
    private String pdfSource = "";
    private String pdfBase = "";

    /**
     * The caller's handler while a non-print startSequence runs; null otherwise, which turns
     * process, finish, getView and dispose into no-ops.
     */
    private ResultHandler delegate;
    /**
     * Level from the last onPageBreak, or -1 when no stamp is pending; the next process call
     * consumes it.
     */
    private int pageIndex4;
    /**
     * The object returned by the cache, or null when loading failed.
     */
    private Object cachedDocument;
    /**
     * Set on the first redrawCurrent attempt even if loading fails, so no retry happens until
     * findInFront clears it.
     */
    private boolean loaded;

    public PdfPageShape(ShapeContext ctx) {
        super(ctx);
        setTypeCode(300);
        pageIndex4 = -1;
        cachedDocument = null;
        loaded = false;
    }

    public PdfPageShape(PdfPageShape src, ShapeContext ctx) {
        super(src, ctx);
        pageIndex4 = -1;
        pdfSource = src.pdfSource;
        pdfBase = src.pdfBase;
        // Cache state is not carried over, so the copy loads its own document on first use.
        cachedDocument = null;
        loaded = false;
        int sz = src.shapes.size();
        for (int i = 0; i < sz; i++) {
            shapes.add(src.shapes.get(i));
        }
    }

    @Override
    public ShapeComponent copy(ShapeContext ctx) {
        return new PdfPageShape(this, ctx);
    }

    public String advanceCursor() {
        return pdfSource;
    }

    public void findInBack(String value) {
        pdfSource = value;
    }

    /** rotation of the PDF page in degrees (0, 90, 180, 270) */
    private int angle;

    public int getAngle() {
        return angle;
    }

    public void setAngle(int value) {
        angle = value;
    }

    public String getPdfBase() {
        return pdfBase;
    }

    public void findByName(String value) {
        pdfBase = value;
    }

    @Override
    public int getPageCount() {
        int c = shapes.size();
        // With no page sizes registered yet the layout still reports one page.
        return c > 0 ? c : 1;
    }

    @Override
    public PageItem getShape(int index) {
        // An index past the list falls back to owner, e.g. index 3 with two entries returns owner.
        if (shapes.size() > index) {
            return (PageItem) shapes.get(index);
        }
        return owner;
    }

    @Override
    public void setLevel(int level) {
        if (owner != null) {
            owner.setIndex(level);
        }
        // Every PageItem gets the same level, not only owner.
        int sz = shapes.size();
        for (int i = 0; i < sz; i++) {
            PageItem shape = (PageItem) shapes.get(i);
            shape.setIndex(level);
        }
    }

    public void addShape(PageItem shape) {
        shapes.add(shape);
        // The first item added becomes owner, which findOrCreateShape reads as a template.
        if (shapes.size() == 1) {
            owner = shape;
        }
    }

    /**
     * Finds an existing PageItem with matching width/height, or creates a new one.
     *
     * @return the index into shapes array of the matching/created item
     */
    public int findOrCreateShape(double width, double height) {
        int index = -1;
        int sz = shapes.size();
        for (int i = 0; i < sz; i++) {
            PageItem shape = (PageItem) shapes.get(i);
            Dimensions position = shape.getPositionCopy();
            // Sizes match only on exact double equality, so 595.0 and 595.3 make separate items.
            if (position.width == width && position.height == height) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            // Reads owner's owner and index, so owner must be set before this runs; the new item's
            // position is sz, the old list size.
            PageItem shape = new PageItem(
                    owner.getOwner(),
                    owner.getIndex(),
                    sz,
                    new Dimensions(width, height),
                    0.0, 0.0,
                    0.0, 0.0);

            shape.setKind(0);

            // Only sizes wider than tall, e.g. 842 x 595, are hidden here.
            if (width > height) {
                shape.setVisible(false);
            }

            shapes.add(shape);
            index = sz;
            // If the list was empty the new item also becomes owner.
            if (sz == 0) {
                owner = shape;
            }
        }

        return index;
    }

    @Override
    public boolean runSequence(boolean isPrintMode, SystemDataSetCursor client,
                                     int sessionId, int pageWidth, int pageHeight,
                                     ResultHandler handler, String label, String userClass) {
        // Both public entry points pass no parent layout; this one also turns loop mode off.
        return startSequence(isPrintMode, client, sessionId, pageWidth, pageHeight,
                handler, label, userClass, false, null);
    }

    @Override
    public boolean runSequenceLooped(boolean isPrintMode, SystemDataSetCursor client,
                                           int sessionId, int pageWidth, int pageHeight,
                                           ResultHandler handler, String label, String userClass,
                                           boolean loopMode) {
        return startSequence(isPrintMode, client, sessionId, pageWidth, pageHeight,
                handler, label, userClass, loopMode, null);
    }

    @Override
    protected boolean startSequence(boolean isPrintMode, SystemDataSetCursor client,
                                          int sessionId, int pageWidth, int pageHeight,
                                          ResultHandler handler, String label, String userClass,
                                          boolean loopMode, ShapeLayout parentLayout) {
        // Print runs go straight to the base sequence with the caller's handler, so no page
        // template ids are stamped.
        if (isPrintMode) {
            return super.startSequence(isPrintMode, client, sessionId, pageWidth, pageHeight,
                    handler, label, userClass, loopMode, null);
        }

        delegate = handler;
        pageIndex4 = -1;

        // Only the first type-78 child is used: the layout takes its size, and owner becomes the
        // PageItem its group index selects.
        for (int i = 0; i < children.getCount(); i++) {
            ShapeComponent component = (ShapeComponent) children.getItem(i);
            // type code 78 marks a PDF page band
            if (component.getTypeCode() == 78) {
                setWidth(component.getWidth());
                setHeight(component.getHeight());
                owner = getShape(((PageBand) component).getGroupIndex());
                break;
            }
        }

        // this shape wraps the handler so page template ids can be attached to the emitted pages
        boolean result = super.startSequence(isPrintMode, client, sessionId, pageWidth, pageHeight,
                this, label, userClass, loopMode, null);

        // Cleared right after the run so later ResultHandler calls do nothing.
        delegate = null;

        SessionState state = SessionState.current();
        // When exportMode is 0 the document is loaded through redrawCurrent (once per source) and
        // its page count is read from the cache.
        if (state.exportMode == 0) {
            Object doc = redrawCurrent();
            if (doc != null) {
                PdfDocumentCache cache = document.getViewer().getPdfCache();
                cache.getPageCount(doc);
            }
        }

        return result;
    }

    public void process(ObjectList pageList, int frameCounter, boolean isLastFrame,
                              boolean hasMore, boolean debugMode) {
        // No run is in progress, so nothing is forwarded.
        if (delegate == null) {
            return;
        }

        // Only the first page of the list receives the pending level, and the stamp is then
        // cleared; e.g. onPageBreak(2) followed by a list of three pages tags only page 0 with 2,
        // and the next list passes through untouched.
        if (pageIndex4 >= 0) {
            if (pageList.size() > 0) {
                ReportPage page = (ReportPage) pageList.get(0);
                page.setPageTemplateId(pageIndex4);
            }
            pageIndex4 = -1;
        }

        delegate.process(pageList, frameCounter, isLastFrame, hasMore, debugMode);
    }

    public void finish() {
        if (delegate == null) {
            return;
        }
        delegate.finish();
    }

    public BaseCanvas getView() {
        if (delegate == null) {
            return null;
        }
        return delegate.getView();
    }

    public void dispose() {
        if (delegate == null) {
            return;
        }
        delegate.dispose();
    }

    @Override
    protected void onPageBreak(int level) {
        pageIndex4 = level;
    }

    @Override
    public void addBand(ShapeComponent band) {
        super.addBand(band);
        // Field initializers run after the superclass constructor, so a call made during
        // construction would see shapes as null; the check skips linking then.
        if (shapes != null && band.getTypeCode() == 78) {
            ((PageBand) band).setGroupIndex(findOrCreateShape(band.getWidth(), band.getHeight()));
        }
    }

    @Override
    protected BaseBand adjustChild(BaseBand band, ObjectList children) {
        BaseBand adjusted = super.adjustChild(band, children);
        // Bands produced by the base adjustment get the same size-based group link as bands added
        // directly.
        if (adjusted != null && adjusted.getTypeCode() == 78) {
            ((PageBand) adjusted).setGroupIndex(findOrCreateShape(adjusted.getWidth(), adjusted.getHeight()));
        }
        return adjusted;
    }

    @Override
    public boolean setProperty(String name, String value) {
        // Base properties take precedence; PDFSRC is handled only when the base rejects the name.
        if (super.setProperty(name, value)) {
            return true;
        }

        if (name.equals("PDFSRC")) {
            // loaded is not reset here, so an already loaded document stays in use until
            // findInFront.
            pdfSource = value;
            return true;
        }

        return false;
    }

    public Object redrawCurrent() {
        // Lookup order: the viewer cache by pdfSource first, then the raw bytes from the client
        // context, which are added to the cache under the document name.
        if (!loaded) {
            loaded = true;
            PdfDocumentCache cache = document.getViewer().getPdfCache();
            cachedDocument = cache.get(pdfSource);

            if (cachedDocument == null) {
                byte[] data = null;
                // Any failure leaves data null, so cachedDocument stays null while loaded stays
                // true.
                try {
                    data = document.getClientContext().getItemBytes(pdfSource, false, false);
                } catch (Throwable e) {
                }

                if (data != null) {
                    cachedDocument = cache.add(document.getName(), pdfSource, data, "");
                }
            }
        }

        return cachedDocument;
    }

    public void updateRenderedPage(ReportPage page, PageRenderer renderer) {
        Object doc = redrawCurrent();
        if (doc == null) {
            return;
        }

        // Pages that never got a stamp carry a negative id and get no PDF drawn.
        int pageTemplateId = page.getPageTemplateId();
        if (pageTemplateId < 0) {
            return;
        }

        PdfDocumentCache cache = document.getViewer().getPdfCache();
        // Ids past the document end are skipped; a three-page PDF draws ids 0 to 2 and ignores 3.
        if (pageTemplateId >= cache.getPageCount(doc)) {
            return;
        }

        // The cache is told whether the target is a print canvas; scale and offsets are narrowed
        // to float.
        boolean isPrintCanvas = renderer instanceof PrintCanvas;
        cache.drawPage(doc, pageTemplateId, renderer.getGraphics(), isPrintCanvas,
                (float) renderer.getScale(), (float) renderer.getOffsetX(), (float) renderer.getOffsetY());
    }

    public void findInFront(String value) {
        // Clearing both fields makes redrawCurrent load the new source.
        cachedDocument = null;
        loaded = false;
        pdfSource = value;

        ObjectList dimensions = new ObjectList(Dimensions.class);
        Object doc = redrawCurrent();
        if (doc != null) {
            PdfDocumentCache cache = document.getViewer().getPdfCache();
            SessionState state = SessionState.current();

            // Page sizes come from the cache only in export mode 0; in other modes, or when the
            // cache reports none, the fallback below parses the reader's page info.
            if (state.exportMode == 0) {
                int pageCount = cache.getPageCount(doc);
                for (int i = 0; i < pageCount; i++) {
                    dimensions.add(cache.getPageSize(doc, i));
                }
            }

            // fall back to the page sizes reported by the PDF reader
            if (dimensions.size() == 0) {
                // A failure while reading or parsing keeps the sizes gathered so far; with none,
                // the layout ends up with no page bands.
                try {
                    byte[] data = cache.getBytes(doc);
                    if (data != null) {
                        PdfCanvas canvas = new PdfCanvas();
                        if (canvas != null) {
                            String content = canvas.readPageInfo(data, "");
                            FormParser parser = null;

                            FormNode node = new FormParser(content).parse();
                            // The page info must parse to an array (type 2); each map entry (type
                            // 1) supplies "w" and "h", and any other entry or a missing key yields
                            // 0, so every array element still adds one size.
                            if (node != null && node.getType() == 2) {
                                FormArray list = (FormArray) node;
                                int count = list.size();

                                for (int i = 0; i < count; i++) {
                                    int width = 0;
                                    int height = 0;
                                    FormNode childNode = list.get(i);

                                    if (childNode != null && childNode.getType() == 1) {
                                        AttributeMap attrs = (AttributeMap) childNode;

                                        FormNode widthNode = attrs.get("w");
                                        if (widthNode != null) {
                                            width = OZ.intOf(0, OZ.parseNumber(widthNode.getText()));
                                        }

                                        FormNode heightNode = attrs.get("h");
                                        if (heightNode != null) {
                                            height = OZ.intOf(0, OZ.parseNumber(heightNode.getText()));
                                        }
                                    }

                                    dimensions.add(new Dimensions(width, height));
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                }
            }
        }

        // From here the layout is rebuilt, so with no document or no sizes every band is dropped.
        shapes.clear();
        anchorList = new ObjectList(String.class);

        ObjectList oldChildren = children;
        children = new ObjectList(ShapeComponent.class);
        bands = new ObjectList(BaseBand.class);

        // Old children are reused by position: a type-78 child at index i takes page i's size,
        // while other children, and any beyond the page count, are not re-added.
        int i = 0;
        boolean[] covered = new boolean[dimensions.size()];
        while (i < oldChildren.getCount() && i < dimensions.size()) {
            ShapeComponent child = (ShapeComponent) oldChildren.getItem(i);
            if (child.getTypeCode() == 78) {
                child.setProperty("WIDTH", OZ.toText(Double.valueOf(((Dimensions) dimensions.get(i)).width)));
                child.setProperty("HEIGHT", OZ.toText(Double.valueOf(((Dimensions) dimensions.get(i)).height)));
                addBand(child);
                anchorList.add(child.getName());
                covered[i] = true;
            }
            i++;
        }

        // add bands for the remaining pages, each with the next unused "PDFPage<n>" name
        if (children.getCount() < dimensions.size()) {
            int j = 0;
            // New bands are created for every page that did not get a reused 78 band above,
            // including earlier pages whose old child was not a page band.
            i = 0;

            while (i < dimensions.size()) {
                if (covered[i]) {
                    i++;
                    continue;
                }
                ShapeComponent component = new PageBand(this);
                // j counts names handed out, and the do-loop skips names already in anchorList;
                // e.g. with PDFPage1 and PDFPage2 reused, the next new band becomes PDFPage3 and j
                // ends at 3.
                String label = "PDFPage" + (j + 1);

                boolean found;
                do {
                    found = false;
                    int size = anchorList.size();

                    for (int k = 0; k < size; k++) {
                        if (((String) anchorList.get(k)).equals(label)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        break;
                    }

                    label = "PDFPage" + (++j + 1);
                } while (true);

                component.setName(label);
                j++;

                // PAGEIDX records which PDF page this band shows, the same index that supplies its
                // size.
                component.setProperty("PAGEIDX", OZ.toText(Integer.valueOf(i)));
                component.setProperty("WIDTH", OZ.toText(Double.valueOf(((Dimensions) dimensions.get(i)).width)));
                component.setProperty("HEIGHT", OZ.toText(Double.valueOf(((Dimensions) dimensions.get(i)).height)));

                addBand(component);
                anchorList.add(component.getName());

                i++;
            }
        }

        // Named parts are collected again from the fresh band names.
        pointParts.clear();
        collectNamedShapes(anchorList, pointParts);
    }

    /** names of the page bands, in page order */
    private ObjectList pageNames = new ObjectList(String.class);
    /** names joined by "#%$oz*&^"; distinct drops repeated names */
    public void setPageNames(String names, boolean distinct) {
        // A fresh list is assigned first, so null or empty input leaves an empty list, and earlier
        // references to the old list are unaffected.
        pageNames = new ObjectList(String.class);
        if (names == null || names.length() == 0) return;
        // E.g. "A#%$oz*&^B#%$oz*&^A" gives A, B with distinct and A, B, A without it.
        String[] all = oz.util.StringSplitter.split("#%$oz*&^", names);
        for (int i = 0; i < all.length; ++i)
            if (!distinct || pageNames.indexOf(all[i]) < 0) pageNames.add(all[i]);
    }
    public ObjectList getPageNames() { return pageNames; }
}
