/*
 * Lays out and draws a bar chart in an oblique projection, with the plot drawn as a slanted box
 * that has a depth axis. The layout overrides shrink the usable width and height by the room the
 * projected depth span takes at 20 and 10 degrees, so the front face and its depth offset both fit
 * inside the rectangle. layoutChart sets pad and span from bar depth and column count, runs the
 * inherited axis layout and label drawing, then picks drawBars or drawSpreadBars. Both draw
 * methods compute the same plot corners, add a center marker, call drawBarSeries for the axes and
 * base slabs, then walk each series and add one shape per point to layerH and one series part to
 * layerI. Fields inherited from ValueAxis (unit, span, extent, dataMax) carry results between
 * these steps, and span is set in layoutChart before layoutAxis runs.
 */
package app.client.shape.chart;

import app.core.OZ;
import oz.client.Dimensions;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import game.client.util.TextSettings;

public class AngledBarChart extends ValueAxis {

	/**
	 * Half the bar width, added to both side margins so the outermost bars are not clipped at the
	 * axis ends; it is nonzero only for a vertical, ungrouped, stacked layout.
	 */
	private double halfWidth;
	
	public AngledBarChart(BaseCanvas canvas, TextSettings labels, ChartContainer _container, ChartLayers otherLayers, ShapeList interactables) {
		super(canvas, labels, _container, otherLayers, interactables);
		
		// This reads horizontal, grouped and options, and isStacked() also reads options, so they
		// must already be set by the super constructor. Example: a bar width of 12 gives a
		// halfWidth of 6, so getLeftMargin returns left padding + 6.
		if (!horizontal && !grouped && isStacked()) {
			this.halfWidth = options.getBarWidth() / 2.0;
		}
		else {
			this.halfWidth = 0.0;	
		}
	}
	
	@Override
	protected boolean isAxisEnabled() {
		return true;
	}
	
	@Override
	protected boolean isStacked() {
		// An alignment mode of 1 forces stacking and 2 forbids it. Any other mode falls through to
		// the chart type, where types 90, 94, 490 and 494 are unstacked and every other type is
		// stacked.
		switch (options.getAlignmentMode()) {
		case 1:
			return true;
		case 2:
			return false;
		}
		
		switch (options.getChartType()) {
		case 90:
		case 94:
		case 490:
		case 494:
			return false;
		}
		
		return true;
	}
	
	@Override
	protected double getLabelExtent() {
		// Returns zero so the base class reserves no room for these labels. Side room comes from
		// measureLeftLabels and measureRightLabels plus the shade offset.
		return 0.0;
	}

	@Override
	protected double measureAxisExtent(boolean rangeBottom, boolean rangeTop) {
		return 0.0;
	}
	
	@Override
	protected void computeStep(Dimensions rect) {
		// When horizontal, the steps divide the depth span. Otherwise they divide the front width
		// that is left after the projection loss and the margins are taken out.
		if (horizontal) {
			this.unit = this.span / steps;
		}
		else {
			// 20 degrees
			double cos = Math.cos(0.3490658503988659);
			double sin = Math.sin(0.3490658503988659);
		
			double width = rect.width - this.plotBounds.left - this.plotBounds.right - this.leftExtent - this.rightExtent;
			// Projection loss: width*(cos-1) + sin*span, then divided by cos. Example: width 400
			// and span 100 give -24.12 + 34.20 = 10.08, and 10.08 / 0.9397 ≈ 10.73. With zero
			// margins and 5 steps, the unit is (400 - 10.73) / 5 ≈ 77.85.
			double height = width * (cos - 1.0) + sin * this.span;
			height = height / cos;
			
			this.unit = (width - getLeftMargin() - getRightMargin() - height) / steps;
		}
	}

	@Override
	protected void layoutTicks(Dimensions rect) {
		// Slot count: stacked uses initialized and unstacked uses initialized - 1, each floored at
		// 1. With initialized 4, that gives 4 slots stacked and 3 unstacked, and 1 slot when
		// initialized is 0.
		int points = 1;
		
		if (isStacked()) {
			points = (initialized > 0) ? initialized : 1;
		}
		else {
			points = (initialized - 1 > 0) ? initialized - 1 : 1;
		}
		
		if (horizontal) {
			this.unit = this.span / points;
		}
		else {
			double cos = Math.cos(0.3490658503988659);
			double sin = Math.sin(0.3490658503988659);
		
			double width = rect.width - this.plotBounds.left - this.plotBounds.right - this.leftExtent - this.rightExtent;
			double height = width * (cos - 1.0) + sin * this.span;
			height = height / cos;
			
			this.unit = (width - getLeftMargin() - getRightMargin() - height) / points;
		}
		
		// dataMax becomes the full length of the category axis, so grouped points can be placed
		// from either end as dataMax - movingFloor.
		this.dataMax = this.unit * points;
	}
	
	@Override
	protected void layoutLeftSide(Dimensions rect) {
		// Category 1 maps to the left axis here, just as in drawBarSeries. With no series on it
		// there is no left axis to lay out.
		if (!settings.hasCategory(1)) {
			return;
		}

		// 10 degrees
		double cos = Math.cos(0.17453292519943295);
		double sin = Math.sin(0.17453292519943295);
		
		// The same projection loss, using the 10-degree angle on the vertical. Example: an inner
		// height of 280, span 100 and extent 20 give (-4.25 + 17.36) / 0.9848 ≈ 13.31, then 33.31
		// after the extent is added back.
		double height = rect.height - this.plotBounds.top - this.plotBounds.bottom - this.extent;
		height = height * (cos - 1.0) + sin * this.span;
		height = height / cos;
		height += this.extent;
		
		// The second argument is false for the left side; layoutRightSide passes true for the
		// right.
		layoutVertical(rect.height - this.plotBounds.bottom - this.plotBounds.top - height, false);
	}
		
