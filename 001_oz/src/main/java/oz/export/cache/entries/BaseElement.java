/*
 * Common base for exported elements: an id, a visibility flag and a float opacity, each stored as
 * given. ElementFactory.createElement sets the id to the requested type code.
 */
package oz.export.cache.entries;

public class BaseElement {
    protected int id = 0;
    protected boolean visible = false;
    protected float opacity = 0.0F;

    public BaseElement() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
}
