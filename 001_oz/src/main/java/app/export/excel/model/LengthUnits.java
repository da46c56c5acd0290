package app.export.excel.model;

/**
 * Stores page size units.
 */
public class LengthUnits {
	
	/** Input mode; in mode 1 values are divided by 2.54 when set. */
	private int mode = 0;
	private double unitOne = 0;
	private double unitFour = 0;
	private double unitTwo = 0;
	private double unitEight = 0;
	private double defaultWidth = 0;
	private double defaultHeight = 0;
	
	
	/** Sets the value for the unit. */
	public void setValue(int unit, double value) {
		// Mode is only ever 0 in this class, so this division does not happen here.
		if (mode == 1) {
			value /= 2.54;
		}
		switch (unit) {
		case 1:
			unitOne = value;
			break;
		case 2:
			unitTwo = value;
			break;
		case 4:
			unitFour = value;
			break;
		case 8:
			unitEight = value;
			break;
		}
	}
	
	/** Returns the value for the unit. */
	public double getValue(int unit, int size) {
		double value = 0.0;
		switch (unit) {
		case 1:
			value = unitOne;
			break;
		case 2:
			value = unitTwo;
			break;
		case 4:
			value = unitFour;
			break;
		case 8:
			value = unitEight;
			break;
		}
		// A size argument of 1 multiplies by 2.54, so 2.0 is returned as 5.08; an unknown unit
		// returns 0.
		return size == 1 ? value * 2.54 : value;
	}
	
	/** Sets the default width. */
	public void setDefaultWidth(double value) {
		if (mode == 1) {
			value /=  2.54;
		}
		defaultWidth = value;
	}
	
	/** Returns the default width. */
	public double getDefaultWidth(int units) {
		double value = defaultWidth;
		return units == 1 ? value * 2.54 : value;
	}
	
	/** Sets the default height. */
	public void setDefaultHeight(double value) {
		if (mode == 1) {
			value /=  2.54;
		}
		defaultHeight = value;
	}
	
	/** Returns the default Height. */
	public double getDefaultHeight(int units) {
		double value = defaultHeight;
		return units == 1 ? value * 2.54 : value;
	}

	/** Resets the length units. */
	public void reset() {
		mode = 0;
		unitOne = 0;
		unitFour = 0;
		unitTwo = 0;
		unitEight = 0;
		defaultWidth = 0;
		defaultHeight = 0;
	}

}
