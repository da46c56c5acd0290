package app.client.shape;

import app.core.Bounds;
import app.core.IntHashMap;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.data.SortableDataSet;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;
import app.handler.ResultHandler;
import oz.viewer.layout.PageItem;

public class ShapeLayout extends ComponentContainer {
    public SystemDataset shapeData;
    protected boolean keepTogether2;
    protected boolean hyphenated;
    private String name;
    private int depth;
    public int index;
    private int pageIndex;
    private int columnIndex2;
    private double scale2;
    private boolean visible3;
    public boolean dirty;
    private boolean focused;
    public boolean dirty2;
    private boolean forced;
    private boolean active2;
    private boolean skipNext;
    private BandShape fillGradient;
    public ReportPage current;
    public ResultHandler listener;
    private BaseBand parent;
    protected ObjectList bands;
    public ExtentTracker cursor;
    private StringMap nameTable = new StringMap();
    public PageItem owner;
    private boolean dirtyFlag;
    protected double scale;
    public boolean visible;

    /**
     * Places the elements of a horizontal band at the cursor and returns the width it takes.
     */
    private double layoutRow(BandShape band, SortableDataSet dataset, int rowIndex) {
        double maxRight = 0.0;
        double growth = 0.0;
        double width = band.getWidth();
        double linkWidth = 0.0;

        // true when the band holds nothing but link shapes
        boolean onlyLinks = false;

        ObjectList elements = band.getChildren();
        if (elements.size() > 0) {
            if (focused) {
                for (int i = 0; i < elements.size(); i++) {
                    if (((ShapeComponent) elements.get(i)).getShapeType() != 42) {
                        onlyLinks = false;
                        break;
                    }
                    // Reached only while every element seen so far is a link, so the flag stays
                    // true only when the first loop meets no other shape type.
                    onlyLinks = true;
                }
            }
            // Any non-empty band clears these flags. They are set again after the loop only when
            // this band holds nothing but links.
            dirty = false;
            focused = false;
            forced = false;
        }

        double x = cursor.getX();
        double y = cursor.getY();

        // span group id -> merged group id (0 when the group was not merged)
        IntHashMap spanGroups = new IntHashMap();
        int unusedCount = 0;
        boolean tracking = false;
        boolean splitSpan = false;
        // Each element's page position is its band-relative offset plus the cursor plus the gap
        // for its gap index. The band's width is the rightmost edge seen.
        for (int i = 0; i < elements.size(); i++) {
            ShapeComponent b2 = (ShapeComponent) elements.get(i);
            double right = b2.getLeft() + b2.getWidth() + band.getGapX(b2.getGapIndex());

            b2.setPageLeft(x + b2.getLeft() + band.getGapX(b2.getGapIndex()));
            b2.setPageTop(y + b2.getTop() + band.getGapY(b2.getGapIndex()));

            switch (b2.getShapeType()) {
                case 42: {
                    LinkShape link = (LinkShape) b2;
                    // When the child layout fails, the link adds no width and does not count
                    // toward the rightmost edge.
                    if (!layoutChild((ShapeLayout) b2, dataset, rowIndex, null, null, null, band, null)) {
                        linkWidth = 0.0;
                        right = 0.0;
                        break;
                    }
                    // Consumes one pending skip. The link is then neither offset nor counted in
                    // linkWidth.
                    if (skipNext) {
                        skipNext = false;
                        break;
                    }
                    if (!band.isAutoGrow()) {
                        cursor.setX(cursor.getX() + link.offsetX);
                    }
                    // The whole band width is recorded here. It is later subtracted from a fixed
                    // band's width, or makes an auto-grow band report zero.
                    linkWidth = width;
                    onlyLinks = false;
                    break;
                }
                case 44: {
                    CellShape cs = (CellShape) b2;
                    switch (cs.getCellType()) {
                        case 6:
                            // repeated field values are suppressed or merged with the previous cell
                            if (nameTable.containsKey(cs.getKey())) {
                                ShapeCursor sc = (ShapeCursor) nameTable.get(cs.getKey());
                                int sort = cs.getRepeatMode();
                                // A cell met again on a later row takes the stored text when
                                // repeating is enabled. Setting the tracking flag forces a
                                // relayout of the band after the loop.
                                if (!sc.fixed && sc.rowIndex != this.index && cs.isRepeatEnabled()) {
                                    cs.setText(sc.text);
                                    cs.resetText();
                                    tracking = true;
                                    if (cs.getText().length() > 0) {
                                        cs.formatText();
                                        if (cs.normalizesNewlines()) {
                                            cs.setText(OZ.replaceText(cs.getText(), "\r\n", "\n"));
                                        }
                                    }
                                    if (cs.isAutoGrow()) {
                                        cs.fitContent(host.getMeasureContext(), elements, band.fitWidth,
                                                band.fitHeight);
                                    }
                                }

                                // Same row as the stored cell, or repeating disabled. Modes 2 and
                                // 3 blank the cell. Mode 4 suppresses or merges it with the
                                // previous cell; other modes add nothing.
                                if (!sc.fixed && (sc.rowIndex == this.index || !cs.isRepeatEnabled())) {
                                    if (sort != 2 && sort != 3) {
                                        if (sort == 4 && sc.lastShape != null) {
                                            // On a new row the cell is emptied but still placed,
                                            // and it becomes the new reference for later merges.
                                            if (sc.rowIndex != this.index) {
                                                cs.setText("");
                                                cs.resetText();
                                                tracking = true;
                                                if (cs.getText().length() > 0) {
                                                    cs.formatText();
                                                    if (cs.normalizesNewlines()) {
                                                        cs.setText(OZ.replaceText(cs.getText(), "\r\n", "\n"));
                                                    }
                                                    if (cs.isAutoGrow()) {
                                                        cs.fitContent(host.getMeasureContext(), elements,
                                                                band.fitWidth, band.fitHeight);
                                                    }
                                                }
                                                current.add((ShapeComponent) elements.get(i));
                                                sc.lastShape = b2;
                                            } else if (cs.getSpan() != null) {
                                                // The span match is decided once per tracked key,
                                                // and only on a column-0 cell. The top 8 bits of the
                                                // group id select the span state entry.
                                                if (!sc.spanMatched && cs.getSpan().column == 0) {
                                                    int tag = cs.getSpan().groupId & 0xFF000000;
                                                    if (band.spanState.containsKey(tag)) {
                                                        sc.spanMatched = ((Bounds) band.spanState.get(tag)).colSpan
                                                                == cs.getSpan().colSpan;
                                                    }
                                                }

                                                // Cells merge only when they touch edge to edge on
                                                // the same top and height, compared within a
                                                // tolerance. For example, previous left 10 and width
                                                // 30 meet a cell at left 40.
                                                if (sc.spanMatched
                                                        && OZ.nearlyEqual(sc.lastShape.getLeft()
                                                                + sc.lastShape.getWidth(), cs.getLeft())
                                                        && OZ.nearlyEqual(sc.lastShape.getTop(), cs.getTop())
                                                        && OZ.nearlyEqual(sc.lastShape.getHeight(), cs.getHeight())) {
                                                    // widen the previous cell over this one
                                                    CellShape cs2 = (CellShape) sc.lastShape;
                                                    ShapeBounds sb = cs2.getSpan();
                                                    // The previous cell takes over this cell's columns.
                                                    // For example, colSpan 2 plus 1 gives 3, and the
                                                    // widths add in the same way.
                                                    cs2.setSpan(sb.groupId, sb.column, sb.row,
                                                            sb.colSpan + cs.getSpan().colSpan, sb.rowSpan);
                                                    sc.lastShape.setWidth(sc.lastShape.getWidth() + cs.getWidth());
                                                    int tagId = sb.groupId & 0xFF000000;
                                                    int grpId = sb.groupId;
                                                    // Keeps the smallest group id merged under one tag
                                                    // in this row. A stored 0 means the tag was seen but
                                                    // not merged, and then the cell's own id is used.
                                                    if (spanGroups.containsKey(tagId)) {
                                                        grpId = spanGroups.get(tagId);
                                                    }
                                                    int merged;
                                                    if (grpId != 0) {
                                                        merged = OZ.minInt(grpId, sb.groupId);
                                                    } else {
                                                        merged = sb.groupId;
                                                    }
                                                    spanGroups.put(tagId, merged);
                                                    splitSpan = true;
                                                }
                                            } else if (OZ.nearlyEqual(sc.lastShape.getLeft()
                                                    + sc.lastShape.getWidth(), cs.getLeft())
                                                    && OZ.nearlyEqual(sc.lastShape.getTop(), cs.getTop())
                                                    && OZ.nearlyEqual(sc.lastShape.getHeight(), cs.getHeight())) {
                                                sc.lastShape.setWidth(sc.lastShape.getWidth() + cs.getWidth());
                                            }
                                        }
                                    } else {
                                        cs.setText("");
                                        if (sort == 3) {
                                            cs.resetText();
                                            tracking = true;
                                            if (!OZ.isNullOrEmpty(cs.getText())) {
                                                cs.formatText();
                                                if (cs.normalizesNewlines()) {
                                                    cs.setText(TextUtil.replace(cs.getText(), "\r\n", "\n"));
                                                }
                                                if (cs.isAutoGrow()) {
                                                    cs.fitContent(host.getMeasureContext(), elements, band.fitWidth,
                                                            band.fitHeight);
                                                }
                                            }
                                        }
                                        current.add((ShapeComponent) elements.get(i));
                                        sc.lastShape = b2;
                                    }
                                } else {
                                    current.add((ShapeComponent) elements.get(i));
                                    sc.lastShape = b2;
                                }

                                // Every spanned cell registers its tag with 0 if it is absent, so
                                // the pass after the loop resets that tag's shift unless a merge
                                // set a real id.
                                if (cs.getSpan() != null) {
                                    int tagId = cs.getSpan().groupId & 0xFF000000;
                                    if (!spanGroups.containsKey(tagId)) {
                                        spanGroups.put(tagId, 0);
                                        splitSpan = true;
                                    }
                                }
                                // Tags the stored state with this layout's row index, so the next
                                // visit can tell a repeat from a new row.
                                sc.rowIndex = this.index;
                            }
                            break;
                        default:
                            current.add((ShapeComponent) elements.get(i));
                            break;
                    }
                    cs.finishLayout();
                    break;
                }
                default:
                    current.add((ShapeComponent) elements.get(i));
                    break;
            }
            maxRight = maxRight >= right ? maxRight : right;
        }

        // Left cleared after every row layout; layoutElements and layoutRows set it back to true.
        active2 = false;

        if (onlyLinks) {
            focused = true;
            dirty = true;
        }

        if (tracking) {
            band.relayout();
        }

        // The second pass runs only after all merges are known, because a cell earlier in the band
        // can be renumbered by a merge found later.
        if (splitSpan) {
            // move merged span cells to their new column
            for (int i = 0; i < elements.size(); i++) {
                ShapeComponent b2 = (ShapeComponent) elements.get(i);
                if (b2.getShapeType() == 44) {
                    CellShape cs = (CellShape) b2;
                    ShapeBounds sb = cs.getSpan();
                    if (sb != null) {
                        int tagId = sb.groupId & 0xFF000000;
                        if (spanGroups.containsKey(tagId)) {
                            int grpId = spanGroups.get(tagId);
                            if (grpId != 0 && band.spanState.containsKey(tagId)) {
                                Bounds cb = (Bounds) band.spanState.get(tagId);
                                // The column moves right by the accumulated shift plus colSpan.
                                // For example, column 1 with shift 2 and colSpan 3 becomes 6.
                                // Nothing moves when the sum is not positive.
                                if (cb.shift + cb.colSpan > 0) {
                                    cs.setSpan(grpId, sb.column + cb.shift + cb.colSpan, sb.row, sb.colSpan,
                                            sb.rowSpan);
                                }
                            }
                        }
                    }
                }
            }

            // advance the shift of merged groups, reset the others
            ObjectIterator itr = spanGroups.entries().iterator();
            while (itr.hasNext()) {
                int tagId = itr.next().getKey();
                if (spanGroups.get(tagId) != 0) {
                    if (band.spanState.containsKey(tagId)) {
                        Bounds cb = (Bounds) band.spanState.get(tagId);
                        cb.shift += cb.colSpan;
                        band.spanState.put(tagId, cb);
                    }
                    continue;
                }
                if (band.spanState.containsKey(tagId)) {
                    Bounds cb = (Bounds) band.spanState.get(tagId);
                    cb.shift = 0;
                    band.spanState.put(tagId, cb);
                }
            }
        }

        // An auto-grow band that took a laid-out link reports zero width, so the caller's cursor
        // does not move for it.
        if (band.isAutoGrow()) {
            if (linkWidth > 0.0) {
                return 0.0;
            }
            // After a relayout, element edges have to be measured again relative to the row's
            // starting x. Links are skipped.
            if (tracking) {
                for (int i = 0; i < elements.size(); i++) {
                    ShapeComponent c = (ShapeComponent) elements.get(i);
                    switch (c.getShapeType()) {
                        case 42:
                            break;
                        default: {
                            double right = c.getLeft() + c.getWidth() - x;
                            maxRight = maxRight >= right ? maxRight : right;
                            break;
                        }
                    }
                }
            }
            return maxRight;
        }
        // A fixed band advances by its own width, minus a full band width when a link was placed.
        return width - linkWidth;
    }

