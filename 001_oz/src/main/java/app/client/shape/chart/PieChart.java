package app.client.shape.chart;

import app.core.DoubleBox;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;
import game.client.util.ChartSeries;
import game.client.util.TextSettings;

/**
 * component that renders a pie chart
 */
public class PieChart extends ChartPainter {
	/*- Members -*/
	protected ChartSeries model;
	
	/*- Public methods -*/
	public PieChart(BaseCanvas canvas, TextSettings textSettings, ChartContainer chartPanel, ChartLayers layers, ShapeList shapeMap) {
		super(canvas, textSettings, chartPanel, layers, shapeMap);
		this.model = (ChartSeries) textSettings;
	}
	
	@Override
	public void layoutAxis(Dimensions dim) {
		drawAll(dim, false);
		// Converts the configured start angle to the math convention used below. Example: start 0
		// gives 90 (top of the circle); start 90 gives 0.
		layoutSeries(dim, (450 - options.getStartAngle()) % 360, options.getArcExtent());
	}
	
	@Override
	protected double measureLabelExtent() {
		return 0;
	}
	
	@Override
	protected double measureAxisExtent(boolean drawingY, boolean measure_y_labels) {
		return 0;
	}
	
	protected void drawAll(Dimensions dim, boolean adjustableSpace) {
		// title, axis label placement
		model.useDefaults = true;
		plotBounds = options.getPlotMargins();
		reserveTopTitle();
		reserveBottomTitle();
		layoutLabels(dim, adjustableSpace);
		// draw axis labels and title
		drawTopTitle(dim);
		drawBottomTitle(dim);
		drawAxisLabels(dim, adjustableSpace);
	}
	
	protected void layoutSeries(Dimensions dim, int startAngle, int arcExtent) {
		// check number of series we are plotting
		int seriesCount = model.getColumnCount();
		// Without columns there is nothing to lay out.
		if (seriesCount < 1)
			return;
		double blockInsetX = options.getBlockGapX();
		double blockInsetY = options.getBlockGapY();
		double labelsYBot = 0;
		boolean gotLabelsYBot = false;
		ObjectList customSlices = options.getSeriesLabelList();
		if (options.showSeriesLabels() && (seriesCount > 1 || (customSlices != null && customSlices.size() > 0)))
			switch (options.getSeriesLabelPosition()) {
				case 1:
					labelsYBot = measureHeight(2, "A");
					gotLabelsYBot = true;
					break;
				case 2:
					labelsYBot = measureHeight(2, "A") / 2.0;
					gotLabelsYBot = true;
					break;
				case 8:
					labelsYBot = measureHeight(2, "A") / 2.0;
					gotLabelsYBot = false;
					break;
				case 9:
					labelsYBot = measureHeight(2, "A");
					gotLabelsYBot = false;
					break;
			}
		
		Dimensions contentDim = new Dimensions(dim.width - plotBounds.left - plotBounds.right - 2, dim.height - plotBounds.top - plotBounds.bottom - 2);
		double vertScale = 1;
		// Aspect ratio is given in percent and clamped to 10..1000, then turned into a factor of
		// 0.1..10.
		double aspectRatio = OZ.maxInt(OZ.minInt(options.getAspectRatio(), 1000), 10) / 100.0; // max is 10, min is 0.1
		double baseHeight = OZ.minDouble(contentDim.width, contentDim.height * aspectRatio);
		// Zero or negative space leaves the chart empty; continuing would divide by zero.
		if (baseHeight <= 0)
			return; // nothing to chart on (we can't divide by 0 in the lines below)
		Dimensions blockDimensions = new Dimensions(baseHeight, baseHeight / aspectRatio);
		double pieHeight = options.hasBase() ? options.getBaseHeight() : 0;
		DoubleBox arcScale = new DoubleBox(0.0);
		DoubleBox arcOffset = new DoubleBox(0.0);
		computeAngles(startAngle, arcExtent, arcScale, arcOffset);
		vertScale = arcScale.value;
		double vertOffset = arcOffset.value;
		int pieLayout = options.getPieLayout();
		int chartRows;
		int chartCols;
		int chartAllCols;
		if (pieLayout == 1) {
			chartRows = 1;
			chartCols = seriesCount;
			chartAllCols = seriesCount;
			blockDimensions.width = Math.floor((contentDim.width - blockInsetX * chartCols) / seriesCount);
			blockDimensions.height = Math.floor((contentDim.height - blockInsetY * (chartRows - 1)) / chartRows - labelsYBot + pieHeight);
			// Width is limited so that the resulting height, after vertScale and aspect ratio,
			// still fits in the row. Height is then derived from that width, keeping the pie's
			// proportions.
			blockDimensions.width = OZ.minDouble(blockDimensions.width, blockDimensions.height / vertScale * aspectRatio);
			blockDimensions.height = blockDimensions.width * vertScale / aspectRatio;
			blockDimensions.height += labelsYBot;
			blockDimensions.height -= pieHeight;
			// add rows as long as one more row of pies still fits
			while (chartRows < seriesCount && ((chartRows + 1) * blockDimensions.height + chartRows * blockInsetY < contentDim.height)) {
				chartRows++;
				chartCols = seriesCount / chartRows;
				int over = seriesCount - (chartCols * chartRows);
				if (over > 0) {
					chartCols += 1;
					chartAllCols = chartCols;
				} else {
					chartAllCols = chartCols + over;
				}
				blockDimensions.width = Math.floor((contentDim.width - blockInsetX * chartAllCols) / chartAllCols);
				blockDimensions.height = Math.floor((contentDim.height - blockInsetY * (chartRows - 1)) / chartRows - labelsYBot + pieHeight);
				blockDimensions.width = OZ.minDouble(blockDimensions.width, blockDimensions.height / vertScale * aspectRatio);
				blockDimensions.height = blockDimensions.width * vertScale / aspectRatio;
				blockDimensions.height += labelsYBot;
				blockDimensions.height -= pieHeight;
			}
		} else if (pieLayout == 2) {
			chartRows = 1;
			chartCols = seriesCount;
			chartAllCols = seriesCount;
			blockDimensions.width = Math.floor((contentDim.width - blockInsetX * chartAllCols) / chartAllCols);
			blockDimensions.height = Math.floor((contentDim.height - blockInsetY * (chartRows - 1)) / chartRows - labelsYBot + pieHeight);
			blockDimensions.width = OZ.minDouble(blockDimensions.width, blockDimensions.height / vertScale * aspectRatio);
			blockDimensions.height = blockDimensions.width * vertScale / aspectRatio;
			blockDimensions.height += labelsYBot;
			blockDimensions.height -= pieHeight;
		} else {
			chartRows = seriesCount;
			chartCols = 1;
			chartAllCols = 1;
			blockDimensions.width = Math.floor((contentDim.width - blockInsetX * chartAllCols) / chartAllCols);
			blockDimensions.height = Math.floor((contentDim.height - blockInsetY * (chartRows - 1)) / chartRows - labelsYBot + pieHeight);
			blockDimensions.width = OZ.minDouble(blockDimensions.width, blockDimensions.height / vertScale * aspectRatio);
			blockDimensions.height = blockDimensions.width * vertScale / aspectRatio;
			blockDimensions.height += labelsYBot;
			blockDimensions.height -= pieHeight;
		}
		// Centres the grid of blocks inside the content area.
		double blocksXOffset = (contentDim.width - (chartCols * blockDimensions.width + (chartCols - 1) * blockInsetX)) / 2.0;
		double blocksYOffset = (contentDim.height - (chartRows * blockDimensions.height + (chartRows - 1) * blockInsetY)) / 2.0;
		int seriesNo = 1;
		for (int row = 0; row < chartRows; row++)
			for (int col = 0; col < chartAllCols && seriesNo <= seriesCount; col++) {
				// Rows after the first skip columns past chartCols. The seriesNo bound stops the
				// final, shorter row once every series is placed.
				if (row != 0 && col >= chartCols) {
					continue;
				}
				double arcSx = plotBounds.left + (blockDimensions.width + (col != 0 ? blockInsetX : blockInsetX / 2.0)) * col + blocksXOffset;
				double arcSy = plotBounds.top + (blockDimensions.height + (row != 0 ? blockInsetY : 0.0)) * row + blocksYOffset;
				// The block Rect is new for each series; createSlice changes its bottom for the
				// base and then restores it.
				ChartItem vo = createSlice(seriesNo - 1, new Rect(arcSx, arcSy, arcSx + blockDimensions.width, arcSy + blockDimensions.height), startAngle, arcExtent, labelsYBot, gotLabelsYBot, vertScale, vertOffset);
				if (vo != null) {
					canvas.layerH.add(vo); // add the object to shape list (for hit testing)
				}
				seriesNo++;
			}
	}
	
