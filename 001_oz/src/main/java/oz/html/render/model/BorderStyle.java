/*
 * Holds the border settings of one laid-out cell or element: per-side widths, colors and styles in
 * three arrays indexed top, right, bottom, left, plus corner radii, spans, indent, offset, z-index
 * and a sized box with unit codes. parseBorder is the main entry point. It trims the CSS-like
 * text, splits it with nextToken into space-separated tokens, keeping an rgb(...) group whole, and
 * writes the arrays according to the side and the property kind it is given. The topColor field,
 * not the colors array, supplies the fallback color while parsing, so calling setTopColor before
 * parsing changes what unknown color tokens become. Parsing a visible style or a non-zero length
 * sets the sticky changed flag.
 */
package oz.html.render.model;

import app.core.OZ;
import app.core.StringRef;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.html.tree.HtmlValues;

public class BorderStyle {
    /**
     * Style codes stored in the styles array; a value of 0 there means no style word was
     * recognised, and no constant here names it.
     */
    public static final int BDSTY_DOTTED = 1;
    public static final int BDSTY_DASHED = 2;
    public static final int BDSTY_SOLID = 3;
    public static final int BDSTY_DOUBLE = 4;
    public static final int BDSTY_GROOVE = 5;
    public static final int BDSTY_RIDGE = 6;
    public static final int BDSTY_INSET = 7;
    public static final int BDSTY_OUTSET = 8;
    public static final int BDSTY_HIDDEN = 9;

    /**
     * Side indexes into widths, colors and styles; BDSIDE_ALL is not an index but tells
     * parseBorder and setRadius to write all four sides at once.
     */
    private static final int BDSIDE_TOP = 0;
    private static final int BDSIDE_RIGHT = 1;
    private static final int BDSIDE_BOTTOM = 2;
    private static final int BDSIDE_LEFT = 3;
    private static final int BDSIDE_ALL = 4;

    /**
     * Property kinds accepted by parseBorder: the shorthand, the width list, the style list and
     * the color list.
     */
    private static final int BDSTYPE_BORDER = 4;
    private static final int BDSTYPE_BORDERWIDTH = 5;
    static final int BDSTYPE_BORDERSTYLE = 6;
    private static final int BDSTYPE_BORDERCOLOR = 7;

    /**
     * NONE is just a null reference, not an instance.
     */
    public static final BorderStyle NONE = null;
    /**
     * The cast selects the TableRow constructor for the null argument. DEFAULT is one static
     * mutable instance, so a setter called on it changes it for every holder of the reference.
     */
    public static final BorderStyle DEFAULT = new BorderStyle((TableRow) null);
    private int zIndex;
    /**
     * True only after setZIndex has been called, so callers can tell an explicit z-index of 0 from
     * the unset default.
     */
    private boolean set;
    private ContainerNode element;
    private String styleText;
    private boolean hidden;
    private double height;
    private int heightUnit;
    private double width;
    private int widthUnit;
    /**
     * Stored by the constructor; nothing in this class reads it afterwards.
     */
    private TableRow context;
    private int indent;
    private int offset;
    private int colSpan;
    private int rowSpan;
    private boolean visible;
    /**
     * Per-side colors kept apart from the colors array; of these three, only topColor is read
     * inside this class, as the parse fallback.
     */
    private int topColor;
    private int leftColor;
    private int bottomColor;
    /**
     * Corner radii held in a Rect's top, right, bottom and left fields, each kept non-negative by
     * setRadius.
     */
    private Rect radii;
    /**
     * Sticky flag: parseBorder only ever sets it to true and nothing here resets it to false.
     */
    private boolean changed;
    /**
     * All three arrays are indexed by the BDSIDE_ constants 0 to 3, filled by the constructor and
     * rewritten by parseBorder.
     */
    private double[] widths = new double[4];
    private int[] colors = new int[4];
    private int[] styles = new int[4];

	/* Constructor */

    public BorderStyle(TableRow context) {
        this.context = context;
        this.hidden = false;
        this.element = null;
        this.width = 0;
        this.height = 0;
        // Width and height start at 0 with unit code 1, while setWidth and setHeight store unit
        // code 2.
        this.widthUnit = 1;
        this.heightUnit = 1;
        this.set = false;
        this.indent = 0;
        // Spans start at 1, the same floor that the span setters enforce.
        this.rowSpan = 1;
        this.colSpan = 1;
        this.visible = true;
        // Style text starts empty rather than null.
        this.styleText = "";
        // topColor starts black, so unrecognised color tokens parse to black until setTopColor
        // changes it.
        this.topColor = OZ.rgb(0, 0, 0);
        this.leftColor = OZ.rgb(0, 0, 0);
        this.bottomColor = OZ.rgb(0, 0, 0);
        this.radii = new Rect(0, 0, 0, 0);
        this.changed = false;
        // Each side starts 1 wide and solid, with color value 0 written directly rather than
        // through OZ.rgb.
        this.widths[BDSIDE_LEFT] = (this.widths[BDSIDE_RIGHT] = this.widths[BDSIDE_TOP] = this.widths[BDSIDE_BOTTOM] = 1);
        this.colors[BDSIDE_LEFT] = (this.colors[BDSIDE_RIGHT] = this.colors[BDSIDE_TOP] = this.colors[BDSIDE_BOTTOM] = 0);
        this.styles[BDSIDE_LEFT] = (this.styles[BDSIDE_RIGHT] = this.styles[BDSIDE_TOP] = this.styles[BDSIDE_BOTTOM] = (int) BDSTY_SOLID);
    }