    private double layoutSection(BaseBand band, SortableDataSet dataset, int rowIndex) {
        return layoutSectionCore(band, dataset, rowIndex, false);
    }

    /**
     * Lays out the elements of a band and returns its height. When {@code qualiLabel} is set,
     * data-bound shapes and links are not rebuilt.
     */
    private double layoutSectionCore(BaseBand band, SortableDataSet dataset, int rowIndex, boolean qualiLabel) {
        double height = band.getHeight();
        ObjectList elements = band.getChildren();
        for (int i = 0; i < elements.size(); i++) {
            ShapeComponent s = (ShapeComponent) elements.get(i);
            s.setOwnerBand(band);
            switch (s.getShapeType()) {
                case 23:
                case 24:
                case 25:
                case 49:
                    ((StyledShape) s).applyStyle();
                    continue;
                case 32:
                case 39:
                    continue;
                case 33:
                    if (qualiLabel) {
                        continue;
                    }
                    ((CrossTabCellSizer) s).bind(dataset, rowIndex);
                    ((CrossTabCellSizer) s).build();
                    continue;
                case 34:
                    if (qualiLabel) {
                        continue;
                    }
                    ((ChartShape2) s).bind(dataset, rowIndex);
                    ((ChartShape2) s).layoutChart();
                    continue;
                case 40:
                    if (qualiLabel) {
                        continue;
                    }
                    ((CrossTabCellSizer) s).bind(dataset, rowIndex);
                    ((CrossTabCellSizer) s).build();
                    continue;
                case 41:
                    if (qualiLabel) {
                        continue;
                    }
                    ((TableLayout) s).bind(dataset, rowIndex);
                    ((TableLayout) s).layoutTable();
                    continue;
                case 42: {
                    if (qualiLabel) {
                        continue;
                    }
                    // The link's offset is the room left below it in the band, clamped at 0. For
                    // example, band height 100 with top 60 and height 30 gives 10.
                    double gap = height - s.getTop() - s.getHeight();
                    ((LinkShape) s).offsetX = gap > 0.0 ? gap : 0.0;

                    // a link directly after another link chains it
                    if (i > 0) {
                        ShapeComponent lastShape = (ShapeComponent) elements.get(i - 1);
                        if (lastShape.getShapeType() == 42) {
                            ((LinkShape) lastShape).setChained(true);
                        }
                    }
                    continue;
                }
                case 44:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89: {
                    CellShape cs = (CellShape) s;
                    switch (cs.getCellType()) {
                        case 6: {
                            // Data cells are laid out here only when they use no named source or
                            // the "Self" source. Others are left for their own source.
                            if (!cs.getSourceName().equals("") && !cs.getSourceName().equals("Self")) {
                                break;
                            }
                            layoutCell(cs, band, false);
                            break;
                        }
                        default: {
                            cs.evaluate();
                            cs.finishLayout();
                            break;
                        }
                    }
                    break;
                }
                case 45: {
                    MemoNote my_note = (MemoNote) s;
                    my_note.evaluate();
                    my_note.build();
                    // Band types 1 and 9 keep the note's earlier base values. For other bands the
                    // base is taken from the note's size after it is built.
                    switch (band.getShapeType()) {
                        case 1:
                        case 9:
                            break;
                        default:
                            my_note.setBaseTop(my_note.getTop());
                            my_note.setBaseHeight(my_note.getHeight());
                            break;
                    }
                    break;
                }
                case 46:
                    if (qualiLabel) {
                        continue;
                    }
                    ((Anchor) s).bind(dataset, rowIndex);
                    ((Anchor) s).prepare();
                    continue;
                default:
                    break;
            }
            // Notes are excluded because their size was already set by build.
            if (s.isAutoGrow() && s.getShapeType() != 45) {
                s.fitContent(host.getMeasureContext(), elements, band.growWidth, band.growHeight);
            }
        }

        // The band is relaid after every child is evaluated, so its bottom measurement sees the
        // new sizes.
        band.relayout();

        if (band.isAutoGrow()) {
            double maxBottom = 0.0;
            for (int i = 0; i < elements.size(); i++) {
                ShapeComponent b2 = (ShapeComponent) elements.get(i);
                // An auto-grow band's height is the lowest child bottom plus its gap. It is never
                // less than 0.
                double bottom = b2.getTop() + b2.getHeight() + band.getBottomGap(b2.getGapIndex());
                maxBottom = maxBottom >= bottom ? maxBottom : bottom;
            }
            return maxBottom;
        }
        return height;
    }

