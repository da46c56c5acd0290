package app.client.shape;

import java.awt.image.BufferedImage;
import java.io.IOException;

import oz.barcode.BarcodeEncoder;
import lib.barcode.core.matrix.BarcodeMatrix;
import app.core.IntRef;
import app.core.InvalidValueException;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.ImageTask;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.data.DataSetCursorGuard;
import oz.client.data.SortableDataSet;
import game.client.util.CellValue;
import game.client.util.TextLayout;
import oz.util.StringSplitter;
import oz.viewer.form.ViewerUtil;

public class CellShape extends ShapeBase {
   public boolean formatApplied;
   public SortableDataSet dataSet;
   public int dataRow;

   public ImageTask getBitmap(boolean reload) {
      ImageTask image = (ImageTask)this.cachedImage;
      if (reload) {
         // Reloading replaces the content with the localized text but does not clear cachedImage.
         // A cached image is still returned.
         this.contentText = ViewerUtil.localize("62016");
      }

      if (image == null) {
         if (OZ.isNullOrEmptyText(this.contentText)) {
            return null;
         }

         BufferedImage rendered = createQrImage(
            (Editor.widgets.flags & 32) != 0,
            this.contentText,
            (int)OZ.maxDouble(29.0, this.width * 96.0 / 72.0),
            (int)OZ.maxDouble(29.0, this.height * 96.0 / 72.0),
            this.getMaxWidth(),
            this.getMaxHeight(),
            (int)OZ.roundToLong(this.getCellWidth() * 96.0 / 72.0)
         );
         // If createQrImage gives no image, nothing is cached, so the next call renders again.
         if (rendered == null) {
            return null;
         }

         image = this.getPainter().getImageCache().register(rendered);
         this.cachedImage = image;
      }

      return image;
   }

   public ImageTask createBitmap() {
      // The first successful image is cached in cachedImage and returned on every later call until
      // the cache is cleared. contentText changes are not picked up while the image is cached.
      ImageTask image = (ImageTask)this.cachedImage;
      if (image == null) {
         // A null contentText throws here, unlike getBitmap, which uses a null-or-empty check.
         if (this.contentText.length() == 0) {
            return null;
         }

         BufferedImage bitmap = null;
         BarcodeEncoder encoder = new BarcodeEncoder();
         BarcodeMatrix matrix = null;

         try {
            // Sizes are converted from points to pixels at 96 dpi with a floor of 29 pixels. For
            // example, a width of 18pt gives 24px, which is raised to 29. Here the cell height
            // feeds the module size, while getBitmap uses the cell width.
            matrix = encoder.encode(
               this.contentText,
               OZ.maxInt(29, (int)((double)this.width * 96.0 / 72.0)),
               OZ.maxInt(29, (int)((double)this.height * 96.0 / 72.0)),
               this.getAlignMode() != 0,
               0,
               (int)OZ.roundToLong(this.getCellHeight() * 96.0 / 72.0),
               this.isAutoShrink()
            );
         } catch (Throwable e) {
            return null;
         }

         int columns = matrix.getWidth();
         int rows = matrix.getHeight();
         int[] pixels = null;
         // When flag 32 of the editor widgets is set, each module becomes a 2x2 block.
         // measureImage halves the size again under the same flag, so the two places must test the
         // same bit.
         if ((Editor.widgets.flags & 32) != 0) {
            // every module is drawn as a 2x2 pixel block
            pixels = new int[columns * rows * 4];
            // Type 12 is BufferedImage.TYPE_BYTE_BINARY, a one-bit image. setRGB maps 0 to black
            // and 16777215 (0xFFFFFF) to white.
            bitmap = new BufferedImage(columns * 2, rows * 2, 12);

            // Rows are filled bottom-up, but every index is written exactly once, so the order
            // does not change the result.
            for (int row = rows - 1; row >= 0; row--) {
               for (int col = 0; col < columns; col++) {
                  if (matrix.isSet(col, row)) {
                     // Module (col,row) fills pixels at x = col*2 and col*2+1 on rows row*2 and
                     // row*2+1, in a row stride of columns*2. For example, with 10 columns, module
                     // (3,1) sets indices 46, 47, 66 and 67.
                     pixels[col * 2 + columns * 2 * row * 2] = 0;
                     pixels[col * 2 + 1 + columns * 2 * row * 2] = 0;
                     pixels[col * 2 + columns * 2 * (row * 2 + 1)] = 0;
                     pixels[col * 2 + 1 + columns * 2 * (row * 2 + 1)] = 0;
                  } else {
                     pixels[col * 2 + columns * 2 * row * 2] = 16777215;
                     pixels[col * 2 + 1 + columns * 2 * row * 2] = 16777215;
                     pixels[col * 2 + columns * 2 * (row * 2 + 1)] = 16777215;
                     pixels[col * 2 + 1 + columns * 2 * (row * 2 + 1)] = 16777215;
                  }
               }
            }

            bitmap.setRGB(0, 0, columns * 2, rows * 2, pixels, 0, columns * 2);
         } else {
            pixels = new int[columns * rows];
            bitmap = new BufferedImage(columns, rows, 12);

            for (int row = rows - 1; row >= 0; row--) {
               for (int col = 0; col < columns; col++) {
                  int index = col + columns * row;
                  if (matrix.isSet(col, row)) {
                     pixels[index] = 0;
                  } else {
                     pixels[index] = 16777215;
                  }
               }
            }

            bitmap.setRGB(0, 0, columns, rows, pixels, 0, columns);
         }

         image = this.getPainter().getImageCache().register(bitmap);
         this.cachedImage = image;
      }

      return image;
   }

