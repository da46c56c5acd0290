/*
 * Draws a polar chart in which each value is a distance from the centre and each category or x
 * value is an angle. computeScale works out the value range and its ticks, and computeSecondScale
 * does the same for the angle axis when the chart is not categorical. layoutAxis must run those
 * first, because it then sets tickLength from the plot area and calls drawSeries. drawSeries draws
 * rings, spokes and labels through drawAxis, then builds one polyline per series in
 * buildSeriesShape. computeSpan and computeAngleRatio read the scale fields to turn values into
 * lengths and angle fractions, and shapes go to canvas layers: E for axis labels, C for category
 * labels, J or M for the grid, H for series.
 */
package app.client.shape.chart;

import app.core.DoubleArray;
import app.core.DoubleBox;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;
import game.client.util.CalendarEngine;
import game.client.util.TextSettings;

/**
 * Value positions come from computeSpan and are halved to give a radius. Angles come from the
 * category index or from computeAngleRatio, turned into degrees and added to the offset that
 * layoutAxis derives from the start angle.
 */
public class RadialChart extends PieChart {
	/**
	 * Lower end of the value axis, written by computeScale. On a log scale it is pushed above zero
	 * so log10 stays finite.
	 */
	protected double minValue;
	protected double maxValue = 0;
	/**
	 * Set in layoutAxis to min(width, height) / tickCount, so the full value range spans the
	 * smaller side, a diameter. Callers halve spans to get radii.
	 */
	protected double tickLength;
	/**
	 * Value covered by one tick on a linear scale. computeSpan divides by it, and a zero step
	 * makes every span 0.
	 */
	protected double valueStep;
	protected int tickCount;

	/**
	 * Taken once from the model's segment count. It sizes the per-category totals that stacked
	 * series add into.
	 */
	protected int categoryCount;
	/**
	 * Angle-axis step, range and tick count, filled by computeSecondScale for non-categorical
	 * charts and read by computeAngleRatio and drawAxis.
	 */
	protected double xStep;
	protected double xMin;
	protected double xMax = 0;
	protected int xTickCount;

	/**
	 * True for chart mode 1. Angles then come from the category index; otherwise they come from
	 * each point's x value.
	 */
	protected boolean categorical;
	/**
	 * The constructor only ever sets 0 (not stacked) or 2 (stacked or percent stacked), and the
	 * scale code picks model sums by this value.
	 */
	protected int stackMode;
	protected boolean reverseAngle;
	protected boolean reverseValue;
	/**
	 * Log scale on the value axis is turned off whenever percent stacking is on.
	 */
	protected boolean logScale;
	/**
	 * The angle axis uses logs only when the option is set and the x scale type is 2.
	 */
	protected boolean xLogScale;

	public RadialChart(final BaseCanvas parent, final TextSettings legendParent, final ChartContainer axis, final ChartLayers parentLayer, final ShapeList canvas) {
		super(parent, legendParent, axis, parentLayer, canvas);
		this.minValue = 0.0D;
		this.tickLength = 0.0D;
		this.valueStep = 0.0D;
		this.tickCount = 0;
		this.xStep = 0.0D;
		this.xMin = 0.0D;
		this.xTickCount = 0;

		// Every scale field starts at zero, and the mode flags below are read from the options
		// only once, here.
		this.categoryCount = this.model.getSegmentCount();
		this.categorical = this.options.getChartMode() == 1;
		// Both plain and percent stacking map to mode 2.
		this.stackMode = (!this.options.isStacked() && !this.options.isPercentStacked()) ? 0 : 2;
		this.reverseAngle = this.options.isAngleReversed();
		this.reverseValue = this.options.isValueReversed();
		this.logScale = this.options.isLogScale() && !this.options.isPercentStacked();
		this.xLogScale = this.options.isXLogScale() && this.options.getXScaleType() == 2;
	}

	/**
	 * Only label position 1 counts as outer; 2 and every other value fall through to false. Outer
	 * labels and categorical points are shifted half a category slot around the circle.
	 */
	protected boolean isLabelOuter() {
		final int labelsposition = this.options.getLabelPosition();
		if (labelsposition == 1) {
			return true;
		}
		if (labelsposition == 2) {
			return false;
		}
		return false;
	}

	/**
	 * Maps a value to a length along the full axis, where tickLength * tickCount is the whole
	 * range; callers halve it for a radius. On a log scale the range comes from the minValue and
	 * maxValue fields, not from the min and max arguments.
	 */
	protected double computeSpan(double max, double value, double min) {
		if (this.logScale) {
			if ((max <= 0.0D) || (value <= 0.0D) || (min <= 0.0D)) {
				// A log axis cannot place a zero or negative value, so it goes to the centre, or
				// to the outer edge when the axis is reversed.
				return this.reverseValue ? (this.tickLength * this.tickCount) : 0.0D;
			}
			// When reversed, the distance is measured down from max, so max sits at the centre.
			final double xlen = this.reverseValue ? (Math.log10(max) - Math.log10(value)) : (Math.log10(value) - Math.log10(min));
			if (xlen < 0.0D) {
				return 0.0D;
			}
			// The decades covered by the whole axis are the denominator. For min 1, max 1000,
			// tickCount 3 and tickLength 10, value 100 gives xlen 2 over 3 decades, so 2/3 * 30 =
			// 20.
			final double measuredLength = Math.log10(this.maxValue) - Math.log10(this.minValue);
			if (measuredLength <= 0.0D) {
				return 0.0D;
			}
			return xlen / measuredLength * (this.tickLength * this.tickCount);
		}
		// On a linear axis, values outside the range on the near side return 0 and are not drawn
		// inward of the centre.
		final double measuredLength = this.reverseValue ? (max - value) : (value - min);
		if ((this.valueStep == 0.0D) || (measuredLength < 0.0D)) {
			return 0.0D;
		}
		// Example: min 0, step 20, tickLength 10 and value 50 give 50 / 20 * 10 = 25.
		return measuredLength / this.valueStep * this.tickLength;
	}

	/**
	 * Span halved, which is the distance from the centre, because the full span is a diameter.
	 */
	protected double computeHalfSpan(double max, double value, double min) {
		return computeSpan(max, value, min) / 2.0D;
	}

	/**
	 * Returns the fraction of the full turn for x value y measured from 'from'; callers multiply
	 * by 360 to get degrees. A fraction of 1 means the last tick boundary, which meets the start
	 * again.
	 */
	protected double computeAngleRatio(double y, double from) {
		if (this.xLogScale) {
			// Non-positive x on a log axis lands on the start spoke, or on the full turn when
			// angles are reversed.
			if ((y <= 0.0D) || (from <= 0.0D)) {
				return this.reverseAngle ? 1.0D : 0.0D;
			}
			final double xlen = Math.log10(y) - Math.log10(from);
			if (xlen < 0.0D) {
				return 0.0D;
			}
			// The fraction is measured against the decades between xMin and xMax.
			final double measuredLength = Math.log10(this.xMax) - Math.log10(this.xMin);
			if (measuredLength <= 0.0D) {
				return 0.0D;
			}
			return xlen / measuredLength;
		}
		// On a linear axis, a negative distance or a zero step gives angle 0.
		final double checkedLength = y - from;
		if ((this.xStep == 0.0D) || (checkedLength < 0.0D)) {
			return 0.0D;
		}
		// Example: xMin 0, xStep 10, xTickCount 4 and y 25 give 25 / 40 = 0.625, so 225 degrees.
		return checkedLength / (this.xStep * this.xTickCount);
	}

