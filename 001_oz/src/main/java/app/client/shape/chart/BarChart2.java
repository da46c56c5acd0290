/*
 * Builds the series of a bar chart. For each column, buildSeries walks a cursor across the rows
 * and lays one bar along it for each pass. It gathers the outer corners of the bars into one
 * polygon, then wraps the polygon and the bars into a LineSeries. drawOverlay adds each series to
 * the canvas's layerH. When needsStackLayout reports true, it then lays all of them out across the
 * plot's horizontal span. Whether bars are stacked comes from the options' layout mode, and the
 * cursor geometry comes from the inherited fields unit, horizontal and initialized.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ChartContainer;
import game.client.util.TextSettings;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;

public class BarChart2 extends AxisChartPainter {

	public BarChart2(BaseCanvas canvas, TextSettings settings, ChartContainer container, ChartLayers layers, ShapeList shapes) {
		super(canvas, settings, container, layers, shapes);
	}
	
	@Override
	protected boolean usesCompactLayout() {
		return false;
	}
	
	
	/**
	 * Only mode 2 turns stacking off; mode 1 and every other value, including unknown ones, stack.
	 */
	@Override
	protected boolean isStacked() {
		int mode = this.options.getLayoutMode();
		if (mode == 1) {
			return true;
		} else {
			if (mode == 2) {
				return false;
			}
			
			return true;
		}
	}

	@Override
	protected void drawOverlay(Dimensions size) {
		int cols = this.settings.getColumnCount();
		if (cols < 1) {
			return;
		}

		// The baseline is measured from the bottom of the canvas: the full height less the plot's
		// bottom inset, the bottom margin and the start offset.
		double baseY = size.height - this.plotBounds.bottom - this.bottomMargin - this.getStartOffset();
		double startX = this.plotBounds.left + this.leftMargin;

		for (int s = 0; s < cols; ++s) {
			ChartItem series = this.buildSeries(size, cols, s, baseY, startX);
			this.canvas.layerH.add(series);
		}

		// The stack layout runs only after every series is in layerH, so it sees all of them. Its
		// right limit is the plot width less the right inset and the label extent.
		if (this.needsStackLayout()) {
			StackLayout.layoutAll(
				this.settings, 
				this.canvas.layerH, 
				false, 
				startX, 
				startX + size.width - this.plotBounds.right - this.labelExtent, 
				false);
		}
	}

	protected ChartItem buildSeries(Dimensions size, int seriesCount, int seriesIndex, double baseY, double startX) {
		int opts = this.settings.getCategory(seriesIndex);
		this.setSide(opts);
		boolean interactive = this.options.isInteractive();
		ObjectList points = new ObjectList(Point2.class);
		
		// j starts at -1 so that the first pass brings it to 0, the index that opens the polygon.
		int j = -1;
		int rows = 1;
		// The cursor starts pointCount units past the baseline; for example, baseY 400, unit 10
		// and 5 points give 450.
		double cursor = baseY + (this.unit * (double) this.settings.getPointCount());
		
		if (this.horizontal) {
			cursor -= (double) this.getEndOffset();
		}
		
		PieceList bars = new PieceList();
		

		// Each pass reads the current row count, which is also the bar's thickness in units, and
		// the loop stops once that count is no longer positive.
		while ((rows = this.settings.getRowCount()) > 0) {
			++j;
			double raw = this.settings.getScaledValue(seriesIndex);
			
			boolean nan = Double.isNaN(raw);
			double colValue = raw;
			// A missing value takes an axis extreme so that the geometry can still be computed;
			// the bar is kept hidden further down.
			if (nan) {
				if (this.increasingSecondary) {
					colValue = this.maxSecondary;
				} else {
					colValue = this.minSecondary;
				}
			}

			// A negative scaled length is clamped to zero, so a bar never reaches to the left of
			// startX.
			double barLen = OZ.maxDouble(this.scaleValueVertical(this.maxSecondary, colValue, this.minSecondary), 0.0D);
			double yPosition = cursor;

			if (this.horizontal) {
				if (!this.isStacked()) {
					// An unstacked bar is shifted by half its thickness; with unit 10 and 2 rows,
					// yPosition moves by 10.
					yPosition -= this.unit * (double) rows / 2.0D;
				}

				// The first bar adds the corner at startX and its outer edge, and the bar at index
				// initialized - 1 adds its outer edge and the closing corner back at startX. Every
				// other bar adds only its outer edge, so together the points trace a stepped
				// outline.
				if (j == 0) {
					points.add(new Point2(startX, yPosition));
					points.add(new Point2(startX + barLen, yPosition));
					points.add(new Point2(startX + barLen, yPosition + this.unit * (double) rows));
				} else if (j == this.initialized - 1) {
					points.add(new Point2(startX + barLen, yPosition));
					points.add(new Point2(startX + barLen, yPosition + this.unit * (double) rows));
					points.add(new Point2(startX, yPosition + this.unit * (double) rows));
				} else {
					points.add(new Point2(startX + barLen, yPosition));
					points.add(new Point2(startX + barLen, yPosition + this.unit * (double) rows));
				}
			} else {
				if (!this.isStacked()) {
					yPosition += this.unit * (double) rows / 2.0D;
				}

				if (j == 0) {
					points.add(new Point2(startX, yPosition));
					points.add(new Point2(startX + barLen, yPosition));
					points.add(new Point2(startX + barLen, yPosition - this.unit * (double) rows));
				} else if (j == this.initialized - 1) {
					points.add(new Point2(startX + barLen, yPosition));
					points.add(new Point2(startX + barLen, yPosition - this.unit * (double) rows));
					points.add(new Point2(startX, yPosition - this.unit * (double) rows));
				} else {
					points.add(new Point2(startX + barLen, yPosition));
					points.add(new Point2(startX + barLen, yPosition - this.unit * (double) rows));
				}
			}

			ChartStyle style = this.createStyle(seriesIndex, colValue);
			ChartRect bar;
			if (this.horizontal) {
				bar = new ChartRect(seriesIndex, new Rect(startX, yPosition + this.unit * (double) rows, startX + barLen, yPosition), 
					this.options.getSeriesColor(seriesIndex), j, this.options, style, this.options.getTextSize(3));
			} else {
				bar = new ChartRect(seriesIndex, new Rect(startX, yPosition - this.unit * (double) rows, startX + barLen, yPosition), 
					this.options.getSeriesColor(seriesIndex), j, this.options, style, this.options.getTextSize(3));
			}

			bar.setVisible(false);
			bar.updatePosition();
			bars.add(bar);
			
			// Only bars with a real value are registered as interactive shapes.
			if (nan) {
				bar.setVisible(false);
			} else if (interactive) {
				this.shapes.add(bar);
			}

			// The cursor advances by the bar's thickness so that the next bar sits flush; y
			// increases in horizontal mode and decreases otherwise.
			if (this.horizontal) {
				cursor += this.unit * (double) rows;
			} else {
				cursor -= this.unit * (double) rows;
			}
		}
	

		Polygon poly = new Polygon(points, points.size());
		LineSeries series = new LineSeries(seriesIndex, poly, this.options.getSeriesColor(seriesIndex), this.options, 
			bars, this.settings.getTooltip(seriesIndex), true);
		return series;
	}

	
}