	/* Properties */

    /**
     * Returns the indent.
     * 
     */
    public int getIndent() {
        return this.indent;
    }

    public void setIndent(int newIndent) {
        this.indent = newIndent;
    }

    /**
     * Returns the offset.
     * 
     */
    public int getOffset() {
        return this.offset;
    }
    
    public void setOffset(int off) {
        offset = off;
    }
    
    /**
     * Sets the ZIndex of the border
     * 
     */
    public void setZIndex(int z) {
        this.set = true;
        this.zIndex = z;
    }

    /**
     * Returns the ZIndex of the border
     * 
     */
    public int getZIndex() {
        return this.zIndex;
    }

    /**
     * Returns true if the ZIndex of the border is set
     * 
     */
    public boolean isSet() {
        return this.set;
    }

    /**
     * Sets the row span property of the border style.
     * 
     */
    public void setRowSpan(int rs) {
        // Clamped to at least 1, so 0 or a negative span reads back as 1; setColSpan applies the
        // same floor.
        this.rowSpan = Math.max(1, rs);
    }

    /**
     * Returns the row span property of the border style.
     * 
     */
    public int getRowSpan() {
        return this.rowSpan;
    }

    /**
     * Sets the column span property of the border style.
     * 
     */
    public void setColSpan(int cs) {
        this.colSpan = Math.max(1, cs);
    }

    /**
     * Returns the column span property of the border style.
     * 
     */
    public int getColSpan() {
        return this.colSpan;
    }

    /**
     * Returns the visibility flag.
     * 
     */
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Sets the width of the border.
     * @param newWidth
     *            the new width of the border
     */
    public void setWidth(double newWidth) {
        // Always stores unit code 2; setWidthWithUnit stores any unit code without checking it.
        setWidthWithUnit(newWidth, 2);
    }

    /**
     * Sets the width of the border.
     * 
     * @param newWidth
     *            the new width of the border
     * @param unit
     *            is the unit of the width
     */
    public void setWidthWithUnit(double newWidth, int unit) {
        this.width = newWidth;
        this.widthUnit = unit;
    }

    /**
     * Returns the width of the border, in the units returned by getWidthUnit.
     * 
     * @returns the width value of the border.
     */
    public double getWidth() {
        return this.width;
    }

    /**
     * Returns the units of the width of the border.
     * 
     */
    public int getWidthUnit() {
        return this.widthUnit;
    }

    /**
     * Sets the height of the border.
     * @param newHeight
     *            the new height of the border
     */
    public void setHeight(double newHeight) {
        // Stores the same unit code 2 as setWidth.
        setHeightWithUnit(newHeight, 2);
    }

    /**
     * Sets the height of the border.
     * 
     * @param newHeight
     *            the new height of the border
     * @param unit
     *            is the unit of the height
     */
    public void setHeightWithUnit(double newHeight, int unit) {
        this.height = newHeight;
        this.heightUnit = unit;
    }

    /**
     * Returns the height of the border, in the units returned by getHeightUnit.
     * 
     */
    public double getHeight() {
        return this.height;
    }

    /**
     * Returns the units of the height of the border.
     * 
     */
    public int getHeightUnit() {
        return this.heightUnit;
    }

    /**
     * Gets the attached element
     * 
     * @returns the value of the attached element.
     */
    public ContainerNode getElement() {
        return this.element;
    }

    /**
     * Sets the attached element
     * 
     * @param newElement
     *            the value to set.
     */
    public void setElement(ContainerNode newElement) {
        this.element = newElement;
    }

    /**
     * Gets a boolean value indicating if the border is hidden.
     * 
     * @returns the value of the hidden flag.
     */
    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * Sets a boolean value indicating if the border is hidden.
     * 
     * @param newValue
     *            the new value of the hidden flag
     */
    public void setHidden(boolean newValue) {
        this.hidden = newValue;
    }

    /**
     * Sets the style text.
     * 
     */
    public void setStyleText(String st) {
        this.styleText = st;
    }