	/**
	 * Fills minValue, maxValue, valueStep and tickCount for the value axis. Each end comes from
	 * auto-scaling (flags in bits 16-23), a fixed option value, or rounded data. The ends are then
	 * turned into ticks by log decades, a fixed count or interval, or drawAxisScale. With no
	 * category 1 in the model, the fields keep their previous values.
	 */
	protected void computeScale() {
		if (!(this.model.hasCategory(1))) return; // No data
		// Percent axis with a fixed range of 0 to 100, split into the configured tick count.
		if ((this.options.isPercentStacked()) && (this.stackMode == 0)) {
			this.maxValue = 100.0D;
			this.minValue = 0.0D;
			this.tickCount = this.options.getTickCount();
			this.valueStep = (this.maxValue / this.tickCount);
			return;
		}
		// bits 16-23 hold the auto-scale flags of the value axis
		int scaleflags = this.options.getAutoScaleFlags() >>> 16 & 0xFF;
		// Flag 0x1 asks for an automatic maximum; which model sum is used depends on the stacking
		// mode.
		if ((scaleflags & 0x1) != 0) {
			if (this.options.isStacked()) {
				if (this.stackMode == 1) this.maxValue = this.model.maxCumulative(1); 
				else if (this.stackMode == 2) this.maxValue = this.model.maxPeriodSum(1); 
				else this.maxValue = this.model.maxStackedPositive(1);
			} 
			else if (this.options.isPercentStacked()) {
				if (this.stackMode == 1) this.maxValue = this.model.stackedPercentMax(1); 
				else this.maxValue = this.model.positivePercentMax(1);
				// With digits -1, ceilValue rounds up to one unit of the value's own power of ten.
				// 97 rounds up to 100 and 100 stays 100, while 101 goes to 200.
				if (100.0D == ceilValue(this.maxValue, -1))
				{
					this.maxValue = 100.0D;
					// Clears bit 0x1 so the automatic rounding further down cannot push the pinned
					// 100 any higher.
					scaleflags &= -2;
				}
			}
			else this.maxValue = this.model.maxByCategory(1);
		} 
		else if (this.options.getMaxValue() != -365441351.0D) {
			// A configured maximum is used as given whenever it differs from the value -365441351.
			this.maxValue = this.options.getMaxValue();
		} 
		else {
			// Data maximum, rounded up by the configured rounding and, for percent charts, to one
			// unit of its power of ten.
			if (this.options.isStacked()) {
				if (this.stackMode == 1) this.maxValue = this.model.maxCumulative(1);
				else if (this.stackMode == 2) this.maxValue = this.model.maxPeriodSum(1);
				else this.maxValue = this.model.maxStackedPositive(1);
			} 
			else if (this.options.isPercentStacked()) {
				if (this.stackMode == 1) this.maxValue = this.model.stackedPercentMax(1);
				else this.maxValue = this.model.positivePercentMax(1);
			} 
			else this.maxValue = this.model.maxByCategory(1);
			this.maxValue = ceilValue(this.maxValue, this.options.getMaxRounding());
			if (this.options.isPercentStacked()) {
				this.maxValue = ceilValue(this.maxValue, -1);
			}
		}
		// Flag 0x2 asks for an automatic minimum. On a log scale the smallest positive value is
		// taken so that log10 is defined.
		if ((scaleflags & 0x2) != 0) {
			if (this.options.isStacked()) {
				if (this.stackMode == 1) this.minValue = (this.logScale ? this.model.minCumulativePositive(1) : this.model.minCumulative(1));
				else if (this.stackMode == 2) this.minValue = (this.logScale ? this.model.minPositiveByCategory(1) : this.model.maxStackedNegative(1));
				else this.minValue = (this.logScale ? this.model.minPositiveByCategory(1) : this.model.minByCategory(1));
			} 
			else if (this.options.isPercentStacked()) {
				if (this.stackMode == 1) this.minValue = this.model.stackedPercentMin(1);
				else this.minValue = this.model.negativePercentMin(1);
				// floorValue(-97, -1) gives -100, so any percent minimum that rounds to -100 is
				// pinned there and bit 0x2 is cleared.
				if (-100.0D == floorValue(this.minValue, -1))
				{
					this.minValue = -100.0D;
					scaleflags &= -3;
				}
			} 
			else this.minValue = (this.logScale ? this.model.minPositiveByCategory(1) : this.model.minByCategory(1));
		} 
		else if (this.options.getMinValue() != 365441351.0D) {
			// A configured minimum is used unless the axis is logarithmic and the minimum is not
			// positive. In that case the smallest positive data value replaces it.
			this.minValue = this.options.getMinValue();
			if ((this.logScale) && (this.minValue <= 0.0D)) {
				this.minValue = (this.options.isStacked() ? (this.stackMode == 1 ? this.model.minCumulativePositive(1) : this.stackMode == 2 ? this.model.minPositiveByCategory(1) : this.model.minPositiveByCategory(1)) : this.model.minPositiveByCategory(1));
			}
		} else {
			// No flag and no configured minimum: take the data minimum and round it down.
			double dataMin;
			if (this.options.isStacked()) {
				if (this.stackMode == 1) dataMin = (this.logScale ? this.model.minCumulativePositive(1) : this.model.minCumulative(1));
				else if (this.stackMode == 2) dataMin = (this.logScale ? this.model.minPositiveByCategory(1) : this.model.maxStackedNegative(1));
				else dataMin = (this.logScale ? this.model.minPositiveByCategory(1) : this.model.minByCategory(1));
			} 
			else if (this.options.isPercentStacked()) {
				if (this.stackMode == 1) dataMin = this.model.stackedPercentMin(1);
				else dataMin = this.model.negativePercentMin(1);
			} 
			else dataMin = (this.logScale ? this.model.minPositiveByCategory(1) : this.model.minByCategory(1));
			this.minValue = dataMin;
			this.minValue = floorValue(this.minValue, this.options.getMinRounding());
			if (this.logScale) {
				if (this.minValue <= 0.0D) {
					// Rounding down can reach zero or below, which a log axis cannot show, so the
					// unrounded data minimum is restored.
					this.minValue = dataMin;
				}
			} 
			else {
				if (this.options.isPercentStacked()) {
					this.minValue = floorValue(this.minValue, -1);
				}
				// The range is measured from the unrounded data minimum to the final maximum.
				final double diff = this.maxValue - dataMin;
				// A positive minimum that is small next to the range drops to zero. With max 100
				// and dataMin 15, 15 / 85 is about 0.18, so the axis starts at 0; with dataMin 50
				// the ratio is 1, so 50 stays.
				if ((this.minValue > 0.0D) && ((diff == 0.0D) || (this.minValue / diff <= 0.2D))) {
					this.minValue = 0.0D;
				}
			}
		}
		// Log axis: ends move out to whole powers of ten, and there is one tick per decade.
		if (this.logScale) {
			// Only automatic or unconfigured maxima are moved; a configured maximum is left as it
			// is.
			if ((((scaleflags & 0x1) != 0) || (this.options.getMaxValue() == -365441351.0D)) && (this.maxValue > 0.0D)) {
				final double wfact = Math.log10(this.maxValue);
				if ((int) wfact != wfact) {
					// Example: 350 has log10 2.544, so the maximum becomes 10^3 = 1000. An exact
					// power such as 100 is kept.
					this.maxValue = Math.pow(10.0D, (int) wfact + 1.0D);
				}
			}
			if (this.maxValue <= 0.0D) this.maxValue = 1.0D;
			if ((((scaleflags & 0x2) != 0) || (this.options.getMinValue() == 365441351.0D)) && (this.minValue > 0.0D)) {
				final double wfact = Math.log10(this.minValue);
				if ((int) wfact != wfact) {
					// Example: 35 has log10 1.544, whose integer part is 1, so the minimum becomes
					// 10^0 = 1.
					this.minValue = Math.pow(10.0D, (int) wfact - 1.0D);
				}
			}
			if (this.minValue <= 0.0D) this.minValue = 1.0D;
			// 1 to 1000 gives 3 ticks, and at least one tick is kept. valueStep is a linear
			// average here; computeSpan does not use it on log axes.
			this.tickCount = ((int) (Math.log10(this.maxValue) - Math.log10(this.minValue)));
			if (this.tickCount <= 0) this.tickCount = 1;
			this.valueStep = ((this.maxValue - this.minValue) / this.tickCount);
		} 
		else if (scaleflags == 0) {
			// With no auto flags, the ticks come either from a fixed count or from the configured
			// interval.
			if (this.options.isTickCountFixed()) {
				this.tickCount = this.options.getTickCount();
				this.valueStep = ((this.maxValue - this.minValue) / this.tickCount);
			} 
			else {
				// The interval is fixed, so the number of ticks is rounded up and the maximum
				// moved to match. Min 0, max 95 and step 20 give 4.75, so 5 ticks and a maximum of
				// 100. A remainder below 0.01 of a step is dropped instead.
				this.valueStep = this.options.getTickInterval();
				final double wfact = (this.maxValue - this.minValue) / this.valueStep;
				if (wfact - (int) wfact < 0.01D) this.tickCount = ((int) wfact); 
				else this.tickCount = ((int) wfact + 1);
				this.tickCount = OZ.maxInt(1, this.tickCount);
				this.maxValue = (this.minValue + this.tickCount * this.valueStep);
			}
		} 
		else {
			// The first box carries the maximum in and out and the second the minimum, matching
			// drawAxisScale's maxOut and minOut order.
			final DoubleBox minVal = new DoubleBox(this.maxValue);
			final DoubleBox maxVal = new DoubleBox(this.minValue);
			final DoubleBox tick = new DoubleBox(this.options.getTickInterval());
			final IntRef tickNum = new IntRef(this.options.getTickCount());
			// When the configured interval equals 365441351, flag 0x4 is added so drawAxisScale
			// chooses the interval itself.
			if (tick.value == 365441351.0D) {
				drawAxisScale(scaleflags | 0x4, minVal.value, maxVal.value, tick.value, minVal, maxVal, tick, tickNum);
			} 
			else {
				drawAxisScale(scaleflags, minVal.value, maxVal.value, tick.value, minVal, maxVal, tick, tickNum);
			}
			// The results are copied back; at least one tick is kept.
			this.maxValue = minVal.value;
			this.minValue = maxVal.value;
			this.valueStep = tick.value;
			this.tickCount = OZ.maxInt(1, tickNum.value);
			// A fixed tick count overrides the count chosen by drawAxisScale unless the interval
			// was automatic, and the step is then derived from the range.
			if (((scaleflags & 0x4) == 0) && (this.options.isTickCountFixed())) {
				this.tickCount = OZ.maxInt(1, this.options.getTickCount());
				this.valueStep = ((this.maxValue - this.minValue) / this.tickCount);
			}
		}
	}

