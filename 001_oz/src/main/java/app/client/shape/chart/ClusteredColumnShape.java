/*
 * Builds the bar pieces of a category chart whose bars run along the horizontal value axis, with
 * one series container per column, in clustered, stacked or percent form. The constructor derives
 * barWidth, the half-band reserved around each category, which getStartOffset and getEndOffset add
 * to the margins. drawOverlay finds the last column on each side of the axis. It then calls
 * createBarShape for each column, passing a pair of running-total arrays chosen by that side.
 * createBarShape walks the rows, builds one piece per row, and returns per-row labels and flags,
 * which drawOverlay files into the label layer in category order.
 */
package app.client.shape.chart;

import app.core.BooleanArray;
import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import game.client.util.TextSettings;

public class ClusteredColumnShape extends AxisChartPainter {
	/**
	 * Highest column index whose category is zero or more, or -1 when there is none;
	 * createBarShape reads it to choose two-slot layouts and to pin percent tops.
	 */
	private int lastPositiveIndex;
	/**
	 * Highest column index whose category is negative, or -1 when there is none.
	 */
	private int lastNegativeIndex;
	/**
	 * Half the band reserved around a category position in non-grouped layouts; 0 when grouped or
	 * when there are no columns.
	 */
	private double barWidth;
	public ClusteredColumnShape(BaseCanvas canvas, TextSettings defaultStyle, ChartContainer elem,
			ChartLayers legend, ShapeList shapes) {
		super(canvas, defaultStyle, elem, legend, shapes);

		int columnCount = this.settings.getColumnCount();
		if (!this.grouped && columnCount >= 1) {
			if (!this.options.isStacked() && !this.options.isPercent()) {
				// Clustered bars sit side by side, so the half-band is half of all the bars
				// together: a bar width of 10 with 4 columns gives 20, spanning -20 to +20 around
				// the category.
				this.barWidth = this.options.getBarWidth() * (double) columnCount / 2.0D;
			} else {
				// Track the last series index on each side of the axis.
				this.lastPositiveIndex = -1;
				this.lastNegativeIndex = -1;

				int index;
				// Because index only grows, each comparison passes, and each field ends as the
				// highest index on its side.
				for (index = 0; index < columnCount; ++index) {
					boolean positive = this.settings.getCategory(index) >= 0;
					if (positive) {
						if (this.lastPositiveIndex < index) {
							this.lastPositiveIndex = index;
						}
					} else if (this.lastNegativeIndex < index) {
						this.lastNegativeIndex = index;
					}
				}

				// With columns on both sides, two stacks sit side by side and the half-band is one
				// full bar; with a single side it is half a bar.
				if (this.lastPositiveIndex > -1 && this.lastNegativeIndex > -1) {
					this.barWidth = this.options.getBarWidth();
				} else {
					this.barWidth = this.options.getBarWidth() / 2.0D;
				}
			}
		} else {
			// Grouped layouts size bars from the category unit inside createBarShape, so no extra
			// offset is reserved.
			this.barWidth = 0.0D;
		}

		// layoutMode is 0 for plain clustered bars and 1 for stacked or percent ones.
		this.layoutMode = !this.options.isStacked() && !this.options.isPercent() ? 0 : 1;
	}

