/*
 * Models a line break in layout. It is either a fixed-width break made from a width alone, or a
 * context-bound break of width 0 whose breakAllowed flag says whether a line may break there. It
 * can point to the node after it through nextElement. copy rebuilds an instance from its context
 * and flag, then copyFrom carries over the width fields.
 */
package oz.html.render.model;

import app.html.tree.CellDecoration;

public class LineBreakElement extends LayoutNode {
    private boolean breakAllowed;

    private boolean fixedWidth;
    private double width;
    private LayoutNode nextElement;

    /**
     * Passes no context to LayoutNode, unlike the context constructors.
     */
    public LineBreakElement(double width) {
        this.width = width;
        this.fixedWidth = true;
        this.breakAllowed = true;
        this.nextElement = null;
    }

    public LineBreakElement(CellDecoration context) {
        this(context, true);
    }

    public LineBreakElement(CellDecoration context, boolean breakAllowed) {
        super(context);
        this.width = 0;
        this.fixedWidth = false;
        this.breakAllowed = breakAllowed;
    }

    @Override
    protected void copyFrom(LayoutNode original) {
        super.copyFrom(original);
        this.breakAllowed = ((LineBreakElement) original).breakAllowed;
        this.width = ((LineBreakElement) original).width;
        this.fixedWidth = ((LineBreakElement) original).fixedWidth;
    }

    @Override
    public LayoutNode copy() {
        // The clone starts from this node's context and flag; copyFrom then overwrites its width
        // and fixedWidth from this node.
        LineBreakElement clone = new LineBreakElement(this.getContext(), this.breakAllowed);
        clone.copyFrom(this);
        return clone;
    }

    public boolean isBreakAllowed() {
        return this.breakAllowed;
    }

    public boolean isFixedWidth() {
        return this.fixedWidth;
    }

    public double getWidth() {
        return this.width;
    }

    public void setNextElement(LayoutNode element) {
        this.nextElement = element;
    }

    public LayoutNode getNextElement() {
        return this.nextElement;
    }

    // Resolved when the width is fixed or the tag is not a BR.
    @Override
    public boolean isResolved() {
        return (isFixedWidth() || !getTagName().equals("BR"));
    }

    @Override
    public String toString() {
        return "(LineBreak)";
    }

}
