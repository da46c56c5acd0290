/*
 * Keeps a list of names split from a comma-separated string and a map of SpoolSettings keyed by
 * each item's label. findItem looks up an item by label, ignoring case, and reports an error when
 * nothing matches and the names list is not empty. copyTo deep-copies the items into another
 * collection and appends the names to its list.
 */
package oz.viewer.settings2;

import java.util.Iterator;
import java.util.Set;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.util.StringSplitter;
import oz.viewer.error.ErrorReporter;
import oz.viewer.spool.SpoolSettings;

public class ItemCollection extends SettingsBase {
    private ObjectList names = new ObjectList(String.class);
    private StringMap items = new StringMap();

    public ItemCollection(ViewerContext context) {
        super(context);
    }

    public void setNames(String note) {
        // Replaces the whole list rather than adding to it; StringSplitter splits the text on
        // commas.
        this.names = new ObjectList(String.class, StringSplitter.split(",", note));
    }

    public ObjectList getNames() {
        return this.names;
    }

    /**
     * The key is the label at the time of this call. Any entry already under that label is removed
     * first, so the new item replaces it.
     */
    public void addItem(SpoolSettings item) {
        String key = item.getLabel();
        if (this.items.containsKey(key)) {
            this.items.remove(key);
        }

        this.items.put(key, item);
    }

    public StringMap getItems() {
        return this.items;
    }

    /**
     * label must not be null, because it is lowercased first. It is matched with
     * OZ.compareIgnoreCase against each non-empty key whose item is non-null, and the first match
     * in the map's iteration order is returned.
     */
    public SpoolSettings findItem(String label) {
        label = label.toLowerCase();
        Set<String> keys = this.items.keySet();
        Object name = "";
        Iterator<String> it = keys.iterator();

        while (it.hasNext()) {
            String key = it.next();
            SpoolSettings item = (SpoolSettings) this.items.get(key);
            if (item != null && key.length() != 0 && OZ.compareIgnoreCase(label, key) == 0) {
                return item;
            }
        }

        // A miss is reported only when names is non-empty. The message is entry 1020030011 from
        // the current view's message table when there is a view, otherwise a fixed English text,
        // followed by ": " and the lowercased label. null is returned in both cases.
        if (this.names.size() != 0) {
            name = "";
            if (ErrorReporter.currentView() != null) {
                name = ErrorReporter.currentView().getMessageTable().getMessage(1020030011);
            } else {
                name = "ODI Key existing form cannot find in parameter.";
            }

            String message = name + ": ";
            OZ.SEND_ERROR(message + label);
        }

        return null;
    }

    /**
     * Names are appended, so dest keeps the names it already had. Each item is copied into a new
     * SpoolSettings and added through addItem, which replaces any dest item with the same label.
     */
    public void copyTo(ItemCollection dest) {
        int i;
        for (i = 0; i < this.names.size(); ++i) {
            dest.names.add(this.names.get(i));
        }

        Set<String> keys = this.items.keySet();

        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            String key = it.next();
            SpoolSettings item = (SpoolSettings) this.items.get(key);
            if (item != null) {
                SpoolSettings newItem = new SpoolSettings();
                item.copyTo(newItem);
                dest.addItem(newItem);
            }
        }

    }
}
