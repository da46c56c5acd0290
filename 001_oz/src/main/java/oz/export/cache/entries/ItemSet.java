/*
 * Holds a labelled set with a width, a height, four indexed int values and a list of
 * ElementFactory entries. createEntry appends a new factory and returns it, and getEntries returns
 * the live list. The label defaults to "WIDELY" and every number to 0.
 */
package oz.export.cache.entries;

import app.core.ObjectList;

public class ItemSet {
    private ObjectList entries = new ObjectList(ElementFactory.class);
    private int width = 0;
    private int height = 0;
    private int first = 0;
    private int second = 0;
    private int third = 0;
    private int fourth = 0;
    private String label = "WIDELY";

    public ItemSet() {
    }

    public ElementFactory createEntry() {
        ElementFactory entry = new ElementFactory();
        (this.entries).add(entry);
        return entry;
    }

    public ObjectList getEntries() {
        return this.entries;
    }

    /**
     * Index 0 sets all four values at once, indexes 1 to 4 set one each, and any other index is
     * ignored.
     */
    public void setValue(int index, int value) {
        switch(index) {
            case 0:
                this.first = value;
                this.second = value;
                this.third = value;
                this.fourth = value;
                break;
            case 1:
                this.first = value;
                break;
            case 2:
                this.second = value;
                break;
            case 3:
                this.third = value;
                break;
            case 4:
                this.fourth = value;
        }

    }

    /**
     * Index 0 is not a read-all counterpart of setValue: it returns 0, as any unknown index does.
     * After setValue(0, 5), getValue(0) is 0 while getValue(1) to getValue(4) are 5.
     */
    public int getValue(int index) {
        int value = 0;
        if(index == 1) {
            value = this.first;
        } else if(index == 2) {
            value = this.second;
        } else if(index == 3) {
            value = this.third;
        } else if(index == 4) {
            value = this.fourth;
        }

        return value;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }
}