   // Size of the shape, grown or forced to the bitmap's size as the flags ask.
   Dimensions measureImage(BaseCanvas canvas, int flags) {
      ImageTask image = (ImageTask)this.cachedImage;
      if (image == null) {
         image = this.createBitmap();
      }

      if (image == null) {
         return new Dimensions(this.getWidth(), this.getHeight());
      } else {
         Dimensions size = new Dimensions(this.getWidth(), this.getHeight());
         if (image.getImage() != null) {
            // Both the width and the height are derived from getPixelSize.
            double imageWidth = OZ.toPoints(image.getPixelSize(), image.getResolution());
            double imageHeight = OZ.toPoints(image.getPixelSize(), image.getResolution());
            if ((Editor.widgets.flags & 32) != 0) {
               // The 2x2 module blocks doubled the pixel count, so halving gives one unit per
               // module.
               imageWidth /= 2.0;
               imageHeight /= 2.0;
            }

            // A zero or negative image size only collapses a dimension when both its measure flag
            // and its force flag are set. Flags 1/16 control width and flags 2/32 control height.
            if (imageWidth <= 0.0 || imageHeight <= 0.0) {
               if ((flags & 1) != 0 && (flags & 16) != 0) {
                  size.width = 0.0;
               }

               if ((flags & 2) != 0 && (flags & 32) != 0) {
                  size.height = 0.0;
               }

               return size;
            }

            if ((flags & 1) != 0) {
               double growth = imageWidth - this.getWidth();
               // Without the force flag, the size only grows to fit the image and never shrinks
               // below the shape's size. With the force flag it is set to the image size exactly.
               if ((flags & 16) == 0) {
                  if (growth > 0.0) {
                     size.width = imageWidth;
                  }
               } else {
                  size.width = imageWidth;
               }
            }

            if ((flags & 2) != 0) {
               double growth = imageHeight - this.getHeight();
               if ((flags & 32) == 0) {
                  if (growth > 0.0) {
                     size.height = imageHeight;
                  }
               } else {
                  size.height = imageHeight;
               }
            }
         }

         return size;
      }
   }

   public String getFontName() {
      return this.props.getString(2162945);
   }

   public double getFontScale() {
      return this.props.getDouble(2162953);
   }

   public int getHAlign() {
      return this.props.getInt(2162952);
   }

   public int getVAlign() {
      return this.props.getInt(2162955);
   }

   public double getMarginLeft2() {
      return this.props.getDouble(2162947);
   }

   public int getMarginTop2() {
      return this.props.getInt(2162946);
   }

   public double getRotationAngle() {
      // In fixed scale the stored angle is ignored and 1.0 is reported.
      return this.isFixedScale() ? 1.0 : this.props.getDouble(2162958);
   }

   public int getFillMode2() {
      return this.props.getInt(2162949);
   }

   public double getSpacing() {
      return this.props.getDouble(2162951);
   }

   public int getLineMode() {
      return this.props.getInt(2162950);
   }

   public int getBorderWidth2() {
      return this.props.getInt(2162954);
   }

