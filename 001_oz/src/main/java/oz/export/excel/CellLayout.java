/*
 * Lays out exportable cell shapes from report pages as a grid of spreadsheet cells and writes them
 * through a SheetWriter. Each collect call filters one page's shapes into ShapeRef items, may drop
 * configured rows, and shifts items down so they start at a running offset, which stacks pages one
 * below another. writeShapes then clusters items into rows by y and, within each row, into columns
 * by x, both with a tolerance of gap. writeCells then emits each cell's style, number format and
 * value, followed by column widths and row heights. All collect calls must come before
 * writeShapes, because grouping and writing run over the whole item list.
 */
package oz.export.excel;

import app.core.DoubleArray;
import app.core.IntHashMap;
import app.core.IntList;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.FontSpec;
import oz.client.canvas.PageRenderer;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeProperties;
import app.client.shape.ShapeTypes;
import oz.export.hwpml.ShapeExporter2;
import app.export.powerpoint.PptExporter;
import oz.util.PatternNumberFormat;
import oz.layout.box.InlineRow;
import oz.layout.box.SpacedBox;
import oz.layout.box.TextNode;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ExcelSettings;

public class CellLayout {
   /**
    * Number of collected items. It is raised on every add and lowered on every removal here, so it
    * stays in step with items, and all loops use it as their bound instead of the list size.
    */
   protected int count;
   /**
    * Tolerance in the shapes' own units. A y within gap of a row top joins that row, and an x
    * within gap of the previous x in the row joins that column.
    */
   protected int gap;
   /**
    * Running bottom edge, truncated to int, of everything normalized so far. The next batch is
    * moved so that it starts here.
    */
   protected int offset;
   /**
    * Value of offset when the latest normalizeOffsets call began. That call moves its batch's
    * topmost shape onto this value.
    */
   protected int currentOffset;
   /**
    * Largest number of items found in one row by groupShapes. writeCells uses it as the column
    * count, which is always enough because a row of n items gets at most n columns. It is never
    * reset, so repeated grouping can only raise it.
    */
   private int maxGroupSize;
   protected boolean enabled;
   protected ObjectList items;
   protected ExcelSettings settings;
   protected ReportController viewerContext;
   /**
    * Ascending row tops built by groupShapes. An item's row is an index into this array, and its
    * size is the row count in writeCells.
    */
   protected DoubleArray groups;
   /**
    * Chooses which shape flag admits a shape and which row limit writeCells applies.
    */
   protected boolean largeFormat;

   public CellLayout(ExcelSettings settings, ReportController viewerContext, boolean largeFormat) {
      this.settings = settings;
      this.viewerContext = viewerContext;
      this.enabled = true;
      this.count = 0;
      this.gap = 5;
      this.offset = 0;
      this.currentOffset = 0;
      this.maxGroupSize = 0;
      this.largeFormat = largeFormat;
      this.items = new ObjectList(ShapeRef.class);
   }

   /**
    * A shape qualifies when it has isFlag524288 in large format or isFlag4 otherwise. It also
    * needs a non-negative size, must reach past minX and minY, must be visible for the settings
    * and must pass isExportable. Pruning and normalizing both start at index 0, so items from
    * earlier calls are measured and moved again together with this page's items.
    */
   public void collectShapes(ReportPage reportPage, double minX, double minY, boolean firstPage) {
      ObjectList shapes = reportPage.getItems();
      int size = shapes.size();

      for (int index = 0; index < size; ++index) {
         ShapeComponent shape = (ShapeComponent)shapes.get(index);
         if ((this.largeFormat || shape.isFlag4()) && (!this.largeFormat || shape.isFlag524288())) {
            if (!(shape.getWidth() < 0.0) && !(shape.getHeight() < 0.0)) {
               if (!(shape.getLeft() + shape.getWidth() - minX < 0.0) && !(shape.getTop() + shape.getHeight() - minY < 0.0)) {
                  if (ValueFormats.isVisibleFor(shape, this.settings)) {
                     if (this.isExportable(shape)) {
                        ShapeRef ref = new ShapeRef(shape, reportPage, index);
                        // A shape sticking out on the left is clipped at 0. For example, x = -3
                        // with width 10 becomes x = 0 with width 7.
                        if (ref.x < 0.0) {
                           ref.width += ref.x;
                           ref.x = 0.0;
                        }

                        // Same clipping at the top. Moving the shape to the running offset happens
                        // afterwards in normalizeOffsets.
                        if (ref.y < 0.0) {
                           ref.height += ref.y;
                           ref.y = 0.0;
                        }

                        this.items.add(ref);
                        ++this.count;
                     }
                  }
               }
            }
         }
      }

      // The page mode is compared ignoring case. firstpageexcept prunes every page but the first,
      // firstpageonly prunes only the first page, and any other mode prunes every page.
      if (this.settings.isCompacted()) {
         if (OZ.compareIgnoreCase(this.settings.getPageMode(), "firstpageexcept") == 0) {
            if (!firstPage) {
               this.pruneGroups(0, this.count);
            }
         } else if (OZ.compareIgnoreCase(this.settings.getPageMode(), "firstpageonly") == 0) {
            if (firstPage) {
               this.pruneGroups(0, this.count);
            }
         } else {
            this.pruneGroups(0, this.count);
         }
      }

      // Because this starts at 0, the smallest y is taken over every collected item, and the whole
      // list is shifted as one block so its topmost item sits at the previous offset.
      this.normalizeOffsets(0);
   }

