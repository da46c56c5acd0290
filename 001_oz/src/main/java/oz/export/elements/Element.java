/*
 * Base class for the element kinds, holding category, layer, type and hidden values with plain
 * accessors. The dirty flag has no accessor here, so only subclasses and code in this package
 * reach it.
 */
package oz.export.elements;

public class Element {
    protected boolean dirty = false;
    /**
     * ElementRegistry matches this value in findByCategory and hasCategory, but hasCategory treats
     * 0 as any category rather than as this value.
     */
    protected int category = 0;
    protected int layer = 0;
    protected boolean hidden = false;
    protected int type = 0;

    /** Default constructor */
    public Element() {}

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return this.category;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getLayer() {
        return this.layer;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
