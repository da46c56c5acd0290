/*
 * A float cell value: setRaw parses text, setFormat reads an empty flag and then a float only when
 * the cell is not empty, and each path that marks the cell empty also sets it to 0.
 */
package oz.cell;

import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import oz.datamodule.io.CellFormat;

public class FloatValue extends CellValue {

	public FloatValue(int ref, int type)
	{
		super(ref, type);
	}

	public FloatValue()
	{
	}

	@Override
	public String getRaw()
	{
		return OZ.floatToString(value);
	}

	@Override
	public int getInt()
	{
		// The cast truncates toward zero, so 2.9f gives 2 and -2.9f gives -2.
		return (int) value;
	}

	@Override
	public double getDouble()
	{
		return value;
	}

	@Override
	public void setFormat(CellFormat r)
	{
		empty = r.readBoolean();
		if (!empty)
			value = r.readFloat();
		else
			value = 0;
	}

	@Override
	public void setRaw(String text)
	{
		try
		{
			value = OZ.parseFloat(text);
			empty = false;
		} catch(Exception ex)
		{
			value = 0;
			empty = true;
		}
	}

	@Override
	public void setEmpty(boolean f)
	{
		super.setEmpty(f);
		if (f)
			value = 0;
	}

	@Override
	public void writeExtra(CJDataOutputStream out) throws IOException
	{
		out.writeFloat(value);
	}

	@Override
	public CellValue lookupChild(int ref, int type)
	{
		return new FloatValue(ref, type);
	}

	@Override
    public boolean equals(Object obj)
	{
		if(this==obj) return true;
		// Null and other types are never equal; NaN values never compare equal.
		if(!(obj instanceof FloatValue)) return false;
		FloatValue c = (FloatValue)obj;
		// Because == is used, 0.0f and -0.0f compare equal.
		return this.empty==c.empty && this.value==c.value;
	}

	private float value;

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue)dest).empty = empty;
		((FloatValue)dest).value=value;
	}
}