   public int getRotationMode() {
      return this.props.getInt(2162956);
   }

   public int getRotationDegrees() {
      // Stored modes 1 and 2 map to 90 and 270 degrees. Any other stored value, including 0, is
      // returned as is.
      int mode = this.props.getInt(2162956);
      if (mode == 1) {
         return 90;
      } else if (mode == 2) {
         return 270;
      } else {
         return mode == 0 ? 0 : mode;
      }
   }

   public int getFlags() {
      return this.props.getInt(2162957);
   }

   public void setFillMode2(int value) {
      this.props = this.props.with(2162949, value);
   }

   public void setFontName(String value) {
      this.props = this.props.with(2162945, value);
   }

   public void setFontScale(double value) {
      this.props = this.props.with(2162953, value);
   }

   public void setHAlign(int value) {
      // Values outside 0 to 2 are silently ignored and the old value is kept. The same holds for
      // the other setters that use this check.
      if (value == 0 || value == 1 || value == 2) {
         this.props = this.props.with(2162952, value);
      }
   }

   public void setVAlign(int value) {
      if (value == 0 || value == 1 || value == 2) {
         this.props = this.props.with(2162955, value);
      }
   }

   public void setMarginLeft2(double value) {
      this.props = this.props.with(2162947, value);
   }

   public void setMarginTop2(int value) {
      // Only 2 and 3 are accepted. Anything else leaves the stored value unchanged.
      if (value >= 2 && value <= 3) {
         this.props = this.props.with(2162946, value);
      }
   }

   /**
    * The text is kept only if it splits on ":" into exactly 8 parts that all parse as integers.
    * Otherwise the property is reset to the empty string, never left at its old value.
    */
   public void setCustomText(String text) {
      ObjectList parts = new ObjectList(String.class);
      StringSplitter.splitInto(":", text, parts);
      if (parts.size() == 8) {
         boolean valid = true;

         try {
            for (int i = 0; i < parts.size(); i++) {
               String part = (String)parts.getValue(i);
               OZ.parseIntStrict(part);
            }
         } catch (InvalidValueException e) {
            valid = false;
         }

         if (valid) {
            this.props = this.props.with(2230148, text);
         } else {
            this.props = this.props.with(2230148, "");
         }
      } else {
         this.props = this.props.with(2230148, "");
      }
   }

   public String getCustomText() {
      return this.props.getString(2230148);
   }

   public void setFixedScale(boolean value) {
      this.props = this.props.with(2230149, value);
   }

   public boolean isFixedScale() {
      return this.props.getBoolean(2230149);
   }

   public void setRotationAngle(double value) {
      // Negative values are ignored rather than clamped.
      if (value >= 0.0) {
         this.props = this.props.with(2162958, value);
      }
   }

   public void setSpacing(double value) {
      this.props = this.props.with(2162951, value);
   }

   public void setLineMode(int value) {
      if (value == 0 || value == 1 || value == 2) {
         this.props = this.props.with(2162950, value);
      }
   }

   public void setBorderWidth2(int value) {
      this.props = this.props.with(2162954, value);
   }

   public void setRotationMode(int value) {
      if (value == 0 || value == 1 || value == 2) {
         this.props = this.props.with(2162956, value);
      }
   }

   public void setFlags(int value) {
      this.props = this.props.with(2162957, value);
   }

   public int getPadTop() {
      return this.props.getInt(2163201);
   }

   public int getPadRight() {
      return this.props.getInt(2163202);
   }

   public int getPadBottom() {
      return this.props.getInt(2163203);
   }

   public int getPadLeft() {
      return this.props.getInt(2163204);
   }

   public int getPadMode() {
      return this.props.getInt(2163205);
   }

   public void setPadTop(int value) {
      this.props = this.props.with(2163201, value);
   }

   public void setPadRight(int value) {
      this.props = this.props.with(2163202, value);
   }

   public void setPadBottom(int value) {
      this.props = this.props.with(2163203, value);
   }

   public void setPadLeft(int value) {
      this.props = this.props.with(2163204, value);
   }

   public void setPadMode(int value) {
      this.props = this.props.with(2163205, value);
   }

   public int getMaxWidth() {
      return this.props.getInt(2163208);
   }

   public int getMaxHeight() {
      return this.props.getInt(2163209);
   }

   public double getCellWidth() {
      return this.props.getDouble(2163217);
   }

