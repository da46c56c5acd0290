/*
 * Turns a parsed markup tree into a render-model tree, and separately flattens the same tree to
 * plain text. renderDocument sets up a text-style stack and an element stack with a RootNode at
 * the bottom, then renderNode walks each element depth-first. For each element, the inline style
 * attribute is parsed into the context's property map, and font properties push a style frame.
 * Then the tag's Handler from tagHandlers runs, and applyCssStyles merges the CSS into the current
 * frame and also into any element the handler pushed. Text children become TextNode objects under
 * the current element, carrying the decorations held on tagStack, and every element and frame a
 * node pushed is popped after its children. The static helpers style table cells and rebuild style
 * text for them, and renderText gathers plain text with newlines for block tags.
 */
package app.html.tree;

import java.util.Set;

import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ShapeStyle;
import oz.util.TextBuffer;
import oz.html.render.model.BorderStyle;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;
import oz.html.render.model.RootNode;
import oz.html.render.model.Table;
import markup.tree.Node;
import markup.tree.ParserRule;
import markup.tree.TextNode;

/**
 * Lays out parsed HTML elements into render model nodes by running per-tag handlers and inline CSS styles; also extracts plain text from elements.
 */
public class LayoutUtil {
    /**
     * Keys are the upper-case tag names written in buildTagHandlers; both walks look them up with
     * the tag name exactly as the parser returned it, so a tag in any other case finds no handler.
     */
    private static final StringMap tagHandlers;
    /**
     * Stack of render-model containers whose top receives new text and line-break nodes;
     * renderDocument replaces it with a fresh stack holding only the root.
     */
    private ElementStack builder = new ElementStack();
    /**
     * Created from the caller's decoration in renderDocument; renderNode reads it directly, so it
     * can only run after that call.
     */
    private TextStyleStack context;
    private StringMap cssProps = new StringMap();
    /**
     * Tags whose whole subtree both walks skip; keys are lower-case and only their presence is
     * checked.
     */
    private static final StringMap hiddenTags = new StringMap();
    /**
     * Tag of the most recently laid out element, skipping empty names and FONT; renderDocument
     * resets it to a begin marker. It is set before and again after each element's children, so
     * once a child returns it names that child.
     */
    private String lastTag = "";
    /**
     * Decorations with an extra value, held only while their element's children are laid out;
     * every text node created meanwhile gets each entry added as a child, outermost first.
     */
    private ObjectList tagStack = new ObjectList(CellDecoration.class);
    private ShapeStyle shape;
    /**
     * Copied into every RenderContext when it is created, together with inList below.
     */
    private boolean inPre = false;
    private boolean inList = false;
    /**
     * When true, BR elements that run up to the end of the root's children produce nothing; when
     * false, each of them becomes a plain LineBreakElement without running the BR handler.
     */
    private boolean collapseBr = true;
    /**
     * Given to the RootNode built by renderDocument, so it must be set before that call.
     */
    public int depth = -1;

    /**
     * The names isBlockTag compares against, filled in the static block.
     */
    private static final String[] listTags;
    private static final Handler paragraphHandler;
    private static final Handler lineBreakHandler;
    private static final Handler boldHandler;
    private static final Handler italicHandler;
    private static final Handler underlineHandler;
    private static final Handler strikeHandler;
    private static final Handler fontHandler;
    private static final Handler tableHandler;
    private static final Handler tableRowHandler;
    private static final Handler tableCellHandler;
    private static final Handler tableHeaderHandler;
    private static final Handler colgroupHandler;
    private static final Handler colHandler;
    static final String[] bulletChars;
    private static final Handler divHandler;
    private static final Handler ulHandler;
    private static final Handler olHandler;
    private static final Handler liHandler;
    private static final Handler dlHandler;
    private static final Handler dtHandler;
    private static final Handler ddHandler;
    private static final Handler supHandler;
    private static final Handler subHandler;
    private static final Handler imgHandler;
    private static final Handler spanHandler;

    /** Text settings of the shape being laid out: character set, word wrap, shrink to fit, clip. */
    public int charset;
    private boolean wrap, shrink, clip;

    public void setWrap(boolean value) { wrap = value; }
    public void setShrink(boolean value) { shrink = value; }
    public void setClip(boolean value) { clip = value; }
    public boolean isWrap() { return wrap; }
    public boolean isShrink() { return shrink; }
    public boolean isClip() { return clip; }

    public void setShape(ShapeStyle newShape) {
        this.shape = newShape;
    }

    public ShapeStyle getShape() {
        return shape;
    }

    public void setInPre(boolean value) {
        this.inPre = value;
    }

    public void setInList(boolean value) {
        this.inList = value;
    }

    public void setCollapseBr(boolean value) {
        this.collapseBr = value;
    }

    public String getLastTag() {
        return lastTag;
    }

    /** Lays out a whole HTML document into a RootNode, starting from the given decoration. */
    public RootNode renderDocument(ParserRule rule, CellDecoration decoration) {
        // Start marker, so that the first handler reading getLastTag sees no real element name.
        lastTag = "__HTML_BEGIN__";
        context = new TextStyleStack(decoration);
        RootNode root = new RootNode(context.current());
        root.setDepth(depth);
        // The root stays at the bottom of this stack; the return below reads bottomElement, which
        // is this root.
        builder = new ElementStack();
        builder.pushElement(root);
        try {
            // Only this top-level call passes checkBr as true, so BR collapsing applies just to
            // the document element's direct children; every deeper call passes false.
            renderNode(rule, null, null, true);
        } catch (Exception e1) {
            // Any exception stops the walk; the returned stack-trace array is discarded and the
            // tree built so far is still returned.
            e1.getStackTrace();
        }
        return (RootNode) builder.bottomElement();
    }

