/*
 * A TextStyle subclass that only adds a private autoSized flag, false until changed.
 */
package oz.export.elements;

public class DefaultTextStyle extends TextStyle {
    private boolean autoSized = false;

    /** Default constructor */
    public DefaultTextStyle() {}
}
