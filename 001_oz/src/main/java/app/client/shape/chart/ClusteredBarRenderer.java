/*
 * Draws bar-type series on an axis chart, either as depth-shifted clusters or side by side, and
 * turns each series into one BarSeries. drawOverlay picks a layout from the chart type, and that
 * layout works out each series' start x, baseline and width. createBarSeries then walks the points
 * from settings, building connecting segments and point markers. Each finished series goes onto
 * the canvas's layerH; markers of interactive charts also go into the inherited shapes list.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import game.client.util.TextSettings;

public class ClusteredBarRenderer extends AxisChartPainter {
	@Override
	protected boolean usesCompactLayout() {
		return true;
	}
	@Override
	protected boolean isStacked() {
		// Only offset mode 1 counts as stacked; mode 2 and every other value give false.
		int offsetMode = options.getOffsetMode();
		if(offsetMode == 1) {
			return true;
		} else if(offsetMode == 2) {
			return false;
		}
		return false;
	}
	@Override
	protected boolean isTurned() {
		return false;
	}
	public ClusteredBarRenderer(BaseCanvas owner, TextSettings context, 
			ChartContainer contents, ChartLayers items,
			ShapeList shapeList) {
		super(owner, context, contents, items, shapeList);
		// the series stand upright and step back in depth together (BarSeries reads the same flag)
		horizontal |= options.isUpright();
	}
	
	@Override
	protected void drawOverlay(Dimensions size) {
		// Any other chart type value adds no series here.
		if(options.getChartType() == 40) {
			paintClustered(size);
		} else if(options.getChartType() == 440) {
			paintGrouped(size);
		}
	}
	protected void paintClustered(Dimensions size) {
		int series = settings.getColumnCount();
		if(series < 1) return;
		double overlap = options.getBarDepth();
		// Example: three series with depth 10 and pad 2 are shifted by 24, 12 and 0 on both axes,
		// so the last series sits at the plain plot origin.
		for(int i = 0; i < series; i++) {
			// Each series is shifted by one depth plus gap per remaining series, both right
			// and up, so series 0 ends up furthest out.
			ChartItem series2 = createBarSeries(size, series,
					i, plotBounds.left + leftExtent + getStartOffset() +
					(overlap + pad) * (series - i - 1),
					size.height - plotBounds.bottom - extent -
					(overlap + pad) * (series - i - 1),
					overlap);
			// A null series is skipped; the rest are added in index order, series 0 first.
			if(series2 != null) {
				canvas.layerH.add(series2);
			}
		}
	}
	/**
	 * Lays the series out side by side, each two units wide with a one-unit
	 * gap between them.
	 */
	protected void paintGrouped(Dimensions size) {
		int series = settings.getColumnCount();
		if(series < 1) return;
		double axisBottom = size.height - plotBounds.bottom - extent;
		// Width is one unit: n series take 2n units of bar plus n-1 units of gap, hence 3n-1.
		// Example: 290 free pixels and three series give a unit of 36.25, bars 72.5 wide and
		// series starts 108.75 apart. A single series gets the whole width as one bar.
		double width = (size.width - plotBounds.right - plotBounds.left - leftExtent -
				rightExtent - getStartOffset() - getEndOffset() - span +
				widthOffset) /
				((3 * series) - 1);
		double overlap = width * 2.0;
		for(int i = 0; i < series; i++) {
			ChartItem series2 = createBarSeries(size, series, i,
					plotBounds.left + leftExtent + getStartOffset() +
					(overlap + width) * i, axisBottom, overlap);
			if(series2 != null) canvas.layerH.add(series2);
		}
	}
	/**
	 * Each drawn point adds a Rect used as a segment from the previous point (left, top) to this
	 * point (right, bottom), and every point gets a marker at the segment's end. Points sit
	 * barWidth/2 right of startX. Upright series rise by their x offset; the others rise by
	 * barWidth/2.
	 */
	protected ChartItem createBarSeries(Dimensions size, int series,
			int index, double startX, double axisBottom, double barWidth) {
		setSide(settings.getCategory(index));
		boolean interactions = options.isInteractive();
		
		ObjectList rects = new ObjectList(Rect.class);
		int rowCount = 1;
		double offset = 0, previousHeight = 0, leftCoordPrev = 0;
		boolean previousNull = false;
		int merged = 0;
		// Grouped mode places points with a counter that starts at unit times the point count;
		// otherwise x comes from each point's own value.
		if(grouped) {
			offset += unit * settings.getPointCount();
		} else rowCount = settings.getPointCount();
		PieceList seriesLayers = new PieceList();
		// For horizontal, non-increasing series, markers are collected in a side list so they can
		// be layered in reverse after the loop.
		if(horizontal && !increasing) {
			seriesLayers.shapes = new ObjectList(ChartElement.class);
		}
		Rect prevRect;
		int pointIndex = -1;
		double leftCoord, value = 0;
		// Each pass handles one row from settings; pointIndex counts every pass, including passes
		// skipped below.
		while((rowCount = settings.getRowCount()) > 0) {
			pointIndex++;
			double value0 = settings.getScaledValue(index);
			if(!grouped) {
				value = settings.currentValue();
				// An ungrouped point with no x value is dropped whole: it gets no marker and the
				// previous-point state is unchanged, so the next segment joins across it.
				if(Double.isNaN(value)) continue;
			}
			boolean isNull =
					Double.isNaN(value0);
			boolean preserveGap = false;
			if(isNull) {
				if(!grouped && !settings.isMissing(index)) {
					// Leave a gap in the line at this point
					preserveGap = true;
				}
				// A missing y is replaced by an axis bound so the height is computed from a finite
				// value; the point is still treated as null below.
				if(increasingSecondary) {
					value0 = maxSecondary;
				} else value0 = minSecondary;
			}
			// Negative heights are clamped to zero.
			double height = OZ.max(scaleValueVertical(maxSecondary, value0, minSecondary), 0.0);
			if(grouped) {
				// Grouped x advances by unit times the row count, and stacked rows are centred in
				// their slot. Example: unit 10, offset 40, two rows, stacked, not increasing: x is
				// 50 and offset becomes 60.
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
			// Upright series also lift each point by its x offset, which gives the diagonal depth
			// shift.
			if(horizontal) {
				if(!grouped && !preserveGap) {
					if(!isNull) {
						// If an earlier null cut the line (merged set), the line restarts with a
						// zero-length segment at this point.
						if(merged != 0) {
							prevRect = new Rect(
									startX + barWidth/2.0 + leftCoord,
									axisBottom - height - leftCoord,
									startX + barWidth/2.0 + leftCoord,
									axisBottom - height - leftCoord);
						} else if(previousNull && rects.length() > 0) {
							// After a null that did not cut the line, the segment bridges from the
							// end of the last drawn segment and skips the null point.
							prevRect = new Rect(
									((Rect) rects.elementAt(rects.length() - 1)).right,
									((Rect) rects.elementAt(
											rects.length() - 1)).bottom,
									startX + barWidth/2.0 + leftCoord,
									axisBottom - height - leftCoord);
						} else prevRect = new Rect(
								startX + barWidth/2.0 + leftCoordPrev,
								axisBottom -
								previousHeight - leftCoordPrev,
								startX + barWidth/2.0 + leftCoord,
								axisBottom - height - leftCoord);
						// Only points with a y value add a segment.
						rects.append(new Rect(prevRect));
						merged = 0;
					} else {
						// A null point's segment is kept only to place its marker; it is not added
						// to rects.
						prevRect = new Rect(
								startX + barWidth/2.0 + leftCoordPrev,
								axisBottom -
								previousHeight - leftCoordPrev,
								startX + barWidth/2.0 + leftCoord,
								axisBottom -
								height - leftCoord);
					}
				} else if(!isNull) {
					// In grouped mode, or when a gap is kept, a point after a null starts over at
					// itself instead of bridging.
					if(previousNull) {
						prevRect = new Rect(
								startX + barWidth/2.0 + leftCoord,
								axisBottom - height - leftCoord,
								startX + barWidth/2.0 + leftCoord,
								axisBottom - height - leftCoord);
					} else prevRect = new Rect(
							startX + barWidth/2.0 + leftCoordPrev,
							axisBottom -
							previousHeight - leftCoordPrev,
							startX + barWidth/2.0 + leftCoord,
							axisBottom - height - leftCoord);
					rects.append(new Rect(prevRect));
				} else {
					prevRect = new Rect(
							startX + barWidth/2.0 + leftCoordPrev,
							axisBottom -
							previousHeight - leftCoordPrev,
							startX + barWidth/2.0 + leftCoord,
							axisBottom -
							height - leftCoord);
					// Marks the line as cut, so the next drawn ungrouped point starts a fresh
					// segment.
					merged = 1;
				}
			} else if(!grouped && !preserveGap) {
				// These are the same cases as above, but points lift by barWidth/2 instead of by
				// their x offset.
				if(!isNull) {
					if(merged != 0) {
						prevRect = new Rect(
								startX + barWidth/2.0 + leftCoord,
								axisBottom - barWidth/2.0 - height,
								startX + barWidth/2.0 + leftCoord,
								axisBottom - barWidth/2.0 - height);
					} else if(previousNull && rects.length() > 0) {
						prevRect = new Rect(
								((Rect) rects.elementAt(rects.length() - 1)).right,
								((Rect) rects.elementAt(
										rects.length() - 1)).bottom,
								startX + barWidth/2.0 + leftCoord,
								axisBottom - barWidth/2.0 - height);
					} else prevRect = new Rect(
							startX + barWidth/2.0 + leftCoordPrev,
							axisBottom -
							barWidth/2.0 - previousHeight,
							startX + barWidth/2.0 + leftCoord,
							axisBottom -
							barWidth/2.0 - height);
					rects.append(new Rect(prevRect));
					merged = 0;
				} else {
					prevRect = new Rect(
							startX + barWidth/2.0 + leftCoordPrev,
							axisBottom -
							barWidth/2.0 - previousHeight,
							startX + barWidth/2.0 + leftCoord,
							axisBottom -
							barWidth/2.0 - height);
				}
			} else if(!isNull) {
				if(previousNull) {
					prevRect = new Rect(
							startX + barWidth/2.0 + leftCoord,
							axisBottom - barWidth/2.0 - height,
							startX + barWidth/2.0 + leftCoord,
							axisBottom - barWidth/2.0 - height);
				} else prevRect = new Rect(
						startX + barWidth/2.0 + leftCoordPrev,
						axisBottom -
						barWidth/2.0 - previousHeight,
						startX + barWidth/2.0 + leftCoord,
						axisBottom -
						barWidth/2.0 - height);
				rects.append(new Rect(prevRect));
			} else {
				prevRect = new Rect(
						startX + barWidth/2.0 + leftCoordPrev,
						axisBottom -
						barWidth/2.0 - previousHeight,
						startX + barWidth/2.0 + leftCoord,
						axisBottom -
						barWidth/2.0 - height);
				merged = 1;
			}
			{
				ChartStyle chartLabel = createStyle(index, value0);
				// The marker sits at the segment's end, which is this point; null points still get
				// one, hidden.
				Point2 point = new Point2(prevRect.right, prevRect.bottom);
				PointMarker marker2 = new PointMarker(index,
						point, axisBottom,
						options.getSeriesColor(index), options, chartLabel,
						options.getMarkerSize(1));
				marker2.setVisible(!isNull);
				marker2.updatePosition();
				// Deferred markers are layered and registered after the loop instead.
				if(horizontal && !increasing) {
					seriesLayers.shapes.add(marker2);
					if(isNull) marker2.setVisible(false);
				} else {
					seriesLayers.add(marker2);
					if(isNull) {
						marker2.setVisible(false);
					} else {
						// Only visible markers of interactive charts join the renderer's shapes
						// list.
						if(interactions) {
							shapes.add(marker2);
						}
					}
				}
			}
			// Before the first point these values are zero, so the first segment starts at x
			// offset 0 and height 0.
			previousNull = isNull;
			leftCoordPrev = leftCoord;
			previousHeight = height;
		}
		if(horizontal && !increasing) {
			// Deferred markers are added last to first, and visible ones are registered for
			// interaction in that same order.
			for(int i = seriesLayers.shapes.length() - 1; i > -1; i--) {
				seriesLayers.add(((ChartElement) seriesLayers.shapes.elementAt(i)));
				if(interactions &&
						((ChartElement) seriesLayers.shapes.elementAt(i)).isVisible()) {
					shapes.add((ChartLabel)
							((ChartElement) seriesLayers.shapes.elementAt(i)));
				}
			}
		}
		// The series keeps the segments, the marker layers, barWidth and the series tooltip.
		BarSeries result = new BarSeries(index, rects,
				options.getSeriesColor(index), barWidth, options, seriesLayers, settings.getTooltip(index));
		return result;
	}
}
