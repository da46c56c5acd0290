package oz.client.shape.widgets;

import java.text.NumberFormat;

import javax.swing.SpinnerNumberModel;
import javax.swing.text.NumberFormatter;

import app.core.OZ;

/**
 * Formatter that bounds values by the spinner model's limits and uses Double as its value class.
 */
class DoubleFormatter extends NumberFormatter 
{
	private final SpinnerNumberModel model;
	
	DoubleFormatter(SpinnerNumberModel m, NumberFormat nf)
	{
      super(nf);
      model = m;
      setValueClass(Double.class);
  }
	
	public Double getMinimum() 
	{
    // The model must hold Double bounds; any other Number type makes this cast throw.
    return (Double)model.getMinimum();
	}
  
  public Double getMaximum() 
  {
    return (Double)model.getMaximum();
  }
  
  public Object stringToValue(String string)
  {
  	// Null or empty text yields a null value instead of a parse error.
  	if (OZ.isNullOrEmpty(string))
  		return null;
  	
  	// Parsing is delegated instead of using the formatter's own parse.
  	
  	return OZ.parseDoubleLenient(string);
  }
  
  /**
   *	Converts a Number to its display text; anything else becomes an empty string.
   */
  public String valueToString(Object value)
  {
  		// Null and non-numeric values both display as an empty string.
  		if (value == null || !(value instanceof Number))
  			return "";
  		
  		return OZ.doubleToCompactString(((Number)value).doubleValue());
  }
}
