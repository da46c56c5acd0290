package app.client.shape;

import app.core.DoubleBox;
import app.core.MutableBoolean;
import app.core.ObjectList;
import oz.client.data.SortableDataSet;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;

public class ShapeLayout extends ShapeContext {
    public SystemDataset shapeData;
    protected boolean childMode;
    protected boolean keepTogether2;
    protected boolean hyphenated;
    private String name;
    private int depth;
    public int index;
    private int columnIndex2;
    private double scale2;
    private boolean visible3;
    public boolean dirty;
    private boolean focused;
    private boolean armed;
    public boolean dirty2;
    private boolean forced;
    private boolean finishing;
    private boolean active2;
    private ObjectList cells;
    private int colIndex;
    public ReportPage current;
    private BaseBand parent;
    private BaseBand headShape;
    public ExtentTracker cursor;
    private boolean active;
    protected double scale;
    public boolean visible;

    private void playEntries(ObjectList entries, BandShape stamp1, BandShape stamp2, SubDataShape data) {
        BandShape entry2 = null;
        // For each entry, header bands are played recursively first, then the entry's repeats,
        // then footer bands. entry2 carries over between entries, so the repeat fix-up can act on
        // the previous entry's last copy when an entry's repeat count is 0.
        for (int i = 0; i < entries.size(); i++) {
            int entryComp = 0;
            BandShape entry = (BandShape) entries.get(i);
            ObjectList childList = new ObjectList(BaseBand.class);
            data.collectBands(entry.getHeaders(), childList);
            int playCount = 0;
            if (childList.size() > 0) {
                playEntries(childList, stamp1, stamp2, data);
            }
            int repeatCount = entry.getRepeatNum();
            int originalRepeat = repeatCount;
            boolean recomputeHeader = false;
            int j;
            for (j = 0; j < repeatCount; j++) {
                entry2 = entry.duplicate();
                entry2.process();
                // The repeat count is read again from each processed copy. A copy reporting 0 ends
                // the repeats at once.
                repeatCount = entry2.getRepeatNum();
                if (repeatCount == 0) {
                    break;
                }
                boolean forcePageBreak = entry2.isPageEndStop();
                if (entry2.isEnabled()) {
                    double brickHeight = 0.0;
                    if (entry2.isVisible()) {
                        brickHeight = measureLine(entry2);
                        recomputeHeader = canFitHeight(brickHeight);
                        // When canFitHeight reports true on a page-end stop, the cursor jumps to
                        // the limit and repeating stops. Otherwise a true result resets the layout
                        // onto fresh bounds before the row is laid out.
                        if ((!recomputeHeader) || (!forcePageBreak)) {
                            if (recomputeHeader) {
                                // the entry does not fit: start over on a fresh page, keeping the focus flag
                                boolean _focused = this.focused;
                                adjustLeading(stamp2);
                                this.focused = _focused;
                                resetLayout();
                                adjustBounds(stamp1, stamp2);
                                this.focused = true;
                                this.forced = true;
                            }
                            if (entryComp == 0) {
                                brickHeight = layoutRow(entry2, null, 0);
                            }
                        } else {
                            entryComp = 1;
                            this.cursor.setStart(this.cursor.getLimit());
                        }
                    } else {
                        measureLine(entry2);
                    }
                    if (entryComp != 0) {
                        break;
                    }
                    // The cursor advances by the measured height; an invisible copy advances it by
                    // 0.
                    this.cursor.setStart(this.cursor.getStart() + brickHeight);
                }
            }
            if (entry2 != null) {
                // The last copy gets back the repeat count the entry started with. A forced new
                // page follows only when every repeat ran and both counts are non-zero.
                entry2.setRepeatNum(originalRepeat);
                if (entry2.isEnabled()) {
                    if ((j == repeatCount) && (repeatCount != 0) && (originalRepeat != 0)) {
                        if (entry2.isForceNewPage() && (!this.childMode)) {
                            this.cursor.setStart(this.cursor.getLimit());
                        }
                    }
                }
            }
            ObjectList footList = new ObjectList(BaseBand.class);
            data.collectBands(entry.getFooters(), footList);
            if (footList.size() > 0) {
                playEntries(footList, stamp1, stamp2, data);
            }
        }
    }

