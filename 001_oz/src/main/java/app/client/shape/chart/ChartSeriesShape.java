/*
 * Builds the drawable pieces of an axis chart whose columns are series and whose rows are data
 * points: lines, bars, area outlines, step outlines and their hit pieces. The constructor derives
 * offset2 and layoutMode from the options, and getStartOffset and getEndOffset add offset2 to the
 * plot insets that position originX. drawOverlay calls createItemShape once per column in a fixed
 * order, passing per-row running-total arrays so that each column can stack on the columns built
 * before it. createItemShape reads barIndex and the per-side counts, which drawOverlay resets or
 * recomputes first, so it relies on being called from drawOverlay. Built series go into
 * canvas.layerH, bar labels are added afterwards in row order, and hit pieces collect in shapes.
 */
package app.client.shape.chart;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import game.client.util.TextSettings;

public class ChartSeriesShape extends AxisChartPainter {

  /**
   * Left shift, in pixels, of non-grouped bar positions relative to the point's x. getStartOffset
   * and getEndOffset add it to both insets so the outermost bars stay inside the plot. The
   * constructor chooses it from the bar slot width.
   */
  private double offset2;
  /**
   * Zero-based position of the current column among the bar-shaped columns built since the last
   * reset. createItemShape increments it once per bar column, before any row, and uses it to place
   * side-by-side bars; drawOverlay resets it to -1 before each pass.
   */
  private int barIndex;
  /**
   * True only when rows are grouped and the stack depth is positive. isStacked then also returns
   * true for line modes other than 2, unless its special five-part test matches.
   */
  private boolean reversed = false;
  /**
   * Largest column index whose category is non-negative, or -1 if there is none. It is recomputed
   * by drawOverlay and used in percent mode to close that side's stack at exactly 100.
   */
  private int lastPositiveIndex;
  /**
   * Largest column index whose category is negative, or -1 if there is none. It plays the same
   * role as lastPositiveIndex for the negative side.
   */
  private int lastNegativeIndex;
  /**
   * Number of non-negative-category columns whose series type is 1. Together with negativeCount it
   * decides whether bars of both signs share one slot, and whether StackLayout treats the chart as
   * mixed.
   */
  private int positiveCount;
  private int negativeCount;

  public ChartSeriesShape(BaseCanvas canvas, TextSettings settings, ChartContainer container,
      ChartLayers layers, ShapeList shapes) {
    super(canvas, settings, container, layers, shapes);

    // Starts below zero so that the first bar column built becomes index 0.
    barIndex = -1;
    int columnCount = this.settings.getColumnCount();
    // With no columns nothing is offset. In stacked or percent mode, layoutMode below still ends
    // at 3, because its scan loops do not run.
    if (columnCount < 1) {
      offset2 = 0;
    } else {
      int stackSize = this.options.stackDepth(columnCount);
      // A stack depth of zero or less leaves the offset at zero, through the final else branch.
      if (stackSize > 0) {
        if (!this.options.isStackedMode() && !this.options.isPercentMode()) {
          // Bar mode 2 shifts by half of one slot, so a single slot-wide bar is centred on the
          // point.
          if (this.options.getBarMode() == 2) {
            offset2 = this.options.getBarSlot() / 2.;
          } else if (!this.grouped) {
            // Side-by-side bars span stackSize slots, so shifting by half that width centres the
            // group. Example: slot 10 and stackSize 3 give an offset of 15, and createItemShape
            // then places bars 0, 1 and 2 at x-15..x-5, x-5..x+5 and x+5..x+15.
            offset2 = this.options.getBarSlot() * stackSize / 2.;
          } else {
            offset2 = 0;
          }
        } else if (!this.grouped) {
          // This is the same per-side scan that drawOverlay repeats on every draw; here it only
          // decides the offset.
          lastPositiveIndex = -1;
          lastNegativeIndex = -1;
          positiveCount = 0;
          negativeCount = 0;
          for (int i = 0; i < columnCount; i++) {
            boolean positive = this.settings.getCategory(i) >= 0;
            int seriesType = this.options.getSeriesType(i);
            if (positive) {
              if (lastPositiveIndex < i) {
                lastPositiveIndex = i;
              }
              if (seriesType == 1) {
                positiveCount++;
              }
            } else {
              if (lastNegativeIndex < i) {
                lastNegativeIndex = i;
              }
              if (seriesType == 1) {
                negativeCount++;
              }
            }
          }
          // When there are bars on both sides, the positive and negative bars sit next to each
          // other in one slot, so the pair is shifted by a whole slot. With slot 12 and increasing
          // false, the positive bar covers x-12..x and the negative one x..x+12.
          boolean mixed = positiveCount > 0 && negativeCount > 0;
          if (mixed) {
            offset2 = this.options.getBarSlot();
          } else {
            offset2 = this.options.getBarSlot() / 2.;
          }
        } else {
          offset2 = this.options.getBarSlot() / 2.;
        }
      } else {
        offset2 = 0;
      }
      // Grouped stacks position bars inside the grouped unit itself. So the offset is cleared
      // whatever was chosen above, and reversed is raised for isStacked.
      if (this.grouped && stackSize > 0) {
        reversed = true;
        offset2 = 0;
      }
    }

    // layoutMode 3 holds when, on each category side, every type-1 column comes before any column
    // of another type. A type-1 column that follows another type drops it to 0. For example,
    // positive columns typed 1, 1, 4 keep 3, while 1, 4, 1 give 0. Mode 3 turns on per-sign
    // stacking for some shape types in createItemShape and makes getStackTypes return the series
    // types.
    if (this.options.isStackedMode() || this.options.isPercentMode()) {
      layoutMode = 3;
      boolean onlyBars = true;
      for (int i = 0; i < columnCount; i++) {
        if (this.settings.getCategory(i) < 0)
          continue;
        int seriesType = this.options.getSeriesType(i);
        if (seriesType == 1) {
          if (!onlyBars) {
            layoutMode = 0;
            break;
          }
          layoutMode = 3;
        } else {
          onlyBars = false;
        }
      }
      // The negative side is checked only when the positive side passed, using the same rule.
      if (layoutMode == 3) {
        onlyBars = true;
        for (int i = 0; i < columnCount; i++) {
          if (this.settings.getCategory(i) >= 0)
            continue;
          int seriesType = this.options.getSeriesType(i);
          if (seriesType == 1) {
            if (!onlyBars) {
              layoutMode = 0;
              break;
            }
            layoutMode = 3;
          } else {
            onlyBars = false;
          }
        }
      }
      // Labels force mode 3 even when the column order fails the test.
      if (layoutMode == 0) {
        if (this.options.hasLabels()) {
          layoutMode = 3;
        }
      }
    }
  }

  @Override
  protected boolean isAxisEnabled() {
    return false;
  }

  @Override
  protected boolean isStacked() {
    // Returns false for one option combination: special mode, line mode 2, chart type 9, bar mode
    // 1 and a stack depth above 1. createItemShape, layoutSlots and getSlotDivisor repeat the same
    // test. Otherwise line mode 1 means stacked, line mode 2 means not stacked, and any other line
    // mode follows reversed.
    if (this.options.isSpecialMode() && this.options.getLineMode() == 2
        && this.options.getChartType() == 9 && this.options.getBarMode() == 1
        && this.options.stackDepth(this.settings.getColumnCount()) > 1) {
      return false;
    } else {
      int lineMode = this.options.getLineMode();
      return lineMode == 1 || (lineMode != 2 && this.reversed);
    }
  }

