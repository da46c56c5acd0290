package app.client.shape;

import app.core.IntList;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.data.SortableDataSet;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;
import app.handler.ResultHandler;
import oz.viewer.layout.PageItem;

public class ShapeLayout extends ShapeContext{
   
    public SystemDataset shapeData;
    protected boolean childMode;
    protected boolean keepTogether2;
    protected boolean hyphenated;
    private String name;
    private int depth;
    public int index;
    private int pageIndex;
    private int columnIndex2;
    private double scale2;
    private boolean visible2;
    private boolean visible3;
    private boolean fresh;
    public boolean dirty;
    private boolean focused;
    private boolean armed;
    public boolean dirty2;
    private boolean forced;
    private boolean flipped;
    private boolean enabled;
    private ObjectList cells;
    private ObjectList cell;
    private double cachedDistance;
    private boolean animating;
    private BandShape fillGradient;
    public ReportPage current;
    private ObjectList children;
    public ResultHandler listener;
    private int currentLevel;
    private int columnIndex;
    private BaseBand parent;
    private BaseBand nextShape;
    private ObjectList detailBands;
    protected ObjectList bands;
    protected ObjectList pointParts;
    private BaseBand headShape;
    public ExtentTracker cursor;
    public PageItem owner;
    private boolean directDraw;
    private boolean active;
    private boolean dirtyFlag;
	private boolean finishLayout(){
		
        // A page still marked dirty outside child mode is dropped from the collected pages, and
        // index steps back with it so the page count stays in line with the list.
        if (dirty && !childMode) {
            for(int i = 0;
            i < children.size();
            i++) {
                if (children.get(i) == current) {
                    children.removeAt(i);
                    index--;
                    break;
                }
            }
        } else {
            /// the head band exists
            if (headShape != null) {
                ReportPage page = current;
                double offset = 0.0;
                // index is advanced once per collected page below so that currentLabel() reflects
                // each page in turn; it is restored afterwards.
                int savedIndex = index;
                /// lay the head band out on every collected page
                for(int i = 0;
                i < children.size();
                i++) {
                    current = (ReportPage) children.get(i);
                    final BaseBand headBand = headShape.getRoot();
                    headBand.prepareBand();
                    /// layout the band
                    if (headBand.isPrintable()) {
                        layoutSection(headBand, null, 0);
                        if (headBand.isVisible()) {
                            // offset keeps only the extent returned by the last visible head band,
                            // and that single value is what the cursor is advanced by after the
                            // loop.
                            offset = layoutFloating(headBand, cursor.getCursor(), null, 0, null, null);
                        }
                    }
                    ++index;
                    // Value slot 3 is refreshed after every page so that the next head band sees
                    // the label of the following page.
                    shapeData.setValue(currentLabel(), 3);
                }
                index = savedIndex;
                shapeData.setValue(currentLabel(), 3);
                // Example: with the cursor at 120 and a last head offset of 30, scale2 and the
                // cursor both become 150.
                final double instr = cursor.getCursor() + offset;
                scale2 = instr;
                cursor.setCursor(cursor.getCursor() + offset);
                // The page that was current before the head loop is put back, because the loop
                // left current pointing at the last collected page.
                current = page;
            }
            if (nextShape != null && !childMode && !nextShape.isRemaining()) {
                ReportPage end = current;
                double divideLine = cursor.getCursor();
                // When this is a LinkShape with bind type 7, or when active is set and dirtyFlag
                // is clear, the tail band is repeated on every collected page. Otherwise it goes
                // only on the last page.
                boolean multiExs = this instanceof LinkShape && ((LinkShape) this).getBindType() == 7 || active && !dirtyFlag;
                /// begin from the last page
                int starter = children.size() - 1;
                /// or from the first one
                if (multiExs) {
                    starter = 0;
                }
                for(int i = starter;
                i < children.size();
                i++) {
                    current = (ReportPage) children.get(i);
                    final BaseBand band = nextShape.getRoot();
                    band.prepareBand();
                    if (band.isPrintable()) {
                        /// layout it
                        layoutSection(band, null, 0);
                        if (band.isVisible()) {
                            if (multiExs) {
                                // In the repeated case the tail band is placed at the saved divide
                                // line on each page, so every page shows it at the same height.
                                measureRun(band, divideLine, null, 0, null, null, false, true);
                                /// reset the cursor for the next
                                cursor.setCursor(divideLine + nextShape.getExtent());
                            } else {
                                /// reset the cursor for the next
                                cursor.setCursor(divideLine + nextShape.getExtent());
                                // In the last-page case the band is placed flush with the bottom.
                                // For example, an extent of 800 with a tail of 50 places it at
                                // 750.
                                measureRun(band, getExtent() - nextShape.getExtent(), null, 0, null, null, false, true);
                            }
                        }
                    }
                }
                /// remove the page
                if (!end.isEmpty()) {
                    // This loop has no break, so every occurrence of the end page is removed, and
                    // index and currentLevel drop once for each removal.
                    for(int i = 0;
                    i < children.size();
                    i++) {
                        if (children.get(i) == end) {
                            children.removeAt(i);
                            index--;
                            currentLevel--;
                            if (i > 0) {
                                // After a removal, the page before it becomes current. When the
                                // removed page was first, current is left unchanged.
                                current = (ReportPage)children.get(i - 1);
                            }
                        }
                    }
                } else {
                    // An empty end page stays current instead of being removed.
                    current = end;
                }
            }
            if (childMode) {
                /// if there is something below the rows
                if (nextShape != null && !nextShape.isRemaining()) {
                    final BaseBand band = nextShape.getRoot();
                    band.prepareBand();
                    /// layout the band
                    if (band.isPrintable()) {
                        layoutSection(band, null, 0);
                        if (band.isVisible()) {
                            cursor.setCursor(cursor.getCursor() + nextShape.getExtent());
                            // The band is placed so that its bottom edge meets the maximum cursor
                            // reached, after the cursor has been grown by the band's extent.
                            layoutFloating(band, cursor.getMaxCursor() - nextShape.getExtent(), null, 0, null, null);
                        }
                    }
                }
                // In child mode the page view is sized to the furthest extents reached by the
                // cursor on both axes.
                current.setViewY(cursor.getMaxCursor());
                current.setViewX(cursor.getMaxStart());
                if (!host.isActive()) {
                    /// update the root item
                    final Dimensions dim = new Dimensions(0.0, 0.0);
                    // The root item size is the content extent plus both margins on that axis.
                    // Example: content 400 wide with margins 20 and 30 gives 450.
                    dim.width = cursor.getMaxStart() + current.getLayout().getMargins().left + current.getLayout().getMargins().right;
                    dim.height = cursor.getMaxCursor() + current.getLayout().getMargins().top + current.getLayout().getMargins().bottom;
                    getItem(0).setKind(0);
                    getItem(0).setPosition(dim);
                    getItem(0).dirty = true;
                }
                if (visible2) {
                    final CellShape cell1 = createCell(getPosition(), getExtent());
                    /// place into the page buffer
                    final ObjectList buffer = current.getPageBuffer();
                    // The cell goes into buffer slot 1 when the shape has a name, and into slot 0
                    // otherwise.
                    if (!OZ.isNullOrEmpty(name)) {
                        buffer.set(1, cell1);
                    } else {
                        buffer.set(0, cell1);
                    }
                }
            }
            // A page that still has content is taken out of the list without being handed to the
            // listener. Only the empty-page path passes the group on.
            if (!isPageEmpty()) {
                for(int i = 0;
                i < children.size();
                i++) {
                    if (children.get(i) == current) {
                        children.removeAt(i);
                        break;
                    }
                }
            } else {
                if (children.count() > 0) {
                    final ReportPage savedPage = current;
                    for(int j = 0;
                    j < children.count();
                    j++) {
                        current = (ReportPage) children.get(j);
                        // applyLayout runs once for each collected page while that page is
                        // current. The page that was current beforehand is restored afterwards.
                        applyLayout();
                    }
                    current = savedPage;
                }
                final boolean reduced2 = isStretch() || host.isContinuous();
                /// process a group
                listener.process(children, currentLevel++, false, true, reduced2);
                fresh = false;
                children = null;
            }
        }
        if (directDraw && !active) {
            listener.finish();
        }
        // current and children are always cleared on exit, and true is always returned, whichever
        // path was taken.
        current = null;
        children = null;
        return true;
    }
    
