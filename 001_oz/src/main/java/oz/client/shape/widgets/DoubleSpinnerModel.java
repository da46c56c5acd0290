package oz.client.shape.widgets;

import java.io.Serializable;

import javax.swing.SpinnerNumberModel;

/*
 * Spinner model over Double values with optional minimum and maximum.
 * The value may be null; the step size must not be.
*/
class DoubleSpinnerModel extends SpinnerNumberModel implements Serializable
{
  private Double stepSize;
  private Double value;
  private Double minimum;
  private Double maximum;
  final FormSpinner owner;
  
  public DoubleSpinnerModel(FormSpinner Owner, Double value2, Double minimum2, Double maximum2, Double stepSize2)
  {
  	super();
  	owner = Owner;
  	
  	// A null value2 is not rejected here, but with a bound set, compareTo on null throws
  	// NullPointerException.
  	if (stepSize2 == null)
  	{
  		throw new IllegalArgumentException("value and stepSize must be non-null");
    }
  	else if (((minimum2 != null) && (minimum2.compareTo(value2) > 0))
  		     ||	((maximum2 != null) && (maximum2.compareTo(value2) < 0)))
  	{
  		throw new IllegalArgumentException("(minimum <= value <= maximum) is false");
  	}
    
    this.value = value2;
    this.minimum = minimum2;
    this.maximum = maximum2;
    this.stepSize = stepSize2;
  }
  
  
  public DoubleSpinnerModel(FormSpinner Owner) 
  {
  	// Defaults: value 0.0, no bounds and a step of 1.0.
  	this(
  		Owner,
  	  new Double(0.0),
      null,
      null,
      new Double(1.0));
  }
  
  
  /**
   * Changes the lower bound; null means no lower bound.
   * Listeners are notified when the bound changes.
   * @param minimum the new lower bound or null
   */
  public void updateMinimum(Double minimum)
  {
  	// The null-safe comparison fires a state change only on a real change, including a move to or
  	// from null.
  	if (minimum == null ? this.minimum != null
  			                 : !minimum.equals(this.minimum))
  	{
      this.minimum = minimum;
      fireStateChanged();
    }
  }


  /**
   * Returns the lower bound, or the current value (zero when null)
   * if the bound lies above it.
   */
  public Double getMinimum()
  {
  	Double m = value;
  	
  	if (m == null)
  		m = new Double(0.0);
  	
  	// The reported minimum never exceeds the value: a value of 3 with a minimum of 5 reports 3.
  	if (minimum != null && minimum.compareTo(m) > 0)
  		return m;
  	else
  		return minimum;
  }


  /**
   * Changes the upper bound; null means no upper bound.
   * Listeners are notified when the bound changes.
   * @param maximum the new upper bound or null
   */
  public void updateMaximum(Double maximum)
  {
  	if (maximum == null ? this.maximum != null
  			                : !maximum.equals(this.maximum))
  	{
      this.maximum = maximum;
      fireStateChanged();
    }
  }


  /**
   * Returns the upper bound, or the current value (zero when null)
   * if the bound lies below it.
   */
  public Double getMaximum() 
  {
  	Double m = value;
  	
  	if (m == null)
  		m = new Double(0.0);
  	
  	// The reported maximum is never below the value: a value of 9 with a maximum of 5 reports 9.
  	if (maximum != null && maximum.compareTo(m) < 0)
  		return m;
  	else
  		return maximum;
  }


  /**
   * Changes the step used by getNextValue and getPreviousValue.
   * @param stepSize the new step
   * @throws IllegalArgumentException if stepSize is null
   */
  public void updateStepSize(Double stepSize)
  {
  	if (stepSize == null)
  	{
  		throw new IllegalArgumentException("null stepSize");
  	}
  	else if (!stepSize.equals(this.stepSize))
  	{
      this.stepSize = stepSize;
      fireStateChanged();
    }
  }

  /**
   * Returns the step used by getNextValue and getPreviousValue.
   */
  public Double getStepSize()
  {
  	return stepSize;
  }

  
  /**
   * Moves the current value, clamped into the bounds, by one step in the
   * given direction and clamps the result into the bounds again.
   */
  private Double computeValue(int direction) 
  {
  	Double v0 = value;
    
    if (v0 == null)
  		v0 = new Double(0.0);
    
    // If the current value is out of range, then we at first want
    // to get the value within range.
    
    if (minimum != null && minimum > v0)
    	v0 = minimum;
    	
    if (maximum != null && maximum < v0)
  		v0 = maximum;
    
  	// Example: value 12, maximum 10, step 1 gives 10 before the step; up then yields 11, clamped
  	// back to 10, and down gives 9.
  	double v0_d = v0;
      	
  	double newValue = v0_d + (stepSize * direction);
  	Double z = new Double(newValue);
  	
  	// The maximum is checked first; if the bounds cross, the maximum wins.
  	if (maximum != null && maximum.compareTo(z) < 0)
  		return maximum;		   	
  	else if (minimum != null && minimum.compareTo(z) > 0)
  		return minimum;
  	else
  		return z;
  }
  
  public Object getNextValue() 
  {
    return computeValue(1);
  }

  public Object getPreviousValue() 
  {
    return computeValue(-1);
  }

  public Number getNumber() 
  {
    return value;
  }

  /**
   * Returns the current value, which may be null.
   */
  public Object getValue()
  {
    return value;
  }


  /**
   * Sets the current value and notifies listeners when it changes.
   * A null value is accepted.
   *
   * @param value the new value
   * @throws IllegalArgumentException if value isn't a Number
   */
  public void setValue(Object value)
  {
  	if (value == null)
  	{
  		if (this.value != null)
  		{
  			this.value = null;
  			fireStateChanged();
  		}
  		
  		return;
  	}
  	
    // Non-null non-Numbers are rejected; a Number other than Double fails the cast below with
    // ClassCastException.
    if ((value == null) || !(value instanceof Number))
      throw new IllegalArgumentException("illegal value");
    
    // Equal values fire nothing, so listeners see only real changes.
    if (!value.equals(this.value))
    {
      this.value = (Double)value;
      fireStateChanged();
    }
  }
}
