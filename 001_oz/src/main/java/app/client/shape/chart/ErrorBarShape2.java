/*
 * Draws each column as a stepped outline over the category rows, plus one transparent, inactive
 * rectangle per row that carries the row's tooltip. drawOverlay calls createErrorBarShape for
 * every column, places each result in layerH, and then runs the stack layout when needed. Each
 * call walks the rows, adding outline points and a row rectangle, and wraps the points in a
 * polygon series. The axis is switched off, and isStacked reports stacked for every orientation
 * except 2.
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

public class ErrorBarShape2 extends AxisChartPainter {
	public ErrorBarShape2(BaseCanvas canvas, TextSettings defaultStyle, ChartContainer elem,
			ChartLayers legend, ShapeList shapes) {
		super(canvas, defaultStyle, elem, legend, shapes);
	}

	@Override
	protected boolean isAxisEnabled() {
		return false;
	}

	@Override
	protected boolean isStacked() {
		int orientation = this.options.getOrientation();
		if (orientation == 1) {
			return true;
		} else {
			return orientation == 2 ? false : true;
		}
	}

	@Override
	protected void drawOverlay(Dimensions dims) {
		int columnCount = this.settings.getColumnCount();
		if (columnCount < 1) {
			return;
		}

		// startX adds bottomMargin and the start offset to the plot's left edge; baseY is the
		// baseline that every step drops to.
		double startX = this.plotBounds.left + this.bottomMargin + this.getStartOffset();
		double baseY = dims.height - this.plotBounds.bottom - this.leftMargin;

		for (int colIndex = 0; colIndex < columnCount; ++colIndex) {
			canvas.layerH.add(this.createErrorBarShape(dims, columnCount, colIndex, startX, baseY));
		}

		if (this.needsStackLayout()) {
			StackLayout.layoutAll(this.settings, canvas.layerH, true, this.plotBounds.top, baseY, false);
		}

	}

	protected ChartItem createErrorBarShape(Dimensions dims, int columnCount, int colIndex, double startX,
			double baseY) {
		this.setSide(this.settings.getCategory(colIndex));
		boolean hasLabels = this.options.hasLabels();
		ObjectList points = new ObjectList(Point2.class);
		double start = startX;
		int rowIndex = -1;
		// offset is the x where the current row begins; with increasing categories it starts
		// dataMax further on and steps backward.
		double offset = start + this.unit * this.settings.getPointCount();
		if (this.increasing) {
			offset += this.dataMax;
		}

		PieceList items = new PieceList();

		int span;
		while ((span = this.settings.getRowCount()) > 0) {
			double height;
			double x;
			ChartRect segment;
			++rowIndex;
			double value = this.settings.getScaledValue(colIndex);
			boolean missing = Double.isNaN(value);
			if (missing) {
				if (this.increasingSecondary) {
					value = this.maxSecondary;
				} else {
					value = this.minSecondary;
				}
			}

			// Step height is the scaled value, never below 0; a missing value uses an axis end,
			// and its rectangle is hidden.
			height = OZ.maxDouble(this.scaleValueVertical(this.maxSecondary, value, this.minSecondary), 0.0D);
			x = offset;
			// The outline steps across each category: first and last add the drop to the baseline.
			if (this.increasing) {
				// When isStacked reports false, x moves half a span away from offset.
				if (!this.isStacked()) {
					x = offset + this.unit * (double) span / 2.0D;
				}

				// With three rows and no increasing, row 0 gives the baseline point plus its top
				// left and top right corners, row 1 gives its two top corners, and row 2 gives its
				// top corners and a drop back to the baseline. A single row takes only this first
				// branch, so no final drop is added.
				if (rowIndex == 0) {
					points.add(new Point2(x, baseY));
					points.add(new Point2(x, baseY - height));
					points.add(new Point2(x - this.unit * (double) span, baseY - height));
				} else if (rowIndex == this.initialized - 1) {
					points.add(new Point2(x, baseY - height));
					points.add(new Point2(x - this.unit * (double) span, baseY - height));
					points.add(new Point2(x - this.unit * (double) span, baseY));
				} else {
					points.add(new Point2(x, baseY - height));
					points.add(new Point2(x - this.unit * (double) span, baseY - height));
				}
			} else {
				if (!this.isStacked()) {
					x = offset - this.unit * (double) span / 2.0D;
				}

				if (rowIndex == 0) {
					points.add(new Point2(x, baseY));
					points.add(new Point2(x, baseY - height));
					points.add(new Point2(x + this.unit * (double) span, baseY - height));
				} else if (rowIndex == this.initialized - 1) {
					points.add(new Point2(x, baseY - height));
					points.add(new Point2(x + this.unit * (double) span, baseY - height));
					points.add(new Point2(x + this.unit * (double) span, baseY));
				} else {
					points.add(new Point2(x, baseY - height));
					points.add(new Point2(x + this.unit * (double) span, baseY - height));
				}
			}

			ChartStyle tip = this.createStyle(colIndex, value);
			if (this.increasing) {
				segment = new ChartRect(colIndex, new Rect(x, baseY - height,
						x - this.unit * (double) span, baseY), this.options.getFillStyle(colIndex), rowIndex,
						this.options, tip, this.options.getStyle(3));
			} else {
				segment = new ChartRect(colIndex, new Rect(x, baseY - height,
						x + this.unit * (double) span, baseY), this.options.getFillStyle(colIndex), rowIndex,
						this.options, tip, this.options.getStyle(3));
			}

			// Each row rectangle is set inactive and transparent; it is hidden when missing, and
			// otherwise added to shapes only when labels are on.
			segment.setActive(false);
			segment.setTransparent();
			items.add(segment);
			if (missing) {
				segment.setVisible(false);
			} else if (hasLabels) {
				this.shapes.add(segment);
			}

			// offset steps one span per row, moving backward when increasing is set.
			if (this.increasing) {
				offset -= this.unit * (double) span;
			} else {
				offset += this.unit * (double) span;
			}
		}

		return new LineSeries(colIndex, new Polygon(points, points.size()), this.options.getFillStyle(colIndex),
				this.options, items, this.settings.getTooltip(colIndex));
	}
}
