package app.client.shape;

import app.core.IndexEntry;
import app.core.IndexedStrings;

/**
 * Layout grid lines: the edge maps of a grid hold the shapes' edge coordinates; normalize turns
 * them into line numbers, counting the top (left) lines in ascending order from 0. A bottom
 * (right) edge gets the number of the same coordinate among the top (left) lines.
 */
public final class GridUtil {

    private GridUtil() {
    }

    public static void normalize(IndexedStrings left, IndexedStrings top, IndexedStrings bottom, IndexedStrings right) {
        number(top, bottom);
        number(left, right);
    }

    private static void number(IndexedStrings lines, IndexedStrings ends) {
        int n = 0;
        for (IndexEntry e = lines.first(); e != null; e = lines.next(e)) {
            e.setValue(Integer.valueOf(n++));
        }
        for (IndexEntry e = ends.first(); e != null; e = ends.next(e)) {
            IndexEntry line = lines.find(e.getKey());
            if (line != null) e.setValue(line.getValue());
        }
    }
}
