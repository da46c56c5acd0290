package oz.viewer.ui.spinner;

import javax.swing.AbstractSpinnerModel;

import app.core.OZ;

/**
 * Spinner model for a length shown with its unit, such as "12.5 cm". The value is the text as
 * shown; the arrows add or take away the step and write the number back with the unit suffix,
 * with as many decimals as the step has (1 gives "12 pt", 0.1 gives "12.5 cm", 0.01 gives
 * "1.25 inch"), kept between the minimum and maximum.
 */
public class UnitSpinnerModel extends AbstractSpinnerModel
{
	private String text = "";

	private String suffix = "";

	private int unit = 0;

	private double step = 1.0D;

	private double minValue = -Double.MAX_VALUE;

	private double maxValue = Double.MAX_VALUE;

	public void setUnit(int unit, String suffix)
	{
		this.unit = unit;
		this.suffix = suffix == null ? "" : suffix;
	}

	public void setStepValue(double step)
	{
		this.step = step;
	}

	public void setMinValue(double minValue)
	{
		this.minValue = minValue;
	}

	public void setMaxValue(double maxValue)
	{
		this.maxValue = maxValue;
	}

	/**
	 * Replaces the shown text without any check; listeners are told of the change.
	 */
	public void setText(String text)
	{
		this.text = text == null ? "" : text;
		fireStateChanged();
	}

	@Override
	public Object getValue()
	{
		return text;
	}

	@Override
	public void setValue(Object value)
	{
		String newText = value == null ? "" : value.toString();
		if (!newText.equals(text))
		{
			text = newText;
			fireStateChanged();
		}
	}

	@Override
	public Object getNextValue()
	{
		return stepBy(step);
	}

	@Override
	public Object getPreviousValue()
	{
		return stepBy(-step);
	}

	/**
	 * Null when the value is already at the bound in that direction, as SpinnerModel asks.
	 */
	private Object stepBy(double delta)
	{
		double current = getNumber();
		double next = current + delta;
		if (next > maxValue)
			next = maxValue;
		if (next < minValue)
			next = minValue;
		if (next == current)
			return null;
		return format(next);
	}

	/**
	 * The number in front of the unit suffix; text that is no number reads as 0.
	 */
	private double getNumber()
	{
		String value = text;
		int i = suffix.length() == 0 ? -1 : value.indexOf(suffix);
		if (i > -1)
			value = value.substring(0, i);
		return OZ.parseDoubleLenient(value.trim());
	}

	private String format(double value)
	{
		int decimals = 0;
		for (double s = Math.abs(step); decimals < 6 && s > 0 && s < 0.999999D; s *= 10)
			decimals++;
		String number = String.format("%." + decimals + "f", value);
		return suffix.length() == 0 ? number : number + " " + suffix;
	}
}