   public void setCellWidth(double value) {
      if (value >= 0.0) {
         this.props = this.props.with(2163217, value);
      }
   }

   public double getCellHeight() {
      return this.props.getDouble(2163218);
   }

   public void setCellHeight(double value) {
      if (value >= 0.0) {
         this.props = this.props.with(2163218, value);
      }
   }

   public void setAutoShrink(boolean value) {
      this.props = this.props.with(2163219, value);
   }

   public boolean isAutoShrink() {
      return this.props.getBoolean(2163219);
   }

   public void setMaxWidth(int value) {
      this.props = this.props.with(2163208, value);
   }

   public void setMaxHeight(int value) {
      this.props = this.props.with(2163209, value);
   }

   public int getAlignMode() {
      return this.props.getInt(2163216);
   }

   public void setAlignMode(int value) {
      this.props = this.props.with(2163216, value);
   }

   public String getFormatText() {
      return this.props.getString(2163457);
   }

   public double getFormatSize() {
      return this.props.getDouble(2163458);
   }

   public int getFormatAlign() {
      return this.props.getInt(2163459);
   }

   public double getFormatOffset() {
      return this.props.getDouble(2163460);
   }

   public int getFormatMode() {
      return this.props.getInt(2163461);
   }

   public int getFormatFlagA() {
      return this.props.getInt(2163462);
   }

   public int getFormatFlagB() {
      return this.props.getInt(2163463);
   }

   public int getFormatFlagC() {
      return this.props.getInt(2163464);
   }

   public int getFormatFlagD() {
      return this.props.getInt(2163465);
   }

   public int getFormatFlagE() {
      return this.props.getInt(2163466);
   }

   public boolean isFormatFlag() {
      return this.props.getBoolean(2163467);
   }

   public double getFormatScale() {
      return this.props.getDirectDouble(2163468);
   }

   public int getFormatLevel() {
      return this.props.getInt(2163469);
   }

   public void setFormatText(String value) {
      this.props = this.props.with(2163457, value);
   }

   public void setFormatSize(double value) {
      if (value >= 0.0) {
         this.props = this.props.with(2163458, value);
      }
   }

   public void setFormatAlign(int value) {
      this.props = this.props.with(2163459, value);
   }

   public void setFormatOffset(double value) {
      this.props = this.props.with(2163460, value);
   }

   public void setFormatMode(int value) {
      if (value == 0 || value == 1 || value == 2) {
         this.props = this.props.with(2163461, value);
      }
   }

   public void setFormatFlagA(int value) {
      this.props = this.props.with(2163462, value);
   }

   public void setFormatFlagB(int value) {
      this.props = this.props.with(2163463, value);
   }

   public void setFormatFlagC(int value) {
      this.props = this.props.with(2163464, value);
   }

   public void setFormatFlagD(int value) {
      this.props = this.props.with(2163465, value);
   }

   public void setFormatFlagE(int value) {
      this.props = this.props.with(2163466, value);
   }

   public void setFormatFlag(boolean value) {
      this.props = this.props.with(2163467, value);
   }

   public void setFormatScale(double value) {
      // The scale is clamped to the range 0.2 to 10.0. For example, 0.05 is stored as 0.2 and 12
      // as 10.0.
      if (value < 0.2) {
         value = 0.2;
      }

      if (value > 10.0) {
         value = 10.0;
      }

      this.props = this.props.withDirect(2163468, value);
   }

   public void setFormatLevel(int value) {
      this.props = this.props.with(2163469, value);
   }

   public void setLayoutMode(int value) {
      this.props = this.props.with(2163714, value);
   }

   public int getLayoutMode() {
      return this.props.getInt(2163714);
   }

   public int getAnchorMode() {
      return this.props.getInt(2162715);
   }

   public void setAnchorMode(int value) {
      this.props = this.props.with(2162715, value);
   }

   public void setWrapEnabled(boolean value) {
      this.props = this.props.with(2163715, value);
   }

   public boolean isWrapEnabled() {
      return this.props.getBoolean(2163715);
   }

   public void setSlot(int value) {
      this.props = this.props.with(2163713, value);
   }

   public int getSlot() {
      return this.props.getInt(2163713);
   }

   public String getTextFormula() {
      return this.props.getString(2163969);
   }