  @Override
  protected void drawOverlay(Dimensions dimensions) {
    int columnCount = this.settings.getColumnCount();
    // Without columns nothing is built, and layerH keeps whatever it held before.
    if (columnCount < 1) {
      return;
    } else {
      // One running total per row, for this.initialized rows, kept separately for each category
      // side. createItemShape adds each column into these, so every later column starts where the
      // earlier ones ended.
      DoubleArray posTotals = new DoubleArray(this.initialized);
      posTotals.setLength(this.initialized);
      DoubleArray negTotals = new DoubleArray(this.initialized);
      negTotals.setLength(this.initialized);
      // originX and baseY are the pixel origin of the plot. Every x and height that
      // createItemShape computes is an offset from them, with heights measured upward from baseY.
      double originX = this.plotBounds.left + this.bottomMargin + this.getStartOffset();
      double baseY = dimensions.height - this.plotBounds.bottom - this.leftMargin;
      int i;
      for (i = 0; i < this.initialized; i++) {
        posTotals.set(i, 0);
        negTotals.set(i, 0);
      }
      // Recomputed on every draw, because createItemShape reads these counts and last indices for
      // bar placement and percent snapping.
      lastPositiveIndex = -1;
      lastNegativeIndex = -1;
      positiveCount = 0;
      negativeCount = 0;
      for (i = 0; i < columnCount; i++) {
        boolean positive = this.settings.getCategory(i) >= 0;
        int seriesType = this.options.getSeriesType(i);
        if (positive) {
          if (lastPositiveIndex < i) {
            lastPositiveIndex = i;
          }
          if (seriesType == 1) {
            positiveCount++;
          }
        } else {
          if (lastNegativeIndex < i) {
            lastNegativeIndex = i;
          }
          if (seriesType == 1) {
            negativeCount++;
          }
        }
      }
      // Reset so that bar columns are numbered from 0 again on each draw.
      barIndex = -1;
      // One slot per column, indexed by column number. An entry stays null when createItemShape
      // returned no series for that column, and the add loops skip nulls.
      this.canvas.layerH.shapes = new ObjectList(ChartElement.class);
      this.canvas.layerH.shapes.setSize(columnCount);
      int j;
      // Stacked and percent modes build every column in column order, so each column stacks on all
      // earlier columns of its side whatever their type. The add loops that follow then set the
      // layer order separately.
      if (this.options.isStackedMode() || this.options.isPercentMode()) {
        // pendingA receives one list of hit pieces per column, in column order, so pendingA.get(i)
        // belongs to column i.
        ObjectList pendingA = new ObjectList(ObjectList.class);
        // Series type of every column, passed to createItemShape for the filtered percent totals.
        IntList typeList = new IntList();
        for (i = 0; i < columnCount; i++) {
          typeList.add(this.options.getSeriesType(i));
        }
        // Per-row running sums for createItemShape's per-sign stacking. For each category side,
        // the Run array receives non-negative values and the Base array negative ones.
        DoubleArray posRun = new DoubleArray(this.initialized);
        posRun.setLength(this.initialized);
        DoubleArray posBase = new DoubleArray(this.initialized);
        posBase.setLength(this.initialized);
        DoubleArray negRun = new DoubleArray(this.initialized);
        negRun.setLength(this.initialized);
        DoubleArray negBase = new DoubleArray(this.initialized);
        negBase.setLength(this.initialized);
        for (i = 0; i < this.initialized; i++) {
          posRun.set(i, 0);
          posBase.set(i, 0);
          negRun.set(i, 0);
          negBase.set(i, 0);
        }
        ChartLabel result;
        // Receives every bar label that a column builds, including nulls for rows skipped for a
        // NaN x. The lookup below reads entry barPos * initialized + row.
        ObjectList pendingB = new ObjectList(ChartElement.class);
        for (i = 0; i < columnCount; i++) {
          ObjectList pendingC = new ObjectList(ChartPiece.class);
          boolean positive = this.settings.getCategory(i) >= 0;
          ChartItem shape;
          if (positive) {
            shape = createItemShape(dimensions, columnCount, i, posTotals, posRun, posBase, originX,
                baseY, pendingC, typeList, pendingB);
          } else {
            shape = createItemShape(dimensions, columnCount, i, negTotals, negRun, negBase, originX,
                baseY, pendingC, typeList, pendingB);
          }
          this.canvas.layerH.shapes.set(i, shape);
          pendingA.append(pendingC);
        }
        // Series of types 4 and 8, with their hit pieces, are added to the layer first, and the
        // containers of type-1 series are added next. Bar labels and the remaining types follow
        // later.
        for (i = 0; i < columnCount; i++) {
          int seriesType = this.options.getSeriesType(i);
          if (seriesType == 4 || seriesType == 8) {
            if (this.canvas.layerH.shapes.elementAt(i) != null) {
              this.canvas.layerH.add((ChartElement) this.canvas.layerH.shapes.elementAt(i));
            }
            ObjectList pendingD = (ObjectList) pendingA.get(i);
            for (j = 0; j < pendingD.size(); j++) {
              this.shapes.add((HitTarget) pendingD.get(j));
            }
          } else if (seriesType == 1 && this.canvas.layerH.shapes.elementAt(i) != null) {
            this.canvas.layerH.add((ChartElement) this.canvas.layerH.shapes.elementAt(i));
          }
        }
        boolean showOutlines = this.options.showOutlines();
        // With increasing set, rows are visited from last to first; within a row, labels follow
        // column order. barPos counts only type-1 columns that have a built series. The index
        // assumes each of them contributed exactly one entry per row. Example: with 4 rows, the
        // second such column's label for row 2 sits at 1 * 4 + 2 = 6.
        if (this.increasing) {
          for (i = this.initialized - 1; i >= 0; --i) {
            int barPos = 0;
            for (j = 0; j < columnCount; j++) {
              if (this.options.getSeriesType(j) != 1)
                continue;
              if (this.canvas.layerH.shapes.get(j) != null) {
                result = (ChartLabel) pendingB.get(barPos * this.initialized + i);
                if (result != null) {
                  this.canvas.layerH.add(result);
                  // A label becomes a hit target only when outlines are shown and the label
                  // reports itself selectable.
                  if (showOutlines && result.isSelectable()) {
                    this.shapes.add(result);
                  }
                }
                barPos++;
              }
            }
          }
        } else {
          for (i = 0; i < this.initialized; i++) {
            int barPos = 0;
            for (j = 0; j < columnCount; j++) {
              if (this.options.getSeriesType(j) != 1)
                continue;
              if (this.canvas.layerH.shapes.get(j) != null) {
                result = (ChartLabel) pendingB.get(barPos * this.initialized + i);
                if (result != null) {
                  this.canvas.layerH.add(result);
                  if (showOutlines && result.isSelectable()) {
                    this.shapes.add(result);
                  }
                }
                barPos++;
              }
            }
          }
        }
        // Remaining series types are drawn on top of bars, areas and steps
        for (i = 0; i < columnCount; i++) {
          int seriesType = this.options.getSeriesType(i);
          if (seriesType == 1 || seriesType == 4 || seriesType == 8) {
            continue;
          }
          if (this.canvas.layerH.shapes.elementAt(i) != null) {
            this.canvas.layerH.add((ChartElement) this.canvas.layerH.shapes.elementAt(i));
          }
          ObjectList pendingD = (ObjectList) pendingA.get(i);
          for (j = 0; j < pendingD.size(); j++) {
            this.shapes.add((HitTarget) pendingD.get(j));
          }
        }
      } else {
        // Outside stacked and percent mode, each series type is built as its own group with fresh
        // totals, so types never stack on one another. Type 4 comes first, then type 8, then type
        // 1, then all the rest.
        DoubleArray posRun = new DoubleArray(this.initialized);
        DoubleArray posBase = new DoubleArray(this.initialized);
        DoubleArray negRun = new DoubleArray(this.initialized);
        DoubleArray negBase = new DoubleArray(this.initialized);
        for (i = 0; i < this.initialized; i++) {
          posRun.set(i, 0);
          posBase.set(i, 0);
          negRun.set(i, 0);
          negBase.set(i, 0);
        }
        ObjectList pending1 = new ObjectList(ChartPiece.class);
        for (i = 0; i < columnCount; i++) {
          // Only type-4 columns are built here, and all their hit pieces go to pending1.
          if (this.options.getSeriesType(i) == 4) {
            boolean positive = this.settings.getCategory(i) >= 0;
            ChartItem shape;
            if (positive) {
              shape =
                  createItemShape(dimensions, columnCount, i, posTotals, posRun, posBase, originX,
                      baseY, pending1, null, null);
            } else {
              shape =
                  createItemShape(dimensions, columnCount, i, negTotals, negRun, negBase, originX,
                      baseY, pending1, null, null);
            }
            this.canvas.layerH.shapes.set(i, shape);
          }
        }
        // Added from the last column to the first.
        for (i = columnCount - 1; i >= 0; --i) {
          if (this.options.getSeriesType(i) == 4
              && this.canvas.layerH.shapes.get(i) != null) {
            this.canvas.layerH.add((ChartElement) this.canvas.layerH.shapes.get(i));
          }
        }
        for (i = 0; i < pending1.size(); i++) {
          this.shapes.add((HitTarget) pending1.get(i));
        }
        // Clearing the totals and running arrays before the type-8 group keeps its sums
        // independent of the type-4 heights.
        ObjectList pending2 = new ObjectList(ChartPiece.class);
        for (i = 0; i < this.initialized; i++) {
          posTotals.setValue(i, 0);
          negTotals.setValue(i, 0);
          posRun.set(i, 0);
          posBase.set(i, 0);
          negRun.set(i, 0);
          negBase.set(i, 0);
        }
        for (i = 0; i < columnCount; i++) {
          if (this.options.getSeriesType(i) == 8) {
            boolean positive = this.settings.getCategory(i) >= 0;
            ChartItem shape;
            if (positive) {
              shape =
                  createItemShape(dimensions, columnCount, i, posTotals, posRun, posBase, originX,
                      baseY, pending2, null, null);
            } else {
              shape =
                  createItemShape(dimensions, columnCount, i, negTotals, negRun, negBase, originX,
                      baseY, pending2, null, null);
            }
            this.canvas.layerH.shapes.set(i, shape);
          }
        }
        for (i = columnCount - 1; i >= 0; --i) {
          if (this.options.getSeriesType(i) == 8
              && this.canvas.layerH.shapes.get(i) != null) {
            this.canvas.layerH.add((ChartElement) this.canvas.layerH.shapes.get(i));
          }
        }
        for (i = 0; i < pending2.size(); i++) {
          this.shapes.add((HitTarget) pending2.get(i));
        }
        ObjectList pending3 = new ObjectList(ChartPiece.class);
        for (i = 0; i < this.initialized; i++) {
          posTotals.setValue(i, 0);
          negTotals.setValue(i, 0);
          posRun.set(i, 0);
          posBase.set(i, 0);
          negRun.set(i, 0);
          negBase.set(i, 0);
        }
        // barList collects the bar labels of the type-1 columns in blocks of initialized entries
        // per column, the same layout as pendingB.
        ObjectList barList = new ObjectList(ChartElement.class);
        ChartLabel labelShape;
        for (i = 0; i < columnCount; i++) {
          if (this.options.getSeriesType(i) == 1) {
            boolean positive = this.settings.getCategory(i) >= 0;
            ChartItem shape;
            if (positive) {
              shape =
                  createItemShape(dimensions, columnCount, i, posTotals, posRun, posBase,
                      originX, baseY, pending3, null, barList);
            } else {
              shape =
                  createItemShape(dimensions, columnCount, i, negTotals, negRun, negBase,
                      originX, baseY, pending3, null, barList);
            }
            // Bars are added right away, in column order, unlike types 4 and 8, which are added in
            // reverse column order.
            if (shape != null) {
              this.canvas.layerH.add(shape);
            }
            this.canvas.layerH.shapes.set(i, shape);
          }
        }
        boolean showOutlines = this.options.showOutlines();
        if (this.increasing) {
          for (i = this.initialized - 1; i >= 0; --i) {
            int barPos = 0;
            for (j = 0; j < columnCount; j++) {
              if (this.options.getSeriesType(j) != 1)
                continue;
              if (this.canvas.layerH.shapes.get(j) != null) {
                labelShape = (ChartLabel) barList.get(barPos * this.initialized + i);
                if (labelShape != null) {
                  this.canvas.layerH.add(labelShape);
                  if (showOutlines && labelShape.isSelectable()) {
                    this.shapes.add(labelShape);
                  }
                }
                barPos++;
              }
            }
          }
        } else {
          for (i = 0; i < this.initialized; i++) {
            int barPos = 0;
            for (j = 0; j < columnCount; j++) {
              if (this.options.getSeriesType(j) != 1)
                continue;
              if (this.canvas.layerH.shapes.get(j) != null) {
                labelShape = (ChartLabel) barList.get(barPos * this.initialized + i);
                if (labelShape != null) {
                  this.canvas.layerH.add(labelShape);
                  if (showOutlines && labelShape.isSelectable()) {
                    this.shapes.add(labelShape);
                  }
                }
                barPos++;
              }
            }
          }
        }
        // Only the totals are cleared here; the remaining types get null for both running arrays.
        ObjectList pending4 = new ObjectList(ChartPiece.class);
        for (i = 0; i < this.initialized; i++) {
          posTotals.setValue(i, 0);
          negTotals.setValue(i, 0);
        }
        for (i = 0; i < columnCount; i++) {
          int seriesType = this.options.getSeriesType(i);
          if (seriesType == 1 || seriesType == 4 || seriesType == 8) {
            continue;
          }
          ChartItem shape;
          boolean positive = this.settings.getCategory(i) >= 0;
          if (positive) {
            shape =
                createItemShape(dimensions, columnCount, i, posTotals, null, null, originX,
                    baseY, pending4, null, null);
          } else {
            shape =
                createItemShape(dimensions, columnCount, i, negTotals, null, null, originX,
                    baseY, pending4, null, null);
          }
          if (shape != null) {
            this.canvas.layerH.add(shape);
          }
          this.canvas.layerH.shapes.set(i, shape);
        }
        for (i = 0; i < pending4.size(); i++) {
          this.shapes.add((HitTarget) pending4.get(i));
        }
      }
      // positiveCount + negativeCount equals columnCount only when every column has series type 1.
      // In that case all bars are laid out, and the last flag tells StackLayout whether both sides
      // are present. Otherwise, with bars on at most one side, layout still runs in stacked or
      // percent mode, in bar mode 2, or when there are fewer than two bars.
      if (this.needsStackLayout()) {
        if (columnCount == this.positiveCount + this.negativeCount
            && (this.options.isStackedMode() || this.options.isPercentMode() || this.options
                .getBarMode() == 2)) {
          StackLayout.layoutAll(this.settings, this.canvas.layerH, true,
              this.plotBounds.top, baseY, this.positiveCount > 0 && this.negativeCount > 0);
        } else if ((this.positiveCount <= 0 || this.negativeCount <= 0)
            && (this.options.isStackedMode() || this.options.isPercentMode()
                || this.positiveCount + this.negativeCount < 2 || this.options.getBarMode() == 2)) {
          StackLayout.layoutAll(this.settings, this.canvas.layerH, true,
              this.plotBounds.top, baseY, false);
        }
      }
      return;
    }
  }

