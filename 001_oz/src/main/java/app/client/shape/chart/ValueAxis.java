/*
 * Lays out a chart's value axis. It sets the tick unit and span, reserves room for titles and
 * labels, and finds how much width each side of the plot needs. layoutAxis drives the whole pass:
 * it reads the insets, sizes the ticks, measures titles and labels on each side, shrinks or widens
 * the left side to fit, and then lays out the labels and the vertical side axes. Text is measured
 * by copying a label shape from options, giving it text and a width or height, and calling
 * getOffset, then reading back its size. The results go into shared fields such as extent, extra,
 * leftExtent, rightExtent, leftBase, rightBase and offset, which later steps subtract from the
 * canvas size. The scaleValue methods turn a data value into a distance along the primary or
 * secondary axis, linearly or by log10. The fitting loops call them over and over while they grow
 * a width one unit at a time.
 */
package app.client.shape.chart;

import app.core.OZ;
import oz.client.Dimensions;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;
import game.client.util.CalendarEngine;
import game.client.util.TextSettings;

/**
 * Extends ChartPainter. Most of the fields it reads (unit, steps, span, dataMin, dataMax,
 * dataSpan, the secondary-axis fields and plotBounds) come from the parent. Its methods only give
 * correct sizes when layoutAxis calls them in its fixed order.
 */
public class ValueAxis extends ChartPainter {
   /**
    * Space added to each slot. span is (gap + pad) * count - pad, so pad falls between adjacent
    * slots but not after the last one.
    */
   protected double pad = 5.0;
   /**
    * How far value labels reach past the span, as the largest value found by layoutValueLabels.
    * layoutAxis makes rightExtent at least this large.
    */
   protected double offset = 0.0D;
   protected double range;
   /**
    * Container scale value per unit of range. It is set once in the constructor.
    */
   protected double scale;
   /**
    * Height of the second label row when labels alternate between two rows. layoutLabels resets it
    * to zero and adds it into extent.
    */
   protected double extra = 0.0D;

   public ValueAxis(BaseCanvas canvas, TextSettings settings, ChartContainer container, ChartLayers layers, ShapeList shapes) {
      super(canvas, settings, container, layers, shapes);
      this.range = container.getRangeValue();
      // A zero range would make the division infinite or NaN, so the scale is forced to zero
      // instead.
      if (this.range == 0.0D) {
         this.scale = 0.0D;
      } else {
         this.scale = container.getScaleValue() / this.range;
      }

   }

   /** Both value sides carry series, each with its own scale. */
   protected boolean hasDualAxis() {
      return this.settings.hasCategory(1) && this.settings.hasCategory(-1);
   }

   /**
    * Horizontal axes always count as enabled. Vertical ones count only for the option codes listed
    * below, and any other code returns false.
    */
   protected boolean isAxisEnabled() {
      if (this.horizontal) {
         return true;
      } else {
         int code = this.options.getOptionCode();
         return code == 71 || code == 272 || code == 274 || code == 276 || code == 40 || code == 44 || code == 471 || code == 472 || code == 474 || code == 476 || code == 440 || code == 444;
      }
   }

   /**
    * Sizes the ticks when the axis has grouped, per-category labels. Stacked charts use one step
    * per initialized slot, and others use one fewer, because the points sit on the tick lines.
    * Both counts are floored at 1 so the division never uses zero. Example: initialized = 5, not
    * stacked, horizontal, span 200 gives 4 steps, unit 50 and dataMax 200.
    */
   protected void layoutTicks(Dimensions dims) {
      int steps;
      if (this.isStacked()) {
         steps = this.initialized > 0?this.initialized:1;
      } else {
         steps = this.initialized - 1 > 0?this.initialized - 1:1;
      }

      // A horizontal axis runs its ticks along span. A vertical one divides the plot width left
      // after the insets, the side label extents, the margins and span.
      if (this.horizontal) {
         this.unit = this.span / (double)steps;
      } else {
         // Plot width is the canvas width minus the plotBounds, the side label extents, the margins
         // and span, plus widthOffset.
         this.unit = (dims.width - this.plotBounds.right - this.plotBounds.left - this.leftExtent - this.rightExtent - this.getLeftMargin() - this.getRightMargin() - this.span + this.widthOffset) / (double)steps;
      }

      // dataMax becomes the full tick length in pixels, not a data value, so scaleValue's log
      // range then depends on this pixel length.
      this.dataMax = this.unit * (double)steps;
   }

   /**
    * Works like layoutTicks, but divides by the steps count already held in the field and leaves
    * dataMax as it is. layoutAxis calls it again after the label widths change, so unit matches
    * the final plot width.
    */
   protected void computeStep(Dimensions dims) {
      if (this.horizontal) {
         this.unit = this.span / (double)this.steps;
      } else {
         this.unit = (dims.width - this.plotBounds.right - this.plotBounds.left - this.leftExtent - this.rightExtent - this.getLeftMargin() - this.getRightMargin() - this.span + this.widthOffset) / (double)this.steps;
      }

   }

   /**
    * Lays out the vertical axis for series on side 1 only when such series exist. The height
    * passed is the canvas height minus the insets and minus span plus extent, which is the room
    * the value axis itself takes.
    */
   protected void layoutLeftSide(Dimensions dims) {
      if (this.settings.hasCategory(1)) {
         double reserved = this.span + this.extent;
         this.layoutVertical(dims.height - this.plotBounds.bottom - this.plotBounds.top - reserved, false);
      }
   }

   /**
    * Mirrors layoutLeftSide for side -1. It passes true so layoutVertical handles the right-hand
    * axis.
    */
   protected void layoutRightSide(Dimensions dims) {
      if (this.settings.hasCategory(-1)) {
         double reserved = this.span + this.extent;
         this.layoutVertical(dims.height - this.plotBounds.bottom - this.plotBounds.top - reserved, true);
      }
   }