	protected ChartItem createSlice(int colNo, Rect dim, int angleStart, int angleSweep, double plotYTop, boolean readyPlotYLbls, double vertScale, double vertOffset) {
		// The 3D inset applies only to chart types in the 300 range. It is depth/200 clamped to
		// [0, 0.5]. Example: depth 60 gives 0.3 of the width and height on each side.
		double from3dScale = (options.getChartType() / 100) == 3 ? OZ.maxDouble(0, OZ.minDouble(options.getDepth3d() / 200.0, 0.5)) : 0;
		double fromX = 0;
		double fromY = 0;
		Rect from3dDim = new Rect(dim);
		if (from3dScale > 0) { // 3-D layout: shrink drawn object to make room for side plane of a 3D.
			fromX = from3dDim.getWidth() * from3dScale; // x-distance = original width times scaling
			fromY = from3dDim.getHeight() * from3dScale; // y-distance = original height times scaling
			
			from3dDim.left += fromX;
			from3dDim.top += fromY;
			from3dDim.right -= fromX;
			from3dDim.bottom -= fromY;
		}
		boolean isDrillable = options.isDrillable();
		double sum = totalValue(colNo);
		
		// prepare other variables
		boolean hasBase = options.hasBase(); // should we draw a base under pie?
		double baseHeight = hasBase ? options.getBaseHeight() : 0; // if base is being drawn, find its height
		
		// get basic stats
		if (model.getColumnCount() <= 0) {
			return null;
		}
		boolean rotatesRight = options.isRotatedRight();
		double holeSize = options.getHoleSize() / 100.0;
		boolean plotLabels = options.showValueLabels();
		int labelOrientation = options.getValueLabelPosition();
		int labelPosition = options.getSliceLabelPosition();
		
		// with a base, arcs that cross 180 or 360 degrees are split in 2 or 3 parts; this list holds all of them
		ObjectList polyList = null;
		if (hasBase)
			polyList = new ObjectList(PieSlice.class);
		// dim is shortened by the base height here and restored after the labels are placed.
		dim.bottom -= baseHeight; // make room for plot base
		from3dDim.bottom -= baseHeight; // make room for plot base
		int seriesNo = 1;
		// create buckets into which we drop labels as we draw them, and sort-merge them on the stop
		ObjectList lbls1 = ObjectList.of(LabelEntry.class); // right column
		ObjectList lbls2 = ObjectList.of(LabelEntry.class); // left column
		ObjectList sLbls1 = ObjectList.of(LabelEntry.class); // right column (value labels)
		ObjectList sLbls2 = ObjectList.of(LabelEntry.class); // left column (value labels)
		// Vertical centre of the pie ellipse inside the block: half the pie height scaled by
		// vertScale, moved below the label band when labels are on top, plus the vertical offset.
		double labelMiddleY = (dim.getHeight() - plotYTop) / vertScale / 2.0 + dim.top + (readyPlotYLbls ? plotYTop : 0) + vertOffset * (dim.getHeight() - plotYTop);
		double labelMiddleX = dim.getWidth() / 2.0 + (double) dim.left;
		double labelMiddleSafeGap = options.getLabelSafeGap(); // gap between nearest labels and the middle of arc
		double labelLegGap = 4;
		// Side-column labels are spread between the pie's top and bottom edges, widened by the
		// leader gap.
		double labelTopLimit = labelMiddleY - (dim.getHeight() - plotYTop) / vertScale / 2.0 - labelLegGap;
		double labelBotLimit = labelMiddleY + (dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap;
		int lastCum = 0;
		int nextColNo = -1;
		int nextCol = 0;
		model.getPointCount();
		int nextRow;
		PieceList slice_collection = new PieceList(); // for 3D
		IntList arcAdjustments = new IntList();
		// blocks array is needed so we can calculate arc sizes _before_ we can draw the arcs
		// (reason is that adjusted sizes need to be known for label placement)
		int eolSpace = 0; // degrees borrowed by slices that were rounded up to 1 degree
		
		// first loop: collect data for the arcs, calculate sizes
		double cumSum = 0;
		int lastArc = 0;
		// Each pass walks the rows with getRowCount() as the loop condition; getPointCount()
		// before the loop is called as a reset, so the passes must stay in this order and must not
		// be nested.
		while ((nextRow = model.getRowCount()) > 0) {
			nextColNo++;
			
			double nextVal = model.getScaledValue(colNo);
			int arc;
			
			if (Double.isNaN(nextVal))
				arc = -1; // only for now. later in this method, we'll set to 0 for display
			else {
				nextVal = Math.abs(nextVal);
				cumSum += nextVal;
				
				// what is arc extent (sweep extent for the pie slice)
				int newCum = (sum != 0 ? (int) (OZ.roundToLong(cumSum / sum * angleSweep)) : 0); // accumulated slice extent in degrees
				arc = newCum - lastCum;
				lastCum = newCum;
				
				if (nextVal <= 0)
					arc = -1; // only for now. later in this method, we'll set to 0 for display
				else if (arc < 1) {
					eolSpace++;
					arc = 1;
					// never exceed the total sweep
					if (lastArc + arc > angleSweep) {
						arc = 0;
						eolSpace--;
					} else
						lastArc += arc;
				} else if (arc - eolSpace < 1) {
					eolSpace = eolSpace - arc + 1;
					arc = 1;
					// never exceed the total sweep
					if (lastArc + arc > angleSweep) {
						arc = 0;
						eolSpace++;
					} else
						lastArc += arc;
				} else // enough space to compensate lostSpace we had from the last few arcs
				if (eolSpace != 0) {
					arc -= eolSpace;
					eolSpace = 0;
					lastArc += arc;
				} else
					lastArc += arc;
			}
			arcAdjustments.add(arc);
		}
		// second pass, backwards: same compensation from the other end
		lastArc = 0;
		int lostSpace = 0;
		for (int i = arcAdjustments.size() - 1; i >= 0; i--) {
			int adjust = arcAdjustments.get(i);
			// Negative markers from the forward pass (NaN or non-positive values) become 0-degree
			// slices here.
			if (adjust < 0)
				arcAdjustments.set(i, 0);
			else {
				if (adjust < 1) {
					adjust = 1;
					lostSpace++;
					// never exceed the total sweep
					if (lastArc + adjust > angleSweep) {
						adjust = 0;
						lostSpace--;
					} else
						lastArc += adjust;
				} else if ((adjust - lostSpace) < 1) {
					lostSpace = lostSpace - adjust + 1;
					adjust = 1;
					// never exceed the total sweep
					if (lastArc + adjust > angleSweep) {
						adjust = 0;
						lostSpace++;
					} else
						lastArc += adjust;
				} else // enough space to compensate lostSpace
				if (lostSpace != 0) {
					adjust -= lostSpace;
					lostSpace = 0;
					lastArc += adjust;
				} else
					lastArc += adjust;
				arcAdjustments.set(i, adjust);
			}
		}
		
		// Second walk over the same rows. nextColNo must match the index used when arcAdjustments
		// was filled, or slices get the wrong extents.
		nextColNo = -1; // reset
		int nextIndx = model.getPointCount();
		while ((nextRow = model.getRowCount()) > 0) {
			nextColNo++;
			double nextVal = model.getScaledValue(colNo);
			boolean nanIsh = Double.isNaN(nextVal);
			if (nanIsh) {
				nextVal = 0;
				nextCol = 0;
			} else {
				nextCol = arcAdjustments.get(nextColNo);
			}
			
			// draw an arc for each plot in the series.
			// if there is only one series, pie is drawn over whole plot square/rectangle.
			// if there are more series, smaller pies drawn in a matrix fashion
			// - we already have computed size and position of each pie ('dim' param. of this method)
			// NOTE: nextCol + start should add up to exactly start of next one
			double midAngle = rotatesRight ? angleStart + (double) nextCol / 2 : angleStart - (double) nextCol / 2; // angle at the middle of the slice
			int startDeg = rotatesRight ? angleStart : angleStart - nextCol;
			
			// determine the slice bounds, shifted for the 3D side plane and the vertical offset
			double cos_acs = Math.cos(midAngle * (Math.PI / 180.0)); // cos of arc centered angle
			double sin_acs = Math.sin(midAngle * (Math.PI / 180.0)); // sin of arc centered angle
			// The bounds are shifted along the mid-angle by the 3D inset, and shifted down by the
			// label band and the vertical offset. The height is divided by vertScale, which
			// enlarges a partial pie so it fills its block.
			Rect bondDim = new Rect(from3dDim.left + cos_acs * fromX, from3dDim.top - (sin_acs * fromY - (readyPlotYLbls ? plotYTop : 0) - vertOffset * (from3dDim.getHeight() - plotYTop)),
					from3dDim.right + cos_acs * fromX, from3dDim.top - (sin_acs * fromY - (readyPlotYLbls ? plotYTop : 0) - vertOffset * (from3dDim.getHeight() - plotYTop) - (from3dDim.getHeight() - plotYTop) / vertScale)
			);
			
			ChartStyle vo0 = createLabel(colNo, nextVal, sum);
			SliceShape vo;
			ChartTextShape lblVO;
			
			if (hasBase) // 3D
			{
				// Split checks below assume startDeg lies in [0, 360).
				while (startDeg >= 360)
					startDeg -= 360;
				while (startDeg < 0)
					startDeg += 360;
				PieSlice pv;
				// With a base, a slice that crosses 360 and/or 180 degrees is split into parts at
				// those angles, probably so each part can be drawn and depth-sorted on its own.
				// The first part keeps the label and the others get label-less styles.
				if (nextCol < 360 && startDeg < 360 && startDeg + nextCol > 360)
					if (startDeg < 180) {
						pv = new PieSlice(nextColNo, vo0, bondDim, baseHeight, 180, 180, holeSize, 2, options.getColor(nextIndx), options);
						polyList.add(pv);
						vo = pv;
						lblVO = pv.getTextShape();
						pv.leftSlice = new PieSlice(nextColNo, new ChartStyle(vo0, true, options.getLabelStyle()), new Rect(bondDim), baseHeight, startDeg, 180 - startDeg, holeSize, 1, options.getColor(nextIndx), options);
						polyList.add(pv.leftSlice);
						pv.rightSlice = new PieSlice(nextColNo, new ChartStyle(vo0, true, options.getLabelStyle()), new Rect(bondDim), baseHeight, 0, startDeg + nextCol - 360, holeSize, 3, options.getColor(nextIndx), options);
						polyList.add(pv.rightSlice);
					} else if (startDeg + nextCol > 540) {
						pv = new PieSlice(nextColNo, vo0, bondDim, baseHeight, 180, startDeg + nextCol - 540, holeSize, 3, options.getColor(nextIndx), options);
						polyList.add(pv);
						vo = pv;
						lblVO = pv.getTextShape();
						pv.rightSlice = new PieSlice(nextColNo, new ChartStyle(vo0, true, options.getLabelStyle()), new Rect(bondDim), baseHeight, 0, 180, holeSize, 2, options.getColor(nextIndx), options);
						polyList.add(pv.rightSlice);
						pv.leftSlice = new PieSlice(nextColNo, new ChartStyle(vo0, true, options.getLabelStyle()), new Rect(bondDim), baseHeight, startDeg, 360 - startDeg, holeSize, 1, options.getColor(nextIndx), options);
						polyList.add(pv.leftSlice);
					} else {
						pv = new PieSlice(nextColNo, vo0, bondDim, baseHeight, startDeg, 360 - startDeg, holeSize, 1, options.getColor(nextIndx), options);
						polyList.add(pv);
						vo = pv;
						lblVO = pv.getTextShape();
						pv.overlaySlice = new PieSlice(nextColNo, new ChartStyle(vo0, true, options.getLabelStyle()), new Rect(bondDim), baseHeight, 0, startDeg + nextCol - 360, holeSize, 3, options.getColor(nextIndx), options);
						polyList.add(pv.overlaySlice);
					}
				else if (nextCol < 360 && startDeg < 180 && startDeg + nextCol > 180) {
					pv = new PieSlice(nextColNo, vo0, bondDim, baseHeight, 180, startDeg + nextCol - 180, holeSize, 3, options.getColor(nextIndx), options);
					polyList.add(pv);
					vo = pv;
					lblVO = pv.getTextShape();
					pv.leftSlice = new PieSlice(nextColNo, new ChartStyle(vo0, true, options.getLabelStyle()), new Rect(bondDim), baseHeight, startDeg, 180 - startDeg, holeSize, 1, options.getColor(nextIndx), options);
					polyList.add(pv.leftSlice);
				} else {
					pv = new PieSlice(nextColNo, vo0, bondDim, baseHeight, startDeg, nextCol, holeSize, 0, options.getColor(nextIndx), options);
					polyList.add(pv);
					vo = pv;
					lblVO = pv.getTextShape();
				}
				// Hidden slices keep their place in polyList, which keeps slice indices matched to
				// the data rows.
				if (nanIsh || sum == 0) // sum == 0 means we won't draw anything
					pv.setVisible(false);
			} else // 2D
			{
				FlatPieSlice bv = new FlatPieSlice(nextColNo, vo0, bondDim, startDeg, nextCol, holeSize, options.getColor(nextIndx), options);
				vo = bv;
				if (!nanIsh && sum != 0) {
					if (isDrillable) {
						this.shapes.add(bv);
					}
				} else
					bv.setVisible(false);
				lblVO = bv.getTextShape();
			}
			// Leader colour is black unless the slice label position uses connectors or leaders
			// (3, 4 or 5).
			int c = OZ.rgb(0, 0, 0);
			// get "metacolor" first
			if (labelPosition == 3 || labelPosition == 4 || labelPosition == 5) {
				if (options.useSeriesColorForLines())
					c = options.getColor(nextColNo);
				else
					c = options.getLineColor();
			}
			slice_collection.add(vo);
			
			double labelx = 0, labely = 0; // where to put label
			// Corners are tested 3 px inward so a label that only touches the slice edge still
			// counts as fitting.
			double midSpc = 3; // inset (in px) of the label corners tested against the slice
			if (lblVO != null) {
				boolean unsafeToDropLabel = false;
				if (labelPosition == 4) {
					Point2 arcMiddle0 = bondDim.getCenter();
					Dimensions dim0 = bondDim.getSize();
					double labelDimMul = 1;
					unsafeToDropLabel = true; // set to false below, if we manage
					// Position 4 tries pulling the label inward in steps of 5% (down to 75% of the
					// radius) until all four inset corners lie inside the slice. If that fails it
					// tries pushing outward up to 150%.
					for (int q = 0; q < 5; q++) {
						labelDimMul -= 0.05;
						labelx = labelMiddleX + (((dim.getWidth() * labelDimMul / 2.0 * cos_acs) - (lblVO.getWidth() * (1 + cos_acs) / 2.0)));
						labely = labelMiddleY + (((-(dim.getHeight() - plotYTop) / vertScale * labelDimMul / 2.0 * sin_acs) - (lblVO.getHeight() * (1 - sin_acs) / 2.0)));
						double labelR = labelx + lblVO.getWidth();
						double labelB = labely + lblVO.getHeight();
						// accept the position once all four corners lie inside the slice
						if (FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelx + midSpc, labely + midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelx + midSpc, labelB - midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelR - midSpc, labely + midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelR - midSpc, labelB - midSpc, false)) {
							unsafeToDropLabel = false;
							break;
						}
					}
					if (unsafeToDropLabel) {
						labelDimMul = 1;
						for (int q = 0; q < 10; q++) {
							labelDimMul += 0.05f;
							labelx = labelMiddleX + (((dim.getWidth() * labelDimMul / 2.0 * cos_acs) - (lblVO.getWidth() * (1 + cos_acs) / 2.0)));
							labely = labelMiddleY + (((-(dim.getHeight() - plotYTop) / vertScale * labelDimMul / 2.0 * sin_acs) - (lblVO.getHeight() * (1 - sin_acs) / 2.0)));
							double labelR = labelx + lblVO.getWidth();
							double labelB = labely + lblVO.getHeight();
							// accept the position once all four corners lie inside the slice
							if (FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelx + midSpc, labely + midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelx + midSpc, labelB - midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelR - midSpc, labely + midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelR - midSpc, labelB - midSpc, false)) {
								unsafeToDropLabel = false;
								break;
							}
						}
					}
					// When no position fits, the label keeps its default position and is routed to
					// the side-column leader layout below.
					if (!unsafeToDropLabel) {
						lblVO.setX(labelx);
						lblVO.setY(labely);
					}
				} else if (labelPosition == 1) {
					double labelDimMul = (1 - holeSize);
					labelx = labelMiddleX + (((dim.getWidth() * labelDimMul / 2.0 * cos_acs) - (lblVO.getWidth() * (1 + cos_acs) / 2.0)));
					labely = labelMiddleY + (((-(dim.getHeight() - plotYTop) / vertScale * labelDimMul / 2.0 * sin_acs) - (lblVO.getHeight() * (1 - sin_acs) / 2.0)));
					lblVO.setX(labelx);
					lblVO.setY(labely);
				} else if (labelPosition == 2) {
					double labelDimMul = (1 - holeSize / 2.0);
					labelx = labelMiddleX + (((dim.getWidth() * labelDimMul / 2.0 * cos_acs) - (lblVO.getWidth() / 2.0)));
					labely = labelMiddleY + (((-(dim.getHeight() - plotYTop) / vertScale * labelDimMul / 2.0 * sin_acs) - (lblVO.getHeight() / 2.0)));
					lblVO.setX(labelx);
					lblVO.setY(labely);
				} else if (labelPosition == 0)
				// on outside of arc
				{
					labelx = labelMiddleX + (((dim.getWidth() / 2.0 * cos_acs) - (lblVO.getWidth() * (1 - cos_acs) / 2.0)));
					labely = labelMiddleY + (((-(dim.getHeight() - plotYTop) / vertScale / 2.0 * sin_acs) - (lblVO.getHeight() * (1 + sin_acs) / 2.0)));
					lblVO.setX(labelx);
					lblVO.setY(labely);
				} else if (labelPosition == 5) {
					double marginX = options.getLabelMarginX();
					double marginY = options.getLabelMarginY();
					labelx = labelMiddleX + (float) (((dim.getWidth() / 2.0 + marginX + marginY) * cos_acs));
					labely = labelMiddleY + (float) (-((dim.getHeight() - plotYTop) / vertScale / 2.0 + marginX + marginY) * sin_acs);
					lblVO.setX(labelx - lblVO.getWidth() * (1 - cos_acs) / 2.0);
					lblVO.setY(labely - lblVO.getHeight() * (1 + sin_acs) / 2.0);
					
					double startX = labelMiddleX + (float) (((dim.getWidth() / 2.0 + marginY) * cos_acs));
					double startY = labelMiddleY + (float) (-((dim.getHeight() - plotYTop) / vertScale / 2.0 + marginY) * sin_acs);
					// connector
					Rect conBonds = new Rect(startX, startY, labelx, labely);
					vo.setMarker(new Connector(conBonds, c, options, options.getLineStyle()));
				} else
					unsafeToDropLabel = true;
				// The leader starts as three points: the rim, a point labelLegGap beyond the rim,
				// and the horizontal run to the column edge. spreadLabels adds the fourth point at
				// the label once the final y positions are known.
				if (unsafeToDropLabel) {
					ObjectList leg;
					leg = ObjectList.of(Point2.class);
					leg.add(new Point2(labelMiddleX + (dim.getWidth() / 2.0) * cos_acs, labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0) * sin_acs));
					leg.add(new Point2(labelMiddleX + ((dim.getWidth() / 2.0) + labelLegGap) * cos_acs, labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap) * sin_acs));
					// cos is truncated at 1e-6 so a slice centred straight up or down counts as
					// left side, despite tiny floating error.
					if (((int) (cos_acs * 1000000)) <= 0) // left side
					{
						leg.add(new Point2(labelMiddleX - (dim.getWidth() / 2.0) - labelLegGap, labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap) * sin_acs));
						lblVO.setX(labelMiddleX - (dim.getWidth() / 2.0) - labelMiddleSafeGap - labelLegGap - lblVO.getWidth());
						lblVO.setY(labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap) * sin_acs - lblVO.getHeight() / 2);
						lbls2.add(new LabelEntry(lblVO, leg, vo, c)); // left side legend
					} else {
						leg.add(new Point2(labelMiddleX + (dim.getWidth() / 2.0) + labelLegGap, labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap) * sin_acs));
						lblVO.setX(labelMiddleX + (dim.getWidth() / 2.0) + labelMiddleSafeGap + labelLegGap);
						lblVO.setY(labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap) * sin_acs - lblVO.getHeight() / 2);
						lbls1.add(new LabelEntry(lblVO, leg, vo, c)); // right side legend
					}
				}
			}
			// value label
			if (plotLabels && !nanIsh && nextCol > 0) {
				ChartTextShape lblVO0 = ((ChartTextShape) options.labels.get(10)).copy();
				lblVO0.setText(model.getLastLine());
				lblVO0.setData(model.currentRawValue());
				lblVO0.getOffset(renderContext, 51);
				if (sum == 0)
					lblVO0.setVisible(false);
				boolean unsafeToDropLabel = false;
				if (labelOrientation == 4) {
					Point2 arcMiddle0 = bondDim.getCenter();
					Dimensions dim0 = bondDim.getSize();
					
					double labelDimMul = 1;
					unsafeToDropLabel = true; // set to false below, if we manage
					for (int q = 0; q < 5; q++) {
						labelDimMul -= 0.05;
						labelx = labelMiddleX + (((dim.getWidth() * labelDimMul / 2.0 * cos_acs) - (lblVO0.getWidth() * (1 + cos_acs) / 2.0)));
						labely = labelMiddleY + (((-(dim.getHeight() - plotYTop) / vertScale * labelDimMul / 2.0 * sin_acs) - (lblVO0.getHeight() * (1 - sin_acs) / 2.0)));
						double labelR = labelx + lblVO0.getWidth();
						double labelB = labely + lblVO0.getHeight();
						if (FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelx + midSpc, labely + midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelx + midSpc, labelB - midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelR - midSpc, labely + midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelR - midSpc, labelB - midSpc, false)) {
							unsafeToDropLabel = false;
							break;
						}
					}
					if (unsafeToDropLabel) {
						labelDimMul = 1;
						for (int q = 0; q < 10; q++) {
							labelDimMul += 0.05f;
							labelx = labelMiddleX + (((dim.getWidth() * labelDimMul / 2.0 * cos_acs) - (lblVO0.getWidth() * (1 + cos_acs) / 2.0)));
							labely = labelMiddleY + (((-(dim.getHeight() - plotYTop) / vertScale * labelDimMul / 2.0 * sin_acs) - (lblVO0.getHeight() * (1 - sin_acs) / 2.0)));
							double labelR = labelx + lblVO0.getWidth();
							double labelB = labely + lblVO0.getHeight();
							if (FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelx + midSpc, labely + midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelx + midSpc, labelB - midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelR - midSpc, labely + midSpc, false) && FlatPieSlice.containsPoint(arcMiddle0, dim0, startDeg, nextCol, 1, labelR - midSpc, labelB - midSpc, false)) {
								unsafeToDropLabel = false;
								break;
							}
						}
					}
					if (!unsafeToDropLabel) {
						lblVO0.setX(labelx);
						lblVO0.setY(labely);
					}
				} else if (labelOrientation == 1) {
					double labelDimMul = (1 - holeSize);
					labelx = labelMiddleX + ((dim.getWidth() * labelDimMul / 2.0 * cos_acs) - (lblVO0.getWidth() * (1 + cos_acs) / 2.0));
					labely = labelMiddleY + ((-(dim.getHeight() - plotYTop) / vertScale * labelDimMul / 2.0 * sin_acs) - (lblVO0.getHeight() * (1 - sin_acs) / 2.0));
					lblVO0.setX(labelx);
					lblVO0.setY(labely);
				} else if (labelOrientation == 2) {
					double labelDimMul = (1 - holeSize / 2.0);
					labelx = labelMiddleX + ((dim.getWidth() * labelDimMul / 2.0 * cos_acs) - (lblVO0.getWidth() / 2.0));
					labely = labelMiddleY + ((-(dim.getHeight() - plotYTop) / vertScale * labelDimMul / 2.0 * sin_acs) - (lblVO0.getHeight() / 2.0));
					lblVO0.setX(labelx);
					lblVO0.setY(labely);
				} else if (labelOrientation == 0) // on outside of arc
				{
					labelx = labelMiddleX + (((dim.getWidth() / 2.0 * cos_acs) - (lblVO0.getWidth() * (1 - cos_acs) / 2.0)));
					labely = labelMiddleY + ((-(dim.getHeight() - plotYTop) / vertScale / 2.0 * sin_acs) - (lblVO0.getHeight() * (1 + sin_acs) / 2.0));
					lblVO0.setX(labelx);
					lblVO0.setY(labely);
				} else
					unsafeToDropLabel = true;
				// Value labels that cannot be placed use the same side-column leader layout as
				// slice labels, but in separate lists so the two kinds are spread on their own.
				if (unsafeToDropLabel) {
					ObjectList leg;
					leg = ObjectList.of(Point2.class);
					leg.add(new Point2(labelMiddleX + (dim.getWidth() / 2.0) * cos_acs, labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0) * sin_acs));
					leg.add(new Point2(labelMiddleX + ((dim.getWidth() / 2.0) + labelLegGap) * cos_acs, labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap) * sin_acs));
					if (((int) (cos_acs * 1000000)) <= 0) // left side
					{
						leg.add(new Point2(labelMiddleX - (dim.getWidth() / 2.0) - labelLegGap, labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap) * sin_acs));
						lblVO0.setX(labelMiddleX - (dim.getWidth() / 2.0) - labelMiddleSafeGap - labelLegGap - lblVO0.getWidth());
						lblVO0.setY(labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap) * sin_acs - lblVO0.getHeight() / 2);
						sLbls2.add(new LabelEntry(lblVO0, leg, vo, c)); // left side value label
					} else {
						leg.add(new Point2(labelMiddleX + (dim.getWidth() / 2.0) + labelLegGap, labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap) * sin_acs));
						lblVO0.setX(labelMiddleX + (dim.getWidth() / 2.0) + labelMiddleSafeGap + labelLegGap);
						lblVO0.setY(labelMiddleY - ((dim.getHeight() - plotYTop) / vertScale / 2.0 + labelLegGap) * sin_acs - lblVO0.getHeight() / 2);
						sLbls1.add(new LabelEntry(lblVO0, leg, vo, c)); // right side value label
					}
				}
				canvas.layerN.add(lblVO0);
			}
			
			// prepare angle for next iteration
			if (rotatesRight)
				angleStart += nextCol;
			else
				angleStart -= nextCol;
			// nextIndx moves forward by the row value so the next slice takes a different palette
			// colour.
			nextIndx += nextRow;
		}
		
		// now sort-merge lbls, and draw them
		if (lbls2.size() > 0) {
			sortLabels(lbls2);
			spreadLabels(lbls2, labelTopLimit, labelBotLimit, true); // left side
		}
		if (lbls1.size() > 0) {
			sortLabels(lbls1);
			spreadLabels(lbls1, labelTopLimit, labelBotLimit, false); // right side
		}
		if (sLbls2.size() > 0) {
			sortLabels(sLbls2);
			spreadLabels(sLbls2, labelTopLimit, labelBotLimit, true); // left side value labels
		}
		if (sLbls1.size() > 0) {
			sortLabels(sLbls1);
			spreadLabels(sLbls1, labelTopLimit, labelBotLimit, false); // right side value labels
		}
		// Restores the bounds reduced for the base. dim is the caller's Rect, so skipping this
		// would leave it changed.
		dim.bottom += baseHeight; // remove space we added to make room for plot base
		from3dDim.bottom += baseHeight; // remove space we added to make room for plot base
		if (hasBase) // 3D
		{
			// 3D parts are drawn in order of getLabelOffset so that nearer parts paint over
			// farther ones.
			sortArcs(polyList);
			for (int f = 0; f < polyList.size(); f++) {
				PieSlice sv = (PieSlice) polyList.get(f);
				canvas.layerH.add(sv);
				if (isDrillable && sv.isVisible()) {
					this.shapes.add(sv);
				}
			}
		}
		// series label
		ObjectList customLocs = options.getSeriesLabelList();
		// A series label is shown only when there are several series or custom series labels, the
		// same test layoutSeries uses to reserve space.
		if (options.showSeriesLabels() && (model.getColumnCount() > 1 || (customLocs != null && customLocs.size() > 0))) {
			ChartTextShape lblVO0 = ((ChartTextShape) options.labels.get(6)).copy();
			lblVO0.setText(model.getColumnName(colNo));
			lblVO0.setData(model.getColumnName(colNo));
			lblVO0.getOffset(renderContext, 51);
			double labelY = dim.bottom - lblVO0.getHeight();
			switch (options.getSeriesLabelPosition()) {
				case 1, 2, 3 -> // top of the block
					labelY = dim.top;
				case 4 -> labelY = (dim.top + (dim.getHeight() - baseHeight) / vertScale / 2.0 + vertOffset * (dim.getHeight() - baseHeight)) - lblVO0.getHeight();
				case 5 -> labelY = dim.top + (dim.getHeight() - baseHeight) / vertScale / 2.0 + vertOffset * (dim.getHeight() - baseHeight) - lblVO0.getHeight() / 2.0;
				case 6 -> labelY = dim.top + (dim.getHeight() - baseHeight) / vertScale / 2.0 + vertOffset * (dim.getHeight() - baseHeight);
				case 7, 8, 9 -> labelY = dim.bottom - lblVO0.getHeight();
			}
			lblVO0.setX(((double) dim.getWidth() - lblVO0.getWidth()) / 2.0 + dim.left);
			lblVO0.setY(labelY);
			canvas.layerN.add(lblVO0);
		}
		// return an item that references all of the arcs in this column
		if (hasBase) {
			return new FilledLayer(colNo, options.getColor(colNo), options, slice_collection, model.getTooltip(colNo), false);
		}
		return new FlatSliceShape(colNo, options.getColor(colNo), options, slice_collection, model.getTooltip(colNo));
	}
	
	/**
	 * Finds the vertical scale and offset for a partial pie. A full circle needs neither; for
	 * other sweeps the start and end angles decide which quadrants the arc covers.
	 */
	protected void computeAngles(int startD, int arcExtent, DoubleBox scale, DoubleBox offset) {
		// vertical scale and offset will be 1 and 0 unless angled pie falls inside a quadrant, in which case we scale it up to fit in fully.
		// vertical scale - how much pie is scaled up to fit to a quadrant nicely
		// vertical offset - sometimes necessary to push the pie up a bit (when it sticks down) so that it can remain symmetrical, but nest nice in a quadrant.
		if (arcExtent == 360) {
			scale.value = 1;
			offset.value = 0;
		} else if (options.isRotatedRight())
			computeAngleRange(Math.sin(startD * (Math.PI / 180.0)), Math.sin((startD + arcExtent) * (Math.PI / 180.0)), Math.cos(startD * (Math.PI / 180.0)), Math.cos((startD + arcExtent) * (Math.PI / 180.0)), scale, offset, false);
		else
			computeAngleRange(Math.sin(startD * (Math.PI / 180.0)), Math.sin((startD - arcExtent) * (Math.PI / 180.0)), Math.cos(startD * (Math.PI / 180.0)), Math.cos((startD - arcExtent) * (Math.PI / 180.0)), scale, offset, true);
	}
	
	protected void computeAngleRange(double sinStart, double sinEnd, double cosStart, double cosEnd, DoubleBox scale, DoubleBox offset, boolean rot) {
		// Sines and cosines under 1e-6 are snapped to 0 so angles on an axis fall cleanly into one
		// quadrant test.
		if (((int) (sinStart * 1000000)) == 0)
			sinStart = 0;
		if (((int) (sinEnd * 1000000)) == 0)
			sinEnd = 0;
		if (((int) (cosStart * 1000000)) == 0)
			cosStart = 0;
		if (((int) (cosEnd * 1000000)) == 0)
			cosEnd = 0;
		
		// rot is true for counter-clockwise sweeps (startD - arcExtent). The branches below mirror
		// the clockwise case.
		if (rot) {
			if (cosStart >= 0 && sinStart >= 0) // first part of arc is in q1
			{
				if (cosEnd >= 0 && sinEnd >= 0) // second part of arc is in q1
				{
					if (sinStart <= sinEnd) {
						scale.value = 1;
						offset.value = 0;
					} else {
						scale.value = sinStart / 2;
						offset.value = 0.5 - sinStart / 2;
					}
				} else if (cosEnd <= 0 && sinEnd >= 0) // second part of arc is in q2
				{
					double h = OZ.maxDouble(sinStart, sinEnd);
					scale.value = 0.5 + h / 2;
					offset.value = (1.0 - h) / 2;
				} else if (cosEnd <= 0 && sinEnd <= 0) // second part of arc is in q3
				{
					scale.value = .5 + sinStart / 2;
					offset.value = 0.5 - sinStart / 2;
				} else // second part of arc is in q4
				{
					scale.value = (sinStart - sinEnd) / 2;
					offset.value = 0.5 - sinStart / 2;
				}
			} else if (cosStart <= 0 && sinStart >= 0) // first part of arc is in q2
			{
				if (cosEnd >= 0 && sinEnd >= 0) // second part of arc is in q1
				{
					scale.value = 0.5;
					offset.value = 0;
				} else if (cosEnd <= 0 && sinEnd >= 0) // second part of arc is in q2
				{
					if (sinStart >= sinEnd) {
						scale.value = 1.0;
						offset.value = 0;
					} else {
						scale.value = sinEnd / 2;
						offset.value = 0.5 - sinEnd / 2;
					}
				} else if (cosEnd <= 0 && sinEnd <= 0) // second part of arc is in q3
				{
					scale.value = 1.0;
					offset.value = 0;
				} else // second part of arc is in q4
				{
					scale.value = 0.5 - sinEnd / 2;
					offset.value = 0;
				}
			} else if (cosStart <= 0 && sinStart <= 0) // first part of arc is in q3
			{
				if (cosEnd >= 0 && sinEnd >= 0) // second part of arc is in q1
				{
					scale.value = 0.5 - sinStart / 2;
					offset.value = 0;
				} else if (cosEnd <= 0 && sinEnd >= 0) // second part of arc is in q2
				{
					scale.value = (sinEnd - sinStart) / 2;
					offset.value = 0.5 - sinEnd / 2;
				} else if (cosEnd <= 0 && sinEnd <= 0) // second part of arc is in q3
				{
					if (sinStart >= sinEnd) {
						scale.value = 1.0;
						offset.value = 0;
					} else {
						scale.value = -sinStart / 2;
						offset.value = 0.5;
					}
				} else // second part of arc is in q4
				{
					scale.value = 0.5 - OZ.minDouble(sinStart, sinEnd) / 2;
					offset.value = 0;
				}
			} else // first part of arc is in q4
			{
				if (cosEnd >= 0 && sinEnd >= 0) // second part of arc is in q1
				{
					scale.value = 1.0;
					offset.value = 0;
				} else if (cosEnd <= 0 && sinEnd >= 0) // second part of arc is in q2
				{
					scale.value = 0.5 + sinEnd / 2;
					offset.value = 0.5 - sinEnd / 2;
				} else if (cosEnd <= 0 && sinEnd <= 0) // second part of arc is in q3
				{
					scale.value = 0.5;
					offset.value = 0.5;
				} else // second part of arc is in q4
				{
					if (sinStart >= sinEnd) {
						scale.value = -sinEnd / 2;
						offset.value = 0.5;
					} else {
						scale.value = 1.0;
						offset.value = 0;
					}
				}
			}
		} else {
			if (cosStart >= 0 && sinStart >= 0) // first part of arc is in q1
			{
				if (cosEnd >= 0 && sinEnd >= 0) // second part of arc is in q1
				{
					if (sinStart <= sinEnd) {
						scale.value = sinEnd / 2;
						offset.value = 0.5 - sinEnd / 2;
					} else {
						scale.value = 1;
						offset.value = 0;
					}
				} else if (cosEnd <= 0 && sinEnd >= 0) // second part of arc is in q2
				{
					scale.value = .5;
					offset.value = 0;
				} else if (cosEnd <= 0 && sinEnd <= 0) // second part of arc is in q3
				{
					scale.value = 0.5 - sinEnd / 2;
					offset.value = 0;
				} else // second part of arc is in q4
				{
					scale.value = 1;
					offset.value = 0;
				}
			} else if (cosStart <= 0 && sinStart >= 0) // first part of arc is in q2
			{
				if (cosEnd >= 0 && sinEnd >= 0) // second part of arc is in q1
				{
					double h = OZ.maxDouble(sinStart, sinEnd);
					scale.value = 0.5 + h / 2;
					offset.value = (1.0 - h) / 2;
				} else if (cosEnd <= 0 && sinEnd >= 0) // second part of arc is in q2
				{
					if (sinStart >= sinEnd) {
						scale.value = sinStart / 2;
						offset.value = 0.5 - sinStart / 2;
					} else {
						scale.value = 1.0;
						offset.value = 0;
					}
				} else if (cosEnd <= 0 && sinEnd <= 0) // second part of arc is in q3
				{
					scale.value = (sinStart - sinEnd) / 2;
					offset.value = 0.5 - sinStart / 2;
				} else // second part of arc is in q4
				{
					scale.value = .5 + sinStart / 2;
					offset.value = 0.5 - sinStart / 2;
				}
			} else if (cosStart <= 0 && sinStart <= 0) // first part of arc is in q3
			{
				if (cosEnd >= 0 && sinEnd >= 0) // second part of arc is in q1
				{
					scale.value = .5 + sinEnd / 2;
					offset.value = 0.5 - sinEnd / 2;
				} else if (cosEnd <= 0 && sinEnd >= 0) // second part of arc is in q2
				{
					scale.value = 1.0;
					offset.value = 0;
				} else if (cosEnd <= 0 && sinEnd <= 0) // second part of arc is in q3
				{
					if (sinStart >= sinEnd) {
						scale.value = -sinEnd / 2;
						offset.value = 0.5;
					} else {
						scale.value = 1.0;
						offset.value = 0;
					}
				} else // second part of arc is in q4
				{
					scale.value = .5;
					offset.value = 0.5;
				}
			} else // first part of arc is in q4
			{
				if (cosEnd >= 0 && sinEnd >= 0) // second part of arc is in q1
				{
					scale.value = (sinEnd - sinStart) / 2;
					offset.value = 0.5 - sinEnd / 2;
				} else if (cosEnd <= 0 && sinEnd >= 0) // second part of arc is in q2
				{
					scale.value = 0.5 - sinStart / 2;
					offset.value = 0;
				} else if (cosEnd <= 0 && sinEnd <= 0) // second part of arc is in q3
				{
					scale.value = 0.5 - OZ.minDouble(sinStart, sinEnd) / 2;
					offset.value = 0;
				} else // second part of arc is in q4
				{
					if (sinStart >= sinEnd) {
						scale.value = 1.0;
						offset.value = 0;
					} else {
						scale.value = -sinStart / 2;
						offset.value = 0.5;
					}
				}
			}
		}
		// The offset is stored in units of the scaled height and negated, since callers multiply
		// it by the block height and add it to y.
		offset.value /= scale.value;
		offset.value = -offset.value;
	}
	
	/**
	 * Sorts label entries by the y position of their labels.
	 */
	protected void sortLabels(ObjectList polyGonList) {
		sortLabelRange(polyGonList, 0, -1);
	}
	
	/**
	 * Stable insertion sort by label y over [lo, hi]. Equal keys move in front of earlier equal
	 * entries because the comparison is >=.
	 */
	protected void sortLabelRange(ObjectList polyGonList, int lo, int hi) {
		/* if hi is -1, sort up to the last element */
		if (polyGonList == null)
			return;
		if (lo == 0 && hi == -1)
			hi = polyGonList.count() - 1;
		for (int x = lo + 1; x <= hi; x++) {
			int index = x;
			LabelEntry thisOne = (LabelEntry) polyGonList.get(x);
			double thisCoord = thisOne.label.getY();
			for (int i = index; i > lo; i--) {
				if (((LabelEntry) polyGonList.get(i - 1)).label.getY() >= thisCoord)
					index--;
				else
					break;
			}
			if (index != x) {
				polyGonList.removeAt(x);
				polyGonList.insert(index, thisOne);
			}
		}
	}
	
	/**
	 * Spreads a side column of labels so they do not overlap, keeping them between y1 and y2 where
	 * possible, then finishes and attaches each leader. The list must be non-empty and sorted by
	 * y.
	 */
	protected void spreadLabels(ObjectList list, double y1, double y2, boolean drawLeft) {
		int num = list.count();
		// With a single label nothing is spread; only the fourth leader point is added.
		if (num < 2) {
			LabelEntry entry = (LabelEntry) list.elementAt(0);
			if (drawLeft)
				entry.leader.add(new Point2(entry.label.getX() + entry.label.getWidth(), entry.label.getY() + entry.label.getHeight() / 2.0));
			else
				entry.leader.add(new Point2(entry.label.getX(), entry.label.getY() + entry.label.getHeight() / 2.0));
			Point2[] pts = new Point2[4];
			for (int i = 0; i < 4; i++) {
				pts[i] = (Point2) entry.leader.elementAt(i);
			}
			if (entry.owner != null) {
				entry.owner.setLabel(new Outline(pts, 4, entry.style, options), entry.label);
			} else {
				canvas.layerI.add(new Outline(pts, 4, entry.style, options));
			}
			entry.leader = null;
			return;
		}
		
		// if the first label already reaches the last one, stack all labels below the first;
		// otherwise place labels pairwise from both ends between the limits y1 and y2
		if (((LabelEntry) list.elementAt(0)).label.getY() + ((LabelEntry) list.elementAt(0)).label.getHeight() >= ((LabelEntry) list.elementAt(num - 1)).label.getY()) {
			ChartTextShape above = ((LabelEntry) list.elementAt(0)).label;
			for (int i = 1; i < num; i++) {
				ChartTextShape lbl1 = ((LabelEntry) list.elementAt(i)).label;
				lbl1.setY(above.getTop() + above.getHeight());
				above = lbl1;
			}
		} else {
			int firstIndx = 0, lastIndx = num - 1; // labels placed so far
			// Labels are settled from both ends toward the middle, and each is placed between the
			// neighbours settled before it. Example: 6 labels settle 1, 4, then 2, 3.
			for (int deg = 1; deg <= ((num - 2) / 2); deg++) {
				// pull label #deg up, down to best position
				adjustLabelGap(list, deg, firstIndx, lastIndx, y1, y2);
				firstIndx = deg; // "add" this label to labels we have managed properly
				
				// pull (num - deg - 1)th label up, down to best position
				adjustLabelGap(list, num - deg - 1, firstIndx, lastIndx, y1, y2);
				lastIndx = num - deg - 1; // "add" this label to labels we have managed properly
			}
			// finally, if an odd label remains in the middle, place it
			if ((num % 2) != 0)
				adjustLabelGap(list, (num - 2) / 2 + 1, firstIndx, lastIndx, y1, y2);
		}
		
		// the last step - draw the leader lines
		for (int j = 0; j < num; j++) {
			LabelEntry entry = (LabelEntry) list.elementAt(j);
			if (drawLeft) // labels on the left side connect at their right edge
				entry.leader.append(new Point2(entry.label.getX() + entry.label.getWidth(), entry.label.getY() + entry.label.getHeight() / 2.0));
			else
				entry.leader.append(new Point2(entry.label.getX(), entry.label.getY() + entry.label.getHeight() / 2.0));
			Point2[] pts = new Point2[4];
			for (int i = 0; i < 4; i++) {
				pts[i] = (Point2) entry.leader.elementAt(i);
			}
			if (entry.owner != null) {
				entry.owner.setLabel(new Outline(pts, 4, entry.style, options), entry.label);
			} else {
				canvas.layerI.add(new Outline(pts, 4, entry.style, options));
			}
			entry.leader = null;
		}
	}
	
	private void sortArcs(ObjectList polyGonList) {
		sortArcRange(polyGonList, 0, -1);
	}
	
	private void sortArcRange(ObjectList polyGonList, int lo, int hi) {
		/* if hi is -1, sort up to the last element */
		if (polyGonList == null)
			return;
		if (lo == 0 && hi == -1)
			hi = polyGonList.count() - 1;
		for (int x = lo + 1; x <= hi; x++) {
			int index = x;
			PieSlice thisOne = (PieSlice) polyGonList.get(x);
			double thisCoord = thisOne.getLabelOffset();
			for (int i = index; i > lo; i--) {
				if (((PieSlice) polyGonList.get(i - 1)).getLabelOffset() >= thisCoord)
					index--;
				else
					break;
			}
			if (index != x) {
				polyGonList.removeAt(x);
				polyGonList.insert(index, thisOne);
			}
		}
	}
	
	/**
	 * Sum of absolute values with NaN skipped, so negative values make slices by their size.
	 */
	private double totalValue(int colNo) {
		double accumulatedValue = 0.0;
		model.getPointCount();
		while (model.getRowCount() > 0) {
			double nextVal = model.getScaledValue(colNo);
			if (Double.isNaN(nextVal))
				continue; // missing values do not count
			else {
				accumulatedValue += Math.abs(nextVal);
			}
		}
		return accumulatedValue;
	}
	
	/**
	 * Fits label i between its anchors. It pushes the lower labels down first, then the upper
	 * labels up, and finally lets the lower labels go past the bottom limit.
	 */
	private void adjustLabelGap(ObjectList lbls, int i, int topAnchorNo, int botAnchorNo, double top, double bot) {
		ChartTextShape thisOne = ((LabelEntry) lbls.elementAt(i)).label;
		ChartTextShape topAnchor = ((LabelEntry) lbls.elementAt(topAnchorNo)).label;
		ChartTextShape botAnchor = ((LabelEntry) lbls.elementAt(botAnchorNo)).label;
		double adjust;
		
		// not enough room between the anchors?
		if (botAnchor.getTop() - topAnchor.getTop() - topAnchor.getHeight() < thisOne.getHeight()) {
			// push the labels below down
			adjust = thisOne.getHeight() - botAnchor.getTop() + topAnchor.getTop() + topAnchor.getHeight();
			double moved = pushLabelDown(lbls, botAnchorNo, adjust, top, bot);
			thisOne.setY(thisOne.getTop() + moved);
			
			// if that was not enough, push the labels above up
			if (moved < adjust) {
				adjust = thisOne.getHeight() - botAnchor.getTop() + topAnchor.getTop() + topAnchor.getHeight();
				moved = pushLabelUp(lbls, topAnchorNo, adjust, top, bot);
				thisOne.setY(thisOne.getTop() - moved);
			}
			
			// still not enough: push down past the bottom limit
			if (botAnchor.getTop() - topAnchor.getTop() - topAnchor.getHeight() < thisOne.getHeight()) {
				adjust = thisOne.getHeight() - botAnchor.getTop() + topAnchor.getTop() + topAnchor.getHeight();
				// bot * 100 lifts the bottom limit in practice, so labels can still get out of the
				// way when the column is full.
				moved = pushLabelDown(lbls, botAnchorNo, adjust, top, bot * 100);
				thisOne.setY(thisOne.getTop() + moved);
			}
		}
		
		// keep the label between its anchors
		if (topAnchor.getTop() + topAnchor.getHeight() <= thisOne.getTop()) {
			if (thisOne.getTop() + thisOne.getHeight() <= botAnchor.getTop()) // no need to adjust
			{
			} else
				thisOne.setY(botAnchor.getTop() - thisOne.getHeight());
		} else
			thisOne.setY(topAnchor.getTop() + topAnchor.getHeight());
	}
	
	/**
	 * Moves a label up by as much of adjust as it can, pushing the labels above it in turn. The
	 * first label stops at top. Returns the distance actually moved.
	 */
	private double pushLabelUp(ObjectList lbls, int labelNo, double adjust, double top, double bot) {
		ChartTextShape thisOne = ((LabelEntry) lbls.elementAt(labelNo)).label;
		
		double moved;
		if (labelNo == 0) // first label: stop at the top limit
		{
			moved = OZ.minDouble(thisOne.getTop() - top, adjust);
			thisOne.setY(thisOne.getTop() - moved);
			return moved; // stop cycling
		}
		ChartTextShape topAnchor = ((LabelEntry) lbls.elementAt(labelNo - 1)).label;
		if (thisOne.getTop() - topAnchor.getTop() - topAnchor.getHeight() >= adjust) // enough room above
		{
			thisOne.setY(thisOne.getTop() - adjust);
			return adjust; // stop cycling
		}
		// make room by pushing the label above further up
		pushLabelUp(lbls, labelNo - 1, (int) (adjust - (thisOne.getTop() - topAnchor.getTop() - topAnchor.getHeight())), top, bot);
		
		moved = OZ.minDouble(thisOne.getTop() - topAnchor.getTop() - topAnchor.getHeight(), adjust);
		thisOne.setY(thisOne.getTop() - moved);
		return moved;
	}
	
	/**
	 * Mirror of pushLabelUp: moves a label down, and the last label stops at bot.
	 */
	private double pushLabelDown(ObjectList lbls, int labelNo, double adjust, double top, double bot) {
		ChartTextShape thisOne = ((LabelEntry) lbls.elementAt(labelNo)).label;
		
		double moved;
		if (labelNo == lbls.count() - 1) // last label: stop at the bottom limit
		{
			moved = OZ.minDouble(bot - thisOne.getTop() - thisOne.getHeight(), adjust);
			thisOne.setY(thisOne.getTop() + moved);
			return moved; // stop cycling
		}
		ChartTextShape botAnchor = ((LabelEntry) lbls.elementAt(labelNo + 1)).label;
		if (botAnchor.getTop() - thisOne.getTop() - thisOne.getHeight() >= adjust) // enough room below
		{
			thisOne.setY(thisOne.getTop() + adjust);
			return adjust; // stop cycling
		}
		
		// make room by pushing the label below further down
		pushLabelDown(lbls, labelNo + 1, (int) (adjust - (botAnchor.getTop() - thisOne.getTop() - thisOne.getHeight())), top, bot);
		
		moved = OZ.minDouble(botAnchor.getTop() - thisOne.getTop() - thisOne.getHeight(), adjust);
		thisOne.setY(thisOne.getTop() + moved);
		return moved;
	}
	
	/**
	 * Builds the slice label style. With no label text, the parts chosen by bit flags are joined
	 * with the separator: 1 tooltip, 2 label, 4 value, 8 percent.
	 */
	protected ChartStyle createLabel(int colNum, double value, double sum) {
		double level = model.getScaledValue(colNum);
		ChartStyle vo;
		if (options.showsSliceLabels(colNum)) {
			if (model.hasLabelText()) {
				vo = new ChartStyle(model.getLabel(), model.getTooltip(colNum), options.formatValue(value), model.textAt(colNum), level, options.getLabelStyle());
			} else {
				String subjectLbl = "";
				String atLevelLbl = "";
				StringList tipText = model.getTooltip(colNum);
				StringList subjectList = model.getLabel();
				int oc = options.getSliceLabelContent();
				if ((oc & 1) != 0) {
					String substr = tipText.getItem(tipText.size() - 1);
					subjectLbl += substr;
				}
				if ((oc & 2) != 0) {
					String substr = subjectList.getItem(subjectList.size() - 1);
					if (!OZ.isNullOrEmptyText(subjectLbl))
						subjectLbl += options.getLabelSeparator();
					subjectLbl += substr;
				}
				if ((oc & 4) != 0) {
					if (!OZ.isNullOrEmptyText(subjectLbl))
						subjectLbl += options.getLabelSeparator();
					subjectLbl += options.formatValue(value);
				}
				if ((oc & 8) != 0) {
					if (!OZ.isNullOrEmptyText(subjectLbl))
						subjectLbl += options.getLabelSeparator();
					// A zero sum shows 0% rather than dividing by zero.
					subjectLbl += options.formatPercent((sum == 0 ? 0.0 : value * 100.0 / sum), true);
				}
				
				vo = new ChartStyle(subjectList, tipText, options.formatValue(value), subjectLbl, level, options.getLabelStyle(), false);
			}
		} else {
			vo = new ChartStyle(model.getLabel(), model.getTooltip(colNum), options.formatValue(value), null, level, options.getLabelStyle());
		}
		return vo;
	}
}
