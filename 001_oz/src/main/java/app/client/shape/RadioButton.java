/*
 * Models a radio-button shape whose settings live in the shared props store under numeric keys.
 * Those settings get defaults on construction, are read from a versioned binary stream, or are
 * filled in when a mapped load left them absent, and writeTo writes them back in the newest field
 * order. Each button belongs to a ChoiceField group, found by group name plus an ordinal among
 * same-named groups in the document; getGroup caches that lookup, and setGroupName and setIndex
 * clear the cache. Painting funnels into drawRadio, which draws the background, optional scripts,
 * the body chosen by kind, then the box and label placed by layout mode, alignment and charset.
 * Selection methods compare the button's value (text2, else its caption) with incoming values,
 * notify the viewer and group on change, and add changed members to an undo list when one is
 * given.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import app.core.IntObjectMap;
import app.core.ObjectList;
import app.core.IntRef;
import app.core.StringRef;
import app.core.Brush;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.util.form.FormNode;
import oz.util.StringSplitter;
import oz.client.data.SortableDataSet;
import oz.viewer.document.DocumentView;
import game.client.util.AttributeTable;
import game.client.util.ShapePainter;

/**
 * Radio button shape definition
 */
public class RadioButton extends ShapeControl {
    /**
     * True once getGroup or loadDefinition has resolved cachedGroup; while true, getGroup returns
     * cachedGroup even when it is null, so a failed lookup is not repeated until setGroupName or
     * setIndex clears the flag.
     */
    private boolean cacheValid;
    private ChoiceField cachedGroup;

    /**
     * A new button gets type code 52, the code getSiblings scans for, group "Group1", ordinal 0,
     * unselected state, empty text, and the same styling defaults the stream reader assigns to
     * fields absent from older versions.
     */
    public RadioButton(ShapeContext theLayout) {
        super(theLayout);
        setTypeCode(52);
        setGroupName("Group1");
        setIndex(0);
        setSelected(false);
        setText("");
        setAlignment(0);
        setGap(0);
        setFrameColor(OZ.rgb(64, 64, 64));
        setFontSize(9.0);
        setLineWidth2(0.5);
        setTextColor(OZ.rgb(0, 0, 0));
        setFillColor(OZ.rgb(255, 255, 255));
        setLayoutMode(0);
        // This border color value, like the background value below, is the same one the reader and
        // setProperty assign when no color is given.
        setBorderColor(-268435456);
        setBorderWidth(Double.NaN);
        setBackgroundColor(-268435456);
    }

    /**
     * The group cache is copied too, so the copy resolves to the same ChoiceField object until its
     * group name or ordinal is changed.
     */
    public RadioButton(RadioButton other, ShapeContext targetLayout) {
        super(other, targetLayout);
        cacheValid = other.cacheValid;
        cachedGroup = other.cachedGroup;
    }

    /**
     * Passing no mapping makes the full constructor read every field of this class from the
     * stream.
     */
    public RadioButton(ShapeContext theLayout, CJDataInputStream input, int theVersion) throws IOException {
        this(theLayout, input, theVersion, null);
    }

    /**
     * With no mapping, fields are read in a fixed order and each version threshold decides whether
     * a field is in the stream or takes its default; with a mapping, nothing more is read and only
     * keys the props store does not yet hold get defaults.
     */
    public RadioButton(ShapeContext theLayout, CJDataInputStream input, int theVersion, IntObjectMap mapping)
            throws IOException {
        super(theLayout, input, theVersion, mapping);
        // The cache starts invalid so the first getGroup call does a real lookup.
        cacheValid = false;
        if (mapping == null) {
            setGroupName(input.readString());
            setSelected(input.readBoolean());
            // Streams from version 5037 up to but not including 6003 carry one extra string here,
            // stored under key 2229766, which nothing else in this class reads.
            if (theVersion >= 5037 && theVersion < 6003) {
                props = props.setPrefix(2229766, input.readUTF2());
            }
            // Example: a version 6010 stream supplies group name, selected flag and text, then
            // takes defaults for alignment, gap, frame color, sizes, text color, layout mode, fill
            // color, ordinal and the border and background settings.
            if (theVersion >= 5051) {
                setText(input.readUTF2());
            } else {
                setText("");
            }
            if (theVersion >= 6015) {
                setAlignment(input.readInt());
                setGap(input.readInt());
                // Colors in this block are stored through OZ.fromOpaqueRgb, and writeTo converts
                // them back with OZ.toOpaqueRgb.
                setFrameColor(OZ.fromOpaqueRgb(input.readInt()));
                // The font size read here is what getBoxSize later returns, since both use key
                // 2229815, and writeTo writes this slot from getBoxSize.
                setFontSize(OZ.readFloatOrNan(input));
                setLineWidth2(OZ.readFloatOrNan(input));
            } else {
                setAlignment(0);
                setGap(0);
                setFrameColor(OZ.rgb(64, 64, 64));
                setFontSize(9.0);
                setLineWidth2(0.5);
            }
            if (theVersion >= 6033) {
                setTextColor(OZ.fromOpaqueRgb(input.readInt()));
            } else {
                setTextColor(OZ.rgb(0, 0, 0));
            }
            if (theVersion >= 6041) {
                setLayoutMode(input.readInt());
            } else {
                setLayoutMode(0);
            }
            if (theVersion >= 6055) {
                setFillColor(OZ.fromOpaqueRgb(input.readInt()));
            } else {
                setFillColor(OZ.rgb(255, 255, 255));
            }
            if (theVersion >= 6081) {
                setIndex(input.readInt());
            } else {
                setIndex(0);
            }
            // From version 8017 on, border and background colors go through OZ.fromStoredColor
            // rather than fromOpaqueRgb, and writeTo writes them with OZ.unchanged instead of
            // toOpaqueRgb.
            if (theVersion >= 8017) {
                setBorderColor(OZ.fromStoredColor(input.readInt()));
                setBorderWidth(OZ.readFloatOrNan(input));
                setBackgroundColor(OZ.fromStoredColor(input.readInt()));
            } else {
                setBorderColor(-268435456);
                setBorderWidth(Double.NaN);
                setBackgroundColor(-268435456);
            }
        } else {
            // The text key is given an empty string rather than a default from a setter, so after
            // this constructor it always holds a string for getText2 and writeTo.
            if (!props.hasPrefixString(2229777)) {
                props = props.setPrefix(2229777, "");
            }
            // Each remaining default is applied only when its key is absent, so values the mapping
            // already placed in props are kept.
            if (!props.hasPrefixString(2229811)) {
                setAlignment(0);
            }
            if (!props.hasPrefixString(2229814)) {
                setGap(0);
            }
            if (!props.hasPrefixString(2229813)) {
                setFrameColor(OZ.rgb(64, 64, 64));
            }
            if (!props.hasPrefixString(2229815)) {
                setFontSize(9.0);
            }
            if (!props.hasPrefixString(2229812)) {
                setLineWidth2(0.5);
            }
            if (!props.hasPrefixString(2229840)) {
                setTextColor(OZ.rgb(0, 0, 0));
            }
            if (!props.hasPrefixString(2229842)) {
                setLayoutMode(0);
            }
            if (!props.hasPrefixString(2229847)) {
                setFillColor(OZ.rgb(255, 255, 255));
            }
            if (!props.hasPrefixString(2229570)) {
                setIndex(0);
            }
            if (!props.hasPrefixString(2230117)) {
                setBorderColor(-268435456);
            }
            if (!props.hasPrefixString(2230116)) {
                setBorderWidth(Double.NaN);
            }
            if (!props.hasPrefixString(2230118)) {
                setBackgroundColor(-268435456);
            }
        }
    }