	protected boolean isPageEmpty() {
		
        return current.isEmpty();
    }
    
    /**
     * Lays out one sub-data band at the cursor. Returns false only when processBlock fails, and
     * true when the band is not printable.
     */
    private boolean processItem(final SubDataShape subUnit) {
        subUnit.prepareBand();
        if (subUnit.isPrintable()) {
            /// set the initial cursor
            cursor.setStart(0.0);
            if (!childMode) {
                // Outside child mode, the cursor limit is pinned to this shape's position before
                // the band is laid out.
                cursor.setLimit(getPosition());
            }
            final double offset63 = subUnit.getExtent();
            /// adapt to band length
            extendTo(offset63);
            /// layout the item
            final boolean flag63 = processBlock(subUnit);
            if (!flag63) {
                return flag63;
            }
            stepBack(false);
            if (!childMode && subUnit.isForceNewPage()) {
                hyphenated = keepTogether2;
                cursor.setCursor(cursor.getCursor() + offset63);
                scale2 = cursor.getCursor();
                // Extending one unit past the span makes the next fit check overflow, which forces
                // the following content onto a new page.
                extendTo(cursor.getSpan() + 1.0);
                armed = true;
                dirty2 = true;
            } else {
                cursor.setCursor(cursor.getCursor() + offset63);
            }
            return flag63;
        }
        return true;
    }
        
