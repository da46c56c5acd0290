/*
 * Draws a bar-style chart one series at a time onto the canvas layer layerH. drawOverlay first
 * finds the highest-indexed non-negative and negative series. It then calls buildBars for each
 * series, passing a running-total array for that series' sign, so cumulative and percent modes
 * stack each point on the values added by earlier series of the same sign. buildBars walks the
 * points, builds each element's rectangle and its high/low error-bar ends, and wraps them in
 * GuideLines pieces. It returns a polyline or point series depending on the chart type, and
 * StackLayout then lays out the whole layer when stacking is on.
 */
package app.client.shape.chart;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import game.client.util.TextSettings;

public class BarRenderer extends AxisChartPainter
{
   /**
    * Indices of the last series whose category is non-negative and negative, or -1 if there is
    * none; drawOverlay sets them before any buildBars call, and percent mode reads them.
    */
   protected int lastPositive, lastNegative;

   public BarRenderer(BaseCanvas parent, TextSettings source, ChartContainer bg, ChartLayers ci, ShapeList cc)
   {
      super(parent, source, bg, ci, cc);
      // layoutMode is 2 when values are cumulative or percent, otherwise 0.
      layoutMode = options.isCumulative() || options.isPercent() ? 2 : 0;
   }

   @Override
   protected boolean isAxisEnabled()
   {
      return false;
   }

   @Override
   protected boolean isTurned()
   {
      return false;
   }

   @Override
   protected boolean isStacked()
   {
      // Only fill mode 1 turns stacking on; 2 and every other value leave it off.
      int fillMode = options.getFillMode();
      if (fillMode == 1) return true;
      if (fillMode == 2) return false;
      return false;
   }

   @Override
   protected void drawOverlay(Dimensions dim)
   {
      int dataCount = settings.getColumnCount();
      // With no series nothing is built, and the stacking layout is skipped as well.
      if (dataCount < 1) return;

      // One running total per point slot, with separate arrays for positive and negative series so
      // each sign stacks up from zero on its own.
      DoubleArray lastTops = new DoubleArray(initialized);
      lastTops.setLength(initialized);
      DoubleArray lastBottoms = new DoubleArray(initialized);
      lastBottoms.setLength(initialized);
      // Plot origin on the canvas: y grows downward, so yStart is the baseline and each bar top is
      // subtracted from it.
      double xStart = plotBounds.left + leftExtent + getStartOffset();
      double yStart = dim.height - plotBounds.bottom - extent;

      for (int i = 0; i < initialized; i++)
      {
         lastTops.set(i, 0);
         lastBottoms.set(i, 0);
      }

      // A category below zero counts as negative and zero counts as positive; because i only
      // rises, the largest index wins, e.g. categories [1, -1, 2] give lastPositive 2 and
      // lastNegative 1.
      lastNegative = lastPositive = -1;
      for (int i = 0; i < dataCount; i++)
      {
         boolean positive = !(settings.getCategory(i) < 0);
         if (positive)
         {
            if (lastPositive < i) lastPositive = i;
         }
         else
         {
            if (lastNegative < i) lastNegative = i;
         }
      }

      for (int i = 0; i < dataCount; i++)
      {
         ChartItem bar;
         boolean positive = !(settings.getCategory(i) < 0);
         if (positive)
         {
            // The totals array passed here decides which stack this series adds to; buildBars
            // updates it in place.
            bar = buildBars(dim, dataCount, i, lastTops, xStart, yStart);
         }
         else
         {
            bar = buildBars(dim, dataCount, i, lastBottoms, xStart, yStart);
         }
         if (bar != null)
         {
            canvas.layerH.addItem(bar);
         }
      }

      Object last = null, lastLabels = null;

      if (isStacked())
      {
         // Runs only after every series has been added to the layer.
         StackLayout.layoutAll(settings, canvas.layerH, true, plotBounds.top, yStart, false);
      }
   }

