/*
 * Models a check box shape whose settings all live in the props attribute store under numeric
 * keys. It can be built with defaults, copied, read from a versioned stream, or completed from an
 * attribute map. writeTo writes the full field set back. The checked state is kept in props and
 * mirrored by flag bit 1, which is set while unchecked. paint, paintContent and renderWith draw
 * through drawContent, which uses getBounds or getEmptyBounds for the body and then places a check
 * mark, radio mark or frame by style and alignment. getText and updateValue turn the state to and
 * from the configured true and false texts.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.Brush;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import game.client.util.AttributeTable;
import game.client.util.ShapePainter;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.FormArray;

/**
 * Each setter replaces props with the map returned by its put call rather than changing it in
 * place. Any path that changes the checked key must also update flag bit 1.
 */
public class CheckBox extends ShapeControl {
    /**
     * Gives every attribute a default. Apart from the true and false texts, these match the
     * fallbacks the stream constructor uses for fields an older stream lacks; there, old streams
     * leave the true and false texts empty instead of using the sentinels.
     */
    public CheckBox(ShapeContext context) {
        super(context);
        setTypeCode(53);
        // Goes through setChecked so flag bit 1 is set along with the stored value.
        setChecked(false);
        setTrueValue("::true");
        setFalseValue("::false");
        setAlignment(0);
        setGap(0);
        setBorderColor(OZ.rgb(64, 64, 64));
        setBoxSize(9.0);
        setLineWidth3(0.5);
        setTextColor(OZ.rgb(0, 0, 0));
        setFillColor(OZ.rgb(255, 255, 255));
        setStyle(1);
        setBackColor(-268435456);
        setScale3(Double.NaN);
        setCheckColor(-268435456);
        setCaption("");
        setPriority(0);
        setHighlight(false);
        setOrder(0);
    }

    /**
     * After the superclass copy, re-derives flag bit 1 from the copied checked value so the two
     * stay in step.
     */
    public CheckBox(CheckBox other, ShapeContext context) {
        super(other, context);
        if (!isChecked()) {
            addFlags(1);
        } else {
            removeFlags(1);
        }
    }

    /**
     * Passes a null map, so the fields are always read from the stream.
     */
    public CheckBox(ShapeContext context, CJDataInputStream stream, int version) throws IOException {
        this(context, stream, version, null);
    }