    /**
     * Returns the style text.
     * 
     */
    public String getStyleText() {
        return this.styleText;
    }

    /**
     * Sets the top border color.
     * 
     */
    public void setTopColor(int c) {
        this.topColor = c;
    }

    /**
     * Returns the top border color.
     * 
     */
    public int getTopColor() {
        return this.topColor;
    }

    /**
     * Sets the bottom border color.
     * 
     */
    public void setBottomColor(int c) {
        this.bottomColor = c;
    }

    /**
     * Returns the bottom border color.
     * 
     */
    public int getBottomColor() {
        return this.bottomColor;
    }

    /**
     * Sets the left border color.
     * 
     */
    public void setLeftColor(int c) {
        this.leftColor = c;
    }

    /**
     * Returns the left border color.
     * 
     */
    public int getLeftColor() {
        return this.leftColor;
    }

    /**
     * Returns true once parsing found a visible border style or a resolved width.
     * 
     * @return
     */
    public boolean isChanged() {
        return this.changed;
    }

    /**
     * Sets the widths of all borders to newWidth.
     * 
     */
    public void setAllWidths(double newWidth) {
        // Overwrites only the four per-side widths; the separate width field set by setWidth is
        // left alone.
        this.widths[BDSIDE_LEFT] = (this.widths[BDSIDE_RIGHT] = this.widths[BDSIDE_TOP] = this.widths[BDSIDE_BOTTOM] = newWidth);
    }

    /**
     * Gets the width of the border on any side, or 0 for an invalid side
     * 
     */
    public double getWidth(int side) {
        // BDSIDE_ALL (4) falls outside this range, so asking for all sides returns 0 rather than a
        // shared width.
        if (side < BDSIDE_TOP || side > BDSIDE_LEFT) {
            return 0;
        }
        return this.widths[side];
    }

    /**
     * Gets the color of the border on any side, or 0 for an invalid side
     * 
     */
    public int getColor(int side) {
        if (side < BDSIDE_TOP || side > BDSIDE_LEFT) {
            return 0;
        }

        return this.colors[side];
    }

    /**
     * Gets the style of the border on any side, or 0 for an invalid side
     * 
     */
    public int getStyle(int side) {
        // Uses the same bounds as getWidth(int); a side whose style word went unrecognised also
        // reads back as 0.
        if (side < BDSIDE_TOP || side > BDSIDE_LEFT) {
            return 0;
        }
        return this.styles[side];
    }

    /**
     * Reads the next space-separated token, keeping an rgb(...) value together,
     * and advances the position past it.
     */
    public String nextToken(String ts, StringRef ti) {
        String token = "";
        // When the position sits on a space the token comes back empty, so doubled spaces yield
        // empty tokens. ti holds the position as a boxed Integer that persists across the caller's
        // loop.
        int ne = ts.indexOf(" ", (Integer) ti.value);
        if (ne < 0) {
            // With no space left, the token runs to the end of the text.
            ne = ts.length();
        }
        token = OZ.safeSubstring(ts, (Integer) ti.value, ne - (Integer) ti.value);
        // An rgb(...) value may hold spaces, so the token is extended to the first ')' after the
        // start. Example: for "1px rgb(1, 2, 3) solid" at position 4 the token becomes "rgb(1, 2,
        // 3)" and the next read starts at "solid"; without a ')' the token runs to the end.
        if (token.indexOf("rgb") >= 0) {
            ne = ts.indexOf(")", (Integer) ti.value);
            if (ne < 0) {
                ne = ts.length();
            }
            token = OZ.safeSubstring(ts, (Integer) ti.value, ne - (Integer) ti.value + 1);
        }
        // Moves past the space or ')' that ended the token, so the position grows by at least one
        // on every call. After an rgb(...) group the next call starts on the space after ')' and
        // so first returns an empty token.
        ti.value = ne + 1;
        return OZ.trim2(token);
    }

