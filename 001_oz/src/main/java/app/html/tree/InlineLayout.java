/*
 * Lays out the inline content of a container tree into a column of line boxes, one height-limited
 * pass at a time, so that content cut off by the height can continue in a later pass. Each
 * layoutFlow call builds a fresh SpacedBox of committed InlineRows and, beside it, a copied node
 * tree that records only what was placed. A stack of TableRowCursors walks the source tree between
 * calls, and nodeStack is kept parallel to it. currentText, pendingText, lineTexts and floatPlacer
 * carry a partly placed text node or table into the next pass. Break elements, images, text and
 * tables each have their own placement path, and commitLine moves the open line into the output
 * only while its height still fits.
 */
package app.html.tree;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.FontSpec;
import oz.client.canvas.BaseCanvas;
import game.client.util.CellValue;
import game.client.util.TextLayout;
import oz.layout.box.Box;
import oz.layout.box.ImageNode;
import oz.layout.box.InlineRow;
import oz.layout.box.SentenceNode;
import oz.layout.box.SpacedBox;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;
import oz.html.render.model.LayoutNode;
import oz.html.render.model.ReplacedNode;
import oz.html.render.model.Spacer;
import oz.html.render.model.Table;
import oz.html.render.model.TextNode;

public class InlineLayout {
    private ContainerNode rootNode;
    private BaseCanvas context;
    private SpacedBox output;
    private ContainerNode copiedRoot;
    /**
     * Copies of the open containers, parallel to frameStack: entry 0 copies rootNode and entry i
     * copies the container that frame i walks. Placed nodes are added to the last entry.
     */
    private ObjectList nodeStack;
    /**
     * Text of wrapped pieces that sit on the open line but are not yet committed. A commit moves
     * them into the copied tree, and any still here when a pass ends are re-added at the start of
     * the next pass.
     */
    private ObjectList lineTexts;
    /**
     * Context of the last text copy added to the copied tree; text carried over from a previous
     * pass reuses it.
     */
    private CellDecoration lastMargins;
    private InlineRow lineBox;
    /**
     * Sizer for a table that is still being split; it is kept across passes until the table's last
     * rows are placed.
     */
    private TableSizer floatPlacer;
    /**
     * Horizontal position on the open line, measured from the list indent; images and wrapped text
     * advance it.
     */
    private double cursorX;
    /**
     * Height consumed so far in this pass: committed line heights, their gaps and any flushed
     * pending space, compared against availHeight.
     */
    private double usedWidth;
    /**
     * Width taken before the first text of a list item, or -1 while not yet measured; it is
     * subtracted from every line of that item.
     */
    private double markerWidth;
    /**
     * Vertical space waiting to be emitted before the next committed line, with NaN meaning none.
     * It starts at 0.0, so the first commit emits a zero-height space box.
     */
    private double pendingSpace;
    /**
     * Extra first-line indent taken from the weight of the last paragraph entered; it applies
     * once, while atBlockStart is set.
     */
    private double blockOffset;
    private boolean atBlockStart;
    /**
     * Set after openBlocks has built the first frame chain; before that, an empty frame stack does
     * not end layout.
     */
    private boolean initialized;
    private double availWidth;
    private double availHeight;
    private TextNode currentText;
    /**
     * Part of currentText not yet placed; a later pass resumes from it instead of from the node's
     * full text.
     */
    private String pendingText;
    /**
     * Cursors over the open containers, outermost first, with the root at index 0; the top
     * cursor's cell is the node being placed.
     */
    private ObjectList frameStack;
    /**
     * One indent per open UL, OL or DL, each equal to 30 plus the spacing passed in as
     * beforeWidth; totalWidthUsed skips the first entry.
     */
    private DoubleArray widthStack;
    private boolean wrapping;
    private boolean constrained;
    /**
     * Whether the last wrapped piece was blank after trimming; it is passed to the next
     * wrapLineIndented call.
     */
    private boolean lastWasEmpty;
    /**
     * Container the last pass stopped inside while text remained in lineTexts; the carried-over
     * text is placed under it.
     */
    private ContainerNode pendingParent;
    /**
     * Set to 1 here and passed to TableSizer and wrapLineIndented. Inside layoutFlow, that
     * method's own mode parameter shadows it.
     */
    public int mode;

    public ContainerNode getRootNode() {
        return rootNode;
    }

    /**
     * Only sets up empty state; the frame chain over root is built by the first layoutFlow call.
     */
    public InlineLayout(ContainerNode root,
                        BaseCanvas canvas,
                        boolean constrain,
                        double lineSpacing) {
        nodeStack = new ObjectList(ContainerNode.class);
        lineTexts = new ObjectList(String.class);
        cursorX = 0.0;
        usedWidth = 0.0;
        markerWidth = -1.0;
        pendingSpace = 0.0;
        blockOffset = 0.0;
        atBlockStart = true;
        initialized = false;
        frameStack = new ObjectList(TableRowCursor.class);
        widthStack = new DoubleArray();
        floatPlacer = null;
        rootNode = root;
        context = canvas;
        constrained = constrain;
        lineBox = null;
        mode = 1;
        lastWasEmpty = false;
        pendingParent = null;
    }