   public void setTextFormula(String value) {
      // The link is cleared only when the formula is new or different. Setting the same text again
      // keeps the link.
      if (!this.props.contains(2163969) || !this.getTextFormula().equals(value)) {
         this.props = this.props.with(2163969, value);
         this.clearLink();
      }
   }

   public void setAutoHeight(boolean value) {
      this.props = this.props.with(1179673, value);
   }

   public boolean isAutoHeight() {
      return this.props.getBoolean(1179673);
   }

   public void setGrowMode(int value) {
      this.props = this.props.with(1179675, value);
   }

   public int getGrowMode() {
      return this.props.getInt(1179675);
   }

   public void setGrowLimit(int value) {
      this.props = this.props.withDirect(1179674, value);
   }

   public int getGrowLimit() {
      return this.props.getDirectInt(1179674);
   }

   /**
    * Unknown names map to 0 ("Normal"). Comparison is case-sensitive, and a null name throws.
    * Value 4 has no name.
    */
   public static int parseFitModeName(String name) {
      if (name.equals("Normal")) {
         return 0;
      } else if (name.equals("Center")) {
         return 1;
      } else if (name.equals("Fit")) {
         return 2;
      } else if (name.equals("Tile")) {
         return 3;
      } else if (name.equals("FitByWidth")) {
         return 5;
      } else if (name.equals("FitByHeight")) {
         return 6;
      } else if (name.equals("Isotropic")) {
         return 7;
      } else if (name.equals("FitByWidth_Center")) {
         return 15;
      } else if (name.equals("FitByHeight_Center")) {
         return 16;
      } else if (name.equals("Isotropic_Center")) {
         return 17;
      } else if (name.equals("TopCenter")) {
         return 8;
      } else if (name.equals("TopRight")) {
         return 9;
      } else if (name.equals("MiddleLeft")) {
         return 10;
      } else if (name.equals("MiddleRight")) {
         return 11;
      } else if (name.equals("BottomLeft")) {
         return 12;
      } else if (name.equals("BottomCenter")) {
         return 13;
      } else {
         return name.equals("BottomRight") ? 14 : 0;
      }
   }

   public static String toFitModeName(int mode) {
      switch (mode) {
         case 0:
            return "Normal";
         case 1:
            return "Center";
         case 2:
            return "Fit";
         case 3:
            return "Tile";
         // 4 and any unlisted value give "Normal", so names round-trip for every value except 4
         // and out-of-range values.
         case 4:
         default:
            break;
         case 5:
            return "FitByWidth";
         case 6:
            return "FitByHeight";
         case 7:
            return "Isotropic";
         case 8:
            return "TopCenter";
         case 9:
            return "TopRight";
         case 10:
            return "MiddleLeft";
         case 11:
            return "MiddleRight";
         case 12:
            return "BottomLeft";
         case 13:
            return "BottomCenter";
         case 14:
            return "BottomRight";
         case 15:
            return "FitByWidth_Center";
         case 16:
            return "FitByHeight_Center";
         case 17:
            return "Isotropic_Center";
      }

      return "Normal";
   }

   public void setAllowOverflow(boolean value) {
      this.props = this.props.with(2229761, value);
   }

   public boolean isAllowOverflow() {
      return this.props.getBoolean(2229761);
   }

   public void setDisplayFormat(String value) {
      this.props = this.props.with(2229651, value);
      // A new format marks the current formatting as not yet applied.
      this.formatApplied = false;
   }

   public String getDisplayFormat() {
      return this.props.getString(2229651);
   }

   public void refreshFromData() {
      this.refreshFieldIndex();

      try {
         int row = this.dataRow;
         // The guard is created with the original row, even when it is negative, and is always
         // restored in finally, even if reading or accepting the value fails.
         DataSetCursorGuard guard = new DataSetCursorGuard(this.dataSet, row);

         try {
            // A negative row is read as row 0.
            if (row < 0) {
               row = 0;
            }

            String value = this.dataSet.getString(row, this.getFieldIndex());
            this.acceptUserInput(value);
         } finally {
            guard.restore();
         }
      } catch (IOException e) {
         OZ.SEND_ERROR(e.getMessage());
      }
   }

   public int getSortIndex() {
      return this.props.getInt(2162708);
   }

   public void setSortIndex(int value) {
      this.props = this.props.with(2162708, value);
   }