    /// lays out the point parts; returns whether a grid band bound to both keys was met
    private boolean matchNames(final String key1, final String key2) {
        boolean sized = false;
        int k = 0;
        if (pointParts == null) {
            return sized;
        }
        /// layout the items
        for(;
        k < pointParts.size();
        k++) {
            // keepTogether2 is switched on only for the last part, and only when enabled is set.
            if(k == pointParts.size()-1 && enabled){
            	keepTogether2 = true;
            }
            // dirty2 follows whether the current page is hidden, so header rows are laid out again
            // on a hidden page.
            if (current != null && current.isHidden()) {
                dirty2 = true;
            }else{
            	dirty2 = false;
            }
            final BaseBand child31 = (BaseBand) pointParts.get(k);
            // Kinds 4 and 75 go through runStep. Kind 10 repeats item rows, 78 is a page band, 77
            // is a sub-report, and any other kind is treated as a SubDataShape.
            if (child31.getKind() != 4 && child31.getKind() != 75) {
                if (child31.getKind() == 10) {
                    if (!layoutChildRows(child31, k == pointParts.size() - 1)) {
                        return sized;
                    }
                } else {
                    if (child31.getKind() == 78) {
                        setX(child31.getPosition());
                        setY(child31.getExtent());
                        owner = findPageItem(((PageBand) child31).getGroupIndex());
                        extendTo(child31.getExtent());
                        stepBack(((PageBand) child31).isResetPage());
                        if (current != null) {
                            // The page item found for the band's group index is attached to the
                            // current page, when there is one.
                            current.attachItem(owner);
                        }
                        dirty = false;
                        if (!layoutChildRows(child31, k == pointParts.size() - 1)) {
                            return sized;
                        }
                    } else {
                        if (child31.getKind() == 77) {
                            final boolean flag32;
                            // A sub-report with a template name is bound. Otherwise it is laid out
                            // as a plain group with no parts.
                            if (((SubReportShape) child31).getTemplateName().length() != 0) {
                                flag32 = bindSubReport(child31);
                            } else {
                                flag32 = layoutGroup(child31, null, 0, new ObjectList(BaseBand.class), null);
                            }
                            if (!flag32) {
                                return sized;
                            }
                        } else {
                            /// process as a sub data item
                            animating = true;
                            final boolean flag33 = processItem((SubDataShape) child31);
                            animating = false;
                            if (!flag33) {
                                return sized;
                            }
                        }
                    }
                }
            } else {
                if (child31.getKind() == 75) {
                    final SortableDataSet prints = ((DataBandShape) child31).getDataModel();
                    // The result becomes true only when the data model's first and second keys
                    // equal key1 and key2 and key2 has text. Any failure still returns the value
                    // found so far.
                    if (prints != null && !OZ.isNullOrEmptyText(key2) && prints.getFirstKey().equals(key1) && prints.getSecondKey().equals(key2)) {
                        sized = true;
                    }
                }
                if (!runStep(child31, new ObjectList(BaseBand.class), 0, 0)) {
                    return sized;
                }
            }
        }
        return sized;
    }