    /**
     * Runs one pass with mode 1 and returns the box of committed lines, or null when nothing was
     * placed; the copied tree is discarded. constrained becomes the wrapping flag, margin the gap
     * below each line and maxHeight the spacing between pieces. paintSelf is false, so images and
     * tables are not limited by height.
     */
    public SpacedBox layoutBlock(double width, double height, boolean constrained, double margin, double maxHeight) {
        StringRef contentRef = new StringRef(null);
        StringRef outputRef = new StringRef(null);
        layoutFlow(1, width, height, constrained, margin, maxHeight, outputRef, contentRef, false, 0.0);
        if (contentRef.value != null) {
            contentRef.value = null;
        }

        return (SpacedBox) outputRef.value;
    }

    /**
     * True once every frame has been closed and no open line remains.
     */
    public boolean isFinished(double margin) {
        return frameStack.size() == 0 && lineBox == null;
    }

    /**
     * Places content from where the last call stopped until the tree is exhausted or the next line
     * no longer fits, and returns false when nothing was produced. outputContent receives the
     * SpacedBox of committed lines and inputContent the copied tree of placed nodes; both are null
     * on a false return. newDelta is the gap below each line and oldDelta the spacing between
     * pieces on a line. paintSelf limits images and tables to the remaining height, and oldBottom
     * bounds how far an image is shrunk.
     */
    public boolean layoutFlow(int mode,
                              double availableWidth,
                              double availableHeight,
                              boolean oldPosition,
                              double newDelta,
                              double oldDelta,
                              StringRef outputContent,
                              StringRef inputContent,
                              boolean paintSelf,
                              double oldBottom) {
        // Nothing is left here: no open frame, no open line and no split table. Before the first
        // call the frame stack is also empty, which is why the initialized check is needed.
        if (isStackEmpty() && lineBox == null && floatPlacer == null && initialized) {
            return false;
        }

        // wrapping decides for this pass whether text is broken into lines or kept whole on one
        // line.
        wrapping = oldPosition;
        startLayout(availableWidth, availableHeight);
        // Text that did not fit into the previous pass is carried over here.
        String leftover;
        // Joins the strings in order and empties lineTexts; for example ["foo ", "bar"] gives "foo
        // bar".
        for (leftover = ""; lineTexts.size() != 0; lineTexts.remove(0)) {
            leftover = leftover + (String) lineTexts.get(0);
        }

        if (!OZ.isNullOrEmpty(leftover)) {
            // The joined text goes only into the copied tree, so this pass's record of placed
            // nodes starts with it.
            TextNode holder = new TextNode(leftover, lastMargins);
            if (pendingParent != null) {
                ContainerNode parent = pendingParent;
                // pendingParent is the source container itself: its children are replaced by the
                // holder, and it is then attached under the copy at the top of nodeStack.
                parent.removeAllChildren();
                parent.addChild(holder);
                ((ContainerNode) nodeStack.get(nodeStack.size() - 1)).addChild(parent);
            } else {
                ((ContainerNode) nodeStack.get(nodeStack.size() - 1)).addChild(holder);
            }
        }

        // previousNode is the last non-container cell handled in this pass and prevContainer the
        // container just visited. The break rules below compare against both to decide whether a
        // new line is needed.
        LayoutNode previousNode = null;
        ContainerNode prevContainer = null;

        // Stops as soon as the open line would overflow; the frame cursors stay where they are, so
        // the next pass resumes at the same cell.
        while (!isStackEmpty() && fitsInWidth(newDelta)) {
            LayoutNode cell = ((TableRowCursor) frameStack.get(frameStack.size() - 1)).getCell();
            if (cell instanceof LineBreakElement) {
                LineBreakElement element = (LineBreakElement) cell;
                ContainerNode parent = cell.getParent();
                // A fixed-width element becomes vertical space instead of a line; as a first child
                // it is ignored.
                if (element.isFixedWidth()) {
                    if (parent.getChild(0) != element) {
                        if (lineBox != null && !lineBox.isEmpty()) {
                            commitLine(newDelta);
                        }

                        // The element's width is used as a vertical space and merged with any
                        // pending space.
                        addPendingSpace(element.getWidth());
                        cursorX = totalWidthUsed();
                        if (atBlockStart) {
                            atBlockStart = false;
                            cursorX += blockOffset;
                        }
                    }
                } else {
                    String tag = element.getTagName();
                    if (!OZ.isNullOrEmpty(tag)) {
                        if (tag.equals("BR")) {
                            if (parent.getChild(0) != element) {
                                boolean onlyResolvedSpans = true;

                                // Walks back from the last child one at a time to check that
                                // everything after this BR is resolved SPANs.
                                for (int i = parent.getChildCount() - 1; i >= 0; --i) {
                                    LayoutNode child = parent.getChild(i);
                                    if (child == element) {
                                        break;
                                    }

                                    if (!child.getTagName().equals("SPAN") || !child.isResolved()) {
                                        onlyResolvedSpans = false;
                                        break;
                                    }
                                }

                                // This is a BR followed only by resolved SPANs: it ends the line.
                                // A fresh line is opened unless an empty open line was ended or
                                // the break sits next to a display-level-1 sibling or container.
                                // Inside a display-level-1 parent, one extra empty line is
                                // committed, which leaves a blank row.
                                if (onlyResolvedSpans) {
                                    // Measured before committing, because a successful commit sets
                                    // lineBox to null.
                                    boolean wasEmpty = lineBox != null && lineBox.isEmpty();
                                    commitLine(newDelta);
                                    cursorX = totalWidthUsed();
                                    if (!wasEmpty && (previousNode == null || previousNode.getParent() != parent || previousNode.getDisplayLevel() != 1)
                                            && (prevContainer == null || prevContainer.getDisplayLevel() != 1)) {
                                        ensureLine();
                                        if (parent.getDisplayLevel() == 1 && fitsInWidth(newDelta)) {
                                            commitLine(newDelta);
                                            ensureLine();
                                        }
                                    }
                                } else {
                                    // Other BRs first end a line that was opened after a
                                    // display-level-0 sibling or container. They then commit
                                    // whatever line is open, if it fits, and open a new one.
                                    if (previousNode != null && previousNode.getParent() == parent && previousNode.getDisplayLevel() == 0) {
                                        commitLine(newDelta);
                                        ensureLine();
                                    } else if (prevContainer != null && prevContainer.getDisplayLevel() == 0) {
                                        commitLine(newDelta);
                                        ensureLine();
                                    }

                                    if (fitsInWidth(newDelta)) {
                                        commitLine(newDelta);
                                        ensureLine();
                                    }
                                }
                            } else {
                                // A BR that is the first child gets its own row: a line is opened
                                // if needed and then committed. No line is reopened when that row
                                // was empty and the BR is also the parent's last child.
                                if (lineBox == null) {
                                    ensureLine();
                                }

                                if (fitsInWidth(newDelta)) {
                                    boolean wasEmpty = lineBox.isEmpty();
                                    commitLine(newDelta);
                                    cursorX = totalWidthUsed();
                                    if (!wasEmpty || parent.getChild(parent.getChildCount() - 1) != element) {
                                        ensureLine();
                                    }
                                }
                            }

                            // The BR is recorded in the copied tree, whichever branch was taken
                            // above.
                            previousNode = cell;
                            ((ContainerNode) nodeStack.get(nodeStack.size() - 1)).addChild(cell.copy());
                        } else if (element.getDisplayLevel() == 0) {
                            // A display-level-0 element that is not the first child and does not
                            // follow a BR ends the line. The new line takes its margins from the
                            // next element. A DIV whose next element is resolved keeps the current
                            // line.
                            if (parent.getChild(0) != element && (previousNode == null || !previousNode.getTagName().equals("BR"))) {
                                boolean skipLine = false;
                                if (element.getTagName().equals("DIV")) {
                                    LayoutNode next = element.getNextElement();
                                    skipLine = next != null && next.isResolved();
                                }

                                if (!skipLine) {
                                    commitLine(newDelta);
                                    openLine(element.getNextElement());
                                }
                            }
                        } else if (element.getDisplayLevel() == 1 && parent.getChild(0) != element) {
                            // A display-level-1 element only ends a line that started after a
                            // display-level-0 sibling or container. No new line is opened when a
                            // SPAN's next element is resolved, or when the next element is an
                            // empty container that is also the parent's last child.
                            boolean skipLine = false;
                            LayoutNode next = element.getNextElement();
                            if (element.getTagName().equals("SPAN")) {
                                skipLine = next != null && next.isResolved();
                            }

                            if (previousNode != null && previousNode.getParent() == parent && previousNode.getDisplayLevel() == 0) {
                                commitLine(newDelta);
                                cursorX = totalWidthUsed();
                                if (!skipLine) {
                                    if (next != null && next instanceof ContainerNode && parent.getChild(parent.getChildCount() - 1) == next) {
                                        if (((ContainerNode) next).getChildCount() > 0) {
                                            ensureLine();
                                        }
                                    } else {
                                        ensureLine();
                                    }
                                }
                            } else if (prevContainer != null && prevContainer.getDisplayLevel() == 0 && (previousNode == null || !previousNode.getTagName().equals("BR"))) {
                                commitLine(newDelta);
                                cursorX = totalWidthUsed();
                                if (!skipLine) {
                                    if (next != null && next instanceof ContainerNode && parent.getChild(parent.getChildCount() - 1) == next) {
                                        if (((ContainerNode) next).getChildCount() > 0) {
                                            ensureLine();
                                        }
                                    } else {
                                        ensureLine();
                                    }
                                }
                            }
                        }
                    }

                    // Cleared here; the check after these branches sets it again when this cell is
                    // itself a container.
                    prevContainer = null;
                }
            } else if (cell instanceof ReplacedNode) {
                // Images get the width left after the padding of the image and of all its
                // ancestors, and the height not yet used in this pass.
                double leftPadding = sumMarginA(cell);
                double rightPadding = sumMarginB(cell);
                if (!layoutImage(cell, availWidth - leftPadding - rightPadding, availHeight - usedWidth, oldPosition, newDelta, oldDelta, paintSelf, oldBottom)) {
                    break;
                }

                previousNode = cell;
                prevContainer = null;
            } else if (cell instanceof TextNode) {
                // An empty open line takes the mode of the text's context before any text is added
                // to it.
                if (lineBox != null && lineBox.isEmpty() && lineBox.getStyle().getMode() != cell.getContext().getMode()) {
                    lineBox.getStyle().setMode(cell.getContext().getMode());
                }

                ContainerNode parent = cell.getParent();
                // Text after a display-level-0 sibling, or after a display-level-0 container not
                // closed by a BR, starts on a new line.
                if (parent.getChild(0) != cell) {
                    if (previousNode != null && previousNode.getParent() == parent && previousNode.getDisplayLevel() == 0) {
                        commitLine(newDelta);
                        ensureLine();
                    } else if (prevContainer != null && prevContainer.getDisplayLevel() == 0 && (previousNode == null || !previousNode.getTagName().equals("BR"))) {
                        commitLine(newDelta);
                        ensureLine();
                    }
                }

                // Wrapped text gets the width left after its padding chain; plain text is placed
                // whole on the current line.
                if (wrapping) {
                    double leftPadding = sumMarginA(cell);
                    double rightPadding = sumMarginB(cell);
                    if (!layoutWrappedText(cell, availWidth - leftPadding - rightPadding, newDelta, oldDelta)) {
                        break;
                    }
                } else if (!layoutPlainText(cell)) {
                    break;
                }

                previousNode = cell;
                prevContainer = null;
            } else if (cell instanceof Table) {
                // A false return means rows remain, so the loop stops and the same table resumes
                // in the next pass through floatPlacer.
                if (!layoutFloat(cell, availWidth, availHeight - usedWidth, oldPosition, newDelta, oldDelta, paintSelf, oldBottom)) {
                    break;
                }

                previousNode = cell;
                prevContainer = null;
            }

            // A container cell becomes prevContainer for the next cell. Closing a frame leaves the
            // parent cursor on that container, so every container is seen here.
            if (cell instanceof ContainerNode) {
                prevContainer = (ContainerNode) cell;
            }

            // Runs only after a cell was fully placed, because the break statements above skip it.
            closeBlocks(newDelta, oldDelta);
        }

        // Records where text was cut off: if lineTexts is not empty and the top cell is a
        // container, the next pass puts the carried text under that container.
        pendingParent = null;
        if (lineTexts.length() > 0 && frameStack.size() > 0 && ((TableRowCursor) frameStack.get(frameStack.size() - 1)).getCell() instanceof ContainerNode) {
            pendingParent = (ContainerNode) ((TableRowCursor) frameStack.get(frameStack.size() - 1)).getCell();
        }

        boolean hasContent = true;
        if (!wrapping) {
            // Unwrapped text can be wider than the page, so the output width becomes the larger of
            // the measured content width and the available width.
            output.setSpacingBefore(Math.max(output.measureWidth(context, oldDelta, false), availableWidth));
        }

        // Pending space with no open line is flushed as a space box and then marked used by
        // setting it to NaN.
        if (lineBox == null && !Double.isNaN(pendingSpace)) {
            Box space = new Box(new CellDecoration(), true);
            space.setInsets(0.0, pendingSpace, 0.0, 0.0);
            output.addChild(space);
            usedWidth += pendingSpace;
            pendingSpace = Double.NaN;
        }

        if (lineBox != null) {
            // A last line that fits is committed. Otherwise it is dropped when mode is positive,
            // and its texts stay in lineTexts for the next pass; with mode 0 or below the line
            // stays open.
            if (fitsInWidth(newDelta)) {
                commitLine(newDelta);
            } else if (mode > 0) {
                lineBox = null;
            }
        }

        if (lineBox == null && output.isEmpty() && leftover.length() == 0) {
            output = null;
            copiedRoot = null;
            hasContent = false;
        }

        outputContent.value = output;
        inputContent.value = copiedRoot;
        return hasContent;
    }

