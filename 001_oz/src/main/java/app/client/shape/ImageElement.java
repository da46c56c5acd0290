/*
 * Draws a shape whose layout mode and kind choose between text, an image, a cell's content and an
 * optional caption, and keeps its settings in props, assigning each with call's result back to
 * props. A new element gets default settings, and a copy relies on the superclass constructor for
 * its settings. The stream constructor either reads the fields in the same order writeTo writes
 * them, or fills the keys missing from a property map with the plain defaults. paint and
 * paintContent draw only for canvas fontKind 2, 3 or 4, and both go through drawShape. drawShape
 * paints the fill, the content for the kind, the caption and then the border.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.IOException;
import app.core.IntObjectMap;
import app.core.OZ;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import game.client.util.ShapePainter;

public class ImageElement extends ShapeControl {
    /**
     * isGif sets this to 1 for a path ending in gif and to 0 otherwise. It stays -1 until isGif
     * has run.
     */
    private int imageKind;
    /**
     * Read through clearLink. When true on a canvas with fontKind 1, drawShape skips the content
     * and the caption. Every constructor sets it to false.
     */
    private boolean suppressed;

    /**
     * Sets type code 88 and the defaults: layout mode 1, an empty path, no ratio keeping, a fill
     * of rgb 240,240,240, line width 2, five empty string properties and the image visible.
     */
    public ImageElement(ShapeContext shapeContext) {
        super(shapeContext);
        this.suppressed = false;
        this.imageKind = -1;
        setTypeCode(88);
        setPath("");
        setKeepRatio(false);
        setLayoutMode(1);
        setFillColor(OZ.rgb(240, 240, 240));
        setLineWidth(2);
        this.props = this.props.with(2229771, "");
        this.props = this.props.with(2230032, "");
        this.props = this.props.with(2230033, "");
        this.props = this.props.with(2230034, "");
        this.props = this.props.with(2230035, "");
        setImageVisible(true);
        addFlags(1);
    }

    /**
     * imageKind and suppressed are reset rather than copied, so isGif must run again on the copy
     * before imageKind means anything.
     */
    public ImageElement(ImageElement imageElement, ShapeContext shapeContext) {
        super(imageElement, shapeContext);
        this.suppressed = false;
        this.imageKind = -1;
        addFlags(1);
    }

    @Override
    public ShapeComponent copy(ShapeContext shapeContext) {
        refreshFieldIndex();
        return new ImageElement(this, shapeContext);
    }

    @Override
    public void writeTo(CJDataOutputStream cJDataOutputStream, int i) throws IOException {
        super.writeTo(cJDataOutputStream, i);
        cJDataOutputStream.writeInt(getLayoutMode());
        cJDataOutputStream.writeString(initDefaults());
        cJDataOutputStream.writeBoolean(isKeepRatio());
        cJDataOutputStream.writeUTF2(this.props.getString(2229771));
        cJDataOutputStream.writeUTF2(this.props.getString(2230032));
        cJDataOutputStream.writeUTF2(this.props.getString(2230033));
        cJDataOutputStream.writeUTF2(this.props.getString(2230034));
        cJDataOutputStream.writeUTF2(this.props.getString(2230035));
        cJDataOutputStream.writeBoolean(isImageVisible());
        cJDataOutputStream.writeInt(getLineWidth());
    }

    @Override
    public void renderWith(BaseCanvas canvas, boolean z, boolean z2, double d, double d2, int i) {
        if (i <= 0) {
            drawShape(canvas, z || z2, d, d2);
        }
    }

    @Override
    public void paint(BaseCanvas outputContext, double d, double d2) {
        if (outputContext.fontKind == 2 || outputContext.fontKind == 3 || outputContext.fontKind == 4) {
            if (getBorderStyle() != null) {
                drawContent(outputContext, d, d2);
            }
            if (outputContext.fontKind == 4) {
                drawShape(outputContext, isEnabledFor(document.getPageCountRaw()) || document.isForceActive(), d, d2);
            } else {
                drawShape(outputContext, true, d, d2);
            }
        }
    }

    @Override
    public void paintContent(BaseCanvas canvas, double d, double d2) {
        if (canvas.fontKind == 2 || canvas.fontKind == 3 || canvas.fontKind == 4) {
            if (canvas.fontKind == 4) {
                drawShape(canvas, isEnabledFor(document.getPageCountRaw()) || document.isForceActive(), d, d2);
            } else {
                drawShape(canvas, true, d, d2);
            }
        }
    }

    /**
     * showPlaceholder becomes false only for an opaque shape in layout mode 1 with kind 1. There
     * TextShape.drawInset takes the place of the border that would otherwise be drawn at the end.
     */
    public void drawShape(BaseCanvas outputContext, boolean z, double d, double d2) {
        boolean showPlaceholder = true;
        if (!isTransparent()) {
            drawFill(outputContext, d, d2, getFillColor());
            if (getLayoutMode() == 1 && getKind() == 1) {
                TextShape.drawInset(this, outputContext, d, d2);
                showPlaceholder = false;
            }
        }
        // Content is skipped only when the canvas has fontKind 1 and clearLink returns true.
        if (outputContext.fontKind != 1 || !clearLink()) {
            // Kinds 1 and 8 use getBounds, and kind 2 draws the image into getEmptyBounds. Any
            // other kind draws no content but still goes through the caption check.
            switch (getKind()) {
                case 1:
                    Rect rect = getBounds();
                    drawText(outputContext, d, d2, rect.left, rect.top, rect.width(), rect.height(), z);
                    break;
                case 2:
                    Rect rect2 = getEmptyBounds();
                    drawImageFitted(outputContext, d, d2, rect2.left, rect2.top, rect2.width(), rect2.height(), z);
                    break;
                case 8:
                    Rect rect3 = getBounds();
                    drawCellContent(outputContext, d, d2, rect3.left, rect3.top, rect3.width(), rect3.height(), z);
                    break;
                default:
                    break;
            }
            // In this class getExtraWidth is above 0 only in layout mode 0, so the caption label
            // is drawn only in that mode.
            double extraWidth = getExtraWidth();
            if (extraWidth > 0.0d) {
                ShapePainter.drawCaptionedLabel(this, outputContext, d, d2, extraWidth, z);
            }
        }
        // The border is drawn only when no border style is set, the border is not hidden, and
        // drawInset did not already draw the shape.
        if (showPlaceholder && getBorderStyle() == null && !isBorderHidden()) {
            drawBorder(outputContext, d, d2);
        }
    }

    @Override
    public void drawContent(BaseCanvas canvas, double d, double d2) {
    }

    public int getLayoutMode() {
        return this.props.getInt(2229881);
    }

    public void setLayoutMode(int i) {
        this.props = this.props.with(2229881, i);
    }

    @Override
    public Spacing getTopSpacing() {
        return (Spacing) this.props.getObject(1179650);
    }

    @Override
    public Spacing getLeftSpacing() {
        return (Spacing) this.props.getObject(1179649);
    }

    @Override
    public Spacing getBottomSpacing() {
        return (Spacing) this.props.getObject(1179652);
    }

    @Override
    public Spacing getRightSpacing() {
        return (Spacing) this.props.getObject(1179651);
    }

    @Override
    public int getDiagonalColor() {
        return this.props.getStyleInt(1179681);
    }

    @Override
    public int getOutlineColor() {
        return this.props.getStyleInt(1179683);
    }

    @Override
    public int getHighlightColor() {
        return this.props.getStyleInt(1179682);
    }

    @Override
    public int getShadeColor() {
        return this.props.getStyleInt(1179684);
    }

    @Override
    public int getVerticalAlign() {
        // While a border style is set, the alignment is fixed at 2, whatever value is stored.
        return getBorderStyle() != null ? 2 : this.props.getInt(2162693);
    }

    @Override
    public boolean isBorderHidden() {
        return this.props.getBoolean(1179654);
    }

    public String initDefaults() {
        return this.props.getString(2230036);
    }

    public void setPath(String str) {
        this.props = this.props.with(2230036, str);
    }

    public boolean clearLink() {
        return this.suppressed;
    }

    public boolean isKeepRatio() {
        return this.props.getBoolean(2230037);
    }

    public void setKeepRatio(boolean z) {
        this.props = this.props.with(2230037, z);
    }

    public boolean isImageVisible() {
        return this.props.getBoolean(2230038);
    }

    public void setImageVisible(boolean z) {
        this.props = this.props.with(2230038, z);
    }

    public int getLineWidth() {
        return this.props.getInt(2230053);
    }

    public void setLineWidth(int i) {
        this.props = this.props.with(2230053, i);
    }

    public ImageElement(ShapeContext shapeContext, CJDataInputStream cJDataInputStream, int i) throws IOException {
        this(shapeContext, cJDataInputStream, i, null);
    }

    /**
     * With no property map, the settings come from the stream. Format 7053 and later carry the
     * settings block, and 7077 and later also carry the line width. Below 7053, only the line
     * width is set here, to 2.
     */
    public ImageElement(ShapeContext shapeContext, CJDataInputStream cJDataInputStream, int i, IntObjectMap intObjectMap) throws IOException {
        super(shapeContext, cJDataInputStream, i, intObjectMap);
        this.suppressed = false;
        this.imageKind = -1;
        if (intObjectMap == null) {
            if (i >= 7053) {
                setLayoutMode(cJDataInputStream.readInt());
                setPath(cJDataInputStream.readString());
                setKeepRatio(cJDataInputStream.readBoolean());
                this.props = this.props.with(2229771, cJDataInputStream.readUTF2());
                this.props = this.props.with(2230032, cJDataInputStream.readUTF2());
                this.props = this.props.with(2230033, cJDataInputStream.readUTF2());
                this.props = this.props.with(2230034, cJDataInputStream.readUTF2());
                this.props = this.props.with(2230035, cJDataInputStream.readUTF2());
                setImageVisible(cJDataInputStream.readBoolean());
            }
            if (i >= 7077) {
                setLineWidth(cJDataInputStream.readInt());
            } else {
                setLineWidth(2);
            }
        } else {
            if (!this.props.contains(2229881)) {
                setLayoutMode(1);
            }
            if (!this.props.contains(2230036)) {
                setPath("");
            }
            if (!this.props.contains(2230037)) {
                setKeepRatio(false);
            }
            if (!this.props.contains(2229771)) {
                this.props = this.props.with(2229771, "");
            }
            if (!this.props.contains(2230032)) {
                this.props = this.props.with(2230032, "");
            }
            if (!this.props.contains(2230033)) {
                this.props = this.props.with(2230033, "");
            }
            if (!this.props.contains(2230034)) {
                this.props = this.props.with(2230034, "");
            }
            if (!this.props.contains(2230035)) {
                this.props = this.props.with(2230035, "");
            }
            if (!this.props.contains(2230038)) {
                setImageVisible(true);
            }
            if (!this.props.contains(2230053)) {
                setLineWidth(2);
            }
        }
        addFlags(1);
    }

    /**
     * Lowercases OZ.right(path, 3) and compares it with "gif". As a side effect it records 1 or 0
     * in imageKind, so code that reads imageKind must call this first.
     */
    public boolean isGif() {
        boolean z = false;
        if (OZ.right(initDefaults(), 3).toLowerCase().equals("gif")) {
            z = true;
            this.imageKind = 1;
        } else {
            this.imageKind = 0;
        }
        return z;
    }

    @Override
    public void resolveTokens(String str) {
    }

    @Override
    public double getExtraWidth() {
        // Layout mode 0 reserves the icon size (ICONSIZE) for a caption; other modes reserve none.
        if (getLayoutMode() == 0) {
            return getIconSize();
        }
        return 0.0d;
    }
}