	/**
	 * Fills xMin, xMax, xStep and xTickCount for the angle axis, using the flags in bits 24-31.
	 * Scale type 3 is handled as calendar time, and for it the auto flags are ignored. The
	 * branches mirror computeScale: auto, configured or rounded ends first, then ticks by decades,
	 * drawAxisScale, calendar steps, a fixed count or the interval.
	 */
	protected void computeSecondScale() {
		// bits 24-31 hold the auto-scale flags of the angle axis
		final int scaleflags = this.options.getAutoScaleFlags() >>> 24 & 0xFF;
		if ((this.options.getXScaleType() != 3) && ((scaleflags & 0x1) != 0)) {
			this.xMax = this.model.currentValueMaximum();
		} 
		else if (this.options.getXMaxValue() != -365441351.0D) {
			this.xMax = this.options.getXMaxValue();
		} 
		else {
			this.xMax = this.model.currentValueMaximum();
			// For time axes the maximum is rounded up to the start of the next calendar unit given
			// by the rounding option.
			if (this.options.getXScaleType() == 3) this.xMax = ceilTime((long) this.xMax, this.options.getXMaxRounding());
			else this.xMax = ceilValue(this.xMax, this.options.getXMaxRounding());
		}
		if ((this.options.getXScaleType() != 3) && ((scaleflags & 0x2) != 0)) {
			// Automatic minimum; on a log axis it is the smallest positive x so that log10 is
			// defined.
			this.xMin = (this.xLogScale ? this.model.minimumPositive() : this.model.minimum());
		} 
		else if (this.options.getXMinValue() != 365441351.0D) {
			this.xMin = this.options.getXMinValue();
			if ((this.xLogScale) && (this.xMin <= 0.0D)) {
				this.xMin = this.model.minimumPositive();
			}
		} 
		else {
			this.xMin = (this.xLogScale ? this.model.minimumPositive() : this.model.minimum());
			// For time axes the minimum is cut back to the start of its calendar unit.
			if (this.options.getXScaleType() == 3) this.xMin = floorTime((long) this.xMin, this.options.getXMinRounding());
			else {
				this.xMin = floorValue(this.xMin, this.options.getXMinRounding());
				if (this.xLogScale) {
					if (this.xMin <= 0.0D) {
						this.xMin = this.model.minimumPositive();
					}
				} 
				else {
					// As on the value axis, a small positive minimum drops to zero. Here the range
					// is measured from the model's current maximum to its minimum.
					final double diff = this.model.currentValueMaximum() - this.model.minimum();
					if ((this.xMin > 0.0D) && ((diff == 0.0D) || (this.xMin / diff <= 0.2D))) {
						this.xMin = 0.0D;
					}
				}
			}
		}
		// Log angle axis: same decade rounding as the value axis. With 10 to 1000 this gives 2
		// ticks.
		if (this.xLogScale) {
			if ((this.options.getXMaxValue() == -365441351.0D) && (this.xMax > 0.0D)) {
				final double wfact = Math.log10(this.xMax);
				if ((int) wfact != wfact) {
					this.xMax = Math.pow(10.0D, (int) wfact + 1.0D);
				}
			}
			if (this.xMax <= 0.0D) this.xMax = 1.0D;
			if ((this.options.getXMinValue() == 365441351.0D) && (this.xMin > 0.0D)) {
				final double wfact = Math.log10(this.xMin);
				if ((int) wfact != wfact) {
					this.xMin = Math.pow(10.0D, (int) wfact - 1.0D);
				}
			}
			if (this.xMin <= 0.0D) this.xMin = 1.0D;
			this.xTickCount = ((int) (Math.log10(this.xMax) - Math.log10(this.xMin)));
			if (this.xTickCount <= 0) this.xTickCount = 1;
			this.xStep = ((this.xMax - this.xMin) / this.xTickCount);
		} 
		else if ((this.options.getXScaleType() != 3) && (scaleflags != 0)) {
			// Boxes are in the same order as in computeScale: the first carries the maximum, the
			// second the minimum.
			final DoubleBox minVal = new DoubleBox(this.xMax);
			final DoubleBox maxVal = new DoubleBox(this.xMin);
			final DoubleBox tick = new DoubleBox(this.options.getXTickInterval());
			final IntRef tickNum = new IntRef(this.options.getXTickCount());
			drawAxisScale(scaleflags, minVal.value, maxVal.value, tick.value, minVal, maxVal, tick, tickNum);
			this.xMax = minVal.value;
			this.xMin = maxVal.value;
			this.xStep = tick.value;
			this.xTickCount = OZ.maxInt(1, tickNum.value);
			if (((scaleflags & 0x4) == 0) && (this.options.isXTickCountFixed())) {
				this.xTickCount = OZ.maxInt(1, this.options.getXTickCount());
				this.xStep = ((this.xMax - this.xMin) / this.xTickCount);
			}
		} 
		else if (this.options.getXScaleType() == 3) {
			// Counts how many whole calendar units fit between xMin and xMax, using the tick
			// interval as the Calendar field.
			this.xTickCount = countTickSteps(this.options.getXTickInterval(), (long) this.xMax, (long) this.xMin);
			// If not even one unit fits, xMax is stretched to xMin plus one unit so that there is
			// exactly one tick.
			if (this.xTickCount < 1) {
				final CalendarEngine calcCal = new CalendarEngine(this.options.locale);
				calcCal.setTime((long) this.xMin);
				calcCal.add((int) this.options.getXTickInterval(), 1);
				this.xMax = (calcCal.getTimestamp());
				this.xTickCount = (1);
			}
			// The angle step in milliseconds is averaged, because calendar units such as months
			// differ in length.
			this.xStep = ((this.xMax - this.xMin) / this.xTickCount);
		} 
		else if (this.options.isXTickCountFixed()) {
			// Fixed tick count with no auto flags: the step is the range split evenly.
			this.xTickCount = OZ.maxInt(1, this.options.getXTickCount());
			this.xStep = ((this.xMax - this.xMin) / this.xTickCount);
		} 
		else {
			// Same interval rounding as on the value axis: the tick count is rounded up and xMax
			// moved to a whole number of steps.
			this.xStep = this.options.getXTickInterval();
			final double wfact = (this.xMax - this.xMin) / this.xStep;
			if (wfact - (int) wfact < 0.01D) this.xTickCount = ((int) wfact); 
			else this.xTickCount = ((int) wfact + 1);
			this.xTickCount = OZ.maxInt(1, this.xTickCount);
			// Example: xMin 0, xMax 95 and step 20 give 5 ticks, and xMax becomes 100.
			this.xMax = (this.xMin + this.xTickCount * this.xStep);
		}
	}