    /**
     * With no map, the fields are read in the order writeTo writes them, each guarded by the
     * version that added it, and absent fields get defaults. With a map, only keys missing from
     * props receive defaults, so loaded values are kept.
     */
    public CheckBox(ShapeContext context, CJDataInputStream stream, int version, IntObjectMap map) throws IOException {
        super(context, stream, version, map);
        if (map == null) {
            // fields were added to the stream format over successive versions
            setChecked(stream.readBoolean());
            // Only versions 5037 to 6002 carry this extra string under key 2229766. Nothing else
            // in this class reads it, and writeTo never writes it, so a stream written here must
            // use a version outside that range or the reader will misalign.
            if (version >= 5037 && version < 6003) {
                props = props.putString(2229766, stream.readUTF2());
            }
            // The true text (key 2229777) and false text (key 2229778) appear from version 5051
            // on. Before that both become empty strings, not the "::true"/"::false" sentinels, so
            // getText returns an empty string for such boxes.
            if (version >= 5051) {
                props = props.putString(2229777, stream.readUTF2());
            } else {
                props = props.putString(2229777, "");
            }
            if (version >= 5051) {
                props = props.putString(2229778, stream.readUTF2());
            } else {
                props = props.putString(2229778, "");
            }
            if (version >= 6005) {
                setAlignment(stream.readInt());
            } else {
                setAlignment(0);
            }
            // These four fields arrived together in 6013 and must be read in this order: gap,
            // border colour, box size, line width. Box size and line width are stored as floats.
            if (version >= 6013) {
                setGap(stream.readInt());
                // Border, text and fill colours pass through normalizeRgb on read and toOpaqueRgb
                // on write. The two colours added in 8017 use identity and unchanged instead.
                setBorderColor(OZ.normalizeRgb(stream.readInt()));
                setBoxSize(OZ.readFloatOrNan(stream));
                setLineWidth3(OZ.readFloatOrNan(stream));
            } else {
                setGap(0);
                setBorderColor(OZ.rgb(64, 64, 64));
                setBoxSize(9.0);
                setLineWidth3(0.5);
            }
            if (version >= 6033) {
                setTextColor(OZ.normalizeRgb(stream.readInt()));
            } else {
                setTextColor(OZ.rgb(0, 0, 0));
            }
            if (version >= 6041) {
                setStyle(stream.readInt());
            } else {
                setStyle(1);
            }
            if (version >= 6055) {
                setFillColor(OZ.normalizeRgb(stream.readInt()));
            } else {
                setFillColor(OZ.rgb(255, 255, 255));
            }
            // Version 8017 adds back colour, scale and check colour. Older streams get NaN scale
            // and the same colour value the default constructor uses.
            if (version >= 8017) {
                setBackColor(OZ.identity(stream.readInt()));
                setScale3(OZ.readFloatOrNan(stream));
                setCheckColor(OZ.identity(stream.readInt()));
            } else {
                setBackColor(-268435456);
                setScale3(Double.NaN);
                setCheckColor(-268435456);
            }
            // A stream of version 8050, for example, supplies caption and priority but not
            // highlight or order, which fall back to false and 0.
            if (version >= 8043) {
                setCaption(stream.readUTF2());
                setPriority(stream.readInt());
            } else {
                setCaption("");
                setPriority(0);
            }
            if (version >= 8055) {
                setHighlight(stream.readBoolean());
            } else {
                setHighlight(false);
            }
            if (version >= 9017) {
                setOrder(stream.readInt());
            } else {
                setOrder(0);
            }
        } else {
            // fill in defaults for attributes missing from the map
            if (!props.contains(2229777)) {
                // As with pre-5051 streams, a missing true or false text becomes empty, not the
                // sentinel.
                props = props.putString(2229777, "");
            }
            if (!props.contains(2229778)) {
                props = props.putString(2229778, "");
            }
            // Each check uses the key that the matching setter writes, for example 2229798 for
            // alignment and 2229842 for style. A mismatch here would overwrite a loaded value with
            // a default.
            if (!props.contains(2229798)) {
                setAlignment(0);
            }
            if (!props.contains(2229809)) {
                setGap(0);
            }
            if (!props.contains(2229808)) {
                setBorderColor(OZ.rgb(64, 64, 64));
            }
            if (!props.contains(2229810)) {
                setBoxSize(9.0);
            }
            if (!props.contains(2229801)) {
                setLineWidth3(0.5);
            }
            if (!props.contains(2229833)) {
                setTextColor(OZ.rgb(0, 0, 0));
            }
            if (!props.contains(2229842)) {
                setStyle(1);
            }
            if (!props.contains(2229846)) {
                setFillColor(OZ.rgb(255, 255, 255));
            }
            // setChecked is not called on this path, so flag bit 1 is derived here from whatever
            // checked value props now holds.
            if (!isChecked()) {
                addFlags(1);
            } else {
                removeFlags(1);
            }
            if (!props.contains(2230117)) {
                setBackColor(-268435456);
            }
            if (!props.contains(2230116)) {
                setScale3(Double.NaN);
            }
            if (!props.contains(2230118)) {
                setCheckColor(-268435456);
            }
            if (!props.contains(2230081)) {
                setCaption("");
            }
            if (!props.contains(2230085)) {
                setPriority(0);
            }
            if (!props.contains(2230098)) {
                setHighlight(false);
            }
            if (!props.contains(2230099)) {
                setOrder(0);
            }
        }
    }

    /**
     * refreshFieldIndex runs before copying. The copy constructor then re-derives flag bit 1 on
     * the new instance.
     */
    @Override
    public ShapeComponent copy(ShapeContext context) {
        refreshFieldIndex();
        return new CheckBox(this, context);
    }

    @Override
    public void writeTo(CJDataOutputStream stream, int version) throws IOException {
        // The superclass fields come first, matching the stream constructor, which calls super
        // before reading its own fields.
        super.writeTo(stream, version);
        // No version checks follow, so the newest layout is always written, in exactly the order
        // the reader expects at version 9017 or later. The version argument only reaches the
        // superclass.
        stream.writeBoolean(isChecked());
        stream.writeUTF2(props.getString(2229777));
        stream.writeUTF2(props.getString(2229778));
        stream.writeInt(getAlignment3());
        stream.writeInt(getGap());
        stream.writeInt(OZ.toOpaqueRgb(getBorderColor()));
        // Box size, line width and scale are narrowed to float, so a value like 0.1 comes back as
        // the nearest float after a round trip. 9.0 and 0.5 survive exactly.
        OZ.writeFloatOrNan(stream, (float)getBoxSize());
        OZ.writeFloatOrNan(stream, (float)getLineWidth5());
        stream.writeInt(OZ.toOpaqueRgb(getTextColor3()));
        stream.writeInt(getStyle());
        stream.writeInt(OZ.toOpaqueRgb(getFillColor3()));
        stream.writeInt(OZ.unchanged(getBackColor()));
        OZ.writeFloatOrNan(stream, (float)getScale3());
        stream.writeInt(OZ.unchanged(getCheckColor()));
        stream.writeUTF2(getCaption());
        stream.writeInt(getPriority());
        stream.writeBoolean(isHighlight());
        stream.writeInt(getOrder());
    }