    public StringMap getCssProps() {
        return cssProps;
    }

    /**
     * Lays out one element and its children, running its tag handler and inline styles.
     *
     * @param rule       the element to lay out
     * @param parent     the preceding sibling node, or null
     * @param nextSibling the following sibling node
     * @param checkBr    whether runs of adjacent line breaks should collapse
     */
    private void renderNode(ParserRule rule, Node parent, Node nextSibling, boolean checkBr) {
        // The context captures the current stacks and the inPre and inList flags; handlers push
        // elements and style frames through it, and its counts drive the pops at the end of this
        // method.
        RenderContext ctx = new RenderContext(this, rule, parent, nextSibling, context, builder, inPre, inList);
        ParserRule prevElement = null;
        String tag = rule.getTagName();
        ParserRule parentElement = null;
        if (parent != null && parent.isElement()) {
            parentElement = (ParserRule) parent;
        }
        // Set to 1 for a hidden tag, which skips every child of the element.
        int skipContent = 0;
        // Order matters: CSS is parsed first so applyFontFlags and the handler can see it, and
        // applyCssStyles runs after the handler so its values land in whatever frame or element
        // the handler created.
        applyStyleAttr(ctx);
        ctx.setDone(false);
        // Taken before the handler runs; if the count has grown afterwards, the handler pushed an
        // element and the CSS below is copied onto it too.
        int countBefore = ctx.getElementCount();
        applyFontFlags(ctx);
        if (tagHandlers.containsKey(tag)) {
            ((Handler) tagHandlers.get(rule.getTagName())).handle(ctx);
        } else {
            // For a tag with no handler, the first child sees this node's preceding sibling as its
            // predecessor, as if the wrapper were absent; under a handled tag the first child sees
            // null.
            prevElement = parentElement;
            // Lower-cased only for the hiddenTags lookup, but the lower-case name is also what
            // setTitle and lastTag receive below.
            tag = tag.toLowerCase();
            if (tag.length() > 0 && hiddenTags.containsKey(tag)) {
                skipContent = 1;
            }
        }
        if (countBefore < ctx.getElementCount()) {
            ctx.setDone(true);
        }
        applyCssStyles(ctx);
        // The frame is titled with the tag name; when done is set, the decoration of the pushed
        // element gets the same title.
        ctx.getStyleStack().current().setTitle(tag);
        if (ctx.isDone()) {
            ctx.getElementStack().current().getContext().setTitle(tag);
        }
        if (skipContent == 0) {
            // FONT and nameless elements leave lastTag alone, so a FONT wrapper is transparent to
            // handlers that read it.
            if (!tag.equals("") && !tag.equals("FONT")) {
                lastTag = tag;
            }
            Object unused = null;
            for (int index = 0; index < rule.getChildNodes().size(); index++) {
                Object child = rule.getChildNodes().get(index);
                Node following = null;
                // following is the next sibling of child, or null when child is last; it becomes
                // the child's nextSibling argument.
                if (rule.getChildNodes().length() > index + 1) {
                    following = (Node) rule.getChildNodes().get(index + 1);
                }
                if (child instanceof TextNode) {
                    String text = ((TextNode) child).getText();
                    // Empty text makes no node and leaves prevElement unchanged.
                    if (text.length() > 0) {
                        oz.html.render.model.TextNode textNode = new oz.html.render.model.TextNode(text, context.current());
                        for (int k = 0; k < tagStack.size(); k++) {
                            textNode.getChildren().add(tagStack.get(k));
                        }
                        builder.current().addChild(textNode);
                        // The session's text marker stands in as the predecessor of the next
                        // element child, so handlers can tell that text came before them.
                        prevElement = SessionState.current().textMarker;
                    }
                }
                if (child instanceof ParserRule) {
                    // Trace for children [text, BR, BR]: the BR at index 1 looks ahead and meets
                    // only BR before the end, and the last BR is last, so neither runs its
                    // handler; with collapseBr false each of them instead adds one plain
                    // LineBreakElement. A BR followed, after any number of further BRs, by text or
                    // a non-BR element runs its handler normally.
                    if (checkBr && ((ParserRule) child).getTagName().equals("BR")) {
                        if (index != rule.getChildNodes().length() - 1) {
                            int ahead = 1;
                            while (true) {
                                // Every remaining child was a BR and the end has been reached, so
                                // this BR is dropped.
                                if (rule.getChildNodes().length() <= index + ahead) {
                                    break;
                                }
                                Object nextChild = rule.getChildNodes().get(index + ahead++);
                                if (!(nextChild instanceof ParserRule)) {
                                    renderNode((ParserRule) child, prevElement, nextSibling, false);
                                    break;
                                }
                                if (!((ParserRule) nextChild).getTagName().equals("BR")) {
                                    renderNode((ParserRule) child, prevElement, nextSibling, false);
                                    break;
                                }
                                // True only on the step that has just read the final child, so a
                                // trailing run adds exactly one plain break for this BR.
                                if (!collapseBr && rule.getChildNodes().length() == index + ahead) {
                                    LineBreakElement lineBreak = new LineBreakElement(context.current(), false);
                                    lineBreak.setTagName("BR");
                                    builder.current().addChild(lineBreak);
                                }
                            }
                        } else if (!collapseBr && prevElement != null && prevElement.getTagName().equals("BR")) {
                            LineBreakElement lineBreak = new LineBreakElement(context.current(), false);
                            lineBreak.setTagName("BR");
                            builder.current().addChild(lineBreak);
                        }
                    } else {
                        CellDecoration decoration = context.current();
                        // A decoration with an extra value sits on tagStack only while this
                        // child's subtree is laid out; removeAt then drops that same last entry.
                        if (decoration.hasExtra()) {
                            tagStack.push(decoration);
                            renderNode((ParserRule) child, prevElement, following, false);
                            tagStack.removeAt(tagStack.size() - 1);
                        } else {
                            renderNode((ParserRule) child, prevElement, following, false);
                        }
                    }
                    // Every element child becomes the predecessor of the next child, including a
                    // BR that was dropped.
                    prevElement = (ParserRule) child;
                }
            }
        }
        // One pop per element this node pushed, then one per style frame, returning both stacks
        // to their depth before this node.
        for (int i = 0; i < ctx.getElementCount(); i++) {
            builder.pop();
        }
        for (int i = 0; i < ctx.getStackLevel(); i++) {
            context.pop();
        }
        // Set again after the children so that, once this call returns, lastTag names this element
        // rather than its last descendant.
        if (!tag.equals("") && !tag.equals("FONT")) {
            lastTag = tag;
        }
    }

