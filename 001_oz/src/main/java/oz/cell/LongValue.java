package oz.cell;

import app.core.OZ;
import oz.datamodule.io.CellFormat;

/**
 * BIGINT cell: a long on the stream, Long.MIN_VALUE marking an empty cell.
 */
public class LongValue extends CellValue {

	private long value;

	public LongValue(int ref, int type)
	{
		super(ref, type);
	}

	public LongValue()
	{
	}

	@Override
	public String getRaw()
	{
		return empty ? "" : OZ.longToString(value);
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
		long data = r.readLong();
		empty = (data == Long.MIN_VALUE);
		value = empty ? 0 : data;
	}

	@Override
	public void setRaw(String text)
	{
		try
		{
			value = OZ.parseLong(text);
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
	public void setLong(long l)
	{
		value = l;
		empty = false;
	}

	@Override
	public CellValue lookupChild(int ref, int type)
	{
		return new LongValue(ref, type);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		LongValue c = (LongValue) obj;
		if (c == null) return false;
		return this.empty == c.empty && this.value == c.value;
	}

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue) dest).empty = empty;
		((LongValue) dest).value = value;
	}
}
