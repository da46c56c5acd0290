/*
 * A text cell value with ref fixed at 2. text2 holds the string, with null becoming "". writeTo
 * appends it after the superclass fields, and ValueBuffers.readValue reads it back for ref 2.
 */
package oz.cell;

import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import oz.datamodule.io.CellFormat;

public class StringValue extends CellValue {

	public StringValue(int type)
	{
		this(type, ""); //$NON-NLS-1$
	}

	public StringValue()
	{
		this(0, ""); //$NON-NLS-1$
	}

	public StringValue(int type, String text)
	{
		super(2, type);
		if (text == null)
			text = ""; //$NON-NLS-1$
		text2 = text;
	}

	@Override
	public String getRaw()
	{
		return text2;
	}

	public void setText2(String text2)
	{
		this.text2 = text2;
	}

	@Override
	public void setFormat(CellFormat r)
	{
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public void writeTo(CJDataOutputStream out) throws IOException
	{
		super.writeTo(out);
		// Empty text is reported through SEND_ERROR but still written.
		if(text2.length()==0)
		{
			OZ.SEND_ERROR("[Write]: expr is null");	
		}
		out.writeUTF2(text2);
	}
	
	protected String text2;
	protected Object value;
}