    /**
     * Places a replaced node on the open line and returns false when the node must wait for the
     * next pass. In wrapping mode, an image wider than the rest of the line first ends that line,
     * and this fails when the line does not fit.
     */
    private boolean layoutImage(LayoutNode image,
                                double currentWidth,
                                double availableHeight,
                                boolean oldPosition,
                                double newDelta,
                                double oldDelta,
                                boolean paintSelf,
                                double oldBottom) {
        ReplacedNode replaced = (ReplacedNode) image;
        // currentWidth - cursorX is the room left on the line: a width of 300 with cursorX 220
        // leaves 80, so a 100-wide image moves to a new line.
        if (oldPosition && currentWidth - cursorX < replaced.getWidth()) {
            boolean committed = commitLine(newDelta);
            if (!committed) {
                return false;
            }

            if (lineBox == null) {
                ensureLine();
            }

            // The committed line used up height, so the remaining height is recomputed.
            availableHeight = availHeight - usedWidth;
        }

        int width = replaced.getWidth();
        int height = replaced.getHeight();
        if (paintSelf && availableHeight < height) {
            // Shrinks the image so that it fits the page height.
            double limit = oldBottom - 5.0;
            // Both sides are scaled by limit/height and rounded down: a 120x200 image with
            // oldBottom 105 gives limit 100, scale 0.5 and overrides of 60x100. The image is
            // deferred whether or not it was shrunk.
            if (limit < height) {
                double scale = limit / (double) height;
                int scaledWidth = (int) Math.floor((double) width * scale);
                int scaledHeight = (int) Math.floor((double) height * scale);
                replaced.setWidthOverride(scaledWidth);
                replaced.setHeightOverride(scaledHeight);
            }

            return false;
        } else {
            if (lineBox == null) {
                ensureLine();
            }

            ImageNode sentence = new ImageNode(replaced.getImage(), width, height, image.getContext());
            lineBox.addChild(sentence);
            ((ContainerNode) nodeStack.elementAt(nodeStack.length() - 1)).addChild(replaced.copy());
            // Only wrapping mode tracks the horizontal cursor, which moves past the image plus the
            // oldDelta spacing.
            if (oldPosition) {
                cursorX += sentence.measureWidth(context, oldDelta, false);
                cursorX += oldDelta;
            }

            return true;
        }
    }