	@Override
	protected boolean isStacked() {
		// Only orientation 2 reports unstacked; every other value, 1 included, reports stacked,
		// which decides whether grouped bars are shifted by half a span.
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

		// Four running-total arrays with one entry per category row: the first pair serves columns
		// whose category is zero or more, the second pair the rest, so the two sides stack
		// independently.
		DoubleArray stackPos = new DoubleArray(this.initialized);
		stackPos.setLength(this.initialized);
		DoubleArray stackNeg = new DoubleArray(this.initialized);
		stackNeg.setLength(this.initialized);
		DoubleArray altStackPos = new DoubleArray(this.initialized);
		altStackPos.setLength(this.initialized);
		DoubleArray altStackNeg = new DoubleArray(this.initialized);
		altStackNeg.setLength(this.initialized);
		// Vertical origin for category positions: the plot bottom less its margins and the start
		// offset, which includes barWidth.
		double baseY = (double) dims.height - this.plotBounds.bottom - this.bottomMargin - this.getStartOffset();
		double baseX = this.plotBounds.left + this.leftMargin;

		int index;
		// Every total starts at zero, so each side's stack begins at the axis.
		for (index = 0; index < this.initialized; ++index) {
			stackPos.set(index, 0.0D);
			stackNeg.set(index, 0.0D);
			altStackPos.set(index, 0.0D);
			altStackNeg.set(index, 0.0D);
		}

		// Recomputed here because the constructor sets these only on its stacked or percent
		// branch, while createBarShape reads them in every layout.
		this.lastPositiveIndex = -1;
		this.lastNegativeIndex = -1;

		for (index = 0; index < columnCount; ++index) {
			boolean positive = this.settings.getCategory(index) >= 0;
			if (positive) {
				if (this.lastPositiveIndex < index) {
					this.lastPositiveIndex = index;
				}
			} else if (this.lastNegativeIndex < index) {
				this.lastNegativeIndex = index;
			}
		}

		// createBarShape adds one entry per row, column after column, so entry column *
		// initialized + category is that row's label; insertFront runs parallel to it.
		ObjectList labels = new ObjectList(ChartElement.class);
		BooleanArray insertFront = new BooleanArray();

		ChartItem item;
		for (int i = 0; i < columnCount; ++i) {
			boolean positive = this.settings.getCategory(i) >= 0;
			if (positive) {
				item = this.createBarShape(dims, columnCount, i, stackPos, stackNeg, baseY, baseX, labels, insertFront);
			} else {
				item = this.createBarShape(dims, columnCount, i, altStackPos, altStackNeg, baseY, baseX, labels,
						insertFront);
			}

			// Each column's series container goes into layerH in column order.
			canvas.layerH.add(item);
		}

		boolean hasLabels = this.options.hasLabels();
		int category;
		int column;
		// Labels flagged in insertFront go beneath the others.
		if (this.increasing) {
			// When increasing is set, categories are walked from last to first; within a category,
			// columns always go from first to last.
			for (category = this.initialized - 1; category >= 0; --category) {
				for (column = 0; column < columnCount; ++column) {
					ChartLabel label = (ChartLabel) labels.get(column * this.initialized + category);
					if (label != null) {
						if (insertFront.get(column * this.initialized + category)) {
							canvas.layerN.insertAt(0, label);
							// A label joins the shapes list only when labels are on and it is
							// visible, so rows that createBarShape hid stay out of it.
							if (hasLabels && label.isVisible()) {
								this.shapes.insertAt(0, label);
							}
						} else {
							canvas.layerN.add(label);
							if (hasLabels && label.isVisible()) {
								this.shapes.add(label);
							}
						}
					}
				}
			}
		} else {
			for (category = 0; category < this.initialized; ++category) {
				for (column = 0; column < columnCount; ++column) {
					ChartLabel label = (ChartLabel) labels.get(column * this.initialized + category);
					if (label != null) {
						if (insertFront.get(column * this.initialized + category)) {
							canvas.layerN.insertAt(0, label);
							if (hasLabels && label.isVisible()) {
								this.shapes.insertAt(0, label);
							}
						} else {
							canvas.layerN.add(label);
							if (hasLabels && label.isVisible()) {
								this.shapes.add(label);
							}
						}
					}
				}
			}
		}

		// Stack layout runs only for stacked or percent charts. It receives the horizontal range
		// from baseX to the right plot edge less labelExtent, and whether both sides of the axis
		// have columns.
		if (this.needsStackLayout() && (this.options.isStacked() || this.options.isPercent())) {
			StackLayout.layoutAll(this.settings, canvas.layerH, false, baseX,
					baseX + dims.width - this.plotBounds.right - this.labelExtent,
					this.lastPositiveIndex > -1 && this.lastNegativeIndex > -1);
		}

	}

