/*
 * Tracks a moving span with start and end bounds and a position, plus a sparse table of integer
 * values for each row. advance makes the old end the new start, records the new position and
 * resets hits. valueAt reads 0 for anything unset, setValue creates a row's list on its first
 * write, and prune discards rows that hold only zeros.
 */
package app.html.tree;

import java.util.HashMap;
import java.util.Map;

import app.core.IntList;

public class LineCounter {
    public double lastPos;
    public double pos;
    public double spare;
    public int hits;
    public int start;
    public int end;
    public boolean done;
    /**
     * Maps a row number to its IntList of values; rows are created by setValue as they are needed.
     */
    private Map rows;

    public LineCounter() {
        done = false;
        start = 0;
        end = 0;
        lastPos = 0.0;
        pos = 0.0;
        spare = 0.0;
        hits = 0;
        rows = new HashMap();
    }

    public void advance(double position) {
        start = end;
        pos = position;
        lastPos = pos;
        hits = 0;
    }

    public int length() {
        return end - start;
    }

    public int valueAt(int row, int index) {
        IntList values = (IntList) rows.get(row);
        // A missing row and an index past the list's size both read as 0.
        return values != null && index < values.size() ? values.get(index) : 0;
    }

    public void setValue(int row, int index, int value) {
        IntList values = (IntList) rows.get(row);
        if (values == null) {
            values = new IntList();
            rows.put(row, values);
        }

        values.set(index, value);
    }

    // Drops every row whose values are all zero.
    public void prune() {
        // The keys are copied first so that rows can be removed from the map during the loop; a
        // row with an empty list counts as all zero and is removed.
        Integer[] keys = (Integer[]) rows.keySet().toArray(new Integer[0]);

        for (int k = 0; k < keys.length; ++k) {
            Integer key = keys[k];
            IntList values = (IntList) rows.get(key);
            boolean nonZero = false;

            for (int i = 0; !nonZero && i < values.size(); ++i) {
                if (values.get(i) != 0) {
                    nonZero = true;
                }
            }

            if (!nonZero) {
                rows.remove(key);
            }
        }

    }
}