    /**
     * Layout the repeated copies of an item band
     */
    private boolean layoutChildRows(final BaseBand itemBand, final boolean endPage) {
        /// set once the band breaks to a new page
        int page = 0;
        int reps = itemBand.getRepeatNum();
        armed = false;
        final int original = reps;
        BaseBand band = null;
        int j;
        for(j = 0;
        j < reps;
        j++) {
            band = itemBand.getRoot();
            band.prepareBand();
            // A repeat count of zero on the prepared root ends the loop at once.
            reps = band.getRepeatNum();
            if (reps == 0) {
                break;
            }
            final boolean flag31 = band.isPageEndStop();
            /// keep the value
            final double offset31 = cursor.getEnd();
            /// reserve room for the detail bands on the last part
            if (endPage && flag31 && detailBands.size() > 0) {
                flipped = false;
                for(int k = 0;
                k < detailBands.size();
                k++) {
                    final BaseBand sub31 = (BaseBand) detailBands.get(k);
                    // Example: with an end of 500 and detail bands of 40 and 60, the end drops to
                    // 400. If the cursor is at 380, the details still fit and flipped is set.
                    cursor.setEnd(cursor.getEnd() - sub31.getExtent());
                }
                /// it can be inserted
                if (cursor.getCursor() <= cursor.getEnd()) {
                    flipped = true;
                } else {
                    cursor.setEnd(offset31);
                }
            }
            /// layout the band
            if (band.isPrintable()) {
                double offset32 = 0;
                if (band.isVisible()) {
                    offset32 = layoutSection(band, null, 0);
                    final boolean flag32 = canFitWidth(offset32);
                    if (flag32 && flag31) {
                        // A page-end-stop band that passes canFitWidth ends the run. The band is
                        // extended once, unless room was already reserved.
                        page = 1;
                        if (!flipped) {
                            extendBy(offset32, flag31);
                            flipped = true;
                        }
                    } else if (flag32) {
                        extendTo(offset32);
                    }
                    /// move ahead
                    if (page == 0) {
                        offset32 = layoutFloating(band, cursor.getCursor(), null, 0, null, null);
                    }
                } else {
                    layoutSection(band, null, 0);
                }
                /// exit
                if (page != 0) {
                    /// restore the cursor end
                    if (endPage && flag31) {
                        cursor.setEnd(offset31);
                    }
                    break;
                }
                /// reset the cursor for the next
                cursor.setCursor(cursor.getCursor() + offset32);
            }
            /// restore the cursor end
            if (endPage && flag31) {
                cursor.setEnd(offset31);
                flipped = false;
            }
        }
        if (band != null) {
            /// reset the reps
            band.setRepeatNum(original);
            if (band.isPrintable()) {
                /// forced new page after the last copy
                if (j == reps && reps != 0 && original != 0 && band.isForceNewPage() && !childMode) {
                    hyphenated = keepTogether2;
                    scale2 = cursor.getCursor();
                    extendTo(cursor.getSpan() + 1.0);
                    armed = true;
                    dirty2 = true;
                }
            }
        }
        return true;
    }
    
    private void measureAndAdvance(final ExtentTracker start, final BaseBand band, final ObjectList parts) {
        // In child mode no measuring is done and the cursor is left unchanged.
        if (!childMode) {
            /// check the parts
            if (parts != null) {
                for(int k = 0;
                k < parts.size();
                k++) {
                    final BaseBand part = (BaseBand) parts.get(k);
                    if (part.isVisible() && part.isPrintable()) {
                        /// move ahead
                        start.setCursor(start.getCursor() + measureBand(part));
                    }
                }
            }
            /// check the band
            if (band != null) {
                /// move ahead
                start.setCursor(start.getCursor() + measureBand(band));
            }
        }
    }
    
    /**
     * Sum of the header groups, the band itself when printable and visible, and the footer groups.
     * The band's own extent is counted once, not per repeat.
     */
    private double measureBand(final BaseBand key) {
        double result = 0.0;
        final ObjectList head31 = ObjectList.newList(BaseBand.class);
        /// collect all
        collectFirstGroup(key.getHeaderList(), head31);
        if (head31.size() > 0) {
            result += measureList(head31);
        }
        /// check the band
        if (key.isPrintable() && key.isVisible()) {
            result += key.getExtent();
        }
        final ObjectList foot31 = ObjectList.newList(BaseBand.class);
        /// collect all
        collectSecondGroup(key.getFooterList(), foot31);
        if (foot31.size() > 0) {
            result += measureList(foot31);
        }
        return result;
    }
    