    /**
     * Appends the plain text of an element and its children, with line breaks for block tags and spaces between cells.
     *
     * @param buffer     the text buffer to append into
     * @param rule       the element node under inspection
     * @param parent     the preceding sibling node, or null
     * @param nextSibling the following sibling node
     * @param checkBr    whether runs of adjacent line breaks should collapse
     */
    public static void renderText(TextBuffer buffer, ParserRule rule, Node parent, Node nextSibling, boolean checkBr) {
        ParserRule prevElement = null;
        String tag = rule.getTagName();
        ParserRule parentElement = null;
        if (parent != null && parent.isElement()) {
            parentElement = (ParserRule) parent;
        }
        int skipContent = 0;
        // Same hidden-tag rule as renderNode; handled tags keep their upper-case name, which the
        // block checks below depend on.
        if (!tagHandlers.containsKey(tag)) {
            prevElement = parentElement;
            tag = tag.toLowerCase();
            if (tag.length() > 0 && hiddenTags.containsKey(tag)) {
                skipContent = 1;
            }
        }
        if (skipContent == 0) {
            // A block tag starts a new line unless nothing has been written yet, so the text never
            // begins with a newline; <P>a</P><P>b</P> gives "a\nb".
            if (tag.equals("BR") || tag.equals("DIV") || tag.equals("P") || tag.equals("UL") || tag.equals("OL") || tag.equals("LI") || tag.equals("DL") || tag.equals("TR")) {
                if (buffer.getLength() > 0) {
                    buffer.appendChar('\n');
                }
            } else if ((tag.equals("TH") || tag.equals("TD")) && buffer.getLength() > 0) {
                buffer.appendChar(' ');
            }
            Object unused = null;
            for (int index = 0; index < rule.getChildNodes().size(); index++) {
                Object child = rule.getChildNodes().get(index);
                Node following = null;
                if (rule.getChildNodes().length() > index + 1) {
                    following = (Node) rule.getChildNodes().get(index + 1);
                }
                if (child instanceof TextNode) {
                    String text = ((TextNode) child).getText();
                    // Text is appended exactly as the parser gave it; whitespace is not collapsed
                    // here.
                    if (text.length() > 0) {
                        buffer.append(text);
                        prevElement = SessionState.current().textMarker;
                    }
                }
                if (child instanceof ParserRule) {
                    childDone:
                    {
                        // Same BR rule as renderNode but with no plain-break fallback: a BR is
                        // written only if text or a non-BR element follows it among the siblings,
                        // so trailing BRs add no newlines.
                        if (checkBr && ((ParserRule) child).getTagName().equals("BR")) {
                            if (index != rule.getChildNodes().length() - 1) {
                                int ahead = 1;
                                Object nextChild;
                                do {
                                    if (rule.getChildNodes().length() <= index + ahead) {
                                        // Leaves the labelled block, so nothing is written for
                                        // this BR.
                                        break childDone;
                                    }
                                    nextChild = rule.getChildNodes().get(index + ahead++);
                                    if (!(nextChild instanceof ParserRule)) {
                                        renderText(buffer, (ParserRule) child, prevElement, nextSibling, false);
                                        break childDone;
                                    }
                                } while (((ParserRule) nextChild).getTagName().equals("BR"));
                                // Reached when the look-ahead stops at a non-BR element.
                                renderText(buffer, (ParserRule) child, prevElement, nextSibling, false);
                            }
                        } else {
                            renderText(buffer, (ParserRule) child, prevElement, following, false);
                        }
                    }
                    prevElement = (ParserRule) child;
                }
            }
        }
    }

    /** True for list elements (OL, UL, LI, DL, DD, DT). */
    public static boolean isBlockTag(ParserRule rule) {
        // A null element gives false; matching is case-sensitive against the upper-case names in
        // listTags.
        if (rule == null) {
            return false;
        }
        for (int index = 0; index < listTags.length; index++) {
            if (listTags[index].equals(rule.getTagName())) {
                return true;
            }
        }
        return false;
    }

