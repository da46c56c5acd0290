/*
 * Holds the text style of one run and applies it to a canvas to measure or draw text. The style
 * keeps a font name (the text field) and a size that an explicit line height overrides. It also
 * keeps bold, italic, underline, strike and float bits packed into one int, a colour range or a
 * fixed colour, an optional border colour, a title, and a stack of superscript/subscript flags.
 * layoutBox sets a FontSpec built from these on the canvas and returns a FontSpec that every
 * measuring or drawing method later hands to drawBox, so the canvas font is set back after each
 * call. copy and copyFrom give a style whose flag stack can change without touching the original.
 */
package app.html.tree;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.FontSpec;
import oz.client.canvas.BaseCanvas;

public class CellDecoration {
    /**
     * Superscript (true) and subscript (false) levels in push order; each level shrinks the drawn
     * font by about a third.
     */
    private ObjectList boxStack;
    private String text;
    private int defaultSize;
    private int minColorIndex;
    private int maxColorIndex;
    /**
     * Low nibble: bold 1, italic 2, underline 4, strike 8. High nibble: a float alignment code,
     * read by isFloatLeft, isFloatRight and isBlockAligned.
     */
    private int packedFlags;
    /**
     * -1 means no explicit size, so getSize falls back to defaultSize.
     */
    private int lineHeightIndex;
    /**
     * -1.0 marks that no scale is set; otherwise this is a factor (when scaleRelative) or an
     * absolute size, see getScaledSize.
     */
    private double scale;
    private boolean scaleRelative;
    private int padding;
    /**
     * While fixed is set, getMin and getMax both return fixedSize instead of the range.
     */
    private int fixedSize;
    private boolean fixed;
    /**
     * Only reported by getExtra once setExtra has set hasBorder.
     */
    private int borderColor;
    private boolean hasBorder;
    private String href;
    /** Text mode of the run (a line takes the mode of its first text), horizontal alignment and rotation. */
    private int mode;
    private int align;
    private int rotation;

    // text effects of the run that the line layout does not draw but the exporters carry over
    private boolean shadow, allCaps, antiAlias;
    public boolean isShadow() { return shadow; }
    public void setShadow(boolean value) { shadow = value; }
    public boolean isAllCaps() { return allCaps; }
    public void setAllCaps(boolean value) { allCaps = value; }
    public boolean isAntiAlias() { return antiAlias; }
    public void setAntiAlias(boolean value) { antiAlias = value; }
    public int getMode() { return mode; }
    public void setMode(int value) { mode = value; }
    public int getAlign() { return align; }
    public int getRotation() { return rotation; }
    public void setRotation(int value) { rotation = value; }

    /** Horizontal alignment of the cell and its text padding (kept as the spacing). */
    public void setAlignPadding(int align, int padding) {
        this.align = align;
        this.padding = padding;
    }