   @Override
   public void addGuides(BaseCanvas canvas, ObjectList items) {
      ShapeData guide;
      if (this.width > 0.0) {
         guide = new ShapeData(1);
         guide.x = this.getX();
         guide.y = this.getWidth();
         // Guide positions are snapped down to multiples of 5. For example, y = 23.7 gives 20.
         guide.count = (int)(this.getY() / 5.0) * 5;
         guide.alpha = this.getTopBorder().getStyle();
         items.add(guide);
      }

      if (this.height > 0.0) {
         int first = (int)(this.getY() / 5.0) * 5;
         int last = (int)((this.getY() + this.height) / 5.0) * 5;
         // A height that stays inside one 5-unit band still produces two steps (first and first+1)
         // so the loop runs at least once. With height > 0 already checked, the repeated test is
         // always true here.
         if (this.height > 0.0 && first == last) {
            last = first + 1;
         }

         for (int step = first; step <= last; step += 5) {
            guide = new ShapeData(2);
            guide.x = this.getX();
            guide.count = step;
            guide.alpha = this.getLeftBorder().getStyle();
            items.add(guide);
         }
      }

      // Only kinds 1 and 8 add text items, and they are placed between the left and right edge
      // guides.
      switch (this.getKind()) {
         case 1:
         case 8:
            this.addTextItems(canvas, items);
      }

      ShapeData endGuide;
      // The right edge repeats the left-edge banding at x + width, using the right border style.
      if (this.height > 0.0) {
         int first = (int)(this.getY() / 5.0) * 5;
         int last = (int)((this.getY() + this.height) / 5.0) * 5;
         if (this.height > 0.0 && first == last) {
            last = first + 1;
         }

         for (int step = first; step <= last; step += 5) {
            endGuide = new ShapeData(2);
            endGuide.x = this.getX() + this.width;
            endGuide.count = step;
            endGuide.alpha = this.getRightBorder().getStyle();
            items.add(endGuide);
         }
      }

      if (this.width > 0.0) {
         endGuide = new ShapeData(1);
         endGuide.x = this.getX();
         endGuide.y = this.getWidth();
         endGuide.count = (int)((this.getY() + this.height) / 5.0) * 5;
         endGuide.alpha = this.getBottomBorder().getStyle();
         items.add(endGuide);
      }
   }

