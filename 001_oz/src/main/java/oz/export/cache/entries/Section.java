/*
 * A titled list of Size items: createItem appends a new Size and returns it, and getItems returns
 * the live list. The title starts as an empty string, not null.
 */
package oz.export.cache.entries;

import app.core.ObjectList;

public class Section {
    private String title;
    private ObjectList items = new ObjectList(Size.class);

    public Section() {
        this.title = "";
    }

    public Size createItem() {
        Size item = new Size();
        (this.items).add(item);
        return item;
    }

    public ObjectList getItems() {
        return this.items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
