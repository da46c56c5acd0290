package oz.viewer.settings2;

import app.core.ObjectList;
import oz.util.StringSplitter;

/**
 * A list of (text) strings with a label and decorator text.
 *
 *
 */
public class ItemList {

    /**
     * List of items.
     */
    private ObjectList items;

    /**
     * List label.
     */
    private String label;

    /**
     * List prefix.
     */
    private String prefix;

    /**
     * Line-separator text.
     */
    private String lineSeparator;

    /**
     * Create an empty item list.
     */
    public ItemList() {
        items = new ObjectList(String.class);
        label = "";
        prefix = "";
        lineSeparator = "\n";
    } // ItemList

    /**
     * Set the label text.
     *
     * @param value list label.
     */
    public void setLabel(String value) {
        label = value;
    } // setLabel

    /**
     * Add items from a semicolon-separated list of items.
     *
     * @param value list contents expressed as semicolon-separated list of items.
     */
    public void addItems(String value) {
        // Items are appended, not replaced. Repeated calls build up the list.
        String[] lines = StringSplitter.split(";", value);
        for (int ii = 0; ii < lines.length; ii++)
            items.add(lines[ii]);

    } // addItems

    /**
     * Get an item by list index.
     *
     * @param index item index.
     *
     * @return item at the index or "" if that item does not exist.
     */
    public String getItem(int index) {
        // A negative index is not caught here and goes on to items.get.
        if (items.size() > index)
            return (String) items.get(index);
        else
            // no more
            return "";
    } // getItem

    /**
     * Set the prefix-text.
     *
     * @param value prefix text.
     */
    public void setPrefix(String value) {
        prefix = value;
    } // setPrefix

    /**
     * Get the prefix text.
     *
     * @return prefix-text.
     */
    public String getPrefix() {
        return prefix;
    } // getPrefix

    /**
     * Set the line separator.
     *
     * @param value line-separator text.
     */
    public void setLineSeparator(String value) {
        // An empty value restores the "\n" default. A null value throws.
        if (!(value.length() != 0))
            lineSeparator = "\n";
        else
            // the delimiter will be used exactly as specified
            lineSeparator = value;
    } // setLineSeparator

    /**
     * Get the line separator.
     *
     * @return line separator.
     */
    public String getLineSeparator() {
        return lineSeparator;
    } // getLineSeparator

    /**
     * Make a copy of this item list.
     *
     * @param that destination list.
     */
    public void copyTo(ItemList that) {
        // copy strings in list
        int length = items.size();
        // The destination list is resized to match, which drops any extra items it had.
        that.items.setSize(length);
        for (int ii = 0; ii < length; ii++)
            that.items.set(ii, items.getAt(ii));

        // copy string members
        that.label = label;
        that.prefix = prefix;
        that.lineSeparator = lineSeparator;
    } // copyTo
} // class ItemList
