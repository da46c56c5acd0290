/*
 * Models a numeric spin-box control whose value is kept as caption text, with step, minimum and
 * maximum held as doubles in the shared property map. Instances come from a context, from copying
 * another control, or from a stream. writeTo emits the three doubles after the base fields, and
 * the stream constructor reads them back in the same order unless an override map is given. The
 * copy and stream constructors and setCaptionText keep flag 1 set exactly when the text is null or
 * empty. Drawing goes through drawContent, which lays out the caption with computeBounds and,
 * unless suppressed, draws the up/down button pair near the right edge; in design mode several
 * style getters read raw properties instead of the base class.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.Bounds;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.StringRef;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import game.client.util.AttributeTable;
import game.client.util.ShapePainter;

public class NumericUpDownShape extends ShapeControl {
   /**
    * A new control gets type code 60 (named numericupdown by ShapeTypes.typeName), step 1, range 0
    * to 1,000,000, font weight and outline 1, and flag 1, the marker the other paths keep for
    * empty text.
    */
   public NumericUpDownShape(ShapeContext ctx) {
      super(ctx);
      this.setTypeCode(60);
      this.setStep(1.0);
      this.setMin(0.0);
      this.setMax(1000000.0);
      this.setFontWeight(1);
      this.setFontOutline(1);
      this.addFlags(1);
   }

   /**
    * The two font fields live in this class, so they are copied by hand; flag 1 is then recomputed
    * from whatever text the base copy produced.
    */
   public NumericUpDownShape(NumericUpDownShape src, ShapeContext ctx) {
      super(src, ctx);
      this.fontWeight = src.fontWeight;
      this.fontOutline = src.fontOutline;
      if (OZ.isNullOrEmptyText(this.getRawText())) {
         this.addFlags(1);
      } else {
         this.removeFlags(1);
      }

   }

   public NumericUpDownShape(ShapeContext ctx, CJDataInputStream stream, int fmt) throws IOException {
      this(ctx, stream, fmt, (IntObjectMap)null);
   }

   /**
    * With an override map, step, min and max are not read, so how much of the stream is consumed
    * depends on overrides being null; the read order step, min, max must match writeTo.
    */
   public NumericUpDownShape(ShapeContext ctx, CJDataInputStream stream, int fmt, IntObjectMap overrides) throws IOException {
      super(ctx, stream, fmt, overrides);
      if (overrides == null) {
         this.setStep(stream.readDouble());
         this.setMin(stream.readDouble());
         this.setMax(stream.readDouble());
      }

      if (OZ.isNullOrEmptyText(this.getRawText())) {
         this.addFlags(1);
      } else {
         this.removeFlags(1);
      }

   }

   @Override
   public ShapeComponent copy(ShapeContext ctx) {
      // The source's field index is refreshed before the copy constructor runs, so the copy is
      // built from the refreshed state.
      this.refreshFieldIndex();
      return new NumericUpDownShape(this, ctx);
   }

   @Override
   public void writeTo(CJDataOutputStream stream, int fileVersion) throws IOException {
      // Base fields come first, then step, min and max as doubles; the three are written even
      // though a reader given overrides would not consume them.
      super.writeTo(stream, fileVersion);
      stream.writeDouble(this.getStep());
      stream.writeDouble(this.getMin());
      stream.writeDouble(this.getMax());
   }

   @Override
   public String getText() {
      return this.getRawText();
   }

   @Override
   public void renderWith(BaseCanvas g, boolean checked, boolean focus, double offX, double offY, int mode) {
      if (mode > 0) {
         if (this.getBorderStyle() == null) {
            this.paintBackground(g, offX, offY);
         }

         if ((mode & 2) != 0) {
            String caption = this.getSuffix2();
            if (!OZ.isNullOrEmptyText(caption)) {
               Rect cr = this.getBounds();
               this.drawText(caption, g, offX, offY, cr.left, cr.top, cr.right, cr.bottom, focus);
            }
         }

         if (this.getBorderStyle() == null) {
            this.paintBorder(g, offX, offY);
         }
      } else {
         boolean hasDir = this.canResize(focus);
         this.drawContent(g, checked, focus, offX, offY, hasDir);
      }

   }

   @Override
   public void paint(BaseCanvas g, double offX, double offY) {
      // Only font kinds 2, 3 and 4 paint anything. Kind 4 derives the checked and focus inputs
      // from document state, while kinds 2 and 3 paint as checked and focused and let canDrag
      // decide whether the buttons are suppressed.
      if (g.fontKind == 2 || g.fontKind == 3 || g.fontKind == 4) {
         if (this.getBorderStyle() != null) {
            this.paintBackground(g, offX, offY);
         }

         if (g.fontKind == 4) {
            boolean captionMode = this.isEnabledFor(this.document.getPageCountRaw());
            boolean hasDir = this.canResize(captionMode);
            this.drawContent(g, this.document.isForceActive(), captionMode, offX, offY, hasDir);
         } else {
            this.drawContent(g, true, true, offX, offY, this.canDrag());
         }

      }
   }

   @Override
   public void paintContent(BaseCanvas g, double offX, double offY) {
      // Same dispatch as paint, without the background step for bordered controls.
      if (g.fontKind == 2 || g.fontKind == 3 || g.fontKind == 4) {
         if (g.fontKind == 4) {
            boolean captionMode = this.isEnabledFor(this.document.getPageCountRaw());
            boolean hasDir = this.canResize(captionMode);
            this.drawContent(g, this.document.isForceActive(), captionMode, offX, offY, hasDir);
         } else {
            this.drawContent(g, true, true, offX, offY, this.canDrag());
         }

      }
   }

   @Override
   public Rect getBounds() {
      // Style mask bit 16 drops the extra right padding reserved for the buttons.
      boolean noContent = (this.document.settings.styleMask & 16) != 0;
      return this.computeBounds(noContent);
   }

   /**
    * Starts from the four base values and pads them. Without a border style outside design mode
    * each side gets 1, except the right side, which gets 13 unless noContent; otherwise the
    * margins are added and the right side gets 12 more. E.g. a right base of 100 with no border
    * style and noContent false gives 113.
    */
   private Rect computeBounds(boolean noContent) {
      double left = this.getCornerX();
      double top = this.getLineWidth2();
      double right = this.getCornerY();
      double bottom = this.getLineHeight();
      if (this.getBorderStyle() == null && !this.document.isDesignMode()) {
         left += 1.0;
         top += 1.0;
         double verticalPad = noContent ? 1.0 : 13.0;
         right += verticalPad;
         bottom += 1.0;
      } else {
         left += this.getMarginLeft3();
         top += this.getMarginTop3();
         double verticalPad = noContent ? 0.0 : 12.0;
         right += this.getMarginRight2() + verticalPad;
         bottom += this.getMarginBottom2();
      }

      return new Rect(left, top, right, bottom);
   }

   public void drawContent(BaseCanvas g, boolean checked, boolean focus, double offX, double offY, boolean hasDir) {
      // Four of these units plus 12 are taken off the box's right edge to place the buttons: for a
      // right edge of 200, dx is 200 - 12 - 3 = 185.
      double pixWid = 0.75;
      if (this.getBorderStyle() == null) {
         this.paintBackground(g, offX, offY);
      }

      // hasDir is passed as noContent, so when the buttons are suppressed the caption area also
      // loses the 12 or 13 units of right padding reserved for them.
      Rect cr = this.computeBounds(hasDir);
      if (this.hasCaption()) {
         String caption = this.getSuffix2();
         if (!OZ.isNullOrEmptyText(caption)) {
            this.drawText(caption, g, offX, offY, cr.left, cr.top, cr.right, cr.bottom, focus);
         }
      }

      if (this.getKind() == 1) {
         this.paintShape(g, offX, offY, cr.left, cr.top, cr.right, cr.bottom, checked || focus);
      }

      if (!hasDir) {
         // up/down buttons along the right edge of the box
         Rect boxBounds = new Rect(offX, offY, offX + this.width, offY + this.height);
         // The box is laid out with the canvas scale per unit before the button position is taken
         // from it.
         this.layoutBounds(boxBounds, g.toPixels(10000.0) / 10000.0F);
         double dx = boxBounds.right - 12.0 - pixWid * 4.0;
         double dy = boxBounds.top;
         float wid = (float)boxBounds.getWidth();
         double hgt = boxBounds.getHeight();
         ShapePainter.drawArrowButtonPair(this, g, dx, dy, (double)wid, hgt, checked || focus);
      }

      // The frame is skipped for printable controls; design mode draws the normal border, other
      // modes a sunken frame sized by the shape's scale factors.
      if (this.getBorderStyle() == null && !this.isPrintable()) {
         if (this.document.isDesignMode()) {
            this.paintBorder(g, offX, offY);
         } else {
            ShapePainter.drawSunkenFrame(g, offX, offY, this.getScaleX(), this.getScaleY());
         }
      }

   }

   /** Weight and outline of the spin buttons' text; a new control uses 1 for both. */
   private int fontWeight, fontOutline;

   public void setFontWeight(int weight) { this.fontWeight = weight; }
   public int getFontWeight() { return this.fontWeight; }
   public void setFontOutline(int outline) { this.fontOutline = outline; }
   public int getFontOutline() { return this.fontOutline; }

   /**
    * Step, max and min each live under their own property key; each setter keeps the map that
    * setDouble returns by assigning it back to props.
    */
   public void setStep(double v) {
      this.props = this.props.setDouble(2229782, v);
   }

   public double getStep() {
      return this.props.getDouble(2229782);
   }

   public void setMax(double v) {
      this.props = this.props.setDouble(2229784, v);
   }

   public double getMax() {
      return this.props.getDouble(2229784);
   }

   public void setMin(double v) {
      this.props = this.props.setDouble(2229783, v);
   }

   public double getMin() {
      return this.props.getDouble(2229783);
   }

   @Override
   public String getTextAt(int timeOffset) {
      return this.getRawText();
   }

   @Override
   public void paintOverlay(AttributeTable attrs, int timeOffset) {
      // Stores the current text for this shape and time offset in the attribute table; paintLabel
      // reads it back from there.
      String txt = this.getTextAt(timeOffset);
      attrs.setShapeValue(this, timeOffset, txt);
   }

   @Override
   public void paintLabel(AttributeTable attrs, int timeOffset) {
      // The caption is only overwritten when the table holds a value for this shape and offset;
      // otherwise the text is left unchanged.
      StringRef s = new StringRef("");
      boolean gotValue = attrs.getShapeValue(this, timeOffset, s);
      if (gotValue) {
         this.setCaptionText((String)s.value);
      }

   }

   public void updateText(String txt, int timeOffset) {
      // The state key is taken before the text changes, so applyChange receives the pre-change
      // value. When the new text equals the old, neither the dirty mark nor applyChange happens.
      int stateKey = this.getFlags2();
      String oldText = this.getRawText();
      this.setCaptionText(txt);
      if (!oldText.equals(this.getRawText())) {
         if (this.document.getViewer() != null) {
            this.document.getViewer().setDirty(true);
         }

         this.applyChange(timeOffset, stateKey);
      }

   }

   @Override
   public boolean updateValue(String txt) {
      // Plain updates parse and reformat the text but do not clamp it to the range.
      return this.setValueClamped(txt, false, false);
   }

   /**
    * Empty text is kept only when empty values are allowed; otherwise the text is parsed and
    * rewritten in compact form. If min exceeds max, min is lowered to max, so with min 10, max 5,
    * value 7 and both clamps the result is min(7,5)=5, then max(5,5)=5.
    */
   public boolean setValueClamped(String txt, boolean clampToMin, boolean clampToMax) {
      String oldText = this.getRawText();
      boolean emptyAllowed = this.isEmptyAllowed() && OZ.isNullOrEmptyText(txt);
      if (!emptyAllowed) {
         double v = OZ.parseDouble(txt);
         if (clampToMax || clampToMin) {
            double min = this.getMin();
            double max = this.getMax();
            if (min > max) {
               min = max;
            }

            if (clampToMax) {
               v = OZ.minDouble(v, max);
            }

            if (clampToMin) {
               v = OZ.maxDouble(v, min);
            }
         }

         txt = OZ.doubleToCompactString(v);
      }

      this.setCaptionText(txt);
      return oldText != this.getRawText();
   }

   @Override
   public void setCaptionText(String txt) {
      // Flag 1 is recomputed after every caption change so that it tracks whether the stored text
      // is null or empty.
      super.setCaptionText(txt);
      if (OZ.isNullOrEmptyText(this.getRawText())) {
         this.addFlags(1);
      } else {
         this.removeFlags(1);
      }

   }

   @Override
   public boolean isPrintable() {
      return this.props.isSet(1179654);
   }

   @Override
   public int getBorderWidth() {
      // When option bit 1 is set the border width is 0 unless bit 64 is also set; e.g. optionBits
      // 1 yields 0, while 65 yields the base width.
      if ((this.document.settings.optionBits & 1) != 0) {
         return (this.document.settings.optionBits & 64) != 0 ? super.getBorderWidth() : 0;
      } else {
         return super.getBorderWidth();
      }
   }

   @Override
   public Bounds computeInsets(double scale) {
      // Bordered controls always get scaled insets; unbordered ones get them only in design mode
      // when not printable, and zero insets otherwise.
      if (this.getBorderStyle() != null) {
         return this.computeScaledInsets(scale, this.getVerticalAlign());
      } else {
         return this.document.isDesignMode() && !this.isPrintable() ? this.computeScaledInsets(scale, this.getVerticalAlign()) : new Bounds(0, 0, 0, 0);
      }
   }

   @Override
   public Spacing getTopSpacing() {
      // In design mode each side's spacing comes straight from its own property; at other times
      // the base class decides.
      return this.document.isDesignMode() ? (Spacing)this.props.getObject(1179650) : super.getTopSpacing();
   }

   @Override
   public Spacing getLeftSpacing() {
      return this.document.isDesignMode() ? (Spacing)this.props.getObject(1179649) : super.getLeftSpacing();
   }

   @Override
   public Spacing getBottomSpacing() {
      return this.document.isDesignMode() ? (Spacing)this.props.getObject(1179652) : super.getBottomSpacing();
   }

   @Override
   public Spacing getRightSpacing() {
      return this.document.isDesignMode() ? (Spacing)this.props.getObject(1179651) : super.getRightSpacing();
   }

   @Override
   public int getDiagonalColor() {
      return this.document.isDesignMode() ? this.props.getInt(1179681) : super.getDiagonalColor();
   }

   @Override
   public int getOutlineColor() {
      return this.document.isDesignMode() ? this.props.getInt(1179683) : super.getOutlineColor();
   }

   @Override
   public int getHighlightColor() {
      return this.document.isDesignMode() ? this.props.getInt(1179682) : super.getHighlightColor();
   }

   @Override
   public int getShadeColor() {
      return this.document.isDesignMode() ? this.props.getInt(1179684) : super.getShadeColor();
   }

   @Override
   public int getVerticalAlign() {
      // A border style forces vertical alignment 2 whatever the mode.
      if (this.getBorderStyle() != null) {
         return 2;
      } else {
         return this.document.isDesignMode() ? this.props.getEnumValue(2162693) : super.getVerticalAlign();
      }
   }

   @Override
   public void resolveTokens(String replacement) {
      super.resolveTokens(replacement);
   }

   @Override
   public int getHitResult(int effectiveFlags) {
      // A non-zero base result wins. Otherwise non-empty text is parsed and checked against the
      // range: flag 256 requests the minimum test and returns 256 when the value is below it, and
      // flag 512 requests the maximum test and returns 512 when above. The minimum test runs
      // first. Empty text gives 0.
      int ret = super.getHitResult(effectiveFlags);
      if (ret != 0) {
         return ret;
      } else {
         String txt = this.getRawText();
         if (!OZ.isNullOrEmptyText(txt)) {
            if ((effectiveFlags & 256) != 0) {
               double val = OZ.parseDouble(txt);
               if (val < this.getMin()) {
                  return 256;
               }
            }

            if ((effectiveFlags & 512) != 0) {
               double val = OZ.parseDouble(txt);
               if (val > this.getMax()) {
                  return 512;
               }
            }
         }

         return 0;
      }
   }
}