    /**
     * When checked, returns the true text; otherwise the false text. A text still equal to its
     * sentinel is prefixed by getPrefix(null), so a default box gives getPrefix(null) + "::false".
     * Any other text is returned as stored. updateValue matches against the same strings.
     */
    @Override
    public String getText() {
        if (isChecked()) {
            String trueValue = clearLink();
            if (trueValue.equals("::true")) {
                return getPrefix((BaseCanvas) null) + trueValue;
            } else {
                return trueValue;
            }
        } else {
            String falseValue = getFalseValue();
            if (falseValue.equals("::false")) {
                return getPrefix((BaseCanvas) null) + falseValue;
            } else {
                return falseValue;
            }
        }
    }

    /**
     * Either focus or selection makes the drawing active. The flags argument is not used.
     */
    @Override
    public void renderWith(BaseCanvas canvas, boolean focused, boolean selected, double x, double y, int flags) {
        drawContent(canvas, focused || selected, x, y);
    }

    /**
     * Draws only for fontKind 2, 3 or 4. A box with a border style gets its background here, and
     * drawContent draws it when there is none, so the background is drawn once either way.
     */
    @Override
    public void paint(BaseCanvas canvas, double x, double y) {
        if (canvas.fontKind == 2 || canvas.fontKind == 3 || canvas.fontKind == 4) {
            if (getBorderStyle() != null) {
                drawBackground(canvas, x, y);
            }

            // For kind 4, active depends on isEnabledFor with the raw page count, or on the
            // document forcing activity. Kinds 2 and 3 always draw active.
            if (canvas.fontKind == 4) {
                drawContent(canvas, isEnabledFor(document.getPageCountRaw()) || document.isForceActive(), x, y);
            } else {
                drawContent(canvas, true, x, y);
            }
        }
    }

    /**
     * Same as paint but never draws the background for bordered boxes. drawContent still draws it
     * for boxes without a border style.
     */
    @Override
    public void paintContent(BaseCanvas canvas, double x, double y) {
        if (canvas.fontKind == 2 || canvas.fontKind == 3 || canvas.fontKind == 4) {
            if (canvas.fontKind == 4) {
                drawContent(canvas, isEnabledFor(document.getPageCountRaw()) || document.isForceActive(), x, y);
            } else {
                drawContent(canvas, true, x, y);
            }
        }
    }

