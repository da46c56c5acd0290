/*
 * Collects export metadata (title, subject, keywords, footer), two integer settings, a visibility
 * flag, and two lists: Section entries created through addEntry and plain strings added through
 * addString. Callers fill an instance through setters and read it back through getters, and no
 * method validates or transforms a stored value. The two lists are exposed differently: entries
 * hand out the field itself, while strings hand out a fresh list.
 */
package oz.export.opendoc.model;

import app.core.ObjectList;

/**
 * Container class wrapping export settings.
 */
public class ExportSettings {
    private String title;
    private String subject;
    private String keywords;
    /**
     * Typed to Section; addEntry is the only method here that puts items into it.
     */
    private ObjectList entries = new ObjectList(Section.class);
    private ObjectList strings = new ObjectList(String.class);
    private int copies;
    private int scale;
    private boolean visible;
    private String footer;

    /**
     * Strings start empty rather than null, so getters return non-null values until a setter
     * stores null; copies and scale both start at 1.
     */
    public ExportSettings() {
        this.title = "";
        this.subject = "";
        this.keywords = "";
        this.copies = 1;
        this.scale = 1;
        this.visible = false;
        this.footer = "";
    }

    /**
     * Creates the section, appends it and returns it, so the caller configures the new entry in
     * place; each call adds a distinct entry, even when called repeatedly.
     */
    public Section addEntry() {
        Section entry = new Section();
        entries.add(entry);
        return entry;
    }

    /**
     * Returns the field itself, so anything a caller adds to or removes from this list changes
     * this object's entries.
     */
    public ObjectList getEntries() {
        return entries;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void addString(String entry) {
        strings.append(entry);
    }

    /** Returns a copy of the string list. */
    public ObjectList getStrings() {
        // The result is a new list, so strings added later by addString go into the field and do
        // not appear in a list returned earlier.
        ObjectList list = new ObjectList(String.class);
        list.addAll(strings);
        return list;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public int getCopies() {
        return copies;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getFooter() {
        return footer;
    }

}
