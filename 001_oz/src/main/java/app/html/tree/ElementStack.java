package app.html.tree;

import app.core.ObjectList;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LayoutNode;
import oz.html.render.model.Table;

/**
 * Stack of container nodes with index 0 at the bottom.
 */
class ElementStack  {
    private ObjectList stack;
    public ElementStack() {
        this.stack = new ObjectList(ContainerNode.class);
        this.stack.setSize(0);
    }
    /**
     * Both accessors need at least one pushed element.
     */
    public ContainerNode bottomElement() {
        return (ContainerNode)this.stack.elementAt(0);
    }
    public ContainerNode currentElement() {
        return (ContainerNode)this.stack.elementAt(this.stack.size() - 1);
    }
    public void pushElement(final ContainerNode cell) {
        this.stack.addElement(cell);
    }
    public void pop() {
        this.stack.pop();
    }
    public ContainerNode current() {
        return this.currentElement();
    }
    /**
     * The table of the nearest open TABLE container (TableTag pushes a container holding its
     * table), or null outside any table.
     */
    public Table getCurrentTable() {
        for (int i = this.stack.size() - 1; i >= 0; i--) {
            ContainerNode c = (ContainerNode)this.stack.elementAt(i);
            if (c != null && "TABLE".equals(c.getTagName())) {
                for (int j = 0; j < c.getChildCount(); j++) {
                    LayoutNode child = c.getChild(j);
                    if (child instanceof Table) {
                        return (Table)child;
                    }
                }
            }
        }
        return null;
    }
}
