package oz.viewer.settings2;

/**
 * Options for a tree node. The locked flag has no getter and is visible only through copyTo.
 */
public class PptSettings extends PageSettings {


    public PptSettings(ViewerContext context) {
        super(context);
    }

    public void setExpanded(boolean b) {
        expanded = b;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSelectable(boolean b) {
        selectable = b;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setLocked(boolean b) {
        locked = b;
    }

    /**
     * Overloads rather than overrides the PageSettings copyTo, so a call through a PageSettings
     * reference copies only the base fields.
     */
    public void copyTo(PptSettings so) {
        super.copyTo(so);

        so.expanded = expanded;
        so.selectable = selectable;
        so.locked = locked;
    }

    //============================================================================
    private boolean expanded = false;
    private boolean selectable = true;
    private boolean locked = false;

    // The ppt.* keys SettingsApplier sets under these names, in the members above (in the order
    // it reads them): ppt.savebyhtml is the expanded flag (MHTML slides instead of a binary
    // slide show), ppt.saveastable the selectable flag (cells with borders as tables), and
    // ppt.adjustimage the locked flag.
    public void setSaveByHtml(boolean value) { setExpanded(value); }

    public boolean isSaveByHtml() { return isExpanded(); }

    public void setSaveAsTable(boolean value) { setSelectable(value); }

    public boolean isSaveAsTable() { return isSelectable(); }

    public void setAdjustImage(boolean value) { setLocked(value); }
}