    /** Parses an inline `style="..."` attribute into the element's CSS property map. */
    private static void applyStyleAttr(RenderContext ctx) {
        // Each parsed declaration is put into the context's property map in order; applyFontFlags,
        // the handler, applyCssStyles and the cell helpers all read that same map.
        String style = (String) ctx.getBox().getAttributes().get("style");
        if (OZ.isNullOrEmptyText(style)) {
            return;
        }
        StringMap values = ctx.getValues();
        DeclarationParser parser = new DeclarationParser(style);
        while (parser.next()) {
            values.put(parser.getProperty(), parser.getValue());
        }
    }

    /** Rebuilds the `style="..."` attribute from those declarations whose properties are still in the element's CSS property map. */
    static String buildLabel(RenderContext ctx) {
        // Walks the original attribute, not the map, so declarations keep their written order, and
        // a property removed from the map is left out. Double quotes in values become single
        // quotes, and a missing or empty attribute gives "". Example: style
        // "width:50%;color:\"red\"" with width removed gives color:'red'.
        String style = (String) ctx.getBox().getAttributes().get("style");
        if (!OZ.isNullOrEmptyText(style)) {
            StringMap values = ctx.getValues();
            TextBuffer buffer = new TextBuffer();
            DeclarationParser parser = new DeclarationParser(style);
            while (parser.next()) {
                String property = parser.getProperty();
                if (values.containsKey(property)) {
                    // Semicolons go only between declarations; there is none at the end.
                    if (buffer.getLength() > 0) {
                        buffer.appendChar(';');
                    }
                    buffer.append(property);
                    buffer.appendChar(':');
                    String unusedValue = "";
                    buffer.append(OZ.replaceText(parser.getValue(), "\"", "'"));
                }
            }
            return buffer.toString();
        }
        return "";
    }

    /** Pushes a text-style frame when font-related CSS properties are present on the element. */
    private static void applyFontFlags(RenderContext ctx) {
        // The six properties checked below are those applyCssStyles writes into the style frame;
        // pushing a frame first keeps those changes local to this element, because renderNode pops
        // it after the children.
        StringMap values = ctx.getValues();
        if (values.size() == 0) {
            return;
        }
        if (values.containsKey("font-family") || values.containsKey("font-size") || values.containsKey("color") || values.containsKey("line-height") || values.containsKey("font-weight") || values.containsKey("background-color")) {
            ctx.pushStyle();
        }
    }