    public CellDecoration copy() {
        final CellDecoration c2 = new CellDecoration();
        c2.copyFrom(this);
        return c2;
    }
    public CellDecoration() {
        this("", 10);
    }
    /**
     * mode, align, rotation and the three effect flags keep their Java defaults of zero and false.
     */
    public CellDecoration(final String text, final int size) {
        this.boxStack = new ObjectList(Boolean.class);
        this.defaultSize = size;
        this.lineHeightIndex = -1;
        this.packedFlags = 0;
        this.text = text;
        this.minColorIndex = 0;
        this.maxColorIndex = 0;
        this.padding = 0;
        this.fixedSize = 0;
        this.scale = -1.0;
        this.scaleRelative = false;
        this.fixed = false;
        this.borderColor = 0;
        this.hasBorder = false;
        this.href = "";
    }
    public void copyFrom(final CellDecoration other) {
        this.text = other.text;
        this.defaultSize = other.defaultSize;
        this.lineHeightIndex = other.lineHeightIndex;
        this.minColorIndex = other.minColorIndex;
        this.maxColorIndex = other.maxColorIndex;
        this.packedFlags = other.packedFlags;
        this.scale = other.scale;
        this.scaleRelative = other.scaleRelative;
        this.padding = other.padding;
        this.fixed = other.fixed;
        this.fixedSize = other.fixedSize;
        this.borderColor = other.borderColor;
        this.hasBorder = other.hasBorder;
        this.href = other.href;
        this.mode = other.mode;
        this.align = other.align;
        this.rotation = other.rotation;
        this.shadow = other.shadow;
        this.allCaps = other.allCaps;
        this.antiAlias = other.antiAlias;
        // A new list, so later pushes on either style never reach the other. The Boolean elements
        // themselves are shared, which is harmless because they are immutable.
        this.boxStack = new ObjectList(Boolean.class);
        for (int i = 0; i < other.boxStack.size(); ++i) {
            this.boxStack.addElement(other.boxStack.elementAt(i));
        }
    }
    public String getEscapedText() {
        return escapeText(this.text);
    }
    public void setText(final String text) {
        this.text = text;
    }
    public String getText() {
        return this.text;
    }
    /** Font family of the run (the text this style was made with). */
    public String getFontName() {
        return this.text;
    }
    public String getFontFamily() {
        return this.text;
    }
    public String getFamily() {
        return this.text;
    }
    /** Colour the text is drawn in (see drawText). */
    public int getColor() {
        // Both colour getters go through getMin, so a fixed colour wins over the range.
        return this.getMin();
    }
    public int getTextColor() {
        return this.getMin();
    }
    public int getFontSize() {
        return this.getSize();
    }
    /** The packed bold/italic/underline/strike and float bits, as handed to FontSpec. */
    public int getFontStyle() {
        return this.packedFlags;
    }
    public boolean isStrikeout() {
        return this.isStrike();
    }
    /** Superscript (true) / subscript (false) stack, under the names the exporters use. */
    public ObjectList getScriptFlags() {
        return this.boxStack;
    }
    /**
     * Every one of these getters hands out the same live list, so a push made through getFlags
     * shows up under all the other names.
     */
    public ObjectList getVariants() {
        return this.boxStack;
    }
    public ObjectList getEffects() {
        return this.boxStack;
    }
    public ObjectList getDecorations() {
        return this.boxStack;
    }
    public ObjectList getLineMarks() {
        return this.boxStack;
    }
    /**
     * Example: defaultSize 10 with setLineHeight(14) gives 14, and setLineHeight(-1) goes back to
     * 10.
     */
    public int getSize() {
        int size = this.lineHeightIndex;
        if (size == -1) {
            size = this.defaultSize;
        }
        return size;
    }
    public int getLineHeightValue() {
        return this.lineHeightIndex;
    }
    public int getDefaultSize() {
        return this.defaultSize;
    }
    /**
     * Returns -1 when no scale was set. Relative example: size 12 with setScale(1.5, true) gives
     * 18. setScale(20, false) gives 20 whatever the size. Fractions are truncated toward zero.
     */
    public int getScaledSize() {
        if (this.scale == -1.0) {
            return -1;
        }
        if (this.scaleRelative) {
            if (this.lineHeightIndex != -1) {
                return (int)(this.lineHeightIndex * this.scale);
            }
            return (int)(this.defaultSize * this.scale);
        }
        else {
            return (int)this.scale;
        }
    }
    public void setDefaultSize(final int defaultSize) {
        this.defaultSize = defaultSize;
    }
    public void setLineHeight(final int value) {
        this.lineHeightIndex = value;
    }
    public void setScale(final double factor, final boolean relative) {
        this.scaleRelative = relative;
        this.scale = factor;
    }
    public void setFlags(final int flags) {
        this.packedFlags = flags;
    }
    public boolean isBold() {
        return (this.getLowNibble() & 0x1) != 0x0;
    }
    public void setBold(final boolean bold) {
        final int flags = this.getLowNibble();
        // The mask clears bit 0. packNibbles then keeps only four bits of each nibble, so the
        // other style bits and the float code survive.
        final int newFlags = bold ? (flags | 0x1) : (flags & 0xFFFFFFFE);
        this.packedFlags = this.packNibbles(newFlags, this.getHighNibble());
    }
    public boolean isItalic() {
        return (this.getLowNibble() & 0x2) != 0x0;
    }
    public void setItalic(final boolean italic) {
        final int flags = this.getLowNibble();
        final int newFlags = italic ? (flags | 0x2) : (flags & 0xFFFFFFFD);
        this.packedFlags = this.packNibbles(newFlags, this.getHighNibble());
    }
    public boolean isUnderline() {
        return (this.getLowNibble() & 0x4) != 0x0;
    }
    /**
     * Only sets the bit. Apart from setFlags and copyFrom, nothing here clears underline or strike
     * once they are set.
     */
    public void setUnderline() {
        this.packedFlags = this.packNibbles(this.getLowNibble() | 0x4, this.getHighNibble());
    }
    public boolean isStrike() {
        return (this.getLowNibble() & 0x8) != 0x0;
    }
    public void setStrikeout() {
        this.packedFlags = this.packNibbles(this.getLowNibble() | 0x8, this.getHighNibble());
    }
    /**
     * High-nibble codes as read here: 1 left, 2 right, 3 block, 4 left and right, 5 left and
     * block, and 0 none of these.
     */
    public boolean isFloatLeft() {
        final int alignment = this.getHighNibble();
        return alignment == 1 || alignment == 4 || alignment == 5;
    }
    public void setFloatLeft(final boolean left) {
        final int alignment = this.getHighNibble();
        // Example: with code 2 (right) set, setFloatLeft(true) gives 4, which both isFloatLeft and
        // isFloatRight report; setFloatLeft(false) on 4 goes back to 2.
        final int newAlignment = left ? ((alignment == 2) ? 4 : ((alignment == 3) ? 5 : 1)) : ((alignment == 4) ? 2 : ((alignment == 5) ? 3 : 0));
        this.packedFlags = this.packNibbles(this.getLowNibble(), newAlignment);
    }
    public boolean isFloatRight() {
        final int alignment = this.getHighNibble();
        return alignment == 2 || alignment == 4;
    }
    public void setFloatRight(final boolean right) {
        final int alignment = this.getHighNibble();
        // Example: code 1 (left) becomes 4 on setFloatRight(true), and 4 falls back to 1 on
        // setFloatRight(false).
        final int newAlignment = right ? ((alignment == 1) ? 4 : 2) : ((alignment == 4) ? 1 : 0);
        this.packedFlags = this.packNibbles(this.getLowNibble(), newAlignment);
    }
    public boolean isBlockAligned() {
        final int alignment = this.getHighNibble();
        return alignment == 3 || alignment == 5;
    }
    public boolean isFixed() {
        return this.fixed;
    }
    public int getMin() {
        if (this.fixed) {
            return this.fixedSize;
        }
        return this.minColorIndex;
    }
    public int getMax() {
        if (this.fixed) {
            return this.fixedSize;
        }
        return this.maxColorIndex;
    }
    /**
     * Clearing fixed makes getMin and getMax return the range again; fixedSize keeps its old
     * value.
     */
    public void setRange(final int min, final int max) {
        this.fixed = false;
        this.minColorIndex = min;
        this.maxColorIndex = max;
    }
    public void setFixed(final int value) {
        this.fixed = true;
        this.fixedSize = value;
        this.maxColorIndex = value;
    }
    public boolean hasExtra() {
        return this.hasBorder;
    }
    public int getExtra() {
        if (this.hasBorder) {
            return this.borderColor;
        }
        return 0;
    }
    public void setExtra(final int value) {
        this.hasBorder = true;
        this.borderColor = value;
    }
    public int getSpacing() {
        return this.padding;
    }
    public void setSpacing(final int value) {
        this.padding = value;
    }
    public void pushTrue() {
        this.boxStack.addElement(Boolean.valueOf(true));
    }
    public void pushFalse() {
        this.boxStack.addElement(Boolean.valueOf(false));
    }
    public ObjectList getFlags() {
        return this.boxStack;
    }
    public boolean hasTitle() {
        return !OZ.isNullOrEmptyText(this.href);
    }
    /**
     * Default top/bottom margin of block tags (P, UL, OL) without an explicit one: one em, the
     * current font size.
     */
    public int getDefaultMargin() {
        return this.getSize();
    }
    public String getTitle() {
        return this.href;
    }
    public void setTitle(final String value) {
        this.href = value;
    }
    public boolean sameFlags(final CellDecoration other) {
        // Lists of different lengths never match.
        if (this.boxStack.count() != other.boxStack.count()) {
            return false;
        }
        for (int i = 0; i < this.boxStack.count(); ++i) {
            // Compares by reference. This works for entries from pushTrue and pushFalse because
            // Boolean.valueOf returns the shared TRUE and FALSE objects.
            if (this.boxStack.elementAt(i) != other.boxStack.elementAt(i)) {
                return false;
            }
        }
        return true;
    }

