/*
 * Shape that holds a minimum, a percentage and a precision in props. The minimum and percent
 * setters reject out-of-range values by returning with no change, so a rejected call keeps the
 * previous value or the constructor defaults of minimum 0 and percent 100.
 */
package oz.client.shape.barcode;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.client.shape.ShapeContext;

public class RangeShape extends FormatShape
{
	public RangeShape(ShapeContext shapeContext)
	{
		super(shapeContext);

		setTypeCode(304);
		setMinimum(0);
		setPercent(100);
		setFlagged(false);
		setPrecision(0);
	}

	public RangeShape(ShapeContext shapeContext, CJDataInputStream scriptStream, int version, IntObjectMap libraryCache) throws IOException
	{
		super(shapeContext, scriptStream, version, libraryCache);
	}

	public void setMinimum(int minimum)
	{
		// Negative minimums are ignored, so setMinimum(-5) leaves the earlier value in place.
		if (minimum < 0)
			return;

		props = props.withInt(2229889, minimum);
	}

	public int getMinimum()
	{
		return props.getInt(2229889);
	}

	public void setPercent(int percent)
	{
		if (percent < 0 || percent > 100)
			return; //percentages are within 0-100 range, no other values are accepted

		props = props.withInt(2229890, percent);
	}

	public int getPercent()
	{
		return props.getInt(2229890);
	}

	public void setPrecision(int precision)
	{
		// Precision has no range check, unlike the minimum and percent setters.
		props = props.withInt(2229904, precision);
	}

	public int getPrecision()
	{
		return props.getInt(2229904);
	}
}
