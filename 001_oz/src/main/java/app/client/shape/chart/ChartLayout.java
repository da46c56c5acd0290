/*
 * Lays out and builds the bar shapes of an axis chart. The constructor works out barOffset, the
 * half-width of the bars drawn at one category position, which widens both plot margins.
 * drawOverlay then calls buildSeries once per column. buildSeries walks the rows, places each bar
 * from its scaled category position and value, and returns a series shape that holds that column's
 * bars. For every row it also appends one entry to the shared items and flipped lists. Running
 * totals for stacked and percent modes live in per-row arrays owned by drawOverlay, after which
 * the bars are ordered into layerN and stacked charts go to StackLayout.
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

public class ChartLayout extends AxisChartPainter {
	/**
	 * Highest column whose category is not negative, or -1 if there is none; drawOverlay
	 * recomputes it before buildSeries reads it.
	 */
	private int positiveIndex;
	/**
	 * Highest column whose category is negative, or -1 if there is none.
	 */
	private int negativeIndex;
	/**
	 * Half the width of the bars sharing one category position; added to both margins and
	 * subtracted from xPos when bars are not grouped.
	 */
	private double barOffset;

	public ChartLayout(BaseCanvas canvas, TextSettings settings, ChartContainer grid, ChartLayers chart, ShapeList group) {
		super(canvas, settings, grid, chart, group);
		// 471 472 474 476 lay the kilns out in depth (ValueAxis's horizontal layout), the series across the plot
		int type = options.getChartType();
		horizontal |= type == 471 || type == 472 || type == 474 || type == 476;
		int columnCount = this.settings.getColumnCount();
		// isStacked() is false only when the order option is 2, so an offset is computed only in
		// that case, for ungrouped charts that have columns; otherwise bars need no extra margin.
		if ((isStacked() || grouped) || columnCount < 1) {
			barOffset = 0.0;
		} else if (options.isStacked() || options.isPercent()) {
			negativeIndex = -1;
			positiveIndex = -1;
			// A NaN category compares false with 0 and so counts as non-negative.
			for (int column = 0; column < columnCount; ++column) {
				boolean positive = this.settings.getCategory(column) < 0 == false;
				if (positive) {
					if (positiveIndex < column) {
						positiveIndex = column;
					}
				} else if (negativeIndex < column) {
					negativeIndex = column;
				}
			}
			// With columns on both sides, a positive and a negative stack sit next to each other,
			// so the pair spans two bar widths centred on the point.
			if (positiveIndex > -1 && negativeIndex > -1) {
				barOffset = options.getBarWidth();
			} else {
				barOffset = options.getBarWidth() / 2.0;
			}
		} else {
			if (isSingleSeries()) {
				barOffset = options.getBarWidth() / 2.0;
			} else {
				// Clustered bars sit side by side; e.g. 4 columns of width 10 span 40, so a
				// barOffset of 20 centres them on xPos.
				barOffset = options.getBarWidth() * columnCount / 2.0;
			}
		}
		// layoutMode is 1 for stacked or percent charts and 0 for plain ones.
		layoutMode = !options.isStacked() && !options.isPercent() ? 0 : 1;
	}

	/** One series only, whose bars need half a bar width of margin. */
	private boolean isSingleSeries() {
		return settings.getColumnCount() == 1;
	}

	/**
	 * Returns false only for order 2; order 1 and every other value give true.
	 */
	@Override
	protected boolean isStacked() {
		int order = options.getOrder();
		if (order == 1) {
			return true;
		}
		if (order == 2) {
			return false;
		}
		return true;
	}

	/**
	 * Returns at once when there are no columns. Otherwise builds each column's series into
	 * layerH, then moves the bars into layerN, adding selectable ones to shapes when highlighting
	 * is on.
	 */
	@Override
	protected void drawOverlay(Dimensions d) {
		int totalColumns = settings.getColumnCount();
		if (totalColumns < 1) {
			return;
		}
		// One running total per row. Columns with a non-negative category stack in
		// pos_height/neg_height and the others in pos_percent/neg_percent, so the two sides never
		// add into each other.
		DoubleArray pos_height = new DoubleArray(initialized);
		pos_height.setLength(initialized);
		DoubleArray neg_height = new DoubleArray(initialized);
		neg_height.setLength(initialized);
		DoubleArray pos_percent = new DoubleArray(initialized);
		pos_percent.setLength(initialized);
		DoubleArray neg_percent = new DoubleArray(initialized);
		neg_percent.setLength(initialized);
		double left = plotBounds.left + leftExtent + getLeftMargin();
		double bottom = d.height - plotBounds.bottom - extent;
		// The totals must start at zero because buildSeries adds each segment on top of the
		// current total.
		for (int row = 0; row < initialized; ++row) {
			pos_height.set(row, 0.0);
			neg_height.set(row, 0.0);
			pos_percent.set(row, 0.0);
			neg_percent.set(row, 0.0);
		}
		// Recomputed here because the constructor fills these only in one branch, and buildSeries
		// depends on them.
		positiveIndex = -1;
		negativeIndex = -1;
		for (int column = 0; column < totalColumns; ++column) {
			boolean positive = settings.getCategory(column) < 0 == false;
			if (positive) {
				if (positiveIndex < column) {
					positiveIndex = column;
				}
			} else if (negativeIndex < column) {
				negativeIndex = column;
			}
		}
		// Each buildSeries call appends exactly one entry per row to items and to flipped, so a
		// bar is found at column * initialized + row.
		ObjectList items = new ObjectList(ChartElement.class);
		BooleanArray flipped = new BooleanArray();
		for (int column = 0; column < totalColumns; ++column) {
			ChartItem series;
			boolean positive = settings.getCategory(column) < 0 == false;
			if (positive) {
				series = buildSeries(d, totalColumns, column, pos_height, neg_height, left, bottom, items, flipped);
			} else {
				series = buildSeries(d, totalColumns, column, pos_percent, neg_percent, left, bottom, items, flipped);
			}
			canvas.layerH.add(series);
		}
		boolean hl = options.isHighlightEnabled();
		// Stacked: rows go in ascending order when increasing and in descending order otherwise,
		// with columns in order inside each row.
		if (isStacked()) {
			if (increasing) {
				for (int series = 0; series < initialized; ++series) {
					for (int column = 0; column < totalColumns; ++column) {
						ChartLabel label = (ChartLabel) items.get(column * initialized + series);
						if (label != null) {
							canvas.layerN.add(label);
							if (hl && label.isSelectable()) {
								shapes.add(label);
							}
						}
					}
				}
			} else {
				for (int series = initialized - 1; series > -1; --series) {
					for (int column = 0; column < totalColumns; ++column) {
						ChartLabel label = (ChartLabel) items.get(column * initialized + series);
						if (label != null) {
							canvas.layerN.add(label);
							if (hl && label.isSelectable()) {
								shapes.add(label);
							}
						}
					}
				}
			}
		} else {
			// Non-stacked: the row order is the reverse of the stacked case. Bars marked flipped
			// (negative stack segments) are put at the front of layerN and shapes instead of being
			// appended.
			if (increasing) {
				for (int series = initialized - 1; series >= 0; --series) {
					for (int column = 0; column < totalColumns; ++column) {
						ChartLabel label = (ChartLabel) items.get(column * initialized + series);
						if (label != null) {
							if (flipped.get(column * initialized + series)) {
								canvas.layerN.insertAt(0, label);
								if (hl && label.isSelectable()) {
									shapes.insertAt(0, label);
								}
							} else {
								canvas.layerN.add(label);
								if (hl && label.isSelectable()) {
									shapes.add(label);
								}
							}
						}
					}
				}
			} else {
				for (int series = 0; series < initialized; ++series) {
					for (int column = 0; column < totalColumns; ++column) {
						ChartLabel label = (ChartLabel) items.get(column * initialized + series);
						if (label != null) {
							if (flipped.get(column * initialized + series)) {
								canvas.layerN.insertAt(0, label);
								if (hl && label.isSelectable()) {
									shapes.insertAt(0, label);
								}
							} else {
								canvas.layerN.add(label);
								if (hl && label.isSelectable()) {
									shapes.add(label);
								}
							}
						}
					}
				}
			}
		}
		// The last argument tells StackLayout whether both positive and negative columns exist.
		if (this.needsStackLayout() && (options.isStacked() || options.isPercent())) {
			StackLayout.layoutAll(settings, canvas.layerH, true, plotBounds.top, bottom, positiveIndex > -1 && negativeIndex > -1);
		}
	}

	@Override
	protected boolean isTurned() {
		return false;
	}

	/**
	 * E.g. a left inset of 5 and a barOffset of 20 give 25, so bars at the first point stay inside
	 * the plot.
	 */
	@Override
	protected double getLeftMargin() {
		return options.getLeftInset() + barOffset;
	}

	@Override
	protected double getRightMargin() {
		return options.getRightInset() + barOffset;
	}

	/**
	 * Reads rows from settings until getRowCount() reaches 0 and turns each row into one shape
	 * placed according to regType. It returns the series shape of the same type family, or null
	 * for an unlisted type. posHeight and negHeight are updated in place.
	 */
	protected ChartItem buildSeries(Dimensions d, int totalColumns, int column, DoubleArray posHeight, DoubleArray negHeight, double left, double bottom,
	                                ObjectList items, BooleanArray flipped) {
		setSide(settings.getCategory(column));
		boolean sign = settings.getCategory(column) < 0 == false;
		Rect rect = null;
		Rect rect2 = null;
		double right2 = Double.NaN;
		double left2 = Double.NaN;
		int regType = options.getChartType();
		// currentGap starts as the base value and is the gap handed to most shape constructors;
		// types 471 to 476 replace it with a bar width.
		double base = options.hasBase() ? options.getBaseValue() : 0.0;
		double currentGap = base;
		// Only types 471 to 476 use this. Each column takes two units of bar and one of gap, with
		// no gap after the last, hence 3n-1 units. E.g. 500 px and 3 columns give 62.5, bars 125
		// wide, and column 2 offset by 375.
		double barWidth = (d.width - plotBounds.right - plotBounds.left - leftExtent - rightExtent - getLeftMargin() - getRightMargin() - span + widthOffset)
				/ (3 * totalColumns - 1);
		double bar_height = barWidth * 2.0;
		int algorithm = 1;
		boolean isNegative = false;
		boolean lasstIsOutlier = false;
		// Screen position of maxBound; plain bars run from here to their value.
		double mid = scaleValueVertical(maxSecondary, maxBound, minSecondary);
		double leftOffset = 0.0;
		double value = 0.0;
		boolean isOutliner = false;
		double high = 0.0;
		int item = -1;
		// leftOffset starts at unit times the point count and advances by one slot per row.
		if (grouped) {
			leftOffset += unit * settings.getPointCount();
		} else {
			settings.getPointCount();
		}
		double low = 0.0;
		PieceList group = new PieceList();
		int itemIndex;
		// itemIndex is the count getRowCount() returns for this row; item counts rows from 0 and
		// indexes the running totals.
		while ((itemIndex = settings.getRowCount()) > 0) {
			++item;
			double upperErrorY = Double.NaN;
			double lowerErrorY = Double.NaN;
			double value2 = settings.getScaledValue(column);
			// Ungrouped rows without a category position still add a null item and a false flip,
			// so the indices stay aligned.
			if (!grouped) {
				value = settings.currentValue();
				if (Double.isNaN(value)) {
					items.add(null);
					flipped.add(false);
					continue;
				}
			}
			boolean isGap = Double.isNaN(value2);
			// A missing value is replaced by an axis end so the geometry can still be computed;
			// the bar is hidden later.
			if (isGap) {
				if (increasingSecondary) {
					value2 = maxSecondary;
				} else {
					value2 = minSecondary;
				}
			}
			double xPos;
			// When increasing, grouped positions count down from dataMax, adding half a slot if
			// not stacked; otherwise they count up from leftOffset, minus half a slot.
			if (grouped) {
				if (increasing) {
					leftOffset += unit * itemIndex;
					xPos = dataMax - leftOffset;
					if (!isStacked()) {
						xPos += unit * itemIndex / 2.0;
					}
				} else {
					xPos = leftOffset;
					leftOffset += unit * itemIndex;
					if (!isStacked()) {
						xPos -= unit * itemIndex / 2.0;
					}
				}
			} else {
				// Positions left of the axis are clamped to 0.
				xPos = OZ.maxDouble(scaleValue(dataMax, value, dataMin), 0.0);
			}
			boolean flip = false;
			double itemValue;
			// Stacked: a segment runs from the row's running total before adding value2 to the
			// total after it, with negative values stacking separately and marked flip. E.g. a
			// total of 30 and a value of 20 give a segment 30..50 and a new total of 50. value2
			// becomes that total, which createStyle receives.
			if (options.isStacked()) {
				if (!isGap) {
					if (value2 >= 0.0) {
						if (increasingSecondary) {
							high = scaleValueVertical(maxSecondary, posHeight.get(item), minSecondary);
						} else {
							low = scaleValueVertical(maxSecondary, posHeight.get(item), minSecondary);
						}
						posHeight.set(item, posHeight.get(item) + value2);
						value2 = posHeight.get(item);
						if (increasingSecondary) {
							low = scaleValueVertical(maxSecondary, value2, minSecondary);
						} else {
							high = scaleValueVertical(maxSecondary, value2, minSecondary);
						}
						itemValue = high - low;
					} else {
						if (increasingSecondary) {
							low = scaleValueVertical(maxSecondary, negHeight.get(item), minSecondary);
						} else {
							high = scaleValueVertical(maxSecondary, negHeight.get(item), minSecondary);
						}
						negHeight.set(item, negHeight.get(item) + value2);
						value2 = negHeight.get(item);
						if (increasingSecondary) {
							high = scaleValueVertical(maxSecondary, value2, minSecondary);
						} else {
							low = scaleValueVertical(maxSecondary, value2, minSecondary);
						}
						itemValue = high - low;
						flip = true;
					}
				} else {
					// A gap becomes a zero-height bar at the current positive total.
					value2 = posHeight.get(item);
					high = scaleValueVertical(maxSecondary, value2, minSecondary);
					itemValue = 0.0;
				}
			} else if (options.isPercent()) {
				if (!isGap) {
					// Each value becomes a percentage of its side's absolute sum, e.g. 25 of 200
					// gives 12.5; a zero sum marks the row as a gap.
					double summary = settings.absoluteSum(sign ? 1 : -1);
					if (summary == 0.0) {
						isGap = true;
					} else {
						value2 = value2 / summary * 100.0;
					}
					if (value2 >= 0.0) {
						high = 0.0;
						if (increasingSecondary) {
							high = scaleValueVertical(maxSecondary, posHeight.get(item), minSecondary);
						} else {
							low = scaleValueVertical(maxSecondary, posHeight.get(item), minSecondary);
						}
						posHeight.set(item, posHeight.get(item) + value2);
						value2 = posHeight.get(item);
						// When the opposite stack of this row is still empty, the last positive or
						// negative column ends at exactly 100 (or -100 on the negative side)
						// instead of at the accumulated sum.
						if (negHeight.get(item) == 0.0) {
							value2 = column != positiveIndex && column != negativeIndex ? value2 : 100.0;
						}
						if (increasingSecondary) {
							low = scaleValueVertical(maxSecondary, value2, minSecondary);
						} else {
							high = scaleValueVertical(maxSecondary, value2, minSecondary);
						}
						itemValue = high - low;
					} else {
						if (increasingSecondary) {
							low = scaleValueVertical(maxSecondary, negHeight.get(item), minSecondary);
						} else {
							high = scaleValueVertical(maxSecondary, negHeight.get(item), minSecondary);
						}
						negHeight.set(item, negHeight.get(item) + value2);
						value2 = negHeight.get(item);
						if (posHeight.get(item) == 0.0) {
							value2 = column != positiveIndex && column != negativeIndex ? value2 : -100.0;
						}
						if (increasingSecondary) {
							high = scaleValueVertical(maxSecondary, value2, minSecondary);
						} else {
							low = scaleValueVertical(maxSecondary, value2, minSecondary);
						}
						itemValue = high - low;
						flip = true;
					}
				} else {
					value2 = posHeight.get(item);
					high = scaleValueVertical(maxSecondary, value2, minSecondary);
					itemValue = 0.0;
				}
			} else {
				// Plain bars: high is the value's screen position. The error limits become canvas
				// y values, or NaN when an error is missing or not positive.
				itemValue = scaleValueVertical(maxSecondary, value2, minSecondary);
				high = itemValue;
				double upperError = settings.highAt(column);
				if (!Double.isNaN(upperError) && !(upperError <= 0.0)) {
					double errorPos = OZ.maxDouble(scaleValueVertical(maxSecondary, value2 + upperError, minSecondary), 0.0);
					double errorEdge;
					// The upper end is clamped to at most or at least itemValue and the lower end
					// to the opposite, so the two whisker ends always fall on opposite sides of
					// the bar end, or on it.
					if (increasingSecondary) {
						errorEdge = OZ.minDouble(errorPos, itemValue);
					} else {
						errorEdge = OZ.maxDouble(errorPos, itemValue);
					}
					upperErrorY = bottom - errorEdge;
				} else {
					upperErrorY = Double.NaN;
				}
				double lowerError = settings.lowAt(column);
				if (!Double.isNaN(lowerError) && !(lowerError <= 0.0)) {
					double errorPos = OZ.maxDouble(scaleValueVertical(maxSecondary, value2 - lowerError, minSecondary), 0.0);
					double errorEdge;
					if (increasingSecondary) {
						errorEdge = OZ.maxDouble(errorPos, itemValue);
					} else {
						errorEdge = OZ.minDouble(errorPos, itemValue);
					}
					lowerErrorY = bottom - errorEdge;
				} else {
					lowerErrorY = Double.NaN;
				}
			}
			// Negative screen positions are clamped to 0 before the shapes are built.
			itemValue = OZ.maxDouble(itemValue, 0.0);
			high = OZ.maxDouble(high, 0.0);
			switch (regType) {
				case 1:
				case 41:
				case 202:
				case 242:
				case 244:
				case 246: {
					OZ.minDouble(itemValue, high);
					// The rect spans from the baseline mid to the value, whichever of the two is
					// higher on screen.
					double top = high > mid ? bottom - high : bottom - mid;
					double barLength = Math.abs(high - mid);
					if (grouped) {
						// The space left in the group is split into totalColumns bars with
						// spacingRatio gaps between them; when options.getBarWidth() is narrower,
						// the side padding is recalculated so the bars stay centred.
						double slotOverlap = (unit - range + scale * range) / totalColumns - scale * range;
						double clampedWidth = OZ.maxDouble(OZ.minDouble(slotOverlap, options.getBarWidth()), 0.0);
						double sideOverlap;
						if (clampedWidth == slotOverlap) {
							sideOverlap = range;
						} else {
							sideOverlap = (unit - clampedWidth * totalColumns) / ((totalColumns - 1) * scale + 1.0);
						}
						rect = new Rect(left + xPos + (clampedWidth + scale * sideOverlap) * column + sideOverlap / 2.0, top,
								left + xPos + (clampedWidth + scale * sideOverlap) * column + sideOverlap / 2.0 + clampedWidth, top + barLength);
					} else {
						// Ungrouped bars start barOffset left of xPos, one width per column, with
						// column order reversed when increasing. E.g. barOffset 20, width 10 and
						// column 1 of 4 give xPos-10 to xPos.
						rect = new Rect(left + xPos - barOffset + options.getBarWidth() * (increasing ? totalColumns - 1 - column : column), top,
								left + xPos - barOffset + options.getBarWidth() * (increasing ? totalColumns - 1 - column + 1 : column + 1), top + barLength);
					}
					algorithm = 1;
					// isNegative marks bars below the baseline; for types 244 and 246 it decides
					// which of right2 and left2 gets the rect height and which gets 0.
					isNegative = high < mid;
					switch (regType) {
						case 244:
						case 246:
							if (isNegative) {
								right2 = 0.0;
								left2 = rect.getHeight();
								break;
							}
							right2 = rect.getHeight();
							left2 = 0.0;
							break;
						default:
							break;
					}
					break;
				}
				case 11:
				case 21:
				case 51:
				case 61:
				case 212:
				case 222:
				case 252:
				case 262: {
					// Stacked segments hang down from high by the segment length.
					double barLength = OZ.minDouble(itemValue, high);
					if (grouped) {
						// With both sides present, the positive column takes the first of two
						// slots and the negative column the second.
						if (positiveIndex > -1 && negativeIndex > -1) {
							double slotOverlap = (unit - range + scale * range) / 2.0 - scale * range;
							double clampedWidth = OZ.maxDouble(OZ.minDouble(slotOverlap, options.getBarWidth()), 0.0);
							double sideOverlap;
							if (clampedWidth == slotOverlap) {
								sideOverlap = range;
							} else {
								sideOverlap = (unit - clampedWidth * 2.0) / (scale + 1.0);
							}
							rect = new Rect(left + xPos + (clampedWidth + scale * sideOverlap) * (sign ? 0 : 1) + sideOverlap / 2.0, bottom - high,
									left + xPos + (clampedWidth + scale * sideOverlap) * (sign ? 0 : 1) + sideOverlap / 2.0 + clampedWidth,
									bottom - high + barLength);
						} else {
							// One side only: a single bar centred in the unit minus range.
							double clampedWidth = OZ.maxDouble(OZ.minDouble(unit - range, options.getBarWidth()), 0.0);
							rect = new Rect(left + xPos + range / 2.0 + (unit - range - clampedWidth) / 2.0, bottom - high,
									left + xPos + range / 2.0 + (unit - range + clampedWidth) / 2.0, bottom - high + barLength);
						}
					} else if (positiveIndex > -1 && negativeIndex > -1) {
						// Positive slot first and negative slot second, swapped when increasing.
						rect = new Rect(left + xPos - barOffset + options.getBarWidth() * (increasing ? 1 - (sign ? 0 : 1) : (sign ? 0 : 1)), bottom - high,
								left + xPos - barOffset + options.getBarWidth() * (increasing ? 1 - (sign ? 0 : 1) + 1 : (sign ? 0 : 1) + 1),
								bottom - high + barLength);
					} else {
						rect = new Rect(left + xPos - options.getBarWidth() / 2.0, bottom - high, left + xPos + options.getBarWidth() / 2.0,
								bottom - high + barLength);
					}
					algorithm = 3;
					// isNegative is flip, inverted when increasingSecondary.
					isNegative = increasingSecondary ? !flip : flip;
					break;
				}
				case 71:
				case 272:
				case 274:
				case 276: {
					// low shifts each column both right and up by the same amount. E.g. extent 40,
					// base 10 and pad 5 give 30 for column 0 and 15 for column 1.
					low = extent - (base + pad) * (column + 1) + pad;
					double top = high > mid ? bottom - high - low : bottom - mid - low;
					if (grouped) {
						double clampedWidth = OZ.maxDouble(OZ.minDouble(unit - pad, options.getBarWidth()), 0.0);
						rect = new Rect(left + xPos + pad / 2.0 + low + (unit - pad - clampedWidth) / 2.0, top,
								left + xPos + pad / 2.0 + low + (unit - pad + clampedWidth) / 2.0, top + Math.abs(high - mid));
					} else {
						rect = new Rect(left + xPos + pad / 2.0 + low - options.getBarWidth() / 2.0, top,
								left + xPos + pad / 2.0 + low + options.getBarWidth() / 2.0, top + Math.abs(high - mid));
					}
					algorithm = 1;
					isNegative = high < mid;
					switch (regType) {
						case 274:
						case 276:
							if (isNegative) {
								right2 = 0.0;
								left2 = rect.getHeight();
								break;
							}
							right2 = rect.getHeight();
							left2 = 0.0;
							break;
						default:
							break;
					}
					break;
				}
				case 254:
				case 256:
				case 264:
				case 266: {
					double barLength = OZ.minDouble(itemValue, high);
					// The rect covers the side's whole stack, from zero to the positive or
					// negative sum. In percent mode that sum becomes a percentage, or 0 when the
					// absolute sum is 0. right2 and left2 then place this segment inside the rect
					// relative to edgePos.
					double edge = flip ? settings.negativeSum(sign ? 1 : -1) : settings.positiveSum(sign ? 1 : -1);
					if (options.isPercent()) {
						double summary = settings.absoluteSum(sign ? 1 : -1);
						if (summary == 0.0) {
							edge = 0.0;
						} else {
							edge = edge / summary * 100.0;
						}
					}
					double edgePos = OZ.maxDouble(0.0, scaleValueVertical(maxSecondary, edge, minSecondary));
					double zeroPos = OZ.maxDouble(0.0, scaleValueVertical(maxSecondary, 0.0, minSecondary));
					if (grouped) {
						if (positiveIndex > -1 && negativeIndex > -1) {
							double slotOverlap = (unit - range + scale * range) / 2.0 - scale * range;
							double clampedWidth = OZ.maxDouble(OZ.minDouble(slotOverlap, options.getBarWidth()), 0.0);
							double sideOverlap;
							if (clampedWidth == slotOverlap) {
								sideOverlap = range;
							} else {
								sideOverlap = (unit - clampedWidth * 2.0) / (scale + 1.0);
							}
							rect = new Rect(left + xPos + (clampedWidth + scale * sideOverlap) * (sign ? 0 : 1) + sideOverlap / 2.0,
									bottom - OZ.maxDouble(edgePos, zeroPos),
									left + xPos + (clampedWidth + scale * sideOverlap) * (sign ? 0 : 1) + sideOverlap / 2.0 + clampedWidth,
									bottom - OZ.minDouble(edgePos, zeroPos));
						} else {
							double clampedWidth = OZ.maxDouble(OZ.minDouble(unit - range, options.getBarWidth()), 0.0);
							rect = new Rect(left + xPos + range / 2.0 + (unit - range - clampedWidth) / 2.0, bottom - OZ.maxDouble(edgePos, zeroPos),
									left + xPos + range / 2.0 + (unit - range + clampedWidth) / 2.0, bottom - OZ.minDouble(edgePos, zeroPos));
						}
					} else if (positiveIndex > -1 && negativeIndex > -1) {
						rect = new Rect(left + xPos - barOffset + options.getBarWidth() * (sign ? 0 : 1), bottom - OZ.maxDouble(edgePos, zeroPos),
								left + xPos - barOffset + options.getBarWidth() * ((sign ? 0 : 1) + 1), bottom - OZ.minDouble(edgePos, zeroPos));
					} else {
						rect = new Rect(left + xPos - options.getBarWidth() / 2.0, bottom - OZ.maxDouble(edgePos, zeroPos),
								left + xPos + options.getBarWidth() / 2.0, bottom - OZ.minDouble(edgePos, zeroPos));
					}
					algorithm = 3;
					isNegative = increasingSecondary ? !flip : flip;
					if (isNegative) {
						left2 = high - edgePos;
						right2 = high - barLength - edgePos;
						break;
					}
					right2 = edgePos - high + barLength;
					left2 = edgePos - high;
					break;
				}
				case 471:
				case 472:
				case 474:
				case 476:
					// Columns sit side by side, each bar bar_height wide plus barWidth of gap.
					// xPos is also subtracted from top, so the category position raises the bar as
					// well.
					low = (bar_height + barWidth) * column;
					if (grouped) {
						double clampedWidth = OZ.maxDouble(OZ.minDouble(unit / 2.0, options.getBarWidth()), 0.0);
						double top = high > mid ? bottom - high - xPos - unit / 4.0 - (unit / 2.0 - clampedWidth) / 2.0
								: bottom - mid - xPos - unit / 4.0 - (unit / 2.0 - clampedWidth) / 2.0;
						rect = new Rect(left + xPos + low + unit / 4.0 + (unit / 2.0 - clampedWidth) / 2.0, top,
								left + xPos + low + unit / 4.0 + (unit / 2.0 - clampedWidth) / 2.0 + bar_height, top + Math.abs(high - mid));
						// currentGap becomes the clamped width and is passed to the shape.
						currentGap = clampedWidth;
					} else {
						currentGap = options.getBarWidth();
						double top = high > mid ? bottom - high - xPos + currentGap / 2.0 : bottom - mid - xPos + currentGap / 2.0;
						rect = new Rect(left + xPos + low - currentGap / 2.0, top,
								left + xPos + low - currentGap / 2.0 + bar_height, top + Math.abs(high - mid));
					}
					algorithm = 1;
					isNegative = high < mid;
					switch (regType) {
						case 474:
						case 476:
							if (isNegative) {
								right2 = 0.0;
								left2 = rect.getHeight();
								break;
							}
							right2 = rect.getHeight();
							left2 = 0.0;
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			// In stacked and percent modes value2 is now the running total, not the row's own
			// value.
			ChartStyle style = createStyle(column, value2);
			ChartLabel label2 = null;
			// The style index is the column when usesSeriesColors is true and the row otherwise.
			switch (regType) {
				case 1:
				case 11:
				case 21:
					label2 = new ErrorBarShape(column, rect, upperErrorY, lowerErrorY, options.getSeriesStyle(usesSeriesColors(totalColumns) ? column : item),
							usesSeriesColors(totalColumns) ? column : item, options, style, options.getLabelAlign(algorithm));
					break;
				case 41:
				case 51:
				case 61:
				case 71:
				case 471:
					label2 = new BevelBarShape(column, rect, currentGap, options.getSeriesStyle(usesSeriesColors(totalColumns) ? column : item),
							usesSeriesColors(totalColumns) ? column : item, options, style, options.getLabelAlign(algorithm));
					break;
				case 202:
				case 212:
				case 222:
					label2 = new ChartRect(column, rect, options.getSeriesStyle(usesSeriesColors(totalColumns) ? column : item),
							usesSeriesColors(totalColumns) ? column : item, options, style, options.getLabelAlign(algorithm));
					break;
				case 242:
				case 252:
				case 262:
				case 272:
				case 472:
					label2 = new ArrowShape(column, rect, currentGap, options.getSeriesStyle(usesSeriesColors(totalColumns) ? column : item), options, style,
							options.getLabelAlign(algorithm));
					break;
				case 244:
				case 254:
				case 264:
				case 274:
				case 474:
					label2 = new LineShape(column, rect, currentGap, options.getSeriesStyle(usesSeriesColors(totalColumns) ? column : item), options, right2, left2,
							style, options.getLabelAlign(algorithm));
					break;
				case 246:
				case 256:
				case 266:
				case 276:
				case 476:
					label2 = new OffsetBarShape(column, rect, currentGap, options.getSeriesStyle(usesSeriesColors(totalColumns) ? column : item), options, right2,
							left2, style, options.getLabelAlign(algorithm));
					break;
				default:
					break;
			}
			// Each row appends one item and one flip, so items and flipped stay aligned with row
			// numbers.
			if (label2 != null) {
				label2.setFlipped(isNegative);
				items.add(label2);
				group.add(label2);
				// Gaps keep their place in the stack but are not shown.
				if (isGap) {
					label2.setVisible(false);
				}
				// For types 11, 21, 212 and 222 with outlines on, a connector joins the previous
				// bar's facing edge to this bar's. It is skipped when either bar is a gap or the
				// previous row had no shape.
				if ((!isGap && !isOutliner) && options.isOutlineEnabled() && rect2 != null
						&& (regType == 11 || regType == 21 || regType == 212 || regType == 222)) {
					double x1 = increasing ? rect2.left : rect2.right;
					double y12 = increasingSecondary ? rect2.bottom : rect2.top;
					double x2 = increasing ? rect.right : rect.left;
					double y22 = increasingSecondary ? rect.bottom : rect.top;
					// A negative previous or current segment is joined at its bottom edge.
					if (lasstIsOutlier) {
						y12 = rect2.bottom;
					}
					if (flip) {
						y22 = rect.bottom;
					}
					canvas.layerI.add(new RectangleShape(new Rect(x1, y12, x2, y22), options.getOutlineWidth(), options.getOutlineColor(), options.getOutlineStyle(),
							options.getOutlineAlpha(), options));
				}
				rect2 = rect;
			} else {
				// A missing shape clears rect2 so that no connector crosses it.
				items.add(null);
				rect2 = null;
			}
			flipped.add(flip);
			// These carry the gap and flip state over to the next row.
			isOutliner = isGap;
			lasstIsOutlier = flip;
		}
		// The series type follows the same type families as the bar shapes above.
		switch (regType) {
			case 1:
			case 11:
			case 21:
				return new BarSeries(column, options.getSeriesStyle(column), options, group, settings.getTooltip(column), false);
			case 41:
			case 51:
			case 61:
			case 71:
			case 471:
				return new StackedColumnShape(column, options.getSeriesStyle(column), options, group, settings.getTooltip(column), false);
			case 202:
			case 212:
			case 222:
				return new StackedBarShape(column, options.getSeriesStyle(column), options, group, settings.getTooltip(column), false);
			case 242:
			case 252:
			case 262:
			case 272:
			case 472:
				return new DefaultBarShape(column, options.getSeriesStyle(column), options, group, settings.getTooltip(column), false);
			case 244:
			case 254:
			case 264:
			case 274:
			case 474:
				return new ConePiece3D(column, options.getSeriesStyle(column), options, group, settings.getTooltip(column), false);
			case 246:
			case 256:
			case 266:
			case 276:
			case 476:
				return new OffsetBarSeries(column, options.getSeriesStyle(column), options, group, settings.getTooltip(column), false);
			default:
				return null;
		}
	}
}