    public FontSpec layoutBox(final BaseCanvas canvas) {
        return this.layoutBoxLevel(canvas, -1);
    }

    /**
     * A level of -1 means the full stack depth, and larger values are clamped to it. Each level
     * multiplies the size by about two thirds, and adding 0.9 before truncating mostly rounds up:
     * size 12 gives 8 at level 1 and 6 at level 2 (5.33 + 0.9).
     */
    public FontSpec layoutBoxLevel(final BaseCanvas canvas, int level) {
        if (level == -1) {
            level = this.boxStack.count();
        }
        if (level > this.boxStack.count()) {
            level = this.boxStack.count();
        }
        int lineHeight = this.getSize();
        if (level > 0) {
            float fontSize = (float)this.getSize();
            for (int i = 0; i < level; ++i) {
                fontSize *= 0.6666667f;
            }
            lineHeight = (int)(fontSize + 0.9f);
        }

        // Font name, packed style flags and the shrunk size go to the canvas. Callers keep the
        // returned FontSpec and give it back to drawBox.
        return canvas.setStyle(
            new FontSpec(this.text, this.packedFlags, lineHeight));
    }
    
    public void drawBox(final BaseCanvas canvas, FontSpec saved) {
        // restore font info
        canvas.setStyle(saved);
    }

