package oz.cell;

import app.core.OZ;
import oz.datamodule.io.CellFormat;

/**
 * TINYINT and SMALLINT cell, read like IntCell: an int on the stream, Integer.MIN_VALUE marking
 * an empty cell.
 */
public class IntValue extends CellValue {

	private int value;

	public IntValue(int ref, int type)
	{
		super(ref, type);
	}

	public IntValue()
	{
	}

	@Override
	public String getRaw()
	{
		return empty ? "" : String.valueOf(value);
	}

	@Override
	public int getInt()
	{
		return value;
	}

	@Override
	public double getDouble()
	{
		return value;
	}

	@Override
	public void setFormat(CellFormat r)
	{
		int data = r.readInt();
		empty = (data == Integer.MIN_VALUE);
		value = empty ? 0 : data;
	}

	@Override
	public void setRaw(String text)
	{
		try
		{
			value = OZ.parseInt(text);
			empty = false;
		} catch (NumberFormatException e)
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
	public void setSmallInt(int i)
	{
		value = i;
		empty = false;
	}

	@Override
	public CellValue lookupChild(int ref, int type)
	{
		return new IntValue(ref, type);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		IntValue c = (IntValue) obj;
		if (c == null) return false;
		return this.empty == c.empty && this.value == c.value;
	}

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue) dest).empty = empty;
		((IntValue) dest).value = value;
	}
}