    /**
     * refreshFieldIndex runs on this button before the copy constructor takes over its state,
     * including the cached group.
     */
    @Override
    public ShapeComponent copy(ShapeContext targetLayout) {
        refreshFieldIndex();
        return new RadioButton(this, targetLayout);
    }

    /**
     * Every field is written unconditionally whatever theVersion is, in the order the reader
     * expects for versions 8017 and later; the extra string read only for versions 5037 to 6002 is
     * never written. The text slot is taken straight from key 2229777.
     */
    @Override
    public void writeTo(CJDataOutputStream output, int theVersion) throws IOException {
        super.writeTo(output, theVersion);
        output.writeString(getGroupName());
        output.writeBoolean(isSelected());
        output.writeUTF2(props.getPrefixString(2229777));
        output.writeInt(getAlignment2());
        output.writeInt(getGap());
        output.writeInt(OZ.toOpaqueRgb(getFrameColor()));
        OZ.writeFloatOrNan(output, (float) getBoxSize());
        OZ.writeFloatOrNan(output, (float) getLineWidth4());
        output.writeInt(OZ.toOpaqueRgb(getTextColor2()));
        output.writeInt(getLayoutMode());
        output.writeInt(OZ.toOpaqueRgb(getFillColor2()));
        output.writeInt(getIndex());
        output.writeInt(OZ.unchanged(getBorderColor()));
        OZ.writeFloatOrNan(output, (float) getBorderWidth3());
        output.writeInt(OZ.unchanged(getBackgroundColor()));
    }

    /**
     * An unselected button yields an empty string; a selected one yields its group's name, or its
     * stored group name when no group is found.
     */
    @Override
    public String getDisplayText2() {
        if (!isSelected()) {
            return "";
        }
        ChoiceField group = getGroup();
        if (group == null) {
            return getGroupName();
        }
        return group.getName();
    }

    /**
     * Empty when unselected; otherwise the stored text2 when it is non-empty, else the caption
     * returned by getText with no canvas.
     */
    @Override
    public String getText() {
        if (!isSelected()) {
            return "";
        }
        if (getText2().length() != 0) {
            return getText2();
        }
        return getText((BaseCanvas) null);
    }

    /**
     * Only a selected button can return true; with no group it always does, and with a group the
     * group's visibility decides.
     */
    @Override
    public boolean isShrinkToFit() {
        if (!isSelected()) {
            return false;
        }
        ChoiceField group = getGroup();
        if (group == null) {
            return true;
        }
        return group.isVisible();
    }

    /**
     * The body is drawn filled whenever either focused or fixedHeight is set.
     */
    @Override
    public void renderWith(BaseCanvas canvas, boolean focused, boolean fixedHeight, double pageHeight, double originX,
            int frameIndex) {
        drawRadio(canvas, focused || fixedHeight, pageHeight, originX);
    }

    /**
     * Draws only on canvases whose fontKind is 2, 3 or 4. The background is painted here only when
     * a border style exists, because drawRadio paints it only when there is none, so it appears
     * exactly once. Kind 4 draws filled only if the shape is enabled for the document's raw page
     * count or the document forces it active; kinds 2 and 3 always draw filled.
     */
    @Override
    public void paint(BaseCanvas croc, double pageHeight, double originX) {
        if (croc.fontKind == 2 || croc.fontKind == 3 || croc.fontKind == 4) {
            if (getBorderStyle() != null) {
                paintBackground(croc, pageHeight, originX);
            }
            if (croc.fontKind == 4) {
                drawRadio(croc, isEnabledFor(document.getPageCountRaw()) || document.isForceActive(), pageHeight, originX);
            } else {
                drawRadio(croc, true, pageHeight, originX);
            }
        }
    }

    /**
     * Uses the same fontKind test as paint but never paints the background itself; drawRadio still
     * paints it when there is no border style.
     */
    @Override
    public void paintContent(BaseCanvas canvas, double pageHeight, double originX) {
        if (canvas.fontKind == 2 || canvas.fontKind == 3 || canvas.fontKind == 4) {
            if (canvas.fontKind == 4) {
                drawRadio(canvas, isEnabledFor(document.getPageCountRaw()) || document.isForceActive(), pageHeight, originX);
            } else {
                drawRadio(canvas, true, pageHeight, originX);
            }
        }
    }

