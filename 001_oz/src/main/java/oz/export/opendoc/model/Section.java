package oz.export.opendoc.model;

import app.core.ObjectList;

/**
 * A titled list of TextSpan items. getItems returns the live list, not a copy.
 */
public class Section {
    public Section() {
    }

    private ObjectList items = new ObjectList(TextSpan.class);

    public TextSpan addItem() {
        TextSpan item = new TextSpan();

        this.items.add(item);

        return item;
    }

    private String title = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public ObjectList getItems() {
        return this.items;
    }

    public String getTitle() {
        return this.title;
    }
}