    /**
     * Applies one border property text to the side arrays. A side from 0 to 3 targets that side
     * and BDSIDE_ALL targets all four, while styleType picks the shorthand, width, style or color
     * rules. Any other pairing writes nothing. Only the shorthand, width and style branches can
     * set changed; the color branches never do.
     */
    public void parseBorder(String ts, int side, int styleType) {
        // ts must be non-null, because trim runs before the emptiness check; blank text returns
        // without touching any state.
        ts = ts.trim();
        if (OZ.isNullOrEmpty(ts)) {
            return;
        }

        // Shorthand for one side or for all: tokens may come in any order, each is classed as a
        // length, a style word or a color, and a later token of the same kind wins. Parts left out
        // are not kept from before, so "red" alone writes width 1, style 0 and red.
        if (side >= BDSIDE_TOP && side <= BDSIDE_ALL && styleType == BDSTYPE_BORDER) {
            double curWidth = 1;
            int multValues = 0;
            // The fallback is the topColor field, not colors[BDSIDE_TOP].
            int bdColor = getTopColor();
            int bdStyle = 0;
            String token = "";
            StringRef ti = new StringRef(0);
            int tsLength = ts.length();
            // Ends because each nextToken call moves the position forward by at least one
            // character.
            while (tsLength - (Integer) ti.value > 0) {
                token = nextToken(ts, ti);
                // Lowercased so that the substring tests for units and "rgb" also match upper-case
                // input.
                token = token.toLowerCase();
                // "inset" is excluded because it contains "in" and would otherwise be taken as a
                // length.
                if (((token.indexOf("px") >= 0) || (token.indexOf("pt") >= 0) || (token.indexOf("cm") >= 0) || (token.indexOf("in") >= 0))
                        && OZ.compareIgnoreCase(token, "inset") != 0) {
                    curWidth = HtmlValues.parseLengthValue(token, true);
                    // When the length parser yields 0, the token is parsed again with its last two
                    // characters (the unit) dropped, or whole if it is two characters or shorter;
                    // if that throws, the width falls back to 1. Only a non-zero first parse
                    // counts toward changed, so a zero width on its own leaves changed as it was.
                    if (curWidth == 0) {
                        try {
                            if (token.length() > 2) {
                                curWidth = OZ.parseDoubleLenient(token.substring(0, token.length() - 2));
                            } else {
                                curWidth = OZ.parseDoubleLenient(token);
                            }
                        } catch (Throwable e) {
                            curWidth = 1;
                        }
                    } else {
                        multValues++;
                    }
                } else if (OZ.compareIgnoreCase(token, "dotted") == 0) {
                    bdStyle = BDSTY_DOTTED;
                } else if (OZ.compareIgnoreCase(token, "dashed") == 0) {
                    bdStyle = BDSTY_DASHED;
                } else if (OZ.compareIgnoreCase(token, "solid") == 0) {
                    bdStyle = BDSTY_SOLID;
                } else if (OZ.compareIgnoreCase(token, "double") == 0) {
                    bdStyle = BDSTY_DOUBLE;
                } else if (OZ.compareIgnoreCase(token, "groove") == 0) {
                    bdStyle = BDSTY_GROOVE;
                } else if (OZ.compareIgnoreCase(token, "ridge") == 0) {
                    bdStyle = BDSTY_RIDGE;
                } else if (OZ.compareIgnoreCase(token, "inset") == 0) {
                    bdStyle = BDSTY_INSET;
                } else if (OZ.compareIgnoreCase(token, "outset") == 0) {
                    bdStyle = BDSTY_OUTSET;
                } else if (OZ.compareIgnoreCase(token, "hidden") == 0) {
                    bdStyle = BDSTY_HIDDEN;
                } else if (OZ.compareIgnoreCase(token, "white") == 0) {
                    bdColor = OZ.rgb(255, 255, 255);
                } else if (OZ.compareIgnoreCase(token, "silver") == 0) {
                    bdColor = OZ.rgb(192, 192, 192);
                } else if (OZ.compareIgnoreCase(token, "gray") == 0) {
                    bdColor = OZ.rgb(128, 128, 128);
                } else if (OZ.compareIgnoreCase(token, "black") == 0) {
                    bdColor = OZ.rgb(0, 0, 0);
                } else if (OZ.compareIgnoreCase(token, "red") == 0) {
                    bdColor = OZ.rgb(255, 0, 0);
                } else if (OZ.compareIgnoreCase(token, "maroon") == 0) {
                    bdColor = OZ.rgb(128, 0, 0);
                } else if (OZ.compareIgnoreCase(token, "yellow") == 0) {
                    bdColor = OZ.rgb(255, 255, 0);
                } else if (OZ.compareIgnoreCase(token, "orange") == 0) {
                    bdColor = OZ.rgb(255, 165, 0);
                } else if (OZ.compareIgnoreCase(token, "olive") == 0) {
                    bdColor = OZ.rgb(128, 128, 0);
                } else if (OZ.compareIgnoreCase(token, "lime") == 0) {
                    bdColor = OZ.rgb(0, 255, 0);
                } else if (OZ.compareIgnoreCase(token, "green") == 0) {
                    bdColor = OZ.rgb(0, 128, 0);
                } else if (OZ.compareIgnoreCase(token, "aqua") == 0) {
                    bdColor = OZ.rgb(0, 255, 255);
                } else if (OZ.compareIgnoreCase(token, "teal") == 0) {
                    bdColor = OZ.rgb(0, 128, 128);
                } else if (OZ.compareIgnoreCase(token, "navy") == 0) {
                    bdColor = OZ.rgb(0, 0, 128);
                } else if (OZ.compareIgnoreCase(token, "fuchsia") == 0) {
                    bdColor = OZ.rgb(255, 0, 255);
                } else if (OZ.compareIgnoreCase(token, "purple") == 0) {
                    bdColor = OZ.rgb(128, 0, 128);
                } else if (HtmlValues.isColor(token)) {
                    bdColor = HtmlValues.parseColor(token);
                } else {
                    // An rgb(...) token has its "rgb(" prefix and its final character cut off, so
                    // "rgb(1, 2, 3)" passes "1, 2, 3" to parseHexColor. A token matching nothing
                    // leaves bdColor as it was.
                    int rgbindex = token.indexOf("rgb");
                    if (rgbindex >= 0) {
                        bdColor = BaseCanvas.parseHexColor(token.substring(rgbindex + 4, token.length() - 1));
                    }

                }

                if (bdStyle != 0 && bdStyle != BDSTY_HIDDEN) { // none and hidden values should not set changed
                    // bdStyle persists across tokens, so once a visible style has appeared every
                    // later token also counts; only whether the total is non-zero matters.
                    multValues++;
                }
            }
            if (side == BDSIDE_ALL) {
                this.colors[BDSIDE_LEFT] = (this.colors[BDSIDE_RIGHT] = this.colors[BDSIDE_TOP] = this.colors[BDSIDE_BOTTOM] = bdColor);
                this.styles[BDSIDE_LEFT] = (this.styles[BDSIDE_RIGHT] = this.styles[BDSIDE_TOP] = this.styles[BDSIDE_BOTTOM] = bdStyle);
                this.widths[BDSIDE_LEFT] = (this.widths[BDSIDE_RIGHT] = this.widths[BDSIDE_TOP] = this.widths[BDSIDE_BOTTOM] = curWidth);
                this.changed = this.changed || (multValues != 0);
            } else {
                this.colors[side] = bdColor;
                this.styles[side] = bdStyle;
                this.widths[side] = curWidth;
                this.changed = this.changed || (multValues != 0);
            }
        } else if (side == BDSIDE_ALL && styleType == BDSTYPE_BORDERWIDTH) {
            // border-width
            int bdWidthCount = 0;
            // curWidth carries over between tokens, so a token that is not a length repeats the
            // previous width in its slot; it is 1 only before any length has been read.
            double curWidth = 1;
            String token = "";
            StringRef ti = new StringRef(0);
            int multValues = 0;
            int tsLength = ts.length();
            while (tsLength - (Integer) ti.value > 0) {
                token = nextToken(ts, ti);
                token = token.toLowerCase();
                if ((token.indexOf("px") >= 0) || (token.indexOf("pt") >= 0) || (token.indexOf("cm") >= 0) || (token.indexOf("in") >= 0)) {
                    curWidth = HtmlValues.parseLengthValue(token, true);
                    if (curWidth == 0) {
                        try {
                            if (token.length() > 2) {
                                curWidth = OZ.parseDoubleLenient(token.substring(0, token.length() - 2));
                            } else {
                                curWidth = OZ.parseDoubleLenient(token);
                            }
                        } catch (Throwable e) {
                            curWidth = 1;
                        }
                    } else {
                        multValues++;
                    }
                }

                // Values fill sides in CSS order: the first sets all four, the second sets left
                // and right, the third sets bottom, the fourth sets left, and a fifth or later
                // value is ignored. Example: "1px 2px 3px", with lengths parsing to 1, 2 and 3,
                // gives top 1, right 2, bottom 3 and left 2. Empty tokens from extra spaces also
                // take a slot.
                switch (bdWidthCount++) {
                    case 0:
                        this.widths[BDSIDE_BOTTOM] = (this.widths[BDSIDE_LEFT] = this.widths[BDSIDE_RIGHT] = this.widths[BDSIDE_TOP] = curWidth);
                        break;
                    case 1:
                        this.widths[BDSIDE_RIGHT] = (this.widths[BDSIDE_LEFT] = curWidth);
                        break;
                    case 2:
                        this.widths[BDSIDE_BOTTOM] = curWidth;
                        break;
                    case 3:
                        this.widths[BDSIDE_LEFT] = curWidth;
                        break;
                }

            }
            // Set only when some token parsed to a non-zero length on the first try.
            this.changed = this.changed || (multValues != 0);
        } else if (side >= BDSIDE_TOP && side < BDSIDE_ALL && styleType == BDSTYPE_BORDERWIDTH) {
            // border-top|right|bottom|left-width
            double curWidth = 1;
            StringRef ti = new StringRef(Integer.valueOf(0));
            String token = "";
            int multValues = 0;
            // Only the first token is read; anything after it is ignored.
            token = nextToken(ts, ti);
            token = token.toLowerCase();
            if (!OZ.isNullOrEmpty(token)) {
                if ((token.indexOf("px") >= 0) || (token.indexOf("pt") >= 0) || (token.indexOf("cm") >= 0) || (token.indexOf("in") >= 0)) {
                    curWidth = HtmlValues.parseLengthValue(token, true);
                    if (curWidth == 0) {
                        try {
                            if (token.length() > 2) {
                                curWidth = OZ.parseDoubleLenient(token.substring(0, token.length() - 2));
                            } else {
                                curWidth = OZ.parseDoubleLenient(token);
                            }
                        } catch (Throwable e) {
                            curWidth = 1;
                        }
                    } else {
                        multValues++;
                    }
                }
                this.changed = this.changed || (multValues != 0);
                // A first token that is not a length still writes the default width 1 to the side.
                this.widths[side] = curWidth;
            }
        } else if (side == BDSIDE_ALL && styleType == BDSTYPE_BORDERSTYLE) {
            // border-style
            int bdStyle = 0;
            double curWidth = this.widths[BDSIDE_LEFT];
            String token = "";
            int bdStyleCount = 0;
            StringRef ti = new StringRef(0);
            int tsLength = ts.length();
            while (tsLength - (Integer) ti.value > 0) {
                // Reset for each token, so an unknown word such as "none" stores style 0 in its
                // slot.
                bdStyle = 0;
                token = nextToken(ts, ti);
                token = token.toLowerCase();
                if (OZ.compareIgnoreCase(token, "dotted") == 0) {
                    bdStyle = BDSTY_DOTTED;
                } else if (OZ.compareIgnoreCase(token, "dashed") == 0) {
                    bdStyle = BDSTY_DASHED;
                } else if (OZ.compareIgnoreCase(token, "solid") == 0) {
                    bdStyle = BDSTY_SOLID;
                } else if (OZ.compareIgnoreCase(token, "double") == 0) {
                    bdStyle = BDSTY_DOUBLE;
                } else if (OZ.compareIgnoreCase(token, "groove") == 0) {
                    bdStyle = BDSTY_GROOVE;
                } else if (OZ.compareIgnoreCase(token, "ridge") == 0) {
                    bdStyle = BDSTY_RIDGE;
                } else if (OZ.compareIgnoreCase(token, "inset") == 0) {
                    bdStyle = BDSTY_INSET;
                } else if (OZ.compareIgnoreCase(token, "outset") == 0) {
                    bdStyle = BDSTY_OUTSET;
                } else if (OZ.compareIgnoreCase(token, "hidden") == 0) {
                    bdStyle = BDSTY_HIDDEN;
                }

                // Uses the same one-to-four value order as border-width; for example, "solid
                // dotted" gives top and bottom solid, left and right dotted.
                switch (bdStyleCount++) {
                    case 0:
                        this.styles[BDSIDE_BOTTOM] = (this.styles[BDSIDE_LEFT] = this.styles[BDSIDE_RIGHT] = this.styles[BDSIDE_TOP] = bdStyle);
                        break;
                    case 1:
                        this.styles[BDSIDE_RIGHT] = (this.styles[BDSIDE_LEFT] = bdStyle);
                        // curWidth holds the left width, so a fourth value writes it back
                        // unchanged whatever the second style is.
                        if (bdStyle == 0 || bdStyle == BDSTY_HIDDEN) {
                            curWidth = this.widths[BDSIDE_LEFT];
                        }
                        break;
                    case 2:
                        this.styles[BDSIDE_BOTTOM] = bdStyle;
                        break;
                    case 3:
                        this.styles[BDSIDE_LEFT] = bdStyle;
                        this.widths[BDSIDE_LEFT] = curWidth;
                        break;
                }
                // Any visible style in the list sets changed; "none", "hidden" and unknown words
                // do not.
                if (bdStyle != 0 && bdStyle != BDSTY_HIDDEN) {
                    this.changed = true;
                }
            }
        } else if (side >= BDSIDE_TOP && side < BDSIDE_ALL && styleType == BDSTYPE_BORDERSTYLE) {
            // border-top|right|bottom|left-style
            int bdStyle = 0;
            StringRef ti = new StringRef(Integer.valueOf(0));
            String token = "";
            // Only the first token counts; an unrecognised word stores 0 for that side and leaves
            // changed alone.
            token = nextToken(ts, ti);
            token = token.toLowerCase();
            if (!OZ.isNullOrEmptyText(token)) {
                if (OZ.compareIgnoreCase(token, "dotted") == 0) {
                    bdStyle = BDSTY_DOTTED;
                } else if (OZ.compareIgnoreCase(token, "dashed") == 0) {
                    bdStyle = BDSTY_DASHED;
                } else if (OZ.compareIgnoreCase(token, "solid") == 0) {
                    bdStyle = BDSTY_SOLID;
                } else if (OZ.compareIgnoreCase(token, "double") == 0) {
                    bdStyle = BDSTY_DOUBLE;
                } else if (OZ.compareIgnoreCase(token, "groove") == 0) {
                    bdStyle = BDSTY_GROOVE;
                } else if (OZ.compareIgnoreCase(token, "ridge") == 0) {
                    bdStyle = BDSTY_RIDGE;
                } else if (OZ.compareIgnoreCase(token, "inset") == 0) {
                    bdStyle = BDSTY_INSET;
                } else if (OZ.compareIgnoreCase(token, "outset") == 0) {
                    bdStyle = BDSTY_OUTSET;
                } else if (OZ.compareIgnoreCase(token, "hidden") == 0) {
                    bdStyle = BDSTY_HIDDEN;
                }
                this.styles[side] = bdStyle;

                if (bdStyle != 0 && bdStyle != BDSTY_HIDDEN) {
                    this.changed = true;
                }
            }
        } else if (side == BDSIDE_ALL && styleType == BDSTYPE_BORDERCOLOR) {
            // border-color
            int bdColorCount = 0;
            int bdColor = getTopColor();
            String token = "";
            StringRef ti = new StringRef(0);
            int tsLength = ts.length();
            while (tsLength - (Integer) ti.value > 0) {
                // Reset for each token to the topColor fallback, so an unknown word writes that
                // fallback into its slot.
                bdColor = getTopColor();
                token = nextToken(ts, ti);
                token = token.toLowerCase();
                // Empty tokens are skipped without taking a slot, unlike in the width and style
                // lists; nextToken has already moved the position, so the loop still advances.
                if (OZ.isNullOrEmptyText(token)) {
                    continue;
                }
                if (OZ.compareIgnoreCase(token, "white") == 0) {
                    bdColor = OZ.rgb(255, 255, 255);
                } else if (OZ.compareIgnoreCase(token, "silver") == 0) {
                    bdColor = OZ.rgb(192, 192, 192);
                } else if (OZ.compareIgnoreCase(token, "gray") == 0) {
                    bdColor = OZ.rgb(128, 128, 128);
                } else if (OZ.compareIgnoreCase(token, "black") == 0) {
                    bdColor = OZ.rgb(0, 0, 0);
                } else if (OZ.compareIgnoreCase(token, "red") == 0) {
                    bdColor = OZ.rgb(255, 0, 0);
                } else if (OZ.compareIgnoreCase(token, "maroon") == 0) {
                    bdColor = OZ.rgb(128, 0, 0);
                } else if (OZ.compareIgnoreCase(token, "yellow") == 0) {
                    bdColor = OZ.rgb(255, 255, 0);
                } else if (OZ.compareIgnoreCase(token, "orange") == 0) {
                    bdColor = OZ.rgb(255, 165, 0);
                } else if (OZ.compareIgnoreCase(token, "olive") == 0) {
                    bdColor = OZ.rgb(128, 128, 0);
                } else if (OZ.compareIgnoreCase(token, "lime") == 0) {
                    bdColor = OZ.rgb(0, 255, 0);
                } else if (OZ.compareIgnoreCase(token, "green") == 0) {
                    bdColor = OZ.rgb(0, 128, 0);
                } else if (OZ.compareIgnoreCase(token, "aqua") == 0) {
                    bdColor = OZ.rgb(0, 255, 255);
                } else if (OZ.compareIgnoreCase(token, "teal") == 0) {
                    bdColor = OZ.rgb(0, 128, 128);
                } else if (OZ.compareIgnoreCase(token, "navy") == 0) {
                    bdColor = OZ.rgb(0, 0, 128);
                } else if (OZ.compareIgnoreCase(token, "fuchsia") == 0) {
                    bdColor = OZ.rgb(255, 0, 255);
                } else if (OZ.compareIgnoreCase(token, "purple") == 0) {
                    bdColor = OZ.rgb(128, 0, 128);
                } else if (HtmlValues.isColor(token)) {
                    bdColor = HtmlValues.parseColor(token);
                } else {
                    int rgbindex = token.indexOf("rgb");
                    if (rgbindex >= 0) {
                        // Handles rgb(...) tokens the same way as the shorthand branch.
                        bdColor = BaseCanvas.parseHexColor(token.substring(rgbindex + 4, token.length() - 1));
                    }

                }
                // For example, "red navy" gives top and bottom red, left and right navy.
                switch (bdColorCount++) {
                    case 0:
                        this.colors[BDSIDE_TOP] = (this.colors[BDSIDE_BOTTOM] = this.colors[BDSIDE_LEFT] = this.colors[BDSIDE_RIGHT] = bdColor);
                        break;
                    case 1:
                        this.colors[BDSIDE_RIGHT] = (this.colors[BDSIDE_LEFT] = bdColor);
                        break;
                    case 2:
                        this.colors[BDSIDE_BOTTOM] = bdColor;
                        break;
                    case 3:
                        this.colors[BDSIDE_LEFT] = bdColor;
                        break;
                }
            }

        } else if (side >= BDSIDE_TOP && side < BDSIDE_ALL && styleType == BDSTYPE_BORDERCOLOR) {
            // border-top|right|bottom|left-color
            StringRef ti = new StringRef(0);
            int bdColor = getTopColor();
            String token = "";
            // Only the first token is read; an unknown word writes the topColor fallback to the
            // side.
            token = nextToken(ts, ti);
            token = token.toLowerCase();
            if (!OZ.isNullOrEmptyText(token)) {
                if (OZ.compareIgnoreCase(token, "white") == 0) {
                    bdColor = OZ.rgb(255, 255, 255);
                } else if (OZ.compareIgnoreCase(token, "silver") == 0) {
                    bdColor = OZ.rgb(192, 192, 192);
                } else if (OZ.compareIgnoreCase(token, "gray") == 0) {
                    bdColor = OZ.rgb(128, 128, 128);
                } else if (OZ.compareIgnoreCase(token, "black") == 0) {
                    bdColor = OZ.rgb(0, 0, 0);
                } else if (OZ.compareIgnoreCase(token, "red") == 0) {
                    bdColor = OZ.rgb(255, 0, 0);
                } else if (OZ.compareIgnoreCase(token, "maroon") == 0) {
                    bdColor = OZ.rgb(128, 0, 0);
                } else if (OZ.compareIgnoreCase(token, "yellow") == 0) {
                    bdColor = OZ.rgb(255, 255, 0);
                } else if (OZ.compareIgnoreCase(token, "orange") == 0) {
                    bdColor = OZ.rgb(255, 165, 0);
                } else if (OZ.compareIgnoreCase(token, "olive") == 0) {
                    bdColor = OZ.rgb(128, 128, 0);
                } else if (OZ.compareIgnoreCase(token, "lime") == 0) {
                    bdColor = OZ.rgb(0, 255, 0);
                } else if (OZ.compareIgnoreCase(token, "green") == 0) {
                    bdColor = OZ.rgb(0, 128, 0);
                } else if (OZ.compareIgnoreCase(token, "aqua") == 0) {
                    bdColor = OZ.rgb(0, 255, 255);
                } else if (OZ.compareIgnoreCase(token, "teal") == 0) {
                    bdColor = OZ.rgb(0, 128, 128);
                } else if (OZ.compareIgnoreCase(token, "navy") == 0) {
                    bdColor = OZ.rgb(0, 0, 128);
                } else if (OZ.compareIgnoreCase(token, "fuchsia") == 0) {
                    bdColor = OZ.rgb(255, 0, 255);
                } else if (OZ.compareIgnoreCase(token, "purple") == 0) {
                    bdColor = OZ.rgb(128, 0, 128);
                } else if (HtmlValues.isColor(token)) {
                    bdColor = HtmlValues.parseColor(token);
                } else {
                    int rgbindex = token.indexOf("rgb");
                    if (rgbindex >= 0) {
                        bdColor = BaseCanvas.parseHexColor(token.substring(rgbindex + 4, token.length() - 1));
                    }

                }
                this.colors[side] = bdColor;
            }
        }
    }

    /**
     * Sets the radius of a border side, or of all sides
     * 
     */
    public void setRadius(double r, int side) {
        // Negative radii are stored as 0, and a side code outside 0 to 4 changes nothing.
        switch (side) {
            case BDSIDE_TOP:
                this.radii.top = Math.max(0, r);
                break;
            case BDSIDE_RIGHT:
                this.radii.right = Math.max(0, r);
                break;
            case BDSIDE_BOTTOM:
                this.radii.bottom = Math.max(0, r);
                break;
            case BDSIDE_LEFT:
                this.radii.left = Math.max(0, r);
                break;
            case BDSIDE_ALL:
                // BDSIDE_ALL gives all four corners one clamped value.
                this.radii.top = (this.radii.right = (this.radii.left = (this.radii.bottom = Math.max(0, r))));
                break;
        }
    }

    public Rect copyRadii() {
        // Returns a new Rect built from the radii, not the instance this object holds.
        return new Rect(this.radii);
    }

    @Override
    public String toString() {
        // Shows only the attached element and the two spans, not any border values.
        return "[" + element + "]" + "(rs=" + rowSpan + "; cs=" + colSpan + ")";
    }

}
