/*
 * Chooses which report pages an export covers, as IntPoint coordinates, from the options' page
 * scope: 1 all pages, 2 a single page, 3 the saved pages, 4 pages found from the recipient range.
 * An empty result, an unknown scope, or a filter that removes every page leaves the list null.
 * fillNames and buildFormNames treat a null list as nothing to export. fillNames turns the list
 * into name suffixes. buildFormNames groups the pages by their document's saved index into a
 * serialized form array of names and counts.
 */
package oz.export;

import java.util.Iterator;

import app.core.IntPoint;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.client.shape.ReportPage;
import app.client.shape.ShapeLayout;
import oz.util.form.FormArray;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.settings2.ExportOptions;

public class PageSelection {
    private final ObjectList pages;
    private final int mode;
    private final PageManager viewer;

    public PageSelection(final ExportOptions exportOptions, final PageManager viewer, final int filter) {
        ObjectList pages = null;
        final int pageScope = exportOptions.getPageScope();
        if (pageScope == 1) {
            pages = viewer.getAllPages();
        }
        else if (pageScope == 2) {
            int offsetX = 0;
            int offsetY = 0;
            final ReportController controller = viewer.viewer;
            final PageModel pageState = viewer.getPageState(true);
            // With no current view, the one-based page number from the options is mapped to a row
            // and a position by walking the rows and summing their sizes until the total reaches
            // it. With row sizes 3 and 4 and page 5, row 0 is passed (3 pages before), row 1 is
            // chosen, and y = 5 - 3 - 1 = 1. A page number that is not positive leaves (0, 0).
            if (controller.getCurrentView() == null) {
                final int pageNumber = OZ.parseIntOrDefault(exportOptions.getPages());
                if (pageNumber > 0) {
                    int pagesBefore = 0;
                    for (int reportCount = pageState.getRowCount(), i = 0; i < reportCount; ++i) {
                        final int pageCount = pageState.getRowSize(i);
                        if (pageCount + pagesBefore >= pageNumber) {
                            offsetX = i;
                            break;
                        }
                        pagesBefore += pageCount;
                    }
                    offsetY = pageNumber - pagesBefore - 1;
                    final ReportPage page = pageState.getPage(offsetX, offsetY);
                    // In a composite model, the x coordinate is replaced by the page's own page
                    // number.
                    if (page != null && pageState.isComposite()) {
                        offsetX = page.getPageNumber();
                    }
                }
            }
            else {
                // With a current view, the viewer's current offsets give the page.
                offsetX = viewer.getOffsetX();
                offsetY = viewer.getOffsetY();
                final ReportPage page2 = pageState.getPage(offsetX, offsetY);
                if (page2 != null && pageState.isComposite()) {
                    offsetX = page2.getPageNumber();
                }
            }
            final IntPoint intPoint = new IntPoint(offsetX, offsetY);
            (pages = new ObjectList(IntPoint.class)).append(intPoint);
        }
        else if (pageScope == 3) {
            pages = viewer.getSavedPages();
        }
        else if (pageScope == 4) {
            pages = viewer.findPagesByRange(exportOptions.getRecipient());
        }
        // An empty list becomes null, so callers only need to test for null.
        if (pages != null && pages.size() < 1) {
            pages.clear();
            pages = null;
        }
        // A filter of 0 keeps the list as it is. Otherwise 4096 keeps pages not marked no-print,
        // 268374014 keeps pages not marked export-none, and any other value keeps pages that have
        // that flag bit. Pages whose document settings skip export are dropped. When the options
        // are not enabled, pages whose layout has a parent index of 0 or more are dropped too.
        if (pages != null && filter != 0) {
            final PageModel pageState2 = viewer.getPageState(false);
            final int m = pages.count();
            final ObjectList list = new ObjectList(IntPoint.class);
            final boolean enabled = exportOptions.isEnabled();
            for (int j = 0; j < m; ++j) {
                final ReportPage page3 = pageState2.getPage(((IntPoint)pages.elementAt(j)).x, ((IntPoint)pages.elementAt(j)).y);
                if (page3 != null && ((filter == 4096) ? !page3.isNoPrint() : ((filter == 268374014) ? !page3.isExportNone() : page3.hasFlagBit(filter)))) {
                    final DocumentView document = page3.document.getDocumentView();
                    if (document == null || !document.peekPendingResult().getSettings().isExportSkipped()) {
                        if (!enabled) {
                            final PageItem layout = page3.getLayout();
                            if (((ShapeLayout)page3.document.getLayouts().elementAt(layout.getIndex())).getParentIndex() >= 0) {
                                continue;
                            }
                        }
                        list.append(pages.elementAt(j));
                    }
                }
            }
            if (list.size() < 1) {
                pages = null;
            }
            else {
                pages = list;
            }
        }
        this.pages = pages;
        this.mode = pageScope;
        this.viewer = viewer;
    }

    public ObjectList getPages() {
        return this.pages;
    }

    /**
     * Appends one name per page. With no pages it returns false and leaves the list untouched. In
     * scope 1 each name is "_r_p", where r counts runs of equal x from 1 and p is y + 1, so points
     * (0,0), (0,1), (3,0) give "_1_1", "_1_2", "_2_1". Scope 2 adds one empty string. Scopes 3 and
     * 4 number the pages in order as "_j_1".
     */
    public boolean fillNames(final ObjectList list) {
        if (this.pages == null) {
            return false;
        }
        if (this.mode == 1) {
            final int m = this.pages.count();
            int n = -1;
            int x = -1;
            for (int i = 0; i < m; ++i) {
                final IntPoint intPoint = (IntPoint)this.pages.elementAt(i);
                if (intPoint.x != x) {
                    x = intPoint.x;
                    ++n;
                }
                list.append("_" + (n + 1) + "_" + (intPoint.y + 1));
            }
        }
        else if (this.mode == 2) {
            list.append("");
        }
        else if (this.mode == 3 || this.mode == 4) {
            for (int m2 = this.pages.count(), j = 0; j < m2; ++j) {
                list.append("_" + (j + 1) + "_1");
            }
        }
        return true;
    }

    /**
     * Counts pages per document, keyed by saved index, so pages of the same document share one
     * PageCounter. Pages with no page object or no document are skipped. If no pages or no
     * documents remain, the result is "". Each counter's form info is added in key-set order, and
     * then the array is serialized.
     */
    public String buildFormNames() {
        if (this.pages == null || this.viewer == null) {
            return "";
        }
        final PageModel pageState = this.viewer.getPageState(false);
        final StringMap stringMap = new StringMap();
        for (int m = this.pages.count(), i = 0; i < m; ++i) {
            final IntPoint intPoint = (IntPoint)this.pages.elementAt(i);
            final ReportPage page = pageState.getPage(intPoint.x, intPoint.y);
            if (page != null) {
                final DocumentView document = page.document.getDocumentView();
                if (document != null) {
                    final int savedIndex = document.getSavedIndex();
                    if (stringMap.containsKey(savedIndex)) {
                        ((PageCounter)stringMap.get(savedIndex)).increment();
                    }
                    else {
                        final PageCounter pageCounter = new PageCounter(document);
                        stringMap.put(savedIndex, pageCounter);
                        pageCounter.increment();
                    }
                }
            }
        }
        if (stringMap.isEmpty()) {
            return "";
        }
        final FormArray nodeList2 = new FormArray();
        final Iterator<Integer> iterator = stringMap.keySet().iterator();
        while (iterator.hasNext()) {
            nodeList2.add(((PageCounter)stringMap.get(iterator.next())).toFormInfo());
        }
        return nodeList2.serialize();
    }
}