    /**
     * Starts the four extents from getCornerX, getLineWidth2, getCornerY and getLineHeight, adds
     * the four margins when a border style exists or the document is in design mode, then, unless
     * layout mode is 2, reserves the box size plus 3 on the left for alignments 0 and 3 or on the
     * right for 2 and 4. Example: getCornerX 1, box size 9, alignment 0 and no margins give a left
     * extent of 13.
     */
    @Override
    public Rect getBounds() {
        double extraLeft = getCornerX();
        double extraTop = getLineWidth2();
        double extraRight = getCornerY();
        double extraBottom = getLineHeight();
        if (getBorderStyle() != null || document.isDesignMode()) {
            extraLeft += getMarginLeft3();
            extraTop += getMarginTop3();
            extraRight += getMarginRight2();
            extraBottom += getMarginBottom2();
        }
        if (getLayoutMode() != 2) {
            switch (getAlignment2()) {
            case 0:
            case 3:
                extraLeft += getBoxSize() + 3.0;
                break;
            case 2:
            case 4:
                extraRight += getBoxSize() + 3.0;
                break;
            }
        }
        return new Rect(extraLeft, extraTop, extraRight, extraBottom);
    }

    /**
     * Applies the same margin and box rules as getBounds but starts every extent at zero;
     * drawRadio uses it for kind 2.
     */
    @Override
    public Rect getEmptyBounds() {
        double extraLeft = 0.0;
        double extraTop = 0.0;
        double extraRight = 0.0;
        double extraBottom = 0.0;
        if (getBorderStyle() != null || document.isDesignMode()) {
            extraLeft += getMarginLeft3();
            extraTop += getMarginTop3();
            extraRight += getMarginRight2();
            extraBottom += getMarginBottom2();
        }
        if (getLayoutMode() != 2) {
            switch (getAlignment2()) {
            case 0:
            case 3:
                extraLeft += getBoxSize() + 3.0;
                break;
            case 2:
            case 4:
                extraRight += getBoxSize() + 3.0;
                break;
            }
        }
        return new Rect(extraLeft, extraTop, extraRight, extraBottom);
    }

