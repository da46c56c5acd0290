/*
 * Tracks a list of ints with a count kept equal to the list's size. remove drops only the first
 * matching entry and changes nothing when no entry matches.
 */
package oz.export.excel;

import app.core.IntList;

public class ItemCounter {

    public ItemCounter() {
        count = 0;
        dirty = false;
        items = new IntList();
    }

    public void add(int value) {
        items.add(value);
        count++;
    }

    public void remove(int value) {
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx) == value) {
                items.removeAt(idx);
                count--;
                break;
            }
        }

    }

    public int count;
    public boolean dirty;
    private IntList items;
}