    public double measureText(final BaseCanvas canvas, String str) {
        return this.measureTextPrefix(canvas, str, -1);
    }

    /**
     * The result is the canvas line height for this style's font, raised to getScaledSize when a
     * scale is set. For example, line height 14 with a scale giving 18 returns 18.
     */
    public double measureTextPrefix(final BaseCanvas canvas, String str, int len) {
        FontSpec fontInfo = this.layoutBox(canvas);
        double lineHeight = canvas.getLineHeightValue();
        if (this.scale != -1.0) {
            lineHeight = OZ.maxDouble(lineHeight, this.getScaledSize());
        }
        this.drawBox(canvas, fontInfo);
        return lineHeight;
    }
    public double measureSpaced(final BaseCanvas canvas, double spacing, String text) {
        return this.measureSpacedPrefix(canvas, spacing, text, -1);
    }
    /**
     * Width is the string width plus spacing between each pair of characters, so "abc" with
     * spacing 2 adds 4. A non-negative len measures only the first len characters.
     */
    public double measureSpacedPrefix(final BaseCanvas canvas, double spacing, String str, int len) {
        FontSpec fontInfo = this.layoutBox(canvas);
        double width;
        if (len >= 0) {
            width = canvas.measureString(OZ.safeSubstring(str, 0, len)) + spacing * (len - 1);
        }
        else {
            width = canvas.measureString(str) + spacing * (str.length() - 1);
        }
        this.drawBox(canvas, fontInfo);
        return width;
    }
    public double measureBaseline(final BaseCanvas canvas) {
        FontSpec fontInfo = this.layoutBox(canvas);
        double baseline = canvas.getAscent();
        this.drawBox(canvas, fontInfo);
        return baseline;
    }
    /**
     * Leading here is line height minus ascent; line height 14 and ascent 11 give 3.
     */
    public double measureLeading(final BaseCanvas canvas) {
        FontSpec fontInfo = this.layoutBox(canvas);
        double leading = canvas.getLineHeightValue() - canvas.getAscent();
        this.drawBox(canvas, fontInfo);
        return leading;
    }

