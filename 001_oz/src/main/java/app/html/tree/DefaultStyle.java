/*
 * A plain holder for a parent layout and a changed flag, with one shared instance.
 */
package app.html.tree;

public class DefaultStyle {
    public InlineLayout parent;
    public boolean changed;
    public static final DefaultStyle INSTANCE = new DefaultStyle();
    public DefaultStyle() {
        super();
        this.parent = null;
        this.changed = false;
    }
}