  /**
   * Builds the series object for one column by walking its rows. On each pass it reads the next
   * value, turns it into heights through totals or the two running arrays, places it horizontally,
   * and creates one piece for the row according to the shape type. Pieces go into the returned
   * series. Pieces that are not hidden also go into pending when outlines are shown, and bar
   * labels go into shared when it is given. Returns null for shape types the final switch does not
   * handle.
   */
  protected ChartItem createItemShape(Dimensions dimensions, int columnCount, int index,
      DoubleArray totals, DoubleArray positiveStack, DoubleArray negativeStack, double originX,
      double baseY, ObjectList pending, IntList typeList, ObjectList shared) {

    int stackSize = this.options.stackDepth(columnCount);
    int stackSizeB = this.options.stackDepthB(columnCount);
    int stackSizeC = this.options.stackDepthC(columnCount);
    setSide(this.settings.getCategory(index));
    boolean positive = this.settings.getCategory(index) >= 0;
    boolean filled = this.options.showOutlines();
    // Pixel height of maxBound. Unstacked bars run from this height to the value's height, and
    // area outlines drop to it at gaps.
    double baseValue = scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary);
    ObjectList rects = new ObjectList(Rect.class);
    Rect prevRect = null;
    ObjectList labelPts = null;
    // The shape type drives three switches below: this one sets flags, the per-row one builds the
    // pieces, and the final one picks the series class.
    int shapeType = this.options.getShapeType(index);
    // bottomBase is passed to the bevel, arrow, range and pyramid bar shapes.
    boolean isBaseNotZero = this.options.hasBaseValue();
    double bottomBase = isBaseNotZero ? this.options.getBaseValue() : 0.0;
    boolean isLine = false;
    int stepB = 0;
    switch (shapeType) {
      case 0:
      case 10:
      case 20:
        isLine = true;
        break;
      case 1:
      case 41:
      case 202:
      case 242:
      case 244:
      case 246:
        // Counted once per column, before any row is read, so all rows of this column share one
        // barIndex.
        ++barIndex;
        break;
      case 2:
      case 12:
      case 22:
        isLine = true;
        break;
      case 11:
      case 21:
      case 51:
      case 61:
      case 212:
      case 222:
      case 252:
      case 254:
      case 256:
      case 262:
      case 264:
      case 266:
        // In layoutMode 3 these types use the per-sign stacking branches below instead of the
        // plain totals.
        if (layoutMode == 3) {
          stepB = 1;
        }
        break;
      default:
        break;
    }

    ChartStyle prevStyle = null;
    // slotCursor is the grouped-mode x cursor. The prev variables remember the last row that was
    // placed, and firstLeft and lastRight bound the hit ranges of line items.
    double slotCursor = 0;
    // Right end of the plot in pixels; only the first step segment in increasing mode uses it.
    double rightEdge = dimensions.width - this.plotBounds.right - this.topMargin - getEndOffset();
    double prevY = 0;
    boolean prevGap = true;
    boolean prevNaN = false;
    boolean lineBroken = false;
    double xValue = 0;
    double valuePos = 0;
    double prevX = 0;
    double prevPrevX = 0;
    double firstLeft = 0;
    double lastRight = 0;
    int rowIdx = -1;
    double centerShift = 0;
    // In grouped mode the cursor starts one unit per point count from the edge. When isStacked
    // holds, centerShift moves points and segments half a unit to the right.
    if (this.grouped) {
      slotCursor += this.unit * this.settings.getPointCount();
      if (isStacked()) {
        centerShift = this.unit / 2.;
      }
    } else {
      this.settings.getPointCount();
    }
    double basePos = 0;
    // Minimum pixel distance between a line point and the end of its whisker: one pixel more than
    // the option's minimum gap.
    double barMin = this.options.getMinGap() + 1.;

    PieceList items = new PieceList();