	@Override
	protected void layoutRightSide(Dimensions rect) {
		// Mirrors layoutLeftSide for category -1, which maps to the right axis.
		if (!settings.hasCategory(-1)) {
			return;
		}

		double cos = Math.cos(0.17453292519943295);
		double sin = Math.sin(0.17453292519943295);
		
		double height = rect.height - this.plotBounds.top - this.plotBounds.bottom - this.extent;
		height = height * (cos - 1.0) + sin * this.span;
		height = height / cos;
		height += this.extent;
		
		layoutVertical(rect.height - this.plotBounds.bottom - this.plotBounds.top - height, true);
	}
	
	@Override
	protected void layoutLabels(Dimensions rect) {
		// When horizontal, labels run along the front width. The label length here equals the bar
		// width drawSpreadBars gives each series: two parts of a width split into 3*columns - 1
		// parts.
		if (horizontal) {
			if (options.fitsLabelsToColumns()) {
				int columns = settings.getColumnCount();
				if (columns > 0) {
					double cos = Math.cos(0.3490658503988659);
					double sin = Math.sin(0.3490658503988659);
				
					double width = rect.width - this.plotBounds.left - this.plotBounds.right - this.leftExtent - this.rightExtent;
					double height = width * (cos - 1.0) + sin * this.span;
					height = height / cos;
					
					// Example: a width minus projection loss of 400 with 3 columns gives 400 / 8 *
					// 2 = 100 per label.
					layoutLabelRun(rect, (width - height) / (3 * columns - 1) * 2.0);
				}
				else {
					this.extent = 2.0;
				}
			}
			else {
				this.extent = 2.0;
			}
			
			// savedExtent keeps the extent before the footer height and the shade offset are
			// added.
			this.savedExtent = this.extent;
			
			// The footer adds height only when it is enabled and its text is not empty.
			if (options.isFooterVisible() && settings.getFooter().length() > 0) {
				this.extent += measureHeight(3, settings.getFooter());
			}
		}
		else {
			super.layoutLabels(rect);
		}
		
		// Both branches add the shade offset so the base slab drawn by drawBarSeries has room
		// below the plot.
		this.extent += options.getShadeOffset();
	}

	@Override
	protected void measureLeftLabels() {
		super.measureLeftLabels();
		// Widens the side extent by the shade offset, the thickness of the side axis slab drawn in
		// drawBarSeries.
		this.leftExtent += options.getShadeOffset();
	}
	
	@Override
	protected void measureRightLabels() {
		super.measureRightLabels();
		this.rightExtent += options.getShadeOffset();
	}
	
	@Override
	protected double getLeftMargin() {
		return options.getLeftPadding() + this.halfWidth;
	}

	@Override
	protected double getRightMargin() {
		return options.getRightPadding() + this.halfWidth;
	}
	
	@Override
	public void layoutChart(Dimensions rect) {
		settings.autoLayout = false;
		// Example: a bar depth of 10 with 3 columns gives a pad of 5 and a span of 15*3 - 5 = 40,
		// which is three 10-deep slots with two gaps of 5 and no trailing gap.
		this.pad = options.getBarDepth() / 2.0;
		
		this.span = (options.getBarDepth() + this.pad) * settings.getColumnCount() - this.pad;
		
		// the types 490 491 494 spread their series across the plot; only drawSpreadBars draws them
		int type = options.getChartType();
		// The or-assignment only turns horizontal on and never clears it. Because the constructor
		// ran earlier, halfWidth was chosen before this override.
		horizontal |= type == 490 || type == 491 || type == 494;
		
		// The layout hooks above run inside this call and read the span and pad just set, so these
		// lines must stay after them.
		layoutAxis(rect, false);
		drawAxisLabels(rect, false);
		
		if (horizontal) {
			drawSpreadBars(rect);
		}
		else {
			drawBars(rect);
		}
	}
	
