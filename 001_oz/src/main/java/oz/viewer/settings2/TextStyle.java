/*
 * Holds the text-styling properties of one element and turns string attribute values into ints,
 * doubles, and Spacing, NumberSeriesList and Range objects. Most setters check their input and,
 * only when they accept a value, store it and OR a bit into one of two flag words. Through
 * getFlag, callers can tell properties that were set on purpose from the defaults the constructor
 * gives them. Rejected or unknown input mostly leaves both the field and its bit as they were, and
 * values that fail NumberUtil.parseHexColor are also reported through ErrorReporter. A few setters
 * mark their bit every time they are called. copyFrom pushes every value and both flag words into
 * another instance, and the memo-style fields at the end carry no flag at all.
 */
package oz.viewer.settings2;

import app.core.IntRef;
import app.core.OZ;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Spacing;
import oz.client.shape.cmd.OZCCompCmd;
import oz.viewer.error.ErrorReporter;
import oz.viewer.util.NumberUtil;

public class TextStyle extends SettingsBase {
    /**
     * Two words of "was set" bits. Apart from the constructor zeroing them and copyFrom
     * overwriting a target's words, bits are only ever ORed in and never cleared, so a bit once
     * set stays set.
     */
    private int[] flags = new int[2];

    private String text   = "";

    private int fontSize;

    private int fontStyle;

    private int textDecoration;

    private int resolution;

    private int lineSpacing;

    private int characterSpacing;

    private int outlineWidth;

    /**
     * The four font slots start as one shared Spacing object; the brushes and pens below are
     * shared the same way.
     */
    private Spacing fontLatin;

    private Spacing fontEastAsian;

    private Spacing fontSymbol;

    private Spacing fontFallback;

    private NumberSeriesList fillBrush;

    private NumberSeriesList outlineBrush;

    private NumberSeriesList shadowBrush;

    private NumberSeriesList highlightBrush;

    private Range borderPen;

    private Range linePen;

    private Range backgroundPen;

    private Range framePen;

    /**
     * Rotation and the three position fields use NaN as the "no value" marker: the constructor
     * starts them at NaN, and their setters reset them to NaN on an empty string.
     */
    private double rotation;

    private double positionX;

    private double positionY;

    private double positionZ;

    private String alternateText    = "";

    private boolean visible;

    private boolean enabled;

    private double widthScale;

    private double heightScale;

    private int effectType;

    private int writingDirection;

    private int horizontalAlign;

    private int verticalAlign;

    private boolean wordWrap;

    private boolean clipping;

    private boolean kerning;

    private boolean autoFit;

    private int backgroundColor;

    private int textLayout;

    private int indentLeft;

    private int indentTop;

    private int indentRight;

    private int indentBottom;

    private int wordBreak;

    private boolean fixedSize;

    private int alpha;

    private double strokeWidth;

    private double dashOffset;

    private double blurRadius;

    private double shadowDistance;

    private double spacingRatio;

    private int shadowAngle;

    private int displayMode;

    private int exportOption;

    private boolean printEnabled;

    private boolean linked;

    private int contentType;

    // values read by SettingsApplier
    /** memo.bottomleft_border_radius */
    private String bottomLeftBorderRadius = "";
    /** memo.bottomright_border_radius */
    private String bottomRightBorderRadius = "";
    /** memo.changeable */
    private boolean changeable;
    /** memo.clip */
    private boolean clip;
    /** memo.editable */
    private boolean editable;
    /** memo.fontstretch */
    private String fontStretch = "";
    /** memo.movable */
    private boolean movable;
    /** memo.printable */
    private boolean nonPrintable;
    /** memo.topleft_border_radius */
    private String topLeftBorderRadius = "";
    /** memo.topright_border_radius */
    private String topRightBorderRadius = "";
    /** memo.transparent */
    private boolean transparent;
    /** memo.usegradient */
    private boolean useGradient;


    /**
     * Zeroes both flag words, so a fresh instance reports nothing as explicitly set. Several
     * defaults equal a setter's encoding: textLayout 3 << 1 = 6 is what setTextLayout stores for
     * Left_Center_Right, exportOption 4096 is ByPrintable, wordBreak 1 is default, effectType 1 is
     * basic, writingDirection 1 is horizontal, and alpha 0x0ff = 255 is the top of the range
     * setAlpha accepts.
     */
    public TextStyle(ViewerContext context) {
        super(context);

        text = "";
        fontStyle = 0;
        textDecoration = 0;
        fontSize = 10;
        lineSpacing = 0;
        resolution = 100;
        // outlineWidth starts from the same OZ.rgb(255, 255, 255) value that is used for
        // backgroundColor below.
        outlineWidth = OZ.rgb(255, 255, 255);
        characterSpacing = 0;
        indentLeft = 0;
        indentTop = 0;
        indentRight = 0;
        indentBottom = 0;
        // Each setter assigns a new object to a single field instead of changing the shared
        // default, so setting one slot leaves the other three slots pointing at the original
        // object.
        fontLatin = new Spacing(0.125);
        fontEastAsian = fontLatin;
        fontSymbol = fontLatin;
        fontFallback = fontLatin;
        fillBrush = new NumberSeriesList("");
        outlineBrush = fillBrush;
        shadowBrush = fillBrush;
        highlightBrush = fillBrush;
        borderPen = new Range("");
        linePen = borderPen;
        backgroundPen = borderPen;
        framePen = borderPen;
        rotation = Double.NaN;
        positionX = Double.NaN;
        positionY = Double.NaN;
        positionZ = Double.NaN;
        alternateText = "";
        visible = false;
        wordBreak = 1;
        enabled = false;
        widthScale = 0;
        heightScale = 0;
        effectType = 1;
        writingDirection = 1;
        verticalAlign = 0;
        horizontalAlign = 0;
        spacingRatio = 0.0;
        clipping = true;
        kerning = true;
        wordWrap = true;
        autoFit = false;
        backgroundColor = OZ.rgb(255, 255, 255);
        textLayout = 3 << 1;
        fixedSize = false;
        alpha = 0x0ff;
        strokeWidth = 2.0;
        dashOffset = 0.0;
        blurRadius = 2.0;
        shadowDistance = 0.0;
        shadowAngle = 0;
        displayMode = 0;
        printEnabled = false;
        linked = false;
        exportOption = 4096;
        flags[0] = 0;
        flags[1] = 0;
        contentType = 1;
    }