    int rowSpan;
    // Each pass handles one row. rowSpan scales the grouped x advance, and the loop runs until
    // getRowCount returns zero or less. rowIdx counts rows from 0 and indexes the per-row arrays.
    while ((rowSpan = this.settings.getRowCount()) > 0) {
      rowIdx++;
      // These are never changed inside the loop, so ErrorBarShape receives NaN for both in the
      // branch for types 11 and 21.
      double upperErr = Double.NaN;
      double lowerErr = Double.NaN;
      double value = this.settings.getScaledValue(index);
      // A row whose x value is NaN is skipped entirely. shared gets a null so that the row stride
      // stays aligned, rowIdx still advances, and continue skips the bookkeeping at the end of the
      // loop, so the next row links to the last row that was placed.
      if (!this.grouped) {
        xValue = this.settings.currentValue();
        if (Double.isNaN(xValue)) {
          if (shared != null) {
            shared.add(null);
          }
          continue;
        }
      }
      boolean breakLine = false;
      // A null value still produces a piece, which is hidden later. breakLine records that the
      // line must not bridge this gap, and the value is replaced by one end of the secondary range
      // so that scaling stays finite.
      boolean isNull = Double.isNaN(value);
      if (isNull) {
        if (!this.grouped && !this.settings.connectsNulls(index)) {
          breakLine = true;
        }
        if (this.increasingSecondary) {
          value = this.maxSecondary;
        } else {
          value = this.minSecondary;
        }
      }
      double barLength;
      // Per-sign stacking: the base is the sign's running total before this value and the top is
      // the total after it, with basePos and valuePos swapping roles when increasingSecondary is
      // set. Example, not increasing: a run of 5 and a value of 3 put the base at the height of 5
      // and the top at the height of 8, and the run becomes 8.
      if (this.options.isStackedMode() && stepB != 0) {
        if (!isNull) {
          if (value >= 0.0) {
            if (this.increasingSecondary) {
              valuePos = scaleValueVertical(this.maxSecondary, positiveStack.get(rowIdx), this.minSecondary);
            } else {
              basePos = scaleValueVertical(this.maxSecondary, positiveStack.get(rowIdx), this.minSecondary);
            }
            positiveStack.set(rowIdx, positiveStack.get(rowIdx) + value);
            value = positiveStack.get(rowIdx);
            if (this.increasingSecondary) {
              basePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
            } else {
              valuePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
            }
            barLength = valuePos - basePos;
          } else {
            if (this.increasingSecondary) {
              basePos = scaleValueVertical(this.maxSecondary, negativeStack.get(rowIdx), this.minSecondary);
            } else {
              valuePos = scaleValueVertical(this.maxSecondary, negativeStack.get(rowIdx), this.minSecondary);
            }
            negativeStack.set(rowIdx, negativeStack.get(rowIdx) + value);
            value = negativeStack.get(rowIdx);
            if (this.increasingSecondary) {
              valuePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
            } else {
              basePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
            }
            barLength = valuePos - basePos;
          }
        } else {
          // A null point sits at the positive running height with zero length, and the running
          // arrays stay unchanged.
          value = positiveStack.get(rowIdx);
          valuePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
          barLength = 0.0;
        }
      } else if (this.options.isStackedMode()) {
        valuePos = 0.0;
        if (this.increasingSecondary) {
          valuePos = scaleValueVertical(this.maxSecondary, totals.get(rowIdx), this.minSecondary);
        } else {
          // The base reads the running total, which is still zero for the first column.
          basePos = scaleValueVertical(this.maxSecondary, totals.get(rowIdx), this.minSecondary);
        }
        if (!isNull) {
          totals.set(rowIdx, totals.get(rowIdx) + value);
        }
        value = totals.get(rowIdx);
        if (this.increasingSecondary) {
          basePos = scaleValueVertical(this.maxSecondary, totals.get(rowIdx), this.minSecondary);
        } else {
          valuePos = scaleValueVertical(this.maxSecondary, totals.get(rowIdx), this.minSecondary);
        }
        barLength = valuePos - basePos;
      } else if (this.options.isPercentMode() && stepB != 0) {
        if (!isNull) {
          double total = this.settings.absoluteSumFiltered(positive ? 1 : -1, typeList, true);
          if (total == 0.0) {
            isNull = true;
          } else {
            value = value / total * 100.0;
          }
          if (value >= 0.0) {
            valuePos = 0.0;
            if (this.increasingSecondary) {
              valuePos = scaleValueVertical(this.maxSecondary, positiveStack.get(rowIdx), this.minSecondary);
            } else {
              basePos = scaleValueVertical(this.maxSecondary, positiveStack.get(rowIdx), this.minSecondary);
            }
            positiveStack.set(rowIdx, positiveStack.get(rowIdx) + value);
            value = positiveStack.get(rowIdx);
            // When nothing has stacked on the negative side of this row and this is the last
            // column of a side, the top is forced to 100, so the stack ends exactly at the full
            // height.
            if (negativeStack.get(rowIdx) == 0.0) {
              value = index != lastPositiveIndex && index != lastNegativeIndex ? value : 100.0;
            }
            if (this.increasingSecondary) {
              basePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
            } else {
              valuePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
            }
            barLength = valuePos - basePos;
          } else {
            if (this.increasingSecondary) {
              basePos = scaleValueVertical(this.maxSecondary, negativeStack.get(rowIdx), this.minSecondary);
            } else {
              valuePos = scaleValueVertical(this.maxSecondary, negativeStack.get(rowIdx), this.minSecondary);
            }
            negativeStack.set(rowIdx, negativeStack.get(rowIdx) + value);
            value = negativeStack.get(rowIdx);
            // This mirrors the positive case and closes the negative stack at -100.
            if (positiveStack.get(rowIdx) == 0.0) {
              value = index != lastPositiveIndex && index != lastNegativeIndex ? value : -100.0;
            }
            if (this.increasingSecondary) {
              valuePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
            } else {
              basePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
            }
            barLength = valuePos - basePos;
          }
        } else {
          value = positiveStack.get(rowIdx);
          valuePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
          barLength = 0.0;
        }
      } else if (this.options.isPercentMode()) {
        valuePos = 0.0;
        if (this.increasingSecondary) {
          valuePos = scaleValueVertical(this.maxSecondary, totals.get(rowIdx), this.minSecondary);
        } else {
          basePos = scaleValueVertical(this.maxSecondary, totals.get(rowIdx), this.minSecondary);
        }
        if (!isNull) {
          double total;
          if (layoutMode == 3) {
            total = this.settings.absoluteSumFiltered(positive ? 1 : -1, typeList, false);
          } else {
            total = this.settings.absoluteSum(positive ? 1 : -1);
          }
          if (total == 0.0) {
            isNull = true;
          } else {
            value = value / total * 100.0;
          }
          totals.set(rowIdx, totals.get(rowIdx) + value);
        }
        value = totals.get(rowIdx);
        // The last series of each side closes the stack at exactly 100 percent
        if ((index == lastPositiveIndex || index == lastNegativeIndex) && this.minSecondary == 0.0) {
          value = 100.0;
        }
        if (this.increasingSecondary) {
          basePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
        } else {
          valuePos = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
        }
        barLength = valuePos - basePos;
      } else {
        // Unstacked case: the length and the top are both the value's own height above baseY.
        barLength = scaleValueVertical(this.maxSecondary, value, this.minSecondary);
        valuePos = barLength;
      }
      // Negative heights are clamped to the baseline.
      double span = OZ.max(barLength, 0.0);
      valuePos = OZ.max(valuePos, 0.0);
      double xPos;
      // Grouped x comes from slotCursor, counted back from dataMax when increasing is set. Stacked
      // pieces cover the whole rowSpan, and lastRight records their far edge. Example, not
      // increasing, with unit 20 and one point: rows of span 1 land at 20, 40 and 60.
      if (this.grouped) {
        if (this.increasing) {
          xPos = this.dataMax - slotCursor;
          if (rowIdx == 0) {
            firstLeft = xPos;
          }
          if (isStacked()) {
            xPos -= this.unit * rowSpan;
            lastRight = xPos;
          } else {
            lastRight = xPos;
          }
        } else {
          xPos = slotCursor;
          if (rowIdx == 0) {
            firstLeft = xPos;
          }
          if (isStacked()) {
            lastRight = xPos + this.unit * rowSpan;
          } else {
            lastRight = xPos;
          }
        }
        slotCursor += this.unit * rowSpan;
      } else {
        // Non-grouped x is the scaled x value, clamped at 0.
        xPos = OZ.max(scaleValue(this.dataMax, xValue, this.dataMin), 0.0);
        if (rowIdx == 0) {
          firstLeft = xPos;
        }
        lastRight = xPos;
      }
      switch (shapeType) {
        // Each line piece is a segment from the previous row's point to this one. rects collects
        // only the segments that the polyline draws; hidden null segments are not added to it, so
        // a line that connects nulls simply skips that row.
        case 0:
        case 2:
        case 5:
        case 10:
        case 12:
        case 15:
        case 20:
        case 22:
        case 25: {
          Rect rect;
          if (!this.options.isStackedMode() && !this.options.isPercentMode()) {
            if (!this.grouped && !breakLine) {
              if (!isNull) {
                // After a break the line restarts with a zero-length segment at the new point.
                // After a connected null it continues from the end of the last segment drawn.
                if (lineBroken) {
                  rect = new Rect(originX + xPos, baseY - span, originX + xPos, baseY - span);
                } else if (prevNaN && rects.length() > 0) {
                  rect = new Rect(((Rect) rects.get(rects.length() - 1)).right,
                      ((Rect) rects.get(rects.length() - 1)).bottom, originX + xPos, baseY - span);
                } else {
                  rect = new Rect(originX + prevX, baseY - prevY, originX + xPos, baseY - span);
                }
                rects.append(new Rect(rect));
                lineBroken = false;
              } else {
                rect = new Rect(originX + prevX, baseY - prevY, originX + xPos, baseY - span);
              }
            } else if (isNull) {
              rect = new Rect(centerShift + (originX + prevX), baseY - prevY,
                  centerShift + (originX + xPos), baseY - valuePos);
              lineBroken = true;
            } else if (prevNaN) {
              rect = new Rect(centerShift + (originX + xPos), baseY - valuePos,
                  centerShift + (originX + xPos), baseY - valuePos);
              rects.append(new Rect(rect));
            } else {
              rect = new Rect(centerShift + (originX + prevX), baseY - prevY,
                  centerShift + (originX + xPos), baseY - valuePos);
              rects.append(new Rect(rect));
            }
          } else {
            rect = new Rect(centerShift + (originX + prevX), baseY - prevY,
                centerShift + (originX + xPos), baseY - valuePos);
            rects.append(new Rect(rect));
          }
          ChartStyle style = createStyle(index, value);
          double upper = this.settings.highAt(index);
          double upperY;
          // A positive high offset gives a whisker end at value + upper, kept at least barMin away
          // from the point. With span 50 and barMin 3, a computed 52 becomes 53 when
          // increasingSecondary is false; when it is true, the end is capped at 47.
          if (!Double.isNaN(upper) && !(upper <= 0.0)) {
            double pos = OZ.max(scaleValueVertical(this.maxSecondary, value + upper, this.minSecondary), 0.0);
            double limit;
            if (this.increasingSecondary) {
              limit = OZ.min(pos, span - barMin);
            } else {
              limit = OZ.max(pos, span + barMin);
            }
            upperY = baseY - limit;
          } else {
            upperY = Double.NaN;
          }
          double lower = this.settings.lowAt(index);
          double lowerY;
          // The low whisker mirrors the high one, using value - lower and the opposite clamp.
          if (!Double.isNaN(lower) && !(lower <= 0.0)) {
            double pos = OZ.max(scaleValueVertical(this.maxSecondary, value - lower, this.minSecondary), 0.0);
            double limit;
            if (this.increasingSecondary) {
              limit = OZ.max(pos, span + barMin);
            } else {
              limit = OZ.min(pos, span - barMin);
            }
            lowerY = baseY - limit;
          } else {
            lowerY = Double.NaN;
          }
          GuideLines point = new GuideLines(index, rect, upperY, lowerY, baseY,
              this.options.getSeriesColor(index), this.options, style, this.options.getStroke(1));
          point.setConnected(isLine);
          point.updatePosition();
          items.add(point);
          // Null points stay in items but are hidden and are never added to pending.
          if (isNull) {
            point.setVisible(false);
            break;
          }
          if (filled) {
            pending.append(point);
          }
          break;
        }
        case 1:
        case 41:
        case 202:
        case 242:
        case 244:
        case 246: {
          // length is the drawn bar height. top and height are measured from baseValue, and below
          // marks bars that end under it.
          double length = OZ.min(span, valuePos);
          double top = valuePos > baseValue ? baseY - valuePos : baseY - baseValue;
          double height = Math.abs(valuePos - baseValue);
          boolean below = valuePos < baseValue;
          Rect rect;
          int strokeKind;
          // With several stacked columns, bar mode 1 puts them side by side by barIndex; any other
          // mode stacks them per sign.
          if (stackSize > 1) {
            if (this.options.getBarMode() == 1) {
              if (this.grouped) {
                // Grouped side-by-side widths: fullWidth shares the unit, minus the gaps, among
                // stackSize bars, and a narrower slot option widens the gap so the bars still
                // spread over the unit. Example: unit 60, range 10, scale 0.5, two bars: fullWidth
                // is 22.5, and slot 30 puts the bars at 5..27.5 and 32.5..55. Slot 20 gives a gap
                // of 13.3 and bars at 6.7..26.7 and 33.3..53.3.
                double fullWidth = (this.unit - this.range
                    + this.scale * this.range) / stackSize
                    - this.scale * this.range;
                double barWidth = OZ.max(OZ.min(fullWidth, this.options.getBarSlot()), 0.0);
                double gap;
                if (barWidth == fullWidth) {
                  gap = this.range;
                } else {
                  gap = (this.unit - barWidth * stackSize)
                      / ((stackSize - 1) * this.scale + 1.0);
                }
                // For the special five-part combination, bars start at the slot's left edge.
                // Otherwise they move left by half a unit only when isStacked is false.
                if (this.options.isSpecialMode() && this.options.getLineMode() == 2
                    && this.options.getChartType() == 9 && this.options.getBarMode() == 1
                    && this.options.stackDepth(this.settings.getColumnCount()) > 1) {
                  centerShift = 0.0;
                } else if (!isStacked()) {
                  centerShift = this.unit / 2.0;
                } else {
                  centerShift = 0.0;
                }
                rect = new Rect(
                    originX + xPos + (barWidth + this.scale * gap) * barIndex + gap / 2.0
                        - centerShift, top,
                    originX + xPos + (barWidth + this.scale * gap) * barIndex + gap / 2.0
                        + barWidth - centerShift, top + height);
              } else {
                // Non-grouped: each bar takes one slot, shifted left by offset2 as set in the
                // constructor.
                rect = new Rect(originX + xPos - offset2 + this.options.getBarSlot() * barIndex, top,
                    originX + xPos - offset2 + this.options.getBarSlot() * (barIndex + 1),
                    top + height);
              }
              strokeKind = 1;
            } else {
              // Stacks per sign directly on the running arrays, the same way as the value
              // computation above. below is set from the sign and increasingSecondary, and it
              // later drives setFlipped and the tip choice.
              if (!isNull) {
                if (value >= 0.0) {
                  if (this.increasingSecondary) {
                    valuePos = scaleValueVertical(this.maxSecondary, positiveStack.get(rowIdx), this.minSecondary);
                  } else {
                    basePos = scaleValueVertical(this.maxSecondary, positiveStack.get(rowIdx), this.minSecondary);
                  }
                  positiveStack.set(rowIdx, positiveStack.get(rowIdx) + value);
                  if (this.increasingSecondary) {
                    basePos = scaleValueVertical(this.maxSecondary, positiveStack.get(rowIdx), this.minSecondary);
                  } else {
                    valuePos = scaleValueVertical(this.maxSecondary, positiveStack.get(rowIdx), this.minSecondary);
                  }
                  length = valuePos - basePos;
                  below = this.increasingSecondary;
                } else {
                  if (this.increasingSecondary) {
                    basePos = scaleValueVertical(this.maxSecondary, negativeStack.get(rowIdx), this.minSecondary);
                  } else {
                    valuePos = scaleValueVertical(this.maxSecondary, negativeStack.get(rowIdx), this.minSecondary);
                  }
                  negativeStack.set(rowIdx, negativeStack.get(rowIdx) + value);
                  if (this.increasingSecondary) {
                    valuePos = scaleValueVertical(this.maxSecondary, negativeStack.get(rowIdx), this.minSecondary);
                  } else {
                    basePos = scaleValueVertical(this.maxSecondary, negativeStack.get(rowIdx), this.minSecondary);
                  }
                  length = valuePos - basePos;
                  below = !this.increasingSecondary;
                }
              } else {
                length = 0.0;
                valuePos = 0.0;
              }
              if (this.grouped) {
                if (!isStacked()) {
                  centerShift = this.unit / 2.0;
                } else {
                  centerShift = 0.0;
                }
                // Bars of both signs split the unit in two, positive first, using the same width
                // and gap rule as above with two bars.
                if (positiveCount > 0 && negativeCount > 0) {
                  double fullWidth = (this.unit - this.range
                      + this.scale * this.range) / 2.0
                      - this.scale * this.range;
                  double barWidth = OZ.max(OZ.min(fullWidth, this.options.getBarSlot()), 0.0);
                  double gap;
                  if (barWidth == fullWidth) {
                    gap = this.range;
                  } else {
                    gap = (this.unit - barWidth * 2.0) / (this.scale + 1.0);
                  }
                  rect = new Rect(
                      originX + xPos + (barWidth + this.scale * gap) * (positive ? 0 : 1)
                          + gap / 2.0 - centerShift,
                      baseY - valuePos,
                      originX + xPos + (barWidth + this.scale * gap) * (positive ? 0 : 1)
                          + gap / 2.0 + barWidth - centerShift,
                      baseY - valuePos + length);
                } else {
                  // One bar per slot, centred in the unit minus the range.
                  double barWidth = OZ.max(
                      OZ.min(this.unit - this.range, this.options.getBarSlot()), 0.0);
                  rect = new Rect(
                      originX + xPos + this.range / 2.0
                          + (this.unit - this.range - barWidth) / 2.0 - centerShift,
                      baseY - valuePos,
                      originX + xPos + this.range / 2.0
                          + (this.unit - this.range + barWidth) / 2.0 - centerShift,
                      baseY - valuePos + length);
                }
              } else {
                double barWidth = OZ.max(this.options.getBarSlot(), 0.0);
                if (positiveCount > 0 && negativeCount > 0) {
                  // Mixed signs outside grouping use offset2, which the constructor sets to a full
                  // slot here. The positive bar lies left of x and the negative one right of it
                  // when increasing is false; increasing swaps them.
                  rect = new Rect(
                      originX + xPos - offset2
                          + barWidth * (this.increasing ? 1 - (positive ? 0 : 1) : positive ? 0 : 1),
                      baseY - valuePos,
                      originX + xPos - offset2
                          + barWidth * (this.increasing ? 1 - (positive ? 0 : 1) + 1
                              : (positive ? 0 : 1) + 1),
                      baseY - valuePos + length);
                } else {
                  rect = new Rect(centerShift + (originX + xPos - barWidth / 2.0), baseY - valuePos,
                      centerShift + (originX + xPos + barWidth / 2.0), baseY - valuePos + length);
                }
              }
              strokeKind = 3;
            }
          } else {
            // A bar of a single column is centred on x; when grouped it is at most unit minus
            // range wide.
            double barWidth = OZ.max(this.grouped
                ? OZ.min(this.unit - this.range, this.options.getBarSlot())
                : this.options.getBarSlot(), 0.0);
            rect = new Rect(centerShift + (originX + xPos - barWidth / 2.0), top,
                centerShift + (originX + xPos + barWidth / 2.0), top + height);
            strokeKind = 1;
          }
          double tipStart = Double.NaN;
          double tipEnd = Double.NaN;
          // Range and pyramid bars get a tip that runs across the bar's width. below chooses
          // whether it goes from 0 to the width or the reverse.
          switch (shapeType) {
            case 244:
            case 246:
              if (below) {
                tipStart = 0.0;
                tipEnd = rect.getWidth();
                break;
              }
              tipStart = rect.getWidth();
              tipEnd = 0.0;
              break;
            default:
              break;
          }
          ChartStyle style = createStyle(index, value);
          double upper = this.settings.highAt(index);
          double upperY;
          // Bar whiskers are clamped against the bar length itself, without barMin.
          if (!Double.isNaN(upper) && !(upper <= 0.0)) {
            double pos = OZ.max(scaleValueVertical(this.maxSecondary, value + upper, this.minSecondary), 0.0);
            double limit;
            if (this.increasingSecondary) {
              limit = OZ.min(pos, length);
            } else {
              limit = OZ.max(pos, length);
            }
            upperY = baseY - limit;
          } else {
            upperY = Double.NaN;
          }
          double lower = this.settings.lowAt(index);
          double lowerY;
          if (!Double.isNaN(lower) && !(lower <= 0.0)) {
            double pos = OZ.max(scaleValueVertical(this.maxSecondary, value - lower, this.minSecondary), 0.0);
            double limit;
            if (this.increasingSecondary) {
              limit = OZ.max(pos, length);
            } else {
              limit = OZ.min(pos, length);
            }
            lowerY = baseY - limit;
          } else {
            lowerY = Double.NaN;
          }
          ChartLabel bar = null;
          switch (shapeType) {
            // usesSeriesColors decides whether the colour and colour index come from the column
            // index or from the row index.
            case 1:
              bar = new ErrorBarShape(index, rect, upperY, lowerY,
                  this.options.getSeriesColor(usesSeriesColors(columnCount) ? index : rowIdx),
                  usesSeriesColors(columnCount) ? index : rowIdx, this.options, style,
                  this.options.getStroke(strokeKind));
              break;
            case 41:
              bar = new BevelBarShape(index, rect, bottomBase,
                  this.options.getSeriesColor(usesSeriesColors(columnCount) ? index : rowIdx),
                  usesSeriesColors(columnCount) ? index : rowIdx, this.options, style,
                  this.options.getStroke(strokeKind));
              break;
            case 202:
              bar = new ChartRect(index, rect,
                  this.options.getSeriesColor(usesSeriesColors(columnCount) ? index : rowIdx),
                  usesSeriesColors(columnCount) ? index : rowIdx, this.options, style,
                  this.options.getStroke(strokeKind));
              break;
            case 242:
              bar = new ArrowShape(index, rect, bottomBase,
                  this.options.getSeriesColor(usesSeriesColors(columnCount) ? index : rowIdx),
                  this.options, style, this.options.getStroke(strokeKind));
              break;
            case 244:
              bar = new RangeBar(index, rect, bottomBase,
                  this.options.getSeriesColor(usesSeriesColors(columnCount) ? index : rowIdx),
                  this.options, tipStart, tipEnd, style, this.options.getStroke(strokeKind));
              break;
            case 246:
              bar = new PyramidBarShape(index, rect, bottomBase,
                  this.options.getSeriesColor(usesSeriesColors(columnCount) ? index : rowIdx),
                  this.options, tipStart, tipEnd, style, this.options.getStroke(strokeKind));
              break;
            default:
              break;
          }
          // Added before visibility is decided, so a hidden null bar still holds its row's place
          // in shared.
          if (shared != null) {
            shared.add(bar);
          }
          bar.setFlipped(below);
          items.add(bar);
          if (isNull) {
            bar.setVisible(false);
            break;
          }
          if (filled) {
            pending.append(bar);
          }
          break;
        }
        case 4:
        case 14:
        case 24: {
          // Area outline points are collected across all rows and become the polygon in the final
          // switch.
          if (labelPts == null) {
            labelPts = new ObjectList(Point2.class);
          }
          Point2 point;
          // With several area columns in bar mode 2, values stack per sign on the running arrays
          // before the point is placed; a null point sits on the baseline.
          if (stackSizeB > 1 && this.options.getBarMode() == 2) {
            if (!isNull) {
              if (value >= 0.0) {
                positiveStack.set(rowIdx, positiveStack.get(rowIdx) + value);
                valuePos = scaleValueVertical(this.maxSecondary, positiveStack.get(rowIdx), this.minSecondary);
              } else {
                negativeStack.set(rowIdx, negativeStack.get(rowIdx) + value);
                valuePos = scaleValueVertical(this.maxSecondary, negativeStack.get(rowIdx), this.minSecondary);
              }
            } else {
              valuePos = 0.0;
            }
            point = new Point2(centerShift + (originX + xPos), baseY - valuePos);
            // Outside grouping, null rows add no outline points, so the outline bridges them. In
            // grouped unstacked mode the outline drops to the baseline under the last point and
            // then to the null point's position.
            if (isNull && (!this.grouped
                || !this.options.isStackedMode() && !this.options.isPercentMode())) {
              if (this.grouped) {
                if (!prevGap) {
                  labelPts.add(new Point2(((Point2) labelPts.get(labelPts.size() - 1)).x,
                      baseY - baseValue));
                }
                labelPts.add(new Point2(point));
              }
            } else {
              // The first real point is preceded by a baseline point directly below it. After a
              // gap in grouped unstacked mode, the outline rises from the baseline again.
              if (labelPts.size() == 0) {
                labelPts.add(new Point2(centerShift + (originX + xPos), baseY - baseValue));
              } else if (prevGap && this.grouped && !this.options.isStackedMode()
                  && !this.options.isPercentMode()) {
                labelPts.add(new Point2(point.x, baseY - baseValue));
              }
              labelPts.add(new Point2(point));
            }
          } else {
            point = new Point2(centerShift + (originX + xPos), baseY - valuePos);
            if (isNull && (!this.grouped
                || !this.options.isStackedMode() && !this.options.isPercentMode())) {
              if (this.grouped) {
                if (!prevGap) {
                  labelPts.add(new Point2(((Point2) labelPts.get(labelPts.size() - 1)).x,
                      baseY - baseValue));
                }
                labelPts.add(new Point2(point));
              }
            } else {
              if (labelPts.size() == 0) {
                labelPts.add(new Point2(centerShift + (originX + xPos), baseY - baseValue));
              } else if (prevGap && this.grouped && !this.options.isStackedMode()
                  && !this.options.isPercentMode()) {
                labelPts.add(new Point2(point.x, baseY - baseValue));
              }
              labelPts.add(new Point2(point));
            }
          }
          ChartStyle style = createStyle(index, value);
          // EdgeMarker is the per-row hit piece of the area; it is hidden for null rows.
          EdgeMarker areaPoint = new EdgeMarker(index, point, baseY,
              this.options.getSeriesColor(index), this.options, style, this.options.getStroke(1));
          areaPoint.setConnected(false);
          areaPoint.updatePosition();
          items.add(areaPoint);
          if (isNull) {
            areaPoint.setVisible(false);
          } else if (filled) {
            pending.append(areaPoint);
          }
          // Tells the next row whether this one was null.
          prevGap = isNull;
          break;
        }
        case 8: {
          if (labelPts == null) {
            labelPts = new ObjectList(Point2.class);
          }
          // Step series stack per sign only when there are several step columns and bar mode 2 is
          // active.
          if (stackSizeC > 1 && this.options.getBarMode() == 2) {
            if (!isNull) {
              if (value >= 0.0) {
                positiveStack.set(rowIdx, positiveStack.get(rowIdx) + value);
                valuePos = scaleValueVertical(this.maxSecondary, positiveStack.get(rowIdx), this.minSecondary);
              } else {
                negativeStack.set(rowIdx, negativeStack.get(rowIdx) + value);
                valuePos = scaleValueVertical(this.maxSecondary, negativeStack.get(rowIdx), this.minSecondary);
              }
            } else {
              valuePos = 0.0;
            }
          }
          // Step outline: each value changes height halfway between two categories
          if (this.increasing) {
            // Increasing mode mirrors the outline: it starts at this row's x and closes at
            // originX.
            if (rowIdx == 0) {
              labelPts.add(new Point2(centerShift + originX + xPos, baseY));
              labelPts.add(new Point2(centerShift + originX + xPos, baseY - valuePos));
            } else if (rowIdx == this.initialized - 1) {
              labelPts.add(new Point2(centerShift + (originX + xPos + (prevX - xPos) / 2.0),
                  baseY - prevY));
              labelPts.add(new Point2(centerShift + (originX + xPos + (prevX - xPos) / 2.0),
                  baseY - valuePos));
              labelPts.add(new Point2(centerShift + originX, baseY - valuePos));
              labelPts.add(new Point2(centerShift + originX, baseY));
            } else {
              labelPts.add(new Point2(centerShift + (originX + xPos + (prevX - xPos) / 2.0),
                  baseY - prevY));
              labelPts.add(new Point2(centerShift + (originX + xPos + (prevX - xPos) / 2.0),
                  baseY - valuePos));
            }
          } else if (rowIdx == 0) {
            labelPts.add(new Point2(centerShift + originX, baseY));
            labelPts.add(new Point2(centerShift + originX, baseY - valuePos));
          } else if (rowIdx == this.initialized - 1) {
            labelPts.add(new Point2(centerShift + (originX + (prevX + xPos) / 2.0), baseY - prevY));
            labelPts.add(new Point2(centerShift + (originX + (prevX + xPos) / 2.0),
                baseY - valuePos));
            labelPts.add(new Point2(centerShift + originX + xPos, baseY - valuePos));
            labelPts.add(new Point2(centerShift + originX + xPos, baseY));
          } else {
            labelPts.add(new Point2(centerShift + (originX + (prevX + xPos) / 2.0), baseY - prevY));
            labelPts.add(new Point2(centerShift + (originX + (prevX + xPos) / 2.0),
                baseY - valuePos));
          }
          ChartStyle style = createStyle(index, value);
          // Each row builds the hit rectangle of the previous row, because that row's right edge
          // is only known now. The rectangle uses prevStyle and is hidden when that row was null.
          // In the same example, row 1 emits 0..20 for row 0, row 2 emits 20..60 for row 1, and
          // the last row adds 60..80 for itself.
          ChartRect segment = null;
          if (this.increasing) {
            if (rowIdx == 1) {
              // In increasing mode the first segment reaches rightEdge.
              segment = new ChartRect(index,
                  new Rect(rightEdge - (prevX - xPos) / 2.0, baseY - prevY, rightEdge, baseY),
                  this.options.getSeriesColor(index), rowIdx - 1, this.options, prevStyle,
                  this.options.getStroke(3));
            } else if (rowIdx > 1) {
              segment = new ChartRect(index,
                  new Rect(originX + xPos + (prevPrevX - prevX), baseY - prevY,
                      originX + xPos + (prevX - xPos), baseY),
                  this.options.getSeriesColor(index), rowIdx - 1, this.options, prevStyle,
                  this.options.getStroke(3));
            }
            if (segment != null) {
              segment.setConnected(false);
              segment.updatePosition();
              items.add(segment);
              if (prevNaN) {
                segment.setVisible(false);
              } else if (filled) {
                pending.append(segment);
              }
            }
            if (rowIdx == this.initialized - 1) {
              ChartRect lastSegment = new ChartRect(index,
                  new Rect(centerShift + (originX + xPos + (prevX - xPos) / 2.0), baseY - valuePos,
                      centerShift + originX - (prevX - xPos) / 2.0, baseY),
                  this.options.getSeriesColor(index), rowIdx, this.options, style,
                  this.options.getStroke(3));
              lastSegment.setConnected(false);
              lastSegment.updatePosition();
              items.add(lastSegment);
              if (isNull) {
                lastSegment.setVisible(false);
              } else if (filled) {
                pending.append(lastSegment);
              }
            }
          } else {
            if (rowIdx == 1) {
              segment = new ChartRect(index,
                  new Rect(originX, baseY - prevY, originX + (prevX + xPos) / 2.0, baseY),
                  this.options.getSeriesColor(index), rowIdx - 1, this.options, prevStyle,
                  this.options.getStroke(3));
            } else if (rowIdx > 1) {
              segment = new ChartRect(index,
                  new Rect(originX + (prevX + prevPrevX) / 2.0, baseY - prevY,
                      originX + (prevX + xPos) / 2.0, baseY),
                  this.options.getSeriesColor(index), rowIdx - 1, this.options, prevStyle,
                  this.options.getStroke(3));
            }
            if (segment != null) {
              segment.setConnected(false);
              segment.updatePosition();
              items.add(segment);
              if (prevNaN) {
                segment.setVisible(false);
              } else if (filled) {
                pending.append(segment);
              }
            }
            if (rowIdx == this.initialized - 1) {
              ChartRect lastSegment = new ChartRect(index,
                  new Rect(centerShift + (originX + (prevX + xPos) / 2.0), baseY - valuePos,
                      centerShift + originX + xPos, baseY),
                  this.options.getSeriesColor(index), rowIdx, this.options, style,
                  this.options.getStroke(3));
              lastSegment.setConnected(false);
              lastSegment.updatePosition();
              items.add(lastSegment);
              if (isNull) {
                lastSegment.setVisible(false);
              } else if (filled) {
                pending.append(lastSegment);
              }
            }
          }
          // Kept for the next row's segment.
          prevStyle = style;
          break;
        }
        case 11:
        case 21:
        case 51:
        case 61:
        case 212:
        case 222:
        case 252:
        case 262: {
          // Bars whose height was already set by the per-sign or totals branches above. Their
          // placement follows the same grouped and non-grouped rules as the stacked branch of the
          // bar case, without further stacking.
          double length = OZ.min(span, valuePos);
          Rect rect;
          if (this.grouped) {
            if (!isStacked()) {
              centerShift = this.unit / 2.0;
            } else {
              centerShift = 0.0;
            }
            if (positiveCount > 0 && negativeCount > 0) {
              double fullWidth = (this.unit - this.range
                  + this.scale * this.range) / 2.0 - this.scale * this.range;
              double barWidth = OZ.max(OZ.min(fullWidth, this.options.getBarSlot()), 0.0);
              double gap;
              if (barWidth == fullWidth) {
                gap = this.range;
              } else {
                gap = (this.unit - barWidth * 2.0) / (this.scale + 1.0);
              }
              rect = new Rect(
                  originX + xPos + (barWidth + this.scale * gap) * (positive ? 0 : 1)
                      + gap / 2.0 - centerShift,
                  baseY - valuePos,
                  originX + xPos + (barWidth + this.scale * gap) * (positive ? 0 : 1)
                      + gap / 2.0 + barWidth - centerShift,
                  baseY - valuePos + length);
            } else {
              double barWidth = OZ.max(
                  OZ.min(this.unit - this.range, this.options.getBarSlot()), 0.0);
              rect = new Rect(
                  originX + xPos + this.range / 2.0
                      + (this.unit - this.range - barWidth) / 2.0 - centerShift,
                  baseY - valuePos,
                  originX + xPos + this.range / 2.0
                      + (this.unit - this.range + barWidth) / 2.0 - centerShift,
                  baseY - valuePos + length);
            }
          } else {
            OZ.max(this.options.getBarSlot(), 0.0);
            if (positiveCount > 0 && negativeCount > 0) {
              rect = new Rect(
                  originX + xPos - offset2 + this.options.getBarSlot()
                      * (this.increasing ? 1 - (positive ? 0 : 1) : positive ? 0 : 1),
                  baseY - valuePos,
                  originX + xPos - offset2 + this.options.getBarSlot()
                      * (this.increasing ? 1 - (positive ? 0 : 1) + 1 : (positive ? 0 : 1) + 1),
                  baseY - valuePos + length);
            } else {
              rect = new Rect(centerShift + (originX + xPos - this.options.getBarSlot() / 2.0),
                  baseY - valuePos,
                  centerShift + (originX + xPos + this.options.getBarSlot() / 2.0),
                  baseY - valuePos + length);
            }
          }
          ChartStyle style = createStyle(index, value);
          ChartLabel bar = null;
          switch (shapeType) {
            case 11:
            case 21:
              bar = new ErrorBarShape(index, rect, upperErr, lowerErr,
                  this.options.getSeriesColor(usesSeriesColors(columnCount) ? index : rowIdx),
                  usesSeriesColors(columnCount) ? index : rowIdx, this.options, style,
                  this.options.getStroke(3));
              break;
            case 51:
            case 61:
              bar = new BevelBarShape(index, rect, bottomBase,
                  this.options.getSeriesColor(usesSeriesColors(columnCount) ? index : rowIdx),
                  usesSeriesColors(columnCount) ? index : rowIdx, this.options, style,
                  this.options.getStroke(3));
              break;
            case 212:
            case 222:
              bar = new ChartRect(index, rect,
                  this.options.getSeriesColor(usesSeriesColors(columnCount) ? index : rowIdx),
                  usesSeriesColors(columnCount) ? index : rowIdx, this.options, style,
                  this.options.getStroke(3));
              break;
            case 252:
            case 262:
              bar = new ArrowShape(index, rect, bottomBase,
                  this.options.getSeriesColor(usesSeriesColors(columnCount) ? index : rowIdx),
                  this.options, style, this.options.getStroke(3));
              break;
            default:
              break;
          }
          if (shared != null) {
            shared.add(bar);
          }
          // Unlike the bar case, flipping is not set here; the position is updated instead.
          bar.updatePosition();
          items.add(bar);
          if (isNull) {
            bar.setVisible(false);
          } else if (filled) {
            pending.append(bar);
          }
          // Connector line from the previous bar's end to this bar's start
          if ((!isNull || !prevNaN) && this.options.showConnectors() && prevRect != null
              && (shapeType == 11 || shapeType == 21 || shapeType == 212 || shapeType == 222)) {
            // The endpoints follow the drawing directions. With neither axis increasing, the line
            // runs from the previous bar's right edge at its top to this bar's left edge at its
            // top. It is drawn unless both bars are null.
            double fromX = this.increasing ? prevRect.left : prevRect.right;
            double fromY = this.increasingSecondary ? prevRect.bottom : prevRect.top;
            double toX = this.increasing ? rect.right : rect.left;
            double toY = this.increasingSecondary ? rect.bottom : rect.top;
            this.canvas.layerI.add(new RectangleShape(new Rect(fromX, fromY, toX, toY),
                this.options.getConnectorColor(), this.options.getConnectorWidth(),
                this.options.getConnectorDash(), this.options.getConnectorAlpha(), this.options));
          }
          // prevRect changes only in this case, so connectors link consecutive bars of these
          // types.
          prevRect = rect;
          break;
        }
        default:
          break;
      }
      // Only rows with a finite x get here, so the prev values describe the last row that was
      // placed.
      prevPrevX = prevX;
      prevX = xPos;
      prevY = valuePos;
      prevNaN = isNull;
    }
    // Line items share the horizontal hit range with their neighbours
    if (isLine) {
      ObjectList itemList = items.getItems();
      int count = itemList.length();
      // Item k's hit range runs from the midpoint with its left neighbour's centre to the midpoint
      // with its right neighbour's centre; the two ends use firstLeft and lastRight. Example:
      // centres at 100, 140 and 200 give the middle item the range 120..170.
      for (int k = 0; k < count; k++) {
        ChartLabel label = (ChartLabel) itemList.get(k);
        if (k == 0) {
          label.hitRange.start = originX + firstLeft;
        } else {
          label.hitRange.start =
              (label.hitRange.center + ((ChartLabel) itemList.get(k - 1)).hitRange.center) / 2.0;
        }
        if (k == count - 1) {
          label.hitRange.end = originX + lastRight;
        } else {
          label.hitRange.end =
              (label.hitRange.center + ((ChartLabel) itemList.get(k + 1)).hitRange.center) / 2.0;
        }
      }
    }
    switch (shapeType) {
      case 0:
      case 5:
      case 10:
      case 15:
      case 20:
      case 25:
        return new PolylineSeries(index, rects, this.options.getSeriesColor(index), this.options, items,
            this.settings.getTooltip(index));
      case 1:
      case 11:
      case 21:
        // The last argument of each bar series is true exactly when no shared list was passed.
        return new BarSeries(index, this.options.getSeriesColor(index), this.options, items,
            this.settings.getTooltip(index), shared == null);
      case 2:
      case 12:
      case 22:
        return new PointSeries(index, this.options.getSeriesColor(index), this.options, items,
            this.settings.getTooltip(index));
      case 4:
      case 14:
      case 24: {
        // Close the area outline back to the baseline
        if (labelPts.size() != 0) {
          // The closing point takes the last point's x at the height of the first outline point.
          labelPts.push(new Point2(((Point2) labelPts.elementAt(labelPts.size() - 1)).x,
              ((Point2) labelPts.elementAt(0)).y));
        }
        int pointCount = labelPts.size();
        return new LineSeries(index, new Polygon(labelPts, pointCount),
            this.options.getSeriesColor(index), this.options, items,
            this.settings.getTooltip(index));
      }
      case 8: {
        // Step outlines are used exactly as the rows built them, with no closing point added.
        int pointCount = labelPts.size();
        return new LineSeries(index, new Polygon(labelPts, pointCount),
            this.options.getSeriesColor(index), this.options, items,
            this.settings.getTooltip(index));
      }
      case 41:
      case 51:
      case 61:
        return new StackedColumnShape(index, this.options.getSeriesColor(index), this.options, items,
            this.settings.getTooltip(index), shared == null);
      case 202:
      case 212:
      case 222:
        return new StackedBarShape(index, this.options.getSeriesColor(index), this.options, items,
            this.settings.getTooltip(index), shared == null);
      case 242:
      case 252:
      case 262:
        return new DefaultBarShape(index, this.options.getSeriesColor(index), this.options, items,
            this.settings.getTooltip(index), shared == null);
      case 244:
      case 254:
      case 264:
        return new ConePiece3D(index, this.options.getSeriesColor(index), this.options, items,
            this.settings.getTooltip(index), shared == null);
      case 246:
      case 256:
      case 266:
        return new OffsetBarSeries(index, this.options.getSeriesColor(index), this.options, items,
            this.settings.getTooltip(index), shared == null);
      default:
        // drawOverlay checks for null before adding a column's series.
        return null;
    }
  }

  @Override
  protected double getStartOffset() {
    // offset2 widens both insets, so bars shifted by it stay inside the plot.
    return this.options.getLeadingInset() + this.offset2;
  }

  @Override
  protected double getEndOffset() {
    return this.options.getTrailingInset() + this.offset2;
  }

  @Override
  protected IntList getStackTypes() {
    // Returns the series type of each column when stacking applies, which is layoutMode 3, or a
    // stack depth above 1 in stacked, percent or bar mode 2. Returns null otherwise, and also when
    // there are no columns.
    int columnCount = this.settings.getColumnCount();
    if (columnCount < 1) {
      return null;
    } else {
      int j;
      if (this.layoutMode == 3) {
        IntList typeList = new IntList();
        for (j = 0; j < columnCount; j++) {
          typeList.add(this.options.getSeriesType(j));
        }
        return typeList;
      } else {
        int stackSize = this.options.stackDepth(columnCount);
        int stackSizeB = this.options.stackDepthB(columnCount);
        int stackSizeC = this.options.stackDepthC(columnCount);
        if (stackSize > 1 || stackSizeB > 1 || stackSizeC > 1) {
          if (this.options.isStackedMode() || this.options.isPercentMode()
              || this.options.getBarMode() == 2) {
            IntList typeList = new IntList();
            for (j = 0; j < columnCount; j++) {
              typeList.add(this.options.getSeriesType(j));
            }
            return typeList;
          }
        }
        return null;
      }
    }
  }

  @Override
  protected void layoutSlots(Dimensions dimensions) {
    // For the special combination there is one slot per row. Horizontal charts split span evenly;
    // others split the vertical space left after bounds, margins, span and both offsets. Example:
    // span 300 with 6 rows gives unit 50 and dataMax 300.
    if (this.options.isSpecialMode() && this.options.getLineMode() == 2
        && this.options.getChartType() == 9 && this.options.getBarMode() == 1
        && this.options.stackDepth(this.settings.getColumnCount()) > 1) {
      int stacks = this.getSlotDivisor();
      // At least one slot, so the division never uses zero.
      int count = stacks > 0 ? stacks : 1;
      if (this.horizontal) {
        this.unit = this.span / count;
      } else {
        double remaining =
            dimensions.height - this.plotBounds.top - this.plotBounds.bottom - this.bottomMargin
                - this.topMargin - this.span - this.getStartOffset() - this.getEndOffset();
        this.unit = remaining / count;
      }
      this.dataMax = this.unit * count;
    } else {
      // Every other combination uses the inherited tick layout.
      super.layoutTicks(dimensions);
    }
  }

  @Override
  protected int getSlotDivisor() {
    if (this.options.isSpecialMode() && this.options.getLineMode() == 2
        && this.options.getChartType() == 9 && this.options.getBarMode() == 1
        && this.options.stackDepth(this.settings.getColumnCount()) > 1) {
      // For the same special combination, the divisor is the row count.
      return initialized;
    } else {
      return super.getSlotDivisor();
    }
  }
}