    /**
     * Walks the CSS property map and merges each known property into the active style and current element.
     *
     * @param ctx the current render context
     */
    private static void applyCssStyles(RenderContext ctx) {
        double scale;
        StringMap values = ctx.getValues();
        if (values.size() == 0) {
            return;
        }
        // Set by renderNode when the handler pushed an element; font-size and font-weight are then
        // also copied onto that element.
        boolean done = ctx.isDone();
        for (String name : (Set<String>) values.keySet()) {
            String value = (String) values.get(name);
            if (OZ.compareIgnoreCase(name, "font-size") == 0) {
                Boolean unresolved = false;
                // Keyword sizes choose a scale from one table when the context is fresh and
                // another otherwise, with a third column for strict only at the two smallest
                // sizes.
                scale = 1.0d;
                String lower = value.toLowerCase();
                if (lower.equals("xx-small")) {
                    if (ctx.isFresh()) {
                        scale = 5.333333333333333d;
                    } else if (ctx.isStrict()) {
                        scale = 10.0d;
                    } else {
                        scale = 9.0d;
                    }
                } else if (lower.equals("x-small")) {
                    if (ctx.isFresh()) {
                        scale = 10.666666666666666d;
                    } else if (ctx.isStrict()) {
                        scale = 14.0d;
                    } else {
                        scale = 13.0d;
                    }
                } else if (lower.equals("small")) {
                    if (ctx.isFresh()) {
                        scale = 16.0d;
                    } else {
                        scale = 16.0d;
                    }
                } else if (lower.equals("medium")) {
                    if (ctx.isFresh()) {
                        scale = 21.333333333333332d;
                    } else {
                        scale = 18.0d;
                    }
                } else if (lower.equals("large")) {
                    if (ctx.isFresh()) {
                        scale = 26.666666666666668d;
                    } else {
                        scale = 24.0d;
                    }
                } else if (lower.equals("x-large")) {
                    if (ctx.isFresh()) {
                        scale = 32.0d;
                    } else {
                        scale = 32.0d;
                    }
                } else if (lower.equals("xx-large")) {
                    if (ctx.isFresh()) {
                        scale = 37.333333333333336d;
                    } else {
                        scale = 48.0d;
                    }
                } else {
                    unresolved = true;
                }
                if (unresolved) {
                    // A non-keyword goes through parsePoints; a result of zero or less leaves the
                    // line height unchanged, and a positive one is truncated to an int.
                    double points = HtmlValues.parsePoints(value);
                    if (points > 0.0d) {
                        ctx.getStyleStack().current().setLineHeight((int) points);
                    }
                } else {
                    // The bottom frame's size is scaled by scale/16 and rounded; with a bottom
                    // size of 12 and x-large (32 in both branches), 12 × 32 / 16 gives 24.
                    ctx.getStyleStack().current().setLineHeight((int) OZ.roundToLong(ctx.getStyleStack().bottom().getSize() * (scale / 16.0d)));
                }
                if (done) {
                    ctx.getElementStack().current().getContext().setLineHeight(ctx.getStyleStack().current().getLineHeightValue());
                }
            } else if (OZ.compareIgnoreCase(name, "font-family") == 0) {
                // Only the first family of a list is kept, cut at the first comma (character 44),
                // then quotes are removed and the name trimmed: "'Arial', sans-serif" becomes
                // Arial.
                int commaIndex = value.indexOf(44);
                if (commaIndex >= 0) {
                    value = value.substring(0, commaIndex);
                }
                String family = OZ.trim2(OZ.replaceText(OZ.replaceText(value, "'", ""), "\"", ""));
                if (!OZ.isNullOrEmptyText(family)) {
                    ctx.getStyleStack().current().setText(family);
                }
            } else if (OZ.compareIgnoreCase(name, "color") == 0) {
                String color = OZ.trim2(value);
                if (!OZ.isNullOrEmptyText(color)) {
                    int unusedIndex = -1;
                    String lowerColor = color.toLowerCase();
                    int rgbIndex = lowerColor.indexOf("rgb");
                    int rgbValue;
                    if (rgbIndex >= 0) {
                        // For rgb(...) the text between "rgb(" and the final character is passed
                        // on, so "rgb(255,0,0)" passes "255,0,0"; any other value goes to
                        // parseColor.
                        rgbValue = BaseCanvas.parseHexColor(lowerColor.substring(rgbIndex + 4, lowerColor.length() - 1));
                    } else {
                        rgbValue = HtmlValues.parseColor(lowerColor);
                    }
                    ctx.getStyleStack().current().setFixed(rgbValue);
                }
            } else if (OZ.compareIgnoreCase(name, "line-height") == 0) {
                String lineHeight = OZ.trim2(value);
                // A value ending in a digit, such as "1.5", is read as a plain number and passed
                // with true; otherwise only a value whose sizeKind is 2 is used, passed with
                // false, and anything else is ignored.
                if (!OZ.isNullOrEmptyText(lineHeight) && Character.isDigit(lineHeight.charAt(lineHeight.length() - 1))) {
                    ctx.getStyleStack().current().setScale(OZ.parseDoubleLenient(lineHeight), true);
                } else if (HtmlValues.sizeKind(lineHeight) == 2) {
                    ctx.getStyleStack().current().setScale(HtmlValues.parsePoints(lineHeight), false);
                }
            } else if (OZ.compareIgnoreCase(name, "text-align") == 0) {
                // An alignment already set on the element (non-zero), for example by its handler,
                // wins over CSS text-align.
                if (ctx.getElementStack().current().getAlignment() == 0) {
                    ctx.getElementStack().current().setAlignment(HtmlValues.parseTextAlign(value));
                }
            } else if (OZ.compareIgnoreCase(name, "font-weight") == 0) {
                // Only the word bold, in any case, turns bold on; every other value, numeric
                // weights included, turns it off.
                boolean bold = OZ.compareIgnoreCase(OZ.trim2(value), "bold") == 0;
                ctx.getStyleStack().current().setBold(bold);
                if (done) {
                    ctx.getElementStack().current().getContext().setBold(bold);
                }
            } else if (OZ.compareIgnoreCase(name, "background-color") == 0) {
                String color = OZ.trim2(value);
                if (!OZ.isNullOrEmptyText(color)) {
                    int unusedIndex = -1;
                    String lowerColor = color.toLowerCase();
                    int rgbIndex = lowerColor.indexOf("rgb");
                    int rgbValue;
                    if (rgbIndex >= 0) {
                        rgbValue = BaseCanvas.parseHexColor(lowerColor.substring(rgbIndex + 4, lowerColor.length() - 1));
                    } else {
                        rgbValue = HtmlValues.parseColor(lowerColor);
                    }
                    String tagName = ctx.getBox().getTagName();
                    // Only on FONT or SPAN does the colour become the frame's extra value;
                    // renderNode pushes the current decoration onto tagStack before each child
                    // when hasExtra reports true.
                    if (tagName.equals("FONT") || tagName.equals("SPAN")) {
                        ctx.getStyleStack().current().setExtra(rgbValue);
                    }
                }
            }
        }
    }

    /**
     * Styles one table cell from its attributes and CSS: alignment, size, row and column spans, colors, borders, vertical-align, background and the four per-side spacing values.
     *
     * @param ctx   the current render context
     * @param table the table whose spacing and border color cells inherit
     * @param style the cell style to apply attributes and CSS onto
     */
    /**
     * Alignment of a block element: CSS text-align, else its align attribute, else the alignment of
     * the element it is placed in.
     */
    static int alignmentOf(RenderContext ctx) {
        // The attribute is read first and CSS text-align replaces it; an empty CSS value therefore
        // falls back to the enclosing element's alignment and not to the attribute.
        String align = (String) ctx.getBox().getAttributes().get("align");
        if (ctx.getValues().containsKey("text-align")) {
            align = (String) ctx.getValues().get("text-align");
        }
        if (!OZ.isNullOrEmptyText(align)) {
            return HtmlValues.parseTextAlign(OZ.trim2(align));
        }
        return ctx.getElementStack().current().getAlignment();
    }

    /** Styles a new cell and makes its container the element the cell's content goes into. */
    static void selectCell(RenderContext ctx, Table table, BorderStyle style) {
        // applyCellStyle already pushes the container; this call then pushes style.getElement(),
        // which applyCellStyle set to that same container.
        applyCellStyle(ctx, table, style);
        ctx.pushElement(style.getElement());
    }