    private boolean runStep(BaseBand painters, ObjectList nestedBands, int offset1, int offset2) {
        return runStepLoop(painters, nestedBands, offset1, offset2, false);
    }

    /**
     * Returns false only when a nested child run returns false, and the row loop stops there.
     * Every other path returns true, including a band with no data set.
     */
    private boolean runStepLoop(BaseBand painters, ObjectList nestedBands, int offset1, int offset2, boolean flag) {
        return runTrack(painters, nestedBands, offset1, offset2, flag, true, null);
    }

    private boolean runTrack(BaseBand painters, ObjectList nestedBands, int offset1, int offset2, boolean flag2, boolean flag3, MutableBoolean status) {
        double brickHeight = 0.0;
        DataBandShape dataBand = (DataBandShape) painters;
        SortableDataSet cur = dataBand.getDataSet();
        if (cur == null) {
            return true;
        }
        int setIndex1 = dataBand.getSetIndex();
        boolean notAClone = false;
        dataBand.links = new ObjectList(LinkShape.class);
        dataBand.linkGroups = new ObjectList(ObjectList.class);
        if ((!this.active) && getShapeType() != 42) {
            // The caller's range is applied only when flag3 is set and the current page is not
            // hidden.
            if ((flag3) && ((this.current == null) || (!this.current.isHidden()))) {
                cur.setRange(setIndex1, offset1, offset2);
            }
        } else {
            boolean flag6 = false;
            if (this.visible) {
                flag6 = true;
            } else if (getParentShape() != null) {
                DataSourceHandle source = getParentShape().getDataSource();
                if (source != null) {
                    SortableDataSet cur3 = source.getSourceSet();
                    if (cur3 != null) {
                        // reset the range unless the parent's data set is one of our ancestors
                        SortableDataSet cur4;
                        // This walks up from this band's data set. It stops either at the parent's
                        // source set or at the root. A null result means the parent set is not an
                        // ancestor.
                        for (cur4 = cur.getParent(); (cur4 != null) && (cur4 != cur3); cur4 = cur4.getParent()) {
                        }
                        if (cur4 == null) {
                            flag6 = true;
                        }
                    }
                }
            }
            if (flag6) {
                // A negative range start is first reset to 0..0. The range is then reapplied with
                // its own bounds.
                if (cur.getRangeStart(setIndex1) < 0) {
                    cur.setRange(setIndex1, 0, 0);
                }
                cur.setRange(setIndex1, cur.getRangeStart(setIndex1), cur.getRangeEnd(setIndex1));
            }
            // In this branch the caller's offsets are replaced by the data set's current range.
            // Later bindRow calls therefore see the data set's own bounds.
            offset1 = cur.getRangeStart(setIndex1);
            offset2 = cur.getRangeEnd(setIndex1);
        }
        if (!cur.hasRows(setIndex1)) {
            notAClone = true;
        }
        // This records the set index under "source/dataSetKey" in the shared flowNodes map.
        Editor.flowNodes.put(dataBand.getSourceKey() + "/" + dataBand.getDataSetKey(), dataBand.getSetIndex());
        BaseBand headpainter = null;
        BaseBand footpainter = null;
        headpainter = findInBack(dataBand.getBindingName());
        footpainter = findInFront(dataBand.getBindingName());
        BaseBand nullpainter = null;
        // An empty data set still gets one pass when empty rows are printed. The same adjustment
        // is repeated below before the row loop and before the footer.
        int repeat = dataBand.getRowCount();
        // an empty data set still gets one pass when empty rows are printed
        if ((Editor.subdataList.printEmptyRow) && (notAClone == true) && (repeat == 0)) {
            repeat = 1;
        }
        // The header is laid out if the band is not rendered, or does not repeat its header, or is
        // in child mode, or no page break is pending. It is also skipped on hidden pages.
        if ((headpainter != null) && (cur != null) && ((!(dataBand.isRendered())) || (!(dataBand.repeatsHeader())) || (this.childMode) || (!(this.dirty2))) && ((this.current == null) || (!this.current.isHidden()))) {
            ObjectList cualquieras = new ObjectList(BaseBand.class);
            collectFirstGroup(headpainter.getBeforeBands(), cualquieras);
            if (cualquieras.size() > 0) {
                // Bands before the header are processed with the cursor on the first row, and then
                // the cursor is stepped back. Later code expects the cursor on its original
                // position.
                cur.next(setIndex1);
                processBands(cualquieras);
                cur.previous(setIndex1);
            }
            if ((notAClone == false) || (repeat > 0)) {
                BaseBand smudge = headpainter.instantiate();
                // The header is laid out against the first row, and the position is restored by
                // the previous() call after this block.
                cur.next(setIndex1);
                smudge.prepare();
                if (smudge.isShown()) {
                    if (smudge.isRendered()) {
                        double smudgeable = layoutSection(smudge, cur, setIndex1);
                        if (extendTo(smudgeable)) {
                            if (!(dataBand.repeatsOuter())) {
                                layoutPass(null, null, cur, setIndex1);
                            } else {
                                layoutPass(nestedBands, null, cur, setIndex1);
                            }
                        }
                        brickHeight = layoutFloating(smudge, this.cursor.getCurrent(), cur, setIndex1, null, null);
                    } else {
                        layoutSection(smudge, cur, setIndex1);
                    }
                    if ((!(this.childMode)) && (smudge.isNewPageAfter())) {
                        if (this.headShape != null) {
                            this.cursor.setCurrent(this.cursor.getCurrent() + brickHeight);
                        }
                        this.scale2 = this.cursor.getCurrent();
                        extendTo(this.cursor.getRemaining() + 1);
                        this.armed = true;
                        if (dataBand.repeatsOuter()) {
                            if (dataBand.repeatsHeader()) {
                                layoutPass(nestedBands, headpainter, cur, setIndex1);
                            } else {
                                layoutPass(nestedBands, null, cur, setIndex1);
                            }
                        } else {
                            if (dataBand.repeatsHeader()) {
                                layoutPass(null, headpainter, cur, setIndex1);
                            } else {
                                layoutPass(null, null, cur, setIndex1);
                            }
                        }
                    } else {
                        this.cursor.setCurrent(this.cursor.getCurrent() + brickHeight);
                    }
                }
                cur.previous(setIndex1);
            }
            ObjectList groupList = new ObjectList(BaseBand.class);
            collectSecondGroup(headpainter.getAfterBands(), groupList);
            if (groupList.size() > 0) {
                cur.next(setIndex1);
                processBands(groupList);
                cur.previous(setIndex1);
            }
        }
        ObjectList cState = new ObjectList(BaseBand.class);
        collectChildren(dataBand.getChildBands(), cState);
        boolean vs = false;
        if ((dataBand.bindsRows) || (cState.size() > 0)) {
            vs = true;
        }
        int columns = 0;
        if (vs) {
            columns = cur.getStartIndex(setIndex1);
        }
        ObjectList cualquieras3 = new ObjectList(BaseBand.class);
        collectFirstGroup(dataBand.getBeforeBands(), cualquieras3);
        if (cualquieras3.size() > 0) {
            cur.next(setIndex1);
            processBands(cualquieras3);
            cur.previous(setIndex1);
        }
        MutableBoolean mb = new MutableBoolean(false);
        // mb stays true unless a footer exists that breaks the page after itself.
        if (footpainter == null) {
            mb.value = true;
        } else if (footpainter.isNewPageAfter()) {
            mb.value = false;
        } else {
            mb.value = true;
        }
        nullpainter = null;
        // Only shape type 75 looks up a companion band by binding name. Its rows are bound and
        // laid out alongside this band.
        if (dataBand.getShapeType() == 75) {
            nullpainter = findInAll(dataBand.getBindingName());
        }
        int sequence = 0;
        int num_nonnullrows = dataBand.getRowCount();
        if (Editor.subdataList.printEmptyRow) {
            if ((notAClone == true) && (num_nonnullrows == 0)) {
                num_nonnullrows = 1;
            }
        }
        if ((notAClone == false) || (num_nonnullrows > 0)) {
            boolean nextAnyway = false;
            boolean no_foot = false;
            boolean inRange = false;
            if (flag3) {
                // With flag3 false the cursor is never advanced here, and the loop runs purely by
                // count.
                if (cur.next(setIndex1) == true) {
                    inRange = true;
                    no_foot = true;
                }
            }
            int rowIndex = 0;
            if (vs) {
                rowIndex = cur.getRowIndex(setIndex1);
            }
            // This loop runs in two modes. While inRange is true, rows come from the data set
            // cursor. Once it is false, the loop only counts passes up to num_nonnullrows, so with
            // flag3 false it runs exactly the row count (or once for an empty set when empty rows
            // are printed).
            while ((inRange == true) || (sequence < num_nonnullrows)) {
                int fileIndex = cur.getPosition(setIndex1);
                sequence++;
                // The same row coordinates are bound into the band, every inner band, and the
                // companion band, so all of them read the same row.
                if (dataBand.bindsRows) {
                    dataBand.bindRow(cur.getSourceName(), cur.getSetName(), offset1, offset2, columns, rowIndex, dataBand.getBindingName());
                    ObjectList aList = new ObjectList(BaseBand.class);
                    collectInner(dataBand.getInnerBands(), aList);
                    for (int jj2 = 0; jj2 < aList.size(); jj2++) {
                        ((ShapeContext) aList.get(jj2)).bindRow(cur.getSourceName(), cur.getSetName(), offset1, offset2, columns, rowIndex, dataBand.getBindingName());
                    }
                    if (nullpainter != null) {
                        nullpainter.bindRow(cur.getSourceName(), cur.getSetName(), offset1, offset2, columns, rowIndex, dataBand.getBindingName());
                        ObjectList n2 = new ObjectList(BaseBand.class);
                        collectInner(nullpainter.getInnerBands(), n2);
                        for (int jj2 = 0; jj2 < n2.size(); jj2++) {
                            ((ShapeContext) n2.get(jj2)).bindRow(cur.getSourceName(), cur.getSetName(), offset1, offset2, columns, rowIndex, dataBand.getBindingName());
                        }
                    }
                }
                // type 77 is a sub-report, everything else a nested data band
                for (int k = 0; k < cState.size(); k++) {
                    ShapeComponent comp = (ShapeComponent) cState.get(k);
                    if (comp.getShapeType() == 77) {
                        ((SubReportShape) comp).bindSubRow(cur.getSourceName(), cur.getSetName(), offset1, offset2, columns, rowIndex);
                    } else {
                        ((DataBandShape) comp).bindRow(cur.getSourceName(), cur.getSetName(), offset1, offset2, columns, rowIndex, dataBand.getBindingName());
                        ((DataBandShape) comp).updateLayout(columns, rowIndex);
                    }
                }
                BaseBand rowBand = dataBand.instantiate();
                // The fetch lock is saved before the row and must be restored on every exit from
                // this iteration: at the end of the loop body and before the early return below.
                boolean savedLocked = cur.isFetchLocked();
                if (!(inRange)) {
                    rowBand.setHeaderEnabled(true);
                    rowBand.setFooterEnabled(no_foot);
                    cur.setFetchLocked(true);
                }
                rowBand.prepare();
                // The row count is read again after prepare(), because preparing the row band can
                // change it. In counting mode the loop stops as soon as sequence passes the fresh
                // count.
                num_nonnullrows = rowBand.getRowCount();
                if ((Editor.subdataList.printEmptyRow) && (notAClone == true) && (num_nonnullrows == 0)) {
                    num_nonnullrows = 1;
                }
                if ((!(inRange)) && (sequence > num_nonnullrows)) {
                    break;
                }
                if (rowBand.isShown()) {
                    double layoutSpan = 0.0;
                    boolean forcedTightness = false;
                    DoubleBox tightWidth = new DoubleBox(0.0);
                    if (!(this.childMode)) {
                        if (this.dirty2) {
                            if (dataBand.repeatsOuter()) {
                                // layoutPass can move the cursor, so the row position is saved and
                                // put back. The header repeat must not skip or re-read rows.
                                int mark3 = cur.getPosition(setIndex1);
                                if (dataBand.repeatsHeader()) {
                                    layoutPass(nestedBands, headpainter, cur, setIndex1);
                                } else {
                                    layoutPass(nestedBands, null, cur, setIndex1);
                                }
                                cur.setPosition(setIndex1, mark3);
                            } else {
                                if (dataBand.repeatsHeader()) {
                                    layoutPass(null, headpainter, cur, setIndex1);
                                    this.dirty = true;
                                } else {
                                    layoutPass(null, null, cur, setIndex1);
                                }
                            }
                            this.dirty2 = false;
                        }
                    }
                    if (rowBand.isRendered()) {
                        double pageLayout0 = layoutSection(rowBand, cur, setIndex1);
                        if (extendTo(pageLayout0)) {
                            if (!(this.childMode)) {
                                if (dataBand.repeatsOuter()) {
                                    // This has the same save and restore of the position around
                                    // the repeated page-start pass.
                                    int mark = cur.getPosition(setIndex1);
                                    if (dataBand.repeatsHeader()) {
                                        layoutPass(nestedBands, headpainter, cur, setIndex1);
                                    } else {
                                        layoutPass(nestedBands, null, cur, setIndex1);
                                    }
                                    cur.setPosition(setIndex1, mark);
                                } else {
                                    if (dataBand.repeatsHeader()) {
                                        layoutPass(null, headpainter, cur, setIndex1);
                                        this.dirty = true;
                                    } else {
                                        layoutPass(null, null, cur, setIndex1);
                                    }
                                }
                                this.dirty2 = false;
                            }
                        }
                        forcedTightness = this.active2;
                        if (dataBand.repeatsOuter()) {
                            if (dataBand.repeatsHeader()) {
                                layoutSpan = measureRun(rowBand, this.cursor.getCurrent(), cur, setIndex1, headpainter, nestedBands, false, false, false, tightWidth, status);
                            } else {
                                layoutSpan = measureRun(rowBand, this.cursor.getCurrent(), cur, setIndex1, null, nestedBands, flag2, false, false, tightWidth, status);
                                flag2 = false;
                            }
                        } else if (dataBand.repeatsHeader()) {
                            layoutSpan = measureRun(rowBand, this.cursor.getCurrent(), cur, setIndex1, headpainter, null, false, false, false, tightWidth, null);
                        } else {
                            layoutSpan = measureRun(rowBand, this.cursor.getCurrent(), cur, setIndex1, null, null, false, false, false, tightWidth, null);
                        }
                    } else {
                        layoutSection(rowBand, cur, setIndex1);
                    }
                    if ((!(this.childMode)) && (rowBand.isNewPageAfter())) {
                        // Once a row breaks the page, mb turns true if the footer still fits in
                        // the space left after this row. mb starts true unless the footer itself
                        // breaks the page after it.
                        if ((footpainter != null) && (footpainter.getHeight() < this.cursor.getRemaining() - layoutSpan)) {
                            mb.value = true;
                        }
                        // hyphenated is set only for the last row of a keep-together band that has
                        // no children, and only when the footer can follow.
                        this.hyphenated = ((this.keepTogether2) && (cur.isLast(setIndex1)) && (cState.size() < 1) && (mb.value == true));
                        this.cursor.setCurrent(this.cursor.getCurrent() + layoutSpan);
                        this.scale2 = this.cursor.getCurrent();
                        // Extending by one more than the remaining space forces an overflow, which
                        // starts a new page. scale2 keeps the offset reached just before that.
                        extendTo(this.cursor.getRemaining() + 1);
                        this.armed = true;
                        this.dirty2 = true;
                    } else {
                        this.cursor.setCurrent(this.cursor.getCurrent() + layoutSpan);
                    }
                    ObjectList innerBands = new ObjectList(BaseBand.class);
                    collectInner(rowBand.getInnerBands(), innerBands);
                    layoutNested(innerBands, cur, setIndex1, (DataBandShape) rowBand, nestedBands, headpainter, footpainter, cState.size() < 1, mb);
                    boolean deep = true;
                    if ((dataBand.repeatsHeader()) && (headpainter != null)) {
                        for (int i = 0; i < cState.size(); i++) {
                            ShapeComponent comp = (ShapeComponent) cState.get(i);
                            boolean parentRepeats = false;
                            if (comp.getShapeType() == 77) {
                                SubReportShape sub4 = (SubReportShape) comp;
                                parentRepeats = ((!(sub4.isNewPageAfter())) && (sub4.isRepeatable()));
                            } else {
                                DataBandShape br2 = (DataBandShape) comp;
                                parentRepeats = br2.repeatsOuter();
                            }
                            if (parentRepeats == true) {
                                // The header is pushed onto nestedBands so repeating children
                                // redraw it on new pages. The matching removal after the children
                                // run must stay paired with this add.
                                nestedBands.add(headpainter);
                                break;
                            }
                        }
                    }
                    boolean bv = false;
                    double headPadWidth = -1;
                    if (dataBand != null) {
                        for (int i = 0; i < cState.size(); i++) {
                            ShapeComponent comp = (ShapeComponent) cState.get(i);
                            boolean parentRepeats = false;
                            if (comp.getShapeType() == 77) {
                                SubReportShape sub4 = (SubReportShape) comp;
                                parentRepeats = ((!(sub4.isNewPageAfter())) && (sub4.isRepeatable()));
                            } else {
                                DataBandShape br2 = (DataBandShape) comp;
                                parentRepeats = br2.repeatsOuter();
                            }
                            if (parentRepeats == true) {
                                bv = true;
                                if (painters.canGrow()) {
                                    if (painters.getHeight() < tightWidth.value) {
                                        // The band height is raised to the measured width only
                                        // while children run. The old value is kept in
                                        // headPadWidth and put back after each child.
                                        headPadWidth = painters.getHeight();
                                        painters.setHeight(tightWidth.value);
                                    }
                                }
                                // The band and its inner bands are pushed for repeating children.
                                // They are removed again by identity after the children run, which
                                // keeps nestedBands balanced across rows.
                                nestedBands.add(painters);
                                for (int j = 0; j < innerBands.size(); j++) {
                                    nestedBands.add(innerBands.getItem(j));
                                }
                                break;
                            }
                        }
                    }
                    MutableBoolean containerRepeats = new MutableBoolean(false);
                    // Child runs move the shared cursor, so the row position is recorded here and
                    // restored once all children have run.
                    int bmark = cur.getPosition(setIndex1);
                    for (int k = 0; k < cState.size(); k++) {
                        // keepTogether2 is cleared while children run and is set again only before
                        // the last child of the last row. Nested runs then do not each apply it.
                        if (this.keepTogether2) {
                            this.keepTogether2 = false;
                            nextAnyway = true;
                        }
                        if ((k == cState.size() - 1) && (nextAnyway) && (cur.isLast(setIndex1))) {
                            this.keepTogether2 = true;
                        }
                        boolean childPlayedEntries = false;
                        if (((BaseBand) cState.get(k)).getShapeType() == 77) {
                            childPlayedEntries = runSequenceItem((BaseBand) cState.get(k), cur, setIndex1, nestedBands, containerRepeats);
                        } else {
                            childPlayedEntries = runTrack((BaseBand) cState.get(k), nestedBands, columns, rowIndex, forcedTightness, inRange, containerRepeats);
                        }
                        // headPadWidth stays -1 unless the height was raised, so the height is
                        // untouched in the normal case.
                        if (headPadWidth >= 0) {
                            painters.setHeight(headPadWidth);
                        }
                        if (!(childPlayedEntries)) {
                            // The fetch lock is restored here so that a failed child run does not
                            // leave the data set locked.
                            cur.setFetchLocked(savedLocked);
                            return false;
                        }
                    }
                    cur.setPosition(setIndex1, bmark);
                    if (nullpainter != null) {
                        layoutNestedBandMarked(nullpainter, cur, setIndex1, (DataBandShape) rowBand, nestedBands, null, footpainter, cState.size() < 2, mb, bv);
                        ObjectList nodnc2 = new ObjectList(BaseBand.class);
                        collectInner(nullpainter.getInnerBands(), nodnc2);
                        layoutNestedMarked(nodnc2, cur, setIndex1, (DataBandShape) rowBand, nestedBands, null, footpainter, cState.size() < 2, mb, bv);
                    }
                    if ((dataBand.repeatsHeader()) && (headpainter != null)) {
                        for (int i = 0; i < cState.size(); i++) {
                            ShapeComponent comp = (ShapeComponent) cState.get(i);
                            boolean parentRepeats = false;
                            if (comp.getShapeType() == 77) {
                                SubReportShape sub4 = (SubReportShape) comp;
                                parentRepeats = ((!(sub4.isNewPageAfter())) && (sub4.isRepeatable()));
                            } else {
                                DataBandShape br2 = (DataBandShape) comp;
                                parentRepeats = br2.repeatsOuter();
                            }
                            if (parentRepeats == true) {
                                // This removes only the first entry identical to the header,
                                // undoing the single add made before the children ran.
                                for (int j = 0; j < nestedBands.size(); j++) {
                                    if (nestedBands.get(j) == headpainter) {
                                        nestedBands.remove(j);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    if (dataBand != null) {
                        for (int i = 0; i < cState.size(); i++) {
                            ShapeComponent comp = (ShapeComponent) cState.get(i);
                            boolean parentRepeats = false;
                            if (comp.getShapeType() == 77) {
                                SubReportShape sub4 = (SubReportShape) comp;
                                parentRepeats = ((!(sub4.isNewPageAfter())) && (sub4.isRepeatable()));
                            } else {
                                DataBandShape br2 = (DataBandShape) comp;
                                parentRepeats = br2.repeatsOuter();
                            }
                            if (parentRepeats == true) {
                                // This undoes the pushes of this band and its inner bands, one
                                // entry each, by identity.
                                for (int j = 0; j < nestedBands.size(); j++) {
                                    if (nestedBands.get(j) == dataBand) {
                                        nestedBands.remove(j);
                                        break;
                                    }
                                }
                                for (int j = 0; j < innerBands.size(); j++) {
                                    BaseBand child = (BaseBand) innerBands.get(j);
                                    for (int k2 = 0; k2 < nestedBands.size(); k2++) {
                                        if (nestedBands.get(k2) == child) {
                                            nestedBands.remove(k2);
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    ObjectList inner = new ObjectList(BaseBand.class);
                    collectInner(rowBand.getInnerBands(), inner);
                    layoutNested(inner, cur, setIndex1, (DataBandShape) rowBand, nestedBands, headpainter, footpainter, cState.size() < 1, mb);
                    if (nullpainter != null) {
                        layoutNestedBand(nullpainter, cur, setIndex1, (DataBandShape) rowBand, nestedBands, headpainter, footpainter, cState.size() < 2, mb);
                        ObjectList nodnc2 = new ObjectList(BaseBand.class);
                        collectInner(nullpainter.getInnerBands(), nodnc2);
                        layoutNested(nodnc2, cur, setIndex1, (DataBandShape) rowBand, nestedBands, headpainter, footpainter, cState.size() < 2, mb);
                    }
                }
                // columns counts every pass. rowIndex increments by itself only in counting mode;
                // otherwise it is read again from the cursor.
                columns++;
                if (!(inRange)) {
                    rowIndex++;
                } else {
                    inRange = cur.next(setIndex1);
                    // If next() did not move past the row just laid out, the position is forced to
                    // fileIndex + 1 and seeked. Without this the loop could lay out the same row
                    // forever. For example, with fileIndex 4 and getPosition() still 4, the cursor
                    // is set to 5.
                    if ((inRange) && (fileIndex >= cur.getPosition(setIndex1))) {
                        cur.setPosition(setIndex1, fileIndex + 1);
                        inRange = cur.seek(setIndex1, fileIndex + 1);
                    }
                    // rowIndex falls back to 0 when neither row binding nor children need it.
                    rowIndex = 0;
                    if (vs) {
                        rowIndex = cur.getRowIndex(setIndex1);
                    }
                }
                cur.setFetchLocked(savedLocked);
            }
        }
        ObjectList cState2 = ObjectList.create(BaseBand.class);
        collectSecondGroup(dataBand.getAfterBands(), cState2);
        if (cState2.size() > 0) {
            processBands(cState2);
        }
        if (nullpainter != null) {
            ObjectList cState3 = ObjectList.create(BaseBand.class);
            collectSecondGroup(nullpainter.getAfterBands(), cState3);
            if (cState3.size() > 0) {
                processBands(cState3);
            }
        }
        int num_nonnullrows3 = dataBand.getRowCount();
        if ((Editor.subdataList.printEmptyRow) && (notAClone == true) && (num_nonnullrows3 == 0)) {
            num_nonnullrows3 = 1;
        }
        // When the set is empty and no empty row is printed, the footer is skipped and scale2
        // records the current offset.
        if ((notAClone == false) || (num_nonnullrows3 != 0)) {
            if (footpainter != null) {
                int bIndx = cur.getPosition(setIndex1);
                this.finishing = false;
                ObjectList cState5 = ObjectList.create(BaseBand.class);
                collectFirstGroup(footpainter.getBeforeBands(), cState5);
                if (cState5.size() > 0) {
                    processBands(cState5);
                }
                BaseBand smudge = footpainter.instantiate();
                smudge.prepare();
                if (smudge.isShown()) {
                    if (smudge.isRendered()) {
                        double pageLayout0 = layoutSection(smudge, cur, setIndex1);
                        boolean overflow = extendTo(pageLayout0);
                        if (!(this.childMode)) {
                            // The repeat pass runs if a page break is pending or the footer itself
                            // overflowed the page.
                            if ((this.dirty2) || (overflow)) {
                                if (dataBand.repeatsOuter()) {
                                    if (dataBand.repeatsHeader()) {
                                        layoutPass(nestedBands, headpainter, cur, setIndex1);
                                    } else {
                                        layoutPass(nestedBands, null, cur, setIndex1);
                                    }
                                } else if (dataBand.repeatsHeader()) {
                                    layoutPass(null, headpainter, cur, setIndex1);
                                    this.dirty = true;
                                }
                                this.dirty2 = false;
                            }
                        }
                        // a footer that is not inline is pinned to the bottom of the page
                        if ((!(this.childMode)) && (!(smudge.isInline()))) {
                            // A footer that is not inline is drawn at the bottom minus its own
                            // height. The cursor then jumps to the bottom and a forced overflow
                            // starts the next page.
                            layoutFloating(smudge, this.cursor.getBottom() - footpainter.getHeight(), cur, setIndex1, null, null);
                            this.cursor.setCurrent(this.cursor.getBottom());
                            extendTo(this.cursor.getRemaining() + 1);
                        } else {
                            double brickHeight2 = layoutFloating(smudge, this.cursor.getCurrent(), cur, setIndex1, null, null);
                            this.cursor.setCurrent(this.cursor.getCurrent() + brickHeight2);
                        }
                    } else {
                        layoutSection(smudge, cur, setIndex1);
                    }
                    if ((!(this.childMode)) && (smudge.isNewPageAfter())) {
                        if (smudge.isInline()) {
                            this.hyphenated = this.keepTogether2;
                            this.scale2 = this.cursor.getCurrent();
                            extendTo(this.cursor.getRemaining() + 1);
                            this.armed = true;
                            this.dirty2 = true;
                            if (!(smudge.isInline())) {
                                this.finishing = true;
                            }
                        }
                    }
                }
                ObjectList cState5b = ObjectList.create(BaseBand.class);
                collectSecondGroup(footpainter.getAfterBands(), cState5b);
                if (cState5b.size() > 0) {
                    processBands(cState5b);
                }
                // The footer bands may move the cursor, so the position from before the footer is
                // restored.
                cur.setPosition(setIndex1, bIndx);
            }
        } else {
            this.scale2 = this.cursor.getCurrent();
            return true;
        }
        return true;
    }
}