    /**
     * Sets this style's full-depth font, shifts the baseline for each script level, draws an
     * optional border and then the text, and restores the canvas font last. Returns drawTextFull's
     * result, or true when the canvas alpha is zero or less and nothing is drawn.
     */
    public boolean drawText(final BaseCanvas canvas, double spacing, boolean justified, boolean invert, int invertColorIndex, double x, double y, double length, String str, int len) {
        FontSpec fontInfo = this.layoutBox(canvas);

        // superscript levels move the baseline up, subscript levels move it down
        double baseline = y + canvas.getAscent();
        if (this.boxStack.count() > 0) {
            for (int i = 0; i < this.boxStack.count(); ++i) {
                // Each level is measured in its own smaller font. A superscript rises by half that
                // font's ascent and a subscript drops by half its descent. The font is restored
                // before the next level.
                FontSpec script = this.layoutBoxLevel(canvas, i + 1);
                if ((Boolean)this.boxStack.elementAt(i)) {
                    baseline -= canvas.getAscent() / 2.0;
                }
                else {
                    baseline += canvas.getDescent() / 2.0;
                }
                this.drawBox(canvas, script);
            }
        }
        if (this.hasExtra()) {
            // The border box uses the spaced width and, as its height, the line height that
            // measureText returns. Each of these calls sets and restores the font itself.
            canvas.drawBorder(x, y, this.measureSpaced(canvas, spacing, str), this.measureText(canvas, str), this.getExtra());
        }
        boolean completed = true;
        if (canvas.getAlpha() > 0) {
            int color = 0;
            // The canvas line height is saved here and put back after drawing, since it is changed
            // below.
            int h = canvas.getLineHeight();
            if (invert) {
                color = canvas.colorWithAlpha(invertColorIndex, canvas.getAlpha());
                canvas.setLineHeight(invertColorIndex);
            }
            else {
                color = canvas.colorWithAlpha(this.getMin(), canvas.getAlpha());
                canvas.setLineHeight(this.getMax());
            }
            // A non-negative len draws only the first len characters.
            if (len >= 0) {
                completed = canvas.drawTextFull(x, baseline, OZ.safeSubstring(str, 0, len), spacing, 1, justified, 0.0, length);
            }
            else {
                completed = canvas.drawTextFull(x, baseline, str, spacing, 1, justified, 0.0, length);
            }
            canvas.setColor(color);
            canvas.setLineHeight(h);
        }
        this.drawBox(canvas, fontInfo);
        return completed;
    }
    // low nibble holds the bold/italic/underline/strike bits, high nibble the float alignment
    private int packNibbles(final int low, final int high) {
        return ((low & 0xF) << 0 | (high & 0xF) << 4);
    }
    private int getLowNibble() {
        return this.lowNibble(this.packedFlags);
    }
    private int getHighNibble() {
        return this.highNibble(this.packedFlags);
    }
    private int lowNibble(final int n) {
        return n >>> 0 & 0xF;
    }
    private int highNibble(final int n) {
        return n >>> 4 & 0xF;
    }
    /**
     * Replaces the double quote, single quote, <, > and & with _DQ_, _CQ_, _LT_, _GT_ and _AMP_,
     * and replaces /, -, ( and ) with a plain underscore: "a<b-c" becomes "a_LT_b_c". Null stays
     * null. No replacement holds $ or \, which appendReplacement would treat specially.
     */
    private String escapeText(final String content) {
        if (content == null) {
            return null;
        }
        final String toReplace = "[\"\'<>/&\\-()]";
        final StringBuffer newContent = new StringBuffer();
        final Pattern replacePattern = Pattern.compile(toReplace);
        final Matcher replaceMatcher = replacePattern.matcher(content);
        while (replaceMatcher.find()) {
            final String replacement = replaceMatcher.group();
            String replaceWith = "_";
            if (replacement.equals("\"")) {
                replaceWith = "_DQ_";
            }
            else if (replacement.equals("\'")) {
                replaceWith = "_CQ_";
            }
            else if (replacement.equals("<")) {
                replaceWith = "_LT_";
            }
            else if (replacement.equals(">")) {
                replaceWith = "_GT_";
            }
            else if (replacement.equals("&")) {
                replaceWith = "_AMP_";
            }
            replaceMatcher.appendReplacement(newContent, replaceWith);
        }
        replaceMatcher.appendTail(newContent);
        return newContent.toString();
    }
}