    /**
     * Builds the cell container from the current style frame and fills the BorderStyle. Attributes
     * are applied first and matching CSS then replaces them for width, height, vertical-align,
     * text-align and background; the container is pushed midway so later content goes into it.
     */
    static void applyCellStyle(RenderContext ctx, Table table, BorderStyle style) {
        ContainerNode container = new ContainerNode(ctx.getStyleStack().current());
        style.setElement(container);
        // The align attribute sets both the cell's offset and the container's alignment; CSS
        // text-align further down can replace both.
        String align = OZ.trim2((String) ctx.getBox().getAttributes().get("align"));
        style.setOffset(HtmlValues.parseTextAlign(align));
        container.setAlignment(HtmlValues.parseTextAlign(align));
        String valign = OZ.trim2((String) ctx.getBox().getAttributes().get("valign"));
        style.setIndent(HtmlValues.parseVerticalAlign(valign));
        String width = OZ.trim2((String) ctx.getBox().getAttributes().get("width"));
        if (!OZ.isNullOrEmptyText(width)) {
            // The same text supplies the number through parseLength and the unit code through
            // sizeKind.
            style.setWidthWithUnit(HtmlValues.parseLength(width), HtmlValues.sizeKind(width));
        }
        if (ctx.getValues().containsKey("width")) {
            String width2 = OZ.trim2((String) ctx.getValues().get("width"));
            if (!OZ.isNullOrEmptyText(width2)) {
                style.setWidthWithUnit(HtmlValues.parseLength(width2), HtmlValues.sizeKind(width2));
            }
            // Removed so the value is not written out again by buildLabel below.
            ctx.getValues().remove("width");
        }
        String height = OZ.trim2((String) ctx.getBox().getAttributes().get("height"));
        if (!OZ.isNullOrEmptyText(height)) {
            style.setHeightWithUnit(HtmlValues.parseLength(height), HtmlValues.sizeKind(height));
        }
        if (ctx.getValues().containsKey("height")) {
            String height2 = OZ.trim2((String) ctx.getValues().get("height"));
            if (!OZ.isNullOrEmptyText(height2)) {
                style.setHeightWithUnit(HtmlValues.parseLength(height2), HtmlValues.sizeKind(height2));
            }
            // Removed for the same reason as width, so buildLabel leaves it out.
            ctx.getValues().remove("height");
        }
        // rowspan and colspan are parsed leniently and truncated, so "2.7" becomes 2.
        style.setRowSpan((int) OZ.parseDoubleLenient(OZ.trim2((String) ctx.getBox().getAttributes().get("rowspan"))));
        style.setColSpan((int) OZ.parseDoubleLenient(OZ.trim2((String) ctx.getBox().getAttributes().get("colspan"))));
        // The bgcolor attribute is stored through setZIndex; a CSS background or background-color
        // below replaces it.
        String bgColor = OZ.trim2((String) ctx.getBox().getAttributes().get("bgcolor"));
        if (bgColor != null && !OZ.isNullOrEmpty(bgColor)) {
            style.setZIndex(HtmlValues.parseColor(bgColor));
        }
        String borderColorAttr = OZ.trim2((String) ctx.getBox().getAttributes().get("bordercolor"));
        // Each of these three border colours falls back to the table's getBorderStyle when its
        // attribute is absent.
        style.setTopColor(OZ.isNullOrEmpty(borderColorAttr) ? table.getBorderStyle() : HtmlValues.parseColor(borderColorAttr));
        String borderColorLight = OZ.trim2((String) ctx.getBox().getAttributes().get("bordercolorlight"));
        style.setBottomColor(OZ.isNullOrEmptyText(borderColorLight) ? table.getBorderStyle() : HtmlValues.parseColor(borderColorLight));
        String borderColorDark = OZ.trim2((String) ctx.getBox().getAttributes().get("bordercolordark"));
        style.setLeftColor(OZ.isNullOrEmptyText(borderColorDark) ? table.getBorderStyle() : HtmlValues.parseColor(borderColorDark));
        ctx.pushElement(container);
        // borderFlag records that any border property is present; sideFlag records any border
        // property other than the width-only ones.
        int borderFlag = 0;
        int sideFlag = 0;
        String border = "";
        if (ctx.getValues().containsKey("border")) {
            border = (String) ctx.getValues().get("border");
            borderFlag = 1;
            sideFlag = 1;
        }
        String leftBorder = "";
        if (ctx.getValues().containsKey("border-left")) {
            leftBorder = (String) ctx.getValues().get("border-left");
            borderFlag = 1;
            sideFlag = 1;
        }
        String topBorder = "";
        if (ctx.getValues().containsKey("border-top")) {
            topBorder = (String) ctx.getValues().get("border-top");
            borderFlag = 1;
            sideFlag = 1;
        }
        String rightBorder = "";
        if (ctx.getValues().containsKey("border-right")) {
            rightBorder = (String) ctx.getValues().get("border-right");
            borderFlag = 1;
            sideFlag = 1;
        }
        String bottomBorder = "";
        if (ctx.getValues().containsKey("border-bottom")) {
            bottomBorder = (String) ctx.getValues().get("border-bottom");
            borderFlag = 1;
            sideFlag = 1;
        }
        String borderWidths = "";
        if (ctx.getValues().containsKey("border-width")) {
            borderWidths = (String) ctx.getValues().get("border-width");
            borderFlag = 1;
        }
        String leftWidth = "";
        if (ctx.getValues().containsKey("border-left-width")) {
            leftWidth = (String) ctx.getValues().get("border-left-width");
            borderFlag = 1;
        }
        String rightWidth = "";
        if (ctx.getValues().containsKey("border-right-width")) {
            rightWidth = (String) ctx.getValues().get("border-right-width");
            borderFlag = 1;
        }
        String topWidth = "";
        if (ctx.getValues().containsKey("border-top-width")) {
            topWidth = (String) ctx.getValues().get("border-top-width");
            borderFlag = 1;
        }
        String bottomWidth = "";
        if (ctx.getValues().containsKey("border-bottom-width")) {
            bottomWidth = (String) ctx.getValues().get("border-bottom-width");
            borderFlag = 1;
        }
        String borderStyles = "";
        if (ctx.getValues().containsKey("border-style")) {
            borderStyles = (String) ctx.getValues().get("border-style");
            borderFlag = 1;
            sideFlag = 1;
        }
        String leftStyle = "";
        if (ctx.getValues().containsKey("border-left-style")) {
            leftStyle = (String) ctx.getValues().get("border-left-style");
            borderFlag = 1;
            sideFlag = 1;
        }
        String rightStyle = "";
        if (ctx.getValues().containsKey("border-right-style")) {
            rightStyle = (String) ctx.getValues().get("border-right-style");
            borderFlag = 1;
            sideFlag = 1;
        }
        String topStyle = "";
        if (ctx.getValues().containsKey("border-top-style")) {
            topStyle = (String) ctx.getValues().get("border-top-style");
            borderFlag = 1;
            sideFlag = 1;
        }
        String bottomStyle = "";
        if (ctx.getValues().containsKey("border-bottom-style")) {
            bottomStyle = (String) ctx.getValues().get("border-bottom-style");
            borderFlag = 1;
            sideFlag = 1;
        }
        String borderColors = "";
        if (ctx.getValues().containsKey("border-color")) {
            borderColors = (String) ctx.getValues().get("border-color");
            borderFlag = 1;
            sideFlag = 1;
        }
        String leftColor = "";
        if (ctx.getValues().containsKey("border-left-color")) {
            leftColor = (String) ctx.getValues().get("border-left-color");
            borderFlag = 1;
            sideFlag = 1;
        }
        String rightColor = "";
        if (ctx.getValues().containsKey("border-right-color")) {
            rightColor = (String) ctx.getValues().get("border-right-color");
            borderFlag = 1;
            sideFlag = 1;
        }
        String topColor = "";
        if (ctx.getValues().containsKey("border-top-color")) {
            topColor = (String) ctx.getValues().get("border-top-color");
            borderFlag = 1;
            sideFlag = 1;
        }
        String bottomColor = "";
        if (ctx.getValues().containsKey("border-bottom-color")) {
            bottomColor = (String) ctx.getValues().get("border-bottom-color");
            borderFlag = 1;
            sideFlag = 1;
        }
        if (borderFlag != 0) {
            // With zero cell spacing and a border property other than width-only ones, every side
            // is first reset to style none and width 3.0 before the CSS values are applied.
            if (sideFlag != 0 && table.getCellSpacing() == 0.0d) {
                style.parseBorder("none", 4, 6);
                style.setAllWidths(3.0d);
            }
            // The second argument follows the property's side (0 top, 1 right, 2 bottom, 3 left, 4
            // for the unsided property) and the third its part (4 shorthand, 5 width, 6 style, 7
            // color). Within each part the all-sides call comes before the per-side calls, and the
            // parts run in this order; absent properties pass "".
            style.parseBorder(border, 4, 4);
            style.parseBorder(leftBorder, 3, 4);
            style.parseBorder(rightBorder, 1, 4);
            style.parseBorder(topBorder, 0, 4);
            style.parseBorder(bottomBorder, 2, 4);
            style.parseBorder(borderWidths, 4, 5);
            style.parseBorder(leftWidth, 3, 5);
            style.parseBorder(rightWidth, 1, 5);
            style.parseBorder(topWidth, 0, 5);
            style.parseBorder(bottomWidth, 2, 5);
            style.parseBorder(borderStyles, 4, 6);
            style.parseBorder(leftStyle, 3, 6);
            style.parseBorder(rightStyle, 1, 6);
            style.parseBorder(topStyle, 0, 6);
            style.parseBorder(bottomStyle, 2, 6);
            style.parseBorder(borderColors, 4, 7);
            style.parseBorder(leftColor, 3, 7);
            style.parseBorder(rightColor, 1, 7);
            style.parseBorder(topColor, 0, 7);
            style.parseBorder(bottomColor, 2, 7);
        } else if (table.getCellSpacing() == 0.0d) {
            // No border CSS and zero cell spacing: all widths become 0.
            style.setAllWidths(0.0d);
        }
        if (ctx.getValues().containsKey("vertical-align")) {
            style.setIndent(HtmlValues.parseVerticalAlign((String) ctx.getValues().get("vertical-align")));
        }
        if (ctx.getValues().containsKey("text-align")) {
            String textAlign = (String) ctx.getValues().get("text-align");
            style.setOffset(HtmlValues.parseTextAlign(textAlign));
            container.setAlignment(HtmlValues.parseTextAlign(textAlign));
        }
        // background-color is preferred when both are present; the values none and transparent
        // leave any bgcolor value in place.
        if (ctx.getValues().containsKey("background-color") || ctx.getValues().containsKey("background")) {
            String background = ctx.getValues().get("background-color") != null ? (String) ctx.getValues().get("background-color") : (String) ctx.getValues().get("background");
            if (OZ.compareIgnoreCase(background, "none") != 0 && OZ.compareIgnoreCase(background, "transparent") != 0) {
                if (HtmlValues.isColor(background)) {
                    style.setZIndex(HtmlValues.parseColor(background));
                } else {
                    // Values that isColor rejects get the same rgb handling as in applyCssStyles:
                    // "rgb(0,128,0)" passes "0,128,0", and anything else goes to parseColor.
                    String trimmed = background.trim();
                    if (!OZ.isNullOrEmptyText(trimmed)) {
                        String lower = trimmed.toLowerCase();
                        int rgbIndex = lower.indexOf("rgb");
                        int rgb;
                        if (rgbIndex >= 0) {
                            rgb = BaseCanvas.parseHexColor(lower.substring(rgbIndex + 4, lower.length() - 1));
                        } else {
                            rgb = HtmlValues.parseColor(lower);
                        }
                        style.setZIndex(rgb);
                    }
                }
            }
        }
        // Must follow the width and height removals above, so those properties are left out of the
        // rebuilt style text.
        style.setStyleText(buildLabel(ctx));
        // The four spacing values go to setRadius with index 0 for top, 1 right, 2 bottom and 3
        // left; empty ones are skipped.
        InlineBoxSpacing spacing = new InlineBoxSpacing(ctx.getValues());
        if (!OZ.isNullOrEmpty(spacing.top)) {
            style.setRadius(HtmlValues.parsePoints(spacing.top), 0);
        }
        if (!OZ.isNullOrEmpty(spacing.right)) {
            style.setRadius(HtmlValues.parsePoints(spacing.right), 1);
        }
        if (!OZ.isNullOrEmpty(spacing.bottom)) {
            style.setRadius(HtmlValues.parsePoints(spacing.bottom), 2);
        }
        if (!OZ.isNullOrEmpty(spacing.left)) {
            style.setRadius(HtmlValues.parsePoints(spacing.left), 3);
        }
    }

