package oz.export.hwpml;
import java.util.Iterator;

import app.core.OZ;
import app.core.ObjectList;
import app.core.IndexEntry;
import app.core.IndexedStrings;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeBounds2;
import app.client.shape.CellShape;
import app.core.StringMap;
import oz.util.TextBuffer;
import oz.viewer.layout.PageItem;

public class ShapeExporter2 {
private PageItem paperSettings;
private TextBuffer textBuffer;
private paper paperInfo;

/** Remove boxes that overlap with others already placed. */
private static void removeOverlaps(ObjectList shapes)
{
    IndexedStrings rows = new IndexedStrings();
    IndexedStrings cols = new IndexedStrings();
    for (int i = 0; i < shapes.l(); i++) {
        ShapeBounds2 shape = (ShapeBounds2)shapes.g(i);
        rows.b(shape.i, 0);
        rows.b(shape.j, 0);
        cols.b(shape.f, 0);
        cols.b(shape.g, 0);
    }
    // number the edges in order; the counts give the size of the grid
    int r = 0;
    IndexEntry entry = rows.i();
    // Each pass replaces the edge's stored value with its rank, so every distinct edge maps to a
    // grid line index. Example: row edges 10, 40, 25 become 10→0, 25→1, 40→2 once the iteration
    // runs in ascending key order.
    while (null != entry) {
        int value = entry.a();
        // The next entry is taken before the value is rewritten, so the walk does not depend on
        // the entry that was just changed.
        entry = rows.e(entry);
        rows.b(value, r);
        r++;
    }
    int c = 0;
    entry = cols.i();
    while (null != entry) {
        int value = entry.a();
        entry = cols.e(entry);
        cols.b(value, c);
        c++;
    }
    // r and c counted edges; one less gives the number of grid rows and columns between them.
    // Three edges make two rows.
    r--;
    c--;
    // With fewer than one row or column there is no grid, and the list is emptied.
    if (r < 1 || c < 1) {
        shapes.o();
    }
    ObjectList shapeMatrix = new ObjectList(ObjectList.class);
    Object obj = null;
    // The matrix is column-major: one list per column, each sized for r rows, with null meaning a
    // free slot.
    for (int i = 0; i < c; i++) {
        shapeMatrix.f(
            new ObjectList(ShapeBounds2.class, r));
    }
    boolean error = false;
    shapeLoop: for (int a = 0; a < shapes.l(); a++) {
        ShapeBounds2 shape = (ShapeBounds2)shapes.g(a);
        entry = rows.a(shape.i);
        if (null == entry) {
            error = true;
            break shapeLoop;
        }
        int sr = ((Integer)entry.b()).intValue();
        entry = rows.a(shape.j);
        if (null == entry) {
            error = true;
            break shapeLoop;
        }
        int er = ((Integer)entry.b()).intValue();
        int rs = er - sr;
        // Zero or negative spans are rejected, so a degenerate box ends the whole pass rather than
        // being skipped.
        if (rs <= 0) {
            error = true;
            break shapeLoop;
        }
        entry = cols.a(shape.f);
        if (null == entry) {
            error = true;
            break shapeLoop;
        }
        int sc = ((Integer)entry.b()).intValue();
        entry = cols.a(shape.g);
        if (null == entry) {
            error = true;
            break shapeLoop;
        }
        int ec = ((Integer)entry.b()).intValue();
        int cs = ec - sc;
        if (cs <= 0) {
            error = true;
            break shapeLoop;
        }
        boolean good = true;
        // The loop reuses c and r as counters, so their grid sizes are gone after the first shape.
        // The matrix was already sized, so only the cell offsets matter here.
        for (c = cs - 1; c >= 0; c--) {
            for (r = rs - 1; r >= 0; r--) {
                if (null != ((ObjectList)shapeMatrix.d(sc + c))
                    .g(sr + r))
                {
                    // A slot held by an earlier shape marks this one as overlapping. Slots already
                    // written for this shape stay filled with it.
                    good = false;
                    break;
                }
                ((ObjectList)shapeMatrix.d(sc + c))
                    .b(sr + r, shape);
            }
            if (false == good) break;
        }
        // The overlapping shape is dropped from the list, and the index steps back so the
        // following shape, now at this index, is not skipped.
        if (false == good) {
            shapes.i(a);
            a--;
        }
    }
    // Any shape whose edges could not be mapped empties the whole list, not just the bad entry.
    if (error) {
        shapes.o();
    }
}

/** Merge the given shapes into the first one, renumbering the rows and columns of their cells. */
private static boolean normalizeShapes(ObjectList shapes) {
    ShapeBounds2 normal = (ShapeBounds2)shapes.g(0);
    IndexedStrings rows = new IndexedStrings();
    IndexedStrings cols = new IndexedStrings();
    // collect the row and column edges of every cell
    for (int s = 0; s < shapes.l(); s++) {
        ShapeBounds2 shape = (ShapeBounds2)shapes.g(s);
        ObjectList cells = shape.bx();
        int cellCount = cells.b();
        for (int i = 0; i < cellCount; i++) {
            CellShape cell = (CellShape)cells.d(i);
            // Cell positions are passed through OZ.d and truncated to int, so edges that differ
            // only in fractions are keyed on the same integer.
            int sr = (int)OZ.d(cell.co());
            int er = (int)OZ.d(cell.co() + cell.bb());
            rows.b(sr, 0);
            rows.b(er, 0);
            int sc = (int)OZ.d(cell.cn());
            int ec = (int)OZ.d(cell.cn() + cell.ba());
            cols.b(sc, 0);
            cols.b(ec, 0);
        }
    }
    // The rows are ranked by edge in the same way as in removeOverlaps. The variable c counts rows
    // here.
    int c = 0;
    IndexEntry entry = rows.i();
    while (null != entry) {
        int value = entry.a();
        entry = rows.e(entry);
        rows.b(value, c);
        c++;
    }
    int last = -1;
    c = 0;
    // This walks from the highest edge down. An edge exactly one unit below the previous one is
    // treated as the same line and removed, and every higher rank is reduced by one to close the
    // gap.
    entry = rows.j();
    while (null != entry) {
        int value = entry.a();
        int newValue = ((Integer)entry.b()).intValue();
        entry = rows.f(entry);
        // Example: edges 100 and 101 with ranks 4 and 5. At 100, last is 101, so 100 is dropped
        // and 101 takes rank 4. Later lookups of 100 then miss and make the merge fail.
        if (last == value + 1) {
            rows.c(value);
            IndexEntry e = rows.a(value);
            while (null != e) {
                int v0 = e.a();
                int v1 = ((Integer)e.b()).intValue();
                e = rows.e(e);
                rows.b(v0, v1 - 1);
            }
            // last is not updated, so a run such as 102, 101, 100 only folds edges that sit
            // directly below a kept one.
            continue;
        }
        last = value;
    }
    c = 0;
    entry = cols.i();
    while (null != entry) {
        int value = entry.a();
        entry = cols.e(entry);
        cols.b(value, c);
        c++;
    }
    last = -1;
    c = 0;
    entry = cols.j();
    while (null != entry) {
        int value = entry.a();
        int newValue = ((Integer)entry.b()).intValue();
        entry = cols.f(entry);
        if (last == value + 1) {
            cols.c(value);
            IndexEntry e = cols.a(value);
            while (null != e) {
                int v0 = e.a();
                int v1 = ((Integer)e.b()).intValue();
                e = cols.e(e);
                cols.b(v0, v1 - 1);
            }
            continue;
        }
        last = value;
    }
    // convert the shapes to the main shape
    normal.c = 0;
    normal.b = 0;
    normal.k = 0;
    normal.h = 0;
    normal.n.f();
    normal.o.f();
    for (int s = 0; s < shapes.l(); s++) {
        ShapeBounds2 shape = (ShapeBounds2)shapes.g(s);
        ObjectList cells = shape.bx();
        int cellCount = cells.b();
        for (int i = 0; i < cellCount; i++) {
            CellShape cell = (CellShape)cells.d(i);
            entry = rows.a((int)OZ.d(cell.co()));
            if (null == entry) {
                // Any cell whose edge did not survive the ranking aborts the merge and returns
                // false. Cells converted before that point stay moved into normal.
                return false;
            }
            int sr = ((Integer)entry.b()).intValue();
            entry = rows.a((int)OZ.d(cell.co() + cell.bb()));
            if (null == entry) {
                return false;
            }
            int r = ((Integer)entry.b()).intValue() - sr;
            if (r <= 0) {
                return false;
            }
            entry = cols.a((int)OZ.d(cell.cn()));
            if (null == entry) {
                return false;
            }
            int sc = ((Integer)entry.b()).intValue();
            entry = cols.a((int)OZ.d(cell.cn() + cell.ba()));
            if (null == entry) {
                return false;
            }
            c = ((Integer)entry.b()).intValue() - sc;
            if (c <= 0) {
                return false;
            }
            // Cells of the first shape already belong to it. Only foreign cells are added.
            if (normal != shape) {
                normal.a(cell);
            }
            // The existing box of a cell is copied rather than shared, so changing the grid
            // position leaves the source shape's map untouched.
            ShapeBounds oldBox = (ShapeBounds)shape.p.get((ShapeComponent)cell);
            ShapeBounds box = null;
            if (oldBox == null) {
                box = new ShapeBounds();
            } else {
                box = new ShapeBounds(oldBox);
            }
            box.e = normal.a;
            box.b = sr;
            box.d = r;
            box.a = sc;
            box.c = c;
            normal.p.put(
                (ShapeComponent)cell, box);
            normal.c = OZ.d(normal.c,
                box.a + box.c);
            normal.b = OZ.d(normal.b,
                box.b + box.d);
            normal.k = OZ.d(normal.k,
                box.a + box.c);
            normal.h = OZ.d(normal.h,
                box.b + box.d);
            // The n and o maps record grid index to original coordinate for each row and column
            // line. They were cleared above, so they reflect only the merged grid.
            normal.o.b(box.a,
                (int)OZ.d(cell.cn()));
            normal.o.b(box.a + box.c,
                (int)OZ.d(cell.cn() + cell.ba()));
            normal.n.b(box.b,
                (int)OZ.d(cell.co()));
            normal.n.b(box.b + box.d,
                (int)OZ.d(cell.co() + cell.bb()));
        }
        // The outer bounds become the union of all shapes: minimum start and maximum end on both
        // axes.
        normal.i = OZ.e(normal.i, shape.i);
        normal.j = OZ.d(normal.j, shape.j);
        normal.f = OZ.e(normal.f, shape.f);
        normal.g = OZ.d(normal.g, shape.g);
        normal.l = OZ.b(normal.l, shape.l);
        normal.m = OZ.a(normal.m, shape.m);
    }
    return true;
}

/**
 * Merge shapes whose top edge meets the bottom edge of another shape.
 *
 * @param cellMap the map of shapes; merged-away shapes are removed from it
 * @param shapes the list of shapes; merged-away shapes are removed from it
 * @param fixate merge even when the column extents of the shapes differ
 */
private static void mergeSameRow(StringMap cellMap,
    ObjectList shapes, boolean fixate)
{
    IndexedStrings sameRows = new IndexedStrings();
    ObjectList addedShapes = new ObjectList(ShapeBounds2.class);
    Iterator it = cellMap.keySet().iterator();
    while (it.hasNext()) {
        Object value = it.next();
        ShapeBounds2 shape = (ShapeBounds2)cellMap.get(value);
        // Shapes with zero width, where f equals g, are never merged.
        if (shape.f == shape.g) continue;
        // Shapes are grouped by left edge f. The right edge g of one shape is then looked up as
        // the left edge of its neighbours.
        if (!sameRows.d(shape.f)) {
            ObjectList sameRow = new ObjectList(ShapeBounds2.class);
            sameRows.b(shape.f, sameRow);
        }
        ((ObjectList)sameRows.e(shape.f)).g(shape);
        addedShapes.g(shape);
    }
    Iterator it2 = addedShapes.iterator();
    same: while (it2.hasNext()) {
        ShapeBounds2 same = (ShapeBounds2)it2.next();
        // A shape is only used as a merge target while it is still in its group's list. Shapes
        // merged into another one are removed from that list.
        if (!sameRows.d(same.f)) continue;
        ObjectList sameList =
            (ObjectList)sameRows.e(same.f);
        boolean found = false;
        Iterator it3 = sameList.iterator();
        while (it3.hasNext()) {
            if (same == it3.next()) {
                found = true;
                break;
            }
        }
        if (!found) continue;
        // The merge keeps chaining rightward: after each success same.g has grown to the
        // neighbour's right edge, and the next group is looked up.
        while (sameRows.d(same.g)) {
            ObjectList adjColumns =
                (ObjectList)sameRows.e(same.g);
            boolean merged = false;
            Iterator it4 = adjColumns.iterator();
            while (it4.hasNext()) {
                ShapeBounds2 adjacent = (ShapeBounds2)it4.next();
                if (tryMerge(same, adjacent, fixate))
                {
                    // The merged shape is removed from its group list mid-iteration, and the loop
                    // breaks right after, so its iterator is not used again.
                    adjColumns.a(adjacent);
                    // remove the adjacent shape from the list
                    int num = shapes.b();
                    for (int i = 0; i < num; i++) {
                        if (adjacent == shapes.d(i)) {
                            shapes.e(i);
                            break;
                        }
                    }
                    // cellMap is keyed by the string of a shape's a field. The removal relies on
                    // that keying.
                    cellMap.remove(String.valueOf(adjacent.a));
                    merged = true;
                    break;
                }
            }
            // The loop stops when no shape in the adjacent group accepts the merge. Without this
            // it would retry the same group forever.
            if (!merged) break;
        }
    }
}

/** Try to merge two shapes. */
static boolean tryMerge(ShapeBounds2 prv, ShapeBounds2 shp,
    boolean notAlign)
{
    return mergeInto(prv, shp, notAlign, false);
}

/* Merge previous shape with given shape. */
static boolean mergeInto(ShapeBounds2 prv, ShapeBounds2 shp,
    boolean notAlign, boolean vMerge)
{
    // Only shapes with the s flag set can be absorbed.
    if (!shp.s) return false;
    // check for the same size
    if (prv.o.d() == shp.o.d()
        && prv.i == shp.i
        && prv.j == shp.j)
    {
        Iterator it1 = prv.o.h().iterator();
        Iterator it2 = shp.o.h().iterator();
        boolean sameSize = true;
        while (it1.hasNext() && it2.hasNext()) {
            IndexEntry e1 = (IndexEntry)it1.next();
            IndexEntry e2 = (IndexEntry)it2.next();
            if (e1.a() != e2.a()) {
                sameSize = false;
                break;
            }
            if (((Integer)e1.b()).intValue() !=
                ((Integer)e2.b()).intValue())
            {
                sameSize = false;
                break;
            }
        }
        if (sameSize) {
            ObjectList cells = shp.bx();
            int cellCount = cells.b();
            for (int i = 0; i < cellCount; i++) {
                CellShape cell = (CellShape)cells.d(i);
                prv.a(cell);
                ShapeBounds oldBox = (ShapeBounds)shp.p.get((ShapeComponent)cell);
                ShapeBounds box = null;
                if (oldBox == null) {
                    box = new ShapeBounds();
                } else {
                    box = new ShapeBounds(oldBox);
                }
                box.e = prv.a;
                // The cells of shp are offset by the current row count h of prv, so they are
                // placed below its rows.
                box.b += prv.h;
                prv.b = OZ.d(prv.b,
                    box.b + box.d);
                prv.p.put((ShapeComponent)cell, box);
                prv.n.b(box.b,
                    (int)OZ.d(cell.co()));
                prv.n.b(box.b + box.d,
                    (int)OZ.d(cell.co() + cell.bb()));
            }
            prv.g = shp.g;
            prv.h += shp.h;
            prv.m = shp.m;
            // For a vertical merge, f is reset from l, which narrows a double to an int.
            if (vMerge) prv.f = (int)prv.l;
            prv.v = OZ.d(prv.v, shp.v);
            return true;
        }
    }
    // try to align
    if (prv.i == shp.i && prv.j == shp.j
        || notAlign)
    {
        IndexedStrings cols = new IndexedStrings();
        int prvStart = 0;
        int shpStart = 0;
        int prvEnd = 0;
        int shpEnd = 0;
        ObjectList prvCells = prv.bx();
        int prvCellCount = prvCells.b();
        for (int i = 0; i < prvCellCount; i++) {
            CellShape cell = (CellShape)prvCells.d(i);
            int sc = (int)OZ.d(cell.cn());
            int ec = (int)OZ.d(cell.cn() + cell.ba());
            cols.b(sc, 0);
            cols.b(ec, 0);
            // prvStart begins at 0, so OZ.e keeps 0 unless a column coordinate is negative. In
            // practice this start check compares against zero.
            prvStart = OZ.e(prvStart, sc);
            prvEnd = OZ.d(prvEnd, ec);
        }
        ObjectList shpCells = shp.bx();
        int shpCellCount = shpCells.b();
        for (int i = 0; i < shpCellCount; i++) {
            CellShape cell = (CellShape)shpCells.d(i);
            int sc = (int)OZ.d(cell.cn());
            int ec = (int)OZ.d(cell.cn() + cell.ba());
            cols.b(sc, 0);
            cols.b(ec, 0);
            shpStart = OZ.e(shpStart, sc);
            shpEnd = OZ.d(shpEnd, ec);
        }
        // check for covering
        if (prvStart == shpStart && prvEnd == shpEnd || notAlign) {
            int c = 0;
            IndexEntry entry = cols.i();
            while (null != entry) {
                int value = entry.a();
                entry = cols.e(entry);
                cols.b(value, c);
                c++;
            }
            int last = -1;
            c = 0;
            entry = cols.j();
            while (null != entry) {
                int value = entry.a();
                int newValue = ((Integer)entry.b()).intValue();
                entry = cols.f(entry);
                // Column lines one unit apart are folded in the same way as in normalizeShapes.
                if (last == value + 1) {
                    cols.c(value);
                    IndexEntry e = cols.a(value);
                    while (null != e) {
                        int v0 = e.a();
                        int v1 = ((Integer)e.b()).intValue();
                        e = cols.e(e);
                        cols.b(v0, v1 - 1);
                    }
                    continue;
                }
                last = value;
            }
            // recompute the column index and span of each cell on the shared column edges
            StringMap prvMap = new StringMap();
            ObjectList prvMatrix = prv.bx();
            int prvMatrixCount = prvMatrix.b();
            for (int pi = 0; pi < prvMatrixCount; pi++) {
                CellShape cell = (CellShape)prvMatrix.d(pi);
                entry = cols.a((int)OZ.d(cell.cn()));
                // Returning false here leaves prv unchanged, since prv is only modified after both
                // maps are built.
                if (null == entry) {
                    return false;
                }
                int cs = ((Integer)entry.b()).intValue();
                int ce = (int)OZ.d(cell.cn() + cell.ba());
                entry = cols.a(ce);
                if (null == entry) {
                    return false;
                }
                ce = ((Integer)entry.b()).intValue() - cs;
                if (ce <= 0) {
                    return false;
                }
                ShapeBounds oldBox = (ShapeBounds)prv.p.get((ShapeComponent)cell);
                ShapeBounds box = null;
                if (oldBox == null) {
                    box = new ShapeBounds();
                } else {
                    box = new ShapeBounds(oldBox);
                }
                box.a = cs;
                box.c = ce;
                prvMap.put((ShapeComponent)cell, box);
            }
            StringMap shpMap = new StringMap();
            ObjectList shpMatrix = shp.bx();
            int shpMatrixCount = shpMatrix.b();
            for (int pi = 0; pi < shpMatrixCount; pi++) {
                CellShape cell = (CellShape)shpMatrix.d(pi);
                entry = cols.a((int)OZ.d(cell.cn()));
                if (null == entry) {
                    return false;
                }
                int cs = ((Integer)entry.b()).intValue();
                int ce = (int)OZ.d(cell.cn() + cell.ba());
                entry = cols.a(ce);
                if (null == entry) {
                    return false;
                }
                ce = ((Integer)entry.b()).intValue() - cs;
                if (ce <= 0) {
                    return false;
                }
                ShapeBounds oldBox = (ShapeBounds)shp.p.get((ShapeComponent)cell);
                ShapeBounds box = null;
                if (oldBox == null) {
                    box = new ShapeBounds();
                } else {
                    box = new ShapeBounds(oldBox);
                }
                box.a = cs;
                box.c = ce;
                shpMap.put((ShapeComponent)cell, box);
            }
            // From here prv is rebuilt: its own cells are given the new column indices, with their
            // row positions kept.
            prv.c = 0;
            prv.b = 0;
            prv.k = 0;
            prv.h = 0;
            prv.p.clear();
            Iterator it = prvMap.keySet().iterator();
            while (it.hasNext()) {
                ShapeComponent cell = (ShapeComponent)it.next();
                ShapeBounds mm = (ShapeBounds)prvMap.get(cell);
                prv.c = OZ.d(prv.c,
                    mm.a + mm.c);
                prv.b = OZ.d(prv.b,
                    mm.b + mm.d);
                prv.k = OZ.d(prv.k,
                    mm.a + mm.c);
                prv.h = OZ.d(prv.h,
                    mm.b + mm.d);
                prv.p.put(cell, mm);
            }
            ObjectList reflMatrix = prv.bx();
            int reflMatrixCount = reflMatrix.b();
            prv.o.f();
            for (int pi = 0; pi < reflMatrixCount; pi++) {
                CellShape cell = (CellShape)reflMatrix.d(pi);
                ShapeBounds mm = (ShapeBounds)prv.p.get((ShapeComponent)cell);
                if (mm != null) {
                    prv.o.b(mm.a, (int)OZ.d(cell.cn()));
                    prv.o.b(mm.a + mm.c,
                        (int)OZ.d(cell.cn() + cell.ba()));
                }
            }
            Iterator it2 = shpMap.keySet().iterator();
            // the cells of the second shape go below the rows of the first
            int lw = prv.h;
            while (it2.hasNext()) {
                ShapeComponent cell = (ShapeComponent)it2.next();
                ShapeBounds mm = (ShapeBounds)shpMap.get(cell);
                mm.e = prv.a;
                mm.b += lw;
                prv.c = OZ.d(prv.c,
                    mm.a + mm.c);
                prv.b = OZ.d(prv.b,
                    mm.b + mm.d);
                prv.k = OZ.d(prv.k,
                    mm.a + mm.c);
                prv.h = OZ.d(prv.h,
                    mm.b + mm.d);
                prv.p.put(cell, mm);
            }
            ObjectList reflMatrix2 = shp.bx();
            int reflMatrix2Count = reflMatrix2.b();
            for (int pi = 0; pi < reflMatrix2Count; pi++) {
                CellShape cell = (CellShape)reflMatrix2.d(pi);
                // The cells of shp are moved into prv. The row lines are recorded only for these
                // cells, while the row map of prv keeps its existing entries.
                prv.a(cell);
                ShapeBounds mm = (ShapeBounds)prv.p.get((ShapeComponent)cell);
                if (mm != null) {
                    prv.o.b(mm.a, (int)OZ.d(cell.cn()));
                    prv.o.b(mm.a + mm.c,
                        (int)OZ.d(cell.cn() + cell.ba()));
                    prv.n.b(mm.b, (int)OZ.d(cell.co()));
                    prv.n.b(mm.b + mm.d,
                        (int)OZ.d(cell.co() + cell.bb()));
                }
            }
            prv.i = OZ.e(prv.i, shp.i);
            prv.j = OZ.d(prv.j, shp.j);
            prv.g = OZ.d(prv.g, shp.g);
            // In a vertical merge, f is taken from l and the l of prv is kept. Otherwise both are
            // widened to the union.
            if (!vMerge) {
                prv.l = OZ.b(prv.l, shp.l);
                prv.f = OZ.e(prv.f, shp.f);
            } else {
                prv.f = (int)prv.l;
            }
            prv.m = OZ.a(prv.m, shp.m);
            prv.v = OZ.d(prv.v, shp.v);
            return true;
        }
    }
    return false;
}

/**
 * Merge shapes whose left edge meets the right edge of another shape.
 *
 * @param cellMap the map of shapes; merged-away shapes are removed from it
 * @param shapes the list of shapes; merged-away shapes are removed from it
 * @param fixate passed on to the merge of two shapes
 */
private static void mergeSameColumn(StringMap cellMap,
    ObjectList shapes, boolean fixate)
{
    IndexedStrings sameCols = new IndexedStrings();
    ObjectList addedShapes = new ObjectList(ShapeBounds2.class);
    Iterator it = cellMap.keySet().iterator();
    while (it.hasNext()) {
        Object key = it.next();
        ShapeBounds2 shape = (ShapeBounds2)cellMap.get(key);
        // Shapes with zero height are skipped. This groups by top edge i and chains on bottom edge
        // j, which mirrors mergeSameRow along the other axis.
        if (shape.i == shape.j) continue;
        if (!sameCols.d(shape.i)) {
            ObjectList sameCol = new ObjectList(
                ShapeBounds2.class);
            sameCols.b(shape.i, sameCol);
        }
        ((ObjectList)sameCols.e(shape.i)).g(shape);
        addedShapes.g(shape);
    }
    Iterator it2 = addedShapes.iterator();
    same: while (it2.hasNext()) {
        ShapeBounds2 same = (ShapeBounds2)it2.next();
        if (!sameCols.d(same.i)) continue;
        ObjectList sameList =
            (ObjectList)sameCols.e(same.i);
        boolean found = false;
        Iterator it3 = sameList.iterator();
        while (it3.hasNext()) {
            if (same == it3.next()) {
                found = true;
                break;
            }
        }
        if (!found) continue;
        while (sameCols.d(same.j)) {
            ObjectList adjRows =
                (ObjectList)sameCols.e(same.j);
            boolean merged = false;
            Iterator it4 = adjRows.iterator();
            while (it4.hasNext()) {
                ShapeBounds2 adjacent = (ShapeBounds2)it4.next();
                // mergeShapes is a separate routine from the tryMerge used by mergeSameRow.
                if (mergeShapes(same, adjacent, fixate))
                {
                    adjRows.a(adjacent);
                    // remove the adjacent shape from the list
                    int num = shapes.b();
                    for (int i = 0; i < num; i++) {
                        if (adjacent == shapes.d(i)) {
                            shapes.e(i);
                            break;
                        }
                    }
                    cellMap.remove(String.valueOf(adjacent.a));
                    merged = true;
                    break;
                }
            }
            if (!merged) break;
        }
    }
}

}