   /**
    * Returns the distance of value from the max end when the axis is increasing, or from the min
    * end otherwise. Linear example: increasing, max 100, value 60, dataSpan 20 per step, unit 30
    * gives diff 40 and 40 / 20 * 30 = 60. Log example: dataMin 1, dataMax 1000, unit * steps 300,
    * max 1000, value 10 gives (3 - 1) / 3 * 300 = 200. Values beyond the chosen end clamp to 0.
    */
   protected double scaleValue(double max, double value, double min) {
      double r;
      if (this.logPrimary) {
         // log10 is undefined for zero or negative input. Such values are pinned to the far end
         // when increasing, or to 0 otherwise.
         if (max <= 0.0D || value <= 0.0D || min <= 0.0D) {
            return this.increasing?this.unit * (double)this.steps:0.0D;
         }

         double diff = this.increasing?Math.log10(max) - Math.log10(value):Math.log10(value) - Math.log10(min);
         if (diff < 0.0D) {
            return 0.0D;
         }

         // The log range comes from the dataMin and dataMax fields, not from the max and min
         // arguments. Only the distance uses the arguments.
         double logRange = Math.log10(this.dataMax) - Math.log10(this.dataMin);
         if (logRange <= 0.0D) {
            return 0.0D;
         }

         // In log mode the whole tick length unit * steps is spread over the log range. In linear
         // mode a distance of one dataSpan equals one unit.
         r = diff / logRange * (this.unit * (double)this.steps);
      } else {
         double diff = this.increasing?max - value:value - min;
         if (this.dataSpan == 0.0D || diff < 0.0D) {
            return 0.0D;
         }

         r = diff / this.dataSpan * this.unit;
      }

      return r;
   }

   /**
    * Same mapping as scaleValue, except that it returns NaN when dataSpan is zero, even in log
    * mode, or when a log argument is zero or negative. Callers can then tell "no usable scale"
    * apart from a real distance of 0.
    */
   protected double scaleValueChecked(double max, double value, double min) {
      if (this.dataSpan == 0.0D) {
         return Double.NaN;
      } else {
         double r;
         if (this.logPrimary) {
            if (max <= 0.0D || value <= 0.0D || min <= 0.0D) {
               return Double.NaN;
            }

            double diff = this.increasing?Math.log10(max) - Math.log10(value):Math.log10(value) - Math.log10(min);
            if (diff < 0.0D) {
               return 0.0D;
            }

            double logRange = Math.log10(this.dataMax) - Math.log10(this.dataMin);
            if (logRange <= 0.0D) {
               return 0.0D;
            }

            r = diff / logRange * (this.unit * (double)this.steps);
         } else {
            double diff = this.increasing?max - value:value - min;
            if (this.dataSpan == 0.0D || diff < 0.0D) {
               return 0.0D;
            }

            r = diff / this.dataSpan * this.unit;
         }

         return r;
      }
   }

   /**
    * The scaleValue mapping for the secondary vertical axis. It uses logSecondary,
    * increasingSecondary, unitSecondary, stepsSecondary, spanSecondary and the secondary min and
    * max. The caption fitting in layoutLabels calls it to find where maxBound lands on a side
    * axis.
    */
   protected double scaleValueVertical(double max, double value, double min) {
      double r;
      if (this.logSecondary) {
         if (max <= 0.0D || value <= 0.0D || min <= 0.0D) {
            return this.increasingSecondary?this.unitSecondary * (double)this.stepsSecondary:0.0D;
         }

         double diff = this.increasingSecondary?Math.log10(max) - Math.log10(value):Math.log10(value) - Math.log10(min);
         if (diff < 0.0D) {
            return 0.0D;
         }

         double logRange = Math.log10(this.maxSecondary) - Math.log10(this.minSecondary);
         if (logRange <= 0.0D) {
            return 0.0D;
         }

         r = diff / logRange * (this.unitSecondary * (double)this.stepsSecondary);
      } else {
         double diff = this.increasingSecondary?max - value:value - min;
         if (this.spanSecondary == 0.0D || diff < 0.0D) {
            return 0.0D;
         }

         r = diff / this.spanSecondary * this.unitSecondary;
      }

      return r;
   }

   /**
    * Secondary-axis version of scaleValueChecked. It gives NaN for a zero spanSecondary or a
    * non-positive log argument, and otherwise the same result as scaleValueVertical.
    */
   protected double scaleValueVerticalChecked(double max, double value, double min) {
      if (this.spanSecondary == 0.0D) {
         return Double.NaN;
      } else {
         double r;
         if (this.logSecondary) {
            if (max <= 0.0D || value <= 0.0D || min <= 0.0D) {
               return Double.NaN;
            }

            double diff = this.increasingSecondary?Math.log10(max) - Math.log10(value):Math.log10(value) - Math.log10(min);
            if (diff < 0.0D) {
               return 0.0D;
            }

            double logRange = Math.log10(this.maxSecondary) - Math.log10(this.minSecondary);
            if (logRange <= 0.0D) {
               return 0.0D;
            }

            r = diff / logRange * (this.unitSecondary * (double)this.stepsSecondary);
         } else {
            double diff = this.increasingSecondary?max - value:value - min;
            if (this.spanSecondary == 0.0D || diff < 0.0D) {
               return 0.0D;
            }

            r = diff / this.spanSecondary * this.unitSecondary;
         }

         return r;
      }
   }