    /**
     * Puts the node's remaining text on the open line without breaking it and reports success; in
     * wrapping mode it refuses. The node's font is set on the canvas for this call, and the
     * previous font is restored at the end.
     */
    private boolean layoutPlainText(LayoutNode node) {
        if (wrapping) {
            return false;
        } else {
            // A node seen again keeps its pendingText; a new node starts from its full text.
            if (currentText != node) {
                currentText = (TextNode) node;
                pendingText = currentText.getText();
            }

            boolean isSpacer = node instanceof Spacer;
            FontSpec previousFont = currentText.getContext().layoutBox(context);
            // The first text of a block starts at the list indent plus the paragraph's first-line
            // offset.
            if ((lineBox == null || lineBox.isEmpty()) && atBlockStart) {
                cursorX = totalWidthUsed() + blockOffset;
            }

            // Empty text adds nothing to the line or to the copied tree, but it still counts as
            // placed.
            if (!OZ.isNullOrEmpty(pendingText)) {
                if (lineBox == null) {
                    ensureLine();
                }

                oz.layout.box.TextNode textBox;
                if (isSpacer) {
                    textBox = new SentenceNode(pendingText, ((Spacer) node).isFixedWidth(), currentText.getContext());
                } else {
                    // The flag passed to the layout node is true when the context's title is FONT
                    // or SPAN.
                    boolean isFontTag = currentText.getContext().hasTitle() && (currentText.getContext().getTitle().equals("FONT") || currentText.getContext().getTitle().equals("SPAN"));
                    textBox = new oz.layout.box.TextNode(pendingText, currentText.getContext(), isFontTag);

                    // Child contexts of the source text are appended to the layout node.
                    for (int i = 0; i < currentText.getChildren().length(); ++i) {
                        textBox.getContexts().append(currentText.getChildren().elementAt(i));
                    }
                }

                lineBox.addChild(textBox);
                ((ContainerNode) nodeStack.get(nodeStack.size() - 1)).addChild(node.copy());
            }

            currentText.getContext().drawBox(context, previousFont);
            return true;
        }
    }

