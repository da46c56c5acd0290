/*
 * Shape that holds one boolean setting, the auto-select flag, in the inherited props map. The
 * plain constructor sets the type code, turns the flag off and stores an empty string property,
 * while the stream constructor keeps whatever the superclass reads.
 */
package oz.client.shape.barcode;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.client.shape.ShapeContext;

public class BooleanShape extends FormatShape
{
	public BooleanShape(ShapeContext shapeContext)
	{
		super(shapeContext);

		setTypeCode(307);
		setAutoSelect(false);
		props = props.withString(2229787, "");
	}

	public BooleanShape(ShapeContext shapeContext, CJDataInputStream scriptStream, int version, IntObjectMap libraryCache) throws IOException
	{
		super(shapeContext, scriptStream, version, libraryCache);
	}

	public void setAutoSelect(boolean autoselect)
	{
		// The updated map is assigned back to props, so a call whose result is not assigned would
		// change nothing.
		props = props.withBoolean(2230057, autoselect);
	}

	public boolean isAutoSelect()
	{
		return props.getBoolean(2230057);
	}
}