    /**
     * Painting order: background when there is no border style, the script under key 2229769, the
     * body chosen by getKind, then either the box with its label (any layout mode but 2) or a
     * rectangle for a selected button (mode 2), and last the script under key 2229770. Within this
     * method pageHeight serves as the horizontal origin and offY as the vertical one.
     */
    public void drawRadio(BaseCanvas croc, boolean filled, double pageHeight, double offY) {
        if (getBorderStyle() == null) {
            paintBackground(croc, pageHeight, offY);
        }
        // A script runs only when its key holds a non-empty string; the token from beginOverlay,
        // when not null, is handed to drawExtra after the script has run.
        if (props.hasPrefixString(2229769) && props.getPrefixString(2229769).length() != 0) {
            Object tok = beginOverlay(croc, pageHeight, offY);
            runDrawScript(2229769, croc, pageHeight, offY);
            if (tok != null) {
                drawExtra(tok, croc);
            }
        }
        // On canvases of fontKind 1 or 4, a read-only group with a positive index replaces the
        // caller's filled value with whether the group can select this button.
        ChoiceField xg = getGroup();
        if (xg != null
                && ((croc.fontKind == 1 || croc.fontKind == 4) && xg.isReadOnly() && xg.getIndex() > 0)) {
            filled = xg.canSelect(this);
        }
        // Kinds 1 and 8 draw within getBounds and kind 2 within getEmptyBounds; any other kind
        // draws no body.
        switch (getKind()) {
        case 1: {
            Rect b = getBounds();
            paintShape(croc, pageHeight, offY, b.left, b.top, b.right, b.bottom, filled);
            break;
        }
        case 2: {
            Rect b = getEmptyBounds();
            paintAltShape(croc, pageHeight, offY, b.left, b.top, b.right, b.bottom, filled);
            break;
        }
        case 8: {
            Rect b = getBounds();
            drawCellContent(croc, pageHeight, offY, b.left, b.top, b.right, b.bottom, filled);
            break;
        }
        }
        // When margins apply, the origin moves in by the left and top margins and right and bottom
        // become the inner width and height; otherwise they are the full width and height.
        if (getLayoutMode() != 2) {
            double pageHeight2 = pageHeight;
            double frameIndex = offY;
            double right = width;
            double bottom = height;
            if (getBorderStyle() != null || document.isDesignMode()) {
                pageHeight2 += getMarginLeft3();
                frameIndex += getMarginTop3();
                right = width - getMarginLeft3() - getMarginRight2();
                bottom = height - getMarginTop3() - getMarginBottom2();
            }
            double frameIndex2 = 0.0;
            // Layout mode 0 draws with drawRadioLabel; every other mode reaching here uses
            // drawCheckLabel with the same positions. Alignment 0 puts the box 1.5 in from the
            // left, 1 centres it and 2 puts it 1.5 in from the right. Example: inner width 60, box
            // 9 and alignment 1 give an offset of (60 - 9) / 2 = 25.5.
            if (getLayoutMode() == 0) {
                switch (getAlignment2()) {
                case 0:
                    ShapePainter.drawRadioLabel(this, croc, pageHeight2 + 1.5, frameIndex, bottom,
                            filled);
                    break;
                case 1:
                    ShapePainter.drawRadioLabel(this, croc, pageHeight2 + (right - getBoxSize()) / 2.0, frameIndex,
                            bottom, filled);
                    break;
                case 2:
                    ShapePainter.drawRadioLabel(this, croc, pageHeight2 + (right - getBoxSize()) - 1.5, frameIndex,
                            bottom, filled);
                    break;
                // Alignment 3 keeps the box left of the label; for kinds other than 2 the charset
                // decides how the label, measured by calculateSize(croc, 17, false), is placed,
                // and each inset is clamped at zero when the label is wider than the inner width.
                case 3:
                    if (getKind() == 2) {
                        ShapePainter.drawRadioLabel(this, croc, pageHeight2 + 1.5, frameIndex, bottom, filled);
                    } else {
                        switch (getCharset()) {
                        case 0: {
                            // Charset 0 centres: inner width 60 and measured width 40 give an
                            // inset of 10, so the box starts 11.5 past the origin.
                            double inset = (right - calculateSize(croc, 17, false).width) / 2.0;
                            if (inset < 0.0) {
                                inset = 0.0;
                            }
                            ShapePainter.drawRadioLabel(this, croc, pageHeight2 + 1.5 + inset, frameIndex,
                                    bottom, filled);
                            break;
                        }
                        case 1:
                            ShapePainter.drawRadioLabel(this, croc, pageHeight2 + 1.5, frameIndex, bottom,
                                    filled);
                            break;
                        case 2: {
                            double inset2 = right - calculateSize(croc, 17, false).width;
                            if (inset2 < 0.0) {
                                inset2 = 0.0;
                            }
                            ShapePainter.drawRadioLabel(this, croc, pageHeight2 + 1.5 + inset2, frameIndex,
                                    bottom, filled);
                            break;
                        }
                        // Charsets 3 and 4 keep the left position when getRightMargin is zero or
                        // more and shift by the full leftover width otherwise.
                        case 3:
                        case 4:
                            if (getRightMargin() >= 0) {
                                ShapePainter.drawRadioLabel(this, croc, pageHeight2 + 1.5, frameIndex, bottom,
                                        filled);
                            } else {
                                double inset2 = right - calculateSize(croc, 17, false).width;
                                if (inset2 < 0.0) {
                                    inset2 = 0.0;
                                }
                                ShapePainter.drawRadioLabel(this, croc, pageHeight2 + 1.5 + inset2, frameIndex,
                                        bottom, filled);
                            }
                            break;
                        }
                    }
                    break;
                // Alignment 4 places the box after the label: x is origin minus 1.5 minus the box
                // size plus the measured label width, plus the charset inset. Example: label 40,
                // box 9 and charset 1 give origin plus 29.5.
                case 4:
                    double leftOffset = calculateSize(croc, 17, false).width;
                    if (getKind() == 2) {
                        ShapePainter.drawRadioLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOffset, frameIndex,
                                bottom, filled);
                    } else {
                        switch (getCharset()) {
                        case 0: {
                            double inset = (right - leftOffset) / 2.0;
                            if (inset < 0.0) {
                                inset = 0.0;
                            }
                            ShapePainter.drawRadioLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOffset + inset,
                                    frameIndex, bottom, filled);
                            break;
                        }
                        case 1:
                            ShapePainter.drawRadioLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOffset,
                                    frameIndex, bottom, filled);
                            break;
                        case 2: {
                            double inset2 = right - leftOffset;
                            if (inset2 < 0.0) {
                                inset2 = 0.0;
                            }
                            ShapePainter.drawRadioLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOffset + inset2,
                                    frameIndex, bottom, filled);
                            break;
                        }
                        // Charset 3 tests getRightMargin() > 0 while charset 4 tests >= 0, so a
                        // zero margin shifts the box for charset 3 but not for charset 4.
                        case 3:
                            if (getRightMargin() > 0) {
                                ShapePainter.drawRadioLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOffset,
                                        frameIndex, bottom, filled);
                            } else {
                                double inset2 = right - leftOffset;
                                if (inset2 < 0.0) {
                                    inset2 = 0.0;
                                }
                                ShapePainter.drawRadioLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOffset + inset2,
                                        frameIndex, bottom, filled);
                            }
                            break;
                        case 4:
                            if (getRightMargin() >= 0) {
                                ShapePainter.drawRadioLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOffset,
                                        frameIndex, bottom, filled);
                            } else {
                                double inset2 = right - leftOffset;
                                if (inset2 < 0.0) {
                                    inset2 = 0.0;
                                }
                                ShapePainter.drawRadioLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOffset + inset2,
                                        frameIndex, bottom, filled);
                            }
                            break;
                        }
                    }
                    break;
                }
            } else {
                switch (getAlignment2()) {
                case 0:
                    ShapePainter.drawCheckLabel(this, croc, pageHeight2 + 1.5, frameIndex, bottom, filled);
                    break;
                case 1:
                    ShapePainter.drawCheckLabel(this, croc, pageHeight2 + (right - getBoxSize()) / 2.0, frameIndex,
                            bottom, filled);
                    break;
                case 2:
                    ShapePainter.drawCheckLabel(this, croc, pageHeight2 + (right - getBoxSize()) - 1.5, frameIndex,
                            bottom, filled);
                    break;
                case 3:
                    if (getKind() == 2) {
                        ShapePainter.drawCheckLabel(this, croc, pageHeight2 + 1.5, frameIndex, bottom, filled);
                    } else {
                        switch (getCharset()) {
                        case 0: {
                            double inset = (right - calculateSize(croc, 17, false).width) / 2.0;
                            if (inset < 0.0) {
                                inset = 0.0;
                            }
                            ShapePainter.drawCheckLabel(this, croc, pageHeight2 + 1.5 + inset, frameIndex,
                                    bottom, filled);
                            break;
                        }
                        case 1:
                            ShapePainter.drawCheckLabel(this, croc, pageHeight2 + 1.5, frameIndex, bottom,
                                    filled);
                            break;
                        case 2: {
                            double inset2 = right - calculateSize(croc, 17, false).width;
                            if (inset2 < 0.0) {
                                inset2 = 0.0;
                            }
                            ShapePainter.drawCheckLabel(this, croc, pageHeight2 + 1.5 + inset2, frameIndex,
                                    bottom, filled);
                            break;
                        }
                        case 3:
                        case 4:
                            if (getRightMargin() >= 0) {
                                ShapePainter.drawCheckLabel(this, croc, pageHeight2 + 1.5, frameIndex, bottom,
                                        filled);
                            } else {
                                double inset2 = right - calculateSize(croc, 17, false).width;
                                if (inset2 < 0.0) {
                                    inset2 = 0.0;
                                }
                                ShapePainter.drawCheckLabel(this, croc, pageHeight2 + 1.5 + inset2, frameIndex,
                                        bottom, filled);
                            }
                            break;
                        }
                    }
                    break;
                case 4:
                    double leftOff = calculateSize(croc, 17, false).width;
                    if (getKind() == 2) {
                        ShapePainter.drawCheckLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOff, frameIndex,
                                bottom, filled);
                    } else {
                        switch (getCharset()) {
                        case 0: {
                            double inset = (right - leftOff) / 2.0;
                            if (inset < 0.0) {
                                inset = 0.0;
                            }
                            ShapePainter.drawCheckLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOff + inset,
                                    frameIndex, bottom, filled);
                            break;
                        }
                        case 1:
                            ShapePainter.drawCheckLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOff,
                                    frameIndex, bottom, filled);
                            break;
                        case 2: {
                            double inset2 = right - leftOff;
                            if (inset2 < 0.0) {
                                inset2 = 0.0;
                            }
                            ShapePainter.drawCheckLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOff + inset2,
                                    frameIndex, bottom, filled);
                            break;
                        }
                        // As in the drawRadioLabel branch, charset 3 requires a positive right
                        // margin to keep the unshifted position, while charset 4 also accepts
                        // zero.
                        case 3:
                            if (getRightMargin() > 0) {
                                ShapePainter.drawCheckLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOff,
                                        frameIndex, bottom, filled);
                            } else {
                                double inset2 = right - leftOff;
                                if (inset2 < 0.0) {
                                    inset2 = 0.0;
                                }
                                ShapePainter.drawCheckLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOff + inset2,
                                        frameIndex, bottom, filled);
                            }
                            break;
                        case 4:
                            if (getRightMargin() >= 0) {
                                ShapePainter.drawCheckLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOff,
                                        frameIndex, bottom, filled);
                            } else {
                                double inset2 = right - leftOff;
                                if (inset2 < 0.0) {
                                    inset2 = 0.0;
                                }
                                ShapePainter.drawCheckLabel(this, croc, pageHeight2 - 1.5 - getBoxSize() + leftOff + inset2,
                                        frameIndex, bottom, filled);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        } else if (isSelected() && width >= 9.0 && height >= 9.0) {
            // The brush is cleared for the rectangle and the previous one restored afterwards, so
            // later drawing keeps the caller's brush.
            Brush brush = croc.setBrush((Brush) null);
            double radius = 1.5;
            double startAngle = pageHeight + 3.0;
            double endAngle = pageHeight + width - 3.0;
            double currentSegmentLength = offY + 3.0;
            double currentClockPos = offY + height - 3.0;
            // Example: width 20 at horizontal origin 100 gives a rectangle from 103 to 117; with
            // width exactly 9 it spans 3 units.
            if (endAngle >= startAngle && currentClockPos >= currentSegmentLength) {
                croc.drawRect(startAngle, currentSegmentLength, endAngle, currentClockPos, radius, getTextColor2(), 255);
            }
            croc.setBrush(brush);
        }
        if (props.hasPrefixString(2229770) && props.getPrefixString(2229770).length() != 0) {
            Object tok = beginOverlay(croc, pageHeight, offY);
            runDrawScript(2229770, croc, pageHeight, offY);
            if (tok != null) {
                drawExtra(tok, croc);
            }
        }
    }

    /** True when this button's value (its text2, else its caption) is one of the given values. */
    public boolean matchesValues(ObjectList values) {
        String value = getText2();
        if (OZ.isNullOrEmptyText(value)) {
            value = getText((BaseCanvas) null);
        }
        return values.indexOf(value) >= 0;
    }

    /**
     * theGroupName must not be null; both the exact name and the ordinal must match, which is how
     * getSiblings finds members when no group object is found.
     */
    public boolean matches(String theGroupName, int theIndex) {
        if (theGroupName.equals(getGroupName()) && theIndex == getIndex()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the state actually changes; then it marks the viewer dirty when there
     * is one, resets the group's selection string and calls applyChange with theIndex and the
     * group's flags. Setting the current state again has no side effects.
     */
    public boolean setSelectedNotify(boolean theState, int theIndex) {
        boolean initState = isSelected();
        setSelected(theState);
        if (initState != isSelected()) {
            if (document.getViewer() != null) {
                document.getViewer().setDirty(true);
            }
            ChoiceField xg = getGroup();
            if (xg != null) {
                xg.resetSelectionString();
            }
            applyChange(theIndex, getFlags2());
            return true;
        }
        return false;
    }

    /**
     * Walks the siblings, skipping this button and any already in theState, and sets to theState
     * each one whose value (text2, else caption) equals theValue, provided its group can select
     * it. Each member that changed is added to undo when undo is given; the result reports whether
     * any changed. theValue must not be null.
     */
    public boolean deselectOthers(String theValue, boolean theState, int theIndex, ObjectList undo) {
        boolean bChanged = false;
        ObjectList list = getSiblings();
        for (int i = 0; i < list.size(); i++) {
            RadioButton elem = (RadioButton) list.get(i);
            if (elem.isSelected() != theState && elem != this) {
                String value = elem.getText2();
                if (OZ.isNullOrEmptyText(value)) {
                    value = elem.getText((BaseCanvas) null);
                }
                if (theValue.equals(value)) {
                    ChoiceField xg = elem.getGroup();
                    boolean ok = true;
                    if (xg != null) {
                        ok = xg.canSelect(elem);
                    }
                    if (ok && elem.setSelectedNotify(theState, theIndex)) {
                        bChanged = true;
                        if (undo != null) {
                            undo.add(elem);
                        }
                    }
                }
            }
        }
        return bChanged;
    }

    /**
     * Acts only when a group exists. A required group always unselects this button, first
     * unselecting same-valued siblings when duplicates are allowed and the value is non-empty,
     * then calls selectOption and returns true. A read-only group does the same only if another
     * selected member exists whose value differs, or any other selected member when the value is
     * empty or duplicates are not allowed. Other groups return false.
     */
    public boolean selectInGroup(int theIndex, ObjectList undo) {
        ChoiceField xg = getGroup();
        if (xg != null) {
            boolean flag = document.getDocumentView().getSettings().getFormOptions().isAllowDuplicatedRadioItem();
            if (xg.isRequired()) {
                String value = getText2();
                if (OZ.isNullOrEmptyText(value)) {
                    value = getText((BaseCanvas) null);
                }
                // The flags are read before any member changes so selectOption receives the value
                // from before this call.
                int prevIndex = xg.getSelectionFlags();
                if (!OZ.isNullOrEmptyText(value) && flag) {
                    deselectOthers(value, false, theIndex, undo);
                }
                if (setSelectedNotify(false, theIndex) && undo != null) {
                    undo.add(this);
                }
                xg.selectOption(theIndex, prevIndex);
                return true;
            }
            if (xg.isReadOnly()) {
                ObjectList list = xg.getItems();
                String value = getText2();
                if (OZ.isNullOrEmptyText(value)) {
                    value = getText((BaseCanvas) null);
                }
                boolean doSelect = false;
                for (int i = 0; i < list.size(); i++) {
                    RadioButton elem = (RadioButton) list.get(i);
                    if (elem.isSelected() && elem != this) {
                        if (OZ.isNullOrEmptyText(value) || !flag) {
                            doSelect = true;
                            break;
                        }
                        String elemValue = elem.getText2();
                        if (OZ.isNullOrEmptyText(elemValue)) {
                            elemValue = elem.getText((BaseCanvas) null);
                        }
                        if (!value.equals(elemValue)) {
                            doSelect = true;
                            break;
                        }
                    }
                }
                if (doSelect) {
                    int prevIndex = xg.getSelectionFlags();
                    if (!OZ.isNullOrEmptyText(value) && flag) {
                        deselectOthers(value, false, theIndex, undo);
                    }
                    if (setSelectedNotify(false, theIndex) && undo != null) {
                        undo.add(this);
                    }
                    xg.selectOption(theIndex, prevIndex);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public String getGroupName() {
        return props.getPrefixString(2229569);
    }

    /**
     * Changing the name drops the cached group so the next getGroup searches again.
     */
    public void setGroupName(String theGroupName) {
        props = props.setPrefix(2229569, theGroupName);
        cacheValid = false;
        cachedGroup = null;
    }

    public int getIndex() {
        return props.getPrefixInt(2229570);
    }

    /**
     * The ordinal picks among same-named groups, so changing it also drops the cached group.
     */
    public void setIndex(int theIndex) {
        props = props.setPrefix(2229570, theIndex);
        cacheValid = false;
        cachedGroup = null;
    }

    /**
     * Only stores the flag; unlike setSelectedNotify it neither marks the viewer dirty nor resets
     * the group.
     */
    public void setSelected(boolean theState) {
        props = props.setPrefix(2229537, theState);
    }

    public boolean isSelected() {
        return props.getPrefixBoolean(2229537);
    }

    public void setText(String theValue) {
        props = props.setPrefix(2229777, theValue);
    }

    public String getText2() {
        return props.getPrefixString(2229777);
    }

    /**
     * Encodes the state as "y" or "n" whatever index is asked for; readAttribute reads the same
     * two codes back.
     */
    @Override
    public String getPropertyText(int theIndex) {
        return isSelected() ? "y" : "n";
    }

    @Override
    public void writeAttribute(AttributeTable attrs, int tag) {
        String code = getPropertyText(tag);
        attrs.setShapeValue(this, tag, code);
    }

    /**
     * Only "y" or "n" change the state; any other stored value, or none, leaves it as it is, and
     * no notification is sent.
     */
    @Override
    public void readAttribute(AttributeTable attrs, int tag) {
        StringRef str = new StringRef("");
        if (attrs.getShapeValue(this, tag, str)) {
            if (((String) str.value).equals("y")) {
                setSelected(true);
            } else if (((String) str.value).equals("n")) {
                setSelected(false);
            }
        }
    }

    /**
     * Selects exactly when this button's value equals theValue and unselects otherwise; on a
     * change the group's selection string is reset and true returned, but the viewer is not marked
     * dirty.
     */
    @Override
    public boolean setSelectedByValue(String theValue) {
        boolean initState = isSelected();
        String elemValue = getText2();
        if (OZ.isNullOrEmptyText(elemValue)) {
            elemValue = getText((BaseCanvas) null);
        }
        setSelected(elemValue.equals(theValue));
        if (initState != isSelected()) {
            ChoiceField xg = getGroup();
            if (xg != null) {
                xg.resetSelectionString();
            }
            return true;
        }
        return false;
    }

    /**
     * Selected when the value equals any list entry; an empty list unselects. A change is handled
     * as in setSelectedByValue.
     */
    public boolean selectFromList(ObjectList values) {
        boolean initState = isSelected();
        boolean newState = false;
        int count = values.getCount();
        if (count > 0) {
            String value = getText2();
            if (OZ.isNullOrEmptyText(value)) {
                value = getText((BaseCanvas) null);
            }
            for (int i = 0; i < count; i++) {
                if (value.equals(values.getAt(i))) {
                    newState = true;
                    break;
                }
            }
        }
        setSelected(newState);
        if (initState != isSelected()) {
            ChoiceField xg = getGroup();
            if (xg != null) {
                xg.resetSelectionString();
            }
            return true;
        }
        return false;
    }

    public void setAlignment(int theAlignment) {
        props = props.setPrefix(2229811, theAlignment);
    }

    public int getAlignment2() {
        return props.getPrefixInt(2229811);
    }

    public void setGap(int theGap) {
        props = props.setPrefix(2229814, theGap);
    }

    public int getGap() {
        return props.getPrefixInt(2229814);
    }

    public void setFrameColor(int theColor) {
        props = props.setPrefixValue(2229813, theColor);
    }

    public int getFrameColor() {
        return props.getPrefixIntValue(2229813);
    }

    public void setBorderColor(int theColor) {
        props = props.setPrefixValue(2230117, theColor);
    }

    public int getBorderColor() {
        return props.getPrefixIntValue(2230117);
    }

    /**
     * Shares key 2229815 with getBoxSize, so the size set here is the box size used by bounds,
     * label placement and writeTo.
     */
    public void setFontSize(double theValue) {
        props = props.setPrefix(2229815, theValue);
    }

    public void setFillColor(int theColor) {
        props = props.setPrefixValue(2229847, theColor);
    }

    public int getFillColor2() {
        return props.getPrefixIntValue(2229847);
    }

    public void setBackgroundColor(int theColor) {
        props = props.setPrefixValue(2230118, theColor);
    }

    public int getBackgroundColor() {
        return props.getPrefixIntValue(2230118);
    }

    public double getBoxSize() {
        return props.getPrefixDouble(2229815);
    }

    /**
     * Read back by getLineWidth4, which writeTo writes to the stream.
     */
    public void setLineWidth2(double theValue) {
        props = props.setPrefix(2229812, theValue);
    }

    public double getLineWidth4() {
        return props.getPrefixDouble(2229812);
    }

    public void setBorderWidth(double theValue) {
        props = props.setPrefix(2230116, theValue);
    }

    public double getBorderWidth3() {
        return props.getPrefixDouble(2230116);
    }

    public void setTextColor(int theColor) {
        props = props.setPrefixValue(2229840, theColor);
    }

    public int getTextColor2() {
        return props.getPrefixIntValue(2229840);
    }

    public void setLayoutMode(int theMode) {
        props = props.setPrefix(2229842, theMode);
    }

    public int getLayoutMode() {
        return props.getPrefixInt(2229842);
    }

    /**
     * Falls back to the group's display value when the button's own display text is empty and a
     * group exists.
     */
    @Override
    public String textAt(double pageHeight, double offY) {
        String text = getDisplayText();
        if (OZ.isNullOrEmptyText(text)) {
            ChoiceField xg = getGroup();
            if (xg != null) {
                return xg.getDisplayValue();
            }
        }
        return text;
    }

    /**
     * Runs only for ordinal 0. When the matching group's value contains "[]" past its first
     * character and a data set is found, indexArrayBounds resolves it; an unchanged result stops.
     * Otherwise the button binds to the same-named group already holding the resolved value, or to
     * a copy of the source group added to the document, takes its ordinal among same-named groups
     * and caches it directly.
     */
    @Override
    protected void loadDefinition() {
        super.loadDefinition();
        if (getIndex() != 0) {
            return;
        }
        String groupName = getGroupName();
        ChoiceField srcGroup = findGroup(groupName, 0);
        if (srcGroup == null) {
            return;
        }
        String groupValue = srcGroup.getValue();
        // lastIndexOf gives -1 when "[]" is absent and 0 when the value starts with it; both end
        // the method.
        if (groupValue.lastIndexOf("[]") <= 0) {
            return;
        }
        IntRef indent = new IntRef(0);
        SortableDataSet data = findDataSet(indent);
        if (data == null) {
            return;
        }
        String value = indexArrayBounds(groupValue, data, indent);
        if (value.equals(groupValue)) {
            return;
        }
        ObjectList list = document.getGroups();
        // elemIndex counts same-named groups passed so far, so a new copy gets the count of
        // existing ones as its ordinal: two existing groups named A give the copy ordinal 2.
        int elemIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            ChoiceField xg = (ChoiceField) list.get(i);
            if (xg.getName().equals(groupName)) {
                if (xg.getValue().equals(value)) {
                    // setIndex clears the cache, so the cache is filled again right after it.
                    setIndex(elemIndex);
                    cacheValid = true;
                    cachedGroup = xg;
                    cachedGroup.resetItems();
                    return;
                }
                elemIndex++;
            }
        }
        ChoiceField newGroup = (ChoiceField) srcGroup.copy();
        newGroup.setValue(value);
        newGroup.setTableRow(getDataIndex());
        document.getGroups().add(newGroup);
        setIndex(elemIndex);
        cacheValid = true;
        cachedGroup = newGroup;
    }

    /**
     * The first call searches by name and ordinal; later calls return the cached result, null
     * included, until the name or ordinal changes.
     */
    public ChoiceField getGroup() {
        if (cacheValid) {
            return cachedGroup;
        }
        cacheValid = true;
        cachedGroup = findGroup(getGroupName(), getIndex());
        return cachedGroup;
    }

    /**
     * Returns the theIndex-th group, counting from 0 in document order, whose name equals
     * theGroupName, or null when the name is empty or too few groups match. Example: groups A, B,
     * A with index 1 return the third one.
     */
    private ChoiceField findGroup(String theGroupName, int theIndex) {
        if (OZ.isNullOrEmptyText(theGroupName)) {
            return null;
        }
        int n = 0;
        ObjectList list = document.getGroups();
        for (int i = 0; i < list.size(); i++) {
            ChoiceField xg = (ChoiceField) list.get(i);
            if (xg.getName().equals(theGroupName)) {
                if (n == theIndex) {
                    return xg;
                }
                n++;
            }
        }
        return null;
    }

    /**
     * With a group, returns a fresh list of its items; with no group and an empty name, just this
     * button; otherwise scans all document nodes for type code 52 shapes whose name and ordinal
     * match, which includes this button when it is among them.
     */
    public ObjectList getSiblings() {
        ObjectList result = new ObjectList(RadioButton.class);
        ChoiceField xg = getGroup();
        if (xg != null) {
            ObjectList list = xg.getItems();
            for (int i = 0; i < list.size(); i++) {
                result.add((RadioButton) list.get(i));
            }
            return result;
        }
        String groupName = getGroupName();
        if (OZ.isNullOrEmptyText(groupName)) {
            result.add(this);
            return result;
        }
        int theIndex = getIndex();
        ObjectList list = document.getAllNodes();
        for (int i = 0; i < list.size(); i++) {
            ShapeComponent shape = (ShapeComponent) list.get(i);
            if (shape.getTypeCode() == 52 &&
                    ((RadioButton) shape).matches(groupName, theIndex)) {
                result.add((RadioButton) shape);
            }
        }
        return result;
    }

    /**
     * Null when there is no group, or when the group is read-only and skipReadOnly is false. A
     * negative index returns the first selected sibling; an index in range returns the sibling at
     * that position whether selected or not; a larger index returns null.
     */
    public RadioButton findSelectedAt(int theIndex, boolean skipReadOnly) {
        ChoiceField group = getGroup();
        RadioButton result = null;
        if (group != null && (skipReadOnly || !group.isReadOnly())) {
            ObjectList list = getSiblings();
            if (theIndex < 0) {
                for (int i = 0; i < list.getCount(); i++) {
                    RadioButton button = (RadioButton) list.getAt(i);
                    if (button != null && button.isSelected()) {
                        result = button;
                        break;
                    }
                }
            } else if (theIndex < list.getCount()) {
                result = (RadioButton) list.getAt(theIndex);
            }
            // getSiblings always builds a new list, so clearing it leaves the group's own item
            // list intact.
            list.clear();
            list = null;
        }
        return result;
    }

    /** The group's option flags changed (-1 forces a restyle): in form mode the button redraws with the styles of its new state. */
    public void setOption(int option) {
        if (option != getFlags2() && oz.cframework.cp.io.Environment.s_beForm) {
            refreshView();
        }
    }

    /** A member a multi-selection group may check: enabled and not read-only. */
    public boolean isCheckable() {
        return isEnabled() && !isReadOnly();
    }

    /** Key of the member among its group: source reference, name and data index. */
    public String getShapeKey() {
        return buildQualifiedName(2002);
    }

    /**
     * Zero without a group; otherwise the group's selection flags, which setSelectedNotify passes
     * to applyChange and setOption compares against.
     */
    @Override
    public int getFlags2() {
        ChoiceField xg = getGroup();
        if (xg == null) {
            return 0;
        }
        return xg.getSelectionFlags();
    }

    /**
     * With a data filter, the group name (taken from the group when found) is split on dots and
     * looked up first in the layout tree, then in the data filter. Groups that are missing or not
     * read-only select by the single node value; read-only groups expand it into a list through
     * appendValue and select if any entry matches. In the layout branch the page attribute is read
     * first, so the node value wins; elsewhere the attribute is read last and wins.
     */
    @Override
    public void resolveBinding() {
        FormNode node;
        ObjectList list;
        DocumentView view = document.getViewer();
        if (document.dataFilter != null) {
            ChoiceField xg = getGroup();
            String groupName = xg == null ? getGroupName() : xg.getName();
            String[] tokens = StringSplitter.split(".", groupName);
            if (tokens.length > 0) {
                if (document.layout != null && (node = document.layout.findNode(tokens, 0)) != null) {
                    AttributeTable attrs = view.getPageData(document.docKey);
                    if (attrs != null) {
                        readAttribute(attrs, attrs.version);
                    }
                    if (xg == null || !xg.isReadOnly()) {
                        setSelectedByValue(node.getValue());
                    } else {
                        list = new ObjectList(String.class);
                        xg.appendValue(node.getValue(), list);
                        selectFromList(list);
                    }
                    return;
                }
                node = document.dataFilter.findNode(tokens, 0);
                if (node != null) {
                    if (xg == null || !xg.isReadOnly()) {
                        setSelectedByValue(node.getValue());
                    } else {
                        list = new ObjectList(String.class);
                        xg.appendValue(node.getValue(), list);
                        // For a read-only group with a positive index, the list is applied only
                        // when it has no more entries than that index: index 3 with two values
                        // applies, index 1 with two values does not.
                        if (xg.getIndex() > 0) {
                            if (xg.getIndex() >= list.getCount()) {
                                selectFromList(list);
                            }
                        } else {
                            selectFromList(list);
                        }
                    }
                }
            }
        }
        AttributeTable attrs = view.getPageData(document.docKey);
        if (attrs != null) {
            readAttribute(attrs, attrs.version);
        }
    }

    /**
     * An empty value for either of these two names resets the border or background color to the
     * constructor's value and is handled here; non-empty values and all other names go to the
     * superclass.
     */
    @Override
    public boolean setProperty(String propName, String propValue) {
        if (propName.equals("CHECKFRAMECOLORAFTERCHECK")) {
            if (OZ.isNullOrEmptyText(propValue)) {
                setBorderColor(-268435456);
                return true;
            }
        } else if (propName.equals("CHECKFRAMEBGCOLORAFTERCHECK")) {
            if (OZ.isNullOrEmptyText(propValue)) {
                setBackgroundColor(-268435456);
                return true;
            }
        }
        if (super.setProperty(propName, propValue)) {
            return true;
        }
        return false;
    }

    /**
     * A button with no group is never shown; otherwise the group's isIncluded decides for the
     * given version.
     */
    @Override
    public boolean canShowTo(int theVersion) {
        ChoiceField xg = getGroup();
        if (xg == null) {
            return false;
        }
        return xg.isIncluded(theVersion);
    }

    /**
     * Alignments 0 and 3 are those for which getBounds reserves box space on the left;
     * isSecondAlign covers 2 and 4, which reserve it on the right.
     */
    public boolean isFirstAlign() {
        int alignment = getAlignment2();
        return alignment == 0 || alignment == 3;
    }

    public boolean isSecondAlign() {
        int alignment = getAlignment2();
        return alignment == 2 || alignment == 4;
    }

    /**
     * Prefers the button's own label, then the group's label, and returns an empty string when
     * neither is available.
     */
    @Override
    public String getDisplayName() {
        String displayName = getLabel();
        if (!OZ.isNullOrEmptyText(displayName)) {
            return displayName;
        }
        ChoiceField xg = getGroup();
        if (xg != null) {
            return xg.getLabel();
        }
        return "";
    }

    /**
     * Passes text through resolveTokenValues for the single key 2230071 and replaces props with
     * the result.
     */
    @Override
    public void setHelpText(String text) {
        ObjectList prefixList = new ObjectList(Integer.class);
        prefixList.add(2230071);
        props = resolveTokenValues(props, prefixList, text);
    }
}
