/*
 * Stack of text styles in which each new level starts as a copy of the one below, so styles set
 * inside an element are dropped when that level is popped. It starts with exactly one entry: the
 * given style, or a new default one when null is passed. current and top both return the newest
 * entry.
 */
package app.html.tree;

import app.core.ObjectList;

class TextStyleStack {
    private ObjectList stack;
    public TextStyleStack(final CellDecoration initialStyle) {
        CellDecoration styleObj;
        if (initialStyle == null) {
            styleObj = new CellDecoration();
        }
        else {
            styleObj = initialStyle;
        }
        this.stack = new ObjectList(CellDecoration.class);
        this.stack.setSize(0);
        this.stack.addElement(styleObj);
    }
    public CellDecoration top() {
        return (CellDecoration)this.stack.elementAt(this.stack.size() - 1);
    }
    public CellDecoration bottom() {
        return (CellDecoration)this.stack.elementAt(0);
    }
    /**
     * Pushes a copy, so edits to the new top leave the level below unchanged.
     */
    public void pushCopy() {
        this.stack.addElement(this.top().copy());
    }
    public void pop() {
        this.stack.pop();
    }
    public CellDecoration current() {
        return this.top();
    }
}
