/*
 * Keeps hit targets in one list that is created on first insert. Hit and overlap queries run from
 * last to first, so later entries are checked first. sortByDepth reorders the entries by PolyShape
 * size, smallest first, and requires every entry to be a PolyShape.
 */
package app.client.shape.chart;

import app.core.ObjectList;
import oz.client.Rect;

public class ShapeList {
    private ObjectList shapes;

    public void insertAt(int pos, HitTarget c) {
        // create new object list if necessary
        if (shapes == null) {
            shapes = new ObjectList(HitTarget.class);
        }
        shapes.insert(pos, c);
    }

    public void add(HitTarget c) {
        // create new object list if necessary
        if (shapes == null) {
            shapes = new ObjectList(HitTarget.class);
        }
        shapes.append(c);
    }

    /**
     * Returns the style of the last-added target that contains the point, or null when none does
     * or the list was never created.
     */
    public ChartStyle hitTest(double x, double y) {
        if (shapes == null) {
            return null;
        }
        for (int i = shapes.size()-1; i > -1; --i) {
            HitTarget c = (HitTarget)shapes.get(i);
            if (c.contains(x, y) == true) {
                return c.getTheme();
            }
        }
        return null;
    }

    /**
     * Matches are appended in the reverse of insertion order.
     */
    public void collectOverlapping(Rect r, ObjectList objects) {
        if (shapes == null) {
            return;
        }
        for (int i = shapes.size()-1; i > -1; --i) {
            HitTarget c = (HitTarget)shapes.get(i);
            if (c.overlaps(r) == true) {
                objects.append(c);
            }
        }
    }

    public void sortByDepth() {
        if (shapes == null) {
            return;
        }
        // An empty list gives hi -1, so the sort loop does nothing.
        insertionSort(0, shapes.size()-1, shapes);
    }

    private void insertionSort(int lo, int hi, ObjectList elements) {
        int i, j;
        Object x;
        for (i = lo+1; i <= hi; ++i) {
            x = elements.itemAt(i);
            double pS = ((PolyShape)x).getSize();
            j = i;
            // Using > leaves an element behind equal sizes, so among equal sizes the earlier
            // element stays first and the order is kept.
            while (j > lo && ((PolyShape)elements.itemAt(j-1)).getSize() > pS) {
                elements.set(j, elements.itemAt(j-1));
                --j;
            }
            elements.set(j, x);
        }
    }
}