    private double measureList(final ObjectList list) {
        double sum = 0.0;
        for(int k = 0;
        k < list.size();
        k++) {
            final BaseBand child43 = (BaseBand) list.get(k);
            final ObjectList head43 = ObjectList.newList(BaseBand.class);
            collectFirstGroup(child43.getHeaderList(), head43);
            if (head43.size() > 0) {
                sum += measureList(head43);
            }
            if (child43.isPrintable() && child43.isVisible()) {
                final int times = child43.getRepeatNum();
                // Repeated bands count once per copy. Example: an extent of 20 repeated 3 times
                // adds 60.
                sum += child43.getExtent() * times;
            }
            final ObjectList foot43 = ObjectList.newList(BaseBand.class);
            /// collect all
            collectSecondGroup(child43.getFooterList(), foot43);
            if (foot43.size() > 0) {
                sum += measureList(foot43);
            }
        }
        return sum;
    }
    
    private void layoutEach(final ObjectList rows2, final SortableDataSet pair, final int rowIndex, final DataBandShape baseUnit, final ObjectList parts, final BaseBand tableHeader, final BaseBand group, final boolean showPageBreaks, final MutableBoolean show) {
        layoutEachFlag(rows2, pair, rowIndex, baseUnit, parts, tableHeader, group, showPageBreaks, show, false);
    }
    
    private void layoutEachFlag(final ObjectList rows2, final SortableDataSet pair, final int rowIndex, final DataBandShape baseUnit, final ObjectList parts, final BaseBand tableHeader, final BaseBand group, final boolean showPageBreaks, final MutableBoolean show, final boolean lowerFixed) {
        final int total = rows2.size();
        for(int j = 0;
        j < total;
        j++) {
            layoutBandItemFlag((BaseBand) rows2.get(j), pair, rowIndex, baseUnit, parts, tableHeader, group, showPageBreaks, show, lowerFixed);
        }
    }
    
    private void layoutBandItem(final BaseBand child36, final SortableDataSet pair, final int rowIndex, final DataBandShape shape, final ObjectList parts, final BaseBand footShape, final BaseBand group, final boolean showPageBreaks, final MutableBoolean show) {
        layoutBandItemFlag(child36, pair, rowIndex, shape, parts, footShape, group, showPageBreaks, show, false);
    }
    