   /**
    * Same filter as collectShapes, but pruning and normalizing cover only the items this call
    * adds, from count - added on, so earlier items keep their positions.
    */
   public void collectShapesWithOffset(ReportPage reportPage, double minX, double minY, int firstColumn, int firstRow, boolean firstPage) {
      ObjectList shapes = reportPage.getItems();
      int size = shapes.size();
      int added = 0;

      for (int index = 0; index < size; ++index) {
         ShapeComponent shape = (ShapeComponent)shapes.get(index);
         if ((this.largeFormat || shape.isFlag4()) && (!this.largeFormat || shape.isFlag524288())) {
            if (!(shape.getWidth() < 0.0) && !(shape.getHeight() < 0.0)) {
               if (!(shape.getLeft() + shape.getWidth() - minX < 0.0) && !(shape.getTop() + shape.getHeight() - minY < 0.0)) {
                  if (ValueFormats.isVisibleFor(shape, this.settings)) {
                     if (this.isExportable(shape)) {
                        ShapeRef ref = new ShapeRef(shape, reportPage, index);
                        if (ref.x < 0.0) {
                           ref.width += ref.x;
                           ref.x = 0.0;
                        }

                        // The y is shifted by the running offset here, and a negative y is clamped
                        // to that offset. normalizeOffsets still moves the whole batch afterwards
                        // so that its topmost shape lands exactly on currentOffset.
                        if (ref.y < 0.0) {
                           ref.height += ref.y;
                           ref.y = (double)this.offset;
                        } else {
                           ref.y += (double)this.offset;
                        }

                        this.items.add(ref);
                        ++this.count;
                        ++added;
                     }
                  }
               }
            }
         }
      }

      // Index of this page's first item in items. Pruning can lower count, but the batch still
      // begins here.
      int start = this.count - added;
      if (this.settings.isCompacted()) {
         if (OZ.compareIgnoreCase(this.settings.getPageMode(), "firstpageexcept") == 0) {
            if (!firstPage) {
               this.pruneGroups(this.count - added, added);
            }
         } else if (OZ.compareIgnoreCase(this.settings.getPageMode(), "firstpageonly") == 0) {
            if (firstPage) {
               this.pruneGroups(this.count - added, added);
            }
         } else {
            this.pruneGroups(this.count - added, added);
         }
      }

      this.normalizeOffsets(start);
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   /**
    * Grouping has to run first, because writeCells reads the row, column, groups and maxGroupSize
    * that groupShapes sets.
    */
   public void writeShapes(SheetWriter sheetWriter, int baseIndex, ReportPage reportPage, PageManager manager) {
      if (this.enabled) {
         this.groupShapes();
         this.writeCells(sheetWriter, baseIndex, reportPage, manager);
      }
   }

   /**
    * Applies the same filter as the collect methods but adds nothing to items. It returns how many
    * distinct horizontal edges (tops and bottoms, truncated to int) the qualifying shapes have.
    * Two shapes at tops 0 and 10, each 10 high, give edges 0, 10 and 20, so the result is 3.
    * Positions are not clipped here.
    */
   public int countOccupiedCells(ReportPage reportPage, double minX, double minY) {
      ObjectList shapes = reportPage.getItems();
      IntHashMap edges = new IntHashMap();
      int size = shapes.size();

      for (int index = 0; index < size; ++index) {
         ShapeComponent shape = (ShapeComponent)shapes.get(index);
         if ((this.largeFormat || shape.isFlag4()) && (!this.largeFormat || shape.isFlag524288())) {
            if (!(shape.getWidth() < 0.0) && !(shape.getHeight() < 0.0)) {
               if (!(shape.getLeft() + shape.getWidth() - minX < 0.0) && !(shape.getTop() + shape.getHeight() - minY < 0.0)) {
                  if (ValueFormats.isVisibleFor(shape, this.settings)) {
                     if (this.isExportable(shape)) {
                        int top = (int)shape.getTop();
                        int height = (int)shape.getHeight();
                        if (!edges.containsKey(top)) {
                           edges.put(top, top);
                        }

                        if (!edges.containsKey(top + height)) {
                           edges.put(top + height, top + height);
                        }
                     }
                  }
               }
            }
         }
      }

      return edges.size();
   }

   /**
    * Types 80 and 91 are checked against the export mode first. A mode of 4096 rejects them, and
    * unless the mode is 4351, an owner export mode of 4096 rejects them too. Passing that check is
    * not enough: only a primary class of 7 with a CellShape kind of 1, 5 or 8 returns true.
    */
   protected boolean isExportable(ShapeComponent shape) {
      int type = shape.getType();
      if (type == 80 || type == 91) {
         int exportMode = this.settings.getObjectExportMode();
         if (exportMode == 4096) {
            return false;
         }

         if (exportMode != 4351) {
            int ownerMode = this.settings.getOwner().getOptions().getExportMode();
            if (ownerMode == 4096) {
               return false;
            }
         }
      }

      if (ShapeTypes.classifyPrimary(type) == 7) {
         int kind = ((CellShape)shape).getKind();
         if (kind == 1 || kind == 8 || kind == 5) {
            return true;
         }
      }

      return false;
   }

   // removes the shapes lying on the rows that the settings list for removal
   protected void pruneGroups(int start, int length) {
      // Row tops come from this range's sorted y values, and a y starts a new row only when it
      // lies more than gap below the last top. With gap 5, ys 0, 3, 7 and 12 give tops 0 and 7,
      // because 12 is not more than 7 + 5. The copy loop runs from start to count, so length must
      // equal count - start.
      DoubleArray positions = new DoubleArray(length);

      for (int i = start; i < this.count; ++i) {
         positions.set(i - start, ((ShapeRef)this.items.get(i)).y);
      }

      OZ.sortDoubles(positions.getData(), 0, length - 1);
      DoubleArray rowTops = new DoubleArray();

      for (int i = 0; i < length; ++i) {
         if (i == 0) {
            rowTops.push(positions.get(i));
         } else if (positions.get(i) > rowTops.get(rowTops.total() - 1) + (double)this.gap) {
            rowTops.push(positions.get(i));
         }
      }

      DoubleArray removedTops = new DoubleArray();
      int rowCount = rowTops.size();
      IntList removedRows = this.settings.getRemovedRows();

      // Removed rows are indexes into those tops. An index past the last row is ignored, and
      // nothing is removed when the range has no rows.
      for (int i = 0; rowCount > 0 && i < removedRows.size(); ++i) {
         int rowIndex = removedRows.get(i);
         if (rowCount <= rowIndex) {
            continue;
         }

         removedTops.push(rowTops.get(rowIndex));
      }

      int removedCount = removedTops.size();

      // An item is removed when its y, truncated to int, lies within gap of a removed top. i steps
      // back after each removal so the item that shifts into slot i is checked as well.
      for (int i = start; i < this.count; ++i) {
         int y = (int)((ShapeRef)this.items.get(i)).y;

         for (int k = 0; k < removedCount; ++k) {
            if (y >= (int)removedTops.get(k) && y <= removedTops.get(k) + (double)this.gap) {
               this.items.remove(i, 1);
               --this.count;
               --i;
               break;
            }
         }
      }
   }

   /**
    * Shifts items from start on so the smallest y (truncated) lands on the offset held at entry,
    * then raises offset to the lowest bottom edge. With offset 100 and ys 40 and 55, each of
    * height 10, the shift is 60: the ys become 100 and 115 and offset becomes 125. When start
    * equals count, nothing moves.
    */
   protected void normalizeOffsets(int start) {
      int minY = 0;
      this.currentOffset = this.offset;
      if (start < this.count) {
         minY = (int)((ShapeRef)this.items.get(start)).y;
      }

      for (int i = start; i < this.count; ++i) {
         if (minY > ((ShapeRef)this.items.get(i)).y) {
            minY = (int)((ShapeRef)this.items.get(i)).y;
         }
      }

      for (int i = start; i < this.count; ++i) {
         ((ShapeRef)this.items.get(i)).y = ((ShapeRef)this.items.get(i)).y - (double)(minY - this.currentOffset);
      }

      for (int i = start; i < this.count; ++i) {
         if (this.offset < (int)(((ShapeRef)this.items.get(i)).y + ((ShapeRef)this.items.get(i)).height)) {
            this.offset = (int)(((ShapeRef)this.items.get(i)).y + ((ShapeRef)this.items.get(i)).height);
         }
      }

   }

   /**
    * Rows are built over all items with the same rule pruneGroups uses. Successive tops are more
    * than gap apart and every y was either a top or within gap of the last top, so each item falls
    * in exactly one band.
    */
   protected void groupShapes() {
      DoubleArray positions = new DoubleArray(this.count);

      for (int i = 0; i < this.count; ++i) {
         positions.set(i, ((ShapeRef)this.items.get(i)).y);
      }

      OZ.sortDoubles(positions.getData(), 0, this.count - 1);
      this.groups = new DoubleArray();

      for (int i = 0; i < this.count; ++i) {
         if (i == 0) {
            this.groups.push(positions.get(i));
         } else if (positions.get(i) > this.groups.get(this.groups.size() - 1) + (double)this.gap) {
            this.groups.push(positions.get(i));
         }
      }

      int groupCount = this.groups.size();
      IntList groupSizes = new IntList(groupCount);

      int members;
      // Counts each row's members and records the largest count in maxGroupSize.
      for (int group = 0; group < groupCount; ++group) {
         members = 0;

         for (int i = 0; i < this.count; ++i) {
            if (((ShapeRef)this.items.get(i)).y >= this.groups.get(group) && ((ShapeRef)this.items.get(i)).y <= this.groups.get(group) + (double)this.gap) {
               ((ShapeRef)this.items.get(i)).row = group;
               ++members;
            }
         }

         groupSizes.set(group, members);
         if (this.maxGroupSize < members) {
            this.maxGroupSize = members;
         }
      }

      // Within a row, items are ordered by x, and a new column starts only where an x lies more
      // than gap right of the previous x. With gap 5, the chain 0, 4, 8 stays in column 0, while 0
      // and 10 take columns 0 and 1. Columns are numbered per row, so the same column index in two
      // rows need not share an x.
      for (int group = 0; group < groupCount; ++group) {
         members = groupSizes.get(group);
         if (members != 0) {
            DoubleArray lefts = new DoubleArray(groupSizes.get(group));
            IntList indexes = new IntList(groupSizes.get(group));
            int filled = 0;

            for (int i = 0; i < this.count; ++i) {
               if (((ShapeRef)this.items.get(i)).row == group) {
                  lefts.set(filled, ((ShapeRef)this.items.get(i)).x);
                  indexes.set(filled, i);
                  ++filled;
               }
            }

            // Lefts and indexes are sorted together, so column numbers go to items by their own x.
            sortByLeft(lefts, indexes, groupSizes.get(group));
            int column = 0;
            ((ShapeRef)this.items.get(indexes.get(0))).column = 0;

            for (int i = 1; i < members; ++i) {
               if (lefts.get(i) > lefts.get(i - 1) + (double)this.gap) {
                  ++column;
               }

               ((ShapeRef)this.items.get(indexes.get(i))).column = column;
            }
         }
      }

   }

   /**
    * Writes each item as a cell, then writes every column width and row height. One renderer
    * serves all shapes and is reconfigured for each kind 8 shape. A row is written only up to
    * maxRow, and a column only up to 255.
    */
   protected void writeCells(SheetWriter sheetWriter, int baseIndex, ReportPage reportPage, PageManager manager) {
      PageRenderer renderer = new PageRenderer(null, reportPage.document.settings.properties, false, reportPage.document.settings.getLayoutMode(), reportPage.document.settings.styleMask, reportPage.document.settings.getRowHeight());
      int fontIndex = -1;
      int columnCount = this.getMaxGroupSize();
      int rowCount = this.groups.size();
      DoubleArray columnWidths = new DoubleArray(columnCount, 0.0);
      DoubleArray rowHeights = new DoubleArray(rowCount, 0.0);
      int maxRow;
      if (this.largeFormat) {
         maxRow = 1048575;
      } else {
         maxRow = 65535;
      }

      for (int index = 0; index < this.count; ++index) {
         ShapeRef ref = (ShapeRef)this.items.get(index);
         // Items past column 255 are skipped entirely, so they add to neither widths nor heights.
         if (ref.column <= 255) {
            int cellStyle;
            // Sizes are recorded before the row-limit check below. An item on a dropped row
            // therefore still raises its row's height, but that height is never written.
            if (columnWidths.get(ref.column) < ref.width) {
               columnWidths.set(ref.column, ref.width);
            }

            if (rowHeights.get(ref.row) < ref.height) {
               rowHeights.set(ref.row, ref.height);
            }

            CellShape shape = (CellShape)ref.resolveShape(manager);
            // A row above the format limit (65535, or 1048575 in large format) is not written.
            if (ref.row > maxRow) {
               continue;
            }

            boolean isNumber = false;
            boolean hasDecimal = false;
            boolean numberFormatted = false;
            boolean bold = false;
            boolean italic = false;
            boolean underline = false;
            boolean strikeout = false;
            ObjectList richTextOffsets = new ObjectList(Integer.class);
            ObjectList richTextFonts = new ObjectList(Integer.class);
            String fontName;
            // The caption setting overrides the font name. Otherwise the family is translated
            // through the document's properties when it has any. Layout mode 3 then removes every
            // '@' from the name.
            if (this.settings.isCaptionOverride()) {
               fontName = this.settings.getCaption();
            } else {
               FontSpec font = shape.getFont();
               String family = font.getFamily();
               if (shape.document.settings.properties != null) {
                  family = shape.document.settings.properties.translate(font.getFamily(), true);
               }

               fontName = FontSpec.resolveFontName(family, font.isAntialiased());
            }

            if (shape.getLayoutMode() == 3) {
               fontName = fontName.replace("@", "");
            }

            int fontSize;
            // A saved font size that parses above 0 replaces each shape's own size. Any other
            // value keeps the shape's size.
            if (OZ.parseIntOrDefault(this.settings.getSaveFontSize()) > 0) {
               fontSize = OZ.parseIntOrDefault(this.settings.getSaveFontSize());
            } else {
               fontSize = shape.getFontSize();
            }

            int textColor = shape.getTextColor();
            String displayText = "";
            String text;
            // Kind 8 text comes from formatValue with the renderer set up for this shape's
            // document, and vertical align 4 removes its line breaks. Other kinds use the display
            // text, or the exporter's shape text when that is empty. A non-empty display text also
            // rules out numeric parsing later.
            if (shape.getKind() == 8) {
               renderer.configure(shape.document.settings.properties, shape.document.settings.getLayoutMode(), shape.document.settings.styleMask, shape.document.settings.getRowHeight());
               text = shape.formatValue(renderer);
               if (shape.getVerticalAlign() == 4) {
                  text = OZ.replaceText(text, "\n", "");
               }
            } else {
               displayText = shape.getDisplayText(renderer);
               if (OZ.isNullOrEmptyText(displayText)) {
                  text = ShapeExporter2.getShapeText(shape);
               } else {
                  text = displayText;
                  textColor = shape.getSpanLength(true);
               }
            }

            // Text longer than 32767 characters, the spreadsheet per-cell limit, is cut to that
            // length.
            if (text.length() > 32767) {
               text = text.substring(0, 32767);
            }

            double value = 0.0;
            // A record count of -1 falls back to baseIndex. When the index equals baseIndex, the
            // whole style block is skipped: no parsing happens, numberFormatted stays false, and
            // the cell uses styleIndex directly.
            int styleIndex = sheetWriter.getRecordCount();
            if (styleIndex == -1) {
               styleIndex = baseIndex;
            }

            sheetWriter.writeSheetIndex(styleIndex);
            if (styleIndex != baseIndex) {
               if (shape.getFont().isBold()) {
                  bold = true;
               }

               if (shape.getFont().isItalic()) {
                  italic = true;
               }

               if (shape.isEmphasis()) {
                  underline = true;
               }

               if (shape.isSuperscript()) {
                  strikeout = true;
               }

               if (shape.getKind() != 8) {
                  fontIndex = sheetWriter.writeDrawingObject(fontName, fontSize, textColor, bold, italic, underline, strikeout);
               } else {
                  // Kind 8 text is split into styled runs. Each text node registers its font, and
                  // a run begins where the font index changes, at the node text found by searching
                  // from textOffset. For "AB CD" with node "AB " in font 3 and node "CD" in font
                  // 4, the offsets are 0 and 3 and the fonts are 3 and 4. Adjacent nodes with one
                  // font make a single run.
                  SpacedBox lines = shape.layoutLine(renderer);
                  int lineCount = lines != null ? lines.childCount() : 0;
                  long lastFontIndex = -2L;
                  int textOffset = 0;

                  for (int line = 0; line < lineCount; ++line) {
                     InlineRow row = (InlineRow)lines.getChild(line);
                     if (row != null) {
                        boolean written = false;
                        int nodeCount = row.childCount();

                        for (int node = 0; node < nodeCount; ++node) {
                           // a row without text nodes still registers the font of its last node
                           if (row.getChild(node).isText() || !written && node == nodeCount - 1) {
                              written = true;
                              TextNode textNode = (TextNode)row.getChild(node);
                              boolean useDefaults = !textNode.isText();
                              FontSpec font = shape.getFont();
                              String nodeFontName = FontSpec.resolveFontName(textNode.getStyle().getFontFamily(), font.isAntialiased());
                              fontIndex = sheetWriter.writeDrawingObject(useDefaults ? shape.getFormatText() : nodeFontName, useDefaults ? shape.getFontSize() : textNode.getStyle().getFontSize(), useDefaults ? OZ.rgb(0, 0, 0) : textNode.getStyle().getColor(), useDefaults ? bold : textNode.getStyle().isBold(), useDefaults ? italic : textNode.getStyle().isItalic(), useDefaults ? underline : textNode.getStyle().isUnderline(), useDefaults ? strikeout : textNode.getStyle().isStrikeout());
                              if (!useDefaults) {
                                 if (lastFontIndex != (long)fontIndex) {
                                    richTextOffsets.append(Integer.valueOf(text.indexOf(textNode.getText(), textOffset)));
                                    richTextFonts.append(Integer.valueOf(fontIndex));
                                    lastFontIndex = (long)fontIndex;
                                 }

                                 textOffset += textNode.getText().length();
                              }
                           }
                        }
                     }
                  }

                  // fontIndex is declared outside the item loop, so this fallback to the shape's
                  // own font runs only while it still holds -1.
                  if (fontIndex == -1) {
                     fontIndex = sheetWriter.writeDrawingObject(fontName, fontSize, textColor, bold, italic, underline, strikeout);
                  }
               }

               sheetWriter.writeFontIndex(fontIndex);
               // General is used when everything is saved as General. Numeric detection happens
               // only when there is no display text and numeric types are saved. Otherwise the
               // format is '@' for text up to 255 characters and General for longer text.
               if (this.settings.isSaveToGeneral()) {
                  sheetWriter.writeNameRecord("General");
               } else if (OZ.isNullOrEmptyText(displayText) && this.settings.isSaveNumberType()) {
                  boolean cleared = false;
                  if (text.length() != 0 && !text.equals("")) {
                     boolean stripThousands = true;
                     boolean parse = true;
                     // With the shape's own format in use, a date pattern turns parsing off and a
                     // non-number pattern keeps thousands separators in the text.
                     if (this.settings.isUseShapeFormat()) {
                        if (ValueFormats.isDateFormat(shape.getFormatPattern())) {
                           parse = false;
                        } else if (!ValueFormats.isNumberFormat(shape.getFormatPattern())) {
                           stripThousands = false;
                        }
                     }

                     if (parse) {
                        // Codes 3, 4, 8 and 9 drop '-' and negate the value. Codes 2, 4, 7 and 9
                        // drop the thousands separator when allowed. Codes 6 to 10 mark a decimal
                        // and turn ',' into '.'. Codes 5 and 10 give 0 without parsing. If the
                        // separator is '.', code 7 turns "1.234,5" into "1234,5" and then into
                        // 1234.5.
                        switch (ValueFormats.formatCode(text)) {
                           case 0:
                              // Code 0 counts as a number only when the shape pattern is a number
                              // pattern that parses the text. A failed parse can blank the text,
                              // which then also keeps the cell from getting the '@' format.
                              if (ValueFormats.isNumberFormat(shape.getFormatPattern())) {
                                 PatternNumberFormat format = new PatternNumberFormat();
                                 format.applyPattern(shape.getFormatPattern());
                                 MutableBoolean parsed = new MutableBoolean(true);
                                 double parsedValue = format.parseNumber(text, parsed);
                                 if (parsed.value) {
                                    hasDecimal = format.getSawDecimalSeparator();
                                    isNumber = true;
                                    value = parsedValue;
                                    break;
                                 }

                                 if (this.settings.isSaveNumberFormatStringToEmpty() && this.settings.isUseShapeFormat()) {
                                    text = "";
                                    cleared = true;
                                 }
                              }
                              break;
                           case 1:
                              isNumber = true;
                              text = OZ.trim2(text);
                              value = OZ.parseDoubleLenient(text);
                              break;
                           case 2:
                              isNumber = true;
                              if (stripThousands) {
                                 text = OZ.replaceText(text, String.valueOf(ValueFormats.thousandSeparator.charAt(0)), "");
                              }

                              text = OZ.trim2(text);
                              value = OZ.parseDoubleLenient(text);
                              break;
                           case 3:
                              isNumber = true;
                              text = OZ.replaceText(text, "-", "");
                              text = OZ.trim2(text);
                              value = -1.0D * OZ.parseDoubleLenient(text);
                              break;
                           case 4:
                              isNumber = true;
                              text = OZ.replaceText(text, "-", "");
                              if (stripThousands) {
                                 text = OZ.replaceText(text, String.valueOf(ValueFormats.thousandSeparator.charAt(0)), "");
                              }

                              text = OZ.trim2(text);
                              value = -1.0D * OZ.parseDoubleLenient(text);
                              break;
                           case 5:
                              isNumber = true;
                              value = 0.0D;
                              break;
                           case 6:
                              isNumber = true;
                              hasDecimal = true;
                              text = OZ.trim2(text);
                              text = OZ.replaceChars(text, ',', '.');
                              value = OZ.parseDoubleLenient(text);
                              break;
                           case 7:
                              isNumber = true;
                              hasDecimal = true;
                              if (stripThousands) {
                                 text = OZ.replaceText(text, String.valueOf(ValueFormats.thousandSeparator.charAt(0)), "");
                              }

                              text = OZ.trim2(text);
                              text = OZ.replaceChars(text, ',', '.');
                              value = OZ.parseDoubleLenient(text);
                              break;
                           case 8:
                              isNumber = true;
                              hasDecimal = true;
                              text = OZ.replaceText(text, "-", "");
                              text = OZ.trim2(text);
                              text = OZ.replaceChars(text, ',', '.');
                              value = -1.0D * OZ.parseDoubleLenient(text);
                              break;
                           case 9:
                              isNumber = true;
                              hasDecimal = true;
                              text = OZ.replaceText(text, "-", "");
                              if (stripThousands) {
                                 text = OZ.replaceText(text, String.valueOf(ValueFormats.thousandSeparator.charAt(0)), "");
                              }

                              text = OZ.trim2(text);
                              text = OZ.replaceChars(text, ',', '.');
                              value = -1.0D * OZ.parseDoubleLenient(text);
                              break;
                           case 10:
                              isNumber = true;
                              hasDecimal = true;
                              value = 0.0D;
                        }
                     }
                  } else {
                     text = "";
                  }

                  // With the shape format in use and a number pattern, the settings' number format
                  // is preferred over the shape pattern. Trailing commas are dropped, and when the
                  // value had no decimal separator, the decimal placeholders are removed too. A
                  // non-number shape pattern stores the value as text and drops any rich-text
                  // runs.
                  if (isNumber) {
                     if (this.settings.isUseShapeFormat()) {
                        if (ValueFormats.isNumberFormat(shape.getFormatPattern())) {
                           String pattern = this.settings.getNumberFormat();
                           if (pattern.length() == 0) {
                              pattern = shape.getFormatPattern();
                           }

                           while (pattern.length() > 0 && pattern.charAt(pattern.length() - 1) == ',') {
                              pattern = pattern.substring(0, pattern.length() - 1);
                           }

                           if (!hasDecimal) {
                              pattern = ValueFormats.stripDecimalPlaceholders(pattern);
                           }

                           sheetWriter.writeNameRecord(pattern);
                           numberFormatted = true;
                        } else {
                           if (text.length() > 255) {
                              sheetWriter.writeNameRecord("General");
                           } else {
                              sheetWriter.writeNameRecord("@");
                           }

                           richTextOffsets.clear();
                        }
                     } else {
                        sheetWriter.writeNameRecord(this.settings.getNumberFormat());
                        numberFormatted = true;
                     }
                  } else if (text.length() <= 255 && !cleared) {
                     sheetWriter.writeNameRecord("@");
                  } else {
                     sheetWriter.writeNameRecord("General");
                  }
               } else if (text.length() > 255) {
                  sheetWriter.writeNameRecord("General");
               } else {
                  sheetWriter.writeNameRecord("@");
               }

               // The pairing of the two direction flags (underline and strikeout bits) with the two reorderings
               // differs per text direction: 5, 2 or 6, and the rest.
               if (shape.getKind() != 8) {
                  if (shape.getLayoutMode() == 5) {
                     if (shape.isUnderline()) {
                        text = OZ.reverseSurrogateAware(PptExporter.reorderAtDelimiter(text, "\n"));
                     }

                     if (!shape.isStrikeout()) {
                        text = PptExporter.reorderAtDelimiter(text, "\n");
                     }
                  } else if (shape.getLayoutMode() != 2 && shape.getLayoutMode() != 6) {
                     if (!shape.isUnderline()) {
                        text = OZ.reverseSurrogateAware(PptExporter.reorderAtDelimiter(text, "\n"));
                     }

                     if (shape.isStrikeout()) {
                        text = PptExporter.reorderAtDelimiter(text, "\n");
                     }
                  } else {
                     if (!shape.isStrikeout()) {
                        text = OZ.reverseSurrogateAware(PptExporter.reorderAtDelimiter(text, "\n"));
                     }

                     if (!shape.isUnderline()) {
                        text = PptExporter.reorderAtDelimiter(text, "\n");
                     }
                  }
               }

               // Single-line shapes and text containing a line break call setPrintGridlines.
               // Shrink-to-fit applies only to the remaining cells.
               if (shape.isSingleLine() || text.indexOf("\n") != -1) {
                  sheetWriter.setPrintGridlines(true);
               } else if (this.settings.isShrinkToFit()) {
                  sheetWriter.setShowFormulas(true);
               }

               // Vertical codes 0, 1, 2, 3 and 4 map to 1, 0, 2, 4 and 3. Horizontal codes 0 to 4
               // map to 2, 1, 3, 7 and 5. Any other code writes no alignment.
               if (shape.getVerticalAlignment() == 0) {
                  sheetWriter.writeVerticalAlignment(1);
               } else if (shape.getVerticalAlignment() == 1) {
                  sheetWriter.writeVerticalAlignment(0);
               } else if (shape.getVerticalAlignment() == 2) {
                  sheetWriter.writeVerticalAlignment(2);
               } else if (shape.getVerticalAlignment() == 3) {
                  sheetWriter.writeVerticalAlignment(4);
               } else if (shape.getVerticalAlignment() == 4) {
                  sheetWriter.writeVerticalAlignment(3);
               }

               if (shape.getHorizontalAlignment() == 0) {
                  sheetWriter.writeHorizontalAlignment(2);
               } else if (shape.getHorizontalAlignment() == 1) {
                  sheetWriter.writeHorizontalAlignment(1);
               } else if (shape.getHorizontalAlignment() == 2) {
                  sheetWriter.writeHorizontalAlignment(3);
               } else if (shape.getHorizontalAlignment() == 3) {
                  sheetWriter.writeHorizontalAlignment(7);
               } else if (shape.getHorizontalAlignment() == 4) {
                  sheetWriter.writeHorizontalAlignment(5);
               }

               // Layout modes 1 and 3 write 360, mode 5 writes 180 and mode 4 writes -90. Other
               // modes write nothing.
               if (shape.getLayoutMode() == 1 || shape.getLayoutMode() == 3) {
                  sheetWriter.writeXfIndex(360);
               } else if (shape.getLayoutMode() == 5) {
                  sheetWriter.writeXfIndex(180);
               } else if (shape.getLayoutMode() == 4) {
                  sheetWriter.writeXfIndex(-90);
               }

               cellStyle = sheetWriter.lookupFontCode(styleIndex);
            } else {
               cellStyle = styleIndex;
            }

            // Empty text, including text cleared after a failed pattern parse, becomes a blank
            // cell that still carries the style.
            if (text.length() == 0) {
               sheetWriter.writeCellBlank(ref.column, ref.row, cellStyle);
            } else {
               String link = "";
               ShapeProperties properties = shape.prepareBorder(0.0, 0.0);
               // A link is taken only when link saving is on and the border properties are of kind
               // 17 or 18.
               if (this.settings.isSaveLinkUrl() && properties != null && (properties.getKind() == 17 || properties.getKind() == 18)) {
                  link = properties.getUrlString();
               }

               // The writer is chosen in this order: a number when a number format was written;
               // rich runs for kind 8, using the link variant when a link exists; a link formula;
               // and finally a plain string.
               if (!this.settings.isSaveToGeneral() && this.settings.isSaveNumberType() && numberFormatted) {
                  sheetWriter.writeCellNumber(ref.column, ref.row, cellStyle, value);
               } else if (shape.getKind() == 8 && richTextOffsets.count() != 0) {
                  if (!OZ.isNullOrEmptyText(link)) {
                     sheetWriter.writeArrayFormula(ref.column, ref.row, cellStyle, text, ValueFormats.toIntArray(richTextOffsets), ValueFormats.toIntArray(richTextFonts), richTextOffsets.count(), link);
                  } else {
                     sheetWriter.writeSharedFormula(ref.column, ref.row, cellStyle, text, ValueFormats.toIntArray(richTextOffsets), ValueFormats.toIntArray(richTextFonts), richTextOffsets.count());
                  }
               } else if (link != null && link.length() != 0) {
                  sheetWriter.writeCellFormula(ref.column, ref.row, cellStyle, text, link);
               } else {
                  sheetWriter.writeCellString(ref.column, ref.row, cellStyle, text);
               }
            }
         }
      }

      for (int column = 0; column < columnCount; ++column) {
         // The width is colWidth × 10 × 1.7, then divided by 16 below 16 or else turned into (w -
         // 7) / 9, capped at 2550, multiplied by 24.685 and raised to at least 20. A column 20
         // wide gives 340, then 37, then 913.
         float width = (float)(columnWidths.get(column) * 10.0) * 1.7F;
         float widthUnits;
         if (width < 16.0F) {
            widthUnits = width / 16.0F;
         } else {
            widthUnits = (width - 7.0F) / 9.0F;
         }

         if (widthUnits > 2550.0F) {
            widthUnits = 2550.0F;
         }

         widthUnits *= 24.685F;
         if (widthUnits < 20.0F) {
            widthUnits = 20.0F;
         }

         sheetWriter.writeIntPairAlt(column, (int)widthUnits);
      }

      // The height is multiplied by 10 and capped at 4090, then multiplied by 2.06, rounded and
      // raised to at least 15. A row 12 high gives 120 and then 247.
      for (int row = 0; row < rowCount && row <= maxRow; ++row) {
         float height = (float)(rowHeights.get(row) * 10.0D);
         if (height > 4090.0F) {
            height = 4090.0F;
         }

         int points = (int)OZ.roundToLong(height * 2.06D);
         if ((float)points < 15.0F) {
            points = 15;
         }

         sheetWriter.writeIntPair(row, points);
      }

   }

   protected int getMaxGroupSize() {
      return this.maxGroupSize;
   }

   /**
    * Insertion sort over the first size entries. Only strictly greater lefts move, so items with
    * equal x keep their list order.
    */
   private static void sortByLeft(DoubleArray lefts, IntList indexes, int size) {
      for (int i = 1; i < size; ++i) {
         double left = lefts.get(i);
         int index = indexes.get(i);
         int j = i - 1;
         while (j >= 0 && lefts.get(j) > left) {
            lefts.set(j + 1, lefts.get(j));
            indexes.set(j + 1, indexes.get(j));
            --j;
         }

         lefts.set(j + 1, left);
         indexes.set(j + 1, index);
      }
   }
}
