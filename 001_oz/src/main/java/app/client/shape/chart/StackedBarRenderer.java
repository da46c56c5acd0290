/*
 * Builds filled area series on an axis chart, one polygon per series, with optional stacking. In
 * stacking, positive and negative series keep separate per-point running totals. drawOverlay
 * zeroes the totals and finds the last series of each sign. It then calls createStackedSeries for
 * each series in order, so each series builds on the totals left by those before it. The series
 * are then layered onto the canvas and, when needed, passed to StackLayout.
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

public class StackedBarRenderer extends AxisChartPainter {
	@Override
	protected boolean usesCompactLayout() {
		return false;
	}
	@Override
	protected boolean isStacked() {
		// Only offset mode 1 counts as stacked.
		int offsetMode = options.getOffsetMode();
		if(offsetMode == 1) {
			return true;
		} else if(offsetMode == 2) {
			return false;
		}
		return false;
	}
	public StackedBarRenderer(BaseCanvas owner, TextSettings context,
			ChartContainer contents, ChartLayers items,
			ShapeList shapeList) {
		super(owner, context, contents, items, shapeList);
		// Layout mode is 2 for stacked or percent-stacked charts and 0 otherwise.
		layoutMode = (!options.isStacked() && !options.isPercentStacked())
				? 0 : 2;
	}
	/**
	 * These hold the highest index of a series with a non-negative category and of one with a
	 * negative category, or -1 if there is none. drawOverlay sets them before createStackedSeries
	 * reads them to pin the outer series at 100%.
	 */
	protected int positiveEnd, negativeEnd;
	@Override
	protected void drawOverlay(Dimensions size) {
		int series = settings.getColumnCount();
		if(series < 1) return;
		// One total per point slot, sized by initialized, zeroed before any series adds to it.
		DoubleArray runningTotalsPos = new DoubleArray(initialized),
				runningTotalsNeg = new DoubleArray(initialized);
		double startX = plotBounds.left + leftExtent + getStartOffset();
		double axisBottom = size.height - plotBounds.bottom - extent;
		for(int i = 0; i < initialized; i++) {
			runningTotalsPos.set(i, 0.0);
			runningTotalsNeg.set(i, 0.0);
		}
		
		/**
		 * Identify the last positive and the last negative series
		 */
		positiveEnd = -1;
		negativeEnd = -1;
		for(int i = 0; i < series; i++) {
			boolean seriesPositive = settings.getCategory(i) >= 0;
			if(seriesPositive) {
				// Since i only rises, this test always passes and the last match wins.
				if(positiveEnd < i) positiveEnd = i;
			} else {
				if(negativeEnd < i) negativeEnd = i;
			}
		}
		
		// The list is replaced on each draw, so series from an earlier draw are not carried over.
		canvas.layerH.shapes = new ObjectList(ChartElement.class);
		for(int i = 0; i < series; i++) {
			boolean seriesPositive = settings.getCategory(i) >= 0;
			// Each series adds onto the totals of its own sign only.
			ChartItem series2 = seriesPositive ?
					createStackedSeries(size, series, i,
							runningTotalsPos, startX, axisBottom) :
					createStackedSeries(size, series, i,
							runningTotalsNeg, startX, axisBottom);
			if(series2 != null) {
				canvas.layerH.shapes.add(series2);
			}
		}
		/**
		 * Unstacked series are layered from last to first; stacked series
		 * first join each path to the previous series' path and are then
		 * layered from first to last.
		 */
		ChartElement biggestSeries = null, smallestSeries = null;
		if(!options.isStacked() && !options.isPercentStacked()) {
			for(int i = canvas.layerH.shapes.size() - 1; i > -1; i--) {
				canvas.layerH.add((ChartElement) canvas.layerH.shapes.get(i));
			}
		} else {
			for(int i = canvas.layerH.shapes.length() - 1; i > -1; i--) {
				// Walking downward, each series joins the path of the one before it, before any
				// series is layered.
				LineSeries element = (LineSeries) canvas.layerH.shapes.get(i);
				if(i > 0) {
					element.appendPath((LineSeries)
							canvas.layerH.shapes.get(i - 1));
				}
			}
			for(int i = 0; i < canvas.layerH.shapes.length(); i++) {
				canvas.layerH.add((ChartElement)
						canvas.layerH.shapes.get(i));
			}
		}
		if(needsStackLayout()) StackLayout.layoutAll(settings, canvas.layerH, true,
				plotBounds.top, axisBottom, false);
	}
	protected ChartItem createStackedSeries(Dimensions size, int series,
			int index, DoubleArray runningTotals,
			double startX, double axisBottom) {
		setSide(settings.getCategory(index));
		boolean seriesPositive = settings.getCategory(index) >= 0;
		boolean interactions = options.isInteractive();
		ObjectList vertices = new ObjectList(Point2.class);
		// Baseline offset: the scaled position of maxBound, measured up from axisBottom.
		double origin = scaleValueVertical(maxSecondary, this.maxBound, minSecondary);
		double offset = 0;
		// useBottom is true when the next drawn vertex must first drop to the baseline.
		boolean useBottom = true;
		double height, value = 0;
		int step = 1;
		double leftCoord, rightCoord;
		int pointIndex = -1;
		int rowCount = 1;
		if(grouped)
			offset += unit * settings.getPointCount();
		else rowCount = settings.getPointCount();
		PieceList seriesLayers = new PieceList();
		// pointIndex counts every pass, including skipped ones, and indexes the running totals, so
		// series share slots by pass count.
		while((rowCount = settings.getRowCount()) > 0) {
			pointIndex++;
			double value0 = settings.getScaledValue(index);
			if(!grouped) {
				value = settings.currentValue();
				if(Double.isNaN(value)) continue;
			}
			boolean isNull = Double.isNaN(value0);
			if(isNull) {
				// A missing y becomes an axis bound; in stacked modes it then adds nothing to the
				// total.
				if(increasingSecondary) {
					value0 = maxSecondary;
				} else value0 = minSecondary;
			}
			double scaled;
			// Stacked: the point sits at the sum so far. Example: 3 in series 0 and 5 in series 1
			// plot series 1 at 8, while a null in series 1 plots at 3.
			if(options.isStacked()) {
				if(!isNull) {
					runningTotals.set(pointIndex, runningTotals.get(pointIndex) + value0);
				}
				value0 = runningTotals.get(pointIndex);
				scaled = scaleValueVertical(maxSecondary, value0, minSecondary);
			} else if(options.isPercentStacked()) {
				// Each value becomes a share of its sign's sum: 20 out of 80 becomes 25, which is
				// added to the running percentage.
				if(!isNull) {
					double stackTotal = settings.absoluteSum(seriesPositive ? 1 : -1);
					if(stackTotal == 0.0) {
						isNull = true;
					} else value0 = value0 / stackTotal * 100.0;
					runningTotals.set(pointIndex, runningTotals.get(pointIndex) + value0);
				}
				value0 = runningTotals.get(pointIndex);
				// The outermost series of each sign always reaches the full 100%
				if((index == positiveEnd || index == negativeEnd) &&
						minSecondary == 0.0) {
					value0 = 100.0;
				}
				scaled = scaleValueVertical(maxSecondary, value0, minSecondary);
			} else {
				scaled = scaleValueVertical(maxSecondary, value0, minSecondary);
			}
			height = OZ.max(scaled, 0.0);
			if(grouped) {
				if(increasing) {
					leftCoord = dataMax - offset;
					if(isStacked()) {
						leftCoord -= unit * rowCount / 2.0;
					}
				} else {
					leftCoord = offset;
					if(isStacked()) {
						leftCoord += unit * rowCount / 2.0;
					}
				}
				offset += unit * rowCount;
			} else {
				leftCoord = scaleValue(dataMax, value, dataMin);
				leftCoord = OZ.max(leftCoord, 0.0);
			}
			leftCoord += startX;
			rightCoord = axisBottom - height;
			Point2 position = new Point2(leftCoord, rightCoord);
			// A null cuts the area unless the series is stacked in grouped mode. Grouped cuts drop
			// to the baseline under the last vertex and then add the null point.
			if(isNull && (!grouped || !options.isStacked() && !options.isPercentStacked())) {
				if(grouped) {
					if(!useBottom) {
						vertices.add(new Point2(((Point2) vertices.elementAt(vertices.size() - 1)).x,
								axisBottom - origin));
					}
					vertices.add(new Point2(position));
				}
				useBottom = true;
			} else {
				// The first vertex is preceded by a baseline point under it; after a grouped,
				// unstacked gap the area also restarts from the baseline.
				if(vertices.size() == 0) {
					vertices.add(new Point2(leftCoord, axisBottom - origin));
				} else if(useBottom && grouped && !options.isStacked() && !options.isPercentStacked()) {
					vertices.add(new Point2(position.x,
							axisBottom - origin));
				}
				vertices.add(new Point2(position));
				// Only a null kept in grouped stacking leaves useBottom set.
				useBottom = isNull;
			}
			ChartStyle chartLabel = createStyle(index, value0);
			PointMarker point = new PointMarker(
					index, position, axisBottom,
					options.getSeriesColor(index), this.options,
					chartLabel,
					options.getMarkerSize(1));
			// Markers are created hidden; non-null ones are still added to shapes when the chart
			// is interactive.
			point.setVisible(false);
			point.updatePosition();
			seriesLayers.add(point);
			if(isNull) {
				point.setVisible(false);
			} else {
				if(interactions) shapes.add(point);
			}
		}
		{
			// The polygon is closed down to the baseline under the last vertex; a series with no
			// vertices yields an empty polygon.
			int size2 = vertices.size();
			if(size2 != 0) {
				vertices.add(new Point2(((Point2) vertices.get(size2 - 1)).x,
					axisBottom - origin));
			}
		}
		ChartItem result = new LineSeries(
				index, new Polygon((Point2[]) vertices.toArray(),
						vertices.size()),
				options.getSeriesColor(index), options, seriesLayers, settings.getTooltip(index));
		return result;
	}
}
