package oz.export.opendoc.model;

import app.core.ObjectList;

/**
 * A titled list of Properties2 items. getItems returns the live list, not a copy.
 */
public class Section {
    public Section() {
    }

    private ObjectList items = new ObjectList(Properties2.class);

    public Properties2 addItem() {
        Properties2 item = new Properties2();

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