    /** Counts how many ancestors (including the node itself) carry a given tag name. */
    static int countTags(ParserRule rule, String tag) {
        int count = 0;
        // Walks parent links up to null, comparing names case-sensitively; a TD inside two nested
        // TABLE elements gives 2 for "TABLE".
        for (ParserRule node = rule; node != null; node = node.getParent()) {
            if (node.getTagName().equals(tag)) {
                count++;
            }
        }
        return count;
    }

    static {
        listTags = new String[]{"OL", "UL", "LI", "DL", "DD", "DT"};
        paragraphHandler = new ParagraphTag();
        lineBreakHandler = new BreakTag();
        boldHandler = new BoldTag();
        italicHandler = new ItalicTag();
        underlineHandler = new UnderlineTag();
        strikeHandler = new StrikeTag();
        fontHandler = new FontTag();
        tableHandler = new TableTag();
        tableRowHandler = new CellTag();
        tableCellHandler = new CellHandler();
        tableHeaderHandler = new StartCellHandler();
        colgroupHandler = new ResetStyleTag();
        colHandler = new RuleTag();
        bulletChars = new String[]{"●", "○", "■"};
        divHandler = new DivTagRenderer();
        ulHandler = new UnorderedListTag();
        olHandler = new OrderedListTag();
        liHandler = new ListItemTag();
        dlHandler = new DefinitionListTag();
        dtHandler = new DefinitionTermTag();
        ddHandler = new DefinitionDataTag();
        supHandler = new FlagSetAction();
        subHandler = new FlagClearAction();
        imgHandler = new ImageTag();
        spanHandler = new SpanTag();
        // built after the handlers above so the map holds no nulls
        tagHandlers = buildTagHandlers();
        // The stored values are never read; only the lower-case keys matter.
        LayoutUtil.hiddenTags.put("title", 0);
        LayoutUtil.hiddenTags.put("script", 0);
        LayoutUtil.hiddenTags.put("style", 0);
        LayoutUtil.hiddenTags.put("applet", 0);
        LayoutUtil.hiddenTags.put("object", 0);
        LayoutUtil.hiddenTags.put("param", 0);
    }

