/*
 * Label-like shape whose spacing lives in props, while header, footer and tooltip are plain
 * fields. Both constructors set those three strings to empty, so the getters return a non-null
 * value until a setter is handed null.
 */
package oz.client.shape.barcode;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.client.shape.ShapeContext;

public class LabelShape extends FormatShape
{
	public LabelShape(ShapeContext shapeContext)
	{
		super(shapeContext);

		setTypeCode(306);
		setSpacing(0);
		setHeader("");
		setFooter("");
		setTooltip("");
		props = props.withString(2229787, "");
	}

	public LabelShape(ShapeContext shapeContext, CJDataInputStream scriptStream, int version, IntObjectMap libraryCache) throws IOException
	{
		super(shapeContext, scriptStream, version, libraryCache);

		// These fields sit outside props, so the superclass stream read does not restore them;
		// without these calls they would stay null.
		setHeader("");
		setFooter("");
		setTooltip("");
	}

	public void setHeader(String header)
	{
		this.header = header;
	}

	public String getHeader()
	{
		return this.header;
	}

	public void setFooter(String footer)
	{
		this.footer = footer;
	}

	public String getFooter()
	{
		return this.footer;
	}

	public void setSpacing(int spacing)
	{
		props = props.withInt(2229906, spacing);
	}

	public int getSpacing()
	{
		return props.getInt(2229906);
	}

	public void setTooltip(String tooltip)
	{
		this.tooltip = tooltip;
	}

	public String getTooltip()
	{
		return this.tooltip;
	}

	private String header;
	private String footer;
	private String tooltip;
}