    /**
     * Starts from four inherited values used as left, top, right and bottom. Margins are added
     * when there is a border style or in design mode.
     */
    @Override
    public Rect getBounds() {
        double left = getCornerX();
        double top = getLineWidth2();
        double right = getCornerY();
        double bottom = getLineHeight();
        if (getBorderStyle() != null || document.isDesignMode()) {
            left += getMarginLeft3();
            top += getMarginTop3();
            right += getMarginRight2();
            bottom += getMarginBottom2();
        }

        // reserve room for the box beside the label
        if (getStyle() != 2) {
            // Style 2 reserves no box room. Alignments 0 and 3 widen left, 2 and 4 widen right,
            // and 1 or any other value changes nothing. Cases 0 and 3 fall through into the
            // default's break. Example: left 0, box size 9, alignment 0 gives left 12.
            switch (getAlignment3()) {
            case 0:
            case 3:
                left = left + getBoxSize() + 3.0;
            default:
                break;

            case 2:
            case 4:
                right = right + getBoxSize() + 3.0;
            }
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Same rules as getBounds but starting from zero, so the rect holds only margins and the box
     * reservation. No border, not design mode, alignment 2 and box 9 give (0, 0, 12, 0).
     */
    @Override
    public Rect getEmptyBounds() {
        double left = 0.0D;
        double top = 0.0D;
        double right = 0.0D;
        double bottom = 0.0D;
        if (getBorderStyle() != null || document.isDesignMode()) {
            left += getMarginLeft3();
            top += getMarginTop3();
            right += getMarginRight2();
            bottom += getMarginBottom2();
        }

        if (getStyle() != 2) {
            switch (getAlignment3()) {
            case 0:
            case 3:
                left = left + getBoxSize() + 3.0;
            default:
                break;

            case 2:
            case 4:
                right = right + getBoxSize() + 3.0;
            }
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * Draws in layers, bottom to top: background when borderless, the script under key 2229769,
     * the body chosen by getKind, the mark or frame, then the script under key 2229770. Reordering
     * these changes what covers what.
     */
    public void drawContent(BaseCanvas canvas, boolean active, double x, double y) {
        if (getBorderStyle() == null) {
            drawBackground(canvas, x, y);
        }

        Object overlayState;
        // The script runs only when its key exists and is non-empty. drawExtra is called only when
        // beginOverlay returned non-null state.
        if (props.contains(2229769) && props.getString(2229769).length() != 0) {
            overlayState = beginOverlay(canvas, x, y);
            runDrawScript(2229769, canvas, x, y);
            if (overlayState != null) {
                drawExtra(overlayState, canvas);
            }
        }

        Rect box;
        // Kinds 1 and 8 use getBounds and kind 2 uses getEmptyBounds. Any other kind draws no
        // body. Case 8 is last, so it needs no break.
        switch(getKind()) {
        case 1:
            box = getBounds();
            paintShape(canvas, x, y, box.left, box.top, box.right, box.bottom, active);
            break;

        case 2:
            box = getEmptyBounds();
            paintAltShape(canvas, x, y, box.left, box.top, box.right, box.bottom, active);
            break;

        case 8:
            box = getBounds();
            drawCellContent(canvas, x, y, box.left, box.top, box.right, box.bottom, active);
        }

        // Style 2 skips the mark and may draw a frame. Style 1 draws a check mark and any other
        // value a radio mark, both placed by alignment.
        int style = getStyle();
        if (style != 2) {
            double left = x;
            double top = y;
            double innerWidth = width;
            double innerHeight = height;
            // Margins shrink the drawing area under the same condition getBounds uses to add them.
            if (getBorderStyle() != null || document.isDesignMode()) {
                left = x + getMarginLeft3();
                top = top + getMarginTop3();
                innerWidth = width - getMarginLeft3() - getMarginRight2();
                innerHeight = height - getMarginTop3() - getMarginBottom2();
            }

            double offset = 0.0D;
            if (style == 1) {
                // Alignment 0 puts the mark 1.5 in from the left. Alignment 1 centres it: a width
                // of 40 and a box of 9 give left + 15.5. Alignment 2 puts it 1.5 in from the right
                // edge.
                switch (getAlignment3()) {
                case 0:
                    ShapePainter.drawCheckLabel(this, canvas, left + 1.5, top, innerHeight, active);
                    break;
                
                case 1:
                    ShapePainter.drawCheckLabel(this, canvas, left + (innerWidth - getBoxSize()) / 2.0, top, innerHeight, active);
                    break;
                
                case 2:
                    ShapePainter.drawCheckLabel(this, canvas, left + (innerWidth - getBoxSize()) - 1.5, top, innerHeight, active);
                    break;
                
                // For kind 2 the mark sits at left + 1.5. Otherwise an offset from the measured
                // text width (calculateSize(canvas, 17, false)) is added by horizontal alignment:
                // 0 centres, 2 pushes right, and 1 adds nothing. Example: inner width 100, text
                // 60, horizontal 0 gives offset 20 and the mark at left + 21.5.
                case 3:
                    if (getKind() == 2) {
                        ShapePainter.drawCheckLabel(this, canvas, left + 1.5, top, innerHeight, active);
                    } else {
                        switch (getHorizontalAlignment()) {
                        case 0:
                            offset = (innerWidth - calculateSize(canvas, 17, false).width) / 2.0;
                            // Negative offsets, when the text is wider than the area, are clamped
                            // to 0 so the mark never moves left of left + 1.5.
                            if (offset < 0.0D) {
                                offset = 0.0D;
                            }

                            ShapePainter.drawCheckLabel(this, canvas, left + 1.5 + offset, top, innerHeight, active);
                            break;
                        
                        case 1:
                            ShapePainter.drawCheckLabel(this, canvas, left + 1.5, top, innerHeight, active);
                            break;
                        
                        case 2:
                            offset = innerWidth - calculateSize(canvas, 17, false).width;
                            if (offset < 0.0D) {
                                offset = 0.0D;
                            }

                            ShapePainter.drawCheckLabel(this, canvas, left + 1.5 + offset, top, innerHeight, active);
                            break;
                        
                        // Horizontal alignments 3 and 4 use the right-side offset only when
                        // getRightMargin() is negative.
                        case 3:
                        case 4:
                            if (getRightMargin() >= 0) {
                                ShapePainter.drawCheckLabel(this, canvas, left + 1.5, top, innerHeight, active);
                            } else {
                                offset = innerWidth - calculateSize(canvas, 17, false).width;
                                if (offset < 0.0D) {
                                    offset = 0.0D;
                                }

                                ShapePainter.drawCheckLabel(this, canvas, left + 1.5 + offset, top, innerHeight, active);
                            }
                        }
                    }

                    break;
                
                // Alignment 4 places the mark so that it ends 1.5 before the measured text width:
                // left − 1.5 − boxSize + textWidth, plus the same kinds of offset as alignment 3.
                // Text 60 and box 9 with no offset give left + 49.5.
                case 4:
                    double textWidth = calculateSize(canvas, 17, false).width;
                    if (getKind() == 2) {
                        ShapePainter.drawCheckLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth, top, innerHeight, active);
                    } else {
                        switch (getHorizontalAlignment()) {
                        case 0:
                            offset = (innerWidth - textWidth) / 2.0;
                            if (offset < 0.0D) {
                                offset = 0.0D;
                            }

                            ShapePainter.drawCheckLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth + offset, top, innerHeight, active);
                            break;
                        
                        case 1:
                            ShapePainter.drawCheckLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth, top, innerHeight, active);
                            break;
                        
                        case 2:
                            offset = innerWidth - textWidth;
                            if (offset < 0.0D) {
                                offset = 0.0D;
                            }

                            ShapePainter.drawCheckLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth + offset, top, innerHeight, active);
                            break;
                        
                        // In this branch, horizontal alignment 3 skips the offset only when
                        // getRightMargin() is positive, and alignment 4 skips it when the margin
                        // is zero or more.
                        case 3:
                            if (getRightMargin() > 0) {
                                ShapePainter.drawCheckLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth, top, innerHeight, active);
                            } else {
                                offset = innerWidth - textWidth;
                                if (offset < 0.0D) {
                                    offset = 0.0D;
                                }

                                ShapePainter.drawCheckLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth + offset, top, innerHeight, active);
                            }
                            break;
                        
                        case 4:
                            if (getRightMargin() >= 0) {
                                ShapePainter.drawCheckLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth, top, innerHeight, active);
                            } else {
                                offset = innerWidth - textWidth;
                                if (offset < 0.0D) {
                                    offset = 0.0D;
                                }

                                ShapePainter.drawCheckLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth + offset, top, innerHeight, active);
                            }
                        }
                    }
                }
            } else {
                // Radio marks use the same positions as check marks, drawn by drawRadioLabel.
                switch (getAlignment3()) {
                case 0:
                    ShapePainter.drawRadioLabel(this, canvas, left + 1.5, top, innerHeight, active);
                    break;
                
                case 1:
                    ShapePainter.drawRadioLabel(this, canvas, left + (innerWidth - getBoxSize()) / 2.0, top, innerHeight, active);
                    break;
                
                case 2:
                    ShapePainter.drawRadioLabel(this, canvas, left + (innerWidth - getBoxSize()) - 1.5, top, innerHeight, active);
                    break;
                
                case 3:
                    if (getKind() == 2) {
                        ShapePainter.drawRadioLabel(this, canvas, left + 1.5, top, innerHeight, active);
                    } else {
                        switch (getHorizontalAlignment()) {
                        case 0:
                            offset = (innerWidth - calculateSize(canvas, 17, false).width) / 2.0;
                            if (offset < 0.0D) {
                                offset = 0.0D;
                            }

                            ShapePainter.drawRadioLabel(this, canvas, left + 1.5 + offset, top, innerHeight, active);
                            break;
                        
                        case 1:
                            ShapePainter.drawRadioLabel(this, canvas, left + 1.5, top, innerHeight, active);
                            break;
                        
                        case 2:
                            offset = innerWidth - calculateSize(canvas, 17, false).width;
                            if (offset < 0.0D) {
                                offset = 0.0D;
                            }

                            ShapePainter.drawRadioLabel(this, canvas, left + 1.5 + offset, top, innerHeight, active);
                            break;
                        
                        case 3:
                        case 4:
                            if (getRightMargin() >= 0) {
                                ShapePainter.drawRadioLabel(this, canvas, left + 1.5, top, innerHeight, active);
                            } else {
                                offset = innerWidth - calculateSize(canvas, 17, false).width;
                                if (offset < 0.0D) {
                                    offset = 0.0D;
                                }

                                ShapePainter.drawRadioLabel(this, canvas, left + 1.5 + offset, top, innerHeight, active);
                            }
                        }
                    }

                    break;
                
                case 4:
                    double textWidth = calculateSize(canvas, 17, false).width;
                    if (getKind() == 2) {
                        ShapePainter.drawRadioLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth, top, innerHeight, active);
                    } else {
                        switch (getHorizontalAlignment()) {
                        case 0:
                            offset = (innerWidth - textWidth) / 2.0;
                            if (offset < 0.0D) {
                                offset = 0.0D;
                            }

                            ShapePainter.drawRadioLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth + offset, top, innerHeight, active);
                            break;
                        
                        case 1:
                            ShapePainter.drawRadioLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth, top, innerHeight, active);
                            break;
                        
                        case 2:
                            offset = innerWidth - textWidth;
                            if (offset < 0.0D) {
                                offset = 0.0D;
                            }

                            ShapePainter.drawRadioLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth + offset, top, innerHeight, active);
                            break;
                        
                        // For radio marks at alignment 4, horizontal alignment 3 skips the offset
                        // when getRightMargin() is zero or more, and alignment 4 skips it only
                        // when the margin is positive.
                        case 3:
                            if (getRightMargin() >= 0) {
                                ShapePainter.drawRadioLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth, top, innerHeight, active);
                            } else {
                                offset = innerWidth - textWidth;
                                if (offset < 0.0D) {
                                    offset = 0.0D;
                                }

                                ShapePainter.drawRadioLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth + offset, top, innerHeight, active);
                            }
                            break;
                        
                        case 4:
                            if (getRightMargin() > 0) {
                                ShapePainter.drawRadioLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth, top, innerHeight, active);
                            } else {
                                offset = innerWidth - textWidth;
                                if (offset < 0.0D) {
                                    offset = 0.0D;
                                }

                                ShapePainter.drawRadioLabel(this, canvas, left - 1.5 - getBoxSize() + textWidth + offset, top, innerHeight, active);
                            }
                        }
                    }
                }
            }
        } else if (isChecked() && width >= 9.0D && height >= 9.0D) {
            // button style: draw an inset frame when checked
            overlayState = null;
            // The brush is cleared for the frame and restored afterwards. The frame is inset 3 on
            // each side with line width 1.5 in the text colour. A 20 by 12 box at (0,0) gives
            // (3,3)–(17,9).
            Brush oldBrush = canvas.setBrush((Brush) null);
            double lineWidth = 1.5D;
            double rectLeft = x + 3.0D;
            double rectRight = x + width - 3.0D;
            double rectTop = y + 3.0D;
            double rectBottom = y + height - 3.0D;
            // Given the minimum size of 9 checked above, the inset rect always has at least 3
            // units each way, so this test always passes when reached.
            if (rectRight >= rectLeft && rectBottom >= rectTop) {
                canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, lineWidth, getTextColor3(), 255);
            }

            canvas.setBrush(oldBrush);
        }

        // Runs last so this script's output sits above the mark and frame. The same non-empty and
        // non-null rules apply as for the script under key 2229769.
        if (props.contains(2229770) && props.getString(2229770).length() != 0) {
            overlayState = beginOverlay(canvas, x, y);
            runDrawScript(2229770, canvas, x, y);
            if (overlayState != null) {
                drawExtra(overlayState, canvas);
            }
        }
    }

    /**
     * Flag bit 1 is kept as the inverse of the state: set when unchecked, cleared when checked.
     * The constructors and setProperty repeat this rule wherever the state is set without this
     * method.
     */
    public void setChecked(boolean checked) {
        props = props.putBoolean(2229537, checked);
        if (!checked) {
            addFlags(1);
        } else {
            removeFlags(1);
        }
    }

    public boolean isChecked() {
        return props.getBoolean(2229537);
    }

    /**
     * Has no side effects; it only reports the current checked state.
     */
    public boolean initDefaults() {
        return isChecked();
    }

    /**
     * The flags are read before setChecked changes bit 1, so applyChange receives the old flags.
     * When the state is unchanged, nothing is marked dirty and applyChange is skipped. The viewer
     * is marked dirty only if present.
     */
    public void setCheckedAndRefresh(boolean checked, int changeType) {
        int oldFlags = getFlags2();
        boolean wasChecked = isChecked();
        setChecked(checked);
        if (wasChecked != isChecked()) {
            if (document.getViewer() != null) {
                document.getViewer().setDirty(true);
            }

            applyChange(changeType, oldFlags);
        }
    }

    public void setTrueValue(String trueValue) {
        props = props.putString(2229777, trueValue);
    }

    /**
     * Returns the true text that setTrueValue stores under key 2229777. getText and updateValue
     * use it.
     */
    public String clearLink() {
        return props.getString(2229777);
    }

    public void setFalseValue(String falseValue) {
        props = props.putString(2229778, falseValue);
    }

    public String getFalseValue() {
        return props.getString(2229778);
    }

    /**
     * The index is ignored. The state is encoded as "y" or "n", the two strings paintLabel accepts
     * back.
     */
    @Override
    public String getTextAt(int index) {
        return isChecked() ? "y" : "n";
    }

    @Override
    public void paintOverlay(AttributeTable table, int index) {
        // Writes the "y"/"n" encoding into the table. paintLabel reads it back.
        table.setShapeValue(this, index, getTextAt(index));
    }

    @Override
    public void paintLabel(AttributeTable table, int index) {
        StringRef ref = new StringRef("");
        // Only an exact "y" or "n" changes the state. A failed lookup or any other text leaves the
        // box as it is.
        if (table.getShapeValue(this, index, ref)) {
            if (((String) ref.value).equals("y")) {
                setChecked(true);
            } else if (((String) ref.value).equals("n")) {
                setChecked(false);
            }
        }

    }

    /**
     * Compares value with the true and false texts exactly as getText builds them, sentinel prefix
     * included. A value matching neither leaves the state alone. If both texts are equal and
     * match, the false test runs second and leaves the box unchecked. Returns whether the state
     * changed.
     */
    @Override
    public boolean updateValue(String value) {
        boolean wasChecked = isChecked();
        String trueValue = clearLink();
        if (trueValue.equals("::true")) {
            if ((getPrefix((BaseCanvas) null) + trueValue).equals(value)) {
                setChecked(true);
            }
        } else if (trueValue.equals(value)) {
            setChecked(true);
        }

        String falseValue = getFalseValue();
        if (falseValue.equals("::false")) {
            if ((getPrefix((BaseCanvas) null) + falseValue).equals(value)) {
                setChecked(false);
            }
        } else if (falseValue.equals(value)) {
            setChecked(false);
        }

        return wasChecked != isChecked();
    }

    public void setAlignment(int alignment) {
        props = props.putInt(2229798, alignment);
    }

    public int getAlignment3() {
        return props.getInt(2229798);
    }

    public void setGap(int gap) {
        props = props.putInt(2229809, gap);
    }

    public int getGap() {
        return props.getInt(2229809);
    }

    public void setBorderColor(int borderColor) {
        props = props.putColor(2229808, borderColor);
    }

    public int getBorderColor() {
        return props.getColor(2229808);
    }

    public void setBackColor(int color) {
        props = props.putColor(2230117, color);
    }

    public int getBackColor() {
        return props.getColor(2230117);
    }

    /**
     * Box size drives the bounds reservation in getBounds and getEmptyBounds and every mark
     * position in drawContent.
     */
    public void setBoxSize(double boxSize) {
        props = props.putDouble(2229810, boxSize);
    }

    public double getBoxSize() {
        return props.getDouble(2229810);
    }

    public void setLineWidth3(double lineWidth) {
        props = props.putDouble(2229801, lineWidth);
    }

    public double getLineWidth5() {
        return props.getDouble(2229801);
    }

    public void setScale3(double scale) {
        props = props.putDouble(2230116, scale);
    }

    public double getScale3() {
        return props.getDouble(2230116);
    }

    public void setTextColor(int textColor) {
        props = props.putColor(2229833, textColor);
    }

    public int getTextColor3() {
        return props.getColor(2229833);
    }

    public void setFillColor(int fillColor) {
        props = props.putColor(2229846, fillColor);
    }

    public int getFillColor3() {
        return props.getColor(2229846);
    }

    public void setCheckColor(int checkColor) {
        props = props.putColor(2230118, checkColor);
    }

    public int getCheckColor() {
        return props.getColor(2230118);
    }

    /**
     * Style 1 draws a check mark, 2 a frame when checked, and any other value a radio mark. Style
     * 2 also removes the box reservation from the bounds.
     */
    public void setStyle(int style) {
        props = props.putInt(2229842, style);
    }

    public int getStyle() {
        return props.getInt(2229842);
    }

    @Override
    public boolean setProperty(String key, String value) {
        // A null or empty value for either frame colour key resets that colour (back colour here,
        // check colour below) to the default and returns true without reaching the superclass.
        // Non-empty values fall through to super.setProperty.
        if (key.equals("CHECKFRAMECOLORAFTERCHECK")) {
            if (OZ.isNullOrEmptyText(value)) {
                setBackColor(-268435456);
                return true;
            }
        } else if (key.equals("CHECKFRAMEBGCOLORAFTERCHECK")) {
            if (OZ.isNullOrEmptyText(value)) {
                setCheckColor(-268435456);
                return true;
            }
        }

        // After a successful CHECKED update, flag bit 1 is re-derived from the stored state, since
        // setChecked was not called.
        if (super.setProperty(key, value)) {
            if (key.equals("CHECKED")) {
                if (!isChecked()) {
                    addFlags(1);
                } else {
                    removeFlags(1);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same alignment groups as getBounds: 0 and 3 put the box on the left, and 2 and 4 on
     * the right.
     */
    public boolean isLeftAligned() {
        int alignment = getAlignment3();
        return alignment == 0 || alignment == 3;
    }

    public boolean isRightAligned() {
        int alignment = getAlignment3();
        return alignment == 2 || alignment == 4;
    }

    public void setCaption(String caption) {
        props = props.putString(2230081, caption);
    }

    public String getCaption() {
        return props.getString(2230081);
    }

    public void setHighlight(boolean highlight) {
        props = props.putBoolean(2230098, highlight);
    }

    public boolean isHighlight() {
        return props.getBoolean(2230098);
    }

    public void setOrder(int order) {
        props = props.putInt(2230099, order);
    }

    public int getOrder() {
        return props.getInt(2230099);
    }

    /**
     * Only a caption starting with "{" or "[" is processed; null, empty or plain captions stay as
     * they are. A map holding nodeList is replaced by that entry's string.
     */
    @Override
    public void resolveTokens(String nodeList) {
        super.resolveTokens(nodeList);
        String caption = getCaption();
        if (!OZ.isNullOrEmpty(caption)) {
            // a structured caption picks its text by key; unparsable ones are replaced by a default map
            if (OZ.left(caption, 1).equals("{") || OZ.left(caption, 1).equals("[")) {
                boolean parseFailed = false;
                try {
                    FormNode node = new FormParser(caption).parse();
                    // A map without nodeList is kept whole (re-serialized) when its first key is
                    // checked, unchecked or first in any case. Otherwise the caption becomes the
                    // first entry's serialized value. An empty map counts as a failure.
                    if (node.getType() == 1) {
                        AttributeMap map = (AttributeMap) node;
                        if (map.containsKey(nodeList)) {
                            setCaption(map.get(nodeList).asString());
                        } else {
                            ObjectList keys = map.keys();
                            if (keys.size() > 0) {
                                String firstKey = (String) keys.get(0);
                                if (OZ.compareIgnoreCase(firstKey, "checked") == 0 || OZ.compareIgnoreCase(firstKey, "unchecked") == 0 || OZ.compareIgnoreCase(firstKey, "first") == 0) {
                                    setCaption(map.serialize());
                                    return;
                                }

                                setCaption(map.get(firstKey).serialize());
                            } else {
                                parseFailed = true;
                            }
                        }
                    } else if (node.getType() == 2) {
                        // Only an array of exactly two elements is accepted, and becomes its
                        // string form. Any other size, node type or thrown error counts as a
                        // failure.
                        FormArray list = (FormArray) node;
                        if (list.size() == 2) {
                            setCaption(list.asString());
                        } else {
                            parseFailed = true;
                        }
                    } else {
                        parseFailed = true;
                    }
                } catch (Throwable t) {
                    parseFailed = true;
                }

                // A failed parse replaces the caption with a map of empty checked and unchecked
                // texts and first set to "unchecked", so a later call finds a map it accepts.
                if (parseFailed) {
                    AttributeMap fallback = new AttributeMap();
                    fallback.put("unchecked", new AttributeValue(""));
                    fallback.put("checked", new AttributeValue(""));
                    fallback.put("first", new AttributeValue("unchecked"));
                    setCaption(fallback.serialize());
                }
            }

        }
    }

    /** the check boxes of the same name in this box's container, itself included */
    public ObjectList getGroup() {
        ObjectList group = new ObjectList(CheckBox.class);
        // A box with no parent, or whose parent returns no children, gets a group holding only
        // itself.
        ObjectList siblings = parent == null ? null : parent.getChildren();
        for (int i = 0; siblings != null && i < siblings.count(); i++) {
            Object o = siblings.elementAt(i);
            if (o instanceof CheckBox && OZ.compare(((CheckBox) o).getName(), getName()) == 0) group.append(o);
        }
        // Appends this box when the container's list did not include it, so the group is never
        // empty and always contains the caller.
        if (group.indexOf(this) < 0) group.append(this);
        return group;
    }
}
