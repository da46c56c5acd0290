package oz.viewer.settings2;

/**
 * Options for a tree node. The locked flag has no getter and is visible only through copyTo.
 */
public class TreeNodeOptions extends PageSettings {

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
    }

    //============================================================================
    private boolean expanded = false;
    private boolean selectable = true;
    private boolean locked = false;
}
