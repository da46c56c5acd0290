package oz.viewer.settings2;

/**
 * Options for a tree node. The locked flag has no getter and is visible only through copyTo.
 */
public class TreeNodeOptions extends PageSettings {

    // values read by SettingsApplier
    /** ppt.adjustimage */
    private boolean adjustImage;
    /** ppt.saveastable */
    private boolean saveAsTable;
    /** ppt.savebyhtml */
    private boolean saveByHtml;


    public TreeNodeOptions(ViewerContext context) {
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
    public void copyTo(TreeNodeOptions so) {
        super.copyTo(so);

        so.expanded = expanded;
        so.selectable = selectable;
        so.locked = locked;
        so.adjustImage = this.adjustImage;
        so.saveAsTable = this.saveAsTable;
        so.saveByHtml = this.saveByHtml;
    }

    //============================================================================
    private boolean expanded = false;
    private boolean selectable = true;
    private boolean locked = false;

    public void setAdjustImage(boolean value) {
        this.adjustImage = value;
    }

    public boolean isAdjustImage() {
        return adjustImage;
    }

    public void setSaveAsTable(boolean value) {
        this.saveAsTable = value;
    }

    public boolean isSaveAsTable() {
        return saveAsTable;
    }

    public void setSaveByHtml(boolean value) {
        this.saveByHtml = value;
    }

    public boolean isSaveByHtml() {
        return saveByHtml;
    }
}
