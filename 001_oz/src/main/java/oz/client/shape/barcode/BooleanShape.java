package oz.client.shape.barcode;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.client.shape.ShapeContext;

/**
 * Holds only the auto-select flag; it clears property 2229787 in the same way as the other format
 * shapes.
 */
public class BooleanShape extends FormatShape
{
	public BooleanShape(ShapeContext shapeContext)
	{
		super(shapeContext);

		setShapeType(307);
		setAutoSelect(false);
		properties = properties.withString(2229787, "");
	}

	public BooleanShape(ShapeContext shapeContext, CJDataInputStream scriptStream, int version, IntObjectMap libraryCache) throws IOException
	{
		super(shapeContext, scriptStream, version, libraryCache);
	}

	public void setAutoSelect(boolean autoselect)
	{
		properties = properties.withBoolean(2230057, autoselect);
	}

	public boolean isAutoSelect()
	{
		return properties.getBoolean(2230057);
	}
}