    /**
     * One instance per handler is shared by every LayoutUtil, and some tags share an instance:
     * STRONG with B, EM with I, STRIKE with S.
     */
    private static final StringMap buildTagHandlers() {
        StringMap handlers = new StringMap();
        handlers.put("P", paragraphHandler);
        handlers.put("BR", lineBreakHandler);
        handlers.put("FONT", fontHandler);
        handlers.put("DIV", divHandler);
        handlers.put("B", boldHandler);
        handlers.put("STRONG", boldHandler);
        handlers.put("I", italicHandler);
        handlers.put("EM", italicHandler);
        handlers.put("U", underlineHandler);
        handlers.put("S", strikeHandler);
        handlers.put("STRIKE", strikeHandler);
        handlers.put("UL", ulHandler);
        handlers.put("OL", olHandler);
        handlers.put("LI", liHandler);
        handlers.put("DL", dlHandler);
        handlers.put("DT", dtHandler);
        handlers.put("DD", ddHandler);
        handlers.put("TABLE", tableHandler);
        handlers.put("TR", tableRowHandler);
        handlers.put("TH", tableHeaderHandler);
        handlers.put("TD", tableCellHandler);
        handlers.put("SUP", supHandler);
        handlers.put("SUB", subHandler);
        handlers.put("IMG", imgHandler);
        handlers.put("SPAN", spanHandler);
        handlers.put("COLGROUP", colgroupHandler);
        handlers.put("COL", colHandler);
        return handlers;
    }
}