    /**
     * Lays out as many rows of a Table as fit, adding the row box to the line and the placed part
     * of the table to the copied tree. It returns true once the table is finished; otherwise
     * floatPlacer keeps its state, so the next pass continues with the remaining rows.
     */
    private boolean layoutFloat(LayoutNode image,
                                double currentWidth,
                                double availableHeight,
                                boolean oldPosition,
                                double oldDelta,
                                double newDelta,
                                boolean paintSelf,
                                double oldBottom) {
        if (lineBox == null) {
            ensureLine();
        }

        Table floatTable = (Table) image;
        // Created for the first slice of a table; later passes reuse it.
        if (floatPlacer == null) {
            floatPlacer = new TableSizer(floatTable);
        }

        floatPlacer.setExtents(currentWidth, availableHeight);
        floatPlacer.setContext(context, oldPosition, oldDelta, newDelta, mode);
        StringRef rowRef = new StringRef(null);
        boolean hasMore;
        // With paintSelf the rows are limited to the remaining height; otherwise a very large
        // limit is passed.
        if (paintSelf) {
            hasMore = floatPlacer.layout(availableHeight, rowRef, oldBottom);
        } else {
            hasMore = floatPlacer.layout(1048575.0, rowRef, oldBottom);
        }

        if (rowRef.value != null) {
            Table result = floatPlacer.getResult();
            // Nothing is added when the slice holds no rows.
            if (result != null && result.getRowCount() > 0) {
                lineBox.addChild((Box) rowRef.value);
                ((ContainerNode) nodeStack.get(nodeStack.size() - 1)).addChild(result);
            }
        }

        if (!hasMore) {
            floatPlacer = null;
        }

        return !hasMore;
    }