	/**
	 * Draws the value-axis labels, then the spokes and the grid around centre (x, y), starting at
	 * offset degrees. With grid shape 1 the rings are circles (RadialDot). Otherwise each ring is
	 * drawn spoke by spoke as straight segments from the point on the previous spoke (kept in
	 * xp/yp) to the point on the current one, which gives a polygon. Category or x labels are
	 * placed just outside radius r.
	 */
	protected void drawAxis(double x, double y, final int offset) {
		// Outer radius: half the full span. Because tickLength comes from the smaller plot side, r
		// is half that side.
		final double r = this.tickLength / 2.0D * this.tickCount;
		final int ySize = this.model.getSegmentCount();
		final int labColor = this.options.getMajorGridColor();
		final int gridLColor = this.options.getMinorGridColor();
		final int labelAlign = this.options.getLabelAlign();
		DoubleArray xp = null;
		DoubleArray yp = null;
		double nd = 0.0D;
		double td = 0.0D;
		// Grid shape 1 gives circular rings, which need no per-spoke points, so xp/yp stay null.
		final boolean autoTextAlignment = (this.options.getGridShape() == 1);
		if (this.logScale) {
			// Whole decades strictly inside the log range, and the length of each. For 1 to 1000,
			// nd is 3.
			nd = Math.floor(Math.log10(this.maxValue)) - Math.ceil(Math.log10(this.minValue));
			td = this.tickLength * this.tickCount;
			if (nd != 0.0D) {
				td /= nd; // length of one decade
			}

			if (!autoTextAlignment) {
				// One stored point per ring, holding its position on the previous spoke.
				xp = new DoubleArray((int) nd);
				yp = new DoubleArray((int) nd);
			}
		} 
		else if (!autoTextAlignment) {
			xp = new DoubleArray(this.tickCount);
			yp = new DoubleArray(this.tickCount);
		}
		// Every majorTickTimes-th ring is major. Between majors, every minorTickTimes-th ring is
		// minor.
		int majorTickTimes = this.options.getMajorTickStep();
		int minorTickTimes = this.options.getMinorTickStep();
		if (this.options.isAxisLabelVisible()) {
			// Label template 7 is copied once, and each tick label copies it again.
			final ChartTextShape text = ((ChartTextShape) this.options.labels.get(7)).copy();
			text.setAutoWrap(false);
			double tw = 0.0D;
			if (this.logScale) {
				// One label per power of ten from the bottom of the log range, or from the top
				// when reversed.
				for (int i = 0; i <= nd; ++i) {
					ChartTextShape t = text.copy();
					double vl;
					if (this.reverseValue) {
						vl = Math.pow(10.0D, Math.ceil(Math.log10(this.maxValue)) - i);
					} 
					else {
						vl = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + i);
					}
					if (!Double.isNaN(vl)) {
						t.setText(OZ.formatNumber(vl));
					} 
					else {
						t.setText("");
					}
					t.setHeight(td / 2.0D);
					t.getOffset(this.renderContext, 51);
					t.setX(0.0D);
					// The label is centred vertically on its ring radius above the centre. It goes
					// into layerE, and the widest label sets the column width.
					t.setY(y - computeSpan(this.maxValue, vl, this.minValue) / 2.0D - t.getHeight() / 2.0D);
					this.canvas.layerE.add(t);
					tw = OZ.maxDouble(tw, t.getWidth());
				}
			} 
			else {
				// On a linear axis, labels go only on tick 0 and every major tick. With
				// majorTickTimes 2 and 6 ticks, the labels are at 0, 2, 4 and 6.
				int index=majorTickTimes;
				for (int i = 0; i <= this.tickCount; ++i) {
					if ((i == 0) || (i == index)) {
						ChartTextShape t = text.copy();
						double vl = 0.0D;
						if (this.reverseValue) {
							vl = this.maxValue - this.valueStep * i;
						} 
						else {
							vl = this.minValue + this.valueStep * i;
						}
						if (!Double.isNaN(vl)) {
							t.setText(OZ.formatNumber(vl));
						} 
						else {
							t.setText("");
						}
						// The label height is one major interval, measured as a radius.
						t.setHeight(this.tickLength / 2.0D * majorTickTimes);
						t.getOffset(this.renderContext, 51);
						t.setX(0.0D);
						t.setY(y - this.tickLength / 2.0D * i - t.getHeight() / 2.0D);
						this.canvas.layerE.add(t);
						tw = OZ.maxDouble(tw, t.getWidth());
						// The next labelled tick moves up only after a major tick; tick 0 leaves
						// it at the first major.
						if(i!=0)index+=majorTickTimes;
					}
				}
			}
			Object item = null;
			final ObjectList layeritems = this.canvas.layerE.getItems();
			// Every item in layerE is treated as a text label here. All are right-aligned in one
			// column ending 2 units left of the centre x, and share the widest width.
			for (int i = 0; i < layeritems.size(); ++i) {
				ChartTextShape t = (ChartTextShape) layeritems.get(i);
				t.setX(x - tw - 2.0D);
				t.setY(t.getAnchorY());
				t.setWidth(tw);
			}
		}
		PieceList ss;
		// The grid goes in front of or behind the series depending on the option.
		if (this.options.isGridInFront()) {
			ss = this.canvas.layerJ;
		} 
		else {
			ss = this.canvas.layerM;
		}
		if (this.categorical) {
			// Angle of the last category spoke. Seeding the previous spoke with it lets the first
			// spoke's ring segments close the polygon; with 5 categories it is 288 degrees.
			final double arc = (double) (ySize - 1) / ySize * 360.0D;
			double oDeg = arc;
			if (this.reverseAngle) {
				oDeg *= -1.0D;
			}
			if (!autoTextAlignment) {
				// 0.01745... is pi / 180, which converts degrees to radians; the same factor
				// appears throughout.
				final double inRd = (offset + oDeg) * 0.0174532925199432954743716805978692718781530857086181640625D;
				if (this.logScale) {
					// Ring points on the last spoke, one per decade on a log axis and one per tick
					// on a linear one.
					for (int i = 1; i < nd + 1.0D; ++i) {
						final double vl = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + i);
						final double dr = computeSpan(this.maxValue, vl, this.minValue);
						xp.set(i - 1, x + Math.cos(inRd) * dr / 2.0D);
						yp.set(i - 1, y - Math.sin(inRd) * dr / 2.0D);
					}
				} 
				else {
					for (int i = 1; i < this.tickCount + 1; ++i) {
						xp.set(i - 1, x + Math.cos(inRd) * this.tickLength / 2.0D * i);
						yp.set(i - 1, y - Math.sin(inRd) * this.tickLength / 2.0D * i);
					}
				}
			}
			// if1 counts spokes from zero. The loop continues while the model reports a positive
			// row count, with l holding that count.
			int if1 = -1;
			this.model.getPointCount();
			int l;
			while ((l = this.model.getRowCount()) > 0) {
				++if1;
				// Evenly spaced category spokes: with 4 categories they are at 0, 90, 180 and 270
				// degrees, and reversal turns them the other way.
				double o = (double) if1 / ySize * 360.0D;
				if (this.reverseAngle) {
					o *= -1.0D;
				}
				// Screen y grows downward, so every point below is y minus the sine term.
				final double sf = Math.cos((offset + o) * 0.0174532925199432954743716805978692718781530857086181640625D);
				final double nf = Math.sin((offset + o) * 0.0174532925199432954743716805978692718781530857086181640625D);
				Rect bounds = null;
				// A spoke line is drawn only if spokes are visible. The RadialBar is added either
				// way and gets null bounds when hidden.
				if (this.options.isSpokeVisible()) {
					bounds = new Rect(x, y, x + sf * r, y - nf * r);
				}
				if (this.logScale) {
					// On a log axis the bar also gets the range and the reverse flag, so it can
					// place its own ticks.
					ss.add(new RadialBar(bounds, new Rect(x, y, x, y), (int) OZ.round(offset + o), this.tickCount, this.tickLength / 2.0D, this.options.getSpokeColor(), this.options, true, this.maxValue, this.minValue, this.reverseValue));
				} 
				else {
					ss.add(new RadialBar(bounds, new Rect(x, y, x, y), (int) OZ.round(offset + o), this.tickCount, this.tickLength / 2.0D, this.options.getSpokeColor(), this.options));
				}
				if (!autoTextAlignment) {
					int j;
					if (this.logScale) {
						// Minor rings below the first full decade use multiples 2 to 9 of the
						// decade below, and only those not under minValue are drawn.
						double pow = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) - 1.0D);
						if (this.options.isMinorGridVisible()) {
							for (j = 2; j <= 9; ++j) {
								if (pow * j < this.minValue) {
									continue;
								}
								double dr = computeSpan(this.maxValue, pow * j, this.minValue);
								double rx2 = x + sf * dr / 2.0D;
								double ry2 = y - nf * dr / 2.0D;
								double rx1 = x + Math.cos((offset + oDeg) * 0.0174532925199432954743716805978692718781530857086181640625D) * dr / 2.0D;
								double ry1 = y - Math.sin((offset + oDeg) * 0.0174532925199432954743716805978692718781530857086181640625D) * dr / 2.0D;
								Rect rr = new Rect(rx1, ry1, rx2, ry2);
								ss.add(new RectangleShape(rr, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
							}
						}
						// Major rings at each whole power of ten. The minor rings of the decade
						// below each major ring are drawn in the same pass.
						for (j = 1; j < nd + 1.0D; ++j) {
							double vl = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + j);
							final double dr = computeSpan(this.maxValue, vl, this.minValue);
							final double rx2 = x + sf * dr / 2.0D;
							final double ry2 = y - nf * dr / 2.0D;
							if (this.options.isMajorGridVisible()) {
								final Rect rr = new Rect(xp.get(j - 1), yp.get(j - 1), rx2, ry2);
								ss.add(new RectangleShape(rr, labColor, this.options.getMajorGridWidth(), this.options.getMajorGridStyle(), this.options.getMajorGridAlpha(), this.options));
							}
							if ((this.options.isMinorGridVisible()) && (j < nd + 1.0D)) {
								double pval = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + j - 1.0D);
								for (int k = 2; k <= 9; ++k) {
									double dr2 = computeSpan(this.maxValue, pval * k, this.minValue);
									double rx2b = x + sf * dr2 / 2.0D;
									double ry2b = y - nf * dr2 / 2.0D;
									double rx1b = x + Math.cos((offset + oDeg) * 0.0174532925199432954743716805978692718781530857086181640625D) * dr2 / 2.0D;
									double ry1b = y - Math.sin((offset + oDeg) * 0.0174532925199432954743716805978692718781530857086181640625D) * dr2 / 2.0D;
									Rect rr = new Rect(rx1b, ry1b, rx2b, ry2b);
									ss.add(new RectangleShape(rr, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
								}
							}
							// This spoke's points become the previous-spoke points for the next
							// spoke.
							xp.set(j - 1, rx2);
							yp.set(j - 1, ry2);
						}
						// Minor rings above the last whole decade stop at maxValue.
						if ((this.options.isMinorGridVisible()) && (nd > 0.0D)) {
							double pval = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + nd);
							for (int k = 2; k <= 9; ++k) {
								if (pval * k > this.maxValue) {
									continue;
								}
								double dr2 = computeSpan(this.maxValue, pval * k, this.minValue);
								double rx2b = x + sf * dr2 / 2.0D;
								double ry2b = y - nf * dr2 / 2.0D;
								double rx1b = x + Math.cos((offset + oDeg) * 0.0174532925199432954743716805978692718781530857086181640625D) * dr2 / 2.0D;
								double ry1b = y - Math.sin((offset + oDeg) * 0.0174532925199432954743716805978692718781530857086181640625D) * dr2 / 2.0D;
								Rect rr = new Rect(rx1b, ry1b, rx2b, ry2b);
								ss.add(new RectangleShape(rr, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
							}
						}
					} else {
						// j is the next major tick and countx the steps since the last major. With
						// major 4, minor 2 and 8 ticks, minors fall on 2 and 6 and majors on 4 and
						// 8.
						j = majorTickTimes;
						int countx=0;
						for (int k = 1; k < this.tickCount + 1; ++k) {
							final double rx2 = x + sf * this.tickLength / 2.0D * k;
							final double ry2 = y - nf * this.tickLength / 2.0D * k;
							if(k==j) {
								if (this.options.isMajorGridVisible()) {
									final Rect rr = new Rect(xp.get(k - 1), yp.get(k - 1), rx2, ry2);
									ss.add(new RectangleShape(rr, labColor, this.options.getMajorGridWidth(), this.options.getMajorGridStyle(), this.options.getMajorGridAlpha(), this.options));
								}
								j+=majorTickTimes;
								countx=0;
							}
							else if(((countx+1)%minorTickTimes)==0){
								// Minor rings fall where the count since the last major reaches a
								// multiple of minorTickTimes.
								countx++;
								if (this.options.isMinorGridVisible()) {
									final Rect rr = new Rect(xp.get(k - 1), yp.get(k - 1), rx2, ry2);
									ss.add(new RectangleShape(rr, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
								}
							}
							else countx++;
							xp.set(k - 1, rx2);
							yp.set(k - 1, ry2);
						}
					}
				}
				// Category labels use template 6 and the model's current line text.
				if ((ySize > 0) && (this.options.isCategoryLabelVisible())) {
					final ChartTextShape txt = ((ChartTextShape) this.options.labels.get(6)).copy();
					txt.setText(this.model.getLastLine());
					txt.applyStyle(this.options.getLabelStyle());
					txt.getOffset(this.renderContext, 51);
					double cx;
					double cy;
					if (isLabelOuter()) {
						// Outer labels sit halfway into the category slot, l / ySize * 180 degrees
						// past the spoke, which matches the point shift in buildSeriesShape.
						o = (double) if1 / ySize * 360.0D + (double) l / ySize * 180.0D;
						if (this.reverseAngle) {
							o *= -1.0D;
						}
						cx = Math.cos((offset + o) * 0.0174532925199432954743716805978692718781530857086181640625D);
						cy = Math.sin((offset + o) * 0.0174532925199432954743716805978692718781530857086181640625D);
					} else {
						cx = sf;
						cy = nf;
					}
					// Alignment 2 centres the text on the rim point. The other two modes shift it
					// by a fraction of its size that depends on the direction.
					if (labelAlign == 1) {
						// At 0 degrees (cx 1, cy 0), alignment 1 ends the text at the rim, while
						// the last branch starts it there; both centre it vertically.
						txt.setX(x + cx * r - txt.getWidth() * (1.0D + cx) / 2.0D);
						txt.setY(y - cy * r - txt.getHeight() * (1.0D - cy) / 2.0D);
					} else if (labelAlign == 2) {
						txt.setX(x + cx * r - txt.getWidth() / 2.0D);
						txt.setY(y - cy * r - txt.getHeight() / 2.0D);
					} else {
						txt.setX(x + cx * r - txt.getWidth() * (1.0D - cx) / 2.0D);
						txt.setY(y - cy * r - txt.getHeight() * (1.0D + cy) / 2.0D);
					}
					this.canvas.layerC.add(txt);
				}
				// The angle of this spoke becomes the previous angle, so that minor rings on the
				// next spoke start here.
				oDeg = o;
			}
		} else {
			// Non-categorical: spokes sit at x tick values, or at whole decades on a log angle
			// axis, and use computeAngleRatio.
			CalendarEngine calcCal = null;
			final boolean timeAxis = this.options.getXScaleType() == 3;
			double oDeg1;
			if (timeAxis) {
				calcCal = new CalendarEngine(this.options.locale);
				calcCal.setTime((long) this.xMin);
				// The previous spoke for the first spoke is the last tick: xTickCount - 1 calendar
				// steps after xMin, as a fraction of the whole axis.
				calcCal.add((int) this.options.getXTickInterval(), this.xTickCount - 1);
				oDeg1 = (calcCal.getTimestamp() - this.xMin) / (this.xStep * this.xTickCount) * 360.0D;
				if (this.reverseAngle) {
					oDeg1 *= -1.0D;
				}
				calcCal.setTime((long) this.xMin);
			} else {
				if (this.xLogScale) {
					final double decades = Math.log10(this.xMax) - Math.log10(this.xMin);
					// On a log angle axis the last whole decade sits at (decades - 1) / decades of
					// the turn; with 3 decades that is 240 degrees.
					oDeg1 = (decades - 1.0D) / decades * 360.0D;
				} else {
					// On a linear angle axis this is (xTickCount - 1) / xTickCount of the turn,
					// for example 270 degrees with 4 ticks.
					oDeg1 = this.xStep * (this.xTickCount - 1) / (this.xStep * this.xTickCount) * 360.0D;
				}
				if (this.reverseAngle) {
					oDeg1 *= -1.0D;
				}
			}
			// oDeg2 tracks the angle of the previous spoke, which minor rings use.
			double oDeg2 = oDeg1;
			if (!autoTextAlignment) {
				double vl;
				if (this.logScale) {
					final double inRd = (offset + oDeg1) * 0.0174532925199432954743716805978692718781530857086181640625D;
					for (int i = 1; i < nd + 1.0D; ++i) {
						vl = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + i);
						final double dr = computeSpan(this.maxValue, vl, this.minValue);
						xp.set(i - 1, x + Math.cos(inRd) * dr / 2.0D);
						yp.set(i - 1, y - Math.sin(inRd) * dr / 2.0D);
					}
				} else {
					final double inRd = (offset + oDeg1) * 0.0174532925199432954743716805978692718781530857086181640625D;
					for (int i = 1; i < this.tickCount + 1; ++i) {
						xp.set(i - 1, x + Math.cos(inRd) * this.tickLength / 2.0D * i);
						yp.set(i - 1, y - Math.sin(inRd) * this.tickLength / 2.0D * i);
					}
				}
			}
			// One spoke per whole power of ten, starting at the first decade at or above xMin.
			if (this.xLogScale) {
				final double arc = Math.floor(Math.log10(this.xMax)) - Math.ceil(Math.log10(this.xMin));
				for (int j = 0; j < arc; ++j) {
					final double vl = Math.pow(10.0D, Math.ceil(Math.log10(this.xMin)) + j);
					// Negative ratios are clamped to the start angle before reversal.
					double o = computeAngleRatio(vl, this.xMin) * 360.0D;
					o = OZ.maxDouble(o, 0.0D);
					double inRd;
					if (this.reverseAngle) {
						o *= -1.0D;
					}
					inRd = (offset + o) * 0.0174532925199432954743716805978692718781530857086181640625D;
					final double sf = Math.cos(inRd);
					final double nf = Math.sin(inRd);
					Rect bounds = null;
					if (this.options.isSpokeVisible()) {
						bounds = new Rect(x, y, x + sf * r, y - nf * r);
					}
					// A log value axis passes the full tickLength to the bar; a linear one passes
					// half.
					if (this.logScale) {
						ss.add(new RadialBar(bounds, new Rect(x, y, x, y), (int) OZ.round(offset + o), this.tickCount, this.tickLength, this.options.getSpokeColor(), this.options, true, this.maxValue, this.minValue, this.reverseValue));
					} else {
						ss.add(new RadialBar(bounds, new Rect(x, y, x, y), (int) OZ.round(offset + o), this.tickCount, this.tickLength / 2.0D, this.options.getSpokeColor(), this.options));
					}
					if (!autoTextAlignment) {
						if (this.logScale) {
							double pval = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) - 1.0D);
							if (this.options.isMinorGridVisible()) {
								for (int k = 2; k <= 9; ++k) {
									if (pval * k < this.minValue) {
										continue;
									}
									final double dr = computeSpan(this.maxValue, pval * k, this.minValue);
									final double rx2 = x + sf * dr / 2.0D;
									final double ry2 = y - nf * dr / 2.0D;
									// Minor segments start on the previous spoke at oDeg2, which
									// no xp/yp entry holds.
									final double ro = (offset + oDeg2) * 0.0174532925199432954743716805978692718781530857086181640625D;
									final double rx1 = x + Math.cos(ro) * dr / 2.0D;
									final double ry1 = y - Math.sin(ro) * dr / 2.0D;
									final Rect clip = new Rect(rx1, ry1, rx2, ry2);
									ss.add(new RectangleShape(clip, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
								}
							}
							for (int k = 1; k < nd + 1.0D; ++k) {
								pval = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + k);
								final double dr = computeSpan(this.maxValue, pval, this.minValue);
								final double rx1 = x + sf * dr / 2.0D;
								final double ry1 = y - nf * dr / 2.0D;
								if (this.options.isMajorGridVisible()) {
									final Rect clip = new Rect(xp.get(k - 1), yp.get(k - 1), rx1, ry1);
									ss.add(new RectangleShape(clip, labColor, this.options.getMajorGridWidth(), this.options.getMajorGridStyle(), this.options.getMajorGridAlpha(), this.options));
								}
								if ((this.options.isMinorGridVisible()) && (k < nd + 1.0D)) {
									final double pval2 = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + k - 1.0D);
									for (int ti = 2; ti <= 9; ++ti) {
										double dr2 = computeSpan(this.maxValue, pval2 * ti, this.minValue);
										double rx2b = x + sf * dr2 / 2.0D;
										double ry2b = y - nf * dr2 / 2.0D;
										final double ro = (offset + oDeg2) * 0.0174532925199432954743716805978692718781530857086181640625D;
										double rx1b = x + Math.cos(ro) * dr2 / 2.0D;
										double ry1b = y - Math.sin(ro) * dr2 / 2.0D;
										Rect rr = new Rect(rx1b, ry1b, rx2b, ry2b);
										ss.add(new RectangleShape(rr, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
									}
								}
								xp.set(k - 1, rx1);
								yp.set(k - 1, ry1);
							}
							if ((this.options.isMinorGridVisible()) && (nd > 0.0D)) {
								double pval2 = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + nd);
								for (int ti = 2; ti <= 9; ++ti) {
									if (pval2 * ti > this.maxValue) {
										continue;
									}
									double dr = computeSpan(this.maxValue, pval2 * ti, this.minValue);
									double rx2 = x + sf * dr / 2.0D;
									double ry2 = y - nf * dr / 2.0D;
									double ro = (offset + oDeg2) * 0.0174532925199432954743716805978692718781530857086181640625D;
									double rx1b = x + Math.cos(ro) * dr / 2.0D;
									double ry1b = y - Math.sin(ro) * dr / 2.0D;
									Rect rr = new Rect(rx1b, ry1b, rx2, ry2);
									ss.add(new RectangleShape(rr, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
								}
							}
						} else {
							// Same major and minor stepping as on the categorical spokes.
							int next = majorTickTimes;
							int countx=0;
							for (int k = 1; k < this.tickCount + 1; ++k) {
								final double rx1 = x + sf * this.tickLength / 2.0D * k;
								final double ry1 = y - nf * this.tickLength / 2.0D * k;
								if(k==next) {
									if (this.options.isMajorGridVisible()) {
										final Rect clip = new Rect(xp.get(k - 1), yp.get(k - 1), rx1, ry1);
										ss.add(new RectangleShape(clip, labColor, this.options.getMajorGridWidth(), this.options.getMajorGridStyle(), this.options.getMajorGridAlpha(), this.options));
									}
									next+=majorTickTimes;
									countx=0;
								}
								else if(((countx+1)%minorTickTimes)==0){
									countx++;
									if (this.options.isMinorGridVisible()) {
										final Rect clip = new Rect(xp.get(k - 1), yp.get(k - 1), rx1, ry1);
										ss.add(new RectangleShape(clip, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
									}
								}
								else countx++;
								xp.set(k - 1, rx1);
								yp.set(k - 1, ry1);
							}
						}
					}
					if ((ySize > 0) && (this.options.isCategoryLabelVisible())) {
						final ChartTextShape txt = ((ChartTextShape) this.options.labels.get(6)).copy();
						txt.setText(OZ.formatNumber(vl));
						txt.getOffset(this.renderContext, 51);
						final double cx = sf;
						final double cy = nf;
						if (labelAlign == 1) {
							txt.setX(x + cx * r - txt.getWidth() * (1.0D + cx) / 2.0D);
							txt.setY(y - cy * r - txt.getHeight() * (1.0D - cy) / 2.0D);
						} else if (labelAlign == 2) {
							txt.setX(x + cx * r - txt.getWidth() / 2.0D);
							txt.setY(y - cy * r - txt.getHeight() / 2.0D);
						} else {
							txt.setX(x + cx * r - txt.getWidth() * (1.0D - cx) / 2.0D);
							txt.setY(y - cy * r - txt.getHeight() * (1.0D + cy) / 2.0D);
						}
						this.canvas.layerC.add(txt);
					}
					// Records this spoke's angle for the minor rings of the next spoke.
					oDeg2 = o;
				}
			} else {
				// One spoke per x tick. On a time axis, calcCal steps from xMin by one calendar
				// unit per spoke.
				for (int j = 0; j < this.xTickCount; ++j) {
					final double vl;
					if (timeAxis) {
						// The timestamp is read before stepping, so the first spoke is at xMin
						// itself.
						vl = calcCal.getTimestamp();
						calcCal.add((int) this.options.getXTickInterval(), 1);
					} else {
						vl = this.xStep * j + this.xMin;
					}
					// The angle comes from the tick value; for time axes calendar steps of
					// different lengths give uneven spacing.
					double o = computeAngleRatio(vl, this.xMin) * 360.0D;
					o = OZ.maxDouble(o, 0.0D);
					double inRd;
					if (this.reverseAngle) {
						o *= -1.0D;
					}
					inRd = (offset + o) * 0.0174532925199432954743716805978692718781530857086181640625D;
					final double sf = Math.cos(inRd);
					final double nf = Math.sin(inRd);
					Rect bounds = null;
					if (this.options.isSpokeVisible()) {
						bounds = new Rect(x, y, x + sf * r, y - nf * r);
					}
					if (this.logScale) {
						ss.add(new RadialBar(bounds, new Rect(x, y, x, y), (int) OZ.round(offset + o), this.tickCount, this.tickLength, this.options.getSpokeColor(), this.options, true, this.maxValue, this.minValue, this.reverseValue));
					} else {
						ss.add(new RadialBar(bounds, new Rect(x, y, x, y), (int) OZ.round(offset + o), this.tickCount, this.tickLength / 2.0D, this.options.getSpokeColor(), this.options));
					}
					if (!autoTextAlignment) {
						double rx2 = 0.0D;
						double ry2 = 0.0D;
						int countx = 0;
						if (this.logScale) {
							double pval = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) - 1.0D);
							if (this.options.isMinorGridVisible()) {
								for (int l = 2; l <= 9; ++l) {
									if (pval * l < this.minValue) {
										continue;
									}
									final double dr = computeSpan(this.maxValue, pval * l, this.minValue);
									// In this branch the log rings are rounded to whole units and
									// go straight into layerM, whatever the grid-in-front option
									// says.
									rx2 = x + OZ.round(sf * dr / 2.0D);
									ry2 = y - OZ.round(nf * dr / 2.0D);
									final double ro = (offset + oDeg2) * 0.0174532925199432954743716805978692718781530857086181640625D;
									final double rx1 = x + OZ.round(Math.cos(ro) * dr / 2.0D);
									final double ry1 = y - OZ.round(Math.sin(ro) * dr / 2.0D);
									final Rect clip = new Rect(rx1, ry1, rx2, ry2);
									this.canvas.layerM.add(new RectangleShape(clip, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
								}
							}
							for (int k = 1; k < nd + 1.0D; ++k) {
								pval = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + k);
								final double dr = computeSpan(this.maxValue, pval, this.minValue);
								final double rx1 = x + OZ.round(sf * dr / 2.0D);
								final double ry1 = y - OZ.round(nf * dr / 2.0D);
								if (this.options.isMajorGridVisible()) {
									final Rect clip = new Rect(xp.get(k - 1), yp.get(k - 1), rx1, ry1);
									this.canvas.layerM.add(new RectangleShape(clip, labColor, this.options.getMajorGridWidth(), this.options.getMajorGridStyle(), this.options.getMajorGridAlpha(), this.options));
								}
								if ((this.options.isMinorGridVisible()) && (k < nd + 1.0D)) {
									final double pval2 = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + k - 1.0D);
									for (int ti = 2; ti <= 9; ++ti) {
										final double dr2 = computeSpan(this.maxValue, pval2 * ti, this.minValue);
										final double rx2b = x + OZ.round(sf * dr2 / 2.0D);
										final double ry2b = y - OZ.round(nf * dr2 / 2.0D);
										final double ro = (offset + oDeg2) * 0.0174532925199432954743716805978692718781530857086181640625D;
										final double rx1b = x + OZ.round(Math.cos(ro) * dr2 / 2.0D);
										final double ry1b = y - OZ.round(Math.sin(ro) * dr2 / 2.0D);
										final Rect rr = new Rect(rx1b, ry1b, rx2b, ry2b);
										this.canvas.layerM.add(new RectangleShape(rr, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
									}
								}
								xp.set(k - 1, rx1);
								yp.set(k - 1, ry1);
							}
							if ((this.options.isMinorGridVisible()) && (nd > 0.0D)) {
								double pval2 = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + nd);
								for (int ti = 2; ti <= 9; ++ti) {
									if (pval2 * ti > this.maxValue) {
										continue;
									}
									double dr = computeSpan(this.maxValue, pval2 * ti, this.minValue);
									rx2 = x + OZ.round(sf * dr / 2.0D);
									ry2 = y - OZ.round(nf * dr / 2.0D);
									double ro = (offset + oDeg2) * 0.0174532925199432954743716805978692718781530857086181640625D;
									double rx1b = x + OZ.round(Math.cos(ro) * dr / 2.0D);
									double ry1b = y - OZ.round(Math.sin(ro) * dr / 2.0D);
									Rect rr = new Rect(rx1b, ry1b, rx2, ry2);
									this.canvas.layerM.add(new RectangleShape(rr, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
								}
							}
						} else {
							// l marks the next major tick; countx is declared per spoke above.
							int l=majorTickTimes;
							for (int k = 1; k < this.tickCount + 1; ++k) {
								final double rx1 = x + sf * this.tickLength / 2.0D * k;
								final double ry1 = y - nf * this.tickLength / 2.0D * k;
								if(k==l) {
									if (this.options.isMajorGridVisible()) {
										final Rect clip = new Rect(xp.get(k - 1), yp.get(k - 1), rx1, ry1);
										ss.add(new RectangleShape(clip, labColor, this.options.getMajorGridWidth(), this.options.getMajorGridStyle(), this.options.getMajorGridAlpha(), this.options));
									}
									l+=majorTickTimes;
									countx=0;
								}
								else if(((countx+1)%minorTickTimes)==0){
									countx++;
									if (this.options.isMinorGridVisible()) {
										final Rect clip = new Rect(xp.get(k - 1), yp.get(k - 1), rx1, ry1);
										ss.add(new RectangleShape(clip, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
									}
								}
								else countx++;
								xp.set(k - 1, rx1);
								yp.set(k - 1, ry1);
							}
						}
					}
					// The label shows the tick value: a timestamp on time axes, or xMin + j *
					// xStep on linear ones.
					if ((ySize > 0) && (this.options.isCategoryLabelVisible())) {
						final ChartTextShape txt = ((ChartTextShape) this.options.labels.get(6)).copy();
						txt.setText(OZ.formatNumber(vl));
						txt.getOffset(this.renderContext, 51);
						final double cx = sf;
						final double cy = nf;
						if (labelAlign == 1) {
							txt.setX(x + cx * r - txt.getWidth() * (1.0D + cx) / 2.0D);
							txt.setY(y - cy * r - txt.getHeight() * (1.0D - cy) / 2.0D);
						} else if (labelAlign == 2) {
							txt.setX(x + cx * r - txt.getWidth() / 2.0D);
							txt.setY(y - cy * r - txt.getHeight() / 2.0D);
						} else {
							txt.setX(x + cx * r - txt.getWidth() * (1.0D - cx) / 2.0D);
							txt.setY(y - cy * r - txt.getHeight() * (1.0D + cy) / 2.0D);
						}
						this.canvas.layerC.add(txt);
					}
				}
				if (timeAxis) {
					Object item = null;
				}
			}
		}
		Object line = null;
		Object pse = null;
		// Circular rings: each ring is a single RadialDot around the centre, so no spoke loop is
		// needed.
		if (autoTextAlignment) {
			double xP = 0.0D;
			double yP = 0.0D;
			int countx = 0;
			if (this.logScale) {
				final double pval = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) - 1.0D);
				if (this.options.isMinorGridVisible()) {
					for (int k = 2; k <= 9; ++k) {
						if (pval * k < this.minValue) {
							continue;
						}
						final double dr = computeSpan(this.maxValue, pval * k, this.minValue);
						// Radius is half the span, matching the spoke-drawn rings.
						ss.add(new RadialDot(x, y, dr / 2.0D, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
					}
				}
				for (int k = 1; k < nd + 1.0D; ++k) {
					final double pval2 = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + k);
					final double dr = computeSpan(this.maxValue, pval2, this.minValue);
					if (this.options.isMajorGridVisible()) {
						ss.add(new RadialDot(x, y, dr / 2.0D, labColor, this.options.getMajorGridWidth(), this.options.getMajorGridStyle(), this.options.getMajorGridAlpha(), this.options));
					}
					if ((this.options.isMinorGridVisible()) && (k < nd + 1.0D)) {
						final double pval3 = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + k - 1.0D);
						for (int ti = 2; ti <= 9; ++ti) {
							final double dr2 = computeSpan(this.maxValue, pval3 * ti, this.minValue);
							ss.add(new RadialDot(x, y, dr2 / 2.0D, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
						}
					}
				}
				if ((this.options.isMinorGridVisible()) && (nd > 0.0D)) {
					final double pval2 = Math.pow(10.0D, Math.ceil(Math.log10(this.minValue)) + nd);
					for (int ti = 2; ti <= 9; ++ti) {
						if (pval2 * ti > this.maxValue) {
							continue;
						}
						final double dr = computeSpan(this.maxValue, pval2 * ti, this.minValue);
						ss.add(new RadialDot(x, y, dr / 2.0D, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
					}
				}
			} else {
				int l=majorTickTimes; // index of the next major tick

				// Ring j has radius j * tickLength / 2. The same major and minor stepping decides
				// its colour, or whether it is skipped.
				for (int j = 1; j < this.tickCount + 1; ++j) {
					if (j == l) {
						if (this.options.isMajorGridVisible()) {
							ss.add(new RadialDot(x, y, this.tickLength / 2.0D * j, labColor, this.options.getMajorGridWidth(), this.options.getMajorGridStyle(), this.options.getMajorGridAlpha(), this.options));
						}
						l+=majorTickTimes;
						countx=0;
					} 
					else if(((countx+1)%minorTickTimes)==0){
						countx++;
						if (this.options.isMinorGridVisible()) {
							ss.add(new RadialDot(x, y, this.tickLength / 2.0D * j, gridLColor, this.options.getMinorGridWidth(), this.options.getMinorGridStyle(), this.options.getMinorGridAlpha(), this.options));
						}
					}
					else countx++;
				}
			}
		}
	}

	/**
	 * Draws the axis first, so the grid and labels exist before the series. It then builds each
	 * series shape in column order.
	 */
	protected void drawSeries(final double centerX, final double centerY, final int angleOffset) {
		drawAxis(centerX, centerY, angleOffset);
		final int seriesCount = this.model.getColumnCount();
		if (seriesCount < 1) {
			return;
		}
		// One running total per category, zeroed, shared by every series in this call so stacked
		// series build on the sums of earlier ones.
		final DoubleArray totals = new DoubleArray(this.categoryCount);
		totals.setSize(this.categoryCount);
		for (int i = 0; i < this.categoryCount; ++i) {
			totals.set(i, 0.0D);
		}
		// Null shapes, which are returned for chart types without a polyline, are skipped.
		for (int i = 0; i < seriesCount; ++i) {
			ChartItem si = buildSeriesShape(seriesCount, i, totals, centerX, centerY, angleOffset);
			if (si != null) {
				this.canvas.layerH.add(si);
			}
		}
		Object item = null;
	}

	/**
	 * Builds series i as a closed polyline. Each point adds a segment from the previous point to
	 * its own position, and a GuideLines item marks the point. Stacked modes add into totals per
	 * category, and nulls map to the axis start. The result is a SmoothPolyline for types 6, 7,
	 * 16, 17, 26 and 27 and null otherwise.
	 */
	protected ChartItem buildSeriesShape(final int numseries, final int i, final DoubleArray totals, final double centerX, final double centerY, final int offset) {
		int ySize = this.model.getSegmentCount();
		final boolean useHandler = this.options.isHitTestEnabled();
		final ObjectList xPointsArray = new ObjectList(Rect.class);
		final int type = this.options.getChartType();
		// Types 6, 16 and 26 set the connected flag on the point markers.
		final boolean curve = type == 6 || type == 16 || type == 26;
		double lastRadius = 0.0D;
		boolean isNull = false;
		boolean lastNull = false;
		boolean firstNull = false;
		double vl = 0.0D;
		double dr = 0.0D;
		double total = 0.0D;
		double nf = 0.0D;
		double sf = 0.0D;
		double lastNf = 0.0D;
		double lastSf = 0.0D;
		int k = -1;
		// n is the running position used for categorical angles; it grows by l after each point.
		int n = this.model.getPointCount();
		double mvl = 0.0D;
		final PieceList subShapes = new PieceList();
		int l;
		// k counts points from zero and indexes totals. l holds the row count the model reports.
		while ((l = this.model.getRowCount()) > 0) {
			++k;
			vl = this.model.getScaledValue(i);
			// Non-categorical points with no x value are skipped. k has already advanced, so
			// totals stay indexed by position.
			if (!(this.categorical)) {
				mvl = this.model.currentValue();
				if (Double.isNaN(mvl)) {
					continue;
				}
			}
			isNull = Double.isNaN(vl);
			// A missing value maps to the axis start, which is the centre, and its marker is
			// hidden below.
			if (isNull) {
				if (this.reverseValue) {
					vl = this.maxValue;
				} else {
					vl = this.minValue;
				}
			}
			if (k == 0) {
				firstNull = isNull;
			}
			double o;
			if (this.categorical) {
				// Example: with 4 categories and n at 0, 1, 2, 3, the angles are 0, 90, 180 and
				// 270. Outer labels add 45 degrees each.
				o = (double) n / ySize * 360.0D;
				if (isLabelOuter()) {
					o += (double) l / ySize * 180.0D;
				}
			} else {
				// The x value is turned into an angle, and negatives are clamped to the start.
				o = OZ.maxDouble(computeAngleRatio(mvl, this.xMin) * 360.0D, 0.0D);
			}
			if (this.reverseAngle) {
				o *= -1.0D;
			}
			// Here nf holds the cosine and sf the sine, the reverse of the names in drawAxis.
			nf = Math.cos((offset + o) * 0.0174532925199432954743716805978692718781530857086181640625D);
			sf = Math.sin((offset + o) * 0.0174532925199432954743716805978692718781530857086181640625D);
			Rect r;
			if (this.options.isStacked()) {
				// Stacked: dr is the radius of the total before this series. The point moves to
				// the radius of the new total, so earlier totals of 30 plus 20 here place the
				// point at the radius for 50.
				dr = computeHalfSpan(this.maxValue, totals.get(k), this.minValue);
				if (!isNull) {
					totals.set(k, totals.get(k) + vl);
				}
				vl = totals.get(k);
				final double vlr = computeHalfSpan(this.maxValue, totals.get(k), this.minValue);
				total = this.reverseValue ? dr - vlr : vlr - dr;
				OZ.maxDouble(total, 0.0D);
				dr = OZ.maxDouble(vlr, 0.0D);
				// The segment runs from the previous point to this one. The first segment starts
				// at the centre, because lastRadius starts at 0.
				r = new Rect(centerX + lastNf * lastRadius, centerY - lastSf * lastRadius, centerX + nf * dr, centerY - sf * dr);
				xPointsArray.add(new Rect(r));
			} else if (this.options.isPercentStacked()) {
				// Percent stacked: each value becomes its share of the category's absolute sum
				// before it is added to the total.
				dr = computeHalfSpan(this.maxValue, totals.get(k), this.minValue);
				if (!isNull) {
					final double m = this.model.absoluteSum(1);
					// A zero sum cannot give a share, so the point is treated as missing.
					if (m == 0.0D) {
						isNull = true;
					} else {
						vl = vl / m * 100.0D;
					}
					totals.set(k, totals.get(k) + vl);
				}
				vl = totals.get(k);
				// The last series is pinned to 100 when the axis starts at 0, so the outer ring
				// reaches the full edge.
				if (i == numseries - 1) {
					if (this.minValue == 0.0D) {
						vl = 100.0D;
					}
				}
				final double vlr = computeHalfSpan(this.maxValue, vl, this.minValue);
				total = this.reverseValue ? dr - vlr : vlr - dr;
				OZ.maxDouble(total, 0.0D);
				dr = OZ.maxDouble(vlr, 0.0D);
				r = new Rect(centerX + lastNf * lastRadius, centerY - lastSf * lastRadius, centerX + nf * dr, centerY - sf * dr);
				xPointsArray.add(new Rect(r));
			} else {
				// Unstacked: the radius comes straight from the value.
				final double vlr = computeHalfSpan(this.maxValue, vl, this.minValue);
				OZ.maxDouble(vlr, 0.0D);
				dr = OZ.maxDouble(vlr, 0.0D);
				if (!isNull) {
					// After a missing point, the segment collapses to this point, so nothing joins
					// it to the centre.
					if (lastNull) {
						r = new Rect(centerX + nf * dr, centerY - sf * dr, centerX + nf * dr, centerY - sf * dr);
					} else {
						r = new Rect(centerX + lastNf * lastRadius, centerY - lastSf * lastRadius, centerX + nf * dr, centerY - sf * dr);
					}
					xPointsArray.add(new Rect(r));
				} else {
					// A missing point still gets a rectangle for its hidden marker, but adds no
					// polyline segment.
					r = new Rect(centerX + lastNf * lastRadius, centerY - lastSf * lastRadius, centerX + nf * dr, centerY - sf * dr);
				}
			}
			// Marker and label for the point, drawn with series i's style and the point value; in
			// stacked modes that value is the running total.
			final ChartStyle ml = createLabel(i, vl, 1.0D);
			final GuideLines gl = new GuideLines(i, r, Double.NaN, Double.NaN, 0.0D, this.options.getSeriesStyle(i), this.options, ml, this.options.getMarkerStyle(1));
			gl.setConnected(curve);
			gl.updatePosition();
			subShapes.add(gl);
			// Hidden markers are never registered for hit testing; visible ones are registered
			// only when hit testing is on.
			if (isNull) {
				gl.setVisible(false);
			} else if (useHandler) {
				this.shapes.add(gl);
			}
			// This point's angle and radius become the start of the next segment.
			n += l;
			lastNf = nf;
			lastSf = sf;
			lastRadius = dr;
			lastNull = isNull;
		}
		// Each marker's bounds collapse to their end corner, so the marker sits on its data point
		// rather than across the segment.
		final ObjectList items = subShapes.getItems();
		final int count = items.count();
		for (int j = 0; j < count; ++j) {
			final ChartLabel lbl = (ChartLabel) items.get(j);
			lbl.bounds.left = lbl.bounds.right;
			lbl.bounds.top = lbl.bounds.bottom;
		}
		++k;
		// A closing segment from the last point back to the first point's end closes the ring. It
		// is left out when the last point is missing in an unstacked chart, or when the first
		// categorical point is missing.
		if ((this.options.isStacked() || this.options.isPercentStacked() || !isNull) && (!this.categorical || !firstNull)) {
			xPointsArray.add(new Rect(centerX + nf * dr, centerY - sf * dr, ((Rect) xPointsArray.elementAt(0)).right, ((Rect) xPointsArray.elementAt(0)).bottom));
		}
		// Only the line and curve types get a shape; for any other type nothing is drawn for the
		// series.
		switch (type) {
		case 6: // curve
		case 7: 
		case 16:
		case 17:
		case 26:
		case 27:
			return new SmoothPolyline(i, xPointsArray, this.options.getSeriesStyle(i), this.options, subShapes, this.model.getTooltip(i));
		default:
			return null;
		}

	}

	/**
	 * Lays out the whole chart within DF. The base drawing comes first, then both scales;
	 * tickLength depends on tickCount, so computeScale must run before it.
	 */
	@Override
	public void layoutAxis(Dimensions DF) {
		// A categorical chart keeps its angle scale unset, because angles then come from category
		// positions.
		drawAll(DF, false);
		computeScale();
		if (!this.categorical) {
			computeSecondScale();
		}
		double tlh = 0.0D;
		if (this.options.isAxisLabelVisible()) {
			// Space for one line of axis labels is taken off the height, and the centre is moved
			// down by half of it.
			tlh = measureHeight(7, "1");
		}
		final double tifw = DF.width - this.plotBounds.left - this.plotBounds.right;
		final double tifh = DF.height - this.plotBounds.top - this.plotBounds.bottom - tlh;
		// The full value range spans the smaller of the free width and height. A 400 by 300 area
		// with 5 ticks gives tickLength 60 and a radius of 150.
		this.tickLength = OZ.minDouble(tifw, tifh) / this.tickCount;
		final int maxArc = 360;
		// Screen angles grow counter-clockwise from the right. A start angle of 0 gives 450
		// degrees, which points straight up; 90 gives 360, which points right.
		final int arc = maxArc - this.options.getStartAngle() + 90;
		drawSeries(this.plotBounds.left + tifw / 2.0D, this.plotBounds.top + tifh / 2.0D + tlh / 2.0D, OZ.absInt(arc));
	}

	/** v rounded up to digits decimal places; with digits below 0, to one unit of its own power of ten. */
	protected double ceilValue(double v, int digits) {
		double m = roundingUnit(v, digits);
		// The 1e-9 tolerance keeps a value already on a multiple, give or take floating noise,
		// from moving up a whole unit. ceilValue(0.3, 1) stays 0.3.
		return m == 0.0D ? v : Math.ceil(v / m - 1e-9D) * m;
	}

	/**
	 * v rounded down to the same unit as ceilValue. floorValue(15, -1) gives 10, and
	 * floorValue(-97, -1) gives -100.
	 */
	protected double floorValue(double v, int digits) {
		double m = roundingUnit(v, digits);
		return m == 0.0D ? v : Math.floor(v / m + 1e-9D) * m;
	}

	/**
	 * Size of the rounding step: 10^-digits for digits 0 or more (2 gives 0.01), or the power of
	 * ten of v itself. A result of 0 for NaN, infinity or zero makes both callers return v
	 * unchanged.
	 */
	private static double roundingUnit(double v, int digits) {
		if (Double.isNaN(v) || Double.isInfinite(v)) return 0.0D;
		if (digits >= 0) return Math.pow(10.0D, -digits);
		return v == 0.0D ? 0.0D : Math.pow(10.0D, Math.floor(Math.log10(Math.abs(v))));
	}

	/**
	 * Automatic scale: flag 0x4 picks a tick interval of 1, 2 or 5 times a power of ten giving
	 * about five ticks, flag 0x1 rounds the maximum up and 0x2 the minimum down to whole ticks.
	 */
	protected void drawAxisScale(int flags, double max, double min, double interval, DoubleBox maxOut, DoubleBox minOut,
			DoubleBox tickOut, IntRef tickNum) {
		// An empty or inverted range falls back to the size of max, or to 1, so the interval is
		// always positive.
		double range = max - min;
		if (!(range > 0.0D)) range = Math.abs(max) > 0.0D ? Math.abs(max) : 1.0D;
		if ((flags & 0x4) != 0 || !(interval > 0.0D) || interval == 365441351.0D) {
			// Example: range 0 to 87 gives raw 17.4, p 10 and f 1.74, so the interval is 20.
			double raw = range / 5.0D, p = Math.pow(10.0D, Math.floor(Math.log10(raw))), f = raw / p;
			interval = (f <= 1.0D ? 1.0D : f <= 2.0D ? 2.0D : f <= 5.0D ? 5.0D : 10.0D) * p;
		}
		// Rounding the ends out by whole intervals: 87 becomes 100 with interval 20. The 1e-9
		// tolerance stops an exact multiple from growing by another step.
		if ((flags & 0x1) != 0) max = Math.ceil(max / interval - 1e-9D) * interval;
		if ((flags & 0x2) != 0) min = Math.floor(min / interval + 1e-9D) * interval;
		// At least one interval is kept between the ends.
		if (max <= min) max = min + interval;
		maxOut.value = max;
		minOut.value = min;
		tickOut.value = interval;
		// Ticks cover the range rounded up, so 0 to 100 in steps of 20 gives 5.
		tickNum.value = (int) Math.ceil((max - min) / interval - 1e-9D);
	}

	/**
	 * Calendar fields from coarsest to finest, which floorTime walks in order.
	 */
	private static final int[] CALENDAR_FIELDS = { java.util.Calendar.YEAR, java.util.Calendar.MONTH, java.util.Calendar.DAY_OF_MONTH,
			java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.MINUTE, java.util.Calendar.SECOND, java.util.Calendar.MILLISECOND };

	/** The time cut back to the start of its calendar unit (a Calendar field). */
	protected long floorTime(long time, int unit) {
		CalendarEngine cal = new CalendarEngine(this.options.locale);
		cal.setTimeInMillis(time);
		boolean finer = false;
		// Every field finer than the unit is reset to its smallest value. For DAY_OF_MONTH,
		// 14:35:20.5 becomes midnight of the same day.
		for (int i = 0; i < CALENDAR_FIELDS.length; i++) {
			if (finer) cal.set(CALENDAR_FIELDS[i], cal.getActualMinimum(CALENDAR_FIELDS[i]));
			// HOUR is matched at HOUR_OF_DAY, because only the 24-hour field is in the list.
			if (CALENDAR_FIELDS[i] == unit || (unit == java.util.Calendar.HOUR && CALENDAR_FIELDS[i] == java.util.Calendar.HOUR_OF_DAY)) finer = true;
		}
		// A unit not in the list leaves the time as it is.
		return finer ? cal.getTimeInMillis() : time;
	}

	/**
	 * The time pushed up to the start of the next calendar unit, unless it already sits on a unit
	 * boundary.
	 */
	protected long ceilTime(long time, int unit) {
		long floor = floorTime(time, unit);
		// A time already at the start of its unit is returned as it is.
		if (floor >= time) return floor;
		CalendarEngine cal = new CalendarEngine(this.options.locale);
		cal.setTimeInMillis(floor);
		cal.add(unit, 1);
		return cal.getTimeInMillis();
	}

	/** Whole calendar units from min up to max. */
	protected int countTickSteps(int unit, long max, long min) {
		CalendarEngine cal = new CalendarEngine(this.options.locale);
		cal.setTimeInMillis(min);
		int n = 0;
		// Adds one unit at a time and stops at the first step past max, with a cap of 100000
		// steps. From midnight on the 1st to noon on the 3rd in days, the result is 2.
		while (n < 100000) {
			cal.add(unit, 1);
			if (cal.getTimeInMillis() > max) break;
			n++;
		}
		return n;
	}
}