   /**
    * Builds series i; because lastTops is shared and updated, the order in which series are built
    * changes the cumulative and percent results.
    */
   protected ChartItem buildBars(Dimensions dim, int dataCount, int i, DoubleArray lastTops, double xStart, double yStart)
   {
      setSide(settings.getCategory(i));
      boolean positive = !(settings.getCategory(i) < 0);
      boolean reversed = options.isHighlighted();
      ObjectList cur = new ObjectList(Rect.class);
      int chartType = options.getChartType();
      boolean divider = false;
      // These chart types flip each element and, after the loop, widen element bounds toward their
      // neighbours.
      switch (chartType)
      {
         case 0:
         case 2:
         case 10:
         case 12:
         case 20:
         case 22:
         case 610:
         case 612:
            divider = true;
            break;
      }

      // curHeight is the current element's x offset and barTop its height; lastHeight and
      // lastWidth keep the previous element's x and top, so each rectangle runs from the previous
      // point to this one.
      double curWidth = 0, curHeight = 0;
      boolean last = false, curNaN = false;
      double xValue = 0;
      double lastWidth = 0, lastHeight = 0;
      double lastLeft = 0, lastRight = 0;
      int data = -1;
      int x;
      // In grouped mode the slot offset starts one unit per point along.
      if (grouped) curWidth += unit * settings.getPointCount();
      else settings.getPointCount();
      double offset = Double.NaN, scale = Double.NaN;
      // Smallest distance kept between a bar top and its error-bar ends.
      double gap = options.getGapSize() + 1;

      PieceList children = new PieceList();
      while ((x = settings.getRowCount()) > 0)
      {
         data++;
         double plusHeight = Double.NaN, minusHeight = Double.NaN;
         double value = settings.getScaledValue(i);
         if (!grouped)
         {
            xValue = settings.currentValue();
            if (Double.isNaN(xValue))
            {
               continue; // skip points without a position
            }
         }

         boolean missing = false;
         boolean nan = Double.isNaN(value);
         // A NaN value is placed at one end of the secondary axis so its rectangle still has a
         // position, and the piece is hidden later; missing is set only for ungrouped points that
         // settings does not report as missing.
         if (nan)
         {
            missing = !grouped && !settings.isMissing(i);
            if (increasingSecondary)
            {
               value = maxSecondary;
            }
            else
            {
               value = minSecondary;
            }
         }

         if (grouped)
         {
            // Increasing axes count slots down from dataMax, others up from the offset; when
            // stacked, the element sits in the middle of a slot x units wide, e.g. unit 10, x 2,
            // offset c, not increasing: curHeight c+10, lastRight c+20, next offset c+20.
            if (this.increasing)
            {
               curHeight = dataMax - curWidth;
               if (data == 0)
               {
                  lastLeft = curHeight;
               }
               if (isStacked())
               {
                  curHeight -= unit * x / 2.0;
                  lastRight = curHeight - unit * x / 2.0;
               }
               else
               {
                  lastRight = curHeight;
               }
            }
            else
            {
               curHeight = curWidth;
               if (data == 0)
               {
                  lastLeft = curHeight;
               }
               if (isStacked())
               {
                  curHeight += unit * x / 2.0;
                  lastRight = curHeight + unit * x / 2.0;
               }
               else
               {
                  lastRight = curHeight;
               }
            }

            curWidth += unit * x; // for next left
         }
         else
         {
            // Ungrouped points take x from their own value, scaled between dataMin and dataMax and
            // clamped at 0.
            double v = scaleValue(dataMax, xValue, dataMin);
            curHeight = OZ.maxDouble(v, 0);
            if (data == 0)
            {
               // lastLeft keeps the first element's position, and lastRight ends up as the last
               // one's; both are used when the bounds are spread.
               lastLeft = curHeight;
            }
            lastRight = curHeight;
         }

         double barTop;
         Rect last0;
         // Cumulative mode adds the value to this point's running total, unless it is NaN, and
         // draws the bar up to that total.
         if (options.isCumulative())
         {
            if (!nan) lastTops.set(data, lastTops.get(data) + value);
            value = lastTops.get(data);
            barTop = OZ.maxDouble(scaleValueVertical(maxSecondary, lastTops.get(data), minSecondary), 0);
            last0 = new Rect(xStart + lastHeight, yStart - lastWidth, xStart + curHeight, yStart - barTop);
            cur.add(new Rect(last0));
         }
         else if (options.isPercent())
         {
            if (!nan)
            {
               // Percent mode turns the value into its share of the absolute sum for this sign,
               // e.g. 25 of 200 gives 12.5; a zero total marks the point NaN so it is hidden.
               double total = settings.absoluteSum(positive ? 1 : -1);
               if (total == 0) nan = true;
               else value = (value / total) * 100;
               lastTops.set(data, lastTops.get(data) + value);
            }
            value = lastTops.get(data);
            // The last series of each sign is set to exactly 100 when minSecondary is 0.
            if ((i == lastPositive || i == lastNegative) && minSecondary == 0) value = 100;
            barTop = OZ.maxDouble(scaleValueVertical(maxSecondary, value, minSecondary), 0);
            last0 = new Rect(xStart + lastHeight, yStart - lastWidth, xStart + curHeight, yStart - barTop);
            cur.add(new Rect(last0));
         }
         else
         {
            // After a NaN gap, the rectangle either shrinks to a zero-size rect at this point or
            // continues from the corner of the last stored rect, instead of starting from the
            // previous point.
            barTop = OZ.maxDouble(scaleValueVertical(maxSecondary, value, minSecondary), 0);
            if (!grouped && !missing)
            {
               if (!nan)
               {
                  if (last)
                  {
                     last0 = new Rect(xStart + curHeight, yStart - barTop, xStart + curHeight, yStart - barTop);
                  }
                  else if (curNaN && cur.size() > 0)
                  {
                     last0 = new Rect(((Rect) cur.get(cur.size() - 1)).right, ((Rect) cur.get(cur.size() - 1)).bottom,
                           xStart + curHeight, yStart - barTop);
                  }
                  else
                  {
                     last0 = new Rect(xStart + lastHeight, yStart - lastWidth, xStart + curHeight, yStart - barTop);
                  }
                  cur.add(new Rect(last0));
                  last = false;
               }
               else
               {
                  // NaN points still get a rectangle for their piece, but it is not added to cur.
                  last0 = new Rect(xStart + lastHeight, yStart - lastWidth, xStart + curHeight, yStart - barTop);
               }
            }
            else if (!nan)
            {
               if (curNaN)
               {
                  last0 = new Rect(xStart + curHeight, yStart - barTop, xStart + curHeight, yStart - barTop);
               }
               else
               {
                  last0 = new Rect(xStart + lastHeight, yStart - lastWidth, xStart + curHeight, yStart - barTop);
               }

               cur.add(new Rect(last0));
            }
            else
            {
               last0 = new Rect(xStart + lastHeight, yStart - lastWidth, xStart + curHeight, yStart - barTop);
               // Marks the gap, so the next valid point in the first branch starts a new zero-size
               // segment.
               last = true;
            }

            // A positive high deviation gives the upper error-bar end, kept at least gap from the
            // bar top, e.g. increasing axis, barTop 50, gap 3, edge 51: min(51, 47) gives 47; it
            // is then turned into a canvas y.
            double temp = settings.highAt(i);
            if (!Double.isNaN(temp) && !(temp <= 0))
            {
               double edge = OZ.maxDouble(scaleValueVertical(maxSecondary, value + temp, minSecondary), 0);
               if (increasingSecondary)
               {
                  plusHeight = OZ.minDouble(edge, barTop - gap);
               }
               else
               {
                  plusHeight = OZ.maxDouble(edge, barTop + gap);
               }
               plusHeight = yStart - plusHeight;
            }

            temp = settings.lowAt(i);
            // The low end works the same way on the other side; a NaN or non-positive deviation
            // leaves it NaN.
            if (!Double.isNaN(temp) && !(temp <= 0))
            {
               double edge = OZ.maxDouble(scaleValueVertical(maxSecondary, value - temp, minSecondary), 0);
               if (increasingSecondary)
               {
                  minusHeight = OZ.maxDouble(edge, barTop + gap);
               }
               else
               {
                  minusHeight = OZ.minDouble(edge, barTop - gap);
               }
               minusHeight = yStart - minusHeight;
            }
         }

         ChartStyle text = createStyle(i, value);
         GuideLines bar = new GuideLines(i, last0, plusHeight, minusHeight, yStart, options.getColor(i), options, text,
               options.getLineWidth(1));
         bar.setFlipped(divider);
         bar.updatePosition();
         children.add(bar);
         // NaN pieces stay in children, so neighbour positions are kept, but are hidden; visible
         // highlighted pieces are also collected in shapes.
         if (nan) bar.setVisible(false);
         else if (reversed) shapes.add(bar); // highlighted bars are collected as well
         lastHeight = curHeight;
         lastWidth = barTop;
         curNaN = nan;
      }

      // spread element bounds to the midpoints between neighbours
      if (divider)
      {
         ObjectList bars = children.getItems();
         int size = bars.size();
         // Each element's right edge is rewritten before the next element reads it to compute its
         // left edge.
         for (int j = 0; j < size; j++)
         {
            ChartLabel label = (ChartLabel) bars.get(j);
            if (j == 0) // first
            {
               label.bounds.left = xStart + lastLeft;
            }
            else
            {
               label.bounds.left = (label.bounds.right + ((ChartLabel) bars.get(j - 1)).bounds.right) / 2;
            }

            if (j == size - 1) // last
            {
               // The last element's right edge takes the final slot edge, where the other elements
               // take a midpoint.
               label.bounds.right = xStart + lastRight;
            }
            else
            {
               label.bounds.right = (label.bounds.right + ((ChartLabel) bars.get(j + 1)).bounds.right) / 2;
            }
         }
      }

      // These chart types build a PolylineSeries from the rectangles collected in cur; every other
      // type builds a PointSeries from the pieces alone.
      switch (chartType)
      {
         case 0:
         case 5:
         case 10:
         case 15:
         case 20:
         case 25:
         case 610:
         case 615:
            return new PolylineSeries(i, cur, options.getColor(i), options, children, settings.getTooltip(i));
      }
      Object series = null;
      return new PointSeries(i, options.getColor(i), options, children, settings.getTooltip(i));
   }
}