    /**
     * Breaks a node's pending text into pieces that fit the line width and places them line by
     * line, committing each finished line. It returns true when all the text was placed. It
     * returns false when the width is not positive, wrapping is off, a spacer would not fit or a
     * line cannot be committed, leaving the unplaced pieces in pendingText. lineHeight is the gap
     * passed to commitLine, and margin is the spacing after each piece.
     */
    private boolean layoutWrappedText(LayoutNode textNode,
                                      double availableWidth,
                                      double lineHeight,
                                      double margin) {
        if (!(availableWidth <= 0.0) && wrapping) {
            boolean isSpacer = textNode instanceof Spacer;
            // True for text directly inside an LI element, whatever kind of list holds it.
            boolean isOrderedList = textNode.getParent() != null && "LI".equals(textNode.getParent().getTagName());
            // A spacer is placed only when a line, opened for the test if necessary, would still
            // fit.
            if (isSpacer && !fitsWithoutLine(lineHeight)) {
                return false;
            }

            String output = "";
            if (currentText != textNode) {
                currentText = (TextNode) textNode;
                pendingText = currentText.getText();
            } else if (isOrderedList && currentText.getText().length() > pendingText.length()) {
                // A list item continued on a new pass gets no second marker.
                ContainerNode listItem = (ContainerNode) nodeStack.get(nodeStack.size() - 1);
                // The marker is suppressed on the copy at the top of nodeStack by appending a
                // declaration to its label. The separator "; " is added first when the label
                // already has content.
                String style = listItem.getLabel();
                if (!style.isEmpty()) {
                    style = style + "; ";
                }

                listItem.setLabel(style + "list-style-type: none;");
            }

            // indent is the summed list indent. When no width remains beyond it, the open line is
            // committed first and its texts are moved into output.
            double indent = totalWidthUsed();
            if (availableWidth <= indent) {
                if (!commitLine(lineHeight)) {
                    return false;
                }

                while (lineTexts.size() > 0) {
                    output = output + (String) lineTexts.get(0);
                    lineTexts.remove(0);
                }
            }

            // Sets the node's font on the canvas for measuring; the finally block restores the
            // previous font on every exit.
            FontSpec previousFont = currentText.getContext().layoutBox(context);
            boolean complete = false;

            try {
                if ((lineBox == null || lineBox.isEmpty()) && atBlockStart) {
                    cursorX = totalWidthUsed() + blockOffset;
                }

                ObjectList wrapped = new ObjectList(CellValue.class);
                // Width and left offset are measured from the list indent: availableWidth 400,
                // indent 30 and cursorX 50 give 370 and 20.
                double textAvailableWidth = availableWidth - indent;
                double availableWidthOffsetLeft = cursorX - indent;
                // In an LI, the first text records the space already used before it as markerWidth
                // and removes it from both values, while a spacer resets it. With markerWidth 20
                // the example above becomes 350 and 0.
                if (isOrderedList) {
                    if (isSpacer) {
                        markerWidth = -1.0;
                    } else if (markerWidth < 0.0) {
                        markerWidth = availableWidthOffsetLeft;
                    }

                    if (markerWidth > 0.0) {
                        textAvailableWidth -= markerWidth;
                        availableWidthOffsetLeft -= markerWidth;
                    }
                }

                // Fills wrapped with CellValue pieces whose text and wrap flag are read below; the
                // lastWasEmpty value from the previous call is passed in.
                TextLayout.wrapLineIndented(context, pendingText, wrapped, textAvailableWidth, availableWidthOffsetLeft, 4, true, false, 1, margin, mode, lastWasEmpty, 0.0, false);
                int wrappedValuesLength = wrapped.length();
                if (wrappedValuesLength > 0) {
                    // An empty result keeps the previous lastWasEmpty.
                    lastWasEmpty = OZ.trim2(((CellValue) wrapped.elementAt(wrappedValuesLength - 1)).text).length() == 0;
                }

                boolean isLastUpper = false;
                int i;

                for (i = 0; i < wrappedValuesLength; i++) {
                    // In list item text, each piece after the first is preceded by an empty spacer
                    // placed through this same method. currentText is restored afterwards because
                    // the nested call replaces it. If the spacer cannot be placed, placement stops
                    // at this piece.
                    if (i > 0 && !isSpacer && isOrderedList) {
                        TextNode savedText = currentText;
                        boolean placed = layoutWrappedText(new Spacer("", false, savedText.getContext()), availableWidth, lineHeight, margin);
                        currentText = savedText;
                        if (!placed) {
                            break;
                        }
                    }

                    String line = ((CellValue) wrapped.get(i)).text;
                    if (lineBox == null) {
                        ensureLine();
                    } else if (lineBox.isEmpty()) {
                        double left = sumMarginA(textNode);
                        double right = sumMarginB(textNode);
                        lineBox.setInsets(left + cursorX, lineBox.getInsets().top, right, lineBox.getInsets().bottom);
                    }

                    oz.layout.box.TextNode textLayout;
                    if (isSpacer) {
                        textLayout = new SentenceNode(line, ((Spacer) textNode).isFixedWidth(), currentText.getContext());
                    } else {
                        boolean isFontTag = currentText.getContext().hasTitle() && (currentText.getContext().getTitle().equals("FONT") || currentText.getContext().getTitle().equals("SPAN"));
                        String prefix = "";
                        // When the canvas fontKind is 5, a fixed marker string is put in front of
                        // every piece after the first.
                        if (i > 0 && context.fontKind == 5) {
                            prefix = "%$#OZNL#%^";
                        }

                        oz.layout.box.TextNode lastTextNode = new oz.layout.box.TextNode(prefix + line, currentText.getContext(), isFontTag);

                        for (int i2 = 0; i2 < currentText.getChildren().length(); ++i2) {
                            lastTextNode.getContexts().append(currentText.getChildren().elementAt(i2));
                        }

                        textLayout = lastTextNode;
                    }

                    // lowercase holds this piece's wrap flag and uppercase holds the flag of the
                    // piece before it, which is false for the first piece.
                    textLayout.lowercase = ((CellValue) wrapped.elementAt(i)).wrap;
                    textLayout.uppercase = isLastUpper;
                    isLastUpper = textLayout.lowercase;
                    // Spacer pieces are not recorded, so none of their text reaches the copied
                    // tree.
                    if (!isSpacer) {
                        lineTexts.add(line);
                    }

                    lineBox.addChild(textLayout);
                    atBlockStart = false;
                    // The last piece stays on the open line for the content that follows. If the
                    // line would then overflow, its text is withdrawn from lineTexts and the piece
                    // is kept in pendingText.
                    if (i == wrappedValuesLength - 1) {
                        if (!fitsInWidth(lineHeight)) {
                            lineTexts.removeLast();
                            break;
                        }

                        // Lines aligned with value 4 are measured as justified.
                        boolean justified = lineBox.getTextAlign() == 4;
                        cursorX += textLayout.measureWidth(context, margin, justified);
                        cursorX += margin;
                    } else {
                        // Every other piece ends its line. A failed commit withdraws the piece,
                        // and a successful one moves that line's texts into output.
                        if (!commitLine(lineHeight)) {
                            lineTexts.removeLast();
                            break;
                        }

                        while (lineTexts.size() > 0) {
                            output = output + (String) lineTexts.get(0);
                            lineTexts.remove(0);
                        }
                    }
                }

                if (i < wrappedValuesLength) {
                    // Keeps the lines that did not fit for the next pass.
                    StringBuilder lineBuffer = new StringBuilder();

                    // The remaining pieces are joined as they are, so pieces "b " and "c" give
                    // pendingText "b c".
                    for (int rest = i; rest < wrappedValuesLength; ++rest) {
                        lineBuffer.append(((CellValue) wrapped.elementAt(rest)).text);
                    }

                    pendingText = lineBuffer.toString();
                    return complete;
                }

                complete = true;
                pendingText = "";
                return complete;
            } finally {
                currentText.getContext().drawBox(context, previousFont);
                // On success, the texts of an open line that still fits are counted as placed and
                // moved into output now.
                if (complete && lineBox != null && !lineBox.isEmpty() && fitsInWidth(lineHeight)) {
                    while (lineTexts.size() > 0) {
                        output = output + (String) lineTexts.get(0);
                        lineTexts.remove(0);
                    }
                }

                // Text placed in this call is recorded as a copy of the node that holds only that
                // text, and its context becomes lastMargins.
                if (!output.isEmpty()) {
                    TextNode placedText = (TextNode) textNode.copy();
                    lastMargins = placedText.getContext();
                    placedText.setText(output);
                    ((ContainerNode) nodeStack.get(nodeStack.size() - 1)).addChild(placedText);
                }
            }
        }

        return false;
    }