    private void layoutBandItemFlag(final BaseBand child36, final SortableDataSet pair, final int rowIndex, final DataBandShape shape, final ObjectList parts, final BaseBand footShape, final BaseBand group, final boolean showPageBreaks, final MutableBoolean show, final boolean lowerFixed) {
        final boolean flag36 = shape.isSectioned();
        final BaseBand band36 = child36.getRoot();
        band36.setHeaderEnabled(flag36);
        band36.prepareBand();
        if (band36.isPrintable()) {
            double offset362 = 0.0;
            // A pending header (dirty2) is laid out before the row. With a fixed master or
            // lowerFixed, the row state is saved and restored so that the header does not move the
            // data row.
            if (!childMode && dirty2) {
                if (!shape.isFixedMaster() && !lowerFixed) {
                    if (shape.isFixedTitle()) {
                        layoutHeaderRow(null, footShape, pair, rowIndex);
                        dirty = true;
                    } else {
                        layoutHeaderRow((ObjectList) null, (BaseBand) null, pair, rowIndex);
                    }
                } else {
                    /// save the row state
                    final int state31 = pair.saveRowState(rowIndex);
                    if (shape.isFixedTitle()) {
                        layoutHeaderRow(parts, footShape, pair, rowIndex);
                    } else {
                        layoutHeaderRow(parts, (BaseBand) null, pair, rowIndex);
                    }
                    /// restore the row state
                    pair.restoreRowState(rowIndex, state31);
                }
                dirty2 = false;
            }
            if (band36.isVisible()) {
                // When extendTo reports a page change for this row, the header row is laid out
                // again on the new page and the pending flag is cleared.
                final boolean flag362 = extendTo(layoutSection(band36, pair, rowIndex));
                if (!childMode && flag362) {
                    if (!shape.isFixedMaster() && !lowerFixed) {
                        if (shape.isFixedTitle()) {
                            layoutHeaderRow(null, footShape, pair, rowIndex);
                            dirty = true;
                        } else {
                            layoutHeaderRow((ObjectList) null, (BaseBand) null, pair, rowIndex);
                        }
                    } else {
                        /// save the row state
                        final int state32 = pair.saveRowState(rowIndex);
                        if (shape.isFixedTitle()) {
                            layoutHeaderRow(parts, footShape, pair, rowIndex);
                        } else {
                            layoutHeaderRow(parts, (BaseBand) null, pair, rowIndex);
                        }
                        /// restore the row state
                        pair.restoreRowState(rowIndex, state32);
                    }
                    dirty2 = false;
                }
                /// layout the band
                if (!shape.isFixedMaster() && !lowerFixed) {
                    if (shape.isFixedTitle()) {
                        offset362 = layoutFloating(band36, cursor.getCursor(), pair, rowIndex, footShape, null);
                    } else {
                        offset362 = layoutFloating(band36, cursor.getCursor(), pair, rowIndex, null, null);
                    }
                } else if (shape.isFixedTitle()) {
                    offset362 = layoutFloating(band36, cursor.getCursor(), pair, rowIndex, footShape, parts);
                } else {
                    offset362 = layoutFloating(band36, cursor.getCursor(), pair, rowIndex, null, parts);
                }
            } else {
                layoutSection(band36, pair, rowIndex);
            }
            if (!childMode && band36.isForceNewPage()) {
                // show is set only when the group band still fits in the span that remains after
                // this row.
                if (group != null && group.getExtent() < cursor.getSpan() - offset362) {
                    show.value = true;
                }
                // Continuation over the break needs keepTogether2, another row to follow,
                // showPageBreaks, and show all to hold.
                hyphenated = keepTogether2 && pair.hasNextRow(rowIndex) && showPageBreaks && show.value;
                /// reset the cursor
                cursor.setCursor(cursor.getCursor() + offset362);
                scale2 = cursor.getCursor();
                extendTo(cursor.getSpan() + 1.0);
                armed = true;
                dirty2 = true;
            } else {
                cursor.setCursor(cursor.getCursor() + offset362);
            }
        }
    }
    
    /** Layout a list of bands in tree form */
    private void layoutBandTree(final ObjectList list) {
        BaseBand root43 = null;
        for(int i = 0;
        i < list.size();
        i++) {
            final BaseBand band43 = (BaseBand) list.get(i);
            final ObjectList head43 = new ObjectList(BaseBand.class);
            collectFirstGroup(band43.getHeaderList(), head43);
            if (head43.size() > 0) {
                layoutBandTree(head43);
            }
            /// set once the band breaks to a new page
            int page43 = 0;
            int reps43 = 0;
            reps43 = band43.getRepeatNum();
            final int original43 = reps43;
            int j;
            for(j = 0;
            j < reps43;
            j++) {
                root43 = band43.getRoot();
                root43.prepareBand();
                reps43 = root43.getRepeatNum();
                if (reps43 == 0) {
                    break;
                }
                final boolean flag43 = root43.isPageEndStop();
                if (root43.isPrintable()) {
                    double offset43 = 0.0;
                    if (root43.isVisible()) {
                        offset43 = layoutSection(root43, null, 0);
                        final boolean flag431 = canFitWidth(offset43);
                        if (flag431 && flag43) {
                            page43 = 1;
                            extendBy(offset43, flag43);
                        } else if (flag431) {
                            extendTo(offset43);
                        }
                        /// move ahead
                        if (page43 == 0) {
                            offset43 = layoutFloating(root43, cursor.getCursor(), null, 0, null, null);
                        }
                    } else {
                        layoutSection(root43, null, 0);
                    }
                    /// exit
                    if (page43 != 0) {
                        break;
                    }
                    /// reset the cursor for the next
                    cursor.setCursor(cursor.getCursor() + offset43);
                }
            }
            if (root43 != null) {
                /// reset the reps
                root43.setRepeatNum(original43);
                if (root43.isPrintable()) {
                    /// forced new page after the last copy
                    if (j == reps43 && reps43 != 0 && original43 != 0 && root43.isForceNewPage() && !childMode) {
                        scale2 = cursor.getCursor();
                        extendTo(cursor.getSpan() + 1.0);
                        armed = true;
                        dirty2 = true;
                    }
                }
            }
            final ObjectList foot43 = new ObjectList(BaseBand.class);
            /// collect all
            collectSecondGroup(band43.getFooterList(), foot43);
            if (foot43.size() > 0) {
                layoutBandTree(foot43);
            }
        }
    }
    
