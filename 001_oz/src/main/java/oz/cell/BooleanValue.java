package oz.cell;

import oz.datamodule.io.CellFormat;

/**
 * BIT cell. On the stream an empty flag comes first and the value follows only when the cell is
 * not empty. Its text form is "TRUE" or "FALSE".
 */
public class BooleanValue extends CellValue {

	private boolean value;

	public BooleanValue(int ref, int type)
	{
		super(ref, type);
	}

	public BooleanValue()
	{
	}

	@Override
	public String getRaw()
	{
		if (empty)
			return "";
		return value ? "TRUE" : "FALSE";
	}

	@Override
	public boolean getBoolean()
	{
		return !empty && value;
	}

	@Override
	public int getInt()
	{
		return getBoolean() ? 1 : 0;
	}

	@Override
	public double getDouble()
	{
		return getInt();
	}

	@Override
	public void setFormat(CellFormat r)
	{
		empty = r.readBoolean();
		value = !empty && r.readBoolean();
	}

	/**
	 * "TRUE", "T", "Y" and "1" (any case) are true, any other text is false; empty text empties
	 * the cell.
	 */
	@Override
	public void setRaw(String text)
	{
		if (text == null || text.length() == 0)
		{
			value = false;
			empty = true;
			return;
		}
		String t = text.trim().toUpperCase();
		value = t.equals("TRUE") || t.equals("T") || t.equals("Y") || t.equals("1");
		empty = false;
	}

	@Override
	public void setEmpty(boolean f)
	{
		super.setEmpty(f);
		if (f)
			value = false;
	}

	@Override
	public CellValue lookupChild(int ref, int type)
	{
		return new BooleanValue(ref, type);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		BooleanValue c = (BooleanValue) obj;
		if (c == null) return false;
		return this.empty == c.empty && this.value == c.value;
	}

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue) dest).empty = empty;
		((BooleanValue) dest).value = value;
	}
}
