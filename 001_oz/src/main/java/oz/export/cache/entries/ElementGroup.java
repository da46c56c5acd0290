/*
 * Groups several lists of child objects with a locked flag and a hidden flag. Each create method
 * makes a fresh object, appends it to its list and returns it, and the getters return the live
 * lists. ItemSet children in turn hold ElementFactory entries, so a group sits at the top of a
 * group, item set, factory and element tree.
 */
package oz.export.cache.entries;

import app.core.ObjectList;

public class ElementGroup {
    private ObjectList outlines = new ObjectList(Section.class);
    private ObjectList notes = new ObjectList(ChartSettings.class);
    private ObjectList rulers = new ObjectList(ShapeStyle.class);
    private ObjectList stamps = new ObjectList(ParaShape.class);
    private ObjectList stylesheets = new ObjectList(ItemSet.class);
    private ObjectList blocks = new ObjectList(Image.class);
    private boolean locked = false;
    private boolean hidden = false;

    public ElementGroup() {
    }

    /**
     * The stylesheet starts with no entries; call its createEntry to get an ElementFactory, which
     * holds the actual elements.
     */
    public ItemSet createStylesheet() {
        ItemSet stylesheet = new ItemSet();
        (this.stylesheets).add(stylesheet);
        return stylesheet;
    }

    public ObjectList getStylesheets() {
        return this.stylesheets;
    }

    public Section createOutline() {
        Section outline = new Section();
        (this.outlines).add(outline);
        return outline;
    }

    public ObjectList getOutlines() {
        return this.outlines;
    }

    public ChartSettings createNote() {
        ChartSettings note = new ChartSettings();
        (this.notes).add(note);
        return note;
    }

    public ObjectList getNotes() {
        return this.notes;
    }

    public ShapeStyle createRuler() {
        ShapeStyle ruler = new ShapeStyle();
        (this.rulers).add(ruler);
        return ruler;
    }

    public ObjectList getRulers() {
        return this.rulers;
    }

    public ParaShape createStamp() {
        ParaShape stamp = new ParaShape();
        (this.stamps).add(stamp);
        return stamp;
    }

    public ObjectList getStamps() {
        return this.stamps;
    }

    /**
     * Both flags start false and are only stored; nothing in this class acts on them.
     */
    public void setLocked(boolean value) {
        this.locked = value;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setHidden(boolean value) {
        this.hidden = value;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
