/*
 * Keeps a fixed-length list of ints in which every slot starts at -1 and is read or written by
 * index.
 */
package game.client.util;

import app.core.IntList;

public class IntValues {

    protected IntList values;

    public IntValues(int size) {
        this.values = new IntList();
        this.values.setLength(size);
        for (int i = 0; i < size; i++) {
            this.values.set(i, -1);
        }
    }

    public IntList getValues() {
        return this.values;
    }

    public int getValue(int index) {
        return this.values.get(index);
    }

    /**
     * The value comes before the index here, the reverse of IntList.set.
     */
    public void setValue(int value, int index) {
        this.values.set(index, value);
    }

    @Override
    public String toString() {
        return this.values.toString();
    }
}