    public void layoutPass(ObjectList bands, BaseBand parent2, SortableDataSet dataset, int rowIndex) {
        layoutElements(bands, parent2, dataset, rowIndex, false);
    }

    /**
     * Lays out the given bands and then the parent band at the cursor. When {@code qualiLabel}
     * is set, the bands that advance the cursor are stacked so that they end at the current
     * cursor position.
     */
    public void layoutElements(ObjectList bands, BaseBand parent2, SortableDataSet dataset, int rowIndex,
            boolean qualiLabel) {
        if (qualiLabel) {
            // The stacked pass does nothing unless bottom alignment is configured; the cursor is
            // left unchanged.
            if (!host.config.bottomAligned) {
                return;
            }

            double top_ = cursor.getY();

            // bands that advance the cursor, with their rows
            ObjectList fbends = new ObjectList(BaseBand.class);
            ObjectList fbandRows = new ObjectList(SortableDataSet.class);
            // The three lists stay parallel: band, its row set, and its row index. The parent
            // entry uses null and -1.
            IntList fbandOffsets = new IntList();

            double total = 0.0;
            if (bands != null) {
                DataBandShape dbend = null;
                for (int i = 0; i < bands.size(); i++) {
                    BaseBand be = (BaseBand) bands.get(i);
                    BaseBand b = be.createInstance();
                    DataBandShape bend;
                    // Types 4 and 75 are data bands themselves. Type 21 reuses the last data band
                    // seen. Any other type takes its rows from the next entry, so it must not be
                    // last in the list.
                    if (be.getShapeType() != 4 && be.getShapeType() != 75) {
                        if (be.getShapeType() == 21) {
                            bend = dbend;
                            if (bend != null) {
                                b.setDataLink(bend.getDataLink());
                            }
                        } else {
                            bend = (DataBandShape) bands.get(i + 1);
                            if (be.getShapeType() == 5) {
                                ObjectList overlays = new ObjectList(BaseBand.class);
                                collectFirstGroup(be.getLeadingBands(), overlays);
                                if (overlays.size() > 0) {
                                    // Leading and trailing blocks of a type-5 band are measured
                                    // into the same lists, so their height counts toward the
                                    // total.
                                    total += measureBlock(overlays, fbends, fbandRows, fbandOffsets);
                                }
                            }
                        }
                    } else {
                        bend = (DataBandShape) be;
                        dbend = bend;
                    }

                    b.prepare();
                    if (b.isPrintable()) {
                        double dy = 0.0;
                        if (b.advancesCursor()) {
                            // On this pass only the height is measured. The band is placed later,
                            // once the total is known.
                            double height = layoutSectionCore(b, bend.getDataSet(), bend.getRowIndex(), qualiLabel);
                            fbends.add(b);
                            fbandRows.add(bend.getDataSet());
                            fbandOffsets.add(bend.getRowIndex());
                            total += height;
                        } else {
                            layoutSectionCore(b, bend.getDataSet(), bend.getRowIndex(), qualiLabel);
                        }
                    }

                    if (be.getShapeType() == 5) {
                        ObjectList underlays = new ObjectList(BaseBand.class);
                        collectSecondGroup(be.getTrailingBands(), underlays);
                        if (underlays.size() > 0) {
                            total += measureBlock(underlays, fbends, fbandRows, fbandOffsets);
                        }
                    }
                }
            }

            if (parent2 != null) {
                ObjectList overlays = new ObjectList(BaseBand.class);
                collectFirstGroup(parent2.getLeadingBands(), overlays);
                if (overlays.size() > 0) {
                    total += measureBlock(overlays, fbends, fbandRows, fbandOffsets);
                }

                BaseBand b = parent2.createInstance();
                b.prepare();
                if (b.isPrintable()) {
                    double dy = 0.0;
                    if (b.advancesCursor()) {
                        double height = layoutSectionCore(b, dataset, rowIndex, qualiLabel);
                        fbends.add(b);
                        fbandRows.add(null);
                        fbandOffsets.add(-1);
                        total += height;
                    } else {
                        layoutSectionCore(b, dataset, rowIndex, qualiLabel);
                    }
                }

                ObjectList underlays = new ObjectList(BaseBand.class);
                collectSecondGroup(parent2.getTrailingBands(), underlays);
                if (underlays.size() > 0) {
                    total += measureBlock(underlays, fbends, fbandRows, fbandOffsets);
                }
            }

            // start high enough for the stacked bands to end at the old position
            cursor.setY(top_ - total);

            for (int i1 = 0; i1 < fbends.count(); i1++) {
                double dy = layoutFloatingMeasured((BaseBand) fbends.elementAt(i1), cursor.getY(),
                        (SortableDataSet) fbandRows.elementAt(i1), fbandOffsets.get(i1), null, null,
                        false, false, qualiLabel);
                cursor.setY(cursor.getY() + dy);
            }

            // Restored exactly, so any rounding in the accumulated heights does not shift later
            // content.
            cursor.setY(top_);

            active2 = true;
            return;
        }

        // In the normal pass each band is laid out and then placed right away at the cursor, and
        // the cursor moves down by the height placed.
        if (bands != null) {
            double left_ = cursor.getX();
            DataBandShape dbend = null;
            for (int i = 0; i < bands.size(); i++) {
                BaseBand be = (BaseBand) bands.get(i);
                BaseBand b = be.createInstance();
                DataBandShape bend;
                if (be.getShapeType() != 4 && be.getShapeType() != 75) {
                    if (be.getShapeType() == 21) {
                        bend = dbend;
                        if (bend != null) {
                            b.setDataLink(bend.getDataLink());
                        }
                    } else {
                        bend = (DataBandShape) bands.get(i + 1);
                        if (be.getShapeType() == 5) {
                            ObjectList overlays = ObjectList.create(BaseBand.class);
                            collectFirstGroup(be.getLeadingBands(), overlays);
                            if (overlays.size() > 0) {
                                placeBlock(overlays);
                            }
                        }
                    }
                } else {
                    bend = (DataBandShape) be;
                    dbend = bend;
                }

                b.prepare();
                if (b.isPrintable()) {
                    double dx = 0.0;
                    if (b.advancesCursor()) {
                        layoutSectionCore(b, bend.getDataSet(), bend.getRowIndex(), qualiLabel);
                        double dy = layoutFloating(b, cursor.getY(), bend.getDataSet(), bend.getRowIndex(), null,
                                null);
                        cursor.setY(cursor.getY() + dy);
                    } else {
                        layoutSectionCore(b, bend.getDataSet(), bend.getRowIndex(), qualiLabel);
                    }
                }

                if (be.getShapeType() == 5) {
                    ObjectList underlays = ObjectList.create(BaseBand.class);
                    collectSecondGroup(be.getTrailingBands(), underlays);
                    if (underlays.size() > 0) {
                        placeBlock(underlays);
                    }
                }
            }

            // Horizontal placement inside these bands must not move the x position for what
            // follows.
            cursor.setX(left_);
        }

        if (parent2 != null) {
            ObjectList overlays = ObjectList.create(BaseBand.class);
            collectFirstGroup(parent2.getLeadingBands(), overlays);
            if (overlays.size() > 0) {
                placeBlock(overlays);
            }

            BaseBand b = parent2.createInstance();
            b.prepare();
            if (b.isPrintable()) {
                double dx = 0.0;
                if (b.advancesCursor()) {
                    layoutSectionCore(b, dataset, rowIndex, qualiLabel);
                    double dy = layoutFloating(b, cursor.getY(), dataset, rowIndex, null, null);
                    cursor.setY(cursor.getY() + dy);
                } else {
                    layoutSectionCore(b, dataset, rowIndex, qualiLabel);
                }
            }

            ObjectList underlays = ObjectList.create(BaseBand.class);
            collectSecondGroup(parent2.getTrailingBands(), underlays);
            if (underlays.size() > 0) {
                placeBlock(underlays);
            }
        }
        active2 = true;
    }

