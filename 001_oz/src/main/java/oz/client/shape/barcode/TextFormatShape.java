/*
 * Shape whose caption, placeholder, symbol and alignment settings live in props, plus private
 * prefix and suffix fields. The plain constructor gives each setting an empty or zero default and
 * also stores an empty string property, while the stream constructor leaves the props settings to
 * whatever the superclass reads.
 */
package oz.client.shape.barcode;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.client.shape.ShapeContext;

public class TextFormatShape extends FormatShape
{
	public TextFormatShape(ShapeContext shapeContext)
	{
		super(shapeContext);

		setTypeCode(305);
		setAlignment(0);
		setCaption("");
		setPlaceholder("");
		setSymbol("");
		props = props.withString(2229787, "");
		suffix = "";
		prefix = "";
	}

	public TextFormatShape(ShapeContext shapeContext, CJDataInputStream scriptStream, int version, IntObjectMap libraryCache) throws IOException
	{
		super(shapeContext, scriptStream, version, libraryCache);

		// prefix and suffix sit outside props, so the stream path must set them to empty itself,
		// as the plain constructor does.
		suffix = "";
		prefix = "";
	}

	//*** Caption
	public void setCaption(String caption)
	{
		props = props.withString(2229893, caption);
	}

	public String getCaption()
	{
		return props.getString(2229893);
	}

	//*** Placeholder
	public void setPlaceholder(String placeholder)
	{
		props = props.withString(2229894, placeholder);
	}

	public String getPlaceholder()
	{
		return props.getString(2229894);
	}

	//*** Symbol
	public void setSymbol(String symbol)
	{
		props = props.withString(2229895, symbol);
	}

	public String getSymbol()
	{
		return props.getString(2229895);
	}

	//*** Alignment
	public void setAlignment(int alignment)
	{
		// Alignment is stored as a bare int with no range check; the plain constructor starts it
		// at 0.
		props = props.withInt(2229896, alignment);
	}

	public int getAlignment()
	{
		return props.getInt(2229896);
	}

	private String prefix;
	private String suffix;
}