    /// measure the visible bands of the tree and collect them
    private double measureRows(final ObjectList heads2, final ObjectList cols2, final ObjectList feet2, final IntList depth2) {
        double sum2 = 0.0;
        BaseBand root76 = null;
        for(int k = 0;
        k < heads2.size();
        k++) {
            final BaseBand band76 = (BaseBand) heads2.get(k);
            final ObjectList head76 = new ObjectList(BaseBand.class);
            collectFirstGroup(band76.getHeaderList(), head76);
            if (head76.size() > 0) {
                sum2 += measureRows(head76, cols2, feet2, depth2);
            }
            int page76 = 0;
            int reps76 = 0;
            reps76 = band76.getRepeatNum();
            final int original76 = reps76;
            for(int j = 0;
            j < reps76;
            j++) {
                root76 = band76.getRoot();
                root76.prepareBand();
                reps76 = root76.getRepeatNum();
                if (reps76 == 0) {
                    break;
                }
                if (root76.isPrintable()) {
                    double offset76 = 0.0;
                    if (root76.isVisible()) {
                        offset76 = layoutSection(root76, null, 0);
                        cols2.add(root76);
                        feet2.add(null);
                        depth2.add(-1);
                        sum2 += offset76;
                    } else {
                        layoutSection(root76, null, 0);
                    }
                    /// exit
                    if (page76 != 0) {
                        break;
                    }
                    /// reset the cursor for the next
                    cursor.setCursor(cursor.getCursor() + offset76);
                }
            }
            if (root76 != null) {
                /// reset the reps
                root76.setRepeatNum(original76);
            }
            /// collect all bands
            final ObjectList foot76 = new ObjectList(BaseBand.class);
            collectSecondGroup(band76.getFooterList(), foot76);
            if (foot76.size() > 0) {
                sum2 += measureRows(foot76, cols2, feet2, depth2);
            }
        }
        return sum2;
    }
    
    /**
     * Layout the repeated copies of a band across the start axis
     */
    private boolean layoutBandRows(final BandShape row, final BandShape cell, final BandShape run) {
        /// set once the band breaks
        int page = 0;
        int reps = row.getRepeatNum();
        armed = false;
        final int original = reps;
        BandShape band = null;
        int j;
        for (j = 0; j < reps; j++) {
            band = row.getRoot();
            band.prepareBand();
            reps = band.getRepeatNum();
            if (reps == 0) {
                break;
            }
            final boolean stop = band.isPageEndStop();
            if (band.isPrintable()) {
                double offset = 0.0;
                if (band.isVisible()) {
                    offset = measureColumn(band);
                    final boolean fits = canFitHeight(offset);
                    if (fits && stop) {
                        page = 1;
                        // A page-end-stop band that fits sends the start back to the origin and
                        // ends the run.
                        cursor.setStart(cursor.getOrigin());
                    } else if (fits) {
                        /// place the pending bands and continue on a new page
                        final boolean savedFocused = focused;
                        placeColumn(run);
                        focused = savedFocused;
                        breakPage();
                        placeColumns(cell, run);
                        focused = true;
                        forced = true;
                    }
                    if (page == 0) {
                        offset = layoutColumn(band, null, 0);
                    }
                } else {
                    measureColumn(band);
                }
                if (page != 0) {
                    break;
                }
                cursor.setStart(cursor.getStart() + offset);
            }
        }
        if (band != null) {
            /// reset the reps
            band.setRepeatNum(original);
            // Only a completed run of a force-new-page row, outside child mode, returns the start
            // to the origin.
            if (band.isPrintable() && j == reps && reps != 0 && original != 0 && row.isForceNewPage() && !childMode) {
                cursor.setStart(cursor.getOrigin());
            }
        }
        return true;
    }
}
