/*
 * Shape that keeps an integer maximum length in props; the plain constructor sets its type code, a
 * default maximum of 2 to the 24th and an empty string property, while the stream constructor
 * relies on the superclass.
 */
package oz.client.shape.barcode;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.client.shape.ShapeContext;

public class IntegerShape extends FormatShape
{
	public IntegerShape(ShapeContext shapeContext)
	{
		super(shapeContext);

		setTypeCode(303);
		setMaxLength(16777216);
		props = props.withString(2229787, "");
	}

	public IntegerShape(ShapeContext shapeContext, CJDataInputStream scriptStream, int version, IntObjectMap libraryCache) throws IOException
	{
		super(shapeContext, scriptStream, version, libraryCache);
	}

	public void setMaxLength(int maxLength)
	{
		props = props.withInt(2229888, maxLength);
	}

	public int getMaxLength()
	{
		return props.getInt(2229888);
	}
}