    /**
     * Walks from the node up through its ancestors to the nearest P container whose background
     * colour is not -1, and stores that colour in order as an Integer.
     */
    private static boolean findParagraph(LayoutNode originalNode, StringRef order) {
        boolean found = false;

        for (LayoutNode node = originalNode; node != null; node = node.getParent()) {
            // Tag names are compared by value against "P". A
            // paragraph with a background colour hands the colour to its line boxes.
            if (node instanceof ContainerNode && ((ContainerNode) node).getBackgroundColor() != -1 && "P".equals(node.getTagName())) {
                found = true;
                order.value = ((ContainerNode) node).getBackgroundColor();
                break;
            }
        }

        return found;
    }

    /**
     * Sums the left padding of the node and of every ancestor; paddings of 5, 10 and 0 up the
     * chain give 15.
     */
    private static double sumMarginA(LayoutNode node) {
        double sum = 0.0;

        for (LayoutNode n = node; n != null; n = n.getParent()) {
            sum += n.getPadding().left;
        }

        return sum;
    }

    /**
     * Makes the same walk as sumMarginA, but over right padding.
     */
    private static double sumMarginB(LayoutNode node) {
        double sum = 0.0;

        for (LayoutNode n = node; n != null; n = n.getParent()) {
            sum += n.getPadding().right;
        }

        return sum;
    }

    /**
     * Starts a pass with a new output box sized width by height and no height used. It rebuilds
     * the copied tree as a chain of fresh copies of the root and of each open container, so a pass
     * that resumes mid-tree still nests its nodes under copies of their ancestors.
     */
    private void startLayout(double width, double height) {
        output = new SpacedBox();
        output.setSpacingBefore(width);
        output.setSpacingAfter(height);
        usedWidth = 0.0;
        availWidth = width;
        availHeight = height;
        if (!initialized) {
            openBlocks(0.0);
            initialized = true;
        }

        // Rebuilds the chain of open containers for the new output tree.
        nodeStack.setSize(0);
        // Entry 0 copies rootNode and each later entry copies the container a frame walks, which
        // keeps nodeStack the same size as frameStack.
        ContainerNode tmpNode = (ContainerNode) rootNode.copy();
        nodeStack.add(tmpNode);
        ContainerNode previousNode = tmpNode;

        for (int i = 1; i < frameStack.size(); ++i) {
            tmpNode = (ContainerNode) ((TableRowCursor) frameStack.get(i)).getRow().copy();
            nodeStack.add(tmpNode);
            previousNode.addChild(tmpNode);
            previousNode = tmpNode;
        }

        copiedRoot = (ContainerNode) nodeStack.get(0);
    }

    private void ensureLine() {
        openLine(null);
    }

    /**
     * Adjacent spaces collapse to the larger one: 10 followed by 6 leaves 10. NaN means no space
     * is pending.
     */
    private void addPendingSpace(double space) {
        if (Double.isNaN(pendingSpace)) {
            pendingSpace = space;
        } else {
            pendingSpace = OZ.maxDouble(pendingSpace, space);
        }

    }

    // Returns false and keeps the line open when it doesn't fit the remaining height.
    private boolean commitLine(double gap) {
        if (lineBox != null) {
            double lineHeight = lineBox.measureHeight(context, gap);
            if (constrained && usedWidth + lineHeight > availHeight) {
                return false;
            }

            // Pending space is emitted before the line and counts toward the used height.
            if (!Double.isNaN(pendingSpace)) {
                Box space = new Box(new CellDecoration(), true);
                space.setInsets(0.0, pendingSpace, 0.0, 0.0);
                output.addChild(space);
                usedWidth += pendingSpace;
                pendingSpace = Double.NaN;
            }

            usedWidth += lineHeight;
            usedWidth += gap;
            output.addChild(lineBox);
        }

        // Also reached with no open line, in which case it succeeds without output.
        lineBox = null;
        return true;
    }