	private void drawBars(Dimensions rect) {
		double leftCos = Math.cos(0.17453292519943295);
		double leftSin = Math.sin(0.17453292519943295);
	
		double cos = Math.cos(0.3490658503988659);
		double sin = Math.sin(0.3490658503988659);
	
		// Decide where and how to start and stop the bar chart
		double width = rect.width - this.plotBounds.left - this.plotBounds.right - this.leftExtent - this.rightExtent;
		double height = rect.height - this.plotBounds.top - this.plotBounds.bottom - this.extent;
		
		// Each side is inset by half the projection loss, which centers the front rectangle. Width
		// 400 and span 100 give about 5.36 per side horizontally, and the vertical inset uses the
		// 10-degree angle.
		double x1 = this.plotBounds.left + this.leftExtent + (width * (cos - 1.0) + sin * this.span) / (cos * 2.0);
		double y1 = this.plotBounds.top + (height * (leftCos - 1.0) + leftSin * this.span) / (leftCos * 2.0);
		double x2 = rect.width - this.plotBounds.right - this.rightExtent - (width * (cos - 1.0) + sin * this.span) / (cos * 2.0);
		double y2 = rect.height - this.plotBounds.bottom - this.extent - (height * (leftCos - 1.0) + leftSin * this.span) / (leftCos * 2.0);
		
		double size = options.getBarDepth();
		boolean sidePainter = options.isSelectionEnabled();
		
		// Calculate the object that represents the bar series center line.
		BarCenter bars = new BarCenter((x1 + x2) / 2.0, (y1 + y2) / 2.0, this.span / 2.0);
		
		canvas.layerH.add(bars);
		canvas.layerJ.add(new BarCenter(bars));
		
		// The left edge relative to the center, which is negative; all point x positions are added
		// to it.
		double start = x1 - bars.x;
		
		// Calculate a starting position
		
		int points;
		
		// Number of tick boundaries: grouped stacked uses initialized + 1, grouped unstacked uses
		// initialized, and ungrouped uses steps + 1. The context width is unit*(points - 1); for
		// example, a unit of 50 with 5 points gives 200.
		if (grouped) {
			if (isStacked()) {
				points = initialized + 1;
			}
			else {
				points = initialized;
			}
		}
		else {
			points = steps + 1;
		}
		
		BarContext context = new BarContext();
		context.init(x1 - bars.x, y1 - bars.y, -bars.z, this.unit * (points - 1), y2 - y1, this.span, OZ.color(128, 128, 128), options, renderContext);
		
		// Set up depth
		int rows = settings.getColumnCount();
		// Distance between series slots along the depth axis, one bar depth plus one pad; it is
		// passed to drawBarSeries as the slot size.
		double depth = options.getBarDepth() + this.pad;
		
		drawBarSeries(context, points, rows, depth);
		
		double floatingBottom = 0.0;
		double floatingTop = 0.0;
		double floatingLeft = 0.0;
		double floatingRight = 0.0;
		double zRelative = 0.0;
		double lastZRelative = 0.0;
		
		boolean zero = false;
		Object previous = null;

		int chartType = options.getChartType();
		
		BarContext aside = new BarContext();
		aside.options = options;
		aside.paper = renderContext;
		
		// Type 91 bars have a fixed width. When grouped, the width is capped at unit - range so a
		// bar never overflows its slot. The segment types set aside.width per point instead.
		if (chartType == 91) {
			if (grouped) {
				aside.width = OZ.min(this.unit - this.range, options.getBarWidth());
			}
			else {
				aside.width = options.getBarWidth();
			}
		}
		
		aside.depth = size;
		
		// Render the series in reverse order.
		for (int i = rows - 1; i >= 0; i--) {
			// The series' category is set as the side before any of its values are scaled. The z
			// that follows places series i at span - (size+pad)*(i+1) + pad, relative to the
			// center. With depth 10, pad 5 and span 40, series 2, 1 and 0 sit at 0, 15 and 30
			// before bars.z is subtracted.
			setSide(settings.getCategory(i));
			
			// Initialize the starting values for the rendering stack.
			aside.z = this.span - (size + this.pad) * (i + 1) + this.pad - bars.z;
			aside.color = options.getSeriesColor(i);
			
			double lastValue = 0.0;
			int level = 1;
			// The moving floor starts at unit*pointCount and grows by unit*posInd after each
			// point. Grouped points use it directly or as dataMax minus it, depending on
			// direction.
			double movingFloor = 0.0 + this.unit * settings.getPointCount();
			
			boolean first = true;
			boolean connected = true;
			PolyShape previousSibling = null;
			
			int ix = -1;
			boolean nullHandling = false;
			
			PieceList siblingsSB = new PieceList();
			
			int posInd;
			
			// getRowCount is read on every pass, including skipped ones. Its value both ends the
			// loop when it is not positive and scales the step to the next point.
			while ((posInd = settings.getRowCount()) > 0) {
				ix++;
				
				double v = settings.getScaledValue(i);
				
				if (!grouped) {
					zRelative = settings.currentValue();
					// points without an x value are skipped
					if (Double.isNaN(zRelative)) {
						continue;
					}
				}
				
				// A missing value gets a zero height and a substitute value from the secondary
				// axis end, so createStyle always gets a finite number.
				boolean isnan = Double.isNaN(v);
				double barHeight;

				if (isnan) {
					// When ungrouped and nulls are not connected, the flag hides type 90 and 490
					// pieces from here until the next real value.
					if (!grouped && !settings.connectsNulls(i)) {
						nullHandling = true;
					}
					
					barHeight = 0.0;
					
					if (increasingSecondary) {
						v = this.maxSecondary;
					}
					else {
						v = this.minSecondary;
					}
				}
				else {
					barHeight = scaleValueVertical(this.maxSecondary, v, this.minSecondary);
				}

				double xLocation;

				// Grouped points take their position from the moving floor, counted from the far
				// end when the axis is increasing.
				if (grouped) {
					if (increasing) {
						xLocation = this.dataMax - movingFloor;
					}
					else {
						xLocation = movingFloor;
					}

					int type = options.getChartType();
					
					// Types other than 90, 94, 490 and 494 shift by half a step only when
					// unstacked. Those four shift the opposite way only when stacked. Example:
					// with unit 50 and posInd 1 on an increasing axis, the first case adds 25 and
					// the second subtracts 25.
					if (type != 90 && type != 94 && type != 490 && type != 494) {
						if (!isStacked()) {
							if (increasing) {
								xLocation += this.unit * posInd / 2.0;
							}
							else {
								xLocation -= this.unit * posInd / 2.0;
							}
						}
					}
					else if (isStacked()) {
						if (increasing) {
							xLocation -= this.unit * posInd / 2.0;
						}
						else {
							xLocation += this.unit * posInd / 2.0;
						}
					}
				}
				else {
					// Ungrouped points are placed by their own x value, clamped at 0 so nothing
					// starts before the axis.
					xLocation = scaleValue(this.dataMax, zRelative, this.dataMin);
					xLocation = OZ.max(xLocation, 0.0);
				}

				ChartStyle style = createStyle(i, v);

				switch (chartType) {
				// Each piece spans from the last point's position to this one and rises from the
				// last height; the first piece passes -1.0 as its previous height. When ungrouped,
				// the last values advance only on real values, so a gap is bridged. When grouped,
				// they always advance, and a piece after a missing point is hidden.
				case 90: {
					aside.x = start + lastZRelative;
					aside.y = y2 - bars.y - lastValue;
					aside.width = xLocation - lastZRelative;

					if (first) {
						previousSibling = new LabeledBar(style, aside, -1.0, barHeight, v);
					}
					else {
						previousSibling = new LabeledBar(style, aside, lastValue, barHeight, v);
					}
					
					if (!grouped && !isnan) {
						lastValue = barHeight;
						lastZRelative = xLocation;
					}
					
					if (!grouped && nullHandling) {
						previousSibling.setVisible(false);
						if (!isnan) {
							nullHandling = false;	
						}
					}
					
					if (grouped && zero) {
						previousSibling.setVisible(false);
					}
					
					if (grouped) {
						lastValue = barHeight;
						lastZRelative = xLocation;
					}
					}
					break;
				case 91: {
					// When grouped and increasing, the bar moves back one full step. It is then
					// centered in the slot after half the range. Example: unit 50, range 10 and
					// width 20 give 5 + 10 = 15 past xLocation. Ungrouped bars center on
					// xLocation.
					if (grouped) {
						if (increasing) {
							xLocation -= this.unit * posInd;
						}
						aside.x = start + xLocation + this.range / 2.0 + (this.unit - this.range - aside.width) / 2.0;
					}
					else {
						aside.x = start + xLocation - aside.width / 2.0;	
					}

					// The top edge is the higher of the value and the baseline scaled from
					// maxBound, and the height is their distance. A bar below the baseline is
					// marked flipped.
					aside.y = y2 - bars.y - OZ.max(barHeight, scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));

					aside.height = Math.abs(barHeight - scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));

					// When series colors are not used, each point takes the color at its own index
					// ix.
					if (!usesSeriesColors(rows)) {
						aside.color = options.getSeriesColor(ix);
					}
					
					previousSibling = new ChartItemBase(style, aside, v);		
					previousSibling.setFlipped(barHeight < scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));
					}
					break;
				case 94: {
					aside.x = start + lastZRelative;
					aside.y = y2 - bars.y - lastValue;
					aside.width = xLocation - lastZRelative;
					
					// A real value clears the shared edge of the previous segment, its end when
					// increasing and its start otherwise, so adjacent segments draw no wall
					// between them.
					if (previousSibling != null && !isnan) {
						if (increasing) {
							((AreaSegment) previousSibling).drawEnd = false;
						}
						else {
							((AreaSegment) previousSibling).drawStart = false;
						}
					}
					
					if (first) {
						previousSibling = new AreaSegment(style, aside, -1.0, barHeight, v);
					}
					else {
						previousSibling = new AreaSegment(style, aside, lastValue, barHeight, v);
						// connected stays true until the first real value after the first point.
						// Only the second segment gets its outer edge drawn; from the third point
						// on, connected is false and the inner edges are cleared.
						if (increasing) {
							((AreaSegment) previousSibling).drawStart = connected;
						}
						else {
							((AreaSegment) previousSibling).drawEnd = connected;	
						}
					}
					
					lastValue = barHeight;
					lastZRelative = xLocation;
					}
					break;
				case 282: {
					// Uses the same geometry as type 91 but without the one-step shift or the
					// flip; types 282, 284 and 286 differ only in the shape class they build.
					if (grouped) {
						aside.x = start + xLocation + this.range / 2.0 + (this.unit - this.range - aside.width) / 2.0;
					}
					else {
						aside.x = start + xLocation - aside.width / 2.0;
					}

					aside.y = y2 - bars.y - OZ.max(barHeight, scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));

					aside.height = Math.abs(barHeight - scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));