   /**
    * Sets extent, the room the value labels need across the axis. Horizontal axes hand off to
    * layoutLabelRun. Vertical axes first decide whether labels alternate between two rows, then
    * measure every labelled step and put the first of each pair into extra. Last, it may replace
    * extent with widths fitted to the side axes, and it adds the title height.
    */
   protected void layoutLabels(Dimensions dims) {
      this.extra = 0.0D;
      if (this.horizontal) {
         if (!this.options.isXLabelsEnabled()) {
            this.extent = 2.0D;
         } else {
            int rowCount = this.settings.getColumnCount();
            if (rowCount > 0) {
               // Splits the plot width into 3 * count - 1 gaps, so each column gets three gaps
               // with no trailing gap. Example: a plot width of 580 with 10 columns gives a gap of
               // 580 / 29 = 20.
               this.layoutLabelRun(dims, (dims.width - this.plotBounds.right - this.plotBounds.left - this.leftExtent - this.rightExtent - this.getLeftMargin() - this.getRightMargin() - this.span + this.widthOffset) / (double)(3 * rowCount - 1));
            }
         }
      } else if (!this.options.isYLabelsEnabled()) {
         this.extent = 2.0D;
      } else {
         // 2 is the smallest extent, used even when no label is measured.
         this.extent = 2.0D;
         ChartTextShape shapeText = ((ChartTextShape)this.options.labels.get(6)).copy();
         if (this.options.isYLabelsRotated()) {
            shapeText.setRotation(45);
         }

         int interval = this.options.getInterval();
         boolean doubled = this.options.isDoubled();
         // labels alternate between two rows only when they do not fit side by side
         if (doubled) {
            // doubled only stays true if some label turns out wider than its slot. While the check
            // runs, doubled is false, so every slot width here uses a factor of 1.
            doubled = false;
            fitCheck:
            {
               if (this.grouped) {
                  if (this.settings.getDefaultCount() == 1) {
                     this.settings.resetTo(0);
                     if (this.settings.isSupported()) {
                        this.settings.getPointCount();
                        double width;
                        do {
                           int index;
                           // A count of zero or less ends the check with doubled still false, so a
                           // series that fits, or has no values, keeps labels on one row.
                           if ((index = this.settings.getValueCount(interval)) <= 0) {
                              break fitCheck;
                           }

                           width = this.unit * (doubled?2:1) * this.settings.scaleIndex(index);
                           shapeText.setText(this.settings.getFirstLine());
                           shapeText.getOffset(this.renderContext, 51);
                        } while (!(width < shapeText.getWidth()));

                        doubled = true;
                     }
                  }
               } else if (this.options.getAxisType() == 3) {
                  if (shapeText.getDataType().equals("STRING")) {
                     shapeText.setFormat("d_yyyy-MM-dd");
                  }

                  CalendarEngine calendar = new CalendarEngine(this.options.locale);
                  // The calendar starts at dataMin read as a millisecond time, and each labelled
                  // step moves it on by interval date units.
                  calendar.setTime((long)this.dataMin);
                  int next = interval;

                  for (int step = 0; step <= this.steps; ++step) {
                     // Labels fall on step 0 and then on every interval-th step. next starts at
                     // interval and only grows after a labelled nonzero step. Example: interval 3
                     // and 10 steps label steps 0, 3, 6 and 9.
                     if (step == 0 || step == next) {
                        double width = this.unit * interval * (doubled?2:1);
                        shapeText.setText(OZ.doubleToString(calendar.getTimestamp()));
                        shapeText.getOffset(this.renderContext, 51);
                        if (width < shapeText.getWidth()) {
                           doubled = true;
                           break;
                        }

                        calendar.add((int)this.options.getDateUnit(), interval);
                        if (step != 0) {
                           next += interval;
                        }
                     }
                  }
               } else if (this.logPrimary) {
                  // One label per power of ten, from ceil(log10 dataMin) up to floor(log10
                  // dataMax). Example: dataMin 3 and dataMax 5000 give decades 3 - 1 = 2, so
                  // labels 10, 100 and 1000, each with unit * steps / 2 of width.
                  double decades = Math.floor(Math.log10(this.dataMax)) - Math.ceil(Math.log10(this.dataMin));
                  double decadeWidth = this.unit * this.steps;
                  if (decades != 0.0D) {
                     decadeWidth /= decades;
                  }

                  for (int decade = 0; decade <= decades; ++decade) {
                     double width = decadeWidth * (doubled?2:1);
                     shapeText.setText(OZ.doubleToString(Math.pow(10.0D, Math.ceil(Math.log10(this.dataMin)) + decade)));
                     shapeText.getOffset(this.renderContext, 51);
                     if (width < shapeText.getWidth()) {
                        doubled = true;
                        break;
                     }
                  }
               } else {
                  int next = interval;

                  for (int step = 0; step <= this.steps; ++step) {
                     if (step == 0 || step == next) {
                        double width = this.unit * interval * (doubled?2:1);
                        // dataSpan is the value step between ticks, so step n is labelled dataMin
                        // + n * dataSpan. Example: dataMin 0 and dataSpan 20 label step 3 as 60.
                        shapeText.setText(OZ.doubleToString(this.dataSpan * step + this.dataMin));
                        shapeText.getOffset(this.renderContext, 51);
                        if (width < shapeText.getWidth()) {
                           doubled = true;
                           break;
                        }

                        if (step != 0) {
                           next += interval;
                        }
                     }
                  }
               }
            }

            // Clears the size the fit check left on the shared shape copy before the measuring
            // passes give it new widths.
            shapeText.setWidth(0.0D);
            shapeText.setHeight(0.0D);
         }

         if (this.options.isLabelsWide() && !this.options.isYLabelsRotated()) {
            shapeText.setAutoWrap(true);
         }

         // alternate flips on each measured label. When labels are doubled, labels 1, 3, 5 and so
         // on raise extra and the others raise the main row height, so the two rows are sized
         // apart.
         int alternate = 0;
         if (this.grouped) {
            this.extent = 0.0D;
            int seriesCount = this.settings.getDefaultCount();

            // Series that are not supported record a width of 0 in the value array. That array is
            // only written when there are several series, and layoutValueLabels also writes it.
            for (int series = 0; series < seriesCount; ++series) {
               this.settings.resetTo(series);
               if (!this.settings.isSupported()) {
                  if (seriesCount > 1) {
                     this.settings.getValueArray().set(series, 0.0D);
                  }
               } else {
                  this.settings.getPointCount();
                  double height = 2.0D;

                  int index;
                  while ((index = this.settings.getValueCount(interval)) > 0) {
                     shapeText.setWidth(this.unit * (doubled?2:1) * this.settings.scaleIndex(index));
                     shapeText.setText(this.settings.getFirstLine());
                     shapeText.getOffset(this.renderContext, 51);
                     if (doubled && alternate == 0) {
                        this.extra = OZ.maxDouble(this.extra, shapeText.getHeight());
                     } else {
                        height = OZ.maxDouble(height, shapeText.getHeight());
                     }

                     alternate = alternate == 0?1:0;
                  }

                  // Each series adds its own row height plus extra. extent is the sum over series,
                  // not the largest.
                  double total = height + this.extra;
                  if (seriesCount > 1) {
                     this.settings.getValueArray().set(series, total);
                  }

                  this.extent += total;
               }
            }

            // Returns settings to series 0, because the loop left it on the last series.
            this.settings.resetTo(0);
         } else if (this.options.getAxisType() == 3) {
            if (shapeText.getDataType().equals("STRING")) {
               shapeText.setFormat("d_yyyy-MM-dd");
            }

            CalendarEngine calendar = new CalendarEngine(this.options.locale);
            calendar.setTime((long)this.dataMin);
            int next = interval;

            for (int step = 0; step <= this.steps; ++step) {
               if (step == 0 || step == next) {
                  shapeText.setWidth(this.unit * interval * (doubled?2:1));
                  shapeText.setText(OZ.doubleToString(calendar.getTimestamp()));
                  shapeText.getOffset(this.renderContext, 51);
                  if (doubled && alternate == 0) {
                     this.extra = OZ.maxDouble(this.extra, shapeText.getHeight());
                  } else {
                     this.extent = OZ.maxDouble(this.extent, shapeText.getHeight());
                  }

                  calendar.add((int)this.options.getDateUnit(), interval);
                  if (step != 0) {
                     next += interval;
                  }

                  alternate = alternate == 0?1:0;
               }
            }

            // The alternate row's height sits on top of the main row.
            this.extent += this.extra;
         } else {
            if (this.logPrimary) {
               double decades = Math.floor(Math.log10(this.dataMax)) - Math.ceil(Math.log10(this.dataMin));
               double decadeWidth = this.unit * this.steps;
               if (decades != 0.0D) {
                  decadeWidth /= decades;
               }

               for (int decade = 0; decade <= decades; ++decade) {
                  shapeText.setWidth(decadeWidth * (doubled?2:1));
                  shapeText.setText(OZ.doubleToString(Math.pow(10.0D, Math.ceil(Math.log10(this.dataMin)) + decade)));
                  shapeText.getOffset(this.renderContext, 51);
                  if (doubled && alternate == 0) {
                     this.extra = OZ.maxDouble(this.extra, shapeText.getHeight());
                  } else {
                     this.extent = OZ.maxDouble(this.extent, shapeText.getHeight());
                  }

                  alternate = alternate == 0?1:0;
               }
            } else {
               int next = interval;

               for (int step = 0; step <= this.steps; ++step) {
                  if (step == 0 || step == next) {
                     shapeText.setWidth(this.unit * interval * (doubled?2:1));
                     shapeText.setText(OZ.doubleToString(this.dataSpan * step + this.dataMin));
                     shapeText.getOffset(this.renderContext, 51);
                     if (doubled && alternate == 0) {
                        this.extra = OZ.maxDouble(this.extra, shapeText.getHeight());
                     } else {
                        this.extent = OZ.maxDouble(this.extent, shapeText.getHeight());
                     }

                     if (step != 0) {
                        next += interval;
                     }

                     alternate = alternate == 0?1:0;
                  }
               }
            }

            this.extent += this.extra;
         }

         // With a caption and an axis that is not fixed, the label height can overlap the side
         // axes. For each side that has series, the reserved width grows from 0 one unit at a
         // time, re-laying out that vertical axis each time, until extent minus maxBound's scaled
         // position is no more than the width.
         if (!this.options.isFixed() && this.options.hasCaption()) {
            double leftWidth = 0.0D;
            double rightWidth = 0.0D;
            if (this.settings.hasCategory(1)) {
               leftWidth = this.extent;
               // setSide is called before and after each layoutVertical call so that the secondary
               // fields read by scaleValueVertical belong to this side.
               this.setSide(1);
               // A zero spanSecondary or a maxBound at the axis minimum gives no position to fit
               // against, so the side keeps the whole label extent.
               if (this.maxBound != this.minSecondary && this.spanSecondary != 0.0D) {
                  leftWidth = 0.0D;

                  // grow the reserved width one unit at a time until the labels fit
                  while (true) {
                     this.layoutVertical(dims.height - this.plotBounds.bottom - this.plotBounds.top - leftWidth, false);
                     this.setSide(1);
                     if (this.extent - this.scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary) - leftWidth <= 0.0D) {
                        break;
                     }

                     leftWidth += 1.0D;
                  }
               }
            }

            if (this.settings.hasCategory(-1)) {
               rightWidth = this.extent;
               this.setSide(-1);
               if (this.maxBound != this.minSecondary && this.spanSecondary != 0.0D) {
                  rightWidth = 0.0D;

                  while (true) {
                     this.layoutVertical(dims.height - this.plotBounds.bottom - this.plotBounds.top - rightWidth, true);
                     this.setSide(-1);
                     if (this.extent - this.scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary) - rightWidth <= 0.0D) {
                        break;
                     }

                     rightWidth += 1.0D;
                  }
               }
            }

            // savedExtent keeps the measured label extent. extent becomes the larger fitted side
            // width, plus the title height when shown. The return skips the default ending below,
            // which would overwrite savedExtent.
            this.savedExtent = this.extent;
            this.extent = OZ.maxDouble(leftWidth, rightWidth);
            if (this.options.isValueAxisVisible() && this.settings.getTitle().length() > 0) {
               this.extent += this.measureHeight(3, this.settings.getTitle());
            }
            return;
         }
      }

      this.savedExtent = this.extent;
      // The title height is added only when the value axis is visible and the title is not empty.
      if (this.options.isValueAxisVisible() && this.settings.getTitle().length() > 0) {
         this.extent += this.measureHeight(3, this.settings.getTitle());
      }

   }

   /**
    * Measures the height of the horizontal-axis column labels, series by series. Each column slot
    * is 3 * gap times the label interval and the row's unit count. The result is summed into
    * extent, and each series' total is stored in the bound array when there are several series.
    */
   protected void layoutLabelRun(Dimensions dims, double gap) {
      this.extent = 0.0D;
      ChartTextShape shapeText = ((ChartTextShape)this.options.labels.get(10)).copy();
      if (this.options.isLabelRotated()) {
         shapeText.setRotation(45);
      }

      double doubleGap = gap * 2.0D;
      int labelInterval = this.options.getLabelInterval();
      int seriesCount = this.settings.getDefaultSpan();
      boolean doubled = this.options.isDoubled();
      // With more than one series, labels never alternate rows.
      if (seriesCount > 1) {
         doubled = false;
      }

      if (doubled) {
         doubled = false;
         this.settings.setSpan(0);
         if (this.settings.isEnabled()) {
            int next = labelInterval;
            int rowCount = this.settings.getColumnCount();

            for (int row = 0; row < rowCount; ++row) {
               if (row == 0 || row == next) {
                  // extra is zero here because layoutLabels reset it, so the check uses single-row
                  // widths.
                  double width = (doubleGap + gap) * labelInterval * this.settings.getUnitFor(row) * (this.extra > 0.0D?2:1);
                  shapeText.setText(this.settings.getColumnName(row));
                  shapeText.getOffset(this.renderContext, 51);
                  if (width < shapeText.getWidth()) {
                     doubled = true;
                     break;
                  }

                  if (row != 0) {
                     next += labelInterval;
                  }
               }
            }
         }

         // Clears the size the fit check left on the shape copy before the measuring loop sets
         // each label's width.
         shapeText.setWidth(0.0D);
         shapeText.setHeight(0.0D);
      }

      if (this.options.isLabelRotatedWide() && !this.options.isLabelRotated()) {
         shapeText.setAutoWrap(true);
      }

      int interval = this.options.getLabelInterval();

      for (int series = 0; series < seriesCount; ++series) {
         this.settings.setSpan(series);
         if (!this.settings.isEnabled()) {
            if (seriesCount > 1) {
               this.settings.getBoundArray().set(series, 0.0D);
            }
         } else {
            double height = 2.0D;
            int next = interval;
            int rowCount = this.settings.getColumnCount();
            int alternate = 0;

            for (int row = 0; row < rowCount; ++row) {
               if (row == 0 || row == next) {
                  // Once extra holds a height, later labels get double the slot width, since in
                  // two rows each label only shares its row with every other label.
                  shapeText.setWidth((doubleGap + gap) * interval * this.settings.getUnitFor(row) * (this.extra > 0.0D?2:1));
                  shapeText.setText(this.settings.getColumnName(row));
                  shapeText.getOffset(this.renderContext, 51);
                  if (doubled && alternate == 0) {
                     this.extra = OZ.maxDouble(this.extra, shapeText.getHeight());
                  } else {
                     height = OZ.maxDouble(height, shapeText.getHeight());
                  }

                  alternate = alternate == 0?1:0;
                  if (row != 0) {
                     next += interval;
                  }
               }
            }

            double total = height + this.extra;
            if (seriesCount > 1) {
               this.settings.getBoundArray().set(series, total);
            }

            this.extent += total;
            // only the first series with values uses the configured label interval
            interval = 1;
         }
      }

      // Returns settings to span 0 after the loop moved it through each series.
      this.settings.setSpan(0);
   }

   /**
    * Sets the space kept above the plot for the side-axis titles. Title mode 2 starts with 5, and
    * other modes start with 0.
    */
   protected void layoutTitle() {
      if (this.options.getTitleMode() == 2) {
         this.titlePad = 5.0D;
      } else {
         this.titlePad = 0.0D;
      }

      if (this.options.isTitled()) {
         double height;
         if (this.settings.hasCategory(1) && this.settings.getXLabel().length() != 0) {
            height = this.measureHeight(4, this.settings.getXLabel());
            // The side-1 title may overlap half of span, so only what goes past span / 2 is kept,
            // floored at 0. This replaces the starting pad and does not take a maximum with it.
            // Example: height 16 and span 10 give 11.
            this.titlePad = height - this.span / 2.0D > 0.0D?height - this.span / 2.0D:0.0D;
         }

         if (this.settings.hasCategory(-1) && this.settings.getYLabel().length() != 0) {
            height = this.measureHeight(4, this.settings.getYLabel());
            // The side -1 title needs its full height, so it only raises the pad.
            this.titlePad = OZ.maxDouble(this.titlePad, height);
         }
      }

      // The pad is added to the top inset, which narrows the height every later vertical layout
      // uses.
      this.plotBounds.top += this.titlePad;
   }

   /**
    * Measures the widest side-1 tick label, plus 4 units of padding, into leftExtent. It keeps
    * that width in leftBase and then adds the footer title width. Labels use the secondary-axis
    * scale set by setSide(1), with one label per power of ten in log mode or one per stepCount
    * steps in linear mode.
    */
   protected void measureLeftLabels() {
      if (!this.settings.hasCategory(1)) {
         return;
      }

      this.setSide(1);
      if (!this.options.isLeftLabelsVisible()) {
         this.leftExtent = 2.0D;
      } else {
         this.leftExtent = 2.0D;
         ChartTextShape shapeText = ((ChartTextShape)this.options.labels.get(7)).copy();
         if (this.options.isLeftLabelsRotated()) {
            shapeText.setRotation(45);
         } else {
            shapeText.setAutoWrap(false);
         }

         if (this.logLeft) {
            double decades = Math.floor(Math.log10(this.maxSecondary)) - Math.ceil(Math.log10(this.minSecondary));
            double decadeHeight = this.unitSecondary * this.stepsSecondary;
            if (decades != 0.0D) {
               decadeHeight /= decades;
            }

            for (int decade = 0; decade <= decades; ++decade) {
               double value = Math.pow(10.0D, Math.ceil(Math.log10(this.minSecondary)) + decade);
               // A NaN value is measured as an empty string, so it only counts for the smallest
               // width.
               if (!Double.isNaN(value)) {
                  shapeText.setText(OZ.doubleToString(value));
               } else {
                  shapeText.setText("");
               }

               shapeText.setHeight(decadeHeight);
               shapeText.getOffset(this.renderContext, 51);
               double width = shapeText.getWidth() + 4.0D;
               this.leftExtent = OZ.maxDouble(this.leftExtent, width);
            }
         } else {
            int stepCount = this.options.getStepCount();
            int next = stepCount;

            for (int step = 0; step <= this.stepsSecondary; ++step) {
               if (step == 0 || step == next) {
                  double value = this.spanSecondary * step + this.minSecondary;
                  if (!Double.isNaN(value)) {
                     shapeText.setText(OZ.doubleToString(value));
                  } else {
                     shapeText.setText("");
                  }

                  // Each label's height is its slot of stepCount steps. A label taller than the
                  // slot can wrap, which changes its width.
                  shapeText.setHeight(this.unitSecondary * stepCount);
                  shapeText.getOffset(this.renderContext, 51);
                  double width = shapeText.getWidth() + 4.0D;
                  this.leftExtent = OZ.maxDouble(this.leftExtent, width);
                  if (step != 0) {
                     next += stepCount;
                  }
               }
            }
         }
      }

      // leftBase keeps the tick-label width alone. layoutAxis later uses it as the label part of
      // leftExtent.
      this.leftBase = this.leftExtent;
      if (this.options.isLeftTitleVisible() && this.settings.getFooter().length() > 0) {
         this.leftExtent += this.measureWidth(5, this.settings.getFooter());
      }

   }

   /**
    * Mirror of measureLeftLabels for side -1, using label shape 12 and the settings format string
    * as the title. Its results are rightExtent and rightBase.
    */
   protected void measureRightLabels() {
      if (!this.settings.hasCategory(-1)) {
         return;
      }

      this.setSide(-1);
      if (!this.options.isRightLabelsVisible()) {
         this.rightExtent = 2.0D;
      } else {
         this.rightExtent = 2.0D;
         ChartTextShape shapeText = ((ChartTextShape)this.options.labels.get(12)).copy();
         if (this.options.isRightLabelsRotated()) {
            shapeText.setRotation(45);
         } else {
            shapeText.setAutoWrap(false);
         }

         if (this.logRight) {
            double decades = Math.floor(Math.log10(this.maxSecondary)) - Math.ceil(Math.log10(this.minSecondary));
            double decadeHeight = this.unitSecondary * this.stepsSecondary;
            if (decades != 0.0D) {
               decadeHeight /= decades;
            }

            for (int decade = 0; decade <= decades; ++decade) {
               double value = Math.pow(10.0D, Math.ceil(Math.log10(this.minSecondary)) + decade);
               if (!Double.isNaN(value)) {
                  shapeText.setText(OZ.doubleToString(value));
               } else {
                  shapeText.setText("");
               }

               shapeText.setHeight(decadeHeight);
               shapeText.getOffset(this.renderContext, 51);
               double width = shapeText.getWidth() + 4.0D;
               this.rightExtent = OZ.maxDouble(this.rightExtent, width);
            }
         } else {
            int stepCount = this.options.getStepCount();
            int next = stepCount;

            for (int step = 0; step <= this.stepsSecondary; ++step) {
               if (step == 0 || step == next) {
                  double value = this.spanSecondary * step + this.minSecondary;
                  if (!Double.isNaN(value)) {
                     shapeText.setText(OZ.doubleToString(value));
                  } else {
                     shapeText.setText("");
                  }

                  shapeText.setHeight(this.unitSecondary * stepCount);
                  shapeText.getOffset(this.renderContext, 51);
                  double width = shapeText.getWidth() + 4.0D;
                  this.rightExtent = OZ.maxDouble(this.rightExtent, width);
                  if (step != 0) {
                     next += stepCount;
                  }
               }
            }
         }
      }

      // rightBase keeps the tick-label width before the title is added. getLabelExtent uses the
      // gap between rightExtent and rightBase.
      this.rightBase = this.rightExtent;
      if (this.options.isLeftTitleVisible() && this.settings.getFormat().length() > 0) {
         this.rightExtent += this.measureWidth(5, this.settings.getFormat());
      }

   }

   /** Clears the side label widths before they are measured again. */
   protected void measureLabelsAll() {
      this.leftExtent = 0.0D;
      this.rightExtent = 0.0D;
      this.leftBase = 0.0D;
      this.rightBase = 0.0D;
   }

   /** A mirrored value axis with no series of its own on the right repeats the left labels and title there. */
   protected void measureRightTitle() {
      if (this.options.isMirrorAxis() && !this.settings.hasCategory(-1)) {
         this.rightBase = this.leftBase;
         this.rightExtent = this.leftExtent;
      }
   }

   /** Widens the right side by what the note and the label overhang need beyond the right labels. */
   protected void layoutSpacing(Dimensions dims, boolean rightSide) {
      // getLabelExtent reads rightExtent and rightBase, so this must run after the right labels
      // are measured, as layoutAxis does.
      this.rightExtent += this.getLabelExtent();
   }

   /**
    * Runs the layout in order. It sizes the ticks along span when horizontal, then handles titles,
    * value-label overhang and side label widths, and raises the left side to the minimum width.
    * For a vertical non-grouped axis it fits the left labels to minBound. Last it lays out labels
    * and side axes and draws the top and bottom titles. Each step reads extents that earlier steps
    * set.
    */
   protected void layoutAxis(Dimensions dims, boolean rightSide) {
      this.plotBounds = this.options.getInsets();
      if (this.horizontal) {
         if (this.grouped) {
            // Example: gap 15, pad 5 and 4 initialized slots give span 20 * 4 - 5 = 75.
            this.span = (this.options.getGap() + this.pad) * this.initialized - this.pad;
            this.layoutTicks(dims);
         } else {
            this.computeScale();
            int tickCount;
            if (this.logPrimary) {
               // On a log axis, every minor (2 to 9) and major tick gets a slot. Example: dataMin
               // 3 and dataMax 500 give 7 minors below 10 (3 to 9), 1 + 8 for the decade at 10, 1
               // for 100, and 4 minors up to 500, for 21 in all.
               double decades = Math.floor(Math.log10(this.dataMax)) - Math.ceil(Math.log10(this.dataMin));
               double power = Math.pow(10.0D, Math.ceil(Math.log10(this.dataMin)) - 1.0D);
               int count = 0;

               for (int factor = 2; factor <= 9; ++factor) {
                  // Only the minors of the partial decade below the first power of ten that are
                  // not under dataMin are counted.
                  if (!(power * factor < this.dataMin)) {
                     ++count;
                  }
               }

               for (int decade = 0; decade <= decades; ++decade) {
                  power = Math.pow(10.0D, Math.ceil(Math.log10(this.dataMin)) + decade);
                  ++count;
                  // The last full decade counts only its major tick. Its minors are counted in the
                  // pass below, up to dataMax.
                  if (decade < decades) {
                     for (int factor = 2; factor <= 9; ++factor) {
                        ++count;
                     }
                  }
               }

               if (decades > 0.0D) {
                  for (int factor = 2; factor <= 9; ++factor) {
                     // power still holds the last decade's power of ten from the loop above.
                     if (!(power * factor > this.dataMax)) {
                        ++count;
                     }
                  }
               }

               tickCount = count;
            } else {
               tickCount = this.steps;
            }

            this.span = (this.options.getGap() + this.pad) * tickCount - this.pad;
            this.computeStep(dims);
         }
      }

      this.reserveTopTitle();
      this.layoutTitle();
      this.reserveBottomTitle();
      this.layoutValueLabels(dims);
      this.measureLabelsAll();
      this.measureLeftLabels();
      this.measureRightTitle();
      this.measureRightLabels();
      // rightExtent is at least offset, so value labels that reach past span still fit on the
      // right.
      this.rightExtent = OZ.maxDouble(this.rightExtent, this.offset);
      this.layoutSpacing(dims, rightSide);
      // Keeps the measured left label width before the minimum-width change below shifts leftBase.
      double savedLeftBase = this.leftBase;
      double minLeft = this.options.getBottomMargin();
      // If the left inset plus leftExtent is below the minimum, leftExtent is widened to reach it
      // and leftBase moves by the same amount. If that would leave a negative plot width, the
      // minimum is cut so the plot keeps exactly 2 units.
      if (this.plotBounds.left + this.leftExtent < minLeft) {
         if (dims.width - this.plotBounds.right - minLeft - this.rightExtent - this.getLeftMargin() - this.getRightMargin() - this.span + this.widthOffset < 0.0D) {
            minLeft = dims.width - this.plotBounds.right - 2.0D - this.rightExtent - this.getLeftMargin() - this.getRightMargin() - this.span + this.widthOffset;
         }

         this.leftBase += minLeft - this.plotBounds.left - this.leftExtent;
         this.leftExtent = minLeft - this.plotBounds.left;
      }

      if (!this.horizontal) {
         if (this.grouped) {
            this.layoutTicks(dims);
         } else {
            this.computeScale();
            // When minBound is not dataMin, the left labels only need to reach past where minBound
            // is drawn. The search starts at 0 and grows labelWidth one unit at a time. Each time
            // it recomputes unit from the width left over, until savedLeftBase minus minBound's
            // scaled distance is no more than labelWidth.
            if (!this.grouped && !this.options.isFixed() && this.options.hasAxis() && this.minBound != this.dataMin && this.dataSpan != 0.0D) {
               // savedLeftBase is added back because leftExtent already holds it and the loop
               // decides the label part again.
               double available = dims.width - this.plotBounds.right - this.plotBounds.left - this.getLeftMargin() - this.getRightMargin() - this.span - this.leftExtent + savedLeftBase - this.rightExtent + this.widthOffset;
               double labelWidth = 0.0D;

               // shrink the label area one unit at a time until it matches the scaled offset
               while (true) {
                  this.unit = (available - labelWidth) / this.steps;
                  if (savedLeftBase - this.scaleValue(this.dataMax, this.minBound, this.dataMin) - labelWidth <= 0.0D) {
                     this.leftExtent = labelWidth;
                     if (this.options.isLeftTitleVisible() && this.settings.getFooter().length() > 0) {
                        this.leftExtent += this.measureWidth(5, this.settings.getFooter());
                     }

                     double minLeftWidth = this.options.getBottomMargin();
                     if (this.plotBounds.left + this.leftExtent < minLeftWidth) {
                        if (dims.width - this.plotBounds.right - minLeftWidth - this.rightExtent - this.getLeftMargin() - this.getRightMargin() - this.span + this.widthOffset < 0.0D) {
                           minLeftWidth = dims.width - this.plotBounds.right - 2.0D - this.rightExtent - this.getLeftMargin() - this.getRightMargin() - this.span + this.widthOffset;
                        }

                        this.leftExtent = minLeftWidth - this.plotBounds.left;
                     }
                     break;
                  }

                  labelWidth += 1.0D;
               }
            }

            // Recomputes unit from the final extents, replacing the value the fitting loop left.
            this.computeStep(dims);
         }
      }

      this.layoutLabels(dims);
      this.layoutLeftSide(dims);
      this.layoutRightSide(dims);
      this.drawTopTitle(dims);
      this.drawBottomTitle(dims);
   }

   /**
    * Finds offset, how far the value labels reach past the end of span. Each label's width is
    * added to its position along the axis, and the part past span is kept as a maximum. Horizontal
    * axes measure the value labels. Vertical axes measure the column labels, which then run along
    * the same direction.
    */
   protected void layoutValueLabels(Dimensions dims) {
      if (this.horizontal) {
         if (!this.options.isYLabelsEnabled()) {
            return;
         }

         double letterHeight = 0.0D;
         if (!this.options.isYLabelsRotated()) {
            // An upright label also needs the height of one letter, measured with "A". Rotated
            // labels skip it.
            letterHeight = this.measureHeight(6, "A");
         }

         int interval = this.options.getInterval();
         ChartTextShape shapeText = ((ChartTextShape)this.options.labels.get(6)).copy();
         if (this.options.isYLabelsRotated()) {
            shapeText.setRotation(-45);
         } else if (this.options.isLabelsWide()) {
            shapeText.setAutoWrap(false);
         }

         if (this.grouped) {
            int seriesCount = this.settings.getDefaultCount();

            for (int series = 0; series < seriesCount; ++series) {
               this.settings.resetTo(series);
               if (!this.settings.isSupported()) {
                  if (seriesCount > 1) {
                     this.settings.getValueArray().set(series, 0.0D);
                  }
               } else {
                  this.settings.getPointCount();
                  double overhang = 0.0D;
                  double maxWidth = 0.0D;
                  double position = 0.0D;

                  int index;
                  while ((index = this.settings.getValueCount(interval)) > 0) {
                     int count = this.settings.scaleIndex(index);
                     shapeText.setText(this.settings.getFirstLine());
                     shapeText.setHeight(this.unit * count);
                     shapeText.getOffset(this.renderContext, 51);
                     double width = shapeText.getWidth();
                     maxWidth = OZ.maxDouble(maxWidth, width);
                     if (this.isStacked()) {
                        // Stacked labels are centred on their slot. Others are centred by (count -
                        // index) units. Either way the overhang is width - span + letterHeight +
                        // centre position.
                        overhang = OZ.maxDouble(width - this.span + letterHeight + (position + this.unit * count / 2.0D), overhang);
                     } else {
                        overhang = OZ.maxDouble(width - this.span + letterHeight + (position + this.unit * (count - index) / 2.0D), overhang);
                     }

                     position += this.unit * count;
                  }

                  if (seriesCount > 1) {
                     this.settings.getValueArray().set(series, maxWidth);
                  }

                  // A later series adds the width stored for the series before it, not a sum of
                  // all earlier series.
                  if (series > 0) {
                     overhang += this.settings.getValueArray().get(series - 1);
                  }

                  this.offset = OZ.maxDouble(this.offset, overhang);
               }
            }

            this.settings.resetTo(0);
         } else if (this.options.getAxisType() == 3) {
            if (shapeText.getDataType().equals("STRING")) {
               shapeText.setFormat("d_yyyy-MM-dd");
            }

            CalendarEngine calendar = new CalendarEngine(this.options.locale);
            calendar.setTime((long)this.dataMin);
            int next = interval;

            for (int step = 0; step <= this.steps; ++step) {
               if (step == 0 || step == next) {
                  double value = calendar.getTimestamp();
                  shapeText.setText(OZ.doubleToString(value));
                  shapeText.setHeight(this.unit * interval);
                  shapeText.getOffset(this.renderContext, 51);
                  // Example for these tick loops: label width 40, span 30, letterHeight 10 and a
                  // position of 50 give an overhang of 40 - 30 + 10 + 50 = 70.
                  this.offset = OZ.maxDouble(shapeText.getWidth() - this.span + letterHeight + this.scaleValue(this.dataMax, value, this.dataMin), this.offset);
                  calendar.add((int)this.options.getDateUnit(), interval);
                  if (step != 0) {
                     next += interval;
                  }
               }
            }
         } else if (this.logPrimary) {
            double decades = Math.floor(Math.log10(this.dataMax)) - Math.ceil(Math.log10(this.dataMin));
            double decadeWidth = this.unit * this.steps;
            if (decades != 0.0D) {
               decadeWidth /= decades;
            }

            for (int decade = 0; decade <= decades; ++decade) {
               shapeText.setText(OZ.doubleToString(Math.pow(10.0D, Math.ceil(Math.log10(this.dataMin)) + decade)));
               shapeText.setHeight(decadeWidth);
               shapeText.getOffset(this.renderContext, 51);
               this.offset = OZ.maxDouble(shapeText.getWidth() - this.span + letterHeight + decadeWidth * decade, this.offset);
            }
         } else {
            int next = interval;

            for (int step = 0; step <= this.steps; ++step) {
               if (step == 0 || step == next) {
                  shapeText.setText(OZ.doubleToString(this.dataSpan * step + this.dataMin));
                  shapeText.setHeight(this.unit * interval);
                  shapeText.getOffset(this.renderContext, 51);
                  this.offset = OZ.maxDouble(shapeText.getWidth() - this.span + letterHeight + this.unit * step, this.offset);
                  if (step != 0) {
                     next += interval;
                  }
               }
            }
         }
      } else if (this.isAxisEnabled() && this.options.isXLabelsEnabled()) {
         double gap = this.options.getGap();
         int labelInterval = this.options.getLabelInterval();
         if (this.settings.getColumnCount() <= 0) {
            return;
         }

         ChartTextShape shapeText = ((ChartTextShape)this.options.labels.get(10)).copy();
         if (this.options.isLabelRotated()) {
            shapeText.setRotation(-45);
         } else if (this.options.isLabelRotatedWide()) {
            shapeText.setAutoWrap(false);
         }

         int seriesCount = this.settings.getDefaultSpan();
         int rowSpan = 1;

         for (int series = 0; series < seriesCount; ++series) {
            this.settings.setSpan(series);
            if (!this.settings.isEnabled()) {
               if (seriesCount > 1) {
                  this.settings.getBoundArray().set(series, 0.0D);
               }
            } else {
               double overhang = 0.0D;
               double maxWidth = 0.0D;
               double position = 0.0D;
               int next = labelInterval;
               int rowCount = this.settings.getColumnCount();

               for (int row = 0; row < rowCount; ++row) {
                  if (row == 0 || row == next) {
                     rowSpan = this.settings.getUnitFor(row);
                     // Column names are read from the last to the first, so row 0 measures the
                     // last column.
                     shapeText.setText(this.settings.getColumnName(rowCount - row - 1));
                     shapeText.setHeight((gap + this.pad) * rowSpan * labelInterval);
                     shapeText.getOffset(this.renderContext, 51);
                     double width = shapeText.getWidth();
                     maxWidth = OZ.maxDouble(maxWidth, width);
                     // Multi-row labels are centred over their rowSpan slots, so half of the extra
                     // slots is added to the position.
                     overhang = OZ.maxDouble(width + position + (gap + this.pad) * (rowSpan - 1) / 2.0D - this.span, overhang);
                     if (row != 0) {
                        next += labelInterval;
                     }
                  }

                  // rows between labels reuse the span of the last labelled row
                  position += (gap + this.pad) * rowSpan;
               }

               if (seriesCount > 1) {
                  this.settings.getBoundArray().set(series, maxWidth);
               }

               if (series > 0) {
                  // As on the horizontal path, only the previous series' stored width is added to
                  // the overhang.
                  overhang += this.settings.getBoundArray().get(series - 1);
               }

               this.offset = OZ.maxDouble(this.offset, overhang);
            }
         }

         this.settings.setSpan(0);
      }

   }

   /**
    * Returns how much more the right side needs for the note, plus 6 units of padding, and for
    * label overhang, beyond rightExtent, never less than 0. With span 0, only the note width
    * beyond the right title part (rightExtent - rightBase) counts. Example: note 46, span 20,
    * offset 5, rightExtent 30 gives max(46 - 10, 0) - 30 = 6.
    */
   @Override
   protected double getLabelExtent() {
      double noteWidth = 0.0D;
      if (this.options.isNoteVisible() && this.settings.getNote().length() > 0) {
         noteWidth = this.measureWidth(2, this.settings.getNote()) + 6.0D;
      }

      // When offset is more than half of span, the labels overhang, so note width plus offset
      // minus span is compared with rightExtent. Otherwise half of span already covers part of the
      // note.
      return this.span == 0.0D?OZ.maxDouble(noteWidth - this.rightExtent + this.rightBase, 0.0D):(this.offset > this.span / 2.0D?OZ.maxDouble(noteWidth + this.offset - this.span - this.rightExtent, 0.0D):OZ.maxDouble(OZ.maxDouble(noteWidth - this.span / 2.0D, 0.0D) - this.rightExtent, 0.0D));
   }
}