	/**
	 * Builds one piece per category row for column columnIndex and wraps the pieces in a series
	 * container chosen by chartType. Rows are consumed while getRowCount returns a positive span.
	 * Each row adds exactly one entry to labels and one to insertFront. Stacked and percent rows
	 * add their value into positiveTotals or negativeTotals at the row's index.
	 */
	protected ChartItem createBarShape(Dimensions dims, int columnCount, int columnIndex, DoubleArray positiveTotals,
			DoubleArray negativeTotals, double baseY, double baseX, ObjectList labels, BooleanArray insertFront) {
		this.setSide(this.settings.getCategory(columnIndex));
		boolean positiveSeries = this.settings.getCategory(columnIndex) >= 0;
		this.options.hasLabels();
		Rect bounds = null;
		Rect previousBounds = null;
		double coneStart = Double.NaN;
		double coneEnd = Double.NaN;
		int chartType = this.options.getChartType();
		// Base value handed to the bevel, arrow, range and pyramid pieces; it is 0 when the
		// options set none.
		double baseValue = this.options.hasBaseValue() ? this.options.getBaseValue() : 0.0D;
		int styleIndex = 1;
		boolean negative = false;
		boolean previousNegative = false;
		double start = 0.0D;
		boolean previousMissing = false;
		double categoryValue = 0.0D;
		double valueEnd = 0.0D;
		int rowIndex = -1;
		// offset tracks the grouped category position; it starts at unit times pointCount, and
		// grouped layouts add that amount once more before the first row.
		double offset = start + this.unit * this.settings.getPointCount();
		double valueStart = 0.0D;
		if (this.grouped) {
			offset += this.unit * this.settings.getPointCount();
		} else {
			this.settings.getPointCount();
		}

		// Value-axis position of maxBound, used as the origin that clustered bars span from.
		double zeroPosition = this.scaleValueVertical(this.maxSecondary, this.maxBound, this.minSecondary);
		PieceList items = new PieceList();
		int span;
		// span is the number of category units this row covers; it scales unit whenever offset
		// steps.
		while ((span = this.settings.getRowCount()) > 0) {
			double upperError = Double.NaN;
			double lowerError = Double.NaN;
			++rowIndex;
			double value = this.settings.getScaledValue(columnIndex);
			// Non-grouped rows are placed by their own category value; a NaN value yields a null
			// label and a false flag, which keeps labels and insertFront in step, and nothing is
			// drawn.
			if (!this.grouped) {
				categoryValue = this.settings.currentValue();
				if (Double.isNaN(categoryValue)) {
					labels.add(null);
					insertFront.add(false);
					continue;
				}
			}

			boolean missing = Double.isNaN(value);
			// A missing value is drawn at an axis end (maxSecondary when increasingSecondary, else
			// minSecondary), and its piece is hidden later.
			if (missing) {
				if (this.increasingSecondary) {
					value = this.maxSecondary;
				} else {
					value = this.minSecondary;
				}
			}

			double position;
			if (this.grouped) {
				// With increasing categories, offset is advanced first and the position is
				// measured back from dataMax; otherwise the current offset is used and then
				// advanced. When isStacked reports false, the position shifts by half a span.
				if (this.increasing) {
					offset += this.unit * (double) span;
					position = this.dataMax - offset;
					if (!this.isStacked()) {
						position += this.unit * (double) span / 2.0D;
					}
				} else {
					position = offset;
					offset += this.unit * (double) span;
					if (!this.isStacked()) {
						position -= this.unit * (double) span / 2.0D;
					}
				}
			} else {
				// Scaled category value, never below 0.
				position = OZ.maxDouble(this.scaleValue(this.dataMax, categoryValue, this.dataMin), 0.0D);
			}

			boolean negativeSide = false;
			double length;
			// Stacked: a bar runs from the side's running total before this value to the total
			// after it. For example, a positive total of 3 and a value of 2 give a bar from scaled
			// 3 to scaled 5, and the total becomes 5. increasingSecondary only swaps which end is
			// valueStart and which is valueEnd.
			if (this.options.isStacked()) {
				if (!missing) {
					if (value >= 0.0D) {
						if (this.increasingSecondary) {
							valueEnd = this.scaleValueVertical(this.maxSecondary, positiveTotals.get(rowIndex), this.minSecondary);
						} else {
							valueStart = this.scaleValueVertical(this.maxSecondary, positiveTotals.get(rowIndex), this.minSecondary);
						}

						positiveTotals.set(rowIndex, positiveTotals.get(rowIndex) + value);
						value = positiveTotals.get(rowIndex);
						if (this.increasingSecondary) {
							valueStart = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
						} else {
							valueEnd = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
						}

						length = valueEnd - valueStart;
					} else {
						// Negative values stack on negativeTotals and mark the piece negativeSide,
						// which becomes the row's insertFront flag.
						if (this.increasingSecondary) {
							valueStart = this.scaleValueVertical(this.maxSecondary, negativeTotals.get(rowIndex), this.minSecondary);
						} else {
							valueEnd = this.scaleValueVertical(this.maxSecondary, negativeTotals.get(rowIndex), this.minSecondary);
						}

						negativeTotals.set(rowIndex, negativeTotals.get(rowIndex) + value);
						value = negativeTotals.get(rowIndex);
						if (this.increasingSecondary) {
							valueEnd = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
						} else {
							valueStart = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
						}

						length = valueEnd - valueStart;
						negativeSide = true;
					}
				} else {
					// A missing stacked value becomes a zero-length bar at the current positive
					// total.
					value = positiveTotals.get(rowIndex);
					valueEnd = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
					length = 0.0D;
				}
			} else if (this.options.isPercent()) {
				if (!missing) {
					// Percent: the value becomes its share of the absolute sum for the column's
					// side, so 25 of a sum of 200 gives 12.5. A zero sum marks the row missing and
					// leaves the value unscaled.
					double total = this.settings.absoluteSum(positiveSeries ? 1 : -1);
					if (total == 0.0D) {
						missing = true;
					} else {
						value = value / total * 100.0D;
					}

					if (value >= 0.0D) {
						valueEnd = 0.0D;
						if (this.increasingSecondary) {
							valueEnd = this.scaleValueVertical(this.maxSecondary, positiveTotals.get(rowIndex), this.minSecondary);
						} else {
							valueStart = this.scaleValueVertical(this.maxSecondary, positiveTotals.get(rowIndex), this.minSecondary);
						}

						positiveTotals.set(rowIndex, positiveTotals.get(rowIndex) + value);
						value = positiveTotals.get(rowIndex);
						// When nothing has stacked below the axis in this row and this column is
						// the last on either side, the top is set to exactly 100, so the final
						// stack ends on the 100 mark whatever the summed shares come to.
						if (negativeTotals.get(rowIndex) == 0.0D) {
							value = columnIndex != this.lastPositiveIndex && columnIndex != this.lastNegativeIndex
									? value : 100.0D;
						}

						if (this.increasingSecondary) {
							valueStart = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
						} else {
							valueEnd = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
						}

						length = valueEnd - valueStart;
					} else {
						if (this.increasingSecondary) {
							valueStart = this.scaleValueVertical(this.maxSecondary, negativeTotals.get(rowIndex), this.minSecondary);
						} else {
							valueEnd = this.scaleValueVertical(this.maxSecondary, negativeTotals.get(rowIndex), this.minSecondary);
						}

						negativeTotals.set(rowIndex, negativeTotals.get(rowIndex) + value);
						value = negativeTotals.get(rowIndex);
						// Mirror rule: the last column ends at exactly -100 when no positive share
						// has stacked in this row.
						if (positiveTotals.get(rowIndex) == 0.0D) {
							value = columnIndex != this.lastPositiveIndex && columnIndex != this.lastNegativeIndex
									? value : -100.0D;
						}

						if (this.increasingSecondary) {
							valueEnd = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
						} else {
							valueStart = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
						}

						length = valueEnd - valueStart;
						negativeSide = true;
					}
				} else {
					value = positiveTotals.get(rowIndex);
					valueEnd = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
					length = 0.0D;
				}
			} else {
				// Clustered: the bar ends at the scaled value, and length and valueEnd both hold
				// that end.
				length = this.scaleValueVertical(this.maxSecondary, value, this.minSecondary);
				valueEnd = length;
				double upper = this.settings.highAt(columnIndex);
				// An upper error bar is built only for a positive, non-NaN amount. Its end is the
				// scaled value plus the amount, clamped at 0, then limited by the bar end using
				// min or max depending on increasingSecondary, and made absolute by adding baseX.
				if (!Double.isNaN(upper) && !(upper <= 0.0D)) {
					double errorPosition = OZ.maxDouble(this.scaleValueVertical(this.maxSecondary, value + upper, this.minSecondary), 0.0D);
					double clamped;
					if (this.increasingSecondary) {
						clamped = OZ.minDouble(errorPosition, length);
					} else {
						clamped = OZ.maxDouble(errorPosition, length);
					}

					upperError = baseX + clamped;
				} else {
					upperError = Double.NaN;
				}

				double lower = this.settings.lowAt(columnIndex);
				// The lower error bar mirrors this, using the value minus the amount and the
				// opposite min or max.
				if (!Double.isNaN(lower) && !(lower <= 0.0D)) {
					double errorPosition = OZ.maxDouble(this.scaleValueVertical(this.maxSecondary, value - lower, this.minSecondary), 0.0D);
					double clamped;
					if (this.increasingSecondary) {
						clamped = OZ.maxDouble(errorPosition, length);
					} else {
						clamped = OZ.minDouble(errorPosition, length);
					}

					lowerError = baseX + clamped;
				} else {
					lowerError = Double.NaN;
				}
			}

			// The bar length and its end are both clamped to 0, so no piece starts before baseX.
			double barLength = OZ.maxDouble(length, 0.0D);
			valueEnd = OZ.maxDouble(valueEnd, 0.0D);
			switch (chartType) {
			case 201:
			case 203:
			case 241:
			case 243:
			case 245:
			case 247: {
				OZ.minDouble(barLength, valueEnd);
				// Clustered shapes span between the origin and valueEnd: right is whichever of the
				// two lies further along, and width is the distance between them.
				double right = valueEnd > zeroPosition ? baseX + valueEnd : baseX + zeroPosition;
				double width = Math.abs(valueEnd - zeroPosition);
				if (this.grouped) {
					// Grouped clustering splits one category unit among columnCount bars. With
					// unit 100, range 20, scale 0.5 and 4 columns, slot is (100-20+10)/4-10 =
					// 12.5. A bar width of 10 is thinner than that, so gap = (100-40)/(3*0.5+1) =
					// 24. That leaves gap/2 at each outer edge and scale*gap = 12 between bars:
					// 40+36+24 = 100.
					double slot = (this.unit - this.range + this.scale * this.range) / columnCount
							- this.scale * this.range;
					double thickness = OZ.maxDouble(OZ.minDouble(slot, this.options.getBarWidth()), 0.0D);
					double gap;
					if (thickness == slot) {
						gap = this.range;
					} else {
						gap = (this.unit - thickness * columnCount) / ((columnCount - 1) * this.scale + 1.0D);
					}

					// Column 0 sits gap/2 from the category position, and each later column moves
					// one thickness plus scale*gap further.
					double top = baseY - position - (thickness + this.scale * gap) * columnIndex - gap / 2.0D
							- thickness;
					bounds = new Rect(right - width, top, right, top + thickness);
				} else {
					// Non-grouped: columns fill the band from barWidth on one side of the category
					// to barWidth on the other. With a bar width of 10, 4 columns and barWidth 20,
					// column 0 takes +10 to +20 relative to baseY - position and column 3 takes
					// -20 to -10; increasing reverses the order.
					double top = baseY - position + this.barWidth - this.options.getBarWidth()
							* (this.increasing ? columnCount - 1 - columnIndex + 1 : columnIndex + 1);
					bounds = new Rect(right - width, top, right, top + this.options.getBarWidth());
				}

				styleIndex = 1;
				// A piece is flipped when its end lies before the origin. For types 245 and 247,
				// coneStart and coneEnd run from the bounds width to 0, or from 0 to the width
				// when flipped.
				negative = valueEnd < zeroPosition;
				switch (chartType) {
				case 245:
				case 247:
					if (negative) {
						coneStart = 0.0D;
						coneEnd = bounds.getWidth();
						break;
					}
					coneStart = bounds.getWidth();
					coneEnd = 0.0D;
					break;
				default:
					break;
				}
				break;
			}
			case 211:
			case 213:
			case 221:
			case 223:
			case 251:
			case 253:
			case 261:
			case 263: {
				// Stacked shapes end at valueEnd and reach back by the bar length, capped at
				// valueEnd so they stay at or after baseX.
				double shortest = OZ.minDouble(barLength, valueEnd);
				double right = baseX + valueEnd;
				if (this.grouped) {
					// Grouped with columns on both sides: each category gets two slots, with
					// columns of zero or more in slot 0 and the rest in slot 1, sized by the same
					// slot and gap rules for two bars.
					if (this.lastPositiveIndex > -1 && this.lastNegativeIndex > -1) {
						double slot = (this.unit - this.range + this.scale * this.range) / 2.0D
								- this.scale * this.range;
						double thickness = OZ.maxDouble(OZ.minDouble(slot, this.options.getBarWidth()), 0.0D);
						double gap;
						if (thickness == slot) {
							gap = this.range;
						} else {
							gap = (this.unit - thickness * 2.0D) / (this.scale + 1.0D);
						}

						double top = baseY - position - (thickness + this.scale * gap) * (positiveSeries ? 0 : 1)
								- gap / 2.0D - thickness;
						bounds = new Rect(right - shortest, top, right, top + thickness);
					} else {
						// One side only: a single bar of at most unit - range, centred in a band
						// of unit - range that starts range/2 from the category position.
						double thickness = OZ.maxDouble(OZ.minDouble(this.unit - this.range,
								this.options.getBarWidth()), 0.0D);
						double top = baseY - position - this.range / 2.0D
								- (this.unit - this.range + thickness) / 2.0D;
						bounds = new Rect(right - shortest, top, right, top + thickness);
					}
				} else if (this.lastPositiveIndex > -1 && this.lastNegativeIndex > -1) {
					// Non-grouped with both sides: this relies on barWidth, which the constructor
					// sets to one bar width when stacked or percent columns lie on both sides.
					// Without increasing, the positive side takes the half at greater y; with
					// increasing, it takes the other half.
					double top = baseY - position + this.barWidth - this.options.getBarWidth()
							* (this.increasing ? 1 - (positiveSeries ? 0 : 1) + 1 : (positiveSeries ? 0 : 1) + 1);
					bounds = new Rect(right - shortest, top, right, top + this.options.getBarWidth());
				} else {
					// Single side: the bar is centred on the category position.
					double top = baseY - position - this.options.getBarWidth() / 2.0D;
					bounds = new Rect(right - shortest, top, right, top + this.options.getBarWidth());
				}

				styleIndex = 3;
				// The flip follows the side and is inverted when increasingSecondary is set.
				negative = this.increasingSecondary ? !negativeSide : negativeSide;
				break;
			}
			case 255:
			case 257:
			case 265:
			case 267: {
				double shortest = OZ.minDouble(barLength, valueEnd);
				// Stacked range and pyramid pieces each span the side's whole stacked extent: the
				// positive or negative sum for the series sign, turned into a percent of the
				// absolute sum when isPercent is set. A zero sum gives an extent of 0.
				double extent = negativeSide ? this.settings.negativeSum(positiveSeries ? 1 : -1)
						: this.settings.positiveSum(positiveSeries ? 1 : -1);
				if (this.options.isPercent()) {
					double total = this.settings.absoluteSum(positiveSeries ? 1 : -1);
					if (total == 0.0D) {
						extent = 0.0D;
					} else {
						extent = extent / total * 100.0D;
					}
				}

				// Bounds run between scaled 0 and scaled extent, both clamped to 0. coneStart and
				// coneEnd then give this row's slice, shortest long and ending at valueEnd, as
				// offsets from extentPosition, with the signs swapped when flipped.
				double extentPosition = OZ.maxDouble(0.0D, this.scaleValueVertical(this.maxSecondary, extent, this.minSecondary));
				double zeroExtent = OZ.maxDouble(0.0D, this.scaleValueVertical(this.maxSecondary, 0.0D, this.minSecondary));
				if (this.grouped) {
					if (this.lastPositiveIndex > -1 && this.lastNegativeIndex > -1) {
						double slot = (this.unit - this.range + this.scale * this.range) / 2.0D
								- this.scale * this.range;
						double thickness = OZ.maxDouble(OZ.minDouble(slot, this.options.getBarWidth()), 0.0D);
						double gap;
						if (thickness == slot) {
							gap = this.range;
						} else {
							gap = (this.unit - thickness * 2.0D) / (this.scale + 1.0D);
						}

						double top = baseY - position - (thickness + this.scale * gap) * (positiveSeries ? 0 : 1)
								- gap / 2.0D - thickness;
						bounds = new Rect(baseX + OZ.minDouble(extentPosition, zeroExtent), top,
								baseX + OZ.maxDouble(extentPosition, zeroExtent), top + thickness);
					} else {
						double thickness = OZ.maxDouble(OZ.minDouble(this.unit - this.range,
								this.options.getBarWidth()), 0.0D);
						double top = baseY - position - this.range / 2.0D
								- (this.unit - this.range + thickness) / 2.0D;
						bounds = new Rect(baseX + OZ.minDouble(extentPosition, zeroExtent), top,
								baseX + OZ.maxDouble(extentPosition, zeroExtent), top + thickness);
					}
				} else if (this.lastPositiveIndex > -1 && this.lastNegativeIndex > -1) {
					double top = baseY - position + this.barWidth
							- this.options.getBarWidth() * ((positiveSeries ? 0 : 1) + 1);
					bounds = new Rect(baseX + OZ.minDouble(extentPosition, zeroExtent), top,
							baseX + OZ.maxDouble(extentPosition, zeroExtent), top + this.options.getBarWidth());
				} else {
					double top = baseY - position - this.options.getBarWidth() / 2.0D;
					bounds = new Rect(baseX + OZ.minDouble(extentPosition, zeroExtent), top,
							baseX + OZ.maxDouble(extentPosition, zeroExtent), top + this.options.getBarWidth());
				}

				styleIndex = 3;
				negative = this.increasingSecondary ? !negativeSide : negativeSide;
				if (negative) {
					coneEnd = valueEnd - extentPosition;
					coneStart = valueEnd - shortest - extentPosition;
					break;
				}
				coneStart = extentPosition - valueEnd + shortest;
				coneEnd = extentPosition - valueEnd;
				break;
			}
			default:
				break;
			}

			// The tooltip style is built from value, which for stacked and percent rows is by now
			// the running total.
			ChartStyle tip = this.createStyle(columnIndex, value);
			ChartLabel label = null;
			// The piece type follows chartType. Fill comes from the column index when
			// usesSeriesColors(columnCount) holds, otherwise from the row index. Only the range
			// and pyramid pieces receive coneStart and coneEnd.
			switch (chartType) {
			case 201:
			case 211:
			case 221:
				label = new ErrorBarShape(columnIndex, bounds, upperError, lowerError, this.options.getFillStyle(
						this.usesSeriesColors(columnCount) ? columnIndex : rowIndex), this.usesSeriesColors(columnCount)
								? columnIndex : rowIndex, this.options, tip, this.options.getStyle(styleIndex));
				break;
			case 203:
			case 213:
			case 223:
				label = new ChartRect(columnIndex, bounds, this.options.getFillStyle(
						this.usesSeriesColors(columnCount) ? columnIndex : rowIndex), this.usesSeriesColors(columnCount)
								? columnIndex : rowIndex, this.options, tip, this.options.getStyle(styleIndex));
				break;
			case 241:
			case 251:
			case 261:
				label = new BevelBarShape(columnIndex, bounds, baseValue, this.options.getFillStyle(
						this.usesSeriesColors(columnCount) ? columnIndex : rowIndex), this.usesSeriesColors(columnCount)
								? columnIndex : rowIndex, this.options, tip, this.options.getStyle(styleIndex));
				break;
			case 243:
			case 253:
			case 263:
				label = new ArrowShape(columnIndex, bounds, baseValue,
						this.options.getFillStyle(this.usesSeriesColors(columnCount) ? columnIndex : rowIndex),
						this.options, tip, this.options.getStyle(styleIndex));
				break;
			case 245:
			case 255:
			case 265:
				label = new RangeBar(columnIndex, bounds, baseValue,
						this.options.getFillStyle(this.usesSeriesColors(columnCount) ? columnIndex : rowIndex),
						this.options, coneStart, coneEnd, tip, this.options.getStyle(styleIndex));
				break;
			case 247:
			case 257:
			case 267:
				label = new PyramidBarShape(columnIndex, bounds, baseValue,
						this.options.getFillStyle(this.usesSeriesColors(columnCount) ? columnIndex : rowIndex),
						this.options, coneStart, coneEnd, tip, this.options.getStyle(styleIndex));
				break;
			default:
				break;
			}

			if (label != null) {
				// Missing rows still get a piece, kept hidden, so labels and items stay at one
				// entry per row.
				label.setFlipped(negative);
				labels.add(label);
				items.add(label);
				if (missing) {
					label.setVisible(false);
				}

				// Connector lines join consecutive stacked bars.
				if ((!missing || !previousMissing) && this.options.hasConnectors() && previousBounds != null
						&& (chartType == 211 || chartType == 221 || chartType == 213 || chartType == 223)) {
					// A connector needs previous bounds, connectors switched on and chart type
					// 211, 213, 221 or 223; it is skipped only when both this row and the previous
					// one are missing. It joins the previous bar's edge to this bar's edge, with
					// each edge picked by increasingSecondary and increasing, and negative-side
					// bars use their left edge.
					double fromX = this.increasingSecondary ? previousBounds.left : previousBounds.right;
					double fromY = this.increasing ? previousBounds.bottom : previousBounds.top;
					double toX = this.increasingSecondary ? bounds.left : bounds.right;
					double toY = this.increasing ? bounds.top : bounds.bottom;
					if (previousNegative) {
						fromX = previousBounds.left;
					}

					if (negativeSide) {
						toX = bounds.left;
					}

					canvas.layerI.add(new RectangleShape(new Rect(fromX, fromY, toX, toY),
							this.options.getConnectorColor(), this.options.getConnectorWidth(),
							this.options.getConnectorDash(), this.options.getConnectorAlpha(), this.options));
				}

				previousBounds = bounds;
			} else {
				labels.add(null);
				// Clearing previousBounds stops a connector from bridging a row that has no piece.
				previousBounds = null;
			}

			// The row's flag records negativeSide, whether or not a piece was made.
			insertFront.add(negativeSide);
			previousMissing = missing;
			previousNegative = negativeSide;
		}

		// The container type follows chartType and uses the column's own fill; an unlisted chart
		// type returns null.
		switch (chartType) {
		case 201:
		case 211:
		case 221:
			return new BarShape2(columnIndex, this.options.getFillStyle(columnIndex), this.options, items,
					this.settings.getTooltip(columnIndex), false);
		case 203:
		case 213:
		case 223:
			return new StackedBarShape(columnIndex, this.options.getFillStyle(columnIndex), this.options, items,
					this.settings.getTooltip(columnIndex), false);
		case 241:
		case 251:
		case 261:
			return new StackedColumnShape(columnIndex, this.options.getFillStyle(columnIndex), this.options, items,
					this.settings.getTooltip(columnIndex), false);
		case 243:
		case 253:
		case 263:
			return new DefaultBarShape(columnIndex, this.options.getFillStyle(columnIndex), this.options, items,
					this.settings.getTooltip(columnIndex), false);
		case 245:
		case 255:
		case 265:
			return new ConePiece3D(columnIndex, this.options.getFillStyle(columnIndex), this.options, items,
					this.settings.getTooltip(columnIndex), false);
		case 247:
		case 257:
		case 267:
			return new OffsetBarSeries(columnIndex, this.options.getFillStyle(columnIndex), this.options, items,
					this.settings.getTooltip(columnIndex), false);
		default:
			return null;
		}
	}

	@Override
	protected double getStartOffset() {
		// Both offsets add barWidth to their margin, so the first and last category positions
		// leave room for a barWidth half-band.
		return this.options.getBaseMargin() + this.barWidth;
	}

	@Override
	protected double getEndOffset() {
		return this.options.getTopMargin() + this.barWidth;
	}
}
