package oz.cell;

import app.core.OZ;
import oz.datamodule.io.CellFormat;

/**
 * FLOAT and DOUBLE cell, read like FloatValue: an empty flag, then the double when not empty.
 */
public class DoubleValue extends CellValue {

	private double value;

	public DoubleValue(int ref, int type)
	{
		super(ref, type);
	}

	public DoubleValue()
	{
	}

	@Override
	public String getRaw()
	{
		return empty ? "" : OZ.doubleToString(value);
	}

	@Override
	public int getInt()
	{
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
		value = empty ? 0 : r.readDouble();
	}

	@Override
	public void setRaw(String text)
	{
		try
		{
			value = OZ.parseDouble(text);
			empty = false;
		} catch (Exception ex)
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
	public void setDouble(double d)
	{
		value = d;
		empty = false;
	}

	@Override
	public CellValue lookupChild(int ref, int type)
	{
		return new DoubleValue(ref, type);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		DoubleValue c = (DoubleValue) obj;
		if (c == null) return false;
		return this.empty == c.empty && this.value == c.value;
	}

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue) dest).empty = empty;
		((DoubleValue) dest).value = value;
	}
}