					if (!usesSeriesColors(rows)) {
						aside.color = options.getSeriesColor(ix);
					}
					
					previousSibling = new InvisibleShape(style, aside, v);
					}
					break;
				case 284: {
					if (grouped) {
						aside.x = start + xLocation + this.range / 2.0 + (this.unit - this.range - aside.width) / 2.0;
					}
					else {
						aside.x = start + xLocation - aside.width / 2.0;	
					}

					aside.y = y2 - bars.y - OZ.max(barHeight, scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));

					aside.height = Math.abs(barHeight - scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));

					if (!usesSeriesColors(rows)) {
						aside.color = options.getSeriesColor(ix);
					}
					
					previousSibling = new CenteredLabel(style, aside, v);
					}
					break;
				case 286: {
					if (grouped) {
						aside.x = start + xLocation + this.range / 2.0 + (this.unit - this.range - aside.width) / 2.0;
					}
					else {
						aside.x = start + xLocation - aside.width / 2.0;	
					}

					aside.y = y2 - bars.y - OZ.max(barHeight, scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));

					aside.height = Math.abs(barHeight - scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));

					if (!usesSeriesColors(rows)) {
						aside.color = options.getSeriesColor(ix);
					}
					
					previousSibling = new ChartMarkerRenderer(style, aside, v);
					}
					break;
				default:
					break;
				}
				
				// Each piece goes on layerH and into the series list. Missing points stay in the
				// list but are hidden, and only visible, selectable pieces are registered for
				// selection.
				if (previousSibling != null) {
					canvas.layerH.add(previousSibling);
					previousSibling.setFormat(options.getValueFormat());
					
					siblingsSB.add(previousSibling);
	
					if (!isnan && !first) {
						connected = false;
					}
					
					if (isnan) {
						previousSibling.setVisible(false);
					}
					else if (sidePainter && previousSibling.isSelectable()) {
						this.shapes.add(previousSibling);
					}
				}
				
				// Advance the floor, and remember whether this point was missing so the next
				// grouped type 90 piece can be hidden.
				movingFloor += this.unit * posInd;
				zero = isnan;
				
				// Forgetting the first piece means the second point finds no previous piece and
				// leaves the first piece's edge flags as they are.
				if (first) {
					previousSibling = null;
				}
				
				first = false;
			}
		
			// One series-level part per series for types 90, 91 and 94, holding the series' pieces
			// and its tooltip; other types add none.
			switch (chartType) {
			case 90:
				canvas.layerI.add(new BarSeriesPart(i, options.getSeriesColor(i), options, siblingsSB, settings.getTooltip(i), false));
				break;
			case 91:
				canvas.layerI.add(new AreaSeriesPart(i, options.getSeriesColor(i), options, siblingsSB, settings.getTooltip(i), false));
				break;
			case 94:
				canvas.layerI.add(new ShapeVariantB(i, options.getSeriesColor(i), options, siblingsSB, settings.getTooltip(i), false));
				break;	
			default:
				break;
			}
		}
	}

	/**
	 * Mirrors drawBars, but the series sit side by side along the front width, and the category
	 * positions run along the depth axis (z) instead of x.
	 */
	private void drawSpreadBars(Dimensions rect) {
		double leftCos = Math.cos(0.17453292519943295);
		double leftSin = Math.sin(0.17453292519943295);
	
		double cos = Math.cos(0.3490658503988659);
		double sin = Math.sin(0.3490658503988659);
	
		// Decide where and how to start and stop the bar chart
		double width = rect.width - this.plotBounds.left - this.plotBounds.right - this.leftExtent - this.rightExtent;
		double height = rect.height - this.plotBounds.top - this.plotBounds.bottom - this.extent;
		
		double x1 = this.plotBounds.left + this.leftExtent + (width * (cos - 1.0) + sin * this.span) / (cos * 2.0);
		double y1 = this.plotBounds.top + (height * (leftCos - 1.0) + leftSin * this.span) / (leftCos * 2.0);
		double x2 = rect.width - this.plotBounds.right - this.rightExtent - (width * (cos - 1.0) + sin * this.span) / (cos * 2.0);
		double y2 = rect.height - this.plotBounds.bottom - this.extent - (height * (leftCos - 1.0) + leftSin * this.span) / (leftCos * 2.0);

		boolean sidePainter = options.isSelectionEnabled();
		
		// Calculate the object that represents the bar series center line.
		BarCenter bars = new BarCenter((x1 + x2) / 2.0, (y1 + y2) / 2.0, this.span / 2.0);
		
		canvas.layerH.add(bars);
		canvas.layerJ.add(new BarCenter(bars));
		
		double start = x1 - bars.x;
		
		// Calculate a starting position
		
		int points;
		
		if (grouped) {
			if (isStacked()) {
				points = initialized + 1;
			}
			else {
				points = initialized;
			}
		}
		else {
			points = steps + 1;
		}
		
		BarContext context = new BarContext();
		// Unlike drawBars, the context spans the whole front width x2 - x1.
		context.init(x1 - bars.x, y1 - bars.y, -bars.z, x2 - x1, y2 - y1, this.span, OZ.color(128, 128, 128), options, renderContext);
		
		// Set up depth: each series takes two parts bar and one part gap
		int rows = settings.getColumnCount();
		// Example: a front width of 400 with 3 series gives a gap of 400/8 = 50 and a bar of 100.
		// Series start at 0, 150 and 300, and the last one ends at 400.
		double depth = (x2 - x1) / (3 * rows - 1);
		double size = depth * 2.0;
		
		drawBarSeries(context, points, rows, size + depth);
		
		double floatingBottom = 0.0;
		double floatingTop = 0.0;
		double floatingLeft = 0.0;
		double floatingRight = 0.0;
		double zRelative = 0.0;
		double lastZRelative = 0.0;
		
		boolean zero = false;
		Object previous = null;

		int chartType = options.getChartType();
		
		BarContext aside = new BarContext();
		aside.options = options;
		aside.paper = renderContext;
		
		// Type 491 bars have a fixed depth. When grouped, the depth is capped at half a unit.
		if (chartType == 491) {
			if (grouped) {
				aside.depth = OZ.min(this.unit / 2.0, options.getBarWidth());
			}
			else {
				aside.depth = options.getBarWidth();
			}
		}
		
		aside.width = size;
		
		// Render the series in reverse order.
		for (int i = rows - 1; i >= 0; i--) {
			// Each series is offset along x by (size + depth) * i from the left edge, so series 0
			// is leftmost.
			setSide(settings.getCategory(i));
			
			// Initialize the starting values for the rendering stack.
			aside.x = start + (size + depth) * i;
			aside.color = options.getSeriesColor(i);
			
			double lastValue = 0.0;
			int level = 1;
			double movingFloor = 0.0 + this.unit * settings.getPointCount();
			
			boolean first = true;
			boolean connected = true;
			PolyShape previousSibling = null;
			
			int ix = -1;
			boolean nullHandling = false;
		
			PieceList siblingsSB = new PieceList();
			
			int rowQuantity;
			
			while ((rowQuantity = settings.getRowCount()) > 0) {
				ix++;
				
				double v = settings.getScaledValue(i);
				
				if (!grouped) {
					zRelative = settings.currentValue();
					// points without an x value are skipped
					if (Double.isNaN(zRelative)) {
						continue;
					}
				}
				
				boolean isnan = Double.isNaN(v);
				double barHeight;

				if (isnan) {
					if (!grouped && !settings.connectsNulls(i)) {
						nullHandling = true;
					}
					
					barHeight = 0.0;
					
					if (increasingSecondary) {
						v = this.maxSecondary;
					}
					else {
						v = this.minSecondary;
					}
				}
				else {
					barHeight = scaleValueVertical(this.maxSecondary, v, this.minSecondary);
				}

				double xLocation;

				if (grouped) {
					if (increasing) {
						xLocation = this.dataMax - movingFloor;
					}
					else {
						xLocation = movingFloor;
					}

					int type = options.getChartType();
					
					if (type != 90 && type != 94 && type != 490 && type != 494) {
						if (!isStacked()) {
							if (increasing) {
								xLocation += this.unit * rowQuantity / 2.0;
							}
							else {
								xLocation -= this.unit * rowQuantity / 2.0;
							}
						}
					}
					else if (isStacked()) {
						if (increasing) {
							xLocation -= this.unit * rowQuantity / 2.0;
						}
						else {
							xLocation += this.unit * rowQuantity / 2.0;
						}
					}
				}
				else {
					xLocation = scaleValue(this.dataMax, zRelative, this.dataMin);
					xLocation = OZ.max(xLocation, 0.0);
				}
				
				ChartStyle style = createStyle(i, v);

				switch (chartType) {
				case 490: {
					// Same piece logic as type 90, with position and length moved from x and width
					// to z and depth.
					aside.z = -bars.z + lastZRelative;
					aside.y = y2 - bars.y - lastValue;
					aside.depth = xLocation - lastZRelative;

					if (first) {
						previousSibling = new PlainBar(style, aside, -1.0, barHeight, v);
					}
					else {
						previousSibling = new PlainBar(style, aside, lastValue, barHeight, v);
					}
					
					if (!grouped && !isnan) {
						lastValue = barHeight;
						lastZRelative = xLocation;
					}
					
					if (!grouped && nullHandling) {
						previousSibling.setVisible(false);
						if (!isnan) {
							nullHandling = false;	
						}
					}
					
					if (grouped && zero) {
						previousSibling.setVisible(false);
					}
					
					if (grouped) {
						lastValue = barHeight;
						lastZRelative = xLocation;
					}
					}
					break;
				case 491: {
					if (grouped) {
						if (increasing) {
							xLocation -= this.unit * rowQuantity;
						}
						// Centers the bar in the middle half of the slot: unit/4 + (unit/2 -
						// depth)/2. A unit of 40 with a depth of 10 gives 10 + 5 = 15.
						aside.z = -bars.z + xLocation + this.unit / 4.0 + (this.unit / 2.0 - aside.depth) / 2.0;
					}
					else {
						aside.z = -bars.z + xLocation - aside.depth / 2.0;	
					}

					aside.y = y2 - bars.y - OZ.max(barHeight, scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));

					aside.height = Math.abs(barHeight - scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));

					if (!usesSeriesColors(rows)) {
						aside.color = options.getSeriesColor(ix);
					}
					
					previousSibling = new ChartItemBase(style, aside, v);		
					previousSibling.setFlipped(barHeight < scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary));	
					}
					break;
				case 494: {
					aside.z = -bars.z + lastZRelative;
					aside.y = y2 - bars.y - lastValue;
					aside.depth = xLocation - lastZRelative;
					
					// Same edge sharing as type 94, using SpreadBar pieces along the depth axis.
					if (previousSibling != null && !isnan) {
						if (increasing) {
							((SpreadBar) previousSibling).drawEnd = false;
						}
						else {
							((SpreadBar) previousSibling).drawStart = false;
						}
					}
					
					if (first) {
						previousSibling = new SpreadBar(style, aside, -1.0, barHeight, v);
					}
					else {
						previousSibling = new SpreadBar(style, aside, lastValue, barHeight, v);
						if (increasing) {
							((SpreadBar) previousSibling).drawStart = connected;
						}
						else {
							((SpreadBar) previousSibling).drawEnd = connected;
						}
					}
					
					lastValue = barHeight;
					lastZRelative = xLocation;
					}
					break;
				default:
					break;
				}
				
				if (previousSibling != null) {
					canvas.layerH.add(previousSibling);
					previousSibling.setFormat(options.getValueFormat());
					
					siblingsSB.add(previousSibling);
	
					if (!isnan && !first) {
						connected = false;
					}
					
					if (isnan) {
						previousSibling.setVisible(false);
					}
					else if (sidePainter && previousSibling.isSelectable()) {
						this.shapes.add(previousSibling);
					}
				}
				
				movingFloor += this.unit * rowQuantity;
				zero = isnan;
				
				if (first) {
					previousSibling = null;
				}
				
				first = false;
			}
		
			switch (chartType) {
			case 490:
				canvas.layerI.add(new BarSeriesPart(i, options.getSeriesColor(i), options, siblingsSB, settings.getTooltip(i), false));
				break;
			case 491:
				canvas.layerI.add(new AreaSeriesPart(i, options.getSeriesColor(i), options, siblingsSB, settings.getTooltip(i), false));
				break;
			case 494:
				canvas.layerI.add(new ShapeVariantB(i, options.getSeriesColor(i), options, siblingsSB, settings.getTooltip(i), false));
				break;	
			default:
				break;
			}
		}
	}

	/**
	 * Builds the left and right axis slabs, the back value-label panel and the base slab below the
	 * front face, and adds them all to layerJ. The slab thickness is the shade offset.
	 */
	private void drawBarSeries(BarContext context, int points, int rows, double size) {
		BarContext aside = new BarContext();
		double shade = options.getShadeOffset(); // Shade offset
		
		aside.color = context.color;
		aside.options = context.options;
		aside.paper = context.paper;
		
		if (logPrimary) {
			// Count the ticks of a logarithmic category axis
			int count = 0;
			// On a log axis, the point count becomes the number of 1-to-9 ticks between dataMin
			// and dataMax. Example: 1 to 1000 gives a determinant of 3, no partial ticks below,
			// 3*9 + 1 = 28 ticks in whole decades, and none above, so points is 29.
			double logDeterminant = Math.floor(Math.log10(this.dataMax)) - Math.ceil(Math.log10(this.dataMin));
			double start = Math.pow(10.0, Math.ceil(Math.log10(this.dataMin)) - 1.0);
			
			for (int j = 2; j <= 9; j++) {
				if (!(start * j < this.dataMin)) {
					count++;
				}
			}
			
			for (int j = 0; j <= logDeterminant; j++) {
				start = Math.pow(10.0, Math.ceil(Math.log10(this.dataMin)) + j);
				count++;
				if (j < logDeterminant) {
					for (int step = 2; step <= 9; step++) {
						count++;
					}
				}
			}
			
			if (logDeterminant > 0.0) {
				for (int j = 2; j <= 9; j++) {
					if (!(start * j > this.dataMax)) {
						count++;
					}
				}
			}			
		
			points = count + 1;
		}

		// bothsides is set only when the axis is mirrored and no series uses category 1.
		if (settings.hasCategory(1) || options.isMirrorAxis()) {
			boolean bothsides = false;
			if (settings.hasCategory(1)) {
				setSide(1);
			}
			else if (options.isMirrorAxis()) {
				bothsides = true;	
			}
			else {
				setSide(-1);
			}

			// A slab one shade offset wide, placed just left of the left margin and covering the
			// full height and depth.
			aside.setBounds(context.x - shade - getLeftMargin(), context.y, context.z, shade, context.height, context.depth);
			aside.color = context.options.getAxisColor();
			
			DataPoint leftAxis = new DataPoint(settings.getXLabel(), settings.getFooter(), aside, computeTickCount(), unitSecondary, spanSecondary, minSecondary, maxSecondary, maxBound, maxSecondary, leftExtent, leftExtent - leftBase, bothsides, stepsSecondary, logSecondary);
			
			canvas.layerJ.add(leftAxis);
		}
		
		// The back panel sits at the far depth z + depth and spans the width plus both margins. It
		// is built unless both sides have series and there is no dual axis.
		if (!settings.hasCategory(1) || !settings.hasCategory(-1) || hasDualAxis()) {
			double offset = this.offset;

			aside.setBounds(context.x - getLeftMargin(), context.y, context.z + context.depth, context.width + getLeftMargin() + getRightMargin(), context.height, shade);
			
			double leftMin = Double.NaN;
			double rightMin = Double.NaN;
			
			double leftMax = Double.NaN;
			double rightMax = Double.NaN;
			
			aside.color = context.options.getAxisColor();

			// Baseline and top are scaled on the side that has series. With a dual axis, both
			// sides are scaled, left first and then right.
			if (!settings.hasCategory(-1)) {
				setSide(1);
				leftMin = scaleValueVertical(maxSecondary, maxBound, minSecondary);			
				leftMax = scaleValueVertical(maxSecondary, maxSecondary, minSecondary);
			}
			else if (!settings.hasCategory(1)) {
				setSide(-1);
				leftMin = scaleValueVertical(maxSecondary, maxBound, minSecondary);			
				leftMax = scaleValueVertical(maxSecondary, maxSecondary, minSecondary);
			}
			else if (hasDualAxis()) {
				setSide(1);
				leftMin = scaleValueVertical(maxSecondary, maxBound, minSecondary);			
				leftMax = scaleValueVertical(maxSecondary, maxSecondary, minSecondary);
				setSide(-1);
				rightMin = scaleValueVertical(maxSecondary, maxBound, minSecondary);			
				rightMax = scaleValueVertical(maxSecondary, maxSecondary, minSecondary);
			}
			else {
				setSide(-1);
			}
			
			ValueLabel valueLabel;

			// NaN bounds mean no side was scaled. A single set passes whether a right-side series
			// exists, and two sets pass false.
			if (Double.isNaN(leftMin)) {
				valueLabel = new ValueLabel("", aside, computeTickCount(), offset, Double.NaN, Double.NaN, Double.NaN, Double.NaN, false, minSecondary, maxSecondary, stepsSecondary, logSecondary);
			}
			else if (Double.isNaN(rightMin)) {
				valueLabel = new ValueLabel("", aside, computeTickCount(), offset, leftMin, leftMax, Double.NaN, Double.NaN, settings.hasCategory(-1), minSecondary, maxSecondary, stepsSecondary, logSecondary);
			}
			else {
				valueLabel = new ValueLabel("", aside, computeTickCount(), offset, leftMin, leftMax, rightMin, rightMax, false, minSecondary, maxSecondary, stepsSecondary, logSecondary);
			}
			
			canvas.layerJ.add(valueLabel);
		}

		// Mirrors the left axis for category -1, with the slab placed just past the right margin.
		if (settings.hasCategory(-1) || options.isMirrorAxis()) {
			boolean bothsides = false;
			if (settings.hasCategory(-1)) {
				setSide(-1);
			}
			else if (options.isMirrorAxis()) {
				bothsides = true;	
			}
			else {
				setSide(1);
			}
			
			aside.setBounds(context.x + context.width + getRightMargin(), context.y, context.z, shade, context.height, context.depth);
			aside.color = context.options.getAxisColor();

			ErrorBar rightAxis = new ErrorBar(settings.getYLabel(), settings.getFormat(), aside, computeTickCount(), unitSecondary, spanSecondary, minSecondary, maxSecondary, maxBound, maxSecondary, rightExtent, rightExtent - rightBase, bothsides, stepsSecondary, logSecondary);
			
			canvas.layerJ.add(rightAxis);
		}
		
		// The base slab lies along the bottom edge of the front face and is one shade offset tall.
		aside.setBounds(context.x - getLeftMargin(), context.y + context.height, context.z, context.width + getLeftMargin() + getRightMargin(), shade, context.depth);
		
		aside.color = context.options.getBaseColor();
		
		if (grouped) {
			if (horizontal) {
				BarChart bottomAxis = new BarChart(settings.getTitle(), settings.getFooter(), aside, points, this.unit, rows, size, settings, extent, isStacked());
			
				canvas.layerJ.add(bottomAxis);
				
				// The shadow copy reuses aside after moving it to one shade offset above the top
				// edge.
				if (options.hasShadow()) {
					aside.y = context.y - shade;
					BarChart shadow = new BarChart(settings.getTitle(), settings.getFooter(), aside, points, this.unit, rows, size, settings, extent, isStacked());
					canvas.layerJ.add(shadow);
				}
			}
			else {
				HorizontalBar bottomAxis = new HorizontalBar(settings.getTitle(), settings.getFooter(), aside, points, this.unit, rows, size, settings, extent, isStacked());
				
				canvas.layerJ.add(bottomAxis);

				if (options.hasShadow()) {
					aside.y = context.y - shade;
					GridBackground shadow = new GridBackground(settings.getTitle(), settings.getFooter(), aside, points, this.unit, rows, size, settings, extent, isStacked());
					canvas.layerJ.add(shadow);
				}
			}
		}
		else {
			// On a log axis, the offset is the number of decades (1 to 1000 gives 3); otherwise it
			// is dataMax - dataMin. dataMin and dataMax are passed truncated to long.
			double logOffset;
			
			if (logPrimary) {
				logOffset = Math.log10(this.dataMax) - Math.log10(this.dataMin);
			}
			else {
				logOffset = this.dataMax - this.dataMin;
			}

			if (horizontal) {
				NumericBar bottomAxis = new NumericBar(settings.getTitle(), settings.getFooter(), aside, points, this.unit, rows, size, logOffset, (long) dataMin, (long) dataMax, dataSpan, options.getValueFormat(), extent, settings, steps, logPrimary);
				canvas.layerJ.add(bottomAxis);
				
				if (options.hasShadow()) {
					aside.y = context.y - shade;

					NumericShadow shadow = new NumericShadow(settings.getTitle(), settings.getFooter(), aside, points, this.unit, rows, size, logOffset, (long) dataMin, (long) dataMax, dataSpan, options.getValueFormat(), extent, settings, steps, logPrimary);
					canvas.layerJ.add(shadow);
				}
			}
			else {
				NumericPlot bottomAxis = new NumericPlot(settings.getTitle(), settings.getFooter(), aside, points, this.unit, rows, size, logOffset, (long) dataMin, (long) dataMax, dataSpan, options.getValueFormat(), extent, settings, steps, logPrimary);
		
				canvas.layerJ.add(bottomAxis);
				
				if (options.hasShadow()) {
					aside.y = context.y - shade;
					
					NumericPlotShadow shadow = new NumericPlotShadow(settings.getTitle(), settings.getFooter(), aside, points, this.unit, rows, size, logOffset, (long) dataMin, (long) dataMax, dataSpan, options.getValueFormat(), extent, settings, steps, logPrimary);
				
					canvas.layerJ.add(shadow);
				}
			}
		}
	}

	/**
	 * Counts ticks on the secondary axis: stepsSecondary when linear, or the 1-to-9 ticks per
	 * decade when logarithmic. Example: 1 to 100 gives 2*9 + 1 = 19 ticks (1 to 9, 10 to 90, then
	 * 100).
	 */
	private int computeTickCount() {
		if (!logSecondary) {
			return stepsSecondary;
		}
		
		double logDeterminant = Math.floor(Math.log10(this.maxSecondary)) - Math.ceil(Math.log10(this.minSecondary));
		double start = Math.pow(10.0, Math.ceil(Math.log10(this.minSecondary)) - 1.0);
		int ticks = 0;
		
		for (int j = 2; j <= 9; j++) {
			if (!(start * j < this.minSecondary)) {
				ticks++;
			}
		}
		
		for (int j = 0; j <= logDeterminant; j++) {
			start = Math.pow(10.0, Math.ceil(Math.log10(this.minSecondary)) + j);
			ticks++;
			if (j < logDeterminant) {
				for (int step = 2; step <= 9; step++) {
					ticks++;
				}
			}
		}
		
		if (logDeterminant > 0.0) {
			for (int j = 2; j <= 9; j++) {
				if (!(start * j > this.maxSecondary)) {
					ticks++;
				}
			}
		}
		
		return ticks;
	}
}
