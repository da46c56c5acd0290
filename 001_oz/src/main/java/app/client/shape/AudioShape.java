/*
 * An audio clip shape keeps the clip in text3 and its settings in props. It reads and writes them
 * after the base shape's own data, and it paints a background, a shape or cell body and an
 * optional captioned label. Flag 1 is set exactly when text3 is null or empty, and each
 * constructor and setTextSilent keep it that way. Two stored labels exist, the recorded text and
 * the caption, and clearLink and setCaptionText pick between them by whether a clip is present.
 * getTextAt, paintOverlay and paintLabel move the clip in and out of an AttributeTable.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.IOException;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.StringRef;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import game.client.util.AttributeTable;
import game.client.util.ShapePainter;

public class AudioShape extends ShapeControl {
    /**
     * Holds the clip value, which getText returns and both writeTo overloads serialize first after
     * the base data. Whether it is empty drives flag 1, the choice of stored label and the
     * empty-clip branch of paintContent.
     */
    private String text3;

    public AudioShape(ShapeContext context) {
        super(context);

        // New shapes start with no clip, empty recorded text and caption, mode 1 (so getExtraWidth
        // reserves no icon width) and a light grey fill. Flag 1 is added because text3 starts
        // empty.
        this.setTypeCode(58);
        this.setRecordedText("");
        this.setCaption("");
        this.setMode2(1);
        this.setFillColor(OZ.rgb(0xf0, 0xf0, 0xf0));
        this.text3 = "";
        this.props = this.props.with(2229771, "");
        this.addFlags(1);
    }

    public AudioShape(AudioShape other, ShapeContext context) {
        super(other, context);
        this.text3 = other.text3;
        // Re-derives flag 1 from the copied clip, so the flag matches text3 whatever the copied
        // flags held.
        if (OZ.isNullOrEmptyText(this.text3)) {
            this.addFlags(1);
        } else {
            this.removeFlags(1);
        }
    }

    public AudioShape(ShapeContext context, CJDataInputStream stream, int version) throws IOException {
        this(context, stream, version, (IntObjectMap) null);
    }

    public AudioShape(ShapeContext context, CJDataInputStream stream, int version, IntObjectMap map) throws IOException {
        super(context, stream, version, map);
        // The clip is read first in both layouts, matching both writeTo overloads.
        this.text3 = stream.readString();
        // Without a map, the whole record follows in the order writeTo(stream, version) uses:
        // recorded text, the UTF2 property, caption, then mode. The later fields depend on
        // version: before 7011 the caption falls back to the raw text, and before 7013 the mode
        // defaults to 1. For example, a version 7012 record has its caption read but its mode set
        // to 1.
        if (map == null) {
            this.setRecordedText(stream.readString());
            this.props = this.props.with(2229771, stream.readUTF2());
            if (version >= 7011) {
                this.setCaption(stream.readString());
            } else {
                this.setCaption(this.getRawText());
            }
            if (version >= 7013) {
                this.setMode2(stream.readInt());
            } else {
                this.setMode2(1);
            }
        } else {
            // With a map, only the clip follows the base data in the stream, and a missing caption
            // or mode gets the same fallbacks as old records.
            if (!this.props.contains(2229880)) {
                this.props = this.props.with(2229880, this.getRawText());
            }
            if (!this.props.contains(2229881)) {
                this.setMode2(1);
            }
        }
        if (OZ.isNullOrEmptyText(this.text3)) {
            this.addFlags(1);
        } else {
            this.removeFlags(1);
        }
    }

    @Override
    public ShapeComponent copy(ShapeContext context) {
        // Runs on the source before the copy constructor reads it.
        this.refreshFieldIndex();
        return new AudioShape(this, context);
    }

    @Override
    public void writeTo(CJDataOutputStream stream, int version) throws IOException {
        // The order must match the no-map branch of the stream constructor: clip, recorded text,
        // UTF2 property, caption (the value initDefaults returns), then mode.
        super.writeTo(stream, version);
        stream.writeString(this.text3);
        stream.writeString(this.getRecordedText());
        stream.writeUTF2(this.props.getString(2229771));
        stream.writeString(this.initDefaults());
        stream.writeInt(this.getMode2());
    }

    @Override
    public void writeTo(CJDataOutputStream stream, IntObjectMap map, int version) throws IOException {
        super.writeTo(stream, map, version);
        // The map form writes only the clip, which is all the constructor's map branch reads after
        // the base data.
        stream.writeString(this.text3);
    }

    @Override
    public String getText() {
        return this.text3;
    }

    @Override
    public void setTextSilent(String text) {
        // Sets the clip without an undo step or dirty marking; setAudioWithUndo adds those.
        // clearLink then pushes the label that fits the new state to the base caption.
        this.text3 = text;
        if (OZ.isNullOrEmptyText(this.text3)) {
            this.addFlags(1);
        } else {
            this.removeFlags(1);
        }
        this.clearLink();
    }

    @Override
    public void renderWith(BaseCanvas canvas, boolean forDrag, boolean selected, double offsetX, double offsetY, int level) {
        // Only level 0 or below paints, and forDrag and selected are merged into one flag for
        // paintContent.
        if (level <= 0) {
            this.paintContent(canvas, forDrag || selected, offsetX, offsetY);
        }
    }

    @Override
    public void paint(BaseCanvas canvas, double offsetX, double offsetY) {
        // Nothing is painted for other font kinds. drawContent is empty in this class, so the
        // border-style branch paints only through an override. For font kind 4 the content is
        // active when the shape is enabled for the document's raw page count or the document
        // forces activity; kinds 2 and 3 always pass true.
        if (canvas.fontKind == 2 || canvas.fontKind == 3 || canvas.fontKind == 4) {
            if (this.getBorderStyle() != null) {
                this.drawContent(canvas, offsetX, offsetY);
            }
            if (canvas.fontKind == 4) {
                this.paintContent(canvas, this.isEnabledFor(this.document.getPageCountRaw()) || this.document.isForceActive(), offsetX, offsetY);
            } else {
                this.paintContent(canvas, true, offsetX, offsetY);
            }
        }
    }

    @Override
    public void paintContent(BaseCanvas canvas, double offsetX, double offsetY) {
        // Same gating as paint, but without the drawContent step.
        if (canvas.fontKind == 2 || canvas.fontKind == 3 || canvas.fontKind == 4) {
            if (canvas.fontKind == 4) {
                this.paintContent(canvas, this.isEnabledFor(this.document.getPageCountRaw()) || this.document.isForceActive(), offsetX, offsetY);
            } else {
                this.paintContent(canvas, true, offsetX, offsetY);
            }
        }
    }

    public void paintContent(BaseCanvas canvas, boolean forDrag, double offsetX, double offsetY) {
        boolean selected;
        boolean drawBackground = true;
        int level;
        Rect rect;

        // A transparent shape gets no fill. In mode 1 with kind 1 the inset is drawn and
        // drawBackground is cleared, which only suppresses the border at the end.
        if (!this.isTransparent()) {
            this.paintBackground(canvas, offsetX, offsetY, this.getFillColor());
            if (this.getMode2() == 1 && this.getKind() == 1) {
                TextShape.drawInset(this, canvas, offsetX, offsetY);
                drawBackground = false;
            }
        }
        selected = false;
        // For an empty clip, canResize is used when fontKind is 1 or 4 and canDrag
        // otherwise. A true result skips the frame and label.
        if (OZ.isNullOrEmpty(this.text3)) {
            level = (canvas.fontKind == 1 || canvas.fontKind == 4) ? 1 : 0;
            if (level != 0) {
                selected = this.canResize(forDrag);
            } else {
                selected = this.canDrag();
            }
        }
        if (!selected) {
            // Kind picks the body: 1 draws the shape in its bounds, 2 draws the alternate shape in
            // the empty bounds, and 8 draws the cell content. Other kinds draw no body but can
            // still get the label.
            switch (this.getKind()) {
                case 1:
                    rect = this.getBounds();
                    this.paintShape(canvas, offsetX, offsetY, rect.left, rect.top, rect.right, rect.bottom, forDrag);
                    break;
                case 2:
                    rect = this.getEmptyBounds();
                    this.paintAltShape(canvas, offsetX, offsetY, rect.left, rect.top, rect.right, rect.bottom, forDrag);
                    break;
                case 8:
                    rect = this.getBounds();
                    this.drawCellContent(canvas, offsetX, offsetY, rect.left, rect.top, rect.right, rect.bottom, forDrag);
                    break;
            }
            // getExtraWidth is positive only in mode 0 with a positive icon size, so the captioned
            // label appears only then.
            double extra = this.getExtraWidth();
            if (extra > 0.0) {
                ShapePainter.drawCaptionedLabel(this, canvas, offsetX, offsetY, extra, forDrag);
            }
        }
        // The border is drawn only when no inset was drawn, no border style is set and the shape
        // is not printable.
        if (drawBackground && this.getBorderStyle() == null && !this.isPrintable()) {
            this.paintBorder(canvas, offsetX, offsetY);
        }
    }

    @Override
    public void drawContent(BaseCanvas canvas, double offsetX, double offsetY) {
    }

    public String getRecordedText() {
        // The recorded text is the label used while a clip is present; see clearLink.
        return this.props.getString(2229793);
    }

    public void setRecordedText(String text) {
        this.props = this.props.with(2229793, text);
    }

    public String initDefaults() {
        // Returns the caption under the same key setCaption writes, which is the label used while
        // no clip is present.
        return this.props.getString(2229880);
    }

    public void setCaption(String text) {
        this.props = this.props.with(2229880, text);
    }

    public void clearLink() {
        // Recorded text goes to the base caption for a non-empty clip, and the caption for an
        // empty one. It goes straight to super so that the setCaptionText override below does not
        // write it back into props.
        if (this.text3.length() > 0) {
            super.setCaptionText(this.getRecordedText());
        } else {
            super.setCaptionText(this.initDefaults());
        }
    }

    @Override
    public String getTextAt(int offset) {
        // The offset is not used, so every offset returns the same data URL of the clip, tagged as
        // audio.
        return this.document.getClientContext().toDataUrl(this.text3, "audio");
    }

    @Override
    public void paintOverlay(AttributeTable table, int offset) {
        table.setShapeValue(this, offset, this.getTextAt(offset));
    }

    @Override
    public void paintLabel(AttributeTable table, int offset) {
        StringRef ref = new StringRef("");
        // The clip changes only when the table reports a value. The silent setter is used, so no
        // undo step or dirty flag results.
        if (table.getShapeValue(this, offset, ref)) {
            this.setTextSilent((String) ref.value);
        }
    }

    public void setAudioWithUndo(String text, int offset) {
        // The revision and old clip are captured before the change so applyChange can record the
        // step. Nothing is marked or recorded when the new clip equals the old one, and the viewer
        // is marked dirty only when both document and viewer exist.
        int state = this.getRevision();
        String original = this.text3;
        this.setTextSilent(text);
        if (!original.equals(this.text3)) {
            if (this.document != null && this.document.getViewer() != null) {
                this.document.getViewer().setDirty(true);
            }
            this.applyChange(offset, state);
        }
    }

    @Override
    public boolean updateValue(String text) {
        // Returns true only if the clip changed; unlike setAudioWithUndo, it records no undo step.
        String original = this.text3;
        this.setTextSilent(text);
        return !original.equals(this.text3);
    }

    @Override
    public boolean setProperty(String key, String value) {
        // Base properties win, and only an unhandled RECORDEDTEXT key, matched case-sensitively,
        // is taken here. Escapes are undone innermost first: ~OZ#CRLF becomes a newline, ~OZ#TAB a
        // tab and $OZ$ a semicolon. So a$OZ$b~OZ#TABc becomes a;b, a tab, then c.
        if (super.setProperty(key, value)) {
            return true;
        }
        if (key.equals("RECORDEDTEXT")) {
            this.setRecordedText(
                OZ.replaceText(
                    OZ.replaceText(
                        OZ.replaceText(value, "~OZ#CRLF", "\n"), "~OZ#TAB", "\t"), "$OZ$", ";"));
            return true;
        }
        return false;
    }

    @Override
    public Object getProperty(String key) {
        Object result = super.getProperty(key);
        // OZ.lock marks a key the base did not handle, and it is returned again for keys unknown
        // here too.
        if (result != OZ.lock) {
            return result;
        }
        if (key.equals("RECORDEDTEXT")) {
            return this.getRecordedText();
        }
        return OZ.lock;
    }

    @Override
    public void setCaptionText(String text) {
        if (this.text3.length() > 0) {
            this.setRecordedText(text);
        } else {
            this.setCaption(text);
        }
        super.setCaptionText(text);
    }

    public int getMode2() {
        return this.props.getInt(2229881);
    }

    public void setMode2(int mode) {
        this.props = this.props.withInt(2229881, mode);
    }

    @Override
    public boolean isPrintable() {
        return this.props.getBoolean(1179654);
    }

    /**
     * Spacing values are cast from props on read, so a stored value of another type throws
     * ClassCastException.
     */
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
    public int getHighlightColor() {
        return this.props.getStyleInt(1179682);
    }

    @Override
    public int getOutlineColor() {
        return this.props.getStyleInt(1179683);
    }

    @Override
    public int getShadeColor() {
        return this.props.getStyleInt(1179684);
    }

    @Override
    public int getVerticalAlign() {
        // Any border style forces vertical alignment 2; otherwise the stored value is used.
        if (this.getBorderStyle() != null) {
            return 2;
        }
        return this.props.getInt(2162693);
    }

    @Override
    public double getExtraWidth() {
        // Mode 0 reserves the icon size for the label paintContent draws, and every other mode
        // reserves none.
        if (this.getMode2() == 0) {
            return this.getIconSize();
        }
        return 0.0;
    }

    @Override
    public void resolveTokens(String text) {
        super.resolveTokens(text);
    }
}