    /**
     * No validation: any string, even an empty one, is stored, and bit 0x1 is always marked.
     */
    public void setText(String value) {
        flags[0] |= 0x1;
        text = value;
    }

    public String getText() {
        return text;
    }

    /**
     * Three gates run in order: an empty string, NumberUtil.classifyNumber returning -1, and a
     * parsed value of zero or less. Any of them returns without touching fontSize or bit 0x2, so
     * input parsing to 0 or a negative number leaves the default 10 in place.
     */
    public void setFontSize(String value) {
        if (value.length() == 0)
            return;

        if (NumberUtil.classifyNumber(value) == -1)
            return;

        int number = OZ.parseIntLenient(value);
        if (number <= 0)
            return;

        flags[0] |= 0x2;
        fontSize = number;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Maps plain, bold, italic and bolditalic to 0 through 3, ignoring case. Any other word leaves
     * both fontStyle and bit 0x4 unchanged; it does not fall back to plain.
     */
    public void setFontStyle(String value) {
        if (value.length() == 0)
            return;

        value = value.toLowerCase();

        if (OZ.compareIgnoreCase(value, "plain") == 0) {
            flags[0] |= 0x4;
            fontStyle = 0;
        } else if (OZ.compareIgnoreCase(value, "bold") == 0) {
            flags[0] |= 0x4;
            fontStyle = 1;
        } else if (OZ.compareIgnoreCase(value, "italic") == 0) {
            flags[0] |= 0x4;
            fontStyle = 2;
        } else if (OZ.compareIgnoreCase(value, "bolditalic") == 0) {
            flags[0] |= 0x4;
            fontStyle = 3;
        }
    }

    public int getFontStyle() {
        return fontStyle;
    }

    /**
     * Same pattern as setFontStyle with six codes under bit 0x8, from none_option = 0 up to
     * underline_strikeout2 = 5; unknown words are ignored.
     */
    public void setTextDecoration(String value) {
        if (value.length() == 0)
            return;

        value = value.toLowerCase();

        if (OZ.compareIgnoreCase(value, "none_option") == 0) {
            flags[0] |= 0x8;
            textDecoration = 0;
        } else if (OZ.compareIgnoreCase(value, "underline") == 0) {
            flags[0] |= 0x8;
            textDecoration = 1;
        } else if (OZ.compareIgnoreCase(value, "strikeout") == 0) {
            flags[0] |= 0x8;
            textDecoration = 2;
        } else if (OZ.compareIgnoreCase(value, "strikeout2") == 0) {
            flags[0] |= 0x8;
            textDecoration = 3;
        } else if (OZ.compareIgnoreCase(value, "underline_strikeout") == 0) {
            flags[0] |= 0x8;
            textDecoration = 4;
        } else if (OZ.compareIgnoreCase(value, "underline_strikeout2") == 0) {
            flags[0] |= 0x8;
            textDecoration = 5;
        }
    }

    /**
     * The IntRef is preset to 1, and the code treats a 0 there after NumberUtil.parseHexColor as
     * failure. In that case an error is reported and lineSpacing and bit 0x10 keep their previous
     * state. setOutlineWidth, setBackgroundColor and parseAndStore repeat the same
     * parse-and-report sequence.
     */
    public void setLineSpacing(String value) {
        if (value.length() == 0)
            return;

        IntRef doubleType = new IntRef(1);
        int number = NumberUtil.parseHexColor(value, doubleType);

        if (doubleType.value == 0) {
            ErrorReporter.reportNamed(
                ErrorReporter.translate("61125"), 1020010001,
                ErrorReporter.translate("61126"), value);
            return;
        }

        flags[0] |= 0x10;
        lineSpacing = number;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * The IntRef is seeded with the current value, so when parseAndStore returns early on empty or
     * unparsable input, the assignment below writes the old value back unchanged.
     */
    public void setCharacterSpacing(String value) {
        IntRef number = new IntRef(characterSpacing);
        parseAndStore(
            value, number, 0x20);
        // the flag is marked even when the value could not be parsed
        flags[0] |= 0x20;
        characterSpacing = number.value;
    }

    public int getCharacterSpacing() {
        return characterSpacing;
    }

    /**
     * All four indent setters pass the same bit 0x80000 into flags[0], so the flag only shows that
     * at least one indent was accepted, not which one. Seeding the IntRef with the current value
     * keeps the field as it was when parsing fails.
     */
    public void setIndentLeft(String value) {
        IntRef number = new IntRef(indentLeft);
        parseAndStore(
            value, number, 0x80000);
        indentLeft = number.value;
    }

    public void setIndentTop(String value) {
        IntRef number = new IntRef(indentTop);
        parseAndStore(
            value, number, 0x80000);
        indentTop = number.value;
    }

    public void setIndentRight(String value) {
        IntRef number = new IntRef(indentRight);
        parseAndStore(
            value, number, 0x80000);
        indentRight = number.value;
    }

    public void setIndentBottom(String value) {
        IntRef number = new IntRef(indentBottom);
        parseAndStore(
            value, number, 0x80000);
        indentBottom = number.value;
    }

    public int getIndentLeft() {
        return indentLeft;
    }

    public int getIndentTop() {
        return indentTop;
    }

    public int getIndentRight() {
        return indentRight;
    }

    public int getIndentBottom() {
        return indentBottom;
    }

    /**
     * Uses the same parseHexColor check and error report as setLineSpacing, and stores the integer
     * result under bit 0x40.
     */
    public void setOutlineWidth(String value) {
        if (value.length() == 0)
            return;

        IntRef doubleType = new IntRef(1);
        int number = NumberUtil.parseHexColor(value, doubleType);

        if (doubleType.value == 0) {
            ErrorReporter.reportNamed(
                ErrorReporter.translate("61125"), 1020010001,
                ErrorReporter.translate("61126"), value);
            return;
        }

        flags[0] |= 0x40;
        outlineWidth = number;
    }

    public int getOutlineWidth() {
        return outlineWidth;
    }

    /**
     * Any non-empty string is handed to the Spacing constructor with no further check here. An
     * empty string leaves the shared default in place and bit 0x80 unchanged.
     */
    public void setFontLatin(String value) {
        if (value.length() == 0)
            return;

        flags[0] |= 0x80;
        fontLatin = new Spacing(value);
    }

    public Spacing getFontLatin() {
        return fontLatin;
    }

    /**
     * Same as setFontLatin, recorded under bit 0x100.
     */
    public void setFontEastAsian(String value) {
        if (value.length() == 0)
            return;

        flags[0] |= 0x100;
        fontEastAsian = new Spacing(value);
    }

    public Spacing getFontEastAsian() {
        return fontEastAsian;
    }

    /**
     * Same as setFontLatin, recorded under bit 0x200.
     */
    public void setFontSymbol(String value) {
        if (value.length() == 0)
            return;

        flags[0] |= 0x200;
        fontSymbol = new Spacing(value);
    }

    public Spacing getFontSymbol() {
        return fontSymbol;
    }

    /**
     * Same as setFontLatin, recorded under bit 0x400.
     */
    public void setFontFallback(String value) {
        if (value.length() == 0)
            return;

        flags[0] |= 0x400;
        fontFallback = new Spacing(value);
    }

    public Spacing getFontFallback() {
        return fontFallback;
    }

    /**
     * Brush setters build a fresh NumberSeriesList from non-empty text and replace only this
     * field's reference. Bits 0x800 to 0x4000 of flags[0] cover fill, outline, shadow and
     * highlight, in that order.
     */
    public void setFillBrush(String value) {
        if (value.length() == 0)
            return;

        flags[0] |= 0x800;
        fillBrush = new NumberSeriesList(value);
    }

    public NumberSeriesList getFillBrush() {
        return fillBrush;
    }

    public void setOutlineBrush(String value) {
        if (value.length() == 0)
            return;

        flags[0] |= 0x1000;
        outlineBrush = new NumberSeriesList(value);
    }

    public NumberSeriesList getOutlineBrush() {
        return outlineBrush;
    }

    public void setShadowBrush(String value) {
        if (value.length() == 0)
            return;

        flags[0] |= 0x2000;
        shadowBrush = new NumberSeriesList(value);
    }

    public NumberSeriesList getShadowBrush() {
        return shadowBrush;
    }

    public void setHighlightBrush(String value) {
        if (value.length() == 0)
            return;

        flags[0] |= 0x4000;
        highlightBrush = new NumberSeriesList(value);
    }

    public NumberSeriesList getHighlightBrush() {
        return highlightBrush;
    }

    /**
     * Pens record their bits in flags[1] (0x80000 to 0x400000 for border, line, background and
     * frame), unlike the fonts and brushes, which use flags[0].
     */
    public void setBorderPen(String value) {
        if (value.length() == 0)
            return;

        flags[1] |= 0x80000;
        borderPen = new Range(value);
    }

    public Range getBorderPen() {
        return borderPen;
    }

    public void setLinePen(String value) {
        if (value.length() == 0)
            return;

        flags[1] |= 0x100000;
        linePen = new Range(value);
    }

    public Range getLinePen() {
        return linePen;
    }

    public void setBackgroundPen(String value) {
        if (value.length() == 0)
            return;

        flags[1] |= 0x200000;
        backgroundPen = new Range(value);
    }

    public Range getBackgroundPen() {
        return backgroundPen;
    }

    public void setFramePen(String value) {
        if (value.length() == 0)
            return;

        flags[1] |= 0x400000;
        framePen = new Range(value);
    }

    public Range getFramePen() {
        return framePen;
    }

    /**
     * The flag is set before the empty check, so clearing with an empty string still counts as an
     * explicit setting: the value returns to NaN while bit 0x8000 stays on. Non-empty text goes to
     * OZ.parseDoubleLenient without a classifyNumber gate.
     */
    public void setRotation(String value) {
        flags[0] |= 0x8000;

        if (value.length() == 0) {
            rotation = Double.NaN;
            return;
        }

        rotation = OZ.parseDoubleLenient(value);
    }

    public double getRotation() {
        return rotation;
    }

    /**
     * Same flag-first, empty-means-NaN behavior as setRotation, under bit 0x10000; setPositionY
     * and setPositionZ follow with 0x20000 and 0x40000.
     */
    public void setPositionX(String value) {
        flags[0] |= 0x10000;

        if (value.length() == 0) {
            positionX = Double.NaN;
            return;
        }

        positionX = OZ.parseDoubleLenient(value);
    }

    public double getPositionX() {
        return positionX;
    }

    public void setPositionY(String value) {
        flags[0] |= 0x20000;

        if (value.length() == 0) {
            positionY = Double.NaN;
            return;
        }

        positionY = OZ.parseDoubleLenient(value);
    }

    public double getPositionY() {
        return positionY;
    }

    public void setPositionZ(String value) {
        flags[0] |= 0x40000;

        if (value.length() == 0) {
            positionZ = Double.NaN;
            return;
        }

        positionZ = OZ.parseDoubleLenient(value);
    }

    public double getPositionZ() {
        return positionZ;
    }

    /**
     * No empty check: an empty string is stored as it is and still marks bit 0x800000.
     */
    public void setAlternateText(String value) {
        flags[0] |= 0x800000;

        alternateText = value;
    }

    public String getAlternateText() {
        return alternateText;
    }

    /**
     * Boolean setters have nothing to check, so they always mark their bit, even when the new
     * value equals the current one.
     */
    public void setVisible(boolean value) {
        flags[0] |= 0x1000000;
        visible = value;
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * Accepted words map to 1, 2 and 4, each a distinct single bit. Matching ignores case, and
     * unknown words leave wordBreak and bit 0x2000000 as they were.
     */
    public void setWordBreak(String value) {
        if (value.length() == 0)
            return;

        if (OZ.compareIgnoreCase(value, "default") == 0) {
            flags[0] |= 0x2000000;
            wordBreak = 1;
        } else if (OZ.compareIgnoreCase(value, "ignorespace") == 0) {
            flags[0] |= 0x2000000;
            wordBreak = 2;
        } else if (OZ.compareIgnoreCase(value, "nonasciiword") == 0) {
            flags[0] |= 0x2000000;
            wordBreak = 4;
        }
    }

    public int getWordBreak() {
        return wordBreak;
    }

    public void setEnabled(boolean value) {
        flags[0] |= 0x4000000;
        enabled = value;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * !(number > 0.0) rejects zero, negative results and NaN alike, since every comparison with
     * NaN is false. Only a strictly positive scale sets bit 0x8000000, so text parsing to 1.5
     * stores 1.5, while a result of -2 is dropped and widthScale keeps its default 0.
     */
    public void setWidthScale(String value) {
        if (value.length() == 0)
            return;

        if (NumberUtil.classifyNumber(value) == -1)
            return;

        double number = OZ.parseDoubleLenient(value);

        if (!(number > 0.0))
            return;

        flags[0] |= 0x8000000;
        widthScale = number;
    }

    public double getWidthScale() {
        return widthScale;
    }

    /**
     * Same gates as setWidthScale, recorded under bit 0x10000000.
     */
    public void setHeightScale(String value) {
        if (value.length() == 0)
            return;

        if (NumberUtil.classifyNumber(value) == -1)
            return;

        double number = OZ.parseDoubleLenient(value);

        if (!(number > 0.0))
            return;

        flags[0] |= 0x10000000;
        heightScale = number;
    }

    public double getHeightScale() {
        return heightScale;
    }

    /**
     * Eight effect names map to 1 through 8 under bit 0x20000000; unknown names change nothing.
     */
    public void setEffectType(String value) {
        if (value.length() == 0)
            return;

        value = value.toLowerCase();

        if (OZ.compareIgnoreCase(value, "basic") == 0) {
            flags[0] |= 0x20000000;
            effectType = 1;
        } else if (OZ.compareIgnoreCase(value, "shadow") == 0) {
            flags[0] |= 0x20000000;
            effectType = 2;
        } else if (OZ.compareIgnoreCase(value, "engrave") == 0) {
            flags[0] |= 0x20000000;
            effectType = 3;
        } else if (OZ.compareIgnoreCase(value, "outline") == 0) {
            flags[0] |= 0x20000000;
            effectType = 4;
        } else if (OZ.compareIgnoreCase(value, "hollow") == 0) {
            flags[0] |= 0x20000000;
            effectType = 5;
        } else if (OZ.compareIgnoreCase(value, "segments") == 0) {
            flags[0] |= 0x20000000;
            effectType = 6;
        } else if (OZ.compareIgnoreCase(value, "dimension") == 0) {
            flags[0] |= 0x20000000;
            effectType = 7;
        } else if (OZ.compareIgnoreCase(value, "motion") == 0) {
            flags[0] |= 0x20000000;
            effectType = 8;
        }
    }

    public int getEffectType() {
        return effectType;
    }

    /**
     * Six names map to 1 through 6 under flags[0] bit 0x40000000. The codes follow the order of
     * the checks, so horizontal_2byte, tested last, gets 6.
     */
    public void setWritingDirection(String value) {
        if (value.length() == 0)
            return;

        value = value.toLowerCase();

        if (OZ.compareIgnoreCase(value, "horizontal") == 0) {
            flags[0] |= 0x40000000;
            writingDirection = 1;
        } else if (OZ.compareIgnoreCase(value, "vertical") == 0) {
            flags[0] |= 0x40000000;
            writingDirection = 2;
        } else if (OZ.compareIgnoreCase(value, "vertical_2byte") == 0) {
            flags[0] |= 0x40000000;
            writingDirection = 3;
        } else if (OZ.compareIgnoreCase(value, "clockwise") == 0) {
            flags[0] |= 0x40000000;
            writingDirection = 4;
        } else if (OZ.compareIgnoreCase(value, "counterclockwise") == 0) {
            flags[0] |= 0x40000000;
            writingDirection = 5;
        } else if (OZ.compareIgnoreCase(value, "horizontal_2byte") == 0) {
            flags[0] |= 0x40000000;
            writingDirection = 6;
        }
    }

    public int getWritingDirection() {
        return writingDirection;
    }

    /**
     * center and middle are synonyms for 0. The other literals are written in mixed case, but
     * compareIgnoreCase still matches the lowered input. Bit 0x2 of flags[1] is set only on a
     * match.
     */
    public void setHorizontalAlign(String value) {
        if (value.length() == 0)
            return;

        value = value.toLowerCase();

        if (OZ.compareIgnoreCase(value, "center") == 0 ||
            OZ.compareIgnoreCase(value, "middle") == 0) {
            flags[1] |= 0x2;
            horizontalAlign = 0;
        } else if (OZ.compareIgnoreCase(value, "left") == 0) {
            flags[1] |= 0x2;
            horizontalAlign = 1;
        } else if (OZ.compareIgnoreCase(value, "right") == 0) {
            flags[1] |= 0x2;
            horizontalAlign = 2;
        } else if (OZ.compareIgnoreCase(value, "Distributed") == 0) {
            flags[1] |= 0x2;
            horizontalAlign = 3;
        } else if (OZ.compareIgnoreCase(value, "Justify") == 0) {
            flags[1] |= 0x2;
            horizontalAlign = 4;
        }
    }

    public int getHorizontalAlign() {
        return horizontalAlign;
    }

    /**
     * Mirrors setHorizontalAlign, with top = 1 and bottom = 2 in place of left and right, under
     * bit 0x4 of flags[1].
     */
    public void setVerticalAlign(String value) {
        if (value.length() == 0)
            return;

        value = value.toLowerCase();

        if (OZ.compareIgnoreCase(value, "center") == 0 ||
            OZ.compareIgnoreCase(value, "middle") == 0) {
            flags[1] |= 0x4;
            verticalAlign = 0;
        } else if (OZ.compareIgnoreCase(value, "top") == 0) {
            flags[1] |= 0x4;
            verticalAlign = 1;
        } else if (OZ.compareIgnoreCase(value, "bottom") == 0) {
            flags[1] |= 0x4;
            verticalAlign = 2;
        } else if (OZ.compareIgnoreCase(value, "Distributed") == 0) {
            flags[1] |= 0x4;
            verticalAlign = 3;
        } else if (OZ.compareIgnoreCase(value, "Justify") == 0) {
            flags[1] |= 0x4;
            verticalAlign = 4;
        }
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    /**
     * Only emptiness and classifyNumber are checked. Any value that passes is stored as parsed
     * with no range check, and bit 0x8 is marked.
     */
    public void setSpacingRatio(String value) {
        if (value.length() != 0 &&
            NumberUtil.classifyNumber(value) != -1) {
            flags[1] |= 0x8;
            spacingRatio = OZ.parseDoubleLenient(value);
        }
    }

    public double getSpacingRatio() {
        return spacingRatio;
    }

    public void setWordWrap(boolean value) {
        flags[1] |= 0x10;
        wordWrap = value;
    }

    public boolean getWordWrap() {
        return wordWrap;
    }

    public void setClipping(boolean value) {
        flags[1] |= 0x20;
        clipping = value;
    }

    public boolean getClipping() {
        return clipping;
    }

    public void setKerning(boolean value) {
        flags[1] |= 0x40;
        kerning = value;        
    }

    public boolean getKerning() {
        return kerning;
    }

    public void setAutoFit(boolean value) {
        flags[1] |= 0x200;
        autoFit = value;
    }

    public boolean getAutoFit() {
        return autoFit;
    }

    /**
     * Same parseHexColor check and error report as setLineSpacing; on success it stores the
     * integer and sets bit 0x400 of flags[1].
     */
    public void setBackgroundColor(String value) {
        if (value.length() == 0)
            return;

        IntRef numberType = new IntRef(1);
        int number = NumberUtil.parseHexColor(value, numberType);
        if (numberType.value == 0) {
            ErrorReporter.reportNamed(
                ErrorReporter.translate("61125"), 1020010001,
                ErrorReporter.translate("61126"), value);
            return;
        }

        flags[1] |= 0x400;
        backgroundColor = number;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Each reversed layout is its forward counterpart plus 65536 (0x10000). For example,
     * Left_Right = 2 and Right_Left = 65538 = 2 + 65536, so a pair differs only in bit 16. There
     * is no empty check: an empty or unknown string reaches the final else and returns without
     * changing textLayout or bit 0x800.
     */
    public void setTextLayout(String value) {
        int number;

        value = value.toLowerCase();

        if (0 == OZ.compareIgnoreCase(value, "Left_Right")) {
            number = 2;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "Right_Left")) {
            number = 65538;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "Left_Center_Right")) {
            number = 6;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "Right_Center_Left")) {
            number = 65542;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "Top_Bottom")) {
            number = 1;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "Bottom_Top")) {
            number = 65537;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "Top_Center_Bottom")) {
            number = 5;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "Bottom_Center_Top")) {
            number = 65541;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "LeftTop_BottomRight")) {
            number = 4;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "BottomRight_LeftTop")) {
            number = 65540;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "LeftTop_Center_BottomRight")) {
            number = 8;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "BottomRight_Center_LeftTop")) {
            number = 65544;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "LeftBottom_RightTop")) {
            number = 3;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "RightTop_LeftBottom")) {
            number = 65539;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "LeftBottom_Center_RightTop")) {
            number = 7;
        }
        else
        if (0 == OZ.compareIgnoreCase(value, "RightTop_Center_LeftBottom")) {
            number = 65543;
        } else {
            return;
        }

        flags[1] |= 0x800;
        textLayout = number;
    }

    public int getTextLayout() {
        return textLayout;
    }

    public void setFixedSize(boolean value) {
        flags[1] |= 0x1000;
        fixedSize = value;
    }

    public boolean isFixedSize() {
        return fixedSize;
    }

    /**
     * Accepts integers from 0 to 255 inclusive. A value outside that range, such as 256, is
     * dropped without an error report and without bit 0x2000, leaving the previous alpha.
     */
    public void setAlpha(String value) {
        if (value.length() != 0 &&
            NumberUtil.classifyNumber(value) != -1) {
            int number = OZ.parseIntLenient(value);
            if (number >= 0 && number <= 0xff) {
                flags[1] |= 0x2000;
                alpha = number;
            }
        }
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Stroke width, dash offset, blur radius and shadow distance all share this shape: the text
     * must be non-empty and classifyNumber must not return -1, then the lenient double is stored
     * with no range check.
     */
    public void setStrokeWidth(String value) {
        if (value.length() != 0 &&
            NumberUtil.classifyNumber(value) != -1) {
            flags[1] |= 0x4000;
            strokeWidth = OZ.parseDoubleLenient(value);
        }
    }

    public double getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Same shape as setStrokeWidth, under bit 0x8000.
     */
    public void setDashOffset(String value) {
        if (value.length() != 0 &&
            NumberUtil.classifyNumber(value) != -1) {
            flags[1] |= 0x8000;
            dashOffset = OZ.parseDoubleLenient(value);
        }
    }

    public double getDashOffset() {
        return dashOffset;
    }

    /**
     * Same shape as setStrokeWidth, under bit 0x10000.
     */
    public void setBlurRadius(String value) {
        if (value.length() != 0 &&
            NumberUtil.classifyNumber(value) != -1) {
            flags[1] |= 0x10000;
            blurRadius = OZ.parseDoubleLenient(value);
        }
    }

    public double getBlurRadius() {
        return blurRadius;
    }

    /**
     * Same shape as setStrokeWidth, under bit 0x20000.
     */
    public void setShadowDistance(String value) {
        if (value.length() != 0 &&
            NumberUtil.classifyNumber(value) != -1) {
            flags[1] |= 0x20000;
            shadowDistance = OZ.parseDoubleLenient(value);
        }
    }

    public double getShadowDistance() {
        return shadowDistance;
    }

    /**
     * 0x0258 is 600, so the resolution must parse into 1 to 600. The default is 100, and
     * out-of-range values are dropped without a report.
     */
    public void setResolution(String value) {
        if (value.length() != 0 &&
            NumberUtil.classifyNumber(value) != -1) {
            int number = OZ.parseIntLenient(value);
            if (number >= 1 && number <= 0x0258) {
                flags[1] |= 0x40000;
                resolution = number;
            }
        }
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * Uses OZ.isNullOrEmptyText instead of a length check and skips the classifyNumber step, so
     * whatever parseIntLenient returns goes straight to the range test. Only -89 to 89 inclusive
     * is kept; 90 or -90 is rejected and bit 0x800000 stays as it was.
     */
    public void setShadowAngle(String value) {
        if (OZ.isNullOrEmptyText(value))
            return;

        int number = OZ.parseIntLenient(value);
        if (number > 89 || number < -89)
            return;

        flags[1] |= 0x800000;
        shadowAngle = number;
    }

    public int getShadowAngle() {
        return shadowAngle;
    }

    /**
     * The field is written before the flag, but any unmatched string returns from the else branch
     * first, so displayMode and bit 0x1000000 change together. Always gives 240 (0xF0), which
     * contains both the 16 and 32 bits used for the other two names.
     */
    public void setDisplayMode(String value) {
        if (OZ.compareIgnoreCase(value, "Always") == 0) {
            displayMode = 240;
        }
        else
        if (OZ.compareIgnoreCase(value, "MainScreenOnly") == 0) {
            displayMode = 16;
        }
        else
        if (OZ.compareIgnoreCase(value, "SubScreenOnly") == 0) {
            displayMode = 32;
        } else {
            return;
        }

        flags[1] |= 0x1000000;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setPrintEnabled(boolean value) {
        flags[1] |= 0x80;
        printEnabled = value;
    }

    public boolean getPrintEnabled() {
        return printEnabled;
    }

    /**
     * Bit 0x100 is set before any matching, so every call counts as explicit, even when the text
     * falls through to OZCCompCmd.s_convert_export_option. The three keywords are checked first,
     * ByPrintable gives 4096 (the constructor default), and any other text is lowercased before
     * conversion.
     */
    public void setExportOption(String text) {
        flags[1] |= 0x100;

        if (OZ.compareIgnoreCase(text, "All") == 0) {
            exportOption = 268374014;
        } else if (OZ.compareIgnoreCase(text, "Nothing") == 0) {
            exportOption = 0;
        } else if (OZ.compareIgnoreCase(text, "ByPrintable") == 0) {
            exportOption = 4096;            
        } else {
            exportOption = OZCCompCmd.s_convert_export_option(text.toLowerCase());
        }
    }

    public int getExportOption() {
        return exportOption;
    }

    /**
     * Takes a boxed Boolean that is unboxed on assignment, so a null argument throws
     * NullPointerException after bit 0x2000000 has already been set.
     */
    public void setLinked(Boolean linked) {
        flags[1] |= 0x2000000;

        this.linked = linked;
    }

    public boolean getLinked() {
        return linked;
    }

    /**
     * index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException. Word 0 holds
     * the text, font, brush, position, scale, effect and direction bits, and word 1 holds the
     * alignment, layout, pen, stroke, shadow, display and export bits.
     */
    public int getFlag(int index) {
        return flags[index];
    }

    /**
     * Bit 0x4000000 is always set and the local variable starts at 1, so an unknown or empty name
     * resets contentType to 1 instead of keeping the previous value. The local shadows the field,
     * which is why the final assignment needs this.
     */
    public void setContentType(String text) {
        flags[1] |= 0x4000000;

        int contentType = 1;

        if (OZ.compareIgnoreCase(text, "html") == 0) {
            contentType = 8;
        } else if (OZ.compareIgnoreCase(text, "barcode") == 0) {
            contentType = 3;
        } else if (OZ.compareIgnoreCase(text, "datamatrixbarcode") == 0) {
            contentType = 10;
        } else if (OZ.compareIgnoreCase(text, "image") == 0) {
            contentType = 2;
        } else if (OZ.compareIgnoreCase(text, "pdf417") == 0) {
            contentType = 7;
        } else if (OZ.compareIgnoreCase(text, "qrbarcode") == 0) {
            contentType = 9;
        }

        this.contentType = contentType;
    }

    public int getContentType() {
        return contentType;
    }

    // Copies this style's values and flags into the given style.
    public void copyFrom(TextStyle textStyle) {
        // The Spacing, NumberSeriesList, Range and String fields are copied as references, so
        // after the call both styles point at the same objects.
        textStyle.text = text;

        textStyle.fontStyle = fontStyle;
        textStyle.fontSize = fontSize;
        textStyle.fontStyle = fontStyle;
        textStyle.textDecoration = textDecoration;
        textStyle.lineSpacing = lineSpacing;
        textStyle.characterSpacing = characterSpacing;
        textStyle.indentLeft = indentLeft;
        textStyle.indentTop = indentTop;
        textStyle.indentRight = indentRight;
        textStyle.indentBottom = indentBottom;
        textStyle.outlineWidth = outlineWidth;

        textStyle.fontLatin = fontLatin;
        textStyle.fontEastAsian = fontEastAsian;
        textStyle.fontSymbol = fontSymbol;
        textStyle.fontFallback = fontFallback;
        textStyle.fillBrush = fillBrush;
        textStyle.outlineBrush = outlineBrush;
        textStyle.shadowBrush = shadowBrush;
        textStyle.highlightBrush = highlightBrush;
        textStyle.borderPen = borderPen;
        textStyle.linePen = linePen;
        textStyle.backgroundPen = backgroundPen;
        textStyle.framePen = framePen;

        textStyle.rotation = rotation;
        textStyle.positionX = positionX;
        textStyle.positionY = positionY;
        textStyle.positionZ = positionZ;
        textStyle.alternateText = alternateText;
        textStyle.visible = visible;
        textStyle.wordBreak = wordBreak;
        textStyle.enabled = enabled;
        textStyle.widthScale = widthScale;
        textStyle.heightScale = heightScale;

        textStyle.effectType = effectType;
        textStyle.writingDirection = writingDirection;
        textStyle.verticalAlign = verticalAlign;
        textStyle.horizontalAlign = horizontalAlign;
        textStyle.spacingRatio = spacingRatio;
        textStyle.kerning = kerning;

        textStyle.clipping = clipping;
        textStyle.wordWrap = wordWrap;
        textStyle.autoFit = autoFit;
        textStyle.backgroundColor = backgroundColor;
        textStyle.textLayout = textLayout;
        textStyle.fixedSize = fixedSize;
        textStyle.alpha = alpha;
        textStyle.strokeWidth = strokeWidth;
        textStyle.dashOffset = dashOffset;
        textStyle.blurRadius = blurRadius;
        textStyle.shadowDistance = shadowDistance;
        textStyle.resolution = resolution;
        textStyle.shadowAngle = shadowAngle;
        textStyle.displayMode = displayMode;
        textStyle.printEnabled = printEnabled;
        textStyle.exportOption = exportOption;
        textStyle.linked = linked;
        textStyle.contentType = contentType;

        // The target's flag words are overwritten rather than merged, so bits it had set before
        // are lost unless this style has them too.
        textStyle.flags[0] = flags[0];
        textStyle.flags[1] = flags[1];
        // The memo-style fields are copied too, even though their setters never touch the flags.
        textStyle.bottomLeftBorderRadius = this.bottomLeftBorderRadius;
        textStyle.bottomRightBorderRadius = this.bottomRightBorderRadius;
        textStyle.changeable = this.changeable;
        textStyle.clip = this.clip;
        textStyle.editable = this.editable;
        textStyle.fontStretch = this.fontStretch;
        textStyle.movable = this.movable;
        textStyle.nonPrintable = this.nonPrintable;
        textStyle.topLeftBorderRadius = this.topLeftBorderRadius;
        textStyle.topRightBorderRadius = this.topRightBorderRadius;
        textStyle.transparent = this.transparent;
        textStyle.useGradient = this.useGradient;
    }

    /**
     * Used by setCharacterSpacing and the indent setters. On empty input it returns silently, and
     * on a failed parseHexColor it reports an error and returns. Only on success does it OR flag
     * into flags[0] and write number.value, so callers that preload the IntRef with the current
     * field value keep it intact on the early returns.
     */
    private void parseAndStore(
        String value, IntRef number, int flag) {
        if (value.length() == 0)
            return;

        IntRef doubleType = new IntRef(1);
        int intValue = NumberUtil.parseHexColor(value, doubleType);

        if (doubleType.value == 0) {
            ErrorReporter.reportNamed(
                ErrorReporter.translate("61125"), 1020010001,
                ErrorReporter.translate("61126"), value);
            return;
        }

        flags[0] |= flag;
        number.value = intValue;
    }


    /**
     * These memo setters store the argument as given, with no parsing, check or flag bit, so
     * getFlag can never show whether one of them was called.
     */
    public void setBottomLeftBorderRadius(String value) {
        this.bottomLeftBorderRadius = value;
    }

    public String getBottomLeftBorderRadius() {
        return bottomLeftBorderRadius;
    }

    public void setBottomRightBorderRadius(String value) {
        this.bottomRightBorderRadius = value;
    }

    public String getBottomRightBorderRadius() {
        return bottomRightBorderRadius;
    }

    public void setChangeable(boolean value) {
        this.changeable = value;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public void setClip(boolean value) {
        this.clip = value;
    }

    public boolean isClip() {
        return clip;
    }

    public void setEditable(boolean value) {
        this.editable = value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setFontStretch(String value) {
        this.fontStretch = value;
    }

    public String getFontStretch() {
        return fontStretch;
    }

    public void setMovable(boolean value) {
        this.movable = value;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setNonPrintable(boolean value) {
        this.nonPrintable = value;
    }

    public boolean isNonPrintable() {
        return nonPrintable;
    }

    public void setTopLeftBorderRadius(String value) {
        this.topLeftBorderRadius = value;
    }

    public String getTopLeftBorderRadius() {
        return topLeftBorderRadius;
    }

    public void setTopRightBorderRadius(String value) {
        this.topRightBorderRadius = value;
    }

    public String getTopRightBorderRadius() {
        return topRightBorderRadius;
    }

    public void setTransparent(boolean value) {
        this.transparent = value;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setUseGradient(boolean value) {
        this.useGradient = value;
    }

    public boolean isUseGradient() {
        return useGradient;
    }
}
