/*
 * Holds a fixed-width row of string items in which every slot starts as the virtual-null marker
 * and can be reset to it one slot at a time or all at once.
 */
package game.client.util;

import app.core.ObjectList;
import oz.util.StringSplitter;

public class StringRow extends DelimitedStringList {

    public StringRow(int N) {
        super(N);
        for (int i = 0; i < N; i++) {
            items.put(i,
                    "^%OZ_VIRTUAL_NULL$#");
        }
    }

    public StringRow copy() {
        // The copy has the same length and holds the same strings, so putting a new item into one
        // row leaves the other unchanged.
        StringRow rval = new StringRow(items.count());
        for (int i = 0; i < this.items.count(); i++)
            rval.items.put(i, this.items.get(i));
        return rval;
    }

    public ObjectList getValues() {
        // Returns the live list, so changes made through it alter this row.
        return this.items;
    }

    public void clearAll() {
        for (int i = 0; i < items.count(); i++) {
            items.put(i,
                    "^%OZ_VIRTUAL_NULL$#");
        }
    }

    @Override
    public String toString() {
        String rval = null;
        if (this.items == null)
            rval = "null";
        else {
            rval = StringSplitter.join(" ",
                    this.items);
            // The leading space is added only for a non-empty row, so every item ends up preceded
            // by one space.
            if (this.items.count() > 0)
                rval = " " + rval;
        }
        return rval;
    }

    public void clearAt(int index) {
        items.put(index, "^%OZ_VIRTUAL_NULL$#");
    }

}