    /**
     * Opens a line only when frames remain and no line is open. textPtr chooses whose padding
     * chain and paragraph background set the line's insets and fill; it defaults to the current
     * cell.
     */
    private void openLine(LayoutNode textPtr) {
        if (!isStackEmpty() && lineBox == null) {
            cursorX = totalWidthUsed();
            // The paragraph's first-line offset applies only to the first line of the block.
            if (atBlockStart) {
                atBlockStart = false;
                cursorX += blockOffset;
            }

            LayoutNode cell = ((TableRowCursor) frameStack.get(frameStack.size() - 1)).getCell();
            lineBox = new InlineRow(cell.getContext());
            lineBox.setTextAlign(((TableRowCursor) frameStack.get(frameStack.size() - 1)).getRow().getAlignment());
            // Alignment and display level come from the container that the top frame walks.
            lineBox.setLineIndex(((TableRowCursor) frameStack.get(frameStack.size() - 1)).getRow().getDisplayLevel());
            if (textPtr == null) {
                textPtr = cell;
            }

            double left = sumMarginA(textPtr) + cursorX;
            double right = sumMarginB(textPtr);
            lineBox.setInsets(left, 0.0, right, 0.0);
            StringRef order = new StringRef(0);
            if (findParagraph(textPtr, order)) {
                lineBox.setFixedSize(((Integer) order.value).intValue());
            }

        }
    }

    // Steps past the current node, leaving finished blocks or entering nested ones.
    private void closeBlocks(double afterWidth, double beforeWidth) {
        ((TableRowCursor) frameStack.get(frameStack.size() - 1)).advance();
        // An exhausted container closes both its frame and its copy. The parent cursor is not
        // advanced, so the next loop pass sees the closed container as its cell.
        if (!((TableRowCursor) frameStack.get(frameStack.size() - 1)).hasMore()) {
            frameStack.pop();
            String name = ((ContainerNode) nodeStack.pop()).getTagName();
            // A list container drops the indent it pushed when it was entered.
            if (name.equals("UL") || name.equals("OL") || name.equals("DL")) {
                widthStack.pop();
            }
        } else {
            // Otherwise descends while the new cell is a container, copying each one into the
            // copied tree and opening a frame for it.
            while (((TableRowCursor) frameStack.get(frameStack.size() - 1)).getCell() instanceof ContainerNode) {
                ContainerNode block = (ContainerNode) ((TableRowCursor) frameStack.get(frameStack.size() - 1)).getCell();
                ContainerNode copy = (ContainerNode) block.copy();
                ((ContainerNode) nodeStack.get(nodeStack.size() - 1)).addChild(copy);
                nodeStack.add(copy);
                String blockName = block.getTagName();
                if (blockName.equals("UL") || blockName.equals("OL") || blockName.equals("DL")) {
                    // Each list level adds 30 plus beforeWidth: with beforeWidth 5, each level
                    // adds 35.
                    widthStack.push(30.0 + beforeWidth);
                }

                frameStack.add(new TableRowCursor(block));
                // Entering a paragraph arms the first-line offset from its weight.
                if (block.isParagraph()) {
                    atBlockStart = true;
                    blockOffset = block.weight;
                }

                // An empty open line follows the alignment of the block just entered.
                if (lineBox != null && lineBox.isEmpty()) {
                    lineBox.setTextAlign(((TableRowCursor) frameStack.get(frameStack.size() - 1)).getRow().getAlignment());
                    lineBox.setLineIndex(((TableRowCursor) frameStack.get(frameStack.size() - 1)).getRow().getDisplayLevel());
                }
            }
        }
    }

    private boolean isStackEmpty() {
        return frameStack.size() == 0;
    }

    /**
     * Checks whether the open line fits the remaining height, or whether a fresh line would fit if
     * none is open; such a test line is discarded afterwards. Opening the test line still updates
     * cursorX and clears atBlockStart.
     */
    private boolean fitsWithoutLine(double height) {
        boolean fits;
        if (lineBox != null) {
            fits = fitsInWidth(height);
        } else {
            ensureLine();
            fits = fitsInWidth(height);
            lineBox = null;
        }

        return fits;
    }

    /**
     * Compares heights: true when the used height plus the open line's height stays within
     * availHeight, and whenever layout is not constrained. Used height 480, a 24-high line and 500
     * available give false.
     */
    private boolean fitsInWidth(double height) {
        if (!constrained) {
            return true;
        } else {
            double h = 0.0;
            if (lineBox != null) {
                h = lineBox.measureHeight(context, height);
            }

            return usedWidth + h <= availHeight;
        }
    }

    /**
     * Resets the frames to a cursor over rootNode, then descends into first containers until the
     * current cell is not a container, arming paragraph offsets on the way. It does not touch
     * nodeStack; startLayout rebuilds that afterwards.
     */
    private void openBlocks(double gap) {
        frameStack.setSize(0);
        frameStack.add(new TableRowCursor(rootNode));

        while (((TableRowCursor) frameStack.get(frameStack.size() - 1)).getCell() instanceof ContainerNode) {
            ContainerNode container = (ContainerNode) ((TableRowCursor) frameStack.get(frameStack.size() - 1)).getCell();
            frameStack.add(new TableRowCursor(container));
            if (container.isParagraph()) {
                atBlockStart = true;
                blockOffset = container.weight;
            }

            if (lineBox != null) {
                if (lineBox.isEmpty()) {
                    lineBox.setTextAlign(((TableRowCursor) frameStack.get(frameStack.size() - 1)).getRow().getAlignment());
                    lineBox.setLineIndex(((TableRowCursor) frameStack.get(frameStack.size() - 1)).getRow().getDisplayLevel());
                } else {
                    commitLine(gap);
                }
            }

        }

    }

    /**
     * Returns the list indent as the sum of widthStack entries from index 1, so the outermost list
     * adds nothing: entries [35, 35, 35] give 70.
     */
    private double totalWidthUsed() {
        double sum = 0.0;

        for (int i = 1; i < widthStack.length(); ++i) {
            sum += widthStack.get(i);
        }

        return sum;
    }
}