   private void addTextItems(BaseCanvas canvas, ObjectList items) {
      Rect margin = this.getBounds();
      // Text items are laid out line by line only for unrotated text in mode 1. Otherwise a single
      // label with the font family is placed at the top-left margin.
      if (this.getTextRotation() == 0 && this.getTextMode() == 1) {
         // The previous font is restored on both the filled and empty branches. An exception
         // before those points would leave the canvas font changed.
         FontSpec previousFont = canvas.setFont(this.getBrush());
         ShapeData item = null;
         ObjectList lines;
         if (this.getKind() == 1) {
            lines = this.getValueList(canvas);
            if (lines == null) {
               lines = this.getDefaultValueList(canvas);
            }
         } else {
            String text = this.getText(canvas);
            lines = new ObjectList(CellValue.class);
            String[] parts = StringSplitter.split("\n", text);

            for (int i = 0; i < parts.length; i++) {
               CellValue value = new CellValue(parts[i]);
               lines.add(value);
            }
         }

         if (lines != null && lines.size() != 0) {
            double y = 0.0;
            int lineCount = lines.size();
            // When clipped, only the lines that fit inside the margins are emitted.
            if (this.isClipped()) {
               lineCount = TextLayout.fitLineCount(canvas, this, lines, margin.left, margin.top, margin.right, margin.bottom);
            }

            double leading = canvas.getLeading();
            double left = this.getX() + margin.left;
            double top = this.getY() + margin.top;
            double innerWidth = this.getWidth() - margin.left - margin.right;
            double innerHeight = this.getHeight() - margin.top - margin.bottom;
            double charSpacing = this.getCharSpacing();
            int verticalAlign = this.getTextVerticalAlign();
            int align = this.getTextAlign();
            double lineSpacing = this.getLineSpacing();
            double lineStep = lineSpacing + leading;
            switch (verticalAlign) {
               case 0:
                  // Centring rounds the half line height and the free space toward zero
                  // separately. For example, a line height of 13 and 21 free points give an offset
                  // of 6 + 10.
                  y = top + (int)(canvas.getLineHeight() / 2.0)
                     + (int)((innerHeight - TextLayout.measureHeight(canvas, this, lines, margin.top, margin.bottom, lineCount)) / 2.0);
                  break;
               case 1:
                  y = top;
                  break;
               case 2:
                  y = top + (innerHeight - TextLayout.measureHeight(canvas, this, lines, margin.top, margin.bottom, lineCount));
                  break;
               case 3:
                  // spread the lines over the height; centre them when that would squeeze them
                  if (lineCount > 1) {
                     y = top;
                     double gap = innerHeight - TextLayout.measureHeight(canvas, this, lines, margin.top, margin.bottom, lineCount) + lineSpacing * (double)(lineCount - 1);
                     gap /= (double)(lineCount - 1);
                     lineStep = gap + leading;
                     if (lineStep >= lineSpacing + leading) {
                        break;
                     }

                     lineStep = lineSpacing + leading;
                  }

                  y = top + (int)(canvas.getLineHeight() / 2.0)
                     + (int)((innerHeight - TextLayout.measureHeight(canvas, this, lines, margin.top, margin.bottom, lineCount)) / 2.0);
               case 4:
            }

            boolean forward = this.isUnderline();

            for (int i = 0; i < lineCount; i++) {
               String line;
               // The underline flag chooses the line order. When it is false, lines are emitted
               // last to first.
               if (forward) {
                  line = ((CellValue)lines.get(i)).text;
               } else {
                  line = ((CellValue)lines.get(lines.size() - 1 - i)).text;
               }

               int length = line.length();
               switch (align) {
                  case 0:
                     item = new ShapeData(32);
                     item.x = left + innerWidth / 2.0;
                     break;
                  case 1:
                     item = new ShapeData(16);
                     item.x = left;
                     break;
                  case 2:
                     item = new ShapeData(64);
                     item.x = left + innerWidth;
                     break;
                  case 3:
                     // Justify keeps left alignment only when spreading the characters gives at
                     // least the configured character spacing. Single characters and overfull
                     // lines are centred instead.
                     if (length > 1) {
                        double spacing = (innerWidth - canvas.stringWidth(line)) / (double)(length - 1);
                        if (spacing >= charSpacing) {
                           item = new ShapeData(16);
                           item.x = left;
                           break;
                        }
                     }

                     item = new ShapeData(32);
                     item.x = left + innerWidth / 2.0;
                     break;
                  case 4:
               }

               // Empty lines still advance y but add no item. With align 4 or an unknown value,
               // item keeps the previous line's instance, or null on the first line.
               if (length > 0 && item != null) {
                  item.label = line;
                  item.count = (int)(y / 5.0) * 5;
                  items.add(item);
               }

               y += lineStep;
            }

            canvas.setFont(previousFont);
            // Kind 1 clears its flags after the value list has been used, on both branches.
            if (this.getKind() == 1) {
               this.resetFlags();
            }
         } else {
            canvas.setFont(previousFont);
            if (this.getKind() == 1) {
               this.resetFlags();
            }
         }
      } else {
         ShapeData label = new ShapeData(16);
         label.label = this.getFontFamily();
         label.x = this.getX() + margin.left;
         label.count = (int)(this.getY() + margin.top);
         items.add(label);
      }
   }

   @Override
   public SortableDataSet resolveDataSource(IntRef rowRef) {
      SortableDataSet source = null;
      // The row defaults to 0. Only an own data set outside modes 3, 4 and 8 uses dataRow.
      rowRef.value = 0;
      if (this.dataSet != null) {
         switch (this.getMode()) {
            case 3:
            case 4:
            case 8:
               source = this.resolveDefaultDataSource(rowRef);
               break;
            default:
               source = this.dataSet;
               rowRef.value = this.dataRow;
         }
      } else {
         source = this.resolveDefaultDataSource(rowRef);
      }

      return source;
   }

   private SortKey createSortKey(int order) {
      SortKey key = new SortKey();
      // The four border styles are placed in the key's sum, max, avg and min slots, in the order
      // left, top, right, bottom.
      key.sumValue = this.getLeftBorder();
      key.maxValue = this.getTopBorder();
      key.avgValue = this.getRightBorder();
      key.minValue = this.getBottomBorder();
      key.zOrder = order;
      key.x = this.getX();
      key.y = this.getY();
      key.width = this.getWidth();
      key.height = this.getHeight();
      return key;
   }
}