    private void layoutRows(ObjectList mergeBands, BandShape bandShape, SortableDataSet rowset, int row) {
        if (mergeBands != null) {
            for (int i = 0; i < mergeBands.size(); i++) {
                // Each merge band is handled on a copy. Like in layoutElements, a non-14 entry
                // reads its rows from the next entry.
                BandShape b = ((BandShape) mergeBands.get(i)).duplicate();
                double dx = 0.0;
                if (b.isMeasured()) {
                    // type 14 carries its own rows, otherwise the next entry holds them
                    RowSourceBand source;
                    if (b.getShapeType() == 14) {
                        processBand(b);
                        source = (RowSourceBand) b;
                    } else {
                        processBand(b);
                        source = (RowSourceBand) mergeBands.get(i + 1);
                    }
                    double width = layoutRow(b, source.getRows(), source.getRow());
                    // Row bands are placed side by side, so the cursor moves right by each
                    // returned width.
                    cursor.setX(cursor.getX() + width);
                } else if (b.getShapeType() == 14) {
                    processBand(b);
                } else {
                    // An unmeasured non-14 band processes a copy of the next entry instead of its
                    // own copy.
                    processBand(((BandShape) mergeBands.get(i + 1)).duplicate());
                }
            }
        }

        if (bandShape != null) {
            BandShape b2 = bandShape.duplicate();
            b2.initialize();
            if (b2.isEnabled()) {
                double dx = 0.0;
                if (b2.isMeasured()) {
                    processBand(b2);
                    double width = layoutRow(b2, rowset, row);
                    cursor.setX(cursor.getX() + width);
                } else {
                    processBand(b2);
                }
            }
        }

        active2 = true;
    }

    private double layoutFloating(BaseBand band, double top, SortableDataSet rowset, int row, BaseBand parentBand,
            ObjectList mergeBands) {
        return layoutFloatingCore(band, top, rowset, row, parentBand, mergeBands, false, false, false, null, null);
    }
}
