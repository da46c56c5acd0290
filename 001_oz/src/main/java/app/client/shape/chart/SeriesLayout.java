/*
 * Lays out one filled line series per settings column, each as a polygon that runs through the
 * rows and is closed back to the value baseline, with one marker per row. drawOverlay zeroes two
 * per-row accumulators, one for series with a negative category and one for the rest, and records
 * the highest series index in each group. It builds every series through buildBarSeries, then adds
 * them to layerH either in reverse order when plain, or, in cumulative or percent mode, joined to
 * their predecessor and in forward order. In those two modes the accumulators carry each row's
 * running total from one series to the next, so series order decides the stacking.
 */
package app.client.shape.chart;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import game.client.util.TextSettings;

public class SeriesLayout extends AxisChartPainter {
  /**
   * Highest series index with a non-negative category, and highest with a negative one. Both are
   * -1 when their group is empty.
   */
  protected int lastPositiveIndex;
  protected int lastNegativeIndex;
  public SeriesLayout(BaseCanvas graphics, TextSettings textAttrs, ChartContainer container, ChartLayers holder, ShapeList parentList) {
    super(graphics, textAttrs, container, holder, parentList);
    // Layout mode is 0 for plain series and 2 when values are cumulative or percent.
    layoutMode = !options.isCumulative() && !options.isPercent() ? 0 : 2;
  }
  @Override
  protected boolean usesCompactLayout() {
    return false;
  }
  @Override
  protected boolean isStacked() {
    // Only align mode 1 is stacked; modes 2 and any other value are not.
    int stackMode = options.getAlignMode();
    if (stackMode == 1) {
      return true;
    } else if (stackMode == 2) {
      return false;
    }
    return false;
  }
  @Override
  protected void drawOverlay(Dimensions canvasWidth) {
    int seriesCount = settings.getColumnCount();
    if (seriesCount < 1) {
      return;
    }
    // One slot per row, reset on every call. Positive and negative series accumulate separately,
    // so a negative series never adds onto a positive total.
    DoubleArray positivePos = new DoubleArray(initialized);
    DoubleArray negativePos = new DoubleArray(initialized);
    double baseY = canvasWidth.height - plotBounds.bottom - bottomMargin - getStartOffset();
    double baseX = plotBounds.left + leftMargin;
    int totalHeight = 0;
    for (int i = 0; i < initialized; i++) {
      positivePos.set(i, 0.00);
      negativePos.set(i, 0.00);
    }
    lastPositiveIndex = -1;
    lastNegativeIndex = -1;
    int maxPointCount = 0;
    for (int i = 0; i < seriesCount; i++) {
      // A negative category counts as the negative group; zero and above count as the positive
      // group.
      if (!(settings.getCategory(i) < 0 ? false : true)) {
        if (lastNegativeIndex < i) {
          lastNegativeIndex = i;
        }
      } else {
        if (lastPositiveIndex < i) {
          lastPositiveIndex = i;
        }
      }
    }
    // layerH.shapes is rebuilt from scratch, so shapes from an earlier layout are discarded.
    canvas.layerH.shapes = new ObjectList(ChartElement.class);
    for (int i = 0; i < seriesCount; i++) {
      ChartItem lineSeries = null;
      if (settings.getCategory(i) < 0 ? false : true) {
        lineSeries = buildBarSeries(canvasWidth, seriesCount, i, positivePos, baseY, baseX);
      } else {
        lineSeries = buildBarSeries(canvasWidth, seriesCount, i, negativePos, baseY, baseX);
      }
      if (lineSeries != null) {
        canvas.layerH.shapes.add(lineSeries);
      }
    }
    Object lineSeries = null;
    Object barSeries = null;
    if (!options.isCumulative() && !options.isPercent()) {
      // Plain series are added last first, so in layerH the first series comes after all the
      // others.
      for (int i = canvas.layerH.shapes.count() - 1; i > - 1; i--) {
        canvas.layerH.add((ChartElement)canvas.layerH.shapes.get(i));
      }
    } else {
      // stacked series are joined to the previous one before being added
      for (int i = canvas.layerH.shapes.size() - 1; i > - 1; i--) {
        LineSeries series = (LineSeries)canvas.layerH.shapes.get(i);
        if (i > 0) {
          series.appendPath((LineSeries)canvas.layerH.shapes.get(i - 1));
        }
      }
      for (int i = 0; i < canvas.layerH.shapes.size(); i++) {
        canvas.layerH.add((ChartElement)canvas.layerH.shapes.get(i));
      }
    }
    // The stack layout works on the finished layer, so it has to run after every series has been
    // added.
    if (needsStackLayout()) {
      StackLayout.layoutAll(settings, canvas.layerH, false, baseX, baseX + canvasWidth.width - plotBounds.right - labelExtent, false);
    }
  }
  protected ChartItem buildBarSeries(Dimensions canvasWidth, int seriesCount, int seriesIndex, DoubleArray cumulativeHeights, double baseY, double baseX) {
    setSide(settings.getCategory(seriesIndex));
    // 0 marks a negative category and 1 a non-negative one. This sign selects which side the
    // percent row sum is taken from.
    int colorIndex = settings.getCategory(seriesIndex) < 0 ? 0 : 1;
    boolean showMarkers = options.showsMarkers();
    ObjectList points = new ObjectList(Point2.class);
    // Screen x of the value baseline, from maxBound. Every polygon starts and ends on it.
    double baseXCoord = scaleValueVertical(maxSecondary, maxBound, minSecondary);
    double currentHeight = 0.00;
    boolean lastWasNull = true;
    double currentValue = 0;
    int rowIndex = -1;
    int step = 1;
    if (grouped) {
      currentHeight += unit*settings.getPointCount();
    } else {
      settings.getPointCount();
    }
    PieceList itemList = new PieceList();
    int numRows;
    // Repeats while getRowCount returns a positive count. numRows keeps that count for the grouped
    // step height.
    while ((numRows = settings.getRowCount()) > 0) {
      rowIndex++;
      double y1 = settings.getScaledValue(seriesIndex);
      if (!grouped) {
        currentValue = settings.currentValue();
        if (Double.isNaN(currentValue)) {
          // rowIndex was already advanced, so a skipped row still keeps later rows on their own
          // accumulator slot.
          continue;
        }
      }
      boolean isNull = Double.isNaN(y1);
      if (isNull) {
        // A missing value is plotted at whichever secondary bound the axis direction selects.
        if (increasingSecondary) {
          y1 = maxSecondary;
        } else {
          y1 = minSecondary;
        }
      }
      double xCoord;
      if (options.isCumulative()) {
        if (!isNull) {
          cumulativeHeights.set(rowIndex, cumulativeHeights.get(rowIndex) + y1);
        }
        y1 = cumulativeHeights.get(rowIndex);
        xCoord = scaleValueVertical(maxSecondary, y1, minSecondary);
      } else if (options.isPercent()) {
        if (!isNull) {
          // Example: a value of 30 in a row summing to 120 becomes 25, then adds onto the running
          // percentage for that row.
          double rowSum = settings.absoluteSum(colorIndex != 0 ? 1 : -1);
          if (rowSum == 0.00) {
            isNull = true;
          } else {
            y1 = y1/rowSum*100.0;
          }
          cumulativeHeights.set(rowIndex, cumulativeHeights.get(rowIndex) + y1);
        }
        y1 = cumulativeHeights.get(rowIndex);
        // When the minimum is 0, the last series of each sign is pinned to exactly 100, so its
        // stack always reaches the top.
        if ((seriesIndex == lastPositiveIndex || seriesIndex == lastNegativeIndex) && minSecondary == 0.00) {
          y1 = 100.0;
        }
        xCoord = scaleValueVertical(maxSecondary, y1, minSecondary);
      } else {
        xCoord = scaleValueVertical(maxSecondary, y1, minSecondary);
      }
      xCoord = OZ.maxDouble(xCoord, 0.00);
      double adjY;
      // In grouped mode each row steps by unit*numRows, and stacked layouts shift by half a step
      // to center on the row.
      if (grouped) {
        if (increasing) {
          adjY = dataMax - currentHeight;
          if (isStacked()) {
            adjY -= unit*numRows/2.00;
          }
        } else {
          adjY = currentHeight;
          if (isStacked()) {
            adjY += unit*numRows/2.00;
          }
        }
        currentHeight += unit*numRows;
      } else {
        adjY = OZ.maxDouble(scaleValue(dataMax, currentValue, dataMin), 0.00);
      }
      Point2 center = new Point2(baseX + xCoord, baseY - adjY);
      // A missing value in grouped, non-cumulative, non-percent mode drops the line to the
      // baseline and then to the null position. In the other modes it adds no point.
      if (isNull && (!grouped || (!options.isCumulative() && !options.isPercent()))) {
        if (grouped) {
          if (!lastWasNull) {
            points.append(new Point2(baseX + baseXCoord, ((Point2)points.elementAt(points.count() - 1)).y));
          }
          points.append(new Point2(center));
        }
      } else {
        // The first real point is preceded by a baseline point at its height, which opens the
        // polygon from the axis.
        if (points.count() == 0) {
          points.append(new Point2(baseX + baseXCoord, baseY - adjY));
        } else if (lastWasNull && grouped && !options.isCumulative() && !options.isPercent()) {
          points.append(new Point2(baseX + baseXCoord, center.y));
        }
        points.append(new Point2(center));
      }
      ChartStyle look = createStyle(seriesIndex, y1);
      // Every row gets a marker in itemList, even a missing one. Only non-missing rows are also
      // added to shapes, and only when markers are shown.
      EdgeMarker bullet = new EdgeMarker(seriesIndex, center, baseX, options.getSeriesColor(seriesIndex), options, look, options.getMarkerStyle(1));
      bullet.setVisible(false);
      bullet.updatePosition();
      itemList.add(bullet);
      if (isNull) {
        bullet.setVisible(false);
      } else if (showMarkers) {
        shapes.add(bullet);
      }
      lastWasNull = isNull;
    }
    int pointTotal = points.count();
    // A closing baseline point at the last point's height seals the polygon back to the axis. An
    // empty list stays empty.
    if (pointTotal != 0) {
      points.append(new Point2(baseX + baseXCoord, ((Point2)points.get(pointTotal - 1)).y));
    }
    return new LineSeries(seriesIndex, new Polygon(points, points.count()), options.getSeriesColor(seriesIndex), options, itemList, settings.getTooltip(seriesIndex), true);
  }
}
