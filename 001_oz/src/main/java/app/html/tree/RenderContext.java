/*
 * Carries what one element's rendering needs: the layout helper, the parser rule with the
 * element's attributes, two tree nodes, and the style and element stacks shared with other
 * contexts. pushStyle and pushElement push onto those shared stacks and count how many pushes went
 * through this context; getStackLevel and getElementCount report the counts. values is a new map
 * for each context, and done is a flag that callers set and read.
 */
package app.html.tree;

import app.core.StringMap;
import markup.tree.Node;
import markup.tree.ParserRule;
import oz.html.render.model.ContainerNode;

class RenderContext {
    private LayoutUtil context;
    private ParserRule box;
    private Node layout;
    private Node format;
    private StringMap values;
    private TextStyleStack styleStack;
    private int stackLevel;
    private int elementCount;
    private ElementStack elementStack;
    private boolean fresh;
    private boolean strict;
    private boolean done;
    public RenderContext(final LayoutUtil context, final ParserRule box, final Node layout, final Node format, final TextStyleStack styleStack, final ElementStack elementStack, final boolean fresh, final boolean strict) {
        this.values = new StringMap();
        this.context = context;
        this.box = box;
        this.layout = layout;
        this.format = format;
        this.styleStack = styleStack;
        this.elementStack = elementStack;
        this.stackLevel = 0;
        this.elementCount = 0;
        this.fresh = fresh;
        this.strict = strict;
        this.done = false;
    }
    public LayoutUtil getContext() {
        return this.context;
    }
    public ParserRule getBox() {
        return this.box;
    }
    public Node getLayout() {
        return this.layout;
    }
    public Node getFormat() {
        return this.format;
    }
    public ElementStack getElementStack() {
        return this.elementStack;
    }
    public void pushElement(final ContainerNode cell) {
        ++this.elementCount;
        this.elementStack.pushElement(cell);
    }
    public void pushStyle() {
        ++this.stackLevel;
        this.styleStack.pushCopy();
    }
    public int getStackLevel() {
        return this.stackLevel;
    }
    public int getElementCount() {
        return this.elementCount;
    }
    public TextStyleStack getStyleStack() {
        return this.styleStack;
    }
    /**
     * A fresh context ignores the shared stack and returns a new default style on every call, so
     * changes to the returned object are not kept.
     */
    public CellDecoration currentStyle() {
        if (this.fresh) {
            return new CellDecoration();
        }
        return this.styleStack.current();
    }
    /** A font size attribute written as a step from the current size, such as "+1" or "-2". */
    public boolean isRelativeSize() {
        String size = (String) this.box.getAttributes().get("size");
        return size != null && (size.trim().startsWith("+") || size.trim().startsWith("-"));
    }
    /** The screen runs with large fonts (more than 96 dots per inch). */
    public boolean isLargeFonts() {
        // A headless environment counts as no large fonts, whether isHeadless reports it or the
        // exception does.
        try {
            return !java.awt.GraphicsEnvironment.isHeadless() && java.awt.Toolkit.getDefaultToolkit().getScreenResolution() > 96;
        } catch (java.awt.HeadlessException e) {
            return false;
        }
    }
    public StringMap getValues() {
        return this.values;
    }
    public boolean isFresh() {
        return this.fresh;
    }
    public boolean isStrict() {
        return this.strict;
    }
    public void setDone(final boolean value) {
        this.done = value;
    }
    public boolean isDone() {
        return this.done;
    }
}
